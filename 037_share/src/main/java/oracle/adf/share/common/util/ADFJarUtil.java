package oracle.adf.share.common.util;

import java.net.URL;

/**
 * This is a class for jar file manipulation
 */
public class ADFJarUtil {

    //constants
    private static final String JAR_PROTOCOL = "jar";
    /**
     * The mjdk protocol is accepted only by isJarOrJdkProtocol, never by isJarProtocol.
     */
    private static final String MJDK_PROTOCOL = "mjdk";
    /**
     * wsjar is treated as equivalent to jar by both checks.
     */
    private static final String WAS_JAR_PROTOCOL = "wsjar";
  
    //ctor
    private ADFJarUtil() {
    }
    
    /**
     * Is the URL a jar protocol url
     * @param url the URL to be tested
     * @return true if the url protocol is jar, false otherwise
     */
    public static boolean isJarProtocol(URL url) {
        // A null URL is reported as not a jar, rather than throwing.
        if (null == url) {
            return false;
        }
        String protocol = url.getProtocol();
        // The comparison is case-sensitive, so a protocol spelled "JAR" does not match.
        return (protocol.equals(JAR_PROTOCOL) ||
                protocol.equals(WAS_JAR_PROTOCOL));
    }
    
    /**
     * Is the URL a jar or jdk protocol url
     * @param url the URL to be tested
     * @return true if the url protocol is jar or jdk, false otherwise
     */
    public static boolean isJarOrJdkProtocol(URL url) {
        if (null == url) {
            return false;
        }
        String protocol = url.getProtocol();
        return (protocol.equals(JAR_PROTOCOL) ||
                protocol.equals(MJDK_PROTOCOL) ||
                protocol.equals(WAS_JAR_PROTOCOL));
    }
}
