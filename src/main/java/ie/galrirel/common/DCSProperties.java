package ie.galrirel.common;

/**
 * Settings given to the JVM with -Dname=value.
 */
public class DCSProperties {
	/**
	 * @return the system property name, null when unset
	 */
	public static String getStringProperty(String name) {
		// Config.ini is not read here. This sees -D values and any entries put into the system
		// properties at run time, such as those from ReadInEmailProperties.
		return System.getProperty(name);
	}
}
