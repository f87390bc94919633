/*
 * Builds a dialog that loads RDF data from files into a staging table through an external table,
 * and emits one PL/SQL script. createControls builds the main pane, asks the database for the
 * current user to prefill the owner fields, and adds listeners. The listeners mirror the source
 * table name and owner into read-only copies on the staging tab. createAdditionalTabs adds an
 * input-files tab and a staging tab, and the listeners rely on it having created the staging
 * controls before any edit happens. getScript reads each tab's values and joins the filled
 * templates in a fixed order: create the external table, grant and attach the files, optionally
 * create the staging table, load, then commit.
 */
package oracle.dbtools.rdfgraph.ui;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.swing.JFormattedTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.raptor.ui.actions.ActionControl;
import oracle.dbtools.raptor.ui.actions.ActionDialog;
import oracle.dbtools.raptor.ui.actions.ActionDialogTab;
import oracle.dbtools.raptor.ui.controls.BooleanCheckBoxActionControl;
import oracle.dbtools.raptor.ui.controls.ComboBoxActionControl;
import oracle.dbtools.raptor.ui.controls.LabelActionControl;
import oracle.dbtools.raptor.ui.controls.SpinnerActionControl;
import oracle.dbtools.raptor.ui.controls.SqlComboBoxActionControl;
import oracle.dbtools.raptor.ui.controls.TextBoxActionControl;
import oracle.dbtools.rdfgraph.RdfgraphArb;
import oracle.dbtools.rdfgraph.utils.PLSQLBlockTemplate;
import oracle.dbtools.rdfgraph.utils.RDFDBUtils;
import oracle.dbtools.rdfgraph.utils.RDFStringUtils;

public class LoadRDFStagingExternalActionDialog extends ActionDialog {


	private String title;
	/**
	 * Holds the current user's name, read in createControls. createAdditionalTabs also uses it as
	 * the default owner, so it stays empty there unless createControls ran first.
	 */
	String uname = "";
	/**
	 * Kept from createControls so getScript can fetch its templates and check compression.
	 */
	Connection conn;
	/**
	 * Refreshed on every getScript call and used to adapt the staging-table template.
	 */
	boolean isCompressionEnabled = false;

	/**
	 * The given title is what getTitle returns.
	 */
	public LoadRDFStagingExternalActionDialog(String title) {
		super();
		this.title = title;
	}

	public LoadRDFStagingExternalActionDialog() {
		this(RdfgraphArb
				.getString("LoadRDFStagingExternalActionDialog.LOAD_RDF_DATA_INTO_STAGING_TABLE_FROM_EXTERNAL_TABLE"));
	}

	TextBoxActionControl txtSourceTable;
	SqlComboBoxActionControl selectDefDirectory;
	SqlComboBoxActionControl selectLogDirectory;
	SqlComboBoxActionControl selectBadDirectory;
	TextBoxActionControl txtLogFile;
	TextBoxActionControl txtBadFile;
	SpinnerActionControl spinParallel;
	TextBoxActionControl txtSourceTableOwner;
	TextBoxActionControl txtFlags;
	
	ActionDialogTab inputFilesTab;
	LabelActionControl lblInputFiles;
	
	ActionDialogTab stagingTab;
	TextBoxActionControl txtStagingTable;
	BooleanCheckBoxActionControl chkCreateStagingTable;
	TextBoxActionControl txtStagingSourceTable;
	ComboBoxActionControl selectStagingInputFormat;
	SpinnerActionControl spinStagingParallel;
	TextBoxActionControl txtStagingTableOwner;
	TextBoxActionControl txtStagingSourceTableOwner;
	TextBoxActionControl txtStagingFlags;
	
	

