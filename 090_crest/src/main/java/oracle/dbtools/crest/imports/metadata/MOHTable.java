/*
 * Imports tables from a live database connection into the relational design, using JDBC metadata
 * plus information_schema queries. extract turns each selected schema entry into one entry per
 * table it contains. generate then builds a Table for each TABLE entry in a fixed order: columns
 * first, then primary keys, then indexes, then check constraints. That order matters because the
 * later steps look up columns by name, and the index step checks for keys already marked as
 * primary. The two check-constraint statements are shared instance state: they are prepared on
 * first use, reused for every table in one generate call and closed in its finally block.
 */
package oracle.dbtools.crest.imports.metadata;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import oracle.dbtools.crest.imports.MappingDatatypeNameLogicalDataType;
import oracle.dbtools.crest.model.datatype.MDDataType;
import oracle.dbtools.crest.model.datatype.MDImplicitSized;
import oracle.dbtools.crest.model.datatype.MDPackedSized;
import oracle.dbtools.crest.model.datatype.NativeDBType;
import oracle.dbtools.crest.model.datatype.StandardDatatypeNames;
import oracle.dbtools.crest.model.design.LogicalDatatype;
import oracle.dbtools.crest.model.design.relational.Column;
import oracle.dbtools.crest.model.design.relational.Index;
import oracle.dbtools.crest.model.design.relational.Table;
import oracle.dbtools.crest.model.design.storage.RDBMSType;
import oracle.dbtools.crest.swingui.ApplicationView;
import oracle.dbtools.crest.util.logging.ImportLogger;

/**
 * Every metadata query goes through one of the protected getTables, getColumns, getPrimaryKeys or
 * getIndexInfo hooks, so a subclass can override a single method to pass other catalog or schema
 * arguments.
 */
public class MOHTable extends AbstractMOHandler {
	
	public static final String OBJECT_TYPE = "TABLE";
	
    protected static final String COL_OBJECT_TYPE = "COLUMN";

    protected static final String SYSTEM_TABLE = "SYSTEM TABLE";

    /**
     * Suffix appended to a column name to recognise a check clause that only restates that
     * column's NOT NULL rule; it is compared without regard to case.
     */
    private final String NOT_NULL_PATTERN = " IS NOT NULL";

    /**
     * Keys under which setLogicalTypeParams stores size, scale and precision as data type
     * parameters on a column.
     */
    protected static final String SIZE = "size";
    protected static final String SCALE = "scale";
    protected static final String PRECISION = "precision";

    
    /**
     * Check-constraint queries prepared on first use. checkSt filters by schema and table;
     * nullSchemaSt filters by table only and is used when the entry has no schema. Both live for
     * one generate call and are closed and nulled by closeCheckStatements.
     */
    PreparedStatement checkSt;
    PreparedStatement nullSchemaSt;

    
    /**
     * Maps upper-cased type names to the name used for the logical type lookup. It is applied only
     * when the database product name matches the one tested in handleColumns; for example LONGTEXT
     * and LONG both map to CLOB, and YEAR and TIME map to DATE.
     */
    private static final Hashtable SYNONYM_TABLE = new Hashtable();

    static {
        SYNONYM_TABLE.put("TEXT", "CLOB");
        SYNONYM_TABLE.put("MEDIUMTEXT", "CLOB");
        SYNONYM_TABLE.put("TINYTEXT", "CLOB");
        SYNONYM_TABLE.put("LONGTEXT", "CLOB");
        SYNONYM_TABLE.put("LONG", "CLOB");
        SYNONYM_TABLE.put("BLOB", "BLOB");
        SYNONYM_TABLE.put("TINYBLOB", "BLOB");
        SYNONYM_TABLE.put("MEDIUMBLOB", "BLOB");
        SYNONYM_TABLE.put("LONGBLOB", "BLOB");
        SYNONYM_TABLE.put("TINYINT", "SMALLINT");
        SYNONYM_TABLE.put("MEDIUMINT", "SMALLINT");
        SYNONYM_TABLE.put("DATETIME", "DATE");
        SYNONYM_TABLE.put("YEAR", "DATE");
        SYNONYM_TABLE.put("TIME", "DATE");
        
    }


