package oracle.dss.util.format;
import java.util.HashMap;
import java.util.ResourceBundle;
import oracle.dss.rules.MergeableXML;
import oracle.javatools.annotations.Concealed;
import oracle.javatools.mt.annotation.CodeSharingSafe;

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
}
