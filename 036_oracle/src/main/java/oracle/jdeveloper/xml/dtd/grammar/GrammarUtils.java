/*
 * Static helpers that answer DTD-specific questions through a GrammarProvider. Each helper looks
 * up the grammar for a namespace and casts it to DtdGrammar or DtdElement when possible. When the
 * grammar is of another kind, the helpers fall back to plain XML defaults: case-sensitive names,
 * tags required, no notations, and the five predefined XML entities. It also collects element
 * wildcards from nested content groups so that TypeUtils can pick the one that matches a
 * namespace.
 */
package oracle.jdeveloper.xml.dtd.grammar;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import oracle.bali.xml.grammar.ComplexType;
import oracle.bali.xml.grammar.ContentGroup;
import oracle.bali.xml.grammar.ElementDef;
import oracle.bali.xml.grammar.Grammar;
import oracle.bali.xml.grammar.GrammarComponent;
import oracle.bali.xml.grammar.GrammarProvider;
import oracle.bali.xml.grammar.Wildcard;
import oracle.bali.xml.grammar.util.TypeUtils;

public class GrammarUtils
{


  /**
   * A null provider or a grammar that is not a DtdGrammar counts as case-sensitive, as in plain
   * XML; only a DTD grammar can say otherwise.
   */
  public static boolean areNamesCaseSensitive(GrammarProvider provider, 
                                              String namespaceURI)
  {
    if (provider == null)
    {
      //trivial
      return true;
    }

    Grammar grammar = provider.getGrammarForNamespace(namespaceURI);

    if (!(grammar instanceof DtdGrammar))
    {
      return true;
    }

    return ((DtdGrammar)grammar).isCaseSensitive();
  }
  
    /**
     * Unlike areNamesCaseSensitive, this dereferences provider directly, so the provider must be
     * non-null; grammars of any other kind give null.
     */
    public static String getRootElementName( GrammarProvider provider, String namespaceURI ) {
        Grammar grammar = provider.getGrammarForNamespace(namespaceURI);
    
      if( !(grammar instanceof DtdGrammar) ) return null;
      return ((DtdGrammar)grammar).getRootElementName();
    }

  /**
   * Returns null when the name is not declared, and always returns null for grammars that are not
   * DTD grammars, since their notation map is empty.
   */
  public static Notation getNotation(GrammarProvider provider, 
                                     String namespaceUri, 
                                     String notationName)
  {

    Map<String, Notation> notations = getNotations(provider, namespaceUri);

    return notations.get(notationName);
  }

  public static Entity getEntity(GrammarProvider provider, 
                                 String namespaceUri, 
                                 String entityName)
  {

    Map<String, Entity> entities = getEntities(provider, namespaceUri);

    return entities.get(entityName);
  }

  /**
   * Keyed by entity name, for example "lt" maps to an entity whose value is "<".
   */
  public static Map<String, Entity> getEntities(GrammarProvider provider, 
                                                String namespaceUri)
  {

    Grammar grammar = provider.getGrammarForNamespace(namespaceUri);

    if (!(grammar instanceof DtdGrammar))
    {
      // Other grammars get the shared static table of the five predefined XML entities rather than
      // a fresh map.
      return _predefinedEntities;
    }

    return ((DtdGrammar)grammar).getEntities();
  }


  public static Map<String, Entity> getEntityValues(GrammarProvider provider, 
                                                    String namespaceURI)
  {

    Grammar grammar = provider.getGrammarForNamespace(namespaceURI);

    return getEntityValues(grammar);
  }

  /**
   * The same five entities as getEntities, but keyed by replacement text, so "<" looks up the "lt"
   * entity; this serves the reverse direction, from a character back to its entity name.
   */
  public static Map<String, Entity> getEntityValues(Grammar grammar)
  {
    if (!(grammar instanceof DtdGrammar))
    {
      return _predefinedEntityValues;
    }
    return ((DtdGrammar)grammar).getEntityValues();
  }

  private static Map<String, Notation> getNotations(GrammarProvider provider, 
                                                    String namespaceUri)
  {

    Grammar grammar = provider.getGrammarForNamespace(namespaceUri);

    if (!(grammar instanceof DtdGrammar))
    {
      // An empty map, so getNotation returns null for every name when the grammar is not a DTD.
      return Collections.EMPTY_MAP;
    }

    return ((DtdGrammar)grammar).getNotations();
  }

