/*
 * Shows a modal one-page dialog that collects a DBA user name and password, checks them whenever
 * the dialog fires an action, and reports any problems in an error box. runDialog builds the panel
 * and dialog through initDialog, registers this object as the dialog's action listener, and blocks
 * in WizardLauncher.runDialog. Afterwards it disposes and unhooks the dialog whether or not an
 * exception occurred. actionPerformed calls validInfo, which subclasses override to add database
 * checks after the base input checks pass. Those checks append to the error buffer that validInfo
 * recreates on each attempt, reaching it through getErrMsg.
 */
package oracle.dbtools.rest.install.wizard;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Properties;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.JTextPane;

import oracle.bali.ewt.dialog.JEWTDialog;
import oracle.dbtools.raptor.ui.LayoutControl.GBC;
import oracle.dbtools.rest.RestArb;
import oracle.dbtools.rest.install.InstallValidator;
import oracle.ide.dialogs.OnePageWizardDialogFactory;
import oracle.ide.dialogs.WizardLauncher;
import oracle.ide.help.HelpSystem;
import oracle.ide.panels.TraversalException;
import oracle.ide.util.ResourceUtils;
import oracle.javatools.dialogs.MessageDialog;

/**
 * Class that creates a wizard dialog to enter DBA user name and password
 * used for verifying if ORDS can be installed or if ORDS schema exists.
 */
public class InstallDBAUserDialog implements ActionListener {
    /**
     * Set by subclasses before the dialog runs; this class never reads it.
     */
    protected Properties m_connProps;
    /**
     * Exists only during runDialog: initDialog sets it and the finally block nulls it, so
     * actionPerformed and showError rely on it while the dialog is up.
     */
    protected JEWTDialog m_dialog;
    /**
     * Null until validInfo first runs, so getErrMsg returns null before any validation.
     */
    private StringBuffer m_errmsg;
    private String m_title;
    private String m_helpTopicId;
    private JTextField m_username = new JTextField();
    /**
     * The password stays in this field after the dialog closes until clear() is called, because
     * the field is reused across runs.
     */
    private JPasswordField m_password = new JPasswordField();
    private String m_descrip;

    /**
     * Constructor
     * @param title title
     * @param descrip description
     * @param helpTopicId help topic
     */
    public InstallDBAUserDialog(String title, String descrip, String helpTopicId) {
        m_title = title;
        m_descrip = descrip;
        m_helpTopicId = helpTopicId;
    }

    /**
     * Return the username
     * @return username
     */
    public String getUsername() {
        return m_username.getText();
    }

    /**
     * Return the password
     * @return password
     */
    public char[] getPassword() {
        return m_password.getPassword();
    }

    /**
     * Clear the password from the textfield
     */
    public void clear() {
        if (m_password != null) {
            m_password.setText(null);
        }
    }

    /**
     * Return the error message
     * @return error message
     */
    public StringBuffer getErrMsg() {
        return m_errmsg;
    }

    /**
     * Prompt the user to enter the DBA password
     * @param parent parent dialog
     * @return true if OK is pressed
     */
    protected boolean runDialog(Component parent) {
        // Stays false if building or launching the dialog throws, which the catch treats as a
        // cancel.
        boolean result = false;
        // Reset so the finally block only disposes a dialog created by this call.
        m_dialog = null;
        try {
            initDialog(parent);
            result = WizardLauncher.runDialog(m_dialog);
        } catch (Exception e) {
            // dialog could not be shown; treat as cancelled
        } finally {
            if (m_dialog != null) {
                m_dialog.dispose();
                // Unhooking the listener keeps a later action on the disposed dialog from reaching
                // actionPerformed.
                m_dialog.removeActionListener(this);
                m_dialog = null;
            }
        }
        return result;
    }

