/*
 * Acts as the end of every manager chain, holding the built-in schema types in its type-name map
 * so that child managers' findType calls fall back here when their own maps miss. Its constructor
 * passes a null parent with the root flag set, which the protected DefaultTypeManager constructor
 * accepts only in that case. So depth() returns 0 here and lookups stop without further
 * delegation. The three public add methods throw, so the type map is filled only through the
 * private add during construction, and the attribute and element maps stay empty.
 */
package oracle.xml.xquery.types;

import oracle.xml.xquery.schema.XMLSchemaType;
import oracle.xml.xquery.tokens.QNameToken;

/**
 * A singleton <tt>XQueryTypeManager</tt> that knows all builtin types
 * and has no parent manager. Calls to <tt>addAttribute</tt>, 
 * <tt>addElement</tt> and <tt>addNamedType</tt> are not supported and
 * result in a runtime exception.
 *  
 */
public final class RootTypeManager extends DefaultTypeManager {
  /**
   * The singleton <tt>RootTypeManager</tt>.
   *
   */
  public final static RootTypeManager INSTANCE = new RootTypeManager();

  /**
   * {@inheritDoc}
   * @throws UnsupportedOperationException
   */
  @Override
  public void addAttribute(final QNameToken name, final XQueryType type) {
    // Throws before looking at the arguments, so even null arguments give
    // UnsupportedOperationException rather than IllegalArgumentException.
    forbidModification();
  }

  /**
   * {@inheritDoc}
   * @throws UnsupportedOperationException
   */
  @Override
  public void addElement(final QNameToken name, final XQueryType type) {
    forbidModification();
  }

  /**
   * {@inheritDoc}
   * @throws UnsupportedOperationException
   */
  @Override
  public void addNamedType(final XQueryType namedType) {
    forbidModification();
  }

  
  // ----------------------------------------------------------------------
  // internal private stuff
  // ----------------------------------------------------------------------

  private RootTypeManager() {
    // The true flag is what lets a null parent pass the superclass check; DefaultTypeCache.root()
    // becomes the cache that a DefaultTypeManager built over this instance wraps in its own new
    // cache.
    super(null, DefaultTypeCache.root(), true);
    // Runs after super() so the maps already exist, and must go through add rather than
    // addNamedType, because the override on this class throws.
    preloadBuiltinTypes();
  }

  /**
   * Writes straight into the inherited map and sets the type's schema name, like
   * DefaultTypeManager.addNamedType, but keyed by the given name instead of type.name() and
   * without null checks.
   */
  private void add(final QNameToken name, final XQueryType type) {
    m_typeNameToType.put(name, type);
    type.setSchemaName(name);
  }

  private static void forbidModification() {
    throw new UnsupportedOperationException(
      "the root XQueryTypeManager is immutable");
  }

  private void preloadBuiltinTypes() {
    // Each entry keys a built-in XQueryType by its XMLSchemaType name; because put replaces, a
    // name repeated later in this list would overwrite the earlier entry.
    add(XMLSchemaType.ANYATOMICTYPE, XQueryType.ANYATOMICTYPE);
    add(XMLSchemaType.ANYSIMPLETYPE, XQueryType.ANYSIMPLETYPE);
    add(XMLSchemaType.ANYTYPE, XQueryType.ANYTYPE);
    add(XMLSchemaType.ANYURI, XQueryType.ANYURI);
    add(XMLSchemaType.BASE64BINARY, XQueryType.BASE64BINARY);
    add(XMLSchemaType.BOOLEAN, XQueryType.BOOLEAN);
    add(XMLSchemaType.BYTE, XQueryType.BYTE);
    add(XMLSchemaType.DATE, XQueryType.DATE);
    add(XMLSchemaType.DATETIME, XQueryType.DATETIME);
    add(XMLSchemaType.DAYTIMEDURATION, XQueryType.DAYTIMEDURATION);
    add(XMLSchemaType.DECIMAL, XQueryType.DECIMAL);
    add(XMLSchemaType.DOUBLE, XQueryType.DOUBLE);
    add(XMLSchemaType.DURATION, XQueryType.DURATION);
    add(XMLSchemaType.ENTITY, XQueryType.ENTITY);
    add(XMLSchemaType.ENTITIES, XQueryType.ENTITIES);
    add(XMLSchemaType.FLOAT, XQueryType.FLOAT);
    add(XMLSchemaType.GDAY, XQueryType.GDAY);
    add(XMLSchemaType.GMONTH, XQueryType.GMONTH);
    add(XMLSchemaType.GMONTHDAY, XQueryType.GMONTHDAY);
    add(XMLSchemaType.GYEAR, XQueryType.GYEAR);
    add(XMLSchemaType.GYEARMONTH, XQueryType.GYEARMONTH);
    add(XMLSchemaType.HEXBINARY, XQueryType.HEXBINARY);
    add(XMLSchemaType.ID, XQueryType.ID);
    add(XMLSchemaType.IDREF, XQueryType.IDREF);
    add(XMLSchemaType.IDREFS, XQueryType.IDREFS);
    add(XMLSchemaType.INT, XQueryType.INT);
    add(XMLSchemaType.INTEGER, XQueryType.INTEGER);
    add(XMLSchemaType.LANGUAGE, XQueryType.LANGUAGE);
    add(XMLSchemaType.LONG, XQueryType.LONG);
    add(XMLSchemaType.NAME, XQueryType.NAME);
    add(XMLSchemaType.NCNAME, XQueryType.NCNAME);
    add(XMLSchemaType.NEGATIVEINTEGER, XQueryType.NEGATIVEINTEGER);
    add(XMLSchemaType.NMTOKEN, XQueryType.NMTOKEN);
    add(XMLSchemaType.NMTOKENS, XQueryType.NMTOKENS);
    add(XMLSchemaType.NONNEGATIVEINTEGER, XQueryType.NONNEGATIVEINTEGER);
    add(XMLSchemaType.NONPOSITIVEINTEGER, XQueryType.NONPOSITIVEINTEGER);
    add(XMLSchemaType.NORMALIZEDSTRING, XQueryType.NORMALIZEDSTRING);
    add(XMLSchemaType.NOTATION, XQueryType.NOTATION);
    add(XMLSchemaType.NUMERIC, XQueryType.NUMERIC);
    add(XMLSchemaType.POSITIVEINTEGER, XQueryType.POSITIVEINTEGER);
    add(XMLSchemaType.QNAME, XQueryType.QNAME);
    add(XMLSchemaType.SHORT, XQueryType.SHORT);
    add(XMLSchemaType.STRING, XQueryType.STRING);
    add(XMLSchemaType.TIME, XQueryType.TIME);
    add(XMLSchemaType.TOKEN, XQueryType.TOKEN);
    add(XMLSchemaType.UNSIGNEDBYTE, XQueryType.UNSIGNEDBYTE);
    add(XMLSchemaType.UNSIGNEDINT, XQueryType.UNSIGNEDINT);
    add(XMLSchemaType.UNSIGNEDLONG, XQueryType.UNSIGNEDLONG);
    add(XMLSchemaType.UNSIGNEDSHORT, XQueryType.UNSIGNEDSHORT);
    add(XMLSchemaType.UNTYPED, XQueryType.UNTYPED);
    add(XMLSchemaType.UNTYPEDATOMIC, XQueryType.UNTYPEDATOMIC);
    add(XMLSchemaType.YEARMONTHDURATION, XQueryType.YEARMONTHDURATION);
  }
}
