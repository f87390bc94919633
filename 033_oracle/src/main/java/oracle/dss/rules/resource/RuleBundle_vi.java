package oracle.dss.rules.resource;

import java.util.ListResourceBundle;

/**
 * Defines Vietnamese resources for the oracle.dss.rules package.
 */
public class RuleBundle_vi extends ListResourceBundle
{
  // -------- send the list of objects to the super class --------------
  static final Object[][] resources =
  {
     {
       "No Mergeable provided",
       "DVT-3000 Kh\u00f4ng co\u0301 \u0111\u00f4\u0301i t\u01b0\u01a1\u0323ng Co\u0301 th\u00ea\u0309 h\u01a1\u0323p nh\u00e2\u0301t na\u0300o \u0111\u01b0\u01a1\u0323c cung c\u00e2\u0301p."
     },

     {
       "Attempt to call merge(Mergeable) on an incompatible Mergeable class.",
       "DVT-3001 c\u00f4\u0301 g\u0103\u0301ng go\u0323i l\u00ea\u0323nh h\u01a1\u0323p nh\u00e2\u0301t (Co\u0301 th\u00ea\u0309 h\u01a1\u0323p nh\u00e2\u0301t) tr\u00ean m\u00f4\u0323t l\u01a1\u0301p Co\u0301 th\u00ea\u0309 h\u01a1\u0323p nh\u00e2\u0301t kh\u00f4ng t\u01b0\u01a1ng thi\u0301ch"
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
        // exactly, or lookup falls back to another locale. Only the values are translated. This
        // returns the shared static array itself, so callers must not change it.
        return resources;
    }
}
