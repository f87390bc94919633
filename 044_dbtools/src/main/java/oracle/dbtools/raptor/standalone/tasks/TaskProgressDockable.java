/*
 * A dockable window showing the shared TaskProgressViewer. Its view id joins VIEW_TYPE and VIEW_ID
 * with a dot, its tab and title both use one message with the mnemonic marker removed, it has no
 * tab icon, and its toolbar is the viewer's own.
 */
package oracle.dbtools.raptor.standalone.tasks;

import java.awt.Component;

import javax.swing.Icon;

import oracle.bali.share.nls.StringUtils;
import oracle.dbtools.raptor.backgroundTask.ui.TaskProgressViewer;
import oracle.dbtools.raptor.ui.RDockableWindow;
import oracle.ide.controls.Toolbar;

public class TaskProgressDockable extends RDockableWindow {
    public static final String VIEW_TYPE = "TASK_PROGRESS_VIEW_TYPE";
    public static final String VIEW_ID = "TASK_PROGRESS_VIEW_ID";

    public static final String SHOW_DOCKABLE_CMD = "TaskProgress.Show";

    TaskProgressDockable() {
        // getViewId is static because an instance method cannot be called before super returns.
        super(getViewId());
    }

    public String getTabName() {
        return StringUtils.stripMnemonic(Messages.getString("TaskProgress.1"));
    }

    public String getTitleName() {
        return StringUtils.stripMnemonic(Messages.getString("TaskProgress.1"));
    }

    private static String getViewId() {
        return VIEW_TYPE + "." + VIEW_ID;
    }

    public Component getGUI() {
        // Returns the viewer singleton on every call, so any instance of this class shows the same
        // component.
        return TaskProgressViewer.getInstance();
    }

    public Icon getTabIcon() {
        return null;
    }

    public Toolbar getToolbar() {
        // The cast holds only as long as getGUI returns the TaskProgressViewer.
        return ((TaskProgressViewer) getGUI()).getToolbar();
    }

    }
