/*
 * A dialog for renaming an RDF model from its current name, taken from the selected node and shown
 * read-only, to a name the user types. The RENAME_MODEL template is loaded through the connection
 * stored in createControls and gets the network details first. Then every #old_name# and
 * #new_name# placeholder is replaced with the values recorded under the ids "old_name" and
 * "new_name".
 */
package oracle.dbtools.rdfgraph.ui;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;

import oracle.dbtools.raptor.ui.actions.ActionControl;
import oracle.dbtools.raptor.ui.actions.ActionDialog;
import oracle.dbtools.raptor.ui.controls.TextBoxActionControl;
import oracle.dbtools.rdfgraph.RdfgraphArb;

public class RenameModelActionDialog extends AbstractRDFActionDialog {

  private TextBoxActionControl txtOldModelName = null;
  private TextBoxActionControl txtNewModelName = null;

  @Override
  protected List<ActionControl> createControls(Connection conn) {
    setConnection(conn);

    // The control id "old_name" is the key getScript later reads; the value is locked so it always
    // matches the selected model.
    txtOldModelName = new TextBoxActionControl("old_name",  RdfgraphArb.getString("RenameModelActionDialog.OLD_MODEL_NAME"), nodeObj.getObjectName());
    txtOldModelName.setEditable(false);
    txtNewModelName = new TextBoxActionControl("new_name", RdfgraphArb.getString("RenameModelActionDialog.NEW_MODEL_NAME"), "");

    return new ArrayList<ActionControl>() {{

      add(txtNetworkOwner);
      add(txtNetworkName);
      add(txtOldModelName);
      add(txtNewModelName);
    }};

  }

  @Override
  protected String getScript(ActionDialog.Values values) {
    String statement = getQuery(this.connection, "RENAME_MODEL");

    statement = updateScriptNetworkInfo(statement, values);

    // replaceAll replaces every occurrence of the placeholder, and quoteReplacement stops a '$' or
    // '\' in the name from being taken as regex replacement syntax.
    statement = statement.replaceAll("#old_name#", Matcher.quoteReplacement(values.get("old_name")));
    statement= statement.replaceAll("#new_name#", Matcher.quoteReplacement(values.get("new_name")));

    return statement ;  }

  @Override
  protected String getTitle() {
    return RdfgraphArb.getString("RenameModelActionDialog.RENAME_MODEL");
  }

}
