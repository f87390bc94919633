package oracle.adf.share.common.rc.util;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.adf.share.codesharing.audit.annotation.CodeSharingSafe;
import oracle.adf.share.common.util.ADFJarUtil;
import oracle.adf.share.services.ServicesFactory;

/**
 * This class contains static utilities that help identify which
 * jars in an application are ADF libraries.
 */
public class LibraryUtils {
    // the util class is currently thread safe
    private LibraryUtils(){
      
    };
    
    private static final Logger logger = Logger.getLogger(LibraryUtils.class.getName());
    
    private static final String RESOURCE_SERVICE_NAME = "oracle.adf.common.services.ResourceService";
    @CodeSharingSafe("MutableStaticField")
    private static final String RESOURCE_SIGNATURE = ServicesFactory.getServiceFileName(RESOURCE_SERVICE_NAME);
    /**
     * The signature's length is cut from the end of each URL the loader returns, so every match
     * must end with exactly this resource path.
     */
    private static final int SIGNATURE_SUB_LEN = RESOURCE_SIGNATURE.length();
    
    private static final String MODULES_DIR = "/modules/";
    private static final int MODULES_DIR_LEN  = MODULES_DIR.length();
    private static final String ORACLE_PREFIX = "oracle.";
    private static final int ORACLE_PREFIX_LEN = ORACLE_PREFIX.length();
    private static final String COM_ORACLE_PREFIX = "com.oracle.";
    private static final int COM_ORACLE_PREFIX_LEN = COM_ORACLE_PREFIX.length();     
  
        
      
  
  /**
   * @return true iff an ADF cfg signature file is found on
   * the classpath (ie in at least 1 ADF lib on the classpath)
   */
  public static boolean hasADFJars(ClassLoader loader) {
    // A single hit is enough; this never says which or how many jars carry the signature.
    return loader.getResource(RESOURCE_SIGNATURE) != null;
  }
  
  /**
   * @return an array of URLs for all ADF libraries on this classpath
   * @throws IOException
   */
  public static URL[] getADFLibraryURLs(ClassLoader loader) throws IOException {
    LinkedList<URL> retList = new LinkedList<URL>();
    // Each returned URL locates the signature inside one library, so each match yields one library
    // URL, possibly with duplicates if the loader reports one twice.
    Enumeration<URL> resourceEnum = loader.getResources(RESOURCE_SIGNATURE);
    while (resourceEnum.hasMoreElements()) {
      String urlStr = resourceEnum.nextElement().toString();
      // Strip the signature resource path from the end of the URL.
      // Don't bother stripping before the library
      // name, since we may need the prefix to get a loadable URL.
      urlStr = urlStr.substring(0, urlStr.length() - SIGNATURE_SUB_LEN);            
      retList.add(new URL(urlStr));
    }
    if (retList.size() == 0)
      return new URL[0];
    return retList.toArray(new URL[0]);
  }
  
  
  /**
   * @return an array of URLs for ADF libraries in the indicated directory
   * @throws IOException
   */
  public static URL[] getADFJarsInDir(File dir) throws IOException {
      // list() returns null when dir is not a directory or cannot be read; that case and an empty
      // directory both give an empty array.
      String[] childEntries = dir.list();
      if (childEntries == null || childEntries.length == 0) {
        return new URL[0];
      }    
      List<URL> allJars = new ArrayList<URL>();
      for (String childName : childEntries) {
        // Names shorter than ".jar" are skipped so the substring below cannot go negative.
        if (childName.length() >= ".jar".length()) {
          String entryExtn = childName.substring(childName.length() - ".jar".length());
          if (".jar".equalsIgnoreCase(entryExtn)) {
            File jarChild = new File(dir, childName);
            // Each jar is wrapped as a "jar:file:...!/" URL so the loader below reads inside it.
            allJars.add(new URL("jar:file:"+jarChild.getAbsolutePath() + "!/"));
          }
        }
      }
      if (allJars.size() == 0) {
        return new URL[0];
      }
      // iterate all found jars and check if the cfg resource exists:
      return getADFLibraryURLs(LoaderUtil.getLoader(allJars.toArray(new URL[]{}) , null));
    }
  
  /**
   * Filters known non ADF entries out of the given items and then keeps
   * only those items found to be ADF libraries by a cfg resource lookup.
   * 
   * @return the list of ADF library URLs found among the items, or an
   * empty list if there are none.
   */
  public static List<URL> filterNonADFItems(Collection<URL> items) {
    return filterNonADFItems(items, false, true);
  }

  /**
   * @param jarOnly If true, only JAR entries will be returned in
   * the output list, otherwise all potential ADF items are returned.
   * 
   * @return the list of ADF library URLs found among the items by a
   * heuristic filter followed by a cfg resource lookup, or an empty list
   * if there are none.
   */
  public static List<URL> filterNonADFItems(Collection<URL> items, boolean jarOnly) {
    return filterNonADFItems(items, jarOnly, true);
  }
    
