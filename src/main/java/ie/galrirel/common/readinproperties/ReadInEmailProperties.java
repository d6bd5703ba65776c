package ie.galrirel.common.readinproperties;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Copies the entries of email.properties, when one is on the classpath, into the system
 * properties that the mail session is built from.
 */
public class ReadInEmailProperties {
	public void assignClassPathProperties() {
		Properties emailProperties = new Properties();
		try (InputStream in = getClass().getResourceAsStream("/email.properties")) {
			// A missing email.properties is not an error, and the system properties stay as they
			// are.
			if (in == null) {
				return;
			}
			emailProperties.load(in);
		} catch (IOException io) {
			// A file that is present but unreadable stops the caller.
			throw new RuntimeException("Could not read email.properties", io);
		}
		// Entries override system properties of the same name, including -D values.
		System.getProperties().putAll(emailProperties);
	}
}
