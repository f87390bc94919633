/*
 * Exposes the store subtree rooted at an Xobj as a stream of XQuery tokens for the XQuery engine's
 * iterator interfaces. open() makes a cursor on the root and records the prefixes used by the root
 * element's name and attributes. It also collects the namespaces in scope at the root's parent.
 * fetchNext() then advances the cursor and repositions one shared token at each step, while
 * _attState tracks the attribute and namespace phases. Calls must run open, then fetchNext, then
 * close; close disposes the cursor and token and exits the locale entered by open.
 */
package org.apache.xmlbeans.impl.store;

import java.util.HashMap;
import java.util.Map;

import javax.xml.namespace.QName;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.iterators.GenericIterator;
import oracle.xml.xquery.runtime.util.CloningContext;
import oracle.xml.xquery.tokens.TextToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.util.StringTools;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

import org.apache.xmlbeans.XmlCursor;
import org.apache.xmlbeans.impl.common.XmlLocale;

/**
 * An Oracle XQuery engine specific TokenIterator implementation of Xquery Tokens.
 *
 */
public class OXQXBTokenIteratorImpl extends GenericIterator implements TokenIterator {
    /**
     * Iteration ends once the cursor is just past the end of this object, or, for an attribute
     * root, once its tokens are done.
     */
    private final Xobj _rootXobj;
    /**
     * Read only by clone, which passes it to the new iterator.
     */
    private final int _originalPos;
    /**
     * Created in __open and set to null in __close, so fetching after close needs a new open.
     */
    private Cursor _xmlCur;
    /**
     * The same instance is repositioned by moveOn and returned on most fetches; only context
     * namespace tokens are built fresh from its factory.
     */
    private final OXQXBTokenImpl _token;
    /**
     * Makes the first fetch return the token that open positioned, without moving the cursor.
     */
    private boolean _firstFetch;

    // attribute states
    static final short NOT_AN_ATT = 0;
    /**
     * One attribute takes three consecutive fetches: the state goes ATT_START, then ATT_VALUE,
     * then ATT_END, then NOT_AN_ATT.
     */
    static final short ATT_START = 1;
    static final short ATT_VALUE = 2;
    static final short ATT_END = 3;
    // namespace states
    static final short NS_ITER = 4;
    static final short CONTEXT_NS_ITER = 5;

    private int _attState;
    /**
     * Cache of the cursor's token type; any cursor move must set _validCurrentTokenType to false,
     * or a stale type drives the switch.
     */
    private int _currentTokenType;
    private boolean _validCurrentTokenType;
    // the namespaces in scope at the parent of the root element
    //  - collected in open() when the root is an element
    //  - entries declared again on the root element are removed while its
    //    namespace tokens are walked
    //  - the remaining entries are returned to the caller as namespace tokens
    private Map<String, String> _contextNS;
    // prefixes used by the name of the root element and its attributes
    private Map<String, String> _implicitNamespaceBindings;

    /**
     * Supplies the flags that decide whether fetchNext drops comments and whitespace-only text.
     */
    private OXQXBDataSourceImpl _dataSource;

    // rootXobj is wrapped around by this class.
    public OXQXBTokenIteratorImpl(OXQXBDataSourceImpl dataSource, Xobj rootXobj, final int pos, final boolean preserveNS) {
        super(null, null);
        _rootXobj = rootXobj;
        _originalPos = pos;
        _token = new OXQXBTokenImpl(dataSource, preserveNS);
        _dataSource = dataSource;

    }

    /**
     * Under a synchronized locale, __open runs while holding the locale's monitor.
     */
    public void open() throws XQueryException {
        super.open();
        final XmlLocale l = _rootXobj.get_locale();
        if (l.sync()) {
            synchronized (l) {
                __open();
            }
        } else {
            __open();
        }
        // For an attribute root (_attState ATT_VALUE), the token starts as an attribute start; an
        // element root is in NS_ITER here, so it gets the plain mode.
        _token.moveOn(_xmlCur, _attState == ATT_VALUE ? ATT_START : NOT_AN_ATT, this.currentTokenType());
        _firstFetch = true;
    }

