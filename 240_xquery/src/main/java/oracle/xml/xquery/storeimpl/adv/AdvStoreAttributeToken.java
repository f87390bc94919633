/*
 * Attribute node of the store, holding a name, a type profile, an optional infoset type name and a
 * list of atomic values. getSource replays it as a token stream: the iterator emits itself as the
 * begin-attribute token, then each stored value in order, then an end-attribute token. The
 * iterator reads the enclosing node's fields on each call instead of copying them.
 */
package oracle.xml.xquery.storeimpl.adv;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.iterators.GenericIterator;
import oracle.xml.xquery.runtime.util.CloningContext;
import oracle.xml.xquery.tokens.AtomicToken;
import oracle.xml.xquery.tokens.BasicTokenFactory;
import oracle.xml.xquery.tokens.BeginAttributeToken;
import oracle.xml.xquery.tokens.BooleanToken;
import oracle.xml.xquery.tokens.FullNodeToken;
import oracle.xml.xquery.tokens.Identifier;
import oracle.xml.xquery.tokens.QNameToken;
import oracle.xml.xquery.tokens.StringToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.types.XQueryTypeProfile;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/***
 * 
 *  A  token that represents an attribute in the advanced store.
 *
 ***/
public class AdvStoreAttributeToken extends AdvStoreFullNodeToken implements FullNodeToken
{
  /**
   * Infoset type name, or null; setType always clears it.
   */
  StringToken m_infosetType;
  /**
   * Stored atomic values; null until the first addValue, and grows by one per addValue.
   */
  AtomicToken[] m_value;
  public AdvStoreAttributeToken(AdvSource source, QNameToken qname, XQueryTypeProfile tp, StringToken infosetType) throws XQueryException
  {
    super(source, qname, tp, null);
    m_infosetType=infosetType;
  }

    public short getBeginKind() {
	return 20481;
    }

    /**
     * After a type change the old infoset type name no longer applies, so getInfosetType returns
     * null from then on.
     */
    public void setType(final XQueryTypeProfile tp) {
        super.setType(tp);
	m_infosetType = null;
    }

    public StringToken getInfosetType() {
	return m_infosetType;
    }

    void addValue(AtomicToken value) {
	m_value = copyAndAdd(m_value, value);
    }
    /**
     * With no values, the iterator goes straight from its begin token to the end-attribute token.
     */
    void clearValue() {
	m_value = null;
    }
    AtomicToken[] getValue() {
	return m_value;
    }

  public String toString()
  {
      return "[FNATTRIBUTE "  +
	  getQName().toString() +
	  (getTypeQName() != null ? ", " + getTypeQName().toString() : "") +
	  (getID() != null ? ", " + getID().toString() : "") + ']';
  }

    public TokenIterator getSource(boolean recursive)
    {
	return new AdvAttributeIter();
    }

    //Iterator over the attribute that also serves as
    //its begin-attribute token
    private class AdvAttributeIter extends GenericIterator implements BeginAttributeToken
    {
	public AdvAttributeIter() {
	    super(null, null);
	}

	/**
	 * The clone starts fresh and does not copy this iterator's position.
	 */
	public TokenIterator clone(CloningContext ctx) {
	    return new AdvAttributeIter();
	}

	public final void open() throws XQueryException {
	    super.open();
	    m_state = ST_BEGIN;
	}

	public final void close() throws XQueryException {
	    super.close();
	    m_state = ST_DONE;
	}

	/**
	 * States run BEGIN, VALUE, DONE. Example with two stored values: the begin token (this), value
	 * 1, value 2, end attribute, then null on every later call until open resets the state.
	 */
	public Token fetchNext() {
	    switch (m_state) {
	    case ST_BEGIN:
		m_state = ST_VALUE; // go to next state
		m_valueIdx = 0;
		return this;
	    case ST_VALUE:
		// m_value and its length are read on every call, so values added before the stream ends
		// are still emitted.
		if (m_value != null && m_valueIdx < m_value.length) {
		    return m_value[m_valueIdx++];
		} else {
		    m_state = ST_DONE;
		    return BasicTokenFactory.INSTANCE.createEndAttribute();
		}
	    default:
		return null;
	    }
	} 

	public StringToken getInfoSetTypeName() {
	    return m_infosetType;
	}

	public QNameToken getQName() {
	    return AdvStoreAttributeToken.this.getQName();
	}
	public Identifier getID() {
	    return AdvStoreAttributeToken.this.getID();
	}
	public BooleanToken getNilled() {
	    return AdvStoreAttributeToken.this.getNilled();
	}
	public short getKind() {
	    return 20481;
	}
	public QNameToken getTypeQName() {
	    return AdvStoreAttributeToken.this.getTypeQName();
	}

	public XQueryTypeProfile getTypeProfile() {
	    return AdvStoreAttributeToken.this.getTypeProfile();
	}

	public Token materialize() {
	    return this;
	}

        public String toString()
	{
	    return "[ATTRIBUTE_ADV_ITER "  +
		getQName().toString() +
		(getTypeQName() != null ? ", " + getTypeQName().toString() : "") +
		(getID() != null ? ", " + getID().toString() : "") + " ]";
	}

	private static final byte ST_DONE  = 0;
	private static final byte ST_BEGIN = 1;
	private static final byte ST_VALUE = 2;
	
	int m_state;
	int m_valueIdx;
    }
}
