/*
 * Captures MySQL metadata from files written by the offline capture scripts and stores it in the
 * migration repository. captureInitializeImpl keeps the input directory and the properties that
 * name each data file, and queues the selected databases; captureStarting takes the next one into
 * m_dbName, and each schema-level step keeps only rows of that database. captureObjects stores a
 * dummy catalog and loads auto-increment maxima on "MD_CATALOGS", then on "MD_SCHEMAS" stores
 * schema and tables, columns, indexes and constraints in that order, because later steps look up
 * ids stored by earlier ones and captureIndexes reads the key markers captureColumns leaves in
 * m_columnIndexKey. Each stored object is bracketed by capture events 3 and 4 fired to the
 * context's audience, and failures in these steps are logged as warnings rather than thrown.
 */
package oracle.dbtools.migration.workbench.mysql3;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.metadata.persistence.AdditionalProperty;
import oracle.dbtools.metadata.persistence.DBObjectId;
import oracle.dbtools.metadata.persistence.MdCatalog;
import oracle.dbtools.metadata.persistence.MdColumn;
import oracle.dbtools.metadata.persistence.MdConstraint;
import oracle.dbtools.metadata.persistence.MdConstraintDetail;
import oracle.dbtools.metadata.persistence.MdEnumColumn;
import oracle.dbtools.metadata.persistence.MdIdentityColumn;
import oracle.dbtools.metadata.persistence.MdIndexDetail;
import oracle.dbtools.metadata.persistence.MdIndexe;
import oracle.dbtools.metadata.persistence.MdSchema;
import oracle.dbtools.metadata.persistence.MdSetColumn;
import oracle.dbtools.metadata.persistence.MdTable;
import oracle.dbtools.metadata.persistence.PersistenceException;
import oracle.dbtools.metadata.persistence.PersistenceUtility;
import oracle.dbtools.migration.capture.AbstractOfflineCapturer;
import oracle.dbtools.migration.capture.CaptureAudience;
import oracle.dbtools.migration.capture.CaptureContext;
import oracle.dbtools.migration.capture.CaptureEvent;
import oracle.dbtools.migration.capture.CaptureException;
import oracle.dbtools.migration.capture.offline.OfflineCaptureException;
import oracle.dbtools.migration.workbench.core.MigrationAddinArb;
import oracle.dbtools.migration.workbench.core.MigrationObjectFilter;
import oracle.dbtools.migration.workbench.plugin.mysql.MySQLConstraintDetails;
import oracle.dbtools.migration.workbench.plugin.mysql.MySQLUniqueKeyDetails;

public class MySQLOfflineCapturer extends AbstractOfflineCapturer {
  
  public static final String MY_LANGUAGE_ID = "MySQL";
  
  /**
   * Directory holding the capture data files; every file path is built as this directory, the
   * platform separator and a file name read from m_properties.
   */
  protected String              m_inputDirectory;
  /**
   * Maps keys such as "table_info", "column_table_info", "index_info", "constraint_table_info",
   * "max_column_info" and "version_info" to file names inside the input directory.
   */
  protected Properties          m_properties;
  
  protected static final String ENUM_DATA_TYPE        = "ENUM";
  protected static final String SET_DATA_TYPE         = "SET";  
  protected static final String PRIMARY_KEY_INDICATOR = "PRI";
  
  /**
   * Key marker per column, keyed as "`schema`.`table`.`column`" with value "PRI", "MUL" or "UNI";
   * captureColumns fills it and captureIndexes reads it to tell a primary key from an ordinary
   * index.
   */
  protected HashMap<String, String> m_columnIndexKey = new HashMap<String, String>();
  
  /**
   * Set by storeDefaultCatalog from the file named by "version_info".
   */
  protected int m_minorVersion;
  /**
   * Maximum value per auto_increment column, keyed in the same backquoted
   * "`schema`.`table`.`column`" form; loaded in the "MD_CATALOGS" pass, so that pass must run
   * before captureColumns reads it.
   */
  protected HashMap<String, Long> m_getMaxOfColumn;
  /**
   * Database whose objects are captured in the current pass; null until captureStarting runs, and
   * the capture steps call equals on it.
   */
  protected String m_dbName = null;
  private ArrayList<String>            m_dblist                    = null;
  
  public MySQLOfflineCapturer()
  {

  }

  /**
   * Prepares capture: the encoding is handed to MySQLOfflineUtils before any file is read, and
   * each selected database is queued so captureStarting can take them one at a time; the returned
   * string identifies this capturer.
   */
  @Override
  public String captureInitializeImpl(String inputDirectory, Properties properties) throws OfflineCaptureException
  {
    this.m_inputDirectory = inputDirectory;
    this.m_properties = properties;
    
    MySQLOfflineUtils.setEncoding(getEncoding());
            
    m_dblist                    = getSelectedDatabaseList();
    for(String s: m_dblist){
         addDatabaseToCapture(s);
     }
    return "MySQLOffline3";
  }

