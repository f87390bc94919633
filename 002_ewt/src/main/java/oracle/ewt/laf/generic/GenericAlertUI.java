package oracle.ewt.laf.generic;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.event.KeyEvent;

import oracle.bali.share.sort.Comparator;
import oracle.bali.share.sort.Sort;
import oracle.ewt.UIDefaults;
import oracle.ewt.alert.AlertRowLayout;
import oracle.ewt.alert.BaseAlertPane;
import oracle.ewt.laf.basic.BasicComponentUI;
import oracle.ewt.lwAWT.LWComponent;
import oracle.ewt.plaf.AlertUI;
import oracle.ewt.util.ImmInsets;

/**
 * Generic implementation of AlertUI.
 **/
public class GenericAlertUI extends BasicComponentUI
                              implements AlertUI
{
  public GenericAlertUI(LWComponent component)
  {
    super(component);
  }

  //
  // Headline and body icons
  //  
  public Image getStopIcon(LWComponent component)
  {
    UIDefaults defs = getUIDefaults(component);
    return defs.getImage("Alert.errorImage");
  }

  public Image getCautionIcon(LWComponent component)
  {
    UIDefaults defs = getUIDefaults(component);
    return defs.getImage("Alert.warningImage");
  }

  public Image getNoteIcon(LWComponent component)
  {
    UIDefaults defs = getUIDefaults(component);
    return defs.getImage("Alert.informationImage");
  }  

  /**
   * left: 0 top: 0 bottom: 5 right: 0
   **/
  public ImmInsets getMessageInsets(LWComponent component)
  {
    return _MESSAGE_INSETS;
  }

  /**
   * +10 px, i.e. icon aligns with body below the headline
   **/
  public int getMessageIconDelta(LWComponent component)
  {
    return _MESSAGE_ICON_DELTA;
  }

  /**
   * Method that creates and returns a container to hold a row of buttons.
   * 
   * @return a button row container
   */
  public LWComponent createButtonContainer(BaseAlertPane pane)
  {
    // Each call replaces the container kept by this UI; the button methods below act on the most
    // recent one and need this method called first.
    _buttonContainer = new LWComponent()
    {
      public void postProcessKey(KeyEvent ke)
      {
        super.postProcessKey(ke);

        // Only unconsumed presses from direct children are handled, so keys inside nested
        // components keep their own behaviour.
        if (!ke.isConsumed() &&
            (ke.getID() == KeyEvent.KEY_PRESSED) &&
            (ke.getComponent().getParent() == this))
        {
          // MIN_VALUE marks keys other than left and right arrows, which are left untouched.
          int direction = Integer.MIN_VALUE;
          switch (ke.getKeyCode())
          {
          case KeyEvent.VK_LEFT:
            direction = _BACKWARD;
            break;
          case KeyEvent.VK_RIGHT:
            direction = _FORWARD;
            break;
          }

          // if direction is NOT intialized we have nothing to do
          if (direction != Integer.MIN_VALUE)
          {
            // In RTL mode (reading direction 2) reverse direction
            if (getActualReadingDirection() == 2)
              direction =
                (direction == _FORWARD) ? _BACKWARD :
                _FORWARD;

            // Get components in increasing x direction
            Component[] comps = _getSortedChilderen();

            // Find the one in the focus

            int i;
            Component focusComp, nextComp = null;
            int n = comps.length;

            // Leaves i at -1 if the source is not found, so forward search then starts at the
            // first button.
            for (i = n - 1; (i >= 0) && (comps[i] != ke.getComponent()); i--)
              ;

            switch (direction)
            {
            case _FORWARD:
              // search in forward direction for a visible component
              for (i++; i < n; i++)
              {
                focusComp = comps[i];
                // Hidden or disabled buttons are skipped; if none qualifies, the key stays
                // unconsumed for other handlers.
                if (focusComp.isShowing() && focusComp.isEnabled())
                {
                  nextComp = focusComp;
                  break;
                }
              }
              break;
            default:
              // search backwards for a visible component
              for (i--; i >= 0; i--)
              {
                focusComp = comps[i];
                if (focusComp.isShowing() && focusComp.isEnabled())
                {
                  nextComp = focusComp;
                  break;
                }
              }
              break;
            }
            if (nextComp != null)
            {
              nextComp.requestFocus();
              ke.consume();
            }
          }
        }
      }

      private Component[] _getSortedChilderen()
      {
        Component[] comps = getComponents();

        // Sorting by x position makes arrow navigation follow on-screen order, not the order
        // buttons were added.
        Sort.qSort(comps, comps.length, _sGetCompComparator());

        return comps;
      }
    };
    _buttonContainer.setLayout(new AlertRowLayout());
    return _buttonContainer; 
  }

  /**
   * A method that is called when a new button is added to the alert's
   * button container.
   * 
   * @param component - the alert component
   * @param id - the button id
   * @param button - the button being added
   */
  public void addUserButton(
      LWComponent component, 
      String id, 
      Component button)
  {
    _buttonContainer.add(id, button);
  }

  /**
   * A method that is called when a button is removed from the row's 
   * button container.
   * 
   * @param component - the alert component
   * @param button - the button being removed
   */
  public void removeUserButton(LWComponent component, Component button)
  {
    _buttonContainer.remove(button);
  }
  
  /**
   * A method that is called when all buttons are removed from the alert's
   * button container.
   * @param component - the alert component
   */
  public void removeAllButtons(LWComponent component)
  {
    _buttonContainer.removeAll();
  }

  /**
   * Get the cell size for each button in given button container.
   * @return dimension object that specifies the cell size.
   */  
  public Dimension getButtonCellSize(boolean withCustomButtons)
  {
    Dimension size = ((AlertRowLayout) _buttonContainer.getLayout())
                          .getNaturalCellSize(_buttonContainer, withCustomButtons);
    // Widens the natural cell by half: a 60 pixel wide cell becomes 90.
    size.width *= 1.5;
    return size;
  }
  
  private static Comparator _sGetCompComparator()
  {
    // The comparator holds no state, so one shared instance serves all containers.
    if (_sCompComparator == null)
    {
      _sCompComparator = new CompPositionComparator();
    }
    
    return _sCompComparator;
  }
  
  private static class CompPositionComparator implements Comparator
  {  
    public int compare(Object p0, Object p1)
    {    
      Component a0 = (Component) p0;
      Component a1 = (Component) p1;
      int retVal = 0;
      
      // Only x is compared; equal x gives 0, leaving the order of such buttons to the sort.
      if (a0.getLocation().x < a1.getLocation().x)
        retVal = -1;
        
      if (a0.getLocation().x > a1.getLocation().x)
        retVal = 1;
         
      return retVal;
    }
  }
  
  private        LWComponent _buttonContainer;
  private static Comparator  _sCompComparator;  
  
  private static final int       _MESSAGE_ICON_DELTA = 10;
  private static final ImmInsets _MESSAGE_INSETS     = new ImmInsets(0, 0, 5, 0);

  // Focus traversal directions within the button row
  private static final int       _BACKWARD = 0;
  private static final int       _FORWARD  = 1;
}
