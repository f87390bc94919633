package oracle.dbtools.parser;

import java.util.List;

import oracle.dbtools.parser.plsql.SyntaxError;

/**
 * A text parsed as one of the given symbols: its tokens and its parse tree.
 */
public class Parsed {
    private final String m_input;
    private final List<LexerToken> m_src;
    private final ParseNode m_root;

    /**
     * @throws SyntaxError when the text does not parse as the symbol
     */
    public Parsed(String input, Earley parser, String symbol) throws SyntaxError {
        this(input, LexerToken.parse(input), parser, symbol);
    }

    /**
     * The text whose tokens are given already.
     *
     * @throws SyntaxError when the text does not parse as the symbol
     */
    public Parsed(String input, List<LexerToken> src, Earley parser, String symbol) throws SyntaxError {
        m_input = input;
        m_src = src;
        Matrix matrix = new Matrix(parser);
        parser.parse(m_src, matrix);
        SyntaxError error = SyntaxError.checkSyntax(input, new String[] { symbol }, m_src, parser, matrix);
        if (error != null) {
            throw error;
        }
        m_root = parser.forest(m_src, matrix);
    }

    public String getInput() {
        return m_input;
    }

    public List<LexerToken> getSrc() {
        return m_src;
    }

    public ParseNode getRoot() {
        return m_root;
    }
}
