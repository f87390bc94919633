/*
 * Makes status bar progress bars open the task progress window on a double-click, and supplies a
 * controller that opens the same window for the TaskProgress.Show command. initialize attaches a
 * container listener to each current direct child of the status bar GUI. Whenever a JProgressBar
 * is later added to one of those children, a shared mouse listener is attached to it. Both paths
 * show the single dockable kept by TaskProgressDockableFactory.
 */
package oracle.dbtools.raptor.standalone.tasks;

import java.awt.Component;
import java.awt.event.ContainerEvent;
import java.awt.event.ContainerListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JProgressBar;

import oracle.ide.Addin;
import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.controller.Controller;
import oracle.ide.controller.IdeAction;
import oracle.ide.docking.DockUtil;

public class TaskProgressAddin implements Addin {
    /**
     * findOrCreateCmdID returns the same id for the same name, the one TaskProgressDockable
     * declares as SHOW_DOCKABLE_CMD.
     */
    private static int SHOW_WINDOW_ID =
        Ide.findOrCreateCmdID("TaskProgress.Show");


    public void initialize() {
        linkWithIDEStatusBar();

    }

    private void linkWithIDEStatusBar() {
        JComponent statusBarGui = Ide.getStatusBar().getGUI();

        // listen on status bar components being added to attach a double-click listener
        // to each added progress bar

        MouseAdapter me = new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent event) {
                // Only a click count of exactly 2 opens the window, so a third rapid click (count
                // 3) does nothing.
                if (event.getClickCount() == 2)
                    DockUtil.showDockableWindow(TaskProgressDockableFactory.getTaskProgressDockable());

            }
        };
        ContainerListener ctnr = new ContainerListener() {

            public void componentRemoved(ContainerEvent e) {

            }

            public void componentAdded(ContainerEvent e) {
                // Only progress bars added after the listener is attached get the mouse listener.
                // Bars already present are not wired.
                if (e.getChild() instanceof JProgressBar)
                    ((JProgressBar) e.getChild()).addMouseListener(me);
            }
        };
        // Only direct children that are JComponents are watched. Components added straight to the
        // status bar itself are not seen.
        for (Component child : statusBarGui.getComponents())
            if (child instanceof JComponent)
                ((JComponent) child).addContainerListener(ctnr);
    }


    public static class SController implements Controller {

        public boolean update(IdeAction ideAction, Context context) {
            return false;
        }

        /**
         * Handles only the show command and returns false for any other command.
         */
        public boolean handleEvent(IdeAction ideAction, Context context) {
            if (ideAction.getCommandId() == SHOW_WINDOW_ID) {
                DockUtil.showDockableWindow(TaskProgressDockableFactory.getTaskProgressDockable());
                return true;
            }
            return false;

        }
    }
}
