package oracle.pg.rdbms.pgql;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.List;

import oracle.jdbc.OracleConnection;
import oracle.jdbc.OracleStatement;
import oracle.pgql.lang.PgqlException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Utility class with static methods
 */
public class DbmsUtils {
  private static Logger ms_log = LoggerFactory.getLogger(DbmsUtils.class);

  protected static final String NON_SIMPLE_GRAPH_NAME_ERROR = "PG schema graph names must be simple SQL names";
  private static final String VERTEX_NOT_SUPPORTED_ERROR = "OracleVertex objects cannot be returned through this interface";
  private static final String EDGE_NOT_SUPPORTED_ERROR = "OracleEdge objects cannot be returned through this interface";
  private static final String UNEXPECTED_COLUMN_TYPE_ERROR = "Encountered unexpected column type when constructing PGQL result";
  private static final String UNKNOWN_DAL_TYPE_ERROR = "readObjFromResultSet: unknown T col value: ";
  
  protected static final int DEFAULT_TIMEOUT = 0;
  protected static final int DEFAULT_PARALLEL = 0;
  protected static final int DEFAULT_DS = 2;
  protected static final int DEFAULT_PARALLEL_PTT = 1;
  protected static final int DEFAULT_MAX_RESULTS = -1;
  public static final int DB_18C = 18;
  public static final int DB_19C = 19;
  public static final int DB_20C = 20;
  public static final int DB_23C = 23;
  public static final double OPG_20_1 = 20.1;
  public static final double OPG_20_3 = 20.3;
  public final static double OPG_NOT_AVAILABLE = Double.MAX_VALUE;
  public final static double OPG_PATCH_NOT_INSTALLED = Double.MIN_VALUE;
  public final static int ORA_INVALID_ID = 904;
  public final static int ORA_LITERAL_TOO_LONG = 1704;

  protected static final String K_L_COL_EXTD_SIZE = "3100";
  protected static final String V_COL_EXTD_SIZE = "15000";
  protected static final String ALL_COLS_STD_SIZE = "2000";
  private static final int CHUNKS_LENGTH = 3500;
  private static final String END_SP_FUNCTION = "END shortest_path_function;";
  private static final int END_SP_FUNCTION_LENGTH = END_SP_FUNCTION.length();
  public static final String END_TMP_WITH = "/* end_tmp_with_clause */";
  private static final int END_TMP_WITH_LENGTH = END_TMP_WITH.length();
  
  /**
   * Safely close result set and statement
   * 
   * @param rs is the result set to close
   * @param stmt is the statement to close
   */

  public static void quietlyCloseResultSetAndStmt(ResultSet rs, Statement stmt)
  {
    try
    {
      if (rs != null)
      {
        rs.close();
      }
      if (ms_log.isDebugEnabled())
      {
        ms_log.debug("quietlyCloseResultSetAndStmt: close result set");
      }
    }
    catch (SQLException sqlEx)
    {
      return;
    }
    finally
    {
      try
      {
        if (stmt != null)
        {
          stmt.close();
          if (ms_log.isDebugEnabled())
          {
            ms_log
                .debug("quietlyCloseResultSetAndStmt: done closing statement in final block");
          }
        }
      }
      catch (SQLException stmtSqlEx)
      {
      }
    }
  }

  /**
   * Method to retrieve result from result set and create result element
   * 
   * @param rs (IN) result set
   * @param colDesc (IN) column descriptor
   * @return (OUT) query result element
   * @throws SQLException (IN) SQL exception
   * @throws PgqlException (IN) PGQL exception
   */

