/*
 * Supplies Java's resource lookup with a fixed table for the Ukrainian locale, chosen by the _uk
 * class name suffix. The table maps two English message keys about Mergeable objects to localized
 * text that begins with a DVT code. ListResourceBundle reads the table through getContents, and
 * lookups use the English text as the key.
 */
package oracle.dss.rules.resource;

import java.util.ListResourceBundle;

/**
 * Defines Ukrainian resources for the oracle.dss.rules package.
 */
public class RuleBundle_uk extends ListResourceBundle
{
  // -------- send the list of objects to the super class --------------
  static final Object[][] resources =
  {
   {
     "No Mergeable provided",
     "DVT-3000. \u041d\u0435 \u043d\u0430\u0434\u0430\u043d\u043e \u043e\u0431'\u0454\u043a\u0442, \u043f\u0440\u0438\u0434\u0430\u0442\u043d\u0438\u0439 \u0434\u043b\u044f \u043e\u0431'\u0454\u0434\u043d\u0430\u043d\u043d\u044f."       // 3000
   },

   {
     "Attempt to call merge(Mergeable) on an incompatible Mergeable class.",
     "DVT-3001: \u0441\u043f\u0440\u043e\u0431\u0430 \u0432\u0438\u043a\u043b\u0438\u043a\u0430\u0442\u0438 merge(Mergeable) \u0434\u043b\u044f \u043d\u0435\u0441\u0443\u043c\u0456\u0441\u043d\u043e\u0433\u043e \u043a\u043b\u0430\u0441\u0443, \u0449\u043e \u043f\u0456\u0434\u0442\u0440\u0438\u043c\u0443\u0454 \u043e\u0431'\u0454\u0434\u043d\u0430\u043d\u043d\u044f"       // 3001
   }
  };

  /////////////////////////////////////////////////////////////////////
  // Methods
  /////////////////////////////////////////////////////////////////////

    /**
     * @return The lookup table for resources.
     */
    @Override
    protected Object[][] getContents()
    {
        // Returns the static array itself. ListResourceBundle turns its key/value rows into its
        // lookup map.
        return resources;
    }
}
