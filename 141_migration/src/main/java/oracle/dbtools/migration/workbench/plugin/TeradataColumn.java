package oracle.dbtools.migration.workbench.plugin;

import oracle.dbtools.metadata.persistence.MdColumn;

/**
 * A column of an external table's definition list: a copy of the converted column (its table,
 * name, position, type, precision, scale, nullability and default) that a Teradata state may
 * change for the load without touching the stored column, with the length unit of its
 * character type (CHAR or BYTE; null for none).
 */
public class TeradataColumn extends MdColumn {
    private String m_unit;

    public TeradataColumn(MdColumn column) {
        super(column.getTableId(), column.getColumnName(), column.getColumnOrder());
        setColumnType(column.getColumnType());
        setPrecision(column.getPrecision());
        setScale(column.getScale());
        setNullable(column.getNullable());
        setDefaultValue(column.getDefaultValue());
    }

    public void setUnit(String unit) {
        m_unit = unit;
    }
}
