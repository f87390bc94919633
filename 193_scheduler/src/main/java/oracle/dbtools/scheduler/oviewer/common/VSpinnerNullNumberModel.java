package oracle.dbtools.scheduler.oviewer.common;

import javax.swing.SpinnerNumberModel;

/**
 * The number model of an attribute's spinner whose attribute may have no value: null is a value
 * (shown empty); stepping from it starts at the minimum. A null maximum is no upper bound.
 */
public class VSpinnerNullNumberModel extends SpinnerNumberModel {
    private static final long serialVersionUID = 1L;

    private boolean isNull;

    public VSpinnerNullNumberModel(Integer value, Integer minimum, Integer maximum, Integer stepSize) {
        super(value == null ? minimum : value, minimum, maximum, stepSize);
        isNull = value == null;
    }

    @Override
    public Object getValue() {
        return isNull ? null : super.getValue();
    }

    @Override
    public void setValue(Object value) {
        boolean wasNull = isNull;
        isNull = value == null;
        if (value != null) {
            Object old = super.getValue();
            super.setValue(Integer.valueOf(((Number) value).intValue()));
            if (wasNull && old.equals(super.getValue())) {
                fireStateChanged();
            }
        } else if (!wasNull) {
            fireStateChanged();
        }
    }

    @Override
    public Object getNextValue() {
        return isNull ? getMinimum() : super.getNextValue();
    }

    @Override
    public Object getPreviousValue() {
        return isNull ? getMinimum() : super.getPreviousValue();
    }
}