    public MOHTable(AbstractDBMExtractionHandler dbme,ApplicationView appView){
        super(dbme,appView);
    }

    public String getType() {
        return OBJECT_TYPE;
    }
    
    /**
     * With all set, the entry's name is passed as the schema pattern and "%" as the table pattern,
     * so a schema entry lists every table in it. Otherwise the schema and name select one table.
     * The catalog argument is always null.
     */
    protected ResultSet getTables(DatabaseMetaData metadata, DBObject object, boolean all) throws Exception{

        if(all)
            return metadata.getTables(null, object.getName(), "%", new String[]{OBJECT_TYPE});
        else{
            return metadata.getTables(null, object.getSchema(), object.getName(), new String[]{OBJECT_TYPE});
    	}
    }
    
    protected ResultSet getColumns(DatabaseMetaData metadata, DBObject object) throws Exception{
        return metadata.getColumns(null, object.getSchema(), object.getName(), "%");
    }

    protected ResultSet getPrimaryKeys(DatabaseMetaData metadata, DBObject object) throws Exception {
        return metadata.getPrimaryKeys(null, object.getSchema(), object.getName());
    }

    
    /**
     * unique=false asks for non-unique indexes as well, and approximate=false asks the driver for
     * exact rather than possibly cached statistics.
     */
    protected ResultSet getIndexInfo(DatabaseMetaData metadata, DBObject object) throws Exception {
    	return metadata.getIndexInfo(null, object.getSchema(), object.getName(), false, false);
    }

    
    /**
     * Expands each selected entry, treated as a schema, into new TABLE entries, building the
     * result in input order; unselected entries contribute nothing.
     */
    public  List extract(Connection connection, List objects) throws Exception {
    	
        List extracted = new ArrayList();
    	
        DatabaseMetaData metadata = connection.getMetaData();

	    for (Iterator i=objects.iterator();i.hasNext();) {
	        DBObject dbObject = (DBObject)i.next();
	        
	        if (!dbObject.isSelected())
	            continue;
	        
	        ResultSet rs = getTables(metadata, dbObject, true);

            while(rs.next()){
                String tCat = rs.getString(1);
                String tSch = rs.getString(2);
                // Drivers without schemas return null here, so the parent entry's name becomes the
                // schema of the new entry.
                if(tSch == null) tSch = dbObject.getName();
                String tName = rs.getString(3);
                String tType = rs.getString(4);

                // A row is kept only when it has a name and its reported type equals TABLE
                // ignoring case, so rows typed as system tables are dropped even if the driver
                // returns them.
                if(tName != null && OBJECT_TYPE.equalsIgnoreCase(tType)){
                    // The new entry's selection follows the handler-wide all-selected flag, not
                    // the parent entry's selection.
                    DBObject treeObject = new DBObject(AbstractDBMExtractionHandler.isAllSelected(), tName, OBJECT_TYPE, tSch);
                    extracted.add(treeObject);
                }
            }
            rs.close();
            rs = null;

        } 
        return extracted;
    }


