package oracle.ewt.tabPanel;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Point;
import java.awt.event.KeyEvent;
import java.util.Enumeration;
import java.util.Vector;

import javax.accessibility.Accessible;
import javax.accessibility.AccessibleContext;
import javax.accessibility.AccessibleRole;
import javax.accessibility.AccessibleSelection;
import javax.accessibility.AccessibleState;

import oracle.ewt.ColorScheme;
import oracle.ewt.access.AccessibleLWComponent;
import oracle.ewt.event.Cancelable;
import oracle.ewt.event.ListenerManager;
import oracle.ewt.help.HelpCapable;
import oracle.ewt.lwAWT.LWComponent;
import oracle.ewt.plaf.ComponentUI;
import oracle.ewt.tabBar.TabBar;
import oracle.ewt.tabBar.TabBarEvent;
import oracle.ewt.tabBar.TabBarItem;
import oracle.ewt.tabBar.TabBarListener;
import oracle.ewt.thread.Task;
import oracle.ewt.thread.TaskEvent;
import oracle.ewt.thread.TaskScheduler;

/**
 * The <code>TabPanel</code> class creates a component
 * in which there is 'tab' area containing tabs and consecutive
 * component area containing content.
 */
public class TabPanel extends LWComponent implements TabBarListener
{
  /**
   * A constant specifying the position of the tab row relative to the component.
   */
  public static final int TOP    = 0;

  /**
   * A constant specifying the position of the tab row relative to the component.
   */
  public static final int BOTTOM = 1;

  /**
   * A constant specifying the position of the tab row relative to the component.
   */
  public static final int LEFT   = 2;

  /**
   * A constant specifying the position of the tab row relative to the component.
   */
  public static final int RIGHT  = 3;

  /**
   * A constant specifying the position of the tab row relative to the component.
   */
  public static final int START  = 4;

  /**
   * A constant specifying the position of the tab row relative to the component.
   */
  public static final int END    = 5;

  /**
   * Creates a <code>TabPanel</code> with no tabs.
   */
  public TabPanel()
  {
    setLayout(new BorderLayout());

    TabBar tabBar = new TabBar();
    // The tab bar is given the panel's alignment directly, because setAlignment cannot forward it
    // until _tabBar is assigned.
    tabBar.setAlignment(getAlignment());
    _tabBar = tabBar;

    _pagePack     = new Vector();

    _sheet        = new TabPanelSheet(this);

    // The tab bar is added to the north region right after this, so TOP is the starting position.
    setOrientation(TOP);

    add(BorderLayout.NORTH, _tabBar);
    add(BorderLayout.CENTER, _sheet);

    tabBar.addTabBarListener(this);
 
	// The UI is installed last, once the tab bar and sheet exist, because setUI applies the
	// default backgrounds to both.
	updateUI(TabPanel.class);
  }

  /**
   * Returns the class ID of the UI delegate.
   */
  public Object getUIClassID()
  {
    return "TabbedPaneUI";
  }

  /**
   * Creates a new page with the given label and content and adds it
   * at the end of the TabPanel.
   *
   * @param text    The label of the new page.
   * @param content The content of the new page.

   * @return The new page.
   */
  public final TabPanelPage addPage(String text, Component content)
  {
    return addPage(text, content, null, false);
  }

  /**
   * Creates a new page with the given label and content and adds it
   * to the TabPanel.
   *
   * @param text      The label of the new page.
   * @param content   The content of the new page.
   * @param position  The page before which the new page is inserted,
   *                  or <code>null</code> to append it.
   * @param invisible Whether the new page is made invisible.

   * @return The new page.
   */
  public final TabPanelPage addPage(String text, Component content, TabPanelPage position, boolean invisible) 
  {
    TabPanelPage page = new TabPanelPage(content, text);
	if(invisible) {
      page.setVisible(false);
    }
    return addPage(page, position);
  }


  /**
   * Adds a TabPanelPage to the TabPanel.
   * If the page does not already exist in a TabPanel, its parent is
   * set to the specified TabPanel. 
   * If the page is already a member of a TabPanel, 
   * it is removed from the current TabPanel before adding to the specified TabPanel.
   *
   * @param page The new page.

   * @return The new page.
   */
  public final TabPanelPage addPage(TabPanelPage page)
  {
    return addPage(page, null);
  }


