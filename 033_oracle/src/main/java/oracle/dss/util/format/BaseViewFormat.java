package oracle.dss.util.format;
import java.util.HashMap;
import java.util.ResourceBundle;
import oracle.dss.rules.MergeableXML;
import oracle.javatools.annotations.Concealed;
import oracle.adf.share.codesharing.audit.annotation.CodeSharingSafe;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.BitSet;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import oracle.dss.util.ErrorHandler;
import oracle.dss.util.format.dateFormat.OracleDateFormat;
import oracle.dss.util.xml.ObjectNode;
import oracle.dss.util.Utility;
import oracle.dss.util.xml.PropertyNode;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import oracle.dss.rules.Mergeable;
import java.lang.reflect.Method;
import java.text.ParseException;
import java.util.Currency;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import oracle.dss.util.LocaleUtils;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.DateFormat;
import java.util.GregorianCalendar;

/**
 * Holds the shared constants for view formats: data types, number types, sign and currency
 * placement codes, scale factors, pattern string ids, view format indexes, format bits, XML
 * attribute names and defaults. Loading the class reads localized strings from a resource bundle,
 * so class initialization can fail if that bundle is unavailable.
 */
@CodeSharingSafe("StaticInitializer")
public class BaseViewFormat implements MergeableXML {

  // <editor-fold defaultstate="collapsed" desc="Static Variables">
  private static final long serialVersionUID = 1L;
  /**
   * A compile-time false constant, so any block guarded by DEBUG is dropped from the bytecode.
   * Flipping it requires recompiling every class that reads it.
   */
  @Concealed
  protected static final boolean DEBUG = false;

  /**
   * Constant for general number type
   */
  public static final int DEFAULT_NUM_TYPE = 0;
  /**
   * Constant for default currency symbol
   */
  public static final String DEFAULT_CURRENCY_SYMBOL = "$";
  /**
   * Constant for default leading zero. Flag used to indicate whether or not to
   * leave leading zero for a non-integer value.
   */
  public static final boolean DEFAULT_LEADING_ZERO = true;
  /**
   * Constant for default positive number format in terms of POS_NUM syntax
   * constants.
   */
  public static final int DEFAULT_POS_NUM_FMT = 0;
  /**
   * Constant for default negative number format in terms of NEG_NUM syntax
   * constants.
   */
  public static final int DEFAULT_NEG_NUM_FMT = 1;
  /**
   * Constant for default positive currency format in terms of POS_CUR syntax
   * constants.
   */
  public static final int DEFAULT_POS_CUR_FMT = 0;
  /**
   * Constant for default negative currency format in terms of NEG_CUR syntax
   * constants.
   */
  public static final int DEFAULT_NEG_CUR_FMT = 0;
  /**
   * Constant for default scale factor of no scaling
   */
  public static final int DEFAULT_SCALE_FACTOR = 0;
  /**
   * Constant for default scale factor exponent
   */
  @Concealed
  public static final int DEFAULT_SCALE_FACTOR_EXPONENT = 0;
  /**
   * Every ResourceBundle lookup on this bundle runs once, in the static initializer, using the JVM
   * default locale at class-load time. A later Locale.setDefault does not change the K/M/B/T/Q or
   * true/false strings. If the bundle or any key is missing, a MissingResourceException stops
   * class initialization. It then surfaces as ExceptionInInitializerError, and every later use of
   * the class fails.
   */
  private static final String m_UtilBundle = "oracle.dss.util.resource.UtilBundle"; //$NON-NLS-1$
  private HashMap m_jsfHashMap;
  /**
   * Constant for default abbreviated string to be appended when scale down by
   * 1000
   */
  @CodeSharingSafe("StaticField")
  public static final String DEFAULT_SCALE_DOWN_THOUSANDS_STRING =
          ResourceBundle.getBundle(m_UtilBundle).getString("K"); //$NON-NLS-1$
  /**
   * Constant for default abbreviated string to be appended when scale down by
   * 1000000
   */
  @CodeSharingSafe("StaticField")
  public static final String DEFAULT_SCALE_DOWN_MILLIONS_STRING =
          ResourceBundle.getBundle(m_UtilBundle).getString("M"); //$NON-NLS-1$
  /**
   * Constant for default abbreviated string to be appended when scale down by
   * 1000000000
   */
  @CodeSharingSafe("StaticField")
  public static final String DEFAULT_SCALE_DOWN_BILLIONS_STRING =
          ResourceBundle.getBundle(m_UtilBundle).getString("B"); //$NON-NLS-1$
  /**
   * Constant for default abbreviated string to be appended when scale down by
   * 1000000000000
   */
  @CodeSharingSafe("StaticField")
  public static final String DEFAULT_SCALE_DOWN_TRILLIONS_STRING =
          ResourceBundle.getBundle(m_UtilBundle).getString("T"); //$NON-NLS-1$
  /**
   * Constant for default abbreviated string to be appended when scale down by
   * 1000000000000000
   */
  @CodeSharingSafe("StaticField")
  public static final String DEFAULT_SCALE_DOWN_QUADRILLIONS_STRING =
          ResourceBundle.getBundle(m_UtilBundle).getString("Q"); //$NON-NLS-1$
  /**
   * Constant for default scale factor symbol by locale
   */
  public static final String SCALE_DOWN_SYMBOL_BY_LOCALE = "__sym_locale__"; //$NON-NLS-1$
  /**
   * Constant indicating to get the symbol for thousands separator from locale
   */
  public static final char THOU_SEP_BY_LOCALE = '0';
  /**
   * Constant indicating to get the symbol for decimal separator from locale
   */
  public static final char DEC_SEP_BY_LOCALE = '0';
  /**
   * Constant indicating the default value for null
   */
  public static final String DEFAULT_NULL_STRING = ""; //$NON-NLS-1$
  /**
   * Defaults for boolean values, pre-internationalized in UtilBundle.
   */
  @CodeSharingSafe("StaticField")
  private static final String DEFAULT_TRUE_STRING =
          ResourceBundle.getBundle(m_UtilBundle).getString("true"); //$NON-NLS-1$
  /**
   * Like DEFAULT_TRUE_STRING, this is fixed from the default locale when the class loads.
   */
  @CodeSharingSafe("StaticField")
  private static final String DEFAULT_FALSE_STRING =
          ResourceBundle.getBundle(m_UtilBundle).getString("false"); //$NON-NLS-1$
  // </editor-fold>
  // <editor-fold defaultstate="collapsed" desc="Primitive Datatypes">
  @Concealed
  public static final int MIN_DATATYPE = 1;
  /**
   * Boolean data type constant. Limited to true or false.
   */
  public static final int DATATYPE_BOOLEAN = 1;
  /**
   * Short data datatype constant. Converts data to a short (2 byte value).
   */
  public static final int DATATYPE_SHORT = 2;
  /**
   * Integer datatype constant. Converts data to an integer (4 byte value)
   */
  public static final int DATATYPE_INT = 3;
  /**
   * Long datatype constant. Converts data to a long (8 byte value) integer
   * value.
   */
  public static final int DATATYPE_LONG = 4;
  /**
   * Double datatype constant. Converts data to a double precision floating
   * point value.
   */
  public static final int DATATYPE_DOUBLE = 5;
  /**
   * Float datatype. Converts data to a floating point value.
   */
  public static final int DATATYPE_FLOAT = 6;
  /**
   * String datatype. Converts data to string.
   */
  public static final int DATATYPE_STRING = 7;
  /**
   * Date datatype. Converts data to a date.
   */
  public static final int DATATYPE_DATE = 8;
  /**
   * The data type codes skip 9. These codes are used as plain ints, so existing values must keep
   * their numbers and a new type needs a value of its own.
   */
  public static final int DATATYPE_TIME = 10;
  public static final int DATATYPE_TIMESTAMP = 11;
  /**
   * This must equal the highest DATATYPE_ code, so a new data type has to raise it too.
   */
  @Concealed
  public static final int MAX_DATATYPE = 11; // max data type
  // </editor-fold>
  // <editor-fold defaultstate="collapsed" desc="Number types">
  @Concealed
  public static final int MIN_NUMTYPE = 0;
  /**
   * General number type constant. Format for numbers including positive and
   * negative numbers with thousands separator and decimal separators.
   */
  public static final int NUMTYPE_GENERAL = 0;
  /**
   * Currency number type constant. Format for numbers including positive and
   * negative numbers with thousands separator, decimal separators and currency
   * symbols.
   */
  public static final int NUMTYPE_CURRENCY = 1;
  /**
   * Percent number type constant. Format for percent numbers including positive
   * and negative percent numbers. Percentage symbol appears after user entered
   * number.
   */
  public static final int NUMTYPE_PERCENT = 2;
  /**
   * Percent number type constant. Format for percent numbers including positive
   * and negative percent numbers. Percentage symbol appears after, not user
   * entered number but value derived from that number.
   */
  @Concealed
  public static final int NUMTYPE_PERCENT_SYMBOL = 3;
  /**
   * The range 0 to 3 includes the concealed NUMTYPE_PERCENT_SYMBOL.
   */
  @Concealed
  public static final int MAX_NUMTYPE = 3; // max number type
  // </editor-fold>
  // <editor-fold defaultstate="collapsed" desc="Positive Number">
  @Concealed
  public static final int MIN_POS_NUMFMT = 0;
  /**
   * POSITIVE NUMBER FORMAT CONSTANT (POS_NUM)*
   *
   * Constant indicating positive number sign is omitted
   */
  public static final int POS_NUMFMT_NUM = 0;
  /**
   * Constant indicating positive number sign appears before positive number
   */
  public static final int POS_NUMFMT_POS_NUM = 1;
  /**
   * Constant indicating positive number sign appears after positive number
   */
  public static final int POS_NUMFMT_NUM_POS = 2;
  /**
   * Legacy constant; do not use.
   */
  @Concealed
  public static final int ORACLE_POS_NUM_CONST = 3;
  /**
   * Locale-sensitive number format *
   */
  public static final int POS_NUMFMT_BY_LOCALE = 4;
  /**
   * The range 0 to 4 includes the legacy ORACLE_POS_NUM_CONST (3), so a range check alone accepts
   * it.
   */
  @Concealed
  public static final int MAX_POS_NUMFMT = 4; // max pos num fmt
  // </editor-fold>
  // <editor-fold defaultstate="collapsed" desc="Negative Number">
  @Concealed
  public static final int MIN_NEG_NUMFMT = 0;
  /**
   * NEGATIVE NUMBER FORMAT CONSTANT (NEG_NUM)*
   *
   * Constant indicating negative number in parentheses. Example: "(123)"
   */
  public static final int NEG_NUMFMT_OP_NUM_CP = 0;
  /**
   * Constant indicating "-" appears before negative number. Example: "-123"
   */
  public static final int NEG_NUMFMT_NEG_NUM = 1;
  /**
   * Constant indicating "-" appears after negative number. Example: "123-"
   */
  public static final int NEG_NUMFMT_NUM_NEG = 2;
  /**
   * Constant indicating "-" is omitted. Example: "123"
   */
  public static final int NEG_NUMFMT_NUM = 3;
  /**
   * Legacy constant; do not use.
   */
  @Concealed
  public static final int ORACLE_NEG_NUM_CONST = 4;
  /**
   * Locale-sensitive number format *
   */
  public static final int NEG_NUMFMT_BY_LOCALE = 5;
  /**
   * The range 0 to 5 includes the legacy ORACLE_NEG_NUM_CONST (4).
   */
  @Concealed
  public static final int MAX_NEG_NUMFMT = 5; // max neg num fmt
  // </editor-fold>
  // <editor-fold defaultstate="collapsed" desc="Positive Currency">
  @Concealed
  public static final int MIN_POS_CURFMT = 0;
  /**
   * POSITIVE CURRENCY FORMAT CONSTANT (POS_CUR)*
   *
   * Constant indicating the default positive currency format. Example: "$123"
   */
  public static final int POS_CURFMT_CUR_NUM = 0;
  /**
   * Constant indicating no positive currency sign. Example: "123$"
   */
  public static final int POS_CURFMT_NUM_CUR = 1;
  /**
   * Constant indicating currency sign, a space, then the number. Example: "$
   * 123"
   */
  public static final int POS_CURFMT_CUR_SPAC_NUM = 2;
  /**
   * Constant indicating no positive number sign. Example: "123 $"
   */
  public static final int POS_CURFMT_NUM_SPAC_CUR = 3;
  /**
   * Constant indicating positive currency sign before currency symbol. Example:
   * "+$123"
   */
  public static final int POS_CURFMT_POS_CUR_NUM = 4;
  /**
   * Constant indicating positive sign after the number. Example: "$123+"
   */
  public static final int POS_CURFMT_CUR_NUM_POS = 5;
  /**
   * Constant indicating positive currency sign before positive number sign.
   * Example: "+123$"
   */
  public static final int POS_CURFMT_POS_NUM_CUR = 6;
  /**
   * Constant indicating no positive number sign. Example: "123+$"
   */
  public static final int POS_CURFMT_NUM_POS_CUR = 7;
  /**
   * Constant indicating positive sign after currency symbol. Example:
   * "123$+"
   */
  public static final int POS_CURFMT_NUM_CUR_POS = 8;
  /**
   * Constant indicating positive number sign before positive and currency signs
   * with space after number. Example: "+123 $"
   */
  public static final int POS_CURFMT_POS_NUM_SPAC_CUR = 9;
  /**
   * Constant indicating positive and currency signs before number with space
   * after currency sign. Example: "+$ 123"
   */
  public static final int POS_CURFMT_POS_CUR_SPAC_NUM = 10;
  /**
   * Constant indicating positive and currency signs after number and before
   * positive sign with space in between currency sign and positive sign.
   * Example: "123 $+"
   */
  public static final int POS_CURFMT_NUM_SPAC_CUR_POS = 11;
  /**
   * Legacy constant; do not use.
   */
  @Concealed
  public static final int ORACLE_POS_CUR_CONST = 12;
  /**
   * Locale-sensitive currency format *
   */
  public static final int POS_CURFMT_BY_LOCALE = 13;
  /**
   * The range 0 to 13 includes the legacy ORACLE_POS_CUR_CONST (12).
   */
  @Concealed
  public static final int MAX_POS_CURFMT = 13; // max pos cur fmt
  // </editor-fold>
  // <editor-fold defaultstate="collapsed" desc="Negative Currency">
  @Concealed
  public static final int MIN_NEG_CURFMT = 0;
  /**
   * NEGATIVE CURRENCY FORMAT CONSTANT (NEG_CUR)*
   *
   * Constant indicating the default negative currency format. Example:
   * "($123)"
   */
  public static final int NEG_CURFMT_OP_CUR_NUM_CP = 0;
  /**
   * Constant indicating that the negative number sign appears before the
   * currency sign. Example: "-$123"
   */
  public static final int NEG_CURFMT_NEG_CUR_NUM = 1;
  /**
   * Constant indicating that the negative currency sign appears before the
   * negative number sign. Example: "$-123"
   */
  public static final int NEG_CURFMT_CUR_NEG_NUM = 2;
  /**
   * Constant indicating that the negative number sign appears after the number.
   * Example: "$123-"
   */
  public static final int NEG_CURFMT_CUR_NUM_NEG = 3;
  /**
   * Constant indicating that a negative number followed by the currency sign is
   * formatted with parenthesis. Example: "(123$)"
   */
  public static final int NEG_CURFMT_OP_NUM_CUR_CP = 4;
  /**
   * Constant indicating that the negative number sign appears before the
   * currency sign with no space between sign and the number. Example: "-123$".
   */
  public static final int NEG_CURFMT_NEG_NUM_CUR = 5;
  /**
   * Constant indicating that the negative currency sign appears after the
   * negative number sign with no space between the sign and digits. Example:
   * "123-$".
   */
  public static final int NEG_CURFMT_NUM_NEG_CUR = 6;
  /**
   * Constant indicating that the negative currency sign appears after the
   * number with no space between the sign and digits. Example: "123$-".
   */
  public static final int NEG_CURFMT_NUM_CUR_NEG = 7;
  /**
   * Constant indicating that the negative number sign appears before the
   * currency sign with a SPACE between sign and digits. Example: "-123 $".
   */
  public static final int NEG_CURFMT_NEG_NUM_SPAC_CUR = 8;
  /**
   * Constant indicating that the negative number sign appears before the
   * currency sign with a SPACE between currency sign and number.
   * Example: "-$ 123".
   */
  public static final int NEG_CURFMT_NEG_CUR_SPAC_NUM = 9;
  /**
   * Constant indicating that the negative currency sign appears after the
   * number with a SPACE between sign and digits. Example: "123 $-".
   */
  public static final int NEG_CURFMT_NUM_SPAC_CUR_NEG = 10;
  /**
   * Legacy constant; do not use.
   */
  @Concealed
  public static final int ORACLE_NEG_CUR_CONST = 11;
  /**
   * Constant indicating that the negative number sign appears after the
   * currency sign with a SPACE between sign and digits. Example: "$ 123-".
   */
  @Concealed
  public static final int NEG_CURFMT_CUR_SPAC_NUM_NEG = 12;
  /**
   * Constant indicating that the negative currency sign appears after the
   * currency sign with a SPACE between sign and digits. Example: "$ -123".
   */
  @Concealed
  public static final int NEG_CURFMT_CUR_SPAC_NEG_NUM = 13;
  /**
   * Locale-sensitive currency format *
   */
  public static final int NEG_CURFMT_BY_LOCALE = 14;
  /**
   * The range 0 to 14 includes the legacy code 11 and the concealed codes 12 and 13, so a range
   * check alone accepts them.
   */
  @Concealed
  public static final int MAX_NEG_CURFMT = 14;
  /**
   * Negative percent formats have their own range, 0 to 1, separate from the number and currency
   * codes, and their own bit, NEG_PCTFMT_BIT.
   */
  @Concealed
  public static final int MIN_NEG_PCTFMT = 0;
  @Concealed
  public static final int NEG_PCTFMT_NEG_NUM_PCT = 0;
  @Concealed
  public static final int NEG_PCTFMT_OP_NUM_PCT_CP = 1;
  // </editor-fold>
  @Concealed
  public static final int MAX_NEG_PCTFMT = 1;
  // <editor-fold defaultstate="collapsed" desc="Scale Factor">
  @Concealed
  public static final int MIN_SCALEFACTOR = 0;
  /**
   * Constant for no scale factor
   */
  public static final int SCALEFACTOR_NONE = 0;
  /**
   * Constant for thousands scale factor. Specifies that the data is to be scaled
   * down by 1,000.
   */
  public static final int SCALEFACTOR_THOUSANDS = 1;
  /**
   * Constant for millions scale factor. Specifies that the data is to be scaled
   * down by 1,000,000.
   */
  public static final int SCALEFACTOR_MILLIONS = 2;
  /**
   * Constant for billions scale factor. Specifies that the data is to be scaled
   * down by 1,000,000,000.
   */
  public static final int SCALEFACTOR_BILLIONS = 3;
  /**
   * Constant for trillions scale factor. Specifies that the data is to be scaled
   * down by 1,000,000,000,000.
   */
  public static final int SCALEFACTOR_TRILLIONS = 4;
  /**
   * Constant for quadrillions scale factor. Specifies that the data is to be
   * scaled down by 1,000,000,000,000,000.
   */
  public static final int SCALEFACTOR_QUADRILLIONS = 5;
  /**
   * Constant for base 10 scale factor. Specifies that the data is to be scaled
   * by a user-defined power of 10.
   */
  @Concealed
  public static final int SCALEFACTOR_BASE_10 = 6;
  /**
   * The named factors 1 to 5 each scale by a further 1000. For example, SCALEFACTOR_MILLIONS (2)
   * divides by 1000^2 = 1,000,000, and SCALEFACTOR_QUADRILLIONS (5) by 1000^5. SCALEFACTOR_BASE_10
   * (6) instead takes its power of 10 from the SCALEFACTOR_EXPONENT setting. The valid range is 0
   * to 6.
   */
  @Concealed
  public static final int MAX_SCALEFACTOR = 6;
  // </editor-fold>
  // <editor-fold defaultstate="collapsed" desc="Pattern Strings">
  // patternstring id
  /** Undefined pattern type. */
  public static final int UNKNOWN_PATTERN_STR = -1;
  /** OEO pattern type; example: "#,##0.00". */
  public static final int OEO_PATTERN_STR = 0;
  /** Oracle pattern type; example: "L##,##0.00CR". */
  public static final int ORACLE_PATTERN_STR = 1;
  /**
   * Bibeans pattern type; example: "{currency} ##,##0.00",
   *
   * These pattern strings are an extension used by BI Beans.
   */
  @Concealed
  public static final int BIBEANS_PATTERN_STR = 2;
  /**
   * This has the same value as the private VIEWFORMAT, so changing one without the other makes
   * them differ.
   */
  @Concealed
  public static final String VIEW_FORMAT_NAME = "ViewFormat";
  // </editor-fold>
  // <editor-fold defaultstate="collapsed" desc="View Format Indexes">
  @Concealed
  public static final int CURRENCYSYMBOL = 0;
  @Concealed
  public static final int DATEFORMAT = 1;
  @Concealed
  public static final int DECIMALDIGIT = 2;
  @Concealed
  public static final int DECIMALSEPARATOR = 3;
  @Concealed
  public static final int LEADINGZERO = 4;
  @Concealed
  public static final int NEGCURFMT = 5;
  @Concealed
  public static final int NEGNUMFMT = 6;
  @Concealed
  public static final int NUMBERTYPE = 7;
  @Concealed
  public static final int POSCURFMT = 8;
  @Concealed
  public static final int POSNUMFMT = 9;
  @Concealed
  public static final int SCALEDOWNBILLIONS = 10;
  @Concealed
  public static final int SCALEDOWNMILLIONS = 11;
  @Concealed
  public static final int SCALEDOWNQUADRILLIONS = 12;
  @Concealed
  public static final int SCALEDOWNTHOUSANDS = 13;
  @Concealed
  public static final int SCALEDOWNTRILLIONS = 14;
  @Concealed
  public static final int SCALEFACTOR = 15;
  @Concealed
  public static final int THOUSANDSEPARATOR = 16;
  @Concealed
  public static final int ORACLEDATEFORMAT = 17;
  @Concealed
  public static final int SCALEFACTOR_EXPONENT = 18;
  /**
   * One past the last view format index (18), so an array sized by VIEWFORMAT_END covers indexes 0
   * through 18. A new index takes 19 and moves this bound to 20.
   */
  @Concealed
  protected static final int VIEWFORMAT_END = 19;
  // </editor-fold>
  // <editor-fold defaultstate="collapsed" desc="Constants">
  @Concealed
  protected static final String numtype_general = "NUMTYPE_GENERAL";
  @Concealed
  protected static final String numtype_currency = "NUMTYPE_CURRENCY";
  @Concealed
  protected static final String numtype_percent = "NUMTYPE_PERCENT";
  /**
   * Unlike the other number type strings, this is not the spelled-out constant name
   * NUMTYPE_PERCENT_SYMBOL. Text written and matched for that type must use "N_P_S" exactly.
   */
  @Concealed
  protected static final String numtype_percent_s = "N_P_S";
  private static final String VIEWFORMAT = "ViewFormat"; //$NON-NLS-1$
  /**
   * NUL character, not the digit '0'. THOU_SEP_BY_LOCALE and DEC_SEP_BY_LOCALE both use '0' (char
   * 48), so a separator field holding '0' means "take it from the locale". EMPTY_CHARACTER (char
   * 0) is a different value and must not be confused with that sentinel.
   */
  private static final char EMPTY_CHARACTER = '\000';
  // bit set position
  private static final int NUMBER_TYPE_BIT = 0;
  /**
   * Bit positions follow their own order and differ from the view format indexes above. For
   * example, CURRENCYSYMBOL is index 0 but CURRENCY_SYMBOL_BIT is 3, and NUMBERTYPE is index 7 but
   * NUMBER_TYPE_BIT is 0. Never use an index where a bit is expected, or the reverse.
   */
  private static final int THOUSAND_SEPARATOR_BIT = 1;
  private static final int DECIMAL_SEPARATOR_BIT = 2;
  private static final int CURRENCY_SYMBOL_BIT = 3;
  private static final int LEADING_ZERO_BIT = 4;
  private static final int DECIMAL_DIGIT_BIT = 5;
  private static final int POS_NUMFMT_BIT = 6;
  private static final int NEG_NUMFMT_BIT = 7;
  private static final int POS_CURFMT_BIT = 8;
  private static final int NEG_CURFMT_BIT = 9;
  private static final int SCALEFACTOR_BIT = 10;
  private static final int SCALEDOWN_THOUSANDS_BIT = 11;
  private static final int SCALEDOWN_MILLIONS_BIT = 12;
  private static final int SCALEDOWN_BILLIONS_BIT = 13;
  private static final int SCALEDOWN_TRILLIONS_BIT = 14;
  private static final int SCALEDOWN_QUADRILLIONS_BIT = 15;
  @Concealed
  protected static final int DATE_FORMAT_BIT = 16;
  private static final int ORACLE_DATE_FORMAT_BIT = 17;
  private static final int SCALEFACTOR_EXPONENT_BIT = 18;
  /**
   * The negative percent format has a bit but no view format index, since the indexes stop at
   * SCALEFACTOR_EXPONENT (18). This is why NUMBER_OF_FORMAT_BITS (20) is one more than
   * VIEWFORMAT_END (19).
   */
  private static final int NEG_PCTFMT_BIT = 19;
  /**
   * This is the count of format bits, one past the highest position (19), so a loop or set sized
   * by it covers bits 0 through 19. A new bit takes 20 and raises this count.
   */
  private static final int NUMBER_OF_FORMAT_BITS = 20; // number of format bits
  @Concealed
  protected static final String m_version_2_4_0_6 = "2.4.0.6";
  @Concealed
  protected static final String m_version_2_4_0_16 = "2.4.0.16";

  // fields
  @Concealed
  protected BaseViewFormatCallback m_vfCallback = null;
  @Concealed
  protected boolean m_bUseCallback = true;
  /**
   * Each string spells the name of the int constant it stands for, for example "POS_NUMFMT_NUM"
   * for POS_NUMFMT_NUM (0). Renaming a constant without its string breaks the name-to-code match.
   */
  @Concealed
  protected static final String pos_numfmt_num = "POS_NUMFMT_NUM";
  @Concealed
  protected static final String pos_numfmt_pos_num = "POS_NUMFMT_POS_NUM";
  @Concealed
  protected static final String pos_numfmt_num_pos = "POS_NUMFMT_NUM_POS";
  @Concealed
  protected static final String oracle_pos_num_const = "ORACLE_POS_NUM_CONST";
  @Concealed
  protected static final String pos_numfmt_loc = "POS_NUMFMT_BY_LOCALE";
  @Concealed
  protected static final String neg_numfmt_op_num_cp = "NEG_NUMFMT_OP_NUM_CP";
  @Concealed
  protected static final String neg_numfmt_neg_num = "NEG_NUMFMT_NEG_NUM";
  @Concealed
  protected static final String neg_numfmt_num_neg = "NEG_NUMFMT_NUM_NEG";
  @Concealed
  protected static final String neg_numfmt_num = "NEG_NUMFMT_NUM";
  @Concealed
  protected static final String oracle_neg_num_const = "ORACLE_NEG_NUM_CONST";
  @Concealed
  protected static final String neg_numfmt_loc = "NEG_NUMFMT_BY_LOCALE";
  @Concealed
  protected static final String pos_curfmt_cur_num = "POS_CURFMT_CUR_NUM";
  @Concealed
  protected static final String pos_curfmt_num_cur = "POS_CURFMT_NUM_CUR";
  @Concealed
  protected static final String pos_curfmt_cur_spac_num = "POS_CURFMT_CUR_SPAC_NUM";
  @Concealed
  protected static final String pos_curfmt_num_spac_cur = "POS_CURFMT_NUM_SPAC_CUR";
  @Concealed
  protected static final String pos_curfmt_cur_num_pos = "POS_CURFMT_CUR_NUM_POS";
  @Concealed
  protected static final String pos_curfmt_pos_num_cur = "POS_CURFMT_POS_NUM_CUR";
  @Concealed
  protected static final String pos_curfmt_num_pos_cur = "POS_CURFMT_NUM_POS_CUR";
  @Concealed
  protected static final String pos_curfmt_pos_cur_num = "POS_CURFMT_POS_CUR_NUM";
  @Concealed
  protected static final String pos_curfmt_num_cur_pos = "POS_CURFMT_NUM_CUR_POS";
  @Concealed
  protected static final String pos_curfmt_pos_num_spac_cur = "POS_CURFMT_POS_NUM_SPAC_CUR";
  @Concealed
  protected static final String pos_curfmt_pos_cur_spac_num = "POS_CURFMT_POS_CUR_SPAC_NUM";
  @Concealed
  protected static final String pos_curfmt_num_spac_cur_pos = "POS_CURFMT_NUM_SPAC_CUR_POS";
  @Concealed
  protected static final String pos_curfmt_loc = "POS_CURFMT_BY_LOCALE";
  @Concealed
  protected static final String neg_curfmt_op_cur_num_cp = "NEG_CURFMT_OP_CUR_NUM_CP";
  @Concealed
  protected static final String neg_curfmt_neg_cur_num = "NEG_CURFMT_NEG_CUR_NUM";
  @Concealed
  protected static final String neg_curfmt_cur_neg_num = "NEG_CURFMT_CUR_NEG_NUM";
  @Concealed
  protected static final String neg_curfmt_cur_num_neg = "NEG_CURFMT_CUR_NUM_NEG";
  @Concealed
  protected static final String neg_curfmt_op_num_cur_cp = "NEG_CURFMT_OP_NUM_CUR_CP";
  @Concealed
  protected static final String neg_curfmt_neg_num_cur = "NEG_CURFMT_NEG_NUM_CUR";
  @Concealed
  protected static final String neg_curfmt_num_neg_cur = "NEG_CURFMT_NUM_NEG_CUR";
  @Concealed
  protected static final String neg_curfmt_num_cur_neg = "NEG_CURFMT_NUM_CUR_NEG";
  @Concealed
  protected static final String neg_curfmt_neg_num_spac_cur = "NEG_CURFMT_NEG_NUM_SPAC_CUR";
  @Concealed
  protected static final String neg_curfmt_neg_cur_spac_num = "NEG_CURFMT_NEG_CUR_SPAC_NUM";
  @Concealed
  protected static final String neg_curfmt_num_spac_cur_neg = "NEG_CURFMT_NUM_SPAC_CUR_NEG";
  @Concealed
  protected static final String oracle_neg_cur_const = "ORACLE_NEG_CUR_CONST";
  @Concealed
  protected static final String neg_curfmt_cur_spac_num_neg = "NEG_CURFMT_CUR_SPAC_NUM_NEG";
  @Concealed
  protected static final String neg_curfmt_cur_spac_neg_num = "NEG_CURFMT_CUR_SPAC_NEG_NUM";
  @Concealed
  protected static final String neg_curfmt_loc = "NEG_CURFMT_BY_LOCALE";
  @Concealed
  protected static final String neg_pctfmt_neg_num_pct = "NEG_PCTFMT_NEG_NUM_PCT";
  @Concealed
  protected static final String neg_pctfmt_op_num_pct_cp = "NEG_PCTFMT_OP_NUM_PCT_CP";
  /**
   * As with the format code names, these strings spell the pattern type constant names, for
   * example "ORACLE_PATTERN_STR" for ORACLE_PATTERN_STR (1).
   */
  private static final String oracle_fmt_str = "ORACLE_PATTERN_STR";
  private static final String oeo_fmt_str = "OEO_PATTERN_STR";
  private static final String bibeans_fmt_str = "BIBEANS_PATTERN_STR";
  @Concealed
  protected static final String thou_sep_by_locale = "THOU_SEP_BY_LOCALE";
  @Concealed
  protected static final String dec_sep_by_locale = "DEC_SEP_BY_LOCALE";
  @Concealed
  protected static final String scalefactor_none = "SCALEFACTOR_NONE";
  @Concealed
  protected static final String scalefactor_thousands = "SCALEFACTOR_THOUSANDS";
  @Concealed
  protected static final String scalefactor_millions = "SCALEFACTOR_MILLIONS";
  @Concealed
  protected static final String scalefactor_billions = "SCALEFACTOR_BILLIONS";
  @Concealed
  protected static final String scalefactor_trillions = "SCALEFACTOR_TRILLIONS";
  @Concealed
  protected static final String scalefactor_quadrillions = "SCALEFACTOR_QUADRILLIONS";
  /**
   * This holds the name "SCALE_DOWN_SYMBOL_BY_LOCALE", not the sentinel value of
   * SCALE_DOWN_SYMBOL_BY_LOCALE, which is "__sym_locale__". Compare stored scale-down strings
   * against the constant's value, and use this string only where the constant's name is expected.
   */
  @Concealed
  protected static final String scale_down_sym_loc = "SCALE_DOWN_SYMBOL_BY_LOCALE";
  // </editor-fold>
  // <editor-fold defaultstate="collapsed" desc="XML Strings">
  // <editor-fold defaultstate="collapsed" desc="Input XML Strings">
  @Concealed
  public static final String a_numberType = "numberType";
  @Concealed
  public static final String a_thousandSeparator = "thousandSeparator";
  @Concealed
  public static final String a_decimalSeparator = "decimalSeparator";
  @Concealed
  public static final String a_currencySymbol = "currencySymbol";
  @Concealed
  public static final String a_leadingZero = "leadingZero";
  @Concealed
  public static final String a_decimalDigit = "decimalDigit";
  @Concealed
  public static final String a_posNumFmt = "posNumFmt";
  @Concealed
  public static final String a_negNumFmt = "negNumFmt";
  @Concealed
  public static final String a_posCurFmt = "posCurFmt";
  @Concealed
  public static final String a_negCurFmt = "negCurFmt";
  @Concealed
  public static final String a_scaleFactor = "scaleFactor";
  /**
   * a_nfs and a_nft have no matching "Used" output attribute.
   */
  @Concealed
  public static final String a_nfs = "nfs";
  @Concealed
  public static final String a_nft = "nft";
  @Concealed
  public static final String a_scaleDownThousands = "scaleDownThousands";
  @Concealed
  public static final String a_scaleDownMillions = "scaleDownMillions";
  @Concealed
  public static final String a_scaleDownBillions = "scaleDownBillions";
  @Concealed
  public static final String a_scaleDownTrillions = "scaleDownTrillions";
  @Concealed
  public static final String a_scaleDownQuadrillions = "scaleDownQuadrillions";
  @Concealed
  public static final String a_javaDateFormat = "javaDateFormat";
  @Concealed
  public static final String a_oracleDateFormat = "oracleDateFormat";
  @Concealed
  public static final String a_negPctFmt = "negPctFmt";
  // </editor-fold>
  // <editor-fold defaultstate="collapsed" desc="Output XML Strings">
  @Concealed
  protected static final String a_numberTypeUsed = "numberTypeUsed";
  /**
   * Each output attribute name is the matching input name with "Used" appended, for example
   * "numberType" becomes "numberTypeUsed". Renaming one side without the other breaks the pairing.
   */
  @Concealed
  protected static final String a_thousandSeparatorUsed = "thousandSeparatorUsed";
  @Concealed
  protected static final String a_decimalSeparatorUsed = "decimalSeparatorUsed";
  @Concealed
  protected static final String a_currencySymbolUsed = "currencySymbolUsed";
  @Concealed
  protected static final String a_leadingZeroUsed = "leadingZeroUsed";
  @Concealed
  protected static final String a_decimalDigitUsed = "decimalDigitUsed";
  @Concealed
  protected static final String a_posNumFmtUsed = "posNumFmtUsed";
  @Concealed
  protected static final String a_negNumFmtUsed = "negNumFmtUsed";
  @Concealed
  protected static final String a_posCurFmtUsed = "posCurFmtUsed";
  @Concealed
  protected static final String a_negCurFmtUsed = "negCurFmtUsed";
  @Concealed
  protected static final String a_scaleFactorUsed = "scaleFactorUsed";
  @Concealed
  protected static final String a_scaleDownThousandsUsed = "scaleDownThousandsUsed";
  @Concealed
  protected static final String a_scaleDownMillionsUsed = "scaleDownMillionsUsed";
  @Concealed
  protected static final String a_scaleDownBillionsUsed = "scaleDownBillionsUsed";
  @Concealed
  protected static final String a_scaleDownTrillionsUsed = "scaleDownTrillionsUsed";
  @Concealed
  protected static final String a_scaleDownQuadrillionsUsed = "scaleDownQuadrillionsUsed";
  @Concealed
  protected static final String a_javaDateFormatUsed = "javaDateFormatUsed";
  @Concealed
  protected static final String a_oracleDateFormatUsed = "oracleDateFormatUsed";
  @Concealed
  protected static final String a_negPctFmtUsed = "negPctFmtUsed";
  // </editor-fold>
  // </editor-fold>
  @Concealed
  public static final String a_ISOC = "ISOC"; // ISO country code
  // <editor-fold defaultstate="collapsed" desc="Defaults">
  @Concealed
  protected static final int numberType = DEFAULT_NUM_TYPE;
  /**
   * The default separators are the by-locale sentinel '0', not a literal zero character. Both
   * separators share the same sentinel value, so only the field that holds it says which separator
   * it stands for.
   */
  @Concealed
  protected static final char thousandSeparator = THOU_SEP_BY_LOCALE;
  @Concealed
  protected static final char decimalSeparator = DEC_SEP_BY_LOCALE;
  @Concealed
  protected static final boolean leadingZero = DEFAULT_LEADING_ZERO;
  @Concealed
  protected static final String currencySymbol = DEFAULT_CURRENCY_SYMBOL;
  @Concealed
  protected static final int decimalDigit = 0;
  /**
   * The default sign placements are the BY_LOCALE codes, not the public DEFAULT_*_FMT constants.
   * For example, negNumFmt is 5 here while DEFAULT_NEG_NUM_FMT is 1. Code that falls back to one
   * set must not assume it matches the other.
   */
  @Concealed
  protected static final int posNumFmt = POS_NUMFMT_BY_LOCALE;
  @Concealed
  protected static final int negNumFmt = NEG_NUMFMT_BY_LOCALE;
  @Concealed
  protected static final int posCurFmt = POS_CURFMT_BY_LOCALE;
  @Concealed
  protected static final int negCurFmt = NEG_CURFMT_BY_LOCALE;
  @Concealed
  protected static final int scaleFactor = DEFAULT_SCALE_FACTOR;
  @Concealed
  protected static final String scaleDownThousands = SCALE_DOWN_SYMBOL_BY_LOCALE;
  /**
   * The scale-down default is the "__sym_locale__" sentinel, not the localized "M" string from the
   * resource bundle. The bundle strings are the DEFAULT_SCALE_DOWN_* constants.
   */
  @Concealed
  protected static final String scaleDownMillions = SCALE_DOWN_SYMBOL_BY_LOCALE;
  // </editor-fold>


    
    // representation of no bits set
    @CodeSharingSafe("StaticField")
    private static BitSet NoBitsSet = new BitSet(20);

