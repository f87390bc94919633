/*
 * Builds the dialog that drops a whole RDF network, with a cascade check box beside the network
 * owner and name. getScript fills the DROP_SEM_NETWORK template with the network info and the
 * check box's value.
 */
package oracle.dbtools.rdfgraph.ui;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

import oracle.dbtools.raptor.ui.actions.ActionControl;
import oracle.dbtools.raptor.ui.actions.ActionDialog;
import oracle.dbtools.raptor.ui.controls.BooleanCheckBoxActionControl;
import oracle.dbtools.rdfgraph.RdfgraphArb;

public class DropSemanticNetworkActionDialog extends AbstractRDFActionDialog {
  private BooleanCheckBoxActionControl chkCascade;

  @Override
  protected List<ActionControl> createControls(final Connection connection) {
    setConnection(connection);
    // The check box starts unticked, with false as its initial value.
    chkCascade = new BooleanCheckBoxActionControl("cascade", RdfgraphArb.getString("CASCADE"), false);
    return new ArrayList<ActionControl>() {
      {
        add(txtNetworkOwner);
        add(txtNetworkName);
        add(chkCascade);
      }
    };
  }

  @Override
  protected String getScript(final ActionDialog.Values values) {
    String script = getQuery(connection, "DROP_SEM_NETWORK");
    script = updateScriptNetworkInfo(script, values);
    // The cascade value is the check box's string form as returned by values.get, and every
    // #cascade# occurrence is replaced.
    script = script.replaceAll("#cascade#", values.get("cascade"));
    return script;
  }

  @Override
  protected String getTitle() {
    return RdfgraphArb.getString("DropSemanticNetworkActionDialog.DROP_SEMANTIC_NETWORK");
  }

  /**
   * Returns a fixed help topic id for this dialog.
   */
  protected String getHelpId() {
    return "rdfplugin-intro__GUID-9C1FD6AB-202B-4B06-8858-B2611C1D9EB3";
  }
}
