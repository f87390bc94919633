package oracle.dbtools.migration.translation.api.components;

/**
 * A parameter of a translated procedure or function: its name, position, mode (IN, OUT, IN OUT),
 * data type and default value, and whether the translation added it (an extra parameter).
 */
public class TranslationParameter {
    private String m_name;
    private int m_paramPosition;
    private String m_paramType;
    private TranslationDataType m_dataType;
    private Object m_defaultValue;
    private boolean m_extra;

    public String getName() {
        return m_name;
    }

    public void setName(String name) {
        m_name = name;
    }

    public int getParamPosition() {
        return m_paramPosition;
    }

    public void setParamPosition(int position) {
        m_paramPosition = position;
    }

    public String getParamType() {
        return m_paramType;
    }

    public void setParamType(String type) {
        m_paramType = type;
    }

    public TranslationDataType getDataType() {
        return m_dataType;
    }

    public void setDataType(TranslationDataType dataType) {
        m_dataType = dataType;
    }

    public Object getDefaultValue() {
        return m_defaultValue;
    }

    /** The default value as the source wrote it. */
    public void setDefaultValueStr(String value) {
        m_defaultValue = value;
    }

    public boolean isExtra() {
        return m_extra;
    }

    public void setExtra(boolean extra) {
        m_extra = extra;
    }
}
