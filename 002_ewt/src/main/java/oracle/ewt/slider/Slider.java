/*
 * A lightweight slider that shows and edits an int value held in a BoundedRangeModel. Painting and
 * input are delegated to the SliderUI from getUI: the painter comes from it, and mouse, motion and
 * key events go to its SliderInputHandler. setModel registers a private listener on the current
 * model. Each model property change repaints, and a "value" change also fires an accessible value
 * change. The accessible context reports role SLIDER and a horizontal state, and it reads and
 * writes the value through the model.
 */
package oracle.ewt.slider;

import java.awt.AWTEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.accessibility.AccessibleContext;
import javax.accessibility.AccessibleRole;
import javax.accessibility.AccessibleState;
import javax.accessibility.AccessibleStateSet;
import javax.accessibility.AccessibleValue;

import oracle.bali.share.util.IntegerUtils;
import oracle.ewt.access.AccessibleLWComponent;
import oracle.ewt.lwAWT.AbstractPainterComponent;
import oracle.ewt.meter.BoundedRangeModel;
import oracle.ewt.painter.Painter;
import oracle.ewt.plaf.SliderUI;

/**
 * <code>Slider</code> is a lightweight component implementing a
 * slider.
 */
public class Slider extends AbstractPainterComponent
{
  /**
   * Constructor with no model
   */
  public Slider()
  {
    // Delegates with a null model, so no property listener exists until setModel is given a model.
    this(null);
  }

  /**
   * Constructor using the specified BoundedRangeModel
   */
  public Slider(BoundedRangeModel model)
  {
    // add a few events to our list - InputEvents
    enableEvents(AWTEvent.MOUSE_EVENT_MASK        |
                 AWTEvent.MOUSE_MOTION_EVENT_MASK |
                 AWTEvent.KEY_EVENT_MASK);

    // set the model - creates _PropListener if non-null
    setModel(model);

    setAlignment(3);
  }

  public void setModel(BoundedRangeModel model)
  {
    // Setting the same model again, including null over null, keeps the existing listener and
    // skips the repaint.
    if (model != getModel())
    {
      // The listener is detached before switching, so the old model no longer repaints this slider
      // or fires its accessibility events.
      if (_model != null)
        _model.removePropertyChangeListener(_propertyListener);

      _model = model;
      // Cleared so that a null model leaves no stale listener behind.
      _propertyListener = null;

      if (_model != null)
      {
        // A new listener is made for each model; it forwards every event to __propertyChange.
        _propertyListener = new _PropListener();
        _model.addPropertyChangeListener(_propertyListener);
      }

      repaint();
    }
  }

  public BoundedRangeModel getModel()
  {
    return _model;
  }

  public Object getUIClassID()
  {
    return "SliderUI";
  }
  
  /**
   * Returning true lets the slider take keyboard focus, which processKeyEvent needs for key input
   * to reach the input handler.
   */
  public boolean isFocusTraversable()
  {
    return true;
  }
  
  //
  // Subclass methods
  //

  protected Object getPaintData(Object key)
  {
    Object o = null;
    // a null key or the "Model" key yields the model
    if ((key == null) || (key == "Model"))
      o = getModel();
    else
      o = super.getPaintData(key);

    return o;
  }

  protected final SliderUI getSliderUI()
  {
     // The cast requires the installed UI to be a SliderUI; any other UI throws ClassCastException
     // here and in every caller.
     return (SliderUI)getUI();
  }

  protected Painter getPainter()
  {
    return getSliderUI().getPainter(this);
  }

  protected void processMouseEvent(MouseEvent event)
  {
    // Superclass processing runs first so listeners see the event; the input handler acts only if
    // they did not consume it and the slider is enabled.
    super.processMouseEvent(event);

    if (!event.isConsumed() && isEnabled())
      _getInputHandler().processMouseEvent(event, this);
  }

  protected void processMouseMotionEvent(MouseEvent event)
  {
    super.processMouseMotionEvent(event);

    if (!event.isConsumed() && isEnabled())
      _getInputHandler().processMouseMotionEvent(event, this);
  }

  protected void processKeyEvent(KeyEvent event)
  {
    super.processKeyEvent(event);

    if (!event.isConsumed() && isEnabled())
      _getInputHandler().processKeyEvent(event, this);
  }

  protected int getPaintState()
  {
    // Starts from the superclass state and ORs in a flag whenever the input handler reports this
    // slider as armed.
    int state = super.getPaintState();
    // armed paint state
    if (_getInputHandler().isArmed(this))
      state |= 2;

    return state;
  }

  protected AccessibleContext createAccessibleContext()
  {
    return new Access();
  }

  private SliderInputHandler _getInputHandler()
  {
    // Looked up from the UI on each call rather than cached.
    return getSliderUI().getSliderInputHandler(this);
  }


  //
  // Property change handling
  //
  void __propertyChange(PropertyChangeEvent e)
  {
    // Repaints on any model property change, not only a value change.
    repaint();

    // Fire an accessibility event
    AccessibleContext ac = accessAccessibleContext();
    // Only "value" changes are reported, and only when an accessible context already exists.
    if ((ac != null) && "value".equals(e.getPropertyName()))
    {
      ac.firePropertyChange(AccessibleContext.ACCESSIBLE_VALUE_PROPERTY,
                            e.getOldValue(),
                            e.getNewValue());
    }
  }


  private class _PropListener implements PropertyChangeListener
  {
    public void propertyChange(PropertyChangeEvent e)
    {
      __propertyChange(e);
    }
  }

  private PropertyChangeListener _propertyListener;


  //
  // Accessibility
  //
  private class Access
    extends AccessibleLWComponent
    implements AccessibleValue
  {
    public Access()
    {
      super(Slider.this);
    }

    public AccessibleStateSet getAccessibleStateSet()
    {
      AccessibleStateSet set = super.getAccessibleStateSet();
      // HORIZONTAL is always added; no vertical state is ever reported.
      set.add(AccessibleState.HORIZONTAL);
      return set;
    }

    public AccessibleRole getAccessibleRole()
    {
      return AccessibleRole.SLIDER;
    }

    public AccessibleValue getAccessibleValue()
    {
      return this;
    }

    public Number getCurrentAccessibleValue()
    {
      BoundedRangeModel model = Slider.this.getModel();
      // With no model the value reads as 0, and so do the minimum and maximum below.
      return IntegerUtils.getInteger((model == null) ? 0 : model.getValue());
    }

    public boolean setCurrentAccessibleValue(Number value)
    {
      BoundedRangeModel model = Slider.this.getModel();

      // Returns false with no effect when there is no model. Otherwise the number is truncated to
      // an int, so 4.7 sets 4.
      if (model == null)
        return false;
      else
      {
        model.setValue(value.intValue());
      }

      return true;
    }

    public Number getMinimumAccessibleValue()
    {
      BoundedRangeModel model = Slider.this.getModel();
      return IntegerUtils.getInteger((model == null) ? 0 : model.getMinimum());
    }

    public Number getMaximumAccessibleValue()
    {
      BoundedRangeModel model = Slider.this.getModel();
      return IntegerUtils.getInteger((model == null) ? 0 : model.getMaximum());
    }
  }
//
// Variables
//
  private BoundedRangeModel _model;
  private boolean _armed;
}
