package oracle.ewt.header;

/**
 *  An empty implementation of <CODE>HeaderFocusListener</CODE>.
 *  Derive from this class so that you can toss out methods you don't
 *  intend to implement.
 */
public abstract class HeaderFocusAdapter implements HeaderFocusListener
{
  /**
   * Empty bodies, so subclasses override only the focus events they need.
   */
  public void focusItemChanging(HeaderEvent e)
  {
  }

  public void focusItemChanged(HeaderEvent e)
  {
  }
}
