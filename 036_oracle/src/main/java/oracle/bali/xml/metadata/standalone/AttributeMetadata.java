/*
 * Builds the metadata for one attribute from an attributeMetadata DOM element. The constructor
 * copies the grammar's shared attribute metadata into a private map. _buildMetadataMaps then works
 * out the attribute's qualified name and adds each child element's metadata on top of that copy.
 * The qualified name depends on the global flag, so the flag must be set before _buildMetadataMaps
 * runs, as the constructor does. Invalid names or namespaces are logged and replaced with error
 * placeholders, so construction does not fail.
 */
package oracle.bali.xml.metadata.standalone;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.bali.xml.grammar.QualifiedName;
import oracle.bali.xml.metadata.util.MetadataProviderUtils;
import oracle.bali.xml.util.XmlNameUtils;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 *
 * Metadata for an Attribute belonging to either a MetadataGroup or an
 * ElementMetadata.
 */

public  class AttributeMetadata implements MetadataComponent
{

  /**
   * Treats the attribute as local, so unless it has an attributeNamespace attribute its qualified
   * name has no namespace.
   */
  public AttributeMetadata(String targetNamespace, Node attributeMetadataNode,
                           GrammarMetadata grammarMetadata)
  {
    this(targetNamespace, attributeMetadataNode, grammarMetadata, false);
  }

  public AttributeMetadata(String targetNamespace, Node attributeMetadataNode,
                           GrammarMetadata grammarMetadata, boolean global)
  {
    _targetNamespace = targetNamespace;
    _grammarMetadata = grammarMetadata;
    // A new HashMap is built from the shared defaults, so the child metadata added below lands in
    // this attribute's own map and not in the grammar's shared one.
    _metadataMap = new HashMap(_grammarMetadata.getSharedAttributeMetadata());
    _bGlobal = global;
    _buildMetadataMaps(attributeMetadataNode);
  }

  public String getTargetNamespace()
  {
    return(_targetNamespace);
  }

  public Map getMetadataMap()
  {
    return(_metadataMap);
  }

  public String getAttributeName()
  {
    return(_attributeLocalName);
  }

  public QualifiedName getAttributeQualifiedName()
  {
    return(_attributeQualifiedName);
  }

  //////////////////////////////////////////////////////////////////////
  // Private fields/methods
  //////////////////////////////////////////////////////////////////////

  // internal use only
  public static final String ATTRIBUTE_METADATA_NAME = "attributeMetadata";

  private void _buildMetadataMaps(Node attributeMetadataNode)
  {
    // The node must be an Element; any other node type fails this cast with a ClassCastException.
    Element attributeMetadataElement = (Element)attributeMetadataNode;

    // get the name of the attribute
    _attributeLocalName = attributeMetadataElement.getAttribute(_ATTRIBUTE_NAME_ATTR);
    // A name that fails validation is logged at INFO level and replaced with "error", so a
    // qualified name can still be built.
    try
    {
      XmlNameUtils.validateName(_attributeLocalName);
    }
    catch (Exception e)
    {
      _LOGGER.log(Level.INFO,"Illegal attribute name "+_attributeLocalName+" found in standalone metadata file for targetNamespace: "+_targetNamespace);
      _attributeLocalName = _ERROR_LOCAL_NAME;
    }

    // allow an attributeNamespace attribute as well
    String alternateNamespace = attributeMetadataElement.getAttributeNS(null,_ATTRIBUTE_NAMESPACE_ATTR);
    // An empty attributeNamespace value is handled like a missing one and falls through to the
    // global/local rule below.
    if (alternateNamespace != null && alternateNamespace.length() > 0)
    {
      try
      {
        XmlNameUtils.validateNamespace(alternateNamespace);
      }
      catch (Exception e)
      {
        _LOGGER.log(Level.INFO,"Illegal value for attributeNamespace attribute "+alternateNamespace+" found in standalone metadata file for targetNamespace: "+_targetNamespace);
        alternateNamespace = "error:invalid-namespace";
      }
      _attributeQualifiedName = 
        QualifiedName.getQualifiedName(alternateNamespace, _attributeLocalName);
    }
    else
    {
      // This attrMetadata can be global or local. If it is local, the
      // namespace stays null. If caller knows it's global,
      // we set the namespace here
      String attributeNS = null;
      // Example: with target namespace "urn:a" and attribute name "id", a global attribute becomes
      // {urn:a}id, while a local one becomes id with a null namespace.
      if(_bGlobal) attributeNS = _targetNamespace;
      _attributeQualifiedName = 
        QualifiedName.getQualifiedName(attributeNS, _attributeLocalName);
    }

    // build metadata map from child elements
    for (Node currNode = attributeMetadataNode.getFirstChild(); currNode != null; currNode = currNode.getNextSibling())
    {
      // Only element children carry metadata; text, comments and other node types between them are
      // skipped.
      if (currNode.getNodeType() == Node.ELEMENT_NODE)
      {
        MetadataProviderUtils.addMetadataToMap(_metadataMap, (Element) currNode);
      }
    }
  }

  private static final Logger _LOGGER = Logger.getLogger("oracle.bali.xml.metadata");
  private String _targetNamespace;
  private GrammarMetadata _grammarMetadata;
  private String _attributeLocalName;
  private QualifiedName _attributeQualifiedName;
  private HashMap _metadataMap;
  private boolean _bGlobal;

  private static final String _ERROR_LOCAL_NAME = "error";
  private static final String _ATTRIBUTE_NAME_ATTR = "attributeName";
  private static final String _ATTRIBUTE_NAMESPACE_ATTR = "attributeNamespace";
}