    @Concealed protected static final String scaleDownBillions = "__sym_locale__";    
    @Concealed protected static final String scaleDownTrillions = "__sym_locale__";
    @Concealed protected static final String scaleDownQuadrillions = "__sym_locale__";
    @Concealed protected static final String dateFormat = "";
    @Concealed protected static final boolean ISOC = false;
    @Concealed protected static final int negPctFmt = 0;
    @Concealed protected static final boolean numberTypeUsed = false;
    @Concealed protected static final boolean thousandSeparatorUsed = false;
    @Concealed protected static final boolean decimalSeparatorUsed = false;
    @Concealed protected static final boolean currencySymbolUsed = false;
    @Concealed protected static final boolean leadingZeroUsed = false;
    @Concealed protected static final boolean decimalDigitUsed = false;
    @Concealed protected static final boolean posNumFmtUsed = false;
    @Concealed protected static final boolean negNumFmtUsed = false;
    @Concealed protected static final boolean posCurFmtUsed = false;
    @Concealed protected static final boolean negCurFmtUsed = false;
    @Concealed protected static final boolean scaleFactorUsed = false;
    @Concealed protected static final boolean scaleDownThousandsUsed = false;
    @Concealed protected static final boolean scaleDownMillionsUsed = false;
    @Concealed protected static final boolean scaleDownBillionsUsed = false;
    @Concealed protected static final boolean scaleDownTrillionsUsed = false;
    @Concealed protected static final boolean scaleDownQuadrillionsUsed = false;
    @Concealed protected static final boolean dateFormatUsed = false;
    @Concealed protected static final boolean negPctFmtUsed = false;

    // used to construct the NumberFormat
    private static final String numberFormatString = null;
    private static final int numberFormatType = 0;

    private char d_thousandSeparator = '0';
    private char d_decimalSeparator = '0';
    private String d_currencySymbol = "$";

    // default number format
    private int m_iNumberType = 0;
    private char m_cThousandSeparator = '0';
    private char m_cDecimalSeparator = '0';
    private String m_sCurrencySymbol = "$";
    private String m_sJavaDateFormat = "";
    private String m_sOracleDateFormat = "";
    private boolean m_bLeadingZero = true;
    private int m_iDecimalDigit;
    /**
     * These format codes match the ones init() passes (4, 5, 13, 14), so the defaults agree before
     * and after init runs.
     */
    private int m_iPosNumFmt = 4;
    private int m_iNegNumFmt = 5;
    private int m_iPosCurFmt = 13;
    private int m_iNegCurFmt = 14;
    private int m_iScaleFactor = 0;
    private int m_nScaleFactorExponent = 0;
    /**
     * All five scale-down strings start from the shared "__sym_locale__" constant. Every
     * scaleDown* constant holds that same text, so which one is referenced makes no difference.
     */
    private String m_sScaleDownThousands = scaleDownTrillions;
    private String m_sScaleDownMillions = scaleDownTrillions;
    private String m_sScaleDownBillions = scaleDownTrillions;
    private String m_sScaleDownTrillions = scaleDownTrillions;
    private String m_sScaleDownQuadrillions = scaleDownTrillions;

    //values used resolve location-based data in a non-location format
    private String m_sSDThousandsLoc = DEFAULT_SCALE_DOWN_THOUSANDS_STRING;
    private String m_sSDMillionsLoc = DEFAULT_SCALE_DOWN_MILLIONS_STRING;
    private String m_sSDBillionsLoc = DEFAULT_SCALE_DOWN_BILLIONS_STRING;
    private String m_sSDTrillionsLoc = DEFAULT_SCALE_DOWN_TRILLIONS_STRING;
    private String m_sSDQuadrillionsLoc = DEFAULT_SCALE_DOWN_QUADRILLIONS_STRING;

    //Values used to represent True/False
    private String m_true_str = DEFAULT_TRUE_STRING;
    private String m_false_str = DEFAULT_FALSE_STRING;
    
    public static final String on = "on";
    public static final String off = "off";
    
    private int m_defNegCurFmt = -1;
    private int m_defPosCurFmt = -1;
    
    //used to resolve location specific data in a non-location format
    private char m_cThouSepLoc;
    private char m_cDecSepLoc;
    private int m_iPosNumFmtLoc;
    private int m_iNegNumFmtLoc ;
    private int m_iPosCurFmtLoc ;
    private int m_iNegCurFmtLoc ;
    
    // bit set indicating which properties have been modified
    @Concealed protected BitSet m_formatUsedFlags;

    private NumberFormat m_oNumberInstance = null;
    private NumberFormat m_oCurrencyInstance = null;
    private NumberFormat m_oPercentInstance = null;
    private SimpleDateFormat m_oJavaDateInstance = null;
    private OracleDateFormat m_oOracleDateInstance = null;
    private String m_oCurrencySymbol = null;

    /**
     * These caches are static, so every instance and thread shares them. ConcurrentHashMap allows
     * concurrent reads and inserts without outer locking, but it rejects null keys and values.
     */
    @CodeSharingSafe("StaticField")
    private static ConcurrentHashMap m_hDefNumberInstances = new ConcurrentHashMap<>();
    @CodeSharingSafe("StaticField")
    private static ConcurrentHashMap m_hDefCurrencyInstances = new ConcurrentHashMap<>();
    @CodeSharingSafe("StaticField")
    private static ConcurrentHashMap m_hDefPercentInstances = new ConcurrentHashMap<>();
    @CodeSharingSafe("StaticField")
    private static ConcurrentHashMap m_hDefJavaDateInstances = new ConcurrentHashMap<>();
    @CodeSharingSafe("StaticField")
    private static ConcurrentHashMap m_hDefOracleDateInstances = new ConcurrentHashMap<>();

    private Locale m_locale = null;
    private TimeZone m_timeZone = null;
    private ErrorHandler m_eh = null;
    private boolean m_initOracle = false;

    private static final String m_method_dateToString = "DateToString";
    private static final String m_method_timeToString = "TimeToString";
    private static final String m_method_timestampToString = "TimestampToString";
    private static final String m_method_stringToDate = "StringToDate";
    private static final String m_method_stringToTime = "StringToTime";
    private static final String m_method_stringToTimestamp = "StringToTimestamp";
    private static final String m_method_stringToObject = "StringToObject";
    private static final String m_method_setScaleFactor = "setScaleFactor";
    private static final String m_method_setCurrencySymbol = "setCurrencySymbol";
    private static final String m_method_setJavaDateFormat = "setJavaDateFormat";
    private static final String m_method_setOracleDateFormat = "setOracleDateFormat";
    private static final String m_method_setScaleDownBillions = "setScaleDownBillions";
    private static final String m_method_setScaleDownMillions = "setScaleDownMillions";
    private static final String m_method_setScaleDownQuadrillions = "setScaleDownQuadrillions";
    private static final String m_method_setScaleDownThousands = "setScaleDownThousands";
    private static final String m_method_setScaleDownTrillions = "setScaleDownTrillions";

    /**
     * init() resets these two fields to 0 and null, and initWithString sets them afterwards.
     */
    private int m_nNumberFormatType = 0;
    private String m_strNumberFormatString = null;
    private boolean m_bLeadingTrailingBlanksUsed = false;
    private boolean m_bNegativeAngleBracketsUsed = false;
    private boolean m_bNegativeMinusSpaceUsed = false;
    private boolean m_bISOCurrency = false;
    private boolean m_bISOCurrencyUsed = false;
    private NumberConverter m_numberConverter = null;
    private boolean m_nfsUsed = false;
    private int m_negPctFmt = 0;

    public BaseViewFormat()
    {
        init();
    }

    public BaseViewFormat(int numberType, char thousandSeparator,
                          char decimalSeparator, String currencySymbol,
                          boolean leadingZero, int decimalDigit,
                          int posNumFmt, int negNumFmt,
                          int posCurFmt, int negCurFmt, int scaleFactor,
                          String scaleDownThousands, String scaleDownMillions,
                          String scaleDownBillions, String scaleDownTrillions,
                          String scaleDownQuadrillions,
                          String dateFormat)
    {
        // This path runs init(...) but not init(), so the *Loc position and currency fields are
        // never filled here and keep their default of 0.
        init(numberType, thousandSeparator, decimalSeparator, currencySymbol,
             leadingZero, decimalDigit,
             posNumFmt, negNumFmt, posCurFmt, negCurFmt, scaleFactor,
             scaleDownThousands, scaleDownMillions, scaleDownBillions,
             scaleDownTrillions, scaleDownQuadrillions, dateFormat);
    }

    public BaseViewFormat(String strNumberFormatString, int nNumberFormatType)
    {
        this();
        // This must follow this(). init() clears the number format string and type, so calling
        // initWithString first would lose them.
        initWithString(strNumberFormatString, nNumberFormatType);
    }

    /**
     * Initializes <CODE>ViewFormat</CODE> with default values and then
     * resolves the number and currency formats for the locale.
     */
    public void init()
    {
        // The same starting values as the field initializers. Change both together, or a
        // constructed object and a re-initialised one will differ.
        init(0, 
            '0',
            '0',
            "$", true,
            0,
            4,
            5,
            13,
            14,
            0, // scalefactor
            scaleDownTrillions, // scaledownthousands
            scaleDownTrillions, // scaledownmillions
            scaleDownTrillions, // scaledownbillions
            scaleDownTrillions, // scaledowntrillions
            scaleDownTrillions, // scaledownquadrillions
            "");
        updateDefaultCurrencySymbol();
            
        //be sure that position and currency formats are valid for the locale
        m_iPosNumFmtLoc = _getDefPosNumFmt();
        m_iNegNumFmtLoc = _getDefNegNumFmt();
        m_iPosCurFmtLoc = _getDefPosCurFmt();
        m_iNegCurFmtLoc = _getDefNegCurFmt();
    }

    /**
     * Initializes <CODE>ViewFormat</CODE> with the supplied parameter values.
     * <P>
     * @param numberType default numerical numberType
     * @param thousandSeparator default thousands separator
     * @param decimalSeparator default decimal point
     * @param currencySymbol default currency symbol
     * @param leadingZero display a leading zero to the left of a decimal
     * @param decimalDigit default number of decimal digits
     * @param posNumFmt for positive numbers
     * @param negNumFmt for negative numbers
     * @param posCurFmt for positive currencies
     * @param negCurFmt for negative currencies
     * @param scaleFactor default number scale factor
     * @param scaleDownThousands scale down string for thousands
     * @param scaleDownMillions scale down string for millions
     * @param scaleDownBillions scale down string for billions
     * @param scaleDownTrillions scale down string for trillions
     * @param scaleDownQuadrillions scale down string for quadrillions
     * @param dateFormat  Oracle date format string used to format date,
       time, timestamp.
     */
    public void init(int numberType, char thousandSeparator,
                     char decimalSeparator, String currencySymbol,
                     boolean leadingZero, int decimalDigit,
                     int posNumFmt, int negNumFmt,
                     int posCurFmt, int negCurFmt, int scaleFactor,
                     String scaleDownThousands, String scaleDownMillions,
                     String scaleDownBillions, String scaleDownTrillions,
                     String scaleDownQuadrillions,
                     String dateFormat)
    {
        // initialize the bitset
        m_formatUsedFlags = new BitSet(20);
        // NoBitsSet must stay empty. ANDing with it clears every flag, so no property starts out
        // marked as modified.
        m_formatUsedFlags.and(NoBitsSet);
        m_iNumberType = numberType;
        m_cThousandSeparator = thousandSeparator;
        m_cDecimalSeparator = decimalSeparator;
        // Each setter is followed by resetting its used flag, so a value passed to init is never
        // left recorded as modified, whatever the setter did with the flag.
        setCurrencySymbol(currencySymbol);
        setCurrencySymbolUsed(false);
        setISOCurrencyUsed(false);
        m_bLeadingZero = leadingZero;
        m_iDecimalDigit = decimalDigit;
        m_iPosNumFmt = posNumFmt;
        m_iNegNumFmt = negNumFmt;
        m_iPosCurFmt = posCurFmt;
        m_iNegCurFmt = negCurFmt;
        m_iScaleFactor = scaleFactor;
        setScaleDownThousands(scaleDownThousands);
        setScaleDownThousandsUsed(false);
        setScaleDownMillions(scaleDownMillions);
        setScaleDownMillionsUsed(false);
        setScaleDownBillions(scaleDownBillions);
        setScaleDownBillionsUsed(false);
        setScaleDownTrillions(scaleDownTrillions);
        setScaleDownTrillionsUsed(false);
        setScaleDownQuadrillions(scaleDownQuadrillions);
        setScaleDownQuadrillionsUsed(false);
        setOracleDateFormat(dateFormat);
        setOracleDateFormatUsed(false);
        // init is public and can run again on a live object, so the converter built for the
        // earlier settings is dropped here.
        m_numberConverter = null;
        // These are assigned only after the number, separator and format fields above, so the
        // defaults are fetched with the new settings in place.
        m_oNumberInstance = (NumberFormat)getDefNumberInstance().clone();
        m_oCurrencyInstance = (NumberFormat)getDefCurrencyInstance().clone();
        m_oPercentInstance = (NumberFormat)getDefPercentInstance().clone();

        // This resets any number format string stored earlier. Anything set by initWithString has
        // to come after init, not before.
        m_nNumberFormatType = 0;
        m_strNumberFormatString = null;

        m_nfsUsed = false;
        
        updateDefaultSymbols();
    }

    /**
     * Returns the XML representation of this object as a
     * DOM tree. The value returned is
     * an instance of {@link oracle.dss.util.xml.ObjectNode}
     * or one of its subtypes.
     * 
     * @param allProperties <code>true</code> if the returned
     *                      DOM should contain all ViewFormat properties
     * @return a DOM tree representing this object.
     */
    @Concealed
    public ObjectNode getXML(boolean allProperties)
    {
        // This delegates with the second flag set to false.
        return getXML(allProperties, false);
    }
    


  /**
   * Returns null when no property was added, so an unchanged format yields no node at all. Numeric
   * codes are written as symbolic names, and a code with no name in its chain writes no value.
   */
  @Override
  @Concealed
  public ObjectNode getXML(boolean allProperties, boolean hasMdvBaseStyle) {
    ObjectNode styleNode = new ObjectNode("ViewFormat");
    boolean hasproperties = false;

    // A format string takes over the whole node: only nfs and nft are written and the method
    // returns here. None of the individual settings or Used flags below are written in this mode.
    if (isNumberFormatStringUsed()) {
      if (allProperties || (getNumberFormatString() != numberFormatString)) {
        styleNode.addProperty("nfs", getNumberFormatString());
        hasproperties = true;
      }
      // Type 0 is the default, so it is written only when allProperties is set.
      if (allProperties || (getNumberFormatType() != OEO_PATTERN_STR)) {
        int tmp = getNumberFormatType();
        if (tmp == ORACLE_PATTERN_STR) 
          styleNode.addProperty("nft", "ORACLE_PATTERN_STR");
        else if (tmp == OEO_PATTERN_STR)
          styleNode.addProperty("nft", "OEO_PATTERN_STR");
        else if (tmp == BIBEANS_PATTERN_STR)
                styleNode.addProperty("nft", "BIBEANS_PATTERN_STR");
        hasproperties = true;
      }    
      if (hasproperties)
        return styleNode;
      return null;
    }
      
    // Every block below has the same rule: write when allProperties is set, when the Used flag is
    // true, or when the value differs from its default. Here the default is 0, NUMTYPE_GENERAL.
    if (allProperties || isNumberTypeUsed() || (NUMTYPE_GENERAL != getNumberType())) {
      int tmp = getNumberType();
      if (tmp == NUMTYPE_GENERAL)
        styleNode.addProperty("numberType", "NUMTYPE_GENERAL");
      else if (tmp == NUMTYPE_CURRENCY)
        styleNode.addProperty("numberType", "NUMTYPE_CURRENCY");
      else if (tmp == NUMTYPE_PERCENT)
        styleNode.addProperty("numberType", "NUMTYPE_PERCENT");
      else if (tmp == NUMTYPE_PERCENT_SYMBOL)
        styleNode.addProperty("numberType", "N_P_S");
	  
      hasproperties = true;
    }

    if (allProperties || isThousandSeparatorUsed() || ('0' != getThousandSeparator())) {
      // A value equal to the '0' default is written as the by-locale name; any other char is
      // written as it is.
      if(getThousandSeparator()== this.d_thousandSeparator)
        styleNode.addProperty("thousandSeparator", "THOU_SEP_BY_LOCALE");
      else
      styleNode.addProperty("thousandSeparator", getThousandSeparator());
      hasproperties = true;
    }

    if (allProperties || isDecimalSeparatorUsed() || (this.d_decimalSeparator != getDecimalSeparator())) {
      if (getDecimalSeparator() == '0')
        styleNode.addProperty("decimalSeparator", "DEC_SEP_BY_LOCALE");
      else  
      styleNode.addProperty("decimalSeparator", getDecimalSeparator());
      hasproperties = true;
    }
   
    // && binds tighter than ||, so the m_locale test guards only the not-"$" clause. With
    // allProperties or the Used flag, the symbol is written whatever the locale.
    if (allProperties || isCurrencySymbolUsed() || (!this.d_currencySymbol.equals(getCurrencySymbol())) &&(this.m_locale==null)) {
      styleNode.addProperty("currencySymbol", getCurrencySymbol());
      hasproperties = true;
    }
    
    // leadingZero defaults to true, so it is written only when it is false.
    if (allProperties || (true != isLeadingZero())){
      styleNode.addProperty("leadingZero", isLeadingZero());
      hasproperties = true;
    }
    
    if (allProperties || isDecimalDigitUsed() || (0 != getDecimalDigit())) {
      styleNode.addProperty("decimalDigit", getDecimalDigit());
      hasproperties = true;
    }
    
    
    // The default is 4, POS_NUMFMT_BY_LOCALE.
    if (allProperties || isPosNumFmtUsed() || (POS_NUMFMT_BY_LOCALE != getPosNumFmt())) {
      int tmp = getPosNumFmt();
      if (tmp == POS_NUMFMT_NUM)
        styleNode.addProperty("posNumFmt", "POS_NUMFMT_NUM");
      else if (tmp == POS_NUMFMT_POS_NUM)
        styleNode.addProperty("posNumFmt", "POS_NUMFMT_POS_NUM");
      else if (tmp == POS_NUMFMT_NUM_POS)
        styleNode.addProperty("posNumFmt", "POS_NUMFMT_NUM_POS");
      else if (tmp == POS_NUMFMT_BY_LOCALE)
        styleNode.addProperty("posNumFmt", "POS_NUMFMT_BY_LOCALE");
      hasproperties = true;
    }
    // The default is 5, NEG_NUMFMT_BY_LOCALE.
    if (allProperties || isNegNumFmtUsed() || (NEG_NUMFMT_BY_LOCALE != getNegNumFmt())) {
      int tmp = getNegNumFmt();
      if (tmp == NEG_NUMFMT_OP_NUM_CP)
        styleNode.addProperty("negNumFmt", "NEG_NUMFMT_OP_NUM_CP");
      else if (tmp == NEG_NUMFMT_NEG_NUM)
        styleNode.addProperty("negNumFmt", "NEG_NUMFMT_NEG_NUM");
      else if (tmp == NEG_NUMFMT_NUM_NEG)
        styleNode.addProperty("negNumFmt", "NEG_NUMFMT_NUM_NEG");
      else if (tmp == NEG_NUMFMT_NUM)
        styleNode.addProperty("negNumFmt", "NEG_NUMFMT_NUM");
      else if (tmp == NEG_NUMFMT_BY_LOCALE)
        styleNode.addProperty("negNumFmt", "NEG_NUMFMT_BY_LOCALE");
      hasproperties = true;
    }
    
    // The default is 13, POS_CURFMT_BY_LOCALE. Codes are not in numeric order in the chain; each
    // maps to its own name.
    if (allProperties || isPosCurFmtUsed() || (POS_CURFMT_BY_LOCALE != getPosCurFmt())) {
      int tmp = getPosCurFmt();
      if (tmp == POS_CURFMT_CUR_NUM)
        styleNode.addProperty("posCurFmt", "POS_CURFMT_CUR_NUM");
      else if (tmp == POS_CURFMT_NUM_CUR)
        styleNode.addProperty("posCurFmt", "POS_CURFMT_NUM_CUR");
      else if (tmp == POS_CURFMT_CUR_SPAC_NUM)
        styleNode.addProperty("posCurFmt", "POS_CURFMT_CUR_SPAC_NUM");
      else if (tmp == POS_CURFMT_NUM_SPAC_CUR)
        styleNode.addProperty("posCurFmt", "POS_CURFMT_NUM_SPAC_CUR");
      else if (tmp == POS_CURFMT_CUR_NUM_POS)
        styleNode.addProperty("posCurFmt", "POS_CURFMT_CUR_NUM_POS");
      else if (tmp == POS_CURFMT_POS_CUR_NUM)
        styleNode.addProperty("posCurFmt", "POS_CURFMT_POS_CUR_NUM");
      else if (tmp == POS_CURFMT_NUM_POS_CUR)
        styleNode.addProperty("posCurFmt", "POS_CURFMT_NUM_POS_CUR");
      else if (tmp == POS_CURFMT_POS_NUM_CUR)
        styleNode.addProperty("posCurFmt", "POS_CURFMT_POS_NUM_CUR");
      else if (tmp == POS_CURFMT_POS_NUM_SPAC_CUR)
        styleNode.addProperty("posCurFmt", "POS_CURFMT_POS_NUM_SPAC_CUR");
      else if (tmp == POS_CURFMT_NUM_CUR_POS)
        styleNode.addProperty("posCurFmt", "POS_CURFMT_NUM_CUR_POS");
      else if (tmp == POS_CURFMT_NUM_SPAC_CUR_POS)
        styleNode.addProperty("posCurFmt", "POS_CURFMT_NUM_SPAC_CUR_POS");
      else if (tmp == POS_CURFMT_POS_CUR_SPAC_NUM)
        styleNode.addProperty("posCurFmt", "POS_CURFMT_POS_CUR_SPAC_NUM");
      else if (tmp == POS_CURFMT_BY_LOCALE)
        styleNode.addProperty("posCurFmt", "POS_CURFMT_BY_LOCALE");
      hasproperties = true;
    }
    // The default is 14, NEG_CURFMT_BY_LOCALE.
    if (allProperties || isNegCurFmtUsed() || (NEG_CURFMT_BY_LOCALE != getNegCurFmt())) {
      int tmp = getNegCurFmt();
      if (tmp == NEG_CURFMT_OP_CUR_NUM_CP)
        styleNode.addProperty("negCurFmt", "NEG_CURFMT_OP_CUR_NUM_CP");
      else if (tmp == NEG_CURFMT_NEG_CUR_NUM)
        styleNode.addProperty("negCurFmt", "NEG_CURFMT_NEG_CUR_NUM");
      else if (tmp == NEG_CURFMT_CUR_NEG_NUM)
        styleNode.addProperty("negCurFmt", "NEG_CURFMT_CUR_NEG_NUM");
      else if (tmp == NEG_CURFMT_CUR_NUM_NEG)
        styleNode.addProperty("negCurFmt", "NEG_CURFMT_CUR_NUM_NEG");
      else if (tmp == NEG_CURFMT_OP_NUM_CUR_CP)
        styleNode.addProperty("negCurFmt", "NEG_CURFMT_OP_NUM_CUR_CP");
      else if (tmp == NEG_CURFMT_NEG_NUM_CUR)
        styleNode.addProperty("negCurFmt", "NEG_CURFMT_NEG_NUM_CUR");
      else if (tmp == NEG_CURFMT_NUM_NEG_CUR)
        styleNode.addProperty("negCurFmt", "NEG_CURFMT_NUM_NEG_CUR");
      else if (tmp == NEG_CURFMT_NUM_CUR_NEG)
        styleNode.addProperty("negCurFmt", "NEG_CURFMT_NUM_CUR_NEG");
      else if (tmp == NEG_CURFMT_NEG_NUM_SPAC_CUR)
        styleNode.addProperty("negCurFmt", "NEG_CURFMT_NEG_NUM_SPAC_CUR");
      else if (tmp == NEG_CURFMT_NEG_CUR_SPAC_NUM)
        styleNode.addProperty("negCurFmt", "NEG_CURFMT_NEG_CUR_SPAC_NUM");
      else if (tmp == NEG_CURFMT_NUM_SPAC_CUR_NEG)
        styleNode.addProperty("negCurFmt", "NEG_CURFMT_NUM_SPAC_CUR_NEG");
      else if (tmp == NEG_CURFMT_CUR_SPAC_NUM_NEG)
        styleNode.addProperty("negCurFmt", "NEG_CURFMT_CUR_SPAC_NUM_NEG");
      else if (tmp == NEG_CURFMT_CUR_SPAC_NEG_NUM)
        styleNode.addProperty("negCurFmt", "NEG_CURFMT_CUR_SPAC_NEG_NUM");
      else if (tmp == NEG_CURFMT_BY_LOCALE)
        styleNode.addProperty("negCurFmt", "NEG_CURFMT_BY_LOCALE");
      hasproperties = true;
    }

    // The default is 0, SCALEFACTOR_NONE. For example, 2 is written as SCALEFACTOR_MILLIONS.
    if (allProperties || isScaleFactorUsed() || (SCALEFACTOR_NONE != getScaleFactor())) {
      int tmp = getScaleFactor();
      if (tmp == SCALEFACTOR_NONE)
        styleNode.addProperty("scaleFactor", "SCALEFACTOR_NONE");
      else if (tmp == SCALEFACTOR_THOUSANDS)
        styleNode.addProperty("scaleFactor", "SCALEFACTOR_THOUSANDS");
      else if (tmp == SCALEFACTOR_MILLIONS)
        styleNode.addProperty("scaleFactor", "SCALEFACTOR_MILLIONS");
      else if (tmp == SCALEFACTOR_BILLIONS)
        styleNode.addProperty("scaleFactor", "SCALEFACTOR_BILLIONS");
      else if (tmp == SCALEFACTOR_TRILLIONS)
        styleNode.addProperty("scaleFactor", "SCALEFACTOR_TRILLIONS");
      else if (tmp == SCALEFACTOR_QUADRILLIONS)
      styleNode.addProperty("scaleFactor", "SCALEFACTOR_QUADRILLIONS");
      hasproperties = true;
    }
    
    // "__sym_locale__" is the sentinel for a locale-chosen symbol. It is written as
    // SCALE_DOWN_SYMBOL_BY_LOCALE; any other string is written as it is. The same rule applies to
    // the four blocks below.
    if (allProperties || isScaleDownThousandsUsed() || (!"__sym_locale__".equals(getScaleDownThousands()))) {
      if(getScaleDownThousands().equals("__sym_locale__"))
        styleNode.addProperty("scaleDownThousands", "SCALE_DOWN_SYMBOL_BY_LOCALE");
      else   
      styleNode.addProperty("scaleDownThousands", getScaleDownThousands());
      hasproperties = true;
    }
    

    if (allProperties || isScaleDownMillionsUsed() || (!"__sym_locale__".equals(getScaleDownMillions()))) {
      if(getScaleDownMillions().equals("__sym_locale__"))
        styleNode.addProperty("scaleDownMillions", "SCALE_DOWN_SYMBOL_BY_LOCALE");
      else  
      styleNode.addProperty("scaleDownMillions", getScaleDownMillions());
      hasproperties = true;
    }
    if (allProperties || isScaleDownBillionsUsed() || (!"__sym_locale__".equals(getScaleDownBillions()))) {
      if(getScaleDownBillions().equals("__sym_locale__"))
        styleNode.addProperty("scaleDownBillions", "SCALE_DOWN_SYMBOL_BY_LOCALE");
      else  
      styleNode.addProperty("scaleDownBillions", getScaleDownBillions());
      hasproperties = true;
    }
    if (allProperties || isScaleDownTrillionsUsed() || (!"__sym_locale__".equals(getScaleDownTrillions()))) {
      if(getScaleDownTrillions().equals("__sym_locale__"))
        styleNode.addProperty("scaleDownTrillions", "SCALE_DOWN_SYMBOL_BY_LOCALE");
      else 
      styleNode.addProperty("scaleDownTrillions", getScaleDownTrillions());
      hasproperties = true;
    }
    if (allProperties || isScaleDownQuadrillionsUsed() || (!"__sym_locale__".equals(getScaleDownQuadrillions()))) {
      if(getScaleDownQuadrillions().equals("__sym_locale__"))
        styleNode.addProperty("scaleDownQuadrillions", "SCALE_DOWN_SYMBOL_BY_LOCALE");
      else 
      styleNode.addProperty("scaleDownQuadrillions", getScaleDownQuadrillions());
      hasproperties = true;
    }
    // Date formats default to the empty string, so a non-empty pattern is always written.
    String temp = getJavaDateFormat();
    if (allProperties || isJavaDateFormatUsed() || (!"".equals(temp))) {
      styleNode.addProperty("javaDateFormat", getJavaDateFormat());
      hasproperties = true;
    }

    temp = getOracleDateFormat();
    if (allProperties || isOracleDateFormatUsed() || (!"".equals(temp))) {
      styleNode.addProperty("oracleDateFormat", getOracleDateFormat());
      hasproperties = true;
    }
    
    // ISOC defaults to false and is written only when it is true.
    if (allProperties || (false != isISOCurrency())) {
      styleNode.addProperty("ISOC", isISOCurrency());
      hasproperties = true;
    }
        
    // Only codes 0 and 1 have names. Any other code writes nothing and does not make the node
    // non-empty.
    if(allProperties || isNegPctFmtUsed() || getNegPctFmt() != NEG_PCTFMT_NEG_NUM_PCT){
      int t = getNegPctFmt();
      boolean addinfo = false;
      switch (t){
        case NEG_PCTFMT_NEG_NUM_PCT : 
          styleNode.addProperty("negPctFmt", "NEG_PCTFMT_NEG_NUM_PCT");
          addinfo = true;
        break;
        case NEG_PCTFMT_OP_NUM_PCT_CP : 
          styleNode.addProperty("negPctFmt", "NEG_PCTFMT_OP_NUM_PCT_CP");
          addinfo = true;
        break;
        
      }      
      if(addinfo){
        hasproperties = true;
      }
    }
    // Each Used flag defaults to false, so it is written only when it is true or when
    // allProperties is set.
    if (allProperties || (false != isNumberTypeUsed())) {
      styleNode.addProperty("numberTypeUsed", isNumberTypeUsed());
      hasproperties = true;
    }
        
    if (allProperties || (false != isThousandSeparatorUsed())) {
      styleNode.addProperty("thousandSeparatorUsed", isThousandSeparatorUsed());
      hasproperties = true;
    }
    
    if (allProperties || (false != isDecimalSeparatorUsed())) {
      styleNode.addProperty("decimalSeparatorUsed", isDecimalSeparatorUsed());
      hasproperties = true;
    }

    if (allProperties || (false != isCurrencySymbolUsed())) {
      styleNode.addProperty("currencySymbolUsed", isCurrencySymbolUsed());
      hasproperties = true;
    }

    if (allProperties || (false != isLeadingZeroUsed()) ) {
      styleNode.addProperty("leadingZeroUsed", isLeadingZeroUsed());
      hasproperties = true;
    } 
    if (allProperties || (false != isDecimalDigitUsed()) ) {
      styleNode.addProperty("decimalDigitUsed", isDecimalDigitUsed());
      hasproperties = true;
    }
    if (allProperties || (false != isPosNumFmtUsed()) ) {
      styleNode.addProperty("posNumFmtUsed", isPosNumFmtUsed());
      hasproperties = true;
    }
    if (allProperties || (false != isNegNumFmtUsed()) ) {
      styleNode.addProperty("negNumFmtUsed", isNegNumFmtUsed());
      hasproperties = true;
    }
    if (allProperties || (false != isPosCurFmtUsed()) ) {
      styleNode.addProperty("posCurFmtUsed", isPosCurFmtUsed());
      hasproperties = true;
    }
    if (allProperties || (false != isNegCurFmtUsed()) ) {
      styleNode.addProperty("negCurFmtUsed", isNegCurFmtUsed());
      hasproperties = true;
    }
    if (allProperties || (false != isScaleFactorUsed()) ) {
      styleNode.addProperty("scaleFactorUsed", isScaleFactorUsed());
      hasproperties = true;
    }
    if (allProperties || (false != isScaleDownThousandsUsed())) {
      styleNode.addProperty("scaleDownThousandsUsed", isScaleDownThousandsUsed());
      hasproperties = true;
    }
    if (allProperties || (false != isScaleDownMillionsUsed())) {
      styleNode.addProperty("scaleDownMillionsUsed", isScaleDownMillionsUsed());
      hasproperties = true;
    }
    if (allProperties || (false != isScaleDownBillionsUsed())) {
      styleNode.addProperty("scaleDownBillionsUsed", isScaleDownBillionsUsed());
      hasproperties = true;
    }
    if (allProperties || (false != isScaleDownTrillionsUsed())) {
      styleNode.addProperty("scaleDownTrillionsUsed", isScaleDownTrillionsUsed());
      hasproperties = true;
    }
    if (allProperties || (false != isScaleDownQuadrillionsUsed())) {
      styleNode.addProperty("scaleDownQuadrillionsUsed", isScaleDownQuadrillionsUsed());
      hasproperties = true;
    }
      if (allProperties || (false != isJavaDateFormatUsed())) {
        styleNode.addProperty("javaDateFormatUsed", isJavaDateFormatUsed());
        hasproperties = true;
      }
      if (allProperties || (false != isOracleDateFormatUsed())) {
        styleNode.addProperty("oracleDateFormatUsed", isOracleDateFormatUsed());
        hasproperties = true;
      }
      if (allProperties || (false != isNegPctFmtUsed())) {
        styleNode.addProperty("negPctFmtUsed", isNegPctFmtUsed());
        hasproperties = true;
      }
    
    // Null tells the caller that there was nothing to store for this format.
    if (hasproperties) {
      return styleNode;
    } 
    else {
      return null;
    }
  }


  /**
   * Makes jsfMap available to the three-argument setXML through the field. The finally block
   * clears the field even if that call throws, so the map is not kept after this method returns.
   */
  public boolean setXML(ObjectNode xmlViewFormat, String jsfPath, int reloadType, HashMap jsfMap) {
    m_jsfHashMap = jsfMap;
    try {
      return setXML(xmlViewFormat, jsfPath, reloadType);
    } finally {
      m_jsfHashMap = null;
    }
  }
  


