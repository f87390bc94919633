package oracle.xml.xquery.runtime.typing;

import oracle.xml.xquery.compiler.NameTest;
import oracle.xml.xquery.exceptions.XQueryDynamicException;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.exceptions.XQuerySourceLocation;
import oracle.xml.xquery.exceptions.XQueryTypeException;
import oracle.xml.xquery.iterators.GenericIterator;
import oracle.xml.xquery.runtime.util.CloningContext;
import oracle.xml.xquery.runtime.util.TokenBuffer;
import oracle.xml.xquery.tokens.AtomicToken;
import oracle.xml.xquery.tokens.BasicTokenFactory;
import oracle.xml.xquery.tokens.BeginAttributeToken;
import oracle.xml.xquery.tokens.BeginElementToken;
import oracle.xml.xquery.tokens.CommentToken;
import oracle.xml.xquery.tokens.FullNodeToken;
import oracle.xml.xquery.tokens.NamespaceToken;
import oracle.xml.xquery.tokens.PIToken;
import oracle.xml.xquery.tokens.QNameToken;
import oracle.xml.xquery.tokens.TextToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.types.XQueryType;
import oracle.xml.xquery.types.XQueryTypeAttributeNode;
import oracle.xml.xquery.types.XQueryTypeDocumentNode;
import oracle.xml.xquery.types.XQueryTypeElementNode;
import oracle.xml.xquery.types.XQueryTypePINode;
import oracle.xml.xquery.types.XQueryTypeReference;
import oracle.xml.xquery.util.Drawable;
import oracle.xml.xquery.util.Grapher;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.ItemIterator;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * Checks if the stream satisfies the type signature. After it has been checked
 * the token is emited.
 */
