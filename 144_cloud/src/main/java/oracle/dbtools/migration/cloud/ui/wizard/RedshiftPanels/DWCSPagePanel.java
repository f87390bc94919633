/*
 * Builds the wizard page that selects the target DWCS connection, manages the password and drop
 * option for the fixed SQLDEV_MIGREPOS migration repository, and chooses between migrating now and
 * writing scripts to a local directory. Swing listeners push each widget change straight into the
 * shared static CloudMigrationController, so the controller already holds current values when
 * validation runs. initGui must run first because it assigns that controller and builds
 * directoryTextField, which later helpers and listeners read and write. On traversal, validatePage
 * checks, in a fixed order, the connection, the repository password, the typed directory, the
 * process choice and schema identifiers, and stops at the first failure.
 */
package oracle.dbtools.migration.cloud.ui.wizard.RedshiftPanels;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import oracle.dbtools.migration.cloud.core.utils.MigrationUtilities;
import oracle.dbtools.migration.cloud.core.utils.SecurePasswordGenerator;
import oracle.dbtools.migration.cloud.ui.controller.CloudMigrationController;
import oracle.dbtools.migration.cloud.ui.model.CloudMigrationModel;
import oracle.dbtools.migration.cloud.ui.preferences.CloudMigrationOptions;
import oracle.dbtools.migration.cloud.ui.utils.Utilities;
import oracle.dbtools.migration.cloud.ui.validate.DWCSConnectionValidationException;
import oracle.dbtools.migration.cloud.ui.validate.DWCSPasswordValidationException;
import oracle.dbtools.migration.cloud.ui.validate.DWCSProcessChoiceMissingValidationException;
import oracle.dbtools.migration.cloud.ui.validate.LocalScriptDirectoryValidationException;
import oracle.dbtools.migration.cloud.ui.validate.Validator;
import oracle.dbtools.migration.cloud.ui.widgets.CheckBoxCardLayoutPanel;
import oracle.dbtools.migration.cloud.ui.wizard.CloudMigrationWizardPanel;
import oracle.dbtools.raptor.controls.ConnectionPanelUI;
import oracle.dbtools.raptor.ui.LayoutControl;
import oracle.dbtools.raptor.ui.URLFileChooser;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.util.Logger;
import oracle.ide.Ide;
import oracle.ide.config.IdeSettings;
import oracle.ide.panels.TraversableContext;
import oracle.ide.panels.TraversalException;
import oracle.javatools.dialogs.MessageDialog;
import oracle.javatools.ui.HyperlinkButton;

/**
 * Panel displayed so DWCS connection can be established, migration repository options
 * can be set, and how the migration should proceed - either start automatically Migrate Now or
 * generate the script to run the migration later.
 * 
 */
@SuppressWarnings("serial")
public class DWCSPagePanel extends CloudMigrationWizardPanel {
    
    //Repository name, card keys and preference page labels
    private static final String SQLDEV_MIGRATION_REPOSITORY_NAME = "SQLDEV_MIGREPOS";
    /**
     * Card keys used by createOfflineDirChoicePanel to map the check box states to the blank panel
     * and the directory panel.
     */
    private static final String GENERATE_SCRIPT = "GENERATE_SCRIPT";
    private static final String DONOT_GENERATE_SCRIPT = "DONOT_GENERATE_SCRIPT";
    private static final String PREFERENCES_CLOUD_MIGRATION_LABEL = "Cloud Migrations";
    private static final String PREFERENCES_MIGRATION_LABEL = "Migration";
    private static final String PREFERENCES_AWS_REDSHIFT_LABEL = "AWS Redshift";
    
    /**
     * Handed to the controller in createPasswordPanel as the text to show in place of the
     * repository password while it is hidden.
     */
    final private static String REDACTED_STRING = "***********"; //Show redacted password string
    
    private static final boolean DEBUG = false;
    
    //Instance label variables
    JLabel thirdPartyDataSourceLabel;
    JLabel sqlDevRepositoryCreationLabel;
    
    //Database connection widget
    ConnectionPanelUI dwcsConnPanel = null;
    
    //Controller
    private static CloudMigrationController cloudMigrationController;
    
    /**
     * Shared by the directory panel builders, both browse and typed-path validation, the check box
     * listener and the preference refresh; createScriptGenerationPanel replaces it on every call,
     * so earlier listeners keep pointing at the old instance.
     */
    private JTextField directoryTextField;
    
    /* Panels */
    private JPanel offlineDirPanel = null;
    private JPanel migrationNowPanel = null;
    private JPanel migrationOptionPanel = null;
    private JPanel repositoryCreationNotePanel = null;
    private JPanel preferencePanel = null;
    private HyperlinkButton advancedPreferenceHyperlinkButton = null;
    private JPanel adwcPasswordPanel = null;
    private JPanel sqldevMigrationRepositoryDropPanel = null;
    private JPanel migrationRepositoryOptionPanel = null;
    
  
    /**
     * Runs the superclass entry handling first, then sets the wizard's three button enable flags
     * each time this page is entered.
     */
    @Override
    public void onEntry(TraversableContext re) {
        super.onEntry(re);
        re.getWizardCallbacks().wizardEnableButtons(true, true, false);
    }
    
