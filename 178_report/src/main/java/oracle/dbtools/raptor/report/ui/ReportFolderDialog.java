/*
 * Provides the create-or-edit dialog for a report folder in the report navigator. The constructor
 * builds the form and dialog, and the caller shows it with runDialog. Clicking the dialog's action
 * button calls actionPerformed, which trims and validates the name against the parent's other
 * children. If the name passes, it writes a new Folder into a new or existing FolderNode and fires
 * navigator update messages. A null child node means create mode; a non-null one means edit mode,
 * and the form is pre-filled from it.
 */
package oracle.dbtools.raptor.report.ui;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import oracle.bali.ewt.dialog.JEWTDialog;
import oracle.dbtools.raptor.report.navigatorV2.Folder;
import oracle.dbtools.raptor.report.navigatorV2.FolderNode;
import oracle.ide.Ide;
import oracle.ide.dialogs.OnePageWizardDialogFactory;
import oracle.ide.dialogs.WizardLauncher;
import oracle.ide.help.HelpSystem;
import oracle.ide.model.DefaultContainer;
import oracle.ide.model.UpdateMessage;
import oracle.ide.util.IdeUtil;
import oracle.ide.util.ResourceUtils;
import oracle.javatools.dialogs.MessageDialog;

/**
 * Registered as the dialog's own action listener, so it both builds the dialog and handles its
 * confirm action.
 */
public class ReportFolderDialog implements ActionListener {
    private FolderNode _parentNode;
    private FolderNode _childNode;
    /**
     * Name of the folder being edited, skipped during the duplicate-name scan so a folder can keep
     * its own name.
     */
    private String _existName;
    private JEWTDialog _folderDialog;
    /**
     * Replaced on every validation, so it only holds the messages from the latest attempt.
     */
    private StringBuffer _errMsg = new StringBuffer();
    private JTextField _name;
    private JTextArea _desc;
    private JTextField _toolTip;

    /**
     * Builds everything eagerly, so runDialog can be called right after construction.
     */
    public ReportFolderDialog(FolderNode parentNode, FolderNode childNode, String existName) {
        _parentNode = parentNode;
        _childNode = childNode;
        _existName = existName;
        init();
    }

    private void init() {
        String dialogtitle =
            _childNode == null ? ReportArb.getString("CREATE_FOLDER_TITLE") : ReportArb.getString("EDIT_FOLDER_TITLE");
        JPanel folderPanel = getFolderPanel();
        HelpSystem.getHelpSystem().registerTopic(folderPanel, "f1_userdefinedreport_html");
        // The dialog minimum is first the panel's preferred size, then grows by 100 pixels each
        // way below, so the text area has room.
        _folderDialog = OnePageWizardDialogFactory.createJEWTDialog(folderPanel, null, dialogtitle, 14);
        _folderDialog.setMinimumSize(folderPanel.getPreferredSize());
        _folderDialog.addActionListener(this);
        Dimension d = _folderDialog.getPreferredSize();
        int height = (int)d.getHeight() + 100;
        int width = (int)d.getWidth() + 100;
        _folderDialog.setSize(width, height);
        _folderDialog.setMinimumSize(width, height);
        IdeUtil.centerWindow(Ide.getMainWindow(), _folderDialog);
    }

