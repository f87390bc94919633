package oracle.dbtools.raptor.utils;

import java.util.HashMap;
import java.util.Map;

import oracle.ide.model.Project;
import oracle.ide.model.Workspace;

/**
 * The IDE's global workspace of the database tools, with one project for each named connection
 * (created on first use and kept in the workspace).
 */
public final class ProjectTracker {
    private static final Workspace s_workspace = new Workspace();
    private static final Map<String, Project> s_projects = new HashMap<String, Project>();

    private ProjectTracker() {
    }

    public static Workspace getGlobalWorkspace() {
        return s_workspace;
    }

    /** The project of a connection. */
    public static synchronized Project getProject(String connName) {
        Project p = s_projects.get(connName);
        if (p == null) {
            p = new Project();
            s_projects.put(connName, p);
            s_workspace.add(p);
        }
        return p;
    }
}
