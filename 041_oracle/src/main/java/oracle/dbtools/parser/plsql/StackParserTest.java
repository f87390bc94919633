/*
 * Parses one trigger source twice with the shared StackParser, once as is and once after expanding
 * the top node, then calls isStmt on every LazyNode enclosing the end of the source; main instead
 * runs the file-driven suite through the inherited test method.
 */
package oracle.dbtools.parser.plsql;

import java.util.List;

import oracle.dbtools.parser.LexerToken;
import oracle.dbtools.parser.ParseNode;

public class StackParserTest extends UnitTest {

  public static void main(String[] arg) throws Exception {
    String name = "stack_parser.test";
    parser = StackParser.getInstance();
    test(name);
  }

  public static void testBug19539907() {
    testBug19539907Impl("CREATE OR REPLACE TRIGGER TRIGGER1 \n"
        + "BEFORE INSERT ON TABLE1 \n"
        + "BEGIN\n"
        + "  NULL;\n"
        + "END;", false);
    testBug19539907Impl("CREATE OR REPLACE TRIGGER TRIGGER1 \n"
        + "BEFORE INSERT ON TABLE1 \n"
        + "BEGIN\n"
        + "  NULL;\n"
        + "END;", true);
  }

  private static void testBug19539907Impl(String sql, boolean expandLazy) {
    List<LexerToken> tokens = LexerToken.parse(sql);
    LazyNode top = StackParser.getInstance().parse(tokens);
    if (expandLazy) {
      top.expand();
    }
    // Maps the end-of-text character offset to a token offset, so ancestors yields the nodes
    // enclosing the last token.
    int k = LexerToken.scanner2parserOffset(tokens, sql.length());
    for (ParseNode pn : top.ancestors(k)) {
      if (!(pn instanceof LazyNode)) {
        continue;
      }
      LazyNode node = (LazyNode) pn;
      try {
        // With assertions enabled, only the expanded tree's node starting at token 9 may throw
        // ClassCastException; any other node must return normally.
        node.isStmt(top);
        assert !expandLazy || 9 != pn.from;
      } catch (ClassCastException e) {
        e.printStackTrace();
        assert expandLazy && 9 == pn.from;
      }
    }
  }
}
