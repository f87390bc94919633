/*
 * Supplies Vietnamese strings for the bundle family that XmlErrorLog loads by base name with the
 * default locale, so ResourceBundle lookup chooses this class when that locale is Vietnamese. The
 * contents table pairs each key with a localized pattern or label, and getContents hands it to
 * ListResourceBundle, which builds its lookup from it. The public constants repeat every key so
 * callers can name entries without retyping literals. The ERROR_LOG pattern takes four
 * MessageFormat arguments: severity label, line, column and message text.
 */
package oracle.bali.xml.grammar.schema.error.resource;

import java.util.ListResourceBundle;

/**
 * Extends ListResourceBundle and provides Vietnamese localization resources.
 *
 */
public class ErrorBundle_vi
extends ListResourceBundle
{
  /** The content of this resource bundle. */
  static final Object[][] contents = 
    {
      { "ERROR_LOG", "[{0}]: Do\u0300ng {1,number}, C\u00f4\u0323t {2,number}: {3}" }, 
        { "ERROR_LOG_WARNING", "Ca\u0309nh ba\u0301o" },
        { "ERROR_LOG_ERROR", "L\u00f4\u0303i" },
        { "ERROR_LOG_FATAL_ERROR", "L\u00f4\u0303i nghi\u00eam tro\u0323ng" }, 
        { "SIMPLETYPE_VALIDATION_NAME", "Gia\u0301 tri\u0323 pha\u0309i la\u0300 T\u00ean XML h\u01a1\u0323p l\u00ea\u0323. Ky\u0301 t\u01b0\u0323 \u0111\u00e2\u0300u ti\u00ean pha\u0309i la\u0300 ch\u01b0\u0303 ca\u0301i, d\u00e2\u0301u ga\u0323ch d\u01b0\u01a1\u0301i ho\u0103\u0323c d\u00e2\u0301u ch\u00e2\u0301m ph\u00e2\u0309y. Ti\u00ea\u0301p theo \u0111o\u0301 co\u0301 th\u00ea\u0309 la\u0300 b\u00e2\u0301t ky\u0300 s\u00f4\u0301 l\u01b0\u01a1\u0323ng ch\u01b0\u0303 ca\u0301i, ch\u01b0\u0303 s\u00f4\u0301 ho\u0103\u0323c d\u00e2\u0301u ch\u00e2\u0301m, ne\u0301t ga\u0323ch, d\u00e2\u0301u ga\u0323ch d\u01b0\u01a1\u0301i va\u0300 d\u00e2\u0301u ch\u00e2\u0301m ph\u00e2\u0309y.\n " },
        { "SIMPLETYPE_VALIDATION_TYPE", "Gia\u0301 tri\u0323 pha\u0309i thu\u00f4\u0323c loa\u0323i sau:" },
        { "SIMPLETYPE_VALIDATION_UNION_TYPES", "Gia\u0301 tri\u0323 pha\u0309i la\u0300 m\u00f4\u0323t trong ca\u0301c loa\u0323i sau:" },
        { "SIMPLETYPE_VALIDATION_FACETS", "Co\u0301 ca\u0301c ra\u0300ng bu\u00f4\u0323c sau:" },
        { "SIMPLETYPE_TYPE_ANONYMOUS", "\u00e2\u0309n danh" }, 
        { "SIMPLETYPE_TYPE_NAME", "T\u00ean loa\u0323i:" }, 
        { "SIMPLETYPE_TYPE_BASE", "Lo\u1ea1i c\u01a1 s\u1edf:" }, 
        { "SIMPLETYPE_TYPE_PRIMITIVE", "Loa\u0323i g\u00f4\u0301c:" },
        { "SIMPLETYPE_FACET_LENGTH", "\u0111\u00f4\u0323 da\u0300i:" }, 
        { "SIMPLETYPE_FACET_MINLENGTH", "\u0111\u00f4\u0323 da\u0300i t\u00f4\u0301i thi\u00ea\u0309u:" }, 
        { "SIMPLETYPE_FACET_MAXLENGTH", "\u0111\u00f4\u0323 da\u0300i t\u00f4\u0301i \u0111a:" }, 
        { "SIMPLETYPE_FACET_PATTERN", "\u0111\u00f4\u0301i chi\u00ea\u0301u m\u00e2\u0303u:" }, 
        { "SIMPLETYPE_FACET_ENUMERATION", "\u0111\u00f4\u0301i chi\u00ea\u0301u m\u00f4\u0323t trong ca\u0301c gia\u0301 tri\u0323 sau:" }, 
        { "SIMPLETYPE_FACET_MININCLUSIVE", "l\u01a1\u0301n h\u01a1n ho\u0103\u0323c b\u0103\u0300ng:" },
        { "SIMPLETYPE_FACET_MINEXCLUSIVE", "l\u01a1\u0301n h\u01a1n:" },
        { "SIMPLETYPE_FACET_MAXINCLUSIVE", "nho\u0309 h\u01a1n ho\u0103\u0323c b\u0103\u0300ng:" },
        { "SIMPLETYPE_FACET_MAXEXCLUSIVE", "nho\u0309 h\u01a1n:" },
        { "SIMPLETYPE_FACET_TOTAL_DIGITS", "s\u00f4\u0301 l\u01b0\u01a1\u0323ng ch\u01b0\u0303 s\u00f4\u0301 nho\u0309 h\u01a1n ho\u0103\u0323c b\u0103\u0300ng:" },
        { "SIMPLETYPE_FACET_FRACTION_DIGITS", "s\u00f4\u0301 l\u01b0\u01a1\u0323ng ch\u01b0\u0303 s\u00f4\u0301 th\u00e2\u0323p ph\u00e2n nho\u0309 h\u01a1n ho\u0103\u0323c b\u0103\u0300ng:" }
    };

  /***
   * Override of ListResourceBundle method
   */
   public Object[][] getContents() 
   {
     // Returns the shared static array itself, not a copy. ListResourceBundle reads it once when
     // building its lookup, so later edits to the array do not reach lookups already built, and a
     // key listed twice lets the later row win.
     return contents;
   }

  // public string identifiers for each key   
  public static final String ERROR_LOG = "ERROR_LOG";
  /**
   * These three labels fill argument {0} of ERROR_LOG: XmlErrorLog picks WARNING for type 2, ERROR
   * for type 1 and FATAL_ERROR for type 0. Any other type leaves the key null, so the lookup
   * throws and the label becomes XmlErrorLog's "Key not found" text.
   */
  public static final String ERROR_LOG_WARNING = "ERROR_LOG_WARNING";
  public static final String ERROR_LOG_ERROR = "ERROR_LOG_ERROR";
  public static final String ERROR_LOG_FATAL_ERROR = "ERROR_LOG_FATAL_ERROR";   
  
  // public string identifiers for each key
  public static final String SIMPLETYPE_VALIDATION_NAME = "SIMPLETYPE_VALIDATION_NAME";      
  /**
   * XmlErrorLog reads none of the SIMPLETYPE keys. Each constant's value equals its name, so
   * looking up through the constant or the literal in contents reaches the same row. Renaming one
   * side alone makes getString throw MissingResourceException. The VALIDATION_NAME row ends in a
   * newline and a space, which carry into any text built from it.
   */
  public static final String SIMPLETYPE_VALIDATION_TYPE = "SIMPLETYPE_VALIDATION_TYPE";            
  public static final String SIMPLETYPE_VALIDATION_UNION_TYPES = "SIMPLETYPE_VALIDATION_UNION_TYPES";                  
  public static final String SIMPLETYPE_VALIDATION_FACETS = "SIMPLETYPE_VALIDATION_FACETS";                        
  public static final String SIMPLETYPE_TYPE_ANONYMOUS = "SIMPLETYPE_TYPE_ANONYMOUS";                              
  public static final String SIMPLETYPE_TYPE_NAME = "SIMPLETYPE_TYPE_NAME";                                    
  public static final String SIMPLETYPE_TYPE_BASE = "SIMPLETYPE_TYPE_BASE";                                    
  public static final String SIMPLETYPE_TYPE_PRIMITIVE = "SIMPLETYPE_TYPE_PRIMITIVE";                             
  /**
   * Every facet row in contents ends with a colon, as do the type-name, base and primitive rows,
   * so a value appended after the label reads as label then value.
   */
  public static final String SIMPLETYPE_FACET_LENGTH = "SIMPLETYPE_FACET_LENGTH";                               
  public static final String SIMPLETYPE_FACET_MINLENGTH = "SIMPLETYPE_FACET_MINLENGTH";                           
  public static final String SIMPLETYPE_FACET_MAXLENGTH = "SIMPLETYPE_FACET_MAXLENGTH";                           
  public static final String SIMPLETYPE_FACET_PATTERN = "SIMPLETYPE_FACET_PATTERN";                             
  public static final String SIMPLETYPE_FACET_ENUMERATION = "SIMPLETYPE_FACET_ENUMERATION";                         
  public static final String SIMPLETYPE_FACET_MININCLUSIVE = "SIMPLETYPE_FACET_MININCLUSIVE";                        
  public static final String SIMPLETYPE_FACET_MINEXCLUSIVE = "SIMPLETYPE_FACET_MINEXCLUSIVE";                        
  public static final String SIMPLETYPE_FACET_MAXINCLUSIVE = "SIMPLETYPE_FACET_MAXINCLUSIVE";                        
  public static final String SIMPLETYPE_FACET_MAXEXCLUSIVE = "SIMPLETYPE_FACET_MAXEXCLUSIVE";                        
  public static final String SIMPLETYPE_FACET_TOTAL_DIGITS = "SIMPLETYPE_FACET_TOTAL_DIGITS";                          
  /**
   * Adding a key needs a row in contents; a constant here adds nothing to the bundle by itself and
   * only gives callers a name for the literal.
   */
  public static final String SIMPLETYPE_FACET_FRACTION_DIGITS = "SIMPLETYPE_FACET_FRACTION_DIGITS";      
}
