/*
 * Builds the dialog that generates a CREATE_RDFVIEW_DM script, creating an RDF view over
 * relational tables by direct mapping. createControls stores the connection, looks up userName
 * with the getUser query for the dialog's object name, and groups the option check boxes and the
 * additional flags in a titled property panel. The source tables tab lists the user's tables in a
 * shuttle. getScript fills the network values, model name, a table list that pairs each selected
 * table with userName, the URL prefix and the options string. shtTables and userName are set while
 * controls and tabs are built, so getScript depends on both having run first.
 */
package oracle.dbtools.rdfgraph.ui;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.stream.Collectors;

import javax.swing.BorderFactory;

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.raptor.ui.actions.ActionControl;
import oracle.dbtools.raptor.ui.actions.ActionDialog;
import oracle.dbtools.raptor.ui.actions.ActionDialogTab;
import oracle.dbtools.raptor.ui.controls.BooleanCheckBoxActionControl;
import oracle.dbtools.raptor.ui.controls.PropertyPanelActionControl;
import oracle.dbtools.raptor.ui.controls.StringShuttleControl;
import oracle.dbtools.raptor.ui.controls.TextBoxActionControl;
import oracle.dbtools.rdfgraph.RdfgraphArb;
import oracle.dbtools.rdfgraph.utils.ParamListGenerator;

public class CreateRDFViewDMAction extends AbstractRDFActionDialog {

	// ActionDialog Controls
	private TextBoxActionControl txtModelName;
	private TextBoxActionControl txtURLPrefix;
	private BooleanCheckBoxActionControl chkCONFORMANCE;
	private BooleanCheckBoxActionControl chkGENERATE_ONLY;
	private BooleanCheckBoxActionControl chkKEY_BASED_REF_PROPERTY;
	private BooleanCheckBoxActionControl chkSCALAR_COLUMNS_ONLY;
	private TextBoxActionControl txtAddtionalFlags;

	List<RDFSourceTable> selectedTables;
	/**
	 * Assigned when the source tables tab builds its controls; getScript reads its selected list.
	 */
	StringShuttleControl shtTables;
	String userName;

	@Override
	protected List<ActionDialogTab> createAdditionalTabs() {
		ActionDialogTab additionalTab = new ActionDialogTab("source_tables", RdfgraphArb.getString("CreateRDFViewDMAction.SOURCE_TABLES")) {
			@Override
			protected List<ActionControl> createControls(Connection connection) {
				return new ArrayList<ActionControl>() {
					{
						DBUtil dbUtil = DBUtil.getInstance(connection);
						// Excludes names containing '#' or '$'; in LIKE 'SYS_%' the underscore
						// matches any single character, so any name starting with SYS followed by
						// at least one more character is dropped, SYSTEMX as well as SYS_T1.
						String sql = "SELECT table_name from user_tables where table_name not like '%#%' and table_name not like '%$%' and table_name not like 'SYS_%'";
						List<String> modelNames = dbUtil.executeReturnList(sql, Collections.emptyMap()).stream()
								.map(map -> {
									return (String) map.get("TABLE_NAME");
								}).collect(Collectors.toList());
						shtTables = new StringShuttleControl("tables", "", modelNames, Collections.emptyList());
						add(shtTables);
					}
				};
			}
		};

		return new ArrayList<ActionDialogTab>(){
					{
						add(additionalTab);
					}
				};
	}

