/*
 * Shows one bottom tab per connection, each holding a read-only editor pane inside a scroll pane,
 * and maps each connection to its TabInfo in a hashtable. getTabForConn selects an existing tab or
 * creates one. A mouse click on a tab makes that tab's connection the current connection of the
 * owning output pane. Removing a tab, either by index or by connection event, drops its map entry
 * and then selects the tab now at that index, or the last tab. When no tabs remain, the pane's
 * connection is cleared instead.
 */
package oracle.dbtools.worksheet.commands.dbmsoutput;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.sql.Connection;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.ScrollPaneConstants;

import oracle.dbtools.raptor.connections.ConnectionEvent;
import oracle.dbtools.raptor.controls.UIUtils;
import oracle.dbtools.raptor.utils.Connections;
import oracle.ide.controls.JTabbedPane2;
import oracle.ide.controls.tabbedpane.CustomTabbedPaneUI;
import oracle.javatools.editor.BasicEditorPane;

public class DbmsOwaOutputTabWindow extends JPanel {
	private static final long serialVersionUID = 1L;

	private JTabbedPane2 m_tabPane = null;
	private Hashtable<Connection, TabInfo> m_tabHash = null;

	private AbstractOutputPane m_pane;

	@SuppressWarnings("serial")
	public DbmsOwaOutputTabWindow(final AbstractOutputPane pane) {
		super();

		m_pane = pane;

		m_tabPane = new JTabbedPane2(JTabbedPane.BOTTOM);
	
		m_tabPane.setUI(new CustomTabbedPaneUI());
		m_tabPane.setTabLayoutPolicy(JTabbedPane.SCROLL_TAB_LAYOUT);

		this.setLayout(new BorderLayout());
		this.add(m_tabPane, BorderLayout.CENTER);

		m_tabHash = new Hashtable<Connection, TabInfo>();

		// A click on the tab of the pane's current connection only clears its highlight. A click
		// on any other tab switches the pane to that tab's connection.
		m_tabPane.addMouseListener(new MouseListener() {
			public void mouseClicked(MouseEvent event) {
				Connection aconn = pane.getCurrentConnection();
				if (aconn == null) {
					return;
				}
				if (m_tabHash.get(aconn)!=null && m_tabHash.get(aconn)._gui==m_tabPane.getSelectedComponent()) {
					// turn off hightlighting if it is on.
					DbmsOwaOutputTabWindow.this.m_tabPane.highlight(m_tabPane.getSelectedIndex(), false);
					return;
				}
				// non connection specific tabs... return null
				Connection theCon = getKeyForTab(m_tabPane.getSelectedComponent());
				if (theCon != null) {
					// turn off hightlighting of the selected tab
					DbmsOwaOutputTabWindow.this.m_tabPane.highlight(m_tabPane.getSelectedIndex(), false);
				}
				// The selected tab's connection becomes the pane's current connection.
				pane.setConnection(theCon);

			}

			public void mouseEntered(MouseEvent event) {
			}

			public void mouseExited(MouseEvent event) {
			}

			public void mousePressed(MouseEvent event) {
			}

			public void mouseReleased(MouseEvent event) {
			}

		});
	}


	/**
	 * Returns nothing. It selects the connection's tab if there is one and otherwise creates it.
	 * dbmsConnection is the connection name, used as the tab title and as TabInfo._name.
	 */
	public void getTabForConn(Connection connection, final String dbmsConnection) {
		TabInfo field = m_tabHash.get(connection);
		if (field == null) {
			addTabForConn(connection, dbmsConnection);
		} else {
			m_tabPane.setSelectedComponent(field._gui);
		}
	}

	private void addTabForConn(Connection connection, final String dbmsConnection) {
		// Create a scrolled text area.and add it into a JScrollPane
		BasicEditorPane bep = new BasicEditorPane();

		// a new editor pane is created for every new dbms output tab/connection, so each needs the font listener.
		UIUtils.addFontListener(bep);
		JScrollPane area = new JScrollPane(bep, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);

		bep.setEditable(false);
		m_tabPane.addTab(Connections.getDisplayName(dbmsConnection), null, area, Connections.getDisplayName(dbmsConnection));
		// _gui is the scroll pane, so tab lookups compare against it. _data holds the editor pane,
		// and _buffer records the buffer-size text at creation time.
		TabInfo ti = new TabInfo(dbmsConnection, area, bep, m_pane.getBufferSizeText(), null);
		m_tabHash.put(connection, ti);

		// Selecting the new tab first means getSelectedIndex returns its index for the close
		// button below.
		m_tabPane.setSelectedComponent(ti._gui);
		
		getCloseButton(m_tabPane.getSelectedIndex());

	}
	
	
	private void getCloseButton(int idx) {
		m_tabPane.setTabComponentAt(idx, new TabbedPaneCloseComponent(m_tabPane, this));
	}