  @Override
  public void captureStarting()
  {
    // Takes the next queued database; every later filter on schema name compares against this
    // value.
    m_dbName = getNextDatabase();
  }
  
  @Override
  public void cleanUp() throws OfflineCaptureException
  {
  }

  /**
   * No scripts are generated here; getScriptFiles lists the packaged scripts instead.
   */
  @Override
  public String[] generateScripts(String scriptFilePath, int scriptType) throws OfflineCaptureException {
    return null;
  }
  
  @Override
  public void captureObjects(String type_and_technology, CaptureContext context, MigrationObjectFilter moFilter) throws PersistenceException, CaptureException
  {
    // Dispatches on the object type being captured; any value other than "MD_CATALOGS" or
    // "MD_SCHEMAS" does nothing.
    if (type_and_technology.equals("MD_CATALOGS")) 
    {
      storeDefaultCatalog(context);
      // For input directory "/cap" and a "max_column_info" value "max.txt" the file read is "/cap"
      // + separator + "max.txt".
      m_getMaxOfColumn = MySQLOfflineUtils.getMaxOfColumn(getInputDirectory().concat(File.separator).concat(m_properties.getProperty("max_column_info")));
    } 
    else if (type_and_technology.equals("MD_SCHEMAS")) 
    {

      // The order matters: tables must exist before columns are stored against them, columns
      // before index and constraint details look up column ids, and captureColumns fills
      // m_columnIndexKey that captureIndexes needs.
      captureSchema(context);
      captureColumns(context);
      captureIndexes(context);
      captureConstraints(context);

    }
  }

  /**
   * Stores the catalog row: a CATALOG context variable is reused when set, otherwise a catalog
   * flagged dummy "Y" and named "MySQL" is built for the connection.
   */
  protected void storeDefaultCatalog(CaptureContext context) throws PersistenceException
  {
    m_minorVersion = MySQLOfflineUtils.getMinorVersion(getInputDirectory().concat(File.separator).concat(m_properties.getProperty("version_info")));
    // Creating dummy md catalog for MySql as it doesn't support catalog
    MdCatalog defaultCatalog = (MdCatalog) context.getContextVariable("CATALOG");
    if( null == defaultCatalog ) {
      DBObjectId         connectionId       =  (DBObjectId) context.getContextVariable("CONNECTIONID");
      defaultCatalog = new MdCatalog(connectionId);
      defaultCatalog.setDummyFlag("Y");
      defaultCatalog.setCatalogName("MySQL");
    }

    // The same event object is fired with id 3 before the store and again with id 4 after it, the
    // pattern every store in this class follows.
    CaptureEvent storeCaptureEvent = new CaptureEvent(3, MigrationAddinArb.getString("MD_CATALOGS"), "MySQL");
    CaptureAudience theAudience = context.getAudience();
    theAudience.fireListeners(storeCaptureEvent);
    MdCatalog newCatalog = (MdCatalog)getStorer().storeObject(defaultCatalog);
    storeCaptureEvent.setEventId(4);
    theAudience.fireListeners(storeCaptureEvent);    
  }
  
  /**
   * Reads the "table_info" file as a map from schema name to its table names, stores the schema
   * matching m_dbName, publishes its key as SCHEMAID and stores each of its tables under that id.
   */
  protected void captureSchema(CaptureContext context) throws PersistenceException
  {
    try
    {
          // The property value is trimmed here, so stray spaces around the table file name are
          // tolerated.
          HashMap schemaAndTables = MySQLOfflineUtils.getSchemaAndTables(getInputDirectory().concat(File.separator).concat(m_properties.getProperty("table_info").trim()));
          Set keySet = schemaAndTables.keySet();          
          for (String schemaName : (Set<String>)keySet) 
          {
                if(m_dbName.equals(schemaName)){
                     CaptureAudience theAudience = context.getAudience();
                     DBObjectId catalogId = (DBObjectId) context.getContextVariable("CATALOGID");
                     MdSchema schema = new MdSchema(catalogId);
                     schema.setName(schemaName);
                     CaptureEvent storeCaptureEvent = new CaptureEvent(3, MigrationAddinArb.getString("MD_SCHEMAS"), schema.getName());
                     theAudience.fireListeners(storeCaptureEvent);
                     MdSchema newSchema = (MdSchema)getStorer().storeObject(schema);
                     storeCaptureEvent.setEventId(4);
                     theAudience.fireListeners(storeCaptureEvent);
                     context.setContextVariable("SCHEMAID", newSchema.getKey());

                     for(String tableName : ((ArrayList<String>)schemaAndTables.get(schemaName))) 
                     {
                          DBObjectId schemaId = (DBObjectId)context.getContextVariable("SCHEMAID");
                          // The catalog name prefixes the qualified name only for a non-dummy
                          // catalog; with the dummy catalog, schema "shop" and table "orders" give
                          // "shop.orders".
                          String catalogNameStr = "";
                          MdCatalog catalog = (MdCatalog) context.getContextVariable("CATALOG");
                          if (catalog != null && (!catalog.getDummyFlag().equals("Y"))) {
                            catalogNameStr = catalog.getCatalogName() + ".";
                          }
                          String schemaNameStr = catalogNameStr + schemaName + ".";
                          String qualifiedTableName = schemaNameStr + tableName;
                          MdTable table = new MdTable(schemaId, tableName, qualifiedTableName);
                          CaptureEvent sCE = new CaptureEvent(3, MigrationAddinArb.getString("MD_TABLES"), table.getTableName());
                          context.getAudience().fireListeners(sCE);
                          MdTable mdTable = (MdTable)getStorer().storeObject(table);
                          sCE.setEventId(4);
                          context.getAudience().fireListeners(sCE);
                    }
                }
          }
    }
    catch (Exception e)
    {
      // The warning message is the top stack frame; the exception is swallowed, so the remaining
      // capture steps still run.
      Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
    }
  }
  
