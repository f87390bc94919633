/*
 * Carries the outcome of a wizard action from commitActionTask back to the task that ran it: a
 * status that starts false, a message for the result dialog, and an exception to report on
 * failure.
 */
package oracle.dbtools.rdfgraph.wizards;

public class TaskResult {
   private boolean _status;
   private String _message;
   private Exception _exception;
   
   public TaskResult() {
      super();
   }

   public void setStatus(boolean status) {
      this._status = status;
   }
   
   public boolean getStatus() {
      return _status;
   }

   public String getMessage() {
      return _message;
   }

   public void setMessage(String _message) {
      this._message = _message;
   }

   public Exception getException() {
      return _exception;
   }

   public void setException(Exception exception) {
      this._exception = exception;
   }
   
}
