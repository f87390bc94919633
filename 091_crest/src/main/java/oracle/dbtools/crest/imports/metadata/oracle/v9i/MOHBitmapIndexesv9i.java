/*
 * Imports bitmap join indexes from the Oracle data dictionary into the storage design. generate
 * walks the table proxies, runs one prepared query per table against dba_indexes or all_indexes
 * limited to join indexes, and creates a BitmapJoinIndexOraclev9i for each row. For each new index
 * it calls initIndexColumns to fill the key columns, then initJoinColumns to fill the join column
 * pairs and dimension keys. The three prepared statements are built lazily once per generate call,
 * shared across all tables and indexes, and closed in the finally block of generate. The two
 * private key-matching helpers let initJoinColumns find a primary or unique key that covers an
 * outer join column.
 */
package oracle.dbtools.crest.imports.metadata.oracle.v9i;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import oracle.dbtools.crest.imports.metadata.AbstractDBMExtractionHandler;
import oracle.dbtools.crest.imports.metadata.AbstractMOHandler;
import oracle.dbtools.crest.model.design.relational.Column;
import oracle.dbtools.crest.model.design.relational.Index;
import oracle.dbtools.crest.model.design.relational.Table;
import oracle.dbtools.crest.model.design.storage.oracle.BitmapJoinIndexOracle;
import oracle.dbtools.crest.model.design.storage.oracle.v9i.BitmapJoinIndexOraclev9i;
import oracle.dbtools.crest.model.design.storage.oracle.v9i.StorageDesignOraclev9i;
import oracle.dbtools.crest.model.design.storage.oracle.v9i.TableProxyOraclev9i;
import oracle.dbtools.crest.model.design.storage.oracle.v9i.UserOraclev9i;
import oracle.dbtools.crest.swingui.ApplicationView;
import oracle.dbtools.crest.util.logging.ImportLogger;
import oracle.dbtools.crest.util.logging.Logger;

public class MOHBitmapIndexesv9i extends AbstractMOHandler
{

  /**
   * Value returned by getType to identify the kind of object this handler imports.
   */
  public static final String OBJECT_TYPE = "BITMAP JOIN";
  private static final Logger LOGGER = new Logger(MOHBitmapIndexesv9i.class);
  
  /**
   * Picks the dictionary views for all three queries: dba_* views when true, all_* views when
   * false; the two-argument constructor leaves it false.
   */
  protected boolean dbaUser;
  
  public MOHBitmapIndexesv9i(AbstractDBMExtractionHandler dbmeHandler, ApplicationView view)
  {
    super(dbmeHandler, view);
    dbaUser = false;
  }
  
  public MOHBitmapIndexesv9i(AbstractDBMExtractionHandler dbmeHandler, ApplicationView view, boolean dbaUser)
  {
    super(dbmeHandler, view);
    this.dbaUser = dbaUser;
  }

  @Override
  public String getType()
  {
    return OBJECT_TYPE;
  }

