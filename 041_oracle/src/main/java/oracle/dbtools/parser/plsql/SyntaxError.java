package oracle.dbtools.parser.plsql;

import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import oracle.dbtools.parser.Cell;
import oracle.dbtools.parser.LexerToken;
import oracle.dbtools.parser.Matrix;
import oracle.dbtools.parser.Parser;

/**
 * Where a parse stopped: the line, its text, a marker under the first token that could not be
 * read, and the terminals that were expected there. Unchecked: the recognizers pass it on from
 * methods that declare no exception (SqlRecognizer.recognize).
 */
public class SyntaxError extends RuntimeException {
    private static final long serialVersionUID = 1L;

    /** The line (from zero) of that token. */
    public final int line;
    public final String code;
    public final String marker;
    /** The offset in the text of the first token that could not be read (its length if none). */
    public final int end;
    /** The column (from zero) of that token in its line. */
    public final int offset;
    private final Set<String> m_suggestions;

    private SyntaxError(int line, String code, String marker, int end, Set<String> suggestions) {
        super("Syntax error at line " + (line + 1) + ": " + code); // the line counted from one, as a reader counts
        this.line = line;
        this.code = code;
        this.marker = marker;
        this.end = end;
        this.offset = marker.length() - 1;
        m_suggestions = suggestions;
    }

    public Set<String> getSuggestions() {
        return m_suggestions;
    }

    /** The error of the text read with the SQL grammar as one of the symbols, or null. */
    public static SyntaxError checkSyntax(String text, String[] symbols) {
        List<LexerToken> tokens = LexerToken.parse(text);
        SqlEarley parser = SqlEarley.getInstance();
        Matrix matrix = new Matrix(parser);
        parser.parse(tokens, matrix);
        return checkSyntax(text, symbols, tokens, parser, matrix);
    }

    /** The error of the text read as a query, or null. */
    public static SyntaxError checkSQLQuerySyntax(String text) {
        return checkSyntax(text, new String[] { "select" });
    }

    /** The message, the line's text, the marker under the place and the terminals expected there. */
    public String getDetailedMessage() {
        return getMessage() + "\n" + code + "\n" + marker
                + (m_suggestions.isEmpty() ? "" : "\nExpected: " + String.join(", ", m_suggestions));
    }

    /**
     * @return null when the tokens parse as one of the symbols (or the parser has no grammar to
     *         check them against), else the error
     */
    public static SyntaxError checkSyntax(String text, String[] symbols, List<LexerToken> tokens, Parser parser, Matrix matrix) {
        if (parser.rules.length == 0) {
            return null;
        }
        Cell all = matrix.get(0, tokens.size());
        for (int i = 0; all != null && i < all.size(); i++) {
            Parser.Tuple rule = parser.rules[all.getRule(i)];
            if (all.getPosition(i) == rule.size()) {
                for (String s : symbols) {
                    if (rule.head == parser.getSymbol(s)) {
                        return null;
                    }
                }
            }
        }
        int y = matrix.lastY();
        Set<String> expected = new TreeSet<String>();
        for (int x : matrix.allXs) {
            Cell cell = matrix.get(x, y);
            for (int i = 0; cell != null && i < cell.size(); i++) {
                Parser.Tuple rule = parser.rules[cell.getRule(i)];
                int pos = cell.getPosition(i);
                if (pos < rule.size() && parser.isTerminal(rule.content(pos))) {
                    expected.add(parser.allSymbols[rule.content(pos)]);
                }
            }
        }
        int offset = y < tokens.size() ? tokens.get(y).begin : text.length();
        int lineStart = text.lastIndexOf('\n', Math.max(0, offset - 1)) + 1;
        if (offset == 0) {
            lineStart = 0;
        }
        int lineEnd = text.indexOf('\n', offset);
        String code = text.substring(lineStart, lineEnd < 0 ? text.length() : lineEnd);
        int lineNo = 0;
        for (int i = 0; i < lineStart; i++) {
            if (text.charAt(i) == '\n') {
                lineNo++;
            }
        }
        return new SyntaxError(lineNo, code, " ".repeat(Math.max(0, offset - lineStart)) + "^", offset, expected);
    }
}
