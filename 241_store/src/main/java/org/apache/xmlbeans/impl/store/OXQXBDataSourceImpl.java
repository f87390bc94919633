/*
 * Exposes an XmlBeans store subtree as an XQuery data source, starting from a root Xobj and
 * position taken from a cursor. Nodes are named by identifiers that pair an Xobj with a position.
 * These identifiers are cached in three maps, and the maps are cleared whenever the locale's
 * _versionAll no longer matches the saved version. Each public navigation method locks the locale
 * unless it is noSync, then calls a __ helper that reads Xobj links through a temp Cur from the
 * identifier. Sibling and first-child results skip comments and whitespace-only text when the
 * matching infoset flag is false.
 */
package org.apache.xmlbeans.impl.store;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.runtime.util.TokenBuffer;
import oracle.xml.xquery.store.AbstractDataSource;
import oracle.xml.xquery.store.DataSourceIdManager;
import oracle.xml.xquery.tokens.BasicTokenFactory;
import oracle.xml.xquery.tokens.Identifier;
import oracle.xml.xquery.tokens.NodeToken;
import oracle.xml.xquery.util.StringTools;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

import org.apache.xmlbeans.XmlCursor;
import org.apache.xmlbeans.XmlObject;
import org.apache.xmlbeans.impl.common.XmlLocale;

/**
 * This class implements a DataSource backed by the XmlBeans Store.
 */
public class OXQXBDataSourceImpl extends AbstractDataSource {

  /**
   * The locale's _versionAll as of the last cache reset; it starts at 0 until saveLocaleVersion
   * first runs.
   */
  private long _localeVersion;
  /**
   * Where getTokenIterator and getFirstNode start; fixed at construction and never changed.
   */
  private Xobj _rootXobj;
  private int _pos;

  /**
   * One cache per position kind, so asking twice for the same Xobj and kind returns the same
   * identifier object until the store changes.
   */
  private final Map<Xobj, OXQXBIdentifierImpl> _xobjToIdentifier;
  private final Map<Xobj, OXQXBIdentifierImpl> _valueXobjToIdentifier;
  /**
   * Keyed by Xobj alone, so every pos above 1 for one Xobj shares one entry, and the identifier
   * created first keeps its pos.
   */
  private final Map<Xobj, OXQXBIdentifierImpl> _afterXobjToIdentifier;

  /**
   * When false, getFirstChild, getNextSibling and getPreviousSibling pass over whitespace-only
   * text or comments.
   */
  private boolean _infosetWhitespace;
  private boolean _infosetComments;

  OXQXBDataSourceImpl (DataSourceIdManager manager, int id, XmlObject xmlobj, boolean infosetWhitespace, boolean infosetComments)
  {
    super(manager,id);

    // The cursor is only a way to read the starting Xobj and pos; it is disposed as soon as they
    // are copied.
    Cursor cur = (Cursor)xmlobj.newCursor();
    Locale l = cur.locale();

    // The position is read under the locale's monitor when the locale is synchronized, so another
    // thread cannot move the store meanwhile.
    if (l.sync()) {
      synchronized (l) {
        __initRootAndPos(cur);
      }
    } else {
      __initRootAndPos(cur);
    }

    cur.dispose();

    _xobjToIdentifier = new HashMap<Xobj,OXQXBIdentifierImpl>();
    _valueXobjToIdentifier = new HashMap<Xobj,OXQXBIdentifierImpl>();
    _afterXobjToIdentifier = new HashMap<Xobj,OXQXBIdentifierImpl>();
    _infosetWhitespace = infosetWhitespace;
    _infosetComments = infosetComments;
  }

  OXQXBDataSourceImpl (DataSourceIdManager manager, int id, Cur cur, boolean infosetWhitespace, boolean infosetComments)
  {
    super(manager,id);
    // Unlike the XmlObject constructor, this copies the Cur's fields directly without entering the
    // locale; the caller keeps ownership of the Cur.
    _rootXobj = cur._xobj;
    _pos = cur._pos;
    _xobjToIdentifier = new HashMap<Xobj,OXQXBIdentifierImpl>();
    _valueXobjToIdentifier = new HashMap<Xobj,OXQXBIdentifierImpl>();
    _afterXobjToIdentifier = new HashMap<Xobj,OXQXBIdentifierImpl>();
    _infosetWhitespace = infosetWhitespace;
    _infosetComments = infosetComments;
  }


