/*
 * Turns parsed command options into MLE module DDL and runs it on the given connection. The
 * constructor reads the schema, module name and verbose flag. executeCreateCommand or
 * executeAlterCommand then load their remaining options into the shared fields and call
 * executeCreate or executeAlter. Each of these checks the database major version, builds the
 * statement text, runs it through executeDDL and reports the outcome with ctx.writeln. A create
 * that carries metadata goes on to an alter using the same fields, and exceptions at the command
 * level are printed rather than thrown.
 */
package oracle.dbtools.extension.mle.command;

import jakarta.json.Json;
import jakarta.json.JsonObject;
import jakarta.json.JsonReader;

import java.io.File;
import java.io.StringReader;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;

import oracle.dbtools.common.utils.FileUtils;
import oracle.dbtools.db.DBUtil;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.util.parser.ParsedCommand;
import oracle.dbtools.util.Service;

public class MLEEngine {

    private String schemaName; // -schema name
    private String moduleName; // name of the module
    private String codeFileName; // create: -filename code file name
    private Boolean isReplace; // create: -replace
    private Boolean ifNotExists; // create: -if-not-exists
    private Boolean ifExists; // alter: -if-exists
    private String language; // create: -language
    private String version; // create: -version
    private String metadata; // create/alter: -metadata json object as string
    private String metaFileName; // create/alter: -metafile name of file containing json meta object
    /**
     * Filled by executeCreate from the file contents and appended unchanged after the "as"
     * keyword.
     */
    private String code;	// buffer for code from -filename argument file

    private final ScriptRunnerContext ctx;
    private final Connection conn;
    private final ParsedCommand prscmd;
    private final DBUtil dbUtil;
    private boolean verbose;

    public MLEEngine(final ScriptRunnerContext context, final Connection connection, final ParsedCommand parsedCommand) {
        this.ctx = context;
        this.conn = connection;
        this.dbUtil = DBUtil.getInstance(conn);
        this.prscmd = parsedCommand;

        this.schemaName = (String) prscmd.getOptionValue(MLESymbols.SCHEMA);
        this.moduleName = (String) prscmd.getOptionValue(MLESymbols.MODULE_NAME);
        // The cast to Boolean depends on the grammar giving VERBOSE a default of false; setVerbose
        // can still override the value afterwards.
        this.verbose = (Boolean) prscmd.getOptionValue(MLESymbols.VERBOSE);
    }

    public void setVerbose(boolean verboseMode) {
        this.verbose = verboseMode;
    }

    public void executeCreateCommand() {
    	codeFileName =  FileUtils.getContextFile(ctx, (String) prscmd.getOptionValue(MLESymbols.FILENAME)).toString();
        isReplace = (Boolean) prscmd.getOptionValue(MLESymbols.REPLACE);
        ifNotExists = (Boolean) prscmd.getOptionValue(MLESymbols.IF_NOT_EXISTS);
        // executeAlter unboxes ifExists, so it must be set here as well, because a create with
        // metadata goes on to call executeAlter.
        ifExists = false;
        language = (String) prscmd.getOptionValue(MLESymbols.LANGUAGE);
        version = (String) prscmd.getOptionValue(MLESymbols.VERSION);
        metadata = (String) prscmd.getOptionValue(MLESymbols.METADATA);
        metaFileName = (String) prscmd.getOptionValue(MLESymbols.METAFILE);
        // The metafile path is resolved against the context only when one was given, so null still
        // means no file in executeAlter.
        metaFileName = (metaFileName == null) ? null : FileUtils.getContextFile(ctx, metaFileName).toString();
        try {
            // If executeCreate throws (version check, unreadable or empty file), the method
            // returns before the alter. A failed CREATE statement is caught inside executeCreate,
            // so the metadata alter is still attempted afterwards.
            executeCreate();
        } catch (Throwable ex) {
            ctx.writeln(ex.getMessage());
            return;
        }
        if (metadata != null || metaFileName != null) {
            try {
                executeAlter();
            } catch (Throwable ex) {
                ctx.writeln(ex.getMessage());
            }
        }
    }

