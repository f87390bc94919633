package oracle.dbtools.util;

import java.util.List;
import java.util.logging.Level;

import oracle.dbtools.parser.Cell;
import oracle.dbtools.parser.Earley;
import oracle.dbtools.parser.LexerToken;
import oracle.dbtools.parser.Matrix;
import oracle.dbtools.parser.Parser;
import oracle.dbtools.parser.plsql.SqlEarley;
import oracle.dbtools.parser.plsql.SyntaxError;

public class SqlLocator {
    /**
     * One shared parser instance is used by every call.
     */
    static final SqlEarley earley = SqlEarley.getInstance();
    
    /**
     * Convenient method of locate(int, String, boolean) without syntax check
     */
    public static long locate(int pos, String sql) {
    	return locate(pos, sql, false);
    }
    
    /**
     * Given a pos in the middle of a long sql block, return the offsets of the
     * sub sql containing the pos.
     * @param check If true, check syntax on whole unit 
     * @return (begin, end) pair of the sub sql. If no statement is found, the bounds
     *         between the nearest semicolons around pos
     */
    public static long locate(int pos, String sql, boolean check) {
        List<LexerToken> tokens = LexerToken.parse(sql);
        // pos is a character offset; the chart is indexed by token position, hence the conversion.
        int parser_pos = LexerToken.scanner2parserOffset(tokens, pos);
        
        Matrix cT = new Matrix(earley);
        earley.parse(tokens, cT);
        long range = getStatement(sql, tokens, cT, parser_pos, check);
        
        long whole = Service.lPair(0, sql.length());
        // -1 means no statement covered pos, or check was on and the syntax check failed.
        if(range == -1) {
        	java.util.logging.Logger.getLogger(SqlLocator.class.getName()).log(Level.WARNING, "SqlLocator.getStatement() failed");
            // no statement found. return nearest acceptable statement. 
            // If no semicolons, return whole sql bound
            int lX = 0;
            int lY = sql.length();
            for(LexerToken token : tokens) {
                if(!";".equals(token.content)) continue;
                // Keeps the end of the last semicolon starting before pos and stops at the first
                // semicolon ending after it; e.g. "a;b;c" with pos 2 gives (2, 3).
                if(token.begin < pos) lX = token.end;
                if(pos < token.end) {
                    lY = token.begin;
                    break;
                }
            }
            return Service.lPair(lX, lY); 
        } else {
            // Token range is half-open, so lY-1 is the last token; the result is converted to
            // character offsets.
            return Service.lPair(tokens.get(Service.lX(range)).begin, tokens.get(Service.lY(range)-1).end);
        }
    }

	/**
	 * Return the token range of the statement that covers pos.
	 * @param sql original sql string. Used only for syntax feedback
	 * @param cT Chart returned by Earley.parse()
	 * @param pos relocated to Cell domain by calling LexerToken.scanner2parserOffset(tokens,pos) 
	 * @param check if true check syntax 
	 * @return the token range of the statement as a long pair. Return -1 if no statement covering pos found
	 */
	private static long getStatement(String sql, List<LexerToken> tokens, Matrix cT, int pos, boolean check) {
        if(check) {
            String[] cellTypes = new String[] {"sql_statement", "sql_statements", "sql_stmt"};
            if(SyntaxError.checkSyntax(sql, cellTypes, tokens, SqlEarley.getInstance(), cT) != null) {
                return -1;
            }
        }
		int symbol_statement = SqlEarley.getInstance().getSymbol("sql_statement");
        int symbol_sql_stmt = SqlEarley.getInstance().getSymbol("sql_stmt");
        
		// Walks the chart by diagonals from the widest span inward, so the first match is the
		// largest statement containing pos.
		for(int diag0 = 0, xbase = 0, X = cT.lastY(); diag0 < X; diag0++) {
            for(int diag1 = 0; diag1 < diag0 + 1; diag1++) {
                int lX = xbase + diag1;
                int lY = X + diag1 - diag0;
                // Skips spans not covering pos; lY is exclusive.
                if(pos < lX || lY <= pos) continue;
                Cell cell = cT.get(lX, lY);
                if(cell == null) continue;
                long[] X_tup = cell.getContent();
                for(long tup: X_tup) {
                	int rule = Earley.ruleFromEarleyCell(tup);
                    Parser.Tuple r = SqlEarley.getInstance().rules[rule];
                    if(r.head == symbol_statement || r.head == symbol_sql_stmt) {
                        return Service.lPair(lX, lY);
                    }
                }
            }
        }
        return -1;
	}
	
    public static void main(String[] args) throws Exception {
		String sql = Service.readFile("/EclipseWorkspace/common/common/src/oracle/dbtools/parser/plsql/test.sql");

        List<LexerToken> tokens = LexerToken.parse(sql);
        int pos = 2;
        Matrix cT = new Matrix(earley);
        earley.parse(tokens, cT);        

        long range = getStatement(null, tokens, cT, pos, false);
        
        if(range > -1) {
            System.out.println(sql.substring(tokens.get(Service.lX(range)).begin, tokens.get(Service.lY(range)-1).end));
            return;
        }
        int lX = 0;
        int lY = sql.length();
        pos = 46;
        for(LexerToken token : tokens) {
            if(!";".equals(token.content)) continue;
            if(token.begin < pos) lX = token.end;
            if(pos < token.end) {
                lY = token.begin;
                break;
            }
        }
        System.out.println(sql.substring(lX, lY));
    }
	
	/**
	 * Extracts the raw sql string removing any decorations. Note that
	 * remove trailing semicolon or other special terminators may be
	 * called by subsequent method calls, i.e for processing.
	 */
	public static String extractStmt(int pos, String linesql, String hint) {
		String rawSql;
		// A pos of 0 or less uses the whole text without locating a statement.
		if(0 < pos) {
    		long range = SqlLocator.locate(pos, linesql, true);
    		rawSql = linesql.substring(Service.lX(range), Service.lY(range));
		} else {
		    rawSql = linesql;
		}
		
		rawSql = rawSql.trim(); 
		if (rawSql.endsWith("/") && !rawSql.endsWith("*/")) {
			rawSql = rawSql.substring(0, rawSql.length() - 1);
		}
		if (rawSql.endsWith(";")) {
			rawSql = rawSql.substring(0, rawSql.length() - 1);
		}
		
	    // insert the hint
		return addHint(rawSql, hint);
	}
	
	private static String addHint(String sql, String hint) {
	    // A null hint leaves the text unchanged.
	    if(hint == null) return sql;
        String result = sql;
        for(LexerToken t : LexerToken.parse(sql)) { // only the first token is checked
            if("select".equalsIgnoreCase(t.content)) {
                result = t.content + " /*+ " + hint + " */ " + sql.substring(t.end);
            }
            break;
        }
        return result;
    }
}
