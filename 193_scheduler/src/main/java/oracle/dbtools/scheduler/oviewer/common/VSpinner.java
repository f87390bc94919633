package oracle.dbtools.scheduler.oviewer.common;

import javax.swing.JSpinner;
import javax.swing.SpinnerModel;

/** A spinner of an attribute's number; a value given as text is read as its number. */
public class VSpinner extends JSpinner implements ValuedComponent {
    private static final long serialVersionUID = 1L;

    public VSpinner(SpinnerModel model) {
        super(model);
    }

    public Object getVValue() {
        return getValue();
    }

    public void setVValue(Object value) {
        setValue(value instanceof String ? (Object) Integer.valueOf(((String) value).trim()) : value);
    }
}
