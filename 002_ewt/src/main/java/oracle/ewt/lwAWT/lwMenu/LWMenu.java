package oracle.ewt.lwAWT.lwMenu;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.accessibility.Accessible;
import javax.accessibility.AccessibleContext;
import javax.accessibility.AccessibleRole;
import javax.accessibility.AccessibleSelection;
import javax.accessibility.AccessibleState;

import oracle.ewt.lwAWT.ImmediatePainter;
import oracle.ewt.lwAWT.lwMenu.laf.HorzMenuController;
import oracle.ewt.plaf.MenuUI;
import oracle.ewt.popup.PopupOwner;
import oracle.ewt.popup.PopupUtils;
import oracle.ewt.thread.Task;
import oracle.ewt.thread.TaskEvent;
import oracle.ewt.thread.TaskScheduler;
import oracle.ewt.util.LocaleUtils;

/**
 * A menu item that opens a popup submenu.
 *
 * @see LWMenuItem
 **/
public class LWMenu extends LWMenuItem
  implements LWMenuInvoker
{
  public LWMenu()
  {
  }

  public LWMenu(String label, LWPopupMenu subMenu)
  {
    super(label);
    _subMenu    = subMenu;
  }

  /**
   * This shows the submenu at once and selects its first item. It has no effect if there is no
   * submenu or it is already displayed.
   */
  public void activate()
  {
    LWPopupMenu subMenu = getSubMenu();

    if ((subMenu != null) && !isSubMenuDisplayed())
    {
      setSubMenuDisplayed(true);

      LWMenuItem nextItem = MenuUtils.getNextItem(subMenu, null);
      if (nextItem != null)
      {
        nextItem.setSelected(true);
      }
    }
  }

  public LWPopupMenu getSubMenu()
  {
    return (_subMenu);
  }

  // ---------------------------
  // Overridden from LWMenuItem
  // ---------------------------
  public void handleAccelerator(KeyEvent keyEvent)
  {
    LWPopupMenu subMenu = getSubMenu();

    // If we have a submenu, we want to give the submenu a crack at
    // handling the event.  First, though, the submenu has to be
    // enabled.
    if (isEnabled() && (subMenu != null))
    {
      subMenu.handleAccelerator(keyEvent);

      if (keyEvent.isConsumed())
        return;
    }

    super.handleAccelerator(keyEvent);
  }

  public boolean isSubMenuDisplayed()
  {
    return (_displayed);
  }

  // ---------------------------
  // Overridden from LWMenuItem
  // ---------------------------
  public void processMenuKeyEvent(KeyEvent keyEvent)
  {
    // An open submenu gets menu keys first, so navigation goes to the deepest displayed level.
    if (isSubMenuDisplayed())
    {
      getSubMenu().processMenuKeyEvent(keyEvent);

      if (keyEvent.isConsumed())
        return;
    }

    super.processMenuKeyEvent(keyEvent);
  }

  public final void setSubMenuDisplayed(boolean displayed)
  {
    setSubMenuDisplayed(displayed, 0);
  }

  public final void setSubMenuDisplayed(
    boolean displayed,
    int     delay)
  {
    setSubMenuDisplayed(displayed, delay, displayed);
  }

  public void setSubMenuDisplayed(
    boolean displayed,
    int     delay,
    boolean select)
  {
    LWPopupMenu menu = getSubMenu();
    if (menu == null)
      return;

    synchronized (getTreeLock())
    {
      // With no delay, any pending timed popup or popdown is dropped, and _displayed is resynced
      // to the real popup state before it is compared below. Without this, a stale flag left by an
      // earlier delayed request could make the call below do nothing.
      if ((delay ==  0) && (displayed != menu.isPoppedUp()))
      {
        _cancelPopdown();
        _cancelPopup();
        _displayed = menu.isPoppedUp();
      }
    }

    // Only a real change of state repaints, selects and schedules; a repeated request for the
    // current state does nothing past the resync above.
    if (displayed != isSubMenuDisplayed())
    {
      ImmediatePainter iPainter =
        _getImmediatePainter();

      if (iPainter != null)
      {
        // Force immediate repainting into existence
        iPainter.freezeRepaints();
      }

      try
      {
        if (select)
          // If we're displayed, then we need to highlight,
          // but we don't need to kill some deeper submenu
          // (we only need to do that deeper down - why bother
          //  going and fetching fresh submenus for the hierachy?)
          setSelected(displayed, true, false);

        // because we can interpose a delay, we need this to 
        // be separate from the submenu's isPoppedUp()
        _displayed = displayed;
      
        if (!displayed)
        {
          _schedulePopdown(delay);
        }
      }
      finally
      {
        if (iPainter != null)
        {
          iPainter.unfreezeRepaints();
        }
      }

      // The popup is scheduled after repaints are unfrozen, outside the try block. The popdown, by
      // contrast, runs while repaints are frozen.
      if (displayed)
      {
        _schedulePopup(delay);
        LWMenuItemContainer parent = getMenuItemContainer();
        if (parent instanceof LWMenuBar)
        {
          LWMenuBar menuBar = (LWMenuBar)parent;
          // When the parent is a menu bar, this client property is set on every display of a
          // submenu and is never cleared here.
          menuBar.putClientProperty(
                    HorzMenuController._CLIENTPROP_DISPLAY_SUBMENU,
                    Boolean.TRUE
                    );
        }
      }
    }
  }

  protected Rectangle getPopupOverBounds()
  {
    return (((MenuUI)getUI()).getPopupOverBounds(this));
  }

  // ---------------------------
  // Overridden from LWMenuItem
  // ---------------------------
  protected final void setSelected(boolean selected, boolean isConstruct)
  {
    setSelected(selected, isConstruct, true);
  }

  protected void setSelected(
    boolean selected,
    boolean isConstruct,
    boolean showSubMenus)
  {
    if (selected != isSelected())
    {
      // Deselection closes the submenu first, unless the caller passes showSubMenus false.
      // setSubMenuDisplayed does that when it selects this item itself, which keeps the two
      // methods from calling each other in a loop.
      if (!selected && showSubMenus)
      {
        setSubMenuDisplayed(false);
      }

      super.setSelected(selected, isConstruct);

      // Notify Assistive Tech
      AccessibleContext accessContext =
        (AccessibleContext)accessAccessibleContext();

      if (accessContext != null)
      {
        // The state change is sent as an old/new pair: SELECTED appears as the new value on
        // selection and as the old value on deselection.
        accessContext.firePropertyChange(
          AccessibleContext.ACCESSIBLE_STATE_PROPERTY,
          selected ?
            null :
            AccessibleState.SELECTED,

          selected ?
            AccessibleState.SELECTED :
            null
        );
      }
    } // end if
  }

  // ---------------------------
  // Overridden from superclass
  // ---------------------------
  protected void updateLocale(Locale oldLocale, Locale newLocale)
  {
    super.updateLocale(oldLocale, newLocale);
    LWPopupMenu subMenu = getSubMenu();

    if (subMenu != null)
      subMenu.updateLocale(oldLocale, newLocale);
  }

  // ---------------------------
  // Overridden from superclass
  // ---------------------------
  protected void updateReadingDirection(int readingDirection)
  {
    super.updateReadingDirection(readingDirection);
    LWPopupMenu subMenu = getSubMenu();

    if (subMenu != null)
      subMenu.setReadingDirection(readingDirection);
  }
  
  private class MenuAccess extends Access implements AccessibleSelection
  {
    public AccessibleRole getAccessibleRole()
    {
      return AccessibleRole.MENU;
    }

    /**
     * Only Accessible components of the submenu count, and getAccessibleChild uses the same
     * indexing. An index out of range returns null.
     */
    public int getAccessibleChildrenCount()
    {
      LWPopupMenu menu = getSubMenu();

      if (menu == null)
        return 0;

      // Count the accessible items in the submenu.
      int count = 0;

      Component[] children = menu.getContent().getComponents();

      for (int i = 0; i < children.length; i++)
      {
        if (children[i] instanceof Accessible)
        {
          count++;
        }
      }

      return count;
    }

    public Accessible getAccessibleChild(int i)
    {
      LWPopupMenu menu = getSubMenu();

      if (menu == null)
        return null;

      // Find the i-th accessible item in the submenu.
      Component[] children = menu.getContent().getComponents();

      int count = 0;
      for (int j = 0; j < children.length; j++)
      {
        if (children[j] instanceof Accessible)
        {
          if (count == i)
          {
            Accessible a = (Accessible) children[j];
            // The parent is set again on every lookup, so each child reports this menu as its
            // parent.
            a.getAccessibleContext().setAccessibleParent(LWMenu.this);
            return a;
          }
          else
          {
            count++;
          }
        }
      }

      return null;
    }

    /**
     * The last action index is the extra toggle action, so the inherited actions keep their own
     * indices.
     */
    public int getAccessibleActionCount()
    {
      int count = super.getAccessibleActionCount();

      // Menus have one extra action: toggling the drop-down
      return (count + 1);
    }

    public String getAccessibleActionDescription(int i)
    {
      if (i == (getAccessibleActionCount() - 1))
      {
        ResourceBundle messages =
          ResourceBundle.getBundle(
            _RESOURCE_BUNDLE,
            LocaleUtils.getTranslationLocale(getLocale())
          );
        return (messages.getString("TOGGLE_DROP_DOWN"));
      }
      return (super.getAccessibleActionDescription(i));
    }

    public boolean doAccessibleAction(int i)
    {
      // The toggle works only while enabled. A disabled item passes that index to the superclass
      // instead.
      if (isEnabled() && (i == (getAccessibleActionCount() - 1)))
      {
        // Toggle the display for the sub-menu
        setSubMenuDisplayed(!isSubMenuDisplayed());
        return (true);
      }
      else
        return (super.doAccessibleAction(i));
    }

    public AccessibleSelection getAccessibleSelection()
    {
      return this;
    }

    /**
     * At most one item can be selected, so the count is 0 or 1 and only index 0 returns anything.
     */
    public int getAccessibleSelectionCount()
    {
      if (getSubMenu() == null)
      {
        return 0;
      }
      else if (getSubMenu().getSelectedItem() != null)
      {
        return 1;
      }
      else
      {
        return 0;
      }
    }

    public Accessible getAccessibleSelection(int i)
    {
      if (i != 0)
        return null;

      LWPopupMenu menu = getSubMenu();

      if (menu == null)
        return null;


      return menu.getSelectedItem();
    }

    public boolean isAccessibleChildSelected(int i)
    {
      Accessible selection = getAccessibleSelection(0);

      if (selection == null)
      {
        return false;
      }
      else
      {
        return (getAccessibleChild(i) == selection);
      }
    }

    public void addAccessibleSelection(int i)
    {
      Accessible child = getAccessibleChild(i);

      if (child instanceof LWMenuItem)
      {
        ((LWMenuItem)child).setSelected(true);

        if (child instanceof LWMenu)
        {
          ((LWMenu)child).activate();
        }
      }
    }

    public void removeAccessibleSelection(int i)
    {
      Accessible child = getAccessibleChild(i);

      if (child instanceof LWMenuItem)
      {
        ((LWMenuItem)child).setSelected(false);
      }
    }

    public void clearAccessibleSelection()
    {
      Accessible selection = getAccessibleSelection(0);

      if (selection instanceof LWMenuItem)
      {
        ((LWMenuItem)selection).setSelected(false);
      }
    }

    public void selectAllAccessibleSelection()
    {
      // does nothing, as nothing really to select.
    }
  }

  // ----------------------------------
  // Overridden from LWMenuItem (Access)
  // ----------------------------------
  protected AccessibleContext createAccessibleContext()
  {
    LWPopupMenu submenu = _subMenu;

    // The submenu's accessible parent is set here because setSubMenu does this only once a context
    // exists.
    if (submenu != null)
    {
      submenu.getAccessibleContext().setAccessibleParent(this);
    }

    return (new MenuAccess());
  }

  /**
   * Any open popup of the old submenu is closed at once before the swap, so it is never left
   * showing without an owner. Accessibility parents and events are updated only if an accessible
   * context has already been created.
   */
  public void setSubMenu(LWPopupMenu subMenu)
  {    
    if (subMenu == _subMenu)
      return;

    AccessibleContext accessContext = (AccessibleContext)
      accessAccessibleContext();

    LWPopupMenu oldSubMenu = _subMenu;

    if ((accessContext != null) && (oldSubMenu != null))
    {
      oldSubMenu.getAccessibleContext().setAccessibleParent(null);

      // notify AT
      accessContext.firePropertyChange(AccessibleContext.ACCESSIBLE_CHILD_PROPERTY,
                                       oldSubMenu.getAccessibleContext(),
                                       null);
    }

    _schedulePopdown(0);
    _displayed = false;
    _subMenu = subMenu;

    if ((accessContext != null) && (subMenu != null))
    {

      subMenu.getAccessibleContext().setAccessibleParent(this);

      // notify AT
      accessContext.firePropertyChange(AccessibleContext.ACCESSIBLE_CHILD_PROPERTY,
                                       null,
                                       subMenu.getAccessibleContext());
    }
  }

  // ---------------------------
  // Implemented methods of
  // LWMenuInvoker interface
  // ---------------------------
  public void cancelDismissal()
  {
    _cancelPopdown();
    setSubMenuDisplayed(true);

    LWMenuInvoker invoker = getMenuItemContainer().getMenuInvoker();
    if (invoker != null)
    {
      invoker.cancelDismissal();
    }
  }

  /**
   * This closes the submenu and deselects this item, then passes the dismissal up to the enclosing
   * invoker. Repaints stay frozen throughout, so the chain is redrawn once.
   */
  public void dismissMenu()
  {
    ImmediatePainter iPainter =
      _getImmediatePainter();

    if (iPainter != null)
    {
      // Force immediate repainting into existence
      iPainter.freezeRepaints();
    }

    try
    {
      setSubMenuDisplayed(false, 0);
      setSelected(false);

      // This should *always* be a LWMenuItemContainer,
      // but if it not due to someone forgetting to put us
      // in a menu, then we don't want to go boom.
      LWMenuItemContainer container = getMenuItemContainer();

      if (container != null)
      {
        LWMenuInvoker invoker = container.getMenuInvoker();

        if (invoker != null)
        {
          invoker.dismissMenu();
        }
      }
    }
    finally
    {
      if (iPainter != null)
      {
        iPainter.unfreezeRepaints();
      }
    }
  }

  public Component getInvokerComponent()
  {
    return (this);
  }

  // --------------------------------
  // Overridden from LWMenuItem
  // --------------------------------
  public Object getUIClassID()
  {
    return "MenuUI";
  }

  // --------------------------------------------------------------
  // Handles the task of dismissing this menu.
  // --------------------------------------------------------------
  final void __popdown()
  {
    synchronized (getTreeLock())
    {
      ImmediatePainter iPainter =
        _getImmediatePainter();

      if (iPainter != null)
      {
        // Force immediate repainting into existence
        iPainter.freezeRepaints();
      }

      try
      {
        LWPopupMenu menu = getSubMenu();
        // The submenu is painted immediately before popdown while repaints are frozen, so the area
        // it uncovers is redrawn in one pass.
        menu.paintImmediate();
        menu.popdown();
        _popdownTask = null;
      }
      finally
      {
        if (iPainter != null)
        {
          iPainter.unfreezeRepaints();
        }
      }
    }
  }

  // ------------------------------------------------------------
  // Handles the task of popping up this menu.
  // ------------------------------------------------------------
  final void __popup()
  {
    synchronized (getTreeLock())
    {
      LWPopupMenu menu = getSubMenu();
      _showPopupMenu();
      _popupTask = null;
    }
  }

  private void _cancelPopdown()
  {
    synchronized (getTreeLock())
    {
      if (_popdownTask != null)
      {
        TaskScheduler.getDefaultTaskScheduler().cancel(_popdownTask);
        _popdownTask = null;
      }
    }
  }

  private void _cancelPopup()
  {
    synchronized (getTreeLock())
    {
      if (_popupTask != null)
      {
        TaskScheduler.getDefaultTaskScheduler().cancel(_popupTask);
        _popupTask = null;
      }
    }
  }

  // ------------------------------------------------------------
  // Returns this menu's ImmediatePainter, if it has one.
  // ------------------------------------------------------------
  private ImmediatePainter _getImmediatePainter()
  {
    PopupOwner owner = PopupUtils.findBottomPopupOwner(this);

    if (owner == null)
    {
      return (null);
    }

    Component comp = (Component) owner;

    do
    {
      if (comp instanceof ImmediatePainter)
      {
        return (ImmediatePainter) comp;
      }
      comp = comp.getParent();
    }
    while (comp != null);

    return (null);
  }

  // ------------------------------------------------------------
  // Schedule this menu for popdown.  A 0-time delay should immediately
  // dismiss the menu.  If a positive time delay is specified, then
  // the popdown is scheduled with a timer.  If the menu is scheduled
  // for popdown with a non-zero delay, then a second call with a zero
  // delay will immediately dismiss the menu (a timer won't get in the
  // way).  However, two successive calls with a non-zero delay will
  // schedule the menu twice.
  // ------------------------------------------------------------
  private void _schedulePopdown(int delay)
  {
    synchronized (getTreeLock())
    {
      LWPopupMenu menu = getSubMenu();

      if (menu == null)
        return;

      // A pending popup is cancelled first, so a popup that was delayed cannot reappear after this
      // popdown request.
      _cancelPopup();

      if (menu.isPoppedUp())
      {
        if (delay == 0)
        {
          _cancelPopdown();
          __popdown();
        }
        else if (_popupTask == null)
        {
          PopdownTask task = new PopdownTask();
          TaskScheduler.getDefaultTaskScheduler().schedule(task, delay);
          _popdownTask = task;
        }
      }
    }
  }

  // ------------------------------------------------------------
  // Schedule this menu for popup.  A 0-time delay should immediately
  // popup the menu.  If a positive time delay is specified, then
  // the popup is scheduled with a timer.  If the menu is scheduled
  // for popup with a non-zero delay, then a second call with a zero
  // delay will immediately popup the menu (a timer won't get in the
  // way).
  // ------------------------------------------------------------
  private void _schedulePopup(int delay)
  {
    synchronized (getTreeLock())
    {
      LWPopupMenu menu = getSubMenu();

      if (menu == null)
        return;

      // A pending popdown is cancelled first, so moving back onto this item keeps an open submenu
      // from closing on its timer.
      _cancelPopdown();

      if (!menu.isPoppedUp())
      {
        if (delay == 0)
        {
          _cancelPopup();
          __popup();
        }
        else if (_popupTask == null)
        {
          PopupTask task = new PopupTask();
          TaskScheduler.getDefaultTaskScheduler().schedule(task, delay);
          _popupTask = task;
        }
      }
    }
  }

  // ------------------------------------------------------------
  // Performs the popup
  // ------------------------------------------------------------
  private void _showPopupMenu()
  {
    LWPopupMenu subMenu   = getSubMenu();
    int[]       position  = null;

    // Orientation 0 gets a five-value placement hint and any other orientation a two-value one;
    // the popup receives whichever array was built, so its length tells the two cases apart.
    if (getMenuItemContainer().getOrientation() == 0)
    {
      // Placement hints for the popup, mirrored for right-to-left reading
      int xOffset;
      int yOffset;
      int overlap;
      int offsetC;
      int offsetD;

      position = new int[5];

      int readingDirection = this.getActualReadingDirection();
      // Reading direction 1 swaps the first two hints and also the third and fourth, so the
      // placement mirrors: 13/8/22/17 versus 8/13/17/22, with the last value 2 either way.
      if (readingDirection == 1)
      {
        xOffset = 13;
        yOffset = 8;
        overlap = 22;
        offsetC = 17;
        offsetD = 2;
      }
      else
      {
        xOffset = 8;
        yOffset = 13;
        overlap = 17;
        offsetC = 22;
        offsetD = 2;
      }

      position[0] = xOffset;
      position[1] = yOffset;
      position[2] = overlap;
      position[3] = offsetC;
      position[4] = offsetD;
    }
    else
    {
      position = new int[2];

      // For orientation other than 0, direction 1 gives a base of 15, so the hints are 17 and 16;
      // otherwise the base is 20, giving 22 and 21.
      int xOffset = (getActualReadingDirection() == 1) ?
        15 :
        20;
      position[0] = xOffset + 2;
      position[1] = xOffset + 1;
    }

    subMenu.popup(this, getPopupOverBounds(), position);
  }

  // ------------------------------------------------------------
  // Performs the popdown.
  private class PopdownTask
    implements Task
  {
    public void runTask(TaskEvent event)
    {
      __popdown();
    }
  }

  // ------------------------------------------------------------
  // Performs the popup.
  private class PopupTask
    implements Task
  {
    public void runTask(TaskEvent event)
    {
      __popup();
    }
  }

  // ------------------------------------------------------------
  // Name of the accessibility resource bundle
  static final String _RESOURCE_BUNDLE =
    "oracle.ewt.access.resource.AccessibilityBundle";

  private LWPopupMenu _subMenu;
  private boolean _displayed;
  private Task _popupTask;
  private Task _popdownTask;
}
