/*
 * Exports database objects as DDL files in a project tree. Constructing an instance starts a
 * worker thread that polls the export's shared work queue and, for each object, builds a DDL/SXML
 * pair from DBMS_METADATA, ALL_SOURCE text, dictionary queries filled into templates, hand-built
 * DBMS_SCHEDULER blocks, or an APEX export. The pair then passes a fixed chain of type-specific
 * transforms before it is formatted, given a snapshot trailer with a whitespace-insensitive SHA-1
 * hash, and written under src/database/<owner>/<type folder>. One connection per instance is
 * cloned lazily on the first object and given session transform parameters; the worker closes it
 * when its loop ends and then sets finished. The static hashing, saving and directory helpers are
 * also called with plain maps through saveObjects.
 */
package oracle.dbtools.extension.project.commands.export;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import oracle.arbori.util.DbObjNames;
import oracle.arbori.util.DictionaryViews;
import oracle.arbori.util.Pair;
import oracle.dbtools.arbori.Program;
import oracle.dbtools.arbori.ScriptException;
import oracle.dbtools.arbori.SqlProgram;
import oracle.dbtools.extension.apex.core.APEXExport;
import oracle.dbtools.extension.project.commands.stage.transforms.ObjectTypes;
import oracle.dbtools.extension.project.core.messages.GeneralMessages;
import oracle.dbtools.extension.project.core.settings.ProjectSettings;
import oracle.dbtools.extension.project.core.utils.Format;
import oracle.dbtools.parser.Lexer;
import oracle.dbtools.parser.LexerToken;
import oracle.dbtools.parser.ParseNode;
import oracle.dbtools.parser.Parsed;
import oracle.dbtools.parser.ParsingCancelled;
import oracle.dbtools.parser.Substitutions;
import oracle.dbtools.parser.Token;
import oracle.dbtools.parser.plsql.ParsedSql;
import oracle.dbtools.parser.plsql.SyntaxError;
import oracle.dbtools.raptor.newscriptrunner.ScriptExecutor;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;

/**
 * Responsibilities of this class:
 * return metadata for objects -- metadata and programmatic objects differ
 * ddl transforms (and related)
 */

public class DbmsMetadata {

    /**
     * Path segment under the project root that holds every exported object file; saveDbObject also
     * looks for it in absolute paths and keeps only what follows, so report entries are relative
     * to this directory.
     */
    final static String SRC_DATABASE = "/src/database";
    /**
     * Setting key read by the trigger, table, MLE, PL/SQL and scheduler code to decide whether
     * owner prefixes are kept or added; only a Boolean TRUE counts, so a missing setting behaves
     * as false.
     */
    final static String EXPORT_SET_TRANSFORM_EMIT_SCHEMA = "export.setTransform.emitSchema";
    /**
     * Shared by all instances; each init call takes its current value as the instance number used
     * in the worker thread's name and then increments it.
     */
    static int cnt = 0;
    /**
     * Checked by the worker loop before every poll and volatile, so a value written by another
     * thread ends the loop; the loop also sets it on a runner interruption or a CancelExport.
     */
    public volatile boolean quit = false;
    /**
     * Set by the worker in the finally block after the loop has ended and closing the connection
     * has been attempted, so callers can tell the worker has stopped.
     */
    public boolean finished = false;
    /**
     * Milliseconds spent in getMetadata, summed over all instances and added whether the query
     * succeeds or fails.
     */
    static long dbmsMetadataTiming = 0;
    /**
     * Milliseconds spent reading ALL_SOURCE in getPlsql, summed over all instances.
     */
    static long plsTiming = 0;
    /**
     * Shared script context: it supplies the connection to clone, the "runner" property checked
     * for interruption, and the target of every Report call; initMetadata locks on it while
     * cloning.
     */
    ScriptRunnerContext ctx;
    /**
     * Value taken from cnt in init; only used to name the worker thread.
     */
    int instance;
    Thread metadataThread;
    private static final String IGNORE_TABLE = "Ignore table";
    /**
     * Owning export: provides the work queue, project path, transform overrides, edition, API mode
     * flag and the report that gathers files, counts and errors.
     */
    Export export;
    /**
     * Null until the worker handles its first object; initMetadata then sets it once, and every
     * later query of this instance reuses it so the session-level transform parameters and edition
     * apply to all of them.
     */
    private Connection conn = null;
    /**
     * Rewrites dictionary view queries before they run; every hand-written dictionary query here
     * goes through translate, while the get_ddl/get_sxml select in getMetadata is run as built.
     */
    private final DictionaryViews dictViews;

    /**
     * The export's dictionary views and context are copied and init is called, so the worker
     * thread starts polling export.workQueue as soon as the constructor returns; the export's
     * queue and report must already exist.
     */
    public DbmsMetadata(Export export) {
        this.dictViews = export.dictViews;
        this.ctx = export.ctx;
        this.export = export;
        init();
    }

    /**
     * The DDL is hashed so that differences in whitespace alone leave the hash unchanged. Below
     * the size limit, the lexed tokens other than whitespace are joined, each preceded by one
     * space: "create  table\n t" and "create table t" both become " create table t" before
     * hashing.
     */
    public static String generateHash(String ddl) throws NoSuchAlgorithmException {
        // for ddl of 1,000,000 chars or more compute the sha1-hash directly on the ddl
        String normalized = ddl;
        if (ddl.length() < 1000000) {
            normalized="";

            // make ddl whitespace consistent
            List<LexerToken> src = Lexer.parse(ddl, true);
            for (LexerToken t : src) {
                if (t.type != Token.WS) {
                    normalized += " " + t.content;
                }
            }
        }
        // The digest covers the UTF-8 bytes of the normalized text, or of the raw DDL at or above
        // the limit, so in such large DDL a change in whitespace does change the hash.
        MessageDigest md = MessageDigest.getInstance("SHA-1");
        byte[] hash = md.digest(normalized.getBytes(StandardCharsets.UTF_8));
        String hashString= "";
        for (int i = 0; i < hash.length; i++) {
            // Each byte becomes two lowercase hex digits: adding 256 to the unsigned value forces
            // a three-digit hex string whose first digit is dropped, so 0x0a gives "10a" and then
            // "0a"; the 20 SHA-1 bytes always give 40 characters.
            hashString += Integer.toString(( hash[i] & 0xff ) + 256, 16).substring( 1 );
        }
        return hashString;
    }

    /**
     * The hash is computed on the DDL before the three newlines and the trailer are added, so the
     * trailer never feeds into its own hash. Values are inserted without escaping; getMetadata
     * JSON-escapes the SXML before it reaches here. For owner HR, type TABLE, name EMP and empty
     * SXML the file ends with -- sqlcl_snapshot {"hash":"<40
     * hex>","type":"TABLE","name":"EMP","schemaName":"HR","sxml":""}.
     */
    public static String appendSxmlAndHash(String owner, String objectType, String objectName, String ddl, String sxml) throws NoSuchAlgorithmException {
        // Null SXML, as passed by saveObjects and exportApex, becomes "", so the "sxml" key is
        // still written, with an empty value.
        if (sxml == null) {
            sxml = "";
        }
        String hashString = generateHash(ddl);
        ddl += "\n\n\n";
        ddl += "-- sqlcl_snapshot {";
        ddl += "\"hash\":\"" + hashString + "\",\"type\":\"" + objectType + "\",\"name\":\"" + objectName + "\",\"schemaName\":\"" + owner + "\"";

        if (sxml != null) {
            ddl += ",\"sxml\":\"";
            ddl += sxml;
            ddl += "\"";
        }
        ddl += "}";
        return ddl;
    }

    /*
     * saves a map of objects keyed by qualified name (owner.name) with the ddl as value
     */
    static void saveObjects(Map<String, String> object2ddl, String type, Export export) throws IOException {
        // Each key is lexed as owner, dot, name: "HR.EMP" gives the tokens HR, "." and EMP, so
        // indexes 0 and 2 yield "hr" and "emp" after lowercasing; keys must therefore be
        // qualified.
        for (String qualifiedName : object2ddl.keySet()) {
            List<LexerToken> src = Lexer.parse(qualifiedName);
            String owner = src.get(0).content.toLowerCase();
            String name = src.get(2).content.toLowerCase();
            String ddl = object2ddl.get(qualifiedName);
            // Formatting errors of any kind are swallowed and the unformatted DDL is kept; only
            // successful formats add to the report's format timing.
            try {
                long t1 = System.currentTimeMillis();
                ddl = Format.format(ddl);
                export.report.formatTiming += System.currentTimeMillis() - t1;
            } catch (Exception e) {
            }
            // Null SXML gives an empty "sxml" value, and the lowercased owner and name go into the
            // trailer as they are; a hash failure leaves the DDL without a trailer.
            try {
                ddl = DbmsMetadata.appendSxmlAndHash(owner, type, name, ddl, null);
            } catch (NoSuchAlgorithmException e) {
            }

            // The lowercased name also serves as the file name inside the owner's type folder.
            saveDbObject(export, owner, type, name, ddl);
        }
    }

    /**
     * Only the first 200 characters, or the whole DDL if it is shorter, are lexed to find a
     * "wrapped" token, so the word is looked for in the header and not deeper in the body.
     * Unwrapped sources are formatted unless they are MLE modules, whose text, JavaScript
     * included, is saved without formatting; a syntax error is recorded as a failed format and any
     * other failure as an error, and in both cases the unformatted DDL is kept.
     */
    static void saveDbObject(Export export, DbObj obj, Pair<String, String> ddlSxml) throws IOException {
        String ddl = ddlSxml.first();

        // do not format wrapped plsql
        int cut = 200;
        cut = Integer.min(cut, ddl.length());
        String prefix = ddl.substring(0, cut);
        LexerToken wrapped = null;
        List<LexerToken> prefSrc = Lexer.parse(prefix);
        for (LexerToken t : prefSrc) {
            if ("wrapped".equalsIgnoreCase(t.content)) {
                wrapped = t;
                break;
            }
        }

        if (wrapped == null && !"MLE_MODULE".equals(obj.type)) {
            try {
                long t1 = System.currentTimeMillis();
                ddl = Format.format_(ddl);
                export.report.formatTiming += System.currentTimeMillis() - t1;
            } catch (SyntaxError e) {
                export.report.addFailedFormat(obj, "Failed to format, syntax error");
            } catch (Exception e) {
                export.report.errors.put(obj, e.toString());
            }
        } else if (wrapped != null) {
            // For wrapped procedures, functions and libraries only the header is formatted: a
            // dummy body is appended so the header forms complete code for the formatter, the
            // result is cut at its first AS or RETURN token, and the original text from "wrapped"
            // onward is appended. Example: "create or replace procedure P wrapped a000..." is
            // formatted as "create or replace procedure P as begin null; end;", cut before "as",
            // and joined with "wrapped a000...". Wrapped objects of other types are saved
            // unformatted.
            String notWrapped=null;
            // format up until wrapped, then replace the output after wrapped with the original input
            if ("PROCEDURE".equals(obj.type)) {
                notWrapped = ddl.substring(0, wrapped.begin) + "as begin null; end;";
            } else
            if ("FUNCTION".equals(obj.type)) {
                // For functions the stub adds "return number", so the cut falls on that RETURN and
                // the whole stub is discarded.
                notWrapped = ddl.substring(0, wrapped.begin) + "return number as begin null; end;";
            } else
            if ("LIBRARY".equals(obj.type)) {
                notWrapped = ddl.substring(0, wrapped.begin) + "as static;";
            }
            if (notWrapped != null) {
                try {
                    String tmp = Format.format_(notWrapped);
                    int pos=-1;
                    List<LexerToken> tokens = Lexer.parse(tmp);
                    for (LexerToken t : tokens) {
                        if (t.content.equalsIgnoreCase("as") || t.content.equalsIgnoreCase("return")) {
                            pos = t.begin;
                            break;
                        }
                    }
                    // Any failure in this block, including pos staying -1 when neither AS nor
                    // RETURN was found, leaves ddl as it was.
                    ddl = tmp.substring(0, pos) + ddl.substring(wrapped.begin);
                } catch (Exception e) {}
            }
        }

        // In API mode the formatted DDL and the untouched SXML go back to the caller through
        // export.ret, keyed by the object; no trailer is added and no file is written.
        if (export.isAPI()) {
            export.ret.put(obj, new Pair<String, String>(ddl, ddlSxml.second()));
            return;
        }
        try {
            // triggers are saved without sxml
            String sxml = ddlSxml.second();
            // Trigger SXML is blanked here, after transformTrigger has already used it to find the
            // schemas.
            if ("TRIGGER".equals(obj.type)) {
                sxml = "";
            }
            // The trailer carries obj.name while the file uses obj.fileName; for ref constraints
            // the string overload then puts the file name into the trailer.
            ddl = appendSxmlAndHash(obj.owner, obj.type, obj.name, ddl, sxml);
        } catch (NoSuchAlgorithmException e) {
            export.report.errors.put(obj, e.getMessage());
            // On a hash failure the message is recorded and the original unformatted DDL is saved
            // without a trailer.
            ddl = ddlSxml.first();
        }
        saveDbObject(export, obj.owner, obj.type, obj.fileName, ddl);
    }

