/*
 * Loads a sorted list of column names for a query as a background database task and hands them to
 * a delayed-loading spatial combo box. init builds a fresh task bound to one combo and a value,
 * and start queues it with the task manager no more than once per init. The task's work calls back
 * into getComboContents on the outer loader, and a listener attached in the task's constructor
 * then passes the result and the stored value to the combo on the Swing event thread.
 */
package oracle.dbtools.spatial.mapviewer.model;

import java.sql.Connection;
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
import oracle.dbtools.spatial.mapviewer.components.MapViewerHelper;
import oracle.dbtools.spatial.mapviewer.view.SpatialDelayedComboBox;
import oracle.dbtools.util.Logger;

public class SpatialComboBoxLoader {

  private Connection connection;
  private String queryString;
  private SpatialComboBoxLoader.LoaderTask _loaderTask;
  /**
   * Set false by init and true by start, so repeated start calls before the next init queue the
   * same task only once.
   */
  private boolean _taskStarted;

  public SpatialComboBoxLoader(Connection connection) {
    this.connection = connection;
  }

  public void setQuery(String queryString) {
    this.queryString = queryString;
  }

  public void init(SpatialDelayedComboBox combo, Object value) {
    _loaderTask = new SpatialComboBoxLoader.LoaderTask(combo, value);
    _taskStarted = false;
  }

  public String getConnectionName() {
    return "";
  }

  public void start() {
    if (!_taskStarted) {
      RaptorTaskManager.getInstance().addTask(_loaderTask);
      _taskStarted = true;
    }
  }

  /**
   * Needs init to have run first, because it reaches the current task's descriptor.
   */
  public void addListener(IRaptorTaskListener listener) {
    _loaderTask.getDescriptor().addListener(listener);
  }

  /**
   * Returns an empty list when the query is null or empty, when the connection check fails, or
   * when column lookup throws or yields no names. Lookup errors are printed and swallowed rather
   * than thrown.
   */
  public List<Object> getComboContents() throws TaskException {
    List<Object> items = Collections.emptyList();
    String[] colList;
    if (queryString != null && queryString.length() >= 1) {
      if (MapViewerHelper.isConnectionValid(this.connection)) {
        // Stores the trimmed query back into the field, so later calls reuse the trimmed text.
        this.queryString = MapViewerHelper.purgeLastSemicolon(this.queryString);
        try {
          colList = MapViewerHelper.getColumnNames(this.queryString, this.connection);
        } catch (Exception e) {
          System.err.println("SpatialComboboxLoader.getComboContents(): " + e.getMessage());
          return Collections.emptyList();
        }

        if (colList == null || colList.length <= 0) {
          return Collections.emptyList();
        }

        // Sorts the names in natural string order, so names returned as {"Z", "A"} become [A, Z].
        Arrays.sort(colList);
        items = new ArrayList(Arrays.asList(colList));
      }

      return (List)items;
    } else {
      return Collections.emptyList();
    }
  }

  private class LoaderTask extends DatabaseQueryTask<List<Object>> {

    private static final String NAME_SFX = " SpatialDelayedLoadingComboBox.Loader";
    private SpatialDelayedComboBox _combo;
    private Object _value;

    public LoaderTask(SpatialDelayedComboBox combo, Object value) {
      // Names the task after the combo plus the NAME_SFX text, which is written out literally
      // here.
      super(combo.getName() + " SpatialDelayedLoadingComboBox.Loader", IRaptorTaskRunMode.NO_GUI, false, true,
        true);
      this.getDescriptor().addListener(new SpatialComboBoxLoader.LoaderTask.WaitOver());
      this._combo = combo;
      this._value = value;
    }

    public String getConnectionName() {
      return SpatialComboBoxLoader.this.getConnectionName();
    }

    public String getQuery() {
      return this.getDescriptor().getName();
    }

    @Override
    protected List<Object> doWork() throws TaskException {
      try {
        return SpatialComboBoxLoader.this.getComboContents();
      } catch (TaskException e) {
        throw e;
      } catch (Exception e) {
        Logger.warn(this.getClass(), e);
        throw new TaskException(e);
      }
    }

    /**
     * Runs once the task has finished. Any failure while populating the combo is logged and not
     * passed on.
     */
    protected void invokeLater() {
      try {
        this._combo.populate((List) this.getResult(), this._value);
      } catch (Exception e) {
        Logger.warn(this.getClass(), e);
      }
    }

    // Populates the combo box on the event dispatch thread once the task has finished
    private class WaitOver extends RaptorTaskAdapter {

      public void taskFinished(RaptorTaskEvent event) {
        SwingUtilities.invokeLater(new Runnable() {
          @Override
          public void run() {
            LoaderTask.this.invokeLater();
          }
        });
      }
    }
  }
}
