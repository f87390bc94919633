package oracle.bali.xml.validator.resource;

import java.util.ListResourceBundle;

/**
 * A ValidatorBundle_vi contains localizable resources for Validator.
 */
public class ValidatorBundle_vi extends ListResourceBundle
{
  /**
   * ResourceBundle.getBundle creates this class by reflection, so it must stay public with a
   * public no-argument constructor. The class name suffix "_vi" is what ties it to the Vietnamese
   * locale during bundle lookup. Renaming the class or adding required constructor arguments stops
   * the bundle from loading, and the lookup falls back to a parent bundle.
   */
  public ValidatorBundle_vi()
  {
    // Holds no state of its own. ListResourceBundle builds its key lookup from getContents the
    // first time a key is asked for, not here.
    super();
  }
  
  /**
   * This implements the abstract ListResourceBundle hook. It is the only source of key/value pairs
   * for this locale, so every key used by callers must appear in contents or lookup moves on to
   * the parent bundle.
   */
  @Override
  /**
   * Returns the contents of this ValidatorBundle.
   *
   * @return an array, where each item in the array is pair of objects. The first element
   * of each pair is the key, which must be a String, and the second element is the value
   * associated with that key.
   */
  public Object[][] getContents()
  {
    return contents;
  }
  
  // Keys are written as literals: the key constants are declared further down.
  static final Object[][] contents =
  {
    { "WARNING_GRAMMAR_UNAVAILABLE", 
      "Kh\u00F4ng co\u0301 ng\u01B0\u0303 pha\u0301p cho kh\u00F4ng gian t\u00EAn {0}, kh\u00F4ng th\u00EA\u0309 ki\u00EA\u0309m duy\u00EA\u0323t n\u00F4\u0323i dung cu\u0309a ph\u00E2\u0300n t\u01B0\u0309 {1}" },
    { "WARNING_ABSENT_NS_GRAMMAR_UNAVAILABLE", 
      "Kh\u00F4ng co\u0301 ng\u01B0\u0303 pha\u0301p cho kh\u00F4ng gian t\u00EAn bi\u0323 thi\u00EA\u0301u, kh\u00F4ng th\u00EA\u0309 ki\u00EA\u0309m duy\u00EA\u0323t n\u00F4\u0323i dung cu\u0309a ph\u00E2\u0300n t\u01B0\u0309 {1}" },
    { "ERROR_ELEMENT_UNKNOWN", 
      "Ph\u00E2\u0300n t\u01B0\u0309 {0} kh\u00F4ng \u0111\u01B0\u01A1\u0323c xa\u0301c \u0111i\u0323nh trong {1} cha" },
    { "ERROR_ELEMENT_UNEXPECTED", 
      "Ph\u00E2\u0300n t\u01B0\u0309 {0} kh\u00F4ng \u0111\u01B0\u01A1\u0323c mong \u0111\u01A1\u0323i" },
    { "ERROR_ELEMENT_UNEXPECTED_DETAILED", 
      "Ph\u00E2\u0300n t\u01B0\u0309 {0} kh\u00F4ng \u0111\u01B0\u01A1\u0323c mong \u0111\u01A1\u0323i, d\u01B0\u0323 ki\u00EA\u0301n {1}" },
    { "ERROR_ELEMENT_SIMPLE_TYPE", 
      "Gia\u0301 tri\u0323 cu\u0309a ph\u00E2\u0300n t\u01B0\u0309 {0} kh\u00F4ng thu\u00F4\u0323c loa\u0323i {1}" },
    { "ERROR_ELEMENT_SIMPLE_TYPE_ANON", 
      "Gia\u0301 tri\u0323 cu\u0309a ph\u00E2\u0300n t\u01B0\u0309 {0} kh\u00F4ng thu\u00F4\u0323c loa\u0323i \u0111\u01B0\u01A1\u0323c mong \u0111\u01A1\u0323i" },
    { "ERROR_ELEMENT_MISSING", 
      "Thi\u00EA\u0301u ph\u00E2\u0300n t\u01B0\u0309 con b\u0103\u0301t bu\u00F4\u0323c {0} trong ph\u00E2\u0309n t\u01B0\u0309 {1}" },
    { "ERROR_ELEMENT_MISSING_UNSPECIFIED", 
      "Thi\u00EA\u0301u ph\u00E2\u0300n t\u01B0\u0309 con b\u0103\u0301t bu\u00F4\u0323c trong ph\u00E2\u0300n t\u01B0\u0309 {0}" },
    { "ERROR_ELEMENT_MISSING_BEFORE", 
      "Thi\u00EA\u0301u ph\u00E2\u0300n t\u01B0\u0309 b\u0103\u0301t bu\u00F4\u0323c {0} tr\u01B0\u01A1\u0301c {1}" },
    { "ERROR_ELEMENT_MISSING_BEFORE_UNSPECIFIED", 
      "Thi\u00EA\u0301u ph\u00E2\u0300n t\u01B0\u0309 b\u0103\u0301t bu\u00F4\u0323c tr\u01B0\u01A1\u0301c {0}" },
    { "ERROR_ELEMENT_AMBIGUOUS", 
      "Ph\u00E2\u0300n t\u01B0\u0309 {0} kh\u00F4ng ro\u0303 ra\u0300ng, kh\u00F4ng th\u00EA\u0309 ki\u00EA\u0309m duy\u00EA\u0323t cho \u0111\u00EA\u0301n khi ph\u00E2\u0300n t\u01B0\u0309 bi\u0323 thi\u00EA\u0301u tr\u01B0\u01A1\u0301c \u0111o\u0301 \u0111\u01B0\u01A1\u0323c th\u00EAm" },
    { "ERROR_ELEMENT_RESTRICTED", 
      "Ph\u00E2\u0300n t\u01B0\u0309 {0} kh\u00F4ng \u0111\u01B0\u01A1\u0323c cho phe\u0301p trong ph\u00E2\u0300n t\u01B0\u0309 cha {1}" },
    { "ERROR_ELEMENT_FIXED", 
      "Ph\u00E2\u0300n t\u01B0\u0309 {0} pha\u0309i co\u0301 gia\u0301 tri\u0323 c\u00F4\u0301 \u0111i\u0323nh: {1}" },
    { "WARNING_ELEMENT_TYPE_NULL", 
      "Ph\u00E2\u0300n t\u01B0\u0309 {0} \u0111\u01B0\u01A1\u0323c xa\u0301c \u0111i\u0323nh theo ng\u01B0\u0303 pha\u0301p nh\u01B0ng co\u0301 loa\u0323i r\u00F4\u0303ng" },
    { "ERROR_ATTRIBUTE_UNKNOWN", 
      "Thu\u00F4\u0323c ti\u0301nh {0} kh\u00F4ng \u0111\u01B0\u01A1\u0323c xa\u0301c \u0111i\u0323nh tr\u00EAn ph\u00E2\u0300n t\u01B0\u0309 {1}" },
    { "ERROR_ATTRIBUTE_SIMPLE_TYPE", 
      "Gia\u0301 tri\u0323 cu\u0309a thu\u00F4\u0323c ti\u0301nh {0} kh\u00F4ng thu\u00F4\u0323c loa\u0323i {1}" },
    { "ERROR_ATTRIBUTE_SIMPLE_TYPE_ANON", 
      "Gia\u0301 tri\u0323 cu\u0309a thu\u00F4\u0323c ti\u0301nh {0} kh\u00F4ng thu\u00F4\u0323c loa\u0323i \u0111\u01B0\u01A1\u0323c mong \u0111\u01A1\u0323i" },
    { "ERROR_ATTRIBUTE_MISSING", 
      "Ph\u00E2\u0300n t\u01B0\u0309 {1} thi\u00EA\u0301u thu\u00F4\u0323c ti\u0301nh b\u0103\u0301t bu\u00F4\u0323c {0}" },
    { "ERROR_ATTRIBUTE_FIXED",
      "Thu\u00F4\u0323c ti\u0301nh {0} pha\u0309i co\u0301 gia\u0301 tri\u0323 c\u00F4\u0301 \u0111i\u0323nh: {1}" },
    { "ERROR_ATTRIBUTE_UNEXPECTED", 
      "Thu\u00F4\u0323c ti\u0301nh {0} kh\u00F4ng \u0111\u01B0\u01A1\u0323c mong \u0111\u01A1\u0323i " },
    { "ERROR_ATTRIBUTES_MUTUALLY_EXCLUSIVE", 
      "Chi\u0309 co\u0301 th\u00EA\u0309 chi\u0309 \u0111i\u0323nh m\u00F4\u0323t trong ca\u0301c thu\u00F4\u0323c ti\u0301nh {0} va\u0300 {1} " },
    { "WARNING_ATTRIBUTE_TYPE_NULL", 
      "Thu\u00F4\u0323c ti\u0301nh {0} tr\u00EAn ph\u00E2\u0300n t\u01B0\u0309 {1} \u0111\u01B0\u01A1\u0323c xa\u0301c \u0111i\u0323nh theo ng\u01B0\u0303 pha\u0301p nh\u01B0ng co\u0301 loa\u0323i r\u00F4\u0303ng" },
    { "WARNING_ATTRIBUTE_UNKNOWN", 
      "Thu\u00F4\u0323c ti\u0301nh {0} kh\u00F4ng \u0111\u01B0\u01A1\u0323c xa\u0301c \u0111i\u0323nh tr\u00EAn ph\u00E2\u0300n t\u01B0\u0309 {1}" },
    { "WARNING_ATTRIBUTE_UNEXPECTED", 
      "Thu\u00F4\u0323c ti\u0301nh {0} kh\u00F4ng \u0111\u01B0\u01A1\u0323c mong \u0111\u01A1\u0323i" },
    { "ERROR_CHARACTER_DATA_NOT_ALLOWED", 
      "D\u01B0\u0303 li\u00EA\u0323u ky\u0301 t\u01B0\u0323 kh\u00F4ng \u0111\u01B0\u01A1\u0323c cho phe\u0301p trong ph\u00E2\u0300n t\u01B0\u0309 {0}" },
    { "ERROR_TOO_MANY", 
      "Ph\u00E2\u0300n t\u01B0\u0309 {0} kh\u00F4ng \u0111\u01B0\u01A1\u0323c cho phe\u0301p trong ph\u00E2\u0300n t\u01B0\u0309 cha nhi\u00EA\u0300u h\u01A1n {1} l\u00E2\u0300n" },
    { "ERROR_TOO_FEW", 
      "Ph\u00E2\u0300n t\u01B0\u0309 {0} pha\u0309i xu\u00E2\u0301t hi\u00EA\u0323n trong ph\u00E2\u0300n t\u01B0\u0309 cha i\u0301t nh\u00E2\u0301t {1} l\u00E2\u0300n" },
    { "ERROR_SEQUENCE", 
      "Ph\u00E2\u0300n t\u01B0\u0309 {0} kh\u00F4ng theo th\u01B0\u0301 t\u01B0\u0323 trong ph\u00E2\u0300n t\u01B0\u0309 cha {1}" },
    { "ERROR_UNIQUE_IN_FILE", 
      "Ma\u0303 tru\u0300ng l\u0103\u0323p \"{0}\", gia\u0301 tri\u0323 pha\u0309i la\u0300 duy nh\u00E2\u0301t trong ta\u0300i li\u00EA\u0323u" },
    { "ERROR_UNBOUND_IDREF", 
      "{0} kh\u00F4ng pha\u0309i la\u0300 tham chi\u00EA\u0301u h\u01A1\u0323p l\u00EA\u0323 \u0111\u00EA\u0301n ma\u0303 \u0111\u01B0\u01A1\u0323c xa\u0301c \u0111i\u0323nh trong ta\u0300i li\u00EA\u0323u" },
    { "UNIQUE_IDENTITY_CONSTRAINT_VIOLATION",
      "Gia\u0301 tri\u0323: \"{0}\" cho {1} {2} pha\u0309i la\u0300 duy nh\u00E2\u0301t trong pha\u0323m vi (container={3} selectExpr={4} fieldExpr={5})" },
    { "KEY_IDENTITY_CONSTRAINT_VIOLATION",
      "Gia\u0301 tri\u0323: \"{0}\" cho {1} {2} pha\u0309i la\u0300 duy nh\u00E2\u0301t trong pha\u0323m vi (container={3} selectExpr={4} fieldExpr={5})" },
    { "KEYREF_IDENTITY_CONSTRAINT_VIOLATION",
      "Gia\u0301 tri\u0323: \"{0}\" cho {1} {2} kh\u00F4ng pha\u0309i la\u0300 tham chi\u00EA\u0301u h\u01A1\u0323p l\u00EA\u0323 (container={3} selectExpr={4} fieldExpr={5} refer={6})"},
    { "KEYREF_KEY_IS_NULL_OR_BLANK",
      "Gia\u0301 tri\u0323 ma\u0303 cho {1} kh\u00F4ng \u0111\u01B0\u01A1\u0323c r\u00F4\u0303ng ho\u0103\u0323c tr\u00F4\u0301ng (container={3} selectExpr={4} fieldExpr={5})" },
    { "ERROR_DOCUMENT_HAS_NO_ROOT_ELEMENT",
      "Ta\u0300i li\u00EA\u0323u kh\u00F4ng co\u0301 ph\u00E2\u0300n t\u01B0\u0309 g\u00F4\u0301c" }
  };
  
