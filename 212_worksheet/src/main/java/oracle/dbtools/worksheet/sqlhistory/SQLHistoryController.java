/*
 * Handles the worksheet's SQL history commands. These append or replace selected history entries
 * into the current worksheet, step to the previous or next entry, and delete entries. The single
 * controller creates three IdeActions on first construction and registers as their controller.
 * update enables the commands and handleEvent performs them. Both take the current row from the
 * history panel's table when it exists, otherwise from LAST_USED_ROW. handleEvent re-reads the
 * current worksheet into s_editor before acting. Deletion converts view rows to real history
 * indexes before HistoryDB removes them, and the double-click listener replaces the worksheet text
 * with the clicked entry.
 */
package oracle.dbtools.worksheet.sqlhistory;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;

import javax.swing.JTable;

import oracle.dbtools.raptor.editors.DbEditor;
import oracle.dbtools.raptor.utils.TableSorter;
import oracle.dbtools.util.Resource;
import oracle.dbtools.util.Util;
import oracle.dbtools.worksheet.Messages;
import oracle.dbtools.worksheet.editor.Worksheet;
import oracle.dbtools.worksheet.sqlhistory.db.HistoryDB;
import oracle.dbtools.worksheet.sqlhistory.db.HistoryDBTableModel;
import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.controller.Controller;
import oracle.ide.controller.IdeAction;
import oracle.ide.editor.Editor;
import oracle.ide.editor.EditorManager;
import oracle.ide.view.View;
import oracle.javatools.dialogs.MessageDialog;
import oracle.javatools.icons.OracleIcons;

@SuppressWarnings("serial")
public class SQLHistoryController implements Controller {

	/** Cmd to append SQL from History to the current worksheet */
	public static int APPEND_SQL_FROM_HISTORY_CMD = Ide.findOrCreateCmdID("worksheet.append_sql_from_history");
	/** Cmd to replace SQL from History into the current worksheet */
	public static int REPLACE_SQL_FROM_HISTORY_CMD = Ide.findOrCreateCmdID("worksheet.replace_sql_from_history");

	/** cmd to clear SQL History */
	public static int CLEAR_SQL_FROM_HISTORY_CMD = Ide.findOrCreateCmdID("Worksheet.History.Clear");
	/**
	 * Shared static actions, created only by the private constructor, so the getters return null
	 * until getInstance has run.
	 */
	private static IdeAction s_appendAction;
	private static IdeAction s_replaceAction;
	private static IdeAction s_clearAction;
	/**
	 * Worksheet the commands write into; null when the current editor is missing or not a
	 * DbEditor.
	 */
	private static Worksheet s_editor;
	
	/**
	 * A double click replaces the worksheet text with the selected row's SQL, passing the table's
	 * selected index straight to getSqlAt, and then returns focus to the worksheet.
	 */
	static class HistoryMouseListener extends MouseAdapter {
		@Override
		public void mouseClicked(MouseEvent e) {
			JTable table = (JTable) e.getSource();
			if (table != null && e.getClickCount() == 2) {
				setCurrentEditor();
				int selectedRow = table.getSelectedRow();
				if (selectedRow > -1 && s_editor!=null) {
					s_editor.replaceText(SqlEditorHistory.getInstance().
							getSqlAt(selectedRow));
					// set the focus back to worksheet
					s_editor.getDefaultFocusComponent().requestFocusInWindow();
				}
			}
		}
	}
	/**
	 * Created lazily under LOCK by getMouseListener, so every table shares one listener.
	 */
	private static HistoryMouseListener _mouseListener;
	public static final int APPEND_PREVIOUS_FROM_HISTORY_ACTION_CMD_ID = Ide.findOrCreateCmdID("worksheet.append_previous_from_history");
	public static final int APPEND_NEXT_FROM_HISTORY_ACTION_CMD_ID = Ide.findOrCreateCmdID("worksheet.append_next_from_history");
	public static final int REPLACE_PREVIOUS_FROM_HISTORY_ACTION_CMD_ID = Ide.findOrCreateCmdID("worksheet.replace_previous_from_history");
	public static final int REPLACE_NEXT_FROM_HISTORY_ACTION_CMD_ID = Ide.findOrCreateCmdID("worksheet.replace_next_from_history");

	/**
	 * Guards lazy creation of both INSTANCE and the mouse listener.
	 */
	private static Object LOCK = new Object();
	private static SQLHistoryController INSTANCE;
	