    /**
     * Builds one Table per entry whose type is TABLE and skips other entries without logging them.
     * Each built table is counted on the logger and recorded as handled.
     */
    public void generate(Connection connection, List objects, ImportLogger logger) throws Exception {
    	
        DatabaseMetaData metadata = connection.getMetaData();

        boolean supportInformationSchema = true;
        
        try {
        for(int i=0;i<objects.size();i++) {
        	
            DBObject dbObject = (DBObject)objects.get(i);

            if(!OBJECT_TYPE.equalsIgnoreCase(dbObject.getType())) {
                continue;
            }

            Table table = getDesign().getRelationalDesign().createTable();
            table.setSchema(dbObject.getSchema());
            table.setName(dbObject.getName());

            stampModelObject(table,dbObject);
            
            handleColumns(metadata, dbObject, table);
            
            handlePKS(metadata, dbObject, table);
            
            handleIndexes(metadata, dbObject, table);

            
            // The local flag lets the first table always try the information_schema query. After
            // that, the query runs only if the previous attempt succeeded, because
            // handleCheckConstraint sets the shared flag true on success and false on any
            // SQLException. One failure therefore stops check-constraint import for the remaining
            // tables of this call.
            if (supportInformationSchema || isSupportInformation_Schema()) {
            	supportInformationSchema = false;
            	handleCheckConstraint(connection, dbObject, table);
            }
            
            table.resetIdentityColumn();
            logger.incrementImportedStatements();
            
            addToHandledObjects(dbObject);
        }
        } finally {
            // Runs even when a table fails midway, so the prepared statements are closed at the
            // end of every call and the next call prepares fresh ones.
            closeCheckStatements();
        }
    }

    /**
     * Each close sits in its own try, so a failure closing one statement still lets the other
     * close; both fields end up null either way.
     */
    private void closeCheckStatements() {
        try {
            if (checkSt != null) checkSt.close();
        } catch (SQLException ignored) {
        }
        checkSt = null;
        try {
            if (nullSchemaSt != null) nullSchemaSt.close();
        } catch (SQLException ignored) {
        }
        nullSchemaSt = null;
    }

    protected void handleCheckConstraint(Connection connection, DBObject dbObject, Table table) {

    	try {
			ResultSet rs = null;
			// An entry whose schema is null or empty uses the table-name-only query, which matches
			// same-named tables in any schema.
			if (dbObject.getSchema() == null || "".equals(dbObject.getSchema())) {
				// Each statement is prepared once and reused for every table of one generate call.
				if (nullSchemaSt == null) {
					StringBuffer sql = new StringBuffer();
					sql.append("SELECT t.table_schema, \n");
					sql.append("  t.table_name, \n");
					sql.append("  t.constraint_name, \n");
					sql.append("  t.constraint_type, \n");
					sql.append("  t.is_deferrable, \n");
					sql.append("  t.initially_deferred, \n");
					sql.append("  c.check_clause \n");
					sql.append("FROM information_schema.check_constraints c, \n");
					sql.append("  information_schema.table_constraints t \n");
					sql.append("WHERE \n");
					sql.append(" t.table_name        = ? \n");
					sql.append("AND t.constraint_type   = 'CHECK' \n");
					sql.append("AND c.constraint_name   = t.constraint_name \n");
					sql.append("AND c.constraint_schema = t.constraint_schema");
					nullSchemaSt=connection.prepareStatement(sql.toString());
				}
				nullSchemaSt.setString(1, dbObject.getName());
				rs = nullSchemaSt.executeQuery();
			} else {
				if (checkSt == null) {
					StringBuffer sql = new StringBuffer();
					sql.append("SELECT t.table_schema, \n");
					sql.append("  t.table_name, \n");
					sql.append("  t.constraint_name, \n");
					sql.append("  t.constraint_type, \n");
					sql.append("  t.is_deferrable, \n");
					sql.append("  t.initially_deferred, \n");
					sql.append("  c.check_clause \n");
					sql.append("FROM information_schema.check_constraints c, \n");
					sql.append("  information_schema.table_constraints t \n");
					sql.append("WHERE t.table_schema    = ? \n");
					sql.append("AND t.table_name        = ? \n");
					sql.append("AND t.constraint_type   = 'CHECK' \n");
					sql.append("AND c.constraint_name   = t.constraint_name \n");
					sql.append("AND c.constraint_schema = t.constraint_schema");
					checkSt=connection.prepareStatement(sql.toString());
				}
				checkSt.setString(1, dbObject.getSchema());
				checkSt.setString(2, dbObject.getName());
				rs = checkSt.executeQuery();
			}
		    
		    if (rs != null) {
		        while(rs.next()){
		        	// Column 3 is the constraint name and column 7 the check clause, following the
		        	// SELECT list above; rows with a null clause are dropped.
		        	String constraintName = rs.getString(3);
		        	String detail = rs.getString(7);
		        	// Example: for a mandatory column EMP_ID and the clause "emp_id is not null",
		        	// the clause equals EMP_ID plus the suffix ignoring case, so no check
		        	// constraint is added.
		        	if (detail != null && ! isNotNullCheck(detail, table)) {
		        		table.addCheckConstraint(table.createCheckConstraint(constraintName, detail));
		        	}
		        }
		        rs.close();
		    }
		    // Reached only when the query ran without SQLException; it records that
		    // information_schema works, so generate keeps calling this method for later tables.
		    setSupportInformation_Schema(true);
    	} catch (SQLException e) {
    		setSupportInformation_Schema(false);
    	}
	}

