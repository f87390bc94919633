package oracle.dss.rules.resource;

import java.util.ListResourceBundle;

/**
 * Defines Lithuanian resources for the oracle.dss.rules package.
 */
public class RuleBundle_lt extends ListResourceBundle
{
  // -------- send the list of objects to the super class --------------
  static final Object[][] resources =
  {
     {
       "No Mergeable provided",
       "DVT-3000 Nepateiktas joks objektas, kur\u012f b\u016bt\u0173 galima sujungti."
     },

     {
       "Attempt to call merge(Mergeable) on an incompatible Mergeable class.",
       "DVT-3001 bandymas i\u0161kviesti merge(Mergeable) nesuderinamoje sujungiamoje klas\u0117je"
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
