/*
 * Compares a source and a target method using the inherited property comparison. Each side is
 * labeled by its plain name, or by an empty string when that method is absent.
 * copySelectedProperties runs the inherited left-to-right copy and then the method-specific step.
 */
package oracle.dbtools.crest.model.design.compare.ddl;

import java.util.ArrayList;
import java.util.List;

import oracle.dbtools.crest.model.design.compare.PropertiesComparator;
import oracle.dbtools.crest.model.design.datatypes.Method;

public class DDLMethodComparator extends PropertiesComparator
{
	private Method source;
	private Method target;
	/**
	 * Stored by setLeftSelectionObject and returned by getSelectionObject. It is null until then.
	 */
	private CompareRelationalModels selectionObject;
	/**
	 * Static, so all method comparators share this list and both getters return the same instance.
	 */
	protected static List propertiesFilterList = new ArrayList();
	public DDLMethodComparator(Method source, Method target)
	{
		super(source, target);		
		this.source = source;
		this.target = target;
		initPropertiesList();
		initPropertiesFilterList();
	}
	public void copySelectedProperties()
	{
		copyPropertiesFromLeftToRight();
		copyPropertiesFromMethodToMethod();
	}
	public static List getStaticPropertiesFilterList()
	{
		return propertiesFilterList;
	}
	public List getPropertiesFilterList()
	{
		return propertiesFilterList;
	}
	private void copyPropertiesFromMethodToMethod()
	{
	}
	public String getLeftName() 
	{
		return (source != null)?source.getName():"";
	}
	public String getRightName() 
	{
		return (target != null)?target.getName():"";
	}
	public CompareRelationalModels getSelectionObject() 
	{
		return selectionObject;
	}


	public void setLeftSelectionObject(CompareRelationalModels selectionObject) 
	{
		this.selectionObject = selectionObject;
	}

}
