package oracle.dbtools.migration.workbench.plugin.mysql;

import java.util.ArrayList;

/** A foreign key of a MySQL table: its name, its columns and the table and columns it references. */
public class MySQLConstraintDetails {
    private String m_name;
    private String m_referencedTableName;
    private final ArrayList<String> m_columns = new ArrayList<String>();
    private final ArrayList<String> m_referencedColumns = new ArrayList<String>();

    public String getName() {
        return m_name;
    }

    public void setName(String name) {
        m_name = name;
    }

    public String getReferencedTableName() {
        return m_referencedTableName;
    }

    public void setReferencedTableName(String name) {
        m_referencedTableName = name;
    }

    public void addColumn(String column) {
        m_columns.add(column);
    }

    public void addReferencedColumn(String column) {
        m_referencedColumns.add(column);
    }

    public String[] getColumnNames() {
        return m_columns.toArray(new String[m_columns.size()]);
    }

    public String[] getReferencedColumnNames() {
        return m_referencedColumns.toArray(new String[m_referencedColumns.size()]);
    }
}
