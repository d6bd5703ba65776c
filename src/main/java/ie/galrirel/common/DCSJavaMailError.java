package ie.galrirel.common;

/**
 * A mail that cannot be sent as it stands, with its error number and text.
 */
public class DCSJavaMailError extends Exception {
	/**
	 * The error number leads the message of a refused mail, as "1 ...", and the tests match on
	 * that prefix.
	 */
	public static final DCSJavaMailError NO_RECIPIENTS = new DCSJavaMailError(1, "No recipients given for the mail.");
	public static final DCSJavaMailError NO_SENDER_ID = new DCSJavaMailError(2, "No sender id given for the mail.");

	private final int errorNumber;
	private final String errorText;

	public DCSJavaMailError(int errorNumber, String errorText) {
		super(errorText);
		this.errorNumber = errorNumber;
		this.errorText = errorText;
	}

	public int errorNumber() {
		return errorNumber;
	}

	public String errorText() {
		return errorText;
	}
}
