/*
 * Shows the text of the query's first column in a read-only code editor with a line gutter and
 * syntax highlighting. The editor and gutter are built once, on first need, by getUI; every other
 * accessor calls getUI first so neither is null when used. refresh runs the query as a background
 * task that joins the rows into one text, then hands that text to the Swing event thread for
 * display.
 */
package oracle.dbtools.raptor.controls.display;

import java.awt.Component;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.raptor.Messages;
import oracle.dbtools.raptor.backgroundTask.IRaptorTaskRunMode;
import oracle.dbtools.raptor.backgroundTask.RaptorTask;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskManager;
import oracle.dbtools.raptor.backgroundTask.TaskException;
import oracle.dbtools.raptor.controls.sqldialog.ObjectAction;
import oracle.dbtools.raptor.phighlight.HighlightEditorPlugin;
import oracle.dbtools.raptor.utils.Connections;
import oracle.ide.ceditor.keymap.EditorFactory;
import oracle.javatools.editor.BasicDocument;
import oracle.javatools.editor.BasicEditorPane;
import oracle.javatools.editor.gutter.LineGutterPlugin;

/**
 * The "Code" style: the text of the query's first column (a DDL, a source), row after row, in a
 * read-only code editor with its line gutter and syntax highlighting.
 */
public class DisplayCodeEditor extends DisplayAdapter {
    public static final String STYLE = "Code"; //$NON-NLS-1$

    private BasicEditorPane _editor;
    private LineGutterPlugin _gutter;

    @Override
    public JComponent getUI() {
        if (_editor == null) {
            _editor = EditorFactory.createIdeEditorPane();
            _editor.setDocument(new BasicDocument("foo.plsql")); //$NON-NLS-1$
            _gutter = new LineGutterPlugin();
            _editor.installPlugin(_gutter);
            _editor.installPlugin(new HighlightEditorPlugin());
            _editor.setEditable(false);
        }
        return _editor;
    }

    @Override
    public Component getScrollableLeftMargin() {
        // Builds the gutter on the first call; without this, the margin returned would be null.
        getUI();
        return _gutter;
    }

    @Override
    public JScrollPane getScrollableUI() {
        JScrollPane sp = super.getScrollableUI();
        // The gutter as row header scrolls vertically with the editor, so line numbers stay
        // aligned with their lines.
        sp.setRowHeaderView(getScrollableLeftMargin());
        return sp;
    }

    @Override
    public BasicEditorPane getCodeEditor() {
        getUI();
        return _editor;
    }

    @Override
    public void refresh(boolean force) {
        // Without a query or a connection name nothing runs, and the editor keeps whatever text it
        // had.
        if (getQuery() == null || getConnName() == null) {
            return;
        }
        getUI();
        RaptorTask<String> task = new RaptorTask<String>(Messages.getString("ResultSetTableModel.8"), true, IRaptorTaskRunMode.IDE_STATUSBAR) { //$NON-NLS-1$
            @Override
            protected String doWork() throws TaskException {
                Connection connection = getConnection();
                StringBuilder text = new StringBuilder();
                // The connection is locked for the query and unlocked in the finally block, even
                // when the query fails.
                Connections.getInstance().lock(connection);
                ResultSet rs = null;
                try {
                    DBUtil dbutil = DBUtil.getInstance(connection);
                    dbutil.setRaiseError(true);
                    rs = dbutil.executeQuery(getQuery().getSql(), getBindMap());
                    while (rs != null && rs.next()) {
                        String value = rs.getString(1);
                        // A null value gives an empty line, and each row ends with a newline: rows
                        // "A", null, "B" give "A\n\nB\n".
                        text.append(value == null ? "" : value).append('\n'); //$NON-NLS-1$
                    }
                } catch (SQLException e) {
                    throw new TaskException(e);
                } finally {
                    DBUtil.closeResultSet(rs);
                    Connections.getInstance().unlock(connection);
                }
                String shown = text.toString();
                // doWork runs off the event thread, so the editor is updated through invokeLater;
                // caret position 0 shows the top of the text.
                SwingUtilities.invokeLater(() -> {
                    _editor.setText(shown);
                    _editor.setCaretPosition(0);
                });
                setDirty(false);
                return shown;
            }
        };
        // The listener is attached before the task is handed to the manager, so it can follow the
        // task from its start.
        if (_taskListener != null) {
            task.getDescriptor().addListener(_taskListener);
        }
        RaptorTaskManager.getInstance().addTask(task);
    }

    @Override
    public void addActions(List<ObjectAction> actions) {
    }

    @Override
    public void clear() {
        // Before getUI has run there is no editor, and clearing does nothing.
        if (_editor != null) {
            _editor.setText(""); //$NON-NLS-1$
        }
    }
}