    private final void __open() {
        (_rootXobj.get_locale()).enter();
        _xmlCur = (Cursor) _rootXobj.new_cursor();
        _attState = NOT_AN_ATT;
        _validCurrentTokenType = false;

        // first scan for explicitly assigned namespace values
        if (this.currentTokenType() == XmlCursor.TokenType.INT_START) {
            // The push and pop keep the cursor on the root while its attributes are scanned.
            _xmlCur._push();
            _implicitNamespaceBindings = new HashMap<String, String>();
            QName n = _xmlCur._getName();
            // The root's own prefix is recorded even when it is the empty default prefix.
            _implicitNamespaceBindings.put(n.getPrefix(), n.getNamespaceURI());
            if (_xmlCur.toFirstAttribute()) {
                do {
                    n = _xmlCur._getName();
                    // Unqualified attributes bind no prefix, so they are skipped.
                    if (!"".equals(n.getNamespaceURI())) // i.e. has a namespace URI value
                    {
                        _implicitNamespaceBindings.put(n.getPrefix(), n.getNamespaceURI());
                    }
                }
                while (_xmlCur.toNextAttribute());
            }
            _xmlCur._pop();
            /* collect the namespaces in scope at the parent of the root element:
                1. construct a Map<String nsPrefix,String nsURI>,
                2. put this at _contextNS if its size is 1 or more
            */
            _xmlCur._push();
            _attState = NS_ITER;
            Cur c = (Cur) _rootXobj.tempCur();
            // A root with no parent leaves _contextNS null, so no context namespaces are emitted.
            if (c.toParent()) {
                Map<String, String> map = new HashMap<String, String>();
                _getAllNamespaces(c, map);
                // An empty map is not stored, so null means nothing is left to emit.
                if (map.size() > 0) {
                    _contextNS = map;
                }
            }
        } else {
            if (this.currentTokenType() == XmlCursor.TokenType.INT_ATTR) {
                // The first fetch returns the start; the next two return value and end; then
                // __hasNext reports false.
                _attState = ATT_VALUE;
            }
        }
    }

    /**
     * Walks from c's container up through each ancestor and records xmlns declarations; prefixes
     * the root uses itself are excluded. Because the first match wins, the nearest scope wins:
     * with p bound to A on the parent and to B on the grandparent, the map holds p to A. The push
     * and pop restore c.
     */
    private void _getAllNamespaces(Cur c, Map<String, String> map) {
        assert c.isNode();
        c.push();

        if (!c.isContainer()) {
            c.toParent();
        }
        assert c.isContainer();

        while (true) {

            while (c.toNextAttr()) {
                if (c.isXmlns()) {
                    String prefix = c.getXmlnsPrefix();
                    String uri = c.getXmlnsUri();
                    if (!map.containsKey(prefix) && !_implicitNamespaceBindings.containsKey(prefix)) {
                        map.put(prefix, uri);
                    }
                }
                // else ain't no namespace; move on
            }

            // If the attribute walk left c off its container, the first toParentRaw returns to it;
            // the second climbs one level, and the walk stops when there is no parent.
            if (!c.isContainer()) {
                c.toParentRaw();
            }
            if (!c.toParentRaw()) {
                break;
            }
        }

        c.pop();
    }

    private int currentTokenType() {
        if (!_validCurrentTokenType) {
            _currentTokenType = _xmlCur.currentTokenType().intValue();
            _validCurrentTokenType = true;
        }

        return _currentTokenType;
    }

    // skips comments and whitespace-only text unless the data source preserves them
    public Token fetchNext() throws XQueryException {
        assertIsOpen();
        Token t = null;
        // Repeats until a token survives the filter or null signals the end.
        do {
            t = _fetchNext();
        } while (t != null
                &&
                ((!_dataSource.preserveComments() && t.getKind() == 4097)
                        ||
                        (!_dataSource.preserveSignifigantWhitespace()
                                &&
                                t.getKind() == 4100
                                &&
                                StringTools.onlyWhites((TextToken) t))));
        return t;
    }

