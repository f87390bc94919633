/*
 * Generates Oracle ALTER TABLE statements for one column that a model comparison marked as new or
 * changed, and appends them to a caller's buffer. doAppend reads the compared column and its table
 * and sets the inherited storageDesign. It then routes to appendAddColumn for a column that can be
 * created, or to appendModifyColumn otherwise. appendModifyColumn turns the selected property
 * differences from getPropertiesMap into RENAME, COMMENT ON and MODIFY statements, then re-adds
 * column constraints through appendColumnConstraint. Every helper formats names through
 * storageDesign, so each depends on doAppend having set it for the current table first.
 */
package oracle.dbtools.crest.model.design.compare.ddl.oracle;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import oracle.dbtools.crest.exports.ddl.DDLAdvancedGenerator;
import oracle.dbtools.crest.exports.ddl.oracle.SSBAutoIncrementColumnOracle;
import oracle.dbtools.crest.model.design.ContainerObject;
import oracle.dbtools.crest.model.design.compare.CompareObjectSelection;
import oracle.dbtools.crest.model.design.compare.PropertiesComparator;
import oracle.dbtools.crest.model.design.compare.ddl.oracle.v10g.CSSBCreateRenameTableOraclev10g;
import oracle.dbtools.crest.model.design.compare.ddl.oracle.v10g.CSSBCreateTableOraclev10g;
import oracle.dbtools.crest.model.design.datatypes.CollectionType;
import oracle.dbtools.crest.model.design.datatypes.Datatype;
import oracle.dbtools.crest.model.design.datatypes.StructuredType;
import oracle.dbtools.crest.model.design.engineering.EngPropertiesComparator;
import oracle.dbtools.crest.model.design.engineering.EngPropertyHolder;
import oracle.dbtools.crest.model.design.relational.Column;
import oracle.dbtools.crest.model.design.relational.Table;
import oracle.dbtools.crest.model.design.storage.RelationalObjectProxy;
import oracle.dbtools.crest.model.design.storage.oracle.ColumnProxyOracle;
import oracle.dbtools.crest.model.design.storage.oracle.TableProxyOracle;
import oracle.dbtools.crest.model.design.storage.oracle.v9i.ColumnProxyOraclev9i;
import oracle.dbtools.crest.model.design.storage.oracle.v9i.StorageDesignOraclev9i;
import oracle.dbtools.crest.model.design.storage.oracle.v9i.TableProxyOraclev9i;
import oracle.dbtools.crest.swingui.compare.ddl.CDDLFileMaker;
import oracle.dbtools.crest.swingui.ddl.DDLFileMaker;

public class CSSBAlterColumn extends AbstractCSSBOraclev9i {
    /**
     * Column and table of the current doAppend call; both are overwritten on each call and read
     * later by appendModifyColumn.
     */
    private Column sourceColumn;
    private Table sourceTable;
    /**
     * Created at the first auto-increment column with the storageDesign current at that moment,
     * then reused for every later column this instance handles.
     */
    private SSBAutoIncrementColumnOracle ssbAutoIncCol = null;

    /**
     * Nothing is written when the column has no containing table. canBeCreate picks the ADD path
     * for a column the comparison can create; every other selection is treated as a modification
     * measured against the correspondent node.
     */
    @Override
    protected void doAppend(StringBuffer buffer, Object node, boolean sqleditor) {
        CompareObjectSelection selection = (CompareObjectSelection)node;
        CompareObjectSelection refNode = selection.getCorrespondentNode();
        sourceColumn = (Column)selection.getObject();
        sourceTable = (Table)sourceColumn.getContainer();

        if(sourceTable != null) {
            // Must be set before either branch runs, because both helpers and getTableName read
            // storageDesign.
            storageDesign = (StorageDesignOraclev9i)sourceTable.getDesign().getStorageDesign(sourceTable.getSelectedRDBMSSite(), sourceTable);
            if(selection.canBeCreate())
                appendAddColumn(buffer, selection, sqleditor);
            else
                appendModifyColumn(buffer, selection, refNode, sqleditor);
        }
    }

