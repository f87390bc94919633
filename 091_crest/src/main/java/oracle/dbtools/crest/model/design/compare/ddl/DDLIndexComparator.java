/*
 * Compares a source and a target index on name, comments and notes, index state and column list.
 * Column lists are rendered as text, using the storage design to format column names. When
 * getLeftSelectionObject returns a node, presetColumnsOrder renders the source side from the
 * column nodes of the comparison tree instead. That drops deleted columns and new columns that are
 * not selected. copySelectedProperties writes the selected state and column changes into the
 * target index.
 */
package oracle.dbtools.crest.model.design.compare.ddl;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import oracle.dbtools.crest.model.ModelIDObject;
import oracle.dbtools.crest.model.ModelIdObjectSelection;
import oracle.dbtools.crest.model.design.ContainedObject;
import oracle.dbtools.crest.model.design.Design;
import oracle.dbtools.crest.model.design.compare.MergingModels;
import oracle.dbtools.crest.model.design.compare.PropertiesComparator;
import oracle.dbtools.crest.model.design.compare.PropertyHolder;
import oracle.dbtools.crest.model.design.engineering.EngPropertyHolder;
import oracle.dbtools.crest.model.design.relational.Column;
import oracle.dbtools.crest.model.design.relational.Index;
import oracle.dbtools.crest.model.design.storage.StorageDesign;

public class DDLIndexComparator extends PropertiesComparator
{
	
	private Index sourceIndex;
	private Index targetIndex;
	/**
	 * Passed to MergingModels.haveIdenticalColumnsAndSortType each time the two column lists are
	 * compared.
	 */
	private Map objectsMap;	
	private CompareRelationalModels selectionObject;	
	private StorageDesign storageDesign;
	protected static List propertiesFilterList = new ArrayList();
	/**
	 * At least one index must be non-null, because the design is read from whichever index exists.
	 */
	public DDLIndexComparator(Index index, Index key, Map objectsMap)
	{
		super(index, key);
		this.sourceIndex = index;
		this.targetIndex = key;
		this.objectsMap = objectsMap;
		// The storage design comes from the source index, or from the target index when only
		// the target exists.
		Index designIndex = (index != null) ? index : key;
		Design design = designIndex.getDesign();				
		this.storageDesign = design.getStorageDesign(designIndex.getSelectedRDBMSSite());
		initPropertiesList();
		initPropertiesFilterList();
	}

	/**
	 * Each entry is marked excluded when comparison is turned off for it. Otherwise it is compared
	 * only when both indexes exist. A missing side shows as an empty string.
	 */
	protected void initPropertiesList()
	{
		initNameProperty();
		initCommentsAndNotes();

		EngPropertyHolder ph = new PropertyHolder(INDEX_STATUS);
		ph.setLeftValue((sourceIndex != null) ? sourceIndex.getIndexState() : "");
		ph.setRightValue((targetIndex != null) ? targetIndex.getIndexState() : "");
		if  (isExcludedFromComparison(INDEX_STATUS)) { ph.setExcluded(true); }
		else if (targetIndex != null && sourceIndex != null) 
		{
			if (!targetIndex.getIndexState().equals(sourceIndex.getIndexState()))
			{
				ph.setModified(true);
				ph.setSelected(true);				
			}
		}
		propertiesList.add(ph);

		// Differing columns are marked modified, selected and non-editable. They are applied later
		// by synchronizing columns, not by copying this text.
		ph = new PropertyHolder(COLUMNS);		
		ph.setLeftValue((sourceIndex != null) ? getElementsToString(sourceIndex) : "");
		ph.setRightValue((targetIndex != null) ? getElementsToString(targetIndex) : "");
		if  (isExcludedFromComparison(COLUMNS)) { ph.setExcluded(true); }
		else if (targetIndex != null && sourceIndex != null) 
		{
			if (!MergingModels.haveIdenticalColumnsAndSortType(sourceIndex, targetIndex, objectsMap))
			{
				ph.setModified(true);
				ph.setSelected(true);
				ph.setEditable(false);
			}
		}
		propertiesList.add(ph);
	}
	public static List getStaticPropertiesFilterList()
	{
		return propertiesFilterList;
	}
	public List getPropertiesFilterList()
	{
		return propertiesFilterList;
	}

