package oracle.dbtools.crest.util.connection;

import com.jcraft.jsch.UserInfo;

import java.util.concurrent.Callable;

import javax.swing.JPasswordField;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import oracle.dbtools.raptor.explorer.dt.dialog.ConnectionDialogArb;
import oracle.dbtools.util.Logger;
import oracle.ide.Ide;
import oracle.ide.dialogs.SimpleInputDialog;
import oracle.javatools.dialogs.MessageDialog;

/**
 * Custom UserInfo implementation for connection authentication.
 * 
 */
public class RaptorUserInfo implements UserInfo {

	/**
	 * Text input dialog that can be used to prompt for confidential values
	 */
	private static class InputDialog extends SimpleInputDialog {
		InputDialog() {
			super(Ide.getMainWindow());
		}

		@Override
		protected JTextComponent createInputComponent() {
			// A password field keeps the typed secret masked on screen.
			return new JPasswordField(15);
		}
	}

	/** Passphrase to access a private key */
	private String mPassphrase;

	/** Password to access a server */
	private String mPassword;

	/**
	 * Prompts the user for authorization in a dialog.
	 * 
	 * Runs on AWT event dispatching thread.
	 * 
	 * @param message
	 *            Message prompted for input
	 * 
	 * @return String entered by a user or <code>null</code> if dialog was
	 *         canceled
	 */
	private static String getAuthorization(final String message) {
		Worker<String> worker = new Worker<String>() {
			@Override
			public void run() {
				InputDialog dlg = new InputDialog();

				String result = dlg.show(ConnectionDialogArb
						.getString("SSH_AUTHORIZATION_REQUIRED_TITLE"),
						message, null) ? dlg.getInputValue() : null;
				setResult(result);
			}
		};

		// Stays null when the dialog throws, which callers cannot tell apart from a cancel.
		String result = null;
		try {
			result = worker.call();
		} catch (Exception ex) {

			Logger.severe(RaptorUserInfo.class, ex);

		}
		return result;
	}

	/**
	 * @see UserInfo#getPassphrase()
	 */
	public String getPassphrase() {
		return mPassphrase;
	}

	/**
	 * @see UserInfo#getPassword()
	 */
	public String getPassword() {
		return mPassword;
	}

	/**
	 * @see UserInfo#promptPassword(String)
	 */
	public boolean promptPassword(final String message) {
		// A cancelled dialog stores null, so a later getPassword() also returns null and this
		// method reports false.
		mPassword = getAuthorization(message);
		return mPassword != null;
	}

	/**
	 * @see UserInfo#promptPassphrase(String)
	 */
	public boolean promptPassphrase(final String message) {
		// Same rule as for the password: cancelling leaves the passphrase null and returns false.
		mPassphrase = getAuthorization(message);
		return mPassphrase != null;
	}

	/**
	 * @see UserInfo#promptYesNo(String)
	 */
	public boolean promptYesNo(final String message) {
		Worker<Boolean> worker = new Worker<Boolean>() {
			@Override
			public void run() {
				setResult(MessageDialog.confirm(Ide.getMainWindow(), message,
						ConnectionDialogArb
								.getString("SSH_AUTHORIZATION_TITLE"), null));
			}
		};

		// Stays false when the dialog fails, so an error counts as the user answering no.
		boolean result = false;
		try {
			// Unboxing a null result would throw here, so this relies on setResult always having
			// been given a non-null Boolean.
			result = worker.call();
		} catch (Exception ex) {

			Logger.severe(RaptorUserInfo.class, ex);

		}
		return result;
	}

	/**
	 * @see UserInfo#showMessage(String)
	 */
	public void showMessage(final String message) {
		Worker<Void> worker = new Worker<Void>() {
			@Override
			public void run() {
				MessageDialog.information(Ide.getMainWindow(), message,
						ConnectionDialogArb
								.getString("SSH_AUTHORIZATION_TITLE"), null);
			}
		};

		try {
			worker.call();
		} catch (Exception ex) {

			Logger.severe(RaptorUserInfo.class, ex);

		}
	}

	/**
	 * Worker that executes within Swing event-dispatching thread.
	 */
	private static abstract class Worker<V> implements Callable<V>, Runnable {
		/**
		 * Volatile because the value is written on the event dispatch thread and read by the
		 * thread that called call().
		 */
		private volatile V result;

		/**
		 * Sets the result of computations
		 * 
		 * @param result
		 *            Result of computations.
		 */
		protected void setResult(V result) {
			this.result = result;
		}

		/**
		 * Runs the task in AWT event-dispatching thread and returns the result
		 * of computations.
		 * 
		 * @return Result of computations.
		 * 
		 * @throws Exception
		 *             Exception
		 */
		@Override
		public V call() throws Exception {
			if (SwingUtilities.isEventDispatchThread()) {
				run();
			} else {
				// invokeAndWait blocks until run() finishes on the event thread, so the result
				// read below is already set; calling it from the event thread itself would throw,
				// hence the direct run() above.
				SwingUtilities.invokeAndWait(this);
			}
			// Holds whatever run() last set; it remains null if run() never called setResult.
			return result;
		}
	}

}
