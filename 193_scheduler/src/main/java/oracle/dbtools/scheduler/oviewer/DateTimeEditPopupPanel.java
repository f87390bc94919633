package oracle.dbtools.scheduler.oviewer;

import java.awt.BorderLayout;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JPanel;

import oracle.dbtools.raptor.ui.controls.DateTimeEditor;

/** The editor of a date attribute's cell: a date and time, given back as its time stamp text. */
public class DateTimeEditPopupPanel extends JPanel {
    private static final long serialVersionUID = 1L;

    private final DateTimeEditor editor = new DateTimeEditor();

    public DateTimeEditPopupPanel() {
        super(new BorderLayout());
        add(editor, BorderLayout.CENTER);
    }

    /** The date and time as {@code yyyy-MM-dd HH:mm:ss}. */
    public String getTimestampStr() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format((Date) editor.getValue());
    }
}
