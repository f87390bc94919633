/*
 * Builds the dialog that drops one rule from a rulebase of an RDF network. The rulebase name comes
 * from the selected node and is read-only, while a combo lists the rule names stored in that
 * rulebase's rules table. getScript does not use the network placeholders. Instead it writes the
 * rules table's qualified name into #rulebase_object# and the chosen rule into #rule_name#,
 * quoting both for replaceAll.
 */
package oracle.dbtools.rdfgraph.ui;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;

import oracle.dbtools.raptor.ui.actions.ActionControl;
import oracle.dbtools.raptor.ui.actions.ActionDialog;
import oracle.dbtools.raptor.ui.controls.SqlComboBoxActionControl;
import oracle.dbtools.raptor.ui.controls.TextBoxActionControl;
import oracle.dbtools.rdfgraph.RdfgraphArb;

public class DropRuleActionDialog extends AbstractRDFActionDialog {
  private TextBoxActionControl txtRulebaseName;
  private SqlComboBoxActionControl selectRule;

  @Override
  protected List<ActionControl> createControls(final Connection connection) {
    setConnection(connection);
    txtRulebaseName =
        new TextBoxActionControl("rulebase_name", RdfgraphArb.getString("RULEBASE"), nodeObj.getObjectName());
    txtRulebaseName.setEditable(false);
    // The rules table name is RDFR_ plus the rulebase name. For rulebase RB, an MDSYS owner in any
    // case gives MDSYS.RDFR_RB, and owner SCOTT with network NET1 gives SCOTT.NET1#RDFR_RB.
    String sql = "SELECT rule_name FROM MDSYS.RDFR_" + nodeObj.getObjectName();
    String owner = txtNetworkOwner.getValue().get();
    if (!owner.equalsIgnoreCase("MDSYS"))
      sql = "SELECT rule_name FROM " + owner + "." + txtNetworkName.getValue().get() + "#RDFR_" + nodeObj.getObjectName();
    selectRule =
        new SqlComboBoxActionControl("rule_name", RdfgraphArb.getString("AddRuleActionDialog.RULE_NAME"), connection,
            sql, "");
    selectRule.enableEditBox();
    return new ArrayList<ActionControl>() {
      {
        add(txtNetworkOwner);
        add(txtNetworkName);
        add(txtRulebaseName);
        add(selectRule);
      }
    };
  }

  @Override
  protected String getScript(final ActionDialog.Values values) {
    String script = getQuery(connection, "DROP_RULE");
    String rulebaseQuery;
    String owner = txtNetworkOwner.getValue().get();
    // Repeats the owner test from createControls, so the script names the same table the combo was
    // filled from.
    if (owner.equalsIgnoreCase("MDSYS")) {
      rulebaseQuery = Matcher.quoteReplacement("MDSYS.RDFR_" + nodeObj.getObjectName());
      script = script.replaceAll("#rulebase_object#", rulebaseQuery);
    } else {
      // quoteReplacement keeps a $ or \ in the owner or network name from being read as a group
      // reference by replaceAll, as in the rulebase name.
      rulebaseQuery =
          Matcher.quoteReplacement(owner) + "." + Matcher.quoteReplacement(txtNetworkName.getValue().get()) + "#RDFR_"
              + Matcher.quoteReplacement(nodeObj.getObjectName());
      script = script.replaceAll("#rulebase_object#", rulebaseQuery);

    }
    // quoteReplacement keeps a $ or \ typed into the combo as literal text.
    script = script.replaceAll("#rule_name#", Matcher.quoteReplacement(values.get("rule_name")));
    return script;
  }

  @Override
  protected String getTitle() {
    return RdfgraphArb.getString("DropRuleActionDialog.DROP_RULE");
  }
}
