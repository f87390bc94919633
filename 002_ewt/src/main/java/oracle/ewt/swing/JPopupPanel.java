/*
 * Makes a JPanel act as a popup owner by passing every popup call, with itself as owner, to one
 * PopupHandler. setLayout installs the handler as the real layout manager and passes it the
 * requested manager, so the handler handles layout for both popups and ordinary children; a null
 * manager leaves the panel with no layout but is still recorded in the handler. invalidate reaches
 * JPanel only when the handler allows it.
 */
package oracle.ewt.swing;

import java.awt.Component;
import java.awt.LayoutManager;

import javax.swing.JPanel;

import oracle.ewt.popup.PopupHandler;
import oracle.ewt.popup.PopupOwner;

public class
  JPopupPanel
  extends JPanel
  implements PopupOwner
{
  public
  JPopupPanel()
  {
  }

  public
  void addPopup(Component widget)
  {
    _getPopupHandler().addPopup(this, widget);
  }

  public
  boolean isPopup(Component widget)
  {
    return _getPopupHandler().isPopup(this, widget);
  }

  public
  void showPopup(Component widget, int x, int y)
  {
    _getPopupHandler().showPopup(this, widget, x, y);
  }

  public
  void removePopup(Component widget)
  {
    _getPopupHandler().removePopup(this, widget);
  }

  public
  void setPopupBounds(Component widget, int x, int y, int w, int h)
  {
    _getPopupHandler().setPopupBounds(this, widget, x, y, w, h);
  }

  ////////
  ////        JComponent
  ////////

  public
  void invalidate()
  {
    if (_getPopupHandler().shouldInvalidate())
      super.invalidate();
  }

  public
  void setLayout(LayoutManager mgr)
  {
    // JPanel's constructor calls setLayout, so this can run before the constructor body; _popper
    // has no field initializer, so the handler created then is kept.
    PopupHandler pop = _getPopupHandler();
    if (mgr == null)
      super.setLayout(null);
    else
      super.setLayout(pop);
    // The handler receives the caller's manager in both branches, including null.
    pop.setLayout(mgr);
  }

  ////////
  ////        Internals
  ////////

  private PopupHandler _getPopupHandler()
  {
    // Created on first use from any of the methods above, including calls made during superclass
    // construction.
    if (_popper == null)
      _popper = new PopupHandler();
    return _popper;
  }

  private PopupHandler  _popper;
  private boolean       _dontInvalidate;
}
