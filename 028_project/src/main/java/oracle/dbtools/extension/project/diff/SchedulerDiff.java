package oracle.dbtools.extension.project.diff;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import oracle.dbtools.parser.plsql.ParsedSql;

/**
 * Builds a DBMS_SCHEDULER PL/SQL block that turns the source object (parsed1) into the target
 * object (parsed2). The kind of object is taken from which name key the source carries.
 */
public class SchedulerDiff extends ObjectDiff {

    SchedulerInfo s1 = null;

    SchedulerInfo s2 = null;

    /**
     * Constructor for SchedulerDiff.
     *
     * @param parsed1 The source ParsedSql.
     * @param parsed2 The target ParsedSql.
     * @throws Exception if there's an issue.
     */
    public SchedulerDiff(ParsedSql parsed1, ParsedSql parsed2) throws Exception {
        super(parsed1, parsed2);
        // Each side is scanned on its own, so both sides pay the cost of reading and evaluating
        // the Arbori program.
        s1 = new SchedulerInfo(parsed1);
        s2 = new SchedulerInfo(parsed2);
    }

    /**
     * Alters the object by comparing details between source and current objects.
     *
     */
    @Override
    public String alters() {
        String name = "";
        // The order of these checks decides the name when several keys are present. A program that
        // also has chain_name falls through to the chain branch, so the chain's name wins over the
        // program's.
        if (s1.attributes.get("schedule_name") != null) {
            name = s1.attributes.get("schedule_name").get(0);
        } else if (s1.attributes.get("program_name") != null && s1.attributes.get("chain_name") == null) {
            name = s1.attributes.get("program_name").get(0);
        } else if (s1.attributes.get("job_name") != null) {
            name = s1.attributes.get("job_name").get(0);
        } else if (s1.attributes.get("job_class_name") != null) {
            name = s1.attributes.get("job_class_name").get(0);
        } else if (s1.attributes.get("group_name") != null) {
            name = s1.attributes.get("group_name").get(0);
        } else if (s1.attributes.get("chain_name") != null) {
            name = s1.attributes.get("chain_name").get(0);
        }

        // These four lists are null when the object has no attribute/value pairs. The helpers
        // below accept null and treat it as "no explicit attributes".
        List<String> sourceAttributes = s1.attributes.get("attribute");
        List<String> currentAttributes = s2.attributes.get("attribute");
        List<String> sourceAttributesValues = s1.attributes.get("value");
        List<String> currentAttributesValues = s2.attributes.get("value");

        // These are the live maps owned by s1 and s2, not copies. handleChainObject removes
        // entries from them, so alters() changes both SchedulerInfo instances and should not be
        // called twice expecting the same result.
        Map<String, List<String>> sourceChainAttributes = s1.attributes;
        Map<String, List<String>> currentChainAttributes = s2.attributes;

        Map<String, Map<String, Object>> chainSourceSteps = s1.chainSteps;
        Map<String, Map<String, Object>> chainCurrentSteps = s2.chainSteps;
        Map<String, Map<String, Object>> chainSourceRules = s1.chainRules;
        Map<String, Map<String, Object>> chainCurrentRules = s2.chainRules;
        String ret = "BEGIN\n";

        // Dispatch is driven by the source only. If the target is a different kind of object, its
        // keys are still read through the source's branch.
        if (s1.attributes.get("job_name") == null && s1.attributes.get("chain_name") == null) {
            // Basic objects (Schedules, Programs, Job Classes, etc.)
            ret = handleNonJobObject(name, ret, currentAttributes, sourceAttributes, currentAttributesValues, sourceAttributesValues);
        } else if (s1.attributes.get("job_name") != null) {
            // Job objects
            ret = handleJobObject(name, ret, currentAttributes, sourceAttributes, currentAttributesValues, sourceAttributesValues);
        } else if (s1.attributes.get("chain_name") != null) {
            // Chain objects
            ret = handleChainObject(name, ret, chainCurrentSteps, chainSourceSteps, chainCurrentRules, chainSourceRules, currentChainAttributes, sourceChainAttributes);
        }
        // The output is always wrapped in BEGIN/END. With no differences the result is an empty
        // anonymous block, "BEGIN\nEND;\n/".
        ret += "END;\n/";
        return ret;
    }

