package ie.galrirel.common;

import ie.galrirel.JData.Configuration;

/**
 * Switches for the whole system, set in Config.ini.
 */
public class CommonSystemConfiguration {
	/**
	 * @return true when DisableBlindCopy is YES, so the sender gets no blind copy of a mail
	 */
	public static boolean disableBlindCopy() {
		// Case is ignored. Any other value, including a missing key (""), keeps blind copies on.
		return "YES".equalsIgnoreCase(Configuration.get("DisableBlindCopy"));
	}
}
