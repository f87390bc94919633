/*
 * A tree node for a type element in a model comparison; changing its selection also refreshes the
 * type element order of the structured type comparator two levels up.
 */
package oracle.dbtools.crest.model.design.compare.ddl;

import oracle.dbtools.crest.model.ModelIDObject;
import oracle.dbtools.crest.model.ModelObject;

public class DDLTypeElementSelection extends CompareRelationalModels {

	public DDLTypeElementSelection(ModelIDObject object) {
		super(object);
	}

	public DDLTypeElementSelection(String name) {
		super(name);
	}

	/**
	 * The grandparent node's comparator is cast to DDLStructuredTypeComparator, so this node must
	 * sit under a group inside a structured type node. Without a parent, nothing is refreshed.
	 */
	public void setSelected(boolean selected) {
		super.setSelected(selected);

		CompareRelationalModels strTypeNode = getStrTypeSelectionNode();
		if (strTypeNode != null) {
			DDLStructuredTypeComparator strTypeComp = (DDLStructuredTypeComparator) strTypeNode.getPropertiesComparator();
			strTypeComp.presetTypeElemsOrder();
		}
	}

	private CompareRelationalModels getStrTypeSelectionNode() {
		if (this.getParent() != null) {

			return (CompareRelationalModels) ((ModelObject) this.getParent()).getParent();
		} else return null;
	}
}
