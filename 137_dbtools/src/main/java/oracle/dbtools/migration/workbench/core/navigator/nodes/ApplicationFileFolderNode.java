/*
 * Lists a scanned application's files in the navigator. Opening the folder reads every
 * application-file row whose APPLICATIONS_ID_FK equals the stored application key, through the
 * add-in's persistence manager. It adds one ApplicationFileNode per row. The label is fixed when
 * the folder is built.
 */
package oracle.dbtools.migration.workbench.core.navigator.nodes;

import java.io.IOException;

import oracle.dbtools.metadata.persistence.CloseableIterator;
import oracle.dbtools.metadata.persistence.DBObjectId;
import oracle.dbtools.metadata.persistence.MdApplicationFile;
import oracle.dbtools.metadata.persistence.PersistableMasterChildren;
import oracle.dbtools.metadata.persistence.PersistenceException;
import oracle.dbtools.migration.workbench.core.MigrationAddin;
import oracle.ide.model.DefaultContainer;

/**
 * The migration navigator's folder of the files of a scanned application: a node a file, read
 * from the repository when the folder is opened.
 */
public class ApplicationFileFolderNode extends DefaultContainer {
    /**
     * The application's key, used as the foreign-key value that selects its file rows in openImpl.
     */
    private final DBObjectId m_applicationId;
    private final String m_label;

    public ApplicationFileFolderNode(DBObjectId applicationId, String label) {
        m_applicationId = applicationId;
        m_label = label;
    }

    @Override
    public String getShortLabel() {
        return m_label;
    }

    @Override
    protected void openImpl() throws IOException {
        CloseableIterator<MdApplicationFile> it = null;
        try {
            it = new PersistableMasterChildren<MdApplicationFile>(MdApplicationFile.class, "APPLICATIONS_ID_FK", //$NON-NLS-1$
                    m_applicationId, MigrationAddin.getPersistenceManager(), null);
            while (it.hasNext()) {
                add(new ApplicationFileNode(it.next()), false);
            }
        } catch (PersistenceException e) {
            // openImpl may only throw IOException, so a persistence failure is wrapped, keeping
            // its message and cause.
            throw new IOException(e.getMessage(), e);
        } finally {
            // The iterator stays null if building it threw, so it is closed only when it exists;
            // otherwise it is closed even when reading a row or adding a node fails.
            if (it != null) {
                it.close();
            }
        }
    }
}
