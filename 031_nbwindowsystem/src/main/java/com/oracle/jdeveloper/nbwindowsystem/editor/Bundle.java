/*
 * Returns the localized CTL_EditorMessageAction text, looked up through NbBundle relative to this
 * class.
 */
package com.oracle.jdeveloper.nbwindowsystem.editor;

import org.openide.util.NbBundle;

class Bundle {

    static String CTL_EditorMessageAction() {
        return NbBundle.getMessage(Bundle.class, "CTL_EditorMessageAction");
    }

    private void Bundle() {
    }
}