    /**
     * Three label/field rows in a GridBagLayout. Only the description area has vertical weight and
     * spans two columns, so it takes the extra space when the dialog is resized.
     */
    private JPanel getFolderPanel() {
        JPanel mainPanel = new JPanel(new GridBagLayout());
        JLabel nameLabel = new JLabel();
        JLabel descriptionLabel = new JLabel();
        JLabel toolTipLabel = new JLabel();
        ResourceUtils.resLabel(nameLabel, _name, ReportArb.getString("NAME"));
        ResourceUtils.resLabel(descriptionLabel, _desc, ReportArb.getString("DESCRIPTION"));
        ResourceUtils.resLabel(toolTipLabel, _toolTip, ReportArb.getString("TOOLTIP"));
        int y = 0;
        _name = new JTextField();
        mainPanel.add(nameLabel,
                      new GridBagConstraints(0, y, 1, 1, 0.0, 0.0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE,
                                             new Insets(10, 10, 0, 6), 0, 0));
        mainPanel.add(_name,
                      new GridBagConstraints(1, y, 1, 1, 1.0, 0.0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.HORIZONTAL,
                                             new Insets(10, 0, 0, 10), 0, 0));
        _desc = new JTextArea();
        _desc.setRows(3);
        y++; //y=1
        mainPanel.add(descriptionLabel,
                      new GridBagConstraints(0, y, 1, 1, 0.0, 0.0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE,
                                             new Insets(10, 10, 0, 6), 0, 0));
        // Weights of 0.5 with BOTH fill let the three-row description area grow horizontally and
        // vertically.
        mainPanel.add(_desc,
                      new GridBagConstraints(1, y, 2, 1, 0.5, 0.5, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.BOTH,
                                             new Insets(10, 0, 0, 10), 0, 0));
        _toolTip = new JTextField();
        y++; //y=2

        // The last row gets a bottom inset of 10 to keep a margin above the dialog buttons.
        mainPanel.add(toolTipLabel,
                      new GridBagConstraints(0, y, 1, 1, 0.0, 0.0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE,
                                             new Insets(10, 10, 10, 6), 0, 0));
        mainPanel.add(_toolTip,
                      new GridBagConstraints(1, y, 1, 1, 1.0, 0.0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.HORIZONTAL,
                                             new Insets(10, 0, 10, 10), 0, 0));
        // In edit mode, pre-fill the form from the existing node so unchanged fields are saved
        // back as they were.
        if (_childNode != null) {
            _name.setText(_childNode.getFolder().getName());
            _desc.setText(_childNode.getFolder().getDescription());
            _toolTip.setText(_childNode.getToolTipText());
        }
        return mainPanel;
    }

    public boolean runDialog() {
        return WizardLauncher.runDialog(_folderDialog);
    }

    public void actionPerformed(ActionEvent actionEvent) {
        // The name is trimmed before validation, so "  Sales " is checked and stored as "Sales".
        if (_name != null && !_name.getText().isEmpty()) {
            _name.setText(_name.getText().trim());
        }
        if (validateFolderInfo(_name.getText())) {
            saveFolderInformation();
        } else
            showError();
    }

    /**
     * Rebuilds _errMsg and returns true only if no message was added. An empty name adds the
     * missing-name message. Otherwise each child label is compared ignoring case. For example,
     * editing "Sales" under a parent holding "Sales" and "HR": the new name "SALES" passes because
     * "Sales" is skipped, but "hr" fails.
     */
    private boolean validateFolderInfo(String newName) {
        _errMsg = new StringBuffer();
        if (newName == null || newName.isEmpty())
            _errMsg.append(ReportArb.getString("FOLDER_NAME_MISSING")).append("\n");
        else {
            //check if name has been used in the parent folder
            Iterator i = _parentNode.getChildren();
            while (i.hasNext()) {
                DefaultContainer node = (DefaultContainer)i.next();
                if (_existName.equalsIgnoreCase(node.getShortLabel()))
                    continue;
                if (node.getShortLabel().equalsIgnoreCase(newName)) {
                    _errMsg.append(ReportArb.getString("FOLDER_NAME_EXISTS")).append("\n");
                    // One duplicate is enough; stop scanning so the message is added once.
                    break;
                }
            }
        }
        if (_errMsg.length() > 0)
            return false;
        return true;
    }

    /**
     * Builds a fresh Folder from the form fields. The node URL is the parent URL plus "/" plus the
     * name, so a parent at ".../reports" and the name "Q1" give ".../reports/Q1". Create mode adds
     * a new node and fires child-added. Edit mode re-points the existing node and fires
     * structure-changed and renamed. Any exception is only logged, and the dialog is disposed
     * either way.
     */
    private void saveFolderInformation() {
        try {
            Folder f = new Folder(_name.getText(), _desc.getText());
            f.settooltip(_toolTip.getText());
            if (_childNode == null) {
                FolderNode node = new FolderNode(new URL(_parentNode.getURL() + "/" + _name.getText()), f);
                _parentNode.add(node);
                UpdateMessage.fireChildAdded(_parentNode, node);
            } else {
                _childNode.setURL(new URL(_parentNode.getURL() + "/" + _name.getText()));
                _childNode.setFolder(f);
                UpdateMessage.fireStructureChanged(_childNode);
                UpdateMessage.fireObjectRenamed(_childNode);
            }
        } catch (Exception e) {
            // Logs the first stack frame as the message, with the full exception attached.
            Logger.getLogger(this.getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
        }
        _folderDialog.dispose();
    }


    private void showError() {
        MessageDialog.error(_folderDialog, _errMsg.toString(), "FOLDER_ERROR", null);
    }
}
