/*
 * Collects the parts of a parsed type definition by evaluating the Arbori program in
 * typeDiff.arbori against it. The anonymous object's methods receive the matched tuples and fill
 * name, methods, fields, fieldsInAlters and extraAlters, which TypeDiff then reads. The lookup
 * methods compare source text with LexerToken.equals and return the first match, or null when
 * there is none.
 */
package oracle.dbtools.extension.project.diff;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import oracle.arbori.util.IO;
import oracle.dbtools.arbori.Program;
import oracle.dbtools.arbori.SqlProgram;
import oracle.dbtools.parser.LexerToken;
import oracle.dbtools.parser.ParseNode;
import oracle.dbtools.parser.Parsed;

public class TypeInfo {

  /**
   * Source that every content call on the stored nodes reads from.
   */
  Parsed target;
  String name = null;
  List<ParseNode> methods = new LinkedList<ParseNode>();
  List<ParseNode> fields = new LinkedList<ParseNode>();
  /**
   * Maps each field added by an ALTER to its enclosing alter_type node. Keys are ordered by
   * ParseNode's ordering.
   */
  Map<ParseNode, ParseNode> fieldsInAlters = new TreeMap<ParseNode, ParseNode>();
  List<ParseNode> extraAlters = new LinkedList<ParseNode>();

  public TypeInfo(Parsed parsed) throws Exception {
    this.target = parsed;
    String prg = IO.readFile(TypeInfo.class, "typeDiff.arbori");
    Program program = new SqlProgram(prg);

    program.eval(target, new Object() {
          @SuppressWarnings("unused")
          public void typeName(Parsed target, Map<String, ParseNode> tuple) {
            // The first match sets name. Later matches are appended after a dot, so owner and type
            // yield something like HR.ADDR.
            if (name == null) {
              name = tuple.get("node").content(target.getSrc());
            } else {
              name += "." + tuple.get("node").content(target.getSrc());
            }
          }

          @SuppressWarnings("unused")
          public void methods(Parsed target, Map<String, ParseNode> tuple) {
            methods.add(tuple.get("node"));
          }

          @SuppressWarnings("unused")
          public void fields(Parsed target, Map<String, ParseNode> tuple) {
            fields.add(tuple.get("field"));
          }

          @SuppressWarnings("unused")
          public void fieldsInAlters(Parsed target, Map<String, ParseNode> tuple) {
            ParseNode alter = tuple.get("alter^^");
            // When the matched node is not itself labelled alter_type, its direct parent is used,
            // one level only.
            if (!alter.contains("alter_type")) {
              alter = alter.parent();
            }
            fieldsInAlters.put(tuple.get("field"), alter);
          }

          @SuppressWarnings("unused")
          public void extraAlters(Parsed target, Map<String, ParseNode> tuple) {
            extraAlters.add(tuple.get("node"));
          }

        });
  }

  /**
   * Scans the fields added by alters in key order and returns the first one whose text equals
   * field.
   */
  ParseNode findInAlters(String field) {
    for (ParseNode n : fieldsInAlters.keySet()) {
      if (LexerToken.equals(target.content(n), field)) {
        return n;
      }
    }
    return null;
  }

  /**
   * Same text match as findInAlters, but over the fields of the type body in the order they were
   * collected.
   */
  ParseNode findInFields(String field) {
    for (ParseNode n : this.fields) {
      if (LexerToken.equals(target.content(n), field)) {
        return n;
      }
    }
    return null;
  }

  /**
   * Takes the text of the first descendant labelled decl_id, or returns null when there is none.
   */
  String methodName(ParseNode node) {
    for (ParseNode desc : node.descendants()) {
      if (desc.contains("decl_id")) {
        return desc.content(target.getSrc());
      }
    }
    return null;
  }

}
