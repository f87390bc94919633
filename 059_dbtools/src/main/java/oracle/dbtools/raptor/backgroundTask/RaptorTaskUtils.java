package oracle.dbtools.raptor.backgroundTask;

import java.awt.Component;
import java.sql.SQLException;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;

import oracle.dbtools.raptor.backgroundTask.ui.Messages;
import oracle.dbtools.raptor.dialogs.SQLErrorDialog;
import oracle.javatools.dialogs.ExceptionDialog;
import oracle.javatools.dialogs.MessageDialog;

public class RaptorTaskUtils {
	
	/**
	 * Get an error message from a throwable
	 * 
	 * @param e the throwable, task and execution exceptions are unwrapped
	 * @return the message, or an empty string for a null throwable
	 */
	public static String getErrorMessage(Throwable e) {
		
		String result = "";
		
		// Task and execution exceptions are unwrapped recursively, so nested wrappers resolve to
		// the innermost cause; a wrapper with a null cause yields an empty string.
		if (e instanceof TaskException || e instanceof ExecutionException){
			
			result = getErrorMessage(e.getCause());
			
		} else if( e instanceof CancellationException){
			
			result = Messages.getString("TaskProgressViewer.TaskCancelled");
			
		} else if (e!=null){
			
			result = e.getLocalizedMessage();
		}

		return result;
	}
	
	/**
	 * Display an error message for an exception thrown by a task
	 * 
	 * @param title
	 * @param component
	 * @param task
	 * @param silent
	 */
	public static void showErrorMessage( final String title,  final Component component,  final RaptorTaskDescriptor task,  final boolean silent  ){
		
		Throwable t  = task.getThrowable();
		
		// Only one level of wrapping is removed here, unlike getErrorMessage, so a doubly wrapped
		// exception is shown through the generic dialog.
		if (t instanceof TaskException){
			
			t = (( TaskException )t).getCause();
			
		} else if (t instanceof ExecutionException){
		
			t = (( ExecutionException )t).getCause();		
		}
		String message = task.getMessage();
		if (t instanceof CancellationException){
			
			if (!silent){
				MessageDialog.error(component, Messages.getString("TaskProgressViewer.TaskCancelled") + message, 
						Messages.getString("TaskProgressViewer.Title") , null);				
			}
			
		} else if (t instanceof java.sql.SQLException){
			// "ignore ORA-nnnnn" (exactly 5 digits) in the message suppresses the dialog
			// for that error code
			if(null!=message) {
				String ig="ignore ORA-";
				int ig_inx = message.indexOf(ig);
				// The marker must follow at least one character; a message that starts with
				// "ignore ORA-" has index 0 and does not suppress anything.
				if(0<ig_inx) {
					// Exactly five characters after the marker are taken, e.g. "x ignore
					// ORA-00942" gives "00942" and code 942; a shorter tail or non-digits
					// suppress nothing.
					if(message.length()>=ig_inx+ig.length()+5) {
						String code_s = message.substring(ig_inx+ig.length(),ig_inx+ig.length()+5);
						try {
							int code = Integer.parseInt(code_s);
							if(code==((SQLException)t).getErrorCode()) {
								return;
							}
						} catch (NumberFormatException nfe) {
							// not an error code, the dialog is shown
						}
					}
				}
			}
			SQLErrorDialog.showErrorDialog( title, component, Messages.getString("TaskProgressViewer.Title"), ( java.sql.SQLException )t );
		} else {					
			// With no throwable the task message is used; if that is empty too, the original
			// throwable's message is tried when the task holds one.
			String errMsg   =  t == null ? message :  t.getMessage();
			if((errMsg == null || errMsg.equals("")) && task.getThrowable() != null) {
				errMsg = task.getThrowable().getMessage();
			}
			ExceptionDialog.showExceptionDialog( component, t, Messages.getString("TaskProgressViewer.Title"),  errMsg, null); //$NON-NLS-1$
		}
	}
	/**
	 * Non-silent overload: a cancelled task always gets a dialog.
	 */
	public static void showErrorMessage( final String title,  final Component component,  final RaptorTaskDescriptor task  ){
		showErrorMessage(title,component,task,false);
	}
}
