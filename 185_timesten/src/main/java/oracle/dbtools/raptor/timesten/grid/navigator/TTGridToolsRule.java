/*
 * Rule function that evaluates true only when the JVM's os.name property starts with "Windows";
 * the property is reread on each evaluation, and the result is also kept in the windows field.
 */
package oracle.dbtools.raptor.timesten.grid.navigator;

import java.util.Map;

import oracle.ide.extension.rules.RuleEvaluationContext;
import oracle.ide.extension.rules.RuleEvaluationException;
import oracle.ide.extension.rules.RuleFunction;
import oracle.ide.extension.rules.RuleFunctionParameter;

public class TTGridToolsRule
  extends RuleFunction
{
  private boolean windows;
  private String OS = null;
  
  private String getOsName()
  {
    OS = System.getProperty("os.name");
    return OS;
  }
  
  private boolean isWindows()
  {
    return getOsName().startsWith("Windows");
  }
  
  public boolean evaluate(RuleEvaluationContext paramRuleEvaluationContext, Map<String, RuleFunctionParameter> paramMap)
    throws RuleEvaluationException
  {
    windows = isWindows();
    if (windows) {
      return true;
    }
    return false;
  }
}
