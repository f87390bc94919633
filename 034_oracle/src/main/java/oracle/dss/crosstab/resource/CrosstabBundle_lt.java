/*
 * Supplies Lithuanian crosstab text as key and pattern pairs that ResourceBundle lookups read
 * through getContents.
 */
package oracle.dss.crosstab.resource;

import java.util.ListResourceBundle;

/** Localized strings for the crosstab */

public class CrosstabBundle_lt extends ListResourceBundle
{

  /**
   * Here {0} opens the handle values, yet it still takes the first argument, since placeholders
   * bind by index, not by position in the text.
   */
  static final Object[][] resources = {
    { "AccessibleNameForTable", "{0} stulpelio {1} eilut\u0117s langelio reik\u0161m\u0117 {2}" }
    ,

    { "Column Handle for", "{0} stulpelio loginis numeris" }
    ,
    { "Row Handle for", "{0} eilut\u0117s loginis numeris" }
    ,
    { "Pivot Handle for", "{0} suvestin\u0117s lentel\u0117s loginis numeris" }
    ,

    { "toolbarformat", "Pasirinkimo formatas {0}" },

  };

  protected Object[][] getContents()
  {
    return( resources );
  }

}
