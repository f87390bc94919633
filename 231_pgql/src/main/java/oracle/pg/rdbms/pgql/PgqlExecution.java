/*
 * Runs PGQL statements through JDBC. It parses and translates the PGQL text into SQL, or takes an
 * earlier translation from a static cache shared by all instances, then executes queries,
 * modifications, graph creation and graph drop. PG schema graphs are changed by SQL built here
 * (INSERT, MERGE and DELETE over private temporary tables) and by opg_apis calls. PG view graphs
 * go to the pgview DML and DDL executors, and any other graph type goes to PgSqlDdlExecution for
 * create or drop. The flags parsed, translated and prepared, together with the ExecutionInfo that
 * holds the live JDBC statements, link translation, preparation and execution. initQuery resets
 * this state whenever a new PGQL string arrives, and cancel and close act on whatever statements
 * ExecutionInfo holds at that moment.
 */
package oracle.pg.rdbms.pgql;

import java.sql.CallableStatement;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.OffsetDateTime;
import java.time.OffsetTime;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import oracle.jdbc.OraclePreparedStatement;
import oracle.pg.rdbms.pgql.pgsql.PgSqlDdlExecution;
import oracle.pg.rdbms.pgql.pgview.PgViewDdlExecution;
import oracle.pg.rdbms.pgql.pgview.PgViewDmlExecution;
import oracle.pg.rdbms.pgql.pgview.PgViewModifyTrans;
import oracle.pg.rdbms.pgql.pgview.PgViewResultSet;
import oracle.pg.rdbms.pgql.pgview.metadata.TranslationCache;
import oracle.pg.rdbms.pgql.pgview.util.Pair;
import oracle.pgql.lang.PgqlException;
import oracle.pgql.lang.ddl.propertygraph.CreatePropertyGraph;
import oracle.sql.TIMESTAMPTZ;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * One instance is bound to one PgqlConnection through the contexts it takes in its constructor. It
 * can be reused for several PGQL strings because every overload that takes a PGQL string calls
 * initQuery before doing anything else.
 */
public class PgqlExecution implements PgqlPreparedStatement
{
  private static final Logger ms_log = LoggerFactory.getLogger(PgqlExecution.class);