	public TabInfo getTabInfo(Connection conn) {
		return m_tabHash.get(conn);
	}

	/**
	 * Compares each entry's _gui to gui by identity and stops at the first match. Returns null
	 * when the map is empty.
	 */
	protected Connection getKeyForTab(Component gui) {
		Enumeration<Connection> keys = m_tabHash.keys();
		Connection ret = null;
		while (keys.hasMoreElements()) {
			ret = keys.nextElement();
			if (m_tabHash.get(ret)._gui == gui) {
				break;
			}
		}
		return ret;
	}

	/**
	 * idx must be the tab index of connection. The tab and its map entry are removed and output is
	 * disabled for that connection.
	 */
	protected void removeTab(Connection connection, int idx) {

		if (connection == null) {
			return;
		}
		m_tabPane.remove(idx);
		m_tabHash.remove(connection);
		m_pane.disableOutput(connection);
		
		Connection conn;
		if(m_tabHash.isEmpty()) {
			m_pane.setConnection(null);
			m_tabPane.removeAll();
			return;
		} else {
			// Example: removing index 2 of three tabs leaves two, so idx is clamped to 1, the new
			// last tab.
			if(m_tabPane.getTabCount()-1<idx) {
				idx = m_tabPane.getTabCount()-1;
			}
			conn = getKeyForTab(m_tabPane.getComponentAt(idx));
			m_pane.setConnection(conn);
		}
		TabInfo field = m_tabHash.get(conn);
		m_tabPane.setSelectedComponent(field._gui);
		
	}
	
	/**
	 * Immutable record of one tab. The three-argument constructor boxes _buffer and _poll to
	 * Integer 0.
	 */
	public static class TabInfo {
		public final Component _gui;
		public final String _name;
		public final Object _data;
		public final Object _buffer;
		public final Object _poll;

		public TabInfo(final String title, final Component tab, Object data) {
			_gui = tab;
			_name = title;
			_data = data;
			_buffer = 0;
			_poll = 0;
		}

		public TabInfo(final String title, final Component tab, Object data, Object buffer, Object poll) {
			_gui = tab;
			_name = title;
			_data = data;
			_buffer = buffer;
			_poll = poll;
		}
	}

	/**
	 * conn must have a tab; a missing entry makes this lookup throw a NullPointerException.
	 */
	protected int getIndexOfTab(Connection conn) {
		return m_tabPane.indexOfComponent((m_tabHash.get(conn))._gui);
	}
	
	protected void highlightTab(final int tabLoc) {
		m_tabPane.highlight(tabLoc, true);
	}

	/**
	 * Package private interface access method
	 * @return the internal JTabbedPane
	 */
	protected JTabbedPane2 getTabPane() {
		return m_tabPane;
	}
	
	/**
	 * Finds the tab by connection name, ignoring case, because the event carries a name rather
	 * than a Connection. The map entry is then removed by TabInfo identity.
	 */
	public void remove(ConnectionEvent conEvent) {
		TabInfo gui = getTabInfo(conEvent.getConnectionName());
		if (gui == null) {
			return;
		}
		int idx = m_tabPane.indexOfComponent(gui._gui);
		m_tabPane.remove(idx);
		// remove the hash if the conn was removed.
		removeHashTab(gui);
		Connection conn;
		if(m_tabHash.isEmpty()) {
			m_pane.setConnection(null);
			m_tabPane.removeAll();
			return;
		} else {
			if(m_tabPane.getTabCount()-1<idx) {
				idx = m_tabPane.getTabCount()-1;
			}
			conn = getKeyForTab(m_tabPane.getComponentAt(idx));
			m_pane.setConnection(conn);
		}
		TabInfo field = m_tabHash.get(conn);
		m_tabPane.setSelectedComponent(field._gui);

	}

	

	/**
	 * Removes only the first key whose value is this same TabInfo instance.
	 */
	private void removeHashTab(TabInfo theGui) {
		Enumeration<Connection> keys = m_tabHash.keys();
		while (keys.hasMoreElements()) {
			Connection conn = keys.nextElement();
			if (m_tabHash.get(conn)==theGui) {
				m_tabHash.remove(conn);
				return;
			}
		}

	}

	/**
	 * Pre-condition: Not bi-directional, therefore a connectionName can only have a single tabInfo object.
	 * @param conName
	 * @return
	 */
	private TabInfo getTabInfo(String conName) {
		// Returns the first TabInfo whose name matches ignoring case, or null when none does.
		Enumeration<TabInfo> elems = m_tabHash.elements();
		while (elems.hasMoreElements()) {
			TabInfo ret = elems.nextElement();
			if (ret._name.equalsIgnoreCase(conName)) {
				return ret;
			}
		}
		return null;
	}

	
}
