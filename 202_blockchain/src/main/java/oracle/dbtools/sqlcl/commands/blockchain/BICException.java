/*
 * Builds a console error text: the message starts as a red "Error:" header, and each constructor
 * argument is appended in red on its own line; setMessage replaces the whole text.
 */
package oracle.dbtools.sqlcl.commands.blockchain;

public class BICException extends Exception {
	private static final long serialVersionUID = 1L;
	String Message = "\u001B[31m" + "Error: " + "\u001B[0m" + " \n";
	Exception originalException;
	@Override
	public String getMessage() {
		return Message;
	}

	public void setMessage(String message) {
		this.Message = message;
	}

	public BICException(String... messages) {
		for (String message: messages) {
			this.Message = Message + "\u001B[31m" + message + "\u001B[0m" + " \n";
		}
	}
};
