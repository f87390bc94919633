/*
 * Compares table data between the caller's connection and a second named connection, and writes
 * SQL scripts that would carry the first side's rows toward the second side's. run builds a filter
 * map from command options, project settings or the current schema, and then opens the second
 * connection. tables() pairs same-named tables from both sides, and diffs() loads both sides in
 * parallel into TableSet objects and saves insert, delete and update scripts under the project's
 * dml folder. DmlTableDiff keeps per-table counts in static maps, which run prints and resets at
 * its end, so tables() and diffs() must run first. filters, conn1 and conn2 are fields shared by
 * all three.
 */
package oracle.dbtools.extension.project.diff.dml;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.MessageFormat;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import oracle.arbori.util.DbObjNames;
import oracle.arbori.util.DictionaryViews;
import oracle.arbori.util.IO;
import oracle.arbori.util.Pair;
import oracle.dbtools.core.connections.util.ConnectionsSupport;
import oracle.dbtools.extension.project.commands.Interfaces.CommandInterface;
import oracle.dbtools.extension.project.commands.ProjectMessages;
import oracle.dbtools.extension.project.commands.export.Filters;
import oracle.dbtools.extension.project.commands.export.Report;
import oracle.dbtools.extension.project.commands.export.TransitiveClosure;
import oracle.dbtools.extension.project.commands.handler.ProjectOptions;
import oracle.dbtools.extension.project.core.config.ProjectConfig;
import oracle.dbtools.extension.project.core.exceptions.ProjectConnectionException;
import oracle.dbtools.extension.project.core.exceptions.ProjectNotIdentifiedException;
import oracle.dbtools.extension.project.core.messages.GeneralMessages;
import oracle.dbtools.extension.project.core.settings.ProjectSettings;
import oracle.dbtools.extension.project.core.utils.ProjectFileUtils;
import oracle.dbtools.extension.project.diff.DiffMessages;
import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptExecutor;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.util.parser.ParsedCommand;

import org.apache.commons.io.FileUtils;

public class DmlDiffCommand implements CommandInterface {

    /**
     * Project root found from the script context. After run normalizes it, it ends in a slash, and
     * tables() and diffs() build file paths from it.
     */
    public String projectPath;

    public ScriptRunnerContext ctx;

    /**
     * Maps each filter's text to a label naming where it came from; adding the same filter twice
     * keeps only the later label. Filters.apply turns the keys into conditions on the dictionary
     * queries.
     */
    public Map<String, String> filters;

    public DmlDiffCommand() {
        filters = new HashMap<>();
    }

    /**
     * conn1 is the caller's connection and is never closed here; conn2 is opened by run and closed
     * in its finally block.
     */
    public Connection conn1, conn2;

    ExecutorService executor = null;

