/*
 * Shows a one-page dialog that collects a username, the current password and a new password
 * entered twice, and writes them into a caller's connection Properties. promptForNewPassword
 * builds the panel, fills the user field from the properties, and attaches a veto listener. When
 * the dialog closes with OK, the listener calls commit. A validation failure in commit shows its
 * message and vetoes the close, so the dialog stays open until the input is valid or it is
 * cancelled. commit writes "user", "password" and "OCINewPassword" into the properties, which
 * ResetPasswordAction then reads.
 */
package oracle.dbtools.raptor.standalone.actions;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyVetoException;
import java.beans.VetoableChangeListener;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import oracle.bali.ewt.dialog.JEWTDialog;
import oracle.dbtools.common.utils.ModelUtil;
import oracle.dbtools.raptor.dialogs.CreateDialogArb;
import oracle.dbtools.raptor.standalone.ExtrasArb;
import oracle.ide.dialogs.OnePageWizardDialogFactory;
import oracle.ide.dialogs.WizardLauncher;
import oracle.ide.help.HelpSystem;
import oracle.ide.panels.DefaultTraversablePanel;
import oracle.ide.panels.TraversalException;
import oracle.ide.util.ResourceUtils;

/**
 * Purpose:
 * Allows user to change the password for a user
 *   who's account is locked or password is expired
 */

public class ResetPasswordPanel extends DefaultTraversablePanel {

    /**
     * Fixed serialization version for this Swing panel.
     */
    private static final long serialVersionUID = 1642744822415693833L;

    private JTextField m_fldUser = new JTextField();
    /**
     * Kept as a field, unlike the other labels, though in this code it is set only in jbInit.
     */
    private JLabel m_lblOrigPasswd = new JLabel();
    private JPasswordField m_fldOrigPasswd = new JPasswordField();
    private JPasswordField m_fldNewPasswd = new JPasswordField();
    private JPasswordField m_fldConfirmpasswd = new JPasswordField();

