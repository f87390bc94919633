/*
 * Default settings for a local Oracle database: host, listener port and SID; the default SID is
 * the XE one.
 */
package oracle.dbtools.raptor.utils;

/**
* Common Oracle Binary default settings
*/
public final class OracleDefaults 
{
    private OracleDefaults()
    {
    }
    
    public static final String DEFAULT_TNS_HOST = "localhost";
    public static final String DEFAULT_TNS_PORT = "1521";

    public static final String XE_SID = "xe";
    public static final String ORCL_SID = "orcl";
    
    public static final String DEFAULT_SID = XE_SID;
}
