/*
 * Holds a task's outcome as a boolean status, a message and an exception, each set and read
 * separately with no checks.
 */
package oracle.dbtools.raptor.hadoop.ui;

public class HadoopTaskResult {
    /**
     * False until setStatus is called. The message and exception start null.
     */
    private boolean _status;
    private String _message;
    private Exception _exception;

    public void setStatus(boolean status) {
    	_status =status;
    }
    
    public boolean getStatus() {
    	return _status;
    }
    
    public String getMessage() {
    	return _message;
    }
    
    public void setMessage(String message) {
    	_message = message;
    }
    
    public Exception getException() {
    	return _exception;
    }
    
    public void setException(Exception ex) {
    	_exception = ex;
    }
}
