/*
 * Compares a source and a target type element through property holders built in the constructor,
 * followed by the filter list. copySelectedProperties runs the inherited left-to-right copy, then
 * copyScopeFromTypeElemToTypeElem. Either side may be null, and its name then shows as "".
 */
package oracle.dbtools.crest.model.design.compare.ddl;

import java.util.ArrayList;
import java.util.List;

import oracle.dbtools.crest.model.design.compare.PropertiesComparator;
import oracle.dbtools.crest.model.design.datatypes.TypeElement;

public class DDLTypeElementComparator extends PropertiesComparator {

	private TypeElement source;
	private TypeElement target;
	private CompareRelationalModels selectionObject;

	/**
	 * Static, so all instances of this class share one filter list, which both getters return.
	 */
	protected static List propertiesFilterList = new ArrayList();

	public DDLTypeElementComparator(TypeElement source, TypeElement target) {
		super(source, target);
		this.source = source;
		this.target = target;
		initPropertiesList();
		initPropertiesFilterList();
	}

	public static List getStaticPropertiesFilterList() {
		return propertiesFilterList;
	}

	public List getPropertiesFilterList() {
		return propertiesFilterList;
	}

	public void copySelectedProperties() {
		copyPropertiesFromLeftToRight();
		copyScopeFromTypeElemToTypeElem();
	}

	private void copyScopeFromTypeElemToTypeElem() {}

	public String getLeftName() {
		return source != null ? source.getName() : ""; //$NON-NLS-1$
	}

	public String getRightName() {
		return target != null ? target.getName() : ""; //$NON-NLS-1$
	}

	public CompareRelationalModels getSelectionObject() {
		return selectionObject;
	}

	public void setLeftSelectionObject(CompareRelationalModels leftSelectionObject) {
		this.selectionObject = leftSelectionObject;
	}
}
