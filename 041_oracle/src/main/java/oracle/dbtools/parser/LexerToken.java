package oracle.dbtools.parser;

import java.util.ArrayList;
import java.util.List;

/**
 * A token of SQL text: a word, a number, a quoted string or identifier, an operator, white space
 * or a comment, with its place in the text.
 */
public class LexerToken {
    public String content;
    public Token type;
    public final int begin;
    public final int end;

    public LexerToken(String content, Token type, int begin, int end) {
        this.content = content;
        this.type = type;
        this.begin = begin;
        this.end = end;
    }

    public LexerToken(String content, int begin, int end, Token type) {
        this(content, type, begin, end);
    }

    /**
     * Whether two texts have the same tokens, white space and comments aside; words and names
     * compare without case, quoted strings exactly.
     */
    public static boolean equals(String text1, String text2) {
        List<LexerToken> t1 = parse(text1 == null ? "" : text1);
        List<LexerToken> t2 = parse(text2 == null ? "" : text2);
        if (t1.size() != t2.size()) {
            return false;
        }
        for (int i = 0; i < t1.size(); i++) {
            LexerToken a = t1.get(i), b = t2.get(i);
            if (a.type == Token.QUOTED_STRING ? !a.content.equals(b.content) : !a.content.equalsIgnoreCase(b.content)) {
                return false;
            }
        }
        return true;
    }

    /** The tokens of the text without white space and comments. */
    public static List<LexerToken> parse(String text) {
        return parse(text, false);
    }

    /**
     * @param keepWhiteSpace true to keep white space and comments as tokens, so that the tokens
     *        joined give the text back
     */
    public static List<LexerToken> parse(String text, boolean keepWhiteSpace) {
        return parse(text, keepWhiteSpace, false);
    }

    /**
     * Lexes the text unless the thread is interrupted, when the given exception is thrown (the
     * interruption is taken).
     */
    public static List<LexerToken> parse(String text, boolean keepWhiteSpace, boolean sqlplus, InterruptedException ifInterrupted)
            throws InterruptedException {
        if (Thread.interrupted()) {
            throw ifInterrupted;
        }
        List<LexerToken> tokens = parse(text, keepWhiteSpace, sqlplus);
        if (Thread.interrupted()) {
            throw ifInterrupted;
        }
        return tokens;
    }

    /**
     * The index of the token at the character offset of the text: the first token that ends after
     * it (the number of tokens when none does).
     */
    public static int scanner2parserOffset(List<LexerToken> tokens, int offset) {
        for (int i = 0; i < tokens.size(); i++) {
            if (offset < tokens.get(i).end) {
                return i;
            }
        }
        return tokens.size();
    }

    /** As {@link #scanner2parserOffset(List, int)}. */
    public static int char2lex(List<LexerToken> tokens, int offset) {
        return scanner2parserOffset(tokens, offset);
    }

    /** The token at the character offset (as {@link #char2lex}), or null past the last one. */
    public static LexerToken getTokenAtCharOffset(List<LexerToken> tokens, int offset) {
        int i = char2lex(tokens, offset);
        return i < tokens.size() ? tokens.get(i) : null;
    }

    /** As {@link #parse(String)}: the quote characters given (', " and `) are read as quotes already. */
    public static List<LexerToken> parse(String text, String quotes) {
        return parse(text);
    }

    /** As {@link #parse(String, boolean)}; the lexer options of the last argument change nothing here. */
    public static List<LexerToken> parse(String text, boolean keepWhiteSpace, int options) {
        return parse(text, keepWhiteSpace, false);
    }

    public static List<LexerToken> parse(String text, boolean keepWhiteSpace, boolean sqlplus) {
        List<LexerToken> tokens = new ArrayList<LexerToken>();
        int i = 0;
        int n = text.length();
        while (i < n) {
            char c = text.charAt(i);
            int start = i;
            Token type;
            if (Character.isWhitespace(c)) {
                while (i < n && Character.isWhitespace(text.charAt(i))) {
                    i++;
                }
                type = Token.WS;
            } else if (c == '-' && i + 1 < n && text.charAt(i + 1) == '-') {
                while (i < n && text.charAt(i) != '\n') {
                    i++;
                }
                type = Token.LINE_COMMENT;
            } else if (c == '/' && i + 1 < n && text.charAt(i + 1) == '*') {
                int close = text.indexOf("*/", i + 2);
                i = close < 0 ? n : close + 2;
                type = close < 0 ? Token.INCOMPLETE : Token.COMMENT;
            } else if (c == '\'' || c == '"' || c == '`') {
                i++;
                boolean closed = false;
                while (i < n) {
                    if (text.charAt(i) == c) {
                        if (i + 1 < n && text.charAt(i + 1) == c) {
                            i += 2;
                            continue;
                        }
                        i++;
                        closed = true;
                        break;
                    }
                    i++;
                }
                type = !closed ? Token.INCOMPLETE
                        : c == '\'' ? Token.QUOTED_STRING : c == '"' ? Token.DQUOTED_STRING : Token.BQUOTED_STRING;
            } else if (qQuote(text, i) > 0) { // Oracle's alternative quoting: q'[it's]', nq'!x!'
                int open = qQuote(text, i);
                char delimiter = text.charAt(open);
                int close = text.indexOf(("[({<".indexOf(delimiter) < 0 ? delimiter : "])}>".charAt("[({<".indexOf(delimiter))) + "'", open + 1);
                i = close < 0 ? n : close + 2;
                type = close < 0 ? Token.INCOMPLETE : Token.QUOTED_STRING;
            } else if (Character.isDigit(c)) {
                while (i < n && (Character.isDigit(text.charAt(i)) || text.charAt(i) == '.')) {
                    i++;
                }
                type = Token.DIGITS;
            } else if (Character.isLetter(c) || c == '_' || c == '$' || c == '#') {
                while (i < n && (Character.isLetterOrDigit(text.charAt(i)) || "_$#".indexOf(text.charAt(i)) >= 0)) {
                    i++;
                }
                type = Token.IDENTIFIER;
            } else {
                i++;
                type = Token.OPERATION;
            }
            if (keepWhiteSpace || (type != Token.WS && type != Token.COMMENT && type != Token.LINE_COMMENT)) {
                tokens.add(new LexerToken(text.substring(start, i), type, start, i));
            }
        }
        return tokens;
    }

    /** The place of the delimiter of a q-quoted literal (q'x...x', nq'x...x') starting at i, else -1. */
    private static int qQuote(String text, int i) {
        int q = i + 1 < text.length() && "nN".indexOf(text.charAt(i)) >= 0 ? i + 1 : i;
        return q + 2 < text.length() && "qQ".indexOf(text.charAt(q)) >= 0 && text.charAt(q + 1) == '\''
                && !Character.isWhitespace(text.charAt(q + 2)) ? q + 2 : -1;
    }

    @Override
    public String toString() {
        return content;
    }
}
