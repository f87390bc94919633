/*
 * Supplies localized text for schema validation messages as a ListResourceBundle, whose lookup
 * reads this class's static key/value table through getContents. The public String constants at
 * the bottom equal the table's keys, so callers can pass a constant to getString instead of
 * repeating the literal. The ERROR_LOG pattern is a MessageFormat string that expects four
 * arguments: {0} is inserted as given, {1} and {2} are formatted as numbers, and {3} is appended
 * after the colon.
 */
package oracle.bali.xml.grammar.schema.error.resource;

import java.util.ListResourceBundle;

/**
 * ResourceBundle.getBundle selects this class by the locale suffix on its name; any key absent
 * here is looked up in the parent bundle for the same base name, if one exists.
 */
public class ErrorBundle_zh_TW extends ListResourceBundle
{
  /**
   * Returns the same static array on every call rather than building a new one, so all bundle
   * instances share one table.
   */
  public Object[][] getContents()
  {
    return contents;
  }

  /**
   * Each row is a two-element {key, value} pair; a key here that differs from its constant below
   * makes getString throw MissingResourceException for that constant. The
   * SIMPLETYPE_VALIDATION_NAME value contains embedded newline characters, so it renders on
   * several lines.
   */
  static final Object[][] contents =
  {
    { "ERROR_LOG",                 "[{0}]: \u7b2c {1,number} \u884c, \u7b2c {2,number} \u6b04: {3}" },
    { "ERROR_LOG_WARNING",         "\u8b66\u544a" },
    { "ERROR_LOG_ERROR",           "\u932f\u8aa4" },
    { "ERROR_LOG_FATAL_ERROR",     "\u56b4\u91cd\u932f\u8aa4" },

    { "SIMPLETYPE_VALIDATION_NAME",
      "\u503c\u5fc5\u9808\u662f\u6709\u6548\u7684\u300cXML \u540d\u7a31\u300d.  \u7b2c\u4e00\u500b\u5b57\u5143\u5fc5\u9808\u662f\u5b57\u6bcd, \u5e95\u7dda\u6216\u5206\u865f.\n \u5176\u5f8c\u53ef\u4ee5\u8ddf\u96a8\u4e0d\u9650\u6578\u76ee\u7684\u5b57\u6bcd\u548c\u6578\u5b57, \u6216\u8005\u53e5\u865f, \u9023\u5b57\u865f, \u5e95\u7dda\u548c\u5206\u865f\u7b49\u5b57\u5143.\n " },
    { "SIMPLETYPE_VALIDATION_TYPE",                "\u503c\u5fc5\u9808\u662f\u4e0b\u5217\u985e\u578b:" },
    { "SIMPLETYPE_VALIDATION_UNION_TYPES",         "\u503c\u5fc5\u9808\u662f\u4e0b\u5217\u5176\u4e2d\u4e00\u500b\u985e\u578b:" },
    { "SIMPLETYPE_VALIDATION_FACETS",              "\u5177\u4e0b\u5217\u9650\u5236\u689d\u4ef6:" },

    { "SIMPLETYPE_TYPE_ANONYMOUS",                 "\u533f\u540d" },
    { "SIMPLETYPE_TYPE_NAME",                      "\u985e\u578b\u540d\u7a31:" },
    { "SIMPLETYPE_TYPE_BASE",                      "\u57fa\u790e\u985e\u578b:" },
    { "SIMPLETYPE_TYPE_PRIMITIVE",                 "\u539f\u59cb\u985e\u578b:" },

    { "SIMPLETYPE_FACET_LENGTH",                   "\u9577\u5ea6:" },
    { "SIMPLETYPE_FACET_MINLENGTH",                "\u6700\u5c0f\u9577\u5ea6:" },
    { "SIMPLETYPE_FACET_MAXLENGTH",                "\u6700\u5927\u9577\u5ea6:" },
    { "SIMPLETYPE_FACET_PATTERN",                  "\u7b26\u5408\u6a23\u5f0f:" },
    { "SIMPLETYPE_FACET_ENUMERATION",              "\u7b26\u5408\u4e0b\u5217\u5176\u4e2d\u4e4b\u4e00:" },
    { "SIMPLETYPE_FACET_MININCLUSIVE",             "\u5927\u65bc\u6216\u7b49\u65bc:" },
    { "SIMPLETYPE_FACET_MINEXCLUSIVE",             "\u5927\u65bc:" },
    { "SIMPLETYPE_FACET_MAXINCLUSIVE",             "\u5c0f\u65bc\u6216\u7b49\u65bc:" },
    { "SIMPLETYPE_FACET_MAXEXCLUSIVE",             "\u5c0f\u65bc:" },
    { "SIMPLETYPE_FACET_TOTAL_DIGITS",             "\u5c0f\u65bc\u6216\u7b49\u65bc\u4ee5\u4e0b\u7684\u6578\u5b57\u4f4d\u6578:" },
    { "SIMPLETYPE_FACET_FRACTION_DIGITS",          "\u5c0f\u65bc\u6216\u7b49\u65bc\u4ee5\u4e0b\u7684\u5c0f\u6578\u4f4d\u6578:" }
  };