	/**
	 * Returns true only when the whole clause is exactly a mandatory column's name followed by "
	 * IS NOT NULL". A clause that combines this with other conditions does not match and is kept.
	 */
	private boolean isNotNullCheck(String detail, Table table) {
		detail=detail.toUpperCase();
		for (Iterator it = table.getElementsCollection().iterator(); it.hasNext();) {
			Column column = (Column)it.next();
			if (column.isMandatory()) {
				String cname=column.getName();
				if (detail.equalsIgnoreCase(cname+NOT_NULL_PATTERN))
					return true;
			}
		}
		return false;
	}

    /**
     * Builds the physical type for the current RDBMS site to decide which parameters apply.
     * Implicitly sized types get none, packed types get size as precision plus scale, and other
     * types get size alone. Zero or negative values are never stored, and any exception leaves the
     * column without parameters. Example: a packed type with size 10 and scale 2 gets precision
     * "10" and scale "2".
     */
    protected void setLogicalTypeParams(Column column,LogicalDatatype logicalDataType,int size,int scale){
        try{
            Map pMapper = logicalDataType.getToPhysical();
            MDDataType type = logicalDataType.createDataType(getDbmeHandler().getRDBMSSite().getType().getName(),pMapper);
            if(!(type instanceof MDImplicitSized)){
                if(type instanceof MDPackedSized){
                    if(size>0)
                        column.setDataTypeParameter(PRECISION,String.valueOf(size));
                    if(scale>0)
                        column.setDataTypeParameter(SCALE,String.valueOf(scale));
                }
                else{
                    if(size> 0)
                        column.setDataTypeParameter(SIZE,String.valueOf(size));
                }
            }
        }
        catch(Exception fromCaliforniaWithLove){
        }
    }
    
