package oracle.dbtools.raptor.cloud.navigator;

import javax.swing.Icon;

import oracle.javatools.icons.OracleIcons;

/**
 * A type of the objects a cloud service lists (a folder of its connection); the type's name is
 * its label.
 */
class CloudObjectType {
    private final String m_type;

    CloudObjectType(String type) {
        m_type = type;
    }

    public String getType() {
        return m_type;
    }

    public String getLabel() {
        return m_type;
    }

    public Icon getFolderIcon() {
        return OracleIcons.getIcon("folder.png");
    }
}
