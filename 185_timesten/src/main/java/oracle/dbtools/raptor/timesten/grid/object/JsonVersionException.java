/*
 * Grid command exception whose message is always the localized text for an invalid JSON version.
 */
package oracle.dbtools.raptor.timesten.grid.object;

import oracle.dbtools.raptor.timesten.Messages;

public class JsonVersionException extends GridCommandException {

	private static final long serialVersionUID = 1L;

	public JsonVersionException() {
		super(Messages.getString("TimesTenGrid.notValidJsonVer")); 
	}
	
}
