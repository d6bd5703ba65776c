/*
 * Builds and sends one MIME email per instance through JavaMail. The SMTP host and port come from
 * values read through Configuration or, when those are empty, from an older ini file whose path
 * comes from DCSProperties. A static block reads the host and port once; each constructor puts
 * them into the system properties and opens a session with an empty multipart/mixed message.
 * Callers then add recipients, sender, subject, text or HTML and attachments, each body part
 * appended in call order. sendMail finally checks recipients and sender id, sends, and may write a
 * mail log record.
 */
package ie.galrirel.common;

import ie.galrirel.JData.Configuration;
import ie.galrirel.common.emailauthenticator.EmailAuthenticator;
import ie.galrirel.common.readinproperties.ReadInEmailProperties;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Date;
import java.util.HashMap;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.Address;
import javax.mail.BodyPart;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.apache.log4j.Logger;

/**
 * <p>Title: Incorporates JavaMail API</p>
 * <p>Description: 	Engrained Email Functionality</p>
 */

public class DCSJavaMail {
	/**
	 * Logs under the shared "JData" logger name rather than this class's name.
	 */
	private static final Logger log=Logger.getLogger("JData");

	private javax.mail.Message msg;
	private MimeMultipart mp;
	/**
	 * A plain-text record of what was added, built up by the add and set methods. validateDetails
	 * checks these strings, not the message, and logMail stores them.
	 */
	private String ms_subject = "", ms_to = "", ms_cc = "", ms_bcc = "", ms_attachments = "", ms_senderid = "";
	/**
	 * Subtype for MimeMultipart, giving a multipart/mixed body that holds text, HTML and file
	 * parts side by side.
	 */
	private static String MIME_TYPE = "mixed";
	private static String fromEmailAddress;
	private static String hostIPAddress;
	/**
	 * -1 means no port was configured or the configured one was invalid; createMailMessage then
	 * leaves mail.smtp.port untouched.
	 */
	private static int    hostPortNumber;
	/**
	 * Null until the first getInternalDomains or setInternals call. After that it is never null
	 * again, even when no domains are set.
	 */
	private static HashMap myInternalDomains = null;
	/**
	 * Static, so setLoggingState switches mail logging for every instance at once.
	 */
	private static boolean logging = true;
	protected DCSJavaMailError jmailError;

	// Read the mail host and port settings once for the class
	static {
		// Runs at class load, before any constructor or static call, so hostPortNumber is set by
		// the time createMailMessage reads it.
		autoSetup();
	}

	public DCSJavaMail() {
		String configHostName = Configuration.get("MailHostName");
		String lsHost = "";
		boolean haveConfigDetails = true;

		// An all-blank MailHostName counts as missing here, whereas autoSetup treats only the
		// exact empty string as missing.
		if ("".equals(configHostName.trim())) {
			haveConfigDetails = false;
		}

		if (!haveConfigDetails) {
			log.debug("Using OLD DCSJavaMail ini files, rather than Config.ini for Email");
			String filePath = DCSProperties.getStringProperty("DCSJavaMail");
			if (filePath == null) {
				lsHost = "";
			} else {
				IniFileLoad ifl = new IniFileLoad(filePath);
				// Keys in the old ini file carry a trailing colon. An absent key or an absent file
				// path leaves the host empty.
				if (ifl.getObject("MailHostName:") == null) {
					lsHost = "";
				} else {
					lsHost = ifl.getObject("MailHostName:").toString();
				}
				ifl = null;
			}
		} else {
			lsHost = configHostName;
		}
		log.info("Mail host being used is <" + lsHost + ">");
		// Uses the host found here, not hostIPAddress from autoSetup; the port still comes from
		// the static hostPortNumber.
		createMailMessage(lsHost);
	}

	/**
	 * @return the internal domains, read once from Config.ini or the old ini file
	 */
	public static HashMap getInternalDomains() {
		// Once built, the map is reused, so later changes to the configuration are not seen unless
		// setInternals is called.
		if (myInternalDomains != null) {
			return myInternalDomains;
		}

		String elems = null;
		boolean haveConfigDetails = true;

		// Get the Info from Config.ini
		elems = Configuration.get("InternalDomains");
		if ("".equals(elems)) {
			haveConfigDetails = false;
		}

		if (haveConfigDetails == false) {
			String filePath = DCSProperties.getStringProperty("DCSJavaMail");
			if (filePath == null) {
				elems = null;
			} else {
				IniFileLoad inifile = new IniFileLoad(filePath);
				elems = (String) inifile.getObject("InternalDomains:");
			}
		}

		// A missing ini path, a missing key and an empty value all end as null here, which gives
		// an empty map.
		if ("".equals(elems)) {
			elems = null;
		}

		setInternals(elems);
		return myInternalDomains;
	}

