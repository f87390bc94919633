package oracle.ewt.header;

/**
 *  An empty implementation of <CODE>HeaderScrollListener</CODE>.
 *  Derive from this class so that you can toss out methods you don't
 *  intend to implement.
 */
public abstract class HeaderScrollAdapter implements HeaderScrollListener
{
  /**
   * Empty bodies, so subclasses override only the scroll events they need.
   */
  public void itemScrolling(HeaderEvent e)
  {
  }

  public void itemScrolled(HeaderEvent e)
  {
  }
}
