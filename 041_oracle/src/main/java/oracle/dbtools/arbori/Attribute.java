package oracle.dbtools.arbori;

import java.util.Map;

import oracle.dbtools.parser.ParseNode;

abstract class Attribute {
  String name;

  /**
   * 
   * @param child
   * @param parent
   * @return null if child is not found or does not have a predecessor
   */
  static ParseNode getPredecessor(ParseNode child, ParseNode parent) {
    ParseNode predecessorPrev = null;
    for (ParseNode c1 : parent.children()) {
      if (c1 == child) {
        return predecessorPrev;
      }
      predecessorPrev = c1;
    }
    return null;
  }

  /**
   * 
   * @param child
   * @param parent
   * @return null if child is not found or does not have a successor
   */
  static ParseNode getSuccessor(ParseNode child, ParseNode parent) {
    ParseNode predecessorPrev = null;
    for (ParseNode c1 : parent.children()) {
      if (predecessorPrev == child) {
        return c1;
      }
      predecessorPrev = c1;
    }
    return null;
  }

  /**
   * Name of the attribute which the given one refers to: the part after "=",
   * or the name before a trailing "^" (parent), "+1" (successor), "-1"
   * (predecessor) or the last ".".
   * 
   * @param attributeName
   * @return referred attribute name, else null.
   */
  protected static String referredTo(String attributeName) {
    // "=" is checked first, so "a=b^" refers to "b^"; a leading "=" is ignored.
    int i = attributeName.indexOf('=');
    if (0 < i) {
      return attributeName.substring(i + 1);
    } else if (attributeName.endsWith("^")) {
      return attributeName.substring(0, attributeName.length() - 1);
    } else if (attributeName.endsWith("+1") || attributeName.endsWith("-1")) {
      return attributeName.substring(0, attributeName.length() - 2);
    } else {
      // For "a.b.c" the last dot wins, referring to "a.b".
      int j = attributeName.lastIndexOf('.');
      if (0 < j) {
        return attributeName.substring(0, j);
      }
    }
    return null;
  }

  abstract ParseNode navigate(Map<String, ParseNode> result, ParseNode parent);

  abstract Attribute referredTo(Map<String, Attribute> attributes);

  /**
   * Whether this attribute is the named one or refers to it through its
   * referredTo chain.
   * 
   * @param name2
   *          Name of the attribute looked for.
   * @param attributes
   *          Attributes by name.
   * @return true if dependent
   */
  boolean isDependent(String name2, Map<String, Attribute> attributes) {
    if (name2.equals(name)) {
      return true;
    }

    Attribute p = referredTo(attributes);
    if (null == p) {
      return false;
    } else {
      return p.isDependent(name2, attributes);
    }
  }

  @Override
  public String toString() {
    return name;
  }
}
