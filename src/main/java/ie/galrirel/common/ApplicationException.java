package ie.galrirel.common;

/**
 * An error the user of the program is told about.
 */
public class ApplicationException extends RuntimeException {
	/**
	 * Unchecked, so it needs no throws clause. Its message is the text the user is told.
	 */
	public ApplicationException(String message) {
		super(message);
	}
}
