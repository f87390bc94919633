/*
 * Creates MLE modules and sets their JSON metadata by building DDL, running it on a JDBC
 * connection and printing results to the script runner context. The command entry points copy
 * parsed options into fields and print failures instead of throwing them. executeCreate may first
 * bundle the source with rollup into a temp file. It then streams the file into a uniquely named
 * scratch table as a BLOB, runs create mle module ... using blob (select ...) and drops the table.
 * executeAlter checks that the metadata is a JSON object and runs alter mle module ... set
 * metadata. Both start with requires23, which checks the connection and version and sets the
 * DBUtil used for dictionary queries.
 */
package oracle.dbtools.extension.mle.command;

import jakarta.json.Json;
import jakarta.json.JsonObject;
import jakarta.json.JsonReader;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;
import java.util.stream.Collectors;

import oracle.dbtools.common.utils.FileUtils;
import oracle.dbtools.db.DBUtil;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerDbArb;
import oracle.dbtools.raptor.newscriptrunner.util.parser.ParsedCommand;
import oracle.dbtools.util.Service;

public class MLEEngine {

    /**
     * Shared by the grammar as the language option default. It is appended unquoted into the
     * create statement.
     */
    public static final String defaultLanguage = "javascript";
    private String schemaName;
    private String moduleName;

    /**
     * Path of the source to load. When bundling runs, it is replaced by the path of the temp
     * output file.
     */
    private String codeFileName;
    private String bundler;
    /**
     * Passed to rollup with -c. It is rejected unless bundler is also set.
     */
    private String bundlerCfg;
    /**
     * These boxed flags are unboxed when the statements are built. The parsed values come from
     * flags that the grammar defaults to false.
     */
    private Boolean isReplace = false;
    private Boolean ifNotExists = false;
    private Boolean ifExists = false;
    private String language = defaultLanguage;
    private String version;
    /**
     * Inline JSON text, exclusive with metaFileName. When a file is given, its content replaces
     * this value.
     */
    private String metadata;
    private String metaFileName;
    private final ScriptRunnerContext ctx;
    private final Connection conn;
    private final ParsedCommand prscmd;
    /**
     * Assigned only in requires23, so it is null until a create or alter has checked the
     * connection.
     */
    private DBUtil dbUtil;
    private boolean verbose;

    /**
     * Reads schema, module name and verbose from the parsed options. The cast unboxes verbose,
     * which the grammar defaults to false.
     */
    public MLEEngine(ScriptRunnerContext context, Connection connection, ParsedCommand parseCmd) {
        this.ctx = context;
        this.conn = connection;
        this.prscmd = parseCmd;
        if (prscmd != null) {
            this.schemaName = (String) prscmd.getOptionValue(MLESymbols.SCHEMA);
            this.moduleName = (String) prscmd.getOptionValue(MLESymbols.MODULE_NAME);
            this.verbose = (Boolean) prscmd.getOptionValue(MLESymbols.VERBOSE);
        }
    }

    /**
     * For callers that configure the engine through the setters rather than a parsed command.
     */
    public MLEEngine(ScriptRunnerContext ctx, Connection connection) {
        this(ctx, connection, null);
    }

    public void setVerbose(boolean verbose) {
        this.verbose = verbose;
    }

    public void setReplace(boolean isReplace) {
        this.isReplace = isReplace;
    }

    public void setCodeFileName(String codeFileName) {
        this.codeFileName = codeFileName;
    }

    public void setModuleName(String moduleName) {
        this.moduleName = moduleName;
    }

    public void executeCreateCommand() {

        // File options are resolved against the script context, so relative names follow the
        // script runner's file lookup.
        codeFileName = FileUtils.getContextFile(ctx, (String) prscmd.getOptionValue(MLESymbols.FILENAME)).toString();
        bundler = (String) prscmd.getOptionValue(MLESymbols.BUNDLER);
        bundlerCfg = (String) prscmd.getOptionValue(MLESymbols.BUNDLER_CONFIG);
        isReplace = (Boolean) prscmd.getOptionValue(MLESymbols.REPLACE);
        ifNotExists = (Boolean) prscmd.getOptionValue(MLESymbols.IF_NOT_EXISTS);
        // Reset because executeAlter reads ifExists and only the alter command sets it.
        ifExists = false;
        language = (String) prscmd.getOptionValue(MLESymbols.LANGUAGE);
        version = (String) prscmd.getOptionValue(MLESymbols.VERSION);
        metadata = (String) prscmd.getOptionValue(MLESymbols.METADATA);
        metaFileName = (String) prscmd.getOptionValue(MLESymbols.METAFILE);
        metaFileName = metaFileName == null ? null : FileUtils.getContextFile(ctx, metaFileName).toString();

        // execute create module
        try {
            // If the create step throws, the message is printed and the metadata step is skipped.
            executeCreate();
        } catch (Throwable ex) {
            ctx.writeln(ex.getMessage());
            return;
        }

        // execute metadata if any
        if (metadata != null || metaFileName != null) {
            try {
                executeAlter();
            } catch (Throwable ex) {
                ctx.writeln(ex.getMessage());
            }
        }
    }

