/*
 * Exposes a W3C DOM tree to the XQuery store as a data source and wraps DOM nodes in identifier
 * tokens as they are needed. create finds the owner document, builds a plain or a mutable source,
 * and records both the document and the topmost ancestor of the bound node as roots, which
 * getIterator replays. The navigation methods (getFirstChild, getNextSibling, getPreviousSibling,
 * getParent, getAttributes) go through private sibling helpers. These helpers hide doctypes,
 * descend through entity references and drop comments when they are not preserved. Runs of
 * adjacent text nodes are joined into one text token, and whitespace-only text is dropped
 * according to the DomConversionConfig flags.
 */
package oracle.xml.xquery.adapter.dom;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLNode;
import oracle.xml.xquery.context.NamespaceContext;
import oracle.xml.xquery.context.XQRL;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.exceptions.XQuerySystemException;
import oracle.xml.xquery.runtime.util.TokenBuffer;
import oracle.xml.xquery.store.AbstractDataSource;
import oracle.xml.xquery.store.DataSourceIdManager;
import oracle.xml.xquery.tokens.Identifier;
import oracle.xml.xquery.tokens.NamespaceToken;
import oracle.xml.xquery.tokens.NodeToken;
import oracle.xml.xquery.types.XQueryType;
import oracle.xml.xquery.util.StringTools;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

import org.w3c.dom.Attr;
import org.w3c.dom.Comment;
import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.ProcessingInstruction;
import org.w3c.dom.Text;

public class DomDataSource extends AbstractDataSource {
  /**
   * Pairs a root identifier with a flag; addRoot sets the flag to true both for a new root and for
   * a root it finds again.
   */
  public static class RootNode {
    DomNodeIdentifier node;
    boolean userRoot;

    RootNode(DomNodeIdentifier _node, boolean _userRoot) {
      node = _node;
      userRoot = _userRoot;
    }

    public DomNodeIdentifier getNode() {
      return node;
    }

    boolean isUserRoot() {
      return userRoot;
    }

    void setUserRoot(boolean _userRoot) {
      userRoot = _userRoot;
    }
  }

  /**
   * Kinds of DOM held in domType: a non-Oracle DOM, or an Oracle XMLDocument whose access mode
   * selects full or restricted; restricted changes how getPrev finds previous siblings.
   */
  static final short GENERIC_DOM = 0;
  static final short FULL_SDOM = 1;
  static final short RESTRICTED_SDOM = 2;
  int domType;
  Document ownerDoc;
  List<RootNode> roots;
  DomConversionConfig config;
  /**
   * Cached at construction; without a doctype no text counts as element-content whitespace, so
   * isInsignificant can never be true.
   */
  boolean hasDocType;

  /**
   * The owner document is added as the first root. A non-Oracle DOM must report DOM Level 3 Core
   * and XML support or binding fails; for an Oracle document the access mode decides between full
   * and restricted SDOM.
   */
  protected DomDataSource(Document _ownerDoc, DataSourceIdManager _idManager, DomConversionConfig config) throws XQueryException {
    super(_idManager, _idManager.create());
    this.config = config;
    ownerDoc = _ownerDoc;
    hasDocType = _ownerDoc.getDoctype() != null;
    roots = new ArrayList<>();
    addRoot(createNodeId(_ownerDoc));
    if (!(_ownerDoc instanceof XMLNode)) {
      domType = GENERIC_DOM;
      DOMImplementation impl = _ownerDoc.getImplementation();
      if (!impl.hasFeature("Core", "3.0") || !impl.hasFeature("XML", "3.0")) {
        throw XQuerySystemException.INVALID_DOM_BINDING4.create();
      }
    } else {
      XMLDocument doc = (XMLDocument)_ownerDoc;
      try {
        // access modes from 2 upward give a restricted SDOM
        if (doc.getAccessMode() >= 2) {
          domType = RESTRICTED_SDOM;
        } else {
          domType = FULL_SDOM;
        }
      } catch (IllegalAccessError e) {
        throw new IllegalStateException("Incompatible jars. Please ensure that all XDK jars are from the same release.", e);
      }
    }
  }

