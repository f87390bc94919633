package oracle.dbtools.worksheet.utils;

import oracle.javatools.editor.BasicEditorPane;

/**
 * Puts the worksheet editor's caret and selection back as they were before a run (a run moves
 * them over each statement it runs). Runs on the Swing thread.
 */
public class CursorUI implements Runnable {
    private final int m_cursor;
    private final boolean m_selection;
    private final int m_selectionStart;
    private final int m_selectionEnd;
    private final BasicEditorPane m_editor;

    public CursorUI(int cursor, boolean selection, int selectionStart, int selectionEnd, BasicEditorPane editor) {
        m_cursor = cursor;
        m_selection = selection;
        m_selectionStart = selectionStart;
        m_selectionEnd = selectionEnd;
        m_editor = editor;
    }

    public void run() {
        if (m_editor == null) {
            return;
        }
        int length = m_editor.getDocument().getLength();
        if (m_selection) {
            m_editor.select(Math.min(m_selectionStart, length), Math.min(m_selectionEnd, length));
        } else {
            m_editor.setCaretPosition(Math.min(Math.max(0, m_cursor), length));
        }
    }
}
