/*
 * Edits the single logging flag of the model's report settings through one checkbox, and marks it
 * against the parent model's value. init places the checkbox in a titled panel. The two-argument
 * assignSettings calls initSettings with the "Logging" key and then loads the checkbox, and
 * getSettings writes the checkbox state back. The comparison with the parent runs only when
 * _parentModel is set, through updateCheckBoxHandler.
 */
package oracle.dbtools.listener.ui;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

import oracle.bali.share.nls.StringUtils;
import oracle.dbtools.listener.ListenerArb;
import oracle.dbtools.listener.model.ListenerModel;
import oracle.dbtools.listener.model.ListenerReportSettings;
import oracle.dbtools.raptor.controls.UIUtils;
import oracle.ide.util.ResourceUtils;

public class ListenerLogOptionsPanel extends ListenerSettings {

    private JCheckBox _logging;

    public ListenerLogOptionsPanel() {
        init();
    }

    private void init() {
        setLayout(new GridBagLayout());

        _logging = new JCheckBox();

        ResourceUtils.resButton(_logging, ListenerArb.getString("LOGGING"));

        int row = 0;
        JPanel p = new JPanel(new GridBagLayout());

        p.add(_logging, new GridBagConstraints(0, row, 2, 1, 0.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.HORIZONTAL,
                new Insets(6, 8, 8, 8), 0, 0));
        // Glue in column 2 with full weight takes the extra width and height, keeping the checkbox
        // at the start of its line.
        p.add(Box.createGlue(), new GridBagConstraints(2, row, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER,
                GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

        UIUtils.makeTitledBorder(p, StringUtils.stripMnemonic(ListenerArb.getString("LOGGING")));

        // row is reset and then pre-incremented, so the titled panel lands on row 1 and the glue
        // on row 2, the value later passed to setLastRow.
        row = 0;

        add(p, new GridBagConstraints(0, ++row, 2, 1, 0.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.HORIZONTAL,
                new Insets(6, 8, 0, 8), 0, 0));

        // Add the vertical glue.
        Component filler = Box.createGlue();
        add(filler, new GridBagConstraints(0, ++row, 2, 1, 1.0, 1.0, GridBagConstraints.CENTER,
                GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        setLastRow(row);
    }

    @Override
    public void assignSettings(ListenerModel parentModel, ListenerModel model) {
        initSettings(parentModel, model, "Logging");
        assignSettings(_model);
    }

    @Override
    public void assignSettings(ListenerModel model) {
        ListenerReportSettings rs = null;

        if (model == null || model.getReportSettings() == null)
            return;

        rs = _model.getReportSettings();

        // Assign values
        _logging.setSelected(rs.isLogging());

        // Highlight if the value was not following the global / parent setting
        if (_parentModel != null) {
            highlightGlobalValues(_parentModel);
        }
    }
    
    @Override
    public ListenerModel getSettings() {
        if (_model != null && _model.getReportSettings() != null) {
            // Nothing is written when there is no model or no report settings, and the model is
            // returned as it is.
            _model.getReportSettings().setLogging(_logging.isSelected());
        }

        return _model;
    }

    @Override
    public void highlightGlobalValues(ListenerModel parentModel) {
        ListenerReportSettings rs = parentModel.getReportSettings();

        // Check logging
        updateCheckBoxHandler(_logging, rs.isLogging());
    }
}