    // --- Helper methods for generating specific PL/SQL blocks ---
    // These methods return only the core DBMS_SCHEDULER calls.
    /**
     * Generates PL/SQL block to set an object attribute.
     *
     * @param name Object name.
     * @param attr Attribute name.
     * @param value New attribute value.
     * @return Generated PL/SQL block string (core DBMS_SCHEDULER calls only).
     */
    public String setAttribute(String name, String attr, String value) {
        // The name and value are inserted raw, so they must already be valid PL/SQL expressions,
        // such as quoted literals. Only the attribute name is re-quoted here.
        attr = normalizeQuotedString(attr); // If attribute names can be quoted.

        return "DBMS_SCHEDULER.set_attribute (\n"
                + "name      => " + name + ",\n" + "attribute => '" + attr + "',\n" + "value     => " + value + ");\n";
    }

    /**
     * Generates PL/SQL block to nullify an object attribute.
     *
     * @param name Object name.
     * @param attr Attribute name.
     * @return Generated PL/SQL block string (core DBMS_SCHEDULER calls only).
     */
    public String nullifyAttribute(String name, String attr) {
        attr = normalizeQuotedString(attr); // If attribute names can be quoted.

        return "DBMS_SCHEDULER.set_attribute_null (\n"
                + "name      => " + name + ",\n" + "attribute => '" + attr + "');\n";
    }

    /**
     * Generates PL/SQL block to enable an object.
     *
     * @param name Object name.
     * @return Generated PL/SQL block string (just the call).
     */
    public String enableObject(String name) {
        return "DBMS_SCHEDULER.enable(" + name + ");\n";
    }

    /**
     * Generates PL/SQL block to disable an object.
     *
     * @param name Object name.
     * @return Generated PL/SQL block string (just the call).
     */
    public String disableObject(String name) {
        return "DBMS_SCHEDULER.disable(" + name + ");\n";
    }

    /**
     * Normalizes a string value from ARBORI parser (e.g., removes outer quotes and escapes inner quotes for SQL).
     * Only intended to be applied to actual string literals parsed by Arbori.
     *
     * @param input The input string from parsing.
     * @return The processed string, suitable for direct insertion into SQL.
     */
    public String normalizeQuotedString(String input) {
        // Null and empty strings are returned unchanged rather than being turned into an empty
        // literal.
        if (input == null || input.isEmpty()) {
            return input;
        }

        // Remove outer quotes if already present (common from parsers)
        if (input.startsWith("'") && input.endsWith("'") && input.length() > 1) {
            input = input.substring(1, input.length() - 1);
        }
        // Escape inner single quotes (SQL standard: double them)
        return input.replace("'", "''");
    }

    /**
     * Handles alterations for non-Job scheduler objects (Schedules, Programs, Job Classes, Groups, etc.).
     *
     * @param name                   Object name.
     * @param ret                    Current PL/SQL block string (starting with BEGIN\n).
     * @param currentAttributes      List of attribute keys for current object.
     * @param sourceAttributes       List of attribute keys for source object.
     * @param currentAttributesValues List of attribute values for current object.
     * @param sourceAttributesValues List of attribute values for source object.
     * @return Updated PL/SQL block string (core DBMS_SCHEDULER calls only).
     */
    public String handleNonJobObject(String name, String ret, List<String> currentAttributes, List<String> sourceAttributes, List<String> currentAttributesValues, List<String> sourceAttributesValues) {
        ret = applyNormalAlterLogic(name, ret, currentAttributes, sourceAttributes, currentAttributesValues, sourceAttributesValues);
        return ret;
    }