  /**
   * A document node is its own owner document; any other node uses its owner document. Enabled
   * updates in the config select MutableDomDataSource.
   */
  public static DomDataSource create(Node domNode, DataSourceIdManager idManager, DomConversionConfig config) throws XQueryException {
    DomDataSource ds;
    Document domDoc = null;

    if (domNode.getNodeType() == Node.DOCUMENT_NODE) {
      domDoc = (Document)domNode;
    } else {
      domDoc = domNode.getOwnerDocument();
    }

    if (config.enableUpdates()) {
      ds = new MutableDomDataSource(domDoc, idManager, config);
    } else {
      ds = new DomDataSource(domDoc, idManager, config);
    }

    // the topmost ancestor becomes the root
    while (domNode.getParentNode() != null) {
      domNode = domNode.getParentNode();
    }

    // If that ancestor equals a root already present, such as the document added by the
    // constructor, addRoot marks it instead of adding a second entry.
    ds.addRoot(ds.createNodeId(domNode));

    return ds;
  }

  /**
   * In runtime debug mode a node that still has a parent is rejected as a root. Roots are matched
   * with equals, so adding the same node twice leaves one entry with userRoot set.
   */
  public void addRoot(DomNodeIdentifier nodeID) {
    if (XQRL.DEBUG_RUNTIME && nodeID.getFirstNode().getParentNode() != null) {
      throw new IllegalStateException();
    }
    for (RootNode root : roots) {
      if (root.getNode().equals(nodeID)) {
        root.setUserRoot(true);
        return;
      }
    }
    roots.add(new RootNode(nodeID, true));
  }

  public List<RootNode> getRoots() {
    return roots;
  }

  public DomConversionConfig getConfig() {
    return config;
  }

  public Document getOwnerDoc() {
    return ownerDoc;
  }

  /**
   * Maps one DOM node to the token type that stands for it, and null maps to null. xmlns
   * attributes become namespace tokens, while other attributes, elements, documents and validated
   * fragments become full node tokens. Entity references, doctypes, entities and notations cannot
   * be bound and throw.
   */
  public final DomNodeIdentifier createNodeId(Node domNode) throws XQueryException {
    if (domNode == null) {
      return null;
    }

    switch (domNode.getNodeType()) {
      case Node.ATTRIBUTE_NODE:
        if (DomNamespaceToken.isNamespaceDecl((Attr)domNode)) {
          return new DomNamespaceToken((Attr)domNode, this);
        } else {
          return new DomFullNodeToken(domNode, this);
        }

      case Node.DOCUMENT_FRAGMENT_NODE:
        // Once the fragment passes validation, the case falls through and builds a full node
        // token, as for an element.
        validateDocumentFragment((DocumentFragment)domNode);
      case Node.ELEMENT_NODE:
      case Node.DOCUMENT_NODE:
        return new DomFullNodeToken(domNode, this);

      case Node.PROCESSING_INSTRUCTION_NODE:
        return new DomPiToken((ProcessingInstruction)domNode, this);

      case Node.COMMENT_NODE:
        return new DomCommentToken((Comment)domNode, this);

      case Node.TEXT_NODE:
      case Node.CDATA_SECTION_NODE: {
        Text text = (Text)domNode;

        // Neighbours come from the filtering helpers, so a text node separated from another only
        // by a comment that is not preserved still counts as adjacent.
        Node previous = getPreviousSibling(text);
        Node next = getNextSibling(text);
        // adjacent text nodes cannot be bound as a single text node
        if ((previous != null && DomTextToken.isText(previous)) || (next != null && DomTextToken.isText(next))) {
          throw XQuerySystemException.INVALID_DOM_BINDING3.create();
        }

        // an empty text node inside a tree cannot be bound
        if (isEmptyText(text) && text.getParentNode() != null) {
          throw XQuerySystemException.INVALID_DOM_BINDING2.create();
        }

        return new DomSingletonTextToken(text, this);
      }

      case Node.ENTITY_REFERENCE_NODE:
      case Node.DOCUMENT_TYPE_NODE:
      case Node.ENTITY_NODE:
      case Node.NOTATION_NODE:
        throw XQuerySystemException.INVALID_DOM_BINDING1.create();

      default:
        throw new IllegalStateException();
    }
  }

  public boolean isOracleDOM() {
    return domType == FULL_SDOM || domType == RESTRICTED_SDOM;
  }

  /**
   * The cast relies on the identifier having been created by this source; each such identifier is
   * already a token.
   */
  final public NodeToken getNode(Identifier id) throws XQueryException {
    return ((DomNodeIdentifier)id).asFullNodeToken();
  }

  /**
   * Replays the roots in insertion order, so the owner document comes first.
   */
  final public TokenIterator getIterator() {
    TokenBuffer result = new TokenBuffer();
    for (RootNode root : getRoots()) {
      result.add(root.getNode());
    }
    return result.iterator();
  }

