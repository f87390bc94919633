package oracle.ewt.alert;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.util.Enumeration;
import java.util.NoSuchElementException;

import oracle.ewt.layout.EqualRowLayout;
import oracle.ewt.lwAWT.LWComponent;
import oracle.ewt.plaf.AlertUI;

/**
 * An equal row layout that lays out the built-in alert components
 * in a fixed order: Yes, No, the other components, Cancel, Help.
 *
 * @see AlertUI
 *
 */

public class AlertRowLayout extends EqualRowLayout
{
  // ---------- Built-in constraints

  /**
   * Alert component should be at the yes/ok position
   */
  public static final String CONSTRAINT_YES    = "Yes";
  
  /**
   * Alert component should be at the no position
   */
  public static final String CONSTRAINT_NO     = "No";
  
  /**
   * Alert component should be at the cancel position
   */
  public static final String CONSTRAINT_CANCEL = "Cancel";
  
  /**
   * Alert component should be at the help position
   */
  public static final String CONSTRAINT_HELP   = "Help";

// ---------- Static data members

  // Alignments
  public static final int ALIGN_START  = 0;
  public static final int ALIGN_CENTER = 1;
  public static final int ALIGN_END    = 2;
  
// ---------- Constructors

  /**
   * Create a centered AlertRowLayout.
   * @see EqualRowLayout
   * @see AlertUI
   */
  public AlertRowLayout()
  {
    this(ALIGN_CENTER);
  }

  /**
   * Create an AlertRowLayout.
   */
  public AlertRowLayout(int alignment)
  {
    // Buttons are 8 pixels apart and vertically centered; the alignment controls the horizontal
    // placement.
    super(_DEFAULT_GAP, alignment, ALIGN_CENTER);
  }
  
// ---------- Layout methods

  /**
   * Add components
   */
  public void addLayoutComponent(String constraint,
                                 Component component)
  {
    // Constraints other than the four built-in ones place the component among the others.
    if (CONSTRAINT_YES.equals(constraint))
    {
      // Must be OK or Yes
      _yesComponent = component;
    }
    else if (CONSTRAINT_NO.equals(constraint))
    {
      _noComponent = component;
    }
    else if (CONSTRAINT_CANCEL.equals(constraint))
    {
      _cancelComponent = component;
    }
    else if (CONSTRAINT_HELP.equals(constraint))
    {
      _helpComponent = component;
    }
    
    // Every component, built-in or not, is also registered with the base layout.
    super.addLayoutComponent(constraint, component);
  }

  /**
   * Remove built-in components if they exist
   */
  public void removeLayoutComponent(
    Component component)
  {
    if (_yesComponent == component)
    {
      _yesComponent = null;
    }
    else if (_noComponent == component)
    {
      _noComponent = null;
    }
    else if (_cancelComponent == component)
    {
      _cancelComponent = null;
    }
    else if (_helpComponent == component)
    {
      _helpComponent = null;
    }
      
    super.removeLayoutComponent(component);
  }

  /**
   * Get the preferred buttons cell size, without
   * regards to any look-and-feel.
   */
  public Dimension getNaturalCellSize(Container target,
                                      boolean preferred)
  {
    return super.getCellSize(target, preferred);
  }

  
// ---------- Protected methods

  /**
   * Create an enumeration of all components, with the
   * built-in components in the correct order.
   */
  protected Enumeration getComponentEnumeration(Container parent)
  {
    return new Enum(parent);
  }

  /**
   * @see EqualRowLayout#getCellSize(Container, boolean)
   */
  protected Dimension getCellSize(Container parent,
                                  boolean useMinSize)
  {
    //
    // Find out which look-and-feel we're working with
    // We find the ancestral BaseAlertPane, then use its
    // buttons cell size.
    //
    AlertUI ui = null;
    // The cell size comes from the nearest enclosing BaseAlertPane's look-and-feel, so all alerts
    // of one look share a button size.
    for (Container p=parent.getParent();p != null; p=p.getParent())
    {
      if (p instanceof BaseAlertPane)
      {
        ui = (AlertUI)(((LWComponent)p).getUI());
        break;
      }
    }

    if (ui != null)
    {
      return ui.getButtonCellSize(useMinSize);
    }
    else
    {
      // Outside an alert pane the layout measures its own components.
      return super.getCellSize(parent, useMinSize);
    }
  }

// ---------- Private methods

