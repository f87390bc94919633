/*
 * Builds a dialog asking for network owner, network name and rulebase name, then fills the stored
 * CREATE_RULEBASE script with them. createControls must run before getScript, because it stores
 * the connection that getScript uses to fetch the query.
 */
package oracle.dbtools.rdfgraph.ui;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

import oracle.dbtools.raptor.ui.actions.ActionControl;
import oracle.dbtools.raptor.ui.actions.ActionDialog;
import oracle.dbtools.raptor.ui.controls.TextBoxActionControl;
import oracle.dbtools.rdfgraph.RdfgraphArb;

public class CreateRulebaseActionDialog extends AbstractRDFActionDialog {
    private TextBoxActionControl txtRulebaseName = null;
    
    @Override
    protected List<ActionControl> createControls(final Connection connection) {
        setConnection(connection);
        // Its key 'rulebase_name' is what getScript reads back to fill #rulebase_name#; the box
        // starts empty.
        txtRulebaseName =
                new TextBoxActionControl("rulebase_name",
                                         RdfgraphArb.getString("CreateRulebaseActionDialog.RULEBASE_NAME"), "");
        return new ArrayList<ActionControl>() {
            {
                add(txtNetworkOwner);
                add(txtNetworkName);
                add(txtRulebaseName);
            }
        };
    }

    @Override
    protected String getScript(final ActionDialog.Values values) {
        // Network placeholders are filled before the rulebase name; the name is
        // substituted literally, so "$" and "\" in it are kept as written.
        String sql = getQuery(connection, "CREATE_RULEBASE");
        sql = updateScriptNetworkInfo(sql, values); 
        sql = sql.replace("#rulebase_name#", values.get("rulebase_name"));
        return sql;
    }

    @Override
    protected String getTitle() {
        return RdfgraphArb.getString("CreateRulebaseActionDialog.CREATE_RULEBASE");
    }
}
