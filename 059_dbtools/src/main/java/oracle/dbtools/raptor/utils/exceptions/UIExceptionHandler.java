/*
 * Reports errors to the user through modal dialogs. SQLExceptions, or exceptions whose direct
 * cause is one, go to SQLErrorDialog, and everything else goes to ExceptionDialog. The richer
 * overloads first offer the error to SQLExceptionListenerRegistry and show a dialog only when no
 * listener takes it. They then delegate down to the simpler overloads, positioning the error in
 * the SQL text when SQL is given. Most paths record the error in a static field, shared by every
 * instance, which wasException reads and reset clears.
 */
package oracle.dbtools.raptor.utils.exceptions;

import java.sql.SQLException;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

import oracle.dbtools.raptor.backgroundTask.TaskException;
import oracle.dbtools.raptor.dialogs.SQLErrorDialog;
import oracle.dbtools.raptor.utils.ConnectionCanceledException;
import oracle.dbtools.util.IExceptionHandler;
import oracle.dbtools.raptor.utils.SQLExceptionListenerRegistry;
import oracle.ide.Ide;
import oracle.javatools.dialogs.ExceptionDialog;
import oracle.javatools.util.CanceledException;
import oracle.javatools.util.SwingUtils;

public class UIExceptionHandler implements IExceptionHandler {

	private static IExceptionHandler handler;

	/**
	 * Stores an alternative exception handler.
	 */
	public static void setHandler(IExceptionHandler handler) {
		UIExceptionHandler.handler = handler;
	}

	private static Throwable hitException = null;

	public Throwable wasException() {
		return hitException;
	}

	public void reset() {
		hitException = null;
	}

	private final static String DEFAULT_TITLE = Messages.getString("Error Encountered");

	@Override
	public void handleException(Throwable e) {
		handleException(null, e);
	}

