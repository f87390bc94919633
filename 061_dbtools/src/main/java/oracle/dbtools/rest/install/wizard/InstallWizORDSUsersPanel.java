/*
 * Collects optional login details for two accounts, an admin user and a REST user, plus an
 * SSL-verification choice, as one step of an install wizard. buildPanel stacks two titled sections
 * above the checkbox and adds key listeners, so each pair of password fields is enabled only while
 * its username holds non-blank text. On forward entry, onEntry pre-fills the usernames from the
 * "INSTALL_KEY_PARAMS" map inside the context's "ORDS_PARAMS" entry. On forward exit, onExit
 * validates the fields and writes the results back into that same map, which is the state this
 * panel shares with the rest of the wizard. getExitTransition always names "Transition.Finish" as
 * the next step.
 */
package oracle.dbtools.rest.install.wizard;

import java.awt.GridBagLayout;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Arrays;
import java.util.Map;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.JTextPane;

import oracle.dbtools.common.util.Passwords;
import oracle.dbtools.raptor.ui.LayoutControl;
import oracle.dbtools.rest.RestArb;
import oracle.dbtools.rest.install.InstallUtils;
import oracle.dbtools.rest.install.InstallValidator;
import oracle.ide.panels.DefaultTraversablePanel;
import oracle.ide.panels.TraversableContext;
import oracle.ide.panels.TraversalException;
import oracle.ide.util.ResourceUtils;

@SuppressWarnings("unchecked")
public class InstallWizORDSUsersPanel extends DefaultTraversablePanel {

  /**
   * Admin account fields; the matching REST account fields below are handled the same way, each
   * group with its own username, password and confirmation.
   */
  private JTextField m_adminUsername;
  private JPasswordField m_adminPassword;
  private JPasswordField m_adminConfirmPassword;
  private JTextField m_restUsername;
  private JPasswordField m_restPassword;
  private JPasswordField m_restConfirmPassword;
  /**
   * Starts selected, and onExit writes a map entry only when it is cleared.
   */
  private JCheckBox m_verifySSL;



  public InstallWizORDSUsersPanel() {
    super();
    m_adminUsername = new JTextField();
    m_adminPassword = new JPasswordField();
    m_adminConfirmPassword = new JPasswordField();
    m_restUsername = new JTextField();
    m_restPassword = new JPasswordField();
    m_restConfirmPassword = new JPasswordField();
    m_verifySSL = new JCheckBox();
    buildPanel();
  }


