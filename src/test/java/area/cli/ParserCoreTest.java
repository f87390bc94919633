package area.cli;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import oracle.dbtools.parser.Earley;
import oracle.dbtools.parser.Grammar;
import oracle.dbtools.parser.LexerToken;
import oracle.dbtools.parser.Matrix;
import oracle.dbtools.parser.ParseNode;
import oracle.dbtools.parser.Parsed;
import oracle.dbtools.parser.RuleTuple;
import oracle.dbtools.parser.plsql.SyntaxError;

import org.junit.jupiter.api.Test;

/** The parser core the script engine's query registry and statement analysis rest on. */
class ParserCoreTest {
    private static final String GRAMMAR = "expr: term | expr '+' term;\nterm: factor | term '*' factor;\n"
            + "factor: identifier | digits | '(' expr ')';\n";

    private static Earley parser() throws Exception {
        List<LexerToken> tokens = LexerToken.parse(GRAMMAR);
        Set<RuleTuple> rules = new TreeSet<RuleTuple>();
        Grammar.grammar(Grammar.parseGrammarFile(tokens, GRAMMAR), tokens, rules);
        assertEquals(7, rules.size());
        return new Earley(rules);
    }

    @Test
    void parsesWithPrecedenceFromTheGrammar() throws Exception {
        Earley earley = parser();
        String text = "a + b * 2";
        List<LexerToken> src = LexerToken.parse(text);
        Matrix m = new Matrix(earley);
        earley.parse(src, m);
        assertNull(SyntaxError.checkSyntax(text, new String[] { "expr" }, src, earley, m));
        ParseNode root = earley.forest(src, m);
        assertEquals(0, root.from);
        assertEquals(5, root.to);
        assertTrue(root.contains("expr"));
        // expr '+' term: the product b * 2 is one part, as the rules' precedence says
        ParseNode product = root.children().get(2);
        assertEquals("b * 2", product.content(src));
        assertTrue(product.contains("term"));
    }

    @Test
    void reportsWhereTheTextStopsParsing() throws Exception {
        Earley earley = parser();
        String text = "(a +\n* b)";
        SyntaxError e = assertThrows(SyntaxError.class, () -> new Parsed(text, earley, "expr"));
        assertEquals(1, e.line);
        assertEquals("^", e.marker.trim());
        assertTrue(e.getSuggestions().contains("identifier"), e.getSuggestions().toString());
        assertNotNull(new Parsed("(a + b) * c", earley, "expr").getRoot());
    }
}
