package oracle.dbtools.raptor.controls.display;

import java.util.List;

import oracle.dbtools.raptor.controls.sqldialog.ObjectAction;
import oracle.ide.Context;
import oracle.ide.controller.ContextMenu;
import oracle.ide.controller.ContextMenuListener;

/**
 * The context menu of a chart: the actions of the chart's report (its drill-downs), each told the
 * chart's connection and the chart itself, whose selected value they read.
 */
public class GraphContextMenuListener implements ContextMenuListener {
    private static final GraphContextMenuListener INSTANCE = new GraphContextMenuListener();
    private DisplayAdapter _display;
    private List<ObjectAction> _actions;

    public static GraphContextMenuListener getInstance() {
        return INSTANCE;
    }

    /** The chart the menu opens on. */
    public void setDisplay(DisplayAdapter display) {
        _display = display;
    }

    public void setActions(List<ObjectAction> actions) {
        _actions = actions;
    }

    @Override
    public void menuWillShow(ContextMenu menu) {
        if (_actions == null || _display == null) {
            return;
        }
        Context ctx = menu.getContext();
        ctx.setProperty("ObjectAction.CONN_NAME", _display.getConnName()); //$NON-NLS-1$
        ctx.setProperty("ObjectAction.TARGET.KEY", _display); //$NON-NLS-1$
        for (ObjectAction action : _actions) {
            action.putProperty("ACTION_TYPE", "REPORT"); //$NON-NLS-1$ //$NON-NLS-2$
            action.putProperty("CONTEXT", ctx); //$NON-NLS-1$
            menu.add(action.getMenuItem(menu));
        }
    }

    @Override
    public void menuWillHide(ContextMenu menu) {
    }

    @Override
    public boolean handleDefaultAction(Context context) {
        return false;
    }
}
