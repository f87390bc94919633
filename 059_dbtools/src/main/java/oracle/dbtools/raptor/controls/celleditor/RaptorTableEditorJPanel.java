package oracle.dbtools.raptor.controls.celleditor;

import java.awt.BorderLayout;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import oracle.dbtools.raptor.controls.celleditor.popups.PopupCellEditor;
import oracle.dbtools.raptor.controls.celleditor.popups.PopupCellEditorHandler;

/**
 * The component a grid's cell is edited in: the editing component (in a scroll pane when the value
 * has several lines) and, where the cell has a popup editor, a button that opens it through the
 * handler.
 */
public class RaptorTableEditorJPanel extends JPanel {
    public RaptorTableEditorJPanel(final PopupCellEditorHandler handler, JComponent editor, boolean multiline,
            final PopupCellEditor popupEditor) {
        super(new BorderLayout());
        add(multiline && editor instanceof JTextArea ? new JScrollPane(editor) : editor, BorderLayout.CENTER);
        if (popupEditor != null) {
            JButton more = new JButton("...");
            more.setMargin(new java.awt.Insets(0, 2, 0, 2));
            more.addActionListener(e -> handler.handlePopupEdit(popupEditor));
            add(more, BorderLayout.EAST);
        }
    }
}
