/*
 * Resets the IDE window layout to its defaults. It first records the open components and the
 * editor containers in every mode, closes non-editor views and hides the main window. On a later
 * event-queue turn it deletes saved window-system files, reloads the window system and dock
 * layouts, and puts the recorded editors back. It then reconciles registry open and close
 * notifications against the state before the reset. Finally it repaints and reactivates the editor
 * that was selected.
 */
package com.oracle.jdeveloper.nbwindowsystem;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

import oracle.ide.layout.Layout;
import oracle.ide.layout.LayoutResetEvent;
import oracle.ide.layout.LayoutResetListener;
import oracle.ide.layout.Layouts;

import org.netbeans.core.windows.ModeImpl;
import org.netbeans.core.windows.PersistenceHandler;
import org.netbeans.core.windows.RegistryImpl;
import org.netbeans.core.windows.WindowManagerImpl;
import org.netbeans.core.windows.WindowSystemImpl;
import org.netbeans.core.windows.persistence.PersistenceManager;
import org.netbeans.core.windows.view.ui.MainWindow;
import org.openide.ErrorManager;
import org.openide.filesystems.FileObject;
import org.openide.util.Lookup;
import org.openide.windows.TopComponent;

public final class ResetWindowsAction implements ActionListener {
    public ResetWindowsAction() {
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // The event is built now from the layout active at click time, and is handed to the reset
        // listeners only after the window system has been reloaded.
        final LayoutResetEvent event = new LayoutResetEvent(Layouts.getLayouts().getActiveLayout());
        // Only the default WindowSystemImpl supports this; any other implementation gets a log
        // entry and nothing is changed.
        final WindowSystemImpl ws = Lookup.getDefault().lookup(WindowSystemImpl.class);
        if (null == ws) {
            Logger.getLogger(ResetWindowsAction.class.getName()).log(Level.INFO,
                                                                     "Reset Windows action does not support custom WindowSystem implementations.");
            return;
        }
        final WindowManagerImpl wm = WindowManagerImpl.getInstance();
        MainWindow.getInstance().setFullScreenMode(false);
        wm.getMainWindow().setExtendedState(Frame.NORMAL);
        // A copy, not a live view, so that it still holds the pre-reset set when it is compared
        // with the registry after reloading.
        Set <TopComponent> openedBefore = new HashSet <TopComponent> (wm.getRegistry().getOpened());
        // Editors are gathered from every mode before views are closed and the model is reset,
        // because the reset discards the mode contents that would otherwise let them be found.
        List <NbEditorContainer> editors = new ArrayList<NbEditorContainer>();
        for (ModeImpl mode: wm.getModes()) {
            for (TopComponent tc: mode.getTopComponents()) {
                if (tc instanceof NbEditorContainer) {
                    editors.add((NbEditorContainer)tc);
                }
            }
        }
        wm.closeNonEditorViews();
        wm.getMainWindow().setVisible(false);
        // Cache this, as when re-opening we loose the editor mode reference..
        final TopComponent activeEditor = wm.getArbitrarySelectedEditorTopComponent();
        wm.deselectEditorTopComponents();
        // Deferred to a later event-queue turn, so it runs after the window has been hidden and
        // the editors deselected.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                try {
                    FileObject rootFolder = PersistenceManager.getDefault().getRootLocalFolder();
                    // Everything under the local root folder is deleted except the child named
                    // "Components". An IOException stops further deletions but is only logged, and
                    // the reset goes on.
                    if (null != rootFolder) {
                        for(FileObject fo : rootFolder.getChildren()) {
                            if (!"Components".equals(fo.getName())) {
                                fo.delete();
                            }
                        }
                    }
                } catch (IOException ioE) {
                    ErrorManager.getDefault().notify(ErrorManager.INFORMATIONAL, ioE);
                }
                ws.hide();
                NbDockStation dockStation = (NbDockStation) NbDockStation.getDockStation();
                // The current task and editor layouts are read before closeLayouts so that they
                // can be reloaded once the dock station has been reset.
                Layout taskLayout = dockStation.getCurrentTaskLayout();
                Layout editorLayout = dockStation.getCurrentEditorLayout();
                dockStation.closeLayouts();
                // Model, persistence manager and handler are all cleared before load, so load
                // starts from the reset state.
                WindowManagerImpl.getInstance().resetModel();
                PersistenceManager.getDefault().reset();
                PersistenceHandler.getDefault().clear();
                ws.load();
                dockStation.reset();
                // Listeners run after load and reset but before the saved layouts are applied.
                for (LayoutResetListener l : Layouts.getLayouts().layoutResetListeners()) {
                    l.beforeLayoutActivation(event);
                } // for
                if (null != taskLayout) {
                    dockStation.loadLayout(taskLayout);
                }
                if (null != editorLayout) {
                    dockStation.loadLayout(editorLayout);
                }
                ws.show();
                // Fallback mode for editors whose own mode no longer exists.
                ModeImpl editorMode = (ModeImpl)wm.findMode("editor");
                for (NbEditorContainer editor: editors) {
                    ModeImpl mode = (ModeImpl)wm.findMode(editor);
                    if (null == mode) {
                        mode = editorMode;
                    }
                    // An editor with no mode at all stays in openedBefore and can be reported
                    // closed below. One without a tab group is not re-added, but it is still
                    // dropped from openedBefore.
                    if (null != mode) {
                        if (editor.getTabGroup() != null) {
                            mode.addOpenedTopComponentNoNotify(editor);
                        }
                        openedBefore.remove(editor);
                    }
                }
                Set <TopComponent> openedAfter = wm.getRegistry().getOpened();
                // What remains is closed during the reset. For example, before {A, B, E}, editor E
                // removed above, after {A}: only B is reported closed.
                openedBefore.removeAll(openedAfter);
                for (TopComponent tc: openedBefore) {
                    wm.notifyTopComponentClosed(tc);
                }
                RegistryImpl reg = (RegistryImpl)TopComponent.getRegistry();
                for (TopComponent tc: openedAfter) {
                    reg.topComponentOpened(tc);
                }
                // Add the editors to the registry.
                for (TopComponent tc: editors) {
                    reg.topComponentOpened(tc);
                }
                NbEditorManager.getInstance().reset();
                NbWindowSystemFS.getDefault().removeAllClonedDockables();
                // Queued behind the current work so the repaint sees the rebuilt window.
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        Frame mainWindow = wm.getMainWindow();
                        mainWindow.invalidate();
                        mainWindow.repaint();
                    }
                });
                // Reactivated only if it survived the reset, queued after the repaint.
                if (null != activeEditor && activeEditor.isOpened()) {
                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            activeEditor.requestActive();
                        }
                    });
                }
            }
        });
    }
}
