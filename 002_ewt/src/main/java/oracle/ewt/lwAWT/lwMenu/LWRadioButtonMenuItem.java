package oracle.ewt.lwAWT.lwMenu;

import java.awt.Component;
import java.awt.Container;

import javax.accessibility.AccessibleContext;
import javax.accessibility.AccessibleRole;
import javax.accessibility.AccessibleState;
import javax.accessibility.AccessibleValue;

import oracle.bali.share.util.IntegerUtils;

/**
 * An lightweight AWT-style menu item with RadioButton semantics.
 *
 * <p>At construction time, an optional text label and initial state
 * may be specified.</p>
 *
 * <p>Clicking on a radio menu item selects it and deselects any other item.
 * It is important to keep in mind the semantics of radio button menu items.
 * While a single radio menu item may be neither selected nor deselected, a set
 * of radio button menu items generally have at most one selected item.
 * To enforce these semantics, you must use a
 * {@link LWMenuItemGroup}.</p>
 *
 * <p>A simple use of this class assumes a "virtual" group corresponding to
 * contiguous radio button menu items in a {@link LWMenu menu} or
 * {@link LWMenuBar menu bar}. Auto-coordination occurs when a radio button menu
 * item is either added to a menu, or its state changes.
 *
 * <p>It is the programmer's responsibility to ensure that a radio button menu
 * item is not inserted in between two existing radio button menu items when
 * this level of grouping is used. Otherwise, there's no guarantee that any
 * radio button menu items will be initially checked. To ensure a checked radio
 * button menu item, you can call {@link #setState}.</p>
 *
 * <p>For greater control over which radio button menu items belong to a group,
 * you may create a {@link LWMenuItemGroup}. You may then specify,
 * for each radio button menu item, which group it belongs to
 * (via {@link #setMenuItemGroup}.) Note that if you do this, you must
 * also ensure that the same {@link LWMenuItemGroup menu item group}
 * instance is used for all radio button menu items in the group.</p>
 *
 * @see LWCheckBoxMenuItem
 * @see LWMenuItemGroup
 *
 */

public class LWRadioButtonMenuItem extends LWMenuItem
{
  /**
   * Constructs a radio button menu item with no
   * label and a false state.
   */
  public LWRadioButtonMenuItem()
  {
    this("", false);
  }

  /**
   * Constructs a radio button menu item with a
   * specified label and a false state.
   *
   * @param label  the label string
   */
  public LWRadioButtonMenuItem(String label)
  {
    this(label, false);
  }

  /**
   * Constructs a radio button menu item with a
   * specified label and state.
   *
   * @param label  the label string
   * @param state  whether the menu item is in the selected state
   */
  public LWRadioButtonMenuItem(String label, boolean state)
  {
    super(label);
    // The constructor only stores the flag; coordination with siblings or a group waits until
    // addNotify or setMenuItemGroup, so constructing a checked item never unchecks others.
    _state = state;
  }

  /**
   * Sets the state to true and then fires an action event.
   */
  public void activate()
  {
    // State is set before the action event fires, so listeners see this item already selected and
    // its siblings already cleared.
    this.setState(true);
    super.activate();
  }

  /**
   * Gets this menu item's menu item group.
   * @return the {@link LWMenuItemGroup menu item group} that
   *         this menu item belongs to.
   */
  public LWMenuItemGroup getMenuItemGroup()
  {
    return _group;
  }

  /**
   * Gets the state of this radio button menu item.
   * @return <code>true</code> if this menu item is
   *         in the selected state; <code>false</code> otherwise.
   */
  public boolean getState()
  {
    return _state;
  }

  /**
   * Sets the {@link LWMenuItemGroup radio button menu item group} that
   * this menu item belongs to.
   * @param  group  the {@link LWMenuItemGroup menu item group} that
   *         should perform auto-coordination for this menu item.
   */
  public void setMenuItemGroup(LWMenuItemGroup group)
  {
    // Moving between groups releases the selection in the old group first, so a group never keeps
    // pointing at an item that no longer belongs to it.
    LWMenuItemGroup oldGroup = getMenuItemGroup();

    if (group != oldGroup)
    {
      if (oldGroup != null)
      {
        if (oldGroup.getSelectedMenuItem() == this)
        {
          oldGroup.setSelectedMenuItem(null);
        }
      }

      _group = group;

      if (group != null)
      {
        // An unchecked item joining a group leaves that group's current selection alone; only a
        // checked item takes it over.
        if (getState())
        {
          group.setSelectedMenuItem(this);
        }
      }
    }
  }

