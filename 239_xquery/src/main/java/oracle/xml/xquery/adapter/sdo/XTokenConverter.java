/*
 * Turns an XQuery update-model token tree into an SDO data object. Each element, attribute and
 * atomic value carries its own update kind. The tree is walked recursively, and each node becomes
 * a start/end or simple-content event on the inherited loader m_loader. Each event is tagged SAME,
 * NEW or OLD according to the node's update kind and its parent's, so each call passes the parent
 * kind down. toString serializes the result as indented XML when an SDO context is reachable.
 */
package oracle.xml.xquery.adapter.sdo;

import com.bea.sdo.Options;
import com.bea.sdo.SDOContext;
import com.bea.sdo.impl.data.DataObjectBuilder;

import commonj.sdo.DataObject;
import commonj.sdo.helper.XMLDocument;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import oracle.xml.xquery.context.DataServicesExtension;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.exceptions.XQueryTypeException;
import oracle.xml.xquery.schema.XMLSchemaType;
import oracle.xml.xquery.tokens.BooleanToken;
import oracle.xml.xquery.tokens.QNameToken;
import oracle.xml.xquery.types.XQueryType;
import oracle.xml.xquery.types.XQueryTypeManager;
import oracle.xml.xquery.update.xxdm.XAtomicToken;
import oracle.xml.xquery.update.xxdm.XAttributeToken;
import oracle.xml.xquery.update.xxdm.XElementToken;
import oracle.xml.xquery.update.xxdm.XToken;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

// Update kinds used below: 0 not modified, 1 created, 2 modified, 3 deleted.
public class XTokenConverter extends TokenConverter {
  /**
   * Builds a converter with no datagraph holder, for use with startDataGraph and endDataGraph.
   */
  private XTokenConverter(SDOContext ctx, XQueryTypeManager typeManager) {
    super(ctx, typeManager, null);
  }

  /**
   * Builds a converter that loads into the given datagraph holder instead of opening a new
   * datagraph.
   */
  private XTokenConverter(SDOContext ctx, XQueryTypeManager typeManager, DataObject datagraphHolder) {
    super(ctx, typeManager, datagraphHolder);
  }

  /**
   * Returns pretty-printed SDO XML for the token when ctx carries a DataServicesExtension with a
   * non-null SDO context; otherwise, or if conversion or saving throws anything, returns
   * token.toString().
   */
  public static String toString(Context ctx, XToken token) {
    if (ctx != null) {
      Object extensionObj = ctx.getProductExtension();

      if (extensionObj instanceof DataServicesExtension) {
        DataServicesExtension extension = (DataServicesExtension) extensionObj;
        SDOContext sdoContext = extension.getSDOContext();

        if (sdoContext != null) {
          try {
            DataObject datagraph =
              convert(sdoContext, ctx.getTypeManager(), token);
            // Two-space indented pretty print; the XML declaration is also turned off below so
            // only the datagraph element is written.
            Options options = new Options();

            options.setSavePrettyPrint();
            options.setSaveIndent(2);

            StringWriter writer = new StringWriter();
            // The datagraph is wrapped in a root element named datagraph in the commonj.sdo
            // namespace.
            XMLDocument doc =
              sdoContext.getXMLHelper().createDocument(datagraph,
                                                       "commonj.sdo",
                                                       "datagraph");

            doc.setXMLDeclaration(false);
            sdoContext.getXMLHelper().save(doc, writer, options);
            return writer.toString();
          } catch (Exception ex) {
          }
        }
      }
    }

    return token.toString();
  }

  /**
   * Opens a fresh datagraph, converts the whole token tree into it, closes it, and returns the
   * root the loader built; startDataGraph must come before the walk and endDataGraph after.
   */
  public static DataObject convert(SDOContext ctx,
                                   XQueryTypeManager typeManager, XToken xItem) throws XQueryException {
    XTokenConverter converter = new XTokenConverter(ctx, typeManager);
    converter.startDataGraph();
    convert(xItem, converter);
    converter.endDataGraph();
    return converter.m_loader.retrieveRootDataObject();
  }

