/*
 * Lets a SQL editor pane take dropped text, or the names of objects dragged from the database
 * navigator, at the drop point, and lets selected text be dragged out of it. install keeps the
 * pane's existing transfer handler and puts a new one in its place. Pastes, clipboard export and
 * drag source actions still go to the kept handler. A drag out of the pane records its selection
 * in two shared positions; a drop checks against them, and exportDone uses them to remove the
 * moved text. deinstall puts the kept handler back.
 */
package oracle.dbtools.raptor.controls;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.beans.PropertyChangeEvent;

import javax.swing.JComponent;
import javax.swing.TransferHandler;

import oracle.dbtools.raptor.navigator.impl.DatabaseNode;
import oracle.ide.datatransfer.TransferableContext;
import oracle.javatools.editor.BasicEditorPane;
import oracle.javatools.editor.plugins.EditorPlugin;

/**
 * Drops into a SQL editor: dropped text, or the names of objects dragged from the database
 * navigator, goes in at the drop point; the editor's own cut, copy and paste are kept.
 */
public class RaptorDnDPlugin implements EditorPlugin {
    private BasicEditorPane m_pane;
    /**
     * The handler the pane had before install, or null if it had none.
     */
    private TransferHandler m_previous;
    private String m_connName;

    /** The connection of the worksheet the editor belongs to. */
    public void setWorksheetConnection(String connName) {
        m_connName = connName;
    }

    public void install(BasicEditorPane pane) {
        m_pane = pane;
        m_previous = pane.getTransferHandler();
        pane.setTransferHandler(new TransferHandler() {
            private static final long serialVersionUID = 1L;
            // Positions rather than ints: inserting the dropped copy ahead of the dragged
            // selection shifts them, so exportDone still removes the right text.
            private javax.swing.text.Position m_start;
            private javax.swing.text.Position m_end;

            @Override
            public boolean canImport(TransferSupport support) {
                return support.isDataFlavorSupported(DataFlavor.stringFlavor) || support.isDataFlavorSupported(TransferableContext.contextFlavor);
            }

            @Override
            public boolean importData(TransferSupport support) {
                // A paste goes to the previous handler; with no previous handler, the text is
                // inserted at the caret instead.
                if (!support.isDrop() && m_previous != null) {
                    return m_previous.importData(support);
                }
                try {
                    // When a drag offers both flavors, the navigator's object names win over its
                    // plain text.
                    String text = support.isDataFlavorSupported(TransferableContext.contextFlavor) ? names(support.getTransferable())
                        : (String) support.getTransferable().getTransferData(DataFlavor.stringFlavor);
                    int at = support.isDrop() ? m_pane.viewToModel2D(support.getDropLocation().getDropPoint()) : m_pane.getCaretPosition();
                    // A drag from this pane that is dropped inside its own selection is refused,
                    // so a move never inserts and then deletes the same text; e.g. selection
                    // 10..15 and a drop at 12 returns false.
                    if (support.isDrop() && m_start != null && at >= m_start.getOffset() && at <= m_end.getOffset()) {
                        return false;
                    }
                    m_pane.getDocument().insertString(at, text, null);
                    return true;
                } catch (Exception e) {
                    // Any failure, such as an unreadable flavor or a bad offset, rejects the drop
                    // instead of throwing.
                    return false;
                }
            }

            @Override
            public int getSourceActions(JComponent c) {
                // With no previous handler the pane offers NONE, so nothing can be dragged out of
                // it.
                return m_previous == null ? NONE : m_previous.getSourceActions(c);
            }

            @Override
            protected Transferable createTransferable(JComponent c) {
                try {
                    m_start = m_pane.getDocument().createPosition(m_pane.getSelectionStart());
                    m_end = m_pane.getDocument().createPosition(m_pane.getSelectionEnd());
                } catch (javax.swing.text.BadLocationException e) {
                    m_start = null;
                    m_end = null;
                    return null;
                }
                return new java.awt.datatransfer.StringSelection(m_pane.getSelectedText());
            }

            @Override
            protected void exportDone(JComponent source, Transferable data, int action) {
                // Only a move removes the source text, and m_pane is null after deinstall, which
                // skips the removal; e.g. "abc" dragged from 10..13 and dropped at 2 shifts to
                // 13..16 and is removed from there.
                if (action == MOVE && m_start != null && m_pane != null) {
                    try {
                        m_pane.getDocument().remove(m_start.getOffset(), m_end.getOffset() - m_start.getOffset());
                    } catch (javax.swing.text.BadLocationException e) {
                        // the text has changed; nothing left to remove
                    }
                }
                // Cleared so that a later drop from elsewhere is not checked against a stale
                // selection.
                m_start = null;
                m_end = null;
            }

            @Override
            public void exportToClipboard(JComponent comp, java.awt.datatransfer.Clipboard clip, int action) {
                if (m_previous != null) {
                    m_previous.exportToClipboard(comp, clip, action);
                }
            }
        });
    }

    /** The names of the database objects dragged from a navigator, comma separated, each as a statement names it. */
    private static String names(Transferable t) throws Exception {
        java.util.StringJoiner names = new java.util.StringJoiner(", ");
        // Selected entries that are not DatabaseNode are skipped; if none are left, an empty
        // string is inserted.
        for (Object e : ((TransferableContext) t.getTransferData(TransferableContext.contextFlavor)).getContext().getSelection()) {
            if (e instanceof DatabaseNode) {
                names.add(oracle.dbtools.db.DBUtil.addDoubleQuote(((DatabaseNode) e).getObjectName().replace("\"", "\"\""))); // quoted where the name needs it
            }
        }
        return names.toString();
    }

    public void deinstall(BasicEditorPane pane) {
        pane.setTransferHandler(m_previous);
        m_pane = null;
    }

    public void propertyChange(PropertyChangeEvent e) {
    }
}