    /**
     * Handles alterations for Job objects, managing their enabled/disabled state.
     *
     * @param name                   Object name.
     * @param ret                    Current PL/SQL block string (starting with BEGIN\n).
     * @param currentAttributes      List of attribute keys for current object.
     * @param sourceAttributes       List of attribute keys for source object.
     * @param currentAttributesValues List of attribute values for current object.
     * @param sourceAttributesValues List of attribute values for source object.
     * @return Updated PL/SQL block string (core DBMS_SCHEDULER calls only).
     */
    public String handleJobObject(String name, String ret, List<String> currentAttributes, List<String> sourceAttributes, List<String> currentAttributesValues, List<String> sourceAttributesValues) {
        // Jobs track enabled state through the isEnabled flag, not through an "enabled" attribute.
        // applyNormalAlterLogic skips its own enable/disable step when job_name is present.
        boolean sourceIsJobEnabledState = s1.isEnabled;
        boolean currentIsJobEnabledState = s2.isEnabled;
        // Disable the job before applying non-enabled attributes if it's currently enabled
        if (!sourceIsJobEnabledState && !currentIsJobEnabledState) {
            ret = applyNormalAlterLogic(name, ret, currentAttributes, sourceAttributes, currentAttributesValues, sourceAttributesValues);
        } else if (sourceIsJobEnabledState && currentIsJobEnabledState) {
            ret += disableObject(name);
            ret = applyNormalAlterLogic(name, ret, currentAttributes, sourceAttributes, currentAttributesValues, sourceAttributesValues);
            ret += enableObject(name);
        } else if (sourceIsJobEnabledState) {
            ret += disableObject(name);
            ret = applyNormalAlterLogic(name, ret, currentAttributes, sourceAttributes, currentAttributesValues, sourceAttributesValues);
        } else {
            // Going from disabled to enabled: alter first, so the job only starts once it has its
            // final attributes.
            ret = applyNormalAlterLogic(name, ret, currentAttributes, sourceAttributes, currentAttributesValues, sourceAttributesValues);
            ret += enableObject(name);
        }
        return ret;
    }