    /**
     * One file is written per extension under src/database/<owner>/<type folder>, with directories
     * created as needed; every relative file name goes into the report, while the object is
     * counted once even when an MLE module produces two files.
     */
    static void saveDbObject(Export export, String owner, String objectType, String fileName, String ddl) throws IOException {
        // For ref constraints the text after the first ,"name":" up to the next double quote is
        // replaced by the uppercased file name, so a file name "dept.emp" appears as "DEPT.EMP".
        if ("REF_CONSTRAINT".equals(objectType)) {
            String pattern = ",\"name\":\"";
            int begin = ddl.indexOf(pattern) + pattern.length();
            int end = ddl.indexOf('"', begin);
            ddl = ddl.substring(0, begin) + fileName.toUpperCase() + ddl.substring(end);
        }
        String path = DbmsMetadata.makeSrcDatabaseOwnerDir(export, owner);
        // A null type writes straight into the owner directory with no type folder;
        // filesExtensions then returns only ".sql".
        if (objectType != null) {
            // The folder is the type's plural from ObjectTypes, lowercased.
            path += File.separator + ObjectTypes.plural(objectType).toLowerCase();
            // TODO what about mixed case object types
            File f = new File(path);
            if (!f.exists()) {
                f.mkdirs();
            }
        }

        // MLE modules get a .sql file with the full DDL and a .js file holding only the text
        // extracted after AS.
        String[] exts = DbmsMetadata.filesExtensions(objectType);
        for (String ext : exts) {
            String contentToWrite = ddl;
            if ("MLE_MODULE".equals(objectType) && ".js".equals(ext)) {
                contentToWrite = DbmsMetadata.extractJsFromMleDdl(ddl);
            }
            File f = DbmsMetadata.createFileWDir(path, fileName, ext);
            // createFileWDir has already deleted any earlier file at this path, so a fresh empty
            // file is created before the writer opens it.
            f.createNewFile();
            String absolutePath = f.getAbsolutePath().replace(File.separatorChar, '/');
            // Separators are turned into '/' before "/src/database" is searched for, so
            // backslash-separated paths work as well: ".../src/database/hr/x/emp.sql" yields
            // "/hr/x/emp.sql", and the leading slash is then dropped to give "hr/x/emp.sql".
            int pos = absolutePath.indexOf(SRC_DATABASE) + SRC_DATABASE.length();
            String relativeFileName = absolutePath.substring(pos);
            if (relativeFileName.startsWith("/")) {
                relativeFileName = relativeFileName.substring(1);
            }
            export.report.files.add(relativeFileName);
            // The writer is closed whether or not the write succeeds.
            try (FileWriter fw = new FileWriter(f.getAbsoluteFile());
                 BufferedWriter bw = new BufferedWriter(fw)) {
                bw.write(contentToWrite);
            }
        }
        // The count key is built from the file name, not the object name.
        export.report.incrTypeCnt(new DbObj(owner, fileName, objectType));
    }

    /**
     * Creates, when missing, <project>/src, <project>/src/database and the owner directory, and
     * returns the last; the owner is lowercased, so "HR" maps to <project>/src/database/hr.
     */
    static String makeSrcDatabaseOwnerDir(Export export, String owner) {
        String path = export.projectPath + "/src";
        File f = new File(path);
        if (!f.exists()) {
            f.mkdirs();
        }

        path = export.projectPath + SRC_DATABASE;
        f = new File(path);
        if (!f.exists()) {
            f.mkdirs();
        }
        path += File.separator + owner.toLowerCase();
        f = new File(path);
        if (!f.exists()) {
            f.mkdirs();
        }
        return path;
    }

    // TODO
    // how to deal with file names that are actually mixed-case and e.g. have "/" such as
    // blockIndex/id1 where actual object name is BlockIndex/id1
    static File createFileWDir(String path, String objectName, String ext) {
        // TODO what about mixed case file names
        boolean isCaseSensitive = false;
        // The object name is split on "/" and every segment lowercased, so names with slashes
        // become nested directories: path ".../x", name "A/B" and extension ".sql" create the
        // directory ".../x/a" and return ".../x/a/b.sql". Empty segments from leading or doubled
        // slashes are dropped by StringTokenizer, and an empty name returns null.
        StringTokenizer st = new StringTokenizer(objectName, "/", false);
        File f = null;
        while (st.hasMoreElements()) {
            String token = st.nextToken();

            if (!isCaseSensitive) {
                token = token.toLowerCase();
            }

            path += "/" + token;
            if (!st.hasMoreElements()) {
                path += ext;
            }

            f = new File(path);
            // Segments before the last become directories; the last one gets the extension and is
            // not created here, the caller creates it.
            if (!f.exists() && st.hasMoreElements()) {
                f.mkdirs();
            }

            // an existing file at the final path is replaced
            if (f.exists() && !st.hasMoreElements()) {
                f.delete();
            }
        }
        return f;
    }

    /**
     * The order of the returned extensions is the order in which saveDbObject writes the files.
     */
    static String[] filesExtensions(String objectType) {
        if ("MLE_MODULE".equals(objectType)) {
            return new String[]{".sql", ".js"};
        } else {
            return new String[]{".sql"};
        }
    }

    /**
     * The placeholder "$" plus the column name is replaced by that column's value from the current
     * row. A null value, or "accessed locally" in any letter case, becomes empty. Any failure,
     * such as a missing column or no current row, leaves the template unchanged with the
     * placeholder still in it. Example: directory_path "/u01/data" turns "as '$directory_path'"
     * into "as '/u01/data'".
     */
    private static String editTemplate(String template, String pattern, ResultSet rs) {
        try {
            String tmp = rs.getString(pattern);
            if (tmp == null) {
                tmp = "";
            } else if (tmp.equalsIgnoreCase("accessed locally")) {
                tmp = "";
            }
            template = template.replace("$" + pattern, tmp);
        } catch (Exception e) {
        }
        return template;
    }

    /**
     * Turns dictionary type names into DBMS_METADATA type names: the four special names are mapped
     * first, then spaces become underscores, so "PACKAGE" gives "PACKAGE_SPEC", "PACKAGE BODY"
     * gives "PACKAGE_BODY", "MATERIALIZED VIEW" gives "MATERIALIZED_VIEW" and "MLE ENVIRONMENT"
     * gives "MLE_ENV"; names already in that form, such as "PACKAGE_SPEC", come back unchanged.
     */
    public static String toMetadataTypeName(String typ) {
        String ret = typ;
        if ("DOMAIN".equals(ret)) ret = "SQL_DOMAIN";
        if ("PACKAGE".equals(ret)) ret = "PACKAGE_SPEC";
        if ("TYPE".equals(ret)) ret = "TYPE_SPEC";
        if ("MLE ENVIRONMENT".equals(ret)) {
            ret = "MLE_ENV";
        }
        ret = ret.replace(' ', '_');
        return ret;
    }

    /**
     * Orders nodes by their source text using String.compareTo, which compares character codes, so
     * "CONSTRAINT B" sorts before "CONSTRAINT a".
     */
    private static int compare(ParseNode p1, ParseNode p2, ParsedSql target) {
        String s1 = target.content(p1);
        String s2 = target.content(p2);
        return s1.compareTo(s2);
    }

    /**
     * @param ddl mle module object ddl
     * @return js code content extracted from ddl or null if no js content found in it
     */
    static String extractJsFromMleDdl(String ddl) {
        // find the location of the as keyword
        List<LexerToken> src = Lexer.parse(ddl);
        // The result runs from two characters past the first AS token lexed as an identifier up to
        // the last "/" in the whole DDL. For "create mle module M language javascript as export
        // function f(){}\n/" it is " export function f(){}\n", leading whitespace included. When
        // no such AS token exists the result stays null.
        String jsContent = null;
        int i = -1;
        for (LexerToken t : src) {
            i++;
            if (t.content.toUpperCase().equals("AS") && t.type.name().equals("IDENTIFIER")) {
                int asIndex = src.get(i).begin + 2;
                int endIndex = ddl.lastIndexOf("/");
                jsContent = ddl.substring(asIndex, endIndex);
                break;
            }
        }

        return jsContent;
    }

    /**
     * Make sure any single quotes are escaped
     */
    private static String sanitize(String input) {
        // Each lexed quoted string is replaced by its token text with one more single quote on
        // each side, so 'x' becomes ''x''; text outside such tokens is copied unchanged. Callers
        // wrap the whole result in single quotes, where ''x'' reads as a quoted x inside the outer
        // literal.
        List<LexerToken> src = Lexer.parse(input);
        Substitutions s = new Substitutions(input);
        for (LexerToken t : src) {
            if (t.type == Token.QUOTED_STRING) {
                s.put(t.begin, t.end, "'" + t.content + "'");
            }
        }
        return s.transformInput();
    }

    /**
     * Doubles single quotes so that the value can be placed inside a sql string literal
     */
    private static String literal(String value) {
        // Every single quote is doubled, so O'Brien becomes O''Brien; a null value becomes the
        // four letters null through String.valueOf.
        return String.valueOf(value).replace("'", "''");
    }

    /**
     * Sets up the session once per instance, on the first object handled. Parameters come from the
     * export.setTransform settings; each key keeps the part after its last dot and goes through
     * toKabobCase. Each entry becomes one SET_TRANSFORM_PARAM call on SESSION_TRANSFORM inside a
     * single anonymous block, e.g.
     * DBMS_METADATA.SET_TRANSFORM_PARAM(DBMS_METADATA.SESSION_TRANSFORM,'INSERT',false); string
     * values are wrapped in single quotes and other values use their toString text.
     */
    private void initMetadata() throws SQLException {
        if (conn == null) {
            Map<String, Object> dbmsMetadataParameters = new HashMap<String, Object>();
            Map<String, Object> configs = ProjectSettings.getConfigSubMap("export.setTransform");

            // ddl parameters supplied with the export take precedence over the settings
            if (export.ddlParams != null) {
                // ddlParams replaces the settings map as a whole, so settings that it does not
                // contain are not applied.
                configs = export.ddlParams;
            }
            // strip the key prefix
            for (String key : configs.keySet()) {
                // "export.setTransform.emitSchema" keeps "emitSchema"; a key without a dot is kept
                // whole because lastIndexOf returns -1.
                int dotPos = key.lastIndexOf('.');
                dbmsMetadataParameters.put(ProjectSettings.toKabobCase(key.substring(dotPos + 1)), configs.get(key));
            }

            // These two are forced off after the configured values, overriding anything set for
            // them.
            dbmsMetadataParameters.put("ref_constraints", false);
            dbmsMetadataParameters.put("insert", false);
            try {
                // Cloning is serialised on the shared context so instances do not clone at the
                // same time; if cloning fails the context's current connection is used, and the
                // worker's cleanup leaves that one open.
                synchronized (ctx) {
                    conn = ctx.cloneCLIConnection();
                }
            } catch (SQLException e) {
                conn = ctx.getCurrentConnection();
            }

            String transform="begin\n";
            for (String param : dbmsMetadataParameters.keySet()) {
                Object object = dbmsMetadataParameters.get(param);
                if (object instanceof String) {
                    object = "'" + object + "'";
                }
                transform+=" DBMS_METADATA.SET_TRANSFORM_PARAM(DBMS_METADATA.SESSION_TRANSFORM,'" + param.toUpperCase() + "'," + object + "); \n     ";
            }
            transform+="end;";
            // The transform block and the edition switch run on the connection that all later
            // get_ddl calls use, so both settings apply to every object of this instance; the
            // edition is inserted into the statement as given.
            try (Statement stmt = conn.createStatement()) {
                stmt.execute(transform);
                stmt.execute("ALTER SESSION SET EDITION = " + export.edition);
            }
        }
    }

    /**
     * The SXML passes through unchanged; the effect of the string overload is on obj.fileName.
     */
    private Pair<String, String> transformRefConstraint(Pair<String, String> ddlSxml, DbObj obj) {
        return new Pair<String, String>(transformRefConstraint(ddlSxml.first(), obj), ddlSxml.second());
    }

    /**
     * Only ref constraints with system-generated names, those starting with SYS_C, are touched,
     * and the DDL itself is returned unchanged. The rule program collects the table name and the
     * identifiers in the references clause, and their dot-joined text becomes obj.fileName, which
     * saveDbObject uses for the file and the trailer name. Two matches A and B give the file name
     * "A.B". ScriptException and IOException are ignored and keep the old name.
     */
    String transformRefConstraint(String ddl, DbObj obj) {
        if ("REF_CONSTRAINT".equals(obj.type) && obj.name.startsWith("SYS_C")) {
            // extract parent table name and unique constraint index name.
            ParsedSql target = new ParsedSql(ddl);
            String prg =
                    "table: " +
                            "[node) table ->\n" +
                            "references: [node) identifier & [node^) references_clause ->\n" +
                            ""
            ;
            try {
                final List<String> tmp = new LinkedList<String>();
                Program program = new SqlProgram(prg);
                program.eval(target, new Object() {
                    public void table(Parsed target, Map<String, ParseNode> tuple) {
                        String content = tuple.get("node").content(target.getSrc());
                        // A quoted identifier loses its first and last characters, so "Emp" in
                        // double quotes becomes Emp.
                        if (content.indexOf('"') == 0) {
                            content = content.substring(1, content.length() - 1);
                        }
                        tmp.add(content);
                    }

                    public void references(Parsed target, Map<String, ParseNode> tuple) {
                        String content = tuple.get("node").content(target.getSrc());
                        if (content.indexOf('"') == 0) {
                            content = content.substring(1, content.length() - 1);
                        }
                        tmp.add(content);
                    }
                });
                String newName = "";
                for (String t : tmp) {
                    newName += t + ".";
                }
                // If the query found nothing, the file name stays unchanged. Otherwise the file
                // name becomes the matched names joined by dots.
                if (!newName.isEmpty()) {
                    // The trailing dot left by the join is removed.
                    newName = newName.substring(0, newName.length() - 1);
                    obj.fileName = newName;
                }
            } catch (ScriptException | IOException e1) {
            }
        }
        return ddl;
    }

    private Pair<String, String> transformMLE(Pair<String, String> ddlSxml, DbObj obj) {
        return new Pair<String, String>(transformMLE(ddlSxml.first(), obj), ddlSxml.second());
    }

