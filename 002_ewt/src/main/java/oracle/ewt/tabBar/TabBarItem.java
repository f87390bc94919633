package oracle.ewt.tabBar;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.util.Locale;

import javax.accessibility.Accessible;
import javax.accessibility.AccessibleComponent;
import javax.accessibility.AccessibleContext;
import javax.accessibility.AccessibleRole;
import javax.accessibility.AccessibleState;
import javax.accessibility.AccessibleStateSet;

import oracle.bali.share.util.IntegerUtils;
import oracle.ewt.graphics.ImageSet;
import oracle.ewt.graphics.SynthesizingImageSet;
import oracle.ewt.painter.PaintContext;
import oracle.ewt.painter.PaintContextProxy;
import oracle.ewt.plaf.TabBarUI;
import oracle.ewt.util.ImmInsets;

/**
 * An item in a <code>{@link TabBar}</code>.
 */
public class TabBarItem extends PaintContextProxy
  implements Accessible
{
  /**
   * Creates a new TabBarItem.
   */
  public TabBarItem(
    String label)
  {
    _label = label;
  }

  /**
   * Returns this item's bounds in coordinates relative to the tab bar
   */
  public Rectangle getBounds()
  {
    // A selected item reports its enlarged bounds, so hit testing and layout queries include the
    // outsets the UI adds around the selected tab.
    if (isSelected())
    {
      return getSelectedBounds();
    }

    return new Rectangle( _x, _y, _width, _height );
  }

  /**
   * Returns this item's bounds in the tab bar's outer coordinates.
   */
  public Rectangle getOuterBounds()
  {
    Rectangle r = getBounds();
    TabBar tabBar = getParent();
    if (tabBar != null)
    {
      // The canvas origin is converted to outer coordinates, and the offset is added so scrolling
      // of the canvas is accounted for. Without a parent the canvas-relative bounds are returned
      // unchanged.
      Point p = tabBar.convertCanvasToOuter(0, 0);
      r.x += p.x;
      r.y += p.y;
    }
    return r;
  }

  /**
   * Enables or disables this item.
   */
  public synchronized void setEnabled(
    boolean enabled)
  {
    // _disabled holds the inverse of the requested state, so equality here means the item-level
    // flag actually changes.
    if (enabled == _disabled)
    {
      // Before changing the enabled state, determine whether
      // the item should really be considered "disabled" or "enabled".
      // If no change is indicated, then we don't need to make
      // a state change or fire a propert change.
      boolean wasEnabled = isEnabled();

      _disabled = !enabled;

      // If we've disabled the selected item, then move on to
      // another valid item.
      if (!enabled && isSelected())
      {
        TabBar tabBar = getParent();

        if (tabBar != null)
        {
          tabBar._moveSelection(true);
        }
      }

      // In certain cases, we may have only changed the disabled
      // state and not the enabled state.  If the enabled state
      // has changed, take an appropriate action.
      if (wasEnabled != isEnabled())
      {
        repaint();

        AccessibleContext c = _accessibleContext;
        if (c != null)
        {
          c.firePropertyChange(
            AccessibleContext.ACCESSIBLE_STATE_PROPERTY,
            enabled? AccessibleState.ENABLED : null,
            enabled? null : AccessibleState.ENABLED);
        }
      }
    }
  }

  /**
   * Sets whether this item is visible.
   */
  public synchronized void setVisible(
    boolean visible)
  {
    if (visible != isVisible())
    {
      // The parent is fetched before _hidden changes so the same bar gets both the selection move
      // and the invalidation.
      TabBar tabBar = getParent();

      _hidden = !visible;
      if (!visible && isSelected())
      {
        if (tabBar != null)
        {
          tabBar._moveSelection(true);
        }
      }

      if (tabBar != null)
      {
        // Hiding or showing changes layout, so the whole canvas is invalidated rather than just
        // this item repainted.
        tabBar.invalidateCanvas();
      }

      AccessibleContext c = _accessibleContext;
      if (c != null)
      {
        c.firePropertyChange(
          AccessibleContext.ACCESSIBLE_STATE_PROPERTY,
          visible? null : AccessibleState.VISIBLE,
          visible? AccessibleState.VISIBLE : null);
      }
    }
  }

  /**
   * Returns true if the specified point is in this item,
   * false otherwise.
   * @param x the x location of the specified point
   * @param y the y location of the specified point
   */
  public boolean contains(
    int x,
    int y)
  {
    return getBounds().contains(x, y);
  }

  /**
   * Returns true if this item is visible, false otherwise.
   */
  public boolean isVisible()
  {
    return !_hidden;
  }

  /**
   * Returns true if this item is enabled, false otherwise.
   */
  public boolean isEnabled()
  {
    // The item is enabled only if its own flag and its parent bar are both enabled; an item with
    // no parent follows its own flag alone.
    boolean enabled = isItemEnabled();

    if (enabled)
    {
      TabBar tabBar = getParent();

      if (tabBar != null)
      {
        enabled = tabBar.isEnabled();
      }
    }

    return enabled;
  }

  /**
   * Returns the size of this item.
   */
  public Dimension getSize()
  {
    Rectangle r = getBounds();
    return new Dimension(r.width,  r.height);
  }

  /**
   * Returns the preferred size of this item.
   */
  public Dimension getPreferredSize()
  {
    // Sizes come from the UI's tab painter; with no parent or no UI they are 0 by 0.
    TabBar tabBar = getParent();
    if (tabBar != null)
    {
      TabBarUI ui = tabBar.getTabBarUI();
      if (ui != null)
      {
        return ui.getTabPainter(tabBar, false, false).getPreferredSize( this );
      }
    }

    return new Dimension(0, 0);
  }

  /**
   * Returns the minimum size of this item.
   */
  public Dimension getMinimumSize()
  {
    TabBar tabBar = getParent();

    if (tabBar != null)
    {
        TabBarUI ui = tabBar.getTabBarUI();
        if (ui != null)
        {
          return ui.getTabPainter(tabBar, false, false).getMinimumSize( this );
        }
    }

    return new Dimension(0, 0);
  }

  /**
   * Returns the index for this item in its TabBar.
   */
  public int indexOf()
  {
    TabBar bar = getParent();

    if (bar != null)
    {
      return bar.getIndexOf(this);
    }

    // -1 means the item is not in a bar.
    return -1;
  }

  /**
   * Returns the label for this item.
   */
  public String getLabel()
  {
    return _label;
  }

  /**
   * Returns the imageset for this item.
   */
  public ImageSet getImageSet()
  {
    return _imageSet;
  }

  /**
   * Sets the imageset for this item.
   */
  public void setImageSet(
    ImageSet imageset)
  {
    if (imageset != _imageSet)
    {
      _imageSet = imageset;

      TabBar tabBar = getParent();
      if (tabBar != null)
      {
        tabBar.invalidateCanvas();
      }
    }
  }

  /**
   * Returns the parent TabBar for this item.
   */
  TabBar getParent()
  {
    return _parent;
  }

  /**
   * Sets the icon
   */
  public final void setIcon(
    Image icon)
  {
    // A null icon clears the image set.
    ImageSet set = (icon != null)
                ? new SynthesizingImageSet(icon, 1)
                : null;
    setImageSet(set);
  }

  /**
   * Sets the label for this item.
   */
  public void setLabel(
    String label)
  {
    // The old accessible name is read before the label changes, because by default the name is
    // derived from the label.
    AccessibleContext context = _accessibleContext;
    String oldAccess = context == null? null : context.getAccessibleName();
    String oldLabel = getLabel();

    _label = label;

    TabBar tabBar = getParent();
    if (tabBar != null)
    {
      tabBar.invalidateCanvas();
    }

    if (context != null)
    {
      // Reference comparison: an equal but distinct string still fires a change event.
      if (oldLabel != label)
      {
        context.firePropertyChange(
          AccessibleContext.ACCESSIBLE_VISIBLE_DATA_PROPERTY,
          oldLabel, label);
      }

      String newAccess = context.getAccessibleName();
      if (newAccess != oldAccess)
      {
        context.firePropertyChange(
          AccessibleContext.ACCESSIBLE_NAME_PROPERTY,
          oldAccess, newAccess);
      }
    }
  }

  /**
   * Sets the mnemonic index for this item.
   * The mnemonic index is set by the index of the character
   * in the label string.  An index of -1 removes the mnemonic.
   */
  public void setMnemonicIndex(
    int mnemonic)
  {
    if (mnemonic != getMnemonicIndex())
    {
      // The mnemonic is stored either as an Integer index or as a Character; the stored type
      // decides how the getters resolve it. -1 clears it.
      _mnemonic = (mnemonic != -1) ? IntegerUtils.getInteger(mnemonic) : null;

      repaint();
    }
  }

  /**
   * Sets the mnemonic character for this item.
   * The label is searched for that character, with the first
   * occurrence being designated as the mnemonic.  A character
   * of &#92;0 removes the mnemonic.
   */
  public void setMnemonicChar(
    char mnemonic)
  {
    if (mnemonic != getMnemonicChar())
    {
      // A character of 0 clears the mnemonic. Its index is looked up in the label on each request,
      // so it follows later label changes.
      _mnemonic = (mnemonic != 0) ? new Character(mnemonic) : null;

      repaint();
    }
  }

  /**
   * Returns the mnemonic index for this item.  The mnemonic index
   * is defined by its index into the label string.
   * If no mnemonic is defined -1 will be returned.
   */
  public int getMnemonicIndex()
  {
    if (_mnemonic != null)
    {
      if (_mnemonic instanceof Integer)
      {
        return ((Integer) _mnemonic).intValue();
      }

      String label = getLabel();

      if (label != null)
      {
        // Only the first occurrence counts; for label "Save As" and 'a', the index is 1. A
        // character not in the label gives -1.
        int index = label.indexOf(((Character) _mnemonic).charValue());
        if (index != -1)
        {
          return index;
        }
      }
    }

    return -1;
  }

  /**
   * Returns the mnemonic character for this item.  A mnemonic set
   * by index is returned only if the index lies within the label string.
   * If no mnemonic is defined &#92;0 will be returned.
   */
  public char getMnemonicChar()
  {
    if (_mnemonic != null)
    {
      if (_mnemonic instanceof Character)
      {
        return ((Character) _mnemonic).charValue();
      }

      String label = getLabel();
      if (label != null)
      {
        int mnemonic = ((Integer)_mnemonic).intValue();
        // An index at or past the label length gives 0, as does a null label. For example, index 5
        // on label "Edit" gives 0.
        if (mnemonic < label.length())
        {
          return label.charAt(mnemonic);
        }
      }
    }

    return 0;
  }

  /**
   * Returns true if this item is selected, false otherwise.
   */
  public boolean isSelected()
  {
    return _selected;
  }

  /**
   * Sets whether this component is selected.
   * @param selected whether this component should be selected
   */
  public void setSelected(
    boolean selected)
  {
    if (selected != isSelected())
    {
      TabBar tabBar = getParent();

      if (!selected)
      {
        // The selected bounds are captured before clearing the flag so the repaint covers the
        // enlarged area the tab used to paint.
        Rectangle r = getBounds();
        _selected = false;

        if (tabBar != null)
        {
          tabBar.itemDeselected(this);
        }

        repaint(r.x, r.y, r.width, r.height);
      }
      else
      {
        // Without a parent, a request to select is ignored.
        if (tabBar != null)
        {
          // Fire item validate event
          TabBarValidateEvent event = new TabBarValidateEvent(tabBar,
                                                              2000,
                                                              this);
          TabBarItem item = tabBar.getSelectedItem();
          boolean selectable;

          // The validate event is dispatched only when the current selection is still selectable
          // or nothing is selected; otherwise vetoing could leave a disabled or hidden tab
          // selected, so selection proceeds without asking.
          if (item != null)
          {
            selectable = (item.isEnabled() &&
                          item.isVisible() &&
                          (item.getParent() != null));
          }
          else
          {
            selectable = true;
          }

          if (selectable)
          {
            tabBar.dispatchEvent(event);
          }

          // A listener may cancel the validate event to veto the change; otherwise the item
          // becomes selected, scrolls into view and repaints.
          if (!event.isCancelled())
          {
            makeSelected();
            tabBar.scrollIntoView(this);
            repaint();
          }
        }
      }
    }
  }

  //
  // INTERNAL METHODS
  //

  /**
   * Sets the size of this item.
   */
  public void setSize(
    int width,
    int height)
  {
    _width = width;
    _height = height;
  }

  /**
   * Sets the location of this item.
   */
  public void setLocation(
    int x,
    int y)
  {
    _x = x;
    _y = y;
  }

  /**
   * Repaints the bounds of the item.
   */
  public final void repaint()
  {
    TabBar tabBar = getParent();

    if (tabBar != null)
    {
      ImmInsets extents;

      // A selected item paints beyond its stored bounds by the UI's outsets, so the repaint area
      // grows by the same amount.
      if (isSelected())
      {
        TabBarUI ui = tabBar.getTabBarUI();
        extents = ui.getSelectedItemOutsets(tabBar);
      }
      else
      {
        extents = ImmInsets.getEmptyInsets();
      }

      repaint(_x - extents.left,
              _y - extents.top,
              _width  + extents.left + extents.right,
              _height + extents.top + extents.bottom);
    }
  }

  /**
   * Repaints the specified bounds.
   */
  public void repaint(int x, int y, int width, int height)
  {
    TabBar tabBar = getParent();

    if (tabBar != null)
    {
      tabBar.repaintCanvas(x, y, width, height);
    }
  }

  /**
   * Returns the paint data.
   */
  public Object getPaintData(
    Object key)
  {
    if (key.equals(PaintContext.IMAGESET_KEY))
    {
      return getImageSet();
    }
    else if (key.equals(PaintContext.LABEL_KEY))
    {
      return getLabel();
    }
    else if (key == TabBarUI.MNEMONIC_INDEX_KEY)
    {
      // A mnemonic given as a character is turned into its index in the label, because the painter
      // expects an index under this key.
      if (_mnemonic != null)
      {
        if (_mnemonic instanceof Integer)
        {
          return _mnemonic;
        }

        return IntegerUtils.getInteger(getMnemonicIndex());
      }
    }

    return super.getPaintData(key);
  }

  /**
   * Returns the paint state.
   */
  public int getPaintState()
  {
    int state = super.getPaintState();

    if (!isEnabled())
    {
      // The disabled and selected bits are OR-ed into the inherited state; an unselected item also
      // has the 0x20 bit cleared.
      state |= 1;
    }

    if (isSelected())
    {
      state |= 0x80;
    }
    else
    {
      state &= ~0x20;
    }

    return state;
  }

  /**
   * Returns the paint background.
   */
  public Color getPaintBackground()
  {
    // This method uses _parent directly, so it requires the item to have a parent.
    if (isSelected())
    {
      if (_parent.isActive())
      {
        return _parent.getSelectedBackground();
      }
      else
      {
        return _parent.getSelectedInactiveBackground();
      }
    }

    return _parent.getItemBackground();
  }

  /**
   * Returns the AccessibleContext for this TabBarItem.
   */
  public AccessibleContext getAccessibleContext()
  {
    if (_accessibleContext == null)
    {
      _accessibleContext = new Access();
    }

    return _accessibleContext;
  }

  /**
   * Sets this as the selected tab and fires off an selected event.
   * This should only be called directly from the tabbar when
   * it is totally sure that the selection event should be fired.
   */
  protected void makeSelected()
  {
    // No validation happens here; callers must already have decided the selection is allowed, and
    // this only fires the selected event.
    _selected = true;

    TabBar tabBar = getParent();

    if (tabBar != null)
    {
      tabBar.dispatchEvent(new TabBarEvent(tabBar,
                                           2001,
                                           this));
    }
  }

  /**
   * Called when the mouse button is pressed.
   */
  protected void mousePressed(
    MouseEvent mouseEvent,
    int x,
    int y)
  {
    // The item's own enabled flag is checked here, not the parent's.
    if (isItemEnabled() &&
        contains(x, y) &&
        !isSelected())
    {
      setSelected(true);
    }
  }

  /**
   * Returns whether this item should be enabled.
   */
  protected boolean isItemEnabled()
  {
    return !_disabled;
  }

  /**
   * Returns the paint context for this component.
   */
  protected PaintContext getPaintContext()
  {
    return _parent.getPaintContext();
  }

  //
  // Private methods
  //

  /**
   * Sets the parent tab bar for this item.
   */
  void setParent(
    TabBar parent)
  {
    _parent = parent;
  }

  /**
   * Returns the selected bounds for this item.
   */
  Rectangle getSelectedBounds()
  {
    Rectangle r = new Rectangle(_x, _y, _width, _height);

    TabBar tabBar = getParent();
    if (tabBar != null)
    {
      TabBarUI ui = tabBar.getTabBarUI();
      // Outsets are added on every side; with left 2, top 2 and right 2 on a 50 by 20 tab at
      // (10,5), the result is (8,3) with size 54 by 22.
      ImmInsets extents = ui.getSelectedItemOutsets(tabBar);

      r.x -= extents.left;
      r.y -= extents.top;
      r.width += (extents.left + extents.right);
      r.height += (extents.top + extents.bottom);
    }

    return r;
  }

  //
  // INNER CLASS
  //

  private class Access extends AccessibleContext
    implements AccessibleComponent
  {
    public Accessible getAccessibleParent()
    {
      return getParent();
    }

    public String getAccessibleName()
    {
      if (accessibleName != null)
      {
        return accessibleName;
      }

      return getLabel();
    }

    public AccessibleRole getAccessibleRole()
    {
      return AccessibleRole.PAGE_TAB;
    }

    public AccessibleStateSet getAccessibleStateSet()
    {
      // The item's state set starts from the parent's states and requires a parent.
      AccessibleStateSet set = getParent().getAccessibleContext().
                                           getAccessibleStateSet();

      set.add(AccessibleState.SELECTABLE);
      set.add(AccessibleState.FOCUSABLE);

      if (isSelected())
      {
        set.add(AccessibleState.SELECTED);
        // Only the selected tab reports focus, and only while the bar itself has focus.
        if (getParent().hasFocus())
        {
          set.add(AccessibleState.FOCUSED);
        }
      }

      return set;
    }

    public int getAccessibleIndexInParent()
    {
      return getParent().getIndexOf(TabBarItem.this);
    }

    public int getAccessibleChildrenCount()
    {
      return 0;
    }

    public Accessible getAccessibleChild(
      int i)
    {
      return null;
    }

    public Locale getLocale()
    {
      return getParent().getLocale();
    }

    public AccessibleComponent getAccessibleComponent()
    {
      return this;
    }

    public Color getBackground()
    {
      return getParent().getBackground();
    }

    public void setBackground(
      Color c)
    {
    }

    public Color getForeground()
    {
      return getParent().getForeground();
    }

    public void setForeground(
      Color c)
    {
    }

    public Cursor getCursor()
    {
      Cursor cursor = getParent().getCursor();

      if (cursor == null)
      {
        cursor = Cursor.getDefaultCursor();
      }

      return cursor;
    }

    public void setCursor(
      Cursor cursor)
    {
    }

    public Font getFont()
    {
      return getParent().getFont();
    }

    public void setFont(
      Font font)
    {
    }

    public FontMetrics getFontMetrics(
      Font font)
    {
      return getParent().getFontMetrics(font);
    }

    public boolean isEnabled()
    {
      return TabBarItem.this.isEnabled();
    }

    public void setEnabled(
      boolean enabled)
    {
      TabBarItem.this.setEnabled(enabled);
    }

    public boolean isVisible()
    {
      return TabBarItem.this.isVisible();
    }

    public void setVisible(
      boolean visible)
    {
      TabBarItem.this.setVisible(visible);
    }

    public boolean isShowing()
    {
      return (isVisible() && getParent().isShowing());
    }

    public boolean contains(
      Point point)
    {
      Rectangle r = getBounds();
      return (r == null? false : r.contains(point));
    }

    public Point getLocationOnScreen()
    {
      if (!isShowing())
      {
        return null;
      }

      TabBar tabBar = getParent();
      Point p = tabBar.getLocationOnScreen();
      Point p2 = getLocation();
      p2.translate(p.x, p.y);
      // The item's location is already in outer coordinates, so the canvas origin is added along
      // with the bar's screen position.
      p2.translate(tabBar.getCanvasOriginX(), tabBar.getCanvasOriginY());
      return p2;
    }

    public Point getLocation()
    {
      Rectangle r = getBounds();
      return (r == null? null : new Point(r.x, r.y));
    }

    public void setLocation(
      Point point)
    {
    }

    public Rectangle getBounds()
    {
      // Bounds, and the location and size derived from them, are null while the item or its bar is
      // not showing.
      if (!isShowing())
      {
        return null;
      }

      Rectangle r = TabBarItem.this.getBounds();
      r.setLocation(getParent().convertInteriorToOuter(r.x, r.y));
      return r;
    }

    public void setBounds(
      Rectangle rectangle)
    {
    }

    public Dimension getSize()
    {
      Rectangle r = getBounds();
      return (r == null ? null : new Dimension(r.width, r.height));
    }

    public void setSize(
      Dimension dimension)
    {
    }

    public Accessible getAccessibleAt(
      Point p)
    {
      return null;
    }

    public boolean isFocusTraversable()
    {
      return false;
    }

    public void requestFocus()
    {
    }

    public void addFocusListener(
      FocusListener listener)
    {
    }

    public void removeFocusListener(
      FocusListener listener)
    {
    }
  }

  //
  // PRIVATE DATA MEMBERS
  //

  private String _label;
  private ImageSet _imageSet;
  private TabBar _parent;
  private int _x, _y;
  private int _width, _height;
  private boolean _disabled;
  private boolean _selected;
  private boolean _hidden;
  private Object _mnemonic;
  private AccessibleContext _accessibleContext;

}
