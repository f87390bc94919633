package oracle.adfinternal.model.dvt.util.transform;

import oracle.javatools.annotations.Concealed;

/**
 * This class represents the key for a QDRLite cache hash
 */
@Concealed
public class QDRCacheKey {

 /**
  * Equality and hash delegate to this QDR, so it must be set before the key is stored or looked up
  * in a hash. Changing it with setKeyValues while stored changes the hash.
  */
 private QDRLite m_qdr = null;

 public QDRCacheKey() {}

 public QDRCacheKey(QDRLite qdr) {
     this();
     setKeyValues(qdr);
 }

 public void setKeyValues(QDRLite qdr) {
    m_qdr = qdr;
 }

 public Object clone() {
     // The copy shares the same QDRLite instance.
     return new QDRCacheKey(m_qdr);
 }

 /**
   * Two keys are equal if their QDRs are equal.
   */
 public boolean equals(Object key) {
     if (key instanceof QDRCacheKey) {
        QDRCacheKey ck = (QDRCacheKey)key;
        return m_qdr.equals(ck.m_qdr);
     }

     return false;
  }

  public int hashCode() {
    return m_qdr.hashCode();
  }

}
