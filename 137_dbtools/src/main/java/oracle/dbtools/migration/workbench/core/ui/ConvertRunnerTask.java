package oracle.dbtools.migration.workbench.core.ui;

import oracle.dbtools.migration.convert.ConverterWorker;
import oracle.dbtools.migration.workbench.core.MigrationAddinArb;
import oracle.dbtools.raptor.backgroundTask.RaptorTask;
import oracle.dbtools.raptor.backgroundTask.TaskException;

/**
 * The background task of a conversion: it runs the converter worker (the platform's mask aside).
 */
public class ConvertRunnerTask extends RaptorTask<Boolean> {
    private final ConverterWorker m_worker;

    /** The conversion of the named captured model. */
    public ConvertRunnerTask(ConverterWorker worker, int platformMask, String connectionName) {
        super(MigrationAddinArb.getString("CONVERTING") + " " + connectionName); //$NON-NLS-1$
        m_worker = worker;
    }

    @Override
    protected Boolean doWork() throws TaskException {
        try {
            return m_worker.runConvert();
        } catch (Exception e) {
            throw new TaskException(e);
        }
    }
}
