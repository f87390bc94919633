/*
 * Copies a DB2 v7.0 column proxy's storage settings onto the matching proxy in another storage
 * design. copy finds the target physical column by this column's name and then that column's proxy
 * by object ID. It then transfers the naming, default, label and identity-use settings and the
 * changed flags. Next it links the target to an identity with the same name, creating one if
 * needed, and finally marks the target as not raw. Both constructors only pass their arguments to
 * ColumnProxyDB2.
 */
package oracle.dbtools.crest.model.design.storage.db2.v70;

import oracle.dbtools.crest.model.design.Design;
import oracle.dbtools.crest.model.design.relational.Column;
import oracle.dbtools.crest.model.design.storage.RelationalObjectProxy;
import oracle.dbtools.crest.model.design.storage.StorageDesign;
import oracle.dbtools.crest.model.design.storage.db2.ColumnIdentityDB2;
import oracle.dbtools.crest.model.design.storage.db2.ColumnProxyDB2;

public class ColumnProxyDB2v70 extends ColumnProxyDB2 {

	/**
	 * 
	 * @param column
	 * @param design
	 */
	public ColumnProxyDB2v70(Column column, StorageDesign design) {
		super(column, design);
	}

	public ColumnProxyDB2v70(Design design, String name, String type,
			StorageDesign storageDesign) {
		super(design, name, type, storageDesign);
	}

	
	@Override
	public void copy(StorageDesign storageDesign) {
		// The lookup is by name, so the target design's physical column must share this column's
		// name for its proxy to be found.
		Column physicalColumn = (Column) storageDesign.getPhysicalDesign()
		.getColumnSet().getByName(this.getObject().getName());
		ColumnProxyDB2v70 targetProxy = null;
		RelationalObjectProxy targetProxySuper = ((StorageDesignDB2v70) storageDesign)
				.getColumnProxySet().getProxy(physicalColumn.getObjectID());
		// If there is no target proxy, or this proxy is raw, targetProxy stays null and the whole
		// copy is skipped.
		if (targetProxySuper != null && !isRawObject()) {
			targetProxy = (ColumnProxyDB2v70) targetProxySuper;
		}
		if (targetProxy != null) {
			targetProxy.setName(getName());
			targetProxy.setBitData(getBitData());
			targetProxy.setDefault(getDefault());
			targetProxy.setDefaultValue(getDefaultValue());
			targetProxy.setDefaultValueConstant(getDefaultValueConstant());
			targetProxy.setProgram(getProgram());
			targetProxy.setConstant(getConstant());
			targetProxy.setLabel(getLabel());
			targetProxy.setUseIdentity(isUseIdentity());
			// The identity reads these changed flags from its column proxy, so they go with the
			// copy; otherwise the target identity answers from the target's column.
			targetProxy.setGenerateAlwaysChanged(isGenerateAlwaysChanged());
			targetProxy.setStartWithChanged(isStartWithChanged());
			targetProxy.setIncrementByChanged(isIncrementByChanged());
			targetProxy.setMaxValueChanged(isMaxValueChanged());
			targetProxy.setMinValueChanged(isMinValueChanged());
			targetProxy.setCycleChanged(isCycleChanged());
			targetProxy.setCacheChanged(isCacheChanged());
			// Only the identity's name is carried over here; none of its other values are copied
			// by this method.
			if (getColumnIdentity() != null) {
				ColumnIdentityDB2 targetIdentity = (ColumnIdentityDB2) ((StorageDesignDB2v70) storageDesign)
						.getColumnIdentitySet().getByName(getColumnIdentity().getName());
				// if identity doesn't exist in target, create one named like the source identity
				if (targetIdentity == null) {
					targetIdentity = ((StorageDesignDB2v70) storageDesign)
							.getColumnIdentitySet().createColumnIdentity();					
					targetIdentity.setName(getColumnIdentity().getName());
					// The newly created identity is marked raw, while the proxy itself is set not
					// raw at the end.
					targetIdentity.setRawObject(true);
					// The link is set in both directions, so the identity and the proxy refer to
					// each other.
					targetIdentity.setColumn(targetProxy);
					targetProxy.setColumnIdentity(targetIdentity);
				} else {
					// reference identity that already exists in target
					targetIdentity.setColumn(targetProxy);
					targetProxy.setColumnIdentity(targetIdentity);
				}
			}
			targetProxy.setComment(getComment());
			targetProxy.setCommentInRDBMS(getCommentInRDBMS());
			// Clearing the raw flag comes last, after every value and the identity link have been
			// written.
			targetProxy.setRawObject(false);
		}	
	}	

}
