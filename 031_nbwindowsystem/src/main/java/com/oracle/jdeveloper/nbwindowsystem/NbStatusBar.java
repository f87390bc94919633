/*
 * Supplies the main window's status bar component as the status line element, fetching it anew on
 * each call.
 */
package com.oracle.jdeveloper.nbwindowsystem;

import java.awt.Component;

import javax.swing.JComponent;

import org.openide.awt.StatusLineElementProvider;

public final class NbStatusBar implements StatusLineElementProvider {
    @Override
    public Component getStatusLineElement() {
        JComponent c = NbMainWindow.getStatusBarStatic().getGUI();
        return c;
    }
    
}