  /**
   * Reads formatting attributes from the node onto this object. A property that is missing leaves
   * its current value and flag unchanged, and the method always returns true.
   */
  @Override
  @Concealed
  public boolean setXML(ObjectNode node, String version, int flags)
  {
    PropertyNode pNode;
        
    boolean bVersionBeforePushbackIssue = false;
    boolean bVersionBefore_IncludingBooleanOutput = false;
    if(version != null && !version.equals(""))
    {
      bVersionBeforePushbackIssue = Utility.compareXMLVersions(version, "2.4.0.6") < 0;
      bVersionBefore_IncludingBooleanOutput = Utility.compareXMLVersions(version, "2.4.0.16") < 0;
    }

    pNode = node.getProperty("nfs"); 

    // When "nfs" is present, only the pattern and its type are read and the method returns at
    // once. Every other property in the node is ignored, including the used flags.
    if(pNode != null)
		{
      String nfs = pNode.getValueAsString();
      int numType = 0;
      pNode = node.getProperty("nft"); 

      if(pNode != null)
			{
        String tmp = pNode.getValueAsString();

        // An unrecognized or missing "nft" gives type 0.
        if(tmp.equals("ORACLE_PATTERN_STR"))
          numType = 1;
        else if(tmp.equals("BIBEANS_PATTERN_STR"))
				{
          numType = 2;
        }
				else
				{
          numType = 0;
        }
      }

      // With a map present, the pattern is only recorded in the map and initWithString is not
      // called. Without a map, the map is left untouched.
      if(m_jsfHashMap != null)
			{
        m_jsfHashMap.put("nfs", nfs);
        m_jsfHashMap.put("nft", numType);
      }
			else
			{
        initWithString(nfs, numType);
      }

      return true;
     }
			
     pNode = node.getProperty("numberType");
     boolean bUsed = false;
        
     if(pNode != null)
		 {
         bUsed = isNumberTypeUsed();
         setNumberType(convertNumberTypeToInt(pNode.getValueAsString()));
            
         if( !bVersionBefore_IncludingBooleanOutput && bUsed != isNumberTypeUsed() )
         {
             setNumberTypeUsed(bUsed);
         }
     }

     pNode = node.getProperty("thousandSeparator");  

     if(pNode != null)
		 {
         bUsed = isThousandSeparatorUsed();
        
         char thouSep;
            
         if( bVersionBeforePushbackIssue )
             thouSep = (char) pNode.getValueAsInteger();
         else
         {  	
             String thouSepStr = pNode.getValueAsString();
                
             if( thouSepStr.equals("THOU_SEP_BY_LOCALE") )
                 thouSep = '0';
             else            
                 thouSep = pNode.getValueAsCharacter();
         }        
            
         setThousandSeparator(thouSep);

         if( !bVersionBefore_IncludingBooleanOutput && bUsed != isThousandSeparatorUsed() )
         {
             setThousandSeparatorUsed(bUsed);
         }
     }
        
     pNode = node.getProperty("decimalSeparator");
     
     if(pNode != null)
		 {
         bUsed = isDecimalSeparatorUsed();
         
         char decSep;
        
         // Same encoding rule as the thousand separator above.
         if( bVersionBeforePushbackIssue )
             decSep = (char) pNode.getValueAsInteger();
         else
         {
  	         String decSepStr = pNode.getValueAsString();
        
            if( decSepStr.equals("DEC_SEP_BY_LOCALE") )
                decSep = '0';
            else            
                decSep = pNode.getValueAsCharacter();
         }		 
        
         setDecimalSeparator(decSep);

         if( !bVersionBefore_IncludingBooleanOutput && bUsed != isDecimalSeparatorUsed() )
           {
               setDecimalSeparatorUsed(bUsed);
           }
     }
   
     pNode = node.getProperty("currencySymbol");

     if(pNode != null)
		 {
         bUsed = isCurrencySymbolUsed();
         setCurrencySymbol(pNode.getValueAsString());
         if( !bVersionBefore_IncludingBooleanOutput && bUsed != isCurrencySymbolUsed() )
         {
             setCurrencySymbolUsed(bUsed);
         }
     }

     pNode = node.getProperty("leadingZero");

     if(pNode != null)
		 {
         bUsed = isLeadingZeroUsed();
         setLeadingZero(pNode.getValueAsBoolean());
         if( !bVersionBefore_IncludingBooleanOutput && bUsed != isLeadingZeroUsed() )
         {
             setLeadingZeroUsed(bUsed);
         }
     }

     pNode = node.getProperty("decimalDigit");

     if(pNode != null)
		 {
         bUsed = isDecimalDigitUsed();
         setDecimalDigit(pNode.getValueAsInteger());
         if( !bVersionBefore_IncludingBooleanOutput && bUsed != isDecimalDigitUsed() )
           {
              setDecimalDigitUsed(bUsed);
           }
       }

     pNode = node.getProperty("posNumFmt");
     // For the four positive/negative number and currency formats, the old flag is kept and
     // restored later, not straight after the setter. The restore happens only when no explicit
     // "...Used" property is present (see the else branches further down). An explicit flag always
     // wins over the restored one.
     boolean bOldPosNumFmtUsed = isPosNumFmtUsed();
     boolean bResetPosNumFmtUsed = false;
        
     if(pNode != null)
		 {
         bUsed = isPosNumFmtUsed();
         setPosNumFmt(convertPosNumFmtToInt(pNode.getValueAsString()));
         if( !bVersionBefore_IncludingBooleanOutput && bUsed != isPosNumFmtUsed() )
         {
             bResetPosNumFmtUsed = true;
         }
     }

     pNode = node.getProperty("negNumFmt");
     boolean bOldNegNumFmtUsed = isNegNumFmtUsed();
     boolean bResetNegNumFmtUsed = false;
     // Set only when "negNumFmt" appears. The older-version default below relies on it, so it
     // never replaces a format that was given explicitly.
     boolean bNegNumFmtSpecified = false;
        
     if(pNode != null)
		 {
         bUsed = isNegNumFmtUsed();
         setNegNumFmt(convertNegNumFmtToInt(pNode.getValueAsString()));
         bNegNumFmtSpecified = true;
         if( !bVersionBefore_IncludingBooleanOutput && bUsed != isNegNumFmtUsed() )
         {
             bResetNegNumFmtUsed = true;
         }
     }

     pNode = node.getProperty("posCurFmt");
        
     boolean bOldPosCurFmtUsed = isPosCurFmtUsed();
     boolean bResetPosCurFmtUsed = false;
        
     if(pNode != null)
		 {
         bUsed = isPosCurFmtUsed();
         setPosCurFmt(convertPosCurFmtToInt(pNode.getValueAsString()));
         if( !bVersionBefore_IncludingBooleanOutput && bUsed != isPosCurFmtUsed() )
         {
             bResetPosCurFmtUsed = true;
         }
     }

     pNode = node.getProperty("negCurFmt");
        
     boolean bOldNegCurFmtUsed = isNegCurFmtUsed();
     boolean bResetNegCurFmtUsed = false;
        
     if(pNode != null)
		 {
         bUsed = isNegCurFmtUsed();
         setNegCurFmt(convertNegCurFmtToInt(pNode.getValueAsString()));
         if( !bVersionBefore_IncludingBooleanOutput && bUsed != isNegCurFmtUsed() )
         {
             bResetNegCurFmtUsed = true;
         }
     }

     pNode = node.getProperty("scaleFactor");

     if(pNode != null)
		 {
         bUsed = isScaleFactorUsed();
         setScaleFactor(convertScaleFactorToInt(pNode.getValueAsString()));
         if( !bVersionBefore_IncludingBooleanOutput && bUsed != isScaleFactorUsed() )
         {
             setScaleFactorUsed(bUsed);
         }
     }

     pNode = node.getProperty("scaleDownThousands");
        
     if(pNode != null)
		 {
         bUsed = isScaleDownThousandsUsed();
         String scaleD = pNode.getValueAsString();
                
         // The locale token is stored as "__sym_locale__". Any other string, empty ones included,
         // is passed through unchanged. The same rule applies to the millions, billions, trillions
         // and quadrillions blocks below.
         if( scaleD.equals("SCALE_DOWN_SYMBOL_BY_LOCALE") )
             setScaleDownThousands("__sym_locale__");
         else
             setScaleDownThousands(scaleD);
                 
         if( !bVersionBefore_IncludingBooleanOutput && bUsed != isScaleDownThousandsUsed() )
         {
             setScaleDownThousandsUsed(bUsed);
         }
     }
        
     pNode = node.getProperty("scaleDownMillions");
        
     if(pNode != null)
		 {
         bUsed = isScaleDownMillionsUsed();
         String scaleD = pNode.getValueAsString();
                
         if( scaleD.equals("SCALE_DOWN_SYMBOL_BY_LOCALE") )
             setScaleDownMillions("__sym_locale__");
         else
             setScaleDownMillions(scaleD);
          if( !bVersionBefore_IncludingBooleanOutput && bUsed != isScaleDownMillionsUsed() )
          {
              setScaleDownMillionsUsed(bUsed);
          }
     }

     pNode = node.getProperty("scaleDownBillions");

     if(pNode != null)
		 {
         bUsed = isScaleDownBillionsUsed();
         String scaleD = pNode.getValueAsString();
                
         if( scaleD.equals("SCALE_DOWN_SYMBOL_BY_LOCALE") )
             setScaleDownBillions("__sym_locale__");
         else
             setScaleDownBillions(scaleD);
		  
         if( !bVersionBefore_IncludingBooleanOutput && bUsed != isScaleDownBillionsUsed() )
         {
             setScaleDownBillionsUsed(bUsed);
         }
     }

     pNode = node.getProperty("scaleDownTrillions");
        
     if(pNode != null)
		 {
         bUsed = isScaleDownTrillionsUsed();
         String scaleD = pNode.getValueAsString();
                
         if( scaleD.equals("SCALE_DOWN_SYMBOL_BY_LOCALE") )
             setScaleDownTrillions("__sym_locale__");
         else
             setScaleDownTrillions(scaleD);
          if( !bVersionBefore_IncludingBooleanOutput && bUsed != isScaleDownTrillionsUsed() )
          {
              setScaleDownTrillionsUsed(bUsed);
          }
     }

     pNode = node.getProperty("scaleDownQuadrillions");
        
     if(pNode != null)
		 {
         bUsed = isScaleDownQuadrillionsUsed();
         String scaleD = pNode.getValueAsString();
                
         if( scaleD.equals("SCALE_DOWN_SYMBOL_BY_LOCALE") )
             setScaleDownQuadrillions("__sym_locale__");
         else
             setScaleDownQuadrillions(scaleD);
         if( !bVersionBefore_IncludingBooleanOutput && bUsed != isScaleDownQuadrillionsUsed() )
         {
             setScaleDownQuadrillionsUsed(bUsed);
         }
     }
        
     pNode = node.getProperty("javaDateFormat");
    
     if(pNode != null)
		  {
         bUsed = isJavaDateFormatUsed();
         
         if("1.5.0.5".equals(version))
         {
             if( pNode.getValueAsString().equals("NULL") )
                 setJavaDateFormat("");
         }
         else
         setJavaDateFormat(pNode.getValueAsString());
		     if( !bVersionBefore_IncludingBooleanOutput && bUsed != isJavaDateFormatUsed() )
         {
             setJavaDateFormatUsed(bUsed);
         }
     }

     pNode = node.getProperty("oracleDateFormat");

     if(pNode != null)
		 {
         bUsed = isOracleDateFormatUsed();
         setOracleDateFormat(pNode.getValueAsString());
         if( !bVersionBefore_IncludingBooleanOutput && bUsed != isOracleDateFormatUsed() )
         {
             setOracleDateFormatUsed(bUsed);
         }
     }

     pNode = node.getProperty("ISOC");

     // Unlike the other attributes, ISOC has no used-flag save and restore here.
     if(pNode != null)
         setISOCurrency(pNode.getValueAsBoolean());
        
     // Only the two known strings change the value. An unrecognized string leaves the current
     // setting as it is.
     pNode = node.getProperty("negPctFmt");

     if(pNode != null)
		  {
         String tmp = pNode.getValueAsString(); 

         if(tmp.equals("NEG_PCTFMT_OP_NUM_PCT_CP"))
         {
             setNegPctFmt(NEG_PCTFMT_OP_NUM_PCT_CP);
         }
		  else if(tmp.equals("NEG_PCTFMT_NEG_NUM_PCT"))
         {
              setNegPctFmt(NEG_PCTFMT_NEG_NUM_PCT);
         }
     }
        
     // The explicit "...Used" properties are applied only after every value has been set. This
     // lets them override any flag a setter changed. Moving them above the value blocks would let
     // the setters overwrite them.
     pNode = node.getProperty("numberTypeUsed");
 
     if(pNode != null)
     {
         setNumberTypeUsed(pNode.getValueAsBoolean());
     }
        
     pNode = node.getProperty("thousandSeparatorUsed");

     if(pNode != null)
     {
         setThousandSeparatorUsed(pNode.getValueAsBoolean());
     }

     pNode = node.getProperty("decimalSeparatorUsed");
    
     if(pNode != null)
     {
         setDecimalSeparatorUsed(pNode.getValueAsBoolean());
     }
    
     pNode = node.getProperty("currencySymbolUsed");
    
     if(pNode != null)
     {
         setCurrencySymbolUsed(pNode.getValueAsBoolean());
     }
    
     pNode = node.getProperty("leadingZeroUsed");
    
     if(pNode != null)
     {
         setLeadingZeroUsed(pNode.getValueAsBoolean());
     }
    
     pNode = node.getProperty("decimalDigitUsed");
    
     if(pNode != null)
     {
         setDecimalDigitUsed(pNode.getValueAsBoolean());
     }
    
     pNode = node.getProperty("posNumFmtUsed");
    
     if(pNode != null)
     {
         setPosNumFmtUsed(pNode.getValueAsBoolean());
     }
     else
		 {
         if( bResetPosNumFmtUsed )
         {
           setPosNumFmtUsed(bOldPosNumFmtUsed);
         }
     }

     pNode = node.getProperty("negNumFmtUsed");
    
     if(pNode != null)
		  {
         setNegNumFmtUsed(pNode.getValueAsBoolean());
         // Older versions may store "negNumFmtUsed" without "negNumFmt";
         // in that case a default "negNumFmt" is constructed.
         if( bVersionBefore_IncludingBooleanOutput && pNode.getValueAsBoolean() && !bNegNumFmtSpecified )
             setNegNumFmt(NEG_NUMFMT_OP_NUM_CP);
     }
     else
     {
         if( bResetNegNumFmtUsed )
         {
             setNegNumFmtUsed(bOldNegNumFmtUsed);
         }
     }

     pNode = node.getProperty("posCurFmtUsed");
    
     if(pNode != null)
	   {
         setPosCurFmtUsed(pNode.getValueAsBoolean());
     }
	   else
     {
         if( bResetPosCurFmtUsed )
         {
             setPosCurFmtUsed(bOldPosCurFmtUsed);
		     }
     }

     pNode = node.getProperty("negCurFmtUsed");
    
     if(pNode != null)
	   {
         setNegCurFmtUsed(pNode.getValueAsBoolean());
     }
	   else
	   {
         if( bResetNegCurFmtUsed )
         {
            setNegCurFmtUsed(bOldNegCurFmtUsed);
		     }
     }

     pNode = node.getProperty("scaleFactorUsed");
    
     if(pNode != null)
	   {
         setScaleFactorUsed(pNode.getValueAsBoolean());
     }

     pNode = node.getProperty("scaleDownThousandsUsed");
    
     if(pNode != null)
	   {
         setScaleDownThousandsUsed(pNode.getValueAsBoolean());
     }

     pNode = node.getProperty("scaleDownMillionsUsed");
    
     if(pNode != null)
	   {
         setScaleDownMillionsUsed(pNode.getValueAsBoolean());
     }

     pNode = node.getProperty("scaleDownBillionsUsed");
    
     if(pNode != null)
   {
         setScaleDownBillionsUsed(pNode.getValueAsBoolean());
     }
    
     pNode = node.getProperty("scaleDownTrillionsUsed");
    
     if(pNode != null)
   {
         setScaleDownTrillionsUsed(pNode.getValueAsBoolean());
     }
    
     pNode = node.getProperty("scaleDownQuadrillionsUsed");
    
     if(pNode != null)
   {
         setScaleDownQuadrillionsUsed(pNode.getValueAsBoolean());
     }
    
     pNode = node.getProperty("javaDateFormatUsed");
    
     if(pNode != null)
   {
         setJavaDateFormatUsed(pNode.getValueAsBoolean());
     }
    
     pNode = node.getProperty("oracleDateFormatUsed");
    
     if(pNode != null)
   {
         setOracleDateFormatUsed(pNode.getValueAsBoolean());
     }
        
     pNode = node.getProperty("negPctFmtUsed");
    
     if(pNode != null)
   {
         setNegPctFmtUsed(pNode.getValueAsBoolean());
     }
        
     // Only attributes whose used flag is set after loading are copied into the map, and each is
     // keyed by its XML property name. The values have also been applied to this object. ISOC is
     // copied according to its own used flag, even though no "ISOCUsed" property is read.
     if(m_jsfHashMap != null)
   {
         if(isNumberTypeUsed())
       {
             m_jsfHashMap.put("numberType", getNumberType());
         }

         if(isThousandSeparatorUsed())
       {
             m_jsfHashMap.put("thousandSeparator",
                                             getThousandSeparator());
         }

         if(isDecimalSeparatorUsed())
       {
             m_jsfHashMap.put("decimalSeparator",
                                             getDecimalSeparator());
         }

         if(isCurrencySymbolUsed())
       {
             m_jsfHashMap.put("currencySymbol", getCurrencySymbol());
         }

         if(isLeadingZeroUsed())
       {
             m_jsfHashMap.put("leadingZero", isLeadingZero());
         }

         if(isDecimalDigitUsed())
       {
             m_jsfHashMap.put("decimalDigit", getDecimalDigit());
         }

         if(isPosNumFmtUsed())
       {
             m_jsfHashMap.put("posNumFmt", getPosNumFmt());
         }

         if(isNegNumFmtUsed())
       {
             m_jsfHashMap.put("negNumFmt", getNegNumFmt());
         }

         if(isPosCurFmtUsed())
       {
             m_jsfHashMap.put("posCurFmt", getPosCurFmt());
         }

         if(isNegCurFmtUsed())
       {
             m_jsfHashMap.put("negCurFmt", getNegCurFmt());
         }

         if(isScaleFactorUsed())
       {
             m_jsfHashMap.put("scaleFactor", getScaleFactor());
         }

         if(isScaleDownThousandsUsed())
       {
             m_jsfHashMap.put("scaleDownThousands", getScaleDownThousands());
         }

         if(isScaleDownMillionsUsed())
       {
             m_jsfHashMap.put("scaleDownMillions", getScaleDownMillions());
         }

         if(isScaleDownBillionsUsed())
       {
             m_jsfHashMap.put("scaleDownBillions", getScaleDownBillions());
         }

		  if(isScaleDownTrillionsUsed())
         {
             m_jsfHashMap.put("scaleDownTrillions", getScaleDownTrillions());
         }

		  if(isScaleDownQuadrillionsUsed())
         {
             m_jsfHashMap.put("scaleDownQuadrillions", getScaleDownQuadrillions());
         }		

		  if(isISOCurrencyUsed())
		    {
          m_jsfHashMap.put("ISOC", isISOCurrency());
        }

		  if(isNegPctFmtUsed())
       {
             m_jsfHashMap.put("negPctFmt", getNegPctFmt());
         }
    }

    return true;
  }

  /**
   * Codes 2 and 3 both map to "percent", and any unknown code maps to "number". Because of this, 3
   * does not survive a round trip through getViewFormatNumType; it comes back as 2.
   */
  private String getConverterNumType(int type)
  {
    switch(type)
    {
    case NUMTYPE_GENERAL: 
      return "number";

    case NUMTYPE_CURRENCY: 
      return "currency";

    case NUMTYPE_PERCENT: 
      return "percent";
    case NUMTYPE_PERCENT_SYMBOL: 
      return "percent";  // N_P_S
    default:
      return "number";
    }
  }

  /**
   * Inverse of getConverterNumType. Any string other than "percent" or "currency" gives 0. A null
   * type throws NullPointerException.
   */
  private int getViewFormatNumType(String type)
  {
    int numType;
 
    if(type.equals("percent"))
      numType = 2;
    else if(type.equals("currency"))
      numType = 1;
    else
      numType = 0;

    return numType;
  }
    
  /**
   * Every converter below returns -1 for an unknown string and throws NullPointerException for a
   * null value. The result is passed straight to the setter without any check.
   */
  @Concealed
  public static int convertNumberTypeToInt(String value)
  {
    if(value.equals("NUMTYPE_GENERAL"))
      return 0;
    else if(value.equals("NUMTYPE_CURRENCY"))
      return 1;
    else if(value.equals("NUMTYPE_PERCENT"))
      return 2;
    else if(value.equals("N_P_S"))
      return 3;
    else return -1;
  }

  /**
   * The codes are not contiguous: 3 is never returned.
   */
  @Concealed
  public static int convertPosNumFmtToInt(String value)
  {
    if(value.equals("POS_NUMFMT_NUM"))
      return 0;
    else if(value.equals("POS_NUMFMT_POS_NUM"))
      return 1;
    else if(value.equals("POS_NUMFMT_NUM_POS"))
      return 2;
    else if(value.equals("POS_NUMFMT_BY_LOCALE"))
      return 4;
    else return -1;
   }

  /**
   * The codes do not follow the order of the names. For example, "POS_CURFMT_CUR_NUM_POS" gives 5
   * and "POS_CURFMT_POS_CUR_NUM" gives 4, and 12 is never returned. Keep each name paired with its
   * number, not with its position.
   */
  @Concealed
  public static int convertPosCurFmtToInt(String value)
  {
      if(value.equals("POS_CURFMT_CUR_NUM"))
      return 0;
      else if(value.equals("POS_CURFMT_NUM_CUR"))
      return 1;
      else if(value.equals("POS_CURFMT_CUR_SPAC_NUM"))
      return 2;
      else if(value.equals("POS_CURFMT_NUM_SPAC_CUR"))
      return 3;
      else if(value.equals("POS_CURFMT_CUR_NUM_POS"))
      return 5;
      else if(value.equals("POS_CURFMT_POS_CUR_NUM"))
      return 4;
      else if(value.equals("POS_CURFMT_NUM_POS_CUR"))
      return 7;
      else if(value.equals("POS_CURFMT_POS_NUM_CUR"))
      return 6;
      else if(value.equals("POS_CURFMT_POS_NUM_SPAC_CUR"))
      return 9;
      else if(value.equals("POS_CURFMT_NUM_CUR_POS"))
      return 8;
      else if(value.equals("POS_CURFMT_NUM_SPAC_CUR_POS"))
      return 11;
      else if(value.equals("POS_CURFMT_POS_CUR_SPAC_NUM"))
      return 10;
      else if( value.equals("POS_CURFMT_BY_LOCALE" ) )
      return 13;
      else return -1;
    }

  /**
   * As with the positive currency formats, several adjacent names swap codes, for example 5 and 4,
   * or 7 and 6. Code 11 is never returned.
   */
  public static int convertNegCurFmtToInt(String value)
  {
      if(value.equals("NEG_CURFMT_OP_CUR_NUM_CP"))
      return 0;
      else if(value.equals("NEG_CURFMT_NEG_CUR_NUM"))
      return 1;
      else if(value.equals("NEG_CURFMT_CUR_NEG_NUM"))
      return 2;
      else if(value.equals("NEG_CURFMT_CUR_NUM_NEG"))
      return 3;
      else if(value.equals("NEG_CURFMT_NEG_NUM_CUR"))
      return 5;
      else if(value.equals("NEG_CURFMT_OP_NUM_CUR_CP"))
      return 4;
      else if(value.equals("NEG_CURFMT_NUM_CUR_NEG"))
      return 7;
      else if(value.equals("NEG_CURFMT_NUM_NEG_CUR"))
      return 6;
      else if(value.equals("NEG_CURFMT_NEG_NUM_SPAC_CUR"))
      return 8;
      else if(value.equals("NEG_CURFMT_NEG_CUR_SPAC_NUM"))
      return 9;
      else if(value.equals("NEG_CURFMT_NUM_SPAC_CUR_NEG"))
      return 10;
      else if(value.equals("NEG_CURFMT_CUR_SPAC_NUM_NEG"))
      return 12;
      else if(value.equals("NEG_CURFMT_CUR_SPAC_NEG_NUM"))
      return 13;
      else if(value.equals("NEG_CURFMT_BY_LOCALE" ) )
      return 14;
      else return -1;
    }

  /**
   * Code 4 is never returned.
   */
  @Concealed
  public static int convertNegNumFmtToInt(String value)
  {
      if(value.equals("NEG_NUMFMT_OP_NUM_CP"))
      return 0;
      else if(value.equals("NEG_NUMFMT_NEG_NUM"))
      return 1;
      else if(value.equals("NEG_NUMFMT_NUM_NEG"))
      return 2;
      else if(value.equals("NEG_NUMFMT_NUM"))
      return 3;
      else if(value.equals("NEG_NUMFMT_BY_LOCALE"))
      return 5;
      else return -1;
     }

  @Concealed
  public static int convertScaleFactorToInt(String value)
  {
      if(value.equals("SCALEFACTOR_NONE"))
      return 0;
      else if(value.equals("SCALEFACTOR_THOUSANDS"))
      return 1;
      else if(value.equals("SCALEFACTOR_MILLIONS"))
      return 2;
      else if(value.equals("SCALEFACTOR_BILLIONS"))
      return 3;
      else if(value.equals("SCALEFACTOR_TRILLIONS"))
      return 4;
      else if(value.equals("SCALEFACTOR_QUADRILLIONS"))
      return 5;
      else return -1;
     }


    /** Property Fields. */


    /** Locale dependent default values.  These might not actually be used.
     */







    // End property fields.



    /**
     * See interface method description.
     */
    @Override
    public boolean isAnythingOverridden() {
        // If anything is overridden, then not all default flags are set.
        return !m_formatUsedFlags.equals(NoBitsSet);
    }
    /**
     * Clone the instance of a BaseViewFormat and get the clone. The clone of
     * the BaseViewFormat will have the same properties set in it as the original.
     * @return Object
     */
    @Override
    public Object clone() {
        BaseViewFormat sf = null;

        // The constructor takes raw property values only. The locale, error handler, Java date
        // format, used flags and converter are applied after it.
        sf = new BaseViewFormat(m_iNumberType,
                           m_cThousandSeparator,
                           m_cDecimalSeparator,
                           m_sCurrencySymbol,
                           m_bLeadingZero,
                           m_iDecimalDigit,
                           m_iPosNumFmt,
                           m_iNegNumFmt,
                           m_iPosCurFmt,
                           m_iNegCurFmt,
                           m_iScaleFactor,
                           m_sScaleDownThousands,
                           m_sScaleDownMillions,
                           m_sScaleDownBillions,
                           m_sScaleDownTrillions,
                           m_sScaleDownQuadrillions,
                           m_sOracleDateFormat);

        // Clone the number converter so that they are not sharing instance of data.
        NumberConverter converter = getNumberConverter();
        // A DvtNumberConverter is deep-copied so changing the clone's converter leaves the
        // original's alone. Any other converter instance is shared between the two objects.
        if(converter instanceof DvtNumberConverter) {
            sf.setNumberConverter(((DvtNumberConverter)converter).cloneDvtNumberConverter());
        }
        else if(converter!=null) {
            sf.setNumberConverter(converter);
        }

        // The locale is set before merge, so merged properties are applied on top of whatever
        // setLocale establishes.
        sf.m_locale = m_locale;
        sf.setLocale(m_locale, true);
        // merge copies only properties whose used flag is set in this object. If this object has a
        // number converter, merge just sets the converter again and returns, so the clone then
        // keeps the constructor values for everything else.
        sf.merge(this);
        // merge never copies the error handler, so it is assigned directly.
        sf.m_eh = m_eh;
        sf.setJavaDateFormat(m_sJavaDateFormat);
        // The flag is restored after the setter so the clone reports the same used state as the
        // original.
        sf.setJavaDateFormatUsed(isJavaDateFormatUsed());
        // The scale factor exponent is not a constructor argument. Copying it here covers the case
        // where merge returned early.
        sf.setScaleFactorExponent(getScaleFactorExponent());

	    return sf;
	}

    /** Merges this BaseViewFormat with another one.
     * @param from the source to merge with.
     */
    @Override
    public void merge(Mergeable from) {
        BaseViewFormat vf = null;
        // This will cast the object to OrdinaryVF's, NodeDefault VF's,
        // SystemEnumVF's, etc.
        try {
          // A source that is not a BaseViewFormat is ignored silently, and nothing is changed.
          vf = (BaseViewFormat)from;
        } catch (ClassCastException e) {
            return;
        }
        // A source with a number converter wins outright. Only the converter is taken, and none of
        // the flagged properties below are copied.
        if(vf.getNumberConverter() != null)
        {
          if(vf.getNumberConverter() instanceof DvtNumberConverter) {
              setNumberConverter(((DvtNumberConverter)vf.getNumberConverter()).cloneDvtNumberConverter());
          }
          else
            setNumberConverter(vf.getNumberConverter());

          return;
        }
        // Suppresses callbacks while the setters below run in quick succession. Both early returns
        // come before this line, so they never leave the flag false.
        m_bUseCallback = false;
        // The type-2 string is parsed first, so the individually flagged properties copied below
        // override whatever parsing set.
        if(vf.getNumberFormatType() == BIBEANS_PATTERN_STR){
           initWithString(vf.getNumberFormatString(), vf.getNumberFormatType());
        }
        // Each property is copied only when the source flagged it as used. Properties the source
        // left unflagged keep this object's current values.
        if(vf.isNumberTypeUsed())
        {
            setNumberType(vf.getNumberType());
        }
        if(vf.isThousandSeparatorUsed())
        {
            setThousandSeparator(vf.getThousandSeparator());
        }
        if(vf.isDecimalSeparatorUsed())
        {
            setDecimalSeparator(vf.getDecimalSeparator());
        }
        if(vf.isCurrencySymbolUsed())
        {
            setCurrencySymbol(vf.getCurrencySymbol());
        }
        if(vf.isLeadingZeroUsed())
        {
            setLeadingZero(vf.isLeadingZero());
        }
        if(vf.isDecimalDigitUsed())
        {
            setDecimalDigit(vf.getDecimalDigit());
        }
        if(vf.isPosNumFmtUsed())
        {
            setPosNumFmt(vf.getPosNumFmt());
        }
        if(vf.isNegNumFmtUsed())
        {
            setNegNumFmt(vf.getNegNumFmt());
        }
        if(vf.isPosCurFmtUsed())
        {
            setPosCurFmt(vf.getPosCurFmt());
        }
        if(vf.isNegCurFmtUsed())
        {
            setNegCurFmt(vf.getNegCurFmt());
        }
        if(vf.isScaleFactorUsed())
        {
            setScaleFactor(vf.getScaleFactor());
        }
        if(vf.isScaleDownThousandsUsed())
        {
            setScaleDownThousands(vf.getScaleDownThousands());
        }
        if(vf.isScaleDownMillionsUsed())
        {
            setScaleDownMillions(vf.getScaleDownMillions());
        }
        if(vf.isScaleDownBillionsUsed())
        {
            setScaleDownBillions(vf.getScaleDownBillions());
        }
        if(vf.isScaleDownTrillionsUsed())
        {
            setScaleDownTrillions(vf.getScaleDownTrillions());
        }
        if(vf.isScaleDownQuadrillionsUsed())
        {
            setScaleDownQuadrillions(vf.getScaleDownQuadrillions());
        }
        if(vf.isJavaDateFormatUsed())
        {
            setJavaDateFormat(vf.getJavaDateFormat());
        }
        if(vf.isOracleDateFormatUsed())
        {
            setOracleDateFormat(vf.getOracleDateFormat());
        }

        if(vf.isScaleFactorExponentUsed())
        {
            setScaleFactorExponent(vf.getScaleFactorExponent());
        }

        if(vf.isISOCurrencyUsed())
        {
            setISOCurrency(vf.isISOCurrency());
        }
        if(vf.isNegativeAngleBracketsUsed())
        {
            setNegativeAngleBracketsUsed(vf.isNegativeAngleBracketsUsed());
        }
        if(vf.isNegPctFmtUsed())
        {
            setNegPctFmt(vf.getNegPctFmt());
        }

        // Re-enables callbacks once all properties have been copied.
        m_bUseCallback = true;
    }

    /** Implements the equals operator for a set of characteristics of the BaseViewFormat.
      * @param o the object to which to compare
      * @return boolean true if equal, otherwise false
      */
    @Override
    public boolean equals(Object o) {
      if (o == null)
        return false;

      BaseViewFormat other = null;
        try {
          // Any non-BaseViewFormat makes equals return false rather than throw.
          other = (BaseViewFormat)o;
      }
      catch (ClassCastException e) {
          return false;
      }

             // Just need to compare which flags are set, if they are not set then we know the values can't be the same.
       if ( !m_formatUsedFlags.equals(other.m_formatUsedFlags) )
        return false;

      // Comparison goes through the getters. With a DvtNumberConverter, number type, decimal digit
      // and scale factor are therefore compared as the converter reports them.
      if(getNumberType()!=other.getNumberType())
      {
          return false;
      }
      if(getThousandSeparator()!=other.getThousandSeparator())
      {
          return false;
      }
      if(getDecimalSeparator()!=other.getDecimalSeparator())
      {
          return false;
      }
      if(getCurrencySymbol().equals(other.getCurrencySymbol())!=true)
      {
          return false;
      }
      if(isLeadingZero()!=other.isLeadingZero())
      {
          return false;
      }
      if(getDecimalDigit()!=other.getDecimalDigit())
      {
          return false;
      }
      if(getPosNumFmt()!=other.getPosNumFmt())
      {
          return false;
      }
      if(getNegNumFmt()!=other.getNegNumFmt())
      {
          return false;
      }
      if(getPosCurFmt()!=other.getPosCurFmt())
      {
          return false;
      }
      if(getNegCurFmt()!=other.getNegCurFmt())
      {
          return false;
      }
      if (getScaleFactor()!=other.getScaleFactor())
      {
          return false;
      }
      // Raw values are compared, not resolved symbols. "__sym_locale__" equals only
      // "__sym_locale__", never the locale string it stands for.
      if (getScaleDownThousands().equals(other.getScaleDownThousands())!=true)
      {
          return false;
      }
      if (getScaleDownMillions().equals(other.getScaleDownMillions())!=true)
      {
          return false;
      }
      if (getScaleDownBillions().equals(other.getScaleDownBillions())!=true)
      {
          return false;
      }
      if (getScaleDownTrillions().equals(other.getScaleDownTrillions())!=true)
      {
          return false;
      }
      if (getScaleDownQuadrillions().equals(other.getScaleDownQuadrillions())!=true)
      {
          return false;
      }
      if (getJavaDateFormat().equals(other.getJavaDateFormat())!=true)
      {
          return false;
      }
      if (getOracleDateFormat().equals(other.getOracleDateFormat())!=true)
      {
          return false;
      }
      if (getNegPctFmt()!=other.getNegPctFmt())
      {
          return false;
      }

      return true;
    }

    @Override
    public int hashCode() {
      return m_formatUsedFlags.hashCode() * 31 + getNumberType();
    }

    /** Validates and sets the number format with a string. When the string is valid
      * for the given type, setNumberFormatType is called first to set the type of the
      * number format string, then setNumberFormatString is called. If the string is
      * not valid, no methods are called.
      * @param strNumberFormatString the format of the number as a string.
      * @param nNumberFormatType the type of number format as supplied with this string.
      */
    public void initWithString(String strNumberFormatString, int nNumberFormatType)
    {
      // The setters run only when validation returns true. Validation itself parses the string and
      // may already set properties.
      if(validateFormatString(strNumberFormatString, nNumberFormatType))
      {
        setNumberFormatType(nNumberFormatType);
        // The type is set before the string because the string is read according to its type.
        setNumberFormatString(new String(strNumberFormatString));
      }
    }

    /** Parses the number format string for the given format type and sets the
     * appropriate properties for the view format.
     * @param strNumberFormatString the format of the number as a string.
     * @param nNumberFormatType the type of number format as supplied with this string.
     * @return boolean true - the string is parsed and the properties are set successfully.
     *                 false - otherwise.
     */
    public boolean validateFormatString(String strNumberFormatString, int nNumberFormatType){
      boolean bResult = false;

      // Type 0 goes to the OEO parser, and types 1 and 2 go to the Oracle parser with the type
      // passed on. Any other type returns false without parsing.
      switch(nNumberFormatType)
      {
        case OEO_PATTERN_STR:
            bResult = initNumberFormatOEO(strNumberFormatString);
            break;
        case ORACLE_PATTERN_STR:
        case BIBEANS_PATTERN_STR:
            bResult = initNumberFormatOracle(strNumberFormatString, nNumberFormatType);
            m_bUseCallback = true;
            m_initOracle = false;
            break;
        default:
            break;
      }
      return bResult;
    }

    /**
     * Resets all bits in this class's BitSet which
     * indicate what properties are being used by this view format object.
     */
    public void clearUsedBits()
    {
      // AND with an empty set clears every flag but leaves property values in place. Afterwards
      // isAnythingOverridden returns false, and merging from this object copies nothing.
      m_formatUsedFlags.and(NoBitsSet);
    }

    /**
     * @return the toString of this class, including the BitSet's toString.
     */
    @Override
    public String toString()
    {
          // Shows only which property flags are set, not the property values.
          return "[VIEW_FORMAT - " + m_formatUsedFlags.toString() + "]";
    }

    /**
     * Always yields "true" or "false", whatever the locale.
     */
    public String BooleanToString(boolean bValue) {
      Boolean bTemp = bValue;
      return bTemp.toString();

    }
    /**
     * Tries the Oracle pattern first. If it throws, the error is logged and the Java pattern is
     * used. If the Java pattern also throws, the default Java format is used, and exceptions from
     * that last step are not caught.
     */
    public String DateToString(Date dateValue)
    {
      String sDate = null;
      OracleDateFormat oOracleDateFmt = getOracleDateInstance();

      //if oracle date pattern[s] is not empty, try to format the date using oracle date pattern otherwise switch to java date format
      if(oOracleDateFmt.getFormatString()!="")
      {
        try
        {
          sDate = oOracleDateFmt.format(dateValue);
          return sDate;
        }
        catch(Exception e)
        {
          // The error is logged through the handler if one is set, otherwise the stack trace is
          // printed. Either way, control falls through to the Java pattern.
          if(_getErrorHandler()!=null)
              _getErrorHandler().log("fail to format the date to oracle date format", this.getClass().getName(), "DateToString");
          else 
              e.printStackTrace();
        }
      }

      SimpleDateFormat oDateFmt = getJavaDateInstance();

      try
      {
        sDate = oDateFmt.format(dateValue);
      }
      catch(Exception e)
      {
        if(_getErrorHandler()!=null)
          _getErrorHandler().log("fail to format the date to java date format", this.getClass().getName(), "DateToString");
        else 
          e.printStackTrace();
          // Runs on every Java-format failure, whether or not an error handler exists, despite its
          // indentation under the else.
          sDate = getDefJavaDateInstance().format(dateValue);
      }

      return sDate;
    }

    // Formats a java.util.Date without casting it to java.sql.Date first.
    // For java.sql.Date objects call DateToString instead.
    public String UtilDateToString(java.util.Date dateValue)
    {
      // Same fallback chain as DateToString, applied to a java.util.Date without conversion.
      String sDate = null;
      OracleDateFormat oOracleDateFmt = getOracleDateInstance();

      //if oracle date pattern[s] is not empty, try to format the date using oracle date pattern otherwise switch to java date format
      if(oOracleDateFmt.getFormatString()!="")
      {
        try
        {
          sDate = oOracleDateFmt.format(dateValue);
          return sDate;
        }
        catch(Exception e)
        {
          if(_getErrorHandler()!=null)
              _getErrorHandler().log("fail to format the date to oracle date format", this.getClass().getName(), "DateToString");
          else 
              e.printStackTrace();
        }
      }

      SimpleDateFormat oDateFmt = getJavaDateInstance();

      try
      {
        sDate = oDateFmt.format(dateValue);
      }
      catch(Exception e)
      {
        if(_getErrorHandler()!=null)
          _getErrorHandler().log("fail to format the date to java date format", this.getClass().getName(), "DateToString");
        else 
          e.printStackTrace();
          sDate = getDefJavaDateInstance().format(dateValue);
      }
      
      return sDate;
    }

