package oracle.dss.rules.resource;

import java.util.ListResourceBundle;

/**
 * Defines Croatian resources for the oracle.dss.rules package.
 */
public class RuleBundle_hr extends ListResourceBundle
{
  // -------- send the list of objects to the super class --------------
  static final Object[][] resources =
  {
   {
     "No Mergeable provided",
     "DVT-3000 Nije definiran nijedan objekt koji se mo\u017ee spojiti."       // 3000
   },

   {
     "Attempt to call merge(Mergeable) on an incompatible Mergeable class.",
     "DVT-3001 Poku\u0161aj pozivanja merge(Mergeable) za Mergeable klasu koja nije kompatibilna"       // 3001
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
