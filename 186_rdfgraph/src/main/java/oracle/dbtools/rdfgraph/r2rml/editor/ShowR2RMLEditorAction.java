/*
 * Opens the R2RML editor for the database object in the current action context, and can fetch a
 * model's R2RML text. launch fills a fresh R2RMLEditorNode from that DB object: the version flag,
 * connection, schema, model name, and network owner and name. It then gives the node a DB object
 * whose URL is re-typed as RDF_VIEW and asks the IDE's EditorManager to open R2RMLEditor on it.
 */
package oracle.dbtools.rdfgraph.r2rml.editor;

import java.net.URL;
import java.sql.Connection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JFrame;

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.raptor.dialogs.actions.AbstractMenuAction;
import oracle.dbtools.raptor.navigator.net.DBURLFormatHelper;
import oracle.dbtools.raptor.ui.Utils;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.dbtools.rdfgraph.utils.RDFStringUtils;
import oracle.ide.Context;
import oracle.ide.editor.EditorManager;
import oracle.ide.editor.OpenEditorOptions;

/**
 * Controller to manage interaction with {@link R2RMLEditor}
 * 
 *
 */
public class ShowR2RMLEditorAction extends AbstractMenuAction {
	R2RMLEditor editorGUI;
	JFrame frame;

	public void launch() {

		R2RMLEditorNode node = new R2RMLEditorNode();
		DBObject dbobject = getDBObject();
		boolean isDB19cOrAfter = RDFStringUtils.isOracle19cOrAfter(dbobject.getDBVersion());
		node.setIsDB19cOrAfter(isDB19cOrAfter);
		// Defaults to MDSYS with no network name when the object URL carries no network info; when
		// it does, both values come from the map, and a missing key yields null.
		String owner = "MDSYS";
		String networkName = null;
		HashMap<String, String> networkInfo = RDFStringUtils.extracNetworkInfoFromNodeURL(dbobject.getURL().toString());
		if(networkInfo != null) {
			owner = networkInfo.get("NETWORK_OWNER");
			networkName = networkInfo.get("NETWORK_NAME");
		}
		node.setConnectionName(dbobject.getConnectionName());
		node.setSchemaName(dbobject.getSchemaName());
		node.setRDFModelName(dbobject.getObjectName());
		node.setRDFNetworkOwner(owner);
		node.setRDFNetworkName(networkName);


        URL url = DBURLFormatHelper.getURL(dbobject.getURL(), "RDF_VIEW");
		node.setDBObject(new DBObject(url));
        EditorManager em=EditorManager.getEditorManager();
        Context context=Context.newIdeContext(node);
        em.openEditor(new OpenEditorOptions(context,R2RMLEditor.class));
	}

	public String getR2RML(String modelName) {
		Connection cn = getDBObject().getConnection();
		// The :NAME placeholder is replaced below by the model name as a literal with its quotes
		// doubled, so O'Brien becomes 'O''Brien'; the name is also passed in the bind map.
		String query_dump = Utils.getQuery(this.getClass(), cn, "R2RML_DUMP");
		// Embed the model name as a quoted SQL literal
		query_dump = query_dump.replace(":NAME", "'" + String.valueOf(modelName).replace("'", "''") + "'");
		DBUtil dbutil = DBUtil.getInstance(cn);
		HashMap<String, String> hashmap = new HashMap<String, String>();
		hashmap.put("NAME", modelName);

		List<Map> list = (List<Map>) (List) dbutil.executeReturnList(query_dump, hashmap);
		StringBuffer text = new StringBuffer();
		// Each row's LINE value is appended with a trailing space and newline; an empty result
		// yields an empty string.
		for (Map row : list) {
			text.append(row.get("LINE") + " \n");
		}
		return (text.toString());
	}

	public boolean isEnabled(Context context) {
		return true;
	}
}
