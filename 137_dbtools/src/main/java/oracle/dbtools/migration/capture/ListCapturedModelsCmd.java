package oracle.dbtools.migration.capture;

import oracle.dbtools.migration.command_line.CMDOut;
import oracle.dbtools.migration.command_line.ListModelsCmd;
import oracle.dbtools.migration.command_line.MigrationDetails;

/**
 * Lists the captured models (the source databases read into the repository) of the repository, oldest first, numbered from 1: the number a user gives to
 * choose a model.
 */
public class ListCapturedModelsCmd extends ListModelsCmd {
    public static final String CMDNAME = "lscaptured";

    public ListCapturedModelsCmd(MigrationDetails details, CMDOut out, boolean isSilent) {
        super(CMDNAME, "SELECT ID, NAME FROM MD_CONNECTIONS WHERE TYPE IS NULL ORDER BY ID", details, out, isSilent); //$NON-NLS-1$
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
}