  /**
   * The identifier must wrap an Element, or the cast fails. A null attribute map gives an empty
   * list.
   */
  final public List<Identifier> getAttributes(Identifier id) throws XQueryException {
    NamedNodeMap attrs = ((Element)((DomNodeIdentifier)id).getFirstNode()).getAttributes();

    if (attrs == null) {
      return Collections.emptyList();
    }

    List<Identifier> attrList = new ArrayList<>();
    {
      for (int i = 0; i < attrs.getLength(); i++) {
        Attr attr = (Attr)attrs.item(i);
        String prefix = attr.getPrefix();
        String localName = attr.getLocalName();

        // namespace declarations are not reported as attributes
        if (!(prefix == null && "xmlns".equals(localName)) && !"xmlns".equals(prefix)) {
          // Example: for xmlns="u", xmlns:p="v" and a="1", only a is returned.
          attrList.add(createNodeId(attrs.item(i)));
        }
      }
    }
    return attrList;
  }

  /**
   * Picks the first child as XQuery sees it. A leading doctype is skipped, comments are skipped
   * when not preserved, and an entity reference is replaced by its first child, throwing if it has
   * none. A run of adjacent text nodes becomes one DomTextToken. If every node in the run is empty
   * text, the run is dropped and the node after it is returned instead.
   */
  final public DomNodeIdentifier getFirstChild(Identifier id) throws XQueryException {
    Node node = ((DomNodeIdentifier)id).getFirstNode();
    node = node.getFirstChild();
    if (node == null) {
      return null;
    }

    if (node.getNodeType() == Node.DOCUMENT_TYPE_NODE) {
      node = node.getNextSibling();
      if (node == null) {
        return null;
      }
    }

    if (!config.preserveComments()) {
      node = skipComments(node);
      if (node == null) {
        return null;
      }
    }

    while (node.getNodeType() == Node.ENTITY_REFERENCE_NODE) {
      node = node.getFirstChild();
      if (node == null) {
        throw XQuerySystemException.INVALID_DOM_BINDING1.create();
      }
    }

    if (DomTextToken.isText(node)) {
      Text text = (Text)node;
      boolean isEmpty = isEmptyText(text);
      Node next = getNextSibling(text);

      // Example: children "a", "b", <e/> give one DomTextToken over "a" and "b"; children " ", "
      // ", <e/>, with whitespace not preserved, give the token for <e/>.
      if (next != null && DomTextToken.isText(next)) {
        List<Text> list = new ArrayList<>();
        list.add(text);
        // The loop re-reads from text, which moves to each appended node, so when it stops next
        // holds the first non-text sibling or null.
        while ((next = getNextSibling(text)) != null && DomTextToken.isText(next)) {
          text = (Text)next;
          list.add(text);
          isEmpty = isEmpty && isEmptyText(text);
        }
        if (!isEmpty) {
          return new DomTextToken(list, this);
        } else {
          return createNodeId(next);
        }
      } else {
        if (!isEmpty) {
          return new DomSingletonTextToken(text, this);
        } else {
          return createNodeId(next);
        }
      }
    } else {
      return createNodeId(node);
    }
  }

  /**
   * Skips comments and doctypes only; unlike getNextSibling(Node), it does not descend into entity
   * references.
   */
  private final Node skipComments(Node n) {
    while (n != null && (n.getNodeType() == Node.COMMENT_NODE || n.getNodeType() == Node.DOCUMENT_TYPE_NODE)) {
      n = n.getNextSibling();
    }
    return n;
  }

  /**
   * Mirrors getNextSibling but walks backwards from the token's first node, and inserts text at
   * the front so the list stays in document order. A run that is all empty is skipped, and the
   * non-text node before it, or null, is returned.
   */
  final public DomNodeIdentifier getPreviousSibling(Identifier lastId) throws XQueryException {
    DomNodeIdentifier id = (DomNodeIdentifier)lastId;
    Node firstNode = id.getFirstNode();
    Node node = getPreviousSibling(firstNode);

    if (node == null) {
      return null;
    } else if (!DomTextToken.isText(node)) {
      return createNodeId(node);
    } else {
      List<Text> list = new ArrayList<>();
      Text text = (Text)node;
      list.add(text);
      boolean isEmpty = isEmptyText(text);
      while ((node = getPreviousSibling(node)) != null && DomTextToken.isText(node)) {
        text = (Text)node;
        isEmpty = isEmpty && isEmptyText(text);
        list.add(0, text);
      }

      if (!isEmpty) {
        return new DomTextToken(list, this);
      } else {
        return createNodeId(node);
      }
    }
  }

