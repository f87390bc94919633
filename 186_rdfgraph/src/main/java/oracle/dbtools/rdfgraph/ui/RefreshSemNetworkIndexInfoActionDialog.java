/*
 * A dialog that asks only for the network owner and name, using the controls inherited from
 * AbstractRDFActionDialog, and produces the REFRESH_SEM_NETWORK_INDEX_INFO script. getScript loads
 * that template through the connection stored by createControls and fills in the network details,
 * so createControls must run first.
 */
package oracle.dbtools.rdfgraph.ui;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

import oracle.dbtools.raptor.ui.actions.ActionControl;
import oracle.dbtools.raptor.ui.actions.ActionDialog;
import oracle.dbtools.rdfgraph.RdfgraphArb;

public class RefreshSemNetworkIndexInfoActionDialog  extends AbstractRDFActionDialog {


	@Override
	protected List<ActionControl> createControls(Connection conn) {
		setConnection(conn);

        return new ArrayList<ActionControl>() {{

            add(txtNetworkOwner);
            add(txtNetworkName);
        }};

	}

	@Override
	protected String getScript(ActionDialog.Values values) {
		String statement = getQuery(this.connection, "REFRESH_SEM_NETWORK_INDEX_INFO");

		statement = updateScriptNetworkInfo(statement, values);

		return statement ;
	}

	@Override
	protected String getTitle() {
		return RdfgraphArb.getString("RefreshSemNetworkIndexInfoActionDialog.REFRESH_NETWORK_INDEXES");

	}

	@Override
	protected String getHelpId() {

		// Help topic id that this dialog hands to the framework.
		return "rdfplugin-intro__GUID-AEA3A9E5-C0F2-4EB1-904A-FC20D4528B65";
	}

}
