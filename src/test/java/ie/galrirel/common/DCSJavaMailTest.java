/*
 * Sends mail through DCSJavaMail to a local SMTP server run by MailHost, then reads back what
 * arrived and the rows written to the mail log over JDBC. Tests that count log rows tag their
 * subject with System.nanoTime, so rows from any other mail are not counted. Static settings that
 * a test changes are put back in finally blocks, so later tests see Config.ini's values again: the
 * logging switch, the internal domains and the operator address. The last test checks the reader
 * of the old ini file.
 */
package ie.galrirel.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import ie.galrirel.JData.Configuration;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.icegreen.greenmail.util.GreenMailUtil;

public class DCSJavaMailTest {
	/**
	 * JUnit runs these rules around each test, and MailHost starts a fresh server each time, so
	 * received() holds only the current test's mail.
	 */
	@Rule
	public MailHost greenMail = new MailHost();
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Uses the operator address from getFromEmail as both From and sender id, the setup that most
	 * tests here share.
	 */
	private DCSJavaMail newMail(String subject) {
		DCSJavaMail mail = new DCSJavaMail();
		mail.setFrom(DCSJavaMail.getFromEmail());
		mail.setSenderID(DCSJavaMail.getFromEmail());
		mail.setSubject(subject);
		return mail;
	}

	/**
	 * @return the BCC column of each mail log row with this subject
	 */
	private static List<String> mailLogBcc(String subject) throws Exception {
		List<String> bcc = new ArrayList<String>();
		// Opens its own connection at the same MailLogURL that DCSMailLog saves to, and matches on
		// the subject alone.
		try (Connection con = DriverManager.getConnection(Configuration.get("MailLogURL"));
				PreparedStatement ps = con.prepareStatement("SELECT BCC FROM MAIL_LOG WHERE SUBJECT = ?")) {
			ps.setString(1, subject);
			ResultSet rs = ps.executeQuery();
			while (rs.next()) {
				bcc.add(rs.getString(1));
			}
		}
		return bcc;
	}

	@Test
	public void textMailReachesToCcAndTheSendersBlindCopyAndIsLogged() throws Exception {
		String subject = "Text " + System.nanoTime();
		DCSJavaMail mail = newMail(subject);
		mail.setText("Hello there");
		// A comma-separated list becomes two To recipients, which the header check below expects
		// joined with ", ".
		mail.addTo("anne@galrirel.ie,bob@example.ie");
		mail.addCc("carl@galrirel.ie");
		mail.sendMail();

		// one copy a recipient: two in To, one in Cc and the sender's blind copy
		MimeMessage[] got = greenMail.received();
		assertEquals(4, got.length);
		assertEquals(subject, got[0].getSubject());
		// The content is a multipart even for plain text, with the text as its first part.
		assertEquals("Hello there", GreenMailUtil.getBody(((MimeMultipart) got[0].getContent()).getBodyPart(0)));
		assertEquals("anne@galrirel.ie, bob@example.ie", got[0].getHeader("To", ", "));
		assertEquals("carl@galrirel.ie", got[0].getHeader("Cc", ", "));
		// Exactly one log row is expected for this subject, and its BCC holds the operator address
		// followed by "; ".
		assertEquals(Collections.singletonList("operator@galrirel.ie; "), mailLogBcc(subject));
	}

	@Test
	public void aMalformedAddressInTheListRefusesTheMail() throws Exception {
		DCSJavaMail mail = newMail("Malformed");
		try {
			// Expected to throw ApplicationException naming the bad entry, since the middle
			// address has no domain.
			mail.addTo("anne@galrirel.ie,bob@,carl@example.ie");
			fail("took a list with a malformed address");
		} catch (ApplicationException ae) {
			assertTrue(ae.getMessage().contains("bob@"));
		}
	}

	@Test
	public void aMailWithNoFromIsSentAndLogged() throws Exception {
		String subject = "No from " + System.nanoTime();
		// setFrom is not called here, yet the mail is still expected to reach the To address and
		// the blind copy (2 copies) and to be logged once.
		DCSJavaMail mail = new DCSJavaMail();
		mail.setSenderID("operator@galrirel.ie");
		mail.setSubject(subject);
		mail.setText("No From header");
		mail.addTo("anne@galrirel.ie");
		mail.sendMail();
		assertEquals(2, greenMail.received().length);
		assertEquals(1, mailLogBcc(subject).size());
	}

	@Test
	public void noLogRowWhileLoggingIsOff() throws Exception {
		String subject = "Unlogged " + System.nanoTime();
		// Logging is a static switch, so the finally block turns it back on even when sending
		// fails, or other tests would find no log rows.
		DCSJavaMail.setLoggingState(false);
		try {
			DCSJavaMail mail = newMail(subject);
			mail.setText("Not logged");
			mail.addTo("anne@galrirel.ie");
			mail.sendMail();
		} finally {
			DCSJavaMail.setLoggingState(true);
		}
		assertEquals(2, greenMail.received().length);
		assertEquals(0, mailLogBcc(subject).size());
	}

