/*
 * Holds one query bind value, built only through the static factories, each of which fills the
 * fields its kind needs and leaves the rest null. The value ID starts null and is filled later
 * through setValueId, once the value has been looked up in the database. toTripleAtom turns the
 * value back into a parser triple atom, so it can be matched like a constant written in the query
 * text.
 */
package oracle.spatial.rdf.server;

import oracle.spatial.rdf.server.parser.sparql.ASTTripleAtom;

/**
 * A bind value representation.
 */

public class OraBindValue {
  /**
   * RDF data types.
   */
  public enum BvType {
    URI,
    INTEGER,
    LONG,
    FLOAT,
    DOUBLE,
    PLAIN_LIT,
    LANG_LIT,
    TYPED_LIT
  };

  /**
   * Chosen by the factory and never changed; it selects which of the fields below are meaningful.
   */
  private BvType type;
  /**
   * Null until setValueId is called; it stays null if the lookup finds no match.
   */
  private Long valueId;
  private String valueType;
  private String vnamePrefix;
  /**
   * Null when the prefix already covers the whole URI; only createURI sets it.
   */
  private String vnameSuffix;
  private String litType;
  private String litLang;
  /**
   * Non-null only for literals whose computed term length exceeds 4000; such literals have a null
   * vnamePrefix instead.
   */
  private String litLong;

  /**
   * Exactly one of these four numeric fields is set, and only by the matching numeric factory.
   */
  private Integer intVal;
  private Long longVal;
  private Float floatVal;
  private Double doubleVal;

  private OraBindValue(BvType type, Long valueId, String valueType,
      String vnamePrefix, String vnameSuffix, String litType, String litLang,
      String litLong, Integer intVal, Long longVal, Float floatVal,
      Double doubleVal) {
    this.type = type;
    this.valueId = valueId;
    this.valueType = valueType;
    this.vnamePrefix = vnamePrefix;
    this.vnameSuffix = vnameSuffix;
    this.litType = litType;
    this.litLang = litLang;
    this.litLong = litLong;
    this.intVal = intVal;
    this.longVal = longVal;
    this.floatVal = floatVal;
    this.doubleVal = doubleVal;
  }

  public void setValueId(long valueId) {
    this.valueId = valueId;
  }

  public BvType getType() {
    return type;
  }

  public Long getValueId() {
    return valueId;
  }

  public String getValueType() {
    return valueType;
  }

  public String getVnamePrefix() {
    return vnamePrefix;
  }

  public String getVnameSuffix() {
    return vnameSuffix;
  }

  public String getLitType() {
    return litType;
  }

  public String getLitLang() {
    return litLang;
  }

  public String getLitLong() {
    return litLong;
  }

  public Integer getIntVal() {
    return intVal;
  }

  public Long getLongVal() {
    return longVal;
  }

  public Float getFloatVal() {
    return floatVal;
  }

  public Double getDoubleVal() {
    return doubleVal;
  }

  /**
   * Prints only the length of the long literal, or "0" when there is none, so a very large literal
   * does not flood the output.
   */
  public String toString() {
    return ("[" + this.type + " (" + this.valueId + "): " + this.valueType + ", " + this.vnamePrefix + ", "
        + this.vnameSuffix + ", " + this.litType + ", " + this.litLang + ", "
        + (this.litLong == null ? "0" : String.valueOf(this.litLong.length())) + ", " + this.intVal + ", " + this.longVal
        + ", " + this.floatVal + ", " + this.doubleVal + "]");
  }

  /**
   * Literal cases take their text from vnamePrefix when it was stored there and fall back to
   * litLong otherwise, matching how createLiteral splits short and long literals. The numeric
   * cases rebuild the text from the typed field and attach the XML Schema datatype for that Java
   * type, so they become typed literals.
   */
  public ASTTripleAtom toTripleAtom() {
    ASTTripleAtom atom = new ASTTripleAtom(73);

    switch (type) {
    case URI:
      atom.type = 1;
      atom.name = vnamePrefix + vnameSuffix;
      break;

    case PLAIN_LIT:
      atom.type = 3;
      atom.name = (vnamePrefix != null ? vnamePrefix : litLong);
      break;

    case LANG_LIT:
      atom.type = 4;
      atom.name = (vnamePrefix != null ? vnamePrefix : litLong);
      atom.litLang = litLang;
      break;

    case TYPED_LIT:
      atom.type = 5;
      atom.name = (vnamePrefix != null ? vnamePrefix : litLong);
      atom.litType = litType;
      break;

    case INTEGER:
      atom.type = 5;
      atom.name = String.valueOf(intVal);
      atom.litType = "http://www.w3.org/2001/XMLSchema#int";
      break;

    case LONG:
      atom.type = 5;
      atom.name = String.valueOf(longVal);
      atom.litType = "http://www.w3.org/2001/XMLSchema#long";
      break;

    case FLOAT:
      atom.type = 5;
      atom.name = String.valueOf(floatVal);
      atom.litType = "http://www.w3.org/2001/XMLSchema#float";
      break;

    case DOUBLE:
      atom.type = 5;
      atom.name = String.valueOf(doubleVal);
      atom.litType = "http://www.w3.org/2001/XMLSchema#double";
      break;
    }

    return atom;
  }

