/*
 * Rule function that accepts or rejects based on the TimesTen instance's major1 and major2 version
 * properties, which are fetched on the first evaluation and cached for later ones.
 */
package oracle.dbtools.raptor.timesten.grid.navigator;

import java.util.Map;
import java.util.Properties;

import oracle.dbtools.raptor.timesten.commands.TTInstanceInformation;
import oracle.ide.extension.rules.RuleEvaluationContext;
import oracle.ide.extension.rules.RuleEvaluationException;
import oracle.ide.extension.rules.RuleFunction;
import oracle.ide.extension.rules.RuleFunctionParameter;

public class TTGridViewRule
  extends RuleFunction
{
  private static final String MAJOR1 = "major1";
  private static final String MAJOR2 = "major2";
  private static final int MIN_SUPPORTED_MAJOR1 = 18;
  private static final int MIN_SUPPORTED_MAJOR2 = 1;
  private static final int MAX_SUPPORTED_MAJOR1 = 26;
  private static final String RELAXED_DRIVER_CHECK_PROP = "oracle.dbtools.raptor.timesten.grid.internal.relaxDriverVersionCheck";
  /**
   * True only when the system property is set to "true", case ignored, as read by
   * Boolean.getBoolean; an unset property or any other value gives false.
   */
  private static final boolean relaxedDV = System.getProperty("oracle.dbtools.raptor.timesten.grid.internal.relaxDriverVersionCheck") == null ? false : Boolean.getBoolean("oracle.dbtools.raptor.timesten.grid.internal.relaxDriverVersionCheck");
  private Properties ttProperties = null;
  
  public boolean evaluate(RuleEvaluationContext paramRuleEvaluationContext, Map<String, RuleFunctionParameter> paramMap)
    throws RuleEvaluationException
  {
    if (ttProperties == null) {
      ttProperties = TTInstanceInformation.getInstance().getInstanceProperties();
    }
    // A missing property gives false, and a non-numeric value throws NumberFormatException from
    // parseInt. A major1 of 26 or more is always rejected, even when relaxed. Below that, relaxed
    // mode accepts anything, and the normal check needs major1 >= 18 and major2 >= 1, so 18.1
    // passes while 18.0 and 11.2 fail.
    if ((ttProperties.containsKey("major1")) && (ttProperties.containsKey("major2")))
    {
      int major1 = Integer.parseInt((String)ttProperties.get("major1"));
      int major2 = Integer.parseInt((String)ttProperties.get("major2"));
      if (major1 >= 26) {
        return false;
      }
      return (relaxedDV) || ((major1 >= 18) && (major2 >= 1));
    }
    return false;
  }
}
