/*
 * Handles the headless GENERATE command. parseCommandArguments reads -FILE, -DB, -REPORT and
 * repeated -BIND options and returns them as a GenerateReportTask. The task's doWork resolves the
 * report name to a cached DisplayModel by path suffix, preferring the user-defined reports branch.
 * It then maps the connection display name to its internal name and writes the report as HTML with
 * a timestamp. Errors from the HTML writer are collected by an inline handler and rethrown as a
 * TaskException once generation returns.
 */
package oracle.dbtools.raptor.report.headless;

import java.io.File;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import oracle.dbtools.raptor.backgroundTask.TaskException;
import oracle.dbtools.raptor.controls.display.DisplayHtml;
import oracle.dbtools.raptor.controls.display.DisplayModel;
import oracle.dbtools.raptor.controls.display.DisplayModelCache;
import oracle.dbtools.raptor.controls.display.IErrorHandler;
import oracle.dbtools.raptor.headless.HeadlessCommandProcessor;
import oracle.dbtools.raptor.headless.HeadlessCore;
import oracle.dbtools.raptor.headless.HeadlessTask;
import oracle.dbtools.raptor.headless.InvalidCommandArgumentException;
import oracle.dbtools.raptor.report.Messages;
import oracle.dbtools.raptor.report.navigatorV2.RootNode;
import oracle.dbtools.raptor.utils.Connections;

public class ReportsProcessor implements HeadlessCommandProcessor
{
	/**
	 * Both prefixes come from message keys and end with '/'; the user-defined prefix nests under
	 * the all-reports prefix, so findModel can filter a report's path with startsWith.
	 */
	private static final String ALL_REPORTS_PATH = Messages.getString("RootNode.1") + '/';
	private static final String USER_DEFINED_REPORTS_PATH = ALL_REPORTS_PATH + Messages.getString("RootNode.2") + '/';

	private static class GenerateReportTask extends HeadlessTask<Void>
	{
		private File htmlFile;
		private String connectionDisplayName;
		private String reportName;
		private Map<String, Object> binds;
		/**
		 * Holds the error passed to the inline IErrorHandler during generate; doWork checks it
		 * afterwards to fail the task.
		 */
		private Throwable generationException;

		GenerateReportTask(String filename, String connectionDisplayName, String reportName, Map<String, Object> binds)
		{
			super("generate");
			
			htmlFile = new File(filename);
			// A relative name is resolved against the ide.startingcwd system property when that is
			// set and non-empty; otherwise it stays relative to the JVM working directory.
			if (!htmlFile.isAbsolute()) {
				String wd = System.getProperty("ide.startingcwd");
				if (wd != null && !wd.equals("")) {
					File file = new File(wd);
					htmlFile = new File(file, filename);
				}
			}
			this.connectionDisplayName = connectionDisplayName;
			this.reportName = reportName;
			this.binds = binds;	
		}

		@Override
		protected Void doWork() throws TaskException
		{
			DisplayModel displayModel;
			try {
				displayModel = model(reportName);
			}
			catch(Exception e) {
				throw new TaskException(e);
			}
			
			// Because the report is resolved first, a bad report name fails before the connection
			// is checked; null here means no connection's display name matched.
			String connectionName = connectionName(connectionDisplayName);
			if (connectionName == null) {
				throw new TaskException(new Exception("connection '" + connectionDisplayName + "' not found"));
			}

			Calendar cal = Calendar.getInstance();
			cal.setTime(new Date(System.currentTimeMillis()));
			// The timestamp uses the default locale's date-time format and is handed to
			// DisplayHtml along with the file, connection, model and binds.
			String date = DateFormat.getDateTimeInstance().format(cal.getTime());
			
			new DisplayHtml(htmlFile, connectionName, displayModel, binds, date).generate(
					new IErrorHandler() {
						
						public void handleError(Category category, Throwable error)
						{
							// Only the most recent error is kept; earlier ones are overwritten.
							generationException = error;
						}
						
						public boolean hasErrors()
						{
							return (generationException != null);
						}
					});
			if (generationException != null) {
				throw new TaskException(generationException); 
			}
			return null;
		}
		
		private DisplayModel model(String path) throws Exception
		{
			SortedSet<String> matchedPaths = new TreeSet<String>();
			// The user-defined branch is searched first, and all reports only when nothing matched
			// there, so a user report shadows a same-named shipped one. Zero matches is a
			// not-found error, and more than one distinct matching path is an error listing every
			// path.
			DisplayModel matchedDisplayModel = findModel(USER_DEFINED_REPORTS_PATH, path, matchedPaths);
			if (matchedDisplayModel == null) {
				matchedDisplayModel = findModel(null, path, matchedPaths);
			}
			if (matchedDisplayModel == null) {
				throw new Exception("'" + path + "' not found");
			}
			else if (matchedPaths.size() > 1) {
				StringBuilder builder = new StringBuilder();
				builder.append("ambiguous report name:\n");
				for (String matched: matchedPaths) {
					builder.append("  ");
					builder.append(matched);
					builder.append('\n');
				}
				throw new Exception(builder.toString());
			}
			return matchedDisplayModel;
		}

