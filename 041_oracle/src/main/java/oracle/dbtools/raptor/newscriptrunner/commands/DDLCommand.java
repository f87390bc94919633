/*
 * Implements the DDL script command, which prints the DDL of one named database object to the
 * script output and, when the command ends with a SAVE clause, also appends it to a file.
 * handleEvent splits the command text into words, strips off the SAVE clause, the object type and
 * the name, and passes them to processDDL. getObjectives resolves the name through
 * DBMS_UTILITY.NAME_RESOLVE or NAME_TOKENIZE plus an ALL_OBJECTS lookup, and rejects names that
 * are missing or ambiguous. The getDDL overloads then choose a query from an XML resource for each
 * object type and send every non-blank result line to the context, the SQL*Plus buffer and the
 * optional file. The connection and context are held in fields that handleEvent sets first, so
 * every other method depends on that call having run.
 */
package oracle.dbtools.raptor.newscriptrunner.commands;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.URL;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import oracle.dbtools.common.utils.MetaResource;
import oracle.dbtools.db.DBUtil;
import oracle.dbtools.raptor.newscriptrunner.CommandListener;
import oracle.dbtools.raptor.newscriptrunner.IHelp;
import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.SQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.query.Query;
import oracle.dbtools.raptor.query.QueryXMLSupport;

/**
 * DDL command: prints the DDL of a database object, optionally appending it to a file
 */

public class DDLCommand extends CommandListener implements IHelp, Connected {

    /**
     * Command keyword; getCommand returns it upper-cased as "DDL".
     */
    protected static final String CMD = "ddl";

    /**
     * Descriptor for DDLCommand objective as specified by the user
     * including discovered matches in the database
     */
    protected static class DDLObjective {
        /**
         * Kept exactly as typed, and used in every not-found, not-unique and not-generated
         * message.
         */
        private final String origName;
        /**
         * Holds the type after getObjectives has mapped aliases, so a request for DBLINK is
         * reported as DATABASE LINK and one for MATERIALIZED VIEW LOG as TABLE.
         */
        private final String origType;
        /**
         * When true, getDDL skips the top-level object's DDL and prints only the component types.
         */
        private final boolean outputComponentsOnly;
        /**
         * Extra object types printed after the object for each resolved name, in list order;
         * getObjectives puts either MATERIALIZED VIEW LOG or PACKAGE SPEC+BODY here.
         */
        private final ArrayList<String> componentTypes;

        /**
         * Empty until setResolvedDBName is called; getDDL reports failure for an objective that
         * still has no names.
         */
        private LinkedList<ResolvedDBName> resolvedDBNames;

        /**
         * DDLObjective constructor
         * 
         * @param origName the raw value as submitted by the client
         * @param origType the client-specified object type, or null if unspecified
         * @param componentTypeList list of object components to print, or null if none
         * @param outputComponentsOnly true, if only components should be printed, and not the object
         */
        public DDLObjective(String origName, String origType, List<String> componentTypeList,
                boolean outputComponentsOnly) {
            this.origName = origName;
            this.origType = origType;
            this.outputComponentsOnly = outputComponentsOnly;
            // The list is copied, so later changes to the caller's list do not reach this
            // objective; null becomes an empty list.
            componentTypes =
                    (componentTypeList != null) ? new ArrayList<String>(componentTypeList)
                            : new ArrayList<String>();
            resolvedDBNames = new LinkedList<ResolvedDBName>();
        }

        /**
         * Convenience form with no components, so the object itself is printed.
         */
        public DDLObjective(String origName, String origType) {
            this(origName, origType, null, false);
        }

        /**
         * @return the raw value as submitted by the client
         */
        public String getOrigName() {
            return origName;
        }

        /**
         * @return the client-specified object type, or null if unspecified
         */
        public String getOrigType() {
            return origType;
        }

        /**
         * DDL printing flag
         * 
         * @return true, if only object type-components should be printed, and not the object
         */
        public boolean outputComponentsOnly() {
            return outputComponentsOnly;
        }

        /**
         * @return list of object components to print
         */
        public List<String> getComponentTypes() {
            // Returns the internal list itself, so a caller that edits it changes what getDDL
            // prints.
            return componentTypes;
        }

        /**
         * @return list of ResolvedDBName objects that matched the intended objective in the database
         */
        public List<ResolvedDBName> getResolvedDBNames() {
            // Returns the internal list in the order getDDL will print it.
            return resolvedDBNames;
        }

        public void setResolvedDBName(List<ResolvedDBName> names) {
            // Replaces the names with a copy of the given list, or with an empty list for null;
            // getObjectives calls it only after it has confirmed a match.
            resolvedDBNames = (names != null) ? new LinkedList<ResolvedDBName>(names) : new LinkedList<ResolvedDBName>();
        }
    }

    /**
     * Encapsulates result of SYS.DBMS_UTILITY.NAME_TOKENIZE()
     */
    protected static class TokenizedDBName {
        /**
         * The parts are positional: partA is the first dotted part of the name, partB the second
         * and partC the third, with any database link kept apart.
         */
        private String partA;
        private String partB;
        private String partC;
        private String dbLink;

        /**
         * TokenizedDBName primary constructor
         */
        public TokenizedDBName(String partA, String partB, String partC, String dbLink) {
            this.partA = partA;
            this.partB = partB;
            this.partC = partC;
            this.dbLink = dbLink;
        }

        /**
         * Fallback used when NAME_TOKENIZE cannot be called: the whole raw name, with its quotes
         * and dots, goes into partA.
         */
        public TokenizedDBName(String name) {
            this(name, null, null, null);
        }

        public final String getPartA() {
            return partA;
        }

        public final String getPartB() {
            return partB;
        }

        public final String getPartC() {
            return partC;
        }

        public final String getDbLink() {
            return dbLink;
        }

        /**
         * Generate a bare-bones ResolvedDBName object from TokenizedDBName data
         * 
         * @return a valid ResolvedDBName object
         */
        public ResolvedDBName pseudoResolve() {
            // When a second part is present the name is read as schema, object and optional
            // subpart; a single part such as EMP becomes part1 with a null schema, so later
            // lookups use the connection's user as owner.
            if (partB != null) {
                return new ResolvedDBName(partA, partB, partC, dbLink); // NAME_TOKENIZE keeps a quoted part's case
            } else {
                return new ResolvedDBName(null, partA, null, dbLink);
            }
        }
    }

    /**
     * Encapsulates result of SYS.DBMS_UTILITY.NAME_RESOLVE()
     */
    protected static class ResolvedDBName {
        /**
         * Set only by callResolveDBName and null for pseudo-resolved names; getObjectives uses a
         * non-null value as the signal to check the match against the requested type.
         */
        private final ObjectNamespace namespace;
        private final TokenizedDBName dbName;
        /**
         * Mapped from the part1_type output by TopLevelType.lookup; null when the code is not one
         * of the listed values.
         */
        private final TopLevelType part1Type;
        /**
         * Both this and objectType are mutable because getTypes fills them in on clones, one per
         * ALL_OBJECTS row.
         */
        private Integer objectId;
        private String objectType;

