/*
 * Turns the event stream of a StAX XMLStreamReader into the parser's token stream, with node ids
 * when id generation is on. fetchNext advances the reader, tracks element depth and a namespace
 * context stack, buffers character data in _chars, and hands each structural event to one reusable
 * LiteToken. That token first reports any buffered text as TEXT, then steps through the element's
 * namespace and attribute tokens with a small state machine, reading names and values straight
 * from the reader until materialize() copies them out. doSkip and moveUp read past a subtree
 * directly on the reader while advancing _curId by the same counts the token path would, so later
 * ids stay aligned. open() must run before reading, and once close() has run the adaptor cannot be
 * opened again.
 */
package oracle.xml.xquery.parsers;

import static javax.xml.stream.XMLStreamConstants.*;

import java.util.HashMap;
import java.util.Map;

import javax.xml.stream.Location;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import oracle.xml.xquery.context.NamespaceContext;
import oracle.xml.xquery.context.NamespaceContextStack;
import oracle.xml.xquery.context.XQRL;
import oracle.xml.xquery.exceptions.XQueryDynamicException;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.exceptions.XQuerySourceLocation;
import oracle.xml.xquery.runtime.nodeids.ThinNodeId;
import oracle.xml.xquery.runtime.qname.InScopeNamespacesBuilder;
import oracle.xml.xquery.runtime.util.CloseableResource;
import oracle.xml.xquery.runtime.util.TokenBuffer;
import oracle.xml.xquery.schema.xmlbeans.XMLBeansUtil;
import oracle.xml.xquery.tokens.BasicTokenFactory;
import oracle.xml.xquery.tokens.BeginAttributeToken;
import oracle.xml.xquery.tokens.BeginElementToken;
import oracle.xml.xquery.tokens.BooleanToken;
import oracle.xml.xquery.tokens.EndAttributeToken;
import oracle.xml.xquery.tokens.EndElementToken;
import oracle.xml.xquery.tokens.Identifier;
import oracle.xml.xquery.tokens.NamespaceToken;
import oracle.xml.xquery.tokens.QNameToken;
import oracle.xml.xquery.tokens.StringToken;
import oracle.xml.xquery.tokens.TextToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.tokens.TokenFactory;
import oracle.xml.xquery.tokens.URIToken;
import oracle.xml.xquery.tokens.UntypedAtomicToken;
import oracle.xml.xquery.tokens.common.BEA_QNameToken;
import oracle.xml.xquery.tokens.common.BEA_UntypedAtomicToken;
import oracle.xml.xquery.types.XQueryType;
import oracle.xml.xquery.types.XQueryTypeProfile;
import oracle.xml.xquery.util.Pair;
import oracle.xml.xquery.util.StringTools;
import oracle.xml.xquery.xdbc.Context;

import org.xml.sax.InputSource;

/**
 * A parser adaptor that delegates to a given {@link XMLStreamReader} as the underlying
 * cursor and for all I/O operations.
 *
 */
public class StAXCursorAdaptor extends Parser {
    // parser states
    static final int INITIAL = 0;
    /**
     * Flag bit OR-ed onto a StAX event type when buffered text must be reported before that event.
     * StAX event constants run from 1 to 15, so bit 16 never collides and masking with 0xf gets
     * the event back: PC_START_ELEMENT is 1|16 = 17, and 17 & 0xf = 1. INITIAL (0) matches no StAX
     * event either.
     */
    static final int PENDING_CHARS_FLAG = 1 << 4;
    /**
     * Combined states in which the LiteToken reports TEXT for the pending characters and will
     * report the underlying event on its next step.
     */
    static final int PC_START_ELEMENT = START_ELEMENT | PENDING_CHARS_FLAG;
    static final int PC_END_ELEMENT = END_ELEMENT | PENDING_CHARS_FLAG;
    static final int PC_PROCESSING_INSTRUCTION = PROCESSING_INSTRUCTION | PENDING_CHARS_FLAG;
    static final int PC_COMMENT = COMMENT | PENDING_CHARS_FLAG;
    static final int PC_START_DOCUMENT = START_DOCUMENT | PENDING_CHARS_FLAG;
    static final int PC_END_DOCUMENT = END_DOCUMENT | PENDING_CHARS_FLAG;

    /**
     * Single shared instances that materialize() returns for end tokens, which need no data copied
     * from the reader.
     */
    static final Token END_ATTRIBUTE_TOKEN = BasicTokenFactory.INSTANCE.createEndAttribute();
    static final Token END_ELEMENT_TOKEN = BasicTokenFactory.INSTANCE.createEndElement();
    static final Token END_DOC_TOKEN = BasicTokenFactory.INSTANCE.createEndDocument();

    /**
     * The wrapped reader; every LiteToken getter reads from its current position, so token data is
     * valid only until it advances.
     */
    XMLStreamReader _cur;
    /**
     * Released through the context's resource closer on the first close() only.
     */
    private CloseableResource[] _closeableResources;
    /**
     * The one reusable token for reader events; open() replaces it with the subclass that drops
     * whitespace-only text when significant whitespace is stripped.
     */
    private LiteToken _litetoken;
    /**
     * Character data gathered from consecutive CHARACTERS, CDATA and, when kept, SPACE events. It
     * is emptied only when the LiteToken reports it as TEXT or discards it as whitespace, so text
     * split over several events becomes one TEXT token. Skipped events such as unkept comments do
     * not flush it, so text on both sides joins.
     */
    final StringBuilder _chars = new StringBuilder();
    /**
     * Failure set by die(). It is volatile so that a write from another thread is seen by the loop
     * in fetchNext, which raises it before each event read.
     */
    private volatile XQueryException _die;
    /**
     * Reused by getLocation() and created on first request.
     */
    private XQuerySourceLocation _location;
    /**
     * True until the first fetchNext after open(), which takes the event the reader already stands
     * on instead of advancing past it.
     */
    private boolean _first;
    /**
     * Set on the first START_ELEMENT; END_DOCUMENT without it is a parse error, and non-whitespace
     * text before it is rejected.
     */
    private boolean _receivedElement;
    /**
     * Set on START_DOCUMENT; an element before it, or a second START_DOCUMENT, is a parse error.
     */
    private boolean _receivedDocument;
    /**
     * Number of open elements, incremented on START_ELEMENT and decremented on END_ELEMENT by both
     * fetchNext and moveUp; it must be 0 at END_DOCUMENT.
     */
    private int _depth = 0;

    /*
     * Cache for attribute types. In many cases, this will remain small and an attribute
     * type's hashcode is never going to change behind its back. Hence, it can serve as a key.
     */
    private Map<String, StringToken> _infoSetAttributeTypes;

