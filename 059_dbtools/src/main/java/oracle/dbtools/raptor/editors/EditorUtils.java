package oracle.dbtools.raptor.editors;

import java.awt.Color;

import javax.swing.JComponent;

import oracle.dbtools.raptor.utils.Connections;
import oracle.ide.editor.Editor;

/**
 * Helpers of the database editors.
 */
public final class EditorUtils {
    private EditorUtils() {
    }

    /**
     * Gives the editor's window the color of its connection (the connection's "color" property, an
     * RGB number), or takes it away when the connection has none.
     */
    public static void setDBViewColor(Editor editor) {
        if (!(editor instanceof IDBEditor) || !(editor.getGUI() instanceof JComponent)) {
            return;
        }
        String name = ((IDBEditor) editor).getConnectionName();
        Color color = name == null ? null : Connections.getInstance().getConnectionColor(name);
        ((JComponent) editor.getGUI()).setBorder(color == null ? null : javax.swing.BorderFactory.createMatteBorder(2, 2, 2, 2, color));
    }
}