        /**
         * ResolvedDBName primary constructor
         * 
         * @param namespace the namespace-indexed object type that was passed into NAME_RESOLVE()
         * @param part1Type the object type of partB, if any
         * @param objectId the object ID of the top-level object
         */
        public ResolvedDBName(ObjectNamespace namespace, String partA, String partB, String partC,
                String dbLink, TopLevelType part1Type, Integer objectId) {
            this.namespace = namespace;
            // The four name parts are held in a TokenizedDBName and read back through the getters
            // below.
            this.dbName = new TokenizedDBName(partA, partB, partC, dbLink);
            this.part1Type = part1Type;
            this.objectId = objectId;
            this.objectType = null;
        }

        /**
         * ResolvedDBName secondary constructor
         */
        public ResolvedDBName(String partA, String partB, String partC, String dbLink) {
            // Builds a name with no namespace, part1 type or id, as pseudoResolve does; such a
            // name reports no top-level type until getTypes sets one.
            this(null, partA, partB, partC, dbLink, null, null);
        }

        /**
         * @return the namespace-indexed object type that was passed into NAME_RESOLVE()
         */
        public final ObjectNamespace getNamespace() {
            return namespace;
        }

        /**
         * @return the schema name
         */
        public final String getSchema() {
            return dbName.getPartA();
        }

        /**
         * @return the package name if part2 is present, or the object name
         *         if part2 is absent
         */
        public final String getPart1() {
            return dbName.getPartB();
        }

        /**
         * @return the object name if part1 is present as a package
         */
        public final String getPart2() {
            return dbName.getPartC();
        }

        /**
         * @return the name of the dblink from which the object resides
         */
        public final String getDbLink() {
            return dbName.getDbLink();
        }

        /**
         * @return the top-level object type (if any)
         */
        public final TopLevelType getPart1Type() {
            return part1Type;
        }

        /**
         * @return object ID of the top-level object
         */
        public final Integer getObjectId() {
            return objectId;
        }

        public final void setObjectId(Integer objectId) {
            this.objectId = objectId;
        }

        /**
         * @return object type of the top-level object
         */
        public final String getObjectType() {
            return objectType;
        }

        public final void setObjectType(String objectType) {
            this.objectType = objectType;
        }

        /**
         * @return name of top-level object
         */
        public final String getTopLevelName() {
            // For a FUNCTION or PROCEDURE part1 type the object name is taken from part2; in every
            // other case, including a null part1 type, part1 is used.
            if (part1Type != null) {
                switch (part1Type) {
                case FUNCTION:
                case PROCEDURE:
                    return getPart2();
                default:
                    break;
                }
            }
            return getPart1();
        }

        /**
         * @return type of top-level object
         */
        public final String getTopLevelType() {
            // Precedence: a type set from ALL_OBJECTS wins, then the part1 type name, then the
            // namespace's type, which is null for TABLE and PLSQL. A null result here makes
            // getTypes query ALL_OBJECTS.
            if (objectType != null) {
                return objectType;
            } else if (part1Type != null) {
                return part1Type.getObjectType();
            } else if (namespace != null) {
                return namespace.getObjectType();
            } else {
                return null;
            }
        }

        @Override
        protected ResolvedDBName clone() {
            // Copies every field into a new object with its own TokenizedDBName, so getTypes can
            // give each ALL_OBJECTS row its own id and type without changing the base name.
            ResolvedDBName clonedBName =
                    new ResolvedDBName(namespace, getSchema(), getPart1(), getPart2(), getDbLink(),
                            part1Type, objectId);
            clonedBName.setObjectType(objectType);
            return clonedBName;
        }
    }

    /**
     * Possible values for namespace argument of SYS.DBMS_UTILITY.NAME_RESOLVE()
     * 
     */
    protected enum ObjectNamespace {
        /**
         * Each constant carries the integer that callResolveDBName passes as the namespace
         * argument of NAME_RESOLVE.
         */
        TABLE(0), PLSQL(1), SEQUENCE(2), TRIGGER(3), TYPE(7), INDEX(9);

        private int index;

        ObjectNamespace(int index) {
            this.index = index;
        }

        public int getIndex() {
            return index;
        }

        /**
         * Reverse of getIndex; any other integer yields null.
         */
        public static ObjectNamespace lookup(int i) {
            switch (i) {
            case 0:
                return TABLE;
            case 1:
                return PLSQL;
            case 2:
                return SEQUENCE;
            case 3:
                return TRIGGER;
            case 7:
                return TYPE;
            case 9:
                return INDEX;
            default:
                return null;
            }
        }

        /**
         * Helper method to indirectly map the internal reference database name for the object
         * type to its corresponding databases object type
         * 
         * @param name the object type reference name
         * @return the object type it maps to in the database
         */
        public static ObjectNamespace lookup(String name) {
            // PACKAGE, FUNCTION, PROCEDURE and PL/SQL go to PLSQL and VIEW goes to TABLE. Other
            // names must match a constant name exactly, so SEQUENCE, TRIGGER, TYPE, INDEX, TABLE
            // and PLSQL map to themselves, while lower-case text or a multi-word type such as
            // MATERIALIZED VIEW gives null.
            if (name != null) {
                switch (name) {
                case "TABLE":
                    return TABLE;
                case "PACKAGE":
                case "FUNCTION":
                case "PROCEDURE":
                case "PL/SQL":
                    return PLSQL;
                case "VIEW":
                    return TABLE;
                }
                // valueOf throws for a name that is not a constant; the exception is swallowed, so
                // the method returns null.
                try {
                    return ObjectNamespace.valueOf(name);
                } catch (Exception ex) {
                }
            }
            return null;
        }

        /**
         * TABLE and PLSQL return null because each covers several object types (TABLE also covers
         * VIEW, PLSQL covers packages, functions and procedures), which leaves getTypes to find
         * the real type; the other constants return their own name.
         */
        public String getObjectType() {
            switch (this) {
            case TABLE:
            case PLSQL:
                return null;
            default:
                return toString();
            }
        }
    }

    /**
     * Possible values for the part1_type result of SYS.DBMS_UTILITY.NAME_RESOLVE()
     * 
     */
    protected enum TopLevelType {
        /**
         * Each constant carries the part1_type code that callResolveDBName maps back through
         * lookup.
         */
        TABLE(2), VIEW(4), SYNONYM(5), PROCEDURE(7), FUNCTION(8), PACKAGE(9);

        private int index;

        TopLevelType(int index) {
            this.index = index;
        }

        public int getIndex() {
            return index;
        }

        /**
         * Codes that are not listed give null, and getTopLevelType then falls back to the
         * namespace.
         */
        public static TopLevelType lookup(int i) {
            switch (i) {
            case 2:
                return TABLE;
            case 4:
                return VIEW;
            case 5:
                return SYNONYM;
            case 7:
                return PROCEDURE;
            case 8:
                return FUNCTION;
            case 9:
                return PACKAGE;
            default:
                return null;
            }
        }