	@Override
	public void handleException(final String connName, final Throwable e) {
		// The exception is recorded before the dialog is queued, so wasException reports it at
		// once, even before the dialog appears.
		hitException = e;
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				// Wrapper exceptions are unwrapped one level and handled again; a wrapper with a
				// null cause is shown as it is.
				if ((e instanceof TaskException || e instanceof ExecutionException) && e.getCause() != null) {
					// Unwrapping goes through handleException(Throwable), so the connection name
					// is dropped and the dialog is queued again. For example, an
					// ExecutionException wrapping a TaskException wrapping a SQLException takes
					// two passes and ends in the SQL dialog, with hitException holding the
					// SQLException.
					handleException(e.getCause());
				} else if (!isCancel(e)) {
					if (e instanceof SQLException) {
						SQLErrorDialog.showErrorDialog(connName, SwingUtils.getMainWindow(), DEFAULT_TITLE,
								(SQLException) e);
					} else {
						// Only one level of cause is checked; a RuntimeException wrapping a
						// SQLException shows the inner SQLException in the SQL dialog.
						Throwable cause = e.getCause();
						if (cause instanceof SQLException) {
							SQLErrorDialog.showErrorDialog(connName, SwingUtils.getMainWindow(), DEFAULT_TITLE,
									(SQLException) cause);
						} else {

							ExceptionDialog.showExceptionDialog(SwingUtils.getMainWindow(), e);
						}
					}
				}
			}
		};
		// The dialog is always deferred to the event dispatch thread, even when called from it.
		SwingUtilities.invokeLater(runnable);
	}

	private static boolean isCancel(Throwable e) {
		// true if the exception or its cause signals a cancellation
		return e instanceof ConnectionCanceledException || e.getCause() instanceof ConnectionCanceledException
				|| e instanceof CanceledException;
	}

	@Override
	public void handleException(final Exception e, final String sql, final int offset) {
		// Unlike the other dialog paths, this overload shows the dialog on the calling thread
		// without handing it to invokeLater.
		hitException = e;
		if (e instanceof SQLException) {
			SQLErrorDialog.showErrorDialog(null, SwingUtils.getMainWindow(), DEFAULT_TITLE, (SQLException) e, sql,
					offset);
		} else {
			ExceptionDialog.showExceptionDialog(SwingUtils.getMainWindow(), e);
		}
	}

	@Override
	public void handleException(final Exception e, final String sql, final int offset, final int line, final int col) {

		hitException = e;
		Runnable runnable = new Runnable() {
			@Override
			public void run() {

				if (e instanceof SQLException) {
					SQLErrorDialog.showErrorDialog(null, SwingUtils.getMainWindow(), DEFAULT_TITLE, (SQLException) e,
							sql, offset, line, col);
				} else {
					ExceptionDialog.showExceptionDialog(SwingUtils.getMainWindow(), e);
				}
			}
		};
		// On the event dispatch thread the dialog opens before this method returns; from any other
		// thread it is queued.
		if (SwingUtilities.isEventDispatchThread()) {
			runnable.run();
		} else {
			SwingUtilities.invokeLater(runnable);
		}
	}

	/**
	 * Shows an error dialog offering ok and cancel actions.
	 * 
	 * @see SQLErrorDialog
	 */
	public boolean handleExceptionWithAction(Exception e, String dialogTitle, String oklabel, String cancelLabel) {
		hitException = e;
		// A null or empty label is replaced by a Messages lookup, and both labels pass through
		// Messages.getString again in the call below.
		cancelLabel = (null != cancelLabel && cancelLabel.length() > 0) ? cancelLabel : Messages.getString(cancelLabel);
		oklabel = (null != oklabel && oklabel.length() > 0) ? oklabel : Messages.getString(oklabel);
		// Any other Exception type is shown wrapped in a SQLException, whose message names it.
		return SQLErrorDialog.showErrorWithActionsDialog(null, Ide.getMainWindow(), dialogTitle,
				e instanceof SQLException ? (SQLException) e : new SQLException(e),
				Messages.getString(oklabel), Messages.getString(cancelLabel));
	}

	/**
	 * Offers the exception to the registered listeners first and shows a
	 * dialog if none of them handled it.
	 */
	@Override
	public void handleException(final Exception e,
			final String connName, final String sql, final int offset, final int line, final int col) {
		hitException = e;
		// A true result from the registry means a listener took the error, and no dialog is shown.
		if (!SQLExceptionListenerRegistry.listenForError(connName, sql, e)) {

			// Without SQL text there is nothing to position in, so the plain path is used and the
			// connection name is not passed on.
			if (null != sql && sql.length() > 0) {
				handleException(e, sql, offset, line, col);
			} else {
				handleException(e);
			}

		}
	}

	@Override
	public void handleException(final SQLException e, final String connName, final String sql,final int offset) {
		// This overload does not set hitException itself; it changes only when no listener handles
		// the error and a delegated overload runs.
		if (!SQLExceptionListenerRegistry.listenForError(connName, sql, e)) {
			if (null != sql && sql.length() > 0) {
				handleException(e, sql, offset);
			} else {
				handleException(e);
			}
		}
	}

	@Override
	public void handleException(final Exception e, final String connName) {
		if (e instanceof SQLException) {
			// The SQL is null here, so after the listeners the plain dialog path runs without the
			// connection name.
			handleException((SQLException)e, connName, null, 0);
		} else {
			handleException(e);
		}
	}
	
	@Override
	public void handleException(final Exception e, final
			                    String connName, final boolean useListener, final boolean logError) {
		// In listener mode no dialog is shown and hitException is left unchanged.
		if (!useListener) {
			handleException(e, connName);
		} else {
			// only notify the listeners, no dialog; optionally log the message
			SQLExceptionListenerRegistry.listenForError(connName, null, e);
			if (logError) {
				// Logs to the root logger with only the message, without the stack trace.
				Logger.getLogger("").log(Level.SEVERE, e.getMessage());
			}
		}
	}
}
