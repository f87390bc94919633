/*
 * Compares a source and a target collection type property by property, using the inherited
 * comparison, and gives each side a localized label. The constructor stores both types before it
 * builds the property and filter lists. copySelectedProperties first runs the inherited
 * left-to-right copy. It then walks the property list for selected entries, but only when both
 * types exist.
 */
package oracle.dbtools.crest.model.design.compare.ddl;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import oracle.dbtools.crest.model.Messages;
import oracle.dbtools.crest.model.design.compare.PropertiesComparator;
import oracle.dbtools.crest.model.design.datatypes.CollectionType;
import oracle.dbtools.crest.model.design.engineering.EngPropertyHolder;

public class DDLCollectionTypeComparator extends PropertiesComparator
{
	private CollectionType sourceType;
	private CollectionType targetType;	
	/**
	 * Selection node set through setLeftSelectionObject and returned by getSelectionObject. It
	 * stays null until that setter is called.
	 */
	private CompareRelationalModels selectionObject;
	/**
	 * Static, so every comparator of this class shares this one list.
	 */
	protected static List propertiesFilterList = new ArrayList();
	public DDLCollectionTypeComparator(CollectionType source, CollectionType target)
	{
		super(source, target);		
		this.sourceType = source;
		this.targetType = target;
		initPropertiesList();
		initPropertiesFilterList();
	}
	public static List getStaticPropertiesFilterList()
	{
		return propertiesFilterList;
	}
	public List getPropertiesFilterList()
	{
		return propertiesFilterList;
	}
	public void copySelectedProperties()
	{
		copyPropertiesFromLeftToRight();
		copyPropertiesFromCollTypeToCollType();
	}
	private void copyPropertiesFromCollTypeToCollType()
	{
		if (sourceType != null && targetType != null)
		{
			Iterator it = propertiesList.iterator();
			EngPropertyHolder ph;
			while (it.hasNext())
			{
				ph = (EngPropertyHolder)it.next();
				if (ph.isSelected())
				{
				}
			}
		}
	}
	public CompareRelationalModels getSelectionObject() 
	{
		return selectionObject;
	}
	public void setLeftSelectionObject(CompareRelationalModels selectionObject) 
	{
		this.selectionObject = selectionObject;
	}
	public String getLeftName()
	{
		// The localized source message takes the type name as its argument. A missing source gives
		// an empty string, never null, so callers can show it directly.
		return (sourceType != null)?MessageFormat.format(Messages.getString("DDLCollectionTypeComparator.SourceCollectionType"), sourceType.getName()):"";
	}
	public String getRightName()
	{
		return (targetType != null)?MessageFormat.format(Messages.getString("DDLCollectionTypeComparator.TargetCollectionType"), targetType.getName()):"";
	}
}
