/*
 * Tree node whose kind comes from an integer type rather than its place in the tree, so isRoot
 * reports type 1 even for a node that has a parent. The label is kept apart from the user object.
 * toString, which default JTree rendering uses, appends " [filtered]" while a filter string is
 * set. Schema and load-all-schema are plain stored strings.
 */
package oracle.dbtools.raptor.timesten.dialogs.table.lfo;

import javax.swing.tree.DefaultMutableTreeNode;

public class SchemaTreeNode extends DefaultMutableTreeNode {

	private static final long serialVersionUID = 1L;
	private String _label;
	// Node kind: 1 = root, 2 = schema, 3 = table
	private int _type = 0;
	private String _filter;
	private String _schema;
	private String _loadAllSchema;
	
	public SchemaTreeNode (String label, int type, String schema) {
		_label = label;
		_schema = schema;
		_type = type;
	}
	
	public boolean isSchema() {
		return _type == 2;
	}
	
	@Override
	public boolean isRoot() {
		return _type == 1;
	}
	
	public boolean isTable() {
		return _type == 3;
	}
	
	public String getLabel() {
		return _label;
	}
	
	@Override
	public String toString() {
		if (_filter != null)
			return _label + " [filtered]";
		return _label;
	}
	
	public void setFilter(String s) {
		_filter = s;
	}
	
	public String getFilter() {
		return _filter;
	}
	
	public void removeFilter() {
		_filter = null;
	}
	
	public void setSchema(String schema) {
		_schema = schema;
	}
	
	public String getSchema() {
		return _schema;
	}
	
	public String getLoadAllSchema() {
		return _loadAllSchema;
	}
	
	public void setLoadAllSchema(String schema) {
		_loadAllSchema = schema;
	}
	
}