  public static OraBindValue createURI(String uri) {
    // The prefix comes from QueryUtils, and whatever it leaves over becomes the suffix. If a URI's
    // prefix is its full length, the suffix stays null.
    String vnamePrefix = QueryUtils.valueNamePrefix(uri, "UR");
    String vnameSuffix = null;

    if (vnamePrefix.length() < uri.length()) {
      vnameSuffix = uri.substring(vnamePrefix.length());
    }

    return (new OraBindValue(BvType.URI, null, "UR",
        vnamePrefix, vnameSuffix, null, null, null, null, null, null, null));
  }

  /**
   * The numeric factories use the "TL" value type. They keep the decimal text in vnamePrefix and
   * the XML Schema datatype in litType, so these values can be handled like typed literals. For
   * example, createInt(42) stores "42" with the int datatype and intVal 42.
   */
  public static OraBindValue createInt(int intVal) {
    return (new OraBindValue(BvType.INTEGER, null, "TL",
        String.valueOf(intVal), null, "http://www.w3.org/2001/XMLSchema#int", null,
        null, intVal, null, null, null));
  }

  public static OraBindValue createLong(long longVal) {
    return (new OraBindValue(BvType.LONG, null, "TL",
        String.valueOf(longVal), null, "http://www.w3.org/2001/XMLSchema#long", null,
        null, null, longVal, null, null));
  }

  public static OraBindValue createFloat(float floatVal) {
    return (new OraBindValue(BvType.FLOAT, null, "TL",
        String.valueOf(floatVal), null, "http://www.w3.org/2001/XMLSchema#float", null,
        null, null, null, floatVal, null));
  }

  public static OraBindValue createDouble(double doubleVal) {
    return (new OraBindValue(BvType.DOUBLE, null, "TL",
        String.valueOf(doubleVal), null, "http://www.w3.org/2001/XMLSchema#double",
        null, null, null, null, null, doubleVal));
  }

  /**
   * Only the three literal factories below call this method, so the default branches, which would
   * leave valueType null, are never reached from this class.
   */
  private static OraBindValue createLiteral(BvType type, String literal,
      String language, String datatype) {
    String valueType = null;
    String vnamePrefix = null;
    String litLong = null;

    // The limit is checked against this computed term length, not against literal.length().
    int termLen = QueryUtils.computeConstTermLen(literal, null, null);

    // literals too long for the value name column are stored as long literals
    if (termLen > 4000) {
      litLong = literal;

      switch (type) {
      case PLAIN_LIT:
        valueType = "CPLL";
        break;

      case LANG_LIT:
        valueType = "CPLL@";
        break;

      case TYPED_LIT:
        valueType = "CTLL";
        break;

      default:
        break;
      }
    } else {
      vnamePrefix = literal;

      switch (type) {
      case PLAIN_LIT:
        valueType = "PL";
        break;

      case LANG_LIT:
        valueType = "PL@";
        break;

      case TYPED_LIT:
        valueType = "TL";
        break;

      default:
        break;
      }
    }

    return (new OraBindValue(type, null, valueType, vnamePrefix, null,
        datatype, language, litLong, null, null, null, null));
  }

  public static OraBindValue createPlainLiteral(String literal) {
    return createLiteral(BvType.PLAIN_LIT, literal, null, null);
  }

  public static OraBindValue createLangLiteral(String literal, String language) {
    return createLiteral(BvType.LANG_LIT, literal, language, null);
  }

  public static OraBindValue createTypedLiteral(String literal, String datatype) {
    return createLiteral(BvType.TYPED_LIT, literal, null, datatype);
  }
}
