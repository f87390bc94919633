/*
 * Column node in the comparison tree. Changing its selection makes the owning table's comparator
 * rebuild its column order.
 */
package oracle.dbtools.crest.model.design.compare.ddl;

import oracle.dbtools.crest.model.ModelIDObject;
import oracle.dbtools.crest.model.ModelObject;

public class DDLColumnSelection  extends CompareRelationalModels
{
	public DDLColumnSelection(ModelIDObject object)
	{
		super(object);
	}
	public DDLColumnSelection(String name)
	{
		super(name);
	}
	public void setSelected(boolean selected)
	{
		super.setSelected(selected);
		// The table node is the grandparent of this column node. With no parent, or no
		// grandparent, the refresh is skipped. The table node's comparator must be a
		// DDLTableComparator, or the cast fails.
		CompareRelationalModels tablenode = getTableSelectionNode();
		if (tablenode != null)
		{
			DDLTableComparator tc = (DDLTableComparator)tablenode.getPropertiesComparator();			
			tc.presetColumnsOrder();
		}
	}	
	private CompareRelationalModels getTableSelectionNode()
	{
		if (getParent() != null)
		{
			return (CompareRelationalModels)((ModelObject)getParent()).getParent();
		}
		return null;
	}
}