  /**
   * Reads the "column_table_info" file, keyed "schema.table", whose values are lines of the form
   * name;type;null;key;default;extra, and stores one column per line with type, precision,
   * nullability, default and key marker.
   */
  protected void captureColumns(CaptureContext context) throws PersistenceException{
    try
    {
          HashMap columnsTabWise = MySQLOfflineUtils.getColumns(getInputDirectory().concat(File.separator).concat(m_properties.getProperty("column_table_info")));
          Set keySet = columnsTabWise.keySet();
          DBObjectId connectionId = (DBObjectId)context.getContextVariable("CONNECTIONID");
          DBObjectId catalogId = (DBObjectId)context.getContextVariable("CATALOGID");
          PersistenceUtility persistenceUtility= getStorer().getPersistenceUtility();
          MdColumn column = null;
          MdColumn newColumn=null;
      for (String schemaTable :  (Set<String>)keySet) {
        CaptureAudience theAudience = context.getAudience();
        // Splits at the first dot: "shop.orders" gives schema "shop" and table "orders".
        String schemaName = schemaTable.substring(0, schemaTable.indexOf(".")).trim();
        String tableName = schemaTable.substring(schemaTable.indexOf(".") + 1).trim();
        DBObjectId schemaId = persistenceUtility.getIdForSchema(catalogId, schemaName);
      // Rows of schemas that were not stored or are not the current database are skipped.
      if(schemaId == null || !m_dbName.equals(schemaName)) {
        continue;
      }        
        DBObjectId tableId = persistenceUtility.getIdForTable(schemaId, tableName);
        // Column ordinal per table, starting at 1 and advanced once per line in whichever branch
        // builds the column.
        int ordinal = 1;
        for (String columnTable :(ArrayList<String>) columnsTabWise.get(schemaTable)) {
          column = null;
          boolean specialColumn = false;
          Object colStoreEvent = null;
          String columnName = "";
          String columnType = "";
          String columnTableName;
          int i = 1;
          
          // Takes the column name from the first token; StringTokenizer merges consecutive ';' so
          // empty fields are dropped, which is why the type is recomputed below from an exact
          // split.
          StringTokenizer columnsToken = new StringTokenizer(columnTable, ";");
          while (columnsToken.hasMoreElements())
          {
            String columnAttribute = columnsToken.nextToken();
            if (i == 1){
              columnName = columnAttribute;
            }
            else if (i == 2){
              columnType = columnAttribute;
            }
            i++;
          }
          // A limit of -1 keeps trailing empty strings, so an empty default or extra still
          // occupies its position.
          String[] field = columnTable.split(";", -1);
          // (a type holding ';', enum('a;b'), is written unquoted: the type is the fields up to the null field, YES or NO)
          int nullField = 2;
          while (nullField < field.length - 4 && !field[nullField].matches("YES|NO")) nullField++;
          // For "a;enum('a;b');NO;;;" the split gives a, enum('a, b'), NO and three empty fields;
          // the scan stops at index 3 ("NO"), and fields 1 to 2 rejoin as "enum('a;b')". The bound
          // length minus 4 keeps at least null, key, default and extra after the type.
          columnType = String.join(";", java.util.Arrays.copyOfRange(field, 1, nullField));
          // Rebuilds the fields so index 2 is the null field, 3 the key, 4 onward the default and
          // the last the extra, whatever the type contained.
          field = java.util.stream.Stream.concat(java.util.stream.Stream.of(field[0], columnType), java.util.Arrays.stream(field, nullField, field.length)).toArray(String[]::new);
          
          // Builds the key "`shop`.`orders`.`id`", the form used by both m_getMaxOfColumn and
          // m_columnIndexKey.
          columnTableName = new StringBuilder().append("`").append(schemaName).append("`.`").append(tableName).append("`.`").append(columnName).append("`").toString();
          
          // The helper parses the type text into the data type name, precision and scale used
          // below.
          MySQLColumnHelper columnHelper = new MySQLColumnHelper(columnType);
          
          String dataType = columnHelper.getDataTypeName();
          // ENUM and SET columns are built with their value lists and marked special, which also
          // keeps them from becoming identity columns.
          if (dataType.equals(ENUM_DATA_TYPE) || dataType.equals(SET_DATA_TYPE))
          {
            String[] values = getAllValues(columnType);
            if (values != null) {
              if (dataType.equals(ENUM_DATA_TYPE)) {
                column = new MdEnumColumn(tableId, columnName, ordinal++, values, connectionId);
              } else {
                column = new MdSetColumn(tableId, columnName, ordinal++, values, connectionId);
              }
              specialColumn = true;
            }
          }
          
          // An auto_increment column, recognised by the raw line's ending, becomes an identity
          // column only when a maximum was captured for it and it is not ENUM or SET; the maximum
          // goes to MdIdentityColumn after the values 0 and 1.
          if ((columnTable.endsWith("auto_increment")) && (m_getMaxOfColumn.containsKey(columnTableName)) && (!specialColumn))
          {
            Long maxValue = m_getMaxOfColumn.get(columnTableName);
            column = new MdIdentityColumn(tableId, columnName, ordinal++, 0L, 1L, maxValue.longValue(), connectionId);
            specialColumn = true;
          }
          
          if (!specialColumn)
          {
            column = new MdColumn(tableId, columnName, ordinal++);
          }
          
          // Type name and precision are set on every column; scale only when the helper reports
          // both precision and scale.
          column.setColumnType(dataType);
          column.setPrecision(columnHelper.getPrecision());
          if (columnHelper.hasPrecisionAndScale()) {
            column.setScale(columnHelper.getScale());
          }
          // The line's null field (name;type;null;key;default;extra) "YES" marks the column nullable (a type
          // enum('YES','NO') or a default 'YES' of a NOT NULL column made it nullable); everything else is stored as "N".
          if (field[2].equals("YES")){
            column.setNullable("Y");
          }
          else
          {
            column.setNullable("N");
          }
          // The default field as the source's SQL: none where empty or NULL (MariaDB's word for none); a text or date MySQL
          // writes unquoted is put in quotes, as MariaDB writes it, a function such as CURRENT_TIMESTAMP is kept as it is
          // (the default is the fields between the key and the last, extra: a default holding ';' is written unquoted)
          field[4] = String.join(";", java.util.Arrays.copyOfRange(field, 4, Math.max(5, field.length - 1)));
          // (and as the mysql client's batch mode (-B) escapes it: \\ a backslash, \n a line break, \t a tab, \0 a NUL)
          field[4] = java.util.regex.Pattern.compile("\\\\(.)").matcher(field[4]).replaceAll(m -> java.util.regex.Matcher.quoteReplacement(
              m.group(1).equals("n") ? "\n" : m.group(1).equals("t") ? "\t" : m.group(1).equals("0") ? "\0" : m.group(1)));
          // With fields d;varchar(5);YES;;a;b; the default rejoins as "a;b" and, as a VARCHAR, is
          // stored as 'a;b'; a default it's becomes 'it''s'; CURRENT_TIMESTAMP on a TIMESTAMP
          // matches the function form and stays unquoted; an INT default 5 is not a text or date
          // type and stays 5; a value already in single quotes is kept as is.
          if (!field[4].isEmpty() && !field[4].equals("NULL")) {
            boolean literal = dataType.matches(".*(CHAR|TEXT)|ENUM|SET|DATE|DATETIME|TIMESTAMP|TIME")
                && !field[4].matches("(?s)'.*'|(?i)current_timestamp(\\(\\d*\\))?|\\w+\\(.*\\)");
            column.setDefaultValue(literal ? "'" + field[4].replace("'", "''") + "'" : field[4]);
          }
          // Checked in the order PRI, MUL, UNI, so the first found wins; a column with an empty
          // key field gets no entry.
          if (field[3].contains(PRIMARY_KEY_INDICATOR)){
            m_columnIndexKey.put(columnTableName, "PRI");
          }
          else if (field[3].contains("MUL")) {
            m_columnIndexKey.put(columnTableName, "MUL");
          }
          else if (field[3].contains("UNI")) {
            m_columnIndexKey.put(columnTableName, "UNI");
          }
          // The column name in the event is the one taken from the line, so listeners see each
          // column as it is stored.
          CaptureEvent storeCaptureEvent = new CaptureEvent(3, MigrationAddinArb.getString("MD_COLUMNS"), column.getColumnName());
          theAudience.fireListeners(storeCaptureEvent);
          newColumn = (MdColumn)getStorer().storeObject(column);
            
          storeCaptureEvent.setEventId(4);
          theAudience.fireListeners(storeCaptureEvent);
        }
      }
    } catch (Exception e) {
      // Logged and swallowed like the other capture steps, so one bad line stops the remaining
      // columns of this pass but not the later steps.
      Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
    }
  }
  
