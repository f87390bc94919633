package oracle.dbtools.app;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.dbtools.parser.LexerToken;
import oracle.dbtools.parser.Token;

/**
 * The SQL formatter. A SQL statement is laid out one clause a line (SELECT, FROM, WHERE, ...),
 * with the clause's items, split at their commas, and the AND/OR conditions indented beneath it;
 * a subquery is laid out the same way, one step deeper. A PL/SQL unit (up to its "/" line) keeps
 * its lines, and a line of a command of the command line (set, prompt, @file, ...) stays as it
 * is. Keywords and identifiers take the case the options name ("kwCase", "idCase"); quoted names,
 * strings and comments are kept. Set inputPos to an offset of the text before format() and read
 * outputPos after it: the same place in the formatted text.
 */
public class Format {
    public enum Case { lower, upper, unchanged }

    public Map<String, Object> options = new HashMap<String, Object>();
    public int inputPos = 0;
    public int outputPos = 0;

    private static final String INDENT = "    ";
    private static final Set<String> KEYWORDS = new HashSet<String>(Arrays.asList((
            "ACCESS ADD ALL ALTER AND ANY AS ASC AUDIT BEGIN BETWEEN BODY BY CASE CHAR CHECK CLOSE CLUSTER COLUMN "
            + "COMMENT COMMIT COMPRESS CONNECT CONSTRAINT CREATE CROSS CURRENT CURSOR DATE DECIMAL DECLARE DEFAULT DELETE "
            + "DESC DISTINCT DROP ELSE ELSIF END EXCEPTION EXCLUSIVE EXISTS EXIT FETCH FILE FIRST FLOAT FOR FOREIGN FROM "
            + "FULL FUNCTION GRANT GROUP HAVING IDENTIFIED IF IMMEDIATE IN INCREMENT INDEX INITIAL INNER INSERT INTEGER "
            + "INTERSECT INTO IS JOIN KEY LEFT LEVEL LIKE LOCK LONG LOOP MATCHED MAXEXTENTS MERGE MINUS MODE MODIFY "
            + "NEXT NOAUDIT NOCOMPRESS NOT NOWAIT NULL NULLS NUMBER OF OFFLINE OFFSET ON ONLINE ONLY OPEN OPTION OR "
            + "ORDER OUTER PACKAGE PCTFREE PRIMARY PRIOR PROCEDURE PUBLIC RAW REFERENCES RENAME REPLACE RESOURCE RETURN "
            + "RETURNING REVOKE RIGHT ROLLBACK ROW ROWID ROWNUM ROWS SELECT SESSION SET SHARE SIZE SMALLINT START "
            + "SUCCESSFUL SYNONYM SYSDATE TABLE THEN TO TRIGGER TRUNCATE TYPE UID UNION UNIQUE UPDATE USER USING "
            + "VALIDATE VALUES VARCHAR VARCHAR2 VIEW WHEN WHENEVER WHERE WHILE WITH").split(" ")));
    /** Words that begin a SQL statement; a line beginning otherwise is a command of the command line. */
    private static final Set<String> STATEMENTS = new HashSet<String>(Arrays.asList((
            "SELECT WITH INSERT UPDATE DELETE MERGE CREATE ALTER DROP GRANT REVOKE TRUNCATE COMMENT COMMIT "
            + "ROLLBACK SAVEPOINT BEGIN DECLARE CALL EXPLAIN LOCK RENAME").split(" ")));
    /** Clauses that begin a line of their own and indent their items. */
    private static final Set<String> CLAUSES = new HashSet<String>(Arrays.asList((
            "SELECT FROM WHERE GROUP ORDER HAVING UNION INTERSECT MINUS VALUES SET UPDATE USING RETURNING "
            + "CONNECT").split(" ")));
    /** Words that begin a join, on a line of their own at the clause's depth. */
    private static final Set<String> JOINS = new HashSet<String>(Arrays.asList("JOIN LEFT RIGHT INNER FULL CROSS OUTER NATURAL".split(" ")));
    private static final Set<String> PLSQL_UNITS = new HashSet<String>(Arrays.asList(
            "PROCEDURE FUNCTION PACKAGE TRIGGER TYPE JAVA".split(" ")));

