package oracle.dbtools.rdfgraph.ui;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

import oracle.dbtools.raptor.ui.actions.ActionControl;
import oracle.dbtools.raptor.ui.controls.SqlComboBoxActionControl;
import oracle.dbtools.raptor.ui.controls.TextBoxActionControl;
import oracle.dbtools.rdfgraph.RdfgraphArb;

public class AddDatatypeIndexActionDialog extends AbstractRDFActionDialog {

	private SqlComboBoxActionControl selectDatatype;

	/** location for tablespace name */
	private SqlComboBoxActionControl selectTablespace;

	/** location for degree of parallelism */
	private TextBoxActionControl txtDegreeParallelism = null;

	/** location for options */
	private TextBoxActionControl txtOptions = null;

	/**
	 * Called to create controls for ui. Requires implementation for facet handling
	 * for data dictionary label resource stuff. Have implemented as anonymous
	 * section just to show alternate way to do it.
	 * 
	 * @return populated control array
	 */
	protected List<ActionControl> createControls(Connection connection) {
		// Also builds txtNetworkOwner and txtNetworkName, which the list below needs.
		setConnection(connection);
		selectDatatype = new SqlComboBoxActionControl("datatype",
				RdfgraphArb.getString("AddDatatypeIndexActionDialog.DATATYPE") , connection,
				"SELECT column_value from TABLE( sys.odcivarchar2list('http://www.w3.org/2001/XMLSchema#decimal',\n" + 
				"'http://www.w3.org/2001/XMLSchema#string',\n" + 
				"'http://www.w3.org/2001/XMLSchema#time',\n" + 
				"'http://www.w3.org/2001/XMLSchema#date',\n" + 
				"'http://www.w3.org/2001/XMLSchema#dateTime',\n" + 
				"'http://xmlns.oracle.com/rdf/text',\n" + 
				"'http://xmlns.oracle.com/rdf/geo/WKTLiteral',\n" + 
				"'http://www.opengis.net/ont/geosparql#wktLiteral'))", "");

		// Lets the user type a datatype URI that is not in the fixed list.
		selectDatatype.enableEditBox();

		selectTablespace = new SqlComboBoxActionControl("tablespace_name",
				RdfgraphArb.getString("TABLESPACE") , connection,
				"SELECT tablespace_name FROM user_tablespaces order by tablespace_name", "");

		selectTablespace.enableEditBox();

		txtDegreeParallelism = new TextBoxActionControl("parallel", RdfgraphArb.getString("DEGREE_OF_PARALLELISM") , "1"); //$NON-NLS-2$

		txtOptions = new TextBoxActionControl("options", RdfgraphArb.getString("OPTIONS") , "");
		
		
		return new ArrayList<ActionControl>() {
			{
				add(txtNetworkOwner);
				add(txtNetworkName);
				add(selectDatatype);
				add(selectTablespace);
				add(txtDegreeParallelism);
				add(txtOptions);
			}
		};
	}

	/**
	 * Called to fill script templet with facet control values provided by user in
	 * ui.
	 * 
	 * @pararm values, map of control values
	 * @return templet filled in with values
	 */
	protected String getScript(Values values) {
		String namedScript = getQuery(connection, "ADD_DATATYPE_INDEX");
		namedScript = updateScriptNetworkInfo(namedScript, values);
		// These values are substituted literally, so a '$' or '\' in
		// them is kept as typed.
		namedScript = namedScript.replace("#datatype#", values.get("datatype"));
		namedScript = namedScript.replace("#tablespace_name#", values.get("tablespace_name"));
		int parallel = 1;
		// Empty or non-numeric parallel input falls back to 1.
		try {
			parallel = Integer.parseInt(values.get("parallel"));
		} catch (Exception e) {
			parallel = 1;
		}
		namedScript = namedScript.replaceAll("#parallel#", "" + parallel);
		namedScript = namedScript.replace("#options#", values.get("options"));		
		return namedScript;
	}

	/**
	 * Provide title of modal dialog. get tstring from resource file
	 * 
	 * @return title of modal dialog
	 */
	protected String getTitle() {
		return RdfgraphArb.getString("AddDatatypeIndexActionDialog.ADD_DATATYPE_INDEX");
	}

}
