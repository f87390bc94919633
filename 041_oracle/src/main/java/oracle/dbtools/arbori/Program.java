package oracle.dbtools.arbori;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.IdentityHashMap;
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
import oracle.dbtools.parser.Token;
import oracle.dbtools.parser.plsql.ParsedSql;
import oracle.dbtools.util.Service;

/**
 * An arbori program: named queries over parse trees. {@link #program} takes the program's own
 * parse (made by {@link #getArboriParser()}), {@link #eval} runs its queries over a parsed text
 * and gives each query's result by name.
 * <p>
 * A program given as text ({@link #compile}) is a list of rules {@code name: formula ;}, or
 * {@code name: formula ->} when the caller's object has a method {@code name(Parsed, Map)} that
 * {@link #eval(Parsed, Object)} calls for each tuple. A formula combines with {@code &}, {@code |},
 * {@code !} and parentheses the atoms {@code [v) symbol}: the node of variable v derives the
 * grammar symbol (or, quoted, is that token); v may be followed by {@code ^} (its parent),
 * {@code -n} or {@code +n} (the n-th sibling before or after it).
 */
public class Program {
  /** Print what the evaluation does. */
  public static boolean debug = false;

  private static Earley s_arboriParser;

  /** The queries of the program by name, as the program text declares them. */
  protected final Map<String, ParseNode> rules = new LinkedHashMap<String, ParseNode>();
  protected List<LexerToken> programSrc;
  protected String programText;

  /** The parser of the texts the program runs over. */
  protected Earley parser;
  private final List<Rule> compiled = new ArrayList<Rule>();

  public Program() {
  }

  public Program(Earley parser) {
    this.parser = parser;
  }

  /** A program whose callbacks are the methods of the object given to eval. */
  public Program(Earley parser, Object callback) {
    this(parser);
  }