    /**
     * These four keys cover the error-log line pattern and three separate severity labels, each
     * looked up independently.
     */
    public static final String ERROR_LOG =                        "ERROR_LOG";
    public static final String ERROR_LOG_WARNING =                "ERROR_LOG_WARNING";
    public static final String ERROR_LOG_ERROR =                  "ERROR_LOG_ERROR";
    public static final String ERROR_LOG_FATAL_ERROR =            "ERROR_LOG_FATAL_ERROR";

    /**
     * Validation keys whose values are headings; each one except SIMPLETYPE_VALIDATION_NAME ends
     * with a colon in its value.
     */
    public static final String SIMPLETYPE_VALIDATION_NAME =                "SIMPLETYPE_VALIDATION_NAME";
    public static final String SIMPLETYPE_VALIDATION_TYPE =                "SIMPLETYPE_VALIDATION_TYPE";
    public static final String SIMPLETYPE_VALIDATION_UNION_TYPES =         "SIMPLETYPE_VALIDATION_UNION_TYPES";
    public static final String SIMPLETYPE_VALIDATION_FACETS =              "SIMPLETYPE_VALIDATION_FACETS";

    /**
     * Keys for describing a simple type: an anonymous marker plus labels for the type's name, base
     * and primitive type.
     */
    public static final String SIMPLETYPE_TYPE_ANONYMOUS =                 "SIMPLETYPE_TYPE_ANONYMOUS";
    public static final String SIMPLETYPE_TYPE_NAME =                      "SIMPLETYPE_TYPE_NAME";
    public static final String SIMPLETYPE_TYPE_BASE =                      "SIMPLETYPE_TYPE_BASE";
    public static final String SIMPLETYPE_TYPE_PRIMITIVE =                 "SIMPLETYPE_TYPE_PRIMITIVE";

    /**
     * Facet keys, one per restriction kind; every value here ends with a colon, so any text shown
     * with it is placed after the label.
     */
    public static final String SIMPLETYPE_FACET_LENGTH =                   "SIMPLETYPE_FACET_LENGTH";
    public static final String SIMPLETYPE_FACET_MINLENGTH =                "SIMPLETYPE_FACET_MINLENGTH";
    public static final String SIMPLETYPE_FACET_MAXLENGTH =                "SIMPLETYPE_FACET_MAXLENGTH";
    public static final String SIMPLETYPE_FACET_PATTERN =                  "SIMPLETYPE_FACET_PATTERN";
    public static final String SIMPLETYPE_FACET_ENUMERATION =              "SIMPLETYPE_FACET_ENUMERATION";
    public static final String SIMPLETYPE_FACET_MININCLUSIVE =             "SIMPLETYPE_FACET_MININCLUSIVE";
    public static final String SIMPLETYPE_FACET_MINEXCLUSIVE =             "SIMPLETYPE_FACET_MINEXCLUSIVE";
    public static final String SIMPLETYPE_FACET_MAXINCLUSIVE =             "SIMPLETYPE_FACET_MAXINCLUSIVE";
    public static final String SIMPLETYPE_FACET_MAXEXCLUSIVE =             "SIMPLETYPE_FACET_MAXEXCLUSIVE";
    public static final String SIMPLETYPE_FACET_TOTAL_DIGITS =             "SIMPLETYPE_FACET_TOTAL_DIGITS";
    public static final String SIMPLETYPE_FACET_FRACTION_DIGITS =          "SIMPLETYPE_FACET_FRACTION_DIGITS";
}
