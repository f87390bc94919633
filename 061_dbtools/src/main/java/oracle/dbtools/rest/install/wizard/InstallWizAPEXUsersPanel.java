/*
 * Builds a wizard page where the user opts in to APEX REST services and enters passwords for the
 * fixed APEX_REST_PUBLIC_USER and APEX_LISTENER database accounts. The checkbox decides which
 * fields are enabled. onEntry restores the checkbox from the INSTALL_KEY_PARAMS map, which sits
 * inside the context's ORDS_PARAMS map, and binds the verify button to that same map. Verifying
 * tries a connection as each account, then looks up the status of any account that failed, using
 * DBA credentials from the map or from a dialog. onExit writes the choice and encoded passwords
 * back into the map, or for an install run checks whether migration is possible, which
 * getExitTransition uses to pick the next page.
 */
package oracle.dbtools.rest.install.wizard;

import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextPane;

import oracle.bali.share.nls.StringUtils;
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

public class InstallWizAPEXUsersPanel extends DefaultTraversablePanel
{
  private JPanel m_titledPublicPanel;
  private JPanel m_titledListenerPanel;
  private JTextPane m_publicDescrip;
  private JTextPane m_listenerDescrip;
  private JButton m_verifyBtn;
  private JCheckBox m_useAPEXRestCB;
  private JLabel m_publicUsername;
  private JPasswordField m_publicPassword;
  private JPasswordField m_publicConfirmPassword;
  private JLabel m_listenerUsername;
  private JPasswordField m_listenerPassword;
  private JPasswordField m_listenerConfirmPassword;
  /**
   * Installer mode read from the params on the last forward exit; stays null until then, which is
   * why getExitTransition compares with the literal first.
   */
  private String m_installer;
  /**
   * Concatenation of db.url and sys.user from the last install-mode exit, e.g. "host:1521/svc"
   * plus "sys" gives "host:1521/svcsys"; a different value forces the migration check to run
   * again.
   */
  private String m_prevConnInfo = "";
  /**
   * Cached result of the migration check, reused while the connection details stay the same.
   */
  private boolean m_canMigrateAPEXRest;
  /**
   * False until the migration check has run once, so the first install-mode exit always checks
   * even if the connection string matches the initial empty value.
   */
  private boolean m_init;

  /**
   * Every component is created here before buildPanel runs, because buildPanel lays them out and
   * its closing enableDisableOptions call touches them.
   */
  public InstallWizAPEXUsersPanel()
  {
    this.m_publicDescrip = new JTextPane();
    this.m_listenerDescrip = new JTextPane();
    this.m_verifyBtn = new JButton();
    this.m_useAPEXRestCB = new JCheckBox();
    this.m_publicUsername = new JLabel();
    this.m_publicPassword = new JPasswordField();
    this.m_publicConfirmPassword = new JPasswordField();
    this.m_listenerUsername = new JLabel();
    this.m_listenerPassword = new JPasswordField();
    this.m_listenerConfirmPassword = new JPasswordField();

    buildPanel();
  }