  /**
   * Variant that loads into an existing datagraph holder, so it calls neither startDataGraph nor
   * endDataGraph.
   */
  public static DataObject convert(SDOContext ctx,
                                   XQueryTypeManager typeManager, XToken xItem,
                                   DataObject datagraph) throws XQueryException {
    XTokenConverter converter =
      new XTokenConverter(ctx, typeManager, datagraph);
    convert(xItem, converter);
    return converter.m_loader.retrieveRootDataObject();
  }

  /**
   * Dispatches the root token by its XKind. The root has no real parent, so it gets a synthetic
   * parent kind: 2 (modified) when the token itself is created, modified or deleted, else 0.
   * Example: a created root element then gets Change NEW from convertUpdateKind, since the parent
   * kind is 2.
   */
  private static void convert(XToken token,
                              XTokenConverter converter) throws XQueryException {
    int parentUpdateKind = 0;

    switch (token.getUpdateKind()) {
    case 1:

      parentUpdateKind = 2;
      break;

    case 3:

      parentUpdateKind = 2;
      break;

    case 2:

      parentUpdateKind = 2;
      break;

    default:

      // Any unknown update kind also maps to 0 here; the token's own kind is rejected later when
      // it is converted.
      parentUpdateKind = 0;
      break;
    }

    // XKind: 0 atomic, 1 attribute, 2 element
    switch (token.getXKind()) {
    case 1:
      converter.convertAttribute((XAttributeToken) token, parentUpdateKind);

      break;

    case 0:
      converter.convertAtomic((XAtomicToken) token, parentUpdateKind);

      break;

    case 2:
      converter.convertElement((XElementToken) token, parentUpdateKind);

      break;

    default:
      throw new IllegalArgumentException(XToken.XKind.toString(token.getXKind()));
    }
  }

  /**
   * Looks up the element's schema type and fails with TYPE_NOT_FOUND if none is known. Simple
   * types are loaded as one simple value. An anyType element with no children and no attributes is
   * also loaded as simple content; any other complex element is built as a nested object.
   */
  private void convertElement(XElementToken token,
                              int parentUpdateKind) throws XQueryException {
    QNameToken typeQName = token.getTypeQName();
    XQueryType type = m_typeManager.findType(typeQName);

    if (type == null) {
      throw XQueryTypeException.TYPE_NOT_FOUND.create(new Object[] { typeQName });
    }

    if (type.isSimple()) {
      convertSimpleElement(token, parentUpdateKind);
    } else {
      if (((Object) XMLSchemaType.ANYTYPE).equals(typeQName) &&
          isEmpty(token.getChildren()) && isEmpty(token.getAttributes())) {
        convertSimpleElement(token, parentUpdateKind);
      } else {
        convertComplexElement(token, parentUpdateKind);
      }
    }
  }

  /**
   * Checks emptiness only through hasNext, then closes the iterator, so the caller can open the
   * same token's iterator again later.
   */
  private boolean isEmpty(TokenIterator iterator) throws XQueryException {
    iterator.open();

    boolean empty = !iterator.hasNext();
    iterator.close();

    return empty;
  }

  /**
   * Starts an element with a change from its own and its parent's kind. It then converts
   * attributes, child elements and typed atomic values, in that order. Each is given this
   * element's update kind as its parent kind, then the element is closed. Every child is cast to
   * XElementToken, so children must be elements.
   */
  private void convertComplexElement(XElementToken token,
                                     int parentUpdateKind) throws XQueryException {
    QNameToken qName = token.getQName();
    String ns = qName.getURI();
    String name = qName.getName();
    String prefix = m_map.get(ns);
    int updateKind = token.getUpdateKind();
    DataObjectBuilder.Change change =
      convertUpdateKind(updateKind, parentUpdateKind);

    m_loader.startElement(ns, name, prefix, change);

    TokenIterator itr = token.getAttributes();
    itr.open();

    while (itr.hasNext()) {
      convertAttribute((XAttributeToken) itr.next(), updateKind);
    }

    itr.close();
    itr = token.getChildren();
    itr.open();

    while (itr.hasNext()) {
      convertElement((XElementToken) itr.next(), updateKind);
    }

    itr.close();

    itr = token.getTypedValue();
    itr.open();

    while (itr.hasNext()) {
      convertAtomic((XAtomicToken) itr.next(), updateKind);
    }

    itr.close();
    m_loader.endElement();
  }

