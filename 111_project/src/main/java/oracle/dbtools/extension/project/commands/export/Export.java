/*
 * Exports the database objects of a project's schemas into the project's source tree, or only
 * lists them when listOnly is set. The constructor finds the project root, opens a connection and
 * builds a filter map from the filter files under .dbtools/filters, the bundled internal filters
 * and the schema or object options. It then runs export(), and its finally block always stops the
 * workers and prints the summary. export() runs a fixed series of dictionary queries: ALL_OBJECTS,
 * indexes, triggers, users, comments, materialized view logs, foreign keys, object grants, APEX
 * applications and ORDS. Each query is rewritten by Filters.apply and usually by
 * dictViews.translate, and each object found is either printed or handed to a pool of DbmsMetadata
 * workers through startWorker. The tables, mvs and owners sets filled by the first pass limit the
 * later passes, and initWorkers must run before any startWorker call.
 */
package oracle.dbtools.extension.project.commands.export;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.URL;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.NoSuchAlgorithmException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.arbori.util.CharOffsets;
import oracle.arbori.util.DbObjNames;
import oracle.arbori.util.DictionaryViews;
import oracle.arbori.util.IO;
import oracle.dbtools.app.Format;
import oracle.dbtools.app.Persist2XML;
import oracle.dbtools.extension.apex.core.APEXExport;
import oracle.dbtools.extension.project.commands.stage.transforms.ObjectTypes;
import oracle.dbtools.extension.project.core.config.ProjectConfig;
import oracle.dbtools.extension.project.core.messages.GeneralMessages;
import oracle.dbtools.extension.project.core.settings.ProjectSettings;
import oracle.dbtools.extension.project.core.utils.ProjectFileUtils;
import oracle.dbtools.extension.project.core.utils.ProjectUtils;
import oracle.dbtools.parser.plsql.SyntaxError;
import oracle.dbtools.raptor.newscriptrunner.ScriptExecutor;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.util.SpinningWheel;
import oracle.jdbc.OracleDatabaseException;

/**
 * Holds the connection, filter map, worker pool and report for one export run, which the
 * constructor starts. The static formatter is the only state shared between runs.
 */
public class Export {

    /**
     * These names match the EXPORT_TYPE literals that the dictionary queries select.
     * APEX_APPLICATIONS and ORDS_SCHEMA are also used below as predicate values and report type
     * names.
     */
    public static final String APEX_APPLICATIONS = "APEX_APPLICATIONS";
    public static final String ORDS_SCHEMA = "ORDS_SCHEMA";
    public static final String ALL_OBJECTS = "ALL_OBJECTS";
    public static final String ALL_INDEXES = "ALL_INDEXES";
    public static final String ALL_TRIGGERS = "ALL_TRIGGERS";
    public static final String ALL_TAB_COMMENTS = "ALL_TAB_COMMENTS";
    public static final String ALL_COL_COMMENTS = "ALL_COL_COMMENTS";
    public static final String ALL_TAB_COL_COMMENTS = "ALL_TAB_COL_COMMENTS";
    public static final String USER_SYS_PRIVS = "USER_SYS_PRIVS";
    public static final String ALL_TAB_PRIVS = "ALL_TAB_PRIVS";
    public static final String ALL_DEPENDENCIES = "ALL_DEPENDENCIES";
    public static final String ALL_MVIEW_LOGS = "ALL_MVIEW_LOGS";

    /**
     * Origin label for filters that come from the objects option. queryDependentType looks for
     * this label among the filter map's values to decide whether to keep indexes and triggers
     * whose table was not exported.
     */
    private static final String OBJECTS_EXPORT_OPTION = " -objects export option";

    public static boolean test = false;

    /**
     * Built lazily by format_ and shared by all callers, including worker threads. It is reset to
     * null whenever formatting is disabled, so enabling it again rereads the options file.
     */
    private static volatile Format format = null;

    final Connection conn;
    /**
     * Stays null until initWorkers runs inside export(). quitWorkers treats null as "no workers to
     * stop".
     */
    DbmsMetadata[]  workers;
    int threads;                                           // number of threads loading from dictionary
    ScriptRunnerContext ctx;
    /**
     * A key is the filter text and its value names where the filter came from. A filter added
     * twice keeps only the label of the last source.
     */
    Map<String,String> filters = new HashMap<>();    // filters mapped to source of filter
    DictionaryViews dictViews;
    String projectPath;
    /**
     * When true, objects are printed and counted but no DDL or files are written.
     */
    boolean listOnly;
    Report report;

    /**
     * Updated before each object is handled, so Report.processException can name the object being
     * processed when a throwable escapes a query loop.
     */
    private String typ = "null";                          // objects added to exception log
    private String nam = "null";