  /** Grammar is unavailable. Gives the user a hint that validation is not possible. */
  public static final String WARNING_GRAMMAR_UNAVAILABLE = "WARNING_GRAMMAR_UNAVAILABLE";//NOI18N

  /** Grammar is unavailable for an absent namespace. Gives the user a hint that validation is not possible. */
  public static final String WARNING_ABSENT_NS_GRAMMAR_UNAVAILABLE = "WARNING_ABSENT_NS_GRAMMAR_UNAVAILABLE";//NOI18N

  /** Element has not been defined in the parent element. */
  public static final String ERROR_ELEMENT_UNKNOWN = "ERROR_ELEMENT_UNKNOWN";//NOI18N

  /** Element not expected. */
  public static final String ERROR_ELEMENT_UNEXPECTED = "ERROR_ELEMENT_UNEXPECTED";//NOI18N
  
  /** Element not expected (more details). */
  public static final String ERROR_ELEMENT_UNEXPECTED_DETAILED = "ERROR_ELEMENT_UNEXPECTED_DETAILED";//NOI18N  

  /** Element value does not match the required simple type. */
  public static final String ERROR_ELEMENT_SIMPLE_TYPE = "ERROR_ELEMENT_SIMPLE_TYPE";//NOI18N

  /** Element value does not match the required anonymous simple type. */
  public static final String ERROR_ELEMENT_SIMPLE_TYPE_ANON = "ERROR_ELEMENT_SIMPLE_TYPE_ANON";//NOI18N