    public String DoubleToString(double dValue) {
    // When a converter is set, it does all the formatting. Scaling, leading zero, prefixes and the
    // percent suffix below are not applied.
    if(getNumberConverter()!= null) {
        return getNumberConverter().getAsString(dValue);
    }
      NumberFormat NumFmt = getNumberFormatInstance();
      setTSeparator(NumFmt);
      setDecimal(NumFmt);

      // Now make it so the number is only 0.x if leading zero is set.
      int iSaveMinIntDig = NumFmt.getMinimumIntegerDigits();
      // Records whether min integer digits were changed, so the saved value is restored only in
      // that case.
      boolean bProcessedLZ = false;

      // Now scale down the number by the scale factor.
      dValue = dValue / getScaleValue();

      // If flag is set, adjust the min integer digits to either 0 or 1 based on the
      // true value.
      if (((dValue < 1) && (dValue > -1)) &&
          (!(m_iNumberType == NUMTYPE_PERCENT) || ((dValue < .01) && (dValue > -.01)) )
         ){
            // Reached only when the scaled value is strictly between -1 and 1. For number type 2
            // the bound is tighter, strictly between -0.01 and 0.01. So with type 2, 0.5 keeps the
            // format's own integer digits, while 0.005 gets the leading-zero setting.
            if (isLeadingZero()) {
                NumFmt.setMinimumIntegerDigits(1);
            } else {
                NumFmt.setMinimumIntegerDigits(0);
            }
            bProcessedLZ = true;
      }

      // Then do prefix and suffix based on positive ( and zero)
      setPrefSuff(NumFmt);

      // Now do the format
      String sFmtString = NumFmt.format(dValue);

      // Restores the saved minimum so later use of the same NumberFormat starts from its original
      // setting.
      if (bProcessedLZ)
        NumFmt.setMinimumIntegerDigits(iSaveMinIntDig); // set it back.

      // Then we append the scale factor (when scale factor is used)
      sFmtString = appendSFString(sFmtString);


      // Then we append one % (or the negative equivalent) when the
      // Number Type is set for a percent.
      sFmtString = appendPercentString(sFmtString, NumFmt);

      // Scaling happens before formatting, then the scale-down string and then the percent string
      // are appended. For example, 2,500,000 with scale factor 2 is divided by 1,000,000 and
      // formatted as 2.5 before the suffixes.
      return sFmtString;
    }
    /**
     * Follows DoubleToString except that the number converter is not consulted.
     */
    public String FloatToString(float fValue) {
      NumberFormat NumFmt = getNumberFormatInstance();
      setTSeparator(NumFmt);
      setDecimal(NumFmt);

      // Now make it so the number is only 0.x if leading zero is set.
      int iSaveMinIntDig = NumFmt.getMinimumIntegerDigits();
      boolean bProcessedLZ = false;

      // Now scale down the number by the scale factor.
      fValue = (float)(fValue / getScaleValue());

      // If flag is set, adjust the min integer digits to either 0 or 1 based on the
      // true value.

      if (((fValue < 1) && (fValue > -1)) &&
          (!(m_iNumberType == NUMTYPE_PERCENT) || ((fValue < .01) && (fValue > -.01)) )
         ){
            if (isLeadingZero()) {
                NumFmt.setMinimumIntegerDigits(1);
            } else {
                NumFmt.setMinimumIntegerDigits(0);
            }
            bProcessedLZ = true;
      }

      // Then do prefix and suffix based on positive ( and zero)
      setPrefSuff(NumFmt);

      // Now do the format
      String sFmtString = NumFmt.format(fValue);

      // Restores the saved minimum so later use of the same NumberFormat starts from its original
      // setting.
      if (bProcessedLZ)
        NumFmt.setMinimumIntegerDigits(iSaveMinIntDig); // set it back.

      // Then we append the scale factor (when scale factor is used)
      sFmtString = appendSFString(sFmtString);


      // Then we append one % (or the negative equivalent) when the
      // Number Type is set for a percent.
      sFmtString = appendPercentString(sFmtString, NumFmt);


      return sFmtString;


    }

    /**
     * Same fallback chain as DateToString: Oracle pattern, then Java pattern, then the default
     * Java format.
     */
    public String TimeToString(Time timeValue)
    {
      String sTime = null;
      OracleDateFormat oOracleDateFmt = getOracleDateInstance();

      //if oracle date pattern[s] is not empty, try to format the date using oracle date pattern otherwise switch to java date format
      if(oOracleDateFmt.getFormatString()!="")
      {
        try
        {
          sTime = oOracleDateFmt.format(timeValue);
          return sTime;
        }
        catch(Exception e)
        {
          if(_getErrorHandler()!=null)
              _getErrorHandler().log("fail to format time to oracle date format", this.getClass().getName(), "TimeToString");
          else 
              e.printStackTrace();
        }
      }

      SimpleDateFormat oDateFmt = getJavaDateInstance();
      
      try
      {
        sTime = oDateFmt.format(timeValue);
      }
      catch(Exception e)
      {
        if(_getErrorHandler()!=null)
          _getErrorHandler().log("fail to format time to java date format", this.getClass().getName(), "TimeToString");
        else 
          e.printStackTrace();
          sTime = getDefJavaDateInstance().format(timeValue);
      }
      
      return sTime;
    }

    /**
     * Same fallback chain as DateToString: Oracle pattern, then Java pattern, then the default
     * Java format.
     */
    public String TimestampToString(Timestamp timeValue)
    {
      String sTime = null;
      OracleDateFormat oOracleDateFmt = getOracleDateInstance();

      //if oracle date pattern[s] is not empty, try to format the date using oracle date pattern otherwise switch to java date format
      if(oOracleDateFmt.getFormatString()!="")
      {
        try
        {
          sTime = oOracleDateFmt.format(timeValue);
          return sTime;
        }
        catch(Exception e)
        {
          if(_getErrorHandler()!=null)
              _getErrorHandler().log("fail to format the timestamp to oracle date format", this.getClass().getName(), "TimestampToString");
          else 
              e.printStackTrace();
        }
      }

      SimpleDateFormat oDateFmt = getJavaDateInstance();

      try
      {
        sTime = oDateFmt.format(timeValue);
      }
      catch(Exception e)
      {
        if(_getErrorHandler()!=null)
          _getErrorHandler().log("fail to format the timestamp to java date format", this.getClass().getName(), "TimestampToString");
        else 
          e.printStackTrace();
          sTime = getDefJavaDateInstance().format(timeValue);
      }
      
      return sTime;
    }

    /*
      * get the currency symbol set in this format.
      * @see #setCurrencySymbol ( String )
     */
    public String getCurrencySymbol() {
        return m_sCurrencySymbol;
    }

    /*
     * get the number of digits displayed to the right of the decimal separator.
     * @see #setDecimalDigit ( int )
     * @return the number converter's fraction digits when a DvtNumberConverter is used,
     *         otherwise the decimal digit setting
     */
    public int getDecimalDigit() {

        // A DvtNumberConverter's fraction digits take precedence over m_iDecimalDigit.
        if( m_numberConverter != null && m_numberConverter instanceof DvtNumberConverter) {
            return ((DvtNumberConverter)m_numberConverter).getFractionDigits();
        }

        return m_iDecimalDigit;
    }

    /**
     * get the currently set Java Date Format.
     * @see #setJavaDateFormat ( String )
     * @see #isJavaDateFormatUsed
     * @return String the java date format
     */
    public String getJavaDateFormat() {
        return m_sJavaDateFormat;
    }

    /**
     * get the currently set Oracle Date Format.
     * @see #setOracleDateFormat ( String )
     * @see #isOracleDateFormatUsed
     * @return String the oracle date pattern[s]
     */
    public String getOracleDateFormat() {
        return m_sOracleDateFormat;
    }


    /**
     * get the decimal separator used.
     *
     * The decimal separator is used when displaying a number in floating point
     * format that needs to be separated with a dot or a comma...
     *
     * @return char the decimal separator symbol
     * @see #getDecimalSeparatorSymbol()
     */
    public char getDecimalSeparator() {
        return m_cDecimalSeparator;
    }

    /*
     * get the actual decimal separator symbol for the locale.
     * A locale can resolve this symbol to a corresponding symbol for display.
     * @see #getDecimalSeparator
     * return the decimal separator symbol
     */
    @Concealed
    public char getDecimalSeparatorSymbol() {
        // '0' marks the separator as unset and resolves to the locale separator. A literal '0'
        // therefore can never be used as a separator.
        if (getDecimalSeparator() == '0')
            return m_cDecSepLoc;
        else
            return getDecimalSeparator();
    }


    /**
     * get if current leading zero option used.
     *
     * Leading zero option is checked when displaying a number.  The number will
     * be preceded with a leading zero if its absolute value is less than 1.
     *
     * For example with leading zero specified as true, 0.1234 will become 0.1234,
     * and .1234 without leading zero specified
     * @return boolean true if the leading zero option is set.
     */
    public boolean isLeadingZero ()  {
        return m_bLeadingZero;
    }

    /*
     * get  the negative currency formatting option.
     * @see #setNegCurFmt( int )
     * @see #getPosCurFmt
     */
    public int getNegCurFmt(){
        return m_iNegCurFmt;
    }


    // The default value needs to be translated to the locale's value.
    @Concealed
    public int getNegCurFmtValue() {

        // 14 is the field default and stands for the locale's option. Setting 14 explicitly also
        // returns the locale value.
        if (getNegCurFmt() == NEG_CURFMT_BY_LOCALE)
            return m_iNegCurFmtLoc;
        else
            return getNegCurFmt();

    }

    /*
     * get the negative number formatting option.
     * @see #setNegNumFmt( int )
     * @see #getPosNumFmt
     */
    public int getNegNumFmt() {
        return m_iNegNumFmt;
    }

    // The default value needs to be translated to the locale's value.
    @Concealed
    public int getNegNumFmtValue() {

        // 5 is the field default and stands for the locale's option. Setting 5 explicitly also
        // returns the locale value.
        if (getNegNumFmt() == NEG_NUMFMT_BY_LOCALE)
            return m_iNegNumFmtLoc;
        else
            return getNegNumFmt();

    }

    /**
     * get the type of number format.
     *
     * When a DvtNumberConverter is used, the type is taken from the converter.
     *
     * @see #setNumberType ( int )
     * @return The type Of Number Format.
     */
    public int getNumberType() {

        // With a DvtNumberConverter, the converter's type is mapped through getViewFormatNumType
        // and m_iNumberType is ignored.
        if(getNumberConverter() != null  && getNumberConverter() instanceof DvtNumberConverter) {
            return getViewFormatNumType(((DvtNumberConverter)getNumberConverter()).getType());
        }

        return m_iNumberType;

    }

    /**
     * get the positive currency formatting option.
     *
     * @see #setPosCurFmt( int )
     * @see #getPosNumFmt
     * @return the positive currency formatting option.
     */
    public int getPosCurFmt() {
        return m_iPosCurFmt;
    }


    // The default value needs to be translated to the locale's value.
    @Concealed
    public int getPosCurFmtValue() {

        // 13 is the field default and stands for the locale's option. Setting 13 explicitly also
        // returns the locale value.
        if (getPosCurFmt() == POS_CURFMT_BY_LOCALE)
            return m_iPosCurFmtLoc;
        else
            return getPosCurFmt();

    }

    /*
     * get  the positive number formatting option used.
     * @return the current positive number formatting option used.
     * @see #setPosNumFmt( int )
     * @see #getNegNumFmt
     */
    public int getPosNumFmt() {
        return m_iPosNumFmt;
    }

    // The default value needs to be translated to the locale's value.
    @Concealed
    public int getPosNumFmtValue() {

        // 4 is the field default and stands for the locale's option. Setting 4 explicitly also
        // returns the locale value.
        if (getPosNumFmt() == POS_NUMFMT_BY_LOCALE)
            return m_iPosNumFmtLoc;
        else
            return getPosNumFmt();

    }


    /**
     * This method returns the billion scale down string
     * @see #setScaleDownBillions( String )
     * @return String The billion scale down string
     */
    public String getScaleDownBillions() {
        return m_sScaleDownBillions;
    }

    // The locale placeholder needs to be translated to the locale's value.
    @Concealed
    public String getScaleDownBillionsSymbol() {

        // The placeholder resolves to the locale default. A null scale-down string throws
        // NullPointerException here.
        if (getScaleDownBillions().equals("__sym_locale__"))
            return m_sSDBillionsLoc;
        else
            return getScaleDownBillions();

    }

    /**
     * This method returns the million scale down string
     * @see #setScaleDownMillions( String )
     * @return String The million scale down string
     */
    public String getScaleDownMillions() {
        return m_sScaleDownMillions;
    }

    // The locale placeholder needs to be translated to the locale's value.
    @Concealed
    public String getScaleDownMillionsSymbol() {

        // The placeholder resolves to the locale default. A null scale-down string throws
        // NullPointerException here.
        if (getScaleDownMillions().equals("__sym_locale__"))
            return m_sSDMillionsLoc;
        else
            return getScaleDownMillions();

    }

    /**
     * This method returns the quadrillion scale down string
     * @see #setScaleDownQuadrillions( String )
     * @return String The quadrillion scale down string
     */
    public String getScaleDownQuadrillions() {
        return m_sScaleDownQuadrillions;
    }

    // The locale placeholder needs to be translated to the locale's value.
    @Concealed
    public String getScaleDownQuadrillionsSymbol() {

        // The placeholder resolves to the locale default. A null scale-down string throws
        // NullPointerException here.
        if (getScaleDownQuadrillions().equals("__sym_locale__"))
            return m_sSDQuadrillionsLoc;
        else
            return getScaleDownQuadrillions();

    }

    /**
     * get  the &quot;thousands&quot; scale down string.
     *
     * The thousands scale down string is used when scale down format is
     * enabled
     * @see #setScaleDownThousands( String )
     * @see #getScaleDownMillions
     * @return String The thousands scale down string
     */
    public String getScaleDownThousands() {
        return m_sScaleDownThousands;
    }

    // The locale placeholder needs to be translated to the locale's value.
    @Concealed
    public String getScaleDownThousandsSymbol() {

        // The placeholder resolves to the locale default. A null scale-down string throws
        // NullPointerException here.
        if (getScaleDownThousands().equals("__sym_locale__"))
            return m_sSDThousandsLoc;
        else
            return getScaleDownThousands();

    }

    /**
     * This method returns the trillion scale down string
     * @see #setScaleDownTrillions( String )
     * @return String The trillion scale down string
     */
    public String getScaleDownTrillions() {
        return m_sScaleDownTrillions;
    }

    // The locale placeholder needs to be translated to the locale's value.
    @Concealed
    public String getScaleDownTrillionsSymbol() {

        // The placeholder resolves to the locale default. A null scale-down string throws
        // NullPointerException here.
        if (getScaleDownTrillions().equals("__sym_locale__"))
            return m_sSDTrillionsLoc;
        else
            return getScaleDownTrillions();

    }

    /**
     * get  the scale factor to the data.
     *
     *  - 0 : the data will not be scaled.
     *  - 1 : the data should be divided by 1,000.
     *  - 2 : the data should be divided by 1,000,000.
     *  - 3 : the data should be divided by 1,000,000,000.
     *  - 4 : the data should be divided by 1,000,000,000,000.
     *  - 5 : the data should be divided by 1,000,000,000,000,000.
     * @return integer 0 (for no scaling), 1 (for 10^3), 2 (for 10^6), 3 (for 10^9)
     * 4 (for 10^12) or 5 (for 10^15)
     * @see #setScaleFactor(int)
     */
    public int getScaleFactor() {

        // With a DvtNumberConverter, its scaling string is translated instead. Both "auto" and
        // null come back as 0, the same as no scaling.
        if(getNumberConverter() != null  && getNumberConverter() instanceof DvtNumberConverter) {
            return convertScalingToScaleFactor(((DvtNumberConverter)getNumberConverter()).getScaling());
        }

        return m_iScaleFactor;
    }

    public int convertScalingToScaleFactor(String scaling) {
        int scaleFactor;

        // null and "auto" both map to 0, so a null scaling never reaches the static converter.
        if (scaling == null || scaling.equals("auto")) {
            scaleFactor = 0;
        }else {
            scaleFactor = convertNonAutoScalingToScaleFactor(scaling);
        }

        return scaleFactor;
    }

    //Not including auto
    public static int convertNonAutoScalingToScaleFactor(String scaling) {
        // Matching ignores case. Any unrecognized string yields 0, the same as "none". A null
        // argument throws NullPointerException.
        int scaleFactor = 0;//default is none
        if (scaling.equalsIgnoreCase("none")) {
            scaleFactor = 0;
        }
        else if (scaling.equalsIgnoreCase("thousand")) {
            scaleFactor = 1;
        }
        else if (scaling.equalsIgnoreCase("million")) {
            scaleFactor = 2;
        }
        else if (scaling.equalsIgnoreCase("billion")) {
            scaleFactor = 3;
        }
        else if (scaling.equalsIgnoreCase("trillion")) {
            scaleFactor = 4;
        }
        else if (scaling.equalsIgnoreCase("quadrillion")) {
            scaleFactor = 5;
        }

        return scaleFactor;
    }

    /**
     * Inverse of the conversions above. An unused scale factor gives "auto", and a factor outside
     * 0..5 gives null. For example, (true, 2) gives "million", which converts back to 2. Since
     * "auto" and "none" both convert back to 0, only the used flag tells them apart.
     */
    public String convertScaleFactorToScaling(boolean isScaleFactorUsed, int scaleFactor) {
        String scaling = null;
        if (!isScaleFactorUsed) {
            scaling = "auto";
        }
        else {
            switch (scaleFactor) {
                case SCALEFACTOR_NONE:
                    scaling = "none";
                    break;
                case SCALEFACTOR_THOUSANDS:
                    scaling = "thousand";
                    break;
                case SCALEFACTOR_MILLIONS:
                    scaling = "million";
                    break;
                case SCALEFACTOR_BILLIONS:
                    scaling = "billion";
                    break;
                case SCALEFACTOR_TRILLIONS:
                    scaling = "trillion";
                    break;
                case SCALEFACTOR_QUADRILLIONS:
                    scaling = "quadrillion";
                    break;
            }
        }

        return scaling;
    }

    /**
     * get  the thousand separator used.
     * <BR>The Thousand separator is separated in the interval of any three digits grouping.
     * @see #setThousandSeparator
     * @see #getDecimalSeparator
     * @return the thousand separator symbol.
     */
    public char getThousandSeparator(){
        return m_cThousandSeparator;
    }

    public boolean getThousandSeparatorUsed()
      {
        // Bit 1 is the thousand separator's used flag.
        return m_formatUsedFlags.get(1);
      }

    /*
     * get the actual thousand separator symbol for the locale.
     * A locale can resolve this symbol to a corresponding symbol for display.
     * @see #getThousandSeparator
     * return the thousand separator symbol
     */
    @Concealed
    public char getThousandSeparatorSymbol() {
        // '0' marks the separator as unset and resolves to the locale separator. A literal '0'
        // cannot be a grouping character.
        if (getThousandSeparator() == '0')
            return m_cThouSepLoc;
        else
            return getThousandSeparator();
    }

    /*
     * public method that explicitly formats an integer to a string, including
     * currency or percent formatting.
     * @see  java.text.NumberFormat
     * @param  iValue the integer value to format
     * @return format the int as a string.
     */
    public String IntToString( int iValue) {

      // Unlike DoubleToString, this ignores the number converter and the leading-zero option.
      // Prefix and suffix are set before formatting.
      NumberFormat NumFmt = getNumberFormatInstance();
      setTSeparator(NumFmt);
      setDecimal(NumFmt);
      setPrefSuff(NumFmt);

      // Explicitly convert to Long using the String form of the integer
      // before dividing by the scale value.
      double scaledValue = Long.valueOf(String.valueOf(iValue)).doubleValue() / getScaleValue();
      // Every int converts exactly to double, so the only rounding comes from the division. For
      // example, 1,500,000 with scale factor 2 formats as 1.5 before the suffixes are appended.
      String sFmtString = NumFmt.format(scaledValue);

      // Append a scale down designator if needed.
      sFmtString = appendSFString(sFmtString);

      // Then we append one % (or the negative equivalent) when the
      // Number Type is set for a percent.
      sFmtString = appendPercentString(sFmtString, NumFmt);

      return sFmtString;
    }





  public boolean isCurrencySymbolUsed() {
    return m_formatUsedFlags.get(3);
  }

  public boolean isDecimalDigitUsed() {
    // With a DvtNumberConverter, decimal digits count as used when fraction digits is not -1 or
    // when auto precision is "off" in any case. Bit 5 is ignored.
    if ( m_numberConverter != null && m_numberConverter instanceof DvtNumberConverter )
    {
      String autoP = ((DvtNumberConverter)m_numberConverter).getAutoPrecision();
      boolean autoPOff = autoP != null && autoP.equalsIgnoreCase("off");
      int maxFH = ((DvtNumberConverter)m_numberConverter).getFractionDigits();
      return ((maxFH != -1) || autoPOff);
    }
    else
    {
      return m_formatUsedFlags.get(5);
    }
  }

  public boolean isOracleDateFormatUsed() {
    return m_formatUsedFlags.get(17);
  }

  public boolean isJavaDateFormatUsed(){
    return m_formatUsedFlags.get(16);
  }

  public boolean isDecimalSeparatorUsed(){
    return m_formatUsedFlags.get(2);
  }

  public boolean isLeadingZeroUsed(){
    return m_formatUsedFlags.get(4);
  }

  public boolean isNegCurFmtUsed(){
    return m_formatUsedFlags.get(9);
  }

  public boolean isNegNumFmtUsed(){
    return m_formatUsedFlags.get(7);
  }

  public boolean isNumberTypeUsed() {
    // With a DvtNumberConverter this always reports false, whatever bit 0 holds.
    if ( getNumberConverter() != null && getNumberConverter() instanceof DvtNumberConverter ) {
      return false;
    }
    else {
      return m_formatUsedFlags.get(0);
    }
  }

  public boolean isPosCurFmtUsed() {
    return m_formatUsedFlags.get(8);
  }

  public boolean isPosNumFmtUsed() {
    return m_formatUsedFlags.get(6);
  }

  public boolean isScaleDownBillionsUsed() {
    return m_formatUsedFlags.get(13);
  }

  public boolean isScaleDownMillionsUsed(){
    return m_formatUsedFlags.get(12);
  }

  public boolean isScaleDownQuadrillionsUsed(){
    return m_formatUsedFlags.get(15);
  }

  public boolean isScaleDownThousandsUsed(){
    return m_formatUsedFlags.get(11);
  }

  public boolean isScaleDownTrillionsUsed() {
    return m_formatUsedFlags.get(14);
  }

  public boolean isScaleFactorUsed() {
    // With a DvtNumberConverter, a scale factor counts as used only when the scaling is non-null
    // and is not "auto" in any case.
    if ( m_numberConverter != null && m_numberConverter instanceof DvtNumberConverter ) {
      String scaling = ((DvtNumberConverter)m_numberConverter).getScaling();
      if ( scaling != null && !scaling.equalsIgnoreCase("auto") ) {
        return true;
      }
      return false;
    }
    else {
      return m_formatUsedFlags.get(10);
    }
  }

  public boolean isThousandSeparatorUsed() {
    return m_formatUsedFlags.get(1);
  }

   /**
    * Format and convert the lValue to String representation. If the long value
    * is out of the scope of double, the String result may not be correct.
    */
  public String LongToString( long lValue ) {
    // The separators, decimals and prefix or suffix are applied to the number format before
    // formatting. The two append steps then run on the formatted text in this order.
    NumberFormat NumFmt = getNumberFormatInstance();
    setTSeparator(NumFmt);
    setDecimal(NumFmt);
    setPrefSuff(NumFmt);
    // The long is converted to double through its decimal string, so values above 2^53 lose
    // precision. For example, 9007199254740993 becomes 9007199254740992.0 before it is divided by
    // the scale value.
    double scaledValue = Double.valueOf(String.valueOf(lValue)).doubleValue() / getScaleValue();
    String sFmtString = NumFmt.format(scaledValue);
    sFmtString = appendSFString(sFmtString);
    sFmtString = appendPercentString(sFmtString, NumFmt);
    return sFmtString;
  }

   /**
    * Format and convert the given Object into String representation. The
    * object could be any number, wrapper of primitive type, or Date type
    * instance.  This is a convenient method which choose on of the explicited
    * primitives-specific XXXXToString methods based on the run-time type of
    * the given Object and forwards the operation to selected method. It can
    * be also used to format other kind of Object instance which has not
    * specified XXXXToString method.  Under this situation, the Object
    * returned by the toString() will be directly returned.
    */
  public String ObjectToString( Object objValue ) {
    // The order of these tests matters. Time and Timestamp extend java.util.Date, so they must be
    // tested before the java.util.Date branch or they would be formatted as plain dates.
    if ( objValue instanceof Boolean ) {
        return BooleanToString(((Boolean)objValue).booleanValue());
    }// end if object is boolean
    else if ( objValue instanceof Double ) {
        return DoubleToString(((Double)objValue).doubleValue());
    }// end if object is double
    else if ( objValue instanceof Float ) {
        return FloatToString(((Float)objValue).floatValue());
    }// end if object is float
    else if ( objValue instanceof Integer ) {
        return IntToString(((Integer)objValue).intValue());
    }// end else if object is int
    else if ( objValue instanceof Long ) {
        return LongToString(((Long)objValue).longValue());
    }// end if object is long
    else if ( objValue instanceof Short ) {
        return ShortToString(((Short)objValue).shortValue());
    }// end if object is short
    else if ( objValue instanceof java.sql.Date ) {
        return DateToString((java.sql.Date)objValue);
    }// end if object is sql date
    else if ( objValue instanceof Time ) {
        return TimeToString((Time)objValue);
    }
    else if ( objValue instanceof Timestamp ) {
        return TimestampToString((Timestamp)objValue);
    }
    else if ( objValue instanceof java.util.Date ) {
        return UtilDateToString((java.util.Date)objValue);
    }
    else if ( objValue instanceof String ) {
        return StringToString((String)objValue);
    }
    else if ( objValue instanceof java.util.Date ) {
        long time = ((java.util.Date)objValue).getTime();
        Timestamp timestamp = new Timestamp(time);
        return TimestampToString(timestamp);
    }
    else if ( objValue != null ) {
        return objValue.toString();
    }
    // A null value gives an empty string.
    return "";
  }// end ObjectToString()

  /**
   * Set the currency symbol.  The
   * <I>CurrencySymbolUsed</I> will be automatically set to <I>true</I>. Note
   * setting currency symbol will set the ISOCurrency property to false.
   */
  public void setCurrencySymbol( String sCurrencySymbol ) {
    // A null symbol is logged, if an error handler exists, and ignored. No flag or property
    // changes.
    if(sCurrencySymbol == null) {
      //invalid input symbol
      if(_getErrorHandler() != null)
        _getErrorHandler().log("invalid Currency Symbol", getClass().toString(), "setCurrencySymbol");
      return;
    }
    // The used flag is set and ISOCurrency is cleared even when the symbol is unchanged.
    setCurrencySymbolUsed(true);
    //change default ISOCurrency to false
    setISOCurrency(false);
    // when the old value equals the new value, don't call callback.
    if(m_sCurrencySymbol!=sCurrencySymbol){
     String oldVal=m_sCurrencySymbol;
     m_sCurrencySymbol = sCurrencySymbol;
     // m_bUseCallback lets a caller change values without notifying the callback.
     if(m_bUseCallback && m_vfCallback!=null)
         m_vfCallback.formatChanged(CURRENCYSYMBOL, "CurrencySymbol", oldVal, sCurrencySymbol);
    }
  } //end setCurrencySymbol()

  /**
   * Sets the value for CurrencySymbolUsed property.
   */
  public void setCurrencySymbolUsed(boolean bValue) {
    if (bValue)
      m_formatUsedFlags.set(3);
    else
      m_formatUsedFlags.clear(3);
  }

  /**
   * Set the decimal digit. The DecimalDigitUsed will be set to <I>true</I>.
   */
  public void setDecimalDigit( int iDecimalDigit ) {
    // On the converter path the value is passed through without any range check, no flag is set
    // and no callback fires.
    if ( m_numberConverter != null && m_numberConverter instanceof DvtNumberConverter )
    {
      ((DvtNumberConverter)m_numberConverter).setFractionDigits(iDecimalDigit);
    }
    else
    {
      setDecimalDigitUsed(true);
      if (m_iDecimalDigit!=iDecimalDigit)
      {
        int oldVal=m_iDecimalDigit;
        m_iDecimalDigit = iDecimalDigit;
        if(m_bUseCallback && m_vfCallback!=null)
          m_vfCallback.formatChanged(DECIMALDIGIT, "DecimalDigit",oldVal,iDecimalDigit);
      }
    }
  }

  public void setDecimalDigitUsed(boolean bValue) {
    // On the converter path, fraction digits are reset to -1 for either argument.
    if ( m_numberConverter != null && m_numberConverter instanceof DvtNumberConverter ) {
      ((DvtNumberConverter)m_numberConverter).setFractionDigits(-1);
    }
    else {
      if (bValue)
        m_formatUsedFlags.set(5);
      else
        m_formatUsedFlags.clear(5);
    }
  }

  /**
   * Sets the format used for to string conversion of any date values.
   * The <i>JavaDateFormat</i>UsedProperty will be automatically set to
   * <I>true</I>.
   */
   public void setJavaDateFormat( String sDateFormat ) {

      if(sDateFormat == null) {
        //invalid date format
        if(_getErrorHandler() != null)
            _getErrorHandler().log("invalid Java Date Format", getClass().toString(), "setJavaDateFormat");
        return;
      }
     // determine if initially programmatic fallback needed
     boolean wasUsed = isJavaDateFormatUsed();
     // now set the property "used"
     setJavaDateFormatUsed(true);

    // when the old value equals the new value, don't call callback.
    if(m_sJavaDateFormat!=sDateFormat){
      String oldVal=m_sJavaDateFormat;
      m_sJavaDateFormat = sDateFormat;
      // An empty pattern leaves the formatter alone unless the format was already in use before
      // this call. In that case the formatter is replaced by a clone of the default, so later
      // edits do not touch the shared default.
      if ( (sDateFormat != null) && (sDateFormat.length()>0) )
      {
        getJavaDateInstance().applyPattern(sDateFormat);
      }
      else if (wasUsed)
      {
        // if the provided date format is empty, reset the format
        // object to the default date instance
        m_oJavaDateInstance = (SimpleDateFormat)getDefJavaDateInstance().clone();
      }
      if(m_bUseCallback && m_vfCallback!=null)
        m_vfCallback.formatChanged(DATEFORMAT, "JavaDateFormat", oldVal, sDateFormat);
   }

  }// end setJavaDateFormat()

   /**
    * Sets the format used for to string conversion of any date values.
    * Note that this will set the {\em OracleDateFormatUsed} property
    * to true.
    */
   public void setOracleDateFormat( String sDateFormat ) {

      if(sDateFormat == null) {
        //invalid date format
        if(_getErrorHandler() != null)
            _getErrorHandler().log("invalid Oracle Date Format", getClass().toString(), "setOracleDateFormat");
        return;
      }
      // determine if we need to do a programmatic fallback if the format cannot be applied
      boolean wasUsed = isOracleDateFormatUsed();
      // now set the property used and then try and set the format
      setOracleDateFormatUsed(true);
    // when the old value equals the new value, don't call callback
    if(m_sOracleDateFormat!=sDateFormat){
      String oldVal=m_sOracleDateFormat;
      m_sOracleDateFormat=sDateFormat;
      if ( (sDateFormat != null) && (sDateFormat.length()>0) )
      {
        getOracleDateInstance().setFormatString(sDateFormat);
        // we need to check to verify that the date format was actually okay...
        // if it was not okay, then we just revert back to the old date format
        // we check by seeing if the set format string was actually okay
        if (m_sOracleDateFormat != getOracleDateInstance().getFormatString())
        {
          m_sOracleDateFormat = oldVal;
        }
      }
      else if (wasUsed)
      {
        // if the provided date format is empty, reset the format
        // object to the default date instance
        m_oOracleDateInstance = (OracleDateFormat)getDefOracleDateInstance().clone();
      }
      if(m_bUseCallback && m_vfCallback!=null)
        m_vfCallback.formatChanged(ORACLEDATEFORMAT, "OracleDateFormat",oldVal,sDateFormat);
    }

  }// end setOracleDateFormat()

  public void setJavaDateFormatUsed(boolean bValue) {
    if (bValue)
      m_formatUsedFlags.set(16);
    else
      m_formatUsedFlags.clear(16);
  }

  public void setOracleDateFormatUsed(boolean bValue) {
    if (bValue)
      m_formatUsedFlags.set(17);
    else
      m_formatUsedFlags.clear(17);
  }

  /**
   * Set the decimal separator. The DecimalSeparatorUsed will be set to <I>true</I>.
   */
  public void setDecimalSeparator( char cDecimalSeparator ) {
    setDecimalSeparatorUsed(true);
    // when the old value equals the new value, don't call callback
    if(m_cDecimalSeparator!=cDecimalSeparator){
      char oldVal=m_cDecimalSeparator;
      m_cDecimalSeparator = cDecimalSeparator;
      if (!m_initOracle)
      {
        m_oNumberInstance = null;
        m_oCurrencyInstance = null;
        m_oPercentInstance = null;
      }
      if(m_bUseCallback && m_vfCallback!=null)
        m_vfCallback.formatChanged(DECIMALSEPARATOR, "DecimalSeparator", oldVal, cDecimalSeparator);
    }
  }

  public void setDecimalSeparatorUsed(boolean bValue) {
    if (bValue)
      m_formatUsedFlags.set(2);
    else
      m_formatUsedFlags.clear(2);
  }

  /**
   * Specify whether to display a 0 in decimal place less than 1. The <I>LeadingZeroUsed</I>
   * will be set to <I>true</I>.
   */
  public void setLeadingZero( boolean bLeadingZero ) {
    setLeadingZeroUsed(true);
    // when the old value equals the new value, don't call callback
    if(m_bLeadingZero!=bLeadingZero){
      boolean oldVal=m_bLeadingZero;
      m_bLeadingZero = bLeadingZero;
    if(m_bUseCallback && m_vfCallback!=null)
      m_vfCallback.formatChanged(LEADINGZERO, "LeadingZero",oldVal,bLeadingZero);
    }
  }

  public void setLeadingZeroUsed(boolean bValue) {
    if (bValue)
      m_formatUsedFlags.set(4);
    else
      m_formatUsedFlags.clear(4);
  }

  /**
   * Set the negative currency format. The <i>NegCurFmtUsed</i> will be
   * set to <I>true</I>.
   */
  public void setNegCurFmt( int iNegCurFmt ){
    setNegCurFmtUsed(true);
    // when the old value equals the new value, don't call callback
    if(m_iNegCurFmt!=iNegCurFmt){
      int oldVal=m_iNegCurFmt;

      // Values outside 0 to 14 are stored as 14, which is also the default. The change test above
      // compares the raw argument, so passing 20 while 14 is stored still fires the callback, and
      // the callback reports 20.
      if(iNegCurFmt <= MAX_NEG_CURFMT && iNegCurFmt >= MIN_NEG_CURFMT) {
        m_iNegCurFmt = iNegCurFmt;
      }
      else {
        m_iNegCurFmt = 14;
      }
      // Dropping the cached formats makes the getters rebuild them from the new settings. While
      // m_initOracle is set, the caches are kept.
      if (!m_initOracle)
      {
        m_oNumberInstance = null;
        m_oCurrencyInstance = null;
        m_oPercentInstance = null;
      }
    // The first formatChanged argument is a property id, not the flag bit. For NegCurFmt it is 5,
    // while the flag is bit 9.
    if(m_bUseCallback && m_vfCallback!=null)
      m_vfCallback.formatChanged(NEGCURFMT, "NegCurFmt",oldVal,iNegCurFmt);
    }
  }

  /**
   * Sets the value of NegCurFmtUsed property.
   */
  public void setNegCurFmtUsed(boolean bValue) {
    if ( bValue == true ){
      m_formatUsedFlags.set(9);
    }
    else {
      m_formatUsedFlags.clear(9);
      // Clearing this flag drops only the cached currency format, since only that format depends
      // on the currency layouts.
      m_oCurrencyInstance = null;
    }
  }

  /**
   * Set the negative number format. The <i>NegNumFmtUsed</i> will be set
   * to <I>true</I>.
   */
  public void setNegNumFmt( int iNegNumFmt ) {
    setNegNumFmtUsed(true);
    // when the old value equals the new value, don't call callback
    if(m_iNegNumFmt!=iNegNumFmt){
      int oldVal=m_iNegNumFmt;
      // Values outside 0 to 5 are stored as 5, the default. The callback receives the argument as
      // given.
      if(iNegNumFmt <= MAX_NEG_NUMFMT && iNegNumFmt >= MIN_NEG_NUMFMT) {
        m_iNegNumFmt = iNegNumFmt;
      }
      else {
        m_iNegNumFmt = 5;
      }
      if (!m_initOracle)
      {
        m_oNumberInstance = null;
        m_oCurrencyInstance = null;
        m_oPercentInstance = null;
      }
      if(m_bUseCallback && m_vfCallback!=null)
        m_vfCallback.formatChanged(NEGNUMFMT, "NegNumFmt", oldVal, iNegNumFmt);
    }
  }

  /**
   * Sets the value of the NegNumFmtUsed property.
   */
  public void setNegNumFmtUsed(boolean bValue) {
    if(bValue)
      m_formatUsedFlags.set(7);
    else{
      m_formatUsedFlags.clear(7);
      // Clearing this flag drops only the cached number format.
      m_oNumberInstance = null;
    }
   }

  /**
   * Set the number type.
   * The  <I>NumberTypeUsed</I> will be automatically set to <I>true</I>.
   */
  public void setNumberType( int iNumberType ) {
    // On the converter path the type goes through getConverterNumType. There is no range check and
    // no callback.
    if ( getNumberConverter() != null && getNumberConverter() instanceof DvtNumberConverter  ) {
      ((DvtNumberConverter)getNumberConverter()).setType(getConverterNumType(iNumberType));
    }
    else {
      setNumberTypeUsed(true);
      // when the old value equals the new value, don't call callback
      if(m_iNumberType!=iNumberType){
        int oldVal=m_iNumberType;

        // Values outside 0 to 3 are stored as 0. The callback receives the argument as given.
        if(iNumberType >= MIN_NUMTYPE && iNumberType <= MAX_NUMTYPE) {
          m_iNumberType = iNumberType;
        }
        else {
          m_iNumberType = 0;
        }

        if(m_bUseCallback && m_vfCallback!=null)
          m_vfCallback.formatChanged(NUMBERTYPE, "NumberType", oldVal, iNumberType);
      }
    }
  }

  /**
   * Sets the value of NumberTypeUsed property.
   */
  public void setNumberTypeUsed(boolean bValue) {
    if ( getNumberConverter() != null && getNumberConverter() instanceof DvtNumberConverter ) {
      ((DvtNumberConverter)getNumberConverter()).setTypeUsed(bValue);
    }
    else {
      if (bValue)
        m_formatUsedFlags.set(0);
      else
        m_formatUsedFlags.clear(0);
    }
  }

  /**
   * Set the positive currency format. The <I>PosCurFmtUsed</I> will be set to
   * <I>true</I>.
   */
  public void setPosCurFmt( int iPosCurFmt ) {
    setPosCurFmtUsed(true);
    // when the old value equals the new value, don't call callback
    if(m_iPosCurFmt!=iPosCurFmt){
      int oldVal=m_iPosCurFmt;

      // Values outside 0 to 13 are stored as 13, the default.
      if(iPosCurFmt <= MAX_POS_CURFMT && iPosCurFmt >= MIN_POS_CURFMT) {
        m_iPosCurFmt = iPosCurFmt;
      }
      else {
        m_iPosCurFmt = 13;
      }

     if (!m_initOracle)
     {
       m_oNumberInstance = null;
       m_oCurrencyInstance = null;
       m_oPercentInstance = null;
     }
    if(m_bUseCallback && m_vfCallback!=null)
      m_vfCallback.formatChanged(POSCURFMT, "PosCurFmt", oldVal, iPosCurFmt);
    }

  }

  public void setPosCurFmtUsed(boolean bValue) {
    if ( bValue == true )
      m_formatUsedFlags.set(8);
    else {
      m_formatUsedFlags.clear(8);
      m_oCurrencyInstance = null;
    }
  }