    /**
     * Validate user's input
     * @return true if input is valid
     */
    protected boolean validInfo() {
        // A fresh buffer on each attempt keeps messages from an earlier failed attempt from piling
        // up.
        m_errmsg = new StringBuffer();
        // A blank name counts as missing; for example "  " trims to length 0.
        if (m_username.getText() == null ||
            m_username.getText().trim().length() == 0) {
            m_errmsg.append(RestArb.getString("ERROR_USERNAME_MISSING"));
            m_username.requestFocus();
        }
        try {
            // The password check runs even when the name is missing, so both messages can appear
            // together.
            InstallValidator.validatePassword(m_username.getText(),
                                              m_password);
        } catch (TraversalException te) {
            // Focus moves to the password only when it is the sole problem; otherwise a newline
            // separates it from the name message and focus stays on the name.
            if (m_errmsg.length() == 0) {
                m_password.requestFocus(); 
            } else {
                m_errmsg.append("\n");
            }
            m_errmsg.append(te.getLocalizedMessage());
        }
        
        // Any appended text, from either check, makes the input invalid.
        if (m_errmsg.length() > 0) {
            return false;
        }
        return true;
    }
    
    private JPanel getDbaUserPasswordPanel() {
        JLabel userLabel = new JLabel();
        JLabel pswdLabel = new JLabel();
        // Grid row counter: description in row 0, user name in row 1, password in row 2, vertical
        // spring in row 3.
        int ySpan = 0;
        ResourceUtils.resLabel(userLabel, m_username, RestArb.getString("USERNAME"));
        ResourceUtils.resLabel(pswdLabel, m_password, RestArb.getString("PASSWORD"));
        JTextPane descrip = new JTextPane();
        descrip.setText(m_descrip);
        descrip.setEditable(false);
        descrip.setOpaque(false); // Set the transparency
        // The read-only description is taken out of focus traversal so tabbing moves only between
        // the two input fields.
        descrip.setRequestFocusEnabled(false);
        descrip.setFocusable(false);
        JPanel fullPanel = GBC.createPanel();
        // The description spans both columns and stretches horizontally; the fields fill column 1
        // beside their labels.
        fullPanel.add(descrip,
                    GBC.gbc(0, ySpan, 2, 1, GBC.Inset.FIRST_LINE_START_COMP,
                            GBC.Fill.X, GBC.Spring.X));
        ySpan++;
        fullPanel.add(userLabel, GBC.gbc(0, ySpan, 1, 1, GBC.Inset.LINE_LABEL2CONTROL_COMP));
        fullPanel.add(m_username, GBC.gbc(1, ySpan, 1, 1,
                                          GBC.Inset.LINE_LABEL2CONTROL_COMP,
                                          GBC.Fill.X, GBC.Spring.X));
        ySpan++;
        fullPanel.add(pswdLabel, GBC.gbc(0, ySpan, 1, 1, GBC.Inset.LINE_LABEL2CONTROL_COMP));
        fullPanel.add(m_password, GBC.gbc(1, ySpan, 1, 1,
                                          GBC.Inset.LINE_LABEL2CONTROL_COMP,
                                          GBC.Fill.X, GBC.Spring.X));
        ySpan++;
        // The spring in the last row takes the spare height so the rows stay at the top.
        GBC.addVSpring(fullPanel, ySpan);
        return fullPanel;
    }

    private void initDialog(Component parent) {
        JPanel configPanel =
            getDbaUserPasswordPanel();
        // Registers the help topic on the panel so help for this dialog opens m_helpTopicId.
        HelpSystem.getHelpSystem().registerTopic(configPanel,
            m_helpTopicId);
        m_dialog =
                OnePageWizardDialogFactory.createJEWTDialog(parent, configPanel, null,
                                                            m_title, 14);
        m_dialog.setDefaultButton(JEWTDialog.BUTTON_DEFAULT); // ok
        // Modal, so WizardLauncher.runDialog blocks until the dialog closes.
        m_dialog.setModal(true);
        // Every dialog action is routed to actionPerformed, which runs validation.
        m_dialog.addActionListener(this);
    }

    private void showError() {
        // Uses the collected message text, owned by the open dialog.
        MessageDialog.error(m_dialog, m_errmsg, m_title, null);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // The dialog is disposed only when validation passes; otherwise it stays open behind the
        // error box so the user can correct the input.
        if (validInfo()) {
            m_dialog.dispose();
        } else {
            showError();
        }
    }
}
