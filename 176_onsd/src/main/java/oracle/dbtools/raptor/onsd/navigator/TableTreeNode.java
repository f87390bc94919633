/*
 * Tree node for a table that loads its child tables in the background. getLoadingTask wraps the
 * node's OnsdTable in a LoadTask, which runs in the task viewer. The task looks the table up
 * through the table API of the store behind the owner's named connection and turns each of its
 * child tables into an OnsdTable element via getTableElement. getTableElement finds or creates the
 * element for the table's full name under the parent's URL, then sets its table type, its name and
 * a new set of viewer tabs from getTableViewerDetails.
 */
package oracle.dbtools.raptor.onsd.navigator;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import oracle.dbtools.raptor.backgroundTask.IRaptorTaskRunMode;
import oracle.dbtools.raptor.backgroundTask.RaptorTask;
import oracle.dbtools.raptor.backgroundTask.TaskException;
import oracle.dbtools.raptor.navigator.model.AsynchronousNavigatorTreeNode;
import oracle.dbtools.raptor.navigator.net.DBURLFormatHelper;
import oracle.dbtools.raptor.onsd.OnsdBrowserResources;
import oracle.dbtools.raptor.onsd.connection.NSConnectionException;
import oracle.dbtools.raptor.onsd.connection.NSConnections;
import oracle.dbtools.raptor.onsd.connection.OnsdTask;
import oracle.dbtools.raptor.onsd.controls.display.DisplayOnsdRowIterator;
import oracle.dbtools.util.Logger;
import oracle.ide.model.Element;
import oracle.ide.model.NodeFactory;
import oracle.kv.table.Table;

public class TableTreeNode extends AsynchronousNavigatorTreeNode {

    /**
     * The connection name is copied when the task is built, so doWork uses the owner's connection
     * as it was when loading began.
     */
    private class LoadTask extends OnsdTask<Collection<Element>> {
        private OnsdTable m_owner;
        private String m_cName;

        LoadTask(OnsdTable owner) {
            super(OnsdBrowserResources.getString("TASK_ONSD_CONNECT"), true, IRaptorTaskRunMode.TASKVIEWER);
            m_owner = owner;
            m_cName = m_owner.getConnectionName();
        }

        @Override
        protected String getConnectionName() {
            return m_cName;
        }

        @Override
        protected Collection<Element> doWork() throws TaskException {
            List<Element> children = new ArrayList<Element>();
            URL ourURL = m_owner.getURL();
            try {
                // Get the child tables of the owning table.
                Map<String, Table> childTables = NSConnections.getInstance().getConnection(m_cName, false).getStore()
                        .getTableAPI().getTable(m_owner.getName()).getChildTables();
                // Each of our children are a URL with extra info.
                for(String name : childTables.keySet()) {
                    Table ctable = childTables.get(name);
                    OnsdTable child = getTableElement(ctable, ourURL);
                    // Each child inherits the parent's connection name; its own LoadTask and
                    // BasicOnsdEditor read the connection name from the element.
                    child.setConnectionName(m_cName);
                    children.add(child);
                }
            } catch(NSConnectionException e){
                Logger.warn(OnsdController.class, e);
                throw new TaskException(e);
            } catch(IllegalAccessException e){
                Logger.warn(OnsdController.class, e);
                throw new TaskException(e);
            } catch(InstantiationException e){
                Logger.warn(OnsdController.class, e);
                throw new TaskException(e);
            }
            // A table with no child tables yields an empty list, so the node shows no children.
            return children;
        }
    }

    @Override
    protected RaptorTask<Collection<Element>> getLoadingTask() {
        return new LoadTask((OnsdTable)this.getElement());
    }

    /**
     * The LinkedHashMap keeps insertion order, so the tabs appear as columns, data, indexes, child
     * tables and details. Only the data tab uses DisplayOnsdRowIterator; the others use the
     * default display class. A new map is built on each call, so no two tables share one.
     */
    protected static LinkedHashMap<String,OnsdViewerDetail> getTableViewerDetails() {
        LinkedHashMap<String,OnsdViewerDetail> map = new LinkedHashMap<String,OnsdViewerDetail>();
        map.put("COLUMN_LABEL", new OnsdViewerDetail(ViewerStyle.TABLE, "getColumns")); //$NON-NLS-1$
        map.put("DATA_LABEL", new OnsdViewerDetail(ViewerStyle.TABLE, "getRows",DisplayOnsdRowIterator.class));
        map.put("INDEX_LABEL", new OnsdViewerDetail(ViewerStyle.TABLE, "getIndexes"));
        map.put("CHILD_TABLE_LABEL", new OnsdViewerDetail(ViewerStyle.TABLE, "getChildTables"));
        map.put("DETAILS_LABEL", new OnsdViewerDetail(ViewerStyle.TABLE, "getDetails")); //$NON-NLS-1$
        return map;
    }

    protected static OnsdTable getTableElement(Table table, URL baseURL) throws IllegalAccessException, InstantiationException {
        // The table's full name identifies its node under the base URL.
        String name = table.getFullName();
        URL objectURL = DBURLFormatHelper.getURL(baseURL, name);
        OnsdTable ourTable = (OnsdTable)NodeFactory.findOrCreate(OnsdTable.class, objectURL);
        ourTable.setOnsdObjectType(new OnsdObjectType(OnsdTable.TABLE_TYPE));
        ourTable.setName(name);
        ourTable.setViewers(getTableViewerDetails());
        return ourTable;
    }
    
    
}
