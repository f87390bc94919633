/*
 * A wizard page that collects the database account for the PL/SQL gateway, lets the user test that
 * account, and writes the choice into the shared install parameters. On a forward entry, onEntry
 * reads the "INSTALL_KEY_PARAMS" map from the context's "ORDS_PARAMS" entry, pre-fills the user
 * name from it and binds the verify button to that map. validateUsers tries a connection with the
 * entered credentials and, if it fails, looks up the account status using DBA credentials taken
 * from the parameters or asked for in a dialog. On a forward exit, onExit validates the fields,
 * records the gateway flags and the encoded credentials, and in install mode without the gateway
 * checks whether APEX REST can be migrated. getExitTransition picks the next page from the
 * checkbox, the user name and the state that onExit left behind.
 */
package oracle.dbtools.rest.install.wizard;

import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.JTextPane;

import oracle.dbtools.common.util.Passwords;
import oracle.dbtools.raptor.ui.LayoutControl;
import oracle.dbtools.rest.RestArb;
import oracle.dbtools.rest.install.InstallDBUtils;
import oracle.dbtools.rest.install.InstallUtils;
import oracle.dbtools.rest.install.InstallValidator;
import oracle.ide.panels.DefaultTraversablePanel;
import oracle.ide.panels.TraversableContext;
import oracle.ide.panels.TraversalException;
import oracle.ide.util.ResourceUtils;
import oracle.javatools.dialogs.MessageDialog;

public class InstallWizPLSQLGatewayPanel extends DefaultTraversablePanel {
    private JButton m_verifyBtn = new JButton();
    
    private JTextField m_gatewayUsername = new JTextField();
    private JPasswordField m_gatewayPassword = new JPasswordField();
    private JPasswordField m_gatewayConfirmPassword = new JPasswordField();
    private JCheckBox m_usePlsqlGateway = new JCheckBox();

    // default PL/SQL gateway user
    private static final String APEX_PUBLIC_USER = "APEX_PUBLIC_USER";

   /**
    * Set from the "installer" key on each forward exit; both onExit and getExitTransition compare
    * it with "install".
    */
   private String m_installer;
   /**
    * Only changes on a forward exit with the gateway box unchecked, where it is first cleared and
    * then set only in install mode; with the box checked it keeps whatever value it had before.
    */
   private boolean m_canMigrateAPEXRest;
   
    /**
     * Constructor of the class
     */
    public InstallWizPLSQLGatewayPanel() {
        super();

        buildPanel();
    }

