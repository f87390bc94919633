package oracle.ewt.meter;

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
import oracle.ewt.painter.Painter;
import oracle.ewt.plaf.MeterUI;

/**
 * A <code>Meter</code> represents an indicator of intermediate steps 
 * in a long-running operation.  The <code>Meter</code> is backed by 
 * a <code>BoundedRangeModel</code> which is used to determine the
 * current value and the minimum and maximum values of the meter's range.
 * When the <code>Meter</code>'s value is equal to its maximum, the 
 * operation represented by this <code>Meter</code> is complete and
 * accessibility code in this class will no longer return BUSY state.
 *
 * @see oracle.ewt.meter.BoundedRangeModel
 * @see oracle.ewt.meter.BusyBar
 */
public 
class Meter
    extends  AbstractPainterComponent
{

    /**
     * Creates a Meter without a model and with the installed
     * UI-specific painter.
     */
    public 
    Meter()
    {
        // Without a model, paint and accessibility code must handle a null model.
        this(null, null);
    }

    /**
     * Creates a Meter with the given BoundedRangeModel and Painter.
     * @param model    BoundedRangeModel.  A model that is not a
     *                 <code>StringRangeModel</code> is displayed
     *                 using percentages.
     * @param painter  Painter to paint Meter.  Specify null 
     *                 to use the installed UI-specific painter.
     * @see #setModel(oracle.ewt.meter.BoundedRangeModel)
     * @see #getModel()
     */
    public 
    Meter(
        BoundedRangeModel model, 
        Painter           painter
        )
    {
      super();
      _init(painter);
      setModel(model);
    }

    /**
     * Creates a Meter with the given StringRangeModel (in place of
     * a BoundedRangeModel) and Painter.
     * @param model    StringRangeModel
     * @param painter  Painter to paint Meter.  Specify null 
     *                 to use the installed UI-specific painter.
     * @see #setModel(oracle.ewt.meter.BoundedRangeModel)
     */
    public Meter(
        StringRangeModel model, 
        Painter          painter
        )
    {
      super();
      _init(painter);
      setModel(model);
    }

    /**
     * Returns the name of the UI class.
     */
    @Override
    public Object
    getUIClassID()
    {
        return "MeterUI";
    }

    /**
     * Set the value and minimum/maximum range of this <code>Meter</code>
     * by passing a <code>BoundedRangeModel</code> or 
     * <code>StringRangeModel</code>.
     * @see #getModel()
     */
    public final void
    setModel(
        BoundedRangeModel model
        )
    {
        // Null and StringRangeModel go straight through; any other model is wrapped so the meter
        // always holds a StringRangeModel that shows percentages.
        if (model == null || model instanceof StringRangeModel)
        {
            setModel((StringRangeModel) model);
        }
        else
        {
            // A new wrapper is made on every call, so setting the same plain model again is not
            // equal to the current one and re-registers the listener.
            setModel(new StringModelAdaptor(model));
        }
    }

    // Sets the model.
    public void
    setModel(
        StringRangeModel model
        )
    {
        // Reference check keeps the listener from being registered twice on the same model.
        if (model != getModel())
        {
            // Detach from the old model before replacing it so it no longer repaints this meter.
            if (_model != null)
            {
                _model.removePropertyChangeListener(_propertyListener);
            }

            _model = model;
            // Cleared so that a null model leaves no stale listener behind.
            _propertyListener = null;

            if (_model != null)
            {
                _propertyListener = new _PropListener();
                _model.addPropertyChangeListener(_propertyListener);
            }

            // The displayed value depends on the model, so repaint
            repaint(); 
        }
    }

    // Returns the model.
    public StringRangeModel
    getModel()
    {
        return _model;
    }

    /**
     * Returns the AccessibleContext for this component.
     */
    @Override
    protected AccessibleContext
    createAccessibleContext()
    {
        return new Access();
    }

    /**
     * Returns paint data associated with one of the {@link PaintContext} 
     * constants.
     */
    @Override
    protected Object
    getPaintData(
        Object key
        )
    {
        Object data = null;

        // A null key is treated like "Model", and the string is compared by reference.
        if ((key != null) && (key != "Model"))
        {
            data = super.getPaintData(key);
        }
        else
        {
            data = getModel();
        }
    
        return data;
    }

    /**
     * Returns the Painter from this Meter.
     */
    @Override
    public Painter
    getPainter()
    {
        // A null painter falls back to the UI painter on every call, so a UI change is followed.
        return (_painter == null) 
                ? ((MeterUI) getUI()).getPainter(this)
                : _painter;
    }

    /**
     * Sets the Painter instance for this Meter.
     * @param painter  A painter to be used to render the component.
     */
    public void
    setPainter(
        Painter painter
        )
    {
        // Reference comparison; null restores the UI-supplied painter.
        if (_painter != painter)
        {
            _painter = painter;
            repaint();
        }
    }


    // Listen for property changes
    void
    __propertyChange(
        PropertyChangeEvent event
        )
    {
        // Any model property change repaints, but only "value" is relayed to accessibility.
        repaint();

        AccessibleContext ac = accessAccessibleContext();
        if (ac != null && "value".equals(event.getPropertyName()))
        {
            ac.firePropertyChange(
              AccessibleContext.ACCESSIBLE_VALUE_PROPERTY,
              event.getOldValue(), 
              event.getNewValue()
              );
        }
    }

    // Initialize variables
    private void
    _init(
        Painter painter
        )
    {
        _painter = painter;
    }

    /**
     * Accessible Meter
     */
    private class Access
      extends    AccessibleLWComponent
      implements AccessibleValue
    {
        public Access()
        {
            super(Meter.this);
        }

        @Override
        public AccessibleStateSet
        getAccessibleStateSet()
        {
            AccessibleStateSet states = super.getAccessibleStateSet();
            BoundedRangeModel model = Meter.this.getModel();
            // Busy until the value reaches the maximum, e.g. 9 of 10 is busy and 10 of 10 is not.
            if ((model != null) && model.getValue() < model.getMaximum())
            {
                states.add(AccessibleState.BUSY);
            }
            // Always reported as horizontal, regardless of the painter.
            states.add(AccessibleState.HORIZONTAL);
            return states;
        }

        @Override
        public AccessibleRole 
        getAccessibleRole()
        {
            return AccessibleRole.PROGRESS_BAR;
        }

        @Override
        public AccessibleValue
        getAccessibleValue()
        {
            return this;
        }

        @Override
        public Number 
        getCurrentAccessibleValue()
        {
            BoundedRangeModel model = Meter.this.getModel();
            // With no model, current, minimum and maximum all report 0.
            return IntegerUtils.getInteger( (model == null) ? 0 : model.getValue());
        }

        @Override
        public boolean 
        setCurrentAccessibleValue(     
            Number value
            )
        {
            boolean success = true;
            BoundedRangeModel model = Meter.this.getModel();
            // Returns false only without a model; an out-of-range value still succeeds and is left
            // to the model to handle.
            if (model == null)
            {
                success = false;
            }       
            else
            {
                // Fractional values are truncated by intValue.
                model.setValue(value.intValue());
            }
            return success;
        }

        @Override
        public Number
        getMinimumAccessibleValue()
        {
            BoundedRangeModel model = Meter.this.getModel();
            return IntegerUtils.getInteger( (model == null) ? 0 : model.getMinimum());
        }

        @Override
        public Number 
        getMaximumAccessibleValue()
        {
            BoundedRangeModel model = Meter.this.getModel();
            return IntegerUtils.getInteger( (model == null) ? 0 : model.getMaximum());
        }
    }

    // Relays property changes
    private class _PropListener
        implements PropertyChangeListener 
    {
        @Override
        public void 
        propertyChange(
            PropertyChangeEvent event
            ) 
        {
            Meter.this.__propertyChange(event);
        }
    }

    private PropertyChangeListener _propertyListener;
    private StringRangeModel       _model;
    private Painter                _painter;
}
