/*
 * Deletes one converted model from the repository. A silent ListConvertedModelsCmd lists the
 * models first, so the model option resolves against the numbering lsconverted shows. A number or
 * "latest" picks the id, and the model is loaded as an MdConnection and deleted. A missing option,
 * a non-numeric value or an unknown model stops the command before anything is deleted.
 */
package oracle.dbtools.migration.command_line;

import oracle.dbtools.metadata.persistence.DBObjectId;
import oracle.dbtools.metadata.persistence.MdConnection;
import oracle.dbtools.metadata.persistence.NoSuchObjectException;
import oracle.dbtools.metadata.persistence.PersistenceException;
import oracle.dbtools.migration.convert.ListConvertedModelsCmd;

/**
 * Deletes a converted model from the repository: the one its {@code model} option numbers (as
 * lsconverted lists them), or the newest for {@code latest}.
 */
public class DelConvertedCmd extends MigrationCmd {
    public static final String CMDNAME = "delconverted";

    public DelConvertedCmd(MigrationDetails details, CMDOut out, boolean isSilent) {
        super(CMDNAME, details, out, isSilent);
    }

    @Override
    protected void executeImpl() throws CMDLineError {
        // Must run before the lookups below, because they read the list this run fills. Passing
        // true for isSilent suppresses its printing.
        ListConvertedModelsCmd list = new ListConvertedModelsCmd(getMigrationDetails(), getCmdout(), true);
        list.execute();
        String model = getMigrationDetails().get("model"); //$NON-NLS-1$
        if (model == null) {
            throw new CMDLineError(CMDNAME, "No model given", null);
        }
        Long id;
        // Trimmed and compared ignoring case, so "LATEST" works too.
        if ("latest".equalsIgnoreCase(model.trim())) { //$NON-NLS-1$
            id = list.getLatestConvertedModel();
        } else {
            try {
                // A value that is not an integer, such as "two", fails at parseInt and is reported
                // as not a model number.
                id = list.getModelIdForIndex(Integer.parseInt(model.trim()));
            } catch (NumberFormatException e) {
                throw new CMDLineError(CMDNAME, "Not a model number: " + model, e);
            }
        }
        // A null id from either lookup is reported as no such model, and nothing is deleted.
        if (id == null) {
            throw new CMDLineError(CMDNAME, "No such model: " + model, null);
        }
        try {
            // Converted models are loaded as MdConnection objects, just like captured ones. Lookup
            // and delete failures are both wrapped in a CMDLineError.
            MdConnection.retrieveExistingInstance(getPersistenceManager(), new DBObjectId(id)).delete(getPersistenceManager());
        } catch (PersistenceException | NoSuchObjectException e) {
            throw new CMDLineError(CMDNAME, e.getLocalizedMessage(), e);
        }
    }
}