  /**
   * Shared UTC calendar for updatePGTablesInStream. VT values read from the source result set and
   * bound into the merge block use the same zone instead of the JVM default zone.
   */
  private final static Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));

  /**
   * Named placeholder for the options argument of the create_pg call. For execution it is bound by
   * position; for translation it is replaced in the text by a quoted literal.
   */
  private static final String OPTIONS_BIND_VAR = ":options_str";
  /**
   * Passed to the first create_pg call, which builds the graph tables only. Indexes and triggers
   * come later, after the data is loaded, through the SKIP_TABLE_FLAG call.
   */
  private static final String SKIP_INDEX_FLAG = "SKIP_INDEX=T";
  private static final String SKIP_TABLE_FLAG = "SKIP_TABLE=T";

  /**
   * Per-connection query settings such as graph type, schema and graph names, table names and
   * feature flags. parseAndSetOptions and isNotCachedTranslation change it.
   */
  private final QueryContext ctx;
  /**
   * Modify options such as AUTO_COMMIT, STREAMING, CHECK_NULL_PROPS, DELETE_CASCADE and
   * CREATE_PG_OPTIONS, set from the options string in parseAndSetOptions.
   */
  private final ModifyContext modifyCtx;
  private final PgqlTranslator pt;

  /**
   * PGQL text currently bound to this instance. It is replaced only through initQuery.
   */
  private String pgql;
  /**
   * Holds the bind values set before preparation. After preparation it maps each PGQL parameter
   * index to a statement index and to SQL bind positions. A cache hit replaces it with the cached
   * instance.
   */
  private BindValueInfo bvInfo;
  /**
   * translated means sqlTrans holds the SQL for the current pgql. parsed means the PGQL has gone
   * through prepareTranslation; a PG schema statement in the constructor can be parsed but not yet
   * translated.
   */
  private boolean translated;
  private boolean parsed;

  /**
   * Set only by storePrepareParameters, after the constructor has prepared PG view statements.
   * While it is true, the bind setters write straight into JDBC statements and execute calls must
   * pass compatible settings.
   */
  private boolean prepared;
  /**
   * The prepare* defaults (0, 0, 2, -1) match those set by initQuery. checkStoredParameters treats
   * exactly these values as "not given".
   */
  private int prepareTimeout;
  private int prepareParallel;
  private int prepareDS;
  private int prepareMaxResults;

  /**
   * Options used for the current translation. translateIfNecessary rejects any later non-empty
   * options that differ from them.
   */
  private String translateMatchOptions;
  private String translateOptions;

  /**
   * Created by prepareModify for PG view modifications and used by executeOnPgView to run them.
   */
  private PgViewDmlExecution dmlExecution;

  /**
   * Static and volatile, so every instance in the JVM shares one cache. initTranslationCache
   * creates it lazily and all access goes through that method first.
   */
  private static volatile TranslationCache translationCache;

  /**
   * Null after initQuery until translateIfNecessary, the constructor or a cache hit fills it. Its
   * translation type decides which execution path runs.
   */
  private PgqlSqlTrans sqlTrans;

  /**
   * fetchSize goes to each result set wrapper created by executeQuery. batchSize sets how many
   * rows updatePGTablesInStream queues before each executeBatch.
   */
  private int fetchSize = 1000;
  private int batchSize = 500;

  /**
   * rsCntr is the id given to the next result set and only grows. rsMap maps ids to wrappers, with
   * null entries for PG schema executions that return no result set.
   */
  private long rsCntr;
  private final Map<Long, PgqlResultSet> rsMap;
  /**
   * Holds the statements that cancel or close act on, the cancellation flag and the last modify
   * count. Translation, prepareQuery and prepareModify replace it with a fresh object, which also
   * clears an earlier cancellation.
   */
  private ExecutionInfo executionInfo;

  /**
   * Sizes written into NVARCHAR2 declarations of temporary tables and PL/SQL variables.
   * parseAndSetOptions assigns them, and only for PG schema graphs.
   */
  private String nvarcharKLSize;
  private String nvarcharVSize;

  /**
   * Message used both when a cancelled execution refuses new work and when executeQuery finds the
   * flag set.
   */
  public final static String USER_REQUESTED_CANCEL_ERROR = "User requested cancel of current operation";
  private final static String AUTO_COMMIT_MODIFY_ERROR = "Connection auto-commit should be off for modify";


  /**
   * Creates an execution with no PGQL. A later overload that takes a PGQL string supplies the
   * statement.
   */
  PgqlExecution(PgqlConnection pgqlConn)
  {
    this(pgqlConn, "");
  }

  /**
   * Uses timeout 0, parallel 0, dynamic sampling 2 and maxResults -1, the same values initQuery
   * stores as defaults.
   */
  PgqlExecution(PgqlConnection pgqlConn, String pgql)
  {
    this(pgqlConn, pgql, 0, 0, 2, -1, null, null);
  }

  /**
   * Main constructor. It translates eagerly, and for PG views also prepares the JDBC statements.
   * In that case bind values can be set straight on the statements and later execute calls reuse
   * them. Checked parse and SQL failures come out as unchecked PgqlToSqlException.
   */
  PgqlExecution(PgqlConnection pgqlConn, String pgql,
    int timeout, int parallel, int dynamicSampling, int maxResults,
    String matchOptions, String options)
  {
    ctx = QueryContext.getQueryContext(pgqlConn);
    modifyCtx = ModifyContext.getModifyContext(pgqlConn);
    pt = PgqlTranslator.getPgqlTranslator(ctx);
    // initQuery must run first: it creates the bvInfo that parsing fills and resets every flag the
    // later steps test.
    initQuery(pgql);

    rsCntr = 0L;
    rsMap = new HashMap<Long, PgqlResultSet>();
    executionInfo = new ExecutionInfo();

    // The cache must exist before isNotCachedTranslation looks it up below.
    initTranslationCache();

    if (ms_log.isDebugEnabled())
    {
      ms_log.debug("Constructing new PGQL Execution:");
      ms_log.debug(" pgql=[" + this.pgql + "] ");
    }

    // With a null or empty PGQL nothing is translated or prepared. The instance waits for an
    // overload that supplies the text.
    if (this.pgql != null && !this.pgql.isEmpty())
    {
      // isNotCachedTranslation has side effects. On a hit it loads sqlTrans and bvInfo, marks the
      // statement translated and forces the graph type to PG_VIEWS, so the PG_VIEWS block below
      // runs for every cache hit.
      try
      {
        // if not in cache, then populate bindValueInfo and set options
        if (isNotCachedTranslation(matchOptions, options))
        {
          parseAndSetOptions(matchOptions, options);

          // get translation only if for PG Views
          if (ctx.graphType == GraphType.PG_VIEWS)
          {
            // Only PG view statements are translated here. A PG schema statement stays parsed but
            // untranslated, and translateIfNecessary builds it later because parsed is already
            // true.
            sqlTrans = pt.buildTranslation();
            translated = true;
            cacheTranslation(matchOptions, options);
          }
        }

        // Only PG view QUERY and MODIFY translations are prepared here. For every other case
        // prepared stays false, and setters store their values in bvInfo.
        if (ctx.graphType == GraphType.PG_VIEWS)
        {
          if (sqlTrans.getTranslationType() == PgqlSqlTrans.TranslationType.QUERY)
          {
            prepareQuery(parallel, dynamicSampling, maxResults);
            // Stored only after preparation succeeded, so prepared is true only when currentStmts
            // holds the statements the setters write into.
            storePrepareParameters(timeout, parallel, dynamicSampling, maxResults);
          }
          else if (sqlTrans.getTranslationType() == PgqlSqlTrans.TranslationType.MODIFY)
          {
            prepareModify(parallel, dynamicSampling);
            storePrepareParameters(timeout, parallel, dynamicSampling, maxResults);
          }
        }
      }
      catch (PgqlException | SQLException ex)
      {
        // Parse and JDBC failures are wrapped so the constructor throws only unchecked exceptions.
        throw new PgqlToSqlException(ex);
      }
    }
  }


  /**
   * Returns the wrapper stored under rsCntr - 1, the most recent execution. For example, after two
   * executeQuery calls rsCntr is 2 and id 1 is returned. The result is null if that execution
   * stored a null entry or if its wrapper has since been deregistered.
   */
  public PgqlResultSet getResultSet()
  {
    if(rsCntr>0)
    {
      // rsMap.get gives null for an id that was removed, rather than an older result set.
      return rsMap.get(rsCntr-1);
    }
    else
    {
      throw new PgqlToSqlException("ResultSet not available. Execute a query first.");
    }
  }


  /**
   * Holds what the last execution stored: -1 after executeQuery, the summed row counts after a PG
   * schema modify, and 0 after a PG schema create or drop.
   */
  public long getModifyCount()
  {
    return executionInfo.modifyCount;
  }


  /**
   * Once prepared, the PGQL parameter index maps to a pair: an index into currentStmts, and the
   * zero-based SQL bind positions where the same parameter appears. Each position is set
   * one-based. For example, the pair (0, [2, 5]) sets positions 3 and 6 of statement 0. Before
   * preparation the value is kept in bvInfo for translation.
   */
  public void setBoolean(int parameterIndex, boolean x)
  {
    if (ms_log.isDebugEnabled())
      ms_log.debug("Setting bind value index [" + parameterIndex +
        "] to value [" + x + "]");

    if (prepared)
    {
      Pair<Integer, List<Integer>> bindPositions =
        bvInfo.getBindPositions(parameterIndex);
      PreparedStatement ps = (PreparedStatement)
        executionInfo.currentStmts[bindPositions.first];

      try
      {
        for (Integer i : bindPositions.second)
          ps.setBoolean(i + 1, x);
      }
      catch (SQLException ex)
      {
        throw new PgqlToSqlException(ex);
      }
    }
    else
      bvInfo.setBoolean(parameterIndex, x);
  }


  /**
   * Same routing as setBoolean: write into the prepared statement at each mapped position, or
   * store in bvInfo before preparation.
   */
  public void setDouble(int parameterIndex, double x)
  {
    if (ms_log.isDebugEnabled())
      ms_log.debug("Setting bind value index [" + parameterIndex +
        "] to value [" + x + "]");

    if (prepared)
    {
      Pair<Integer, List<Integer>> bindPositions =
        bvInfo.getBindPositions(parameterIndex);
      PreparedStatement ps = (PreparedStatement)
        executionInfo.currentStmts[bindPositions.first];

      try
      {
        for (Integer i : bindPositions.second)
          ps.setDouble(i + 1, x);
      }
      catch (SQLException ex)
      {
        throw new PgqlToSqlException(ex);
      }
    }
    else
      bvInfo.setDouble(parameterIndex, x);
  }


  /**
   * Same routing as setBoolean, using setFloat on each mapped bind position.
   */
  public void setFloat(int parameterIndex, float x)
  {
    if (ms_log.isDebugEnabled())
      ms_log.debug("Setting bind value index [" + parameterIndex +
        "] to value [" + x + "]");

    if (prepared)
    {
      Pair<Integer, List<Integer>> bindPositions =
        bvInfo.getBindPositions(parameterIndex);
      PreparedStatement ps = (PreparedStatement)
        executionInfo.currentStmts[bindPositions.first];

      try
      {
        for (Integer i : bindPositions.second)
          ps.setFloat(i + 1, x);
      }
      catch (SQLException ex)
      {
        throw new PgqlToSqlException(ex);
      }
    }
    else
      bvInfo.setFloat(parameterIndex, x);
  }


  /**
   * Same routing as setBoolean, using setInt on each mapped bind position.
   */
  public void setInt(int parameterIndex, int x)
  {
    if (ms_log.isDebugEnabled())
      ms_log.debug("Setting bind value index [" + parameterIndex +
        "] to value [" + x + "]");

    if (prepared)
    {
      Pair<Integer, List<Integer>> bindPositions =
        bvInfo.getBindPositions(parameterIndex);
      PreparedStatement ps = (PreparedStatement)
        executionInfo.currentStmts[bindPositions.first];

      try
      {
        for (Integer i : bindPositions.second)
          ps.setInt(i + 1, x);
      }
      catch (SQLException ex)
      {
        throw new PgqlToSqlException(ex);
      }
    }
    else
      bvInfo.setInt(parameterIndex, x);
  }


  /**
   * Same routing as setBoolean, using setLong on each mapped bind position.
   */
  public void setLong(int parameterIndex, long x)
  {
    if (ms_log.isDebugEnabled())
      ms_log.debug("Setting bind value index [" + parameterIndex +
        "] to value [" + x + "]");

    if (prepared)
    {
      Pair<Integer, List<Integer>> bindPositions =
        bvInfo.getBindPositions(parameterIndex);
      PreparedStatement ps = (PreparedStatement)
        executionInfo.currentStmts[bindPositions.first];

      try
      {
        for (Integer i : bindPositions.second)
          ps.setLong(i + 1, x);
      }
      catch (SQLException ex)
      {
        throw new PgqlToSqlException(ex);
      }
    }
    else
      bvInfo.setLong(parameterIndex, x);
  }


  /**
   * Same routing as setBoolean. A string value can therefore fill several SQL positions when the
   * PGQL parameter is used more than once.
   */
  public void setString(int parameterIndex, String x)
  {
    if (ms_log.isDebugEnabled())
      ms_log.debug("Setting bind value index [" + parameterIndex +
        "] to value [" + x + "]");

    if (prepared)
    {
      Pair<Integer, List<Integer>> bindPositions =
        bvInfo.getBindPositions(parameterIndex);
      PreparedStatement ps = (PreparedStatement)
        executionInfo.currentStmts[bindPositions.first];

      try
      {
        for (Integer i : bindPositions.second)
          ps.setString(i + 1, x);
      }
      catch (SQLException ex)
      {
        throw new PgqlToSqlException(ex);
      }
    }
    else
      bvInfo.setString(parameterIndex, x);
  }


  /**
   * Same routing as setBoolean, for a java.sql.Timestamp value.
   */
  public void setTimestamp(int parameterIndex, Timestamp x)
  {
    if (ms_log.isDebugEnabled())
      ms_log.debug("Setting bind value index [" + parameterIndex +
        "] to value [" + x + "]");

    if (prepared)
    {
      Pair<Integer, List<Integer>> bindPositions =
        bvInfo.getBindPositions(parameterIndex);
      PreparedStatement ps = (PreparedStatement)
        executionInfo.currentStmts[bindPositions.first];

      try
      {
        for (Integer i : bindPositions.second)
          ps.setTimestamp(i + 1, x);
      }
      catch (SQLException ex)
      {
        throw new PgqlToSqlException(ex);
      }
    }
    else
      bvInfo.setTimestamp(parameterIndex, x);
  }


  /**
   * Works only after preparation. Before that it throws UnsupportedOperationException instead of
   * storing the value. Date.valueOf turns the LocalDate into a java.sql.Date with the same year,
   * month and day.
   */
  public void setDate(int parameterIndex, LocalDate x)
  {
    if (ms_log.isDebugEnabled())
      ms_log.debug("Setting bind value index [" + parameterIndex +
        "] to value [" + x + "]");

    if (prepared)
    {
      Pair<Integer, List<Integer>> bindPositions =
        bvInfo.getBindPositions(parameterIndex);
      PreparedStatement ps = (PreparedStatement)
        executionInfo.currentStmts[bindPositions.first];

      try
      {
        for (Integer i : bindPositions.second)
          ps.setDate(i + 1, Date.valueOf(x));
      }
      catch (SQLException ex)
      {
        throw new PgqlToSqlException(ex);
      }
    }
    else
      throw new UnsupportedOperationException();
  }


  /**
   * Prepared-only, like setDate. Time.valueOf keeps the hour, minute and second of the LocalTime
   * and drops fractions of a second.
   */
  public void setTime(int parameterIndex, LocalTime x)
  {
    if (ms_log.isDebugEnabled())
      ms_log.debug("Setting bind value index [" + parameterIndex +
        "] to value [" + x + "]");

    if (prepared)
    {
      Pair<Integer, List<Integer>> bindPositions =
        bvInfo.getBindPositions(parameterIndex);
      PreparedStatement ps = (PreparedStatement)
        executionInfo.currentStmts[bindPositions.first];

      try
      {
        for (Integer i : bindPositions.second)
          ps.setTime(i + 1, Time.valueOf(x));
      }
      catch (SQLException ex)
      {
        throw new PgqlToSqlException(ex);
      }
    }
    else
      throw new UnsupportedOperationException();
  }


  /**
   * Prepared-only, like setDate. Timestamp.valueOf reads the LocalDateTime fields as local time in
   * the JVM default zone.
   */
  public void setTimestamp(int parameterIndex, LocalDateTime x)
  {
    if (ms_log.isDebugEnabled())
      ms_log.debug("Setting bind value index [" + parameterIndex +
        "] to value [" + x + "]");

    if (prepared)
    {
      Pair<Integer, List<Integer>> bindPositions =
        bvInfo.getBindPositions(parameterIndex);
      PreparedStatement ps = (PreparedStatement)
        executionInfo.currentStmts[bindPositions.first];

      try
      {
        for (Integer i : bindPositions.second)
          ps.setTimestamp(i + 1, Timestamp.valueOf(x));
      }
      catch (SQLException ex)
      {
        throw new PgqlToSqlException(ex);
      }
    }
    else
      throw new UnsupportedOperationException();
  }


  /**
   * Prepared-only. The target statement must be an OraclePreparedStatement, otherwise the cast
   * fails. The time is placed on epoch day 0 to get an instant. For example, 10:30+02:00 becomes
   * 1970-01-01T08:30Z, which is stored as a TIMESTAMPTZ together with the +02:00 offset.
   */
  public void setTimeWithTimezone(int parameterIndex, OffsetTime x)
  {
    if (ms_log.isDebugEnabled())
      ms_log.debug("Setting bind value index [" + parameterIndex +
        "] to value [" + x + "]");

    if (prepared)
    {
      Pair<Integer, List<Integer>> bindPositions =
        bvInfo.getBindPositions(parameterIndex);
      OraclePreparedStatement ps = (OraclePreparedStatement)
        executionInfo.currentStmts[bindPositions.first];

      try
      {
        for (Integer i : bindPositions.second)
        {
          // A new TIMESTAMPTZ is built for each bind position. It takes the statement's connection
          // and keeps the original offset alongside the instant.
          TIMESTAMPTZ ttz = new TIMESTAMPTZ(ps.getConnection(),
            Timestamp.from(x.atDate(LocalDate.ofEpochDay(0)).toInstant()),
            x.getOffset());
          ps.setTIMESTAMPTZ(i + 1, ttz);
        }
      }
      catch (SQLException ex)
      {
        throw new PgqlToSqlException(ex);
      }
    }
    else
      throw new UnsupportedOperationException();
  }


  /**
   * Prepared-only. It converts the OffsetDateTime to its instant and keeps the offset in an Oracle
   * TIMESTAMPTZ, one for each mapped bind position.
   */
  public void setTimestampWithTimezone(int parameterIndex, OffsetDateTime x)
  {
    if (ms_log.isDebugEnabled())
      ms_log.debug("Setting bind value index [" + parameterIndex +
        "] to value [" + x + "]");

    if (prepared)
    {
      Pair<Integer, List<Integer>> bindPositions =
        bvInfo.getBindPositions(parameterIndex);
      OraclePreparedStatement ps = (OraclePreparedStatement)
        executionInfo.currentStmts[bindPositions.first];

      try
      {
        for (Integer i : bindPositions.second)
        {
          TIMESTAMPTZ ttz = new TIMESTAMPTZ(ps.getConnection(),
            Timestamp.from(x.toInstant()),
            x.getOffset());
          ps.setTIMESTAMPTZ(i + 1, ttz);
        }
      }
      catch (SQLException ex)
      {
        throw new PgqlToSqlException(ex);
      }
    }
    else
      throw new UnsupportedOperationException();
  }


  /**
   * Array values are refused whether or not the statement is prepared.
   */
  public void setArray(int parameterIndex, List<?> x)
  {
    throw new UnsupportedOperationException();
  }


  @Override
  public PgqlSqlQueryTrans translateQuery()
    throws PgqlToSqlException, PgqlException
  {
    // Reuses the parallel, sampling and max-result values stored at preparation, or the initQuery
    // defaults when nothing was prepared, and the stored match options.
    return translateQuery(prepareParallel, prepareDS, prepareMaxResults,
      translateMatchOptions);
  }


  @Override
  public PgqlSqlQueryTrans translateQuery(String pgql, String options)
    throws PgqlToSqlException, PgqlException
  {
    // Replaces the current statement and then translates with the defaults: parallel 0, dynamic
    // sampling 2, and -1 for no result limit.
    initQuery(pgql);
    return translateQuery(0, 2, -1, options);
  }


  @Override
  public PgqlSqlQueryTrans translateQuery(String pgql, int parallel,
    int dynamicSampling,
    int maxResults, String options)
    throws PgqlToSqlException, PgqlException
  {
    // Replaces the current statement, then translates it with the given settings.
    initQuery(pgql);
    return translateQuery(parallel, dynamicSampling, maxResults, options);
  }


  @Override
  public PgqlSqlTrans translateStatement()
    throws PgqlToSqlException, PgqlException
  {
    // Translates the current statement again with the options stored by the last translation.
    // Those options always pass the check in translateIfNecessary.
    return translateStatement(translateMatchOptions, translateOptions);
  }


  @Override
  public PgqlSqlTrans translateStatement(String matchOptions, String options)
    throws PgqlToSqlException, PgqlException
  {
    // Uses the stored or default parallel, sampling and max-result values, together with the
    // caller's options.
    return translateStatement(prepareParallel, prepareDS, prepareMaxResults,
      matchOptions, options);
  }


  @Override
  public PgqlSqlTrans translateStatement(String pgql, String matchOptions,
    String options)
    throws PgqlToSqlException, PgqlException
  {
    // Replaces the current statement before translating it with the given options.
    initQuery(pgql);
    return translateStatement(matchOptions, options);
  }


  /**
   * Turns the translation into SQL that a caller can run on its own. Queries get the query wrapper
   * with hints and the result limit. Modify, create and drop become the statement lists built by
   * the wrap* helpers. PG view graphs allow only queries here.
   */
  @Override
  public PgqlSqlTrans translateStatement(int parallel, int dynamicSampling,
    int maxResults,
    String matchOptions, String options)
    throws PgqlToSqlException, PgqlException
  {
    if (ms_log.isDebugEnabled())
    {
      StringBuilder sb = new StringBuilder();
      sb.append("translateStatement called\n");
      sb.append("       parallel=[").append(parallel).append("]\n");
      sb.append("dynamicSampling=[").append(dynamicSampling).append("]\n");
      sb.append("     maxResults=[").append(maxResults).append("]\n");
      sb.append("   matchOptions=[").append(matchOptions).append("]\n");
      sb.append("        options=[").append(options).append("]\n");
      ms_log.debug(sb.toString());
    }

    // Translation always asks for append hints. executeOnPgSchema instead works out append from
    // the number of modifications.
    boolean append = true;
    // Parses or translates if needed, and rejects options that differ from those used to prepare.
    translateIfNecessary(matchOptions, options);
    PgqlSqlTrans sql = sqlTrans;

    if (ctx.graphType == GraphType.PG_VIEWS &&
      sql.getTranslationType() != PgqlSqlTrans.TranslationType.QUERY)
      throw new PgqlToSqlException("Translation not supported for PG views");

    // Any translation type not listed is returned unchanged.
    switch (sql.getTranslationType())
    {
      case QUERY:
        PgqlSqlQueryTrans sqlQuery = (PgqlSqlQueryTrans) sql;
        // This overload of getQueryWrapper takes maxResults before parallel and dynamic sampling,
        // unlike the three-argument form used elsewhere.
        sql = new PgqlSqlQueryTransImpl(sqlQuery.getReturnTypes(),
          DbmsUtils.getQueryWrapper(sqlQuery.getSqlTranslation(), maxResults,
            parallel, dynamicSampling),
          sqlQuery.getSqlBvList());
        break;
      case MODIFY:
        sql = wrapSqlModifyForTranslate((PgqlSqlModifyTrans) sql, parallel,
          dynamicSampling, append);
        break;
      case CREATE:
        sql = wrapSqlCreateForTranslate((PgqlSqlCreateTrans) sql, parallel,
          dynamicSampling, append);
        break;
      case DROP:
        sql = wrapSqlDropForTranslate((PgqlSqlDropTrans) sql);
        break;
    }
    return sql;
  }


  @Override
  public PgqlSqlTrans translateStatement(String pgql, int parallel,
    int dynamicSampling,
    int maxResults, String matchOptions, String options)
    throws PgqlToSqlException, PgqlException
  {
    initQuery(pgql);
    return translateStatement(parallel, dynamicSampling, maxResults,
      matchOptions, options);
  }


  /**
   * Runs the current statement with the settings stored at preparation, or the defaults, which
   * always pass checkStoredParameters.
   */
  public PgqlResultSet executeQuery()
    throws PgqlToSqlException, PgqlException
  {
    return executeQuery(prepareTimeout, prepareParallel, prepareDS,
      prepareMaxResults, translateMatchOptions);
  }


  public PgqlResultSet executeQuery(String pgql, String options)
    throws PgqlToSqlException, PgqlException
  {
    // Replaces the current statement, then runs it with no timeout, no parallel hint, sampling 2
    // and no result limit.
    initQuery(pgql);
    return executeQuery(0, 0, 2, -1, options);
  }


  /**
   * Executes a QUERY translation and registers a wrapped result set under a new id. An unprepared
   * statement is prepared here. A prepared one must be called with settings that match its
   * preparation or equal the defaults.
   */
  public PgqlResultSet executeQuery(int timeout, int parallel,
    int dynamicSampling, int maxResults,
    String options)
    throws PgqlToSqlException, PgqlException
  {
    if (ms_log.isDebugEnabled())
    {
      StringBuilder sb = new StringBuilder();
      sb.append("executeQuery called\n");
      sb.append("        timeout=[").append(timeout).append("]\n");
      sb.append("       parallel=[").append(parallel).append("]\n");
      sb.append("dynamicSampling=[").append(dynamicSampling).append("]\n");
      sb.append("     maxResults=[").append(maxResults).append("]\n");
      sb.append("        options=[").append(options).append("]\n");
      ms_log.debug(sb.toString());
    }

    // The single options string is checked as match options. Modify options are passed as null, so
    // they are not compared.
    translateIfNecessary(options, null);

    PgqlResultSet oprs;

    if (sqlTrans.getTranslationType() != PgqlSqlTrans.TranslationType.QUERY)
      throw new PgqlToSqlException(
        "Statement not valid for executeQuery(), use execute() instead");

    PreparedStatement ps = null;
    ResultSet rs = null;
    PgqlSqlQueryTrans sqlQueryTrans = (PgqlSqlQueryTrans) sqlTrans;

    try
    {
      // A cancellation that happened before this point stops the query before it runs. The flag
      // stays set until executionInfo is replaced.
      if (executionInfo.isCanceled)
        throw new PgqlException(USER_REQUESTED_CANCEL_ERROR);

      // Prepared statements keep the hints and result limit they were built with, so only matching
      // or default values are accepted. Otherwise a statement is prepared now. For PG schema
      // graphs its bind values come from the translation's bind list.
      if (prepared)
        checkStoredParameters(timeout, parallel, dynamicSampling, maxResults);
      else
      {
        prepareQuery(parallel, dynamicSampling, maxResults);
        if (ctx.graphType == GraphType.PG_SCHEMA)
          DbmsUtils.setBindValues((PreparedStatement)
            executionInfo.currentStmts[0], sqlQueryTrans.getSqlBvList());
      }

      // Both prepareQuery and the constructor store the query as the only entry of currentStmts.
      ps = (PreparedStatement) executionInfo.currentStmts[0];
      // A timeout of 0 or less leaves the driver's default untouched.
      if (timeout > 0)
      {
        if (ms_log.isDebugEnabled())
          ms_log.debug("executeQuery: setting timeout " + timeout);
        ps.setQueryTimeout(timeout);
      }
      rs = ps.executeQuery();
    }
    catch (Exception e)
    {
      // On any failure the result set and statement are closed quietly. A missing table or view is
      // reported as a message about the graph, and anything else is wrapped with its original
      // message.
      if (ms_log.isDebugEnabled())
        ms_log.debug("Exception during executeQuery: ", e);

      if(ms_log.isDebugEnabled())
      {
        ms_log.debug("Trying to close result set and statement");
      }
      DbmsUtils.quietlyCloseResultSetAndStmt(rs, ps);

      checkTableOrViewDoesNotExistError(e);

      throw new PgqlToSqlException(e.getMessage(), e);
    }

    try
    {
      // The wrapper takes the JDBC result set and statement, this execution, and the id under
      // which it is stored in rsMap. deregisterResultSet takes that same id.
      if (ctx.graphType == GraphType.PG_SCHEMA)
        oprs = new PgSchemaResultSet(rs, ps, sqlQueryTrans.getReturnTypes(),
          getFetchSize(), ctx, this, rsCntr);
      else // PG views
        oprs = new PgViewResultSet(rs, ps, getFetchSize(), ctx, this,
          rsCntr, !prepared);
    }
    catch (SQLException ex)
    {
      throw new PgqlToSqlException(ex);
    }

    if (ms_log.isDebugEnabled())
      ms_log.debug("Adding PgqlResultSet id=[" + rsCntr + "] to rsMap");

    // After a query the modify count becomes -1, so getModifyCount does not report an earlier
    // modification.
    rsMap.put(rsCntr, oprs);
    rsCntr++;
    executionInfo.modifyCount = -1;

    return oprs;
  }


  public PgqlResultSet executeQuery(String pgql, int timeout, int parallel,
    int dynamicSampling, int maxResults,
    String options)
    throws PgqlToSqlException, PgqlException
  {
    initQuery(pgql);
    return executeQuery(timeout, parallel, dynamicSampling, maxResults,
      options);
  }


  public boolean execute(String matchOptions, String options)
    throws PgqlToSqlException, PgqlException
  {
    // Uses parallel 0 and dynamic sampling 2.
    return execute(0, 2, matchOptions, options);
  }


  public boolean execute(String pgql, String matchOptions, String options)
    throws PgqlToSqlException, PgqlException
  {
    // Replaces the current statement before executing it with the given options.
    initQuery(pgql);
    return execute(matchOptions, options);
  }


  /**
   * Returns true when the statement was a query; its result is then available from getResultSet.
   * For every other statement it dispatches on graph type and returns false. JDBC errors before
   * the dispatch are wrapped as PgqlToSqlException.
   */
  public boolean execute(int parallel, int dynamicSampling,
    String matchOptions, String options)
    throws PgqlToSqlException, PgqlException
  {
    try
    {
      if (ms_log.isDebugEnabled())
      {
        StringBuilder sb = new StringBuilder();
        sb.append("execute called\n");
        sb.append("       parallel=[").append(parallel).append("]\n");
        sb.append("dynamicSampling=[").append(dynamicSampling).append("]\n");
        sb.append("   matchOptions=[").append(matchOptions).append("]\n");
        sb.append("        options=[").append(options).append("]\n");
        ms_log.debug(sb.toString());
      }

      // After translation, JDBC auto-commit must be off when the AUTO_COMMIT option is set. That
      // option makes this class commit and roll back to savepoints itself.
      translateIfNecessary(matchOptions, options);

      // if autocommit flag provided and connection autocommit is set, raise exception
      if (ctx.pgqlConn.getJdbcConnection().getAutoCommit() &&
        modifyCtx.getOption(ModifyContext.BooleanOption.AUTO_COMMIT))
        throw new PgqlToSqlException("Connection auto-commit should be off when AUTO_COMMIT=T flag is used ");

      if (sqlTrans.getTranslationType() == PgqlSqlTrans.TranslationType.QUERY)
      {
        // Queries run with no timeout and no result limit. matchOptions are passed on as the query
        // options.
        executeQuery(0, parallel, dynamicSampling, -1, matchOptions);
        return true;
      }
    }
    catch (SQLException ex)
    {
      throw new PgqlToSqlException(ex);
    }

    // Anything that is neither a PG schema graph nor a PG view graph goes to the SQL property
    // graph path.
    if (ctx.graphType == GraphType.PG_SCHEMA)
      executeOnPgSchema(parallel, dynamicSampling);
    else if (ctx.graphType == GraphType.PG_VIEWS)
      executeOnPgView(parallel, dynamicSampling);
    else
      executeOnPgSql(parallel, dynamicSampling);

    return false;
  }

  /**
   * Carries out modify, create and drop on a PG schema graph with generated SQL. When AUTO_COMMIT
   * is on, it commits on success and rolls back to the latest savepoint on failure. It always
   * drops the temporary tables it created, and then registers a null result set entry.
   */
  private void executeOnPgSchema(int parallel, int dynamicSampling)
    throws PgqlToSqlException
  {
    try
    {
      Savepoint savepoint = null;
      long updatedRows = 0;
      String[] temporaryTableNames = null;
      String matchTableName = null;
      try
      {
        // Parallel and append hints are allowed only for a non-modify statement or a modify with
        // at most one modification. For example, a statement with two modifications gives append
        // false, and getParallelSafeValue then turns parallel 4 into 0.
        boolean append = sqlTrans.getTranslationType() != PgqlSqlTrans.TranslationType.MODIFY
          || ((PgqlSqlModifyTrans) sqlTrans).getModifyTypes().size() <=1;

        int safeParallel = getParallelSafeValue(parallel, append);
        // When AUTO_COMMIT is set, a savepoint is taken next so that the catch block can undo a
        // failed run.
        enableSessionParallel(safeParallel);

        // if autocommit option is set, create a savepoint
        if (modifyCtx.getOption(ModifyContext.BooleanOption.AUTO_COMMIT))
          savepoint = ctx.pgqlConn.getJdbcConnection().setSavepoint();

        switch (sqlTrans.getTranslationType())
        {
          case MODIFY:

            // Modify relies on private temporary tables declared ON COMMIT DROP DEFINITION. An
            // automatic commit after each statement would drop them between the steps that create,
            // fill and read them.
            if (ctx.pgqlConn.getJdbcConnection().getAutoCommit())
              throw new PgqlToSqlException(AUTO_COMMIT_MODIFY_ERROR);

            if (ms_log.isDebugEnabled())
              ms_log.debug("Executing Modify operations...");

            PgqlSqlModifyTrans sqlModifyTrans =
              (PgqlSqlModifyTrans) sqlTrans;

            // create match table if needed
            if (sqlModifyTrans.getMatchTranslation() != null)
            {
              // Entry 0 of the match translation is the table name; getCreateMatchTableStatements
              // uses entries 1 and 2 for its columns and its populating query.
              matchTableName = sqlModifyTrans.getMatchTranslation()[0];

              createMatchTable(sqlModifyTrans.getMatchTranslation(),
                sqlModifyTrans.getMatchBvList()
              );
            }

            // do as many modifies as requested
            List<PgqlSqlModifyTrans.ModificationType> modifyTypes =
              sqlModifyTrans.getModifyTypes();

            // Lists line up by index: the i-th modification type, SQL translation, bind list and
            // temporary table name all describe the same modification. A null name means the
            // insert goes straight into the PG table.
            temporaryTableNames = sqlModifyTrans.getTemporaryTableNames();

            // Modifications run in order, and their row counts add up to the modify count.
            for (int i = 0; i < modifyTypes.size(); i++)
            {
              String[] modifyTranslation = (String[]) sqlModifyTrans.
                getSqlModifyTranslations().get(i);

              List<Object> bindValues =
                sqlModifyTrans.getModifyBvLists().get(i);

              if (ms_log.isDebugEnabled())
                ms_log.debug("Executing modify " + i + ":" + modifyTypes.get(i));

              switch (modifyTypes.get(i))
              {
                case UPDATE:
                  updatedRows += doUpdate(modifyTranslation,
                    safeParallel, dynamicSampling, append, bindValues);
                  break;
                // Edge inserts use translation entry 1 and vertex inserts entry 0. PROP_ID is
                // written to the temporary table only when a match table exists.
                case INSERT_EDGE:
                  updatedRows += insertIntoPGTable(modifyTranslation[1],
                    temporaryTableNames[i], false, matchTableName != null,
                    safeParallel,
                    dynamicSampling, append, bindValues);
                  break;
                case INSERT_VERTEX:
                  updatedRows += insertIntoPGTable(modifyTranslation[0],
                    temporaryTableNames[i], true, matchTableName != null,
                    safeParallel,
                    dynamicSampling, append, bindValues);
                  break;
                case DELETE:
                  updatedRows += doDelete(modifyTranslation,
                    safeParallel, dynamicSampling, append, bindValues);
                  break;
              }

              if (ms_log.isDebugEnabled())
                ms_log.debug("Finished executing modify");
            }

            executionInfo.modifyCount = updatedRows;
            break;

          case CREATE:
            if (ms_log.isDebugEnabled())
              ms_log.debug("Executing Create operation...");

            PgqlSqlCreateTrans sqlCreateTrans = (PgqlSqlCreateTrans) sqlTrans;
            String graphSchema = sqlCreateTrans.getGraphSchema();
            String graphName = sqlCreateTrans.getGraphName();

            // The graph name must already be upper case, so a simple SQL name such as MYGRAPH
            // passes and myGraph is rejected.
            if (graphName != null && graphName.equals(graphName.toUpperCase()))
            {
              // Creates the tables without indexes and checks they are empty, then commits. Each
              // later commit returns a new savepoint, so a rollback on failure undoes only the
              // step in progress.
              createPGSchemaTables(graphSchema, graphName);

              savepoint = commit();

              Object[] createTranslation = sqlCreateTrans.
                getCreateTranslation();

              // Each vertex select fills the vertex table and is committed on its own. Edge
              // selects follow in the same way.
              if (createTranslation[0] != null)
              {
                String[] vertexTranslation = (String[]) createTranslation[0];
                for (int i = 0; i < vertexTranslation.length; i++)
                {
                  updatedRows += insertIntoPGTable(vertexTranslation[i],
                    true, safeParallel,
                    dynamicSampling, append);
                  savepoint = commit();
                }
              }

              if (createTranslation[1] != null)
              {
                String[] edgeTranslation = (String[]) createTranslation[1];
                for (int i = 0; i < edgeTranslation.length; i++)
                {
                  updatedRows += insertIntoPGTable(edgeTranslation[i],
                    false, safeParallel,
                    dynamicSampling, append);
                  savepoint = commit();
                }
              }

              // The distinct vertex and skeleton tables are filled only when the context enables
              // them. Their commits run inside populateDistinctTables.
              if (ctx.useGtTab || ctx.useVdTab)
              {
                savepoint = populateDistinctTables((String[]) createTranslation[2],
                  graphSchema,
                  graphName,
                  safeParallel,
                  dynamicSampling,
                  append);
              }

              // Indexes and triggers are built after all data is loaded, then statistics are
              // gathered with the same safe parallel degree.
              createPGSchemaIndexes(graphSchema, graphName, safeParallel);

              gatherPGStats(graphSchema, graphName, safeParallel);

              executionInfo.modifyCount = 0;
            }
            else
              throw new PgqlToSqlException(
                "PG schema graph names must be simple SQL names");
            break;

          case DROP:
            if (ms_log.isDebugEnabled())
              ms_log.debug("Executing Drop operation...");

            PgqlSqlDropTrans sqlDropTrans = (PgqlSqlDropTrans) sqlTrans;
            dropPropertyGraph(sqlDropTrans.getGraphSchema(),
              sqlDropTrans.getGraphName());
            executionInfo.modifyCount = 0;
            break;
        }

        // With AUTO_COMMIT off, the changes stay uncommitted for the caller to commit or roll
        // back.
        if (modifyCtx.getOption(ModifyContext.BooleanOption.AUTO_COMMIT))
          ctx.pgqlConn.getJdbcConnection().commit();
        else if (matchTableName != null)
          // remove temporary tables
          dropTable(matchTableName, false);

      }
      catch (Exception ex)
      {
        //perform rollback if autocommit enabled
        if (modifyCtx.getOption(ModifyContext.BooleanOption.AUTO_COMMIT)
          && savepoint != null)
        {
          if (ms_log.isDebugEnabled())
            ms_log.debug("Performing rollback...");

          // Rolls back only to the latest savepoint. For a create, the steps already committed
          // stay in place.
          ctx.pgqlConn.getJdbcConnection().rollback(savepoint);
        }

        // A missing-table error is turned into a message about the graph. Any other exception is
        // rethrown, and the outer catch wraps SQL errors.
        checkTableOrViewDoesNotExistError(ex);

        throw ex;
      }
      finally
      {
        // remove temporary tables
        if (matchTableName != null)
          dropTable(matchTableName, false);

        // Temporary tables are dropped with throwError false, so a failed drop cannot hide the
        // exception already in flight.
        if (temporaryTableNames != null)
        {
          for (int i = 0; i < temporaryTableNames.length; i++)
          {
            if (temporaryTableNames[i] != null)
              dropTable(temporaryTableNames[i], false);
          }
        }
      }

      // include a null rs in the rs list

      if (ms_log.isDebugEnabled())
        ms_log.debug("Adding null PgqlResultSet id=[" + rsCntr + "] to rsMap");

      // A null entry for this execution makes getResultSet return null, not an older query's
      // result.
      rsMap.put(rsCntr, null);
      rsCntr++;
    }
    catch (SQLException ex)
    {
      throw new PgqlToSqlException(ex);
    }
  }


  /**
   * Carries out PG view modify, create and drop. Modifications run through the prepared
   * PgViewDmlExecution. Create and drop go to PgViewDdlExecution for the graph named in the
   * context. QUERY translations never arrive here because execute handles them earlier.
   */
  private void executeOnPgView(int parallel, int dynamicSampling)
    throws PgqlException
  {
    try
    {
      // Same rule as the PG schema path: parallel and append only when at most one modification is
      // present.
      boolean append = sqlTrans.getTranslationType() != PgqlSqlTrans.TranslationType.MODIFY
        || ((PgViewModifyTrans) sqlTrans).getModifications().
        size() <= 1;

      int safeParallel = getParallelSafeValue(parallel, append);
      enableSessionParallel(safeParallel);

      switch (sqlTrans.getTranslationType())
      {
        case MODIFY:
        {
          if (ctx.pgqlConn.getJdbcConnection().getAutoCommit())
            throw new PgqlToSqlException(AUTO_COMMIT_MODIFY_ERROR);

          // A statement prepared in the constructor is reused when the settings match. Otherwise
          // the modification is prepared now with the given settings.
          if (prepared)
            checkStoredParameters(0, parallel, dynamicSampling, -1);
          else
            prepareModify(parallel, dynamicSampling);

          dmlExecution.executeModify(
            modifyCtx.getOption(ModifyContext.BooleanOption.AUTO_COMMIT));
          break;
        }
        case CREATE:
        {
          // Creating a graph that already exists is refused before any DDL runs.
          if (PgqlCreatePgUtils.existsGraph(ctx.pgqlConn, ctx.schemaName, ctx.graphName))
            throw new PgqlException("Graph " + ctx.schemaName + "." + ctx.graphName + " already exists");

          PgqlSqlCreateTrans createTrans = (PgqlSqlCreateTrans)sqlTrans;
          CreatePropertyGraph cpg =
            (CreatePropertyGraph)createTrans.getCreateTranslation()[0];
          PgViewDdlExecution ddlExecution =
            new PgViewDdlExecution(ctx.pgqlConn, ctx.schemaName, ctx.graphName);
          ddlExecution.createPG(cpg);
          break;

        }
        case DROP:
        {
          PgViewDdlExecution ddlExecution =
            new PgViewDdlExecution(ctx.pgqlConn, ctx.schemaName, ctx.graphName);
          // After the graph objects are dropped, its metadata and then its cached translations are
          // removed, so a cache lookup cannot return a translation for the dropped graph.
          ddlExecution.dropPG();

          // delete metadata from OPG tables
          PgqlTranslator.deleteGraphMetadata(ctx.pgqlConn.getJdbcConnection(), ctx.schemaName, ctx.graphName);

          // delete translation from Translation Cache
          translationCache.deleteGraphTranslations(ctx.pgqlConn.getJdbcConnection(), ctx.schemaName, ctx.graphName);
          break;

        }
        default:
          // Reached by any translation type other than modify, create or drop.
          throw new PgqlToSqlException("Operation not supported for property graph view model:" + sqlTrans.getTranslationType());
      }
    }
    catch (SQLException ex)
    {
      throw new PgqlToSqlException(ex);
    }
  }

  /**
   * SQL property graphs support only create and drop. The graph must not already exist before it
   * is created, and every other translation type is rejected.
   */
  private void executeOnPgSql(int parallel, int dynamicSampling)
    throws PgqlException
  {
    switch (sqlTrans.getTranslationType())
    {
      case CREATE:
        if (PgqlCreatePgUtils.existsGraph(ctx.pgqlConn, ctx.schemaName, ctx.graphName))
          throw new PgqlException("Graph " + ctx.schemaName + "." + ctx.graphName + " already exists");

        PgqlSqlCreateTrans createTrans = (PgqlSqlCreateTrans)sqlTrans;
        CreatePropertyGraph cpg =
          (CreatePropertyGraph)createTrans.getCreateTranslation()[0];
        PgSqlDdlExecution ddlExc =
          new PgSqlDdlExecution(ctx.pgqlConn, ctx.schemaName, ctx.graphName);
        ddlExc.createPg(cpg);
        break;

      case DROP:
        PgSqlDdlExecution ddlExc2 =
          new PgSqlDdlExecution(ctx.pgqlConn, ctx.schemaName, ctx.graphName);
        ddlExc2.dropPg();
        break;

      default:
        throw new PgqlToSqlException("Operation not supported for SQL property graphs:" + sqlTrans.getTranslationType());

    }

  }


  public boolean execute(String pgql, int parallel, int dynamicSampling,
    String matchOptions, String options)
    throws PgqlToSqlException, PgqlException
  {
    initQuery(pgql);
    return execute(parallel, dynamicSampling, matchOptions, options);
  }


  /**
   * Makes sure sqlTrans matches the current pgql. Options that are null or empty mean "keep the
   * ones in use". For example, a statement prepared with "A" accepts null, "" or "A", and rejects
   * "B".
   */
  private void translateIfNecessary(String matchOptions, String options)
    throws PgqlException
  {
    // if already prepared and user tries to change options, throw exception
    if (parsed || translated)
    {
      if (matchOptions != null && !matchOptions.isEmpty()
        && !matchOptions.equals(translateMatchOptions))
        throw new PgqlToSqlException("matchOptions [" + matchOptions +
          "] provided are different from matchOptions [" + translateMatchOptions +
          "] used in prepare");

      if (options != null && !options.isEmpty() &&
        !options.equals(translateOptions))
        throw new PgqlToSqlException("options [" + options +
          "] provided are different from options [" + translateOptions +
          "] used in prepare");
    }

    // Three cases. Parsed but untranslated: build now. Not parsed and not cached: parse with the
    // options, build, and cache PG view results. Cache hit: isNotCachedTranslation has already
    // filled sqlTrans.
    if (!translated)
    {
      if (parsed)
        sqlTrans = pt.buildTranslation();
      else if (isNotCachedTranslation(matchOptions, options))
      {
        parseAndSetOptions(matchOptions, options);
        sqlTrans = pt.buildTranslation();

        if (ctx.graphType == GraphType.PG_VIEWS)
          cacheTranslation(matchOptions, options);
      }

      // A fresh ExecutionInfo drops the statements and cancellation flag left by the previous
      // statement.
      executionInfo = new ExecutionInfo();
      parsed = true;
      translated = true;
    }
  }


  /**
   * Builds the statement lists returned by translateStatement for a PG schema modify. UPDATE gives
   * {vertex list, edge list}; each list holds only the merge, or the insert, merge and delete
   * triple when CHECK_NULL_PROPS is on. INSERT gives one list with the create, temporary-table
   * insert and final insert, or only the final insert. DELETE gives the vertex, edge and drop
   * lists.
   */
  private PgqlSqlModifyTrans wrapSqlModifyForTranslate(
    PgqlSqlModifyTrans sqlModify, int parallel, int dynamicSampling, boolean append)
  {
    String[] matchTranslation = sqlModify.getMatchTranslation();
    String[] newMatchTranslation;

    if (matchTranslation == null)
      newMatchTranslation = null;
    else
      newMatchTranslation = getCreateMatchTableStatements(matchTranslation);

    List<PgqlSqlModifyTrans.ModificationType> modifyTypes = sqlModify.getModifyTypes();

    String[] temporaryTableNames = sqlModify.getTemporaryTableNames();

    List<Object[]> newModifyTranslations = new ArrayList<Object[]>();

    for (int i = 0; i < modifyTypes.size(); i++)
    {
      String[] modifyTranslation = (String[]) sqlModify.getSqlModifyTranslations().
        get(i);
      Object[] newModifyTranslation = null;
      String[] vertexTranslation;
      String[] edgeTranslation;

      switch (modifyTypes.get(i))
      {
        case UPDATE:
          if (modifyTranslation[0] == null)
            vertexTranslation = null;
          else
          {
            // The MERGE source is the wrapped select in parentheses rather than a temporary table
            // name, so the translated update reads the matches directly.
            vertexTranslation = buildMergeStatements(ctx.vtTab,
              "(" + DbmsUtils.getQueryWrapper(modifyTranslation[0],
                parallel, dynamicSampling) + ")",
              true,
              false, parallel, dynamicSampling, append);

            // Without CHECK_NULL_PROPS only the merge statement, entry 1, is kept. The steps that
            // insert and delete placeholder rows are left out.
            if (!modifyCtx.getOption(ModifyContext.BooleanOption.CHECK_NULL_PROPS))
              vertexTranslation = new String[]{vertexTranslation[1]};
          }

          if (modifyTranslation[1] == null)
            edgeTranslation = null;
          else
          {
            edgeTranslation = buildMergeStatements(ctx.geTab,
              "(" + DbmsUtils.getQueryWrapper(modifyTranslation[1],
                parallel, dynamicSampling) + ")",
              false,
              false, parallel, dynamicSampling, append);

            if (!modifyCtx.getOption(ModifyContext.BooleanOption.CHECK_NULL_PROPS))
              edgeTranslation = new String[]{edgeTranslation[1]};
          }

          newModifyTranslation = new Object[]{vertexTranslation,
            edgeTranslation};
          break;
        case INSERT_EDGE:
          // Entry 0 is the insert into the temporary table, or null when there is none. Entry 1 is
          // the insert into the PG table.
          String[] insertStmts = getInsertIntoPGStatements(
            modifyTranslation[1],
            temporaryTableNames[i],
            false,
            newMatchTranslation != null,
            parallel,
            dynamicSampling,
            append);

          // With a temporary table the script first creates it, then fills it, then copies from
          // it. Entry 1 of the create pair is the edge table definition.
          if (temporaryTableNames[i] != null)
          {
            String[] createTempStr = getCreateTemporaryTablesStatements(false,
              true,
              null, temporaryTableNames[i]);

            newModifyTranslation = new Object[]{new String[]{
              createTempStr[1],
              insertStmts[0],
              insertStmts[1]
            }};
          }
          else
          {
            newModifyTranslation = new Object[]{new String[]{insertStmts[1]}};
          }

          break;
        case INSERT_VERTEX:
          insertStmts = getInsertIntoPGStatements(
            modifyTranslation[0],
            temporaryTableNames[i],

            true,
            newMatchTranslation != null,
            parallel,
            dynamicSampling,
            append);

          if (temporaryTableNames[i] != null)
          {
            String[] createTempStr = getCreateTemporaryTablesStatements(true,
              false,
              temporaryTableNames[i], null);

            newModifyTranslation = new Object[]{new String[]{
              createTempStr[0],
              insertStmts[0],
              insertStmts[1]
            }};
          }
          else
            newModifyTranslation = new Object[]{new String[]{insertStmts[1]}};

          break;
        case DELETE:
          try
          {
            // Temporary table names are derived from the connection and the graph name, with VT or
            // GE as the third argument.
            String vertexTemporaryTable = PgqlUtils.getTemporaryTabName(
              ctx.pgqlConn.getJdbcConnection(), ctx.graphName, "VT");

            String edgeTemporaryTable = PgqlUtils.getTemporaryTabName(
              ctx.pgqlConn.getJdbcConnection(), ctx.graphName, "GE");

            boolean deleteFromVertexTable = modifyTranslation[0] != null;
            boolean deleteFromEdgeTable = modifyTranslation[1] != null;

            boolean deleteEdges = (deleteFromEdgeTable
              || deleteFromVertexTable);

            // Edge temporary statements are produced whenever vertices are deleted, so incident
            // edges can be collected. forTranslate turns the populate steps into INSERTs and
            // requires DELETE_CASCADE when vertices are deleted.
            newModifyTranslation = getStatementsForDelete(deleteFromVertexTable,
              deleteEdges,
              vertexTemporaryTable,
              edgeTemporaryTable, modifyTranslation, parallel, dynamicSampling, append, true);
          }
          catch (SQLException ex)
          {
            throw new PgqlToSqlException(ex);
          }
          break;
      }
      newModifyTranslations.add(newModifyTranslation);
    }

    return new PgqlSqlModifyTransImpl(newMatchTranslation,
      sqlModify.getMatchBvList(),
      sqlModify.getModifyTypes(),
      newModifyTranslations,
      sqlModify.getTemporaryTableNames(),
      sqlModify.getModifyBvLists());
  }


  private PgqlSqlCreateTrans wrapSqlCreateForTranslate(PgqlSqlCreateTrans sqlCreate,
    int parallel, int dynamicSampling, boolean append)
  {
    Object[] steps = sqlCreate.getCreateTranslation();
    // Six steps in run order: create the tables, vertex inserts, edge inserts, distinct-table
    // inserts, create indexes and triggers, analyze. The options placeholder in both create_pg
    // calls becomes a quoted literal. For example, with CREATE_PG_OPTIONS X the first call gets
    // "SKIP_INDEX=T,X" written in, while :1 and :2 stay for the caller to bind.
    Object[] newSteps = new Object[6];

    //create pg
    newSteps[0] = getCreatePGSchemaStr(false).replace(OPTIONS_BIND_VAR,
      DbmsUtils.escapeAndEnquoteLiteral(appendCreatePgOptions(SKIP_INDEX_FLAG),
        false));

    // insert into vt
    String[] vertexTables = (String[]) steps[0];
    String[] newVertexTables = null;
    if (vertexTables == null)
      newVertexTables = null;
    else
    {
      newVertexTables = new String[vertexTables.length];
      // Only entry 1 of each pair, the insert into the PG table, is kept because no temporary
      // table is used.
      for (int i = 0; i < newVertexTables.length; i++)
        newVertexTables[i] = getInsertIntoPGStatements(vertexTables[i], null,
          true, false, parallel, dynamicSampling, append)[1];
    }
    newSteps[1] = newVertexTables;

    // insert into ge
    String[] edgeTables = (String[]) steps[1];
    String[] newEdgeTables = null;
    if (edgeTables == null)
      newEdgeTables = null;
    else
    {
      newEdgeTables = new String[edgeTables.length];
      for (int i = 0; i < newEdgeTables.length; i++)
        newEdgeTables[i] = getInsertIntoPGStatements(edgeTables[i], null,
          false, false, parallel, dynamicSampling, append)[1];
    }
    newSteps[2] = newEdgeTables;

    // insert into vd and gt tables
    String[] distinctTables = (String[]) steps[2];
    // Expects steps[2] to be a two-element array. A null element means that distinct table is
    // skipped.
    String[] newDistinctTables = new String[2];
    newDistinctTables[0] = (distinctTables[0] == null) ? null :
      getInsertStatement(distinctTables[0], ctx.vdTab, parallel,
        dynamicSampling, append);
    newDistinctTables[1] = (distinctTables[1] == null) ? null :
      getInsertStatement(distinctTables[1], ctx.gtTab, parallel,
        dynamicSampling, append);
    // The second create_pg call keeps its dop placeholder :3 and gets SKIP_TABLE_FLAG plus any
    // extra options as a literal.
    newSteps[3] = newDistinctTables;

    // create indexes and trigger
    newSteps[4] = getCreatePGSchemaStr(true).replace(OPTIONS_BIND_VAR,
      DbmsUtils.escapeAndEnquoteLiteral(appendCreatePgOptions(SKIP_TABLE_FLAG),
        false)
    );

    // analyze pg
    newSteps[5] = getAnalyzePGStr();

    return new PgqlSqlCreateTransImpl(sqlCreate.getGraphSchema(),
      sqlCreate.getGraphName(),
      newSteps);
  }


  private PgqlSqlDropTrans wrapSqlDropForTranslate(PgqlSqlDropTrans sqlDrop)
  {
    String newSteps;

    try
    {
      // Also enforces the upper-case graph name and the owner rules of getDropPGSchemaStr.
      newSteps = getDropPGSchemaStr(sqlDrop.getGraphSchema(),
        sqlDrop.getGraphName());
    }
    catch (SQLException ex)
    {
      throw new PgqlToSqlException(ex);
    }

    return new PgqlSqlDropTransImpl(sqlDrop.getGraphSchema(),
      sqlDrop.getGraphName(),
      newSteps);
  }


  /**
   * Returns the requested degree when parallel and append are safe, and 0 otherwise. For example,
   * (8, false) gives 0.
   */
  private int getParallelSafeValue(int parallel, boolean isParallelSafe)
  {
    if (isParallelSafe)
      return parallel;

    if (ms_log.isDebugEnabled())
      ms_log.debug("Parallel not safe, using [0] instead");

    return 0;
  }


  /**
   * A degree of 0 does nothing and returns false. Otherwise it enables parallel query and parallel
   * DML for the session. The statement does not replace currentStmts, so cancel does not target
   * it.
   */
  private boolean enableSessionParallel(int parallel) throws SQLException
  {
    boolean enabled = false;
    if(parallel !=0)
    {
      String alterStr = "BEGIN\n" +
        "  EXECUTE IMMEDIATE 'ALTER SESSION ENABLE PARALLEL QUERY';\n" +
        "  EXECUTE IMMEDIATE 'ALTER SESSION ENABLE PARALLEL DML';\n" +
        "END;";

      if (ms_log.isDebugEnabled())
        ms_log.debug("Altering session parameters:[\n" + alterStr +
          "\n]");

      // try-with-resources closes the statement even when the ALTER SESSION block fails.
      try (Statement stmt = createStatement(false))
      {
        stmt.execute(alterStr);
        enabled = true;
      }
    }

   return enabled;
  }


  /**
   * Creates the private temporary match table, then fills it using the match bind values. Each
   * statement becomes the one cancel targets while it runs.
   */
  private void createMatchTable(String[] statements, List<Object> bindValues)
    throws SQLException
  {
    Statement stmt = null;
    PreparedStatement ps = null;

    try
    {
      String[] createStatements = getCreateMatchTableStatements(statements);

      // create table
      stmt = createStatement(true);

      if (ms_log.isDebugEnabled())
        ms_log.debug("Creating temporary match table:[" +
          createStatements[0] + "]");

      stmt.executeUpdate(createStatements[0]);

      // insert bindValues into table
      if (ms_log.isDebugEnabled())
        ms_log.debug("Inserting into temporary match table:[" +
          createStatements[1] + "]");

      // prepareStatement replaces the DDL statement in currentStmts with this insert.
      ps = prepareStatement(createStatements[1]);
      DbmsUtils.setBindValues(ps, bindValues);
      ps.executeUpdate();
    }
    finally
    {
      if (stmt != null)
        stmt.close();

      if (ps != null)
        ps.close();
    }
  }


  /**
   * Builds the DDL and the insert by joining strings, so statements[1] must carry its own
   * parenthesized column list and trailing space. For example, name T1 with "(A NUMBER) " gives
   * CREATE PRIVATE TEMPORARY TABLE T1(A NUMBER) ON COMMIT DROP DEFINITION.
   */
  private String[] getCreateMatchTableStatements(String[] statements)
  {
    String[] createStatements = new String[2];

    String tableName = statements[0];

    createStatements[0] =
      "CREATE PRIVATE TEMPORARY TABLE " + tableName +
        statements[1] + "ON COMMIT DROP DEFINITION";

    createStatements[1] = "INSERT INTO " + tableName + " " + statements[2];

    return createStatements;
  }


  /**
   * Chooses one update strategy. STREAMING comes first and feeds rows into PL/SQL merge blocks.
   * Next is CHECK_NULL_PROPS, which stages rows in temporary tables. Otherwise the merge reads the
   * wrapped selects directly. A null entry in populateStatements turns off the vertex or edge
   * side.
   */
  private long doUpdate(
    String[] populateStatements,
    int parallel, int dynamicSampling, boolean append,
    List<Object> bindValues) throws SQLException
  {
    boolean updateVertexTable = populateStatements[0] != null;
    boolean updateEdgeTable = populateStatements[1] != null;

    if (modifyCtx.getOption(ModifyContext.BooleanOption.STREAMING))
      return updateInStream(populateStatements,
        updateVertexTable, updateEdgeTable,
        parallel, dynamicSampling, append, bindValues);
    else if (modifyCtx.getOption(ModifyContext.BooleanOption.CHECK_NULL_PROPS))
      return updateUsingTemporaryTables(populateStatements,
        updateVertexTable, updateEdgeTable,
        parallel, dynamicSampling, append, bindValues);
    else
      return updatePGTables(updateVertexTable, updateEdgeTable,
        "(" + DbmsUtils.getQueryWrapper(populateStatements[0], parallel,
          dynamicSampling) + ")",
        "(" + DbmsUtils.getQueryWrapper(populateStatements[1], parallel,
          dynamicSampling) + ")",
        parallel, dynamicSampling, append, bindValues);
  }


  /**
   * Stages the update rows in private temporary tables, merges from them, and drops the tables in
   * finally even when a step fails.
   */
  private long updateUsingTemporaryTables(String[] populateStatements,
    boolean updateVertexTable, boolean updateEdgeTable, int parallel,
    int dynamicSampling, boolean append,
    List<Object> bindValues)
    throws SQLException
  {
    long updatedRows;

    String vertexTemporaryTable = PgqlUtils.getTemporaryTabName(
      ctx.pgqlConn.getJdbcConnection(), ctx.graphName, "VT");

    String edgeTemporaryTable = PgqlUtils.getTemporaryTabName(
      ctx.pgqlConn.getJdbcConnection(), ctx.graphName, "GE");

    try
    {
      createTemporaryTables(updateVertexTable, updateEdgeTable,
        vertexTemporaryTable, edgeTemporaryTable);

      // Only filling the temporary tables uses the parallel degree adjusted for temporary tables
      // and bind values. The merge keeps the requested degree.
      int safeParallel = DbmsUtils.getParallelSafeValueForPTT(parallel, bindValues);

      populatePGTables(populateStatements, updateVertexTable, updateEdgeTable,
        vertexTemporaryTable, edgeTemporaryTable, safeParallel, dynamicSampling, append, bindValues);

      // No bind values are passed, because the merge reads only the temporary tables, which
      // already hold the bound query's results.
      updatedRows = updatePGTables(updateVertexTable, updateEdgeTable,
        vertexTemporaryTable,
        edgeTemporaryTable,
        parallel, dynamicSampling, append, null);
    }
    finally
    {
      // remove temporary tables
      dropTemporaryTables(updateVertexTable, updateEdgeTable,
        vertexTemporaryTable, edgeTemporaryTable);
    }

    return updatedRows;
  }


  /**
   * Returns [vertex DDL, edge DDL], with null for a table that was not requested. The VL column
   * appears only when the context uses vertex labels. String columns are sized from nvarcharKLSize
   * and nvarcharVSize.
   */
  private String[] getCreateTemporaryTablesStatements(boolean createVertexTable,
    boolean createEdgeTable, String vertexTableName, String edgeTableName)
  {
    String[] statements = new String[2];

    if (createVertexTable)
    {
      statements[0] =
        "CREATE PRIVATE TEMPORARY TABLE " + vertexTableName + "( " +
          "PROP_ID   NUMBER, " +
          "VID       NUMBER, ";

      if(ctx.useVLCol)
        statements[0] +=
          "VL        NVARCHAR2(" + nvarcharKLSize + "), ";

      statements[0] +=
        "K         NVARCHAR2(" + nvarcharKLSize + "), " +
          "T         NUMBER(38), " +
          "V         NVARCHAR2(" + nvarcharVSize + "), " +
          "VN        NUMBER, " +
          "VT        TIMESTAMP(6) WITH TIME ZONE" +
          " ) ON COMMIT DROP DEFINITION";
    }

    if (createEdgeTable)
      statements[1] =
        "CREATE PRIVATE TEMPORARY TABLE " + edgeTableName + "( " +
          "PROP_ID   NUMBER, " +
          "EID       NUMBER, " +
          "SVID      NUMBER, " +
          "DVID      NUMBER, " +
          "EL        NVARCHAR2(" + nvarcharKLSize + "), " +
          "K         NVARCHAR2(" + nvarcharKLSize + "), " +
          "T         NUMBER(38), " +
          "V         NVARCHAR2(" + nvarcharVSize + "), " +
          "VN        NUMBER, " +
          "VT        TIMESTAMP(6) WITH TIME ZONE" +
          " ) ON COMMIT DROP DEFINITION";

    return statements;
  }


  private void createTemporaryTables(boolean createVertexTable,
    boolean createEdgeTable,
    String vertexTableName, String edgeTableName)
    throws SQLException
  {
    Statement stmt = null;

    String[] createStatements =
      getCreateTemporaryTablesStatements(createVertexTable, createEdgeTable,
        vertexTableName, edgeTableName);

    try
    {

      if (createVertexTable)
      {
        // Each statement is closed before the next one is created. Only the last one is left for
        // finally, and closing it again there has no effect under JDBC.
        stmt = createStatement(true);
        if (ms_log.isDebugEnabled())
          ms_log.debug("Creating temporary vertex table:[" +
            createStatements[0] + "]");

        stmt.executeUpdate(createStatements[0]);
        stmt.close();
      }

      if (createEdgeTable)
      {
        stmt = createStatement(true);
        if (ms_log.isDebugEnabled())
          ms_log.debug("Creating temporary edge table:[" +
            createStatements[1] + "]");

        stmt.executeUpdate(createStatements[1]);
      }
    }
    finally
    {
      if (stmt != null)
        stmt.close();
    }
  }


  /**
   * Fills the vertex and/or edge target table with INSERT ... SELECT built from entries 0 and 1.
   * Both inserts bind the same value list. Distinct-table loading reuses this with null bind
   * values.
   */
  private void populatePGTables(String[] populateStatements,
    boolean populateVertexTable, boolean populateEdgeTable,
    String vertexTableName, String edgeTableName,
    int parallel, int dynamicSampling, boolean append,
    List<Object> bindValues) throws SQLException
  {

    String insertVertexStr;
    String insertEdgeStr;
    PreparedStatement ps = null;

    try
    {
      if (populateVertexTable)
      {
        insertVertexStr = getInsertStatement(populateStatements[0],
          vertexTableName, parallel, dynamicSampling, append);

        if (ms_log.isDebugEnabled())
          ms_log.debug("Populating vertex table " + vertexTableName +
            ":[" + insertVertexStr + "]");

        // populate vertex table
        ps = prepareStatement(insertVertexStr);
        // ps is set back to null after closing, so finally closes only the edge statement if that
        // one fails.
        DbmsUtils.setBindValues(ps, bindValues);
        ps.execute();

        ps.close();
        ps = null;
      }

      // populate edge table
      if (populateEdgeTable)
      {
        insertEdgeStr = getInsertStatement(populateStatements[1],
          edgeTableName, parallel, dynamicSampling, append);

        if (ms_log.isDebugEnabled())
          ms_log.debug("Populating edge table " + edgeTableName + ":[" + insertEdgeStr + "]");

        ps = prepareStatement(insertEdgeStr);
        DbmsUtils.setBindValues(ps, bindValues);
        ps.executeUpdate();
      }
    }
    finally
    {
      if (ps != null)
        ps.close();
    }
  }


  private String getInsertStatement(String selectStatement, String tableName,
    int parallel, int dynamicSampling, boolean append)
  {
    // The hint string sits between INSERT and INTO. getQueryWrapper applies the same parallel and
    // sampling settings to the select.
    String hintInsert = DbmsUtils.buildHintString(parallel, dynamicSampling,
      append, false);
    return "INSERT " + hintInsert + "INTO " + tableName + " " +
      DbmsUtils.getQueryWrapper(selectStatement, parallel, dynamicSampling);

  }


  /**
   * Returns three statements for one table. [0] inserts a placeholder row with null key and value
   * for each element whose source rows have a null V. [1] merges on id and K: it updates matched
   * rows, deletes them when q.V is null, and inserts unmatched ones when V is not null. [2]
   * removes placeholder rows of elements that now have a non-null value.
   */
  private String[] buildMergeStatements(String tableName,
    String temporaryTableName,
    boolean isVertexTable,
    boolean forStreaming,
    int parallel,
    int dynamicSampling, boolean append)
  {

    // with CHECK_NULL_PROPS, run without parallelism and append
    if (modifyCtx.getOption(ModifyContext.BooleanOption.CHECK_NULL_PROPS))
    {
      if (ms_log.isDebugEnabled())
        ms_log.debug("Parallel not safe, using [0] instead");

      parallel = 0;
      append = false;
    }

    // The select hint never asks for append; only the insert, merge and delete hints use the
    // append flag.
    String hintSelect = DbmsUtils.buildHintString(parallel, dynamicSampling,
      false, false);
    String hintInsert = DbmsUtils.buildHintString(parallel, dynamicSampling,
      append, false);

    List<String> tableColumns = new ArrayList<String>();

    if (isVertexTable)
      if(ctx.useVLCol)
        tableColumns.addAll(PgqlTranslator.VERTEX_TABLE_COLS);
      else
        tableColumns.addAll(PgqlTranslator.VERTEX_TABLE_NO_LABEL_COLS);
    else
      tableColumns.addAll(PgqlTranslator.EDGE_TABLE_COLS);

    // elementColumns covers only the element columns, for the placeholder insert. The key/value
    // columns are added after it is built.
    String elementColumns = tableColumns.stream().
      collect(Collectors.joining(", "));
    tableColumns.addAll(PgqlTranslator.KEY_VALUE_COLS);

    String selectColumns = String.join(", ", tableColumns);

    // Values for the WHEN NOT MATCHED insert are taken from the USING row q, in the same order as
    // selectColumns.
    String insertColumns = tableColumns.stream().map(s -> "q." + s).
      collect(Collectors.joining(", "));

    // For streaming the source is SYS.DUAL inside a PL/SQL block, so each "X AS X" reads the
    // PL/SQL variable with that name. No DISTINCT is used because there is one row per execution.
    String streamingSelectColumns = tableColumns.stream().
      map(s -> s + " AS " + s).
      collect(Collectors.joining(", "));

    // The first element column is the id that the merge and the placeholder delete match on.
    String idColumn = tableColumns.get(0);

    StringBuffer selectStatement = new StringBuffer();
    selectStatement.append("SELECT ");

    if( forStreaming )
      selectStatement.append(streamingSelectColumns);
    else
      selectStatement.append("DISTINCT ").append(selectColumns);

    StringBuffer insertStatement = new StringBuffer();
    // The literal NULLs fill the key/value columns that follow the element columns in the insert
    // list.
    insertStatement.append("\nINSERT ").append(hintInsert).append("INTO ").
      append(tableName).append("\n(").append(selectColumns).append(")").
      append("\nSELECT ").append(hintSelect).append("DISTINCT ").
      append(elementColumns).append(", null, null, null, null, null").
      append("\nFROM ").append(temporaryTableName).append(" WHERE ").
      append("V").append(" IS NULL");

    StringBuffer mergeStatement = new StringBuffer();
    // DELETE WHERE in the matched branch removes a property row once its new value is null. The
    // insert branch skips null values, so null properties are not stored.
    mergeStatement.append("\nMERGE ").append(hintInsert).append("INTO ").
      append(tableName).append("\nUSING (").append(selectStatement).
      append(" FROM ").append(temporaryTableName).append(")q").
      append("\nON (").append(tableName).append(".").append(idColumn).
      append(" = q.").append(idColumn).append("\n    AND ").
      append(tableName).append(".").append("K").append(" = q.").
      append("K").append(")").
      append("\nWHEN MATCHED THEN UPDATE").
      append("\n  SET ").append("T").append(" = q.").
      append("T").
      append(", ").append("V").append(" = q.").
      append("V").
      append(", ").append("VN").append(" = q.").
      append("VN").
      append(", ").append("VT").append(" = q.").
      append("VT").
      append("\n  DELETE WHERE q.").append("V").append(" IS NULL").
      append("\nWHEN NOT MATCHED THEN INSERT (").append(selectColumns).append(")").
      append("\n  VALUES (").append(insertColumns).append(")").
      append("\n  WHERE q.").append("V").append(" IS NOT NULL");

    StringBuffer deleteStatement = new StringBuffer();
    // Only placeholder rows with a null K are deleted, and only for ids that also have a row with
    // a non-null V.
    deleteStatement.append("\nDELETE ").append(hintSelect).
      append("FROM ").append(tableName).append("\nWHERE ").append("K").
      append(" IS NULL").
      append("\nAND ").append(idColumn).append(" IN (SELECT ").append(idColumn).
      append(" FROM ").append(tableName).
      append(" WHERE ").append("V").append(" IS NOT NULL)");

    return new String[]{insertStatement.toString(), mergeStatement.toString(), deleteStatement.toString()};
  }


  /**
   * Merges vertex updates and then edge updates and returns the sum of the affected rows. The
   * temporary table arguments may be table names or subqueries in parentheses.
   */
  private long updatePGTables(boolean updateVertexTable, boolean updateEdgeTable,
    String vertexTemporaryTable,
    String edgeTemporaryTable,
    int parallel, int dynamicSampling, boolean append,
    List<Object> bindValues) throws SQLException
  {
    String[] mergeStatements;

    long updatedRows = 0;

    if (updateVertexTable)
    {
      String vertexTabName = ctx.vtTab;
      if (ms_log.isDebugEnabled())
        ms_log.debug("Updating vertex properties");

      mergeStatements =
        buildMergeStatements(vertexTabName, vertexTemporaryTable, true, false, parallel, dynamicSampling, append);

      updatedRows += doMerge(mergeStatements, bindValues);
    }

    // update E table
    if (updateEdgeTable)
    {
      String edgeTabName = ctx.geTab;
      if (ms_log.isDebugEnabled())
        ms_log.debug("Updating edge properties");

      mergeStatements =
        buildMergeStatements(edgeTabName, edgeTemporaryTable, false, false, parallel, dynamicSampling, append);

      updatedRows += doMerge(mergeStatements, bindValues);
    }

    return updatedRows;
  }


  /**
   * Runs the merge, and with CHECK_NULL_PROPS also the placeholder insert before it and the
   * placeholder delete after it. All three counts are added, so 2 placeholders inserted, 5 rows
   * merged and 2 placeholders deleted report 9.
   */
  private long doMerge(String[] mergeStatements, List<Object> bindValues)
    throws SQLException
  {
    Statement stmt = null;
    PreparedStatement ps = null;
    long updatedRows = 0;

    try
    {
      if (modifyCtx.getOption(ModifyContext.BooleanOption.CHECK_NULL_PROPS))
      {
        String insertNullRows = mergeStatements[0];
        stmt = createStatement(true);

        if (ms_log.isDebugEnabled())
          ms_log.debug("Inserting null rows:[" + insertNullRows + "]");

        long rows = stmt.executeUpdate(insertNullRows);
        updatedRows += rows;

        if (ms_log.isDebugEnabled())
          ms_log.debug("Inserted " + rows + " null rows");

        stmt.close();
      }

      String updateStr = mergeStatements[1];

      if (ms_log.isDebugEnabled())
        ms_log.debug("Updating PG table:[" + updateStr + "]");

      // Only the merge binds values, because only it can read a bound subquery directly.
      ps = prepareStatement(updateStr);
      DbmsUtils.setBindValues(ps, bindValues);
      long rows = ps.executeUpdate();

      ps.close();
      updatedRows += rows;

      if (ms_log.isDebugEnabled())
        ms_log.debug("Inserted " + rows + " rows to PG table");

      if (modifyCtx.getOption(ModifyContext.BooleanOption.CHECK_NULL_PROPS))
      {
        String deleteNullRows = mergeStatements[2];
        stmt = createStatement(true);

        if (ms_log.isDebugEnabled())
          ms_log.debug("Deleting null rows:[" + deleteNullRows + "]");

        rows = stmt.executeUpdate(deleteNullRows);
        updatedRows += rows;

        if (ms_log.isDebugEnabled())
          ms_log.debug("Deleted " + rows + " null rows");

        stmt.close();
      }

      return updatedRows;
    }
    finally
    {
      if (stmt != null)
        stmt.close();

      if (ps != null)
        ps.close();
    }
  }


  /**
   * Drops a table with a statement that does not replace currentStmts. Failures are logged and
   * swallowed unless throwError is true, and an error while closing is always ignored.
   */
  private void dropTable(String tableName, boolean throwError)
    throws SQLException
  {
    Statement stmt = null;

    String dropTableStr = "DROP TABLE " + tableName;

    try
    {
      stmt = createStatement(false);
      if (ms_log.isDebugEnabled())
        ms_log.debug("Dropping table:[" + dropTableStr + "]");

      stmt.executeUpdate(dropTableStr);
    }
    catch (SQLException ex)
    {
      if (ms_log.isDebugEnabled())
        ms_log.debug("Error while dropping table " + tableName);

      if (throwError)
        throw ex;
    }
    finally
    {
      try
      {
        if (stmt != null)
          stmt.close();
      }
      catch (SQLException ex)
      {
        if (ms_log.isDebugEnabled())
          ms_log.debug("Ignoring error while closing stmt in dropTable");
      }
    }
  }


  private void dropTemporaryTables(boolean dropVertexTable,
    boolean dropEdgeTable,
    String vertexTableName,
    String edgeTableName)
    throws SQLException
  {
    // Each table is dropped quietly, so a failed vertex drop still lets the edge drop run.
    if (dropVertexTable)
      dropTable(vertexTableName, false);

    if (dropEdgeTable)
      dropTable(edgeTableName, false);
  }


  /**
   * Streams update rows. Each source select stays open as a result set, and its rows are bound one
   * by one into a prepared PL/SQL block holding the three merge statements. Every statement and
   * result set is closed in finally, and close errors are only logged.
   */
  private long updateInStream(String[] populateStatements,
    boolean updateVertexTable, boolean updateEdgeTable,
    int parallel, int dynamicSampling, boolean append,
    List<Object> bindValues)
    throws SQLException
  {
    long updatedRows = 0;

    Statement[] statements = new Statement[2];
    ResultSet[] resultSets = new ResultSet[2];
    PreparedStatement[] preparedStatements = new PreparedStatement[2];

    // Before the batches run, currentStmts is set to both PL/SQL statements so that cancel can
    // reach them.
    try
    {
      // populate streams
      populateResultSets(populateStatements, updateVertexTable, updateEdgeTable,
        statements, resultSets, parallel,
        dynamicSampling,
        bindValues);

      // prepare statements
      prepareStatements(updateVertexTable, updateEdgeTable, preparedStatements,
        parallel, dynamicSampling, append);

      // update PG tables
      executionInfo.currentStmts = preparedStatements;
      updatedRows = updatePGTablesInStream(updateVertexTable, updateEdgeTable,
        resultSets, preparedStatements);
    }
    finally
    {
      // close any open resource streams and statements
      if (preparedStatements[0] != null)
        try
        {
          // Closing goes prepared statement, result set, then source statement, for the vertex
          // side and then the edge side. Each close has its own try, so one failure does not stop
          // the rest.
          preparedStatements[0].close();
        }
        catch (SQLException ex)
        {
          if (ms_log.isDebugEnabled())
            ms_log.debug("Error while closing vertex prepared statement. Continue.");
        }

      if (resultSets[0] != null)
        try
        {
          resultSets[0].close();
        }
        catch (SQLException ex)
        {
          if (ms_log.isDebugEnabled())
            ms_log.debug("Error while closing vertex result set. Continue.");
        }

      if (statements[0] != null)
        try
        {
          statements[0].close();
        }
        catch (SQLException ex)
        {
          if (ms_log.isDebugEnabled())
            ms_log.debug("Error while closing vertex statement. Continue.");
        }

      if (preparedStatements[1] != null)
        try
        {
          preparedStatements[1].close();
        }
        catch (SQLException ex)
        {
          if (ms_log.isDebugEnabled())
            ms_log.debug("Error while closing edge prepared statement. Continue.");
        }

      if (resultSets[1] != null)
        try
        {
          resultSets[1].close();
        }
        catch (SQLException ex)
        {
          if (ms_log.isDebugEnabled())
            ms_log.debug("Error while closing edge result set. Continue.");
        }

      if (statements[1] != null)
        try
        {
          statements[1].close();
        }
        catch (SQLException ex)
        {
          if (ms_log.isDebugEnabled())
            ms_log.debug("Error while closing edge statement. Continue.");
        }
    }

    return updatedRows;
  }


  private void populateResultSets(String[] populateStatements,
    boolean populateVertexRS, boolean populateEdgeRS,
    Statement[] statements,
    ResultSet[] resultSets,
    int parallel, int dynamicSampling,
    List<Object> bindValues) throws SQLException
  {
    PreparedStatement ps;
    if (populateVertexRS)
    {
      if (ms_log.isDebugEnabled())
        ms_log.debug("Populating temporary vertex result set:[" +
          populateStatements[0] + "]");

      // The source selects get the parallel and sampling wrapper, but no append hint because they
      // are only read.
      String populateVertexStatement =
        DbmsUtils.getQueryWrapper(populateStatements[0], parallel, dynamicSampling).toString();

      ps = prepareStatement(populateVertexStatement);
      // statements[i] and the prepared statement are the same object, kept so finally can close
      // it.
      statements[0] = ps;
      DbmsUtils.setBindValues(ps, bindValues);
      resultSets[0] = ps.executeQuery();
    }

    if (populateEdgeRS)
    {
      if (ms_log.isDebugEnabled())
        ms_log.debug("Populating temporary edge result set:[" +
          populateStatements[1] + "]");

      String populateEdgeStatement =
        DbmsUtils.getQueryWrapper(populateStatements[1], parallel, dynamicSampling).toString();

      ps = prepareStatement(populateEdgeStatement);
      statements[1] = ps;
      DbmsUtils.setBindValues(ps, bindValues);
      resultSets[1] = ps.executeQuery();
    }
  }


  private void prepareStatements(boolean prepareVertexStatement,
    boolean prepareEdgeStatement,
    PreparedStatement[] preparedStatements,
    int parallel, int dynamicSampling,
    boolean append)
    throws SQLException
  {
    String[] mergeStatements;

    if (prepareVertexStatement)
    {
      String vertexTabName = ctx.vtTab;

      mergeStatements =
        buildMergeStatements(vertexTabName, "SYS.DUAL",
          true, true,
          parallel, dynamicSampling, append);

      // Seven positional binds load the PL/SQL variables that the streaming merges read from
      // SYS.DUAL. The merge, insert and delete then run for each batched row.
      String updateVertexTableStr =
        "\nDECLARE\n" +
          "  VID  NUMBER := ?;\n" +
          "  VL   NVARCHAR2(" + nvarcharKLSize + ") := ?;\n" +
          "  K    NVARCHAR2(" + nvarcharKLSize + ") := ?;\n" +
          "  T    NUMBER(38) := ?;\n" +
          "  V    NVARCHAR2(" + nvarcharVSize + "):= ?;\n" +
          "  VN   NUMBER := ?;\n" +
          "  VT   TIMESTAMP(6) WITH TIME ZONE := ?;\n" +
          "BEGIN\n" +
          mergeStatements[0] + ";\n" +
          mergeStatements[1] + ";\n" +
          mergeStatements[2] + ";\n" +
          "END;";

      if (ms_log.isDebugEnabled())
        ms_log.debug("Preparing vertex statement:[" + updateVertexTableStr + "]");

      preparedStatements[0] = prepareStatement(updateVertexTableStr);
    }

    if (prepareEdgeStatement)
    {

      String edgeTabName = ctx.geTab;

      mergeStatements =
        buildMergeStatements(edgeTabName, "SYS.DUAL",
          false, true,
          parallel, dynamicSampling, append);

      // The edge block takes nine positional binds, adding the two vertex ids and the label to the
      // vertex layout.
      String updateEdgeTableStr =
        "\nDECLARE\n" +
          "  EID   NUMBER := ?;\n" +
          "  SVID  NUMBER := ?;\n" +
          "  DVID  NUMBER := ?;\n" +
          "  EL    NVARCHAR2(" + nvarcharKLSize + ") := ?;\n" +
          "  K     NVARCHAR2(" + nvarcharKLSize + ") := ?;\n" +
          "  T     NUMBER(38) := ?;\n" +
          "  V     NVARCHAR2(" + nvarcharVSize + "):= ?;\n" +
          "  VN    NUMBER := ?;\n" +
          "  VT    TIMESTAMP(6) WITH TIME ZONE := ?;\n" +
          "BEGIN\n" +
          mergeStatements[0] + ";\n" +
          mergeStatements[1] + ";\n" +
          mergeStatements[2] + ";\n" +
          "END;";

      if (ms_log.isDebugEnabled())
        ms_log.debug("Preparing edge statement:[" + updateEdgeTableStr + "]");

      preparedStatements[1] = prepareStatement(updateEdgeTableStr);
    }
  }


  private long updatePGTablesInStream(boolean updateVertexTable,
    boolean updateEdgeTable,
    ResultSet[] resultSets,
    PreparedStatement[] preparedStatements)
    throws SQLException
  {
    int count;
    // Each batch holds up to batchSize rows. For example, 1203 rows with a batch size of 500 flush
    // at 500 and 1000, and the final 203 are flushed after the loop.
    int batchSize = getBatchSize();

    long updatedRows = 0;

    if (updateVertexTable)
    {
      count = 0;
      if (ms_log.isDebugEnabled())
        ms_log.debug("Updating PG vertex table");

      while (resultSets[0].next())
      {
        // Result column k+1 is bound to parameter k, so the first result column is never copied.
        // The VT timestamp is read and written with the UTC calendar.
        preparedStatements[0].setLong(1, resultSets[0].getLong(2));
        preparedStatements[0].setString(2, resultSets[0].getString(3));
        preparedStatements[0].setString(3, resultSets[0].getString(4));
        preparedStatements[0].setInt(4, resultSets[0].getInt(5));
        preparedStatements[0].setString(5, resultSets[0].getString(6));
        preparedStatements[0].setBigDecimal(6, resultSets[0].getBigDecimal(7));
        preparedStatements[0].setTimestamp(7, resultSets[0].getTimestamp(8,calendar), calendar);

        preparedStatements[0].addBatch();

        if (++count == batchSize)
        {
          // The update counts of each batch are added together to make the returned row count.
          updatedRows += IntStream.of(preparedStatements[0].executeBatch()).sum();
          count = 0;
        }
      }

      // Rows still queued after the loop are flushed here when fewer than batchSize remain.
      if (count > 0)
        updatedRows += IntStream.of(preparedStatements[0].executeBatch()).sum();
    }

    if (updateEdgeTable)
    {
      count = 0;

      if (ms_log.isDebugEnabled())
        ms_log.debug("Updating PG edge table");

      while (resultSets[1].next())
      {

        // The edge mapping also shifts by one: result columns 2 to 10 go to binds 1 to 9.
        preparedStatements[1].setLong(1, resultSets[1].getLong(2));
        preparedStatements[1].setLong(2, resultSets[1].getLong(3));
        preparedStatements[1].setLong(3, resultSets[1].getLong(4));
        preparedStatements[1].setString(4, resultSets[1].getString(5));
        preparedStatements[1].setString(5, resultSets[1].getString(6));
        preparedStatements[1].setInt(6, resultSets[1].getInt(7));
        preparedStatements[1].setString(7, resultSets[1].getString(8));
        preparedStatements[1].setBigDecimal(8, resultSets[1].getBigDecimal(9));
        preparedStatements[1].setTimestamp(9, resultSets[1].getTimestamp(10, calendar), calendar);

        preparedStatements[1].addBatch();

        if (++count == batchSize)
        {
          updatedRows += IntStream.of(preparedStatements[1].executeBatch()).sum();
          count = 0;
        }
      }

      if (count > 0)
        updatedRows += IntStream.of(preparedStatements[1].executeBatch()).sum();
    }

    return updatedRows;
  }


  /**
   * Returns [insert into the temporary table or null, insert into the PG table]. With a temporary
   * table, entry 0 runs the original select into it, with PROP_ID first when insertRowId is set.
   * Entry 1 then selects the same columns, without PROP_ID, from that table.
   */
  private String[] getInsertIntoPGStatements(String selectStatement,
    String temporaryTableName,
    boolean isVertexTable,
    boolean insertRowId, int parallel, int dynamicSampling,
    boolean append)
  {
    String hintSelect = DbmsUtils.buildHintString(parallel, dynamicSampling,
      false, false);
    String hintInsert = DbmsUtils.buildHintString(parallel, dynamicSampling,
      append, false);

    String insertColumns = "K, T, V, VN, VT";
    String rowIdCol = "";

    if (insertRowId)
      rowIdCol = "PROP_ID, ";

    String pgTableName;

    if (isVertexTable)
    {
      // Vertex rows take COLS[3], then VL when vertex labels are on, then the key/value columns.
      String vertexColumns = PgqlTranslator.COLS[3] + ", ";
      
      if(ctx.useVLCol)
        vertexColumns += "VL, ";
            
      insertColumns = vertexColumns + insertColumns;
      pgTableName = ctx.vtTab;
    } else
    {
      // Edge rows take COLS[0], COLS[1], COLS[2] and EL before the key/value columns.
      insertColumns = PgqlTranslator.COLS[0] + ", " + PgqlTranslator.COLS[1] + ", " +
        PgqlTranslator.COLS[2] + ", " + "EL" + ", " + insertColumns;
      pgTableName = ctx.geTab;
    }

    String[] insertStatements = new String[2];

    if (temporaryTableName != null)
    {
      insertStatements[0] = "INSERT " + hintInsert + "INTO " + temporaryTableName +
        "\n(" + rowIdCol + insertColumns + ")\n" +
        DbmsUtils.getQueryWrapper(selectStatement, parallel, dynamicSampling);
      // From here on the PG table insert reads from the temporary table instead of the original
      // select.
      selectStatement = "SELECT " + hintSelect + insertColumns + " FROM " + temporaryTableName;
    }

    insertStatements[1] = "INSERT " + hintInsert + "INTO " + pgTableName + "\n(" +
      insertColumns + ")\n" +
      DbmsUtils.getQueryWrapper(selectStatement, parallel, dynamicSampling);

    return insertStatements;
  }


  private long insertIntoPGTable(String selectStatement,
    boolean isVertexTable, int parallel,
    int dynamicSampling, boolean append)
    throws SQLException
  {
    // Used by graph creation: no temporary table, no PROP_ID and no bind values.
    return insertIntoPGTable(selectStatement, null, isVertexTable,
      false, parallel,
      dynamicSampling, append, null);
  }


  /**
   * Inserts one modification or creation step into the PG table and returns the rows inserted
   * there. Rows written into the temporary table are not counted.
   */
  private long insertIntoPGTable(String selectStatement,
    String temporaryTable,
    boolean isVertexTable,
    boolean insertRowId, int parallel, int dynamicSampling,
    boolean append,
    List<Object> bindValues)
    throws SQLException
  {

    String[] insertStatements = getInsertIntoPGStatements(selectStatement,
      temporaryTable,
      isVertexTable,
      insertRowId, parallel, dynamicSampling, append);

    PreparedStatement ps = null;
    long updatedRows;

    try
    {
      // temporary table for modify
      if (temporaryTable != null)
      {
        // create table
        createTemporaryTables(isVertexTable, !isVertexTable, temporaryTable, temporaryTable);

        // The same name is passed as both table names; isVertexTable decides which of the two
        // definitions is created.
        if (ms_log.isDebugEnabled())
          ms_log.debug("Inserting into temporary PG table + " +
            temporaryTable + ":[" +
            insertStatements[0] + "]");

        try
        {
          ps = prepareStatement(insertStatements[0]);
          DbmsUtils.setBindValues(ps, bindValues);
          ps.executeUpdate();
        }
        finally
        {
          if (ps != null)
            ps.close();
        }
      }

      if (ms_log.isDebugEnabled())
        ms_log.debug("Inserting into PG table:[" + insertStatements[1] + "]");

      // insert into PG table
      ps = prepareStatement(insertStatements[1]);

      // Bind values go only to the statement that runs the original select. With a temporary
      // table, that is the first insert.
      if (temporaryTable == null)
        DbmsUtils.setBindValues(ps, bindValues);

      updatedRows = ps.executeUpdate();
    }
    finally
    {
      if (ps != null)
        ps.close();
    }

    return updatedRows;
  }


  /**
   * Deletes vertices and/or edges. It collects the ids in private temporary tables, adds edges
   * incident to deleted vertices, deletes the edges and then the vertices, and drops the temporary
   * tables in finally. The result is the sum of deleted edge and vertex rows.
   */
  private long doDelete(String[] deleteStatements,
    int parallel, int dynamicSampling, boolean append,
    List<Object> bindValues) throws SQLException
  {
    long updatedRows;
    String[] vertexStatements;
    String[] edgeStatements;

    String vertexTemporaryTable = PgqlUtils.getTemporaryTabName(
      ctx.pgqlConn.getJdbcConnection(), ctx.graphName, "VT");

    String edgeTemporaryTable = PgqlUtils.getTemporaryTabName(
      ctx.pgqlConn.getJdbcConnection(), ctx.graphName, "GE");

    boolean deleteFromVertexTable = deleteStatements[0] != null;
    boolean deleteFromEdgeTable = deleteStatements[1] != null;
    // The edge temporary table is also needed whenever vertices are deleted, to hold their
    // incident edges.
    boolean deleteEdges = (deleteFromEdgeTable || deleteFromVertexTable);

    Object[] statementsForDelete = getStatementsForDelete(deleteFromVertexTable,
      deleteEdges,
      vertexTemporaryTable,
      edgeTemporaryTable,
      deleteStatements,
      parallel, dynamicSampling, append, false);

    vertexStatements = (String[]) statementsForDelete[0];
    edgeStatements = (String[]) statementsForDelete[1];

    try
    {
      // create temporary tables
      createTemporaryTablesForDelete(deleteFromVertexTable, deleteEdges,
        vertexStatements[0],
        edgeStatements[0]);

      // Filling the temporary tables uses the parallel degree adjusted for bind values. The
      // statements that collect incident edges and delete rows keep the requested hints.
      int safeParallel = DbmsUtils.getParallelSafeValueForPTT(parallel, bindValues);

      // populate PTT w/ edge IDs or vertex IDs
      populatePGTables(deleteStatements, deleteFromVertexTable, deleteFromEdgeTable,
        vertexTemporaryTable, edgeTemporaryTable,
        safeParallel, dynamicSampling, append, bindValues);

      if (deleteFromVertexTable)
        // if deleting vertices, add their incident edges to the PTT;
        // fails if there are any and DELETE_CASCADE is off
        addNeighborEdgesToTemporaryTable(edgeStatements[2]);

      // The deleteEdges flag is passed here, so the incident edges collected above are also
      // deleted.
      updatedRows = deleteFromPGTables(deleteFromVertexTable, deleteEdges,
        vertexStatements[2],
        edgeStatements[3]);
    }
    finally
    {
      // remove temporary tables
      dropTemporaryTables(deleteFromVertexTable, deleteEdges,
        vertexTemporaryTable, edgeTemporaryTable);
    }

    return updatedRows;
  }


  /**
   * Returns {vertexStatements [create, populate, delete], edgeStatements [create, populate,
   * incident insert, delete], dropStatements [vertex, edge]}, with null for unused entries. For
   * execution the populate entries stay raw selects, because populatePGTables wraps them. For
   * translation they become INSERTs into the temporary tables.
   */
  private Object[] getStatementsForDelete(boolean deleteVertices,
    boolean deleteEdges,
    String vertexTemporaryTable,
    String edgeTemporaryTable,
    String[] populateStatements,
    int parallel, int dynamicSampling, boolean append,
    boolean forTranslate)
  {
    String hintDelete = DbmsUtils.buildHintString(parallel, dynamicSampling,
      false, false);

    String[] vertexStatements = new String[3];
    String[] dropStatements = new String[2];

    if (deleteVertices)
    {
      // creation
      vertexStatements[0] =
        "CREATE PRIVATE TEMPORARY TABLE " + vertexTemporaryTable +
          "(VID NUMBER) ON COMMIT DROP DEFINITION";

      //population
      vertexStatements[1] = populateStatements[0];
      if (forTranslate)
        vertexStatements[1] = getInsertStatement(populateStatements[0],
          vertexTemporaryTable, parallel, dynamicSampling, append);

      //deletion
      vertexStatements[2] =
        "DELETE " + hintDelete + "FROM " + ctx.vtTab + "\nWHERE VID IN(SELECT * FROM " +
          vertexTemporaryTable +
          ")";

      // drop
      dropStatements[0] = "DROP TABLE " + vertexTemporaryTable;
    }

    String[] edgeStatements = new String[4];
    if (deleteEdges)
    {
      // creation
      edgeStatements[0] =
        "CREATE PRIVATE TEMPORARY TABLE " + edgeTemporaryTable +
          "(EID NUMBER) ON COMMIT DROP DEFINITION";

      // population
      if (populateStatements[1] != null)
      {
        // Edge population exists only when the modification itself deletes edges; otherwise entry
        // 1 stays null.
        edgeStatements[1] = populateStatements[1];
        if (forTranslate)
          edgeStatements[1] = getInsertStatement(populateStatements[1],
            edgeTemporaryTable, parallel, dynamicSampling, append);
      }

      // if there are vertices involved, add the neighboring edge IDs to the PTT
      if (deleteVertices)
      {
        // when translating, vertex deletion requires DELETE_CASCADE
        if (forTranslate &&
          !modifyCtx.getOption(ModifyContext.BooleanOption.DELETE_CASCADE))
          throw new PgqlToSqlException("Attempting to translate deletion of " +
            "vertices with " + "incoming/outgoing edges." +
            " Turn on DELETE_CASCADE option");

        String hintSelect = DbmsUtils.buildHintString(parallel, dynamicSampling,
          false, false);
        String hintInsert = DbmsUtils.buildHintString(parallel, dynamicSampling,
          append, false);

        // Collects each edge that starts or ends at a deleted vertex, with DISTINCT so a loop edge
        // appears only once.
        edgeStatements[2] = "INSERT " + hintInsert + "INTO " + edgeTemporaryTable +
          "\nSELECT " + hintSelect +
          "DISTINCT g.EID FROM " + ctx.geTab + " g, " +
          vertexTemporaryTable +
          " t\nWHERE t.VID = g.SVID OR t.VID = g.DVID";
      }
      else
        edgeStatements[2] = null;

      // deletion
      edgeStatements[3] =
        "DELETE " + hintDelete + "FROM " + ctx.geTab + "\nWHERE EID IN(SELECT * FROM " +
          edgeTemporaryTable + ")";

      // drop
      dropStatements[1] = "DROP TABLE " + edgeTemporaryTable;
    }

    // The drop statements are used only in the translated output. Execution drops the tables
    // through dropTemporaryTables.
    return new Object[]{vertexStatements, edgeStatements, dropStatements};
  }


  /**
   * Creates the delete temporary tables from the prepared DDL strings. The vertex statement is
   * closed before the edge one is created, and finally closes whichever is left.
   */
  private void createTemporaryTablesForDelete(boolean createVertexTable,
    boolean createEdgeTable,
    String createVertexTableStr,
    String createEdgeTableStr)
    throws SQLException
  {
    Statement stmt = null;

    try
    {
      if (createVertexTable)
      {
        stmt = createStatement(true);

        if (ms_log.isDebugEnabled())
          ms_log.debug("Creating temporary vertex table:[" +
            createVertexTableStr + "]");

        stmt.executeUpdate(createVertexTableStr);
        stmt.close();
      }

      if (createEdgeTable)
      {
        stmt = createStatement(true);

        if (ms_log.isDebugEnabled())
          ms_log.debug("Creating temporary edge table:[" +
            createEdgeTableStr + "]");

        stmt.executeUpdate(createEdgeTableStr);
      }
    }
    finally
    {
      if (stmt != null)
        stmt.close();
    }
  }


  /**
   * Runs the incident-edge insert. When DELETE_CASCADE is off and any row was inserted, it throws,
   * so the delete never reaches the PG tables.
   */
  private void addNeighborEdgesToTemporaryTable(String insertEdgesStr)
    throws SQLException
  {
    Statement stmt = null;

    try
    {
      stmt = createStatement(true);

      if (ms_log.isDebugEnabled())
        ms_log.debug("Inserting incoming/outgoing edges:[" + insertEdgesStr + "]");

      long insertedRows;
      insertedRows = stmt.executeUpdate(insertEdgesStr);

      if (!modifyCtx.getOption(ModifyContext.BooleanOption.DELETE_CASCADE) && insertedRows > 0)
        throw new PgqlToSqlException("Attempting to delete vertices with " +
          "incoming/outgoing edges. " +
          "Drop edges first or turn on DELETE_CASCADE option");

      stmt.close();
    }
    finally
    {
      if (stmt != null)
        stmt.close();
    }
  }


  /**
   * Builds the create_pg call with named arguments. Its placeholders are bound by position. The
   * table call has owner, name and options as positions 1 to 3. The index call adds dop as
   * position 3, so options moves to position 4.
   */
  private String getCreatePGSchemaStr(boolean forIndices)
  {
    String dopStr = "";
    String tbsStr = "";

    if (forIndices)
      dopStr = "dop => :3, ";

    // tbs_set is passed as null only when the database and graph versions support that argument.
    if (PgqlUtils.DbFeature.CREATE_PG_WITH_TBS_SET.isSupported(ctx.dbVersion, ctx.opgVersion))
      tbsStr = "tbs_set => null, ";

    return "{ call opg_apis.create_pg(graph_owner => :1, graph_name => :2, " +
      dopStr + tbsStr + "options => " + OPTIONS_BIND_VAR + ") }";
  }


  /**
   * Adds CREATE_PG_OPTIONS after the flag, separated by a comma. For example, flag SKIP_INDEX=T
   * with option X gives "SKIP_INDEX=T,X". With no extra options the flag is returned alone.
   */
  private String appendCreatePgOptions(String options)
  {
    String newOptions = options;
    String createPgOptions =
      modifyCtx.getOption(ModifyContext.StringOption.CREATE_PG_OPTIONS);

    if (createPgOptions != null)
      newOptions += "," + createPgOptions;

    return newOptions;
  }


  private String getDropPGSchemaStr(String graphSchema, String graphName)
    throws SQLException
  {
    // Only upper-case graph names are accepted, the same rule the create path applies.
    if (graphName != null && graphName.equals(graphName.toUpperCase()))
    {
      String dropStatement;

      if (PgqlUtils.DbFeature.DROP_GRAPH_DIFFERENT_OWNER.isSupported(ctx.dbVersion, ctx.opgVersion))
      {
        dropStatement =
          "{ call opg_apis.drop_pg(graph_owner => :1, graph_name => :2, options => '') }";
      } else
      {
        // Without owner support the drop call can only name the graph, so a graph in another
        // schema is refused.
        if ( !isSchemaCurrentUser(graphSchema) )
          throw new PgqlToSqlException("Cannot drop graph on a different schema.");

        dropStatement = "{ call opg_apis.drop_pg(graph_name => :1) }";
      }

      return dropStatement;
    }
    else
      throw new PgqlToSqlException("PG schema graph names must be simple SQL names");
  }


  /**
   * Builds the analyze_pg call. The graph_owner argument, bound as position 3, is added only when
   * the version supports it.
   */
  private String getAnalyzePGStr()
  {
    String analyzeStatement =
      "{ call opg_apis.analyze_pg(graph_name => :1, degree => :2, " +
        "cascade => DBMS_STATS.AUTO_CASCADE, no_invalidate => DBMS_STATS.AUTO_INVALIDATE, " +
        "force => false, options => null";

    if (PgqlUtils.DbFeature.ANALYZE_PG_DIFFERENT_OWNER.isSupported(ctx.dbVersion, ctx.opgVersion))
      analyzeStatement += ", graph_owner => :3";

    analyzeStatement += ") }";

    return analyzeStatement;
  }


  private boolean isSchemaCurrentUser(String graphSchema) throws SQLException
  {
    // A null schema counts as the current user. Otherwise the comparison is an exact,
    // case-sensitive match against the connection's user name.
    return graphSchema == null ||
      graphSchema.equals(ctx.pgqlConn.getJdbcConnection().getMetaData().getUserName());
  }


  /**
   * Creates the graph tables without indexes, then checks that every table is empty. A
   * pre-existing graph with data therefore makes the create fail.
   */
  private void createPGSchemaTables(String graphSchema, String graphName)
    throws SQLException
  {
    CallableStatement cs = null;
    try
    {
      String createStr = getCreatePGSchemaStr(false);
      if (ms_log.isDebugEnabled())
        ms_log.debug("Creating graph " + graphSchema + "." + graphName + ":\n" + createStr);

      String optionsStr = appendCreatePgOptions(SKIP_INDEX_FLAG);
      cs = prepareCall(createStr);
      cs.setString(1, graphSchema);
      cs.setString(2, graphName);
      // The options placeholder is the third one in the table-only call, so it is bound at
      // position 3.
      cs.setString(3, optionsStr);

      cs.execute();
    }
    finally
    {
      DbmsUtils.quietlyCloseResultSetAndStmt(null, cs);
    }

    // check graph is empty
    checkGraphIsEmpty(graphName);
  }


  private void createPGSchemaIndexes(String graphSchema, String graphName,
    int parallel)
    throws SQLException
  {
    CallableStatement cs = null;
    try
    {
      String createStr = getCreatePGSchemaStr(true);
      if (ms_log.isDebugEnabled())
        ms_log.debug("Creating graph " + graphSchema + "." + graphName +
          " indexes and triggers:\n" + createStr);

      String optionsStr = appendCreatePgOptions(SKIP_TABLE_FLAG);
      cs = prepareCall(createStr);
      cs.setString(1, graphSchema);
      cs.setString(2, graphName);
      // In the index call the dop placeholder takes position 3 and the options move to position 4.
      cs.setInt(3, parallel);
      cs.setString(4, optionsStr);
      cs.execute();
    }
    finally
    {
      DbmsUtils.quietlyCloseResultSetAndStmt(null, cs);
    }
  }


  private void gatherPGStats(String graphSchema, String graphName, int parallel)
    throws SQLException
  {
    CallableStatement cs = null;
    try
    {
      boolean isSupported = PgqlUtils.DbFeature.ANALYZE_PG_DIFFERENT_OWNER.isSupported(ctx.dbVersion, ctx.opgVersion);
      // Statistics are skipped silently when the version lacks owner support and the graph belongs
      // to another schema.
      if(isSupported || isSchemaCurrentUser(graphSchema))
      {
        String analyzeStr = getAnalyzePGStr();

        if (ms_log.isDebugEnabled())
          ms_log.debug("Gathering stats for graph " + graphSchema + "." +
            graphName + ":\n" + analyzeStr);

        cs = prepareCall(analyzeStr);
        cs.setString(1, graphName);
        cs.setInt(2, parallel);

        if(isSupported)
          cs.setString(3, graphSchema);

        cs.execute();
      }
    }
    finally
    {
      DbmsUtils.quietlyCloseResultSetAndStmt(null, cs);
    }
  }


  private void checkGraphIsEmpty(String graphName) throws SQLException
  {
    if (ms_log.isDebugEnabled())
      ms_log.debug("Checking that graph " + graphName + " is empty");

    checkTableIsEmpty(ctx.vtTab);
    checkTableIsEmpty(ctx.geTab);

    if (ctx.useGtTab)
      checkTableIsEmpty(ctx.gtTab);

    if (ctx.useVdTab)
      checkTableIsEmpty(ctx.vdTab);
  }


  private void checkTableIsEmpty(String tableName) throws SQLException
  {
    Statement stmt = null;
    ResultSet rs = null;

    try
    {
      // ROWNUM = 1 caps the count at 0 or 1, so the query stops at the first row it finds.
      String countQuery = "SELECT COUNT(*) FROM " + tableName + " WHERE ROWNUM = 1";

      if (ms_log.isDebugEnabled())
        ms_log.debug("Checking if table " + tableName + " is empty:[" +
          countQuery + "]");

      stmt = createStatement(true);
      rs = stmt.executeQuery(countQuery);

      if (rs.next())
      {
        long totalRows = rs.getLong(1);

        // A count of 1 means at least one row exists, and the create is refused.
        if (totalRows > 0)
          throw new PgqlToSqlException("Table " + tableName +
            " is not empty, cannot create graph");
      }
    }
    finally
    {
      DbmsUtils.quietlyCloseResultSetAndStmt(rs, stmt);
    }
  }


  private void dropPropertyGraph(String graphSchema, String graphName)
    throws SQLException
  {
    String dropStatement = getDropPGSchemaStr(graphSchema, graphName);
    String[] parameters;

    // The number of bound parameters matches the form chosen by getDropPGSchemaStr: owner and
    // name, or name only.
    if (PgqlUtils.DbFeature.DROP_GRAPH_DIFFERENT_OWNER.isSupported(ctx.dbVersion, ctx.opgVersion))
      parameters = new String[]{graphSchema, graphName};
    else
      parameters = new String[]{graphName};

    CallableStatement cs = null;
    try
    {
      if (ms_log.isDebugEnabled())
        ms_log.debug("Dropping graph " + graphSchema + "." + graphName + ":\n" + dropStatement);

      cs = prepareCall(dropStatement);
      for (int i = 0; i < parameters.length; i++)
        cs.setString(i + 1, parameters[i]);
      cs.execute();
    }
    finally
    {
      DbmsUtils.quietlyCloseResultSetAndStmt(null, cs);
    }
  }


  /**
   * Deletes the edges first and then the vertices, using the prepared DELETE statements, and
   * returns the sum of both counts. stmt is set back to null after the edge delete, so finally
   * closes only a statement that is still open.
   */
  private long deleteFromPGTables(boolean deleteFromVertexTable,
    boolean deleteFromEdgeTable,
    String deleteVericesStr,
    String deleteEdgesStr)
    throws SQLException
  {
    long updatedRows = 0;
    Statement stmt = null;

    try
    {
      // delete from E table
      if (deleteFromEdgeTable)
      {
        stmt = createStatement(true);

        if (ms_log.isDebugEnabled())
          ms_log.debug("Deleting from edge table:[" + deleteEdgesStr + "]");

        updatedRows += stmt.executeUpdate(deleteEdgesStr);

        stmt.close();
        stmt = null;
      }

      // delete from V table
      if (deleteFromVertexTable)
      {
        stmt = createStatement(true);

        if (ms_log.isDebugEnabled())
          ms_log.debug("Deleting from vertex table:[" + deleteVericesStr + "]");

        updatedRows += stmt.executeUpdate(deleteVericesStr);
      }
    }
    finally
    {
      if (stmt != null)
      {
        try
        {
          stmt.close();
        }
        catch (SQLException ex)
        {
          if (ms_log.isDebugEnabled())
            ms_log.debug("Error closing stmt:[" + ex.getMessage() + "]");
        }
      }
    }

    return updatedRows;
  }


  private Savepoint populateDistinctTables(String[] populateStatements,
    String graphOwner,
    String graphName,
    int parallel, int dynamicSampling, boolean append)
    throws SQLException
  {
    String distinctVertexTableName =
      PgqlUtils.getDistinctVertexTabName(ctx.pgqlConn.getJdbcConnection(),
        graphOwner, graphName);

    String distinctEdgeTableName =
      PgqlUtils.getSkeletonTabName(ctx.pgqlConn.getJdbcConnection(),
        graphOwner, graphName);

    // The distinct vertex table is filled from entry 0 and committed before the skeleton table is
    // filled from entry 1. Each load is enabled by its own context flag.
    populatePGTables(populateStatements, ctx.useVdTab, false, distinctVertexTableName,
      null, parallel, dynamicSampling, append, null);
    commit();
    populatePGTables(populateStatements, false, ctx.useGtTab, null,
      distinctEdgeTableName, parallel, dynamicSampling, append, null);

    // Returns the savepoint taken right after the final commit. The caller keeps it for rollback.
    return commit();
  }


  @Override
  public void setBatchSize(int batchSize)
  {
    // Used by the next streaming update. It has no effect on statements already running.
    this.batchSize = batchSize;
  }


  @Override
  public void setFetchSize(int fetchSize)
  {
    // Applied to result set wrappers created after this call.
    this.fetchSize = fetchSize;
  }


  @Override
  public int getBatchSize()
  {
    return this.batchSize;
  }


  @Override
  public int getFetchSize()
  {
    return this.fetchSize;
  }


  @Override
  public void close() throws PgqlException
  {
    if (ms_log.isDebugEnabled())
    {
      ms_log.debug("Close called");
      ms_log.debug("Number of PgqlResultSets: [" + rsMap.size() + "]");
    }

    // Iterates over a snapshot array, so removals from rsMap through deregisterResultSet during
    // the loop do not disturb it. Null entries from PG schema modifications are skipped.
    PgqlResultSet[] resultSets = rsMap.values().toArray(new PgqlResultSet[0]);
    for (int i = 0; i < resultSets.length; i++)
    {
      PgqlResultSet rs = resultSets[i];
      if (ms_log.isDebugEnabled())
        ms_log.debug("Closing PgqlResultSet #" + i);
      if (rs != null)
        rs.close();
    }

    // After the result sets, any statements still held in ExecutionInfo are closed.
    cancelOrClose(false);
  }


  @Override
  public void cancel() throws PgqlException
  {
    // The flag is set before cancelling, so createStatement, prepareStatement, prepareCall and
    // executeQuery refuse new work until executionInfo is replaced.
    executionInfo.isCanceled = true;
    cancelOrClose(true);
  }


  /**
   * Cancels or closes each non-null, open statement in currentStmts. The first SQLException stops
   * the loop and is rethrown as PgqlException.
   */
  private void cancelOrClose(boolean cancel) throws PgqlException
  {
    try
    {
      if (executionInfo.currentStmts != null)
      {
        ms_log.debug("Canceling or closing [" + executionInfo.currentStmts.length + "] statements");

        for (int i = 0; i < executionInfo.currentStmts.length; i++)
        {
          // Statements that are already closed are skipped, so close can run after a cancel.
          if (executionInfo.currentStmts[i] != null && !executionInfo.currentStmts[i].isClosed())
          {
            Statement stmt = executionInfo.currentStmts[i];

            if (cancel)
              stmt.cancel();
            else
              stmt.close();
          }
        }
      }
    }
    catch (SQLException ex)
    {
      throw new PgqlException(ex);
    }
  }


  void deregisterResultSet(long id)
  {
    if (ms_log.isDebugEnabled())
      ms_log.debug("Deregistering Result Set [" + id + "]");

    // After removal, getResultSet returns null for this id.
    rsMap.remove(id);
  }


  /**
   * Binds a new PGQL string and resets parsing, translation, preparation, stored settings and
   * options to their defaults. Result sets already registered and the current ExecutionInfo are
   * kept.
   */
  private void initQuery(String pgql)
  {
    if (ms_log.isDebugEnabled())
    {
      ms_log.debug("setting pgql string in prepareStatement");
      ms_log.debug("pgql=[" + pgql + "]");
    }

    this.pgql = pgql;
    // A new bvInfo drops bind values set for the previous statement.
    bvInfo = BindValueInfo.getBindValueInfo();
    parsed = false;
    translated = false;

    prepared = false;
    prepareTimeout = 0;
    prepareParallel = 0;
    prepareDS = 2;
    prepareMaxResults = -1;

    translateMatchOptions = null;
    translateOptions = null;

    sqlTrans = null;
  }


  /**
   * Does nothing unless the message contains ORA-00942 and a translation exists. Otherwise it
   * throws a message that depends on the statement type. For other types it counts the graph's
   * schema tables: more than zero means some tables are missing, and zero means the graph does not
   * exist.
   */
  private void checkTableOrViewDoesNotExistError(Exception ex)
    throws PgqlToSqlException
  {
    if (ex.getMessage() != null &&
      ex.getMessage().contains("ORA-00942") && sqlTrans != null)
    {
      String errorMessage;
      switch (sqlTrans.getTranslationType())
      {
        case CREATE:
          errorMessage = "Some of the provided tables do not exist.";
          break;
        case DROP:
          errorMessage =
            "Graph " + ctx.schemaName + "." + ctx.graphName + " does not exist.";
          break;
        default:
          int countSchemaTables =
            PgqlUtils.countPgSchemaTables(ctx.pgqlConn.getJdbcConnection(),
              ctx.schemaName, ctx.graphName);
          if (countSchemaTables > 0)
          {
            errorMessage = "Some of the schema tables are missing.";

            // When the distinct tables are in use, the message also names the procedure to run so
            // they are created.
            if (ctx.useGtTab || ctx.useVdTab)
              errorMessage +=
                " Please run opg_apis.migrate_pg_to_current('" + ctx.graphName +
                  "')" +
                  " to make sure that " + ctx.vdTab + " and " + ctx.gtTab + " tables exist";
          }
          else
            errorMessage =
              "Graph " + ctx.schemaName + "." + ctx.graphName + " does not exist.";
          break;
      }

      throw new PgqlToSqlException(errorMessage);
    }
  }


  /**
   * Commits, then immediately takes a new savepoint and returns it, so callers can roll back work
   * done after this commit.
   */
  private Savepoint commit() throws SQLException
  {
    if (ms_log.isDebugEnabled())
      ms_log.debug("Performing commit...");

    ctx.pgqlConn.getJdbcConnection().commit();
    return ctx.pgqlConn.getJdbcConnection().setSavepoint();
  }


  /**
   * Refuses to create statements after a cancel. replaceExecutionStmt decides whether the new
   * statement becomes the only one that cancel and close target.
   */
  private Statement createStatement(boolean replaceExecutionStmt) throws
    SQLException
  {
    if (executionInfo.isCanceled)
      throw new PgqlToSqlException(USER_REQUESTED_CANCEL_ERROR);

    Statement stmt = ctx.pgqlConn.getJdbcConnection().createStatement();

    if( replaceExecutionStmt ) executionInfo.currentStmts = new Statement[]{stmt};

    return stmt;
  }


  private PreparedStatement prepareStatement(String sql) throws SQLException
  {
    if (executionInfo.isCanceled)
      throw new PgqlToSqlException(USER_REQUESTED_CANCEL_ERROR);

    PreparedStatement stmt = ctx.pgqlConn.getJdbcConnection().prepareStatement(sql);
    // Always replaces currentStmts, so only the statement most recently prepared can be cancelled.
    executionInfo.currentStmts = new Statement[]{stmt};
    return stmt;
  }


  private CallableStatement prepareCall(String sql) throws SQLException
  {
    if (executionInfo.isCanceled)
      throw new PgqlToSqlException(USER_REQUESTED_CANCEL_ERROR);

    CallableStatement stmt = ctx.pgqlConn.getJdbcConnection().prepareCall(sql);
    executionInfo.currentStmts = new Statement[]{stmt};
    return stmt;
  }


  private void prepareQuery(int parallel, int dynamicSampling, int maxResults)
    throws SQLException
  {
    // A fresh ExecutionInfo resets the modify count and cancellation flag before the query is
    // prepared.
    executionInfo = new ExecutionInfo();

    String sqlStr = ((PgqlSqlQueryTrans) sqlTrans).getSqlTranslation();

    // Hints for the result limit, parallelism and sampling are built into the SQL, so they are
    // fixed once the statement is prepared.
    sqlStr = DbmsUtils.getQueryWrapper(sqlStr, maxResults, parallel,
      dynamicSampling).toString();

    if (executionInfo.isCanceled)
      throw new PgqlToSqlException(USER_REQUESTED_CANCEL_ERROR);

    // A scroll-insensitive, read-only cursor is requested for the wrapped query.
    PreparedStatement stmt = ctx.pgqlConn.getJdbcConnection().
      prepareStatement(sqlStr, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
    executionInfo.currentStmts = new Statement[]{stmt};
  }


  /**
   * Marks the statement prepared and stores the settings that later execute calls are checked
   * against.
   */
  private void storePrepareParameters(int timeout, int parallel,
    int dynamicSampling,
    int maxResults)
  {
    prepared = true;

    prepareTimeout = timeout;
    prepareParallel = parallel;
    prepareDS = dynamicSampling;
    prepareMaxResults = maxResults;
  }


  /**
   * Each argument must equal its default (0, 0, 2, -1) or the prepared value. For example, when
   * prepared with parallel 4, a call with 0 or 4 is accepted and runs with degree 4, while 8 is
   * rejected.
   */
  private void checkStoredParameters(int timeout, int parallel,
    int dynamicSampling,
    int maxResults)
  {
    if (timeout != 0 && timeout != prepareTimeout)
      throw new PgqlToSqlException("timeout [" + timeout +
        "] value used in execute is different from timeout [" +
        prepareTimeout + "] used in prepare");

    if (parallel != 0 && parallel != prepareParallel)
      throw new PgqlToSqlException("parallel [" + parallel +
        "] value used in execute is different from parallel [" +
        prepareParallel + "] used in prepare");

    if (dynamicSampling != 2 && dynamicSampling != prepareDS)
      throw new PgqlToSqlException("dynamicSampling [" + dynamicSampling +
        "] value used in execute is different from dynamicSampling [" +
        prepareDS + "] used in prepare");

    if (maxResults != -1 && maxResults != prepareMaxResults)
      throw new PgqlToSqlException("maxResults [" + maxResults +
        "] value used in execute is different from maxResults [" +
        prepareMaxResults + "] used in prepare");
  }


  private void prepareModify(int parallel, int dynamicSampling)
    throws SQLException
  {
    PgViewModifyTrans modifyTrans = (PgViewModifyTrans) sqlTrans;
    // The fresh ExecutionInfo is shared with the new PgViewDmlExecution.
    executionInfo = new ExecutionInfo();
    dmlExecution = new PgViewDmlExecution(ctx.pgqlConn.getJdbcConnection(),
      executionInfo);

    // Same rule as the other modify paths: parallel and append only for a single modification.
    boolean append = modifyTrans.getModifications().size() <= 1;
    int safeParallel = getParallelSafeValue(parallel, append);
    enableSessionParallel(safeParallel);
    dmlExecution.prepareModify(modifyTrans, safeParallel, dynamicSampling,
      append);
  }


  /**
   * Returns false on a cache hit, after loading sqlTrans and bvInfo, marking the statement
   * translated and storing the options. Returns true on a miss or when the cache is disabled.
   */
  private boolean isNotCachedTranslation(String matchOptions,
    String options)
  {
    if (translationCache.containsTranslation(ctx.pgqlConn, pgql,
      matchOptions, options))
    {
      ms_log.debug("Getting translation from the cache");

      Pair<PgqlSqlTrans, BindValueInfo> translation =
        translationCache.getTranslation(ctx.pgqlConn, pgql, matchOptions,
          options);
      sqlTrans = translation.first;
      bvInfo = translation.second;
      translated = true;
      translateMatchOptions = matchOptions;
      translateOptions = options;
      // cacheTranslation is called only for PG view graphs, so every hit is treated as a PG view
      // statement.
      ctx.graphType = GraphType.PG_VIEWS;

      return false;
    }
    else
      ms_log.debug("Translation not in cache or cache disabled");

    return true;
  }


  private void cacheTranslation(String matchOptions, String options)
  {
    // The entry is keyed by connection, PGQL text and both option strings, and also records the
    // schema and graph, which deleteGraphTranslations uses.
    translationCache.cacheTranslation(ctx.pgqlConn, ctx.schemaName, ctx.graphName,
      pgql, matchOptions, options,
      sqlTrans, bvInfo);
  }


  private static void initTranslationCache()
  {
    // Double-checked lazy init. The field is volatile, so other threads see a fully constructed
    // cache.
    if (translationCache == null)
    {
      // The lock is on the TranslationCache class object, shared by all threads that reach this
      // point.
      synchronized (TranslationCache.class)
      {
        if (translationCache == null)
          translationCache = new TranslationCache();
      }
    }
  }


  static void clearTranslationCache(PgqlConnection pgqlConn)
  {
    // Each static helper creates the cache first if needed, then acts on it for the given JDBC
    // connection.
    initTranslationCache();
    translationCache.clear(pgqlConn.getJdbcConnection());
  }


  static void disableTranslationCache(PgqlConnection pgqlConn)
  {
    initTranslationCache();
    translationCache.disable(pgqlConn.getJdbcConnection());
  }


  static void enableTranslationCache(PgqlConnection pgqlConn)
  {
    initTranslationCache();
    translationCache.enable(pgqlConn.getJdbcConnection());
  }


  static void setTranslationCacheMaxCapacity(PgqlConnection pgqlConn, int maxCapacity)
  {
    initTranslationCache();
    translationCache.setMaxCapacity(pgqlConn.getJdbcConnection(), maxCapacity);
  }


  private void parseAndSetOptions(String matchOptions, String options)
    throws PgqlException
  {
    // Parses into bvInfo before the options are applied. Only then is the statement marked parsed.
    pt.prepareTranslation(pgql, null, bvInfo);
    parsed = true;

    PgqlUtils.setQueryOptions(ctx, matchOptions);
    translateMatchOptions = matchOptions;

    PgqlUtils.setModifyOptions(modifyCtx, options);
    translateOptions = options;

    // For PG schema graphs the NVARCHAR2 sizes are 3100 and 15000 when extended sizes are on, and
    // 2000 for both otherwise.
    if (ctx.graphType == GraphType.PG_SCHEMA)
    {
      if (ctx.useExtdSize)
      {

        nvarcharKLSize = "3100";
        nvarcharVSize = "15000";
      } else
      {
        nvarcharKLSize = "2000";
        nvarcharVSize = "2000";
      }
    }
  }

}