    /**
     * Initialise the DWCS panel components
     */
    @Override
    protected void initGui() {
      // Assigned here and read by every listener and helper, so no other method of this panel may
      // run before initGui.
      cloudMigrationController = CloudMigrationController.getInstance();
      
      try {
        //Source Target connection component setup
        thirdPartyDataSourceLabel = new JLabel(nls("DWCS_TARGET_LABEL"));
        Font f = thirdPartyDataSourceLabel.getFont();
        thirdPartyDataSourceLabel.setFont(new Font(f.getFontName(), Font.BOLD, f.getSize()));
        
        String[] connectionTypes = getDWCSConnectionSubType();
        dwcsConnPanel = new ConnectionPanelUI(connectionTypes, false);
        dwcsConnPanel.setConnectionPrompt(nls("DWCS_CONNECTIONS"));       
        // The combo listener only fires on a change, so it keeps the controller in step after the
        // user picks a different connection; a null selection is ignored and the previous
        // connection stays set.
        dwcsConnPanel.addComboListener(new ItemListener() {
          @Override
          public void itemStateChanged(ItemEvent event) {
            String selectedDWCSConnection = (String)(((JComboBox<?>)event.getSource()).getSelectedItem());
            if (selectedDWCSConnection != null) {
              cloudMigrationController.setDWCSConnection(selectedDWCSConnection);
            }
          }
        });
        
        // Note: Update the Model and DWCS connection to avoid them returning null if user 
        //       opens panel and doesnt change connection information selected and simply moves to next panel
        cloudMigrationController.setDWCSConnection(dwcsConnPanel.getConnectionName());
      
        //Panel layout configuration(using GBC). Each new component added is placed
        //underneath the previous.
        int row=0;
        // Each section is added in its own GridBagLayout row, so the vertical order on screen is
        // label, connection chooser, repository note, repository options, migration options.
        JPanel pnlData = LayoutControl.GBC.createPanel();
        pnlData.add(thirdPartyDataSourceLabel, LayoutControl.GBC.gbc(0,row++,1,1,
                                                                     LayoutControl.GBC.Inset.LINE_START_COMP,
                                                                     LayoutControl.GBC.Fill.NONE,
                                                                     LayoutControl.GBC.Spring.NONE));
        pnlData.add(dwcsConnPanel, LayoutControl.GBC.gbc(0,row++,2,1,
                                                         LayoutControl.GBC.Inset.LINE_START_COMP,
                                                         LayoutControl.GBC.Fill.X,
                                                         LayoutControl.GBC.Spring.X));
        
        // Adds the repository explanation note; it uses no vertical fill, unlike the two option
        // panels below.
        repositoryCreationNotePanel = repositoryNodeCreationPanel();
        pnlData.add(repositoryCreationNotePanel, LayoutControl.GBC.gbc(0,row++,1,1,
                                                                       LayoutControl.GBC.Inset.LINE_START_COMP,
                                                                       LayoutControl.GBC.Fill.NONE,
                                                                       LayoutControl.GBC.Spring.Y));
        
        //Set the ADW migration repository name to its fixed name. The user 
        //cannot change this as it is internal only
        cloudMigrationController.setDWCSMetadataRepository(SQLDEV_MIGRATION_REPOSITORY_NAME);
      
        // Building this section generates the initial repository password and resets the drop flag
        // in the controller as side effects.
        migrationRepositoryOptionPanel = migrationRepositoryOptionPanel();
      
        pnlData.add(migrationRepositoryOptionPanel, LayoutControl.GBC.gbc(0,row++,1,1,
                                                                          LayoutControl.GBC.Inset.LINE_START_COMP,
                                                                          LayoutControl.GBC.Fill.XY,
                                                                          LayoutControl.GBC.Spring.XY));
      
        // Building this section creates directoryTextField and then copies the preference settings
        // into the controller, so it must stay after the controller is assigned above.
        migrationOptionPanel = migrationOptionPanel();
        pnlData.add(migrationOptionPanel, LayoutControl.GBC.gbc(0,row++,1,1,
                                                                LayoutControl.GBC.Inset.LINE_START_COMP,
                                                                LayoutControl.GBC.Fill.XY,
                                                                LayoutControl.GBC.Spring.XY));
        // The trailing vertical spring absorbs spare height so the rows stay packed at the top.
        LayoutControl.GBC.addVSpring(pnlData,row);
        
        // Wraps the finished grid in the standard wizard container before adding it to this page.
        add(LayoutControl.GBC.createWizardPanel(pnlData));  
          
      } catch (Throwable th) {
          // Any failure while building the page is only logged; the page then shows whatever was
          // added before the failure, and later calls that use unset fields may fail.
          Logger.severe(this.getClass(), th);
      }
      
    }

    /**
     * Does nothing.
     */
    @Override
    protected void updateUIFromModel(CloudMigrationModel model) {
    }

    /**
     * Does nothing.
     */
    @Override
    protected void updateModelFromUI(CloudMigrationModel model) {
    }

    /**
     * Does nothing.
     */
    @Override
    protected void updateModelFromController(CloudMigrationController controller) {
    }
    
    
    /**
     * Provide a mechanism to store available projects in the drop down list
     * @return A DefaultComboBoxModel
     */
    private DefaultComboBoxModel<String> getProjectComboBoxModel() {
      //Call the utlities class to create the list of available projects
      DefaultComboBoxModel<String> retMdl =
        Utilities.createFakeProjectsComboBoxModel(6);
      return retMdl;
    }
    
    /**
     * Collect the subtype of every Oracle JDBC connection in the connection navigator;
     * these are the connection types offered for the DWCS target.
     */
    
    private String[] getDWCSConnectionSubType() {
      // Walks every connection name known to the connection navigator and reads its subtype
      // property.
      String[] listOfConnectionNames = Connections.getInstance().getConnNames();

      int i = 0;
      ArrayList<String> dwcsDBSubTypes = new ArrayList<String>();
      if (listOfConnectionNames != null) {
        for (i=0; i < listOfConnectionNames.length; i++) {
          // getConnectionInfo is called for each name, so the list is expected to hold only names
          // that resolve to connection info.
          String subType =
            Connections.getInstance().getConnectionInfo(listOfConnectionNames[i]).getProperty("subtype");
          // The subtype string itself is added, not the connection name, so three Oracle JDBC
          // connections yield three "oraJDBC" entries.
          if ("oraJDBC".equals(subType)) {
              dwcsDBSubTypes.add(subType);
          }
        }
      }
      
      // With no matching connection, a one-element array holding null is returned instead of an
      // empty array.
      if (dwcsDBSubTypes.isEmpty()) {
        return new String[1];
      } else {
        // toArray fills the pre-sized array in list order.
        String[] ret = new String[dwcsDBSubTypes.size()];
        ret = dwcsDBSubTypes.toArray(ret);
        return ret;
      }             
    }
    
    /********************************************************************
     * Validate page and ensure all data is present for next panel      *
     * ******************************************************************/
    
    @Override
    protected void validatePage(TraversableContext context) throws TraversalException {
        
        // The model is taken from the traversal context; each validation step below throws on
        // failure, so later steps run only if earlier ones pass.
        CloudMigrationModel model = (CloudMigrationModel)context.get(CloudMigrationModel.KEY);

        // Check the selected target DWCS connection
        validateDWCSConnection(model);
        
        /* Validate the SQLDEV_MIGREPOS user password. i.e. 
         *    16 to 29 characters long.
         *    Uppercase, lowercase, one number, one special character.
         *    Cannot contain a double quote.
         *    Cannot include keyword "oracle" */
        
        validateADWCPassword(model);
                    
        //Generate scripts option. The typed directory must exist and be writable.
        validateLocalScriptDirectory(model);
        
        //Ensure the user either selects Migrate Now, or provide a valid directory to save
        //the script files to, or both.
        validateMigrationProcessChoice(model);
        
        //Oraclelize schema names.
        validateOracleIdentifier(model);
        
      }
    
