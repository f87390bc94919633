/*
 * Static helpers used when translating PGQL to Oracle SQL: building names of a graph's backing
 * tables, finding out which kind of graph a name refers to, unescaping string literals, quoting
 * identifiers and resolving translation options. Query and modify options are resolved in a fixed
 * order: built-in defaults, then JVM system properties, then the per-call options string, so each
 * later layer overrides the earlier ones. For property graph schema graphs the defaults come from
 * DbFeature version checks, so a newer database or OPG install turns features on automatically.
 * Apart from the logger there is no shared state.
 */
package oracle.pg.rdbms.pgql;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PgqlUtils
{
  /**
   * Shared by every static method; debug messages are built only after isDebugEnabled checks, so
   * string concatenation is skipped when debug is off.
   */
  private static Logger ms_log = LoggerFactory.getLogger(PgqlUtils.class);

  /**
   * Suffix of a graph's vertex table; getGraphType and countPgSchemaTables also use it to detect a
   * property graph schema by its table name.
   */
  public static final String VT_SUFFIX = "VT$";

  // Database features with the database and OPG versions that support them
  enum DbFeature {
    CREATE_PG_WITH_TBS_SET      (18, 20.1D),
    INSERT_UPDATE_DELETE        (18, Double.MAX_VALUE),
    VERTEX_LABELS               (19, 20.1D),
    DROP_GRAPH_DIFFERENT_OWNER  (20, 20.1D),
    POPULATE_DISTINCT_PG_TABLES (20, 20.1D),
    PROJECT_NULL_PROPERTIES     (20, 20.1D),
    ANALYZE_PG_DIFFERENT_OWNER  (20, 20.3D),
    SUBQUERY_PATH_EDGE_JOIN     (23, Double.MAX_VALUE),
    SHORTEST_PATH_CURSOR        (19, Double.MAX_VALUE);

    private final int requiredVersion;
    private final double requiredOpgVersion;

    DbFeature(final int requiredVersion, final double requiredOpgVersion) {
      this.requiredVersion = requiredVersion;
      this.requiredOpgVersion = requiredOpgVersion;
    }

    /**
     * Returns true if the given version(s) supports the feature
     */
    public boolean isSupported(final int dbVersion, final double opgVersion)
    {
      // Worked example: with dbVersion 19 and opgVersion 20.1, VERTEX_LABELS passes on 19 >= 19
      // and PROJECT_NULL_PROPERTIES passes on 20.1 >= 20.1; with opgVersion 0,
      // PROJECT_NULL_PROPERTIES fails.
      return ((dbVersion >= requiredVersion) || (opgVersion >= requiredOpgVersion));
    }
  }

  /**
   * Unescape input String literal
   * @param str input String
   * @return unescaped output String
   */
  public static String unescapePgqlString(String str) throws PgqlToSqlException
  {
    // Only four escapes are accepted (backslash, n, t, r); any other escaped character, or a
    // backslash as the last character, throws instead of passing through.
    char[] chars = str.toCharArray();
    StringBuffer unescStr = new StringBuffer("");
    for (int i = 0; i < chars.length; i++)
    {
      if( chars[i] == '\\' )
      {
        if( (i+1) >= chars.length )
        {
          throw new PgqlToSqlException("Invalid String literal: \"" + str + "\"");
        }
        else if (chars[i+1] == '\\')
        {
          unescStr.append('\\');
        }
        else if (chars[i+1] == 'n')
        {
          unescStr.append('\n');
        }
        else if (chars[i+1] == 't')
        {
          unescStr.append('\t');
        }
        else if (chars[i+1] == 'r')
        {
          unescStr.append('\r');
        }
        else
        {
          throw new PgqlToSqlException("Invalid String literal: \"" + str + "\"");
        }
        // Skips the character after the backslash because it was consumed as the escape code; for
        // the characters a, backslash, t, b the output is a, tab, b.
        i++;
      }
      else
      {
        unescStr.append(chars[i]);
      }
    }

    if(ms_log.isDebugEnabled())
    {
      ms_log.debug("unescapePgqlString input=[" + str + "] output=[" + unescStr + "]");
    }

    return unescStr.toString();
  }

  /**
   * Gets Edge table name
   */
  public static String getEdgeTabName(Connection conn, String graphOwner,String graphName) throws SQLException
  {
    return DbmsUtils.sanitizeGraphOwner(conn, graphOwner)+"."+ DbmsUtils.sanitizeGraphName(conn, graphName)+"GE$";
  }

  /**
   * Gets skeleton table name
   */
  public static String getSkeletonTabName(Connection conn, String graphOwner,String graphName) throws SQLException
  {
    return DbmsUtils.sanitizeGraphOwner(conn, graphOwner)+"."+DbmsUtils.sanitizeGraphName(conn, graphName)+"GT$";
  }

  /**
   * Gets vertex table name
   */
  public static String getVertexTabName(Connection conn, String graphOwner,String graphName) throws SQLException
  {
    return DbmsUtils.sanitizeGraphOwner(conn, graphOwner)+"."+DbmsUtils.sanitizeGraphName(conn, graphName)+VT_SUFFIX;
  }

  /**
   * Gets distinct vertex table name
   */
  public static String getDistinctVertexTabName(Connection conn, String graphOwner,String graphName) throws SQLException
  {
    return DbmsUtils.sanitizeGraphOwner(conn, graphOwner)+"."+DbmsUtils.sanitizeGraphName(conn, graphName)+"VD$";
  }


  /**
   * Gets the type of the graph, or null if no such graph exists
   */
  public static GraphType getGraphType(Connection conn, String graphOwner, String graphName) throws PgqlToSqlException
  {
    GraphType type = null;

    // Graph metadata takes priority: a match here returns PG_VIEWS without running the catalog
    // query below.
    if ( PgqlTranslator.containsGraphMetadata(conn, graphOwner, graphName))
    {
      type = GraphType.PG_VIEWS;
    }
    else
    {
      // check if graph is a SQL property graph, PG Views, or PG Tables or not a graph at all
      boolean isPgSqlGraph;
      // One round trip answers two questions: out parameter 3 gets the number of SQL property
      // graphs with this name (only error -942 is swallowed, leaving 0), and out parameter 9 gets
      // the GraphType ordinal of whichever backing table exists, or stays -1 when neither does.
      String query = "DECLARE\n" +
                     "  cnt  NUMBER := 0;\n" +
                     "  idx  NUMBER := -1;\n" +
                     "  graph_name  VARCHAR2(4000) := ?;\n" +
                     "  owner       VARCHAR2(4000) := ?;\n" +
                     "BEGIN\n" +
                     "  BEGIN\n" +
                     "    execute immediate 'SELECT count(*) FROM SYS.ALL_PROPERTY_GRAPHS\n" +
                     "    WHERE graph_name = :graph_name AND owner = :owner'\n" +
                     "    into cnt\n" +
                     "    using graph_name, owner;\n" +
                     "   EXCEPTION when others then\n" +
                     "    if SQLCODE != -942 then\n" +
                     "      raise;\n" +
                     "    end if;\n" +
                     "  END;\n" +
                     "  ? := cnt;\n" +
                     "  BEGIN\n" +
                     "    select decode(table_name, ?, " + GraphType.PG_SCHEMA.ordinal() + ", ?, " + GraphType.PG_VIEWS.ordinal()+")\n" +
                     "    into idx\n" +
                     "    from sys.all_tables\n" +
                     "    where owner = ?\n" +
                     "      and table_name IN(?, ?);\n" +
                     "   EXCEPTION when NO_DATA_FOUND then null;\n" +
                     "  END;\n" +
                     "  ? := idx;\n" +
                     "END;";
      // Bind positions follow the order of the question marks: 1 and 2 feed the graph count, 4 and
      // 5 are the decode search values, 6 is the owner, and 7 and 8 fill the IN list.
      try (CallableStatement ps = conn.prepareCall(query)) {
        String pgSchemaTable = graphName + PgqlUtils.VT_SUFFIX;
        // If both this table and the vertex table exist, the SELECT INTO returns two rows and
        // raises, which reaches the catch below as a PgqlToSqlException.
        String pgViewTable = graphName + "_ELEM_TABLE$";
        ps.setString(1, graphName);
        ps.setString(2, graphOwner);
        ps.registerOutParameter(3, java.sql.Types.INTEGER);
        ps.setString(4, pgSchemaTable);
        ps.setString(5, pgViewTable);
        ps.setString(6, graphOwner);
        ps.setString(7, pgSchemaTable);
        ps.setString(8, pgViewTable);
        ps.registerOutParameter(9, java.sql.Types.INTEGER);
        ps.execute();
        isPgSqlGraph = ps.getInt(3) > 0;
        int idx = ps.getInt(9);
        // The two tests are exclusive: finding both a SQL property graph and a schema or view
        // table for the same name is reported as an error, not resolved.
        if (idx >= 0)
        {
          if (isPgSqlGraph)
          {
            throw new PgqlToSqlException("There exist a SQL property graph and a property graph view/schema with the same name");
          }
          // Valid because the PL/SQL decode returned ordinals of this same enum, so values()[idx]
          // maps back to PG_SCHEMA or PG_VIEWS.
          type = GraphType.values()[idx];
        }
      }
      catch (SQLException ex)
      {
        throw new PgqlToSqlException(ex);
      }
      // Reached only when idx was negative, because the conflicting case already threw; with no
      // graph and no table the method returns null.
      if (isPgSqlGraph)
        type = GraphType.PG_SQL;
    }
    return type;
  }

  /**
   * Returns how many of the four backing tables (VT$, GE$, VD$, GT$) exist, from 0 to 4. Only the
   * graph name is uppercased, so graphOwner must already be in catalog case. Any SQL error yields
   * 0 instead of propagating.
   */
  static int countPgSchemaTables(Connection conn, String graphOwner,String graphName)
  {
    String query = "SELECT COUNT(*) FROM SYS.ALL_TABLES WHERE owner = ? AND table_name IN(?, ?, ?, ?)";
    int count = 0;
    ResultSet rs = null;
    try (PreparedStatement ps = conn.prepareStatement(query)) {
      String clnGraphName = graphName.toUpperCase();
      ps.setString(1, graphOwner);
      ps.setString(2, clnGraphName+VT_SUFFIX);
      ps.setString(3, clnGraphName+"GE$");
      ps.setString(4, clnGraphName+"VD$");
      ps.setString(5, clnGraphName+"GT$");
      rs = ps.executeQuery();
      rs.next();
      count = rs.getInt(1);
    }
    catch (SQLException ex) {
      // lookup errors count as no tables found
      count = 0;
    }
    finally
    {
      // The statement is closed by try-with-resources; only the result set needs closing here.
      DbmsUtils.quietlyCloseResultSetAndStmt(rs, null);
    }
    return count;
  }


  /**
   * Gets the temporary table name
   */
  public static String getTemporaryTabName(
      Connection conn, String graphName, String suffix) throws SQLException
    {
    // Example: graph "g" with suffix "X" gives "ora$ptt_g$X", uppercased to "ORA$PTT_G$X" before
    // enquoting.
    return DbmsUtils.enquoteTableName(conn, getTemporaryTabName(graphName, suffix).toUpperCase());
  }

  /**
   * Gets the temporary table name in a property graph (without enquoting it)
   */
  public static String getTemporaryTabName( String graphName, String suffix)
    {
    return "ora$ptt_"+graphName+"$"+suffix;
  }

  /**
   * Sets the query options from defaults, system properties and the options string
   */
  public static void setQueryOptions(QueryContext ctx, String options)
  {
    if(ms_log.isDebugEnabled())
    {
      ms_log.debug("Setting query options ...");
    }
    // Reset on every call so a value from a previous query cannot leak in; the system property and
    // options string below may still set it.
    ctx.useIso = false; // default value

    // set default values for options
    switch (ctx.graphType)
    {
    case PG_SCHEMA:
      // make some configuration checks and set opg extensions
      ctx.checkDbVersion();
      ctx.checkOpgVersion();
      ctx.projNullProps = DbFeature.PROJECT_NULL_PROPERTIES.isSupported(ctx.dbVersion, ctx.opgVersion);
      ctx.useVLCol = DbFeature.VERTEX_LABELS.isSupported(ctx.dbVersion, ctx.opgVersion);
      ctx.useGtTab = DbFeature.POPULATE_DISTINCT_PG_TABLES.isSupported(ctx.dbVersion, ctx.opgVersion);
      // useVdTab and useGtTab share one feature flag, so they start equal and differ only if a
      // property or option overrides one of them.
      ctx.useVdTab = DbFeature.POPULATE_DISTINCT_PG_TABLES.isSupported(ctx.dbVersion, ctx.opgVersion);
      ctx.useExtdSize = DbmsUtils.isMaxStringSizeExtended(ctx.pgqlConn.getJdbcConnection());

      ctx.useRW = true;
      ctx.useDistRW = false;
      ctx.allEdgeHash = false;
      ctx.allVertexHash = false;
      ctx.allEdgeNL = false;
      ctx.allVertexNL = false;
      ctx.maxPathLen = 0;

      ctx.addDefaultNull = true;
      break;

    case PG_VIEWS:
      ctx.reversePath = true;
      ctx.pushSrcHops = true;
      ctx.pushDstHops = false;
      break;

    default: break;
    }

    if(ms_log.isDebugEnabled())
    {
      ms_log.debug("Checking system parameters ...");
    }

    // Each property is read with the current value as its default, so an unset property leaves the
    // graph-type default in place.
    ctx.useIso = PgqlUtils.extractBooleanProperty("oracle.pg.rdbms.pgql.useIso", ctx.useIso);

    switch (ctx.graphType)
    {
      case PG_SCHEMA:
        ctx.projNullProps = PgqlUtils.extractBooleanProperty("oracle.pg.rdbms.pgql.projNullProps", ctx.projNullProps);
        ctx.useVLCol = PgqlUtils.extractBooleanProperty("oracle.pg.rdbms.pgql.useVLCol", ctx.useVLCol);
        ctx.useGtTab = PgqlUtils.extractBooleanProperty("oracle.pg.rdbms.pgql.useGtTab", ctx.useGtTab);
        ctx.useVdTab = PgqlUtils.extractBooleanProperty("oracle.pg.rdbms.pgql.useVdTab", ctx.useVdTab);
        ctx.useRW = PgqlUtils.extractBooleanProperty("oracle.pg.rdbms.pgql.useRW", ctx.useRW);
        ctx.useDistRW = PgqlUtils.extractBooleanProperty("oracle.pg.rdbms.pgql.useDistRW", ctx.useDistRW);
        ctx.allEdgeHash = PgqlUtils.extractBooleanProperty("oracle.pg.rdbms.pgql.allEdgeHash", ctx.allEdgeHash);
        ctx.allVertexHash = PgqlUtils.extractBooleanProperty("oracle.pg.rdbms.pgql.allVertexHash", ctx.allVertexHash);
        ctx.allEdgeNL = PgqlUtils.extractBooleanProperty("oracle.pg.rdbms.pgql.allEdgeNL", ctx.allEdgeNL);
        ctx.allVertexNL = PgqlUtils.extractBooleanProperty("oracle.pg.rdbms.pgql.allVertexNL", ctx.allVertexNL);
        ctx.maxPathLen = PgqlUtils.extractIntProperty("oracle.pg.rdbms.pgql.maxPathLen", ctx.maxPathLen);
        ctx.addDefaultNull = PgqlUtils.extractBooleanProperty("oracle.pg.rdbms.pgql.addDefaultNull", ctx.addDefaultNull);
        break;

      case PG_VIEWS:
        ctx.reversePath = PgqlUtils.extractBooleanProperty("oracle.pg.rdbms.pgql.reversePath", ctx.reversePath);
        ctx.pushSrcHops = PgqlUtils.extractBooleanProperty("oracle.pg.rdbms.pgql.pushSrcHops", ctx.pushSrcHops);
        ctx.pushDstHops = PgqlUtils.extractBooleanProperty("oracle.pg.rdbms.pgql.pushDstHops", ctx.pushDstHops);
        break;

      default: break;
    }

    if(ms_log.isDebugEnabled())
    {
      ms_log.debug("... Done checking system parameters");

      ms_log.debug("Checking options string ...");
      ms_log.debug("options=[" + options + "]");
    }

    if( options != null )
    {
      String uOptions = options.toUpperCase();
      // Boolean options are matched in the options string as given, case-sensitively; uOptions
      // serves only the substring tests and MAX_PATH_LEN below.
      ctx.useIso = extractBooleanOptionValue(options, "USE_ISO", ctx.useIso);

      switch (ctx.graphType)
      {
        case PG_SCHEMA:
          ctx.projNullProps = extractBooleanOptionValue(options, "PROJ_NULL_PROPS", ctx.projNullProps);
          ctx.useVLCol = extractBooleanOptionValue(options, "USE_VL_COL", ctx.useVLCol);
          ctx.useGtTab = extractBooleanOptionValue(options, "USE_GT_TAB", ctx.useGtTab);
          ctx.useVdTab = extractBooleanOptionValue(options, "USE_VD_TAB", ctx.useVdTab);
          ctx.useRW = extractBooleanOptionValue(options, "USE_RW", ctx.useRW);
          ctx.useDistRW = extractBooleanOptionValue(options, "USE_DIST_RW", ctx.useDistRW);
          // These four flags can only be switched on by the options string; their mere presence,
          // with or without a value, sets them to true.
          if(uOptions.contains("ALL_EDGE_HASH")) ctx.allEdgeHash = true;
          if(uOptions.contains("ALL_VERTEX_HASH")) ctx.allVertexHash = true;
          if(uOptions.contains("ALL_EDGE_NL")) ctx.allEdgeNL = true;
          if(uOptions.contains("ALL_VERTEX_NL")) ctx.allVertexNL = true;
          // Example: "max_path_len=3 use_rw=f" becomes "MAX_PATH_LEN=3 USE_RW=F" and the value
          // read stops at the space, giving 3.
          if(uOptions.contains("MAX_PATH_LEN")) ctx.maxPathLen = extractIntOptionValue(uOptions, "MAX_PATH_LEN=", ctx.maxPathLen);
          ctx.addDefaultNull = extractBooleanOptionValue(options, "ADD_DEFAULT_NULL", ctx.addDefaultNull);
          break;

        case PG_VIEWS:
          ctx.reversePath = extractBooleanOptionValue(options, "REVERSE_PATH", ctx.reversePath);
          ctx.pushSrcHops = extractBooleanOptionValue(options, "PUSH_SRC_HOPS", ctx.pushSrcHops);
          ctx.pushDstHops = extractBooleanOptionValue(options, "PUSH_DST_HOPS", ctx.pushDstHops);
          break;

        default: break;
      }
    }

    if(ms_log.isDebugEnabled())
    {
      ms_log.debug("... Done checking options string");
      ms_log.debug("... Done setting options ... QueryContext:\n" + ctx.toString());
    }

  }

  /**
   * Same three-layer order as setQueryOptions, delegated to ModifyContext: reset, then system
   * properties, then the uppercased options string.
   */
  public static void setModifyOptions(ModifyContext modifyCtx, String options)
  {
    if(ms_log.isDebugEnabled())
    {
      ms_log.debug("Setting modify options ...");
    }
    modifyCtx.resetOptions();

    if(ms_log.isDebugEnabled())
    {
      ms_log.debug("Checking system parameters ...");
    }
    modifyCtx.setOptionsFromSystemProperties();

    if(ms_log.isDebugEnabled())
    {
      ms_log.debug("... Done checking system parameters");

      ms_log.debug("Checking options string ...");
      ms_log.debug("options=[" + options + "]");
    }

    if( options != null )
    {
      String uOptions = options.toUpperCase();
      modifyCtx.setOptionsFromString(uOptions);
    }

    if(ms_log.isDebugEnabled())
    {
      ms_log.debug("... Done checking options string");
      ms_log.debug("... Done setting options ... ModifyContext:\n" + modifyCtx.toString());
    }

  }

  /**
   * Extracts boolean value of a system property
   */
  public static boolean extractBooleanProperty( String propName, boolean defaultValue )
  {
    boolean boolVal = defaultValue;
    String val = null;
    try
    {
      // An exception from reading the property, such as a denied read, is logged and the default
      // is kept.
      val = System.getProperty(propName);
    }
    catch(Exception ex)
    {
      if(ms_log.isDebugEnabled())
      {
        ms_log.debug("Error extracting system property [" + propName + "] "+ex.getMessage());
      }
    }
    if(val != null)
    {
      // Boolean.parseBoolean gives true only for "true" in any case; a set property with any other
      // text gives false, not the default.
      boolVal = Boolean.parseBoolean(val);
    }
    return boolVal;
  }

  /**
   * Extracts integer value of a system property
   */
  public static int extractIntProperty( String propName, int defaultValue )
  {
    int intVal = defaultValue;
    String val = null;
    try
    {
      val = System.getProperty(propName);
    }
    catch(Exception ex)
    {
      if(ms_log.isDebugEnabled())
      {
        ms_log.debug("Error extracting system property [" + propName + "] "+ex.getMessage());
      }
    }
    if(val != null)
    {
      try
      {
        // An unparsable value is logged and the default is kept, unlike the boolean variant.
        intVal = Integer.parseInt(val);
      }
      catch( NumberFormatException ex )
      {
        if(ms_log.isDebugEnabled())
        {
          ms_log.debug("Error extracting system property [" + propName + "] invalid integer [" + val + "]");
        }
      }
    }
    return intVal;
  }

  /**
   * Extracts/sets boolean option(s) in options String
   */
  public static boolean extractBooleanOptionValue(String options, String optionName, boolean defaultValue)
  {
    // Matching is by substring, so "USE_RW=FALSE" matches "USE_RW=F". If both "=T" and "=F"
    // appear, the false test runs last and wins.
    boolean boolVal = defaultValue;
    if(options.contains(optionName+"=T"))
    {
      boolVal = true;
    }
    if(options.contains(optionName+"=F"))
    {
      boolVal = false;
    }
    return boolVal;
  }

  /**
   * Extracts/sets integer option value(s) in option String
   */
  public static int extractIntOptionValue(String options, String optionName, int defaultValue)
  {
    int numVal = defaultValue;
    // optionName must include the "=" so that the number starts right after it; only the first
    // occurrence is read.
    int idx = options.indexOf(optionName);
    if( idx >= 0 )
    {
      // extract up to next white space or id separators
      int startIdx = idx + optionName.length();
      int endIdx = options.length();
      // The value ends at the earliest newline, tab, space or comma after it, or at the end of the
      // string; "MAX_PATH_LEN=5,USE_RW=T" yields 5.
      String[] chars = {"\n","\t"," ",","};
      for( int i=0; i<chars.length; i++ )
      {
        int charIdx = options.indexOf(chars[i],startIdx);
        if( charIdx >= 0  && charIdx < endIdx )
        {
          endIdx = charIdx;
        }
      }
      // An empty value such as a trailing "MAX_PATH_LEN=" keeps the default without trying to
      // parse.
      if(endIdx > startIdx)
      {
        try
        {
          numVal = Integer.parseInt( options.substring(startIdx, endIdx) );
        }
        catch( NumberFormatException e )
        {
          ms_log.debug("Error setting option "+optionName);
        }
      }
    }
    return numVal;
  }

  /**
   * Always quotes the result, whatever the identifier looks like.
   */
  public static String escapeAndEnquoteIdentifier(String columnName)
  {
    return escapeAndEnquoteIdentifier(columnName, true);
  }

  public static String escapeAndEnquoteIdentifier(String columnName, boolean alwaysQuote)
  {
    String identifier = oracle.pgql.lang.ir.PgqlUtils.printIdentifier(columnName, alwaysQuote);
    // This is where we augment the PgqlUtils.printIdentifier to remove
    // illegal double quote characters
    if (identifier.startsWith("\""))
    {
        // Removes every double quote inside a quoted result and wraps what is left in one pair, so
        // a result such as "a""b" becomes "ab"; results without a leading quote are returned
        // unchanged.
        identifier = "\"" + identifier.replaceAll("\"", "") + "\"";
    }
    return identifier;
  }
}