    /**
     * Two separate fixes: MLE module text under 10,000 characters is cut after a slash found as
     * its next-to-last token, and, unless schemas are emitted, MLE environment text loses the
     * owner prefix of each MODULE reference after IMPORTS.
     */
    String transformMLE(String ddl, DbObj obj) {
        boolean emit_schema = (Boolean.TRUE.equals(ProjectSettings.getSettingAsBoolean(EXPORT_SET_TRANSFORM_EMIT_SCHEMA)));
        if ("MLE_MODULE".equals(obj.type)) {
            // cut the ddl after a trailing slash

            if (ddl.length() < 10000) {
                ParsedSql target = new ParsedSql(ddl);
                List<LexerToken> src = target.getSrc();
                // subList(size - 2, size - 1).get(0) is the next-to-last token; everything after
                // its end is cut when it is "/".
                LexerToken last1 = src.subList(src.size() - 2, src.size() - 1).get(0);
                if ("/".equals(last1.content)) {
                    ddl = ddl.substring(0, last1.end);
                }
            }
        }

        if ("MLE_ENV".equals(obj.type) && !emit_schema) {
            // in DDL look for: "IMPORTS" "MODULE" owner "." module_name, remove owner, period, leaving only module_name
            List<LexerToken> src = Lexer.parse(ddl);
            boolean inImports = false;
            StringBuilder newDdl = new StringBuilder();
            int lastPos = 0;
            for (int i = 0; i < src.size(); i++) {
                LexerToken token = src.get(i);
                String tokenContent=token.content;
                if (!inImports && "IMPORTS".equalsIgnoreCase(tokenContent) && "IDENTIFIER".equals(token.type.name())) {
                    inImports = true;
                }
                // The tokens one and three places after MODULE are taken as the owner and the
                // module name, with the dot between them; text up to the owner is copied, then the
                // module name, and copying resumes after it. Example: imports ('m' module HR.UTIL)
                // becomes imports ('m' module UTIL). The (i + 3) < size test makes sure both
                // tokens exist, and i moves past the module token. inImports is never reset, so
                // every later MODULE identifier is handled the same way.
                if (inImports && ("MODULE".equalsIgnoreCase(tokenContent)) && (i+3)<src.size() && "IDENTIFIER".equals(token.type.name())) {
                    LexerToken schema = src.get(i+=1);
                    LexerToken module = src.get(i+=2);
                    newDdl.append(ddl.substring(lastPos, schema.begin));
                    newDdl.append(module.content);
                    lastPos = module.end;
                }
            }
            // The text after the last rewritten module is appended unchanged; with no match the
            // whole DDL is copied.
            newDdl.append(ddl.substring(lastPos, ddl.length()));
            ddl = newDdl.toString();
        }

        return ddl;
    }

    Pair<String, String> transformSequence(Pair<String, String> ddlSxml, DbObj obj) {
        if ("SEQUENCE".equals(obj.type)) {
            String ddl = ddlSxml.first();
            List<LexerToken> src = Lexer.parse(ddl);
            int begin = -1;
            int end = -1;
            String digits = "";
            for (LexerToken t : src) {
                if (begin == -1 && "start".equalsIgnoreCase(t.content)) {
                    begin = t.begin;
                } else if (0 < begin && t.type == Token.DIGITS) {
                    end = t.end;
                    digits = t.content;
                    break;
                }
            }
            String replacement = "/* start with n */";
            ddl = ddl.substring(0, begin) + replacement + ddl.substring(end);
            String sxml = ddlSxml.second();

            begin = sxml.indexOf("<START_WITH>");
            end = sxml.indexOf("</START_WITH>") + "</START_WITH>".length();
            sxml = sxml.substring(0, begin) + sxml.substring(end);
            return new Pair<String, String>(ddl, sxml);
        }
        return ddlSxml;
    }

    /**
     * In RDBMS diff projects the first quoted string of the directory DDL, which in text from
     * getDirectory is the directory path, is replaced by a fixed literal.
     */
    Pair<String, String> transformDirectory(Pair<String, String> ddlSxml, DbObj obj) {
        if ("DIRECTORY".equals(obj.type) && ExportCommand.isRdbmsDiffProject()) {
            String ddl = ddlSxml.first();
            List<LexerToken> src = Lexer.parse(ddl);
            int begin = -1;
            int end = -1;
            for (LexerToken t : src) {
                if (t.type == Token.QUOTED_STRING) {
                    begin = t.begin;
                    end = t.end;
                    break;
                }
            }
            // to make sure two different builds dont produce unneeded diff
            ddl = ddl.substring(0, begin) + "'/ade/b/0123456789/oracle/rdbms/admin'" + ddl.substring(end);
            return new Pair<String, String>(ddl, ddlSxml.second());
        }
        return ddlSxml;
    }

    /**
     * In RDBMS diff projects the trimmed operator DDL, its final character dropped, is run through
     * EXECUTE IMMEDIATE in an anonymous block: the error bound to dependent_objects is ignored,
     * any other error is written to the trace file and raised again. The block ends with "/" so it
     * runs as one script unit.
     */
    Pair<String, String> transformOperator(Pair<String, String> ddlSxml, DbObj obj) {
        if ("OPERATOR".equals(obj.type) && ExportCommand.isRdbmsDiffProject()) {
            String ddl = ddlSxml.first().trim();
            ddl = ddl.substring(0, ddl.length() - 1);
            ddl = "declare\n" +
                    "  dependent_objects exception;\n" +
                    "  pragma exception_init(dependent_objects, -29809);\n" +
                    "begin\n" +
                    "execute immediate '" + ddl + "';\n" +
                    "  exception\n" +
                    "    when dependent_objects then NULL;\n" +
                    "    when others then\n" +
                    "      SYS.DBMS_SYSTEM.KSDWRT(SYS.DBMS_SYSTEM.TRACE_FILE,\n" +
                    "                             'EXCEPTION[prvtoper.sql(' || $$PLSQL_LINE || ')8]: ' || SQLERRM); RAISE;\n" +
                    "      return;\n" +
                    "end;\n" +
                    "/";
            return new Pair<String, String>(ddl, ddlSxml.second());
        }
        return ddlSxml;
    }

    /**
     * Makes sure a type spec has ";" before its closing "/". The span from the last ")" to the
     * last "/" is checked, and when it has no ";" one is inserted before the last newline in it.
     * Example: "create type T as object (a number)\n/" has the span ")\n" with its newline at
     * offset 1, giving "...(a number);\n/". When no ")" comes before the last "/", the original
     * untrimmed DDL is returned.
     */
    Pair<String, String> transformType(Pair<String, String> ddlSxml, DbObj obj) {
        if ("TYPE_SPEC".equals(obj.type)) {
            String ddl = ddlSxml.first().trim();
            int lastParen = ddl.lastIndexOf(")");
            int lastSlash = ddl.lastIndexOf("/");
            if (0 < lastParen && lastParen < lastSlash) {
                String medium = ddl.substring(lastParen, lastSlash);
                int is = medium.indexOf(';');
                if (is < 0) {
                    int nl = medium.lastIndexOf('\n');
                    // A span with no newline after the ")" gets no semicolon.
                    if (0 < nl) {
                        ddl = ddl.substring(0, lastParen + nl) + ";" + ddl.substring(lastParen + nl);
                    }

                }
                return new Pair<String, String>(ddl, ddlSxml.second());
            }
        }
        return ddlSxml;
    }

    /**
     * Parts of materialized view DDL are deleted: the rule program marks outermost
     * physical_properties and physical_attributes_clause nodes, parents of an alter_trigger node,
     * and the grandparent of a matched SEGMENT token, and the delete rule replaces each marked
     * node with "". A script failure is only a warning, and the substitutions collected so far are
     * still applied.
     */
    private Pair<String, String> transformMV(Pair<String, String> ddlSxml, DbObj obj) {
        if (!"MATERIALIZED_VIEW".equals(obj.type)) return ddlSxml;
        String ddl = ddlSxml.first();
        ParsedSql target = new ParsedSql(ddl);
        final Substitutions replace = new Substitutions(target);
        String prg =
                "physical_properties: [node) physical_properties \n" +
                        "       &  ![node^) physical_properties \n" +
                        "; \n" +
                        "physical_attributes_clause: [node) physical_attributes_clause \n" +
                        "       &  ![node^) physical_attributes_clause \n" +
                        "; \n" +
                        "alter_trigger: [child) alter_trigger \n" +
                        "       &  child^= node \n" +
                        "; \n" +
                        "rollback_segment: [gchild) 'SEGMENT' & [gchild^-1) 'USING'\n" +
                        "                               &  gchild^^= node \n" +
                        "; \n" +
                        "tmp: physical_properties | alter_trigger | physical_attributes_clause | rollback_segment\n" +
                        "; \n" +
                        "delete: [*[)) node(tmp)->";

        try {
            Program program = new SqlProgram(prg);
            program.eval(target, new Object() {
                public void delete(Parsed target, Map<String, ParseNode> tuple) {
                    ParseNode node = tuple.get("node");
                    replace.replace(node, "");
                }
            });
        } catch (ScriptException | IOException e) {
            Report.warning(ctx, e);
        }
        ddl = replace.transformInput();
        String sxml = ddlSxml.second();
        // The SUBQUERY element is cut out of the SXML from its start tag through its end tag.
        int from = sxml.indexOf("<SUBQUERY>");
        int to = sxml.indexOf("</SUBQUERY>") + "</SUBQUERY>".length();
        sxml = sxml.substring(0, from) + sxml.substring(to);
        return new Pair<String, String>(ddl, sxml);
    }

    /**
     * The original SXML is passed both to the string overload, which reads schemas from it, and on
     * in the result.
     */
    private Pair<String, String> transformTrigger(Pair<String, String> ddlSxml, DbObj obj) {
        String ddl = transformTrigger(ddlSxml.first(), ddlSxml.second(), obj);
        return new Pair<String, String>(ddl, ddlSxml.second());
    }

    /**
     * Schema prefixes in trigger DDL are adjusted. The rule program records, keeping the last
     * match of each, the trigger's owner identifier followed by ".", the trigger name identifier,
     * a table owner after ON followed by ".", and a table name after ON with no dot after it. The
     * owners used are read from the SXML rather than from the DDL.
     */
    private String transformTrigger(String ddl, String sxml, DbObj obj) {
        if (!"TRIGGER".equals(obj.type)) return ddl;
        ParsedSql target = new ParsedSql(ddl);
        final Substitutions replace = new Substitutions(target);
        boolean emit_schema = (Boolean.TRUE.equals(ProjectSettings.getSettingAsBoolean(EXPORT_SET_TRANSFORM_EMIT_SCHEMA)));
        String prg =
                "triggerOwner: [node) identifier & [node+1) '.'\n" +
                        "              & [node^) decl_id\n" +
                        "              & [node^^) trigger\n" +
                        "->\n" +
                        "tableOwner: [node^) dml_event_clause & \n" +
                        "            [node-1) 'ON' &  [node) identifier & [node+1) '.'\n" +
                        "->\n" +
                        "trigger: [node) decl_id & [node) identifier & \n" +
                        "         [node^) trigger\n" +
                        "->\n" +
                        "table: [node^) dml_event_clause & \n" +
                        "      (  [node-1) 'ON' &  [node) identifier & ![node+1) '.'\n" +
                        "      )\n" +
                        "->\n" +
                        "";

        try {
            final ParseNode[] table = new ParseNode[1];
            final ParseNode[] trigger = new ParseNode[1];
            final ParseNode[] tableOwner = new ParseNode[1];
            final ParseNode[] triggerOwner = new ParseNode[1];

            Program program = new SqlProgram(prg);
            program.eval(target, new Object() {
                public void trigger(Parsed target, Map<String, ParseNode> tuple) {
                    trigger[0] = tuple.get("node");
                }

                public void table(Parsed target, Map<String, ParseNode> tuple) {
                    table[0] = tuple.get("node");
                }

                public void triggerOwner(Parsed target, Map<String, ParseNode> tuple) {
                    triggerOwner[0] = tuple.get("node");
                }

                public void tableOwner(Parsed target, Map<String, ParseNode> tuple) {
                    tableOwner[0] = tuple.get("node");
                }
            });

            // there is a part of the sxml that looks like: <SCHEMA>A</SCHEMA>
            String key = "<SCHEMA>";
            // schema1 is read from the first <SCHEMA> element (the trigger owner) and schema2 from
            // the second one (the owner of the table the trigger is on).
            int start = sxml.indexOf(key) + key.length();
            int end = sxml.indexOf("</SCHEMA>", start);
            // The first SCHEMA element gives the trigger owner and the second the table owner. A
            // missing tag makes indexOf return -1, so start becomes 7, below the key length 8, and
            // the fallback is used: obj.owner for the first schema, the first schema for the
            // second. <SCHEMA>HR</SCHEMA>...<SCHEMA>APP</SCHEMA> gives HR and APP.
            String schema1 = key.length() <= start && start <= end ? sxml.substring(start, end) : obj.owner;
            start = sxml.indexOf(key, end) + key.length();
            end = sxml.indexOf("</SCHEMA>", start);
            String schema2 = key.length() <= start && start <= end ? sxml.substring(start, end) : schema1;
            // With schemas emitted, the first schema and a dot are inserted before the trigger
            // name and the second schema and a dot before the unqualified table name.
            if (trigger[0] != null && emit_schema) {
                int pos = target.getSrc().get(trigger[0].from).begin;
                replace.put(pos, pos, schema1 + ".");
            }
            // Existing owner prefixes are replaced with the SXML schemas only when the two schemas
            // differ.
            if (triggerOwner[0] != null && emit_schema && !schema1.equals(schema2)) {
                replace.replace(triggerOwner[0], schema1);
            }
            if (table[0] != null && emit_schema) {
                int pos = target.getSrc().get(table[0].from).begin;
                replace.put(pos, pos, schema2 + ".");
            }
            if (tableOwner[0] != null && emit_schema && !schema1.equals(schema2)) {
                replace.replace(tableOwner[0], schema2);
            }
            // Without emitted schemas and with equal schemas, the table owner and its dot are
            // removed: the range runs from the owner's first token to the end of the token just
            // after the owner node, which is the dot, so "ON HR.EMP" becomes "ON EMP". The
            // trigger's own owner prefix is left alone in this case.
            if (tableOwner[0] != null && !emit_schema && schema1.equals(schema2)) {
                replace.replace(target.getSrc().get(tableOwner[0].from).begin, target.getSrc().get(tableOwner[0].to).end, "");
            }
        } catch (ScriptException | IOException e) {
            Report.warning(ctx, e);
        } catch (Throwable e) {
            Report.debug(ctx, ddl);
            Report.processException(ctx, e, obj);
        }

        ddl = replace.transformInput();
        return ddl;
    }

