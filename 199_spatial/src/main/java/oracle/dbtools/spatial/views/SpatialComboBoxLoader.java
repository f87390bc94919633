package oracle.dbtools.spatial.views;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.SwingUtilities;

import oracle.dbtools.raptor.backgroundTask.IRaptorTaskListener;
import oracle.dbtools.raptor.backgroundTask.IRaptorTaskRunMode;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskAdapter;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskEvent;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskManager;
import oracle.dbtools.raptor.backgroundTask.TaskException;
import oracle.dbtools.raptor.backgroundTask.utils.DatabaseQueryTask;
import oracle.dbtools.spatial.mapviewer.components.MapViewerGeometryResultSet;
import oracle.dbtools.util.Logger;

/**
 * Supplies the sorted column names of a query to one SpatialDelayedComboBox through a background
 * task; init must be called before start or addListener, since both use the task it creates.
 */
public class SpatialComboBoxLoader {

    private LoaderTask _loaderTask;
    private boolean _taskStarted;
    
    private String queryString;
    private MapViewerGeometryResultSet mapViewerGeomRs;
    /**
     * Static, so every loader instance shares this flag; it is written on the dispatch thread and
     * read on the task thread.
     */
    private static boolean connected;
    
    public SpatialComboBoxLoader(MapViewerGeometryResultSet mapViewerGeomRs) {
        this.mapViewerGeomRs = mapViewerGeomRs;
    }
    
    public void setQuery(String queryString) {
        this.queryString = queryString;
    }

    private String semiColonCheck(String s) {
        if (s.trim().endsWith(";")) {
            // Removes every semicolon in the string, not only the trailing one, once the trimmed
            // text ends with one; "a;b;" becomes "ab".
            s = s.replace(";", "");
        }
        
        return s;
    }
    
    /*
     * Prepares a background task that fills in the given combo box.
     */

    void init(SpatialDelayedComboBox c, Object value) {

        // A fresh task replaces any earlier one and clears the started flag, so start can queue
        // work again after a restart.
        _loaderTask = new LoaderTask(c, value);
        _taskStarted = false;
    }

    public String getConnectionName() {
        return "";
    }

    public void start() {
        // Guards against queueing the same task twice when both the immediate start and a popup
        // request it.
        if (!_taskStarted) {
            RaptorTaskManager.getInstance().addTask(_loaderTask);
            _taskStarted = true;
        }
    }

    public void addListener(IRaptorTaskListener listener) {
        // Listeners attach to the current task only; a later init drops them along with the old
        // task.
        _loaderTask.getDescriptor().addListener(listener);
    }

    /*
     * This is where you actually go off to the DB and get the data
     */

    public List<Object> getComboContents() throws TaskException {
        List<Object> items = null;

        // A null or empty query yields an immutable empty list, so populate cannot prepend the
        // selected value into it.
        if (queryString == null || queryString.length() < 1) {
            return Collections.emptyList();
        }

        // the connection state is read on the dispatch thread
        Runnable o = new Runnable() {
            public void run() {
                connected = SpatialUtil.getPanel().getSelectedTabPage().isConnectionSet();
            }
        };
        try {
            // Blocks the task thread until the dispatch thread has read the tab state; if this
            // fails, the previous shared value of connected is used.
            SwingUtilities.invokeAndWait(o);
        } catch (Exception e) {
            Logger.warn(this.getClass(), e);
        }
        
        // When not connected the result stays null, which populate does not accept.
        if (connected) {

            //check for semicolon
            queryString = semiColonCheck(queryString);
            
            String [] columns = mapViewerGeomRs.getColumnNames(queryString);
            if(columns == null || columns.length <= 0) {
                // This empty list is immutable as well, so populate cannot add the selected value
                // at the top.
                items = Collections.emptyList();
            }
            else{
                // sort and insert
                Arrays.sort(columns);
                // Copied into an ArrayList so populate can insert the selected value at index 0.
                items = new ArrayList<Object>(Arrays.asList(columns));
            }
        }
        return items;
    }

    /*
     * 
     * Loader asks the background processing system to do work in a different thread and then puts it back in main ui thread when its done.
     */

    private class LoaderTask extends DatabaseQueryTask<List<Object>> {
        private static final String NAME_SFX = " SpatialDelayedLoadingComboBox.Loader";
        private SpatialDelayedComboBox _combo;
        private Object _value;

        public LoaderTask(SpatialDelayedComboBox c, Object value) {
            // The task name is the combo name plus this suffix, and getQuery returns that name
            // rather than the query text.
            super(c.getName() + NAME_SFX, IRaptorTaskRunMode.NO_GUI, false, true, true);
            getDescriptor().addListener(new WaitOver());
            _combo = c;
            _value = value;
        }

        public String getConnectionName() {
            return SpatialComboBoxLoader.this.getConnectionName();
        }

        public String getQuery() {
            return getDescriptor().getName();
        }

        /*
         * Do work is automatically run on a non-blocking thread. 
         * It calls SpatialComboBoxLoader.getComboContents
         */
        protected List<Object> doWork() throws TaskException {
            try {
                return SpatialComboBoxLoader.this.getComboContents();
            } catch (TaskException e) {
                // TaskException is rethrown as is; any other exception is logged and then wrapped.
                throw e;
            } catch (Exception e) {
                Logger.warn(this.getClass(), e);
                throw new TaskException(e);
            }

        }

        /*
         * This is executed in the dispatch (ui) thread and configures the UI using the results of the query (compiled by the doWork method).
         * This happens automatically as a result of the following class WaitOver()
         */
        protected void invokeLater() {
            try {
                _combo.populate(this.getResult(), _value);
            } catch (Exception e) {
                Logger.warn(this.getClass(), e);
            }
        }

        /*
         * This class then executes a defined method(invokeLater) to configure the ui thread with the results of do work.
         */
        private class WaitOver extends RaptorTaskAdapter {

            public void taskFinished(RaptorTaskEvent event) {
                // switch to dispatch thread to populate combo box
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        LoaderTask.this.invokeLater();
                    }
                });
            }
        }
    }
}
