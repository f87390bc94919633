package oracle.dbtools.worksheet;

/**
 * Contributes actions, and the result panels they fill, to a worksheet. Providers are named under
 * the worksheet hook of the extension manifests (see
 * {@link oracle.dbtools.worksheet.extension.WorksheetHook}); the worksheet creates one of each, maps
 * every action id to its provider and puts the actions on its tool bar and context menu.
 *
 * @param <T> the result of the background task an action starts
 */
public interface ActionProvider<T> {
	/**
	 * @return the number of actions this provider offers
	 */
	int getActionsCount();

	/**
	 * @return the action at index, from 0 to getActionsCount() - 1
	 */
	WorksheetAction getActionAt(int index);

	/**
	 * @return the number of result panels this provider adds to the worksheet
	 */
	int getPanelCount();

	/**
	 * @return the result panel at index, from 0 to getPanelCount() - 1
	 */
	WorksheetResultPanel getPanelAt(int index);

	/**
	 * @return whether the action named actionName can run in the worksheet of context now
	 */
	boolean checkActionEnabled(String actionName, WorksheetContext context);

	/**
	 * Runs the action named actionName in the worksheet of context.
	 *
	 * @return the background task the action started, or null when it ran at once
	 */
	WorksheetTaskWrapper<T> doAction(String actionName, WorksheetContext context);
}
