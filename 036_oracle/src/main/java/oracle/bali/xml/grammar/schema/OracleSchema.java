package oracle.bali.xml.grammar.schema;

import java.net.URL;
import java.util.Collection;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import oracle.bali.xml.grammar.Annotation;
import oracle.bali.xml.grammar.AttributeDef;
import oracle.bali.xml.grammar.AttributeGroup;
import oracle.bali.xml.grammar.ContentGroup;
import oracle.bali.xml.grammar.ElementDef;
import oracle.bali.xml.grammar.Grammar;
import oracle.bali.xml.grammar.GrammarIdentifier;
import oracle.bali.xml.grammar.Type;
import oracle.xml.parser.schema.XMLSchemaNode;
import oracle.xml.parser.schema.XSDAttrGroup;
import oracle.xml.parser.schema.XSDAttribute;
import oracle.xml.parser.schema.XSDElement;
import oracle.xml.parser.schema.XSDGroup;
import oracle.xml.parser.schema.XSDNode;

/**
 * Schema-based implementation of a Grammar.
 * 
 * @see Grammar
 */
public class OracleSchema
  implements Grammar
{
  /**
   * Returns the human-readable name of this grammar.
   */    
  public String getName()
  {
    return _schemaNode.getName();
  }
  
  /**
   * Returns the target namespace for this grammar, or null if it has none.
   */    
  public String getTargetNamespace()
  {
    // An empty target namespace is reported as null.
    return "".equals(_schemaNode.getTargetNS()) ? null : _schemaNode.getTargetNS();
  }
  
  /**
   * Returns a collection of global ElementDefs defined by this grammar. The collection collects
   * ElementDef instances.  
   */        
  public Collection getElementDefs()
  {
    return _getElementMap().values();
  }

  /**
   * Returns an ElementDef as identified by the element's name, or null if no such
   * element is defined in the grammar instance.
   */
  public ElementDef getElementDefByName(String elementName)
  {
    return (ElementDef)_getElementMap().get(elementName);
   }    
  
  /**
   * Returns a collection of global AttributeDefs defined by this grammar. The collection collects
   * AttributeDef instances.  
   */
  public Collection getAttributeDefs()
  {
    return _getAttributeMap().values();
  }
  
  /**
   * Returns an AttributeDef as identified by the attribute's name, or null if no such
   * AttributeDef is defined in the grammar instance.
   */
  public AttributeDef getAttributeDefByName(String attributeName)
  {
    return (AttributeDef)_getAttributeMap().get(attributeName);
  }    

  /**
   * Returns a collection of global Types defined by this grammar. The collection collects
   * Type instances.  
   */
  public Collection getTypes()
  {
    return _getTypeMap().values();
  }
  
  /**
   * Returns a Type as identified by the type's name, or null if no such
   * Type is defined in the grammar instance.
   */
  public Type getTypeByName(String typeName)
  {        
    return (Type)_getTypeMap().get(typeName);
  }
  
  /**
   * Returns a collection of global ContentGroups defined by this grammar. The collection 
   * collects ContentGroup instances.  
   */
  public Collection getContentGroups()
  {
    return _getContentGroupMap().values();
  }

  /**
   * Returns a ContentGroup as identified by the group's name, or null if no such
   * ContentGroup is defined in the grammar instance.
   */
  public ContentGroup getContentGroupByName(String groupName)
  {
    return (ContentGroup)_getContentGroupMap().get(groupName);
  }

  /**
   * Returns a collection of global AttributeGroups defined by this grammar. The collection 
   * collects AttributeGroup instances.
   */
  public Collection getAttributeGroups()
  {
    return _getAttributeGroupMap().values();
  }
  

  // --- methods -------------------------------------------------------------
  
  /**
   * Returns the GrammarIdentifier for this Grammar.
   * @return GrammarIdentifier
   */
  public GrammarIdentifier getGrammarIdentifier()
  {
    return _identifier;
  }
  
  /**
   * Returns the variety of this grammar.
   */
  public int getGrammarVariety()
  {
    return 0;
  }

  /**
   * Returns the URL used to resolve the location of this grammar.
   */
  public URL getLocation()
  {
    return _schemaLocation;
  }
  
  /**
   * Returns the Annotation associated with the definition of a global schema grammar.
   */    
  public Annotation getAnnotation()
  {
    if (_annotation == null)
     synchronized (this)
      {
        if (_annotation == null)
          _annotation = new OracleAnnotation(_schemaNode);
      }
  
    return _annotation;
  }
  
  // --- accessors -----------------------------------------------------------
  public OracleSchemaFactory getFactory()
  {
    return _factory;
  }


  // --- constructors --------------------------------------------------------
  OracleSchema(OracleSchemaFactory factory,
               XMLSchemaNode schemaNode,
               URL location)
  {
    _factory = factory;
    _schemaNode = schemaNode;
    _schemaLocation = location;
    // The identifier is built from the raw target namespace, which may be the empty string rather
    // than null.
    _identifier = GrammarIdentifier.getGrammarIdentifier(_schemaNode.getTargetNS(), null);
  }


  // --- private methods -----------------------------------------------------
  //XXX: Synchronize on object's monitor
  private Map<String,ElementDef> _getElementMap()
  {
    // Each map is built once under this object's monitor and published through a volatile field
    // only when complete. LinkedHashMap keeps the schema's declaration order; a later entry with
    // the same name replaces an earlier one.
    if (_elementMap == null)
      synchronized (this)
      {
        if (_elementMap == null)
        {
          Map<String,ElementDef> newElementMap = new LinkedHashMap<String, ElementDef>();
          XSDNode[] schemaElements = _schemaNode.getElementSet();

          if (schemaElements != null)
          {
            for (int iter = 0; iter < schemaElements.length; iter++)
            {
              XSDElement xsdElement = (XSDElement)schemaElements[iter];
              OracleElementDef elementWrapper =
                _factory.getElementWrapper(xsdElement);
  
              // Unnamed elements cannot be looked up by name, so they are left out.
              if (elementWrapper.getName() != null)
                newElementMap.put(elementWrapper.getName(), elementWrapper);
            }
          }
          
          _elementMap = newElementMap;
        }
      }

    return _elementMap;
  }
     
  //XXX: Synchronize on object's monitor
  private Map<String,AttributeDef> _getAttributeMap()
  {
    if (_attributeMap == null)
      synchronized (this)
      {
        if (_attributeMap == null)
        {
          // Schemas without global attributes share one immutable empty map.
          Map<String,AttributeDef> newAttributeMap = _EMPTY_ATTRIBUTE_MAP;
          XSDAttribute[] globalAttributes = _schemaNode.getAttributeDeclarations();
          
          if (globalAttributes != null && globalAttributes.length > 0)
          {
            // Null entries and unnamed attributes are skipped.
            newAttributeMap = new LinkedHashMap<String, AttributeDef>(8);
            
            for (int i = 0; i < globalAttributes.length; i++)
            {
              XSDAttribute anAttribute = globalAttributes[i];

              if (anAttribute != null)
              {
                OracleAttributeDef attributeWrapper = 
                  _factory.getAttributeWrapper(anAttribute);
                
                String attributeName = attributeWrapper.getName();

                if (attributeName != null)
                  newAttributeMap.put(attributeName, attributeWrapper);
              }
            }
          }
          
          _attributeMap = newAttributeMap;
        }            
      }

    return _attributeMap;
  }

  //XXX: Synchronize on object's monitor
  private Map<String,Type> _getTypeMap()
  {
    if (_typeMap == null)
      synchronized (this)
      {
        if (_typeMap == null)
        {
          // Every entry of the parser's type table is wrapped; null wrappers and unnamed types are
          // skipped.
          Map<String,Type> newTypeMap = new LinkedHashMap<String, Type>(31);
          // look up type in the schema
          Hashtable typeTable = _schemaNode.getTypeDefinitionTable();

          if (typeTable != null)
          {
            Collection xsdTypes = typeTable.values();

            if (xsdTypes != null)
            {
              Iterator iter = xsdTypes.iterator();
  
              while (iter.hasNext())
              {
                XSDNode xsdType = (XSDNode)iter.next();
                Type wrapper = (Type)_factory.getTypeWrapper(xsdType);
  
                if (wrapper != null)
                {
                  String typeName = wrapper.getName();
  
                  if (typeName != null)
                    newTypeMap.put(typeName, wrapper);
                }
              }
            }
          }
  
          _typeMap = newTypeMap;
        }
      }

    return _typeMap;
  }
     
  //XXX: Synchronize on object's monitor
  private Map<String,ContentGroup> _getContentGroupMap()
  {
    if (_contentGroupMap == null)
      synchronized (this)
      {
        if (_contentGroupMap == null)
        {
          Map<String,ContentGroup> newContentGroupMap = new LinkedHashMap<String, ContentGroup>();
          XSDNode[] schemaGroups = _schemaNode.getGroupSet();

          if (schemaGroups != null)
          {
            for (int iter = 0; iter < schemaGroups.length; iter++)
            {
              XSDGroup xsdGroup = (XSDGroup)schemaGroups[iter];
              OracleContentGroup groupWrapper = 
                _factory.getContentGroupWrapper(xsdGroup);
  
              // Unnamed groups are left out since they cannot be found by name.
              if (groupWrapper.getName() != null)
                newContentGroupMap.put(groupWrapper.getName(), groupWrapper);
            }
          }
          
          _contentGroupMap = newContentGroupMap;
        }
      }

    return _contentGroupMap;
  }
     
  //XXX: Synchronize on object's monitor
  private Map<String,AttributeGroup> _getAttributeGroupMap()
  {
    if (_attributeGroupMap == null)
      synchronized (this)
      {
        if (_attributeGroupMap == null)
        {
          Map<String,AttributeGroup> newAttrGroupMap = new LinkedHashMap<String, AttributeGroup>();
          XSDNode[] attributeGroups = _schemaNode.getAttrGroupSet();

          if (attributeGroups != null)
          {
            for (int iter = 0; iter < attributeGroups.length; iter++)
            {
              XSDAttrGroup xsdAttrGroup = (XSDAttrGroup)attributeGroups[iter];
              OracleAttributeGroup groupWrapper = 
                _factory.getAttributeGroupWrapper(xsdAttrGroup);
  
              // Unnamed attribute groups are left out since they cannot be found by name.
              if (groupWrapper.getName() != null)
                newAttrGroupMap.put(groupWrapper.getName(), groupWrapper);
            }
          }
          
          _attributeGroupMap = newAttrGroupMap;
        }
      }

    return _attributeGroupMap;
  }

  // --- private ivars -------------------------------------------------------
  private OracleSchemaFactory _factory = null;
  private XMLSchemaNode _schemaNode = null;
  private URL _schemaLocation = null;

  private volatile Map<String,ElementDef> _elementMap = null;
  private volatile Map<String,AttributeDef> _attributeMap = null;
  private volatile Map<String,Type> _typeMap = null;
  private volatile Map<String,ContentGroup> _contentGroupMap = null;
  private volatile Map<String,AttributeGroup> _attributeGroupMap = null;
  private volatile Annotation _annotation = null;    
  private GrammarIdentifier _identifier = null;
  
  // --- private static ivars ------------------------------------------------
  private static final Map<String,AttributeDef> _EMPTY_ATTRIBUTE_MAP = 
    Collections.emptyMap();
}
