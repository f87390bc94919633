package oracle.dss.rules.resource;

import java.util.ListResourceBundle;

/**
 * Defines Latvian resources for the oracle.dss.rules package.
 */
public class RuleBundle_lv extends ListResourceBundle
{
  // -------- send the list of objects to the super class --------------
  static final Object[][] resources =
  {
     {
       "No Mergeable provided",
       "DVT-3000 Nav nor\u0101d\u012bts sapludin\u0101ms objekts."
     },

     {
       "Attempt to call merge(Mergeable) on an incompatible Mergeable class.",
       "DVT-3001 M\u0113\u0123in\u0101jums izsaukt merge(Mergeable) ar nesader\u012bgu Mergeable klasi"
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
        // The keys are the English message texts and must match the other RuleBundle locales
        // exactly. This returns the shared static array itself, so callers must not change it.
        return resources;
    }
}