  /**
   * Returns the quoted values of an ENUM or SET type: the text between the first '(' and first ')'
   * is split at single quotes and lone "," tokens are dropped, so "enum('a','b')" gives ["a",
   * "b"]; StringTokenizer skips empty tokens, so an empty value '' yields nothing.
   */
  protected String[] getAllValues(String columnType)
  {
    String allValues = columnType.substring(columnType.indexOf("(") + 1, columnType.indexOf(")"));
    StringTokenizer tokenizer = null;
    ArrayList<String> values = new ArrayList<String>();
    
    tokenizer = new StringTokenizer(allValues, "'");
    while (tokenizer.hasMoreTokens())
    {
      String value = (String)tokenizer.nextElement();
      if (!value.equals(",")) {
        values.add(value);
      }
    }
    
    return values.toArray(new String[values.size()]);
  }  

  /**
   * Reads the "index_info" file, keyed "schema.table", whose rows give non-unique flag at field 1,
   * index name at 2, position in the index at 3, column at 4 and prefix length at 7, and stores
   * primary keys as constraints and other indexes as indexes, each with one detail per column.
   */
  protected void captureIndexes(CaptureContext context) throws PersistenceException {
    
      try
      {
              String[] indexDetails = null;
              String columnName = "";
              String indexType = "";
              
              HashMap indexes = MySQLOfflineUtils.getIndexes(getInputDirectory().concat(File.separator).concat(m_properties.getProperty("index_info")));
              Set keySet = indexes.keySet();
              DBObjectId catalogId = (DBObjectId)context.getContextVariable("CATALOGID");
              PersistenceUtility persistenceUtility  = getStorer().getPersistenceUtility();
              MdIndexe mdindex = null;
              MdIndexe storeIndex=null;
         
              for (String schemaTable: (Set<String>)keySet)
              {
                  String schemaName = schemaTable.substring(0, schemaTable.indexOf(".")).trim();
                  String tableName = schemaTable.substring(schemaTable.indexOf(".") + 1).trim();
                  DBObjectId schemaId = persistenceUtility.getIdForSchema(catalogId, schemaName);
                if(schemaId == null) {
                  continue;
                }        
                DBObjectId tableId = persistenceUtility.getIdForTable(schemaId, tableName);
                
                // Rows for one table are handled in file order; the flags and the current index or
                // key below carry from row to row.
                ArrayList indexList = (ArrayList)indexes.get(schemaTable);
                if(m_dbName.equals(schemaName)){
                  mdindex = null;
                  MdConstraint primaryKey = null;
                  boolean isIndex = false;
                  boolean isConstraint = false;
    
                  for (String indexDetail : (ArrayList<String>)indexList){
                    storeIndex = null;
                    indexType = null;
                    indexDetails = retreiveIndexDetails(indexDetail, getIndexDetailsSize());
                    
                    // A row with position "1" opens a new primary key or index; rows with
                    // positions 2, 3 and so on fall through and add their column to whichever was
                    // opened last, which relies on each index's rows arriving together in position
                    // order.
                    if (indexDetails[3].equals("1"))
                    {
                      columnName = indexDetails[2];
                      
                      String schemaTableColumn = new StringBuilder().append("`").append(schemaName).append("`.`").append(tableName).append("`.`").append(indexDetails[4]).append("`").toString();
                      String colIndexKey = m_columnIndexKey.get(schemaTableColumn);
                      
                      // A primary key needs all three: the column marked PRI by captureColumns,
                      // non-unique flag "0" and index name "PRIMARY"; it is stored as constraint
                      // type "PK" named after the index.
                      if ((colIndexKey.startsWith("PRI")) && (indexDetails[1].equals("0")) && (indexDetails[2].equals("PRIMARY")) )
                      {
                        isIndex = false;
                        isConstraint = true;
                        MdConstraint primaryConstraint = new MdConstraint(tableId, "MySQL");
                        primaryConstraint.setName(columnName);
                        primaryConstraint.setConstraintType("PK");
                        primaryKey = primaryConstraint;
                        CaptureEvent storeCaptureEvent = new CaptureEvent(3, MigrationAddinArb.getString("MD_CONSTRAINTS"), columnName);
                        context.getAudience().fireListeners(storeCaptureEvent);    
                        MdConstraint newPrimaryConstraint = (MdConstraint)getStorer().storeObject(primaryConstraint);
                        storeCaptureEvent.setEventId(4);
                        context.getAudience().fireListeners(storeCaptureEvent);    
                      }
                      else
                      {
                        isIndex = true;
                        isConstraint = false;
                        mdindex = new MdIndexe(tableId);
                        mdindex.setIndexName(columnName);
                        storeIndex = mdindex;
                        
                        // Uniqueness is taken from field 1 of the index row, the non-unique
                        // flag, where "0" marks a unique index.
                        if ((indexDetails[1].equals("0"))){
                          mdindex.setIndexType("UNIQUE");
                        }else{
                          mdindex.setIndexType("NON_UNIQUE");
                          }
                        // With the size of 10 returned by getIndexDetailsSize here, this branch is
                        // taken only where that method is overridden to return 11, adding the
                        // row's field 10 as an INDEX_TYPE property.
                        if((indexDetails.length == 11) && (indexDetails[10] != null) && (indexDetails[10].trim().length() > 0)){
                          DBObjectId connectionId = (DBObjectId)context.getContextVariable("CONNECTIONID");
                          AdditionalProperty addProp = new AdditionalProperty("INDEX_TYPE",indexDetails[10]);
                          mdindex.addProperty(addProp,connectionId);
                          
                        }
                        
                        CaptureEvent storeCaptureEvent = new CaptureEvent(3, MigrationAddinArb.getString("MD_INDEXES"), storeIndex.getIndexName());
                        context.getAudience().fireListeners(storeCaptureEvent);
                        storeIndex = (MdIndexe)getStorer().storeObject(mdindex);
                        storeCaptureEvent.setEventId(4);
                        context.getAudience().fireListeners(storeCaptureEvent);
                      }
                    }
            
                    // Every row, the opening one included, stores a detail, so a three-column
                    // index gets details with ordinals 1, 2 and 3 taken from field 3.
                    if ((isIndex) && (!isConstraint)){
                      createIndexDetails(context, mdindex, indexDetails[4], indexDetails[7], indexDetails[3]);
                    }else if ((!isIndex) && (isConstraint)){
                      createConstraintIndexDetails(context, primaryKey, indexDetails[4], indexDetails[3]);
                    }
                  }
                }
               }
          }
          catch (Exception e)
          {
            // Logged and swallowed, so a bad row ends index capture for this pass but constraints
            // are still captured.
            Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
          }
          
  }
  
