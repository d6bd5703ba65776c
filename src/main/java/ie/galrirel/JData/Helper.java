package ie.galrirel.JData;

import java.awt.Component;
import java.awt.Frame;

import javax.swing.JOptionPane;

/**
 * Message boxes and the calling program's main frame, which that program registers.
 */
public class Helper {
	/**
	 * Static, so there is one master frame for the whole JVM. Registering another replaces it, and
	 * the tests set it back to null afterwards.
	 */
	private static Frame masterFrame;

	public static void msgBoxI(Component parent, String message, String title) {
		JOptionPane.showMessageDialog(parent, message, title, JOptionPane.INFORMATION_MESSAGE);
	}

	/**
	 * @return the frame registered with setMasterFrame, null while none is
	 */
	public static Frame getMasterFrame() {
		return masterFrame;
	}

	public static void setMasterFrame(Frame frame) {
		masterFrame = frame;
	}
}