  /**
   * The text of a rule file: the resource of that name beside this class, else the file at that
   * path; empty (with a warning) when neither is there.
   */
  public static String getContent(String ruleFile) {
    try {
      if (Program.class.getResource(ruleFile) != null) {
        return Service.readFile(Program.class, ruleFile);
      }
      return Service.readFile(ruleFile);
    } catch (java.io.IOException e) {
      java.util.logging.Logger.getLogger(Program.class.getName()).warning("arbori: no rule file " + ruleFile);
      return "";
    }
  }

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
      // no parse of the notation (its grammar is not there): the rules are read from the text
      try {
        compile(input);
      } catch (ScriptException e) {
        compiled.clear();
        throw new IllegalStateException(e.getMessage(), e);
      }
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
    if (!compiled.isEmpty()) {
      try {
        return eval(target, null);
      } catch (ScriptException e) {
        throw new IllegalStateException(e.getMessage(), e);
      }
    }
    Map<String, MaterializedPredicate> out = new LinkedHashMap<String, MaterializedPredicate>();
    for (Map.Entry<String, ParseNode> rule : rules.entrySet()) {
      out.put(rule.getKey(), evalRule(rule.getValue(), target));
    }
    return out;
  }

  /** The tuples of nodes of the target that satisfy the query; none in a program of text rules. */
  protected MaterializedPredicate evalRule(ParseNode rule, Parsed target) {
    return new MaterializedPredicate(new ArrayList<String>());
  }

  public void compile(String prg, Object callback) throws ScriptException {
    compile(prg);
  }

  /** Reads the program's rules from its text. */
  public void compile(String prg) throws ScriptException {
    programText = prg;
    List<LexerToken> src = LexerToken.parse(prg);
    int[] pos = { 0 };
    while (pos[0] < src.size()) {
      LexerToken name = src.get(pos[0]++);
      if (name.type != Token.IDENTIFIER && name.type != Token.DQUOTED_STRING) {
        throw new ScriptException("Rule name expected at '" + name.content + "'");
      }
      expect(src, pos, ":", name.content);
      Rule rule = new Rule(name.content);
      rule.formula = disjunction(src, pos, rule);
      if (is(src, pos[0], "-") && is(src, pos[0] + 1, ">")) {
        pos[0] += 2;
        rule.callback = true;
        if (is(src, pos[0], ";")) {
          pos[0]++;
        }
      } else {
        expect(src, pos, ";", name.content);
      }
      if (rule.variables.isEmpty()) {
        // a rule of rule references only: the variables the referenced rules share
        for (Rule r : rule.references) {
          if (rule.variables.isEmpty()) {
            rule.variables.addAll(r.variables);
          } else {
            rule.variables.retainAll(r.variables);
          }
        }
      }
      compiled.add(rule);
    }
  }

  /**
   * Runs the rules over the parsed text; for each tuple of a rule ending in {@code ->} calls the
   * callback's method of the rule's name with the text and the tuple (variable to node).
   */
  public Map<String, MaterializedPredicate> eval(Parsed target, Object callback) throws ScriptException {
    Map<String, MaterializedPredicate> out = new LinkedHashMap<String, MaterializedPredicate>();
    ParseNode root;
    if (target instanceof ParsedSql) {
      try {
        root = ((ParsedSql) target).parse();
      } catch (InterruptedException e) {
        Thread.currentThread().interrupt();
        return out;
      }
    } else {
      root = target.getRoot();
    }
    if (root == null) {
      return out;
    }
    Map<ParseNode, Boolean> seen = new IdentityHashMap<ParseNode, Boolean>();
    List<ParseNode> nodes = new ArrayList<ParseNode>();
    for (ParseNode n : root.descendants()) {
      if (seen.put(n, Boolean.TRUE) == null) {
        nodes.add(n);
      }
    }
    for (Rule rule : compiled) {
      rule.result = new ArrayList<Map<String, ParseNode>>();
      fill(rule, 0, new LinkedHashMap<String, ParseNode>(), nodes, target);
      MaterializedPredicate relation = new MaterializedPredicate(rule.variables);
      for (Map<String, ParseNode> tuple : rule.result) {
        ParseNode[] values = new ParseNode[rule.variables.size()];
        for (int i = 0; i < values.length; i++) {
          values[i] = tuple.get(rule.variables.get(i));
        }
        relation.add(values);
      }
      out.put(rule.name, relation);
      if (!rule.callback || callback == null) {
        continue;
      }
      Method method = null;
      for (Method m : callback.getClass().getMethods()) {
        if (m.getName().equals(rule.name) && m.getParameterCount() == 2) {
          method = m;
        }
      }
      if (method == null) {
        continue;
      }
      method.setAccessible(true);
      for (Map<String, ParseNode> tuple : rule.result) {
        try {
          method.invoke(callback, target, tuple);
        } catch (InvocationTargetException e) {
          if (e.getCause() instanceof RuntimeException) {
            throw (RuntimeException) e.getCause();
          }
          if (e.getCause() instanceof Error) {
            throw (Error) e.getCause();
          }
          throw new RuntimeException(e.getCause());
        } catch (IllegalAccessException e) {
          throw new ScriptException("Can't call " + rule.name + ": " + e.getMessage());
        }
      }
    }
    return out;
  }

  private static void fill(Rule rule, int i, Map<String, ParseNode> tuple, List<ParseNode> nodes, Parsed target) {
    if (i == rule.variables.size()) {
      if (rule.formula.holds(tuple, target)) {
        rule.result.add(new LinkedHashMap<String, ParseNode>(tuple));
      }
      return;
    }
    for (ParseNode n : nodes) {
      tuple.put(rule.variables.get(i), n);
      fill(rule, i + 1, tuple, nodes, target);
    }
    tuple.remove(rule.variables.get(i));
  }

  private static boolean is(List<LexerToken> src, int i, String token) {
    return i < src.size() && token.equals(src.get(i).content);
  }

  private static void expect(List<LexerToken> src, int[] pos, String token, String rule) throws ScriptException {
    if (!is(src, pos[0], token)) {
      throw new ScriptException("'" + token + "' expected in rule " + rule
          + (pos[0] < src.size() ? " at '" + src.get(pos[0]).content + "'" : " at the end"));
    }
    pos[0]++;
  }

  private Formula disjunction(List<LexerToken> src, int[] pos, Rule rule) throws ScriptException {
    Formula left = conjunction(src, pos, rule);
    while (is(src, pos[0], "|")) {
      pos[0]++;
      Formula l = left, r = conjunction(src, pos, rule);
      left = (t, p) -> l.holds(t, p) || r.holds(t, p);
    }
    return left;
  }

  private Formula conjunction(List<LexerToken> src, int[] pos, Rule rule) throws ScriptException {
    Formula left = unary(src, pos, rule);
    while (is(src, pos[0], "&")) {
      pos[0]++;
      Formula l = left, r = unary(src, pos, rule);
      left = (t, p) -> l.holds(t, p) && r.holds(t, p);
    }
    return left;
  }

  /**
   * An atom: {@code !f}, {@code (f)}, {@code [v) symbol}, {@code v = w} (the same node), a
   * comparison of positions ({@code [v} the first token, {@code v)} past the last, each
   * {@code + n} or {@code - n}), the name of an earlier rule (the tuple agrees with one of its
   * tuples), {@code [*[)) v(rule)} (v is a node of the rule inside no other of its nodes) or
   * {@code [)[*) v(rule)} (v is the node of the rule that ends last).
   */
  private Formula unary(List<LexerToken> src, int[] pos, Rule rule) throws ScriptException {
    if (pos[0] >= src.size()) {
      throw new ScriptException("Formula expected at the end of rule " + rule.name);
    }
    LexerToken token = src.get(pos[0]);
    String t = token.content;
    if ("!".equals(t)) {
      pos[0]++;
      Formula f = unary(src, pos, rule);
      return (tuple, p) -> !f.holds(tuple, p);
    }
    if ("(".equals(t)) {
      pos[0]++;
      Formula f = disjunction(src, pos, rule);
      expect(src, pos, ")", rule.name);
      return f;
    }
    if (is(src, pos[0], "[") && is(src, pos[0] + 1, "*") && is(src, pos[0] + 2, "[")
        && is(src, pos[0] + 3, ")") && is(src, pos[0] + 4, ")")) {
      pos[0] += 5;
      return aggregate(src, pos, rule, true);
    }
    if (is(src, pos[0], "[") && is(src, pos[0] + 1, ")") && is(src, pos[0] + 2, "[")
        && is(src, pos[0] + 3, "*") && is(src, pos[0] + 4, ")")) {
      pos[0] += 5;
      return aggregate(src, pos, rule, false);
    }
    if ("[".equals(t) && pos[0] + 1 < src.size() && src.get(pos[0] + 1).type == Token.IDENTIFIER) {
      pos[0]++;
      NodeRef ref = nodeRef(src, pos, rule);
      if (!is(src, pos[0], ")")) {
        Position left = offset(src, pos, tuple -> {
          ParseNode n = ref.node(tuple);
          return n == null ? null : n.from;
        });
        return comparison(src, pos, rule, left);
      }
      pos[0]++;
      if (pos[0] >= src.size()) {
        throw new ScriptException("Symbol expected at the end of rule " + rule.name);
      }
      LexerToken symbol = src.get(pos[0]++);
      if (symbol.type == Token.QUOTED_STRING) {
        String word = symbol.content.substring(1, symbol.content.length() - 1);
        return (tuple, p) -> {
          ParseNode n = ref.node(tuple);
          return n != null && (n.contains(symbol.content)
              || n.to == n.from + 1 && p.getSrc().get(n.from).content.equalsIgnoreCase(word));
        };
      }
      return (tuple, p) -> {
        ParseNode n = ref.node(tuple);
        return n != null && n.contains(symbol.content);
      };
    }
    if (token.type == Token.IDENTIFIER) {
      Rule referenced = rule(t);
      if (referenced != null && !is(src, pos[0] + 1, ")") && !is(src, pos[0] + 1, "=")
          && !is(src, pos[0] + 1, "^")) {
        pos[0]++;
        rule.references.add(referenced);
        return (tuple, p) -> {
          for (Map<String, ParseNode> r : referenced.result) {
            if (agree(tuple, r)) {
              return true;
            }
          }
          return false;
        };
      }
      NodeRef ref = nodeRef(src, pos, rule);
      if (is(src, pos[0], "=") && !is(src, pos[0] + 1, "[")) {
        pos[0]++;
        NodeRef other = nodeRef(src, pos, rule);
        return (tuple, p) -> ref.node(tuple) != null && ref.node(tuple) == other.node(tuple);
      }
      expect(src, pos, ")", rule.name);
      Position left = offset(src, pos, tuple -> {
        ParseNode n = ref.node(tuple);
        return n == null ? null : n.to;
      });
      return comparison(src, pos, rule, left);
    }
    throw new ScriptException("Unsupported arbori formula at '" + t + "' in rule " + rule.name);
  }

  private Rule rule(String name) {
    for (Rule r : compiled) {
      if (r.name.equals(name)) {
        return r;
      }
    }
    return null;
  }

  private static boolean agree(Map<String, ParseNode> tuple, Map<String, ParseNode> other) {
    for (Map.Entry<String, ParseNode> e : tuple.entrySet()) {
      if (other.containsKey(e.getKey()) && other.get(e.getKey()) != e.getValue()) {
        return false;
      }
    }
    return true;
  }

  /** v(rule) after {@code [*[))} (outermost) or {@code [)[*)} (last). */
  private Formula aggregate(List<LexerToken> src, int[] pos, Rule rule, boolean outermost) throws ScriptException {
    if (pos[0] >= src.size() || src.get(pos[0]).type != Token.IDENTIFIER) {
      throw new ScriptException("Variable expected in rule " + rule.name);
    }
    String variable = src.get(pos[0]++).content;
    if (!rule.variables.contains(variable)) {
      rule.variables.add(variable);
    }
    expect(src, pos, "(", rule.name);
    Rule referenced = pos[0] < src.size() ? rule(src.get(pos[0]).content) : null;
    if (referenced == null) {
      throw new ScriptException("Unknown rule in rule " + rule.name);
    }
    pos[0]++;
    expect(src, pos, ")", rule.name);
    return (tuple, p) -> {
      ParseNode n = tuple.get(variable);
      boolean member = false;
      for (Map<String, ParseNode> r : referenced.result) {
        ParseNode m = r.get(variable);
        if (m == n) {
          member = true;
        } else if (m != null && outermost && m.from <= n.from && n.to <= m.to && m.to - m.from > n.to - n.from) {
          return false;
        } else if (m != null && !outermost && (m.to > n.to || m.to == n.to && m.from < n.from)) {
          return false;
        }
      }
      return member;
    };
  }

  private static Position offset(List<LexerToken> src, int[] pos, Position base) {
    if ((is(src, pos[0], "+") || is(src, pos[0], "-")) && pos[0] + 1 < src.size()
        && src.get(pos[0] + 1).type == Token.DIGITS) {
      int shift = Integer.parseInt(src.get(pos[0] + 1).content) * (is(src, pos[0], "-") ? -1 : 1);
      pos[0] += 2;
      return tuple -> {
        Integer b = base.at(tuple);
        return b == null ? null : b + shift;
      };
    }
    return base;
  }

  /** A comparison of the position given with the one that follows. */
  private Formula comparison(List<LexerToken> src, int[] pos, Rule rule, Position left) throws ScriptException {
    String op = pos[0] < src.size() ? src.get(pos[0]++).content : "";
    if (("<".equals(op) || ">".equals(op)) && is(src, pos[0], "=")) {
      op += "=";
      pos[0]++;
    }
    if (!"<".equals(op) && !">".equals(op) && !"=".equals(op) && !"<=".equals(op) && !">=".equals(op)) {
      throw new ScriptException("Comparison expected at '" + op + "' in rule " + rule.name);
    }
    Position right;
    if (is(src, pos[0], "[")) {
      pos[0]++;
      NodeRef ref = nodeRef(src, pos, rule);
      right = offset(src, pos, tuple -> {
        ParseNode n = ref.node(tuple);
        return n == null ? null : n.from;
      });
    } else {
      NodeRef ref = nodeRef(src, pos, rule);
      expect(src, pos, ")", rule.name);
      right = offset(src, pos, tuple -> {
        ParseNode n = ref.node(tuple);
        return n == null ? null : n.to;
      });
    }
    String o = op;
    return (tuple, p) -> {
      Integer l = left.at(tuple), r = right.at(tuple);
      if (l == null || r == null) {
        return false;
      }
      switch (o) {
      case "<": return l < r;
      case ">": return l > r;
      case "<=": return l <= r;
      case ">=": return l >= r;
      default: return l.intValue() == r.intValue();
      }
    };
  }

  /**
   * A variable and what follows it: {@code ^} its parent, {@code -n} / {@code +n} (followed by
   * {@code )}, {@code ^} or another shift) the n-th sibling before / after it.
   */
  private static NodeRef nodeRef(List<LexerToken> src, int[] pos, Rule rule) throws ScriptException {
    if (pos[0] >= src.size() || src.get(pos[0]).type != Token.IDENTIFIER) {
      throw new ScriptException("Variable expected in rule " + rule.name);
    }
    String variable = src.get(pos[0]++).content;
    if (!rule.variables.contains(variable)) {
      rule.variables.add(variable);
    }
    NodeRef ref = tuple -> tuple.get(variable);
    while (pos[0] < src.size()) {
      String t = src.get(pos[0]).content;
      if ("^".equals(t)) {
        pos[0]++;
        NodeRef base = ref;
        ref = tuple -> {
          ParseNode n = base.node(tuple);
          return n == null ? null : n.parent();
        };
      } else if (("-".equals(t) || "+".equals(t)) && pos[0] + 1 < src.size()
          && src.get(pos[0] + 1).type == Token.DIGITS
          && (is(src, pos[0] + 2, ")") || is(src, pos[0] + 2, "^")
              || (is(src, pos[0] + 2, "-") || is(src, pos[0] + 2, "+")) && pos[0] + 3 < src.size()
                  && src.get(pos[0] + 3).type == Token.DIGITS)) { // not the rule's end (->): [v + n there is a position
        int shift = Integer.parseInt(src.get(pos[0] + 1).content) * ("-".equals(t) ? -1 : 1);
        pos[0] += 2;
        NodeRef base = ref;
        ref = tuple -> sibling(base.node(tuple), shift);
      } else {
        break;
      }
    }
    return ref;
  }

  private static ParseNode sibling(ParseNode n, int shift) {
    if (n == null || n.parent() == null) {
      return null;
    }
    List<ParseNode> siblings = n.parent().children();
    int i = siblings.indexOf(n) + shift;
    return 0 <= i && i < siblings.size() ? siblings.get(i) : null;
  }

  private interface Formula {
    boolean holds(Map<String, ParseNode> tuple, Parsed target);
  }

  private interface NodeRef {
    ParseNode node(Map<String, ParseNode> tuple);
  }

  private interface Position {
    Integer at(Map<String, ParseNode> tuple);
  }

  private static class Rule {
    final String name;
    final List<String> variables = new ArrayList<String>();
    final List<Rule> references = new ArrayList<Rule>();
    Formula formula;
    boolean callback;
    List<Map<String, ParseNode>> result = new ArrayList<Map<String, ParseNode>>();

    Rule(String name) {
      this.name = name;
    }
  }
}
