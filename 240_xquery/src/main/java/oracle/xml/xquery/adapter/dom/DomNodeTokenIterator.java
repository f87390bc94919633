/*
 * Walks a DOM tree through a DomNodeCursor and turns it into a flat stream of XQuery tokens: begin
 * and end document or element, attribute groups, namespace, text, comment and
 * processing-instruction tokens. An element's namespace and attribute tokens are built in one pass
 * into a buffer right after its begin token is returned, and later fetchNext calls replay them
 * before the cursor moves on. In non-recursive mode, every element below the root comes out as a
 * single full-node token. When the configuration preserves namespaces, a namespace manager gets a
 * context pushed at each element start and popped at its end. open must come before fetchNext, and
 * close clears the buffers and closes the cursor.
 */
package oracle.xml.xquery.adapter.dom;

import java.util.ArrayList;
import java.util.List;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.exceptions.XQuerySystemException;
import oracle.xml.xquery.iterators.GenericIterator;
import oracle.xml.xquery.runtime.util.CloningContext;
import oracle.xml.xquery.runtime.util.TokenBuffer;
import oracle.xml.xquery.tokens.BasicTokenFactory;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.tokens.TokenFactory;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

import org.w3c.dom.Attr;
import org.w3c.dom.Comment;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.ProcessingInstruction;
import org.w3c.dom.Text;

public class DomNodeTokenIterator extends GenericIterator {

    static final TokenFactory TF = BasicTokenFactory.INSTANCE;

    DomNodeCursor cursor;
    DomDataSource dataSource;

    /**
     * Tokens waiting to be returned. An index of -1 means nothing is pending; otherwise it is the
     * position of the next token to return.
     */
    private TokenBuffer attrBuffer;
    private int attrBufferIndex;
    /**
     * Collects plain attribute groups so that they can be appended after every namespace token.
     */
    private TokenBuffer tempBuffer;

    /**
     * Created only when namespaces were preserved at construction, and every use is guarded by the
     * same configuration check.
     */
    DomInheritedNamespaceManager namespaceManager;

    /**
     * When false, only the cursor's root element is expanded and nested elements are emitted
     * whole.
     */
    final boolean recursive;
    
    public DomNodeTokenIterator(DomNodeCursor cursor, DomDataSource dataSource, boolean recursive) {
        super(null, null);
        this.cursor = cursor;
        this.attrBuffer = new TokenBuffer();
        this.tempBuffer = new TokenBuffer();
        this.dataSource = dataSource;
        if (dataSource.getConfig().preserveNamespaces()) {
            namespaceManager = new DomInheritedNamespaceManager();
        }
        this.recursive = recursive;
    }

    public DomNodeTokenIterator(Node node, DomDataSource dataSource, boolean recursive) {
        this(new DomNodeCursor(node), dataSource, recursive);
    }

    public DomNodeTokenIterator(Node node, DomDataSource dataSource) {
        // Configurations that use full node tokens get the non-recursive mode.
        this(node, dataSource, !dataSource.getConfig().useFullNodeTokens());
    }

    public final void open() throws XQueryException {

        super.open();
        cursor.open();
        // Discards any attribute tokens left pending from a previous run.
        attrBufferIndex = -1;

        if (this.getConfig().preserveNamespaces()) {
            namespaceManager.init();
        }
    }
    
    public final void close() throws XQueryException {

        super.close();
        attrBuffer.clear();
        tempBuffer.clear();
        cursor.close();
    }