  public static PgqlResultElement getPgqlResultElement(ResultSet rs, PgqlColumnDescriptor colDesc)
    throws SQLException, PgqlException
  {
    PgqlResultElement pre;
    // Stays an empty string only on paths that throw, since every returned element assigns it from
    // readObjFromResultSet.
    Object o = "";
    int objIdx, valueType = -1;

    switch (colDesc.getColType())
    {
      case VERTEX:
        throw new PgqlException(VERTEX_NOT_SUPPORTED_ERROR);

      case EDGE:
        throw new PgqlException(EDGE_NOT_SUPPORTED_ERROR);

      case VALUE:
        objIdx = colDesc.getSqlOffset();
        // The type code is read here only for logging and for the result element;
        // readObjFromResultSet reads the same column again to choose which value column to use.
        valueType = rs.getInt(objIdx);
        if (ms_log.isDebugEnabled())
        {
          ms_log.debug("Populating a VALUE result element: valueType=[" +
                       valueType + "]");
        }

        try
        {
          o = readObjFromResultSet(rs, objIdx);
        }
        catch (SQLException | PgqlException e)
        {
          if (ms_log.isDebugEnabled())
          {
            ms_log.debug("Exception getting VALUE");
          }
          throw e;
        }
        pre = new PgqlResultElementImpl(colDesc.getColType(), valueType,
                                        colDesc.getColName(), o);

        break;

      default:
        if (ms_log.isDebugEnabled())
        {
          ms_log.debug("Encountered unexpected column type=[" + colDesc.getColType() +
                       "]");
        }
        throw new PgqlException(UNEXPECTED_COLUMN_TYPE_ERROR);
    }

    return pre;
  }

  /** Read object from result set
   * 
   * @param rs (IN) result set
   * @param idxTypeCol (IN) index of type column - value columns follow it
   * @return (OUT) object
   * @throws SQLException
   * @throws PgqlException
   */

  public static Object readObjFromResultSet(ResultSet rs, int idxTypeCol)
    throws SQLException, PgqlException
  {
    int type;
    Object val = null;
    String s;

    // string values are at offset 1, numeric at offset 2, timestamps at offset 3
    type = rs.getInt(idxTypeCol);
    // Type 0 returns null without reading any value column.
    if (type == 0)
    {
      if (ms_log.isDebugEnabled())
      {
        ms_log.debug("readObjFromResultSet: TYPE_DT_EMPTY");
      }
    }
    else if (type == 1)
    {
      if (ms_log.isDebugEnabled())
      {
        ms_log.debug("readObjFromResultSet: TYPE_DT_STRING");
      }
      val = rs.getString(idxTypeCol + 1);
    }
    else if (type == 3)
    {
      if (ms_log.isDebugEnabled())
      {
        ms_log.debug("readObjFromResultSet: TYPE_DT_FLOAT");
      }
      val = rs.getFloat(idxTypeCol + 2);
      // JDBC primitive getters return 0 for SQL NULL, so a 0 is mapped to null only when wasNull
      // confirms it; a stored 0 stays 0.
      if ((float)val == 0 && rs.wasNull())
      {
        val = null;
      }
    }
    else if (type == 2)
    {
      if (ms_log.isDebugEnabled())
      {
        ms_log.debug("readObjFromResultSet: TYPE_DT_INTEGER");
      }
      val = rs.getInt(idxTypeCol + 2);
      if ((int)val == 0 && rs.wasNull())
      {
        val = null;
      }
    }
    else if (type == 4)
    {
      if (ms_log.isDebugEnabled())
      {
        ms_log.debug("readObjFromResultSet: TYPE_DT_DOUBLE");
      }
      val = rs.getDouble(idxTypeCol + 2);
      if ((double)val == 0 && rs.wasNull())
      {
        val = null;
      }
    }
    else if (type == 7)
    {
      if (ms_log.isDebugEnabled())
      {
        ms_log.debug("readObjFromResultSet: TYPE_DT_LONG");
      }
      val = rs.getLong(idxTypeCol + 2);
      if ((long)val == 0 && rs.wasNull())
      {
        val = null;
      }
    }
    else if (type == 8) // treat short as short 
    {
      if (ms_log.isDebugEnabled())
      {
        ms_log.debug("readObjFromDoubleResultSet: TYPE_DT_SHORT");
      }
      val = rs.getShort(idxTypeCol + 2);
      if ((short)val == 0 && rs.wasNull())
      {
        val = null;
      }
    }
    else if (type == 9)
    {
      if (ms_log.isDebugEnabled())
      {
        ms_log.debug("readObjFromResultSet: TYPE_DT_BYTE");
      }
      val = rs.getByte(idxTypeCol + 2);
      if ((byte)val == 0 && rs.wasNull())
      {
        val = null;
      }
    }
    else if (type == 10)
    {
      if (ms_log.isDebugEnabled())
      {
        ms_log.debug("readObjFromResultSet: TYPE_DT_CHAR");
      }
      s = rs.getString(idxTypeCol + 1);
      if (s != null)
      {
        // Only the first character is kept; an empty string would throw
        // StringIndexOutOfBoundsException here.
        val = s.charAt(0);
      }
    }
    else if (type == 6)
    {
      if (ms_log.isDebugEnabled())
      {
        ms_log.debug("readObjFromResultSet: TYPE_DT_BOOL");
      }
                
      s = rs.getString(idxTypeCol + 1);
      if (s != null)
      {
        // Any non-null value other than "Y", including "y" or "N", becomes FALSE.
        if ("Y".equals(s)) val = Boolean.TRUE;
        else val = Boolean.FALSE;
      }
    }
    
    else if (type == 5)
    {
      if (ms_log.isDebugEnabled())
      {
        ms_log.debug("readObjFromResultSet: TYPE_DT_DATE");
      }

      val = rs.getTimestamp(idxTypeCol + 3);
    }
    else if (type == 20 || type == 30
          || type == 25 || type == 101)
    {
      if (ms_log.isDebugEnabled())
      {
        ms_log.debug("readObjFromResultSet: TYPE_DT_SPATIAL, TYPE_DT_URI, or TYPE_DT_JSON");
      }
      val = rs.getString(idxTypeCol + 1);
    }
    else
    {
      // exception for unknown type
      if (ms_log.isDebugEnabled())
      {
        ms_log.debug("readObjFromResultSet: UNKNOWN");
      }
      // Unknown type codes fail the whole read rather than yielding null.
      throw new PgqlException(UNKNOWN_DAL_TYPE_ERROR  + Integer.toString(type));  
    }
    return val;
  }

