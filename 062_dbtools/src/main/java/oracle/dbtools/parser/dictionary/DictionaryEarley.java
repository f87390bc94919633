/*
 * Builds one Earley parser for the dictionary grammar and runs it on a sample file. getInstance
 * reads the grammar resource and turns it into a rule set. It wraps that set in an Earley subclass
 * whose identifier test refuses certain keyword symbols, and keeps the result in a static field
 * shared by every caller. main lexes a test file, fills a Matrix through that parser, draws it and
 * builds the parse tree, printing each timing in milliseconds.
 */
package oracle.dbtools.parser.dictionary;

import java.io.IOException;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import oracle.dbtools.parser.Earley;
import oracle.dbtools.parser.Grammar;
import oracle.dbtools.parser.LexerToken;
import oracle.dbtools.parser.Matrix;
import oracle.dbtools.parser.ParseNode;
import oracle.dbtools.parser.RuleTransforms;
import oracle.dbtools.parser.RuleTuple;
import oracle.dbtools.parser.Token;
import oracle.dbtools.parser.Visual;
import oracle.dbtools.util.Service;

public class DictionaryEarley {
  
  
  static Earley instance = null; 

  /**
   * instantiate Earley parser for dictionary
   * 
   * @throws IOException
   */
  public static synchronized Earley getInstance() throws IOException {
    // The parser is built once and reused; the method is synchronized, so two threads arriving
    // together share one fully configured parser.
    if (instance != null)
      return instance;
    // The TreeSet keeps the rules ordered and holds one copy of each tuple that Grammar.grammar
    // adds.
    Set<RuleTuple> rules = new TreeSet<RuleTuple>();
    String input = Service.readFile(DictionaryEarley.class, "dictionary.grammar");
    List<LexerToken> src = LexerToken.parse(input);
    ParseNode root = Grammar.parseGrammarFile(src, input);
    Grammar.grammar(root, src, rules);
    // eliminateEmptyProductions rewrites the rule set in place before the Earley constructor
    // receives it.
    RuleTransforms.eliminateEmptyProductions(rules);
    instance = new Earley(rules, false) {

      // When the parser suspects one of the keywords TABLES, VIEWS, PACKAGES, PROCEDURES,
      // FUNCTIONS or TRIGGERS, the token is never accepted as an identifier, so the keyword
      // reading stands. OTHER is refused only when the next token reads USERS in any case; at the
      // last token there is no next token and this check is skipped. Otherwise a token counts as
      // an identifier only for the identifier symbol, and only if it is a plain identifier or a
      // double-quoted string.
      @Override
      protected boolean isIdentifier(int y, List<LexerToken> src, int symbol, Integer suspect) {
        LexerToken token = src.get(y);
        if (symbolIndexes.get("'TABLES'") == suspect)
          return false;
        if (symbolIndexes.get("'VIEWS'") == suspect)
          return false;
        if (symbolIndexes.get("'PACKAGES'") == suspect)
          return false;
        if (symbolIndexes.get("'PROCEDURES'") == suspect)
          return false;
        if (symbolIndexes.get("'FUNCTIONS'") == suspect)
          return false;
        if (symbolIndexes.get("'TRIGGERS'") == suspect)
          return false;
        if (symbolIndexes.get("'OTHER'") == suspect) {
          if (y + 1 < src.size()) {
            if (src.get(y + 1).content.toUpperCase().equals("USERS"))
              return false;
          }
        }
        return (symbol == identifier && token.type == Token.IDENTIFIER)
            || (symbol == identifier && token.type == Token.DQUOTED_STRING);
      }
    };
    // The flag is set before the instance is returned, so callers only ever get the parser with it
    // already cleared.
    instance.isCaseSensitive = false;
    return instance;
  }

  public static void main(String[] args) throws IOException {
    String input = Service.readFile("src/test/resources/oracle/dbtools/parser/dictionary/hr.dict");
    long t1 = System.nanoTime();
    List<LexerToken> src = LexerToken.parse(input);
    long t2 = System.nanoTime();
    System.out.println("Lex time = " + (t2 - t1) / 1000000);
    Earley earley = getInstance();
    oracle.dbtools.parser.Visual visual = new oracle.dbtools.parser.Visual(src, earley);
    Matrix matrix = new Matrix(earley);
    long t21 = System.nanoTime();
    earley.parse(src, matrix);
    visual.draw(matrix);
    // Each time is a nanoTime difference divided by 1,000,000, so it prints whole milliseconds;
    // the parse time also includes drawing the matrix.
    long t22 = System.nanoTime();
    System.out.println("parse time = " + (t22 - t21) / 1000000);
    t1 = System.nanoTime();
    ParseNode root = earley.forest(src, matrix, true);
    // The tree is printed only for inputs under 1000 tokens: 999 tokens print, 1000 do not.
    if (src.size() < 1000)
      root.printTree();
    t2 = System.nanoTime();
    System.out.println("Reduction time = " + (t2 - t1) / 1000000);
  }

 
}
