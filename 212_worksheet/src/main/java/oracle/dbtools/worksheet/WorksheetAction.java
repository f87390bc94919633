package oracle.dbtools.worksheet;

import oracle.ide.Ide;
import oracle.ide.controller.IdeAction;

/**
 * One action of an {@link ActionProvider}: its command ids, where the worksheet shows it (tool bar,
 * context menu or both), its tool bar section and its place in the section. The worksheet keeps its
 * tool bar actions sorted by section, then priority.
 */
public final class WorksheetAction implements Comparable<WorksheetAction> {
	/** Where the worksheet shows an action. */
	public enum ActionType {
		TOOLBAR_ONLY(true, false), CONTEXT_MENU_ONLY(false, true), BOTH(true, true);

		private final boolean toolbar;
		private final boolean contextMenu;

		ActionType(boolean toolbar, boolean contextMenu) {
			this.toolbar = toolbar;
			this.contextMenu = contextMenu;
		}

		public boolean isToolbarAction() {
			return toolbar;
		}

		public boolean isContextMenuAction() {
			return contextMenu;
		}
	}

	private final String[] ids;
	private final String menuId;
	private final ActionType type;
	private final int section;
	private final double priority;

	private WorksheetAction(String[] ids, String menuId, ActionType type, int section, double priority) {
		this.ids = ids;
		this.menuId = menuId;
		this.type = type;
		this.section = section;
		this.priority = priority;
	}

	/**
	 * @param id the command name of the action's IDE action
	 * @param type where the worksheet shows it
	 * @param section its tool bar section (a separator stands between sections)
	 * @param priority its place within the section
	 */
	public static WorksheetAction createWorksheetAction(String id, ActionType type, int section, double priority) {
		return new WorksheetAction(new String[] { id }, id, type, section, priority);
	}

	/**
	 * An action of several commands, shown as a submenu titled as the command menuId.
	 */
	public static WorksheetAction createWorksheetAction(String[] ids, String menuId, ActionType type, int section,
			double priority) {
		return new WorksheetAction(ids.clone(), menuId, type, section, priority);
	}

	/** The title of the action's submenu: the name of the action of its menu command, else that command's name. */
	public String getMenuLabel() {
		IdeAction a = IdeAction.find(Ide.findCmdID(menuId));
		Object name = a == null ? null : a.getValue(javax.swing.Action.NAME);
		return name != null ? name.toString() : menuId;
	}

	public String[] getIds() {
		return ids.clone();
	}

	/** The IDE action registered under the command name id. */
	public IdeAction getIdeAction(String id) {
		return IdeAction.find(Ide.findCmdID(id));
	}

	public ActionType getType() {
		return type;
	}

	public int getSection() {
		return section;
	}

	@Override
	public int compareTo(WorksheetAction o) {
		int c = section != o.section ? Integer.compare(section, o.section) : Double.compare(priority, o.priority);
		return c != 0 ? c : ids[0].compareTo(o.ids[0]);
	}
}
