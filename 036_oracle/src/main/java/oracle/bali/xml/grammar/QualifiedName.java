package oracle.bali.xml.grammar;

import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.bali.xml.util.XmlNameUtils;

/**
 * This class implements a qualified name.
 * QualifiedName.getQualifiedName is **the** way to create one, which
 * uses a singleton model to ensure that only one instance of each
 * qualified name ever exists (essentially so that we can do pointer '=='
 * compares instead of '.equals' compares wherever possible).  Also note
 * this means that we never throw away the QualifiedNames we create.
 */

public class QualifiedName
implements Comparable, Serializable
{

  // PUBLIC METHODS  ------------------------------------------------
  
  // Singleton methods
  
  public static QualifiedName getQualifiedName(
    String namespace, 
    String name
  )
  {
    // Null and "" share one map, so both give the same instance.
    ConcurrentHashMap<String, QualifiedName> namespaceMap = _getNamespaceMap(namespace);
    QualifiedName qName = namespaceMap.get(name);

    if (qName == null) {
      QualifiedName newName = new QualifiedName(namespace, name);
      // putIfAbsent makes racing creators agree on one instance; the loser's object is dropped and
      // the winner's is returned.
      qName = namespaceMap.putIfAbsent(name, newName);
      
      if (qName == null) {
        //We successfully put the new name in, and the expected result was null
        qName = newName;
      }
    }
    
    return qName;
  }

  /**
   * Creates the qualified name using aName in "namespace:localName"
   * format, split at the last ':'.  For example:
   * <ul><li><ul>wild:Naked</ul>
   *           <ul>{namespace:"wild",name:"Naked"}</ul>
   *     <li><ul>:Penguins</ul>
   *           <ul>{namespace:null,name:"Penguins"}</ul>
   *     <li><ul>Telephone</ul>
   *           <ul>{namespace:null,name:"Telephone"}</ul>
   * </ul>
   */
  public static QualifiedName getQualifiedName(String qName)
  {
    // Only the first ':' decides whether the string starts with one; the namespace is then split
    // at the last ':'. For example "a:b:c" gives namespace "a:b" and name "c".
    int separatorIndex = qName.indexOf(':');
    String namespaceURI = null;
    String localName = qName;

    if (separatorIndex != -1)
    {
      //We have a namespace separator
      if (separatorIndex != 0)
      {
        //If it is at the beginning, we default to the null namespace
        //In general, the URI could have a : in it, so we want the last one
        separatorIndex = qName.lastIndexOf(':');
        namespaceURI = qName.substring(0, separatorIndex);
      }

      // A trailing ':' such as "ns:" leaves no local name, so it throws.
      if (separatorIndex == qName.length() - 1)
      {
        throw new IllegalArgumentException("No local name provided");
      }

      localName = qName.substring(separatorIndex + 1);
    }

    return getQualifiedName(namespaceURI, localName);
  }

  public static QualifiedName getQualifiedName(
    String namespace,
    String name,
    String identifier
  )
  {
    // A null identifier falls back to the plain name instance.
    if (identifier == null) {
      return getQualifiedName(namespace, name);
    }
    
    return IdentifierQualifiedName.getIdentifierQualifiedName( namespace,
                                                               name,
                                                               identifier );
  }

  public static QualifiedName getQualifiedName(
    String namespace,
    String name,
    String attributeNamespace,
    String attributeName,
    String attributeValue)
  {
    //Leave in the null checks for readability and clarity
    
    if ((attributeName == null) || (attributeValue == null)) {
      // Both attributeName and attributeValue are needed; if either is missing the attribute
      // namespace is ignored.
      return getQualifiedName(namespace, name);
    }
    
    return
      FixedAttributeQualifiedName.getFixedAttributeQualifiedName(namespace,
                                                                 name,
                                                                 attributeNamespace,
                                                                 attributeName,
                                                                 attributeValue);
  }

  // Accessors
  public String getNamespace()
  {
    return _namespace;
  }
  
  public String getName()
  {
    return _name;
  }

  /**
   * Returns null if this qualified name has no attribute.
   * @return The attribute name used in this qualified name.
   */
  public String getAttributeName()
  {
    return null;
  }

  /**
   * Returns null if this qualified name has no attribute namespace.
   * @return The attribute namespace used in this qualified name.
   */
  public String getAttributeNamespace()
  {
    return null;
  }

  /**
   * Returns null if this qualified name has no attribute value.
   * @return The attribute value used in this qualified name.
   */
  public String getAttributeValue()
  {
    return null;
  }

  /**
   * Returns null if this qualified name has no identifier.
   * @return The identifier used in this qualified name.
   */
  public String getIdentifier()
  {
    return null;
  }

  // Inherited public methods
  public boolean isVariation()
  {
    return false;
  }

  //For classes in a HashSet
  public int hashCode() 
  {
    return _hashCode;
  }
  
  //For classes in a HashSet
  public boolean equals(Object obj)
  {
    //equals only matches the same instance; instances are unique per name
    return ( obj == this );
  }

  /**
   * The default comparison algorithm is the string comparison of the
   * qualified name "{namespaceURI}:localName".
   */
  public int compareTo(Object o)
    throws ClassCastException
  {
    // A non-QualifiedName argument throws ClassCastException from the cast below.
    if (this == o)
    {
      return 0;
    }
    else
    {
      QualifiedName testObj = (QualifiedName)o;
      String testString = testObj.getQualifiedName();
      // Compares the combined "namespace:name" strings, so the order is purely lexical.
      return _qualifiedName.compareTo(testString);
    }
  }
  
  public String toString()
  {
    StringBuffer buffer = new StringBuffer();
    buffer.append("Qualified Name ");
    buffer.append(_qualifiedName);
    
    String attrNs = getAttributeNamespace();
    if (attrNs != null) {
      buffer.append("\n attribute namespace ");
      buffer.append(attrNs);
    }
    
    String attrName = getAttributeName();
    if (attrName != null) {
      buffer.append("\n attribute name ");
      buffer.append(attrName);
    }
    
    String attrValue = getAttributeValue();
    if (attrValue != null) {
      buffer.append("\n attribute value ");
      buffer.append(attrValue);
    }
    
    return buffer.toString();
  }

  public String getQualifiedName()
  {
    return _qualifiedName;
  }

  // PACKAGE METHODS ------------------------------------------------
  
  QualifiedName(String namespace,
  												String name)
  {
    // Validate the name
    validateNamespaceName(namespace, name);
    
    _namespace = namespace;
    _name = name;

    // An empty namespace is normalized to null below, so "" and null produce the same qualified
    // name and hash.
    if (_namespace != null)
    {
      //We are namespace aware, so build up _qualifiedName
      int namespaceLength = _namespace.length();

      if (namespaceLength > 0)
      {
        //The final name will be "{namespace}:name" (without the quotes)
        //namespace.length + 1 + name.length.  This avoids the expense of
        //allocating String objects that we're going to discard, and then
        //allocating the temp buffer anyway
        int nameLength = name.length();
        // Sized exactly: for namespace "ns" and name "a", 2 + 1 + 1 = 4 characters.
        StringBuilder temp = new StringBuilder(namespaceLength + 1 + nameLength);
        temp.append(namespace);
        temp.append(':');
        temp.append(name);
        _qualifiedName = temp.toString();
      }
      else
      {
        //There really is no qualified namespace
        _qualifiedName = name;
        _namespace = null;
      }
    }
    else
    {
      //We were given a null namespace
      _qualifiedName = name;
    }

    // The hash comes from the combined string, so an instance with no namespace and name "x" has
    // the same hash as "x".hashCode().
    _hashCode = _qualifiedName.hashCode();
  }

  /**
   * Throws if no local name is given; logs (once per name) a name or
   * namespace that is not valid.
   */
  protected final void validateNamespaceName(String namespace, String name)
  {
    // A missing local name always throws; bad names or namespaces are only logged.
    if (name == null || name.equals(""))
    {
      //You must have at least a local name (consistent with QName)
      throw new IllegalArgumentException("No local name provided");
    }
    else
    {
      try
      {
        // It is pretty common for people to get the name or namespace wrong,
        // so let's validate them
        XmlNameUtils.validateName(name);
        XmlNameUtils.validateNamespace(namespace);
      }
      catch (IllegalArgumentException iae)
      {
        // Don't throw the IAE yet; log it once per name/namespace pair
        // with the exception, so the caller can be identified.
        String concat = name;
        if (namespace != null) {
          concat += "|" + namespace;
        }
        
        // The set grows for every distinct bad pair and is never cleared.
        if (_LOGGED_STRINGS.add(concat))
        {
          _LOGGER.log(Level.SEVERE, "Attempt to create illegal qualified name! File a bug against the caller of QualifiedName.getQualifiedName (or ImmutableXmlKey.create*). This exception will be thrown instead of loggered soon. namespace=" + namespace + " name=" + name, iae);
        }
      }
    }
  }

  /**
   * A synchronized HashSet shared by all threads, like the concurrent name maps.
   */
  private static final Set<String> _LOGGED_STRINGS =
    Collections.synchronizedSet(new HashSet<String>());

  // PRIVATE METHODS ------------------------------------------------
  

  private static ConcurrentHashMap<String, QualifiedName> 
    _getNamespaceMap(String namespace)
  {
    //Empty and null should be equivalent and hash properly.
    if ((namespace == null) || (namespace.equals("")))
    {
      //Null namespaces are the default
      //
      return _sDefaultNamespaceMap;
      
    }
    else
    {
      ConcurrentHashMap<String, QualifiedName> namespaceMap = 
        _sNamespaceMaps.get(namespace);
      
      if (namespaceMap == null)
      {
        //Then the map does not have the namespace
        //Allocate a new one
        ConcurrentHashMap<String, QualifiedName> newMap =
          new ConcurrentHashMap<String, QualifiedName>(47, 0.75F, 10);
        // If another thread registered the namespace first, its map wins and newMap is discarded.
        namespaceMap = _sNamespaceMaps.putIfAbsent(namespace, newMap);
        
        // Either we put in newMap, and it
        // returned null, or newMap will have been garbage collected
        if (namespaceMap == null)
        { 
          namespaceMap = newMap;
        }
      }
      
      return namespaceMap;
    }
  }
  
  /**
   * Not final, because the constructor resets an empty namespace to null.
   */
  private String _namespace;
  private final String _name;
  private final String _qualifiedName;
  private final int _hashCode;
  
  // serialization support
  private void readObject(java.io.ObjectInputStream stream) 
    throws InvalidObjectException
  {
      // instances must be deserialized through the serialization proxy
      throw new InvalidObjectException("Proxy required");
  }

  /**
   * Serializes only the namespace and name, so the instance can be re-interned when read back.
   */
  private Object writeReplace()
  {
      return new QualifiedNameSerializationProxy(this);
  }
  private static class QualifiedNameSerializationProxy implements Serializable
  {
      QualifiedNameSerializationProxy(QualifiedName qName)
      {
          _namespace = qName.getNamespace();
          _localName = qName.getName();
      }
      private Object readResolve()
      {
          // Returns the interned instance, so == identity holds after deserialization.
          return QualifiedName.getQualifiedName(_namespace,_localName);
      }
      private final String _namespace;
      private final String _localName;
      private static final long serialVersionUID = 1L;
  }
  
  
  // CLASS (static) MEMBERS -----------------------------------------
 
  private static ConcurrentHashMap<String, ConcurrentHashMap<String, QualifiedName>> 
    _sNamespaceMaps = new ConcurrentHashMap<String, ConcurrentHashMap<String, QualifiedName>>(17, 0.75F, 10);
  
  //Preinitialize to 103 so that the map doesn't have to grow often
  //
  private static ConcurrentHashMap<String, QualifiedName> 
    _sDefaultNamespaceMap = new ConcurrentHashMap<String, QualifiedName>(103, 0.75F, 10);
  
  private static final long serialVersionUID = 1L;

  private static final Logger _LOGGER = Logger.getLogger(QualifiedName.class.getName());
}
