/*
 * Exposes the predicate maps of one PredicateObjectMap as table rows, with a value column and a
 * mapping-type column. Nothing is cached: the row count and cell values are read from the node on
 * each call. An edit rebuilds the row's map node from both columns and puts it back at the same
 * child position. Every change to the node, whether an edit or a removal, ends with
 * fireTableDataChanged.
 */
package oracle.dbtools.rdfgraph.r2rml.editor.predicate;

import javax.swing.table.AbstractTableModel;

import oracle.dbtools.rdfgraph.RdfgraphArb;
import oracle.dbtools.rdfgraph.r2rml.R2RMLArb;
import oracle.dbtools.rdfgraph.r2rml.language.ColumnNameNode;
import oracle.dbtools.rdfgraph.r2rml.language.PredicateMap;
import oracle.dbtools.rdfgraph.r2rml.language.PredicateObjectMap;
import oracle.dbtools.rdfgraph.r2rml.language.R2RMLNode;
import oracle.dbtools.rdfgraph.r2rml.language.StringTemplateNode;
import oracle.dbtools.rdfgraph.utils.RDFStringUtils;

public class PredicateMapTableModel extends AbstractTableModel
{

	/**
	 * The column count comes from this array, and its order matches VALUE_COL_IDX 0 and
	 * TYPE_COL_IDX 1.
	 */
	private final String[] headers = new String[] { 
		R2RMLArb.getString("PREDICATE_VALUE"),  //$NON-NLS-1$
		RdfgraphArb.getString("TYPE")}; //$NON-NLS-1$
	

	private final PredicateObjectMap node;

	public PredicateMapTableModel(PredicateObjectMap node)
	{
		super();
		this.node = node;
	}
	

	@Override
	public int getRowCount()
	{

		// The count is read live, so any code that changes the node must fire a table change, as
		// the add button does.
		return node.getPredicateMaps().size();
	}

	@Override
	public int getColumnCount()
	{

		return headers.length;
	}

	@Override
	public Object getValueAt(int row, int col)
	{
	
		// Any column other than 0 or 1 gets the literal string "NULL".
		switch (col)
		{
		case 0: // Value
			return ((PredicateMap)node.getPredicateMaps().get(row)).getSimpleValue();
		case 1: // Type
			return ((PredicateMap)node.getPredicateMaps().get(row)).getMappingType();
		}
		
		return "NULL";
	}


	/**
	 *   Updates the value or the mapping type of a row. The predicate map
	 *   of the row is rebuilt according to the resulting mapping type,
	 *   using the current value of the other column.
	 */
	@Override
	public void setValueAt(Object value, int row, int col)
	{
		String template_value;
		String value_value;
		
		
		// Current variable value
		if (col == PredicateMapListEditor.VALUE_COL_IDX) value_value = (String)(value);
		else value_value = (String)(getValueAt(row, PredicateMapListEditor.VALUE_COL_IDX));	
				
				
		// Current variable type
		if (col == PredicateMapListEditor.TYPE_COL_IDX) template_value = (String)(value);
		else template_value = (String)(getValueAt(row, PredicateMapListEditor.TYPE_COL_IDX)); 

		PredicateMap predicateMap =  (PredicateMap)node.getPredicateMaps().get(row);
		
		// Update constant shortcut directly
		// without changing any nodes in the model
		if(template_value.equals(R2RMLArb.getString("CONSTANT")) && predicateMap.isShortcut()) 
		{	
			node.getPredicateMaps().get(row).setValue(value_value);

		}
		
		// Remove predicate_map node and replace with new constant map
		if(template_value.equals(R2RMLArb.getString("CONSTANT")) && !predicateMap.isShortcut()) 
		{
	
			
			// removeChild returns the old position, and reinserting at that index keeps row order
			// stable. The replacement is a blank node named "_:" plus a random id.
			int index =  node.removeChild(predicateMap);
			predicateMap =  new PredicateMap("_:" + RDFStringUtils.generateRandomId()); //$NON-NLS-1$
			node.addChildEdge("<http://www.w3.org/ns/r2rml#predicateMap>", predicateMap, index); //$NON-NLS-1$
			predicateMap.addChildEdge("<http://www.w3.org/ns/r2rml#constant>", new R2RMLNode(value_value)); //$NON-NLS-1$

			
			
		}
		
		// The template and column branches always replace the node, even when only the value
		// changed. A type string that matches no branch leaves the node as it was.
		if(template_value.equals(R2RMLArb.getString("TEMPLATE")))
		{
			int index =  node.removeChild(predicateMap);
			predicateMap =  new PredicateMap("_:" + RDFStringUtils.generateRandomId()); //$NON-NLS-1$
			node.addChildEdge("<http://www.w3.org/ns/r2rml#predicateMap>", predicateMap, index); //$NON-NLS-1$
			predicateMap.addChildEdge("<http://www.w3.org/ns/r2rml#template>", new StringTemplateNode(value_value)); //$NON-NLS-1$
		}
			
		
		if(template_value.equals(R2RMLArb.getString("COLUMN")))
		{
			
			int index =  node.removeChild(predicateMap);
			predicateMap =  new PredicateMap("_:" + RDFStringUtils.generateRandomId()); //$NON-NLS-1$
			node.addChildEdge("<http://www.w3.org/ns/r2rml#predicateMap>", predicateMap, index); //$NON-NLS-1$
			predicateMap.addChildEdge("<http://www.w3.org/ns/r2rml#column>", new ColumnNameNode(value_value)); //$NON-NLS-1$
			
		}
		
	     // A table-wide event is fired because the row's underlying node object may have been
	     // replaced.
	     fireTableDataChanged();
		
		
	}
	

	public void removeRow(int row)
	{
		
		// The map is looked up by row and then removed from the node as a child object.
		R2RMLNode n = node.getPredicateMaps().get(row);
		node.removeChild(n);
		fireTableDataChanged();
		
	
	}
	

	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex)
	{
		return true;
	}

	

	@Override
	public String getColumnName(int column)
	{
		return headers[column];
	}

}
