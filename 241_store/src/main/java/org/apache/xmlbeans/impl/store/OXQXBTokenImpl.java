/*
 * Presents the XML store's cursor position as an XQuery token, so the query engine can read store
 * content without copying it first. A single mutable OXQXBTokenImpl is retargeted by moveOn and
 * then reads its answers straight from the cursor; after the next moveOn or dispose those answers
 * describe another position or none. materialize turns the current position into a separate token
 * from the nested classes, bound to an Xobj (plus a text offset or a char range) instead of the
 * cursor, so it keeps its meaning after the cursor moves. End tokens carry only a kind and are
 * shared static instances. Store reads made through a temporary Cur, or through an Xobj's value,
 * are wrapped in a lock on the locale unless the locale reports noSync.
 */
package org.apache.xmlbeans.impl.store;

import oracle.xml.xquery.parsers.ParserFactory;
import oracle.xml.xquery.runtime.node.DeflateRec;
import oracle.xml.xquery.tokens.BasicTokenFactory;
import oracle.xml.xquery.tokens.BeginAttributeToken;
import oracle.xml.xquery.tokens.BeginDocumentToken;
import oracle.xml.xquery.tokens.BeginElementToken;
import oracle.xml.xquery.tokens.BooleanToken;
import oracle.xml.xquery.tokens.CommentToken;
import oracle.xml.xquery.tokens.EndAttributeToken;
import oracle.xml.xquery.tokens.EndDocumentToken;
import oracle.xml.xquery.tokens.EndElementToken;
import oracle.xml.xquery.tokens.FullNodeToken;
import oracle.xml.xquery.tokens.Identifier;
import oracle.xml.xquery.tokens.NamespaceToken;
import oracle.xml.xquery.tokens.PIToken;
import oracle.xml.xquery.tokens.QNameToken;
import oracle.xml.xquery.tokens.StringToken;
import oracle.xml.xquery.tokens.TextToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.tokens.TokenFactory;
import oracle.xml.xquery.tokens.URIToken;
import oracle.xml.xquery.tokens.UntypedAtomicToken;
import oracle.xml.xquery.types.XQueryType;
import oracle.xml.xquery.types.XQueryTypeProfile;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

import org.apache.xmlbeans.XmlObject;

/**
 * One instance implements every token interface at once so it can stand in for whatever the cursor
 * currently sits on; getKind tells callers which of these interfaces' methods apply at the moment.
 */
