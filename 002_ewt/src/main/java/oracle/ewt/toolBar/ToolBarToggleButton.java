package oracle.ewt.toolBar;

import java.awt.Image;

import javax.accessibility.AccessibleContext;
import javax.accessibility.AccessibleRole;
import javax.accessibility.AccessibleState;
import javax.accessibility.AccessibleStateSet;
import javax.accessibility.AccessibleValue;

import oracle.bali.share.util.IntegerUtils;
import oracle.ewt.graphics.ImageSet;

public abstract class ToolBarToggleButton extends ToolBarButton
{
  protected ToolBarToggleButton()
  {
  }

  protected ToolBarToggleButton(int id, Image icon)
  {
    super(id, icon);
  }

  protected ToolBarToggleButton(int id, ImageSet decorations)
  {
    super(id, decorations);
  }

  protected ToolBarToggleButton(int id, Image icon, String label)
  {
    super(id, icon, label);
  }

  protected ToolBarToggleButton(int id, ImageSet decorations, String label)
  {
    super(id, decorations, label);
  }

  /**
   * Returns the state of the button. True if the toggle button 
   * is selected, false if it's not.
   * @return true if the toggle button is selected, otherwise false
   */
  public boolean getState ()
  {
    return _state;
  }

  /**
   * Sets the state of the button. Note that this method does not
   * trigger actionEvents.
   * @param state true if the button is selected, otherwise false
   */
  public void setState (boolean state)
  {
    if (state != _state)
    {
      _state = state;

      // Repaint because the image state may have changed
      paintItem();

      AccessibleContext ac = accessAccessibleContext();
      if (ac != null)
      {
        AccessibleState checked_state = AccessibleState.CHECKED;
        // The change is reported as CHECKED appearing or disappearing, with null for the absent
        // side.
        AccessibleState old_state = ( state ? null : checked_state );
        AccessibleState new_state = ( state ? checked_state : null );

        ac.firePropertyChange(AccessibleContext.ACCESSIBLE_STATE_PROPERTY, old_state, new_state);
      }
    }
  }

  
  protected boolean isPressed()
  {
    // Pressed look is the selected state flipped while armed: a selected button pressed again
    // looks released.
    boolean stateMismatch = getState() != isArmed();
    return stateMismatch;
  }


  protected AccessibleContext createAccessibleContext()
  {
    return new ToggleAccess();
  }


  public class ToggleAccess 
    extends ButtonAccess 
    implements AccessibleValue
  {
    public AccessibleRole getAccessibleRole()
    {
      return AccessibleRole.CHECK_BOX;
    }


    public AccessibleStateSet getAccessibleStateSet()
    {
      AccessibleStateSet set = super.getAccessibleStateSet();
      if (getState())
        set.add(AccessibleState.CHECKED);
      return set;
    }


    public AccessibleValue getAccessibleValue()
    {
      return this;
    }


    public Number getCurrentAccessibleValue()
    {
      return IntegerUtils.getInteger(getState() ? 1 : 0);
    }


    public boolean setCurrentAccessibleValue(Number n)
    {
      // Any nonzero value selects the button; as with setState, no action event fires.
      setState(n.intValue() != 0);
      return true;
    }


    public Number getMinimumAccessibleValue()
    {
      // The range is always [0, 2)
      return IntegerUtils.getInteger(0);
    }


    public Number getMaximumAccessibleValue()
    {
      // The range is always [0, 2)
      return IntegerUtils.getInteger(1);
    }

  }


  private boolean _state;
}
