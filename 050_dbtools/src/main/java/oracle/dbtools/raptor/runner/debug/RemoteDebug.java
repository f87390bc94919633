package oracle.dbtools.raptor.runner.debug;

import java.util.Map;
import java.util.WeakHashMap;

import oracle.ide.model.Project;
import oracle.ide.model.Workspace;

/**
 * The remote debugging settings of a project: the connection that a remote debugging session of the
 * project listens on.
 */
public final class RemoteDebug {
    private static final Map<Project, RemoteDebug> s_configs = new WeakHashMap<Project, RemoteDebug>();

    private String m_connectionName;

    private RemoteDebug() {
    }

    /** The project's settings, created on first use. */
    public static synchronized RemoteDebug getRemoteDebugConfiguration(Workspace workspace, Project project) {
        return s_configs.computeIfAbsent(project, p -> new RemoteDebug());
    }

    public String getConnectionName() {
        return m_connectionName;
    }

    public void setConnectionName(String connectionName) {
        m_connectionName = connectionName;
    }
}