    /*
     * Namespace tracking
     */
    private NamespaceContextStack _namespaceContextStack;
    /**
     * Scratch buffer holding every namespace in scope for the current element, rebuilt for each
     * element in LiteToken.next().
     */
    private TokenBuffer _tmpBuf;
    /**
     * Namespace tokens actually reported for the current element, as built by _nsBuilder;
     * getPrefix and getURI index into it with _iterIndex.
     */
    private TokenBuffer _inscopeNamespaces;
    /**
     * Created once and reused; it is reset to _tmpBuf for each element.
     */
    private InScopeNamespacesBuilder _nsBuilder;

    /*
     * Current NodeId
     */
    protected ThinNodeId _curId;

    /*
     * Guards against repeated use of the XMLStreamReader after close().
     */
    boolean _closed = false;

    /**
     * Creates an {@link StAXCursorAdaptor} around an {@link XMLStreamReader}
     *
     * @param reader the supplied {@link XMLStreamReader}
     * @param closeableResources resources to be closed on the first {@link #close()}
     */
    StAXCursorAdaptor(
            final Context cx,
            final Context startupCx,
            XMLStreamReader reader,
            InputSource source,
            CloseableResource[] closeableResources,
            final TokenFactory tokenFactory,
            final boolean stripSignificantWhitespace,
            final boolean preserveNamespaces,
            final boolean generateIds,
            final boolean ignorePI,
            final boolean ignoreComments) {
        super(cx, startupCx, source, tokenFactory, stripSignificantWhitespace, preserveNamespaces, generateIds, ignorePI, ignoreComments);
        // A null reader is rejected here rather than failing on the first event read.
        if (reader == null) {
            throw new IllegalStateException("XMLStreamReader cannot be null");
        }
        this._cur = reader;
        this._closeableResources = closeableResources;
    }

    /**
     * Prepares a pass over the reader. It fails if close() has already run, creates a fresh
     * LiteToken matching the whitespace policy, resets the received-event flags and the attribute
     * type cache, and, when namespaces are preserved, starts a new namespace stack and clears the
     * reused buffers. With id generation on, _curId starts at the root id for the document URI.
     * super.open() runs last, after this state exists.
     */
    @Override
    public void open() throws XQueryException {
        // A StAX reader only moves forward, so a closed adaptor refuses to open again.
        if (_closed) {
            reportUserError(XQueryDynamicException.REUSE_XMLSTREAMREADER);
        }
        _litetoken = m_preserveSignificantWhitespace ?
                new LiteToken(m_tokenFactory) :
                new IgnoreSignificantWhiteSpaceLiteToken(m_tokenFactory);
        _first = true;
        _receivedElement = false;
        _receivedDocument = false;
        // The attribute type cache is kept across opens but emptied, so tokens from an earlier
        // pass are not handed out again.
        if (_infoSetAttributeTypes == null) {
            _infoSetAttributeTypes = new HashMap<String,StringToken>();
        } else {
            _infoSetAttributeTypes.clear();
        }
        if (m_preserveNamespaces) {
            // A new stack on each open, so scopes left open by an earlier pass do not carry over.
            _namespaceContextStack = new NamespaceContextStack();
            if (_inscopeNamespaces == null) {
                _inscopeNamespaces = new TokenBuffer();
            } else {
                _inscopeNamespaces.clear();
            }
            if (_tmpBuf == null) {
                _tmpBuf = new TokenBuffer();
            } else {
                _tmpBuf.clear();
            }
            if (_nsBuilder == null) {
                _nsBuilder = new InScopeNamespacesBuilder(m_tokenFactory, _tmpBuf);
            }
        }
        if (m_generateIds) {
            _curId = ThinNodeId.createRootId(m_context.getDataSourceIdManager(),
                                             m_documentURI);
        } else {
            _curId = null;
        }
        super.open();
    }

    /**
     * Calls super.close() every time, but the supplied resources are released only on the first
     * call; setting _closed also blocks a later open().
     */
    @Override
    public void close() throws XQueryException {
        super.close();
        boolean isClosed = this._closed;
        this._closed = true;
        // Only the first close releases the resources
        if (!isClosed) {
            if (this._closeableResources != null){
                this.m_context.getResourceCloser().closeResource(this._closeableResources);
            }
        }
    }

    /**
     * Advances the running node id by one node when ids are generated. Call sites advance it once
     * per node the token stream will report, so the token path and the skip path give later nodes
     * the same ids.
     */
    private void nextId() {
        if (m_generateIds) {
            _curId.moveNext(1);
        }
    }

    /**
     * Hands out createClone() of _curId rather than _curId itself, which nextId keeps moving;
     * returns null when ids are off.
     */
    private Identifier currentId() {
        if (!m_generateIds) {
            return null;
        } else {
            return _curId.createClone();
        }
    }

    /**
     * Skips the node the last token began, reading straight from the reader where it can. For an
     * element, the text in front of one, or a document it uses moveUp, which counts ids without
     * building tokens; any other position, or a reader failure, ends in defaultSkipToNextNode.
     */
    @Override
    public final void doSkip() throws XQueryException {
        try {
            switch (_cur.getEventType()) {
                case START_ELEMENT:
                    switch (_litetoken.getKind()) {
                        // The reader is on a START_ELEMENT but the current token is the buffered
                        // text before it. next() moves the LiteToken past the text onto the
                        // element, taking the element's id; the first moveUp then reads to that
                        // element's end and the second to the end of the enclosing element, each
                        // popping one namespace scope.
                        case Token.Kind.TEXT:
                            // Pending characters in front of the element
                            _litetoken.next();
                            moveUp();
                            moveUp();
                            return;
                        // The element's own id was taken when its start was reported, but none of
                        // its attributes' ids yet, so they are skipped here before moveUp reads
                        // past the content.
                        case Token.Kind.BEGIN_ELEMENT:
                            // Skip the attribute ids and the element's content
                            if (m_generateIds) {
                                _curId.moveNext(_cur.getAttributeCount());
                            }
                            moveUp();
                            return;
                    }
                    break;
                // Reads tokens up to the document element, skips that element with moveUp, then
                // reads on until END_DOCUMENT, so the whole document is passed over.
                case START_DOCUMENT:
                    // Skip to the document element
                    while (next().getKind() != Token.Kind.BEGIN_ELEMENT) {
                    }
                    moveUp();
                    // Skip to end document
                    while (next().getKind() != Token.Kind.END_DOCUMENT) {
                    }
                    return;
            }
        } catch (XMLStreamException e) {
            // A reader failure is reported as a parse error with the display URI.
            parseError(e);
        }
        // Something else, fall back to default
        defaultSkipToNextNode();
    }