    /**
     * Emits nothing when the table has no storage proxy or no property difference is selected.
     * Statements come out in a fixed order: rename, comment, then one MODIFY for data type,
     * default and nullability (optionally preceded by a not-null constraint drop or a NULL
     * change), then the column constraints.
     */
    private void appendModifyColumn(StringBuffer buffer, CompareObjectSelection selection, CompareObjectSelection refNode, boolean sqleditor) {
        TableProxyOraclev9i tableProxy = (TableProxyOraclev9i)storageDesign.getTableProxySet().getProxy(sourceTable.getObjectID());
        // Only selected differences with a recognised property name are in the map. A map holding
        // only check, range or list-of-values entries still passes the empty test below, so for it
        // only appendColumnConstraint can produce output.
        Map propertiesMap = getPropertiesMap(selection);
        if(tableProxy != null && propertiesMap.isEmpty() == false) {
            // The table name comes from the table node of the correspondent side, so the schema
            // and name are the values chosen in the comparison.
            String tabName = getTableName(refNode);

            StringBuffer bufTmp = new StringBuffer();
            // originalColumn comes from the storage proxy and newColumn from the correspondent
            // node; their mandatory flags choose the not-null branch below, while the MODIFY
            // statements use the proxy's name.
            ColumnProxyOraclev9i columnProxy = (ColumnProxyOraclev9i)tableProxy.getColumnProxy(sourceColumn.getObjectID());
            Column originalColumn = columnProxy.getColumn();
            Column newColumn = (Column)refNode.getObject();

            // The map value is the new name, taken from the property's left value; the old name is
            // read from refNode's object inside appendRenameColumn.
            if(propertiesMap.containsKey(PropertiesComparator.NAME)) {
                appendBeforeAlterScript(buffer, sqleditor, (ContainerObject)tableProxy.getObject());
                appendRenameColumn(buffer, (String)propertiesMap.get(PropertiesComparator.NAME), refNode, sqleditor);
            }

            // A comment difference is written only when the application settings enable comments
            // in the RDBMS.
            if(propertiesMap.containsKey(PropertiesComparator.COMMENT_IN_RDBMS) && columnProxy.getDesign().getAppView().getSettings().isGenerateCommentsInRDBMS())
                appendCommentOnColumn(buffer, tableProxy, columnProxy, sqleditor);

            // All four properties share one MODIFY statement, so a data type change and a
            // nullability change give one ALTER rather than two.
            if(propertiesMap.containsKey(PropertiesComparator.DATA_TYPE) ||
               propertiesMap.containsKey(PropertiesComparator.MANDATORY) ||
                   propertiesMap.containsKey(PropertiesComparator.NNC_NAME) ||
                       propertiesMap.containsKey(PropertiesComparator.DEFAULT_VALUE)) {

                // Invoked here regardless of whether the rename path above already invoked it.
                appendBeforeAlterScript(buffer, sqleditor, (ContainerObject)tableProxy.getObject());
                // Only the not-null constraint name changed: drop the named constraint,
                // or make the column nullable, before the column is modified below
                if((propertiesMap.get(PropertiesComparator.NNC_NAME)) != null && !propertiesMap.containsKey(PropertiesComparator.MANDATORY)) {
                    // Both columns must be mandatory. A non-empty new not-null constraint name
                    // leads to DROP CONSTRAINT with that name; an empty or null name leads instead
                    // to MODIFY (column NULL), which is skipped when the column is a primary-key
                    // element.
                    if(originalColumn.isMandatory() && newColumn.isMandatory()) {
                        String constraintName = newColumn.getNotNullConstraintName();
                        if(constraintName != null && !"".equals(constraintName)) {

                        appendStringWithSpace(bufTmp, "ALTER");
                        appendStringWithSpace(bufTmp, "TABLE");
                        appendStringWithSpace(bufTmp, tabName);
                        // ddl is the same statement on one line, without the line break or
                        // terminator, and is passed to appendToBuffer alongside the formatted
                        // text; the body and the line finisher are handed over in two separate
                        // appendToBuffer calls.
                        String ddl = bufTmp.toString() + "DROP" + ' ' + "CONSTRAINT" + ' ' + storageDesign.getFormatedName(constraintName);
                        appendNewLine(bufTmp, sqleditor, 1);
                        appendStringWithSpace(bufTmp, "DROP");
                        appendStringWithSpace(bufTmp, "CONSTRAINT");
                        appendStringWithSpace(bufTmp, storageDesign.getFormatedName(constraintName));
                        appendToBuffer(buffer, bufTmp, ddl);
                        appendNewLine(bufTmp, sqleditor, 0);
                        appendLineFinisher(bufTmp, sqleditor);
                        appendNewLine(bufTmp, sqleditor, 0);
                        appendToBuffer(buffer, bufTmp, ddl);
                        CDDLFileMaker.incrementAlterTable();
                        }else{
                            if(newColumn.isPKElement()==false){
                            appendStringWithSpace(bufTmp, "ALTER");
                            appendStringWithSpace(bufTmp, "TABLE");
                            appendStringWithSpace(bufTmp, tabName);
                            String ddl = bufTmp.toString() + "MODIFY" + ' ' + storageDesign.getFormatedName(columnProxy.getName());
                            appendNewLine(bufTmp, sqleditor, 1);
                            appendStringWithSpace(bufTmp, "MODIFY");
                            appendStringWithSpace(bufTmp, '(');
                            appendStringWithSpace(bufTmp, storageDesign.getFormatedName(columnProxy.getName()));
                            appendStringWithSpace(bufTmp, "NULL");
                            appendStringWithSpace(bufTmp, ')');
                            appendToBuffer(buffer, bufTmp, ddl);
                            appendNewLine(bufTmp, sqleditor, 0);
                            appendLineFinisher(bufTmp, sqleditor);
                            appendNewLine(bufTmp, sqleditor, 0);
                            appendToBuffer(buffer, bufTmp, ddl);
                            CDDLFileMaker.incrementAlterTable();
                            }
                        }
                    }
                }

                // The main statement has the form ALTER TABLE t MODIFY ( col [type] [default]
                // [NULL | NOT NULL] ), with each optional part present only when its map entry is
                // set. For example, table HR.EMP, column EMAIL, a data type value of VARCHAR2
                // (100) and a MANDATORY entry of NULL on a column that allows nulls give ALTER
                // TABLE HR.EMP MODIFY ( EMAIL VARCHAR2 (100) NULL ).
                appendStringWithSpace(bufTmp, "ALTER");
                appendStringWithSpace(bufTmp, "TABLE");
                appendStringWithSpace(bufTmp, tabName);
                String ddl = bufTmp.toString() + "MODIFY" + ' ' + storageDesign.getFormatedName(columnProxy.getName());
                appendNewLine(bufTmp, sqleditor, 1);
                appendStringWithSpace(bufTmp, "MODIFY");
                appendStringWithSpace(bufTmp, '(');
                appendStringWithSpace(bufTmp, storageDesign.getFormatedName(columnProxy.getName()));

                // The data type text is written exactly as the property's left value, with no name
                // formatting applied.
                if(propertiesMap.get(PropertiesComparator.DATA_TYPE) != null)
                    appendStringWithSpace(bufTmp, propertiesMap.get(PropertiesComparator.DATA_TYPE));

                // Only the presence of the entry matters here. The default clause is rebuilt from
                // columnProxy, not from the map value, so a blank default that the map stored as
                // NULL still goes through appendWithDefaultDefinition.
                if(propertiesMap.get(PropertiesComparator.DEFAULT_VALUE) != null)
                    appendWithDefaultDefinition(bufTmp, columnProxy);

                // If the proxy's column disallows nulls, appendNotNullDefinition writes the NOT
                // NULL clause from columnProxy; otherwise the map's NULL or NOT NULL text is
                // written as is.
                if(propertiesMap.get(PropertiesComparator.MANDATORY) != null) {
                    if(!originalColumn.getNullsAllowed())
                        appendNotNullDefinition(bufTmp, columnProxy, sqleditor);
                    else
                        appendStringWithSpace(bufTmp, propertiesMap.get(PropertiesComparator.MANDATORY));
                }
                else if((propertiesMap.get(PropertiesComparator.NNC_NAME)) != null) {
                    // The constraint name changed without a MANDATORY change: NOT NULL is restated
                    // so the new name takes effect. For a non-mandatory column the MANDATORY entry
                    // is absent here, so NULL is written directly.
                    if(originalColumn.isMandatory())
                        appendNotNullDefinition(bufTmp, columnProxy, sqleditor);
                    else
                        appendStringWithSpace(bufTmp, "NULL");
                }

                appendStringWithSpace(bufTmp, ')');
                appendToBuffer(buffer, bufTmp, ddl);
                appendNewLine(bufTmp, sqleditor, 0);
                appendLineFinisher(bufTmp, sqleditor);
                appendNewLine(bufTmp, sqleditor, 0);
                appendToBuffer(buffer, bufTmp, ddl);
                CDDLFileMaker.incrementAlterTable();
            }

            // Column constraints are applied after the property changes above
            appendColumnConstraint(buffer, sourceColumn, newColumn, tabName, columnProxy, selection, sqleditor);
        }
    }

