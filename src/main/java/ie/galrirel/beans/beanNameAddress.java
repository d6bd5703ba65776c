/*
 * Shows a name in a one-line text field above an address in a multi-line text area, and lets the
 * pair be filled from a NameAndAddressable value. attachTo hooks the property and vetoable change
 * events of another component: a new NameAndAddressable value fills the fields, a null value
 * clears them, and other values are ignored. Mouse listeners added to the panel are kept in the
 * panel's own list. A shared adapter on both children re-sends each mouse event to those
 * listeners, with the panel as source and panel-relative coordinates.
 */
package ie.galrirel.beans;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.VetoableChangeListener;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.event.EventListenerList;

/**
* It is a juxtaposition of a Swing JTextField and JTextArea.
* The JTextField is given a max height of 20.  A GridBagLayout 
* is used for the JTextArea which is given an initial row count 
* of 4.  This can of course be changed easily to suit.
* 
*/
public class beanNameAddress extends javax.swing.JPanel
{
    /**
     * The component last passed to attachTo. It is only recorded here and read back by
     * getAttached; updates reach this panel through the listeners added in attachTo, not through
     * this field.
     */
    private JComponent attached = null;
    /**
     * Holds the mouse listeners that callers add to the panel. The overridden addMouseListener and
     * removeMouseListener work on this list, and myMouseAdapter reads it on every child event.
     */
    private EventListenerList myListeners = new EventListenerList();
    /**
     * One adapter instance is added to both text components, so events from either child go
     * through the same forwarding code.
     */
    private MouseAdapter myAdapter = new myMouseAdapter();
    
    
    
    /** Creates new form beanNameAddress */
    public beanNameAddress() 
    {
        // initComponents assigns txtName and txtAddress, which are null until it runs, so it must
        // come before the adapter is added to them.
        initComponents();
        
        // These calls go to the children's own addMouseListener, not the panel's override, so the
        // adapter receives real AWT events from each text component.
        txtName.addMouseListener(myAdapter);
        txtAddress.addMouseListener(myAdapter);
    }
    
    /**
    * Sets the background color of both
    * components in the bean
    */
    public void setColor(Color color)
    {
        // Only the two text components are recoloured; the panel's own background stays as it was.
        txtName.setBackground(color);
        txtAddress.setBackground(color);
    }
    
    
    /** This method is called from within the constructor to
    * initialize the form.
    */
    private void initComponents()
    {
        txtName = new JTextField();
        txtAddress = new JTextArea();
        setLayout(new GridBagLayout());

        txtName.setBackground(new Color(255, 255, 204));
        txtName.setFont(new Font("Dialog", Font.PLAIN, 11));
        // A maximum height of 20, with weighty left at 0, keeps the name field at one line. Fill
        // HORIZONTAL and weightx 1.0 stretch it across the full width.
        txtName.setMaximumSize(new Dimension(Integer.MAX_VALUE, 20));
        txtName.setMinimumSize(new Dimension(100, 20));
        txtName.setPreferredSize(new Dimension(100, 20));
        GridBagConstraints gridBagConstraints1 = new GridBagConstraints();

        gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints1.weightx = 1.0;

        add(txtName, gridBagConstraints1);

        txtAddress.setBackground(new Color(255, 255, 204));
        txtAddress.setFont(new Font("Dialog", Font.PLAIN, 11));
        // Four rows set the area's preferred height. The minimum size of 100 by 50 is what
        // GridBagLayout falls back to when the panel is smaller than the preferred layout.
        txtAddress.setRows(4);
        txtAddress.setBorder(BorderFactory.createLineBorder(new Color(153, 153, 153)));
        txtAddress.setMinimumSize(new Dimension(100, 50));
        gridBagConstraints1 = new GridBagConstraints();

        // Places the area in row 1, under the name field. Weighty 1.0 gives it all extra vertical
        // space, and the top inset of 1 leaves a one-pixel gap below the name field.
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 1;
        gridBagConstraints1.fill = GridBagConstraints.BOTH;
        gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints1.weightx = 1.0;
        gridBagConstraints1.weighty = 1.0;
        gridBagConstraints1.insets = new Insets(1, 0, 0, 0);


        add(txtAddress, gridBagConstraints1);
    }
    
    
    public void setNameText(String name)
    {
        txtName.setText(name);
    }
    
    public String getNameText()
    {
        return txtName.getText();
    }
    
    public void setAddress(String address)
    {
        txtAddress.setText(address);
    }
    
    public String getAddress()
    {
        return txtAddress.getText();
    }
    
    
    
    
    public final void clear()
    {
        // Goes through the public, non-final setters, so a subclass override of setNameText or
        // setAddress is also used when clearing.
        setNameText("");
        setAddress("");
    }
    
    public final void setAddressVisible(boolean aFlag)
    {
        txtAddress.setVisible(aFlag);
    }
    
    public final void setObject(NameAndAddressable object)
    {
        // A null object clears both fields instead of failing, matching what targetPropertyChange
        // does for a null new value.
        if (object == null)
        {
            clear();
        }
        else
        {
            setNameText(object.getName());
            setAddress(object.getAddress());
        }
    }
    
