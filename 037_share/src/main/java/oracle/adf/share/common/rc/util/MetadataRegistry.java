package oracle.adf.share.common.rc.util;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;

import oracle.adf.share.common.impl.PlatformUtil;
import oracle.adf.share.common.rc.util.impl.MetadataRegistryBigImpl;
import oracle.adf.share.common.rc.util.impl.MetadataRegistryImpl;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * This class provides APIs for accessing and manipulating metadata registry
 * entries. It also provides utility methods that can be used to 
 * query and update the document values.
 */
public abstract class MetadataRegistry 
{
  public static final String WILDARD = "*";
  
  public static final String CPXREGISTRY = "DataBindingRegistry";
  
  public static final String DCXREGISTRY = "DataControlRegistry";
  
  public static final String JPXREGISTRY = "BusinessComponentProjectRegistry";
  
  public static final String XCFGREGISTRY = "BusinessComponentServiceRegistry";
  
  /**
   * Resource name looked up on the classpath; each match is one registry to visit.
   */
  public static final String ADFMXML_SIG = "META-INF/adfm.xml";
  
  /**
   * Length of ADFMXML_SIG, for cutting the signature off the end of a matched URL string.
   */
  public static final int ADFMXML_SIG_LEN = ADFMXML_SIG.length();

  public static final String XMLNS_METAINF = "http://xmlns.oracle.com/adfm/metainf";
                                           
  public static final String XMLNS_SCHEMA = "MetadataDirectory";
  
  public static final String PATH_ATTR   = "path";

  public static final String BC4JNS = "http://xmlns.oracle.com/bc4j";

  public static final String BC4JCONFIGNS  = "http://xmlns.oracle.com/bc4j/configuration";

  /**
   * Sets the baseURL if one is provided. This method should be called
   * prior to {@link #visitRegistryPaths} calls so that each registry listed in adfm.xml
   * is interpreted with the baseURL.
   * @param baseURL an optional parameter. If none is specified then the classpath
   *  alone will determine the locations of the "META-INF/adfm.xml" registries.
   */
  public abstract URL setBaseURL(URL baseURL);
  
  /**
   * Sets the validation mode used for the metadata documents encountered
   * during visiting.
   * @param valType the validation mode
   */
  public abstract void setValidationMode(Integer valType);
  
  public abstract void setPreserveWhitespace(Boolean b);
  
  /* ************************************************************************* */
  /*    METHODS FOR INITIALIZATION AND LOWER-LEVEL DOCUMENT RETRIEVAL          */  
  /* ************************************************************************* */
  
  /**
   * Visitor called for each registry path found by
   * {@link #visitRegistryPaths}.
   *
   * @deprecated Instead use a new PathVisitor2 and then call the actual
   * visitRegistryPaths method on access.
   */
  @Deprecated
  public interface PathVisitor {
    /**
     * Older visitor form that gets no parsed document or loader.
     */
    public void visit(MetadataRegistry reg, URL docUrl, String path);
  }
  
  /**
   * Extends PathVisitor, so an instance can be passed where a PathVisitor is expected.
   */
  public interface PathVisitor2 extends PathVisitor {
    /**
     * Visit the next path specified in the metadata document at {@code docUrl}.
     * @param reg
     * @param doc the XML document we are visiting
     * @param docUrl the URL of the XML document we are visiting
     * @param path the registry path for this entry
     * @param loader
     * @return whether to close the document after this visit completes */
    public boolean visit(MetadataRegistry reg, Document doc, URL docUrl, String path, ClassLoader loader);
  }

  /**
   * Visit the path(s) for the named pathType in each of the metadata registry
   * files in this registry.  If we find multiple
   * items on the classpath that map to our {@link #ADFMXML_SIG} substring
   * we will visit the values under pathType more than once.  
   * @param loader
   * @param registryName
   * @param pathType
   * @param visitor
   * @throws IOException
   * @throws SAXException
   * @throws ParserConfigurationException
   * @throws MalformedURLException
   */
  public abstract void visitRegistryPaths(ClassLoader loader,
                                          String registryName,
                                          String pathType, PathVisitor visitor)
    throws IOException, SAXException, ParserConfigurationException,
           MalformedURLException;

  /**
   * Visit the path(s) for the named pathTypes in each of the named
   * registries of the metadata registry files in this registry.  If we find multiple
   * items on the classpath that map to our {@link #ADFMXML_SIG} substring
   * we will visit the values under pathType more than once.  
   * @param loader
   * @param registryNames
   * @param pathType
   * @param visitor
   * @throws IOException
   * @throws SAXException
   * @throws ParserConfigurationException
   * @throws MalformedURLException
   */  
    public abstract void visitRegistryPaths(ClassLoader loader,
                                          String[] registryNames,
                                          String[] pathType, PathVisitor visitor)
    throws IOException, SAXException, ParserConfigurationException,
           MalformedURLException;

  
  /* ************************************************************************* */
  /*                          XPATH QUERY METHODS                              */
  /* ************************************************************************* */
  
