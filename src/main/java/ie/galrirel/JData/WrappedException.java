package ie.galrirel.JData;

/**
 * Carries a checked exception out of a method that cannot declare it.
 */
public class WrappedException extends RuntimeException {
	/**
	 * getCause() holds the wrapped exception, and callers check its type there.
	 */
	public WrappedException(Exception cause) {
		super(cause);
	}
}