    /**
     * Performs the whole export inside the constructor. It throws if no project root or no
     * configured schemas are found, and it returns quietly when there is no connection or a filter
     * file fails to parse.
     */
    public Export(ScriptRunnerContext ctx, List<String> schemas, List<String> objects, int threads, boolean listOnly)
                  throws Exception {

        this.threads = threads;

        this.ctx = ctx;
        this.listOnly = listOnly;
        projectPath = ProjectFileUtils.findProjectRoot(ctx);
        if (projectPath == null) {
            throw new Exception(ExportMessages.getString("EXPORT_PROJECT_NOT_IDENTIFIED"));
        }
        // Normalises the root so that file names can be appended directly.
        if (!projectPath.endsWith("/")) {
            projectPath += "/";
        }
        conn = ProjectUtils.getConnection(ctx, true);
        if (null == conn) {
            // Returning here skips the try/finally below, so no report is printed and workers
            // stays null.
            return;  // no DB connection
        }
        report = new Report(this);
        dictViews = new DictionaryViews(conn);

        // The configured schema list must be non-empty even when schemas or objects are given as
        // options, because those options can fall back to it.
        List<String> configSchemas = ProjectSettings.getSettingAsList("schemas");
        if (configSchemas.size() == 0) {
            throw new Exception(ExportMessages.getString("EXPORT_PROJECT_SETTINGS_NO_SCHEMAS"));
        }

        List<String> tmp = new LinkedList<>();
        final String configFiltersDir = projectPath + File.separator + ".dbtools" +
                                        File.separator + "filters";

        try {
            // The bundled internal filters serve as the reference for the project's own internal
            // file and as the fallback when the project has none.
            String canonicalInternalFilters =
                   ProjectFileUtils.getResourcesFileContent(Paths.get("export/filters/internal.fixed.filters"));
            boolean internalFiltersExists = false;
            // Visits every file under the filters directory whose extension is filter, filters,
            // condition or conditions.
            for (File file : IO.visitor4Directory(configFiltersDir,
                                                 new String[] {"filter", "filters", "condition", "conditions"} )) {
                String fileName2;
                String content;
                int pos;

                fileName2 = file.toString();
                content = IO.readFile(fileName2);

                // Keeps only the base name, which becomes the origin label of each filter parsed
                // from the file.
                pos = fileName2.lastIndexOf(File.separator);
                if (0 < pos) {
                    fileName2 = fileName2.substring(pos + 1);
                }
                if (fileName2.contains("internal")) {
                    // internal filters file: warn when it differs from the bundled one
                    internalFiltersExists = true;
                    // Any result above -1 is treated as a differing line between the project's
                    // internal file and the bundled copy, which triggers the warning.
                    int lineDiff = CharOffsets.lineDiff(content, canonicalInternalFilters);
                    if (-1 < lineDiff) {
                        Report.warning(ctx, ExportMessages.getString("INTERNAL_FILTERS_FOUND"));
                    }
                }
                tmp = Filters.parse(content, fileName2);
                if (null == tmp) {
                    // A file that fails to parse ends the constructor before export runs, so
                    // nothing is exported and no summary is printed.
                    return;
                }
                for (String filter : tmp) {
                    filters.put(filter, fileName2);
                }
            }
            // Applies the bundled internal filters only when no project file with "internal" in
            // its name was seen.
            if (!internalFiltersExists) {
                String filename = "sqlcl internal.fixed.filters";
                tmp = Filters.parse(canonicalInternalFilters, filename);
                for (String filter : tmp) {
                    filters.put(filter, filename);
                }
            }
        } catch (IOException e) {
            // A missing directory or resource only produces a warning in debug mode, and the
            // export goes on with the filters gathered so far.
            if (ProjectConfig.isDebug()) {
                Report.warning(ctx, "Warning: " + e.getMessage() + " not found\n");
            }
        }

        // At least one of the schemas or objects options was given, so the options decide which
        // schema filters apply.
        if (0 != schemas.size() || 0 != objects.size()) {

            String cmt = " -schemas export option";

            tmp = Filters.addSchemas(schemas);
            boolean qualifiedObj = false;
            for (String o : objects) {
                 // A dot after the first character marks an owner-qualified name. For example,
                 // "HR.EMP" gives indexOf 2, so it counts as qualified.
                 if (0 < o.indexOf('.')) {
                     qualifiedObj = true;
                     break;
                 }
            }
            // When the schemas option yields no filters and every object name is unqualified, the
            // configured schemas constrain those names. For example, objects ["EMP"] with no
            // schemas adds the config schema filters, while ["HR.EMP"] does not.
            if (tmp.size() == 0 && !qualifiedObj) {
                cmt = "config schemas";
                tmp = Filters.addSchemas(configSchemas);
            }
            for (String filter : tmp) {
                filters.put(filter, cmt);
            }
            // Object filters are labeled with OBJECTS_EXPORT_OPTION, which later widens the index
            // and trigger passes.
            tmp = Filters.addObjects(objects);
            for (String filter : tmp) {
                filters.put(filter, OBJECTS_EXPORT_OPTION);
            }
        }
        else {
            // With neither option given, the configured schemas drive the filters, and the current
            // schema is used when the list is empty.
            if (configSchemas != null && 0 < configSchemas.size()) {
                tmp = Filters.addSchemas(configSchemas);
                for (String filter : tmp) {
                    filters.put(filter, "config schemas");
                }
            } else {  // IS this branch redundant?  Some of duplicates in filters put are harmless.
                List<String> ts = new LinkedList<String>();
                ts.add(conn.getSchema());
                tmp = Filters.addSchemas(ts);
                for (String filter : tmp) {
                    filters.put(filter, "current connection");
                }
            }
        }

        try {
            // SyntaxError passes through unchanged. An SQLException is rewrapped with the failing
            // SQL text prepended when the driver supplies it through an OracleDatabaseException
            // cause.
            export();
        } catch (SyntaxError e) {
            throw e;
        } catch (SQLException e) {
            String msg = "";
            Throwable cause = e.getCause();
            if (cause instanceof OracleDatabaseException) {

                OracleDatabaseException ode = (OracleDatabaseException) cause;
                msg += ode.getSql() + "\n";
            }
            throw new Exception(msg + e.getMessage());
        }
        finally {
            // Runs even after an exception, so worker threads are told to stop and the summary and
            // invalid-object list are always printed once export was attempted.
            quitWorkers();
            report.summary();
            if (0 < report.invalid.size()) {
                Report.warning(ctx, "The following objects have status \"invalid\":");
            }
            for (DbObj obj : report.invalid) {
                Report.warning(ctx, obj.toString());
            }
        }
    }


