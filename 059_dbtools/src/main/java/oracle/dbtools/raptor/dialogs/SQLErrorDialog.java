package oracle.dbtools.raptor.dialogs;

import java.awt.Component;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import oracle.javatools.dialogs.MessageDialog;

/**
 * SQLErrorDialog.java <BR/>
 * SQLErrorDialog displays a SQLExceptions and allows them to be navigated. It will also scrub errors if a SQLExceptionScrubber is registered.
 * 
 */
public class SQLErrorDialog{
	/**
	 * Process-wide list of scrubbers, consulted in registration order by SQLErrorPanel; the first
	 * non-null message wins.
	 */
	static class ScrubberHolder implements Iterable<SQLExceptionScrubber>{
		static final ScrubberHolder INSTANCE = new ScrubberHolder();
		
		private List<SQLExceptionScrubber> SCRUBBERS = new ArrayList<SQLExceptionScrubber>();
		
		private ScrubberHolder(){
		}
		
		void registerScrubber(SQLExceptionScrubber scrubber) {
			SCRUBBERS.add(scrubber);
		}
		
		public Iterator<SQLExceptionScrubber> iterator() {
			return SCRUBBERS.iterator();
		}
	}

	/**
	 * Scrubbers are only ever added; there is no removal.
	 */
	static public synchronized void registerScrubber(SQLExceptionScrubber s)
	{
		ScrubberHolder.INSTANCE.registerScrubber(s);
	}
	/**
	 * Show an error dialog for an SQLException at a particular offset
	 * 
	 * @param parent
	 *            parent component
	 * @param title
	 *            dialog title
	 * @param err
	 *            SQLException to display
	 * @param sql 
	 *            SQL in which the error occurred
	 * @param errOffset
	 *            offset into <TT>sql</TT> of the error
	 */
	public static void showErrorDialog( String connName, Component parent, String title, SQLException err, final String sql, final int errOffset) {
		SQLErrorPanel.Builder b = SQLErrorPanel.createBuilder(connName);
		SQLErrorPanel errPanel = b.sql(sql).offset(errOffset).error(err).build();
		runErrorDialog(errPanel, connName, parent, title, null);
	}
	
	/**
	 * Show an error dialog for an SQLException at a particular location
	 * @param parent
	 *            parent component
	 * @param title
	 *            dialog title
	 * @param err
	 *            SQLException to display
	 * @param sql
	 *            SQL in which the error occurred
	 * @param errOffset
	 *            offset into <TT>sql</TT> of the error
	 * @param errLine
	 *            line in which the error occurred
	 * @param errCol
	 *            column in which the error occurred
	 */
	public static void showErrorDialog(String connName, final Component parent, final String title, final SQLException err, final String sql,
			final int errOffset, final int errLine, final int errCol) {
		SQLErrorPanel.Builder b = SQLErrorPanel.createBuilder(connName);
		SQLErrorPanel errPanel = b.sql(sql).offset(errOffset).position(errCol, errLine).error(err).build();
		runErrorDialog(errPanel, connName, parent, title, null);
	}
	/**
	 * @param parent
	 *            parent component
	 * @param title
	 *            dialog title
	 * @param err
	 */
	public static void showErrorDialog(String connName, Component parent, String title, SQLException err){
		SQLErrorPanel p = SQLErrorPanel.createBuilder(connName).error(err).build();
		runErrorDialog(p, connName, parent, title, null);
	}
	
	/**
	 * Show a warning dialog for a warning
	 * 
	 * @param parent
	 *            parent component
	 * @param warning
	 *            SQLWarning to display
	 */
	public static void showWarningDialog(String connName, Component parent, SQLWarning warning){
		SQLErrorPanel p = SQLErrorPanel.createBuilder(connName).warning(warning).build();
		runWarningDialog(p, connName, parent, DialogResources.getString("SQL_WARNING_TITLE"), null);
	}
	
	public static boolean showErrorWithActionsDialog(String connName, Component parent, String title, SQLException err, String buttonOneText, String buttonTwoText){
		SQLErrorPanel p = SQLErrorPanel.createBuilder(connName).error(err).build();
		
		// Only one trailing newline is removed, so "Title\n\n" becomes "Title\n".
		if(title.endsWith("\n"))
		{
			title = title.substring(0, title.length()-1);
		}
		
		return runErrorWithActionDialog(p, connName, parent, title, null, buttonOneText, buttonTwoText);
	}

	private static void runErrorDialog(final SQLErrorPanel p, String connName, final Component parent, final String title, final String help) {
		MessageDialog.error(parent, p, title, help);
	}
	
	protected static void runWarningDialog(final SQLErrorPanel p, String connName, final Component parent, final String title, final String help) {
		MessageDialog.information(parent, p, title, help);
	}
	
	protected static boolean runConfirmDialog(final SQLErrorPanel p, String connName, final Component parent, final String title, final String help) {
		return MessageDialog.confirm(parent, p, title, help, false, Messages.getString("SQLErrorDialog.3"), Messages.getString("SQLErrorDialog.4"));
	}
	
	protected static boolean runErrorWithActionDialog(final SQLErrorPanel p, String connName, final Component parent, final String title, final String help, final String buttonOne, final String buttonTwo){
		return RaptorMessageDialog.errorAction(parent, p, title, null, buttonOne, buttonTwo);
	}
	/**
	 * Returns {line, column} for a character offset, with the character at the offset included.
	 * For example, with sql "ab\ncd" and offset 4 the prefix is "ab\ncd", giving {2, 2}.
	 */
	public static Object[] getLineAndColumn(String sql, int offset,int line,int col) {
		String[] split;
		// When the offset is past the end, the whole text counts as a single line.
		if(sql.length()>=offset){
			String lastLine = "";
			// At offset == length there is no character at the offset, so the prefix stops at the
			// end.
			if(sql.length() >= offset+1){
				lastLine = sql.substring(0, offset + 1);
			}else{
				lastLine = sql.substring(0, offset);
			}
			split = lastLine.split("\n");
			if(split.length == 0){
				split = new String[]{""};
			}
		}else{
			split = new String[]{sql};
		}
		int length = split[split.length-1].length();
		int splitLen = split.length;
		// A known column is added only when the error falls on the first line of the text. For
		// example, length 3 and col 5 give 7.
		if(line>=0 && col>=0 && splitLen == 1) {
			length = length+col-1;
		}
		// A known starting line shifts the count. For example, 2 lines with line 10 give 11.
		if(line>=0){
			splitLen = splitLen + line - 1;
		}
			return new Object[] { splitLen, length };
		}

}
