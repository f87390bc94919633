package oracle.dbtools.migration.translation.api.objects;

import oracle.dbtools.migration.translation.api.components.TranslationDataType;

/**
 * A column as the translation sees it: its reference (the column's name), its data type, its
 * default value and its place in its table.
 */
public class TranslationColumn {
    private final TranslationDBObjectReference m_reference;
    private final TranslationDataType m_dataType;
    private String m_defaultValue;
    private int m_columnIndex;

    public TranslationColumn(TranslationDBObjectReference reference, TranslationDataType dataType) {
        m_reference = reference;
        m_dataType = dataType;
    }

    public TranslationDBObjectReference getReference() {
        return m_reference;
    }

    public TranslationDataType getDataType() {
        return m_dataType;
    }

    public String getDefaultValue() {
        return m_defaultValue;
    }

    public void setDefaultValue(String defaultValue) {
        m_defaultValue = defaultValue;
    }

    public int getColumnIndex() {
        return m_columnIndex;
    }

    public void setColumnIndex(int columnIndex) {
        m_columnIndex = columnIndex;
    }
}