    /**
     * Creates one Column per metadata row, in result order, and adds it to the table. Each
     * optional metadata column is read in its own try, so a driver that lacks one still yields the
     * column with that property left unset.
     */
    protected void handleColumns(DatabaseMetaData metadata, DBObject dbObject, Table table) throws Exception {
    	
    	String dbName = metadata.getDatabaseProductName();

        ResultSet columns = getColumns(metadata, dbObject);
        
        RDBMSType type = getStorageDesign().getRDBMSType();

        if (columns != null) {
        	
            while(columns.next()){
            	
                String cName = columns.getString("COLUMN_NAME");

                // The name derived from the JDBC type code is preferred; TYPE_NAME is used only
                // when that name is null.
                String dbDataType = getSQLDataType(columns.getShort("DATA_TYPE"));
                String typeName = columns.getString("TYPE_NAME");
                if(dbDataType == null && typeName != null)
                    dbDataType = typeName;

                int size = 0;
                int prec = 0;
                String cDef=null;
                String cNull=null;
                String cAutoIncr=null;

                try { size = columns.getInt("COLUMN_SIZE");
                    // Sizes above 2000 are discarded, so for example a 4000-character column gets
                    // no size parameter at all.
                    if(size>2000)
                        size = 0;
                } catch (Exception ignored) {}

                try { prec = columns.getInt("DECIMAL_DIGITS");
                } catch (Exception ignored) {}

                try {cDef = columns.getString("COLUMN_DEF");
                } catch (Exception ignored) {}

                try {cNull = getColumn(columns, "IS_NULLABLE");
                } catch (Exception ignored) {}

                try {cAutoIncr = getColumn(columns, "IS_AUTOINCREMENT");
                } catch (Exception ignored) {}

                String cComment = null;
                try// if not supported don't break!!
                {
                    cComment = getColumn(columns, "REMARKS");
                } catch (Exception ignored) {
                }

                Column column = new Column(table.getDesignPart());
                column.setName(cName);
                if(cComment!= null){
                    column.setCommentInRDBMS(cComment);
                }

                String ltp = null;

                if (dbDataType != null) {
                    ltp = StandardDatatypeNames.getUsedDatatypeName(dbDataType);
                    
                    // Lookup order is the full data type name, then TYPE_NAME, then the first word
                    // of the data type. For example, "TINYINT UNSIGNED" misses twice, then
                    // "TINYINT" maps to SMALLINT. A hit replaces the standard name held in ltp.
                    if ("MYSQL".equalsIgnoreCase(dbName)) {
                    	String up = (String)SYNONYM_TABLE.get(dbDataType.toUpperCase());
                    	if (up == null) {
                    		up = (String)SYNONYM_TABLE.get(typeName.toUpperCase());
                    	}
                    	if (up == null) {
                    		int pos = dbDataType.indexOf(' ');
                    		if (pos > 0) {
                        		String pre = dbDataType.substring(0, pos);
                        		up = (String)SYNONYM_TABLE.get(pre.toUpperCase());
                    		}
                    	}
                    	if (up != null) {
                    		ltp = up;
                    	}
                    }

                    LogicalDatatype logicalDataType = null;

                    // Four lookups are tried in turn and the first non-null result wins. They are:
                    // the native type by TYPE_NAME for the design's RDBMS type, the name mapping
                    // for ltp, the logical datatype set by native name, and finally the logical
                    // set by the logical name mapped from ltp.
                    if(logicalDataType == null) {
                        NativeDBType nativeDBType = StandardDatatypeNames.getNativeDBType(type, typeName);
                        if (nativeDBType != null)
                            logicalDataType = nativeDBType.getLogicalDatatype();
                    }
                    
                    if(logicalDataType == null) {
                        logicalDataType = MappingDatatypeNameLogicalDataType.getLogicalDatatype(type, ltp);
                    }

                    if(logicalDataType == null) {
                        logicalDataType =
                            getDesign().getLogicalDatatypeSet().getLogTypeByNativeType(dbDataType, type.getName());
                    }
                    
                    if(logicalDataType == null) {
                  		String ltype = MappingDatatypeNameLogicalDataType.getNameLogicalDatatype(ltp);
                        logicalDataType = getDesign().getLogicalDatatypeSet().getLogTypeByName(ltype);
                    }
                    
                    // Size and scale are applied only when a logical type was found; otherwise the
                    // column keeps no datatype and only a console message records the miss.
                    if(logicalDataType != null){
                        column.setUse((short) 1);
                        column.setLogicalDatatype(logicalDataType);
                        setLogicalTypeParams(column,logicalDataType,size,prec);
                    }
                    else{
                    	System.out.println("Unable to find logical datatype for: " + dbDataType);
                    }
                }


                if (cDef != null) {
                    column.setDefaultValue(cDef);
                }

                // "YES" allows nulls and any other non-null value forbids them; a null answer
                // leaves the column's default untouched.
                if (cNull != null) {
                    if ("YES".equalsIgnoreCase(cNull))
                        column.setNullsAllowed(true);
                    else
                        column.setNullsAllowed(false);
                }

                // Only "YES" sets auto-increment; other values never clear it.
                if(cAutoIncr != null){
                    if("YES".equalsIgnoreCase(cAutoIncr))
                        column.setAutoIncrementColumn(true);
                }

                table.addColumn(column);
                stampModelObject(column,table.getName(),cName);
            }

            columns.close();
            columns = null;
       }
    }

