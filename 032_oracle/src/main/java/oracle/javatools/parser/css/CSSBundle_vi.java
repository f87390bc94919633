/*
 * Supplies Vietnamese-locale texts for the CSS parser's messages and labels through the standard
 * ListResourceBundle mechanism. ResourceBundle.getBundle picks this class for the vi locale by its
 * name suffix, reads getContents on the first lookup to build its table, and then answers
 * getString and getObject by key. The string constants at the end repeat the keys of that table,
 * so callers can name a key by field instead of by literal. Each constant and its row must stay
 * spelled alike for a lookup to succeed. The only shared state is the static contents array, and
 * no call order is needed beyond what ResourceBundle does itself.
 */
package oracle.javatools.parser.css;

import java.util.ListResourceBundle;

/**
 * Resource bundle for vi (Vietnamese) locale.
 */
public class CSSBundle_vi extends ListResourceBundle
{

  /**
   * Hands ListResourceBundle the key/value pairs it indexes. The array is read on the first lookup
   * and its pairs are copied into the bundle's own map, so edits to contents after that point are
   * not seen. A null key or value in any row makes that first lookup fail with
   * NullPointerException.
   */
  public Object[][] getContents()
  {
    // Returns the static array itself, so every bundle instance and every caller of this method
    // sees the same rows.
    return contents;
  }

