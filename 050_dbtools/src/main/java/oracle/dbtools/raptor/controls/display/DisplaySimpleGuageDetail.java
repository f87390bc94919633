package oracle.dbtools.raptor.controls.display;

import java.awt.FlowLayout;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * The settings page of a gauge report (Properties in the report dialog): the gauge's type, and its
 * minimum, maximum and low and high thresholds, or whether the query's columns give them, the
 * values TYPE, MIN, MAX, LOW, HIGH and QUERY that {@link DisplaySimpleGuage} reads.
 */
public class DisplaySimpleGuageDetail extends JPanel implements IDisplayDetail {
    private static final String[] KEYS = { "MIN", "MAX", "LOW", "HIGH" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
    private final JComboBox<String> _type = new JComboBox<String>(new String[] { "DIAL", "STATUSMETER" }); //$NON-NLS-1$ //$NON-NLS-2$
    private final JCheckBox _query = new JCheckBox("Limits from the query");
    private final JTextField[] _limits = { new JTextField("0", 4), new JTextField("100", 4), new JTextField("25", 4), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        new JTextField("75", 4) }; //$NON-NLS-1$

    public DisplaySimpleGuageDetail() {
        super(new FlowLayout(FlowLayout.LEADING));
        add(new JLabel("Type:"));
        add(_type);
        for (int i = 0; i < KEYS.length; i++) {
            add(new JLabel(KEYS[i]));
            add(_limits[i]);
        }
        add(_query);
    }

    public Map<String, String> getValues() {
        Map<String, String> values = new HashMap<String, String>();
        values.put("TYPE", (String) _type.getSelectedItem()); //$NON-NLS-1$
        values.put("QUERY", String.valueOf(_query.isSelected())); //$NON-NLS-1$
        for (int i = 0; i < KEYS.length; i++) {
            values.put(KEYS[i], _limits[i].getText().trim());
        }
        return values;
    }

    public void setValues(Map<String, String> values) {
        if (values.get("TYPE") != null) { //$NON-NLS-1$
            _type.setSelectedItem(values.get("TYPE")); //$NON-NLS-1$
        }
        _query.setSelected("true".equals(values.get("QUERY"))); //$NON-NLS-1$ //$NON-NLS-2$
        for (int i = 0; i < KEYS.length; i++) {
            if (values.get(KEYS[i]) != null) {
                _limits[i].setText(values.get(KEYS[i]));
            }
        }
    }
}