  /**
   * Elements pass their nilled token so a nilled element can load a null value.
   */
  private void convertSimpleElement(XElementToken token,
                                    int parentUpdateKind) throws XQueryException {
    loadSimpleContent(token.getQName(), token.getUpdateKind(),
                      token.getTypedValue(), DataObjectBuilder.Kind.ELEMENT,
                      parentUpdateKind, token.getNilled());
  }

  /**
   * Attributes pass no nilled token, so their value is never forced to null.
   */
  private void convertAttribute(XAttributeToken token,
                                int parentUpdateKind) throws XQueryException {
    loadSimpleContent(token.getQName(), token.getUpdateKind(),
                      token.getTypedValue(), DataObjectBuilder.Kind.ATTRIBUTE,
                      parentUpdateKind, null);
  }

  /**
   * Loads one named simple value, with the namespace prefix looked up in m_map. For kinds 0, 1 and
   * 3, a nilled node gets null; otherwise it gets the value of the atomic tokens with that same
   * kind. A modified node (kind 2) emits two events, NEW with the inserted values and OLD with the
   * deleted ones.
   */
  private void loadSimpleContent(QNameToken qName, int updateKind,
                                 TokenIterator itr, DataObjectBuilder.Kind kind,
                                 int parentUpdateKind,
                                 XAtomicToken nillAttribute) throws XQueryException {
    String ns = qName.getURI();
    String name = qName.getName();
    String prefix = m_map.get(ns);

    switch (updateKind) {
    case 0: {
      Object value;

      if (isNilled(updateKind, nillAttribute)) {
        value = null;
      } else {
        List<Object> same = new ArrayList<Object>();
        split(itr, null, null, same);
        value = getValue(same);
      }

      m_loader.simpleContent(ns, name, prefix, value, kind,
                             DataObjectBuilder.Change.SAME);
      break;
    }

    case 1: {
      Object value;

      if (isNilled(updateKind, nillAttribute)) {
        value = null;
      } else {
        List<Object> added = new ArrayList<Object>();
        split(itr, added, null, null);
        value = getValue(added);
      }

      // A created value under a created parent is already new as part of the parent, so it is
      // marked SAME.
      m_loader.simpleContent(ns, name, prefix, value, kind,
                             (parentUpdateKind == 1) ?
                             DataObjectBuilder.Change.SAME :
                             DataObjectBuilder.Change.NEW);
      break;
    }

    case 2: {
      // A nilled flag with kind 1 or 3 makes that side an empty list, so that side's value becomes
      // null.
      List<Object> added =
        isNilled(1, nillAttribute) ? Collections.emptyList() :
        new ArrayList<Object>();
      List<Object> deleted =
        isNilled(3, nillAttribute) ? Collections.emptyList() :
        new ArrayList<Object>();

      split(itr, added, deleted, null);

      // Example: atomics 7 created and 5 deleted give newValue 7 and oldValue 5; a side with no
      // values yields null.
      Object newValue = added.isEmpty() ? null : getValue(added);
      Object oldValue = deleted.isEmpty() ? null : getValue(deleted);

      m_loader.simpleContent(ns, name, prefix, newValue, kind,
                             DataObjectBuilder.Change.NEW);

      m_loader.simpleContent(ns, name, prefix, oldValue, kind,
                             DataObjectBuilder.Change.OLD);
      break;
    }

    case 3: {
      Object value;

      if (isNilled(updateKind, nillAttribute)) {
        value = null;
      } else {
        List<Object> deleted = new ArrayList<Object>();
        split(itr, null, deleted, null);
        value = getValue(deleted);
      }

      // Mirrors the created case: a deleted value under a deleted parent is marked SAME, else OLD.
      m_loader.simpleContent(ns, name, prefix, value, kind,
                             (parentUpdateKind == 3) ?
                             DataObjectBuilder.Change.SAME :
                             DataObjectBuilder.Change.OLD);
      break;
    }

    default: {
      throw new IllegalArgumentException(XToken.UpdateKind.toString(updateKind));
    }
    }
  }

