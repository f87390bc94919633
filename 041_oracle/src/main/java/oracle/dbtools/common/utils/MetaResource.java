package oracle.dbtools.common.utils;

import java.net.URL;

/**
 * A resource named by its path, found through a class loader.
 */
public class MetaResource {
    private final ClassLoader m_loader;
    private final String m_path;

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

    /** The resource's URL, or null when the class loader does not have it. */
    public URL toURL() {
        return m_loader.getResource(m_path.startsWith("/") ? m_path.substring(1) : m_path);
    }
}
