package oracle.dbtools.migration.workbench.plugin.mysql;

import java.util.ArrayList;

/** A foreign key of a MySQL table: its name, its columns, the table and columns it references and its ON DELETE rule. */
public class MySQLConstraintDetails {
    private String m_name;
    private String m_referencedTableName;
    private String m_deleteRule;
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

    /** What a delete of the referenced row does to this table's rows (CASCADE, SET NULL), null for the default (none). */
    public String getDeleteRule() {
        return m_deleteRule;
    }

    public void setDeleteRule(String rule) {
        m_deleteRule = rule;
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