    /**
     * Never throws. On any failure the input comes back unchanged, and a SyntaxError is logged
     * only at debug level rather than as a warning.
     */
    public static String format(final String input) {

        try {
            return format_(input);
        } catch (SyntaxError e) {
            Report.debug(ProjectConfig.getCurrentContext(), "Format failed " + e.getMessage());
            return input;
        } catch (Exception e) {
            Report.warning(ProjectConfig.getCurrentContext(), e);
            return input;
        }
    }


    /**
     * Reads the enable setting on every call. The formatter is configured from
     * .dbtools/project.sqlformat.xml when that file exists and uses default options otherwise.
     */
    public static String format_(String input) throws Exception {

        if (!ProjectSettings.getSettingAsBoolean("export.format.enable")) {
            format = null;
            return input;
        }
        if (format == null) {
            String projectPath = ProjectConfig.getCurrentWorkingProjectRoot().toString();
            if (projectPath == null) {
                throw new Exception(ExportMessages.getString("EXPORT_PROJECT_NOT_IDENTIFIED"));
            }
            if (!projectPath.endsWith("/")) {
                projectPath += "/";
            }
            File f = new File(projectPath + File.separator + ".dbtools" + File.separator + "project.sqlformat.xml");
            // set up before it is shared: a worker thread that finds it set formats with its options
            Format configured = new Format();
            if (f.exists()) {
                URL url = f.toURI().toURL();
                Map<String, Object> options = Persist2XML.read(url);
                configured.setOptions(options);
            }
            // Assigning the volatile field only after setOptions ensures no thread picks up a
            // half-configured formatter.
            format = configured;
        }
        return format.format(input);
    }


