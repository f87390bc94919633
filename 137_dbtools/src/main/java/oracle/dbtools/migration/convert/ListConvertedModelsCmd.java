package oracle.dbtools.migration.convert;

import oracle.dbtools.migration.command_line.CMDOut;
import oracle.dbtools.migration.command_line.ListModelsCmd;
import oracle.dbtools.migration.command_line.MigrationDetails;

/**
 * Lists the converted models (the captured models turned into the target database's form) of the repository, oldest first, numbered from 1: the number a user gives to
 * choose a model.
 */
public class ListConvertedModelsCmd extends ListModelsCmd {
    public static final String CMDNAME = "lsconverted";

    public ListConvertedModelsCmd(MigrationDetails details, CMDOut out, boolean isSilent) {
        super(CMDNAME, "SELECT ID, NAME FROM MD_CONNECTIONS WHERE TYPE = 'CONVERTED' ORDER BY ID", details, out, isSilent); //$NON-NLS-1$
    }

    public boolean hasSingleConvertedModel() {
        return m_ids.size() == 1;
    }

    /** The id of the newest model, or null when there is none. */
    public Long getLatestConvertedModel() {
        return m_ids.isEmpty() ? null : m_ids.get(m_ids.size() - 1);
    }
}