  /**
   * Cached by the helper methods so each query is prepared only once per generate call; generate
   * closes them in its finally block.
   */
  PreparedStatement col_statement = null;
  PreparedStatement jcol_statement = null;
  @Override
  public void generate(Connection sqlConnection, List selectedObjects, ImportLogger importLog) throws Exception
  {
    // Reset at the start of each call because the previous call closed these statements, and a
    // closed statement must not be reused.
    col_statement = null;
    jcol_statement = null;
    
    PreparedStatement statement = null;
    ResultSet rs = null;
    // Every table proxy in the storage design is queried, one at a time, with the same prepared
    // statement.
    Iterator it = getStorageDesign().getTableProxySet().iterator();
    TableProxyOraclev9i table = null;
    try
    {
    while (it.hasNext())
    {
      table = (TableProxyOraclev9i)it.next();
      
      try
      {
        // The query is prepared on the first table only and then reused with new parameter values;
        // if preparing fails, statement stays null and the next table tries again.
        if (statement == null)
        {
          StringBuffer buffer = new StringBuffer();
          buffer.append("SELECT").append(' ');
          buffer.append("OWNER").append(',');
          buffer.append("INDEX_NAME").append(',');
          buffer.append("INDEX_TYPE").append(',');
          buffer.append("TABLE_OWNER").append(',');
          buffer.append("TABLE_NAME").append(',');
          buffer.append("TABLE_TYPE").append(',');
          buffer.append("UNIQUENESS").append(',');
          buffer.append("COMPRESSION").append(',');
          buffer.append("TABLESPACE_NAME").append(',');
          buffer.append("INI_TRANS").append(',');
          buffer.append("MAX_TRANS").append(',');
          buffer.append("INITIAL_EXTENT").append(',');
          buffer.append("NEXT_EXTENT").append(',');
          buffer.append("MIN_EXTENTS").append(',');
          buffer.append("MAX_EXTENTS").append(',');
          buffer.append("PCT_INCREASE").append(',');
          buffer.append("INCLUDE_COLUMN").append(',');
          buffer.append("FREELISTS").append(',');
          buffer.append("FREELIST_GROUPS").append(',');
          buffer.append("PCT_FREE").append(',');
          buffer.append("LOGGING").append(',');
          buffer.append("DEGREE").append(',');
          buffer.append("PARTITIONED").append(',');
          buffer.append("TEMPORARY").append(',');
          buffer.append("GENERATED").append(',');
          buffer.append("SECONDARY").append(',');
          buffer.append("BUFFER_POOL").append(' ');
          buffer.append("FROM").append(' ');
          buffer.append(dbaUser ? "dba_indexes" : "all_indexes").append(' ');
          buffer.append("WHERE").append(' ');
          buffer.append("TABLE_OWNER").append('=').append(' ').append('?').append(' ');
          buffer.append("AND").append(' ');
          buffer.append("TABLE_NAME").append('=').append(' ').append('?').append(' ');
          buffer.append("AND").append(' ');
          // Restricting to JOIN_INDEX = 'YES' keeps only join indexes, so plain indexes on the
          // table are not imported here.
          buffer.append("JOIN_INDEX").append('=').append('\'');
          buffer.append("YES").append('\'');
          
          statement = sqlConnection.prepareStatement(buffer.toString());
        }
        
        // Parameter 1 is the schema of the relational Table wrapped by the proxy, and parameter 2
        // is the proxy's own name.
        statement.setString(1, ((Table)table.getObject()).getSchema());
        statement.setString(2, table.getName());
        
        rs = statement.executeQuery();
      }
      catch (Exception e) 
      {
        // A failure for one table is logged and leaves rs null, so that table is skipped and the
        // loop moves on to the next one.
        System.out.println("MOHBitmapIndexesv9i.generate(): " + e.getMessage());
        LOGGER.error("MOHBitmapIndexesv9i.generate(): ", e);
        rs = null;
      }
      
      if (rs == null)
      {
        continue;
      }
      
      // Each returned row creates one new bitmap join index in the storage design.
      while (rs.next())
      {
        String indexName = rs.getString("INDEX_NAME");
        String owner = rs.getString("OWNER");
        String localPartitioning = rs.getString("PARTITIONED"); 
        String tablespace = rs.getString("TABLESPACE_NAME");
        String logging = rs.getString("LOGGING");

        BitmapJoinIndexOraclev9i bitmapIndex = (BitmapJoinIndexOraclev9i) 
                          ((StorageDesignOraclev9i)getStorageDesign()).getBitmapJoinIndexSet().createBitmapJoinIndex();
        
        UserOraclev9i user = (UserOraclev9i)((StorageDesignOraclev9i)getStorageDesign()).getUserSet().getByName(owner);
        
        // The name must be set before the helper calls below, because both query the dictionary by
        // bitmapIndex.getName().
        bitmapIndex.setName(indexName);
        bitmapIndex.setUser(user);
        bitmapIndex.setTable(table);
        bitmapIndex.setLocalPartitioning(localPartitioning);
        bitmapIndex.setTablespace(tablespace);
        bitmapIndex.setLogging(logging);

        stampModelObject(bitmapIndex, owner, indexName);

        // Key columns are loaded before join columns. Both use the index owner from this row, not
        // the table owner.
        initIndexColumns(sqlConnection, bitmapIndex, owner, importLog);

        initJoinColumns(sqlConnection, bitmapIndex, owner, importLog);

      }
      rs.close();
    }
    }
    finally
    {
      if (statement != null)
      {
        statement.close();
      }
      if (col_statement != null)
      {
        col_statement.close();
      }
      if (jcol_statement != null)
      {
        jcol_statement.close();
      }
    }
  }