      /**
       * Delegates to OracleIdentifierValidator for the Redshift schema names held in the model.
       */
      private void validateOracleIdentifier(
          CloudMigrationModel model) throws TraversalException {
        OracleIdentifierValidator oracleIdentifierValidator = new OracleIdentifierValidator(model);
        // Any exception is rethrown as a TraversalException carrying only the original message,
        // which keeps the wizard on this page.
        try {
          oracleIdentifierValidator.oraclelizeRedshiftSchemas();
        } catch (Exception he) {
          //Bubble up the failed validation error message
          throw new TraversalException(he.getMessage());
        }
        
      }

  
      /**
       * Fails only when Migrate Now is off and no script directory is stored; a null or empty
       * directory counts as missing.
       */
      private void validateMigrationProcessChoice(CloudMigrationModel model) throws DWCSProcessChoiceMissingValidationException {
       String feedbackMsgScriptDirectory = "";
       antecedent: {
         // Example: Migrate Now unchecked and directory "" leads to the break and the exception;
         // Migrate Now checked with any directory returns at once.
         if (!model.getBoolean("REDSHIFT_MIGRATION_DO_NOW_KEY") &&
             (model.getString("SCRIPT_DOWNLOAD_DIRECTORY_KEY") == null || model.getString("SCRIPT_DOWNLOAD_DIRECTORY_KEY").equals(""))) {
             feedbackMsgScriptDirectory = nls("VALIDATION_ERROR_PROCESS_MIGRATION_NO_VALID_CHOICE");
             break antecedent;
         } 
         // Reached only when at least one choice is present, so the throw below is skipped.
         return;
       }
       // The break out of the labelled block lands here with the message already set.
       throw new DWCSProcessChoiceMissingValidationException(feedbackMsgScriptDirectory);
      }

      private void validateDWCSConnection(CloudMigrationModel model) throws DWCSConnectionValidationException {
        //Let the Validator check the currently selected DWCS connection.
        Validator.validateDWCSConnection(model.getTargetConnection());
      }
      
      /**
       * The stored directory is read before the on-disk check, so the Validator sees the value
       * held before this validation.
       */
      private void validateLocalScriptDirectory(CloudMigrationModel model) throws LocalScriptDirectoryValidationException {
        String feedbackMsgScriptDirectory = model.getString("SCRIPT_DOWNLOAD_DIRECTORY_KEY");
        
        // When a directory is typed, the stored directory is checked first; then the text field is
        // checked on disk, and that second check overwrites or clears the stored directory as a side effect.
        if (!directoryTextField.getText().isEmpty()) {
        Validator.validateLocalScriptDirectory(feedbackMsgScriptDirectory);
        // A blank field skips these checks and is left to the process-choice check.
        if (!validateUserTypedFilePath(directoryTextField.getText())) {
            // Thrown after the field and stored directory were already cleared by the failed path
            // check.
            throw new LocalScriptDirectoryValidationException(nls("VALIDATION_ERROR_LOCAL_SCRIPT_INVALID_DIRECTORY"));
        }
        }
        
      }
      
      /***********************************
       * ADW MIGRATION REPOSITORY PANEL  *
       ***********************************/
      private JPanel repositoryNodeCreationPanel() {
        // Builds a two-label column: the explanatory text, then an empty label two rows lower.
        int row=0;
        JPanel pnlRepositoryCreationData = LayoutControl.GBC.createPanel();
        
        JLabel explainRepositoryLabel = new JLabel(nls("DWCS_SQLDEV_MIGRATION_REPOSITORY_LABEL"));
        
        pnlRepositoryCreationData.add(explainRepositoryLabel, LayoutControl.GBC.gbc(0,row,1,1,
                                                                                    LayoutControl.GBC.Inset.FIRST_LINE_START_COMP,
                                                                                    LayoutControl.GBC.Fill.NONE,
                                                                                    LayoutControl.GBC.Spring.NONE));
        // Skips a row, leaving an empty grid row between the two labels.
        row++; row++;
        
        
        // Created with no text; it only occupies the lower grid cell.
        JLabel dwcsMigrationRepositoryLabel = new JLabel();
        pnlRepositoryCreationData.add(dwcsMigrationRepositoryLabel, LayoutControl.GBC.gbc(0,row,1,1,
                                                                                          LayoutControl.GBC.Inset.FIRST_LINE_START_COMP,
                                                                                          LayoutControl.GBC.Fill.NONE,
                                                                                          LayoutControl.GBC.Spring.NONE));
        LayoutControl.GBC.addVSpring(pnlRepositoryCreationData,row);
        
        return pnlRepositoryCreationData;
      }

    
      /***************************************
       * ADW Migration Repository Options    *
       * *************************************/
      private JPanel migrationRepositoryOptionPanel() {
        // The titled border groups the password row and the drop option row.
        TitledBorder titledBorder = BorderFactory.createTitledBorder(nls("DWCS_MIGRATION_REPOSITORY_OPTIONS"));
    
        int row = 0;
        JPanel outerPanel = LayoutControl.GBC.createPanel();
        outerPanel.setBorder(titledBorder);
        
        // Creating this panel also generates the first password and stores it in the controller.
        adwcPasswordPanel = createPasswordPanel();
        outerPanel.add(adwcPasswordPanel,  LayoutControl.GBC.gbc(0,row,1,1,
                                                                          LayoutControl.GBC.Inset.LINE_LABEL2CONTROL_COMP,
                                                                          LayoutControl.GBC.Fill.X,
                                                                          LayoutControl.GBC.Spring.X));
        row++;
        
        // Creating this panel also sets the controller's drop flag to the check box's initial
        // state.
        sqldevMigrationRepositoryDropPanel = createSqldevMigrationRepositoryDropPanel();
      
        outerPanel.add(sqldevMigrationRepositoryDropPanel,  LayoutControl.GBC.gbc(0,row,1,1,
                                                                                  LayoutControl.GBC.Inset.LINE_LABEL2CONTROL_COMP,
                                                                                  LayoutControl.GBC.Fill.NONE,
                                                                                  LayoutControl.GBC.Spring.X));

        // The spring row goes after the last used row so the two option rows stay at the top of
        // the border.
        row++;  LayoutControl.GBC.addVSpring(outerPanel,row);
        return outerPanel;
      }

      /***************************************
       * Create the panels for migration now *
       ***************************************/
      
