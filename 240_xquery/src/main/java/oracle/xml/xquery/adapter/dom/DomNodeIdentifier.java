/*
 * Adapts a DOM node so that it serves both as an XQuery node identifier and as a node token.
 * Subclasses supply the DOM node through getFirstNode and a full node token through
 * asFullNodeToken. Ordering in compareTo first ranks the data sources. Within one data source it
 * uses DOM document position, and nodes in separate trees are ranked by the order of their roots
 * in the data source's root list. Equality and hashing use the data source and DOM node identity,
 * so they agree with compareTo returning 0.
 */
package oracle.xml.xquery.adapter.dom;

import oracle.xml.xquery.context.XQRL;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.exceptions.XQueryRuntimeSystemException;
import oracle.xml.xquery.exceptions.XQuerySystemException;
import oracle.xml.xquery.store.DataSourceIdManager;
import oracle.xml.xquery.tokens.BasicTokenFactory;
import oracle.xml.xquery.tokens.BooleanToken;
import oracle.xml.xquery.tokens.Identifier;
import oracle.xml.xquery.tokens.NodeToken;
import oracle.xml.xquery.tokens.QNameToken;
import oracle.xml.xquery.tokens.TokenFactory;
import oracle.xml.xquery.types.XQueryTypeProfile;

import org.w3c.dom.Node;

public abstract class DomNodeIdentifier implements Identifier, NodeToken {

    static final TokenFactory TF = BasicTokenFactory.INSTANCE;
    static final String REC_XML_NS = "http://www.w3.org/TR/REC-xml";

    DomDataSource dataSource;

    DomNodeIdentifier(DomDataSource dataSource) {
        this.dataSource = dataSource;
    }

    public abstract Node getFirstNode();

    /**
     * A node with no separate end node reports its first node for both ends.
     */
    public Node getLastNode() {
        return this.getFirstNode();
    }

    protected abstract NodeToken asFullNodeToken();

    // Identifier
    public Identifier getID() { return this; }

    // NodeToken
    public BooleanToken getNilled() { return null; }

    // NodeToken
    public NodeToken materialize() { return this; }
    
    // Token
    public DomDataSource getDataSource() {
        return dataSource;
    }

    // Token
    public int getLocalValue() {
        throw new UnsupportedOperationException();
    }

    // java.lang.Comparable
    public int compareTo(Identifier other) {

        int result;
        
        // Only when both identifiers share a data source does the cast below assume that the other
        // one is a DomNodeIdentifier.
        result = DataSourceIdManager.compareDataSources(this, other);
        if (result != 0) {
        	return result;
        }
        DomNodeIdentifier identifier = (DomNodeIdentifier) other;
        Node otherNode = identifier.getFirstNode();
        
        // A node compared with itself sets no position bits, so this check must come first or it
        // would fall through to the error below.
        if (this.getFirstNode().isSameNode(otherNode)) {
        	return 0;
        }

        short comparisonResult = this.getFirstNode().compareDocumentPosition(otherNode);
        
        if ((comparisonResult & Node.DOCUMENT_POSITION_DISCONNECTED) != 0) {
            // Disconnected trees are ordered by the position of their roots in the data source
            DomNodeIdentifier root1 = root(this);
            DomNodeIdentifier root2 = root(identifier);

            if (XQRL.DEBUG_RUNTIME) {
                if (root1.equals(root2)) {
                    throw new IllegalStateException();
                }
            }

            // The root listed first wins. For example, with roots [A, B], this node under B and
            // the other under A, A matches root2 first and the result is 1.
            for (DomDataSource.RootNode p : dataSource.getRoots()) {
                DomNodeIdentifier root = p.getNode();
                if (root.equals(root1)) {
                    return -1;
                }
                if (root.equals(root2)) {
                    return 1;
                }
            }
            // Reached only when neither root appears in the data source's root list.
            throw new IllegalStateException();
            
        } else if ((comparisonResult & Node.DOCUMENT_POSITION_FOLLOWING) != 0) {
        	return -1;
            
        } else if ((comparisonResult & Node.DOCUMENT_POSITION_PRECEDING) != 0) {
        	return 1;
        }
        
        // If the nodes are not ordered (not disconnected, preceding or following)
                
        String hexPosition = "0x" + Integer.toHexString(comparisonResult);
                
        String thisDomNodeName = this.getFirstNode().getNodeName();
        String otherDomNodeName = otherNode.getNodeName();
                
        XQueryException xqe = XQuerySystemException.DOM_NODES_NOT_COMPARABLE.create(hexPosition, thisDomNodeName, otherDomNodeName);
        throw new XQueryRuntimeSystemException(xqe);
    }

    /**
     * Walks parent links through the data source until none is left. The checked exception is
     * wrapped so that compareTo need not declare it.
     */
    private DomNodeIdentifier root(DomNodeIdentifier id) {
        try {
            DomNodeIdentifier current = id;
            DomNodeIdentifier parent;
            while ((parent = dataSource.getParent(current)) != null) {
                current = parent;
            }
            return current;
        }
        catch (XQueryException e) {
            throw new XQueryRuntimeSystemException(e);
        }
    }
    
    // java.lang.Object
    @Override
    public final boolean equals(Object obj) {
    	
    	if (obj instanceof DomNodeIdentifier) {
            DomNodeIdentifier identifier = (DomNodeIdentifier) obj;
            // Two identifiers are equal only if they share a data source and wrap the same DOM
            // node, whatever their subclass.
            return DataSourceIdManager.compareDataSources(this, identifier) == 0
                                      && identifier.getFirstNode().isSameNode(this.getFirstNode());
    	}
    	return false;
        }

    // java.lang.Object
    @Override
    public final int hashCode() {
        // Equal identifiers wrap the same node, so they always agree on node type, name and data
        // source id.
        return getFirstNode().getNodeType() ^ dataSource.getId() ^ getFirstNode().getNodeName().hashCode();
    }

    @Override
    public String toString() {
        return "[DOM ID " + getFirstNode().getNodeName() + "]";
    }

    // TypedToken
    public QNameToken getTypeQName() { return null; }

    // TypedToken
    public XQueryTypeProfile getTypeProfile() { return null; }

    public static final QNameToken getQName(Node node) {
        // DOM Level 1 nodes created without a namespace have a null local name, so they are
        // rejected rather than given a wrong QName.
        if (node.getLocalName() == null) {
            throw new XQueryRuntimeSystemException(XQuerySystemException.DOM_BINDING_MUST_SUPPORT_NS.create());
        }
        return BasicTokenFactory.INSTANCE.createQName(node.getLocalName(), node.getNamespaceURI(), node.getPrefix());
    }
    
}
