/*
 * Builds the Swing toolbar from a whitespace-separated layout string held by a shared
 * MetricsToolbarAdapter, then asks that adapter to embed its JavaFX content. setAdapter must be
 * called before modifyToolbar, because every path reads the static field. The layout grammar is
 * '{Button} name', '{Separator}' and '{ActionMenuButton} main {MenuItem} name ... {End}', where
 * each name is the command name of one of the adapter's actions. Parsing stops at the first
 * invalid token, and items already added stay in the toolbar.
 */
package oracle.dbtools.raptor.metrics.viewer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;

import javax.swing.Action;

import oracle.dbtools.raptor.controls.display.IModifyToolbar;
import oracle.dbtools.raptor.controls.sqldialog.ObjectAction;
import oracle.ide.controls.ActionMenuToolButton;
import oracle.ide.controls.Toolbar;

public class MetricsToolbar implements IModifyToolbar {

	/**
	 * One adapter is shared by all instances of this class; the last setAdapter call wins.
	 */
	private static MetricsToolbarAdapter toolbarAdapter;

	static void setAdapter(MetricsToolbarAdapter toolbarAdapter) {
		MetricsToolbar.toolbarAdapter = toolbarAdapter;
	}

	/**
	 * This overload skips the layout and only opens the embedded UI.
	 */
	public void modifyToolbar(Toolbar toolbar) {
		Platform.runLater(() -> toolbarAdapter.openToolbarUI(toolbar));
	}

	@Override
	public void modifyToolbar(Toolbar toolbar, Map<String, Object> params) {

		List<String> layoutTokens = getToolbarLayoutTokens();
		if (layoutTokens != null)
			layoutToolbar(toolbar, layoutTokens, toolbarAdapter.getActions());

		Platform.runLater(() -> toolbarAdapter.openToolbarUI(toolbar));
	}

	private List<String> getToolbarLayoutTokens() {
		String[] tokens = null;
		String layout = toolbarAdapter.getToolbarLayout();
		if (layout != null)
			tokens = layout.split("\\s+");
		return tokens == null ? null : Arrays.asList(tokens);
	}

	private void layoutToolbar(Toolbar toolbar, List<String> layoutTokens, List<ObjectAction> objectActions) {
		// make a map of ObjectActions keyed by the names
		Map<String, ObjectAction> objectActionMap = new HashMap<>();
		// When two actions share a command name, the later one replaces the earlier one.
		for (ObjectAction objectAction : objectActions)
			objectActionMap.put(objectAction.getCommandName(), objectAction);

		boolean valid = true;
		ListIterator<String> it = layoutTokens.listIterator();
		while (valid && it.hasNext()) {
			switch (it.next()) {
			// Empty tokens come from a layout string that starts with whitespace.
			case "":
				continue;
			case "{Button}":
				valid = processButton(toolbar, objectActionMap, it);
				continue;
			case "{ActionMenuButton}":
				valid = processActionMenu(toolbar, objectActionMap, it);
				continue;
			case "{Separator}":
				processSeparator(toolbar);
				continue;
			default:
				valid = false;
			}
		}

		// it.previous() returns the token consumed last: for '{Button} missing' it reports
		// 'missing', and for a trailing '{Button}' with nothing after it, it reports '{Button}'.
		if (!valid) {
			Logger.getLogger(MetricsToolbar.class.getName()).log(Level.SEVERE, "invalid toolbar layout at ''{0}'' for ''{1}''",
					new Object[] { it.previous(), toolbarAdapter.getToolbarLayout() });
		}
	}

    private boolean processActionMenu(Toolbar toolbar, Map<String, ObjectAction> objectActionMap,
            ListIterator<String> it) {
		if (it.hasNext()) {
			ObjectAction mainAction = objectActionMap.get(it.next());
			if (mainAction != null) {
				List<Action> menuActions = new ArrayList<>();
				boolean endOfMenuItems = false;
				// Menu items are collected until '{End}'; nothing is added to the toolbar unless
				// '{End}' is reached, so a menu without it fails as a whole.
				while (!endOfMenuItems && it.hasNext()) {
					String layoutToken = it.next();
					switch (layoutToken) {
					case "{MenuItem}":
						// A trailing '{MenuItem}' with no name falls through; the loop then ends
						// without '{End}' and the menu is rejected.
						if(it.hasNext())
                        {
                            ObjectAction menuObjectAction = objectActionMap.get(it.next());
							if (menuObjectAction != null)
								menuActions.add(menuObjectAction.getAction());
                            else
                                return false;
						}
						continue;
					case "{End}":
						endOfMenuItems = true;
						continue;
					default:
						return false;
					}
				}
				if (endOfMenuItems) {
					ActionMenuToolButton toolButton = toolbar.addActionMenuButton(mainAction.getAction());
					Action[] actions = new Action[menuActions.size()];
					menuActions.toArray(actions);
					toolButton.setMenuActions(actions);
					return true;
				}
			}
		}
		return false;
	}

	private boolean processButton(Toolbar toolbar, Map<String, ObjectAction> objectActionMap,
			ListIterator<String> it) {
        if(it.hasNext())
        {
            ObjectAction objectAction = objectActionMap.get(it.next());
            if(objectAction != null)
            {
                toolbar.add(objectAction.getAction());
                return true;
            }
        }
        return false;
	}

    private void processSeparator(Toolbar toolbar)
    {
        toolbar.addSeparator();
    }
}
