/*
 * Worksheet action provider with a single save-to-model action. When that action runs, it reads
 * the source SQL and its translation from two editor panes and inserts them into the given
 * translation profile through BabelfishUpdaterAction, passing "TRUE". The panes, the profile and
 * the connection name are fixed in the constructor. The action is always enabled and no result
 * panels are supplied.
 */
package oracle.dbtools.migration.gui.babelfish;

import java.util.ArrayList;
import java.util.List;

import oracle.dbtools.migration.gui.SEMessages;
import oracle.dbtools.worksheet.ActionProvider;
import oracle.dbtools.worksheet.WorksheetAction;
import oracle.dbtools.worksheet.WorksheetContext;
import oracle.dbtools.worksheet.WorksheetResultPanel;
import oracle.dbtools.worksheet.WorksheetTaskWrapper;
import oracle.javatools.editor.BasicEditorPane;

public class BabelfishWorksheetProvider implements ActionProvider<Void> {
	public final static String SAVE_TO_MODEL_CMD = "ScratchEditor.SaveToModel";
	/**
	 * A single static action shared by every provider instance. It is built once in the static
	 * initializer below.
	 */
	private static final WorksheetAction SAVE_TO_MODEL_ACTION;
	private BasicEditorPane m_sourceEditorPane = null;
	private String m_profile = null;
	private BasicEditorPane m_targetEditorPane = null;
	private String m_connName = null;
	

	private final static List<WorksheetAction> m_actions = new ArrayList<>();
	static {

		SAVE_TO_MODEL_ACTION = WorksheetAction.createWorksheetAction(SAVE_TO_MODEL_CMD,
				WorksheetAction.ActionType.BOTH, 3, -1.2);

		
	}

	/**
	 * 
	 * @param profile
	 * @param sourceEditorPane
	 * @param targetEditorPane
	 * @param connName
	 */
	public BabelfishWorksheetProvider(String profile,BasicEditorPane sourceEditorPane, BasicEditorPane targetEditorPane ,String connName) {
		m_sourceEditorPane = sourceEditorPane;
		m_targetEditorPane = targetEditorPane;
		m_connName = connName;
		m_profile = profile;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * oracle.dbtools.worksheet.ActionProvider#checkActionEnabled(java.lang.String,
	 * oracle.dbtools.worksheet.WorksheetContext)
	 */
	@Override
	public boolean checkActionEnabled(String command, WorksheetContext m_context) {

		
		
		return true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * oracle.dbtools.worksheet.ActionProvider#doAction(java.lang.String,
	 * oracle.dbtools.worksheet.WorksheetContext)
	 */
	@Override
	public WorksheetTaskWrapper doAction(String command, WorksheetContext m_context) {
		
	
		// Both texts are read at the moment the action runs, so edits made after the provider was
		// constructed are included.
		String sql = m_sourceEditorPane.getText();
		String target = m_targetEditorPane.getText();
			BabelfishUpdaterAction babUpdAction = new BabelfishUpdaterAction();
			// The insert runs synchronously on the calling thread. doAction then returns null, so
			// no worksheet task wrapper is produced.
			babUpdAction.insertRows(m_connName, m_profile,sql, target,"TRUE");

		

		
		return null;

	}


	/*
	 * (non-Javadoc)
	 * 
	 * @see oracle.dbtools.worksheet.ActionProvider#getActionAt(int)
	 */
	@Override
	public WorksheetAction getActionAt(int index) {

		
			// The index is ignored, and the icon is set again on the shared action on every call.
			// With an action count of one, only index 0 is requested.
			SAVE_TO_MODEL_ACTION.getIdeAction(SAVE_TO_MODEL_CMD).putValue(javax.swing.Action.SMALL_ICON,
					SEMessages.getIcon("COMMIT_ICON"));
			return SAVE_TO_MODEL_ACTION;

		
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see oracle.dbtools.worksheet.ActionProvider#getActionsCount()
	 */
	@Override
	public int getActionsCount() {
		return 1;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see oracle.dbtools.worksheet.ActionProvider#getPanelAt(int)
	 */
	@Override
	public WorksheetResultPanel getPanelAt(int index) {

		// No result panels exist, which matches the panel count of 0.
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see oracle.dbtools.worksheet.ActionProvider#getPanelCount()
	 */
	@Override
	public int getPanelCount() {
		return 0;
	}

}
