/*
 * Reads the scheduler object in one parsed SQL script into maps that SchedulerDiff compares, with
 * one instance for each side. The constructor runs the Arbori program loaded from the
 * schedulerDiff.arbori resource over the parse, and the evaluator passes each match to the public
 * methods of the anonymous object given to eval. Those callbacks fill the fields: named parameters
 * go to attributes, an enabled match sets isEnabled, and chain step and rule definitions are split
 * by a regex into maps keyed by name. All state is filled during construction.
 */
package oracle.dbtools.extension.project.diff;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.arbori.util.IO;
import oracle.dbtools.arbori.Program;
import oracle.dbtools.arbori.SqlProgram;
import oracle.dbtools.parser.ParseNode;
import oracle.dbtools.parser.Parsed;

public class SchedulerInfo {

    Parsed target;

    /**
     * Keys are lowercased parameter names, and each list holds the texts in match order. The n-th
     * "attribute" entry therefore pairs with the n-th "value" entry when SchedulerDiff reads them
     * by index.
     */
    Map<String, List<String>> attributes = new HashMap<>();

    /**
     * Starts false and is only ever set to true, by the enabled callback; nothing resets it.
     */
    boolean isEnabled = false;

    /**
     * Maps a step name to a map with an "attributes" entry (Map of String to String). When alter
     * calls exist for the step, it also has an "additional_attributes" entry (List of such maps).
     */
    Map<String, Map<String, Object>> chainSteps = new HashMap<String, Map<String, Object>>();

    /**
     * Maps a rule name to a map that holds only an "attributes" entry.
     */
    Map<String, Map<String, Object>> chainRules = new HashMap<>();

    /**
     * Constructor to initialize SchedulerInfo, triggering parsing and populating.
     *
     * @param parsed The parsed SQL object to analyze for scheduler attributes.
     * @throws Exception if parsing or reflection fails critically.
     */
    public SchedulerInfo(Parsed parsed) throws Exception {
        target = parsed;
        String prg = IO.readFile(SchedulerInfo.class, "schedulerDiff.arbori");
        Program program = new SqlProgram(prg);
        // Each callback reads the named nodes of its tuple (name, value or node) with
        // content(target), which gives their text in the script.
        program.eval(target, new Object() {

            public void attributes(Parsed target, Map<String, ParseNode> tuple) {

                // Lowercasing the name lets lookups such as "job_name" match however the script
                // writes it. Values are kept as written, quotes included.
                SchedulerInfo.this.attributes.computeIfAbsent(
                        tuple.get("name").content(target).toLowerCase(), k -> new ArrayList<>()
                ).add(
                        tuple.get("value").content(target)
                );
            }

            public void enabled(Parsed target, Map<String, ParseNode> tuple) {
                // Any match sets the flag; the tuple's contents are not read.
                SchedulerInfo.this.isEnabled = true;
            }

            public void steps_attributes(Parsed target, Map<String, ParseNode> tuple) {
                String stepString = tuple.get("node").content(target);

                Map<String, String> stepAttributes = new HashMap<>();
                // For example, "step_name => 'S1', program_name => 'P1', skip => FALSE" yields
                // step_name=S1, program_name=P1 and skip=FALSE. Quoted values lose their quotes
                // and may hold commas, unquoted ones end at the first comma or whitespace, and a
                // repeated key keeps its last value.
                Pattern pattern = Pattern.compile("(\\w+)\\s*=>\\s*(?:'([^']*)'|([^,\\s]+))"); // Regex to capture
                // key-value pairs where
                // value might be quoted or unquoted
                Matcher matcher = pattern.matcher(stepString);

                while (matcher.find()) {
                    String key = matcher.group(1).trim();
                    // If value is in quotes (group 2), use it; otherwise, use unquoted value
                    // (group 3).
                    String value = matcher.group(2) != null ? matcher.group(2).trim() : matcher.group(3).trim();
                    stepAttributes.put(key, value);
                }

                // The step name becomes the map key and is removed from the attributes, since
                // addChainStep writes step_name itself. Keys keep their case here, unlike in the
                // attributes callback.
                String stepName = stepAttributes.get("step_name");
                stepAttributes.remove("step_name");

                // computeIfAbsent lets this callback and the additional-attributes one run in
                // either order for a step. A second definition of the same step replaces its
                // "attributes" map.
                Map<String, Object> stepObject = SchedulerInfo.this.chainSteps.computeIfAbsent(
                        stepName, k -> new HashMap<>());
                stepObject.put("attributes", stepAttributes);
                SchedulerInfo.this.chainSteps.put(stepName, stepObject);
            }
            
            public void steps_additional_attributes(Parsed target, Map<String, ParseNode> tuple) {
                        String stepString = tuple.get("node").content(target);

                        Map<String, String> stepNewAdditionalAttribute = new HashMap<>();
                        Pattern pattern = Pattern.compile("(\\w+)\\s*=>\\s*(?:'([^']*)'|([^,\\s]+))"); // Regex to capture key-value pairs where value might be quoted or unquoted
                        Matcher matcher = pattern.matcher(stepString);

                        while (matcher.find()) {
                            String key = matcher.group(1).trim();
                            // If value is in quotes (group 2), use it; otherwise, use unquoted value (group 3).
                            String value = matcher.group(2) != null ? matcher.group(2).trim() : matcher.group(3).trim();
                            stepNewAdditionalAttribute.put(key, value);
                        }

                        String stepName = stepNewAdditionalAttribute.get("step_name");
                        stepNewAdditionalAttribute.remove("step_name");

                        Map<String, Object> stepObject = SchedulerInfo.this.chainSteps.computeIfAbsent(stepName, k -> new HashMap<>());
                        // Retrieve or initialize the list for 'additional_attributes' as List<Map<String, String>>
                        List<Map<String, String>> additionalAttributes = (List<Map<String, String>>) stepObject.getOrDefault("additional_attributes", new ArrayList<>());
                        additionalAttributes.add(stepNewAdditionalAttribute);
                        stepObject.put("additional_attributes", additionalAttributes);
                        SchedulerInfo.this.chainSteps.put(stepName, stepObject);
                    }
                    
                     public void rules_attributes(Parsed target, Map<String, ParseNode> tuple) {
                                String ruleString = tuple.get("node").content(target);

                                Map<String, String> ruleAttributes = new HashMap<>();
                                Pattern pattern = Pattern.compile("(\\w+)\\s*=>\\s*(?:'([^']*)'|([^,\\s]+))"); // Regex to capture key-value pairs where value might be quoted or unquoted
                                Matcher matcher = pattern.matcher(ruleString);

                                while (matcher.find()) {
                                    String key = matcher.group(1).trim();
                                    // If value is in quotes (group 2), use it; otherwise, use unquoted value (group 3).
                                    String value = matcher.group(2) != null ? matcher.group(2).trim() : matcher.group(3).trim();
                                    ruleAttributes.put(key, value);
                                }

                                // Works like the step callback: rule_name becomes the key because
                                // addChainRule writes it itself, and a redefined rule replaces its
                                // earlier attributes.
                                String ruleName = ruleAttributes.get("rule_name");
                                ruleAttributes.remove("rule_name");

                                Map<String, Object> ruleObject = SchedulerInfo.this.chainRules.computeIfAbsent(ruleName, k -> new HashMap<>());
                                ruleObject.put("attributes", ruleAttributes);
                                SchedulerInfo.this.chainRules.put(ruleName, ruleObject);
                            }

        }
        );
    }
}