	@Test
	public void attachedFilesAndEmbeddedHtmlArriveAsParts() throws Exception {
		// TemporaryFolder deletes these files after the test.
		File note = folder.newFile("note.txt");
		Files.write(note.toPath(), "attached text".getBytes());
		File page = folder.newFile("page.html");
		Files.write(page.toPath(), "<html><body><b>embedded</b></body></html>".getBytes());

		DCSJavaMail mail = newMail("Parts");
		mail.addAttachment(note.getPath());
		mail.embedHTMLFile(page.getPath());
		mail.addTo("anne@galrirel.ie");
		mail.sendMail();

		// getAttachments keeps each file's name rather than its path, with "; " after each name.
		assertEquals("note.txt; ", mail.getAttachments());
		MimeMultipart parts = (MimeMultipart) greenMail.received()[0].getContent();
		// No text is set, so the multipart holds only the attachment and the embedded HTML, in the
		// order they were added.
		assertEquals(2, parts.getCount());
		assertEquals("note.txt", parts.getBodyPart(0).getFileName());
		assertEquals("attached text", GreenMailUtil.getBody(parts.getBodyPart(0)));
		assertTrue(parts.getBodyPart(1).isMimeType("text/html"));
		assertTrue(GreenMailUtil.getBody(parts.getBodyPart(1)).contains("<b>embedded</b>"));
	}

	@Test
	public void readReceiptAddsDispositionNotificationTo() throws Exception {
		DCSJavaMail mail = newMail("Receipt");
		mail.setText("Please confirm");
		mail.setReadReceipt("operator@galrirel.ie");
		mail.addTo("anne@galrirel.ie");
		mail.sendMail();

		// The receipt address is expected inside angle brackets in the Disposition-Notification-To
		// header.
		assertEquals("<operator@galrirel.ie>",
				greenMail.received()[0].getHeader("Disposition-Notification-To")[0]);
	}

	@Test
	public void internalDomainsComeFromConfigAndSetInternalsReplacesThem() {
		// Assumes Config.ini's InternalDomains lists exactly these two domains, which the map
		// holds as keys.
		assertEquals(2, DCSJavaMail.getInternalDomains().size());
		assertTrue(DCSJavaMail.getInternalDomains().containsKey("galrirel.ie"));
		assertTrue(DCSJavaMail.getInternalDomains().containsKey("example.ie"));
		try {
			// setInternals replaces the domains rather than adding to them, so the size drops to
			// 1. The finally block restores Config.ini's list.
			DCSJavaMail.setInternals("other.ie");
			assertEquals(1, DCSJavaMail.getInternalDomains().size());
			assertTrue(DCSJavaMail.getInternalDomains().containsKey("other.ie"));
		} finally {
			DCSJavaMail.setInternals(Configuration.get("InternalDomains"));
		}
	}

	@Test
	public void refusesAMailWithNoRecipientsOrNoSenderOrNoHost() throws Exception {
		String from = DCSJavaMail.getFromEmail();
		DCSJavaMail mail = newMail("Nobody");
		// an empty operator address leaves the blind copy out, so no recipient at all is left
		DCSJavaMail.setFromEmail("");
		try {
			mail.sendMail();
			fail("sent with no recipients");
		} catch (ApplicationException ae) {
			// The message is expected to begin with the error number and a space: "1 " for
			// NO_RECIPIENTS.
			assertTrue(ae.getMessage().startsWith(DCSJavaMailError.NO_RECIPIENTS.errorNumber() + " "));
		} finally {
			// Restores the static operator address so that later tests get their blind copy.
			DCSJavaMail.setFromEmail(from);
		}

		mail = newMail("No sender");
		// A blank sender id counts as none. This error is expected as the cause of a
		// RuntimeException, not as an ApplicationException message.
		mail.setSenderID(" ");
		mail.addTo("anne@galrirel.ie");
		try {
			mail.sendMail();
			fail("sent with no sender id");
		} catch (RuntimeException re) {
			assertTrue(re.getCause() instanceof DCSJavaMailError);
		}

		// With the server stopped, the connection fails, which is expected to surface as an
		// ApplicationException starting "Error sending mail.". The rule's after() calls stop again
		// later.
		greenMail.stop();
		mail = newMail("No host");
		mail.addTo("anne@galrirel.ie");
		try {
			mail.sendMail();
			fail("sent with no mail host");
		} catch (ApplicationException ae) {
			assertTrue(ae.getMessage().startsWith("Error sending mail."));
		}
	}

	@Test
	public void oldIniFileKeysAreRead() throws Exception {
		File ini = folder.newFile("DCSJavaMail.ini");
		// Old ini lines read "Key: value", and IniFileLoad keeps the colon in the key and trims
		// the value.
		Files.write(ini.toPath(), "MailHostName: smtp.example.ie\nInternalDomains: a.ie;b.ie\n".getBytes());

		IniFileLoad ifl = new IniFileLoad(ini.getPath());
		assertEquals("smtp.example.ie", ifl.getObject("MailHostName:"));
		assertEquals("a.ie;b.ie", ifl.getObject("InternalDomains:"));
		// A key the file lacks gives null rather than "".
		assertNull(ifl.getObject("LocalEmailAddress:"));
	}
}
