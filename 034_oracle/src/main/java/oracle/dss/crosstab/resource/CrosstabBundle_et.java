/*
 * Supplies Estonian crosstab text as key and pattern pairs, handed to ResourceBundle lookups
 * through getContents.
 */
package oracle.dss.crosstab.resource;

import java.util.ListResourceBundle;

/** Localized strings for the crosstab */

public class CrosstabBundle_et extends ListResourceBundle
{

  /**
   * Keys match exactly, spaces included, and {0} to {2} are filled by argument index.
   */
  static final Object[][] resources = {
    { "AccessibleNameForTable", "veeru {0} rea {1} lahtri v\u00E4\u00E4rtus {2}" }
    ,

    { "Column Handle for", "\u00DCksuse {0} veerupide" }
    ,
    { "Row Handle for", "\u00DCksuse {0} reapide" }
    ,
    { "Pivot Handle for", "\u00DCksuse {0} liigendi pide" }
    ,

    { "toolbarformat", "Valikuvorming {0}" },

  };

  protected Object[][] getContents()
  {
    return( resources );
  }

}
