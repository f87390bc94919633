package oracle.dbtools.worksheet.editor;

import javax.swing.undo.UndoableEdit;

import oracle.ide.controller.Command;

/**
 * An edit of the worksheet's text as an IDE command, so the IDE's undo takes it back: the edit is
 * done already when the command first runs; a later run (Redo) does it again.
 */
public class UndoCommandWrapper extends Command {
    private final UndoableEdit m_edit;

    public UndoCommandWrapper(UndoableEdit edit) {
        super(oracle.ide.Ide.findOrCreateCmdID("Worksheet.Edit"), NORMAL); //$NON-NLS-1$
        m_edit = edit;
    }

    @Override
    public int doit() {
        if (m_edit.canRedo()) { // run again by the IDE's Redo (the first run finds the edit done)
            m_edit.redo();
        }
        return OK;
    }

    @Override
    public int undo() {
        if (m_edit.canUndo()) {
            m_edit.undo();
        }
        return OK;
    }

    @Override
    public String getName() {
        return m_edit.getPresentationName();
    }
}