    @Override
    public void run(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd, ParsedCommand command) {
        try {
            long startTime = System.currentTimeMillis();

            // ================================
            // First connection is the current connection
            if (conn == null) {
                throw new ProjectConnectionException(ProjectMessages.getString("NO_CONNECTION"));
            }
            conn1 = conn;

            this.ctx = ctx;
            projectPath = ProjectFileUtils.findProjectRoot(ctx);
            if (projectPath == null) {
                throw new ProjectNotIdentifiedException(ProjectMessages.getString("PROJECT_NOT_IDENTIFIED"));
            }
            // Later paths are built as projectPath plus a relative name, so the trailing slash is
            // enforced here.
            if (!projectPath.endsWith("/"))
                projectPath += "/";

            ProjectConfig.setupDebugVerbose(command);
            // Table's debug and verbose flags are static, so they apply to every Table built from
            // now on.
            Table.debug = ProjectConfig.isDebug();
            Table.verbose = ProjectConfig.isVerbose();

            // ================================
            // command line: objects or owner.objects
            List<String> objects = Objects.requireNonNullElse(
                    (LinkedList<String>) command.getOptionValue(ProjectOptions.Options.OBJECTS), new LinkedList<>());
            // command line: schemas
            List<String> schemas = Objects.requireNonNullElse(
                    (LinkedList<String>) command.getOptionValue(ProjectOptions.Options.SCHEMAS), new LinkedList<>());
            List<String> configSchemas = ProjectSettings.getSettingAsList("schemas");

            List<String> tmp = new LinkedList<>();

            // Without -schemas or -objects, the scope falls back to the schemas listed in project
            // settings, and if there are none, to the schema of the current connection.
            if (0 == schemas.size() && 0 == objects.size()) {
                if (configSchemas != null && 0 < configSchemas.size()) {
                    tmp = Filters.addSchemas(configSchemas);
                    for (String filter : tmp)
                        filters.put(filter, "config schemas");
                } else {
                    List<String> ts = new LinkedList<>();
                    ts.add(conn1.getSchema());
                    tmp = Filters.addSchemas(ts);
                    for (String filter : tmp)
                        filters.put(filter, "current connection");
                }
            } else {
                String cmt = " -schemas dml option";
                tmp = Filters.addSchemas(schemas);
                boolean qualifiedObj = false;
                for (String o : objects) {
                    // A name counts as owner-qualified only when a dot appears after its first
                    // character: "HR.EMP" is qualified, "EMP" and ".EMP" are not.
                    if (0 < o.indexOf('.'))
                        qualifiedObj = true;
                }
                // When -schemas produced no filters and no object names an owner, the project's
                // schemas are used, so unqualified objects still get a schema scope.
                if (0 == tmp.size() && !qualifiedObj) {
                    cmt = "config schemas";
                    tmp = Filters.addSchemas(configSchemas);
                }
                for (String filter : tmp)
                    filters.put(filter, cmt);

                tmp = Filters.addObjects(objects);
                for (String filter : tmp)
                    filters.put(filter, "schemas dml option");
            }

            // ================================
            // Second connection
            String connName2 = (String) command.getOptionValue(ProjectOptions.Options.CONNECTION_NAME);
            // isBlank also covers the empty string, so a name made only of whitespace is rejected.
            if (connName2 == null || connName2.isEmpty() || connName2.isBlank()) {
                throw new ProjectConnectionException(ProjectMessages.getString("NO_CONNECTION") + " 2");
            }
            // A name known to the default connection store opens that saved connection. Any other
            // name is appended to the Oracle thin JDBC prefix and opened through DriverManager.
            Object cRef = ConnectionsSupport.ofDefaultStore().lookupConnection(connName2);
            if (cRef != null) {
                // connect
                conn2 = ConnectionsSupport.ofDefaultStore().openConnection(connName2);
            } else {
                // Create a new connection
                conn2 = DriverManager.getConnection("jdbc:oracle:thin:" + connName2);
            }

            Map<String, String> tables = tables();

            diffs(tables);

            Report.writeln(ctx, "=====");
            // Counters are looked up by Table.getName of each source-side key; tables with no
            // insertions, deletions or updates print nothing.
            for (String fullName : tables.keySet()) {
                String table = Table.getName(fullName);
                Integer ins = DmlTableDiff.ins.get(table);
                Integer upd = DmlTableDiff.upd.get(table);
                Integer del = DmlTableDiff.del.get(table);
                if (null == ins && null == upd && null == del)
                    continue;
                System.out.println(table + ":");
                String indent = "    ";
                if (null != ins)
                    System.out.println(indent + ins + " insertions");
                if (null != del)
                    System.out.println(indent + del + " deletions");
                if (null != upd)
                    System.out.println(indent + upd + " updates");
            }
            // The counters are static and would otherwise add to the next run's totals.
            DmlTableDiff.resetCounters();
            Report.writeln(ctx, MessageFormat.format(DiffMessages.getString("ELAPSED"),
                    (System.currentTimeMillis() - startTime) / 1000));
        } catch (Exception e) {
            // Any exception ends the command with one error message and one error counted under
            // "N/A"; the stack trace goes only to the debug channel.
            GeneralMessages.errorMessage (ProjectMessages.format("PROCESSING_ERROR",e.getMessage()));
            Table.incrErrCount("N/A");
            GeneralMessages.debugException(e);
        } finally {
            try {
                // Errors while closing are ignored, so they cannot replace the outcome reported
                // above.
                if (conn2 != null)
                    conn2.close();
            } catch (SQLException ignored) {
            }
        }
    }

    private boolean isSameSchema() throws SQLException {
        // Same schema means both connections log in as the same database user name, compared
        // exactly as the driver metadata returns it.
        return conn1.getMetaData().getUserName().equals(conn2.getMetaData().getUserName());
    }