    /**
     * A changed comment on the proxy wins over the model column's comment. A comment that is empty
     * after trimming produces no statement.
     */
    private void appendCommentOnColumn(StringBuffer buffer, TableProxyOracle tableProxy, ColumnProxyOracle columnProxy, boolean sqlEditor) {
    	
    	String commentInRDBMS;
    	if(columnProxy.isCommentInRDBMSChanged()) {
    		commentInRDBMS = columnProxy.getCommentInRDBMS();
    	}
    	else {
    		Column column = columnProxy.getColumn();
    		commentInRDBMS =  column.getCommentInRDBMS();
    	}
		if(commentInRDBMS.trim().length() > 0) {
	        appendNewLine(buffer, sqlEditor, 0);
	        appendStringWithSpace(buffer, "COMMENT ON"); //$NON-NLS-1$
	        appendStringWithSpace(buffer, "COLUMN"); //$NON-NLS-1$
	        appendStringWithSpace(buffer, storageDesign.getFormatedName(tableProxy.getLongName()) + '.' + storageDesign.getFormatedName(columnProxy.getName()));
	        appendStringWithSpace(buffer, "IS"); //$NON-NLS-1$
	        appendString(buffer, '\'');
	        // Single quotes in the text pass through replaceSingleQuote before the text is placed
	        // inside the quoted literal.
	        appendString(buffer, replaceSingleQuote(commentInRDBMS));
	        appendString(buffer, '\'');
            appendNewLine(buffer, sqlEditor, 0);
            appendLineFinisher(buffer, sqlEditor);
            appendNewLine(buffer, sqlEditor, 0);
        }
    }

