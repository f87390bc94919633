package oracle.dbtools.raptor.timesten;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.raptor.navigator.db.DatabaseConnection;
import oracle.dbtools.raptor.timesten.connection.X10ConnectionProperties;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.ide.Context;

/**
 * This class provides a set (factory) of static functions for TimesTen
 * 
 */
public class TimesTenUtil
{
    /**
     * Schema names compared exactly and case-sensitively by isSystemSchema.
     */
    private static final String _SCHEMAS[] = { "PUBLIC", "SYS", "TTREP", "GRID", "SYSTEM" };

    private static List<String> _supportedObjects = new ArrayList<String>(16);
    /**
     * Built once, in enum declaration order; the caller receives this same mutable list.
     */
    static
    {
        for(SupportedObjectType t : SupportedObjectType.values())
        {
            _supportedObjects.add(t.getTag());
        }
    }

    private static Logger theLogger = Logger.getLogger(TimesTenUtil.class.getPackage().getName());
    private static final String HOME_DIR = System.getProperty("user.home");
    private static final String LINE_SEPARATOR = System.getProperty("line.separator");

    // versions accepted for the driver
    private static final String SUPPORTED_VERSIONS[] = { "11.2.1", "11.2.2", "18.1", "22.1", "26.1", };

    /**
     * Generates and returns a regular expression that will be processed at runtime (on-the-fly) for any version that
     * may be a valid version for this driver
     * 
     * @return a regular expression to test if a driver version is supported
     */
    public static String getRegExForSupportedDrivers()
    {
        // Alternatives are joined with "|", and there is no trailing "|" after the last version.
        StringBuffer sb = new StringBuffer(256 * SUPPORTED_VERSIONS.length);
        for(int i = 0; i < SUPPORTED_VERSIONS.length; i++)
        {
            // Dots are escaped so that "18.1" matches only a literal "18.1".
            String ver = SUPPORTED_VERSIONS[i].replace(".", "\\.");
            sb.append("TimesTen\\s+Data\\s+Manager\\s+").append(ver);
            sb.append("|");
            sb.append("TimesTen\\s+Data\\s+Manager\\s+Debug\\s+").append(ver);
            sb.append("|");
            sb.append("TimesTen\\s+Client\\s+").append(ver);
            sb.append("|");
            sb.append("\\s*TimesTen\\s+" + ver + "\\s+Driver\\s*"); // alternative driver naming
            sb.append("|");
            sb.append("\\s*TimesTen\\s+" + ver + "\\s+Client\\s+Driver\\s*"); // alternative client driver naming

            if(i != SUPPORTED_VERSIONS.length - 1)
            {
                sb.append("|");
            }
        }
        return sb.toString();
    }

    /**
     * A null name is never treated as a system schema.
     */
    public static boolean isSystemSchema(String nm)
    {
        if(nm == null)
        {
            return false;
        }

        for(String x : _SCHEMAS)
        {
            if(nm.equals(x))
            {
                return true;
            }
        }
        return false;
    }

    public static boolean isSystemObject(DBObject obj)
    {
        return isSystemSchema(obj.getSchemaName());
    }

    public static List<String> getSupportedObjects()
    {
        return _supportedObjects;
    }

    /**
     * Returns the database product version of the object's connection
     * 
     * @param obj database object
     * @return product version or null if it cannot be read
     */
    public static String ttVersion(DBObject obj)
    {
        return ttVersion(obj.getConnection());
    }

    /**
     * Returns the database product version of the connection
     * 
     * @param connection database connection
     * @return product version or null if it cannot be read
     */
    public static String ttVersion(Connection connection)
    {
        String ret = null;
        try
        {
            // Any failure, including a null connection, yields null rather than an exception.
            String driverVersion = connection.getMetaData().getDatabaseProductVersion();
            ret = driverVersion;
        }
        catch(Exception ex)
        {
            // nothing to do
        }
        return ret;
    }

    /**
     * @param conn database connection
     * @return the first word of the product version (the dotted version), or null if it cannot be read
     */
    public static String ttFullDotVersion(Connection conn)
    {
        String ttFullDotVersion = null;
        try
        {
            String productVersion = conn.getMetaData().getDatabaseProductVersion();
            String[] productVersionSplit = productVersion.split("\\s+");
            String teststring;
            if(productVersionSplit.length > 0)
            {
                teststring = productVersionSplit[0];
            }
            else
            {
                theLogger.log(Level.SEVERE, "Cannot get full dotted product version " + productVersion);
                teststring = null;
            }
            ttFullDotVersion = teststring;
        }
        catch(SQLException exc)
        {
            theLogger.log(Level.SEVERE, "Cannot assess database version", exc);
        }
        return ttFullDotVersion;
    }

