/*
 * Shows the Swing dialogs used in SSH authentication: password and key passphrase prompts, plus
 * the UserInteraction handed to each session. Every dialog runs inside a Worker. When called on
 * the event dispatch thread, the Worker shows the dialog directly. From any other thread it blocks
 * the caller through invokeAndWait until the dialog closes, then returns the stored result. An
 * exception while showing a dialog is logged, and the call yields null, the same as a cancelled
 * prompt.
 */
package oracle.dbtools.raptor.ssh;

import java.util.concurrent.Callable;

import javax.swing.JPasswordField;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import oracle.dbtools.util.Logger;
import oracle.ide.Ide;
import oracle.ide.dialogs.SimpleInputDialog;
import oracle.javatools.dialogs.MessageDialog;

import org.apache.sshd.client.auth.keyboard.UserInteraction;
import org.apache.sshd.client.session.ClientSession;
import org.apache.sshd.common.config.keys.FilePasswordProvider;

public class InteractionSupport {
	private static abstract class Worker<V> implements Callable<V>, Runnable {
		/**
		 * Volatile so a value written on the event dispatch thread is seen by the thread waiting
		 * in call.
		 */
		private volatile V result;

		protected void setResult(V result) {
			this.result = result;
		}

		@Override
		public V call() throws Exception {
			// invokeAndWait throws an Error when called from the event dispatch thread itself, so
			// that case runs inline.
			if (SwingUtilities.isEventDispatchThread()) {
				run();
			} else {
				SwingUtilities.invokeAndWait(this);
			}
			return result;
		}
	}

	private static class UserInteractionImpl implements UserInteraction {
		static final UserInteractionImpl INSTANCE = new UserInteractionImpl();

		@Override
		public String getUpdatedPassword(ClientSession session, String prompt, String lang) {
			// A server request to change the password is answered with whatever the user types,
			// shown under the server's own prompt text.
			return promptForPassword(SshSupportResources.getString("SSH_AUTHORIZATION_TITLE"), prompt);
		}

		@Override
		public String[] interactive(ClientSession session, String name, String instruction, String lang, String[] prompt, boolean[] echo) {
			// Keyboard-interactive prompts get an empty answer array, so no responses are sent.
			return new String[0];
		}

	}

	/**
	 * Returns the typed text, or null when the dialog is cancelled or throws.
	 */
	private static String promptForPassword(String title, String prompt) {
		Worker<String> w = new Worker<String>() {
			@Override
			public void run() {
				SimpleInputDialog dialog = new SimpleInputDialog(Ide.getMainWindow()) {
					@Override
					protected JTextComponent createInputComponent() {
						// A 15-column JPasswordField masks the typed characters.
						return new JPasswordField(15);
					}
				};
				// A false return from show is treated as cancel and stored as null.
				setResult(dialog.show(title, prompt, null) ? dialog.getInputValue() : null);
			}
		};
		String result = null;

		try {
			result = w.call();
		} catch (Exception ex) {
			Logger.severe(InteractionSupport.class, ex);
		}

		return result;
	}


	private static void displayMessage(final String title, final String message) {
		// Blocks like promptForPassword until the information box is dismissed; errors are only
		// logged.
		Worker<Void> w = new Worker<Void>() {
			@Override
			public void run() {
				MessageDialog.information(Ide.getMainWindow(), message, SshSupportResources.getString("SSH_AUTHORIZATION_TITLE"), null);
			}
		};
		try {
			w.call();
		} catch (Exception ex) {
			Logger.severe(InteractionSupport.class, ex);
		}

	}

	public static FilePasswordProvider getPasswordProvider() {
		// Called by the key loader for each encrypted key resource; the prompt names that
		// resource.
		return (session, resource, index) -> promptForPassword(
				SshSupportResources.getString("SSH_AUTHORIZATION_REQUIRED_TITLE"),
				SshSupportResources.format("SSH_AUTHORIZATION_PASSPHRASE", resource.getName()));
	}


	/**
	 * Returns the UserInteraction implementation for SQLDeveloper
	 *
	 * @return the UserInteraction implementation for SQLDeveloper
	 */
	public static UserInteraction getUserInteraction() {
		return UserInteractionImpl.INSTANCE;
	}

	/**
	 * Returns a String representing a password specific to the SSH Session to be established
	 *
     * @param session The SshClient session for which the password is required
     *
	 * @return the session-specific password
	 */
	public static String promptForPassword(ClientSession session) {
		// The prompt text includes the session's user name.
		return promptForPassword(SshSupportResources.getString("SSH_AUTHORIZATION_TITLE"), SshSupportResources.format("SSH_PASSWORD_PROMPT", session.getUsername()));
	}

	private InteractionSupport() {
		super();
	}

}
