package oracle.dbtools.raptor.utils;

import java.awt.Component;
import java.sql.SQLException;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

import oracle.dbtools.raptor.UtilResources;
import oracle.dbtools.raptor.backgroundTask.TaskException;
import oracle.dbtools.raptor.dialogs.DialogResources;
import oracle.dbtools.raptor.dialogs.SQLErrorDialog;
import oracle.ide.Ide;
import oracle.javatools.dialogs.ExceptionDialog;
import oracle.javatools.util.CanceledException;
import oracle.javatools.util.SwingUtils;

/**
 * Forwards exceptions to SQLErrorDialog or ExceptionDialog and remembers
 * the last exception that was reported.
 */
public class ExceptionHandler {

	/**
	 * Static and shared by all threads; every handler overwrites it, so it holds only the most
	 * recent report.
	 */
	private static Throwable hitException = null;
	
	
	/**
	 * Returns the exception that occurred
	 */
	public static Throwable wasException() {
		return hitException;
	}
	
	
	/**
	 * Clears state
	 */
	public static void reset(){
		hitException = null;
	}
	
	private static final String DEFAULT_TITLE = DialogResources.getString("SQL_EXCEPTION_TITLE");

	public static void handleException(final Throwable e) {
    handleException(null, e);
  }

	/**
	 * Show dialog with Error info
	 * 
	 * @param connName connection name
	 * @param e the exception
	 */
	public static void handleException(final String connName, final Throwable e) {
		hitException = e;
		
		// Dialogs are always deferred to the event thread, even when called from it.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				if ((e instanceof TaskException || e instanceof ExecutionException) && e.getCause() != null) {
					// Unwraps one level and re-enters, so the cause passes through the same cancel
					// and SQL checks; a wrapper with a null cause is shown as it is.
					handleException(e.getCause());
				}
				else if (isCancel(e)) {
          // do nothing
        }
				else if (e instanceof SQLException) {
				  SQLErrorDialog.showErrorDialog(
            connName, SwingUtils.getMainWindow(), DEFAULT_TITLE, (SQLException)e);
				}
				else {
				  // A wrapped SQLException still gets the SQL dialog rather than the generic one.
				  Throwable t = e.getCause();
				  if (t instanceof SQLException) {
            SQLErrorDialog.showErrorDialog(
              connName, SwingUtils.getMainWindow(), DEFAULT_TITLE, (SQLException)t);
				  }
				  else {
            ExceptionDialog.showExceptionDialog(SwingUtils.getMainWindow(), e);
				  }
				}
			}
		});
	}
	
	private static boolean isCancel(Throwable e) {
    // A cancel is recognised directly or one cause deep only.
    return (e instanceof ConnectionCanceledException) ||
           (e.getCause() instanceof ConnectionCanceledException) ||
           (e instanceof CanceledException);
	}

/**
	 * Show dialog with Error info
	 * 
	 * @param s the exception
	 * @param sql sql text
	 * @param errorOffset error offset in the sql text
	 */
	public static void handleException(final Exception s, final String sql, final int errorOffset) {
		// Unlike the other overloads, this shows the dialog on the calling thread.
		hitException = s;
		if (s instanceof SQLException) {
			SQLErrorDialog.showErrorDialog(null, SwingUtils.getMainWindow(), DEFAULT_TITLE, (SQLException)s, sql, errorOffset);
		} else {
			ExceptionDialog.showExceptionDialog(SwingUtils.getMainWindow(), s);
		}
	}
	
	public static void handleException(final Exception s, final String sql, final int errorOffset, final int errorLine, final int errorLeft) {
		hitException = s;
		Runnable r = new Runnable() {
			public void run() {
				if(s instanceof SQLException){
				  SQLErrorDialog.showErrorDialog(null, SwingUtils.getMainWindow(), DEFAULT_TITLE, (SQLException)s, sql, errorOffset, errorLine, errorLeft);
				}else{
					ExceptionDialog.showExceptionDialog(SwingUtils.getMainWindow(), s);
				}
			}
		};
		
		// if EDT, show synchronously
		if(SwingUtilities.isEventDispatchThread())
		  r.run();
		else
		  SwingUtilities.invokeLater(r);
	}
	
	/**
	 * Show dialog with Error info
	 * uses SQLErrorDialog which displays additional buttons for custom actions
	 */
	public static boolean handleExceptionWithAction(Exception s, String sql, String firstButton, String firstLabel) {
		
		hitException = s;
		String okButtonLabel = null;
		String cancelButtonLabel = null;
		
		if(firstButton != null && firstButton.length() > 0) {
			okButtonLabel = firstButton;
		} else {
			okButtonLabel = UtilResources.getString("ExceptionHandler.0");
		}
		
		if(firstLabel != null && firstLabel.length() > 0) {
			cancelButtonLabel = firstLabel;
		} else {
			cancelButtonLabel = UtilResources.getString("ExceptionHandler.1");
		}
		
		// The computed labels are passed on as the button labels. A non-SQL exception is shown
		// wrapped in a SQLException.
		return SQLErrorDialog.showErrorWithActionsDialog(null, Ide.getMainWindow(), sql,
				s instanceof SQLException ? (SQLException)s : new SQLException(s), okButtonLabel, cancelButtonLabel);
		
	}
	
	/**
	 * Handle exception using global or internally defined listener
	 * 
	 * @param ex - exception
	 * @param connName - connection name
	 * @param sql - sql text
	 * @param byteOffset - offset
	 * @param line
	 * @param left
	 */
	public static void handleException(final Exception ex, String connName, String sql, int byteOffset, int line, int left) {
		hitException = ex;	
		// A registered listener that handles the error suppresses the dialog entirely.
		if (!SQLExceptionListenerRegistry.listenForError(connName, sql, ex)) {
			// Without SQL text there is no offset to point at, so the plain dialog is used.
			if (sql != null && sql.length() > 0) {
				ExceptionHandler.handleException(ex, sql, byteOffset, line, left);
			} else {
				ExceptionHandler.handleException(ex);
			}
		}
	}
	
	/**
	 * Handle exception using global or internally defined listener
	 * 
	 * @param ex - exception
	 * @param connName - connection name
	 * @param sql - sql text
	 * @param byteOffset - offset
	 */
	public static void handleException(final SQLException ex, String connName, String sql, int byteOffset) {
		// Unlike the overload above, this does not record hitException itself; the called handlers
		// do.
		if (!SQLExceptionListenerRegistry.listenForError(connName, sql, ex)) {
			if (sql != null && sql.length() > 0) {
				ExceptionHandler.handleException(ex, sql, byteOffset);
			} else {
				ExceptionHandler.handleException(ex);
			}
		}
	}
	
	public static void handleException(final Exception ex, String connName) {
		if (ex instanceof SQLException) {
			ExceptionHandler.handleException((SQLException)ex, connName, null, 0);
		} else {
			ExceptionHandler.handleException(ex);
		}
	}
	
	public static void handleException(final Exception ex, String connName, boolean listenerOnly, boolean log) {
		if (!listenerOnly) {
			ExceptionHandler.handleException(ex, connName);
		} else {
			SQLExceptionListenerRegistry.listenForError(connName, null, ex);
			if (log) {
				// Only the message is logged; the stack trace is lost.
				Logger.getLogger("").log(Level.SEVERE, ex.getMessage());
			}
		}
		
	}

}
