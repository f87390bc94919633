/*
 * Compares two structured types for DDL generation and reports their element order through the
 * property holder named STRUCTURED_TYPE. The constructor resolves the storage design once; the two
 * getElementsToString methods then use it to format element names. presetTypeElemsOrder fills the
 * left and right values and sets the selected and modified flags. When a selection tree node has
 * been set, left-side elements and order checks come from that node's children rather than from
 * the source type. Without one, they compare the two types' element arrays directly.
 */
package oracle.dbtools.crest.model.design.compare.ddl;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import oracle.dbtools.crest.model.Messages;
import oracle.dbtools.crest.model.ModelIdObjectSelection;
import oracle.dbtools.crest.model.design.Design;
import oracle.dbtools.crest.model.design.compare.PropertiesComparator;
import oracle.dbtools.crest.model.design.datatypes.StructuredType;
import oracle.dbtools.crest.model.design.datatypes.TypeElement;
import oracle.dbtools.crest.model.design.engineering.EngPropertyHolder;
import oracle.dbtools.crest.model.design.storage.StorageDesign;

/* Comparator for structured types */
public class DDLStructuredTypeComparator extends PropertiesComparator {

	/**
	 * Source and target may be null in most methods, but the constructor dereferences the source,
	 * so it must be non-null at construction.
	 */
	private StructuredType sourceType;
	private StructuredType targetType;
	/**
	 * Tree node for this type in the compare view; it stays null until setLeftSelectionObject is
	 * called.
	 */
	private CompareRelationalModels selectionObject;
	private StorageDesign storageDesign;

	/**
	 * Static, so every instance and getStaticPropertiesFilterList share the same list.
	 */
	protected static List propertiesFilterList = new ArrayList();

	public DDLStructuredTypeComparator(StructuredType source, StructuredType target) {
		super(source, target);
		this.sourceType = source;
		this.targetType = target;
		Design design = source.getDesign();
		// Formats element names for the source's selected RDBMS site; both string builders below
		// depend on it.
		storageDesign = design.getStorageDesign(source.getSelectedRDBMSSite());
		initPropertiesList();
		initPropertiesFilterList();
	}

	public static List getStaticPropertiesFilterList() {
		return propertiesFilterList;
	}

	@Override
	public List getPropertiesFilterList() {
		return propertiesFilterList;
	}

	@Override
	public void copySelectedProperties() {
		copyPropertiesFromLeftToRight();
		copyPropertiesFromStrTypeToStrType();
	}

	private void copyPropertiesFromStrTypeToStrType() {
		if (sourceType == null || targetType == null) {
			return;
		}

		for (Iterator it = propertiesList.iterator(); it.hasNext();) {
			EngPropertyHolder ph = (EngPropertyHolder) it.next();
			if (ph.isSelected()) {
			}
		}
	}

	/**
	 * preset type elements order
	 */
	public void presetTypeElemsOrder() {
		// With a selection node, the left value lists only the kept tree nodes and both flags are
		// reset to match the order check. Without one, the flags are only ever set to true, never
		// cleared.
		EngPropertyHolder ph = getPropertyHolderByName(STRUCTURED_TYPE);
		if (ph != null) {
			if (this.getLeftSelectionObject() != null) {
				ph.setRightValue(targetType != null ? getElementsToString(targetType) : "");
				CompareRelationalModels[] nodes = getTypeElemNodes(this.getSelectionObject());
				ph.setLeftValue(sourceType != null ? getElementsToString(nodes) : "");
				if (!equalElementsOrderNew(sourceType, targetType)) {
					ph.setSelected(true);
					ph.setModified(true);
				} else {
					ph.setSelected(false);
					ph.setModified(false);
				}
			} else {
				ph.setLeftValue(sourceType != null ? getElementsToString(sourceType) : "");
				ph.setRightValue(targetType != null ? getElementsToString(targetType) : "");
				if (!equalElementsOrderNew(sourceType, targetType)) {
					ph.setSelected(true);
					ph.setModified(true);
				}
			}
		}
	}

	/**
	 * Returns true if any element after index is unchanged. For statuses [NEW, UNCHANGED], index 0
	 * gives true because a new element sits ahead of an existing one.
	 */
	private boolean isBeforeUnchangedElement(int index, CompareRelationalModels[] elements) {
		for (int i = index + 1; i < elements.length; i++) {
			if (elements[i].getStatus() == ModelIdObjectSelection.STATE_UNCHANGED) {
				return true;
			}
		}
		return false;
	}