    private void buildPanel() {
        setLayout(new GridBagLayout());
 
        // The box starts checked, so all gateway fields start enabled, and the default user name
        // leads getExitTransition to the APEX users page unless it is changed.
        m_usePlsqlGateway.setSelected(true);
        m_gatewayUsername.setText(APEX_PUBLIC_USER);

        JLabel lbl_userName = new JLabel();
        JLabel lbl_userPassword = new JLabel();
        JLabel lbl_userConfirmPassword = new JLabel();
        JLabel lbl_verify2 = new JLabel();

        ResourceUtils.resButton(m_verifyBtn, RestArb.getString("VERIFY_BTN"));
        ResourceUtils.resLabel(lbl_userName, m_gatewayUsername, RestArb.getString("USERNAME"));
        ResourceUtils.resLabel(lbl_userPassword, m_gatewayPassword, RestArb.getString("PASSWORD"));
        ResourceUtils.resLabel(lbl_userConfirmPassword, m_gatewayConfirmPassword, RestArb.getString("CONFIRM_PASSWORD"));
        // Ties the verify label to the button so that the label's mnemonic activates the button.
        ResourceUtils.resLabel(lbl_verify2, m_verifyBtn, RestArb.getString("VERIFY_DB_USER"));

        ResourceUtils.resButton(m_verifyBtn, RestArb.getString("VERIFY_BTN"));
        ResourceUtils.resButton(m_usePlsqlGateway, RestArb.getString("USE_PLSQL_GATEWAY"));

        JTextPane textPane = new JTextPane();

        textPane.setText(RestArb.getString("WIZ_PLSQL_GATEWAY_DESCRIP"));

        // The pane is read-only, transparent and kept out of the focus order, so it acts as a
        // block of description text rather than an input.
        textPane.setEditable(false);
        textPane.setOpaque(false);
        textPane.setRequestFocusEnabled(false);
        textPane.setFocusable(false);

        // Each grid counts its rows from zero on its own; the verify panel has a single row with
        // the label and the button.
        int line = 0;
        JPanel verifyPanel = LayoutControl.GBC.createPanel();
        verifyPanel.add(lbl_verify2, LayoutControl.GBC.gbc(0, line, 1, 1, LayoutControl.GBC.Inset.LINE_LABEL2CONTROL_COMP)); 
        // use fill none to keep button small
        verifyPanel.add(m_verifyBtn, LayoutControl.GBC.gbc(1, line, 1, 1, LayoutControl.GBC.Inset.LINE_LABEL2CONTROL_COMP, LayoutControl.GBC.Fill.NONE)); 

        line = 0;
        JPanel gatewayPanel = LayoutControl.GBC.createPanel();
        // The description spans both columns so the label column does not take on its width.
        gatewayPanel.add(textPane, LayoutControl.GBC.gbc(0, line, 2, 1, LayoutControl.GBC.Inset.FIRST_LINE_START_COMP, LayoutControl.GBC.Fill.X, LayoutControl.GBC.Spring.X));
        
        line ++;
        gatewayPanel.add(lbl_userName, LayoutControl.GBC.gbc(0, line, 1, 1, LayoutControl.GBC.Inset.LINE_LABEL2CONTROL_COMP));
        gatewayPanel.add(m_gatewayUsername, LayoutControl.GBC.gbc(1, line, 1, 1, LayoutControl.GBC.Inset.LINE_LABEL2CONTROL_COMP,
                                                                LayoutControl.GBC.Fill.X, LayoutControl.GBC.Spring.X));
        line++;
        gatewayPanel.add(lbl_userPassword, LayoutControl.GBC.gbc(0, line, 1, 1, LayoutControl.GBC.Inset.LINE_LABEL2CONTROL_COMP));
        gatewayPanel.add(m_gatewayPassword, LayoutControl.GBC.gbc(1, line, 1, 1, LayoutControl.GBC.Inset.LINE_LABEL2CONTROL_COMP,
                                                                LayoutControl.GBC.Fill.X, LayoutControl.GBC.Spring.X));
        line++;
        gatewayPanel.add(lbl_userConfirmPassword, LayoutControl.GBC.gbc(0, line, 1, 1, LayoutControl.GBC.Inset.LINE_LABEL2CONTROL_COMP));
        gatewayPanel.add(m_gatewayConfirmPassword, LayoutControl.GBC.gbc(1, line, 1, 1, LayoutControl.GBC.Inset.LINE_LABEL2CONTROL_COMP,
                                                                       LayoutControl.GBC.Fill.X, LayoutControl.GBC.Spring.X));
        line++;
        // account verification
        gatewayPanel.add(verifyPanel, LayoutControl.GBC.gbc(0, line, 2, 1, LayoutControl.GBC.Inset.SECTION_LINE_START_COMP, LayoutControl.GBC.Fill.NONE));
        
   
        line ++;
        // A vertical spring below the last row takes up any extra height, which keeps the rows
        // packed at the top.
        LayoutControl.GBC.addVSpring(gatewayPanel, line);
        JPanel gatewayTitledPanel = LayoutControl.GBC.createTitledSubPanel(RestArb.getString("WIZ_TITLE_PLSQL_GATEWAY"), gatewayPanel);

        line = 0;
        // The pre-increment starts the outer rows at 1: checkbox in row 1, titled panel in row 2,
        // spring in row 3.
        add(m_usePlsqlGateway, LayoutControl.GBC.gbc(0, ++line, 1, 1, LayoutControl.GBC.Inset.SECTION_LINE_START_COMP, LayoutControl.GBC.Fill.NONE));
        add(gatewayTitledPanel, LayoutControl.GBC.gbc(0, ++line, 1, 1, LayoutControl.GBC.Inset.SECTION_LINE_START_COMP, LayoutControl.GBC.Fill.X, LayoutControl.GBC.Spring.X));
        LayoutControl.GBC.addVSpring(this, ++line);
        
        // Keeps the enabled state of the fields in step with the checkbox; any exception from the
        // update is dropped.
        m_usePlsqlGateway.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent itemEvent) {
                try {
                    enableDisablePLSQLGateway();
                } catch (Exception e) {
                    // ignore
                }
            }
        });
     
    }

    
    private void enableDisablePLSQLGateway() {
        // All four controls follow the checkbox; clearing it blocks edits and verification but
        // leaves the values in place, and onExit still writes them.
        m_gatewayUsername.setEnabled(m_usePlsqlGateway.isSelected());
        m_gatewayPassword.setEnabled(m_usePlsqlGateway.isSelected());
        m_gatewayConfirmPassword.setEnabled(m_usePlsqlGateway.isSelected());
        m_verifyBtn.setEnabled(m_usePlsqlGateway.isSelected());
    }
    /**
     * Verify that the gateway user can connect and, if not, report its account status
     * @param params install parameters
     */
   protected void validateUsers(Map<String, String> params) {
       // dbconfig stays null unless the connection type is "tns" and a TNS directory is given; it
       // is then passed to every database call below.
       String dbconfig = null;
       if ("tns".equals(params.get("db.connectionType"))) {
           // if there is a tnsDirectory param then use it
           if (! InstallUtils.nullOrEmpty(params.get("db.tnsDirectory"))) {
               dbconfig = params.get("db.tnsDirectory");
           }
       }
       
       String url = params.get("db.url");
       // With no database URL there is nothing to connect to, so the method returns without
       // showing any dialog.
       if (url == null || url.isEmpty()) {
           return;
       }
       try {
           // A TraversalException from the field checks is shown in an error dialog and ends the
           // method before any connection is tried.
           validateValues();
       } catch ( TraversalException e) {
           MessageDialog.error(this, e.getMessage(), RestArb.getString("VERIFY_DB_USER"), null);
           return;
       }
       boolean dbconnectionfailed = false;     
       StringBuilder message = new StringBuilder();
       String newusername = m_gatewayUsername.getText();
       String newuserpw = new String(m_gatewayPassword.getPassword());
       // A null result means the connection succeeded; otherwise the returned text is placed in
       // the failure message.
       String error = InstallDBUtils.validateConnection(url,
               newusername, newuserpw, dbconfig);
       if (error != null) {
           message.append(RestArb.format("ERR_CONN_FAILED", newusername, url, error)).append("\n");
           dbconnectionfailed = true;
       } else {
           message.append(RestArb.format("VALID_DB_CONN", newusername, url)).append("\n\n");
       }
       // The account status is looked up only after a failed connection; a successful one just
       // reports success.
       if (dbconnectionfailed) {
           // connection failed, so look up the account status
           String[] newaccts = new String[]{newusername};
           boolean cancelVerify = false;
           Map<String, String> userAccts = null;

           // When the sys user or the sys password is absent, the user is asked for DBA
           // credentials through a dialog. Otherwise both are read from params.
           if (!params.containsKey("sys.user")
                   || !params.containsKey("sys.password")) {
               InstallVerifyUserDialog verifyDialog = new InstallVerifyUserDialog();
               boolean ok = verifyDialog.checkUser(this, url, newaccts,
                       dbconfig);
               // If the dialog is cancelled, the report holds only the connection failure; if it
               // succeeds without account data, its error is added and cancelVerify stops the
               // general error below from being added as well.
               if (ok) {
                   userAccts = verifyDialog.getUserAccounts();
                   if (userAccts == null) {
                       message.append(RestArb.format("CANNOT_VERIFY_DB_ACCOUNT_STATUS", verifyDialog.getErrorMessage()));
                       cancelVerify = true;
                   }
               } else {
                   cancelVerify = true;
               }
           } else {
               try {
                   userAccts = InstallDBUtils.getUserStatus(url,
                           dbconfig,
                           InstallDBUtils
                                   .getDBAUsername(params.get("sys.user")),
                           params.get("sys.password"),
                           newaccts);
               } catch (Exception e) {
                   // After an exception, userAccts stays null, so the report gets both this
                   // message and the ERROR_VERIFY_GATEWAY_ACCT text below.
                   message.append(e.getLocalizedMessage()).append("\n");
               }
           }

           if (!cancelVerify) {
               if (userAccts == null) {
                   message.append(RestArb.format("ERROR_VERIFY_GATEWAY_ACCT", newusername));
               }
               else {
                   // The name is looked up in upper case, so an entered "apex_public_user" matches
                   // the key "APEX_PUBLIC_USER".
                   if (userAccts.containsKey(newusername.toUpperCase())) {
                       message.append(RestArb.format("ACCOUNT_STATUS", newusername, userAccts.get(newusername.toUpperCase())));
                   }
                   else {
                       message.append(RestArb.format("USER_NOT_FOUND", newusername));
                   }
                   message.append("\n");
               }
           }
       }

       // Every path that gets past the early returns ends in this one information dialog, which
       // shows the whole collected report.
       MessageDialog.information(this, message.toString(), RestArb.getString("VERIFY_DB_USER"), null);
   }

    @Override
    public void onExit(TraversableContext context) throws TraversalException {
       
         // forward traversal
         if (context.getDirection() == TraversableContext.FORWARD_TRAVERSAL) {
             // A validation failure throws before anything is written, so the wizard stays on this
             // page and keyParams is left unchanged; backward exits skip both the checks and the
             // writes.
             validateValues();
        
            @SuppressWarnings("unchecked")
            Map<String, Object> params  = (Map<String, Object>)context.get("ORDS_PARAMS");
            
            @SuppressWarnings("unchecked")
            Map<String, String> keyParams = (Map<String, String>)params.get("INSTALL_KEY_PARAMS");
            m_installer = keyParams.get("installer");

            if (m_usePlsqlGateway.isSelected()) {
               keyParams.put("plsql.gateway.add", "true");
            }
            else {
                // With the gateway off, the APEX REST services flag is forced to false as well,
                // which overrides any true value set on an earlier pass.
                keyParams.put("plsql.gateway.add", "false");
                // if not using the gateway, don't set rest.services.apex.add
                // need to reset this here in case changed earlier but not now using
                keyParams.put("rest.services.apex.add", "false");

                // Cleared first, so that any run other than an install leaves it false and
                // getExitTransition goes to the features page.
                m_canMigrateAPEXRest = false;
                if (m_installer.equals("install")) {
                    String dbconfig = null;
                    if ( "tns".equals(keyParams.get("db.connectionType"))) {
                        // if there is a tnsDirectory param then use it
                        if (!InstallUtils
                                .nullOrEmpty(keyParams.get("db.tnsDirectory"))) {
                            dbconfig = keyParams.get("db.tnsDirectory");
                        }
                    }
                    
                   // The product version comes from the outer params map, not from keyParams, and
                   // is passed to both APEX checks.
                   String jarVersion = (String) params.get("product.version");
                   m_canMigrateAPEXRest =  InstallDBUtils.canMigrateAPEXRest( keyParams.get("db.url"), dbconfig, 
                           InstallDBUtils.getDBAUsername(keyParams.get("sys.user")),
                           keyParams.get("sys.password"),
                           jarVersion);
                   if (m_canMigrateAPEXRest) {
                   // set the version of APEX
                   String apexver = InstallDBUtils.getAPEXVersion(keyParams.get("db.url"),
                                                                  InstallDBUtils.getDBAUsername(keyParams.get("sys.user")),
                                                                  jarVersion);
                       if (apexver != null) {
                           params.put("apex.version", apexver);
                       }
                   }
                }
            }
         
            // Written whether or not the box is checked; the password goes through
            // Passwords.goingOut and is stored with a leading "@".
            keyParams.put("db.username", m_gatewayUsername.getText());
            keyParams.put("db.password", "@" + Passwords.goingOut(new String(m_gatewayPassword.getPassword())));
         }
     }


    /* Validate all fields that that can be set on the tab */
    private void validateValues() throws TraversalException {
 
        // The checks run only when the gateway box is checked; when it is clear, any field content
        // passes.
        if (m_usePlsqlGateway.isSelected()) {
            if ( m_gatewayUsername.getText() == null ||
                 m_gatewayUsername.getText().trim().length() == 0) {
                 // A blank or whitespace-only name moves focus to the field before the exception,
                 // so the user lands on the field that needs fixing.
                 m_gatewayUsername.requestFocus();
                 throw new TraversalException(RestArb.getString("ERROR_USERNAME_MISSING"));
            }
            // The password and its confirmation are checked together, with the user name passed
            // along as well.
            InstallValidator.validatePasswords(m_gatewayUsername.getText(), m_gatewayPassword, m_gatewayConfirmPassword);
        }
    }
    
    public void onEntry(TraversableContext traversableContext) {
        traversableContext.getWizardCallbacks().wizardEnableButtons(true, true, false);
        // forward traversal
        if (traversableContext.getDirection() == TraversableContext.FORWARD_TRAVERSAL) {
            
            @SuppressWarnings("unchecked")
            Map<String, Object> params = (Map<String, Object>) traversableContext.get("ORDS_PARAMS");

            // use the user name from the install params if present
            @SuppressWarnings("unchecked")
            final Map<String, String> installParams = (Map<String, String>) params.get("INSTALL_KEY_PARAMS");
            // A non-null name in the install params replaces whatever the field holds, including
            // edits made on an earlier visit.
            if (installParams.get("db.username") != null) {
                // set the user that will be used by default
                m_gatewayUsername.setText(installParams.get("db.username"));
            }
            
            
            
            // need to remove all action listeners and add one with the latest installParams
           ActionListener[] l = m_verifyBtn.getActionListeners();
           if (l != null) {
               for (ActionListener action: l) {
                   m_verifyBtn.removeActionListener(action);
               }
           }
            
            
            
            // The new listener keeps a reference to this entry's installParams map, so
            // verification reads the current URL and credentials; a backward entry keeps the
            // listener from the last forward entry.
            m_verifyBtn.addActionListener(new ActionListener() {
                final Map<String, String> params = installParams;

                @Override
                public void actionPerformed(ActionEvent e) {
                    validateUsers(params);
                }
            });
        }
    }


    /**
     * Controls where to go next.
     */
    @Override
     public Object getExitTransition() {
        // The user name must match exactly. For example, a checked box with "APEX_PUBLIC_USER"
        // goes to the APEX users page, while "apex_public_user" falls through to the install and
        // migration test below.
        if (m_usePlsqlGateway.isSelected() && APEX_PUBLIC_USER.equals(m_gatewayUsername.getText())) {
                 return "Transition.APEXUsers";
         
        } else {
            // This relies on m_installer having been set by onExit. An install where migration was
            // found possible goes to the migrate page; every other case goes to the features page.
            if (m_installer.equals("install") && m_canMigrateAPEXRest) {
               return "Transition.Migrate";
            } else {
               return "Transition.Features";
            }
    }
    }

}
