/*
 * Names one node of an OXQXBDataSourceImpl as an Xobj plus position: 0 for the Xobj, 1 for its
 * value text, higher for text after it. allocateTempCur and dealocateTempCur must be called in
 * pairs because they enter and exit the Xobj's locale around a temp Cur set to that position.
 * Ordering first compares data sources, then document positions, and equals holds exactly when
 * that comparison yields 0.
 */
package org.apache.xmlbeans.impl.store;

import oracle.xml.xquery.store.DataSource;
import oracle.xml.xquery.store.DataSourceIdManager;
import oracle.xml.xquery.tokens.Identifier;

import org.apache.xmlbeans.XmlObject;

public class OXQXBIdentifierImpl implements Identifier
{
  private OXQXBDataSourceImpl _dataSource;
  private Xobj _xobj;
  private int _pos;

  OXQXBIdentifierImpl (OXQXBDataSourceImpl dataSource, Xobj xobj, int pos)
  {
    _dataSource = dataSource;
    _xobj = xobj;
    _pos = pos;
  }

  Xobj getXobj() {
    return _xobj;
  }

  int getPos() {
    return _pos;
  }

  Cur allocateTempCur() {
    _xobj.locale().enter();
    Cur cur =  _xobj.tempCur();
    cur._pos = _pos;
    return cur;
  }

  void dealocateTempCur(Cur cur) {
    cur.release();
    _xobj.locale().exit();
  }


  public XmlObject getXmlObject()
  {
    // Only pos 0 names the Xobj itself; text positions have no XmlObject and give null.
    if (_pos == 0) {
      return _xobj.getObject();
    } else {
      return null;
    }
  }

  public DataSource getDataSource()
  {
    return _dataSource;
  }

  public int getLocalValue()
  {
    _dataSource.updateXobjIdetifiersIfNeeded();

    throw new RuntimeException("NYI");
  }

  @Override
  public final boolean equals (Object other)
  {
    if (other instanceof Identifier)
      return compareTo((Identifier)other) == 0;
    else
      return false;
  }

  @Override
  public int compareTo(Identifier cid)
  {
    // A nonzero result means the identifiers come from different data sources, and that result is
    // returned as it stands.
    int dc = DataSourceIdManager.compareDataSources(this, cid);

    if (dc != 0) {
      return dc;
    }

    // Equal data sources are taken to mean the other identifier is also of this type.
    OXQXBIdentifierImpl other = (OXQXBIdentifierImpl) cid;

    int result;

    try {
      // Both locales are entered, this one outer and the other inner, so comparePosition sees both
      // Curs inside their locales.
      _xobj.get_locale().enter();
      Cur cur = _xobj.tempCur();
      cur._pos = _pos;

      try {
        other._xobj.get_locale().enter();
        Cur otherCur = other._xobj.tempCur();
        otherCur._pos = other._pos;
        result = cur.comparePosition(otherCur);
      } finally {
        other._xobj.get_locale().exit();
      }
    } finally {
      _xobj.get_locale().exit();
    }

    return result;
  }
}
