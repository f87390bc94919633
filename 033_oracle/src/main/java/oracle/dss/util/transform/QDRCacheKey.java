package oracle.dss.util.transform;

import oracle.javatools.annotations.Concealed;

/**
 * @undocumented
 * Cache key wrapping a query descriptor; equality and hash code are
 * those of the wrapped <code>QDRLite</code>.
 * @see     QDRLite
 */

@Deprecated
@Concealed
public class QDRCacheKey
{
  protected QDRLite m_qdr = null;

  public QDRCacheKey() {}

  public QDRCacheKey(QDRLite qdr)
  {
    this();
    setKeyValues(qdr);
  }

  public void setKeyValues(QDRLite qdr)
  {
    m_qdr = qdr;
  }

  @Override public Object clone()
  {
    // The new key shares the same descriptor object rather than copying it.
    return new QDRCacheKey(m_qdr);
  }

  @Override
  public boolean equals(Object key)
  {
    if (key instanceof QDRCacheKey) {
      QDRCacheKey ck = (QDRCacheKey)key;
      // Needs a key value set first; a key made with the no-argument constructor and never set
      // fails on equals and hashCode.
      return m_qdr.equals(ck.m_qdr);
    }
    return false;
  }

  @Override
  public int hashCode()
  {
    return m_qdr.hashCode();
  }
}
