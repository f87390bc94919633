package oracle.ewt.header;

/**
 *  An empty implementation of <CODE>HeaderResizeListener</CODE>.
 *  Derive from this class so that you can toss out methods you don't
 *  intend to implement.
 */
public abstract class HeaderResizeAdapter implements HeaderResizeListener
{
  /**
   * Empty bodies, so subclasses override only the resize events they need.
   */
  public void itemResizing(HeaderEvent e)
  {
  }

  public void itemResized(HeaderEvent e)
  {
  }
}