    public void executeAlterCommand() {

        // Schema and module name were already read by the constructor; only the alter-specific
        // options are copied here.
        ifExists = (Boolean) prscmd.getOptionValue(MLESymbols.IF_EXISTS);
        metadata = (String) prscmd.getOptionValue(MLESymbols.METADATA);
        metaFileName = (String) prscmd.getOptionValue(MLESymbols.METAFILE);
        metaFileName = metaFileName == null ? null : FileUtils.getContextFile(ctx, metaFileName).toString();

        try {
            executeAlter();
        } catch (Throwable ex) {
            ctx.writeln(ex.getMessage());
        }
    }

    /**
     * Runs rollup found on PATH to bundle codeFileName into ofile. Without verbose the call looks
     * like rollup --silent -c cfg.js -o /tmp/MLE-123.js app.js. A non-zero exit throws with the
     * exit code.
     */
    private void executeRollup(String ofile) throws Exception {

        verboseLog("PATH", System.getenv("PATH"));

        ArrayList<String> alargs = new ArrayList<>();
        alargs.add("rollup");
        if (!verbose) {
            alargs.add("--silent");
        }

        if (bundlerCfg != null) {
            alargs.add("-c");
            alargs.add(bundlerCfg);
        }

        alargs.add("-o");
        alargs.add(ofile);
        alargs.add(codeFileName);

        ProcessBuilder pb = new ProcessBuilder(alargs);
        // With stderr merged, one stream holds all output. That stream is read fully before
        // waitFor, so the child cannot stall on a full pipe.
        pb.redirectErrorStream(true);  // merge error output

        Process p = pb.start();

        // read process output (for error reporting)
        String out;
        try (BufferedReader rdr = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
            out = rdr.lines().collect(Collectors.joining(System.lineSeparator()));
        }

        // wait for process to complete
        p.waitFor();

        if (verbose || !out.isEmpty() || p.exitValue() != 0) {
            verboseLogAttr("rollup command", String.join(" ", alargs.toString()));
            verboseLogAttr("rollup exit value", p.exitValue() + "");
            verboseLogAttr( "rollup console output", out);
        }

        if (p.exitValue() != 0) {
            // Without verbose, the failure message adds a hint to rerun in verbose mode.
            String useverb = verbose ? "" : ". " + MLEMessages.format(MLEMessages.USE_VERBOSE);
            throw new Exception(MLEMessages.format(MLEMessages.ROLLUP_FAILED, p.exitValue(), useverb));
        }
    }

    /**
     * Without a bundler, codeFileName stays as given, and a bundler config alone is an error.
     * Otherwise rollup writes to a new temp file, which becomes the code file.
     */
    private void resolveBundling() throws Exception {
        if (bundler == null) {
            if (bundlerCfg != null) {
                throw new IllegalArgumentException(MLEMessages.format(MLEMessages.BUNDLER_OPTS));
            }
            return;
        }

        File tmpFile = File.createTempFile("MLE-", ".js");
        // Removes the temp file at JVM exit even when a later step throws before executeCreate
        // deletes it.
        tmpFile.deleteOnExit();
        String tmp = tmpFile.getAbsolutePath();
        verboseLog("bundler input", codeFileName);
        verboseLog("bundler output", tmp);
        executeRollup(tmp);
        codeFileName = tmp;
    }

