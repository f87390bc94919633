package oracle.bali.xml.metadata;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.WeakHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.bali.xml.grammar.QualifiedName;
import oracle.bali.xml.metadata.structured.StructuredMetadataBean;

import org.w3c.dom.Node;

/**
 * Abstract superclass for MetadataEvaluator implementations.<p>
 */
public abstract class AbstractMetadataEvaluator implements MetadataEvaluator {
    /**
     * @see MetadataEvaluator#getMetadataItem for specification.
     *
     * The algorithm employed here,
     * <ul>
     *  <li> check for a match (itemKey, XmlKey)
     *  <li> if result is null and XmlKey is pseudo-XML key,
     *       check for a match (itemKey, _getMasterXmlKey(pseudoXmlKey))
     * </ul>
     */
    final public Object getMetadataItem(Object key,
                                        Object itemKey,
                                        Node node)
    {
        // A null key is reported and answered with null instead of thrown, so a caller's bad key
        // never breaks metadata lookup; the RuntimeException only carries the caller's stack trace
        // into the log.
        if ( key==null ) {
            StringBuffer message = new StringBuffer(
                            "Null key incorrectly passed " + 
                                            "to MetadataEvaluator.");
            if ( itemKey!=null )
                message.append("\nitemKey=" + itemKey);
            if ( node!=null )
                message.append("\nnode=" + node);
            
            getLogger().log(Level.WARNING, 
                            message.toString(),
                            new RuntimeException());
            return null;
        }

        //lookup
        
        // try (itemKey, key)
        Object metadata = getMetadataItemImpl(key, itemKey, node);
        
        // if metadata null && key is XmlKey ...
        if ( (metadata==null) && (key instanceof XmlKey) ) {
            // The fallback runs only when the first lookup found nothing, so a value stored under
            // the variant key always wins over one stored under its master key.
            XmlKey originalKey = (XmlKey)  key;
            
            // find master-XmlKey (if it exists): note, that this method
            // will return null, if the above key is a real XmlKey
            XmlKey fallbackKey = _getMasterXmlKey(originalKey);
            // Null here means the key is not an element key or its element name is not a
            // variation, so there is nothing more to try.
            if ( fallbackKey!=null ) {
                // try (itemKey, master-XmlKey)
                metadata = getMetadataItemImpl(fallbackKey, itemKey, node);
            }
        }

        return metadata;
    }

    /**
     * By default no pseudo keys are reported for any master key.
     */
    public Collection getPseudoXmlKeys(Object masterKey) {
        return Collections.EMPTY_LIST;
    }
    
    /**
     * {@inheritDoc} Default implementation returns empty list. 
     */
    public List<StructuredMetadataBean> getGlobalMetadata(QualifiedName globalItemName) {
        return Collections.emptyList();
    }
    
    /**
     * Subclasses must implement this method instead of
     * the getMetadataItem method, since the implementation in this class adds
     * functionality and additional processing.
     */
    abstract protected Object getMetadataItemImpl(Object key, 
                                                  Object itemKey, 
                                                  Node node);
                                                          
    protected Logger getLogger() {
        return _sLogger;
    }
    
    /**
     * If the given XmlKey happens to be a valid pseudo XmlKey 
     * (elementQName.isVariation()==true) return the corresponding master 
     * XmlKey.
     */
    final private XmlKey _getMasterXmlKey(XmlKey variantKey) {
        XmlKey masterKey = null;
        
        //see if this variation is an element variation
        if (variantKey.getNodeType()==Node.ELEMENT_NODE) {
            QualifiedName variantName = variantKey.getElementQName();
        
            // Only the last name in the path decides whether this is a variation; the earlier path
            // entries are kept as they are.
            if (variantName.isVariation()) {
                //
                // the result of _getMasterXmlKey is cached in the _masterXmlKeys
                // map. First, check if there are any results in the map for this
                // variantKey
                //
                masterKey = (XmlKey) _masterXmlKeys.get(variantKey);

                // A cache miss and a stored null cannot be told apart, but only non-null masters
                // are ever stored, so a miss just means computing again.
                if (masterKey==null) {
                    // this is a variation, use the master element name (no 
                    // variation part)
                    QualifiedName masterName = 
                            QualifiedName.getQualifiedName(
                                    variantName.getNamespace(),
                                    variantName.getName());
                    
                    // The path is copied so the variant key's own path list is left unchanged when
                    // its last entry is replaced.
                    ArrayList strippedPath = 
                                new ArrayList(variantKey.getElementQNamePath());
                    // Example: for a path [a, b, c] whose c is a variation, the master path is [a,
                    // b, c'] where c' has c's namespace and name without the variation part.
                    strippedPath.set(strippedPath.size()-1, masterName);

                    masterKey = ImmutableXmlKey
                                            .createElementKey(strippedPath);
                
                    //cache the result in the map for later retrieval
                    _masterXmlKeys.put(variantKey, masterKey);
                }
            }
        }
        
        return masterKey;
    }
    
    /**
     * Shared by all instances; subclasses may return a different logger from getLogger.
     */
    private static final Logger _sLogger =
            Logger.getLogger("oracle.bali.xml.metadata");

    //
    // cache of variant XmlKey -> master XmlKey.
    //
    // we want to employ a WeakHashMap, instead of a basic Map,
    // to avoid preventing garbage collection of XmlKeys referenced
    // as keys in the map
    //
    private WeakHashMap/*<XmlKey, XmlKey (masterXmlKey)>*/ _masterXmlKeys =
                                            new WeakHashMap/*<>*/(37);
}
