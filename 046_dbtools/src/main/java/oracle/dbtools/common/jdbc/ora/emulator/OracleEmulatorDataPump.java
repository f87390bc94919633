/*
 * A data-pump stand-in of the emulator: the maker's DBMS_DATAPUMP and its dump format are not here. A job exports the
 * objects' DDL (the emulator's DBMS_METADATA.GET_DDL) and rows into a dump file of this stand-in's own plain text
 * format, and imports such a file back; no other dump file is read.
 */
package oracle.dbtools.common.jdbc.ora.emulator;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The database's directories and the calls of a data-pump job on the emulator. CREATE [OR REPLACE] DIRECTORY and DROP
 * DIRECTORY are kept in the table DBMS_DATAPUMP.DIRECTORIES, which ALL_DIRECTORIES and DBA_DIRECTORIES read;
 * DATA_PUMP_DIR is there from the start, the folder named by the system property {@value #DIR_PROPERTY} (by default
 * {@code datapump} under java.io.tmpdir). BFILENAME(directory, file) is a file of a directory, read as a stream, and
 * DBMS_LOB.CONVERTTOCLOB a BLOB's bytes as text. DBMS_DATAPUMP's OPEN, ADD_FILE, METADATA_FILTER, DATA_FILTER,
 * METADATA_REMAP, SET_PARAMETER, SET_PARALLEL, METADATA_TRANSFORM, START_JOB, WAIT_FOR_JOB, STOP_JOB and DETACH run a
 * job at its start (an export on the caller's session, an import on one of its own, committed) and write its log file.
 * DBMS_ASSERT's SIMPLE_SQL_NAME, SQL_OBJECT_NAME and ENQUOTE_LITERAL, and DBMS_SCHEDULER.GENERATE_JOB_NAME, are
 * functions of the schema of their package.
 */
public final class OracleEmulatorDataPump {

    /**
     * Read only by the setup that creates the directories' table, where the folder it names is
     * created and stored as DATA_PUMP_DIR's absolute path. A directory row already stored does not
     * follow a later change of the property.
     */
    static final String DIR_PROPERTY = "dbtools.emulator.data_pump_dir";

    /**
     * Either a double-quoted name of at least one character other than a quote, or an unquoted run
     * of word characters, $ and #. The captured text, quotes included, is handed to
     * OracleEmulatorDictionary.identifier.
     */
    private static final String NAME = "(\"[^\"]+\"|[\\w$#]+)";

    /**
     * Matched against the whole statement. Group 1 is OR REPLACE (null when absent), group 2 the
     * name and group 3 the path, with quotes still doubled. For CREATE DIRECTORY d AS 'C:\it''s',
     * group 3 is C:\it''s and the row stores C:\it's.
     */
    private static final Pattern CREATE = Pattern.compile("(?is)\\s*create\\s+(or\\s+replace\\s+)?directory\\s+" + NAME
            + "\\s+as\\s+'((?:[^']|'')*)'\\s*;?\\s*");

    /**
     * Matched against the whole statement; group 1 is the directory's name.
     */
    private static final Pattern DROP = Pattern.compile("(?is)\\s*drop\\s+directory\\s+" + NAME + "\\s*;?\\s*");

    /**
     * The lookbehind stops a match inside a longer identifier, after another qualifier's dot, or
     * right after a quote. An optional SYS. prefix is consumed so the replacement leaves no
     * dangling qualifier. Group 1 keeps the case as written.
     */
    private static final Pattern DIRECTORIES = Pattern.compile("(?i)(?<![\\w$#.'\"])(?:sys\\s*\\.\\s*)?(all|dba)_directories(?![\\w$#])");

    /**
     * Any DBMS_ASSERT. reference makes translate create that schema's Java functions before the
     * statement runs.
     */
    private static final Pattern ASSERT = Pattern.compile("(?i)(?<![\\w$#.'\"])dbms_assert\\s*\\.");

    /**
     * A GENERATE_JOB_NAME reference also leads to functions(), which creates the scheduler
     * function where needed.
     */
    private static final Pattern JOB_NAME = Pattern.compile("(?i)(?<![\\w$#.'\"])dbms_scheduler\\s*\\.\\s*generate_job_name\\b");

    /** A routine or constant this class answers in a block: DBMS_DATAPUMP's, three of DBMS_LOB's, BFILENAME. */
    private static final Pattern CALL = Pattern.compile("(?is)\\s*((?:sys\\s*\\.\\s*)?(?:dbms_datapump\\s*\\.\\s*[\\w$#]+|dbms_lob\\s*\\.\\s*"
            + "(?:converttoclob|lobmaxsize|default_csid|default_lang_ctx))|bfilename)\\s*(?:(\\().*)?");

    /** What a statement returns once its work is done: a statement that changes nothing. */
    private static final String DONE = "DELETE FROM DBMS_DATAPUMP.DIRECTORIES WHERE 1 = 0";

    /** Each routine's parameters, in their order (an argument by position or by name). */
    private static final Map<String, List<String>> PARAMETERS = Map.ofEntries(
            Map.entry("open", List.of("operation", "job_mode", "remote_link", "job_name", "version")),
            Map.entry("add_file", List.of("handle", "filename", "directory", "filesize", "filetype", "reusefile")),
            Map.entry("metadata_filter", List.of("handle", "name", "value", "object_path")),
            Map.entry("data_filter", List.of("handle", "name", "value", "table_name", "schema_name")),
            Map.entry("metadata_remap", List.of("handle", "name", "old_value", "value", "object_type")),
            Map.entry("metadata_transform", List.of("handle", "name", "value", "object_type")),
            Map.entry("set_parameter", List.of("handle", "name", "value")),
            Map.entry("set_parallel", List.of("handle", "degree")),
            Map.entry("start_job", List.of("handle", "skip_current", "abort_step", "cluster_ok", "service_name")),
            Map.entry("wait_for_job", List.of("handle", "job_state")),
            Map.entry("stop_job", List.of("handle", "immediate", "keep_master", "delay")),
            Map.entry("detach", List.of("handle")),
            Map.entry("converttoclob", List.of("dest_lob", "src_blob", "amount", "dest_offset", "src_offset", "blob_csid",
                    "lang_context", "warning")),
            Map.entry("bfilename", List.of("directory", "filename")));

    /** The file types of ADD_FILE (DBMS_DATAPUMP's KU$_FILE_TYPE_ constants). */
    private static final Map<String, Integer> FILE_TYPES = Map.of("ku$_file_type_dump_file", 1, "ku$_file_type_bad_file", 2,
            "ku$_file_type_log_file", 3, "ku$_file_type_sql_file", 4, "ku$_file_type_uridump_file", 5);

    /** The object types a job moves, in the order an import makes them. */
    private static final List<String> TYPES = List.of("SEQUENCE", "TABLE", "INDEX", "VIEW");

    /**
     * Handle to job, shared by every session in this JVM. WAIT_FOR_JOB, STOP_JOB and DETACH remove
     * an entry; removal through values() finds the job by identity, because Job keeps Object's
     * equals.
     */
    private static final Map<Integer, Job> JOBS = new ConcurrentHashMap<Integer, Job>();

    /**
     * Handles start at 1 and are never reused within the JVM.
     */
    private static final AtomicInteger HANDLES = new AtomicInteger();

    /**
     * One counter for all prefixes. GENERATE_JOB_NAME('x') followed by GENERATE_JOB_NAME(NULL)
     * gives X1 and then JOB$_2.
     */
    private static final AtomicInteger JOB_NAMES = new AtomicInteger();

    /** A block's expressions evaluated, and its variables and OUT binds set. */
    interface Eval {
        /**
         * call passes each argument's text here, except job_state and warning, which are only
         * written to.
         */
        Object eval(String expression) throws SQLException;
    }

    interface Assign {
        /**
         * The target is the argument's raw text as written in the call, such as a variable or bind
         * name.
         */
        void assign(String target, Object value) throws SQLException;
    }

    /** A job between OPEN and its end: what its calls set. */
    private static final class Job {
        /**
         * start moves state from DEFINING to EXECUTING to COMPLETED. owner is the schema of the
         * session that ran OPEN; it is used for the name clash check, as the default schema
         * filter, and as the import session's schema.
         */
        String owner, operation, mode, name, state = "DEFINING";
        /**
         * Non-log ADD_FILE files, in call order. An export writes only the first one; an import
         * reads all of them in order.
         */
        final List<Path> dumps = new ArrayList<Path>();
        /**
         * Null until an ADD_FILE with file type 3. start writes the job's lines only when it is
         * set.
         */
        Path log;
        /**
         * The filter kind is upper-cased, such as SCHEMA_LIST. The value is SQL text appended
         * after the tested name in holds.
         */
        final List<String[]> filters = new ArrayList<String[]>(); // name, value, object path
        /**
         * Old schema to new schema, keyed by the exact text given. A later REMAP_SCHEMA of the
         * same old schema replaces the earlier one. Only an import reads this map.
         */
        final Map<String, String> remaps = new LinkedHashMap<String, String>();
        /**
         * Keys are upper-cased names. Values are kept as evaluated, for example a BigDecimal 1 or
         * the text REPLACE.
         */
        final Map<String, Object> parameters = new HashMap<String, Object>();
        /**
         * Set by DATA_FILTER INCLUDE_ROWS. When false, tables move as DDL only: an export writes
         * no COLUMNS or ROW lines, and an import inserts none.
         */
        boolean rows = true;
        /**
         * The log's lines, collected in memory and written in one go once the job completes.
         */
        final List<String> lines = new ArrayList<String>();
        /**
         * Counted only by an import, for each skipped or failed object. It chooses between the two
         * completion messages.
         */
        int errors;
    }

    /**
     * Only static members; the class is never instantiated.
     */
    private OracleEmulatorDataPump() {
    }

    /** The statement with the directories' views and the packages' functions it names made; a directory's definition done. */
    static String translate(Connection conn, String sql) throws SQLException {
        // Both patterns must match the whole statement. A CREATE DIRECTORY inside a larger text
        // therefore falls through to the view and function checks.
        Matcher create = CREATE.matcher(sql);
        Matcher drop = DROP.matcher(sql);
        if (create.matches() || drop.matches()) {
            // Makes sure the directories' table exists before path() queries it.
            directories(conn);
            String name = OracleEmulatorDictionary.identifier(create.matches() ? create.group(2) : drop.group(1));
            // Existence is decided by a row in the directories' table, not by the folder on disk.
            boolean exists = path(conn, name) != null;
            if (drop.matches() && !exists) {
                throw new SQLException("ORA-04043: object " + name + " does not exist", "42Y55", 4043);
            } else if (create.matches() && exists && create.group(1) == null) {
                throw new SQLException("ORA-00955: name is already used by an existing object", "X0Y32", 955);
            }
            // For DROP this delete is the whole work. For CREATE OR REPLACE it clears the old row
            // so the insert does not hit the primary key. For a new name it deletes nothing.
            update(conn, "DELETE FROM DBMS_DATAPUMP.DIRECTORIES WHERE DIRECTORY_NAME = ?", name);
            if (create.matches()) {
                // The path is stored as written, apart from un-doubling quotes, and is not checked
                // on disk here.
                update(conn, "INSERT INTO DBMS_DATAPUMP.DIRECTORIES (DIRECTORY_NAME, DIRECTORY_PATH) VALUES (?, ?)", name,
                        create.group(3).replace("''", "'"));
            }
            // The caller still gets a statement to run, and this one changes no row.
            return DONE;
        }
        Matcher views = DIRECTORIES.matcher(sql);
        if (views.find()) {
            directories(conn);
            // For example, select * from sys.dba_directories becomes select * from
            // DBMS_DATAPUMP.dba_DIRECTORIES.
            sql = views.replaceAll("DBMS_DATAPUMP.$1_DIRECTORIES");
        }
        // Only the functions are created; the statement returns with no change beyond the view
        // rewrite.
        if (ASSERT.matcher(sql).find() || JOB_NAME.matcher(sql).find()) {
            functions(conn);
        }
        return sql;
    }

    /** The directories' table and views, and DATA_PUMP_DIR, where the database has them not yet. */
    private static void directories(Connection conn) throws SQLException {
        // The check query looks for DBMS_DATAPUMP.DIRECTORIES in JavaDB's catalog. The setup
        // lambda receives a connection and a statement from OracleEmulatorDictionary.make.
        OracleEmulatorDictionary.make(conn, "SELECT 1 FROM SYS.SYSTABLES t JOIN SYS.SYSSCHEMAS s ON t.SCHEMAID = s.SCHEMAID "
                + "WHERE s.SCHEMANAME = 'DBMS_DATAPUMP' AND t.TABLENAME = 'DIRECTORIES'", (own, st) -> {
                    // DIRECTORY_NAME is the primary key, so each name holds one path. This is why
                    // translate deletes a row before inserting it again.
                    st.executeUpdate("CREATE TABLE DBMS_DATAPUMP.DIRECTORIES (DIRECTORY_NAME VARCHAR(128) PRIMARY KEY, "
                            + "DIRECTORY_PATH VARCHAR(4000))");
                    // Both views show the same rows, always with owner SYS and ORIGIN_CON_ID 0.
                    for (String view : new String[] { "ALL", "DBA" }) {
                        st.executeUpdate("CREATE VIEW DBMS_DATAPUMP." + view + "_DIRECTORIES (OWNER, DIRECTORY_NAME, DIRECTORY_PATH, "
                                + "ORIGIN_CON_ID) AS SELECT 'SYS', DIRECTORY_NAME, DIRECTORY_PATH, 0 FROM DBMS_DATAPUMP.DIRECTORIES");
                    }
                    // With no property set and java.io.tmpdir at /tmp, the folder is
                    // /tmp/datapump.
                    Path dir = Paths.get(System.getProperty(DIR_PROPERTY, Paths.get(System.getProperty("java.io.tmpdir"), "datapump").toString()));
                    try {
                        // createDirectories does not fail when the folder already exists, so a
                        // folder left over from an earlier run is reused.
                        Files.createDirectories(dir);
                    } catch (IOException e) {
                        // An I/O failure becomes a SQLException with the IOException kept as its
                        // cause.
                        throw new SQLException(e.getMessage(), "58030", e);
                    }
                    // The absolute path is stored so later lookups do not depend on the working
                    // directory.
                    update(own, "INSERT INTO DBMS_DATAPUMP.DIRECTORIES (DIRECTORY_NAME, DIRECTORY_PATH) VALUES (?, ?)", "DATA_PUMP_DIR",
                            dir.toAbsolutePath().toString());
                });
    }

    /** DBMS_ASSERT's functions and DBMS_SCHEDULER.GENERATE_JOB_NAME, where the database has them not yet. */
    private static void functions(Connection conn) throws SQLException {
        // Only the schema's presence is checked. Once DBMS_ASSERT exists, its three functions are
        // not created again.
        OracleEmulatorDictionary.make(conn, "SELECT 1 FROM SYS.SYSSCHEMAS WHERE SCHEMANAME = 'DBMS_ASSERT'", (own, st) -> {
            st.executeUpdate("CREATE SCHEMA DBMS_ASSERT");
            // Each pair maps a SQL function name to a static method of this class with one String
            // argument.
            String[][] functions = { { "SIMPLE_SQL_NAME", "simpleSqlName" }, { "SQL_OBJECT_NAME", "sqlObjectName" },
                { "ENQUOTE_LITERAL", "enquoteLiteral" } };
            for (String[] f : functions) {
                // READS SQL DATA lets sqlObjectName query the catalog through the nested
                // connection. CALLED ON NULL INPUT passes NULL through, and each method handles it
                // itself.
                st.executeUpdate("CREATE FUNCTION DBMS_ASSERT." + f[0] + "(STR VARCHAR(32672)) RETURNS VARCHAR(32672) LANGUAGE JAVA "
                        + "PARAMETER STYLE JAVA READS SQL DATA CALLED ON NULL INPUT EXTERNAL NAME '" + OracleEmulatorDataPump.class.getName()
                        + "." + f[1] + "'");
            }
        });
        // Checked separately because DBMS_SCHEDULER's function has its own test for existence,
        // independent of DBMS_ASSERT's schema.
        generateJobNameFunction(conn);
    }

    /** DBMS_SCHEDULER.GENERATE_JOB_NAME(prefix), where the database has it not yet. */
    private static void generateJobNameFunction(Connection conn) throws SQLException {
        // JavaDB records stored functions in SYSALIASES, so the test looks for the alias
        // GENERATE_JOB_NAME in the DBMS_SCHEDULER schema.
        OracleEmulatorDictionary.make(conn, "SELECT 1 FROM SYS.SYSALIASES a JOIN SYS.SYSSCHEMAS s ON a.SCHEMAID = s.SCHEMAID "
                + "WHERE s.SCHEMANAME = 'DBMS_SCHEDULER' AND a.ALIAS = 'GENERATE_JOB_NAME'", (own, st) -> {
                    // The schema is created only when it is absent, so CREATE SCHEMA does not fail
                    // when the schema is already there without the function.
                    try (ResultSet rs = st.executeQuery("SELECT 1 FROM SYS.SYSSCHEMAS WHERE SCHEMANAME = 'DBMS_SCHEDULER'")) {
                        if (!rs.next()) {
                            st.executeUpdate("CREATE SCHEMA DBMS_SCHEDULER");
                        }
                    }
                    // NO SQL because generateJobName only reads the in-memory counter.
                    st.executeUpdate("CREATE FUNCTION DBMS_SCHEDULER.GENERATE_JOB_NAME(PREFIX VARCHAR(128)) RETURNS VARCHAR(128) "
                            + "LANGUAGE JAVA PARAMETER STYLE JAVA NO SQL CALLED ON NULL INPUT EXTERNAL NAME '"
                            + OracleEmulatorDataPump.class.getName() + ".generateJobName'");
                });
    }

    /** DBMS_SCHEDULER.GENERATE_JOB_NAME: the prefix (JOB$_ where none is given) and a number not given before. */
    public static String generateJobName(String prefix) {
        // The prefix is upper-cased, so 'nightly_' on the first call gives NIGHTLY_1. Numbers
        // restart only with the JVM.
        return (prefix == null ? "JOB$_" : prefix.toUpperCase(Locale.ROOT)) + JOB_NAMES.incrementAndGet();
    }

    /** DBMS_ASSERT.SIMPLE_SQL_NAME: the name, where it is one (a quoted one, or letters, digits, _, $, #, a letter first). */
    public static String simpleSqlName(String name) throws SQLException {
        // A null becomes the empty string, which fails the pattern, so a null raises ORA-44003.
        // The trimmed text is used only for the check.
        String n = name == null ? "" : name.trim();
        // Accepts either a quoted name, with inner quotes doubled, or a letter followed by
        // letters, digits, _, $ or #, up to 130 characters. For example "a b" passes, while 1abc
        // and a-b fail.
        if (!n.matches("\"(?:[^\"]|\"\")+\"|\\p{L}[\\p{L}\\d_$#]*") || n.length() > 130) {
            throw new SQLException("ORA-44003: invalid SQL name", "42000", 44003);
        }
        // Returns the argument unchanged, surrounding spaces included.
        return name;
    }

    /** DBMS_ASSERT.SQL_OBJECT_NAME: the name of a table or view that exists ([schema.]name), as given. */
    public static String sqlObjectName(String name) throws SQLException {
        List<String> parts = new ArrayList<String>();
        // Splits on dots and passes each part, trimmed, through
        // OracleEmulatorDictionary.identifier before the lookup.
        for (String part : OracleEmulatorBlock.split(name == null ? "" : name.trim(), '.')) {
            parts.add(OracleEmulatorDictionary.identifier(part.trim()));
        }
        // jdbc:default:connection is JavaDB's connection for the session that called the function,
        // so conn.getSchema() is the caller's current schema.
        try (Connection conn = DriverManager.getConnection("jdbc:default:connection")) {
            // More than two parts, or an empty last part, is rejected. A one-part name is looked
            // up in the current schema, and a two-part name such as hr.emp in its first part.
            if (parts.size() > 2 || parts.get(parts.size() - 1).isEmpty()
                    || !table(conn, parts.size() == 2 ? parts.get(0) : conn.getSchema(), parts.get(parts.size() - 1))) {
                throw new SQLException("ORA-44002: invalid object name", "42000", 44002);
            }
        }
        // Returns the name as given, not the normalized parts.
        return name;
    }

    /** DBMS_ASSERT.ENQUOTE_LITERAL: the text in quotes, where each quote in it is doubled. */
    public static String enquoteLiteral(String text) throws SQLException {
        // Strips one leading quote and one trailing quote. The lookbehind keeps the trailing strip
        // from removing a quote at the start of what is left. 'abc' and abc both give 'abc'.
        String t = text == null ? "" : text.replaceFirst("^'", "").replaceFirst("(?<!^)'$", "");
        // After removing the doubled pairs, any quote left alone is an error. it''s passes, it's
        // raises ORA-06502.
        if (t.replace("''", "").indexOf('\'') >= 0) {
            throw new SQLException("ORA-06502: PL/SQL: numeric or value error", "22000", 6502);
        }
        return "'" + t + "'";
    }

    /** Whether the expression is one of the calls or constants this class answers (a call's parenthesis closing it). */
    static boolean answers(String expression) {
        String e = expression.trim();
        Matcher m = CALL.matcher(e);
        // A bare name needs no parenthesis. A call is answered only when its opening parenthesis
        // closes at the last character, so bfilename('D','f') || 'x' is left to the caller.
        return m.matches() && (m.group(2) == null || OracleEmulatorListagg.close(e, m.start(2)) == e.length() - 1);
    }

    /** The value of a call or constant this class answers; a procedure's OUT arguments set. */
    static Object call(Connection conn, String expression, Eval eval, Assign assign) throws SQLException {
        expression = expression.trim();
        Matcher m = CALL.matcher(expression);
        // Called to make the groups readable. The caller has already checked the expression with
        // answers().
        m.matches();
        // Whitespace is removed, the text is lower-cased and SYS. is dropped. SYS . DBMS_DATAPUMP
        // . Open becomes dbms_datapump.open.
        String routine = m.group(1).replaceAll("\\s+", "").toLowerCase(Locale.ROOT).replaceFirst("^sys\\.", "");
        // The part after the first dot. bfilename has no dot, so indexOf gives -1 and the whole
        // text is kept.
        String name = routine.substring(routine.indexOf('.') + 1);
        // A KU$_FILE_TYPE_ constant gives its number; dbms_datapump.ku$_file_type_log_file gives
        // 3.
        if (FILE_TYPES.containsKey(name)) {
            return BigDecimal.valueOf(FILE_TYPES.get(name));
        } else if (m.group(2) == null && routine.startsWith("dbms_lob.")) { // LOBMAXSIZE, DEFAULT_CSID, DEFAULT_LANG_CTX
            // LOBMAXSIZE gives this fixed large number; DEFAULT_CSID and DEFAULT_LANG_CTX give
            // zero.
            return name.equals("lobmaxsize") ? new BigDecimal("18446744073709551615") : BigDecimal.ZERO;
        }
        Map<String, String> args = new HashMap<String, String>();
        List<String> parameters = PARAMETERS.get(name);
        // Any DBMS_DATAPUMP member not in PARAMETERS, such as GET_STATUS, raises PLS-00302.
        if (parameters == null) {
            throw new SQLException("ORA-06550: PLS-00302: component '" + name.toUpperCase(Locale.ROOT) + "' must be declared", "42000", 6550);
        }
        // The argument text runs from just after the opening parenthesis to the last closing one.
        String list = expression.substring(m.start(2) + 1, expression.lastIndexOf(')'));
        int position = 0;
        for (String arg : list.isBlank() ? List.<String>of() : OracleEmulatorBlock.split(list, ',')) {
            // A name => value argument goes in under its lower-cased name, in any order.
            Matcher named = Pattern.compile("(?s)\\s*([\\w$#]+)\\s*=>\\s*(.*)").matcher(arg);
            if (named.matches()) {
                args.put(named.group(1).toLowerCase(Locale.ROOT), named.group(2).trim());
            } else if (position < parameters.size()) {
                args.put(parameters.get(position++), arg.trim());
            }
        }
        Map<String, Object> v = new HashMap<String, Object>();
        for (Map.Entry<String, String> arg : args.entrySet()) {
            // job_state and warning are OUT targets. Their text stays in args for assign and is
            // never evaluated.
            if (!arg.getKey().equals("job_state") && !arg.getKey().equals("warning")) {
                v.put(arg.getKey(), eval.eval(arg.getValue()));
            }
        }
        if (name.equals("bfilename")) {
            // With writing false, the directory must have a row, but neither its folder nor the
            // file has to exist.
            Path path = file(conn, text(v.get("directory")), text(v.get("filename")), false);
            return new OracleEmulatorBfile(text(v.get("directory")), text(v.get("filename")), path);
        } else if (name.equals("converttoclob")) {
            java.sql.Blob blob = (java.sql.Blob) v.get("src_blob");
            // The whole BLOB, from byte 1 over its full length, is decoded as UTF-8 and assigned
            // as a String.
            assign.assign(args.get("dest_lob"), new String(blob.getBytes(1, (int) blob.length()), StandardCharsets.UTF_8));
            assign.assign(args.get("warning"), BigDecimal.ZERO);
            return null;
        } else if (name.equals("open")) {
            // OPEN needs no existing job; it returns the new handle.
            return open(conn, text(v.get("operation")), text(v.get("job_mode")), text(v.get("job_name")));
        }
        // The handle is read through BigDecimal, so 1, '1' and 1.0 all name the same job.
        Job job = JOBS.get(handle(v.get("handle")));
        if (job == null) {
            throw new SQLException("ORA-31623: a job is not attached to this session via the specified handle", "42000", 31623);
        }
        switch (name) {
        case "add_file":
            Object type = v.get("filetype");
            // Only file type 3 makes a log file; any other type, or none, adds a dump file.
            boolean log = type != null && new BigDecimal(type.toString()).intValue() == 3;
            // %U and %u become 01, so 'exp%U.dmp' names the single file exp01.dmp. Writing is
            // true, so the directory's folder must exist, for an import as well.
            Path file = file(conn, text(v.get("directory")), text(v.get("filename")).replace("%U", "01").replace("%u", "01"), true);
            if (log) {
                job.log = file;
            } else if (job.operation.equals("IMPORT") && !Files.isRegularFile(file)) {
                throw new SQLException("ORA-31640: unable to open dump file \"" + file + "\" for read", "42000", 31640);
            } else if (job.operation.equals("EXPORT") && Files.exists(file) && !isTrue(v.get("reusefile"))) {
                throw new SQLException("ORA-31641: unable to create dump file \"" + file + "\"", "42000", 31641);
            } else {
                job.dumps.add(file);
            }
            return null;
        case "metadata_filter":
            String filter = text(v.get("name")).toUpperCase(Locale.ROOT);
            // Only eight kinds are accepted: SCHEMA, NAME, INCLUDE_PATH or EXCLUDE_PATH, each with
            // _EXPR or _LIST.
            if (!filter.matches("(SCHEMA|NAME|INCLUDE_PATH|EXCLUDE_PATH)_(EXPR|LIST)")) {
                throw new SQLException("ORA-39001: invalid argument value", "42000", 39001);
            }
            // The value is stored as text and later spliced into SQL by holds. object_path may be
            // null.
            job.filters.add(new String[] { filter, text(v.get("value")), text(v.get("object_path")) });
            return null;
        case "data_filter":
            // INCLUDE_ROWS is the only data filter name read; any other name has no effect.
            if (text(v.get("name")).equalsIgnoreCase("INCLUDE_ROWS")) {
                job.rows = isTrue(v.get("value"));
            }
            return null;
        case "metadata_remap":
            // Only REMAP_SCHEMA is recorded; other remap names are accepted without effect.
            if (text(v.get("name")).equalsIgnoreCase("REMAP_SCHEMA")) {
                job.remaps.put(text(v.get("old_value")), text(v.get("value")));
            }
            return null;
        case "set_parameter":
            job.parameters.put(text(v.get("name")).toUpperCase(Locale.ROOT), v.get("value"));
            return null;
        case "start_job":
            // The job runs to its end inside this call. When START_JOB returns, the state is
            // COMPLETED and the log has been written.
            start(conn, job);
            return null;
        case "wait_for_job":
            // Reports COMPLETED after a start, or DEFINING if the job never started, and then ends
            // the job, so its handle is no longer valid.
            assign.assign(args.get("job_state"), job.state);
            JOBS.values().remove(job);
            return null;
        // SET_PARALLEL and METADATA_TRANSFORM are accepted and change nothing.
        default: // set_parallel, metadata_transform; stop_job, detach
            if (name.equals("stop_job") || name.equals("detach")) {
                // Ends the job, so any later call with its handle raises ORA-31623.
                JOBS.values().remove(job);
            }
            return null;
        }
    }

    private static Integer open(Connection conn, String operation, String mode, String name) throws SQLException {
        // A null becomes the empty string, which the check below rejects.
        operation = operation == null ? "" : operation.toUpperCase(Locale.ROOT);
        mode = mode == null ? "" : mode.toUpperCase(Locale.ROOT);
        if (!operation.matches("EXPORT|IMPORT") || !mode.matches("FULL|SCHEMA|TABLE")) {
            throw new SQLException("ORA-39001: invalid argument value", "42000", 39001);
        }
        Job job = new Job();
        // The current schema of the session that opened the job.
        job.owner = conn.getSchema();
        job.operation = operation;
        job.mode = mode;
        // With no name given, the default is built from the operation and mode, such as
        // SYS_EXPORT_SCHEMA_01. A second unnamed OPEN of the same kind by the same owner therefore
        // clashes until the first job ends.
        job.name = name == null ? "SYS_" + operation + "_" + mode + "_01" : name;
        for (Job other : JOBS.values()) {
            if (other.owner.equals(job.owner) && other.name.equals(job.name)) {
                throw new SQLException("ORA-31634: job already exists", "42000", 31634);
            }
        }
        // Only a job that passed the checks gets a handle.
        int handle = HANDLES.incrementAndGet();
        JOBS.put(handle, job);
        return handle;
    }

    /** The job's work, on a session of its own, and its log file. */
    private static void start(Connection conn, Job job) throws SQLException {
        job.state = "EXECUTING";
        // The log names the job as "OWNER"."NAME".
        String title = "\"" + job.owner + "\".\"" + job.name + "\"";
        job.lines.add("Starting " + title + ": " + job.operation + " of " + job.mode + " (emulator data pump, plain dump format)");
        if (job.operation.equals("EXPORT")) { // on the caller's session: JavaDB would make another wait for the rows it holds
            // The caller's translator, looked up by the connection's identity hash, is applied to
            // each Oracle-dialect query before it is prepared.
            export(conn, OracleEmulatorConnection.translation(conn, System.identityHashCode(conn)), job);
            job.lines.add("Dump file set for " + title + " is:");
            // The log lists each dump file added, though the export writes only the first one.
            job.dumps.forEach(d -> job.lines.add("  " + d));
        } else {
            // The import opens a second connection to the same URL. It has autocommit off, so the
            // whole import commits or rolls back as one unit.
            try (Connection own = DriverManager.getConnection(conn.getMetaData().getURL())) {
                // Sets the session to the job owner's schema, so any name the import resolves
                // without a schema lands in the owner's.
                own.setSchema(job.owner);
                own.setAutoCommit(false);
                try {
                    load(own, OracleEmulatorConnection.translation(own, System.identityHashCode(own)), job);
                    own.commit();
                } catch (SQLException | RuntimeException e) {
                    // On failure the work is rolled back and the error rethrown. The job then
                    // stays EXECUTING and no log is written.
                    own.rollback();
                    throw e;
                }
            }
        }
        // COMPLETED even when objects were skipped or failed; only the message shows the error
        // count.
        job.state = "COMPLETED";
        job.lines.add("Job " + title + (job.errors == 0 ? " successfully completed" : " completed with " + job.errors + " error(s)")
                + " at " + new java.util.Date());
        if (job.log != null) {
            try {
                // Files.write replaces any earlier content of the log file.
                Files.write(job.log, job.lines, StandardCharsets.UTF_8);
            } catch (IOException e) {
                throw new SQLException("ORA-39070: Unable to open the log file. " + e.getMessage(), "42000", 39070, e);
            }
        }
    }

    private static void export(Connection conn, OracleEmulatorBlock.Translation translate, Job job) throws SQLException {
        // An export needs at least one dump file added by ADD_FILE.
        if (job.dumps.isEmpty()) {
            throw new SQLException("ORA-39002: invalid operation", "42000", 39002);
        }
        // Objects are chosen before the dump file is opened, so an error in a filter's SQL leaves
        // no file behind.
        List<String[]> objects = objects(conn, translate, job);
        try (BufferedWriter out = Files.newBufferedWriter(job.dumps.get(0), StandardCharsets.UTF_8)) {
            // The header line starts with --, which load skips.
            out.write("-- emulator data pump dump (plain text): job \"" + job.owner + "\".\"" + job.name + "\", " + job.mode + "\n");
            for (String[] o : objects) {
                // Fields: type, owner, name, and the index's table, which is null for anything
                // that is not an index and is written as \N.
                out.write(line("OBJECT", o[0], o[1], o[2], o[3]));
                String ddl = null;
                // parameter() gives null when INCLUDE_METADATA is unset, so metadata is included
                // unless the parameter was set false.
                if (!Boolean.FALSE.equals(parameter(job, "INCLUDE_METADATA"))) {
                    // GET_DDL receives the type, the object's name and then its owner, in that
                    // order.
                    try (PreparedStatement ps = conn.prepareStatement(translate.apply("SELECT DBMS_METADATA.GET_DDL(?, ?, ?) FROM DUAL"))) {
                        ps.setString(1, o[0]);
                        ps.setString(2, o[2]);
                        ps.setString(3, o[1]);
                        try (ResultSet rs = ps.executeQuery()) {
                            ddl = rs.next() ? rs.getString(1) : null;
                        }
                    }
                    out.write(line("DDL", ddl == null ? null : ddl.trim()));
                }
                // Only tables carry rows, and none are written when INCLUDE_ROWS is false.
                if (!o[0].equals("TABLE") || !job.rows) {
                    job.lines.add("Exported " + o[0] + " \"" + o[1] + "\".\"" + o[2] + "\"");
                    continue;
                }
                int rows = 0;
                // The names are quoted exactly as the catalog returned them, and this query does
                // not go through the translator.
                try (PreparedStatement ps = conn.prepareStatement("SELECT * FROM " + quote(o[1]) + "." + quote(o[2]));
                        ResultSet rs = ps.executeQuery()) {
                    ResultSetMetaData md = rs.getMetaData();
                    // Slot 0 holds the line's tag, so array index i matches JDBC column i.
                    String[] columns = new String[md.getColumnCount() + 1];
                    columns[0] = "COLUMNS";
                    for (int i = 1; i < columns.length; i++) {
                        columns[i] = md.getColumnName(i);
                    }
                    // A COLUMNS line is written for every table, even one with no rows.
                    out.write(line(columns));
                    while (rs.next()) {
                        String[] row = new String[columns.length];
                        row[0] = "ROW";
                        for (int i = 1; i < columns.length; i++) {
                            // Binary columns are written as hex: the bytes 0x0A and 0xFF give
                            // 0aff. SQL NULL comes back as null and is written as \N.
                            byte[] bytes = binary(md.getColumnType(i)) ? rs.getBytes(i) : null;
                            row[i] = bytes != null ? java.util.HexFormat.of().formatHex(bytes) : rs.getString(i);
                        }
                        out.write(line(row));
                        rows++;
                    }
                }
                job.lines.add("Exported TABLE \"" + o[1] + "\".\"" + o[2] + "\": " + rows + " rows");
            }
        } catch (IOException e) {
            // Any write failure is reported as ORA-31641. The file may already hold part of the
            // dump.
            throw new SQLException("ORA-31641: unable to create dump file \"" + job.dumps.get(0) + "\"", "42000", 31641, e);
        }
    }

    /** The objects the job exports: type, owner, name and an index's table, in the order an import makes them. */
    private static List<String[]> objects(Connection conn, OracleEmulatorBlock.Translation translate, Job job) throws SQLException {
        List<String[]> objects = new ArrayList<String[]>();
        // True when any SCHEMA_EXPR or SCHEMA_LIST filter exists.
        boolean schemaFilter = job.filters.stream().anyMatch(f -> f[0].startsWith("SCHEMA"));
        // Limited to the four types and to owners that are not Oracle-maintained, leaving out
        // owners starting with DBMS_ or UTL_. The ESCAPE makes the underscore literal. The left
        // join fills the table column only for indexes.
        try (PreparedStatement ps = conn.prepareStatement(translate.apply("SELECT o.OBJECT_TYPE, o.OWNER, o.OBJECT_NAME, i.TABLE_NAME "
                + "FROM ALL_OBJECTS o LEFT JOIN ALL_INDEXES i ON i.OWNER = o.OWNER AND i.INDEX_NAME = o.OBJECT_NAME "
                + "JOIN ALL_USERS u ON u.USERNAME = o.OWNER WHERE u.ORACLE_MAINTAINED = 'N' AND o.OWNER NOT LIKE 'DBMS\\_%' ESCAPE '\\' "
                + "AND o.OWNER NOT LIKE 'UTL\\_%' ESCAPE '\\' AND o.OBJECT_TYPE IN ('SEQUENCE', 'TABLE', 'INDEX', 'VIEW') "
                + "ORDER BY o.OWNER, o.OBJECT_NAME")); ResultSet rs = ps.executeQuery()) {
            while (rs.next()) {
                String[] o = { rs.getString(1), rs.getString(2), rs.getString(3), rs.getString(4) };
                // FULL mode with no schema filter takes every schema; otherwise schema() decides.
                // Indexes are filtered by their table's name, so NAME_LIST 'EMP' keeps table EMP
                // and its index EMP_PK.
                if ((schemaFilter || !job.mode.equals("FULL") ? schema(conn, job, o[1]) : true) && wanted(conn, job, o[0], o[0].equals("INDEX") ? o[3] : o[2])) {
                    objects.add(o);
                }
            }
        }
        // Drops each index whose table, matched by owner and name, was not itself chosen.
        objects.removeIf(o -> o[0].equals("INDEX") && objects.stream().noneMatch(t -> t[0].equals("TABLE") && t[1].equals(o[1]) && t[2].equals(o[3])));
        // List.sort is stable, so sequences, tables, indexes and views keep the query's owner and
        // name order within each type.
        objects.sort((a, b) -> TYPES.indexOf(a[0]) - TYPES.indexOf(b[0]));
        return objects;
    }

    /** Whether the job takes objects of the schema: its schema filters', else the job's owner's. */
    private static boolean schema(Connection conn, Job job, String schema) throws SQLException {
        // One SCHEMA filter that holds is enough. When SCHEMA filters exist and none holds, the
        // answer is false. With no SCHEMA filters, only the owner's schema counts.
        boolean any = false;
        for (String[] f : job.filters) {
            if (f[0].startsWith("SCHEMA")) {
                any = true;
                // A list becomes an IN test. SCHEMA_LIST "'HR','SCOTT'" tests the schema IN
                // ('HR','SCOTT').
                if (holds(conn, schema, f[0].endsWith("LIST") ? "IN (" + f[1] + ")" : f[1])) {
                    return true;
                }
            }
        }
        return !any && schema.equals(job.owner);
    }

    /** Whether the job's path and name filters take an object of the type (an index: its table's name and TABLE). */
    private static boolean wanted(Connection conn, Job job, String type, String name) throws SQLException {
        // An index is path-tested as TABLE, so INCLUDE_PATH 'TABLE' keeps indexes.
        String path = type.equals("INDEX") ? "TABLE" : type;
        for (String[] f : job.filters) {
            String expr = f[0].endsWith("LIST") ? "IN (" + f[1] + ")" : f[1];
            // Every filter must pass. INCLUDE_PATH tests the path, while EXCLUDE_PATH tests the
            // real type, so excluding INDEX drops indexes only. A NAME filter applies when it has
            // no object path or its path matches. SCHEMA filters match no branch here.
            if (f[0].startsWith("INCLUDE_PATH") && !holds(conn, path, expr) || f[0].startsWith("EXCLUDE_PATH") && holds(conn, type, expr)
                    || f[0].startsWith("NAME") && (f[2] == null || f[2].equalsIgnoreCase(path)) && !holds(conn, name, expr)) {
                return false;
            }
        }
        return true;
    }

    /** Whether a filter's expression (IN (...), = '...', LIKE '...') holds of the name. */
    private static boolean holds(Connection conn, String name, String expression) throws SQLException {
        // The name is bound as a VARCHAR and the filter's text is appended as SQL. For EMP and IN
        // ('EMP','DEPT'), this runs VALUES CASE WHEN CAST(? AS VARCHAR(128)) IN ('EMP','DEPT')
        // THEN 1 ELSE 0 END and gives 1. An invalid expression throws.
        try (PreparedStatement ps = conn.prepareStatement("VALUES CASE WHEN CAST(? AS VARCHAR(128)) " + expression + " THEN 1 ELSE 0 END")) {
            ps.setString(1, name);
            try (ResultSet rs = ps.executeQuery()) {
                return rs.next() && rs.getInt(1) == 1;
            }
        }
    }

    /** An import: each object of the dump files the job takes, made (remapped) and its rows added, as TABLE_EXISTS_ACTION says. */
    private static void load(Connection conn, OracleEmulatorBlock.Translation translate, Job job) throws SQLException {
        // Metadata is on unless INCLUDE_METADATA was set false.
        boolean metadata = !Boolean.FALSE.equals(parameter(job, "INCLUDE_METADATA"));
        Object action = job.parameters.get("TABLE_EXISTS_ACTION");
        // The default is SKIP when DDL is loaded and APPEND for a data-only import. A given value
        // is upper-cased. Any value other than SKIP, REPLACE or TRUNCATE leaves an existing table
        // as it is and adds rows, like APPEND.
        String exists = action == null ? (metadata ? "SKIP" : "APPEND") : action.toString().toUpperCase(Locale.ROOT);
        List<List<String[]>> objects = new ArrayList<List<String[]>>(); // each object: its lines
        for (Path dump : job.dumps) {
            try {
                // All dump files are read in order, and their objects are gathered into one list.
                for (String text : Files.readAllLines(dump, StandardCharsets.UTF_8)) {
                    String[] l = unline(text);
                    // Each OBJECT line starts a new group of lines.
                    if (l[0].equals("OBJECT")) {
                        objects.add(new ArrayList<String[]>());
                    }
                    // Lines before the first OBJECT, and lines starting with --, such as the
                    // header, are left out.
                    if (!objects.isEmpty() && !text.startsWith("--")) {
                        objects.get(objects.size() - 1).add(l);
                    }
                }
            } catch (IOException e) {
                throw new SQLException("ORA-31640: unable to open dump file \"" + dump + "\" for read", "42000", 31640, e);
            }
        }
        // Groups are ordered by their type's place in TYPES, so tables exist before their indexes.
        // The sort is stable, so the dump order holds within a type.
        objects.sort((a, b) -> TYPES.indexOf(a.get(0)[1]) - TYPES.indexOf(b.get(0)[1]));
        List<String> skipped = new ArrayList<String>();
        for (List<String[]> lines : objects) {
            String[] o = lines.get(0);
            String type = o[1];
            // The same selection as the export, tested against the schema as exported, before
            // remapping. OBJECT fields are: tag, type, owner, name and index table.
            if ((job.filters.stream().anyMatch(f -> f[0].startsWith("SCHEMA")) || !job.mode.equals("FULL")) && !schema(conn, job, o[2])
                    || !wanted(conn, job, type, type.equals("INDEX") ? o[4] : o[3])) {
                continue;
            }
            // Only an owner equal to a remap's old value moves; every other owner is kept.
            String schema = job.remaps.getOrDefault(o[2], o[2]);
            String target = quote(schema) + "." + quote(o[3]);
            String table = type.equals("INDEX") ? quote(schema) + "." + quote(o[4]) : target;
            // An index whose table was skipped or failed is skipped too, and it gets no log line.
            if (type.equals("INDEX") && skipped.contains(table)) {
                continue;
            }
            // A DDL line is the second line of its group when present. It is missing when the
            // export ran with INCLUDE_METADATA false.
            String ddl = lines.size() > 1 && lines.get(1)[0].equals("DDL") ? lines.get(1)[1] : null;
            if (ddl != null && !o[2].equals(schema)) {
                // The remap in the DDL is a plain text replace of each quoted qualifier.
                // "HR"."EMP" becomes "HR2"."EMP".
                ddl = ddl.replace(quote(o[2]) + ".", quote(schema) + ".");
            }
            // Only tables are checked for existence, in the remapped schema.
            boolean there = type.equals("TABLE") && table(conn, schema, o[3]);
            // With SKIP, an existing table counts as an error. Its rows are not loaded, and it is
            // marked so its indexes are skipped.
            if (there && exists.equals("SKIP")) {
                job.lines.add("ORA-39151: Table " + target + " exists. All dependent metadata and data will be skipped due to "
                        + "table_exists_action of skip");
                job.errors++;
                skipped.add(target);
                continue;
            }
            try {
                // REPLACE drops the table so the DDL below recreates it. TRUNCATE deletes every
                // row and keeps the definition.
                if (there && exists.equals("REPLACE")) {
                    run(conn, translate, "DROP TABLE " + target);
                } else if (there && exists.equals("TRUNCATE")) {
                    run(conn, translate, "DELETE FROM " + target);
                }
                // DDL runs for objects that are not there and for replaced tables. A truncated or
                // appended table keeps its own definition. Objects other than tables always try
                // their DDL.
                if (metadata && ddl != null && (!there || exists.equals("REPLACE"))) {
                    // The remapped schema is created when it does not exist yet.
                    if (!schemaExists(conn, schema)) {
                        run(conn, translate, "CREATE SCHEMA " + quote(schema));
                    }
                    run(conn, translate, ddl);
                }
            } catch (SQLException e) {
                SQLException error = OracleEmulatorDictionary.oracleError(e);
                // A converted code 955, or the database's state X0Y68, is logged as already
                // existing. Any other error is logged with its message. Either way the import goes
                // on with the next object.
                job.lines.add(error.getErrorCode() == 955 || "X0Y68".equals(e.getSQLState()) ? "ORA-31684: Object type " + type + ":" + target + " already exists"
                        : "ORA-39083: Object type " + type + ":" + target + " failed to create with error:\n" + error.getMessage());
                job.errors++;
                // Marking a failed table lets its indexes be skipped after it.
                skipped.add(target);
                continue;
            }
            if (!type.equals("TABLE")) {
                job.lines.add("Imported " + type + " " + target);
                continue;
            }
            int rows = 0;
            String[] columns = null;
            for (String[] l : lines) {
                // Column names come from the group's COLUMNS line. A ROW line before it is not
                // inserted.
                if (l[0].equals("COLUMNS")) {
                    columns = Arrays.copyOfRange(l, 1, l.length);
                } else if (l[0].equals("ROW") && job.rows && columns != null) {
                    // Each row is its own INSERT. A failed insert throws, and start then rolls
                    // back the whole import.
                    insert(conn, target, columns, Arrays.copyOfRange(l, 1, l.length));
                    rows++;
                }
            }
            job.lines.add("Imported TABLE " + target + ": " + rows + " rows");
        }
    }

    private static void insert(Connection conn, String table, String[] columns, String[] values) throws SQLException {
        StringBuilder names = new StringBuilder();
        for (String column : columns) {
            // Column names are always quoted, so they keep the exact case the export read.
            names.append(names.length() == 0 ? "" : ", ").append(quote(column));
        }
        try (PreparedStatement ps = conn.prepareStatement("INSERT INTO " + table + " (" + names + ") VALUES ("
                + "?, ".repeat(columns.length - 1) + "?)")) {
            for (int i = 0; i < columns.length; i++) {
                // The parameter type of the target column decides both the NULL type and whether
                // the value is hex-decoded.
                int type = ps.getParameterMetaData().getParameterType(i + 1);
                if (values[i] == null) {
                    ps.setNull(i + 1, type);
                } else if (binary(type)) {
                    // Reverses the export's hex, so 0aff becomes the bytes 0x0A and 0xFF.
                    ps.setBytes(i + 1, java.util.HexFormat.of().parseHex(values[i]));
                } else {
                    // Other values are passed as text, and the database converts them to the
                    // column's type.
                    ps.setString(i + 1, values[i]);
                }
            }
            ps.executeUpdate();
        }
    }

    private static void run(Connection conn, OracleEmulatorBlock.Translation translate, String sql) throws SQLException {
        // Every statement, including the DDL from GET_DDL, goes through the translator before it
        // runs.
        try (PreparedStatement ps = conn.prepareStatement(translate.apply(sql))) {
            ps.execute();
        }
    }

    private static boolean binary(int type) {
        // The same test decides hex on export and on import, so binary values travel both ways.
        return type == Types.BLOB || type == Types.BINARY || type == Types.VARBINARY || type == Types.LONGVARBINARY;
    }

    /** A file of a directory (ORA-39087 where there is no such directory); a folder that is not there: ORA-39070 for a new file. */
    private static Path file(Connection conn, String directory, String name, boolean writing) throws SQLException {
        // Makes sure the directories' table exists before the lookup.
        directories(conn);
        // A null directory name finds no path and raises ORA-39087.
        String path = directory == null ? null : path(conn, directory);
        if (path == null) {
            throw new SQLException("ORA-39087: directory name " + directory + " is invalid", "42000", 39087);
        }
        // Only writing callers need the folder to exist; BFILENAME does not check it.
        if (writing && !Files.isDirectory(Paths.get(path))) {
            throw new SQLException("ORA-39070: Unable to open the log file. ORA-29283: invalid file operation: path " + path
                    + " does not exist", "42000", 39070);
        }
        // A null file name gives the directory's own path.
        return Paths.get(path, name == null ? "" : name);
    }

    private static String path(Connection conn, String directory) throws SQLException {
        // The name is compared as stored, so it must be spelled the way its row holds it, such as
        // DATA_PUMP_DIR.
        try (PreparedStatement ps = conn.prepareStatement("SELECT DIRECTORY_PATH FROM DBMS_DATAPUMP.DIRECTORIES WHERE DIRECTORY_NAME = ?")) {
            ps.setString(1, directory);
            try (ResultSet rs = ps.executeQuery()) {
                return rs.next() ? rs.getString(1) : null;
            }
        }
    }

    static boolean table(Connection conn, String schema, String name) throws SQLException {
        // Schema and table names are compared exactly as the catalog holds them.
        try (PreparedStatement ps = conn.prepareStatement("SELECT 1 FROM SYS.SYSTABLES t JOIN SYS.SYSSCHEMAS s ON t.SCHEMAID = s.SCHEMAID "
                + "WHERE s.SCHEMANAME = ? AND t.TABLENAME = ?")) {
            ps.setString(1, schema);
            ps.setString(2, name);
            try (ResultSet rs = ps.executeQuery()) {
                return rs.next();
            }
        }
    }

    static boolean schemaExists(Connection conn, String schema) throws SQLException {
        try (PreparedStatement ps = conn.prepareStatement("SELECT 1 FROM SYS.SYSSCHEMAS WHERE SCHEMANAME = ?")) {
            ps.setString(1, schema);
            try (ResultSet rs = ps.executeQuery()) {
                return rs.next();
            }
        }
    }

    private static void update(Connection conn, String sql, String... values) throws SQLException {
        try (PreparedStatement ps = conn.prepareStatement(sql)) {
            // Each bind is set as a string, in order.
            for (int i = 0; i < values.length; i++) {
                ps.setString(i + 1, values[i]);
            }
            ps.executeUpdate();
        }
    }

    private static Object parameter(Job job, String name) {
        Object value = job.parameters.get(name);
        // Three states: null when unset, otherwise true or false. Callers test against
        // Boolean.FALSE, so unset counts as on.
        return value == null ? null : isTrue(value);
    }

    private static boolean isTrue(Object value) {
        // Boolean TRUE, "1", or "true" in any case is true. A BigDecimal 1 is true, but 1.0, 0 and
        // 'Y' are false.
        return value != null && (Boolean.TRUE.equals(value) || value.toString().equals("1") || value.toString().equalsIgnoreCase("true"));
    }

    private static Integer handle(Object value) {
        // intValue drops any fraction, so 2.7 gives handle 2.
        return value == null ? null : new BigDecimal(value.toString()).intValue();
    }

    private static String text(Object value) {
        return value == null ? null : value.toString();
    }

    private static String quote(String name) {
        // Inner quotes are doubled: a"b becomes "a""b". The name is always quoted, so its case is
        // kept.
        return "\"" + name.replace("\"", "\"\"") + "\"";
    }

    /** A line of the dump: its fields by tabs, a tab, line end and backslash in one escaped, null as \N. */
    private static String line(String... fields) {
        StringBuilder out = new StringBuilder();
        // Backslashes are escaped first so the backslashes of later escapes are not doubled again.
        // A tab becomes \t and C:\x becomes C:\\x. A field that is literally \N is written as \\N,
        // so it is not read back as null.
        for (String f : fields) {
            out.append(out.length() == 0 ? "" : "\t").append(f == null ? "\\N"
                    : f.replace("\\", "\\\\").replace("\t", "\\t").replace("\n", "\\n").replace("\r", "\\r"));
        }
        return out.append('\n').toString();
    }

    private static String[] unline(String line) {
        // The limit -1 keeps trailing empty fields, so an empty last column stays an empty string.
        String[] fields = line.split("\t", -1);
        for (int i = 0; i < fields.length; i++) {
            // Only an exact \N means null. The escaped \\N decodes to the text \N.
            if (fields[i].equals("\\N")) {
                fields[i] = null;
                continue;
            }
            StringBuilder f = new StringBuilder();
            for (int k = 0; k < fields[i].length(); k++) {
                char c = fields[i].charAt(k);
                // \t, \n and \r map to their characters, and any other escaped character stands
                // for itself, so \\ gives \. A backslash at the end of a field is kept.
                if (c == '\\' && k + 1 < fields[i].length()) {
                    char n = fields[i].charAt(++k);
                    f.append(n == 't' ? '\t' : n == 'n' ? '\n' : n == 'r' ? '\r' : n);
                } else {
                    f.append(c);
                }
            }
            fields[i] = f.toString();
        }
        return fields;
    }

    /** A BFILE: a file of a directory, read as a stream. */
    static final class OracleEmulatorBfile implements oracle.jdbc.OracleBfile {
        /**
         * The directory and file name as given to BFILENAME; the path is resolved when the object
         * is made.
         */
        private final String directory, name;
        private final Path path;

        OracleEmulatorBfile(String directory, String name, Path path) {
            this.directory = directory;
            this.name = name;
            this.path = path;
        }

        @Override
        public String getDirAlias() {
            return directory;
        }

        @Override
        public String getName() {
            return name;
        }

        /**
         * Opening does nothing; each stream opens the file on its own.
         */
        @Override
        public void open(oracle.jdbc.LargeObjectAccessMode mode) {
        }

        /**
         * Closing does nothing, because no file handle is held between calls.
         */
        @Override
        public void close() {
        }

        @Override
        public boolean fileExists() {
            // Checked on each call, so a file created after BFILENAME is found.
            return Files.isRegularFile(path);
        }

        @Override
        public long length() throws SQLException {
            try {
                // The file's size in bytes. A missing or unreadable file raises ORA-22288.
                return Files.size(path);
            } catch (IOException e) {
                throw new SQLException("ORA-22288: file or LOB operation FILEOPEN failed", "42000", 22288, e);
            }
        }

        @Override
        public InputStream getBinaryStream() throws SQLException {
            try {
                // Each call opens a new stream, which the caller must close.
                return Files.newInputStream(path);
            } catch (IOException e) {
                throw new SQLException("ORA-22288: file or LOB operation FILEOPEN failed", "42000", 22288, e);
            }
        }
    }
}