    public final Token fetchNext() throws XQueryException {

        // Pending attribute tokens drain first, and the index is reset after the last one so that
        // the next call goes back to the cursor.
        if (attrBufferIndex != -1) {
            Token result = attrBuffer.get(attrBufferIndex++);
            if (attrBufferIndex >= attrBuffer.size()) {
                attrBufferIndex = -1;
            }
            return result;
        }
        // The loop continues because some nodes yield no token: dropped empty text, skipped
        // comments, entity references and document types.
        while (true) {
            Node currentNode = cursor.getNext();
            if (currentNode == null) {
                return null;
            }

            switch (currentNode.getNodeType()) {
            case Node.ELEMENT_NODE:

                // Elements come from the cursor twice, once on entry and once in the POST state on
                // exit. The exit visit produces the end token.
                if (cursor.getState() == DomNodeCursor.State.POST) {
                    if (this.getConfig().preserveNamespaces()) {
                        // Pop the namespace context, when the cursor says we're in post state
                        namespaceManager.popContext();
                    }
                    return TF.createEndElement();
                }
                // If it is not recursive and it is not the first node, then it must be a full node
                if (!recursive && !currentNode.isSameNode(cursor.getRoot())) {
                    // Skipping stops the cursor from descending into children that the full-node
                    // token already covers.
                    cursor.skipCurrentNode();
                    return new DomFullNodeToken(currentNode, dataSource);
                }
                
                final DomBeginElementToken beginElementToken = 
                    new DomBeginElementToken((Element) currentNode, dataSource);
                if (this.getConfig().preserveNamespaces()) {
                    // The context is pushed before the attributes are buffered, so the namespaces
                    // and attribute names recorded there belong to this element.
                    namespaceManager.pushContext(beginElementToken.getQName());
                }                
                bufferAttributes(currentNode.getAttributes());
                // For example, two plain attributes buffer six tokens, and the next six calls
                // return them in order.
                if (attrBuffer.size() > 0) {
                    attrBufferIndex = 0;
                }
                return beginElementToken;

            case Node.ATTRIBUTE_NODE:
                // An attribute reached by the cursor itself is emitted as one group: the begin
                // token now, then its untyped value and end token from the buffer.
                Attr attr = (Attr) currentNode;
                if (DomNamespaceToken.isNamespaceDecl(attr)) {
                    return new DomNamespaceToken(attr, dataSource);
                }
                else {
                    final DomBeginAttributeToken beginAttributeToken = new DomBeginAttributeToken(attr, dataSource);
                    attrBuffer.clear();
                    // Here we use a policy to convert the attribute into a begin-end-attribute group
                    // with untyped input.
                    attrBuffer.add(TF.createUntypedAtomic(beginAttributeToken.getAttributeValue()));
                    attrBuffer.add(TF.createEndAttribute());
                    attrBufferIndex = 0;
                    return beginAttributeToken;
                }

            case Node.TEXT_NODE:
            case Node.CDATA_SECTION_NODE: {
                // Adjacent text and CDATA nodes merge into one token, and emptyText stays true
                // only if every node in the chain is empty.
                boolean emptyText = dataSource.isEmptyText((Text) currentNode);

                // Entity references and document type nodes between text nodes
                // are skipped, so adjacent text nodes are merged.
                skipIgnoredNodes(cursor);
                
                Node nextNode = cursor.peekNext();
                if (nextNode != null && DomTextToken.isText(nextNode)) {
                    // Consumes the peeked node so that getCurrent returns it inside the loop.
                    cursor.getNext(); // also peeked node
                    List<Text> list = new ArrayList<Text>();
                    list.add((Text) currentNode);
                    while (true) {
                        Text t = (Text) cursor.getCurrent();
                        list.add(t);
                        emptyText = emptyText && dataSource.isEmptyText(t);
                        skipIgnoredNodes(cursor);
                        nextNode = cursor.peekNext();
                        if (nextNode == null || !DomTextToken.isText(nextNode)) {
                            break;
                        }
                        cursor.getNext();
                    }
                    // An empty chain is dropped only when it has a parent, so a parentless text
                    // node is still emitted.
                    if (!emptyText || currentNode.getParentNode() == null) {
                        return new DomTextToken(list, dataSource);
                    }
                    else {
                        // Drop a chain of empty text nodes that has a parent
                    }
                }
                else if (emptyText && currentNode.getParentNode() != null) {
                    // Drop an empty text node that has a parent
                }
                else {
                    return new DomSingletonTextToken((Text) currentNode, dataSource);
                }
            }
                // Nothing was returned, so the loop moves on to the cursor's next node.
                break;
                
            case Node.COMMENT_NODE:
                if (!dataSource.getConfig().preserveComments()) {
                    // Skipped comments continue the loop without producing a token.
                    break;
                }
                else {
                    return new DomCommentToken((Comment) currentNode, dataSource);
                }
                
            case Node.PROCESSING_INSTRUCTION_NODE:
                return new DomPiToken((ProcessingInstruction)
                                      currentNode, dataSource);

                // The following node types are not allowed in the DOM XQuery
                // Data Model.
            case Node.ENTITY_NODE:
            case Node.NOTATION_NODE:
                throw new IllegalArgumentException(XQuerySystemException.INVALID_DOM_BINDING1.create());

            case Node.ENTITY_REFERENCE_NODE:
                // An entity reference must be expanded.
                if (currentNode.getFirstChild() == null) {
                    throw XQuerySystemException.INVALID_DOM_BINDING1.create();                    
                }
                // Otherwise, ignore this node, traverse the children.
                // Traversal is done in cursor so ignore
                break;

            case Node.DOCUMENT_NODE:
            case Node.DOCUMENT_FRAGMENT_NODE:
                // The fragment is validated on both visits, on entry and in the POST state.
                if(currentNode.getNodeType() == Node.DOCUMENT_FRAGMENT_NODE)
                    DomDataSource.validateDocumentFragment((DocumentFragment)currentNode);
                if (cursor.getState() == DomNodeCursor.State.POST) {
                    return TF.createEndDocument();
                }
                else {
                    return new DomBeginDocumentToken(currentNode, dataSource);
                }
            // Document type nodes are skipped
            case Node.DOCUMENT_TYPE_NODE:
                break;

            default:
                throw new IllegalStateException("Type: "
                                                + currentNode.getNodeType());
            }
        }
    }

