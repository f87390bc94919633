/*
 * Checked exception that stores its own replaceable message and the exception that caused it;
 * getMessage returns that stored message, and the cause is read through getOriginalException, not
 * getCause.
 */
package oracle.dbtools.extension.datapump.exceptions;

public class ProcessFailedException extends Exception {

    private static final long serialVersionUID = 1L;
    String Message = null;
    Exception originalException;

    @Override
    public String getMessage()
    {
        return this.Message;
    }

    public Exception getOriginalException() {
        return originalException;
    }

    public void setMessage(String message)
    {
        this.Message = message;
    }

    public ProcessFailedException(Exception e, String message) {
        this.Message = message;
        this.originalException=e;
    }
}