  BasicTokenFactory getTokenFactory()  {
    return BasicTokenFactory.INSTANCE;
  }

  private final void __initRootAndPos(Cursor cur)
  {
    // The temp Cur is taken and released between enter and exit, and only its xobj and pos
    // survive.
    cur.locale().enter();

    Cur temp = cur.tempCur();
    _rootXobj = temp._xobj;
    _pos = temp._pos;

    temp.release();

    cur.locale().exit();
  }

  void saveLocaleVersion() {
    _localeVersion = _rootXobj._locale._versionAll;
  }

  boolean hasBeenModified() {
    // Any store change that bumps _versionAll makes this true until saveLocaleVersion runs again.
    return (_localeVersion != _rootXobj._locale._versionAll);
  }

  void updateXobjIdetifiersIfNeeded() {
    assumeXobjIdentifierMapping();
  }

  // pos 0 is the xobj itself, pos 1 its value text, anything else the text after it
  OXQXBIdentifierImpl getIdentifierForXobj(Xobj xo, int pos)
  {
    assert(xo != null);

    // Runs before any lookup so an identifier cached before a store change is never handed out
    // afterwards.
    assumeXobjIdentifierMapping();

    OXQXBIdentifierImpl id;

    if (pos == 0) {
      id = _xobjToIdentifier.get(xo);

      if (id == null) {
        id = new OXQXBIdentifierImpl(this, xo, pos);
        _xobjToIdentifier.put(xo, id);
      }
    } else
    if (pos == 1) {
      id = _valueXobjToIdentifier.get(xo);

      if (id == null) {
        id = new OXQXBIdentifierImpl(this, xo, pos);
        _valueXobjToIdentifier.put(xo, id);
      }
    } else {
      id = _afterXobjToIdentifier.get(xo);

      if (id == null) {
        id = new OXQXBIdentifierImpl(this, xo, pos);
        _afterXobjToIdentifier.put(xo, id);
      }
    }

    return id;
  }

  private void assumeXobjIdentifierMapping()
  {
    // Only clears and re-saves on a version mismatch, so unchanged stores keep their cached
    // identifiers.
    if (hasBeenModified()) {
      _xobjToIdentifier.clear();
      _valueXobjToIdentifier.clear();
      _afterXobjToIdentifier.clear();

      saveLocaleVersion();
    }
  }

  public static OXQXBDataSourceImpl createDataSource(DataSourceIdManager manager, XmlObject xmlobj)
    throws XQueryException
  {
    // Both infoset flags default to true, keeping comments and whitespace text visible.
    return createDataSource(manager,xmlobj,true,true);
  }

  public static OXQXBDataSourceImpl createDataSource(DataSourceIdManager manager, XmlObject xmlobj, boolean infosetWhitespace, boolean infosetComments)
    throws XQueryException
  {
    // manager.create() supplies the new source's id.
    return new OXQXBDataSourceImpl(manager,manager.create(), xmlobj, infosetWhitespace, infosetComments);
  }

  public static OXQXBDataSourceImpl createDataSource(DataSourceIdManager manager, Cur cur)
    throws XQueryException
  {
    return new OXQXBDataSourceImpl(manager,manager.create(), cur, true, true);
  }

  public static OXQXBDataSourceImpl createDataSource(DataSourceIdManager manager, XmlCursor xmlcur)
    throws XQueryException
  {
    // The constructor copies xobj and pos from this Cur, so releasing it right after construction
    // is allowed.
    Cur cur = ((Cursor)xmlcur).tempCur();
    OXQXBDataSourceImpl result = createDataSource(manager,cur);
    cur.release();
    return result;
  }

  public TokenIterator getTokenIterator()
    throws XQueryException
  {
    return new OXQXBTokenIteratorImpl(this, _rootXobj, _pos, true);
  }

  public TokenIterator getIterator() throws XQueryException
  {
    return getTokenIterator();
  }

