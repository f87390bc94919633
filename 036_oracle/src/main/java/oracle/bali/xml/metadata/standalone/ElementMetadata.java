/*
 * Builds the metadata for one element from an elementMetadata DOM element and answers lookups
 * against it. The constructor copies the grammar's shared element metadata. _buildMetadataMaps
 * then works out the element's qualified name and sorts each child element into one of these:
 * nested element metadata, attribute metadata, included group names, fixed-attribute metadata,
 * pseudo-XML keys or generic metadata. Element and attribute lookups check this element's own maps
 * first and then the included groups. Those groups are looked up by name through the
 * GrammarMetadata on every call.
 */
package oracle.bali.xml.metadata.standalone;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.bali.xml.dom.util.DomUtils;
import oracle.bali.xml.grammar.QualifiedName;
import oracle.bali.xml.metadata.util.MetadataProviderUtils;
import oracle.bali.xml.metadata.util.PseudoXmlKeyUtil;
import oracle.bali.xml.util.XmlNameUtils;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 *
 * Metadata for an Element belonging to either a MetadataGroup or an
 * XmlGrammarMetadata.
 */

public class ElementMetadata implements MetadataComponent
{

  public ElementMetadata(String targetNamespace, Node elementMetadataNode,
                         GrammarMetadata grammarMetadata)
  {
    _targetNamespace = targetNamespace;
    _grammarMetadata = grammarMetadata;
    // Copying the shared defaults into a new map keeps the generic metadata added during parsing
    // out of the grammar's shared map.
    _metadataMap = new HashMap(grammarMetadata.getSharedElementMetadata());
    _buildMetadataMaps(elementMetadataNode);
  }

  public ElementMetadata getElementMetadataByName(String elementLocalName)
  {
    // A bare local name is qualified with this element's target namespace, so a nested element in
    // another namespace needs the QualifiedName overload.
    return getElementMetadataByName(QualifiedName.getQualifiedName(_targetNamespace, elementLocalName));
  }

  public ElementMetadata getElementMetadataByName(QualifiedName elementName)
  {
    ElementMetadata emd = _elementMetadataMap.get(elementName);
    if (emd == null)
    {
      // When this element does not declare the name itself, the included groups are searched in
      // inclusion order and the first match wins; null means no group declares it either.
      for (MetadataGroup mg : getMetadataGroups())
      {
        emd = mg.getElementMetadataByName(elementName);
        if (emd != null)
          break;
      }
    }
    return(emd);
  }

  public AttributeMetadata getAttributeMetadataByName(String attributeLocalName)
  {
    // Unlike the element overload, a bare attribute name gets a null namespace. This matches how
    // AttributeMetadata names a non-global attribute that has no attributeNamespace.
    return getAttributeMetadataByName(QualifiedName.getQualifiedName(null, attributeLocalName));
  }

  public AttributeMetadata getAttributeMetadataByName(QualifiedName attributeName)
  {
    AttributeMetadata amd = _attributeMetadataMap.get(attributeName);
    if (amd == null)
    {
      for (MetadataGroup mg : getMetadataGroups())
      {
        amd = mg.getAttributeMetadataByName(attributeName);
        if (amd != null)
          break;
      }
    }
    return(amd);
  }

  public Map<QualifiedName,ElementMetadata> getElementMetadataMap()
  {
    return(_elementMetadataMap);
  }

  public Map<QualifiedName,AttributeMetadata> getAttributeMetadataMap()
  {
    return(_attributeMetadataMap);
  }

  public List<MetadataGroup> getMetadataGroups()
  {
    // A new list is built on every call from the stored group names, so groups are resolved at
    // call time and names the GrammarMetadata does not know are left out.
    List<MetadataGroup> metadataGroups = new LinkedList<MetadataGroup>();

    MetadataGroup metadataGroup;
    for (String groupName : _includedGroupNames)
    {
      metadataGroup = _grammarMetadata.getMetadataGroupByName(groupName);
      if (metadataGroup != null)
      {
        metadataGroups.add(metadataGroup);
      }
    }

    return metadataGroups;
  }

