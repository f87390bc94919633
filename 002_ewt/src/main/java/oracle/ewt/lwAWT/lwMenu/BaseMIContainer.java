package oracle.ewt.lwAWT.lwMenu;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ContainerEvent;
import java.awt.event.ContainerListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Enumeration;
import java.util.NoSuchElementException;
import java.util.Vector;

import javax.swing.SwingConstants;

import oracle.ewt.event.tracking.MouseGrabProvider;
import oracle.ewt.event.tracking.TrackingUtils;
import oracle.ewt.lwAWT.LWComponent;
import oracle.ewt.scrolling.arrowBox.ArrowBox;
import oracle.bali.ewt.util.FocusUtils;
import oracle.ewt.util.ImmInsets;
import oracle.ewt.util.InputEventUtils;
import oracle.ewt.util.StringUtils;
import oracle.ewt.util.WindowUtils;

/**
 * <p>
 * Base class that implements LWMenuItemContainer.
 * This can be used as the implementor of the
 * ComponentUI for LWMenuItemContainers.
 */

public abstract class BaseMIContainer extends LWComponent
    implements LWMenuItemContainer
{
  protected BaseMIContainer()
  {
    // Glue code
    _content.setLayout(createContentLayout());
    // The listener gives every item added to the content the shared drag redispatcher, and removes
    // it again when the item is removed.
    _content.addContainerListener(new AddLsnr());

    setLayout(PreferredRowLayout.getInstance());
    // super.addImpl is used because this class's addImpl forwards into _content; calling add here
    // would put the content inside itself.
    super.addImpl(_content, null, 0);
  }

  /**
   * Implementation of LWMenuItemContainer.
   * Return the container for the menu items. This
   * should never be null.
   */
  public Container getContent()
  {
    return _content;
  }

  /**
   * Returns an Enumeration of the items (LWMenuItems)
   * contained in the menu. This does walk down the menu hierarchy.
   * @see LWMenuInvoker
   */
  public Enumeration getEnumeration()
  {
    return new Enum();
  }

  /**
   * Implementation of LWMenuItemContainer.
   * Return the LWMenuInvoker that triggered this menu and
   * correesponds to <code>this</code>.
   */
  public LWMenuInvoker getMenuInvoker()
  {
    return null;
  }

  /**
   * Implementation of LWMenuItemContainer.
   * Returns the currently select LWMenuItem in this container
   * or null if none is selected.
   */
  public LWMenuItem getSelectedItem()
  {
    return _selectedItem;
  }

  /** 
   * Call back from LWMenuItem whenever selected changes
   */
  public void itemSelectionChange(LWMenuItem item, boolean selected)
  {
    if(!selected)
    {
      // Current item has been unselected
      // Note we might be getting false even tho another
      // item is now selected (we will get a true).

      _selectedItem = null;
    }
    else
    {
      // Another component is now selected.
      if(item != _selectedItem)
      {
	// Change selection on old.
	if(_selectedItem != null)
	{
	  // NOTE This uses setSelected so ordering of
	  // events is a bit changed.
	  // _selectedItem is set to null so don't get recursive
	  // entry.
          // Keep the old item in a local so it can be repainted after the field is cleared.
          LWMenuItem item1 = _selectedItem;
	  _selectedItem.setSelected(false, false);

	  _selectedItem = null;

	  // Paint before be move on to next item. To help if next
	  // item is now a menu and about to show.
	  item1.paintImmediate();
	}
	// The new item is stored only after the old one is deselected, so the callback triggered by
	// setSelected(false, false) sees a null selection instead of the item it is replacing.
	_selectedItem = item;
      }
      // Scrolls the newly selected item into view; this has no effect until a scroller has been
      // installed.
      if (item != null)
        _makeItemVisible(item);
    }
  }

  /**
   * {@inheritDoc}
   */
  public void doLayout()
  {
    if (_adapter != null)
    {
      // we've already installed a scroller. This time lets just reset
      // things to their default positions

      _adapter.setCanvasOrigin(0,0);
      // Resetting the arrow box to zero lets the later layout and scrolling start from the origin
      // again.
      _arrowBox.setVisibleAmount(0);
      _arrowBox.setMaximum(0);
      _arrowBox.setValue(0);
    }
    else
    {
      Dimension psize = _content.getPreferredSize();
      Dimension isize = getSize();
      ImmInsets borderInsets = getBorderInsets();

      // Switch to scrolling only when the content is larger than the space inside the border and
      // this component already has a nonzero size, so an unsized first layout does not install a
      // scroller.
      if ((psize.width > (isize.width - borderInsets.left - borderInsets.right)
           && isize.width > 0)
          || (psize.height > (isize.height - borderInsets.top - borderInsets.bottom)
              && isize.height > 0))
      {
        // the component doesn't have enough room to show all of its contents
        // convert into a scrollable viewport

        super.remove(0);
        // Once _adapter is set, later layouts only reset the scroll position; the scroller is
        // never taken out again.
        setLayout(new BorderLayout());

        int orientation = getOrientation();
        _adapter = new ScrollableAdapter(_content,
                                         orientation == SwingConstants.VERTICAL,
                                         orientation == SwingConstants.HORIZONTAL);

        _arrowBox = new ArrowBox(_adapter,
                                 _getArrowBoxOrientation(orientation),
                                 0);
        _arrowBox.setUnitIncrement(_DEFAULT_UNIT_INCREMENT);
        super.addImpl(_arrowBox, BorderLayout.CENTER, 0);
      }
    }

    super.doLayout();
  }

  /**
   * Returns the preferred size of main container plus the borders.
   */
  public Dimension preferredSize()
  {
    ImmInsets   ins  = getBorderInsets();
    Dimension   cprf = _content.getPreferredSize();
    Dimension   prf  = new Dimension(cprf);

    prf.width += ins.left + ins.right;
    prf.height += ins.top + ins.bottom;

    return prf;
  }

  /**
   * Remove the specified component from this container.
   * @see java.awt.Container
   * @see javax.swing.JComponent
   */
  
  public void remove(Component comp)
  {
    getContent().remove(comp);
  }

  /**
   * Remove the component at the specified index from this container.
   * @see java.awt.Container
   * @see javax.swing.JComponent
   */
  
  public void remove(int index)
  {
    getContent().remove(index);
  }

  /**
   * Remove all components from this container.
   * @see java.awt.Container
   * @see javax.swing.JComponent
   */
  public void removeAll()
  {
    getContent().removeAll();
  }

  /**
   * Add the specified component to this container at the position
   * specified, with the specified constraints
   * @see java.awt.Component
   */
  
  protected void addImpl(Component comp,
                         Object constraints,
                         int index)
  {
    getContent().add(comp, constraints, index);
  }

  /**
   * Add grab mouse/keyboard grab so event coming into the
   * app cever this menu are processed here instead.
   */
  protected void addMenuGrab()
  {
    _addMouseGrab();
    _addKeyGrab();
    _addWindowListener();
  }

  /**
   * Called to creates a layout object to layout the menu contents.
   */
  protected abstract LayoutManager createContentLayout();

  protected abstract void dismissMenu();

  /**
   * Called when a key event is passed from the grab.
   */
  protected void processGrabbedKeyEvent(KeyEvent event)
  {
    // The selected item gets the first chance at the key event.
    _processingKey = true;

    LWMenuItem item = getSelectedItem();

    if (item != null)
    {
      item.processMenuKeyEvent(event);
    }

    if (!event.isConsumed())
    {
      processKeyEvent(event);

      if (!event.isConsumed())
        __handleMnemonic(event);
    }

    _processingKey = false;
  }

  /**
   * Called when a mouse event is passed from the grab.
   */
  protected void processGrabbedMouseEvent(MouseEvent event)
  {
  }

  /**
   * Removes the mouse/key grab
   */
  protected void removeMenuGrab()
  {
    _removeMouseGrab();
    _removeKeyGrab();
    _removeWindowListener();
  }

  // Maps the menu orientation to the ArrowBox orientation value.
  private int _getArrowBoxOrientation(int orientation)
  {
    // Vertical menus map to ArrowBox orientation 0 and all others to 1.
    return (orientation == SwingConstants.VERTICAL
            ? 0
            : 1);
  }

  private void _addKeyGrab()
  {
    if (_keyGrab == null)
    {
      // The grab listens on the window's current focus owner; with no focus owner no key grab is
      // made, and _keyGrab stays null.
      Component c = WindowUtils.getWindow(this);
      Component focusComp = WindowUtils.getFocusOwner(c);

      if (focusComp != null)
      {
        _keyGrab = new KeyGrab(focusComp);
      }
    }
  }

  void __handleMnemonic(KeyEvent kev)
  {
    // Mnemonics are only handled for typed characters.

    char mkey = kev.getKeyChar();

    // Only KEY_TYPED events carrying a defined character are matched against mnemonics.
    if (kev.getID() != KeyEvent.KEY_TYPED ||
        mkey == StringUtils.CHAR_UNDEFINED)
    {
      return;
    }

    Container cont = getContent();
    int count = cont.getComponentCount();

    // Items are tried in order and the first one that consumes the event wins.
    for (int i = 0; i < count; i++)
    {
      Component comp = cont.getComponent(i);
      if (comp instanceof LWMenuItem)
      {
        LWMenuItem item = (LWMenuItem) comp;
        item.handleMnemonic(kev);
        if (kev.isConsumed())
        {
          break;
        }
      }
    }
  }

  private void _addMouseGrab()
  {
    if (_mouseGrabProvider == null)
    {
      _mouseGrabProvider = TrackingUtils.getMouseGrabProvider(this);
      if (_mouseGrabProvider != null)
      {
        _mouseGrab = new MouseGrb();
        _mouseGrabProvider.addMouseGrab(_mouseGrab);
      }
    }
  }

  private void _addWindowListener()
  {
    _window = WindowUtils.getWindow(this);
    if (_window != null)
    {
      _windowTracker = new WindowL();
      _window.addWindowListener(_windowTracker);
    }
  }

  private void _makeItemVisible(LWMenuItem comp)
  {
    if (_arrowBox == null)
    {
      // haven't hit the point where our content needs to be scrolled

      return;
    }

    // find the amount of scrolling needed to put the subcomp in view
    int    value    = _arrowBox.getValue();
    Rectangle bounds   = comp.getBounds();
    Dimension cSize    = _content.getSize();
    Dimension vpSize   = _adapter.getViewPortSize();
    int   newvalue = value;

    // we know the view area is only going to be scrolling in one dimension
    if (getOrientation() == SwingConstants.VERTICAL)
    {
      // 1 is the left to right reading direction
      if (getActualReadingDirection() == 1)
      {
        if (bounds.x < value) // hidden in left side
        {
          newvalue = bounds.x;
        }
        else if (bounds.x + bounds.width > value + vpSize.width) // hidden in right side
        {
          newvalue = bounds.x + bounds.width - vpSize.width;
        }
      }
      else
      {
        // In right to left mode x = 0 is on right side
        // and x = width is on left.

        if (bounds.x < cSize.width - vpSize.width - value ) // hidden in left side
        {
          // Example: content 300 wide, viewport 100 and an item at x 40: the value becomes 300 -
          // (100 + 40) = 160.
          newvalue = cSize.width - (vpSize.width + bounds.x);
        }
        else if (bounds.x + bounds.width > cSize.width - value) // hidden in right side
        {
          newvalue = cSize.width - (bounds.x + bounds.width);
        }
      }

      if (newvalue != value)
      {
        // The canvas origin is the negated scroll value, which moves the content left or up.
        _adapter.setCanvasOrigin(-newvalue, 0);
        _arrowBox.setValue(newvalue);
      }
    }
    else
    {
      if (bounds.y  < value) // hidden in top
      {
        newvalue = bounds.y;
      }
      else if (bounds.y + bounds.height > value + vpSize.height) // hidden in bottom
      {
        newvalue = bounds.y + bounds.height - vpSize.height;
      }
      if (newvalue != value)
      {
        _adapter.setCanvasOrigin(0, -newvalue);
        _arrowBox.setValue(newvalue);
      }
    }
  }

  private void _removeKeyGrab()
  {
    if (_keyGrab != null)
    {
      // If a key is being processed, removal is deferred until the next key release so listeners
      // are not removed during dispatch.
      _keyGrab.remove(_processingKey);
      _keyGrab = null;
    }
  }

  private void _removeMouseGrab()
  {
    if (_mouseGrabProvider != null)
    {
      _mouseGrabProvider.removeMouseGrab(_mouseGrab);
      _mouseGrab = null;
      _mouseGrabProvider = null;
    }
  }

  private void _removeWindowListener()
  {
    if (_window != null)
    {
      _window.removeWindowListener(_windowTracker);
      _windowTracker = null;
      _window = null;
    }
  }

  private class Enum implements Enumeration
  {
    public Enum()
    {
      Container cont = getContent();

      int count = cont.getComponentCount();
      if(count > 0)
      {
        // With no children _current stays null and the enumeration is empty at once.
        _current = cont.getComponent(0);
      }
    }

    public boolean hasMoreElements()
    {
      return (_current != null);
    }

    public Object nextElement()
    {
      if(_current == null)
        throw new NoSuchElementException();

      Component comp = _current;
      _current = _getNext(_current);

      return comp;
    }

    private Component _getNext(Component comp)
    {
      Component next = null;

      // Determine next component
      // If we have a sub-menu then get first item from
      // that otherwise get next item in this menu
      // pop out menu until another items found.
      if(comp instanceof LWMenu)
      {
        BaseMIContainer sub = null;
        // Assumes each submenu is a BaseMIContainer; any other kind fails the cast.
        sub = (BaseMIContainer)((LWMenu)comp).getSubMenu();
        if(sub != null)
        {
          Container cont = sub.getContent();
          int count = cont.getComponentCount();
          if(count > 0)
          {
            next = cont.getComponent(0);
            if(next != null)
            {
              // push old menu invoker on stack
              // *** Note:
              // * This will put LWMenu on stack.
              // * the next item in loop, will pop if, finish
              // * iterating over submenu.
              _pushInvoker(comp);
            }
          }
        }
      }

      if(next == null)
      {
        // ok doing a pop
        while(comp != null)
        {
          LWMenuItemContainer mic =
            MenuUtils.getMenuItemContainer(comp);

          // Determine next item in current menu
          Container cont = mic.getContent();
          int index = _getIndex(comp);
          // If there is a following sibling it comes next; otherwise go up one level using the
          // invoker stack.
          if(index < cont.getComponentCount() - 1)
          {
            return cont.getComponent(index + 1);
          }
          else
          {
            // have looped if we reach ourself
            if(mic == BaseMIContainer.this)
            {
              return next;
            }
          }

          // recurse up invoker stack
          // this is menu invoker that would have contained this
          comp = _popInvoker();
        }
      }

      return next;
    }

    private int _getIndex(Component comp)
    {
      Container parent = comp.getParent();
      int index;
      // Assumes comp is a child of parent; otherwise the scan runs past the end and getComponent
      // throws.
      for(index = 0 ; parent.getComponent(index) != comp; index++);

      return index;
    }

    // By keeping a small stack of menu the need to recurse
    // up menu hierachy is put off until necessary.

    private Component _popInvoker()
    {
      // pop invoker child from stack
      if(_invokerStack != null)
      {
        int count = _invokerStack.size();
        if(count > 0)
        {
          Component invoker =
             (Component)_invokerStack.elementAt(count - 1);
          _invokerStack.removeElementAt(count - 1);

          return invoker;
        }
      }

      return null;
    }

    private void _pushInvoker(Component invoker)
    {
      if(_invokerStack == null)
      {
        _invokerStack = new Vector(4);
      }

      _invokerStack.addElement(invoker);
    }

    private Vector       _invokerStack;
    private Component _current;
  }

  private class KeyGrab
    implements KeyListener, FocusListener
  {
    public KeyGrab(Component focusComp)
    {
      _focusComp = focusComp;
      _focusComp.addFocusListener(this);

      // Lightweight components get a pre-key listener so the grab sees keys before the component
      // itself handles them.
      if (_focusComp instanceof LWComponent)
      {
        ((LWComponent) _focusComp).addPreKeyListener(this);
      }
      else
      {
        _focusComp.addKeyListener(this);
      }

      // Repaints on the focus owner stay frozen while the grab is in place and are unfrozen in
      // _removeListeners.
      if (_focusComp instanceof LWComponent)
      {
        ((LWComponent) _focusComp).freezeRepaints();
      }
    }

    public void remove(boolean deferRemoval)
    {
      // If we're processing a key event when we receive the command to
      // remove the listeners, then defer the removal until the next
      // key release.

      if (deferRemoval)
      {
        _removeOnRelease = true;
      }
      else
      {
        _removeListeners();
      }
    }

    public void keyTyped(KeyEvent ev)
    {
      _processGrabbedKeyEvent(ev);
    }

    public void keyPressed(KeyEvent ev)
    {
      _processGrabbedKeyEvent(ev);
    }

    public void keyReleased(KeyEvent ev)
    {
      // Remove the KeyGrab if we are currently processing a key event and
      // we received this one regardless if it belongs to the correct key.

      if (_removeOnRelease)
      {
        _removeListeners();
      }

      _processGrabbedKeyEvent(ev);
    }

    public void focusLost(FocusEvent ev)
    {
      // Losing focus removes the grab; with the new focus APIs
      // it also dismisses the menu.
      remove(false);

      if (FocusUtils.areNewFocusAPIsAvailable())
      {
        dismissMenu();
      }
    }

    public void focusGained(FocusEvent ev)
    {
      // Focus gained from dialog, treat it like focus lost now
	  remove(false);
    }

    private void _processGrabbedKeyEvent(KeyEvent ev)
    {
        // While removal is pending, events are not handed to the menu; only Alt plus a key other
        // than Alt itself is left unconsumed.
        if (!_removeOnRelease)
        {
          // Allow subclasses to process this event.

          processGrabbedKeyEvent(ev);
        }
        else if (InputEventUtils.getMods(ev) == InputEvent.ALT_MASK
                 && ev.getKeyCode() != KeyEvent.VK_ALT)
        {
          // While removal is pending, a key other than 'alt' pressed
          // with only the 'alt' modifier is passed on.

          return;     // don't consume the event
        }

	  ev.consume();
    }

    private void _removeListeners()
    {
      // The field is cleared before the listeners are removed, so a second call does nothing.
      Component focusComp = _focusComp;

      if (focusComp != null)
      {
        _focusComp = null;
        if (focusComp instanceof LWComponent)
        {
          ((LWComponent) focusComp).removePreKeyListener(this);
        }
        else
        {
          focusComp.removeKeyListener(this);
        }
        focusComp.removeFocusListener(this);
        if (focusComp instanceof LWComponent)
        {
          ((LWComponent) focusComp).unfreezeRepaints();
        }
      }
    }

    private Component _focusComp;

    private boolean _removeOnRelease;
  }
  private class MouseGrb extends MouseAdapter
  {
    public void mousePressed(MouseEvent event)
    {
      if (!event.isConsumed())
      {
        processGrabbedMouseEvent(event);
      }
    }

    public void mouseReleased(MouseEvent event)
    {
      if (!event.isConsumed())
      {
        processGrabbedMouseEvent(event);
      }
    }
  }

  private class WindowL extends WindowAdapter
  {
    public void windowIconified(WindowEvent e)
    {
      dismissMenu();
    }

    public void windowClosing(WindowEvent e)
    {
      dismissMenu();
    }

    public void windowDeactivated(WindowEvent e)
    {
      dismissMenu();
    }
  }

  private static class AddLsnr implements ContainerListener
  {
    public void componentAdded(ContainerEvent e)
    {
      Component c = e.getChild();

      c.addMouseListener(DragRedispatcher.getInstance());
      c.addMouseMotionListener(DragRedispatcher.getInstance());
    }

    public void componentRemoved(ContainerEvent e)
    {
      Component c = e.getChild();

      c.removeMouseListener(DragRedispatcher.getInstance());
      c.removeMouseMotionListener(DragRedispatcher.getInstance());
    }
  }

  private static final int _DEFAULT_UNIT_INCREMENT = 18;

  private LWComponent _content = new LWComponent();
  private ScrollableAdapter _adapter;
  private ArrowBox _arrowBox;
  private boolean _processingKey;
  private KeyGrab             _keyGrab;
  private MouseGrabProvider _mouseGrabProvider;
  private Window _window;
  private MouseListener       _mouseGrab;
  private WindowListener      _windowTracker;
  private LWMenuItem        _selectedItem;
}
