/*
 * A dialog for renaming an entailment. It shows the current name read-only, taken from the
 * selected node, beside a field for the new name, and builds the RENAME_ENTAILMENT script.
 * getScript loads the template through the connection stored by createControls, fills in the
 * network details, then replaces #old_name# and #new_name# with the values stored under the
 * control ids "old_name" and "new_name".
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

public class RenameEntailmentActionDialog extends AbstractRDFActionDialog {

  private TextBoxActionControl txtOldEntailmentName = null;
  private TextBoxActionControl txtNewEntailmentName = null;

  @Override
  protected List<ActionControl> createControls(Connection conn) {
    setConnection(conn);

    // The old name is pre-filled from nodeObj and locked, so the user cannot change which
    // entailment is renamed.
    txtOldEntailmentName = new TextBoxActionControl("old_name",  RdfgraphArb.getString("RenameEntailmentActionDialog.OLD_ENTAILMENT_NAME"), nodeObj.getObjectName());
    txtOldEntailmentName.setEditable(false);
    txtNewEntailmentName = new TextBoxActionControl("new_name", RdfgraphArb.getString("RenameEntailmentActionDialog.NEW_ENTAILMENT_NAME"), "");

    return new ArrayList<ActionControl>() {{

      add(txtNetworkOwner);
      add(txtNetworkName);
      add(txtOldEntailmentName);
      add(txtNewEntailmentName);
    }};

  }

  @Override
  protected String getScript(ActionDialog.Values values) {
    String statement = getQuery(this.connection, "RENAME_ENTAILMENT");

    statement = updateScriptNetworkInfo(statement, values);

    // quoteReplacement keeps '$' and '\' in a name literal; without it, replaceAll would read them
    // as group references or escapes.
    statement = statement.replaceAll("#old_name#", Matcher.quoteReplacement(values.get("old_name")));
    statement= statement.replaceAll("#new_name#", Matcher.quoteReplacement(values.get("new_name")));

    return statement ;  }

  @Override
  protected String getTitle() {
    return RdfgraphArb.getString("RenameEntailmentActionDialog.RENAME_ENTAILMENT");
  }

}
