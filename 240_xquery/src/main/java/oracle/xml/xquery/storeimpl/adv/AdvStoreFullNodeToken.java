/*
 * Base for stored nodes that carry a name, a type profile and a nilled flag, each of which can be
 * replaced through its setter. It also supplies the default typed-value hooks: getValue returns
 * null and addValue throws, so only a subclass that overrides both, as the element does, can hold
 * values. copyAndAdd is the helper such subclasses use to grow their value arrays.
 */
package oracle.xml.xquery.storeimpl.adv;

import java.util.Arrays;

import oracle.xml.xquery.tokens.AtomicToken;
import oracle.xml.xquery.tokens.BooleanToken;
import oracle.xml.xquery.tokens.FullNodeToken;
import oracle.xml.xquery.tokens.Identifier;
import oracle.xml.xquery.tokens.QNameToken;
import oracle.xml.xquery.types.XQueryTypeProfile;

abstract class AdvStoreFullNodeToken extends AdvStoreNodeToken implements FullNodeToken {
    
    private QNameToken          m_name;
    private XQueryTypeProfile   m_type;
    private BooleanToken        m_nilled;

    protected AdvStoreFullNodeToken(AdvSource src, QNameToken name, XQueryTypeProfile type, BooleanToken nilled) {
        super(src);
        m_name = name;
        m_type = type;
        m_nilled = nilled;
    }
    
    // non-recursive properties
    public final short getKind()                    { return 4101; }
    
    public final QNameToken getQName()              { return m_name; }
    public final void setQName(QNameToken name)     { m_name = name; }
    
    public BooleanToken getNilled()                 { return m_nilled; }
    public void setNilled(BooleanToken nilled)      { m_nilled = nilled; }
    
    public final QNameToken getTypeQName() {
        XQueryTypeProfile type = getTypeProfile();
        // Null when no type profile has been set.
        return ( type == null ? null : type.getTypeQName());
    }
    
    public final XQueryTypeProfile getTypeProfile() {
        return m_type;
    }
    public void setType(XQueryTypeProfile type)     { m_type = type; }

    // Begin* traverse methods

    public final Identifier getBeginID()            { return this; }

    // typed value functions
    // may be overriden by complex types
    
    AtomicToken[] getValue() {
        // By default there is no typed value, and callers such as the recursive iterator treat
        // null as "none".
        return null;
    }

    void addValue(AtomicToken val) {
        // Adding a value to a node type that does not override this is treated as an illegal
        // state.
        throw new IllegalStateException();
    }
    
    /**
     * Returns a new array containing all elements of the 
     * specified array, followed by the specified value.
     */
    AtomicToken[] copyAndAdd(AtomicToken[] old, AtomicToken val) {
        // With a null array and v the result is [v]; with [a,b] and v it is a new array [a,b,v],
        // and the old array is not changed.
        if (old == null) {
            AtomicToken[] newly = new AtomicToken[1];
            newly[0] = val;
            return newly;
        }
        
        AtomicToken[] newly = Arrays.copyOf(old, old.length + 1);
        newly[newly.length - 1] = val;

        return newly;
    }

}
