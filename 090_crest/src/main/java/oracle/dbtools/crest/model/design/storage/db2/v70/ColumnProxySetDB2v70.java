/*
 * Builds DB2 v7.0 column proxies for a storage design. Each createProxy overload makes a
 * ColumnProxyDB2v70, either from an existing Column or from a design, name and type. It then
 * attaches a fresh identity obtained from the storage design's identity set, so every proxy made
 * here starts with its own identity.
 */
package oracle.dbtools.crest.model.design.storage.db2.v70;

import oracle.dbtools.crest.model.design.Design;
import oracle.dbtools.crest.model.design.DesignObject;
import oracle.dbtools.crest.model.design.relational.Column;
import oracle.dbtools.crest.model.design.storage.RelationalObjectProxy;
import oracle.dbtools.crest.model.design.storage.StorageDesign;
import oracle.dbtools.crest.model.design.storage.db2.AbstractStorageDesignDB2;
import oracle.dbtools.crest.model.design.storage.db2.ColumnIdentityDB2;
import oracle.dbtools.crest.model.design.storage.db2.ColumnProxySetDB2;

public class ColumnProxySetDB2v70 extends ColumnProxySetDB2 {
    
    /**
     * Constructs DB2 v7.0 extension for ColumnProxySet.
     * @param design storage design
     */
    public ColumnProxySetDB2v70(StorageDesign design) {
        super(design);
    }    
    
    @Override
    public RelationalObjectProxy createProxy(DesignObject object) {
        // The object must be a Column; anything else throws ClassCastException here.
        Column column = (Column) object;
        ColumnProxyDB2v70 columnProxy = new ColumnProxyDB2v70(column, getStorageDesign());
        // The storage design must be an AbstractStorageDesignDB2, otherwise this cast fails before
        // the proxy is returned.
        ColumnIdentityDB2 identity = ((AbstractStorageDesignDB2) getStorageDesign()).getColumnIdentitySet()
                .createColumnIdentity();
        columnProxy.setColumnIdentity(identity);
        return columnProxy;
    }    
	
    @Override
    protected RelationalObjectProxy createProxy(Design design, String name, String type){
		ColumnProxyDB2v70 columnProxy = new ColumnProxyDB2v70(design, name, type, getStorageDesign());
		ColumnIdentityDB2 identity = ((AbstractStorageDesignDB2) getStorageDesign()).getColumnIdentitySet()
				.createColumnIdentity();
		columnProxy.setColumnIdentity(identity);
		return columnProxy;
	}	
}
