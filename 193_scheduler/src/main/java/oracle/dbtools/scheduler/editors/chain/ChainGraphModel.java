/*
 * Holds the steps and rules of one scheduler chain, read from the database, from which a chain
 * graph is built. addStep puts steps into a map keyed by step name. fillRuleDataList reads rules
 * from a result set and stores each with the names its condition mentions. Both that list and the
 * steps a rule's action names come from getConditionList, a small state machine driven one
 * character at a time. Its current state and its output list are instance fields, so two parses on
 * one model must not overlap.
 */
package oracle.dbtools.scheduler.editors.chain;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class ChainGraphModel implements IJGraphModel {
    /**
     * Step states and rule keywords. Unquoted names that match one of these are dropped from
     * condition lists, while quoted ones are kept.
     */
    private static final String[] reservedWords = new String[] { 
        "NOT_STARTED", "SCHEDULED", "RUNNING", "PAUSED", "STALLED",
        "SUCCEEDED", "FAILED", "STOPPED", "COMPLETED", "AND", "OR", "NOT" };
    /**
     * Copied from the static array when the model is built. getReservedWords hands out that same
     * array, and later changes to it do not reach this set.
     */
    private HashSet<String> reservedSet = new HashSet<String>(Arrays.asList(reservedWords));
    
    private String CHAIN_NAME;
    private HashMap<String, StepData> stepHashMap;
    private List<RuleData> ruleDataList;
    
    /**
     * Nothing in this class adds to this map, so entries arrive only through the map that
     * getChainStepMap returns.
     */
    private HashMap<String, ChainNode> chainStepMap;

    
    
    /**
     * Adds a step, keyed by its name.
     */
    public void addStep(String stepName, 
                            String program_name, 
                            String event_schedule_name, 
                            String stepType, 
                            String owner,
                            String chainName,
                            String programOwner,
                            String skip,
                            String pause,
                            String restartOnFailure) {
        // The name, program, event-schedule name and type are trimmed, with nulls kept as null,
        // and the other values are stored as given. stepName must not be null.
        StepData data = 
            new StepData(stepName.trim(), 
                            (program_name != null ? program_name.trim() : program_name), 
                            (event_schedule_name != null ? event_schedule_name.trim() : event_schedule_name), 
                            (stepType != null ? stepType.trim() : stepType), 
                            owner, chainName,  programOwner, skip, 
                            pause, restartOnFailure);
        // The key is stepName untrimmed while the StepData holds the trimmed name, so a lookup
        // with a parsed name matches only when the given name had no spaces around it.
        stepHashMap.put(stepName, data);
    }
    
    /**
     * Reads every row of the result set into the rule list.
     */
    public void fillRuleDataList(ResultSet resultSet) throws SQLException {
        // Expects the columns owner, chain name, rule owner, rule name, condition, action in that
        // order. The first three are trimmed, so a null in any of them throws, and a null
        // condition throws inside getConditionList.
        while (resultSet.next()) {
            String owner = resultSet.getString(1).trim();
            String chain_name = resultSet.getString(2).trim();
            String ruleOwner = resultSet.getString(3).trim();
            String ruleName = resultSet.getString(4);
            // The condition list is built from the condition column (the rule query's fifth,
            // before the action).
            String condition = resultSet.getString(5);
            List condList = getConditionList(condition);
            // The action text is stored as read, and getStepForRule parses it again later.
            RuleData rule = new RuleData(owner,chain_name,ruleOwner,ruleName,condition,resultSet.getString(6),condList);
            ruleDataList.add(rule);
        }
    }

    /**
     * Returns whether any steps have been loaded.
     */
    public boolean setGraphModel() {
        if (stepHashMap.isEmpty()) {
            return false;
        }
        return true;
    }
    
    public static String[] getReservedWords() {
        return reservedWords;
    }

    public ChainGraphModel(String name) {
        this.CHAIN_NAME = name;
        chainStepMap = new HashMap<String, ChainNode>();
        stepHashMap = new HashMap<String, StepData>();
        ruleDataList = new LinkedList<RuleData>();
    }
    
    public List<StepData> getStepForRule(RuleData rule) {
        String action = rule.getRuleAction();
        // Keeps the action's names that are steps, read as a condition's are: a quoted name whole
        // ("Late Load"; split at its space, it named no step), others in capitals.
        List stepList = new Vector();
        for (String stepName : getConditionList(action)) {
            if (stepHashMap.containsKey(stepName)) {
                StepData step = stepHashMap.get(stepName);
                stepList.add(step);
            }
        }    
        // Steps come back in the order their names first appear in the action, each at most once,
        // because the parse drops repeated names.
        return stepList;
    }
     
    interface Processor {
        void processChar(char ch);
        void enterState(char ch);
        void exitState();
    }
    
    /**
     * The old state exits before the new one enters. Exiting an identifier state is what records
     * the name, so every switch first saves the name just read.
     */
    private void setState(Processor stateProcessor, char ch) {
        if (processor != null) {
            processor.exitState();
        }
        processor = stateProcessor;
        if (processor != null) {
            processor.enterState(ch);
        }
    }
    /**
     * Quotes are stripped from quoted input, and a quoted reserved word such as "FAILED" is still
     * recorded, while FAILED without quotes is skipped. Each name is recorded once, quoted names
     * keep their case, and unquoted names arrive already in capitals.
     */
    private void processIdentifier(String val) {
        if (val.startsWith("\"")) {
            String idStr = val.substring(1, val.length()-1);
            if (reservedSet.contains(idStr)) {
                if (listConditions.contains(idStr)) {
                    return;
                }
                listConditions.add(idStr);
                return;
            }
            val = idStr;
        }
        if (listConditions.contains(val)) {
            return;
        }
        if (reservedSet.contains(val)) {
            return;
        }
        listConditions.add(val);
    }
    
    Processor processor;
    List<String> listConditions;
    Processor inIdentifierProcessor = new Processor() {
        StringBuffer buffer = new StringBuffer();
        // A name starts only with a letter and goes on with letters, digits, _, $ or #. The
        // character that ends it goes only to the next state's enterState, which ignores it, so in
        // step1"X" the quote is used up and X is read as an unquoted name.
        public void processChar(char ch) {
            if (Character.isLetterOrDigit(ch) ||
                ch == '_' || ch == '$' || ch == '#') {
                buffer.append(ch);
            } else {
                setState(notInIdentifierProcessor, ch);
            }
        }
        public void enterState(char val) {
            buffer.setLength(0);
            buffer.append(val);
        }
        public void exitState() {
            processIdentifier(buffer.toString().toUpperCase(java.util.Locale.ROOT));
        }
    };
    
    Processor inQuotedIdentifierProcessor = new Processor() {
        StringBuffer buffer = new StringBuffer();
        // Everything up to the next double quote, spaces included, is taken as written, and both
        // quotes stay in the buffer for processIdentifier to strip.
        public void processChar(char ch) {
            buffer.append(ch);
            if (ch == '"')
                setState(notInIdentifierProcessor, ch);
        }
        public void enterState(char val) {
            buffer.setLength(0);
            buffer.append(val);
        }
        public void exitState() {
            processIdentifier(buffer.toString());
        }
    };
    
    Processor notInIdentifierProcessor = new Processor() {
        public void processChar(char ch) {
            if (Character.isWhitespace(ch)) {
                
            } else if (ch == '"')
                setState(inQuotedIdentifierProcessor, ch);
            else if (Character.isLetter(ch))
                setState(inIdentifierProcessor, ch);
        }
        public void enterState(char val) {}
        public void exitState() {}
    };
    
    /**
     * Collects the identifiers used in a rule condition; reserved words are
     * skipped unless they are quoted.
     */
    private List<String> getConditionList(String clause) {
        // Each call starts a new list, so lists returned by earlier calls are left unchanged.
        listConditions = new Vector<String>();
        String ruleCond = " " + clause.trim();
        if(ruleCond == null || ruleCond.length()<=0)
            return listConditions;
        // Parsing starts outside any name, and the zero character passed here goes only to an
        // enterState that ignores it.
        setState(notInIdentifierProcessor, (char)0);
        // For example, step1 SUCCEEDED AND "Late Load" COMPLETED yields [STEP1, Late Load].
        for (int i = 0; i < ruleCond.length(); i++) {
            char ch = ruleCond.charAt(i);
            processor.processChar(ch);
        }
        
        // Switching to null exits the last state, so a name that runs to the end of the clause is
        // still recorded.
        setState(null, (char)0);
        return listConditions;
    }
    
    public String getJGraphName() {
        return CHAIN_NAME;
    }

    /**
     * Empties all three collections but keeps the chain name.
     */
    public void clear() {
        ruleDataList.clear();
        chainStepMap.clear();
        stepHashMap.clear();
    }
    
    public Map<String,StepData> getStepDataMap() {
        return stepHashMap;
    }
    
    public List<RuleData> getRuleDataList() {
        return ruleDataList;
    }
    public HashMap<String, ChainNode> getChainStepMap() {
        return chainStepMap;
    }


}
