package oracle.dbtools.migration.workbench.core.navigator.nodes;

import oracle.dbtools.metadata.persistence.MdApplicationFile;
import oracle.ide.model.DefaultElement;

/**
 * The migration navigator's node of one file of a scanned application (a row of
 * MD_APPLICATIONFILES).
 */
public class ApplicationFileNode extends DefaultElement {
    private final MdApplicationFile m_file;

    public ApplicationFileNode(MdApplicationFile file) {
        m_file = file;
    }

    @Override
    public String getShortLabel() {
        return m_file.getObjectName();
    }
}