        /**
         * Returns the constant name, which matches the TABLE, VIEW, SYNONYM, PROCEDURE, FUNCTION
         * and PACKAGE cases of the per-type getDDL switch.
         */
        public String getObjectType() {
            return toString();
        }
    }

    /**
     * Statement subtype constant for this command.
     */
    protected final static SQLCommand.StmtSubType s_cmdStmtSubType = SQLCommand.StmtSubType.G_S_DDL;

    /**
     * Keyword, compared without regard to case, that introduces the output file name as the last
     * word of the command.
     */
    protected static final String SAVE_KWD = "SAVE";

    // keywords
    protected static final String BODY = "BODY";
    /**
     * Single words from which the multi-word object types in the types table are spelled.
     */
    protected static final String CONSUMER = "CONSUMER";
    protected static final String GROUP = "GROUP";
    protected static final String LOG = "LOG";
    protected static final String MATERIALIZED = "MATERIALIZED";
    protected static final String PARTITION = "PARTITION";
    protected static final String REDO = "REDO";
    protected static final String REF = "REF";

    // aliases
    protected static final String PL_SQL = "PL/SQL";
    /**
     * PLSQL and PL/SQL are both accepted by getObjectives as a generic PL/SQL request; TABLE and
     * VIEW also serve as object types.
     */
    protected static final String PLSQL = "PLSQL";
    protected static final String TABLE = "TABLE";
    protected static final String VIEW = "VIEW";

    // object types
    protected static final String CONSTRAINT = "CONSTRAINT";
    /**
     * These strings are case labels, matched exactly against the user's type in getObjectives and
     * against the resolved type in the per-type getDDL.
     */
    protected static final String CONSUMERGROUP = "CONSUMER GROUP";
    protected static final String CONTAINERRMPLAN = "CONTAINERRMPLAN";
    protected static final String DATAFILE = "DATAFILE";
    protected static final String DATABASELINK = "DATABASE LINK";
    protected static final String DB_LINK = "DB_LINK";
    protected static final String DBLINK = "DBLINK";
    protected static final String FUNCTION = "FUNCTION";
    protected static final String INDEX = "INDEX";
    protected static final String MATVIEW = "MATERIALIZED VIEW";
    protected static final String MATVIEWLOG = "MATERIALIZED VIEW LOG";
    protected static final String OBJECT = "OBJECT";
    protected static final String PACKAGE = "PACKAGE";
    protected static final String PACKAGEBODY = "PACKAGE BODY";
    protected static final String PROCEDURE = "PROCEDURE";
    protected static final String PROFILE = "PROFILE";
    protected static final String QUEUE = "QUEUE";
    protected static final String QUEUETABLE = "QUEUE TABLE";
    protected static final String REDOLOGGROUP = "REDO LOG GROUP";
    protected static final String REFCONSTRAINT = "REF CONSTRAINT";
    protected static final String ROLE = "ROLE";
    protected static final String SEQUENCE = "SEQUENCE";
    protected static final String SYNONYM = "SYNONYM";
    protected static final String TABLEPARTITION = "TABLE PARTITION";
    protected static final String TABLESPACE = "TABLESPACE";
    protected static final String TRIGGER = "TRIGGER";
    protected static final String TYPE = "TYPE";
    protected static final String USER = "USER";

    /**
     * Each inner array spells one object type as its separate words, for example MATERIALIZED,
     * VIEW, LOG for MATERIALIZED VIEW LOG.
     */
    protected static String[][] types = { { CONSTRAINT }, { CONSUMER, GROUP }, { CONTAINERRMPLAN },
            { DATAFILE }, { DATABASELINK }, { DB_LINK }, { DBLINK }, { FUNCTION }, { INDEX },
            { MATERIALIZED, VIEW }, { MATERIALIZED, VIEW, LOG }, { OBJECT }, { PACKAGE },
            { PACKAGE, BODY }, { PROCEDURE }, { PROFILE }, { QUEUE }, { QUEUE, TABLE },
            { REDO, LOG, GROUP }, { REF, CONSTRAINT }, { ROLE }, { SEQUENCE }, { SYNONYM },
            { TABLE }, { TABLE, PARTITION }, { TABLESPACE }, { TRIGGER }, { TYPE }, { USER },
            { VIEW } };

    protected static final String COMMENT = "COMMENT";

    /**
     * Pseudo-type used only as a component: it selects the query that prints a package spec and
     * body together.
     */
    protected static final String PACKAGEWITHBODY = "PACKAGE SPEC+BODY";

    // queries
    protected static final String TABLE_DDL = "table_ddl";
    /**
     * Query names looked up inside the XML file that getDDL chooses for each type.
     */
    protected static final String VIEW_DDL = "view_ddl";
    protected static final String INDEX_DDL = "index_ddl";
    protected static final String CONSTRAINT_DDL = "constraint_ddl";
    protected static final String FUNCTION_DDL = "function_ddl";
    protected static final String CONSUMERGROUP_DDL = "consumergroup_ddl";
    protected static final String CONTAINERRMPLAN_DDL = "containerrmplan_ddl";
    protected static final String DATAFILE_DDL = "datafile_ddl";
    /**
     * script_ddl is shared by several types because each one reads it from a different XML file.
     */
    protected static final String DBLINK_DDL = "script_ddl";
    protected static final String MATVIEW_DDL = "matview_ddl";
    protected static final String MATVIEWLOG_DDL = "script_ddl";
    protected static final String OBJECT_DDL = "script_ddl";
    protected static final String PROFILE_DDL = "profile_ddl";
    protected static final String QUEUE_DDL = "queue_ddl";
    protected static final String QUEUETABLE_DDL = "queueTable_ddl";
    protected static final String REDOLOGGROUP_DDL = "redologgroup_ddl";
    protected static final String PROCEDURE_DDL = "procedure_ddl";
    protected static final String PACKAGESPEC_DDL = "packagespec_ddl";
    protected static final String PACKAGEBODY_DDL = "packagebody_ddl";
    protected static final String PACKAGE_DDL = "package_ddl";
    protected static final String SEQUENCE_DDL = "seq_ddl";
    protected static final String SYNONYM_DDL = "syn_ddl";
    protected static final String TABLESPACE_DDL = "tablespace_ddl";
    protected static final String TYPE_DDL = "type_ddl";
    protected static final String USER_DDL = "user_ddl";
    protected static final String ROLE_DDL = "role_ddl";
    protected static final String REFCONSTRAINT_DDL = "script_ddl";
    protected static final String TRIGGER_DDL = "trigger_ddl";

    /**
     * Both fields are set at the start of handleEvent and read by every later method, so they
     * always hold the values from the most recent call.
     */
    private Connection _conn = null;
    private ScriptRunnerContext _ctx = null;

    protected String help() {
        // Help text is looked up by the upper-cased command name.
        return CommandsHelp.getString(getCommand());
    }

