/*
 * Builds a list of DOM nodes from an XML token stream that a TokenStreamReader presents as StAX
 * events. The private convert loop handles one event at a time: it either reuses a DOM node
 * carried by the token's identifier (only when pass-through is on) or creates a new node in
 * ownerDoc. addNode then places the node by reader depth: depth 0 goes to the result, depth 1
 * inside a document being built goes to tempDocContent, and anything deeper is appended to the
 * element on top of the currentNode stack. With a DocumentBuilder, each top-level node that is not
 * reused is created in a fresh Document; without one, every node is created in or imported into
 * the given ownerDoc.
 */
package oracle.xml.xquery.adapter.dom;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Stack;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;

import oracle.xml.xquery.adapter.stax.TokenStreamReader;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.tokens.Identifier;
import oracle.xml.xquery.tokens.NodeToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

import org.w3c.dom.Comment;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.ProcessingInstruction;
import org.w3c.dom.Text;

/**
 * Converts a TokenIterator into DOM nodes. The TokenIterator supplies a
 * possibly partial representation of the XML infoset. Nodes that carry a
 * companion DOM node are reused (or imported) instead of being rebuilt.
 */

public class TokensToDom {

    /**
     * Read once at class load; Boolean.getBoolean is true only when the system property is set to
     * "true", ignoring case. The convert overloads that take no namespace flag use this value.
     */
    private static final boolean WRITE_INSCOPE_NS_AS_ATTRS = Boolean
            .getBoolean("oracle.xml.xquery.adapter.dom.TokensToDom.WRITE_INSCOPE_NS_AS_ATTRS");
    TokenStreamReader reader;
    DocumentBuilder builder; // null if outer DOM context is unknown
    Document ownerDoc;
    /**
     * Elements still open while their children arrive. Created elements are pushed on
     * START_ELEMENT and popped on END_ELEMENT; reused elements are never pushed, because the loop
     * jumps past their whole subtree.
     */
    Stack<Node> currentNode;
    /**
     * Top-level nodes in stream order; this list is what convert returns.
     */
    List<Node> result;
    List<Node> tempDocContent; // non-null only while within a
    // BEGIN_DOCUMENT / END_DOCUMENT
    boolean passThrough;
    boolean writeInScopeNS; // if true, write inscope namespaces as attributes

    /**
     * ownerDoc stays null here until the first top-level node makes the builder create a document.
     */
    private TokensToDom(TokenStreamReader reader, DocumentBuilder builder,
            boolean passThroughOriginal, boolean writeInScopeNS) {
        this(reader, passThroughOriginal);
        this.builder = builder;
        this.writeInScopeNS = writeInScopeNS;
    }

    /**
     * builder stays null in this form, so reused nodes are imported into the fixed ownerDoc and no
     * fresh documents are made.
     */
    private TokensToDom(TokenStreamReader reader, Document ownerDoc,
            boolean passThroughOriginal, boolean writeInScopeNS) {
        this(reader, passThroughOriginal);
        this.ownerDoc = ownerDoc;
        this.writeInScopeNS = writeInScopeNS;
    }

    private TokensToDom(TokenStreamReader reader, boolean passThroughOriginal) {
        this.reader = reader;
        this.passThrough = passThroughOriginal;
        currentNode = new Stack();
        result = new ArrayList();
    }

    public static List<Node> convert(TokenIterator tokens,
            DocumentBuilder builder, boolean passThroughOriginal)
            throws XQueryException {
        return convert(tokens, builder, passThroughOriginal,
                WRITE_INSCOPE_NS_AS_ATTRS);
    }

