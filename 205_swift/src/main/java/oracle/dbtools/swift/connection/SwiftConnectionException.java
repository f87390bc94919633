/*
 * Checked exception thrown by the Swift connection store when adding a connection fails. Each
 * constructor hands its arguments straight to Exception, so message, cause, suppression and
 * stack-trace writability work as in the base class.
 */
package oracle.dbtools.swift.connection;

public class SwiftConnectionException extends Exception 
{
    public SwiftConnectionException()
    {
        super();
    }
    
    public SwiftConnectionException(final String message)
    {
        super(message);
    }
    
    public SwiftConnectionException(final Throwable cause)
    {
        super(cause);
    }
    
    public SwiftConnectionException(final String message, final Throwable cause)
    {
        super(message, cause);
    }
    
    public SwiftConnectionException(final String message, 
                                   final Throwable cause,
                                   final boolean writeableStackTrace, 
                                   final boolean enableSuppression)
    {
        super(message, cause, writeableStackTrace, enableSuppression);
    }
    
}
