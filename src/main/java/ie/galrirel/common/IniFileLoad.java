package ie.galrirel.common;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;

import org.apache.log4j.Logger;

/**
 * Reads the old DCSJavaMail ini file, whose lines read "Key: value".
 */
public class IniFileLoad {
	private static final Logger log = Logger.getLogger("JData");
	/**
	 * Keys keep their trailing colon and values are trimmed. A later line with the same key
	 * replaces the earlier one.
	 */
	private HashMap values = new HashMap();

	public IniFileLoad(String asPathname) {
		try (BufferedReader in = new BufferedReader(new FileReader(asPathname))) {
			String line;
			while ((line = in.readLine()) != null) {
				// Only the first colon splits the line, so a value may hold colons. Lines without
				// a colon are skipped, and leading spaces stay part of the key.
				int colon = line.indexOf(':');
				if (colon >= 0) {
					values.put(line.substring(0, colon + 1), line.substring(colon + 1).trim());
				}
			}
		} catch (IOException io) {
			// Lines read before a failure stay in the map. Keys that were never read return null.
			log.warn("Could not read ini file " + asPathname, io);
		}
	}

	/**
	 * @param asKey the key with its colon, as "MailHostName:"
	 * @return the value, null when the key is missing
	 */
	public Object getObject(String asKey) {
		return values.get(asKey);
	}
}
