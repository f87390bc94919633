/*
 * Builds a dialog for network owner, network name and an index code, then fills the stored
 * CREATE_SEM_INDEX query with those values. The connection saved by createControls is the one
 * getScript later uses to fetch that query.
 */
package oracle.dbtools.rdfgraph.ui;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

import oracle.dbtools.raptor.ui.actions.ActionControl;
import oracle.dbtools.raptor.ui.actions.ActionDialog;
import oracle.dbtools.raptor.ui.controls.TextBoxActionControl;
import oracle.dbtools.rdfgraph.RdfgraphArb;

public class CreateSemIndexActionDialog extends AbstractRDFActionDialog {
    private TextBoxActionControl txtIndexCode = null;

    @Override
    protected List<ActionControl> createControls(final Connection connection) {
        setConnection(connection);
        // Its key 'index_code' is the key getScript looks up to fill #index_code#; the box starts
        // empty.
        txtIndexCode =
                new TextBoxActionControl("index_code", RdfgraphArb.getString("CreateSemIndexActionDialog.INDEX_CODE"), "");
        return new ArrayList<ActionControl>() {
            {
                add(txtNetworkOwner);
                add(txtNetworkName);
                add(txtIndexCode);
            }
        };
    }

    @Override
    protected String getScript(final ActionDialog.Values values) {
        String sql = getQuery(connection, "CREATE_SEM_INDEX");
        sql = updateScriptNetworkInfo(sql, values); 
        // The index code is substituted literally, so "$" or "\" in it are
        // copied as they are.
        sql = sql.replace("#index_code#", values.get("index_code"));
        return sql;
    }

    @Override
    protected String getTitle() {
        return RdfgraphArb.getString("CreateSemIndexActionDialog.CREATE_SEM_INDEX");
    }
}