	private boolean equalElementsOrderNew(StructuredType sourseType, StructuredType targetType) {
		if (this.getLeftSelectionObject() != null) {
			CompareRelationalModels[] elemNodes = getTypeElemNodes(this.getSelectionObject());
			for (int i = 0; i < elemNodes.length; i++) {
				CompareRelationalModels eNode = elemNodes[i];
				// A new element placed before any unchanged one changes the existing order, so the
				// orders count as different.
				if (eNode.getStatus() == ModelIdObjectSelection.STATE_NEW && isBeforeUnchangedElement(i, elemNodes)) {
					return false;
				} else if (eNode.getStatus() == ModelIdObjectSelection.STATE_UNCHANGED) {
					continue;
				} else if (eNode.getStatus() == ModelIdObjectSelection.STATE_MODIFIED) {
					continue;
				}
			}
			return true;
		} else {
			return equalElementsOrder(sourseType, targetType);
		}
	}
	/**
	 * Walks positions in the source and treats them as matching if the imported id equals the
	 * source id, the names are equal, or the data type strings are equal. For source [A,B,C] and
	 * target [A,B], position 2 exceeds the target length and the method returns true.
	 */
	private boolean equalElementsOrder(StructuredType sourseEntity, StructuredType targetEntity) {

		if (sourseEntity != null && targetEntity != null) {
			TypeElement[] sourseElems = sourseEntity.getElements();
			TypeElement[] targetElems = targetEntity.getElements();
			for (int i = 0; i < sourseElems.length; i++) {
				if (i > targetElems.length - 1) {
					return true;
				}

				TypeElement sAttr = sourseElems[i];
				TypeElement tAttr = targetElems[i];
				if ((tAttr.getImportedId() != null && sAttr.getObjectID().equals(tAttr.getImportedId()))
						|| tAttr.getName().equals(sAttr.getName())
						|| tAttr.getDataType().toString().equals(sAttr.getDataType().toString())) {
					continue;
				}

				return false;
			}
		} else {
			return true;
		}
		return true;
	}

	/**
	 * Reads the children of the node's first child. Deleted nodes are dropped, and new nodes are
	 * kept only if selected.
	 */
	private CompareRelationalModels[] getTypeElemNodes(CompareRelationalModels elemNode) {
		List list = new ArrayList();
		CompareRelationalModels types = (CompareRelationalModels) elemNode.getChild(0);
		int nod_number = types.getNumberOfChildren();
		for (int i = 0; i < nod_number; i++) {
			CompareRelationalModels eNode = (CompareRelationalModels) types.getChild(i);
			if (eNode.getStatus() != ModelIdObjectSelection.STATE_DELETED) {
				if ((eNode.isSelected() && eNode.getStatus() == ModelIdObjectSelection.STATE_NEW)
						|| eNode.getStatus() != ModelIdObjectSelection.STATE_NEW) {
					list.add(eNode);
				}
			}
		}
		return (CompareRelationalModels[]) list.toArray((CompareRelationalModels[]) new CompareRelationalModels[0]);
	}

	/**
	 * Joins formatted element names with "; ", so elements A and B give "A; B" and an empty array
	 * gives "".
	 */
	private String getElementsToString(StructuredType strType) {
		StringBuffer sb = new StringBuffer();
		boolean first = true;
		for (Iterator it = Arrays.asList(strType.getElements()).iterator(); it.hasNext();) {
			TypeElement typeElem = (TypeElement) it.next();
			if (first) {
				sb.append(storageDesign.getFormatedName(typeElem.getName()));
				first = false;
			} else {
				sb.append("; ").append(storageDesign.getFormatedName(typeElem.getName()));
			}
		}

		return sb.toString();
	}

	/**
	 * Same format as above, but names come from the TypeElement behind each tree node.
	 */
	private String getElementsToString(CompareRelationalModels nodes[]) {
		StringBuffer sb = new StringBuffer();
		boolean first = true;
		for (int i = 0; i < nodes.length; i++) {
			TypeElement typeElem = (TypeElement) nodes[i].getObject();
			if (first) {
				sb.append(storageDesign.getFormatedName(typeElem.getName()));
				first = false;
			} else {
				sb.append("; ").append(storageDesign.getFormatedName(typeElem.getName()));
			}
		}

		return sb.toString();
	}

	public CompareRelationalModels getSelectionObject() {
		return selectionObject;
	}

	public void setLeftSelectionObject(CompareRelationalModels selectionObject) {
		this.selectionObject = selectionObject;
	}

	@Override
	public String getLeftName() {
		// Returns an empty label when the source is null or is named SDO_GEOMETRY or XMLTYPE,
		// compared ignoring case.
		return (sourceType != null && 
				!sourceType.getName().equalsIgnoreCase("SDO_GEOMETRY") && !sourceType.getName().equalsIgnoreCase("XMLTYPE")) 
				? MessageFormat.format(Messages.getString("DDLStructuredTypeComparator.SourceStructureType"), sourceType.getName()) : ""; //$NON-NLS-1$

	}
	@Override
	public String getRightName() {
		// Returns an empty label for a null target; otherwise it inserts the target name into the
		// localized message.
		return targetType != null ? MessageFormat.format(Messages.getString("DDLStructuredTypeComparator.TargetStructureType"), targetType.getName()) : ""; //$NON-NLS-1$
	}
}