  public NodeToken getNode(Identifier id) throws XQueryException
  {
    OXQXBIdentifierImpl ci = (OXQXBIdentifierImpl)id;
    Xobj xo = getXobjForIdentifier(id);

    if (xo == null) {
      return null;
    }

    // Any pos above 0 names value text or text after the Xobj, whatever the Xobj's own kind, so it
    // becomes a text token.
    if (ci.getPos() > 0) {
      // a text value xobj node
      return new OXQXBTokenImpl.TextXobjOXQXBTokenImpl(this,xo,ci.getPos());
    }

    switch (xo.kind()) {
      case Cur.ROOT:
      case Cur.ATTR:
      {
        // A root or attribute is materialized by running a token iterator over it and buffering
        // every token, opening and closing the iterator around addAll.
        TokenIterator ti = new OXQXBTokenIteratorImpl(this,
          getXobjForIdentifier(id), getPosXobjForIdentifier(id),true);
        TokenBuffer buff = new TokenBuffer();

        ti.open();
        buff.addAll(ti);
        ti.close();

        return this.getTokenFactory().createFullNode(buff, 10000, id);
      }
      case Cur.ELEM:
        return new OXQXBTokenImpl.FullNodeXobjOXQXBTokenImpl(this,xo);
      case Cur.PROCINS:
      case Cur.COMMENT:
        return new OXQXBTokenImpl.NodeXobjOXQXBTokenImpl(this,xo);
      case Cur.TEXT:
        return new OXQXBTokenImpl.TextXobjOXQXBTokenImpl(this,xo,ci.getPos());
      default:
        throw new IllegalStateException("unexpected xobj type "+ xo.kind());
    }
  }

  public List<Identifier> getAttributes(Identifier id)
  {
    Xobj xo = getXobjForIdentifier((OXQXBIdentifierImpl) id);

    List<Identifier> result = new ArrayList<Identifier>();

    // Attributes come first in the sibling chain, so the loop ends at the first non-attribute.
    for (xo = xo.firstAttr(); xo != null; xo = xo._nextSibling)
    if (xo.is_attribute())
    {
      QName qname = xo.getQName();

      String pf = qname.getPrefix();
      String ln = qname.getLocalPart();

      // Namespace declarations are left out: xmlns="u" has an empty prefix and local name xmlns,
      // and xmlns:p="u" has prefix xmlns.
      if (( "".equals(pf) && "xmlns".equals(ln)) || "xmlns".equals(pf)) {
        continue; // we ignore those
      }

      result.add(getIdentifierForXobj(xo, 0));
    } else {
      break;
    }

    return result;
  }


  private Xobj getXobjForIdentifier(Identifier id)
  {
    if (!(id instanceof OXQXBIdentifierImpl)) {
      throw new IllegalArgumentException("Unknown Identifier implementation.");
    }

    return ((OXQXBIdentifierImpl)id).getXobj();
  }

  private int getPosXobjForIdentifier(Identifier id)
  {
    if (!(id instanceof OXQXBIdentifierImpl)) {
      throw new IllegalArgumentException("Unknown Identifier implementation.");
    }

    return ((OXQXBIdentifierImpl)id).getPos();
  }

  public Identifier getFirstNode() throws XQueryException
  {
    return getIdentifierForXobj(_rootXobj,0);
  }

  @Override
  public OXQXBIdentifierImpl getFirstChild(Identifier cid)
  {
    OXQXBIdentifierImpl ci = (OXQXBIdentifierImpl)cid;
    XmlLocale l = ci.getXobj().get_locale();

    OXQXBIdentifierImpl res;

    // noSync locales are navigated without taking the monitor; otherwise the locale object is the
    // lock.
    if (l.noSync()) {
      res = __getFirstChild(ci);
    } else {
      synchronized (l) {
        res = __getFirstChild(ci);
      }
    }

    // Only the first result is tested here; getNextSibling keeps looping past any further skipped
    // nodes.
    if (res != null && skip(res)) {
      res = (OXQXBIdentifierImpl)getNextSibling(res);
    }

    return res;
  }

  private final boolean skip(OXQXBIdentifierImpl ci)
  {
    return (!_infosetComments && isComment(ci)) ||
      (!_infosetWhitespace && isWhitespace(ci)) ;
  }