    // sorts constraint clauses and indexes, removes identity options
    // and the owner prefix of function calls into the table's own schema
    private Pair<String, String> transformTable(Pair<String, String> ddlSxml, DbObj obj) {
        // Tables containing a usage clause are skipped. First an unsupported-type marker is
        // replaced: "***UNSUPPORTED DATA TYPE" becomes UNDEFINED when its closing "***" starts
        // within 10 characters after the marker, so "c ***UNSUPPORTED DATA TYPE***" becomes "c
        // UNDEFINED".
        if (!"TABLE".equals(obj.type)) return ddlSxml;
        boolean emit_schema = (Boolean.TRUE.equals(ProjectSettings.getSettingAsBoolean(EXPORT_SET_TRANSFORM_EMIT_SCHEMA)));
        String ddl = ddlSxml.first();
        String undefined = "***UNSUPPORTED DATA TYPE";
        String endDelim = "***";
        int pos = ddl.indexOf(undefined);
        if (0 < pos) {
            int end = ddl.indexOf(endDelim, pos + undefined.length());
            if (pos < end && end < pos + undefined.length() + 10) {
                ddl = ddl.substring(0, pos) + "UNDEFINED" + ddl.substring(end + endDelim.length());
            }
        }

        ParsedSql target = new ParsedSql(ddl);
        String prg =
                "usage_clauses: [node) usage_clause \n" +
                        "->\n" +
                        "constraint_clause: [node) constraint_clauses \n" +
                        "->\n" +
                        "create_index: [node) create_index \n" +
                        "->\n" +
                        "identity_options: [node) identity_options & ![node^) identity_options \n" +
                        "->\n" +
                        "dotted_function_call: [node) dotted_expr & [node^) function_call \n" +
                        "->\n" +
                        "";
        // The rule program feeds five collectors: the usage clause flag, the statement two levels
        // above each constraint_clauses node, the parent statement of each create_index, outermost
        // identity_options nodes, which are deleted, and owner-qualified function calls. Each pair
        // of lists receives the same nodes in document order; one copy is sorted later, the other
        // keeps the original slots.
        final List<ParseNode> constraintStatements = new LinkedList<ParseNode>();
        final List<ParseNode> orderedConstraints = new LinkedList<ParseNode>();
        final List<ParseNode> indexStatements = new LinkedList<ParseNode>();
        final List<ParseNode> orderedIndexes = new LinkedList<ParseNode>();
        final boolean[] usageClauseFound = new boolean[1];
        usageClauseFound[0] = false;
        final Substitutions replace = new Substitutions(target);
        try {
            Program program = new SqlProgram(prg);
            program.eval(target, new Object() {
                public void usage_clauses(Parsed target, Map<String, ParseNode> tuple) {
                    usageClauseFound[0] = true;
                }

                public void constraint_clause(final Parsed target, Map<String, ParseNode> tuple) {
                    constraintStatements.add(tuple.get("node").parent().parent());
                    orderedConstraints.add(tuple.get("node").parent().parent());
                }

                public void create_index(Parsed target, Map<String, ParseNode> tuple) {
                    indexStatements.add(tuple.get("node").parent());
                    orderedIndexes.add(tuple.get("node").parent());
                }

                public void identity_options(Parsed target, Map<String, ParseNode> tuple) {
                    replace.replace(tuple.get("node"), "");
                }

                public void dotted_function_call(Parsed target, Map<String, ParseNode> tuple) {
                    // Unless schemas are emitted, a call such as HR.NEXT_ID(...) in a table owned
                    // by HR becomes NEXT_ID(...): the first token goes through
                    // DbObjNames.handleMixedCase and is compared with the owner, and the whole
                    // dotted expression is replaced by its last token. Calls qualified by another
                    // schema keep their prefix.
                    if (emit_schema) return;
                    // replace owner.function with function when the owner is the object's own schema
                    String functionName = target.getSrc().get(tuple.get("node").to - 1).content;
                    String schema = target.getSrc().get(tuple.get("node").from).content;
                    // handle mixed case
                    if (!DbObjNames.handleMixedCase(schema).equals(obj.owner)) return;
                    replace.replace(tuple.get("node"), functionName);
                }
            });
        } catch (AssertionError e) {
            // An assertion error from the evaluation becomes SkipObject, which the worker logs as
            // a skipped object.
            throw new SkipObject(e.getMessage());
        } catch (ScriptException | IOException e) {
            Report.warning(ctx, e.getMessage());
        }

        // The flag is checked after evaluation, so a usage clause anywhere in the DDL skips the
        // table and discards the collected substitutions.
        if (usageClauseFound[0]) {
            throw new SkipObject("found usage clause");
        }

        Collections.sort(orderedConstraints, new Comparator<ParseNode>() {
            @Override
            public int compare(ParseNode p1, ParseNode p2) {
                return DbmsMetadata.compare(p1, p2, target);
            }
        });
        // Sorted text is written back slot by slot: the i-th statement in document order receives
        // the text of the i-th statement in sorted order, so constraints B then A in the DDL come
        // out as A then B.
        for (int i = 0; i < orderedConstraints.size(); i++) {
            replace.put(constraintStatements.get(i), target.content(orderedConstraints.get(i)));
        }

        Collections.sort(orderedIndexes, new Comparator<ParseNode>() {
            @Override
            public int compare(ParseNode p1, ParseNode p2) {
                return DbmsMetadata.compare(p1, p2, target);
            }
        });
        // Index statements are reordered the same way, independently of the constraints.
        for (int i = 0; i < orderedIndexes.size(); i++) {
            replace.put(indexStatements.get(i), target.content(orderedIndexes.get(i)));
        }

        ddl = replace.transformInput();
        // remove the identity generation details from the sxml
        String sxml = ddlSxml.second();
        // The SXML is cut from the GENERATION start tag through the first </SCALE> after it,
        // inclusive; both must be found at a position above 0, otherwise the SXML is kept.
        int begin = sxml.indexOf("<GENERATION>");
        int end = sxml.indexOf("</SCALE>", begin);
        if (0 < begin && 0 < end) {
            sxml = sxml.substring(0, begin) + sxml.substring(end + "</SCALE>".length());
        }

        return new Pair<String, String>(ddl, sxml);
    }

    /**
     * View DDL: with the sqlterminator setting, a ";" line is appended unless the last lexed token
     * is an operation token, so "select 1 from dual" becomes "select 1 from dual\n;"; a ";" ending
     * the last line comment is then dropped. A cancelled parse leaves the DDL as it was at that
     * point.
     */
    private Pair<String, String> transformView(Pair<String, String> ddlSxml, DbObj obj) {
        if (!"VIEW".equals(obj.type)) return ddlSxml;
        String ddl = ddlSxml.first();
        if (ProjectSettings.getSettingAsBoolean("export.setTransform.sqlterminator")) {
            ArrayList<LexerToken> src = new ArrayList<LexerToken>();
            ArrayList<LexerToken> fullSrc = new ArrayList<LexerToken>();
            try {
                new Lexer().doParse(ddl, 1087, "", src, fullSrc, null);
                LexerToken last = src.get(src.size() - 1);
                if (last.type != Token.OPERATION) {
                    ddl += "\n;";
                }
                LexerToken lastLineComment = null;
                for (LexerToken t : fullSrc) {
                    if (t.type == Token.LINE_COMMENT) {
                        lastLineComment = t;
                    }
                }
                // drop a semicolon ending the last line comment
                if (lastLineComment != null) {
                    int pos = lastLineComment.content.lastIndexOf(";");
                    // pos indexes the last ";" in the comment text; the test holds only when that
                    // ";" is the comment's final character.
                    if (lastLineComment.begin + pos == lastLineComment.end - 1) {
                        ddl = ddl.substring(0, lastLineComment.begin + pos) + ddl.substring(lastLineComment.begin + pos + 1);
                    }
                }
            } catch (ParsingCancelled cancelled) {
            }
        }
        // With formatting disabled, each space followed by a newline becomes a single space,
        // joining the lines: "a, \nb" becomes "a, b".
        if (!ProjectSettings.getSettingAsBoolean("export.format.enable")) {
            ddl = ddl.replace(" \n", " ");
        }
        String sxml = ddlSxml.second();
        return new Pair<String, String>(ddl, sxml);
    }

    /**
     * Queue and queue table DDL: every DBMS_AQADM not already preceded by "SYS." is qualified, so
     * "DBMS_AQADM.CREATE_QUEUE" becomes "SYS.DBMS_AQADM.CREATE_QUEUE" while "SYS.DBMS_AQADM" stays
     * as it is; the \b boundaries leave longer names such as XDBMS_AQADM alone. A "/" line is then
     * appended.
     */
    Pair<String, String> transformAQ(Pair<String, String> ddlSxml, DbObj obj) {
        if (!"AQ_QUEUE".equals(obj.type) && !"AQ_QUEUE_TABLE".equals(obj.type)) return ddlSxml;
        String ddl = ddlSxml.first();
        ddl = ddl.replaceAll("(?<!SYS\\.)\\bDBMS_AQADM\\b", "SYS.DBMS_AQADM");
        ddl += "\n/";
        String sxml = ddlSxml.second();
        // For queue tables, when the storage setting is off and the text contains storage_clause,
        // the first storage_clause identifier and everything through the next comma token are
        // removed, so an argument like "storage_clause => '...'," disappears. A comma inside the
        // quoted value belongs to the string token and does not end the cut. The text returned
        // here already has the "/" appended.
        if ("AQ_QUEUE_TABLE".equals(obj.type) && !ProjectSettings.getSettingAsBoolean("export.setTransform.storage") && ddl.contains("storage_clause")) {
            List<LexerToken> tokens = Lexer.parse(ddl);
            Substitutions subs = new Substitutions(ddl);
            boolean isStorageClause = false;  // identifies whether we are inside storage clause
            int begin = 0;
            int end = 0;
            for (LexerToken t : tokens) {
                if (LexerToken.equals(t.content, "storage_clause") && t.type == Token.IDENTIFIER) {
                    begin = t.begin;
                    isStorageClause = true;
                } else if (isStorageClause && LexerToken.equals(t.content, ",")) {
                    end = t.end;
                    subs.put(begin, end, "");
                    break;
                }
            }
            String transformedSql = subs.transformInput();
            return new Pair<String, String>(transformedSql, sxml);
        }
        return new Pair<String, String>(ddl, sxml);
    }


