package oracle.dbtools.raptor.timesten.controls.celleditor.popups;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import oracle.dbtools.raptor.controls.celleditor.popups.PopupCellEditor;
import oracle.dbtools.raptor.timesten.Messages;
import oracle.dbtools.raptor.timesten.commands.BuiltInProcedure;

/**
 * Edits a TimesTen BINARY or VARBINARY value as hex digits, two a byte.
 *
 * @param <T> the kind of value the grid hands it (the bytes, or their hex text)
 */
public class TTVarBinaryEditPanel<T> extends PopupCellEditor {
    private final JTextArea m_text = new JTextArea(10, 60);
    private final JScrollPane m_pane = new JScrollPane(m_text);

    public TTVarBinaryEditPanel() {
        m_text.setLineWrap(true);
    }

    @Override
    public JComponent getComponent() {
        m_text.setEditable(isEditable());
        return m_pane;
    }

    @Override
    public JComponent getDefaultComponent() {
        return m_text;
    }

    /** The bytes the hex digits stand for. */
    @Override
    public Object getValue() {
        String hex = m_text.getText().replaceAll("\\s", ""); //$NON-NLS-1$ //$NON-NLS-2$
        byte[] b = new byte[hex.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return b;
    }

    @Override
    public void setValue(Object value) {
        m_text.setText(value instanceof byte[] ? BuiltInProcedure.toHexString((byte[]) value) : value == null ? "" : value.toString()); //$NON-NLS-1$
    }

    @Override
    public String validateValue() {
        String hex = m_text.getText().replaceAll("\\s", ""); //$NON-NLS-1$ //$NON-NLS-2$
        return hex.matches("([0-9a-fA-F]{2})*") ? null : Messages.getString("TimesTen.popup.invalidHex"); //$NON-NLS-1$ //$NON-NLS-2$
    }
}
