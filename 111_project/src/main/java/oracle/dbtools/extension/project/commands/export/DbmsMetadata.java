/*
 * Exports database objects as `.sql` files under a project's `src/database` tree, one file per
 * object, each ending in a snapshot trailer. Each instance opens its own connection, falling back
 * to the context's current one, and sets session-wide DBMS_METADATA transform parameters from
 * project settings. It then starts a worker thread that polls a one-object slot filled through
 * `setArgs`. For each object the worker fetches DDL from DBMS_METADATA, ALL_SOURCE or
 * dictionary-view templates, applies type-specific rewrites, formats it, and appends a hash and
 * SXML trailer. It then writes the file and empties the slot through `ready`. Setting `quit` ends
 * the loop; the worker then closes a cloned connection and sets `finished`.
 */
package oracle.dbtools.extension.project.commands.export;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import oracle.arbori.util.DictionaryViews;
import oracle.arbori.util.Pair;
import oracle.dbtools.arbori.Program;
import oracle.dbtools.arbori.ScriptException;
import oracle.dbtools.arbori.SqlProgram;
import oracle.dbtools.extension.project.commands.stage.transforms.ObjectTypes;
import oracle.dbtools.extension.project.core.settings.ProjectSettings;
import oracle.dbtools.parser.Lexer;
import oracle.dbtools.parser.LexerToken;
import oracle.dbtools.parser.ParseNode;
import oracle.dbtools.parser.Parsed;
import oracle.dbtools.parser.Substitutions;
import oracle.dbtools.parser.plsql.ParsedSql;
import oracle.dbtools.parser.plsql.SyntaxError;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;

public class DbmsMetadata {
    /**
     * Settings key read by `getPlsql`, `transformTrigger` and `getView` to decide whether object
     * names are written schema-qualified.
     */
    static final String EXPORT_SET_TRANSFORM_EMIT_SCHEMA = "export.setTransform.emitSchema";
    /**
     * Marks where the report's relative file name starts: `saveDbObject` drops everything up to
     * and including the first occurrence of this fragment.
     */
    static final String SRC_DATABASE = "/src/database";
    /**
     * Shared by every instance and incremented once per `init`, giving each worker thread a
     * distinct number in its name.
     */
    static int cnt = 0;
    /**
     * Milliseconds spent in `getMetadata`, summed over all instances; added in a `finally`, so
     * failed calls count too.
     */
    static long dbmsMetadataTiming = 0;
    static long plsTiming = 0; // time spent in getPlsql()
    /**
     * Rewrites dictionary-view queries before they are prepared; used by every query here except
     * the DBMS_METADATA one and the SYS view query.
     */
    private final DictionaryViews dictViews;
    /**
     * Volatile so the worker thread sees a stop request on its next 10 ms pass without extra
     * locking.
     */
    public volatile boolean quit = false;
    /**
     * Set by the worker thread as its last step, after the connection-close attempt, whatever that
     * attempt's outcome.
     */
    public boolean finished = false;

    ScriptRunnerContext ctx;
    int instance;
    /**
     * Started by `init`; it runs until `quit` is set and is the only thread that fetches and
     * writes objects for this instance.
     */
    Thread metadataThread;
    Export export;
    /**
     * Either a clone owned by this instance or the context's shared connection; the worker closes
     * it at the end only when it is not the shared one.
     */
    private Connection conn;
    /**
     * `owner`, `type` and `name` form the one-object work slot: a non-null `name` means an object
     * is pending or in progress.
     */
    private String owner = null;
    private String type = null;
    private String name = null;
    /**
     * Defaults to the object name for each job; `transformRefConstraint` may replace it before the
     * file is written.
     */
    private String fileName = null;

    /**
     * Session transform parameters must be set on `conn` before `init` starts the worker.
     * `get_ddl` calls on the same session depend on them, so the constructor runs the PL/SQL block
     * first and starts the thread last.
     */
    public DbmsMetadata(Export export) throws SQLException {
        this.dictViews = export.dictViews;
        this.ctx = export.ctx;
        try {
            // A failed clone is not fatal: the instance then shares the context's current
            // connection, and the session transforms below apply to that shared session.
            conn = ctx.cloneCLIConnection();
        }
        catch (SQLException e) {
            conn = ctx.getCurrentConnection();
        }
        this.export = export;

        Map<String,Object> dbmsMetadataParameters = new HashMap<>();

        Map<String, Object> configs = ProjectSettings.getConfigSubMap("export.setTransform");

        // Each setting key keeps only the part after its last dot, converted by `toKabobCase`, as
        // the DBMS_METADATA parameter name; the setting's value is used as given.
        for (String key : configs.keySet()) {
            int dotPos = key.lastIndexOf('.');
            dbmsMetadataParameters.put(ProjectSettings.toKabobCase(key.substring(dotPos + 1)), configs.get(key));
        }

        // Put after the settings loop, so these two values replace any configured value for the
        // same keys.
        dbmsMetadataParameters.put("ref_constraints", false);
        dbmsMetadataParameters.put("insert", false);

        // Builds one anonymous block with a SET_TRANSFORM_PARAM call per parameter. For key
        // `insert` with Boolean false the call reads
        // `DBMS_METADATA.SET_TRANSFORM_PARAM(DBMS_METADATA.SESSION_TRANSFORM,'INSERT',false);`.
        // String values are wrapped in single quotes; other values are written with their
        // `toString`.
        String transform = "begin\n";
        for (String param : dbmsMetadataParameters.keySet()) {
            Object object = dbmsMetadataParameters.get(param);
            if (object instanceof String) {
                object = "'" + object + "'";
            }
            transform += " DBMS_METADATA.SET_TRANSFORM_PARAM(DBMS_METADATA.SESSION_TRANSFORM,'"+ param.toUpperCase() + "'," + object + "); \n     ";
        }
        transform += "end;";

        try (Statement stmt = conn.createStatement()) {
            stmt.execute(transform);
        }

        init();
    }

