/*
 * Settings page for the ORDS public user. It wraps a ListenerUserPasswdPanel, fills it from a
 * model's connection settings and writes only the password back. Errors are reported under the
 * ORDS_PUBLIC_USER_NODE label key.
 */
package oracle.dbtools.listener.ui;

import java.awt.GridBagLayout;

import javax.swing.JPanel;

import oracle.dbtools.listener.model.ListenerConnectionSettings;
import oracle.dbtools.listener.model.ListenerModel;
import oracle.dbtools.raptor.ui.LayoutControl;

public class ListenerORDSUserPanel extends ListenerSettings {

    ListenerUserPasswdPanel _userPanel;

    public ListenerORDSUserPanel() {
        init();
    }


    /**
     * The vertical spring in the row after the user panel keeps it at the top of the page.
     */
    private void init() {
        setLayout(new GridBagLayout());

        _userPanel = new ListenerUserPasswdPanel("ORDS_PUBLIC_USER_DESCRIP", false, false);

        int row = 0;

        JPanel panel = LayoutControl.GBC.createPanel();
        panel.add(_userPanel,
                  LayoutControl.GBC.gbc(0, row++, 1, 1, LayoutControl.GBC.Inset.SECTION_LINE_START_COMP, LayoutControl.GBC.Fill.X,
                                        LayoutControl.GBC.Spring.X));
        LayoutControl.GBC.addVSpring(panel, row++);
        addSettingsPanel(panel);
    }

    @Override
    public void assignSettings(ListenerModel model, ListenerModel parentModel) {
        // Hands the ORDS node type to the base class's initSettings, then fills the fields from
        // the inherited _model.
        initSettings(model, parentModel, ListenerNodeConstants.SETTING_CHILD_NODES.ORDS_NODE.getType());
        assignSettings(_model);
    }

    @Override
    public void assignSettings(ListenerModel model) {
        if (model != null) {
            if (model.getConnectionSettings() != null) {
                ListenerConnectionSettings connSettings = model.getConnectionSettings();
                _userPanel.setUsername(connSettings.getPublicUsername());
                _userPanel.setPasswords(connSettings.getPublicPassword());

                // With a parent model, the base class's highlightGlobalValues is given it; without
                // one, the user panel is flagged as holding the global setting.
                if (_parentModel != null) {
                    highlightGlobalValues(_parentModel);
                } else {
                    _userPanel.setGlobalSetting(true);
                }
            }
        }
    }

    @Override
    public ListenerModel getSettings() {

        // Without a model or connection settings, the model is returned as it is and nothing is
        // copied.
        if ((_model == null) || (_model.getConnectionSettings() == null)) {
            return _model;
        }

        ListenerConnectionSettings connSettings = _model.getConnectionSettings();
        // Only the password is copied back; the public username in the model keeps its loaded
        // value.
        connSettings.setPublicPassword(_userPanel.getPassword());
        return _model;
    }

    @Override
    public boolean validateInfo() {
        if (_userPanel.validInfo()) {
            return true;
        } else {
            _userPanel.showErrors("ORDS_PUBLIC_USER_NODE");
            return false;
        }
    }
}