	//last row reached with next/prev; used when there is no history table
	//to take the selection from
	private static int LAST_USED_ROW = -1;
	
	/**
	 * Each action is built only while its static field is null, taking its label from Messages, an
	 * icon and this controller.
	 */
	private SQLHistoryController() {
		if (s_appendAction == null) {
			s_appendAction = IdeAction.get(APPEND_SQL_FROM_HISTORY_CMD, null, Messages.getString("SqlHistoryPanel.3"), null, null, null, null, true);
			s_appendAction.putValue(IdeAction.SMALL_ICON, OracleIcons.getIcon("update2.png"));
			s_appendAction.addController(this);
		}
		if (s_replaceAction == null) {
			s_replaceAction = IdeAction.get(REPLACE_SQL_FROM_HISTORY_CMD, null, Messages.getString("SqlHistoryPanel.4"), null, null, null, null, true);
			s_replaceAction.putValue(IdeAction.SMALL_ICON, OracleIcons.getIcon("update.png"));
			s_replaceAction.addController(this);
		}
		if (s_clearAction == null) {
			s_clearAction = IdeAction.get(CLEAR_SQL_FROM_HISTORY_CMD, null, Messages.getString("SqlHistoryPanel.5"), null, null, null, null, true);
			s_clearAction.putValue(IdeAction.SMALL_ICON, OracleIcons.getIcon("clear.png"));
			s_clearAction.addController(this);
		}
	}
	public static SQLHistoryController getInstance() {
		synchronized(LOCK) {
			if (INSTANCE== null) {
				INSTANCE = new SQLHistoryController();
			}
		}
		return INSTANCE;
	}
	
	public static IdeAction getAppendAction() {
		return s_appendAction;
	}

	public static IdeAction getReplaceAction() {
		return s_replaceAction;
	}
	
	public static IdeAction getClearAction() {
		return s_clearAction;
	}
	
	/**
	 * A DbEditor that is not a Worksheet leaves s_editor holding whatever worksheet it held
	 * before.
	 */
	protected static void setCurrentEditor() {
        final Editor editor = EditorManager.getEditorManager().getCurrentEditor();
        if (editor == null || !(editor instanceof DbEditor)) {
        	s_editor = null;
        } else {
	        if (editor instanceof Worksheet) {
	        	s_editor = (Worksheet)editor;
			} 
        }			
	}

