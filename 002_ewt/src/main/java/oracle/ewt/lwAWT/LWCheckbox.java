package oracle.ewt.lwAWT;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Container;
import java.awt.Image;
import java.awt.ItemSelectable;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.util.Enumeration;

import javax.accessibility.AccessibleContext;
import javax.accessibility.AccessibleRole;
import javax.accessibility.AccessibleState;
import javax.accessibility.AccessibleValue;

import oracle.bali.share.util.IntegerUtils;
import oracle.ewt.event.ListenerManager;
import oracle.ewt.graphics.ImageSet;
import oracle.ewt.graphics.SynthesizingImageSet;
import oracle.ewt.painter.PaintContext;
import oracle.ewt.painter.Painter;
import oracle.ewt.plaf.ToggleButtonUI;

/**
 **<code>LWCheckbox</code> is a lightweight implementation of a Two-State button
 ** component, implemented in the same manner as {@link oracle.ewt.lwAWT.LWButton},
 ** It can also be associated with an
 ** {@link oracle.ewt.lwAWT.LWCheckboxGroup}, in which case
 ** the UI will change to a radio button, and setting the state
 ** has a side-effect of unselecting any other selected checkbox
 ** in the checkbox group.
 * @see oracle.ewt.lwAWT.LWButton
 * @see oracle.ewt.lwAWT.LWCheckboxGroup
 */