    public Format() {
        options.put("kwCase", Case.upper);
        options.put("idCase", Case.unchanged);
    }

    public void setOptions(Map<String, Object> options) {
        this.options.putAll(options);
    }

    private enum Mode { BETWEEN, SQL, PLSQL, COMMAND }

    private StringBuilder out;
    private List<LexerToken> tokens;
    /** The parenthesis levels of the current statement: true where the level holds a query. */
    private boolean[] query = new boolean[256];
    /** The parenthesis levels where a BETWEEN waits for its AND. */
    private boolean[] between = new boolean[256];
    private int depth;
    private String clause;
    /** The current unit is a Java source: its words are Java's, kept as they are. */
    private boolean java;

    /** Synchronized: the state of a call is held in fields, and export's workers share one Format. */
    public synchronized String format(String input) throws IOException {
        out = new StringBuilder();
        outputPos = -1;
        tokens = LexerToken.parse(input, true);
        Mode mode = Mode.BETWEEN;
        depth = 0;
        clause = null;
        boolean lineStart = true;
        boolean pendingSpace = false;
        boolean breakNext = false;
        for (int i = 0; i < tokens.size(); i++) {
            LexerToken t = tokens.get(i);
            String word = t.type == Token.IDENTIFIER ? t.content.toUpperCase() : null;
            if (t.type == Token.WS) {
                boolean newline = t.content.indexOf('\n') >= 0;
                if (mode == Mode.SQL && t.content.indexOf('\n') == t.content.lastIndexOf('\n')) {
                    pendingSpace = true;
                    continue;
                }
                if (mode == Mode.SQL) { // a blank line ends the statement, as the command line reads it
                    mode = Mode.BETWEEN;
                }
                if (mode == Mode.COMMAND && newline) {
                    mode = Mode.BETWEEN;
                }
                emit(t, t.content);
                lineStart = newline || lineStart;
                continue;
            }
            if (mode == Mode.BETWEEN) {
                if (lineStart && word != null && STATEMENTS.contains(word)) {
                    mode = isPlsql(i, word) ? Mode.PLSQL : Mode.SQL;
                    depth = 0;
                    between[0] = false;
                    clause = null;
                    pendingSpace = false;
                    breakNext = false;
                } else if (lineStart || t.type == Token.LINE_COMMENT || t.type == Token.COMMENT) {
                    if (t.type != Token.LINE_COMMENT && t.type != Token.COMMENT && !";".equals(t.content)) {
                        mode = Mode.COMMAND;
                        if (word != null) {
                            endAtLine(input, i);
                        }
                    }
                    emit(t, t.content);
                    lineStart = false;
                    continue;
                }
            }
            lineStart = false;
            if (mode == Mode.COMMAND) {
                emit(t, t.content);
                continue;
            }
            if (mode == Mode.PLSQL) {
                emit(t, java ? t.content : cased(t, word));
                if ("/".equals(t.content) && atLineStart(i) && atLineEnd(i)) {
                    mode = Mode.BETWEEN;
                }
                continue;
            }
            // a SQL statement; a "/" line alone ends it too
            if ("/".equals(t.content) && atLineStart(i) && atLineEnd(i)) {
                depth = 0;
                newline(0);
                emit(t, t.content);
                mode = Mode.BETWEEN;
                continue;
            }
            String prev = out.length() > 0 ? String.valueOf(out.charAt(out.length() - 1)) : "";
            boolean afterDot = i > 0 && ".".equals(tokens.get(i - 1).content); // a name's dot: not a number's "1." nor "&col. "
            String before = previousWord(i);
            // FOR UPDATE ends a query and GRANT/REVOKE SELECT names a privilege: neither begins a clause
            if (word != null && !afterDot && (CLAUSES.contains(word) || JOINS.contains(word)) && inQuery()
                    && !(JOINS.contains(word) && JOINS.contains(before)) && !("UPDATE".equals(word) && "FOR".equals(before))
                    && !("SELECT".equals(word) && ("GRANT".equals(before) || "REVOKE".equals(before)))) {
                newline(0);
                clause = word;
                emit(t, cased(t, word));
                breakNext = CLAUSES.contains(word) && !"GROUP".equals(word) && !"ORDER".equals(word)
                        && !"UNION".equals(word) && !"CONNECT".equals(word);
                pendingSpace = !breakNext;
                continue;
            }
            if ("BY".equals(word) && ("GROUP".equals(clause) || "ORDER".equals(clause) || "CONNECT".equals(clause))
                    && clause.equals(previousWord(i))) {
                space();
                emit(t, cased(t, word));
                breakNext = true;
                pendingSpace = false;
                continue;
            }
            if (("ALL".equals(word) || "DISTINCT".equals(word)) && "UNION".equals(clause) && "UNION".equals(previousWord(i))) {
                space();
                emit(t, cased(t, word));
                pendingSpace = false;
                continue;
            }
            if (breakNext) {
                newline(1);
                breakNext = false;
                pendingSpace = false;
            } else if (word != null && ("AND".equals(word) || "OR".equals(word)) && inQuery()
                    && ("WHERE".equals(clause) || "HAVING".equals(clause))) {
                if (between[depth] && "AND".equals(word)) {
                    between[depth] = false;
                } else {
                    newline(1);
                    pendingSpace = false;
                }
            }
            if ("BETWEEN".equals(word) && inQuery() && ("WHERE".equals(clause) || "HAVING".equals(clause))) {
                between[depth] = true;
            }
            if ("(".equals(t.content)) {
                if (pendingSpace) {
                    space();
                }
                emit(t, t.content);
                depth = Math.min(depth + 1, query.length - 1);
                String next = nextWord(i);
                query[depth] = "SELECT".equals(next) || "WITH".equals(next);
                between[depth] = false;
                pendingSpace = false;
                continue;
            }
            if (")".equals(t.content)) {
                if (depth > 0 && query[depth]) {
                    newline(-1);
                }
                emit(t, t.content);
                depth = Math.max(0, depth - 1);
                pendingSpace = true;
                continue;
            }
            if (",".equals(t.content) || ";".equals(t.content)) {
                emit(t, t.content);
                if (";".equals(t.content) && depth == 0) {
                    mode = Mode.BETWEEN;
                    lineStart = false;
                } else if (inQuery() && clause != null) {
                    breakNext = true;
                }
                pendingSpace = true;
                continue;
            }
            if (pendingSpace && !".".equals(t.content) && !afterDot && !"(".equals(prev)) {
                space();
            }
            emit(t, t.type == Token.IDENTIFIER ? cased(t, word) : t.content);
            pendingSpace = false;
            if (t.type == Token.LINE_COMMENT) {
                breakNext = false;
                newline(1);
            }
        }
        if (outputPos < 0 || outputPos > out.length()) {
            outputPos = out.length();
        }
        return out.toString();
    }