	/**
	 * Sets the internal domains
	 *
	 * @param value
	 */
	public static void setInternals(String value) {
		// Each call replaces the map. For "A;B;;A", StringTokenizer skips the empty token and
		// yields A, B, A, so the map ends with two entries, each domain mapped to itself.
		myInternalDomains = new HashMap();
		if (value != null) {
			StringTokenizer st = new StringTokenizer(value, ";");
			while (st.hasMoreTokens()) {
				String domain = st.nextToken();
				myInternalDomains.put(domain, domain);
			}
		}
	}

	/**
	 * @return
	 */
	public static String getFromEmail() {
		// already cached
		if (fromEmailAddress != null && !fromEmailAddress.isEmpty()) {
			return fromEmailAddress;
		} else {
			// Get THe Info from Config.ini
			String configEmailAddr = Configuration.get("LocalEmailAddress").trim();
			// Config.ini wins over the old ini file, and the trimmed address is cached so later
			// calls return at once.
			if (configEmailAddr != null && !"".equals(configEmailAddr)) {
				// Everything set, so save it and return value
				setFromEmail(configEmailAddr);
				return fromEmailAddress;
			} else {
				log.debug("Using OLD DCSJavaMail ini files, rather than Config.ini for Email");
				// Just use Old Configuration
				String filePath = DCSProperties.getStringProperty("DCSJavaMail");
				if (filePath == null) {
					// An empty address is cached, so each later call looks again and throws until an
					// address is found or setFromEmail is called.
					setFromEmail("");
				} else {
					//Else read from ini file
					IniFileLoad inifile = new IniFileLoad(filePath);
					// A missing key gives null here, which reaches the throw below just as an
					// empty string does.
					setFromEmail((String)inifile.getObject("LocalEmailAddress:"));
				}
			}
		}

		if (fromEmailAddress != null) {
			if (!fromEmailAddress.isEmpty()) {
				return fromEmailAddress;
			}
		}
		// No throws clause is needed for ApplicationException, so callers such as sendMail get it
		// as an unchecked exception.
		throw new ApplicationException("Please set up your operator's email address!");
	}

	/**
	 * @param value
	 */
	public static void setFromEmail(String value) {
		// The value is stored without trimming or checking; an empty value makes the next
		// getFromEmail look the address up again.
		fromEmailAddress = value;
		return;
	}

	/**
	 * Reads the mail host and port number
	 */
	private static void autoSetup() {
		String configHostIP = Configuration.get("MailHostName");
		if ("".equals(configHostIP)) {
			String filePath = DCSProperties.getStringProperty("DCSJavaMail");
			if (filePath == null) {
				hostIPAddress = null;
			} else {
				//Else read from ini file
				IniFileLoad inifile = new IniFileLoad(filePath);
				hostIPAddress = (String)inifile.getObject("MailHostName:");
			}
		} else {
			hostIPAddress = configHostIP;
		}

		// An empty host from any source is stored as null, so getHostIPAddress returns either a
		// non-empty host or null.
		if ("".equals(hostIPAddress)) {
			hostIPAddress = null;
		}

		// Example: "25" gives port 25, "abc" gives -1 with a warning, and an empty value gives -1
		// without one.
		String configPortNumber = Configuration.get("MailPortNumber");
		if ("".equals(configPortNumber)) {
			hostPortNumber = -1;
		} else {
			try {
				hostPortNumber = Integer.valueOf(configPortNumber);
			} catch (NumberFormatException nfe) {
				hostPortNumber = -1;
				log.warn("Port Number [" + configPortNumber + "] Set in Config.ini but invalid Number");
			}
		}
	}

	/**
	 * @param asHostName
	 */
	public DCSJavaMail(String asHostName) {
		super();
		// Uses the given host with the class-wide port from autoSetup, skipping the host lookup of
		// the no-argument constructor.
		createMailMessage(asHostName);
	}