    /**
     * ScriptRunner entry point
     */
    @Override
    public boolean handleEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {

        // The context is stored first because writeToCtx writes through it, even for the parse
        // error below.
        setContext(ctx);
        String sql = cmd.getSql();
        ArrayList<String> args = new ArrayList<String>();
        // args[0] is the command word, args[1] the object name, the words after it form the type,
        // and an optional SAVE clause with a file name comes last.
        splitArgs(sql, args);
        int argsSize = args.size();

        // just a 'ddl' string was specified with no args, so print help
        if (argsSize == 1) {
            // Exactly one word means a bare "ddl", which prints help.
            ctx.write(help());
            return true;
        }

        // With no connection nothing is parsed, and the parse error plus help is printed.
        if (conn != null) {

            setConn(conn);
            String fileName = null;

            // save to file has been specified
            String saveKwd = null;
            // A SAVE clause needs at least four words (command, name, SAVE, file) and is
            // recognised only as the second-to-last word.
            if (argsSize >= 4) {
                saveKwd = args.get(argsSize - 2);
            }

            if (SAVE_KWD.equalsIgnoreCase(saveKwd)) {
                fileName = args.get(argsSize - 1);
                // Example: "ddl emp table save emp_ddl" has five words, saveKwd is args[3] and the
                // file is emp_ddl; with no dot, a dot and the suffix property are appended, and
                // argsSize drops to 3. A name such as out.txt is kept as it is.
                if (fileName.lastIndexOf(".") == -1) {
                    // no suffix specified for the file name. use the default suffix
                    String defaultSuffix = (String) ctx.getProperty("script.runner.file.suffix");
                    if (defaultSuffix.length() > 0) {
                        fileName += "." + defaultSuffix;
                    }
                }
                argsSize -= 2; // disregard the save clause for now
            }

            // multi-word object type?
            String objectType = null;
            // Joins every word from index 2 up to argsSize with single spaces, so "ddl p package
            // body" yields the type "package body" exactly as typed.
            if (argsSize >= 3) {
                StringBuilder buff = new StringBuilder();
                buff.append(args.get(2));
                for (int i = 3; i < argsSize; i++) {
                    buff.append(" ");
                    buff.append(args.get(i));
                }
                objectType = buff.toString();
                argsSize = 2; // disregard any args after the object type for now
            }

            String objectName = null;
            if (argsSize >= 2) {
                objectName = args.get(1);
            }

            // An empty command leaves objectName null and falls through to the parse error.
            if (objectName != null) {
                processDDL(objectName, objectType, fileName);
                return true;
            }
        }
        // Reached without a connection or without an object name.
        writeToCtx(MessageFormat.format(Messages.getString("DDL_PARSE_ERROR"), new Object[0]));
        ctx.write(help());
        return true;
    }

    protected void setContext(ScriptRunnerContext ctx) {
        this._ctx = ctx;
    }

    protected void setConn(Connection conn) {
        this._conn = conn;
    }

    /**
     * Splits on whitespace but keeps a single- or double-quoted stretch, quotes included, inside
     * one token: ddl "My Tab" table gives ddl, "My Tab" and table. A quote in mid-word joins that
     * word, so a"b c" is one token. Always returns true.
     */
    protected boolean splitArgs(String sql, ArrayList<String> args) {

        int sqlLength = sql.length();
        int lastPos = sqlLength - 1;
        char lastChar = 0;
        StringBuilder buff = new StringBuilder();
        StringBuilder piece = new StringBuilder();

        for (int i = 0; i < sqlLength; i++) {
            char c = sql.charAt(i);
            // inside a quoted value
            if (lastChar != 0) {
                piece.append(c);
                if (c == lastChar) {
                    // The finished quoted stretch, delimiters included, is added to the token
                    // being built rather than ending it.
                    buff.append(piece);
                    piece = new StringBuilder();
                    lastChar = 0;
                }

            }
            // start of a quoted value
            else if ((c == '"') || (c == '\'')) {
                piece.append(c);
                lastChar = c;
            } else if (Character.isWhitespace(c)) {
                // Runs of whitespace produce no empty tokens.
                if (buff.length() > 0) {
                    args.add(buff.toString());
                    buff = new StringBuilder();
                }
            } else {
                buff.append(c);
            }

            if (i == lastPos) {
                // pretend for a moment that the quoted phrase is terminated and hope there's a match
                // for the unterminated quote char id est assume it's going to be found in the db
                // if no match, an appropriate error will be thrown
                if (lastChar != 0) {
                    // Trace for ddl "abc: at the last character piece is "abc (4 chars), the
                    // opening quote is kept in buff, i steps back by 3 to the quote's index, and
                    // the loop rescans a, b and c as plain characters, yielding the token "abc.
                    // Whitespace after an unterminated quote therefore splits tokens again.
                    buff.append(lastChar);
                    i -= (piece.length() - 1);
                    piece = new StringBuilder();
                    lastChar = 0;
                }
            }
        }

        // Emits the final token, since the loop emits tokens only when it meets whitespace.
        if (buff.length() > 0) {
            // add (possibly) unterminated token to the end
            args.add(buff.toString());
        }
        return true;
    }

    /**
     * Returns true only if the objectives were found and every DDL query succeeded; false covers a
     * missing or ambiguous name, a file that cannot be created or written, and a failed query.
     */
    protected boolean processDDL(String objectName, String objectType, String fileName) {

        BufferedWriter writer = null;
        boolean noErrors = false;

        try {

            List<DDLObjective> objectives = getObjectives(objectName, objectType);

            // getObjectives has already printed the reason when it returns null, so nothing more
            // is written and the file is never touched.
            if (objectives != null) {

                if (fileName != null) {

                    File file = new File(fileName);
                    // A missing file is created first, so a creation failure gets its own message
                    // before any DDL runs.
                    if (!file.exists()) {
                        try {
                            file.createNewFile();
                        } catch (IOException e) {
                            writeToCtx(MessageFormat.format(
                                    Messages.getString("DDL_FILE_NOT_CREATED"), fileName,
                                    e.getLocalizedMessage()));
                            return false;
                        }
                    }

                    // Opened in append mode, so repeated runs add to the end of an existing file.
                    writer = new BufferedWriter(new FileWriter(file, true));
                }
                // The SQL*Plus buffer is cleared only after the object is resolved and is then
                // refilled line by line with the DDL, so a failed lookup leaves the previous
                // buffer contents.
                _ctx.getSQLPlusBuffer().clear();
                noErrors = getDDL(writer, objectives);
            }

        } catch (IOException e) {
            // Reached when the writer cannot be opened or when any write made while printing the
            // DDL fails.
            writeToCtx(MessageFormat.format(Messages.getString("DDL_FILE_NOT_WRITABLE"), fileName,
                    e.getLocalizedMessage()));
            return false;

        } finally {
            // Flush and close errors are ignored so they cannot replace the result already
            // computed.
            if (writer != null) {
                try {
                    writer.flush();
                } catch (IOException ignore) {
                }
                try {
                    writer.close();
                } catch (IOException ignore) {
                }
            }
        }
        return noErrors;
    }