    /**
     * Handles alterations for Chain objects, including chain attributes, steps, and rules.
     *
     * @param name                   Chain name.
     * @param ret                    Current PL/SQL block string (starting with BEGIN\n).
     * @param chainCurrentSteps      Map of current chain steps from the target object.
     * @param chainSourceSteps       Map of source chain steps.
     * @param chainCurrentRules      Map of current chain rules from the target object.
     * @param chainSourceRules       Map of source chain rules.
     * @param currentChainAttributes Map of current chain attributes from the target object (values are List<String>).
     * @param sourceChainAttributes  Map of source chain attributes (values are List<String>).
     * @return Updated PL/SQL block string (core DBMS_SCHEDULER calls only).
     */
    public String handleChainObject(String name, String ret, Map<String, Map<String, Object>> chainCurrentSteps, Map<String, Map<String, Object>> chainSourceSteps, Map<String, Map<String, Object>> chainCurrentRules, Map<String, Map<String, Object>> chainSourceRules, Map<String, List<String>> currentChainAttributes, Map<String, List<String>> sourceChainAttributes) {
        // Allow only normal attributes for chain objects
        List<String> allowedAttributesForNormalAlters = List.of("rule_set_name", "evaluation_interval", "comments");
        // This filter mutates s1.attributes and s2.attributes in place. Any key outside these
        // three is lost for later readers of s1 and s2.
        currentChainAttributes.entrySet().removeIf(entry -> !allowedAttributesForNormalAlters.contains(entry.getKey()));
        sourceChainAttributes.entrySet().removeIf(entry -> !allowedAttributesForNormalAlters.contains(entry.getKey()));

        // Alter chain attributes on current object that differ from source
        ret = applyChainAlterLogic(name, ret, currentChainAttributes, sourceChainAttributes);

        boolean sourceIsEnabledState = s1.isEnabled;
        boolean currentIsEnabledState = s2.isEnabled;

        // Drop chain steps that are in source but not in current
        for (Map.Entry<String, Map<String, Object>> step : chainSourceSteps.entrySet()) {
            if (!chainCurrentSteps.containsKey(step.getKey())) {
                ret += dropChainStep(name, step.getKey());
                continue;
            }

            // Compare step attributes if they exist in both
            Map<String, String> stepSourceAttributes = (Map<String, String>) step.getValue().get("attributes");
            List<Map<String, String>> stepSourceAdditionalAttributes = (List<Map<String, String>>) step.getValue().get("additional_attributes");

            Map<String, String> stepCurrentAttributes = (Map<String, String>) chainCurrentSteps.get(step.getKey()).get("attributes");
            List<Map<String, String>> stepCurrentAdditionalAttributes = (List<Map<String, String>>) chainCurrentSteps.get(step.getKey()).get("additional_attributes");

            // Check base attributes
            for (Map.Entry<String, String> stepAttribute : stepSourceAttributes.entrySet()) {
                if (!Objects.equals(stepCurrentAttributes.get(stepAttribute.getKey()), stepAttribute.getValue())) {
                    ret += addChainStep(name, step.getKey(), stepCurrentAttributes);
                    break;
                }
            }

            // Compare additional attributes (steps without alter_chain calls have none)
            if (stepSourceAdditionalAttributes != null && stepCurrentAdditionalAttributes != null) {
                for (Map<String, String> sourceAttributeMap : stepSourceAdditionalAttributes) {
                    for (Map<String, String> currentAttributeMap : stepCurrentAdditionalAttributes) {
                        if (sourceAttributeMap.get("attribute").equalsIgnoreCase(currentAttributeMap.get("attribute"))) {
                            if (!sourceAttributeMap.get("value").equalsIgnoreCase(currentAttributeMap.get("value"))) {
                                ret += applyAlterStep(name, step.getKey(), sourceAttributeMap.get("attribute"), currentAttributeMap.get("value"));
                            }
                        }
                    }
                }
            }
        }

        // Add chain steps that are in current but not in source
        for (Map.Entry<String, Map<String, Object>> step : chainCurrentSteps.entrySet()) {
            if (!chainSourceSteps.containsKey(step.getKey())) {
                Map<String, String> stepCurrentAttributes = (Map<String, String>) step.getValue().get("attributes");
                ret += addChainStep(name, step.getKey(), stepCurrentAttributes);

                // New steps are defined first, and then each additional attribute is applied with
                // alter_chain. define_chain_step must come before alter_chain for the same step.
                List<Map<String, String>> stepCurrentAdditionalAttributes = (List<Map<String, String>>) chainCurrentSteps.get(step.getKey()).get("additional_attributes");
                if (stepCurrentAdditionalAttributes != null) {
                    for (Map<String, String> currentAttributeMap : stepCurrentAdditionalAttributes) {
                        ret += applyAlterStep(name, step.getKey(), currentAttributeMap.get("attribute"), currentAttributeMap.get("value"));
                    }
                }
            }
        }

        // Drop chain rules that are in source but not in current
        for (Map.Entry<String, Map<String, Object>> rule : chainSourceRules.entrySet()) {
            if (!chainCurrentRules.containsKey(rule.getKey())) {
                ret += dropChainRule(name, rule.getKey());
                continue;
            }
            // Compare rule attributes if they exist in both
            Map<String, String> ruleSourceAttributes = (Map<String, String>) rule.getValue().get("attributes");
            Map<String, String> ruleCurrentAttributes = (Map<String, String>) chainCurrentRules.get(rule.getKey()).get("attributes");
            // Works like the step comparison. A source rule key missing from the target counts as a
            // difference, and the first difference redefines the rule from the target's attributes.
            for (Map.Entry<String, String> ruleAttribute : ruleSourceAttributes.entrySet()) {
                if (!Objects.equals(ruleCurrentAttributes.get(ruleAttribute.getKey()), ruleAttribute.getValue())) {
                    ret += addChainRule(name, rule.getKey(), ruleCurrentAttributes);
                    break;
                }
            }
        }

        // Add a chain rule that is not in source
        for (Map.Entry<String, Map<String, Object>> rule : chainCurrentRules.entrySet()) {
            if (!chainSourceRules.containsKey(rule.getKey())) {
                Map<String, String> ruleCurrentAttributes = (Map<String, String>) rule.getValue().get("attributes");
                ret += addChainRule(name, rule.getKey(), ruleCurrentAttributes);
            }
        }
        // The chain state changes only when the two sides differ. If both are enabled or both
        // disabled, nothing is emitted.
        if (currentIsEnabledState && !sourceIsEnabledState) {
            ret += enableObject(name);
        } else if (!currentIsEnabledState && sourceIsEnabledState) {
            ret += disableObject(name);
        }
        return ret;
    }

