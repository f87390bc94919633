package oracle.bali.ewt.button;

import java.awt.Component;
import java.awt.LayoutManager;

import javax.accessibility.Accessible;
import javax.accessibility.AccessibleContext;
import javax.accessibility.AccessibleRole;
import javax.swing.JComponent;

import oracle.bali.ewt.LWComponent;
import oracle.bali.share.util.IntegerUtils;

/**
 * A button bar for dialogs.
 */
public class DialogButtonBar extends LWComponent implements Accessible
{
  /**
   * Constraint value for dialog button bar buttons, indicating a Help button
   */
  public static final Object CONSTRAINT_HELP   = IntegerUtils.getInteger(0);

  /**
   * Constraint value for dialog button bar buttons, indicating a Yes button
   */
  public static final Object CONSTRAINT_YES    = IntegerUtils.getInteger(1);

  /**
   * Constraint value for dialog button bar buttons, indicating a No button
   */
  public static final Object CONSTRAINT_NO     = IntegerUtils.getInteger(2);

  /**
   * Constraint value for dialog button bar buttons, indicating a Cancel button
   */
  public static final Object CONSTRAINT_CANCEL = IntegerUtils.getInteger(3);

  /**
   * Constraint value for dialog button bar buttons, indicating a Back button
   */
  public static final Object CONSTRAINT_BACK   = IntegerUtils.getInteger(4);

  /**
   * Constraint value for dialog button bar buttons, indicating a 'next' button
   */
  public static final Object CONSTRAINT_NEXT   = IntegerUtils.getInteger(5);

  /**
   * Constraint value for dialog button bar buttons, indicating a Finish button
   */
  public static final Object CONSTRAINT_FINISH = IntegerUtils.getInteger(6);

  /**
   * Constraint value for dialog button bar buttons, indicating an Apply button
   */
  public static final Object CONSTRAINT_APPLY  = IntegerUtils.getInteger(7);

  /**
   * Constraint value for dialog button bar buttons, indicating a Save button
   */
  public static final Object CONSTRAINT_SAVE  = IntegerUtils.getInteger(8);

  /**
   * Constraint value for dialog button bar buttons, indicating a button which
   * should not join.
   */
  public static final Object CONSTRAINT_NULL  = IntegerUtils.getInteger(9);


  /**
   * Constructs a new DialogButtonBar with no buttons.
   */
  public DialogButtonBar()
  {
    // The layout goes through super.setLayout because this class's own setLayout always throws.
    super.setLayout(new DialogBarLayout(this));

    setOpaque(false);

    ArrowKeyHandler.registerActions(this);
  }

  /**
   * You cannot modify the layout for a DialogButtonBar.
   * @param newLayout the new LayoutManager
   */
  @Override
  public void setLayout(LayoutManager newLayout)
  {
    // Layout is fixed at construction; any replacement is rejected so button placement stays with
    // DialogBarLayout.
    throw new IllegalArgumentException("Layout not settable");
  }

  ///////////////////////////////////////////////////////////////////////////
  /**
   * @return the accessible context for this DialogButtonBar.  The
   *    AccessibleContext takes the form of an AccessibleDialogButtonBar.
   */
  @Override
  public AccessibleContext getAccessibleContext()
  {
    // The accessible context is created lazily, once, and reused on every later call.
    if ( accessibleContext == null )
    {
      accessibleContext = new AccessibleDialogButtonBar();
    }

    return accessibleContext;
  }

  /**
   * Accessibility support for DialogButtonBar, exposed as a panel.
   */
  protected class AccessibleDialogButtonBar extends AccessibleJComponent
  {
    protected AccessibleDialogButtonBar()
    {
      super();
    }

    @Override
    public AccessibleRole getAccessibleRole()
    {
      return AccessibleRole.PANEL;
    }
  }


  ///////////////////////////////////////////////////////////////////////////

  // Overrides LWComponent.  Add some extended client properties.
  @Override
  protected void addImpl(Component comp,
    Object constraints,
    int index)
  {
    // Client properties can only be set on JComponents; other components are added without them.
    if (comp instanceof JComponent)
    {
      JComponent swingComp = (JComponent)comp;

      // A Next button gets FALSE for the left-curve key, and a Back button gets FALSE for the
      // right-curve key; every other constraint, including null, gets TRUE. This is set on each
      // add, so re-adding a component with a different constraint overwrites both properties.
      Boolean curveLeft =
        (CONSTRAINT_NEXT.equals(constraints) ?
         Boolean.FALSE : Boolean.TRUE);

      swingComp.putClientProperty(PushButton.LEFTMOST_BUTTON_KEY,
        curveLeft);

      Boolean curveRight =
        (CONSTRAINT_BACK.equals(constraints) ?
         Boolean.FALSE : Boolean.TRUE);

      swingComp.putClientProperty(PushButton.RIGHTMOST_BUTTON_KEY,
        curveRight);
    }

    // The properties are set before the component is added, so they are already present when the
    // layout and painting first see it.
    super.addImpl(comp, constraints, index);
  }
}
