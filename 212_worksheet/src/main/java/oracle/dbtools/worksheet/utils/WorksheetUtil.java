package oracle.dbtools.worksheet.utils;

import java.net.URL;

import javax.swing.JTabbedPane;

import oracle.dbtools.worksheet.extension.WorksheetURLFileSystemHelper;
import oracle.ide.Ide;
import oracle.ide.editor.Editor;
import oracle.ide.editor.EditorManager;

/**
 * Helpers of the worksheet's editor.
 */
public final class WorksheetUtil {
	private WorksheetUtil() {
	}

	/**
	 * Names the worksheet of url after its connection (name, or name~2 when another worksheet
	 * has it) and shows the name on its editor's tab.
	 */
	public static void setWorksheetTabName(URL url, String name) {
		if (url == null || !WorksheetURLFileSystemHelper.isWorksheetURL(url)) {
			return;
		}
		WorksheetURLFileSystemHelper.updateDisplayName(url, name);
		if (Ide.getMainWindow() == null) {
			return;
		}
		JTabbedPane area = Ide.getMainWindow().getEditorArea();
		for (Editor e : EditorManager.getEditorManager().getAllEditors()) {
			if (e.getContext() != null && e.getContext().getNode() != null && url.equals(e.getContext().getNode().getURL())) {
				int i = area.indexOfComponent(e.getGUI());
				if (i >= 0) {
					area.setTitleAt(i, oracle.ide.net.URLFileSystem.getFileName(url));
				}
			}
		}
	}
}