public class SeqTypeMatching
        extends GenericIterator {

    XQueryType m_target;
    XQueryType m_primeTarget;
    TokenIterator m_input;
    TokenIterator m_node;
    /**
     * Counts the items returned so far; a full node counts once, however many tokens it spans.
     */
    int m_occCounter;
    /**
     * Quantifier codes as read by checkOccurence: 1 exactly one, 2 zero or one, 3 one or more, 4
     * zero or more.
     */
    int m_quantifier;

    /**
     * These fields cache the name and type of the last accepted component. Later tokens whose
     * QNames are the same objects (compared with ==) skip the type lookup.
     */
    QNameToken m_cName; // hold component through successive calls
    QNameToken m_cContType;
    XQueryType m_cSVType;
    QNameToken m_cAttrName;
    QNameToken m_cAttrType;
    QNameToken m_cDocName;
    QNameToken m_cDocType;
    QNameToken m_cPIName;

    boolean m_signal = false;

    private XQueryException m_typeError;
    private XQueryException m_occurenceError;
    
    private boolean m_forceSkipOccurenceCheckOnClose;

    TokenIterator m_docTestBuffer; // for buffering docTest path after finding
    // element component
    
    /**
     * Creates an instance that checks the occurence indicator on close.
     * 
     * @param context     Context of the expr
     * @param tgtType     the target type
     * @param input       the input iterator
     */
    public SeqTypeMatching(final Context context, final Context staticContext,
        final XQueryType tgtType, final TokenIterator input)
        {
            this(context, staticContext, tgtType, input, false);
        }

    /**
     * Creates an instance with the default type and occurence errors.
     * 
     * @param context     Context of the expr
     * @param tgtType     the target type
     * @param input       the input iterator
     * @param forceSkipOccurenceCheckOnClose forces the occurence checking to be skipped on close
     */
    public SeqTypeMatching(final Context context,
                           final Context staticContext,
                           final XQueryType tgtType,
                           final TokenIterator input,
                           boolean forceSkipOccurenceCheckOnClose) {
        this(context, staticContext, tgtType, input, forceSkipOccurenceCheckOnClose,
            XQueryTypeException.BAD_VAL_FOR_TYPE, XQueryTypeException.BAD_TYPE);
    }			
				   
    /**
     * Creates an instance with the specified target type
     * and type/occurence errors.  Errors are thrown if the input
     * does not match the type.
     */
    public SeqTypeMatching(final Context context,
               final Context staticContext,
               final XQueryType type,
               final TokenIterator input,
               boolean forceSkipOccurenceCheckOnClose,
               XQueryException typeError,
               XQueryException occurenceError) {
        super(context, staticContext);
        setTarget(type);
        setInput(input);
        m_forceSkipOccurenceCheckOnClose = forceSkipOccurenceCheckOnClose;
        m_typeError = typeError;
        m_occurenceError = occurenceError;
        m_docTestBuffer = null;
    }
    
    /**
     * Items are matched against the prime type, and the quantifier is checked separately by
     * counting.
     */
    void setTarget(final XQueryType type) {
        this.m_target = type;
        m_primeTarget = type.primeType();
        m_quantifier = type.quantifier();
    }

    /**
     * Sets a flag that _signal_ should be raised if match fails.
     * Currently it is possible that occurence checking and type checking
     * occur seperately.  Thus if either fails a signal is thrown.
     * If the cause of failure needs to be known - the occurence checking
     * must be kept seperate and this class split up into independent ones.
     */
    void setSignal() {
        m_signal = true;
    }
    
    /**
     * Thrown instead of the configured type or occurrence error when m_signal is set, so the
     * caller learns only that matching failed, not why. Its create methods are never meant to be
     * reached.
     */
    static class SignalSeqTypeMatchingFailed extends XQueryException {
        private static final long serialVersionUID = -4976209913489522728L;
        
        private static final QNameToken SIGNAL_NAME =
                BasicTokenFactory.INSTANCE.createQName("SIGNAL",
                                                       SeqTypeMatching.class.getCanonicalName());
    
        SignalSeqTypeMatchingFailed() {
            super(SIGNAL_NAME, null);
        }
        
        protected XQueryException create(QNameToken token, String arg, int line, int col) {
            assert (false);
            return null;
        }
        protected XQueryException create(QNameToken token, String arg, XQuerySourceLocation l) {
            assert (false);
            return null;
        }
        
    }

    /**
     * Sets the input. Only needed if it can not be set in the constructor.
     */
    public void setInput(final TokenIterator input) {
        this.m_input = input;
    }

    /**
     * Draw to a dot
     */
    public void draw(final Grapher g) {
        super.draw(g);

        g.attribute(this.getName(), "type", m_target.toString());

        g.edge(this.getName(), m_input.getName(), "input", "");
        ((Drawable) m_input).draw(g);
    }
    
    /**
     * Clone this query plan. This implementation simply copies the members; sub
     * classes should add their own stuff.
     */
    public TokenIterator clone(final CloningContext cc) throws CloneNotSupportedException {
        TokenIterator inputClone = cc.getCloneFor(m_input);
        SeqTypeMatching stc = new SeqTypeMatching(cc.getContext(),
            m_staticContext, m_target, inputClone, m_forceSkipOccurenceCheckOnClose,
                    m_typeError, m_occurenceError);

        stc.setTokenFactory(cc.getCloneFor(m_tokenFactory));
        stc.setFrom(this);
        stc.m_signal = m_signal;

        return stc;
    }

    /**
     * Opens this iterator and the input iterator.
     */
    public void open() throws XQueryException {
        super.open();
        m_input.open();
        m_node = null;
        m_occCounter = 0;
        m_docTestBuffer = null;
    }
    
    @Override
    public final void doSkip() throws XQueryException {
    	// Inside an unfolded node with no buffered document-prefix tokens, skipping stays within
    	// that node; otherwise the default skip is used.
    	if (m_node != null && m_docTestBuffer == null && m_node.hasNext()) {
            // if there are no bufferd tokens just skip to the next node of the input
    		m_node.skipToNextNode(); 
    	} else {
            defaultSkipToNextNode();
    	}
    }

    /**
     * Type checking happens in the iterator call.
     */
    protected final Token fetchNext() throws XQueryException {
        // Order matters: first the comments, PIs and text buffered ahead of a document's element,
        // then the rest of the current node, and only then a new item from the input.
        if (m_node != null) {
            if (m_docTestBuffer != null) {
                // get buffered comments and PIs
                Token t = m_docTestBuffer.next();
                if (t != null)
                    return t;
                m_docTestBuffer.close();
                m_docTestBuffer = null;
            }
            // read from node
            Token t = m_node.next();
            if (t != null)
                return t;
            m_node.close();
            m_node = null;
        }
        // get next token from input
        // must get next here, because we need to know how many have been read
        Token t = m_input.peekNext();
        if (t == null) {
            checkOccurence(m_occCounter, m_quantifier); // for *
            return null;
        }

        short tp = t.getKind();
        if (Token.Kind.isSimple(tp)) {
            // if type is anyAtomic or anySimple types we dont have to do
            // anything, just increment the occ_counter.
            // either there is some atomic value in the input or an error popups
            Token st = null;
            // The count is incremented before the type check, so a second item fails "zero or one"
            // and "exactly one" right away.
            m_occCounter++;
            checkOccurence(m_occCounter, m_quantifier); // for ? in type
            // These targets accept any atomic value, so only the occurrence is checked.
            if (m_primeTarget.equals(XQueryType.ANYATOMICTYPE)
                    || m_primeTarget.equals(XQueryType.ANYSIMPLETYPE)
                    || m_primeTarget.equals(XQueryType.ITEM)) {
                st = m_input.next();
            } else {
                // other types need work
                // map the type of t to the xquery type
                XQueryType tt = m_staticContext.getTokenTypeMapper()
                        .getXQueryType(t);

                boolean tok_match = (tt != null);
                // TODO: long check, find something shorter
                if (tok_match && tt.equals(m_cSVType)) {
                    st = m_input.next();
                } else if (tok_match && tt.isSubtypeOf(m_primeTarget)) {
                    // Cache the accepted type for the next item.
                    m_cSVType = tt;
                    st = m_input.next();
                } else {
                    // type error
                    if (m_signal) {
                        throw new SignalSeqTypeMatchingFailed();
                    }
                    // The message is the serialized value, followed by the value's schema type
                    // name in parentheses when the type is known.
                    QNameToken at = tt == null ? null : tt.schemaName();
                    String s  = ((AtomicToken)t).serialize() + 
                    (at == null ? "" : (" (" + at.canonicalString() + ')'));
                    
                    reportError(m_typeError, s, getPrimeTargetForErrorReporting());
                }
            }
            Token ret = st.materialize();
            // Checking count + 1 when more input follows raises the occurrence error while the
            // last allowed item is still being returned, before the extra item is consumed.
            if (m_input.hasNext()) {
                // for type ? [] * and "..." if there is more then 1 token this
                // gives an error (with ? [] ok)
                checkOccurence(m_occCounter + 1, m_quantifier);
            }
            return ret;
        } else if (Token.Kind.isNode(tp)) {
            // For a nested node, ItemIterator yields the whole node. matchNode checks only its
            // first token, and later calls return the remaining tokens from m_node unchecked.
            if (Token.Kind.isNested(tp)) {
                // makes an iterator that returns the node elements, because only
                // nodes are left
                m_node = new ItemIterator(m_input);
                // not too efficient because of nested iterators
                m_node.open();
                return matchNode(m_node);
            } else {
                Token ret = matchNode(m_input).materialize();
                if (m_input.hasNext()) {
                    checkOccurence(m_occCounter + 1, m_quantifier);
                }
                return ret;
            }
        } else if (tp == 4 || Token.Kind.isUpdatePrimitive(tp)) {
            // used mostly for updating expression
            m_occCounter++;
            checkOccurence(m_occCounter, m_quantifier); // for ? in type
            XQueryType sqtp = m_staticContext.getTokenTypeMapper().getXQueryType(t);
            // Updating primitives are matched by prime type; a token with no mapped type is a type
            // error.
            if (sqtp == null || !sqtp.primeType().isSubtypeOf(m_primeTarget)) {
            	if (m_signal) {
            		throw new SignalSeqTypeMatchingFailed();
            	}
            	reportError(m_typeError, t.toString(), getPrimeTargetForErrorReporting());
            }
            Token ret = m_input.next().materialize();
            if (m_input.hasNext())
                checkOccurence(m_occCounter + 1, m_quantifier);
            return ret;
        } else {
            // error
            throw new IllegalArgumentException();
        }
    }

    /**
     * matches a node, is called by fetchNext
     */
    private Token matchNode(TokenIterator input) throws XQueryException {
        Token st;
        // take out node(), and item() because they accept all nodes
        m_occCounter++;
        checkOccurence(m_occCounter, m_quantifier);

        st = input.next();
        if (m_primeTarget.equals(XQueryType.NODE) || m_primeTarget.equals(XQueryType.ITEM)) {
            return st;
        }
        switch (st.getKind()) {
        // BEGIN_ name=QName type=QName simple=Boolean nested=Boolean
        case 20483: // begin element
            if (m_primeTarget.equals(XQueryType.ANYELEMENT)) {
                return st;
            }
            BeginElementToken tk = (BeginElementToken) st;
            // Same element name and type objects as the last accepted element, so no new lookup is
            // needed.
            if (tk.getTypeQName() == m_cContType
                    && tk.getQName() == m_cName) {
                return st;
            }
            m_cContType = (QNameToken) tk.getTypeQName()
                    .materialize();
            m_cName = (QNameToken) tk.getQName()
                    .materialize();

            XQueryType ct = getElementType(m_cName, m_cContType,
                    m_staticContext);

            // why not used stored schema and elemType ?
            if (ct == null) {
                // type was not found.  Check if the schema exists.  If it
                // does _schema not found_ type error will be thrown
                // Otherwise (and for example for O type) check against the
                // target type.
                XQueryType xt = getInferredElementType(m_cName, m_staticContext);
                if (!xt.isSubtypeOf(m_primeTarget))
                    reportError(XQueryTypeException.TYPE_NOT_FOUND,
                        m_cName.canonicalString());
            } else if (!ct.isSubtypeOf(m_primeTarget)) {
                if (m_signal) {
                    throw new SignalSeqTypeMatchingFailed();
                }
                String elName = tk.getQName().canonicalString();
                String typeName = tk.getTypeQName().canonicalString();
                // The message reads, e.g., "element a { t }".
                String s = "element " + elName + " { " + typeName + " }";
                reportError(m_typeError, s, m_target);
            }
            return st;
            // BEGIN_ name=QName type=QName simple=Boolean nested=Boolean
        case 20481: // begin attribute
            if (m_primeTarget.equals(XQueryType.ANYATTRIBUTE)) {
                return st;
            }
            BeginAttributeToken atk = (BeginAttributeToken) st;
            if (atk.getQName() == m_cAttrName
                    && atk.getTypeQName() == m_cAttrType) {
                return st;
            }
            m_cAttrName = (QNameToken) atk.getQName()
                    .materialize();
            m_cAttrType = (QNameToken) atk.getTypeQName()
                    .materialize();
            XQueryType at = getAttributeType(m_cAttrName, m_cAttrType,
                    m_staticContext);
            // why not used stored schema and elemType ?
            if (at == null) {
                // type was not found.  Check if the schema exists.  If it
                // does _schema not found_ type error will be thrown
                // Otherwise (and for example for O type) check against the
                // target type.
                XQueryType xt = getInferredAttributeType(m_cAttrName, m_staticContext);
                if (!xt.isSubtypeOf(m_primeTarget))
                    reportError(XQueryTypeException.TYPE_NOT_FOUND,
                        m_cAttrName.canonicalString());
            } else if (!at.isSubtypeOf(m_primeTarget)) {
                if (m_signal) {
                    throw new SignalSeqTypeMatchingFailed();
                }
                String attrName = atk.getQName().canonicalString();
                String typeName = atk.getTypeQName().canonicalString();
                String s = "attribute " + attrName + " { " + typeName + " }";
                reportError(m_typeError, s, m_target);
            }
            return st;
        case 4100: // text
            if (XQueryType.TEXT.isSubtypeOf(m_primeTarget)) {
                return st;
            }
            if (m_signal) {
                throw new SignalSeqTypeMatchingFailed();
            }
            String content = ((TextToken) st).getContent()
                    .getStringValue();
            // Content longer than 23 characters is cut to its first 20 plus "...".
            String s = XQueryType.TEXT.toString() + " '" + limitLength(content) + '\'';
            reportError(m_typeError, s, m_target);
            return st;
        case 4097: // comment
            if (XQueryType.COMMENT.isSubtypeOf(m_primeTarget))
                return st;
            if (m_signal)
                throw new SignalSeqTypeMatchingFailed();
            content = ((CommentToken) st).getStringContent().getStringValue();
            s = XQueryType.COMMENT.toString() + " '" + limitLength(content) + '\'';
            reportError(m_typeError, s, m_target);
            return st;
        case 4098: // namespace
            if (XQueryType.NAMESPACE.isSubtypeOf(m_primeTarget))
                return st;
            if (m_signal) throw new SignalSeqTypeMatchingFailed();
            String prefix = ((NamespaceToken)st).getPrefix();
            // A null prefix or URI is shown as empty text.
            if (prefix == null)
                prefix = "";
            content = ((NamespaceToken)st).getURI();
            String s1 = (content == null ? "" : content);
            s = XQueryType.NAMESPACE.toString() + " {" + prefix + '=' + s1 + '}';
            reportError(m_typeError, s, m_target);
            return st;
        case 4099: // processing instruction
            if (m_primeTarget.equals(XQueryType.ANYPI)) {
                return st;
            }
            PIToken pi = (PIToken) st;
            // PIs are matched only by name, so an unchanged name object skips the check.
            if (pi.getQName() == m_cPIName) {
                return st;
            }
            m_cPIName = (QNameToken) pi.getQName().materialize();
            // TODO: check this in the factory function as well ?
            if (!getPiType(m_cPIName, m_staticContext).isSubtypeOf(m_primeTarget)) {
                if (m_signal) {
                    throw new SignalSeqTypeMatchingFailed();
                }
                s = "processing-instruction(" + pi.getQName().getName() + ')';
                reportError(m_typeError, s, m_target);
            }
            return st;
            // BEGIN_ name=QName type=QName simple=Boolean nested=Boolean
        case 20482: // begin document
            if (m_primeTarget.equals(XQueryType.DOCUMENT)) {
                return st;
            }
            // Scans the tokens following the document start up to its element. Comments, PIs and
            // text are consumed into a buffer, which fetchNext replays before the element. A kind
            // 8194 token at this point is reported as an empty document, and any other kind is
            // rejected.
            st = st.materialize();
            QNameToken elName = null;
            Token lookAhead = input.peekNext();
            TokenBuffer docpathBuffer = null;
            while (lookAhead != null) {
                switch (lookAhead.getKind()) {
                case 8194:
                    if (m_signal)
                        throw new SignalSeqTypeMatchingFailed();
                    s = "document { () }";
                    reportError(m_typeError, s, m_target);
                    break;
                case 4097:
                case 4099:
                case 4100:
                    //put into buffer
                    if (docpathBuffer == null) {
                        docpathBuffer = new TokenBuffer();
                    }
                    docpathBuffer.add(lookAhead);
                    input.next();
                    lookAhead = input.peekNext();
                    continue;
                case 20483:
                    //get name of BEGIN_ELEMENT
                    elName = ((BeginElementToken)lookAhead).getQName();
                    break;
                case 4101:
                    //get name of the full node
                    elName = ((FullNodeToken)lookAhead).getQName();
                    break;
                default:
                    throw new IllegalArgumentException();
                }
                break;
            }
            if (docpathBuffer != null) {
                m_docTestBuffer = docpathBuffer.iterator();
                m_docTestBuffer.open();
            }
            // The document is matched by the type annotation and name of the element found by the
            // look-ahead.
            QNameToken newType = lookAhead.getTypeQName();
            if (newType == m_cDocType && elName == m_cDocName) {
                return st;
            }
            m_cDocType = (QNameToken) newType.materialize();
            m_cDocName = (QNameToken) elName.materialize();
            XQueryType dt = getDocType(m_cDocName, m_cDocType, m_staticContext);
            // TODO: check this in the factory function as well ?
            if (dt == null) {
                // An unknown type falls back to an element with anyType content, as for elements.
                XQueryType xt = getInferredDocType(m_cDocName, m_staticContext);
                if (!xt.isSubtypeOf(m_primeTarget)) {
                    reportError(XQueryTypeException.TYPE_NOT_FOUND,m_cDocName.canonicalString());
                }
            } else if (!dt.isSubtypeOf(m_primeTarget)) {
                if (m_signal) {
                    throw new SignalSeqTypeMatchingFailed();
                }
                // TODO: need some thing better here!
                reportError(m_typeError, String.valueOf(dt), m_target);
            }
            return st;
        case 4101: // full node
            //unfold node
            m_occCounter--; //undo move that is done above
            m_node = ((FullNodeToken)st).getSource(false);
            m_node.open();
            return matchNode(m_node);
        default:
            throw new IllegalArgumentException();
        }
    }
    
    /**
     * Returns null when the element's type is unknown. A null element name gives
     * document-node(empty-sequence()).
     */
    public static XQueryType getDocType(QNameToken elName, QNameToken elType,
            Context ctx) throws XQueryException {
        XQueryType elementType;
        if (elName != null) {
            // match the element type
            elementType = getElementType(elName, elType, ctx);
            if (elementType == null) return null;
        } else {
            // If there is no element component then we have
            // document-node ( empty-sequence() )
            elementType = XQueryType.EMPTY_SEQ;
        }
        // Now we have the element but we need the doc type
        return XQueryType.of(XQueryTypeDocumentNode.of(elementType), ctx.getTypeManager());

    }

    private XQueryType getInferredDocType(QNameToken elName, Context ctx)
            throws XQueryException {
        XQueryType ne = getInferredElementType(elName, ctx);
        return XQueryType.of(XQueryTypeDocumentNode.of(ne), ctx.getTypeManager());
    }

    public static XQueryType getPiType(QNameToken piName, Context ctx) {
        return XQueryType.of(XQueryTypePINode.of(new NameTest(4, null, piName.getName())), ctx.getTypeManager());
    }

    /**
     * Returns null when the type name is not known to the type manager.
     */
    public static XQueryType getElementType(QNameToken elName, QNameToken elType,
            Context ctx) {
        NameTest nt = new NameTest(elName);
        // look it up in static context
        XQueryType tp = ctx.getTypeManager().findType(elType);
        if (tp == null) {
            return null;
        } else {
            return XQueryType.of(XQueryTypeElementNode.of(nt, false, false, 
                    XQueryTypeReference.of(tp), null), ctx.getTypeManager());
        }
    }

    public static XQueryType getInferredElementType(QNameToken elName, Context ctx) {
        XQueryTypeReference tp = XQueryTypeReference.of(XQueryType.ANYTYPE);
        NameTest nt = new NameTest(elName);
        return XQueryType.of(XQueryTypeElementNode.of(nt, false,
                false, tp, null), ctx.getTypeManager());
    }

    public static XQueryType getAttributeType(QNameToken attributeName, QNameToken type,
            Context ctx) {
        NameTest nt = new NameTest(attributeName);
        XQueryType tp = ctx.getTypeManager().findType(type);
        if (tp == null) {
            return null;
        }
        return XQueryType.of(XQueryTypeAttributeNode.of(nt, false, 
                XQueryTypeReference.of(tp)), ctx.getTypeManager());
    }

    public static XQueryType getInferredAttributeType(QNameToken name, Context ctx) {
        XQueryTypeReference tp = XQueryTypeReference.of(XQueryType.ANYATOMICTYPE);
        NameTest nt = new NameTest(name);
        XQueryType n = XQueryType.of(XQueryTypeAttributeNode.of(nt,
                false, tp), ctx.getTypeManager());
        return n;
    }

    /**
     * This method returns the target type by primeTarget.
     * ie, by removing emptyseq and combining the member types.
     * - that is occurence (for empty sequece) is ignored.
     * If the target was empty, return m_target.
     */
     private XQueryType getPrimeTargetForErrorReporting() {
        // For an empty-sequence target the full target is reported, so the message names
        // empty-sequence rather than its prime type.
        return m_target.equals(XQueryType.EMPTY_SEQ) ? 
                m_target : m_primeTarget;
    }
    /**
     * Report errors
     * @param exception
     * @throws XQueryException always
     */
    private void reportError(XQueryException exception, Object... objects) throws XQueryException {
        // Always throws, so code after a call is reached only when m_signal is set.
        throw exception.create(m_sourceLoc, objects);
    }

    private String limitLength(String s) {
        int maxLength = 23;
        String end = "...";
        int subLength = maxLength - end.length();
        if (s.length() > maxLength) {
            s = s.substring(0, subLength) + end;
        }
        return s;
    }

    public void close() throws XQueryException {
        // "Zero or more" never fails on extra items, so its trailing check is skipped.
        boolean skipOccChecking =
            m_forceSkipOccurenceCheckOnClose ||
            m_quantifier == 4; // zero or more
        if (m_node != null) {
            if (m_docTestBuffer != null) {
                m_docTestBuffer.close();
                m_docTestBuffer = null;
            }
            // The rest of the current node is exhausted first, so the following hasNext looks past
            // that node for further items.
            if (m_node instanceof ItemIterator && !skipOccChecking) {
                ((ItemIterator)m_node).exhaust();
            }
            m_node.close();
            m_node = null;
        }
        // Under m_signal no trailing occurrence check is made.
        if (!m_signal && !skipOccChecking && m_input.hasNext()) {
            checkOccurence(m_occCounter + 1, m_quantifier);
        }
        m_input.close();
        m_cName = null;
        m_cContType = null;
        m_cSVType = null;
        m_cAttrName = null;
        m_cAttrType = null;
        m_cPIName = null;
        super.close();
    }

    /**
     * Checks the occurence of the returned atomic and node types.
     */
    private void checkOccurence(int occ, int quant) throws XQueryException {
        String errDesc = null;
        switch (quant) {
        case 3: // one or more
            if (occ < 1) {
                errDesc = XQueryDynamicException.FN_ONE_OR_MORE_BAD_ARG.
                        create().getMainMessage();
            }
            break;
        case 4: // zero or more
            break;
        case 2: // zero or one
            if (occ > 1) {
                errDesc = XQueryDynamicException.
                        FN_ZERO_OR_ONE_BAD_ARG.create().getMainMessage();
            }
            break;
        case 1: // exactly one
            if (occ != 1) {
                errDesc = XQueryDynamicException.
                        FN_EXACTLY_ONE_BAD_ARG.create(occ == 0 ? "0" : "2+").getMainMessage();
            }
            break;
        default:
            // Any quantifier code other than 1 to 4 is rejected.
            throw new IllegalStateException();
        }
        if (errDesc != null) {
            if (m_signal) {
                throw new SignalSeqTypeMatchingFailed();
            } else {
                reportError(m_occurenceError, errDesc);
            }
        }
    }
}
