package oracle.dbtools.raptor.controls.display;

import java.awt.Component;
import java.awt.Point;
import java.sql.Connection;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;

import oracle.dbtools.raptor.backgroundTask.IRaptorTaskListener;
import oracle.dbtools.raptor.controls.sqldialog.ObjectAction;
import oracle.dbtools.raptor.query.Query;
import oracle.ide.Context;
import oracle.ide.controller.IdeAction;
import oracle.ide.controls.Toolbar;
import oracle.ide.view.View;

/**
 * One way of showing the rows of a display model's query (a table, a chart, a gauge, the output of
 * a PL/SQL block, ...): the display panel makes one for the model's style through the
 * {@link DisplayRegistry}, hands it the connection, the query and its binds, and asks it to refresh.
 */
public interface IDisplay {
    void setId(String id);

    String getId();

    JComponent getUI();

    JComponent getScrollableUI();

    Component getScrollableLeftMargin();

    void setDisplayModel(DisplayModel model);

    DisplayModel getDisplayModel();

    void setQuery(Query query);

    Query getQuery();

    void setConn(Connection conn);

    void setConnName(String connName);

    void setType(String type);

    String getType();

    Map<String, String> getExtVales();

    void setExtVales(Map<String, String> vals);

    void replaceBindMap(Map<String, Object> bindMap);

    void appendBindMap(Map<String, Object> bindMap);

    Map<String, Object> getBindMap();

    /** The binds a detail display takes from the row at offsets (the selected row when null). */
    Map<String, Object> getBinds(Point offsets);

    void addSelectionChangeListener(ISelectionChangeListener l);

    void addActions(List<ObjectAction> actions);

    void addTaskListener(IRaptorTaskListener taskListener);

    void removeTaskListener(IRaptorTaskListener taskListener);

    void setToolbar(Toolbar toolbar);

    Toolbar getToolbar();

    void populateToolBar(Toolbar toolbar);

    boolean update(IdeAction ideAction, Context context);

    void setView(View view);

    View getView();

    void setDirty(boolean dirty);

    boolean isDirty();

    boolean isUpdatable();

    void refresh();

    /** Runs the query again and shows its rows. */
    void refresh(boolean force);

    void clear();

    void close();

    /** Whether the display's command of that name (one of its model's actions) can't run now. */
    default boolean isDisabled(String command) {
        return false;
    }

    /** Runs the display's command of that name. */
    default void invoke(String command) {
    }

    /** Whether the display is put in the editor's scroll pane. */
    default boolean isUseEditorScrollPane() {
        return true;
    }

    /** Whether the display is shown through its scrollable UI rather than its plain UI. */
    default boolean isUseScrollableUI() {
        return true;
    }
}
