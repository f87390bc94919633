/*
 * Takes the editor's caret and selection once, in the constructor, and turns their offsets into
 * line numbers at the same time. Every field is final, so the values stay fixed for the whole run
 * even if the caret or selection later changes.
 */
package oracle.dbtools.worksheet.commands.scriptrunner.task;


import oracle.javatools.editor.BasicEditorPane;

/**
 * What a run covers, taken from the worksheet editor when the run starts: the selection (its
 * offsets and first line) or, without one, the caret.
 */
public class CommandRunnerScope {
    private final int m_cursor;
    private final int m_selectionStart;
    private final int m_selectionEnd;
    private final int m_selectionStartLine;
    private final int m_cursorLine;

    public CommandRunnerScope(BasicEditorPane editor) {
        m_cursor = editor.getCaretPosition();
        m_selectionStart = editor.getSelectionStart();
        m_selectionEnd = editor.getSelectionEnd();
        m_selectionStartLine = lineOf(editor, m_selectionStart);
        m_cursorLine = lineOf(editor, m_cursor);
    }

    private static int lineOf(BasicEditorPane editor, int offset) {
        try {
            return editor.getLineFromOffset(offset);
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /**
     * An empty range is not a selection. For example, a caret at offset 10 with nothing selected
     * gives start 10 and end 10, so the result is false.
     */
    public boolean isSelection() {
        return m_selectionEnd > m_selectionStart;
    }

    public int getSelectionStart() {
        return m_selectionStart;
    }

    public int getSelectionEnd() {
        return m_selectionEnd;
    }

    public int getSelectionStartLine() {
        return m_selectionStartLine;
    }

    public int getCursorPosition() {
        return m_cursor;
    }

}
