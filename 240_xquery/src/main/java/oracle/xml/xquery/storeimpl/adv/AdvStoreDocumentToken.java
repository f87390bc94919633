/*
 * Document node of the store, holding optional base and document URIs, a size and the head of its
 * child list. Children are reached from m_first through their right links, which AdvSource builds.
 * getSource returns an iterator that emits this document as the begin-document token, then its
 * children, then an end-document token; in recursive mode each element child is expanded into its
 * own full token stream.
 */
package oracle.xml.xquery.storeimpl.adv;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.iterators.GenericIterator;
import oracle.xml.xquery.runtime.util.CloningContext;
import oracle.xml.xquery.tokens.BasicTokenFactory;
import oracle.xml.xquery.tokens.BeginDocumentToken;
import oracle.xml.xquery.tokens.BooleanToken;
import oracle.xml.xquery.tokens.FullNodeToken;
import oracle.xml.xquery.tokens.Identifier;
import oracle.xml.xquery.tokens.QNameToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.tokens.URIToken;
import oracle.xml.xquery.types.XQueryTypeProfile;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/***
 *
 *  A  token that represents an document node in the advanced store.
 *
 ***/
final class AdvStoreDocumentToken extends AdvStoreFullNodeToken implements FullNodeToken
{
    private URIToken m_baseUri;
    private URIToken m_docUri;
    /**
     * Grows as AdvSource adds and closes children: one per direct child plus each closed child's
     * own size.
     */
    private int m_size;
    /**
     * First child, or null for an empty document.
     */
    AdvStoreNodeToken m_first;

    public AdvStoreDocumentToken(AdvSource source, URIToken baseUri, URIToken docUri) throws XQueryException {
        super(source, (QNameToken)null, null, null);
        m_baseUri = baseUri;
        m_docUri = docUri;
    }


    public short getBeginKind() {
	return 20482;
    }

    public String toString() {
        return "[FNDOCUMENT "  +
	    (m_baseUri != null ? m_baseUri.toString() : "") +
	    ", "+
	    (m_docUri != null ? m_docUri.toString() : "") +
	    ", "+
	    m_pos +
	    " ]";
    }

    AdvStoreNodeToken getFirstContent() {
	return m_first;
    }
    void setFirstContent(AdvStoreNodeToken lc) {
	m_first = lc;
    }

    public int getSize() {
	return m_size;
    }
    public void setSize(int s) {
	m_size = s;
    }

    private class AdvDocumentIterator extends GenericIterator implements BeginDocumentToken
    {
        final private static byte ST_DONE  = 0;
        final private static byte ST_BEGIN = 1;
        final private static byte ST_CHILDREN = 2;
        final private static byte ST_DOCUMENT_ELEMENT = 3;

        /**
         * m_curr is the child being emitted, and m_docElem is the open token stream of an element
         * child during recursive expansion.
         */
        int m_state;
        AdvStoreNodeToken m_curr;

        final boolean m_recursive;
        TokenIterator m_docElem;

        public AdvDocumentIterator(boolean recursive) {
	    super(null, null);
	    m_recursive = recursive;
        }

        public TokenIterator clone(CloningContext ctx) {
            return new AdvDocumentIterator(m_recursive);
        }


        public final void open() throws XQueryException {
            super.open();
            m_state = ST_BEGIN;
        }

        public final void close() throws XQueryException {
	    super.close();
            m_state = ST_DONE;
        }

        public Token fetchNext() throws XQueryException
        {
            // The loop lets a state change, such as opening an element stream or finishing one, go
            // on to produce a token in the same call.
            boolean loop = true;

            while (loop) {
                AdvStoreNodeToken curr;

                switch (m_state) {
                case ST_BEGIN:
                    m_state = ST_CHILDREN; // go to next state
                    // Restarting from m_first on every open lets the same iterator replay the
                    // children.
                    m_curr = m_first;
                    return this;

                case ST_CHILDREN:
                    if (m_curr != null) {
                        curr = m_curr;
                        // Only element children are expanded; text, comment and other children,
                        // and every child when not recursive, are returned as single tokens.
                        if (m_recursive &&
                            curr instanceof AdvStoreElementToken) {
                            m_docElem = ((AdvStoreElementToken)curr).getSource(true);
                            m_docElem.open();
                            m_state = ST_DOCUMENT_ELEMENT;
                        } else {
                            m_curr = (AdvStoreNodeToken)m_curr.getRight();
                            return curr;
                        }
                    } else {
                        m_state = ST_DONE;
                        return BasicTokenFactory.INSTANCE.createEndDocument();
                    }
                    break;
                case ST_DOCUMENT_ELEMENT:
                    final Token t = m_docElem.next();
                    // When the element stream is exhausted it is closed and emission moves to the
                    // next sibling in the same call.
                    if (t == null) {
                        m_docElem.close();
                        m_state = ST_CHILDREN;
                        m_curr = (AdvStoreNodeToken)m_curr.getRight();
                    } else {
                        return t;
                    }
                    break;
                case ST_DONE:
                default:
                    // Once done, every call returns null until open sets the state back to BEGIN.
                    loop = false;
                    break;
                }
            }
            return null;
        }

	public URIToken getBaseURI() {
	    return m_baseUri;
	}

	public URIToken getDocumentURI() {
	    return m_docUri;
	}

	public Identifier getID() {
	    return AdvStoreDocumentToken.this.getID();
	}
	public BooleanToken getNilled() {
	    return AdvStoreDocumentToken.this.getNilled();
	}
	public short getKind() {
	    return 20482;
	}
	public QNameToken getTypeQName() {
	    return AdvStoreDocumentToken.this.getTypeQName();
	}
	public XQueryTypeProfile getTypeProfile() {
	    return AdvStoreDocumentToken.this.getTypeProfile();
	}
	public Token materialize() {
	    return this;
	}
    }

    /**
     * A new iterator per call, so separate readers each keep their own position.
     */
    final public TokenIterator getSource(boolean recursive) {
	return new AdvDocumentIterator(recursive);
    }
}