  /** Mandatory child elements are missing. */
  public static final String ERROR_ELEMENT_MISSING = "ERROR_ELEMENT_MISSING";//NOI18N

  /** Mandatory child elements are missing; type is unspecified. */
  public static final String ERROR_ELEMENT_MISSING_UNSPECIFIED = "ERROR_ELEMENT_MISSING_UNSPECIFIED";//NOI18N
  
  /** Mandatory child elements are missing before a given child element. */
  public static final String ERROR_ELEMENT_MISSING_BEFORE = "ERROR_ELEMENT_MISSING_BEFORE";//NOI18N
  
  /** Mandatory child elements are missing before a given child element; type is unspecified. */
  public static final String ERROR_ELEMENT_MISSING_BEFORE_UNSPECIFIED = "ERROR_ELEMENT_MISSING_BEFORE_UNSPECIFIED";//NOI18N  

  /** Element is ambiguous. */
  public static final String ERROR_ELEMENT_AMBIGUOUS = "ERROR_ELEMENT_AMBIGUOUS";//NOI18N

  /** Element is not allowed in the parent element. */
  public static final String ERROR_ELEMENT_RESTRICTED = "ERROR_ELEMENT_RESTRICTED";//NOI18N
  
  /** Element value does not match the fixed value in the schema document. */
  public static final String ERROR_ELEMENT_FIXED = "ERROR_ELEMENT_FIXED";//NOI18N