      private JPanel migrationOptionPanel() {
        TitledBorder titledBorder = BorderFactory.createTitledBorder(nls("DWCS_MIGRATION_OPTIONS"));
    
        int row=0;
        JPanel migrationOptionMainPanel = LayoutControl.GBC.createPanel();
        migrationOptionMainPanel.setBorder(titledBorder);
        
        /***********************************************
         * Migrate Now Panel.                          *
         * **********************************************/       
        migrationNowPanel = doMigrationNowPanel();       

        // Row 0 holds the Migrate Now check box, which starts unchecked.
        migrationOptionMainPanel.add(migrationNowPanel,  LayoutControl.GBC.gbc(0,row++,1,1,
                                                                               LayoutControl.GBC.Inset.LINE_LABEL2CONTROL_COMP,
                                                                               LayoutControl.GBC.Fill.NONE,
                                                                               LayoutControl.GBC.Spring.X));
        
        /*************************************************
         * Directory text field and file system button   *
         * for the generated scripts                     *
         * ***********************************************/       
        offlineDirPanel= createScriptGenerationPanel();
        
        
        // The directory panel is added directly, without the check box card switcher, so the
        // directory field is always visible.
        migrationOptionMainPanel.add(offlineDirPanel,  LayoutControl.GBC.gbc(0,row++,1,1,
                                                                             LayoutControl.GBC.Inset.LINE_LABEL2CONTROL_COMP,
                                                                             LayoutControl.GBC.Fill.XY,
                                                                             LayoutControl.GBC.Spring.X));
        
        // After the hyperlink panel, preferences are copied into the controller; this needs
        // directoryTextField, which the directory panel above has just created.
        preferencePanel = getAdvancedPreferencePanel();
        migrationOptionMainPanel.add(preferencePanel,  LayoutControl.GBC.gbc(0,row++,1,1,
                                                                               LayoutControl.GBC.Inset.LINE_LABEL2CONTROL_COMP,
                                                                               LayoutControl.GBC.Fill.NONE,
                                                                               LayoutControl.GBC.Spring.X));
        
        //Store the current cloud migration preference settings to the cloudMigrationModel
        setCurrentPreferenceSettingsToModel();
        
        LayoutControl.GBC.addVSpring(migrationOptionMainPanel,row);
        return migrationOptionMainPanel;
        
      }

      /**************************************
       * Create the panels for password box *
       **************************************/
      
