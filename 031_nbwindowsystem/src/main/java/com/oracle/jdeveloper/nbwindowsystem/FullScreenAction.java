package com.oracle.jdeveloper.nbwindowsystem;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Action;

import oracle.ide.Ide;
import oracle.ide.view.View;

import org.netbeans.core.windows.view.ui.MainWindow;

/**
 * Toggles the main window's full-screen mode and restores the toolbar's visibility on exit.
 */
public final class FullScreenAction implements ActionListener {

    private boolean mainToolbarState;

    @Override
    public void actionPerformed(ActionEvent e) {

        // Only the IDE's full-screen action command is handled. Other events are ignored.
        if (e.getSource() instanceof Action && "oracle.ide.docking.FullScreenAction".equals(e.getActionCommand())) {
            MainWindow mainWindow = MainWindow.getInstance();
            //On exiting fullscreen mode, ToolBar visibility state changes.
            //Remembering it to restore on exit.
            if (mainWindow.isFullScreenMode()) { //about to leave fullscreen, save the current state
                // The state must be read before leaving full screen, because the switch changes
                // toolbar visibility.
                mainToolbarState = Ide.getToolbar().isVisible();
            }
            mainWindow.setFullScreenMode(!mainWindow.isFullScreenMode());
            Action action = (Action) e.getSource();
            // Keeps the action's "Check" value in step with the real mode after the toggle.
            action.putValue("Check", mainWindow.isFullScreenMode());
            //on exiting fullscreen, set the toolbar back to the saved state
            if (!mainWindow.isFullScreenMode()) {
                View mainWindowView = Ide.getMainWindow().getIdeMainWindowView();
                mainWindowView.setToolbarVisible(mainToolbarState);
            }
        }
    }
}
