/*
 * Builds a dialog that analyzes one entailment of an RDF network and fills the ANALYZE_ENTAILMENT
 * template with its name and a degree of parallelism. createControls creates the controls, and
 * getScript reads them back by their keys, entailment_name and degree.
 */
package oracle.dbtools.rdfgraph.ui;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

import oracle.dbtools.raptor.ui.actions.ActionControl;
import oracle.dbtools.raptor.ui.actions.ActionDialog;
import oracle.dbtools.raptor.ui.controls.TextBoxActionControl;
import oracle.dbtools.rdfgraph.RdfgraphArb;

public class AnalyzeEntailmentActionDialog extends AbstractRDFActionDialog {

	private TextBoxActionControl txtEntailmentName;	
	private TextBoxActionControl txtDegreeParellism;

	protected List<ActionControl> createControls(Connection connection) {
		setConnection(connection);
		
		// The entailment is the selected node's object name, shown read-only.
		txtEntailmentName = new TextBoxActionControl("entailment_name",
				RdfgraphArb.getString("ENTAILMENT_NAME"),
				nodeObj.getObjectName());
		txtEntailmentName.setEditable(false);

        // The key here is "degree", matching the #degree# placeholder in getScript.
        txtDegreeParellism = new TextBoxActionControl("degree",
		RdfgraphArb
		.getString("DEGREE_OF_PARALLELISM"),
		"1");

		List<ActionControl> controls = new ArrayList<ActionControl>() {
			{
			    add(txtNetworkOwner);
			    add(txtNetworkName);			    			    			    			    
			    add(txtEntailmentName);
			    add(txtDegreeParellism);
			}
		};
		return controls;
	}

	protected String getScript(ActionDialog.Values values) {
		String ptql = getQuery(connection, "ANALYZE_ENTAILMENT" );
		String script= updateScriptNetworkInfo(ptql, values);	

		script=  script.replace("#entailment_name#", values.get("entailment_name"));
		// Any value below 1, or text that is not an integer, becomes 1; for example "0" gives 1,
		// "abc" gives 1 and "4" gives 4.
		int degree=1;
		try {
			int n = Integer.parseInt(values.get("degree"));
			if (n < 1)
				degree = 1;
			else
				degree = n;
			
		} catch (Exception e) {
			degree = 1;
		}
		
		script=  script.replaceAll("#degree#", degree+"");

		return script; 
	}

	/* (non-Javadoc)
	 * @see oracle.dbtools.rdfgraph.ui.AbstractRDFActionDialog#getTitle()
	 */
	@Override
	protected String getTitle() {
		return RdfgraphArb.getString("AnalyzeEntailmentActionDialog.ANALYZE_ENTAILMENT");
	}

}