  /**
   * Each row is a two-element pair, with the key first and the localized text second. Row order
   * does not matter for lookup because the pairs are hashed by key. If a key appeared twice, the
   * later row would replace the earlier one in the lookup map. Texts are written as Unicode
   * escapes, which javac turns into characters before parsing, so the source file stays ASCII.
   * Some texts carry positional markers such as {0} and {1}. They are returned as written, and
   * filling them is up to whoever formats the message.
   */
  final static Object[][] contents = 
  {
    { "NAME", "t\u00ean" },
    { "IDENTIFIER", "ma\u0303 nh\u00e2\u0323n da\u0323ng" },
    { "HEX", "th\u00e2\u0323p lu\u0323c ph\u00e2n" },
    { "URI_CHAR", "ky\u0301 t\u01b0\u0323 URI" },
    { "DIGIT", "ch\u01b0\u0303 s\u00f4\u0301" },
    { "MSG_FATAL_ERROR", "L\u00f4\u0303i nghi\u00eam tro\u0323ng" },
    { "MSG_ERROR", "L\u00f4\u0303i" },
    { "MSG_WARNING", "Ca\u0309nh ba\u0301o" },
    { "MSG_ILLEGAL_IDENT", "Ma\u0303 nh\u00e2\u0323n da\u0323ng kh\u00f4ng h\u01a1\u0323p l\u00ea\u0323 {0}" },
    { "MSG_ILLEGAL_VALUE_FOR_PROPERTY", "Gia\u0301 tri\u0323 kh\u00f4ng h\u01a1\u0323p l\u00ea\u0323 cho thu\u00f4\u0323c ti\u0301nh: {0}" },
    { "MSG_ILLEGAL_KEYWORD_FOR_PROPERTY", "Gia\u0301 tri\u0323 t\u01b0\u0300 kho\u0301a kh\u00f4ng h\u01a1\u0323p l\u00ea\u0323: {0} cho thu\u00f4\u0323c ti\u0301nh: {1}" },
    { "MSG_ILLEGAL_PRIMITIVE_FOR_PROPERTY", "Gia\u0301 tri\u0323 g\u00f4\u0301c kh\u00f4ng h\u01a1\u0323p l\u00ea\u0323: {0} cho thu\u00f4\u0323c ti\u0301nh: {1}" },
    { "MSG_EXPECTED_INSTEAD", "\u0110a\u0303 d\u01b0\u0323 ki\u00ea\u0301n \"{0}\" thay vi\u0300 \"{1}\"" },
    { "MSG_UNEXPECTED", "{0} ngoa\u0300i d\u01b0\u0323 ki\u00ea\u0301n" },
    { "MSG_EXPECTED", "D\u01b0\u0323 ki\u00ea\u0301n {0}" },
    { "MSG_UNEXPECTED_AFTER", "\"{0}\" ngoa\u0300i d\u01b0\u0323 ki\u00ea\u0301n sau khi \"{1}\"" },
    { "MSG_EXPECTED_COUNTER_FUN", "Ha\u0300m \u0111\u00ea\u0301m d\u01b0\u0323 ki\u00ea\u0301n" },
    { "MSG_EXPECTED_COUNTER_NAME", "T\u00ean b\u00f4\u0323 \u0111\u00ea\u0301m d\u01b0\u0323 ki\u00ea\u0301n" },
    { "MSG_EXPECTED_IDENT", "Ma\u0303 nh\u00e2\u0323n da\u0323ng d\u01b0\u0323 ki\u00ea\u0301n" },
    { "MSG_UNEXPECTED_TOKEN", "Ma\u0303 th\u00f4ng ba\u0301o ngoa\u0300i d\u01b0\u0323 ki\u00ea\u0301n: {0}" },
    { "MSG_UNEXPECTED_IDENT", "Ma\u0303 nh\u00e2\u0323n da\u0323ng ngoa\u0300i d\u01b0\u0323 ki\u00ea\u0301n: \"{0}\"" },
    { "MSG_UNEXPECTED_TOKEN_AFTER", "Ma\u0303 th\u00f4ng ba\u0301o ngoa\u0300i d\u01b0\u0323 ki\u00ea\u0301n sau khi \"{0}\"" },
    { "MSG_EXPECTED_MORE_ARGS", "\u0110a\u0303 d\u01b0\u0323 ki\u00ea\u0301n nhi\u00ea\u0300u \u0111\u1ed1i s\u1ed1 h\u01a1n" },
    { "MSG_EXPECTED_STRING", "\u0110a\u0303 d\u01b0\u0323 ki\u00ea\u0301n gia\u0301 tri\u0323 chu\u00f4\u0303i" },
    { "MSG_EXPECTED_STRING_OR", "Gia\u0301 tri\u0323 chu\u00f4\u0303i d\u01b0\u0323 ki\u00ea\u0301n ho\u0103\u0323c \"{0}\"" },
    { "MSG_ILLEGAL_KEYWORD", "T\u01b0\u0300 kho\u0301a kh\u00f4ng h\u01a1\u0323p l\u00ea\u0323: \"{0}\"" },
    { "MSG_NOT_A_KEYWORD", "Ma\u0303 nh\u00e2\u0323n da\u0323ng \"{0}\" kh\u00f4ng pha\u0309i la\u0300 t\u01b0\u0300 kho\u0301a" },
    { "MSG_INVALID_CONTENT", "N\u00f4\u0323i dung kh\u00f4ng h\u01a1\u0323p l\u00ea\u0323" },
    { "MSG_DUPLICATE_PSEUDO_ELEMENT", "Ph\u00e2\u0300n t\u01b0\u0309 gia\u0309 tru\u0300ng l\u0103\u0323p" },
    { "MSG_UNKNOWN_PSEUDO_FUN", "Ha\u0300m gia\u0309 kh\u00f4ng xa\u0301c \u0111i\u0323nh" },
    { "MSG_UNEXPECTED_EOF", "K\u00ea\u0301t thu\u0301c t\u00e2\u0323p tin ngoa\u0300i d\u01b0\u0323 ki\u00ea\u0301n" },
    { "MSG_EXPECTED_EOF", "K\u00ea\u0301t thu\u0301c t\u00e2\u0323p tin nh\u01b0 d\u01b0\u0323 ki\u00ea\u0301n" },
    { "MSG_ILLEGAL_ENCODING", "Ki\u00ea\u0309u ma\u0303 ho\u0301a kh\u00f4ng h\u01a1\u0323p l\u00ea\u0323: \"{0}\"" },
    { "MSG_ILLEGAL_NUMBER_FORMAT", "\u0110i\u0323nh da\u0323ng s\u00f4\u0301 kh\u00f4ng h\u01a1\u0323p l\u00ea\u0323" },
    { "MSG_CAN_NOT_OPEN", "Kh\u00f4ng th\u00ea\u0309 m\u01a1\u0309 t\u00e2\u0323p tin bi\u00ea\u0309u \u0111i\u0323nh ki\u00ea\u0309u {0}" },
    { "MSG_UNKNOWN_PROPERTY", "Thu\u00f4\u0323c ti\u0301nh \"{0}\" kh\u00f4ng xa\u0301c \u0111i\u0323nh" },
    { "MSG_EXPECTED_STRING_URI", "D\u01b0\u0323 ki\u00ea\u0301n chu\u00f4\u0303i ho\u0103\u0323c gia\u0301 tri\u0323 URI" },
    { "MSG_EXPECTING_INSTEAD_OF_CHAR", "Ky\u0301 t\u01b0\u0323 n\u0103\u0300m ngoa\u0300i d\u01b0\u0323 ki\u00ea\u0301n, d\u01b0\u0323 ki\u00ea\u0301n {0}" },
    { "MSG_AN_UNEXPECTED_CHAR", "Ky\u0301 t\u01b0\u0323 n\u0103\u0300m ngoa\u0300i d\u01b0\u0323 ki\u00ea\u0301n" },
    { "MSG_UNEXPECTED_CHAR", "Ky\u0301 t\u01b0\u0323 {0} n\u0103\u0300m ngoa\u0300i d\u01b0\u0323 ki\u00ea\u0301n" },
    { "MSG_EXPECTING_INSTEAD_OF_THE_CHAR", "Ky\u0301 t\u01b0\u0323 {0} n\u0103\u0300m ngoa\u0300i d\u01b0\u0323 ki\u00ea\u0301n, d\u01b0\u0323 ki\u00ea\u0301n {1}" },
    { "MSG_UNKNOWN_PSEUDO_CLASS", "L\u01a1\u0301p gia\u0309 kh\u00f4ng xa\u0301c \u0111i\u0323nh: {0}" },
    { "MSG_UNKNOWN_PSEUDO_ELEMENT", "Ph\u00e2\u0300n t\u01b0\u0309 gia\u0309 kh\u00f4ng xa\u0301c \u0111i\u0323nh: {0}" },
    { "MSG_UNKNOWN_FUNCTION", "Ha\u0300m kh\u00f4ng xa\u0301c \u0111i\u0323nh: \"{0}\"" },
    { "MSG_AT_RULE_AS_FIRST_STATEMENT", "{0} At-Rule la\u0300m l\u00ea\u0323nh \u0111\u00e2\u0300u ti\u00ean" },
    { "MSG_AT_RULE_BEFORE_ALL_RULE_SETS", "{0} At-Rule tr\u01b0\u01a1\u0301c t\u00e2\u0301t ca\u0309 ca\u0301c B\u00f4\u0323 quy t\u0103\u0301c" },
    { "MSG_PSEUDO_ELEMENT_AFTER_SELECTOR", "Ph\u00e2\u0300n t\u01b0\u0309 gia\u0309 chi\u0309 co\u0301 th\u00ea\u0309 xu\u00e2\u0301t hi\u00ea\u0323n sau \u0111\u00f4\u0301i t\u01b0\u01a1\u0323ng cu\u0309a b\u00f4\u0323 cho\u0323n" },
    { "MSG_ILLEGAL_DESCENDANT_SELECTOR", "B\u00f4\u0323 cho\u0323n cu\u0309a gia\u0301 tri\u0323 con co\u0301 loa\u0323i kh\u00f4ng h\u01a1\u0323p l\u00ea\u0323" },
    { "MSG_NOT_IMPLEMENTED_CSS2", "Kh\u00f4ng \u0111\u01b0\u01a1\u0323c tri\u00ea\u0309n khai trong CSS2" },
    { "MSG_NOT_SUPPORTED_FEATURE", "Ti\u0301nh n\u0103ng kh\u00f4ng \u0111\u01b0\u01a1\u0323c h\u00f4\u0303 tr\u01a1\u0323" },
    { "MSG_NOT_SUPPORTED_CSS1", "Kh\u00f4ng \u0111\u01b0\u01a1\u0323c h\u00f4\u0303 tr\u01a1\u0323 trong CSS1: {0}" },
    { "MSG_SYNTAX_ERROR", "L\u00f4\u0303i cu\u0301 pha\u0301p" },
    { "MSG_UNKNOWN_ERROR", "L\u00f4\u0303i kh\u00f4ng xa\u0301c \u0111i\u0323nh" },
    { "MSG_ILLEGAL_DESCENDANT_SELECTOR2", "B\u00f4\u0323 cho\u0323n 2 cu\u0309a gia\u0301 tri\u0323 con co\u0301 loa\u0323i kh\u00f4ng h\u01a1\u0323p l\u00ea\u0323" },
    { "MSG_ILLEGAL_OPERATOR_FOR_FUNCTION", "Toa\u0301n t\u01b0\u0309 cu\u0309a ha\u0300m kh\u00f4ng h\u01a1\u0323p l\u00ea\u0323" },
    { "MSG_UNSIGNED_INTEGER_EXPECTED", "Ch\u01b0a \u0111a\u0301nh d\u00e2\u0301u s\u00f4\u0301 nguy\u00ean d\u01b0\u0323 ki\u00ea\u0301n" },
    { "MSG_EXPECTED_1_OR_2", "\u0110a\u0303 d\u01b0\u0323 ki\u00ea\u0301n {0} ho\u0103\u0323c {1}" },
    { "MSG_EXPECTED_URL_MATCHING_FUNCTION", "Ha\u0300m \u0111\u00f4\u0301i chi\u00ea\u0301u url d\u01b0\u0323 ki\u00ea\u0301n" },
    { "MSG_EXPECTED_IDENT_OR_PRECENT", "Ma\u0303 nh\u00e2\u0323n da\u0323ng ho\u0103\u0323c ph\u00e2\u0300n tr\u0103m d\u01b0\u0323 ki\u00ea\u0301n" }
  };