  /**
   * Lays out three stacked sections on this panel: the checkbox, a titled public-user section, a
   * titled listener section, and the verify row. It then disables everything until the checkbox is
   * ticked.
   */
  private void buildPanel() {
    setLayout(new GridBagLayout());
    // The usernames are fixed labels, not text fields, so the account names cannot be changed on
    // this page.
    this.m_publicUsername.setText("APEX_REST_PUBLIC_USER");
    this.m_listenerUsername.setText("APEX_LISTENER");
    JLabel publicUsernameLabel = new JLabel();
    JLabel publicPasswordLabel = new JLabel();
    JLabel publicConfirmPasswordLabel = new JLabel();
    JLabel listenerUsernameLabel = new JLabel();
    JLabel listenerPasswordLabel = new JLabel();
    JLabel listenerConfirmPasswordLabel = new JLabel();
    JLabel verificationLabel = new JLabel();

    ResourceUtils.resButton(this.m_verifyBtn, RestArb.getString("VERIFY_BTN"));
    ResourceUtils.resButton(this.m_useAPEXRestCB, RestArb.getString("WIZ_USE_APEX_REST"));
    ResourceUtils.resLabel(publicUsernameLabel, this.m_publicUsername, StringUtils.stripMnemonic(RestArb.getString("USERNAME")));
    ResourceUtils.resLabel(publicPasswordLabel, this.m_publicPassword, RestArb.getString("PASSWORD"));
    ResourceUtils.resLabel(publicConfirmPasswordLabel, this.m_publicConfirmPassword, RestArb.getString("CONFIRM_PASSWORD"));
    ResourceUtils.resLabel(listenerUsernameLabel, this.m_listenerUsername, StringUtils.stripMnemonic(RestArb.getString("USERNAME")));
    ResourceUtils.resLabel(listenerPasswordLabel, this.m_listenerPassword, RestArb.getString("PASSWORD"));
    ResourceUtils.resLabel(listenerConfirmPasswordLabel, this.m_listenerConfirmPassword, RestArb.getString("CONFIRM_PASSWORD"));
    ResourceUtils.resLabel(verificationLabel, this.m_verifyBtn, RestArb.getString("VERIFY_DB_USERS"));
    this.m_publicDescrip.setText(RestArb.getString("WIZ_APEX_PUBLIC_USER_DESCRIP"));
    // The description panes are read-only, transparent and unfocusable, so they read as text and
    // keyboard traversal skips them.
    this.m_publicDescrip.setEditable(false);
    this.m_publicDescrip.setOpaque(false);
    this.m_publicDescrip.setRequestFocusEnabled(false);
    this.m_publicDescrip.setFocusable(false);
    // Each section restarts its own grid at row 0 and adds one row per label/field pair; the last
    // increment leaves the row index that addVSpring receives.
    int row = 0;
    JPanel publicUsersPanel = LayoutControl.GBC.createPanel();
    publicUsersPanel.add(this.m_publicDescrip, 
    	      LayoutControl.GBC.gbc(0, row, 2, 1, LayoutControl.GBC.Inset.FIRST_LINE_START_COMP, LayoutControl.GBC.Fill.X, LayoutControl.GBC.Spring.X));
    row++;
    publicUsersPanel.add(publicUsernameLabel, 
    	      LayoutControl.GBC.gbc(0, row, 1, 1, LayoutControl.GBC.Inset.LINE_LABEL2CONTROL_COMP));
    publicUsersPanel.add(this.m_publicUsername, 
    	      LayoutControl.GBC.gbc(1, row, 1, 1, LayoutControl.GBC.Inset.LINE_LABEL2CONTROL_COMP, LayoutControl.GBC.Fill.X, LayoutControl.GBC.Spring.X));
    row++;
    publicUsersPanel.add(publicPasswordLabel, 
    	      LayoutControl.GBC.gbc(0, row, 1, 1, LayoutControl.GBC.Inset.LINE_LABEL2CONTROL_COMP));
    publicUsersPanel.add(this.m_publicPassword, 
    	      LayoutControl.GBC.gbc(1, row, 1, 1, LayoutControl.GBC.Inset.LINE_LABEL2CONTROL_COMP, LayoutControl.GBC.Fill.X, LayoutControl.GBC.Spring.X));
    row++;
    publicUsersPanel.add(publicConfirmPasswordLabel, 
    	      LayoutControl.GBC.gbc(0, row, 1, 1, LayoutControl.GBC.Inset.LINE_LABEL2CONTROL_COMP));
    publicUsersPanel.add(this.m_publicConfirmPassword, 
    	      LayoutControl.GBC.gbc(1, row, 1, 1, LayoutControl.GBC.Inset.LINE_LABEL2CONTROL_COMP, LayoutControl.GBC.Fill.X, LayoutControl.GBC.Spring.X));
    row++;
    LayoutControl.GBC.addVSpring(publicUsersPanel, row);
    
    this.m_titledPublicPanel = LayoutControl.GBC.createTitledSubPanel(RestArb.getString("WIZ_TITLE_APEX_PUBLIC_USER"), publicUsersPanel);

    this.m_listenerDescrip.setText(RestArb.getString("WIZ_APEX_LISTENER_DESCRIP"));
    this.m_listenerDescrip.setEditable(false);
    this.m_listenerDescrip.setOpaque(false);
    this.m_listenerDescrip.setRequestFocusEnabled(false);
    this.m_listenerDescrip.setFocusable(false);
    row = 0;
    JPanel listenerPanel = LayoutControl.GBC.createPanel();
    listenerPanel.add(this.m_listenerDescrip, 
    	      LayoutControl.GBC.gbc(0, row, 2, 1, LayoutControl.GBC.Inset.FIRST_LINE_START_COMP, LayoutControl.GBC.Fill.X, LayoutControl.GBC.Spring.X));
    row++;
    listenerPanel.add(listenerUsernameLabel, 
    	      LayoutControl.GBC.gbc(0, row, 1, 1, LayoutControl.GBC.Inset.LINE_LABEL2CONTROL_COMP));
    listenerPanel.add(this.m_listenerUsername, 
    	      LayoutControl.GBC.gbc(1, row, 1, 1, LayoutControl.GBC.Inset.LINE_LABEL2CONTROL_COMP, LayoutControl.GBC.Fill.X, LayoutControl.GBC.Spring.X));
    row++;
    listenerPanel.add(listenerPasswordLabel, 
    	      LayoutControl.GBC.gbc(0, row, 1, 1, LayoutControl.GBC.Inset.LINE_LABEL2CONTROL_COMP));
    listenerPanel.add(this.m_listenerPassword, 
    	      LayoutControl.GBC.gbc(1, row, 1, 1, LayoutControl.GBC.Inset.LINE_LABEL2CONTROL_COMP, LayoutControl.GBC.Fill.X, LayoutControl.GBC.Spring.X));
    row++;
    listenerPanel.add(listenerConfirmPasswordLabel, 
    	      LayoutControl.GBC.gbc(0, row, 1, 1, LayoutControl.GBC.Inset.LINE_LABEL2CONTROL_COMP));
    listenerPanel.add(this.m_listenerConfirmPassword, 
    	      LayoutControl.GBC.gbc(1, row, 1, 1, LayoutControl.GBC.Inset.LINE_LABEL2CONTROL_COMP, LayoutControl.GBC.Fill.X, LayoutControl.GBC.Spring.X));
    row++;
    LayoutControl.GBC.addVSpring(listenerPanel, row);
    
    this.m_titledListenerPanel = LayoutControl.GBC.createTitledSubPanel(RestArb.getString("WIZ_TITLE_APEX_LISTENER"), listenerPanel);

    row = 0;
    JPanel buttonPanel = LayoutControl.GBC.createPanel();
    buttonPanel.add(verificationLabel, LayoutControl.GBC.gbc(0, row, 1, 1, LayoutControl.GBC.Inset.LINE_LABEL2CONTROL_COMP));
    buttonPanel.add(this.m_verifyBtn, LayoutControl.GBC.gbc(1, row, 1, 1, LayoutControl.GBC.Inset.LINE_LABEL2CONTROL_COMP, LayoutControl.GBC.Fill.NONE));
    
    row = 0;
    add(this.m_useAPEXRestCB, LayoutControl.GBC.gbc(0, row, 1, 1, LayoutControl.GBC.Inset.FIRST_LINE_START_COMP, LayoutControl.GBC.Fill.NONE));
    row++;
    add(this.m_titledPublicPanel, LayoutControl.GBC.gbc(0, row, 1, 1, LayoutControl.GBC.Inset.SECTION_LINE_START_COMP, LayoutControl.GBC.Fill.X, LayoutControl.GBC.Spring.X));
    row++;
    add(this.m_titledListenerPanel, LayoutControl.GBC.gbc(0, row, 1, 1, LayoutControl.GBC.Inset.SECTION_LINE_START_COMP, LayoutControl.GBC.Fill.X, LayoutControl.GBC.Spring.X));
    row++;
    add(buttonPanel, LayoutControl.GBC.gbc(0, row, 1, 1, LayoutControl.GBC.Inset.SECTION_LINE_START_COMP, LayoutControl.GBC.Fill.NONE));
    row++;
    LayoutControl.GBC.addVSpring(this, row);
    
    // Options start disabled. The listener is added after this call, so from then on every change
    // of the checkbox state re-syncs the enabled state.
    enableDisableOptions(false);
    this.m_useAPEXRestCB.addItemListener(new ItemListener()
    {
      public void itemStateChanged(ItemEvent event) {
        InstallWizAPEXUsersPanel.this.enableDisableOptions(InstallWizAPEXUsersPanel.this.m_useAPEXRestCB.isSelected());
      }
    });
  }

