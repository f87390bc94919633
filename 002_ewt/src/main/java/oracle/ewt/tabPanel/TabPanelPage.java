package oracle.ewt.tabPanel;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.FocusListener;
import java.util.Locale;

import javax.accessibility.Accessible;
import javax.accessibility.AccessibleComponent;
import javax.accessibility.AccessibleContext;
import javax.accessibility.AccessibleRole;
import javax.accessibility.AccessibleState;
import javax.accessibility.AccessibleStateSet;

import oracle.ewt.graphics.ImageSet;
import oracle.ewt.tabBar.TabBarItem;

/**
 * Represents an individual page in the set of pages in the TabPanel.
 * TabPanel adds TabPanelPages to itself passing them a Component to display and
 * a String to display in the tab. TabPanelPage manages the communication between
 * itself, the TabPanel container and the TabBarItem whose scope is local to the
 * page. Each TabPanelPage should only ever have one TabPanel container. Therefore
 * TabPanelPage has references to other components within the TabPanel, not the
 * other way around.
 *
 */
public class TabPanelPage implements javax.accessibility.Accessible
{
  /**
   * Create a new page to be used in a TabPanel.
   *
   * @param content the Component to display when this page is selected
   * @param label the String to display in the tab for this page
   */
  public TabPanelPage(Component content, String label)
  {
    // Content is set while _accessibleContext is still null, so building a page fires no
    // accessibility events.
    setPageContent(content);
    _item = new TabBarItem(label);
  }

  /**
   * Change the String displayed in the tab associated with this TabPanelPage
   *
   * @param label the String to display
   * @see #getLabel
   */
  public void setLabel(String label)
  {
    // The default accessible name is the label, so the old name and label must be read before the
    // item changes.
    AccessibleContext ac = _accessibleContext;
    String oldName = ac == null ? null : ac.getAccessibleName();
    String oldLabel = getLabel();
    _item.setLabel(label);
    TabPanel p = getParent();
    if (p != null)
    {
      p._setLabel(label, this);
    }

    if (ac != null)
    {
      // This is a reference comparison, so an equal but distinct String still fires an event.
      if (oldLabel != label)
        ac.firePropertyChange(AccessibleContext.ACCESSIBLE_VISIBLE_DATA_PROPERTY,
                              oldLabel, label);

      String newName = ac.getAccessibleName();
      // An explicit accessible name hides the label change, so the name event fires only when the
      // reported name differs.
      if (newName != oldName)
        ac.firePropertyChange(AccessibleContext.ACCESSIBLE_NAME_PROPERTY,
                              oldName, newName);
    }
  }

  /**
   * Returns the String displayed in the tab associated with this TabPanelPage
   *
   * @return the String displayed
   * @see #setLabel
   */
  public String getLabel()
  {
    return _item.getLabel();
  }

  /**
   * Returns the index of this TabPanelPage in the iteration order of
   * the TabPanelPages of the TabPanel to which it belongs.
   *
   * @return the page's index
   */
  public int getIndex()
  {
    // The index comes from the tab bar item, not from the TabPanel.
    return _item.indexOf();
  }

  /**
   * Set the content component for this TabPanelPage.
   *
   * @param content the component to display when this Page is selected
   * in the associated TabPanel.
   * @see #getContent
   */
  public void setContent(Component content)
  {
    getContent();
    // Get the parenting TabPanel
    TabPanel tabPanel = getParent();
    // An attached page routes the change through its TabPanel; only a detached page sets the field
    // directly.
    if (tabPanel != null)
    {
      tabPanel.setContent(content, this);
    }
    else
    {
      setPageContent(content);
    }
  }

  /**
   * Returns the content for this TabPanelPage.
   *
   * @return the page's content component
   * @see #setContent
   */
  public Component getContent()
  {
    return _content;
  }


  /**
   * Set whether this TabPanelPage is enabled.  The enabled state of a page
   * indicates whether the page's content, title and icon are enabled/disabled.
   * When enabled is true, the page is enabled.
   *
   * @param enabled The state of the tab
   * @see #isEnabled
   */
  public void setEnabled(boolean enabled)
  {
    // Repeating the current state is a no-op, so no event fires.
    if (isEnabled() != enabled)
    {
      _item.setEnabled(enabled);
      // Content must not be null once the enabled state actually changes.
      getContent().setEnabled(enabled);

      AccessibleContext ac = _accessibleContext;
      if (ac != null)
      {
        // ENABLED is the new value when enabling and the old value when disabling; the other side
        // is null.
        AccessibleState oldState = enabled ? null : AccessibleState.ENABLED;
        AccessibleState newState = enabled ? AccessibleState.ENABLED : null;
        ac.firePropertyChange(AccessibleContext.ACCESSIBLE_STATE_PROPERTY,
                              oldState, newState);
      }
    }
  }

