package oracle.dbtools.app;

import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import oracle.dbtools.parser.Earley;
import oracle.dbtools.parser.LexerToken;
import oracle.dbtools.parser.RuleTuple;

/**
 * Reads XML text (a plan's OTHER_XML, for instance) into a parse tree: nodes of elements, each a
 * simple tag (&lt;a x="1"/&gt;) or an open tag with its attributes ("equalities"), then the
 * element's nodes or its text ("contents"), then the close tag.
 */
public final class XML2Table {
    private static Earley s_parser;

    private XML2Table() {
    }

    /** The parser of XML text (tokens as {@link LexerToken#parse(String, boolean, int)} gives them). */
    public static synchronized Earley xmlParser() {
        if (s_parser == null) {
            Set<RuleTuple> r = new TreeSet<RuleTuple>();
            r.add(new RuleTuple("nodes", new String[] { "node" }));
            r.add(new RuleTuple("nodes", new String[] { "nodes", "node" }));
            r.add(new RuleTuple("node", new String[] { "simpletag" }));
            r.add(new RuleTuple("node", new String[] { "opentag", "closetag" }));
            r.add(new RuleTuple("node", new String[] { "opentag", "contents", "closetag" }));
            r.add(new RuleTuple("node", new String[] { "opentag", "nodes", "closetag" }));
            r.add(new RuleTuple("simpletag", new String[] { "'<'", "identifier", "'/'", "'>'" }));
            r.add(new RuleTuple("simpletag", new String[] { "'<'", "identifier", "equalities", "'/'", "'>'" }));
            r.add(new RuleTuple("opentag", new String[] { "'<'", "identifier", "'>'" }));
            r.add(new RuleTuple("opentag", new String[] { "'<'", "identifier", "equalities", "'>'" }));
            r.add(new RuleTuple("closetag", new String[] { "'<'", "'/'", "identifier", "'>'" }));
            r.add(new RuleTuple("equalities", new String[] { "equality" }));
            r.add(new RuleTuple("equalities", new String[] { "equalities", "equality" }));
            r.add(new RuleTuple("equality", new String[] { "identifier", "'='", "identifier" }));
            r.add(new RuleTuple("contents", new String[] { "text" }));
            r.add(new RuleTuple("contents", new String[] { "contents", "text" }));
            s_parser = new Earley(r) {
                private final int text = getSymbol("text");

                /** Any token but a tag's angle brackets is text. */
                @Override
                protected boolean isIdentifier(int y, List<LexerToken> toks, int symbol, Integer tokAsSymb) {
                    if (symbol == text) {
                        String c = toks.get(y).content;
                        return !"<".equals(c) && !">".equals(c);
                    }
                    return super.isIdentifier(y, toks, symbol, tokAsSymb);
                }
            };
        }
        return s_parser;
    }
}