    /**
     * Starts this instance's worker thread. Each pass sleeps 10 ms, then under the work queue's
     * lock either stops on a runner interruption, loops again when the queue is empty, or takes
     * the head object. The object's type is normalised, the session is prepared on first use, the
     * DDL/SXML pair is fetched by type, passed through every transform, and saved.
     */
    protected void init() {
        try {
            quit = false;
            instance = cnt++;
            metadataThread = new Thread("DbmsMetadata# " + instance) {

                public void run() {
                    while (!quit) {
                        String name = "N/A";
                        String type = "N/A";
                        try {
                            try {
                                // The short sleep keeps an idle worker from looping continuously
                                // on the lock while the queue is empty.
                                Thread.sleep(10);
                            } catch (InterruptedException e) {
                            }
                            // The runner is looked up on each pass; when the context has none,
                            // interruption is not checked.
                            ScriptExecutor sqlcl = (ScriptExecutor) ctx.getProperty("runner");
                            DbObj obj = null;
                            // On interruption the shared queue is cleared under its own lock, so
                            // other workers find it empty and no object is taken after the clear.
                            synchronized (export.workQueue) {
                                if (sqlcl != null && sqlcl.getInterrupted()) {
                                    quit = true;
                                    export.workQueue.clear();
                                    break;
                                }
                                if (export.workQueue.isEmpty()) {
                                    continue;
                                } else {
                                    obj = export.workQueue.remove();
                                }
                            }

                            // The shared DbObj is changed in place, so transforms, saving and
                            // report entries see the DBMS_METADATA type name, e.g. PACKAGE_SPEC
                            // rather than PACKAGE.
                            obj.type = toMetadataTypeName(obj.type);
                            name = obj.name;
                            type = obj.type;

                            try {
                                // initMetadata does work only while conn is null, so this call
                                // sets up the session once per instance.
                                initMetadata();
                            } catch (SQLException e) {
                                Report.error(ctx, e.getMessage());
                                quit = false;
                            }
                            Pair<String, String> ddlSxml = null;


                            // These types get DDL built from dictionary queries or DBMS_SCHEDULER
                            // calls, always with empty SXML.
                            if ("CONTEXT".equals(type)) {
                                ddlSxml = new Pair<String, String>(getContext(obj), "");
                            } else if ("DIRECTORY".equals(type)) {
                                ddlSxml = new Pair<String, String>(getDirectory(obj), "");
                            } else if ("EDITION".equals(type)) {
                                ddlSxml = new Pair<String, String>(getEdition(obj), "");
                            } else if ("LOCKDOWN_PROFILE".equals(type)) {
                                ddlSxml = new Pair<String, String>(getLockdownProfile(obj), "");
                            } else if ("SCHEDULE".equals(type)) {
                                ddlSxml = new Pair<String, String>(getSchedule(obj), "");
                            } else if ("SCHEDULER_GROUP".equals(type)) {
                                ddlSxml = new Pair<String, String>(getSchedulerGroup(obj), "");
                            } else if ("JOB_CLASS".equals(type)) {
                                ddlSxml = new Pair<String, String>(getSchedulerJobClass(obj), "");
                            } else if ("PROGRAM".equals(type)) {
                                ddlSxml = new Pair<String, String>(getSchedulerProgram(obj), "");
                            } else if ("JOB".equals(type)) {
                                ddlSxml = new Pair<String, String>(getSchedulerJob(obj), "");
                            } else if ("CHAIN".equals(type)) {
                                ddlSxml = new Pair<String, String>(getSchedulerChain(obj), "");
                            } else if ("APEX".equals(type)) {
                                // APEX applications are written by exportApex itself, so the
                                // transforms and saveDbObject are bypassed.
                                exportApex(obj);
                                continue;
                            } else if (
                                    "PROCEDURE".equals(type) ||
                                            "FUNCTION".equals(type) ||
                                            "PACKAGE_SPEC".equals(type) ||
                                            "PACKAGE_BODY".equals(type) ||
                                            "TYPE_SPEC".equals(type) ||
                                            "TYPE_BODY".equals(type) ||
                                            "LIBRARY".equals(type)) {
                                // PL/SQL units are rebuilt from ALL_SOURCE instead of
                                // DBMS_METADATA; a null result is recorded and the object skipped.
                                String ddl = getPlsql(obj);
                                if (ddl == null) {
                                    String msg = "No ddl found in all_source";
                                    export.report.errors.put(obj, msg);
                                    continue;
                                }
                                ddlSxml = new Pair<String, String>(ddl, "");
                            } else {
                                if (type == null) {
                                    export.report.errors.put(obj, "object_type == null --> ORA-31600");
                                    continue;
                                }
                                // All other types go through DBMS_METADATA; a null pair is
                                // recorded only when getMetadata has not already stored a more
                                // specific error.
                                ddlSxml = getMetadata(obj);
                                if (ddlSxml == null) {
                                    if (export.report.errors.get(obj) == null) {
                                        export.report.errors.put(obj, "ddlSxml == null");
                                    }
                                    continue;
                                }
                            }
                            // Every transform runs for every object and checks the type itself;
                            // their type sets do not overlap, so at most one of them changes a
                            // given pair. transformTable can throw SkipObject, handled by the
                            // catch below.
                            ddlSxml = transformAQ(ddlSxml, obj);
                            ddlSxml = transformMV(ddlSxml, obj);
                            ddlSxml = transformTrigger(ddlSxml, obj);
                            ddlSxml = transformTable(ddlSxml, obj);
                            ddlSxml = transformRefConstraint(ddlSxml, obj);
                            ddlSxml = transformMLE(ddlSxml, obj);
                            ddlSxml = transformSequence(ddlSxml, obj);
                            ddlSxml = transformDirectory(ddlSxml, obj);
                            ddlSxml = transformView(ddlSxml, obj);
                            ddlSxml = transformOperator(ddlSxml, obj);
                            ddlSxml = transformType(ddlSxml, obj);

                            // A pair whose DDL is null is recorded as an error and no file is
                            // written.
                            if (ddlSxml.first() == null) {
                                Report.verbose(ctx, obj.owner+"."+name+" -- ddl == null; skipped");
                                export.report.errors.put(obj, "ddl == null");
                                continue;
                            }
                            saveDbObject(export, obj, ddlSxml);
                            continue;
                        } catch (CancelExport e) {
                            // CancelExport stops this worker; the loop condition ends it on the
                            // next check.
                            quit = true;
                            continue;
                        } catch (IOException e) {
                            // I/O failures are reported per object and the worker moves on to the
                            // next one.
                            Report.error(ctx, type, name, e);
                            continue;
                        } catch (SkipObject e) {
                            Report.debug(ctx, "skipped " + type + "   " + name + " -- " + e.getMessage());
                            Report.debug(ctx, e.getMessage());
                            continue;
                        } catch (Throwable e) {
                            // Any other throwable leaves run, ending the thread before the
                            // connection cleanup below, so finished is not set.
                            throw e;
                        }
                    }
                    try {
                        // if connection managed by external caller then don't close it from here
                        // also, possible cloned connection has been closed by other ops
                        if (conn != ctx.getCurrentConnection() && conn != null && !conn.isClosed()) {
                            conn.close();
                        }
                    } catch (SQLException e) {
                        // ignore connection reset exceptions
                        if (e.getErrorCode() != 3113) {
                            Report.warning(ctx, "Failed to close connection");
                            Report.debug(ctx, e);
                        }
                    } finally {
                        // finished is set even when closing the connection fails.
                        finished = true;
                    }


                }

            };
            metadataThread.start();
        } catch (IllegalThreadStateException e) {
        }
    }

    /**
     * DDL and, for most types, SXML are fetched with one select from dual. For TABLE HR.EMP
     * outside RDBMS diff projects the query is select dbms_metadata.get_ddl('TABLE','EMP','HR'),
     * dbms_metadata.get_sxml('TABLE','EMP','HR') from dual; diff projects add ,version => 'LATEST'
     * to each call. Each argument goes through literal, so quotes in names are doubled.
     */
    private Pair<String, String> getMetadata(DbObj obj) {
        long t1 = System.currentTimeMillis();
        String type = obj.type;
        String owner = obj.owner;
        String name = obj.name;

        // On failure, types in this list fall back to a placeholder block instead of being
        // skipped; all of them are also excluded from SXML below.
        boolean isExoticDataType =
                "RULE_SET".equals(type) ||
                        "UNDEFINED".equals(type) ||
                        "EVALUATION_CONTEXT".equals(type) ||
                        "RESOURCE_PLAN".equals(type) ||
                        "UNIFIED_AUDIT_POLICY".equals(type) ||
                        "MLE_ENV".equals(type) ||
                        "MLE_LANGUAGE".equals(type) ||
                        "RULE".equals(type) ||
                        "JOB_CLASS".equals(type) ||
                        "JOB".equals(type) ||
                        "CONSUMER_GROUP".equals(type) ||
                        "QUEUE".equals(type) ||
                        "SCHEDULER_GROUP".equals(type) ||
                        "WINDOW".equals(type) ||
                        "DESTINATION".equals(type) ||
                        "PROGRAM".equals(type);

        // PL/SQL, Java, synonyms, views, ref constraints, directories and the types listed above
        // get no SXML; their second element is "".
        boolean getSxml =
                !"PROCEDURE".equals(type) &&
                        !"FUNCTION".equals(type) &&
                        !"PACKAGE_SPEC".equals(type) &&
                        !"PACKAGE_BODY".equals(type) &&
                        !"CONTEXT".equals(type) &&
                        !"DIRECTORY".equals(type) &&
                        !"JAVA_CLASS".equals(type) &&
                        !"JAVA_DATA".equals(type) &&
                        !"JAVA_SOURCE".equals(type) &&
                        !"JAVA_RESOURCE".equals(type) &&
                        !"INDEXTYPE".equals(type) &&
                        !"LIBRARY".equals(type) &&
                        !"MLE_MODULE".equals(type) &&
                        !"OPERATOR".equals(type) &&
                        !"REF_CONSTRAINT".equals(type) &&
                        !"SYNONYM".equals(type) &&
                        !"TABLESPACE_QUOTA".equals(type) &&
                        !"VIEW".equals(type) &&
                        !isExoticDataType;

        String dbversion = "";
        if (ExportCommand.isRdbmsDiffProject()) {
            dbversion = ",version => 'LATEST'";
        }
        String qry = "select dbms_metadata.get_ddl('" + literal(type) + "','" + literal(name) + "','" + literal(owner) + "'" + dbversion + ")";
        if (getSxml) {
            qry += ", dbms_metadata.get_sxml('" + literal(type) + "','" + literal(name) + "','" + literal(owner) + "'" + dbversion + ")";
        }

        qry += " from dual";

        try (Statement stmt = conn.createStatement();
             ResultSet rs = stmt.executeQuery(qry)) {
            // Only the first row is read; a select from dual returns one row.
            rs.next();

            String ddl = rs.getString(1);

            String sxml = "";
            if (getSxml) {
                // JSON escaping lets the SXML sit inside the trailer's quoted "sxml" value; the
                // empty ANNOTATION_LIST pair contains no characters that escaping changes, so the
                // replace still matches afterwards.
                sxml = JSON.escapeString(rs.getString(2));
                // strip out empty annotation lists
                sxml = sxml.replace("<ANNOTATION_LIST></ANNOTATION_LIST>", "");
                rs.close();
            }

            return new Pair<String, String>(ddl, sxml);
        } catch (Throwable e) {
            if (isExoticDataType) {
                // fall back to an empty block
                return new Pair<String, String>("begin null; end;\n/\n/*DBMS_METADATA.get_ddl() failure for " + owner + "." + name + "(" + type + ")*/ ", null);
            }

            // nested tables are skipped
            if ("TABLE".equals(type)) {
                // For tables, a failure leads to a lookup in ALL_TABLES: a nested table or a
                // missing row skips the object, a failed lookup records its first message line and
                // skips. A table that is not nested falls through to the generic handling below.
                String getNested = "select nested from all_tables \n" +
                        "where owner = '" + literal(owner) + "' and table_name = '" + literal(name) + "'"
                        ;
                getNested = dictViews.translate(getNested);
                try (Statement stmt1 = conn.createStatement();
                     ResultSet rs1 = stmt1.executeQuery(getNested)) {
                    boolean first = rs1.next();
                    if (!first) throw new SkipObject("Empty rs: " + getNested);
                    String nested = rs1.getString("nested");
                    if ("YES".equals(nested)) {
                        throw new SkipObject("nested table");
                    }
                } catch (SQLException e1) {
                    String msg = e1.getMessage();
                    if (0 < msg.indexOf('\n')) {
                        // Only the first line of a multi-line message is kept for the report.
                        msg = msg.substring(0, msg.indexOf('\n'));
                    }
                    export.report.errors.put(new DbObj(owner, name, type), msg);
                    throw new SkipObject("SQLException; see final error report");
                }
            }
            String   msg = e.getMessage();
            if (0 < msg.indexOf('\n')) {
                msg = msg.substring(0, msg.indexOf('\n'));
            }
            export.report.errors.put(new DbObj(owner, name, type), msg);
            // The SkipObject only points to the report, where the actual message was stored; the
            // worker logs it at debug level.
            throw new SkipObject("Throwable; see final error report");
        } finally {
            // Timing is added on success and failure alike.
            dbmsMetadataTiming += System.currentTimeMillis()-t1;
        }
    }

    /**
     * @param obj
     * @return the source of a plsql procedure, function, library, package, package body, type or type body
     */
    private String getPlsql(DbObj obj) {
        // PL/SQL source is rebuilt from ALL_SOURCE and the owner prefix of the unit name is added
        // or removed according to the emit-schema setting.
        boolean emit_schema = (Boolean.TRUE.equals(ProjectSettings.getSettingAsBoolean(EXPORT_SET_TRANSFORM_EMIT_SCHEMA)));

        long t1 = System.currentTimeMillis();
        String query;
        String objectType = obj.type;
        // Type names go back to dictionary form: PACKAGE_SPEC to PACKAGE, TYPE_SPEC to TYPE, then
        // underscores to spaces, so PACKAGE_BODY is queried as "PACKAGE BODY".
        if ("PACKAGE_SPEC".equals(objectType)) objectType = "PACKAGE";
        if ("TYPE_SPEC".equals(objectType)) objectType = "TYPE";
        objectType = objectType.replace('_', ' ');

        // Stored source begins at the unit keyword, so "create or replace" is put in front of it.
        String ret = "create or replace \n";
        // The inner select gathers every line of the unit; the outer one keeps only rows whose
        // origin_con_id equals the highest one found, so when several container ids hold the
        // source only one copy is assembled, in line order.
        query = "WITH src AS (SELECT ROWNUM,LINE,TEXT,origin_con_id FROM SYS.ALL_SOURCE \n" +
        		"	WHERE TYPE = '" + literal(objectType) + "' \n" +
        		"AND OWNER = '" + literal(obj.owner) + "' \n" +
        		"AND NAME = '" + literal(obj.name) + "')\n" +
        		"	SELECT line,text FROM src, (SELECT max(origin_con_id) max_orig FROM src)  \n" +
        		"	WHERE origin_con_id = max_orig \n" +
        		"	ORDER BY LINE";
        query = dictViews.translate(query);
        int line = -1;
        try (Statement stmt = conn.createStatement();
             ResultSet rs = stmt.executeQuery(query)) {
            while (rs.next()) {
                String text = rs.getString("text");
                line = rs.getInt("line");
                // On the first line, runs of two or more whitespace characters shrink to one
                // space, so "package   body  pkg" becomes "package body pkg".
                if (line == 1) {
                    text = text.replaceAll("\\s{2,}", " ");
                }
                ret += text;
            }
        } catch (Throwable e) {
            processException(e, obj);
        } finally {
            plsTiming+=System.currentTimeMillis()-t1;
        }

        // line is still -1 when the query returned no rows or failed, and the object is skipped.
        if (line < 0) throw new SkipObject("line < 0");
        List<LexerToken> src = Lexer.parse(ret);

        // find the location of the object name
        String prior = null;
        int i = -1;
        // Scans for the token that follows the unit keyword; BODY is carried forward as prior, so
        // "PACKAGE BODY PKG" still stops on PKG. For "create or replace \npackage HR.PKG" the scan
        // stops with i on HR. If no keyword is followed by another token, i ends on the last token
        // and neither rewrite below applies.
        for (LexerToken t : src) {
            i++;
            String current = t.content.toUpperCase();
            if (current.equals("BODY")) {
                prior = current;
                continue;
            }
            if (prior != null) {
                if (prior.equals("PACKAGE") || prior.equals("BODY") || prior.equals("TYPE") || prior.equals("FUNCTION") ||
                        prior.equals("PROCEDURE") || prior.equals("LIBRARY") || prior.equals("TRIGGER") ) {
                    break;
                }
            }
            prior = current;
        }

        if (emit_schema) {
            // With schemas emitted, an unqualified name gains the owner, so "package PKG" becomes
            // "package HR.PKG"; a name already followed by "." is left alone.
            if (i < src.size() - 1 && !".".equals(src.get(i + 1).content)) {
                try {
                    int pos = src.get(i).begin;
                    ret = ret.substring(0, pos) + obj.owner + "." + ret.substring(pos);
                } catch (StringIndexOutOfBoundsException e) {
                    System.out.println("StringIndexOutOfBoundsException: " + obj.owner + "." + obj.name);
                }

            }
        } else {
            // Otherwise an owner and its dot are removed: "package HR.PKG" becomes "package PKG".
            if (i < src.size() - 1 && ".".equals(src.get(i + 1).content)) {
                try {
                    int start = src.get(i).begin;
                    int finish = src.get(i + 1).end;
                    ret = ret.substring(0, start) + ret.substring(finish);
                } catch (StringIndexOutOfBoundsException e) {
                    System.out.println("StringIndexOutOfBoundsException: " + obj.owner + "." + obj.name);
                }
            }
        }

        if ("LIBRARY".equals(objectType)) {
            // For libraries every ";" in the text is removed, not only a final one.
            ret = ret.replace(";", "");
        }

        // ensure a trailing newline before the terminating slash
        if (!ret.endsWith("\n")) {
            ret += "\n";
        }

        // The result always ends with "\n/\n", so the unit runs as one script block.
        return ret+"/\n";
    }

