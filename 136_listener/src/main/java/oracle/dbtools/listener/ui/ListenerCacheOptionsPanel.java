/*
 * A settings panel that edits one value, the cache file location, held in a text field. The panel
 * shows the label beside the field inside a row panel, with vertical glue below it. assignSettings
 * copies the model's cache directory into the field, and getSettings writes the field text back
 * into the same cache settings object. isGlobalSettingsChange compares the two values only when no
 * parent model is set. The fields _model and _parentModel are inherited from ListenerSettings.
 */
package oracle.dbtools.listener.ui;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import oracle.dbtools.listener.ListenerArb;
import oracle.dbtools.listener.model.ListenerCacheSettings;
import oracle.dbtools.listener.model.ListenerModel;
import oracle.ide.util.ResourceUtils;

public class ListenerCacheOptionsPanel extends ListenerSettings {
    private JTextField _directory;

    public ListenerCacheOptionsPanel() {
        super();
        init();
    }

    private void init() {
        this.setLayout(new GridBagLayout());
        this.setPreferredSize(new Dimension(300, 275));

        _directory = new JTextField();
        JLabel directoryLabel = new JLabel();
        ResourceUtils.resLabel(directoryLabel, _directory,
                ListenerArb.getString("CACHE_FILE_LOCATION"));

        int y = 0;
        JPanel mainPanel = new JPanel(new GridBagLayout());
        mainPanel
                .add(directoryLabel, new GridBagConstraints(
                        0,
                        y,
                        1,
                        1,
                        0.0,
                        0.0,
                        GridBagConstraints.LINE_START,
                        GridBagConstraints.HORIZONTAL,
                        new Insets(8, 8, 0, 6),
                        0,
                        0));
        // A horizontal weight of .5 lets the field take the extra width, while the label's zero
        // weight keeps it at its natural width.
        mainPanel.add(_directory, new GridBagConstraints(
                1,
                y,
                1,
                1,
                .5,
                0,
                GridBagConstraints.FIRST_LINE_START,
                GridBagConstraints.HORIZONTAL,
                new Insets(8, 0, 0, 8),
                0,
                0));

        // The pre-increments put mainPanel in row 1 and the glue in row 2, so row 0 stays empty.
        int ym = 0;
        JPanel rowPanel = new JPanel(new GridBagLayout());
        rowPanel.add(mainPanel, new GridBagConstraints(
                0,
                ++ym,
                1,
                1,
                0.5,
                0.0,
                GridBagConstraints.FIRST_LINE_START,
                GridBagConstraints.HORIZONTAL,
                new Insets(8, 8, 8, 8),
                0,
                0));
        // The glue's nonzero weights and BOTH fill take up the leftover space, so the field row
        // stays at the top of the panel.
        Component vertGlue = Box.createGlue();
        rowPanel.add(vertGlue, new GridBagConstraints(
                0,
                ++ym,
                1,
                1,
                0.3,
                0.3,
                GridBagConstraints.CENTER,
                GridBagConstraints.BOTH,
                new Insets(0, 0, 0, 0),
                0,
                0));
        this.addSettingsPanel(rowPanel);
    }

    @Override
    public void assignSettings(ListenerModel model, ListenerModel globalModel) {
        super.initSettings(model, globalModel, "Caching");
        // This guard skips loading when there is no model or no cache settings, leaving the field
        // as it was.
        if (_model != null && _model.getCacheSettings() != null) {
            assignSettings(_model);
        }
    }

    @Override
    public void assignSettings(ListenerModel model) {
        if (model != null && model.getCacheSettings() != null) {
            _directory.setText(model.getCacheSettings().getDirectory());
            // Values are highlighted against the parent only when a parent model exists.
            if (_parentModel != null) {
                this.highlightGlobalValues(_parentModel);
            }
        }
    }

    @Override
    public ListenerModel getSettings() {
        if (_model != null && _model.getCacheSettings() != null) {
            // The field text is written even if it is unchanged; the method returns _model as it
            // stands, even when that is null.
            _model.getCacheSettings().setDirectory(_directory.getText());
        }
        return _model;
    }

    @Override
    public void highlightGlobalValues(ListenerModel model) {
        // The model passed in must have non-null cache settings, or this line throws a
        // NullPointerException.
        updateTextHandler(_directory, model.getCacheSettings().getDirectory());
    }

    @Override
    public boolean isGlobalSettingsChange() {
        // When a parent model is present, this panel never reports a global change.
        if (_parentModel != null) {
            return false;
        }
        ListenerCacheSettings cacheSettings = _model.getCacheSettings();
        // For example, a stored "/a" and a field value of "/b" give true. A null stored directory
        // also gives true for any field text, because equals(null) is false. Null cache settings
        // give false.
        if ( cacheSettings != null && !_directory.getText().equals(cacheSettings.getDirectory()) )
        {
            return( true );
        }
        return ( false );
    }
}