  /**
   * Sets the state of this radio button menu item.
   * @param state  whether this menu item
   *        should be in a selected state.
   *        If the state changed, an "accessibleState" property
   *        change event is sent to assistive technologies.
   * @see javax.accessibility.AccessibleState
   */
  public void setState(boolean state)
  {
    // The equality guard stops recursion: _autocoordinate calls setState(false) on siblings, which
    // do nothing further because false never coordinates.
    if (_state != state)
    {
      _state = state;

      repaint();

      fireBooleanPropertyChange(PROPERTY_STATE, state);

      // Notify assistive technologies of state change
      AccessibleContext ctx = accessAccessibleContext();

      if (ctx != null)
      {
        AccessibleState selected   = AccessibleState.CHECKED;
        AccessibleState unselected = null;
        // The state being left is the old value and the state being entered is the new one; a null
        // on either side means CHECKED was absent.
        ctx.firePropertyChange(AccessibleContext.ACCESSIBLE_STATE_PROPERTY,
                               state ? unselected : selected,
                               state ? selected   : unselected);
      }

      // Only turning an item on coordinates others; turning one off can leave a virtual group with
      // nothing checked.
      if (state)
      {
        _autocoordinate();
      }
    }
  }

  /**
   * Notification method invoked when this menu item
   * is hooked to a native peer.
   *
   * @see #removeNotify
   */
  public void addNotify()
  {
    super.addNotify();

    // If the item has been checked it must have been before
    // we were embedded into a container, so we have to coordinate
    // with other items now.
    if (getState())
    {
      // A checked item added to a container clears its contiguous ungrouped radio neighbours,
      // which is why inserting between two radio items may uncheck the previously checked one.
      _autocoordinate();
    }
  }

  public Object getUIClassID()
  {
    return "RadioButtonMenuItemUI";
  }

// ---   METHODS from LWMenuItem class   --------------------------------------

  protected int getPaintState()
  {
    int paintState = super.getPaintState();

    if (getState())
    {
      // selected paint state flag
      paintState |= 8;
    }

    return paintState;
  }

// ---   PRIVATE METHODS   ----------------------------------------------------

  private void _autocoordinate()
  {
    LWMenuItemGroup group = getMenuItemGroup();

    if (group != null)
    {
      group.setSelectedMenuItem(this);
    }
    else // Simulate radio semantics using the virtual group consisting
         // of all contiguous sibling menu items
    {
      // The tree lock keeps the sibling array consistent with the parent while neighbours are
      // being cleared.
      synchronized(getTreeLock())
      {
        Container parent = getParent();

        if (parent == null)
          return;

        Component comps[] = parent.getComponents();

        int myIndex;
        // If this item is not found, myIndex ends at comps.length, the forward scan does nothing
        // and the backward scan covers all trailing radio items.
        for (myIndex = 0; myIndex < comps.length; myIndex++)
        {
          if (comps[myIndex] == this)
            break;
        }

        for (int fwd = myIndex + 1; fwd < comps.length; fwd++)
        {
          // Each scan stops at the first non-radio component or the first item that has an
          // explicit group, so a virtual group is a contiguous run of ungrouped radio items.
          if (!(comps[fwd] instanceof LWRadioButtonMenuItem))
            break;

          LWRadioButtonMenuItem radio = (LWRadioButtonMenuItem) comps[fwd];

          if (radio.getMenuItemGroup() != null)
            break;

          radio.setState(false);
        }

        for (int rev = myIndex - 1; rev >= 0; rev--)
        {
          if (!(comps[rev] instanceof LWRadioButtonMenuItem))
            break;

          LWRadioButtonMenuItem radio = (LWRadioButtonMenuItem) comps[rev];

          if (radio.getMenuItemGroup() != null)
            break;

          radio.setState(false);
        }
      }
    }
  }

  protected AccessibleContext createAccessibleContext()
  {
    return new RadioAccess();
  }

// ---   INNER CLASS HANDLING ACCESSIBILITY   ---------------------------------

  /**
   * Provide the accessibility support for this menu.
   * Provide the access to methods from AccessibleValue and AccessibleRole.
   */
  private class RadioAccess extends Access implements AccessibleValue
  {
    public AccessibleRole getAccessibleRole()
    {
      return AccessibleRole.RADIO_BUTTON;
    }

    public AccessibleValue getAccessibleValue()
    {
      return this;
    }

    public Number getCurrentAccessibleValue()
    {
      // The value range is 0 to 1, matching getMinimumAccessibleValue and
      // getMaximumAccessibleValue.
      int value = (LWRadioButtonMenuItem.this.getState() ? 1 : 0);
      return IntegerUtils.getInteger(value);
    }

    public boolean setCurrentAccessibleValue(Number n)
    {
      // Any non-zero number selects the item; zero deselects it. The return value is always true.
      LWRadioButtonMenuItem.this.setState(n.intValue() != 0);
      return true;
    }

    public Number getMinimumAccessibleValue()
    {
      return IntegerUtils.getInteger(0);
    }

    public Number getMaximumAccessibleValue()
    {
      return IntegerUtils.getInteger(1);
    }
  }

  public static String PROPERTY_STATE = "state";

  private boolean          _state;
  private LWMenuItemGroup  _group;
}