	@Override
	protected List<ActionControl> createControls(Connection conn) {

		this.conn = conn;

		txtSourceTable = new TextBoxActionControl(
				"source_table",
				RdfgraphArb.getString("LoadRDFStagingExternalActionDialog.SOURCE_TABLE_"),
				"");
		((JFormattedTextField)txtSourceTable.getUI()).getDocument().addDocumentListener(
				new DocumentListener() {
					@Override
					public void insertUpdate(DocumentEvent e) {
						txtStagingSourceTable.set(txtSourceTable.getValue().get());
					}
					@Override
					public void removeUpdate(DocumentEvent e) {
						txtStagingSourceTable.set(txtSourceTable.getValue().get());
					}
					@Override
					public void changedUpdate(DocumentEvent e) {
						txtStagingSourceTable.set(txtSourceTable.getValue().get());
					}
				});
		
		// Each of the three directory lists is filled from the directory names in ALL_DIRECTORIES,
		// as seen through this connection.
		selectDefDirectory = new SqlComboBoxActionControl(
				"def_directory",
				RdfgraphArb
						.getString("LoadRDFStagingExternalActionDialog.INPUT_DIRECTORY_"),
				conn, "SELECT directory_name from ALL_DIRECTORIES");
		selectLogDirectory = new SqlComboBoxActionControl(
				"log_directory",
				RdfgraphArb
						.getString("LoadRDFStagingExternalActionDialog.LOG_DIRECTORY_"),
				conn, "SELECT directory_name from ALL_DIRECTORIES");
		selectBadDirectory = new SqlComboBoxActionControl(
				"bad_directory",
				RdfgraphArb
						.getString("LoadRDFStagingExternalActionDialog.BAD_DIRECTORY_"),
				conn, "SELECT directory_name from ALL_DIRECTORIES");

		txtLogFile = new TextBoxActionControl(
				"log_file",
				RdfgraphArb.getString("LoadRDFStagingExternalActionDialog.LOG_FILE_"),
				"");
		txtBadFile = new TextBoxActionControl(
				"bad_file",
				RdfgraphArb.getString("LoadRDFStagingExternalActionDialog.BAD_FILE_"),
				"");

		spinParallel = new SpinnerActionControl(
				"parallel",
				RdfgraphArb
						.getString("LoadRDFStagingExternalActionDialog.PARALLEL_"),
				1, 1, 512, 1);

		// Runs the getUser query with an empty bind map and keeps the single column returned. That
		// value becomes the default owner on both tabs.
		HashMap<String, String> r_map = new HashMap<String, String>();
		uname = DBUtil.getInstance(conn).executeOracleReturnOneCol(
				getQuery(conn, "getUser"), r_map);

		txtSourceTableOwner = new TextBoxActionControl(
				"source_table_owner",
				RdfgraphArb
						.getString("LoadRDFStagingExternalActionDialog.SOURCE_TABLE_OWNER_"),
				uname);
		((JFormattedTextField)txtSourceTableOwner.getUI()).getDocument().addDocumentListener(
				new DocumentListener() {
					@Override
					public void insertUpdate(DocumentEvent e) {
						txtStagingSourceTableOwner.set(txtSourceTableOwner.getValue().get());
					}
					@Override
					public void removeUpdate(DocumentEvent e) {
						txtStagingSourceTableOwner.set(txtSourceTableOwner.getValue().get());
					}
					@Override
					public void changedUpdate(DocumentEvent e) {
						txtStagingSourceTableOwner.set(txtSourceTableOwner.getValue().get());
					}
				});
		
		txtFlags = new TextBoxActionControl(
				"flags",
				RdfgraphArb.getString("FLAGS_"),
				"");


		return new ArrayList<ActionControl>() {
			{
				add(txtSourceTable);
				add(selectDefDirectory);
				add(selectLogDirectory);
				add(selectBadDirectory);
				add(txtLogFile);
				add(txtBadFile);
				add(spinParallel);
				add(txtSourceTableOwner);
				add(txtFlags);
			}
		};

	}

