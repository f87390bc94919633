/*
 * Produces the oracle:allGraphs section of a SPARQL endpoint configuration file, not SQL, from the
 * models and rulebases the user picks. The main tab holds only the network owner and name. Two
 * extra tabs query that network's models and valid rulebases and load them into shuttle controls.
 * The owner and name decide which tables those queries read. getScript reads the selections from
 * both shuttles, so both tabs must have built their controls before it runs.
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
import oracle.dbtools.rdfgraph.RdfgraphArb;

public class CreateSPARQLEndpointConfigDialog extends AbstractRDFActionDialog {
    /**
     * Assigned only when the models tab builds its controls; getScript reads its 'selected' list.
     */
    StringShuttleControl shtModels;
    StringShuttleControl shtRulebases;

    @Override
    protected List<ActionControl> createControls(final Connection connection) {
        setConnection(connection);
        return new ArrayList<ActionControl>() {
            {
                add(txtNetworkOwner);
                add(txtNetworkName);
            }
        };
    }
    @Override
    protected List<ActionDialogTab> createAdditionalTabs() {
        ActionDialogTab modelsInTab =
            new ActionDialogTab("models_in", RdfgraphArb.getString("MODELS")) {
                protected List<ActionControl> createControls(final Connection connection) {
                    return new ArrayList<ActionControl>() {
                        {
                            DBUtil dbUtil = DBUtil.getInstance(connection);
              
                            String sqlQuery =
                                "SELECT model_name from MDSYS.RDF_MODEL$";
                            // For an MDSYS owner the query reads MDSYS.RDF_MODEL$. Otherwise the
                            // name is built as owner.network#RDF_MODEL$, so owner SCOTT and
                            // network NET1 give SCOTT.NET1#RDF_MODEL$.
                            if (!txtNetworkOwner.getValue().get().equalsIgnoreCase("MDSYS")) {
                                sqlQuery = 
                                    "SELECT model_name from " + txtNetworkOwner.getValue().get() + "." + 
                                    txtNetworkName.getValue().get() + "#RDF_MODEL$";
                            }
                            List<Map<String, Object>> bindList = (List) dbUtil.executeReturnList(sqlQuery, Collections.emptyMap());
                            // The lookup key is the upper-case MODEL_NAME, which is the label
                            // Oracle reports for the unquoted model_name column.
                            List<String> modelList = bindList.stream().map(item -> (String)item.get("MODEL_NAME")).collect(Collectors.toList());
                            shtModels = new StringShuttleControl("models","",modelList,Collections.emptyList());
                            add(shtModels);
                        }
                    };
                }
            };
        ActionDialogTab rulebasesInTab =
            new ActionDialogTab("rulebases_in", RdfgraphArb.getString("RULEBASES")) {
                protected List<ActionControl> createControls(final Connection connection) {
                    return new ArrayList<ActionControl>() {
                        {
                            DBUtil dbUtil = DBUtil.getInstance(connection);
              
                            String sqlQuery =
                                "SELECT RULEBASE_NAME from MDSYS.SEM_RULEBASE_INFO where STATUS='VALID'";
                            if (!txtNetworkOwner.getValue().get().equalsIgnoreCase("MDSYS")) {
                                sqlQuery = 
                                    "SELECT RULEBASE_NAME from " + txtNetworkOwner.getValue().get() + "." + txtNetworkName.getValue().get() + "#SEM_RULEBASE_INFO where STATUS='VALID'";
                            }
                            List<Map<String, Object>> bindList = (List) dbUtil.executeReturnList(sqlQuery, Collections.emptyMap());
                            List<String> rulebaseList = bindList.stream().map(item -> (String)item.get("RULEBASE_NAME")).collect(Collectors.toList());
                            shtRulebases = new StringShuttleControl("rulebases","",rulebaseList,Collections.emptyList());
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
        String lineSep = "\n";
        StringBuilder sbSqlSkript = new StringBuilder();
        String firstModelName = "";
        final List<String> listModelsIn = shtModels.getValue().getList("selected");
        final List<String> listRulebasesIn = shtRulebases.getValue().getList("selected");
        // Example: models M1 and M2 with rulebase RB give firstModel "M1", then a modelName line
        // for M2 and a rulebaseName line for RB, closed by ' ] .'. The first model always goes to
        // oracle:firstModel, which is why the model loop starts at index 1. With no model
        // selected, only a hint comment is returned, even if rulebases were chosen.
        if (listModelsIn.size() > 0) {
            firstModelName = listModelsIn.get(0);
            sbSqlSkript.append("--Replace the oracle:allGraphs section in your joseki-config.ttl" + lineSep);
            sbSqlSkript.append("--or config-oracle.ttl (Fuseki) configuration file with the following: " + lineSep);
            sbSqlSkript.append("oracle:allGraphs [ oracle:firstModel \"" + firstModelName + "\"; " + lineSep);
            for (int i = 1; i < listModelsIn.size(); i++) {
                sbSqlSkript.append("                  oracle:modelName   \""+listModelsIn.get(i)+"\";" + lineSep);
            }
            for (int i = 0; i < listRulebasesIn.size(); i++) {
                sbSqlSkript.append("                  oracle:rulebaseName   \""+listRulebasesIn.get(i)+"\";" + lineSep);
            }
            String network_owner = values.get("network_owner");
            // Owner and name lines are written only for a non-null owner other than MDSYS,
            // matching the MDSYS default the tab queries use.
            if (network_owner != null && !"MDSYS".equalsIgnoreCase(network_owner)) {
                sbSqlSkript.append("                  oracle:networkOwner   \""+network_owner+"\";" + lineSep);
                sbSqlSkript.append("                  oracle:networkName   \""+values.get("network_name")+"\";" + lineSep);
            }
            sbSqlSkript.append(" ] .");
        } else {
            sbSqlSkript.append("--Please select at least one model");
        }
        return sbSqlSkript.toString();
    }
    @Override
    protected String getTitle() {
        return RdfgraphArb.getString("CreateSPARQLEndpointConfigDialog.SPARQL_ENDPOINT_CONFIGURATION_FILE");
    }
}
