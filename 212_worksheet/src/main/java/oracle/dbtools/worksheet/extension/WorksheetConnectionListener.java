package oracle.dbtools.worksheet.extension;

import java.util.List;

import oracle.dbtools.raptor.config.DBConfig;
import oracle.dbtools.raptor.connections.ConnectionEvent;
import oracle.dbtools.raptor.connections.ConnectionListener;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.worksheet.editor.OpenWorksheetWizard;
import oracle.dbtools.worksheet.editor.Worksheet;
import oracle.ide.editor.Editor;
import oracle.ide.editor.EditorManager;

/**
 * Handles ConnectionEvents for worksheets: opens a worksheet when a
 * connection is opened and clears the glogin state when it is closed.
 */
public final class WorksheetConnectionListener implements ConnectionListener {

	/**
	 * One-shot flag: when false, the next connectionOpened opens no worksheet and resets it to
	 * true. It is static and unsynchronized, so it is shared by all instances.
	 */
	public static boolean isOpenable = true;

	@Override
	public void connectionAdded(final ConnectionEvent e) {

	}

	@Override
	public void connectionClosed(final ConnectionEvent e) {
		// The GLOGIN entry is removed so the next open of this connection starts without it.
		if (Connections.getInstance().getConnectionInfo(e.getConnectionName()) !=null) {
			Connections.getInstance().getConnectionInfo(e.getConnectionName()).remove("GLOGIN");
		}
	}

	@Override
	public void connectionModified(final ConnectionEvent e) {

	}

	@Override
	public void connectionOpened(final ConnectionEvent e) {

        // Checked before the WORKSHEETOPEN preference, so a suppressed open always consumes the
        // flag.
        if (!isOpenable) {
        	isOpenable = true;
            return;
        }

        if (!DBConfig.getInstance().getBoolean("WORKSHEETOPEN")){
        	return;
        }

        // Do not create a worksheet if the connection is a private connection.
        final String cName = e.getConnectionName();
        if (Connections.isPrivateConnection(cName)) {
            return;
        }

        //do not open if connection selector opened connection...
        if (e.selectorOpened()) {
            return;
        }

        //allow only one worksheet per connection
        List<Editor> editors = EditorManager.getEditorManager().getAllEditors();
        // A worksheet without a connection name never counts as a match; with a null cName no
        // match is possible and a worksheet is always opened.
        boolean found=false;
        for (Editor editor : editors) {
        	if (editor instanceof Worksheet) {
        		Worksheet ws = (Worksheet)editor;
        		String name = ws.getConnectionName();
        		if ((name!=null) && (cName!=null)) {
        			if (name.equals(cName)) {
        				found=true;
        			}
        		}
        	}
        }
        if (!found) {
        	OpenWorksheetWizard.openNewTempWorksheet(cName);
        }
    }

	@Override
	public void connectionRemoved(final ConnectionEvent e) {

	}

	@Override
	public void connectionRenamed(final ConnectionEvent e) {

	}
}
