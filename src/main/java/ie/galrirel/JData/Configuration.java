package ie.galrirel.JData;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * The program's settings: the key=value lines of Config.ini in the working directory, read once.
 */
public class Configuration {
	private static final Logger log = Logger.getLogger("JData");
	private static Properties settings;

	/**
	 * @return the value of key, or "" when Config.ini lacks it
	 */
	public static synchronized String get(String key) {
		// Settings load on the first call only. A missing or unreadable Config.ini is logged once,
		// and every key then reads "" for the rest of the run.
		if (settings == null) {
			settings = new Properties();
			try (InputStream in = new FileInputStream("Config.ini")) {
				settings.load(in);
			} catch (IOException io) {
				log.warn("Could not read Config.ini: " + io.getMessage());
			}
		}
		return settings.getProperty(key, "");
	}
}