    public final void attachTo(JComponent target)
    {
        // attached is set before the listener calls, so a null target is recorded and then throws
        // NullPointerException on addPropertyChangeListener.
        attached = target;
        
        /**
        * Listen to my target and update gui when it changes
        */
        target.addPropertyChangeListener(new PropertyChangeListener()
        {
            public void propertyChange(PropertyChangeEvent evt)
            {
                targetPropertyChange(evt);
            }
        });
        
        // Vetoable changes go to the same handler, which never throws PropertyVetoException. This
        // panel therefore never vetoes a change; it only shows the proposed new value.
        target.addVetoableChangeListener(new VetoableChangeListener()
        {
            public void vetoableChange(PropertyChangeEvent evt)
            {
                targetPropertyChange(evt);
            }
        });
        
    }
    
    
    public final void setAttached(JComponent attach)
    {
        // Same effect as attachTo, including adding a new pair of listeners to the given component
        // on every call.
        this.attachTo(attach);
    }
    
    public final JComponent getAttached()
    {
        return this.attached;
    }
    /**
    * When my target changes this makes the necessary updates
    * to the GUI
    */
    private void targetPropertyChange(PropertyChangeEvent evt)
    {
        Object o = evt.getNewValue();
        String evtname = evt.getPropertyName();
        
        // JComponent fires ancestor when it is added to or removed from a hierarchy. Skipping it
        // before the null check keeps a removal, whose new value is null, from clearing the
        // fields.
        if (evtname.equals("ancestor"))
        {
            // do nothing
            return;
        }
        
        // Any other property whose new value is null empties both fields, whatever that property
        // is.
        if (o == null)
        {
            this.clear();
            return;
        }
        
        // isAssignableFrom on the runtime class gives the same result as instanceof, so subclasses
        // and implementers are accepted. Values of any other type are ignored, and the fields keep
        // their text.
        if (NameAndAddressable.class.isAssignableFrom(o.getClass()))
        {
            this.setObject((NameAndAddressable)o);
        }
    }
    
    /**
    * Passes on call to inner swing components
    */
    @Override
    public void setFocusable(boolean focus)
    {
        // super is not called, so the panel's own focusable flag stays unchanged; only the two
        // children take the new value.
        txtName.setFocusable(focus);
        txtAddress.setFocusable(focus);
    }
    
    /**
    * I need to make sure all mouse listeners added to my child are added
    * to this instead
    */
    @Override
    public void addMouseListener(MouseListener listener)
    {
        // Listeners go into myListeners instead of the component's own list, so AWT never calls
        // them directly. They hear only what myMouseAdapter forwards from the children.
        this.myListeners.add(MouseListener.class, listener);
    }
    
    @Override
    public void removeMouseListener(MouseListener listener)
    {
        // Removing a listener that was never added leaves the list unchanged.
        this.myListeners.remove(MouseListener.class, listener);
    }
    
    
    
    /**
    * Listens to mouse events
    */
    private class myMouseAdapter extends MouseAdapter
    {
        public myMouseAdapter()
        {
            super();
        }
        
        public void mouseClicked(MouseEvent e)
        {
            // The listener array is fetched on each event, so a listener added or removed during
            // dispatch only affects later events.
            MouseListener[] aListener = myListeners.getListeners(MouseListener.class);
            for (int i=0; i< aListener.length; i++)
            {
                // A new event with this panel as source, so x and y are moved by where the child sits.
                aListener[i].mouseClicked( new MouseEvent( beanNameAddress.this, e.getID(), e.getWhen(), e.getModifiers(), e.getX() + e.getComponent().getX(), e.getY() + e.getComponent().getY(), e.getClickCount(), e.isPopupTrigger() ));
            }
        }
        
        public void mouseEntered(MouseEvent e)
        {
            MouseListener[] aListener = myListeners.getListeners(MouseListener.class);
            for (int i=0; i< aListener.length; i++)
            {
                // Example: an entry at (4, 2) in the address area, which sits at (0, 21) in the
                // panel, is passed on as (4, 23).
                aListener[i].mouseEntered( new MouseEvent( beanNameAddress.this, e.getID(), e.getWhen(), e.getModifiers(), e.getX() + e.getComponent().getX(), e.getY() + e.getComponent().getY(), e.getClickCount(), e.isPopupTrigger() ));
            }
        }
        
        public void mouseExited(MouseEvent e)
        {
            MouseListener[] aListener = myListeners.getListeners(MouseListener.class);
            for (int i=0; i< aListener.length; i++)
            {
                aListener[i].mouseExited( new MouseEvent( beanNameAddress.this, e.getID(), e.getWhen(), e.getModifiers(), e.getX() + e.getComponent().getX(), e.getY() + e.getComponent().getY(), e.getClickCount(), e.isPopupTrigger() ));
            }
        }
        
        public void mousePressed(MouseEvent e)
        {
            MouseListener[] aListener = myListeners.getListeners(MouseListener.class);
            for (int i=0; i< aListener.length; i++)
            {
                aListener[i].mousePressed( new MouseEvent( beanNameAddress.this, e.getID(), e.getWhen(), e.getModifiers(), e.getX() + e.getComponent().getX(), e.getY() + e.getComponent().getY(), e.getClickCount(), e.isPopupTrigger() ));
            }
        }
        
        public void mouseReleased(MouseEvent e)
        {
            MouseListener[] aListener = myListeners.getListeners(MouseListener.class);
            for (int i=0; i< aListener.length; i++)
            {
                aListener[i].mouseReleased( new MouseEvent( beanNameAddress.this, e.getID(), e.getWhen(), e.getModifiers(), e.getX() + e.getComponent().getX(), e.getY() + e.getComponent().getY(), e.getClickCount(), e.isPopupTrigger() ));
            }
        }
    }
    
    
    
    
    
    /**
     * Both components are created in initComponents and are non-null once the constructor has run.
     */
    private javax.swing.JTextArea txtAddress;
    private javax.swing.JTextField txtName;
    
}
