package oracle.dbtools.scheduler.editors.chain;

import java.util.List;

/**
 * One rule of a scheduler chain: its condition (with the step names it uses) and its action (the
 * steps it starts, or END).
 */
public class RuleData {
    private final String owner;
    private final String chainName;
    private final String ruleOwner;
    private final String ruleName;
    private final String condition;
    private final String action;
    private final List<String> conditionList;

    public RuleData(String owner, String chainName, String ruleOwner, String ruleName, String condition,
                    String action, List<String> conditionList) {
        this.owner = owner;
        this.chainName = chainName;
        this.ruleOwner = ruleOwner;
        this.ruleName = ruleName;
        this.condition = condition;
        this.action = action;
        this.conditionList = conditionList;
    }

    public String getRuleName() {
        return ruleName;
    }

    public String getRuleAction() {
        return action == null ? "" : action;
    }

    public List<String> getRuleConditionList() {
        return conditionList;
    }

    /** A rule whose condition is TRUE starts the chain (the create-rule dialog writes it so). */
    public boolean isStartRule() {
        return condition != null && condition.trim().equalsIgnoreCase("TRUE");
    }
}