    /**
     * The reader closes in the finally block whether convert returns or throws. An
     * XMLStreamException whose cause is an XQueryException is rethrown as that cause; any other
     * becomes an IllegalStateException.
     */
    public static List<Node> convert(TokenIterator tokens,
            DocumentBuilder builder, boolean passThroughOriginal,
            boolean writeInScopeNS) throws XQueryException {
        try {
            // The reader is closed on success and when an exception is thrown.
            TokenStreamReader reader = new TokenStreamReader(tokens, true);
            try {
                TokensToDom driver = new TokensToDom(reader, builder,
                        passThroughOriginal, writeInScopeNS);
                List<Node> result = driver.convert();
                return result;
            } finally {
                reader.close();
            }
        } catch (XMLStreamException e) {
            if (e.getCause() instanceof XQueryException) {
                throw (XQueryException) e.getCause();
            } else {
                throw new IllegalStateException(e);
            }
        } catch (TokenStreamReader.TokenStreamUndeclaredThrowableException e) {
            throw (XQueryException) e.getCause();
        }
    }

    /**
     * Same wrapping and exception handling as the builder form, but every node lands in the given
     * document, and the namespace flag comes from the system property.
     */
    protected static List<Node> convert(TokenIterator tokens, Document ownerDoc,
            boolean passThroughOriginal) throws XQueryException {
        // The passed in ownerDoc serves as the base document.
        try {
            TokenStreamReader reader = new TokenStreamReader(tokens, true);
            try {
                TokensToDom driver = new TokensToDom(reader, ownerDoc,
                        passThroughOriginal, WRITE_INSCOPE_NS_AS_ATTRS);
                List<Node> result = driver.convert();
                return result;
            } finally {
                reader.close();
            }
        } catch (XMLStreamException e) {
            if (e.getCause() instanceof XQueryException) {
                throw (XQueryException) e.getCause();
            } else {
                throw new IllegalStateException(e);
            }
        } catch (TokenStreamReader.TokenStreamUndeclaredThrowableException e) {
            throw (XQueryException) e.getCause();
        }
    }

