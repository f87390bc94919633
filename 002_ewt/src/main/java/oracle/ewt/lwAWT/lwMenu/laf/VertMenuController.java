package oracle.ewt.lwAWT.lwMenu.laf;

import java.awt.Component;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import oracle.ewt.event.tracking.MouseGrabProvider;
import oracle.ewt.event.tracking.TrackingUtils;
import oracle.ewt.lwAWT.lwMenu.LWMenu;
import oracle.ewt.lwAWT.lwMenu.LWMenuItem;
import oracle.ewt.lwAWT.lwMenu.MenuUtils;
import oracle.ewt.util.InputEventUtils;

/**
 * Controller for submenu items in a vertical menu pane.  This class handles
 * unique keystrokes & input events for vertical menus.
 */
public class VertMenuController implements MenuItemController,
                                           MouseListener,
                                           KeyListener,
                                           PropertyChangeListener
{
  public void installController(LWMenuItem menuItem)
  {
    // The cast requires the item to be an LWMenu; any other LWMenuItem throws ClassCastException
    // here.
    _menu = (LWMenu)menuItem;

    menuItem.addMouseListener(this);
    menuItem.addKeyListener(this);
    menuItem.addPropertyChangeListener(this);
  }


  public void uninstallController(LWMenuItem menuItem)
  {
    menuItem.removeMouseListener(this);
    menuItem.removeKeyListener(this);
    menuItem.removePropertyChangeListener(this);

    // Drops a grab still held, so the Dismisser does not outlive the controller.
    _removeMouseGrab();

    _menu = null;
  }


  public void keyPressed(KeyEvent event)
  {
    int keyCode = event.getKeyCode();

    // Right or Enter opens in left-to-right menus, Left or Enter otherwise.
    if (_isDisplayKey(keyCode))
    {
      // Show the sub-menu
      if (!_menu.isSubMenuDisplayed() && _menu.isEnabled())
      {
        // Click on the item
        _menu.activate();
        // Consumed only when the submenu was actually opened, so other listeners still see the key
        // otherwise.
        event.consume();
      }
    }
    else if (_isHideKey(keyCode))    // If the key to hide the menu pressed
    {
      if (_menu.isSubMenuDisplayed())
      {
        // Hide this menu
        _menu.setSubMenuDisplayed(false);
        event.consume();
      }
    }
  }


  public void keyReleased(KeyEvent event)
  {
    // Nothing needs to be done.
  }


  public void keyTyped(KeyEvent event)
  {
  }


  public void propertyChange(PropertyChangeEvent event)
  {
    if (event.getPropertyName().equals("selected"))
    {
      // Selecting the menu installs the Dismisser grab; any other new value removes it.
      if (event.getNewValue() == Boolean.TRUE)
        _addMouseGrab();
      else
        _removeMouseGrab();
    }
  }


  public void mouseClicked(MouseEvent event)
  {
  }


  public void mouseEntered(MouseEvent event)
  {
    LWMenu menu = (LWMenu)event.getSource();

    if (!menu.isSubMenuDisplayed())
    {
      // Enabled menus open after __POPUP_DELAY; disabled ones are only highlighted and never open.
      if(menu.isEnabled() == true)
        menu.setSubMenuDisplayed(true, __POPUP_DELAY);
      else   //for grey popups we do NOT want tech of delayed popups
        menu.setSelected(true);
      // A Dismisser that receives this consumed event ignores it, so entering this menu does not
      // also hide its own submenu.
      event.consume();
    }
  }

  public void mouseExited(MouseEvent event)
  { }


  public void mousePressed(MouseEvent event)
  {
    LWMenu menu = (LWMenu)event.getSource();

    // Only a single left press on an enabled menu opens it, and without the delay used on hover.
    if (menu.isEnabled() &&
        (event.getClickCount() == 1) &&
        (InputEventUtils.isLeftMouseButton(event)))
    {
      if (!menu.isSubMenuDisplayed())
      {
        menu.setSubMenuDisplayed(true);
        event.consume();
      }
    }
  }


  public void mouseReleased(MouseEvent event)
  { }


  /*
   **************************************************************************
   private
   **************************************************************************
   */

  // Hides the sub-menu when the mouse enters a sibling item
  private class Dismisser extends MouseAdapter
  {
    public Dismisser()
    {
    }


    public void mouseEntered(MouseEvent event)
    {
      // Events already handled by an item's own controller are left alone.
      if (event.isConsumed())
        return;

      Component component = (Component)event.getSource();

      LWMenu menu = __getMenu();
      // Hides only when the mouse enters a different item in the same container while this submenu
      // is open.
      if (   (menu != component)
          && (menu.getMenuItemContainer() == MenuUtils.getMenuItemContainer(component))
          && menu.isSubMenuDisplayed())
      {
        // Wait a while before hiding the menu.  This allows the user to
        // move the mouse to the sub-menu by going directly there.
        menu.setSubMenuDisplayed(false, __POPUP_DELAY, true);
      }
    }
  }


  LWMenu __getMenu()
  {
    return _menu;
  }


  private void _addMouseGrab()
  {
    // Guards against a second grab when "selected" turns true twice in a row.
    if (_dismisser == null)
    {
      _dismisser = new Dismisser();
      // The provider is kept so the grab is removed from the same provider it was added to.
      _grabProvider = TrackingUtils.getMouseGrabProvider(_menu);
      _grabProvider.addMouseGrab(_dismisser);
    }
  }


  // Reading direction 1 is left-to-right
  private boolean _isDisplayKey(int nKeyCode)
  {
    // Enter opens in both directions; only the arrow key depends on the reading direction.
    return (nKeyCode == ((_menu.getActualReadingDirection() == 1) ?
                         KeyEvent.VK_RIGHT : KeyEvent.VK_LEFT)) ||
      (nKeyCode == KeyEvent.VK_ENTER);
  }


  private boolean _isHideKey(int nKeyCode)
  {
    // Mirror of _isDisplayKey; Escape hides in both directions.
    return (nKeyCode == ((_menu.getActualReadingDirection() == 1) ?
                         KeyEvent.VK_LEFT : KeyEvent.VK_RIGHT)) ||
           (nKeyCode == KeyEvent.VK_ESCAPE);
  }


  private void _removeMouseGrab()
  {
    if (_dismisser != null)
    {
      _grabProvider.removeMouseGrab(_dismisser);
      _grabProvider = null;
      _dismisser = null;
    }
  }


  private LWMenu _menu;
  private Dismisser _dismisser;
  private MouseGrabProvider _grabProvider;
  // Special delay time associated with popup-showing
  final static int __POPUP_DELAY = 300;
}