  /**
   * Normalizes the session offset to a signed "hh:mm" form. For example, "5:30" becomes "+05:30"
   * and "-8:00" becomes "-08:00". Only one leading zero is added, so the input is expected to have
   * at least 4 characters after the sign.
   */
  static String getTzOffsetStr(Connection conn) throws SQLException
  {
    String tzOffsetStr = ((OracleConnection)conn).getSessionTimeZoneOffset();
    if (!tzOffsetStr.startsWith("+") && !tzOffsetStr.startsWith("-"))
    {
      tzOffsetStr = "+" + tzOffsetStr;
    }
    String sign = tzOffsetStr.substring(0, 1);
    String offset = tzOffsetStr.substring(1);
    if (offset.length() < 5) // "hh:mm" is 5 chars
    {
      offset = "0" + offset;
    }
    return sign + offset;
  }

  /** Set bind values for a JDBC statement given an array list of values
   * 
   * @param ps (IN) prepared statement
   * @param bindValues (IN) bind value list
   * @throws SQLException (OUT) SQL exception
   */

  public static void setBindValues(PreparedStatement ps, List<Object> bindValues) throws SQLException
  {

    // bind value list may not be instantiated if they are no bind values
    // in the physical execution plan
    if (bindValues != null && bindValues.size() > 0)
    {
      if (ms_log.isDebugEnabled())
      {
        ms_log.debug("Setting bind values: bind list size " + bindValues.size());
      }

      for (int idx = 0; idx < bindValues.size(); idx++)
      {
        Object o = bindValues.get(idx);

        if (o instanceof String)
        {
          // Strings are bound as national character strings, which matches the n'...' literals
          // produced by escapeAndEnquoteLiteral by default.
          ps.setNString(idx + 1, (String)o);
        }
        else if (o instanceof Integer)
        {
          ps.setInt(idx + 1, ((Integer)o).intValue());
        }
        else if (o instanceof Long)
        {
          ps.setLong(idx + 1, ((Long)o).longValue());
        }
        else if (o instanceof Float)
        {
          ps.setFloat(idx + 1, ((Float)o).floatValue());
        }
        else if (o instanceof Double)
        {
          ps.setDouble(idx + 1, ((Double)o).doubleValue());
        }
        else if (o instanceof Timestamp)
        {
          ps.setTimestamp(idx + 1, (Timestamp)o);
        }
        else
        {
          // A null element reaches this branch and throws NullPointerException from getClass, not
          // SQLException.
          throw new SQLException("Unrecognized bind value type: " +
                                 o.getClass().toString());
        }
      }
    }
  }