  /** No type information available for the element. */
  public static final String WARNING_ELEMENT_TYPE_NULL = "WARNING_ELEMENT_TYPE_NULL";//NOI18N  

  /** Attribute has not been defined for the parent element. */
  public static final String ERROR_ATTRIBUTE_UNKNOWN = "ERROR_ATTRIBUTE_UNKNOWN";//NOI18N

  /** Attribute value does not match the required simple type. */
  public static final String ERROR_ATTRIBUTE_SIMPLE_TYPE = "ERROR_ATTRIBUTE_SIMPLE_TYPE";//NOI18N

  /** Attribute value does not match the required anonymous simple type. */
  public static final String ERROR_ATTRIBUTE_SIMPLE_TYPE_ANON = "ERROR_ATTRIBUTE_SIMPLE_TYPE_ANON";//NOI18N

  /** Mandatory attribute is missing. */
  public static final String ERROR_ATTRIBUTE_MISSING = "ERROR_ATTRIBUTE_MISSING";//NOI18N
  
  /** Attribute value does not match the fixed value in the schema document. */
  public static final String ERROR_ATTRIBUTE_FIXED = "ERROR_ATTRIBUTE_FIXED";//NOI18N

  /** Attribute is not expected. */
  public static final String ERROR_ATTRIBUTE_UNEXPECTED = "ERROR_ATTRIBUTE_UNEXPECTED";//NOI18N
  
