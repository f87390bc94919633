/*
 * Runs a one-page dialog that creates a new database setting from a parent model. runDialog first
 * copies the parent's connection settings into a fresh model. It then builds the dialog, whose
 * panel holds a name field and a ListenerConnectionPanel seeded from both models. When the dialog
 * fires an action, the name is validated: on success the connection panel's settings, tagged with
 * the name, replace the working model and the dialog closes; otherwise an error box is shown and
 * the dialog stays open. getModel then yields the result, and runDialog disposes any dialog it
 * built before returning.
 */
package oracle.dbtools.listener.ui;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import oracle.bali.ewt.dialog.JEWTDialog;
import oracle.dbtools.listener.ListenerArb;
import oracle.dbtools.listener.model.ListenerModel;
import oracle.ide.Ide;
import oracle.ide.dialogs.OnePageWizardDialogFactory;
import oracle.ide.dialogs.WizardLauncher;
import oracle.ide.help.HelpSystem;
import oracle.ide.util.IdeUtil;
import oracle.ide.util.ResourceUtils;
import oracle.javatools.dialogs.MessageDialog;

public class ListenerNewDBSettingsDialog extends JPanel implements ActionListener {
    /**
     * Working model: the copy of the parent's settings until a valid action replaces it with the
     * connection panel's settings.
     */
    private ListenerModel _model;
    /**
     * Set by validInfo for showError; it holds the message of the latest failed check.
     */
    private String _errMsg;
    private ListenerModel _parentModel;
    private JEWTDialog _dialog;
    private JTextField _name;
    private ListenerConnectionPanel _connPanel;

    public ListenerNewDBSettingsDialog(ListenerModel parentModel) {
        super();
        _parentModel = parentModel;
    }

    /**
     * Must run after copyParentConnectionInfo, since getDBSettingPanel hands _model to the
     * connection panel.
     */
    private void init() {
        JPanel panel = getDBSettingPanel();
        HelpSystem.getHelpSystem().registerTopic(panel, "f1_listenernewdbsettings_html");
        _dialog = OnePageWizardDialogFactory.createJEWTDialog(panel, null,
                                                              ListenerArb.getString("CREATE_DB_SETTING"),
                                                              14);
        _dialog.addActionListener(this);
        // The same 450 by 450 size is set as minimum, preferred and current size, so the dialog
        // opens at that size and cannot be shrunk below it.
        Dimension dim = new Dimension(450, 450);
        _dialog.setMinimumSize(dim);
        _dialog.setPreferredSize(dim);
        _dialog.setSize(dim);
        IdeUtil.centerWindow(Ide.getMainWindow(), _dialog);
    }