  /**
   * Enables or disables both titled sections, their fields and the verify button together, so a
   * password can only be entered or verified while the option is selected.
   */
  private void enableDisableOptions(boolean enable)
  {
    this.m_titledPublicPanel.setEnabled(enable);
    this.m_publicDescrip.setEnabled(enable);
    this.m_publicUsername.setEnabled(enable);
    this.m_publicPassword.setEnabled(enable);
    this.m_publicConfirmPassword.setEnabled(enable);

    this.m_titledListenerPanel.setEnabled(enable);
    this.m_listenerUsername.setEnabled(enable);
    this.m_listenerPassword.setEnabled(enable);
    this.m_listenerConfirmPassword.setEnabled(enable);
    this.m_listenerDescrip.setEnabled(enable);
    this.m_verifyBtn.setEnabled(enable);
  }

  /**
   * Checks the public pair first; the first failing pair throws, so the listener pair is only
   * checked once the public pair passes.
   */
  private void validateValues() throws TraversalException {
    InstallValidator.validatePasswords(this.m_publicUsername.getText(), this.m_publicPassword, this.m_publicConfirmPassword);
    InstallValidator.validatePasswords(this.m_listenerUsername.getText(), this.m_listenerPassword, this.m_listenerConfirmPassword);
  }

  /**
   * Button flags are set on every entry. The checkbox and verify action are rebuilt only when the
   * page is reached by moving forward; going back keeps the current state.
   */
  public void onEntry(final TraversableContext tc)
  {
    tc.getWizardCallbacks().wizardEnableButtons(true, true, false);

    if (tc.getDirection() == TraversableContext.FORWARD_TRAVERSAL) {
      Map wizParams = (Map)tc.get("ORDS_PARAMS");
      final Map installParams = (Map)wizParams.get("INSTALL_KEY_PARAMS");

      // A missing "rest.services.apex.add" value gives false, since Boolean.valueOf(null) is
      // false. setSelected fires the item listener only if the state changes, and the fields are
      // already disabled when it stays false.
      boolean populate = Boolean.valueOf((String)installParams.get("rest.services.apex.add")).booleanValue();
      this.m_useAPEXRestCB.setSelected(populate);

      // Old listeners are removed first, or each forward entry would add another one and a single
      // click would verify several times.
      ActionListener[] actionListeners = this.m_verifyBtn.getActionListeners();

      if (actionListeners != null)
        for (ActionListener a : actionListeners)
          this.m_verifyBtn.removeActionListener(a);

      this.m_verifyBtn.addActionListener(new ActionListener()
      {
        // Captures the map current at this entry, so verification always reads the latest
        // connection settings.
        final Map<String, String> params = installParams;

        public void actionPerformed(ActionEvent e) {
          InstallWizAPEXUsersPanel.this.validateUsers(this.params);
        }
      });
    }
  }

