/*
 * Checks beanNameAddress through its public surface only. It must show a NameAndAddressable's name
 * and address, clear them, hide the address and colour both fields. It must follow a record that
 * is put on, or proposed to, the component it is attached to. It must also pass mouse events and
 * focusability through its two child fields. JUnit makes a new test instance for each test method,
 * so every test starts with an unused bean.
 */
package ie.galrirel.beans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyVetoException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;

import org.junit.Test;

public class beanNameAddressTest
{
    /**
     * A fixed record to hand the bean, with both values set once in the constructor.
     */
    private static class Record implements NameAndAddressable
    {
        private final String name, address;
        
        Record(String name, String address)
        {
            this.name = name;
            this.address = address;
        }
        
        public String getName()
        {
            return name;
        }
        
        public String getAddress()
        {
            return address;
        }
    }
    
    /** A component where a record is picked, as a calling program's list would be */
    private static class Picker extends JPanel
    {
        /**
         * JComponent.fireVetoableChange is protected, so this subclass opens it to the test. It
         * sends the record to any VetoableChangeListener on the panel as the new value of
         * "record", with null as the old value.
         */
        void propose(Object record) throws PropertyVetoException
        {
            fireVetoableChange("record", null, record);
        }
    }
    
    private final Record anne = new Record("Anne Byrne", "1 Main Street\nGalway");
    private final beanNameAddress bean = new beanNameAddress();
    
    /**
     * Reads the name back through getNameText and the address through getAddress, so the shown
     * name and the bean's address are compared in one step.
     */
    private void assertShows(String name, String address)
    {
        assertEquals(name, bean.getNameText());
        assertEquals(address, bean.getAddress());
    }
    
    @Test
    public void showsClearsHidesAndColoursARecord()
    {
        bean.setObject(anne);
        assertShows("Anne Byrne", "1 Main Street\nGalway");
        // A null object is expected to blank both fields, the same as clear does below.
        bean.setObject(null);
        assertShows("", "");
        bean.setObject(anne);
        bean.clear();
        assertShows("", "");
        
        bean.setAddressVisible(false);
        // Component 0 is taken to be the name field and component 1 the address field, so hiding
        // the address must hide only the second.
        assertFalse(bean.getComponent(1).isVisible());
        bean.setColor(Color.PINK);
        assertEquals(Color.PINK, bean.getComponent(0).getBackground());
        assertEquals(Color.PINK, bean.getComponent(1).getBackground());
    }
    
    @Test
    public void followsTheAttachedComponent() throws Exception
    {
        Picker picker = new Picker();
        bean.attachTo(picker);
        assertSame(picker, bean.getAttached());
        
        // putClientProperty fires a property change on the picker, which the attached bean is
        // expected to show when the value is a record.
        picker.putClientProperty("record", anne);
        assertShows("Anne Byrne", "1 Main Street\nGalway");
        // Neither a record under another key nor a value that is not a record may replace what is
        // shown, so the first record stays.
        picker.putClientProperty("ancestor", new Record("Other", "Elsewhere"));
        picker.putClientProperty("other", "not a record");
        assertShows("Anne Byrne", "1 Main Street\nGalway");
        // Setting the key's value to null clears the bean.
        picker.putClientProperty("record", null);
        assertShows("", "");
        
        // A vetoable change, not only a property change, is expected to reach the bean.
        picker.propose(new Record("Bob Walsh", "2 Quay Street"));
        assertShows("Bob Walsh", "2 Quay Street");
    }
    
    @Test
    public void passesMouseEventsOnFromBothFieldsAndFocusableToThem()
    {
        final List<MouseEvent> heard = new ArrayList<MouseEvent>();
        MouseAdapter listener = new MouseAdapter()
        {
            public void mouseClicked(MouseEvent e) { heard.add(e); }
            public void mousePressed(MouseEvent e) { heard.add(e); }
            public void mouseReleased(MouseEvent e) { heard.add(e); }
            public void mouseEntered(MouseEvent e) { heard.add(e); }
            public void mouseExited(MouseEvent e) { heard.add(e); }
        };
        bean.addMouseListener(listener);
        // The five mouse event kinds, dispatched in this order to each of the bean's child
        // components.
        int[] ids = { MouseEvent.MOUSE_CLICKED, MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED,
                MouseEvent.MOUSE_ENTERED, MouseEvent.MOUSE_EXITED };
        for (Component field : bean.getComponents())
        {
            for (int id : ids)
            {
                // Each event's source is the child field, so the checks below show that the bean
                // re-sends it with itself as the source.
                field.dispatchEvent(new MouseEvent(field, id, 0, 0, 5, 5, 1, false));
            }
        }
        // Two fields times five kinds gives 10, and i % 5 checks that the order holds for both
        // fields: index 7 is the second field's ids[2], MOUSE_RELEASED.
        assertEquals(10, heard.size());
        for (int i = 0; i < heard.size(); i++)
        {
            assertSame(bean, heard.get(i).getSource());
            assertEquals(ids[i % 5], heard.get(i).getID());
        }
        bean.removeMouseListener(listener);
        // After removal, a click on the name field must reach nothing, so the count stays at 10.
        bean.getComponent(0).dispatchEvent(new MouseEvent(bean.getComponent(0), MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 1, false));
        assertEquals(10, heard.size());
        
        // Turning focus off on the bean is expected to turn it off on both fields.
        bean.setFocusable(false);
        assertFalse(bean.getComponent(0).isFocusable());
        assertFalse(bean.getComponent(1).isFocusable());
    }
}