    /**
     * Phase order matters: the first pass fills tables, mvs and owners, which the index, trigger,
     * user, comment, materialized view log and foreign key passes then use to select their
     * objects.
     */
    private void export() throws Exception {
        // Decides whether the generated comment and grant statements prefix names with the owner.
        final boolean emitSchema = Boolean.TRUE.equals(ProjectSettings.getSettingAsBoolean("export.setTransform.emitSchema"));

        // Filters are verified once, before any query uses them.
        Filters.verify(filters);

        // The runner is used only to poll for user interruption. When it is null, cancellation is
        // not checked.
        ScriptExecutor sqlcl = (ScriptExecutor)ctx.getProperty("runner");

        final String objectColumns =
            "    OWNER, OBJECT_NAME, SUBOBJECT_NAME, OBJECT_ID, DATA_OBJECT_ID,\n" +
            "    OBJECT_TYPE, CREATED, LAST_DDL_TIME, TIMESTAMP, STATUS,\n" +
            "    TEMPORARY, GENERATED, SECONDARY, NAMESPACE, EDITION_NAME,\n" +
            "    SHARING, EDITIONABLE, ORACLE_MAINTAINED, APPLICATION, DEFAULT_COLLATION,\n" +
            "    DUPLICATED, SHARDED, CREATED_APPID, CREATED_VSNID,\n" +
            "    MODIFIED_APPID, MODIFIED_VSNID";

        SpinningWheel.start(ctx);

        // Holds the type of the last printed group header and is carried across every phase, so a
        // header prints only when the type changes.
        String priorType = "N/A";

        Set<String> tables = new HashSet<String>();
        Set<String> mvs = new HashSet<String>();
        Set<String> owners = new HashSet<String>();

        // materialized views sort before tables, so mv container tables can be skipped
        String query =
               "select * from (SELECT " + objectColumns +
               " , 'ALL_OBJECTS' EXPORT_TYPE \n" + // <-- must be added to all dictionary view queries
               "FROM   all_objects) all_objects\n" +
               "ORDER BY case \n" +
               "            when object_type = 'MATERIALIZED VIEW' then 'A1' \n" +
               "            when object_type = 'TABLE'             then 'A2' \n" +
               "            else object_type          end,\n" +
               "         owner, \n" +
               "         object_name";

        // Filters wrap the query as predicates, then dictViews.translate may replace the
        // dictionary view names, for example with the DBA variants checked for in the grants
        // phase.
        query = Filters.apply(query, filters);
        query = dictViews.translate(query);

        GeneralMessages.debugMessage("/* Main dictionary query against ALL_OBJECTS: */\n" + query);

        long t1 = System.currentTimeMillis();
        try (
             Statement stmt = conn.createStatement();
             ResultSet rs = stmt.executeQuery(query);
            ) {

            // Workers are created here, after the main query has run and before the first
            // startWorker call.
            initWorkers();

            GeneralMessages.debugMessage("Elapsed = " + (System.currentTimeMillis() - t1)/1000 + "s");

            while (rs.next()) {

                // Each query loop checks for interruption before every row, and cancelling stops
                // the workers and ends the whole export.
                if (null != sqlcl && sqlcl.getInterrupted()) {
                    cancelExport();
                    return;
                }
                final String owner  = rs.getString("owner");
                final String name   = rs.getString("object_name");
                final String type   = rs.getString("object_type");
                String status = rs.getString("status");
                // Invalid objects are recorded in every mode, including list-only, so the
                // constructor can list them at the end.
                if ("INVALID".equals(status)) {
                    report.invalid.add(new DbObj(owner, name, type));
                }
                nam = name;
                typ = type;         // set for exception
                String qualifiedName = owner + "." + name;

                // Because materialized views sort before tables, HR.SALES_MV (a materialized view)
                // is in mvs before its container table row HR.SALES_MV arrives, so that table row
                // is skipped.
                if ("MATERIALIZED VIEW".equals(type)) {
                    mvs.add(qualifiedName);
                }
                if ("TABLE".equals(type)) {
                    if (mvs.contains(qualifiedName)) // identify mv name under table
                        continue;
                    tables.add(qualifiedName);
                }
                // Only owners of objects that passed the checks above receive a user DDL file
                // later.
                owners.add(owner);
                // grouping by type
                if (!type.equals(priorType)) {
                    Report.writeln(ctx, "*** " + ObjectTypes.plural(type) + " ***");
                    Report.noVerboseDebugSpinningWheel(ctx);
                }
                priorType = type;
                // Three modes: a plain list prints and counts, a verbose list prints through the
                // verbose channel only, and a real export hands the object to a worker.
                if (listOnly && !ProjectConfig.isVerbose()) {
                    Report.writeln(ctx, qualifiedName);
                    report.incrTypeCnt(type);
                } else {
                    Report.verbose(ctx, qualifiedName);
                    if (!listOnly) {
                        startWorker(owner, type, name);
                    }
                }
            }
        }
        catch (Throwable e) {
            // Any throwable is reported with the current typ and nam, and the rest of the export
            // is skipped. The constructor's finally block still runs.
            Report.processException(ctx, e, typ, nam);
            return;
        }

        // Indexes and triggers are accepted when their table is either an exported table or an
        // exported materialized view.
        Set<String> tablesAndMvs = new HashSet<>(tables);
        tablesAndMvs.addAll(mvs);

        // The returned type keeps the header grouping going, and a null result ends the export.
        priorType = queryDependentType(sqlcl, priorType, tablesAndMvs, owners, "INDEX");
        if (null == priorType) {
            return;
        }

        priorType = queryDependentType(sqlcl, priorType, tablesAndMvs, owners, "TRIGGER");
        if (null == priorType) {
            return;
        }

        String filename;

        // export user details
        UnarySqlPredicate pred = new UnarySqlPredicate(conn, "export_type", new String[]{"USER"});
        // Evaluated once, and true only when the filters allow export_type USER. List mode skips
        // user DDL entirely.
        final boolean isApplied = pred.eval(filters);
        for (String owner : owners) {

            if (listOnly) {
                break;
            }
            if (isApplied) {
                // A minimal user statement gets its SXML and hash appended and is then saved under
                // the owner's own name.
                String ddl = "create user " + owner + " no authentication;\n";

                ddl = DbmsMetadata.appendSxmlAndHash(conn.getSchema(), "USER", owner, ddl, null);

                DbmsMetadata.saveDbObject(this, owner, "USER", owner, ddl);
            }
        }

        // SQL expression text that builds the comment statement per row. "HR.COUNTRIES" is
        // replaced below with column concatenation, and REPLACE doubles the quotes, so with
        // emitSchema the comment It's on HR.EMP becomes comment on table HR.EMP is 'It''s';.
        String template = "'comment on table HR.COUNTRIES is '''||REPLACE(comments,'''','''''')||''';'";
        // Question: do we want to emit sxmls and sig's for comment ddl ?
        if (emitSchema) {
            template = template.replace("HR.COUNTRIES", "'||owner||'.'||table_name||'");
        }
        else {
            template = template.replace("HR.COUNTRIES", "'||table_name||'");
        }
        // Table and column comments share the COMMENT type and are gathered into one map that is
        // saved once.
        String type = "COMMENT";

        query =
            "/* Query ALL_TAB_COMMENTS: */\n" +
            "SELECT * from (select owner, table_name name, " + template + " ddl, \n" +
            "'ALL_TAB_COMMENTS' export_type \n" +
            "FROM   all_tab_comments \n" +
            "WHERE  comments is not null) all_tab_comments\n" +
            "\n";

         // The table set is passed in, and the returned map is fed into the column-comment pass so
         // that both kinds accumulate together.
         Map<String, String> object2ddl = new DDL(query, this).generate(type, null, tables);

        template = "'comment on column HR.COUNTRIES.'||column_name||' is '''||REPLACE(comments,'''','''''')||''';'";

        if (emitSchema) {
            template = template.replace("HR.COUNTRIES", "'||owner||'.'||table_name||'");
        }
        else {
            template = template.replace("HR.COUNTRIES", "'||table_name||'");
        }

        query =
            "/* Query ALL_COL_COMMENTS: */\n" +
            "SELECT * from (select owner, table_name name, column_name, " + template + " ddl, \n" +
            "'ALL_COL_COMMENTS' export_type \n" +
            "FROM   all_col_comments \n" +
            "WHERE  comments is not null) all_col_comments\n" +
            "order by name, column_name\n";

        SpinningWheel.start(ctx);
        object2ddl = new DDL(query, this).generate(null, object2ddl, tables);

        if (!listOnly) {
            // Comments are saved only after both comment queries have run, and never in list mode.
            DbmsMetadata.saveObjects(object2ddl, type, this);
        }

        // identify mv logs
        query= "select * from (SELECT          LOG_OWNER OWNER,\n" +
               "         MASTER,\n" +
               "         LOG_TABLE,\n" +
               "         LOG_TRIGGER,\n" +
               "         ROWIDS,\n" +
               "         PRIMARY_KEY,\n" +
               "         OBJECT_ID,\n" +
               "         FILTER_COLUMNS,\n" +
               "         SEQUENCE,\n" +
               "         INCLUDE_NEW_VALUES,\n" +
               "         PURGE_ASYNCHRONOUS,\n" +
               "         PURGE_DEFERRED,\n" +
               "         PURGE_START,\n" +
               "         PURGE_INTERVAL,\n" +
               "         LAST_PURGE_DATE,\n" +
               "         LAST_PURGE_STATUS,\n" +
               "         NUM_ROWS_PURGED,\n" +
               "         COMMIT_SCN_BASED,\n" +
               "         STAGING_LOG\n" +
               "          , 'ALL_MVIEW_LOGS' EXPORT_TYPE ";

        // Ordered by owner and master. The query text is filtered and translated the same way as
        // the main query.
        query += "\nFROM   all_mview_logs) all_mview_logs\nORDER BY OWNER, MASTER";

        query = Filters.apply(query, filters);
        query = dictViews.translate(query);

        GeneralMessages.debugMessage("/* Main dictionary query against ALL_MVIEW_LOGS: */\n" + query);

        t1 = System.currentTimeMillis();
        try (Statement stmt = conn.createStatement();
             ResultSet  rs  = stmt.executeQuery(query); ) {

            GeneralMessages.debugMessage("Elapsed = " + (System.currentTimeMillis() - t1)/1000 + "s");

            while (rs.next()) {

                if (null != sqlcl && sqlcl.getInterrupted()) {
                    cancelExport();
                    return;
                }
                final String owner = rs.getString("owner");
                final String name = rs.getString("master");
                final String log_table = rs.getString("log_table");

                // Only logs whose master is an exported table or materialized view are kept. Each
                // log is named by its log table and dispatched as MATERIALIZED_VIEW_LOG.
                if (tables.contains(owner + "." + name) || mvs.contains(owner + "." + name)) {
                    String mvLogType = "MATERIALIZED_VIEW_LOG";
                    nam = log_table;
                    typ = mvLogType;
                    String qualifiedName = owner + "." + log_table;
                    // grouping by type
                    if (!mvLogType.equals(priorType)) {
                        Report.writeln(ctx, "*** " + ObjectTypes.plural(mvLogType) + " ***");
                        Report.noVerboseDebugSpinningWheel(ctx);
                    }
                    priorType = mvLogType;
                    if (listOnly && !ProjectConfig.isVerbose()) {
                        Report.writeln(ctx, qualifiedName);
                        report.incrTypeCnt(mvLogType);
                    } else {
                        Report.verbose(ctx, qualifiedName);
                        if (!listOnly) {
                            startWorker(owner, mvLogType, log_table);
                        }
                    }
                }
            }
        }
        catch (Throwable e) {
            Report.processException(ctx, e, typ, nam);
            return;
        }
        // Selects referential (foreign key) constraints only, and tags the rows with the
        // ALL_OBJECTS export type.
        query= "select * from (SELECT owner, constraint_name, table_name, \n" +
               "       r_owner, r_constraint_name, generated \n" +
               " , 'ALL_OBJECTS' EXPORT_TYPE \n" +
               "FROM   sys.all_constraints \n" +
               "WHERE  constraint_type in ('R') \n) all_constraints \n";

        query = Filters.apply(query, filters);
        query = dictViews.translate(query);

        GeneralMessages.debugMessage("/* Query ALL_CONSTRAINTS: */\n" + query);

        t1 = System.currentTimeMillis();

        SpinningWheel.start(ctx.getOutputStream());
        // This query has no catch block, so its SQL errors leave export() and reach the
        // constructor, which rewraps them.
        try (Statement stmt = conn.createStatement();
             ResultSet  rs  = stmt.executeQuery(query); ) {
            GeneralMessages.debugMessage("Elapsed = " + (System.currentTimeMillis() - t1)/1000 + "s");

            while (rs.next()) {

                if (null != sqlcl && sqlcl.getInterrupted()) {
                    cancelExport();
                    return;
                }
                final String owner = rs.getString("owner");
                final String name = rs.getString("constraint_name");
                String table_name  = rs.getString("table_name");

                String refType = "REF_CONSTRAINT";
                // Foreign keys are kept only for exported tables, not for materialized views.
                if (!tables.contains(owner + "." + table_name)) {
                    continue;
                }
                // grouping by type
                if (!refType.equals(priorType)) {
                    Report.writeln(ctx, "*** " + ObjectTypes.plural(refType) + " ***");
                    Report.noVerboseDebugSpinningWheel(ctx);
                }
                priorType = refType;
                Report.verbose(ctx, owner + "." + name);
                if (listOnly && !ProjectConfig.isVerbose()) {
                    Report.writeln(ctx, owner + "." + name);
                    report.incrTypeCnt(refType);
                } else {
                    if (!listOnly) {
                        startWorker(owner, refType, name);
                    }
                }
            }
        }

        // object grants
        query="select * from (select GRANTOR, -- need explicit select terms for filter application \n" +
              "       GRANTEE, \n" +
              "       TABLE_SCHEMA  OWNER_TMP,   --<-- inconsistent dictionary views column name\n" +
              "       TABLE_NAME         , \n" +
              "       PRIVILEGE          ,  \n" +
              "       GRANTABLE          ,   \n" +
              "       HIERARCHY          ,   \n" +
              "       COMMON             ,   \n" +
              "       TYPE               ,  \n" + // for DIRECTORY object
              "       INHERITED             \n" +
              " , 'ALL_TAB_PRIVS' EXPORT_TYPE \n" +
              "from   all_tab_privs where type != 'USER') all_tab_privs \n";

        query = Filters.apply(query, filters);
        query = dictViews.translate(query);
        // The translated DBA view names the column OWNER, so TABLE_SCHEMA is renamed first and the
        // select term becomes OWNER OWNER. In both cases the final alias is OWNER, which the loop
        // reads.
        if (query.contains("Dba_tab_privs")) {
            query = query.replace("TABLE_SCHEMA", "OWNER");
        }
        query = query.replace("OWNER_TMP", "OWNER");

        GeneralMessages.debugMessage("/* Query ALL_TAB_PRIVS: */\n" + query);

        SpinningWheel.start(ctx);

        t1 = System.currentTimeMillis();
        try (Statement stmt = conn.createStatement();
             ResultSet  rs  = stmt.executeQuery(query); ) {

            GeneralMessages.debugMessage("Elapsed = " + (System.currentTimeMillis() - t1)/1000 + "s");

            // Maps "schema.filename" to every grant statement on the same target object, so each
            // object's grants are saved together in one file after the loop.
            Map<String, String> file2ddl = new HashMap<String, String>();

            while (rs.next()) {

                if (null != sqlcl && sqlcl.getInterrupted()) {
                    cancelExport();
                    return;
                }
                String grant = "GRANT";
                // Grants are counted for every row, including in list mode.
                report.incrTypeCnt("GRANT");
                if (!"GRANT".equals(priorType)) {
                    Report.writeln(ctx, "*** " + ObjectTypes.plural("GRANT") + " ***");
                    Report.noVerboseDebugSpinningWheel(ctx);
                }
                priorType = "GRANT";

                String grantee     = rs.getString("grantee");
                final String grantor = rs.getString("grantor");  // unused
                String table_schema= rs.getString("owner");
                if (null == table_schema) {
                    // A missing owner aborts the export, because this loop has no catch block.
                    throw new Exception("table_schema == null");
                }
                String table_name  = rs.getString("table_name");
                String privilege   = rs.getString("privilege");
                String grantObjType= rs.getString("type");  // for DIRECTORY grants

                // The converted type name decides whether the DIRECTORY keyword is inserted, and
                // it also becomes part of the file name.
                grantObjType = DbmsMetadata.toMetadataTypeName(grantObjType);

                // Builds grant <privilege> on [DIRECTORY ][owner.]<name passed through
                // addDoubleQuote> to <grantee>;. The owner prefix appears only when emitSchema is
                // set.
                String ddl = "grant " + privilege +
                             " on "   + ("DIRECTORY".equals(grantObjType)? grantObjType + " ": "") +
                             (emitSchema?(table_schema
                             + "."):"") +
                             DbObjNames.addDoubleQuote(table_name) + " to " + grantee + ";";

                // The trailing carriage return lets the next verbose line print over this one.
                Report.verbose(ctx, ddl + "                   \r");

                if (listOnly) {
                    continue;
                }
                else {
                    // in same file, as owner, of target object of grant
                    try {
                        long t11 = System.currentTimeMillis();
                        ddl = format(ddl);
                        report.formatTiming += System.currentTimeMillis() - t11;
                    } catch (Exception e) {
                        Report.warning(ctx, "Failed formatting grants");
                    }

                    // For example, schema HR, type TABLE and name A/B give
                    // object_grants_as_grantor.HR.TABLE.A_B. The slash is replaced because it
                    // would otherwise act as a path separator.
                    filename = "object_grants_as_grantor." + table_schema + "." + grantObjType + "." + table_name.replaceAll("/", "_");

                    String tmp = file2ddl.get(table_schema + "." + filename);
                    if (tmp == null) {
                        tmp = "";
                    }
                    // Statements for the same key are appended in row order, separated by a blank
                    // line.
                    file2ddl.put(table_schema + "." + filename, tmp + ddl  + "\n\n");
                }
            }
            for (String key : file2ddl.keySet()) {

                // Splits at the first dot. For example, "HR.object_grants_as_grantor.HR.TABLE.EMP"
                // gives owner HR and the rest as the object name.
                int pos = key.indexOf(".");
                String ddl = file2ddl.get(key);
                try {
                    // If hashing fails, the error is reported and the grants are saved without the
                    // appended SXML and hash.
                    ddl = DbmsMetadata.appendSxmlAndHash(conn.getSchema(), "OBJECT_GRANT", key.substring(pos + 1), ddl, null);
                } catch (NoSuchAlgorithmException e) {
                    Report.error(ctx, e.getMessage());
                }
                DbmsMetadata.saveDbObject(this, key.substring(0, pos),
                                          "OBJECT_GRANT", key.substring(pos + 1), ddl);
            }
        }

        // APEX applications. This query is filtered but not translated, and it runs only when the
        // filters allow the APEX_APPLICATIONS export type.
        query="select * from (select  APPLICATION_ID,   \n" +
              "       APPLICATION_NAME, \n" +
              "       OWNER          , \n" +
              "       WORKSPACE             , \n" +
              "       WORKSPACE_DISPLAY_NAME ,\n" +
              "       ALIAS,\n" +
              "       APPLICATION_GROUP,\n" +
              "       APPLICATION_GROUP_ID,\n" +
              "'APEX_APPLICATIONS' EXPORT_TYPE \n" +
              "from   APEX_APPLICATIONS) APEX_APPLICATIONS\n";
        query = Filters.apply(query, filters);

        t1 = System.currentTimeMillis();
        pred = new UnarySqlPredicate(conn, "export_type", new String[] {APEX_APPLICATIONS});
        boolean isApplied2 = pred.eval(filters);
        if (isApplied2) {

            GeneralMessages.debugMessage("/* Query APEX_APPLICATIONS: */\n" + query);

            try (Statement stmt = conn.createStatement();
                 ResultSet  rs  = stmt.executeQuery(query); ) {

                GeneralMessages.debugMessage("Elapsed = " + (System.currentTimeMillis() - t1)/1000 + "s");

                while (rs.next()) {

                    if (!APEX_APPLICATIONS.equals(priorType)) {
                        Report.writeln(ctx, "*** APEX_APPLICATIONS ***");
                    }
                    SpinningWheel.start(ctx);
                    priorType = APEX_APPLICATIONS;
                    if (null != sqlcl && sqlcl.getInterrupted()) {
                        cancelExport();
                        return;
                    }
                    final String id = rs.getString("application_id");
                    // The lowercased owner selects the output directory under the source tree.
                    String apex_owner = rs.getString("owner").toLowerCase();

                    if (listOnly) {
                        ctx.writeln("application_id=" + id);
                    }
                    else {
                        try {

                            // Each returned row becomes one file under <owner
                            // dir>/apex_apps/f<application id>/.
                            LinkedHashMap<String, APEXExport.RowDetails> export = ApexExportWrapper.ExportApplication(id, ctx);

                            String path = DbmsMetadata.makeSrcDatabaseOwnerDir(this, apex_owner);
                            path += "/apex_apps";

                            File f = new File(path);
                            if (!f.exists()) {
                                f.mkdirs();
                            }
                            boolean success = false;
                            for (String key : export.keySet()) {

                                APEXExport.RowDetails row = export.get(key);
                                if (row == null) {
                                    Report.error(ctx,"row == null for the key " + key);
                                    continue;
                                }
                                String apexId = "f" + row.getAppId() ;
                                String appPath = path + "/" + apexId;
                                f = new File(appPath);
                                if (!f.exists()) {
                                    f.mkdirs();
                                }
                                f = DbmsMetadata.createFileWDir(appPath, row.getFileName(), "");

                                String content;
                                // Files whose path contains "readable" are written as exported,
                                // and all others get the SXML and hash appended.
                                content =
                                    f.toString().contains("readable") ? row.getContents() :
                                    DbmsMetadata.appendSxmlAndHash(conn.getSchema(), APEX_APPLICATIONS, apexId,
                                                                   row.getContents(), null);

                                GeneralMessages.debugMessage("saving " + f);

                                f.createNewFile();

                                FileWriter fw = new FileWriter(f.getAbsoluteFile());
                                try (BufferedWriter bw = new BufferedWriter(fw)) {
                                    bw.write(content);
                                }
                                success = true;
                            }
                            // An application counts once, and only if at least one of its files
                            // was written.
                            if (success) {
                                report.incrTypeCnt(ObjectTypes.singular(APEX_APPLICATIONS));
                            }
                        } catch (Exception e) {
                            // A failing application only produces a warning, and the loop moves on
                            // to the next application.
                            Report.warning(ctx, "Failed to export application_id = " + id +
                                                " due to " + e.getMessage());
                        }
                    }
                }
            } catch (Exception e) {
                // Errors whose message contains ORA-00942 are swallowed, with a warning shown only
                // in debug mode. Any other error is rethrown and ends the export.
                if (!e.getMessage().contains("ORA-00942")) {
                    throw e;
                }
                if (ProjectConfig.isDebug()) {
                    Report.warning(ctx, query + "\n" + e.getMessage());
                }
            }
            finally {
                Report.write(ctx, "");
            }
        }

        t1 = System.currentTimeMillis();
        // A single-row query that calls the ORDS export function. It runs only when the filters
        // allow the ORDS_SCHEMA export type.
        query = "select * from ( \n SELECT ords_metadata.ords_export.export_schema() out, \n" +
                "                        '" + ORDS_SCHEMA + "'\n" +
                "                          EXPORT_TYPE \n" +
                "  FROM dual)";
        query = Filters.apply(query, filters);
        pred = new UnarySqlPredicate(conn, "export_type", new String[] {"ORDS_SCHEMA"});
        isApplied2 = pred.eval(filters);
        if (isApplied2) {

            SpinningWheel.start(ctx);
            GeneralMessages.debugMessage("/* Query ORDS: */\n" + query);

            try (Statement stmt = conn.createStatement();
                 ResultSet  rs  = stmt.executeQuery(query); ) {

                // If no row comes back, reading the column throws, and the catch below treats that
                // "after last row" message as silent.
                rs.next();
                String ords = rs.getString(1);

                Report.writeln(ctx, "*** ORDS_SCHEMA ***");
                priorType = ORDS_SCHEMA;

                // The ORDS export is written to <current schema dir>/ords/ords.sql after
                // postprocessing and after the SXML and hash are appended.
                String path = DbmsMetadata.makeSrcDatabaseOwnerDir(this, conn.getSchema());
                path += "/ords";
                String name = "ords";

                File f = new File(path);
                if (!f.exists()) {
                    f.mkdirs();
                }
                Path file = Paths.get(path, name + ".sql");

                ords = Ords.postprocess(ords);
                ords = DbmsMetadata.appendSxmlAndHash(conn.getSchema(), ORDS_SCHEMA, name, ords, null);

                ProjectFileUtils.createFileWithContent(file, ords);

                report.incrTypeCnt(ORDS_SCHEMA);
            }
            catch (Exception e) {
                // Every failure in the ORDS phase is swallowed. In debug mode, ORA-00904 errors
                // also print the query, and any message other than "after last row" prints a
                // failure warning.
                if (e.getMessage().contains("ORA-00904")) {
                    if (ProjectConfig.isDebug()) {
                        Report.warning(ctx, query + "\n" + e.getMessage());
                    }
                }
                if (!"Result set after last row".equals(e.getMessage())) {
                    if (ProjectConfig.isDebug()) {
                        Report.warning(ctx, "Failed to export ords  due to " + e.getMessage());
                    }
                }
            }
            finally {
                Report.write(ctx, "");
                GeneralMessages.debugMessage("Elapsed = " + (System.currentTimeMillis() - t1)/1000 + "s");
            }
        }
    }


