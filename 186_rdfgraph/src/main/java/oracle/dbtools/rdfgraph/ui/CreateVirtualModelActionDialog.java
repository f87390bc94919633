/*
 * Builds the dialog that creates a virtual model from chosen models and rulebases of an RDF
 * network and turns the input into a script. createControls gathers the virtual model name and
 * options beside the inherited network owner and name controls. createAdditionalTabs adds two
 * shuttle tabs whose lists are read from the network's model and rulebase tables. getScript fills
 * the CREATE_VIRTUAL_MODEL template by replacing its #...# placeholders. The shuttle fields are
 * assigned only when the tabs build their controls, so getScript depends on that having happened
 * first.
 */
package oracle.dbtools.rdfgraph.ui;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.raptor.ui.actions.ActionControl;
import oracle.dbtools.raptor.ui.actions.ActionDialog;
import oracle.dbtools.raptor.ui.actions.ActionDialogTab;
import oracle.dbtools.raptor.ui.controls.StringShuttleControl;
import oracle.dbtools.raptor.ui.controls.TextBoxActionControl;
import oracle.dbtools.rdfgraph.RdfgraphArb;
import oracle.dbtools.rdfgraph.utils.ParamListGenerator;

public class CreateVirtualModelActionDialog extends AbstractRDFActionDialog {
  /**
   * Assigned inside the models tab's createControls and read by getScript for its "selected" list;
   * it stays null until that tab builds its controls.
   */
  StringShuttleControl shtModels;
  StringShuttleControl shtRulebases;
  private TextBoxActionControl txtVMName;
  private TextBoxActionControl txtOptions;

  @Override
  protected List<ActionControl> createControls(final Connection connection) {
    setConnection(connection);
    txtVMName =
        new TextBoxActionControl("vm_name", RdfgraphArb.getString("CreateVirtualModelActionDialog.VIRTUAL_MODEL_NAME"),
            "vm_model");
    // Defaults to REPLACE=T, which getScript copies unchanged into #options#.
    txtOptions = new TextBoxActionControl("options", RdfgraphArb.getString("OPTIONS"), "REPLACE=T");
    return new ArrayList<ActionControl>() {
      {
        add(txtNetworkOwner);
        add(txtNetworkName);
        add(txtVMName);
        add(txtOptions);
      }
    };
  }

  @Override
  protected List<ActionDialogTab> createAdditionalTabs() {
    // tab listing all models
    ActionDialogTab modelsInTab = new ActionDialogTab("models_in", RdfgraphArb.getString("MODELS")) {
      @Override
      protected List<ActionControl> createControls(final Connection connection) {
        return new ArrayList<ActionControl>() {
          {
            DBUtil dbutil = DBUtil.getInstance(connection);
            String sql = "SELECT model_name from MDSYS.RDF_MODEL$";
            // The owner test ignores case, so "mdsys" also reads MDSYS.RDF_MODEL$. Any other owner
            // reads the network's own table: owner SCOTT and network NET1 give SELECT model_name
            // from SCOTT.NET1#RDF_MODEL$.
            if (!txtNetworkOwner.getValue().get().equalsIgnoreCase("MDSYS"))
              sql =
                  "SELECT model_name from " + txtNetworkOwner.getValue().get() + "." + txtNetworkName.getValue().get()
                      + "#RDF_MODEL$";
            List<? extends Map<String, ?>> models =
                dbutil.executeReturnList(sql, Collections.<String, Object> emptyMap());
            // Each row's MODEL_NAME entry becomes one shuttle item, and the shuttle starts with
            // nothing selected.
            List<String> names =
                models.stream().map(ele -> (String) ele.get("MODEL_NAME")).collect(Collectors.toList());
            shtModels = new StringShuttleControl("models", "", names, Collections.emptyList());
            add(shtModels);
          }
        };
      }
    };
    // tab listing all valid rulebases
    ActionDialogTab rulebasesInTab = new ActionDialogTab("rulebases_in", RdfgraphArb.getString("RULEBASES")) {
      @Override
      protected List<ActionControl> createControls(final Connection connection) {
        return new ArrayList<ActionControl>() {
          {

            DBUtil dbutil = DBUtil.getInstance(connection);
            String sql = "SELECT RULEBASE_NAME from MDSYS.SEM_RULEBASE_INFO where STATUS='VALID'";
            // Uses the same owner rule as the models tab, but lists only rulebases whose STATUS is
            // VALID, from either MDSYS.SEM_RULEBASE_INFO or owner.network#SEM_RULEBASE_INFO.
            if (!txtNetworkOwner.getValue().get().equalsIgnoreCase("MDSYS"))
              sql =
                  "SELECT RULEBASE_NAME from " + txtNetworkOwner.getValue().get() + "."
                      + txtNetworkName.getValue().get() + "#SEM_RULEBASE_INFO where STATUS='VALID'";
            List<? extends Map<String, ?>> rulebases =
                dbutil.executeReturnList(sql, Collections.<String, Object> emptyMap());
            List<String> names =
                rulebases.stream().map(ele -> (String) ele.get("RULEBASE_NAME")).collect(Collectors.toList());
            shtRulebases = new StringShuttleControl("rulebases", "", names, Collections.emptyList());
            add(shtRulebases);
          }
        };
      }
    };
    return new ArrayList<ActionDialogTab>() {
      {
        add(modelsInTab);
        add(rulebasesInTab);
      }
    };
  }

  @Override
  protected String getScript(final ActionDialog.Values values) {
    String script = getQuery(connection, "CREATE_VIRTUAL_MODEL");
    script = updateScriptNetworkInfo(script, values);
    script = script.replace("#vm_name#", values.get("vm_name"));

    // Both lists come from the shuttles built by the tabs; if a tab never built its controls, its
    // field is null and this line throws.
    List<String> sel_models = shtModels.getValue().getList("selected");
    List<String> sel_rulebases = shtRulebases.getValue().getList("selected");

    // An empty selection puts the SQL literal null in place of #models#; otherwise
    // ParamListGenerator turns the selected names into the argument text.
    if (sel_models.size() == 0)
      script = script.replaceAll("#models#", "null");
    else
      script = script.replace("#models#", ParamListGenerator.genSEM_MODELS(sel_models));

    if (sel_rulebases.size() == 0)
      script = script.replaceAll("#rulebases#", "null");
    else {
      script = script.replace("#rulebases#", ParamListGenerator.genSEM_RULEBASES(sel_rulebases));
    }
    script = script.replace("#options#", values.get("options"));
    // The dialog offers no entailment choice, so this placeholder is always filled with null.
    script = script.replaceAll("#entailments#", "null");
    return script;
  }

  @Override
  protected String getTitle() {
    return RdfgraphArb.getString("CreateVirtualModelActionDialog.CREATE_VIRTUAL_MODEL");
  }
}