  /**
   * Set the positive number format. The <I>PosNumFmtUsed</I> property will be
   * set to <I>true</I>.
   */
  public void setPosNumFmt( int iPosNumFmt ) {
    setPosNumFmtUsed(true);
    // when the old value equals the new value, don't call callback
    if(m_iPosNumFmt!=iPosNumFmt){
      int oldVal=m_iPosNumFmt;

      // Values outside 0 to 4 are stored as 4, the default.
      if(iPosNumFmt <= MAX_POS_NUMFMT && iPosNumFmt >= MIN_POS_NUMFMT) {
        m_iPosNumFmt = iPosNumFmt;
      }
      else {
        m_iPosNumFmt = 4;
      }

      if (!m_initOracle)
      {
        m_oNumberInstance = null;
        m_oCurrencyInstance = null;
        m_oPercentInstance = null;
      }
    if(m_bUseCallback && m_vfCallback!=null)
      m_vfCallback.formatChanged(POSNUMFMT,"PosNumFmt",oldVal,iPosNumFmt);
    }

  }

  public void setPosNumFmtUsed(boolean bValue) {
    if(bValue)
      m_formatUsedFlags.set(6);
    else{
      m_formatUsedFlags.clear(6);
      m_oNumberInstance = null;
    }
  }

  /**
   * Set the string to be appended when
   * the number is scaled down to billions. The <I>ScaleDownBillionsUsed</I>
   * property will be set to <I>true</I>.
   */
  public void setScaleDownBillions( String sValue ) {
    if(sValue == null) {
      //invalid scale down value
      if(_getErrorHandler() != null)
        _getErrorHandler().log("invalid value for ScaleDownBillions", getClass().toString(), "setScaleDownBillions");
      return;
    }
    setScaleDownBillionsUsed(true);

    // when the old value equals the new value, don't call callback
    if(m_sScaleDownBillions!=sValue){
     String oldVal=m_sScaleDownBillions;
     m_sScaleDownBillions = sValue;
    if(m_bUseCallback && m_vfCallback!=null)
     m_vfCallback.formatChanged(SCALEDOWNBILLIONS, "ScaleDownBillions", oldVal, sValue);
    }

  }// end setScaleDownBillions()

  /**Sets the value of ScaleDownBillionsUsed property.*/
  public void setScaleDownBillionsUsed(boolean bValue) {
    if ( bValue == true )
      m_formatUsedFlags.set(13);
    else
      m_formatUsedFlags.clear(13);
  }

  /**
   * Set the string to be appended to the number when numbers
   * should be scaled to millions. The <I>ScaleDownMillionsUsed</I> property
   * will be set to <I>true</I>.
   */
  public void setScaleDownMillions( String sValue ) {
    if(sValue == null) {
      //invalid scale down value
      if(_getErrorHandler() != null)
        _getErrorHandler().log("invalid value for ScaleDownMillions", getClass().toString(), "setScaleDownMillions");
      return;
    }
    setScaleDownMillionsUsed(true);
    // when the old value equals the new value, don't call callback
    if(m_sScaleDownMillions!=sValue){
     String oldVal=m_sScaleDownMillions;
     m_sScaleDownMillions = sValue;
    if(m_bUseCallback && m_vfCallback!=null)
      m_vfCallback.formatChanged(SCALEDOWNMILLIONS, "ScaleDownMillions", oldVal, sValue);
   }

  }

  /**
   * Set the ScaleDownMillionsUsed property to true or false.
   */
  public void setScaleDownMillionsUsed(boolean bValue) {
    if (bValue == true)
      m_formatUsedFlags.set(12);
    else
      m_formatUsedFlags.clear(12);
  }

  /**
   * Set the String to be appended to the number when it is scaled to quadrillions.
   * The <I>ScaleDownQuadrillionsUsed</I> property will <I>true</I>.
   */
  public void setScaleDownQuadrillions( String sValue ) {
    if(sValue == null) {
      //invalid scale down value
      if(_getErrorHandler() != null)
        _getErrorHandler().log("invalid value for ScaleDownQuadrillions", getClass().toString(), "setScaleDownQuadrillions");
      return;
    }

    setScaleDownQuadrillionsUsed(true);
    // when the old value equals the new value, don't call callback
    if(m_sScaleDownQuadrillions!=sValue){
     String oldVal=m_sScaleDownQuadrillions;
     m_sScaleDownQuadrillions=sValue;
    if(m_bUseCallback && m_vfCallback!=null)
      m_vfCallback.formatChanged(SCALEDOWNQUADRILLIONS, "ScaleDownQuadrillions", oldVal, sValue);
    }

  }

  /**
   * Set ScaleDownQuadrillionsUsed property to true or false.
   */
  public void setScaleDownQuadrillionsUsed( boolean bValue ) {
    if (bValue == true )
      m_formatUsedFlags.set(15);
    else
      m_formatUsedFlags.clear(15);
  }

  /**
   * Sets the string to be appended to the scaled down to thousands number.
   * The <I>ScaleDownThousandsUsed</I> property will be set to <I>true</I>.
   */
  public void setScaleDownThousands( String sValue ) {
    if(sValue == null) {
      //invalid scale down thousands value
      if(_getErrorHandler() != null)
        _getErrorHandler().log("invalid value for ScaleDownThousands", getClass().toString(), "setScaleDownThousands");
      return;
    }
    setScaleDownThousandsUsed(true);
    // when the old value equals the new value, don't call callback
    if(m_sScaleDownThousands!=sValue){
     String oldVal=m_sScaleDownThousands;
     m_sScaleDownThousands=sValue;
    if(m_bUseCallback && m_vfCallback!=null)
      m_vfCallback.formatChanged(SCALEDOWNTHOUSANDS, "ScaleDownThousands", oldVal, sValue);
    }

   }// end setScaleDownThousands() method.

  public void setScaleDownThousandsUsed( boolean bValue ) {
    if(bValue)
      m_formatUsedFlags.set(11);
    else
      m_formatUsedFlags.clear(11);
  }// end setScaleDownThousandsUsed()

  /**
   * Sets the string to be appended when the number is scaled down to trillions.
   * The <I>ScaleDownTrillionsUsed</I> property will be set to <I>true</I>.
   */
  public void setScaleDownTrillions( String sValue ) {
    if(sValue == null) {
      //invalid scale down trillions value
      if(_getErrorHandler() != null)
        _getErrorHandler().log("invalid value for ScaleDownTrillions", getClass().toString(), "setScaleDownTrillions");
      return;
    }

    setScaleDownTrillionsUsed(true);
    // when the old value equals the new value, don't call callback
    if(m_sScaleDownTrillions!=sValue){
    String oldVal=m_sScaleDownTrillions;
    m_sScaleDownTrillions=sValue;
    if(m_bUseCallback && m_vfCallback!=null)
       m_vfCallback.formatChanged(SCALEDOWNTRILLIONS, "ScaleDownTrillions", oldVal, sValue);
    }

  }// end setScaleDownTrillions() method

  public void setScaleDownTrillionsUsed( boolean bValue ) {
    if (bValue)
      m_formatUsedFlags.set(14);
    else
      m_formatUsedFlags.clear(14);
  }

   /**
    * Set the number scaling factor. Scale factors outside 0 to 6
    * are rejected.
    */
   public void setScaleFactor( int iScaleFactor ) {
     // On the converter path the factor is mapped to a scaling string with no 0 to 6 check and no
     // callback.
     if ( m_numberConverter != null && m_numberConverter instanceof DvtNumberConverter ) {
       ((DvtNumberConverter)getNumberConverter()).setScaling(convertScaleFactorToScaling(true,iScaleFactor));
     }
     else {
       // The old used state is read before the flag is set. This lets a call with an unchanged
       // factor still notify when the flag was previously off.
       boolean oldScaleFactorUsed = isScaleFactorUsed();
       setScaleFactorUsed(true);
       // when the old value equals the new value, don't call callback
       if(m_iScaleFactor != iScaleFactor || !oldScaleFactorUsed)
       {
         // An out-of-range factor returns here with the used flag already set to true and the old
         // factor kept. Without an error handler the message goes to standard output.
         if( iScaleFactor>MAX_SCALEFACTOR || iScaleFactor<MIN_SCALEFACTOR )  //invalid scale factor
         {
           if(_getErrorHandler() != null)
             _getErrorHandler().log("Invalid scale factor", getClass().getName(), "setScaleFactor");
           else
             System.out.println("Invalid scale factor in: " + getClass().getName() + "::setScaleFactor");
           return;
         }

         int oldVal = m_iScaleFactor;
         m_iScaleFactor = iScaleFactor;
         if(m_bUseCallback && m_vfCallback!=null)
           m_vfCallback.formatChanged(SCALEFACTOR, "ScaleFactor", oldVal, iScaleFactor);
       }
     }
   } // end setScaleFactor()

  /**
   * Sets whether the scale factor is used. With a DvtNumberConverter,
   * turning it off sets the converter's scaling to "auto".
   */
  public void setScaleFactorUsed(boolean bValue) {
    if ( m_numberConverter != null && m_numberConverter instanceof DvtNumberConverter ) {
      // With a DvtNumberConverter, passing true does nothing. Only false has an effect, setting
      // scaling to "auto".
      if ( bValue == false ) {
        ((DvtNumberConverter)m_numberConverter).setScaling("auto");
      }
    }
    else {
      if (bValue)
        m_formatUsedFlags.set(10);
      else
        m_formatUsedFlags.clear(10);
    }
  }















public void setThousandSeparator( char cThousandSeparator)
{
    // The used bit is set even when the separator is unchanged. The cached number formats are
    // cleared, and the callback fires with id 16, only on a real change.
    setThousandSeparatorUsed(true);
    if (m_cThousandSeparator != cThousandSeparator)
    {
        char oldVal = m_cThousandSeparator;
    	// The cached number instances are kept while m_initOracle is true.
    	if (!m_initOracle)
    	{
	        m_oNumberInstance  = null;
        	m_oCurrencyInstance = null;
	        m_oPercentInstance = null;
        }
        m_cThousandSeparator = cThousandSeparator;
        if (m_bUseCallback && m_vfCallback != null)
        {
            m_vfCallback.formatChanged(THOUSANDSEPARATOR, "ThousandSeparator", oldVal, cThousandSeparator);
        }
    }
}

public void setThousandSeparatorUsed( boolean bValue )
{
    if (bValue)
        m_formatUsedFlags.set(1);
    else
        m_formatUsedFlags.clear(1);
}

public String ShortToString( short sValue )
{
    NumberFormat NumFmt = getNumberFormatInstance();
    setTSeparator(NumFmt);
    setDecimal(NumFmt);
    setPrefSuff(NumFmt);
    // The short is divided by the scale value before formatting. With a scale value of 1000, 1500
    // formats as 1.5 before the scale-factor and percent strings are appended.
    double scaledValue = Long.valueOf(String.valueOf(sValue)).doubleValue() / getScaleValue();
    String sFmtString = NumFmt.format(scaledValue);
    sFmtString = appendSFString(sFmtString);
    sFmtString = appendPercentString(sFmtString, NumFmt);
    return sFmtString;
}

public Boolean StringToBoolean( String sValue )
{
    Boolean oBool = null;
    // Boolean.valueOf(String) is true only for "true" in any case, and false for null. Localized
    // strings are handled by locStringToBoolean.
    oBool = Boolean.valueOf(sValue);
    return oBool;
}

public Date StringToDate( String sValue )
{
    return StringToDate(sValue, true);
}

/**
*@param dynamic passed on to the Oracle date parser
*/
@Concealed
public Date StringToDate( String sValue, boolean dynamic )
{
    Date oDate = null;
    try
    {
        // The Oracle date format takes precedence, and the Java SimpleDateFormat is the fallback.
        // A ParseException is logged or printed and null is returned, so no parse exception
        // escapes.
        OracleDateFormat oracleFmt = getOracleDateInstance();

        if (oracleFmt.getFormatString() != "")
        {
            oDate = new Date(oracleFmt.parse(sValue, dynamic).getTime());
        }
        else
        {
            SimpleDateFormat dateFmt = getJavaDateInstance();
            oDate = new Date(dateFmt.parse(sValue).getTime());
        }

    }
    catch( ParseException e)
    {
        if (_getErrorHandler() != null)
            _getErrorHandler().log("fail to parse string to date",getClass().getName(),"StringToDate");
        else
            e.printStackTrace();
    }
    return oDate;
}

public java.util.Date StringToUtilDate( String sValue )
{
    java.util.Date oDate = null;
    try
    {
        OracleDateFormat oracleFmt = getOracleDateInstance();

        if (oracleFmt.getFormatString() != "")
        {
            // This always parses in dynamic mode, unlike StringToDate(String, boolean).
            oDate = new java.util.Date(oracleFmt.parse(sValue, true).getTime());
        }
        else
        {
            SimpleDateFormat dateFmt = getJavaDateInstance();
            oDate = new java.util.Date(dateFmt.parse(sValue).getTime());
        }

    }
    catch( ParseException e)
    {
        if (_getErrorHandler() != null)
            _getErrorHandler().log("fail to parse string to date",getClass().getName(),"StringToDate");
        else
            e.printStackTrace();
    }
    return oDate;
}

public double StringToDouble( String sValue ) throws ParseException
{
    double dValue = 0.0;
    sValue = removeSFString(sValue);
    NumberFormat NumFmt = getNumberFormatInstance();
    Number oNum = NumFmt.parse(sValue);
    dValue = oNum.doubleValue();
    // Parsing reverses formatting: the scale-factor string is removed and the parsed number is
    // multiplied by the scale value. With 1000, "1.5" gives 1500.0.
    dValue *= getScaleValue();
    return dValue;
}

public float StringToFloat( String sValue ) throws ParseException
{
    float fValue = 0;
    sValue = removeSFString(sValue);
    NumberFormat NumFmt = getNumberFormatInstance();
    Number oNum = NumFmt.parse(sValue);
    fValue = oNum.floatValue();
    fValue = (float)(fValue * getScaleValue());
    return fValue;
}

public int StringToInt( String sValue ) throws ParseException
{
    int iValue = 0;
    sValue = removeSFString(sValue);
    NumberFormat NumFmt = getNumberFormatInstance();
    Number oNum = NumFmt.parse(sValue);
    // intValue truncates before scaling, so with a scale value of 1000, "1.5" gives 1000 here, not
    // 1500. The same holds for the long and short variants.
    iValue = oNum.intValue();
    iValue = (int)(iValue * getScaleValue());
    return iValue;
}

public long StringToLong( String sValue ) throws ParseException
{
    long lValue = 0;
    sValue = removeSFString(sValue);
    NumberFormat NumFmt = getNumberFormatInstance();
    Number oNum = NumFmt.parse(sValue);
    lValue = oNum.longValue();
    lValue = (long)(lValue * getScaleValue());
    return lValue;
}

public Object StringToObject( String sValue, int iDataType )
{
    Object oObj = null;
    // Only types 1 to 11 are accepted. Type 9 falls to the default and yields null without
    // logging. A parse failure is logged and also yields null.
    if ( (iDataType <= MAX_DATATYPE) && (iDataType >= MIN_DATATYPE) )
    {
        switch (iDataType)
        {
        case DATATYPE_BOOLEAN:
                oObj = StringToBoolean(sValue);
                break;
        case DATATYPE_SHORT:
                try {
                    short shValue = StringToShort(sValue);
                    Short sObj = shValue;
                    oObj = sObj;
                } catch( ParseException e) {
                    if (_getErrorHandler() != null)
                        _getErrorHandler().log("fail to parse string to DATATYPE_SHORT",getClass().getName(),"StringToObject");
                    else
                        e.printStackTrace();
                }
                break;
        case DATATYPE_INT:
                try {
                    int iValue = StringToInt(sValue);
                    Integer iObj = iValue;
                    oObj = iObj;
                } catch( ParseException e) {
                    if (_getErrorHandler() != null)
                        _getErrorHandler().log("fail to parse string to DATATYPE_INT",getClass().getName(),"StringToObject");
                    else
                        e.printStackTrace();
                }
                break;
        case DATATYPE_LONG:
                try {
                    long lValue = StringToLong(sValue);
                    Long lObj = lValue;
                    oObj = lObj;
                } catch( ParseException e) {
                    if (_getErrorHandler() != null)
                        _getErrorHandler().log("fail to parse string to DATATYPE_LONG",getClass().getName(),"StringToObject");
                    else
                        e.printStackTrace();
                }
                break;
        case DATATYPE_DOUBLE:
                try {
                    double dValue = StringToDouble(sValue);
                    Double dObj = dValue;
                    oObj = dObj;
                } catch( ParseException e) {
                    if (_getErrorHandler() != null)
                        _getErrorHandler().log("fail to parse string to DATATYPE_DOUBLE",getClass().getName(),"StringToObject");
                    else
                        e.printStackTrace();
                }
                break;
        case DATATYPE_FLOAT:
                try {
                    float fValue = StringToFloat(sValue);
                    Float fObj = fValue;
                    oObj = fObj;
                } catch( ParseException e) {
                    if (_getErrorHandler() != null)
                        _getErrorHandler().log("fail to parse string to DATATYPE_FLOAT",getClass().getName(),"StringToObject");
                    else
                        e.printStackTrace();
                }
                break;
        case DATATYPE_STRING:
                oObj = StringToString(sValue);
                break;
        case DATATYPE_DATE:
                oObj = StringToDate(sValue);
                break;
        case DATATYPE_TIME:
                oObj = StringToTime(sValue);
                break;
        case DATATYPE_TIMESTAMP:
                oObj = StringToTimestamp(sValue);
                break;
        default:
                oObj = null;
            break;
        }
    }
    else
    {
        if (_getErrorHandler() != null)
            _getErrorHandler().log("invalid data type",getClass().getName(),"StringToObject");
        else
            System.out.println("invalid data type in " + getClass().getName() + "::StringToObject");
    }
    return oObj;
}


public short StringToShort( String sValue ) throws ParseException
{
    short shValue = 0;
    sValue = removeSFString(sValue);
    NumberFormat NumFmt = getNumberFormatInstance();
    Number oNum = NumFmt.parse(sValue);
    shValue = oNum.shortValue();
    shValue = (short)(int)(shValue * getScaleValue());
    return shValue;
}

public String StringToString( String sValue )
{
    return sValue;
}

public Time StringToTime( String sValue )
{
    Time oTime = null;
    try
    {
        OracleDateFormat oracleFmt = getOracleDateInstance();

        if (oracleFmt.getFormatString() != "")
        {
            // Time and timestamp parsing use the one-argument Oracle parse.
            oTime = new Time(oracleFmt.parse(sValue).getTime());
        }
        else
        {
            SimpleDateFormat dateFmt = getJavaDateInstance();
            oTime = new Time(dateFmt.parse(sValue).getTime());
        }

    }
    catch( ParseException e)
    {
        if (_getErrorHandler() != null)
            _getErrorHandler().log("fail to parse string to time",getClass().getName(),"StringToTime");
        else
            e.printStackTrace();
    }
    return oTime;
}

public Timestamp StringToTimestamp( String sValue )
{
    Timestamp oTime = null;
    try
    {
        OracleDateFormat oracleFmt = getOracleDateInstance();

        if (oracleFmt.getFormatString() != "")
        {
            oTime = new Timestamp(oracleFmt.parse(sValue).getTime());
        }
        else
        {
            SimpleDateFormat dateFmt = getJavaDateInstance();
            oTime = new Timestamp(dateFmt.parse(sValue).getTime());
        }
    }
    catch( ParseException e)
    {
        if (_getErrorHandler() != null)
            _getErrorHandler().log("fail to parse string to timestamp",getClass().getName(),"StringToTimestamp");
        else
            e.printStackTrace();
    }
    return oTime;
}

/**
 * Set the BaseViewFormatCallback listener that is told about
 * changes to format components.
 */
@Concealed
public void setViewFormatCallback( BaseViewFormatCallback vfc )
{
    m_vfCallback = vfc;
}

/**
 * Set the locale. Nothing is reset if the locale is unchanged.<br/>
 */
@Concealed
public void setLocale( Locale loc )
{
    setLocale(loc, false);
}

/**
* setAlways forces the settings to be reset even when the
* locales are equal
*/
@Concealed
protected void setLocale( Locale loc, boolean setAlways )
{
    // A reset happens when forced, when the locale changes (including to null), or when going from
    // null to a locale. Setting null again while already null changes nothing.
    if ( (setAlways) || (m_locale != null && !m_locale.equals(loc))
            || (m_locale == null && loc != null) )
    {
        m_locale = LocaleUtils.getLocaleWithCountry(loc);
        // The cached number, currency, percent and date format instances are dropped so they are
        // rebuilt for the new locale on next use.
        m_oNumberInstance = null;
        m_oCurrencyInstance = null;
        m_oCurrencySymbol = null;
        m_oPercentInstance = null;
        m_oJavaDateInstance = null;
        m_oOracleDateInstance = null;
        m_defPosCurFmt = -1;
        m_defNegCurFmt = -1;

        updateDefaultSymbols();

        m_iPosNumFmtLoc = _getDefPosNumFmt();
        m_iNegNumFmtLoc = _getDefNegNumFmt();
        m_iPosCurFmtLoc = _getDefPosCurFmt();
        m_iNegCurFmtLoc = _getDefNegCurFmt();

        // With a null locale, the bundle for the JVM default locale is used.
        // ResourceBundle.getBundle and getString throw MissingResourceException rather than
        // returning null when a bundle or key is absent.
        ResourceBundle resourceBundle = this._getResourceBundle(loc);
        if (resourceBundle != null)
        {
            /********************
             * If the user has set the currency symbol, we want to assume
             * that they don't want us to touch it.
             ********************/
            if (!isCurrencySymbolUsed())
                updateDefaultCurrencySymbol();
            m_sSDThousandsLoc      = resourceBundle.getString("K");
            m_sSDMillionsLoc       = resourceBundle.getString("M");
            m_sSDBillionsLoc       = resourceBundle.getString("B");
            m_sSDTrillionsLoc      = resourceBundle.getString("T");
            m_sSDQuadrillionsLoc   = resourceBundle.getString("Q");
            m_true_str  = resourceBundle.getString("true");
            m_false_str = resourceBundle.getString("false");
        }
    }
}

public void updateDefaultSymbols ()
{
    /********************
     * Start from the separators of the default DecimalFormatSymbols.
     ********************/
    m_cThouSepLoc       = getDefDecimalFormatSymbols().getGroupingSeparator();
    m_cDecSepLoc        = getDefDecimalFormatSymbols().getDecimalSeparator();

    /********************
     * External defaults for decimalSeparator and numberGroupingSeparator
     * override them when set to a non-zero character.
     ********************/
    Object decimalSeparator = getExternalDefault("decimalSeparator");
    if ( (decimalSeparator != null) &&
         (decimalSeparator instanceof Character) )
    {
        char c = ((Character) decimalSeparator).charValue();
        if (c != (char) 0)
            m_cDecSepLoc = c;
    }
    Object numberGroupingSeparator = getExternalDefault("numberGroupingSeparator");
    if ( (numberGroupingSeparator != null) &&
         (numberGroupingSeparator instanceof Character) )
    {
        char c = ((Character) numberGroupingSeparator ).charValue();
        if (c != (char) 0)
            m_cThouSepLoc = c;
    }
}

public void updateDefaultCurrencySymbol ()
{
    m_sCurrencySymbol   = getDefDecimalFormatSymbols().getCurrencySymbol();
    /********************
     * An external currencyCode default overrides the symbol, using the
     * current locale or the JVM default locale.
     ********************/
    Object currencyCode = getExternalDefault("currencyCode");
    if ( (currencyCode != null) &&
         (currencyCode instanceof String) )
    {
        Currency currency = Currency.getInstance((String) currencyCode);
        Locale loc = m_locale;
        if ( loc == null )
            loc = Locale.getDefault();
        m_sCurrencySymbol = currency.getSymbol(loc);
    }
}

@Concealed
protected Object getExternalDefault(String attributeName)
{
    /********************
     * Returns the external default for the named attribute
     * (e.g. decimalSeparator, numberGroupingSeparator, currencyCode),
     * or null if none is set. This base implementation has none.
     ********************/
    return null;
}

private Object invokeNoArgumentMethod(Object obj,String methodName)
    throws Exception
{
    Class c = obj.getClass();
    Class[] partypes = new Class[0];
    Object[] args = new Object[0];
    Method method = c.getMethod(methodName, partypes );
    // invoke method

    Object returnedValue
        = method.invoke(obj, args );
    return returnedValue;
}

/**
 * Get locale.<br/>
 *@return locale
 */
@Concealed
public Locale getLocale()
{
    return m_locale;
}


private ResourceBundle _getResourceBundle (Locale loc)
{
    ResourceBundle resourceBundle = null;
    if (loc != null)
        resourceBundle = ResourceBundle.getBundle("oracle.dss.util.resource.UtilBundle",loc);
    else
        resourceBundle = ResourceBundle.getBundle("oracle.dss.util.resource.UtilBundle");

    return resourceBundle;
}

@Concealed
public void setTimeZone( TimeZone tz )
{
    m_timeZone = tz;
    // The Oracle date instance is dropped so the next one is built after the zone change.
    m_oOracleDateInstance = null;
}

@Concealed
public TimeZone getTimeZone()
{
    return m_timeZone;
}

public void setErrorHandler( ErrorHandler eh )
{
    m_eh = eh;
    // An Oracle date instance that already exists receives the new handler directly.
    if (m_oOracleDateInstance != null)
        m_oOracleDateInstance.setErrorHandler(m_eh);
}

@Concealed
public String booleanToLocString(Boolean bValue)
{
    // A null bValue throws NullPointerException.
    if (bValue.booleanValue() == true)
        return m_true_str;
    else
        return m_false_str;
}

@Concealed
public Boolean locStringToBoolean(String sValue)
{
    String strTrue = null;
    String strValue = null;
    // The comparison is case-insensitive, using the locale's case rules when a locale is set. Any
    // value other than the localized true string, including the false string, yields FALSE. A null
    // sValue throws NullPointerException.
    if (getLocale() != null)
    {
        strTrue = m_true_str.toUpperCase(getLocale());
        strValue = sValue.toUpperCase(getLocale());
    }
    else
    {
        strTrue = m_true_str.toUpperCase();
        strValue = sValue.toUpperCase();
    }
    if (strValue.equals(strTrue))
        return Boolean.TRUE;
    else
        return Boolean.FALSE;
}


/**
 * Get number format string.
 *@param nNumberFormatType type of string format
 */
@Concealed
public String getNumberFormatString(int nNumberFormatType)
{
    String strNumberFormat = null;

    // Type 0 selects the OEO string, and types 1 and 2 the Oracle string. Any other type returns
    // null.
    switch(nNumberFormatType)
    {
        case OEO_PATTERN_STR:
            strNumberFormat = getNumberFormatStringOEO();
            break;
        case ORACLE_PATTERN_STR:
        case BIBEANS_PATTERN_STR:
            strNumberFormat = getNumberFormatStringOracle(nNumberFormatType);
            break;
        default:
            break;
    }

    return strNumberFormat;
}


/**
 * Set the type of number format string. Only types 0, 1 and 2 are stored.
 *@param nNumberFormatType type of number format
 *@return nNumberFormatType
 */
@Concealed
public int setNumberFormatType(int nNumberFormatType)
{

    switch(nNumberFormatType)
    {
        case OEO_PATTERN_STR:
        case ORACLE_PATTERN_STR:
        case BIBEANS_PATTERN_STR:
            m_nNumberFormatType = nNumberFormatType;
            break;
        default:
            break;
    }

    // The argument is returned even when it was outside 0 to 2 and not stored.
    return nNumberFormatType;
}


/**
 * Get the type of number format string.
 *@return m_nNumberFormatType
 */
@Concealed
public int getNumberFormatType()
{
    return m_nNumberFormatType;
}


/**
 * Set a number format string.
 *@param strNumberFormatString number format string
 */
@Concealed
public void setNumberFormatString(String strNumberFormatString)
{
    m_strNumberFormatString = strNumberFormatString;
}


/**
 * Get a number format string.
 *@return m_strNumberFormatString
 */
@Concealed
public String getNumberFormatString()
{
    return m_strNumberFormatString;
}


@Concealed
public void setScaleFactorExponent( int nScaleFactorExponent )
{
    boolean bOldScaleFactorExponentUsed = isScaleFactorExponentUsed();

    setScaleFactorExponentUsed(true);
    // The callback fires on a value change, and also on the first explicit set when the bits had
    // not marked the exponent as used, even if the value is unchanged.
    if (m_nScaleFactorExponent != nScaleFactorExponent ||
        !bOldScaleFactorExponentUsed)
    {
        int nScaleFactorExponentOld = m_nScaleFactorExponent;
        m_nScaleFactorExponent = nScaleFactorExponent;
        if (m_bUseCallback && m_vfCallback != null)
        {
            // Event id 18 sends the exponents widened to double.
            m_vfCallback.formatChanged(SCALEFACTOR_EXPONENT, "ScaleFactorExponent", (double) nScaleFactorExponentOld, (double) nScaleFactorExponent);
        }
    }
}

@Concealed
public int getScaleFactorExponent()
{
    return m_nScaleFactorExponent;
}

/**
 * Parses an OEO number format string: the number, positive and negative formats,
 * separated by ';', followed by the characters-to-use clause and the scale clause
 * in either order. Parsing stops quietly when tokens run out.
 */
private boolean initNumberFormatOEO(String strNumberFormatString)
{
    // Callbacks are switched off while the individual setters run, so parsing a whole format
    // string does not report each component change. The callbacks are switched back on after a
    // normal end or a run-out of tokens.
    m_bUseCallback = false;
    clearUsedBits();
	// With returnDelims set to true, each ';' comes back as its own token. A section whose trimmed
	// token is ";" was left empty and is skipped.
	StringTokenizer t = new StringTokenizer(strNumberFormatString, ";", true);
    try
    {
        String numberFormat = t.nextToken().trim();
        if (!numberFormat.equals(";")) {
            initNumberFormat(numberFormat);
            if (!t.nextToken().equals(";"))
                throw new java.util.NoSuchElementException();
        }
        String positiveFormat = t.nextToken().trim();
        if (!positiveFormat.equals(";")) {
            initPositiveFormat(positiveFormat);
            if (!t.nextToken().equals(";"))
                throw new java.util.NoSuchElementException();
        }
        String negativeFormat = t.nextToken().trim();
        if (!negativeFormat.equals(";")) {
            initNegativeFormat(negativeFormat);
            if (!t.nextToken().equals(";"))
                throw new java.util.NoSuchElementException();
        }
        String nextClause = t.nextToken().trim();
        if (nextClause.equals(";"))
            nextClause = t.nextToken();
        // The characters-to-use clause and the scale clause may come in either order. In the
        // second branch the value returned by initCharsToUse is not used.
        if (isCharsToUseClause(nextClause)) {
            nextClause = initCharsToUse(nextClause, t);
            initScaleClause(nextClause);
        } else {
            initScaleClause(nextClause);
            initCharsToUse(nextClause, t);
        }
    }
    catch(java.util.NoSuchElementException e)
    {
    }
    m_bUseCallback = true;
    // This always returns true. A string that runs out of sections early is accepted with whatever
    // was parsed so far.
    return true;
}

/**
 * initializes a scale factor from its exponent
 * @param nScaleFactor the exponent (0, -3, -6, -9, -12 or -15)
 * @param bUseScalingString whether the locale scaling string is shown
 */
@Concealed
private void initScaleFactor(int nScaleFactor, boolean bUseScalingString)
{
    // Exponent -3k maps to scale factor k. Without the scaling string, the matching scale-down
    // suffix is set to "", so no unit text is shown.
    switch (nScaleFactor)
    {
    case 0:
        setScaleFactor(SCALEFACTOR_NONE);
        break;
    case -3: //thousands
        setScaleFactor(SCALEFACTOR_THOUSANDS);
        if (!bUseScalingString)
            this.setScaleDownThousands("");
        else
        {
            this.setScaleDownThousands("__sym_locale__");
        }
        break;
    case -6: //millions
        setScaleFactor(SCALEFACTOR_MILLIONS);
        if (!bUseScalingString)
            this.setScaleDownMillions("");
        else
        {
            this.setScaleDownMillions("__sym_locale__");
        }
        break;
    case -9: //billions
        setScaleFactor(SCALEFACTOR_BILLIONS);
        if (!bUseScalingString)
            this.setScaleDownBillions("");
        else
        {
            this.setScaleDownBillions("__sym_locale__");
        }
        break;
    case -12: //trillions
        setScaleFactor(SCALEFACTOR_TRILLIONS);
        if (!bUseScalingString)
            this.setScaleDownTrillions("");
        else
        {
            this.setScaleDownTrillions("__sym_locale__");
        }
        break;
    case -15: //quadrillions
        setScaleFactor(SCALEFACTOR_QUADRILLIONS);
        if (!bUseScalingString)
            this.setScaleDownQuadrillions("");
        else
        {
            this.setScaleDownQuadrillions("__sym_locale__");
        }
        break;
    default:
        break;
    }
}

/**
 * if the number formatting string starts with a scaling prefix ("VC-", "V-" or "V"),
 * this scans the front of the remaining number format string for a series of zeros, nines,
 * or asterisks; their count gives the scale factor exponent.
 * @param strNumberFormatString the remaining number format string
 * @param nNumberFormatType the type of formatting string in use
 * @return the new formatting string with any exponent data removed from the left
 */
private String processScalingToken (String strNumberFormatString, int nNumberFormatType)
    throws ParseException
{
    int nExponent = 0;
    boolean bUseScalingCharacter = false;

    // A null or empty string skips the prefix checks. It still reaches the code below with
    // exponent 0, so the exponent is reset and null or "" comes back.
    if ((strNumberFormatString != null) && (strNumberFormatString.length() > 0))
    {
        if (strNumberFormatString.startsWith("VC-"))
        {
            // "VC-" and "V-" are honoured only for type 2, and "V" only for types 1 and 2. For any
            // other type the string is returned untouched and no scale settings change.
            if (nNumberFormatType != BIBEANS_PATTERN_STR)
                return strNumberFormatString;
            nExponent = -1;
            strNumberFormatString = strNumberFormatString.substring(3);
            bUseScalingCharacter = true;
        }
        else if (strNumberFormatString.startsWith("V-"))
        {
            if (nNumberFormatType != BIBEANS_PATTERN_STR)
                return strNumberFormatString;
            nExponent = -1;
            strNumberFormatString = strNumberFormatString.substring(2);
        }
        else if (strNumberFormatString.startsWith("V"))
        {
            if ((nNumberFormatType != BIBEANS_PATTERN_STR) &&
                (nNumberFormatType != ORACLE_PATTERN_STR))
                return strNumberFormatString;
            nExponent = 1; //factor is 10 ** n
            strNumberFormatString = strNumberFormatString.substring(1);
        }
        else
            return strNumberFormatString;
    }
    if (nExponent != 0)
    {
        int nCount = 0;
        String strTemp = strNumberFormatString;

        while (nCount < strTemp.length() &&
               ((strTemp.charAt(nCount) == '0') ||
                (strTemp.charAt(nCount) == '9') ||
                (strTemp.charAt(nCount) == '*')))
        {
            // strTemp keeps the unshortened string, so index nCount in strTemp always points at
            // the character that is now first in strNumberFormatString. Only a leading run of '0',
            // '9' or '*' counts. For example, "V-000" with type 2 gives -3 and leaves "", and
            // "V99.99" with type 1 gives 2 and leaves ".99".
            strNumberFormatString = strNumberFormatString.substring(1);
            nCount++;
        }
        // The sign comes from the prefix: "VC-" and "V-" give a negative exponent, and "V" gives a
        // positive one, so the result is plus or minus the digit count.
        nExponent *= nCount;
    }
    setScaleFactorExponent(nExponent);
    // setScaleFactor(6) runs before initScaleFactor, so for exponents that initScaleFactor knows
    // (0, -3, -6, -9, -12, -15), its own setScaleFactor call is the one that stays. Any other
    // exponent keeps factor 6.
    setScaleFactor(SCALEFACTOR_BASE_10);
    initScaleFactor(nExponent, bUseScalingCharacter);
    return strNumberFormatString;
}


 
  //Currency token is in form  L[string]
  private String processCurrencyToken(String strNumberFormatString, int nNumberFormatType) throws ParseException
  {
    // currency token is processed only for format type 2
    if( nNumberFormatType != BIBEANS_PATTERN_STR )
      return strNumberFormatString;
    // Strips a leading L[symbol] and stores the symbol, for format type 2 only. "L[ab]99" stores
    // "ab" and returns "99", and "L[]99" stores "" and returns "99". A missing ] throws with the
    // text after L[.
    if( strNumberFormatString != null && strNumberFormatString.length() > 0 &&
           strNumberFormatString.startsWith( "L[" ) )
    {
      // found currency token, extract the currency value
      setCurrencySymbolUsed( false );
      
      // skip L[
      strNumberFormatString = strNumberFormatString.substring(2);

      // find the closing bracket
      int nIndex = strNumberFormatString.indexOf( "]" );
      if( nIndex == 0 )
      {
        // currency symbol is empty
        setCurrencySymbol( "" );
        strNumberFormatString = strNumberFormatString.substring(1);
      }
      else if( nIndex > 0 ) {
    	String strCurrency = strNumberFormatString.substring(0, nIndex);
        // currency symbol specified
        setCurrencySymbol( strCurrency );
        nIndex = strCurrency.length();
        // nIndex keeps its value from the search; the +1 also skips the ].
        strNumberFormatString = strNumberFormatString.substring(nIndex+1);
      }
      else
      {
        // no closing bracket
        throw new ParseException(strNumberFormatString, 0);
      }
    }
    return strNumberFormatString;
  }

  //Percent token is in the form %
  private String processPercentToken(String strNumberFormatString, int nNumberFormatType) throws ParseException
  {
    // percent token is processed only for format type 2
    if( nNumberFormatType != BIBEANS_PATTERN_STR )
      return strNumberFormatString;
    // For type 2 a leading % is dropped and the number type becomes 3.
    if( strNumberFormatString != null && strNumberFormatString.length() > 0 &&
           strNumberFormatString.startsWith( "%" ) )
    {
      //found percent value remove it
      // skip %
      strNumberFormatString = strNumberFormatString.substring(1);
      // change the number type to 3
      setNumberType(NUMTYPE_PERCENT_SYMBOL);
    }
    return strNumberFormatString;
  }

  
  /**
   * Strips one enclosing pair of parentheses for format type 2; other types and strings not
   * starting with ( are returned unchanged.
   */
  private String processParenToken(String strNumberFormatString, int nNumberFormatType) throws ParseException
   {
     if( nNumberFormatType != BIBEANS_PATTERN_STR )
       return strNumberFormatString;
     if( strNumberFormatString != null && strNumberFormatString.length() > 0 &&
            strNumberFormatString.startsWith( "(" ) )
     {
       // found open paren, strip the enclosing parens
      
       // skip open paren
       strNumberFormatString = strNumberFormatString.substring(1);

       
       // the closing paren must be the last character
       int nIndex = strNumberFormatString.indexOf( ")" );
       // The first ) must be the last character and must not directly follow the (. So "(99)"
       // returns "99", while "()" and "(9)9)" throw.
       if( nIndex > 0 && nIndex == strNumberFormatString.length() - 1 )
         strNumberFormatString = strNumberFormatString.substring(0, nIndex);
      
       else
       {
         // no closing paren?
         throw new ParseException(strNumberFormatString, 0);
       }
     }
    
     return strNumberFormatString;
    }


