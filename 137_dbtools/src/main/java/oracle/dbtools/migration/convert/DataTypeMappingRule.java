package oracle.dbtools.migration.convert;

/**
 * One rule of a data type map: columns of the source data type become columns of the target
 * data type.
 */
public class DataTypeMappingRule {
    private final DataTypeSpecification m_source;
    private final DataTypeSpecification m_target;

    public DataTypeMappingRule(DataTypeSpecification source, DataTypeSpecification target) {
        m_source = source;
        m_target = target;
    }

    public DataTypeSpecification getSourceDataType() {
        return m_source;
    }

    public DataTypeSpecification getTargetDataType() {
        return m_target;
    }

    @Override
    public String toString() {
        return m_source + " -> " + m_target;
    }
}