	@Override
	protected List<ActionDialogTab> createAdditionalTabs() {
		
		// Input files
		lblInputFiles = new LabelActionControl(
				"lbl_input_files",
				RdfgraphArb
						.getString("LoadRDFStagingExternalActionDialog.COMMA_SEPARATED_LIST_MSG"));

		// Declared final because the anonymous tab class below captures it. Its sample text
		// "data1.nt, data2.nt" is what getScript turns into a quoted list.
		final TextBoxActionControl txtInputFiles = new TextBoxActionControl(
				"input_files_list",
				RdfgraphArb
						.getString("LoadRDFStagingExternalActionDialog.INPUT_FILES"),
				"data1.nt, data2.nt");

		// The id "input_files" is the key getScript passes to getTabLookup to read the file list.
		this.inputFilesTab = new ActionDialogTab(
				"input_files",
				RdfgraphArb
						.getString("LoadRDFStagingExternalActionDialog.INPUT_FILES")) {

			@Override
			protected List<ActionControl> createControls(
					Connection connection) {
				return new ArrayList<ActionControl>() {
					{
						add(lblInputFiles);
						add(txtInputFiles);
					}
				};
			}

		};
		
		
		// Staging table
		String[] inputFormats = new String[] { "N-QUAD", "N-TRIPLE" };
		
		txtStagingTable = new TextBoxActionControl(
				"staging_table",
				RdfgraphArb
						.getString("LoadRDFStagingExternalActionDialog.STAGING_TABLE_"),
				"STAGE_TABLE");
		chkCreateStagingTable = new BooleanCheckBoxActionControl(
				"create_staging_table",
				RdfgraphArb
						.getString("LoadRDFStagingExternalActionDialog.CREATE_STAGING_TABLE"),
				true);
		// Shares the key "source_table" with the main pane. getScript reads the main value through
		// values.get and this mirrored copy through the staging tab lookup.
		txtStagingSourceTable = new TextBoxActionControl(
				"source_table",
				RdfgraphArb.getString("SOURCE_EXTERNAL_TABLE")+":",
				"");
		// Disabled because its value only comes from the main-pane listener.
		txtStagingSourceTable.enableUI(false);
		selectStagingInputFormat = new ComboBoxActionControl(
				"input_format",
				RdfgraphArb
						.getString("LoadRDFStagingExternalActionDialog.INPUT_FORMAT"),
				inputFormats);
		spinStagingParallel = new SpinnerActionControl(
				"parallel",
				RdfgraphArb
						.getString("LoadRDFStagingExternalActionDialog.PARALLEL_"),
				1, 1, 512, 1);
		txtStagingTableOwner = new TextBoxActionControl(
				"staging_table_owner",
				RdfgraphArb
						.getString("LoadRDFStagingExternalActionDialog.STAGING_TABLE_OWNER_"),
				uname);
		// Shares the key "source_table_owner" with the main pane and is kept in step by the owner
		// listener.
		txtStagingSourceTableOwner = new TextBoxActionControl(
				"source_table_owner",
				RdfgraphArb
						.getString("LoadRDFStagingExternalActionDialog.EXTERNAL_TABLE_OWNER"),
				uname);
		txtStagingSourceTableOwner.enableUI(false);
		txtStagingFlags = new TextBoxActionControl(
				"flags",
				RdfgraphArb.getString("FLAGS_"),
				"");
		

		// The id "staging_tab" must match the key getScript uses for every staging value.
		this.stagingTab = new ActionDialogTab("staging_tab", RdfgraphArb.get("STAGING_TABLE")) {
			@Override
			protected List<ActionControl> createControls(Connection connection) {
				return new ArrayList<ActionControl>() {

					{
						add(txtStagingTable);
						add(chkCreateStagingTable);
						add(txtStagingSourceTable);
						add(selectStagingInputFormat);
						add(spinStagingParallel);
						add(txtStagingTableOwner);
						add(txtStagingSourceTableOwner);
						add(txtStagingFlags);
					}

				};
			}

		};

		return new ArrayList<ActionDialogTab>() {

			{
				add(inputFilesTab);
				add(stagingTab);
			}

		};

	}
	
	/**
	 * A blank or whitespace-only input yields the literal null; otherwise the text is wrapped in
	 * single quotes. For example "  " becomes null and "ABC" becomes 'ABC'.
	 */
	protected String asStringParam(String param) {
		if (param.trim().isEmpty()) {
			return "null";
		}
		return "'"+param+"'";
	}

	/**
	 * A blank input yields the literal null; otherwise the text is returned unchanged, with no
	 * check that it is a number.
	 */
	protected String asNumParam(String param) {
		if (param.trim().isEmpty()) {
			return "null";
		}
		return param;
	}