  /**
   * Adds a TabPanelPage to the TabPanel.
   * If the page does not already exist in a TabPanel, its parent is
   * set to the specified TabPanel. 
   * If the page is already a member of a TabPanel, 
   * it is removed from the current TabPanel before adding to the specified TabPanel.
   *
   * @param page     The new page.
   * @param position The page before which the new page is inserted,
   *                 or <code>null</code> to append it.

   * @return The new page.
   */
  public TabPanelPage addPage(TabPanelPage page, TabPanelPage position) 
  {
    TabBar tabBar = getTabBar();

    // A page belongs to at most one panel, so it is first detached from its current owner, which
    // may be this panel.
    TabPanel parentPane = page.getParent();
    if (parentPane != null)
    {
      parentPane.removePage(page);
    }

    Component content = page.getContent();
    // Content is added hidden; only _displaySelectedContents makes the selected page's content
    // visible.
    content.setVisible(false);
    _sheet.add(content);

    if (position == null)
    {
      // Appending to _pagePack and to the tab bar together keeps page index i matching tab item i.
      _pagePack.addElement(page);
      page.setParent(this);
      tabBar.addItem(page.getTabBarItem());
    }
    else
    {
      int index = getIndexOf(position);
      // The index comes from _pagePack and is reused as the tab bar index, so both lists must stay
      // in the same order; a position not in this panel gives -1, which insertElementAt rejects.
      _pagePack.insertElementAt(page, index);
      page.setParent(this);

      TabBarItem tbItem = tabBar.getItem(index);
      tabBar.addItem(page.getTabBarItem(), tbItem);
    }

    // Accessibility clients are told that the visible data changed; this does nothing until an
    // accessible context exists.
    __fireVisibleDataChanged();
    return page;
  }


  /**
   * Returns the page at index <code>index</code>.
   *
   * @param index The index of the page.
   *
   * @return The page found at <code>index</code>.
   *
   * @exception IllegalArgumentException If <code>index</code> is out of range
   */
  public TabPanelPage getPage(int index)
  {
    if ( (index < 0) ||
         (index >= getPageCount()) )
    {
      throw new IllegalArgumentException();
    }

    return (TabPanelPage)(TabPanelPage)_pagePack.elementAt(index);
  }


  /**
   * Returns the index of the specified page. 
   *
   * @param page The page to be found.
   * @return The index of <code>page</code>.
   */
  public int getIndexOf(TabPanelPage page)
  {
    if (page != null)
    {
      return _pagePack.indexOf(page);
    }
    return -1;
  }


  /**
   * Returns the currently selected page.
   *
   * @return The selected TabPanelPage.
   */
  public TabPanelPage getSelectedPage()
  {
    return _selectedPage;
  }


  /**
   * Returns the number of pages in this <code>TabPanel</code>.
   *
   * @return The number of pages forming the <code>TabPanel</code>.
   */
  public int getPageCount()
  {
    return _pagePack.size();
  }

  /**
   * Shows drop down menu with list of items.
   */
  public void showDropDownMenu()
  {
    getTabBar().showDropDownMenu();
  }

  /**
   * Removes all the tabs from this TabPanel.
   */
  public void removeAllPages()
  {
    getTabBar().removeAllItems();
    _sheet.removeAll();

    int count = getPageCount();
    // The index is decremented inside the getPage call, so the loop runs from count-1 down to 0
    // and ends once index is -1.
    for (int index = count - 1; index >= 0; )
    {
      TabPanelPage page = getPage(index--);
      page.setParent(null);
    }

    // The vector is cleared only after every page has been detached, because getPage reads from
    // it.
    _pagePack.removeAllElements();

    __fireVisibleDataChanged();
  }

  /**
   * Removes all the tabs and all the child components from this TabPanel.
   */
  public void removeAll()
  {
    removeAllPages();
    // After this the panel has no tab bar or sheet, and methods that use getTabBar() or _sheet
    // would fail.
    super.removeAll();
    _sheet = null;
    _tabBar = null;
  }