    /**
     * Reads raw reader events until _depth drops by one, i.e. through the END_ELEMENT of the
     * innermost element open now, without producing tokens. It advances _curId the way the token
     * path would, so later ids do not depend on whether a subtree was skipped. Nested elements
     * change _depth here but not the namespace stack, so only the scope pushed for the element
     * being left is popped at the end.
     */
    private void moveUp() throws XMLStreamException {
        final int targetLevel = _depth - 1;
        boolean previousWasText = false;
        while (_depth != targetLevel) {
            switch (_cur.next()) {
                // An element takes one id and each of its attributes one more: <a x='1' y='2'>
                // moves the id by 3.
                case START_ELEMENT:
                    ++_depth;
                    if (m_generateIds) {
                        _curId.moveNext(1 + _cur.getAttributeCount());
                    }
                    previousWasText = false;
                    break;
                case END_ELEMENT:
                    --_depth;
                    previousWasText = false;
                    break;
                case PROCESSING_INSTRUCTION:
                case ATTRIBUTE:
                    nextId();
                    previousWasText = false;
                    break;
                // Comments are counted only when kept, as fetchNext reports them only then.
                case COMMENT:
                    if (m_preserveComments) {
                        nextId();
                        previousWasText = false;
                    }
                    break;
                // Adjacent text forms one text node, so only the first text event of a run takes
                // an id: 'a', a CDATA 'b', then 'c' move the id once. When significant whitespace
                // is stripped, whitespace-only events take no id and leave previousWasText as it
                // was.
                case CHARACTERS:
                case CDATA:
                    if (m_preserveSignificantWhitespace || !StringTools.onlyWhites(_cur.getText())) {
                        if (!previousWasText) {
                            nextId();
                        }
                        previousWasText = true;
                    }
                    break;
                // Ignorable whitespace counts only when kept, matching fetchNext, which buffers
                // SPACE only then.
                case SPACE:
                    if (m_preserveInsignificantWhitespace) {
                        if (!previousWasText) {
                            nextId();
                        }
                        previousWasText = true;
                    }
                    break;
                case ENTITY_REFERENCE:
                case NAMESPACE:
                    // nothing to do
                    break;
                // Events not expected inside an element, such as START_DOCUMENT or END_DOCUMENT,
                // end the skip with an exception naming the event type.
                default:
                    throw new IllegalStateException(String.valueOf(_cur.getEventType()));
            }
        }
        // With INITIAL the LiteToken has nothing left to report, so the next fetchNext reads a
        // fresh event.
        this._litetoken._eventType = INITIAL;
        if (this.m_preserveNamespaces) {
            this._namespaceContextStack.pop();
        }
    }

    /**
     * Returns the next token: first whatever the LiteToken still has for the current event
     * (pending text, the element's namespaces and attributes), otherwise reads events until one
     * yields a token. Text events only fill _chars; the next structural event then goes through
     * resetTo, which puts that text in front. The result is usually the shared LiteToken, valid
     * only until the next call, while document starts and PIs or comments without pending text
     * come from the token factory.
     */
    @Override
    protected Token fetchNext() throws XQueryException {
        try {

            // A non-null result means the current event is not finished, so no new event is read.
            final LiteToken lt = this._litetoken;
            final Token t = lt.next();
            if (t != null) {
                return t; // take care of pending...
            }
            while (true) {
                // A failure set through die() is raised here, before each event read.
                if (_die != null) {
                    reportUserError(_die);
                }
                int eventType;
                // The first read takes the event the reader already stands on; later reads
                // advance.
                if (_first) {
                    _first = false;
                    eventType = _cur.getEventType();
                } else {
                    eventType = _cur.next();
                }
                // This switch keeps depth and namespace scopes in step with every element boundary
                // before the event is turned into tokens below.
                switch (eventType) {
                    case START_ELEMENT:
                        this._receivedElement = true;
                        if (!this._receivedDocument) {
                            // An element before the start of the document is a parse error
                            reportUserError(XQueryDynamicException.PARSE_ERROR, getDisplayURI(), "");
                        }
                        ++this._depth;
                        if (this.m_preserveNamespaces) {
                            this._namespaceContextStack.push();
                        }
                        break;

                    case END_ELEMENT:
                        --this._depth;
                        if (this.m_preserveNamespaces) {
                            this._namespaceContextStack.pop();
                        }
                        break;
                }

                switch (eventType) {
                    // The document node takes one id; a second START_DOCUMENT in the same stream
                    // is a parse error.
                    case START_DOCUMENT:
                        nextId();
                        if (this._receivedDocument) {
                            // We have received another document, this is a parse error
                            reportUserError(XQueryDynamicException.PARSE_ERROR, getDisplayURI(), "");
                        } else {
                            this._receivedDocument = true;
                        }
                        URIToken documentToken = ParserFactory.createDocumentURIToken(super.m_documentURI);
                        return super.m_tokenFactory.createBeginDocument(documentToken, documentToken, _curId);
                    // Handed to the reusable LiteToken, which may first report pending text.
                    case START_ELEMENT:
                    case END_ELEMENT:
                    case PROCESSING_INSTRUCTION:
                    case NAMESPACE:
                        return lt.resetTo(eventType);
                    // Valid only when every element is closed and there was at least one, so an
                    // empty document or an unclosed root fails.
                    case END_DOCUMENT:
                        // END DOCUMENT
                        if (this._depth != 0 || !this._receivedElement) {
                            reportUserError(XQueryDynamicException.PARSE_ERROR, getDisplayURI(), "");
                        }
                        return lt.resetTo(eventType);
                    // Before the first element, whitespace is dropped and anything else is an
                    // error; after it, the text is buffered in _chars rather than returned, so
                    // following text events can join it.
                    case CHARACTERS:
                    case CDATA:
                        if (!this._receivedElement) {
                            // Character data before the first element is only allowed as whitespace
                            if (StringTools.onlyWhites(_cur.getText())) {
                                break;
                            }
                            reportUserError(XQueryDynamicException.PARSE_ERROR, getDisplayURI(), "");
                        }
                        // Appends straight from the reader's character array by start and length,
                        // without creating a String per event.
                        this._chars.append(_cur.getTextCharacters(), _cur.getTextStart(), _cur.getTextLength());
                        break;
                    // Ignorable whitespace is buffered only when it is to be kept.
                    case SPACE:
                        if (this.m_preserveInsignificantWhitespace) {
                            this._chars.append(_cur.getTextCharacters(), _cur.getTextStart(), _cur.getTextLength());
                        }
                        break;
                    // Unkept comments fall through to the next event and leave _chars intact, so
                    // text on both sides merges.
                    case COMMENT:
                        if (this.m_preserveComments) {
                            return lt.resetTo(eventType);
                        }
                        break;
                    default:
                        // Other events are skipped
                        break;
                }
            }
        } catch (final XMLStreamException e) {
            parseError(e);
        }
        // Reached only after a reader failure has been reported.
        return null;
    }