    /**
     * Runs only when isApplyColumnConstraint accepts the selection. A non-empty constraint name on
     * the new column is first dropped in its own statement. After that, one ALTER TABLE t ADD
     * statement carries whatever appendColumnConstraints writes for originalColumn, which the
     * caller passes in as sourceColumn.
     */
    private void appendColumnConstraint(StringBuffer buffer, Column originalColumn, Column newColumn, String tabName, ColumnProxyOracle columnProxy, CompareObjectSelection selection, boolean isForEditor) {
        if(CSSBCreateRenameTableOraclev10g.isApplyColumnConstraint(selection)) {
            if(!"".equals(newColumn.getConstraintName())) {
                String cName = storageDesign.getFormatedName(newColumn.getConstraintName());
                StringBuffer bufTmp = new StringBuffer();
                appendStringWithSpace(bufTmp, "ALTER TABLE " + tabName + " DROP CONSTRAINT " +  cName);
                appendToBuffer(buffer, bufTmp, bufTmp.toString());
                appendLineFinisher(bufTmp, isForEditor);
                appendToBuffer(buffer, bufTmp, bufTmp.toString());
                appendNewLine(buffer, isForEditor, 0);
                CDDLFileMaker.incrementAlterTable();
            }

            StringBuffer bufTmp = new StringBuffer();

                appendStringWithSpace(bufTmp, "ALTER");
                appendStringWithSpace(bufTmp, "TABLE");
                appendStringWithSpace(bufTmp, tabName);
                appendNewLine(bufTmp, isForEditor, 1);
                appendStringWithSpace(bufTmp, "ADD ");
                CSSBCreateRenameTableOraclev10g.appendColumnConstraints(bufTmp, originalColumn, columnProxy, isForEditor, selection);
                appendToBuffer(buffer, bufTmp, bufTmp.toString());
                appendLineFinisher(bufTmp, isForEditor);
                appendToBuffer(buffer, bufTmp, bufTmp.toString());
            appendNewLine(buffer, isForEditor, 0);
            CDDLFileMaker.incrementAlterTable();
        }
    }