    /**
     * A command's line is its own: a quote in it (prompt Let's go) opens no string that runs on
     * into the lines after it; the text after the line is read again.
     */
    private void endAtLine(String input, int i) {
        int eol = input.indexOf('\n', tokens.get(i).begin);
        for (int j = i; eol >= 0 && j < tokens.size() && tokens.get(j).begin < eol; j++) {
            LexerToken s = tokens.get(j);
            if (s.end > eol && s.type != Token.WS) {
                List<LexerToken> relexed = new ArrayList<LexerToken>(tokens.subList(0, j));
                relexed.add(new LexerToken(input.substring(s.begin, eol), s.type, s.begin, eol));
                for (LexerToken r : LexerToken.parse(input.substring(eol), true)) {
                    relexed.add(new LexerToken(r.content, r.type, r.begin + eol, r.end + eol));
                }
                tokens = relexed;
                return;
            }
        }
    }

    /** A CREATE of a program unit (or a Java source), a BEGIN or a DECLARE: kept as a PL/SQL unit ending at its "/" line. */
    private boolean isPlsql(int i, String word) {
        java = false;
        if ("BEGIN".equals(word) || "DECLARE".equals(word)) {
            return true;
        }
        if (!"CREATE".equals(word)) {
            return false;
        }
        for (int j = i + 1, n = 0; j < tokens.size() && n < 5; j++) {
            LexerToken t = tokens.get(j);
            if (t.type == Token.IDENTIFIER) {
                if ("TABLE".equalsIgnoreCase(t.content) || "INDEX".equalsIgnoreCase(t.content)) {
                    return false; // a table's or an index's names follow: no program unit
                }
                if (PLSQL_UNITS.contains(t.content.toUpperCase())) {
                    java = "JAVA".equalsIgnoreCase(t.content);
                    return true;
                }
                n++;
            }
        }
        return false;
    }