  /**
   * Starts after the token's last node, so a multi-node text token is stepped over as a whole. A
   * text run is joined as in getFirstChild; a run that is all empty yields the node after it, or
   * null when the run ends the sibling list.
   */
  final public DomNodeIdentifier getNextSibling(Identifier lastId) throws XQueryException {
    DomNodeIdentifier id = (DomNodeIdentifier)lastId;
    Node node = getNextSibling(id.getLastNode());

    if (node == null) {
      return null;
    } else if (DomTextToken.isText(node)) {
      Text text = (Text)node;
      boolean isEmpty = isEmptyText(text);
      Node target = getNextSibling(text);

      if (target != null) {
        if (DomTextToken.isText(target)) {
          List<Text> list = new ArrayList<>();
          list.add(text);
          while ((target = getNextSibling(text)) != null && DomTextToken.isText(target)) {
            text = (Text)target;
            list.add(text);
            isEmpty = isEmpty && isEmptyText(text);
          }
          if (isEmpty) {
            return createNodeId(target);
          } else {
            return new DomTextToken(list, this);
          }
        } else {
          if (isEmpty) {
            return createNodeId(target);
          } else {
            return new DomSingletonTextToken(text, this);
          }
        }
      } else {
        if (isEmpty) {
          return null;
        } else {
          return new DomSingletonTextToken(text, this);
        }
      }
    } else {
      return createNodeId(node);
    }
  }

  /**
   * An attribute reports its owner element. Other nodes climb past entity references, so a node
   * inside an entity reference gets the element that encloses it. A root yields null through
   * createNodeId.
   */
  final public DomNodeIdentifier getParent(Identifier id) throws XQueryException {
    Node domn = ((DomNodeIdentifier)id).getFirstNode();

    Node parent = null;
    if (domn.getNodeType() == Node.ATTRIBUTE_NODE) {
      parent = ((Attr)domn).getOwnerElement();
    } else {
      parent = domn.getParentNode();
      while (parent != null && parent.getNodeType() == Node.ENTITY_REFERENCE_NODE) {
        parent = parent.getParentNode();
      }
    }

    return createNodeId(parent);
  }

  /**
   * For a given node retrieves namespaces currently in scope - starting with the document element to the *Specified*
   * node
   * @param node - a node for which the returned namespace context is applied
   * @return namespace context for all namespace prefixes in scope for the specified node
   */
  protected final NamespaceContext buildNamespaceContext(Node node) throws XQueryException {
    if (node == null) {
      return null;
    }

    // The path is collected from the node up to the top, then walked top-down, so each element's
    // context is chained onto its ancestor's.
    List<Node> domTree = new ArrayList<>();
    domTree.add(node);
    while ((node = node.getParentNode()) != null) {
      domTree.add(node);
    }

    NamespaceContext namespaceContext = null;

    for (int i = domTree.size() - 1; i >= 0; i--) {
      node = domTree.get(i);
      if (node.getNodeType() == Node.ELEMENT_NODE) {
        NamedNodeMap nodeMap = node.getAttributes();
        // A new context is made for every element, even one without declarations, and the
        // innermost is returned; the result is null if the path has no element.
        namespaceContext = new NamespaceContext(namespaceContext);
        {
          for (int j = 0; j < nodeMap.getLength(); j++) {
            Attr attr = (Attr)nodeMap.item(j);
            if ("xmlns".equals(attr.getPrefix()) || "xmlns".equals(attr.getNodeName())) {
              namespaceContext.addNamespace((NamespaceToken)createNodeId(attr));
            }
          }
        }
      }
    }

    return namespaceContext;
  }

  /**
   * Returns the next sibling with doctypes skipped and entity references flattened. Entering a
   * reference yields its first child, and leaving the last child of a reference continues after
   * the reference. An empty entity reference throws, and comments that are not preserved are
   * skipped by recursion.
   */
  private final Node getNextSibling(Node n) throws XQueryException {
    Node sib = n.getNextSibling();
    if (sib != null) {
      if (sib.getNodeType() == Node.DOCUMENT_TYPE_NODE) {
        return sib.getNextSibling();
      }

      while (sib.getNodeType() == Node.ENTITY_REFERENCE_NODE) {
        sib = sib.getFirstChild();
        if (sib == null) {
          throw XQuerySystemException.INVALID_DOM_BINDING1.create();
        }
      }

      if (!config.preserveComments() && sib.getNodeType() == Node.COMMENT_NODE) {
        return getNextSibling(sib);
      }
      return sib;
    } else {
      Node parent = n.getParentNode();
      if (parent != null && parent.getNodeType() == Node.ENTITY_REFERENCE_NODE) {
        return getNextSibling(parent);
      } else {
        return sib;
      }
    }
  }