public class OXQXBTokenImpl
    implements Token, BeginDocumentToken, BeginElementToken, TextToken,
               UntypedAtomicToken, BeginAttributeToken, NamespaceToken,
               CommentToken, PIToken, EndDocumentToken, EndElementToken,
               EndAttributeToken, FullNodeToken
{
    /**
     * These state values choose how computeKind gets the kind: OTHER derives it from the raw
     * cursor token kind, and each other state fixes a single kind whatever the raw kind is.
     */
    static final short OTHER = 0;
    static final short ATT_START = 1;
    static final short ATT_END = 2;
    static final short ATT_VALUE = 3;
    static final short FNT = 4;

    /**
     * Set by moveOn and reset to -1 by dispose; computeKind switches on it, so it must be current
     * before the kind is derived.
     */
    private short _state;
    private Cursor _xmlCur;
    OXQXBDataSourceImpl _dataSource;
    /**
     * Identifier cached by __getID for the current position; moveOn clears it so a cached value
     * never belongs to an earlier position.
     */
    private OXQXBIdentifierImpl _id; 
    private short _kind;
    /**
     * Text of the current text token, filled on first use by initTextTokenChars and cleared by
     * computeKind only when it picks the text kind.
     */
    String _textTokenChars;

    /**
     * The token starts without a cursor, so moveOn must run before any accessor; until then every
     * method that touches _xmlCur throws NullPointerException.
     */
    OXQXBTokenImpl(OXQXBDataSourceImpl dataSource, boolean wrap)
    {
        _dataSource = dataSource;
    }

    /**
     * Order matters here: _state is assigned before computeKind runs because computeKind reads it.
     * Example: moveOn(cur, ATT_START, 5) yields 20481 whatever the raw kind, and because the OTHER
     * branch is not taken it does not clear _textTokenChars.
     */
    void moveOn(Cursor xmlCur, short state, int rawTokenKind)
    {
        _xmlCur = xmlCur;
        _state = state;
        _id = null;
        _kind = computeKind(rawTokenKind);
    }

    /**
     * Only the OTHER state looks at rawTokenKind; for example OTHER with raw kind 3 returns 20483,
     * the element kind. An unknown raw kind or state throws IllegalStateException, so moveOn
     * propagates the failure.
     */
    private short computeKind(int rawTokenKind)
    {
        switch (_state)
        {
            case OTHER:
                switch (rawTokenKind)
                {
                    case 1:
                        return 20482; // document
                    case 2:
                        return 8194;  // end of document
                    case 3:
                        return 20483; // element
                    case 4:
                        return 8195;  // end of element
                    case 5:
                        // Dropping the cached text makes the next charAt, length or getContent
                        // read the new text node rather than the previous one.
                        _textTokenChars = null;
                        return 4100;  // text
                    case 6:
                        // Raw kind 6 is asserted never to arrive; with assertions disabled it gets
                        // the namespace kind, the same as raw kind 7.
                        assert false;
                        return 4098;  // namespace
                    case 7:
                        return 4098;  // namespace
                    case 8:
                        return 4097;  // comment
                    case 9:
                        return 4099;  // processing instruction
                    default:
                        throw new IllegalStateException();
                }
            case ATT_START:
                return 20481; // attribute
            case ATT_END:
                return 8193;  // end of attribute
            case ATT_VALUE:
                return 1025;  // untyped atomic
            case FNT:
                return 4101;  // full node
            default:
                throw new IllegalStateException();
        }
    }

    /**
     * Reads the Xobj under the cursor through a temporary Cur that is released before returning;
     * getSource uses it to start an iterator at the current node.
     */
    Xobj getXobj()
    {
        if (_xmlCur.locale().noSync())
            return __getXobj();

        synchronized (_xmlCur.locale())
        {
            return __getXobj();
        }
    }

    private Xobj __getXobj()
    {
        Cur c = _xmlCur.tempCur();
        Xobj result = c._xobj;
        c.release();
        return result;
    }

    /**
     * Same pattern as getXobj but returns the offset within the Xobj, which together with the Xobj
     * pins a position inside text.
     */
    int getPos()
    {
        if (_xmlCur.locale().noSync())
            return __getPos();

        synchronized (_xmlCur.locale())
        {
            return __getPos();
        }
    }

    private int __getPos()
    {
        Cur c = _xmlCur.tempCur();
        int result = c._pos;
        c.release();
        return result;
    }

    /**
     * Node kinds become NodeXobj snapshots and full nodes become FullNodeXobj snapshots. Text
     * keeps its Xobj and offset, and attribute values copy a char source range. End kinds return
     * the shared end tokens. A disposed token has kind -1 and lands in the
     * IllegalArgumentException branch.
     */
    public Token materialize()
    {
        switch (this.getKind())
        {
            case 20481:
                return materializeNode();
            case 4101:
                if (_xmlCur.locale().noSync())
                    return __materializeFullNode();
                synchronized (_xmlCur.locale())
                {
                    return __materializeFullNode();
                }
            case 4097:
                return materializeNode();
            case 20482:
                return materializeNode();
            case 20483:
                return materializeNode();
            case 4098:
                return materializeNode();
            case 4099:
                return materializeNode();
            case 4100:
                if (_xmlCur.locale().noSync())
                    return __materializeText();
                synchronized (_xmlCur.locale())
                {
                    return __materializeText();
                }
            case 1025:
                if (_xmlCur.locale().noSync())
                    return __materializeUntypedAtomic();
                synchronized (_xmlCur.locale())
                {
                    return __materializeUntypedAtomic();
                }
            case 8193:
                // End tokens hold nothing but their kind, so one shared instance per kind serves
                // every caller.
                return _endAttToken;
            case 8194:
                return _endDocToken;
            case 8195:
                return _endElemToken;
            default:
                throw new IllegalArgumentException(
                    "Unknown token kind: " + this.getKind());
        }
    }

    private Token materializeNode()
    {
        if (_xmlCur.locale().noSync())
            return __materializeNode();

        synchronized (_xmlCur.locale())
        {
            return __materializeNode();
        }
    }

    /**
     * The cast holds because NodeXobjOXQXBTokenImpl implements NamespaceToken; the result only
     * answers getPrefix and getURI if the node is an xmlns attribute, as its assertions require.
     */
    public NamespaceToken materializeNamespaceToken()
    {
        return (NamespaceToken) materializeNode();
    }

    private Token __materializeNode()
    {
        // The Xobj reference outlives the released Cur, so the snapshot stays pointed at the node,
        // not at the cursor's later position.
        Cur c = _xmlCur.tempCur();
        NodeXobjOXQXBTokenImpl result = new NodeXobjOXQXBTokenImpl(_dataSource, c._xobj);
        c.release();
        return result;
    }

    private Token __materializeText()
    {
        Cur c = _xmlCur.tempCur();
        // The offset is recorded as well as the Xobj because text sits inside an Xobj at a
        // position, and the snapshot must find the same run again.
        TextXobjOXQXBTokenImpl result = new TextXobjOXQXBTokenImpl(_dataSource, c._xobj, c._pos);
        c.release();
        return result;
    }

    private Token __materializeUntypedAtomic()
    {
        Cur c = _xmlCur.tempCur();
        // Java evaluates arguments left to right, so getFirstChars runs first and sets c._offSrc
        // and c._cchSrc before they are read; reordering the arguments would pass stale offsets.
        UntypedAtomicOXQXBTokenImpl result = new UntypedAtomicOXQXBTokenImpl(c.getFirstChars(), c._offSrc, c._cchSrc);
        c.release();
        return result;
    }

    private Token __materializeFullNode()
    {
        Cur c = _xmlCur.tempCur();
        FullNodeXobjOXQXBTokenImpl result = new FullNodeXobjOXQXBTokenImpl(_dataSource, c._xobj);
        c.release();
        return result;
    }

    /**
     * After this, getKind returns -1 and any method that reads the cursor fails with
     * NullPointerException; the instance can be reused only by calling moveOn again.
     */
    void dispose()
    {
        _xmlCur = null;
        _state = -1;
        _kind = -1;
    }
    
    public short getKind()
    {
        return _kind;
    }

    public QNameToken getTypeQName()
    {
        XQueryTypeProfile profile = getTypeProfile();
        return profile == null ? null : profile.getTypeQName();
    }

    /**
     * Attributes, attribute values and text report the untypedAtomic type, elements report
     * untyped, and every other kind gets null, which getTypeQName also returns as null. The switch
     * uses the effective kind from Kind.getEffectiveKind, not the raw getKind value.
     */
    public XQueryTypeProfile getTypeProfile()
    {
        switch (Kind.getEffectiveKind(this))
        {
            case 20481: // fall through
            case 1025: // fall through
            case 4100:
                return XQueryType.UNTYPEDATOMIC.profile();
            case 20483:
                return XQueryType.UNTYPED.profile();
        }
        return null;
    }

    public String toString()
    {
        return toString(this);
    }

    /**
     * The nested token classes share this printer. Newlines in values are replaced with a
     * backslash followed by n, so each token prints on one line; the four backslashes in the Java
     * literal produce one literal backslash in the regex replacement.
     */
    private static String toString(Token t)
    {
        switch (t.getKind())
        {
            case 1025:
                return "[UntypedAtomic "
                       + ((UntypedAtomicToken)t).serialize().replaceAll("\n", "\\\\n")
                       + "]";
            case 20481:
                return "[ATTRIBUTE [QName "
                       + ((BeginAttributeToken)t).getQName().asQName() + "], "
                       + ((BeginAttributeToken)t).getTypeQName() + "]";
            case 4097:
                return "[COMMENT "
                       + ((CommentToken)t).getStringContent().getStringValue().replaceAll(
                    "\n", "\\\\n")
                       + "]";
            case 20482:
                return "[DOCUMENT]";
            case 20483:
                return "[ELEMENT [QName "
                       + ((BeginElementToken)t).getQName().asQName() + "], "
                       + ((BeginElementToken)t).getTypeQName() + " ]";
            case 8193:
                return "[End attribute]";
            case 8194:
                return "[End document]";
            case 8195:
                return "[End element]";
            case 4101:
                return "[FULLNODE [QName "
                       + ((FullNodeToken)t).getQName().asQName()
                       + "], "
                       + ((FullNodeToken)t).getTypeQName() + " ]";
            case 4098:
                return "[NAMESPACE "
                       + ((NamespaceToken)t).getPrefix() + "="
                       + ((NamespaceToken)t).getURI() + " ]";
            case 4099:
                return "[PI "
                       + ((PIToken)t).getStringContent().getStringValue().replaceAll(
                    "\n", "\\\\n")
                       + "]";
            case 4100:
                // Text is printed as its serialized content with no bracketed label, unlike every
                // other kind.
                return ((TextToken)t).getContent().serialize();
            default:
                return "[ !!! - Unknown token - " + t.getKind() + "!!!]";
        }

    }
    
    public Identifier getID()
    {
        if (_xmlCur.locale().noSync())
            return __getID();
        
        synchronized (_xmlCur.locale())
        {
            return __getID();
        }
    }
    
    /**
     * Works out the identifier once per position from the Xobj and offset; later calls return the
     * cached _id until moveOn clears it.
     */
    private Identifier __getID()
    {
        if (_id == null)
        {
            Cur mark = _xmlCur.tempCur();
            _id = _dataSource.getIdentifierForXobj(mark._xobj,
                                                   mark._pos );
            mark.release();
        }
        return _id;
    }
    
    /**
     * Elements and full nodes report nilled as false, built through the data source's token
     * factory; every other kind reports null.
     */
    public BooleanToken getNilled()
    {
        switch (getKind())
        {
            case 4101:
            case 20483:
                return getTokenFactory().createBoolean(false);
        }
        return null;
    }
    
    public StringToken getInfoSetTypeName()
    {
        return null;
    }

    /**
     * The iterator starts at the current Xobj at offset 0, read under the locale lock by getXobj;
     * when updates are accepted it is passed through DeflateRec.wrap, otherwise returned as is.
     */
    public TokenIterator getSource(boolean acceptUpdates)
    {
        OXQXBTokenIteratorImpl ti = new OXQXBTokenIteratorImpl(_dataSource, getXobj(), 0, true);
        return acceptUpdates ? DeflateRec.wrap(ti) : ti;
    }

    /**
     * A constant, independent of how large the node actually is.
     */
    public int getSize()
    {
        return 10000;
    }

    /**
     * The begin kind is always the element kind, whatever node the cursor sits on.
     */
    public short getBeginKind()
    {
        return 20483;
    }

    public Identifier getBeginID()
    {
        return getID();
    }

    /**
     * Reads the name directly from the cursor without taking the locale lock, unlike the
     * tempCur-based reads above; it is asserted to be used only on elements, attributes and
     * processing instructions.
     */
    public QNameToken getQName()
    {
        assert _xmlCur.isStart() || _xmlCur.isAnyAttr() || _xmlCur.isProcinst() : "ASSERT Token kind: " +
                                        Kind.toString(getKind());
        return getTokenFactory().createQName(_xmlCur.getName());
    }

    // for a namespace token the local part of the cursor name holds the prefix
    public String getPrefix()
    {
        // An empty local part comes back as null, so a declaration without a prefix reports a null
        // prefix.
        String s = _xmlCur.getName().getLocalPart();
        return (s == null || "".equals(s)) ? null : s;
    }

    public String getURI()
    {
        // An empty namespace URI likewise becomes null, which is what makes hasURI return false.
        String s = _xmlCur.getName().getNamespaceURI();
        return (s == null || "".equals(s)) ? null : s;
    }

    public boolean hasURI()
    {
        return getURI() != null;
    }

    public String serialize()
    {
        // Returns the cursor's full text value each call, with no caching, and is asserted to be
        // used only on text or attributes.
        assert _xmlCur.isText() || _xmlCur.isAttr() : "ASSERT Token kind: " + Kind.toString(getKind()) +
                                        " _xmlCur.currentTokenType()=" + _xmlCur.currentTokenType();
        return _xmlCur.getTextValue();
    }

    public UntypedAtomicToken getContent()
    {
        // Each call builds a new untyped atomic token from the cached text, so only the first call
        // pays for reading the store.
        initTextTokenChars();
        return getTokenFactory().createUntypedAtomic(_textTokenChars);
    }

    /**
     * The null check runs outside the lock; the read itself happens inside it when the locale
     * requires synchronization.
     */
    private void initTextTokenChars()
    {
        if (_textTokenChars == null)
        {
            if (_xmlCur.locale().noSync())
            {
                __initTextTokenChars();
                return;
            }

            synchronized (_xmlCur.locale())
            {
                __initTextTokenChars();
            }
        }
    }

    private void __initTextTokenChars()
    {
        Cur c = _xmlCur.tempCur();
        // getChars(-1) sets c._offSrc and c._cchSrc as a side effect, and they must be read right
        // after it and before release.
        _textTokenChars = CharUtil.getString(c.getChars(-1), c._offSrc, c._cchSrc);
        c.release();
    }

    //
    // CharSequence implementation
    //

    public char charAt(int index)
    {
        // Every CharSequence method fills the cache first, so indexes refer to the whole text of
        // the current node.
        initTextTokenChars();
        return _textTokenChars.charAt(index);
    }

    public int length()
    {
        initTextTokenChars();
        return _textTokenChars.length();
    }

    public CharSequence subSequence(int start, int end)
    {
        initTextTokenChars();
        return _textTokenChars.subSequence(start, end);
    }

    /**
     * Unlike the CharSequence methods, this reads fresh from the cursor rather than from
     * _textTokenChars.
     */
    public String getStringValue()
    {
        assert _xmlCur.isText() || _xmlCur.isAttr() : "ASSERT Token kind: " + Kind.toString(getKind());
        return _xmlCur.getTextValue();
    }

    public int getLength()
    {
        assert _xmlCur.isText() || _xmlCur.isAttr() : "ASSERT Token kind: " + Kind.toString(getKind());
        return _xmlCur.getTextValue().length();
    }

    public char[] getUntypedAtomicValue()
    {
        assert _xmlCur.isText() || _xmlCur.isAttr() : "ASSERT Token kind: " + Kind.toString(getKind());
        return _xmlCur.getTextValue().toCharArray();
    }

    /**
     * A processing instruction answers with the namespace URI of its name; a document start
     * delegates to getDocumentURI; anything else returns null, which is reached only when
     * assertions are off.
     */
    public URIToken getBaseURI()
    {
        assert _xmlCur.isProcinst() || _xmlCur.isStartdoc() : "ASSERT Token kind: " + Kind.toString(getKind()) +
                                        " _xmlCur.kind(): " + _xmlCur.currentTokenType();
        if (_xmlCur.isProcinst())
        {
            return getTokenFactory().createURI(_xmlCur.getName().getNamespaceURI());
        }
        if (_xmlCur.isStartdoc())
        {
            return getDocumentURI();
        }
        return null;
    }

    public URIToken getDocumentURI()
    {
        assert _xmlCur.isStartdoc() : "ASSERT Token kind: " + Kind.toString(getKind()) + " _xmlCur.kind(): " +
                                        _xmlCur.currentTokenType();
        // The URI is built from the doctype system id found in the document properties of the
        // object under the cursor.
        return ParserFactory.createDocumentURITokenSuppressError(_xmlCur.getObject().documentProperties().getDoctypeSystemId());
    }

    public StringToken getStringContent()
    {
        assert _xmlCur.isComment() || _xmlCur.isProcinst() : "ASSERT Token kind: " + Kind.toString(getKind()) +
                                        " _xmlCur.kind(): " + _xmlCur.currentTokenType();
        return getTokenFactory().createString(_xmlCur.getTextValue());
    }

    TokenFactory getTokenFactory()
    {
        return _dataSource.getTokenFactory();
    }

    /**
     * Shared base for the materialized tokens. They are already independent of any cursor, so
     * materialize returns the token itself; getObject always throws a RuntimeException.
     */
    abstract private static class TokenBaseImpl
        implements Token
    {
        OXQXBDataSourceImpl _dataSource;

        TokenBaseImpl(OXQXBDataSourceImpl dataSource)
        {
            _dataSource = dataSource;
        }

        public Object getObject()
        {
            throw new RuntimeException("will disapear");
        }

        public Token materialize()
        {
            return this;
        }

        public String toString()
        {
            return OXQXBTokenImpl.toString(this);
        }

        public QNameToken getTypeQName()
        {
            XQueryTypeProfile profile = getTypeProfile();
            return profile == null ? null : profile.getTypeQName();
        }

        /**
         * Same mapping as the outer class's getTypeProfile, applied to the snapshot's effective
         * kind.
         */
        public XQueryTypeProfile getTypeProfile()
        {
            switch (Kind.getEffectiveKind(this))
            {
                case 20481: // fall through
                case 1025:
                case 4100:
                    return XQueryType.UNTYPEDATOMIC.profile();
                case 20483:
                    return XQueryType.UNTYPED.profile();
            }
            return null;
        }

        protected TokenFactory getTokenFactory()
        {
            return _dataSource.getTokenFactory();
        }
    }

    /**
     * Snapshot of a whole node held by its Xobj. Kind, names and values are read from the Xobj on
     * each call, so the token reflects the node's state at the time of the call.
     */
    static class NodeXobjOXQXBTokenImpl
        extends TokenBaseImpl
        implements Token, BeginDocumentToken, BeginElementToken,
                   BeginAttributeToken, CommentToken, PIToken, NamespaceToken
    {
        protected Xobj _xobj;
        protected OXQXBIdentifierImpl _id;

        NodeXobjOXQXBTokenImpl(OXQXBDataSourceImpl dataSource, Xobj xobj)
        {
            super(dataSource);
            _xobj = xobj;
        }

        Xobj getXobj()
        {
            return _xobj;
        }
        
        /**
         * Node snapshots always address their Xobj at offset 0, matching the offset getID passes
         * to the data source.
         */
        int getPos()
        {
            return 0;
        }

        public short getKind()
        {
            // Xobj kind 3 splits in two: xmlns attributes report the namespace kind, other
            // attributes the attribute kind. Any Xobj kind not listed throws
            // IllegalStateException.
            switch (_xobj.kind())
            {
                case 1:
                    return 20482;
                case 2:
                    return 20483;
                case 3:
                    if (_xobj.isXmlns())
                        return 4098;
                    return 20481;
                case 4:
                    return 4097;
                case 5:
                    return 4099;
            }
            throw new IllegalStateException("Unknown Xobj kind.");
        }

        public URIToken getBaseURI()
        {
            assert _xobj.isProcinst() || _xobj.isRoot() : "ASSERT Token kind: " + Kind.toString(getKind()) + " _xmlCur.kind(): "
                                                                + _xobj.kind();
            if (_xobj.isProcinst())
            {
                return getTokenFactory().createURI(_xobj._name.getNamespaceURI());
            } else
            {
                if (_xobj.isRoot())
                    return getDocumentURI();
            }
            return null;
        }

        public URIToken getDocumentURI()
        {
            assert _xobj.isRoot() : "ASSERT Token kind: " + Kind.toString(getKind()) + " _xobj.kind(): " +
                                            _xobj.kind();
            return ParserFactory.createDocumentURITokenSuppressError(((XmlObject)_xobj.getUser()).documentProperties().getDoctypeSystemId());
        }

        /**
         * Cached on first call without taking a lock, unlike the text snapshot's getID.
         */
        public Identifier getID()
        {
            if (_id == null)
            {
                _id = _dataSource.getIdentifierForXobj(_xobj, 0);
            }
            return _id;
        }

        public BooleanToken getNilled()
        {
            switch (getKind())
            {
                case 4101:
                case 20483:
                    return getTokenFactory().createBoolean(false);
            }
            return null;
        }

        public QNameToken getQName()
        {
            assert _xobj.isElem() || _xobj.isAttr() || _xobj.isProcinst() : "ASSERT Token kind: " + Kind.toString(getKind()) +
                                            " _xobj.kind(): " + _xobj.kind();

            // Ordinary elements, attributes and processing instructions pass their own QName
            // through unchanged.
            if (!_xobj.isXmlns())
            {
                return _dataSource.getTokenFactory().createQName(_xobj.getQName());
            }

            // for xmlns attributes the QName is built from the declared prefix and the namespace value
            if ("".equals(_xobj.getQName().getPrefix()))
            {
                // When the attribute name has an empty prefix, an empty string stands in for the
                // local part; otherwise the name's local part is paired with the attribute's
                // value.
                String ns = getValueAsString(_xobj);
                return _dataSource.getTokenFactory().createQName("", ns);
            }

            String ns = getValueAsString(_xobj);
            return _dataSource.getTokenFactory().createQName(_xobj.getQName().getLocalPart(), ns);
        }

        public StringToken getInfoSetTypeName()
        {
            return null;
        }

        public String getPrefix()
        {
            // Namespace accessors are asserted to run only on xmlns attributes; empty prefixes and
            // URIs become null, as in the outer class.
            assert _xobj.isXmlns();
            String s = _xobj.getXmlnsPrefix();
            return (s == null || "".equals(s)) ? null : s;
        }

        public String getURI()
        {
            assert _xobj.isXmlns();
            String s = _xobj.getXmlnsUri();
            return (s == null || "".equals(s)) ? null : s;
        }

        public boolean hasURI()
        {
            return getURI() != null;
        }

        public NamespaceToken materializeNamespaceToken()
        {
            return this;
        }

        public StringToken getStringContent()
        {
            // Asserted for Xobj kind 4 or a processing instruction; the value is read under the
            // locale lock through getValueAsString.
            assert _xobj.kind() == 4 || _xobj.isProcinst() : "ASSERT Token kind: " + Kind.toString(getKind()) +
                                            " _xobj.kind(): " + _xobj.kind();
            String v = getValueAsString(_xobj);
            return getTokenFactory().createString(v);
        }
    }

    /**
     * Same Xobj snapshot but always reports the full node kind; getQName returns the node's own
     * name without the xmlns handling of its parent class.
     */
    static class FullNodeXobjOXQXBTokenImpl
        extends NodeXobjOXQXBTokenImpl
        implements FullNodeToken
    {

        public FullNodeXobjOXQXBTokenImpl(OXQXBDataSourceImpl dataSource, Xobj xobj)
        {
            super(dataSource, xobj);
        }

        public short getKind()
        {
            return 4101;
        }

        public TokenIterator getSource(boolean acceptUpdates)
        {
            // Iteration starts at this snapshot's Xobj rather than at wherever the cursor is now.
            OXQXBTokenIteratorImpl ti = new OXQXBTokenIteratorImpl(_dataSource, _xobj, 0, true);
            return acceptUpdates ? DeflateRec.wrap(ti) : ti;
        }

        public int getSize()
        {
            return 10000;
        }

        public short getBeginKind()
        {
            return 20483;
        }

        public Identifier getBeginID()
        {
            return getID();
        }

        public QNameToken getQName()
        {
            return _dataSource.getTokenFactory().createQName(_xobj.getQName());
        }

    }

    /**
     * Snapshot of text held as an Xobj plus an offset; the characters are read lazily and cached
     * in _value.
     */
    static class TextXobjOXQXBTokenImpl
        extends TokenBaseImpl
        implements Token, TextToken
    {
        private Xobj _xobj;
        private int _pos;
        private String _value;

        TextXobjOXQXBTokenImpl(OXQXBDataSourceImpl dataSource, Xobj xobj, int pos)
        {
            super(dataSource);

            assert xobj != null : "ASSERT xobj!=null.";

            _xobj = xobj;
            _pos = pos;
            _value = null;
        }

        Xobj getXobj()
        {
            return _xobj;
        }
        
        int getPos()
        {
            return _pos;
        }

        public short getKind()
        {
            return 4100;
        }

        /**
         * Locks on the Xobj's own locale because no cursor is held; the identifier is not cached,
         * so each call asks the data source again.
         */
        public Identifier getID()
        {
            Locale l = _xobj.locale();
            if (l.noSync())
                 return __getID();
            
            synchronized (l)
            {
                return __getID();
            }
        }
        
        private Identifier __getID() 
        {
            return _dataSource.getIdentifierForXobj(_xobj, _pos);
        }

        public BooleanToken getNilled()
        {
            return null;
        }

        public UntypedAtomicToken getContent()
        {
            initTextTokenChars();
            // Uses the shared BasicTokenFactory instance rather than the data source's factory.
            return BasicTokenFactory.INSTANCE.createUntypedAtomic(_value);
        }

        private void initTextTokenChars()
        {
            if (_value == null)
            {
                Locale l = _xobj.locale();
                if (l.noSync())
                {
                    __initTextTokenChars();
                    return;
                }

                synchronized (l)
                {
                    __initTextTokenChars();
                    return;
                }
            }
        }

        /**
         * getChars stores the range in the locale's _offSrc and _cchSrc, which are read right
         * after it. Both steps run under the same lock, so another reader on the locale cannot
         * overwrite them in between.
         */
        private void __initTextTokenChars()
        {
            Object chars = _xobj.getChars(_pos, -1);
            _value = CharUtil.getString(chars, _xobj._locale._offSrc, _xobj._locale._cchSrc);
        }

        //
        // CharSequence implementation
        //

        public char charAt(int index)
        {
            initTextTokenChars();
            return _value.charAt(index);
        }

        public int length()
        {
            initTextTokenChars();
            return _value.length();
        }

        public CharSequence subSequence(int start, int end)
        {
            initTextTokenChars();
            return _value.subSequence(start, end);
        }

        // Object methods
        
        public String toString()
        {
            initTextTokenChars();
            return _value;
        }
    }

    /**
     * Holds a char source with an offset and a count copied from the store; every string or array
     * is rebuilt from them on request.
     */
    private static class UntypedAtomicOXQXBTokenImpl
        implements UntypedAtomicToken
    {
        private Object _src;
        private int _off;
        private int _cch;

        UntypedAtomicOXQXBTokenImpl(Object src, int off, int cch)
        {
            _src = src;
            _off = off;
            _cch = cch;
        }

        /**
         * Equality and hashCode both go by the string value, so any two untyped atomic tokens with
         * the same text are equal and hash the same.
         */
        public boolean equals(Object o)
        {
            if (o == this)
                return true;
            if (o instanceof UntypedAtomicToken)
            {
                UntypedAtomicToken tok2 = (UntypedAtomicToken) o;
                return getStringValue().equals(tok2.getStringValue());
            }
            return false;
        }

        public int hashCode()
        {
            return getStringValue().hashCode();
        }

        public short getKind()
        {
            return 1025;
        }

        public QNameToken getTypeQName()
        {
            return getTypeProfile().getTypeQName();
        }

        public XQueryTypeProfile getTypeProfile()
        {
            return XQueryType.UNTYPEDATOMIC.profile();
        }

        public int getLength()
        {
            // Returns the stored count without building a string.
            return _cch;
        }

        /**
         * Copies into a fresh array on each call, so the caller may modify the result freely.
         */
        public char[] getUntypedAtomicValue()
        {
            char[] array = new char[_cch];
            CharUtil.getChars(array, 0, _src, _off, _cch);
            return array;
        }

        public String getStringValue()
        {
            return CharUtil.getString(_src, _off, _cch);
        }

        public String serialize()
        {
            return getStringValue();
        }

        public Token materialize()
        {
            return this;
        }

        public String toString()
        {
            return OXQXBTokenImpl.toString(this);
        }
    }

    /**
     * End marker whose only state is its kind, one of the end-of-document, element or attribute
     * codes.
     */
    private static class EndOXQXBTokenImpl
        implements Token, EndDocumentToken, EndElementToken, EndAttributeToken
    {
        private short _kind;

        EndOXQXBTokenImpl(short kind)
        {
            _kind = kind;
        }

        public short getKind()
        {
            return _kind;
        }

        public QNameToken getTypeQName()
        {
            return null;
        }

        public XQueryTypeProfile getTypeProfile()
        {
            return null;
        }

        public Token materialize()
        {
            return this;
        }

        public String toString()
        {
            return OXQXBTokenImpl.toString(this);
        }
    }

    /**
     * Created once per class and returned by every materialize call on an end kind.
     */
    private static Token _endDocToken = new EndOXQXBTokenImpl((short) 8194);
    private static Token _endElemToken = new EndOXQXBTokenImpl((short) 8195);
    private static Token _endAttToken = new EndOXQXBTokenImpl((short) 8193);

    /**
     * Reads the Xobj's value under its locale lock unless the locale reports noSync.
     */
    private static String getValueAsString(Xobj xobj)
    {
        Locale l = xobj.locale();
        if (l.noSync())
            return xobj.getValueAsString();

        synchronized (l)
        {
            return xobj.getValueAsString();
        }
    }
}