  /**
   * Shows the results in one information dialog. The connection outcome for both accounts comes
   * first; then, for accounts that could not connect, their status lookup result or an error.
   */
  protected void validateUsers(Map<String, String> params) {
    String dbURL = params.get("db.url");

    // Without a database URL nothing can be tried, so the click is ignored with no message.
    if (dbURL == null || dbURL.isEmpty()) {
      return;
    }
    try {
      // Password problems are shown in an error dialog and stop verification before any connection
      // attempt.
      validateValues();
    }
    catch (TraversalException ex) {
      MessageDialog.error(this, ex.getMessage(), RestArb.getString("VERIFY_DB_USERS"), null);
      return;
    }

    // tnsPath is passed to every connection and lookup below and stays null unless the connection
    // type is "tns" with a directory set.
    String tnsPath = null;
    if ("tns".equals(params.get("db.connectionType")))
    {
      if (!InstallUtils.nullOrEmpty(params.get("db.tnsDirectory")))
        tnsPath = params.get("db.tnsDirectory");
      else {
        MessageDialog.error(this, RestArb.getString("ERROR_TNS_DIR_MISSING"), RestArb.getString("VERIFY_DB_USERS"), null);
      }
    }

    StringBuilder strBldr = new StringBuilder();
    List<String> acctsNeedingVerification = new ArrayList<String>();

    // verifyDBUserConnection returns null on success and an error text on failure. For example, if
    // only the listener fails, the builder holds a success line for the public user and a failure
    // line for the listener, and only APEX_LISTENER is queued for a status lookup.
    String testMsg = verifyDBUserConnection(dbURL, "APEX_REST_PUBLIC_USER", this.m_publicPassword, tnsPath);

    if (testMsg != null) {
      strBldr.append(RestArb.format("ERR_CONN_FAILED", new Object[] { "APEX_REST_PUBLIC_USER", dbURL, testMsg })).append("\n");
      acctsNeedingVerification.add("APEX_REST_PUBLIC_USER");
    }
    else {
      strBldr.append(RestArb.format("VALID_DB_CONN", new Object[] { "APEX_REST_PUBLIC_USER", dbURL })).append("\n\n");
    }
    testMsg = verifyDBUserConnection(dbURL, "APEX_LISTENER", this.m_listenerPassword, tnsPath);

    if (testMsg != null) {
      strBldr.append(RestArb.format("ERR_CONN_FAILED", new Object[] { "APEX_LISTENER", dbURL, testMsg })).append("\n");
      acctsNeedingVerification.add("APEX_LISTENER");
    }
    else {
      strBldr.append(RestArb.format("VALID_DB_CONN", new Object[] { "APEX_LISTENER", dbURL })).append("\n\n");
    }
    // Status is looked up only for accounts that failed to connect; if both connected, the dialog
    // shows just the two success lines.
    if (acctsNeedingVerification.size() > 0) {
      String[] dbUsers = new String[acctsNeedingVerification.size()];
      acctsNeedingVerification.toArray(dbUsers);

      boolean isErr = false;
      Map statusMap = null;

      // Both keys are needed to use the stored DBA credentials. If either is absent, the user is
      // asked for them through a dialog.
      if ((params.containsKey("sys.user")) && (params.containsKey("sys.password"))) {
        try
        {
          statusMap = InstallDBUtils.getUserStatus(dbURL, tnsPath, InstallDBUtils.getDBAUsername(params.get("sys.user")), 
            params.get("sys.password"), dbUsers);
        }
        catch (Exception e) {
          // The exception text is kept in the report. statusMap stays null and isErr stays false,
          // so the generic ERROR_VERIFY_APEX_REST_ACCT line is appended after it.
          strBldr.append(e.getLocalizedMessage()).append("\n");
        }
      }
      else {
        // No DBA credentials known yet, so ask the user for them
        InstallVerifyUserDialog vfy = new InstallVerifyUserDialog();
        boolean outcome = vfy.checkUser(this, dbURL, dbUsers, tnsPath);

        if (outcome) {
          statusMap = vfy.getUserAccounts();

          if (statusMap == null) {
            strBldr.append(RestArb.format("CANNOT_VERIFY_DB_ACCOUNT_STATUS", new Object[] { vfy.getErrorMessage() }));
            isErr = true;
          }
        }
        else {
          // Cancelling the credentials dialog sets isErr, so no status lines are added, but the
          // connection results are still shown.
          isErr = true;
        }
      }

      if (!isErr) {
        if (statusMap == null) {
          strBldr.append(RestArb.getString("ERROR_VERIFY_APEX_REST_ACCT"));
        }
        else {
          for (String acct : acctsNeedingVerification) {
            // Each queued account gets either its status from the map or a not-found line, one per
            // line.
            if (statusMap.containsKey(acct.toUpperCase()))
              strBldr.append(RestArb.format("ACCOUNT_STATUS", new Object[] { acct, statusMap.get(acct) }));
            else {
              strBldr.append(RestArb.format("USER_NOT_FOUND", new Object[] { acct }));
            }

            strBldr.append("\n");
          }
        }
      }
    }

    // Reached on every path except the two early returns, so the user always sees what was tried.
    MessageDialog.information(this, strBldr.toString(), RestArb.getString("VERIFY_DB_USERS"), null);
  }

