package oracle.dbtools.scheduler.oviewer.common;

import javax.swing.JTextField;

/** A text field of an attribute's value; empty is no value. */
public class VTextField extends JTextField implements ValuedComponent {
    private static final long serialVersionUID = 1L;

    public Object getVValue() {
        String s = getText();
        return s == null || s.isEmpty() ? null : s;
    }

    public void setVValue(Object value) {
        setText(value == null ? "" : value.toString());
    }
}
