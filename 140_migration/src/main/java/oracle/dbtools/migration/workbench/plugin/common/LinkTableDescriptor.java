/*
 * Describes how a source table is linked to a target table: the schema and table on each side, a
 * source database name, and an insertion-ordered map from target column to source column.
 * Target-side getters read the map's keys and source-side getters read its values, both in
 * insertion order, so index i of the target names pairs with index i of the source names. The
 * no-argument constructor leaves the map, tables and schemas null, so the setters must run before
 * any getter that reads them.
 */
package oracle.dbtools.migration.workbench.plugin.common;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;

import oracle.dbtools.metadata.persistence.MdColumn;
import oracle.dbtools.metadata.persistence.MdSchema;
import oracle.dbtools.metadata.persistence.MdTable;

public class LinkTableDescriptor {

	private MdSchema m_sourceSchema;
	private MdTable m_srcTable;
	private MdSchema m_targetSchema;
	private MdTable m_targetTable;
	private String m_srcDB;
	/**
	 * Keys are target columns and values are source columns; LinkedHashMap keeps the order in
	 * which pairs were put.
	 */
	private LinkedHashMap<MdColumn,MdColumn> m_columnMap;

	public LinkTableDescriptor() {
	}
		
	public LinkTableDescriptor(MdSchema sourceSchema, MdTable srcTable, MdSchema targetSchema
			, MdTable targetTable) {
		setSourceSchema(sourceSchema);
		setSourceTable(srcTable);
		setTargetTable(targetTable);
		setTargetSchema(targetSchema);
		m_columnMap=new LinkedHashMap<MdColumn, MdColumn>();
	}

	public void setTargetTable(MdTable table) {
		this.m_targetTable=table;
	}
	
	public String getTargetTableName(){
		return m_targetTable.getTableName();
	}
	
	public void setSourceTable(MdTable table) {
		this.m_srcTable=table;
	}

	public String getSourceTableName() {
		// Use qualifiedNativeName if supplied
		if(m_srcTable.getQualifiedNativeName()!=null)
			return m_srcTable.getQualifiedNativeName();
		else
			return m_srcTable.getTableName();
	}

	public String getTargetQualifiedTableName() {
		// Joins the target schema name and table name with a dot, e.g. schema "HR" and table "EMP"
		// give "HR.EMP".
		return m_targetSchema.getName()+"."+getTargetTableName();
	}

	public void setSourceDatabaseName(String sourcedb) {
		this.m_srcDB=sourcedb;
	}

	public String getSourceDatabaseName() {
		return m_srcDB;
	}

	public void setColumnMap(LinkedHashMap<MdColumn,MdColumn> map) {
		// Stores the caller's map itself, so later changes to that map show through this
		// descriptor.
		this.m_columnMap=map;
	}

	public MdColumn[] getSourceColumns() {
		Collection<MdColumn> colList=m_columnMap.values();
		
		// Presizing the array lets toArray fill it and return it directly.
		MdColumn[] mdColumn=new MdColumn[colList.size()];
		return colList.toArray(mdColumn);
	}

	public String[] getSourceColumnNames() {
		MdColumn[] mdCols=getSourceColumns();
		String[] colName=new String[mdCols.length];
		
		for (int i = 0; i < mdCols.length;i++){
			colName[i]=mdCols[i].getColumnName();
		}
		
		return colName;
	}

	public MdColumn[] getTargetColumns() {
		MdColumn[] mdcolumn=new MdColumn[m_columnMap.size()];
		return m_columnMap.keySet().toArray(mdcolumn);
	}
	
	public String[] getTargetColumnNames() {
		MdColumn[] mdCols=getTargetColumns();
		String[] colName=new String[mdCols.length];
		
		for (int i = 0; i < mdCols.length;i++){
			colName[i]=mdCols[i].getColumnName();
		}
		
		return colName;
	}

	public String getOriginalColumnName(String colName) {
		// return the name of the source column mapped to the matching target column
		for (MdColumn targetCol:getTargetColumns()) {
			// The match is case-sensitive, and the first matching target column wins.
			if(targetCol.getColumnName().equals(colName))
				return m_columnMap.get(targetCol).getColumnName();
		}
		return null;
	}

	public MdColumn getSourceColumnByName(String name){
        // Scans the values in insertion order; if several target columns share one source column,
        // that column is found at its first occurrence.
        for (Iterator<MdColumn> iter = m_columnMap.values().iterator(); iter.hasNext(); ) {
            MdColumn col=iter.next();
            if(col.getColumnName().equals(name))
            	return col;
        }
        return null;
    }

	protected void setTargetSchema(MdSchema targetSchema) {
		this.m_targetSchema=targetSchema;
	}

	protected void setSourceSchema(MdSchema sourceSchema) {
		this.m_sourceSchema=sourceSchema;
	}

	public MdTable getSourceTable() {
		return m_srcTable;
	}

	public MdSchema getSourceSchema() {
		return m_sourceSchema;
	}

	public LinkedHashMap<MdColumn,MdColumn> getColumns() {
		// Returns the live map, so changes made by the caller alter this descriptor's column
		// pairing.
		return m_columnMap;
	}

}
