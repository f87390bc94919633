package oracle.bali.xml.util.xpath;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.NamespaceContext;

/**
 * A general implementation of the NamespaceContext class which can be
 * exploited by XPath evaluators.
 */
public class XPathNamespaceContext implements NamespaceContext
{
    /**
     * Default constructor; creates an empty prefix/namespace map.
     */
    public XPathNamespaceContext()
    {
        super();
    }


    /**
     * Main constructor.
     *
     * @param prefixMap The map holding the prefix/namespace URI pairs.
     */
    public XPathNamespaceContext(Map<String, String> prefixMap)
    {
        super();
        if (prefixMap == null)
        {
            _prefixMap = new HashMap<String, String>();
        }
        else
        {
            // The given map is kept, not copied, so later changes by the caller are seen here and
            // changes made here are seen by the caller.
            _prefixMap = prefixMap;
        }
    }


    /**
     * Add a namespace/prefix pair to be used with the XPath evaluation
     * attempt.
     *
     * @param prefix The prefix to let resolve a namespace URI.
     * @param namespace The namespace URI that should be resolved to.
     */
    public void addNamespacePrefix(String prefix, String namespace)
    {
        _prefixMap.put(prefix, namespace);
    }


    /**
     * Remove a namespace prefix from the namespace prefix/namespace pairs
     * that will be used with the XPath evaluation attempt.
     *
     * @param prefix The prefix to remove.
     */
    public void removeNamespacePrefix(String prefix)
    {
        _prefixMap.remove(prefix);
    }


    /**
     * Return a copy of the prefix/namespace map to be used with the XPath
     * evaluation attempt.
     *
     * @return The prefix/namespace map.
     */
    public Map<String, String> getPrefixNamespaceMap()
    {
        // A copy, so callers cannot change the mappings through the result.
        return new HashMap<String, String>(_prefixMap);
    }


    /**
     * Setup a new prefix/namespace map for use with the XPath
     * evaluation attempt.
     *
     * @param prefixMap The new prefix/namespace map.
     */
    public void setPrefixNamespaceMap(Map<String, String> prefixMap)
    {
        // Stored without copying; a null map here makes later operations throw.
        _prefixMap = prefixMap;
    }


    /**
     * Check to see if a prefix has a defined mapping.
     *
     * @param prefix The prefix.
     * @return True if the mapping exists, false otherwise.
     */
    public boolean containsPrefix(String prefix)
    {
        return _prefixMap.containsKey(prefix);
    }
    

    /**
     * Get the namespace URI for a given prefix.
     *
     * @param prefix The prefix.
     * @return The namespace URI.
     */
    public String getNamespaceURI(String prefix)
    {
        // Returns null for an unknown prefix, including the default empty prefix unless it was
        // mapped.
        return _prefixMap.get(prefix);
    }

    /**
     * Get the prefix for a given namespace URI.
     *
     * @param namespaceURI The namespace URI.
     * @return The prefix, or null if no prefix exists.
     */
    public String getPrefix(String namespaceURI)
    {
        if (namespaceURI != null)
        {
            for (Map.Entry<String, String> entry : _prefixMap.entrySet())
            {
                // Namespace URIs are matched exactly; with several matching prefixes, which
                // one is returned depends on hash map order.
                if (namespaceURI.equals(entry.getValue()))
                {
                    return entry.getKey();
                }
            }
        }

        return null;
    }


    /**
     * Get the list of prefixes for a given namespace URI.
     *
     * @param namespaceURI The namespace URI.
     * @return A Iterator of the set of prefixes associated with the
     *         namespace URI (or null if the namespace URI is null).
     */
    public Iterator getPrefixes(String namespaceURI)
    {
        if (namespaceURI != null)
        {
            List<String> prefixes = new ArrayList<String>();
            for (Map.Entry<String, String> entry : _prefixMap.entrySet())
            {
                // Same exact match as getPrefix; an empty iterator means no prefix maps
                // to the URI.
                if (namespaceURI.equals(entry.getValue()))
                {
                    prefixes.add(entry.getKey());
                }
            }

            return prefixes.iterator();
        }
        else
        {
            return null;
        }
    }

    private Map<String, String> _prefixMap =
      new HashMap<String, String>();
}
// end of XPathNamespaceContext.java
