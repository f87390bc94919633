package oracle.dbtools.arbori;

import java.util.Map;
import java.util.Set;

import oracle.dbtools.parser.ParseNode;

/**
 * Attribute of an Arbori program.
 * 
 * Evaluation of an attribute extends sets of binding tuples.
 */
abstract class Attribute {
  String name;             // name of this attribute

  
  /**
   * 
   * Helper methods
   * 
   *----------------------------------------------------------------------------------------------------------------------------------*/

  /**
   * Return the predecessor of <code>self</code>'s within a list of children of <code>parent</code>.
   */
  static ParseNode getPredecessor(ParseNode self, ParseNode parent) {
    // Scans the children in order; returns null both when self is the first child and when it is
    // not a child at all.
    ParseNode prior = null;
      for (ParseNode child: parent.children()) {
        if (child == self)
          return prior;
        else
          prior = child;
      }
    return null;
  }
 
  /**
   * Return the successor of <code>self</code>'s within a list of children of <code>parent</code>.
   */
  static ParseNode getSuccessor(ParseNode self, ParseNode parent) {
    // Returns null when self is the last child or not among the children.
    ParseNode prior = null;
      for (ParseNode child: parent.children()) {
        if (prior == self)
          return child;
        else
          prior = child;
      }
    return null;
  }

  /**
   * Return name of parent referred to by attr.
   */
  protected static String referredTo(String attr) {
    // A '<' at index 0 is ignored, since only a positive index counts as a relation.
    int pos = attr.indexOf('<');
    if (0 < pos) {  // attribute with '<' relation: return the referred to name after it
      String postfix = attr.substring(pos + 1).trim();
      // Accepts both "<" and "<=" by dropping a leading '='; throws
      // StringIndexOutOfBoundsException if nothing follows '<'.
      if (postfix.charAt(0) == '=')
        postfix = postfix.substring(1);
      // A referent containing '.' or ']' is not a simple name, so the '=' and suffix rules below
      // are tried instead.
      if (postfix.indexOf('.') < 0 & postfix.indexOf(']') < 0)
        return postfix;  // have simple parent (as opposed to parent[filter]
    }
    // For "a=b" the referent is "b", the text after the first '='.
    pos = attr.indexOf('=');
    if (0 < pos)
      return attr.substring(pos + 1); 
    // For "x^" the referent is "x".
    if (attr.endsWith("^"))
      return attr.substring(0, attr.length() - 1); 
    // Sibling forms such as "x+1" or "x-1" refer to "x".
    if (attr.endsWith("+1")|| attr.endsWith("-1"))
      return attr.substring(0, attr.length() - 2); 
    // For "a.b.c" the referent is "a.b", the text before the last dot.
    pos = attr.lastIndexOf('.');
    if (0 < pos)
      return attr.substring(0, pos); 
    return null;  // is root
  }
  
  /**
   * Returns true iff this attribute depends (by definition) on primaryVar.
   */
  boolean isDependent(String primaryVar, Map<String,Attribute> varDefs) {
    // Walks the chain of referred-to attributes up to the root; it terminates only if that chain
    // has no cycle.
    if (primaryVar.equals(name))
      return true;
    Attribute ref = referredTo(varDefs);
    if (ref == null)
      return false; // the root does not depend on anything
    else
      return ref.isDependent(primaryVar, varDefs);
  }
  
  public String toString() {
    return name;
  }
    
  
  /**
   * 
   * Application
   * 
   *----------------------------------------------------------------------------------------------------------------------------------*/

  /**
   * Evaluate this attribute to set of tuples. 
   * 
   * @param varValues      - mapping from variable names to assigned nodes
   * @param tuples         - a definition of the partial tuples to extend (or test)
   * @param parseNodes     - the parse node
   * @return               - the set of tuples induced by this.
   */  
  abstract Set<Tuple> eval(Map<String, Integer> varValues, Set<Tuple> tuples, ParseNode parseNodes);

  /**
   * Helper for sorting attributes into an order for evaluation.
   * @param   varDefs - mapping from variables to attributes that define them
   * @return  the attribute referred to by <code>this</code>, or null, if <code>this</code> refers to the
   *          root of the tree.
   */
  abstract Attribute referredTo(Map<String, Attribute> varDefs);
  
}
