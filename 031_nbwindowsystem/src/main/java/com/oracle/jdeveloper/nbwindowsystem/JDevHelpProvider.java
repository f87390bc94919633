/*
 * Shows NetBeans help requests in the IDE help system by help id, always reporting success.
 */
package com.oracle.jdeveloper.nbwindowsystem;

import oracle.ide.help.HelpSystem;

import org.openide.util.HelpCtx;

public class JDevHelpProvider implements HelpCtx.Displayer {
    @Override
    public boolean display(HelpCtx help) {
        HelpSystem.getHelpSystem().goTo(help.getHelpID());
        return true; 
    }
}
