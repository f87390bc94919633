package oracle.dbtools.worksheet.extension;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.raptor.utils.Connections;
import oracle.ide.net.IdeURLFileSystemHelper;
import oracle.ide.net.URLFactory;

/**
 * Since the primary vm document is based on a URL, a URL file system helper is
 * required so the vm document can be uniquely identified. The URL of a temp
 * file is wrapped in the worksheet protocol. Two additional
 * methods are added to support determining if a URL is a worksheet and to update
 * the worksheet document name when the connection name changes.
 *  
 * */
public class WorksheetURLFileSystemHelper extends IdeURLFileSystemHelper {
	// The protocol for temp Worksheets  
	public static final String PROTOCOL = "ide.worksheet";
	// Map to hold URL names indexed by path
	private static Map<String, String> s_names = new HashMap<String, String>();
	
	/**
	 * Create a unique URL pointing to a temp file.
	 * Calling deleteOnExit for graceful cleanup
	 * @param connectionName
	 * @return
	 * @throws IOException
	 */
	public static URL createWorksheetURL(String connectionName) throws IOException {
		// Create the file name
		File f = null;
		try {
			// Each worksheet gets its own temp file, so the path keys the s_names map uniquely.
			f = File.createTempFile("worksheet", ".sql");
			f.deleteOnExit();
			// Wraps the file URL in the ide.worksheet protocol so isWorksheetURL and this helper
			// recognise it.
			URL ret = URLFactory.newIdeURL(PROTOCOL, URLFactory.newFileURL(f));
			updateDisplayName(ret, connectionName);
			return ret;
		} catch (IOException ex) {
			// Logs the top stack frame as the message, then rethrows so the caller still fails.
			Logger.getLogger(WorksheetURLFileSystemHelper.class.getName()).log(Level.WARNING, ex.getStackTrace()[0].toString(), ex);
			throw ex;
		}
	}
	
	/**
	 * Remove the url from the map, since the worksheet is no longer active.
	 * @param u
	 */
	static void clearDisplayName(URL u) {
		s_names.remove(u.getPath());
	}
	
	
	/**
	 * Update the worksheets based document name based on worksheet's connection name.
	 * The document name is formatted as connectionName~count. 
	 * @param u
	 * @param connectionName
	 */
	public static void updateDisplayName(URL u, String connectionName) {
		// URL could be just based on the temp file name
		String oldName = s_names.get(u.getPath());
		String name = Connections.getDisplayName(connectionName);
		// use ~n, first is actual number
		int i=1;
		Collection<String> values = s_names.values();
		String newName = name;
		// A URL that keeps its current name is not renamed. For example, if "HR" and "HR~1" are
		// both taken, a new one becomes "HR~2".
		while (values.contains(newName) && (!newName.equals(oldName))) {
			newName = name+"~"+i++;
		} 
		s_names.put(u.getPath(), newName);
	}
	
	/**
	 * Is the URL a worksheet URL
	 * @param u URL
	 * @return true if the worksheet wrapper protocol
	 */
	public static boolean isWorksheetURL(URL u) {
		// startsWith also accepts protocols that only begin with ide.worksheet.
		boolean ret = (u != null) && (u.getProtocol().startsWith(PROTOCOL));
		return ret;
	}
	
	/**
	 * Get the name from our URL map
	 * @param url
	 * @return
	 */
	private String getDisplayName(URL url) {
		return s_names.get(url.getPath());
	}
	
	/**
	 * Return the name from our map or if one is not found use the parents name
	 */
	@Override
	public String getPlatformPathName(URL url) {
		String name = getDisplayName(url);
		// Only URLs with a stored name get the connection-based name; all others fall back to the
		// base helper.
		return (name != null) ? name : super.getPlatformPathName(url);
	}
	
	@Override
	public String getFileName(URL url) {
		String name = getDisplayName(url);
		return (name != null) ? name : super.getFileName(url);
	}
	
	/**
	 * The base will only delete the file not the meta-data 
	 * contained within this class.
	 * @param url
	 */
	@Override
	public void delete(URL url) throws IOException {
		// call base to delete URL
		super.delete(url);
		// also remove our stored displayname		
		s_names.remove(url.getPath());		
	}

	/**
	 * Always returns -1 to indicate that the modification time
	 * is not known.
	 */
	public long lastModified(URL url) {
		// -1 means the modification time is unknown.
		return -1;
	}
}
