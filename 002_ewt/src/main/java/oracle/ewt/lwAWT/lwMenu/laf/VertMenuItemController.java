/*
 * Drives a plain item in a vertical menu from mouse and key input. installController records the
 * item and registers this object as the item's mouse and key listener; uninstallController removes
 * both and clears the item, so keyPressed can only run between the two calls. Moving the mouse
 * onto or off the item selects or deselects it. Pressing Enter, or releasing the mouse inside an
 * enabled item, activates it.
 */
package oracle.ewt.lwAWT.lwMenu.laf;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import oracle.ewt.lwAWT.lwMenu.LWMenuItem;

/**
 * Controller for menu items in a vertical menu pane.  This class
 * handles unique keystrokes & input events for vertical menu items.
 */
public class VertMenuItemController extends MouseAdapter
  implements MenuItemController,
             KeyListener
{
  public void installController(LWMenuItem menuItem)
  {
    _item = menuItem;

    menuItem.addMouseListener(this);
    menuItem.addKeyListener(this);
  }


  public void uninstallController(LWMenuItem menuItem)
  {
    menuItem.removeMouseListener(this);
    menuItem.removeKeyListener(this);

    _item = null;
  }


  public void keyPressed(KeyEvent event)
  {
    int keyCode = event.getKeyCode();

    // Enter key?
    if (keyCode == KeyEvent.VK_ENTER)
    {
      // Click on the item
      if (_item.isEnabled())
      {
        _item.activate();
        event.consume();
      }
    }
  }


  public void keyReleased(KeyEvent event)
  {
    // Nothing needs to be done
  }


  public void keyTyped(KeyEvent event)
  {
  }


  public void mouseEntered(MouseEvent event)
  {
    LWMenuItem menuItem = (LWMenuItem)event.getSource();
    menuItem.setSelected(true);
    event.consume();
  }


  public void mouseExited(MouseEvent event)
  {
    LWMenuItem menuItem = (LWMenuItem)event.getSource();
    menuItem.setSelected(false);
    event.consume();
  }


  public void mouseReleased(MouseEvent event)
  {
    LWMenuItem menuItem = (LWMenuItem)event.getSource();

    // Releases on disabled items are left unconsumed. For enabled items the selection is cleared
    // first. Activation happens only if the release point lies within the item's bounds, so
    // pressing on the item and releasing after dragging off it does nothing.
    if (menuItem.isEnabled())
    {
        menuItem.setSelected(false);

        if (menuItem.isEnabled() && menuItem.contains(event.getX(), event.getY()))
          menuItem.activate();

        event.consume();
    }
  }


  private LWMenuItem _item;
}
