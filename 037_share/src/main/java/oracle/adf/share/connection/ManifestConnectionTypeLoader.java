/*
 * Discovers connection types declared in XML manifests and registers them. loadConnectionTypes
 * enumerates every META-INF/rc_ext.xml resource visible to the application class loader, parses
 * each with a namespace-aware builder from SecureParserFactory and passes the document to
 * processDocument. That method instantiates the class named by each connection-type element in the
 * extension namespace and registers it. Failures are logged per manifest and per element, so one
 * bad entry does not stop the rest.
 */
package oracle.adf.share.connection;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilderFactory;

import oracle.adfinternal.share.util.SecureParserFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public final class ManifestConnectionTypeLoader implements ConnectionTypeLoader {

    /**
     * Class constructor
     */
    public ManifestConnectionTypeLoader() {
        super();
        mLogger = Logger.getLogger("oracle.adf.share.connection");
    }
    
    /** {@inheritDoc} **/                
    @Override
    public void loadConnectionTypes(ConnectionTypeRegistry registry, 
                                    ClassLoader appLoader) {
        // mLock makes concurrent loadConnectionTypes calls on the same loader instance run one
        // after another.
        synchronized (mLock) {
            Enumeration extensions = null;        
            try {
                // getResources returns the matching manifests from every jar and directory the
                // loader can reach, not just the first one.
                extensions = appLoader.getResources(MANIFEST_NAME);
            } catch (IOException ioe) {
                mLogger.logp(Level.SEVERE, SOURCE_CLASS, PROCESS_MANIFESTS, 
                             resBundle.getString("ERROR_LOCATING_EXTENSIONS"), 
                             ioe);
            }
            
            // This is null only when getResources threw; in that case a warning is logged and
            // nothing is registered.
            if (extensions == null) {
                mLogger.logp(Level.WARNING, SOURCE_CLASS, PROCESS_MANIFESTS, 
                             resBundle.getString("CONNTYPE_NOTFOUND"));
                return;    
            }
            
            while (extensions.hasMoreElements()) {
                
                URL manifestUrl = null;
                
                try {                
                    manifestUrl = (URL)extensions.nextElement();
                    try (InputStream is = manifestUrl.openStream()) {
                        DocumentBuilderFactory f = 
                            SecureParserFactory.getBuilderFactory();
                        // Namespace awareness is needed for getElementsByTagNameNS below to match
                        // elements by NAMESPACE_URI.
                        f.setNamespaceAware(true);
                        Document doc = f.newDocumentBuilder().parse(is);
                        processDocument(registry, doc, appLoader);
                    }
                    
                } catch (Exception e) {
                    // A manifest that cannot be read or parsed is skipped, and the loop moves on
                    // to the next one.
                    mLogger.logp(Level.WARNING, SOURCE_CLASS, PROCESS_MANIFESTS, 
                                 resBundle.getString("ERROR_PROCESSING_EXTENSION"), 
                                 new Object[] {manifestUrl.getPath()});
                }
            }
        }
    }
    
    public void processDocument(ConnectionTypeRegistry registry, 
                                Document doc, ClassLoader appLoader) {    
        
        NodeList connTypeNodes = 
          (doc.getElementsByTagNameNS(NAMESPACE_URI, CTYPE_ELEMENT));
        for (int i = 0; i < connTypeNodes.getLength(); i++) {
            Element connTypeEl = (Element)connTypeNodes.item(i);
            // The id is used only to name the type in the failure message.
            String typeId = connTypeEl.getAttribute(CTYPE_ID_ATTR);
            String className = connTypeEl.getAttribute(CTYPE_CLASS_ATTR);
            
            try {
                // Loading through appLoader with initialize set to true lets manifests name
                // classes that only the application can see, and it runs their static
                // initializers.
                Class typeClass = Class.forName(className, true, appLoader);
                // The named class must implement ConnectionType and have an accessible no-argument
                // constructor; otherwise the exception is logged and the element is skipped.
                ConnectionType type = (ConnectionType)typeClass.newInstance();               
                registry.register(type);
            } catch (Exception e) {
                mLogger.logp(Level.WARNING, SOURCE_CLASS, PROCESS_DOCUMENT, 
                             MessageFormat.format(resBundle.getString("FAILED_REGISTRATION"), 
                                                  typeId), e);
            }
        }        
    }

    private Object mLock = new Object();
    private Logger mLogger = null;
    
    private static final String MANIFEST_NAME = "META-INF/rc_ext.xml";
    private static final String CTYPE_ELEMENT = "connection-type";
    private static final String CTYPE_CLASS_ATTR = "class";  
    private static final String CTYPE_ID_ATTR = "id";
    private static final String SOURCE_CLASS = 
                    ManifestConnectionTypeLoader.class.getName();
    private static final String PROCESS_MANIFESTS = "processManifests()";
    private static final String PROCESS_DOCUMENT = "processDocument()";    
    private static final String NAMESPACE_URI = 
        "http://xmlns.oracle.com/adf/rc/extension";                    
    private static final String resourceBundle = "oracle.adf.share.connection.resources.Messages";
    private static final ResourceBundle resBundle =
            ResourceBundle.getBundle(resourceBundle);
}