  private final boolean isWhitespace(OXQXBIdentifierImpl ci)
  {
    Xobj xo = ci.getXobj();

    // Text is recognized either by a pos above 0 or by a TEXT-kind Xobj at pos 0.
    if ( ci.getPos() > 0  || xo.kind() == Cur.TEXT) {
      // getChars reads from pos to the end of that text, and getString uses the offset and count
      // it left in the locale's _offSrc and _cchSrc.
      String s = (CharUtil.getString(xo.getChars(ci.getPos(), -1), xo._locale._offSrc, xo._locale._cchSrc));
      return StringTools.onlyWhites(s);
    }

    return false;
  }

  private final boolean isComment(OXQXBIdentifierImpl ci)
  {
    Xobj xo = ci.getXobj();
    // A COMMENT Xobj at a pos above 0 names the text after the comment, not the comment itself.
    return xo.kind() == Cur.COMMENT && ci.getPos() == 0;
  }

  public OXQXBIdentifierImpl __getFirstChild(OXQXBIdentifierImpl ci)
  {
    Cur cur = ci.allocateTempCur();
    try {

      int k = cur.kind();
      // Only roots and elements have children.
      if (k != Cur.ROOT && k != Cur.ELEM) {
        return null;
      }

      Xobj xo = cur._xobj;

      // When the DOM first-child pointer is usable, it is the answer directly, including null for
      // no children.
      if (xo.isFirstChildPtrDomUsable())
      {
        return xo._firstChild==null ?
          null : getIdentifierForXobj(xo._firstChild, 0);
      }

      // With attributes present, the first real child follows the last attribute: either the
      // attribute's next sibling or the text after it.
      if (cur.toLastAttr())
      {
        Xobj attr = cur._xobj;

        if (attr.isNextSiblingPtrDomUsable())
        {
          return attr._nextSibling == null ?
            null : getIdentifierForXobj(attr._nextSibling, 0);
        }
        if (attr.isCharNodesAfterUsable())
        {
          return getIdentifierForXobj(attr, attr.posAfter());
        }
      }
      // Reached with no attributes, or when neither of the last attribute's links is usable; the
      // first child is then the element's value text at pos 1.
      if (!xo.isCharNodesValueUsable())
      {
        return null;
      }

      return getIdentifierForXobj(xo, 1);
    } finally {
      ci.dealocateTempCur(cur);
    }
  }

  public Identifier getNextSibling(Identifier cid)
  {
    OXQXBIdentifierImpl ci = (OXQXBIdentifierImpl)cid;
    XmlLocale l = ci.getXobj().get_locale();

// Repeats until a node that passes skip is found or the siblings run out; each step takes the lock
// anew.
do {
    if (l.noSync()) {
      ci = __getRightSibling(ci);
    } else {
      synchronized (l) {
        ci = __getRightSibling(ci);
      }
    }

} while (ci != null && skip(ci));

    return ci;
  }

  public OXQXBIdentifierImpl __getRightSibling(OXQXBIdentifierImpl ci)
  {
    Cur cur = ci.allocateTempCur();

    try {
      int k = cur.kind();
      Xobj xo;

      // Negative kinds, roots and attributes have no right sibling in this model.
      if (k < 0 || k == Cur.ROOT || k == Cur.ATTR) {
        return null;
      }

      xo = cur._xobj;

      switch (k) {
        case Cur.TEXT:
          // Value text sits before all child Xobjs, so its right sibling is the first child; a
          // TEXT Xobj at pos 0 gets null.
          if (cur._pos == 1) {
            // value, try first child
            return xo._firstChild == null ? null :
                getIdentifierForXobj(xo._firstChild, 0);
          } else if (cur._pos > 1) {
            // Text after xo is followed by xo's next sibling Xobj.
            xo = xo._nextSibling;

            if (xo == null) {
              return null;
            }

            return getIdentifierForXobj(xo, 0);
          }
          return null;

        case Cur.COMMENT:
        case Cur.PROCINS:
        case Cur.ELEM:

          // Prefers the DOM next-sibling pointer; otherwise the following text, at posAfter, is
          // the sibling.
          if (xo.isNextSiblingPtrDomUsable()) {
            return xo._nextSibling == null ? null :
                getIdentifierForXobj(xo._nextSibling, 0);
          }

          if (xo.isCharNodesAfterUsable()) {
            return getIdentifierForXobj(xo, xo.posAfter());
          }
          return null;

        default:
          return null;
      }
    } finally {
      ci.dealocateTempCur(cur);
    }
  }