		private DisplayModel findModel(String required, String path, Set<String> matchedPaths)
		{
			DisplayModel matchedDisplayModel = null;
			
			RootNode rootNode = RootNode.getInstance();
			
			// Initializes the report tree root before the cache is read; this runs on each lookup,
			// so both searches in model trigger it.
			rootNode.initialize();
					
			// required path can be null
			if (required != null) {
				required = '/' + required;
			}
			
			// ensure that the name path is preceded by '/'
			path = '/' + path;
	
			for (String displayModelID: (ArrayList<String>) (ArrayList) DisplayModelCache.getIds()) {
				DisplayModel displayModel;
				
				displayModel = DisplayModelCache.getDisplayModel(displayModelID);
				
				// The path is prepended with a '/' for the following checks
				String checkPath = '/' + displayModel.getPath();
				if ((required != null) && !checkPath.startsWith(required)) {
					continue;
				}
				if (checkPath.endsWith(path)) {
					// When several models match, the last one in cache order is kept; model
					// rejects this unless all matches share one path, because matchedPaths is a
					// set.
					matchedDisplayModel = displayModel;
					matchedPaths.add(displayModel.getPath());
				}
			}
			return matchedDisplayModel;
		}
		
		private String connectionName(String displayName)
		{
			String connectionName = null;
			
			// Returns the first connection whose display name equals the given one exactly
			// (case-sensitive), or null when none does.
			for (String connName: Connections.getInstance().getConnNames()) {
				if (Connections.getDisplayName(connName).equals(displayName)) {
					connectionName = connName;
					break;
				}
			}

			return connectionName;
		}
	}
	
	public ReportsProcessor()
	{
	}

	public HeadlessTask<Void> parseCommandArguments(HeadlessCore core, String ... commandArgs) throws InvalidCommandArgumentException
	{
		HeadlessTask<Void> task = null;
		
		// print usage string and return null
		if (commandArgs.length == 0) {
			core.printMessage(new String[]{getUsageString()});
			return null;
		}		

		// GENERATE
		String firstCommand = commandArgs[0];
		if ("GENERATE".equalsIgnoreCase(firstCommand)) {
			
			String filename = null;
			String connection = null;
			String report = null;
			Map<String, Object> binds = new HashMap<String, Object>();
			 
			int argIndex = 1;
			// Options are read in name/value pairs while the current token starts with '-' and has
			// a token after it. A trailing option with no value, or a token not starting with '-',
			// ends parsing and the rest is ignored. A repeated -REPORT, -DB or -FILE keeps the
			// last value.
			while (argIndex < commandArgs.length-1 && commandArgs[argIndex].startsWith("-")) {
				String option = commandArgs[argIndex++];
				String argument = commandArgs[argIndex++];

				if ("-REPORT".equalsIgnoreCase(option)) {
					report = argument;
				}
				else if ("-DB".equalsIgnoreCase(option)) {
					connection = argument;
				}
				else if ("-FILE".equalsIgnoreCase(option)) {
					filename = argument;
				}
				else if ("-BIND".equalsIgnoreCase(option)) {
					// -BIND splits at the first '=': x=1=2 binds x to the string 1=2, and a bare x
					// binds x to null.
					int equalIndex = argument.indexOf('=');
					if (equalIndex < 0) {
						binds.put(argument, null);
					}
					else {
						binds.put(argument.substring(0, equalIndex), argument.substring(equalIndex+1));
					}
				}
				else {
					throw new InvalidCommandArgumentException(CommandlineResources.format(CommandlineResources.INVALID_COMMAND, option));
				}
			}

			// Required options are checked in the order -FILE, -DB, -REPORT, so only the first
			// missing one is named in the exception.
			if (filename == null) {
				throw new InvalidCommandArgumentException(CommandlineResources.format(CommandlineResources.INVALID_COMMAND, "-FILE"));
			}
			else if (connection == null) {
				throw new InvalidCommandArgumentException(CommandlineResources.format(CommandlineResources.INVALID_COMMAND, "-DB"));
			}
			else if (report == null) {
				throw new InvalidCommandArgumentException(CommandlineResources.format(CommandlineResources.INVALID_COMMAND, "-REPORT"));
			}
			
			task = new GenerateReportTask(filename, connection, report, binds);
		}
		// INVALID COMMAND
		else {
			// Unknown commands print the error and the usage text before the exception is thrown.
			core.printErrorMessage(
				new String[]{
						//NLS-MULTILINE-OFF
					CommandlineResources.format(CommandlineResources.INVALID_COMMAND, firstCommand),
					CommandlineResources.getString(CommandlineResources.USAGE_STRING)
	        });
			throw new InvalidCommandArgumentException(CommandlineResources.format(CommandlineResources.INVALID_COMMAND, firstCommand));			
		}
		
		return task;
	}

	public String getUsageString()
	{
		return CommandlineResources.getString(CommandlineResources.USAGE_STRING);
	}
}
