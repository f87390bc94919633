package oracle.dbtools.raptor.controls.celleditor.popups;

import java.sql.Connection;

import javax.swing.JComponent;

import oracle.bali.ewt.dialog.JEWTDialog;
import oracle.dbtools.raptor.navigator.net.editor.BreakoutEditorListener;

/**
 * The editor of one cell value shown in a dialog (a long text, a LOB, a date): the handler puts
 * the editor's component in a dialog, sets the value, runs the dialog and reads the value back.
 */
public abstract class PopupCellEditor {
    private boolean m_editable;
    private JEWTDialog m_dialog;
    private BreakoutEditorListener m_breakoutListener;
    private boolean m_brokeout;
    private Connection m_connection;
    private oracle.dbtools.raptor.controls.grid.RaptorGridRowModel m_rowData;
    private oracle.dbtools.raptor.controls.display.EditableGridInfo m_gridInfo;

    /** The component the dialog shows. */
    public abstract JComponent getComponent();

    public abstract Object getValue();

    public abstract void setValue(Object value);

    /** The component that has the focus when the dialog opens. */
    public JComponent getDefaultComponent() {
        return getComponent();
    }

    /** The connection the edited value belongs to. */
    public void setConnection(Connection connection) {
        m_connection = connection;
    }

    public Connection getConnection() {
        return m_connection;
    }

    /** The row of the grid the edited cell is in. */
    public void setRowData(oracle.dbtools.raptor.controls.grid.RaptorGridRowModel rowData) {
        m_rowData = rowData;
    }

    /** The grid the edited cell is in, where the edit updates it (null for none). */
    public void setGridInfo(oracle.dbtools.raptor.controls.display.EditableGridInfo gridInfo) {
        m_gridInfo = gridInfo;
    }

    public boolean isEditable() {
        return m_editable;
    }

    public void setEditable(boolean editable) {
        m_editable = editable;
    }

    public String getHelpTopicId() {
        return null;
    }

    /** Null when the value may be kept, else the message saying why not. */
    public String validateValue() {
        return null;
    }

    public void setPopupDialog(JEWTDialog dialog) {
        m_dialog = dialog;
    }

    public void setBreakoutEditorListener(BreakoutEditorListener listener) {
        m_breakoutListener = listener;
        m_brokeout = false;
    }

    /** Closes the dialog and hands the value to the breakout listener (the value is edited elsewhere now). */
    protected void breakout() {
        m_brokeout = true;
        if (m_breakoutListener != null) {
            m_breakoutListener.save(getValue());
        }
        if (m_dialog != null) {
            m_dialog.setVisible(false);
        }
    }

    public boolean editorBrokeout() {
        return m_brokeout;
    }

    /** Forgets the dialog once it is closed. */
    public void dismissPopupEditor() {
        m_dialog = null;
        m_breakoutListener = null;
    }
}