    /**
     * Wraps a reader failure as a user PARSE_ERROR carrying the display URI and the reader's
     * message.
     */
    private void parseError(final XMLStreamException e) throws XQueryException {
        reportUserError(XQueryDynamicException.PARSE_ERROR, e, new Object[]{getDisplayURI(), e.getMessage()});
    }

    /**
     * Not null but perhaps blank, for display purposes only
     */
    private String getDisplayURI() {
        return Pair.coalesce(m_documentURI, "");
    }

    /**
     * Reports the reader's current line and column in a single reused XQuerySourceLocation, so a
     * caller that keeps the object sees it change on the next call.
     */
    public XQuerySourceLocation getLocation() {
        final Location loc = this._cur.getLocation();
        if (this._location == null) {
            this._location = new XQuerySourceLocation();
        }
        this._location.setLineColumn(loc.getLineNumber(), loc.getColumnNumber());
        return this._location;
    }

    /**
     * Records a failure for fetchNext to raise before its next event read.
     */
    @Override
    public void die(final XQueryException failure) {
        this._die = failure;
    }

    /**
     * Used when significant whitespace is stripped: before a structural event, a buffer holding
     * only whitespace is emptied and reported as no pending text, so neither a TEXT token nor an
     * id is produced for it.
     */
    final class IgnoreSignificantWhiteSpaceLiteToken extends LiteToken {
        public IgnoreSignificantWhiteSpaceLiteToken(TokenFactory tokenFactory) {
            super(tokenFactory);
        }

        @Override
        protected boolean checkChars() {
            if (StringTools.onlyWhites(StAXCursorAdaptor.this._chars)) {
                StAXCursorAdaptor.this._chars.setLength(0);
                return false;
            } else {
                return true;
            }
        }

    }