    /**
     * Applies chain attribute alterations based on differences between currentChainAttributes and sourceChainAttributes.
     *
     * @param name                   Object name.
     * @param ret                    Current PL/SQL block string (starting with BEGIN\n).
     * @param currentChainAttributes Map of current object attributes (values are List<String>).
     * @param sourceChainAttributes  Map of source object attributes (values are List<String>).
     * @return Updated PL/SQL block string (core DBMS_SCHEDULER calls only).
     */
    public String applyChainAlterLogic(String name, String ret, Map<String, List<String>> currentChainAttributes, Map<String, List<String>> sourceChainAttributes) {
        // Iteration follows the target's keys, so a key found only in the source produces nothing.
        // The comparison is case-sensitive, unlike applyNormalAlterLogic. A target value spelled
        // null in any case becomes set_attribute_null.
        for (Map.Entry<String, List<String>> entry : currentChainAttributes.entrySet()) {
            String currentValue = entry.getValue().get(0);
            String sourceValue = sourceChainAttributes.get(entry.getKey()) == null ? null : sourceChainAttributes.get(entry.getKey()).get(0);
            if (!currentValue.equals(sourceValue)) {
                if (!currentValue.equalsIgnoreCase("null")) {
                    ret += setAttribute(name, entry.getKey(), currentValue);
                } else {
                    ret += nullifyAttribute(name, entry.getKey());
                }
            }
        }
        return ret;
    }