  /**
   * @param jarOnly If true, only JAR entries will be returned in
   * the output list, otherwise all potential ADF items are returned.
   * 
   * @param useResourceLookup if true use a cfg resource lookup to
   * determine which items in the final list are bona fide ADF JAR 
   * libraries, otherwise don't refine the unfiltered list.
   * 
   * @return a list of URLs that remain after known non ADF entries have
   * been removed by a heuristic process, refined by the cfg resource lookup
   * if requested.
   */
  public static List<URL> filterNonADFItems(Collection<URL> items, boolean jarOnly, boolean useResourceLookup) {
    if (items == null || items.size() == 0)
      return Collections.emptyList();

    ArrayList<URL> wrk = new ArrayList<URL>(items.size());
    for (URL url : items) {
      String path = url.getPath();
      if (jarOnly) {        
        String proto = url.getProtocol();
        // With jarOnly, a file URL must end in jar or zip; other non-jar URLs survive only with a
        // '!' or such an ending.
        if (   (proto.equals("file")  && (!path.endsWith("jar") && !path.endsWith("zip"))) ||
                (!ADFJarUtil.isJarProtocol(url)  && path.lastIndexOf('!') == -1  
                  && !path.endsWith("jar") && !path.endsWith("zip"))
            )
          continue;
      }
      // Only the part after the first "/modules/" is matched against the prefix lists; paths
      // without it go through the substring checks below.
      int x = path.indexOf(MODULES_DIR);
      if (x != -1) {
        path = path.substring(x+MODULES_DIR_LEN);
        if (path.startsWith(ORACLE_PREFIX)) {          
          // The "oracle." prefix is removed so isNonADFOracle sees names like "jrf_..." directly.
          path = path.substring(ORACLE_PREFIX_LEN);
          if (isNonADFOracle(path))
            continue; // skip it          
        } else if (path.startsWith(COM_ORACLE_PREFIX)) {
          path = path.substring(COM_ORACLE_PREFIX_LEN);
          if (isNonADFOracle(path))
            continue; // skip it          
        } else if (path.startsWith("javax.") ||
                   path.startsWith("jsf.")   ||
                   path.startsWith("groovy-")    ||                                  
                   path.startsWith("org.apache.ant.")    ||
                   path.startsWith("org.apache.ant_")    ||                   
                   path.startsWith("org.apache.bcel_")    ||  
                   path.startsWith("org.apache.commons.")    ||                 
                   path.startsWith("org.apache.openjpa_") ||       
                   path.startsWith("org.eclipse.") ||
                   path.startsWith("glassfish.") ||
                   path.startsWith("jakarta.") ||
                   path.startsWith("com.bea.")) {
          continue;
        }
      } else {
        if (path.indexOf("/weblogic.jar") != -1 ||
            path.indexOf("/ant/lib/") != -1 ||    
            path.indexOf("/webservices/lib/") != -1 ||
            path.indexOf("/xdo/lib/") != -1 ||
            path.indexOf("/jsf-ri/") != -1) {
          continue;
        }
      }

      // Items without "/adflib" in the remaining path are logged at FINER, as they pass the
      // heuristic without an ADF library marker in the name.
      if (logger.isLoggable(Level.FINER) && path.indexOf("/adflib") == -1) {
        logger.finer(String.valueOf(url));
      }
      wrk.add(url);
    }
    // Without the lookup, the heuristic result is returned as is and may hold non-ADF items.
    if (!useResourceLookup)
      return wrk;
    try {
      if (wrk.size() > 0) {
        // NOTE: this can be a very expensive call because it's reading all
        // the jars with a resource lookup.
        URL[] adfItems = getADFLibraryURLs(LoaderUtil.getLoader(wrk.toArray(new URL[0]), null));        
        return Arrays.asList(adfItems);
      }
    } catch (java.lang.OutOfMemoryError oom) {
      logger.log(Level.INFO, "wrk=" + wrk, oom);
      throw oom;
    } catch (Exception e) {
      // Any other failure is logged and the method falls through to an empty list, so callers
      // cannot tell an error from finding nothing.
      logger.log(Level.INFO, wrk.toString(), e);
    }

    return Collections.emptyList();
  }
      
  
  private static final boolean isNonADFOracle(String path) {
    // True only when path starts with one of these known non-ADF names; path has already lost its
    // "oracle." or "com.oracle." prefix.
    if (!path.startsWith("jrf_") && !path.startsWith("javatools_") &&
         !path.startsWith("bali.") && !path.startsWith("bulkops_") &&  
         !path.startsWith("cie.") && !path.startsWith("classloader_") &&   
         !path.startsWith("dms_") && !path.startsWith("ejb_") &&    
         !path.startsWith("help_") && !path.startsWith("http_") &&    
         !path.startsWith("iau_") && !path.startsWith("identitystore_") && 
         !path.startsWith("identityutils_") && !path.startsWith("idm_") && 
         !path.startsWith("igf_") && !path.startsWith("jacc-") && 
         !path.startsWith("jdbc_") && !path.startsWith("jmx_") &&
         !path.startsWith("jps-") && !path.startsWith("jps_") &&
         !path.startsWith("jsf_") && !path.startsWith("jsp_") && 
         !path.startsWith("ldap_") && !path.startsWith("mds_") &&
         !path.startsWith("nlsrtl_") && !path.startsWith("ocm_") &&
         !path.startsWith("oraclepki_") && !path.startsWith("odl_") &&
         !path.startsWith("osdt_") && !path.startsWith("pki_") &&
         !path.startsWith("pwdgen_") && !path.startsWith("security-") && 
         !path.startsWith("sslconfig_") && !path.startsWith("ssofilter_") && 
         !path.startsWith("toplink_") && !path.startsWith("ucp_") && 
         !path.startsWith("uix_") && !path.startsWith("weblogic.") && 
         !path.startsWith("webservices_") && !path.startsWith("ws.") && 
         !path.startsWith("wsm.") && !path.startsWith("xdb_") && 
         !path.startsWith("xdk_") && !path.startsWith("xds_") && 
         !path.startsWith("xmlef_") && !path.startsWith("xqs-")) {
      return false;
    }
   return true;
  }

}
