package oracle.xml.xquery.runtime.util;

/** Hands each thread the resource closer it is to use. */
public interface ResourceCloserManager
{
  /** Make a closer for the current thread, used in place of the common one. */
  ResourceCloser createThreadLocalResourceCloser();

  /** Drop the current thread's closer, returning it (null if it had none). */
  ResourceCloser removeThreadLocalResourceCloser();

  /** The current thread's closer, else the common one. */
  ResourceCloser getResourceCloser();
}
