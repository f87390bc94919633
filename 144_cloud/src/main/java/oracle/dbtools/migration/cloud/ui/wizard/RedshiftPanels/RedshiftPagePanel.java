/*
 * Builds and runs a wizard page for a Redshift migration source. The user picks a connection,
 * moves schemas between available and selected shuttle lists, chooses DDL-only or DDL-plus-data,
 * and enters an AWS access key, secret access key and S3 bucket URI. Every value goes into the
 * CloudMigrationController singleton held in a static field. initGui must run first, because it
 * creates the controller reference, the connection panel and the shuttle panel that the listeners
 * and updateUIFromModel use. Menu and navigator invocation contexts decide whether the lists start
 * empty or prefilled from the controller, and validatePage checks the scratch model before the
 * wizard leaves the page.
 */
package oracle.dbtools.migration.cloud.ui.wizard.RedshiftPanels;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import oracle.bali.ewt.shuttle.ShuttleEvent;
import oracle.bali.ewt.shuttle.ShuttleListener;
import oracle.dbtools.migration.cloud.capture.redshift.online.RedshiftQueryCapture;
import oracle.dbtools.migration.cloud.ui.controller.CloudMigrationController;
import oracle.dbtools.migration.cloud.ui.model.CloudMigrationModel;
import oracle.dbtools.migration.cloud.ui.validate.RedshiftAccessKeySecretAccessS3BucketValidationException;
import oracle.dbtools.migration.cloud.ui.validate.RedshiftAccessKeyValidationException;
import oracle.dbtools.migration.cloud.ui.validate.RedshiftConnectionValidationException;
import oracle.dbtools.migration.cloud.ui.validate.RedshiftS3BucketValidationException;
import oracle.dbtools.migration.cloud.ui.validate.RedshiftSecretAccessValidationException;
import oracle.dbtools.migration.cloud.ui.validate.Validator;
import oracle.dbtools.migration.cloud.ui.widgets.AvailableDatabasesShuttlePanel;
import oracle.dbtools.migration.cloud.ui.wizard.CloudMigrationWizardPanel;
import oracle.dbtools.raptor.ui.LayoutControl;
import oracle.dbtools.raptor.ui.LayoutControl.GBC;
import oracle.dbtools.util.Logger;
import oracle.ide.Ide;
import oracle.ide.panels.TraversableContext;
import oracle.ide.panels.TraversalException;
import oracle.javatools.dialogs.MessageDialog;

public class RedshiftPagePanel extends CloudMigrationWizardPanel {

    /**
     * Gates only the System.out tracing in this class; the Logger.info call in the connection
     * listener runs whatever its value.
     */
    private static boolean DEBUG = false;

    /**
     * initGui resets it to false and updateUIFromModel reads it: in menu context, false means the
     * connection is blanked and true means the stored connection is restored.
     */
    private boolean firstEntryFlag = false; // true once onExit() has been called, i.e. the page is being re-entered

    JLabel                                      migrationHeaderLabel;

    JLabel                                      selectMedataRepositoryLabel;
    /**
     * Holds the connection combo; user selections reach ConnectionPanelItemListener, and
     * updateUIFromModel and the listener's error path also set its selection.
     */
    RedshiftConnectionUIPanel                         connPanel;
    JPanel                                      contentReposPanel;
    JComboBox<String>                                         credentialComboBox;
    JTextField                                  myConnection;
    /**
     * Shows available schemas on the left and selected ones on the right; initGui creates a new
     * one each time, before getSchemaSelectionPanel adds it to the layout.
     */
    AvailableDatabasesShuttlePanel              availableDatabasesShuttlePanel;
    /**
     * Static and assigned in initGui, so every method and listener here assumes initGui has
     * already run on some instance.
     */
    private static CloudMigrationController cloudMigrationController;
    /**
     * Set once a SchemaSelectionShuttleListener is attached, so repeated refreshes of the shuttle
     * never register it twice; initGui clears it because it also replaces the shuttle panel.
     */
    private boolean schemaShuttleListenerAdded = false;
    

    @Override
    public void onEntry(TraversableContext context) {
        if (DEBUG) {
            System.out.println("On Entry");
        }
        super.onEntry(context);

        // Reapplied on every entry, after the base-class entry handling.
        context.getWizardCallbacks().wizardEnableButtons(false, true, false);
    }

