/*
 * Returns localized strings for two action names, each fetched by key from the resource bundle
 * tied to this class.
 */
package com.oracle.jdeveloper.nbwindowsystem;

import org.openide.util.NbBundle;

class Bundle {
    private void Bundle(){}
    
    
  static String CTL_FullScreenMessageAction() {
    return NbBundle.getMessage(Bundle.class, "CTL_FullScreenMessageAction");
  }
  static String CTL_ResetWindowsAction() {
    return NbBundle.getMessage(Bundle.class, "CTL_ResetWindowsAction");
  }
}