    /**
     * A reusable token that exposes the current event of the reader without creating
     * objects for it. Names are wrapped lazily; {@link #materialize()} produces a
     * standalone token.
     *
     */
    class LiteToken implements BeginElementToken, BeginAttributeToken, EndAttributeToken,
            UntypedAtomicToken, NamespaceToken, TextToken, EndElementToken {
        // cached as it's used a lot for materialization purposes
        final TokenFactory _tokenFactory;

        public LiteToken(final TokenFactory aTokenFactory) {
            this._tokenFactory = aTokenFactory;
        }

        /**
         * Points the token at a new reader event. For structural events it first asks checkChars
         * whether buffered text waits; if so it sets PENDING_CHARS_FLAG and gives the text node
         * its id, leaving the event's own id for next(). Without pending text, elements and
         * documents take their id now, and PIs and comments are built and returned at once as
         * separate tokens.
         */
        public Token resetTo(int eventType) {
            // Counter kept only when the debug flag is on.
            if (XQRL.DEBUG_XML_PARSER) {
                ++this._resetCount;
            }
            switch (eventType) {
                case START_ELEMENT:
                    // Sets up the element's token sequence, then shares the pending-text handling
                    // below.
                    this._state = State.ELEMENT_BEGIN;
                case END_ELEMENT: // fall through
                case PROCESSING_INSTRUCTION:
                case COMMENT:
                case START_DOCUMENT:
                case END_DOCUMENT:
                    if (checkChars()) {
                        // the pending characters are delivered first
                        eventType |= PENDING_CHARS_FLAG;
                        nextId();
                    } else {
                        switch (eventType) {
                            case START_ELEMENT:
                            case START_DOCUMENT:
                                nextId();
                                break;
                            case PROCESSING_INSTRUCTION:
                                // it's already here; return it directly
                                nextId();
                                return _tokenFactory.createPI(_tokenFactory.createQName(_cur.getPITarget()),
                                        _tokenFactory.createString(_cur.getPIData()), _curId);
                            case COMMENT:
                                // it's already here; return it directly
                                nextId();
                                return _tokenFactory.createComment(_tokenFactory.createString(_cur.getText()), _curId);
                            // markGenericDone runs as END_DOCUMENT is reported; with pending text,
                            // next() calls it after the text instead.
                            case END_DOCUMENT:
                                markGenericDone();
                                break;
                        }
                    }
                    break;
                // Text is buffered by fetchNext rather than turned into a token here, so these
                // events need no setup.
                case CHARACTERS:
                case SPACE:
                case ENTITY_REFERENCE:
                case DTD:
                case CDATA:
                case NOTATION_DECLARATION:
                case ENTITY_DECLARATION:
                    // We don't handle these at this point
                    break;
                // A standalone attribute or namespace event takes one id and starts at index 0
                // with a count of 0.
                case ATTRIBUTE:
                case NAMESPACE:
                    nextId();
                    this._iterIndex = 0;
                    this._iterCount = 0;
                    break;
                default:
                    throw new IllegalStateException(eventTypeToString(eventType));
            }
            // Reached only for events this token itself reports; the early returns above leave
            // _eventType as it was.
            this._eventType = eventType;
            return this;
        }

        /**
         * True when text is buffered; the subclass overrides this to also discard whitespace-only
         * text.
         */
        boolean checkChars() {
            return StAXCursorAdaptor.this._chars.length() > 0;
        }

        /**
         * Sets up the next token representation.
         *
         * @return <code>null</code> if the current node has been exhausted,
         *         otherwise <code>this</code> or a token for the pending event.
         */
        public Token next() throws XQueryException {
            final int eventType = this._eventType;
            switch (eventType) {
                // INITIAL and END_ELEMENT have no further tokens, so fetchNext reads a new event.
                case INITIAL:
                    // DONE
                    return null;
                case END_ELEMENT:
                    // DONE
                    return null;
                // For an element, _state walks from ELEMENT_BEGIN through NAMESPACES for each
                // namespace, then BEGIN_ATTRIBUTE, UNTYPED_ATOMIC and END_ATTRIBUTE for each
                // attribute, and ends at POST_ATTRIBUTES, where null tells fetchNext to read the
                // content. Without namespace preservation, <a xmlns:p='u' x='1'> yields
                // BEGIN_ELEMENT, NAMESPACE, BEGIN_ATTRIBUTE, UNTYPED_ATOMIC, END_ATTRIBUTE.
                case START_ELEMENT:
                    // BEGIN TOKEN. NOT STARTING AN ATTRIBUTE YET
                    switch (this._state) {
                        case ELEMENT_BEGIN:
                            final int nampespaceCount;
                            // With namespace preservation the element's declarations join the
                            // scope fetchNext pushed for it, and the namespaces reported come from
                            // _nsBuilder after it has seen the element name and every attribute
                            // name; otherwise they are the element's own declarations as the
                            // reader gives them.
                            if (m_preserveNamespaces) {
                                final NamespaceContext cx = StAXCursorAdaptor.this._namespaceContextStack.getCurrent();
                                for (int i = 0; i < _cur.getNamespaceCount(); ++i) {
                                    final String prefix = _cur.getNamespacePrefix(i);
                                    final String uri = _cur.getNamespaceURI(i);
                                    cx.addNamespace(_tokenFactory.createNamespace(prefix, uri));
                                }
                                // Now generate the ones that include the inherited ones
                                StAXCursorAdaptor.this._tmpBuf.clear();
                                cx.createInScopeNamespaces(StAXCursorAdaptor.this._tmpBuf);
                                StAXCursorAdaptor.this._nsBuilder.reset(StAXCursorAdaptor.this._tmpBuf);
                                StAXCursorAdaptor.this._nsBuilder.markNodeName(elementQName());
                                // _iterIndex selects the attribute attributeQName reads; it is set
                                // again before namespaces or attributes are walked.
                                this._iterIndex = 0;
                                while (this._iterIndex < StAXCursorAdaptor.this._cur.getAttributeCount()) {
                                    StAXCursorAdaptor.this._nsBuilder.markNodeName(attributeQName());
                                    ++this._iterIndex;
                                }
                                // Now that all nodenames have been seen in the namespaceBuilder, generate the
                                // delta compared to _tmpBuf
                                StAXCursorAdaptor.this._inscopeNamespaces.clear();
                                StAXCursorAdaptor.this._nsBuilder.buildDelta(StAXCursorAdaptor.this._inscopeNamespaces);
                                nampespaceCount = StAXCursorAdaptor.this._inscopeNamespaces.size();
                            } else {
                                nampespaceCount = _cur.getNamespaceCount();
                            }
                            // Namespaces come before attributes; _iterIndex starts at 0, so the
                            // first NAMESPACE token is the current one.
                            if (nampespaceCount > 0) {
                                this._state = State.NAMESPACES;
                                this._iterCount = nampespaceCount;
                                this._iterIndex = 0;
                                return this;
                            }
                            final int attrCount = _cur.getAttributeCount();
                            // Each attribute takes its id as it begins.
                            if (attrCount > 0) {
                                this._state = State.ATTRIBUTE_BEGIN;
                                this._iterCount = attrCount;
                                this._iterIndex = 0;
                                nextId();
                                return this;
                            }
                            this._state = State.POST_ATTRIBUTES;
                            return null;
                        case POST_ATTRIBUTES:
                            // DONE
                            return null;
                        // After an attribute ends, move on: with 2 attributes, index 0 goes to 1
                        // and begins again, while index 1 goes to 2 and the element's attributes
                        // are done.
                        case ATTRIBUTE_END:
                            if (++this._iterIndex < this._iterCount) {
                                this._state = State.ATTRIBUTE_BEGIN;
                                nextId();
                                return this;
                            }
                            this._state = State.POST_ATTRIBUTES;
                            return null;
                        case ATTRIBUTE_BEGIN:
                            this._state = State.ATTRIBUTE_DATA;
                            // Token type is ATTRIBUTE_BEGIN
                            return this;
                        case ATTRIBUTE_DATA:
                            this._state = State.ATTRIBUTE_END;
                            // Token type is ATTRIBUTE_DATA
                            return this;
                        // Steps to the next namespace; after the last, attributes follow just as
                        // from ELEMENT_BEGIN.
                        case NAMESPACES:
                            if (++this._iterIndex < this._iterCount) {
                                // Token type is NAMESPACE
                                return this;
                            }
                            final int attrCount2 = _cur.getAttributeCount();
                            if (attrCount2 > 0) {
                                this._state = State.ATTRIBUTE_BEGIN;
                                this._iterCount = attrCount2;
                                this._iterIndex = 0;
                                nextId();
                                return this;
                            }
                            this._state = State.POST_ATTRIBUTES;
                            return null;
                    }
                    throw new IllegalStateException(String.valueOf(this._state));
                // Pending text has just been reported; now the document or element takes its own
                // id, the flag is masked off and the buffer emptied, so an element turns into
                // BEGIN_ELEMENT with state ELEMENT_BEGIN.
                case START_DOCUMENT | PENDING_CHARS_FLAG:
                case START_ELEMENT | PENDING_CHARS_FLAG:
                    nextId();
                    this._eventType = (0xf & eventType);
                    // Token type is derived from this._state
                    StAXCursorAdaptor.this._chars.setLength(0);
                    break;
                // The same for the end of the document, with markGenericDone deferred until after
                // the text.
                case END_DOCUMENT | PENDING_CHARS_FLAG:
                    markGenericDone();
                    // basically same as above...
                    this._eventType = (0xf & eventType);
                    // Token type is END_DOCUMENT
                    StAXCursorAdaptor.this._chars.setLength(0);
                    break;
                // Text before a comment has been reported; now the comment takes its id and is
                // returned as a separate token, and INITIAL makes the following next() return
                // null.
                case COMMENT | PENDING_CHARS_FLAG:
                    this._eventType = INITIAL;
                    StAXCursorAdaptor.this._chars.setLength(0);
                    // Token type is COMMENT
                    nextId();
                    return _tokenFactory.createComment(_tokenFactory.createString(_cur.getText()), _curId);
                // As for comments: the PI follows the text as its own token.
                case PROCESSING_INSTRUCTION | PENDING_CHARS_FLAG:
                    this._eventType = INITIAL;
                    StAXCursorAdaptor.this._chars.setLength(0);
                    // Token type is PROCESSING_INSTRUCTION
                    nextId();
                    return _tokenFactory.createPI(_tokenFactory.createQName(_cur.getPITarget()),
                                                   _tokenFactory.createString(_cur.getPIData()),
                                                   _curId);
                // End tags take no id; only the flag and the buffer are cleared.
                case END_ELEMENT | PENDING_CHARS_FLAG:
                    this._eventType = eventType & 0xf;
                    StAXCursorAdaptor.this._chars.setLength(0);
                    // Token type is END_ELEMENT
                    break;
                // Standalone namespace event: _iterIndex walks up to _iterCount, which resetTo
                // leaves at 0, so this returns null after the first token.
                case NAMESPACE:
                    if (++this._iterIndex < this._iterCount) {
                        return this;
                    }
                    return null;
                default:
                    throw new IllegalStateException(String.valueOf(eventType));
            }
            return this;
        }

        /**
         * Derives the kind from _eventType and, for elements, _state; any flagged event reports
         * TEXT until next() clears the flag.
         */
        @Override
        public final short getKind() {
            switch (_eventType) {
                case START_ELEMENT:
                    switch (_state) {
                        case ELEMENT_BEGIN:
                            return Kind.BEGIN_ELEMENT;
                        case NAMESPACES:
                            return Kind.NAMESPACE;
                        case ATTRIBUTE_END:
                            return Kind.END_ATTRIBUTE;
                        case ATTRIBUTE_BEGIN:
                            return Kind.BEGIN_ATTRIBUTE;
                        case ATTRIBUTE_DATA:
                            return Kind.UNTYPED_ATOMIC;
                        default:
                            throw new IllegalStateException(String.valueOf(_state));
                    }
                case END_ELEMENT:
                    return Kind.END_ELEMENT;
                case END_DOCUMENT:
                    return Kind.END_DOCUMENT;
                case NAMESPACE:
                    return Kind.NAMESPACE;
                case PC_START_ELEMENT:
                case PC_END_ELEMENT:
                case PC_PROCESSING_INSTRUCTION:
                case PC_COMMENT:
                case PC_START_DOCUMENT:
                case PC_END_DOCUMENT:
                    // The pending character data is delivered as text first
                    return Kind.TEXT;
                default:
                    throw new IllegalStateException(eventTypeToString(_eventType));
            }

        }

        /**
         * Returns live views over the reader, valid only while the reader stays on this event.
         */
        @Override
        public QNameToken getQName() {
            switch (getKind()) {
                case Kind.BEGIN_ELEMENT:
                    return elementQName();
                case Kind.BEGIN_ATTRIBUTE:
                case Kind.END_ATTRIBUTE:
                    return attributeQName();
                default:
                    throw new IllegalStateException(Token.Kind.toString(getKind()));
            }
        }

        /**
         * Reads the namespace at _iterIndex: from the built namespace list when preserving
         * namespaces, otherwise from the reader's declarations on the element.
         */
        @Override
        public String getPrefix() {
            assert Token.Kind.isOneOf(this, new short[]{Kind.NAMESPACE});
            final String prefix;
            if (StAXCursorAdaptor.this.m_preserveNamespaces) {
                prefix = ((NamespaceToken) StAXCursorAdaptor.this._inscopeNamespaces.get(this._iterIndex)).getPrefix();
            } else {
                prefix = _cur.getNamespacePrefix(this._iterIndex);
            }
            if (prefix != null && !prefix.isEmpty()) {
                return prefix;
            }
            // we map the 'default' xmlns="" declaration to null
            return null;
        }

        @Override
        public String getURI() {
            assert Token.Kind.isOneOf(this, new short[]{Kind.NAMESPACE});
            final String nsURI;
            if (StAXCursorAdaptor.this.m_preserveNamespaces) {
                nsURI = ((NamespaceToken) StAXCursorAdaptor.this._inscopeNamespaces.get(this._iterIndex)).getURI();
            } else {
                nsURI = _cur.getNamespaceURI(this._iterIndex);
            }
            // When this is "", this is a 'default' xmlns="" declaration
            if (nsURI != null && !nsURI.isEmpty()) {
                return nsURI;
            }
            // we map the 'default' xmlns="" declaration to null
            return null;
        }

        @Override
        public boolean hasURI() {
            return getURI() != null;
        }

        @Override
        public QNameToken getTypeQName() {
            final XQueryTypeProfile tp = getTypeProfile();
            return tp == null ? null : tp.getTypeQName();
        }

        /**
         * Element tokens are untyped, attribute values and text untypedAtomic; other kinds have no
         * type.
         */
        @Override
        public XQueryTypeProfile getTypeProfile() {
            switch (getKind()) {
                case Kind.BEGIN_ELEMENT:
                    return XQueryType.UNTYPED.profile();
                case Kind.UNTYPED_ATOMIC:
                case Kind.BEGIN_ATTRIBUTE:
                case Kind.TEXT:
                    return XQueryType.UNTYPEDATOMIC.profile();
                default:
                    return null;
            }
        }

        /**
         * Looks up the type named by getTypeQName in the context's type manager.
         */
        public XQueryType getXQueryType(final Context cx) {
            return cx.getTypeManager().findType(getTypeQName());
        }

        /**
         * The hash follows the kind: name and type for begin tokens, value for data and text, the
         * kind itself for end tokens. Because it reads the current event, the hash of this object
         * changes as the reader moves.
         */
        @Override
        public final int hashCode() {
            switch(getKind()) {
                case Kind.BEGIN_ATTRIBUTE:
                    // assume content will not be checked
                    return getQName().hashCode() + (getTypeQName() != null ? getTypeQName().hashCode() : 0) + 1;
                case Kind.BEGIN_ELEMENT:
                    // content is irrelevant for elements
                    return getQName().hashCode() + getTypeQName().hashCode() + 1;
                case Kind.UNTYPED_ATOMIC:
                    return getStringValue().hashCode();
                case Kind.TEXT:
                    return getContent().hashCode() + 1;
                case Kind.END_ELEMENT:
                case Kind.END_ATTRIBUTE:
                case Kind.END_DOCUMENT:
                    return getKind();
                default:
                    throw new UnsupportedOperationException(Token.Kind.toString(getKind()));
            }
        }

        /**
         * Compares by kind and then by the same data the hash uses; end and namespace tokens equal
         * only the same object.
         */
        @Override
        public boolean equals(final Object o) {
            if (o == this) {
                return true;
            }
            if (!(o instanceof Token)) {
                return false;
            }
            final Token them = (Token) o;
            final short kind = getKind();
            if (them.getKind() != kind) {
                return false;
            }
            switch(kind) {
                case Kind.BEGIN_ATTRIBUTE:
                    final BeginAttributeToken bat = (BeginAttributeToken)them;
                    return getQName().equals(bat.getQName())
                    && (getTypeQName() == null ? (bat.getTypeQName() == null) :  getTypeQName().equals(bat.getTypeQName()));
                case Kind.BEGIN_ELEMENT:
                    // content is irrelevant for elements
                    final BeginElementToken bet = (BeginElementToken)them;
                    return getQName().equals(bet.getQName()) && getTypeQName().equals(bet.getTypeQName());
                case Kind.UNTYPED_ATOMIC:
                    final UntypedAtomicToken uat = (UntypedAtomicToken)them;
                    return getStringValue().equals(uat.getStringValue());
                case Kind.TEXT:
                    final TextToken tt = (TextToken)them;
                    return getContent().equals(tt.getContent());
                case Kind.END_DOCUMENT:
                case Kind.END_ELEMENT:
                case Kind.END_ATTRIBUTE:
                case Kind.NAMESPACE:
                    return false;
                default:
                    throw new IllegalStateException(Token.Kind.toString(getKind()));
            }
        }

        @Override
        public Identifier getID() {
            return currentId();
        }

        /**
         * Elements read here are never nilled; other kinds have no nilled value.
         */
        @Override
        public BooleanToken getNilled() {
            return (getKind() == Kind.BEGIN_ELEMENT ? this._tokenFactory.createBoolean(false) : null);
        }

        /**
         * Type of the attribute at _iterIndex as the reader reports it, with one StringToken per
         * distinct type name reused from _infoSetAttributeTypes.
         */
        @Override
        public StringToken getInfoSetTypeName() {
            String typeName = StAXCursorAdaptor.this._cur.getAttributeType(this._iterIndex);
            if (typeName == null) {
                return null;
            }
            StringToken stringTok = StAXCursorAdaptor.this._infoSetAttributeTypes.get(typeName);
            if (stringTok == null) {
                stringTok = StAXCursorAdaptor.this.m_tokenFactory.createString(typeName);
                StAXCursorAdaptor.this._infoSetAttributeTypes.put(typeName, stringTok);
            }
            return stringTok;
        }

        /*
         * CharSequence view of the pending character data.
         */

        @Override
        public UntypedAtomicToken getContent() {
            // One lazily created view whose value reads _chars at call time, not a snapshot.
            return content();
        }

        /**
         * CharSequence access also reads _chars directly, so it is meaningful only while this
         * token is TEXT.
         */
        @Override
        public final char charAt(final int index) {
            return StAXCursorAdaptor.this._chars.charAt(index);
        }

        @Override
        public final int length() {
            return StAXCursorAdaptor.this._chars.length();
        }

        @Override
        public final CharSequence subSequence(final int start, final int end) {
            return StAXCursorAdaptor.this._chars.subSequence(start, end);
        }

        /**
         * Value of the attribute at _iterIndex, read from the reader on each call.
         */
        @Override
        public String getStringValue() {
            final String value = StAXCursorAdaptor.this._cur.getAttributeValue(this._iterIndex);
            // xml:id values are normalized unless the reader already reports them as type ID
            if ("id".equals(StAXCursorAdaptor.this._cur.getAttributeLocalName(this._iterIndex)) &&
                  "http://www.w3.org/XML/1998/namespace".equals(StAXCursorAdaptor.this._cur.getAttributeNamespace(this._iterIndex)) &&
                  !"ID".equals(StAXCursorAdaptor.this._cur.getAttributeType(this._iterIndex))) {
                return XMLBeansUtil.normalizeXmlIdValue(value);
            }
            return value;
        }

        @Override
        public int getLength() {
            return getStringValue().length();
        }

        @Override
        public char[] getUntypedAtomicValue() {
            return getStringValue().toCharArray();
        }

        @Override
        public String serialize() {
            return this.getStringValue();
        }

        /**
         * TEXT yields the raw buffered text; other kinds give a bracketed debug form with the kind
         * and its names.
         */
        @Override
        public String toString() {
            final short kind = this.getKind();
            if (kind == Kind.TEXT) {
                // since it's text, the pending character data is returned as is
                return StAXCursorAdaptor.this._chars.toString();
            }
            final StringBuilder sb = new StringBuilder();
            sb.append('[').append(Token.Kind.toString(this.getKind()).toUpperCase());
            if (Token.Kind.isSimple(this.getKind())) {
                sb.append(' ').append(this.serialize());
            }
            switch (kind) {
                case Kind.NAMESPACE:
                    sb.append(' ');
                    sb.append(getPrefix());
                    sb.append("->");
                    sb.append(getURI());
                    break;
                case Kind.BEGIN_ATTRIBUTE:
                case Kind.BEGIN_ELEMENT:
                    sb.append(' ');
                    sb.append(getQName());
                    if (null != getTypeQName()) {
                        sb.append(", ");
                        sb.append(getTypeQName());
                    }
                    if (getKind() == Kind.BEGIN_ATTRIBUTE) {
                        sb.append(", ");
                        sb.append(getInfoSetTypeName());
                    }
                    sb.append(' ');
                    break;
                case Kind.UNTYPED_ATOMIC:
                case Kind.END_ATTRIBUTE:
                case Kind.END_ELEMENT:
                case Kind.END_DOCUMENT:
                    // these token kinds don't need additional information
                    break;
                default:
                    throw new IllegalStateException(Token.Kind.toString(getKind()));
            }
            sb.append(']');
            return sb.toString();
        }

        /**
         * Copies the current event into a token that stays valid after the reader moves on. This
         * is needed whenever a token is kept past the next fetchNext, since this object and its
         * name views are overwritten.
         */
        @Override
        public Token materialize() {
            switch (getKind()) {
                case Kind.END_DOCUMENT:
                    return END_DOC_TOKEN;
                case Kind.END_ELEMENT:
                    return END_ELEMENT_TOKEN;
                case Kind.END_ATTRIBUTE:
                    return END_ATTRIBUTE_TOKEN;
                case Kind.UNTYPED_ATOMIC:
                    return _tokenFactory.createUntypedAtomic(getStringValue());
                case Kind.TEXT:
                    // The text node's id is the current one, which resetTo advanced for it.
                    return _tokenFactory.createText(StAXCursorAdaptor.this._chars.toString(), StAXCursorAdaptor.this.currentId());
                case Kind.BEGIN_ATTRIBUTE:
                    final StringToken type = getInfoSetTypeName();
                    // The name view is materialized too, since it reads the reader live.
                    return _tokenFactory.createBeginAttribute((QNameToken)this.attributeQName().materialize(),
                            XQueryType.UNTYPEDATOMIC.profile(),
                            StAXCursorAdaptor.this.currentId(),
                            (type == null? null : (StringToken)type.materialize()));
                case Kind.BEGIN_ELEMENT:
                    return _tokenFactory.createBeginElement((QNameToken)this.elementQName().materialize(),
                            getTypeProfile(), StAXCursorAdaptor.this.currentId(), getNilled());
                case Kind.NAMESPACE:
                    return materializeNamespaceToken();
                default:
                    throw new IllegalStateException(Token.Kind.toString(getKind()));
            }
        }

        @Override
        public NamespaceToken materializeNamespaceToken() {
            return _tokenFactory.createNamespace(this.getPrefix(), this.getURI(), null);
        }

        /**
         * Created on first use and then reused for every event.
         */
        private UntypedAtomicToken content() {
            UntypedAtomicToken content = this._content;
            if (content == null) {
                this._content = content = new PendingUntypedAtomic();
            }
            return content;
        }

        /**
         * A <code>getContent()</code> wrapper around the pending character buffer.
         */
        private class PendingUntypedAtomic extends BEA_UntypedAtomicToken {
            /**
             * Both methods read _chars at call time; materialize keeps the text as it is at that
             * moment.
             */
            @Override
            public String getStringValue() {
                return StAXCursorAdaptor.this._chars.toString();
            }

            @Override
            public Token materialize() {
                return LiteToken.this._tokenFactory.createUntypedAtomic(StAXCursorAdaptor.this._chars.toString());
            }
        }

        /**
         * One view reused for every attribute; it follows _iterIndex.
         */
        private QNameToken attributeQName() {
            AttributeQN attrQN = this._attrQN;
            if (attrQN == null) {
                this._attrQN = attrQN = new AttributeQN();
            }
            return attrQN;
        }

        /**
         * Name of the attribute at the enclosing token's _iterIndex, read from the reader on each
         * call.
         */
        private class AttributeQN extends CursorQN {
            @Override
            protected String getCurrentNamespaceString() { return StAXCursorAdaptor.this._cur.getAttributeNamespace(_iterIndex); }

            @Override
            protected String getCurrentNamespacePrefix() { return StAXCursorAdaptor.this._cur.getAttributePrefix(_iterIndex) ; }

            @Override
            protected String getCurrentLocalNameString() { return StAXCursorAdaptor.this._cur.getAttributeLocalName(_iterIndex); }
        }

        /**
         * Name of the element the reader stands on.
         */
        private class ElementQN extends CursorQN {

            @Override
            protected String getCurrentNamespaceString() { return StAXCursorAdaptor.this._cur.getNamespaceURI(); }

            @Override
            protected String getCurrentNamespacePrefix() { return StAXCursorAdaptor.this._cur.getPrefix() ; }

            @Override
            protected String getCurrentLocalNameString() { return StAXCursorAdaptor.this._cur.getLocalName(); }
        }

        private QNameToken elementQName() {
            ElementQN e = this._elementQN;
            if (e == null) {
                this._elementQN = e = new ElementQN();
            }
            return e;
        }

        /**
         * QName view whose getters read the reader each time, mapping an empty prefix or URI to
         * null; materialize and materializeNamespaceToken copy the raw values, which may still be
         * empty strings.
         */
        private abstract class CursorQN extends BEA_QNameToken {

            protected abstract String getCurrentNamespaceString();

            protected abstract String getCurrentNamespacePrefix();

            protected abstract String getCurrentLocalNameString();

            @Override
            public String getName() { return getCurrentLocalNameString(); }

            @Override
            public String getPrefix() {
                final String prefix = getCurrentNamespacePrefix();
                if (prefix == null || prefix.isEmpty()) {
                    return null;
                }
                return prefix;
            }

            @Override
            public String getURI() {
                final String uri = getCurrentNamespaceString();
                // any default namespace declaration is mapped to null
                if (uri == null || uri.isEmpty()) {
                    return null;
                }
                return uri;
            }

            @Override
            public boolean hasURI() {
                return getURI() != null;
            }

            @Override
            public QNameToken materialize() {
                return LiteToken.this._tokenFactory.createQName(this.getCurrentLocalNameString(), this.getCurrentNamespaceString(), this.getCurrentNamespacePrefix());
            }

            @Override
            public NamespaceToken materializeNamespaceToken() {
                return LiteToken.this._tokenFactory.createNamespace(this.getCurrentNamespacePrefix(), this.getCurrentNamespaceString(), null);
            }
        }

        /**
         * A StAX event type, possibly with PENDING_CHARS_FLAG, or INITIAL when nothing is pending.
         */
        int _eventType = INITIAL;
        /** mutable index to access attributes or namespace declarations */
        int _iterIndex;
        /**
         * Number of namespaces or attributes being walked.
         */
        int _iterCount;
        /**
         * Position within an element's tokens; read only while _eventType is START_ELEMENT.
         */
        State _state;
        /**
         * Counts resetTo calls, only when XQRL.DEBUG_XML_PARSER is set.
         */
        int _resetCount;

        /*
         * Lazily created views, reused for every event.
         */

        UntypedAtomicToken _content;
        AttributeQN _attrQN;
        ElementQN _elementQN;

    }
    /**
     * Steps of an element's token sequence in the order LiteToken.next() moves through them;
     * ATTRIBUTE_BEGIN to ATTRIBUTE_END repeat once per attribute.
     */
    private enum State {
        ELEMENT_BEGIN, NAMESPACES, ATTRIBUTE_BEGIN, ATTRIBUTE_DATA, ATTRIBUTE_END, POST_ATTRIBUTES
    }

