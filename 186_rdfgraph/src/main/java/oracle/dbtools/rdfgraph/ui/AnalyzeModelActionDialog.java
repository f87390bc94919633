/*
 * Builds a dialog that analyzes one model of an RDF network and fills the ANALYZE_MODEL template
 * with the model name and a degree of parallelism. getScript reads the values back by the keys
 * given in createControls, model_name and degree.
 */
package oracle.dbtools.rdfgraph.ui;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

import oracle.dbtools.raptor.ui.actions.ActionControl;
import oracle.dbtools.raptor.ui.actions.ActionDialog;
import oracle.dbtools.raptor.ui.controls.TextBoxActionControl;
import oracle.dbtools.rdfgraph.RdfgraphArb;

public class AnalyzeModelActionDialog extends AbstractRDFActionDialog {

	private TextBoxActionControl txtModelName;	
	private TextBoxActionControl txtDegreeParellism;

	protected List<ActionControl> createControls(Connection connection) {
		setConnection(connection);
		
		// The model is the selected node's object name, shown read-only.
		txtModelName = new TextBoxActionControl("model_name",
				RdfgraphArb.getString("MODEL_NAME"),
				nodeObj.getObjectName());
		txtModelName.setEditable(false);

        // The key here is "degree", matching the #degree# placeholder filled in getScript.
        txtDegreeParellism = new TextBoxActionControl("degree",
		RdfgraphArb
		.getString("DEGREE_OF_PARALLELISM"),
		"1");

		List<ActionControl> controls = new ArrayList<ActionControl>() {
			{
			    add(txtNetworkOwner);
			    add(txtNetworkName);			    			    			    			    
			    add(txtModelName);
			    add(txtDegreeParellism);
			}
		};
		return controls;
	}

	protected String getScript(ActionDialog.Values values) {
		String ptql = getQuery(connection, "ANALYZE_MODEL" );
		String script= updateScriptNetworkInfo(ptql, values);	

		script=  script.replace("#model_name#", values.get("model_name"));
		// A degree below 1 or text that is not an integer falls back to 1; for example "-3" gives
		// 1, "" gives 1 and "2" gives 2.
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
		return RdfgraphArb.getString("AnalyzeModelActionDialog.ANALYZE_MODEL");
	}

}
