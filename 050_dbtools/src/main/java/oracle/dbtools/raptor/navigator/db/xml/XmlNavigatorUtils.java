package oracle.dbtools.raptor.navigator.db.xml;

import java.net.URL;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Helpers of the navigator's object type descriptors.
 */
public final class XmlNavigatorUtils {
    private XmlNavigatorUtils() {
    }

    /** The icon whose resource name the provider gives for the key; null where there is no such resource. */
    public static Icon getIcon(String key, ResourceProvider provider) {
        String name = provider.getResource(key);
        URL url = name == null || name.isEmpty() ? null : provider.getDescriptorClassLoader().getResource(name);
        return url != null ? new ImageIcon(url) : null;
    }
}
