package oracle.dbtools.parser;

import java.util.List;

import oracle.dbtools.parser.plsql.SyntaxError;

/**
 * A text parsed as one of the given symbols: its tokens and its parse tree. With no symbol the
 * text is only lexed here (a subclass parses it when asked).
 */
public class Parsed {
    /** Draw the parses (subclasses' parsing). */
    public static boolean debug = false;

    protected String input;
    protected List<LexerToken> src;
    protected Earley earley;
    protected ParseNode root;
    /** The symbol the text was parsed as. */
    protected String symbol;
    /** The chart of the parse; a caller done with the tree may drop it. */
    public Matrix matrix;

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
        this.input = input;
        this.src = src;
        this.earley = parser;
        this.symbol = symbol;
        if (symbol == null) {
            return;
        }
        matrix = new Matrix(parser);
        parser.parse(src, matrix);
        SyntaxError error = SyntaxError.checkSyntax(input, new String[] { symbol }, src, parser, matrix);
        if (error != null) {
            throw error;
        }
        root = parser.forest(src, matrix);
    }

    /** A text parsed already: its tokens and its tree. */
    public Parsed(String input, List<LexerToken> src, ParseNode root) {
        this.input = input;
        this.src = src;
        this.root = root;
    }

    public String getInput() {
        return input;
    }

    public List<LexerToken> getSrc() {
        return src;
    }

    public ParseNode getRoot() {
        // a text given without a symbol is parsed (unchecked) when its tree is first asked for
        if (root == null && symbol == null && matrix == null && earley != null && src != null) {
            matrix = new Matrix(earley);
            earley.parse(src, matrix);
            root = earley.forest(src, matrix);
        }
        return root;
    }

    /** Where the text does not read as its symbol, or null (none, or not parsed here). */
    public SyntaxError getSyntaxError() {
        if (matrix == null || symbol == null) {
            return null;
        }
        return SyntaxError.checkSyntax(input, new String[] { symbol }, src, earley, matrix);
    }

    /** The text of the node's tokens as it stands in the input. */
    public String content(ParseNode node) {
        return content(node, node);
    }

    /** The text from the first token of one node to the last token of the other. */
    public String content(ParseNode first, ParseNode last) {
        List<LexerToken> tokens = getSrc();
        if (first.from >= last.to) {
            return "";
        }
        return getInput().substring(tokens.get(first.from).begin, tokens.get(last.to - 1).end);
    }
}
