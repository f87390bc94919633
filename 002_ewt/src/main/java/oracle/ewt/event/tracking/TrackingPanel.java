package oracle.ewt.event.tracking;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.KeyListener;

import oracle.ewt.lwAWT.BufferedPanel;

/** TrackingPanel
 * <P>
 * A panel that implements KeyFilterProvider for its content.
 */

public class TrackingPanel extends BufferedPanel
                           implements KeyFilterProvider
{
  public TrackingPanel()
  {
    setLayout(new BorderLayout());
  }

  /**
   * Gets the current panel content.
   * @see #setContent
   */
  public Component getContent()
  {
    return _content;
  }
  
  /**
   * Sets the panel content.  This sets the single child of the panel.
   * @see #getContent()
   */
  public void setContent(Component comp)
  {
    // Replacing content removes the old child first, keeping at most one child in Center; null
    // just clears it.
    if (_content != comp)
    {
      if (_content != null)
        remove(_content);

      if (comp != null)
        add("Center", comp);

      _content = comp;
    }
  }

  // ----- From KeyFilterProvider
  public void addKeyFilter(KeyListener listener)
  {
    _getKeyFilterSupport().addKeyFilter(listener);
  }

  public void removeKeyFilter(KeyListener listener)
  {
    _getKeyFilterSupport().removeKeyFilter(listener);
  }

  // Private methods
  private KeyFilterSupport _getKeyFilterSupport()
  {
    // Created on first filter use; it walks this panel's tree, and as the root this panel is not
    // treated as a nested KeyFilterProvider, so there is no recursion into itself.
    if (_keyFilterSupport == null)
    {
      _keyFilterSupport = new KeyFilterSupport();
      _keyFilterSupport.setComponent(this);
    }
    return _keyFilterSupport;
  }

  // Private data  
  private KeyFilterSupport  _keyFilterSupport;
  private Component         _content;
}

// Local Variables:
// c-basic-offset: 2
// End:
