/*
 * Tracks the Database Navigator tree selection and works out from it which project the IDE context
 * should use, creating a run configuration for that project when it has none. attach registers the
 * instance as a selection listener. valueChanged keeps its own copy of the selected paths and
 * finds the connection node they share. It then stores the matching project in m_currentProj and
 * makes it the global workspace's active project. updateContext later copies that project and the
 * global workspace into a given Context, so the context reflects the last selection processed.
 */
package oracle.dbtools.raptor.standalone;

import java.io.IOException;

import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;

import oracle.dbtools.raptor.navigator.ContextSupport;
import oracle.dbtools.raptor.navigator.core.NavigatorWindow;
import oracle.dbtools.raptor.navigator.db.IConnectionNode;
import oracle.dbtools.raptor.navigator.model.NavigatorTreeNode;
import oracle.dbtools.raptor.runner.debug.RemoteDebug;
import oracle.dbtools.raptor.utils.ProjectTracker;
import oracle.dbtools.util.Logger;
import oracle.ide.Context;
import oracle.ide.model.Project;
import oracle.ide.model.Workspace;
import oracle.jdeveloper.runner.RunConfiguration;
import oracle.jdeveloper.runner.RunConfigurations;

/**
 * Provide support for the Context menu callback. 
 *
 */
public class RaptorContextSupport extends ContextSupport implements TreeSelectionListener
{
    /**
     * Selection rebuilt from incremental events, starting empty; it is kept because each event
     * lists only the paths that changed.
     */
    private TreePath[] m_sel = new TreePath[ 0];
    /**
     * Null when nothing is selected or when the selected paths resolve to different connections.
     */
    private Project m_currentProj;
    
    @Override
    public Workspace getWorkspace()
    {
        return ProjectTracker.getGlobalWorkspace();
    }
    
    @Override
    public Project getProject(String connName)
    {
        Project project;
        // A class-wide lock, so two calls from any instances cannot both find no run configuration
        // and both add one.
        synchronized(RaptorContextSupport.class)
        {
            Workspace workspace = getWorkspace();
            project = ProjectTracker.getProject(connName);
            String runConfigName = RunConfigurations.getActiveName(project, workspace);
            RunConfiguration rc = RunConfigurations.getRunConfigurationByName(project, runConfigName);
            // When the active configuration name has no run configuration yet, one is created
            // under that name, made active, and set not to compile before running. The project's
            // remote debug settings are pointed at the connection, and project and workspace are
            // then saved, with an IOException only logged.
            if(rc == null)
            {
                rc = new RunConfiguration();
                rc.setName(runConfigName);
                RunConfigurations.addRunConfiguration(project, workspace, rc);
                RunConfigurations.setActiveRunConfiguration(project, workspace, rc);
                rc.setCompileBeforeRun(false);
                RemoteDebug.getRemoteDebugConfiguration(workspace, project).setConnectionName(connName);
                
                try
                {
                    project.save();
                    workspace.save();
                } 
                catch (IOException ioe)
                {
                    Logger.severe(ContextSupport.class, ioe);
                }
            }
        }
        
        return project;
    }
    
   
    /**
     * Add a selection listener to navigator window so context updated based on selection
     * @param navWin the navigator window to listen to
     */
    public void attach(NavigatorWindow navWin)
    {
        navWin.getTree().getTree().addTreeSelectionListener(this);
    }
    
    /**
     * The context is updated to be the current project and workspace owning the connection 
     * node selected in the Database Navigator window
     */
    public void updateContext(Context ctx)
    {
        ctx.setProject(m_currentProj);
        ctx.setWorkspace(getWorkspace());
    }
    
    @Override
    public void valueChanged(TreeSelectionEvent e)
    {
        TreePath[] paths = e.getPaths();
        // Sized for the case where every old path is kept and every event path is added, then
        // trimmed to cnt below.
        TreePath[] sel = new TreePath[m_sel.length + paths.length];
        int cnt = 0;
        
        // keep a previously selected path unless the event removes it
        for(TreePath path : m_sel)
        {
            boolean keep = true;
            for(TreePath test : paths)
                if(path.equals(test))
                {
                    // An old path that the event mentions is kept only if the event marks it as
                    // added.
                    keep = e.isAddedPath(test);
                    break;
                }
            if(keep)
                sel[cnt++] = path;
        }
        for(TreePath treePath : paths)
            if(e.isAddedPath(treePath))
                sel[cnt++] = treePath;
        
        if(cnt < sel.length)
        {
            TreePath tmp[] = sel;
            sel = new TreePath[cnt];
            System.arraycopy(tmp, 0, sel, 0, cnt);
        }
        m_sel = sel;
        IConnectionNode node = null;
        // Zero paths leave node null, and one path uses its connection ancestor. Several paths
        // give a connection only when they resolve to the same one: two tables under one
        // connection give that connection, while tables under two connections give null.
        switch (m_sel.length)
        {
        default:
            for(TreePath path : m_sel)
            {
                NavigatorTreeNode treeNode = (NavigatorTreeNode)path.getLastPathComponent();
            	if ( treeNode != null ) {
            		IConnectionNode tmpNode = (IConnectionNode)treeNode.findAncestorElement(IConnectionNode.class, true);
            		if (node == null)
                        node = tmpNode;
                    else if(tmpNode != node) {
                        node = null;
                        break; // a third path would be taken as the connection again
                    }
            	}
            }
            break;

        case 1:
        	NavigatorTreeNode treeNode = (NavigatorTreeNode)m_sel[0].getLastPathComponent();
            if ( treeNode != null ) {
                node = (IConnectionNode)treeNode.findAncestorElement(IConnectionNode.class, true);
            }
            break;

        case 0:
            break;
        }
        // Looking up the project by qualified connection name can also create and save a run
        // configuration. With no connection, the workspace's active project is set to null.
        m_currentProj = node != null ? getProject(node.getQualifiedConnectionName()) : null;
        getWorkspace().setActiveProject(m_currentProj);
    }   
}