    /**
     * Exports objects that depend on tables, namely indexes or triggers according to objType, from
     * the ALL_ view named with the plural type. It returns the last printed type so the caller
     * keeps the header grouping going.
     */
    private String queryDependentType(ScriptExecutor sqlcl, String priorType,
                                      Set<String> tables, Set<String> owners, String objType) throws Exception {
        // Only indexes carry the extra GENERATED, SECONDARY and CONSTRAINT_INDEX columns.
        final String extraAttributes = "INDEX".equals(objType) ? "GENERATED,SECONDARY,CONSTRAINT_INDEX,\n" : "";

        // The loop reads OBJECT_NAME, OBJECT_TYPE, OWNER, STATUS, TABLE_OWNER and TABLE_NAME. The
        // other aliases give filters further names for the same columns.
        String query =
              "select * from (SELECT \n" +
              objType + "_NAME OBJECT_NAME, \n" +
              objType + "_NAME NAME, \n" +
              objType + "_NAME, \n" +
              objType + "_TYPE, \n" +
              " OWNER, \n" +
              " OWNER OBJECT_OWNER, \n" +
              " OWNER " + objType + "_OWNER, \n" +
              "TABLE_NAME, \n" +
              "TABLE_OWNER, \n" +
              "STATUS, \n" +
             extraAttributes +
              "'" + objType + "' OBJECT_TYPE \n" +
              " , 'ALL_" + ObjectTypes.plural(objType) + "' EXPORT_TYPE \n" +
              "FROM  ALL_" + ObjectTypes.plural(objType) + ") ALL_" + ObjectTypes.plural(objType) + "\n";

        query = Filters.apply(query, filters);
        query = dictViews.translate(query);

        GeneralMessages.debugMessage("/* Dictionary query against ALL_" + ObjectTypes.plural(objType) + ": */\n" + query);

        long t1 = System.currentTimeMillis();
        try (
             Statement stmt = conn.createStatement();
             ResultSet rs = stmt.executeQuery(query);
            ) {
            GeneralMessages.debugMessage("Elapsed = " + (System.currentTimeMillis() - t1)/1000 + "s");

            while (rs.next()) {

                if (null != sqlcl && sqlcl.getInterrupted()) {
                    cancelExport();
                    return priorType;
                }
                final String owner  = rs.getString("owner");
                final String name   = rs.getString("object_name");
                final String type   = rs.getString("object_type");
                String status = rs.getString("status");
                if ("INVALID".equals(status)) {
                    report.invalid.add(new DbObj(owner, name, type));
                }
                nam = name;
                typ = type;
                String tName = rs.getString("table_owner") + "." +
                               rs.getString("table_name");
                // For example, index HR.EMP_IX on SCOTT.EMP is skipped when SCOTT.EMP was not
                // exported, unless the objects option was used, in which case every row that
                // passes the filters is kept.
                if (!tables.contains(tName) && !filters.containsValue(OBJECTS_EXPORT_OPTION))
                    continue;
                owners.add(owner);
                if (!type.equals(priorType)) {
                    Report.writeln(ctx, "*** " + ObjectTypes.plural(type) + " ***");
                    Report.noVerboseDebugSpinningWheel(ctx);
                }
                priorType = type;
                String qualifiedName = owner + "." + name;
                if (listOnly && !ProjectConfig.isVerbose()) {
                    Report.writeln(ctx, qualifiedName);
                    report.incrTypeCnt(type);
                } else {
                    Report.verbose(ctx, qualifiedName);
                    if (!listOnly) {
                        startWorker(owner, type, name);
                    }
                }
            }
        }
        catch (Throwable e) {
            // Errors, including those raised while reporting, end only this phase. The unchanged
            // header type is returned, so export() goes on to its next phase.
            try {
                Report.processException(ctx, e, typ, nam);
            } catch (Throwable ignored) {
                // failures while reporting are ignored
            }
            return priorType;
        }
        return priorType;
    }


