/*
 * Attribute named rel.field whose node is read from the bindings by its full name and which refers
 * to the attribute named by its prefix.
 */
package oracle.dbtools.arbori;

import java.util.Map;

import oracle.dbtools.parser.ParseNode;

class Column extends Attribute {
  String rel;

  public Column(String name) {
    int i = name.indexOf('.');
    this.name = name;
    // The name must contain a dot; rel is the text before the first one.
    rel = name.substring(0, i);
  }

  @Override
  ParseNode navigate(Map<String, ParseNode> result, ParseNode parent) {
    return result.get(name);
  }

  @Override
  Attribute referredTo(Map<String, Attribute> attributes) {
    return attributes.get(rel);
  }

  @Override
  boolean isDependent(String name2, Map<String, Attribute> attributes) {
    if (name2.equals(name)) {
      return true;
    }
    return super.isDependent(name2, attributes);
  }
}