    /**
     * Returns a one-element list when the name resolves to exactly one object, or to a package
     * together with its body; otherwise it prints a not-unique or not-found message and returns
     * null.
     */
    protected List<DDLObjective> getObjectives(String objectName, String objectType) {

        String resolvedObjectType = objectType;
        boolean outputComponentsOnly = false;
        LinkedList<String> componentTypes = new LinkedList<String>();

        if (resolvedObjectType != null) {

            // The switch compares exactly, so only the upper-case spellings DBLINK, DB_LINK and
            // MATERIALIZED VIEW LOG are remapped here.
            switch (resolvedObjectType) {

            case DBLINK:
            case DB_LINK:
                resolvedObjectType = DATABASELINK;
                outputComponentsOnly = false;
                break;

            case MATVIEWLOG:
                // A materialized view log is printed through its master table: the name is
                // resolved as a TABLE and only the MATERIALIZED VIEW LOG component is printed.
                resolvedObjectType = TABLE;
                componentTypes.add(MATVIEWLOG);
                outputComponentsOnly = true;
                break;
            }

        }

        LinkedList<ResolvedDBName> objectiveTypes = getTypes(objectName, resolvedObjectType);
        // A single match counts only when it has an object id, meaning NAME_RESOLVE or ALL_OBJECTS
        // confirmed it; the unverified fallback that getTypes adds has no id.
        boolean unique =
                (objectiveTypes.size() == 1) && (objectiveTypes.getFirst().getObjectId() != null);
        boolean multiple = (objectiveTypes.size() > 1);

        // Two matches are accepted only as a package and its body, and both are then printed.
        if (objectiveTypes.size() == 2) {

            ResolvedDBName first = objectiveTypes.getFirst();
            ResolvedDBName last = objectiveTypes.getLast();

            if (PACKAGEBODY.equalsIgnoreCase(first.getTopLevelType())
                    && PACKAGE.equalsIgnoreCase(last.getTopLevelType())) {
                // Moves a leading PACKAGE BODY to the end so the spec comes first and is printed
                // first.
                objectiveTypes.add(objectiveTypes.pollFirst());
                first = objectiveTypes.getFirst();
                last = objectiveTypes.getLast();
            }

            if (PACKAGE.equalsIgnoreCase(first.getTopLevelType())
                    && PACKAGEBODY.equalsIgnoreCase(last.getTopLevelType())) {
                // Example: rows PACKAGE with id 101 and PACKAGE BODY with id 102 give unique true
                // and multiple false, so both are printed; any other pair stays multiple.
                unique = (first.getObjectId() != null);
                multiple = !unique;
            }

        } else if (unique && (objectiveTypes.size() == 1)) {

            // Further checks apply only to a NAME_RESOLVE result; its namespace is non-null only
            // in that case, which also means the user gave a type.
            ResolvedDBName matchedObjective = objectiveTypes.getFirst();
            ObjectNamespace matchedNamespace = matchedObjective.getNamespace();

            if (matchedNamespace != null) {

                String matchedTopLevelType = matchedObjective.getTopLevelType();

                // add final assertions of matched objective with intended user objective

                switch (matchedNamespace) {

                /*
                 * A generic PL/SQL type accepts any PL/SQL object, and a package is then printed
                 * as spec and body together. Any other requested type must match the found type.
                 */
                case PLSQL:

                    // For example "ddl pkg PLSQL" on a package adds the spec-plus-body component
                    // and suppresses the plain object output, so the package is printed once, spec
                    // and body together; a function or procedure is printed as itself.
                    if (PL_SQL.equalsIgnoreCase(resolvedObjectType) || PLSQL.equalsIgnoreCase(resolvedObjectType)) {
                        if (PACKAGE.equalsIgnoreCase(matchedTopLevelType)) {
                            componentTypes.push(PACKAGEWITHBODY);
                            outputComponentsOnly = true;
                        }
                    } else {

                        // A request for FUNCTION that resolves to a PROCEDURE, for example, is
                        // reported as not found.
                        if (!resolvedObjectType.equalsIgnoreCase(matchedTopLevelType)) {
                            unique = false;
                        }
                    }
                    break;

                case TABLE:
                    // The TABLE namespace serves both TABLE and VIEW requests, so asking for a
                    // VIEW that is a table, or the reverse, is reported as not found.
                    if (resolvedObjectType != null && !resolvedObjectType.equalsIgnoreCase(matchedTopLevelType)) {
                        unique = false;
                    }
                    break;

                default:
                    break;
                }
            }
        }

        DDLObjective dbObjective =
                new DDLObjective(objectName, resolvedObjectType, componentTypes,
                        outputComponentsOnly);

        if (multiple) {
            // The message lists the matched types in the order getTypes returned them, for example
            // INDEX,TABLE for a name used by an index and a table.
            String origName = dbObjective.getOrigName();
            StringBuffer buff = new StringBuffer();
            for (ResolvedDBName dbName : objectiveTypes) {
                if (buff.length() != 0) {
                    buff.append(",");
                }
                buff.append(dbName.getTopLevelType());
            }
            writeToCtx(MessageFormat.format(Messages.getString("DDL_OBJECT_NOT_UNIQUE"), origName,
                    buff.toString()));
            return null;
        } else if (!unique) {
            String origName = dbObjective.getOrigName();
            // The type shown is the mapped type held in the objective, not the raw text.
            String origType = dbObjective.getOrigType();
            if (origType != null) {
                writeToCtx(MessageFormat.format(Messages.getString("DDL_TYPED_OBJECT_NOT_FOUND"),
                        origName, origType));
            } else {
                writeToCtx(MessageFormat.format(Messages.getString("DDL_OBJECT_NOT_FOUND"),
                        origName));
            }
            return null;
        }

        // Only a confirmed match stores its names, in the order in which getDDL prints them.
        dbObjective.setResolvedDBName(objectiveTypes);
        List<DDLObjective> objectives = new LinkedList<DDLObjective>();
        objectives.add(dbObjective);

        return objectives;
    }

    protected boolean getDDL(BufferedWriter buffWriter, List<DDLObjective> objectivesList)
            throws IOException {

        // Objectives are processed in order and the first failure stops the loop; an empty list
        // returns false.
        boolean noErrors = (objectivesList.size() > 0);
        Iterator<DDLObjective> objectivesIt = objectivesList.iterator();

        while (noErrors && objectivesIt.hasNext()) {
            noErrors = getDDL(buffWriter, objectivesIt.next());
        }
        return noErrors;
    }

    protected boolean getDDL(BufferedWriter buffWriter, DDLObjective objective) throws IOException {

        // For each resolved name the top-level object is printed first (unless components only),
        // then each component type for that same name; the first failure ends both loops, and an
        // objective with no names returns false.
        boolean noErrors = objective.getResolvedDBNames().size() > 0;
        Iterator<ResolvedDBName> objDescIt = objective.getResolvedDBNames().iterator();

        while (noErrors && objDescIt.hasNext()) {
            // print the object itself unless only its components were requested
            ResolvedDBName resolvedDBName = objDescIt.next();
            if (!objective.outputComponentsOnly()) {
                noErrors =
                        getDDL(buffWriter, objective, resolvedDBName.getTopLevelType(),
                                resolvedDBName);
            }

            Iterator<String> componentTypeIt = objective.getComponentTypes().iterator();
            while (noErrors && componentTypeIt.hasNext()) {
                String component = componentTypeIt.next();
                noErrors = getDDL(buffWriter, objective, component, resolvedDBName);
            }
        }
        return noErrors;
    }

