/*
 * Navigator node for one folder of a cloud connection. Its label, type and icon all come from the
 * CloudObjectType given to setObjectType, while the connection name and remote URI are set on
 * their own by callers.
 */
package oracle.dbtools.raptor.cloud.navigator;

import java.net.URI;
import java.net.URL;

import javax.swing.Icon;

import oracle.ide.model.DefaultContainer;

/**
 * A folder of a cloud connection: the objects of one type, listed by the service at its remote URI.
 */
public class CloudFolder extends DefaultContainer {
    private String m_cName;
    private CloudObjectType m_type;
    private URI m_remoteURI;

    public CloudFolder(URL url) {
        setURL(url);
    }

    /**
     * Package-private, and must be called before getType, the labels or getIcon, which read the
     * type without a null check.
     */
    void setObjectType(CloudObjectType type) {
        m_type = type;
    }

    public void setRemoteURI(URI uri) {
        m_remoteURI = uri;
    }

    public URI getRemoteURI() {
        return m_remoteURI;
    }

    public void setConnectionName(String cName) {
        m_cName = cName;
    }

    public String getConnectionName() {
        return m_cName;
    }

    public String getType() {
        return m_type.getType();
    }

    public String getShortLabel() {
        return m_type.getLabel();
    }

    public String getLongLabel() {
        return getShortLabel();
    }

    public Icon getIcon() {
        return m_type.getFolderIcon();
    }
}
