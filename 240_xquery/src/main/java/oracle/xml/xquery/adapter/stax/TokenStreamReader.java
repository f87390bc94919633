/*
 * Presents a sequence of XQuery result tokens through the StAX pull-reader interface, one event
 * per next() call. The constructor opens the given iterator, places it at the bottom of a
 * TokenIteratorStack and moves to the first event. next() reads from the top iterator of that
 * stack, and pushes the source of a full node token whenever its content has to be walked. While
 * it reads, next() keeps the depth, a stack of element names and the namespace scopes of the
 * inherited namespaceTable. Attributes and namespace declarations of an element are read once per
 * event into attributeBegins and attributeValues, and attrCount is -1 until that read has
 * happened. close() drops this state, closes the stacked iterators and then closes the
 * ResourceCloser that the OXQ view registers resources with.
 */
package oracle.xml.xquery.adapter.stax;

import java.lang.reflect.UndeclaredThrowableException;
import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;

import javax.xml.namespace.QName;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.xquery.XQException;
import javax.xml.xquery.XQSequence;

import oracle.xml.xquery.OXQView;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.runtime.qname.InScopeNamespacesIterator;
import oracle.xml.xquery.runtime.strings.StringValue;
import oracle.xml.xquery.runtime.util.CloseableResource;
import oracle.xml.xquery.runtime.util.HashResourceCloser;
import oracle.xml.xquery.runtime.util.ResourceCloser;
import oracle.xml.xquery.runtime.util.TokenBuffer;
import oracle.xml.xquery.runtime.util.TokenIteratorStack;
import oracle.xml.xquery.tokens.AtomicToken;
import oracle.xml.xquery.tokens.BasicTokenFactory;
import oracle.xml.xquery.tokens.BeginAttributeToken;
import oracle.xml.xquery.tokens.BeginElementToken;
import oracle.xml.xquery.tokens.CommentToken;
import oracle.xml.xquery.tokens.FullNodeToken;
import oracle.xml.xquery.tokens.NamespaceBinding;
import oracle.xml.xquery.tokens.NamespaceToken;
import oracle.xml.xquery.tokens.PIToken;
import oracle.xml.xquery.tokens.QNameToken;
import oracle.xml.xquery.tokens.StringToken;
import oracle.xml.xquery.tokens.TextToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.util.StringTools;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;
import oracle.xml.xquery.xqjimpl.OXQCCloseable;
import oracle.xml.xquery.xqjimpl.OXQCUtils;

/**
 * Event kinds, currentEvent and namespaceTable come from AbstractStreamReader; this class supplies
 * the token-driven state behind them.
 */