    /**
     * Private, so instances come only from promptForNewPassword. Layout or help-registration
     * failures are logged with their first stack frame and do not stop construction.
     */
    private ResetPasswordPanel() {
        super();
        try {
            jbInit();
            HelpSystem.getHelpSystem().registerTopic(this, "f1_reset_expired_password_html");
        }
        catch (Exception e) { 
            Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(),e);
        }
    }

    /**
     * Lays out four label/field rows in a GridBagLayout, with labels in column 0 and fields in
     * column 1 at grid rows 1 to 4. The top inset grows from 5 to 10 to 15, which spaces the
     * confirm row furthest from the rows above it.
     */
    private void jbInit() {
        this.setLayout(new GridBagLayout());
        JLabel lblUser = new JLabel();
        JLabel lblNewPasswd = new JLabel();
        JLabel lblConfirmpasswd = new JLabel();

        // Set labels and mnemonics
        ResourceUtils.resLabel(lblUser, m_fldUser,
                               CreateDialogArb.getString("CONNECT_LABEL_USERNAME"));
        ResourceUtils.resLabel(m_lblOrigPasswd, m_fldOrigPasswd,
                               ExtrasArb.getString("RESET_PWD_CURR"));
        ResourceUtils.resLabel(lblNewPasswd, m_fldNewPasswd,
                               CreateDialogArb.getString("EXPIRE_PWD_NEW_PWD"));
        ResourceUtils.resLabel(lblConfirmpasswd, m_fldConfirmpasswd,
                               CreateDialogArb.getString("EXPIRE_PWD_CONFIRM_PWD"));

        // Customize fields
        m_fldUser.setColumns(30);

        this.add(lblUser, new GridBagConstraints(0, 1, 1, 1, 0, 0,
                                                 GridBagConstraints.WEST, GridBagConstraints.NONE,
                                                 new Insets(5, 0, 0, 5), 0, 0));
        this.add(m_fldUser, new GridBagConstraints(1, 1, 1, 1, 0, 0,
                                                   GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                                                   new Insets(5, 0, 0, 0), 0, 0));

        this.add(m_lblOrigPasswd, new GridBagConstraints(0, 2, 1, 1, 0, 0,
                                                     GridBagConstraints.WEST, GridBagConstraints.NONE,
                                                     new Insets(10, 0, 0, 5), 0, 0));
        this.add(m_fldOrigPasswd, new GridBagConstraints(1, 2, 1, 1, 0, 0,
                                                  GridBagConstraints.CENTER,
                                                  GridBagConstraints.HORIZONTAL,
                                                  new Insets(10, 0, 0, 0), 0, 0));

        this.add(lblNewPasswd, new GridBagConstraints(0, 3, 1, 1, 0, 0,
                                                     GridBagConstraints.WEST, GridBagConstraints.NONE,
                                                     new Insets(10, 0, 0, 5), 0, 0));
        this.add(m_fldNewPasswd, new GridBagConstraints(1, 3, 1, 1, 0, 0,
                                                  GridBagConstraints.CENTER,
                                                  GridBagConstraints.HORIZONTAL,
                                                  new Insets(10, 0, 0, 0), 0, 0));

        this.add(lblConfirmpasswd, new GridBagConstraints(0, 4, 1, 1, 0, 0,
                                                     GridBagConstraints.WEST, GridBagConstraints.NONE,
                                                     new Insets(15, 0, 0, 5), 0, 0));
        this.add(m_fldConfirmpasswd, new GridBagConstraints(1, 4, 1, 1, 0, 0,
                                                  GridBagConstraints.CENTER,
                                                  GridBagConstraints.HORIZONTAL,
                                                  new Insets(15, 0, 0, 0), 0, 0));
    }

    /**
     * A known username is shown read-only. An empty or missing one leaves the field editable and
     * blank so the user must type it. The current-password field is always cleared.
     */
    private void init(String user) {
        if (ModelUtil.hasLength(user)) {
            m_fldUser.setEditable(false);
            m_fldUser.setText(user);
        }
        else {
            m_fldUser.setEditable(true);
            m_fldUser.setText("");
        }
        m_fldOrigPasswd.setText("");
    }

    /**
     * Returns the WizardLauncher.runDialog result. commit will already have filled connectInfo
     * when the dialog is accepted.
     */
    public static boolean promptForNewPassword(Properties connectInfo) {
        final ResetPasswordPanel panel = new ResetPasswordPanel();
        panel.init(connectInfo.getProperty("user"));
        JEWTDialog dialog = OnePageWizardDialogFactory.createJEWTDialog(panel, panel.getInitialFocus(),
                     CreateDialogArb.getString("EXPIRE_PASSWORD_TITLE"));
        dialog.setResizable(true);
        dialog.addVetoableChangeListener(new VetoableChangeListener() {
            public void vetoableChange(PropertyChangeEvent evt) throws PropertyVetoException {
                // Acts only on the dialog closing with a true value. Other property changes, and a
                // close without that true value, pass without validation.
                if ("closed".equals(evt.getPropertyName()) && Boolean.TRUE.equals(evt.getNewValue())) {
                    try {
                        panel.commit(connectInfo);
                    }
                    catch (TraversalException e) {
                        // Show message dialog
                        e.showMessageDialog(panel);
                        // Vetoing the close keeps the dialog open after the error message so the
                        // user can correct the input.
                        throw new PropertyVetoException("no", evt);
                    }
                }
            }
        });
        return WizardLauncher.runDialog(dialog);
    }
    
    /**
     * Focus goes to the current-password field when the username is prefilled, and otherwise to
     * the username field.
     */
    private JTextField getInitialFocus() {
        return ModelUtil.hasLength(m_fldUser.getText()) ? m_fldOrigPasswd : m_fldUser;
    }

    /**
     * Checks the fields in order: username, current password, new password, confirmation, then
     * match. It throws on the first failure. Properties written before a failure, such as "user"
     * and "password", remain in connectInfo.
     */
    void commit(Properties connectInfo) throws TraversalException {
        // Check username
        String username = m_fldUser.getText();
        if (!ModelUtil.hasLength(username)) {
            throw new TraversalException(ExtrasArb.getString("RESET_PWD_MISSING_USERNAME"));
        }
        // Add username property
        connectInfo.setProperty("user", username);

        // Check original password
        char[] passwordChars = m_fldOrigPasswd.getPassword();
        String origPass = passwordChars != null ? new String( passwordChars ) : "";
        // Passwords are trimmed, so "  abc " is stored as "abc" and a password of only spaces
        // counts as missing.
        origPass = origPass.trim();
        if (origPass.length() == 0) {
            m_fldOrigPasswd.setText("");
            throw new TraversalException(ExtrasArb.getString("RESET_PWD_MISSING_ORIG"));
        }
        // Store password in normal password attribute for checking password
        connectInfo.setProperty("password", origPass);

        // Check password
        passwordChars = m_fldNewPasswd.getPassword();
        String pass = passwordChars != null ? new String( passwordChars ) : new String();
        pass = pass.trim();
        if (pass.length() == 0) {
            m_fldNewPasswd.setText("");
            throw new TraversalException(CreateDialogArb.getString("CONNECT_INFO_ERROR_PWD"));
        }

        // Check confirm password
        passwordChars = m_fldConfirmpasswd.getPassword();
        String confirmPass = passwordChars != null ? new String( passwordChars ) : new String();
        confirmPass = confirmPass.trim();
        if (confirmPass.length() == 0) {
            m_fldConfirmpasswd.setText("");
            throw new TraversalException(CreateDialogArb.getString("EXPIRE_PWD_ERROR_CONFIRM_PASSWD"));
        }

        // Password and confirm password should match
        if (pass.equals(confirmPass)) {
            connectInfo.setProperty("OCINewPassword", pass);
        }
        else {
            throw new TraversalException(CreateDialogArb.getString("EXPIRE_PWD_ERROR_CONFIRM_PWD_MISMATCH"));
        }
    }

}
