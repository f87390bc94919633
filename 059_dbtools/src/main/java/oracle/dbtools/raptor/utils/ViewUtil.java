/*
 * Finds, names and brings forward IDE views of three kinds: dockable windows, editors and log
 * pages. getActiveViews gathers the visible views plus any editors and log pages not yet listed,
 * removes the main window view and the log window, and sorts the rest by getNameForView.
 * getActivateViewAction wraps activateView in a Swing action labelled with that same name, so a
 * menu built from getActiveViews can show and focus each entry. getNameForView tries title sources
 * in a fixed order and ignores failures.
 */
package oracle.dbtools.raptor.utils;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.Action;

import oracle.dbtools.raptor.UtilResources;
import oracle.dbtools.util.Logger;
import oracle.ide.Ide;
import oracle.ide.docking.DockStation;
import oracle.ide.docking.Dockable;
import oracle.ide.editor.Editor;
import oracle.ide.editor.EditorInfo;
import oracle.ide.editor.EditorManager;
import oracle.ide.log.AbstractLogPage;
import oracle.ide.log.LogManager;
import oracle.ide.log.LogPage;
import oracle.ide.view.View;

public class ViewUtil {
	private static final Class<?> clazz = ViewUtil.class;
	/**
	 * @param view
	 *            the view to activate
	 */
	public static void activateView(final View view)
			throws UnsupportedOperationException {
		// A hidden dockable is made visible first and then activated.
		if (view instanceof Dockable) {
			final Dockable dockable = (Dockable) view;
			final DockStation dockStation = DockStation.getDockStation();
			dockStation.setDockableVisible(dockable, true);
			dockStation.activateDockable(dockable);
		} else if (view instanceof Editor) {
			final Editor editor = (Editor) view;

			final EditorManager editorManager = EditorManager
					.getEditorManager();
			// The editor is matched by equals against the manager's open editors; when none
			// matches, the method returns quietly without throwing.
			for (final EditorInfo info : editorManager.getEditorsInfo()) {
				if (editor.equals(info._getEditor())) {
					editorManager.activateEditor(info);
					return;
				}
			}
		} else if (view instanceof AbstractLogPage) {
			final AbstractLogPage page = (AbstractLogPage) view;
			page.show();
		} else {
			// Any other kind of view is rejected, with its name as the message.
			throw new UnsupportedOperationException(getNameForView(view));
		}
	}

	/**
	 * Provides an Action which activates the supplied view when invoked
	 * 
	 * @param view
	 *            the view to activate
	 */
	public static Action getActivateViewAction(final View view) {
		final String name = getNameForView(view);
		final Action action = new AbstractAction(name) {
			@Override
			public void actionPerformed(final ActionEvent e) {
				// Throwable is caught so a failure is logged and spoken through JawsUtil instead
				// of leaving the Swing event handler.
				try {
					activateView(view);
				} catch (final Throwable t) {
					String msg = UtilResources
							.format("ViewUtil.ACTIVATE_VIEW_FAIL", name);
					Logger.severe(clazz, msg, t);
					// Invoke Jaws
					JawsUtil.forceJaws(msg);
				}
			}
		};
		// The mnemonic is the name's first character, so an empty name would throw when the action
		// is built.
		action.putValue(Action.MNEMONIC_KEY,
				KeyEvent.getExtendedKeyCodeForChar(name.charAt(0)));
		return action;
	}

	/**
	 * Get a list of active views (the default behavior with LogPages is to
	 * remove them from the Window/Views menu when they're closed...)
	 */
	public static List<View> getActiveViews() {
		// Get visible views (includes non-dockables)
		List<View> views = new ArrayList<View>(Ide.getMainWindow()
				.getVisibleViews());
		// Some Editors aren't in the list - add them
		for (final Editor editor : EditorManager.getEditorManager()
				.getAllEditors()) {
			// contains uses equals, so a view already in the list is not added twice.
			if (!views.contains(editor)) {
				views.add(editor);
			}
		}
		// Some LogPages aren't in the list - add them
		for (final LogPage page : LogManager.getLogManager().getPages()) {
			// Only log pages that are also View instances can be added.
			if (page instanceof View && !views.contains(page)) {
				views.add((View) page);
			}
		}
		// Filter out the main window view and the Log Window
        views.remove(Ide.getMainWindow().getIdeMainWindowView());
        views.remove(LogManager.getLogManager().getLogWindow());
		// Sort views by view name
		Collections.sort(views, Comparator.comparing((View v) -> ViewUtil.getNameForView(v)));

		return views;
	}