    protected boolean getDDL(BufferedWriter buffWriter, DDLObjective objective, String objectType,
            ResolvedDBName objDesc) throws IOException {

        // Maps objectType to a query in an XML resource under queryBasePath, runs it with OWNER
        // and NAME binds, and prints every non-blank line; returns true only if the query ran and
        // all rows were read.
        boolean success = false;
        SQLException ex = null;

        try {

            Query query = null;
            String queryBasePath = "/oracle/dbtools/raptor/console/xml/";
            // Types with no case leave query null, which is reported below as not generated.
            switch (objectType) {

            // A table partition uses the table query, bound to the top-level name.
            case TABLE:
            case TABLEPARTITION:
                String tableFile = queryBasePath + "TableSql.xml";
                query = getQueryFromFile(_conn, TABLE_DDL, tableFile);
                break;

            case VIEW:
                String viewFile = queryBasePath + "ViewSql.xml";
                query = getQueryFromFile(_conn, VIEW_DDL, viewFile);
                break;

            case INDEX:
                String indexFile = queryBasePath + "IndexSql.xml";
                query = getQueryFromFile(_conn, INDEX_DDL, indexFile);
                break;

            case CONSTRAINT:
                String constraintFile = queryBasePath + "ConstraintSql.xml";
                query = getQueryFromFile(_conn, CONSTRAINT_DDL, constraintFile);
                break;

            case FUNCTION:
                String functionFile = queryBasePath + "FunctionSql.xml";
                query = getQueryFromFile(_conn, FUNCTION_DDL, functionFile);
                break;

            case CONSUMERGROUP:
                String consumerGroupFile = queryBasePath + "ConsumerGroupSql.xml";
                query = getQueryFromFile(_conn, CONSUMERGROUP_DDL, consumerGroupFile);
                break;

            case CONTAINERRMPLAN:
                String containerRMPlanFile = queryBasePath + "ContainerRMPlanSql.xml";
                query = getQueryFromFile(_conn, CONTAINERRMPLAN_DDL, containerRMPlanFile);
                break;

            case DATAFILE:
                String dataFileFile = queryBasePath + "DataFileSql.xml";
                query = getQueryFromFile(_conn, DATAFILE_DDL, dataFileFile);
                break;

            case DBLINK:
            case DATABASELINK:
                String dbLinkFile = queryBasePath + "DbLinkSql.xml";
                query = getQueryFromFile(_conn, DBLINK_DDL, dbLinkFile);
                break;

            case MATVIEW:
                String matViewFile = queryBasePath + "MatViewSql.xml";
                query = getQueryFromFile(_conn, MATVIEW_DDL, matViewFile);
                break;

            case MATVIEWLOG:
                String matViewLogFile = queryBasePath + "MatViewLogSql.xml";
                query = getQueryFromFile(_conn, MATVIEWLOG_DDL, matViewLogFile);
                break;

            case OBJECT:
                String objectFile = queryBasePath + "ObjectSql.xml";
                query = getQueryFromFile(_conn, OBJECT_DDL, objectFile);
                break;

            case PROFILE:
                String profileFile = queryBasePath + "ProfileSql.xml";
                query = getQueryFromFile(_conn, PROFILE_DDL, profileFile);
                break;

            case QUEUE:
                String queueFile = queryBasePath + "QueueSql.xml";
                query = getQueryFromFile(_conn, QUEUE_DDL, queueFile);
                break;

            case QUEUETABLE:
                String queueTableFile = queryBasePath + "QueueTableSql.xml";
                query = getQueryFromFile(_conn, QUEUETABLE_DDL, queueTableFile);
                break;

            case REDOLOGGROUP:
                String redoLogGroupFile = queryBasePath + "RedoLogGroupSql.xml";
                query = getQueryFromFile(_conn, REDOLOGGROUP_DDL, redoLogGroupFile);
                break;

            case PROCEDURE:
                String procedureFile = queryBasePath + "ProcedureSql.xml";
                query = getQueryFromFile(_conn, PROCEDURE_DDL, procedureFile);
                break;

            // The three package variants read the same PackageSql.xml with different query names:
            // spec only, body only, or both together.
            case PACKAGE:
                String packageSpecFile = queryBasePath + "PackageSql.xml";
                query = getQueryFromFile(_conn, PACKAGESPEC_DDL, packageSpecFile);
                break;

            case PACKAGEBODY:
                String packageBodyFile = queryBasePath + "PackageSql.xml";
                query = getQueryFromFile(_conn, PACKAGEBODY_DDL, packageBodyFile);
                break;

            case PACKAGEWITHBODY:
                String packageFile = queryBasePath + "PackageSql.xml";
                query = getQueryFromFile(_conn, PACKAGE_DDL, packageFile);
                break;

            case SEQUENCE:
                String sequenceFile = queryBasePath + "SequenceSql.xml";
                query = getQueryFromFile(_conn, SEQUENCE_DDL, sequenceFile);
                break;

            case SYNONYM:
                String synonymFile = queryBasePath + "SynonymSql.xml";
                query = getQueryFromFile(_conn, SYNONYM_DDL, synonymFile);
                break;

            case TABLESPACE:
                String tableSpaceFile = queryBasePath + "TableSpaceSql.xml";
                query = getQueryFromFile(_conn, TABLESPACE_DDL, tableSpaceFile);
                break;

            case TYPE:
                String typeFile = queryBasePath + "TypeSql.xml";
                query = getQueryFromFile(_conn, TYPE_DDL, typeFile);
                break;

            case USER:
                String userFile = queryBasePath + "UserSql.xml";
                query = getQueryFromFile(_conn, USER_DDL, userFile);
                break;

            case ROLE:
                String roleFile = queryBasePath + "RoleSql.xml";
                query = getQueryFromFile(_conn, ROLE_DDL, roleFile);
                break;

            case REFCONSTRAINT:
                String refConstraintFile = queryBasePath + "RefConstraintSql.xml";
                query = getQueryFromFile(_conn, REFCONSTRAINT_DDL, refConstraintFile);
                break;

            case TRIGGER:
                String triggerFile = queryBasePath + "TriggerSql.xml";
                query = getQueryFromFile(_conn, TRIGGER_DDL, triggerFile);
                break;

            default:
            }

            if (query == null) {
                // The detail is left empty because there is no exception to report.
                writeToCtx(MessageFormat.format(
                        Messages.getString("DDL_OBJECT_TYPE_NOT_GENERATED"),
                        objective.getOrigName(), objectType, ""));
                return false;
            }

            Map<String, String> binds = new HashMap<String, String>();

            // When the name had no schema, the owner falls back to the connection's user name from
            // the JDBC metadata.
            String owner =
                    (objDesc.getSchema() != null) ? objDesc.getSchema() : _conn.getMetaData()
                            .getUserName();
            binds.put("OWNER", owner);
            // NAME is the top-level name, so for a FUNCTION or PROCEDURE part1 type it is part2.
            binds.put("NAME", objDesc.getTopLevelName());

            DBUtil dbUtil = DBUtil.getInstance(_conn);
            // A null result set means DBUtil failed, and its last stored exception supplies the
            // message.
            ResultSet rs = dbUtil.executeQuery(query.getSql(), binds);
            if (rs != null) {

                try {
                    while (rs.next()) {
                        // The first column of a row may hold several lines: "CREATE TABLE x\n(\n\n
                        // a NUMBER)" splits into four pieces and prints three, dropping the empty
                        // one. Blankness is tested on the trimmed text, but the line is printed
                        // untrimmed.
                        String[] ddlByteLines = rs.getString(1).split("\n");
                        for (int i = 0; i < ddlByteLines.length; i++) {
                            if (ddlByteLines[i].trim().length() > 0) { // non-empty rows
                                _ctx.getSQLPlusBuffer().add(ddlByteLines[i]);
                                writeToCtx(ddlByteLines[i], buffWriter);
                            }
                        }
                    }
                    // Set only after every row has been read; an error from next() or getString
                    // skips it and reaches the outer catch once the result set is closed.
                    success = true;
                } finally {
                    try {
                        rs.close();
                    } catch (SQLException ignore) {
                    }
                }
            } else {
                ex = dbUtil.getLastException();
            }
        } catch (SQLException e) {
            ex = e;
        }

        // Every SQL failure ends here, including a failure of getMetaData while finding the owner.
        if (ex != null) {
            writeToCtx(MessageFormat.format(
                    Messages.getString("DDL_OBJECT_TYPE_NOT_GENERATED"),
                    objective.getOrigName(), objectType, ex.getLocalizedMessage()));
            success = false;
        }

        return success;
    }