    /**
     * Applies general attribute alterations based on differences between the source and current objects.
     *
     * @param name                   Object name.
     * @param ret                    Current PL/SQL block string (starting with BEGIN\n).
     * @param currentAttributes      List of attribute keys for current object.
     * @param sourceAttributes       List of attribute keys for source object.
     * @param currentAttributesValues List of attribute values for current object.
     * @param sourceAttributesValues List of attribute values for source object.
     * @return Updated PL/SQL block string (core DBMS_SCHEDULER calls only).
     */
    public String applyNormalAlterLogic(String name, String ret, List<String> currentAttributes, List<String> sourceAttributes, List<String> currentAttributesValues, List<String> sourceAttributesValues) {
        String sourceEnabledState = null;
        String currentEnabledState = null;

        // Only the first value of each key is compared. A source key missing from the target is
        // treated as null, except "enabled", where get(0) on a null list throws. Attribute/value
        // pair keys and "name" are handled separately below.
        for (String attr : s1.attributes.keySet()) {
            if (attr.equals(name) || attr.equals("attribute") || attr.equals("value") || attr.equals("name")) {
            } else if (attr.equals("enabled") && s1.attributes.get("job_name") == null) {
                sourceEnabledState = s1.attributes.get(attr).get(0);
                currentEnabledState = s2.attributes.get(attr).get(0);
            } else {
                String value1 = s1.attributes.get(attr).get(0);
                String value2 = s2.attributes.get(attr) == null ? "null" : s2.attributes.get(attr).get(0);
                // For groups, "member" is a single quoted comma-separated list. It is unwrapped
                // and split into entries and then diffed as a set, instead of being set as a
                // whole. For example, 'A,B' becomes [A, B].
                if (s1.attributes.get("group_name") != null && attr.equals("member")) {
                    if (value1.startsWith("'") && value1.endsWith("'")) {
                        value1 = value1.substring(1, value1.length() - 1);
                    }
                    if (value2.startsWith("'") && value2.endsWith("'")) {
                        value2 = value2.substring(1, value2.length() - 1);
                    }
                    List<String> sourceMembers = Arrays.asList(value1.split(","));
                    List<String> currentMembers = Arrays.asList(value2.split(","));
                    ret += handleGroupMembers(name, currentMembers, sourceMembers);
                } else {
                    // Values are compared case-insensitively, so a change that only alters letter
                    // case emits nothing.
                    if (!value1.equalsIgnoreCase(value2)) {
                        if (!value2.equalsIgnoreCase("null")) {
                            ret += setAttribute(name, attr, value2);
                        } else {
                            ret += nullifyAttribute(name, attr);
                        }
                    }
                }
            }
        }

        // Named parameters present only in the target are set.
        for (String attr : s2.attributes.keySet()) {
            // The enabled state is left to the enable/disable handling.
            if (!s1.attributes.containsKey(attr) && !attr.equals(name) && !attr.equals("attribute") && !attr.equals("value") && !attr.equals("name")
                    && !attr.equals("enabled")) {
                String value2 = s2.attributes.get(attr).get(0);
                if (!value2.equalsIgnoreCase("null")) {
                    if (s1.attributes.get("group_name") != null && attr.equals("member")) {
                        if (value2.startsWith("'") && value2.endsWith("'")) {
                            value2 = value2.substring(1, value2.length() - 1);
                        }
                        ret += addGroupMembers(name, value2);
                    } else {
                        ret += setAttribute(name, attr, value2);
                    }
                }
            }
        }

        // Set attributes given as explicit attribute/value pairs that are new or changed in the target
        if (currentAttributes != null && !currentAttributes.isEmpty()) {

            // Each entry is read at its own position; of a repeated attribute name only the last
            // entry counts, as its value is the one that stays.
            for (int indexOfAttr = 0; indexOfAttr < currentAttributes.size(); indexOfAttr++) {
                String attr = currentAttributes.get(indexOfAttr);
                if (currentAttributes.lastIndexOf(attr) != indexOfAttr) {
                    continue;
                }
                String valueOfAttr = currentAttributesValues.get(indexOfAttr);
                if (sourceAttributes != null && !sourceAttributes.isEmpty()) {
                    boolean existsInSource = sourceAttributes.contains(attr);
                    if (!existsInSource) {
                        ret += setAttribute(name, attr, currentAttributesValues.get(indexOfAttr));
                    } else {
                        String sourceValue = sourceAttributesValues.get(sourceAttributes.lastIndexOf(attr));
                        if (!sourceValue.equalsIgnoreCase(valueOfAttr))
                            ret += setAttribute(name, attr, valueOfAttr);
                    }
                } else {
                    ret += setAttribute(name, attr, valueOfAttr);
                }
            }
        }

        // Nullify attributes not present in the target
        if (sourceAttributes != null && !sourceAttributes.isEmpty()) {
            // Any source attribute missing from the target is nulled. When the target has no pairs
            // at all, every source pair is nulled.
            for (String attr : sourceAttributes) {
                if (currentAttributes != null && !currentAttributes.isEmpty()) {
                    boolean existInCurrent = currentAttributes.contains(attr);
                    if (!existInCurrent) {
                        ret += nullifyAttribute(name, attr);
                    }
                } else {
                    ret += nullifyAttribute(name, attr);
                }
            }
        }

        if (s1.attributes.get("job_name") == null) {
            if (sourceEnabledState != null && currentEnabledState != null) {
                if (!sourceEnabledState.equalsIgnoreCase(currentEnabledState)) {
                    if (currentEnabledState.equalsIgnoreCase("true")) {
                        ret += enableObject(name);
                    } else {
                        ret += disableObject(name);
                    }
                }
            }
        }
        return ret;
    }

