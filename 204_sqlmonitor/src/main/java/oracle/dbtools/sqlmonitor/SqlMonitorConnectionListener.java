/*
 * Reacts only to connection-close events: it gathers every open SQL monitor editor whose
 * connection name matches the closed connection and closes them all in a single call. The other
 * listener callbacks are intentionally empty.
 */
package oracle.dbtools.sqlmonitor;

import java.util.ArrayList;
import java.util.List;

import oracle.dbtools.raptor.connections.ConnectionEvent;
import oracle.dbtools.raptor.connections.ConnectionListener;
import oracle.dbtools.sqlmonitor.editor.SqlMonitorEditor;
import oracle.ide.editor.Editor;
import oracle.ide.editor.EditorManager;

public final class SqlMonitorConnectionListener implements ConnectionListener {

	@Override
	public void connectionAdded(ConnectionEvent connevent) {

	}

	@Override
	public void connectionClosed(ConnectionEvent connevent) {
		// Matches are collected first and closed together after the scan, rather than closing
		// editors while iterating the editor manager's list.
		List<SqlMonitorEditor> sqlMEditors = new ArrayList<SqlMonitorEditor>();
		String connName = connevent.getConnectionName();
		EditorManager editorManager = EditorManager.getEditorManager();
		// Get existing SqlMonitorEditor from EditorManager
		for (Editor editor : (List<Editor>) (List) editorManager.getAllEditors()) {

			if (editor instanceof SqlMonitorEditor) {
				// Exact, case-sensitive name comparison; editors on other connections stay open.
				if (((SqlMonitorEditor) editor).getConnectionName().equals(connName)) {
					sqlMEditors.add((SqlMonitorEditor) editor);
				}
			}
		}

		editorManager.closeEditors(sqlMEditors);
	}

	@Override
	public void connectionModified(ConnectionEvent connevent) {

	}

	@Override
	public void connectionOpened(ConnectionEvent connevent) {

	}

	@Override
	public void connectionRemoved(ConnectionEvent connevent) {

	}

	@Override
	public void connectionRenamed(ConnectionEvent connevent) {

	}

}
