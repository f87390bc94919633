/*
 * Builds the dialog that drops a semantic index of an RDF network. The index name from the
 * selected node is shown read-only. getScript, however, fills the DROP_SEMANTIC_INDEX template
 * from the network info and the INDEX_CODE entry of the inherited dict map, not from the index
 * name field.
 */
package oracle.dbtools.rdfgraph.ui;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

import oracle.dbtools.raptor.ui.actions.ActionControl;
import oracle.dbtools.raptor.ui.actions.ActionDialog;
import oracle.dbtools.raptor.ui.controls.TextBoxActionControl;
import oracle.dbtools.rdfgraph.RdfgraphArb;

public class DropSemanticIndexActionDialog extends AbstractRDFActionDialog {
  private TextBoxActionControl txtIndexName = null;

  @Override
  protected List<ActionControl> createControls(final Connection connection) {
    setConnection(connection);
    txtIndexName = new TextBoxActionControl("index_name", RdfgraphArb.getString("INDEX_NAME"), nodeObj.getObjectName());
    txtIndexName.setEditable(false);
    return new ArrayList<ActionControl>() {
      {
        add(txtNetworkOwner);
        add(txtNetworkName);
        add(txtIndexName);
      }
    };
  }

  @Override
  protected String getScript(final ActionDialog.Values values) {
    String script = getQuery(connection, "DROP_SEMANTIC_INDEX");
    script = updateScriptNetworkInfo(script, values);
    // dict is not declared in this class, so it is inherited, and it must already hold INDEX_CODE
    // when the script is built.
    script = script.replaceAll("#index_code#", (String) dict.get("INDEX_CODE"));
    return script;
  }

  @Override
  protected String getTitle() {
    return RdfgraphArb.getString("DropSemanticIndexActionDialog.DROP_SEMANTIC_INDEX");
  }
}