    public Map<String, String> tables() throws Exception {
        boolean isSameSchema = isSameSchema();

        // The filter file is optional. When it is missing, the IOException is reported only in
        // debug mode and the run goes on with the filters built so far.
        String configFiltersDir = projectPath + "/.dbtools/filters/";
        String fileName = "dml.filters";
        try {
            String content = IO.readFile(configFiltersDir + fileName);
            List<String> tmp = Filters.parse(content, configFiltersDir + fileName);
            for (String filter : tmp)
                filters.put(filter, fileName);
        } catch (IOException e) {
            if( ProjectConfig.isDebug())
                Report.warning(ctx,"Warning: " + e.getMessage() + " not found\n");
        }
                
        List<String> configSchemas = ProjectSettings.getSettingAsList("schemas");
        // Schemas from settings are added only when there is more than one entry or a single
        // non-empty one, so a list holding just "" adds nothing.
        if (1 < configSchemas.size() || (1 == configSchemas.size() && 0 < configSchemas.get(0).length())) {
            List<String> tmp = Filters.addSchemas(configSchemas);
            for (String filter : tmp)
                filters.put(filter, "-- schemas from project config");
        }

        // ================================================
        // first database
        String template = "select owner, table_name from all_tables \n"
                + "where  table_name not in( \n"
                + "    select object_name from user_objects where secondary = 'Y'\n"
                + ") order by owner,table_name\n";      
        // Filters.apply extends the template with the filter conditions; tables listed as
        // secondary objects of the current user are excluded.
        template = Filters.apply(template, filters);

        // Each connection translates the same filtered template on its own, so each side's query
        // fits that side's dictionary views.
        String query = new DictionaryViews(conn1).translate(template);
        LinkedList<String> tables1 = new LinkedList<>();
        GeneralMessages.debugMessage("/* Query ALL_TABLES: */\n" + query);
        try (Statement stmt = conn1.createStatement();
                ResultSet rs = stmt.executeQuery(query);) {
            int i = -1;
            while (rs.next()) {
                // Cancellation is checked once per row, so a long dictionary scan stops soon after
                // the user interrupts.
                checkIfCancelled();
                String table_name = rs.getString("table_name");
                String owner = rs.getString("owner");
                // Entries are the owner, a dot, and the table name as returned by
                // DbObjNames.addDoubleQuote; the pairing below splits them again with
                // Table.getName and Table.getOwner.
                tables1.add(owner + "." + DbObjNames.addDoubleQuote(table_name));
            }
        }
        // ================================================
        // second database
        query = new DictionaryViews(conn2).translate(template);
        LinkedList<String> tables2 = new LinkedList<>();
        try (Statement stmt = conn2.createStatement();
                ResultSet rs = stmt.executeQuery(query);) {
            int i = -1;
            while (rs.next()) {
                checkIfCancelled();
                String table_name = rs.getString("table_name");
                String owner = rs.getString("owner");
                tables2.add(owner + "." + DbObjNames.addDoubleQuote(table_name));
            }
        }
        // A TreeMap keeps the pairs sorted by source name. Every source table is checked against
        // every target table, and when several targets qualify, the last one in tables2 order
        // wins: with different users, A.T against targets B.T and C.T keeps A.T -> C.T.
        Map<String, String> ret = new TreeMap<>();
        for (String table1 : tables1)
            for (String table2 : tables2)
                if (Table.getName(table1).equals(Table.getName(table2))) {
                    // Tables are paired by name. With different users, a same-owner pair is
                    // skipped, so for example A.T pairs with B.T but not with A.T. With the same
                    // user, only the same-owner pair is kept, so A.T pairs with A.T.
                    if (isSameSchema == Table.getOwner(table1).equals(Table.getOwner(table2)))
                        // storing pairs: schema1.table1 <-> schema2.table2
                        ret.put(table1, table2);
                }
        return ret;
    }

    void checkIfCancelled() throws Exception {
        // Without a script context there is no runner to ask, so cancellation is never detected.
        if (ctx == null)
            return;
        // The runner is read from the context property "runner". When it reports an interrupt,
        // CancelCommand propagates out of the loading loops that call this method.
        ScriptExecutor sqlcl = (ScriptExecutor) ctx.getProperty("runner");
        if (sqlcl != null && sqlcl.getInterrupted()) {
            throw new CancelCommand();
        }
    }