    @Override
    public void onExit(TraversableContext context) throws TraversalException {
        if (DEBUG) {
            System.out.println("On Exit");
        }
        // The base exit runs first; if it throws TraversalException the flag is not set, so a page
        // that failed to leave still counts as a first visit.
        super.onExit(context);
        setFirstEntryFlag(); // set firstEntryFlag to true as we know that onExit() was called;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void initGui() {

        // Fetched before anything else, because every branch below reads the invocation context
        // from it.
        cloudMigrationController = CloudMigrationController.getInstance();
        // unset firstEntryFlag to false at the first time reaching here until onExit is called.
        unsetFirstEntryFlag();

        // A new panel means no listener is attached yet, so the flag is reset on the next line to
        // match.
        availableDatabasesShuttlePanel = new AvailableDatabasesShuttlePanel();
        schemaShuttleListenerAdded = false;

        // Any Throwable while building, including a schema query in updateSchemaInShuttleBox, is
        // shown in a dialog and logged; since the add on the last line of the block is skipped,
        // the page then shows no content.
        try {
            selectMedataRepositoryLabel = new JLabel(nls("REDSHIFT_SELECT_SOURCE_LABEL"));
            Font font = selectMedataRepositoryLabel.getFont();
            // Bold copy of the label's current font, keeping its family name and size.
            Font boldLabelFont = new Font(font.getFontName(), Font.BOLD, font.getSize());
            selectMedataRepositoryLabel.setFont(boldLabelFont);

            connPanel = new RedshiftConnectionUIPanel();
            connPanel.setConnectionPrompt(nls("REDSHIFT_CONNECTIONS"));
            // Every selection change in the combo runs ConnectionPanelItemListener, which queries
            // the database and refreshes the shuttle.
            connPanel.addComboListener(new ConnectionPanelItemListener());

            // if menu invocation context, clear the connection string to waiting for selection
            if (cloudMigrationController.getMenuInvocationContext()) {
                // Menu context starts with no connection chosen and with both controller schema
                // lists emptied.
                connPanel.setConnectionName(null);
                cloudMigrationController.clearSchemaLists();
            }

            // if navigator invocation context, keep the connection string in the combo box
            // only Available schema list will be populated (minus the selected schemas)
            if (cloudMigrationController.getNavigatorInvocationContext()) {
                connPanel.setConnectionName(cloudMigrationController.getRedshiftDatabase());
                List<String> availableSchemsList = new ArrayList<String>();
                Collections.addAll(availableSchemsList, new HashSet<Object>(Arrays.asList(cloudMigrationController.getAvailableSchemas())).toArray(new String[] {}) );
                //  list all schemas
                //  list all selected
                //  remove selected schemas from list of all
                // the set eliminates duplicates before removeAll
                java.util.ArrayList<String> selectedSchemaList = new ArrayList<String>();
                Collections.addAll(selectedSchemaList, cloudMigrationController.getSelectedSchemas());
                // Example: available [A, B, A, C] with selected [B] leaves [A, C], in HashSet
                // iteration order rather than the original order.
                availableSchemsList.removeAll(selectedSchemaList);
                // replace the available schemas with the remaining ones
                cloudMigrationController.cleanAvailableSchemas();
                // This must happen before getSchemaSelectionPanel below, whose
                // updateSchemaInShuttleBox call reads the pruned available list.
                cloudMigrationController.addToAvailableSchemas(availableSchemsList.toArray(new String[] {}));
            }

            contentReposPanel = LayoutControl.GBC.createPanel();

            // Rows 0 to 3 hold the heading, connection panel, schema shuttle and migration choice;
            // row 4 gets a vertical spring.
            int rowIdx = 0;

            contentReposPanel.add(selectMedataRepositoryLabel, LayoutControl.GBC.gbc(0, rowIdx++, 1, 1, GBC.Inset.FIRST_LINE_START_COMP, GBC.Fill.X, GBC.Spring.X));

            contentReposPanel.add(connPanel, LayoutControl.GBC.gbc(0, rowIdx++, 1, 1, GBC.Inset.LINE_START_COMP, GBC.Fill.X, GBC.Spring.X));

            JPanel schemaSelectionPanel = getSchemaSelectionPanel();
            contentReposPanel.add(schemaSelectionPanel, LayoutControl.GBC.gbc(0, rowIdx++, 1, 1, GBC.Inset.LINE_START_COMP, GBC.Fill.X, GBC.Spring.X));

            JPanel migrationChoicePanel = getMigrationChoicePanel();
            contentReposPanel.add(migrationChoicePanel, LayoutControl.GBC.gbc(0, rowIdx++, 1, 1, GBC.Inset.LINE_START_COMP, GBC.Fill.X, GBC.Spring.X));

            GBC.addVSpring(contentReposPanel, rowIdx++);

            // Wrapped as a wizard panel and added only after every part was built without error.
            add(LayoutControl.GBC.createWizardPanel(contentReposPanel));

        } catch (Throwable e) {
            MessageDialog.error(Ide.getMainWindow(), e.getMessage(), "Redshift", null);
            Logger.severe(getClass(), e);
        }
    }