  private void buildPanel() {
      // set the layout manager
      setLayout(new GridBagLayout());
      m_verifySSL.setSelected(true);
      // Password fields start disabled; they are enabled only through enableDisablePasswords once
      // a username with non-blank text exists.
      m_adminPassword.setEnabled(false);
      m_adminConfirmPassword.setEnabled(false);
      m_restPassword.setEnabled(false);
      m_restConfirmPassword.setEnabled(false);
      
      JLabel l1 = new JLabel();
      JLabel l2 = new JLabel();
      JLabel l3 = new JLabel();
      JLabel l4 = new JLabel();
      JLabel l5 = new JLabel();
      JLabel l6 = new JLabel();

      // set the labels for the username and password fields and the SSL checkbox
      ResourceUtils.resLabel(l1, m_adminUsername, RestArb.getString("USERNAME") );
      ResourceUtils.resLabel(l2, m_adminPassword, RestArb.getString("PASSWORD") );
      ResourceUtils.resLabel(l3, m_adminConfirmPassword, RestArb.getString("CONFIRM_PASSWORD") );
      ResourceUtils.resLabel(l4, m_restUsername, RestArb.getString("USERNAME") );
      ResourceUtils.resLabel(l5, m_restPassword, RestArb.getString("PASSWORD") );
      ResourceUtils.resLabel(l6, m_restConfirmPassword, RestArb.getString("CONFIRM_PASSWORD") );
      ResourceUtils.resButton(m_verifySSL, RestArb.getString("WIZ_VERIFY_SSL"));
      
      // add a text pane with the explanation, which looks like a label, but can
      // word wrap
      JTextPane adminUserDescrip = new JTextPane();
      adminUserDescrip.setText(RestArb.getString("WIZ_ADMIN_USER_DESCRIP"));
      // make the text pane look like a label
      adminUserDescrip.setEditable(false);
      adminUserDescrip.setOpaque(false);
      adminUserDescrip.setRequestFocusEnabled( false );
      adminUserDescrip.setFocusable( false );

      // Row counter for the grid; the description spans both columns on row 0, then each label
      // sits in column 0 with its field in column 1 on the following rows.
      int line = 0;
      // now create the container panel & place the components in it 
      JPanel titledPanelContainer = LayoutControl.GBC.createPanel();
      titledPanelContainer.add(adminUserDescrip, LayoutControl.GBC.gbc(0, line, 2, 1, LayoutControl.GBC.Inset.FIRST_LINE_START_COMP, LayoutControl.GBC.Fill.X, LayoutControl.GBC.Spring.X));
      titledPanelContainer.add(l1, LayoutControl.GBC.gbc(0, ++line, 1, 1, LayoutControl.GBC.Inset.LINE_LABEL2CONTROL_COMP));
      titledPanelContainer.add(m_adminUsername, LayoutControl.GBC.gbc(1, line, 1, 1, LayoutControl.GBC.Inset.LINE_LABEL2CONTROL_COMP, LayoutControl.GBC.Fill.X, LayoutControl.GBC.Spring.X));

      titledPanelContainer.add(l2, LayoutControl.GBC.gbc(0, ++line, 1, 1, LayoutControl.GBC.Inset.LINE_LABEL2CONTROL_COMP));
      titledPanelContainer.add(m_adminPassword, LayoutControl.GBC.gbc(1, line, 1, 1, LayoutControl.GBC.Inset.LINE_LABEL2CONTROL_COMP, LayoutControl.GBC.Fill.X, LayoutControl.GBC.Spring.X));

      titledPanelContainer.add(l3, LayoutControl.GBC.gbc(0, ++line, 1, 1, LayoutControl.GBC.Inset.LINE_LABEL2CONTROL_COMP));
      titledPanelContainer.add(m_adminConfirmPassword, LayoutControl.GBC.gbc(1, line, 1, 1, LayoutControl.GBC.Inset.LINE_LABEL2CONTROL_COMP, LayoutControl.GBC.Fill.X, LayoutControl.GBC.Spring.X));

      LayoutControl.GBC.addVSpring(titledPanelContainer, ++line);

      
      // now create title and hoist the container panel
      JPanel titledPanel = LayoutControl.GBC.createTitledSubPanel(
            RestArb.getString("WIZ_TITLE_ORDS_ADMIN") , titledPanelContainer);
      
      // add a text pane with the explanation, which looks like a label, but can
      // word wrap
      JTextPane restUserDescrip = new JTextPane();
      restUserDescrip.setText(RestArb.getString("WIZ_REST_USER_DESCRIP"));
      // make the text pane look like a label
      restUserDescrip.setEditable(false);
      restUserDescrip.setOpaque(false);
      restUserDescrip.setRequestFocusEnabled( false );
      restUserDescrip.setFocusable( false );

      // The counter is reset because the REST section is a new container with its own grid
      // starting at row 0.
      line = 0;
      // now create the container panel & place the components in it 
      titledPanelContainer = LayoutControl.GBC.createPanel();
      titledPanelContainer.add(restUserDescrip, LayoutControl.GBC.gbc(0, line, 2, 1, LayoutControl.GBC.Inset.FIRST_LINE_START_COMP, LayoutControl.GBC.Fill.X, LayoutControl.GBC.Spring.X));
      titledPanelContainer.add(l4, LayoutControl.GBC.gbc(0, ++line, 1, 1, LayoutControl.GBC.Inset.LINE_LABEL2CONTROL_COMP));
      titledPanelContainer.add(m_restUsername, LayoutControl.GBC.gbc(1, line, 1, 1, LayoutControl.GBC.Inset.LINE_LABEL2CONTROL_COMP, LayoutControl.GBC.Fill.X, LayoutControl.GBC.Spring.X));

      titledPanelContainer.add(l5, LayoutControl.GBC.gbc(0, ++line, 1, 1, LayoutControl.GBC.Inset.LINE_LABEL2CONTROL_COMP));
      titledPanelContainer.add(m_restPassword, LayoutControl.GBC.gbc(1, line, 1, 1, LayoutControl.GBC.Inset.LINE_LABEL2CONTROL_COMP, LayoutControl.GBC.Fill.X, LayoutControl.GBC.Spring.X));

      titledPanelContainer.add(l6, LayoutControl.GBC.gbc(0, ++line, 1, 1, LayoutControl.GBC.Inset.LINE_LABEL2CONTROL_COMP));
      titledPanelContainer.add(m_restConfirmPassword, LayoutControl.GBC.gbc(1, line, 1, 1, LayoutControl.GBC.Inset.LINE_LABEL2CONTROL_COMP, LayoutControl.GBC.Fill.X, LayoutControl.GBC.Spring.X));

      LayoutControl.GBC.addVSpring(titledPanelContainer, ++line);
      
      // now create title and hoist the container panel
      JPanel titledPanel2 = LayoutControl.GBC.createTitledSubPanel(
            RestArb.getString("WIZ_TITLE_REST_USER") , titledPanelContainer);

      
      // The outer panel has its own grid, so rows restart here: admin section on row 0, REST
      // section on row 1, checkbox on row 2, vertical spring on row 3.
      line = 0;
      add(titledPanel, LayoutControl.GBC.gbc(0, line, 1, 1, LayoutControl.GBC.Inset.FIRST_LINE_START_COMP,
                                            LayoutControl.GBC.Fill.X, LayoutControl.GBC.Spring.X));
      add(titledPanel2, LayoutControl.GBC.gbc(0, ++line, 1, 1, LayoutControl.GBC.Inset.SECTION_LINE_START_COMP,
                                            LayoutControl.GBC.Fill.X, LayoutControl.GBC.Spring.X));
      add(m_verifySSL, LayoutControl.GBC.gbc(0, ++line, 1, 1, LayoutControl.GBC.Inset.SECTION_LINE_START_COMP,
                                             LayoutControl.GBC.Fill.NONE));
      // fill in the remaining space at the bottom (Y) direction
      LayoutControl.GBC.addVSpring(this, ++line);
      
      
      // keyReleased runs after the typed character is in the document, so the check sees the
      // updated text, including a deletion that empties the field.
      m_adminUsername.addKeyListener(new KeyAdapter() {
                  public void keyReleased(KeyEvent key) {
                      
                      // enable/disable the other components based on input
                      enableDisablePasswords(m_adminUsername, m_adminPassword, m_adminConfirmPassword);
                      
                  }
              });
      m_restUsername.addKeyListener(new KeyAdapter() {
          public void keyReleased(KeyEvent key) {
              
              // enable/disable the other components based on input
              enableDisablePasswords(m_restUsername, m_restPassword, m_restConfirmPassword);
              
          }
      });
  }
  
  
  /**
   * Shared by both sections and by onEntry: enables or disables a password and its confirmation
   * field together, based on whether the username field has non-blank text.
   */
  private void enableDisablePasswords( JTextField  usernameTextField,
                                       JPasswordField  passwordField,
                                       JPasswordField  confirmPasswordField) {

          // Whitespace-only input counts as empty: "  " has length 2, but its trimmed length is 0,
          // so dataEntered is false.
          boolean dataEntered = usernameTextField.getText().length() > 0 &&
                                usernameTextField.getText().trim().length() > 0;

         // manage the state of the dependent components:
          if (passwordField.isEnabled()  != dataEntered) {
              
              passwordField.setEnabled(     dataEntered);
              confirmPasswordField.setEnabled(     dataEntered);
          }
  }
  
