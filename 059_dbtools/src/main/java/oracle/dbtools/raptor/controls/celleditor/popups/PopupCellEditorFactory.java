package oracle.dbtools.raptor.controls.celleditor.popups;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import oracle.dbtools.raptor.utils.Connections;

/**
 * The popup cell editors of the JDBC drivers, by SQL type; a type no driver registered an editor
 * for is edited as text.
 */
public class PopupCellEditorFactory {
    /** Makes the editor of a registration when it is asked for. */
    public interface LazyPopupCellEditorFactory {
        PopupCellEditor getCellEditorInstance();
    }

    private static final Map<String, LazyPopupCellEditorFactory> editors = new HashMap<>();

    public static void registerPopupEditor(String driverClass, int sqlType, LazyPopupCellEditorFactory factory, String typeName) {
        editors.put(driverClass + "#" + sqlType, factory);
    }

    /** The editor of sqlType for the driver of the named connection. */
    public static PopupCellEditor getPopupCellEditor(String connectionName, int sqlType) {
        try {
            Connection c = Connections.getInstance().getConnection(connectionName);
            LazyPopupCellEditorFactory f = editors.get(DriverManager.getDriver(c.getMetaData().getURL()).getClass().getName() + "#" + sqlType);
            if (f != null) {
                return f.getCellEditorInstance();
            }
        } catch (Exception e) {
            // no connection or driver known: the text editor
        }
        return new TextEditor();
    }

    /** A text area editing the value as text. */
    static class TextEditor implements PopupCellEditor {
        private final JTextArea text = new JTextArea();
        private final JPanel panel = new JPanel(new BorderLayout());

        TextEditor() {
            JScrollPane scroll = new JScrollPane(text);
            scroll.setPreferredSize(new Dimension(400, 200));
            panel.add(scroll, BorderLayout.CENTER);
        }

        @Override
        public void setConnection(Connection connection) {
        }

        @Override
        public void setEditable(boolean editable) {
            text.setEditable(editable);
        }

        @Override
        public void setValue(Object value) {
            text.setText(value == null ? "" : value.toString());
        }

        @Override
        public Object getValue() {
            return text.getText();
        }

        @Override
        public Component getComponent() {
            return panel;
        }

        @Override
        public Component getDefaultComponent() {
            return text;
        }

        @Override
        public void setPopupDialog(JDialog dialog) {
        }

        @Override
        public String validateValue() {
            return null;
        }
    }
}
