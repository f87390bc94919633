package oracle.ewt.header;

/**
 *  An empty implementation of <CODE>HeaderMoveListener</CODE>.
 *  Derive from this class so that you can toss out methods you don't
 *  intend to implement.
 */
public abstract class HeaderMoveAdapter implements HeaderMoveListener
{
  /**
   * Empty bodies, so subclasses override only the move events they need.
   */
  public void itemMoving(HeaderEvent e)
  {
  }

  public void itemMoved(HeaderEvent e)
  {
  }
}
