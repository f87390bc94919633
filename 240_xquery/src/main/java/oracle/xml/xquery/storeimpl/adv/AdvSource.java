/*
 * Builds an in-memory node tree from a stream of begin, end and leaf tokens, and answers parent,
 * child, sibling and attribute queries over it. matTokenIter reads tokens through a
 * TokenIteratorStack, creates one store node per begin or leaf token, links it under the innermost
 * open container with processNode and initNode, and keeps open containers on an IdStack until the
 * matching end token pops them in endNode. Each node gets a creation-order position from
 * m_nodeCount, and container sizes grow as children are added and closed. Top-level nodes of a
 * build without a parent are added to m_roots, which getIterator exposes. AdvTokenHandler builds
 * the same linked structure from push-style callbacks instead of a token stream.
 */
package oracle.xml.xquery.storeimpl.adv;

import java.util.ArrayList;
import java.util.List;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.runtime.strings.StringValue;
import oracle.xml.xquery.runtime.util.IdStack;
import oracle.xml.xquery.runtime.util.TokenBuffer;
import oracle.xml.xquery.runtime.util.TokenIteratorStack;
import oracle.xml.xquery.store.AbstractDataSource;
import oracle.xml.xquery.store.DataSourceIdManager;
import oracle.xml.xquery.tokens.AtomicToken;
import oracle.xml.xquery.tokens.BasicTokenFactory;
import oracle.xml.xquery.tokens.BeginAttributeToken;
import oracle.xml.xquery.tokens.BeginDocumentToken;
import oracle.xml.xquery.tokens.BeginElementToken;
import oracle.xml.xquery.tokens.BooleanToken;
import oracle.xml.xquery.tokens.CommentToken;
import oracle.xml.xquery.tokens.FullNodeToken;
import oracle.xml.xquery.tokens.Identifier;
import oracle.xml.xquery.tokens.NamespaceToken;
import oracle.xml.xquery.tokens.NodeToken;
import oracle.xml.xquery.tokens.PIToken;
import oracle.xml.xquery.tokens.QNameToken;
import oracle.xml.xquery.tokens.StringToken;
import oracle.xml.xquery.tokens.TextToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.tokens.URIToken;
import oracle.xml.xquery.tokens.UntypedAtomicToken;
import oracle.xml.xquery.tokens.basic.Basic_BooleanToken;
import oracle.xml.xquery.types.XQueryType;
import oracle.xml.xquery.types.XQueryTypeProfile;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/***
 * 
 *  A data source in the advanced store.
 *
 ***/