	@Override
	protected List<ActionControl> createControls(Connection connection) {
		this.setConnection(connection);

		HashMap<String, String> params = new HashMap<>();
		params.put("NAME", this.getObjectName());
		// userName becomes the owner of every RDFSourceTable built in getScript, so this lookup
		// must run before the script is generated.
		userName = DBUtil.getInstance(connection).executeOracleReturnOneCol(getQuery(connection, "getUser"), params);

		txtModelName = new TextBoxActionControl("model_name",
				RdfgraphArb.getString("CreateRDFViewDMAction.MODEL_NAME"), "modelDM");
		txtURLPrefix = new TextBoxActionControl("url_prefix",
				RdfgraphArb.getString("CreateRDFViewDMAction.URL_PREFIX"), "http://example.org/");
	 // Children of this panel are read back with the "options/" prefix, for example
	 // "options/CONFORMANCE", as getOptionsString shows.
	 PropertyPanelActionControl optionsControl = new
	  PropertyPanelActionControl("options", null);
	  optionsControl.getUI().setBorder(BorderFactory.createTitledBorder
	  (RdfgraphArb.getString("OPTIONS")));
	 
		chkCONFORMANCE = new BooleanCheckBoxActionControl("CONFORMANCE", "CONFORMANCE=T", false, false);
		chkGENERATE_ONLY = new BooleanCheckBoxActionControl("GENERATE_ONLY", "GENERATE_ONLY=T", false, false);
		chkKEY_BASED_REF_PROPERTY = new BooleanCheckBoxActionControl("KEY_BASED_REF_PROPERTY",
				"KEY_BASED_REF_PROPERTY=T", false, false);
		chkSCALAR_COLUMNS_ONLY = new BooleanCheckBoxActionControl("SCALAR_COLUMNS_ONLY", "SCALAR_COLUMNS_ONLY=T", false,
				false);
		txtAddtionalFlags = new TextBoxActionControl("additional_flags",
				RdfgraphArb.getString("CreateRDFViewDMAction.ADDITIONAL_FLAGS"), "");
		
	  optionsControl.addChildControls(new
	  ArrayList<ActionControl>() { { add(chkCONFORMANCE);
	  add(chkGENERATE_ONLY); add(chkKEY_BASED_REF_PROPERTY);
	  add(chkSCALAR_COLUMNS_ONLY); add(txtAddtionalFlags); } });
	 
		return new ArrayList<ActionControl>() {
			{
				add(txtNetworkOwner);
				add(txtNetworkName);
				add(txtModelName);
				add(txtURLPrefix);
				add(optionsControl);
			}
		};
	}

	@Override
	public String getScript(ActionDialog.Values values) {
		// Now we take the template and substitute the values
		String SQLStatement = getQuery(this.connection, "CREATE_RDFVIEW_DM");

	    SQLStatement = updateScriptNetworkInfo(SQLStatement, values);
	    
		SQLStatement = SQLStatement.replaceAll("#model_name#", Matcher.quoteReplacement(values.get("model_name")));

		List<String> tables = shtTables.getValue().getList("selected");
		// Rebuilt on every call, so earlier selections never carry over; a null selection leaves
		// the list empty.
		selectedTables = new ArrayList<RDFSourceTable>();
		if (tables != null) {
			for (int t = 0; t < tables.size(); t++) {
				selectedTables.add(new RDFSourceTable(userName, tables.get(t)));
			}
		}

		// '$' or '\' in a generated or user value is inserted literally by these
		// replacements.
		SQLStatement = SQLStatement.replaceAll("#table_list#",
				Matcher.quoteReplacement(ParamListGenerator.getSelectedTablesODCIVarchar2List(selectedTables)));
		SQLStatement = SQLStatement.replaceAll("#prefix#", Matcher.quoteReplacement(values.get("url_prefix")));
        SQLStatement =
                SQLStatement.replaceAll("#options#",
                                        Matcher.quoteReplacement(getOptionsString(values)));

		return SQLStatement;
	}

	/**
	 * Options are separated by spaces, not commas, and each keeps its surrounding spaces. Example:
	 * CONFORMANCE alone gives ' CONFORMANCE=T '.
	 */
	public String getOptionsString(ActionDialog.Values values) {
		StringBuilder options = new StringBuilder();
		// The options are checked in a fixed order that differs from the order they were added to
		// the panel, so KEY_BASED_REF_PROPERTY always comes first.
		if (values.get("options/KEY_BASED_REF_PROPERTY").equals("true"))
			options.append(" KEY_BASED_REF_PROPERTY=T ");

		if (values.get("options/SCALAR_COLUMNS_ONLY").equals("true"))
			options.append(" SCALAR_COLUMNS_ONLY=T ");

		if (values.get("options/CONFORMANCE").equals("true"))
			options.append(" CONFORMANCE=T ");

		if (values.get("options/GENERATE_ONLY").equals("true"))
			options.append(" GENERATE_ONLY=T ");

		// Whitespace-only flags are ignored. Example: KEY_BASED_REF_PROPERTY checked and " X=1 "
		// typed gives ' KEY_BASED_REF_PROPERTY=T  X=1 ', with two spaces between the entries.
		if (values.get("options/additional_flags").trim().length() > 0)
			options.append(" " + values.get("options/additional_flags").trim() + " ");

        // With no option set the result is an unquoted null, so the template gets SQL NULL.
        if (options.length()==0){
            return "null";
        }
        return "'"+options.toString()+"'";
	}

	@Override
	protected String getTitle() {
		return RdfgraphArb.getString("CreateRDFViewDMAction.CREATE_RDFVIEW_USING_DIRECT_MAPPING");
	}

}