    /**
     * Returns the SHA-1 digest of the UTF-8 bytes as 40 lower-case hex digits. Adding 0x100 before
     * `toString` and dropping the first character pads each byte to two digits: byte 0x0a gives
     * 266, i.e. "10a", then "0a". Byte -1 is masked to 255, giving 511, i.e. "1ff", then "ff".
     */
    public static String generateHash(String ddl) throws NoSuchAlgorithmException {
        String normalized = ddl;
        MessageDigest md = MessageDigest.getInstance("SHA-1");
        byte[] hash = md.digest(normalized.getBytes(StandardCharsets.UTF_8));
        String hashString = "";
        for (int i = 0; i < hash.length; i++) {
            hashString += Integer.toString((hash[i] & 0xff) + 0x100, 16)
                    .substring(1);
        }

        return hashString;
    }

    /**
     * The hash is taken before the trailer is appended, so it covers only the DDL text passed in.
     * The trailer is three newlines and a line comment holding a JSON-like object. For owner `hr`,
     * type `TABLE`, name `emp` and null SXML it ends with `"schemaName":"hr","sxml":""}`. Values
     * are inserted without escaping, so callers pass SXML that is already escaped, as
     * `getMetadata` does.
     */
    public static String appendSxmlAndHash(String owner, String objectType, String objectName, String ddl, String sxml) throws NoSuchAlgorithmException {
        if (sxml == null){
            sxml = "";
        }
        String hashString = generateHash(ddl);
        ddl += "\n\n\n";
        ddl += "-- sqlcl_snapshot {";
        ddl += "\"hash\":\"" + hashString + "\",";
        ddl += "\"type\":\"" + objectType + "\",";
        ddl += "\"name\":\"" + objectName + "\",";
        ddl += "\"schemaName\":\"" + owner + "\"";
        if (sxml != null) {
            ddl += ",\"sxml\":\"";
            ddl += sxml;
            ddl += "\"";
        }
        ddl += "}";
        return ddl;
    }

    /**
     * Writes DDL that was fetched elsewhere, keyed by qualified name. A format failure keeps the
     * unformatted text, and a hash failure leaves the DDL without a trailer; either way the file
     * is still written.
     */
    static void saveObjects(Map<String, String> object2ddl, String type, Export export) throws IOException {
        for (String qualifiedName : object2ddl.keySet()) {
            // Expects `owner.name` keys: token 0 is the owner and token 2 the name, with the dot
            // at token 1. `HR.EMP` becomes owner `hr`, name `emp`.
            List<LexerToken> src = Lexer.parse(qualifiedName);
            String owner = src.get(0).content.toLowerCase();
            String name = src.get(2).content.toLowerCase();
            String ddl = object2ddl.get(qualifiedName);
            try {
                long formatStart = System.currentTimeMillis();
                ddl = Export.format(ddl);
                export.report.formatTiming += System.currentTimeMillis() - formatStart;
            }
            catch (Exception e) {
                // ignore format errors
            }
            try {
                ddl = appendSxmlAndHash(owner, type, name, ddl, null);
            }
            catch (NoSuchAlgorithmException e) {
                // ignore hash errors
            }
            saveDbObject(export, owner, type, name, ddl);
        }
    }

    static void saveDbObject(Export export, String owner, String objectType, String fileName, String ddl) throws IOException {
        // Expects the snapshot trailer to be present already. The first `,"name":"` value is
        // replaced with the upper-cased file name, so a ref constraint renamed to `EMP.DEPT`
        // records `"name":"EMP.DEPT"`.
        if ("REF_CONSTRAINT".equals(objectType)){
            // the snapshot name of a ref constraint is replaced with the upper-cased file name
            String pattern = ",\"name\":\"";
            int begin = ddl.indexOf(pattern) + pattern.length();
            int end = ddl.indexOf('\"', begin);
            ddl = ddl.substring(0, begin) + fileName.toUpperCase() + ddl.substring(end);
        }

        String path = makeSrcDatabaseOwnerDir(export, owner);
        if (objectType != null) {
            path = path + File.separator + ObjectTypes.plural(objectType).toLowerCase();
            File f = new File(path);
            if (!f.exists()) {
                f.mkdirs();
            }
        }
        String ext = fileExtension(objectType);

        // `createFileWDir` has already deleted any previous file at this path, so `createNewFile`
        // starts from an empty file and the write below replaces the old content.
        File f = createFileWDir(path, fileName, ext);
        f.createNewFile();
        String absolutePath = f.getAbsolutePath().replace(File.separatorChar, '/');
        // The path is normalised to forward slashes first so the fragment search works on any
        // platform. `/p/src/database/hr/tables/emp.sql` yields `hr/tables/emp.sql`.
        int pos = absolutePath.indexOf(SRC_DATABASE)+SRC_DATABASE.length();
        String relativeFileName = absolutePath.substring(pos);
        if (relativeFileName.startsWith("/")) relativeFileName = relativeFileName.substring(1);
        export.report.files.add(relativeFileName);
        try (FileWriter fw = new FileWriter(f.getAbsoluteFile());
             BufferedWriter bw = new BufferedWriter(fw)) {
            bw.write(ddl);
        }
        // Counted only after the write succeeds; an IOException from the writer propagates before
        // this line.
        export.report.incrTypeCnt(objectType);
    }

    /**
     * Creates `src`, `src/database` and the lower-cased owner directory under the project path as
     * needed, and returns the owner directory path.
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
        path = path + File.separator + owner.toLowerCase();
        f = new File(path);
        if (!f.exists()) {
            f.mkdirs();
        }
        return path;
    }

    /**
     * Treats `/` in an object name as directory separators. With name `a/b/Util` it creates `a`
     * and `b` under `path` and returns the file `util.sql`, because every segment is lower-cased
     * (`isCaseSensitive` is fixed false). Only the last segment gets the extension. A name that is
     * empty or only slashes yields null.
     */
    static File createFileWDir(String path, String objectName, String ext) {
        boolean isCaseSensitive = false;
        StringTokenizer st = new StringTokenizer(objectName,"/",false);
        File f = null;
        while (st.hasMoreElements()) {
            String token = st.nextToken();
            if (!isCaseSensitive) {
                token = token.toLowerCase();
            }
            path = path + "/" + token;
            if (!st.hasMoreElements()) {
                path = path + ext;
            }
            f = new File(path);
            if (!f.exists() && st.hasMoreElements()) {
                f.mkdirs();
            }
            // Only the final segment is deleted, and only when it already exists, so the caller's
            // `createNewFile` always creates a fresh file.
            if (f.exists() && !st.hasMoreElements()) { // an existing file is replaced
                f.delete();
            }
        }
        return f;
    }

