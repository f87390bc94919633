/*
 * Builds the dialog that drops a rulebase of an RDF network. It takes the rulebase name from the
 * selected node as a read-only field and substitutes it, with the network info, into the
 * DROP_RULEBASE template.
 */
package oracle.dbtools.rdfgraph.ui;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

import oracle.dbtools.raptor.ui.actions.ActionControl;
import oracle.dbtools.raptor.ui.actions.ActionDialog;
import oracle.dbtools.raptor.ui.controls.TextBoxActionControl;
import oracle.dbtools.rdfgraph.RdfgraphArb;

public class DropRulebaseActionDialog extends AbstractRDFActionDialog {
  private TextBoxActionControl txtRulebaseName;

  @Override
  protected List<ActionControl> createControls(final Connection connection) {
    setConnection(connection);
    txtRulebaseName =
        new TextBoxActionControl("rulebase_name", RdfgraphArb.getString("RULEBASE"), nodeObj.getObjectName());
    // Locked so the dropped rulebase is the one the dialog was opened for.
    txtRulebaseName.setEditable(false);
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
    String script = getQuery(connection, "DROP_RULEBASE");
    script = updateScriptNetworkInfo(script, values);
    // String.replace treats the name literally and replaces every #rulebase_name# occurrence in
    // the template.
    script = script.replace("#rulebase_name#", values.get("rulebase_name"));
    return script;
  }

  @Override
  protected String getTitle() {
    return RdfgraphArb.getString("DropRulebaseActionDialog.DROP_RULEBASE");
  }
}
