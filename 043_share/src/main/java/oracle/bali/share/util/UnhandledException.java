package oracle.bali.share.util;

/**
 * Can be used by some types of methods that act as entry points to 
 * execute arbitrary code to indicate that the exception thrown
 * was indeed unhandled at the level of the code that actually
 * generated the exception, in contrast to generally the case
 * being thrown leaked to the level of the entry point method
 * from some other code during processing that the entry point
 * method has no specific knowledge of.
 */
public class UnhandledException extends RuntimeException 
  implements WrappingThrowable
{
  /** 
   * @param rootCause the cause of the exception
   */
  public UnhandledException(Throwable rootCause)
  {
    // The cause is kept only in this field and is not passed to RuntimeException, so getCause()
    // returns null.
    _rootCause = rootCause;
  }
  
  /**
   * @param rootCause the cause of the exception
   * @param message exception detail
   */ 
  public UnhandledException(Throwable rootCause, String message)
  {
    super(message);
    _rootCause = rootCause;
  }
    
  /** @return root cause */  
  public Throwable getRootCause()
  {
    return _rootCause;
  }
  
  /** @return string displaying root cause */
  public String toString()
  {
    // A present cause is reported in place of this exception, so the message given here does not
    // appear in toString.
    if (_rootCause != null)
    {
      return _rootCause.toString();
    }
    else
    {
      return super.toString();
    }      
  }

  // root cause
  private final Throwable _rootCause;
}
