package oracle.dbtools.worksheet;

import javax.swing.SwingUtilities;

import oracle.dbtools.raptor.backgroundTask.RaptorTaskDescriptor;
import oracle.dbtools.raptor.backgroundTask.internal.IRaptorTaskUIListener;
import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.javatools.editor.BasicEditorPane;

/**
 * Listens to the progress of a statement a worksheet runs: a double click on the progress shows
 * the statement, selected, in the worksheet. Cancel and pause are the task's own.
 */
public class WorksheetTaskUIListener implements IRaptorTaskUIListener {
    private final WorksheetContext m_context;
    private final ISQLCommand m_command;

    public WorksheetTaskUIListener(WorksheetContext context, ISQLCommand command) {
        m_context = context;
        m_command = command;
    }

    public void cancelClicked(RaptorTaskDescriptor descriptor) {
    }

    public void pauseClicked(RaptorTaskDescriptor descriptor) {
    }

    public void taskClicked(RaptorTaskDescriptor descriptor) {
        final BasicEditorPane editor = m_context == null ? null : m_context.getEditor();
        if (editor == null || m_command == null) {
            return;
        }
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                try {
                    editor.select(editor.getLineStartOffset(m_command.getStartLine()),
                            editor.getLineEndOffset(m_command.getEndLine()));
                    editor.requestFocusInWindow();
                } catch (RuntimeException e) {
                    // the worksheet no longer holds those lines
                }
            }
        });
    }
}