  private String verifyDBUserConnection(String dbURL, String userName, JPasswordField passw, String tnsPath) {
    // The password is copied out of the field only for this call, and the field itself is left
    // unchanged.
    String txtPw = new String(passw.getPassword());
    return InstallDBUtils.validateConnection(dbURL, userName, txtPw, tnsPath);
  }

  /**
   * Runs only when moving forward. A TraversalException from validateValues reaches the wizard
   * before any params are written.
   */
  public void onExit(TraversableContext tc) throws TraversalException {
    if (tc.getDirection() == TraversableContext.FORWARD_TRAVERSAL) {
      Map wizardParams = (Map)tc.get("ORDS_PARAMS");
      Map params = (Map)wizardParams.get("INSTALL_KEY_PARAMS");
      this.m_installer = ((String)params.get("installer"));
      String pref = null;
      if (this.m_useAPEXRestCB.isSelected()) {
        validateValues();

        pref = "user.name.apex.restpublic";
        params.put(pref, "APEX_REST_PUBLIC_USER");
        pref = "user.apex.restpublic.password";
        // The stored value is "@" followed by the result of Passwords.goingOut, not the plain
        // password typed in.
        params.put(pref, "@" + Passwords.goingOut(new String(this.m_publicPassword.getPassword())));
        
        pref = "user.name.apex.listener";
        params.put(pref, "APEX_LISTENER");
        pref = "user.apex.listener.password";
        params.put(pref, "@" + Passwords.goingOut(new String(this.m_listenerPassword.getPassword())));
      } else {
        // Removing the keys clears accounts and passwords saved by an earlier forward pass when
        // the box was checked, so they do not carry into later steps.
        params.remove("user.name.apex.restpublic");
        params.remove("user.apex.restpublic.password");
        params.remove("user.name.apex.listener");
        params.remove("user.apex.listener.password");

        if (this.m_installer.equals("install")){

          String dbURL = (String)params.get("db.url");
          String sysUser = (String)params.get("sys.user");

          // Re-check migration only on first use or when the connection changed
          if (!((dbURL + sysUser).equals(this.m_prevConnInfo)) || (!this.m_init))
          {
            // The check uses the DBA credentials and TNS directory from the params together with
            // the wizard's product.version.
            String productVersion = (String)wizardParams.get("product.version");
            String tnsPath = null;
            if ("tns".equals(params.get("db.connectionType"))) 
            {
              if (!InstallUtils.nullOrEmpty((String)params.get("db.tnsDirectory"))) {
                tnsPath = (String)params.get("db.tnsDirectory");
              }
            }
            this.m_canMigrateAPEXRest = InstallDBUtils.canMigrateAPEXRest(dbURL, tnsPath, 
              InstallDBUtils.getDBAUsername(sysUser), (String)params.get("sys.password"), productVersion);

            if (this.m_canMigrateAPEXRest)
            {
              String apexVersion = InstallDBUtils.getAPEXVersion((String)params.get("db.url"), 
                InstallDBUtils.getDBAUsername((String)params.get("sys.user")), productVersion);
            
              // apex.version is added to the wizard params only when a version was found; an
              // earlier value is otherwise left in place.
              if (apexVersion != null)
                wizardParams.put("apex.version", apexVersion);
            }
            this.m_init = true;
          }
          // Recorded even when the check was skipped, so the next exit compares against the latest
          // connection.
          this.m_prevConnInfo = (dbURL + (String)params.get("sys.user"));
        }
      }
      // Saved as "true" or "false", the same key onEntry reads to restore the checkbox.
      params.put("rest.services.apex.add", Boolean.toString(this.m_useAPEXRestCB.isSelected()));
    }
  }

  /**
   * Defaults to the features page; only install mode can lead to the migration page.
   */
  public Object getExitTransition()
  {
    Object val = "Transition.Features";

    if ("install".equals(this.m_installer)) {
      // m_canMigrateAPEXRest is only set when the box is left unchecked during an "install" run. It
      // is ignored while the box is checked.
      if (this.m_canMigrateAPEXRest && !this.m_useAPEXRestCB.isSelected())
        val = "Transition.Migrate";
    }
    return val;
  }
}
