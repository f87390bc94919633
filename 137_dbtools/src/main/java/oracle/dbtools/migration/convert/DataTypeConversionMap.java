package oracle.dbtools.migration.convert;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The data type map of a conversion: its rules, keyed by their source data type, and the rules of
 * the user defined types (derived from the map at each load, and so not among its values).
 * A source type maps by the rule for exactly that type, else by the rule for its name alone; a
 * target that gives no precision takes the source's precision and scale.
 */
public class DataTypeConversionMap extends LinkedHashMap<DataTypeSpecification, DataTypeMappingRule> {
    private static final long serialVersionUID = 1L;

    private final Map<DataTypeSpecification, DataTypeMappingRule> m_udtRules =
        new LinkedHashMap<DataTypeSpecification, DataTypeMappingRule>();

    /** Adds the rule unless the map already has one for its source type. */
    public void addRule(DataTypeMappingRule rule) {
        if (!containsKey(rule.getSourceDataType())) {
            put(rule.getSourceDataType(), rule);
        }
    }

    public void addOrReplaceRule(DataTypeMappingRule rule) {
        put(rule.getSourceDataType(), rule);
    }

    public void addUDTRule(DataTypeMappingRule rule) {
        m_udtRules.put(rule.getSourceDataType(), rule);
    }

    /** The target type of the source type, or null where no rule maps it. */
    public DataTypeSpecification mapDataType(DataTypeSpecification source) {
        if (source == null) {
            return null;
        }
        DataTypeMappingRule rule = find(source);
        if (rule == null) {
            return null;
        }
        DataTypeSpecification target = rule.getTargetDataType();
        if (target == null || target.hasPrecision()) {
            return target;
        }
        String name = target.getName().toUpperCase();
        if (name.matches("DATE|N?CLOB|BLOB|LONG( RAW)?|XMLTYPE|SDO_GEOMETRY|BINARY_(FLOAT|DOUBLE)|\\w+ .*")) {
            return target; // a type that takes no size, or holds it in its name (INTERVAL DAY TO SECOND)
        }
        return new DataTypeSpecification(target.getName(), source.getPrecision(),
            name.matches("N?(VAR)?CHAR2?|RAW") ? null : source.getScale()); // a length has no scale
    }

    private DataTypeMappingRule find(DataTypeSpecification source) {
        DataTypeSpecification nameOnly = new DataTypeSpecification(source.getName());
        for (Map<DataTypeSpecification, DataTypeMappingRule> rules : java.util.Arrays.asList(this, m_udtRules)) {
            DataTypeMappingRule rule = rules.get(source);
            if (rule == null) {
                rule = rules.get(nameOnly);
            }
            if (rule != null) {
                return rule;
            }
        }
        return null;
    }
}
