package oracle.dbtools.worksheet.editor;

import java.awt.Component;
import java.awt.Graphics;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.JSplitPane;

import oracle.dbtools.raptor.controls.CustomTabbedPane;
import oracle.dbtools.raptor.controls.ITabCloseListner;
import oracle.dbtools.worksheet.WorksheetResultPanel;
import oracle.dbtools.worksheet.WorksheetState;
import oracle.ide.controls.customtab.DefaultCustomTabPage;

/**
 * The worksheet's result tabs. A new result panel takes the place of the tab of the same id
 * unless that tab is pinned; the tab shows the panel's current icon and tool tip, and closing it
 * tells the panel.
 */
@SuppressWarnings("serial")
public class WorksheetTabbedPane extends CustomTabbedPane {
	private final Map<Component, WorksheetResultPanel> m_panels = new IdentityHashMap<Component, WorksheetResultPanel>();
	private JSplitPane m_splitter;

	public WorksheetTabbedPane() {
		super();
	}

	/** The split pane whose lower half shows these tabs. */
	public void setSplitter(JSplitPane splitter) {
		m_splitter = splitter;
	}

	/**
	 * Shows panel in a tab (and selects it): an unpinned tab of the same id is closed first.
	 */
	public void addTab(final WorksheetResultPanel panel, List<ITabCloseListner> listeners) {
		Component gui = panel.getGUI();
		int at = getPanelIndex(gui);
		if (at < 0) {
			for (DefaultCustomTabPage page : pages()) {
				WorksheetResultPanel old = m_panels.get(page.getUserObject());
				if (old != null && !old.isPinned() && old.getID() != null && old.getID().equals(panel.getID())) {
					removeTab(page);
					break;
				}
			}
			List<ITabCloseListner> all = new ArrayList<ITabCloseListner>();
			all.add(new ITabCloseListner() {
				@Override
				public void tabClosed() {
					m_panels.remove(panel.getGUI());
					panel.setState(WorksheetState.CLOSED);
					panel.tabClosed();
				}
			});
			if (listeners != null) {
				all.addAll(listeners);
			}
			String label = uniqueLabel(panel.getTabLabel());
			panel.setTabLabel(label);
			m_panels.put(gui, panel);
			addTab(new PanelIcon(panel), label, gui, panel.isCloseable() ? all : null);
			DefaultCustomTabPage page = (DefaultCustomTabPage) getTabModel().get(getTabModel().size() - 1);
			page.setTooltip(panel.getTabToolTip());
			panel.setState(WorksheetState.OPEN);
			at = getNumberOfTabs() - 1;
		}
		setSelectedIndex(at);
	}

	private List<DefaultCustomTabPage> pages() {
		List<DefaultCustomTabPage> l = new ArrayList<DefaultCustomTabPage>();
		for (int i = 0; i < getTabModel().size(); i++) {
			l.add((DefaultCustomTabPage) getTabModel().get(i));
		}
		return l;
	}

	/** The label, or the label with the first free number after it when a tab already has it. */
	private String uniqueLabel(String label) {
		if (label == null) {
			label = "";
		}
		String candidate = label;
		for (int n = 1;; n++) {
			boolean used = false;
			for (DefaultCustomTabPage page : pages()) {
				used |= candidate.equals(page.getLabel());
			}
			if (!used) {
				return candidate;
			}
			candidate = label.replaceAll(" \\d+$", "") + " " + n;
		}
	}

	/** The result panel of the selected tab, or null. */
	public WorksheetResultPanel getSelectedResultPanel() {
		Component c = getActivePanel();
		return c == null ? null : m_panels.get(c);
	}

	/** Draws the panel's icon of the moment. */
	private static final class PanelIcon implements Icon {
		private final WorksheetResultPanel panel;

		PanelIcon(WorksheetResultPanel panel) {
			this.panel = panel;
		}

		public void paintIcon(Component c, Graphics g, int x, int y) {
			Icon icon = panel.getTabIcon();
			if (icon != null) {
				icon.paintIcon(c, g, x, y);
			}
		}

		public int getIconWidth() {
			Icon icon = panel.getTabIcon();
			return icon != null ? icon.getIconWidth() : 16;
		}

		public int getIconHeight() {
			Icon icon = panel.getTabIcon();
			return icon != null ? icon.getIconHeight() : 16;
		}
	}
}
