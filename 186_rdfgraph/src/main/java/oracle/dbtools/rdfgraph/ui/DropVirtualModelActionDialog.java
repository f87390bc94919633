/*
 * Builds the dialog that drops a virtual model of an RDF network. It shows the model name from the
 * selected node as a read-only field and substitutes it, with the network info, into the
 * DROP_VIRTUAL_MODEL template.
 */
package oracle.dbtools.rdfgraph.ui;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

import oracle.dbtools.raptor.ui.actions.ActionControl;
import oracle.dbtools.raptor.ui.actions.ActionDialog;
import oracle.dbtools.raptor.ui.controls.TextBoxActionControl;
import oracle.dbtools.rdfgraph.RdfgraphArb;

public class DropVirtualModelActionDialog extends AbstractRDFActionDialog {
  private TextBoxActionControl txtModelName = null;

  @Override
  protected List<ActionControl> createControls(final Connection connection) {
    setConnection(connection);
    // The id vm_name must match the key and the placeholder that getScript uses; the label text
    // comes from MODEL_NAME.
    txtModelName = new TextBoxActionControl("vm_name", RdfgraphArb.getString("MODEL_NAME"), nodeObj.getObjectName());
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
    String script = getQuery(connection, "DROP_VIRTUAL_MODEL");
    script = updateScriptNetworkInfo(script, values);
    script = script.replace("#vm_name#", values.get("vm_name"));
    return script;
  }

  @Override
  protected String getTitle() {
    return RdfgraphArb.getString("DropVirtualModelActionDialog.DROP_VIRTUAL_MODEL");
  }
}