    // --- Helper methods for Group Member handling (ADD_GROUP_MEMBER / REMOVE_GROUP_MEMBER) ---

    /**
     * Handles group membership changes by adding new members and removing old members from set differences.
     *
     * @param name                Group name
     * @param currentGroupMembers List of current group members
     * @param sourceGroupMembers  List of source group members
     * @return Generated PL/SQL block to add/remove group members.
     */
    public String handleGroupMembers(String name, List<String> currentGroupMembers, List<String> sourceGroupMembers) {
        // Entries are compared exactly, including spaces, so "A, B" and "A,B" count as different
        // members.
        StringBuilder newMembersTemp = new StringBuilder();
        StringBuilder oldMembersTemp = new StringBuilder();

        // Splitting an empty string gives [""], never an empty list, so these shortcuts only fire
        // for lists built elsewhere.
        if (sourceGroupMembers.isEmpty() && !currentGroupMembers.isEmpty()) {
            return addGroupMembers(name, String.join(",", currentGroupMembers));
        } else if (currentGroupMembers.isEmpty() && !sourceGroupMembers.isEmpty()) {
            return removeGroupMembers(name, String.join(",", sourceGroupMembers));
        } else {
            for (int i = 0; i < currentGroupMembers.size(); i++) {
                // Check if this member from currentGroupMembers is NOT in sourceGroupMembers.
                // These are members that need to be ADDED.
                if (!sourceGroupMembers.contains(currentGroupMembers.get(i))) {
                    // A comma is added only between collected entries, so no trailing comma
                    // remains.
                    if (newMembersTemp.length() > 0) {
                        newMembersTemp.append(",");
                    }
                    newMembersTemp.append(currentGroupMembers.get(i));
                }
            }
            for (int i = 0; i < sourceGroupMembers.size(); i++) {
                // Check if this member from sourceGroupMembers is NOT in currentGroupMembers.
                // These are members that need to be REMOVED.
                if (!currentGroupMembers.contains(sourceGroupMembers.get(i))) {
                    if (oldMembersTemp.length() > 0) {
                        oldMembersTemp.append(",");
                    }
                    oldMembersTemp.append(sourceGroupMembers.get(i));
                }
            }
        }


        // Both strings are empty only when nothing changed. Otherwise the add comes before the
        // remove.
        if (!newMembersTemp.toString().contentEquals(oldMembersTemp)) {
            if (newMembersTemp.toString().isEmpty()) {
                return removeGroupMembers(name, oldMembersTemp.toString());
            } else if (oldMembersTemp.toString().isEmpty()) {
                return addGroupMembers(name, newMembersTemp.toString());
            }
            return addGroupMembers(name, newMembersTemp.toString()) + removeGroupMembers(name, oldMembersTemp.toString());
        }
        return ""; // No change needed if sets are identical
    }

    /**
     * Generates a PL/SQL block to add members to a scheduler group.
     *
     * @param name       The name of the scheduler group.
     * @param newMembers Comma-separated string of new members.
     * @return The generated PL/SQL block string.
     */
    public String addGroupMembers(String name, String newMembers) {
        // Members are wrapped in quotes without any escaping of inner quotes.
        return ("DBMS_SCHEDULER.add_group_member (\n" + "group_name      => " + name + ",\n" + "member => '" + newMembers + "');\n");
    }

    /**
     * Generates a PL/SQL block to remove members from a scheduler group.
     *
     * @param name       The name of the scheduler group.
     * @param oldMembers Comma-separated string of old members.
     * @return The generated PL/SQL block string.
     */
    public String removeGroupMembers(String name, String oldMembers) {
        return ("DBMS_SCHEDULER.remove_group_member (\n" + "group_name      => " + name + ",\n" + "member => '" + oldMembers + "');\n");
    }

