/*
 * Holds the static lookup tables that turn the first word of a script line, or the joined words of
 * a multi-word command, into a SQLCommand that carries a StmtType, a StmtSubType, a StmtResultType
 * and a boolean flag. The tables are split by how a token is found. noSpaceRequiredTokens holds
 * punctuation-like starts, hintTokens holds whole hint comments, and spaceRequiredTokens holds
 * keywords and their accepted abbreviations. setCommandsExact and setCommands hold the word after
 * SET, multiToken holds multi-word starts stored with their words run together, and
 * halfRecognizedMultiToken holds a fallback for a bare first word. Every map is a public static
 * final anonymous subclass filled by an instance initializer during class initialization, and
 * every key is an exact, case-sensitive string. Most maps override get so that each lookup builds
 * a new SQLCommand from the stored entry instead of handing out the shared instance.
 */
package oracle.dbtools.raptor.newscriptrunner;

import java.util.HashMap;
import java.util.LinkedHashMap;

import oracle.dbtools.raptor.newscriptrunner.SQLCommand.StmtResultType;
import oracle.dbtools.raptor.newscriptrunner.SQLCommand.StmtSubType;
import oracle.dbtools.raptor.newscriptrunner.SQLCommand.StmtType;

/**
 *
 * Holds sqlCommands with static HashMaps
 *
 */
