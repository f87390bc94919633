/*
 * Navigator node for a NoSQL connection that loads its children in a background task.
 * getLoadingTask builds a LoadTask for the node's element. The task opens the connection through
 * OnsdConnection, then returns one TABLE folder whose URL is derived from the connection URL. An
 * IOException while opening is logged and rethrown as TaskException, so the task fails instead of
 * returning children.
 */
package oracle.dbtools.raptor.onsd.navigator;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

import oracle.dbtools.raptor.backgroundTask.IRaptorTaskRunMode;
import oracle.dbtools.raptor.backgroundTask.RaptorTask;
import oracle.dbtools.raptor.backgroundTask.TaskException;
import oracle.dbtools.raptor.navigator.model.AsynchronousNavigatorTreeNode;
import oracle.dbtools.raptor.navigator.net.DBURLFormatHelper;
import oracle.dbtools.raptor.onsd.OnsdBrowserResources;
import oracle.dbtools.raptor.onsd.connection.OnsdTask;
import oracle.dbtools.util.Logger;
import oracle.ide.model.Element;

public class ConnectionTreeNode extends AsynchronousNavigatorTreeNode 
{
    private class LoadTask extends OnsdTask<Collection<Element>>{
		private OnsdConnection m_owner;
		private String m_cName;
		
        LoadTask(OnsdConnection owner) 
        {
			super(OnsdBrowserResources.getString("TASK_ONSD_CONNECT"),true,IRaptorTaskRunMode.TASKVIEWER);
			ConnectionTreeNode.this.setComparator(null);
			m_owner = owner;
            // The qualified name is captured when the task is built and is what getConnectionName
            // reports for the task.
            m_cName = m_owner.getQualifiedConnectionName();
        }

        @Override
        protected String getConnectionName() {
        	return m_cName;
        	}
        
        @Override
        protected Collection<Element> doWork() throws TaskException 
        {
            Collection<Element> children = null;
            try {
                // opens the connection
                m_owner.getConnection();
                // The connection is opened before anything is built, so a failure to open stops
                // the task before the folder exists.
                URL owurl = m_owner.getURL();
                children = new ArrayList<Element>();
                // The folder URL is the connection URL extended with "TABLE". This is the same
                // string that FolderTreeNode compares with the folder's object type before it
                // lists tables.
                URL treeurl = DBURLFormatHelper.getURL(owurl, "TABLE");
                OnsdFolder tableFolder =
                createFolder(treeurl, new OnsdObjectType("TABLE"));
                // FolderTreeNode's task reads this name back to look up the NSConnection, so the
                // folder must carry it.
                tableFolder.setConnectionName(m_owner.getQualifiedConnectionName()); 
                children.add(tableFolder);
            } catch (IOException e) {
                Logger.warn(OnsdController.class,e);	
                throw new TaskException(e);
                }
            if (children == null) {
                children = Collections.emptyList();
                }
            return children;
            }
        }

    /**
     * Return a new instance of the asychronous task 
     * @return A new <code>LoadTask</code> instance
     */           
    protected RaptorTask<Collection<Element>> getLoadingTask( ) 
    {
        return new LoadTask((OnsdConnection)getElement());
    }
    private OnsdFolder createFolder(URL url, OnsdObjectType nType) {
        OnsdFolder nfolder = new OnsdFolder(url);
        nfolder.setObjectType(nType);
        return nfolder;
    }
}