    /**
     * @param obj
     * @return a sql string of an sql fragment
     */
    private String getSchedule(DbObj obj) {
        // A DBMS_SCHEDULER.create_schedule block is built from ALL_SCHEDULER_SCHEDULES. The name
        // is double-quoted, with the quoted owner in front when schemas are emitted, e.g.
        // "HR"."NIGHTLY" or "NIGHTLY", and then placed inside a single-quoted literal.
        boolean emitSchema =  (Boolean.TRUE.equals(ProjectSettings.getSettingAsBoolean(EXPORT_SET_TRANSFORM_EMIT_SCHEMA)));
        String scheduleName = null;
        if (emitSchema) {
            scheduleName = "\""+obj.owner+"\".\"" + obj.name + "\"";
        } else {
            scheduleName = "\""+obj.name+"\"";
        }

        String ret = "BEGIN\n" +
                "      DBMS_SCHEDULER.create_schedule (\n" +
                "         schedule_name => '" + scheduleName + "' \n ";
        String query = "SELECT start_date,  \n" +
                " end_date,  \n" +
                " repeat_interval, \n" +
                " comments \n" +
                "FROM all_scheduler_schedules \n" +
                "	WHERE OWNER = '" + literal(obj.owner) + "' \n" +
                "AND SCHEDULE_NAME = '" + literal(obj.name) + "'\n";

        query = dictViews.translate(query);
        try (Statement stmt = conn.createStatement();
             ResultSet rs = stmt.executeQuery(query)) {
            String value;
            // Every returned row appends its four parameters as ",name=>value" lines; null columns
            // are written as the word null, timestamps as timestamp '<Timestamp.toString text>',
            // and strings as literals with doubled quotes.
            while (rs.next()) {
                String column = "start_date";
                Timestamp tvalue = rs.getTimestamp(column);

                value=null;
                if (tvalue != null) {
                    value = "timestamp '"+tvalue+"'";
                }

                ret += ","+column+"=>" + value + "\n";

                value=null;
                column = "end_date";
                tvalue = rs.getTimestamp(column);
                if (tvalue != null) {
                    value = "timestamp '"+tvalue+"'";
                }

                ret += ","+column+"=>" + value + "\n";

                column = "repeat_interval";
                value = rs.getString(column);
                if (value != null) {
                    value = "'" + literal(value) + "'";
                }
                ret += ","+column+"=>" + value + "\n";

                column = "comments";
                value = rs.getString(column);
                if (value != null) {
                    value = "'" + literal(value) + "'";
                }
                ret += ","+column+"=>" + value + "\n";
            };

        } catch (Throwable e) {
            // Query failures are recorded, and the block is still closed and returned with
            // whatever was built.
            processException(e, obj);
        }

        ret += ");\n" +
                "    END;\n" +
                "/\n";
        return ret;
    }
    
    /**
     * @param obj
     * @return a sql string of an sql fragment
     */
    private String getSchedulerGroup(DbObj obj) {
        // A create_group call is built from DBA_SCHEDULER_GROUPS and DBA_SCHEDULER_GROUP_MEMBERS;
        // group_type is quoted as read, comments have their quotes doubled, and the enabled flag
        // is kept for the end.
        boolean emitSchema =  (Boolean.TRUE.equals(ProjectSettings.getSettingAsBoolean(EXPORT_SET_TRANSFORM_EMIT_SCHEMA)));
        String groupName = null;
        if (emitSchema) {
            groupName = "\""+obj.owner+"\".\"" + obj.name + "\"";
        } else {
            groupName = "\""+obj.name+"\"";
        }

        String ret = "BEGIN\n" +
                "   DBMS_SCHEDULER.create_group (\n" +
                "       group_name => '" + groupName + "'\n";
        String enabledState = "";
        String query = "SELECT * \n" +
                "FROM dba_scheduler_groups \n" +
                "WHERE owner = '" + literal(obj.owner) + "' \n" +
                "AND GROUP_NAME = '" + literal(obj.name) + "'\n";

        query = dictViews.translate(query);
        try (Statement stmt = conn.createStatement();
             ResultSet rs = stmt.executeQuery(query)) {
            String value;
            while (rs.next()) {
                String column = "group_type";
                value = rs.getString(column);
                if (value != null) {
                    value = "'"+value+"'";
                }
                ret += "      ,"+column+" => " + value + "\n";
                column = "comments";
                value = rs.getString(column);
                if (value != null) {
                    value = "'"+literal(value)+"'";
                }
                ret += "      ,"+column+" => " + value + "\n";
                column = "enabled";
                enabledState = rs.getString(column);
            };

        } catch (Throwable e) {
            processException(e, obj);
        }
        // All member names are joined with commas into one literal: members A and B give member =>
        // 'A,B', and no members give member => ''.
        ret+="      ,member => '";
        query = "SELECT * \n" +
                "FROM dba_scheduler_group_members \n" +
                "WHERE owner = '" + literal(obj.owner) + "' \n" +
                "AND GROUP_NAME = '" + literal(obj.name) + "'\n";

        query = dictViews.translate(query);
        try (Statement stmt = conn.createStatement();
             ResultSet rs = stmt.executeQuery(query)) {
            String value;
            int i=0;
            while (rs.next()) {
                String column = "member_name";
                value = rs.getString(column);
                // i counts the rows, so a comma goes before every member except the first.
                if (0<i++) {
                    ret+=",";
                }
                ret+=value;
            };

        } catch (Throwable e) {
            processException(e, obj);
        }
        ret+="'";
        ret += ");\n" ;
        // enabledState starts as "", so the enable call is emitted only when a group row said
        // TRUE, in any letter case.
        if (enabledState.equalsIgnoreCase("true")) {		
        	ret += "dbms_scheduler.enable('"+groupName+"');\n";
        }
        ret+= "END;\n/\n";
        return ret;
    }


    /**
     * @param obj
     * @return a sql string of an sql fragment
     */
    private String getSchedulerJobClass(DbObj obj) {
        // A create_job_class block is built from ALL_SCHEDULER_JOB_CLASSES, one ",name=>value"
        // line per column.
        boolean emitSchema =  (Boolean.TRUE.equals(ProjectSettings.getSettingAsBoolean(EXPORT_SET_TRANSFORM_EMIT_SCHEMA)));
        String jobClassName = null;
        if (emitSchema) {
            jobClassName = "\""+obj.owner+"\".\"" + obj.name + "\"";
        } else {
            jobClassName = "\""+obj.name+"\"";
        }

        String ret = "BEGIN\n" +
                "      DBMS_SCHEDULER.create_job_class (\n" +
                "         job_class_name => '" + jobClassName + "' \n ";
        String query = "SELECT resource_consumer_group,  \n" +
                " service,  \n" +
                " logging_level,  \n" +
                " log_history, \n" +
                " comments \n" +
                "FROM all_scheduler_job_classes \n" +
                "	WHERE OWNER = '" + literal(obj.owner) + "' \n" +
                "AND JOB_CLASS_NAME = '" + literal(obj.name) + "'\n";

        query = dictViews.translate(query);
        try (Statement stmt = conn.createStatement();
             ResultSet rs = stmt.executeQuery(query)) {
            String value;
            while (rs.next()) {
                String column = "resource_consumer_group";
                value = rs.getString(column);
                if (value != null) {
                    value = "'"+value+"'";
                }
                ret += ","+column+"=>" + value + "\n";
                column = "service";
                value = rs.getString(column);
                if (value != null) {
                    value = "'"+value+"'";
                }
                ret += ","+column+"=>" + value + "\n";
                column = "logging_level";
                value = rs.getString(column);
                // Logging levels become DBMS_SCHEDULER constants: RUNS gives
                // DBMS_SCHEDULER.LOGGING_RUNS, while "FAILED RUNS", which contains a space, is
                // mapped explicitly to LOGGING_FAILED_RUNS.
                if (!value.equalsIgnoreCase("failed runs")) {
                    value = "DBMS_SCHEDULER.LOGGING_" + rs.getString(column);
                } else {
                    value = "DBMS_SCHEDULER.LOGGING_FAILED_RUNS";
                }
                ret += ","+column+"=>" + value + "\n";
                column = "log_history";
                value = rs.getString(column);
                // log_history is written unquoted, as a number or as null.
                ret += ","+column+"=>" + value + "\n";
                column = "comments";
                value = rs.getString(column);
                if (value != null) {
                    value = "'"+literal(value)+"'";
                }
                ret += ","+column+"=>" + value + "\n";
            };

        } catch (Throwable e) {
            processException(e, obj);
        }

        ret += ");\n" +
                "    END;\n" +
                "/\n";
        return ret;
    }


    /**
     * @param obj
     * @return a sql string of an sql fragment
     */
    private String getSchedulerProgram(DbObj obj) {
        // A create_program call is built from ALL_SCHEDULER_PROGRAMS, followed by set_attribute
        // calls for the limits that are not passed to create_program.
        boolean emitSchema =  (Boolean.TRUE.equals(ProjectSettings.getSettingAsBoolean(EXPORT_SET_TRANSFORM_EMIT_SCHEMA)));
        String programName = null;
        if (emitSchema) {
            programName = "\""+obj.owner+"\".\"" + obj.name + "\"";
        } else {
            programName = "\""+obj.name+"\"";
        }

        String ret = "BEGIN\n" +
                "      DBMS_SCHEDULER.create_program (\n" +
                "         program_name => '" + programName + "' \n ";
        String query = "SELECT program_type,  \n" +
                " program_action,  \n" +
                " number_of_arguments, \n" +
                " enabled, \n" +
                " schedule_limit, \n" +
                " max_runs, \n" +
                " max_failures, \n" +
                " max_run_duration, \n" +
                " comments \n" +
                "FROM all_scheduler_programs \n" +
                " WHERE OWNER = '" + literal(obj.owner) + "' \n" +
                "AND PROGRAM_NAME = '" + literal(obj.name) + "'\n";

        query = dictViews.translate(query);
        HashMap<String, String> additional_attributes = new HashMap<String, String>();

        try (Statement stmt = conn.createStatement();
             ResultSet rs = stmt.executeQuery(query)) {
            String value;
            while (rs.next()) {
                String column = "program_type";
                value = "'" + rs.getString(column) + "'";
                ret += ","+column+"=>" + value + "\n";
                column = "program_action";
                // The action passes through sanitize, so its string literals still read correctly
                // inside the outer quotes.
                value = "'" + sanitize(rs.getString(column)) + "'";
                ret += ","+column+"=>" + value + "\n";
                column = "number_of_arguments";
                value = rs.getString(column);
                // The value must be a whole number; Integer.parseInt writes it back in plain
                // decimal form.
                ret += ","+column+"=>" + Integer.parseInt(value) + "\n";
                column = "enabled";
                value = rs.getString(column);
                // enabled is written unquoted, so the dictionary's TRUE or FALSE text becomes a
                // PL/SQL boolean.
                ret += ","+column+"=>" + value + "\n";
                column = "comments";
                value = rs.getString(column);
                if (value != null) {
                    value = "'"+literal(value)+"'";
                }
                ret += ","+column+"=>" + value + "\n";
                column = "schedule_limit";
                value = rs.getString(column);
                if (value != null) {
                    // The two durations are wrapped as INTERVAL '<value>' DAY TO SECOND literals;
                    // max_runs and max_failures are used as read.
                    additional_attributes.put("schedule_limit", "INTERVAL '"+value+"' DAY TO SECOND");
                }
                column = "max_runs";
                value = rs.getString(column);
                if (value != null) {
                    additional_attributes.put("max_runs", value);
                }
                column = "max_failures";
                value = rs.getString(column);
                if (value != null) {
                    additional_attributes.put("max_failures", value);
                }
                column = "max_run_duration";
                value = rs.getString(column);
                if (value != null) {
                    additional_attributes.put("max_run_duration", "INTERVAL '"+value+"' DAY TO SECOND");
                }
            };

        } catch (Throwable e) {
            processException(e, obj);
        }

        ret += ");\n";
        // The set_attribute calls follow HashMap iteration order, not the order in which the
        // values were read.
        for (Map.Entry<String, String> entry : additional_attributes.entrySet()) {
            ret += "      dbms_scheduler.set_attribute(\n" +
                    "   name => '"+ programName + "',\n" +
                    "   attribute => '" + entry.getKey() + "',\n" +
                    "   value => " + entry.getValue() + "\n" +
                    ");\n";
        }

        ret += "end;\n" +
                "/\n";

        return ret;
    }

