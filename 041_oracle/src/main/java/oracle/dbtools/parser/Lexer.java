package oracle.dbtools.parser;

import java.util.ArrayList;
import java.util.List;

/**
 * Splits SQL text into tokens ({@link LexerToken}).
 */
public class Lexer {

    /** The tokens of the text without white space and comments. */
    public static List<LexerToken> parse(String text) {
        return LexerToken.parse(text);
    }

    /** The tokens of the text without white space and comments. */
    public List<LexerToken> doParse(String text) {
        return parse(text);
    }

    /** The tokens of the text; with keepWhiteSpace, white space and comments too. */
    public static List<LexerToken> parse(String text, boolean keepWhiteSpace) {
        return LexerToken.parse(text, keepWhiteSpace);
    }

    /**
     * @param keepWhiteSpace true to keep white space and comments as tokens
     * @param lineComment the character that, doubled, starts a comment running to the end of the
     *        line: '-' for "--"; any other (0) reads "--" as two operators
     */
    public static List<LexerToken> parse(String text, boolean keepWhiteSpace, int lineComment) {
        if (lineComment == '-') {
            return LexerToken.parse(text, keepWhiteSpace);
        }
        List<LexerToken> tokens = new ArrayList<LexerToken>();
        for (LexerToken token : LexerToken.parse(text, true)) {
            if (token.type == Token.LINE_COMMENT) {
                tokens.add(new LexerToken("-", Token.OPERATION, token.begin, token.begin + 1));
                tokens.add(new LexerToken("-", Token.OPERATION, token.begin + 1, token.begin + 2));
                for (LexerToken rest : parse(token.content.substring(2), true, lineComment)) {
                    tokens.add(new LexerToken(rest.content, rest.type, rest.begin + token.begin + 2,
                            rest.end + token.begin + 2));
                }
            } else {
                tokens.add(token);
            }
        }
        if (!keepWhiteSpace) {
            tokens.removeIf(t -> t.type == Token.WS || t.type == Token.COMMENT || t.type == Token.LINE_COMMENT);
        }
        return tokens;
    }
}
