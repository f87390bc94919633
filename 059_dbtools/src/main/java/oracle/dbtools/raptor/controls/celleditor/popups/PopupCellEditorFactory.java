package oracle.dbtools.raptor.controls.celleditor.popups;

import java.sql.Connection;
import java.sql.DriverManager;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import oracle.dbtools.raptor.utils.Connections;

/**
 * The popup cell editors of the JDBC drivers, by driver class and JDBC type; a type no editor is
 * registered for gets a text editor.
 */
public final class PopupCellEditorFactory {
    /** Makes a driver's editor of a type when it is first asked for. */
    public interface LazyPopupCellEditorFactory {
        PopupCellEditor getCellEditorInstance();
    }

    private static final Map<String, LazyPopupCellEditorFactory> s_editors = new HashMap<String, LazyPopupCellEditorFactory>();

    private PopupCellEditorFactory() {
    }

    public static synchronized void registerPopupEditor(String driver, int jdbcType, LazyPopupCellEditorFactory factory, String typeName) {
        s_editors.put(driver + "/" + jdbcType, factory); //$NON-NLS-1$
    }

    public static synchronized PopupCellEditor getPopupCellEditorForDriver(String driver, int jdbcType, String typeName) {
        LazyPopupCellEditorFactory f = s_editors.get(driver + "/" + jdbcType); //$NON-NLS-1$
        return f != null ? f.getCellEditorInstance() : new TextEditor();
    }

    /** The editor of a type for the driver of the named connection; the text editor when the connection is not known. */
    public static PopupCellEditor getPopupCellEditor(String connectionName, int jdbcType) {
        try {
            Connection c = Connections.getInstance().getConnection(connectionName);
            return getPopupCellEditorForDriver(DriverManager.getDriver(c.getMetaData().getURL()).getClass().getName(), jdbcType, null);
        } catch (Exception e) {
            return new TextEditor();
        }
    }

    /** A value as text, in a text area. */
    private static final class TextEditor extends PopupCellEditor {
        private final JTextArea m_text = new JTextArea(10, 40);
        private final JScrollPane m_pane = new JScrollPane(m_text);

        public JComponent getComponent() {
            m_text.setEditable(isEditable());
            return m_pane;
        }

        public JComponent getDefaultComponent() {
            return m_text;
        }

        public Object getValue() {
            return m_text.getText();
        }

        public void setValue(Object value) {
            m_text.setText(value == null ? "" : value.toString()); //$NON-NLS-1$
        }
    }
}