  /**
   * This method retrieves all the subtree elements given an element name and a path.
   * The element objects are stored as java Maps.
   * @param doc optional param. If null, it will be created by parsing the document
   *   at uri
   * @param uri of the document
   * @param registryName registry name
   * @param elementName element name
   * @param str_path path entry
   * @return a List containing the entries as Maps.
   */
  public abstract List<Map<String, Object>> getSubtreeList(Document doc, URL uri, String registryName,
                                               String elementName, String str_path)
    throws ParserConfigurationException, SAXException, IOException;

 /**
  * 
  * @param uri of the document
  * @param registryName registry name in xml file
  * @param elementName The path specification required to get the required 
  * attribute values
  * @param strAttr simple attribute name
  * @return a Iterator containing attribute elements as Strings
  * @throws IOException 
  * @throws SAXException 
  * @throws ParserConfigurationException 
  */
  public abstract Iterator<String> getAttributeIterator(URL uri, 
                                        String registryName,
                                        String elementName, String strAttr)
    throws IOException, SAXException, ParserConfigurationException;
  
 /**
  * This method retrieves the attributes of all the elements with the
  * given element name. The element attributes are stored in the Maps.
  * @param uri of the document
  * @param registryName XML file for the registry store for ADF metadata 
  * @param elementName the element name
  * @return The Collection of Maps representing the element attributes.
  * @throws IOException 
  * @throws SAXException 
  * @throws ParserConfigurationException
 */
 public abstract Collection<Map<String, Object>> getAttributeMaps(URL uri, String registryName,
                                                     String elementName)
     throws IOException,SAXException, ParserConfigurationException;

  /**
   * This method retrieves the registry paths for the given element name.
   * @param uri of the document
   * @param registryName XML file for the registry store for ADF metadata 
   * @param elementName The path specification required to get the required 
   *    attribute values
   * @return The Iterator of Strings representing the paths.
   * @throws IOException 
   * @throws SAXException 
   * @throws ParserConfigurationException
  */
  public abstract Iterator<String> getRegistryPaths(URL uri, String registryName,
                                           String elementName)
     throws IOException,SAXException, ParserConfigurationException;
    
  
  /**
   * Gets the string representation of the paths associated with each named one
   * of the specified registry record for each specified element.
   * @param uri
   * @param registryNames A list of the registries to seach in (e.g. jpx or dcx)
   * @param propNames The property name to look for (e.g. Paths)
   * @return The Iterator of Strings representing the paths.
   * @throws IOException 
   * @throws SAXException 
   * @throws ParserConfigurationException 
   */
  public abstract Iterator<String> getRegistryPaths(URL uri, String[] registryNames,
                                           String[] propNames)
     throws IOException,SAXException, ParserConfigurationException;
  
   /**
    * @param names
    * @param propNames
    * @param values
    * @param uri
    * @param paths
    * @return
    * @throws IOException
    * @throws SAXException
    * @throws ParserConfigurationException
    * @throws TransformerConfigurationException
    * @throws TransformerException
    */
 public abstract boolean  updateElementsInMetadataRegistryEx(Collection<String> names, Collection<String> propNames,
                                                    Map<String,String> values, 
                                                    URL uri, int[] paths) throws IOException,SAXException, ParserConfigurationException, TransformerConfigurationException, TransformerException;
 
  public abstract boolean  updateElementsInMetadataRegistry(Collection<String> names, Map<String,String> values, 
                                                               URL uri) throws IOException,SAXException, ParserConfigurationException, TransformerConfigurationException, TransformerException ;
        
        
  public abstract boolean updateRegistryElement(String elementName, String str_path, String value, Document doc);
 
  public abstract Document getDomDocument(URL uri) throws ParserConfigurationException,SAXException, IOException;
  
  /**
   * Saves the indicated document in-place to the indicated URL.
   * @param doc
   * @param uri
   * @throws TransformerConfigurationException
   * @throws TransformerException
   * @throws IOException
   */
  public abstract void saveDocumentTo(Document doc, URL uri)
      throws TransformerConfigurationException, TransformerException, IOException;
  
  /**
   * Lists the files in the specified directory.
   * @param uri The directory root of the operation.
   */
  public abstract URL[] listFiles(URL uri);

  
  /* ************************************************************************* */
  /* ************************* PUBLIC STATIC METHODS ************************* */
  public static MetadataRegistry newInstance() {
    try {
      // MetadataRegistryBigImpl is chosen only when the platform uses the URL file system; any
      // failure deciding this falls back to MetadataRegistryImpl.
      if (new PlatformUtil().useURLFileSystem()) {      
        return new MetadataRegistryBigImpl();
     }
   } catch (Exception e) {
     // The failure is logged only at design time; at runtime the fallback happens silently.
     if (java.beans.Beans.isDesignTime()) {
       Logger logger = Logger.getLogger(MetadataRegistry.class.getName());
       if (logger.isLoggable(Level.WARNING))
         logger.log(Level.WARNING, "", e);  
     }
   }
   return new MetadataRegistryImpl();
  }
}
