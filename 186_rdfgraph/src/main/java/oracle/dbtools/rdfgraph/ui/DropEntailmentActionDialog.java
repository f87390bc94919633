/*
 * Builds the dialog that drops an entailment of an RDF network. The entailment name comes from the
 * selected node and is shown read-only beside the network owner and name. getScript substitutes
 * the network info and that name into the DROP_ENTAILMENT template.
 */
package oracle.dbtools.rdfgraph.ui;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

import oracle.dbtools.raptor.ui.actions.ActionControl;
import oracle.dbtools.raptor.ui.actions.ActionDialog;
import oracle.dbtools.raptor.ui.controls.TextBoxActionControl;
import oracle.dbtools.rdfgraph.RdfgraphArb;

public class DropEntailmentActionDialog extends AbstractRDFActionDialog {
  private TextBoxActionControl txtEntailmentName = null;

  @Override
  protected List<ActionControl> createControls(final Connection connection) {
    setConnection(connection);
    txtEntailmentName =
        new TextBoxActionControl("entailment_name_in", RdfgraphArb.getString("ENTAILMENT_NAME"),
            nodeObj.getObjectName());
    txtEntailmentName.setEditable(false);
    return new ArrayList<ActionControl>() {
      {
        add(txtNetworkOwner);
        add(txtNetworkName);
        add(txtEntailmentName);
      }
    };
  }

  @Override
  protected String getScript(final ActionDialog.Values values) {
    String script = getQuery(connection, "DROP_ENTAILMENT");
    script = updateScriptNetworkInfo(script, values);
    // The key entailment_name_in matches the control id given in createControls; renaming one
    // means renaming the other.
    script = script.replace("#entailment_name_in#", values.get("entailment_name_in"));
    return script;
  }

  @Override
  protected String getTitle() {
    return RdfgraphArb.getString("DropEntailmentActionDialog.DROP_ENTAILMENT");
  }
}
