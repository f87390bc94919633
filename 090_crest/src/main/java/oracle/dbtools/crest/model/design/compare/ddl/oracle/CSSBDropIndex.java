/*
 * Writes the statement that removes one index-like key found in the compared model. A primary or
 * unique key becomes ALTER TABLE ... DROP CONSTRAINT ... CASCADE, and any other key becomes DROP
 * INDEX. The map passed to the constructor is shared with the caller and keyed by object id: a key
 * already present is skipped and each handled key is added, so no key in that map is dropped twice
 * through this class.
 */
package oracle.dbtools.crest.model.design.compare.ddl.oracle;

import java.util.Map;

import oracle.dbtools.crest.model.design.KeyObject;
import oracle.dbtools.crest.model.design.compare.CompareObjectSelection;
import oracle.dbtools.crest.model.design.compare.PropertiesComparator;
import oracle.dbtools.crest.model.design.compare.ddl.AbstractCSSBOracle;
import oracle.dbtools.crest.model.design.relational.Index;
import oracle.dbtools.crest.model.design.relational.Table;
import oracle.dbtools.crest.model.design.storage.oracle.IndexProxyOracle;
import oracle.dbtools.crest.model.design.storage.oracle.StorageDesignOracle;
import oracle.dbtools.crest.swingui.compare.ddl.CDDLFileMaker;

public class CSSBDropIndex extends AbstractCSSBOracle {
    /**
     * Keys handled so far, by object id; the constructor stores the caller's map reference, so
     * entries added here are visible to the caller.
     */
    private Map fkMap;

    public CSSBDropIndex(Map fkMap) {
        this.fkMap = fkMap;
    }

    /**
     * A null node writes nothing. The key comes from the correspondent node, while the table name
     * comes from the selected node's table node.
     */
    @Override
    public void doAppend(StringBuffer buffer, Object node, boolean isForEditor) {
        if(node == null) {
            return;
        }
        CompareObjectSelection selectedNode = (CompareObjectSelection)node;
        CompareObjectSelection correspondentNode = selectedNode.getCorrespondentNode();

        KeyObject keyObject = (KeyObject)correspondentNode.getObject();

        if( keyObject != null && !fkMap.containsKey(keyObject.getObjectID())) {
            StringBuffer tmpBuf = new StringBuffer();
            String indexName = "";
            Table table = (Table)keyObject.getContainerObject();
            StorageDesignOracle storageDesign = (StorageDesignOracle)table.getDesign().getStorageDesign(table.getSelectedRDBMSSite(), table);
            if(keyObject.isPK() || keyObject.isUnique()) {
                appendStringWithSpace(tmpBuf, "ALTER");
                appendStringWithSpace(tmpBuf, "TABLE");
                appendStringWithSpace(tmpBuf, getTableName(selectedNode, storageDesign));
                appendStringWithSpace(tmpBuf, "DROP");
                appendStringWithSpace(tmpBuf, "CONSTRAINT");
                appendStringWithSpace(tmpBuf, storageDesign.getFormatedName(keyObject.getName()));

                // ddl is taken before CASCADE is appended, so only the formatted text carries
                // CASCADE.
                String ddl = tmpBuf.toString();


                appendStringWithSpace(tmpBuf, "CASCADE");
                appendToBuffer(buffer, tmpBuf, ddl);
                appendNewLine(tmpBuf, isForEditor, 0);
                appendLineFinisher(tmpBuf, isForEditor);
                appendToBuffer(buffer, tmpBuf, ddl);
                CDDLFileMaker.incrementAlterTable();
            } 
            else {
            	// The index name is the proxy's user-qualified name, formatted as one string
            	// rather than part by part.
            	appendDrop(tmpBuf); 
            	appendStringWithSpace(tmpBuf, "INDEX");
                IndexProxyOracle indexProxy = (IndexProxyOracle)storageDesign.getIndexProxySet().getProxy(keyObject.getObjectID());
                indexName = storageDesign.getFormatedName(indexProxy.getUserNameAndName());
                appendStringWithSpace(tmpBuf, indexName);

                String ddl = tmpBuf.toString();

                appendToBuffer(buffer, tmpBuf, ddl);
                appendNewLine(tmpBuf, isForEditor, 0);
                appendLineFinisher(tmpBuf, isForEditor);
                appendToBuffer(buffer, tmpBuf, ddl);
                CDDLFileMaker.incrementDropIndex();
            }
            // Recorded after either branch, so a later call for the same key id writes nothing.
            fkMap.put(keyObject.getObjectID(), keyObject);
        }
    }

    @Override
    public boolean canHandle(Object node) {
        if(((CompareObjectSelection)node).getCorrespondentNode().getObject() instanceof Index)
            return true;
        return false;
    }

    /**
     * Schema and name are joined with a dot and the whole string is formatted in one call, with
     * the dot present whatever the chosen schema is; a missing table node gives an empty name.
     */
    private String getTableName(CompareObjectSelection node, StorageDesignOracle storageDesign) {
        String tabName = "";
        CompareObjectSelection originalNode = node.getTableNode();
        if(originalNode != null)
            tabName = (storageDesign.getFormatedName(originalNode.getChoosedPropertyValue(PropertiesComparator.SCHEMA) + '.' + originalNode.getChoosedPropertyValue(PropertiesComparator.NAME)));

        return tabName;
    }

}