  public String getTargetNamespace()
  {
    return(_targetNamespace);
  }

  public Map getMetadataMap()
  {
    return(_metadataMap);
  }

  public String getElementName()
  {
    return(_elementLocalName);
  }

  public QualifiedName getElementQualifiedName()
  {
    return(_elementQualifiedName);
  }


  public Map getFixedAttributeMetadataMap(String attrNamespace,
                                             String attrName,
                                             String attrValue)
  {
    // The result is never null. It stays the empty map when the name or value is null, when the
    // attribute has no fixedAttribute entry, or when that entry has nothing for this value.
    // Example: for attribute "type" with value "button", the value map for {attrNamespace}type is
    // found first and then its "button" entry is returned.
    Map metadataMap = Collections.EMPTY_MAP;
    if (attrName != null && attrValue != null)
    {
      QualifiedName attrQName =
        QualifiedName.getQualifiedName(attrNamespace, attrName);
      Map valueMap = (Map)_fixedAttributeMetadata.get(attrQName);
      if (valueMap != null)
      {
        metadataMap = (Map)valueMap.get(attrValue);
        if (metadataMap == null)
        {
            metadataMap = Collections.EMPTY_MAP;
        }
      }
    }
    return metadataMap;
  }

  
  public Collection<String> getPseudoXmlKeyIdentifiers()
  {
    // Without a pseudoXmlKeys child there is no helper, so an empty list is returned instead of
    // null.
    Collection<String> identifers = Collections.emptyList();
    if (_pxku != null)
      identifers = _pxku.getPseudoXmlKeyIdentifiers();
    return  identifers;
  }

  public Map getPseudoXmlKeyMetadataMap(String identifier)
  {
    Map metadataMap = Collections.EMPTY_MAP;
    if (_pxku != null)
      metadataMap = _pxku.getMetadataMap(identifier);
    return metadataMap;
  }

  //////////////////////////////////////////////////////////////////////
  // Private fields/methods
  //////////////////////////////////////////////////////////////////////

  // public for internal use
  public static final String ELEMENT_METADATA_NAME = "elementMetadata";