    /**
     * Each result row names one key column. Rows sharing a PK_NAME are gathered into the index
     * found under that name in the key set, so a composite key becomes one index; rows without a
     * name each create a separate index. A column is added only if the table already has it, which
     * requires handleColumns to have run first.
     */
    protected void handlePKS(DatabaseMetaData metadata, DBObject dbObject, Table table) throws Exception {
        ResultSet pks = getPrimaryKeys(metadata, dbObject);
        
        if (pks != null) {
            while(pks.next()){
            	
                String cName = getColumn(pks, "COLUMN_NAME");
                String pkName = getColumn(pks, "PK_NAME");

                Index pkIndex = null;
                if(pkName != null) {
                    pkIndex = (Index)table.getKeySet().getByName(pkName);
                    if(pkIndex == null){
                        pkIndex = table.createIndex();
                        pkIndex.setName(pkName);
                        stampModelObject(pkIndex,table.getSchema(),pkName);
                    }
                } 
                else{
                    pkIndex = table.createIndex();
                }

                if(cName != null){
                    Column col = (Column)table.getElementByName(cName);
                    if(col != null)
    	                pkIndex.add(col);
                }
                // Set on every row, including repeated rows for the same index, and also on an
                // index that received no column.
                pkIndex.setIndexState("Primary Constraint");
            }
            pks.close();
            pks = null;
        }
    }

    /**
     * Each row adds one column to an index, grouped by INDEX_NAME through the table's key set as
     * in handlePKS; unnamed rows each create their own index.
     */
    protected void handleIndexes(DatabaseMetaData metadata, DBObject dbObject, Table table) throws Exception {
        ResultSet indexes = getIndexInfo(metadata, dbObject);
        if (indexes != null) {
            while (indexes.next()) {
            	@SuppressWarnings("unused")
                String tCat = indexes.getString(1);
            	@SuppressWarnings("unused")
            	String tSchem = indexes.getString(2);
                @SuppressWarnings("unused")
                String tName = indexes.getString(3);
                boolean nonUnique = indexes.getBoolean(4);

                @SuppressWarnings("unused")
                String indexQualifier = indexes.getString(5);

                String indexName = indexes.getString(6);
                int type = indexes.getInt(7);
                @SuppressWarnings("unused")String ordPos = indexes.getString(8);
                String cName = indexes.getString(9);
                String sort = indexes.getString(10);
                @SuppressWarnings("unused")String cardinality = indexes.getString(11);
                @SuppressWarnings("unused")String pages = indexes.getString(12);
                @SuppressWarnings("unused")String filterCondition = indexes.getString(13);
                // Rows of type 0 are JDBC table statistics rather than index columns and are
                // ignored.
                if (type > 0) {
                	Index index;
                    if(indexName != null) {
                        index = (Index)table.getKeySet().getByName(indexName);
                        if(index == null){
                            index = table.createIndex();
                            index.setName(indexName);
                            stampModelObject(index,table.getSchema(),index.getName());
                        }
                        else if(index.isPK()){ //skip primary index as has been added already
                            continue;
                        }
                    }
                    else{
                        index = table.createIndex();
                    }
                    Column col = (Column)table.getElementByName(cName);
                    if(col != null){
                        index.add(col);
                        // An ASC_OR_DESC value of "D" marks the column descending; "A" or null
                        // leaves the default order.
                        if("D".equalsIgnoreCase(sort)){
                            index.setColumnSortOrder(col,"DESC");
                        }
                    }
                    else{
                    	System.out.println("Unable to find column: " + cName);
                    }
                    // NON_UNIQUE false marks the index as a unique constraint, and this is
                    // repeated for each of the index's rows.
                    if(!nonUnique){
                        index.setIndexState("Unique Constraint");
                    }
                } 
            }
            indexes.close();
            indexes = null;
        }
    }

}
