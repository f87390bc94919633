/*
 * Builds a dialog that picks two semantic models by name and produces the SWAP_MODEL_NAMES script
 * for them. Both combo boxes list the models of the network given by the owner and name fields
 * from AbstractRDFActionDialog, which the dialog shows first.
 */
package oracle.dbtools.rdfgraph.ui;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

import oracle.dbtools.raptor.ui.actions.ActionControl;
import oracle.dbtools.raptor.ui.actions.ActionDialog;
import oracle.dbtools.raptor.ui.controls.SqlComboBoxActionControl;
import oracle.dbtools.rdfgraph.RdfgraphArb;

public class SwapModelsActionDialog extends AbstractRDFActionDialog {

    private SqlComboBoxActionControl selectFirstModel;
    private SqlComboBoxActionControl selectSecondModel;

    @Override
    protected List<ActionControl> createControls(final Connection connection) {
        setConnection(connection);
        String modelQuery = "SELECT model_name FROM ";

        // network owner
        String query = null;
        // The model table depends on the owner, compared ignoring case: owner mdsys reads
        // MDSYS.RDF_MODEL$, while owner OWNER1 with network NET1 reads OWNER1.NET1#RDF_MODEL$.
        // Both combo boxes use this same query, so they offer the same list.
        if (txtNetworkOwner.getValue().get().equalsIgnoreCase("MDSYS"))
            query = modelQuery + "MDSYS.RDF_MODEL$";
        else
            query = modelQuery + txtNetworkOwner.getValue().get() + "." + txtNetworkName.getValue().get() + "#"
                    + "RDF_MODEL$";

        selectFirstModel = new SqlComboBoxActionControl(
                "model1", RdfgraphArb.getString("SwapModelsActionDialog.FIRST_MODEL"), connection, query, "");
        selectFirstModel.enableEditBox();
        selectSecondModel = new SqlComboBoxActionControl(
                "model2", RdfgraphArb.getString("SwapModelsActionDialog.SECOND_MODEL"), connection, query, "");
        selectSecondModel.enableEditBox();

        // Controls appear in this order: network owner, network name, first model, second model.
        return new ArrayList<ActionControl>() {
            {
                add(txtNetworkOwner);
                add(txtNetworkName);
                add(selectFirstModel);
                add(selectSecondModel);
            }
        };
    }

    @Override
    protected String getScript(final ActionDialog.Values values) {
        // The network placeholders are filled in first and the two model names after; each value
        // is substituted literally, so a '$' or '\' in a name is kept.
        String query = getQuery(connection, "SWAP_MODEL_NAMES");
        query = updateScriptNetworkInfo(query, values);
        query = query.replace("#model1#", values.get("model1"));
        query = query.replace("#model2#", values.get("model2"));
        return query;
    }

    @Override
    protected String getTitle() {
        return RdfgraphArb.getString("SwapModelsActionDialog.SWAP_NAMES");
    }
}
