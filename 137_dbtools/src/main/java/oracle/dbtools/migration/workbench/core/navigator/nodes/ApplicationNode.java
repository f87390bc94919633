package oracle.dbtools.migration.workbench.core.navigator.nodes;

import oracle.dbtools.metadata.persistence.MdApplication;
import oracle.dbtools.metadata.persistence.PersistableObject;
import oracle.dbtools.metadata.persistence.PersistenceManager;
import oracle.dbtools.migration.workbench.core.MigrationAddin;
import oracle.ide.model.DefaultContainer;
import oracle.ide.model.Element;

/**
 * The migration navigator's node of one scanned application of a project: deleting the node
 * deletes the application (and its files) from the repository. Opened, it holds the folder of its
 * files.
 */
public class ApplicationNode extends DefaultContainer implements IPersistableObjectNode {
    private final MdApplication m_application;
    private Element m_parent;

    public ApplicationNode(MdApplication application) {
        m_application = application;
    }

    @Override
    public String getShortLabel() {
        return m_application.getName();
    }

    @Override
    protected void openImpl() {
        add(new ApplicationFileFolderNode(m_application.getKey(), "Files"), false); //$NON-NLS-1$
    }

    public PersistableObject getPersistableObject() {
        return m_application;
    }

    public PersistenceManager getPersistenceManager() {
        return MigrationAddin.getPersistenceManager();
    }

    public void setParentElement(Element parentElement) {
        m_parent = parentElement;
    }

    public Element getParentElement() {
        return m_parent;
    }
}