  /**
   * Backward counterpart of getNextSibling(Node); it enters an entity reference at its last child.
   */
  private final Node getPreviousSibling(Node n) throws XQueryException {
    Node sib = getPrev(n);
    if (sib != null) {
      if (sib.getNodeType() == Node.DOCUMENT_TYPE_NODE) {
        return getPrev(sib);
      }
      while (sib.getNodeType() == Node.ENTITY_REFERENCE_NODE) {
        sib = sib.getLastChild();
        if (sib == null) {
          throw XQuerySystemException.INVALID_DOM_BINDING1.create();
        }
      }
      if (!config.preserveComments() && sib.getNodeType() == Node.COMMENT_NODE) {
        return getPreviousSibling(sib);
      }
      return sib;
    } else {
      Node parent = n.getParentNode();
      if (parent != null && parent.getNodeType() == Node.ENTITY_REFERENCE_NODE) {
        return getPreviousSibling(parent);
      } else {
        return sib;
      }
    }
  }

  /**
   * Other DOM kinds use getPreviousSibling directly. The restricted scan takes time linear in the
   * number of preceding siblings; a node without a parent, or a first child, gives null.
   */
  private final Node getPrev(Node n) {
    if (domType != RESTRICTED_SDOM)
      return n.getPreviousSibling();
    // restricted SDOM: find the previous sibling by scanning forward from the parent's first child
    Node parent = n.getParentNode();
    if (parent == null)
      return null;
    Node prev = null;
    Node cur;
    Node nxt;
    for (cur = parent.getFirstChild(); cur != null; cur = nxt) {
      nxt = cur.getNextSibling();
      if (nxt != null && n.isSameNode(nxt)) {
        prev = cur;
        break;
      }
    }

    return prev;
  }

  /**
   * Text counts as empty, and is dropped from navigation, when its value is null or zero-length,
   * when it is insignificant element-content whitespace, or when it is whitespace-only and
   * significant whitespace is not preserved.
   */
  public boolean isEmptyText(Text text) {
    String value = text.getNodeValue();
    if (value == null || value.length() == 0 || isInsignificant(text) || isStrippableSignificantWhitespace(text, value)) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * determines if whitespaces can be stripped out
   * @param text
   * @param value
   * @return true if whitespace can be stripped (removed from the data model) or false if they should be preserved
   */
  private boolean isStrippableSignificantWhitespace(Text text, String value) {
    return !config.preserveSignificantWhitespace() && !isElementContentWhitespace(text) && StringTools.onlyWhites(value);
  }

  /**
   * True only for element-content whitespace when insignificant whitespace is not preserved.
   */
  boolean isInsignificant(Text text) {
    if (!config.preserveInsignificantWhitespace() && isElementContentWhitespace(text)) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * Needs the DOM's own element-content-whitespace flag and a doctype; on an Oracle DOM the value
   * must also consist only of whitespace.
   */
  private boolean isElementContentWhitespace(Text text) {
    return text.isElementContentWhitespace() && hasDocType && (!isOracleDOM() || StringTools.onlyWhites(text.getNodeValue()));
  }

  /**
   * Requires exactly one element child, and other child kinds are not counted. Example: a comment
   * plus one element passes, two elements throw at the second, and no element throws after the
   * loop.
   */
  public static void validateDocumentFragment(DocumentFragment df) throws XQueryException {
    Node child = df.getFirstChild();
    int count = 0;
    while (child != null) {
      if (child.getNodeType() == Node.ELEMENT_NODE) {
        if (count > 0) {
          throw XQuerySystemException.INVALID_DOM_BINDING5.create();
        }
        count++;
      }
      child = child.getNextSibling();
    }
    if (count != 1) {
      throw XQuerySystemException.INVALID_DOM_BINDING5.create();
    }
  }

  /**
   * Maps node kinds to untyped XQuery types; any other kind, such as an entity reference, gives
   * null.
   */
  public static XQueryType getTypeMapping(Node n) {
    switch (n.getNodeType()) {
      case Node.ELEMENT_NODE:
        return XQueryType.UNTYPEDELEMENT;
      case Node.COMMENT_NODE:
        return XQueryType.COMMENT;
      case Node.PROCESSING_INSTRUCTION_NODE:
        return XQueryType.ANYPI;
      case Node.TEXT_NODE:
      case Node.CDATA_SECTION_NODE:
        return XQueryType.TEXT;
      case Node.DOCUMENT_NODE:
      case Node.DOCUMENT_FRAGMENT_NODE:
        return XQueryType.UNTYPEDDOCUMENT;
      case Node.ATTRIBUTE_NODE:
        return XQueryType.UNTYPEDATTRIBUTE;
    }
    return null;
  }
}
