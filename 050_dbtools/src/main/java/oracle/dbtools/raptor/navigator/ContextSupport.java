package oracle.dbtools.raptor.navigator;

import oracle.dbtools.raptor.navigator.core.NavigatorWindow;
import oracle.ide.Context;
import oracle.ide.model.Project;
import oracle.ide.model.Workspace;

/**
 * What the database navigator asks of the product it runs in: the workspace, and the project that
 * owns a connection's work. The navigator window attaches its support to its tree and lets it
 * update each context the window makes (see {@code DBNavigatorWindow.setContextSupportClass}).
 */
public abstract class ContextSupport {
    public abstract Workspace getWorkspace();

    public abstract Project getProject(String connName);

    /** Called once with the navigator window the support serves. */
    public void attach(NavigatorWindow navWin) {
    }

    /** Called with each context the navigator window makes. */
    public void updateContext(Context ctx) {
    }
}
