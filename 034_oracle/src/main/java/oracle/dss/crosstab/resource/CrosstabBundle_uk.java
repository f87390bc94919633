/*
 * Supplies Ukrainian crosstab text as key and pattern pairs that ResourceBundle lookups read
 * through getContents.
 */
package oracle.dss.crosstab.resource;

import java.util.ListResourceBundle;

/** Localized strings for the crosstab */

public class CrosstabBundle_uk extends ListResourceBundle
{

    /**
     * Handle values wrap {0} in escaped double quotes, so the filled-in name appears quoted; the
     * backslashes belong to Java, not the text.
     */
    static final Object[][] resources = {
      { "AccessibleNameForTable", "\u0441\u0442\u043E\u0432\u043F\u0435\u0446\u044C: {0}, \u0440\u044F\u0434\u043E\u043A: {1}, \u0437\u043D\u0430\u0447\u0435\u043D\u043D\u044F \u043A\u043B\u0456\u0442\u0438\u043D\u043A\u0438: {2}" },

      { "Column Handle for", "\u041C\u0430\u0440\u043A\u0435\u0440 \u0441\u0442\u043E\u0432\u043F\u0446\u044F \u0434\u043B\u044F \"{0}\"" },
      { "Row Handle for", "\u041C\u0430\u0440\u043A\u0435\u0440 \u0440\u044F\u0434\u043A\u0430 \u0434\u043B\u044F \"{0}\"" },
      { "Pivot Handle for", "\u041C\u0430\u0440\u043A\u0435\u0440 \u0437\u0432\u0435\u0434\u0435\u043D\u043D\u044F \u0434\u043B\u044F \"{0}\"" },

      { "toolbarformat", "\u0424\u043E\u0440\u043C\u0430\u0442 \u0432\u0438\u0434\u0456\u043B\u0435\u043D\u043D\u044F {0}" },

    };


    /**
     * ListResourceBundle reads this array once, on the first lookup, and builds its key map from
     * it.
     */
    protected Object[][] getContents()
    {
      return( resources );
    }

}
