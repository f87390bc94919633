package oracle.dbtools.scheduler.oviewer.common;

import javax.swing.JComboBox;

/** A drop-down of an attribute's value; the item "NULL" stands for no value. */
public class VComboBox extends JComboBox<Object> implements ValuedComponent {
    private static final long serialVersionUID = 1L;

    public Object getVValue() {
        Object v = getSelectedItem();
        return "NULL".equals(v) ? null : v;
    }

    public void setVValue(Object value) {
        setSelectedItem(value == null ? "NULL" : value);
    }
}
