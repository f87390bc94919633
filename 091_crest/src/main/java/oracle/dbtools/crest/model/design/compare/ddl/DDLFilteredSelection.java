/*
 * Tree node that shows either all of its children or a subset chosen by a DDLFilter. setFilter
 * builds the subset once from the current children, so children added later are left out until
 * setFilter is called again. The count, lookup and index methods each choose between the full list
 * and the subset based on the filter.
 */
package oracle.dbtools.crest.model.design.compare.ddl;

import java.util.ArrayList;
import java.util.List;

import oracle.dbtools.crest.model.ModelIDObject;
import oracle.dbtools.crest.model.ModelObject;

public class DDLFilteredSelection extends CompareRelationalModels
{

	private DDLFilter filter;
	private List filterChilds = new ArrayList();
	
	public DDLFilteredSelection(String name)
	{
		super(name);
	}
	
	public DDLFilteredSelection(ModelIDObject object)
	{
		super(object);
	}
		
	public DDLFilteredSelection(String name, DDLFilter filter)
	{
		super(name);		
		this.filter = filter;
	}
	
	public int getNumberOfChildren() 
	{
		// a filter containing -1 shows all children
		if (filter == null || filter.getFilterList().contains(new Integer(-1)))
			return childs.size();
		return filterChilds.size();
	}
	public ModelObject getChild(int index) 
	{
		// The subset is used when a filter without -1 is set, or when there are no children. An
		// empty subset gives null here instead of an index error.
		if (filter != null && !filter.getFilterList().contains(new Integer(-1)) || childs.size() <= 0)
		{
			if (filterChilds.size() > 0)
				return (ModelObject)filterChilds.get(index);
			return null;
		}
		else
		{
			return (ModelObject)childs.get(index);
		}
	}
	public Object getChildPlain(int index) 
	{
		return getChild(index);
	}
	
	public int getIndexForChild(ModelObject child) 
	{
		if (filter != null && !filter.getFilterList().contains(new Integer(-1)) || childs.size() <= 0)
		{
			if (filterChilds.size() > 0)
				return filterChilds.indexOf(child);
			// -1 means the child is not in the list currently in use.
			return -1;
		}
		else
		{
			return childs.indexOf(child);
		}
	}
	public int getIndexForChild(Object child) 
	{
		if (filter != null && !filter.getFilterList().contains(new Integer(-1)) || childs.size() <= 0)
		{	
			if (filterChilds.size() > 0)
				return filterChilds.indexOf(child);		
			return -1;
		}
		else
		{
			return childs.indexOf(child);
		}
	}
	
	public boolean isLeaf()

	{
		return (getNumberOfChildren() == 0);
	}
	
	/**
	 * Rebuilds the subset from scratch. For example, children with statuses 1, 2, 2 and a filter
	 * of {2} give two filtered children, so getChild(1) returns the third original child. A null
	 * filter leaves the subset empty and shows every child.
	 */
	public void setFilter(DDLFilter filter)
	{
		filterChilds = new ArrayList();
		this.filter = filter;
		if (filter != null)
		{
			for (int i=0; i < childs.size(); i++)
			{
				if (filter.pass((CompareRelationalModels)childs.get(i)))
				{			
					filterChilds.add(childs.get(i));
				}
			}
		}
	}

}
