/*
 * Checked exception built from a message, a cause, or both; its getMessage override returns the
 * superclass message unchanged.
 */
package oracle.dbtools.raptor.timesten.grid.object;

public class MySSHException extends Exception {
	public MySSHException(String message) {
		super(message);
	}
	
	public MySSHException(Throwable e) {
		super(e);
	}
	
	public MySSHException(String message, Throwable e) {
		super(message, e);
	}
	
	@Override
	public String getMessage() {
		return super.getMessage();
	}

}