    private boolean inQuery() {
        return depth == 0 || query[depth];
    }

    /** The word just before token i, or null where another token stands there. */
    private String previousWord(int i) {
        for (int j = i - 1; j >= 0; j--) {
            LexerToken t = tokens.get(j);
            if (t.type == Token.WS || t.type == Token.COMMENT) {
                continue;
            }
            if (t.type != Token.IDENTIFIER) {
                return null;
            }
            return t.content.toUpperCase();
        }
        return null;
    }

    private String nextWord(int i) {
        for (int j = i + 1; j < tokens.size(); j++) {
            LexerToken t = tokens.get(j);
            if (t.type != Token.WS && t.type != Token.COMMENT && t.type != Token.LINE_COMMENT) {
                return t.type == Token.IDENTIFIER ? t.content.toUpperCase() : null;
            }
        }
        return null;
    }

    private boolean atLineStart(int i) {
        return i == 0 || tokens.get(i - 1).type == Token.WS && tokens.get(i - 1).content.indexOf('\n') >= 0;
    }

    private boolean atLineEnd(int i) {
        return i + 1 >= tokens.size() || tokens.get(i + 1).type == Token.WS && tokens.get(i + 1).content.indexOf('\n') >= 0;
    }

    private String cased(LexerToken t, String word) {
        if (word == null) {
            return t.content;
        }
        Object c = options.get(KEYWORDS.contains(word) ? "kwCase" : "idCase"); // a Case, or its name from a settings file
        if (Case.upper.name().equalsIgnoreCase(String.valueOf(c))) {
            return word;
        }
        return Case.lower.name().equalsIgnoreCase(String.valueOf(c)) ? t.content.toLowerCase() : t.content;
    }

    private void space() {
        if (out.length() > 0 && !Character.isWhitespace(out.charAt(out.length() - 1))) {
            out.append(' ');
        }
    }

    /**
     * Ends the line (unless it is empty) and indents the next one: a query's clauses stand two
     * steps a level deeper than the enclosing query's, their items one step more.
     */
    private void newline(int steps) {
        int end = out.length();
        while (end > 0 && out.charAt(end - 1) == ' ') {
            end--;
        }
        out.setLength(end);
        if (end > 0 && out.charAt(end - 1) != '\n') {
            out.append('\n');
        }
        for (int d = 0; d < 2 * depth + steps; d++) {
            out.append(INDENT);
        }
    }

    private void emit(LexerToken t, String text) {
        if (outputPos < 0 && inputPos < t.end) {
            outputPos = out.length() + Math.max(0, Math.min(inputPos - t.begin, text.length()));
        }
        out.append(text);
    }
}
