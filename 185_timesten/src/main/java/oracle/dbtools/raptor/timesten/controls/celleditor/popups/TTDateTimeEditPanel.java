/*
 * Edits a date or time as one line of text. setValue formats a Date with the fixed pattern,
 * getValue parses the text back into a Timestamp, and validateValue checks the same text with
 * strict parsing. Blank text stands for null throughout.
 */
package oracle.dbtools.raptor.timesten.controls.celleditor.popups;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;

import oracle.dbtools.raptor.controls.celleditor.popups.PopupCellEditor;
import oracle.dbtools.raptor.timesten.Messages;

/** Edits a TimesTen DATE or TIMESTAMP as text in the form yyyy-MM-dd HH:mm:ss. */
public class TTDateTimeEditPanel extends PopupCellEditor {
    /**
     * The pattern uses 24-hour HH and has no fraction, so a Timestamp's sub-second part is dropped
     * when shown.
     */
    private static final String FORMAT = "yyyy-MM-dd HH:mm:ss"; //$NON-NLS-1$
    private final JTextField m_text = new JTextField(20);
    private final JPanel m_panel = new JPanel();

    public TTDateTimeEditPanel() {
        // The panel's default FlowLayout keeps the field at its 20-column width instead of
        // stretching it.
        m_panel.add(m_text);
    }

    @Override
    public JComponent getComponent() {
        m_text.setEditable(isEditable());
        return m_panel;
    }

    @Override
    public JComponent getDefaultComponent() {
        return m_text;
    }

    /** The time the text names; null for empty text. */
    @Override
    public Object getValue() {
        String s = m_text.getText().trim();
        try {
            // This parse is lenient, unlike the one in validateValue, so a month of 13 rolls over
            // into the next year; text that cannot be parsed at all yields null.
            return s.isEmpty() ? null : new Timestamp(new SimpleDateFormat(FORMAT).parse(s).getTime());
        } catch (ParseException e) {
            return null;
        }
    }

    @Override
    public void setValue(Object value) {
        // A Timestamp is a Date and goes through the pattern; any other non-null value is shown as
        // its toString.
        m_text.setText(value instanceof Date ? new SimpleDateFormat(FORMAT).format((Date) value) : value == null ? "" : value.toString()); //$NON-NLS-1$
    }

    @Override
    public String validateValue() {
        String s = m_text.getText().trim();
        try {
            if (!s.isEmpty()) {
                SimpleDateFormat f = new SimpleDateFormat(FORMAT);
                // Strict parsing rejects out-of-range fields such as month 13 or hour 25, which
                // the lenient parse in getValue would accept.
                f.setLenient(false);
                f.parse(s);
            }
            return null;
        } catch (ParseException e) {
            return Messages.getString("TimesTen.popup.invalidDate"); //$NON-NLS-1$
        }
    }
}
