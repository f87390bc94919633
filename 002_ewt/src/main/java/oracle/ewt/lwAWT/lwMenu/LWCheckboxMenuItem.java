package oracle.ewt.lwAWT.lwMenu;

import javax.accessibility.AccessibleContext;
import javax.accessibility.AccessibleState;
import javax.accessibility.AccessibleStateSet;
import javax.accessibility.AccessibleValue;

import oracle.bali.share.util.IntegerUtils;

/**
 *
 * @see LWMenuItem
 */
public class LWCheckboxMenuItem 
                    extends LWMenuItem
{
  public static String PROPERTY_STATE = "state";

  ///////////////////////////////////////////////////////////////////////////
  // Constructors.
  ///////////////////////////////////////////////////////////////////////////

  /**
   * Create an unlabeled, unchecked menu item.
   */

  public LWCheckboxMenuItem()
  {
    this("", false);
  }

  /**
   * Create a labeled, unchecked menu item.
   */

  public LWCheckboxMenuItem(String label)
  {
    this(label, false);
  }

  /**
   * Create a labeled, checkable menu item.  The item's initial check
   * value is specified by CHECK.
   */

  public LWCheckboxMenuItem(String label, boolean check)
  {
    super(label);
    _state = check;
  }
  
  /**
   * Override default to switch the state.
   */

  public void activate()
  {
    // Set the state first, then activate.

    setState(!getState());
    super.activate();
  }
  
  ///////////////////////////////////////////////////////////////////////////
  // Access & Modify methods.
  ///////////////////////////////////////////////////////////////////////////

  public boolean getState()
  {
    return _state;
  }

  /**
   * Alter the check-state of this menu item.
   */

  public void setState(boolean state)
  {
    if (_state != state)
    {
      _state = state;
      repaint();

      // The property event fires only on a real change, because equal values return earlier.
      fireBooleanPropertyChange(PROPERTY_STATE, state);

      AccessibleContext access = accessAccessibleContext();
      if(access != null)
      {
        // Old and new values are swapped by state: CHECKED appears as the new value when checking
        // and as the old value when unchecking.
        AccessibleState astate = AccessibleState.CHECKED;
        access.firePropertyChange(
          AccessibleContext.ACCESSIBLE_STATE_PROPERTY,
          (state) ? null : astate,
          (state) ? astate : null);
      }
    }
  }
  
  ////////////////////////////////////////////////////////////////////////////
  // Convenience / internal use methods.
  ////////////////////////////////////////////////////////////////////////////

  public Object getUIClassID()
  {
    return "CheckboxMenuItemUI";
  }

  /**
   * Returns an integer representing the state of this MenuItem.
   * Bits are set for pressed, armed, enabled, and checked.
   */

  protected int getPaintState()
  {
    // 8 is the checked bit
    return super.getPaintState()
            | (getState() ? 8 : 0);
  }

  protected AccessibleContext createAccessibleContext()
  {
    return new CheckAccess();
  }

  ///////////////////////////////////////////////////////////////////////////
  // Instance variables
  ///////////////////////////////////////////////////////////////////////////

  private boolean        _state;
  private class CheckAccess extends Access implements AccessibleValue
  {
    public AccessibleStateSet getAccessibleStateSet()
    {
      AccessibleStateSet set = super.getAccessibleStateSet();
      set.add(AccessibleState.SELECTABLE);
      set.add(AccessibleState.FOCUSABLE);

      if(LWCheckboxMenuItem.this.isSelected())
      {
        set.add(AccessibleState.ARMED);
        set.add(AccessibleState.SELECTED);
        set.add(AccessibleState.FOCUSED);
      }

      if(LWCheckboxMenuItem.this.getState())
        set.add(AccessibleState.CHECKED);

      return set;
    }

    public AccessibleValue getAccessibleValue()
    {
      return this;
    }

    // Accessible Value Interface
    // --------------------------

    public Number getCurrentAccessibleValue()
    {
      // Checked reports 1 and unchecked reports 0.
      return IntegerUtils.getInteger(LWCheckboxMenuItem.this.getState() ? 1 : 0);
    }

    public boolean setCurrentAccessibleValue(Number value)
    {
      // Any nonzero value checks the item; a null value throws. The call always reports success.
      LWCheckboxMenuItem.this.setState(value.intValue() != 0);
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
}