  	// oracle tokens.
  	private boolean initNumberFormatOracle(String strNumberFormatString, int nNumberFormatType)
	{
  		// Turns a token-based number format string into a DecimalFormat, stored as the number or
  		// currency instance, and sets the related format properties. Returns false on an unknown
  		// token, a leading , or G, a bad L[ or parenthesis, or a pattern DecimalFormat rejects.
  		// Only the successful end restores both flags set here; every return false leaves them as
  		// set.
  		m_bUseCallback = false;
  		m_initOracle = true;
		boolean bOccur = false;
		boolean currencyOccur = false;
		boolean bPercentOccur = false;
		boolean leadZero = false;
		boolean bPercent = false;
		boolean bCurrSpace = false; // use to track space after K for currency space prefix

    	// reset to some reasonable default values..
	 	setPosNumFmt( POS_NUMFMT_BY_LOCALE );
	 	setNegNumFmt( NEG_NUMFMT_BY_LOCALE );

	 	setPosCurFmt( POS_CURFMT_BY_LOCALE );
	 	setNegCurFmt( NEG_CURFMT_BY_LOCALE );

	 
	 	// set the separators
	 	char cUserSpecifiedDefault = '0';
	 	// '0' is the same value G and D set below, so only a literal , or . leaves a specific
	 	// separator character.
	 	setThousandSeparator( cUserSpecifiedDefault);
	 	setDecimalSeparator( cUserSpecifiedDefault);
		
	 	setScaleDownThousands( "__sym_locale__" );
	 	setScaleDownMillions( "__sym_locale__" );
	 	setScaleDownBillions( "__sym_locale__" );
	 	setScaleDownTrillions( "__sym_locale__" );
	 	setScaleDownQuadrillions( "__sym_locale__" );
		clearUsedBits();

		setLeadingTrailingBlanksUsed(false);

		setNegativeAngleBracketsUsed(false);
		setNegativeMinusSpaceUsed(false);
		setScaleFactor(SCALEFACTOR_NONE);

		String srcFmtString = strNumberFormatString;
		String dstFmtString = "";
		// The positive prefix starts with a blank matching the sign position; FM and S trim it.
		String posPrefix = " ";
		String negPrefix = "-";
		String posSuffix = "";
		String negSuffix = "";
		String sepPosNeg = ";";
		
	    boolean decSep = false;

	    setNumberType(NUMTYPE_GENERAL);
	    String strTokens;
	    strTokens = ", . $ 0 9 B VC- C D EEEE FM G K L[ L MI PR RN rn TM U V- V X % ( S";
	    StringTokenizer st;
	    String tokenString;
	    String tmpString;
	    while (srcFmtString.length() > 0) {
  	      // Each pass restarts the token list and tries the tokens in listed order against the
  	      // head of the remaining string. A match consumes its characters and breaks to the next
  	      // pass. A head that no token matches falls through to S, which returns false. The order
  	      // matters: L[ must come before L, and VC- and V- before V.
  	      st = new StringTokenizer(strTokens);
  	      while( st.hasMoreTokens() ) {
  	        tokenString = st.nextToken();
  	        if (tokenString.compareTo(",") == 0 || tokenString.compareTo("G") == 0) {
  	          if (srcFmtString.length() > 0) {
  	  	        tmpString = srcFmtString.substring(0,1);
  	  	        if (tmpString.compareTo(tokenString) == 0) {
		          // A group separator needs something already in the pattern, so a string starting
		          // with , or G is rejected.
		          if (dstFmtString.length() == 0) { // error cannot start with , or G
		            return false;
		          }
		          dstFmtString += ",";
		          if (tokenString.compareTo("G") == 0)
		            setThousandSeparator('0');
		          else
		        	setThousandSeparator(',');
  	  	          srcFmtString = srcFmtString.substring(1);
  	        	  
  	          	  break;
  		        }
  	          }
  	          else
  	        	break;
  	        }
  	        else if (tokenString.compareTo(".") == 0 || tokenString.compareTo("D") == 0) {
    	      if (srcFmtString.length() > 0) {
    	  	        tmpString = srcFmtString.substring(0,1);
    	  	        if (tmpString.compareTo(tokenString) == 0) {
           		      if (tokenString.compareTo("D") == 0)
          		        setDecimalSeparator('0');
          		      else
           		        setDecimalSeparator('.');
          		      dstFmtString += ".";
    	  	          srcFmtString = srcFmtString.substring(1);
      	        	  decSep = true;
    	          	  break;
    		        }
    	         }
    	         else
    	        	break;
  	        }  
  	        else if (tokenString.compareTo("$") == 0) {
            if (srcFmtString.length() > 0) {
  	          tmpString = srcFmtString.substring(0,1);
  	          if (tmpString.compareTo(tokenString) == 0) {
	            posPrefix += "$";
	            negPrefix += "$";
    	        currencyOccur = true;
    	        setCurrencySymbol("$");
	            // set iscurrency symbol to iso false
	            setISOCurrency(false);  
	            srcFmtString = srcFmtString.substring(1);
  	            break;
  	          }
  	        }
		    else
  	        	break;
  	      }
  	      else if (tokenString.compareTo("0") == 0) {
  	        if (srcFmtString.length() > 0) {
  	          tmpString = srcFmtString.substring(0,1);
  	          if (tmpString.compareTo(tokenString) == 0) {
		        dstFmtString += tokenString;
     	        // The leading zero is flagged only for a 0 before the decimal separator.
     	        if (decSep == false)
      	          leadZero = true;
	            srcFmtString = srcFmtString.substring(1);
  	            break;
  	          }
  	        }
		    else
  	        	break;
  	      }
  	      else if (tokenString.compareTo("9") == 0) {
  	        if (srcFmtString.length() > 0) {
  	          tmpString = srcFmtString.substring(0,1);
  	          if (tmpString.compareTo(tokenString) == 0) {
    	        // After the decimal separator a 9 becomes a required digit unless FM came first.
    	        // So "99.99" gives "##.00" and "FM99.99" gives "##.##".
    	        if (decSep == true && isLeadingTrailingBlanksUsed() == false)
    	          dstFmtString += "0";
    	        else
    	          dstFmtString += "#";
	            srcFmtString = srcFmtString.substring(1);
  	            break;
  	          }
  	        }
		    else
  	        	break;
  	      }
  	      else if (tokenString.compareTo("B") == 0) {
  	        if (srcFmtString.length() > 0) {
  	          tmpString = srcFmtString.substring(0,1);
  	          if (tmpString.compareTo(tokenString) == 0) {
 	            srcFmtString = srcFmtString.substring(1);
 	            bOccur = true;
  	            break;
  	          }
  	        }
		    else
  	        	break;
  	      } else if (tokenString.compareTo("K") == 0) {
  	        if (srcFmtString.length() > 0) {
  	  	      tmpString = srcFmtString.substring(0,1);
  	  	      if (tmpString.compareTo(tokenString) == 0) {
  	  	        srcFmtString = srcFmtString.substring(1);
    	        bCurrSpace = true;
  	  	        break;
  	  	      }
  	        }
		    else
  	        	break;
  	      } else if (tokenString.compareTo("L") == 0 || tokenString.compareTo("U") == 0) {
  	        if (srcFmtString.length() > 0) {
  	          tmpString = srcFmtString.substring(0,1);
			  if (tmpString.compareTo(tokenString) == 0) {
            dstFmtString += "\u00a4";
            currencyOccur = true;
            // set iscurrency symbol to iso false
            setISOCurrency(false);  
            srcFmtString = srcFmtString.substring(1);
  	            break;
		      }
  	        }
		    else
  	        	break;
		  } else if (tokenString.compareTo("C") == 0) {
  	        if (srcFmtString.length() > 0) {
 		      tmpString = srcFmtString.substring(0,1);
  	          if (tmpString.compareTo(tokenString) == 0) {
  	            dstFmtString += "\u00a4";
  	            currencyOccur = true;
  	            setISOCurrency(true);
  	            srcFmtString = srcFmtString.substring(1);
   	            break;
  	  	      }
  	        }
		    else
  	      	  break;
  	      } else if (tokenString.compareTo("L[") == 0) {
     		// L[ needs two characters; with one left, continue moves on to the single-letter L.
     		if (srcFmtString.length() > 1) {
  	          tmpString = srcFmtString.substring(0,2);
  	          if (tmpString.compareTo(tokenString) == 0) {
  	            try {
	                srcFmtString = processCurrencyToken( srcFmtString, nNumberFormatType );
  	                if (isCurrencySymbolUsed()) {
  	                  posPrefix += "$";
  	                  negPrefix += "$";
  	                  currencyOccur = true;
  	                  setISOCurrency(false);
   	                  break;
  	                }
  	              }
  		          catch( ParseException e )
  		          {
  		            return false;
  		          }
    		  }
          }
		  else
    	    continue;
        }        
        else if (tokenString.compareTo("(") == 0) {
          if (srcFmtString.length() > 0) {
    	    tmpString = srcFmtString.substring(0,1);
		    if (tmpString.compareTo(tokenString) == 0) {
   	          try {
    	          String strResult = processParenToken( srcFmtString, nNumberFormatType );
                      // processParenToken and processPercentToken change the string only for
                      // format type 2. For other types the unchanged result does not break, so a
                      // leading ( or % reaches S and the parse returns false.
                      if (!strResult.equals(srcFmtString))
    	          {
    	            negPrefix = "(";
    	            negSuffix = ")";
    	            posSuffix = " ";
    	            srcFmtString = strResult;
    	            break;
    	          }
    	        }
       			catch( ParseException e )
       			{
         		  return false;
       			}
		    }
	      }
		  else
        	break;
        } else if (tokenString.compareTo("EEEE") == 0) {
    	  if (srcFmtString.length() >= 4) {
            tmpString = srcFmtString.substring(0,4);
            if (tmpString.compareTo(tokenString) == 0) {
              // EEEE is skipped
        	  srcFmtString = srcFmtString.substring(4);
            break;
          	}
    	  }
		  else
    	    continue;
		} else if (tokenString.compareTo("FM") == 0) {
    	  if (srcFmtString.length() >= 2) {
            tmpString = srcFmtString.substring(0,2);
            if (tmpString.compareTo(tokenString) == 0) {
      		   posPrefix = posPrefix.trim();
  			   srcFmtString = srcFmtString.substring(2);
  			   setLeadingTrailingBlanksUsed(true);
      		   break;
          	}
    	  }
		  else
    	    continue;
		} else if (tokenString.compareTo("MI") == 0) {
    	  if (srcFmtString.length() >= 2) {
            tmpString = srcFmtString.substring(0,2);
            if (tmpString.compareTo(tokenString) == 0) {
   		      // MI moves the sign to a trailing "-" and clears both prefixes, including any $
   		      // already added.
   		      posSuffix = " ";
   		      negSuffix = "-";
   		      posPrefix = "";
   		      negPrefix = "";
		      srcFmtString = srcFmtString.substring(2);
		      setNegativeMinusSpaceUsed(true);
			  break;
			}
    	  }
		  else
    	    continue;
		} else if (tokenString.compareTo("PR") == 0) {
    	  if (srcFmtString.length() >= 2) {
            tmpString = srcFmtString.substring(0,2);
            if (tmpString.compareTo(tokenString) == 0) {
              srcFmtString = srcFmtString.substring(2);
			  // PR takes effect only as the last token; its two characters are consumed either
			  // way.
			  if(srcFmtString == null || srcFmtString.length()==0)
			  {
          	    negPrefix = "<";
          	    negSuffix = ">";
			    posSuffix = " ";
			    setNegativeAngleBracketsUsed(true);
              	break;
			  }
          	}
    	  }
		  else
    	    continue;
		} else if (tokenString.compareTo("RN") == 0 || 
  			       tokenString.compareTo("rn") == 0 || 
  			       tokenString.compareTo("TM") == 0) {
  	      if (srcFmtString.length() >= 2) {
          tmpString = srcFmtString.substring(0,2);
          if (tmpString.compareTo(tokenString) == 0) {
          srcFmtString = srcFmtString.substring(2);
          break;
        	}
    	  }
		  else
    	    continue;
		} else if (tokenString.compareTo("%") == 0) {
          if (srcFmtString.length() > 0) {
            tmpString = srcFmtString.substring(0,1);
            if (tmpString.compareTo(tokenString) == 0) {
              try {
        	    String strResult = processPercentToken( srcFmtString, nNumberFormatType );
        	    if (!strResult.equals(srcFmtString))
        	    {
        	      bPercentOccur = true;
        	      srcFmtString = strResult;
        	      break;
        	    }
        	  }
        	  catch( ParseException e )
        	  {
        		return false;
        	  }
		    }
          
          }
		  else
        	break;
        }
		else if (tokenString.compareTo("X") == 0 || 
  			     tokenString.compareTo("VC-") == 0 || 
  			     tokenString.compareTo("V-") == 0 || 
  			     tokenString.compareTo("V") == 0) {
  		  int minLength = tokenString.length();
    	  if (srcFmtString.length() >= minLength) {
    		  tmpString = srcFmtString.substring(0, minLength);
    	      if (tmpString.compareTo(tokenString) == 0) {
	            try {
    	          String strResult = processScalingToken( srcFmtString, nNumberFormatType );
    	          if (!strResult.equals(srcFmtString))
    	          {
    	            srcFmtString = strResult;
    	            break;
    	          }
    	         }
        	     catch( ParseException e )
           	     {
        		    return false;
        	     }
    		  }
    	  }
		  else if (minLength > 1)
        	continue;
		  else
		    break;
		} else if (tokenString.compareTo("S") == 0) {
    	  if (srcFmtString.length() > 0) {
            tmpString = srcFmtString.substring(0,1);
            if (tmpString.compareTo(tokenString) == 0) {
          	  // A trailing S moves the sign after the number. The leading "-" is dropped from the
          	  // negative prefix, keeping anything after it, e.g. "-$" becomes "$".
          	  if (dstFmtString.length() > 0) {
         	    posSuffix = "+";
         	    negSuffix = "-";
   	            posPrefix = posPrefix.trim();
   	            if (negPrefix.length() > 1)
   	              negPrefix = negPrefix.substring(1);
   	            else
   	              negPrefix = "";
   	          }
   	          else { // no digits yet, the sign goes before the number
   	        	// A leading S yields posPrefix "+" (or "$+" after a $), and the negative prefix
   	        	// keeps its "-".
   	        	posPrefix = posPrefix.trim();
   	        	posPrefix += "+";
   	          }
    	          srcFmtString = srcFmtString.substring(1);
       	          break;
        	}
            // no token matches the remaining format string
            return false;
          }
		  else
        	break;
        } else
      	  return false;
	    }
	  }

	  // The pattern is posPrefix, digits, posSuffix, then ';', negPrefix, digits, negSuffix. For
	  // "99.99" this gives " ##.00;-##.00". With format type 2, "(99)" gives " ## ;(##)".
	  StringBuffer stringBuffer = new StringBuffer(posPrefix);
	  stringBuffer.append(dstFmtString);
	  stringBuffer.append(posSuffix);
	  stringBuffer.append(sepPosNeg);
	  stringBuffer.append(negPrefix);
	  stringBuffer.append(dstFmtString);
	  stringBuffer.append(negSuffix);
	  DecimalFormat decFmt;
	  decFmt = new DecimalFormat();
       
	  try
	  { 
		// Symbols come from the object's locale, or the JVM default when none is set, so
		// separators and the currency placeholder follow that locale.
		DecimalFormatSymbols dfs = new DecimalFormatSymbols(getLocale()!= null ? getLocale() : Locale.getDefault());
		decFmt.setDecimalFormatSymbols(dfs);
	    // applyPattern throws IllegalArgumentException for a malformed pattern; that and any other
	    // exception return false.
	    decFmt.applyPattern(stringBuffer.toString());
      } 
      catch( Exception e ) 
      {
        return false;
      }

      // With no , in the pattern the thousand separator becomes char 0, overriding the '0' or ','
      // chosen above.
      if(!decFmt.isGroupingUsed())
	  {
	    setThousandSeparator( (char)0 );
	  }
      
      // Decimal places are read back from the pattern, e.g. "##.00" gives 2.
      setDecimalDigit(decFmt.getMaximumFractionDigits());
      
      setLeadingZero(leadZero);
      
      if (currencyOccur == true) {
        // Currency wins over percent: the number type becomes 1 even after a % set it to 3.
        m_oCurrencyInstance = decFmt;
	    setNumberType(NUMTYPE_CURRENCY);
				
		// Cuts the bracketed symbol so only its L remains, e.g. "L[ab]S99" becomes "LS99". This
		// stops the symbol's characters from being taken for L, C, K, S, 0 or 9 below.
		String nfString = new String(strNumberFormatString);
		int nIndexOB = nfString.indexOf("L[");
        if( nIndexOB > -1 )
        {
          int nIndexCB =  nfString.indexOf(']',nIndexOB);
          if( nIndexCB > -1 )
          {
            nfString = nfString.substring(0,nIndexOB+1) + nfString.substring(nIndexCB+1);
          }
        }
		
		//Find the Currency sign if VC  - make VC-, C
	    int nIndexCurrency = nfString.indexOf('L');
		if( nIndexCurrency < 0 )
		{
		  // search for VC-
		  int nIndexVC = nfString.indexOf("VC-");
		  nIndexCurrency = nfString.indexOf('C');
		  if( nIndexVC > -1 && nIndexCurrency == nIndexVC+1 && nfString.length() - 1 > (nIndexVC + 1) )
	  	  {
	    	// look for the second occurance of C
	    	nIndexCurrency = nfString.indexOf('C', nIndexVC + 2 );
		  }
		}

       
		//K
		int nIndexSpace = -1;
  	    if (bCurrSpace) 
  	      nIndexSpace = nfString.indexOf('K');
  	    
  	    //S
 		int nIndexSign = nfString.indexOf('S');

  		
  		//find an indication of user numbers
  		int nIndexZero = nfString.indexOf('0');
		int nIndexNine = nfString.indexOf('9');
		// Math.min returns -1 if either digit kind is missing, so the one present is used instead.
		// With neither present, the index is -1.
		int nIndexNumber = Math.min( nIndexZero, nIndexNine );
		if( nIndexZero < 0 )
			nIndexNumber = nIndexNine;
		if( nIndexNine < 0 )
		  nIndexNumber = nIndexZero;
  		
		// Layout codes come from where the currency mark, K, S and the first digit sit in the
		// string. Example "LS99": currency 0, sign 1, digit 2 and no K give positive code 0 and
		// negative code 2.
		if (nIndexCurrency == 0) {
	      if (nIndexSign > nIndexNumber && nIndexSpace < 0)
  	        setPosCurFmt(POS_CURFMT_CUR_NUM_POS);
	      else 
	      	  if (nIndexSpace == 1)
    	      	  setPosCurFmt(POS_CURFMT_CUR_SPAC_NUM);
    	      else
    	        setPosCurFmt(POS_CURFMT_CUR_NUM);
  		  // An absent S has index -1, so it takes the else branch.
  		  if (nIndexSign > nIndexCurrency) {
  		 	if (nIndexSign < nIndexNumber) {
  		 	  if (nIndexSpace > nIndexCurrency && nIndexSpace < nIndexSign)
      	        setNegCurFmt(NEG_CURFMT_CUR_SPAC_NEG_NUM);
  		 	  else
  		 		setNegCurFmt(NEG_CURFMT_CUR_NEG_NUM);
	        }
  	        else {
  	          if (nIndexSpace > nIndexCurrency && nIndexSpace < nIndexNumber)
      	        setNegCurFmt(NEG_CURFMT_CUR_SPAC_NUM_NEG);
  	          else
      	        setNegCurFmt(NEG_CURFMT_CUR_NUM_NEG);
  	        }
  		  }
  		  else {
  		    if (nIndexSpace > nIndexCurrency && nIndexSpace < nIndexNumber)
	          setNegCurFmt(NEG_CURFMT_NEG_CUR_SPAC_NUM);
	        else 
   		      setNegCurFmt(NEG_CURFMT_NEG_CUR_NUM);
	      }
  		}
  		else if (nIndexCurrency == 1 && nIndexSign == 0){
  		  if (nIndexSpace > nIndexCurrency && nIndexSpace < nIndexNumber) {
  		    setPosCurFmt(POS_CURFMT_POS_CUR_SPAC_NUM); 
  		    setNegCurFmt(NEG_CURFMT_NEG_CUR_SPAC_NUM);  
  		  }
  		  else {
  		    setPosCurFmt(POS_CURFMT_POS_CUR_NUM);
  		    setNegCurFmt(NEG_CURFMT_NEG_CUR_NUM);
  		  }
  		}
  	    else if (nIndexSign > nIndexCurrency && nIndexCurrency != -1){
  	      if (nIndexSpace != -1 && nIndexSpace > nIndexNumber && nIndexSpace < nIndexCurrency) {
  	        setPosCurFmt(POS_CURFMT_NUM_SPAC_CUR_POS);
  	        setNegCurFmt(NEG_CURFMT_NUM_SPAC_CUR_NEG);
  	      }
  	      else {
  	        setPosCurFmt(POS_CURFMT_NUM_CUR_POS);
  	        setNegCurFmt(NEG_CURFMT_NUM_CUR_NEG);
  	      }
  		}
		else if (nIndexCurrency > nIndexNumber) {// right currency tok pos
		  if (nIndexSpace != -1 && nIndexSpace > nIndexNumber && nIndexSpace < nIndexCurrency) {
		 	if (nIndexSign > -1 && nIndexSign < nIndexNumber)
	  		  setPosCurFmt(POS_CURFMT_POS_NUM_SPAC_CUR);
		 	else
		      setPosCurFmt(POS_CURFMT_NUM_SPAC_CUR);
		  }
		  else {
		 	if (nIndexSign > -1 && nIndexSign < nIndexNumber)
		      setPosCurFmt(POS_CURFMT_POS_NUM_CUR);
		 	else if (nIndexSign > -1 && nIndexSign > nIndexNumber && nIndexSign < nIndexCurrency)
		 	  setPosCurFmt(POS_CURFMT_NUM_POS_CUR);
		 	else
			  setPosCurFmt(POS_CURFMT_NUM_CUR);
		  }
		  if (nIndexSign > nIndexNumber)
		    setNegCurFmt(NEG_CURFMT_NUM_NEG_CUR);
		  else if (negPrefix.startsWith("(") && negSuffix.endsWith(")"))
		    setNegCurFmt(NEG_CURFMT_OP_NUM_CUR_CP);
		  else if (nIndexSpace > nIndexNumber && nIndexSpace < nIndexCurrency)
	  	    setNegCurFmt(NEG_CURFMT_NEG_NUM_SPAC_CUR);
	  	  else
		    setNegCurFmt(NEG_CURFMT_NEG_NUM_CUR);
		}
		else {
		  // Also reached when the currency index is -1.
		  setPosCurFmt(POS_CURFMT_CUR_NUM);
		  if (negPrefix.startsWith("(") && negSuffix.endsWith(")")) {
		    if (nIndexNumber < nIndexCurrency)
		      setNegCurFmt(NEG_CURFMT_OP_NUM_CUR_CP);
		    else
		      setNegCurFmt(NEG_CURFMT_OP_CUR_NUM_CP);
		  }
		  else
		    setNegCurFmt(NEG_CURFMT_NEG_CUR_NUM);
		}
  		  
	  } 
	  else {
        // No currency symbol
        m_oNumberInstance = decFmt;

        // Number codes change only on these exact affix values; otherwise the defaults 4 and 5 set
        // at the start stay.
        if (posPrefix.equals("+"))
          setPosNumFmt(POS_NUMFMT_POS_NUM);
        else if (posSuffix.equals("+"))
          setPosNumFmt(POS_NUMFMT_NUM_POS);
        
      	if (negSuffix.equals("-"))
      		setNegNumFmt(NEG_NUMFMT_NUM_NEG);
      	else if (negPrefix.equals("(") && negSuffix.equals(")"))
      		setNegNumFmt(NEG_NUMFMT_OP_NUM_CP);
      	else if (negPrefix.equals("-"))
    		setNegNumFmt(NEG_NUMFMT_NEG_NUM);
      }
      if (bPercentOccur) {
        if (negPrefix.indexOf("(") > -1 && negSuffix.indexOf(")") > -1)
         setNegPctFmt(NEG_PCTFMT_OP_NUM_PCT_CP);
       else
    	 setNegPctFmt(NEG_PCTFMT_NEG_NUM_PCT);
      }
      m_bUseCallback = true;
      m_initOracle = false;
      return true;
	}

	/**
	 * Derives the currency layout codes only from the positions of the first L, S and digit; null
	 * or empty input leaves them unchanged.
	 */
	private void  setCurrencyNumberFormat(String strNumberFormatString)
    {
      if (strNumberFormatString == null || strNumberFormatString.length()==0)
        return;
      
	  int nIndexCurrency = strNumberFormatString.indexOf('L');
	  int nIndexSign = strNumberFormatString.indexOf('S');
  	  int nIndexZero = strNumberFormatString.indexOf('0');
      int nIndexNine = strNumberFormatString.indexOf('9');
	  int nIndexNumber = Math.min( nIndexZero, nIndexNine );
	  if( nIndexZero < 0 )
	    nIndexNumber = nIndexNine;
	  else if( nIndexNine < 0 )
	    nIndexNumber = nIndexZero;
	  boolean bUseCurrency = nIndexCurrency != -1;
	  boolean bUseSign = nIndexSign != -1;
	  boolean bUseNumber = nIndexNumber != -1;
	  
      if (nIndexCurrency == 0) {
        if (nIndexNumber > nIndexSign && bUseSign)
      	setNegCurFmt(NEG_CURFMT_CUR_NEG_NUM);
        
        setPosCurFmt(POS_CURFMT_CUR_NUM);
        setPosCurFmt(POS_CURFMT_POS_CUR_NUM);
  		  if (nIndexSign > nIndexCurrency) {
  		 	if (nIndexSign < nIndexNumber)
  		 	  setNegCurFmt(NEG_CURFMT_CUR_NEG_NUM);
  		 	else
  		      setNegCurFmt(NEG_CURFMT_CUR_NUM_NEG);
  		  }
  		  else
	   		setNegCurFmt(NEG_CURFMT_NEG_CUR_NUM);
  		}
  		else if (nIndexCurrency == 1 && nIndexSign == 0){
  		  setPosCurFmt(POS_CURFMT_POS_CUR_NUM);
  		  setNegCurFmt(NEG_CURFMT_NEG_CUR_NUM);
  		}
  	    else if (nIndexSign > nIndexCurrency){
  		  setPosCurFmt(POS_CURFMT_NUM_CUR_POS);
  		  setNegCurFmt(NEG_CURFMT_NUM_CUR_NEG);
  		}
  		else if (nIndexCurrency > nIndexSign) {// right currency tok pos
  		  setPosCurFmt(POS_CURFMT_NUM_CUR);
			if (nIndexSign > nIndexNumber)
			  setNegCurFmt(NEG_CURFMT_NUM_NEG_CUR);
			else
			  setNegCurFmt(NEG_CURFMT_NEG_NUM_CUR);
  		}
    }







    
    



    /**
     * @param sFmtString
     */
    private void initNumberFormat (String sFmtString)
	{
		// Only these exact patterns are recognized: a leading '#' means no leading zero, and the
		// count of '0' after the point gives 0 to 6 decimals. Anything else leaves both settings
		// as they were.
		if ( sFmtString.equals ("#") )
		{              // 0-digit number format
		    setLeadingZero (false);
		    setDecimalDigit (0);
		}
		else if ( sFmtString.equals ("0") )
		{         // 0-digit number with leading 0 format
		    setLeadingZero (true);
		    setDecimalDigit (0);
		}
		else if ( sFmtString.equals ("#.0") )
		{          // 1-digit number format
		    setLeadingZero (false);
		    setDecimalDigit (1);
		}
		else if ( sFmtString.equals ("0.0") )
		{
		    setLeadingZero (true);
		    setDecimalDigit (1);
		}
		else if ( sFmtString.equals ("#.00") )
		{            // 2-digit number format
		    setLeadingZero (false);
		    setDecimalDigit (2);
		}
		else if ( sFmtString.equals ("0.00") )
		{
		    setLeadingZero (true);
		    setDecimalDigit (2);
		}
		else if ( sFmtString.equals ("#.000") )
		{           // 3-digit number format
		    setLeadingZero (false);
		    setDecimalDigit (3);
		}
		else if ( sFmtString.equals ("0.000") )
		{
		    setLeadingZero (true);
		    setDecimalDigit (3);
		}
		else if ( sFmtString.equals ("#.0000") )
		{
		    setLeadingZero (false);
		    setDecimalDigit (4);
		}
		else if ( sFmtString.equals ("0.0000") )
		{
		    setLeadingZero (true);
		    setDecimalDigit (4);
		}
		else if ( sFmtString.equals ("#.00000") )
		{
		    setLeadingZero (false);
		    setDecimalDigit (5);
		}
		else if ( sFmtString.equals ("0.00000") )
		{
		    setLeadingZero (true);
		    setDecimalDigit (5);
		}
		else if ( sFmtString.equals ("#.000000") )
		{
		    setLeadingZero (false);
		    setDecimalDigit (6);
		}
		else if ( sFmtString.equals ("0.000000") )
		{
		    setLeadingZero (true);
		    setDecimalDigit (6);
		}
	}

	private void initPositiveFormat (String sFmtString)
	{
		// Number type 0 is plain numbers and 1 is currency. The code records where the sign and
		// currency symbol sit. An unrecognized pattern leaves the type and codes unchanged.
		if ( sFmtString.equals ("1") )
		{
		    setNumberType (NUMTYPE_GENERAL);
		    setPosNumFmt (POS_NUMFMT_NUM);
		}
		else if ( sFmtString.equals ("+1") )
		{
		    setNumberType (NUMTYPE_GENERAL);
		    setPosNumFmt (POS_NUMFMT_POS_NUM);
		}
		else if ( sFmtString.equals ("1+") )
		{
		    setNumberType (NUMTYPE_GENERAL);
		    setPosNumFmt (POS_NUMFMT_NUM_POS);
		}
		else if ( sFmtString.equals ("$1") )
		{
		    setNumberType (NUMTYPE_CURRENCY);
		    setPosCurFmt (POS_CURFMT_CUR_NUM);
		}
		else if ( sFmtString.equals ("1$") )
		{
		    setNumberType (NUMTYPE_CURRENCY);
		    setPosCurFmt (POS_CURFMT_NUM_CUR);
		}
		else if ( sFmtString.equals ("$ 1") )
		{
		    setNumberType (NUMTYPE_CURRENCY);
		    setPosCurFmt (POS_CURFMT_CUR_SPAC_NUM);
		}
		else if ( sFmtString.equals ("1 $") )
		{
		    setNumberType (NUMTYPE_CURRENCY);
		    setPosCurFmt (POS_CURFMT_NUM_SPAC_CUR);
		}
		else if ( sFmtString.equals ("+$1") )
		{
		    setNumberType (NUMTYPE_CURRENCY);
		    setPosCurFmt (POS_CURFMT_POS_CUR_NUM);
		}
		else if ( sFmtString.equals ("$1+") )
		{
		    setNumberType (NUMTYPE_CURRENCY);
		    setPosCurFmt (POS_CURFMT_CUR_NUM_POS);
		}
		else if ( sFmtString.equals ("+1$") )
		{
		    setNumberType (NUMTYPE_CURRENCY);
		    setPosCurFmt (POS_CURFMT_POS_NUM_CUR);
		}
		else if ( sFmtString.equals ("1+$") )
		{
		    setNumberType (NUMTYPE_CURRENCY);
		    setPosCurFmt (POS_CURFMT_NUM_POS_CUR);
		}
		else if ( sFmtString.equals ("1$+") )
		{
		    setNumberType (NUMTYPE_CURRENCY);
		    setPosCurFmt (POS_CURFMT_NUM_CUR_POS);
		}
		else if ( sFmtString.equals ("+1 $") )
		{
		    setNumberType (NUMTYPE_CURRENCY);
		    setPosCurFmt (POS_CURFMT_POS_NUM_SPAC_CUR);
		}
		else if ( sFmtString.equals ("+$ 1") )
		{
		    setNumberType (NUMTYPE_CURRENCY);
		    setPosCurFmt (POS_CURFMT_POS_CUR_SPAC_NUM);
		}
		else if ( sFmtString.equals ("1 $+") )
		{
		    setNumberType (NUMTYPE_CURRENCY);
		    setPosCurFmt (POS_CURFMT_NUM_SPAC_CUR_POS);
		}
	}


	private void initNegativeFormat (String sFmtString )
	{
		boolean bPercent = false;

		// Character 36 is '$' and 37 is '%'. A negative pattern with '$' is applied only when the
		// positive clause already set number type 1, and one with neither sign only when the type
		// is 0. A '%' pattern passes whatever the type. So the positive clause must be parsed
		// before this one.
		if ( sFmtString.indexOf (36) != -1 )
		{
		    if ( getNumberType () != NUMTYPE_CURRENCY )
				return;  // has dollar sign but from a positive percent format or
		}		    // numeric format
		else if ( sFmtString.indexOf (37) != -1 )
		{
		    bPercent = true;
		}
		else
		{
		    if ( getNumberType () != NUMTYPE_GENERAL )  return;
		}

		// For "(1)" and "-1", the percent flag picks the percent code instead. The codes are
		// crossed: "(1)" gives percent code 1, while "-1" gives percent code 0.
		if ( sFmtString.equals ("(1)") )
		{
		    if ( !bPercent )
				setNegNumFmt (NEG_NUMFMT_OP_NUM_CP);
		    else
				setNegPctFmt (NEG_PCTFMT_OP_NUM_PCT_CP);
		}
		else if ( sFmtString.equals ("-1") )
		{
		    if ( !bPercent )
				setNegNumFmt (NEG_NUMFMT_NEG_NUM);
		    else
				setNegPctFmt (NEG_PCTFMT_NEG_NUM_PCT);
		}
		else if ( sFmtString.equals ("1-") )
		{
		    setNegNumFmt (NEG_NUMFMT_NUM_NEG);
		}
		else if ( sFmtString.equals ("1") )
		{
		    setNegNumFmt (NEG_NUMFMT_NUM);
		}
		else if ( sFmtString.equals("($1)")  )
		{
		    setNegCurFmt (NEG_CURFMT_OP_CUR_NUM_CP);
		}
		else if ( sFmtString.equals("-$1")  )
		{
		    setNegCurFmt (NEG_CURFMT_NEG_CUR_NUM);
		}
		else if ( sFmtString.equals("$-1")  )
		{
		    setNegCurFmt (NEG_CURFMT_CUR_NEG_NUM);
		}
		else if ( sFmtString.equals("$1-")  )
		{
		    setNegCurFmt (NEG_CURFMT_CUR_NUM_NEG);
		}
		else if ( sFmtString.equals("(1$)")  )
		{
		    setNegCurFmt (NEG_CURFMT_OP_NUM_CUR_CP);
		}
		else if ( sFmtString.equals("-1$")  )
		{
		    setNegCurFmt (NEG_CURFMT_NEG_NUM_CUR);
		}
		else if ( sFmtString.equals("1-$")  )
		{
		    setNegCurFmt (NEG_CURFMT_NUM_NEG_CUR);
		}
		else if ( sFmtString.equals("1$-")  )
		{
		    setNegCurFmt (NEG_CURFMT_NUM_CUR_NEG);
		}
		else if ( sFmtString.equals("-1 $")  )
		{
		    setNegCurFmt (NEG_CURFMT_NEG_NUM_SPAC_CUR);
		}
		else if ( sFmtString.equals("-$ 1")  )
		{
		    setNegCurFmt (NEG_CURFMT_NEG_CUR_SPAC_NUM);
		}
		else if ( sFmtString.equals("1 $-")  )
		{
		    setNegCurFmt (NEG_CURFMT_NUM_SPAC_CUR_NEG);
		}
		else if ( sFmtString.equals("$ 1-")  )
		{
		    setNegCurFmt (NEG_CURFMT_CUR_SPAC_NUM_NEG);
		}
		else if ( sFmtString.equals("$ -1")  )
		{
		    setNegCurFmt (NEG_CURFMT_CUR_SPAC_NEG_NUM);
		}

	}



	/**
	 * True only when the scale string for the current factor (1 to 5) is non-null and non-empty.
	 * Factor 0 or any value outside 1 to 5 gives false.
	 */
	private boolean isScaleFactorCharacterUsed()
	{
		boolean bScaleFactorCharacterUsed = false;
		switch ( getScaleFactor () )
		{
		    case SCALEFACTOR_THOUSANDS:
			if ( getScaleDownThousands () == null
			     || getScaleDownThousands ().equals ("") )
			{
			    bScaleFactorCharacterUsed = false;
			}
			else
			{
			    bScaleFactorCharacterUsed = true;
			}
			break;

		    case SCALEFACTOR_MILLIONS:
			if ( getScaleDownMillions () == null ||
			     getScaleDownMillions ().equals ("") )
			{
			    bScaleFactorCharacterUsed = false;
			}
			else
			{
			    bScaleFactorCharacterUsed = true;
			}
			break;

		    case SCALEFACTOR_BILLIONS:
			if ( getScaleDownBillions () == null ||
			     getScaleDownBillions ().equals ("") )
			{
			    bScaleFactorCharacterUsed = false;
			}
			else
			{
			    bScaleFactorCharacterUsed = true;
			}
			break;

		    case SCALEFACTOR_TRILLIONS:
			if ( getScaleDownTrillions () == null ||
			     getScaleDownTrillions ().equals ("") )
			{
			    bScaleFactorCharacterUsed = false;
			}
			else
			{
			    bScaleFactorCharacterUsed = true;
			}
			break;

		    case SCALEFACTOR_QUADRILLIONS:
			if ( getScaleDownQuadrillions () == null ||
			     getScaleDownQuadrillions ().equals ("") )
			{
			    bScaleFactorCharacterUsed = false;
			}
			else
			{
			    bScaleFactorCharacterUsed = true;
			}
			break;

		    default:
			break;
		}

		return bScaleFactorCharacterUsed;
	}

