/*
 * Builds a dialog that collects the network owner and name, a values-only flag and a degree of
 * parallelism, then turns them into a statistics-gathering script. createControls keeps the
 * connection and returns the controls in display order. getScript later uses that connection to
 * fetch the GATHER_STATISTICS template, passes it through updateScriptNetworkInfo, then fills in
 * the flag and a checked degree.
 */
package oracle.dbtools.rdfgraph.ui;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

import oracle.dbtools.raptor.ui.actions.ActionControl;
import oracle.dbtools.raptor.ui.actions.ActionDialog;
import oracle.dbtools.raptor.ui.controls.BooleanCheckBoxActionControl;
import oracle.dbtools.raptor.ui.controls.TextBoxActionControl;
import oracle.dbtools.rdfgraph.RdfgraphArb;

public class GatherStatisticsActionDialog extends
		AbstractRDFActionDialog {

	private BooleanCheckBoxActionControl chkJustOnValuesTable;
	private TextBoxActionControl txtDegreeParellism;

	@Override
	protected List<ActionControl> createControls(Connection connection) {
		// getScript needs the connection later to fetch its template, so it is kept here before
		// any control is built.
		this.setConnection(connection);
		
		chkJustOnValuesTable = new BooleanCheckBoxActionControl(
				"only_values",
				RdfgraphArb
						.getString("GatherStatisticsActionDialog.JUST_ON_VALUES_TABLE"),
				false);
		
		txtDegreeParellism = new TextBoxActionControl(
				"degree",
				RdfgraphArb.getString("DEGREE_OF_PARALLELISM"),
				"1");
		
		return new ArrayList<ActionControl>() {
			{
				add(txtNetworkOwner);
				add(txtNetworkName);
				add(chkJustOnValuesTable);
				add(txtDegreeParellism);
			}
		};
	}
	
	@Override
	protected String getScript(ActionDialog.Values values) {
		String script = getQuery(connection, "GATHER_STATISTICS");
		script = updateScriptNetworkInfo(script, values);
		script = script.replaceAll("#only_values#", values.get("only_values"));

		// Degree validations
		int degree = 1;
		// Any text that fails to parse falls back to 1, and so does any value below 1. For example
		// "abc", an empty string or a null value becomes 1, "0" or "-4" becomes 1, and "8" stays
		// 8.
		try {
			degree = Integer.parseInt(values.get("degree"));
			if (degree<1) {
				degree = 1;
			}
		}
		catch (Exception e) {
			degree = 1;
		}
		script = script.replaceAll("#degree#", "" + degree);
		return script;
	}
	
	@Override
	protected String getTitle() {
		return RdfgraphArb
				.getString("GatherStatisticsActionDialog.GATHER_NETWORK_STATISTICS");
	}

	@Override
	protected String getHelpId() {
		return "rdfplugin-intro__GUID-09B72136-59E7-490D-AC11-60DB5D196863";
	}

}
