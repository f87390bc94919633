/*
 * Shows a project's applications in the migration navigator. hasChildren and the background load
 * both read through applications(), which selects the MD_APPLICATIONS rows whose PROJECT_ID_FK
 * equals the project key. hasChildren only checks for a first row. queueBackgroundLoadChildrenTask
 * hands the Raptor task manager a task that builds one ApplicationNode per row off the event
 * thread. Each node is told that this folder is its parent.
 */
package oracle.dbtools.migration.workbench.core.navigator.nodes;

import java.util.ArrayList;
import java.util.List;

import oracle.dbtools.metadata.persistence.CloseableIterator;
import oracle.dbtools.metadata.persistence.DBObjectId;
import oracle.dbtools.metadata.persistence.MdApplication;
import oracle.dbtools.metadata.persistence.PersistableMasterChildren;
import oracle.dbtools.metadata.persistence.PersistenceException;
import oracle.dbtools.migration.workbench.core.MigrationAddin;
import oracle.dbtools.migration.workbench.core.MigrationAddinArb;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskManager;
import oracle.dbtools.raptor.backgroundTask.TaskException;
import oracle.ide.model.Element;

/**
 * The folder of a migration project's applications (the applications the scanner read into the
 * repository, MD_APPLICATIONS): one node an application.
 */
public class ApplicationsFolderNode extends DefaultContainerCustomNode {
    /**
     * The project's key, the foreign-key value every applications() query filters on.
     */
    private final DBObjectId m_projectId;

    public ApplicationsFolderNode(DBObjectId projectId) {
        super();
        m_projectId = projectId;
    }

    @Override
    public String getShortLabel() {
        return MigrationAddinArb.getString("APPLICATIONS_FOLDER_LABEL"); //$NON-NLS-1$
    }

    @Override
    public String getObjectName() {
        return "MD_APPLICATIONS"; //$NON-NLS-1$
    }

    @Override
    public String getObjectType() {
        return "APPLICATIONS_FOLDER"; //$NON-NLS-1$
    }

    /** Whether the project has an application (only the first row is read). */
    public boolean hasChildren() {
        CloseableIterator<MdApplication> it = null;
        try {
            it = applications();
            return it.hasNext();
        } catch (PersistenceException e) {
            // A read failure is logged and reported as no children, so the folder shows as empty
            // instead of failing.
            log(e);
            return false;
        } finally {
            // A new iterator is opened on every call, so it must be closed here even though only
            // one row was checked.
            if (it != null) {
                it.close();
            }
        }
    }

    @Override
    protected void queueBackgroundLoadChildrenTask() {
        RaptorTaskManager.getInstance().addTask(new AbstractLoadChildrenTask(this) {
            @Override
            protected List<Element> doWork() throws TaskException {
                List<Element> nodes = new ArrayList<Element>();
                CloseableIterator<MdApplication> it = null;
                try {
                    it = applications();
                    while (it.hasNext()) {
                        ApplicationNode node = new ApplicationNode(it.next());
                        // Lets the node answer getParentElement with the folder it was listed
                        // under.
                        node.setParentElement(ApplicationsFolderNode.this);
                        nodes.add(node);
                    }
                } catch (PersistenceException e) {
                    // Any failure fails the whole task rather than returning the nodes built so
                    // far.
                    throw new TaskException(e);
                } finally {
                    if (it != null) {
                        it.close();
                    }
                }
                return nodes;
            }
        });
    }

    /**
     * Opens a fresh iterator over the project's application rows on each call; the caller owns it
     * and must close it.
     */
    private CloseableIterator<MdApplication> applications() throws PersistenceException {
        return new PersistableMasterChildren<MdApplication>(MdApplication.class, "PROJECT_ID_FK", m_projectId, //$NON-NLS-1$
                MigrationAddin.getPersistenceManager(), null);
    }
}