    private Token _fetchNext() throws XQueryException {
        if (!_hasNext()) {
            return null;
        } else {
            // The first call returns the position set in open without advancing.
            if (_firstFetch) {
                _firstFetch = false;
                return _token;
            }
        }
        // The value and end phases of an attribute do not move the cursor.
        if (_attState == ATT_VALUE) {
            _attState = ATT_END;
            _token.moveOn(_xmlCur, ATT_END, this.currentTokenType());
            return _token;
        } else if (_attState == ATT_END) {
            _attState = NOT_AN_ATT;
            _token.moveOn(_xmlCur, ATT_VALUE, this.currentTokenType());
            return _token;
        }

        mainloop:
        while (true) {
            switch (this.currentTokenType()) {
                case XmlCursor.TokenType.INT_START:
                    // skip the whole element unless namespaces are being walked
                    if (_attState != NS_ITER && _attState != CONTEXT_NS_ITER) {
                        _xmlCur.toEndToken();
                        _xmlCur.toNextToken();
                        _validCurrentTokenType = false;
                        break;
                    }
                // The root's start falls through to here while namespaces are being walked.
                case XmlCursor.TokenType.INT_STARTDOC:
                case XmlCursor.TokenType.INT_ATTR:
                case XmlCursor.TokenType.INT_NAMESPACE:
                    // Steps over attributes to the next token; if it is a namespace, it is dropped
                    // from _contextNS because the root redeclares it. Prefixes the root uses
                    // implicitly are skipped by looping again.
                    if (_attState == NS_ITER) {
                        do {
                            _xmlCur.toNextToken();
                        }
                        while (_xmlCur.currentTokenType() == XmlCursor.TokenType.ATTR);
                        _validCurrentTokenType = false;
                        if (this._xmlCur.isNamespace()) {
                            String prefix = _xmlCur.getName().getLocalPart();
                            if (_contextNS != null) {
                                if (this._contextNS.containsKey(prefix)) {
                                    this._contextNS.remove(prefix);
                                }
                            }
                            if (this._implicitNamespaceBindings.containsKey(prefix)) {
                                continue mainloop;
                            }
                            // otherwise the namespace token is returned
                            break;
                        }
                        // No namespace tokens remain, so the cursor goes back to the root start
                        // saved in __open.
                        _xmlCur.pop();
                        _validCurrentTokenType = false;
                        _attState = CONTEXT_NS_ITER;

                    }
                    // Emits one entry per fetch; the cursor stays on the root start, so the next
                    // fetch returns here through the fall-through.
                    if (_attState == CONTEXT_NS_ITER) {
                        if (this._contextNS != null && this._contextNS.size() >= 1) {
                            Map.Entry<String, String> e
                                    = (Map.Entry<String, String>) this._contextNS.entrySet().iterator().next();
                            // return a namespace token
                            String ns = e.getKey();
                            String uri = e.getValue();
                            this._contextNS.remove(ns);
                            if (this._contextNS.size() == 0) {
                                this._contextNS = null;
                            }
                            return this._token.getTokenFactory().createNamespace(ns, uri);
                        }
                        // With context entries exhausted, the next block moves on to the root's
                        // attributes.
                        _attState = ATT_START;
                    }
                    if (_attState != NS_ITER) {
                        // Namespace tokens are skipped here; they were emitted earlier in the
                        // NS_ITER phase.
                        do {
                            _xmlCur.toNextToken(); // skip namespace tokens
                        }
                        while (_xmlCur.currentTokenType() == XmlCursor.TokenType.NAMESPACE);
                        _validCurrentTokenType = false;
                        // If the cursor lands on an attribute, the ATT_START state makes the loop
                        // below return its start token.
                        if (this._xmlCur.isAttr()) _attState = ATT_START;
                        else _attState = NOT_AN_ATT;
                    }
                    break;

                // Comments and processing instructions are stepped over here; fetchNext filters
                // them when the data source doesn't preserve them.
                case XmlCursor.TokenType.INT_COMMENT:
                case XmlCursor.TokenType.INT_PROCINST: {
                    _xmlCur.toNextToken();
                    _validCurrentTokenType = false;
                }
                break;
                default:
                    // Reaching NONE ends the iteration.
                    if (_xmlCur.toNextToken() == XmlCursor.TokenType.NONE) {
                        return null;
                    }
                    _validCurrentTokenType = false;
            }

            if (_attState == ATT_START) {
                _attState = ATT_VALUE;
                _token.moveOn(_xmlCur, ATT_START, this.currentTokenType());
                return _token;
            } else {
                break;
            }
        } // end main while loop

        // An element token is moved in NS_ITER mode, and any other token in the plain mode.
        if (this.currentTokenType() == XmlCursor.TokenType.INT_START) {
            _token.moveOn(_xmlCur, NS_ITER, this.currentTokenType());
        } else {
            _token.moveOn(_xmlCur, NOT_AN_ATT, this.currentTokenType());
        }

        // A move that lands just past the root yields null instead of a token outside the subtree.
        if (_hasNext()) {
            return _token;
        } else {
            return null;
        }
    }

    // tells whether the cursor is still within the root
    public boolean _hasNext() throws XQueryException {
        // Locking follows the same pattern as open.
        final XmlLocale l = (XmlLocale) (_xmlCur.locale());
        if (l.sync()) {
            synchronized (l) {
                return __hasNext();
            }
        } else {
            return __hasNext();
        }
    }

    public final boolean __hasNext() throws XQueryException {
        // An attribute root is finished once its end phase has reset the state to NOT_AN_ATT.
        if ((_rootXobj.is_attribute())
                &&
                (_attState == NOT_AN_ATT)) {
            return false;
        } else {
            // !!! fixme FIXME this call probably needs to be enclosed within a
            // _locale.enter(); and ._exit(); call, as it locale 'officially' owns _xmlCur
            Cur c = (Cur) _xmlCur.tempCur();
            // The temporary cursor is released at once so it is not left attached to the store.
            boolean hasNext = (!c.isJustAfterEnd(_rootXobj));
            c.release();
            return hasNext;
        }
    }


    /**
     * releases the cursor and the token
     **/
    public void close() throws XQueryException {
        final XmlLocale l = (XmlLocale) (_xmlCur.locale());
        if (l.sync()) {
            synchronized (l) {
                __close();
            }
        } else {
            __close();
        }
        super.close();
    }

    private final void __close() {
        // The cursor is disposed before the locale entered in __open is exited.
        _xmlCur._dispose();
        (_rootXobj.get_locale()).exit();
        _xmlCur = null;
        _currentTokenType = -100;
        _token.dispose();
    }


    /**
     * clones this TokenIterator
     **/

    public TokenIterator clone(CloningContext cc) {
        // Returns a new, unopened iterator over the same root with preserveNS set to true; none of
        // the current position or state carries over, so it must be opened.
        return new OXQXBTokenIteratorImpl(_token._dataSource, _rootXobj, _originalPos, true);
    }
}