  boolean _isBuiltInComponent(Component component)
  {
    // Compared by identity, so only the exact registered components are treated as built-in.
    return 
      component == _yesComponent ||
      component == _noComponent ||
      component == _cancelComponent ||
      component == _helpComponent;
  }
  

// ---------- Inner class Enum

  /**
   * Enum enumerates: Yes, No, the other components, Cancel, Help
   */
  class Enum implements Enumeration
  {
    /**
     * Layout order is Yes, No, the other components in container order, Cancel, Help; absent
     * built-ins are skipped.
     */
    public Enum(Container container)
    {
      _count = container.getComponentCount();
      _target = container;
      // Moves straight to the first present stage, so an empty container starts done.
      _stage = _nextStage(_START_STAGE); // start
    }

    public boolean hasMoreElements()
    {
      return (_stage != _DONE_STAGE);
    }

    public Object nextElement() throws NoSuchElementException
    {
      Component thing = null;
      switch (_stage)
      {
        case _YES_STAGE:
          thing = _yesComponent;
          break;
        case _NO_STAGE:
          thing = _noComponent;
          break;
        case _EVERYTHING_ELSE_STAGE:
          thing = _target.getComponent(_index);
          break;
        case _CANCEL_STAGE:
          thing = _cancelComponent;
          break;
        case _HELP_STAGE:
          thing = _helpComponent;
          break;
      }

      _stage = _nextStage(_stage);

      if (thing != null)
      {
        return thing;
      }

      // Only reached when a built-in component was removed after the stage was chosen.
      throw new NoSuchElementException();
    }

    // Each stage falls through to the next one until a
    // present component is found.
    private int _nextStage(int stage)
    {
      // Cases fall through on purpose: each stage tries the next until one has a component.
      switch (stage)
      {
        case _START_STAGE:
          if (_yesComponent != null)
          {
            return _YES_STAGE;
          }

        case _YES_STAGE:
          if (_noComponent != null)
          {
            return _NO_STAGE;
          }

        case _EVERYTHING_ELSE_STAGE:
          // Step past the component returned last time
          if (stage == _EVERYTHING_ELSE_STAGE)
          {
            // Only reached from the other-components stage; entering from No starts at the current
            // index.
            _index++;
          }

        case _NO_STAGE:
          // Built-in components are skipped here since they are emitted in their own stages.
          for (int count=_target.getComponentCount(); 
               _index<count; 
               _index++)
          {
            Component component = _target.getComponent(_index);
            if (!_isBuiltInComponent(component))
            {
              return _EVERYTHING_ELSE_STAGE;
            }
          }

          if (_cancelComponent != null)
          {
            return _CANCEL_STAGE;
          }

        case _CANCEL_STAGE:
          if (_helpComponent != null)
          {
            return _HELP_STAGE;
          }
      }
      
      return _DONE_STAGE;
    }
      
    private int _index;
    private int _count;
    private int _stage;
    private Container _target;
  }

  
  // ---------- Private Data Members

  // Built-in components
  Component _yesComponent;
  Component _noComponent;
  Component _cancelComponent;
  Component _helpComponent;

  // horizontal gap
  private static final int _DEFAULT_GAP = 8;


  // Enumeration stages

  // Start stage
  static final int _START_STAGE = -1;

  // Yes stage
  static final int _YES_STAGE = 0;

  // No stage
  static final int _NO_STAGE = 1;

  // Everything else stage
  static final int _EVERYTHING_ELSE_STAGE = 2;

  // Cancel stage
  static final int _CANCEL_STAGE = 3;

  // Help stage
  static final int _HELP_STAGE = 4;

  // End stage
  static final int _DONE_STAGE = 5;

}