    public void executeAlterCommand() {
        ifExists = (Boolean) prscmd.getOptionValue(MLESymbols.IF_EXISTS);
        metadata = (String) prscmd.getOptionValue(MLESymbols.METADATA);
        metaFileName = (String) prscmd.getOptionValue(MLESymbols.METAFILE);
        metaFileName = (metaFileName == null) ? null : FileUtils.getContextFile(ctx, metaFileName).toString();
        try {
            executeAlter();
        } catch (Throwable ex) {
            ctx.writeln(ex.getMessage());
        }
    }

    /**
     * For example, schema HR, module m, language javascript, version 1.0 and -replace build
     * "create or replace mle module HR.m language javascript version '1.0' as", followed by a
     * newline and the code.
     */
    private void executeCreate() throws Exception {
        requires23();
        try {
            verboseLog("filename", codeFileName);
            this.code = Service.readFile(codeFileName);
        } catch (Throwable ex) {
            // Any read failure is reported with the absolute path of the file.
            throw new IllegalArgumentException(MLEMessages.format(MLEMessages.MOD_FILE_READ, new File(codeFileName).getAbsoluteFile(), ex.getMessage()));
        }
        if (code.isEmpty()) {
            throw new IllegalArgumentException(MLEMessages.format(MLEMessages.MOD_FILE_EMPTY, codeFileName));
        }
        final StringBuilder sb = new StringBuilder("create ");
        if (isReplace) {
            sb.append("or replace ");
        }
        sb.append("mle module ");
        if (ifNotExists) {
            sb.append("if not exists ");
        }
        if (schemaName != null) {
            verboseLog("schema", schemaName);
        }
        verboseLog("name", moduleName);
        sb.append(getObjectReference());
        sb.append(" language ");
        verboseLog("language", language);
        sb.append(language);
        if (version != null) {
            sb.append(" version '");
            verboseLog("version", version);
            sb.append(version);
            sb.append("'");
        }
        sb.append(" as ").append("\n");
        sb.append(code);
        final String cmd = sb.toString();
        try {
            executeDDL(cmd);
            // An empty result means no error rows were found; any text selects the warnings
            // message instead of the created message.
            final String warnings = getCompilationErrors(schemaName, moduleName);
            if (warnings.isEmpty()) {
                ctx.writeln(MLEMessages.format(MLEMessages.MOD_CREATED, getObjectReference()));
            } else {
                ctx.writeln(MLEMessages.format(MLEMessages.MOD_WARNINGS, getObjectReference(), System.lineSeparator(), warnings));
            }
        } catch (Throwable ex) {
            ctx.writeln(MLEMessages.format(MLEMessages.MOD_NOT_CREATED, getObjectReference(), ex));
        }
    }

    /**
     * Throws when the server's major version is below 23. Both executeCreate and executeAlter call
     * this first.
     */
    private void requires23() throws Exception {
        final DatabaseMetaData md = conn.getMetaData();
        if (md.getDatabaseMajorVersion() < 23) {
            throw new IllegalArgumentException(MLEMessages.get(MLEMessages.NO_MLE_SUPPORT));
        }
    }

