/*
 * Builds the dialog that drops a semantic model of an RDF network. The model name comes from the
 * selected node, is locked, and is substituted with the network info into the DROP_SEMANTIC_MODEL
 * template.
 */
package oracle.dbtools.rdfgraph.ui;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

import oracle.dbtools.raptor.ui.actions.ActionControl;
import oracle.dbtools.raptor.ui.actions.ActionDialog;
import oracle.dbtools.raptor.ui.controls.TextBoxActionControl;
import oracle.dbtools.rdfgraph.RdfgraphArb;

public class DropSemanticModelActionDialog extends AbstractRDFActionDialog {
  private TextBoxActionControl txtModelName = null;

  @Override
  protected List<ActionControl> createControls(final Connection connection) {
    setConnection(connection);
    txtModelName = new TextBoxActionControl("model_name", RdfgraphArb.getString("MODEL_NAME"), nodeObj.getObjectName());
    txtModelName.setEditable(false);
    return new ArrayList<ActionControl>() {
      {
        add(txtNetworkOwner);
        add(txtNetworkName);
        add(txtModelName);
      }
    };
  }

  @Override
  protected String getScript(final ActionDialog.Values values) {
    String script = getQuery(connection, "DROP_SEMANTIC_MODEL");
    script = updateScriptNetworkInfo(script, values);
    // The values key model_name is the id given to txtModelName, which ties the read-only field to
    // this placeholder.
    script = script.replace("#model_name#", values.get("model_name"));
    return script;
  }

  @Override
  protected String getTitle() {
    return RdfgraphArb.getString("DropSemanticModelActionDialog.DROP_SEMANTIC_MODEL");
  }
}
