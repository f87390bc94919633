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
import oracle.dbtools.parser.plsql.SqlEarley;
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

    @Test
    void aQuotedBarInAGrammarIsATerminalNotTheSeparatorOfAlternatives() throws Exception {
        String text = "concat: name '|' '|' name | name;\n";
        List<LexerToken> tokens = LexerToken.parse(text);
        Set<RuleTuple> rules = new TreeSet<RuleTuple>();
        Grammar.grammar(Grammar.parseGrammarFile(tokens, text), tokens, rules);
        assertEquals(Set.of("concat: name '|' '|' name;", "concat: name;"), rules.stream().map(RuleTuple::toString)
                .collect(java.util.stream.Collectors.toSet()));
    }

    @Test
    void theShippedSqlGrammarReadsStatementsAndABlockAndSaysWhatAnIncompleteQueryLacks() throws Exception {
        SqlEarley sql = SqlEarley.getInstance();
        String script = "create table fruit (name varchar2(20), qty number(5) not null);\n"
                + "select f.name, count(*) from fruit f where qty between 1 and 9 group by f.name order by 2 desc;\n"
                + "declare\n  n number := 0;\nbegin\n  for r in (select name from fruit) loop\n"
                + "    n := n + 1;\n  end loop;\n  if n > 0 then\n    dbms_output.put_line('rows: ' || n);\n  end if;\n"
                + "exception when others then null;\nend;\n/\n"
                // statements a new user types beside those: the highlighter marked them as errors
                + "select * from fruit where qty > 1 order by 1 fetch first 2 rows only;\nselect name from fruit for update;\n"
                + "select level from dual connect by level <= 3;\nselect date '2020-01-31' from dual;\n"
                + "merge into fruit f using (select 'a' name from dual) s on (f.name = s.name)"
                + " when matched then update set qty = 1 when not matched then insert (name) values (s.name);\n"
                + "create sequence s start with 1 increment by 1;\nalter table fruit modify (name varchar2(30) not null);\n"
                + "alter table fruit rename column qty to amount;\ncomment on table fruit is 'fruits';\n"
                + "grant select on fruit to public;\nbegin :n := 42; for i in 1..3 loop null; end loop; end;\n/\n"
                // and the command line's commands of a script (the language server reported them)
                + "prompt loading fruit\nexec dbms_output.put_line('x')\nvar n number\n@other.sql\nspool out.txt\n";
        ParseNode root = new Parsed(script, sql, "sql_statements").getRoot();
        assertTrue(root.descendants().stream().anyMatch(n -> n.contains("plsql_block")));
        SyntaxError e = assertThrows(SyntaxError.class, () -> new Parsed("select name from", sql, "sql_statement"));
        assertTrue(e.getSuggestions().contains("identifier"), e.getSuggestions().toString());
    }
}
