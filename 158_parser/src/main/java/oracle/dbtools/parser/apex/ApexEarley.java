/*
 * Tunes two hooks of the base Earley parser for Apex input. isIdentifier lets the grammar's
 * identifier, digits and number symbols accept lexer tokens by token type. isOptimizable refuses
 * optimization for rules headed by array_values, scalar or scalar_value, and for generated rules.
 * The list of heads that are never optimized is filled on the first isOptimizable call, and
 * getInstance always throws AssertionError.
 */
package oracle.dbtools.parser.apex;

import java.io.IOException;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import oracle.arbori.util.Array;
import oracle.dbtools.parser.Earley;
import oracle.dbtools.parser.LexerToken;
import oracle.dbtools.parser.Parseable;
import oracle.dbtools.parser.Parser;
import oracle.dbtools.parser.RuleTuple;
import oracle.dbtools.parser.Token;

/*
 * This version extends Earley parser with Apex specifics
 */
public final class ApexEarley extends Earley implements Parseable {

  private static ApexEarley instance = null;

  /**
   * Matches symbol names ending in an underscore and digits, such as expr_12; isOptimizable treats
   * those heads as generated rules.
   */
  private static final Pattern GENERATED_RULE = //
      Pattern.compile(".*_[0-9]+$");

  private final int arrayValues = getSymbol("array_values");
  private final int number = getSymbol("number");
  private final int scalar = getSymbol("scalar");

  private int[] notOptimizableHeadSymbols;

  ApexEarley(final Set<RuleTuple> rules) {
    super(rules);
  }

  /**
   * The target symbol decides the test at token biasTo: identifier accepts any value-like token
   * type, while digits and number accept only DIGITS tokens.
   */
  @Override
  protected boolean isIdentifier(final int biasTo, final List<LexerToken> tokens,
      final int targetSymbol, final Integer parentSymbol) {
    final LexerToken token = tokens.get(biasTo);
    return targetSymbol == identifier && isValueToken(token)
        || targetSymbol == digits && token.type == Token.DIGITS
        || targetSymbol == number && token.type == Token.DIGITS;
  }

  private static boolean
      isValueToken(final LexerToken token) {
    return token.type == Token.IDENTIFIER
        || token.type == Token.DQUOTED_STRING
        || token.type == Token.QUOTED_STRING
        || token.type == Token.HTML_CODE
        || token.type == Token.UNKNOWN
        ;
  }

  @Override
  protected boolean isOptimizable(final Parser.Tuple tuple, final int preSym, final int mid,
      final int y) {
    // "array_values", "scalar", "scalar_value" are not optimizable
    if (notOptimizableHeadSymbols == null) {
      notOptimizableHeadSymbols = Array.insert(notOptimizableHeadSymbols, arrayValues);
      notOptimizableHeadSymbols = Array.insert(notOptimizableHeadSymbols, scalar);
      notOptimizableHeadSymbols =
          Array.insert(notOptimizableHeadSymbols, getSymbol("scalar_value"));
    }
    // A hit requires the returned slot to hold exactly tuple.head; any other head goes on to the
    // later checks.
    int index = Array.indexOf(notOptimizableHeadSymbols, tuple.head);
    if (notOptimizableHeadSymbols[index] == tuple.head) {
      return false;
    }

    if (GENERATED_RULE.matcher(allSymbols[tuple.head]).matches()) {
      // generated rules are not optimizable
      return false;
    }
    return super.isOptimizable(tuple, preSym, mid, y);
  }

  public static synchronized ApexEarley getInstance() throws IOException {
    throw new AssertionError("Deprecated in favor of APEXLangSecurityAnalyzer");
  }

}
