/*
 * Drives a menu in a horizontal menu bar from mouse and key events. installController registers
 * this instance as listener on one LWMenu; keyPressed and _hideSubmenu act on that menu, while the
 * mouse handlers use the event source. A press on an enabled menu opens its submenu, or, if it is
 * already open, sets _hideOnRelease so the next release deselects the menu. Entering a menu while
 * its container has a selected item moves the selection there, opening the submenu unless the
 * container is an LWMenuBar lacking the _displaySubmenu client property.
 */
package oracle.ewt.lwAWT.lwMenu.laf;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import oracle.ewt.lwAWT.lwMenu.LWMenu;
import oracle.ewt.lwAWT.lwMenu.LWMenuBar;
import oracle.ewt.lwAWT.lwMenu.LWMenuItem;
import oracle.ewt.lwAWT.lwMenu.LWMenuItemContainer;
import oracle.ewt.util.InputEventUtils;

/**
 * Internal class, handles the lightweight AWT events for this menu
 */

public class HorzMenuController extends MouseAdapter
  implements MenuItemController,
          KeyListener
{
  public HorzMenuController()
  {
  }

// ---   METHODS implementing MenuItemController interface   ------------------

  public void installController(LWMenuItem item)
  {
    // The cast throws if the item is not an LWMenu, and a second install replaces _menu, so one
    // instance tracks one menu.
    _menu = (LWMenu)item;
    item.addMouseListener(this);
    item.addKeyListener(this);
  }

  public void uninstallController(LWMenuItem item)
  {
    item.removeMouseListener(this);
    item.removeKeyListener(this);
    // Once _menu is cleared, this instance must no longer receive key events.
    _menu = null;
  }

  public void keyReleased(KeyEvent e)
  {
  }

  public void keyPressed(KeyEvent e)
  {
    switch (e.getKeyCode())
    {
      case KeyEvent.VK_ENTER:
      case KeyEvent.VK_DOWN: // enter submenu
        // The event is consumed only when the menu is opened, so other listeners still see Enter
        // and Down otherwise.
        if (!_menu.isSubMenuDisplayed() && _menu.isEnabled())
        {
          _menu.activate();
          e.consume();
        }
        break;

      case KeyEvent.VK_UP: // exit submenu
        if (_menu.isSubMenuDisplayed())
        {
          _hideSubmenu();
          e.consume();
        }
        break;

      // Escape is always consumed: the first press closes an open submenu and a second deselects
      // the menu.
      case KeyEvent.VK_ESCAPE:

        if (_menu.isSubMenuDisplayed())
        {
          _hideSubmenu();
        }
        else
        {
          _menu.setSelected(false);
        }

        e.consume();
        break;
    }
  }

  public void keyTyped(KeyEvent e)
  {
  }

// ---   METHODS overriding MouseAdapter methods   ----------------------------

  public void mousePressed(MouseEvent e)
  {
    LWMenu menu = (LWMenu)e.getSource();

    // Only a single left click counts; double clicks and other buttons are left unconsumed.
    if (menu.isEnabled() &&
        (e.getClickCount() == 1) &&
        InputEventUtils.isLeftMouseButton(e))
    {
      if (!menu.isSubMenuDisplayed())
      {
        menu.setSubMenuDisplayed(true);
      }
      else
      {
        // If we are already showing the menu, then
        // we want to have the next mouse released
        // to hide the menu.
        _hideOnRelease = true;
      }

      e.consume();
    }
  }

  public void mouseReleased(MouseEvent e)
  {
    LWMenu menu = (LWMenu)e.getSource();

    // The flag is set only by a press on a menu whose submenu was already showing, so a
    // press-release pair on an open menu closes it.
    if (_hideOnRelease)
    {
      _hideOnRelease = false;

      menu.setSelected(false);
      e.consume();
    }
  }

  public void mouseEntered(MouseEvent e)
  {
    LWMenu source = (LWMenu)e.getSource();
    LWMenuItemContainer mic = source.getMenuItemContainer();

    // Hovering acts only while something in the container is already selected, that is, while the
    // menu is in use.
    if (mic.getSelectedItem() != null)
    {
      if (source.isEnabled() && _displaySubmenu(mic))
      {
        source.setSubMenuDisplayed(true);
      }
      else
      {
        // A disabled menu, or a menu bar not showing a submenu, only highlights the entered menu.
        source.setSelected(true);
      }

      e.consume();
    }
  }

// ---   PRIVATE METHODS   ----------------------------------------------------

  private boolean _displaySubmenu(LWMenuItemContainer mic)
  {
    // check to see if the parent (a menubar) is currently
    // showing a submenu
    if (mic instanceof LWMenuBar)
    {
      // Only the presence of the property matters, not its value.
      return ((LWMenuBar) mic).getClientProperty(_CLIENTPROP_DISPLAY_SUBMENU) != null;
    }

    // Containers other than a menu bar always allow the submenu to open on entry.
    return true;
  }

  private void _hideSubmenu()
  {
    _menu.setSubMenuDisplayed(false);

    LWMenuItemContainer container = _menu.getMenuItemContainer();

    // Clearing the property makes later mouseEntered calls on this bar's menus only select them,
    // not open them.
    if (container instanceof LWMenuBar)
    {
      ((LWMenuBar) container).putClientProperty(_CLIENTPROP_DISPLAY_SUBMENU, null);
    }
  }

  /**
   * Public so other code can set this marker on a menu bar to let hovering open submenus.
   */
  public static final Object _CLIENTPROP_DISPLAY_SUBMENU = "_displaySubmenu";

  private LWMenu   _menu;
  /**
   * Set by a press on an open menu and cleared by the next release.
   */
  private boolean _hideOnRelease;
}