    /**
     * An initial event type of -1 returns the empty result without reading further. Otherwise each
     * pass handles the current event and then advances with hasNext/next, unless a branch has
     * already positioned the reader and uses continue.
     */
    private List<Node> convert() throws XMLStreamException {
        int event = reader.getEventType();
        if (event == -1) {
            return result;
        }
        while (true) {
            // Depth is read before the event is handled, so nodes created below are placed
            // relative to the current nesting.
            int depth = reader.getDepth();
            Node recycledNode;
            Node child;
            switch (event) {
            case XMLStreamConstants.START_ELEMENT:
                recycledNode = getDom();
                // With a builder, each top-level element that is not reused starts a new Document.
                // For example, two sibling elements at depth 0 end up owned by two different
                // documents.
                if (depth == 0 && recycledNode == null && builder != null) {
                    ownerDoc = builder.newDocument();
                }
                if (recycledNode != null) {
                    addExistingNode(recycledNode);
                    // The reused node already holds its whole subtree, so the reader skips past it
                    // and continue bypasses the next() call at the loop end. A false return drops
                    // to the hasNext check, which then ends the loop.
                    if (reader.skipToNextNode()) {
                        event = reader.getEventType();
                        continue;
                    } else {
                        break;
                    }
                } else {
                    Element element = createElement();
                    // Pushed so that later child events are appended to this element.
                    addNode(element, true);
                }
                break;
            case XMLStreamConstants.END_ELEMENT:
                currentNode.pop();
                break;
            case XMLStreamConstants.PROCESSING_INSTRUCTION:
                recycledNode = getDom();
                if (depth == 0 && recycledNode == null && builder != null) {
                    ownerDoc = builder.newDocument();
                }
                if (recycledNode != null) {
                    addExistingNode(recycledNode);
                } else {
                    ProcessingInstruction pi = ownerDoc
                            .createProcessingInstruction(reader.getPITarget(),
                                    reader.getPIData());
                    addNode(pi, false);
                }
                break;
            case XMLStreamConstants.CHARACTERS:
                // A text token may carry several DOM Text nodes; each one is added on its own, in
                // order.
                List<Text> text = getDomText();
                if (depth == 0 && text == null && builder != null) {
                    ownerDoc = builder.newDocument();
                }
                if (text != null) {
                    for (Text t : text) {
                        addExistingNode(t);
                    }
                } else {
                    Text t = ownerDoc.createTextNode(reader.getText());
                    addNode(t, false);
                }
                break;
            case XMLStreamConstants.COMMENT:
                recycledNode = getDom();
                if (depth == 0 && recycledNode == null && builder != null) {
                    ownerDoc = builder.newDocument();
                }
                if (recycledNode != null) {
                    addExistingNode(recycledNode);
                } else {
                    Comment comment = ownerDoc.createComment(reader.getText());
                    addNode(comment, false);
                }
                break;
            case XMLStreamConstants.START_DOCUMENT:
                assert depth == 0;
                // Without a builder, getDom is not consulted, so a document token is always
                // rebuilt from its content tokens.
                recycledNode = builder == null ? null : getDom();
                if (recycledNode != null) {
                    // Only with a builder is the reused document kept with its identity; without
                    // one its content is rebuilt from the tokens into ownerDoc.
                    child = builder == null ? ownerDoc.importNode(recycledNode,
                            true) : recycledNode;
                    result.add(child);
                    if (reader.skipToNextNode()) {
                        event = reader.getEventType();
                        continue;
                    } else {
                        break;
                    }
                } else if (recycledNode == null) {
                    if (builder != null) {
                        ownerDoc = builder.newDocument();
                    }
                    // Collects the depth-1 children until END_DOCUMENT decides whether they can
                    // form a Document.
                    tempDocContent = new ArrayList();
                }
                break;
            case XMLStreamConstants.END_DOCUMENT:
                Node doc = null;
                // One element plus any comments or PIs goes straight into ownerDoc. Two elements,
                // or any top-level text, goes into a DocumentFragment instead.
                if (this.docContentIsWellFormed()) {
                    doc = ownerDoc;
                } else {
                    doc = ownerDoc.createDocumentFragment();
                }
                for (Node n : tempDocContent) {
                    doc.appendChild(n);
                }
                // Reset so that later depth-1 nodes are appended to the open element rather than
                // collected here.
                tempDocContent = null;
                result.add(doc);
                break;
            case XMLStreamConstants.ATTRIBUTE:
                // A standalone attribute event is read as attribute index 0 for its namespace,
                // name and value.
                recycledNode = getDom();
                if (recycledNode == null) {
                    if (builder != null) {
                        ownerDoc = builder.newDocument();
                    }
                    String attrUri = reader.getAttributeNamespace(0);
                    String attrQName = getQName(reader.getAttributePrefix(0),
                            reader.getAttributeLocalName(0));
                    recycledNode = ownerDoc.createAttributeNS(attrUri, attrQName);
                    recycledNode.setTextContent(reader.getAttributeValue(0));
                } else if (builder == null) {
                    recycledNode = ownerDoc.importNode(recycledNode, true);
                }
                addNode(recycledNode, false);
                break;
            default:
                // Any other StAX event type, such as CDATA or SPACE, is rejected.
                throw new IllegalStateException();
            }
            if (reader.hasNext()) {
                event = reader.next();
            } else {
                break;
            }
        }
        return result;
    }

    /**
     * Accepts at most one element, with only comments and processing instructions alongside it. An
     * empty list counts as well-formed; text or any other node type fails.
     */
    private boolean docContentIsWellFormed() {
        boolean foundRootElem = false;
        for (Node n : tempDocContent) {
            short type = n.getNodeType();
            switch (type) {
            case Node.ELEMENT_NODE:
                if (foundRootElem) {
                    return false;
                } else {
                    foundRootElem = true;
                }
                break;
            case Node.PROCESSING_INSTRUCTION_NODE:
            case Node.COMMENT_NODE:
                break;
            default:
                return false;
            }
        }
        return true;
    }