  /**
   * Returns true if this TabPanelPage is enabled.
   *
   * @return true if this page is enabled, otherwise false
   * @see #setEnabled
   */
  public boolean isEnabled()
  {
    return _item.isEnabled();
  }

  /**
   * Set the page to display its label as selected. Setting the selection
   * flag displays the page's content.
   *
   * @param selected the selected state of the tab
   * @see #isSelected
   */
  public void setSelected(boolean selected)
  {
    // Only selecting asks the parent to redisplay; deselecting changes the tab alone.
    _item.setSelected(selected);
    if (selected && getParent() != null)
    {
      getParent()._displaySelectedContents();
    }
  }

  /**
   * Returns true if this TabPanelPage is selected
   *
   * @return true if this page is selected, otherwise false.
   * @see #setSelected
   */
  public boolean isSelected()
  {
    return _item.isSelected();
  }

  /**
   * Set the icon for the label displayed in the tab associated with this
   * TabPanelPage.  This is a convenience method for adding an Icon to the
   * Page's tab item.
   *
   * @param icon an Image to set as the label icon of this page.
   * @see #getImageSet
   */
  public final void setIcon(Image icon)
  {
    // The old set is read before setIcon replaces it, and the new one is read back from the item.
    ImageSet oldSet = getImageSet();
    _item.setIcon(icon);
    _fireImageSetChanged(oldSet, getImageSet());
  }

  /**
   * Get the <code>ImageSet</code> to display in the TabItem associated
   * with this <code>TabPanelPage</code>.
   *
   * @return an <code>ImageSet</code>
   * @see #setImageSet
   */
  public ImageSet getImageSet()
  {
    return _item.getImageSet();
  }

  /**
   * Set the <code>ImageSet</code> to display in the TabItem associated
   * with this <code>TabPanelPage</code>.
   *
   * @param imageSet an <code>ImageSet</code>
   * @see #getImageSet
   */
  public void setImageSet(ImageSet imageSet)
  {
    ImageSet oldSet = getImageSet();
    _item.setImageSet(imageSet);
    _fireImageSetChanged(oldSet, imageSet);
  }

  /**
   * Set the mnemonic index. Indicates which character of the label
   * will be used as mnemonic for selecting this page.
   *
   * @param mnemonicIndex index of the character for the
   * mnemonic
   */
  public void setMnemonicIndex(int mnemonicIndex)
  {
    _item.setMnemonicIndex(mnemonicIndex);
  }

  /**
   * Set the mnemonic character. Indicates which character will
   * be used as mnemonic for selecting this page.
   *
   * @param mnemonicChar char for the mnemonic
   */
  public void setMnemonicChar(char mnemonicChar)
  {
    _item.setMnemonicChar(mnemonicChar);
  }

  /**
   * Get the index of the character of the label that represents the mnemonic.
   *
   * @return the index of the mnemonic
   */
  public int getMnemonicIndex()
  {
    return _item.getMnemonicIndex();
  }

  /**
   * Get the character of the label that represents the mnemonic.
   *
   * @return the mnemonic character
   */
  public char getMnemonicChar()
  {
    return _item.getMnemonicChar();
  }

  /**
   * Change the visible state of the label displayed in the tab associated
   * with this TabPanelPage.
   *
   * @param visible the visible state to apply to the tab.
   * @see #isVisible
   */
  public void setVisible(boolean visible)
  {
    if (visible != isVisible())
    {
      // The parent is notified before accessibility listeners see the state change.
      _item.setVisible(visible);

      TabPanel p = getParent();
      if (p != null)
      {
        p.__fireVisibleDataChanged();
      }

      AccessibleContext ac = _accessibleContext;
      if (ac != null)
      {
        AccessibleState oldState = visible ? null : AccessibleState.VISIBLE;
        AccessibleState newState = visible ? AccessibleState.VISIBLE : null;
        ac.firePropertyChange(AccessibleContext.ACCESSIBLE_STATE_PROPERTY,
                              oldState, newState);
      }
    }
  }

