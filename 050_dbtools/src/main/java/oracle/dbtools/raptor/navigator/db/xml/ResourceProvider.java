package oracle.dbtools.raptor.navigator.db.xml;

/**
 * Where a navigator's object type finds its texts and the resource names of its icons.
 */
public interface ResourceProvider {
    /** The text of the key (for an icon, the resource's name). */
    String getResource(String key);

    /** The loader that finds the type's resources. */
    ClassLoader getDescriptorClassLoader();
}