  public static String escapeAndEnquoteLiteral(String str)
    throws PgqlToSqlException
  {
    return escapeAndEnquoteLiteral(str, true);
  }


  /**
   * Doubles each single quote and wraps the result in quotes, with an n prefix for NVARCHAR. For
   * example, it's becomes n'it''s'. A null str throws NullPointerException from replace, which is
   * reported as an invalid literal.
   */
  public static String escapeAndEnquoteLiteral(String str, boolean forNVarchar)
    throws PgqlToSqlException
  {
    String escStr = forNVarchar ? "n" : "";
    try
    {
      escStr += "'" + str.replace("'", "''") + "'";
    }
    catch (Exception ex)
    {
      throw new PgqlToSqlException("Invalid SQL literal " + str);
    }
    if (ms_log.isDebugEnabled())
    {
      ms_log.debug("escapeSingleQuotes input=[" + str + "] output=[" + escStr + "]");
    }
    return escStr;
  }
  
  /**
   * Builds a concatenation of to_clob pieces of at most CHUNKS_LENGTH characters each, so that no
   * single quoted literal grows too long. For example, 8000 characters become pieces of 3500, 3500
   * and 1000. A string of exactly 3500 characters gives a single piece, and an empty string gives
   * to_clob('').
   */
  public static String splitClobInChunks(String longString)
  {
    String result = "(";
    int idx = 0;
    for (; idx + CHUNKS_LENGTH < longString.length(); idx += CHUNKS_LENGTH)
    {
      String chunk = longString.substring(idx, idx + CHUNKS_LENGTH);
      // Each piece is escaped after splitting, so doubled quotes can push an escaped piece past
      // 3500 characters.
      chunk = escapeAndEnquoteLiteral(chunk, false);
      result += "to_clob(" + chunk + ") ||";
    }
    result += "to_clob(" + escapeAndEnquoteLiteral(longString.substring(idx), false) + "))";
    return result;
  }




  /**
   * Given a table name (no schema), return enquoted table name
   * 
   * Useful if table names are potentially case-sensitive or contain
   * lower-case characters.
   * 
   * @param conn (IN) database connection
   * @param tableName (IN) table name
   * @return (OUT String) enquoted table name
   * @throws SQLException
   * 
   */
  
  public static String enquoteTableName(Connection conn, String tableName) throws SQLException
  {
    OracleStatement ostmt = null; 
    try
    {
      ostmt = (OracleStatement)conn.createStatement();
      // The true argument makes the name always come back quoted, so its case is preserved.
      return ostmt.enquoteIdentifier(tableName, true);
    }
    catch (SQLException ex)
    {
      throw ex;
    }
    finally
    {
      try
      {
        if (ostmt != null) 
        {
          ostmt.close();
        }
      }
      catch (SQLException ex)
      {
        throw ex;
      }
    }  
  }
  
  /** Verify and clean up a graph name that is user-supplied or was read 
   * from a user schema
   * 
   * If graphName is a simple SQL name and NOT quoted, 
   * then graphName is case-insensitive, e.g. GRN and grN are the same
   * If graphName is a simple SQL name and IS quoted, then 
   * graphName is returned with quotes intact and all characters, both uppercase and
   * lowercase, are preserved
   * 
   * @param conn (IN) connection
   * @param graphName (IN) graph name
   * @return (OUT) sanitized graph name
   */
  
  public static String sanitizeGraphName(Connection conn, String graphName)
    throws SQLException, PgqlToSqlException
  {
  
    OracleStatement ostmt = null;
    try
    {
      ostmt = (OracleStatement)conn.createStatement();
      // Rejects any name that is not a simple SQL identifier before quoting it.
      if (!ostmt.isSimpleIdentifier(graphName))
      {
        throw new PgqlToSqlException(NON_SIMPLE_GRAPH_NAME_ERROR);
      }
    
      // With false, an unquoted simple name is left unquoted, so it stays case-insensitive.
      return ostmt.enquoteIdentifier(graphName, false);
    }
    catch (SQLException | PgqlToSqlException ex)
    {
      throw ex;
    }
    finally
    {
      try
      {
        if (ostmt != null) 
        {
          ostmt.close();
        }
      }
      catch (SQLException ex)
      {
        throw ex;
      }
    }
  }
  