    /**
     * Rows: 0 holds the name label and field across two columns, 1 the bold connection title, 2
     * the connection panel across two columns and two rows, then glue.
     */
    private JPanel getDBSettingPanel() {
        JPanel panel = new JPanel();
        panel.setLayout(new GridBagLayout());
        _connPanel = new ListenerConnectionPanel();
        // Both models are passed in, so _model must already exist, which runDialog ensures by
        // copying first.
        _connPanel.assignSettings(_parentModel, _model);

        _name = new JTextField();
        JLabel lblName = new JLabel();
        JLabel reqLbl = new JLabel();
        JLabel lblConnTitle = new JLabel(ListenerArb.getString("CONNECTION_TITLE"));
        Font df = lblConnTitle.getFont();
        // Keeps the label's style, adds bold and grows it by two points, so a 12 point default
        // becomes 14 point bold.
        lblConnTitle.setFont(df.deriveFont(df.getStyle() | Font.BOLD, df.getSize() + 2));
        ResourceUtils.resLabel(lblName, _name, ListenerArb.getString("DB_SETTING_NAME"));

        int y = 0;
        JPanel namePanel = new JPanel();
        namePanel.setLayout(new GridBagLayout());
        namePanel.add(lblName, new GridBagConstraints(0, y, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_START,
                                                      GridBagConstraints.NONE, new Insets(8, 8, 0, 6), 0, 0));
        namePanel.add(_name, new GridBagConstraints(1, y, 1, 1, 1.0, 1.0, GridBagConstraints.FIRST_LINE_START,
                                                    GridBagConstraints.HORIZONTAL, new Insets(8, 0, 0, 8), 0, 0));

        int panelCount = 0;
        panel.add(namePanel, new GridBagConstraints(0, panelCount, 2, 1, 1.0, 1.0, GridBagConstraints.FIRST_LINE_START,
                                                    GridBagConstraints.HORIZONTAL, new Insets(8, 8, 8, 8), 0, 0));
        panelCount++;
        panel.add(lblConnTitle, new GridBagConstraints(0, panelCount, 1, 1, 0.0, 0.0, GridBagConstraints.FIRST_LINE_START,
                                                       GridBagConstraints.HORIZONTAL, new Insets(8, 8, 0, 8), 0, 0));
        panelCount++;
        panel.add(_connPanel, new GridBagConstraints(0, panelCount, 2, 2, 1.0, 1.0, GridBagConstraints.FIRST_LINE_START,
                                                     GridBagConstraints.BOTH, new Insets(8, 8, 8, 8), 0, 0));
        panelCount++;
        Component filler = Box.createGlue();
        panel.add(filler, new GridBagConstraints(0, panelCount, 1, 1, 0.5, 0.5, GridBagConstraints.CENTER,
                                                 GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        return panel;
    }

    /**
     * Gives the new model its own clone of the parent's connection settings rather than the
     * parent's object.
     */
    private void copyParentConnectionInfo() {
        _model = new ListenerModel();
        try {
            _model.setConnectionSettings(_parentModel.getConnectionSettings().clone());
        } catch (CloneNotSupportedException e) {
            // If cloning fails, a warning is logged with the top stack frame as its message, and
            // _model stays a new ListenerModel without the parent's settings.
            Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
        }
    }

    /**
     * Returns false and sets _errMsg for the first failing check: a null, empty or blank name,
     * such as "   ", which trims to length 0; then a name that ListenerUIUtils.isDuplicateName
     * reports as taken. The untrimmed text is what is checked for duplicates.
     */
    private boolean validInfo() {
        String name = _name.getText();
        if ((name == null) || name.isEmpty() || (name.trim().length() == 0)) {
            _errMsg = ListenerArb.getString("DB_ERR_NAME_REQUIRED");
            return false;
        }
        if (ListenerUIUtils.isDuplicateName(name)) {
            _errMsg = ListenerArb.getString("DB_ERR_NAME_EXIST");
            return false;
        }
        return true;
    }

    private void showError() {
        MessageDialog.error(_dialog, _errMsg, ListenerArb.getString("ADMIN_ERROR_TITLE"), null);
    }

    /**
     * Takes the connection panel's model as the new _model and names it with the raw, untrimmed
     * field text.
     */
    private ListenerModel getSettings() {
        _model = _connPanel.getSettings();
        _model.setName(_name.getText());
        return _model;
    }

    /**
     * Before any valid action this is the parent copy, and before runDialog it is null.
     */
    public ListenerModel getModel() {
        return _model;
    }

    /**
     * Runs the DBSetting dialog.
     *
     * @return true if valid input was entered.
     **/
    public boolean runDialog() {
        try {
            copyParentConnectionInfo();
            init();
            // Returns whatever the launcher reports for the dialog.
            return (WizardLauncher.runDialog(_dialog));
        } catch (Exception e) {
            // Any exception from copying, building or running the dialog is swallowed and reported
            // as false.
            return false;
        } finally {
            // Removing the listener and clearing the field let a later runDialog build a fresh
            // dialog instead of reusing a disposed one.
            if (_dialog != null) {
                _dialog.removeActionListener(this);
                _dialog.dispose();
                _dialog = null;
            }
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Runs on each action the dialog fires; only a valid name closes it, and an invalid one
        // leaves it open behind the error box.
        if (validInfo()) {
            getSettings();
            _dialog.dispose();
        } else {
            showError();
        }
    }

}