  /**
   * True only when a nilled token is present, has exactly the given update kind, and holds a true
   * BooleanToken value.
   */
  private boolean isNilled(int updateKind,
                           XAtomicToken nileedAttribute) throws XQueryException {
    if ((nileedAttribute != null) &&
        (nileedAttribute.getUpdateKind() == updateKind)) {
      BooleanToken isNilled = (BooleanToken) nileedAttribute.getValue();
      return isNilled.getBooleanValue();
    }

    return false;
  }

  /**
   * Sorts atomic tokens into lists by update kind (1 inserted, 3 deleted, 0 not modified),
   * marshalling each value. Kind 2 or any other kind throws. Each kind that occurs needs a
   * non-null list; callers pass lists only for the kinds they expect.
   */
  private void split(TokenIterator itr, List<Object> inserted,
                     List<Object> deleted, List<Object> notModified) throws XQueryException {
    itr.open();

    while (itr.hasNext()) {
      XAtomicToken atomicToken = (XAtomicToken) itr.next();

      switch (atomicToken.getUpdateKind()) {
      case 1:
        inserted.add(marshallValue(atomicToken.getValue()));
        break;

      case 3:
        deleted.add(marshallValue(atomicToken.getValue()));
        break;

      case 0:
        notModified.add(marshallValue(atomicToken.getValue()));
        break;

      default:
        throw new IllegalArgumentException(XToken.UpdateKind.toString(atomicToken.getUpdateKind()));
      }
    }

    itr.close();
  }

  /**
   * Emits an unnamed CONTENT value, used for an element's typed text.
   */
  private void convertAtomic(XAtomicToken token, int parentUpdateKind) {
    DataObjectBuilder.Change change =
      convertUpdateKind(token.getUpdateKind(), parentUpdateKind);
    Object value = marshallValue(token.getValue());

    m_loader.simpleContent(null, null, null, value, DataObjectBuilder.Kind.CONTENT,
                           change);
  }

  /**
   * Maps a node's kind and its parent's kind to a Change. Not-modified and modified nodes stay
   * SAME, because a modified node's changes are carried by its children. A created node is NEW
   * only under a modified parent, and SAME under a created one. A deleted node is OLD under a
   * modified parent and SAME under a deleted one. Any other pairing throws.
   */
  private static DataObjectBuilder.Change convertUpdateKind(int updateKind,
                                                            int parentUpdateKind) {
    switch (updateKind) {
    case 0:
    case 2:
      return DataObjectBuilder.Change.SAME;

    case 1:

      // Example: a created attribute under a modified element gives NEW; under a not-modified or
      // deleted element the state is inconsistent and throws.
      switch (parentUpdateKind) {
      case 0:
        throw new IllegalStateException(
          "Parent token is NOTMODIFIED but child is CREATED");

      case 3:
        throw new IllegalStateException("Parent token is DELETED but child is CREATED");

      case 1:
        return DataObjectBuilder.Change.SAME;

      case 2:
        return DataObjectBuilder.Change.NEW;

      default:
        throw new IllegalStateException("Unknown update type: " +
                                        parentUpdateKind);
      }

    case 3:

      switch (parentUpdateKind) {
      case 0:
        throw new IllegalStateException(
          "Parent token is NOTMODIFIED but child is DELETED");

      case 1:
        throw new IllegalStateException("Parent token is CREATED but child is DELETED");

      case 3:
        return DataObjectBuilder.Change.SAME;

      case 2:
        return DataObjectBuilder.Change.OLD;

      default:
        throw new IllegalStateException("Unknown update type: " +
                                        parentUpdateKind);
      }

    default:
      throw new IllegalArgumentException(XToken.UpdateKind.toString(updateKind));
    }
  }
}
