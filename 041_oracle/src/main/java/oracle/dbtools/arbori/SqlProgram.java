package oracle.dbtools.arbori;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import oracle.dbtools.parser.LexerToken;
import oracle.dbtools.parser.ParseNode;
import oracle.dbtools.parser.Parsed;
import oracle.dbtools.parser.plsql.SqlEarley;

/**
 * An arbori program over SQL and PL/SQL parse trees. A query names the grammar symbols of the
 * nodes it wants, one attribute each: its result holds, for every node of the target that derives
 * the first attribute's symbol, the nodes inside it that derive the others.
 */
public class SqlProgram extends Program {
  public SqlProgram() {
  }

  /** The program of the given text over the SQL parser's trees. */
  public SqlProgram(String prg) throws IOException, ScriptException {
    super(SqlEarley.getInstance());
    compile(prg);
  }

  @Override
  protected MaterializedPredicate evalRule(ParseNode rule, Parsed target) {
    List<String> attributes = new ArrayList<String>();
    for (int i = rule.from + 1; i < rule.to && i < programSrc.size(); i++) {
      LexerToken t = programSrc.get(i);
      if (Character.isLetter(t.content.charAt(0)) || t.content.charAt(0) == '_') {
        attributes.add(t.content);
      }
    }
    MaterializedPredicate result = new MaterializedPredicate(attributes);
    if (attributes.isEmpty() || target.getRoot() == null) {
      return result;
    }
    for (ParseNode outer : target.getRoot().descendants()) {
      if (!outer.contains(attributes.get(0))) {
        continue;
      }
      ParseNode[] tuple = new ParseNode[attributes.size()];
      tuple[0] = outer;
      if (fill(outer, attributes, 1, tuple)) {
        result.add(tuple);
      }
    }
    return result;
  }

  private static boolean fill(ParseNode outer, List<String> attributes, int i, ParseNode[] tuple) {
    if (i == attributes.size()) {
      return true;
    }
    for (ParseNode n : outer.descendants()) {
      if (n != outer && n.contains(attributes.get(i))) {
        tuple[i] = n;
        return fill(outer, attributes, i + 1, tuple);
      }
    }
    return false;
  }
}
