/*
 * Builds the dialog that exports an RDF view model into a staging table. createControls looks up a
 * user name with the getUser query and fills a combo with the current schema's tables that have an
 * RDF$STC_SUB column. getScript fills the EXPORT_RDFVIEW_DM template with the network info, the
 * model name, that user as table owner and the chosen table. userName is set only in
 * createControls, so getScript relies on it having run first.
 */
package oracle.dbtools.rdfgraph.ui;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.raptor.ui.actions.ActionControl;
import oracle.dbtools.raptor.ui.actions.ActionDialog;
import oracle.dbtools.raptor.ui.controls.SqlComboBoxActionControl;
import oracle.dbtools.raptor.ui.controls.TextBoxActionControl;
import oracle.dbtools.rdfgraph.RdfgraphArb;

public class ExportRDFViewDMActionDialog extends AbstractRDFActionDialog {
  private TextBoxActionControl txtModelName;
  private SqlComboBoxActionControl selectStagingTable;
  String userName;

  @Override
  protected List<ActionControl> createControls(final Connection connection) {
    setConnection(connection);
    // The getUser query receives the object name under the key NAME and returns one column, which
    // getScript later writes in as the table owner.
    Map<String, Object> dict = new HashMap<>();
    dict.put("NAME", getObjectName());
    userName = DBUtil.getInstance(connection).executeOracleReturnOneCol(getQuery(connection, "getUser"), dict);
    txtModelName = new TextBoxActionControl("model_name", RdfgraphArb.getString("MODEL_NAME"), nodeObj.getObjectName());
    txtModelName.setEditable(false);
    selectStagingTable =
        new SqlComboBoxActionControl("table_name", RdfgraphArb
            .getString("BulkLoadFromStagingActionDialog.STAGING_TABLE_NAME_"), connection,
            "SELECT table_name FROM user_tab_cols WHERE column_name = 'RDF$STC_SUB'");
    return new ArrayList<ActionControl>() {
      {
        add(txtNetworkOwner);
        add(txtNetworkName);
        add(txtModelName);
        add(selectStagingTable);
      }
    };
  }

  @Override
  protected String getScript(final ActionDialog.Values values) {
    String script = getQuery(connection, "EXPORT_RDFVIEW_DM");
    script = updateScriptNetworkInfo(script, values);
    script = script.replace("#model_name#", values.get("model_name"));
    // If the lookup returned null, this replace throws.
    script = script.replace("#rdf_table_owner#", userName);
    script = script.replace("#rdf_table_name#", values.get("table_name"));

    return script;
  }

  @Override
  protected String getTitle() {
    return RdfgraphArb.getString("ExportRDFViewDMActionDialog.EXPORT_RDFVIEW_MODEL");
  }
}
