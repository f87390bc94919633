package oracle.dbtools.arbori;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import oracle.dbtools.parser.Earley;
import oracle.dbtools.parser.Grammar;
import oracle.dbtools.parser.LexerToken;
import oracle.dbtools.parser.ParseNode;
import oracle.dbtools.parser.Parsed;
import oracle.dbtools.parser.RuleTuple;
import oracle.dbtools.util.Service;

/**
 * An arbori program: named queries over parse trees. {@link #program} takes the program's own
 * parse (made by {@link #getArboriParser()}), {@link #eval} runs its queries over a parsed text
 * and gives each query's result by name.
 */
public abstract class Program {
  /** Print what the evaluation does. */
  public static boolean debug = false;

  private static Earley s_arboriParser;

  /** The queries of the program by name, as the program text declares them. */
  protected final Map<String, ParseNode> rules = new LinkedHashMap<String, ParseNode>();
  protected List<LexerToken> programSrc;
  protected String programText;

  /**
   * The parser of the arbori notation, over the rules of its grammar (the resource
   * <code>arbori.grammar</code> beside this class); without that resource it has no rules.
   */
  public static synchronized Earley getArboriParser() {
    if (s_arboriParser == null) {
      Set<RuleTuple> rules = new TreeSet<RuleTuple>();
      try {
        String text = Service.readFile(Program.class, "arbori.grammar");
        List<LexerToken> tokens = LexerToken.parse(text);
        Grammar.grammar(Grammar.parseGrammarFile(tokens, text), tokens, rules);
      } catch (Exception e) {
        if (debug) {
          System.err.println("arbori: no grammar: " + e.getMessage());
        }
      }
      s_arboriParser = new Earley(rules);
    }
    return s_arboriParser;
  }

  /**
   * Takes the program from its parse: each query (a node of the symbol "rule" whose first token
   * is its name) is kept by name.
   */
  public void program(ParseNode root, List<LexerToken> src, String input) {
    programText = input;
    programSrc = src;
    if (root == null) {
      return;
    }
    for (ParseNode n : root.descendants()) {
      if (n.contains("rule") && n.from < src.size()) {
        rules.put(src.get(n.from).content, n);
      }
    }
  }

  /** Runs each query of the program over the parsed text; the results by query name. */
  public Map<String, MaterializedPredicate> eval(Parsed target) {
    Map<String, MaterializedPredicate> out = new LinkedHashMap<String, MaterializedPredicate>();
    for (Map.Entry<String, ParseNode> rule : rules.entrySet()) {
      out.put(rule.getKey(), evalRule(rule.getValue(), target));
    }
    return out;
  }

  /** The tuples of nodes of the target that satisfy the query. */
  protected abstract MaterializedPredicate evalRule(ParseNode rule, Parsed target);
}
