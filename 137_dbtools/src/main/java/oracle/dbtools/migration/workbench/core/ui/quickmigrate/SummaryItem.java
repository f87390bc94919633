package oracle.dbtools.migration.workbench.core.ui.quickmigrate;

/** A row of the migration wizard's summary: a name and its value. */
public class SummaryItem {
    private final String m_name;
    private final String m_value;

    public SummaryItem(String name, String value) {
        m_name = name;
        m_value = value;
    }

    public String getName() {
        return m_name;
    }

    public String getValue() {
        return m_value;
    }

    /** The tree of the summary shows the name. */
    @Override
    public String toString() {
        return m_name;
    }
}