public final class TokenStreamReader extends AbstractStreamReader
implements OXQView.OXQViewAccessor {

    /**
     * Unchecked carrier for an XQueryException, so that getters which cannot declare
     * XMLStreamException can still report a failed lazy attribute read.
     */
    public static class TokenStreamUndeclaredThrowableException
    extends UndeclaredThrowableException {

        private static final long serialVersionUID = 1L;

        public TokenStreamUndeclaredThrowableException(XQueryException e) {
            super(e);
        }
    }

// ---------- instance fields ---------------

    final ResourceCloser closer = new HashResourceCloser();
    /**
     * The object returned by getOXQView; resources enlisted through it are registered with closer
     * and share this reader's lifetime.
     */
    final OXQCCloseable oxqView;

    /**
     * The root is the constructor's iterator and is what getRoot() closes; deflateFnt pushes a
     * node's source on top, and current() is the iterator every read uses.
     */
    TokenIteratorStack input;
    /**
     * The token behind currentEvent; it is null before the first event and after skipToNextNode
     * clears it.
     */
    Token currentToken;
    /** All attribute begins of current element. Their namespaces are also
     * added to namespaceTable. */
    TokenBuffer attributeBegins;
    /** All attribute values of current element */
    List<String> attributeValues;
    /** Number of all attribute begins of current element */
    int attrCount;
    /** All element names of ancestor elements. top-most first. */
    TokenBuffer elementNameStack;
    /**
    * Nesting depth of the current event; incremented on the call to next()
    * after a start event, decremented at an end event.
    */
    int depth;
    /* if materializeOnDemand, only attribute FnT's are deflated, not element or document FnT's */
    boolean materializeOnDemand;

// =================== Constructors ===================

    public
    TokenStreamReader(TokenIterator iterator) throws XMLStreamException {
        // Uses eager mode, so every full node token is pushed and opened, and each element's
        // attributes are read inside next().
        this(iterator, false);
    }

    /**
     * Order matters: closer must be open before hasNext() runs, and the iterator must be open
     * before it is wrapped and read; an open failure surfaces as XMLStreamException.
     */
    public
    TokenStreamReader(TokenIterator iterator, boolean materializeOnDemand)
    throws XMLStreamException {
        closer.open(true);
        oxqView = new TokenStreamReaderOXQView();
        elementNameStack = new TokenBuffer();
        attributeValues = new ArrayList<String>();
        attributeBegins = new TokenBuffer();
        this.materializeOnDemand = materializeOnDemand;
        try {
            iterator.open();
        }
        catch (XQueryException e) {
            throw new XMLStreamException(e);
        }
        input = new TokenIteratorStack(iterator);
        depth = 0;
        // Leaves the reader already on its first event, as StAX readers are; an empty sequence
        // gives currentEvent -1 instead.
        if (hasNext()) {
            next();
        }
        else {
            currentEvent = -1;
        }
        namespaceTable.setImplicitUndeclare(true);
    }

// =================== Methods ===================

    @Override public void close() throws XMLStreamException {
        // Calling close() again does nothing because closer reports closed; the finally block
        // closes closer even when closing the iterators fails, so hasNext() then returns false.
        if (!closer.isClosed()) {
            try {
                closeThis();
            }
            catch (XQException e) {
                throw new XMLStreamException(e);
            }
            finally {
                closer.close();
            }
        }
    }

    /**
     * After this, attribute and name accessors fail on the null fields; closeSubs() runs before
     * the root is closed, so pushed sub-iterators go first.
     */
    private void closeThis() throws XQException {
        attributeBegins      = null;
        attributeValues      = null;
        attrCount            = -1;
        elementNameStack     = null;
        namespaceTable       = null;
        currentEvent         = -1;
        input.closeSubs();
        input.getRoot().close();
    }

    /**
     * Valid on START_ELEMENT and on a top-level ATTRIBUTE event, where initTopLevelAttribute has
     * already set the count to 1; a failed lazy read throws
     * TokenStreamUndeclaredThrowableException.
     */
    public int getAttributeCount() {
        if (currentEvent != START_ELEMENT && currentEvent != ATTRIBUTE)
            throw badStartEventUnthrowable(START_ELEMENT, ATTRIBUTE);
        readAttrAndNsUnthrowable();
        return attrCount;
    }

    public String getAttributeLocalName(int i) {
        return getAttributeQNameToken(i).getName();
    }

    public QName getAttributeName(int i) {
        return getAttributeQNameToken(i).asQName();
    }

    public String getAttributeNamespace(int i) {
        String uri = getAttributeQNameToken(i).getURI();
        return uri == null ? "" : uri;
    }

    public String getAttributePrefix(int i) {
        String prefix = getAttributeQNameToken(i).getPrefix();
        return prefix == null ? "" : prefix;
    }

    /**
     * Every attribute is reported as CDATA once the index has been checked against attrCount.
     */
    public String getAttributeType(int i) {
        if (currentEvent != START_ELEMENT && currentEvent != ATTRIBUTE)
            throw badStartEventUnthrowable(START_ELEMENT, ATTRIBUTE);
        readAttrAndNsUnthrowable();
        if (i < 0 || i >= attrCount)
            throw new IndexOutOfBoundsException();
        return "CDATA";
    }

    /**
     * Unlike the name getters, the bounds check here comes only from List.get.
     */
    public String getAttributeValue(int i) {
        if (currentEvent != START_ELEMENT && currentEvent != ATTRIBUTE)
            throw badStartEventUnthrowable(START_ELEMENT, ATTRIBUTE);
        readAttrAndNsUnthrowable();
        return attributeValues.get(i);
    }

    /**
     * Only START_ELEMENT is accepted here. A null namespaceURI matches any namespace, and an
     * attribute without a URI compares as "". For example, an unprefixed attribute a matches ("",
     * "a") and (null, "a") but not a non-empty URI. The first match in token order wins, and no
     * match gives null.
     */
    public String getAttributeValue(final String namespaceURI, final String localName) {
        if (currentEvent != START_ELEMENT)
            throw badStartEventUnthrowable(START_ELEMENT);
        readAttrAndNsUnthrowable();
        for (int i = 0; i < attrCount; i++) {
            QNameToken qname
                =  ((BeginAttributeToken) attributeBegins.get(i)).getQName();
            if (namespaceURI != null) {
                String uri = qname.getURI();
                if (uri == null)
                    uri = "";
                if (!namespaceURI.equals(uri))
                    continue;
            }
            if (qname.getName().equals(localName))
                return attributeValues.get(i);
        }
        return null;
    }

    public String getCharacterEncodingScheme() {
        return null;
    }

    /**
     * Checks the event as StAX requires, but no encoding is known, so it returns null.
     */
    public String getEncoding() {
        if (currentEvent != START_DOCUMENT)
            throw badStartEventUnthrowable(START_DOCUMENT);
        return null;
    }

    /**
     * At END_ELEMENT the name is still on top because next() pops it only on the call after that
     * event.
     */
    public String getLocalName() {
        if (currentEvent != START_ELEMENT &&
            currentEvent != END_ELEMENT &&
            currentEvent != ENTITY_REFERENCE)
            throw badStartEventUnthrowable(START_ELEMENT, END_ELEMENT, ENTITY_REFERENCE);
        return ((QNameToken) elementNameStack.getLast()).getName();
    }

    public QName getName() {
        if (currentEvent != START_ELEMENT && currentEvent != END_ELEMENT)
            throw badStartEventUnthrowable(START_ELEMENT, END_ELEMENT);
        return ((QNameToken) elementNameStack.getLast()).asQName();
    }

    /**
     * A missing element namespace is reported as "", as StAX expects, not as null.
     */
    public String getNamespaceURI() {
        if (currentEvent != START_ELEMENT && currentEvent != END_ELEMENT)
            throw badStartEventUnthrowable(START_ELEMENT, END_ELEMENT);
        String uri = ((QNameToken) elementNameStack.getLast()).getURI();
        return uri == null ? "" : uri;
    }

    /**
     * Attribute namespaces and namespace declarations reach namespaceTable only through the
     * attribute read, so on START_ELEMENT this forces that read; on other events the table is left
     * as it is.
     */
    @Override protected void loadNamespaces() {
        if (currentEvent == START_ELEMENT)
            readAttrAndNsUnthrowable();
    }

    /**
     * A processing instruction without content yields "" rather than null.
     */
    public String getPIData() {
        if (currentEvent != PROCESSING_INSTRUCTION)
            throw badStartEventUnthrowable(PROCESSING_INSTRUCTION);
        StringToken data = ((PIToken) currentToken).getStringContent();
        return data == null ? "" : data.getStringValue();
    }

    public String getPITarget() {
        if (currentEvent != PROCESSING_INSTRUCTION)
            throw badStartEventUnthrowable(PROCESSING_INSTRUCTION);
        return ((PIToken) currentToken).getQName().getName();
    }

    public String getPrefix() {
        if (currentEvent != START_ELEMENT && currentEvent != END_ELEMENT)
            throw badStartEventUnthrowable(START_ELEMENT, END_ELEMENT);
        String prefix = ((QNameToken) elementNameStack.getLast()).getPrefix();
        return prefix == null ? "" : prefix;
    }

    /**
     * Fixed answers describe this reader; any other property name is rejected with
     * IllegalArgumentException.
     */
    public Object getProperty(String name) throws IllegalArgumentException {
        if (XMLInputFactory.IS_VALIDATING.equals(name))
            return Boolean.TRUE;
        if (XMLInputFactory.IS_COALESCING.equals(name))
            return Boolean.TRUE;
        if (XMLInputFactory.IS_NAMESPACE_AWARE.equals(name))
            return Boolean.TRUE;
        if (XMLInputFactory.IS_REPLACING_ENTITY_REFERENCES.equals(name))
            return Boolean.TRUE;
        if (XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES.equals(name))
            return Boolean.TRUE;
        if (XMLInputFactory.REPORTER.equals(name))
            return null;
        if (XMLInputFactory.RESOLVER.equals(name))
            return null;
        if (XMLInputFactory.ALLOCATOR.equals(name))
            return null;
        if (XMLInputFactory.SUPPORT_DTD.equals(name))
            return Boolean.FALSE;
        throw new IllegalArgumentException(getMsg("GET_PROPERTY", name));
    }

    /**
     * CHARACTERS always holds a TextToken, including top-level atomic values that next()
     * serialized into one; a comment with no content yields "".
     */
    public String getText() {
        if (currentEvent != CHARACTERS && currentEvent != COMMENT)
            throw badStartEventUnthrowable(CHARACTERS, COMMENT);
        if (currentEvent == CHARACTERS)
            return ((TextToken) currentToken).getContent().getStringValue();
        StringToken comment = ((CommentToken) currentToken).getStringContent();
        return comment == null ? "" : comment.getStringValue();
    }

    /**
     * Builds a new array from getText() on each call.
     */
    public char[] getTextCharacters() {
        return getText().toCharArray();
    }

    /**
     * Inside a node (depth > 0) an end event is always still owed, and a full node token still
     * holds its content, so both answer true without reading input. Otherwise the current token is
     * first replaced by its materialized form, and then the top iterator decides.
     */
    public boolean hasNext() throws XMLStreamException {
        if (closer.isClosed())
            return false;
        // 4101: full node token
        if (depth > 0 || (currentToken != null && currentToken.getKind() == 4101))
            return true;
        try {
            if (currentToken != null)
                currentToken = currentToken.materialize();
            return input.current().hasNext();
        }
        catch (XQueryException e) {
            throw new XMLStreamException(e);
        }
    }

    public boolean isStandalone() {
        if (currentEvent != START_DOCUMENT)
            throw badStartEventUnthrowable(START_DOCUMENT);
        return true;
    }

    /**
     * Only text tokens are checked, so a top-level atomic value serialized to spaces also counts
     * as whitespace.
     */
    public boolean isWhiteSpace() {
        // 4100: text token
        if (currentToken.getKind() == 4100)
            return StringTools.onlyWhites(((TextToken) currentToken).getContent().getStringValue());
        return false;
    }

    /**
     * Advances to the next reportable event. Namespace tokens and attributes inside elements are
     * absorbed in the loop without producing an event. Setting attrCount to -1 makes the attribute
     * getters read afresh for the new event.
     */
    public int next() throws XMLStreamException {
        if (!hasNext())
            throw new NoSuchElementException();
        attrCount = -1;
        // The END_ELEMENT's name and scope are dropped only now, so getName() and namespace
        // lookups still work while the reader is on the end event.
        if (currentEvent == END_ELEMENT) {
            elementNameStack.pop();
            namespaceTable.closeScope();
        }
        // Depth grows on the call after a start event, so a start and its matching end report the
        // same depth: document start 0, element start 1, element end 1, document end 0.
        if (currentEvent == START_ELEMENT || currentEvent == START_DOCUMENT)
            depth += 1;

        try {
            // In on-demand mode a start event can stand on a full node token that was never
            // opened; its source is pushed and its begin token consumed, so the loop continues
            // with the node's children.
            if (currentToken != null && currentToken.getKind() == 4101)
                deflateFnt(true);

            for (;;) {
                currentToken = input.current().next();
                short kind = currentToken.getKind();

                // Simple kinds are atomic values; inside a node they are skipped, and at top level
                // each becomes a text token holding its serialized form.
                if (Token.Kind.isSimple(kind)) {
                    if (depth > 0)
                        // atomic values inside a node are skipped; at top level they are serialized as text
                        continue;
                    currentToken = BasicTokenFactory.INSTANCE.createText(((AtomicToken) currentToken).serialize());
                    return currentEvent = CHARACTERS;
                }

                switch (kind) {
                case 4100: // text
                    return currentEvent = CHARACTERS;

                case 4097: // comment
                    return currentEvent = COMMENT;

                // Namespace tokens produce no event; they only add a binding to the open scope.
                case 4098: // namespace
                    addNamespace((NamespaceToken) currentToken, kind);
                    continue;

                // In eager mode, or for an attribute node, the source is pushed without advancing,
                // so the next pass reads the node's begin token as an ordinary token. In on-demand
                // mode an element token is reported as START_ELEMENT and any other begin kind as
                // START_DOCUMENT. In both cases it stays as currentToken until a later read pushes
                // it.
                case 4101: // full node token
                    currentToken = currentToken.materialize();
                    FullNodeToken fnt = (FullNodeToken) currentToken;
                    short beginKind = fnt.getBeginKind();
                    if (!materializeOnDemand || beginKind == 20481)
                        deflateFnt(false);
                    else {
                        if (beginKind == 20483) {
                            processBeginElementName(fnt.getQName());
                            return currentEvent = START_ELEMENT;
                        }
                        return currentEvent = START_DOCUMENT;
                    }
                    continue;

                case 20482: // begin document
                    return currentEvent = START_DOCUMENT;

                case 8194: // end document
                    depth -= 1;
                    return currentEvent = END_DOCUMENT;

                // In eager mode attributes are read here with the checked variant, so read errors
                // surface from next() and not later from a getter.
                case 20483: // begin element
                    currentToken = currentToken.materialize();
                    processBeginElementName(((BeginElementToken) currentToken).getQName());
                    if (!materializeOnDemand)
                        readAttrAndNsThrowable();
                    return currentEvent = START_ELEMENT;

                // Only depth changes here; the name pop and scope close wait for the following
                // next().
                case 8195: // end element
                    depth -= 1;
                    return currentEvent = END_ELEMENT;

                case 4099: // processing instruction
                    return currentEvent = PROCESSING_INSTRUCTION;

                // At top level a standalone attribute becomes an ATTRIBUTE event. Inside an
                // element an attribute reaching this point, because its element's attributes had
                // not been read yet, only adds its namespace. The attribute is then skipped as a
                // whole, and break goes back into the loop.
                case 20481: // begin attribute
                    currentToken = currentToken.materialize();
                    BeginAttributeToken attr = (BeginAttributeToken) currentToken;
                    if (depth == 0) {
                        initTopLevelAttribute(attr);
                        return currentEvent = ATTRIBUTE;
                    }
                    addNamespace(attr.getQName(), kind);
                    input.current().skipToNextNode();
                    break;

                // Token kinds outside the cases above stop reading with an
                // UnsupportedOperationException.
                default:
                    throw new UnsupportedOperationException("Unsupported token kind: " + kind);
                }
            }
        }
        catch (XQueryException e) {
            throw new XMLStreamException(e);
        }
    }

    /**
     * Pushes the node's own token source, so later reads walk its content. With advance true, the
     * node's begin token is consumed and materialized into currentToken, for the case where a
     * start event was already reported from the full node token itself.
     */
    private void deflateFnt(boolean advance) throws XQueryException {
        TokenIterator it = ((FullNodeToken) currentToken).getSource(false);
        input.push(it);
        if (advance)
            currentToken = input.current().next().materialize();
    }

    /**
     * Opens a scope before adding the element's own name binding, so the binding is undone with
     * the scope after the matching END_ELEMENT.
     */
    private void processBeginElementName(QNameToken name) {
        name = (QNameToken) name.materialize();
        elementNameStack.add(name);
        namespaceTable.openScope();
        addNamespace(name, (short) 20483);
    }

    /**
     * Returns the type name of the current element.
     */
    public final QNameToken getElementTypeName() {
        // In on-demand mode the type comes from the full node token itself, otherwise from the
        // begin element token.
        if (currentEvent != START_ELEMENT)
            throw badStartEventUnthrowable(START_ELEMENT);
        return currentToken.getTypeQName();
    }

    public final int getDepth() {
        return depth;
    }

    /**
     * Skips the rest of the current node. A plain begin token has its content skipped on the top
     * iterator, while an unopened full node token holds its content and needs no skipping.
     * Clearing currentToken keeps hasNext() and next() from treating it as a full node token.
     * Switching to the matching end event makes next() pop the name and close the scope without
     * raising depth. If nothing follows, this returns false and leaves the start event in place.
     */
    public final boolean skipToNextNode() throws XMLStreamException {
        if (currentEvent != START_ELEMENT && currentEvent != START_DOCUMENT)
            throw badStartEventThrowable(START_ELEMENT, START_DOCUMENT);
        try {
            if (currentToken.getKind() != 4101)
                input.current().skipToNextNode();
        }
        catch (XQueryException e) {
            throw new XMLStreamException(e);
        }
        currentToken = null;
        if (!hasNext())
            return false;
        if (currentEvent == START_ELEMENT)
            currentEvent = END_ELEMENT;
        else if (currentEvent == START_DOCUMENT)
            currentEvent = END_DOCUMENT;
        next();
        return true;
    }

    /**
     * @return the current Token, may be null
     */
    public final Token getCurrentToken() {
        return currentToken;
    }

    /*
     * Reads all attributes and namespace-declarations of the current element,
     * only once per event.
     */
    final void readAttrAndNsUnthrowable() throws TokenStreamUndeclaredThrowableException {
        if (attrCount != -1)
            return;
        try {
            readAttributesAndNamespaces();
        }
        catch (XQueryException e) {
            throw new TokenStreamUndeclaredThrowableException(e);
        }
    }

    /**
     * Checked variant used by next() in eager mode.
     */
    private void readAttrAndNsThrowable() throws XMLStreamException {
        if (attrCount != -1)
            return;
        try {
            readAttributesAndNamespaces();
        }
        catch (XQueryException e) {
            throw new XMLStreamException(e);
        }
    }

    /**
     * If the element is still an unopened full node token, it is pushed and advanced past its
     * begin token, so the top iterator sits on the first attribute or namespace. currentToken then
     * no longer is a full node token, so next() will not push it again.
     */
    private void readAttributesAndNamespaces() throws XQueryException {
        if (currentToken.getKind() == 4101)
            deflateFnt(true);
        attrCount = 0;
        attributeBegins.clear();
        attributeValues.clear();
        readAttributesAndNamespaces(input.current());
    }

    /**
     * The value is read from the tokens that follow the begin attribute on the top iterator; the
     * event then exposes exactly one attribute.
     */
    private void initTopLevelAttribute(BeginAttributeToken attr) throws XQueryException {
        attrCount = 1;
        attributeBegins.clear();
        attributeValues.clear();
        String value = StringValue.Attribute.getStringValue(input.current());
        attributeValues.add(value);
        attributeBegins.add(attr);
    }

    /**
     * Peeks before consuming, so the first token that is neither an attribute nor a namespace is
     * left for next(). For example, a namespace declaration, an attribute and then a text token
     * add one binding and one attribute, and the text remains. A full node token for an attribute
     * is opened, read recursively and closed in finally before it is consumed; any other full node
     * token ends the scan.
     */
    private void readAttributesAndNamespaces(TokenIterator input) throws XQueryException {
        while (input.hasNext()) {
            Token inputToken = input.peekNext();
            short kind = inputToken.getKind();

            if (kind == 4098) {
                addNamespace((NamespaceToken) inputToken, kind);
                input.next();
                continue;
            }

            if (kind == 20481) {
                BeginAttributeToken t = (BeginAttributeToken) inputToken.materialize();
                input.next();
                String value = StringValue.Attribute.getStringValue(input);
                addNamespace(t.getQName(), kind);
                attributeBegins.add(t);
                attributeValues.add(value);
                attrCount += 1;
                continue;
            }

            if (kind != 4101)
                // no more attributes or namespaces
                break;

            FullNodeToken fnt = (FullNodeToken) inputToken;
            // there may be several attribute- and namespace-decls in
            // a chain of full node tokens; handle this recursively
            if (fnt.getBeginKind() != 20481)
                break;

            TokenIterator it = fnt.getSource(false);
            it.open();
            try {
                readAttributesAndNamespaces(it);
            }
            finally {
                it.close();
            }
            input.next();
        }
    }

    /**
     * Shared check for the index-based attribute getters: the event kind, then the lazy read, then
     * an index within 0 to attrCount - 1.
     */
    private QNameToken getAttributeQNameToken(int i) {
        if (currentEvent != START_ELEMENT && currentEvent != ATTRIBUTE)
            throw badStartEventUnthrowable(START_ELEMENT, ATTRIBUTE);
        readAttrAndNsUnthrowable();
        if (i < 0 || i >= attrCount)
            throw new IndexOutOfBoundsException();
        return ((BeginAttributeToken) attributeBegins.get(i)).getQName();
    }

    /**
     * Only bindings that InScopeNamespacesIterator accepts for that token kind enter the table; a
     * missing prefix or URI is stored as "".
     */
    private void addNamespace(NamespaceBinding bind, short kind) {
        if (InScopeNamespacesIterator.isInscopeNamespaceBinding(bind, kind)) {
            String prefix = bind.getPrefix();
            if (prefix == null)
                prefix = "";
            String nsuri = bind.getURI();
            if (nsuri == null)
                nsuri = "";
            namespaceTable.addBinding(prefix, nsuri);
        }
    }

    @Override protected boolean normalizeNS() {
        return true;
    }

    /**
     * Resources registered here are released by the same closer.close() that close() runs.
     */
    void enlistCloseable(CloseableResource resource) throws XQException {
        closer.registerResource(resource);
    }

    // Oracle specific
    public <T> T getOXQView(Class<T> iface) {
        // Throws ClassCastException when the view does not implement the requested type.
        return iface.cast(oxqView);
    }

    /**
     * Inner class, so each view is bound to the reader that created it.
     */
    final class TokenStreamReaderOXQView extends OXQCCloseable {

        private TokenStreamReaderOXQView() {}

        /**
         * Rejects null and anything that is not an XQSequence with XQExceptions built from message
         * keys; otherwise the resource is wrapped and registered with the enclosing reader.
         */
        @Override protected void enlistCloseableImpl(Object resource) throws XQException {
            if (resource == null)
                throw OXQCUtils.createXQException("XQJ-0653");
            if (!(resource instanceof XQSequence))
                throw OXQCUtils.createXQException("XQJ-0778");
            TokenStreamReader.this.enlistCloseable(createCloseableResource(resource));
        }
    }
}
