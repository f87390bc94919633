/*
 * Builds the dialog that drops an RDF view model. The model name is taken from the selected node
 * and locked, and getScript fills the DROP_RDFVIEW_DM template with the network info and that
 * name.
 */
package oracle.dbtools.rdfgraph.ui;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

import oracle.dbtools.raptor.ui.actions.ActionControl;
import oracle.dbtools.raptor.ui.actions.ActionDialog;
import oracle.dbtools.raptor.ui.controls.TextBoxActionControl;
import oracle.dbtools.rdfgraph.RdfgraphArb;

public class DropRDFViewDMActionDialog extends AbstractRDFActionDialog {
  private TextBoxActionControl txtModelName;

  @Override
  protected List<ActionControl> createControls(final Connection connection) {
    setConnection(connection);
    // The control id model_name is the key getScript reads back from the values.
    txtModelName = new TextBoxActionControl("model_name", RdfgraphArb.getString("MODEL_NAME"), nodeObj.getObjectName());
    // Not editable, so the script uses the name of the node the dialog was opened for.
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
    String script = getQuery(connection, "DROP_RDFVIEW_DM");
    script = updateScriptNetworkInfo(script, values);
    // The value is substituted literally, so a $ or \ in the name is kept.
    script = script.replace("#model_name#", values.get("model_name"));
    return script;
  }

  @Override
  protected String getTitle() {
    return RdfgraphArb.getString("DropRDFViewDMActionDialog.DROP_RDFVIEW_MODEL");
  }
}
