/* Stand-in for the IDE platform's RuleFunction: a named condition of an extension's manifest
   (menu and view visibility), evaluated with the rule's context and its parameters. */
package oracle.ide.extension.rules;

import java.util.Map;

public abstract class RuleFunction {
  public abstract boolean evaluate(RuleEvaluationContext context, Map<String, RuleFunctionParameter> parameters)
      throws RuleEvaluationException;
}
