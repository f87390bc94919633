/*
 * Supplies Vietnamese crosstab text as key and pattern pairs that ResourceBundle lookups read
 * through getContents.
 */
package oracle.dss.crosstab.resource;

import java.util.ListResourceBundle;

/** Localized strings for the crosstab */

public class CrosstabBundle_vi extends ListResourceBundle
{

  /**
   * Accents are written as combining marks after base letters, not precomposed characters, so
   * String.equals sees these values as different from precomposed text unless both are normalized.
   */
  static final Object[][] resources = {
    { "AccessibleNameForTable", "gia\u0301 tri\u0323 \u00f4 cu\u0309a c\u00f4\u0323t {0} ha\u0300ng {1} la\u0300 {2}" }
    ,

    { "Column Handle for", "D\u00e2\u0301u hi\u00ea\u0323u \u0111i\u00ea\u0300u khi\u00ea\u0309n c\u00f4\u0323t cho {0}" }
    ,
    { "Row Handle for", "D\u00e2\u0301u hi\u00ea\u0323u \u0111i\u00ea\u0300u khi\u00ea\u0309n ha\u0300ng cho {0}" }
    ,
    { "Pivot Handle for", "D\u00e2\u0301u hi\u00ea\u0323u \u0111i\u00ea\u0300u khi\u00ea\u0309n ba\u0309ng tru\u0323 cho {0}" }
    ,

    { "toolbarformat", "\u0110i\u0323nh da\u0323ng l\u01b0\u0323a cho\u0323n {0}" },

  };

  protected Object[][] getContents()
  {
    return( resources );
  }

}