    /**
     * Order matters here. requires23 sets dbUtil for getCompilationErrors, and bundling must
     * finish before the code file is measured and read.
     */
    public void executeCreate() throws Exception {
        requires23();
        resolveBundling();
        verboseLogAttr("filename", codeFileName);

        File codeFile = new File(codeFileName);
        // File.length is 0 both for an empty file and for a missing one, so both are rejected
        // before any table is created.
        if (codeFile.length() == 0) {
            throw new IllegalArgumentException(MLEMessages.format(MLEMessages.MOD_FILE_EMPTY, codeFileName));
        }

        // Create temporary table and insert the code file content into it
        // as a BLOB. The table name is a quoted MLE_ followed by a unique identifier.
        String tempTableName = "\"MLE_" + UUID.randomUUID().toString() + "\"";
        // A UUID such as 1b4e28ba-2fa1-... contains lowercase hex and hyphens. The quotes around
        // the name keep such characters valid in the identifier.
        String tempTableStatement = "create table " + tempTableName + " (CODE blob)";
        executeDDL(tempTableStatement);
        String insertTableStatement = "insert into " + tempTableName + " (CODE) values (:code)";
        verboseLog(insertTableStatement);

        try (InputStream ios = new FileInputStream(codeFile);
      	     PreparedStatement stm = conn.prepareStatement(insertTableStatement);) {

            // The file's bytes are bound to the :code placeholder as a binary stream.
            stm.setBinaryStream(1, ios);
            stm.execute();

        } catch (IOException ex) {
            // On a read or insert failure, the scratch table is dropped before rethrowing. Read
            // errors are reworded to include the absolute path.
            executeDDL("drop table " + tempTableName);
            throw new IllegalArgumentException(MLEMessages.format(MLEMessages.MOD_FILE_READ, new File(codeFileName).getAbsoluteFile(), ex.getMessage()));
        } catch (Exception ex) {
            executeDDL("drop table " + tempTableName);
            throw ex;
        } finally {
            // the bundled temp file is no longer needed once its content is in the table
            if (bundler != null) {
                codeFile.delete();
            }
        }

        // build CREATE statement using the temporary table
        StringBuilder sb = new StringBuilder("create ");
        // Example: with replace on, schema HR, module util and version 1.0, the finished statement
        // is create or replace mle module HR.util language javascript version '1.0' using blob
        // (select CODE from "MLE_...").
        if (isReplace) {
            sb.append("or replace ");
        }

        sb.append("mle module ");
        if (ifNotExists) {
            sb.append("if not exists ");
        }

        // The schema is only logged here; getObjectReference adds it to the statement.
        if (schemaName != null) {
            verboseLogAttr("schema", schemaName);
        }

        verboseLogAttr("name",moduleName);
        sb.append(getObjectReference());

        sb.append(" language ");
        verboseLogAttr("language", language);
        sb.append(language);

        if (version != null) {
            sb.append(" version '");
            verboseLogAttr("version", version);
            // quotes are doubled to stay inside the string literal
            sb.append(version.replace("'", "''"));
            sb.append("'");
        }

        sb.append(" using blob (select CODE from " + tempTableName + ")");
        String cmd = sb.toString();

        try {
            executeDDL(cmd);
            // Compilation messages are read back after a successful DDL. An empty string means no
            // warnings.
            String warnings = getCompilationErrors(schemaName, moduleName);

            if (warnings.isEmpty()) {
                ctx.writeln(MLEMessages.format(MLEMessages.MOD_CREATED, getObjectReference()));
            } else {
                ctx.writeln(MLEMessages.format(MLEMessages.MOD_WARNINGS, getObjectReference(), System.lineSeparator(), warnings));
            }

        } catch (Throwable ex) {
            // A failed create is printed, not thrown, so the scratch table drop below still runs.
            ctx.writeln(MLEMessages.format(MLEMessages.MOD_NOT_CREATED, getObjectReference(), ex));
        }

        // drop temporary table
        executeDDL("drop table " + tempTableName);
    }

    /**
     * Rejects a missing or closed connection and any database with a major version below 23. It
     * also binds dbUtil to this connection.
     */
    private void requires23() throws Exception {
        // verify that we have a connection
        if (conn == null || conn.isClosed()) {
            throw new IllegalArgumentException(ScriptRunnerDbArb.getString("NOT_CONNECTED"));
        }

        dbUtil = DBUtil.getInstance(conn);
        DatabaseMetaData md = conn.getMetaData();
        if (md.getDatabaseMajorVersion() < 23) {
            throw new IllegalArgumentException(MLEMessages.format(MLEMessages.NO_MLE_SUPPORT, md.getDatabaseMajorVersion(), 23));
        }
    }

