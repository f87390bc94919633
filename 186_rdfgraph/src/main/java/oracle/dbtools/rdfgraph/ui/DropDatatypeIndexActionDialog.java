/*
 * Builds the dialog that drops a datatype index of an RDF network. createControls shows the index
 * name from the selected node as a read-only field and fills a combo with the datatypes recorded
 * for that index. getScript fills the DROP_DATATYPE_INDEX template with the network info and the
 * chosen datatype; it does not substitute the index name itself.
 */
package oracle.dbtools.rdfgraph.ui;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

import oracle.dbtools.raptor.ui.actions.ActionControl;
import oracle.dbtools.raptor.ui.actions.ActionDialog;
import oracle.dbtools.raptor.ui.controls.SqlComboBoxActionControl;
import oracle.dbtools.raptor.ui.controls.TextBoxActionControl;
import oracle.dbtools.rdfgraph.RdfgraphArb;

public class DropDatatypeIndexActionDialog extends AbstractRDFActionDialog {
	private TextBoxActionControl txtIndexName;
	private SqlComboBoxActionControl selectDatatype;

	@Override
	protected List<ActionControl> createControls(final Connection connection) {
		setConnection(connection);
		txtIndexName = new TextBoxActionControl("index_name", RdfgraphArb.getString("INDEX_NAME"),
				nodeObj.getObjectName());
		txtIndexName.setEditable(false);
		String sql = "SELECT DATATYPE from mdsys.SEM_DTYPE_INDEX_INFO WHERE INDEX_NAME='" + nodeObj.getObjectName()
				+ "'";
		String owner = txtNetworkOwner.getValue().get();
		// An owner of MDSYS, in any case, reads mdsys.SEM_DTYPE_INDEX_INFO; any other owner reads
		// owner.network#SEM_DTYPE_INDEX_INFO. Both queries filter on the node's index name.
		if (!owner.equalsIgnoreCase("MDSYS"))
			sql = "SELECT DATATYPE from " + owner + "." + txtNetworkName.getValue().get()
					+ "#SEM_DTYPE_INDEX_INFO WHERE INDEX_NAME='" + nodeObj.getObjectName() + "'";
		selectDatatype = new SqlComboBoxActionControl("datatype", RdfgraphArb.getString("DATATYPE"), connection, sql,
				"");

		selectDatatype.enableEditBox();
		return new ArrayList<ActionControl>() {
			{
				add(txtNetworkOwner);
				add(txtNetworkName);
				add(txtIndexName);
				add(selectDatatype);
			}
		};
	}

	@Override
	protected String getScript(final ActionDialog.Values values) {
		String script = getQuery(connection, "DROP_DATATYPE_INDEX");
		script = updateScriptNetworkInfo(script, values);
		// The "datatype" key matches the combo's id, so the value is whatever the combo holds when
		// the dialog is accepted.
		script = script.replace("#datatype#", values.get("datatype"));
		return script;
	}

	@Override
	protected String getTitle() {
		return RdfgraphArb.getString("DropDatatypeIndexActionDialog.DROP_DATATYPE_INDEX");
	}
}