  /**
   * For each join condition row, resolves the inner and outer table and column by name in the
   * relational design and silently skips any row where one cannot be found. Each pair is appended
   * as the outer column ID followed by the inner column ID. If the outer column alone is covered
   * by a primary or unique key of the outer table, the outer table ID and that key's ID are
   * appended as dimension keys. Errors are logged and not rethrown, so generate goes on with the
   * next index.
   */
  private void initJoinColumns(Connection sqlConnection, BitmapJoinIndexOracle bitmapIndex, String owner, ImportLogger importLog)
  {
    ResultSet rs = null;
    try
    {
      if (jcol_statement == null)
      {
        StringBuffer buffer = new StringBuffer();
        buffer.append("SELECT").append(' ');
        buffer.append("INNER_TABLE_OWNER").append(',');
        buffer.append("INNER_TABLE_NAME").append(',');
        buffer.append("INNER_TABLE_COLUMN").append(',');
        buffer.append("OUTER_TABLE_OWNER").append(',');
        buffer.append("OUTER_TABLE_NAME").append(',');
        buffer.append("OUTER_TABLE_COLUMN").append(' ');
        buffer.append("FROM").append(' ');
        buffer.append(dbaUser ? "dba_join_ind_columns" : "all_join_ind_columns").append(' ');
        buffer.append("WHERE").append(' ');
        buffer.append("INDEX_OWNER").append(' ').append('=').append(' ').append('?').append(' ');
        buffer.append("AND").append(' ');
        buffer.append("INDEX_NAME").append(' ').append('=').append(' ').append('?');

        jcol_statement = sqlConnection.prepareStatement(buffer.toString());
      }

      jcol_statement.setString(1, owner);
      jcol_statement.setString(2, bitmapIndex.getName());

      rs = jcol_statement.executeQuery();
      if (rs == null)
      {
        return;
      }

      while (rs.next())
      {
        String innerTable = rs.getString("INNER_TABLE_NAME");
        String innerColumn = rs.getString("INNER_TABLE_COLUMN");
        String outerTable = rs.getString("OUTER_TABLE_NAME");
        String outerColumn = rs.getString("OUTER_TABLE_COLUMN");
        
        Table iTable = (Table) getDesign().getRelationalDesign().getTableSet().getByName(innerTable);
        Table oTable = (Table) getDesign().getRelationalDesign().getTableSet().getByName(outerTable);
        if (iTable == null || oTable == null)
        {
          continue;
        }
        
        Column iColumn = (Column) iTable.getElementByName(innerColumn);
        Column oColumn = (Column) oTable.getElementByName(outerColumn);
        if (iColumn == null || oColumn == null)
        {
          continue;
        }

        // The order is fixed: outer first, then inner. Consumers of the join column list depend on
        // this alternation.
        bitmapIndex.setJoinColumns(oColumn.getObjectID());
        bitmapIndex.setJoinColumns(iColumn.getObjectID());

        // The lookup uses a single-column list, so only a key made of exactly this one outer
        // column qualifies.
        List list = new ArrayList();
        list.add(oColumn.getName());
        Index index = getUniqueIndexForColumnNames(oTable, list);
        if (index != null)
        {
          bitmapIndex.setDimensionKeys(oTable.getObjectID());
          bitmapIndex.setDimensionKeys(index.getObjectID());
        }
      }
    }
    catch (Exception e)
    {
      LOGGER.error("MOHBitmapIndexesv9i.initJoinColumns():", e);
    }
  }

