/* Stand-in for the IDE platform's RuleEvaluationContext: the IDE context a rule is evaluated in. */
package oracle.ide.extension.rules;

import oracle.ide.Context;

public class RuleEvaluationContext {
  private final Context context;

  public RuleEvaluationContext(Context context) {
    this.context = context;
  }

}