	@Override
	protected String getScript(Values values) {

		// Check if compression is enabled or not
		isCompressionEnabled = RDFDBUtils.isCompressionEnabled(conn);

		//
		// Create the source external table
		//
		PLSQLBlockTemplate create_source_external_template = new PLSQLBlockTemplate(
				getQuery(conn, "CREATE_SOURCE_EXTERNAL_TABLE"));
		create_source_external_template.replaceToken("#source_table#",
				values.get("source_table"),
				PLSQLBlockTemplate.ParamType.STRING);
		create_source_external_template.replaceToken("#def_directory#",
				values.get("def_directory"),
				PLSQLBlockTemplate.ParamType.STRING);
		create_source_external_template.replaceToken("#log_directory#",
				values.get("log_directory"),
				PLSQLBlockTemplate.ParamType.STRING);
		create_source_external_template.replaceToken("#bad_directory#",
				values.get("bad_directory"),
				PLSQLBlockTemplate.ParamType.STRING);
		create_source_external_template.replaceToken("#log_file#",
				values.get("log_file"), PLSQLBlockTemplate.ParamType.STRING);
		create_source_external_template.replaceToken("#bad_file#",
				values.get("bad_file"), PLSQLBlockTemplate.ParamType.STRING);
		create_source_external_template.replaceToken("#parallel#",
				values.get("parallel"), PLSQLBlockTemplate.ParamType.NUMERIC);
		create_source_external_template.replaceToken("#source_table_owner#",
				values.get("source_table_owner"),
				PLSQLBlockTemplate.ParamType.STRING);
		create_source_external_template.replaceToken("#flags#",
				values.get("flags"), PLSQLBlockTemplate.ParamType.STRING);
		create_source_external_template.setEndingSlash(true);

		//
		// Grant ALTER on the external table and associate the input files with it
		//
		PLSQLBlockTemplate grant_alter_external_template = new PLSQLBlockTemplate(
				getQuery(conn, "GRANT_ALTER_SOURCE_EXTERNAL_TABLE"));
		// The source table name goes in as RAW here, while the create step inserted the same value
		// as STRING.
		grant_alter_external_template.replaceToken("#stage_table_source#",
				values.get("source_table"), PLSQLBlockTemplate.ParamType.RAW);
		// The free-text file list from the input-files tab is handed over as QUOTED_STRING_LIST.
		// For example, the default "data1.nt, data2.nt" is the text that type receives.
		grant_alter_external_template.replaceToken("#input_files#",values.getTabLookup("input_files")
				.get("input_files_list"), PLSQLBlockTemplate.ParamType.QUOTED_STRING_LIST);

		//
		// Create the staging table if requested
		//
		Boolean createStagingTable = "true".equals(values.getTabLookup("staging_tab")
				.get("create_staging_table"));
		// The template is fetched and compression applied even when the checkbox is off, but its
		// text is used only when the checkbox is on.
		String create_staging_table_template = RDFStringUtils.updateScriptCompression(getQuery(conn,
				"STAGING_TABLE_QUADS_SCRIPT"), isCompressionEnabled);
		
		PLSQLBlockTemplate stagingTableScript = new PLSQLBlockTemplate(create_staging_table_template);
		
		// The name is substituted only when the table is to be created. Otherwise the template is
		// built but never appended to the script.
		if (createStagingTable) {
			stagingTableScript.replaceToken("#stage_table_name#",
					values.getTabLookup("staging_tab").get("staging_table"),
					PLSQLBlockTemplate.ParamType.TABLE_NAME);

		}
		//
		// Load RDF data into the staging table
		//
		PLSQLBlockTemplate load_into_staging_template = new PLSQLBlockTemplate(
				getQuery(conn, "LOAD_INTO_STAGING_TABLE"));
		load_into_staging_template.replaceToken("#staging_table#",
				values.getTabLookup("staging_tab")
						.get("staging_table"),
				PLSQLBlockTemplate.ParamType.TABLE_NAME_PARAM);
		// This reads the staging tab's mirrored copy of the source table, which the listener keeps
		// equal to the main-pane value.
		load_into_staging_template
				.replaceToken("#source_table#",
						values.getTabLookup(
								"staging_tab").get("source_table"),
						PLSQLBlockTemplate.ParamType.STRING);
		load_into_staging_template.replaceToken("#input_format#",
				values.getTabLookup("staging_tab")
						.get("input_format"),
				PLSQLBlockTemplate.ParamType.STRING);
		load_into_staging_template.replaceToken("#parallel#",
				values.getTabLookup("staging_tab")
						.get("parallel"),
				PLSQLBlockTemplate.ParamType.NUMERIC);
		load_into_staging_template
				.replaceToken("#staging_table_owner#",
						values.getTabLookup(
								"staging_tab").get("staging_table_owner"),
						PLSQLBlockTemplate.ParamType.STRING);
		load_into_staging_template
				.replaceToken("#source_table_owner#",
						values.getTabLookup(
								"staging_tab").get("source_table_owner"),
						PLSQLBlockTemplate.ParamType.STRING);
		load_into_staging_template.replaceToken("#flags#",
				values.getTabLookup("staging_tab")
						.get("flags"), PLSQLBlockTemplate.ParamType.STRING);
		load_into_staging_template.setEndingSlash(true);

		// Create whole script
		StringBuilder script = new StringBuilder();
		script.append(create_source_external_template.toString());
		script.append(grant_alter_external_template.toString());
		if (createStagingTable) {
			script.append(stagingTableScript.toString());
		}
		script.append(load_into_staging_template.toString());
		script.append("commit; \n");
		
		return script.toString();

	}

	@Override
	protected String getTitle() {
		return title;
	}

	/**
	 * Supplies the label of the main pane that createControls fills.
	 */
	@Override
	protected String defaultEditPaneTabTitle() {
		return RdfgraphArb
				.get("SOURCE_EXTERNAL_TABLE");

	}

}