	@Override
	public boolean handleEvent(IdeAction action, Context context) {

		setCurrentEditor();

		int cmd = action.getCommandId();
		HistoryDBTableModel model = HistoryDBTableModel.getInstance();
		// Without a panel, table stays null and the row falls back to LAST_USED_ROW, leaving
		// selectedRows null.
		SqlHistoryPanel panel = SqlHistoryPanel.getInstance(false) != null ? SqlHistoryPanel.getInstance(false) : null;
		SqlEditorHistory.getInstance().getSelectedRow();
		int[] selectedRows = null;
		int selRow = -1;
		JTable table = panel !=null ?panel.getTable():null;
		if (table != null) {
			// With several rows selected the last one counts, for example {2, 5, 7} gives 7;
			// otherwise the single selected row is used.
			selectedRows = table.getSelectedRows();
			if (selectedRows == null || selectedRows.length == 0) {
				selRow = table.getSelectedRow();
			} else {
				selRow = selectedRows[selectedRows.length - 1];
			}
		} else {
			selRow = LAST_USED_ROW;
		}
		

		if (cmd == APPEND_SQL_FROM_HISTORY_CMD) {
			// Appends each selected row in selection order; with no table, selectedRows is null
			// and nothing is appended, yet the command still reports handled.
			if (s_editor != null) {
				if (selectedRows != null) {
					for (int row : selectedRows) {
						s_editor.appendText(SqlEditorHistory.
								getInstance().getSqlAt(row));
					}
					// set the focus back to worksheet
					s_editor.getDefaultFocusComponent().
								requestFocusInWindow();
					model.setFilter(""); //By default clean the filter when appending/replace
				}
			}
			return true;		
		} else if (cmd == REPLACE_SQL_FROM_HISTORY_CMD) {
			if (s_editor != null) {
				if (selectedRows != null) {
					// Joins the selected rows, each followed by the IDE newline, for example rows
					// 1 and 3 give sql1, newline, sql3, newline, then replaces the whole text.
					StringBuffer sb = new StringBuffer();;
					for (int row : selectedRows) {
						sb.append(SqlEditorHistory.
								getInstance().getSqlAt(row)).
								append(Util.getIdeNewLineChar());
					}
					s_editor.replaceText(sb.toString());
					// set the focus back to worksheet
					s_editor.getDefaultFocusComponent().
								requestFocusInWindow();
					model.setFilter(""); //By default clean the filter when appending/replace
				}
			}
			return true;
		} else if (cmd == APPEND_PREVIOUS_FROM_HISTORY_ACTION_CMD_ID) {
			if (s_editor != null) {
				// Example: with selRow 3, row 2 is used and becomes LAST_USED_ROW. If the history
				// holds exactly one entry, that entry is reused.
				if ((selRow - 1) >= 0) {
					if (table != null)
						table.changeSelection(selRow-1, 0, false, false);
					String modifiedText = SqlEditorHistory.
							getInstance().getSqlAt(selRow-1);
					LAST_USED_ROW = selRow - 1;
					s_editor.appendText(modifiedText);					
				} else if (SqlEditorHistory.
						getHistorySize() == 1) {
					String modifiedText = SqlEditorHistory.
							getInstance().getSqlAt(0);
					s_editor.appendText(modifiedText);
				}
			}
			return true;
		} else if (cmd == APPEND_NEXT_FROM_HISTORY_ACTION_CMD_ID) {
			if (s_editor != null) {
				// Example: selRow 3 in a history of 5 uses row 4 and stores it in LAST_USED_ROW.
				// At the last row, only a history of one reuses selRow itself.
				if ((selRow + 1) < SqlEditorHistory.getHistorySize()) {
					if (table != null)
						table.changeSelection(selRow+1, 0, false, false);
					String modifiedText = SqlEditorHistory.
							getInstance().getSqlAt(selRow+1);
					LAST_USED_ROW = selRow + 1;
					s_editor.appendText(modifiedText);
				} else if (SqlEditorHistory.
						getHistorySize() == 1) {
					String modifiedText = SqlEditorHistory.
							getInstance().getSqlAt(selRow);
					s_editor.appendText(modifiedText);
				}
			}
			return true;
		} else if (cmd == REPLACE_PREVIOUS_FROM_HISTORY_ACTION_CMD_ID) {
			if (s_editor != null) {
				// Same stepping as append-previous, but the chosen SQL replaces the worksheet
				// text.
				if ((selRow - 1) >= 0) {
					if (table != null)
						table.changeSelection(selRow-1, 0, false, false);
					String modifiedText = SqlEditorHistory.
							getInstance().getSqlAt(selRow-1);
					LAST_USED_ROW = selRow - 1;
					s_editor.replaceText(modifiedText);					
				} else if (SqlEditorHistory.
						getHistorySize() == 1) {
					String modifiedText = SqlEditorHistory.
							getInstance().getSqlAt(selRow);
					s_editor.replaceText(modifiedText);
				}
			}
			return true;
		} else if (cmd == REPLACE_NEXT_FROM_HISTORY_ACTION_CMD_ID) {
			if (s_editor != null) {
				// Same stepping as append-next, but the chosen SQL replaces the worksheet text.
				if ((selRow + 1) < SqlEditorHistory.getHistorySize()) {
					if (table != null)
						table.changeSelection(selRow+1, 0, false, false);
					String modifiedText = SqlEditorHistory.
							getInstance().getSqlAt(selRow+1);
					LAST_USED_ROW = selRow + 1;
					s_editor.replaceText(modifiedText);
				} else if (SqlEditorHistory.
						getHistorySize() == 1) {
					String modifiedText = SqlEditorHistory.
							getInstance().getSqlAt(selRow);
					s_editor.replaceText(modifiedText);
				}
			}
			return true;		
		} else if (cmd == CLEAR_SQL_FROM_HISTORY_CMD) {
			//if history panel is not in focus dont allow the menu delete eventhought it's enabled
			if(!isHistoryInFocus(context)) return false;
			int confirm;
			boolean all = false;
			// Selecting every row asks a different confirmation question; only a result of 1
			// deletes anything.
			if (table.getSelectedRows().length == table.getRowCount()) {
				all = true;
				confirm = MessageDialog.confirmOrCancel(Ide.getMainWindow(), Messages.getString("SqlHistoryPanel.41"), Messages.getString("SqlHistoryPanel.42"));
			} else {
				confirm = MessageDialog.confirmOrCancel(Ide.getMainWindow(), Messages.getString("SqlHistoryPanel.43"), Messages.getString("SqlHistoryPanel.44"));
			}
			if (confirm == 1) {
				if (all) {
				    table.selectAll();
				    selectedRows = table.getSelectedRows();

				    // Deleting everything also removes the SqlHistory.xml file in the user
				    // directory.
				    File f = new File(Resource.RAPTOR_USER.getAbsolutePath() + File.separator + "SqlHistory.xml");
				    if (f.exists()) {
				    	f.delete();
				    }
				}

				// Each view row is mapped through the sorter, the table's view-to-model conversion
				// and the filter model to its real history index, so deletion hits the right
				// entries under sorting and filtering.
				int rows[] = selectedRows;
				TableSorter sorterModel = (TableSorter) table.getModel();
				SqlHistoryFilterModel histModel = (SqlHistoryFilterModel) sorterModel.getTableModel();
				int realIndexes[] = new int[rows.length];
				for (int i = 0; i < rows.length; i++) {
					realIndexes[i] = histModel.getRealRowIndex (
							table.convertRowIndexToModel(sorterModel.modelIndex(rows[i]))) ;
				}
	            HistoryDB.getInstance().deleteItems(realIndexes);
			}
			// Refreshes the table even when the dialog was cancelled.
			model.fireTableDataChanged();
			return true;		
            
          
		} else {
			//not our command or interest
			return false;
		}
	}