    /**
     * Collects the candidate matches for a name. When it returns normally the list is never empty,
     * because the finally block adds the unverified name when nothing else was found.
     */
    protected LinkedList<ResolvedDBName> getTypes(String origName, String origType) {

        ResolvedDBName dbName = null;
        LinkedList<ResolvedDBName> objectiveTypes = new LinkedList<ResolvedDBName>();
        try {
            if (origType != null) {
                // Only types known to ObjectNamespace.lookup go through NAME_RESOLVE; other types
                // and untyped names are only tokenized.
                ObjectNamespace namespace = ObjectNamespace.lookup(origType);
                if (namespace != null) {
                    dbName = resolveDBName(origName, namespace);
                }
            }

            // A refused connection lock also makes NAME_RESOLVE yield null; in either case the
            // tokenized name is used.
            if (dbName == null) {
                dbName = pseudoResolveDBName(origName);
            }

            if (dbName.getTopLevelType() == null) { // type still unknown: look it up in all_objects

                Map<String, String> binds = null;
                String query;
                // An id from NAME_RESOLVE is looked up directly to get the exact object type.
                if (dbName.getObjectId() != null) {
                    query =
                            "select object_id,object_type from all_objects where object_id=:OBJECT_ID";
                    binds = new HashMap<String, String>();
                    binds.put("OBJECT_ID", dbName.getObjectId().toString());
                } else if (origType != null) {
                    // With a type that NAME_RESOLVE did not handle, such as DATABASE LINK, the
                    // search is limited to that object_type.
                    query =
                            "select object_id,object_type from all_objects where object_name=:OBJECT_NAME and owner=:OWNER and object_type = :OBJECT_TYPE";
                    binds = new HashMap<String, String>();
                    try {
                        String owner =
                                (dbName.getSchema() != null) ? dbName.getSchema() : _conn
                                        .getMetaData().getUserName();
                        binds.put("OWNER", owner);
                        binds.put("OBJECT_NAME", dbName.getTopLevelName());
                        binds.put("OBJECT_TYPE", origType);
                    } catch (SQLException e) {
                        // there's nothing we can do if we can't get the external user name and
                        // object_name... but if the object_type was specified, set it here so we
                        // don't bother trying to resolve it
                        dbName.setObjectType(origType);
                        binds = null;
                    }
                } else {
                    // Without a type, every object of that name and owner comes back sorted by
                    // type, which puts PACKAGE before PACKAGE BODY; several rows make
                    // getObjectives report the name as not unique unless they are a package and
                    // its body.
                    query =
                            "select object_id,object_type from all_objects where object_name=:OBJECT_NAME and owner=:OWNER order by object_type asc";
                    binds = new HashMap<String, String>();
                    try {
                        String owner =
                                (dbName.getSchema() != null) ? dbName.getSchema() : _conn
                                        .getMetaData().getUserName();
                        binds.put("OWNER", owner);
                        binds.put("OBJECT_NAME", dbName.getTopLevelName());
                    } catch (SQLException e) {
                        // there's nothing we can do if we can't get the external user name and
                        // object_name
                        objectiveTypes.add(dbName);
                        binds = null;
                    }
                }

                if (binds != null) {
                    DBUtil dbUtil = DBUtil.getInstance(_conn);
                    ResultSet rs = dbUtil.executeQuery(query, binds);
                    if (rs != null) {
                        try {
                            while (rs.next()) {
                                // Each row becomes its own clone carrying that row's id and type;
                                // a null id stays null.
                                Integer newObjectId =
                                        (rs.getObject(1) != null) ? Integer.valueOf(rs.getInt(1))
                                                : null;
                                String newObjectType = rs.getString(2);
                                ResolvedDBName newDBName = dbName.clone();
                                newDBName.setObjectId(newObjectId);
                                newDBName.setObjectType(newObjectType);
                                objectiveTypes.add(newDBName);
                            }
                        } catch (SQLException e) {
                            // just return anything we had gathered up until the error
                        } finally {
                            try {
                                rs.close();
                            } catch (SQLException ignore) {
                            }
                        }
                    }
                }
            }
        } finally {
            // fall back to the unverified name when nothing was found
            if (objectiveTypes.size() == 0) {
                // This also covers names whose type NAME_RESOLVE already found, since no query
                // runs for them and the list is still empty here.
                objectiveTypes.add(dbName);
            }
        }

        return objectiveTypes;
    }

