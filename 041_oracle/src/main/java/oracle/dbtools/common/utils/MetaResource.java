package oracle.dbtools.common.utils;

import java.net.URL;

/**
 * A resource named by its path, found through a class loader.
 */
public class MetaResource {
    private final ClassLoader m_loader;
    private final String m_path;
    private URL m_url;

    public MetaResource(ClassLoader loader, String path) {
        m_loader = loader;
        m_path = path;
    }

    public String getResourcePath() {
        return m_path;
    }

    public ClassLoader getClassLoader() {
        return m_loader;
    }

    /** The resource's URL (the one set, else the class loader's), or null when there is none. */
    public URL toURL() {
        return m_url != null ? m_url : m_loader.getResource(m_path.startsWith("/") ? m_path.substring(1) : m_path);
    }

    /** Names the resource's URL where the class loader does not find it. */
    public void setUrl(URL url) {
        m_url = url;
    }
}