  private void _buildMetadataMaps(Node elementMetadataNode)
  {
    Element elementMetadataElement = (Element)elementMetadataNode;

    // get the name of the metadata component
    _elementLocalName =  elementMetadataElement.getAttributeNS(null, _ELEMENT_NAME_ATTR);
    // An invalid elementName is logged at INFO level and replaced by "error", so a qualified name
    // can still be built.
    try
    {
      XmlNameUtils.validateName(_elementLocalName);
    }
    catch (Exception e)
    {
      _LOGGER.log(Level.INFO,"Illegal element name "+_elementLocalName+" found in standalone metadata file for targetNamespace: "+_targetNamespace);
      _elementLocalName = _ERROR_LOCAL_NAME;
    }

    // allow an elementNamespace attribute as well
    String alternateNamespace = null;
    // Reading the attribute node rather than a string value lets an elementNamespace that is
    // present but empty be told apart from one that is missing.
    Attr elementNamespaceAttr = elementMetadataElement.getAttributeNodeNS(null, _ELEMENT_NAMESPACE_ATTR);
    if(elementNamespaceAttr != null)
      alternateNamespace = DomUtils.getTextNodeValue(elementNamespaceAttr);
    // There are three cases: an empty elementNamespace means no namespace; a non-empty one is
    // validated and used, or replaced by "error:invalid-namespace"; a missing one falls back to
    // the target namespace. Example: with target "urn:t" and elementName "panel",
    // elementNamespace="" gives panel with no namespace, while no attribute gives {urn:t}panel.
    if (alternateNamespace != null && alternateNamespace.length() == 0)
    {
      _elementQualifiedName = QualifiedName.getQualifiedName(null, _elementLocalName);
    }
    else if (alternateNamespace != null && alternateNamespace.length() > 0)
    {
      try
      {
        XmlNameUtils.validateNamespace(alternateNamespace);
      }
      catch (Exception e)
      {
        _LOGGER.log(Level.INFO,"Illegal value for elementNamespace attribute "+alternateNamespace+" found in standalone metadata file for targetNamespace: "+_targetNamespace);
        alternateNamespace = "error:invalid-namespace";
      }
      _elementQualifiedName = QualifiedName.getQualifiedName(alternateNamespace, _elementLocalName);
    }
    else
    {
      _elementQualifiedName = QualifiedName.getQualifiedName(_targetNamespace, _elementLocalName);
    }
    // build metadata maps from child elementMetadata, attributeMetadata and generic elements
    for (Node currNode = elementMetadataNode.getFirstChild(); currNode != null; currNode = currNode.getNextSibling())
    {
      if (currNode.getNodeType() == Node.ELEMENT_NODE)
      {
        String localName = currNode.getLocalName();

        // Nested element metadata keeps this element's target namespace, and nested
        // attributeMetadata is passed false, so it is treated as local rather than global.
        if (localName.equals(ELEMENT_METADATA_NAME))
          OracleStandaloneMetadataFactory.addElementMetadataToMap(_targetNamespace, currNode, _grammarMetadata,_elementMetadataMap);
        else if (localName.equals(AttributeMetadata.ATTRIBUTE_METADATA_NAME))
          OracleStandaloneMetadataFactory.addAttributeMetadataToMap(_targetNamespace, currNode, _grammarMetadata,false,_attributeMetadataMap);
        else if(localName.equals(_INCLUDE_GROUP_NAME))
        {
          _addIncludedGroupToList(currNode);
        }
        else if(localName.equals(_FIXED_ATTRIBUTE_NAME))
        {
          // Each fixedAttribute child replaces the map from the previous one, so only the last is
          // kept; pseudoXmlKeys below works the same way.
          _fixedAttributeMetadata = MetadataProviderUtils.processFixedAttributeElement((Element)currNode);
        }
        else if(localName.equals(_PSEUDO_XML_KEYS_NAME))
        {
          _pxku = new PseudoXmlKeyUtil((Element) currNode);
        }
        else
          MetadataProviderUtils.addMetadataToMap(_metadataMap, (Element) currNode);
      }
    }
  }

  private void _addIncludedGroupToList(Node includeGroupNode)
  {
    // get the name of the group
    String groupName = ((Element)includeGroupNode).getAttribute(_NAME_ATTR);
    // The LinkedHashSet keeps groups in the order they were first included and ignores repeats,
    // which sets the search order used by the lookup methods.
    _includedGroupNames.add(groupName);
  }

  private String _targetNamespace;
  private String _elementLocalName;
  private QualifiedName _elementQualifiedName;
  private GrammarMetadata _grammarMetadata;
  private HashMap _metadataMap;
  private HashMap<QualifiedName,ElementMetadata> _elementMetadataMap = new HashMap<QualifiedName,ElementMetadata>();
  private HashMap<QualifiedName,AttributeMetadata> _attributeMetadataMap = new HashMap<QualifiedName,AttributeMetadata>();
  /**
   * Starts as the empty map, so getFixedAttributeMetadataMap needs no null check when no
   * fixedAttribute child exists.
   */
  private Map _fixedAttributeMetadata = Collections.EMPTY_MAP;
  private LinkedHashSet<String> _includedGroupNames = new LinkedHashSet<String>(2);  // optimized for 2 entries
  private PseudoXmlKeyUtil _pxku;
  private static final Logger _LOGGER = Logger.getLogger("oracle.bali.xml.metadata");

  private static final String _INCLUDE_GROUP_NAME = "includeGroup";
  private static final String _FIXED_ATTRIBUTE_NAME = "fixedAttribute";
  private static final String _PSEUDO_XML_KEYS_NAME = "pseudoXmlKeys";

  private static final String _ERROR_LOCAL_NAME = "error";
  private static final String _ELEMENT_NAME_ATTR = "elementName";
  private static final String _ELEMENT_NAMESPACE_ATTR = "elementNamespace";
  private static final String _NAME_ATTR = "name";
}