    protected TokenizedDBName callTokenizeDBName(String name) throws SQLException {

        // Returns null without calling the database when the connection lock is refused; SQL
        // errors propagate to tokenizeDBName.
        TokenizedDBName tokenName = null;

        // The lock guards the shared connection, and unlock sits in finally so the lock is
        // released even when the call fails.
        if (DBUtil.getConnectionResolver().lock(_conn)) {

            CallableStatement stmt = null;
            try {

                stmt =
                        _conn.prepareCall("begin SYS.DBMS_UTILITY.NAME_TOKENIZE(?,?,?,?,?,?); end;");
                stmt.setString(1, name);
                stmt.registerOutParameter(2, Types.VARCHAR);
                stmt.registerOutParameter(3, Types.VARCHAR);
                stmt.registerOutParameter(4, Types.VARCHAR);
                stmt.registerOutParameter(5, Types.VARCHAR);
                stmt.registerOutParameter(6, Types.INTEGER);
                stmt.execute();

                String partA = stmt.getString(2);
                String partB = stmt.getString(3);
                String partC = stmt.getString(4);
                String dbLink = stmt.getString(5);
                tokenName = new TokenizedDBName(partA, partB, partC, dbLink);

            } finally {
                if (stmt != null) {
                    try {
                        stmt.close();
                    } catch (SQLException ignore) {
                    }
                }
                DBUtil.getConnectionResolver().unlock(_conn);
            }
        }
        return tokenName;
    }

    protected ResolvedDBName callResolveDBName(String name, ObjectNamespace namespace)
            throws SQLException {

        // Uses the same lock pattern as callTokenizeDBName and builds a ResolvedDBName from the
        // schema, part1, part2, database link, part1 type and object id outputs.
        ResolvedDBName dbName = null;

        if (DBUtil.getConnectionResolver().lock(_conn)) {

            CallableStatement stmt = null;
            try {

                stmt =
                        _conn.prepareCall("begin SYS.DBMS_UTILITY.NAME_RESOLVE(?,?,?,?,?,?,?,?); end;");
                stmt.setString(1, name);
                // The namespace index is passed as NAME_RESOLVE's second argument.
                stmt.setInt(2, namespace.getIndex());
                stmt.registerOutParameter(3, Types.VARCHAR);
                stmt.registerOutParameter(4, Types.VARCHAR);
                stmt.registerOutParameter(5, Types.VARCHAR);
                stmt.registerOutParameter(6, Types.VARCHAR);
                stmt.registerOutParameter(7, Types.INTEGER);
                stmt.registerOutParameter(8, Types.INTEGER);
                stmt.execute();

                String partA = stmt.getString(3);
                String partB = stmt.getString(4);
                String partC = stmt.getString(5);
                String dbLink = stmt.getString(6);

                // getObject is checked before getInt because getInt reports SQL NULL as 0, and a
                // missing id must stay null for getObjectives.
                Integer part1Type =
                        (stmt.getObject(7) != null) ? Integer.valueOf(stmt.getInt(7)) : null;
                Integer objectId =
                        (stmt.getObject(8) != null) ? Integer.valueOf(stmt.getInt(8)) : null;
                TopLevelType part1TypeObj = TopLevelType.lookup(part1Type);

                dbName =
                        new ResolvedDBName(namespace, partA, partB, partC, dbLink, part1TypeObj,
                                objectId);

            } finally {
                if (stmt != null) {
                    try {
                        stmt.close();
                    } catch (SQLException ignore) {
                    }
                }
                DBUtil.getConnectionResolver().unlock(_conn);
            }
        }
        return dbName;
    }

    protected TokenizedDBName tokenizeDBName(String name) {

        // Never returns null: a failed or skipped call falls back to the raw name as a single
        // part.
        TokenizedDBName tokenName;
        try {
            tokenName = callTokenizeDBName(name);
        } catch (SQLException e) {
            tokenName = null;
        }

        return (tokenName != null) ? tokenName : new TokenizedDBName(name);
    }

    protected ResolvedDBName pseudoResolveDBName(String name) {
        // Builds an unverified name with no namespace, part1 type or id.
        return tokenizeDBName(name).pseudoResolve();
    }

    protected ResolvedDBName resolveDBName(String name, ObjectNamespace namespace) {
        // A failed NAME_RESOLVE falls back to the tokenized name; null still comes back when the
        // lock is refused, and getTypes handles that case.
        ResolvedDBName dbName;
        try {
            dbName = callResolveDBName(name, namespace);
        } catch (SQLException e) {
            dbName = pseudoResolveDBName(name);
        }
        return dbName;
    }

    protected void writeToCtx(String line, BufferedWriter fileWriter) throws IOException {

        // Writes the line plus a newline to the context and, when a file writer is given, the same
        // line followed by the platform line separator; an IOException can come only from the
        // file.
        if (line != null) {
            _ctx.write(line);
            _ctx.write("\n");
        }
        if (fileWriter != null) {
            fileWriter.write(line);
            fileWriter.newLine();
        }
    }

    protected void writeToCtx(String message) {
        // Message-only form for status and error text; it never writes to a file, and its
        // IOException catch exists only to meet the checked signature.
        try {
            writeToCtx(message, null);
        } catch (IOException ignore) {
        }
    }

    /**
     * Acquire the SQL of a named query, falling back to the default query file
     * 
     * @param conn the Connection used for the SQL operation
     * @param queryName the name of the query
     * @return the SQL of the requested query
     */
    protected final String getQuery(Connection conn, String queryName) {

        // Looks in getQueryFile first and then in the default file; with the default getQueryFile
        // both are the same file, so the second attempt matters only to a subclass that overrides
        // it.
        Query query = getQueryFromFile(conn, queryName, getQueryFile());
        if (query == null) {
            query = getQueryFromFile(conn, queryName, getDefaultQueryFile());
        }
        return query.getSql();
    }

    /**
     * @return the query xml file to use
     */
    protected String getQueryFile() {
        // Override point for subclasses that keep their queries in another XML resource.
        return getDefaultQueryFile();
    }

    protected Query getQueryFromFile(Connection conn, String queryName, String file) {

        // The leading slash makes the path absolute for Class.getResource, while MetaResource
        // resolves the same path through the class loader; the class resource is used only when
        // MetaResource yields no URL.
        URL url = this.getClass().getResource(file);
        MetaResource metaRes = new MetaResource(this.getClass().getClassLoader(), file);
        // fall back to the class resource if MetaResource cannot locate the file
        if (metaRes.toURL() == null) {
            metaRes.setUrl(url);
        }
        // QueryXMLSupport is asked for the named query from the resource, with the connection
        // passed along.
        QueryXMLSupport queryXml = QueryXMLSupport.getQueryXMLSupport(metaRes);
        Query qdefault = queryXml.getQuery(queryName, conn);
        return qdefault;
    }

    /**
     * @return the default query xml file
     */
    protected String getDefaultQueryFile() {
        // The same ObjectSql.xml that getDDL uses for the OBJECT type.
        return "/oracle/dbtools/raptor/console/xml/ObjectSql.xml";
    }

    /**
     * No pre-event action
     */
    @Override
    public void beginEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {

    }

    /**
     * No post-event action
     */
    @Override
    public void endEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {

    }

    @Override
    public String getCommand() {
        return CMD.toUpperCase();
    }

    @Override
    public String getHelp() {
        return help();
    }

    @Override
    public boolean isSqlPlus() {
        return false;
    }

    @Override
    public boolean needsConnection() {
        // A connection is required; handleEvent also prints the parse error when it is given none.
        return true;
    }
}