	/**
	 * true restores the resource-bundle default string. false stores "", which
	 * isScaleFactorCharacterUsed reads as off. Factors outside 1 to 5 change nothing.
	 */
	private void setScaleFactorCharacter(boolean bUseScaleFactorCharacter)
	{
		switch ( getScaleFactor () )
		{
		    case SCALEFACTOR_THOUSANDS:
			if ( bUseScaleFactorCharacter )
				setScaleDownThousands (DEFAULT_SCALE_DOWN_THOUSANDS_STRING);
			else
			    setScaleDownThousands ("");
			break;

		    case SCALEFACTOR_MILLIONS:
			if ( bUseScaleFactorCharacter )
				setScaleDownMillions (DEFAULT_SCALE_DOWN_MILLIONS_STRING);
			else
			    setScaleDownMillions ("");
			break;

		    case SCALEFACTOR_BILLIONS:
			if ( bUseScaleFactorCharacter )
				setScaleDownBillions (DEFAULT_SCALE_DOWN_BILLIONS_STRING);
			else
			    setScaleDownBillions ("");
			break;

		    case SCALEFACTOR_TRILLIONS:
			if ( bUseScaleFactorCharacter )
				setScaleDownTrillions (DEFAULT_SCALE_DOWN_TRILLIONS_STRING);
			else
			    setScaleDownTrillions ("");
			break;

		    case SCALEFACTOR_QUADRILLIONS:
			if ( bUseScaleFactorCharacter )
				setScaleDownQuadrillions (DEFAULT_SCALE_DOWN_QUADRILLIONS_STRING);
			else
			    setScaleDownQuadrillions ("");
			break;

		    default:
			break;
		}
	}

	/**
	 * @param sFmtString
	 * @param oStreamTokenizer
	 */
	private String initCharsToUse (String sFmtString, StringTokenizer oStreamTokenizer)
	throws NoSuchElementException
	{
		String substitute = null;

		do                            // process all chars-to-use clause
		{
		    try
		    {
		        // Skips the clause letter and its '=', so ".=," gives ",". A clause shorter than
		        // two characters throws and is treated as empty. An empty substitute stores '\0'
		        // as the separator.
		        substitute = sFmtString.substring (2);
		    }
		    catch ( StringIndexOutOfBoundsException e )
		    {
		        substitute = "";
		    }

		    if ( sFmtString.indexOf ('.', 0) == 0 )
		    {            // decimal separator
				if ( substitute.equals ("") )
				{
				    setDecimalSeparator ('\0');
				}
				else
				{
				    setDecimalSeparator (substitute.charAt (0));
				}

			}
			else if ( sFmtString.indexOf(',',0) == 0)
			{
			    if (substitute.equals(""))
			    {
			        setThousandSeparator('\0');
			    }
			    else
			    {
			        setThousandSeparator(substitute.charAt(0));
			    }
			}
			else if ( sFmtString.indexOf('$',0) == 0)
			{
			    setCurrencySymbol(substitute);
			}
			else if ( sFmtString.indexOf ('%', 0) == 0 )
			{
			    setNumberType (NUMTYPE_PERCENT);
			}
			else if ( sFmtString.indexOf ("S=N", 0) == 0)
			{
			    setScaleFactorCharacter (false);
			}

		    // Every clause must be followed by a ";" token, or NoSuchElementException is thrown.
		    // nextToken throws the same when tokens run out. The tokenizer must return ';' as a
		    // token of its own.
		    sFmtString = oStreamTokenizer.nextToken();
		    if ( !sFmtString.equals(";"))
		    {
		        throw new NoSuchElementException();
		    }

		    sFmtString = oStreamTokenizer.nextToken();
		}
		while ( isCharsToUseClause(sFmtString));

	// Returns the first token after the clauses that is not itself a chars-to-use clause, for the
	// caller to parse next.
	return sFmtString;
	}


	private boolean isCharsToUseClause(String sFmtString)
	{
	    // A clause has '=' as its second character, as in ".=," or "S=N". An empty or
	    // one-character token is not a clause.
	    return sFmtString.indexOf('=', 1) == 1;
	}


	private void initScaleClause (String sFmtString)
	{
		// The number after '/' is a power of ten, and factor n scales by 10^(3n). For example,
		// "/6" gives factor 2, which is millions. An unrecognized string leaves the factor
		// unchanged.
		if ( sFmtString.equals ("/0") )
		{               // no scale down
		    setScaleFactor (SCALEFACTOR_NONE);
		}
		else if ( sFmtString.equals ("/3") )
		{
		    setScaleFactor (SCALEFACTOR_THOUSANDS);
		}
		else if ( sFmtString.equals ("/6") )
		{
		    setScaleFactor (SCALEFACTOR_MILLIONS);
		}
		else if ( sFmtString.equals ("/9") )
		{
		    setScaleFactor (SCALEFACTOR_BILLIONS);
		}
		else if ( sFmtString.equals ("/12") )
		{
		    setScaleFactor (SCALEFACTOR_TRILLIONS);
		}
		else if ( sFmtString.equals ("/15") )
		{
		    setScaleFactor (SCALEFACTOR_QUADRILLIONS);
		}

	}
	
  /**
   * Method _getErrorHandler.
   *  
   * Returns the error handler of this format, or null if none is set.
   */
  @Concealed
  protected ErrorHandler _getErrorHandler()
  {
    // May return null when no handler is set; callers pass that on as is.
    if (m_eh != null)
    {
      return m_eh;
    }
    else
    {
      return null;
    }

  }
  
  /**
   * Method appendSFString.
   *  
   * Inserts the scale factor string after the last digit of the given
   * formatting string.
   */
  private String appendSFString(String sFmtString)
  {
    
    String sSF = getSFString();
    if(sSF != null && sSF.length() > 0)
    {
      
      StringBuilder FmtString = new StringBuilder(sFmtString);
      int idx = -1;
      int max = -1;
      for(int i =0 ;  i <10; i++)
      {
         // 48 + i runs over the characters '0' to '9'. max ends at the last digit of any kind, and
         // the scale string goes right after it. For example, "1,234.5-" with "K" becomes
         // "1,234.5K-". With no digit, max stays -1 and the string is put at the front.
         idx = sFmtString.lastIndexOf(48+i);
         if(idx > max)
           max = idx;
      }
      FmtString.insert(max+1, sSF);
      sFmtString = FmtString.toString();
    }
   return sFmtString;
  }
  
  /**
   * Method appendPercentString.
   *
   * takes the formatted string and inserts the percent string to
   * the right position.
   * @param strValue String
   * @param numberFormat NumberFormat
   * @return String
   */
   @Concealed
  private String appendPercentString(String strValue, NumberFormat numberFormat)
  {
    // Only number type 3 gets a '%' here. It goes before the positive or negative suffix if the
    // suffix is found, and otherwise at the end. The negative suffix is checked second, so it wins
    // when both match. For example, "12.5-" with negative suffix "-" becomes "12.5%-".
    if (strValue != null && getNumberType() == NUMTYPE_PERCENT_SYMBOL)
    {
      // now we have to add the % symbol to the right place!
      // make a string buffer out of the returned string
      StringBuilder stringBuffer = new StringBuilder(strValue);

      // insert the % symbol before the positive or negative suffix if one is
      // found. Otherwise add % to the end
      int nInsertPosition  = strValue.length();
      if (numberFormat != null && numberFormat instanceof NumberFormat)
      {
        // These casts assume a DecimalFormat; any other NumberFormat subclass throws
        // ClassCastException.
        String strPositiveSuffix = ((DecimalFormat) numberFormat).getPositiveSuffix();
        if (strPositiveSuffix != null && strPositiveSuffix.length() != 0)
        {
          int nIndex = strValue.lastIndexOf(strPositiveSuffix);
          if (nIndex != -1)
          {
            nInsertPosition = nIndex;
          }
        }

        String strNegativeSuffix = ((DecimalFormat) numberFormat).getNegativeSuffix();
        if (strNegativeSuffix != null && strNegativeSuffix.length() != 0)
        {
          int nIndex = strValue.lastIndexOf(strNegativeSuffix);
          if (nIndex != -1)
          {
            nInsertPosition = nIndex;
          }
        }
      }

      // now insert % symbol to that position
      stringBuffer.insert(nInsertPosition, "%");

      // now reset strValue to the modified string
      strValue = stringBuffer.toString();
    }
    return strValue;
  }
  

  /**
   * Method getCurrencyInstance.
   *
   * @return NumberFormat
   */
  private NumberFormat getCurrencyInstance()
  {
    // The shared per-locale default is cloned, so settings applied to this object's format do not
    // reach the cached default.
    if (m_oCurrencyInstance == null)
    {
      m_oCurrencyInstance = (NumberFormat)getDefCurrencyInstance().clone();
    }
    return m_oCurrencyInstance;
  }

  /**
   * Method getJavaDateInstance.
   *
   * @return SimpleDateFormat
   */
  private SimpleDateFormat getJavaDateInstance()
  {
    if (m_oJavaDateInstance == null)
    {
      // The Java date pattern is read only when the instance is created here. A null or empty
      // pattern keeps the locale's SHORT pattern.
      m_oJavaDateInstance = (SimpleDateFormat)getDefJavaDateInstance().clone(); 
      String pattern = getJavaDateFormat();

      if ((pattern != null) && (pattern.length() > 0))
      {
        m_oJavaDateInstance.applyPattern(pattern);
      }
    }
    return m_oJavaDateInstance;

  }

  /**
   * Method getOracleDateInstance.
   *
   * @return OracleDateFormat
   */
  private OracleDateFormat getOracleDateInstance()
  {
    if (m_oOracleDateInstance == null)
    {
      m_oOracleDateInstance = (OracleDateFormat)getDefOracleDateInstance().clone();
      // The error handler is copied on creation and re-synced on later calls, since it may be
      // replaced after the format was built. The check compares references.
      m_oOracleDateInstance.setErrorHandler(_getErrorHandler());
      String pattern = getOracleDateFormat();
      if ((pattern != null) && (pattern.length() > 0))
      {
        m_oOracleDateInstance.setFormatString(m_sOracleDateFormat);
      }      
    }
    else if (_getErrorHandler() != m_oOracleDateInstance.getErrorHandler())
    {
      m_oOracleDateInstance.setErrorHandler(_getErrorHandler());
    }
    return m_oOracleDateInstance;
  }

  /**
   * Method getDecimalFormatSymbols.
   *
   * get the DecimalFormatSymbols of the current number format instance.
   * @return DecimalFormatSymbols
   */
  private DecimalFormatSymbols getDecimalFormatSymbols()
  {
    DecimalFormat newDF = null;
    // This assumes the current format is a DecimalFormat; otherwise the cast throws
    // ClassCastException.
    NumberFormat NumFmt = getNumberFormatInstance();
    //cast Number Format to DecimalFormat
    newDF = (DecimalFormat) NumFmt;
    return newDF.getDecimalFormatSymbols();
  }
  
  private NumberFormat getDefCurrencyInstance()
  {
    NumberFormat ret = null;
    Locale locale = getLocale();
    if (locale == null)
    {
      locale = Locale.getDefault();
    }
    
    // Keyed by Locale, with a null locale meaning the JVM default. Concurrent first calls may each
    // build a format; the later put replaces the earlier.
    Object obj = m_hDefCurrencyInstances.get(locale);
    if (obj == null)
    {
      ret = NumberFormat.getCurrencyInstance(locale);    
      m_hDefCurrencyInstances.put(locale, ret);
    }
    else
    {
      ret = (NumberFormat) obj;
    }
    
    Object currencyCode = getExternalDefault("currencyCode");
    if (currencyCode != null && currencyCode instanceof String)
    {
      // Currency.getInstance throws IllegalArgumentException for a code it does not know.
      Currency currency = Currency.getInstance((String) currencyCode);
      ret.setCurrency(currency);
    }
    
    return ret;
  }
  
  private SimpleDateFormat getDefJavaDateInstance()
  {
    SimpleDateFormat ret = null;
    
    Locale locale = getLocale();
    if (locale == null)
    {
      locale = Locale.getDefault();
    }  
    Object obj = m_hDefJavaDateInstances.get(locale);
    if (obj == null)
    {
      // A locale whose SHORT style is not a SimpleDateFormat falls back to the default
      // SimpleDateFormat pattern.
      DateFormat fmt  = DateFormat.getDateInstance(DateFormat.SHORT, locale);
      if(fmt instanceof SimpleDateFormat)
      {
        ret = (SimpleDateFormat)fmt;
      }
      else
      {
        ret = new SimpleDateFormat();
      }
      // Java gives th_TH a Buddhist calendar by default; a Gregorian calendar is forced here.
      if (locale.getLanguage().compareTo("th") == 0 && 
        locale.getCountry().compareTo("TH") == 0)
      {
        ret.setCalendar(new GregorianCalendar(locale));
      }
      m_hDefJavaDateInstances.put(locale, ret);    
    }
    else
    {
      ret = (SimpleDateFormat) obj;
    }  
    return ret;  
  }

  private OracleDateFormat getDefOracleDateInstance()
  {                    
    OracleDateFormat ret = null;
    Locale locale = getLocale();
    if (locale == null)
    {
      locale = Locale.getDefault();
    }  
    
    TimeZone tz = getTimeZone();
    if (tz == null)
    {
      tz = TimeZone.getDefault();
    }
      
    // The Oracle date format is built from both locale and time zone, so the cache key joins the
    // two strings.
    String key = locale.toString() + tz.toString();
    Object obj = m_hDefOracleDateInstances.get(key);
    if (obj == null)
    {                                                                   
      ret = new OracleDateFormat(locale, tz);
      m_hDefOracleDateInstances.put(key, ret);
    }
    else
    {
      ret = (OracleDateFormat) obj;
    }
    return ret;   
  }  
  
  private DecimalFormatSymbols getDefDecimalFormatSymbols()
  {
    DecimalFormat newDF = null;
    NumberFormat NumFmt = getDefNumberFormatInstance();
    //cast Number Format to DecimalFormat
    newDF = (DecimalFormat) NumFmt;
    return newDF.getDecimalFormatSymbols();
  }
  
  private NumberFormat getDefNumberFormatInstance()
  {
    NumberFormat ret = null;
    
    int iNumType = getNumberType();
    switch (iNumType)
    {
      // Every type other than 1 and 2, including 0 and 3, uses the plain number format. Type 3
      // gets its '%' later in appendPercentString.
      default :
        {
          ret = getDefNumberInstance();
          break;
        }
      case NUMTYPE_CURRENCY :
        {
          ret = getDefCurrencyInstance();
          break;
        }
        case NUMTYPE_PERCENT :
        {
          ret = getDefPercentInstance();
          break;
        }
    }
    
    return ret;
  }
  
  private NumberFormat getDefNumberInstance()
  {
    NumberFormat ret = null;
    
    Locale locale = getLocale();
    if (locale == null)
    {
      locale = Locale.getDefault();
    }
    
    Object obj = m_hDefNumberInstances.get(locale);
    
    if (obj == null)
    {
      ret = NumberFormat.getInstance(locale);    
      m_hDefNumberInstances.put(locale, ret);
    }
    else
    {
      ret = (NumberFormat) obj;    
    }
        
    return ret;
  }  
  
  private NumberFormat getDefPercentInstance()
  {
    NumberFormat ret = null;
    
    Locale locale = getLocale();
    if (locale == null)
    {
      locale = Locale.getDefault();
    }  
    Object obj = m_hDefPercentInstances.get(locale);
    if (obj == null)
    {
      ret = NumberFormat.getPercentInstance(locale);    
      m_hDefPercentInstances.put(locale, ret);
    }
    else
    {
      ret = (NumberFormat) obj;
    }    
    return ret;    
  }
  
  private NumberFormat getNumberFormatInstance()
  {
    int iNumType = getNumberType();

    switch (iNumType)
    {
      default :
        {
         return (getNumberInstance());
        }
      case NUMTYPE_CURRENCY :
        {
          return (getCurrencyInstance());
        }
        case NUMTYPE_PERCENT :
        {
          return (getPercentInstance());
         }
    }
  }
 
  private NumberFormat getNumberInstance()
  {
    if (m_oNumberInstance == null)
    {
      m_oNumberInstance = (NumberFormat)getDefNumberInstance().clone(); 
    }
    return m_oNumberInstance;
  }
  
  private NumberFormat getPercentInstance()
  {
    if (m_oPercentInstance == null)
    {
      m_oPercentInstance = (NumberFormat)getDefPercentInstance().clone(); 
    }
    return m_oPercentInstance;
  }

  @Concealed
  private int _getDefPosNumFmt()
  {
    // A '+' in the prefix gives 1 and one in the suffix gives 2. Otherwise, and for formats that
    // are not a DecimalFormat, the result is 0.
    NumberFormat nf = getDefNumberInstance();
    if(nf instanceof DecimalFormat)
    {
      DecimalFormat df = (DecimalFormat) nf;
      String posPrefix = df.getPositivePrefix();
      String posSuffix = df.getPositiveSuffix();
      if(posPrefix.indexOf("+") > -1)
      {
        return 1;
      }
      if(posSuffix.indexOf("+") > -1)
      {
        return 2;
      }
      return 0;
    }
    return 0;
  }
  
  @Concealed
  private int _getDefNegNumFmt()
  {
    NumberFormat nf = getDefNumberInstance();
    if(nf instanceof DecimalFormat)
    {
      DecimalFormat df = (DecimalFormat) nf;
      String negPrefix = df.getNegativePrefix();
      String negSuffix = df.getNegativeSuffix();
      // Parentheses are tested first because a prefix such as "(-" would also match the "-" test.
      // A format that is not a DecimalFormat gives 1.
      if(negPrefix.indexOf("(") > -1 && negSuffix.indexOf(")") > -1)
      {
        return 0; // "(1)"
      }
      if(negPrefix.indexOf("-") > -1)
      {
        return 1; // "-1"
      }
      if(negSuffix.indexOf("-") > -1)
      {
        return 2; // "1-"
      }
      return 3; // "1"
    }
    return 1;
  }
  
  @Concealed
  private int _getDefPosCurFmt()
  {
    // -1 marks "not yet calculated", so the currency layout is analyzed once per object.
    if(m_defPosCurFmt == -1)
    {
      NumberFormat nf = getDefCurrencyInstance();
      m_defPosCurFmt = _calcDefPosCurFmt(nf);
    }
    return m_defPosCurFmt;
  }
  
  private int _calcDefPosCurFmt(NumberFormat nf)
  {
    if(nf instanceof DecimalFormat)
    {
      DecimalFormat df = (DecimalFormat) nf;
      String posPrefix = df.getPositivePrefix();
      String posSuffix = df.getPositiveSuffix();
      String curSymbol = df.getDecimalFormatSymbols().getCurrencySymbol();
      int iCurPrefix = posPrefix.indexOf(curSymbol);
      int iCurSuffix = posSuffix.indexOf(curSymbol);            
      int iCurSpacePrefix = posPrefix.indexOf(curSymbol + " ");
      int iSpaceCurSuffix = posSuffix.indexOf(" " + curSymbol);
      int iPosPrefix = posPrefix.indexOf("+");
      int iPosSuffix = posSuffix.indexOf("+");
      // Spaced forms must be tested before unspaced ones, because indexOf(curSymbol) also matches
      // inside curSymbol + " ". For example, prefix "$" with empty suffix gives 0. A layout that
      // matches no branch also gives 0.
      if(iPosPrefix > -1)
      {
        if(iPosPrefix < iCurSpacePrefix)
        {
          return  10; // "+$ 1";
        }
        if (iPosPrefix < iCurPrefix)
        {
          return 4; // "+$1";
        }
        if (iSpaceCurSuffix > -1)
        {
          return 9; // "+1 $";
        }
        if (iCurSuffix > -1)
        {
          return 6; // "+1$";
        }
      }
      else if(iPosSuffix > -1)
      {
        if(iSpaceCurSuffix > -1 && iSpaceCurSuffix < iPosSuffix)
        {
          return 11;// "1 $+";
        }
        if (iCurPrefix > -1)
        {
          return 5; // "$1+";
        }
        // When the symbol is not in the suffix, iCurSuffix is -1, so this test is false.
        if (iPosSuffix < iCurSuffix)
        {
          return 7; // "1+$";
        }
        if (iCurSuffix > -1 && iCurSuffix < iPosSuffix)
        {
          return 8; // "1$+";
        }
      }
      else
      {
        if (iCurSpacePrefix > -1)
        {
          return 2; // "$ 1";
        }
        if (iCurPrefix > -1)
        {
          return 0; // "$1";
        }
        if (iSpaceCurSuffix > -1)
        {
          return 3; // "1 $"
        }
        if (iCurSuffix > -1)
        {
            return 1; // "1$";
        }
      }

    }
    return 0;
  }
  
  @Concealed
  private int _getDefNegCurFmt()
  {
    if(m_defNegCurFmt == -1)
    {
      NumberFormat nf = getDefCurrencyInstance();
      m_defNegCurFmt = _calcDefNegCurFmt(nf);
    }
    return m_defNegCurFmt;
  }
  




    /**
     * Maps a formatter's own negative currency pattern onto the same codes that setNegCurPrefSuff
     * writes. Non-DecimalFormat input and unmatched patterns both give 0. Example: prefix "-$" and
     * suffix "" give 1, while prefix "$-" gives 2.
     */
    private int _calcDefNegCurFmt(NumberFormat nf)
    {
        int retVal = 0;

        if(nf instanceof DecimalFormat)
        {
            DecimalFormat df = (DecimalFormat) nf;
            String negPrefix = df.getNegativePrefix();
            String negSuffix = df.getNegativeSuffix();

            DecimalFormatSymbols dfs = df.getDecimalFormatSymbols();
            String curSymbol = dfs.getCurrencySymbol();

            int iCurPrefix = negPrefix.indexOf(curSymbol);
            int iCurSuffix = negSuffix.indexOf(curSymbol);
            // A symbol followed by a space separates the spaced codes 9, 12 and 13 from the
            // unspaced 1, 2 and 3. This branch must run before the final else, which only compares
            // bare positions.
            int iCurSpacePrefix = negPrefix.indexOf(curSymbol + " ");
            int iSpaceCurSuffix = negSuffix.indexOf(" " + curSymbol);

            int iNegPrefix = negPrefix.indexOf("-");
            int iNegSuffix = negSuffix.indexOf("-");

            // Parentheses are tested before the spaced forms, so "(CUR " still maps to 0 or 4. If
            // neither affix holds the symbol, the result stays 0.
            if(negPrefix.startsWith("(") && negSuffix.endsWith(")"))
            {
                /* if the prefix has the curency sym then it is # 0
                 if the suffix has the currency sym then it is # 4 */
                if(iCurPrefix > -1)
                {
                    retVal = 0;
                }
                else if(iCurSuffix > -1)
                {
                    retVal = 4;
                }
            }
            else if(iCurSpacePrefix > -1)
            {
                // could be #9 or #13
                if(iNegPrefix > -1)
                {
                    // if - comes before the currency sym then #9 else #13
                    if(iNegPrefix < iCurSpacePrefix)
                    {
                        retVal = 9;
                    }
                    else
                    {
                        retVal = 13;
                    }
                }
                else if(iNegSuffix > -1)
                {
                    // only #12
                    retVal = 12;
                }
            }
            else if(iSpaceCurSuffix > -1)
            {
                //could be #8 or #10
                if(iNegPrefix > -1)
                {
                    // if - is in the prefix then #8 else #10
                    retVal = 8;
                }
                else if(iNegSuffix > -1)
                {
                    retVal = 10;
                }
            }
            else // could be only #0, #1, #2, #3, #5, #6, #7
            {
                if(iNegPrefix > -1)
                {
                    if(iCurPrefix > -1)
                    {
                        if(iNegPrefix < iCurPrefix)
                        {
                            retVal = 1;
                        }
                        else
                        {
                            retVal = 2;
                        }
                    }
                    else
                    {
                        retVal = 5;
                    }
                }
                else if(iNegSuffix > -1)
                {

                    if(iCurSuffix > -1)
                    {
                        if(iNegSuffix < iCurSuffix)
                        {
                            retVal = 6;
                        }
                        else
                        {
                            retVal = 7;
                        }
                    }
                    else
                    {
                        retVal = 3;
                    }
                }
                // else retVal = 0  default from above
            }
        }
        // else retVal = 0 default from before

        return retVal;
    }


    private double getScaleValue()
    {
        // Scale factor 0 and unknown factors give 1, which leaves the value unchanged.
        double dValue = 1;
        switch(getScaleFactor())
        {
            case SCALEFACTOR_THOUSANDS:
                dValue = 1e03;
                break;
            case SCALEFACTOR_MILLIONS:
                dValue = 1e06;
                break;
            case SCALEFACTOR_BILLIONS:
                dValue = 1e09;
                break;
            case SCALEFACTOR_TRILLIONS:
                dValue = 1e12;
                break;
            case SCALEFACTOR_QUADRILLIONS:
                dValue = 1e15;
                break;
            case SCALEFACTOR_BASE_10:
                // Math.abs keeps the power non-negative, and the sign is applied below. Example:
                // exponent 3 gives 1000 and then 0.001, while exponent -3 gives 1000.
                dValue = pow(10, Math.abs(getScaleFactorExponent()));
                if(getScaleFactorExponent() > 0)
                {
                    // a positive exponent divides the value, so use the
                    // reciprocal of the power of ten
                    dValue = ((double) 1) / dValue;
                }
                break;
            default:
                break;
        }
        return dValue;
    }

    /*
     * @return the scale factor string to add as is to the extension,
     * or null if the scale factor has none.
     **/
    private String getSFString()
    {
        String sSFString = null;
        switch(getScaleFactor())
        {
            case SCALEFACTOR_THOUSANDS:
                sSFString = getScaleDownThousands();
                if(sSFString.equals("__sym_locale__"))
                {
                    sSFString = m_sSDThousandsLoc;
                }
                break;
            case SCALEFACTOR_MILLIONS:
                sSFString = getScaleDownMillions();
                if(sSFString.equals("__sym_locale__"))
                {
                    sSFString = m_sSDMillionsLoc;
                }
                break;
            case SCALEFACTOR_BILLIONS:
                sSFString = getScaleDownBillions();
                if(sSFString.equals("__sym_locale__"))
                {
                    sSFString = m_sSDBillionsLoc;
                }
                break;
            case SCALEFACTOR_TRILLIONS:
                sSFString = getScaleDownTrillions();
                if(sSFString.equals("__sym_locale__"))
                {
                    sSFString = m_sSDTrillionsLoc;
                }
                break;
            case SCALEFACTOR_QUADRILLIONS:
                sSFString = getScaleDownQuadrillions();
                if(sSFString.equals("__sym_locale__"))
                {
                    sSFString = m_sSDQuadrillionsLoc;
                }
                break;
            default:
                break;
        }
        return sSFString;
    }

    private String removeSFString(String sOrigStr)
    {
        String sSF = getSFString();

        if(sSF == null || sSF.length() <= 0)
        {
            return sOrigStr;
        }

        // Everything from the last occurrence of the suffix onward is cut, including any text
        // after it. Example: "12.5K" with suffix "K" gives "12.5". sOrigStr must not be null.
        int iIndex = sOrigStr.lastIndexOf(sSF);

        return (iIndex != -1) ? sOrigStr.substring(0, iIndex) : sOrigStr;
    }

    private void setDecimal(NumberFormat oNumFmt)
    {
        // Minimum and maximum are set equal, so exactly getDecimalDigit() places are always shown.
        oNumFmt.setMinimumFractionDigits(getDecimalDigit());
        oNumFmt.setMaximumFractionDigits(getDecimalDigit());

        // if the decimal separator is locale specific use the default separator
        // for the number's locale
        if(getDecimalSeparator() == '0')
        {
            char defaultDecimalSeparator = m_cDecSepLoc;

            // The cast assumes a DecimalFormat; any other NumberFormat throws ClassCastException
            // here.
            DecimalFormatSymbols oDecFmtSymb =
                    ((DecimalFormat) oNumFmt).getDecimalFormatSymbols();
            oDecFmtSymb.setDecimalSeparator(defaultDecimalSeparator);
            oDecFmtSymb.
                    setMonetaryDecimalSeparator(defaultDecimalSeparator);
            ((DecimalFormat) oNumFmt).setDecimalFormatSymbols(oDecFmtSymb);
        }
        else if(getDecimalSeparator() != '\0')
        {
            DecimalFormatSymbols oDecFmtSymb =
                    ((DecimalFormat) oNumFmt).getDecimalFormatSymbols();
            oDecFmtSymb.setDecimalSeparator(getDecimalSeparator());
            oDecFmtSymb.setMonetaryDecimalSeparator(getDecimalSeparator());
            ((DecimalFormat) oNumFmt).setDecimalFormatSymbols(oDecFmtSymb);
        }
        else
        {
            // This overrides the digit counts set above, so with no separator no fractional digits
            // are printed.
            oNumFmt.setMinimumFractionDigits(0);
            oNumFmt.setMaximumFractionDigits(0);
        }
    }

    /**
     * Get the currency symbol used by the current locale.
     */
    private String getLocaleCurrencySymbol()
    {

        // The symbol is cached after the first call. Later changes to the ISO flag or the currency
        // symbol are not seen while the cache holds a value.
        if(m_oCurrencySymbol == null)
        {
            // need to get the decimal format symbols to retrieve the currency
            DecimalFormat oCurFmt =
                    (DecimalFormat) getDefCurrencyInstance();

            String prefix = oCurFmt.getPositivePrefix().trim();
            String suffix = oCurFmt.getPositiveSuffix().trim();

            // if the ISO currency flag is set, then get the ISO currency
            // symbol, otherwise use the default symbol (i.e. symbols for
            // currencies like fr, euro etc.)
            if(isISOCurrency())
            {
                m_oCurrencySymbol =
                        oCurFmt.getDecimalFormatSymbols().
                                getInternationalCurrencySymbol();
            }
            else
            {
                // The whole trimmed positive prefix is taken as the symbol, and the suffix only
                // when the prefix is empty. If both are empty, the configured symbol is used.
                if(prefix != null && prefix.length() > 0)
                {
                    m_oCurrencySymbol = prefix;
                }
                else if(suffix != null && suffix.length() > 0)
                {
                    m_oCurrencySymbol = suffix;
                }
                else
                {
                    m_oCurrencySymbol = getCurrencySymbol();
                }
            }
        }
        return m_oCurrencySymbol;
    }


    private String getCurrentCurrencySymbol()
    {
        // An explicitly configured symbol wins over the one derived from the locale.
        if(isCurrencySymbolUsed())
        {
            return getCurrencySymbol();
        }
        else
        {
            return getLocaleCurrencySymbol();
        }
    }

    private String replaceSubString(String original, String oldsubString,
                                    String newsubString)
    {
        // Only the first occurrence is replaced, and the input is returned as is when there is no
        // match. Example: ("-$1$", "$", "EUR") gives "-EUR1$".
        int begIndex = original.indexOf(oldsubString);
        String finalString = null;

        if(begIndex >= 0)
        {
            finalString = new String();
            if(begIndex != 0)
            {
                finalString = original.substring(0, begIndex);
            }

            finalString += newsubString;

            if(oldsubString.length() + begIndex < original.length())
            {
                finalString += original.substring(oldsubString.length() +
                        begIndex);
            }
        }
        else
        {
            finalString = original;
        }
        return finalString;
    }

    private void setNegCurPrefSuff(NumberFormat oNumFmt)
    {
        // Code 14 keeps the formatter's negative affixes, and code 11 further down also leaves
        // them alone. Code 1 (-CUR1) has no case of its own and is produced by the default branch.
        if(m_iNegCurFmt == NEG_CURFMT_BY_LOCALE)
        {
            return;
        }
        switch(m_iNegCurFmt)
        {
            case NEG_CURFMT_OP_CUR_NUM_CP: /* (CUR1) */
            {
                String sTemp1 = "(" + getCurrentCurrencySymbol();
                ((DecimalFormat) oNumFmt).setNegativePrefix(sTemp1);
                ((DecimalFormat) oNumFmt).setNegativeSuffix(")");
                break;
            }
            case NEG_CURFMT_CUR_NEG_NUM: /* CUR-1 **/
                String sTemp3 = getCurrentCurrencySymbol() + "-";
                ((DecimalFormat) oNumFmt).setNegativePrefix(sTemp3);
                ((DecimalFormat) oNumFmt).setNegativeSuffix("");
                break;
            case NEG_CURFMT_CUR_NUM_NEG: /* CUR1- **/
                ((DecimalFormat) oNumFmt).
                        setNegativePrefix(getCurrentCurrencySymbol());
                ((DecimalFormat) oNumFmt).setNegativeSuffix("-");
                break;
            case NEG_CURFMT_OP_NUM_CUR_CP: /* (1CUR) **/
                ((DecimalFormat) oNumFmt).setNegativePrefix("(");
                String sTemp5 = getCurrentCurrencySymbol() + ")";
                ((DecimalFormat) oNumFmt).setNegativeSuffix(sTemp5);
                break;
            case NEG_CURFMT_NEG_NUM_CUR: /* -1CUR **/
                ((DecimalFormat) oNumFmt).setNegativePrefix("-");
                ((DecimalFormat) oNumFmt).
                        setNegativeSuffix(getCurrentCurrencySymbol());
                break;
            case NEG_CURFMT_NUM_NEG_CUR: /* 1-CUR **/
                String sTemp7 =
                        "-" + getCurrentCurrencySymbol();
                ((DecimalFormat) oNumFmt).setNegativeSuffix(sTemp7);
                ((DecimalFormat) oNumFmt).setNegativePrefix("");
                break;
            case NEG_CURFMT_NUM_CUR_NEG: /* 1CUR- **/
                String sTemp8 =
                        getCurrentCurrencySymbol() + "-";
                ((DecimalFormat) oNumFmt).setNegativeSuffix(sTemp8);
                ((DecimalFormat) oNumFmt).setNegativePrefix("");
                break;
            case NEG_CURFMT_NEG_NUM_SPAC_CUR:/* -1 CUR */
                ((DecimalFormat) oNumFmt).setNegativePrefix("-");
                String sTemp9 = " " + getCurrentCurrencySymbol();
                ((DecimalFormat) oNumFmt).setNegativeSuffix(sTemp9);
                break;
            case NEG_CURFMT_NEG_CUR_SPAC_NUM:/* -CUR 1 */
                String sTemp10 =
                        "-" + getCurrentCurrencySymbol() + " ";
                ((DecimalFormat) oNumFmt).setNegativePrefix(sTemp10);
                ((DecimalFormat) oNumFmt).setNegativeSuffix("");
                break;
            case NEG_CURFMT_NUM_SPAC_CUR_NEG:/* 1 CUR- */
                String sTemp11 =
                        " " + getCurrentCurrencySymbol() + "-";
                ((DecimalFormat) oNumFmt).setNegativeSuffix(sTemp11);
                ((DecimalFormat) oNumFmt).setNegativePrefix("");
                break;
            case ORACLE_NEG_CUR_CONST:
                // do nothing since the default format can be used.
                break;
            case NEG_CURFMT_CUR_SPAC_NUM_NEG:/* CUR 1- */
                String sTemp12 =
                        getCurrentCurrencySymbol() + " ";
                ((DecimalFormat) oNumFmt).setNegativePrefix(sTemp12);
                ((DecimalFormat) oNumFmt).setNegativeSuffix("-");
                break;
            case NEG_CURFMT_CUR_SPAC_NEG_NUM:/* CUR -1 */
                String sTemp13 =
                        getCurrentCurrencySymbol() + " -";
                ((DecimalFormat) oNumFmt).setNegativePrefix(sTemp13);
                ((DecimalFormat) oNumFmt).setNegativeSuffix("");
                break;
            default:
                // any other value, -CUR1
            {
                String sTempDef = "-" + getCurrentCurrencySymbol();
                ((DecimalFormat) oNumFmt).setNegativePrefix(sTempDef);
                ((DecimalFormat) oNumFmt).setNegativeSuffix("");
            }
            break;
        }
    }

    private void setNegNumPrefSuff(NumberFormat oNumFmt)
    {
        // Codes 5 and 4 leave the formatter's negative affixes unchanged. Any other unlisted code,
        // 3 included, clears both negative affixes.
        if(m_iNegNumFmt == NEG_NUMFMT_BY_LOCALE)
        {
            return;
        }

        switch(m_iNegNumFmt)
        {
            case NEG_NUMFMT_OP_NUM_CP: // (1)
                ((DecimalFormat) oNumFmt).setNegativePrefix("(");
                ((DecimalFormat) oNumFmt).setNegativeSuffix(")");
                break;
            case NEG_NUMFMT_NEG_NUM: // -1
                ((DecimalFormat) oNumFmt).setNegativePrefix("-");
                ((DecimalFormat) oNumFmt).setNegativeSuffix("");
                break;
            case NEG_NUMFMT_NUM_NEG: // 1-
                ((DecimalFormat) oNumFmt).setNegativeSuffix("-");
                ((DecimalFormat) oNumFmt).setNegativePrefix("");
                break;
            case ORACLE_NEG_NUM_CONST:
                break;
            default:
            {
                ((DecimalFormat) oNumFmt).setNegativePrefix("");
                ((DecimalFormat) oNumFmt).setNegativeSuffix("");
                break;
            }
        }
    }

    private void _setNegPctPrefSuff(NumberFormat oNumFmt)
    {
        if(isNegPctFmtUsed())
        {
            switch(getNegPctFmt())
            {
                case NEG_PCTFMT_NEG_NUM_PCT: // -
                    ((DecimalFormat) oNumFmt).setNegativePrefix("-");
                    // Only type 2 puts "%" into the negative suffix. For type 3, case 0 leaves the
                    // existing suffix as it is.
                    if(getNumberType() == NUMTYPE_PERCENT)
                    {
                        ((DecimalFormat) oNumFmt).setNegativeSuffix("%");
                    }
                    break;
                case NEG_PCTFMT_OP_NUM_PCT_CP: // ()
                    ((DecimalFormat) oNumFmt).setNegativePrefix("(");
                    if(getNumberType() == NUMTYPE_PERCENT)
                    {
                        ((DecimalFormat) oNumFmt).setNegativeSuffix("%)");
                    }
                    else
                    {
                        ((DecimalFormat) oNumFmt).setNegativeSuffix(")");
                    }
                    break;
                default:
                    break;
            }
        }
    }

