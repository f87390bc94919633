package oracle.dbtools.arbori;

import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.dbtools.parser.LexerToken;
import oracle.dbtools.parser.ParseNode;
import oracle.dbtools.parser.Parsed;

/**
 * A condition over variables bound to parse nodes, evaluated per assignment or materialized
 * against a parsed program.
 */
interface Predicate {
  /**
   * Message prefix for a variable that has no assigned node.
   */
  static final String UNASSIGNED_VAR = "unassigned var: ";
  /**
   * Does this predicate hold for the current variable assignment?
   *
   * @param varValues   mapping from variable names to assigned nodes
   * @param nodes       parse trees
   * @param tokens      token streams corresponding to the parse trees
   */
  boolean eval(Map<String, Integer> varValues, ParseNode[] nodes, List<LexerToken> tokens);
  
  /**
   * Materialized predicate - predicate with its arguments satisfying certain properties 
   * @param evaluator  - Arbori program to evaluate it against
   * 
   * @return           - a materialized predicate derived from <code>this</code> predicate. 
   */
  MaterializedPredicate eval(Parsed evaluator);

   
  /**
   * Adds this predicate's variable names into vars; includeBound controls whether bound variables
   * are added as well.
   */
  void variables(Set<String> vars, boolean includeBound);

  /**
   * Obtain signature corresponding to predicate.
   * @param signature - set collecting the signature names
   */
  void signature(Set<String> signature);

  /**
   * Find the variables of this predicate.
   * @return - a map keyed by variable names
   */
  Map<String,Boolean> dependencies();

  /**
   * Find the first related entry.
   * @param target          the name of the target variable
   * @param reference       the name of the reference variable
   * @param varDefs         map holding the definitions of each variable (by name)
   */
  Predicate isRelated(String target, String reference, Map<String, Attribute> varDefs);

  /**
   * Renders this predicate indented by the given amount, for nested output.
   */
  String toString(int indent);
  
  /**
   * Produces a copy of this predicate tied to the given program.
   */
  Predicate copy(Program program);
  
}
