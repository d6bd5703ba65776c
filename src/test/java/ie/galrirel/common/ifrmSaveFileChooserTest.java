/*
 * Checks that ifrmSaveFileChooser works as an internal frame in a desktop pane, with its title and
 * a JFileChooser in save mode as the first child of its content pane.
 */
package ie.galrirel.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.swing.JDesktopPane;
import javax.swing.JFileChooser;

import org.junit.Test;

public class ifrmSaveFileChooserTest {
	@Test
	public void opensInADesktopPaneWithASaveChooser() {
		JDesktopPane desktop = new JDesktopPane();
		ifrmSaveFileChooser frame = new ifrmSaveFileChooser();
		desktop.add(frame);
		frame.setVisible(true);

		assertSame(desktop, frame.getDesktopPane());
		assertTrue(frame.isVisible());
		assertEquals("Select File To Save To", frame.getTitle());
		JFileChooser chooser = (JFileChooser) frame.getContentPane().getComponent(0);
		assertEquals(JFileChooser.SAVE_DIALOG, chooser.getDialogType());
	}
}
