package ie.galrirel.common;

/**
 * A checked error of the mail sender.
 */
public class DCException extends Exception {
}
