/*
 * Builds namespace contexts that bind one prefix to one namespace, for resolving prefixed names in
 * XPath expressions.
 */
package oracle.dbtools.common.util;

import java.util.Collections;
import java.util.Iterator;

import javax.xml.XMLConstants;
import javax.xml.namespace.NamespaceContext;

/**
 * Namespace contexts for XPath expressions.
 */
public final class NSContext {
    private NSContext() {
    }

    /**
     * @return a context that binds the one prefix to the namespace
     */
    public static NamespaceContext namespaceContext(final String prefix, final String namespace) {
        return new NamespaceContext() {
            @Override
            public String getNamespaceURI(final String p) {
                // Any other prefix resolves to the empty namespace URI rather than null, which is
                // what NamespaceContext expects for an unbound prefix.
                return prefix.equals(p) ? namespace : XMLConstants.NULL_NS_URI;
            }

            @Override
            public String getPrefix(final String uri) {
                return namespace.equals(uri) ? prefix : null;
            }

            @Override
            public Iterator<String> getPrefixes(final String uri) {
                // A namespace other than the bound one yields an empty iterator, so callers can
                // loop without a null check.
                return namespace.equals(uri) ? Collections.singleton(prefix).iterator()
                        : Collections.<String>emptyIterator();
            }
        };
    }
}