  /** Return graph owner if it is quoted, or append quotes
   * 
   * @param conn (IN) database connection
   * @param ownerName (IN) string that contains graph owner
   * @return (OUT) graph owner, possible with quotes
   * @throws SQLException
   */
  public static String sanitizeGraphOwner(Connection conn, String ownerName)
    throws SQLException
  {
    String clnGraphOwner = "";
    
    clnGraphOwner = DbmsUtils.sanitizeIdentifier(conn, ownerName);
  
    // Owner names always end up quoted, even when sanitizeIdentifier left them bare.
    if (!clnGraphOwner.startsWith("\""))
    {
      clnGraphOwner = "\"" + clnGraphOwner + "\"";
    }
    
    return clnGraphOwner;
  }

  /** Verify and clean up an identifier that is user-supplied or was read 
   * from a user schema
   * 
   * If identifier is a simple SQL name and NOT quoted, 
   * then identifier is case-insensitive, e.g. GRN and grN are the same
   * If identifier is a simple SQL name and IS quoted, then 
   * identifier is returned with quotes intact and all characters, both uppercase and
   * lowercase, are preserved
   * 
   * @param conn (IN) connection
   * @param identifier (IN) identifier
   * @return (OUT) sanitized identifier
   */
  
  public static String sanitizeIdentifier(Connection conn, String identifier)
    throws SQLException
  {
  
    try (OracleStatement ostmt = (OracleStatement)conn.createStatement())
    {    
      return ostmt.enquoteIdentifier(identifier, false);
    }
  }

  public static StringBuffer getQueryWrapper(String query, int parallel, int dynamicSampling)
  {
    // A maxResults of -1 means no ROWNUM limit is added.
    return getQueryWrapper(query, -1, parallel, dynamicSampling);
  }

  public static boolean hasWithClause(String query)
  {
    // Only these two exact prefixes are recognized; any leading whitespace or different casing
    // means no WITH clause is detected.
    return query != null && 
          (query.startsWith("WITH FUNCTION shortest_path_function") || query.startsWith("WITH tmp"));
  }

  public static StringBuffer getQueryWrapper(String query, int maxResults, int parallel, int dynamicSampling)
  {
    String hint = buildHintString(parallel, dynamicSampling, false, false);
    String where = "";
    if(maxResults >= 0)
    {
      where = "\nWHERE ROWNUM <= " + maxResults;
    } 
    StringBuffer wQuery = new StringBuffer();
    // The query is left unwrapped when there is neither a hint nor a row limit.
    if(hint.equals("") && where.equals(""))
    {
      wQuery.append(query);
    }
    else
    {
      String[] queryArr = new String[] {query};
      // A leading WITH clause cannot sit inside the FROM subquery, so it is lifted out and placed
      // before the outer SELECT. removeWithClause changes queryArr[0] in place.
      String withClause = removeWithClause(queryArr);
      wQuery.append(withClause) 
            .append("SELECT ").append(hint).append("* FROM(") 
            .append(queryArr[0]).append(")")
            .append(where);
    }
    
    return wQuery;
  }

  public static String removeWithClause(String[] query)
  {
    String withClause = "";
    if (hasWithClause(query[0]))
    {
      int endIdx = query[0].indexOf(END_SP_FUNCTION);
      if (endIdx == -1)
      {
        // For the tmp form the clause must contain END_TMP_WITH. If it is absent, indexOf returns
        // -1 and the end index becomes the marker length minus 1.
        endIdx = query[0].indexOf(END_TMP_WITH) + END_TMP_WITH_LENGTH;
      }
      else
      {
        endIdx += END_SP_FUNCTION_LENGTH;
      }
      withClause = query[0].substring(0, endIdx) + "\n";
      // replace removes every occurrence of the clause text, including the newline after it, not
      // only the leading one.
      query[0] = query[0].replace(withClause, "");
    }
    return withClause;
  }

