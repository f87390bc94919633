/*
 * Forwards every context-menu callback unchanged to the IDE debugger, which is cast to
 * ContextMenuListener when the helper is constructed.
 */
package oracle.dbtools.raptor.standalone;

import oracle.ide.Context;
import oracle.ide.controller.ContextMenu;
import oracle.ide.controller.ContextMenuListener;
import oracle.ide.runner.Debugger;

/**
 * Helper that delegates context menu calls to the Debugger.
 */
public class DebuggingContextMenuHelper implements ContextMenuListener {
    /**
     * Fetched once per helper instance, so all three callbacks reach the same debugger object.
     */
    private ContextMenuListener m_delegate = (ContextMenuListener) Debugger.getDebugger();

    @Override
    public boolean handleDefaultAction(Context context) {
        return m_delegate.handleDefaultAction(context);
    }

    @Override
    public void menuWillHide(ContextMenu menu) {
        m_delegate.menuWillHide(menu);
    }

    @Override
    public void menuWillShow(ContextMenu menu) {
        m_delegate.menuWillShow(menu);
    }
}