    /**
     * Names an event type for error messages; every flagged state is named CHARACTERS, because
     * while flagged the token reports the pending text.
     */
    static String eventTypeToString(final int eventType) {
        switch (eventType) {
            case START_ELEMENT :
                return "START_ELEMENT";
            case END_ELEMENT :
                return "END_ELEMENT";
            case PROCESSING_INSTRUCTION :
                return "PROCESSING_INSTRUCTION";
            case CHARACTERS :
            case PC_START_ELEMENT :
            case PC_END_ELEMENT :
            case PC_PROCESSING_INSTRUCTION :
            case PC_COMMENT :
            case PC_START_DOCUMENT :
            case PC_END_DOCUMENT :
                return "CHARACTERS";
            case COMMENT :
                return "COMMENT";
            case SPACE :
                return "SPACE";
            case START_DOCUMENT :
                return "START_DOCUMENT";
            case END_DOCUMENT :
                return "END_DOCUMENT";
            case ENTITY_REFERENCE :
                return "ENTITY_REFERENCE";
            case ATTRIBUTE :
                return "ATTRIBUTE";
            case DTD :
                return "DTD";
            case CDATA :
                return "CDATA";
            case NAMESPACE :
                return "NAMESPACE";
            case NOTATION_DECLARATION :
                return "NOTATION_DECLARATION";
            case ENTITY_DECLARATION :
                return "ENTITY_DECLARATION";
            default :
                throw new IllegalStateException(String.valueOf(eventType));
        }
    }
}