  /**
   * Throws TraversalException to keep the wizard on this page when the input is rejected; onExit
   * calls it before touching the map.
   */
  private void validateValues() throws TraversalException 
  {
    // A pair of passwords is checked only when its username is non-empty, so an account left blank
    // needs no password.
    if (!InstallUtils.nullOrEmpty(m_adminUsername.getText())) {
        InstallValidator.validatePasswords(m_adminUsername.getText(), m_adminPassword, m_adminConfirmPassword);
    }
      
    if (!InstallUtils.nullOrEmpty(m_restUsername.getText())) {
        InstallValidator.validatePasswords(m_restUsername.getText(), m_restPassword, m_restConfirmPassword);
    }
    
    // If both accounts use the same username, their passwords must match. For example, "ords" for
    // both with admin password "a1" and REST password "b2" fails here, but if either password is
    // empty the check is skipped.
    if ( !InstallUtils.nullOrEmpty(m_adminUsername.getText()) &&
          !InstallUtils.nullOrEmpty(m_restUsername.getText()) &&
          // and the admin/rest usernames match
          m_adminUsername.getText().equals(m_restUsername.getText()) &&
          // are there passwords for both?
          m_adminPassword.getPassword() != null &&
          m_adminPassword.getPassword().length > 0 &&
          m_restPassword != null &&
          m_restPassword.getPassword().length > 0 &&
          // do the passwords differ?
          !Arrays.equals( m_adminPassword.getPassword(), m_restPassword.getPassword() ) ) {
        // Moves focus to the admin password so the user lands on a field to correct before the
        // error is shown.
        m_adminPassword.requestFocus();
        throw new TraversalException(RestArb.getString("ERROR_PASSWORD_NOT_SAME"));
      }
  }


