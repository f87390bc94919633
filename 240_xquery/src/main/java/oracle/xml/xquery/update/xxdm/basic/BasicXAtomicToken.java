/*
 * Wraps one atomic value as an update-model token whose update kind goes to the superclass; the
 * type QName and type profile come straight from the wrapped value, while setType maps the value
 * to an XQuery type through the context. getXKind always reports 0.
 */
package oracle.xml.xquery.update.xxdm.basic;

import oracle.xml.xquery.tokens.AtomicToken;
import oracle.xml.xquery.tokens.QNameToken;
import oracle.xml.xquery.types.XQueryType;
import oracle.xml.xquery.types.XQueryTypeProfile;
import oracle.xml.xquery.update.xxdm.XAtomicToken;
import oracle.xml.xquery.update.xxdm.XToken;
import oracle.xml.xquery.xdbc.Context;

class BasicXAtomicToken extends BasicXToken implements XAtomicToken {
  private AtomicToken m_value;


  BasicXAtomicToken(AtomicToken valueIn, int dmuKindIn) {
    super(dmuKindIn);
    m_value = valueIn;
  }


  @Override
  protected void setType(Context context) {
    XQueryType xqt;

    // Looks up the value's XQuery type through the context's token type mapper; if no type is
    // mapped, it throws with the value's type QName as the message.
    xqt = context.getTokenTypeMapper().getXQueryType(m_value);
    if (xqt == null)
      throw new IllegalStateException(m_value.getTypeQName().canonicalString());
    // Stores the changed-item form of the mapped type, not the mapped type itself.
    m_type = XQueryType.changedItemOf(xqt);
  }


  @Override
  public QNameToken getTypeQName() { return m_value.getTypeQName(); }

  @Override
  public XQueryTypeProfile getTypeProfile() { return m_value.getTypeProfile(); }

  @Override
  public int getXKind() { return 0; }

  @Override
  public AtomicToken getValue() { return m_value; }


  @Override
  public String toString() {
    StringBuilder sb;

    sb = new StringBuilder();
    sb.append('[').append(XToken.XKind.toString(getXKind()));
    sb.append(' ').append(XToken.UpdateKind.toString(getUpdateKind()));
    // The value part is left out when the value is null, so the output holds only the two kind
    // names inside brackets.
    if (m_value != null)
      sb.append(' ').append(m_value.toString());
    sb.append(']');
    return sb.toString();
  }

}