    /**
     * Builds a map from property name to the text to write, using only holders the user selected
     * and only the names tested below; a repeated name keeps its last value, and any other name is
     * skipped.
     */
    private Map getPropertiesMap(CompareObjectSelection selection) {
        Map propertiesMap = new TreeMap();
        List columnProperties = selection.getPropertiesComparator().getPropertiesList();
        for(Iterator i = columnProperties.iterator(); i.hasNext();) {
            EngPropertyHolder propertyHolder = (EngPropertyHolder)i.next();
            if(propertyHolder.isSelected()) {
                if(propertyHolder.getName().equals(PropertiesComparator.NAME)) {
                    propertiesMap.put(PropertiesComparator.NAME, propertyHolder.getLeftValue());
                } else
                if(propertyHolder.getName().equals(PropertiesComparator.DATA_TYPE)) {
                    propertiesMap.put(PropertiesComparator.DATA_TYPE, propertyHolder.getLeftValue());
                } else
                if(propertyHolder.getName().equals(PropertiesComparator.MANDATORY)) {
                    // Boolean.parseBoolean returns true only for true in any letter case, so any
                    // other text, including null, is stored as NULL, while true is stored as NOT
                    // NULL.
                    if(!Boolean.parseBoolean(propertyHolder.getLeftValue()))
                        propertiesMap.put(PropertiesComparator.MANDATORY, "NULL");
                    else
                        propertiesMap.put(PropertiesComparator.MANDATORY, "NOT NULL");
                } else
                if(propertyHolder.getName().equals(PropertiesComparator.NNC_NAME)) {
                    propertiesMap.put(PropertiesComparator.NNC_NAME, propertyHolder.getLeftValue());
                } else
                if(propertyHolder.getName().equals(PropertiesComparator.DEFAULT_VALUE)) {
                    String defValue = propertyHolder.getLeftValue();
                    // A default that is blank after trimming is stored as NULL; for example, a
                    // left value of two spaces becomes NULL.
                    if("".equals(defValue.trim()))
                    	propertiesMap.put(PropertiesComparator.DEFAULT_VALUE, "NULL");
                    else
                        propertiesMap.put(PropertiesComparator.DEFAULT_VALUE, defValue);
                } else
                if(propertyHolder.getName().equals(PropertiesComparator.COMMENT_IN_RDBMS)) {
                    propertiesMap.put(PropertiesComparator.COMMENT_IN_RDBMS, propertyHolder.getLeftValue());
                } else
                if(propertyHolder.getName().equals(EngPropertiesComparator.CHECK_CONSTRAINT_NAME)) {
                    propertiesMap.put(EngPropertiesComparator.CHECK_CONSTRAINT_NAME, propertyHolder.getLeftValue());
                } else
                if(propertyHolder.getName().equals(EngPropertiesComparator.CHECK_CONSTRAINT)) {
                    propertiesMap.put(EngPropertiesComparator.CHECK_CONSTRAINT, propertyHolder.getLeftValue());
                } else
                if(propertyHolder.getName().equals(EngPropertiesComparator.RANGE_CONSTRAINT)) {
                    propertiesMap.put(EngPropertiesComparator.RANGE_CONSTRAINT, propertyHolder.getLeftValue());
                } else
                if(propertyHolder.getName().equals(EngPropertiesComparator.LOV_CONSTRAINT)) {
                    propertiesMap.put(EngPropertiesComparator.LOV_CONSTRAINT, propertyHolder.getLeftValue());
                }
            }
        }
        
        return propertiesMap;
    }