      private JPanel createPasswordPanel() {
        // Lays out label, password field, show check box and regenerate button across columns 0 to
        // 3 of a single row.
        int row = 0;
        JPanel passwordPanel = LayoutControl.GBC.createPanel();
          
        JLabel passwordLabel =
          new JLabel(nls("DWCS_MIGRATION_SET_SQLDEV_MIGREPOS_PASSWD"));
        // Declared final so the anonymous listeners below can reach it.
        final JPasswordField passwordTextfield = new JPasswordField();
        // The field's original mask character is saved so hiding the password can restore it.
        final char defaultEcho = passwordTextfield.getEchoChar();

        passwordPanel.add(passwordLabel, LayoutControl.GBC.gbc(0,row,1,1,
                                                               LayoutControl.GBC.Inset.LINE_START_COMP,
                                                               LayoutControl.GBC.Fill.NONE,
                                                               LayoutControl.GBC.Spring.X));
       
        passwordPanel.add(passwordTextfield,  LayoutControl.GBC.gbc(1,row,1,1,
                                                                    LayoutControl.GBC.Inset.LINE_LABEL2CONTROL_COMP,
                                                                    LayoutControl.GBC.Fill.X,
                                                                    LayoutControl.GBC.Spring.X));
        final JCheckBox showPassword = new JCheckBox(nls("DWCS_SHOW_PASSWORD"));
        passwordPanel.add(showPassword,  LayoutControl.GBC.gbc(2,row,1,1,
                                                               LayoutControl.GBC.Inset.LINE_CONTROL2CONTROL_COMP,
                                                               LayoutControl.GBC.Fill.NONE,
                                                               LayoutControl.GBC.Spring.X));
        
        //Initially hide the password
        showPassword.setSelected(false);
        
        // Password is hidden by default
        cloudMigrationController.showMigrationRepositoryPassword(false);
        
        // Redact the password using the placeholder value.
        cloudMigrationController.setRedactMigrationRepositoryPassword(REDACTED_STRING);
        
        //Set check box to show password to text in plaintext
        showPassword.addActionListener(new ActionListener() {
          // The check box state drives both the field's masking and the controller's show flag, so
          // the two stay in step.
          public void actionPerformed(ActionEvent actionEvent) {
            if (((JCheckBox)actionEvent.getSource()).isSelected()) {
             // An echo character of 0 makes the password field display its text in clear.
             passwordTextfield.setEchoChar((char)0);
             cloudMigrationController.showMigrationRepositoryPassword(true);
           } else {
             // Restores the mask character captured when the field was built.
             passwordTextfield.setEchoChar(defaultEcho);
             cloudMigrationController.showMigrationRepositoryPassword(false);
           }
          }
        });
        
        // Create the button for generating a new password
        JButton createPasswordButton = new JButton(nls("DWCS_REGENERATE_PASSWORD"));
        passwordPanel.add(createPasswordButton,  LayoutControl.GBC.gbc(3,row,1,1,
                                                                       LayoutControl.GBC.Inset.LINE_CONTROL2CONTROL_COMP,
                                                                       LayoutControl.GBC.Fill.NONE,
                                                                       LayoutControl.GBC.Spring.X));
        // Regenerating writes the same new password into the field and the controller, so the
        // stored value matches what is shown.
        createPasswordButton.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent actionEvent) {
            String password = createNewPassword();
            passwordTextfield.setText(password);
            cloudMigrationController.setMigrationRepositoryPassword(password);
          }
        });
        // Start with a freshly generated password
        passwordTextfield.setText(createNewPassword());
        // Reads the field back so the controller starts with exactly the generated text even if
        // the user never types.
        cloudMigrationController.setMigrationRepositoryPassword(passwordTextfield.getText());
        
        // Keylistener to detect when the user enters their password
        passwordTextfield.addKeyListener(new KeyListener() {
          @Override
          public void keyTyped(KeyEvent ke) {
            //nothing
          }
          
          @Override
          public void keyPressed(KeyEvent ke) {
            //nothing
          }
          
          @Override
          public void keyReleased(KeyEvent ke) {
            cloudMigrationController.setMigrationRepositoryPassword(passwordTextfield.getText());
          }
        });
        
        row++; LayoutControl.GBC.addVSpring(passwordPanel,row);
        return passwordPanel;        
      }
      
      /**
       * Wraps a freshly generated password with MigrationUtilities.addDoubleQuotes.
       */
      private String createNewPasswordWithQuotes() {
        return  MigrationUtilities.addDoubleQuotes(createNewPassword());
      }
    
    /**
     * Passwords come from SecurePasswordGenerator; validateADWCPassword later applies its own
     * length and character rules to whatever the field holds.
     */
    private String createNewPassword() {
      String password = SecurePasswordGenerator.getRandomPasswd();
      return password;
    }

    /************************************************************************
     * Create the panel for the Drop Repository option
     ************************************************************************/
    
    private JPanel createSqldevMigrationRepositoryDropPanel() {
      // Builds a single check box for dropping an existing SQLDEV_MIGREPOS repository.
      int row=0;
      JPanel sqldevMigrationRepositoryDropOptionPanel = LayoutControl.GBC.createPanel();
      

      JCheckBox dropExistingSqldevRepository = new JCheckBox(nls("DWCS_MIGRATION_DROP_SQLDEV_MIGREPOS"));
      sqldevMigrationRepositoryDropOptionPanel.add(dropExistingSqldevRepository, LayoutControl.GBC.gbc(0,row,1,1,
                                                                                                      LayoutControl.GBC.Inset.FIRST_LINE_START_COMP,
                                                                                                      LayoutControl.GBC.Fill.NONE,
                                                                                                      LayoutControl.GBC.Spring.NONE));
                  
      // The listener handles later clicks; the check below pushes the initial state, which for a
      // new check box is unselected, so the controller starts with drop set to false.
      dropExistingSqldevRepository.addActionListener(new DropMigreposActionListener());
      //initial selection test. Defaulted to not selected
      if (dropExistingSqldevRepository.isSelected()) {
        cloudMigrationController.dropMigrationRepository(true);
      } else {
        cloudMigrationController.dropMigrationRepository(false);
      }
      
      
      row++;LayoutControl.GBC.addVSpring(sqldevMigrationRepositoryDropOptionPanel,row);
      return sqldevMigrationRepositoryDropOptionPanel;
    }

    /**
     * Copies the drop check box state into the controller on each click.
     */
    class DropMigreposActionListener implements ActionListener {
      @Override
      public void actionPerformed(ActionEvent actionEvent) {
        // The event source is cast to JCheckBox, so this listener must only be attached to check
        // boxes.
        if (((JCheckBox)actionEvent.getSource()).isSelected()) {
          cloudMigrationController.dropMigrationRepository(true);
        } else {
          cloudMigrationController.dropMigrationRepository(false);
        }
      }
    }
          
      /*******************************
       * Create Do Migration Now Panel*
       * *****************************/
      
      private JPanel doMigrationNowPanel() {
        // Builds the Migrate Now check box and syncs its initial unselected state into the
        // controller.
        int row=0;
        JPanel migrationNowPanelLocal = LayoutControl.GBC.createPanel();
        JCheckBox isMigrateNow = new JCheckBox(nls("DWCS_MIGRATE_NOW"));
        migrationNowPanelLocal.add(isMigrateNow, LayoutControl.GBC.gbc(0,row,1,1,
                                                                       LayoutControl.GBC.Inset.FIRST_LINE_START_COMP,
                                                                       LayoutControl.GBC.Fill.NONE,
                                                                       LayoutControl.GBC.Spring.NONE));
                                
        // Later toggles go through MigrateNowActionListener; validation then requires a script
        // directory whenever this stays unchecked.
        isMigrateNow.addActionListener(new MigrateNowActionListener());

        //initial selection test
        if (isMigrateNow.isSelected()) {
          // The controller flag is set from the check box before any click, so validation sees
          // false rather than an unset value.
          cloudMigrationController.doMigrationNow(true);
        } else {
          cloudMigrationController.doMigrationNow(false);
        }              
        
        row++;LayoutControl.GBC.addVSpring(migrationNowPanelLocal,row);
        return migrationNowPanelLocal;
      }

      /**************************************
       * Migrate Now Listener               *
       * ************************************/

      class MigrateNowActionListener implements ActionListener {
        /**
         * Mirrors the Migrate Now check box into the controller's do-now flag on every click.
         */
        @Override
        public void actionPerformed(ActionEvent actionEvent) {
          if (((JCheckBox)actionEvent.getSource()).isSelected()) {
            cloudMigrationController.doMigrationNow(true);
          } else {
           cloudMigrationController.doMigrationNow(false);
          }
        }
      }
      
      
      /**
       * Same behaviour as MigrateNowActionListener: the source check box state becomes the
       * controller's do-now flag.
       */
      class MigrationNowCheckBoxActionListener implements ActionListener {
        @Override
        public void actionPerformed(ActionEvent actionEvent) {
          if (((JCheckBox)actionEvent.getSource()).isSelected()) {
            cloudMigrationController.doMigrationNow(true);
          } else {
           cloudMigrationController.doMigrationNow(false);
          }
        }
      }
      
      /*************************************
       * Create Hyperlinked Preference Panel
       *************************************/
      
      private JPanel getAdvancedPreferencePanel() {
        // Builds a one-cell panel holding the hyperlink that opens the preference dialog.
        int row = 0;
        JPanel preferencePanelLocal = LayoutControl.GBC.createPanel();
        // Kept in a field so it exists beyond this builder; the listener reaches the button
        // through the event source.
        advancedPreferenceHyperlinkButton = new HyperlinkButton(nls("DWCS_MIGRATION_PREFERENCES"));  
        preferencePanelLocal.add (advancedPreferenceHyperlinkButton, LayoutControl.GBC.gbc(0,row,1,1,
                                                                                           LayoutControl.GBC.Inset.FIRST_LINE_START_COMP, 
                                                                                           LayoutControl.GBC.Fill.NONE,
                                                                                           LayoutControl.GBC.Spring.NONE)); 
                                
        //Launch the preference dialog
        advancedPreferenceHyperlinkButton.addActionListener(new AdvancedPreferenceHyperlinkButtonActionListner());
                

        row++;LayoutControl.GBC.addVSpring(preferencePanelLocal,row);
        return preferencePanelLocal;
      }
    
      /**
       * Opens the IDE preferences on the Redshift page, then reloads all settings into the
       * controller.
       */
      class AdvancedPreferenceHyperlinkButtonActionListner implements ActionListener {
        @Override
        public void actionPerformed(ActionEvent actionEvent) {
          // The source is cast to HyperlinkButton, so this listener must only be attached to one.
          HyperlinkButton hbSource = ((HyperlinkButton)actionEvent.getSource());
          // The preference dialog opens on every click; the link's selected flag is left cleared.
            // Initialize the settings object and  
            // show the settings dialog for the provided categories
            IdeSettings settings = Ide.getSettings();
            // Path of preference pages to open: the Migration page, then its AWS Redshift child.
            String[] preferencePageHierarchy = {PREFERENCES_MIGRATION_LABEL,PREFERENCES_AWS_REDSHIFT_LABEL};
            // After the dialog returns, the settings are reread; that reread also resets the
            // directory field to the preference output directory, replacing any typed path.
            settings.showDialog(Ide.getMainWindow(), preferencePageHierarchy);
            //Refresh the preference settings stored in model as user may have changed them
            setCurrentPreferenceSettingsToModel();
            // Clears the link's selected flag after the dialog closes.
            hbSource.setSelected(false);
        }
        
      }

          
      /********************************
       * CREATE OFFLINE CHOICE PANEL  *
       ********************************/
      
      private JPanel createOfflineDirChoicePanel() {
        // Builds a check box driven card panel switching between a blank panel and the directory
        // panel.
        JPanel cardPanel = LayoutControl.GBC.createPanel();
      
        JPanel noButtonPanel = createNoScriptGenerationPanel();
      
        JPanel yesButtonPanel = createScriptGenerationPanel();
      
        // Insertion order is kept, so DONOT_GENERATE_SCRIPT is the first card and GENERATE_SCRIPT
        // the second.
        final LinkedHashMap<String, JPanel> panelMap = new LinkedHashMap<String,JPanel>();
        panelMap.put (DONOT_GENERATE_SCRIPT, noButtonPanel);
        panelMap.put (GENERATE_SCRIPT, yesButtonPanel);
        
        //Construct a check box that switches between the two panels
        int row=0;
        // CheckBoxCardLayoutPanel shows the card for the current check box state, labelled with
        // the local script directory text.
        CheckBoxCardLayoutPanel cardPanelLayout =
        new CheckBoxCardLayoutPanel (panelMap, nls("STORE_LOCAL_SCRIPT_DIRECTORY_LABEL"),
                                     CheckBoxCardLayoutPanel.Type.PLAIN);
        cardPanel.add (cardPanelLayout,  LayoutControl.GBC.gbc(0,row,1,1,
                                                               LayoutControl.GBC.Inset.FIRST_LINE_START_COMP,
                                                               LayoutControl.GBC.Fill.XY,
                                                               LayoutControl.GBC.Spring.XY));
        // CheckBoxActionListener clears the stored directory when the box is unchecked.
        cardPanelLayout.addActionListener(new CheckBoxActionListener());    
          
          
        //Make sure we clear the scriptDirectory and checkbox state which may have got preference settings in previous call
        cloudMigrationController.setScriptDownloadDirectory(null);
        // The check box state and field are reset after createScriptGenerationPanel loaded the
        // preference directory, so this card view starts empty and unchecked.
        cloudMigrationController.setScriptDownloadDirectoryCheckboxState(false);
        // directoryTextField here is the instance just created by createScriptGenerationPanel
        // above, so that panel must be built first.
        directoryTextField.setText("");
        
        // Keylistener to detect when the user enters directory location
        directoryTextField.addKeyListener(new KeyListener() {
          @Override
          public void keyTyped(KeyEvent ke) {
            //nothing
          }
          
          @Override
          public void keyPressed(KeyEvent ke) {
            //nothing
          }
          
          @Override
          public void keyReleased(KeyEvent ke) {
            // This adds a second key listener to the same field; both write the same text to the
            // controller on key release.
            cloudMigrationController.setScriptDownloadDirectory(directoryTextField.getText());
          }
        });

        row++;LayoutControl.GBC.addVSpring(cardPanel,row);
        return cardPanel;
      }
      
      /*******************************
       * BLANK PANEL (NO SCRIPT PANEL)
       *******************************/
      
      private JPanel createEmptyPanel() {
        // Returns a panel containing only a vertical spring, giving an empty, stretchable area.
        int row = 0;
        JPanel emptyPanel = LayoutControl.GBC.createPanel();
        
        row++;LayoutControl.GBC.addVSpring(emptyPanel,row);
        return emptyPanel;
        
      }

  
      /*******************************
       * NO SCRIPT GENERATION PANEL  *
       *******************************/

      private JPanel createNoScriptGenerationPanel() {
        // Same construction as createEmptyPanel: only a spring, used as the blank card when
        // scripts are not generated.
        int row = 0;
        JPanel emptypanel = LayoutControl.GBC.createPanel();
        
        row++;LayoutControl.GBC.addVSpring(emptypanel,row);
        return emptypanel;
      }

      
      /********************************
       * SCRIPT GENERATION PANEL      *
       ********************************/

      private JPanel createScriptGenerationPanel() {
        int row = 0;
        // Lays out label, directory text field and browse button across columns 0 to 2.
        final JPanel scriptPanel = LayoutControl.GBC.createPanel();
        
        JLabel directoryLabel = new JLabel(nls("DWCS_MIGRATE_DIRECTORY"));
        // Replaces the shared field, so any panel built earlier now holds a field this class no
        // longer updates.
        directoryTextField = new JTextField();
        
        //Button
        final JButton fileChooserButton =
        new JButton(nls("DWCS_MIGRATE_BROWSE"));
        // The browse button validates the chosen directory before it reaches the controller or the
        // field.
        fileChooserButton.addActionListener(new FileBrowserActionListener());

        scriptPanel.add(directoryLabel, LayoutControl.GBC.gbc(0,row,1,1,
                                                              LayoutControl.GBC.Inset.FIRST_LINE_START_COMP,
                                                              LayoutControl.GBC.Fill.NONE,
                                                              LayoutControl.GBC.Spring.NONE));

        scriptPanel.add(directoryTextField, LayoutControl.GBC.gbc(1,row,1,1,
                                                                  LayoutControl.GBC.Inset.FIRST_LINE_LABEL2CONTROL_COMP,
                                                                  LayoutControl.GBC.Fill.X,
                                                                  LayoutControl.GBC.Spring.X));

        scriptPanel.add(fileChooserButton, LayoutControl.GBC.gbc(2,row,1,1,
                                                                 LayoutControl.GBC.Inset.FIRST_LINE_CONTROL2BUTTON_COMP,
                                                                 LayoutControl.GBC.Fill.NONE,
                                                                 LayoutControl.GBC.Spring.NONE));
        //either set the users preference directory setting or else set it to null.
        cloudMigrationController.setScriptDownloadDirectory(CloudMigrationOptions.getPrefenceOutputDirectory());
        //set the user's preference file directory to text name directory
        directoryTextField.setText(CloudMigrationOptions.getPrefenceOutputDirectory());
        
        // Keylistener to detect when the user enters directory location
        directoryTextField.addKeyListener(new KeyListener() {
          @Override
          public void keyTyped(KeyEvent ke) {
            //nothing
          }
          
          @Override
          public void keyPressed(KeyEvent ke) {
            //nothing
          }
          
          @Override
          public void keyReleased(KeyEvent ke) {
            // Each key release stores the raw typed text, unchecked; existence and writability are
            // checked only in validatePage.
            cloudMigrationController.setScriptDownloadDirectory(directoryTextField.getText());
          }
        });

        row++;LayoutControl.GBC.addVSpring(scriptPanel,row);
        return scriptPanel;
      }


    /**
     * Tracks the script directory check box used by the card panel.
     */
    class CheckBoxActionListener implements ActionListener {
       @Override
       public void actionPerformed(ActionEvent actionEvent) {
         // Unchecking clears the stored directory, the text field and the check box state
         // together, so nothing stale survives.
         if (!((JCheckBox)actionEvent.getSource()).isSelected()) {
           cloudMigrationController.setScriptDownloadDirectory(null);
           directoryTextField.setText("");
           cloudMigrationController.setScriptDownloadDirectoryCheckboxState(false);
         } else {
           // Checking only records the state; the directory itself arrives from typing or
           // browsing.
           cloudMigrationController.setScriptDownloadDirectoryCheckboxState(true);
         }
       }
     }

  /*
   * Checks that the typed directory exists and is writable; stores its absolute path, or clears it if invalid.
   */
  private boolean validateUserTypedFilePath(String filename) {      
      //Make sure that option user doesnt type in directory that doesn't exists
      File f = new File(filename);
      // Only existence and writability are checked, not that the path is a directory; on failure
      // both the stored directory and the field are cleared.
      if (!f.exists() || !f.canWrite()) {
        cloudMigrationController.setScriptDownloadDirectory(null);
        directoryTextField.setText("");
        return false;
      } else {
        // Relative input is resolved against the working directory, so "." is stored as that
        // directory's absolute path.
        String fileNamePath = f.getAbsolutePath();
        cloudMigrationController.setScriptDownloadDirectory(fileNamePath);
        directoryTextField.setText(fileNamePath);

        return true;
      }
  }

  /*******************************
   * File Browser Listener Class *
   *******************************/
                                    
  class FileBrowserActionListener implements ActionListener {
      @Override
      public void actionPerformed(ActionEvent actionEvent) {
          // A fresh chooser is built on each click, with filters cleared and the scope set to
          // directories.
          URLFileChooser urlFileChooser = new URLFileChooser();
          urlFileChooser.clearChooseableURLFilters();
          urlFileChooser.setSelectionScope(JFileChooser.DIRECTORIES_ONLY);
          urlFileChooser.setSelectionMode(0);
          int rc =
              urlFileChooser.showOpenDialog(Ide.getMainWindow(), nls("FILE_BROWSER_HEADER"));
          // Only a return code of 0 continues; any other result leaves the field and controller
          // unchanged.
          if (rc == 0) {
              URL outputDirectory = urlFileChooser.getSelectedURL();
              // Guards against a null or empty selection before the URL is turned into a file.
              if (outputDirectory != null && (outputDirectory.toString()).length() > 0) {
                  // The URL path component is used as the file path.
                  File f = new File((outputDirectory.getPath()));
                  // Missing or read-only directories keep the previous value and only show an
                  // information dialog.
                  if (!f.exists() || !f.canWrite()) {
                      //display a warning dialog to the user to browse again
                      MessageDialog.information(Ide.getMainWindow(),
                                                nls("FILE_BROWSER_INVALID_DIRECTORY"),
                                                nls("FILE_BROWSER_HEADER"),
                                                null);
                  } else {
                    // The absolute path is written to both the controller and the field so they
                    // agree.
                    String filenamePath = f.getAbsolutePath();
                    cloudMigrationController.setScriptDownloadDirectory(filenamePath);
                    directoryTextField.setText(filenamePath);
                  }
              }
          } // End if. Open directory selected.
        
      }
  }
  
  
  /*********************************************************************************************************
   * Copies the current cloud migration preference settings into the controller and
   * resets the script directory to the preference output directory.
   * */
  
  private void setCurrentPreferenceSettingsToModel() {
    // Copies each cloud migration option into its controller setting, then resets the script
    // directory to the preference output directory.
    String stringProperty = "";
        
    CloudMigrationOptions cmo = CloudMigrationOptions.getInstance();

    // getBoolean accepts either a Boolean or its String form; "true" in any case gives true and
    // any other string gives false.
    cloudMigrationController.setSettingARSAddQuotes(getBoolean(cmo.getValue("ARS.ADDQUOTES")));
    cloudMigrationController.setSettingARSIsEscape(getBoolean(cmo.getValue("ARS.ESCAPE")));
    cloudMigrationController.setSettingARSParallel(getBoolean(cmo.getValue("ARS.PARALLEL")));
    cloudMigrationController.setSettingARSEncrypt(getBoolean(cmo.getValue("ARS.ENCRYPT")));
    cloudMigrationController.setSettingARSOverwrite(getBoolean(cmo.getValue("ARS.OVERWRITE")));
    cloudMigrationController.setSettingARSManifest(getBoolean(cmo.getValue("ARS.MANIFEST")));
    cloudMigrationController.setSettingARSMaxFile(getBoolean(cmo.getValue("ARS.MAXFILE")));

    // String options are cast directly, so a stored value of another type would throw
    // ClassCastException here.
    stringProperty = (String)cmo.getValue("ARS.COMPRESS");
    cloudMigrationController.setSettingARSCompressionMethod(stringProperty);

    stringProperty = (String)cmo.getValue("ARS.DELIMITER");
    cloudMigrationController.setSettingARSDelimiter(stringProperty);

    stringProperty = (String)cmo.getValue("ARS.FIXEDWIDTH");
    cloudMigrationController.setSettingARSFixedWidth(stringProperty);

    stringProperty = (String)cmo.getValue("ARS.MAXFILESIZEUNIT");
    cloudMigrationController.setSettingARSMaxFileSizeUnit(stringProperty);

    stringProperty = (String)cmo.getValue("ARS.NULL");
    cloudMigrationController.setSettingARSNull(stringProperty);

    // getInteger parses String values, so a non-numeric string would throw NumberFormatException.
    cloudMigrationController.setSettingARSMaxFileSize(getInteger(cmo.getValue("ARS.MAXFILESIZE")));

    cloudMigrationController.setSettingCPDBlockAsNull(getBoolean(cmo.getValue("CPD.BLKASNULL")));
    cloudMigrationController.setSettingCPDEscape(getBoolean(cmo.getValue("CPD.ESCAPE")));
    cloudMigrationController.setSettingCPDIgnoreBlockLines(getBoolean(cmo.getValue("CPD.IGNBLKLINES")));
    cloudMigrationController.setSettingCPDIgnoreMissingColumns(getBoolean(cmo.getValue("CPD.IGNMISCOLS")));
    cloudMigrationController.setSettingCPDRemoveQuotes(getBoolean(cmo.getValue("CPD.REMQUOTES")));
    cloudMigrationController.setSettingCPDTruncateLongColumns(getBoolean(cmo.getValue("CPD.TRUNCLNGCOLS")));
    cloudMigrationController.setSettingCPDIsFileType(getBoolean(cmo.getValue("CPD.ISFILETYPE")));

    stringProperty = (String)cmo.getValue("CPD.RECDELIM");
    cloudMigrationController.setSettingCPDRecordDelimiter(stringProperty);

    // Same conversion as the maximum file size: String or Integer accepted.
    cloudMigrationController.setSettingCPD_rejlim(getInteger(cmo.getValue("CPD.REJLIM")));

    stringProperty = (String)cmo.getValue("CPD.SKIPHDRS");
    cloudMigrationController.setSettingCPDSkipHeaders(stringProperty); 

    stringProperty = (String)cmo.getValue("CPD.COMPRESS");
    cloudMigrationController.setSettingCPDCompress(stringProperty);

    stringProperty = (String)cmo.getValue("CPD.CONVERRS");
    cloudMigrationController.setSettingCPDCONVERRS(stringProperty);

    stringProperty = (String)cmo.getValue("CPD.TRIMSPACES");
    cloudMigrationController.setSettingCPDTrimSpaces(stringProperty);

    stringProperty = (String)cmo.getValue("CPD.FILETYPE");
    cloudMigrationController.setSettingCPDFileType(stringProperty);

    stringProperty = (String)cmo.getValue("CPD.COLDELIMITER");
    cloudMigrationController.setSettingCPDColumnDelimter(stringProperty);

    stringProperty = (String)cmo.getValue("CPD.QUOTE");
    cloudMigrationController.setSettingCPDQuote(stringProperty);
    
    //Reflect the preference output directory in the controller and the ui
    String directory = CloudMigrationOptions.getPrefenceOutputDirectory();
    cloudMigrationController.setScriptDownloadDirectory(directory);
    // Overwrites whatever the user typed, which is why a preference refresh resets the directory
    // field.
    directoryTextField.setText(directory);
  }

  /**
   * Strings go through Boolean.valueOf; other values are cast, so null yields null and a different
   * type throws ClassCastException.
   */
  private final Boolean getBoolean(Object attrValue) {
      if (attrValue instanceof String) {
        return Boolean.valueOf((String) attrValue);
      }
      return (Boolean) attrValue;
  }

  /**
   * Strings are parsed with Integer.valueOf, for example "10" gives 10; other values are cast, so
   * null stays null.
   */
  private final Integer getInteger(Object attrValue) {
      if (attrValue instanceof String) {
        return Integer.valueOf((String) attrValue);
      }
      return (Integer) attrValue;
  }

  

  
  /**
   * Checks the repository password in order: length, the "oracle" word, then per-character
   * classes, throwing on the first rule broken.
   */
  private void validateADWCPassword(CloudMigrationModel model) throws DWCSPasswordValidationException {
      String feedbackMsgAdminPassword = model.getString("MIGRATION_REPOSITORY_PASSWORD_KEY");
      boolean allRequiredPresent = false;
      // A null stored password would throw NullPointerException here rather than a validation
      // exception.
      int passwordLen = feedbackMsgAdminPassword.length();
      // Accepted lengths are 16 to 29 inclusive; 15 and 30 are both rejected.
      if (passwordLen < 16 || passwordLen >= 30) {
        throw new DWCSPasswordValidationException(nls("VALIDATION_PASSWORD_LENGTH_NOT_VALID")); 
      }
      // The keyword check runs before the character scan, so "Oracle#123456789a" fails on the
      // keyword, not on classes.
      if (checkForNoOracleKeyword(feedbackMsgAdminPassword)) {
        throw new DWCSPasswordValidationException(nls("VALIDATION_PASSWORD_CANNOT_CONTAIN_ONE_ORACLE_KEYWORDS"));
      }
      // Each character is classified once; the first match wins, so a letter never counts as
      // special.
      char[] passwordCharArray = feedbackMsgAdminPassword.toCharArray();
      boolean hasLower = false, hasUpper = false, hasDigit = false, hasSpecial = false;
      for (char ch: passwordCharArray) {
        if (Character.isLowerCase(ch)) {
            hasLower = true;
            continue;   
        } else if (Character.isUpperCase(ch)) {
            hasUpper = true;
            continue;  
        } else if (Character.isDigit(ch)) {
            hasDigit = true;
            continue;
        } else if (ch == '"') {
            // A double quote fails at once, before the missing-class checks run.
            throw new DWCSPasswordValidationException(nls("VALIDATION_PASSWORD_CANNOT_CONTAIN_DOUBLE_QUOTE_CHARACTER"));
        } else if ((int)ch >= (int)' ' && (int)ch <= (int)'~') {
            // Any other printable ASCII character from space to tilde counts as special;
            // characters outside that range and outside the letter and digit classes count toward
            // nothing.
            hasSpecial = true;
            continue;
        }
      }
      // All four classes must appear at least once.
      allRequiredPresent = hasLower && hasUpper && hasDigit && hasSpecial;
      if (!allRequiredPresent) {
        // Only the first missing class is reported, in the order lowercase, uppercase, digit,
        // special.
        if (!hasLower) {
          throw new DWCSPasswordValidationException(nls("VALIDATION_PASSWORD_MUST_CONTAIN_LOWERCASE"));
        } else if (!hasUpper) {
          throw new DWCSPasswordValidationException(nls("VALIDATION_PASSWORD_MUST_CONTAIN_UPPERCASE"));
        } else if (!hasDigit) {
          throw new DWCSPasswordValidationException(nls("VALIDATION_PASSWORD_MUST_CONTAIN_NUMERIC"));
        } else if (!hasSpecial) {
          throw new DWCSPasswordValidationException(nls("VALIDATION_PASSWORD_AT_LEAST_ONE_SPECIAL_CHARACTER"));
        }
      }
        
  }
  /**
   * Returns true if the password contains the word "oracle", ignoring case.
   */
  private boolean checkForNoOracleKeyword(String feedbackMsgAdminPassword) {
      // Lowercasing first makes the match ignore case, so "xORACLEx" and "xOrAcLex" both return
      // true.
      String str = feedbackMsgAdminPassword.toLowerCase();
      if (str.contains("oracle"))
        return true;
      return false;
    
  }
}