    /**
     * Puts the shuttle in a single row, then brings the controller and list models in line with
     * the invocation context; exceptions from the schema query propagate to initGui.
     */
    private JPanel getSchemaSelectionPanel() throws Exception {

        int rowIdx = 0;
        JPanel panel = LayoutControl.GBC.createPanel();
        panel.add(availableDatabasesShuttlePanel.createShuttlePanel(), LayoutControl.GBC.gbc(0, rowIdx++, 1, 1, GBC.Inset.FIRST_LINE_START_COMP, GBC.Fill.XY, GBC.Spring.XY));
                // update data model for available and selected with empty lists
               if (cloudMigrationController.getMenuInvocationContext()) {
                cloudMigrationController.cleanAvailableSchemas();
                cloudMigrationController.cleanSelectedSchemas();
                // Menu context empties both controller lists and both shuttle models, so no schema
                // from an earlier run remains.
                availableDatabasesShuttlePanel.clearBothListModels();
            }
            if (cloudMigrationController.getNavigatorInvocationContext()) {
                updateSchemaInShuttleBox();
            }
        return panel;
    }
    
    /**
     * Refreshes the shuttle from controller state in four cases. A null connection clears both
     * lists. A non-blank name with an empty selected list queries Redshift and makes the result
     * the available list in both shuttle and controller. A non-blank name with a non-empty
     * selected list and a non-null available list shows both controller lists without a query.
     * Anything else clears. Example: connection "dev" with selected [] queries; with selected [s1]
     * and available [s2], s2 goes left and s1 right.
     */
    private void updateSchemaInShuttleBox() throws Exception {
        String connectionName = cloudMigrationController.getRedshiftDatabase();
        if (connectionName == null) {
            availableDatabasesShuttlePanel.cleanBothLists();
            return;
        }

        String[] availableSchemas = cloudMigrationController.getAvailableSchemas();
        String[] selectedSchemas = cloudMigrationController.getSelectedSchemas();

        // A null selected array skips both query branches and falls through to clearing the lists.
        if (connectionName.trim().length() > 0 && selectedSchemas != null && selectedSchemas.length == 0 ) {
            // user selected a new connection most likely from the drop down box

            String[] roleArray = RedshiftQueryCapture.getRedshiftSchemaNames(connectionName);
            availableDatabasesShuttlePanel.updateAvailableSchemasListModel(roleArray);
            // The listener is attached only once the lists hold data; the guard makes later
            // refreshes a no-op here.
            addSchemaShuttleListener();

            // The model is cleared before the fetched names are added.
            cloudMigrationController.cleanAvailableSchemas();
            cloudMigrationController.addToAvailableSchemas(roleArray); // add the fetched schemas to the model

        } else if ((connectionName.trim().length() > 0) &&( selectedSchemas != null && selectedSchemas.length > 0) && (availableSchemas != null && availableSchemas.length >= 0)) {

            // No query in this branch: the lists come from the controller as stored, for example
            // after returning to the page.
            availableDatabasesShuttlePanel.updateAvailableSchemasListModel(availableSchemas);

            // update Right (i.e. Selected list of schemas)
            availableDatabasesShuttlePanel.updateSelectedSchemasListModel(selectedSchemas);
            addSchemaShuttleListener();

        } else {
            // Reached for a blank or whitespace-only name, or when the selected or available array
            // is null.
            availableDatabasesShuttlePanel.cleanBothLists();
        }
    }

    /**
     * Idempotent: only the first call per shuttle panel registers a listener.
     */
    private void addSchemaShuttleListener() {
        if (!schemaShuttleListenerAdded) {
            availableDatabasesShuttlePanel.addShuttleListener(new SchemaSelectionShuttleListener());
            schemaShuttleListenerAdded = true;
        }
    }

