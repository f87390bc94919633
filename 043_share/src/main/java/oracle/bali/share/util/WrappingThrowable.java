package oracle.bali.share.util;

/**
 * A throwable that stands for another one, its root cause.
 */
public interface WrappingThrowable
{
  /**
   * @return the wrapped throwable, or null
   */
  public Throwable getRootCause();
}