    private void executeAlter() throws Exception {
        requires23();
        // Exactly one metadata source is allowed: both given and neither given are each rejected.
        if (metadata != null && metaFileName != null) {
            throw new IllegalArgumentException(MLEMessages.get(MLEMessages.META_EXCL_ERR));
        }
        if (metadata == null && metaFileName == null) {
            throw new IllegalArgumentException(MLEMessages.get(MLEMessages.META_REQ_ERR));
        }
        if (metaFileName != null) {
            verboseLog("metafile", metaFileName);
            // The file contents replace the metadata field, so the later checks see the file text.
            metadata = Service.readFile(metaFileName);
        }
        verboseLog("metadata", metadata);
        // The text must parse as a JSON object. It is written back out through toString, and a
        // parse failure prints a not-altered message and returns before any DDL runs.
        JsonReader jsonReader = Json.createReader(new StringReader(metadata));
        final String normalized;
        try {
            final JsonObject json = jsonReader.readObject();
            normalized = json.toString();
        } catch (Throwable ex) {
            ctx.writeln(MLEMessages.format(MLEMessages.MOD_NOT_ALTERED, moduleName, MLEMessages.get(MLEMessages.INVALID_META) + ": " + ex.getMessage()));
            return;
        }
        final StringBuilder sb = new StringBuilder("alter mle module ");
        if (ifExists) {
            sb.append("if exists ");
        }
        if (schemaName != null) {
            verboseLog("schema", schemaName);
        }
        verboseLog("name", moduleName);
        sb.append(getObjectReference());
        // The statement takes the form "alter mle module X set metadata using clob (select
        // json('...'))", with the JSON inside a SQL string literal. For example, {"a":"it's"}
        // becomes 'it''s' in the literal.
        sb.append(" set metadata using clob (").append(System.lineSeparator());
        sb.append("select json('").append(System.lineSeparator());
        // quotes inside the json text must be doubled within the SQL string literal
        sb.append(normalized.replace("'", "''"));
        // This test reads the raw metadata text, not the normalized string that was just appended.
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
     * Returns "schema.module" when a schema is set, otherwise the bare module name. The names are
     * inserted into the DDL unquoted.
     */
    private String getObjectReference() {
        if (schemaName != null) {
            return schemaName + "." + moduleName;
        }
        return moduleName;
    }

    /**
     * Both names are uppercased for the binds. Without a schema the query reads USER_ERRORS; with
     * one it reads DBA_ERRORS filtered by owner. Each TEXT row is followed by a line separator. If
     * the query fails, the NO_ERR_PRIV text and the error message are returned, so the caller
     * shows the warnings message.
     */
    private String getCompilationErrors(String schema, String object) {
        final HashMap<String, String> binds = new HashMap<>();
        binds.put("name", object.toUpperCase());
        final String qry;
        if (schema == null) {
            qry = "select TEXT from USER_ERRORS where NAME=:name and TYPE='MLE MODULE' order by SEQUENCE";
        } else {
            qry = "select TEXT from DBA_ERRORS where OWNER=:owner and NAME=:name and TYPE='MLE MODULE' order by SEQUENCE";
            binds.put("owner", schema.toUpperCase());
        }
        final StringBuilder sb = new StringBuilder();
        try {
            final ResultSet rs = executeQry(qry, binds);
            while (rs.next()) {
                sb.append(rs.getString(1)).append(System.lineSeparator());
            }
        } catch (Throwable ex) {
            sb.append(MLEMessages.get(MLEMessages.NO_ERR_PRIV) + ": ").append(ex.getMessage());
        }
        return sb.toString();
    }

    private void executeDDL(final String cmd) throws Exception {
        verboseLog("SQL statement", cmd);
        try (final Statement stm = conn.createStatement()) {
            // JDBC escape syntax uses curly braces, which JavaScript source is full of, so driver
            // rewriting is turned off here.
            stm.setEscapeProcessing(false);	// important for JavaScript code
            stm.execute(cmd);
        }
    }

    private ResultSet executeQry(final String cmd, HashMap<String, String> binds) throws Exception {
        verboseLog("SQL statement", cmd);
        verboseLog("SQL statement placeholders", binds.toString());
        // Binds are passed by name to DBUtil.prepareExecute, and the open ResultSet is returned to
        // the caller.
        final PreparedStatement stm = dbUtil.prepareExecute(cmd, binds);
        return stm.executeQuery();
    }

    private void verboseLog(String key, String value) {
        // Prints "key: value" only when verbose mode is on.
        if (verbose)
            ctx.writeln(String.format("%s: %s", key, value));
    }
}