    /**
     * @param obj
     * @return a sql string of an sql fragment
     */
    private String getSchedulerJob(DbObj obj) {
        // A create_job call is built from ALL_SCHEDULER_JOBS, followed by set_attribute calls and,
        // for enabled jobs, an enable call.
        boolean emitSchema =  (Boolean.TRUE.equals(ProjectSettings.getSettingAsBoolean(EXPORT_SET_TRANSFORM_EMIT_SCHEMA)));
        String jobName = null;
        if (emitSchema) {
            jobName = "\""+obj.owner+"\".\"" + obj.name + "\"";
        } else {
            jobName = "\""+obj.name+"\"";
        }

        String ret = "begin\n" +
                "      dbms_scheduler.create_job (\n" +
                "         job_name => '" + jobName + "' \n ";
        String query = "SELECT job_style,  \n" +
                " job_type, \n" +
                " job_action, \n" +
                " program_owner,  \n" +
                " program_name, \n" +
                " schedule_owner, \n" +
                " schedule_name, \n" +
                " start_date, \n" +
                " repeat_interval, \n" +
                " end_date, \n" +
                " job_class, \n" +
                " enabled, \n" +
                " auto_drop, \n" +
                " comments, \n" +
                " number_of_arguments, \n" +
                " logging_level, \n" +
                " job_priority, \n" +
                " max_runs, \n" +
                " max_failures \n" +
                "FROM all_scheduler_jobs \n" +
                " WHERE OWNER = '" + literal(obj.owner) + "' \n" +
                "AND JOB_NAME = '" + literal(obj.name) + "'\n";

        query = dictViews.translate(query);
        HashMap<String, String> additional_attributes = new HashMap<String, String>();
        String enabledState = "";

        try (Statement stmt = conn.createStatement();
             ResultSet rs = stmt.executeQuery(query)) {
            String value;
            while (rs.next()) {
                String column = "job_type";
                // job_type is uppercased and written only when present.
                value = rs.getString(column);
                if (value != null) {
                    value = "'"+value.toUpperCase()+"'";
                    ret += ","+column+"=>" + value + "\n";
                }
                column = "job_action";
                value = rs.getString(column);
                if (value != null) {
                    // The job action is quoted as is, with its string literals escaped.
                    value = "'"+sanitize(value)+"'";
                    ret += ","+column+"=>" + value + "\n";
                } else {
                    // Without an inline action the job refers to a program: its name is written,
                    // owner-qualified and uppercased when schemas are emitted, together with
                    // job_style, which is written only in this case.
                    if (rs.getString("program_name") != null && rs.getString("program_owner") != null) {
                        if (emitSchema) {
                            value = "'\""+rs.getString("program_owner").toUpperCase()+"\".\"" + rs.getString("program_name").toUpperCase() + "\"'";
                        } else {
                            value = "'\""+rs.getString("program_name")+"\"'";
                        }
                        ret += ",program_name => " + value + "\n";
                        column = "job_style";
                        value = "'" + rs.getString(column).toUpperCase() + "'";
                        ret += "," + column + "=>" + value + "\n";
                    }
                }
                // A named schedule, used when both its name and owner are present, replaces the
                // inline start_date, repeat_interval and end_date; in the inline form missing
                // values are written as null.
                if (rs.getString("schedule_name") != null && rs.getString("schedule_owner") != null) {
                    if (emitSchema) {
                        value = "'\""+rs.getString("schedule_owner").toUpperCase()+"\".\"" + rs.getString("schedule_name").toUpperCase() + "\"'";
                    } else {
                        value = "'\""+rs.getString("schedule_name")+"\"'";
                    }

                    ret += ",schedule_name => " + value + "\n";
                } else {
                    column = "start_date";
                    Timestamp tvalue = rs.getTimestamp(column);

                    if (tvalue != null) {
                        value = "timestamp '"+tvalue+"'";
                        ret += ","+column+"=>" + value + "\n";
                    } else {
                        ret+= "," + column + " => null\n";
                    }

                    column = "repeat_interval";
                    value = rs.getString(column);
                    if (value != null) {
                        value = "'" + value + "'";
                    }
                    ret+= "," + column + " => " + value +"\n";
                    column = "end_date";
                    tvalue = rs.getTimestamp(column);
                    if (tvalue != null) {
                        value = "timestamp '"+tvalue+"'";
                        ret += ","+column+" => " + value + "\n";
                    } else {
                        ret+= "," + column + " => null\n";
                    }
                }
                column = "job_class";
                // job_class is written for every row, uppercased and quoted.
                value = "'" + rs.getString(column).toUpperCase() + "'";
                ret+= "," + column + " => " + value +"\n";
                column = "enabled";
                value = rs.getString(column);
                // enabled is not passed to create_job; it only decides the enable call emitted
                // after all attributes.
                enabledState = value;
                column = "comments";
                value = rs.getString(column);
                if (value != null) {
                    value = "'"+literal(value)+"'";
                }
                ret += ","+column+" => " + value + "\n";
                column = "auto_drop";
                value = rs.getString(column);
                ret += ","+column+" => " + value + "\n";
                column = "number_of_arguments";
                value = rs.getString(column);

                if (value != null) {
                    ret += ","+column+" => " + Integer.parseInt(value) + "\n";
                }
                column = "logging_level";
                value = rs.getString(column);
                if (value != null) {
                    // Spaces become underscores, so "FAILED RUNS" gives
                    // DBMS_SCHEDULER.LOGGING_FAILED_RUNS.
                    additional_attributes.put("logging_level", "DBMS_SCHEDULER.LOGGING_" + value.replace(' ', '_'));
                }
                column = "job_priority";
                value = rs.getString(column);
                if (value != null) {
                    additional_attributes.put("job_priority", value);
                }
                column = "max_runs";
                value = rs.getString(column);
                if (value != null) {
                    additional_attributes.put("max_runs", value);
                }
                column = "max_failures";
                value = rs.getString(column);
                if (value != null) {
                    additional_attributes.put("max_failures", value);
                }
            };

        } catch (Throwable e) {
            processException(e, obj);
        }

        ret += ");\n";

        for (Map.Entry<String, String> entry : additional_attributes.entrySet()) {
            ret += "      dbms_scheduler.set_attribute(\n" +
                    "   name => '"+ jobName + "',\n" +
                    "   attribute => '" + entry.getKey() + "',\n" +
                    "   value => " + entry.getValue() + "\n" +
                    ");\n";
        }
        // enable comes after every set_attribute call, so the job is enabled with its attributes
        // already set.
        if (enabledState.equalsIgnoreCase("true")) {
        	ret += "dbms_scheduler.enable('"+jobName+"');\n";
        }
        ret += "end;\n" +
                "/\n";

        return ret;
    }