  /**
   * Removes the page from the TabPanel.
   *
   * @param page The page to be removed.
   *
   * @exception IllegalArgumentException If <code>page</code> is <code>null</code>.
   */
  public void removePage(TabPanelPage page)
  {
    if (page == null)
    {
      throw new IllegalArgumentException();
    }

    // Removing from the tab bar first lets it choose the replacement selection that is checked
    // below.
    getTabBar().removeItem(page.getTabBarItem());
    _sheet.remove(page.getContent());
    _pagePack.removeElement(page);
    page.setParent(null);
    if (page == _selectedPage)
    {
      TabBarItem item = getTabBar().getSelectedItem();
      if (item == null)
      {
        _selectedPage = null;
      }
      else
      {
        // The tab bar has already dropped this page's item and picked its own new selection, so
        // its index is read after _pagePack is updated to keep both lists aligned.
        _selectedPage = getPage(item.indexOf());
      }
    }

    __fireVisibleDataChanged();
  }


  /**
   * Set the orientation for tabs. 
   *
   * @param orientation The orientation for tabs. One of TOP, 
   *                    BOTTOM, LEFT, RIGHT.
   */
  public void setOrientation(int orientation)
  {
    TabBar tabBar = getTabBar();

    // Nothing is done when the orientation is unchanged, so the tab bar is not removed and added
    // again for no reason.
    if (orientation != tabBar.getOrientation())
    {
      remove(tabBar);
      tabBar.setOrientation(orientation);
      // The orientation is read back from the tab bar, so the layout region and the sheet use
      // whatever value the tab bar actually accepted.
      orientation = tabBar.getOrientation();

      if (orientation == TOP)
      {
        add(BorderLayout.NORTH, tabBar);
      }
      else if (orientation == BOTTOM)
      {
        add(BorderLayout.SOUTH, tabBar);
      }
      else if (orientation == LEFT)
      {
        add(BorderLayout.WEST, tabBar);
      }
      else //  RIGHT
      {
        add(BorderLayout.EAST, tabBar);
      }

      _sheet.setOrientation(orientation);

      repaint();
    }
  }


  /**
   * Set the background color for the content of the tab panel. 
   *
   * @param background The content background color.
   */
  public void setContentBackground(Color background)
  {
    // The flag stops later color scheme or UI changes from overriding this explicit color.
    _isContentBackgroundSet = true;
    _setContentBackground(background, background);
  }

  /**
   * The selected tab and the sheet share one background so the active tab looks joined to the
   * content.
   */
  private void _setContentBackground(Color selectedItemBackground, Color itemBackground)
  {
    getTabBar().setSelectedBackground(selectedItemBackground);
    _sheet.setBackground(itemBackground);
  }


  /**
   * Returns the position of the tab row relative to the component.
   * @return The tab row position
   */
  public int getOrientation()
  {
    return getTabBar().getOrientation();
  }

  /**
   * Returns the background color for the content of the tab panel.
   * @return The content background color.
   */
  public Color getContentBackground()
  {
    return _sheet.getBackground();
  }


  /**
   * Set the alignment of this component and of its tabs. 
   *
   * @param alignment The alignment.
   */
  public void setAlignment(int alignment)
  {
    super.setAlignment(alignment);

    TabBar tabBar = getTabBar();
    // The tab bar may still be null here: a superclass call can reach this method before the
    // constructor assigns _tabBar, and removeAll sets it to null.
    if (tabBar != null)
    {
      tabBar.setAlignment(alignment);
    }
  }


  /**
   * Adds a <code>TabPanelListener</code> to this <code>TabPanel</code>.
   * The listener will receive a <code>TabPanelEvent</code> when a new
   * tab is selected.
   *
   * @param listener The TabPanelListener to be added
   */
  public void addTabPanelListener(TabPanelListener listener)
  {
    if (_listeners == null)
    {
      _listeners = new ListenerManager();
    }

    _listeners.addListener(listener);
  }


