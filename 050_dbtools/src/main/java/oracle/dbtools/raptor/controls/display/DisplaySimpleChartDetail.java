package oracle.dbtools.raptor.controls.display;

import java.awt.FlowLayout;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The settings page of a chart report (Properties in the report dialog): the chart's type and
 * whether it shows a legend, grid lines and a 3D effect, the values TYPE, LEGEND, GRID and THREED
 * that {@link DisplaySimpleChart} reads.
 */
public class DisplaySimpleChartDetail extends JPanel implements IDisplayDetail {
    private final JComboBox<String> _type = new JComboBox<String>(new String[] { "BAR_VERT_CLUST", "BAR_VERT_STACK", //$NON-NLS-1$ //$NON-NLS-2$
        "BAR_HORIZ_CLUST", "BAR_HORIZ_STACK", "PIE_MULTI" }); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    private final JCheckBox _legend = new JCheckBox("Legend", true);
    private final JCheckBox _grid = new JCheckBox("Grid", true);
    private final JCheckBox _threeD = new JCheckBox("3D");

    public DisplaySimpleChartDetail() {
        super(new FlowLayout(FlowLayout.LEADING));
        add(new JLabel("Type:"));
        add(_type);
        add(_legend);
        add(_grid);
        add(_threeD);
    }

    public Map<String, String> getValues() {
        Map<String, String> values = new HashMap<String, String>();
        values.put("TYPE", (String) _type.getSelectedItem()); //$NON-NLS-1$
        values.put("LEGEND", String.valueOf(_legend.isSelected())); //$NON-NLS-1$
        values.put("GRID", String.valueOf(_grid.isSelected())); //$NON-NLS-1$
        values.put("THREED", String.valueOf(_threeD.isSelected())); //$NON-NLS-1$
        return values;
    }

    public void setValues(Map<String, String> values) {
        if (values.get("TYPE") != null) { //$NON-NLS-1$
            _type.setSelectedItem(values.get("TYPE")); //$NON-NLS-1$
        }
        _legend.setSelected("true".equals(values.get("LEGEND"))); //$NON-NLS-1$ //$NON-NLS-2$
        _grid.setSelected("true".equals(values.get("GRID"))); //$NON-NLS-1$ //$NON-NLS-2$
        _threeD.setSelected("true".equals(values.get("THREED"))); //$NON-NLS-1$ //$NON-NLS-2$
    }
}
