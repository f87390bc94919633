/*
 * Splits a MySQL script into commands for the script runner. next() first tries a grammar-based
 * pass: it lexes and parses the whole raw script once, caches the statement nodes, and returns the
 * next one on each call as an SQLCommand typed from its leading tokens. If that parse fails,
 * bailOut is set, and this call and all later ones fall back to the inherited line-based reader.
 * The fallback uses customFindEndOfStatement whenever a DELIMITER command has changed
 * current_delimiter away from ';'. isMySQL checks a connection's driver name.
 */
package oracle.dbtools.raptor.newscriptrunner;

import java.io.IOException;
import java.io.Reader;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import oracle.dbtools.parser.Lexer;
import oracle.dbtools.parser.ParseNode;
import oracle.dbtools.parser.mysql.MysqlEarley;

public class MySQLScriptParser extends ScriptParser implements IScriptParser {

    public MySQLScriptParser(Reader rdr) {
        super(rdr);
    }

    @Override
    List<ParseNode> statements(ParseNode root) {
        List<ParseNode> ret = new ArrayList<>();
        if (root.contains("sqlStatement")) {
            ret.add(root);
            return ret;
        }
        for (ParseNode child : root.children()) {
            ret.addAll(statements(child));
        }
        return ret;
    }

    /**
     * Index of the statement the grammar pass returns; it starts at -1 so the first call's
     * increment selects 0.
     */
    private int pos = -1;
    static final String DELIMITER = "DELIMITER";
    static final String DEFAULT_DELIMITER = ";";

    @Override
    public ISQLCommand next() throws IOException {
        if (bailOut == null || !bailOut) {
            try {
                pos++;
                String rawSql = getRawSQL();
                // The token list, tree and statement list are built only on the first call and
                // reused afterwards, so later calls only advance pos.
                if (src == null) {
                    src = Lexer.parse(rawSql, false, 0x133);
                }
                if (root == null) {
                    root = new MysqlEarley().parse(src);
                }
                // A non-null topLevel means the parse did not cover the input; the AssertionError
                // reaches the catch below, which switches every later call to the line-based
                // reader.
                if (root.topLevel != null) {
                    throw new AssertionError("Parse Error");
                }
                if (stmts == null) {
                    stmts = statements(root);
                    if (stmts.size() == 0 && 0 < src.size()) {
                        throw new AssertionError("Parse Error");
                    }
                }
                // Once past the last statement, the grammar pass returns null, which ends the
                // script.
                if (stmts.size() <= pos) {
                    return null;
                }
                ParseNode stmt = stmts.get(pos);
                String sql = rawSql.substring(src.get(stmt.from).begin, src.get(stmt.to - 1).end);
                ParseNode next = root.leafAtPos(stmt.to);
                // A procedure followed by a ';' leaf, and a DELIMITER command followed by a
                // delimiter leaf, are widened to include that following token, so their text
                // reaches the terminator.
                if ((stmt.contains("createProcedure") && next != null && next.contains("';'"))
                        || (stmt.contains("utilityStatement") && src.get(stmt.from).content.equalsIgnoreCase("delimiter")
                        && next != null && next.contains("delimiter"))) {
                    sql = rawSql.substring(src.get(stmt.from).begin, src.get(next.to - 1).end);
                }
                // This reads the token after the first token, when there is one; a one-token
                // statement at the end of input uses the first token alone.
                String multitoken = src.get(stmt.from).content.toLowerCase()
                        + (stmt.from + 1 < src.size() ? src.get(stmt.from + 1).content.toLowerCase() : "");
                SQLCommand ret = null;
                try {
                    ret = SQLStatementTypes.multiToken.get(multitoken);
                } catch (Exception e) {
                    ret = SQLStatementTypes.spaceRequiredTokens.get(src.get(stmt.from).content.toLowerCase());
                    if (ret == null) {
                        try {
                            ret = SQLStatementTypes.halfRecognizedMultiToken.get(src.get(stmt.from).content.toLowerCase());
                        } catch (Exception e2) {
                            // we give up on lookup
                        }
                    }
                }
                // When no lookup matched, the text becomes a generic command of unknown subtype,
                // typed G_C_SQL, or G_C_SQLPLUS for administration statements.
                if (ret == null) {
                    ret = new SQLCommand(sql);
                    ret.setStmtType(SQLCommand.StmtType.G_C_SQL);
                    if (stmt.contains("administrationStatement")) {
                        ret.setStmtType(SQLCommand.StmtType.G_C_SQLPLUS);
                    }
                    ret.setStmtSubType(SQLCommand.StmtSubType.G_S_UNKNOWN);
                }
                // EXECUTE becomes G_C_PLSQL with subtype G_S_CALL, and USE is forced to G_C_SQL;
                // the fallback path below applies the same retyping.
                if (ret.getStmtType() == SQLCommand.StmtType.G_C_SQL && ret.getStmtSubType() == SQLCommand.StmtSubType.G_S_EXECUTE) {
                    ret.setStmtType(SQLCommand.StmtType.G_C_PLSQL);
                    ret.setStmtSubType(SQLCommand.StmtSubType.G_S_CALL);
                } else if (ret.getStmtSubType() == SQLCommand.StmtSubType.G_S_USE) {
                    ret.setStmtType(SQLCommand.StmtType.G_C_SQL);
                }
                ret.setOrigSQL(sql);
                ret.setModifiedSQL(sql);
                return ret;
            } catch (AssertionError e) {
                bailOut = true;
            }
        }
        ISQLCommand cmd = null;
        boolean custom_parsing = false;
        // The custom end-of-statement search is needed only when the delimiter is not ';'; the
        // inherited reader handles ';' itself.
        if (current_delimiter.equals(";")) {
            custom_parsing = false;
            customParsing(false);
            cmd = super.next();
        } else {
            custom_parsing = true;
            customParsing(true);
            cmd = super.next();
        }
        if (cmd == null) {
            return null;
        }
        if (cmd.getStmtType() == SQLCommand.StmtType.G_C_SQL && cmd.getStmtSubType() == SQLCommand.StmtSubType.G_S_EXECUTE) {
            cmd.setStmtType(SQLCommand.StmtType.G_C_PLSQL);
            cmd.setStmtSubType(SQLCommand.StmtSubType.G_S_CALL);
        } else if (cmd.getStmtSubType() == SQLCommand.StmtSubType.G_S_DELIMITER && !custom_parsing) {
               String delimiter = getDelimiter(cmd.getSQLOrig());
               if (delimiter != null && delimiter.length() > 0) {
                current_delimiter = delimiter;
               } 
        } else if (cmd.getStmtSubType() == SQLCommand.StmtSubType.G_S_USE) {
            cmd.setStmtType(SQLCommand.StmtType.G_C_SQL);
        }
        return cmd;
    }

