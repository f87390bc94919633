package oracle.dbtools.migration.convert;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The data type conversions a platform's plug-in supports: for each source data type, the rules
 * that may convert it, the first being the default.
 */
public class SupportedDataTypesMap {
    private final Map<DataTypeSpecification, List<DataTypeMappingRule>> m_rules =
        new LinkedHashMap<DataTypeSpecification, List<DataTypeMappingRule>>();

    public void addRule(DataTypeMappingRule rule) {
        List<DataTypeMappingRule> list = m_rules.get(rule.getSourceDataType());
        if (list == null) {
            list = new ArrayList<DataTypeMappingRule>();
            m_rules.put(rule.getSourceDataType(), list);
        }
        list.add(rule);
    }

    /** The source data types, in the order their first rule was added. */
    public DataTypeSpecification[] getSourceDataTypes() {
        return m_rules.keySet().toArray(new DataTypeSpecification[0]);
    }

    /** The rules of the source data type; none where it is not supported. */
    public DataTypeMappingRule[] getRulesForDataType(DataTypeSpecification source) {
        List<DataTypeMappingRule> list = m_rules.get(source);
        return list == null ? new DataTypeMappingRule[0] : list.toArray(new DataTypeMappingRule[0]);
    }
}
