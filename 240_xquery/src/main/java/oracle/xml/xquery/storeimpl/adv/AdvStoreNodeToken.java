/*
 * Base of every stored tree node, holding its data source, its position in the backing store, and
 * the parent and sibling links that the element iterators walk. As an Identifier, a node's
 * identity is its data source plus its position: equals and compareTo compare data sources through
 * DataSourceIdManager first and positions second, and hashCode uses the position alone. The
 * default accessors return null or zero, and the size and first-content setters throw unless a
 * subclass overrides them.
 */
package oracle.xml.xquery.storeimpl.adv;

import oracle.xml.xquery.store.DataSourceIdManager;
import oracle.xml.xquery.tokens.BooleanToken;
import oracle.xml.xquery.tokens.Identifier;
import oracle.xml.xquery.tokens.NodeToken;
import oracle.xml.xquery.tokens.QNameToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.types.XQueryTypeProfile;

/**
 * Base class for Token-based store tree content.
 */

abstract public class AdvStoreNodeToken implements NodeToken, Identifier {
    /**
     * Position of a node that has not been placed yet, until setPos replaces it.
     */
    static int INVALID_POS = -1;
    
    AdvSource               m_source;
    int                     m_pos;
    /**
     * Parent link, followed by the recursive iterator after the last sibling.
     */
    AdvStoreNodeToken       m_parent;
    AdvStoreNodeToken       m_left;
    /**
     * Next sibling, followed by both element iterators.
     */
    AdvStoreNodeToken       m_right;
    
    AdvStoreNodeToken(AdvSource source) {
        m_pos = INVALID_POS;
        m_source = source;
    }

    // Identifier methods

    public final Identifier getID() {
        return this;
    }

    /**
     * @see Identifier#getDataSource()
     */
    public AdvSource getDataSource() {
        return m_source;
    }

    /**
     * @see Object#hashCode()
     */
    public int hashCode() {
        // Agrees with equals, because equal nodes share a position.
        return getLocalValue();
    }

    /**
     * @see Object#equals(Object)
     */
    public boolean equals(Object obj) {
        if (!(obj instanceof Identifier)) return false;
        
        Identifier id2 = (Identifier)obj;
        // Nodes from different data sources are never equal, even at the same position.
        if (DataSourceIdManager.compareDataSources(this, id2) != 0) {
            return false;
        }
        return id2.getLocalValue() == getLocalValue();
    }

    /**
     * @see Identifier#compareTo(Identifier)
     */
    public final int compareTo(Identifier id2) {
        int cmp = DataSourceIdManager.compareDataSources(this, id2);
        if (cmp != 0) return cmp;
        // Within one source the order follows position: positions 3 and 7 give a negative result,
        // so 3 sorts first.
        return getLocalValue() - id2.getLocalValue();
    }

    public final int getLocalValue() {
        return m_pos;
    }

    // -----------------------------------------------------------------
    //   Spec methods
    // -----------------------------------------------------------------

    /**
     * @see Token#materialize()
     */
    public Token materialize() {
        // By default a stored node materializes as itself.
        return this;
    }

    /**
     * @see NodeToken#getNilled()
     */
    public BooleanToken getNilled() {
        return null;
    }

    /**
     * @see NodeToken#getTypeQName()
     */
    public QNameToken getTypeQName() {
        return null;
    }

    /**
     * @see NodeToken#getTypeProfile()
     */
    public XQueryTypeProfile getTypeProfile() {
        return null;
    }
    
    // -----------------------------------------------------------------
    //   Accessors
    // -----------------------------------------------------------------
    
    /**
     * Sets the position within the backing store.
     */
    final void setPos(int pos) {
        m_pos = pos;
    }
    
    final AdvStoreNodeToken getParent() {
        return m_parent;
    }

    final void setParent(AdvStoreNodeToken parent) {
        m_parent = parent;
    }

    final AdvStoreNodeToken getRight() {
        return m_right;
    }

    final void setRight(AdvStoreNodeToken right) {
        m_right = right;
    }

    final AdvStoreNodeToken getLeft() {
        return m_left;
    }

    final void setLeft(AdvStoreNodeToken left) {
        m_left = left;
    }

    //overriden by element
    public int getSize()                                { return 0; }
    /**
     * Only the element overrides this; the setter throws on other node types.
     */
    public void setSize(int size)                       { throw new IllegalStateException();  }

    //overriden by nodes with content
    AdvStoreNodeToken getFirstContent()                 { return null; }
    /**
     * Only the element overrides this; the setter throws on other node types.
     */
    void setFirstContent(AdvStoreNodeToken firstchild)  { throw new IllegalStateException(); }
}
