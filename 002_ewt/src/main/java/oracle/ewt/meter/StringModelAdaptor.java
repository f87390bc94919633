/*
 * Presents any BoundedRangeModel as a StringRangeModel by forwarding range, value and listener
 * calls to the wrapped model. The percentage strings come from the inherited PercentageSupport
 * methods, computed over those forwarded values. The adaptor keeps no state besides the wrapped
 * reference.
 */
package oracle.ewt.meter;

import java.beans.PropertyChangeListener;

/**
 * Wraps a BoundedRangeModel
 */
class StringModelAdaptor
    extends  PercentageSupport
{
    public 
    StringModelAdaptor(
        BoundedRangeModel model
        )
    {
        super();

        // Rejecting null here lets every forwarding method skip a null check.
        if (model == null)
        {
            throw new IllegalArgumentException();
        }

        _rangeModel = model;
    }

    @Override
    public int 
    getMinimum()
    {
        return getWrappedRangeModel().getMinimum();
    }

    @Override
    public int 
    getMaximum()
    {
        return getWrappedRangeModel().getMaximum();
    }

    @Override
    public int 
    getValue()
    {
        return getWrappedRangeModel().getValue();
    }

    @Override
    public void 
    setValue(
        int value
        )
    {
        // Clamping and event firing depend entirely on the wrapped model.
        getWrappedRangeModel().setValue(value);
    }

    @Override
    public void 
    addPropertyChangeListener(
        PropertyChangeListener listener
        )
    {
        getWrappedRangeModel().addPropertyChangeListener(listener);
    }

    @Override
    public void 
    removePropertyChangeListener(
        PropertyChangeListener listener
        )
    {
        getWrappedRangeModel().removePropertyChangeListener(listener);
    }

    private BoundedRangeModel
    getWrappedRangeModel()
    {
        return _rangeModel;
    }

    private BoundedRangeModel _rangeModel;
}
