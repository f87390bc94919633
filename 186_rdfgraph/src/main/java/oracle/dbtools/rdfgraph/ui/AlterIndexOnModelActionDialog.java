/*
 * Builds the controls of a dialog that alters an index on a model of an RDF network, and fills the
 * ALTER_INDEX_ON_MODEL template from the values entered. createControls stores the controls in
 * fields and returns them in one list. The key given to each control is the name getScript reads
 * back to replace the matching #...# placeholder.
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

public class AlterIndexOnModelActionDialog extends AbstractRDFActionDialog {

	private TextBoxActionControl txtIndexName;	
	private SqlComboBoxActionControl selectModelName;
	private SqlComboBoxActionControl selectCommand;
	private SqlComboBoxActionControl selectTablespace;
	private TextBoxActionControl txtDegreeParellism;

	/* (non-Javadoc)
	 * @see oracle.dbtools.rdfgraph.ui.AbstractRDFActionDialog#createControls(java.sql.Connection)
	 */
	@Override
	protected List<ActionControl> createControls(Connection connection) {
		setConnection(connection);
		
		// Takes the index name from the selected node and locks it, so the dialog always alters
		// that one index.
		txtIndexName = new TextBoxActionControl("index_name",
				RdfgraphArb.getString("INDEX_NAME"),
				nodeObj.getObjectName());
		txtIndexName.setEditable(false);
    	
    	// MDSYS networks use mdsys.rdf_model$; any other owner, compared case-insensitively, uses
    	// OWNER.NETWORK#RDF_MODEL$.
    	String query = "SELECT model_name FROM mdsys.rdf_model$";
    	String owner = txtNetworkOwner.getValue().get();
    	if (!owner.equalsIgnoreCase("MDSYS")) {
    		query = "SELECT model_name FROM " + owner 
			 		+ "." + txtNetworkName.getValue().get() + "#RDF_MODEL$";
    	}
		// Appended after the owner branch, so both the MDSYS table and the per-network table are
		// filtered to rows whose model_type is 'M'.
		query+=" where model_type='M'";

		selectModelName = new SqlComboBoxActionControl("model_name",
				RdfgraphArb.getString("MODEL_NAME"),
				connection, query, "");
		selectModelName.enableEditBox();

		selectCommand = new SqlComboBoxActionControl("command",
				RdfgraphArb.getString("COMMAND"), connection,
				"SELECT column_value from TABLE( sys.odcivarchar2list('REBUILD', 'UNUSABLE'))","");
		selectCommand.enableEditBox();

		// Lists the current user's tablespaces in name order; the edit box also accepts a typed
		// name.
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
			    add(selectModelName);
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
		// The network placeholders of the template are filled before the model, index code,
		// command and tablespace placeholders.
		String ptql = getQuery(connection, "ALTER_INDEX_ON_MODEL" );
		String script= updateScriptNetworkInfo(ptql, values);	

		script = script.replace("#model_name#", values.get("model_name"));
		// INDEX_CODE is read from the inherited dict map rather than from a control and is cast to
		// String.
		script = script.replaceAll("#index_code#", (String) dict.get("INDEX_CODE"));
		script = script.replace("#command#", values.get("command"));
		script = script.replace("#tablespace_name#", values.get("tablespace_name"));

		// Degree defaults to 1 for text that is not an integer or is negative; 0 is kept, so "-1"
		// gives 1, "0" gives 0 and "6" gives 6.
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
		return RdfgraphArb.getString("AlterIndexOnModelActionDialog.ALTER_INDEX_ON_MODEL");
	}

}