    /**
     * Writes ALTER TABLE t RENAME COLUMN old TO new, with old taken from the node's object name
     * and both names formatted by storageDesign.
     */
    private void appendRenameColumn(StringBuffer buffer, String newName, CompareObjectSelection node, boolean sqleditor) {
        StringBuffer tmpBuf = new StringBuffer();
        appendStringWithSpace(tmpBuf, "ALTER");
        appendStringWithSpace(tmpBuf, "TABLE");
        appendStringWithSpace(tmpBuf, getTableName(node));
        appendNewLine(tmpBuf, sqleditor, 1);

        appendStringWithSpace(tmpBuf, "RENAME");
        appendStringWithSpace(tmpBuf, "COLUMN");
            appendStringWithSpace(tmpBuf, storageDesign.getFormatedName(node.getObject().getName()));
            appendStringWithSpace(tmpBuf, "TO");
            appendStringWithSpace(tmpBuf, storageDesign.getFormatedName(newName));
            
        appendToBuffer(buffer, tmpBuf, tmpBuf.toString());
        appendLineFinisher(tmpBuf,sqleditor);
        appendToBuffer(buffer, tmpBuf, tmpBuf.toString());
        appendNewLine(buffer, sqleditor, 0);
        CDDLFileMaker.incrementAlterTable();
    }