    /**
     * Generates a PL/SQL block to drop a chain step.
     *
     * @param chainName The name of the chain.
     * @param stepName  The name of the step to drop.
     * @return The generated PL/SQL block string.
     */
    public String dropChainStep(String chainName, String stepName) {
        // The force argument is emitted as a commented-out line, so the drop runs with the
        // procedure's default.
        return ("DBMS_SCHEDULER.drop_chain_step (\n" + "chain_name      => " + chainName + ",\n" + "step_name      => '" + stepName + "'\n" +
                "        --force        => true -- Uncomment to forcibly drop the step\n" + ");\n");
    }

    /**
     * Generates a PL/SQL block to drop a chain rule.
     *
     * @param chainName The name of the chain.
     * @param ruleName  The name of the rule to drop.
     * @return The generated PL/SQL block string.
     */
    public String dropChainRule(String chainName, String ruleName) {
        return ("DBMS_SCHEDULER.drop_chain_rule (\n" + "chain_name      => " + chainName + ",\n" + "rule_name      => '" + ruleName + "'\n" +
                "        --force        => true -- Uncomment to forcibly drop the rule\n" + ");\n");
    }

    /**
     * Generates a PL/SQL block to add a chain step.
     *
     * @param chainName       The name of the chain.
     * @param stepName        The name of the step to add.
     * @param stepAttributes  A map of attributes for the step.
     * @return The generated PL/SQL block string.
     */
    public String addChainStep(String chainName, String stepName, Map<String, String> stepAttributes) {
        String result = ("DBMS_SCHEDULER.define_chain_step (\n" + "chain_name      => " + chainName + ",\n" + "step_name      => '" + stepName + "',\n");

        Iterator<Map.Entry<String, String>> iterator = stepAttributes.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, String> entry = iterator.next();
            String value = entry.getValue();
            // Values are quoted unless they read null, in any case. Quoted parser values have
            // already lost their quotes in SchedulerInfo, so both forms end up quoted the same
            // way. The HashMap iteration order decides the argument order, which works because the
            // arguments are named.
            if (!value.equalsIgnoreCase("null")) {
                value = "'" + value + "'";
            }
            result += entry.getKey() + "      => " + value;
            if (iterator.hasNext()) {
                result += ",\n";
            } else {
                result += "\n);\n";
            }
        }
        return result;
    }

    /**
     * Generates a PL/SQL block to add a chain rule.
     *
     * @param chainName       The name of the chain.
     * @param ruleName        The name of the rule to add.
     * @param ruleAttributes  A map of attributes for the rule.
     * @return The generated PL/SQL block string.
     */
    public String addChainRule(String chainName, String ruleName, Map<String, String> ruleAttributes) {
        String result = ("DBMS_SCHEDULER.define_chain_rule (\n" + "chain_name      => " + chainName + ",\n" + "rule_name      => '" + ruleName + "',\n");

        Iterator<Map.Entry<String, String>> iterator = ruleAttributes.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, String> entry = iterator.next();
            String value = entry.getValue();
            if (!value.equalsIgnoreCase("null")) {
                value = "'" + value + "'";
            }
            result += entry.getKey() + "      => " + value;
            if (iterator.hasNext()) {
                result += ",\n";
            } else {
                result += "\n);\n";
            }
        }
        return result;
    }

    /**
     * Generates a PL/SQL block to alter an attribute of a chain step.
     *
     * @param chainName     The name of the chain.
     * @param stepName      The name of the step to alter.
     * @param attributeName The name of the attribute to modify.
     * @param attributeValue The new value of the attribute.
     * @return The generated PL/SQL block string.
     */
    public String applyAlterStep(String chainName, String stepName, String attributeName, String attributeValue) {
        // The value is inserted unquoted and must already be a valid PL/SQL literal.
        return ("DBMS_SCHEDULER.alter_chain (\n" + "chain_name      => " + chainName + ",\n" + "step_name      => '" + stepName + "',\n" + "attribute      => '" + attributeName + "',\n" + "value      => " + attributeValue + "\n" + ");\n");
    }
}
