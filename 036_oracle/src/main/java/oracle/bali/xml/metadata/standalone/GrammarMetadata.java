package oracle.bali.xml.metadata.standalone;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javax.xml.parsers.ParserConfigurationException;

import oracle.bali.xml.dom.util.DomUtils;
import oracle.bali.xml.grammar.QualifiedName;
import oracle.bali.xml.metadata.ImmutableXmlKey;
import oracle.bali.xml.metadata.MetadataException;
import oracle.bali.xml.metadata.MetadataFunctionRegistry;
import oracle.bali.xml.metadata.XmlKey;
import oracle.bali.xml.metadata.grammar.GrammarMetadataProvider;
import oracle.bali.xml.metadata.structured.StructuredMetadataBean;
import oracle.bali.xml.metadata.structured.StructuredMetadataUtils;
import oracle.bali.xml.metadata.util.MetadataProviderUtils;
import oracle.bali.xml.util.XmlNameUtils;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * Internal data structure for standalone grammer metadata. <p> 
 * This class keeps an internal set of data structures of the metadata items defined in an
 * standalone metadata file.  It provides public APIs for accessing these metadata items.<p>
 */
public class GrammarMetadata implements MetadataComponent 
{ 
    
    /**
     * Constructs a GrammarMetadata from a standalone metadata document
     * @param stdMetadataLoc URL Location of standalone metadata file
     * @throws ParserConfigurationException - if a DocumentBuilder cannot be created 
     * @throws IOException - if an error occurs while loading the file
     * @throws SAXException - if the parser encounters errors parsing the file
     * @throws StandaloneMetadataFileException - if an error occurs to parse the file
     */
    public GrammarMetadata(URL stdMetadataLoc) 
        throws ParserConfigurationException, IOException, SAXException, 
        StandaloneMetadataFileException          
    {      
            // create a document builder
            javax.xml.parsers.DocumentBuilderFactory docBuilderFactory;
            // Namespace awareness is required because every child is dispatched on getLocalName(),
            // which a non-aware builder leaves null for elements.
            docBuilderFactory = javax.xml.parsers.DocumentBuilderFactory.newInstance();
            docBuilderFactory.setNamespaceAware(true);
            // do not resolve external entities
            docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            // Both entity features are set before the builder is created, since a factory only
            // applies features to builders made after them.
            docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
           
            javax.xml.parsers.DocumentBuilder docBuilder;
            docBuilder = docBuilderFactory.newDocumentBuilder();
                  
            // build metadata maps
            _buildMetadataMaps(docBuilder.parse(stdMetadataLoc.toExternalForm()));                                
    }
  
    /**
     * Constructs a GrammarMetadata from a standalone metadata document
     * @throws StandaloneMetadataFileException - if an error occurs to parse the file
     */
    public GrammarMetadata(Document document) 
        throws StandaloneMetadataFileException          
    {      
           // The caller's document is read as given, so its builder must have been namespace aware
           // or the root name check fails.
           _buildMetadataMaps(document);                                
    }
    
    /**
     * Gets element metadata based on a given element local name, using 
     * the target namespace of the standalone metadata file.
     * @param elementLocalName name of element
     * @return ElementMetadata
     */
    public ElementMetadata getElementMetadataByName(String elementLocalName) 
    {
        // Lookup always uses this file's target namespace, so after an invalid namespace was
        // replaced this only finds entries stored under the replacement value.
        return (_elementMetadataMap.get(
          QualifiedName.getQualifiedName(_targetNamespace, elementLocalName)));
    }

    /**
     * Returns the Map of element metadata within the grammar.
     * @return Map of globally-defined element metadata
     */
    public Map<QualifiedName, ElementMetadata> getElementMetadataMap()
    {
        // The live internal map is returned, not a copy; changes made by a caller are seen by
        // every later lookup.
        return _elementMetadataMap;
    }
    
    /**
     * Gets attribute metadata based on a given attribute local name, using 
     * the target namespace of the standalone metadata file.
     * @param attributeName name of attribute
     * @return AttributeMetadata
     */
    public AttributeMetadata getAttributeMetadataByName(String attributeName) 
    {
      return (_attributeMetadataMap.get(
        QualifiedName.getQualifiedName(_targetNamespace, attributeName)));
    }

