/*
 * Stored namespace node that copies its prefix and URI from a binding when it is built. hashCode
 * and equals throw IllegalStateException, replacing the position-based versions in
 * AdvStoreNodeToken, so these tokens cannot be compared for equality or used as hash keys.
 * materializeNamespaceToken returns the same object.
 */
package oracle.xml.xquery.storeimpl.adv;

import oracle.xml.xquery.tokens.NamespaceBinding;
import oracle.xml.xquery.tokens.NamespaceToken;

final public class AdvStoreNamespaceToken extends AdvStoreNodeToken implements NamespaceToken {

    String uri;
    String prefix;
    
    AdvStoreNamespaceToken(AdvSource src, NamespaceBinding binding) {
        super(src);
        this.uri = binding.getURI();
        this.prefix = binding.getPrefix();
    }
    
    public int hashCode() {
        throw new IllegalStateException();
    }

    public boolean equals(Object obj) {
        throw new IllegalStateException();
    }
    
    public short getKind()      { return 4098; }
    public String getPrefix()   { return prefix; }
    public String getURI()      { return uri; }
    /**
     * True exactly when the stored URI is non-null.
     */
    public boolean hasURI()     { return getURI() != null; }
    
    public NamespaceToken materializeNamespaceToken() {
        return this;
    }

}
