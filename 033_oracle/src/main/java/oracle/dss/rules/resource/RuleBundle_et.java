package oracle.dss.rules.resource;

import java.util.ListResourceBundle;

/**
 * Defines Estonian resources for the oracle.dss.rules package.
 */
public class RuleBundle_et extends ListResourceBundle
{
  // -------- send the list of objects to the super class --------------
  static final Object[][] resources =
  {
     {
       "No Mergeable provided",
       "DVT-3000 \u00dchendatavaid objekte pole antud."
     },

     {
       "Attempt to call merge(Mergeable) on an incompatible Mergeable class.",
       "DVT-3001 katse kutsuda merge(Mergeable) mitte\u00fchilduvale \u00fchendatavale klassile"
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
        // exactly, or lookup falls back to another locale. This returns the shared static array
        // itself, so any change to it reaches every later lookup.
        return resources;
    }
}