public class LWCheckbox extends AbstractButton
  implements ItemSelectable
{
  private class AccessibleLWCheckbox
    extends AbstractButton.AccessibleAbstractButton
    implements AccessibleValue
  {
    private AccessibleLWCheckbox()
    {
    }

    /**
     ** Get the accessible role of this object.
     ** The is <code>AccessibleRole.CHECK_BOX</code> unless there
     ** is an LWCheckboxGroup, in which case the role is
     ** Accessible.RADIO_BUTTON.
     **/
    public AccessibleRole getAccessibleRole()
    {
      // The role follows the group at call time, so moving the box into or out of a group changes
      // the reported role.
      return (getCheckboxGroup() != null) ? AccessibleRole.RADIO_BUTTON  :
                                            AccessibleRole.CHECK_BOX;
    }

    // ---- Method defined by AccessibleValue ----
    /**
     ** Get the AccessibleValue associated with this object.  In the
     ** implementation of the Java Accessibility API for this class,
     ** return this object, which is responsible for implementing the
     ** AccessibleValue interface on behalf of itself.
     **/
    public AccessibleValue getAccessibleValue()
    {
        return this;
    }

    /**
     ** Get the value of this object as a Number.
     ** This is 1 when the checkbox is checked, 0 otherwise.
     **/
    public Number getCurrentAccessibleValue()
    {
      // Reports 1 while checked and 0 otherwise, matching the minimum of 0 and maximum of 1 below.
      return IntegerUtils.getInteger(getState() ? 1 : 0);
    }


    /**
     ** Set the value of this object as a Number.
     * @return True if the value was set.
     **/
    public boolean setCurrentAccessibleValue(Number n)
    {
      // Any nonzero value checks the box and zero clears it, so 0.5 truncates to 0 and clears it;
      // a null argument throws NullPointerException. Goes through setState, so group exclusivity
      // is kept.
      setState(n.intValue() != 0);
      return true;
    }


    /**
     ** Get the minimum value of this object as a Number.
     * This is 0.  
     **/
    public Number getMinimumAccessibleValue()
    {
      return IntegerUtils.getInteger(0);
    }


    /**
     ** Get the maximum value of this object as a Number.
     * This is 1.
     **/
    public Number getMaximumAccessibleValue()
    {
      return IntegerUtils.getInteger(1);
    }

  }



  /**
   ** Create a checkbox without a label.
   */
  public LWCheckbox()
  {
    this(null);
  }

  /**
   ** Create a checkbox with a label.
   * @param label The label string.
   */
  public LWCheckbox(String label)
  {
    this(label, false);
  }


  /**
   ** Create a checkbox with a label, and initial state.
   * @param label The label string.
   * @param state The initial state.
   */
  public LWCheckbox(String label, boolean state)
  {
    this(label, state, null);
  }


  /**
   ** Create a checkbox with a label, and initial state, and assigned
   ** to a checkbox group.
   * @param label The label string.
   * @param state The initial state.
   * @param group The checkbox group.
   */
  public LWCheckbox(String label, boolean state, LWCheckboxGroup group)
  {
    _init(label, state, group);
  }

  /**
   ** create a checkbox with label, group, and state
   * @param label the label
   * @param group the checkbox group
   * @param state the initial state
   */
  public LWCheckbox(String label, LWCheckboxGroup group, boolean state)
  {
    this(label, state, group);
  }

  /**
   * @undocumented
   */
   protected void updateUI(Class containingClass)
   {
     // Only the call made for LWCheckbox itself installs the UI, so a subclass constructor can
     // defer this until its own fields are set.
     if (containingClass == LWCheckbox.class)
       updateUI();
   }

  /**
   * @undocumented
   */
   public Object getUIClassID()
   {
     // The UI class depends on group membership, which is why setCheckboxGroup calls updateUI when
     // membership appears or disappears.
     return getCheckboxGroup() != null ? "RadioButtonUI" : "CheckBoxUI";
   }



  //
  //---- Override of Button APIs ----
  //

  /**
   **  Return the paint state for this component.
   ** The paint state may indicate that the component
   ** is in a temporarily disabled state, is inactive,
   ** is in a partially armed state, or is armed.  These
   ** states are joined by OR boolean operation, and there
   ** may be other state information that can be ORed with
   ** these values.
   * @return The paint state
   */
  public int getPaintState()
  {
    // Adds bit 8 for the checked state on top of the inherited bits; for example, a disabled
    // checked box gives 1 | 8 = 9.
    int result = super.getPaintState();
    if (getState())
      result |= 8; // checked state bit

    return result;
  }


  /**
   ** The paint method of this component uses this method to
   ** retrieve relevant data for painting.  This method will
   ** process the key and determine if it's useful, and then
   ** return the appropriate data if so, or null otherwise.
   * @handles PaintContext.LABEL_KEY
   * @handles PaintContext.IMAGESET_KEY
   * @param key The PaintContext key.
   * @see oracle.ewt.painter.PaintContext
   */
   protected Object getPaintData(Object key)
   {
     Object result = null;

     // A null key is treated as a label request. An empty label counts as no label and falls
     // through to the superclass.
     if (key == null || key == PaintContext.LABEL_KEY)
     {
       String label = getLabel();
       if (label != null && label.length() > 0)
         result = label;
     }
     else if (key == PaintContext.IMAGESET_KEY)
     {
       result = getImageSet();
     }

     // Any key not answered here, or answered with null, is delegated so inherited paint data
     // still applies.
     if (result == null)
       result = super.getPaintData(key);

     return result;
   }

 /**
   ** Sets the image.  Creates a synthesizing image set.
   * @param image The image.
   *
   */
  public final void setImage(Image image)
  {
    // A null image clears the image set instead of wrapping null.
    setImageSet( (image != null) ? new SynthesizingImageSet(image) : null);
  }


  /**
   ** Sets the current image set.  Calls invalidate and repaint.
   * @param set The new image set
   *
   */
  public void setImageSet(ImageSet set)
  {
    // Compares by reference, so passing the current set again skips the relayout and repaint.
    if (_imageSet != set)
    {
      _imageSet = set;
      invalidate();
      repaint();
    }
  }


  /**
   ** Return the current image set.
   */
  public ImageSet getImageSet()
  {
    return _imageSet;
  }

  /**
   ** Get the label string
   * @return The label string */
  public String getLabel()
  {
    return _label;
  }


  /**
   ** Set the label string.
   * @param label The new label string.
   */
  public void setLabel(String label)
  {
    // The accessible name is read before the label changes so that a name change caused by the new
    // label can be detected and reported.
    AccessibleContext accessible = accessAccessibleContext();
    String name = (accessible == null) ? null :
                accessible.getAccessibleName();
    String oldLabel = _label;
    _label = label;
    if (accessible != null)
    {
      accessible.firePropertyChange(AccessibleContext.ACCESSIBLE_VISIBLE_DATA_PROPERTY,
              oldLabel, label);
      String newName = accessible.getAccessibleName();
      // Compares by reference, so an equal but distinct string still fires a name change.
      if (newName != name)
         accessible.firePropertyChange(AccessibleContext.ACCESSIBLE_NAME_PROPERTY,
           name, newName);
    }

    invalidate();
    repaint();
  }


  /**
   ** Get the checkbox state.
   * @return The current state. */
  public boolean getState()
  {
    return _state;
  }


  /**
   ** Set the checkbox state.
   * @param state The new state.
   */
  public void setState(boolean state)
  {
    // Selecting through the group first clears any other selected member. Deselecting leaves the
    // group untouched, and no ItemEvent is fired from this path.
    LWCheckboxGroup group = _group;
    if (group != null && state)
      group.setSelectedCheckbox(this);  // ensure one only.

    setStateInternal(state, false);
  }


  /**
   ** Return an array of selected objects
   ** Returns null when this checkbox is not selected,
   ** or a one-element array whose member is the label string otherwise.
   * @undocumented
   */
  public Object[] getSelectedObjects()
  {
    // The single element is the label, which may be null for an unlabelled box.
    if (getState())
    {
      Object[] values = new Object[1];
      values[0] = getLabel();
      return values;
    }
    else
    {
      return null;
    }
  }

  public LWCheckboxGroup getCheckboxGroup()
  {
    return _group;
  }

  /**
   * A checked box releases the old group's selection and claims the new one, so neither group is
   * left pointing at a box that has moved.
   */
  public void setCheckboxGroup(LWCheckboxGroup group)
  {
    LWCheckboxGroup oldGroup = _group;
    boolean state = getState();

    if (oldGroup != null && state)
      oldGroup.setSelectedCheckbox(null);

    _group = group;

    if (group != null && state)
      group.setSelectedCheckbox(this);

    // The UI is swapped only when membership flips between none and some, because moving between
    // two groups keeps the radio button UI.
    if ((oldGroup == null) != (group == null))
    {
      updateUI();
      invalidate();
      repaint();
    }
  }


  /**
   * The listener manager is created lazily on the first add; removing a listener before that does
   * nothing.
   */
  public synchronized void addItemListener(ItemListener l)
  {
    if (_listeners == null)
      _listeners = new ListenerManager();

    _listeners.addListener(l);
  }


  public synchronized void removeItemListener(ItemListener l)
  {
    if (_listeners != null)
      _listeners.removeListener(l);
  }


  //
  //---- Override of Component APIs ----
  //

  /**
   ** @undocumented
   */
  public boolean isFocusTraversable()
  {
    return true;
  }


  // --- Button Overrides ----

  /**
   ** @undocumented
   */
  protected Painter getPainter()
  {
    return ((ToggleButtonUI)getUI()).getPainter(this);
  }


  //
  //---- Event processing ----
  //

  /**
   ** processItemEvent is the method that can dispatch to
   ** all listeners.
   **/
  protected void processItemEvent(ItemEvent e)
  {
    // The field is read once into a local so a concurrent add or remove cannot change the manager
    // during dispatch.
    ListenerManager lm = _listeners;
    if (lm != null)
    {
      Enumeration listeners = lm.getListeners();
      if (listeners != null)
      {
        while (listeners.hasMoreElements())
        {
          ItemListener il = (ItemListener)listeners.nextElement();
          il.itemStateChanged(e);
        }
      }
    }
  }

  /**
   ** processEventImpl is the Component processEvent method.
   **/
  protected void processEventImpl(AWTEvent event)
  {
    if (event instanceof ItemEvent)
    {
      processItemEvent( (ItemEvent)event);
    }
    else
    {
      super.processEventImpl(event);
    }
  }


  /**
   * This is a user action, so events are fired. Within a group, activation never unchecks;
   * clicking a checked radio button only repaints.
   */
  protected void activate(int modifiers)
  {
    LWCheckboxGroup group = _group;
    if (group != null)
    {
      // if the current box is checked, repaint is all that's needed,
      // otherwise, rely on the group to set off the state.
      if (getState())
        repaint();
      else
        group.setSelectedCheckboxInternal(this, true);
    }
    else
    {
      // no checkbox group, toggle the current state
      setStateInternal(!getState(), true /*=fireEvent*/);
    }
  }

  protected void processKeyEvent(KeyEvent event)
  { 
    // Arrow handling is skipped if the superclass already consumed the key, and also when Alt is
    // held.
    super.processKeyEvent(event);
    if (event.isConsumed())
      return;

    LWCheckboxGroup cbg = getCheckboxGroup();
    if (cbg != null && 
        event.getID() == KeyEvent.KEY_PRESSED &&
        !event.isAltDown())
    {
      int key = event.getKeyCode();
      // This relies on the AWT key codes being contiguous from LEFT through UP, RIGHT and DOWN;
      // LEFT and UP move backwards.
      if ((key >= KeyEvent.VK_LEFT) && (key <= KeyEvent.VK_DOWN))
      {
        boolean previous = (key == KeyEvent.VK_LEFT) || (key == KeyEvent.VK_UP);
        LWCheckbox next = null;
        Container parent;
        synchronized(getTreeLock())
        {
          parent = getParent();
          if (parent != null)
          {
            Component[] children = parent.getComponents();
            int i;
            // Determine index of this checkbox in the parent component
            for(i = 0; children[i] != this; i++)
            {}
            if (previous)
            {
              for (i--; i >= 0; i--)
              {
                Component child = children[i];
                // Skips disabled, hidden and non-member siblings; if no such sibling exists in
                // that direction, focus stays put and the key is not consumed.
                if (child.isEnabled() && 
                    child.isVisible() &&
                    (child instanceof LWCheckbox) &&
                    ((LWCheckbox)child).getCheckboxGroup() == cbg)
                {
                  next = (LWCheckbox)child;
                  break;
                }
              }
            }
            else
            {
              for (i++; i < children.length; i++)
              {
                Component child = children[i];
                if (child.isEnabled() && 
                    child.isVisible() &&
                    (child instanceof LWCheckbox) &&
                    ((LWCheckbox)child).getCheckboxGroup() == cbg)
                {
                  next = (LWCheckbox)child;
                  break;
                }
              }
            }
          }
        }

        if (next != null)
        {
          // Arrowing onto a member both focuses it and selects it, in the same way a click does.
          next.requestFocus();
          next.activate(event.getModifiers());
          event.consume();
        }
      }
    }
  }


  //
  //---- framework/debugging ----
  //

  /**
   ** @undocumented
   */
  protected String paramString()
  {
    StringBuffer retVal = new StringBuffer(super.paramString());
    if (_label != null)
      retVal.append(",label="+_label);
    retVal.append(",state="+_state);
    return retVal.toString();
  }


  // ---- AbstractButton abstract implementations
  protected boolean isArmed()
  {
    return _armed;
  }

  // ---- AbstractButton abstract implementations
  protected void setArmed(boolean armed)
  {
    // Paints immediately, and only when the armed state actually changes, so press feedback is not
    // delayed by the repaint queue.
    if (_armed != armed)
    {
      _armed = armed;
      paintImmediate();
    }
  }

  protected AccessibleContext createAccessibleContext()
  {
    return new AccessibleLWCheckbox();
  }

  // ---- Methods defined by Component   ----
  /**
   ** Get the default name of this object
   **/
  protected String getDefaultName() 
  {
    // The counter is static and not synchronized, so default names are unique only when names are
    // created on one thread.
    return getBaseClassName() + _sInstanceCounter++ ;
  }

  void setStateInternal(boolean state, boolean sendEvent)
  {
    // Setting the current state again does nothing: no repaint, no ItemEvent and no accessibility
    // event.
    if (state != _state)
    {
      _state = state;
      repaint();
      if (sendEvent)
        processEvent(new ItemEvent(
          this, ItemEvent.ITEM_STATE_CHANGED,
          _label,
          state ? ItemEvent.SELECTED : ItemEvent.DESELECTED));


      AccessibleContext context = accessAccessibleContext();
      if (context != null)
      {
        AccessibleState checked = AccessibleState.CHECKED;
        // Reports CHECKED as the new value when checked and as the old value when cleared.
        context.firePropertyChange(
                AccessibleContext.ACCESSIBLE_STATE_PROPERTY, 
                   state ? null : checked,
                   state ? checked : null);
      }
    }
  }




  private void _init(String label, boolean state, LWCheckboxGroup group)
  {
    // Item events must be enabled so that processEvent delivers the ItemEvents created in
    // setStateInternal.
    enableEvents(AWTEvent.ITEM_EVENT_MASK);
    _label = label;
    _state = state;
    _group = group;

    // The group is told about an initially checked box so that any previously selected member is
    // cleared.
    if (state && group != null)
      group.setSelectedCheckbox(this);

    updateUI(LWCheckbox.class);
  }


 private boolean _state;
 private String _label;
 private boolean _armed;
 private LWCheckboxGroup _group;
 private ImageSet _imageSet;
 private ListenerManager _listeners;

  private static int _sInstanceCounter = 0;

}