    /**
     * Returns `.sql` for every object type.
     */
    static String fileExtension(String objectType) {
        String ext = ".sql";
        return ext;
    }


    /**
     * Replaces every occurrence of `$` plus the column name with that column's value, using empty
     * text for SQL NULL. When the column cannot be read, including when the result set has no
     * current row, the placeholder stays in the text.
     */
    private static String editTemplate(String template, String pattern, ResultSet rs) {
        try {
            String tmp = rs.getString(pattern);
            if (tmp == null) {
                tmp = "";
            }
            template = template.replace("$"+pattern, tmp);
        }
        catch (Exception e) {
            // column not available: template left unchanged
        }
        return template;
    }


    /**
     * Maps dictionary type names to DBMS_METADATA names: `PACKAGE` becomes `PACKAGE_SPEC`, `TYPE`
     * becomes `TYPE_SPEC`, `DOMAIN` becomes `SQL_DOMAIN`, and spaces become underscores. `PACKAGE
     * BODY` becomes `PACKAGE_BODY`.
     */
    public static String toMetadataTypeName(String typ) {
        String ret = typ;
        if ("DOMAIN".equals(ret))
            ret = "SQL_DOMAIN";
        if ("PACKAGE".equals(ret)){
            ret = "PACKAGE_SPEC";
        }
        if ("TYPE".equals(ret)){
            ret = "TYPE_SPEC";
        }
        ret = ret.replace(' ', '_');
        return ret;
    }

    /**
     * Synchronized so the worker reads the slot under the same lock that `setArgs` and `ready` use
     * to fill and clear it.
     */
    synchronized String getName(){
        return name;
    }


    /** The DDL lexed for the transforms (the lexer stops only when the thread is interrupted). */
    private static ParsedSql parsed(String ddl) {
        try {
            return new ParsedSql(ddl);
        } catch (InterruptedException e) {
            // The interrupt flag is restored before the unchecked exception is thrown, so code
            // further up the worker thread still sees the interrupt.
            Thread.currentThread().interrupt();
            throw new IllegalStateException("interrupted", e);
        }
    }

    /**
     * Acts only on ref constraints with system-generated names starting with SYS_C. The DDL is
     * returned unchanged; the file name is set to the table name and the referenced table name
     * joined with dots, in the order the two callbacks fire.
     */
    String transformRefConstraint(String ddl){
        if ("REF_CONSTRAINT".equals(type) && name.startsWith("SYS_C")){
            ParsedSql target = parsed(ddl);
            String prg =
                "table: [node) table ->\n" +
                "references: [node) identifier & [node^) references_clause ->\n";

            try {
                final List<String> tmp = new LinkedList<>();
                Program program = new SqlProgram(prg);
                program.eval(target, new Object() {
                    public void table(Parsed target, Map<String, ParseNode> tuple) {
                        String content = tuple.get("node").content(target.getSrc());
                        // A name that starts with a double quote loses its first and last
                        // characters: `"Emp"` is stored as `Emp`.
                        if (content.indexOf('"') == 0){
                            content = content.substring(1, content.length()-1);
                        }
                        tmp.add(content);
                    }
                    public void references(Parsed target, Map<String, ParseNode> tuple) {
                        String content = tuple.get("node").content(target.getSrc());
                        if (content.indexOf('"') == 0){
                            content = content.substring(1, content.length()-1);
                        }
                        tmp.add(content);
                    }
                });
                String newName = "";
                for (String t: tmp){
                    newName += t + ".";
                }
                // With no matches the name stays as set by the worker loop. With matches `EMP`
                // then `DEPT` it becomes `EMP.DEPT`, later written as `emp.dept.sql`.
                if (!newName.isEmpty()) {
                    newName = newName.substring(0, newName.length()-1); // trim off last dot
                    this.fileName = newName;
                }
            }
            catch (ScriptException | IOException e1) {
                // ignore; file name stays unchanged
            }
        }

        return ddl;
    }

    /**
     * For MLE modules, when the second-to-last token is `/`, the DDL is cut right after that
     * slash, dropping whatever the last token holds. Needs at least two tokens; fewer make
     * `subList` throw.
     */
    String transformMLE(String ddl){
        if ("MLE_MODULE".equals(type)){
            ParsedSql target = parsed(ddl);
            List<LexerToken> src = target.getSrc();
            LexerToken last1 = src.subList(src.size()-2, src.size()-1).get(0);
            if ("/".equals(last1.content)) {
                ddl = ddl.substring(0, last1.end);
            }
        }
        return ddl;
    }