    /**
     * Returns the Map of attribute metadata within the grammar.
     * @return Map of globally-defined attribute metadata
     */
    public Map<QualifiedName, AttributeMetadata> getAttributeMetadataMap()
    {
        return _attributeMetadataMap;
    }

    /**
     * Get a metadata group with the given name, if that group exists.
     * @param groupName The name of the group.
     * @return The metadata group with the specified name, or null if not found.
     */
    public MetadataGroup getMetadataGroupByName(String groupName) 
    {
      // Groups are keyed by the name MetadataGroup reports, so a later defineGroup with the same
      // name replaces an earlier one.
      return (MetadataGroup)_defineGroupMap.get(groupName);
    }
    
    /**
     * Returns the target namespace of the grammar metadata.
     * @return String target namespace
     */
    @Override
    public String getTargetNamespace()
    {
        return _targetNamespace;
    }

    /**
     * Returns the Map of top-level metadata in the grammar.
     * @return Map of top-level metadata elements
     */
    @Override
    public Map getMetadataMap()
    {
        return _metadataMap;
    }   
   
    /**
     * Retrieves the shared element metadata map.
     * @return The <code>Map</code> of element metadata
     */
    public Map getSharedElementMetadata()
    {
        return _sharedElementMetadata;
    } 
    
    /**
     * Retrieves the shared attribute metadata map.
     * @return The <code>Map</code> of attribute metadata
     */
    public Map getSharedAttributeMetadata()
    {
        return _sharedAttributeMetadata;
    }
    

    /**
     * Returns a function matching the specified prefix and name.
     *
     * @param prefix  the Metadata Function prefix used to scope the function name.
     * @param name    the name of the function.
     * @return The function object for the specified prefix and name, or null,
     *         if none is found.
     */
    public Object getFunction(String prefix,
                              String name)
    {
        return (_functionRegistry.getFunction(prefix,name));
    } 