  /**
   * Removes a <code>TabPanelListener</code> from this <code>TabPanel</code>.
   *
   * @param listener The TabPanelListener to be removed
   */
  public void removeTabPanelListener(TabPanelListener listener)
  {
    if (_listeners != null)
    {
      _listeners.removeListener(listener);
    }
  }

  public void tabBarSelectionChanged(TabBarEvent event)
  {
    TabPanelEvent tabEvent = null;
    boolean visibilityNeedsChange = false;

    TabPanelPage prevItemInfo = getSelectedPage();
    TabPanelPage page = null;

    synchronized (this)
    {
      if (prevItemInfo != null)
      {
        // The old tab's border is repainted so the sheet edge next to it is redrawn for the
        // deselected state.
        _sheet.repaintItemBorder(_getItemForPage(prevItemInfo));
      }

      TabBarItem item = event.getItem();

      if (item == null)
      {
        page = null;
      }
      else
      {
        _sheet.repaintItemBorder(item);

        page = getPage(item.indexOf());

        if (page != null)
        {
          // Check whether there is the help topic for the panel and page

          Component comp = page.getContent();
          String panelHelpTopic;

          if (comp instanceof HelpCapable)
          {
            panelHelpTopic = ((HelpCapable)comp).getHelpTopic();

            // The help topic goes to the tab bar only when it is the event source.
            if (event.getSource() instanceof TabBar)
            {
              ((TabBar)event.getSource()).setHelpTopic(panelHelpTopic);
            }
          }
        }
        else
        {
          if (event.getSource() instanceof TabBar) ((TabBar)event.getSource()).setHelpTopic(null);
        }
      }

      setSelectedPage(page);

      // When switching away from a shown page, display the new contents
      // after a delay; otherwise display them immediately.

      if (prevItemInfo != null && isShowing())
      { 
        if (_showTask == null)
        {
          _showTask = new ShowTask();
        }
        // The same ShowTask instance is rescheduled on every change, and it reads the selection
        // only when it runs, so it always shows the latest page.
        _sTaskScheduler.schedule(_showTask, _SHOW_PANEL_DELAY);
      }
      else 
      {
        visibilityNeedsChange = true;
      }

      tabEvent = new TabPanelEvent(this, 2001, page);
    }

    // The immediate display runs outside the synchronized block, after the selection has been
    // recorded.
    if (visibilityNeedsChange)
    {
      _displaySelectedContents();
    }

    // Listeners get the changed event only after the selection is stored, so getSelectedPage()
    // already returns the new page inside the callback.
    processEvent(tabEvent);

    // Fire the accessibility events for selection and state
    AccessibleContext ac = accessAccessibleContext();
    // Accessibility events are fired only when the selected page really changed and an accessible
    // context has already been created.
    if (ac != null && prevItemInfo != page)
    {
      if (prevItemInfo != null)
      {
        prevItemInfo.getAccessibleContext().firePropertyChange(
            AccessibleContext.ACCESSIBLE_STATE_PROPERTY,
            AccessibleState.SELECTED, null);
      }

      if (page != null)
      {
        page.getAccessibleContext().firePropertyChange(
            AccessibleContext.ACCESSIBLE_STATE_PROPERTY,
            null, AccessibleState.SELECTED);
      }

      ac.firePropertyChange(AccessibleContext.ACCESSIBLE_SELECTION_PROPERTY,
          Boolean.FALSE, Boolean.TRUE);
    }
  }

  public void tabBarSelectionChanging(TabBarEvent e)
  {
    // The changing event is delivered before the selection moves; cancelling the
    // TabPanelValidateEvent cancels the tab bar event, which assumes the tab bar passes a
    // Cancelable event here.
    TabPanelPage page = getPage(e.getItem().indexOf());

    TabPanelValidateEvent event = 
      new TabPanelValidateEvent(this, 2000, page);
    processEvent(event);
    if (event.isCancelled())
    {
      ((Cancelable)e).cancel();
    }
  }

  public void tabBarLayoutChanged(TabBarEvent e)
  {
    _sheet.repaintAllItems();
  }


  /**
   * Enables this TabPanel.
   */
  public void enable()
  {
    getTabBar().setEnabled(true);
    super.enable();
  }