  /**
   * Defaults to true when the grammar or element is missing or is not a DtdElement; only DTD
   * element definitions can make a tag omissible.
   */
  public static boolean isStartTagRequired(GrammarProvider provider, 
                                           String namespace, 
                                           String elementName)
  {
    ElementDef elDef = getElementDef(provider, namespace, elementName);

    if (!(elDef instanceof DtdElement))
    {
      return true;
    }

    return ((DtdElement)elDef).isStartTagRequired();
  }

  public static boolean isEndTagRequired(GrammarProvider provider, 
                                         String namespace, 
                                         String elementName)
  {
    ElementDef elDef = getElementDef(provider, namespace, elementName);

    if (!(elDef instanceof DtdElement))
    {
      return true;
    }

    return ((DtdElement)elDef).isEndTagRequired();
  }

  /**
   * A namespace with no grammar yields null, which the tag-requirement checks treat as "required".
   */
  private static final ElementDef getElementDef(GrammarProvider provider, 
                                                String namespaceURI, 
                                                String elementName)
  {

    Grammar grammar = provider.getGrammarForNamespace(namespaceURI);

    if (grammar == null)
    {
      return null;
    }

    return grammar.getElementDefByName(elementName);
  }

  /**
   * Collects every wildcard in the type's content model and lets TypeUtils choose the match; a
   * null type gives an empty list.
   */
  static Wildcard getMatchingWildcard(ComplexType complexType, 
                                      String namespace)
  {
    return TypeUtils.getMatchingWildcard(getElementWildcards(complexType), 
                                         namespace);
  }

  private static List getElementWildcards(ComplexType complexType)
  {
    List wildcards = new ArrayList();

    if (complexType != null)
    {
      ContentGroup group = complexType.getContentGroup();

      _addGroupWildcards(group, wildcards);
    }

    return wildcards;
  }

  /**
   * Depth-first walk: wildcards are added in document order, and nested content groups are
   * searched recursively at the point where they appear. Other components such as element
   * references are skipped.
   */
  private static void _addGroupWildcards(ContentGroup group, List wildcards)
  {
    if (group != null)
    {
      Collection groupComponents = group.getComponents();

      if (groupComponents != null)
      {
        for (Iterator iter = groupComponents.iterator(); iter.hasNext(); )
        {
          GrammarComponent component = (GrammarComponent)iter.next();

          if (component instanceof Wildcard)
          {
            Wildcard wildcard = (Wildcard)component;
            wildcards.add(wildcard);
          }
          else if (component instanceof ContentGroup)
          {
            ContentGroup subGroup = (ContentGroup)component;

            _addGroupWildcards(subGroup, wildcards);
          }
        }
      }
    }
  }

  /**
   * Fixed entity for the predefined XML entities; system id, public id and notation are null
   * because these entities have only an internal value.
   */
  private static class XmlEntity
    implements Entity
  {
    private XmlEntity(String name, String value)
    {
      this.name = name;
      this.value = value;
    }

    public String getName()
    {
      return name;
    }

    public String getValue()
    {
      return value;
    }

    public String getSystemId()
    {
      return null;
    }

    public String getPublicId()
    {
      return null;
    }

    public String getNotationName()
    {
      return null;
    }

    private final String name;

    private final String value;
  }


  /**
   * Entity name to entity for the five predefined XML entities, returned when a grammar is not a
   * DTD.
   */
  private static final HashMap _predefinedEntities = new HashMap(13);

  private static final HashMap _predefinedEntityValues;

  static
  {
    _predefinedEntities.put("amp", new XmlEntity("amp", "&"));

    _predefinedEntities.put("lt", new XmlEntity("lt", "<"));

    _predefinedEntities.put("gt", new XmlEntity("gt", ">"));

    _predefinedEntities.put("apos", new XmlEntity("apos", "'"));

    _predefinedEntities.put("quot", new XmlEntity("quot", "\""));


    // Filled with the same five entities keyed by their replacement character, so each of the two
    // maps can be looked up from the other side.
    _predefinedEntityValues = new HashMap(13);

    _predefinedEntityValues.put("&", new XmlEntity("amp", "&"));

    _predefinedEntityValues.put("<", new XmlEntity("lt", "<"));

    _predefinedEntityValues.put(">", new XmlEntity("gt", ">"));

    _predefinedEntityValues.put("\'", new XmlEntity("apos", "\'"));

    _predefinedEntityValues.put("\"", new XmlEntity("quot", "\""));
  }
}
