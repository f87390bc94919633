/*
 * Holds the element names of the Access exporter's XML as protected constants, so only subclasses
 * and classes in this package can use them. The class is abstract, so it cannot be instantiated
 * directly. DBNAME equals the literal that MSAccessOfflineCapturer.getAvailableDatabases searches
 * for. The names fall into users and groups, tables with their columns and indexes, queries,
 * modules, relations with their columns, and column and table attributes.
 */
package oracle.dbtools.migration.workbench.plugin;

public abstract class MSAccessTagConstants
{
  /**
   * Names for group membership entries, with their group and user names.
   */
  protected static final String GROUPUSER = "GROUPUSER";
  protected static final String GROUPUSERS = "GROUPUSERS";
  protected static final String GRPNAME = "GRPNAME";
  protected static final String USERNAME = "USERNAME";
  
  /**
   * Names for an index's column list, its foreign, unique and primary flags, and its name.
   */
  protected static final String INDEX_COLUMNS = "INDEX_COLUMNS";
  protected static final String ISFOREIGN = "ISFOREIGN";
  protected static final String ISUNIQUE = "ISUNIQUE";
  protected static final String ISPRIMARY = "ISPRIMARY";
  protected static final String INDNAME = "INDNAME";
  
  /**
   * The constant names differ from the tag text: COLUMN_TYPE holds COLTYPEDESC and
   * IS_COLUMN_REQUIRED holds COLREQUIRED.
   */
  protected static final String COLUMN_AUTOINCR = "COLAUTOINCR";
  protected static final String IS_COLUMN_REQUIRED = "COLREQUIRED";
  protected static final String COLUMN_TYPE = "COLTYPEDESC";
  protected static final String COLUMN_NAME = "COLNAME";
  protected static final String COLUMN_ID = "COLID";
  protected static final String INDEX = "INDEX";
  protected static final String INDEXES = "INDEXES";
  protected static final String COLUMN = "COLUMN";
  protected static final String COLUMNS = "COLUMNS";
  protected static final String TABLE_NAME = "TBLNAME";
  protected static final String DBPASSWORD = "DBPASSWORD";
  protected static final String DBUSER = "DBUSER";
  protected static final String DBNAME = "DBNAME";
  protected static final String GROUP = "GROUP";
  protected static final String GROUPS = "GROUPS";
  protected static final String USER = "USER";
  protected static final String USERS = "USERS";
  protected static final String TABLE = "TABLE";
  protected static final String TABLES = "TABLES";
  protected static final String TABLE_ID = "TBLID";
  protected static final String DATABASE = "DATABASE";
  protected static final String DATABASES = "DATABASES";
  protected static final String QUERIES = "QUERIES";
  protected static final String QUERY = "QUERY";
  protected static final String MODULES = "MODULES";
  protected static final String MODULE = "MODULE";
  
  /**
   * Names for a query's name, SQL text and dates, and for a module's name and lines.
   */
  protected static final String QUERY_NAME = "QRYNAME";
  protected static final String NATIVE_QUERY_SQL = "QRYSQL";
  protected static final String CREATED_DATE = "DATECREATED";
  protected static final String LAST_UPDATED_DATE = "LASTUPDATED";
  protected static final String MODULE_NAME = "MODULENAME";
  protected static final String LINES = "LINES";
  
  protected static final String RELATIONS = "RELATIONS";
  protected static final String RELATION = "RELATION";
  protected static final String RELATION_COLUMNS = "RELATION_COLUMNS";
  protected static final String RELATION_COLUMN = "RELATION_COLUMN";
  
  /**
   * A relation names its parent table and its child table by id.
   */
  protected static final String RELATION_NAME = "RELNAME";
  protected static final String PARENT_TABLE_ID = "PARENTTBLID";
  protected static final String CHILD_TABLE_ID = "CHILDTBLID";
  
  /**
   * Each relation column pairs a parent column id with a child column id.
   */
  protected static final String RELATION_COLUMN_NAME = "RELCOLNAME";
  protected static final String RELATION_COLUMN_PARENT_COLUMN_ID = "PARENTCOLID";
  protected static final String RELATION_COLUMN_CHILD_COLUMN_ID = "CHILDCOLID";
  protected static final String NEXTCOUNTERVALUE = "NEXTCOUNTERVALUE";
  /**
   * Unlike the upper-case tag names around it, COLTYPE_TEXT holds the mixed-case value Text.
   */
  protected static final String COLTYPE_TEXT = "Text";
  protected static final String COLTEXTSIZE = "COLTEXTSIZE";
  protected static final String ACCESSVERSION = "ACCESSVERSION";
  protected static final String COL_DEFAULT_VALUE = "DEFAULTVALUE";
  protected static final String COLUMN_DESCRIPTION = "COLUMNDESCRIPTION";
  /**
   * Relation cascade and enforcement flags; note that TABLE_DESCRIPTION holds DESCRIPTION while
   * COLUMN_DESCRIPTION holds COLUMNDESCRIPTION.
   */
  protected static final String DELETE_CASCADE = "ISDELETECASCADE";
  protected static final String UPDATE_CASCADE = "ISUPDATECASCADE";
  protected static final String TABLE_DESCRIPTION = "DESCRIPTION";
  protected static final String RELATION_ENFORCED = "ISENFORCED";
}