    private void setPosCurPrefSuff(NumberFormat oNumFmt)
    {
        // Codes 13 and 12 keep the formatter's positive affixes. Code 0 and any unknown code fall
        // to the default and produce CUR1.
        if(m_iPosCurFmt == POS_CURFMT_BY_LOCALE)
        {
            return;
        }

        switch(m_iPosCurFmt)
        {
            case POS_CURFMT_NUM_CUR: // 1CUR
                ((DecimalFormat) oNumFmt).setPositiveSuffix(
                        getCurrentCurrencySymbol());
                ((DecimalFormat) oNumFmt).setPositivePrefix("");
                break;
            case POS_CURFMT_CUR_SPAC_NUM: // CUR 1
                String sTemp3 = getCurrentCurrencySymbol() + " ";
                ((DecimalFormat) oNumFmt).setPositivePrefix(sTemp3);
                ((DecimalFormat) oNumFmt).setPositiveSuffix("");
                break;
            case POS_CURFMT_NUM_SPAC_CUR: // 1 CUR
                String sTemp4 = " " + getCurrentCurrencySymbol();
                ((DecimalFormat) oNumFmt).setPositiveSuffix(sTemp4);
                ((DecimalFormat) oNumFmt).setPositivePrefix("");
                break;
            case POS_CURFMT_POS_CUR_NUM: // +CUR1
                String sTemp5 = "+" + getCurrentCurrencySymbol();
                ((DecimalFormat) oNumFmt).setPositivePrefix(sTemp5);
                ((DecimalFormat) oNumFmt).setPositiveSuffix("");
                break;
            case POS_CURFMT_CUR_NUM_POS: // CUR1+
                ((DecimalFormat) oNumFmt).setPositivePrefix(
                        getCurrentCurrencySymbol());
                ((DecimalFormat) oNumFmt).setPositiveSuffix("+");
                break;
            case POS_CURFMT_POS_NUM_CUR: // +1CUR
                ((DecimalFormat) oNumFmt).setPositivePrefix("+");
                ((DecimalFormat) oNumFmt).
                        setPositiveSuffix(getCurrentCurrencySymbol());
                break;
            case POS_CURFMT_NUM_POS_CUR: // 1+CUR
                String sTemp8 =
                        "+" + getCurrentCurrencySymbol();
                ((DecimalFormat) oNumFmt).setPositiveSuffix(sTemp8);
                ((DecimalFormat) oNumFmt).setPositivePrefix("");
                break;
            case POS_CURFMT_NUM_CUR_POS: // 1CUR+
                String sTemp9 =
                        getCurrentCurrencySymbol() + "+";
                ((DecimalFormat) oNumFmt).setPositiveSuffix(sTemp9);
                ((DecimalFormat) oNumFmt).setPositivePrefix("");
                break;
            case POS_CURFMT_POS_NUM_SPAC_CUR: // +1 CUR
                ((DecimalFormat) oNumFmt).setPositivePrefix("+");
                String sTemp10 = " " + getCurrentCurrencySymbol();
                ((DecimalFormat) oNumFmt).setPositiveSuffix(sTemp10);
                break;
            case POS_CURFMT_POS_CUR_SPAC_NUM: /*+CUR 1*/
                String sTemp11 =
                        "+" + getCurrentCurrencySymbol() + " ";
                ((DecimalFormat) oNumFmt).setPositivePrefix(sTemp11);
                ((DecimalFormat) oNumFmt).setPositiveSuffix("");
                break;
            case POS_CURFMT_NUM_SPAC_CUR_POS: /*1 CUR+*/
                String sTemp12 =
                        " " + getCurrentCurrencySymbol() + "+";
                ((DecimalFormat) oNumFmt).setPositiveSuffix(sTemp12);
                ((DecimalFormat) oNumFmt).setPositivePrefix("");
                break;
            case ORACLE_POS_CUR_CONST:
                break;
            default:
                // any other value, CUR1
                ((DecimalFormat) oNumFmt).setPositivePrefix(
                        getCurrentCurrencySymbol());
                ((DecimalFormat) oNumFmt).setPositiveSuffix("");
                break;
        }
    }

    private void setPosNumPrefSuff(NumberFormat oNumFmt)
    {
        // Codes 4 and 3 keep the formatter's positive affixes. Code 0 and unknown codes clear both
        // positive affixes.
        if(m_iPosNumFmt == POS_NUMFMT_BY_LOCALE)
        {
            return;
        }

        switch(m_iPosNumFmt)
        {
            case POS_NUMFMT_POS_NUM: // +1
                ((DecimalFormat) oNumFmt).setPositivePrefix("+");
                ((DecimalFormat) oNumFmt).setPositiveSuffix("");
                break;
            case POS_NUMFMT_NUM_POS: // 1+
                ((DecimalFormat) oNumFmt).setPositiveSuffix("+");
                ((DecimalFormat) oNumFmt).setPositivePrefix("");
                break;
            case ORACLE_POS_NUM_CONST:
                break;
            default:
            {
                ((DecimalFormat) oNumFmt).setPositivePrefix("");
                ((DecimalFormat) oNumFmt).setPositiveSuffix("");
                break;
            }
        }
    }

    private void setPrefSuff(NumberFormat oNumFmt)
    {
        // Positive numbers
        if(m_iNumberType == NUMTYPE_CURRENCY)
        {
            // The chosen symbol is stored in the format symbols before the affixes are rewritten.
            // This lets formats that keep their own pattern (codes 13 and 14) still show it.
            // getDecimalFormatSymbols returns a copy, so the copy must be written back.
            DecimalFormatSymbols dfs =
                    ((DecimalFormat) oNumFmt).getDecimalFormatSymbols();
            dfs.setCurrencySymbol(getCurrentCurrencySymbol());
            ((DecimalFormat) oNumFmt).setDecimalFormatSymbols(dfs);

            setPosCurPrefSuff(oNumFmt);
            // Negative numbers
            setNegCurPrefSuff(oNumFmt);
        }
        else if(m_iNumberType == NUMTYPE_GENERAL)
        {
            setPosNumPrefSuff(oNumFmt);
            setNegNumPrefSuff(oNumFmt);
        }
        else if(m_iNumberType == NUMTYPE_PERCENT ||
                m_iNumberType == NUMTYPE_PERCENT_SYMBOL)
        {
            _setNegPctPrefSuff(oNumFmt);
        }

    }

    private void setTSeparator(NumberFormat oNumFmt)
    {

        // if the thousand separator is locale specific,
        // use the value for the number's locale.
        if(getThousandSeparator() == '0')
        {
            char defaultThousandSeparator = m_cThouSepLoc;

            DecimalFormatSymbols oDecFmtSymb =
                    ((DecimalFormat) oNumFmt).getDecimalFormatSymbols();
            oDecFmtSymb.setGroupingSeparator(defaultThousandSeparator);
            ((DecimalFormat) oNumFmt).setDecimalFormatSymbols(oDecFmtSymb);
            return;
        }
        // With '\0', grouping is turned off, but '\0' is still written into the symbols below.
        if(getThousandSeparator() == '\0')
        {
            oNumFmt.setGroupingUsed(false);
        }
        else
        {
            oNumFmt.setGroupingUsed(true);
        }
        DecimalFormatSymbols oDecFmtSymb =
                ((DecimalFormat) oNumFmt).getDecimalFormatSymbols();
        oDecFmtSymb.setGroupingSeparator(getThousandSeparator());
        ((DecimalFormat) oNumFmt).setDecimalFormatSymbols(oDecFmtSymb);
    }


    /**
     *  Appends the number pattern: the leading digit and the decimal places.
     *
     * @param  stringBuffer  is the string buffer to use
     */
    @Concealed
    private StringBuffer appendNumberFormatOEO(StringBuffer stringBuffer)
    {
        // A null buffer yields null, so chained callers receive null back.
        if(stringBuffer == null)
        {
            return null;
        }
        // Builds a DecimalFormat-style pattern. Example: with a leading zero and 2 digits the
        // buffer gets "0.00"; without a leading zero and with 0 digits it gets "#".
        if(isLeadingZero())
        {
            stringBuffer.append("0");
        }
        else
        {
            stringBuffer.append("#");
        }

        int nDecimalDigits = getDecimalDigit();

        if(nDecimalDigits > 0)
        {
            stringBuffer.append(".");
        }

        for(int nCount = 0; nCount < nDecimalDigits; nCount++)
        {
            stringBuffer.append("0");
        }

        return stringBuffer;
    }

    /**
     *  Appends the positive format.
     *
     * @param  stringBuffer  is the buffer to use
     */
    @Concealed
    private StringBuffer appendPositiveFormatOEO(StringBuffer stringBuffer)
    {
        if(stringBuffer == null)
        {
            return null;
        }

        // "$" and "1" stand for the symbol and the number, in the same code order as
        // setPosCurPrefSuff. The currency code takes precedence, and only when it is 13 is the
        // number code looked at. Codes with no case, such as 12, append nothing.
        if(getPosCurFmt() != POS_CURFMT_BY_LOCALE)
        {
            switch(getPosCurFmtValue())
            {
                case POS_CURFMT_CUR_NUM:
                    stringBuffer.append("$1");
                    break;
                case POS_CURFMT_NUM_CUR:
                    stringBuffer.append("1$");
                    break;
                case POS_CURFMT_CUR_SPAC_NUM:
                    stringBuffer.append("$ 1");
                    break;
                case POS_CURFMT_NUM_SPAC_CUR:
                    stringBuffer.append("1 $");
                    break;
                case POS_CURFMT_POS_CUR_NUM:
                    stringBuffer.append("+$1");
                    break;
                case POS_CURFMT_CUR_NUM_POS:
                    stringBuffer.append("$1+");
                    break;
                case POS_CURFMT_POS_NUM_CUR:
                    stringBuffer.append("+1$");
                    break;
                case POS_CURFMT_NUM_POS_CUR:
                    stringBuffer.append("1+$");
                    break;
                case POS_CURFMT_NUM_CUR_POS:
                    stringBuffer.append("1$+");
                    break;
                case POS_CURFMT_POS_NUM_SPAC_CUR:
                    stringBuffer.append("+1 $");
                    break;
                case POS_CURFMT_POS_CUR_SPAC_NUM:
                    stringBuffer.append("+$ 1");
                    break;
                case POS_CURFMT_NUM_SPAC_CUR_POS:
                    stringBuffer.append("1 $+");
                    break;
                default:
                    break;
            }
        }
        else if(getPosNumFmt() != POS_NUMFMT_BY_LOCALE)
        {
            switch(getPosNumFmtValue())
            {
                case POS_NUMFMT_NUM:
                    stringBuffer.append("1");
                    break;
                case POS_NUMFMT_POS_NUM:
                    stringBuffer.append("+1");
                    break;
                case POS_NUMFMT_NUM_POS:
                    stringBuffer.append("1+");
                    break;
                default:
                    break;
            }
        }

        return stringBuffer;
    }










/**
 * Appends the negative format section in OEO form
 * @param stringBuffer - string buffer to append to
 */

@Concealed
private StringBuffer appendNegativeFormatOEO(StringBuffer stringBuffer)
  {

    if (stringBuffer == null)                                               return(null);

     // append both negative number and currency format
     if (getNegCurFmt() != NEG_CURFMT_BY_LOCALE)
     {
       // A negative currency format of 14 skips currency output and falls back to the percent or
       // number forms below. Values not listed here, such as 11, append nothing.
       switch (getNegCurFmtValue())
       {
         case NEG_CURFMT_OP_CUR_NUM_CP:   stringBuffer.append("($1)");        break;
         case NEG_CURFMT_NEG_CUR_NUM:   stringBuffer.append("-$1");         break;
         case NEG_CURFMT_CUR_NEG_NUM:   stringBuffer.append("$-1");         break;
         case NEG_CURFMT_CUR_NUM_NEG:   stringBuffer.append("$1-");         break;
         case NEG_CURFMT_OP_NUM_CUR_CP:   stringBuffer.append("(1$)");        break;
         case NEG_CURFMT_NEG_NUM_CUR:   stringBuffer.append("-1$");         break;
         case NEG_CURFMT_NUM_NEG_CUR:   stringBuffer.append("1-$");         break;
         case NEG_CURFMT_NUM_CUR_NEG:   stringBuffer.append("1$-");         break;
         case NEG_CURFMT_NEG_NUM_SPAC_CUR:   stringBuffer.append("-1 $");        break;
         case NEG_CURFMT_NEG_CUR_SPAC_NUM:   stringBuffer.append("-$ 1");        break;
         case NEG_CURFMT_NUM_SPAC_CUR_NEG:  stringBuffer.append("1 $-");        break;
         case NEG_CURFMT_CUR_SPAC_NUM_NEG:  stringBuffer.append("$ 1-");        break;
         case NEG_CURFMT_CUR_SPAC_NEG_NUM:  stringBuffer.append("$ -1");        break;
       }
     }
     else if (getNumberType() == NUMTYPE_PERCENT
              || getNumberType() == NUMTYPE_PERCENT_SYMBOL)
     {
       switch (getNegPctFmt())
       {
         case NEG_PCTFMT_NEG_NUM_PCT:  stringBuffer.append("-1");     break;
         case NEG_PCTFMT_OP_NUM_PCT_CP:  stringBuffer.append("(1)");    break;
       }
     }
     else               // append negative number format
       if (getNegNumFmt() != NEG_NUMFMT_BY_LOCALE)
       {
         switch (getNegNumFmtValue())
         {
           case NEG_NUMFMT_OP_NUM_CP:   stringBuffer.append("(1)");         break;
           case NEG_NUMFMT_NEG_NUM:   stringBuffer.append("-1");          break;
           case NEG_NUMFMT_NUM_NEG:   stringBuffer.append("1-");          break;
         }
       }

    return(stringBuffer);
  }


@Concealed
private StringBuffer appendScaleOEO(StringBuffer stringBuffer)
  {

    if (stringBuffer == null)                                               return(null);

     int scalingFactor = getScaleFactor();
     boolean bScalingFactor = isScaleFactorUsed();

     if (bScalingFactor)
     {
       // Factor n maps to "/" followed by 3 times n, so 0 becomes "/0" and 5 becomes "/15". Values
       // outside 0 to 5 write nothing.
       switch (scalingFactor)
       {
         case SCALEFACTOR_NONE:  stringBuffer.append("/0");        break;
         case SCALEFACTOR_THOUSANDS:  stringBuffer.append("/3");        break;
         case SCALEFACTOR_MILLIONS:  stringBuffer.append("/6");        break;
         case SCALEFACTOR_BILLIONS:  stringBuffer.append("/9");        break;
         case SCALEFACTOR_TRILLIONS:  stringBuffer.append("/12");       break;
         case SCALEFACTOR_QUADRILLIONS:  stringBuffer.append("/15");       break;
       }
     }

    return(stringBuffer);
  }

@Concealed
private StringBuffer appendCharsToUseOEO(StringBuffer stringBuffer)
  {

    if (stringBuffer == null)                                               return(null);

    boolean bFirst = true;

    // bFirst keeps ";" between entries only, never before the first one.
    if (getThousandSeparator() != '0')
    {
      stringBuffer.append(",=");                 // thousands separator
      stringBuffer.append(getThousandSeparator());
      bFirst = false;
    }

    if (getDecimalSeparator() != '0')
    {
      if (!bFirst)
        stringBuffer.append(";");
      stringBuffer.append(".=");                 // decimal separator
      stringBuffer.append(getDecimalSeparator());
      bFirst = false;
    }

    if (isCurrencySymbolUsed())
    {
      if (!bFirst)
        stringBuffer.append(";");
      stringBuffer.append("$=");                   // currency symbol
      stringBuffer.append(getCurrencySymbol());
      bFirst = false;
    }

    if (getNumberType() == NUMTYPE_PERCENT)
    {
      if (!bFirst)
        stringBuffer.append(";");
      stringBuffer.append("%=%");                 // percent sign
      bFirst = false;
    }

    // "S=N" is written when the scale factor character is not used.
    if (!isScaleFactorCharacterUsed())
    {
      if (!bFirst)
        stringBuffer.append(";");
      stringBuffer.append("S=N");
    }

    return(stringBuffer);
  }

  static
  {
    for (int i = 0; i < 20; i++)
    {
      NoBitsSet.clear(i);
    }
  }

  private void setScaleFactorExponentUsed(boolean bValue)
  {
    if ( bValue )
      m_formatUsedFlags.set(18);
    else
      m_formatUsedFlags.clear(18);
  }

  @Concealed
  public boolean isScaleFactorExponentUsed()
  {
    return m_formatUsedFlags.get(18);
  }

  /**
   * Returns nBase raised to nExponent, or 0 for a negative exponent.
   */
  private static long pow( int nBase, int nExponent )
  {
    if (nExponent < 0)
      return 0;

    // Exponent by squaring. pow(10, 3): the odd exponent gives result 10 and exponent 2; squaring
    // gives power 100 and exponent 1; the result becomes 1000. An exponent of 0 returns 1.
    // Products beyond the long range wrap without error.
    long lPower = nBase;
    long lResult = 1;

    while( nExponent > 0 )
    {
      while( (nExponent&1) == 0 )
      {
        nExponent >>>= 1;
        lPower *= lPower;
      }

      nExponent--;
      lResult *= lPower;
    }

    return lResult;
  }

  /**
   * Make a number format string for OEO
   */
  @Concealed
  private String getNumberFormatStringOEO()
  {
    // Each section is followed by ";" only if it actually wrote something, so sections that add
    // nothing leave no empty entries. nLength tracks where the last separator ended.
    StringBuffer stringBuffer = new StringBuffer();
    boolean bFirst            = true;
    int       nLength         = stringBuffer.length();

    appendNumberFormatOEO(stringBuffer);
    if ( stringBuffer.length() != nLength )
    {
      stringBuffer.append(";");
      nLength = stringBuffer.length();
    }

    appendPositiveFormatOEO(stringBuffer);
    if ( stringBuffer.length() != nLength )
    {
      stringBuffer.append(";");
      nLength = stringBuffer.length();
    }

    appendNegativeFormatOEO(stringBuffer);
    if ( stringBuffer.length() != nLength )
    {
      stringBuffer.append(";");
      nLength = stringBuffer.length();
    }

    appendScaleOEO(stringBuffer);
    if ( stringBuffer.length() != nLength )
    {
      stringBuffer.append(";");
      nLength = stringBuffer.length();
    }

    appendCharsToUseOEO(stringBuffer);

    return stringBuffer.toString();
  }

  /**
   * Make a number format string for Oracle.
   */
  @Concealed
  private String getNumberFormatStringOracle( int nNumberFormatType )
  {
    // The order matters. Scale digits must be appended before the sign and currency are placed
    // around the number. The negative section strips the S, K and currency symbol that the
    // positive section added, so it has to run second. The chars-to-use step runs last so that it
    // can put "%" before a closing ")".
    StringBuffer stringBuffer = new StringBuffer();

    appendNumberFormatOracle(stringBuffer);
    appendScaleOracle(stringBuffer);
    appendPositiveFormatOracle(stringBuffer);
    appendNegativeFormatOracle(stringBuffer);
    appendCharsToUseOracle(stringBuffer);

    return stringBuffer.toString();
  }

  /**
   * Appends the number format to the stringBuffer
   * @param stringBuffer the string buffer
   */
  @Concealed
  private StringBuffer appendNumberFormatOracle(StringBuffer stringBuffer)
  {
    if (stringBuffer == null)      return null;

    if (isLeadingTrailingBlanksUsed())
    {
      stringBuffer.append("FM");
    }
    // group separator
    boolean bThouSep = false;
    char    cThouSep = '\0';

    // A separator of '0' counts as not chosen, and it still produces a locale group marker G. A
    // literal ',' is kept only when the decimal separator is '.'. Otherwise G is used, so literal
    // characters are never mixed with G and D. A separator of '\0' adds no group at all.
    if (getThousandSeparator() != '0')
    {
      if (getThousandSeparator() == ',')
      {
        bThouSep = true;
        if (getDecimalSeparator() == '.')
          cThouSep = getThousandSeparator();
        else
          cThouSep = 'G';
      }
      else
        if (getThousandSeparator() != '\0') // grouping separator has to be a character
        {
          bThouSep = true;
          cThouSep = 'G';
        }
    }
    else
    {
        bThouSep = true;
        cThouSep = 'G';
    }
    // For example, with ',' and '.', a leading zero and 2 decimal digits, the result is
    // "9,990.00". With other separators it is "9G990D00".
    if (bThouSep)
    {
      stringBuffer.append("9");
      stringBuffer.append(cThouSep);
      stringBuffer.append("99");
    }

    // portion before decimal separator
    if (isLeadingZero())
    {
      stringBuffer.append("0");
    }
    else
    {
      stringBuffer.append("9");
    }

    // decimal separator
    int nDecimalDigits = getDecimalDigit();
    if (nDecimalDigits > 0)
    {
      if (getDecimalSeparator() != '0')
      {
        if (getDecimalSeparator() == '.')
        {
          // A literal '.' is kept only alongside a literal ',' or no grouping; in every other case
          // the locale marker D is used.
          if ((getThousandSeparator() == ',' ) || (getThousandSeparator() == '\0'))
            stringBuffer.append(getDecimalSeparator());
          else
            stringBuffer.append('D');
        }
        else
          stringBuffer.append('D');
      }
      else
        stringBuffer.append('D');
    }

    // portion after decimal separator
    for (int nCount = 0; nCount < nDecimalDigits; nCount++)
    {
        stringBuffer.append("0");
    }

    return stringBuffer;
  }

  /**
   * Appends the positive format section to the stringBuffer
   * @param stringBuffer the string buffer
   */
  @Concealed
  private StringBuffer appendPositiveFormatOracle(StringBuffer stringBuffer)
  {
    if (stringBuffer == null)    return null;
    // "L" is the local symbol and "C" the ISO one. An explicitly used currency symbol overrides
    // both as "L[symbol]".
    String strCurrencySymbol = "L";
    if ( isISOCurrency() )
      strCurrencySymbol = "C";
    if (isCurrencySymbolUsed())
        strCurrencySymbol = "L[" + getCurrencySymbol() + "]";

    // Only number type 1 gets currency placement, and a positive currency format of 13 falls back
    // to the plain number format. Inserting at 0 puts text before the digits; appending puts it
    // after.
    if ((getNumberType() == NUMTYPE_CURRENCY) && (getPosCurFmt() != POS_CURFMT_BY_LOCALE))
    {
      switch (getPosCurFmtValue())
      {
        case POS_CURFMT_CUR_NUM:
          stringBuffer.insert(0,strCurrencySymbol);
          break;
        case POS_CURFMT_NUM_CUR:
          stringBuffer.append(strCurrencySymbol);
          break;
        case POS_CURFMT_CUR_SPAC_NUM:
          stringBuffer.insert(0,strCurrencySymbol + "K");
          break;
        case POS_CURFMT_NUM_SPAC_CUR:
          stringBuffer.append("K");
          stringBuffer.append(strCurrencySymbol);
          break;
        case POS_CURFMT_POS_CUR_NUM:
          stringBuffer.insert(0,"S" + strCurrencySymbol);
          break;
        case POS_CURFMT_CUR_NUM_POS:
          stringBuffer.insert(0,strCurrencySymbol);
          stringBuffer.append("S");
          break;
        case POS_CURFMT_POS_NUM_CUR:
          stringBuffer.insert(0,"S");
          stringBuffer.append(strCurrencySymbol);
          break;
        case POS_CURFMT_NUM_POS_CUR:
          stringBuffer.append("S");
          stringBuffer.append(strCurrencySymbol);
          break;
        case POS_CURFMT_NUM_CUR_POS:
          stringBuffer.append(strCurrencySymbol);
          stringBuffer.append("S");
          break;
        case POS_CURFMT_POS_NUM_SPAC_CUR:
          stringBuffer.insert(0,"S");
          stringBuffer.append("K");
          stringBuffer.append(strCurrencySymbol);
          break;
        case POS_CURFMT_POS_CUR_SPAC_NUM:
          stringBuffer.insert(0,"S" + strCurrencySymbol + "K");
          break;
        case POS_CURFMT_NUM_SPAC_CUR_POS:
          stringBuffer.append("K");
          stringBuffer.append(strCurrencySymbol);
          stringBuffer.append("S");
          break;
      }
    }
    else // append number format
    {
      // A positive number format of 4 adds nothing. Of the values, only 1 and 2 place a sign.
      if (getPosNumFmt() != POS_NUMFMT_BY_LOCALE)
        switch (getPosNumFmtValue())
        {
          case POS_NUMFMT_POS_NUM:
            stringBuffer.insert(0,"S");
            break;
          case POS_NUMFMT_NUM_POS:
            stringBuffer.append("S");
            break;
        }
    }

    return stringBuffer;
  }

  /**
   * Appends the negative format section to the stringBuffer
   * @param stringBuffer the string buffer
   */
  @Concealed
  private StringBuffer appendNegativeFormatOracle(StringBuffer stringBuffer)
  {
    if (stringBuffer == null)    return null;

    // append currency format
    if (getNumberType() == NUMTYPE_CURRENCY && (getNegCurFmt() != NEG_CURFMT_BY_LOCALE))
    {
      String strCurrencySymbol = "L";
      if ( isISOCurrency() )
        strCurrencySymbol = "C";
      if (isCurrencySymbolUsed())
          strCurrencySymbol = "L[" + getCurrencySymbol() + "]";


      // find position of the characters in positiveFormat, and get rid of them
      // so they don't get added to negativeFormat
      int nIndexCurrency = stringBuffer.toString().indexOf(strCurrencySymbol);
      if (nIndexCurrency != -1)
        stringBuffer.delete(nIndexCurrency,nIndexCurrency + strCurrencySymbol.length());

      int nIndexSign = stringBuffer.toString().indexOf("S");
      if (nIndexSign != -1)
        stringBuffer.deleteCharAt(nIndexSign);

      int nIndexSpace = stringBuffer.toString().indexOf("K");
      if (nIndexSpace != -1)
        stringBuffer.deleteCharAt(nIndexSpace);

      // nIndexSign was taken before the sign was deleted. Cases 1, 5, 8 and 9 use it to put a
      // leading S back only if the positive section had one.
      switch (getNegCurFmtValue())
      {
        case NEG_CURFMT_OP_CUR_NUM_CP:
          stringBuffer.insert(0,"(" + strCurrencySymbol);
          stringBuffer.append(")");
          break;
        case NEG_CURFMT_NEG_CUR_NUM:
          stringBuffer.insert(0,strCurrencySymbol);
          if (nIndexSign > -1)
            stringBuffer.insert(0,"S");
          break;
        case NEG_CURFMT_CUR_NEG_NUM:
          stringBuffer.insert(0,strCurrencySymbol + "S");
          break;
        case NEG_CURFMT_CUR_NUM_NEG:
          stringBuffer.insert(0,strCurrencySymbol);
          stringBuffer.append("S");
          break;
        case NEG_CURFMT_OP_NUM_CUR_CP:
          stringBuffer.insert(0,"(");
          stringBuffer.append(strCurrencySymbol + ")");
          break;
        case NEG_CURFMT_NEG_NUM_CUR:
          stringBuffer.append(strCurrencySymbol);
          if (nIndexSign > -1)
            stringBuffer.insert(0,"S");
          break;
        case NEG_CURFMT_NUM_NEG_CUR:
          stringBuffer.append("S" + strCurrencySymbol);
          break;
        case NEG_CURFMT_NUM_CUR_NEG:
          stringBuffer.append(strCurrencySymbol + "S");
          break;
        case NEG_CURFMT_NEG_NUM_SPAC_CUR:
          stringBuffer.append("K" + strCurrencySymbol);
          if (nIndexSign > -1)
            stringBuffer.insert(0,"S");
          break;
        case NEG_CURFMT_NEG_CUR_SPAC_NUM:
          stringBuffer.insert(0,strCurrencySymbol + "K");
          if (nIndexSign > -1)
            stringBuffer.insert(0,"S");
          break;
        case NEG_CURFMT_NUM_SPAC_CUR_NEG:
          stringBuffer.append("K" + strCurrencySymbol + "S");
          break;
        case NEG_CURFMT_CUR_SPAC_NUM_NEG:
          stringBuffer.insert(0,strCurrencySymbol + "K");
          stringBuffer.append("S");
          break;
        case NEG_CURFMT_CUR_SPAC_NEG_NUM:
          stringBuffer.insert(0,strCurrencySymbol + "KS");
          break;
      }
    } // append percent format if number type is percent
    else if (getNumberType() == NUMTYPE_PERCENT
            || getNumberType() == NUMTYPE_PERCENT_SYMBOL)
    {
       switch (getNegPctFmt())
       {
         case NEG_PCTFMT_OP_NUM_PCT_CP:
           stringBuffer.insert(0, "(");
           stringBuffer.append(")");
           break;
       }
    }
    else // append number format
    {
      // A negative number format of 5 leaves the positive section unchanged.
      if (getNegNumFmt() != NEG_NUMFMT_BY_LOCALE)
      {
        int nIndexSign = stringBuffer.toString().indexOf("S");
        if (nIndexSign != -1)
          stringBuffer.deleteCharAt(nIndexSign);

        switch (getNegNumFmtValue())
        {
          case NEG_NUMFMT_OP_NUM_CP:
            stringBuffer.insert(0,"(");
            stringBuffer.append(")");
            break;
          case NEG_NUMFMT_NEG_NUM:
            if (nIndexSign != -1)
              stringBuffer.insert(0,"S");
            break;
          case NEG_NUMFMT_NUM_NEG:
            stringBuffer.append("S");
            break;
        }
      }
    }

    return stringBuffer;
  }

  /**
   * Appends the scaling section of the number format to the stringBuffer
   * @param stringBuffer the string buffer
   */
  @Concealed
  private StringBuffer appendScaleOracle(StringBuffer stringBuffer)
  {
    if (stringBuffer == null)                                               return(null);
    // get scaling factor, scale if necessary
    boolean bPercentScale = (getNumberType() == NUMTYPE_PERCENT);
    if (bPercentScale || isScaleFactorUsed())
    {
      int nScaleFactorExponent = bPercentScale ? 2 : getScaleFactorExponent();
      // Factors 1 to 5 mean dividing by 10^3 up to 10^15. For example, factor 2 gives exponent -6
      // and appends "V-999999". Factor 6 takes the stored exponent, and the percent case uses
      // exponent 2, giving "V99". Any other factor keeps the stored exponent.
      switch (bPercentScale ? SCALEFACTOR_BASE_10 : getScaleFactor())
      {
        case SCALEFACTOR_NONE :
        nScaleFactorExponent = 0;
        break;

        case SCALEFACTOR_THOUSANDS:
        nScaleFactorExponent = -3;
        break;

        case SCALEFACTOR_MILLIONS:
        nScaleFactorExponent = -6;
        break;

        case SCALEFACTOR_BILLIONS:
        nScaleFactorExponent = -9;
        break;

        case SCALEFACTOR_TRILLIONS:
        nScaleFactorExponent = -12;
        break;

        case SCALEFACTOR_QUADRILLIONS :
        nScaleFactorExponent = -15;
        break;

        case SCALEFACTOR_BASE_10 :
        nScaleFactorExponent = bPercentScale ? 2 : getScaleFactorExponent();
        break;
        default :
        break;
      }

      // currently only caters to scaling factors in powers of 10      
      if ( nScaleFactorExponent != 0 )
        stringBuffer.append("V");
        
      if (!bPercentScale && isScaleFactorCharacterUsed())
      {
        stringBuffer.append("C");
      }

      if ( nScaleFactorExponent < 0 )
        stringBuffer.append("-");
        
      for( int nIndex = 0; nIndex < Math.abs( nScaleFactorExponent ); nIndex++   )
        stringBuffer.append("9");
    }
    return stringBuffer;
  }

  @Concealed
  private StringBuffer appendCharsToUseOracle(StringBuffer stringBuffer)
  {
    if (stringBuffer == null)                                               return(null);

    char charLast;
    // If the buffer ends in ")", the insert position points at that bracket, so "%" lands inside
    // the parentheses. For an empty buffer the position is 0.
    int nInsertPosition = stringBuffer.length() - 1;
    if ( nInsertPosition >= 0 )               // insert before a closing bracket
    {
      charLast = stringBuffer.charAt(nInsertPosition);
      if( charLast != ')' )
        nInsertPosition++;
    }
    else
      nInsertPosition = 0;

    if ((getNumberType() == NUMTYPE_PERCENT_SYMBOL)
             || (getNumberType()  == NUMTYPE_PERCENT))

    {
      stringBuffer.insert(nInsertPosition, "%");
    }

    // Angle brackets take precedence, so PR and MI are never both appended.
    if (isNegativeAngleBracketsUsed())
      stringBuffer.append("PR");
    else if (isNegativeMinusSpaceUsed())
      stringBuffer.append("MI");

    return(stringBuffer);
  }

  /**
   * Returns boolean value if leading and trailing blanks are used.
   */
  @Concealed
  private boolean isLeadingTrailingBlanksUsed()
  {
    return m_bLeadingTrailingBlanksUsed;
  }
  /**
   * Set boolean value if leading and trailing blanks are used.
   */
  @Concealed
  private void setLeadingTrailingBlanksUsed(boolean bLeadingTrailingBlanksUsed)
  {
    m_bLeadingTrailingBlanksUsed = bLeadingTrailingBlanksUsed;
  }
  /**
   * Set boolean value if negative angle brackets are used.
   * For example clientNumberFormatter.setNegativeAngleBracketsUsed(true);
   * sets negative angle brackets to true.
   */
  @Concealed
  public void setNegativeAngleBracketsUsed(boolean bNegativeAngleBracketsUsed)
  {
    m_bNegativeAngleBracketsUsed = bNegativeAngleBracketsUsed;
  }
  /**
   * Returns boolean value if negative angle brackets are used.
   */
  @Concealed
  public boolean isNegativeAngleBracketsUsed()
  {
    return m_bNegativeAngleBracketsUsed;
  }
  /**
   * Set boolean value if negative minus space is used.
   */
  @Concealed
  private void setNegativeMinusSpaceUsed(boolean bNegativeMinusSpaceUsed)
  {
    m_bNegativeMinusSpaceUsed = bNegativeMinusSpaceUsed;
  }
  /**
   * Returns boolean value whether negative minus space format is used.
   */
  @Concealed
  private boolean isNegativeMinusSpaceUsed()
  {
    return m_bNegativeMinusSpaceUsed;
  }
  /**
   * Sets boolean value whether percentage is used.
   */
  @Concealed
  public void setPercentUsed(boolean bPercentUsed)
  {
    // Passing false sets type 0, which also clears type 2. isPercentUsed reports only type 3,
    // while the format builders treat both 2 and 3 as percent.
    if (bPercentUsed)
      setNumberType(NUMTYPE_PERCENT_SYMBOL);
    else
      setNumberType(NUMTYPE_GENERAL);
  }
  /**
   * Returns boolean value whether percentage is used.
   */
  @Concealed
  public boolean isPercentUsed()
  {
    return(getNumberType() == NUMTYPE_PERCENT_SYMBOL);
  }


  /**
   * Sets default thousands separators, used by the formatter
   */
  @Concealed
  public void setDefaultThousandSeparator(char thouSep)
  {
    d_thousandSeparator = thouSep;
  }
  /**
   * Sets default decimal separators, used by the formatter
   */
  @Concealed
  public void setDefaultDecimalSeparator(char decSep)
  {
    d_decimalSeparator  = decSep;
  }
  /**
   * Sets default currency symbol, used by the formatter
   */
  @Concealed
  public void setDefaultCurrencySymbol(String currSym)
  {
    d_currencySymbol  = currSym;
  }

  /**
   * Sets a new NumberConverter. Setting this to null means the internal
   * default formatting is used.
   * @param oNumberConverter the number converter.
   */
  @Concealed
  public void setNumberConverter(NumberConverter oNumberConverter)
  {
    m_numberConverter = oNumberConverter;
  }

  /**
   * Returns the NumberConverter used to create the format. May be null,
   * if the internal default formatting methodology is used.
   */
  @Concealed
  public NumberConverter getNumberConverter()
  {
    return m_numberConverter;
  }

  /**
   * Sets either three digit abbreviated currency codes or local currency symbols.
   * @param bISOCurr boolean value whether ISO currency format is set.
   */
  @Concealed
  public void setISOCurrency(boolean bISOCurr)
  {
    // The cached symbol is dropped only when the mode actually changes, so it is rebuilt for the
    // new mode. The used flag is set even if the value is unchanged.
    if ( bISOCurr != m_bISOCurrency )
      m_oCurrencySymbol = null;
    m_bISOCurrency = bISOCurr;
    setISOCurrencyUsed( true );
  }
  /**
   * Are ISO currencies used.
   */
  @Concealed
  public boolean isISOCurrency()
  {
    return( m_bISOCurrency );
  }
  /**
   * Sets boolean value whether ISO currency symbol is used.
   * @param bISOCurrUsed boolean value whether ISO currency symbol is used.
   */
  @Concealed
  public void setISOCurrencyUsed(boolean bISOCurrUsed)
  {
    m_bISOCurrencyUsed = bISOCurrUsed;
  }
  /**
   * Returns whether the ISO currency setting is used.
   */
  @Concealed
  public boolean isISOCurrencyUsed()
  {
    return( m_bISOCurrencyUsed );
  }
  
  @Concealed
  public void setNegPctFmt(int format)
  {
    m_negPctFmt = format;
    setNegPctFmtUsed(true);
  }

  @Concealed
  public int getNegPctFmt()
  {
    return m_negPctFmt;
  }

  @Concealed
  public void setNegPctFmtUsed(boolean bUsed)
  {
   // Bit 19 marks the negative percent format as set; setNegPctFmt always sets it.
   if (bUsed)
     m_formatUsedFlags.set(19);
    else
     m_formatUsedFlags.clear(19);
  }

  @Concealed
  public boolean isNegPctFmtUsed()
  {
    return m_formatUsedFlags.get(19);
  }

  /**
   * Sets whether a number format string was set and is used.
   */
  @Concealed
  public void setNumberFormatStringUsed(boolean f)
  {
    m_nfsUsed = f;
  }

  /**
   * Returns true if a number format string was set and is used.
   */
  @Concealed
  public boolean isNumberFormatStringUsed()
  {
    return m_nfsUsed;
  }

  /**
   * Returns the format for a number: the decimal format of the converter
   * when a DvtNumberConverter is set, null for any other converter, and
   * otherwise a NumberFormat built from the settings of this object.
   * @return a NumberFormat.
   */
  @Concealed
  public NumberFormat getNumberFormat()
  {
    // Once any converter is set, this object's own settings are ignored.
    if ( m_numberConverter != null )
    {
      if ( m_numberConverter instanceof DvtNumberConverter )
        return( ((DvtNumberConverter)m_numberConverter).getDecimalFormat() );
      return( null );
    }

    NumberFormat NumFmt = getNumberFormatInstance();

    setTSeparator( NumFmt );
    setDecimal( NumFmt );
    setPrefSuff( NumFmt );

    return NumFmt;
  }
}