  /**
   * Number of slots each index row is parsed into; overriding it changes which optional fields
   * captureIndexes sees.
   */
  protected int getIndexDetailsSize()
  {
    return 10;
  }
  
  /**
   * Fills slots with the ';' tokens in order and leaves unused slots null; empty fields are
   * skipped by StringTokenizer, so later fields shift left, and more tokens than slots throws
   * ArrayIndexOutOfBoundsException, which captureIndexes catches.
   */
  private String[] retreiveIndexDetails(String indexDetail, int indexDetailsSize)
  {
    int i = 0;
    String[] indexDetails = new String[indexDetailsSize];
    StringTokenizer details = new StringTokenizer(indexDetail, ";");
    while (details.hasMoreElements())
    {
      indexDetails[i] = details.nextToken();
      i++;
    }
    return indexDetails;
  }  

  /**
   * Stores one primary key column: the position string becomes the detail ordinal (a non-numeric
   * value throws NumberFormatException) and the column id is looked up in the constraint's table
   * by name.
   */
  protected void createConstraintIndexDetails(CaptureContext context, MdConstraint constraintDetails, String columnName, String ordinal) throws PersistenceException {
    MdConstraintDetail constraintDetail = new MdConstraintDetail(constraintDetails.getKey(), new Integer(ordinal));
    DBObjectId columnId = getStorer().getPersistenceUtility().getIdForColumn(constraintDetails.getTableId(), columnName);
    constraintDetail.setColumnId(columnId);
    CaptureEvent storeCaptureEvent = new CaptureEvent(3, MigrationAddinArb.getString("MD_CONSTRAINT_DETAILS"), constraintDetails.getObjectName()); 
    context.getAudience().fireListeners(storeCaptureEvent);    

    MdConstraintDetail newConstraintDetail = (MdConstraintDetail)getStorer().storeObject(constraintDetail);
    storeCaptureEvent.setEventId(4);
    context.getAudience().fireListeners(storeCaptureEvent);    

  }
  