    @Override
    public StringBuffer customFindEndOfStatement(String line, BufferedReaderStack reader, SQLCommand stmtProperties) throws IOException {
        StringBuffer currentStatement = new StringBuffer();
        boolean searching = true;
        // A DELIMITER line is a whole statement: 'DELIMITER //' sets current_delimiter to '//',
        // and the trailing-delimiter step below then cuts the text to 'DELIMITER ' and records
        // '//' as its terminator.
        if (stmtProperties.getStmtSubType()== SQLCommand.StmtSubType.G_S_DELIMITER) {
             String delimiter = getDelimiter(line);
             if (delimiter != null && delimiter.length() > 0) {
                current_delimiter = delimiter;
             }
             searching = false;
             currentStatement.append(line + "\n");
        }
        while (searching) {
            // Lines are gathered until one contains the delimiter. With '//', the line 'END //
            // select 1' ends the statement as 'END ' and hands back ' select 1' as leftover for
            // the next statement; end of input ends the statement with whatever was gathered.
            int indexOfDelimiter = line.indexOf(current_delimiter);
            if (indexOfDelimiter == -1) {
                // no end of statement
                searching = true;
                currentStatement.append(line + "\n");
                line = reader.readline(true, false, null, true, stateInitial());
                m_readerLineCnt++;
                if (line == null) {
                    searching = false;
                }
            } else {
                searching = false;
                currentStatement.append(line.substring(0, indexOfDelimiter) + "\n");
                setLeftOver(line.substring(indexOfDelimiter + current_delimiter.length()));
            }
        }
        stmtProperties.setOrigStartLine(m_readerLineStartCnt);
        stmtProperties.setOrigEndLine(m_readerLineCnt);

        // Strip a trailing delimiter and record it as the statement terminator
         if(currentStatement.toString().trim().endsWith(current_delimiter) && currentStatement.length()>1)
             {     
                 String s = currentStatement.substring(0, currentStatement.lastIndexOf(current_delimiter) );
                 currentStatement = new StringBuffer(s);
                 stmtProperties.setStatementTerminator(current_delimiter);      
             }   
        return currentStatement;
    }
 
    /**
     * Drops as many leading characters of the trimmed line as the keyword has, without checking
     * them, so 'DELIMITER $$' gives '$$'; the trimmed line must be at least that long.
     */
    private String getDelimiter(String line) {
        return line.trim().substring(DELIMITER.length()).trim();
    }

    /**
     * True only for a non-null connection whose driver name starts with 'MySQL'; an SQLException
     * from the metadata gives false.
     */
    public static boolean isMySQL(Connection conn) {
        try {
            if ((conn != null) && conn.getMetaData().getDriverName().startsWith("MySQL")) {
                return true;
            }
        } catch (SQLException e) {
            return false;
        }
        return false;
    }

    /**
     * Shared by next() and customFindEndOfStatement and kept across calls, so a DELIMITER command
     * affects every later statement until the next one.
     */
    String current_delimiter = DEFAULT_DELIMITER;
}
