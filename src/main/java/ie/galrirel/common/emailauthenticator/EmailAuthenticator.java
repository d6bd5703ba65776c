package ie.galrirel.common.emailauthenticator;

import javax.mail.Authenticator;
import javax.mail.PasswordAuthentication;

/**
 * Logs in to the mail host with the system properties mail.smtp.user and mail.smtp.password.
 */
public class EmailAuthenticator extends Authenticator {
	protected PasswordAuthentication getPasswordAuthentication() {
		// The properties are read at each call, so later changes apply. Either value is null when
		// unset.
		return new PasswordAuthentication(System.getProperty("mail.smtp.user"), System.getProperty("mail.smtp.password"));
	}
}