  /**
   * Stores one index column with its position as ordinal; the prefix length is set only when the
   * row does not say "NULL", so "10" records a 10-character prefix and "NULL" leaves the whole
   * column.
   */
  protected void createIndexDetails(CaptureContext context, MdIndexe storeIndex, String columnName, String indexPortion, String ordinal) throws PersistenceException{
 
    PersistenceUtility persistenceUtility = getStorer().getPersistenceUtility();
    MdIndexDetail idd = new MdIndexDetail(storeIndex.getKey(),persistenceUtility.getIdForColumn(storeIndex.getTableId(), columnName), new Integer(ordinal));

    if(!indexPortion.equals("NULL")) {
      idd.setIndexPortion(new Integer(indexPortion));
    }

    CaptureEvent storeCaptureEvent = new CaptureEvent(3, MigrationAddinArb.getString("MD_INDEX_DETAILS"), storeIndex.getIndexName());
    context.getAudience().fireListeners(storeCaptureEvent);    
    idd = (MdIndexDetail)getStorer().storeObject(idd);
    storeCaptureEvent.setEventId(4);
    context.getAudience().fireListeners(storeCaptureEvent);    
  }
  
  /**
   * Reads the "constraint_table_info" file, whose map gives each backquoted "`schema`.`table`" its
   * constraint text, and stores the foreign keys and then the unique keys the extractors find in
   * it for tables of the current database.
   */
  protected void captureConstraints(CaptureContext context) throws PersistenceException
  {
      try {
        String constraintFileName = getInputDirectory().concat(File.separator).concat(m_properties.getProperty("constraint_table_info"));
        PersistenceUtility persistenceUtility = getStorer().getPersistenceUtility();
        
        HashMap allConstraints = MySQLOfflineUtils.getConstraints(constraintFileName);
        
        DBObjectId catalogId = (DBObjectId) context.getContextVariable("CATALOGID");
        MdConstraint mdConstraint = null;
        MdConstraint storedMdConstraint = null;
        int ordinal = 1;

        Set keySet = allConstraints.keySet();
        for (String schemaTable : (Set<String>) keySet) {
          
          String constraintDetail = (String)allConstraints.get(schemaTable);
          
          int indexOf = schemaTable.trim().indexOf(".");
          
          // Strips the backquotes: for "`shop`.`orders`" the dot is at 6, so schema is characters
          // 1 to 4, "shop", and table runs from 8 to the last quote, "orders".
          String schema = schemaTable.trim().substring(1, indexOf - 1);
          String table = schemaTable.trim().substring(indexOf + 2, schemaTable.trim().length() - 1);
          
          DBObjectId schemaId = persistenceUtility.getIdForSchema(catalogId, schema);
          if(schemaId == null) {
            continue;
          }        
          DBObjectId tableid = persistenceUtility.getIdForTable(schemaId, table);

          if(m_dbName.equals(schema)){
              MySQLConstraintExtractor cDetails = new MySQLConstraintExtractor(constraintDetail);
          
              for (MySQLConstraintDetails cd : cDetails.getConstraintDetails())
              {
                // Cancellation is checked before each constraint; it fires event -1 and returns,
                // keeping constraints already stored.
                if (context.shouldCancel())
                {
                  CaptureEvent storeCaptureEvent1 = new CaptureEvent(-1, MigrationAddinArb.getString("MD_CONSTRAINTS"), ""); 
                  context.getAudience().fireListeners(storeCaptureEvent1);
                  return;
                }
    
                mdConstraint = new MdConstraint(tableid, "MySQL");
                mdConstraint.setConstraintType("FOREIGN KEY");
                mdConstraint.setName(cd.getName());
                String refTableName = cd.getReferencedTableName();
                // The referenced table is looked up in the same schema; when it is not found a
                // warning is logged and this foreign key is not stored.
                DBObjectId reftableid = persistenceUtility.getIdForTable(schemaId, refTableName);
                if(reftableid == null) {
                  String message = BlackMessages.getString("MySQLCapturer.75") + cd.getName() + BlackMessages.getString("MySQLCapturer.76") + refTableName + BlackMessages.getString("MySQLCapturer.77"); 
                  Logger.getLogger("oracle.dbtools.migration.workbench.core.MigrationLogResourceBundle").log(Level.WARNING, "Capture.EXCEPTION", message);
                } else {
                  mdConstraint.setReftableId(reftableid);
                  mdConstraint.setDeleteClause(cd.getDeleteRule());
                  CaptureEvent storeCaptureEvent = new CaptureEvent(3, MigrationAddinArb.getString("MD_CONSTRAINTS"), mdConstraint.getName());
                  context.getAudience().fireListeners(storeCaptureEvent);    
                  storedMdConstraint = (MdConstraint)getStorer().storeObject(mdConstraint);
      
                  // Local columns get ref flag "N" from ordinal 1 and referenced columns "Y"
                  // continuing from the returned ordinal, so a two-column key stores ordinals 1
                  // and 2 locally and 3 and 4 on the referenced side.
                  ordinal = createConstraintDetails(tableid, storedMdConstraint, cd.getColumnNames(), "N", 1, context);
      
                  createConstraintDetails(reftableid, storedMdConstraint, cd.getReferencedColumnNames(), "Y", ordinal, context);
      
                  storeCaptureEvent.setEventId(4);
                  context.getAudience().fireListeners(storeCaptureEvent);
                }
              }
              // Unique key constraints
              MySQLUniqueKeyExtractor ukDetails = new MySQLUniqueKeyExtractor(constraintDetail);
              // Unique keys are stored after all foreign keys of the table, with ref flag "N" and
              // only local columns.
              for (MySQLUniqueKeyDetails cd : ukDetails.getConstraintDetails()) {
                if (context.shouldCancel()) {
                  CaptureEvent storeCaptureEvent1 = new CaptureEvent(-1, MigrationAddinArb.getString("MD_CONSTRAINTS"), ""); 
                  context.getAudience().fireListeners(storeCaptureEvent1);
                  return;
                }
    
                mdConstraint = new MdConstraint(tableid, "MySQL");
                mdConstraint.setConstraintType("UNIQUE");
                mdConstraint.setName(cd.getName());
    
                CaptureEvent storeCaptureEvent = new CaptureEvent(3, MigrationAddinArb.getString("MD_CONSTRAINTS"), mdConstraint.getName());
                context.getAudience().fireListeners(storeCaptureEvent);
                storedMdConstraint = (MdConstraint)getStorer().storeObject(mdConstraint);
    
                // The ordinal starts at 1 for each constraint.
                ordinal = createConstraintDetails(tableid, storedMdConstraint, cd.getColumnNames(), "N", 1, context);
    
                storeCaptureEvent.setEventId(4);
                context.getAudience().fireListeners(storeCaptureEvent);
              }
            }
        }
     } catch (Exception e) {
      // Logged and swallowed like the other capture steps.
      Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
    }
    
  }
  