	private void createMailMessage(String asMailHost, int portNumber) {
		// These are the JVM-wide system properties, not a copy, so the host and port set here are
		// visible to all code in the process.
		Properties lpProps = System.getProperties();
		lpProps.put("mail.smtp.host", asMailHost);
		if (portNumber > -1) {
			lpProps.put("mail.smtp.port", new Integer(portNumber));
		}
		checkForSpecificEmailProperties();
		Session session =
				Session.getDefaultInstance(
						lpProps,
						new EmailAuthenticator());
		// Debug is on for every session, so JavaMail prints its protocol trace to standard output.
		session.setDebug(true);
		msg = new MimeMessage(session);
		// Each instance gets a fresh multipart, which becomes the message content only in
		// sendMail.
		mp = new MimeMultipart(MIME_TYPE);
	}

	/**
	 * Method checkForSpecificEmailProperties
	 *
	 */
	public void checkForSpecificEmailProperties() {
		ReadInEmailProperties readInPropertiesFromClassPath = new ReadInEmailProperties();
		readInPropertiesFromClassPath.assignClassPathProperties();
	}

	private void createMailMessage(String asMailHost) {
		createMailMessage(asMailHost, hostPortNumber);
	}

	/**
	 * @param asContent
	 */
	private void bodyPart(String asContent, String asEncodeType) {
		try {
			BodyPart mbp1 = new MimeBodyPart();
			mbp1.setContent(asContent, asEncodeType);
			// With this header set explicitly, JavaMail does not choose a transfer encoding for
			// the part itself. setText and embedHTMLFile both come through here.
			mbp1.setHeader("Content-Transfer-Encoding", "7bit");
			mp.addBodyPart(mbp1);
		} catch (MessagingException mex) {
			// A failure is printed and the part is dropped. The caller is not told, and the rest
			// of the message is still built.
			mex.printStackTrace();
			Exception ex = null;
			if ((ex = mex.getNextException()) != null) {
				ex.printStackTrace();
			}
		}
		return;
	}

	/**
	 * @param asContent
	 */
	private void bodyPart(String asContent) {
		try {
			BodyPart mbp1 = new MimeBodyPart();
			// setText gives a text/plain part whose charset and encoding JavaMail chooses.
			mbp1.setText(asContent);
			mp.addBodyPart(mbp1);
		} catch (MessagingException mex) {
			mex.printStackTrace();
			Exception ex = null;
			if ((ex = mex.getNextException()) != null) {
				ex.printStackTrace();
			}
		}
		return;
	}

	/**
	 * @param fds
	 */
	private void bodyPart(FileDataSource fds) {
		try {
			BodyPart mbp1 = new MimeBodyPart();
			mbp1.setDataHandler(new DataHandler(fds));
			mbp1.setFileName(fds.getName());
			// Appends "name; " for each file, so two attachments give "a.pdf; b.txt; " in
			// getAttachments and the mail log.
			ms_attachments += (fds.getName() + "; ");
			mp.addBodyPart(mbp1);
		} catch (MessagingException mex) {
			mex.printStackTrace();
			Exception ex = null;
			if ((ex = mex.getNextException()) != null) {
				ex.printStackTrace();
			}
		}
		return;
	}

	/**
	 * @param asPathname
	 */
	public void addAttachment(String asPathname) {
		// A null or empty path is ignored. The file is not opened here; FileDataSource only reads
		// it when the part's content is written during sending.
		if ((asPathname != null) && (!asPathname.isEmpty())) {
			// check for zero length string, cant test for file exists situation yet
			FileDataSource fds = new FileDataSource(asPathname);
			bodyPart(fds);
		}
		return;
	}

	/**
	 * Embed HTML into the body part of the email
	 * @param asPathname
	 */
	public void embedHTMLFile(String asPathname) {
		FileDataSource fds;
		fds = new FileDataSource(asPathname);
		StringBuffer sb = new StringBuffer();
		// A missing or unreadable file throws IOException, which is caught, so an empty or partly
		// read HTML part is still added. Lines are read with the platform default charset, and
		// each one ends in "\n".
		try (BufferedReader htmlstream =
					new BufferedReader(
							new InputStreamReader(fds.getInputStream()))) {
			String line;
			while ((line = htmlstream.readLine()) != null) {
				sb.append(line);
				sb.append("\n");
			}
		} catch (IOException io) {
			// read errors are ignored; whatever was read is embedded
		}
		bodyPart(sb.toString(), "text/html");

	}