    /**
     * Returns the beans for one global item in document order; never returns null, an absent name
     * gives an empty immutable list.
     */
    public List<StructuredMetadataBean> getGlobalMetadata(QualifiedName globalItemName) 
    {
        List<StructuredMetadataBean> perGrammarList = _globalMetadataMap.get(globalItemName);
        if (perGrammarList == null) {
            perGrammarList = Collections.emptyList();
        }
        return perGrammarList;
    }
    
    
    /**
     * Walks the children of the root once, filling each map by element name, then registers
     * functions after every other kind of metadata has been read.
     */
    private void _buildMetadataMaps(Document doc) throws StandaloneMetadataFileException 
    {
   
        // The first node should be the grammarMetadata node.
        Node currNode;
        Node grammarMetadataNode = doc.getDocumentElement();
        // Only the local name is compared, so a grammarMetadata root in any namespace is accepted.
        if (! GrammarMetadata.GRAMMAR_METADATA_NAME.equals(
               grammarMetadataNode.getLocalName())) 
        {
            throw new StandaloneMetadataFileException(
               "Metadata file does not begin with grammarMetadata");
        }

        // Get and set target Namespace
        _targetNamespace = ((Element)grammarMetadataNode).getAttributeNS(
          null, _NAMESPACE_ATTR);
        // An absent namespace attribute reads as an empty string; it is stored as null so that the
        // file means "no namespace".
        if ("".equals(_targetNamespace)) {
            _targetNamespace = null;
        }
        
        // Make sure that the target namespace in the document is valid.
        try {
            XmlNameUtils.validateNamespace(_targetNamespace);
        } catch (Exception e) {
            // An invalid namespace does not fail the load; the file is kept under a fixed
            // placeholder so its entries cannot be matched by a real namespace.
            _LOGGER.log(Level.WARNING, 
              "Standalone metadata file registered for invalid target namespace: " + 
                                                             _targetNamespace);
            _targetNamespace = "error:invalid-namespace";
        }
        
        /* The registration of functions is put off until the end.
         * <code>newFunctions</code> and <code>oldFunctions</code>
         * hold the elements for deferred processing.
         */
        List<Element> newFunctions = new LinkedList<Element>();
        // Functions from a top-level functions element and from functions inside globalMetadata
        // are kept apart because they are registered with different prefix rules.
        List<Element> oldFunctions = new LinkedList<Element>();

        currNode = grammarMetadataNode.getFirstChild();
        while (currNode != null) 
        {
          // Text, comments and processing instructions between the top-level elements are skipped.
          if (currNode.getNodeType() == Node.ELEMENT_NODE)
          {
            String currNodeName = currNode.getLocalName();
            if (currNodeName.equals ("elementMetadata"))
            {
              // The common routine for adding element metadata to
              // a map is OracleStandaloneMetadataFactory.addElementMetadataToMap
              OracleStandaloneMetadataFactory.addElementMetadataToMap(_targetNamespace, 
                                                                      currNode, this,
                                                                      _elementMetadataMap);
            }
            else if (currNodeName.equals ("attributeMetadata"))
            {
              OracleStandaloneMetadataFactory.addAttributeMetadataToMap(_targetNamespace, 
                                                                        currNode, this, true,
                                                                        _attributeMetadataMap);
            }            
            else if (currNodeName.equals (GrammarMetadata._DEFINE_GROUP_NAME))
            {
              _addDefineGroupToMap(currNode);
            }
            else if (currNodeName.equals (
                       GrammarMetadata._SHARED_ELEMENT_METADATA_NAME))
            {
              _addSharedMetadata(currNode.getFirstChild(),
                                 _sharedElementMetadata);
            }
            else if (currNodeName.equals (
                       GrammarMetadata._SHARED_ATTRIBUTE_METADATA_NAME))
            {
              _addSharedMetadata(currNode.getFirstChild(),
                                 _sharedAttributeMetadata);
            }
            else if (currNodeName.equals (GrammarMetadata._FUNCTIONS_NAME))
            {
              // Only collected here; registration needs the preferred prefix, which may be
              // declared later in the document.
              oldFunctions.add((Element)currNode);
            }                 
            else if (GrammarMetadata._GLOBAL_METADATA.equals(currNodeName)) {
              for (Node globalChild = currNode.getFirstChild(); globalChild != null; 
                                      globalChild = globalChild.getNextSibling()) {
                          if (DomUtils.isElement(globalChild)) {
                              Element globalChildElem = (Element) globalChild;
                              // Global children are matched by full qualified name, unlike
                              // top-level children, which are matched by local name only.
                              QualifiedName globalChildName = DomUtils.getQualifiedName(globalChildElem);
                              if (MetadataProviderUtils.FUNCTIONS_QNAME.equals(globalChildName)) {
                                  // defer processing until all other metadata is processed
                                  newFunctions.add((Element)globalChild);
                              } else {
                                  // Every global bean is owned by a namespace key for this file's
                                  // target namespace, which may be the invalid-namespace
                                  // placeholder.
                                  XmlKey ownerNSKey = ImmutableXmlKey.createNamespaceKey(_targetNamespace);
                                  StructuredMetadataBean bean = StructuredMetadataUtils
                                        .createStructuredMetadata(globalChildElem, ownerNSKey);
                                  // A child that yields no bean is dropped without any message.
                                  if (bean != null) {
                                      // Several beans can share one name; they are appended in
                                      // document order under that name.
                                      List<StructuredMetadataBean> smdList = _globalMetadataMap.get(globalChildName);
                                      if (smdList == null) {
                                          smdList = new ArrayList<StructuredMetadataBean>(5);
                                          _globalMetadataMap.put(globalChildName, smdList);
                                      }
                                      smdList.add(bean);
                                  }
                              }
                          }
                      }
            } else {
                // The common routine for adding item metadata to
                // a Map is MetadataProviderUtils.addMetadataToMap
                MetadataProviderUtils.addMetadataToMap(_metadataMap, 
                                                   (Element)currNode);                            
            }          
          }
          currNode = currNode.getNextSibling();
       } // while

       /*
        * Process all of the function elements we found in the document.
        * See note about <code>newFunctions</code> and <code>oldFunctions</code>, above.
        */
       
       String preferredPrefix = null;
       String foundPrefix;
       // The preferred prefix is read from the finished item map, so it applies wherever it
       // appeared in the document.
       if ((foundPrefix = (String)_metadataMap.get(MetadataProviderUtils.PREFERRED_PREFIX_QNAME)) != null) {
           preferredPrefix = foundPrefix.trim();
       }
       
       for (Element functionsEl : oldFunctions) {
           try {
               // A failing functions element is logged and skipped, so the other function sets and
               // all other metadata stay loaded.
               MetadataProviderUtils.processFunctionsElement(functionsEl, _functionRegistry, preferredPrefix, true);
           } catch (MetadataException e) {
               LogRecord lr = new LogRecord(Level.WARNING, "Error registering metadata functions from standalone MD for namespace {0}!");
               lr.setThrown(e);
               lr.setParameters(new Object[]{_targetNamespace});
               _LOGGER.log(lr);                      
           }
       }
       for (Element functionsEl : newFunctions) {
           try {
               // Functions declared inside globalMetadata never use the preferred prefix.
               MetadataProviderUtils.processFunctionsElement(functionsEl, _functionRegistry, null, true);
           } catch (MetadataException e) {
               LogRecord lr = new LogRecord(Level.WARNING, "Error registering metadata functions from standalone MD for namespace {0}!");
               lr.setThrown(e);
               lr.setParameters(new Object[]{_targetNamespace});
               _LOGGER.log(lr);                      
           }
       }
    } // _buildMetadataMaps 
    