  /**
   * Each value here equals its field name and must match a key in contents exactly. Otherwise
   * getString on this bundle throws MissingResourceException, unless a parent bundle in the lookup
   * chain supplies that key.
   */
  public final static String NAME = "NAME";
  public final static String IDENTIFIER = "IDENTIFIER";
  public final static String HEX = "HEX";
  public final static String URI_CHAR = "URI_CHAR";
  public final static String DIGIT = "DIGIT";

  /**
   * Like every key constant here, these are compile-time constants. Code that uses them has the
   * string inlined and must be recompiled if a value changes.
   */
  public final static String MSG_FATAL_ERROR = "MSG_FATAL_ERROR";
  public final static String MSG_ERROR = "MSG_ERROR";
  public final static String MSG_WARNING = "MSG_WARNING";

  /**
   * From here on the keys pair with message patterns. A text with only {0}, such as this one,
   * expects one argument. A text with {0} and {1}, such as MSG_ILLEGAL_KEYWORD_FOR_PROPERTY,
   * expects two, used in index order.
   */
  public final static String MSG_ILLEGAL_IDENT = "MSG_ILLEGAL_IDENT";
  public final static String MSG_ILLEGAL_VALUE_FOR_PROPERTY =
    "MSG_ILLEGAL_VALUE_FOR_PROPERTY";
  public final static String MSG_ILLEGAL_KEYWORD_FOR_PROPERTY =
    "MSG_ILLEGAL_KEYWORD_FOR_PROPERTY";
  public final static String MSG_ILLEGAL_PRIMITIVE_FOR_PROPERTY =
    "MSG_ILLEGAL_PRIMITIVE_FOR_PROPERTY";
  /**
   * The constants need not be declared in the same order as the rows of contents. Only the exact
   * key string matters for the lookup.
   */
  public final static String MSG_EXPECTED_INSTEAD = "MSG_EXPECTED_INSTEAD";
  public final static String MSG_UNEXPECTED = "MSG_UNEXPECTED";
  public final static String MSG_EXPECTED = "MSG_EXPECTED";
  public final static String MSG_UNEXPECTED_AFTER = "MSG_UNEXPECTED_AFTER";
  public final static String MSG_EXPECTED_COUNTER_FUN =
    "MSG_EXPECTED_COUNTER_FUN";
  public final static String MSG_EXPECTED_COUNTER_NAME =
    "MSG_EXPECTED_COUNTER_NAME";
  public final static String MSG_EXPECTED_IDENT = "MSG_EXPECTED_IDENT";
  public final static String MSG_UNEXPECTED_TOKEN = "MSG_UNEXPECTED_TOKEN";
  public final static String MSG_UNEXPECTED_IDENT = "MSG_UNEXPECTED_IDENT";
  public final static String MSG_UNEXPECTED_TOKEN_AFTER =
    "MSG_UNEXPECTED_TOKEN_AFTER";
  public final static String MSG_EXPECTED_MORE_ARGS =
    "MSG_EXPECTED_MORE_ARGS";
  public final static String MSG_EXPECTED_STRING = "MSG_EXPECTED_STRING";
  public final static String MSG_EXPECTED_STRING_OR =
    "MSG_EXPECTED_STRING_OR";
  public final static String MSG_ILLEGAL_KEYWORD = "MSG_ILLEGAL_KEYWORD";
  public final static String MSG_NOT_A_KEYWORD = "MSG_NOT_A_KEYWORD";
  public final static String MSG_INVALID_CONTENT = "MSG_INVALID_CONTENT";
  public final static String MSG_DUPLICATE_PSEUDO_ELEMENT =
    "MSG_DUPLICATE_PSEUDO_ELEMENT";
  public final static String MSG_UNKNOWN_PSEUDO_FUN =
    "MSG_UNKNOWN_PSEUDO_FUN";
  /**
   * MSG_UNEXPECTED_EOF and MSG_EXPECTED_EOF differ only by the UN prefix. Mixing them up still
   * resolves to a real message, just a different one, rather than failing the lookup.
   */
  public final static String MSG_UNEXPECTED_EOF = "MSG_UNEXPECTED_EOF";
  public final static String MSG_EXPECTED_EOF = "MSG_EXPECTED_EOF";
  public final static String MSG_ILLEGAL_ENCODING = "MSG_ILLEGAL_ENCODING";
  public final static String MSG_ILLEGAL_NUMBER_FORMAT =
    "MSG_ILLEGAL_NUMBER_FORMAT";
  public final static String MSG_CAN_NOT_OPEN = "MSG_CAN_NOT_OPEN";
  public final static String MSG_UNKNOWN_PROPERTY = "MSG_UNKNOWN_PROPERTY";
  public final static String MSG_EXPECTED_STRING_URI =
    "MSG_EXPECTED_STRING_URI";
  /**
   * These pairs differ by small words in the key. MSG_EXPECTING_INSTEAD_OF_CHAR's text takes one
   * marker, while MSG_EXPECTING_INSTEAD_OF_THE_CHAR's takes {0} and {1}. Likewise,
   * MSG_AN_UNEXPECTED_CHAR takes no marker, while MSG_UNEXPECTED_CHAR takes {0}.
   */
  public final static String MSG_EXPECTING_INSTEAD_OF_CHAR =
    "MSG_EXPECTING_INSTEAD_OF_CHAR";
  public final static String MSG_AN_UNEXPECTED_CHAR =
    "MSG_AN_UNEXPECTED_CHAR";
  public final static String MSG_UNEXPECTED_CHAR = "MSG_UNEXPECTED_CHAR";
  public final static String MSG_EXPECTING_INSTEAD_OF_THE_CHAR =
    "MSG_EXPECTING_INSTEAD_OF_THE_CHAR";
  public final static String MSG_UNKNOWN_PSEUDO_CLASS =
    "MSG_UNKNOWN_PSEUDO_CLASS";
  public final static String MSG_UNKNOWN_PSEUDO_ELEMENT =
    "MSG_UNKNOWN_PSEUDO_ELEMENT";
  public final static String MSG_UNKNOWN_FUNCTION = "MSG_UNKNOWN_FUNCTION";
  /**
   * Both at-rule texts begin with {0}, so the supplied argument appears at the very start of the
   * formatted message.
   */
  public final static String MSG_AT_RULE_AS_FIRST_STATEMENT =
    "MSG_AT_RULE_AS_FIRST_STATEMENT";
  public final static String MSG_AT_RULE_BEFORE_ALL_RULE_SETS =
    "MSG_AT_RULE_BEFORE_ALL_RULE_SETS";
  public final static String MSG_PSEUDO_ELEMENT_AFTER_SELECTOR =
    "MSG_PSEUDO_ELEMENT_AFTER_SELECTOR";
  public final static String MSG_ILLEGAL_DESCENDANT_SELECTOR =
    "MSG_ILLEGAL_DESCENDANT_SELECTOR";
  public final static String MSG_NOT_IMPLEMENTED_CSS2 =
    "MSG_NOT_IMPLEMENTED_CSS2";
  public final static String MSG_NOT_SUPPORTED_FEATURE =
    "MSG_NOT_SUPPORTED_FEATURE";
  public final static String MSG_NOT_SUPPORTED_CSS1 =
    "MSG_NOT_SUPPORTED_CSS1";
  /**
   * MSG_SYNTAX_ERROR and MSG_UNKNOWN_ERROR carry no markers, so their texts are complete as
   * returned.
   */
  public final static String MSG_SYNTAX_ERROR = "MSG_SYNTAX_ERROR";
  public final static String MSG_UNKNOWN_ERROR = "MSG_UNKNOWN_ERROR";
  /**
   * This key is distinct from MSG_ILLEGAL_DESCENDANT_SELECTOR and has its own row. A lookup for
   * one never returns the other's text.
   */
  public final static String MSG_ILLEGAL_DESCENDANT_SELECTOR2 =
    "MSG_ILLEGAL_DESCENDANT_SELECTOR2";
  public final static String MSG_ILLEGAL_OPERATOR_FOR_FUNCTION =
    "MSG_ILLEGAL_OPERATOR_FOR_FUNCTION";
  public final static String MSG_UNSIGNED_INTEGER_EXPECTED =
    "MSG_UNSIGNED_INTEGER_EXPECTED";
  /**
   * MSG_EXPECTED_1_OR_2 takes two markers, {0} then {1}. A caller that supplies them in that order
   * sees the first argument before the second.
   */
  public final static String MSG_EXPECTED_1_OR_2 = "MSG_EXPECTED_1_OR_2";
  public final static String MSG_EXPECTED_URL_MATCHING_FUNCTION =
    "MSG_EXPECTED_URL_MATCHING_FUNCTION";
  /**
   * This constant matches the last row of contents. A new message needs its own row in contents
   * and, if callers refer to it by field, a matching constant here. Changing either spelling alone
   * breaks the lookup.
   */
  public final static String MSG_EXPECTED_IDENT_OR_PRECENT =
    "MSG_EXPECTED_IDENT_OR_PRECENT";
}