	/**
	 * Method sendMail
	 *
	 * @throws DCException
	 */
	public void sendMail() throws DCException {
		try {
			// Validation runs before the self-Bcc below, so the operator's own copy never counts
			// toward the required recipients.
			validateDetails();
			//Add Self to Bcc list if Contract is set to Not Disable Blind Copy
			if (!CommonSystemConfiguration.disableBlindCopy()) {
				// getFromEmail throws ApplicationException when no operator address can be found,
				// which ends sendMail before anything is sent.
				addBcc(getFromEmail());
			}
			msg.setContent(mp);
			msg.setSentDate(new Date());
			Transport.send(msg);

			Address[] addresses = msg.getFrom();
			if (addresses != null && addresses.length > 0) {
				// getAllRecipients has at least one entry here. Validation passes only if an add
				// method recorded an address, and it records one only after addRecipient succeeds.
				log.info(
					"Mail Message sent from <"
						+ addresses[0].toString()
						+ "> to <"
						+ msg.getAllRecipients()[0].toString()
						+ "> SMTP "
						+ System.getProperty("mail.smtp.host"));
			} else {
				log.info(
					"Mail Message sent from <UNKNOWN> to "
						+ System.getProperty("mail.smtp.host"));
			}

			try {
				// logMail catches its own failures, so a sent message is never reported as failed
				// because of logging.
				if (logging)
					logMail();
			} catch (DCException dce) {
				throw dce;
			}

		} catch (MessagingException mex) {

			log.error("Error sending email.", mex);

			// The JavaMail failure becomes an unchecked ApplicationException carrying its message.
			throw new ApplicationException("Error sending mail.\n" + mex.getLocalizedMessage());
		}
		catch (DCSJavaMailError jmErr)
		{
			// Only a missing sender id reaches this catch. A missing recipient throws
			// ApplicationException, which passes through unchanged.
			throw new RuntimeException("Error sending mail.  " + jmErr.getMessage(), jmErr);
		}
	}

	/**
	 * @throws DCSJavaMailError
	 */
	private void validateDetails() throws DCSJavaMailError {
		StringBuffer sbRecipients = new StringBuffer();
		StringBuffer sbSenderID = new StringBuffer();

		// The three recipient strings are joined only to test that at least one of them is
		// non-blank.
		sbRecipients.append(ms_to.trim()).append(ms_cc.trim()).append(ms_bcc.trim());
		if (sbRecipients.length() <= 0) {
			throw new ApplicationException(""+DCSJavaMailError.NO_RECIPIENTS.errorNumber()+" "+DCSJavaMailError.NO_RECIPIENTS.errorText());
		}

		sbSenderID.append(ms_senderid.trim());
		if (sbSenderID.length() <= 0) {
			// The sender id goes only into the mail log record; it never appears in the message
			// itself.
			throw new DCSJavaMailError(DCSJavaMailError.NO_SENDER_ID.errorNumber(), DCSJavaMailError.NO_SENDER_ID.errorText());
		}
		sbRecipients = null;
		sbSenderID = null;
	}

	/**
	 * @throws DCException
	 */
	private void logMail() throws DCException {
		try {
			DCSMailLog maillog = new DCSMailLog();
			maillog.setSenderId(ms_senderid);
			maillog.setTo(ms_to);
			maillog.setSubject(ms_subject);
			maillog.setCc(ms_cc);
			maillog.setBcc(ms_bcc);
			// Example: a 300-character list is stored as its first 254 characters, while one of
			// exactly 255 is kept whole. The field itself is shortened, so getAttachments returns
			// the cut text afterwards.
			if (ms_attachments.length() > 255)
				ms_attachments = ms_attachments.substring(0, 254);
			maillog.setAttachments(ms_attachments);
			maillog.setTimestamp(new Date());
			maillog.save();

		} catch (Throwable e) {
			// log that logging did not work but continue
			log.warn("Could not write a Mail Log", e);
		}
	}

	/**
	 * @param asFrom
	 */
	public void setFrom(String asFrom) {
		try {
			// An unparseable address ends in ApplicationException, unlike setSubject, whose
			// failures are only printed.
			msg.setFrom(new InternetAddress(asFrom));
		} catch (MessagingException mex) {
			mex.printStackTrace();
			Exception ex = null;
			if ((ex = mex.getNextException()) != null) {
				ex.printStackTrace();
			}
			throw new ApplicationException("Error setting mail sender <" + asFrom + ">.\n" + mex.getLocalizedMessage());
		}
		return;
	}