  public Identifier getPreviousSibling(Identifier cid)
  {
    OXQXBIdentifierImpl ci = (OXQXBIdentifierImpl)cid;
    XmlLocale l = ci.getXobj().get_locale();

    do {
      if (l.noSync()) {
        ci = __getLeftSibling(ci);
      } else {
        synchronized (l) {
          ci = __getLeftSibling(ci);
        }
      }

    } while (ci != null && skip(ci));

    return ci;
  }

  public OXQXBIdentifierImpl __getLeftSibling(OXQXBIdentifierImpl ci)
  {
    Cur cur = ci.allocateTempCur();

    try {
      int k = cur.kind();
      Xobj xo;

      // Same exclusions as __getRightSibling.
      if (k < 0 || k == Cur.ROOT || k == Cur.ATTR) {
        return null;
      }

      xo = cur._xobj;

      switch (k) {
        case Cur.TEXT:
          // Value text is always first; text after a non-attribute xobj has that xobj as its left sibling.
          if (cur._pos == 1) {
            return null;
          } else if (cur._pos > 1) {
            return xo.is_attribute() ? null : getIdentifierForXobj(xo, 0);
          }
          return null;

        case Cur.COMMENT:
        case Cur.PROCINS:
        case Cur.ELEM:

          // walk the parent's children until the one before this node
          OXQXBIdentifierImpl parent = getParent(ci);
          if (parent == null) {
            return null;
          }
          // There is no backward link, so the parent's children are walked forward until one's
          // next sibling equals ci. If ci is the first child it never matches and null results.
          // These public calls lock the locale again, which Java monitors allow.
          OXQXBIdentifierImpl first = getFirstChild(parent);

          if (first == null) {
            return null;
          }

          do {
            OXQXBIdentifierImpl n = (OXQXBIdentifierImpl)getNextSibling(first);

            // equals compares document positions through compareTo, not object identity.
            if (n != null && n.equals(ci)) {
              return first;
            }

            first = n;

          } while (first != null);

          return null;

        default:
          return null;
      }
    } finally {
      ci.dealocateTempCur(cur);
    }
  }



  @Override
  public OXQXBIdentifierImpl getParent(Identifier cid)
  {
    OXQXBIdentifierImpl ci = (OXQXBIdentifierImpl)cid;
    XmlLocale l = ci.getXobj().get_locale();

    if (l.noSync()) {
      return __getParent(ci);
    } else {
      synchronized (l) {
        return __getParent(ci);
      }
    }
  }

  public OXQXBIdentifierImpl __getParent(OXQXBIdentifierImpl ci)
  {
    Cur cur = ci.allocateTempCur();

    try {
      int k = cur.kind();
      Xobj xo;

      // A root has no parent; negative kinds return null too.
      if (k < 0 || k == Cur.ROOT) {
        return null;
      }

      xo = cur._xobj;

      switch (k) {
        case Cur.ELEM:
        case Cur.COMMENT:
        case Cur.PROCINS:
        // Attributes report their owning element, like ordinary children.
        case Cur.ATTR:

          return xo._parent == null ? null : getIdentifierForXobj(xo._parent, 0);

        case Cur.TEXT:

          // Value text at pos 1 belongs to xo itself, while text after xo at a higher pos shares
          // xo's parent.
          if (cur._pos == 1) {
            return getIdentifierForXobj(xo, 0);
          } else if (cur._pos > 1) {
            return xo._parent == null ? null : getIdentifierForXobj(xo._parent, 0);
          }

          return null;

        default:
          return null;
      }
    } finally {
      ci.dealocateTempCur(cur);
    }
  }

  final boolean preserveSignifigantWhitespace() {
    // Exposes the whitespace flag, which the navigation code here reads from the field directly.
    return _infosetWhitespace;
  }

  final boolean preserveComments() {
    return _infosetComments;
  }
}
