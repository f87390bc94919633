/*
 * Builds the controls of a dialog that alters one datatype index of an RDF network, then turns the
 * entered values into a SQL script. createControls fills the instance fields and returns them in
 * one list. Each control's key string is the name getScript later reads from the submitted values
 * to fill the matching #...# placeholder of the ALTER_DATATYPE_INDEX template.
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

public class AlterDatatypeIndexActionDialog extends AbstractRDFActionDialog {

	private TextBoxActionControl txtIndexName;
	private SqlComboBoxActionControl selectDatatype;
	private SqlComboBoxActionControl selectCommand;
	private SqlComboBoxActionControl selectTablespace;
	private TextBoxActionControl txtDegreeParellism;

	/* (non-Javadoc)
	 * @see oracle.dbtools.rdfgraph.ui.AbstractRDFActionDialog#createControls(java.sql.Connection)
	 */
	@Override
	protected List<ActionControl> createControls(Connection connection) {
		setConnection(connection);
		
		// Shows the selected node's object name as the index name and makes it read-only, so the
		// dialog cannot change which index is altered.
		txtIndexName = new TextBoxActionControl("index_name",
				RdfgraphArb.getString("INDEX_NAME"),
				nodeObj.getObjectName());
		txtIndexName.setEditable(false);

    	// The name is concatenated into the datatype query, so it is first made a SQL string
    	// literal; for example O'X becomes 'O''X'.
    	String indexName = quoteLiteral(nodeObj.getObjectName());
    	String query = "SELECT DATATYPE from mdsys.SEM_DTYPE_INDEX_INFO WHERE INDEX_NAME=" + indexName;
    	String owner = txtNetworkOwner.getValue().get();
    	// For any owner other than MDSYS, compared case-insensitively, the info view is read from
    	// the owner's schema under the network name plus #SEM_DTYPE_INDEX_INFO, for example
    	// OWNER.NET#SEM_DTYPE_INDEX_INFO.
    	if (!owner.equalsIgnoreCase("MDSYS")) { 
    		query = "SELECT DATATYPE from " + owner 
			 	  + "." + txtNetworkName.getValue().get() + "#SEM_DTYPE_INDEX_INFO WHERE INDEX_NAME=" + indexName;
    	}
		selectDatatype = new SqlComboBoxActionControl("datatype",
				RdfgraphArb.getString("DATATYPE"),
				connection, query, "");
		selectDatatype.enableEditBox();
		
		// Offers a fixed two-value list, REBUILD or UNUSABLE, but the enabled edit box also lets
		// other text be typed.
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
			    add(selectDatatype);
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
		// The template is fetched by key and its network placeholders are filled first; the
		// dialog-specific placeholders are replaced afterwards on that result.
		String ptql = getQuery(connection, "ALTER_DATATYPE_INDEX" );
		String script = updateScriptNetworkInfo(ptql, values);
		
		// replace substitutes the typed text literally, so a '$' or '\' typed into these fields
		// is kept as typed.
		script=  script.replace("#datatype#", values.get("datatype"));
		script=  script.replace("#command#", values.get("command"));
		script=  script.replace("#tablespace_name#", values.get("tablespace_name"));

		// Falls back to 1 when the text is not an integer (a null or empty value also throws
		// NumberFormatException) or is negative; 0 passes through, so "-4" gives 1, "abc" gives 1,
		// "0" gives 0 and "8" gives 8.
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
		return RdfgraphArb.getString("AlterDatatypeIndexActionDialog.ALTER_DATATYPE_INDEX");
	}

	/**
	 * Wraps the value in single quotes after doubling each embedded quote; a null value yields the
	 * empty literal ''.
	 */
	private static String quoteLiteral(String value) {
		return "'" + (value == null ? "" : value.replace("'", "''")) + "'";
	}

}
