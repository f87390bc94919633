/*
 * Dockable window that hosts the shared MetricsConsoleViewer panel, titled from the
 * METRICS_CONSOLE_TITLE resource with its mnemonic stripped. Showing the window starts the
 * viewer's updates and hiding it stops them.
 */
package oracle.dbtools.raptor.metrics.viewer;

import java.awt.Component;

import javax.swing.Icon;

import oracle.bali.share.nls.StringUtils;
import oracle.dbtools.raptor.metrics.MetricsResources;
import oracle.dbtools.raptor.ui.RDockableWindow;
import oracle.ide.controls.Toolbar;
import oracle.ide.docking.DockableEvent;

/**
 * Console view for FMDE
 */
public class MetricsConsoleDockable extends RDockableWindow
{
    public static final String VIEW_TYPE = "METRICS_CONSOLE_VIEW_TYPE",
                               VIEW_ID = "METRICS_CONSOLE_VIEW_ID",
                               SHOW_CONSOLE_CMD = "MetricsConsole.Show";

    /**
     * Tracks whether start has run without a matching stop, so repeated shown or hidden events
     * start or stop the viewer only once per change.
     */
    private boolean visible;

    MetricsConsoleDockable()
    {
        super(getViewId());
    }

    @Override
    public String getTabName()
    {
        return StringUtils.stripMnemonic(MetricsResources.getString("METRICS_CONSOLE_TITLE"));
    }

    @Override
    public String getTitleName()
    {
        return StringUtils.stripMnemonic(MetricsResources.getString("METRICS_CONSOLE_TITLE"));
    }

    @Override
    public Component getGUI()
    {
        return MetricsConsoleViewer.getInstance();
    }

    @Override
    public Icon getTabIcon()
    {
        return null;
    }

    @Override
    public Toolbar getToolbar()
    {
        return null;
    }

    @Override
    protected void dockableShown(final DockableEvent dockableEvent)
    {
        if(!visible)
        {
            MetricsConsoleViewer.getInstance().start();
            visible = true;
        }
        super.dockableShown(dockableEvent);
    }

    @Override
    protected void dockableHidden(final DockableEvent dockableEvent)
    {
        if(visible)
        {
            MetricsConsoleViewer.getInstance().stop();
            visible = false;
        }
        super.dockableHidden(dockableEvent);
    }

    /**
     * Joins the two constants with a dot, giving
     * "METRICS_CONSOLE_VIEW_TYPE.METRICS_CONSOLE_VIEW_ID"; the factory's default ViewId is built
     * from the same pair.
     */
    private static String getViewId()
    {
        return VIEW_TYPE + "." + VIEW_ID;
    }
}
