/*
 * Runs a wizard page where the user picks how Hadoop data is loaded into a database table, edits
 * the destination and staging table names, and has those names checked before moving on. onEntry
 * builds the components on the first visit, or again when the source's partitioned flag has
 * changed. It then loads or creates the target table model, fills the name fields, and takes the
 * method list and default method from the subclass hooks. Listeners on the method combo and on
 * both text fields keep _loadMethodName and _stagingTableName in step with what is on screen.
 * onExit acts only on forward traversal: it validates names against the database and writes the
 * table, schema, method and staging settings into the HadoopProperties stored in the context under
 * "HADOOP_PROPERTIES".
 */
package oracle.dbtools.raptor.hadoop.ui;

import java.awt.BorderLayout;
import java.awt.GridBagLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

import oracle.bali.share.nls.StringUtils;
import oracle.dbtools.data.model.Column;
import oracle.dbtools.db.DBUtil;
import oracle.dbtools.importer.core.ImportKeys;
import oracle.dbtools.raptor.config.DBConfig;
import oracle.dbtools.raptor.hadoop.core.HadoopGenericTable;
import oracle.dbtools.raptor.hadoop.core.HadoopImportDataFormat;
import oracle.dbtools.raptor.hadoop.core.HadoopKeys;
import oracle.dbtools.raptor.hadoop.core.HadoopProperties;
import oracle.dbtools.raptor.hadoop.core.HadoopUtils;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.ide.panels.DefaultTraversablePanel;
import oracle.ide.panels.TraversableContext;
import oracle.ide.panels.TraversalException;
import oracle.ide.util.ResourceUtils;

/**
 * Subclasses supply the layout and the lists of load methods; this base class owns the shared
 * fields, the validation and the writing of properties.
 */
public abstract class HadoopImportMethodPage extends DefaultTraversablePanel {

	private static final long serialVersionUID = 8282169188783793125L;
	private static final Logger LOGGER = Logger.getLogger(HadoopImportMethodPage.class.getName());
	protected JLabel _tableNameLabel;
    protected JTextField _tableNameField;
    protected JTextField _stagingTableNameField;
    protected JLabel _stagingTableNameLabel;
    protected JCheckBox _dropStagingTable;
    protected String _stagingTableName;
    protected String _stagingSuffix;
    protected HadoopGenericTable _table;
    protected JTextPane _instructions;
    protected JPanel _mainPanel;
    /**
     * Set once the components have been built, so later visits keep the user's edits; onEntry
     * clears it to force a rebuild.
     */
    private boolean _init = false;

    protected boolean _isExistingTable;
    protected TraversableContext _ctx;
    
    protected JLabel _loadMethodLabel;
    protected String _loadMethodName;
    protected JComboBox<String> _loadMethod;
    protected DefaultComboBoxModel<String> _loadMethodModel;
    /**
     * Starts true and is passed to every subclass hook that picks method lists or defaults.
     */
    protected boolean _isOracleLoaderReadable = true;
	/**
	 * Null until the first onEntry; after that it records the partitioned flag the current
	 * components were built for.
	 */
	protected Boolean _isSourcePartitioned;
    private DBUtil _dbUtil;
    protected HadoopProperties _hProps;

    /**
     * Called right after initComponents, so the fields it places on _mainPanel already exist.
     */
    protected abstract void build();
    protected abstract String getDefaultExistingMethodName(boolean canUseOracleLoader);
    protected abstract String getDefaultNewMethodName(boolean canUseOracleLoader);
    protected abstract String[] getExistingLoadMethods(boolean canUseOracleLoader);
    protected abstract String[] getNewLoadMethods(boolean canUseOracleLoader);
    protected abstract String getMethodToolTip();
    