  /**
   * Stores one constraint detail per column name with consecutive ordinals from currentOrdinal and
   * returns the next unused ordinal, so three columns starting at 1 return 4.
   */
  protected int createConstraintDetails(DBObjectId tableid, MdConstraint storedMdConstraint, String[] columns, String refFlag, int currentOrdinal, CaptureContext context)
  throws PersistenceException{
  int localOrdinal = currentOrdinal;
  PersistenceUtility persistenceUtility = getStorer().getPersistenceUtility();

  for(String column:columns) {
      MdConstraintDetail columnInConstraint = new MdConstraintDetail(storedMdConstraint.getKey(),localOrdinal++);
      columnInConstraint.setColumnId(persistenceUtility.getIdForColumn(tableid, column));
      columnInConstraint.setRefFlag(refFlag);
      CaptureEvent storeCaptureEvent = new CaptureEvent(3, MigrationAddinArb.getString("MD_CONSTRAINT_DETAILS"), storedMdConstraint.getName());
      context.getAudience().fireListeners(storeCaptureEvent);    
      MdConstraintDetail newColumnInConstraint = (MdConstraintDetail)getStorer().storeObject(columnInConstraint);
      storeCaptureEvent.setEventId(4);
      context.getAudience().fireListeners(storeCaptureEvent);    
  }
  return localOrdinal;
}  

/**
 * Model name reported for the captured model.
 */
@Override
public String getModelName() throws CaptureException {
   return "MySQL3";
}

@Override
public String getSourceURL() throws CaptureException {
   return null;
}

/**
 * Lists seven resource paths under this class's package: six scripts and the "mysql3.ocp" file;
 * capture type 2 selects ".sh", any other value ".bat", giving for example
 * "/oracle/dbtools/migration/workbench/mysql3/master.sh".
 */
@Override
public String[] getScriptFiles(int captureType) throws OfflineCaptureException {
   String[] scriptFileArr = new String[7];
   Package pkg = MySQLOfflineCapturer.class.getPackage();
   String pkgPath = "";

  // getPackage can return null, and then the paths carry no directory prefix.
  if (pkg != null){
    pkgPath = "/" + pkg.getName().replaceAll("\\.", "/") + "/";
  }
   scriptFileArr[0] = pkgPath + "master.";   
   scriptFileArr[1] = pkgPath + "get_table.";
   scriptFileArr[2] = pkgPath + "get_col_table.";
   scriptFileArr[3] = pkgPath + "get_max_col.";
   scriptFileArr[4] = pkgPath + "get_index_table.";
   scriptFileArr[5] = pkgPath + "get_constraint.";
   scriptFileArr[6] = pkgPath + "mysql3.ocp";
   
   // all but the last entry get a platform script extension
   for(int i = 0 ; i < scriptFileArr.length - 1; i++) {
      if (captureType == 2){
        scriptFileArr[i] = scriptFileArr[i] + "sh";
      } else {
        scriptFileArr[i] = scriptFileArr[i] + "bat";
      }
    }
   
   return scriptFileArr;
 }

  /**
   * Directory set by captureInitializeImpl; null before it runs.
   */
  public String getInputDirectory()
  {
    return m_inputDirectory;
  }

  public Properties getProperties(){
    return this.m_properties;
  }

  /**
   * Prefixes view SQL so it can be run as DDL: when the first line of the trimmed text does not
   * start with "create" in any case, "select 1" with name v becomes "CREATE VIEW `v` AS select 1";
   * text already starting with CREATE and null are returned unchanged.
   */
  @Override
  public String putInViewPrefix(String sql, String name) {
    
    if(sql == null){
      return null;
    }
    
    if (!sql.trim().split("\n")[0].toLowerCase().startsWith("create")) {
        sql = "CREATE VIEW `" + name + "` AS " + sql;
    }
    return sql;
  }
}
