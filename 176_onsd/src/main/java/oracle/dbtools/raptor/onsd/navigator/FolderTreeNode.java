/*
 * Navigator node for a folder that fills its children in a background task. For a folder of type
 * "TABLE", the task looks up the folder's connection by name through NSConnections. It reads every
 * table from the store's table API and turns each into an OnsdTable element tagged with that
 * connection name. A folder of any other type gets an empty list. Lookup and element-creation
 * failures are logged and rethrown as TaskException.
 */
package oracle.dbtools.raptor.onsd.navigator;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

import oracle.dbtools.common.utils.ModelUtil;
import oracle.dbtools.raptor.backgroundTask.IRaptorTaskRunMode;
import oracle.dbtools.raptor.backgroundTask.RaptorTask;
import oracle.dbtools.raptor.backgroundTask.TaskException;
import oracle.dbtools.raptor.navigator.model.AsynchronousNavigatorTreeNode;
import oracle.dbtools.raptor.onsd.OnsdBrowserResources;
import oracle.dbtools.raptor.onsd.connection.NSConnectionException;
import oracle.dbtools.raptor.onsd.connection.NSConnections;
import oracle.dbtools.raptor.onsd.connection.OnsdTask;
import oracle.dbtools.util.Logger;
import oracle.ide.model.Element;
import oracle.kv.table.Table;

public class FolderTreeNode extends AsynchronousNavigatorTreeNode 
{
    private class LoadTask extends OnsdTask<Collection<Element>>
    {
		private OnsdFolder m_owner;
		private String m_cName;

        LoadTask(OnsdFolder owner) 
        {
            super( OnsdBrowserResources.getString("TASK_ONSD_CONNECT"),true,IRaptorTaskRunMode.TASKVIEWER );
			m_owner = owner;
            // The connection name comes from the folder; ConnectionTreeNode sets it when it
            // creates the TABLE folder.
            m_cName = owner.getConnectionName();
		}
        @Override
        protected String getConnectionName() {
        	return m_cName;
        	}        
        @Override
        protected Collection<Element> doWork() throws TaskException 
        {
            Collection<Element> children = new ArrayList<Element>();
			URL owurl = m_owner.getURL();
            // Any type other than "TABLE" skips the lookup and returns the empty list created
            // above.
            if (ModelUtil.areEqual(m_owner.getObjectType().getType(), "TABLE")) {
                try{
                    // getTables returns tables keyed by name, and each entry becomes one child in
                    // the map's iteration order.
                    Map<String, Table> tables = NSConnections.getInstance().getConnection(m_cName,false).getStore().getTableAPI().getTables();
                    for (String tableName : tables.keySet()) {
                        Table t = tables.get(tableName);
                        // Each element is created under the folder's URL and then given the
                        // folder's connection name, so it can reach the same store.
                        OnsdTable table = TableTreeNode.getTableElement(t, owurl);
                        table.setConnectionName(m_cName);
                        children.add(table);
                    }  
                } catch (NSConnectionException e) {
                    Logger.warn(OnsdController.class,e);
                    throw new TaskException(e);
                } catch (IllegalAccessException e) {
                    Logger.warn(OnsdController.class,e);
                    throw new TaskException(e);
                } catch (InstantiationException e) {
                    Logger.warn(OnsdController.class,e);
                    throw new TaskException(e);
                }
                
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
        return new LoadTask((OnsdFolder)getElement());
    }
}