    /**
     * Builds the element from the reader's current START_ELEMENT. Namespace declarations become
     * xmlns attributes only when writeInScopeNS is set, and a null namespace prefix becomes the
     * default declaration. Every attribute is then copied with its namespace URI and qualified
     * name.
     */
    private Element createElement() {
        String prefix = reader.getPrefix();
        String localName = reader.getLocalName();
        String uri = reader.getNamespaceURI();
        Element result = ownerDoc.createElementNS(uri, getQName(prefix,
                localName));
        if (writeInScopeNS) {
            int nsCount = reader.getNamespaceCount();
            for (int i = 0; i < nsCount; ++i) {
                String nsUri = reader.getNamespaceURI(i);
                String nsPrefix = reader.getNamespacePrefix(i);
                if (nsPrefix == null) {
                    result.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns", nsUri);
                } else {
                    result.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:"
                            + nsPrefix, nsUri);
                }
            }
        }
        int attrCount = reader.getAttributeCount();
        for (int i = 0; i < attrCount; ++i) {
            String attrUri = reader.getAttributeNamespace(i);
            String attrPrefix = reader.getAttributePrefix(i);
            String attrLocal = reader.getAttributeLocalName(i);
            String attrValue = reader.getAttributeValue(i);
            String qName = getQName(attrPrefix, attrLocal);
            result.setAttributeNS(attrUri, qName, attrValue);
        }
        return result;
    }

    /**
     * An empty prefix returns the bare local name: ("", "a") gives "a", while ("x", "a") gives
     * "x:a".
     */
    private String getQName(String prefix, String localName) {
        return "".equals(prefix) ? localName : prefix + ':' + localName;
    }

    /**
     * Nested nodes, and all nodes when there is no builder, are deep-imported into ownerDoc so
     * they belong to the same document as their new parent. Top-level nodes with a builder keep
     * their original node.
     */
    private void addExistingNode(Node node) {
        Node child;
        if (reader.getDepth() > 0 || builder == null) {
            child = ownerDoc.importNode(node, true); // TODO: should we preserve
            // WSTYPE_STRIP or WSTYPE_PRESERVE?
        } else {
            // preserve original node identity
            child = node;
        }
        addNode(child, false);
    }

    /**
     * depth 0 adds to the result; depth 1 while a document is open adds to tempDocContent;
     * otherwise the node is appended to the element on top of the stack, which must not be empty.
     */
    private void addNode(Node child, boolean pushOnStack) {
        int depth = reader.getDepth();
        if (depth == 0) {
            result.add(child);
        } else if (depth == 1 && tempDocContent != null) {
            tempDocContent.add(child);
        } else {
            currentNode.peek().appendChild(child);
        }
        if (pushOnStack) {
            currentNode.push(child);
        }
    }

    /**
     * Returns the first DOM node of a DomNodeIdentifier on the current node token. It returns null
     * when pass-through is off, when there is no current token, when the token is not a node, or
     * when the identifier is of another kind.
     */
    private Node getDom() {
        if (!passThrough) {
            return null;
        }
        Token token = reader.getCurrentToken();
        if (token == null || !Token.Kind.isNode(token)) {
            return null;
        }
        NodeToken t = (NodeToken) token;
        Identifier id = t.getID();
        if (id instanceof DomNodeIdentifier) {
            return ((DomNodeIdentifier) id).getFirstNode();
        }
        return null;
    }

    /**
     * A DomTextToken yields its list of Text nodes. A DomSingletonTextToken is read through
     * DomNodeIdentifier.getFirstNode and wrapped as a one-element list; any other case gives null.
     */
    private List<Text> getDomText() {
        if (!passThrough) {
            return null;
        }
        Token token = reader.getCurrentToken();
        if (token == null || !Token.Kind.isNode(token)) {
            return null;
        }
        NodeToken t = (NodeToken) token;
        Identifier id = t.getID();
        if (id instanceof DomTextToken) {
            return ((DomTextToken) id).getTextNodes();
        } else if (id instanceof DomSingletonTextToken) {
            return Collections.singletonList((Text) ((DomNodeIdentifier) id)
                    .getFirstNode());
        }
        return null;
    }
}