public class AdvSource
    extends AbstractDataSource
{
    /**
     * Running position counter shared by every build and every handler of this source, so
     * positions keep rising across calls; namespace nodes do not take a number.
     */
    protected int m_nodeCount = 0;
    /**
     * Top-level nodes of every build made without a parent, plus containers that an
     * AdvTokenHandler closes at depth zero.
     */
    protected TokenBuffer m_roots = new TokenBuffer();

    public AdvSource(DataSourceIdManager m, int id) {
	super(m, id);
    }

    /**
     * Only casts, so an Identifier that is not an AdvStoreNodeToken fails with ClassCastException.
     */
    public final NodeToken getNode(Identifier token) throws XQueryException {
	return (AdvStoreNodeToken)token;
    }

    public TokenIterator getIterator() throws XQueryException {
	return m_roots.iterator();
    }

    final public TokenBuffer getRoots() {
	return m_roots;
    }

    /**
     * Attributes, namespaces, documents and parentless nodes have no siblings here; any other node
     * answers with its right link as stored.
     */
    public final AdvStoreNodeToken getNextSibling(Identifier t) {
	AdvStoreNodeToken node = (AdvStoreNodeToken)t;

        if (notChild(node)) { 
	    return null;
        }

	return node.getRight();
    }

    /**
     * The left neighbour is checked as well, so the first child of an element that also has
     * attributes returns null rather than an attribute.
     */
    public final AdvStoreNodeToken getPreviousSibling(Identifier t) {
	AdvStoreNodeToken node = (AdvStoreNodeToken)t;

        if (notChild(node)) { 
	    return null;
        }

        AdvStoreNodeToken prev= (AdvStoreNodeToken)node.getLeft();
        if (prev == null || notChild(prev)) {
            return null;
        }

        return prev;
    }

    // Attributes, namespaces, documents and parentless nodes are not children
    final boolean notChild(AdvStoreNodeToken prev) {
        short n= Token.Kind.getEffectiveKind(prev);
        // These kind codes are the same ones matTokenIter uses for begin attribute, namespace and
        // begin document.
        return n == 20481
            || n == 4098
            || n == 20482
            || prev.getParent() == null;
    }

    public final AdvStoreNodeToken getParent(Identifier t) {
	AdvStoreNodeToken node = (AdvStoreNodeToken)t;
	return (AdvStoreNodeToken)node.getParent();
    }

    public final AdvStoreNodeToken getFirstChild(Identifier t) {
	AdvStoreNodeToken node = (AdvStoreNodeToken) t;
	// Content starts with any namespace and attribute nodes, so the loop walks right past them to
	// the first real child, or ends with null if there is none.
	AdvStoreNodeToken lc = node.getFirstContent();

        // Skip namespace and attribute nodes
        while (lc != null) {
            if (!notChild(lc)) 
                break;
            lc = lc.getRight();
        }
        return lc;
    }

    /**
     * Scans content from its start, collecting attributes and passing over namespaces, and stops
     * at the first other node. Attributes placed after child content are therefore not found, and
     * a node with no content gives an empty list.
     */
    public final List<Identifier> getAttributes(Identifier token) {
	AdvStoreNodeToken item = (AdvStoreNodeToken)token;
	AdvStoreNodeToken lc = item.getFirstContent();
	List<Identifier> attrs = new ArrayList<Identifier>();

	while (lc != null) {
	    short n = Token.Kind.getEffectiveKind(lc);

	    if (n == 20481) {
		attrs.add(lc);
	    }
	    else if (n == 4098) {
		; // ignore namespace nodes
	    }
	    else {
                break;
            }
	    lc = lc.getRight();
	}
	return attrs;
    }

    public final NodeToken addNode(TokenIterator tokens) throws XQueryException {
	List < AdvStoreNodeToken > roots = append(tokens);

	// Only the first top-level node is returned, though every top-level node of the input is still
	// added to m_roots; input that yields no node makes get(0) throw IndexOutOfBoundsException.
	return roots.get(0);
    }

    public final List < AdvStoreNodeToken > append(TokenIterator tokens) throws XQueryException {
	// The iterator is opened here and closed in finally even when the build throws; the appendOpen
	// variants expect an iterator that the caller has already opened.
	tokens.open();
	try {
	    return appendOpen(tokens);
	} finally {
	    tokens.close();
	}
    }

    public final List < AdvStoreNodeToken > appendOpen(TokenIterator tokens) throws XQueryException {
	return appendOpen(tokens, false);
    }

    /**
     * With untyped true, element and attribute type annotations are replaced by the untyped
     * profiles, and attribute values are taken from their string value instead of from the atomic
     * tokens.
     */
    public final List < AdvStoreNodeToken > appendOpen(TokenIterator tokens, boolean untyped) throws XQueryException {
	return matTokenIter(tokens, untyped, null);
    }

    /**
     * Builds beneath an existing node; the new top-level nodes are returned but are not added to
     * m_roots.
     */
    final List < AdvStoreNodeToken > appendInternal(TokenIterator tokens, boolean untyped, AdvStoreNodeToken parent)
	throws XQueryException {
	tokens.open();
	try {
	    return matTokenIter(tokens, untyped, parent);
	} finally {
	    tokens.close();
	}
    }

    public String toString() {
        return super.toString() + "[id = " + getId() + "]";
    }


  final List < AdvStoreNodeToken > matTokenIter(TokenIterator tokens, boolean untyped, AdvStoreNodeToken parent)
      throws XQueryException
  {
      // roots collects this call's top-level nodes; lc is the most recently placed or closed node,
      // which becomes the left sibling of the next node at the same level.
      ArrayList < AdvStoreNodeToken > roots = new ArrayList < AdvStoreNodeToken > ();
      AdvStoreNodeToken lc = null;
      IdStack ids = new IdStack();

      if (parent != null) {
	  // Pushing the given parent first makes it the container of every new top-level node, and
	  // processNode then treats stack size one as top level.
	  ids.put(parent);
      }


      // The stack lets a full-node token splice in its own token stream, which is read to the end
      // before reading resumes from the outer iterator.
      TokenIteratorStack stack= new TokenIteratorStack(tokens);
      Token token= null;

      while ((token= stack.nextToken()) != null) {

	  switch(token.getKind())
	  {
	  case 20482: // begin document
	      {
		  AdvStoreDocumentToken leaf = createDocToken(token);
		  // processNode runs before ids.put so the new container is attached to the enclosing node
		  // and not to itself.
		  processNode(parent, roots, lc, ids, leaf, false);
		  ids.put(leaf);
		  lc= leaf;
		  break;
	      }
	  case 8193: // end of document, element or attribute
	  case 8194:
	  case 8195:
	      {
		  // Setting lc to the closed container makes the next node at that level link to its
		  // right.
		  lc= endNode(ids); // Including updating STACK
		  break;
	      }
	  case 20483: // begin element
	      {
		  AdvStoreElementToken leaf = createElement(untyped, token);
		  processNode(parent, roots, lc, ids, leaf, false);
		  ids.put(leaf);
		  lc= leaf;
		  break;
	      }
	  case 20481: // begin attribute
	      {
		  AdvStoreAttributeToken leaf = createAttribute(untyped, (BeginAttributeToken) token);
		  processNode(parent, roots, lc, ids, leaf, false);
		  ids.put(leaf);
		  // In untyped mode the value is computed at once from the current input's string value,
		  // and the attribute is popped here instead of waiting for its value tokens.
		  if (untyped) {
		      String value= StringValue.Attribute.getStringValue(stack.current());
		      AtomicToken itemValue = BasicTokenFactory.INSTANCE.createUntypedAtomic(value);
		      leaf.addValue(itemValue);
		      lc= endNode(ids);
                  }
		  break;
	      }
	  case 4100: // text
	      {
		  TextToken framTextBegin= (TextToken)token;
		  // The characters are copied into a fresh array owned by the new text node.
		  char[] charRef = new char[framTextBegin.length()];
		  for (int loop = 0;loop < charRef.length;loop++)
		  {
		      charRef[loop]= framTextBegin.charAt(loop);
		  }
		  AdvStoreTextToken leaf = new AdvStoreTextToken(this, charRef);
		  processNode(parent, roots, lc, ids, leaf, false);
		  lc= leaf;
		  break;
	      }
	  case 4097: // comment
	      {
		  StringToken content = ((CommentToken)token).getStringContent();
		  if (content != null) {
		      content= (StringToken) content.materialize();
		  }
		  AdvStoreCommentToken leaf = new AdvStoreCommentToken(this, content);
		  processNode(parent, roots, lc, ids, leaf, false);
		  lc= leaf;
		  break;
	      }
              case 4099: // processing instruction
		  {
		      AdvStorePIToken leaf = createProcessingInstruction(token);
		      processNode(parent, roots, lc, ids, leaf, false);
		      lc= leaf;
		      break;
		  }
              case 4098: // namespace, for input tokens
		  {
		      AdvStoreNamespaceToken leaf= new AdvStoreNamespaceToken(this, (NamespaceToken)token);
		      // The namespace flag keeps the node from taking a position from m_nodeCount.
		      processNode(parent, roots, lc, ids, leaf, true);
		      lc= leaf;
		      break;
		  }
              case 4101: // full node
		  {
		      // The full node's recursive token stream is pushed, so its tokens are handled by the
		      // cases above as if they were inline.
		      TokenIterator subTokens= ((FullNodeToken)token).getSource(true);
		      stack.push(subTokens);
		      break;
                  }
              default:
		  {
		      //This should always be a atomic value
		      AdvStoreFullNodeToken child = (AdvStoreFullNodeToken)ids.getLast();
		      if (untyped == false) {
                          child.addValue((AtomicToken)token.materialize());
                      }
		  }
          }
      }

      if (parent == null) {
	  m_roots.addAll(roots);
      }

      return roots;
  }

    /**
     * Pops the closed node and adds its size to the new innermost container. Example: an element
     * receiving two text children reaches size 2, assuming it started at zero; its document got 1
     * when the element was placed and gains 2 on close, ending at 3.
     */
    private AdvStoreNodeToken endNode(IdStack ids) {
	AdvStoreNodeToken lc;
	lc= (AdvStoreNodeToken)ids.pop();
	if (!ids.isEmpty()) {
	    AdvStoreNodeToken parentNode = (AdvStoreNodeToken)ids.getLast();
	    parentNode.setSize(parentNode.getSize() + lc.getSize());
	}
	return lc;
    }

    /**
     * Links leaf under the top of ids: parent link, one more unit of parent size, and either first
     * content when the parent has none or a left/right link with lc. lc must be the previous node
     * at the same level; right after a begin, the new container has no content, so the
     * first-content branch applies.
     */
    private void initNode(AdvStoreNodeToken leaf, AdvStoreNodeToken lc, IdStack ids, boolean isNamespace) {
	if (!isNamespace) {
	    leaf.setPos(m_nodeCount++);
	}

	if (!ids.isEmpty()) {
	    AdvStoreNodeToken parentNode = (AdvStoreNodeToken)ids.getLast();

	    leaf.setParent(parentNode);
	    parentNode.setSize(parentNode.getSize() + 1);

	    //Establish children
	    if (parentNode.getFirstContent() == null) {
		parentNode.setFirstContent(leaf);
	    }
	    else {
		if (lc != null) {
		    leaf.setLeft(lc);
		    lc.setRight(leaf);
		}
	    }
	}
    }

    private void processNode(AdvStoreNodeToken parent,
        List < AdvStoreNodeToken > roots,
	AdvStoreNodeToken lc, 
	IdStack ids,
	AdvStoreNodeToken leaf,
	boolean namespace)
    {
	initNode(leaf, lc, ids, namespace);
	    
	// A node is top level when no container is open, or when only the caller's parent is open.
	if (ids.isEmpty() || (ids.getSize() == 1 && parent != null)) {
	    roots.add(leaf);
	}
    }

  private AdvStorePIToken createProcessingInstruction(Token token)
  {
      PIToken framPIBegin= (PIToken)token;

      // Each optional part is stored in materialized form only when present; the qualified name is
      // required.
      URIToken baseUri = (URIToken)framPIBegin.getBaseURI();
      if (baseUri != null)
      {
	  baseUri = (URIToken)baseUri.materialize();
      }

      StringToken piContent = (StringToken)framPIBegin.getStringContent();
      if (piContent != null)
      {
	  piContent = (StringToken)piContent.materialize();
      }

      final QNameToken qName = (QNameToken)framPIBegin.getQName().materialize();
      return new AdvStorePIToken(this, qName, piContent, baseUri);
  }

    private AdvStoreAttributeToken createAttribute(boolean untyped, BeginAttributeToken token)
	throws XQueryException {
	// A missing infoset type name is left as null and not materialized.
	XQueryTypeProfile tp = token.getTypeProfile();
	StringToken infoSetType = token.getInfoSetTypeName();
	
	//Untyped input drops the type annotation
	if (untyped) {
	    tp = XQueryType.UNTYPEDATOMIC.profile();
	    infoSetType = null;
	}
	    
	if (infoSetType != null) {
	    infoSetType = (StringToken)infoSetType.materialize();
	}
	
	QNameToken qname = (QNameToken)token.getQName().materialize();
	AdvStoreAttributeToken attr= new AdvStoreAttributeToken(this, qname, tp, infoSetType);

	return attr;
    }

    private AdvStoreElementToken createElement(boolean untyped, Token token)
	throws XQueryException {
	BeginElementToken epb = (BeginElementToken)token;
	XQueryTypeProfile tp = epb.getTypeProfile();
	BooleanToken nilled = epb.getNilled();
	// Untyped elements always carry the untyped profile and a false nilled flag.
	if (untyped) {
	    tp = XQueryType.UNTYPED.profile();
	    nilled = Basic_BooleanToken.FALSE;
	}

	if (nilled != null) {
	    nilled = (BooleanToken)nilled.materialize();
	}
	
	QNameToken qname = (QNameToken)epb.getQName().materialize();
	AdvStoreElementToken elem= new AdvStoreElementToken(this, qname, tp, nilled);
	return elem;
    }

    private AdvStoreDocumentToken createDocToken(Token token)
	throws XQueryException {
	BeginDocumentToken dpb = (BeginDocumentToken)token;
	// Either URI may be null and is then stored as null.
	URIToken baseUri = (URIToken)dpb.getBaseURI();
	if (baseUri != null)
  	{
	    baseUri = (URIToken)baseUri.materialize();
  	}
	URIToken documentUri = (URIToken)dpb.getDocumentURI();
	if (documentUri != null)
	{
	    documentUri = (URIToken)documentUri.materialize();
        }
	AdvStoreDocumentToken doc=new AdvStoreDocumentToken(this, baseUri, documentUri);
	return doc;
    }

    /**
     * Each call returns a new handler with its own open-node stack; all handlers share m_nodeCount
     * and m_roots.
     */
    public final AdvTokenHandler getHandler() {
        return new AdvTokenHandler();
    }

    /**
     * Callers must pair each beginDocument or beginElement with endDocument or endElement; other
     * callbacks create leaf nodes in the current container. Elements are always untyped with
     * nilled false, and attributes carry the untypedAtomic profile.
     */
    public final class AdvTokenHandler {
        /**
         * Previous sibling for the next node; cleared after each begin because the next node
         * becomes the new container's first child.
         */
        AdvStoreNodeToken leftSib;

        IdStack ids = new IdStack();

        AdvTokenHandler() {
   	    leftSib = null;
        }

        /**
         * Unlike AdvSource.endNode, a node closed with no container left is added to m_roots; leaf
         * nodes created outside any container never reach m_roots.
         */
        private void endNode() {
            AdvStoreNodeToken lc;
            lc= (AdvStoreNodeToken)ids.pop();

            if (ids.isEmpty()) {
                m_roots.add(lc);
            } else {
                AdvStoreNodeToken parentNode = (AdvStoreNodeToken)ids.getLast();
                parentNode.setSize(parentNode.getSize() + lc.getSize());
            }
            leftSib = lc;
        }

        public void beginDocument(URIToken baseUri, URIToken documentUri) throws XQueryException {
            AdvStoreDocumentToken doc = new AdvStoreDocumentToken(AdvSource.this,
                                                                baseUri, documentUri);

            initNode(doc, leftSib, ids, false);
            ids.put(doc);
            leftSib = null;
        }

        public void endDocument() throws XQueryException {
            endNode();
        }

        public void beginElement(QNameToken qname) throws XQueryException {
            AdvStoreElementToken elem = 
                new AdvStoreElementToken(AdvSource.this, qname, XQueryType.UNTYPED.profile(),
                                       BasicTokenFactory.INSTANCE.createBoolean(false));
            initNode(elem, leftSib, ids, false);
            ids.put(elem);
            leftSib = null;
        }

        public void endElement() {
            endNode();
        }

        public void attribute(QNameToken qname, StringToken infoSetType,
                              UntypedAtomicToken itemValue)
            throws XQueryException {
            AdvStoreAttributeToken attr= 
                new AdvStoreAttributeToken(AdvSource.this, qname, XQueryType.UNTYPEDATOMIC.profile(), infoSetType);
            // The attribute is not pushed: here it is a leaf whose single value arrives with the
            // call.
            initNode(attr, leftSib, ids, false);

            attr.addValue(itemValue);
            leftSib = attr;
        }

        public void namespace(NamespaceToken framNamespace)
            throws XQueryException {
            AdvStoreNamespaceToken ns= new AdvStoreNamespaceToken(AdvSource.this, framNamespace);
            initNode(ns, leftSib, ids, true);
            leftSib= ns;
        }

        public void processingInstruction(QNameToken qname,
                                          StringToken content) {
            // Processing instructions built through the handler have no base URI.
            AdvStorePIToken pi= new AdvStorePIToken(AdvSource.this, qname, content, null);
            initNode(pi, leftSib, ids, false);
            leftSib= pi;
        }

        public void comment(StringToken content) {
            AdvStoreCommentToken comment = 
                new AdvStoreCommentToken(AdvSource.this, content);

            initNode(comment, leftSib, ids, false);
            leftSib= comment;
        }

        public void text(char[] charRef) {
            AdvStoreTextToken text= 
                new AdvStoreTextToken(AdvSource.this, charRef);

            initNode(text, leftSib, ids, false);
            leftSib= text;
        }
    }
}