    //  tables : ALL_TABLES.OWNER||'.'||ALL_TABLES.TABLE) <-> ALL_TABLES.OWNER||'.'||ALL_TABLES.TABLE
    public void diffs(Map<String, String> tables) throws Exception {
        // This is fixed to false, so the two sides always load on a two-thread pool. Setting it to
        // true would run them one after the other on the calling thread.
        boolean runSequentially = false;

        Collection<String> dirs1 = new HashSet<>(tables.keySet()); 

        TableSet[] beforeAndAfter = new TableSet[2];
        // Both sides are loaded in parallel into a shared two-slot array. A task that fails leaves
        // its slot null, and the diff then stops before writing any script.
        Runnable task1 = () -> {
            try  {
                beforeAndAfter[0] = new TableSet(tables.keySet(), conn1, this);
            }  catch (Throwable e)  {
                System.err.println("Error processing beforeAndAfter[0]: " + e.getMessage());
                Table.incrErrCount("N/A");
            }
        };

        Runnable task2 = () -> {
            try  {
                // The target side loads the paired names from the map's values, while the source
                // side loads its keys.
                beforeAndAfter[1] = new TableSet(tables.values(), conn2, this);
            }  catch (Throwable e)  {
                System.err.println("Error processing beforeAndAfter[1]: " + e.getMessage());
                Table.incrErrCount("N/A");
            } 
        };

        if (runSequentially) {
            task1.run();
            task2.run();
        } else {
            ExecutorService executor = Executors.newFixedThreadPool(2);
            executor.submit(task1);
            executor.submit(task2);
            // shutdown accepts no more tasks but lets both submitted ones finish; awaitTermination
            // then blocks until both end.
            executor.shutdown();
            try {
                // Waits up to one hour. After a timeout the loading is stopped and the diff is
                // abandoned.
                if (!executor.awaitTermination(3600, TimeUnit.SECONDS)) {
                    executor.shutdownNow();
                    throw new Exception("Loading table data did not finish in time");
                }
            } catch (InterruptedException e) {
                // The interrupt flag is restored and the method goes on to the null check, which
                // throws if either side has not been stored.
                Thread.currentThread().interrupt();
                System.err.println("Execution interrupted: " + e.getMessage());
            }
        }

        if (beforeAndAfter[0] == null || beforeAndAfter[1] == null)
            throw new Exception("Table data could not be loaded; see the errors above");
        String folder = "dml";
        // The whole dml folder is deleted first, so scripts from earlier runs do not remain for
        // tables left out of this one.
        FileUtils.deleteDirectory(new File(projectPath + "/" + folder));
        // Tables are visited in the source set's parentChildOrder, and each one is handled on its
        // own: a missing side or a failed write counts an error and the loop moves on.
        for (String table : beforeAndAfter[0].parentChildOrder) {
            try {
                Table table1 = beforeAndAfter[0].name2table.get(table);
                if (table1 == null) {
                    System.err.println("table1 == null");
                    Table.incrErrCount(table);
                    continue;
                }
                String targetTable = tables.get(table);
                if (targetTable == null) {
                    targetTable = table;
                    // A source table with no pair is compared with the same name on the target
                    // side. The map is updated so the summary in run sees that table too.
                    tables.put(table, table); // same schema comparison
                }
                Table table2 = beforeAndAfter[1].name2table.get(targetTable);
                if (table2 == null) {
                    System.err.println("table2 == null");
                    Table.incrErrCount(targetTable);
                    continue;
                }
                // Every dot becomes a folder separator, so HR.EMP is written as dml/HR/EMP with
                // the .ins, .del or .upd suffix and the .sql extension handed to IO.save.
                String tablePath = table.replace('.', '/');

                // DmlTableDiff treats table1 as the state to change and table2 as the wanted
                // state, so these scripts carry conn1's data toward conn2's.
                IO.save(projectPath, folder + "/" + tablePath + ".ins", ".sql", DmlTableDiff.insertions(table1, table2));
                IO.save(projectPath, folder + "/" + tablePath + ".del", ".sql", DmlTableDiff.deletions(table1, table2));
                IO.save(projectPath, folder + "/" + tablePath + ".upd", ".sql", DmlTableDiff.updates(table1, table2));
            } catch (Exception e)  {
                System.err.println("Error processing table " + table + ": " + e.getMessage());
                Table.incrErrCount(table);
            }
        }
    }

    // create ordered list of tables from FK child -> parent links
    private void orderedScript(List<String> tables) throws Exception {
        // Lists foreign keys whose referenced constraint is a primary key, one row per pair of
        // child and parent tables.
        String query = """
            select * from (SELECT
                  child.table_name AS child_table,
                  child.owner child_owner,
                  parent.table_name AS parent_table,
                  parent.owner as parent_owner
            FROM  all_constraints parent,
                  all_constraints child
            WHERE child.r_constraint_name = parent.constraint_name
            AND   child.constraint_type = 'R' and parent.CONSTRAINT_TYPE = 'P') parent_child
            """;

        query = Filters.apply(query, filters);

        query = new DictionaryViews(conn1).translate(query);
        GeneralMessages.debugMessage("/* Query Table FK pairs : */\n" + query);
    
        List<Pair<Object, Object>> links = new LinkedList<>();
        try(Statement stmt = conn1.createStatement(); ResultSet rs = stmt.executeQuery(query);) {
            while (rs.next()) {
                String cName = rs.getString("child_table");
                String cOwner = rs.getString("child_owner");
                String pName = rs.getString("parent_table");
                String pOwner = rs.getString("parent_owner");
                String child = cOwner + "." + cName;
                String parent = pOwner + "." + pName;
                // A table that references itself would form a one-step cycle in the ordering, so
                // such links are dropped.
                if (child.equals(parent)) // self-loops are not allowed
                    continue;
                GeneralMessages.debugMessage(child + " -> " + parent);
                links.add(new Pair<Object, Object>(child, parent));
            }
            // ORDER THE UPDATE
            List<Object> ordered = TransitiveClosure.getInstance(links).order();
            for (Object o : ordered) {
                GeneralMessages.debugMessage(o.toString());
            }
        } catch (SQLException e) {
            // SQL errors are reported and counted rather than thrown, so the caller carries on.
            Report.error(ctx,e.getMessage());
            Table.incrErrCount("N/A");
        }
    }
}
