/*
 * Holds the static lookup tables that map the opening of a script statement to a prototype
 * SQLCommand, which carries a statement type, a subtype, a result type and a boolean flag. The
 * tables differ by the shape of their keys: symbols and glued punctuation, hint comments, keywords
 * with their abbreviations, SET option names, several leading words run together, and bare first
 * words. Each table is an anonymous HashMap or LinkedHashMap subclass that is filled by an
 * instance initializer when the class is initialized. Most of them override get so that a lookup
 * returns a new SQLCommand built from the stored prototype. Keys match by exact string equality
 * and are all lower case, so each accepted abbreviation must be listed as its own key.
 */
package oracle.dbtools.raptor.newscriptrunner;

import java.util.HashMap;
import java.util.LinkedHashMap;

import oracle.dbtools.raptor.newscriptrunner.SQLCommand.StmtResultType;
import oracle.dbtools.raptor.newscriptrunner.SQLCommand.StmtSubType;
import oracle.dbtools.raptor.newscriptrunner.SQLCommand.StmtType;

/**
 * Has only static members. The fields are final, but that fixes only the references: the maps stay
 * open to put and remove, and because every caller shares the same instances, a change made
 * through any of them is seen by all later lookups.
 */
public class SQLStatementTypes {

    /**
     * The space in this key sets it apart from every run-together key in multiToken, such as
     * createtable, because none of those contain a space. multiToken stores it as the key for the
     * G_S_CREATE_UNKNOWN entry, so code that needs the unknown-create prototype looks it up by
     * this constant rather than by a literal.
     */
    public static final String CREATE_UNKNOWN = "create unknown";
    /**
     * Keys here are punctuation, or the letter c followed by one punctuation character. Because
     * matching is exact, @@ and @ are separate entries that differ in subtype (G_S_ATNESTED versus
     * G_S_AT) and in the fourth constructor argument (false versus true). The string handed to get
     * therefore decides the outcome: @@ gets the nested form, and @ gets the plain one.
     */
    public static final HashMap<String, SQLCommand> noSpaceRequiredTokens =  new HashMap<String, SQLCommand>(){
        // The anonymous subclass inherits Serializable from HashMap, and this field fixes its
        // stream identifier so that the value is not computed from the shape of the class.
        private static final long serialVersionUID = 8259085550401643399L;

        {
            // This key is a word, not a character sequence from input, so the empty-line prototype
            // is returned only when the caller passes the literal string emptyline.
            put("emptyline",new SQLCommand(StmtType.G_C_EMPTYLINE, StmtSubType.G_S_UNKNOWN, StmtResultType.G_R_NONE, false));
            put("--",new SQLCommand(StmtType.G_C_COMMENT, StmtSubType.G_S_COMMENT_PLUS, StmtResultType.G_R_NONE, false));//NO SPACE BECAUSE A COMMENT MAY JUST BE ENTERED AFTER LIMITED CODE.
            // Shares the subtype G_S_COMMENT_PLUS with the -- entry but has the type
            // G_C_MULTILINECOMMENT. The two keys are therefore told apart by StmtType, not by
            // subtype.
            put("/*",new SQLCommand(StmtType.G_C_MULTILINECOMMENT, StmtSubType.G_S_COMMENT_PLUS,StmtResultType.G_R_NONE, false));
            // The doubled @@ key and the single @ key below are separate entries, and neither is a
            // prefix fallback for the other.
            put("@@",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_ATNESTED, StmtResultType.G_R_NONE, false));
            put("@",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_AT, StmtResultType.G_R_NONE, true));
            put("/",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_SLASH, StmtResultType.G_R_NONE, false));
            // The ! and $ keys produce identical prototypes with subtype G_S_HOSTALIAS. Both are
            // distinct from the spelled-out host command in spaceRequiredTokens, which uses
            // G_S_HOST.
            put("!",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_HOSTALIAS, StmtResultType.G_R_NONE, false));
            put("$",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_HOSTALIAS, StmtResultType.G_R_NONE, false));
            put("?",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_HELP, StmtResultType.G_R_NONE, false));
            // A statement that opens with a parenthesis receives the same triple as the select
            // keyword in spaceRequiredTokens: G_C_SQL, G_S_SELECT and G_R_QUERY, with the flag set
            // to true. A parenthesised query is therefore classified exactly like one that starts
            // with select.
            put("(",new SQLCommand(StmtType.G_C_SQL, StmtSubType.G_S_SELECT, StmtResultType.G_R_QUERY, true));
            // A key of << is classed as PL/SQL with the label subtype, not as SQL*Plus, and its
            // flag is set to true.
            put("<<",new SQLCommand(StmtType.G_C_PLSQL, StmtSubType.G_S_PLSQLLABEL, StmtResultType.G_R_NONE, true));
            // The change command with its delimiter attached. There is one key per accepted
            // delimiter: c/, c@, c#, c>, c<, c?, c., c,, c:, c;, c| and c~. Each gives G_S_CHANGE,
            // the same subtype as the spaced forms c through change in spaceRequiredTokens. A
            // delimiter not in this list, such as c!, has no entry in this table.
            put("c/",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_CHANGE,	StmtResultType.G_R_NONE, false));
            put("c@",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_CHANGE,	StmtResultType.G_R_NONE, false));
            put("c#",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_CHANGE,	StmtResultType.G_R_NONE, false));
            put("c>",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_CHANGE,	StmtResultType.G_R_NONE, false));
            put("c<",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_CHANGE,	StmtResultType.G_R_NONE, false));
            put("c?",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_CHANGE,	StmtResultType.G_R_NONE, false));
            put("c.",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_CHANGE,	StmtResultType.G_R_NONE, false));
            put("c,",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_CHANGE,	StmtResultType.G_R_NONE, false));
            put("c:",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_CHANGE,	StmtResultType.G_R_NONE, false));
            put("c;",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_CHANGE,	StmtResultType.G_R_NONE, false));
            put("c|",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_CHANGE,	StmtResultType.G_R_NONE, false));
            put("c~",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_CHANGE,	StmtResultType.G_R_NONE, false));
            // An opening brace gives the G_C_JDBC type with subtype G_S_JDBC. It is one of the
            // four entries in this table whose flag is true, together with @, ( and <<.
            put("{",new SQLCommand(StmtType.G_C_JDBC, StmtSubType.G_S_JDBC, StmtResultType.G_R_NONE, true));

        }

        // hand out a copy so callers cannot change the shared entry
        public SQLCommand get(Object key) {
            // Passes the stored prototype to the SQLCommand copy constructor, so each call builds
            // a new object. The result is always exactly a SQLCommand, because no subclass check
            // is made here, unlike multiToken.get.
            SQLCommand cmd = (SQLCommand)super.get(key);
            return new SQLCommand(cmd);
        }
    };

	public static final HashMap<String, SQLCommand> hintTokens =  new HashMap<String, SQLCommand>(){
		{
			// The query hint gives the same triple as select: G_C_SQL, G_S_SELECT and G_R_QUERY.
			put("/*sqldev:query*/",new SQLCommand(StmtType.G_C_SQL, StmtSubType.G_S_SELECT, StmtResultType.G_R_QUERY, true));
			// The stmt hint gives G_S_CREATE_UNKNOWN with G_R_NONE. It uses the same subtype as
			// the CREATE_UNKNOWN entry in multiToken, but its flag is true instead of false.
			put("/*sqldev:stmt*/",new SQLCommand(StmtType.G_C_SQL, StmtSubType.G_S_CREATE_UNKNOWN, StmtResultType.G_R_NONE, true));
		}


        // Builds a new SQLCommand from the stored prototype on each call. Callers receive their
        // own object and never the one held in the map.
        public SQLCommand get(Object key) {
            SQLCommand cmd = (SQLCommand)super.get(key);
            return new SQLCommand(cmd);
        }
	};

	/**
	 * Holds whole-word keywords together with every abbreviation that is accepted. Because lookup
	 * is by exact equality, each shortened form is a separate key. For example, desc, descr,
	 * descri, describ and describe are five entries with the same prototype, while des has no
	 * entry and yields null from get.
	 */
	public static final HashMap<String, SQLCommand> spaceRequiredTokens =  new HashMap<String, SQLCommand>(){
		{
			// Only select and bridge carry a query-style result type in this table: select gives
			// G_R_QUERY and bridge gives G_R_SCRIPTEDQUERY.
			put("select",new SQLCommand(StmtType.G_C_SQL, StmtSubType.G_S_SELECT, StmtResultType.G_R_QUERY, true));
			put("bridge",new SQLCommand(StmtType.G_C_SQL, StmtSubType.G_S_BRIDGE, StmtResultType.G_R_SCRIPTEDQUERY, true));
			put("administer",new SQLCommand(StmtType.G_C_SQL, StmtSubType.G_S_ADMINISTER, StmtResultType.G_R_NONE, true));
			// The four data-changing keywords (insert, update, delete and merge) share the G_R_DML
			// result type and differ only in subtype.
			put("insert",new SQLCommand(StmtType.G_C_SQL, StmtSubType.G_S_INSERT, StmtResultType.G_R_DML, true));
			put("update",new SQLCommand(StmtType.G_C_SQL, StmtSubType.G_S_UPDATE, StmtResultType.G_R_DML, true));
			put("delete",new SQLCommand(StmtType.G_C_SQL, StmtSubType.G_S_DELETE, StmtResultType.G_R_DML, true));
			put("merge",new SQLCommand(StmtType.G_C_SQL, StmtSubType.G_S_MERGE, StmtResultType.G_R_DML, true));
			// drop, alter, truncate, purge and analyze share G_R_THREE_WORD, while rename below
			// gets G_R_ONE_WORD. The result type therefore groups DDL keywords apart from their
			// subtype.
			put("drop",new SQLCommand(StmtType.G_C_SQL, StmtSubType.G_S_DROP, StmtResultType.G_R_THREE_WORD, true));//DDL
			put("alter",new SQLCommand(StmtType.G_C_SQL, StmtSubType.G_S_ALTER, StmtResultType.G_R_THREE_WORD, true));//DDL
			put("truncate",new SQLCommand(StmtType.G_C_SQL, StmtSubType.G_S_TRUNCATE, StmtResultType.G_R_THREE_WORD, true));
			put("purge",new SQLCommand(StmtType.G_C_SQL, StmtSubType.G_S_PURGE, StmtResultType.G_R_THREE_WORD, true));
			put("analyze",new SQLCommand(StmtType.G_C_SQL, StmtSubType.G_S_ANALYZE, StmtResultType.G_R_THREE_WORD, true));
			put("rename",new SQLCommand(StmtType.G_C_SQL, StmtSubType.G_S_RENAME, StmtResultType.G_R_ONE_WORD, true));

			// grant and revoke are the only entries with G_R_PERMISSION.
			put("grant",new SQLCommand(StmtType.G_C_SQL, StmtSubType.G_S_GRANT, StmtResultType.G_R_PERMISSION, true));
			put("revoke",new SQLCommand(StmtType.G_C_SQL, StmtSubType.G_S_REVOKE, StmtResultType.G_R_PERMISSION, true));

			put("flashback",new SQLCommand(StmtType.G_C_SQL, StmtSubType.G_S_FLASHBACK, StmtResultType.G_R_NONE, false));
			put("commit",new SQLCommand(StmtType.G_C_SQL, StmtSubType.G_S_COMMIT, StmtResultType.G_R_NONE, true));
			// The full word rollback maps to the SQL subtype G_S_ROLLBACK_SQL, while roll, rollb,
			// rollba and rollbac further down map to the SQL*Plus G_S_ROLLBACK_PLUS. As a result,
			// rollback typed in full is classed as SQL, and rollbac is classed as SQL*Plus.
			put("rollback",new SQLCommand(StmtType.G_C_SQL, StmtSubType.G_S_ROLLBACK_SQL, StmtResultType.G_R_NONE, true));

			put("call",new SQLCommand(StmtType.G_C_SQL, StmtSubType.G_S_CALL, StmtResultType.G_R_NONE, false));
			put("lock",new SQLCommand(StmtType.G_C_SQL, StmtSubType.G_S_LOCK, StmtResultType.G_R_NONE, false));
			put("explain",new SQLCommand(StmtType.G_C_SQL, StmtSubType.G_S_EXPLAIN, StmtResultType.G_R_NONE, false));
			put("validate",new SQLCommand(StmtType.G_C_SQL, StmtSubType.G_S_VALIDATE, StmtResultType.G_R_NONE, false));
			put("savepoint",new SQLCommand(StmtType.G_C_SQL, StmtSubType.G_S_SAVEPOINT, StmtResultType.G_R_NONE, false));
			put("audit",new SQLCommand(StmtType.G_C_SQL, StmtSubType.G_S_AUDIT, StmtResultType.G_R_NONE, false));
			put("noaudit",new SQLCommand(StmtType.G_C_SQL, StmtSubType.G_S_NOAUDIT, StmtResultType.G_R_NONE, false));
			put("associate",new SQLCommand(StmtType.G_C_SQL, StmtSubType.G_S_ASSOCIATE, StmtResultType.G_R_NONE, false));
			put("disassociate",new SQLCommand(StmtType.G_C_SQL, StmtSubType.G_S_DISASSOCIATE, StmtResultType.G_R_NONE, false));
			put("expand",new SQLCommand(StmtType.G_C_SQL, StmtSubType.G_S_EXPAND, StmtResultType.G_R_NONE, false));

			put("comment",new SQLCommand(StmtType.G_C_SQL, StmtSubType.G_S_COMMENT_SQL, StmtResultType.G_R_NONE, true));

			// begin and declare both give G_C_PLSQL with subtype G_S_BEGIN, so an anonymous block
			// is classified the same way whichever of the two words opens it.
			put("begin",new SQLCommand(StmtType.G_C_PLSQL, StmtSubType.G_S_BEGIN, StmtResultType.G_R_NONE, true));
			put("declare",new SQLCommand(StmtType.G_C_PLSQL, StmtSubType.G_S_BEGIN, StmtResultType.G_R_NONE, true));
			put("xquery",new SQLCommand(StmtType.G_C_PLSQL, StmtSubType.G_S_XQUERY, StmtResultType.G_R_NONE, false));

			// Accepts scri, scrip and script, all giving G_C_SCRIPT. No shorter form is listed, so
			// scr gets null from get.
			put("scri",new SQLCommand(StmtType.G_C_SCRIPT, StmtSubType.G_S_SCRIPT, StmtResultType.G_R_NONE, true));
			put("scrip",new SQLCommand(StmtType.G_C_SCRIPT, StmtSubType.G_S_SCRIPT, StmtResultType.G_R_NONE, true));
			put("script",new SQLCommand(StmtType.G_C_SCRIPT, StmtSubType.G_S_SCRIPT, StmtResultType.G_R_NONE, true));


			//SQL*PLUS
			put("ddl",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_DDL, StmtResultType.G_R_NONE, false));
			// The ddl key here gives the command subtype G_S_DDL. The same word in
			// setCommandsExact gives G_S_SET_DDL, so which table is consulted decides the meaning.
			put("load",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_LOAD, StmtResultType.G_R_NONE, false));

			put("acc",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_ACCEPT, StmtResultType.G_R_NONE, false));
			put("acce",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_ACCEPT, StmtResultType.G_R_NONE, false));
			put("accep",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_ACCEPT, StmtResultType.G_R_NONE, false));
			put("accept",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_ACCEPT, StmtResultType.G_R_NONE, false));

			// rem alone is listed here, and rema, remar and remark follow further down. All four
			// give G_S_COMMENT_PLUS, the subtype also used by -- in noSpaceRequiredTokens, but
			// here the type is G_C_SQLPLUS instead of G_C_COMMENT.
			put("rem",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_COMMENT_PLUS, StmtResultType.G_R_NONE, false));

			put("col",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_COLUMN, StmtResultType.G_R_NONE, false));
			put("colu",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_COLUMN, StmtResultType.G_R_NONE, false));
			put("colum",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_COLUMN, StmtResultType.G_R_NONE, false));
			put("column",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_COLUMN, StmtResultType.G_R_NONE, false));

			// Six keys, from var through variable, cover every prefix from three letters up, and
			// each gives G_S_VARIABLE.
			put("var",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_VARIABLE, StmtResultType.G_R_NONE, false));
			put("vari",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_VARIABLE, StmtResultType.G_R_NONE, false));
			put("varia",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_VARIABLE, StmtResultType.G_R_NONE, false));
			put("variab",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_VARIABLE, StmtResultType.G_R_NONE, false));
			put("variabl",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_VARIABLE, StmtResultType.G_R_NONE, false));
			put("variable",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_VARIABLE, StmtResultType.G_R_NONE, false));

			put("pro",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_PROMPT, StmtResultType.G_R_NONE, false));
			put("prom",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_PROMPT, StmtResultType.G_R_NONE, false));
			put("promp",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_PROMPT, StmtResultType.G_R_NONE, false));
			put("prompt",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_PROMPT, StmtResultType.G_R_NONE, false));

			// Together with the sta family below, the exec family holds the only SQL*Plus entries
			// in this table whose flag is true. Every other G_C_SQLPLUS entry here passes false.
			put("exec",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_EXECUTE, StmtResultType.G_R_NONE, true)); //EXECUTE COULD BE PLSQL
			put("execu",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_EXECUTE, StmtResultType.G_R_NONE, true)); //EXECUTE COULD BE PLSQL
			put("execut",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_EXECUTE, StmtResultType.G_R_NONE, true)); //EXECUTE COULD BE PLSQL
			put("execute",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_EXECUTE, StmtResultType.G_R_NONE, true)); //EXECUTE COULD BE PLSQL

			// Only sho and show are keys, so any longer or shorter spelling returns null.
			put("sho",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_SHOW, StmtResultType.G_R_NONE, false));
			put("show",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_SHOW, StmtResultType.G_R_NONE, false));

			put("whenever",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_WHENEVER, StmtResultType.G_R_NONE, false));
			put("spo",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_SPOOL, StmtResultType.G_R_NONE, false));
			put("spoo",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_SPOOL, StmtResultType.G_R_NONE, false));
			put("spool",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_SPOOL, StmtResultType.G_R_NONE, false));

			put("def",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_DEFINE, StmtResultType.G_R_NONE, false));
			put("defi",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_DEFINE, StmtResultType.G_R_NONE, false));
			put("defin",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_DEFINE, StmtResultType.G_R_NONE, false));
			put("define",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_DEFINE, StmtResultType.G_R_NONE, false));

			// sta, star and start give G_S_START with the flag set to true. The separate startup
			// key further down gives G_S_STARTUP with false, so the two are never confused by a
			// prefix match.
			put("sta",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_START, StmtResultType.G_R_NONE, true));
			put("star",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_START, StmtResultType.G_R_NONE, true));
			put("start",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_START, StmtResultType.G_R_NONE, true));



			put("bre",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_BREAK, StmtResultType.G_R_NONE, false));
			put("brea",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_BREAK, StmtResultType.G_R_NONE, false));
			put("break",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_BREAK, StmtResultType.G_R_NONE, false));

			put("comp",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_COMPUTE, StmtResultType.G_R_NONE, false));
			put("compu",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_COMPUTE, StmtResultType.G_R_NONE, false));
			put("comput",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_COMPUTE, StmtResultType.G_R_NONE, false));
			put("compute",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_COMPUTE, StmtResultType.G_R_NONE, false));

			// Four keys, from conn through connect, give G_S_CONNECT. The three-letter con is not
			// here, and in setCommandsExact it means concat.
			put("conn",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_CONNECT, StmtResultType.G_R_NONE, false));
			put("conne",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_CONNECT, StmtResultType.G_R_NONE, false));
			put("connec",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_CONNECT, StmtResultType.G_R_NONE, false));
			put("connect",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_CONNECT, StmtResultType.G_R_NONE, false));


			// exit and quit are distinct subtypes (G_S_EXIT and G_S_QUIT), not synonyms sharing
			// one prototype.
			put("exit",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_EXIT, StmtResultType.G_R_NONE, false));
			put("quit",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_QUIT, StmtResultType.G_R_NONE, false));
			put("desc",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_DESCRIBE, StmtResultType.G_R_NONE, false));
			put("descr",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_DESCRIBE, StmtResultType.G_R_NONE, false));
			put("descri",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_DESCRIBE, StmtResultType.G_R_NONE, false));
			put("describ",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_DESCRIBE, StmtResultType.G_R_NONE, false));
			put("describe",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_DESCRIBE, StmtResultType.G_R_NONE, false));

			put("copy",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_COPY, StmtResultType.G_R_NONE, false));

			// Seven keys, from disc through disconnect, give G_S_DISCONNECT. The shortest accepted
			// form is four letters, so dis returns null.
			put("disc",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_DISCONNECT, StmtResultType.G_R_NONE, false));
			put("disco",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_DISCONNECT, StmtResultType.G_R_NONE, false));
			put("discon",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_DISCONNECT, StmtResultType.G_R_NONE, false));
			put("disconn",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_DISCONNECT, StmtResultType.G_R_NONE, false));
			put("disconne",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_DISCONNECT, StmtResultType.G_R_NONE, false));
			put("disconnec",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_DISCONNECT, StmtResultType.G_R_NONE, false));
			put("disconnect",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_DISCONNECT, StmtResultType.G_R_NONE, false));

			put("timi",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_TIMING, StmtResultType.G_R_NONE, false));
			put("timin",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_TIMING, StmtResultType.G_R_NONE, false));
			put("timing",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_TIMING, StmtResultType.G_R_NONE, false));

			put("get",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_GET, StmtResultType.G_R_NONE, false));

			put("help",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_HELP, StmtResultType.G_R_NONE, false));

			// The single letter h is accepted, as are r, i, l, a and c further down. Each
			// single-letter key lies on the same prefix chain as its full command, and that chain
			// is listed key by key up to the full word.
			put("h",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_HISTORY, StmtResultType.G_R_NONE, false));
			put("hi",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_HISTORY, StmtResultType.G_R_NONE, false));
			put("his",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_HISTORY, StmtResultType.G_R_NONE, false));
			put("hist",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_HISTORY, StmtResultType.G_R_NONE, false));
			put("histo",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_HISTORY, StmtResultType.G_R_NONE, false));
			put("histor",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_HISTORY, StmtResultType.G_R_NONE, false));
			put("history",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_HISTORY, StmtResultType.G_R_NONE, false));

			// print and help each have only their full spelling as a key.
			put("print",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_PRINT, StmtResultType.G_R_NONE, false));

			put("undef",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_UNDEFINE, StmtResultType.G_R_NONE, false));
			put("undefi",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_UNDEFINE, StmtResultType.G_R_NONE, false));
			put("undefin",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_UNDEFINE, StmtResultType.G_R_NONE, false));
			put("undefine",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_UNDEFINE, StmtResultType.G_R_NONE, false));

			put("tti",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_TTITLE, StmtResultType.G_R_NONE, false));
			put("ttit",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_TTITLE, StmtResultType.G_R_NONE, false));
			put("ttitl",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_TTITLE, StmtResultType.G_R_NONE, false));
			put("ttitle",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_TTITLE, StmtResultType.G_R_NONE, false));

			put("bti",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_BTITLE, StmtResultType.G_R_NONE, false));
			put("btit",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_BTITLE, StmtResultType.G_R_NONE, false));
			put("btitl",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_BTITLE, StmtResultType.G_R_NONE, false));
			put("btitle",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_BTITLE, StmtResultType.G_R_NONE, false));

			put("attr",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_ATTRIBUTE, StmtResultType.G_R_NONE, false));
			put("attri",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_ATTRIBUTE, StmtResultType.G_R_NONE, false));
			put("attrib",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_ATTRIBUTE, StmtResultType.G_R_NONE, false));
			put("attribu",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_ATTRIBUTE, StmtResultType.G_R_NONE, false));
			put("attribut",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_ATTRIBUTE, StmtResultType.G_R_NONE, false));
			put("attribute",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_ATTRIBUTE, StmtResultType.G_R_NONE, false));

			put("store",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_STORE, StmtResultType.G_R_NONE, false));

			// r, ru and run give G_S_RUN.
			put("r",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_RUN, StmtResultType.G_R_NONE, false));
			put("ru",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_RUN, StmtResultType.G_R_NONE, false));
			put("run",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_RUN, StmtResultType.G_R_NONE, false));

			put("sav",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_SAVE, StmtResultType.G_R_NONE, false));
			put("save",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_SAVE, StmtResultType.G_R_NONE, false));
			put("oradebug",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_ORADEBUG, StmtResultType.G_R_NONE, false));

			// The password command starts at passw, so pass and pas have no entry.
			put("passw",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_PASSWORD, StmtResultType.G_R_NONE, false));
			put("passwo",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_PASSWORD, StmtResultType.G_R_NONE, false));
			put("passwor",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_PASSWORD, StmtResultType.G_R_NONE, false));
			put("password",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_PASSWORD, StmtResultType.G_R_NONE, false));

			put("pau",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_PAUSE, StmtResultType.G_R_NONE, false));
			put("paus",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_PAUSE, StmtResultType.G_R_NONE, false));
			put("pause",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_PAUSE, StmtResultType.G_R_NONE, false));

			// Completes the remark chain begun with rem above. All of these share one triple.
			put("rema",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_COMMENT_PLUS, StmtResultType.G_R_NONE, false));
			put("remar",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_COMMENT_PLUS, StmtResultType.G_R_NONE, false));
			put("remark",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_COMMENT_PLUS, StmtResultType.G_R_NONE, false));

			// ho, hos and host give G_S_HOST, separate from the ! and $ host aliases in
			// noSpaceRequiredTokens.
			put("ho",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_HOST, StmtResultType.G_R_NONE, false));
			put("hos",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_HOST, StmtResultType.G_R_NONE, false));
			put("host",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_HOST, StmtResultType.G_R_NONE, false));

			put("acc",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_ACCEPT, StmtResultType.G_R_NONE, false));
			put("acce",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_ACCEPT, StmtResultType.G_R_NONE, false));
			put("accep",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_ACCEPT, StmtResultType.G_R_NONE, false));
			put("accept",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_ACCEPT, StmtResultType.G_R_NONE, false));

			// ed, edi and edit give G_S_EDIT.
			put("ed",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_EDIT, StmtResultType.G_R_NONE, false));
			put("edi",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_EDIT, StmtResultType.G_R_NONE, false));
			put("edit",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_EDIT, StmtResultType.G_R_NONE, false));

			// cl through clear give the command subtype G_S_CLEAR. In setCommands, clear gives
			// G_S_SET_CLEARSCREEN instead.
			put("cl",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_CLEAR, StmtResultType.G_R_NONE, false));
			put("cle",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_CLEAR, StmtResultType.G_R_NONE, false));
			put("clea",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_CLEAR, StmtResultType.G_R_NONE, false));
			put("clear",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_CLEAR, StmtResultType.G_R_NONE, false));

			// The input chain runs from i through input, five keys with one prototype each.
			put("i",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_INPUT, StmtResultType.G_R_NONE, false));
			put("in",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_INPUT, StmtResultType.G_R_NONE, false));
			put("inp",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_INPUT, StmtResultType.G_R_NONE, false));
			put("inpu",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_INPUT, StmtResultType.G_R_NONE, false));
			put("input",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_INPUT, StmtResultType.G_R_NONE, false));

			// The list chain runs from l through list.
			put("l",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_LIST, StmtResultType.G_R_NONE, false));
			put("li",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_LIST, StmtResultType.G_R_NONE, false));
			put("lis",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_LIST, StmtResultType.G_R_NONE, false));
			put("list",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_LIST, StmtResultType.G_R_NONE, false));

			// del gives the SQL*Plus subtype G_S_DEL_PLUS, while delete above gives the SQL
			// G_S_DELETE. Exact matching keeps them apart, and dele has no entry at all.
			put("del",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_DEL_PLUS, StmtResultType.G_R_NONE, false));

			put("archive",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_ARCHIVE, StmtResultType.G_R_NONE, false));

			put("shu",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_SHUTDOWN, StmtResultType.G_R_NONE, false));
			put("shut",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_SHUTDOWN, StmtResultType.G_R_NONE, false));
			put("shutd",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_SHUTDOWN, StmtResultType.G_R_NONE, false));
			put("shutdow",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_SHUTDOWN, StmtResultType.G_R_NONE, false));
			put("shutdown",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_SHUTDOWN, StmtResultType.G_R_NONE, false));


			// startup and recover are accepted only as full words.
			put("startup",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_STARTUP, StmtResultType.G_R_NONE, false));
			put("recover",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_RECOVER, StmtResultType.G_R_NONE, false));


			// This abbreviated rollback chain stops at rollbac, because the full word is already
			// taken by the SQL entry above.
			put("roll",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_ROLLBACK_PLUS, StmtResultType.G_R_NONE, false));
			put("rollb",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_ROLLBACK_PLUS, StmtResultType.G_R_NONE, false));
			put("rollba",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_ROLLBACK_PLUS, StmtResultType.G_R_NONE, false));
			put("rollbac",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_ROLLBACK_PLUS, StmtResultType.G_R_NONE, false));

			put("newpage",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_NEWPAGE, StmtResultType.G_R_NONE, false));

			// Each prefix from doc through document is listed both with and without a leading #.
			// All twelve keys give G_C_OLDCOMMENT with G_S_DOC_PLUS.
			put("doc",new SQLCommand(StmtType.G_C_OLDCOMMENT, StmtSubType.G_S_DOC_PLUS, StmtResultType.G_R_NONE, false));
			put("#doc",new SQLCommand(StmtType.G_C_OLDCOMMENT, StmtSubType.G_S_DOC_PLUS, StmtResultType.G_R_NONE, false));
			put("docu",new SQLCommand(StmtType.G_C_OLDCOMMENT, StmtSubType.G_S_DOC_PLUS, StmtResultType.G_R_NONE, false));
			put("#docu",new SQLCommand(StmtType.G_C_OLDCOMMENT, StmtSubType.G_S_DOC_PLUS, StmtResultType.G_R_NONE, false));
			put("docum",new SQLCommand(StmtType.G_C_OLDCOMMENT, StmtSubType.G_S_DOC_PLUS, StmtResultType.G_R_NONE, false));
			put("#docum",new SQLCommand(StmtType.G_C_OLDCOMMENT, StmtSubType.G_S_DOC_PLUS, StmtResultType.G_R_NONE, false));
			put("docume",new SQLCommand(StmtType.G_C_OLDCOMMENT, StmtSubType.G_S_DOC_PLUS, StmtResultType.G_R_NONE, false));
			put("#docume",new SQLCommand(StmtType.G_C_OLDCOMMENT, StmtSubType.G_S_DOC_PLUS, StmtResultType.G_R_NONE, false));
			put("documen",new SQLCommand(StmtType.G_C_OLDCOMMENT, StmtSubType.G_S_DOC_PLUS, StmtResultType.G_R_NONE, false));
			put("#documen",new SQLCommand(StmtType.G_C_OLDCOMMENT, StmtSubType.G_S_DOC_PLUS, StmtResultType.G_R_NONE, false));
			put("document",new SQLCommand(StmtType.G_C_OLDCOMMENT, StmtSubType.G_S_DOC_PLUS, StmtResultType.G_R_NONE, false));
			put("#document",new SQLCommand(StmtType.G_C_OLDCOMMENT, StmtSubType.G_S_DOC_PLUS, StmtResultType.G_R_NONE, false));

			// The append chain runs from a through append, six keys.
			put("a",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_APPEND, StmtResultType.G_R_NONE, false));
			put("ap",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_APPEND, StmtResultType.G_R_NONE, false));
			put("app",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_APPEND, StmtResultType.G_R_NONE, false));
			put("appe",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_APPEND, StmtResultType.G_R_NONE, false));
			put("appen",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_APPEND, StmtResultType.G_R_NONE, false));
			put("append",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_APPEND, StmtResultType.G_R_NONE, false));

			// The spaced change chain runs from c through change, giving G_S_CHANGE like the glued
			// c-plus-delimiter keys in noSpaceRequiredTokens.
			put("c",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_CHANGE, StmtResultType.G_R_NONE, false));
			put("ch",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_CHANGE, StmtResultType.G_R_NONE, false));
			put("cha",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_CHANGE, StmtResultType.G_R_NONE, false));
			put("chan",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_CHANGE, StmtResultType.G_R_NONE, false));
			put("chang",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_CHANGE, StmtResultType.G_R_NONE, false));
			put("change",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_CHANGE, StmtResultType.G_R_NONE, false));

			//ALIAS is a client command
			put("alias",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_ALIAS, StmtResultType.G_R_NONE, false));

			// net gives the command subtype G_S_NET. In setCommands, the same word gives
			// G_S_SET_NET.
			put("net",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_NET, StmtResultType.G_R_NONE, false));

			//change directory
			put("cd",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_CD, StmtResultType.G_R_NONE, false));

			put("oerr",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_OERR, StmtResultType.G_R_NONE, false));

			put("format",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_FORMAT, StmtResultType.G_R_NONE, false));

			// setloglevel and loadqueryfile are typed G_C_SQL although they are not SQL keywords.
			// Only their subtype separates them from ordinary SQL.
			put("setloglevel",new SQLCommand(StmtType.G_C_SQL, StmtSubType.G_S_SETLOGLEVEL, StmtResultType.G_R_NONE, false));
			put("loadqueryfile",new SQLCommand(StmtType.G_C_SQL, StmtSubType.G_S_LOADQUERYFILE, StmtResultType.G_R_NONE, false));

			// The remaining single-word client commands each have one key and a G_C_SQLPLUS
			// prototype.
			put("ctas",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_CTAS, StmtResultType.G_R_NONE, false));

			put("sshtunnel",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_SSHTUNNEL, StmtResultType.G_R_NONE, false));

			put("find",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_FIND, StmtResultType.G_R_NONE, false));

			put("which",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_WHICH, StmtResultType.G_R_NONE, false));

			put("pwd",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_PWD, StmtResultType.G_R_NONE, false));

			put("version",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_VERSION, StmtResultType.G_R_NONE, false));
		}

        public SQLCommand get(Object key) {
            // Unlike the other overrides, this get returns null for an absent key before copying.
            // A lookup of an unknown word such as foo therefore yields null, and a caller can test
            // membership by comparing the result with null.
            SQLCommand cmd = (SQLCommand)super.get(key);
            if(cmd == null){
            	return null;
            }
            return new SQLCommand(cmd);
        }
    };

	public static final String[] sqlCreate = {
	};

	/**
	 * Holds SET option names with each accepted prefix spelled out. For example, pages, pagesi,
	 * pagesiz and pagesize are four keys for G_S_SET_PAGESIZE, while pag has none. Being a
	 * LinkedHashMap, the table keeps the order of the put calls when iterated. Lookups here use
	 * the inherited LinkedHashMap.get.
	 */
	public static final LinkedHashMap<String, SQLCommand> setCommandsExact =  new LinkedHashMap<String, SQLCommand>(){
		{
			// The ddl key here is the SET option G_S_SET_DDL, distinct from the ddl command in
			// spaceRequiredTokens.
			put("ddl",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_SET_DDL, StmtResultType.G_R_NONE, false));
			put("pagesize",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_SET_PAGESIZE, StmtResultType.G_R_NONE, false));
			put("pagesiz",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_SET_PAGESIZE, StmtResultType.G_R_NONE, false));
			put("pagesi",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_SET_PAGESIZE, StmtResultType.G_R_NONE, false));
			put("pages",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_SET_PAGESIZE, StmtResultType.G_R_NONE, false));
			put("serveroutput",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_SET_SERVEROUTPUT, StmtResultType.G_R_NONE, false));
			put("serveroutpu",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_SET_SERVEROUTPUT, StmtResultType.G_R_NONE, false));
			put("serveroutp",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_SET_SERVEROUTPUT, StmtResultType.G_R_NONE, false));
			put("serverout",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_SET_SERVEROUTPUT, StmtResultType.G_R_NONE, false));
			put("appi",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_SET_APPINFO, StmtResultType.G_R_NONE, false));
			put("appin",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_SET_APPINFO, StmtResultType.G_R_NONE, false));
			put("appinf",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_SET_APPINFO, StmtResultType.G_R_NONE, false));
			put("appinfo",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_SET_APPINFO, StmtResultType.G_R_NONE, false));
			// auto on its own gives G_S_SET_AUTOCOMMIT, while the longer prefixes autop and autot
			// give G_S_SET_AUTOPRINT and G_S_SET_AUTOTRACE. So auto means autocommit, and autop
			// means autoprint.
			put("auto",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_SET_AUTOCOMMIT, StmtResultType.G_R_NONE, false));
			put("autoc",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_SET_AUTOCOMMIT, StmtResultType.G_R_NONE, false));
			put("autoco",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_SET_AUTOCOMMIT, StmtResultType.G_R_NONE, false));
			put("autocom",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_SET_AUTOCOMMIT, StmtResultType.G_R_NONE, false));
			put("autocomm",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_SET_AUTOCOMMIT, StmtResultType.G_R_NONE, false));
			put("autocommi",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_SET_AUTOCOMMIT, StmtResultType.G_R_NONE, false));
			put("autocommit",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_SET_AUTOCOMMIT, StmtResultType.G_R_NONE, false));
			put("autop",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_SET_AUTOPRINT, StmtResultType.G_R_NONE, false));
			put("autopr",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_SET_AUTOPRINT, StmtResultType.G_R_NONE, false));
			put("autopri",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_SET_AUTOPRINT, StmtResultType.G_R_NONE, false));
			put("autoprin",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_SET_AUTOPRINT, StmtResultType.G_R_NONE, false));
			put("autoprint",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_SET_AUTOPRINT, StmtResultType.G_R_NONE, false));
			put("array",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_SET_ARRAYSIZE, StmtResultType.G_R_NONE, false));
			put("arrays",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_SET_ARRAYSIZE, StmtResultType.G_R_NONE, false));
			put("arraysi",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_SET_ARRAYSIZE, StmtResultType.G_R_NONE, false));
			put("arraysiz",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_SET_ARRAYSIZE, StmtResultType.G_R_NONE, false));
			put("arraysize",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_SET_ARRAYSIZE, StmtResultType.G_R_NONE, false));
			put("autot",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_SET_AUTOTRACE, StmtResultType.G_R_NONE, false));
			put("autotr",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_SET_AUTOTRACE, StmtResultType.G_R_NONE, false));
			put("autotra",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_SET_AUTOTRACE, StmtResultType.G_R_NONE, false));
			put("autotrac",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_SET_AUTOTRACE, StmtResultType.G_R_NONE, false));
			put("autotrace",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_SET_AUTOTRACE, StmtResultType.G_R_NONE, false));
			// trim through trimout give G_S_SET_TRIMOUT. The five-letter trims lives in
			// setCommands, where it gives G_S_SET_TRIMSPOOL instead.
			put("trim",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_SET_TRIMOUT, StmtResultType.G_R_NONE, false));
			put("trimo",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_SET_TRIMOUT, StmtResultType.G_R_NONE, false));
			put("trimou",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_SET_TRIMOUT, StmtResultType.G_R_NONE, false));
			put("trimout",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_SET_TRIMOUT, StmtResultType.G_R_NONE, false));
			put("sqlp",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_SET_SQLPROMPT, StmtResultType.G_R_NONE, false));
			put("sqlpr",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_SET_SQLPROMPT, StmtResultType.G_R_NONE, false));
			put("sqlpro",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_SET_SQLPROMPT, StmtResultType.G_R_NONE, false));
			put("sqlprom",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_SET_SQLPROMPT, StmtResultType.G_R_NONE, false));
			put("sqlpromp",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_SET_SQLPROMPT, StmtResultType.G_R_NONE, false));
			put("sqlprompt",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_SET_SQLPROMPT, StmtResultType.G_R_NONE, false));
			// con through concat give G_S_SET_CONCAT. This table does not overlap with the conn
			// command family, because that family lives in spaceRequiredTokens.
			put("con",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_SET_CONCAT, StmtResultType.G_R_NONE, false));
			put("conc",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_SET_CONCAT, StmtResultType.G_R_NONE, false));
			put("conca",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_SET_CONCAT, StmtResultType.G_R_NONE, false));
			put("concat",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_SET_CONCAT, StmtResultType.G_R_NONE, false));
			// def through define give the SET option G_S_SET_DEFINE, while the same four strings
			// in spaceRequiredTokens give the DEFINE command G_S_DEFINE.
			put("def",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_SET_DEFINE, StmtResultType.G_R_NONE, false));
			put("defi",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_SET_DEFINE, StmtResultType.G_R_NONE, false));
			put("defin",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_SET_DEFINE, StmtResultType.G_R_NONE, false));
			put("define",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_SET_DEFINE, StmtResultType.G_R_NONE, false));
			// xquery here gives the SET option G_S_SET_XQUERY, while spaceRequiredTokens maps the
			// same word to a PL/SQL statement with G_S_XQUERY.
			put("xquery",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_SET_XQUERY, StmtResultType.G_R_NONE, false));
			// The error-logging chain starts at errorl and runs to errorlogging.
			put("errorl",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_SET_ERROR_LOGGING, StmtResultType.G_R_NONE, false));

			put("errorlo",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_SET_ERROR_LOGGING, StmtResultType.G_R_NONE, false));
			put("errorlog",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_SET_ERROR_LOGGING, StmtResultType.G_R_NONE, false));
			put("errorlogg",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_SET_ERROR_LOGGING, StmtResultType.G_R_NONE, false));
			put("errorloggi",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_SET_ERROR_LOGGING, StmtResultType.G_R_NONE, false));
			put("errorloggin",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_SET_ERROR_LOGGING, StmtResultType.G_R_NONE, false));
			put("errorlogging",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_SET_ERROR_LOGGING, StmtResultType.G_R_NONE, false));

		}
	};

	/**
	 * Mixes SQL SET forms, typed G_C_SQL (constraint, constraints, role and transaction), with
	 * SQL*Plus options and a few G_C_USERDEFINED options. Iteration follows the order of the put
	 * calls because this is a LinkedHashMap.
	 */
	public static final LinkedHashMap<String, SQLCommand> setCommands =  new LinkedHashMap<String, SQLCommand>(){
		{
			// constraint and constraints are the SQL SET CONSTRAINT statement, so they carry
			// G_C_SQL rather than G_C_SQLPLUS.
			put("constraint",new SQLCommand(StmtType.G_C_SQL, StmtSubType.G_S_SET_CONSTRAINT, StmtResultType.G_R_NONE, false));
			put("constraints",new SQLCommand(StmtType.G_C_SQL, StmtSubType.G_S_SET_CONSTRAINT, StmtResultType.G_R_NONE, false));
			put("role",new SQLCommand(StmtType.G_C_SQL, StmtSubType.G_S_SET_ROLE, StmtResultType.G_R_NONE, false));
			put("transaction",new SQLCommand(StmtType.G_C_SQL, StmtSubType.G_S_SET_TRANSACTION, StmtResultType.G_R_NONE, false));
			//SQL*PLUS
			put("copyc",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_SET_COPYCOMMIT, StmtResultType.G_R_NONE, false));
			put("emb",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_SET_EMBEDDED, StmtResultType.G_R_NONE, false));
			put("embe",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_SET_EMBEDDED, StmtResultType.G_R_NONE, false));
			put("embed",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_SET_EMBEDDED, StmtResultType.G_R_NONE, false));
			put("embedd",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_SET_EMBEDDED, StmtResultType.G_R_NONE, false));
			put("embedde",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_SET_EMBEDDED, StmtResultType.G_R_NONE, false));
			put("embedded",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_SET_EMBEDDED, StmtResultType.G_R_NONE, false));
			// escchar and esc are separate exact keys: escchar gives G_S_SET_OBSOLETE, while esc
			// gives G_S_SET_ESCAPE.
			put("escchar",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_SET_OBSOLETE, StmtResultType.G_R_NONE, false));
			put("esc",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_SET_ESCAPE, StmtResultType.G_R_NONE, false));
			// feedback and feed give the same prototype.
			put("feedback",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_SET_FEEDBACK, StmtResultType.G_R_NONE, false));
			put("feed",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_SET_FEEDBACK, StmtResultType.G_R_NONE, false));
			put("owa",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_SET_OWA, StmtResultType.G_R_NONE, false));
			put("getpage",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_SET_GETPAGE, StmtResultType.G_R_NONE, false));

			put("spool",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_SET_SPOOL, StmtResultType.G_R_NONE, false));
			put("term",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_SET_TERM, StmtResultType.G_R_NONE, false));
			put("ver",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_SET_VERIFY, StmtResultType.G_R_NONE, false));
			put("describe",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_SET_DESCRIBE, StmtResultType.G_R_NONE, false));
			put("scan",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_SET_SCAN, StmtResultType.G_R_NONE, false));
			put("null",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_SET_NULL, StmtResultType.G_R_NONE, false));
			//net connection_identifier | {on|off}
			put("net",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_SET_NET, StmtResultType.G_R_NONE, false));
			//newp[age] {0|n}
			put("newp",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_SET_NEW_PAGE, StmtResultType.G_R_NONE, false));
			put("newpage", new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_SET_NEW_PAGE, StmtResultType.G_R_NONE, false));
			//pau[se] {on|off|text}
			put("pau",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_SET_PAUSE, StmtResultType.G_R_NONE, false));
			put("noverwrite",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_SET_NETOVERWRITE, StmtResultType.G_R_NONE, false));
			// timi gives G_S_SET_TIMING, while ti and time give G_S_SET_TIME. The three-letter tim
			// matches neither.
			put("timi",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_SET_TIMING, StmtResultType.G_R_NONE, false));
			put("ti",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_SET_TIME, StmtResultType.G_R_NONE, false));
			put("time",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_SET_TIME, StmtResultType.G_R_NONE, false));
			put("echo", new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_SET_ECHO, StmtResultType.G_R_NONE, false));

			// worksheetname is typed G_C_USERDEFINED rather than G_C_SQLPLUS.
			put("worksheetname",new SQLCommand(StmtType.G_C_USERDEFINED, StmtSubType.G_S_SET_WORKSHEETNAME, StmtResultType.G_R_NONE, false));

			// lin gives the linesize option. long, longc and longchunksize split into G_S_SET_LONG
			// for long and G_S_SET_LONGC for the other two.
			put("lin",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_SET_LINESIZE, StmtResultType.G_R_NONE, false));
			put("longchunksize",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_SET_LONGC, StmtResultType.G_R_NONE, false));
			put("longc",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_SET_LONGC, StmtResultType.G_R_NONE, false));
			put("long",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_SET_LONG, StmtResultType.G_R_NONE, false));
			put("colsep",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_SET_COLSEP, StmtResultType.G_R_NONE, false));
			put("securedcol",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_SET_SECUREDCOL, StmtResultType.G_R_NONE, false));
			put("xmlfo",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_SET_XMLFORMAT, StmtResultType.G_R_NONE, false));
			put("xmlfor",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_SET_XMLFORMAT, StmtResultType.G_R_NONE, false));
			put("xmlform",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_SET_XMLFORMAT, StmtResultType.G_R_NONE, false));
			put("xmlforma",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_SET_XMLFORMAT, StmtResultType.G_R_NONE, false));
			put("xmlformat",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_SET_XMLFORMAT, StmtResultType.G_R_NONE, false));
			put("xmloptimizationcheck",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_SET_XMLOPTIMIZATIONCHECK, StmtResultType.G_R_NONE, false));

			put("closecursor",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_SET_CLOSECURSOR, StmtResultType.G_R_NONE, false));

			// space gives G_S_SET_COLSEP, the same subtype as colsep, so both words select one
			// handler.
			put("space",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_SET_COLSEP, StmtResultType.G_R_NONE, false));
			// heads gives G_S_SET_HEADINGSEP and hea gives G_S_SET_HEADING. Four letters or more
			// on this stem, apart from heads, find no entry.
			put("heads",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_SET_HEADINGSEP, StmtResultType.G_R_NONE, false));
			put("hea",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_SET_HEADING, StmtResultType.G_R_NONE, false));
			put("trims",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_SET_TRIMSPOOL, StmtResultType.G_R_NONE, false));
			// wra and every prefix from tru through truncate give G_S_SET_WRAP. The plain truncate
			// keyword in spaceRequiredTokens stays the SQL G_S_TRUNCATE.
			put("wra",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_SET_WRAP, StmtResultType.G_R_NONE, false));
			put("tru",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_SET_WRAP, StmtResultType.G_R_NONE, false));
			put("trun",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_SET_WRAP, StmtResultType.G_R_NONE, false));
			put("trunc",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_SET_WRAP, StmtResultType.G_R_NONE, false));
			put("trunca",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_SET_WRAP, StmtResultType.G_R_NONE, false));
			put("truncat",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_SET_WRAP, StmtResultType.G_R_NONE, false));
			put("truncate",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_SET_WRAP, StmtResultType.G_R_NONE, false));

			// numf gives the number format option, and num gives the number width option.
			put("numf",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_SET_NUMBERFORMAT, StmtResultType.G_R_NONE, false));
			put("num",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_SET_NUMBERWIDTH, StmtResultType.G_R_NONE, false));

			put("property",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_SET_PROPERTY, StmtResultType.G_R_NONE, false));

			put("sqlbl",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_SET_SQLBL, StmtResultType.G_R_NONE, false));
			put("sqlblanklines",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_SET_SQLBL, StmtResultType.G_R_NONE, false));

			put("blo",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_SET_BLO, StmtResultType.G_R_NONE, false));
			put("blockterminator",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_SET_BLO, StmtResultType.G_R_NONE, false));
			// The leading underscore is part of the key, so prelim without it has no entry.
			put("_prelim",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_SET_PRELIM, StmtResultType.G_R_NONE, false));

			put("showmode",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_SET_SHOWMODE, StmtResultType.G_R_NONE, false));

			put("hist",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_SET_HISTORY, StmtResultType.G_R_NONE, false));
			put("history",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_SET_HISTORY, StmtResultType.G_R_NONE, false));

			put("editf",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_SET_EDITFILE, StmtResultType.G_R_NONE, false));
			put("editfile",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_SET_EDITFILE, StmtResultType.G_R_NONE, false));
			put("suf",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_SET_SUFFIX, StmtResultType.G_R_NONE, false));
			put("suffix",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_SET_SUFFIX, StmtResultType.G_R_NONE, false));

			//classic is an alias for set _12.1_pdb

			put("_12.1_pdb",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_SET_SQLPLUS_CLASSIC_MODE, StmtResultType.G_R_NONE, false));

			// This underscore-prefixed option gives G_S_SET_IGNORE_SETTING_MODE, unlike its
			// neighbour above, which gives the classic-mode subtype.
			put("_12.1_longident",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_SET_IGNORE_SETTING_MODE, StmtResultType.G_R_NONE, false));


			put("classic",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_SET_SQLPLUS_CLASSIC_MODE, StmtResultType.G_R_NONE, false));
			put("classicmode",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_SET_SQLPLUS_CLASSIC_MODE, StmtResultType.G_R_NONE, false));

			// sqlpluscompat and sqlpluscompatibility share G_S_SET_SQLCOMPATABILITY.
			put("sqlpluscompat",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_SET_SQLCOMPATABILITY, StmtResultType.G_R_NONE, false));
			put("sqlpluscompatibility",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_SET_SQLCOMPATABILITY, StmtResultType.G_R_NONE, false));

			// colinvi and colinvisible give G_S_SET_COLINVISIBLE.
			put("colinvi",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_SET_COLINVISIBLE, StmtResultType.G_R_NONE, false));
			put("colinvisible",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_SET_COLINVISIBLE, StmtResultType.G_R_NONE, false));

			//DEPRECATED COMMANDS
			put("sqlc",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_SET_OBSOLETE, StmtResultType.G_R_NONE, false));
			put("sqlco",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_SET_OBSOLETE, StmtResultType.G_R_NONE, false));
			// desc gives G_S_SET_OBSOLETE here, while describe above gives G_S_SET_DESCRIBE. The
			// short and the long spelling therefore reach different handlers.
			put("desc",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_SET_OBSOLETE, StmtResultType.G_R_NONE, false));

			put("sqlt",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_SET_OBSOLETE, StmtResultType.G_R_NONE, false));
			put("sqlprefix",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_SET_OBSOLETE, StmtResultType.G_R_NONE, false));
			put("flush",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_SET_OBSOLETE, StmtResultType.G_R_NONE, false));
			put("document",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_SET_OBSOLETE, StmtResultType.G_R_NONE, false));
			put("compatibility",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_SET_OBSOLETE, StmtResultType.G_R_NONE, false));
			put("maxdata",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_SET_OBSOLETE, StmtResultType.G_R_NONE, false));
			put("doc",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_SET_OBSOLETE, StmtResultType.G_R_NONE, false));
			put("document",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_SET_OBSOLETE, StmtResultType.G_R_NONE, false));
			// Although it sits among the obsolete names, clear gives the live subtype
			// G_S_SET_CLEARSCREEN.
			put("clear",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_SET_CLEARSCREEN, StmtResultType.G_R_NONE, false));

			put("encoding",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_SET_ENCODING, StmtResultType.G_R_NONE, false));

			put("cmds",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_SET_OBSOLETE, StmtResultType.G_R_NONE, false));
			put("cmdsep",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_SET_OBSOLETE, StmtResultType.G_R_NONE, false));
			// tab gives G_S_SET_TAB, while its neighbours cmds, cmdsep and flagger give
			// G_S_SET_OBSOLETE.
			put("tab",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_SET_TAB, StmtResultType.G_R_NONE, false));
			put("flagger",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_SET_OBSOLETE, StmtResultType.G_R_NONE, false));

			// exitc through exitcommit give G_S_SET_EXITCOMMIT.
			put("exitc",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_SET_EXITCOMMIT, StmtResultType.G_R_NONE, false));
			put("exitcom",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_SET_EXITCOMMIT, StmtResultType.G_R_NONE, false));
			put("exitcomm",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_SET_EXITCOMMIT, StmtResultType.G_R_NONE, false));
			put("exitcommit",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_SET_EXITCOMMIT, StmtResultType.G_R_NONE, false));
			put("xquery",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_SET_XQUERY, StmtResultType.G_R_NONE, false));

		}

        public SQLCommand get(Object key) {
            // Copies the stored prototype into a new plain SQLCommand, as the other single-type
            // tables do.
            SQLCommand cmd = (SQLCommand)super.get(key);
            return new SQLCommand(cmd);
        }
	};


	/**
	 * Keys are several leading words joined with no spaces between them. For example, create or
	 * replace view is stored as createorreplaceview, so a lookup finds an entry only when its key
	 * was built the same way. The LinkedHashMap keeps the order of the put calls for any
	 * iteration.
	 */
	public static final LinkedHashMap<String, SQLCommand> multiToken =  new LinkedHashMap<String, SQLCommand>(){
		{
			// set is the only entry stored as a SQLCompoundCommand. The get override below checks
			// for that subclass so the copy keeps it.
			put("set",new SQLCompoundCommand(StmtType.G_C_SQL, StmtSubType.G_S_SET, StmtResultType.G_R_NONE, false));
			// Three spellings lead to G_S_CREATE_VIEW: with or replace, with or replace force, and
			// plain create view.
			put("createorreplaceview",new SQLCommand(StmtType.G_C_SQL, StmtSubType.G_S_CREATE_VIEW, StmtResultType.G_R_NONE, false));
			put("createorreplaceforceview",new SQLCommand(StmtType.G_C_SQL, StmtSubType.G_S_CREATE_VIEW, StmtResultType.G_R_NONE, false));
			put("createview",new SQLCommand(StmtType.G_C_SQL, StmtSubType.G_S_CREATE_VIEW, StmtResultType.G_R_NONE, false));
			put("createview",new SQLCommand(StmtType.G_C_SQL, StmtSubType.G_S_CREATE_VIEW, StmtResultType.G_R_NONE, false));

			// Both packageheader and package map to G_S_CREATE_PACKAGE_HEADER, so create or
			// replace package foo is classed as a header. Only packagebody gives
			// G_S_CREATE_PACKAGE_BODY.
			put("createorreplacepackageheader",new SQLCommand(StmtType.G_C_PLSQL, StmtSubType.G_S_CREATE_PACKAGE_HEADER, StmtResultType.G_R_NONE, false));
			put("createorreplacepackage",new SQLCommand(StmtType.G_C_PLSQL, StmtSubType.G_S_CREATE_PACKAGE_HEADER, StmtResultType.G_R_NONE, false));

			// This line registers two keys: createpackage and createorreplacepackagebody.
			put("createpackage",new SQLCommand(StmtType.G_C_PLSQL, StmtSubType.G_S_CREATE_PACKAGE_HEADER, StmtResultType.G_R_NONE, false));			put("createorreplacepackagebody",new SQLCommand(StmtType.G_C_PLSQL, StmtSubType.G_S_CREATE_PACKAGE_BODY, StmtResultType.G_R_NONE, false));
			put("createorreplaceprocedure",new SQLCommand(StmtType.G_C_PLSQL, StmtSubType.G_S_CREATE_PROCEDURE, StmtResultType.G_R_NONE, false));
			put("createorreplacetrigger",new SQLCommand(StmtType.G_C_PLSQL, StmtSubType.G_S_CREATE_TRIGGER, StmtResultType.G_R_NONE, false));
			put("createorreplacefunction",new SQLCommand(StmtType.G_C_PLSQL, StmtSubType.G_S_CREATE_FUNCTION, StmtResultType.G_R_NONE, false));
			put("createorreplacetype",new SQLCommand(StmtType.G_C_PLSQL, StmtSubType.G_S_CREATE_TYPE, StmtResultType.G_R_NONE, false));

			put("createpackageheader",new SQLCommand(StmtType.G_C_PLSQL, StmtSubType.G_S_CREATE_PACKAGE_HEADER, StmtResultType.G_R_NONE, false));
			put("createpackagebody",new SQLCommand(StmtType.G_C_PLSQL, StmtSubType.G_S_CREATE_PACKAGE_BODY, StmtResultType.G_R_NONE, false));
			put("createprocedure",new SQLCommand(StmtType.G_C_PLSQL, StmtSubType.G_S_CREATE_PROCEDURE, StmtResultType.G_R_NONE, false));
			put("createtrigger",new SQLCommand(StmtType.G_C_PLSQL, StmtSubType.G_S_CREATE_TRIGGER, StmtResultType.G_R_NONE, false));
			put("createfunction",new SQLCommand(StmtType.G_C_PLSQL, StmtSubType.G_S_CREATE_FUNCTION, StmtResultType.G_R_NONE, false));
			put("createtype",new SQLCommand(StmtType.G_C_PLSQL, StmtSubType.G_S_CREATE_TYPE, StmtResultType.G_R_NONE, false));

			// Libraries are typed G_C_PLSQL with G_S_CREATE_LIBRARY, with and without or replace.
			put("createlibrary",new SQLCommand(StmtType.G_C_PLSQL, StmtSubType.G_S_CREATE_LIBRARY, StmtResultType.G_R_NONE, false));
			put("createorreplacelibrary",new SQLCommand(StmtType.G_C_PLSQL, StmtSubType.G_S_CREATE_LIBRARY, StmtResultType.G_R_NONE, false));


			//========================EDITIONABLE CLAUSE VERSIONS STARTS====================

			put("createeditionablepackageheader",new SQLCommand(StmtType.G_C_PLSQL, StmtSubType.G_S_CREATE_PACKAGE_HEADER, StmtResultType.G_R_NONE, false));
			// Each PL/SQL object kind is repeated with editionable or noneditionable inserted
			// after create or after create or replace. For example,
			// createorreplaceeditionabletrigger and createtrigger both give G_S_CREATE_TRIGGER.
			put("createeditionablepackage",new SQLCommand(StmtType.G_C_PLSQL, StmtSubType.G_S_CREATE_PACKAGE_HEADER, StmtResultType.G_R_NONE, false));
			put("createeditionablepackagebody",new SQLCommand(StmtType.G_C_PLSQL, StmtSubType.G_S_CREATE_PACKAGE_BODY, StmtResultType.G_R_NONE, false));
			put("createeditionableprocedure",new SQLCommand(StmtType.G_C_PLSQL, StmtSubType.G_S_CREATE_PROCEDURE, StmtResultType.G_R_NONE, false));
			put("createeditionabletrigger",new SQLCommand(StmtType.G_C_PLSQL, StmtSubType.G_S_CREATE_TRIGGER, StmtResultType.G_R_NONE, false));
			put("createeditionablefunction",new SQLCommand(StmtType.G_C_PLSQL, StmtSubType.G_S_CREATE_FUNCTION, StmtResultType.G_R_NONE, false));
			put("createeditionabletype",new SQLCommand(StmtType.G_C_PLSQL, StmtSubType.G_S_CREATE_TYPE, StmtResultType.G_R_NONE, false));
			put("createeditionablelibrary",new SQLCommand(StmtType.G_C_PLSQL, StmtSubType.G_S_CREATE_LIBRARY, StmtResultType.G_R_NONE, false));

			// The noneditionable keys mirror the editionable ones, word for word, and map to the
			// same subtypes.
			put("createnoneditionablepackageheader",new SQLCommand(StmtType.G_C_PLSQL, StmtSubType.G_S_CREATE_PACKAGE_HEADER, StmtResultType.G_R_NONE, false));
			put("createnoneditionablepackage",new SQLCommand(StmtType.G_C_PLSQL, StmtSubType.G_S_CREATE_PACKAGE_HEADER, StmtResultType.G_R_NONE, false));
			put("createnoneditionablepackagebody",new SQLCommand(StmtType.G_C_PLSQL, StmtSubType.G_S_CREATE_PACKAGE_BODY, StmtResultType.G_R_NONE, false));
			put("createnoneditionableprocedure",new SQLCommand(StmtType.G_C_PLSQL, StmtSubType.G_S_CREATE_PROCEDURE, StmtResultType.G_R_NONE, false));
			put("createnoneditionabletrigger",new SQLCommand(StmtType.G_C_PLSQL, StmtSubType.G_S_CREATE_TRIGGER, StmtResultType.G_R_NONE, false));
			put("createnoneditionablefunction",new SQLCommand(StmtType.G_C_PLSQL, StmtSubType.G_S_CREATE_FUNCTION, StmtResultType.G_R_NONE, false));
			put("createnoneditionabletype",new SQLCommand(StmtType.G_C_PLSQL, StmtSubType.G_S_CREATE_TYPE, StmtResultType.G_R_NONE, false));
			put("createnoneditionablelibrary",new SQLCommand(StmtType.G_C_PLSQL, StmtSubType.G_S_CREATE_LIBRARY, StmtResultType.G_R_NONE, false));

			put("createorreplaceeditionablepackageheader",new SQLCommand(StmtType.G_C_PLSQL, StmtSubType.G_S_CREATE_PACKAGE_HEADER, StmtResultType.G_R_NONE, false));
			put("createorreplaceeditionablepackage",new SQLCommand(StmtType.G_C_PLSQL, StmtSubType.G_S_CREATE_PACKAGE_HEADER, StmtResultType.G_R_NONE, false));
			put("createorreplaceeditionablepackagebody",new SQLCommand(StmtType.G_C_PLSQL, StmtSubType.G_S_CREATE_PACKAGE_BODY, StmtResultType.G_R_NONE, false));
			put("createorreplaceeditionableprocedure",new SQLCommand(StmtType.G_C_PLSQL, StmtSubType.G_S_CREATE_PROCEDURE, StmtResultType.G_R_NONE, false));
			put("createorreplaceeditionabletrigger",new SQLCommand(StmtType.G_C_PLSQL, StmtSubType.G_S_CREATE_TRIGGER, StmtResultType.G_R_NONE, false));
			put("createorreplaceeditionablefunction",new SQLCommand(StmtType.G_C_PLSQL, StmtSubType.G_S_CREATE_FUNCTION, StmtResultType.G_R_NONE, false));
			put("createorreplaceeditionabletype",new SQLCommand(StmtType.G_C_PLSQL, StmtSubType.G_S_CREATE_TYPE, StmtResultType.G_R_NONE, false));
			put("createorreplaceeditionablelibrary",new SQLCommand(StmtType.G_C_PLSQL, StmtSubType.G_S_CREATE_LIBRARY, StmtResultType.G_R_NONE, false));

			put("createorreplacenoneditionablepackageheader",new SQLCommand(StmtType.G_C_PLSQL, StmtSubType.G_S_CREATE_PACKAGE_HEADER, StmtResultType.G_R_NONE, false));
			put("createorreplacenoneditionablepackage",new SQLCommand(StmtType.G_C_PLSQL, StmtSubType.G_S_CREATE_PACKAGE_HEADER, StmtResultType.G_R_NONE, false));
			put("createorreplacenoneditionablepackagebody",new SQLCommand(StmtType.G_C_PLSQL, StmtSubType.G_S_CREATE_PACKAGE_BODY, StmtResultType.G_R_NONE, false));
			put("createorreplacenoneditionableprocedure",new SQLCommand(StmtType.G_C_PLSQL, StmtSubType.G_S_CREATE_PROCEDURE, StmtResultType.G_R_NONE, false));
			put("createorreplacenoneditionabletrigger",new SQLCommand(StmtType.G_C_PLSQL, StmtSubType.G_S_CREATE_TRIGGER, StmtResultType.G_R_NONE, false));
			put("createorreplacenoneditionablefunction",new SQLCommand(StmtType.G_C_PLSQL, StmtSubType.G_S_CREATE_FUNCTION, StmtResultType.G_R_NONE, false));
			put("createorreplacenoneditionabletype",new SQLCommand(StmtType.G_C_PLSQL, StmtSubType.G_S_CREATE_TYPE, StmtResultType.G_R_NONE, false));
			put("createorreplacenoneditionablelibrary",new SQLCommand(StmtType.G_C_PLSQL, StmtSubType.G_S_CREATE_LIBRARY, StmtResultType.G_R_NONE, false));

			//=======================EDITIONABLE version ENDS==========================================
			put("createtable",new SQLCommand(StmtType.G_C_SQL, StmtSubType.G_S_CREATE_TABLE, StmtResultType.G_R_NONE, false));
			put("createdatabase",new SQLCommand(StmtType.G_C_SQL, StmtSubType.G_S_CREATE_DATABASE, StmtResultType.G_R_NONE, false));

			// Keyed by the spaced constant, so no run-together key can collide with this entry.
			put(SQLStatementTypes.CREATE_UNKNOWN,new SQLCommand(StmtType.G_C_SQL, StmtSubType.G_S_CREATE_UNKNOWN, StmtResultType.G_R_NONE, false));

			//JAVA
			put("createjava",new SQLCommand(StmtType.G_C_PLSQL, StmtSubType.G_S_CREATE_JAVA, StmtResultType.G_R_NONE, false));
			put("createorreplacejava",new SQLCommand(StmtType.G_C_PLSQL, StmtSubType.G_S_CREATE_JAVA, StmtResultType.G_R_NONE, false));
			put("createnoforcejava",new SQLCommand(StmtType.G_C_PLSQL, StmtSubType.G_S_CREATE_JAVA, StmtResultType.G_R_NONE, false));
			put("createorreplacenoforcejava",new SQLCommand(StmtType.G_C_PLSQL, StmtSubType.G_S_CREATE_JAVA, StmtResultType.G_R_NONE, false));

			put("createorreplaceandresolvejava",new SQLCommand(StmtType.G_C_PLSQL, StmtSubType.G_S_CREATE_JAVA, StmtResultType.G_R_NONE, false));
			put("createorreplaceandcompilejava",new SQLCommand(StmtType.G_C_PLSQL, StmtSubType.G_S_CREATE_JAVA, StmtResultType.G_R_NONE, false));
			put("createorreplaceandresolvenoforcejava",new SQLCommand(StmtType.G_C_PLSQL, StmtSubType.G_S_CREATE_JAVA, StmtResultType.G_R_NONE, false));
			put("createorreplaceandcompilenoforcejava",new SQLCommand(StmtType.G_C_PLSQL, StmtSubType.G_S_CREATE_JAVA, StmtResultType.G_R_NONE, false));

			put("createandresolvejava",new SQLCommand(StmtType.G_C_PLSQL, StmtSubType.G_S_CREATE_JAVA, StmtResultType.G_R_NONE, false));
			put("createandcompilejava",new SQLCommand(StmtType.G_C_PLSQL, StmtSubType.G_S_CREATE_JAVA, StmtResultType.G_R_NONE, false));
			put("createandresolvenoforcejava",new SQLCommand(StmtType.G_C_PLSQL, StmtSubType.G_S_CREATE_JAVA, StmtResultType.G_R_NONE, false));
			put("createandcompilenoforcejava",new SQLCommand(StmtType.G_C_PLSQL, StmtSubType.G_S_CREATE_JAVA, StmtResultType.G_R_NONE, false));

			// createconn is typed G_C_USERDEFINED, like worksheetname in setCommands.
			put("createconn",new SQLCommand(StmtType.G_C_USERDEFINED, StmtSubType.G_S_CREATE_CONN, StmtResultType.G_R_NONE, false));

			// withfunction and withprocedure are typed G_C_PLSQL, while plain with is G_C_SQL. All
			// three give G_S_WITH and G_R_QUERY with the flag set to true, so a WITH query that
			// declares a function or a procedure differs only in its StmtType.
			put("withfunction",new SQLCommand(StmtType.G_C_PLSQL, StmtSubType.G_S_WITH, StmtResultType.G_R_QUERY, true));
			put("withprocedure",new SQLCommand(StmtType.G_C_PLSQL, StmtSubType.G_S_WITH, StmtResultType.G_R_QUERY, true));

			put("with",new SQLCommand(StmtType.G_C_SQL, StmtSubType.G_S_WITH, StmtResultType.G_R_QUERY, true));

		}

        // copy keeps the compound type of the stored entry
        public SQLCommand get(Object key) {
            // The instanceof check makes the copy a SQLCompoundCommand when the stored prototype
            // is one. Currently only set is stored that way, so a lookup of set returns a compound
            // command and every other key returns a plain SQLCommand.
            SQLCommand cmd = (SQLCommand)super.get(key);
            if(cmd instanceof SQLCompoundCommand){
            	return new SQLCompoundCommand(cmd);
            }else{
            	return new SQLCommand(cmd);
            }
        }
	};

	/**
	 * Holds the bare first word for openings that multiToken can extend. create gives
	 * G_S_CREATE_UNKNOWN, the same subtype as the CREATE_UNKNOWN entry. set gives a plain
	 * SQLCommand typed G_C_SQLPLUS with G_S_SET_UNKNOWN, whereas multiToken stores set as a
	 * G_C_SQL SQLCompoundCommand.
	 */
	public static final HashMap<String, SQLCommand> halfRecognizedMultiToken =  new HashMap<String, SQLCommand>(){
		{
			put("create",new SQLCommand(StmtType.G_C_SQL, StmtSubType.G_S_CREATE_UNKNOWN, StmtResultType.G_R_NONE, false));
			put("set",new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_SET_UNKNOWN, StmtResultType.G_R_NONE, false));
		}

        public SQLCommand get(Object key) {
            // Always builds a plain SQLCommand copy, so the set entry comes back here as an
            // ordinary command, never a compound one.
            SQLCommand cmd = (SQLCommand)super.get(key);
            return new SQLCommand(cmd);
        }
	};

}
