/*
 * Supplies Croatian crosstab text as key and pattern pairs that ResourceBundle lookups read
 * through getContents.
 */
package oracle.dss.crosstab.resource;

import java.util.ListResourceBundle;

/** Localized strings for the crosstab */

public class CrosstabBundle_hr extends ListResourceBundle
{

  /**
   * The trailing comma after the last pair is legal Java and adds no empty row.
   */
  static final Object[][] resources = {
    { "AccessibleNameForTable", "stupac {0}, redak {1}, vrijednost \u0107elije {2}" }
    ,

    { "Column Handle for", "Hvati\u0161te stupca za {0}" }
    ,
    { "Row Handle for", "Hvati\u0161te retka za {0}" }
    ,
    { "Pivot Handle for", "Hvati\u0161te zaokretne tablice za {0}" }
    ,

    { "toolbarformat", "Format odabira {0}" },
      
  };

  protected Object[][] getContents()
  {
    return( resources );
  }

}