    /**
     * For materialized views, removes physical properties and physical attributes clauses (only
     * the outermost of each nesting), alter-trigger parts, and the parent of a `USING ... SEGMENT`
     * pair. Each match of the `delete` rule is replaced by empty text. A script failure is logged
     * as a warning, and the substitutions recorded by then are still applied.
     */
    private String transformMV(String ddl, String sxml) {
        if (!"MATERIALIZED_VIEW".equals(type)) { // we only transform DDLs for materialized views
            return ddl;
        }

        ParsedSql target = parsed(ddl);
        Substitutions replace = new Substitutions(target);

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
        }
        catch (ScriptException | IOException e) {
            Report.warning(ctx, e);
        }
        ddl = replace.transformInput();
        return ddl;
    }

    /**
     * Rewrites trigger and table owners in trigger DDL according to the emit-schema setting, using
     * owners taken from the SXML. Every rewrite goes through `replace`, so all edits refer to
     * positions in the original text and are applied together at the end.
     */
    private String transformTrigger(String ddl, String schema, String sxml) {
        if (!"TRIGGER".equals(type)) { // we only transform DDLs for triggers
            return ddl;
        }

        ParsedSql target = parsed(ddl);
        Substitutions replace = new Substitutions(target);
        boolean emit_schema = Boolean.TRUE.equals(ProjectSettings.getSettingAsBoolean(EXPORT_SET_TRANSFORM_EMIT_SCHEMA));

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
                "->\n";

        try {
            final ParseNode[] table = new ParseNode[1];
            final ParseNode[] trigger = new ParseNode[1];
            final ParseNode[] tableOwner = new ParseNode[1];
            final ParseNode[] triggerOwner = new ParseNode[1];

            Program program = new SqlProgram(prg);
            program.eval(target, new Object() {
                    public void trigger(Parsed target, Map<String, ParseNode> tuple){
                        trigger[0] = tuple.get("node");
                    }
                    public void table(Parsed target, Map<String, ParseNode> tuple){
                        table[0] = tuple.get("node");
                    }
                    public void triggerOwner(Parsed target, Map<String, ParseNode> tuple){
                        triggerOwner[0] = tuple.get("node");
                    }
                    public void tableOwner(Parsed target, Map<String, ParseNode> tuple){
                        tableOwner[0] = tuple.get("node");
                    }
                });
            // the trigger owner and the owner of its table are read from the first and second <SCHEMA>
            String key = "<SCHEMA>";
            // The bounds test catches a missing tag, where `indexOf` gives -1 and `start` becomes
            // 7, below the key length of 8. With `<SCHEMA>HR</SCHEMA>` then
            // `<SCHEMA>APP</SCHEMA>`, `schema1` is HR and `schema2` is APP. With no tags,
            // `schema1` falls back to the `schema` argument and `schema2` to `schema1`.
            int start = sxml.indexOf(key) + key.length();
            int end = sxml.indexOf("</SCHEMA>", start);
            String schema1 = key.length() <= start && start <= end ? sxml.substring(start, end) : schema;
            start = sxml.indexOf(key, end) + key.length();
            end = sxml.indexOf("</SCHEMA>", start);
            String schema2 = key.length() <= start && start <= end ? sxml.substring(start, end) : schema1;

            // The `trigger` rule fires on a trigger name that is a single identifier; with
            // emit-schema on, `schema1.` is inserted right before it.
            if (trigger[0] != null && emit_schema) {
                int pos = target.getSrc().get(trigger[0].from).begin;
                replace.put(pos, pos, schema1+".");
            }

            // An existing trigger-owner prefix is rewritten to the SXML owner only when the two
            // owners differ.
            if (triggerOwner[0] != null && emit_schema && !schema1.equals(schema2)) {
                replace.replace(triggerOwner[0], schema1);
            }

            if (table[0] != null && emit_schema) {
                int pos = target.getSrc().get(table[0].from).begin;
                replace.put(pos, pos, schema2+".");
            }

            if (tableOwner[0] != null && emit_schema && !schema1.equals(schema2)) {
                replace.replace(tableOwner[0], schema2);
            }

            // With emit-schema off and both owners equal, the table owner and the dot that the
            // `tableOwner` rule requires after it are removed. The range ends at the token at the
            // node's `to` index, so `ON HR.EMP` becomes `ON EMP`.
            if (tableOwner[0] != null && !emit_schema && schema1.equals(schema2)) {
                replace.replace(target.getSrc().get(tableOwner[0].from).begin, target.getSrc().get(tableOwner[0].to).end, "");
            }
        }
        catch (ScriptException | IOException e) {
            Report.warning(ctx, e);
        }
        catch (Throwable e) {
            Report.debug(ctx, ddl);
            Report.processException(ctx, e, type, name);
        }
        ddl = replace.transformInput();
        return ddl;
    }

    /**
     * Returns null, which makes the worker skip the table, when parsing hits an AssertionError or
     * the table has a usage clause. Otherwise it reorders the constraint clauses alphabetically by
     * their text while keeping their positions.
     */
    private String transformTable(String ddl, String sxml) {
        if (!"TABLE".equals(type)) { // we only transform DDLs for tables
            return ddl;
        }

        ParsedSql target = parsed(ddl);

        String prg =
            "usage_clauses: [node) usage_clause \n" +
            "->\n" +
            "constraint_clause: [node) constraint_clauses \n" +
            "->";
        final List<ParseNode> constraintStatements = new LinkedList<>();
        final  List<ParseNode> orderedConstraints = new LinkedList<>();
        final boolean[] usageClauseFound = new boolean[1];
        usageClauseFound[0] = false;
        try {
            Program program = new SqlProgram(prg);
            program.eval(target, new Object() {
                    public void usage_clauses(Parsed target, Map<String, ParseNode> tuple) {
                        usageClauseFound[0] = true;
                    }
                    public void constraint_clause(Parsed target, Map<String, ParseNode> tuple) {
                        // Each match's grandparent node is added to both lists:
                        // `constraintStatements` keeps source order and `orderedConstraints` is
                        // sorted below.
                        constraintStatements.add(tuple.get("node").parent().parent());
                        orderedConstraints.add(tuple.get("node").parent().parent());
                    }
                });
        } catch (java.lang.AssertionError e){
            return null; // table is skipped
        } catch (ScriptException | IOException e) {
            Report.warning(ctx, e.getMessage());
        }

        if (usageClauseFound[0]){
            return null; // tables with usage clauses are skipped
        }

        // Slot i in source order receives the text of the i-th constraint in sorted order. Clauses
        // at positions 1 and 2 with texts `CONSTRAINT EMP_PK...` and `CONSTRAINT EMP_FK...` come
        // out swapped, so the written order no longer depends on the order `get_ddl` emits them
        // in.
        Collections.sort(orderedConstraints, new Comparator<ParseNode>(){
                @Override
                public int compare(ParseNode p1, ParseNode p2){
                    String s1 = target.content(p1);
                    String s2 = target.content(p2);
                    return s1.compareTo(s2);
                }
            });

        Substitutions replace = new Substitutions(target);
        for (int i = 0; i < orderedConstraints.size(); i++){
            replace.put(constraintStatements.get(i), target.content(orderedConstraints.get(i)));
        }
        ddl = replace.transformInput();
        return ddl;
    }

    /**
     * Hands one object to the worker. Returns false while the previous object's slot is still
     * filled, so callers retry until it is accepted. The type is normalised with
     * `toMetadataTypeName` before the worker sees it.
     */
    public synchronized boolean setArgs(String owner, String type, String name) {
        if (this.name != null) {
            return false;
        }
        this.type = toMetadataTypeName(type);
        this.name = name;
        this.owner = owner;
        return true;
    }

    /**
     * Starts the worker thread; the constructor calls it only after the session transforms are
     * set. Each pass sleeps 10 ms, returns to the loop while the slot is empty, and otherwise
     * exports the object in the slot.
     */
    protected void init() {
        try {
            quit = false;
            instance = cnt++;
            metadataThread = new Thread("DbmsMetadata# " + instance) {
                @Override
                public void run() {
                    Pair<String, String> ddlSxml;

                    while (!quit) {
                        try {
                            try {
                                Thread.sleep(10);
                            }
                            catch (InterruptedException e) {
                            }
                            // The `finally` below runs on every pass, including passes that leave
                            // through `continue`, so the slot is cleared after each object whether
                            // it was saved or skipped.
                            if (DbmsMetadata.this.getName() == null) {
                                continue;
                            }

                            // Reset to the object name for each object; only
                            // `transformRefConstraint` changes it afterwards.
                            fileName = DbmsMetadata.this.getName();
                            DbObj dbObj = new DbObj(owner, name, type); // this is for Report object
                            // Contexts, schedules, directories and editions are built from
                            // dictionary templates, with empty SXML. PL/SQL units are read from
                            // ALL_SOURCE. Every other type goes to DBMS_METADATA.
                            if ("CONTEXT".equals(type)) {
                                ddlSxml = new Pair(getContext(), "");
                            }
                            else if ("SCHEDULE".equals(type)) {
                                ddlSxml = new Pair(getSchedule(), "");
                            }
                            else if ("DIRECTORY".equals(type)) {
                                ddlSxml = new Pair(getDirectory(), "");
                            }
                            else if ("EDITION".equals(type)) {
                                ddlSxml = new Pair(getEdition(), "");
                            }
                            else if ("PROCEDURE".equals(type) || "FUNCTION".equals(type) || "PACKAGE_SPEC".equals(type) || "PACKAGE_BODY".equals(type) ||
                                     "TYPE_SPEC".equals(type) || "TYPE_BODY".equals(type) || "LIBRARY".equals(type)) {
                                // PL/SQL source is read by getPlsql(), which returns null when no source is found
                                String ddl = getPlsql();
                                if (null == ddl){
                                    String msg = "No ddl found in all_source";
                                    export.report.errors.put(dbObj, "No ddl found in all_source");
                                    continue;
                                }
                                ddlSxml = new Pair(ddl, "");
                            }
                            else if (null == type){
                                export.report.errors.put(dbObj, "object_type == null --> ORA-31600");
                                continue;
                            }
                            else{
                                // `getMetadata` usually records its own error before returning
                                // null, so the generic message is added only when none is stored
                                // for this object yet.
                                ddlSxml = getMetadata();
                                if (null == ddlSxml){
                                    if (null == export.report.errors.get(dbObj)){
                                        export.report.errors.put(dbObj, "ddlSxml == null");
                                    }
                                    continue;
                                }
                            }

                            // Each transform checks the type itself and returns other types' DDL
                            // unchanged. A null from `transformTable` therefore passes through the
                            // last two transforms and reaches the null check.
                            String ddl = ddlSxml.first();
                            ddl = transformMV(ddl, ddlSxml.second());
                            ddl = transformTrigger(ddl, owner, ddlSxml.second());
                            ddl = transformTable(ddl, ddlSxml.second());
                            ddl = transformRefConstraint(ddl);
                            ddl = transformMLE(ddl);

                            if (ddl == null) {
                                Report.verbose(ctx, owner + "." + name + " -- ddl == null; skipped");
                                export.report.errors.put(dbObj, "ddl == null");
                                continue;
                            }
                            try {
                                long formatStart = System.currentTimeMillis();
                                // A syntax error is reported as a format failure unless the DDL
                                // contains `wrapped`. Any other exception is recorded as an error.
                                // In both cases the unformatted DDL is still saved.
                                ddl = Export.format_(ddl);
                                export.report.formatTiming += System.currentTimeMillis() - formatStart;
                            }
                            catch (SyntaxError e) {
                                if (!ddl.contains("wrapped")) {
                                    export.report.addFailedFormat(dbObj, "failed to format");
                                }
                            }
                            catch (Exception e) {
                                export.report.errors.put(dbObj, e.toString());
                            }

                            try {
                                String sxml = ddlSxml.second();
                                // Trigger SXML has already served `transformTrigger`; an empty
                                // string is stored in the trailer instead.
                                if ("TRIGGER".equals(type)){
                                    sxml = ""; // trigger sxml is not stored
                                }
                                ddl = appendSxmlAndHash(owner, type, name, ddl, sxml);
                            }
                            catch (NoSuchAlgorithmException e) {
                                Report.warning(ctx, e);
                                export.report.errors.put(dbObj, e.getMessage());
                                // On a hash failure the file gets the DDL exactly as fetched:
                                // unformatted, untransformed and without a trailer.
                                ddl = ddlSxml.first();
                            }
                            saveDbObject(export, owner, type, fileName, ddl);
                        }
                        catch(IOException e) {
                            Report.error(ctx, type, name, e);
                        }
                        finally {
                            ready();
                        }
                    }
                    try {
                        // Runs once `quit` is set: the connection is closed only when it is this
                        // instance's clone. Error 3113 is not reported, and `finally` sets
                        // `finished` even after the early return.
                        if ((conn != ctx.getCurrentConnection()) && !conn.isClosed()) {
                            conn.close();
                        }
                    }
                    catch (SQLException e) {
                        if (e.getErrorCode() != 3113) { // don't report a lost connection
                            Report.warning(ctx, "Failed to close connection");
                            Report.debug(ctx, e);
                        }

                        return;
                    }
                    finally{
                        finished = true;
                    }
                } // end of run
            };
            metadataThread.start();
        }
        catch (IllegalThreadStateException e1) {
            // ignore
        }
    }

    /**
     * Synchronized with `setArgs`, so clearing the slot and accepting the next object never
     * interleave.
     */
    private synchronized void ready(){
        name = null;
        type = null;
        owner = null;
    }


    /**
     * Fetches DDL and, for most types, escaped SXML in one query. Returns null on failure, or a
     * placeholder comment for the listed types whose `get_ddl` failure is tolerated.
     */
    private Pair<String, String> getMetadata(){
        long startTime = System.currentTimeMillis();

        // types for which a get_ddl failure yields a placeholder comment
        boolean isExoticDataType =
            "RULE_SET".equals(type) ||
            "UNDEFINED".equals(type) ||
            "EVALUATION_CONTEXT".equals(type) ||
            "RESOURCE_PLAN".equals(type) ||
            "UNIFIED_AUDIT_POLICY".equals(type) ||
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

        // types for which no sxml is fetched
        boolean getSxml =
            ! ("PROCEDURE".equals(type) || "FUNCTION".equals(type) ||
               "PACKAGE_SPEC".equals(type) || "PACKAGE_BODY".equals(type) ||
               "CONTEXT".equals(type) || "DIRECTORY".equals(type) ||
               "JAVA_CLASS".equals(type) || "JAVA_DATA".equals(type) ||
               "JAVA_SOURCE".equals(type) || "JAVA_RESOURCE".equals(type) ||
               "INDEXTYPE".equals(type) || "LIBRARY".equals(type) ||
               "MLE_MODULE".equals(type) || "OPERATOR".equals(type) ||
               "REF_CONSTRAINT".equals(type) || "SYNONYM".equals(type) ||
               "TABLESPACE_QUOTA".equals(type) || "VIEW".equals(type) ||
               isExoticDataType);

        // For TABLE EMP owned by HR this becomes `select dbms_metadata.get_ddl(?,?,?),
        // dbms_metadata.get_sxml(?,?,?) from dual`, bound TABLE, EMP, HR, TABLE, EMP, HR; for
        // types without SXML only the first three binds are used.
        String qry = "select dbms_metadata.get_ddl(?,?,?)";
        if (getSxml){
            qry += ", dbms_metadata.get_sxml(?,?,?)";
        }
        qry += " from dual";
        String[] qryValues = getSxml
            ? new String[] {type, name, owner, type, name, owner}
            : new String[] {type, name, owner};
        String ret = null;
        String sxml = null;
        try(PreparedStatement stmt = prepare(qry, qryValues);
            ResultSet rs = stmt.executeQuery();){
            rs.next();
            ret = rs.getString(1);
            sxml = "";
            if (getSxml){
                // SXML is JSON-escaped so it can sit inside the trailer's quoted `sxml` value.
                // Empty annotation lists are dropped, and for materialized views the whole
                // `SUBQUERY` element is cut out.
                sxml = JSON.escapeString(rs.getString(2));
                sxml = sxml.replace("<ANNOTATION_LIST></ANNOTATION_LIST>", "");
                if ("MATERIALIZED_VIEW".equals(type)){
                    // the subquery is dropped from the sxml
                    int from = sxml.indexOf("<SUBQUERY>");
                    int to = sxml.indexOf("</SUBQUERY>") + "</SUBQUERY>".length();
                    sxml = sxml.substring(0, from) + sxml.substring(to);
                }
                rs.close();
            }
        }
        catch (Throwable e) {
            // For the tolerated types the placeholder is returned with null SXML, which
            // `appendSxmlAndHash` writes as an empty `sxml` value.
            if (isExoticDataType){
                String ret_ = "/*DBMS_METADATA.get_ddl() failure for " + owner + "." + name + "(" + type + ")*/";
                return new Pair(ret_, null);
            }
            // A failed table is checked in ALL_TABLES. A missing row or a nested table returns
            // null without a message of its own, and the worker then records the generic one. A
            // non-nested table falls through and records the original error.
            if ("TABLE".equals(type)){
                String getNested = "select nested from all_tables \n"+
                        "where owner = ? and table_name = ?";
                getNested = dictViews.translate(getNested);
                try(PreparedStatement stmt = prepare(getNested, owner, name);
                    ResultSet rs = stmt.executeQuery();){
                    boolean first = rs.next();
                    if (!first){
                        Report.debug(ctx, "Empty rs: " + getNested);
                        return null;
                    }
                    String nested = rs.getString("nested");
                    if ("YES".equals(nested)){
                        // nested tables are skipped
                        return null;
                    }
                }
                catch (SQLException e1){
                    String msg = e1.getMessage();
                    if (0 < msg.indexOf('\n')) {
                        msg = msg.substring(0, msg.indexOf('\n'));
                    }
                    export.report.errors.put(new DbObj(owner, name, type), msg);
                    return null;
                }
            }
            // Error messages are cut at their first newline; a newline at index 0 is not cut,
            // because the test needs a positive index.
            String msg = e.getMessage();
            if (0 < msg.indexOf('\n')) {
                msg = msg.substring(0, msg.indexOf('\n'));
            }
            export.report.errors.put(new DbObj(owner, name, type), msg);
            return null;
        }
        finally {
            dbmsMetadataTiming += System.currentTimeMillis() - startTime;
        }
        return new Pair(ret, sxml);
    }

    @Deprecated
    private Pair<String, String> getView() {
        boolean emit_schema = Boolean.TRUE.equals(ProjectSettings.getSettingAsBoolean(EXPORT_SET_TRANSFORM_EMIT_SCHEMA));
        String ret = "create or replace view " + name + "(\n";

        if (emit_schema) {
            ret = "create or replace view " + owner + "." + name + "(\n";
        }

        // column list
        String query = "select * from all_tab_columns \n"+
                    " where table_name = ? \n"+
                    " and owner = ? \n"+
                    "\tORDER BY column_id";
        query = dictViews.translate(query);
        try(PreparedStatement stmt = prepare(query, name, owner);
                ResultSet rs = stmt.executeQuery()){
            while (rs.next()) {
                String col = rs.getString("column_name");
                ret = ret + col + ",";
            }
        }
        catch (Throwable e){
            processException(e);
        }
        // Drops the last character, which is the trailing comma of the column list when at least
        // one column was read.
        ret = ret.substring(0, ret.length()-1);
        ret = ret + ") as \n";
        query = "select * from all_views \n"+
                    " where view_name = ? \n"+
                    " and owner = ? \n" ;
        query = dictViews.translate(query);
        String[] viewValues = new String[] {name, owner};
        if ("SYS".equals(owner)){
            viewValues = new String[] {name};
            query =
                "   select\n" +
                "        o.name,\n" +
                "        v.textlength,\n" +
                "        v.text\n" +
                "     from\n" +
                "        sys.\"_CURRENT_EDITION_OBJ\" o,\n" +
                "        sys.view$                  v\n" +
                "    where\n" +
                "            o.obj# = v.obj#\n" +
                "        and o.owner# = 0\n" +
                "        and o.name = ?\n";
        }
        try(PreparedStatement stmt = prepare(query, viewValues);
                ResultSet rs = stmt.executeQuery();){
            rs.next();
            int len = rs.getInt("textlength");
            Reader reader;
            reader = rs.getCharacterStream("text");
            if (reader != null) {
                Report.writeln(ctx, name + ": text_length=" + len);
                // Reads the text through a character stream into a buffer of `textlength` chars.
                // When no stream is returned it uses `text_vc` and logs an error for views longer
                // than 4000 characters.
                char[] cbuf = new char[len];
                int read = reader.read(cbuf);
                ret = ret + new String(cbuf, 0, Math.max(read, 0));
                reader.close();
            }
            else {
                ret = ret + rs.getString("text_vc");
                if (4000 < len) {
                    error(ctx, name + ": text_length=" + len);
                }
            }
        }
        catch (Throwable e){
            processException(e);
        }
        if (!ret.endsWith("\n")) {
            ret = ret + "\n";
        }
        return new Pair(ret, null);
    }

    /**
     * Rebuilds a PL/SQL unit from ALL_SOURCE, whose stored text starts at the unit kind. It
     * prefixes `create or replace`, adjusts the owner prefix on the unit name, and ends the result
     * with a `/` line. Returns null when no source line is found.
     */
    private String getPlsql() {
        boolean emit_schema = Boolean.TRUE.equals(ProjectSettings.getSettingAsBoolean(EXPORT_SET_TRANSFORM_EMIT_SCHEMA));
        long startTime = System.currentTimeMillis();
        String objectType = type;
        // ALL_SOURCE uses the dictionary names, so the type is mapped back: `PACKAGE_SPEC` becomes
        // `PACKAGE` and `PACKAGE_BODY` becomes `PACKAGE BODY`.
        if ("PACKAGE_SPEC".equals(objectType)){
            objectType = "PACKAGE";
        }
        if ("TYPE_SPEC".equals(objectType)){
            objectType = "TYPE";
        }
        objectType = objectType.replace('_', ' ');
        String ret = "create or replace \n";
        // Only the rows with the largest `origin_con_id` are kept, so lines from different
        // containers are not mixed; the text is concatenated in line order.
        String query = "WITH src AS (SELECT ROWNUM,LINE,TEXT,origin_con_id FROM SYS.ALL_SOURCE \n"+
                    "\tWHERE TYPE = ? \n"+
                    "AND OWNER = ? \n"+
                    "AND NAME = ?)\n"+
                    "\tSELECT line,text FROM src, (SELECT max(origin_con_id) max_orig FROM src)  \n"+
                    "\tWHERE origin_con_id = max_orig \n" +
                    "\tORDER BY LINE";
        query = dictViews.translate(query);
        int line = -1;
        try(PreparedStatement stmt = prepare(query, objectType, owner, name);
            ResultSet rs = stmt.executeQuery();){
            while (rs.next()) {
                String text;
                text = rs.getString("text");
                line = rs.getInt("line");
                ret = ret + text;
            }
        }
        catch (Throwable e) {
            processException(e);
        }
        finally {
            plsTiming += System.currentTimeMillis() - startTime;
        }
        // `line` stays -1 unless at least one row was read, and that includes the case where the
        // query itself failed.
        if (line < 0) {
            // no source lines found
            return null;
        }
        // locate the token naming the object, right after its kind keyword
        List<LexerToken> src = Lexer.parse(ret);
        // Stops at the first token after a kind keyword, skipping `BODY`. In `create or replace
        // package body hr_pkg as` the loop breaks with `i` at `hr_pkg`. When no keyword is found,
        // `i` ends on the last token and neither rewrite below applies.
        String prior = null;
        int i = -1;
        for (LexerToken t : src) {
            i++;
            String current = t.content.toUpperCase();
            if (current.equals("BODY")) {
                prior = current;
                continue;
            }
            if ((prior != null) && (prior.equals("PACKAGE") || prior.equals("BODY") || prior.equals("TYPE")|| prior.equals("FUNCTION")|| prior.equals("PROCEDURE") || prior.equals("LIBRARY") || prior.equals("TRIGGER"))) {
                break;
            }
            prior = current;
        }
        // With emit-schema on, an unqualified name gets `owner.` inserted in front of it. With it
        // off, a name of the form `X.` loses the owner token and the dot, so `hr.hr_pkg` becomes
        // `hr_pkg`.
        if (emit_schema){
            if ((i < src.size() - 1) && !".".equals(src.get(i + 1).content)) {
                try {
                    int pos = src.get(i).begin;
                    ret = ret.substring(0, pos) + owner + "." + ret.substring(pos);
                }
                catch (java.lang.StringIndexOutOfBoundsException e) {
                    System.out.println("StringIndexOutOfBoundsException: "+ owner + "."+name);
                }
            }
        }
        else {// don't emit schema
            if ((i < src.size() - 1) && ".".equals(src.get(i + 1).content)) {
                try {
                    int start = src.get(i).begin;
                    int finish = src.get(i + 1).end;
                    ret = ret.substring(0, start) + ret.substring(finish);
                }
                catch (java.lang.StringIndexOutOfBoundsException e) {
                    System.out.println("StringIndexOutOfBoundsException: "+ owner + "." + name);
                }
            }
        }

        if (!ret.endsWith("\n")) {
            ret = ret + "\n";
        }
        return ret + "/\n";
    }


    /**
     * Builds an anonymous block calling DBMS_SCHEDULER.create_schedule with named arguments. SQL
     * NULLs are concatenated as the literal `null`, and timestamps become `timestamp '...'`
     * literals from `Timestamp.toString`. Quotes in strings are doubled, so `it's` becomes
     * `'it''s'`. With no row only `schedule_name` is passed.
     */
    private String getSchedule() {
        String ret = "BEGIN\n"+
            "      DBMS_SCHEDULER.create_schedule (\n"+
            "         schedule_name => '"+name+"' \n ";
        String query = "SELECT start_date,  \n"+
                    " end_date,  \n"+
                    " repeat_interval, \n"+
                    " comments \n"+
                    "FROM all_scheduler_schedules \n"+
                    "\tWHERE OWNER = ? \n" +
                    "AND SCHEDULE_NAME = ?\n";
        query = dictViews.translate(query);
        try(PreparedStatement stmt = prepare(query, owner, name);
            ResultSet rs = stmt.executeQuery();){
            while (rs.next()){
                String column = "start_date";
                Timestamp tvalue = rs.getTimestamp(column);
                String value = null;
                if (tvalue != null) {
                    value = "timestamp '" + tvalue + "'";
                }
                ret += ("," + column + "=>" + value + "\n");
                column = "end_date";
                value = null;
                tvalue = rs.getTimestamp(column);
                if (tvalue != null) {
                    value = "timestamp '" + tvalue + "'";
                }
                ret += ("," + column + "=>" + value + "\n");
                column = "repeat_interval";
                value = rs.getString(column);
                if (value != null) {
                    value = "'" + value.replace("'", "''") + "'";
                }
                ret += ("," + column + "=>" + value + "\n");
                column = "comments";
                value = rs.getString(column);
                if (value != null) {
                    value = "'" + value.replace("'", "''") + "'";
                }
                ret += ("," + column + "=>" + value + "\n");
            }
        }
        catch(Throwable e){
            processException(e);
        }
        ret += ");\n"+
        "    END;\n/\n";
        return ret;
    }

    /**
     * Reads DBA_CONTEXT by namespace. The columns fill `using $schema.$package $type`; for schema
     * HR and package PKG the clause reads `using HR.PKG` followed by the context's type.
     */
    String getContext() {
        String query = "select * from dba_context where namespace = ?";
        String template = "create or replace context " + name + " using $schema.$package $type;";
        return fillTemplate(template, query, new String[] {"type", "schema", "package"}, name);
    }

    String getDirectory() {
        String query = "select * from all_directories " +
            " where owner = ? " +
            " and directory_name = ?";
        String template = "create or replace directory " + name + " as '$directory_path';";
        return fillTemplate(template, query, new String[] {"directory_path"}, owner, name);
    }

    /**
     * The query concatenates the parent edition name into `AS CHILD OF <parent>`, which then fills
     * the template; parent P gives `create edition E2 AS CHILD OF P;`.
     */
    String getEdition() {
        String query = "select 'AS CHILD OF '|| parent_edition_name asChildOf_ParentName " +
            " from all_editions " +
            " where edition_name = ?";
        String template = "create edition " + name + " $asChildOf_ParentName;";
        return fillTemplate(template, query, new String[] {"asChildOf_ParentName"}, name);
    }

    /**
     * No bind values are passed, so the query must not contain placeholders.
     */
    String makeDDL(String template, String query, String[] columns) {
        return fillTemplate(template, query, columns);
    }

    /**
     * Binds every value as a string at positions 1, 2, and so on in order. When binding fails the
     * statement is closed before the exception is rethrown, because the caller never receives it
     * to close.
     */
    private PreparedStatement prepare(String query, String... values) throws SQLException {
        PreparedStatement stmt = conn.prepareStatement(query);
        try {
            for (int i = 0; i < values.length; i++) {
                stmt.setString(i + 1, values[i]);
            }
        }
        catch (SQLException e) {
            stmt.close();
            throw e;
        }
        return stmt;
    }

    /**
     * Reads only the first row of the translated query. With no row, each column read fails inside
     * `editTemplate` and the placeholders stay in the text. A query failure is reported, cancels
     * the whole export, and returns the template unfilled.
     */
    private String fillTemplate(String template, String query, String[] columns, String... values) {
        query = dictViews.translate(query);
        try(PreparedStatement stmt = prepare(query, values);
            ResultSet rs = stmt.executeQuery();){
            rs.next();

            for (String col : columns) {
                template = editTemplate(template, col, rs);
            }
        }
        catch (Throwable e){
            processException(e);
            export.cancelExport();
        }
        return template;
    }

    /**
     * Returns true only when the trigger's status is `DISABLED`. A missing row makes the status
     * read fail, which is reported, cancels the export, and returns false.
     */
    boolean isDisabled(String owner,String name) {
        String query = "select status from all_triggers where owner = ? and trigger_name = ?";
        query = dictViews.translate(query);
        try(PreparedStatement stmt = prepare(query, owner, name);
                ResultSet rs = stmt.executeQuery();){
            rs.next();
            return "DISABLED".equals(rs.getString("STATUS"));
        }
        catch (Throwable e) {
            processException(e);
            export.cancelExport();
            return false;
        }
    }

    /**
     * Records the message in the report's error map under this object; a type of null is replaced
     * by the text `null`. A later error for an equal `DbObj` replaces an earlier one.
     */
    private void processException(Throwable t) {
        Report.processException(ctx, t, type, name);
        String typ = type;
        if (typ == null) {
            typ = "null";
        }
        export.report.errors.put(new DbObj(owner, name, typ), t.getMessage());
    }

    void error(ScriptRunnerContext ctx, String msg) {
        Report.error(ctx, msg);
    }
}
