package oracle.dbtools.scheduler.oviewer.common;

import javax.swing.SpinnerNumberModel;

/** The number model of an attribute's spinner: a value given as another number is taken as an int. */
public class VSpinnerNumberModel extends SpinnerNumberModel {
    private static final long serialVersionUID = 1L;

    public VSpinnerNumberModel(int value, int minimum, int maximum, int stepSize) {
        super(value, minimum, maximum, stepSize);
    }

    @Override
    public void setValue(Object value) {
        super.setValue(value instanceof Number ? (Object) Integer.valueOf(((Number) value).intValue()) : value);
    }
}