  /**
   * Return the visible state of the label displayed in the tab associated with
   * this TabPanelPage.
   *
   * @return the visible state of this tab.
   * @see #setVisible
   */
  public boolean isVisible()
  {
    return _item.isVisible();
  }

  /**
   * Returns the parent TabPanel container containing this TabPanelPage.
   *
   * @return the TabPanel containing this TabPanelPage
   */
  public TabPanel getParent()
  {
    return _parentTabPanel;
  }

  /**
   * Returns the AccessibleContext associated with this TabPanelPage.
   *
   * @return the AccessibleContext of this TabPanelPage
   */
  public AccessibleContext getAccessibleContext()
  {
    // The context is created lazily. Because setPageContent skips reparenting while it is null,
    // the current content is attached here on first request.
    if (_accessibleContext == null)
    {
      _accessibleContext = new Access();
      Component c = getContent();
      if (c instanceof Accessible)
      {
        AccessibleContext ac = ((Accessible)c).getAccessibleContext();
        ac.setAccessibleParent(this);
      }
    }
    return _accessibleContext;
  }

  /**
   * Set the initial page content for this TabPanelPage
   *
   * @param content the Component to display when this page is selected.
   * @see #setContent
   */
  protected void setPageContent(Component content)
  {
    Component c = _content;
    // Setting the same instance is a no-op. Null content is never Accessible, so no child event
    // fires for it.
    if (c != content)
    {
      // The old child is detached and its removal fired before the field changes, so listeners
      // never see both children at once.
      AccessibleContext ac = _accessibleContext;
      if (ac != null && c instanceof Accessible)
      {
        AccessibleContext cac = ((Accessible)c).getAccessibleContext();
        cac.setAccessibleParent(null);
        ac.firePropertyChange(AccessibleContext.ACCESSIBLE_CHILD_PROPERTY,
                              c, null);
      }

      _content = content;

      if (ac != null && content instanceof Accessible)
      {
        AccessibleContext cac = ((Accessible)content).getAccessibleContext();
        cac.setAccessibleParent(this);
        ac.firePropertyChange(AccessibleContext.ACCESSIBLE_CHILD_PROPERTY,
                              null, content);
      }
    }
  }

  protected TabBarItem getTabBarItem()
  {
    return _item;
  }

  /**
   * Set the reference to the TabPanel container which contains this
   * TabPanelPage.
   */
  void setParent(TabPanel parent)
  {
    _parentTabPanel = parent;
  }


  /**
   * Nothing fires until someone has requested the accessible context.
   */
  private void _fireImageSetChanged(ImageSet oldImageSet,
                                    ImageSet newImageSet)
  {
    AccessibleContext ac = _accessibleContext;
    if (ac != null)
    {
      ac.firePropertyChange(AccessibleContext.ACCESSIBLE_VISIBLE_DATA_PROPERTY,
                            oldImageSet, newImageSet);
    }
  }

