package oracle.dbtools.migration.capture;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import oracle.dbtools.migration.command_line.CMDLineError;
import oracle.dbtools.migration.command_line.CMDOut;
import oracle.dbtools.migration.command_line.MigrationCmd;
import oracle.dbtools.migration.command_line.MigrationDetails;

/**
 * Lists the captured models (the source databases read into the repository) of the repository, oldest first, numbered from 1: the number a user gives to
 * choose a model.
 */
public class ListCapturedModelsCmd extends MigrationCmd {
    public static final String CMDNAME = "lscaptured";

    private final List<Long> m_ids = new ArrayList<Long>();
    private final List<String> m_names = new ArrayList<String>();

    public ListCapturedModelsCmd(MigrationDetails details, CMDOut out, boolean isSilent) {
        super(CMDNAME, details, out, isSilent);
    }

    @Override
    protected void executeImpl() throws CMDLineError {
        m_ids.clear();
        m_names.clear();
        try (PreparedStatement ps = getPersistenceManager().getConn().prepareStatement(
                "SELECT ID, NAME FROM MD_CONNECTIONS WHERE TYPE IS NULL ORDER BY ID"); //$NON-NLS-1$
             ResultSet rs = ps.executeQuery()) {
            while (rs.next()) {
                m_ids.add(rs.getLong(1));
                m_names.add(rs.getString(2));
            }
        } catch (SQLException e) {
            throw new CMDLineError(CMDNAME, e.getLocalizedMessage(), e);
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

    public int getModelCount() {
        return m_ids.size();
    }

    public boolean hasSingleCapturedModel() {
        return m_ids.size() == 1;
    }

    /** The id of the newest model (null when there is none). */
    public Long getLatestCapturedModel() {
        return m_ids.isEmpty() ? null : m_ids.get(m_ids.size() - 1);
    }

    /** The id of the model of the number listed (from 1), or null. */
    public Long getModelIdForIndex(int index) {
        return index < 1 || index > m_ids.size() ? null : m_ids.get(index - 1);
    }
}
