/*
 * Unchecked wrapper that AVClient uses to signal an unreachable or failing ICAP server.
 */
package oracle.dbtools.icap;

public class ICAPUnavailableException extends RuntimeException {

	public ICAPUnavailableException(Exception e) {
		super(e);
	}

}
