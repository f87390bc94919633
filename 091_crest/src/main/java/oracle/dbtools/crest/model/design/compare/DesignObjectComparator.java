/*
 * Compares two DesignObject instances using the inherited property comparison, and copies selected
 * properties from left to right. The filter list is one static list shared by every instance,
 * returned by both the static and the instance getter.
 */
package oracle.dbtools.crest.model.design.compare;

import java.util.ArrayList;
import java.util.List;

import oracle.dbtools.crest.model.design.DesignObject;

public  class DesignObjectComparator extends PropertiesComparator 
{
	protected static List propertiesFilterList = new ArrayList();
	public DesignObjectComparator(DesignObject left_do, DesignObject right_do) 
	{
		super(left_do, right_do);	
		initPropertiesList();
		initPropertiesFilterList();
	}

	public void copySelectedProperties()
	{
		copyPropertiesFromLeftToRight();
	}
	public static List getStaticPropertiesFilterList()
	{
		return propertiesFilterList;
	}
	public List getPropertiesFilterList()
	{
		return propertiesFilterList;
	}
}