	/**
	 * Joins the index columns with "; ". Primary-key and unique indexes list names only. Other
	 * indexes add each column's sort order, so columns A and B with orders s1 and s2 give "A s1; B
	 * s2". An index with no columns gives an empty string.
	 */
	private String getElementsToString(Index keyObject)
	{
		StringBuffer sb = new StringBuffer();
		Iterator it = keyObject.getElementsCollection().iterator();
		boolean first = true;
		Column co;
		while (it.hasNext())
		{
			co = (Column)it.next();
			if (keyObject.isPK() || keyObject.isUnique())
			{
				if (first)
				{
					sb.append(storageDesign.getFormatedName(co.getName()));
					first = false;
				}
				else
				{
					sb.append("; ").append(storageDesign.getFormatedName(co.getName()));
				}
			}
			else
			{
				if (first)
				{
					sb.append(storageDesign.getFormatedName(co.getName()))
					.append(" ")
					.append(keyObject.getColumnSortOrder(co));					
					first = false;
				}
				else
				{
					sb.append("; ")
					.append(storageDesign.getFormatedName(co.getName()))
					.append(" ")
					.append(keyObject.getColumnSortOrder(co));
				}
			}
		}
		return sb.toString();
	}
	public void copySelectedProperties()
	{
		// The inherited left-to-right copy runs first, then the index-specific state and column
		// changes.
		copyPropertiesFromLeftToRight();
		copyPropertiesFromIndexToKey();
	}
	
	private void copyPropertiesFromIndexToKey()
	{
		// Nothing is applied when either index is missing.
		if (targetIndex != null && sourceIndex != null)
		{
			Iterator it = propertiesList.iterator();
			EngPropertyHolder ph;
			while (it.hasNext())
			{
				ph = (EngPropertyHolder)it.next();
				if (ph.isSelected())
				{
					if (ph.getName().equals(INDEX_STATUS))
					{
						targetIndex.setIndexState(sourceIndex.getIndexState());
					}
					else if (ph.getName().equals(COLUMNS))
					{
						// Rebuilds the target's columns from the source instead of copying the
						// displayed text.
						MergingModels.synchronizeColumnsFromIndexToKey(sourceIndex, targetIndex);
					}
				}
			}
		}
	}
	public String getLeftName()
	{
		return (sourceIndex != null) ? sourceIndex.getLongName() : "";
	}
	public String getRightName()
	{
		return (targetIndex != null) ? targetIndex.getLongName() : "";
	}
	/**
	 * A missing source index always needs a rename; otherwise the inherited rule decides.
	 */
	protected boolean hasToBeRename()
	{
		if (sourceIndex == null)
		{
			return true;
		}
		return super.hasToBeRename();
	}
	/**
	 * An index present only on the target is dropped; otherwise the inherited rule decides.
	 */
	protected boolean hasToBeDrop()
	{
		if (sourceIndex == null && targetIndex != null)
		{
			return true;
		}
		return super.hasToBeDrop();
	}
	public String getChoosedPropertyValue(String propertyName)
	{
		return super.getChoosedPropertyValue(propertyName);
	}

	/**
	 * Recomputes the COLUMNS entry in place; it does nothing if the entry is absent. With a left
	 * selection node, the right side is re-rendered from the index. The left side is rendered from
	 * the kept column nodes. The modified and selected flags are then set or cleared from the full
	 * index comparison. Without a node, both sides come straight from the indexes, and flags are
	 * only ever set, never cleared.
	 */
	public void presetColumnsOrder()
	{
		EngPropertyHolder ph = getPropertyHolderByName(COLUMNS);
		if (ph != null)
		{
			if (getLeftSelectionObject() != null)
			{
				ph.setRightValue((targetIndex != null) ? getElementsToString(targetIndex) : "");
				if (sourceIndex != null)
				{
					// Keeps the index's own element order but drops columns whose node was
					// filtered out. For example, a unique index on A, B, C where B is a deleted
					// column gives "A; C".
					CompareRelationalModels [] nodes = getColumnNodes(sourceIndex, getTableNode());
					ph.setLeftValue(getElementsToString(sourceIndex, nodes));
				}
				else
				{
					ph.setLeftValue("");
				}
				if (targetIndex != null && sourceIndex != null) 
				{
					if (!MergingModels.haveIdenticalColumnsAndSortType(sourceIndex, targetIndex, objectsMap))
					{
						ph.setModified(true);
						ph.setSelected(true);
					}
					else
					{
						ph.setModified(false);
						ph.setSelected(false);					
					}
					ph.setEditable(false);
				}
			}
			else
			{
				ph.setLeftValue((sourceIndex != null) ? getElementsToString(sourceIndex) : "");
				ph.setRightValue((targetIndex != null) ? getElementsToString(targetIndex) : "");
				if (targetIndex != null && sourceIndex != null) 
				{
					if (!MergingModels.haveIdenticalColumnsAndSortType(sourceIndex, targetIndex, objectsMap))
					{
						ph.setModified(true);
						ph.setSelected(true);
						ph.setEditable(false);
					}
				}
			}
		}
	}
	