    /**
     * Exactly one of inline metadata or a metadata file must be given; a file is read into
     * metadata. The text must parse as a JSON object. Its compact re-serialization is what goes
     * into the statement.
     */
    public void executeAlter() throws Exception {

        requires23();

        if (metadata != null && metaFileName != null) {
            throw new IllegalArgumentException(MLEMessages.get(MLEMessages.META_EXCL_ERR));
        } else if (metadata == null && metaFileName == null) {
            throw new IllegalArgumentException(MLEMessages.get(MLEMessages.META_REQ_ERR));
        } else if (metaFileName != null) {
            verboseLogAttr("metafile", metaFileName);
            metadata = Service.readFile(metaFileName);
        }

        verboseLogAttr("metadata", metadata);
        JsonReader jsonReader = Json.createReader(new StringReader(metadata));
        String normalized;
        try {
            // readObject rejects arrays and scalars as well as malformed text. On any such error
            // the module is reported as not altered and no DDL runs.
            JsonObject json = jsonReader.readObject();
            normalized = json.toString();
        } catch (Throwable ex) {
            ctx.writeln(MLEMessages.format(MLEMessages.MOD_NOT_ALTERED, moduleName, MLEMessages.get(MLEMessages.INVALID_META) + ": " + ex.getMessage()));
            return;
        }

        // build ALTER statement that uses the metadata as a JSON in-line
        // inside a string constant.

        StringBuilder sb = new StringBuilder("alter mle module ");
        // Example: module util with metadata {"a":"it's"} gives alter mle module util set metadata
        // using clob ( select json(' {"a":"it''s"} ') ), with line separators between the parts.
        if (ifExists) {
            sb.append("if exists ");
        }

        if (schemaName != null) {
            verboseLogAttr("schema", schemaName);
        }

        verboseLogAttr("name", moduleName);
        sb.append(getObjectReference());

        sb.append(" set metadata using clob (").append(System.lineSeparator());
        sb.append("select json('").append(System.lineSeparator());
        // quotes are doubled to stay inside the string literal
        sb.append(normalized.replace("'", "''"));
        if (!metadata.endsWith(System.lineSeparator())) {
            sb.append(System.lineSeparator());
        }

        sb.append("')").append(System.lineSeparator());
        sb.append(")");

        try {
            executeDDL(sb.toString());
            ctx.writeln(MLEMessages.format(MLEMessages.MOD_ALTERED, getObjectReference()));
        } catch (Throwable ex) {
            ctx.writeln(MLEMessages.format(MLEMessages.MOD_NOT_ALTERED, getObjectReference(), ex.getMessage()));
        }
    }

    /**
     * Example: schema HR and module util give HR.util. Without a schema the bare name is used, so
     * the current schema applies.
     */
    private String getObjectReference() {
        if (schemaName != null) {
            return schemaName + "." + moduleName;
        } else {
            return moduleName;
        }
    }

    /**
     * Collects the error lines for the MLE MODULE in sequence order, one per line, with names
     * uppercased before binding. Without a schema it reads USER_ERRORS; with one it reads
     * DBA_ERRORS filtered by owner.
     */
    private String getCompilationErrors(String schema, String object) {

        HashMap<String, String> binds = new HashMap<>();
        binds.put("name", object.toUpperCase());

        String qry;
        if (schema == null) {
            qry = "select TEXT from USER_ERRORS where NAME=:name and TYPE='MLE MODULE' order by SEQUENCE";
        } else {
            qry = "select TEXT from DBA_ERRORS where OWNER=:owner and NAME=:name "
                    + "and TYPE='MLE MODULE' order by SEQUENCE";
            binds.put("owner", schema.toUpperCase());
        }

        // execute query and gather all error text lines as string
        StringBuilder sb = new StringBuilder();
        try (PreparedStatement stm = getPreparedStatement(qry, binds);
                ResultSet rs = stm.executeQuery();) {

            while (rs.next()) {
                sb.append(rs.getString(1)).append(System.lineSeparator());
            }
        } catch (Throwable ex) {
            // we may not have access to the dictionary; report that instead
            sb.append(MLEMessages.get(MLEMessages.NO_ERR_PRIV) + ": ").append(ex.getMessage());
        }

        return sb.toString();
    }

    /**
     * Runs one statement without binds, logging it in verbose mode. try-with-resources closes the
     * statement.
     */
    private void executeDDL(String cmd) throws Exception {
        verboseLog(cmd);
        try (Statement stm = conn.createStatement()) {
            stm.executeUpdate(cmd);
        }
    }

    /**
     * Binds are passed by name to match :name and :owner in the query. dbUtil must already be set
     * by requires23.
     */
    private PreparedStatement getPreparedStatement(String cmd, HashMap<String, String> binds) throws Exception {
        verboseLog(cmd);
        verboseLogAttr("SQL statement placeholders", binds.toString());
        return dbUtil.prepareExecute(cmd, binds);
    }

    /**
     * Both key/value loggers print "key: value", and only when verbose is on.
     */
    private void verboseLog(String key, String value) {
        if (verbose) {
            ctx.writeln(String.format("%s: %s", key, value));
        }
    }

    private void verboseLog(String msg) {
        if (verbose) {
            ctx.writeln(msg);
        }
    }

    private void verboseLogAttr(String key, String value) {
        if (verbose) {
            ctx.writeln(String.format("%s: %s", key, value));
        }
    }
}