    private void _addDefineGroupToMap(Node node) 
    {
      MetadataGroup metadataGroup = new MetadataGroup(_targetNamespace, node, this);
      _defineGroupMap.put(metadataGroup.getName(), metadataGroup);
    }
    
    private void _addSharedMetadata(Node metadataItem, Map metadataMap)
    {
      // Visits every sibling from the given child onward; a shared section with no children adds
      // nothing.
      while (metadataItem != null)
      {
        if (metadataItem.getNodeType() == Node.ELEMENT_NODE)
        {
          // The common routine for adding item metadata to
          // a map is MetadataProviderUtils.addMetadataToMap

          MetadataProviderUtils.addMetadataToMap(metadataMap, (Element)metadataItem);
        }
        metadataItem = metadataItem.getNextSibling();
      }
    }
    
    private Map _metadataMap = new HashMap();
    private Map<QualifiedName, AttributeMetadata> _attributeMetadataMap = new HashMap<QualifiedName, AttributeMetadata>();
    private Map<QualifiedName, ElementMetadata> _elementMetadataMap = new HashMap<QualifiedName, ElementMetadata>();
    private Map _defineGroupMap = new HashMap();
    private Map _sharedElementMetadata = new HashMap();
    private Map _sharedAttributeMetadata = new HashMap();
    private MetadataFunctionRegistry _functionRegistry = new MetadataFunctionRegistry();
    private String _targetNamespace;
    /**
     * Insertion order is kept so that global beans come back in the order of their first
     * appearance.
     */
    private Map<QualifiedName, List<StructuredMetadataBean>> _globalMetadataMap = new LinkedHashMap<QualifiedName, List<StructuredMetadataBean>>();
   
    public static final String GRAMMAR_METADATA_NAME = "grammarMetadata";
    
    /**
     * Messages go to the provider class's logger, not one named after this class.
     */
    private static final Logger _LOGGER = 
      Logger.getLogger(GrammarMetadataProvider.class.getName());
    
    private static final String _DEFINE_GROUP_NAME = "defineGroup";
    private static final String _SHARED_ATTRIBUTE_METADATA_NAME =
                                     "sharedAttributeMetadata";
    private static final String _SHARED_ELEMENT_METADATA_NAME =
                                     "sharedElementMetadata";

    private static final String _FUNCTIONS_NAME           = "functions";
    private static final String _GLOBAL_METADATA          = "globalMetadata";
    private static final String _NAMESPACE_ATTR           = "namespace";
   
}
