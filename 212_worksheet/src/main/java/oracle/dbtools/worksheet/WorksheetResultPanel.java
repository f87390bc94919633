package oracle.dbtools.worksheet;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JMenuItem;

/**
 * A panel an {@link ActionProvider} adds to the worksheet's results area (script output, explain
 * plan, autotrace, ...): the worksheet shows it as a tab with its label, tool tip and icon; a tab
 * that is not pinned is replaced by the next panel of the same id.
 */
public interface WorksheetResultPanel {
	JComponent getGUI();

	/** The id of the action that made the panel; panels of one id share a tab unless pinned. */
	String getID();

	String getTabLabel();

	void setTabLabel(String label);

	String getTabToolTip();

	Icon getTabIcon();

	boolean isCloseable();

	boolean isPinned();

	void setPinned(boolean pinned);

	WorksheetState getState();

	void setState(WorksheetState state);

	WorksheetContext getContext();

	void setContext(WorksheetContext context);

	/** Called once the panel's tab is closed. */
	default void tabClosed() {
	}

	/** The items the tab's context menu adds for the selected panels, or null. */
	default JMenuItem[] getTabDynamicCtxMenu(WorksheetResultPanel[] selectedPanels) {
		return null;
	}
}
