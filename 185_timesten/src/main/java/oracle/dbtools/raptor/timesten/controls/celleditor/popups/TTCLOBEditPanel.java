/*
 * Shows a character value in a scrolling 15-by-60 text area and returns whatever text the area
 * holds. A CLOB is streamed into one string in 8192-character chunks, any other value is shown
 * through toString, and null or a failed read shows empty text.
 */
package oracle.dbtools.raptor.timesten.controls.celleditor.popups;

import java.io.Reader;
import java.sql.Clob;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import oracle.dbtools.raptor.controls.celleditor.popups.PopupCellEditor;

/** Edits a TimesTen character value (CHAR, VARCHAR2, NCHAR, NVARCHAR, CLOB, NCLOB) as text; a CLOB is read whole. */
public class TTCLOBEditPanel extends PopupCellEditor {
    private final JTextArea m_text = new JTextArea(15, 60);
    private final JScrollPane m_pane = new JScrollPane(m_text);

    @Override
    public JComponent getComponent() {
        // Editability is applied each time the component is fetched, so it follows isEditable at
        // that moment.
        m_text.setEditable(isEditable());
        return m_pane;
    }

    @Override
    public JComponent getDefaultComponent() {
        return m_text;
    }

    @Override
    public Object getValue() {
        // The result is always a String, even when a CLOB was given.
        return m_text.getText();
    }

    @Override
    public void setValue(Object value) {
        String text = ""; //$NON-NLS-1$
        try {
            if (value instanceof Clob) {
                StringBuilder s = new StringBuilder();
                try (Reader r = ((Clob) value).getCharacterStream()) {
                    char[] buf = new char[8192];
                    // read returns -1 at the end of the stream, and each pass appends only the n
                    // characters it filled.
                    for (int n; (n = r.read(buf)) != -1;) {
                        s.append(buf, 0, n);
                    }
                }
                text = s.toString();
            } else if (value != null) {
                text = value.toString();
            }
        } catch (Exception e) {
            Logger.getLogger(TTCLOBEditPanel.class.getName()).log(Level.WARNING, e.getMessage(), e);
        }
        // After an exception, text is still the empty string it started as, so partial CLOB
        // content is never shown.
        m_text.setText(text);
        // The caret goes back to the start, so a long value opens at its first line.
        m_text.setCaretPosition(0);
    }
}