  /**
   * This is the accessibility view of the page as a tab. Colors, font, locale and geometry come
   * from the parent, and the setters do nothing.
   */
  private class Access
    extends AccessibleContext
    implements AccessibleComponent
  {
    public Accessible getAccessibleParent()
    {
      return TabPanelPage.this.getParent();
    }

    public String getAccessibleName()
    {
      // An explicitly set accessible name takes precedence over the tab label.
      if (accessibleName != null)
        return accessibleName;

      return TabPanelPage.this.getLabel();
    }

    public AccessibleRole getAccessibleRole()
    {
      return AccessibleRole.PAGE_TAB;
    }

    /**
     * This builds on the parent panel's state set, so the page must be attached.
     */
    public AccessibleStateSet getAccessibleStateSet()
    {
      TabPanel p = TabPanelPage.this.getParent();
      AccessibleContext pac = p.getAccessibleContext();
      AccessibleStateSet ass = pac.getAccessibleStateSet();
      ass.add(AccessibleState.SELECTABLE);
      if (TabPanelPage.this.isSelected())
      {
        ass.add(AccessibleState.SELECTED);
      }
      return ass;
    }

    public int getAccessibleIndexInParent()
    {
      TabPanel p = TabPanelPage.this.getParent();
      return p.getIndexOf(TabPanelPage.this);
    }

    public int getAccessibleChildrenCount()
    {
      Component c = TabPanelPage.this.getContent();
      // The page has at most one child, its content, and only if that content is Accessible.
      return (c instanceof Accessible) ? 1 : 0;
    }

    public Accessible getAccessibleChild(int index)
    {
      // Only index 0 can name a child.
      if (index != 0)
        return null;

      Component c = TabPanelPage.this.getContent();
      return (c instanceof Accessible) ? (Accessible)c : null;
    }

    public Locale getLocale()
    {
      return TabPanelPage.this.getParent().getLocale();
    }

    public AccessibleComponent getAccessibleComponent()
    {
      return this;
    }

    public Color getBackground()
    {
      return TabPanelPage.this.getParent().getBackground();
    }

    public void setBackground(Color c)
    {
    }

    public Color getForeground()
    {
      return TabPanelPage.this.getParent().getForeground();
    }

    public void setForeground(Color c)
    {
    }

    public Cursor getCursor()
    {
      // Falls back to the default cursor so callers never receive null.
      Cursor cur = TabPanelPage.this.getParent().getCursor();
      if (cur == null)
      {
        cur = Cursor.getDefaultCursor();
      }
      return cur;
    }

    public void setCursor(Cursor cursor)
    {
    }

    public Font getFont()
    {
      return TabPanelPage.this.getParent().getFont();
    }

    public void setFont(Font f)
    {
    }

    public FontMetrics getFontMetrics(Font f)
    {
      return TabPanelPage.this.getParent().getFontMetrics(f);
    }

    public boolean isEnabled()
    {
      return TabPanelPage.this.isEnabled();
    }

    public void setEnabled(boolean b)
    {
      TabPanelPage.this.setEnabled(b);
    }

    public boolean isVisible()
    {
      return TabPanelPage.this.isVisible();
    }

    public void setVisible(boolean b)
    {
      TabPanelPage.this.setVisible(b);
    }

    public boolean isShowing()
    {
      // A tab is showing only when it is visible and its panel is showing.
      boolean showing = isVisible();
      if (showing)
      {
        Component p = TabPanelPage.this.getParent();
        showing = p.isShowing();
      }
      return showing;
    }

    public boolean contains(Point point)
    {
      Rectangle r = getBounds();
      if (r == null)
        return false;

      return r.contains(point);
    }

    public Point getLocationOnScreen()
    {
      // Returns null when not showing, as getBounds does.
      if (!isShowing())
        return null;

      Point p = TabPanelPage.this.getParent().getLocationOnScreen();
      Point pg = getLocation();
      // getLocation builds a new Point, so translating it leaves the bounds untouched.
      pg.translate(p.x, p.y);
      return pg;
    }

    public Point getLocation()
    {
      Rectangle r = getBounds();
      if (r == null)
        return null;

      return new Point(r.x, r.y);
    }

    public void setLocation(Point point)
    {
    }

    public Rectangle getBounds()
    {
      // When not showing, there are no bounds, and contains and getSize fall back to false and
      // null.
      if (!isShowing())
        return null;

      TabBarItem tbi = TabPanelPage.this.getTabBarItem();
      Rectangle r = tbi.getOuterBounds();

      // Tab bounds are relative to the tab bar; offset them into the panel
      Point p = TabPanelPage.this.getParent().getTabBar().getLocation();
      // For example, outer bounds (10,0,60,24) with the tab bar at (0,20) become (10,20,60,24).
      r.x += p.x;
      r.y += p.y;
      return r;
    }

    public void setBounds(Rectangle r)
    {
    }

    public Dimension getSize()
    {
      Rectangle r = getBounds();
      if (r == null)
        return null;

      return new Dimension(r.width, r.height);
    }

    public void setSize(Dimension dim)
    {
    }

    public Accessible getAccessibleAt(Point point)
    {
      // Every point maps to the content; the point itself is not checked.
      Component c = TabPanelPage.this.getContent();
      return (c instanceof Accessible) ? (Accessible)c : null;
    }
    public boolean isFocusTraversable()
    {
      // The tab takes no focus of its own, so the focus methods below do nothing.
      return false;
    }

    public void requestFocus()
    {
    }

    public void addFocusListener(FocusListener flistener)
    {
    }

    public void removeFocusListener(FocusListener flistener)
    {
    }
  }

  private TabPanel _parentTabPanel;
  private TabBarItem _item;
  private Component _content;
  private AccessibleContext _accessibleContext;
}