public class SQLStatementTypes {
    // Default command name for the CREATE command
    public static final String CREATE_UNKNOWN = "create unknown";
    // With a leading space, these tokens do not have a following space, newline etc treat them as individual sqlCommands
    public static final HashMap<String, SQLCommand> noSpaceRequiredTokens =
        new HashMap<String, SQLCommand>() {
        {
            // "emptyline" is a word key rather than a punctuation mark, and get matches only the
            // whole key, so this G_C_EMPTYLINE entry is returned only when a caller asks for
            // exactly that text. The puts in this initializer run once, when the anonymous HashMap
            // subclass is constructed as SQLStatementTypes is initialized, and the map keeps these
            // entries from then on unless a caller changes the public map.
            put("emptyline", new SQLCommand(StmtType.G_C_EMPTYLINE, StmtSubType.G_S_UNKNOWN,
                                            StmtResultType.G_R_NONE, false));
            put("--", new SQLCommand(StmtType.G_C_COMMENT, StmtSubType.G_S_COMMENT_PLUS,
                                     StmtResultType.G_R_NONE, false));
            put("/*", new SQLCommand(StmtType.G_C_MULTILINECOMMENT, StmtSubType.G_S_COMMENT_PLUS,
                                     StmtResultType.G_R_NONE, false));
            // "@@" and "@" are separate keys with separate subtypes, G_S_ATNESTED and G_S_AT.
            // Whole-key matching means a lookup of "@@" never falls back to the "@" entry, and "@"
            // never matches "@@". They also differ in the fourth constructor argument, which is
            // false here and true for "@".
            put("@@", new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_ATNESTED,
                                     StmtResultType.G_R_NONE, false));
            // "@" is one of only three entries in this map built with true as the fourth argument;
            // the other two are "(" and "<<". Every other start token here passes false.
            put("@", new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_AT,
                                    StmtResultType.G_R_NONE, true));
            // A lone slash is classed under G_C_SQLPLUS with its own subtype G_S_SLASH and result
            // type G_R_NONE, not under G_C_SQL, even though it sits among the SQL-related start
            // tokens.
            put("/", new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_SLASH,
                                    StmtResultType.G_R_NONE, false));
            // "!" and "$" are two keys for one classification: both are built with G_C_SQLPLUS,
            // G_S_HOSTALIAS, G_R_NONE and false, so a switch on the subtype cannot tell them
            // apart. The word forms "ho", "hos" and "host" in spaceRequiredTokens use a different
            // subtype, G_S_HOST.
            put("!", new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_HOSTALIAS,
                                    StmtResultType.G_R_NONE, false));
            put("$", new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_HOSTALIAS,
                                    StmtResultType.G_R_NONE, false));

            // "?" shares G_S_HELP with the "help" key of spaceRequiredTokens. Both spellings reach
            // the same subtype even though they sit in different maps with different spacing
            // rules.
            put("?", new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_HELP,
                                    StmtResultType.G_R_NONE, false));
            // An opening parenthesis gets G_C_SQL, G_S_SELECT, G_R_QUERY and true, the same four
            // values as the "select" key of spaceRequiredTokens. A lookup of "(" therefore yields
            // the same classification as a lookup of "select", for example for a statement written
            // as "(select a from t)".
            put("(", new SQLCommand(StmtType.G_C_SQL, StmtSubType.G_S_SELECT,
                                    StmtResultType.G_R_QUERY, true));
            // "<<" is the only G_C_PLSQL entry in this map; it carries subtype G_S_PLSQLLABEL and
            // passes true as its fourth argument.
            put("<<", new SQLCommand(StmtType.G_C_PLSQL, StmtSubType.G_S_PLSQLLABEL,
                                     StmtResultType.G_R_NONE, true)); //<label>
            // "c/" joins the change command letter to its delimiter, so it needs no following
            // space and lives here. The keys "c" through "change" in spaceRequiredTokens carry the
            // same G_C_SQLPLUS, G_S_CHANGE, G_R_NONE and false, so both forms classify alike.
            put("c/", new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_CHANGE,
                                     StmtResultType.G_R_NONE, false)); //com.oracle.dbtools.raptor.plus.scripts.CHANGE

        }
        // Replaces HashMap.get so that each call builds a new SQLCommand from the stored entry
        // through the one-argument SQLCommand constructor, and a caller never receives the
        // instance held in the map. Only get is overridden: values(), entrySet(), keySet()
        // iteration and the other inherited accessors still work on the stored instances.
        public SQLCommand get(Object key) {
            // super.get compares the whole key with String.equals, so the match is case-sensitive.
            // The word keys here are lower case, which means mixed-case input must be lower-cased
            // before the call to find them.
            SQLCommand storedObject = super.get(key);
            // Because the result is created with new, two lookups of the same key return two
            // distinct objects. An identity comparison (==) between results never matches, so
            // compare types or subtypes instead.
            return new SQLCommand(storedObject);
        }
    };
    // Sqldev Hint override
    public static final HashMap<String, SQLCommand> hintTokens =
        new HashMap<String, SQLCommand>() {
        {
            // Hint keys are complete comment strings, including the opening and closing comment
            // marks, with no inner spaces. Matching is exact, so the same hint written with spaces
            // or in upper case is not found. The query hint carries G_C_SQL, G_S_SELECT, G_R_QUERY
            // and true, the same values as the "select" keyword.
            put("/*sqldev:query*/", new SQLCommand(StmtType.G_C_SQL, StmtSubType.G_S_SELECT,
                                    StmtResultType.G_R_QUERY, true));
            // The statement hint carries G_C_SQL, G_S_CREATE_UNKNOWN and G_R_NONE. Those are the
            // same three values as the CREATE_UNKNOWN entry of multiToken and the "create" entry
            // of halfRecognizedMultiToken, but this hint passes true where both of those pass
            // false.
            put("/*sqldev:stmt*/", new SQLCommand(StmtType.G_C_SQL, StmtSubType.G_S_CREATE_UNKNOWN,
                                    StmtResultType.G_R_NONE, true));
        }
        // Each lookup of a hint returns its own new SQLCommand. Two statements that carry the same
        // hint therefore never share one object taken from this map.
        public SQLCommand get(Object key) {
            SQLCommand storedObject = super.get(key);
            return new SQLCommand(storedObject);
        }
    };
    // Start sqlCommands must be followed by a whitespace. Not done on the X and Z commands except the CHANGE,
    // as those commands buffer is a working commnd buffer
    public static final HashMap<String, SQLCommand> spaceRequiredTokens =
        new HashMap<String, SQLCommand>() {
        {
                // In this map the fourth constructor argument is true for select, bridge,
                // administer, insert, update, delete, merge, drop, alter, truncate, purge,
                // analyze, rename, grant, revoke, commit, rollback, comment, begin and declare. It
                // is also true for the four exec spellings and the three sta spellings; every
                // other entry passes false.
                put("select", new SQLCommand(StmtType.G_C_SQL, StmtSubType.G_S_SELECT,
                                             StmtResultType.G_R_QUERY, true));

                // "bridge" is the only key in this class with result type G_R_SCRIPTEDQUERY. It is
                // still typed G_C_SQL like "select", which uses G_R_QUERY instead.
                put("bridge", new SQLCommand(StmtType.G_C_SQL, StmtSubType.G_S_BRIDGE,
                                             StmtResultType.G_R_SCRIPTEDQUERY, true));
                // administer is one of four G_C_SQL words here whose result type is G_R_NONE yet
                // whose flag is true; the others are commit, rollback and comment. The remaining
                // G_R_NONE SQL words, flashback through expand, all pass false.
                put("administer", new SQLCommand(StmtType.G_C_SQL, StmtSubType.G_S_ADMINISTER,
                                                 StmtResultType.G_R_NONE, true));

                // The four data-change words, insert, update, delete and merge, share result type
                // G_R_DML and differ only in subtype. A consumer that only needs to know whether a
                // statement changes rows can test the result type and ignore the subtype.
                put("insert", new SQLCommand(StmtType.G_C_SQL, StmtSubType.G_S_INSERT,
                                             StmtResultType.G_R_DML, true));
                put("update", new SQLCommand(StmtType.G_C_SQL, StmtSubType.G_S_UPDATE,
                                             StmtResultType.G_R_DML, true));
                put("delete", new SQLCommand(StmtType.G_C_SQL, StmtSubType.G_S_DELETE,
                                             StmtResultType.G_R_DML, true));
                put("merge", new SQLCommand(StmtType.G_C_SQL, StmtSubType.G_S_MERGE,
                                            StmtResultType.G_R_DML, true));

                // drop, alter, truncate, purge and analyze all carry G_R_THREE_WORD, while rename
                // below carries G_R_ONE_WORD. Apart from the subtype, the result type is the only
                // value that separates rename from that group, since all six are G_C_SQL with a
                // true flag.
                put("drop", new SQLCommand(StmtType.G_C_SQL, StmtSubType.G_S_DROP,
                                           StmtResultType.G_R_THREE_WORD, true));
                put("alter", new SQLCommand(StmtType.G_C_SQL, StmtSubType.G_S_ALTER,
                                            StmtResultType.G_R_THREE_WORD, true));
                put("truncate", new SQLCommand(StmtType.G_C_SQL, StmtSubType.G_S_TRUNCATE,
                                               StmtResultType.G_R_THREE_WORD, true));
                put("purge", new SQLCommand(StmtType.G_C_SQL, StmtSubType.G_S_PURGE,
                                            StmtResultType.G_R_THREE_WORD, true));

                put("analyze", new SQLCommand(StmtType.G_C_SQL, StmtSubType.G_S_ANALYZE,
                                              StmtResultType.G_R_THREE_WORD, true));
                put("rename", new SQLCommand(StmtType.G_C_SQL, StmtSubType.G_S_RENAME,
                                             StmtResultType.G_R_ONE_WORD, true));

                // grant and revoke are the only keys in this class with result type
                // G_R_PERMISSION; they differ from each other only in subtype.
                put("grant", new SQLCommand(StmtType.G_C_SQL, StmtSubType.G_S_GRANT,
                                            StmtResultType.G_R_PERMISSION, true));
                put("revoke", new SQLCommand(StmtType.G_C_SQL, StmtSubType.G_S_REVOKE,
                                             StmtResultType.G_R_PERMISSION, true));

                // flashback starts the run of G_C_SQL words built with false; call, lock, explain,
                // validate, savepoint, audit, noaudit, associate, disassociate and expand below
                // follow the same pattern with their own subtypes.
                put("flashback", new SQLCommand(StmtType.G_C_SQL, StmtSubType.G_S_FLASHBACK,
                                                StmtResultType.G_R_NONE, false));

                // commit and the full word rollback are G_C_SQL entries with true. The four
                // shorter spellings "roll" to "rollbac" further down are G_C_SQLPLUS entries with
                // G_S_ROLLBACK_PLUS and false.
                put("commit", new SQLCommand(StmtType.G_C_SQL, StmtSubType.G_S_COMMIT,
                                             StmtResultType.G_R_NONE, true));
                // Only the full word gets G_S_ROLLBACK_SQL. Because matching is exact, "rollback"
                // and "rollbac" return different types, subtypes and flags, so shortening the word
                // by one letter changes the classification.
                put("rollback", new SQLCommand(StmtType.G_C_SQL, StmtSubType.G_S_ROLLBACK_SQL,
                                               StmtResultType.G_R_NONE, true));

                put("call", new SQLCommand(StmtType.G_C_SQL, StmtSubType.G_S_CALL,
                                           StmtResultType.G_R_NONE, false));

                put("lock", new SQLCommand(StmtType.G_C_SQL, StmtSubType.G_S_LOCK,
                                           StmtResultType.G_R_NONE, false));
                put("explain", new SQLCommand(StmtType.G_C_SQL, StmtSubType.G_S_EXPLAIN,
                                              StmtResultType.G_R_NONE, false));
                put("validate", new SQLCommand(StmtType.G_C_SQL, StmtSubType.G_S_VALIDATE,
                                               StmtResultType.G_R_NONE, false));
                put("savepoint", new SQLCommand(StmtType.G_C_SQL, StmtSubType.G_S_SAVEPOINT,
                                                StmtResultType.G_R_NONE, false));

                put("audit", new SQLCommand(StmtType.G_C_SQL, StmtSubType.G_S_AUDIT,
                                            StmtResultType.G_R_NONE, false));
                put("noaudit", new SQLCommand(StmtType.G_C_SQL, StmtSubType.G_S_NOAUDIT,
                                              StmtResultType.G_R_NONE, false));

                put("associate", new SQLCommand(StmtType.G_C_SQL, StmtSubType.G_S_ASSOCIATE,
                                                StmtResultType.G_R_NONE, false));
                put("disassociate",
                    new SQLCommand(StmtType.G_C_SQL, StmtSubType.G_S_DISASSOCIATE,
                                   StmtResultType.G_R_NONE, false));

                put("expand", new SQLCommand(StmtType.G_C_SQL, StmtSubType.G_S_EXPAND,
                                             StmtResultType.G_R_NONE, false));

                put("comment", new SQLCommand(StmtType.G_C_SQL, StmtSubType.G_S_COMMENT_SQL,
                                              StmtResultType.G_R_NONE, true));


                // Need a notion of start multi token, end multitoken to deal with this
                put("begin", new SQLCommand(StmtType.G_C_PLSQL, StmtSubType.G_S_BEGIN,
                                            StmtResultType.G_R_NONE, true));
                // declare reuses G_S_BEGIN, so a block opened with declare and one opened with
                // begin get identical type, subtype, result type and flag, and nothing in the
                // result records which word opened it.
                put("declare", new SQLCommand(StmtType.G_C_PLSQL, StmtSubType.G_S_BEGIN,
                                              StmtResultType.G_R_NONE, true));
                // This xquery entry is G_C_PLSQL with G_S_XQUERY. The "xquery" key in setCommands
                // is a separate entry, G_C_SQLPLUS with G_S_SET_XQUERY, and it is returned only by
                // a lookup in that map.
                put("xquery", new SQLCommand(StmtType.G_C_PLSQL, StmtSubType.G_S_XQUERY,
                                             StmtResultType.G_R_NONE, false)); // not examined
                // END  Need a notion of start multi token, end multitoken to deal with this
                put("ddl", new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_DDL,
                                          StmtResultType.G_R_NONE, false));
                // load and unload have separate subtypes, G_S_LOAD and G_S_UNLOAD, both under
                // G_C_SQLPLUS with false, and neither has abbreviations listed.
                put("load", new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_LOAD,
                                           StmtResultType.G_R_NONE, false));
                put("unload", new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_UNLOAD,
                                           StmtResultType.G_R_NONE, false));
                // "acc" through "accept" are each put a second time further down in this
                // initializer with the same three enum values and flag. HashMap.put on an existing
                // key replaces the value, so the later instances are the ones kept and the map
                // still holds one entry per key.
                put("acc", new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_ACCEPT,
                                          StmtResultType.G_R_NONE, false));
                put("acce", new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_ACCEPT,
                                           StmtResultType.G_R_NONE, false));
                put("accep", new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_ACCEPT,
                                            StmtResultType.G_R_NONE, false));
                put("accept", new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_ACCEPT,
                                             StmtResultType.G_R_NONE, false));

                // "rem" begins the remark group, which resumes further down with "rema", "remar"
                // and "remark". All four carry G_C_SQLPLUS, G_S_COMMENT_PLUS, G_R_NONE and false.
                put("rem", new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_COMMENT_PLUS,
                                          StmtResultType.G_R_NONE, false));
                // Every accepted abbreviation is its own key, because get needs the whole key.
                // "colu" is found only because it is listed, and a shorter prefix such as "co" has
                // no entry in this map, so its lookup comes back null through the override at the
                // end.
                put("col", new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_COLUMN,
                                          StmtResultType.G_R_NONE, false));
                put("colu", new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_COLUMN,
                                           StmtResultType.G_R_NONE, false));
                put("colum", new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_COLUMN,
                                            StmtResultType.G_R_NONE, false));
                put("column", new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_COLUMN,
                                             StmtResultType.G_R_NONE, false));
                // var through variable are six keys, every length from three letters to the full
                // word, all with G_S_VARIABLE; the same pattern of one key per accepted length
                // runs through most groups below.
                put("var", new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_VARIABLE,
                                          StmtResultType.G_R_NONE, false));
                put("vari", new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_VARIABLE,
                                           StmtResultType.G_R_NONE, false));
                put("varia", new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_VARIABLE,
                                            StmtResultType.G_R_NONE, false));
                put("variab", new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_VARIABLE,
                                             StmtResultType.G_R_NONE, false));
                put("variabl", new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_VARIABLE,
                                              StmtResultType.G_R_NONE, false));
                put("variable", new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_VARIABLE,
                                               StmtResultType.G_R_NONE, false));

                // pro, prom, promp and prompt all give G_S_PROMPT; a two-letter form has no key,
                // so it finds nothing here.
                put("pro", new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_PROMPT,
                                          StmtResultType.G_R_NONE, false));
                put("prom", new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_PROMPT,
                                            StmtResultType.G_R_NONE, false));
                put("promp", new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_PROMPT,
                                          StmtResultType.G_R_NONE, false));
                put("prompt", new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_PROMPT,
                                          StmtResultType.G_R_NONE, false));
                // The four execute spellings and the three start spellings are the only
                // G_C_SQLPLUS entries in this map built with true as the fourth argument.
                put("exec", new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_EXECUTE,
                                           StmtResultType.G_R_NONE, true));
                put("execu", new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_EXECUTE,
                                            StmtResultType.G_R_NONE, true));
                put("execut", new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_EXECUTE,
                                             StmtResultType.G_R_NONE, true));
                put("execute", new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_EXECUTE,
                                              StmtResultType.G_R_NONE, true));
                // Only "sho" and "show" are keys for G_S_SHOW; there is no other spelling.
                put("sho", new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_SHOW,
                                          StmtResultType.G_R_NONE, false));
                put("show", new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_SHOW,
                                           StmtResultType.G_R_NONE, false));

                // whenever is a single full-word key with G_S_WHENEVER; no abbreviation of it is
                // listed.
                put("whenever", new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_WHENEVER,
                                               StmtResultType.G_R_NONE, false));

                // This spool group gives G_S_SPOOL. setCommands has its own "spool" key with
                // G_S_SET_SPOOL, so the same word resolves to different subtypes depending on
                // which map is asked.
                put("spo", new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_SPOOL,
                                          StmtResultType.G_R_NONE, false));
                put("spoo", new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_SPOOL,
                                           StmtResultType.G_R_NONE, false));
                put("spool", new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_SPOOL,
                                            StmtResultType.G_R_NONE, false));


                // def through define give G_S_DEFINE here, while the "def" key in setCommands
                // gives G_S_SET_DEFINE. The maps are separate, so the key does not clash.
                put("def", new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_DEFINE,
                                          StmtResultType.G_R_NONE, false));
                put("defi", new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_DEFINE,
                                           StmtResultType.G_R_NONE, false));
                put("defin", new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_DEFINE,
                                            StmtResultType.G_R_NONE, false));
                put("define", new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_DEFINE,
                                              StmtResultType.G_R_NONE, false));
                // sta, star and start share G_S_START and pass true. startup further down is a
                // separate key with G_S_STARTUP and false, and exact matching keeps "start" from
                // matching "startup".
                put("sta", new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_START,
                                          StmtResultType.G_R_NONE, true));
                put("star", new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_START,
                                           StmtResultType.G_R_NONE, true));
                put("start", new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_START,
                                            StmtResultType.G_R_NONE, true)); // not immediate

                // bre, brea and break give G_S_BREAK; each abbreviation group in this map lists
                // its spellings shortest first, though the order does not affect a HashMap.
                put("bre", new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_BREAK,
                                          StmtResultType.G_R_NONE, false));
                put("brea", new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_BREAK,
                                           StmtResultType.G_R_NONE, false));
                put("break", new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_BREAK,
                                            StmtResultType.G_R_NONE, false));
                // comp through compute give G_S_COMPUTE. "comment" and "commit" are full keys of
                // their own, and exact matching keeps "comp" from being confused with them.
                put("comp", new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_COMPUTE,
                                           StmtResultType.G_R_NONE, false));
                put("compu", new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_COMPUTE,
                                            StmtResultType.G_R_NONE, false));
                put("comput", new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_COMPUTE,
                                             StmtResultType.G_R_NONE, false));
                put("compute", new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_COMPUTE,
                                              StmtResultType.G_R_NONE, false));
                // conn through connect give G_S_CONNECT. The three-letter "con" is not a key in
                // this map; it is a key in setCommands, where it gives G_S_SET_CONCAT.
                put("conn", new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_CONNECT,
                                           StmtResultType.G_R_NONE, false));
                put("conne", new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_CONNECT,
                                            StmtResultType.G_R_NONE, false));
                put("connec", new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_CONNECT,
                                             StmtResultType.G_R_NONE, false));
                put("connect", new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_CONNECT,
                                              StmtResultType.G_R_NONE, false));
                // exit and quit have separate subtypes, G_S_EXIT and G_S_QUIT, with identical
                // type, result type and flag, and neither has abbreviations listed.
                put("exit", new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_EXIT,
                                              StmtResultType.G_R_NONE, false));
                put("quit", new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_QUIT,
                                              StmtResultType.G_R_NONE, false));
                // desc through describe give G_S_DESCRIBE here. The "desc" and "describe" keys in
                // setCommands are obsolete settings with G_S_SET_OBSOLETE.
                put("desc", new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_DESCRIBE,
                                           StmtResultType.G_R_NONE, false));
                put("descr", new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_DESCRIBE,
                                            StmtResultType.G_R_NONE, false));
                put("descri", new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_DESCRIBE,
                                             StmtResultType.G_R_NONE, false));
                put("describ", new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_DESCRIBE,
                                              StmtResultType.G_R_NONE, false));
                put("describe", new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_DESCRIBE,
                                               StmtResultType.G_R_NONE, false));
                // copy is one full-word key with G_S_COPY; the setCommands key "copyc" is
                // unrelated and gives G_S_SET_COPYCOMMIT.
                put("copy", new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_COPY,
                                           StmtResultType.G_R_NONE, false));
                // disc through disconnect are seven keys, one for every length from four to ten
                // letters, all with G_S_DISCONNECT.
                put("disc", new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_DISCONNECT,
                                           StmtResultType.G_R_NONE, false));
                put("disco", new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_DISCONNECT,
                                            StmtResultType.G_R_NONE, false));
                put("discon", new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_DISCONNECT,
                                             StmtResultType.G_R_NONE, false));
                put("disconn", new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_DISCONNECT,
                                              StmtResultType.G_R_NONE, false));
                put("disconne", new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_DISCONNECT,
                                               StmtResultType.G_R_NONE, false));
                put("disconnec", new SQLCommand(StmtType.G_C_SQLPLUS,
                                                StmtSubType.G_S_DISCONNECT,
                                                StmtResultType.G_R_NONE, false));
                put("disconnect", new SQLCommand(StmtType.G_C_SQLPLUS,
                                                 StmtSubType.G_S_DISCONNECT,
                                                 StmtResultType.G_R_NONE, false));
                // timi, timin and timing give G_S_TIMING. In setCommands, "timi" gives
                // G_S_SET_TIMING, while "ti" and "time" give G_S_SET_TIME.
                put("timi", new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_TIMING,
                                           StmtResultType.G_R_NONE, false));
                put("timin", new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_TIMING,
                                            StmtResultType.G_R_NONE, false));
                put("timing", new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_TIMING,
                                             StmtResultType.G_R_NONE, false));
                // get is a full-word key with G_S_GET and false.
                put("get", new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_GET,
                                          StmtResultType.G_R_NONE, false));

                // help shares G_S_HELP with the "?" start token of noSpaceRequiredTokens.
                put("help", new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_HELP,
                                           StmtResultType.G_R_NONE, false));
                // Because "h" itself is a key, a single letter followed by whitespace is enough
                // for a history hit. "ho", "hos" and "host" also start with h but are separate
                // keys with G_S_HOST, and exact matching keeps "ho" from ever resolving to
                // history.
                put("h", new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_HISTORY,
                                        StmtResultType.G_R_NONE,
                                        false)); //com.oracle.dbtools.raptor.plus.scripts.HISTORY
                // hi, his, hist and history continue the G_S_HISTORY group; together with "h" and
                // "hs" the subtype has six keys.
                put("hi", new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_HISTORY,
                                         StmtResultType.G_R_NONE, false));
                put("his", new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_HISTORY,
                                          StmtResultType.G_R_NONE, false));
                put("hist", new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_HISTORY,
                                           StmtResultType.G_R_NONE, false));
                put("history", new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_HISTORY,
                                              StmtResultType.G_R_NONE, false));
                // HISTORY's search shortcut (HS text), which HistoryCommand reads
                put("hs", new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_HISTORY,
                                         StmtResultType.G_R_NONE, false));

                // print is a single key with G_S_PRINT; there is no shorter spelling.
                put("print", new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_PRINT,
                                            StmtResultType.G_R_NONE, false));
                // undef through undefine give G_S_UNDEFINE. The shorter "def" forms are separate
                // keys for G_S_DEFINE, so the prefix "un" alone decides which of the two groups a
                // word falls in.
                put("undef", new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_UNDEFINE,
                                            StmtResultType.G_R_NONE, false));
                put("undefi", new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_UNDEFINE,
                                             StmtResultType.G_R_NONE, false));
                put("undefin", new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_UNDEFINE,
                                              StmtResultType.G_R_NONE, false));
                put("undefine", new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_UNDEFINE,
                                               StmtResultType.G_R_NONE, false));

                // tti through ttitle give G_S_TTITLE, and bti through btitle below give
                // G_S_BTITLE; the first letter alone separates the two groups.
                put("tti", new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_TTITLE,
                                          StmtResultType.G_R_NONE, false));
                put("ttit", new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_TTITLE,
                                           StmtResultType.G_R_NONE, false));
                put("ttitl", new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_TTITLE,
                                            StmtResultType.G_R_NONE, false));
                put("ttitle", new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_TTITLE,
                                             StmtResultType.G_R_NONE, false));

                put("bti", new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_BTITLE,
                                          StmtResultType.G_R_NONE, false));
                put("btit", new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_BTITLE,
                                           StmtResultType.G_R_NONE, false));
                put("btitl", new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_BTITLE,
                                            StmtResultType.G_R_NONE, false));
                put("btitle", new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_BTITLE,
                                             StmtResultType.G_R_NONE, false));
                // attr through attribute are six keys, every length from four letters to nine, all
                // with G_S_ATTRIBUTE.
                put("attr", new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_ATTRIBUTE,
                                           StmtResultType.G_R_NONE, false));
                put("attri", new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_ATTRIBUTE,
                                            StmtResultType.G_R_NONE, false));
                put("attrib", new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_ATTRIBUTE,
                                             StmtResultType.G_R_NONE, false));
                put("attribu", new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_ATTRIBUTE,
                                              StmtResultType.G_R_NONE, false));
                put("attribut", new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_ATTRIBUTE,
                                               StmtResultType.G_R_NONE, false));
                put("attribute", new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_ATTRIBUTE,
                                                StmtResultType.G_R_NONE, false));

                // store is one full-word key with G_S_STORE and false.
                put("store", new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_STORE,
                                            StmtResultType.G_R_NONE, false));


                // "r", "ru" and "run" give G_S_RUN. Like "h", "i", "l", "a" and "c", the single
                // letter is itself a key, so a one-letter word followed by whitespace is enough
                // for a hit.
                put("r", new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_RUN,
                                        StmtResultType.G_R_NONE, false));
                put("ru", new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_RUN,
                                         StmtResultType.G_R_NONE, false));
                put("run", new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_RUN,
                                          StmtResultType.G_R_NONE, false));

                // sav and save give G_S_SAVE; no two-letter form is listed.
                put("sav", new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_SAVE,
                                          StmtResultType.G_R_NONE, false));
                put("save", new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_SAVE,
                                           StmtResultType.G_R_NONE, false));

                // oradebug is one full-word key with G_S_ORADEBUG.
                put("oradebug", new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_ORADEBUG,
                                               StmtResultType.G_R_NONE, false));
                // passw through password are four keys with G_S_PASSWORD; the shortest accepted
                // form has five letters.
                put("passw", new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_PASSWORD,
                                            StmtResultType.G_R_NONE, false));
                put("passwo", new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_PASSWORD,
                                             StmtResultType.G_R_NONE, false));
                put("passwor", new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_PASSWORD,
                                              StmtResultType.G_R_NONE, false));
                put("password", new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_PASSWORD,
                                               StmtResultType.G_R_NONE, false));
                // pau through pause give G_S_PAUSE here, while the "pau" key in setCommands gives
                // G_S_SET_PAUSE.
                put("pau", new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_PAUSE,
                                          StmtResultType.G_R_NONE, false));
                put("paus", new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_PAUSE,
                                           StmtResultType.G_R_NONE, false));
                put("pause", new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_PAUSE,
                                            StmtResultType.G_R_NONE, false));
                // rema, remar and remark finish the remark group begun by "rem" above, all with
                // G_S_COMMENT_PLUS.
                put("rema", new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_COMMENT_PLUS,
                                            StmtResultType.G_R_NONE, false));
                put("remar", new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_COMMENT_PLUS,
                                            StmtResultType.G_R_NONE, false));
                put("remark", new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_COMMENT_PLUS,
                                             StmtResultType.G_R_NONE, false));

                // ho, hos and host give G_S_HOST, unlike the "!" and "$" start tokens, which give
                // G_S_HOSTALIAS.
                put("ho",
                    new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_HOST, StmtResultType.G_R_NONE,
                                   false));
                put("hos",
                    new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_HOST, StmtResultType.G_R_NONE,
                                   false));
                put("host",
                    new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_HOST, StmtResultType.G_R_NONE,
                                   false));

                // This second put of "acc" replaces the value stored earlier in this initializer.
                // The replacement carries the same G_C_SQLPLUS, G_S_ACCEPT, G_R_NONE and false, so
                // lookups return the same classification either way.
                put("acc",
                    new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_ACCEPT,
                                   StmtResultType.G_R_NONE, false));

                put("acce",
                    new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_ACCEPT,
                                   StmtResultType.G_R_NONE, false));

                put("accep",
                    new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_ACCEPT,
                                   StmtResultType.G_R_NONE, false));

                put("accept",
                    new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_ACCEPT,
                                   StmtResultType.G_R_NONE, false));

                // ed, edi and edit give G_S_EDIT; "e" alone has no key.
                put("ed",
                    new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_EDIT,
                                   StmtResultType.G_R_NONE, false));

                put("edi",
                    new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_EDIT,
                                   StmtResultType.G_R_NONE, false));

                put("edit",
                    new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_EDIT,
                                   StmtResultType.G_R_NONE, false));

                // cl, cle, clea and clear give G_S_CLEAR, while "c" and "ch" through "change"
                // below give G_S_CHANGE, so "cl" and "c" lead to different commands.
                put("cl",
                    new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_CLEAR,
                                   StmtResultType.G_R_NONE, false));
                put("cle",
                    new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_CLEAR,
                                   StmtResultType.G_R_NONE, false));
                put("clea",
                    new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_CLEAR,
                                   StmtResultType.G_R_NONE, false));
                put("clear",
                    new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_CLEAR,
                                   StmtResultType.G_R_NONE, false));

                // "i" through "input" are five keys with G_S_INPUT, starting from the single
                // letter.
                put("i",
                    new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_INPUT,
                                   StmtResultType.G_R_NONE, false));
                put("in",
                    new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_INPUT,
                                   StmtResultType.G_R_NONE, false));
                put("inp",
                    new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_INPUT,
                                   StmtResultType.G_R_NONE, false));
                put("inpu",
                    new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_INPUT,
                                   StmtResultType.G_R_NONE, false));
                put("input",
                    new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_INPUT,
                                   StmtResultType.G_R_NONE, false));

                // "l" through "list" are four keys with G_S_LIST, starting from the single letter.
                put("l",
                    new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_LIST,
                                   StmtResultType.G_R_NONE, false));
                put("li",
                    new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_LIST,
                                   StmtResultType.G_R_NONE, false));
                put("lis",
                    new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_LIST,
                                   StmtResultType.G_R_NONE, false));
                put("list",
                    new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_LIST,
                                   StmtResultType.G_R_NONE, false));
                // "del" gives G_C_SQLPLUS and G_S_DEL_PLUS, while the full word "delete" gives the
                // G_C_SQL data-change entry. Exact matching keeps the two apart, and no key exists
                // for the lengths in between.
                put("del",
                    new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_DEL_PLUS,
                                   StmtResultType.G_R_NONE, false));


                // archive is one full-word key with G_S_ARCHIVE.
                put("archive",
                    new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_ARCHIVE,
                                   StmtResultType.G_R_NONE, false));


                // shu through shutdown give G_S_SHUTDOWN; each listed spelling is its own key.
                put("shu",
                    new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_SHUTDOWN,
                                   StmtResultType.G_R_NONE, false));
                put("shut",
                    new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_SHUTDOWN,
                                   StmtResultType.G_R_NONE, false));
                put("shutd",
                    new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_SHUTDOWN,
                                   StmtResultType.G_R_NONE, false));
                put("shutdow",
                    new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_SHUTDOWN,
                                   StmtResultType.G_R_NONE, false));
                put("shutdown",
                    new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_SHUTDOWN,
                                   StmtResultType.G_R_NONE, false));

                // startup is separate from the "sta"/"star"/"start" keys; it gives G_S_STARTUP
                // with false where those give G_S_START with true.
                put("startup",
                    new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_STARTUP,
                                   StmtResultType.G_R_NONE, false));
                // recover is a single full-word key with G_S_RECOVER.
                put("recover",
                    new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_RECOVER,
                                   StmtResultType.G_R_NONE, false));

                // roll, rollb, rollba and rollbac give G_C_SQLPLUS with G_S_ROLLBACK_PLUS. Only
                // the full word "rollback" above gives the G_C_SQL entry.
                put("roll",
                    new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_ROLLBACK_PLUS,
                                   StmtResultType.G_R_NONE, false));
                put("rollb",
                    new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_ROLLBACK_PLUS,
                                   StmtResultType.G_R_NONE, false));
                put("rollba",
                    new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_ROLLBACK_PLUS,
                                   StmtResultType.G_R_NONE, false));
                put("rollbac",
                    new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_ROLLBACK_PLUS,
                                   StmtResultType.G_R_NONE, false));

                // newpage is one key with G_S_NEWPAGE.
                put("newpage",
                    new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_NEWPAGE,
                                   StmtResultType.G_R_NONE, false));

                // doc through document are the only entries in this class typed G_C_OLDCOMMENT,
                // with subtype G_S_DOC_PLUS. The "doc" and "document" keys in setCommands are
                // separate G_S_SET_OBSOLETE entries.
                put("doc", new SQLCommand(StmtType.G_C_OLDCOMMENT, StmtSubType.G_S_DOC_PLUS,
                                          StmtResultType.G_R_NONE, false));
                put("docu", new SQLCommand(StmtType.G_C_OLDCOMMENT, StmtSubType.G_S_DOC_PLUS,
                                           StmtResultType.G_R_NONE, false));
                put("docum", new SQLCommand(StmtType.G_C_OLDCOMMENT, StmtSubType.G_S_DOC_PLUS,
                                            StmtResultType.G_R_NONE, false));
                put("docume", new SQLCommand(StmtType.G_C_OLDCOMMENT, StmtSubType.G_S_DOC_PLUS,
                                             StmtResultType.G_R_NONE, false));
                put("documen", new SQLCommand(StmtType.G_C_OLDCOMMENT, StmtSubType.G_S_DOC_PLUS,
                                              StmtResultType.G_R_NONE, false));
                put("document", new SQLCommand(StmtType.G_C_OLDCOMMENT, StmtSubType.G_S_DOC_PLUS,
                                               StmtResultType.G_R_NONE, false));

                // "a" through "append" are six keys with G_S_APPEND, one for every length from one
                // letter to six.
                put("a",
                    new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_APPEND,
                                   StmtResultType.G_R_NONE, false));
                put("ap",
                    new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_APPEND,
                                   StmtResultType.G_R_NONE, false));
                put("app",
                    new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_APPEND,
                                   StmtResultType.G_R_NONE, false));
                put("appe",
                    new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_APPEND,
                                   StmtResultType.G_R_NONE, false));
                put("appen",
                    new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_APPEND,
                                   StmtResultType.G_R_NONE, false));
                put("append",
                    new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_APPEND,
                                   StmtResultType.G_R_NONE, false));
                // "c" through "change" are six keys with G_S_CHANGE; "c/" in noSpaceRequiredTokens
                // gives the same subtype without needing a following space.
                put("c",
                    new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_CHANGE,
                                   StmtResultType.G_R_NONE, false));
                put("ch",
                    new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_CHANGE,
                                   StmtResultType.G_R_NONE, false));
                put("cha",
                    new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_CHANGE,
                                   StmtResultType.G_R_NONE, false));
                put("chan",
                    new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_CHANGE,
                                   StmtResultType.G_R_NONE, false));
                put("chang",
                    new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_CHANGE,
                                   StmtResultType.G_R_NONE, false));
                put("change",
                    new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_CHANGE,
                                   StmtResultType.G_R_NONE, false));


                // alias is one key with G_S_ALIAS.
                put("alias",
                    new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_ALIAS,
                                   StmtResultType.G_R_NONE, false));
                // net gives G_S_NET here, while the "net" key in setCommands gives G_S_SET_NET.
                put("net",
                    new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_NET,
                                   StmtResultType.G_R_NONE, false));
                // cd and pwd each have one key, G_S_CD and G_S_PWD respectively, with no longer or
                // shorter spellings.
                put("cd",
                    new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_CD,
                                   StmtResultType.G_R_NONE, false));
                put("pwd",
                    new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_PWD,
                                   StmtResultType.G_R_NONE, false));

                // oerr is one key with G_S_OERR.
                put("oerr",
                    new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_OERR,
                                   StmtResultType.G_R_NONE, false));

                // format is one key with G_S_FORMAT.
                put("format",
                    new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_FORMAT,
                                   StmtResultType.G_R_NONE, false));

                // setloglevel and loadqueryfile are typed G_C_SQL, unlike the G_C_SQLPLUS entries
                // around them. setloglevel is a whole key of its own, separate from the "set"
                // entry in multiToken.
                put("setloglevel",
                    new SQLCommand(StmtType.G_C_SQL, StmtSubType.G_S_SETLOGLEVEL,
                                   StmtResultType.G_R_NONE, false));

                put("loadqueryfile",
                    new SQLCommand(StmtType.G_C_SQL, StmtSubType.G_S_LOADQUERYFILE,
                                   StmtResultType.G_R_NONE, false));

                // ctas, sshtunnel and keymap below are single keys with their own subtypes, all
                // G_C_SQLPLUS with false.
                put("ctas",
                    new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_CTAS,
                                   StmtResultType.G_R_NONE, false));
                put("sshtunnel",
                    new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_SSHTUNNEL,
                                   StmtResultType.G_R_NONE, false));
                put("keymap",
                    new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_KEYMAP,
                                   StmtResultType.G_R_NONE, false));
         }

        // This override adds a null test: an absent key returns null, so callers can check the
        // result against null to learn that a word is not a start token in this map. A present key
        // still yields a new SQLCommand built from the stored entry on every call.
        public SQLCommand get(Object key) {

            // super.get matches the whole key with String.equals. Because every key here is lower
            // case, "SELECT" or "Select" misses.
            SQLCommand storedObject = super.get(key);
            // Immutable initialized type
            if ( storedObject == null )
            	return null;
            else
            return new SQLCommand(storedObject);
        }

    };

    /**
     * sqlCreate is declared with no elements, so its length is 0 and a loop over it runs no
     * iterations.
     */
    public static final String[] sqlCreate = {
        };
    /**
     * Holds only the pagesize spellings, from "pages" to "pagesize"; setCommands has none of these
     * keys. As a LinkedHashMap it iterates in insertion order, longest first. Unlike the other
     * maps it keeps the inherited get, so a lookup returns the stored SQLCommand itself, shared by
     * every caller.
     */
    public static final LinkedHashMap<String, SQLCommand> setCommandsExact =
        new LinkedHashMap<String, SQLCommand>() {
            {
                put("pagesize",
                    new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_SET_PAGESIZE,
                                   StmtResultType.G_R_NONE, false));
                put("pagesiz",
                    new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_SET_PAGESIZE,
                                   StmtResultType.G_R_NONE, false));
                put("pagesi",
                    new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_SET_PAGESIZE,
                                   StmtResultType.G_R_NONE, false));
                put("pages",
                    new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_SET_PAGESIZE,
                                   StmtResultType.G_R_NONE, false));


        }
        };


    // SQL Setting START
    public static final LinkedHashMap<String, SQLCommand> setCommands =
        new LinkedHashMap<String, SQLCommand>() {
            {


                // setCommands maps the word after SET to a classification, and as a LinkedHashMap
                // it iterates in insertion order. The four entries constraint, constraints, role
                // and transaction are typed G_C_SQL; worksheetname is G_C_USERDEFINED; every other
                // entry is G_C_SQLPLUS, and every entry in the map passes false.
                put("constraint",
                    new SQLCommand(StmtType.G_C_SQL, StmtSubType.G_S_SET_CONSTRAINT,
                                   StmtResultType.G_R_NONE, false)); //com.oracle.dbtools.raptor.plus.scripts.SET_CONSTRAINT
                put("constraints",
                    new SQLCommand(StmtType.G_C_SQL, StmtSubType.G_S_SET_CONSTRAINT,
                                   StmtResultType.G_R_NONE, false));
                // role and transaction each have one key, G_S_SET_ROLE and G_S_SET_TRANSACTION,
                // unlike constraint, which accepts both singular and plural.
                put("role",
                    new SQLCommand(StmtType.G_C_SQL, StmtSubType.G_S_SET_ROLE,
                                   StmtResultType.G_R_NONE, false)); //com.oracle.dbtools.raptor.plus.scripts.SET_ROLE
                put("transaction",
                    new SQLCommand(StmtType.G_C_SQL, StmtSubType.G_S_SET_TRANSACTION,
                                   StmtResultType.G_R_NONE, false));

                // Only the spellings listed are keys, so a longer form of "appi" or "array" misses
                // here, because get needs the whole key.
                put("appi",
                    new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_SET_APPINFO,
                                   StmtResultType.G_R_NONE, false)); // appinfo
                put("array",
                    new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_SET_ARRAYSIZE,
                                   StmtResultType.G_R_NONE, false));
                // the console's settings, whose commands the command line registers under these kinds
                put("autosuggestions",
                    new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_SET_AUTOSUGGESTIONS,
                                   StmtResultType.G_R_NONE, false));
                // status gives G_S_SET_STATUSBAR; no longer or shorter spelling is listed.
                put("status",
                    new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_SET_STATUSBAR,
                                   StmtResultType.G_R_NONE, false));
                // autocommit and the shorter "auto" further down both give G_S_SET_AUTOCOMMIT,
                // while autoprint has its own G_S_SET_AUTOPRINT.
                put("autocommit",
                    new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_SET_AUTOCOMMIT,
                                   StmtResultType.G_R_NONE, false)); //com.oracle.dbtools.raptor.plus.scripts.SET_AUTOCOMMIT
                put("autoprint",
                    new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_SET_AUTOPRINT,
                                   StmtResultType.G_R_NONE, false)); //com.oracle.dbtools.raptor.plus.scripts.SET_AUTOPRINT
                // autot and autotrace give G_S_SET_AUTOTRACE. Exact matching means the "auto" key
                // inserted after them never captures "autotrace".
                put("autot",
                    new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_SET_AUTOTRACE,
                                   StmtResultType.G_R_NONE, false)); //com.oracle.dbtools.raptor.plus.scripts.SET_AUTOTRACE
                put("autotrace",
                    new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_SET_AUTOTRACE,
                                   StmtResultType.G_R_NONE, false));
                // "auto" is inserted after "autot" and "autotrace", so iteration meets it last
                // among the auto keys, yet it maps to G_S_SET_AUTOCOMMIT rather than autotrace.
                put("auto",
                    new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_SET_AUTOCOMMIT,
                                   StmtResultType.G_R_NONE, false));
                // blo is a single key with G_S_SET_BLO.
                put("blo",
                    new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_SET_BLO,
                                   StmtResultType.G_R_NONE, false));
                // "con" gives G_S_SET_CONCAT here; in spaceRequiredTokens the same letters are not
                // a key, and "conn" there gives G_S_CONNECT.
                put("con",
                    new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_SET_CONCAT,
                                   StmtResultType.G_R_NONE, false)); //com.oracle.dbtools.raptor.plus.scripts.SET_CONCAT
                // copyc is a single key with G_S_SET_COPYCOMMIT; "copy" in spaceRequiredTokens is
                // a different command.
                put("copyc",
                    new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_SET_COPYCOMMIT,
                                   StmtResultType.G_R_NONE, false)); //com.oracle.dbtools.raptor.plus.scripts.SET_COPYCOMMIT
                // escchar is an obsolete setting, while "esc" below gives G_S_SET_ESCAPE. Exact
                // matching keeps "escchar" from being read as escape even though it starts with
                // the same three letters.
                put("escchar",
                    new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_SET_OBSOLETE,
                                   StmtResultType.G_R_NONE, false));
                put("esc",
                    new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_SET_ESCAPE,
                                   StmtResultType.G_R_NONE, false)); //com.oracle.dbtools.raptor.plus.scripts.SET_ESCAPE
                // feedback and feed give G_S_SET_FEEDBACK; no other length is listed.
                put("feedback",
                    new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_SET_FEEDBACK,
                                   StmtResultType.G_R_NONE, false));
                put("feed",
                    new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_SET_FEEDBACK,
                                   StmtResultType.G_R_NONE, false));
                // owa is a single key with G_S_SET_OWA.
                put("owa",
                    new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_SET_OWA,
                                   StmtResultType.G_R_NONE, false)); //com.oracle.dbtools.raptor.plus.scripts.SET_OWA
                // getpage is a single key with G_S_SET_GETPAGE.
                put("getpage",
                    new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_SET_GETPAGE,
                                   StmtResultType.G_R_NONE, false)); //com.oracle.dbtools.raptor.plus.scripts.SET_GETPAGE
                // serveroutput is accepted only in full; no abbreviation is a key.
                put("serveroutput",
                    new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_SET_SERVEROUTPUT,
                                   StmtResultType.G_R_NONE,
                                   false)); //com.oracle.dbtools.raptor.plus.scripts.SET_SERVEROUTPUT
                // spool here gives G_S_SET_SPOOL, a different subtype from the "spool" key of
                // spaceRequiredTokens.
                put("spool",
                    new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_SET_SPOOL,
                                   StmtResultType.G_R_NONE, false));
                // term is a single key with G_S_SET_TERM.
                put("term",
                    new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_SET_TERM,
                                   StmtResultType.G_R_NONE, false)); //com.oracle.dbtools.raptor.plus.scripts.SET_TERM
                // ver is a single key with G_S_SET_VERIFY.
                put("ver",
                    new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_SET_VERIFY,
                                   StmtResultType.G_R_NONE, false)); //com.oracle.dbtools.raptor.plus.scripts.SET_VERIFY
                // def here gives G_S_SET_DEFINE, separate from the "def" key of
                // spaceRequiredTokens, which gives G_S_DEFINE.
                put("def",
                    new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_SET_DEFINE,
                                   StmtResultType.G_R_NONE, false)); //com.oracle.dbtools.raptor.plus.scripts.SET_DEFINE
                // scan is a single key with G_S_SET_SCAN.
                put("scan",
                    new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_SET_SCAN,
                                   StmtResultType.G_R_NONE, false)); //com.oracle.dbtools.raptor.plus.scripts.SET_SCAN
                // The key is the four-letter string "null", not a null reference, so get("null")
                // finds this G_S_SET_NULL entry.
                put("null",
                    new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_SET_NULL,
                                   StmtResultType.G_R_NONE, false));
                // net gives G_S_SET_NET here, separate from the "net" key of spaceRequiredTokens.
                put("net",
                    new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_SET_NET,
                                   StmtResultType.G_R_NONE, false));
                // pau gives G_S_SET_PAUSE here, separate from the "pau" key of
                // spaceRequiredTokens.
                put("pau",
                    new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_SET_PAUSE,
                                   StmtResultType.G_R_NONE, false));
                // noverwrite is a single key with G_S_SET_NETOVERWRITE.
                put("noverwrite",
                    new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_SET_NETOVERWRITE,
                                   StmtResultType.G_R_NONE,
                                   false)); //com.oracle.dbtools.raptor.plus.scripts.SET_NETOVERWRITE

                // xquery gives G_S_SET_XQUERY under G_C_SQLPLUS, separate from the G_C_PLSQL
                // "xquery" key of spaceRequiredTokens.
                put("xquery",
                    new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_SET_XQUERY,
                                   StmtResultType.G_R_NONE, false)); // XML
                // TIMING

                put("timi",
                    new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_SET_TIMING,
                                   StmtResultType.G_R_NONE, false)); //com.oracle.dbtools.raptor.plus.scripts.SET_TIMING
                // "ti" and "time" give G_S_SET_TIME, while "timi" above gives G_S_SET_TIMING. One
                // extra letter switches between the two subtypes.
                put("ti",
                    new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_SET_TIME,
                                   StmtResultType.G_R_NONE, false));
                put("time",
                    new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_SET_TIME,
                                   StmtResultType.G_R_NONE, false));
                // echo is a single key with G_S_SET_ECHO.
                put("echo",
                    new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_SET_ECHO,
                                   StmtResultType.G_R_NONE, false)); //com.oracle.dbtools.raptor.plus.scripts.SET_ECHO

                // worksheetname is the only setCommands entry typed G_C_USERDEFINED.
                put("worksheetname",
                    new SQLCommand(StmtType.G_C_USERDEFINED, StmtSubType.G_S_SET_WORKSHEETNAME,
                                   StmtResultType.G_R_NONE, false));


                // lin is a single key with G_S_SET_LINESIZE; no longer spelling is listed.
                put("lin",
                    new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_SET_LINESIZE,
                                   StmtResultType.G_R_NONE, false));

                // longchunksize and longc give G_S_SET_LONGC, while "long" below gives
                // G_S_SET_LONG. Exact matching keeps "long" from matching the longer keys.
                put("longchunksize",
                    new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_SET_LONGC,
                                   StmtResultType.G_R_NONE, false));
                put("longc",
                    new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_SET_LONGC,
                                   StmtResultType.G_R_NONE, false));
                put("long",
                    new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_SET_LONG,
                                   StmtResultType.G_R_NONE, false));
                // colsep and space both give G_S_SET_COLSEP, so the two words classify
                // identically.
                put("colsep",
                    new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_SET_COLSEP,
                                   StmtResultType.G_R_NONE, false));
                put("space",
                    new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_SET_COLSEP,
                                   StmtResultType.G_R_NONE, false));
                // heads gives G_S_SET_HEADINGSEP and hea gives G_S_SET_HEADING; the extra letters
                // decide which of the two subtypes applies.
                put("heads",
                    new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_SET_HEADINGSEP,
                                   StmtResultType.G_R_NONE, false));
                put("hea",
                    new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_SET_HEADING,
                                   StmtResultType.G_R_NONE, false));
                // "hist" and longer ("history") are the console's history settings.
                put("hist",
                    new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_SET_HISTORY,
                                   StmtResultType.G_R_NONE, false));
                // trimout and trims are live settings with their own subtypes, while "trim"
                // further down is a G_S_SET_OBSOLETE entry.
                put("trimout",
                    new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_SET_TRIMOUT,
                                   StmtResultType.G_R_NONE, false));

                put("trims",
                    new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_SET_TRIMSPOOL,
                                   StmtResultType.G_R_NONE, false));
                // wra is a single key with G_S_SET_WRAP.
                put("wra",
                    new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_SET_WRAP,
                                   StmtResultType.G_R_NONE, false));


                // numf gives G_S_SET_NUMBERFORMAT and num gives G_S_SET_NUMBERWIDTH; one extra
                // letter separates the two.
                put("numf",
                    new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_SET_NUMBERFORMAT,
                                   StmtResultType.G_R_NONE, false));
                put("num",
                    new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_SET_NUMBERWIDTH,
                                   StmtResultType.G_R_NONE, false));


                // ddl gives G_S_SET_DDL here, separate from the "ddl" key of spaceRequiredTokens,
                // which gives G_S_DDL.
                put("ddl",
                    new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_SET_DDL,
                                   StmtResultType.G_R_NONE, false));
                // sqlbl is a single key with G_S_SET_SQLBL.
                put("sqlbl",
                    new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_SET_SQLBL,
                                   StmtResultType.G_R_NONE, false));

                // The keys from here down to "sqlcompat" map to G_S_SET_OBSOLETE; "sqlpluscompa"
                // and "sqlpluscompatibility" are G_S_SET_SQLCOMPATABILITY.
                put("sqlc",
                    new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_SET_OBSOLETE,
                                   StmtResultType.G_R_NONE, false));
                put("sqlco",
                    new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_SET_OBSOLETE,
                                   StmtResultType.G_R_NONE, false));

                put("desc",
                    new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_SET_OBSOLETE,
                                   StmtResultType.G_R_NONE, false));
                put("describe",
                    new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_SET_OBSOLETE,
                                   StmtResultType.G_R_NONE, false));
                put("sqlt",
                    new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_SET_OBSOLETE,
                                   StmtResultType.G_R_NONE, false));
                put("sqlprefix",
                    new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_SET_OBSOLETE,
                                   StmtResultType.G_R_NONE, false));
                put("sqlcompat",
                    new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_SET_OBSOLETE,
                                   StmtResultType.G_R_NONE, false));
                // sqlpluscompa and sqlpluscompatibility are the two keys that give
                // G_S_SET_SQLCOMPATABILITY.
                put("sqlpluscompa",
                    new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_SET_SQLCOMPATABILITY,
                                   StmtResultType.G_R_NONE, false));
                put("sqlpluscompatibility",
                    new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_SET_SQLCOMPATABILITY,
                                   StmtResultType.G_R_NONE, false));
                // This key gives G_S_SET_IGNORE_SETTING_MODE and is matched as the exact string
                // shown.
                put("_12.1_longident",
                    new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_SET_IGNORE_SETTING_MODE,
                                   StmtResultType.G_R_NONE, false));
                // sqlp is a single key with G_S_SET_SQLPROMPT.
                put("sqlp",
                    new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_SET_SQLPROMPT,
                                   StmtResultType.G_R_NONE, false));
                // suf and suffix give G_S_SET_SUFFIX.
                put("suf",
                    new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_SET_SUFFIX,
                                   StmtResultType.G_R_NONE, false));
                put("suffix",
                    new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_SET_SUFFIX,
                                   StmtResultType.G_R_NONE, false));
                //obsolete
                put("flush",
                    new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_SET_OBSOLETE,
                                   StmtResultType.G_R_NONE, false));
                // "document" is put here and again a few lines below with equal values.
                // LinkedHashMap keeps the key at its first insertion position and replaces only
                // the value, so iteration order is unchanged by the second put.
                put("document",
                    new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_SET_OBSOLETE,
                                   StmtResultType.G_R_NONE, false));
                put("closecursor",
                    new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_SET_OBSOLETE,
                                   StmtResultType.G_R_NONE, false));
                put("compatibility",
                    new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_SET_OBSOLETE,
                                   StmtResultType.G_R_NONE, false));
                put("maxdata",
                    new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_SET_OBSOLETE,
                                   StmtResultType.G_R_NONE, false));
                // doc, like document, is an obsolete setting here, separate from the
                // G_C_OLDCOMMENT doc keys of spaceRequiredTokens.
                put("doc",
                    new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_SET_OBSOLETE,
                                   StmtResultType.G_R_NONE, false));
                put("document",
                    new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_SET_OBSOLETE,
                                   StmtResultType.G_R_NONE, false));
                // cmds and cmdsep both give G_S_SET_OBSOLETE.
                put("cmds",
                    new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_SET_OBSOLETE,
                                   StmtResultType.G_R_NONE, false));
                put("cmdsep",
                    new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_SET_OBSOLETE,
                                   StmtResultType.G_R_NONE, false));

                put("xmlformat",
                    new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_SET_OBSOLETE,
                                   StmtResultType.G_R_NONE, false));
                put("emb",
                    new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_SET_OBSOLETE,
                                   StmtResultType.G_R_NONE, false));
                put("embedded",
                    new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_SET_OBSOLETE,
                                   StmtResultType.G_R_NONE, false));
                // tab, trim and flagger close the run of G_S_SET_OBSOLETE keys that starts at
                // flush.
                put("tab",
                    new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_SET_OBSOLETE,
                                   StmtResultType.G_R_NONE, false));
                put("trim", new SQLCommand(StmtType.G_C_SQLPLUS,
                                           StmtSubType.G_S_SET_OBSOLETE, StmtResultType.G_R_NONE,
                                           false));
                put("flagger", new SQLCommand(StmtType.G_C_SQLPLUS,
                                              StmtSubType.G_S_SET_OBSOLETE, StmtResultType.G_R_NONE,
                                              false));

                /* obsolete end */
        } // end SET

        // Each call builds a new SQLCommand from the stored entry. Every value in this map was
        // created as a plain SQLCommand, so building the result with the SQLCommand constructor
        // keeps its runtime class.
        public SQLCommand get(Object key) {
            SQLCommand storedObject = super.get(key);
            return new SQLCommand(storedObject);
        }
    };

    // multiToken = the token needs additional tokens to clarify the type of command
    // multiToken, need to be followed by a whitespace
    // These multi tokens are the second part of a two part type e.g. create table
    // The 2 part can be direct e.g. set pagesi or indirect e.g. create type

    // MULTI-TOKENS
    public static final LinkedHashMap<String, SQLCommand> multiToken =
        new LinkedHashMap<String, SQLCommand>() {
            {
                // "set" is the only SQLCompoundCommand stored in any map of this class; every
                // other value here is created with new SQLCommand. It is typed G_C_SQL, while the
                // "set" fallback in halfRecognizedMultiToken is G_C_SQLPLUS with G_S_SET_UNKNOWN.
                put("set",
                    new SQLCompoundCommand(StmtType.G_C_SQL, StmtSubType.G_S_SET,
                                   StmtResultType.G_R_NONE, false));

                //create functions starting with create
                put("createorreplacepackageheader",
                    new SQLCommand(StmtType.G_C_PLSQL, StmtSubType.G_S_CREATE_PACKAGE_HEADER,
                                   StmtResultType.G_R_NONE, false)); //com.oracle.dbtools.raptor.plus.scripts.CREATE_PACKAGE_HEADER
                // Keys in this map are the command words run together with no spaces: CREATE OR
                // REPLACE PACKAGE BODY is stored as "createorreplacepackagebody". This key,
                // without the body ending, gives G_S_CREATE_PACKAGE_HEADER, the same subtype as
                // the "packageheader" key.
                put("createorreplacepackage",
                    new SQLCommand(StmtType.G_C_PLSQL, StmtSubType.G_S_CREATE_PACKAGE_HEADER,
                                   StmtResultType.G_R_NONE, false)); //com.oracle.dbtools.raptor.plus.scripts.CREATE_PACKAGE_HEADER
                // createpackage is stored with G_S_CREATE_PACKAGE_HEADER, the same subtype as
                // createpackageheader, so the bare package form and the header form classify
                // alike.
                put("createpackage",
                    new SQLCommand(StmtType.G_C_PLSQL, StmtSubType.G_S_CREATE_PACKAGE_HEADER,
                                   StmtResultType.G_R_NONE, false)); //com.oracle.dbtools.raptor.plus.scripts.CREATE_PACKAGE
                // com.oracle.dbtools.raptor.plus.scripts.CREATE_PACKAGE_BODY alt F
                put("createorreplacepackagebody",
                    new SQLCommand(StmtType.G_C_PLSQL, StmtSubType.G_S_CREATE_PACKAGE_BODY,
                                   StmtResultType.G_R_NONE, false)); //com.oracle.dbtools.raptor.plus.scripts.CREATE_PACKAGE_BODY
                // com.oracle.dbtools.raptor.plus.scripts.CREATE_PROCEDURE only alt F
                put("createorreplaceprocedure",
                    new SQLCommand(StmtType.G_C_PLSQL, StmtSubType.G_S_CREATE_PROCEDURE,
                                   StmtResultType.G_R_NONE, false)); //com.oracle.dbtools.raptor.plus.scripts.CREATE_PROCEDURE
                // com.oracle.dbtools.raptor.plus.scripts.CREATE_TRIGGER only alt F
                put("createorreplacetrigger",
                    new SQLCommand(StmtType.G_C_PLSQL, StmtSubType.G_S_CREATE_TRIGGER,
                                   StmtResultType.G_R_NONE, false)); //com.oracle.dbtools.raptor.plus.scripts.CREATE_TRIGGER
                // com.oracle.dbtools.raptor.plus.scripts.CREATE_FUNCTION only alt F
                put("createorreplacefunction",
                    new SQLCommand(StmtType.G_C_PLSQL, StmtSubType.G_S_CREATE_FUNCTION,
                                   StmtResultType.G_R_NONE, false)); //com.oracle.dbtools.raptor.plus.scripts.CREATE_FUNCTION
                // com.oracle.dbtools.raptor.plus.scripts.CREATE_TYPE
                put("createorreplacetype",
                    new SQLCommand(StmtType.G_C_PLSQL, StmtSubType.G_S_CREATE_TYPE,
                                   StmtResultType.G_R_NONE, false)); //com.oracle.dbtools.raptor.plus.scripts.CREATE_TYPE

                // Without OR REPLACE
                put("createpackageheader",
                    new SQLCommand(StmtType.G_C_PLSQL, StmtSubType.G_S_CREATE_PACKAGE_HEADER,
                                   StmtResultType.G_R_NONE, false)); //com.oracle.dbtools.raptor.plus.scripts.CREATE_PACKAGE_HEADER
                // com.oracle.dbtools.raptor.plus.scripts.CREATE_PACKAGE_BODY alt F
                put("createpackagebody",
                    new SQLCommand(StmtType.G_C_PLSQL, StmtSubType.G_S_CREATE_PACKAGE_BODY,
                                   StmtResultType.G_R_NONE, false)); //com.oracle.dbtools.raptor.plus.scripts.CREATE_PACKAGE_BODY
                // com.oracle.dbtools.raptor.plus.scripts.CREATE_PROCEDURE only alt F
                put("createprocedure",
                    new SQLCommand(StmtType.G_C_PLSQL, StmtSubType.G_S_CREATE_PROCEDURE,
                                   StmtResultType.G_R_NONE, false)); //com.oracle.dbtools.raptor.plus.scripts.CREATE_PROCEDURE
                // com.oracle.dbtools.raptor.plus.scripts.CREATE_TRIGGER only alt F
                put("createtrigger",
                    new SQLCommand(StmtType.G_C_PLSQL, StmtSubType.G_S_CREATE_TRIGGER,
                                   StmtResultType.G_R_NONE, false)); //com.oracle.dbtools.raptor.plus.scripts.CREATE_TRIGGER
                // com.oracle.dbtools.raptor.plus.scripts.CREATE_FUNCTION only alt F
                put("createfunction",
                    new SQLCommand(StmtType.G_C_PLSQL, StmtSubType.G_S_CREATE_FUNCTION,
                                   StmtResultType.G_R_NONE, false)); //com.oracle.dbtools.raptor.plus.scripts.CREATE_FUNCTION
                // com.oracle.dbtools.raptor.plus.scripts.CREATE_TYPE
                put("createtype",
                    new SQLCommand(StmtType.G_C_PLSQL, StmtSubType.G_S_CREATE_TYPE,
                                   StmtResultType.G_R_NONE, false)); //com.oracle.dbtools.raptor.plus.scripts.CREATE_TYPE
                // com.oracle.dbtools.raptor.plus.scripts.CREATE_LIBRARY
                put("createlibrary",
                    new SQLCommand(StmtType.G_C_PLSQL, StmtSubType.G_S_CREATE_LIBRARY,
                                   StmtResultType.G_R_NONE, false)); //com.oracle.dbtools.raptor.plus.scripts.CREATE_LIBRARY
                // com.oracle.dbtools.raptor.plus.scripts.CREATE_LIBRARY
                put("createorreplacelibrary",
                    new SQLCommand(StmtType.G_C_PLSQL, StmtSubType.G_S_CREATE_LIBRARY,
                                   StmtResultType.G_R_NONE, false)); //com.oracle.dbtools.raptor.plus.scripts.CREATE_LIBRARY


                // EDITION SUPPORT for CREATE
                // CREATEEDITIONABLE
                put("createeditionablepackageheader",
                    new SQLCommand(StmtType.G_C_PLSQL, StmtSubType.G_S_CREATE_PACKAGE_HEADER,
                                   StmtResultType.G_R_NONE, false)); //com.oracle.dbtools.raptor.plus.scripts.CREATE_PACKAGE_HEADER
                // The editionable family repeats the same eight endings as the plain family
                // (packageheader, package, packagebody, procedure, trigger, function, type,
                // library), and each ending keeps the same subtype whatever modifiers come before
                // it.
                put("createeditionablepackage",
                    new SQLCommand(StmtType.G_C_PLSQL, StmtSubType.G_S_CREATE_PACKAGE_HEADER,
                                   StmtResultType.G_R_NONE, false)); //com.oracle.dbtools.raptor.plus.scripts.CREATE_PACKAGE_HEADER
                // com.oracle.dbtools.raptor.plus.scripts.CREATE_PACKAGE_BODY alt F
                put("createeditionablepackagebody",
                    new SQLCommand(StmtType.G_C_PLSQL, StmtSubType.G_S_CREATE_PACKAGE_BODY,
                                   StmtResultType.G_R_NONE, false)); //com.oracle.dbtools.raptor.plus.scripts.CREATE_PACKAGE_BODY
                // com.oracle.dbtools.raptor.plus.scripts.CREATE_PROCEDURE only alt F
                put("createeditionableprocedure",
                    new SQLCommand(StmtType.G_C_PLSQL, StmtSubType.G_S_CREATE_PROCEDURE,
                                   StmtResultType.G_R_NONE, false)); //com.oracle.dbtools.raptor.plus.scripts.CREATE_PROCEDURE
                // com.oracle.dbtools.raptor.plus.scripts.CREATE_TRIGGER only alt F
                put("createeditionabletrigger",
                    new SQLCommand(StmtType.G_C_PLSQL, StmtSubType.G_S_CREATE_TRIGGER,
                                   StmtResultType.G_R_NONE, false)); //com.oracle.dbtools.raptor.plus.scripts.CREATE_TRIGGER
                // com.oracle.dbtools.raptor.plus.scripts.CREATE_FUNCTION only alt F
                put("createeditionablefunction",
                    new SQLCommand(StmtType.G_C_PLSQL, StmtSubType.G_S_CREATE_FUNCTION,
                                   StmtResultType.G_R_NONE, false)); //com.oracle.dbtools.raptor.plus.scripts.CREATE_FUNCTION
                // com.oracle.dbtools.raptor.plus.scripts.CREATE_TYPE
                put("createeditionabletype",
                    new SQLCommand(StmtType.G_C_PLSQL, StmtSubType.G_S_CREATE_TYPE,
                                   StmtResultType.G_R_NONE, false)); //com.oracle.dbtools.raptor.plus.scripts.CREATE_TYPE
                // com.oracle.dbtools.raptor.plus.scripts.CREATE_LIBRARY
                put("createeditionablelibrary",
                    new SQLCommand(StmtType.G_C_PLSQL, StmtSubType.G_S_CREATE_LIBRARY,
                                   StmtResultType.G_R_NONE, false)); //com.oracle.dbtools.raptor.plus.scripts.CREATE_LIBRARY

                // CREATE NON EDITIONABLE
                put("createnoneditionablepackageheader",
                    new SQLCommand(StmtType.G_C_PLSQL, StmtSubType.G_S_CREATE_PACKAGE_HEADER,
                                   StmtResultType.G_R_NONE, false)); //com.oracle.dbtools.raptor.plus.scripts.CREATE_PACKAGE_HEADER
                // The words non and editionable run together give "noneditionable", the same text
                // as the single word, so either spelling would join to this key.
                put("createnoneditionablepackage",
                    new SQLCommand(StmtType.G_C_PLSQL, StmtSubType.G_S_CREATE_PACKAGE_HEADER,
                                   StmtResultType.G_R_NONE, false)); //com.oracle.dbtools.raptor.plus.scripts.CREATE_PACKAGE_HEADER
                // com.oracle.dbtools.raptor.plus.scripts.CREATE_PACKAGE_BODY alt F
                put("createnoneditionablepackagebody",
                    new SQLCommand(StmtType.G_C_PLSQL, StmtSubType.G_S_CREATE_PACKAGE_BODY,
                                   StmtResultType.G_R_NONE, false)); //com.oracle.dbtools.raptor.plus.scripts.CREATE_PACKAGE_BODY
                // com.oracle.dbtools.raptor.plus.scripts.CREATE_PROCEDURE only alt F
                put("createnoneditionableprocedure",
                    new SQLCommand(StmtType.G_C_PLSQL, StmtSubType.G_S_CREATE_PROCEDURE,
                                   StmtResultType.G_R_NONE, false)); //com.oracle.dbtools.raptor.plus.scripts.CREATE_PROCEDURE
                // com.oracle.dbtools.raptor.plus.scripts.CREATE_TRIGGER only alt F
                put("createnoneditionabletrigger",
                    new SQLCommand(StmtType.G_C_PLSQL, StmtSubType.G_S_CREATE_TRIGGER,
                                   StmtResultType.G_R_NONE, false)); //com.oracle.dbtools.raptor.plus.scripts.CREATE_TRIGGER
                // com.oracle.dbtools.raptor.plus.scripts.CREATE_FUNCTION only alt F
                put("createnoneditionablefunction",
                    new SQLCommand(StmtType.G_C_PLSQL, StmtSubType.G_S_CREATE_FUNCTION,
                                   StmtResultType.G_R_NONE, false)); //com.oracle.dbtools.raptor.plus.scripts.CREATE_FUNCTION
                // com.oracle.dbtools.raptor.plus.scripts.CREATE_TYPE
                put("createnoneditionabletype",
                    new SQLCommand(StmtType.G_C_PLSQL, StmtSubType.G_S_CREATE_TYPE,
                                   StmtResultType.G_R_NONE, false)); //com.oracle.dbtools.raptor.plus.scripts.CREATE_TYPE
                // com.oracle.dbtools.raptor.plus.scripts.CREATE_LIBRARY
                put("createnoneditionablelibrary",
                    new SQLCommand(StmtType.G_C_PLSQL, StmtSubType.G_S_CREATE_LIBRARY,
                                   StmtResultType.G_R_NONE, false)); //com.oracle.dbtools.raptor.plus.scripts.CREATE_LIBRARY

                // OR REPLACE
                put("createorreplaceeditionablepackageheader",
                    new SQLCommand(StmtType.G_C_PLSQL, StmtSubType.G_S_CREATE_PACKAGE_HEADER,
                                   StmtResultType.G_R_NONE, false)); //com.oracle.dbtools.raptor.plus.scripts.CREATE_PACKAGE_HEADER
                // The or-replace-editionable family again has the eight endings; all of its
                // entries are G_C_PLSQL with G_R_NONE and false.
                put("createorreplaceeditionablepackage",
                    new SQLCommand(StmtType.G_C_PLSQL, StmtSubType.G_S_CREATE_PACKAGE_HEADER,
                                   StmtResultType.G_R_NONE, false)); //com.oracle.dbtools.raptor.plus.scripts.CREATE_PACKAGE_HEADER
                // com.oracle.dbtools.raptor.plus.scripts.CREATE_PACKAGE_BODY alt F
                put("createorreplaceeditionablepackagebody",
                    new SQLCommand(StmtType.G_C_PLSQL, StmtSubType.G_S_CREATE_PACKAGE_BODY,
                                   StmtResultType.G_R_NONE, false)); //com.oracle.dbtools.raptor.plus.scripts.CREATE_PACKAGE_BODY
                // com.oracle.dbtools.raptor.plus.scripts.CREATE_PROCEDURE only alt F
                put("createorreplaceeditionableprocedure",
                    new SQLCommand(StmtType.G_C_PLSQL, StmtSubType.G_S_CREATE_PROCEDURE,
                                   StmtResultType.G_R_NONE, false)); //com.oracle.dbtools.raptor.plus.scripts.CREATE_PROCEDURE
                // com.oracle.dbtools.raptor.plus.scripts.CREATE_TRIGGER only alt F
                put("createorreplaceeditionabletrigger",
                    new SQLCommand(StmtType.G_C_PLSQL, StmtSubType.G_S_CREATE_TRIGGER,
                                   StmtResultType.G_R_NONE, false)); //com.oracle.dbtools.raptor.plus.scripts.CREATE_TRIGGER
                // com.oracle.dbtools.raptor.plus.scripts.CREATE_FUNCTION only alt F
                put("createorreplaceeditionablefunction",
                    new SQLCommand(StmtType.G_C_PLSQL, StmtSubType.G_S_CREATE_FUNCTION,
                                   StmtResultType.G_R_NONE, false)); //com.oracle.dbtools.raptor.plus.scripts.CREATE_FUNCTION
                // com.oracle.dbtools.raptor.plus.scripts.CREATE_TYPE
                put("createorreplaceeditionabletype",
                    new SQLCommand(StmtType.G_C_PLSQL, StmtSubType.G_S_CREATE_TYPE,
                                   StmtResultType.G_R_NONE, false)); //com.oracle.dbtools.raptor.plus.scripts.CREATE_TYPE
                // com.oracle.dbtools.raptor.plus.scripts.CREATE_LIBRARY
                put("createorreplaceeditionablelibrary",
                    new SQLCommand(StmtType.G_C_PLSQL, StmtSubType.G_S_CREATE_LIBRARY,
                                   StmtResultType.G_R_NONE, false)); //com.oracle.dbtools.raptor.plus.scripts.CREATE_LIBRARY

                // CREATE OR REPLACE NON EDITIONABLE
                put("createorreplacenoneditionablepackageheader",
                    new SQLCommand(StmtType.G_C_PLSQL, StmtSubType.G_S_CREATE_PACKAGE_HEADER,
                                   StmtResultType.G_R_NONE, false)); //com.oracle.dbtools.raptor.plus.scripts.CREATE_PACKAGE_HEADER
                // With this family there are six PL/SQL create families of eight keys each, 48
                // keys in all. Each family maps package and packageheader to the header subtype
                // and only packagebody to G_S_CREATE_PACKAGE_BODY.
                put("createorreplacenoneditionablepackage",
                    new SQLCommand(StmtType.G_C_PLSQL, StmtSubType.G_S_CREATE_PACKAGE_HEADER,
                                   StmtResultType.G_R_NONE, false)); //com.oracle.dbtools.raptor.plus.scripts.CREATE_PACKAGE_HEADER
                // com.oracle.dbtools.raptor.plus.scripts.CREATE_PACKAGE_BODY alt F
                put("createorreplacenoneditionablepackagebody",
                    new SQLCommand(StmtType.G_C_PLSQL, StmtSubType.G_S_CREATE_PACKAGE_BODY,
                                   StmtResultType.G_R_NONE, false)); //com.oracle.dbtools.raptor.plus.scripts.CREATE_PACKAGE_BODY
                // com.oracle.dbtools.raptor.plus.scripts.CREATE_PROCEDURE only alt F
                put("createorreplacenoneditionableprocedure",
                    new SQLCommand(StmtType.G_C_PLSQL, StmtSubType.G_S_CREATE_PROCEDURE,
                                   StmtResultType.G_R_NONE, false)); //com.oracle.dbtools.raptor.plus.scripts.CREATE_PROCEDURE
                // com.oracle.dbtools.raptor.plus.scripts.CREATE_TRIGGER only alt F
                put("createorreplacenoneditionabletrigger",
                    new SQLCommand(StmtType.G_C_PLSQL, StmtSubType.G_S_CREATE_TRIGGER,
                                   StmtResultType.G_R_NONE, false)); //com.oracle.dbtools.raptor.plus.scripts.CREATE_TRIGGER
                // com.oracle.dbtools.raptor.plus.scripts.CREATE_FUNCTION only alt F
                put("createorreplacenoneditionablefunction",
                    new SQLCommand(StmtType.G_C_PLSQL, StmtSubType.G_S_CREATE_FUNCTION,
                                   StmtResultType.G_R_NONE, false)); //com.oracle.dbtools.raptor.plus.scripts.CREATE_FUNCTION
                // com.oracle.dbtools.raptor.plus.scripts.CREATE_TYPE
                put("createorreplacenoneditionabletype",
                    new SQLCommand(StmtType.G_C_PLSQL, StmtSubType.G_S_CREATE_TYPE,
                                   StmtResultType.G_R_NONE, false)); //com.oracle.dbtools.raptor.plus.scripts.CREATE_TYPE
                // com.oracle.dbtools.raptor.plus.scripts.CREATE_LIBRARY
                put("createorreplacenoneditionablelibrary",
                    new SQLCommand(StmtType.G_C_PLSQL, StmtSubType.G_S_CREATE_LIBRARY,
                                   StmtResultType.G_R_NONE, false)); //com.oracle.dbtools.raptor.plus.scripts.CREATE_LIBRARY

                /* SQL CREATE */
                put("createtable",
                    new SQLCommand(StmtType.G_C_SQL, StmtSubType.G_S_CREATE_TABLE,
                                   StmtResultType.G_R_NONE, false));
                // createtable and createdatabase are the only joined create keys typed G_C_SQL.
                // The PL/SQL object and Java keys are G_C_PLSQL, and createconn is
                // G_C_USERDEFINED.
                put("createdatabase",
                    new SQLCommand(StmtType.G_C_SQL, StmtSubType.G_S_CREATE_DATABASE,
                                   StmtResultType.G_R_NONE, false));
                // The key of this entry contains a space, so it can never equal a key formed by
                // running words together. It is found only by looking up the CREATE_UNKNOWN
                // constant itself, which gives G_C_SQL, G_S_CREATE_UNKNOWN, G_R_NONE and false.
                put(SQLStatementTypes.CREATE_UNKNOWN,
                    new SQLCommand(StmtType.G_C_SQL, StmtSubType.G_S_CREATE_UNKNOWN,
                                   StmtResultType.G_R_NONE, false));
                /* END SQL CREATE */


                /* JAVA CREATE */
                // it desnt matter is JAVA OIS or USER
                put("createjava",
                    new SQLCommand(StmtType.G_C_PLSQL, StmtSubType.G_S_CREATE_JAVA,
                                   StmtResultType.G_R_NONE, false));
                // The twelve Java keys, from createjava through createandcompilenoforcejava, all
                // give G_C_PLSQL, G_S_CREATE_JAVA, G_R_NONE and false.
                put("createorreplacejava",
                    new SQLCommand(StmtType.G_C_PLSQL, StmtSubType.G_S_CREATE_JAVA,
                                   StmtResultType.G_R_NONE, false));
                // no force
                put("createnoforcejava",
                    new SQLCommand(StmtType.G_C_PLSQL, StmtSubType.G_S_CREATE_JAVA,
                                   StmtResultType.G_R_NONE, false));
                // noforce comes directly before java in every Java key that has it, for example
                // "createorreplacenoforcejava", so CREATE OR REPLACE NOFORCE JAVA joins to exactly
                // this key.
                put("createorreplacenoforcejava",
                    new SQLCommand(StmtType.G_C_PLSQL, StmtSubType.G_S_CREATE_JAVA,
                                   StmtResultType.G_R_NONE, false));

                // The and-resolve and and-compile forms put their two words after "orreplace" and
                // before any noforce. For example, CREATE OR REPLACE AND COMPILE NOFORCE JAVA
                // joins to "createorreplaceandcompilenoforcejava".
                put("createorreplaceandresolvejava",
                    new SQLCommand(StmtType.G_C_PLSQL, StmtSubType.G_S_CREATE_JAVA,
                                   StmtResultType.G_R_NONE, false));
                put("createorreplaceandcompilejava",
                    new SQLCommand(StmtType.G_C_PLSQL, StmtSubType.G_S_CREATE_JAVA,
                                   StmtResultType.G_R_NONE, false));
                put("createorreplaceandresolvenoforcejava",
                    new SQLCommand(StmtType.G_C_PLSQL, StmtSubType.G_S_CREATE_JAVA,
                                   StmtResultType.G_R_NONE, false));
                put("createorreplaceandcompilenoforcejava",
                    new SQLCommand(StmtType.G_C_PLSQL, StmtSubType.G_S_CREATE_JAVA,
                                   StmtResultType.G_R_NONE, false));

                // These four keys are the and-resolve and and-compile forms without "orreplace",
                // with and without noforce.
                put("createandresolvejava",
                    new SQLCommand(StmtType.G_C_PLSQL, StmtSubType.G_S_CREATE_JAVA,
                                   StmtResultType.G_R_NONE, false));
                put("createandcompilejava",
                    new SQLCommand(StmtType.G_C_PLSQL, StmtSubType.G_S_CREATE_JAVA,
                                   StmtResultType.G_R_NONE, false));
                put("createandresolvenoforcejava",
                    new SQLCommand(StmtType.G_C_PLSQL, StmtSubType.G_S_CREATE_JAVA,
                                   StmtResultType.G_R_NONE, false));
                put("createandcompilenoforcejava",
                    new SQLCommand(StmtType.G_C_PLSQL, StmtSubType.G_S_CREATE_JAVA,
                                   StmtResultType.G_R_NONE, false));

                /* END JAVA CREATE */
                /* CONN  CREATE, This is a in 3 words*/
                put("createconn",
                    new SQLCommand(StmtType.G_C_USERDEFINED, StmtSubType.G_S_CREATE_CONN,
                                   StmtResultType.G_R_NONE, false));
                /* END */
                put("withfunction",
                    new SQLCommand(StmtType.G_C_PLSQL, StmtSubType.G_S_WITH,
                                   StmtResultType.G_R_QUERY, true)); // Need a notion of start multi token, end multitoken to deal with this
                // withfunction and withprocedure are G_C_PLSQL, while the bare "with" below is
                // G_C_SQL. All three share G_S_WITH, G_R_QUERY and true, so StmtType is the only
                // value that separates them.
                put("withprocedure",
                    new SQLCommand(StmtType.G_C_PLSQL, StmtSubType.G_S_WITH,
                                   StmtResultType.G_R_QUERY, true)); // Need a notion of start multi token, end multitoken to deal with this
                // "with" is stored here as a single-word key rather than in spaceRequiredTokens,
                // so a lookup of "with" in that map returns null.
                put("with",
                    new SQLCommand(StmtType.G_C_SQL, StmtSubType.G_S_WITH,
                                   StmtResultType.G_R_QUERY,
                                   true)); // Need a notion of start multi token, end multitoken to deal with this

            }
            // Builds each result with the constructor that matches the stored entry's class, so
            // the "set" entry comes back as a new SQLCompoundCommand and every other entry as a
            // new SQLCommand. Without this test, code that casts the "set" result to
            // SQLCompoundCommand would throw ClassCastException.
            @Override
            public SQLCommand get(Object key) {
                // super.get matches the whole joined key, so "createorreplacepackagebody" is found
                // but "create or replace package body" with spaces is not.
                SQLCommand storedObject = super.get(key);
                              
                // For "set" the instanceof test is true and the compound constructor is used; for
                // a key such as "createtable" it is false and a plain SQLCommand is built. An
                // absent key makes super.get return null, which fails instanceof, so the plain
                // branch is taken.
                return (storedObject instanceof SQLCompoundCommand)?new SQLCompoundCommand(storedObject):new SQLCommand(storedObject);
            }
        };

    // Map of those sqlCommands that are not in the list, when the multi token
    // has been partiallly recognised.
    public static final HashMap<String, SQLCommand> halfRecognizedMultiToken =
        new HashMap<String, SQLCommand>() {
            {

                // "create" here carries the same four values as the CREATE_UNKNOWN entry of
                // multiToken: G_C_SQL, G_S_CREATE_UNKNOWN, G_R_NONE and false.
                put("create", new SQLCommand(StmtType.G_C_SQL, StmtSubType.G_S_CREATE_UNKNOWN,
                                             StmtResultType.G_R_NONE, false));
                // This "set" is a plain SQLCommand typed G_C_SQLPLUS with G_S_SET_UNKNOWN, unlike
                // the G_C_SQL SQLCompoundCommand stored under "set" in multiToken.
                put("set", new SQLCommand(StmtType.G_C_SQLPLUS, StmtSubType.G_S_SET_UNKNOWN,
                                          StmtResultType.G_R_NONE, false));
            }
            // Each call builds a new SQLCommand from the stored entry. Only "create" and "set" are
            // keys in this map, so every other word has no stored entry here.
            @Override
            public SQLCommand get(Object key) {
                SQLCommand storedObject = super.get(key);                
                // Both values here are plain SQLCommand instances, so the SQLCommand constructor
                // keeps their runtime class and no compound test is needed as it is in multiToken.
                return new SQLCommand(storedObject);
            }
        };
}