    @Override
    public void onEntry(TraversableContext context) {
        // The context and properties are cached because the listeners and validateStagingTable use
        // _ctx later, outside onEntry.
        _ctx = context;
        _hProps = (HadoopProperties)context.get("HADOOP_PROPERTIES"); 
        _ctx.getWizardCallbacks().wizardEnableButtons(true, true, false);
        // Labels and the staging label text depend on the partitioned flag, so a changed flag
        // throws away the built components and rebuilds them below.
        if (_init && _isSourcePartitioned != _hProps.getValueBoolean(HadoopKeys.IS_SOURCE_PARTITIONED)) {
        	// if we are in the middle of switching between partitioned and non-partitioned, remove 
        	// pre-existing info!
        	this.removeAll();
        	_init = false;
        }
        // Must be set before initComponents, which reads it when it picks the staging label text.
        _isSourcePartitioned = _hProps.getValueBoolean(HadoopKeys.IS_SOURCE_PARTITIONED);

        if (!_init) {
            _init = true;
            initComponents();
            build();
            // Read before populateDBO and populateTableName, because both branch on whether the
            // table already exists.
            _isExistingTable = _hProps.getValueBoolean(ImportKeys.IS_EXISTING_TABLE);
            populateDBO(context);
            populateTableName();
            String initialMethodName;
            _loadMethodModel = null;
            // The cast unboxes the value, so IS_CONFIGFILE must be present in the properties when
            // this page is built.
            boolean isConfigFile = (boolean) _hProps.get(ImportKeys.IS_CONFIGFILE);
            // If we have a configuration file, then use the load method.
            // Otherwise, figure out what the best default method is.
            if (isConfigFile) {
            	initialMethodName = (String) _hProps.get(HadoopKeys.LOAD_METHOD_NAME);
            }
            else {
                initialMethodName = getDefaultNewMethodName(_isOracleLoaderReadable);
            }
            // if existing table, then get the different default method.
            if (!_isExistingTable || isConfigFile){
        		_loadMethodModel = new DefaultComboBoxModel<String>(getNewLoadMethods(_isOracleLoaderReadable));
            }
        	else {
        		_loadMethodModel = new DefaultComboBoxModel<String>(getExistingLoadMethods(_isOracleLoaderReadable));
        		initialMethodName = getDefaultExistingMethodName(_isOracleLoaderReadable);
        	}
            if (isConfigFile) {
                // Saved names from the config file replace the ones populateTableName filled in;
                // the staging name is kept unless the file supplies one.
                _tableNameField.setText((String) _hProps.get(ImportKeys.TABLE_NAME));
                if (_hProps.get(ImportKeys.STAGING_TABLE_NAME) != null)
                    _stagingTableName = (String)_hProps.get(ImportKeys.STAGING_TABLE_NAME);  
            }
            
            this.setLayout(new BorderLayout());
            this.add(_mainPanel, BorderLayout.NORTH);
            _loadMethod.setToolTipText(getMethodToolTip());
            _loadMethod.setModel(_loadMethodModel);
            // If the saved or default name cannot be selected, the JDBC method is selected in its
            // place.
            try {
                 _loadMethodModel.setSelectedItem(initialMethodName);
            }  
            catch (Exception e) {
            	// the method can't be selected: fall back to JDBC
            	initialMethodName = HadoopImportDataFormat.METHOD_JDBC_NAME;
            	_loadMethodModel.setSelectedItem(initialMethodName);
            }
            // Called directly so the staging controls and labels match the first selection,
            // without waiting for a combo event.
            changeLoadMethod(initialMethodName);
        }
    }
    /**
     * Builds every widget and wires listeners that update _table, _stagingTableName and the wizard
     * buttons; it depends on _isSourcePartitioned already being set.
     */
    protected void initComponents() {
        DBConfig.getInstance();
        _stagingSuffix = HadoopWizArb.getString("STAGING_TABLE_NAME_SUFFIX");

        _instructions = new JTextPane();
        _instructions.setEditable(false);
        _instructions.setOpaque(false);
        _instructions.setRequestFocusEnabled(false);
        _instructions.setFocusable(false);
        // The existing-table text is only a placeholder; setInstruction later replaces it from the
        // selected database object.
        _instructions.setText(HadoopWizArb.getString("METHOD_EXISTING_INFO")); // initialize with
                                                                        // msg for existing table
                                                                        // selected
        _mainPanel = new JPanel(new GridBagLayout());

        _loadMethodLabel = new JLabel();
        _loadMethodLabel.setText(HadoopWizArb.getString("METHOD_LABEL"));
        _loadMethod = new JComboBox<String>();
        _loadMethodLabel.setLabelFor(_loadMethod);
        // Only SELECTED events act, so the DESELECTED event that comes with each change is
        // ignored.
        ItemListener loadMethodListener = new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    changeLoadMethod((String)_loadMethodModel.getSelectedItem());
                }
            }
        };
        _loadMethod.addItemListener(loadMethodListener);

        _tableNameLabel = new JLabel(StringUtils.stripMnemonic(HadoopWizArb.getString("TABLE_NAME_LABEL")));
        _tableNameLabel.setDisplayedMnemonic(StringUtils.getMnemonicKeyCode(HadoopWizArb.getString("TABLE_NAME_LABEL")));
        _tableNameField = new JTextField();
        _tableNameLabel.setLabelFor(_tableNameField);
        _tableNameField.addKeyListener(new KeyListener() {

            @Override
            public void keyPressed(KeyEvent keyEvent) {
            }

            @Override
            public void keyReleased(KeyEvent keyEvent) {
                String text = ((JTextField)keyEvent.getSource()).getText();
                if (text != null && text.trim().length() > 0) {
                    _table.setTableName(text);
                    _table.getTable().setTablename(text);
                    _ctx.getWizardCallbacks().wizardEnableButtons(true, true, false);
                }
                else {
                    _tableNameField.setText("");
                    _table.setTableName("");
                    _table.getTable().setTablename("");
                    _ctx.getWizardCallbacks().wizardEnableButtons(true, false, false);
                }

                // A quoted name keeps its quotes, with the suffix placed before the closing quote:
                // "Sales" becomes "Sales + suffix + ". An unquoted name just has the suffix
                // appended.
                if (text.startsWith("\"") && text.endsWith("\"")) {
                    _stagingTableName = text.substring(0, (text.length() - 1)) + _stagingSuffix + "\"";
                }
                else {
                    _stagingTableName = text + _stagingSuffix;
                }
                _stagingTableNameField.setText(_stagingTableName);
            }

            @Override
            public void keyTyped(KeyEvent keyEvent) {
            }
        });
        // Inserts made through the document cover setText and pastes as well as typing, so the
        // staging name follows the table name even without key events.
        _tableNameField.setDocument(new PlainDocument() {
            private static final long serialVersionUID = 1L;

            @Override
            public void insertString(int offset, String str, AttributeSet a) throws BadLocationException {
                // The insert is applied first, so getText below already includes the new
                // characters.
                super.insertString(offset, str, a);
                String text = _tableNameField.getText();
                if (text.startsWith("\"") && text.endsWith("\"")) {
                    _stagingTableName = text.substring(0, (text.length() - 1)) + _stagingSuffix + "\"";
                }
                else {
                    _stagingTableName = text + _stagingSuffix;
                }

                _stagingTableNameField.setText(_stagingTableName);
                _ctx.getWizardCallbacks().wizardEnableButtons(true, true, false);
            }
        });

        _stagingTableNameLabel = new JLabel();
       	// The label text is fixed when the page is built; a change of the partitioned flag
       	// rebuilds the page to change it.
       	_stagingTableNameLabel
				.setText((_isSourcePartitioned ? HadoopWizArb
						.getString("STAGING_META_TABLE_NAME_LABEL")
						: HadoopWizArb.getString("STAGING_TABLE_NAME_LABEL")));

        _dropStagingTable = new JCheckBox();
        ResourceUtils.resButton(_dropStagingTable, HadoopWizArb.getString("METHOD_DROP_STAGING"));
        _dropStagingTable.setToolTipText(HadoopWizArb.getString("METHOD_DROP_STAGING_TIP"));

        // Dropping the staging table is selected by default.
        _dropStagingTable.setSelected(true);

        _stagingTableNameField = new JTextField();
        _stagingTableNameField.addKeyListener(new KeyListener() {

            @Override
            public void keyPressed(KeyEvent keyEvent) {
            }

            @Override
            public void keyReleased(KeyEvent keyEvent) {
                String text = ((JTextField)keyEvent.getSource()).getText();
                if (text != null && text.trim().length() > 0) {
                    _stagingTableName = _stagingTableNameField.getText();
                    _ctx.getWizardCallbacks().wizardEnableButtons(true, true, false);
                }
                else {
                    _ctx.getWizardCallbacks().wizardEnableButtons(true, false, false);
                }
            }

            @Override
            public void keyTyped(KeyEvent keyEvent) {
            }

        });
        // Mirrors the table-name document: any insert copies the whole field into
        // _stagingTableName.
        _stagingTableNameField.setDocument(new PlainDocument() {
            private static final long serialVersionUID = 1L;

            @Override
            public void insertString(int offset, String str, AttributeSet a) throws BadLocationException {
                super.insertString(offset, str, a);
                _stagingTableName = _stagingTableNameField.getText();
                _ctx.getWizardCallbacks().wizardEnableButtons(true, true, false);
            }
        });
    }

    /**
     * Staging controls are turned on only for the staging external table method, compared without
     * regard to case; every other method turns them off.
     */
    protected void changeLoadMethod(String methodName) {
        _loadMethodName = methodName;
        switchComponents(_loadMethodName.equalsIgnoreCase(HadoopImportDataFormat.METHOD_STAGING_EXTERNAL_TABLE_NAME));
        //we need to refresh the text
        _stagingTableNameField.setText(_stagingTableName);
    }
    
    /**
     * Fills the destination field from the table model. An existing table is shown quoted and
     * cannot be edited; a missing model name becomes "".
     */
    private void populateTableName() {
        _tableNameField.setEnabled(!_isExistingTable);
        String tableName = _table.getTable().getTablename() == null ? "" : _table.getTable().getTablename();
        if (!_isExistingTable) {
            _tableNameField.setText(tableName);
        }
        else {
            _tableNameField.setText(DBUtil.addDoubleQuote(tableName));
        }

        DBConfig.getInstance();
        // An already derived or edited staging name is kept; a name is only derived here when none
        // exists yet.
        if (_stagingTableName == null) { // don't change on switch between fast load and sqlldr
            if (tableName.startsWith("\"") && tableName.endsWith("\"")) {
                _stagingTableName = tableName.substring(0, (tableName.length() - 1)) + _stagingSuffix + "\"";
            }
            else {
                _stagingTableName = tableName + _stagingSuffix;
            }
        }
        _stagingTableNameField.setText(_stagingTableName);

        // The button flags follow whether the destination field is blank after trimming.
        if (_tableNameField.getText().trim().length() > 0) {
            _ctx.getWizardCallbacks().wizardEnableButtons(true, true, false);
        }
        else {
            _ctx.getWizardCallbacks().wizardEnableButtons(true, false, false);
        }
    }
    

    /**
     * Moving backward stores nothing and checks nothing; any TraversalException thrown here keeps
     * the wizard on this page.
     */
    public void onExit(TraversableContext context) throws TraversalException {
        // only validate and store when moving forward
        if (context.getDirection() == TraversableContext.FORWARD_TRAVERSAL) {

            _hProps = (HadoopProperties)context.get("HADOOP_PROPERTIES"); 
            DBObject dbObject = (DBObject) _hProps.get(ImportKeys.DBOBJECT);
        	// The DBUtil is kept in a field because validateStagingTable uses it later in this
        	// same call.
        	_dbUtil = DBUtil.getInstance(((DBObject)_hProps.get(ImportKeys.DBOBJECT)).getConnectionName());
            String originalTableName = (String) _hProps.get(ImportKeys.TABLE_NAME);
            String newTableName = _tableNameField.getText().trim(); 
            
            // Names are checked only for a new table whose name was never stored or has changed;
            // an existing table, or a name that is unchanged, skips all three checks.
            if (!_isExistingTable && (originalTableName == null || (!newTableName.equals(originalTableName)))) {
                if (newTableName.length() <= 0) {
                    _tableNameField.setText("");
                    throw new TraversalException(HadoopWizArb.getString("INVALID_TABLE_NAME"));
                }
            	//We need to validate the table name if the table name is not-existing table.
                if(!dbObject.getDatabase().isValidName("TABLE", newTableName)){
                    throw new TraversalException(HadoopWizArb.getString("INVALID_TABLE_NAME"));
                }
                
                _ctx.getWizardCallbacks().wizardEnableButtons(true, true, false);
                
                // check its uniqueness
                if (_dbUtil.resolveName(newTableName) != null) {
                    throw new TraversalException(HadoopWizArb.format("TABLE_NAME_EXISTS_ERROR", newTableName));
                }
            }
            
            // When using the external table, the staging external table or sqlldr,
            // all the FILE_COLUMNS are selected and available for mapping
            if (_loadMethodName.equals(HadoopImportDataFormat.METHOD_EXTERNAL_TABLE_NAME)
                    || _loadMethodName.equals(HadoopImportDataFormat.METHOD_STAGING_EXTERNAL_TABLE_NAME)
                    || _loadMethodName.equals(HadoopImportDataFormat.METHOD_SQLLDR_NAME)) {
                _hProps.put(ImportKeys.SELECTED_COLUMNS, _hProps.get(ImportKeys.FILE_COLUMNS));
                _hProps.put(ImportKeys.SELECTABLE_COLUMNS, new Column[0]);
            }

            // Stored codes: external table is 2, staging external table is 3 after the staging
            // name passes validation, and any other method is 0.
            if (_loadMethodName.equals(HadoopImportDataFormat.METHOD_EXTERNAL_TABLE_NAME)) {
                _hProps.put(ImportKeys.LOAD_METHOD, Integer.valueOf(2));
            }
            else if (_loadMethodName.equals(HadoopImportDataFormat.METHOD_STAGING_EXTERNAL_TABLE_NAME)) {
                validateStagingTable();
                _hProps.put(ImportKeys.LOAD_METHOD, Integer.valueOf(3));
                _hProps.put(ImportKeys.DROP_STAGING_TABLE, Boolean.valueOf(_dropStagingTable.isSelected()));
            }
            else {
                _hProps.put(ImportKeys.LOAD_METHOD, Integer.valueOf(0));
            }

            _hProps.put(ImportKeys.IS_EXISTING_TABLE, Boolean.valueOf(_isExistingTable));
			// An existing table keeps its own schema; a new table goes into the schema HadoopUtils
			// works out from the database object.
			String destSchema = _isExistingTable ? dbObject.getSchemaName():HadoopUtils.getFolderSchema(dbObject);

            _hProps.put(HadoopKeys.DEST_SCHEMA, destSchema);
            _hProps.put(ImportKeys.TABLE_NAME, _tableNameField.getText());
            _table.setTableName(_tableNameField.getText());
            // A new table takes the file's columns as they are now, so a preview read again after
            // populateDBO is still reflected.
            if (!_isExistingTable) { // a new table's columns: the file's as read now (the preview may have been read again)
                _table.setColumns((Column[]) _hProps.get(ImportKeys.FILE_COLUMNS));
            }

            // save the load method
            _hProps.put(HadoopKeys.LOAD_METHOD_NAME, _loadMethodName);

        }
    }

    /**
     * The staging name is stored in the properties only once it passes validation, so a rejected
     * name is checked again on the next pass. It must differ from the destination name and must
     * not be blank.
     */
    protected void validateStagingTable() throws TraversalException {
        //Figure out the staging table name.
        String stagingTableName = _stagingTableNameField.getText().trim();
        // The previously accepted name decides whether the database checks below can be skipped.
        String oldStagingTableName = (String)_hProps.get(ImportKeys.STAGING_TABLE_NAME);
        
        _hProps = (HadoopProperties)_ctx.get("HADOOP_PROPERTIES");
        DBObject dbObject = (DBObject) _hProps.get(ImportKeys.DBOBJECT);

        if (stagingTableName.length() > 0) {
            
            // Compared with the trimmed destination text exactly, so names differing only in case
            // or quoting pass this check.
            if(stagingTableName.equals(_tableNameField.getText().trim())){
                throw new TraversalException(HadoopWizArb.getString("STAGING_AND_TABLE_SAME"));
            }
        	
            // A name equal to the stored one was already accepted, so the validity and clash
            // checks run only for a new or changed name.
            if(oldStagingTableName == null || !oldStagingTableName.equals(stagingTableName)) {
                if (!dbObject.getDatabase().isValidName("TABLE", 
                            _stagingTableNameField.getText().trim())){
                    throw new TraversalException(HadoopWizArb.getString("INVALID_STAGING_TABLE_NAME"));
                }
                // Relies on _dbUtil having been set by onExit before this call.
                if (_dbUtil.resolveName(stagingTableName) != null) {
                    throw new TraversalException(HadoopWizArb.format("STAGING_TABLE_NAME_EXISTS_ERROR",
                            stagingTableName));
                }
            }

            _hProps.put(ImportKeys.STAGING_TABLE_NAME, stagingTableName);
            _ctx.getWizardCallbacks().wizardEnableButtons(true, true, false);
        }
        else {
            // An empty or all-blank staging field always fails while the staging method is chosen.
            throw new TraversalException(HadoopWizArb.getString("MISSING_STAGING_TABLE_NAME"));
        }
    }

    /**
     * Reuses a table model already stored in the properties. Otherwise it builds one from the
     * selected database object, or an empty one, and stores it so later visits reuse it.
     */
    private void populateDBO(TraversableContext context) {
        _hProps = (HadoopProperties)context.get("HADOOP_PROPERTIES"); 
        HadoopGenericTable table = null;
        if (_hProps.get(ImportKeys.TABLE) != null) {
            setTable((HadoopGenericTable)_hProps.get(ImportKeys.TABLE));
        }
        else {
            
            if (_hProps.get(ImportKeys.DBOBJECT) == null) {
            	table = new HadoopGenericTable();
            }
            else {
                if(((DBObject) _hProps.get(ImportKeys.DBOBJECT)).getObjectName()!= null){
                    // selected existing table
                    DBObject dbObject = (DBObject) _hProps.get(ImportKeys.DBOBJECT);
                    try {
						// If loading the existing table fails, an empty table is used instead.
						table = new HadoopGenericTable(dbObject.getConnection(), DBUtil.addDoubleQuote(dbObject.getSchemaName().replace("\"", "\"\"")), DBUtil.addDoubleQuote(dbObject.getObjectName().replace("\"", "\"\"")));
					} catch (Exception e) {
						// The log message is the top stack frame; the empty table lets the wizard
						// carry on.
						LOGGER.log(Level.SEVERE, e.getStackTrace()[0].toString(), e);						
						table = new HadoopGenericTable();
					}
                }
                else {
                	table = new HadoopGenericTable();
                }
            }
            // A new table takes its columns from the file; an existing table keeps the columns it
            // loaded.
            if (!_isExistingTable) {
                table.setColumns((Column[]) _hProps.get(ImportKeys.FILE_COLUMNS));
            }
            setTable(table);
            _hProps.put(ImportKeys.TABLE, table);
        }

        // Runs on both paths, so the instruction text always matches whether an object name was
        // selected.
        setInstruction((DBObject)_hProps.get(ImportKeys.DBOBJECT));

    }

    /**
     * A database object with a name counts as an existing table; no object, or one without a name,
     * shows the create text.
     */
    private void setInstruction(DBObject dbObject) {
        if (dbObject != null && dbObject.getObjectName() != null) {
            _instructions.setText(HadoopWizArb.getString("METHOD_EXISTING_INFO"));
        }
        else {
            _instructions.setText(HadoopWizArb.getString("METHOD_CREATE_INFO"));
        }
    }

    /**
     * With staging on, the destination label is the plain table-name label. Otherwise it becomes
     * the meta-table label for a partitioned source, or the external-table label for an
     * unpartitioned one.
     */
    protected void switchComponents(boolean staging) {
        enableStagingComponents(staging);
        if (_isSourcePartitioned) {
            _tableNameLabel.setText(staging ? StringUtils.stripMnemonic(HadoopWizArb
                    .getString("TABLE_NAME_LABEL")) : StringUtils.stripMnemonic(HadoopWizArb
                    .getString("META_TABLE_NAME_LABEL")));
        }
        else {
            _tableNameLabel.setText(staging ? StringUtils.stripMnemonic(HadoopWizArb
                    .getString("TABLE_NAME_LABEL")) : StringUtils.stripMnemonic(HadoopWizArb
                    .getString("DEST_XTAB_LABEL")));
        }
    }

    /**
     * The staging field, its label and the drop checkbox are always enabled or disabled together.
     */
    private void enableStagingComponents(boolean enabled) {
        _stagingTableNameField.setEnabled(enabled);
        _stagingTableNameLabel.setEnabled(enabled);
        _dropStagingTable.setEnabled(enabled);
    }

    private void setTable(HadoopGenericTable table) {
        _table = table;
    }

}
