/*
 * Wraps a Swing UndoableEdit as an IDE command. doit returns 0 unless a possible redo throws, in
 * which case it returns 1. undo returns 1 unless the edit can be undone and undo succeeds.
 */
package oracle.dbtools.rdfgraph.sparql.editor;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.UndoableEdit;

import oracle.ide.Ide;
import oracle.ide.controller.Command;

public class SPARQLUndoCommand extends Command{

	private static final int CMD_ID =
		Ide.findOrCreateCmdID( "SPARQLEditorEditorUndorCommand" );
	private UndoableEdit m_edit;
	
	public SPARQLUndoCommand(UndoableEdit undoableEdit){
		super(-1,0);
		m_edit=undoableEdit;
	}
	
	public String getName() {
		return (m_edit.getPresentationName());
	}
	
	@Override
	public int doit() {
		int result;
		result = 0;
		// An edit that cannot be redone is skipped, but still reports 0.
		if (m_edit.canRedo()){
			try{
				m_edit.redo();
			} catch (CannotRedoException e){
				result = 1;
			}
		}
		return result;
	}
	
	@Override
	public int undo(){
		int result;
		result = 1;
		// Result stays 1 both when the edit cannot be undone and when undo throws.
		if (m_edit.canUndo()){
			try{
				m_edit.undo();
				result = 0;
			}catch (CannotUndoException e){

			}

		}
		return result;
	}

}