	/**
	 * The table node's first child must be its column list. A column node is kept unless it is
	 * deleted, or new and not selected. Each index element is then matched to a kept node, and
	 * elements with no match are skipped, so the result follows index order.
	 */
	private CompareRelationalModels [] getColumnNodes(Index index, CompareRelationalModels tableNode)
	{
		List templist = new ArrayList();
		CompareRelationalModels columns = (CompareRelationalModels)tableNode.getChild(0);		
		int nod_number = columns.getNumberOfChildren();
		CompareRelationalModels cnode;
		for (int i=0; i < nod_number; i++)
		{
			cnode = (CompareRelationalModels)columns.getChild(i);
			// skip deleted columns and new columns that are not selected
			if (cnode.getStatus() != ModelIdObjectSelection.STATE_DELETED && 
					(cnode.isSelected() && cnode.getStatus() == ModelIdObjectSelection.STATE_NEW || 
					cnode.getStatus() != ModelIdObjectSelection.STATE_NEW))
			{
				templist.add(cnode);				
			}
		}		
		List list = new ArrayList();
		ContainedObject [] cos = index.getElements();
		CompareRelationalModels node;
		for (int i=0; i < cos.length; i++)
		{						
			node = getNode(templist, cos[i]);
			if (node != null)
				list.add(node);
		}	
		return (CompareRelationalModels [])list.toArray(new CompareRelationalModels [0]);		
	}
	
	/**
	 * Matches by reference (==), not equals, and returns the first match or null.
	 */
	private CompareRelationalModels getNode(List list, ModelIDObject tofind)
	{
		Iterator it = list.iterator();
		CompareRelationalModels node;
		while (it.hasNext())
		{
			node = (CompareRelationalModels)it.next();
			if (node.getObject() == tofind)
			{
				return node;
			}
		}
		return null;
	}
	/**
	 * Same layout as the single-argument version, but only the given nodes' columns appear, in
	 * array order.
	 */
	private String getElementsToString(Index keyObject, CompareRelationalModels [] nodes)
	{
		StringBuffer sb = new StringBuffer();
		boolean first = true;
		ContainedObject co;
		for (int i=0; i < nodes.length; i++)
		{
			co = (ContainedObject)nodes[i].getObject();
			if (keyObject.isPK() || keyObject.isUnique())
			{
				if (first)
				{
					sb.append(storageDesign.getFormatedName(co.getName()));
					first = false;
				}
				else
				{
					sb.append("; ").append(storageDesign.getFormatedName(co.getName()));
				}
			}
			else
			{
				if (first)
				{
					sb.append(storageDesign.getFormatedName(co.getName()))
					.append(" ")
					.append(keyObject.getColumnSortOrder(co));					
					first = false;
				}
				else
				{
					sb.append("; ")
					.append(storageDesign.getFormatedName(co.getName()))
					.append(" ")
					.append(keyObject.getColumnSortOrder(co));
				}
			}
		}
		return sb.toString();
	}
	
	/**
	 * The table node is the grandparent of the left selection node. It is null when no left
	 * selection node exists.
	 */
	private CompareRelationalModels getTableNode ()
	{
		if (getLeftSelectionObject() != null)
		{
			return (CompareRelationalModels)((CompareRelationalModels)getLeftSelectionObject().getParent()).getParent();
		}
		return null;
	}
	
	public CompareRelationalModels getSelectionObject() 
	{
		return selectionObject;
	}
	/**
	 * Sets only the field returned by getSelectionObject. presetColumnsOrder and getTableNode read
	 * getLeftSelectionObject instead.
	 */
	public void setLeftSelectionObject(CompareRelationalModels selectionObject) 
	{
		this.selectionObject = selectionObject;
	}	

}
