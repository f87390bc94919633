package oracle.ewt.lwAWT.lwMenu.laf;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import oracle.ewt.lwAWT.lwMenu.LWMenuItem;
import oracle.ewt.lwAWT.lwMenu.LWMenuItemContainer;
import oracle.ewt.util.InputEventUtils;

/**
 * Internal class, handles the lightweight AWT events for this menu item
 */

public class HorzMenuItemController extends MouseAdapter
  implements MenuItemController,
          KeyListener
{
  public HorzMenuItemController()
  {
  }

// ---   METHODS implementing MenuItemController interface   ------------------

  public void installController(LWMenuItem item)
  {
    _item = item;
    item.addMouseListener(this);
    item.addKeyListener(this);
  }

  public void uninstallController(LWMenuItem item)
  {
    item.removeMouseListener(this);
    item.removeKeyListener(this);
    _item = null;
  }

  public void keyReleased(KeyEvent e)
  {
  }

  public void keyPressed(KeyEvent e)
  {
    switch (e.getKeyCode())
    {
      case KeyEvent.VK_ENTER:
        if (_item.isEnabled())
        {
          // Deselection happens before activation so the menu closes before any action listener
          // runs.
          _item.setSelected(false);
          _item.activate();
          e.consume();
        }
        break;

      case KeyEvent.VK_ESCAPE:
        _item.setSelected(false);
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
    LWMenuItem item = _item;

    // Press selects the item even when it is disabled; enabling is checked only on release.
    if ((e.getClickCount() == 1) &&
        InputEventUtils.isLeftMouseButton(e))
    {
      item.setSelected(true);
      e.consume();
    }
  }

  public void mouseReleased(MouseEvent e)
  {
    LWMenuItem item = (LWMenuItem)e.getSource();

    if (item.isEnabled())
    {
      item.setSelected(false);

      // Make sure we are still over the same menu.
      //
      // We check this case because someone may have decided
      // that the menu item should be removed when it is selected.

      if (item.isEnabled() &&
          item.contains(e.getX(), e.getY()))
      {
        item.activate();
      }

      e.consume();
    }
  }

  public void mouseEntered(MouseEvent e)
  {
    LWMenuItemContainer container = _item.getMenuItemContainer();

    // Hover selects this item only while some item in the container is already selected.
    if (container.getSelectedItem() != null)
    {
      _item.setSelected(true);
      e.consume();
    }
  }

  private LWMenuItem _item;
}