    /**
     * Consumes the entity reference and document type nodes that lie directly ahead, so that text
     * separated only by them can still be merged.
     */
    private void skipIgnoredNodes(DomNodeCursor cursor) {
        Node node = cursor.peekNext();        
        while (node != null && (node.getNodeType() == Node.ENTITY_REFERENCE_NODE || node.getNodeType() == Node.DOCUMENT_TYPE_NODE)) {
            cursor.getNext();
            node = cursor.peekNext();
        }
    }

    /**
     * Orders an element's attributes with namespaces first. For example, a="1" xmlns:p="u" becomes
     * [namespace p, begin a, untyped "1", end attribute], or, when namespaces are preserved,
     * whatever computeNamespaces adds followed by the a group.
     */
    private final void bufferAttributes(NamedNodeMap attrs) throws XQueryException {

        attrBuffer.clear();
        tempBuffer.clear();

        // Process attributes. Namespaces first.
        for (int i = 0; i < attrs.getLength(); i++) {
            Attr attr = (Attr) attrs.item(i);

            if (DomNamespaceToken.isNamespaceDecl(attr)) {

                DomNamespaceToken namespaceToken = new DomNamespaceToken(attr, dataSource);

                if (this.getConfig().preserveNamespaces()) {
                    // Collect all namespaces in ns manager (namespace attributes are without order)
                    namespaceManager.addNamespace(namespaceToken);
                } else {
                    // If we don't use namespace preservation, just add namespace token.
                    attrBuffer.add(namespaceToken);
                }
                
            } else {
                
                DomBeginAttributeToken nsToken = new DomBeginAttributeToken(attr, dataSource);
                
                if (this.getConfig().preserveNamespaces()) {
                	namespaceManager.addAttributeName(nsToken.getQName());
                }
                
                tempBuffer.add(nsToken);
                tempBuffer.add(TF.createUntypedAtomic(nsToken.getAttributeValue()));
                tempBuffer.add(TF.createEndAttribute());
            }
        }
        
        if (this.getConfig().preserveNamespaces()) {
            // Before leaving the bufferAttributes method, we must compute the namespaces
            namespaceManager.computeNamespaces(attrBuffer);
        }

        attrBuffer.addAll(tempBuffer);
    }

    @Override
    public TokenIterator clone(CloningContext ctx)
            throws CloneNotSupportedException {
    	// The copy gets a fresh cursor on the same root, so it starts from the beginning and must
    	// be opened again.
    	return new DomNodeTokenIterator(new DomNodeCursor(cursor.getRoot()),
    			dataSource, recursive);
    }

    protected final DomInheritedNamespaceManager getNamespaceManager() {
        return namespaceManager;
    }

    private final DomConversionConfig getConfig() {
    	// The configuration is read from the data source on every call, while the constructor
    	// reads it only once to decide whether a namespace manager exists.
    	return dataSource.getConfig();
    }
}
