/* Stand-in for the IDE platform's RuleEvaluationException: a rule that could not be evaluated. */
package oracle.ide.extension.rules;

public class RuleEvaluationException extends Exception {
  public RuleEvaluationException(String message) {
    super(message);
  }
}
