/*
 * Abstract base for SSH definition dialog pages, with an edit/create mode enum and its key.
 */
package oracle.dbtools.raptor.ssh.ui;

import oracle.dbtools.raptor.ui.dialogs.DialogTraversable;

public abstract class SSHDefinitionPanel extends DialogTraversable {
	protected SSHDefinitionPanel() {
		super();
	}
	
	public static enum Mode {
		EDIT,
		CREATE
	}
	
	public static final String MODE_KEY = "SSHDefinition.MODE";
}
