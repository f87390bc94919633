/*
 * Holds the six texts of one chain node: the step's name, type and program, and the name,
 * condition and comments of the rule that leads to it. They are fixed at construction and read
 * back only through the getters.
 */
package oracle.dbtools.scheduler.editors.chain;

/**
 * What a chain node shows: its step (name, type, program) and the rule that leads to it.
 */
public class ChainNodeData {
    private final String name;
    private final String type;
    private final String program;
    private final String ruleName;
    private final String ruleCondition;
    private final String ruleComments;

    /**
     * No argument is checked, so any of the six may be null, and each getter returns exactly what
     * was passed here.
     */
    public ChainNodeData(String name, String type, String program, String ruleName, String ruleCondition,
                         String ruleComments) {
        this.name = name;
        this.type = type;
        this.program = program;
        this.ruleName = ruleName;
        this.ruleCondition = ruleCondition;
        this.ruleComments = ruleComments;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getProgram() {
        return program;
    }

    public String getRuleName() {
        return ruleName;
    }

    public String getRuleCondition() {
        return ruleCondition;
    }

    public String getRuleComments() {
        return ruleComments;
    }
}