  /**
   * Disables this component and makes sure that it does
   * not receive any events.
   */
  public void disable()
  {
    getTabBar().setEnabled(false);
    super.disable();
  }

  /**
   * Post-process a key being dispatched. Ctrl+Tab and Ctrl+Shift+Tab
   * move the tab selection forward and backward.
   */
  public void postProcessKey(KeyEvent event)
  {
    super.postProcessKey(event);
    // Only unconsumed Ctrl key presses on an enabled panel are handled here.
    if (!event.isConsumed()
        &&
        isEnabled()
        &&
        event.isControlDown()
       )
    {
      if ((event.getID() == KeyEvent.KEY_PRESSED)
          &&
          (event.getKeyCode() == KeyEvent.VK_TAB)
          &&
          isAncestorOf(event.getComponent())
         )
      {
        // Focus moves to the tab bar before the selection changes, so the new tab has keyboard
        // focus.
        getTabBar().requestFocus();

        if (event.isShiftDown())
        {
          getTabBar().moveSelection(false);
        }
        else
        {
          getTabBar().moveSelection(true);
        }

        event.consume();
        return;
      }
    }
  }


  /**
   * Synchronize the UI.
   */
  protected void updateUI(Class uiClass)
  {
    // Only a request for this exact class reinstalls the UI, which stops subclasses from updating
    // twice.
    if (uiClass == TabPanel.class)
      updateUI();
  }

  /**
   * Changes the scheme of colors used to paint the 
   * component.
   */
  public void setColorScheme(ColorScheme colorScheme)
  {
    super.setColorScheme(colorScheme);

    if (!_isContentBackgroundSet)
    {
      _setContentBackground(
        getUIDefaults().getColor("TabBar.selectedItemBackground"), 
        getUIDefaults().getColor("TabPanel.itemBackground"));
    }
  }

  protected void setUI(ComponentUI newUI)
  {
    super.setUI(newUI);

    if (newUI != null && !_isContentBackgroundSet)
    {
      _setContentBackground(
        getUIDefaults().getColor("TabBar.selectedItemBackground"), 
        getUIDefaults().getColor("TabPanel.itemBackground"));
    }
  }

  /**
   * Process an event.
   * @param event The event to process.
   */
  protected void processEventImpl(AWTEvent event)
  {
    if (event instanceof TabPanelEvent)
    {
      processTabPanelEvent((TabPanelEvent)event);
    }
    else
    {
      super.processEventImpl(event);
    }
  }


  /**
   * Dispatches a <code>TabPanelEvent</code> to the registered
   * <code>TabPanelListener</code>s.
   */
  protected void processTabPanelEvent(TabPanelEvent event)
  {
    if (_listeners != null) 
    {
      Enumeration listeners = _listeners.getListeners();
      if (listeners != null) 
      {
        while (listeners.hasMoreElements()) 
        {
          TabPanelListener listener = (TabPanelListener)listeners.nextElement();

          switch (event.getID())
          {
          // The id 2000 is the selection-changing event built in tabBarSelectionChanging.
          case 2000:
            listener.tabPanelSelectionChanging(event);
            break;
          // The id 2001 is the selection-changed event built in tabBarSelectionChanged.
          case 2001:
            listener.tabPanelSelectionChanged(event);
            break;
          }
        }
      }
    }
  }

  /**
   * Returns <code>TabBar</code> which contains the tabs.
   *
   * @return Tab bar.
   */
  protected TabBar getTabBar()
  {
    return _tabBar;
  }

  protected void setSelectedPage(TabPanelPage page)
  {
    _selectedPage = page;
  }

  protected AccessibleContext createAccessibleContext() 
  {
    return new Access();
  }


  protected String getDefaultName()
  {
    // The shared counter goes up for every default name, so each instance gets a different
    // numbered name.
    return getBaseClassName() + (_sInstanceCounter++);
  }

  void setContent(Component content, TabPanelPage page)
  {
    // Content cannot be null, because every page must have a component in the sheet.
    if (content == null)
    {
      throw new NullPointerException();
    }

    _sheet.remove(page.getContent());
    page.setPageContent(content);
    
    // Replacement content starts hidden, like content added by addPage, and is shown again only if
    // its page is selected.
    content.setVisible(false);
    _sheet.add(page.getLabel(), content);

    if (getSelectedPage() == page)
    {
      _displaySelectedContents();
    }
  }