	/**
	 * Get a descriptive name for the supplied view
	 * 
	 * @param view
	 *            the view to get the name of
	 * @return
	 */
	public static String getNameForView(View view) {
		String name = null;
		Map<String, String> nameDiscoveryMap = new HashMap<String, String>();
		// The first candidate that is not null or empty wins. For a dockable the order is title
		// name, tab name, menu title. For an editor it is tab label, title label, addin menu
		// label. Then comes the view's tab name, and finally String.valueOf(view).
		if (view instanceof Dockable) {
			final Dockable dockable = (Dockable) view;
			// Each getter has its own try block, so one failing source only skips that candidate.
			try {
				String titleName = dockable.getTitleName();
				nameDiscoveryMap.put("Dockable Title Name", titleName);
				if (name == null || name.isEmpty()) {
					name = titleName;
				}
			} catch (Throwable t) {
				Logger.ignore(clazz, t);
			}
			try {
				String tabName = dockable.getTabName();
				nameDiscoveryMap.put("Dockable Tab Name", tabName);
				if (name == null || name.isEmpty()) {
					name = tabName;
				}
			} catch (Throwable t) {
				Logger.ignore(clazz, t);
			}
			try {
				String menuTitle = dockable.getMenuTitle();
				nameDiscoveryMap.put("Dockable Menu Title", menuTitle);
				if (name == null || name.isEmpty()) {
					name = menuTitle;
				}
			} catch (Throwable t) {
				Logger.ignore(clazz, t);
			}
		}
		// This is not an else branch, so a view that is both Dockable and Editor goes through both
		// sets of candidates.
		if (view instanceof Editor) {
			final Editor editor = (Editor) view;
			try {
				String tabLabel = editor.getTabLabel();
				nameDiscoveryMap.put("Editor Tab Label", tabLabel);
				if (name == null || name.isEmpty()) {
					name = tabLabel;
				}
			} catch (Throwable t) {
				Logger.ignore(clazz, t);
			}
			try {
				String titleLabel = editor.getTitleLabel();
				nameDiscoveryMap.put("Editor Title Label", titleLabel);
				if (name == null || name.isEmpty()) {
					name = titleLabel;
				}
			} catch (Throwable t) {
				Logger.ignore(clazz, t);
			}
			try {
				String label = editor.getEditorAddin().getMenuSpecification().label;
				nameDiscoveryMap.put("Editor Addin Menuspec Label", label);
				if (name == null || name.isEmpty()) {
					name = label;
				} else {
					// The addin label is the only candidate that gets appended: name "emp" with
					// label "Table" gives "emp Table", while an empty or equal label leaves the
					// name unchanged.
					if (null != label && !label.isEmpty()
							&& !label.equals(name)) {
						name = name + " " + label;
					}
				}
			} catch (Throwable t) {
				Logger.ignore(clazz, t);
			}
		}

		try {
			String tabName = view.getTabName();
			nameDiscoveryMap.put("View Tab Name", tabName);
			if (name == null || name.isEmpty()) {
				name = tabName;
			}
		} catch (Throwable t) {
			Logger.ignore(clazz, t);
		}

		// last resort
		try {
			// String.valueOf never returns null, so the result is non-null unless this call itself
			// throws.
			String s = String.valueOf(view);
			nameDiscoveryMap.put("String.valueOf(view)", s);
			if (name == null || name.isEmpty()) {
				name = s;
			}
		} catch (Throwable t) {
			Logger.ignore(clazz, t);
		}
		return name;

	}
}
