/*
 * Drives ifrmMailForm, the mail dialog, against a local SMTP server run by MailHost. It checks
 * that the form opens modal over the master frame and sends once through its default button. It
 * checks that bad addresses are refused with a WrappedException around an AddressException, and
 * that a read receipt is asked for. Private widgets are read through reflection. The tests expect
 * Config.ini to supply the From address, the internal domains and the receipt default.
 */
package ie.galrirel.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import ie.galrirel.JData.Helper;
import ie.galrirel.JData.WrappedException;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import javax.mail.internet.AddressException;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.icegreen.greenmail.util.GreenMailUtil;

public class ifrmMailFormTest {
	@Rule
	public MailHost greenMail = new MailHost();
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Reads a private field of the form by name. A wrong name throws NoSuchFieldException, which
	 * fails the test.
	 */
	private static Object field(ifrmMailForm form, String name) throws Exception {
		Field f = ifrmMailForm.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(form);
	}

	@Test
	public void opensOverTheMasterFrameAndTheSendButtonSendsOnce() throws Exception {
		JFrame master = new JFrame("Master");
		// The form is expected to take the registered frame as its owner. The finally block resets
		// it to null so that no other test inherits it.
		Helper.setMasterFrame(master);
		try {
			final ifrmMailForm form = new ifrmMailForm("anne@galrirel.ie,bob@example.ie");
			assertSame(master, form.getOwner());
			assertTrue(form.isModal());
			JTextField from = (JTextField) field(form, "txtFrom");
			// From is expected to hold the operator address, with no way to edit it.
			assertEquals("operator@galrirel.ie", from.getText());
			assertFalse(from.isEditable());

			File note = folder.newFile("note.txt");
			Files.write(note.toPath(), "attached text".getBytes());
			form.setCC("carl@galrirel.ie");
			form.setSubject("From the form");
			form.setText("Body from the form");
			form.addAttachment(note.getPath());
			// setAttachment after addAttachment is expected to add a file rather than replace one,
			// since the mail below carries both files.
			form.setAttachment(folder.newFile("empty.txt").getPath());

			// The form is modal, so setVisible(true) blocks. It runs on the event thread while
			// this thread polls up to 100 times 50 ms, about 5 seconds, for the form to show.
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					form.setVisible(true);
				}
			});
			for (int i = 0; i < 100 && !form.isShowing(); i++) {
				Thread.sleep(50);
			}
			// The send button is found as the root pane's default button, and its icon is expected
			// to be 24 pixels wide.
			final JButton send = form.getRootPane().getDefaultButton();
			assertEquals(24, send.getIcon().getIconWidth());
			// invokeAndWait returns only after the click handler has run, so the form is already
			// hidden and the mail sent when the checks below run.
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					send.doClick();
				}
			});
			assertFalse(form.isShowing());
			assertTrue(form.getMailSent());

			// two in To, one in Cc and the sender's blind copy
			MimeMessage[] got = greenMail.received();
			assertEquals(4, got.length);
			assertEquals("From the form", got[0].getSubject());
			assertEquals("anne@galrirel.ie, bob@example.ie", got[0].getHeader("To", ", "));
			assertEquals("carl@galrirel.ie", got[0].getHeader("Cc", ", "));
			MimeMultipart parts = (MimeMultipart) got[0].getContent();
			// The body part comes first, then the two attachments in the order they were added.
			assertEquals(3, parts.getCount());
			assertEquals("Body from the form", GreenMailUtil.getBody(parts.getBodyPart(0)));
			assertEquals("note.txt", parts.getBodyPart(1).getFileName());
			assertEquals("empty.txt", parts.getBodyPart(2).getFileName());

			// A second send from the same form is expected to return false and send nothing, as
			// the count stays at 4.
			assertFalse(form.validateAndSend());
			assertEquals(4, greenMail.received().length);
			form.dispose();
		} finally {
			Helper.setMasterFrame(null);
			master.dispose();
		}
	}

	/**
	 * Passes only when validateAndSend throws a WrappedException whose AddressException message
	 * contains why; a normal return fails the test.
	 */
	private static void assertRefused(ifrmMailForm form, String why) {
		try {
			form.validateAndSend();
			fail("sent despite: " + why);
		} catch (WrappedException we) {
			assertTrue(we.getCause() instanceof AddressException);
			assertTrue(we.getCause().getMessage(), we.getCause().getMessage().contains(why));
		}
	}

	@Test
	public void refusesBadAddressesUntilMendedThenSendsOnce() throws Exception {
		ifrmMailForm form = new ifrmMailForm("");
		form.setText("Mended body");
		assertRefused(form, "You must specify who to send the mail to");
		form.setTo("anne.galrirel.ie");
		assertRefused(form, "anne.galrirel.ie is not a properly formatted email address");
		form.setTo("anne@galrirel.ie");
		// Semicolons separate Cc addresses. other.com is outside the internal domains, so the mail
		// is refused while the internal rule is on.
		form.setCC("carl@other.com;dave@galrirel.ie");
		assertRefused(form, "You are not permitted to send to the domain : other.com");
		// None of the three refusals sent anything.
		assertEquals(0, greenMail.received().length);

		// Turning internal off lifts the domain rule, so the same addresses now go out.
		form.setInternal(false);
		assertTrue(form.validateAndSend());
		// anne, carl, dave and the blind copy, each once, with one body
		MimeMessage[] got = greenMail.received();
		assertEquals(4, got.length);
		assertEquals("carl@other.com, dave@galrirel.ie", got[0].getHeader("Cc", ", "));
		// Nothing is attached, so the multipart holds only the body.
		assertEquals(1, ((MimeMultipart) got[0].getContent()).getCount());
		form.dispose();
	}

	@Test
	public void returnReceiptSetToYesIsTickedAndAskedFor() throws Exception {
		// The receipt box is expected to be visible and ticked from the start, so a plain send
		// asks for a receipt.
		ifrmMailForm form = new ifrmMailForm("anne@galrirel.ie");
		JCheckBox receipt = (JCheckBox) field(form, "chkReturnReceipt");
		assertTrue(receipt.isVisible());
		assertTrue(receipt.isSelected());

		form.setText("Receipt please");
		assertTrue(form.validateAndSend());
		assertEquals("<operator@galrirel.ie>", greenMail.received()[0].getHeader("Disposition-Notification-To", ", "));
		form.dispose();
	}
}
