package oracle.dss.crosstab.resource;

import java.util.ListResourceBundle;

/** Localized strings for the crosstab */

public class CrosstabBundle_lv extends ListResourceBundle
{

  /**
   * This translation names rows before columns, so {1} appears before {0}; arguments
   * are still passed by index. The trailing comma is legal.
   */
  static final Object[][] resources = {
    { "AccessibleNameForTable", "{1}. rinda, {0}. kolonna, \u0161\u016bnas v\u0113rt\u012Bba {2}" },
      
    { "Column Handle for", "Kolonnas turis atbilsto\u0161i {0}" },
    { "Row Handle for", "Rindas turis atbilsto\u0161i {0}" },
    { "Pivot Handle for", "Rakurstabulas turis atbilsto\u0161i {0}" },

    { "toolbarformat", "Atlases form\u0101ts {0}" },
  };

  /**
   * Returns the shared static array itself, not a copy.
   */
  protected Object[][] getContents()
  {
    return( resources );
  }

}