    /**
     * @param obj
     * @return a sql string of an sql fragment
     */
    private String getSchedulerChain(DbObj obj) {
        // A chain is built in one block: create_chain from ALL_SCHEDULER_CHAINS, one
        // define_chain_step or define_chain_event_step per step, one define_chain_rule per rule,
        // alter_chain calls for per-step attributes, and enable when the chain is enabled. Steps,
        // rules and attributes are held in HashMaps, so each part is emitted in their iteration
        // order.
        boolean emitSchema =  (Boolean.TRUE.equals(ProjectSettings.getSettingAsBoolean(EXPORT_SET_TRANSFORM_EMIT_SCHEMA)));
        String chainName = null;
        if (emitSchema) {
            chainName = "\"" + obj.owner + "\".\"" + obj.name + "\"";
        } else {
            chainName = "\"" + obj.name + "\"";
        }

        String ret = "begin\n" +
                "      dbms_scheduler.create_chain (\n" +
                "         chain_name => '" + chainName + "' \n ";
        String querySchedulerChains = "SELECT rule_set_owner,  \n" +
                " rule_set_name, \n" +
                " user_rule_set, \n" +
                " enabled, \n" +
                " evaluation_interval,  \n" +
                " comments \n" +
                "FROM all_scheduler_chains \n" +
                " WHERE OWNER = '" + literal(obj.owner) + "' \n" +
                "AND CHAIN_NAME = '" + literal(obj.name) + "'\n";

        String querySchedulerChainSteps = "SELECT step_name,  \n" +
                " program_owner, \n" +
                " program_name, \n" +
                " event_schedule_owner,  \n" +
                " event_schedule_name, \n" +
                " event_queue_owner, \n" +
                " event_queue_name, \n" +
                " event_condition, \n" +
                " credential_owner, \n" +
                " credential_name, \n" +
                " destination, \n" +
                " skip, \n" +
                " pause, \n" +
                " pause_before, \n" +
                " restart_on_recovery, \n" +
                " restart_on_failure, \n" +
                " step_type, \n" +
                " timeout \n" +
                "FROM all_scheduler_chain_steps \n" +
                " WHERE OWNER = '" + literal(obj.owner) + "' \n" +
                "AND CHAIN_NAME = '" + literal(obj.name) + "'\n";

        String querySchedulerChainRules = "SELECT rule_owner,  \n" +
                " rule_name, \n" +
                " condition, \n" +
                " action,  \n" +
                " comments \n" +
                "FROM all_scheduler_chain_rules \n" +
                " WHERE OWNER = '" + literal(obj.owner) + "' \n" +
                "AND CHAIN_NAME = '" + literal(obj.name) + "'\n";

        querySchedulerChains = dictViews.translate(querySchedulerChains);
        querySchedulerChainSteps = dictViews.translate(querySchedulerChainSteps);
        querySchedulerChainRules = dictViews.translate(querySchedulerChainRules);
        Map<String, Map<String, String>> chainSteps = new HashMap<String, Map<String, String>>();
        Map<String, Map<String, String>> chainRules = new HashMap<String, Map<String, String>>();
        Map<String, Map<String, String>> additionalAttrs = new HashMap<String, Map<String, String>>();
        String enabledState = "";

        try (Statement stmt = conn.createStatement();
             ResultSet rs = stmt.executeQuery(querySchedulerChains)) {
            String value;
            boolean isUserRuleSet;
            String ruleSetName;
            while (rs.next()) {
                String column = "user_rule_set";
                isUserRuleSet = rs.getBoolean(column);

                column = "rule_set_name";
                ruleSetName = rs.getString(column);

                // Only a user rule set is named, owner-qualified when schemas are emitted and the
                // owner is known; otherwise rule_set_name => null is written, since column still
                // holds "rule_set_name". The named form adds no newline.
                if (isUserRuleSet) {
                    if (emitSchema) {
                        column = "rule_set_owner";
                        value = rs.getString(column);
                        if (value != null) {
                            ret += ",rule_set_name => '\"" + value + "\".\"" + ruleSetName + "\"'";
                        } else {
                            ret += ",rule_set_name => '\"" + ruleSetName + "\"'";
                        }
                    } else {
                        ret += ",rule_set_name => '\"" + ruleSetName + "\"'";
                    }
                } else {
                    ret += "," + column + " => null\n";
                }
                column = "evaluation_interval";
                // evaluation_interval is wrapped as an interval day to second literal, or written
                // as null.
                String tvalue = rs.getString(column);
                value = null;
                if (tvalue != null) {
                    value = "interval '" + tvalue + "' day to second";
                }
                ret += ","+column+"=>" + value + "\n";
                column = "comments";
                value = rs.getString(column);
                if (value != null) {
                    value = "'"+literal(value)+"'";
                }
                ret += "," + column + " => " + value + "\n";
                column = "enabled";
                value = rs.getString(column);
                enabledState = value;
            };

        } catch (Throwable e) {
            processException(e, obj);
        }

        ret += ");\n";

        String value;
        try (Statement stmt = conn.createStatement();
             ResultSet rs = stmt.executeQuery(querySchedulerChainSteps)) {
            while (rs.next()) {
                String column = "step_type";
                value = rs.getString(column);
                column = "step_name";
                // Step names are stored double-quoted and reused as map keys and in every later
                // call for the step.
                String stepName = "\"" + rs.getString(column) + "\"";
                // Program and subchain steps record their program name, event schedule steps their
                // schedule name, and inline event steps their queue, condition and, when present,
                // timeout. Steps of other types get no definition entry, but their extra
                // attributes below are still collected.
                if (value.equalsIgnoreCase("PROGRAM") || value.equalsIgnoreCase("SUBCHAIN")) {
                    Map<String, String> step = new HashMap<String, String>();
                    step.put("step_type", value);
                    column = "program_name";
                    value = rs.getString(column);
                    if (value != null) {
                        if (emitSchema) {
                            String progName = value;
                            column = "program_owner";
                            value = rs.getString(column);
                            if (value != null) {
                                step.put("program_name", "\"" + value + "\".\"" + progName + "\"");
                            } else {
                                step.put("program_name", "\"" + progName + "\"");
                            }
                        } else {
                            step.put("program_name", "\"" + value + "\"");
                        }
                    }
                    chainSteps.put(stepName, step);
                } else if (value.equalsIgnoreCase("EVENT_SCHEDULE") || value.equalsIgnoreCase("INLINE_EVENT")) {
                    Map<String, String> step = new HashMap<String, String>();
                    step.put("step_type", value);
                    if (value.equalsIgnoreCase("EVENT_SCHEDULE")) {
                        column = "event_schedule_name";
                        value = rs.getString(column);
                        if (value != null) {
                            if (emitSchema) {
                                String eventScheduleName = value;
                                column = "event_schedule_owner";
                                value = rs.getString(column);
                                if (value != null) {
                                    step.put("event_schedule_name", "\"" + value + "\".\"" + eventScheduleName + "\"");
                                } else {
                                    step.put("event_schedule_name", "\"" + eventScheduleName + "\"");
                                }
                            } else {
                                step.put("event_schedule_name", "\"" + value + "\"");
                            }
                        }
                    } else {
                        column = "event_queue_name";
                        value = rs.getString(column);
                        if (value != null) {
                            if (emitSchema) {
                                String eventQueueName = value;
                                column = "event_queue_owner";
                                value = rs.getString(column);
                                if (value != null) {
                                    step.put("queue_spec", "\"" + value + "\".\"" + eventQueueName + "\"");
                                } else {
                                    step.put("queue_spec", "\"" + eventQueueName + "\"");
                                }
                            } else {
                                step.put("queue_spec", "\"" + value + "\"");
                            }
                        }
                        column = "event_condition";
                        value = rs.getString(column);
                        step.put("event_condition", "\"" + value + "\"");
                        column = "timeout";
                        Timestamp tvalue = rs.getTimestamp(column);
                        if (tvalue != null) {
                            value = "timestamp '" + tvalue + "'";
                            // The timeout is stored under the key "timeout" only when present.
                            step.put(column, value);
                        }
                    }
                    chainSteps.put(stepName, step);
                }
                // Every step gets an attribute map here, possibly empty; only non-null values are
                // kept, and credential names are qualified the same way as program names.
                Map<String, String> stepWithAdditionalAttrs = new HashMap<String, String>();
                column = "skip";
                value = rs.getString(column);
                if (value != null) {
                    stepWithAdditionalAttrs.put(column, value);
                }
                column = "pause";
                value = rs.getString(column);
                if (value != null) {
                    stepWithAdditionalAttrs.put(column, value);
                }
                column = "pause_before";
                value = rs.getString(column);
                if (value != null) {
                    stepWithAdditionalAttrs.put(column, value);
                }
                column = "restart_on_recovery";
                value = rs.getString(column);
                if (value != null) {
                    stepWithAdditionalAttrs.put(column, value);
                }
                column = "restart_on_failure";
                value = rs.getString(column);
                if (value != null) {
                    stepWithAdditionalAttrs.put(column, value);
                }
                column = "credential_name";
                value = rs.getString(column);
                if (value != null) {
                    if (emitSchema) {
                        String credentialName = value;
                        column = "credential_owner";
                        value = rs.getString(column);
                        if (value != null) {
                            stepWithAdditionalAttrs.put("credential_name", "\"" + value + "\".\"" + credentialName + "\"");
                        } else {
                            stepWithAdditionalAttrs.put("credential_name", "\"" + credentialName + "\"");
                        }
                    } else {
                        stepWithAdditionalAttrs.put("credential_name", "\"" + value + "\"");
                    }
                }
                column = "destination";
                value = rs.getString(column);
                if (value != null) {
                    stepWithAdditionalAttrs.put(column, value);
                }
                additionalAttrs.put(stepName, stepWithAdditionalAttrs);
            };

        } catch (Throwable e) {
            processException(e, obj);
        }

        try (Statement stmt = conn.createStatement();
             ResultSet rs = stmt.executeQuery(querySchedulerChainRules)) {
            while (rs.next()) {
                // Rules are keyed by their double-quoted, optionally owner-qualified name;
                // condition, action and comments are kept even when null.
                Map<String, String> rule = new HashMap<String, String>();
                String column = "rule_name";
                String ruleName = rs.getString(column);
                if (emitSchema) {
                    column = "rule_owner";
                    String ruleOwner = rs.getString(column);
                    if (ruleOwner != null) {
                        ruleName = "\"" + ruleOwner + "\".\"" + ruleName + "\"";
                    } else {
                        ruleName = "\"" + ruleName + "\"";
                    }
                } else {
                    ruleName = "\"" + ruleName + "\"";
                }
                column = "condition";
                value = rs.getString(column);
                rule.put(column, value);
                column = "action";
                value = rs.getString(column);
                rule.put(column, value);
                column = "comments";
                value = rs.getString(column);
                rule.put(column, value);
                chainRules.put(ruleName, rule);
            };
        } catch (Throwable e) {
            processException(e, obj);
        }

        // add chain steps to create chain statement
        ret += chainSteps.isEmpty() ? "" : "    --Chain steps\n";
        for (Map.Entry<String, Map<String, String>> step : chainSteps.entrySet()) {
            // Each definition lists every stored attribute except step_type as key => 'value'.
            if (step.getValue().get("step_type").equalsIgnoreCase("PROGRAM") || step.getValue().get("step_type").equalsIgnoreCase("SUBCHAIN")) {
                ret += "      dbms_scheduler.define_chain_step (\n" +
                        "         chain_name => '" + chainName + "',\n" +
                        "         step_name => '" + step.getKey() + "'";
            } else if (step.getValue().get("step_type").equalsIgnoreCase("EVENT_SCHEDULE") || step.getValue().get("step_type").equalsIgnoreCase("INLINE_EVENT")) {
                ret += "      dbms_scheduler.define_chain_event_step (\n" +
                        "         chain_name => '" + chainName + "',\n" +
                        "         step_name => '" + step.getKey() + "'";
            }
            Map<String, String> stepAttrs = step.getValue();
            for (Map.Entry<String, String> attribute : stepAttrs.entrySet()) {
                if (attribute.getKey().equalsIgnoreCase("step_type")) continue;  // skip step_type

                ret += ",\n         " + attribute.getKey() + " => '" + attribute.getValue() + "'";
            }
            ret += "\n);\n";
        }

        // add chain rules to create chain statement
        ret += chainRules.isEmpty() ? "" : "    --Chain rules\n";
        for (Map.Entry<String, Map<String, String>> rule : chainRules.entrySet()) {
            ret += "      dbms_scheduler.define_chain_rule (\n" +
                    "         chain_name => '" + chainName + "',\n" +
                    "         rule_name => '" + rule.getKey() + "'";
            Map<String, String> ruleAttrs = rule.getValue();
            for (Map.Entry<String, String> attribute : ruleAttrs.entrySet()) {
                if (attribute.getValue() != null) {
                    // Null rule attributes are written as null instead of a quoted value.
                    ret += ",\n         " + attribute.getKey() + " => '" + attribute.getValue() + "'";
                } else {
                    ret += ",\n         " + attribute.getKey() + " => null";
                }
            }
            ret += "\n);\n";
        }

        // alter chain for additional step attributes
        ret += additionalAttrs.isEmpty() ? "" : "    --Chain additional attributes\n    --Use alter_running_chain to modify running chains\n";
        for (Map.Entry<String, Map<String, String>> stepWithAdditionalAttrs : additionalAttrs.entrySet()) {
            String stepName = stepWithAdditionalAttrs.getKey();
            Map<String, String> stepAdditionalAttrs = stepWithAdditionalAttrs.getValue();
            for (Map.Entry<String, String> attribute : stepAdditionalAttrs.entrySet()) {
                // credential_name and destination are passed positionally as quoted strings; other
                // attributes use named arguments with the value unquoted, as read from the
                // dictionary.
                if (attribute.getKey().equalsIgnoreCase("credential_name") || attribute.getKey().equalsIgnoreCase("destination")) {
                    ret += "      dbms_scheduler.alter_chain ('" +
                            chainName + "','" +
                            stepName + "','" +
                            attribute.getKey() + "','" + attribute.getValue() + "');\n";
                } else {
                    ret += "      dbms_scheduler.alter_chain (\n" +
                            "         chain_name => '" + chainName + "',\n" +
                            "         step_name => '" + stepName + "',\n" +
                            "         attribute => '" + attribute.getKey() + "',\n" +
                            "         value => " + attribute.getValue() +
                            ");\n";
                }
            }
        }

        // As for jobs and groups, enable is emitted last.
        if (enabledState.equalsIgnoreCase("true")) {
            ret += "dbms_scheduler.enable('"+chainName+"');\n";
        }
        ret += "end;\n" +
                "/\n";

        return ret;
    }

    /**
     * @param obj
     */
    private void exportApex(DbObj obj) {
        // Exports one APEX application, identified by obj.name, through ApexExportWrapper on this
        // instance's connection, writing each returned file under
        // src/database/<owner>/apex_apps/f<app id>/. File names go through createFileWDir with no
        // extension, so they are lowercased and split into subdirectories at "/". Files whose path
        // contains "readable" are written as exported; the others get a snapshot trailer typed
        // APEX_APPLICATIONS, named f<app id>, with getWorkName as the schema.
        try {
            Map<String, APEXExport.RowDetails> exported = ApexExportWrapper.ExportApplication(obj.name,ctx, conn);
            String path = makeSrcDatabaseOwnerDir(export, obj.owner);
            path += "/apex_apps";
            File f = new File(path);
            if (!f.exists()) {
                f.mkdirs();
            }

            boolean success=false;
            for (String key: exported.keySet()) {
                APEXExport.RowDetails row=exported.get(key);
                // A null entry is reported and skipped; the other files are still written.
                if (row==null) {
                	Report.error(ctx,  "row == null for the key "+key);
                	continue;
                }
                String appPath = path + "/f" + row.getAppId();
                f = new File(appPath);
                if (!f.exists()) {
                    f.mkdirs();
                }
                f = createFileWDir(appPath, row.getFileName(), "");
                String content;
                if (!f.toString().contains("readable")) {
                    content = DbmsMetadata.appendSxmlAndHash(row.getWorkName(), "APEX_APPLICATIONS", "f" + row.getAppId(), row.getContents(), null);
                } else {
                    content = row.getContents();
                }
                GeneralMessages.debugMessage("saving " + f.toString());
                f.createNewFile();
                try (FileWriter fw = new FileWriter(f.getAbsoluteFile());
                     BufferedWriter bw = new BufferedWriter(fw)) {
                    bw.write(content);
                }
                success=true;
            }
            // The APEX count rises by one per application, and only if at least one file was
            // written; these files are not added to the report's file list.
            if (success) export.report.incrTypeCnt(ObjectTypes.singular("APEX_APPLICATIONS"));
        } catch (Exception e) {
            // Any failure, a hash error included, is reported with the application id and ends
            // this application's export without stopping the worker.
            Report.error(ctx, e, "Failed to export application_id = " + obj.name + " due to " + e.getMessage());
        }
    }
    
    String getContext(DbObj obj) throws CancelExport {
        // Context DDL is built from DBA_CONTEXT. With schema HR, package CTX_PKG and type
        // "ACCESSED LOCALLY", context C becomes "create or replace context C using HR.CTX_PKG ;",
        // because editTemplate blanks that type.
        String query =
                "select * from dba_context where namespace = '" + literal(obj.name) + "'";
        String template = "create or replace context " + obj.name + " using $schema.$package $type;";
        return makeDDL(template, query, new String[]{"type", "schema", "package"}, obj);
    }

    String getDirectory(DbObj obj) throws CancelExport {
        // With directory_path /u01/data, directory D becomes "create or replace directory D as
        // '/u01/data';"; transformDirectory may replace the path later.
        String query = "select * from all_directories " +
                " where owner = '" + literal(obj.owner) + "' " +
                " and directory_name = '" + literal(obj.name) + "'";
        String template = "create or replace directory " + obj.name + " as '$directory_path';";
        return makeDDL(template, query, new String[]{"directory_path"}, obj);
    }

    String getEdition(DbObj obj) throws CancelExport {
        // The query builds the whole "AS CHILD OF <parent>" clause; the unquoted alias comes back
        // uppercased from the database, and getString by label matches it regardless of case.
        // Parent P1 gives "create edition E2 AS CHILD OF P1;".
        String query =
                "select 'AS CHILD OF '|| parent_edition_name asChildOf_ParentName  from all_editions " +
                        " where edition_name = '" + literal(obj.name) + "'";
        String template =
                "create edition " + obj.name + " $asChildOf_ParentName;";
        return makeDDL(template, query, new String[]{"asChildOf_ParentName"}, obj);
    }

    String getLockdownProfile(DbObj obj) throws CancelExport {
        // No column is read, so the query result does not change the text; a failing query still
        // goes through makeDDL's error handling.
        String query =
                "select * from dBa_LOCKDOWN_PROFILES where profile_name = '" + literal(obj.name) + "'";
        String template =
                "create lockdown profile " + obj.name + ";";
        return makeDDL(template, query, new String[]{}, obj);
    }

    String makeDDL(String template, String query, String[] columns, DbObj obj) throws CancelExport {
        // Each named placeholder is filled from the first row of the translated query. When there
        // is no row, every lookup fails inside editTemplate and its placeholder stays in the text.
        // A failing query is recorded and cancels the whole export through export.cancelExport,
        // while the partly filled template is still returned.
        query = dictViews.translate(query);
        try (Statement stmt = conn.createStatement();
             ResultSet rs = stmt.executeQuery(query)){
            rs.next();
            for (String col: columns) {
                template = editTemplate(template, col, rs);
            }
        } catch (Throwable e) {
            processException(e, obj);
            export.cancelExport();
        }
        return template;
    }

    private void processException(Throwable t, DbObj obj) {
        // The failure is reported and its message stored in the report under a new DbObj, with a
        // null type replaced by the text "null".
        Report.processException(ctx, t, obj.type, obj.name);
        String typ = obj.type;
        if (typ == null) {
            typ = "null";
        }
        export.report.errors.put(new DbObj(obj.owner, obj.name, typ), t.getMessage());
    }

    void error(ScriptRunnerContext ctx, String msg) {
        // Reports through the given context rather than the ctx field.
        Report.error(ctx, msg);
    }

}