  /**
   * Appends the key columns of the index in COLUMN_POSITION order. Each column ID is followed by
   * its DESCEND value, so an index on (A, B descending) yields A's ID, "ASC", B's ID, "DESC". A
   * missing table or column adds a warning to importLog and skips only that column. Errors are
   * logged and not rethrown.
   */
  private void initIndexColumns(Connection sqlConnection, BitmapJoinIndexOracle bitmapIndex, String owner, ImportLogger importLog)
  {
    ResultSet rs = null;
    try
    {
      if (col_statement == null)
      {
        StringBuffer buffer = new StringBuffer();
        buffer.append("SELECT").append(' ');
        buffer.append("TABLE_OWNER").append(',');
        buffer.append("TABLE_NAME").append(',');
        buffer.append("COLUMN_NAME").append(',');
        buffer.append("COLUMN_POSITION").append(',');
        buffer.append("DESCEND").append(' ');
        buffer.append("FROM").append(' ');
        buffer.append(dbaUser ? "dba_ind_columns" : "all_ind_columns").append(' ');
        buffer.append("WHERE").append(' ');
        buffer.append("INDEX_OWNER").append(' ').append('=').append(' ').append('?').append(' ');
        buffer.append("AND").append(' ');
        buffer.append("INDEX_NAME").append(' ').append('=').append(' ').append('?').append(' ');
        buffer.append("ORDER BY").append(' ');
        buffer.append("COLUMN_POSITION");

        col_statement = sqlConnection.prepareStatement(buffer.toString());
      }
      col_statement.setString(1, owner);
      col_statement.setString(2, bitmapIndex.getName());
      
      rs = col_statement.executeQuery();
      if (rs == null)
      {
        return;
      }
      
      while (rs.next())
      {
        String columnName = rs.getString("COLUMN_NAME");
        String tableName = rs.getString("TABLE_NAME");
        
        Table table = (Table)getDesign().getRelationalDesign().getTableSet().getByName(tableName);
        if (table == null)
        {
          importLog.addWarning("Table " + tableName + " was not imported");
          continue;
        }
        Column column = (Column) table.getElementByName(columnName);
        String descend = rs.getString("DESCEND");
        if (column == null)
        {
          importLog.addWarning("Column " + columnName + " was not imported");
          continue;
        }
        
        bitmapIndex.setIndexColumns(column.getObjectID());
        // The descend flag always follows its column ID, so the list alternates column ID and sort
        // direction.
        bitmapIndex.setIndexColumns(descend);
      }

    }
    catch (Exception e)
    {
      LOGGER.error("MOHBitmapIndexesv9i.initIndexColumns():", e);
    }
  }
  
  /**
   * Returns true when the index has as many columns as there are names and every name matches some
   * index column, ignoring case. Matched names are removed from a copy, and an empty copy means
   * all names were found. For example, index columns (ID) with names ["id"] give sizes 1 = 1; the
   * match removes "id", the copy is empty, and the result is true.
   */
  private boolean isIndexForColumnNames(Index index, List names)
  {
    List copy = new ArrayList();
    copy.addAll(names);
    
    Column[] columns = (Column[]) index.getElements();
    // A size mismatch rejects the index at once, so a two-column key never matches a single join
    // column.
    if (columns.length != names.size())
      return false;
    
    for (int i = 0; i < columns.length; i++)
    {
      for (int j = 0; j < names.size(); j++)
      {
          if (columns[i].getName().equalsIgnoreCase((String)names.get(j)))
          {
            copy.remove(names.get(j));
          }
      }
    }
    if (copy.size() == 0)
      return true;
    
    return false;
  }

  /**
   * Checks the primary key first, then each key whose index state is "Unique Constraint". It
   * returns the first one whose columns match the names exactly, or null when none does.
   */
  private Index getUniqueIndexForColumnNames(Table table, List names)
  {
    Index ind = (Index)table.getPK();
    if (ind != null && isIndexForColumnNames(ind, names))
      return ind;
    
    
    Index[] inds = (Index[]) table.getKeys();
    for (int i = 0; i < inds.length; i++)
    {
      // Keys that are not unique constraints are ignored, so a non-unique index on the column
      // never becomes a dimension key.
      if (inds[i].getIndexState().equalsIgnoreCase("Unique Constraint"))
      {
        if (isIndexForColumnNames(inds[i], names))
          return inds[i];
      }
    }
    return null;
  }

}