  /** Specified attributes cannot be specified at the same time. */
  public static final String ERROR_ATTRIBUTES_MUTUALLY_EXCLUSIVE = "ERROR_ATTRIBUTES_MUTUALLY_EXCLUSIVE";//NOI18N  

  /** No type information available for the attribute. */
  public static final String WARNING_ATTRIBUTE_TYPE_NULL = "WARNING_ATTRIBUTE_TYPE_NULL";//NOI18N  

  /** Attribute has not been defined for the parent element. This is a warning, not an error. */
  public static final String WARNING_ATTRIBUTE_UNKNOWN = "WARNING_ATTRIBUTE_UNKNOWN";//NOI18N

  /** Attribute not expected. This is a warning, not an error. */
  public static final String WARNING_ATTRIBUTE_UNEXPECTED = "WARNING_ATTRIBUTE_UNEXPECTED";//NOI18N

  /** Character data is not allowed for a given element. */
  public static final String ERROR_CHARACTER_DATA_NOT_ALLOWED = "ERROR_CHARACTER_DATA_NOT_ALLOWED";//NOI18N

  /** Child element is allowed a fixed number of times. */
  public static final String ERROR_TOO_MANY = "ERROR_TOO_MANY";//NOI18N

  /** Child element is expected a fixed number of times. */
  public static final String ERROR_TOO_FEW = "ERROR_TOO_FEW";//NOI18N

  /** Child elements not in expected sequence. */
  public static final String ERROR_SEQUENCE = "ERROR_SEQUENCE";//NOI18N  

  /** ID value must be unique in the file. */
  public static final String ERROR_UNIQUE_IN_FILE = "ERROR_UNIQUE_IN_FILE";//NOI18N  

  /** IDREF must refer to a valid ID. */
  public static final String ERROR_UNBOUND_IDREF = "ERROR_UNBOUND_IDREF";//NOI18N  

  /** Message for unique identity constraint violation */
  public static final String UNIQUE_IDENTITY_CONSTRAINT_VIOLATION = "UNIQUE_IDENTITY_CONSTRAINT_VIOLATION";//NOI18N

  /** Message for key identity constraint violation */
  public static final String KEY_IDENTITY_CONSTRAINT_VIOLATION = "KEY_IDENTITY_CONSTRAINT_VIOLATION";//NOI18N

  /** Message for keyref identity constraint violation */
  public static final String KEYREF_IDENTITY_CONSTRAINT_VIOLATION = "KEYREF_IDENTITY_CONSTRAINT_VIOLATION";//NOI18N

  /** Message for keyref where key is null or blank*/
  public static final String KEYREF_KEY_IS_NULL_OR_BLANK = "KEYREF_KEY_IS_NULL_OR_BLANK";//NOI18N

  /** XML Document is missing a required root element */
  public static final String ERROR_DOCUMENT_HAS_NO_ROOT_ELEMENT = "ERROR_DOCUMENT_HAS_NO_ROOT_ELEMENT"; //NOI18N  
}
