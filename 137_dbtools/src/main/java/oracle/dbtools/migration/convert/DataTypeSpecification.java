package oracle.dbtools.migration.convert;

/**
 * A data type as a column declares it: the type's name and, where given, its precision and
 * scale. Two specifications are equal when their names (in any letter case), precisions and
 * scales are.
 */
public class DataTypeSpecification {
    private String m_name;
    private Integer m_precision;
    private Integer m_scale;

    public DataTypeSpecification(String name) {
        this(name, null, null);
    }

    public DataTypeSpecification(String name, Integer precision, Integer scale) {
        m_name = name;
        m_precision = precision;
        m_scale = scale;
    }

    public String getName() {
        return m_name;
    }

    public Integer getPrecision() {
        return m_precision;
    }

    public void setPrecision(Integer precision) {
        m_precision = precision;
    }

    public Integer getScale() {
        return m_scale;
    }

    public void setScale(Integer scale) {
        m_scale = scale;
    }

    public boolean hasPrecision() {
        return m_precision != null;
    }

    public boolean hasScale() {
        return m_scale != null;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof DataTypeSpecification)) {
            return false;
        }
        DataTypeSpecification s = (DataTypeSpecification)o;
        return (m_name == null ? s.m_name == null : m_name.equalsIgnoreCase(s.m_name))
            && (m_precision == null ? s.m_precision == null : m_precision.equals(s.m_precision))
            && (m_scale == null ? s.m_scale == null : m_scale.equals(s.m_scale));
    }

    @Override
    public int hashCode() {
        return m_name == null ? 0 : m_name.toUpperCase().hashCode();
    }

    /** The declaration: NAME, NAME(PRECISION) or NAME(PRECISION,SCALE). */
    @Override
    public String toString() {
        if (m_precision == null) {
            return String.valueOf(m_name);
        }
        return m_name + "(" + m_precision + (m_scale == null ? "" : "," + m_scale) + ")";
    }
}