    /**
     * @param conn database connection
     * @return owner of the active standby objects, "TIMESTEN" for major versions below 11, otherwise "TTREP"
     */
    public static String getActiveStandbyOwner(Connection conn)
    {
        String ase_owner = "TTREP";
        try
        {
            int majorVersion = conn.getMetaData().getDatabaseMajorVersion();
            // If the version cannot be read, the owner falls back to "TTREP".
            return majorVersion < 11 ? "TIMESTEN" : ase_owner;
        }
        catch(SQLException e)
        {
             theLogger.log(Level.SEVERE, "Cannot get database major version");
             return ase_owner;
        }
    }

    /**
     * Returns if the connection is a client-server connection
     * 
     * @param conn
     * @return true if a client-server connection
     */
    public static boolean isClientServer(Connection conn)
    {
        try
        {
            String url = conn.getMetaData().getURL().toString();
            // The connection counts as client-server only when the URL contains ":client:"; any
            // error is read as a direct connection.
            if(url.indexOf(":client:") == -1)
            {
                return false;
            }
            else
            {
                return true;
            }
        }
        catch(Exception ex)
        {
        }
        return false;
    }

    /**
     * @return user home directory
     */
    public static String getUserHomeDir()
    {
        return HOME_DIR;
    }

    /**
     * @return line separator
     */
    public static String getLineSeparator()
    {
        return LINE_SEPARATOR;
    }

    /**
     * @param file file to digest
     * @return MD5 digest of the file content as lower case hex string
     * @throws IOException
     */
    public static String getMD5(File file) throws IOException
    {
        StringBuffer md5Buffer = new StringBuffer();
        int n = 0;

        try (FileInputStream fin = new FileInputStream(file))
        {

            MessageDigest digest = null;
            try 
            { 
            	// If MD5 is unavailable, digest stays null and the read loop then fails with
            	// NullPointerException.
            	digest = MessageDigest.getInstance("MD5"); 
            } 
            catch (NoSuchAlgorithmException e) 
            { 
            	// nothing to do
            }

            byte[] buf = new byte[1024];
            while((n = fin.read(buf)) != -1)
            {
                digest.update(buf, 0, n);
            }

            byte[] md5Val = digest.digest();
            for(int i = 0; i < md5Val.length; i++)
            {
                // Adding 0x100 before dropping the first character keeps the leading zero, for
                // example 0x0A gives "10a", which becomes "0a".
                String s = Integer.toString((md5Val[i] & 0xFF) + 0x100, 16).substring(1);
                md5Buffer.append(s);
            }
        }
        return md5Buffer.toString();
    }

    /**
     * Return true if selected node is an open connection to a database that is not a grid database
     * 
     * @param context - context
     * @return true if menu item should be enabled for the database
     */
    public static boolean isMenuEnabledForGridDatatabase(Context context)
    {
        // Despite the method name, it returns true only for an open, non-grid connection; a null
        // or closed element, or an IOException, gives false.
        DatabaseConnection dbConn = (DatabaseConnection)context.getElement();
        if(dbConn != null && dbConn.isConnectionOpen())
        {
            try
            {
                Connection conn = dbConn.getConnection();
                if(conn == null)
                    return false;
                if(!TimesTenPlugInDatabaseImpl.isGridDatabase(conn))
                {
                    return true;
                }
                return false;
            }
            catch(IOException e)
            {
                return false;
            }
        }
        return false;
    }

    /**
     * Creates a temporary file using a 'stem' and a 'suffix'
     * 
     * @param stem
     * @param suffix
     * @return the file handle
     */
    public static File getTemporaryFile(String stem, String suffix)
    {
        File dir = new File(System.getProperty("java.io.tmpdir"));
        // The name is unique only down to the millisecond, and the file itself is not created
        // here.
        File tmpfile = new File(dir, stem + System.currentTimeMillis() + "." + suffix);
        return tmpfile;
    }

    /**
     * Queries the "X10" connections properties to see if a propery is true. By default is false
     * @param propertyName the name of the property
     * @param obj the database object
     * 
     * @return the value of the property for this connection. It is false by default otherwise
     */
    public static boolean isPropertyTrue(String propertyName, DBObject obj)
    {
         // A missing property parses as false.
         return Boolean.parseBoolean( X10ConnectionProperties.getTheInstance().getProperty(Connections.getDisplayName(obj.getConnectionName()), propertyName));
    }
}
