/*
 * Parses a sample SQL file with an Earley parser built from a grammar resource and prints the
 * resulting tree. instantiateParser must run first. It reads sql_fragment.grammar with the BNF
 * parser, collects the rules into the static set and stores the parser in a static field. main
 * then uses that parser to fill a Matrix and build the forest.
 */
package oracle.dbtools.parser.translation;

import java.io.IOException;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import oracle.dbtools.parser.Cell;
import oracle.dbtools.parser.Earley;
import oracle.dbtools.parser.Grammar;
import oracle.dbtools.parser.Lexer;
import oracle.dbtools.parser.LexerToken;
import oracle.dbtools.parser.Matrix;
import oracle.dbtools.parser.ParseNode;
import oracle.dbtools.parser.Parsed;
import oracle.dbtools.parser.Parser;
import oracle.dbtools.parser.RuleTuple;
import oracle.dbtools.parser.Token;
import oracle.dbtools.parser.Visual;
import oracle.dbtools.util.Service;

public class Translate {

  public static void main(String[] args) throws Exception {
    instantiateParser();
    String file = "input.sql";
    String input = Service.readFile(Translate.class, file);
    List<LexerToken> src = oracle.dbtools.parser.Lexer.parse(input);
    Matrix matrix = new Matrix(parser);
    // A Visual is attached only for inputs under 1000 tokens, and draw is called only when one was
    // attached.
    if (src.size() < 1000)
      matrix.visual = new Visual(src, parser);
    parser.parse(src, matrix);
    if (matrix.visual != null)
      matrix.visual.draw(matrix);
    ParseNode root = parser.forest(src, matrix, true);
    root.printTree();
  }

  static Earley parser = null;
  static Set<RuleTuple> rules = new TreeSet<RuleTuple>();

  static void instantiateParser() throws IOException {
    Parsed p = new Parsed(Service.readFile(Translate.class, "sql_fragment.grammar"), Grammar.bnfParser(), "grammar");
    Grammar.grammar(p.getRoot(), p.getSrc(), rules);
    parser = new Earley(rules) {

      @Override
      protected boolean isIdentifier(int y, List<LexerToken> src, int symbol, Integer suspect) {
        LexerToken token = src.get(y);
        return (symbol == identifier && token.type == Token.IDENTIFIER)
            || (symbol == identifier && token.type == Token.DQUOTED_STRING);
      }

      /**
       * Prefers a completed "statements" rule when building the tree for a
       * cell; falls back to the default otherwise.
       */
      @Override
      public ParseNode treeForACell(List<LexerToken> src, Matrix m, Cell cell, int x, int y) {
        int rule = -1;
        int pos = -1;
        for (int i = 0; i < cell.size(); i++) {
          rule = cell.getRule(i);
          // Inside this anonymous subclass, rules names the parser's inherited rule array, which
          // hides the static Set of the same name.
          Parser.Tuple t = rules[rule];
          if (t.head == getSymbol("\"statements\"")) {
            pos = cell.getPosition(i);
            // A rule is complete when its position equals the length of its right side, as at
            // position 2 of a two-symbol rule. The first complete statements entry found in the
            // cell is used.
            if (rules[rule].rhs.length == pos) {
              return tree(src, m, x, y, rule, pos);
            }
          }
        }
        return super.treeForACell(src, m, cell, x, y);
      }
    };
    parser.skipRanges = false;
  }
}
