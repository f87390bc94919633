/*
 * Deletes one captured model from the repository. A silent ListCapturedModelsCmd first loads the
 * model ids, in the order lscaptured numbers them. The model option then picks an id, by number or
 * as the newest. The model is then loaded as an MdConnection and deleted; every failure ends as a
 * CMDLineError.
 */
package oracle.dbtools.migration.command_line;

import oracle.dbtools.metadata.persistence.DBObjectId;
import oracle.dbtools.metadata.persistence.MdConnection;
import oracle.dbtools.metadata.persistence.NoSuchObjectException;
import oracle.dbtools.metadata.persistence.PersistenceException;
import oracle.dbtools.migration.capture.ListCapturedModelsCmd;

/**
 * Deletes a captured model from the repository: the one its {@code model} option numbers (as
 * lscaptured lists them), or the newest for {@code latest}.
 */
public class DelCapturedCmd extends MigrationCmd {
    public static final String CMDNAME = "delcaptured";

    public DelCapturedCmd(MigrationDetails details, CMDOut out, boolean isSilent) {
        super(CMDNAME, details, out, isSilent);
    }

    @Override
    protected void executeImpl() throws CMDLineError {
        // Passing true for isSilent keeps the list from being printed, because ListModelsCmd
        // prints only when not silent. Its ids are filled only when it runs, so it must run before
        // the lookups below.
        ListCapturedModelsCmd list = new ListCapturedModelsCmd(getMigrationDetails(), getCmdout(), true);
        list.execute();
        String model = getMigrationDetails().get("model"); //$NON-NLS-1$
        if (model == null) {
            throw new CMDLineError(CMDNAME, "No model given", null);
        }
        Long id;
        // Compared after trimming and ignoring case, so " Latest " also selects the newest model.
        if ("latest".equalsIgnoreCase(model.trim())) { //$NON-NLS-1$
            id = list.getLatestCapturedModel();
        } else {
            try {
                // Numbers count from 1. With ids [11, 17, 23], "2" gives 17, while "0" or "4" give
                // null.
                id = list.getModelIdForIndex(Integer.parseInt(model.trim()));
            } catch (NumberFormatException e) {
                throw new CMDLineError(CMDNAME, "Not a model number: " + model, e);
            }
        }
        // Null here means the list was empty for latest, or the number was out of range. Nothing
        // is deleted in that case.
        if (id == null) {
            throw new CMDLineError(CMDNAME, "No such model: " + model, null);
        }
        try {
            // The delete uses the same persistence manager as the lookup. A missing model and a
            // failed delete both become a CMDLineError carrying the cause's message.
            MdConnection.retrieveExistingInstance(getPersistenceManager(), new DBObjectId(id)).delete(getPersistenceManager());
        } catch (PersistenceException | NoSuchObjectException e) {
            throw new CMDLineError(CMDNAME, e.getLocalizedMessage(), e);
        }
    }
}
