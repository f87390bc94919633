/*
 * Decides whether one parse node lies within another, for the Arbori predicate written a < b
 * (strict) or a <= b. eval looks both variables up in the current bindings and compares their
 * token spans. isRelated and dependencies report which variables the test links.
 */
package oracle.dbtools.arbori;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.dbtools.parser.LexerToken;
import oracle.dbtools.parser.ParseNode;

class AncestorDescendantNodes extends IdentedPredicate {
  String ancestor;
  String descendant;
  boolean isStrict;

  public AncestorDescendantNodes(String ancestor, String successor,
      boolean isStrict) {
    this.ancestor = ancestor;
    this.descendant = successor;
    this.isStrict = isStrict;
  }

  @Override
  public boolean eval(Map<String, ParseNode> arguments, List<LexerToken> tokens) {
    ParseNode a = getNode(ancestor, arguments);
    if (a == null) {
      return false;
    }
    ParseNode s = getNode(descendant, arguments);
    if (s == null) {
      return false;
    }
    if (isStrict) {
      // Strict containment also rejects the identical span: with a covering 3..8 and s covering
      // 3..8 the non-strict test holds but this one fails, while s at 4..8 passes both.
      return a.from <= s.from && s.to <= a.to
          && (a.from != s.from || s.to != a.to);
    } else {
      return a.from <= s.from && s.to <= a.to;
    }
  }

  @Override
  public String toString() {
    if (isStrict) {
      return ancestor + " < " + descendant;
    } else {
      return ancestor + " <= " + descendant;
    }
  }

  @Override
  public void variables(Set<String> out, boolean top) {
    variables(ancestor, out);
    variables(descendant, out);
  }

  @Override
  public Predicate isRelated(String var1, String var2,
      Map<String, Attribute> attributes) {
    Attribute ancestor2 = attributes.get(ancestor);
    Attribute descendant2 = attributes.get(descendant);
    // Either variable may match either side, so the pair counts as related whatever order it is
    // asked in.
    if (ancestor2.isDependent(var1, attributes)
        && descendant2.isDependent(var2, attributes)) {
      return this;
    }
    if (descendant2.isDependent(var1, attributes)
        && ancestor2.isDependent(var2, attributes)) {
      return this;
    }
    return null;
  }

  @Override
  public Map<String, Boolean> dependencies() {
    Map<String, Boolean> result = new HashMap<>();
    // Only a name with a dot after its first character adds its prefix, so "t.col" gives t; a
    // plain name adds nothing.
    int a = ancestor.indexOf('.');
    if (0 < a) {
      result.put(ancestor.substring(0, a), true);
    }
    a = descendant.indexOf('.');
    if (0 < a) {
      result.put(descendant.substring(0, a), true);
    }
    return result;
  }
}
