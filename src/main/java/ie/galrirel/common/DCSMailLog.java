package ie.galrirel.common;

import ie.galrirel.JData.Configuration;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;

/**
 * One row of the mail log table (schema: maillog.sql beside this class), saved over JDBC at the
 * URL in Config.ini's MailLogURL.
 */
public class DCSMailLog {
	private String senderId, to, subject, cc, bcc, attachments;
	private Date timestamp;

	public void setSenderId(String value) {
		senderId = value;
	}

	public void setTo(String value) {
		to = value;
	}

	public void setSubject(String value) {
		subject = value;
	}

	public void setCc(String value) {
		cc = value;
	}

	public void setBcc(String value) {
		bcc = value;
	}

	public void setAttachments(String value) {
		attachments = value;
	}

	public void setTimestamp(Date value) {
		timestamp = value;
	}

	/**
	 * Inserts this row into the mail log.
	 */
	public void save() throws SQLException {
		// A new connection opens for each save and closes with the statement when the try ends. An
		// empty MailLogURL makes getConnection throw SQLException.
		try (Connection con = DriverManager.getConnection(Configuration.get("MailLogURL"));
				PreparedStatement ps = con.prepareStatement(
						"INSERT INTO MAIL_LOG (SENDER_ID, MAIL_TO, SUBJECT, CC, BCC, ATTACHMENTS, SENT_AT)"
								+ " VALUES (?, ?, ?, ?, ?, ?, ?)")) {
			// Parameter order must follow the column list of the INSERT above.
			ps.setString(1, senderId);
			ps.setString(2, to);
			ps.setString(3, subject);
			ps.setString(4, cc);
			ps.setString(5, bcc);
			ps.setString(6, attachments);
			// setTimestamp must be called before save. Otherwise this throws NullPointerException
			// and no row is inserted.
			ps.setTimestamp(7, new Timestamp(timestamp.getTime()));
			ps.executeUpdate();
		}
	}
}
