package oracle.ewt.swing;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.KeyEvent;

import javax.swing.JLayeredPane;
import javax.swing.JRootPane;
import javax.swing.RootPaneContainer;

import oracle.ewt.lwAWT.BufferedApplet;

/**
 * JBufferedApplet enables Applets to be single-buffered using Swing
 */

public
class JBufferedApplet extends BufferedApplet implements RootPaneContainer
{
  /**
   * Running the install at class load means any use of this class has the repaint manager in
   * place.
   */
  static
  {
    // This is arguably horrible, but we're in horrible land no matter what,
    // so putting this here at least ensures that as long as this class
    // loaded, the hack will be installed.
    HackRepaintManager.install();
  }

  
  // == RootPaneContainer methods
  public JRootPane getRootPane()
  {
    _enableSwingSupport();
    return _rp;
  }

  public void setContentPane(Container contentPane)
  {
    _enableSwingSupport();
    _rp.setContentPane(contentPane);
  }

  public Container getContentPane()
  {
    _enableSwingSupport();
    return _rp.getContentPane();
  }

  public void setLayeredPane(JLayeredPane layeredPane)
  {
    _enableSwingSupport();
    _rp.setLayeredPane(layeredPane);
  }

  public JLayeredPane getLayeredPane()
  {
    _enableSwingSupport();
    return _rp.getLayeredPane();
  }

  public void setGlassPane(Component glassPane)
  {
    _enableSwingSupport();
    _rp.setGlassPane(glassPane);
  }

  public Component getGlassPane()
  {
    _enableSwingSupport();
    return _rp.getGlassPane();
  }

  // == Overridden methods

  /**
   * Overridden to dispatch to our FakeRoot, so that Swing components
   * get key events dispatched to them.
   */
  public void postProcessKey(KeyEvent kevt)
  {
    if (kevt.isConsumed())
      return; // Don't relay consumed keys

    // Don't relay the focus-shift; that will break the focus for
    // this component.
    if ((_rp != null) &&
        ((kevt.getID() != KeyEvent.KEY_PRESSED) ||
         (kevt.getKeyCode() != KeyEvent.VK_TAB)))
    {
      _rp.dispatchEvent(kevt);
    }
    super.postProcessKey(kevt);
  }

  protected
  void validateTree()
  {
    // Captured before validating, because validation may create the root pane. The second validate
    // sees a non-null old value and does not repeat.
    FakeRoot oldRp = _rp;

    super.validateTree();

    if (_rp != null)
    {
      _addRootPane();

      // If we didn't have the root pane before, everything is broken,
      // as the whole thing has to grow by that much.
      if (oldRp == null)
      {
        // @todo Be more exact.
        invalidate();
        validate();
      }
    }
  }

  /**
   * Added whether or not the applet is showing. The isPopup check makes repeat calls do nothing.
   */
  private void _addRootPane()
  {
    if (!isPopup(_rp))
    {
      // addNotify must be called immediately after the add
      // because we're going to be throwing ourselves into the popup
      // manager for this component, and if it doesn't get an
      // addNotify, it may not delegate (isVisible() still true).
      addPopup(_rp);
      // Added so that it can receive key events.
      showPopup(_rp, 0, 0);
      // Let Swing believe the root pane was added normally.
      _rp.superAddNotify();
    }
  }
  
  /**
   * The FakeRoot is created only on first use of a RootPaneContainer method. Attaching happens
   * outside the lock, and _addRootPane tolerates repeats.
   */
  private void _enableSwingSupport()
  {
    if (_rp != null)
      return;

    synchronized(this)
    {
      if (_rp == null)
      {
        _rp = new FakeRoot();
      }
    }
    _addRootPane();
  }

  private FakeRoot _rp;
}
