/*
 * Stand-in for the commercial ipworkszip component, which cannot be had: the error its Zip
 * raises. See Zip.
 */
package ipworkszip;

/**
 * Raised when an archive cannot be written, read or extracted.
 */
public class IPWorksZipException extends Exception {

	private static final long serialVersionUID = 1L;

	public IPWorksZipException(String message, Throwable cause) {
		super(message, cause);
	}
}
