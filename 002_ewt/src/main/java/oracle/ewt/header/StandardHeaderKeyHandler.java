/*
 * Turns key events on a header into focus and selection changes. handleKeyEvent picks a new focus
 * item from the space bar or from the arrow, Home and End helpers, which subclasses can override.
 * It then updates the selection model according to Shift and Ctrl, sets the anchor and focus while
 * repaints are frozen, and scrolls the focus item into view. Events that are already consumed or
 * have Alt down are ignored. One shared instance is created on the first call to
 * getHeaderKeyHandler.
 */
package oracle.ewt.header;

import java.awt.event.KeyEvent;

import oracle.ewt.popup.ToolTipManager;

public class StandardHeaderKeyHandler implements HeaderKeyHandler
{
  public void handleKeyEvent(Header header,
                             KeyEvent event)
  {
    if (event.isConsumed() || event.isAltDown())
      return;

    HeaderSelection selectionModel = header.getHeaderSelection();
    int focusItem = header.getFocusItem();
    int newFocusItem = -1;
    int anchorItem = header.getAnchorItem();
    boolean toggle = false;
    boolean keyboardToggle = false;

    // Ctrl acts as the anchor modifier: without Shift it moves focus but leaves the selection
    // alone.
    boolean anchor = event.isControlDown();
    boolean shift = event.isShiftDown();

    int id = event.getID();

    if (event.getKeyCode() == KeyEvent.VK_SPACE)
    {
      // A Space press arms the focus item and marks a keyboard toggle; the release disarms it.
      if (id == KeyEvent.KEY_PRESSED)
      {
        header.setArmedItem(focusItem);
        newFocusItem = focusItem;
        keyboardToggle = true;
        // Ctrl+Space may also remove an item that is already selected, while plain Space only
        // adds.
        if (event.isControlDown())
          toggle = true;
      }
      else if (id == KeyEvent.KEY_RELEASED)
        header.setArmedItem(-1);
    }
    else if (id == KeyEvent.KEY_PRESSED)
    {
      switch (event.getKeyCode())
      {
      case KeyEvent.VK_LEFT:
        newFocusItem = left(header, focusItem, event);
        break;
      case KeyEvent.VK_RIGHT:
        newFocusItem = right(header, focusItem, event);
        break;
      case KeyEvent.VK_UP:
        newFocusItem = up(header, focusItem, event);
        break;
      case KeyEvent.VK_DOWN:
        newFocusItem = down(header, focusItem, event);
        break;
      case KeyEvent.VK_HOME:
        newFocusItem = home(header, focusItem, event);
        break;
      case KeyEvent.VK_END:
        newFocusItem = end(header, focusItem, event);
        break;
      }
    }

    // The selection and focus change only when there is a target and either focus moved or Space
    // was pressed. An arrow at the last item returns that same item, so nothing happens here.
    if (newFocusItem != -1 &&
        (newFocusItem != focusItem || toggle || keyboardToggle))
    {
      event.consume();
      ToolTipManager.getToolTipManager().leave(header);

      // Hold back repaints while the selection and focus change
      header.freezeRepaints();
      // The finally block restores repaints even if a selection listener throws.
      try
      {
        if (!toggle && !keyboardToggle)
        {
          // With Shift and an anchor, Ctrl+Shift adds just the new item, and plain Shift selects
          // from the anchor to the new item while keeping the anchor.
          if (shift && anchorItem != -1)
          {
            if (anchor)
              selectionModel.addItemToSelection(newFocusItem);
            else
              selectionModel.selectItemRange(anchorItem, newFocusItem);
          }
          else
          {
            // Without Shift, or with no anchor, a plain move selects only the new item and makes
            // it the anchor. A Ctrl move leaves the selection untouched.
            if (!anchor)
            {
              selectionModel.selectItemRange(newFocusItem, newFocusItem);
              header.setAnchorItem(newFocusItem);
            }
          }
        }
        else
        {
          // When toggling, an unselected item is added. A selected item is removed only with Ctrl,
          // so plain Space never deselects.
          if (selectionModel.isItemSelected(newFocusItem))
          {
            if (toggle)
              selectionModel.removeItemFromSelection(newFocusItem);
          }
          else
            selectionModel.addItemToSelection(newFocusItem);
          header.setAnchorItem(newFocusItem);
        }
        
        header.setFocusItem(newFocusItem);
      }
      finally
      {
        // Restore repaints
        header.unfreezeRepaints();
      }

      header.scrollItemIntoView(newFocusItem);
    }
  }
  
  /**
   * Return the single instance of this class.
   */
  public static HeaderKeyHandler getHeaderKeyHandler()
  {
    if (_sManager == null)
      _sManager = new StandardHeaderKeyHandler();
    return _sManager;
  }

  protected int left(Header header,
                     int focusItem,
                     KeyEvent event)
  {
    // Left moves focus only on horizontal headers; otherwise the key stays unconsumed and the
    // focus is returned unchanged. With no focus it goes to the first visible item, and at the
    // first item it stays put but still consumes the key.
    if (!header.isHorizontal())
      return focusItem;
    event.consume();
    int item;
    if (focusItem == -1)
      item = header.getNextVisibleItem(-1);
    else
      item = header.getPreviousVisibleItem(focusItem);
    if (item == -1)
      item = focusItem;
    return item;
  }
  
  protected int right(Header header,
                      int focusItem,
                      KeyEvent event)
  {
    if (!header.isHorizontal())
      return focusItem;
    event.consume();
    int item;
    if (focusItem == -1)
      item = header.getNextVisibleItem(-1);
    else
      item = header.getNextVisibleItem(focusItem);
    if (item == -1)
      item = focusItem;
    return item;
  }
  
  /**
   * Mirrors left, but only for vertical headers.
   */
  protected int up(Header header,
                   int focusItem,
                   KeyEvent event)
  {
    if (header.isHorizontal())
      return focusItem;
    event.consume();
    int item;
    if (focusItem == -1)
      item = header.getNextVisibleItem(-1);
    else
      item = header.getPreviousVisibleItem(focusItem);
    if (item == -1)
      item = focusItem;
    return item;
  }
  
  protected int down(Header header,
                     int focusItem,
                     KeyEvent event)
  {
    if (header.isHorizontal())
      return focusItem;
    event.consume();
    int item;
    if (focusItem == -1)
      item = header.getNextVisibleItem(-1);
    else
      item = header.getNextVisibleItem(focusItem);
    if (item == -1)
      item = focusItem;
    return item;
  }
  
  /**
   * Gives the first visible item by searching forward from -1.
   */
  protected int home(Header header,
                     int focusItem,
                     KeyEvent event)
  {
    event.consume();
    return header.getNextVisibleItem(-1);
  }
  
  /**
   * Gives the last visible item by searching back from one past the end.
   */
  protected int end(Header header,
                    int focusItem,
                    KeyEvent event)
  {
    event.consume();
    return header.getPreviousVisibleItem(header.getItemCount());
  }


  // Single instance of this
  private static HeaderKeyHandler _sManager;


  /**
   * The constructor is protected so subclasses can override the movement helpers.
   */
  protected StandardHeaderKeyHandler()
  {
  }
}
