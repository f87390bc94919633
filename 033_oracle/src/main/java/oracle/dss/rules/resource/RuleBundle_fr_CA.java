package oracle.dss.rules.resource;

import java.util.ListResourceBundle;

/**
 * Defines CANADIAN FRENCH resources for the oracle.dss.rules package.
 */
public class RuleBundle_fr_CA extends ListResourceBundle
{
  // -------- send the list of objects to the super class --------------
  static final Object[][] resources =
  {
   {
     "No Mergeable provided",
     "DVT-3000 Aucun objet fusionnable indiqu\u00e9."       // 3000
   },

   {
     "Attempt to call merge(Mergeable) on an incompatible Mergeable class.",
     "DVT-3001 tentative d'appel de fusion sur une classe fusionnable incompatible"       // 3001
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