	@Override
	public boolean update(IdeAction action, Context context) {
		int cmd = action.getCommandId();
		HistoryDBTableModel model = HistoryDBTableModel.getInstance();
		SqlHistoryPanel panel = SqlHistoryPanel.getInstance(false) != null ? SqlHistoryPanel.getInstance(false) : null;


		// With no panel and an empty model every command is disabled.
		if (panel == null && model.getRowCount() == 0) {
			action.setEnabled(false);
			return true;
		}

		int selRow = -1;
		JTable table = panel !=null ?panel.getTable():null;
		// Unlike handleEvent, several selected rows count as the first of them. Without a
		// selection LAST_USED_ROW is used, then row 0.
		if (table != null && table.getSelectedRowCount() > 1) {
			selRow = table.getSelectedRows()[0];
		} else if (table != null && table.getSelectedRowCount() == 1) {
			selRow = table.getSelectedRow();
		} else if (LAST_USED_ROW > -1){
			selRow = LAST_USED_ROW;
		} else {
			selRow = 0; 
		}
		
		// Once the empty check has passed, append and replace are always enabled.
		if (cmd == APPEND_SQL_FROM_HISTORY_CMD || cmd == REPLACE_SQL_FROM_HISTORY_CMD) {
			//we have at least one row left in history
			action.setEnabled(true);
			return true;
		} else if (cmd == CLEAR_SQL_FROM_HISTORY_CMD) {
			//if history panel is not in focus dont'show the menu
			if(!isHistoryInFocus(context)) return false;
			action.setEnabled(table.getSelectedRows().length > 0);
			return true;
		} 
		else if (cmd == APPEND_NEXT_FROM_HISTORY_ACTION_CMD_ID  || cmd == REPLACE_NEXT_FROM_HISTORY_ACTION_CMD_ID ) {
			// Example: with 5 rows, selRow 3 enables next and selRow 4 disables it.
			action.setEnabled(selRow < (model.getRowCount()-1));
			return true;
		} else if (cmd == APPEND_PREVIOUS_FROM_HISTORY_ACTION_CMD_ID  || cmd == REPLACE_PREVIOUS_FROM_HISTORY_ACTION_CMD_ID ) {
			// Previous is enabled only above row 0.
			action.setEnabled(selRow > 0);
			return true;
		}
		else {
			//not our command or interest
			return false;
		}
	}
    /**
     * Returns the shared HistoryMouseListener, creating it under LOCK on first call.
     */
    public static MouseListener getMouseListener() {

        synchronized (LOCK) {
            if (_mouseListener == null) {
                _mouseListener = new HistoryMouseListener();
            }
        }
        return _mouseListener;

    }
    
    /** Checks if the History Panel is the view of the given context. */
    private boolean isHistoryInFocus(Context context) {
    	boolean enabled = false;
    	final View view = context.getView();
		// The view matches when its toString equals the dockable's view id; a null view never
		// matches.
		if (view != null
				&& SqlHistoryDockable.getViewId().equals(view.toString())) {
			enabled = true;
		}
		return enabled;
    }
}