  void _setLabel(String label, TabPanelPage page)
  {
    Component content = page.getContent();
    // The sheet stores content under its label, so a label change means removing the content and
    // adding it again.
    _sheet.remove(content);
    _sheet.add(label, content);

    if (getSelectedPage() == page)
    {
      content.setVisible(false);
      _displaySelectedContents();
    }
  }


  void _displaySelectedContents()
  {
    // Returning here when nothing is selected means getSelectedPage() is never dereferenced while
    // it is null.
    if (getTabBar().getSelectedItem() == null) // No selection
    {
      return;
    }

    _sheet.displayContents(getSelectedPage().getContent());
  }


  void __fireVisibleDataChanged()
  {
    AccessibleContext ac = accessAccessibleContext();
    if (ac != null)
    {
      ac.firePropertyChange(
        AccessibleContext.ACCESSIBLE_VISIBLE_DATA_PROPERTY, 
        Boolean.FALSE, Boolean.TRUE);
    }
  }

  private TabBarItem _getItemForPage(TabPanelPage page)
  {
    return page.getTabBarItem();
  }

  private class ShowTask implements Task
  {
    public void runTask(TaskEvent event)
    {
      _displaySelectedContents();
    }
  }

  private class Access 
    extends AccessibleLWComponent
    implements AccessibleSelection 
  {
    public Access()
    {
      super(TabPanel.this);
    }

    public AccessibleRole getAccessibleRole() 
    {
      return AccessibleRole.PAGE_TAB_LIST;
    }

    public int getAccessibleChildrenCount() 
    {
      return getPageCount();
    }

    public Accessible getAccessibleChild(int i) 
    {
      if (i >= 0 && i < getPageCount())
      {
        return getPage(i);
      }
      else
      {
        return null;
      }
    }

    public AccessibleSelection getAccessibleSelection() 
    {
      return this;
    }

    public Accessible getAccessibleAt(Point p) 
    {
      TabBar tabBar = getTabBar();

      Point loc = tabBar.getLocation();
      // The point is in panel coordinates and is shifted into the tab bar's own coordinates before
      // the tab is looked up.
      TabBarItem item = tabBar.getItemAt(p.x - loc.x, p.y - loc.y);
      if (item == null)
      {
        // A point outside every tab is taken to be over the content, which belongs to the selected
        // page.
        return getSelectedPage();
      }
      return getAccessibleChild(tabBar.getIndexOf(item));
    }

    public int getAccessibleSelectionCount() 
    {
      // At most one page is ever selected.
      return (getSelectedPage() == null ? 0 : 1);
    }

    public Accessible getAccessibleSelection(int i) 
    {
      if (i == 0) 
      {
        return getSelectedPage();
      } 
      else
      {
        return null;
      }
    }

    public boolean isAccessibleChildSelected(int i) 
    {
      if (i >= 0 && i < getPageCount()) 
      {
        TabPanelPage page = getPage(i);
        return(page == getSelectedPage());
      } 
      else 
      {
        return false;
      }
    }

    public void addAccessibleSelection(int i) 
    {
      // Selection goes through the page, so the normal tab bar selection events and listeners
      // still run.
      TabPanelPage page = getPage(i);
      page.setSelected(true);
    }

    public void removeAccessibleSelection(int i) 
    {
      // Not supported
    }

    public void clearAccessibleSelection() 
    {
      // Not supported
    }

    public void selectAllAccessibleSelection() 
    {
      // Not supported
    }
  }

  private static final int _SHOW_PANEL_DELAY = 200;

  private TabPanelSheet  _sheet;
  private TabBar         _tabBar;
  private Vector         _pagePack;
  private TabPanelPage   _selectedPage;
  private ListenerManager _listeners;

  private Task _showTask;

  private boolean        _isContentBackgroundSet;

  private static int _sInstanceCounter = 0;

  private static TaskScheduler _sTaskScheduler = TaskScheduler.getDefaultTaskScheduler();
}