    /* Create worker threads */
    void initWorkers() throws SQLException {

        workers = new DbmsMetadata[threads];

        for (int i = 0; i < workers.length; i++) {
            workers[i] = new DbmsMetadata(this);
        }
    }


    /* Assign to worker */
    void startWorker(String owner, String type, String name) {

        if (null == type || "null".equals(type))
            throw new AssertionError("type == null");

        while (!Thread.interrupted()) {
            for (int i = 0; i < workers.length; i++) {
                if (workers[i].setArgs(owner, type, name)) {
                    return;
                }
            }
            try { Thread.sleep(10);
            } catch (InterruptedException e) {}
        }
    }


    /**
     * Called when the user interrupts. It warns, stops the workers and stops the spinner, after
     * which each caller returns.
     */
    void cancelExport() {
        Report.warning(ctx, "\nCancelled export");
        quitWorkers();
        SpinningWheel.stop();
    }


    /**
     * Asks every worker to quit, then waits until all report finished, polling every 10 ms for at
     * most 60 s from the start of the wait.
     */
    void quitWorkers() {

        // Workers are null when there was no connection or when the export failed before
        // initWorkers ran.
        if (null == workers) { // null when no connection to database
            return;
        }
        // In debug mode, lists the object each worker still has in hand before the quit flags are
        // set.
        if (null != workers && ProjectConfig.isDebug()) {
            for (DbmsMetadata dm : workers) {
                if (dm.getName() != null)
                    Report.debug(ctx, "Active thread, object name: " + dm.getName());
            }
        }
        for (DbmsMetadata dm : workers) {
            dm.quit = true;
        }
        final int timeout = 60000;  // ms

        SpinningWheel.start();
        long t1 = System.currentTimeMillis();
        waitLoop :
        while (true) {
            try { Thread.sleep(10);
            } catch (InterruptedException e) {}

            for (DbmsMetadata dm : workers) {
                if (!dm.finished) {
                    // On timeout, only the first unfinished worker is reported, and the method
                    // returns without waiting for the others.
                    if (t1 + timeout < System.currentTimeMillis()) {
                        Report.error(ctx, dm.getName() + " not finished " +
                                                     "(timeout = " + timeout/1000 + "s)");
                        return;
                    }
                    // Restarts the scan from the first worker after another 10 ms sleep. The break
                    // is reached only when a full pass finds every worker finished.
                    continue waitLoop;  // for loop
                }
            }
            break; // while loop
        }
    }
}
