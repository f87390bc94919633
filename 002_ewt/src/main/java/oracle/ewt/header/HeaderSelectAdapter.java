package oracle.ewt.header;

/**
 *  An empty implementation of <CODE>HeaderSelectListener</CODE>.
 *  Derive from this class so that you can toss out methods you don't
 *  intend to implement.
 */
public abstract class HeaderSelectAdapter implements HeaderSelectListener
{
  /**
   * Empty bodies, so subclasses override only the selecting, deselecting, selected or deselected
   * events they need.
   */
  public void itemSelecting(HeaderEvent e)
  {
  }

  public void itemDeselecting(HeaderEvent e)
  {
  }

  public void itemSelected(HeaderEvent e)
  {
  }

  public void itemDeselected(HeaderEvent e)
  {
  }
}
