package oracle.dbtools.raptor.timesten.dialogs.table.load;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Tree node whose kind is an integer code: 1 root, 2 schema, 3 table; other values match none of
 * the checks.
 */
public class SchemaTreeNode extends DefaultMutableTreeNode 
{
	private String _label;
	private int _type;
	private String _filter;
	private String _schema;
	private String _loadAllSchema;

	/**
	 * Represents a schema node in the tree.
	 *  
	 * @param label the label node
	 * @param type  the node type 1 = Root, 2 = Schema, 3 = Table
	 * @param schema the schema name
	 */
	public SchemaTreeNode(String label, int type, String schema)
    {
		_label = label;
		_schema = schema;
		_type = type;
	}
	
	/**
	 * Returns true if the node is a schema.
	 * @return boolean
	 */
	public boolean isSchema()
	{
		return _type == 2;
	}
	
	/**
	 * Returns true if the node is the root.
	 * @return boolean
	 */
	public boolean isRoot()
	{
		return _type == 1;
	}
	
	/**
	 * Returns true if the node is a table.
	 * @return boolean
	 */
	public boolean isTable()
	{
		return _type == 3;
	}
	
	/**
	 * Returns the node name.
	 * @return String
	 */
	public String getLabel()
	{
		return _label;
	}
	
	/**
	 * Returns the text shown for the tree node.
	 */
	public String toString()
	{
		// Any non-null filter, even an empty one, marks the label as filtered.
		if (_filter != null)
		{
			return _label +" [filtered]";
		}
		
		return _label;
	}
	
	/**
	 * Sets the filter for the schema.
	 * @param filter the string
	 */
	public void setFilter(String filter)
	{
		_filter = filter;
	}
	
	/**
	 * Returns the filter. 
	 * @return String
	 */
	public String getFilter()
	{
		return _filter;
	}
	
	/**
	 * Removes the filter.
	 */
	public void removeFilter()
	{
		// After removal the label shows without the filtered suffix.
		_filter = null;
	}
	
	public void setSchema(String schema)
	{
		_schema = schema;
	}
	
	public String getSchema()
	{
		return _schema;
	}
	
	public String getLoadAllSchema() {
		return _loadAllSchema;
	}

	public void setLoadAllSchema(String loadAllSchema) {
		this._loadAllSchema = loadAllSchema;
	}
}
