package oracle.dbtools.parser;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import oracle.dbtools.parser.plsql.SyntaxError;

/**
 * Reads grammar files. A file is a list of rules
 * <pre>
 *   head: symbol symbol ... | symbol ... ;
 * </pre>
 * where a symbol is a name (another rule's head, identifier, digits, string_literal) or a quoted
 * terminal such as 'SELECT'. The file is parsed with {@link #bnfParser()}, an {@link Earley}
 * parser of this notation; {@link #grammar} turns the tree into rules.
 */
public final class Grammar {
    private static Earley s_bnfParser;

    private Grammar() {
    }

    /** The parser of the grammar notation. */
    public static synchronized Earley bnfParser() {
        if (s_bnfParser == null) {
            Set<RuleTuple> r = new TreeSet<RuleTuple>();
            r.add(new RuleTuple("grammar", new String[] { "rule" }));
            r.add(new RuleTuple("grammar", new String[] { "grammar", "rule" }));
            r.add(new RuleTuple("rule", new String[] { "identifier", "':'", "alternatives", "';'" }));
            r.add(new RuleTuple("alternatives", new String[] { "alternative" }));
            r.add(new RuleTuple("alternatives", new String[] { "alternatives", "'|'", "alternative" }));
            r.add(new RuleTuple("alternative", new String[] { "symbol" }));
            r.add(new RuleTuple("alternative", new String[] { "alternative", "symbol" }));
            r.add(new RuleTuple("symbol", new String[] { "identifier" }));
            r.add(new RuleTuple("symbol", new String[] { "string_literal" }));
            s_bnfParser = new Earley(r);
        }
        return s_bnfParser;
    }

    /** Parses the grammar text (its tokens as {@link LexerToken#parse(String)} gives them). */
    public static ParseNode parseGrammarFile(List<LexerToken> tokens, String text) throws java.io.IOException {
        Earley parser = bnfParser();
        Matrix matrix = new Matrix(parser);
        parser.parse(tokens, matrix);
        SyntaxError error = SyntaxError.checkSyntax(text, new String[] { "grammar" }, tokens, parser, matrix);
        if (error != null) {
            throw new java.io.IOException("Grammar syntax error at line " + (error.line + 1) + ":\n" + error.code + "\n" + error.marker);
        }
        return parser.forest(tokens, matrix);
    }

    /** Adds the rules of the parsed grammar to the set. */
    public static void grammar(ParseNode root, List<LexerToken> tokens, Set<RuleTuple> rules) {
        Earley p = bnfParser();
        // a grammar of one rule: its node holds the symbol rule too, over the rule's own node
        boolean wrapsRule = root.children().size() == 1 && root.children().get(0).contains(p.getSymbol("rule"));
        if (root.contains(p.getSymbol("rule")) && !wrapsRule) {
            rule(root, tokens, rules, p);
            return;
        }
        for (ParseNode child : root.children()) {
            grammar(child, tokens, rules);
        }
    }

    private static void rule(ParseNode rule, List<LexerToken> tokens, Set<RuleTuple> rules, Earley p) {
        String head = tokens.get(rule.from).content;
        List<List<String>> alternatives = new ArrayList<List<String>>();
        for (ParseNode child : rule.children()) {
            if (child.contains(p.getSymbol("alternatives"))) {
                alternatives(child, tokens, alternatives, p);
            }
        }
        for (List<String> alt : alternatives) {
            rules.add(new RuleTuple(head, alt.toArray(new String[0])));
        }
    }

    private static void alternatives(ParseNode node, List<LexerToken> tokens, List<List<String>> out, Earley p) {
        if (node.contains(p.getSymbol("alternative"))) {
            List<String> symbols = new ArrayList<String>();
            for (int i = node.from; i < node.to; i++) {
                symbols.add(tokens.get(i).content);
            }
            out.add(symbols);
            return;
        }
        for (ParseNode child : node.children()) {
            if (child.contains(p.getSymbol("alternatives")) || child.contains(p.getSymbol("alternative"))) {
                alternatives(child, tokens, out, p);
            }
        }
    }
}
