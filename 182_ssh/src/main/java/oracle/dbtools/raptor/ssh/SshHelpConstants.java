/*
 * Holds help topic identifiers for the SSH preferences, host dialog and port-forward dialog.
 */
package oracle.dbtools.raptor.ssh;

public final class SshHelpConstants {
	public static final String PREFERENCES_HELP_ID = "f1_idedidesetssh_html";
	public static final String HOST_HELP_ID = "f1_sshconnectiondialog_html";
	public static final String TUNNEL_HELP_ID = "f1_sshportforward_html";

	private SshHelpConstants() {
		super();
	}

}