    /**
     * Emits nothing when the table has no storage proxy. Otherwise it writes, in order: the
     * before-alter script, ALTER TABLE t ADD ( column definition ) with any type-specific storage
     * clause, the after-alter script, an optional column comment, and, for an auto-increment
     * column, its sequence and trigger.
     */
    private void appendAddColumn(StringBuffer buffer, CompareObjectSelection selection, boolean isForEditor) {
        Column column = (Column)selection.getObject();
        Table table = (Table)column.getContainer();
        TableProxyOraclev9i tableProxy = (TableProxyOraclev9i)storageDesign.getTableProxySet().getProxy(table.getObjectID());

        if(tableProxy != null) {
            ColumnProxyOraclev9i columnProxy = (ColumnProxyOraclev9i)tableProxy.getColumnProxy(column.getObjectID());
            StringBuffer tmpBuf = new StringBuffer();
            
            appendBeforeAlterScript(buffer, isForEditor, table);

            appendStringWithSpace(tmpBuf, "ALTER");
            appendStringWithSpace(tmpBuf, "TABLE");
            appendStringWithSpace(tmpBuf, getTableName(selection));
            appendStringWithSpace(tmpBuf, "ADD");
            // ddl is the one-line form ALTER TABLE t ADD col, without the parentheses or the
            // column definition.
            String ddl = tmpBuf.toString() + storageDesign.getFormatedName(column.getName());
            appendNewLine(tmpBuf, isForEditor, 1);
            appendStringWithSpace(tmpBuf, '(');
            appendNewLine(tmpBuf, isForEditor, 1);
            appendSpace(tmpBuf);
            appendStringWithSpace(tmpBuf, storageDesign.getFormatedName(columnProxy.getName()));

            // For a structured or collection type, the type's own proxy long name is used,
            // prefixed with REF for a reference to a structured type. An empty result, including a
            // type with no proxy, falls back to the column's data type string for the design's
            // RDBMS type.
            String dataTypeName = "";
            Datatype dataType = column.getDataType();
            if(dataType instanceof StructuredType || dataType instanceof CollectionType) {
                RelationalObjectProxy udtProxy = storageDesign.getProxy(dataType);
                if(udtProxy != null) {
                    dataTypeName = storageDesign.getFormatedName(udtProxy.getLongName());
                    if(column.isReference() && dataType instanceof StructuredType)
                        dataTypeName = "REF " + dataTypeName;
                }
            }

            if (dataTypeName.equals(""))
                dataTypeName = column.getDatatypeString(storageDesign.getRDBMSType().getName());
            appendStringWithSpace(tmpBuf, dataTypeName);
            if(tableProxy != null) {
                appendColumnOptions(tmpBuf, column, columnProxy, isForEditor);
                appendInlineRefConstraint(tmpBuf, column, columnProxy, isForEditor);
                CSSBCreateTableOraclev10g.appendColumnConstraints(tmpBuf, column, columnProxy, true, isForEditor);
            }

            appendNewLine(tmpBuf, isForEditor, 1);
            appendStringWithSpace(tmpBuf, ')');
           // After the closing parenthesis, a storage clause is added by type: XMLTYPE (matched on
           // the type's string form), varray or nested table for a collection, and a
           // substitutable-column clause for a structured type; any other type gets none.
           if (dataType.toString().equals("XMLTYPE")) {
                appendXMLTypeColumnProps(tmpBuf, columnProxy, isForEditor);
            } else if (dataType instanceof CollectionType){
                if(((CollectionType)dataType).isArrayType())
                    appendVarrayColumnProp(tmpBuf, columnProxy, isForEditor);
                else
                    appendNestedTableColumnProp(tmpBuf, columnProxy, isForEditor);
               } else if (dataType instanceof StructuredType){
                    appendSubstitutableColumnClause(tmpBuf, columnProxy, isForEditor, true);
            }

           appendToBuffer(buffer, tmpBuf, ddl);
            appendNewLine(tmpBuf, isForEditor, 0);
            appendLineFinisher(tmpBuf, isForEditor);
            appendNewLine(tmpBuf, isForEditor, 0);
            appendToBuffer(buffer, tmpBuf, ddl);
            CDDLFileMaker.incrementAlterTable();
            
            appendAfterAlterScript(buffer, isForEditor, table);

            // Unlike the modify path, this does not require a comment difference; when the setting
            // is on, appendCommentOnColumn runs for every added column and itself skips an empty
            // comment.
            if(table.getDesign().getAppView().getSettings().isGenerateCommentsInRDBMS())
                appendCommentOnColumn(buffer, tableProxy, columnProxy, isForEditor);

            if(column.isAutoIncrementColumn())
			{	
				// DDLFileMaker's static generator is replaced by the comparison generator only
				// while the sequence and trigger are written. The finally block restores the saved
				// generator even if that step throws, so later DDL generation sees its own
				// generator.
				DDLAdvancedGenerator ddlAdvancedGenenerator = DDLFileMaker.getddlAdvancedGenenerator();
				try
				{
					
					DDLFileMaker.setddlAdvancedGenenerator(CDDLFileMaker.getddlAdvancedGenenerator());
					if(ssbAutoIncCol == null) ssbAutoIncCol = new SSBAutoIncrementColumnOracle(storageDesign);
					ssbAutoIncCol.appendAutoIncrementSequenceAndTrigger(buffer, column, isForEditor);
				}
				finally
				{
					DDLFileMaker.setddlAdvancedGenenerator(ddlAdvancedGenenerator);
				}
			}
        }
    }
	
    /**
     * Accepts any selection whose own object is a column, whether it will be added or modified.
     */
    @Override
    public boolean canHandle(Object node) {
        if(((CompareObjectSelection)node).getObject() instanceof Column)
            return true;
        return false;
    }

    /**
     * Returns an empty string when the node has no table node. An empty chosen schema gives the
     * formatted name alone; otherwise schema and name are formatted separately and joined with a
     * dot, e.g. schema HR and name EMP give HR.EMP when formatting leaves both unchanged.
     */
    public String getTableName(CompareObjectSelection node) {
        String tabName = "";

        CompareObjectSelection originalNode = node.getTableNode();
        if(originalNode != null) {
            String schemaName = originalNode.getChoosedPropertyValue(PropertiesComparator.SCHEMA);
            if("".equals(schemaName)) {
                tabName = (storageDesign.getFormatedName(originalNode.getChoosedPropertyValue(PropertiesComparator.NAME)));
            } else {
                tabName = (storageDesign.getFormatedName(schemaName) + '.' + storageDesign.getFormatedName(
                            originalNode.getChoosedPropertyValue(PropertiesComparator.NAME)));
            }
        }

        return tabName;
    }

}