  protected static String buildHintString(int parallel, int dynamicSampling, boolean append, boolean nologging)
  {
    String hint = buildHint(parallel, dynamicSampling, append, nologging);
    if (!hint.equals(""))
    {
      hint = "/*+ " + hint + "*/ ";
    }
    return hint;
  }

  public static String buildHint(int parallel, int dynamicSampling, boolean append, boolean nologging)
  {
    String hint = "";
    
    if (nologging)
    {
      hint += "nologging ";
    }

    if (parallel > 0) {
        hint += "parallel(" + parallel + ") ";
    }
  
    if (append)
    {
      hint += "append ";
    }
        
    // The default level and negative values add no hint, so 2 and -1 are both omitted.
    if (dynamicSampling != DEFAULT_DS && dynamicSampling > -1)
    {
      hint += "dynamic_sampling(" + dynamicSampling  +") ";
    }
    return hint;
  }

  protected static int getDatabaseMajorVersion(Connection conn)
  {
    int dbVersion;

    try
    {
      dbVersion = conn.getMetaData().getDatabaseMajorVersion();
    }
    catch (SQLException ex)
    {
      throw new PgqlToSqlException(ex);
    }
    return dbVersion;
  }

  protected static double getOpgVersion(Connection conn)
  {
    double opgVersion;

    try(Statement stmt = conn.createStatement())
    {
      try(ResultSet rs = stmt.executeQuery("SELECT opg_apis.get_opg_version() from sys.dual"))
      {
        // The result of next is not checked; an empty result makes getString throw SQLException,
        // which is then handled below.
        rs.next();
        opgVersion = Double.parseDouble(rs.getString(1));
      }
    }
    catch (SQLException ex)
    {
      // An invalid-identifier error means opg_apis is absent, so this is reported as a sentinel
      // value rather than an error.
      if (ex.getErrorCode() == ORA_INVALID_ID)
      {
        opgVersion = OPG_PATCH_NOT_INSTALLED;
      }
      else
      {
        throw new PgqlToSqlException(ex);
      }
    }
    return opgVersion;
  }

  static boolean isMaxStringSizeExtended(Connection conn)
  {
    
    boolean isExtended = true;
    try (Statement stmt = conn.createStatement())
    {
      // Builds a 4001-character literal. This only succeeds when extended string size is in
      // effect; otherwise it fails with a literal-too-long error.
      String createStmt = "DECLARE\n" +
                          "  str_column varchar2(4001) := '';\n" +
                          "BEGIN\n" +
                          "  for i in 1 .. 4001 loop\n" +
                          "    str_column := str_column || 'x';\n" +
                          "  end loop;\n" +
                          "  execute immediate  'select ''' || str_column || ''' as x from sys.dual';\n" +
                          "END;";
      stmt.execute(createStmt);
    }
    catch (SQLException ex)
    {
      if (ex.getErrorCode() == ORA_LITERAL_TOO_LONG)
      {
        isExtended = false;
      }
      else
      {
        throw new PgqlToSqlException(ex);
      }
    }
    return isExtended;
  }

  /**
   * Helper method to return graph table as string
   * 
   * @param conn (IN) connection
   * @param graphSchema (IN) graph schema
   * @param graphName (IN) graph name
   * @param suffix (IN) graph table suffix
   * @return (OUT) correctly quoted name of requested graph table
   * @throws SQLException
   */
  public static String getTableForSuffix(Connection conn, String graphSchema, String graphName, String suffix)
    throws SQLException
  {
    return DbmsUtils.sanitizeGraphOwner(conn, graphSchema) + "." +
           DbmsUtils.enquoteTableName(conn, graphName + suffix); 
  }

  public static int getParallelSafeValueForPTT(int parallel, List<Object> bindValues)
  {
    // When any bind values are present, the parallel setting is forced to DEFAULT_PARALLEL_PTT
    // regardless of the requested value.
    if (bindValues != null && bindValues.size() > 0)
    {
      if (ms_log.isDebugEnabled())
      {
        ms_log.debug("Parallel not safe for PTT, using [" + DEFAULT_PARALLEL_PTT + "] instead");
      }
      return DEFAULT_PARALLEL_PTT;
    }

    return parallel;
  }
}