  /**
   * @see oracle.ide.panels.Traversable#onEntry
   */
  public void onEntry(final TraversableContext traversableContext)
  {
      // The enable flags are reset on each entry, because every panel passes its own values for
      // the wizard's buttons.
      traversableContext.getWizardCallbacks().wizardEnableButtons(true, true, false);

      // when moving forward, load the usernames from the params if present (1 = forward traversal)
      if (traversableContext.getDirection() == TraversableContext.FORWARD_TRAVERSAL) {
          
          // Loads only on forward traversal, so coming back from a later page keeps whatever the
          // user has already typed here.
          Map ordsParams = (Map)((Map)traversableContext.get("ORDS_PARAMS")).get("INSTALL_KEY_PARAMS");
          
          // setText does not raise key events, so enableDisablePasswords is called by hand to
          // enable the password fields for a pre-filled name.
          if (ordsParams.get("ords.admin.username") != null) {
              m_adminUsername.setText((String)ordsParams.get("ords.admin.username"));              
              // enable/disable the other components based on input
              enableDisablePasswords(m_adminUsername, m_adminPassword, m_adminConfirmPassword);
          }
          if (ordsParams.get("ords.sqldev.username") != null) {
              m_restUsername.setText((String)ordsParams.get("ords.sqldev.username"));
              // enable/disable the other components based on input
              enableDisablePasswords(m_restUsername, m_restPassword, m_restConfirmPassword);
          }
      }

  }

  /**
   * Validate the field values, and on SUCCESS, populate the parameter map.
   * 
   * @see oracle.ide.panels.Traversable#onExit  
   */
  public void onExit(final TraversableContext traversableContext)
    throws
      TraversalException
  {
      // Nothing is validated or written when moving backward; only forward traversal (1) saves
      // this page.
      int sDir = traversableContext.getDirection();
      // 1 = forward traversal
      if (sDir == 1) {
        // validate values
        validateValues();

        // This is the same inner map that onEntry reads, so values stored here are the ones
        // pre-filled the next time the page is entered going forward.
        Map ordsParams = (Map)((Map)traversableContext.get("ORDS_PARAMS")).get("INSTALL_KEY_PARAMS");
        
        // store the users entered, remove those left empty
        if (!InstallUtils.nullOrEmpty(m_adminUsername.getText())) {
            ordsParams.put("ords.admin.username", m_adminUsername.getText());
            // The password goes through Passwords.goingOut and is stored with a leading "@" before
            // the converted value.
            ordsParams.put("ords.admin.password", "@"+Passwords.goingOut(m_adminPassword.getPassword()));
            
        } else {
            
            // Removing the keys, rather than storing empty strings, leaves no entry at all for an
            // account the user left blank.
            ordsParams.remove("ords.admin.username");
            ordsParams.remove("ords.admin.password");
        }
        if (!InstallUtils.nullOrEmpty(m_restUsername.getText())) {
            ordsParams.put("ords.sqldev.username", m_restUsername.getText());
            ordsParams.put("ords.sqldev.password", "@"+Passwords.goingOut(m_restPassword.getPassword()));
            
        } else {

            ordsParams.remove("ords.sqldev.username");
            ordsParams.remove("ords.sqldev.password");
        }
        if (m_verifySSL.isSelected() == false) {
            // Only the non-default value "false" is written; selecting the box again
            // removes an earlier "false".
            ordsParams.put("security.verifySSL", Boolean.toString(m_verifySSL.isSelected()));
        } else {
            ordsParams.remove("security.verifySSL");
        }
      }
  }


    @Override
    public Object getExitTransition() {
        // The same transition is returned whichever account fields were filled in.
        return "Transition.Finish";
    }



}