	/**
	 * @param asSubject
	 */
	public void setSubject(String asSubject) {
		try {
			msg.setSubject(asSubject);
			//for logging
			ms_subject = asSubject;
		} catch (MessagingException mex) {
			mex.printStackTrace();
			Exception ex = null;
			if ((ex = mex.getNextException()) != null) {
				ex.printStackTrace();
			}
		}
		return;
	}

	/**
	 * @param asMessageBody
	 */
	public void setText(String asMessageBody) {
		// Each call adds another body part, so calling setText twice gives two text parts rather
		// than replacing the first.
		bodyPart(asMessageBody, "text/plain;charset=us-ascii");
		return;
	}

	/**
	 * @param asContactName
	 */
	public void addTo(String asContactName) {
		// ms_to is updated only when addRecipients returns normally, so a failing address leaves
		// ms_to as it was.
		ms_to += addRecipients(javax.mail.Message.RecipientType.TO, asContactName);
		return;
	}

	/**
	 * @param asContactName
	 */
	public void addCc(String asContactName) {
		ms_cc += addRecipients(javax.mail.Message.RecipientType.CC, asContactName);
		return;
	}

	/**
	 * @param asContactName
	 */
	public void addBcc(String asContactName) {
		// sendMail also calls this for the operator's own copy, so ms_bcc in the mail log includes
		// that address.
		ms_bcc += addRecipients(javax.mail.Message.RecipientType.BCC, asContactName);
		return;
	}

	/**
	 * @param typ
	 * @param contacts comma separated addresses
	 */
	private String addRecipients(javax.mail.Message.RecipientType typ, String contacts) {
		String emailTo = contacts;
		String sentTo = "";
		int loc;

		// return if just a blank string
		if (emailTo.trim().length() == 0)
			return "";
			
		// Allows email to be redirected
		if (Configuration.get("overrideToEmail").length() > 0)
		{
			emailTo = Configuration.get("overrideToEmail");
			log.warn("'To' email overwritten and redirected to ["+emailTo+"]");
		}

		try {
			loc = emailTo.indexOf(",");
			// loc > 0 also stops at a leading comma, leaving the rest to be parsed as one address.
			// Trace for "A,B": A is added, emailTo becomes "B", no comma is left, then B is added
			// after the loop, and "A; B; " is returned.
			while (loc > 0) {
				String addr = emailTo.substring(0, loc);
				emailTo = emailTo.substring(loc + 1, emailTo.length());
				sentTo += addr + "; ";
				msg.addRecipient(typ, new InternetAddress(addr));
				loc = emailTo.indexOf(",");
			}
			sentTo += emailTo + "; ";
			msg.addRecipient(typ, new InternetAddress(emailTo));
		} catch (MessagingException mex) {
			mex.printStackTrace();
			Exception ex = null;
			if ((ex = mex.getNextException()) != null) {
				ex.printStackTrace();
			}
			// Addresses before the failing one stay on the message, but the returned text for them
			// is lost.
			throw new ApplicationException("Error adding mail recipients <" + contacts + ">.\n" + mex.getLocalizedMessage());
		}
		return sentTo;
	}

	public void setSenderID(String asID) {
		ms_senderid = asID;
	}

	public String getAttachments() {
		return ms_attachments;
	}

	/**
	 * You pass an email address and this encapsualtes the necessary logic
	 * to get JavaMail to generate a read reciept.
	 *
	 * @param address	The email address to send the "Read Reciept" to
	 */
	public void setReadReceipt(String address)
	{
		try {
			// Set an extra header in the mail
			msg.addHeader("Disposition-Notification-To", "<"+address+">");
		} catch (MessagingException e) {
			throw new RuntimeException("Mail Message exception setting read recipt for <"+address+">", e);
		}
	}

    /**
     * @return the mail host address.
     */
    public static String getHostIPAddress() {
        // Returns the host read by autoSetup, or null. The no-argument constructor looks its host
        // up again rather than reading this value.
        return hostIPAddress;
    }

    /**
     * @param state whether sent mails are written to the mail log.
     */
    public static void setLoggingState(boolean state) {
        logging = state;
    }

}