    /**
     * Every document event sends the field's full current text, not the changed part, to the
     * setter, so pasting, cutting and programmatic setText also update the controller; static
     * because it uses only its parameters.
     */
    private static void syncTextToController(final JTextField field, final Consumer<String> setter) {
        field.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent e) { setter.accept(field.getText()); }
            @Override
            public void removeUpdate(DocumentEvent e) { setter.accept(field.getText()); }
            @Override
            public void changedUpdate(DocumentEvent e) { setter.accept(field.getText()); }
        });
    }

    /**
     * The checkbox starts checked, and the controller is set to the DDL-plus-data type at build
     * time so it matches the UI even if the user never clicks. The value stored is the localized
     * choice string, not a code.
     */
    private JPanel getMigrationChoicePanel() {
        JPanel panel = LayoutControl.GBC.createPanel();

        int rowIdx = 0;

        JCheckBox jb = new JCheckBox();
        jb.setText(nls("REDSHIFT_PAGE_MIGRATION_CHOICE_INCLUDE_DATA"));
        jb.setSelected(true);
        cloudMigrationController.setRedshiftMigrationType(nls("REDSHIFT_PAGE_MIGRATION_CHOICE_DDL_DATA"));

        panel.add(jb, LayoutControl.GBC.gbc(0, rowIdx++, 1, 1, GBC.Inset.FIRST_LINE_START_COMP, GBC.Fill.NONE, GBC.Spring.NONE));

        JPanel ddlAndDataPanel = createDdlAndDataPanel();
        panel.add(ddlAndDataPanel, LayoutControl.GBC.gbc(0, rowIdx++, 1, 1, GBC.Inset.LINE_START_COMP, GBC.Fill.XY, GBC.Spring.XY));

        jb.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent event) {
                // The source is always jb, the only component this listener is added to, so the
                // cast holds.
                JCheckBox cb = (JCheckBox)event.getSource();
                if (cb.isSelected()) {
                    cloudMigrationController.setRedshiftMigrationType(nls("REDSHIFT_PAGE_MIGRATION_CHOICE_DDL_DATA"));
                }
                else {
                    cloudMigrationController.setRedshiftMigrationType(nls("REDSHIFT_PAGE_MIGRATION_CHOICE_ONLY_DDL"));
                }
            }
          });

        // Trailing vertical spring in the row after the DDL-and-data panel.
        GBC.addVSpring(panel, rowIdx++);

        return panel;

    }

    private JPanel createDdlPanel() {
        JPanel panel = new JPanel();

        return panel;
    }

    private JPanel createDataPanel() {
        return createDdlAndDataPanel();
    }

    /**
     * Lays out three label and field pairs in rows 1 to 3: access key, secret access key, then S3
     * bucket URI, with a spring in row 4. The fields are local, so their values live only in the
     * controller. Each field feeds the same controller setter from both a key listener and a
     * document listener, so one keystroke can write the same text twice.
     */
    private JPanel createDdlAndDataPanel() {
        JPanel panel = LayoutControl.GBC.createPanel();

        int rowIdx = 0;

        JTextField s3BucketURITextField = new JTextField();
        JLabel s3BucketURILabel = new JLabel(nls("REDSHIFT_MIGRATION_CHOICE_DDL_DATA_S3_BUCKET_URI_LABEL")); //$NON-NLS-1$
        // Links the label to its field, so assistive technology and label mnemonics refer to the
        // field.
        s3BucketURILabel.setLabelFor(s3BucketURITextField);


        JTextField AWSAcessKeyTextField = new JTextField();
        JLabel AWSAcessKeyLabel = new JLabel(nls("SUMMARY_REDSHIFT_TREENODE_MIGRATION_AWS_ACCESS_KEY_LABEL")); //$NON-NLS-1$
        AWSAcessKeyLabel.setLabelFor(AWSAcessKeyTextField);

        JTextField AWSSecretAccessTextField = new JTextField();
        JLabel AWSSecretAccessLabel = new JLabel(nls("SUMMARY_REDSHIFT_TREENODE_MIGRATION_AWS_SECRET_ACCESS_LABEL")); //$NON-NLS-1$
        AWSSecretAccessLabel.setLabelFor(AWSSecretAccessTextField);

        
        // Incremented before first use, so row 0 stays empty and the access key row is row 1.
        rowIdx++;
        panel.add(AWSAcessKeyLabel, LayoutControl.GBC.gbc(0, rowIdx, 1, 1, GBC.Inset.LINE_START_COMP, GBC.Fill.NONE, GBC.Spring.NONE));
        // The field spans two grid columns, starting at column 1, next to its label.
        panel.add(AWSAcessKeyTextField, LayoutControl.GBC.gbc(1, rowIdx, 2, 1, GBC.Inset.LINE_LABEL2CONTROL_COMP, GBC.Fill.X, GBC.Spring.X));
        // The model is updated on keyReleased so that getText already includes the key just typed.
        // Changes that involve no key event reach the controller through a document listener.
        AWSAcessKeyTextField.addKeyListener(new KeyListener() {
            
            @Override
            public void keyTyped(KeyEvent e) {} 
                                    
            @Override
            public void keyReleased(KeyEvent e) {
                cloudMigrationController.setAWSAccessKey(AWSAcessKeyTextField.getText());
            }
            
            @Override
            public void keyPressed(KeyEvent e) {} 
            
        });

        rowIdx++;
        panel.add(AWSSecretAccessLabel, LayoutControl.GBC.gbc(0, rowIdx, 1, 1, GBC.Inset.LINE_START_COMP, GBC.Fill.NONE, GBC.Spring.NONE));
        panel.add(AWSSecretAccessTextField, LayoutControl.GBC.gbc(1, rowIdx, 2, 1, GBC.Inset.LINE_LABEL2CONTROL_COMP, GBC.Fill.X, GBC.Spring.X));
        AWSSecretAccessTextField.addKeyListener(new KeyListener() {
            
            @Override
            public void keyTyped(KeyEvent e) {} 
                                    
            @Override
            public void keyReleased(KeyEvent e) {
                // Sends the whole field text on each key release, including keys such as arrows
                // that change nothing.
                cloudMigrationController.setAWSSecretAccess(AWSSecretAccessTextField.getText());
            }
            
            @Override
            public void keyPressed(KeyEvent e) {} 
            
        });

        rowIdx++;
        panel.add(s3BucketURILabel, LayoutControl.GBC.gbc(0, rowIdx, 1, 1, GBC.Inset.LINE_START_COMP, GBC.Fill.NONE, GBC.Spring.NONE));
        panel.add(s3BucketURITextField, LayoutControl.GBC.gbc(1, rowIdx, 2, 1, GBC.Inset.LINE_LABEL2CONTROL_COMP, GBC.Fill.X, GBC.Spring.X));
        s3BucketURITextField.addKeyListener(new KeyListener() {
            
            @Override
            public void keyTyped(KeyEvent e) {} 
                                    
            @Override
            public void keyReleased(KeyEvent e) {
                cloudMigrationController.setS3Bucket(s3BucketURITextField.getText());
            }
            
            @Override
            public void keyPressed(KeyEvent e) {} 
            
        });

        
        // Document listeners cover changes with no key event; they repeat the key listeners'
        // writes with identical text.
        syncTextToController(AWSAcessKeyTextField, text -> cloudMigrationController.setAWSAccessKey(text));
        syncTextToController(AWSSecretAccessTextField, text -> cloudMigrationController.setAWSSecretAccess(text));
        syncTextToController(s3BucketURITextField, text -> cloudMigrationController.setS3Bucket(text));

        rowIdx++;
        GBC.addVSpring(panel, rowIdx);

        return panel;
    }

    /**
     * Ignores the model argument and reads only the controller. Menu context, first visit: the
     * stored connection becomes "" and the combo is blanked. Menu context, return visit: a
     * non-null stored connection is put back into the panel and combo. Navigator context does the
     * same restore on every call. Example: returning in menu context with "dev" stored reselects
     * "dev".
     */
    @Override
    protected void updateUIFromModel(CloudMigrationModel model) {
        if (DEBUG) {
            System.out.println("updateUIFromModel ......firstEntryFlag=" + this.isFirstEntryFlag());
        }
        // reach here when wizard first becomes visible and onEntry is called

        if (cloudMigrationController.getMenuInvocationContext()) {
            if (!this.isFirstEntryFlag()) {
                // menu invocation context first time wizard enterance
                cloudMigrationController.setRedshiftDatabase("");
                // Clears the stored connection and blanks the combo so the user must choose again.
                connPanel.setConnectionName(null);
                // reset the connection drop down box
                connPanel.getConnCombo().getModel().setSelectedItem("");
            } else {
                // menu invocation context 2nd or more times wizard entrance
                String oConn = cloudMigrationController.getRedshiftDatabase();
                // A null stored name leaves the combo as it is.
                if (oConn != null) {
                    connPanel.setConnectionName(oConn);
                    connPanel.getConnCombo().getModel().setSelectedItem(oConn);
                }
            }
        }

        // navigator invocation
        if (cloudMigrationController.getNavigatorInvocationContext()) {
            String oConn = cloudMigrationController.getRedshiftDatabase();
            if (oConn != null) {
                connPanel.setConnectionName(oConn);
                connPanel.getConnCombo().getModel().setSelectedItem(oConn);
            }
        }
    }

    @Override
    protected void updateModelFromUI(CloudMigrationModel model) {

    }

    @Override
    protected void updateModelFromController(CloudMigrationController controller) {
        if (DEBUG) {
            System.out.println("updateModelFromController ......");
        }
    }
    
    /**
     * JComboBox reports both the deselection of the old item and the selection of the new one, and
     * each event reads the current selected item. The second pass therefore finds the name already
     * stored in the controller, skips clearing the lists and only refreshes the shuttle again.
     */
    class ConnectionPanelItemListener implements ItemListener {

        public void itemStateChanged(final ItemEvent evt) {
            String selectedConnection = null;
            if (DEBUG) {
                System.out.println("ConnectionPanelItemListener.itemStateChanged ......" + evt.getStateChange());
            }
            Logger.info(this.getClass(), "ConnectionPanelItemListener.itemStateChanged, " + evt.getStateChange());
            Object o = ((JComboBox)evt.getSource()).getSelectedItem();
            if(o != null){
                selectedConnection = (String) o;
            }
            try {

                // An empty choice stores ""; updateSchemaInShuttleBox then finds a blank name and
                // clears both lists.
                if (selectedConnection == null || selectedConnection.length() <= 0) {
                    cloudMigrationController.setRedshiftDatabase("");
                    connPanel.setConnectionName(null);
                } else {
                    // query the schemas of the selected connection; fails if it cannot be reached
                    RedshiftQueryCapture.getRedshiftSchemaNames(selectedConnection);
                    // Lists are cleared only when a different connection is chosen, so picking the
                    // same name again keeps the user's schema selection.
                    if (!selectedConnection.equals(cloudMigrationController.getRedshiftDatabase())) {
                        availableDatabasesShuttlePanel.cleanBothLists();
                    }
                    cloudMigrationController.setRedshiftDatabase(selectedConnection);
                }

                // Runs for both branches, so the shuttle always reflects the connection just
                // stored.
                updateSchemaInShuttleBox();
            }
            catch (Exception e) {
                // Any failure, such as an unreachable connection or a failed query, is shown and
                // returns controller, panel, combo and lists to the no-connection state.
                MessageDialog.error(Ide.getMainWindow(), e.getMessage(), "Redshift", null);
                cloudMigrationController.setRedshiftDatabase("");
                connPanel.setConnectionName(null);
                availableDatabasesShuttlePanel.cleanBothLists();
                connPanel.getConnCombo().getModel().setSelectedItem("");
            }
        }
    }

    class MigrationTypeItemListener implements ItemListener {

        public void itemStateChanged(final ItemEvent evt) {
            @SuppressWarnings("unchecked")
            String selected = (String) ((JComboBox<String>)evt.getSource()).getSelectedItem();
            cloudMigrationController.setRedshiftMigrationType(selected);
        }
    }

    class S3CredentialtemListener implements ItemListener {

        public void itemStateChanged(final ItemEvent evt) {

            Logger.info(this.getClass(), "S3CredentialtemListener.itemStateChanged, " + evt.getStateChange());

            @SuppressWarnings("unchecked")
            String s3Credential = (String) ((JComboBox<String>)evt.getSource()).getSelectedItem();
            cloudMigrationController.setS3Credential(s3Credential);

        }
    }

    /**
     * Moves and removals both resync the two lists through updateBothList; reordering within a
     * list triggers nothing.
     */
    class SchemaSelectionShuttleListener implements ShuttleListener {

        public void shuttleItemsMoved(ShuttleEvent evt) {
            availableDatabasesShuttlePanel.updateBothList();
        }

        public void shuttleItemsReordered(ShuttleEvent evt) {
        }

        public void shuttleItemsRemoved(ShuttleEvent evt) {
            availableDatabasesShuttlePanel.updateBothList();
        }

    }

    /**
     * Reads the scratch model stored in the context under CloudMigrationModel.KEY and runs seven
     * checks in a fixed order, so only the first failure is reported. The first six throw their
     * own exception types, which pass through unchanged; this compiles only because those types
     * are TraversalException subtypes or unchecked. The combined check declares Exception and is
     * therefore wrapped.
     */
    @Override
    protected void validatePage(TraversableContext context) throws TraversalException {

        CloudMigrationModel scratchModel = (CloudMigrationModel)context.get(CloudMigrationModel.KEY);

        // validate source connection
        validateRedshiftConnection(scratchModel);

        // validate available schema
        validateAvailableSchemas(scratchModel);

        // validate selected schema
        validateSelectedSchemas(scratchModel);

        // validate Redshift IAM Access Key
        validateRedshiftAccessKey(scratchModel);
        
        // validate Redshift IAM Secret Access Key
        validateRedshiftSecretAccess(scratchModel);
        
        // validate S3 bucket
        validateRedshift3Bucket(scratchModel);

        try {

            // validate access key, secret access and S3 bucket together
            validateRedshiftAccessKeySecretAccessS3Bucket(scratchModel);

        }
        catch (Exception e) {
            // Wraps whatever the combined check throws, so the wizard always receives a
            // TraversalException.
            throw new TraversalException(e);
        }
    }

    private void validateRedshiftConnection(CloudMigrationModel scratchModel) throws RedshiftConnectionValidationException {
        Validator.validateRedshiftConnection(scratchModel.getSourceConnection());
    }

    private void validateAvailableSchemas(CloudMigrationModel scratchModel) throws RedshiftConnectionValidationException {
        // Takes both lists, so the available-list check can depend on what has been selected.
        Validator.validateAvailablechemas(scratchModel.getAvailableSchemas(), scratchModel.getSelectedSchemas());
    }

    private void validateSelectedSchemas(CloudMigrationModel scratchModel) throws RedshiftConnectionValidationException {
        Validator.validateSelectedSchemas(scratchModel.getSelectedSchemas());
    }

    private void validateRedshiftAccessKey(CloudMigrationModel scratchModel) throws RedshiftAccessKeyValidationException {
        // Reads the access key from the model under the string key REDSHIFT_AWS_ACCESS_TYPE_KEY,
        // not from the controller.
        Validator.validateRedshiftAccessKey(scratchModel.getString("REDSHIFT_AWS_ACCESS_TYPE_KEY"));
    }
    
    private void validateRedshiftSecretAccess(CloudMigrationModel scratchModel) throws RedshiftSecretAccessValidationException {
        Validator.validateRedshiftSecretAccess(scratchModel.getString("REDSHIFT_AWS_SECRET_ACCESS_TYPE_KEY"));
    }
    
    private void validateRedshift3Bucket(CloudMigrationModel scratchModel) throws RedshiftS3BucketValidationException {
        // Reads the bucket URI from the model under the string key REDSHIFT_S3_BUCKET_KEY.
        Validator.validateRedshift3Bucket(scratchModel.getString("REDSHIFT_S3_BUCKET_KEY"));
    }
    
    /**
     * Receives the whole model, so it can check the access key, secret access key and bucket
     * together rather than one at a time.
     */
    private void validateRedshiftAccessKeySecretAccessS3Bucket(CloudMigrationModel scratchModel) throws RedshiftAccessKeySecretAccessS3BucketValidationException, Exception {
        Validator.validateRedshiftAccessKeySecretAccessS3Bucket(scratchModel);

    }

    /**
     * Return the firstEntryFlag.
     * @return the firstEntryFlag
     */
    public boolean isFirstEntryFlag() {
        return firstEntryFlag;
    }

    /**
     * Set the firstEntryFlag to true. This is called on onExit()
     */
    public void setFirstEntryFlag() {
        this.firstEntryFlag = true;
        if (DEBUG) {
            System.out.println("Set: First Entry Flag=" + this.firstEntryFlag);
        }
    }

    /**
     * Set the firstEntryFlag to false. This is called from initGui()
     */
    public void unsetFirstEntryFlag() {
        this.firstEntryFlag = false;
        if (DEBUG) {
            System.out.println("Unset: First Entry Flag=" + this.firstEntryFlag);
        }
    }
    
}
