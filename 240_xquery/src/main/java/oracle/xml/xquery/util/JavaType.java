package oracle.xml.xquery.util;

import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import javax.xml.namespace.QName;

import oracle.xml.xquery.types.XQueryType;

/**
 * An tiny (and fast) engine for answering questions about the "typeness" of
 * certain java classes.
 * <p/>
 * Please use this to identify java objects for the purposes of mapping to
 * xquery types, rather than using instanceof (or isAssignableFrom, for that
 * matter). For example, the caller should try to call {@link JavaType#fromObject}
 * before resorting to a straight instanceof or other java-based approach.
 */
public enum JavaType {

  STRING(String.class, XQueryType.STRING),

  LONG(Long.class, XQueryType.LONG),

  // Integer is the java type, but int is the schema type.
  INTEGER(Integer.class, XQueryType.INT),

  SHORT(Short.class, XQueryType.SHORT),

  BYTE(Byte.class, XQueryType.BYTE),

  BOOLEAN(Boolean.class, XQueryType.BOOLEAN),

  DOUBLE(Double.class, XQueryType.DOUBLE),

  FLOAT(Float.class, XQueryType.FLOAT),

  CHARACTER(Character.class, XQueryType.STRING),

  BYTEARR(byte[].class, XQueryType.BASE64BINARY),

  URI(java.net.URI.class, XQueryType.ANYURI),

  BIGDECIMAL(BigDecimal.class, XQueryType.DECIMAL),

  BIGINTEGER(BigInteger.class, XQueryType.INTEGER),

  QNAME(QName.class, XQueryType.QNAME),

  SQLDATE(java.sql.Date.class, XQueryType.DATE),

  SQLTIME(java.sql.Time.class, XQueryType.TIME),

  SQLTIMESTAMP(java.sql.Timestamp.class, XQueryType.DATETIME),

  DATE(java.util.Date.class, XQueryType.DATETIME),

  CALENDAR(java.util.Calendar.class, XQueryType.DATETIME),

  CHARSEQUENCE(CharSequence.class, XQueryType.STRING),

  DOMELEMENT(org.w3c.dom.Element.class, XQueryType.ANYELEMENT),

  // Allow for the unlikely case that these are not on the classpath.
  XMLOBJECT("org.apache.xmlbeans.XmlObject", XQueryType.ANYELEMENT),
  BEAXMLOBJECT("com.bea.xml.XmlObject", XQueryType.ANYELEMENT),

  // Some other Java object
  OTHER((Class) null, null);

  /**
   * Provides instant iterationless lookups during runtime.
   */
  private static final ConcurrentMap<Class, JavaType> cache;

  /**
   * Provides more slow - but comprehensive - lookups.
   */
  private static final List<JavaType> extensibleTypes;

  private final Class _javaClass;
  private final XQueryType _xqType;

  static {
    cache = new ConcurrentHashMap<Class, JavaType>();
    extensibleTypes = new ArrayList<JavaType>();
    // Concrete classes and arrays get exact-match cache entries. Non-final classes are also kept
    // for subclass matching. String (final) is only cached; CharSequence (an interface, so
    // abstract) is only scanned; java.util.Date is in both.
    for (JavaType t : JavaType.values()) {
      Class jc = t.getJavaClass();
      // OTHER, and optional types whose class could not be loaded, have no class and are never
      // matched.
      if(jc != null){
        int mod = jc.getModifiers();
        if (jc.isArray() || !Modifier.isAbstract(mod))
          cache.put(jc, t);
        if (!Modifier.isFinal(mod))
          extensibleTypes.add(t);
      }
    };
  }

  JavaType(Class clazz, XQueryType xt) {
    _javaClass = clazz;
    _xqType = xt;
  }

  /**
   * This types in the list below are considered optional ones, and don't want
   * to require the optional library.  Should all the possible javaClasses be
   * null, or not (for all library combinations), there should be no
   * difference in outcome.
   *
   * @param javaClass       Should no such class exist, the internal java class is null.
   * @param xquerySchemaURI The XQuery type
   */
  JavaType(String javaClass, XQueryType xquerySchemaURI) {
    Class type = null;
    try {
      type = Class.forName(javaClass);
    } catch (Exception e) {
      // type stays null
    }
    _javaClass = type;
    _xqType = xquerySchemaURI;
  }

  public Class getJavaClass() {
    return _javaClass;
  }

  public XQueryType getXQueryType() {
    return _xqType;
  }

  /**
   * o must not be null.
   */
  public static JavaType fromObject(Object o) {
    return fromClass(o.getClass());
  }

  public static JavaType fromClass(Class clazz) {
    JavaType jt = cache.get(clazz);
    if (jt != null) {
      return jt;
    }
    // The first match in declaration order wins. The java.sql types come before java.util.Date, so
    // a subclass of java.sql.Date maps to DATE rather than DATETIME.
    for (JavaType t : extensibleTypes) {
      if (t.getJavaClass().isAssignableFrom(clazz)) {
        // Hits are memoized, so later lookups of the same class skip the scan. Misses are not
        // cached, so a class that maps to OTHER is scanned on every call.
        cache.put(clazz, t);
        return t;
      }
    }
    return JavaType.OTHER;
  }

}
