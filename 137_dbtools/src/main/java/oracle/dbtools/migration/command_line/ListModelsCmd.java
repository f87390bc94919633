package oracle.dbtools.migration.command_line;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists models of the repository (the connections its query selects), oldest first, numbered from 1: the number a user
 * gives to choose a model.
 */
public abstract class ListModelsCmd extends MigrationCmd {
    protected final List<Long> m_ids = new ArrayList<Long>();
    private final List<String> m_names = new ArrayList<String>();
    private final String m_query;

    /** query: the models' ID and NAME, in the order listed. */
    protected ListModelsCmd(String cmdName, String query, MigrationDetails details, CMDOut out, boolean isSilent) {
        super(cmdName, details, out, isSilent);
        m_query = query;
    }

    @Override
    protected void executeImpl() throws CMDLineError {
        m_ids.clear();
        m_names.clear();
        try (PreparedStatement ps = getPersistenceManager().getConn().prepareStatement(m_query);
             ResultSet rs = ps.executeQuery()) {
            while (rs.next()) {
                m_ids.add(rs.getLong(1));
                m_names.add(rs.getString(2));
            }
        } catch (SQLException e) {
            throw new CMDLineError(getName(), e.getLocalizedMessage(), e);
        }
        if (!isSilent()) {
            printModelList();
        }
    }

    /** One line a model: its number, name and id. */
    public void printModelList() {
        for (int i = 0; i < m_ids.size(); i++) {
            getCmdout().printMessage((i + 1) + ": " + m_names.get(i) + " (" + m_ids.get(i) + ")"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        }
    }

    /** The id of the model of the number listed (from 1), or null. */
    public Long getModelIdForIndex(int index) {
        return index < 1 || index > m_ids.size() ? null : m_ids.get(index - 1);
    }
}
