/*
 * Exception for a failed grid command that may carry the executed command text and can render that
 * command together with the failure message through localized fragments.
 */
package oracle.dbtools.raptor.timesten.grid.object;

import oracle.dbtools.raptor.timesten.Messages;

public class GridCommandException extends Exception {

	private static final long serialVersionUID = 1L;
	private String commandExecuted;

	public GridCommandException(String message) {
		// An empty string, not null, stands in for the command when only a message is given.
		this(message, new String());
	}
	
	
	public GridCommandException(String message, String commandExecuted) {
        super(message);
        this.commandExecuted = commandExecuted;
	}
	
	public GridCommandException(String message, Throwable cause) {
		this(message, cause, null);
	}
	
	public GridCommandException(String message, Throwable cause, String commandExecuted) {
		super(message, cause);
		this.commandExecuted = commandExecuted;
	}
	
	public String getCommandExecuted(){
		return commandExecuted;
	}
	
	public String getCommandAndFailReason(){
		// Joins the prefix fragment, the command text, the failure fragment and then this
		// exception's message, in that order.
		return Messages.getString("TimesTenGrid.gcecommand") +commandExecuted+Messages.getString("TimesTenGrid.gcefailed") +this.getMessage() ;
	}
	
	public GridCommandException(Throwable cause) {
		super(cause);
	}
	
	public GridCommandException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace);
    }

}
