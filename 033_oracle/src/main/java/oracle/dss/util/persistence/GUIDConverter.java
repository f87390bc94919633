package oracle.dss.util.persistence;

import javax.naming.NamingException;

/**
 * Turns the path of a persisted object into its GUID while old documents are migrated. Handed in
 * through the scope under "full_path_to_guid_converter".
 */
public interface GUIDConverter
{
    /**
     * @param path the full path of the object
     * @param create whether a GUID may be created for a path that has none
     * @param type the kind of object
     * @return the GUID
     */
    String getGUIDForPath(String path, boolean create, String type) throws NamingException;
}
