/*
 * Holds a list of status codes and accepts a comparison node when its status equals any one of
 * them. An empty filter accepts nothing.
 */
package oracle.dbtools.crest.model.design.compare.ddl;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DDLFilter
{

	private List filteredList = new ArrayList();
	
	public void addFilter(int filter)
	{
		// Duplicates are kept; they do no harm, because pass stops at the first match.
		filteredList.add(new Integer(filter));		
	}
	public List getFilterList()
	{
		return filteredList;
	}	
	public boolean pass(CompareRelationalModels object)
	{
		Iterator it = filteredList.iterator();
		Integer filter;		
		while (it.hasNext())
		{
			filter = (Integer)it.next();
			if (filter.intValue() == object.getStatus())
			{
				return true;
			}
		}
		return false;
	}
	
	
}
