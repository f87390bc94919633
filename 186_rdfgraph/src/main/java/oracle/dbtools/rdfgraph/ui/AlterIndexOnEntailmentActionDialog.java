/*
 * Builds the controls of a dialog that alters an index on an entailment of an RDF network, and
 * fills the ALTER_INDEX_ON_ENTAILMENT template from the submitted values. createControls stores
 * each control in a field and returns them in one list. getScript reads the values by the same key
 * strings the controls were created with, so a key renamed in one method must be renamed in the
 * other.
 */
package oracle.dbtools.rdfgraph.ui;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

import oracle.dbtools.raptor.ui.actions.ActionControl;
import oracle.dbtools.raptor.ui.actions.ActionDialog;
import oracle.dbtools.raptor.ui.controls.SqlComboBoxActionControl;
import oracle.dbtools.raptor.ui.controls.TextBoxActionControl;
import oracle.dbtools.rdfgraph.RdfgraphArb;

public class AlterIndexOnEntailmentActionDialog extends AbstractRDFActionDialog {

	private TextBoxActionControl txtIndexName;	
	private SqlComboBoxActionControl selectEntailmentName;
	private SqlComboBoxActionControl selectCommand;
	private SqlComboBoxActionControl selectTablespace;
	private TextBoxActionControl txtDegreeParellism;

	/* (non-Javadoc)
	 * @see oracle.dbtools.rdfgraph.ui.AbstractRDFActionDialog#createControls(java.sql.Connection)
	 */
	@Override
	protected List<ActionControl> createControls(Connection connection) {
		setConnection(connection);
		
		// The index name comes from the selected node and is read-only, so only the entailment,
		// command, tablespace and degree can be chosen.
		txtIndexName = new TextBoxActionControl("index_name",
				RdfgraphArb.getString("INDEX_NAME"),
				nodeObj.getObjectName());
		txtIndexName.setEditable(false);


    	// Lists every index_name in the rules index info view, with no filter on the index being
    	// altered.
    	String query = "SELECT index_name FROM mdsys.SEM_RULES_INDEX_INFO";
    	String owner = txtNetworkOwner.getValue().get();
    	// A non-MDSYS owner, compared case-insensitively, reads OWNER.NETWORK#SEM_RULES_INDEX_INFO
    	// instead of the MDSYS view.
    	if (!owner.equalsIgnoreCase("MDSYS")) {
    		query = "SELECT index_name FROM " + owner 
			 	  + "." + txtNetworkName.getValue().get() + "#SEM_RULES_INDEX_INFO";
    	}
		selectEntailmentName = new SqlComboBoxActionControl("entailment_name",
				RdfgraphArb.getString("ENTAILMENT_NAME"),
				connection, query, "");
		selectEntailmentName.enableEditBox();

		// The command list is fixed to REBUILD and UNUSABLE, though the edit box accepts typed
		// text too.
		selectCommand = new SqlComboBoxActionControl("command",
				RdfgraphArb.getString("COMMAND"), connection,
				"SELECT column_value from TABLE( sys.odcivarchar2list('REBUILD', 'UNUSABLE'))","");
		selectCommand.enableEditBox();

		selectTablespace = new SqlComboBoxActionControl("tablespace_name",
				RdfgraphArb.getString("TABLESPACE"), connection,
				"SELECT tablespace_name FROM user_tablespaces order by tablespace_name" , "");
		selectTablespace.enableEditBox();

        txtDegreeParellism = new TextBoxActionControl("parallel",
		RdfgraphArb
		.getString("DEGREE_OF_PARALLELISM"),
		"1");

		List<ActionControl> controls = new ArrayList<ActionControl>() {
			{
			    add(txtNetworkOwner);
			    add(txtNetworkName);			    			    			    			    
			    add(txtIndexName);			    
			    add(selectEntailmentName);
			    add(selectCommand);
			    add(selectTablespace);
			    add(txtDegreeParellism);
			}
		};
		return controls;
	}

	/* (non-Javadoc)
	 * @see oracle.dbtools.rdfgraph.ui.AbstractRDFActionDialog#getScript(oracle.dbtools.raptor.ui.actions.ActionDialog.Values)
	 */
	@Override
	protected String getScript(ActionDialog.Values values) {
		String ptql = getQuery(connection, "ALTER_INDEX_ON_ENTAILMENT" );
		// Network placeholders are filled before the entailment, index code, command and
		// tablespace placeholders below.
		String script= updateScriptNetworkInfo(ptql, values);	

		script=  script.replace("#entailment_name#", values.get("entailment_name"));
		// The index code is not entered in the dialog; it is taken from the inherited dict map
		// under INDEX_CODE and cast to String.
		script=  script.replaceAll("#index_code#", (String) dict.get("INDEX_CODE"));
		script=  script.replace("#command#", values.get("command"));
		script=  script.replace("#tablespace_name#", values.get("tablespace_name"));

		// A non-integer or negative degree becomes 1, while 0 and positive values are kept; for
		// example "-2" gives 1, "x" gives 1, "0" gives 0.
		int degree_n=1;
		try {
			int degree = Integer.parseInt(values.get("parallel"));
			if (degree < 0)
				degree_n = 1;
			else
				degree_n = degree;
			
		} catch (Exception e) {
			degree_n = 1;
		}
		
		script=  script.replaceAll("#parallel#", degree_n+"");

		return script; 
	}

	/* (non-Javadoc)
	 * @see oracle.dbtools.rdfgraph.ui.AbstractRDFActionDialog#getTitle()
	 */
	@Override
	protected String getTitle() {
		return RdfgraphArb.getString("AlterIndexOnEntailmentActionDialog.ALTER_INDEX_ON_ENTAILMENT");
	}

}
