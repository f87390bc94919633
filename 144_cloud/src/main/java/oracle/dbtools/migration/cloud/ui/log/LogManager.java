package oracle.dbtools.migration.cloud.ui.log;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.logging.Logger;

/**
 * Writes the migration results to a log file.
 */
public class LogManager {

	/**
	 * Mutable static directory path.
	 */
	public static String LOG_DIRECTORY_PATH = null;


	public static final String MIGRATION_REPOSITORY_LOGFILE_NAME = "MigrationResults.log";

	private static final boolean DEBUG = false;

	/**
	 * Static, so one counter is shared across all instances. It only counts: nothing here prints
	 * it unless printLineNumber is called.
	 */
	private static int lineNumber = 0;

	private Logger logger = Logger.getLogger(LogManager.class.getName());

	FileWriter writer = null;

	PrintWriter printWriter = null;

	long startTimeInMillis = 0;
	long endTimeInMillis = 0;

	private static int WRAP_LENGTH = LogConstants.WRAP_LENGTH; // characters
	private static int MAX_TOTAL_LINE_WIDTH = LogConstants.MAX_TOTAL_LINE_WIDTH;
	private static String COMMA_SEPARATOR = ", ";

	// singleton instance
	private static LogManager logManager = null;

	Path newFile = null;

	/**
	 * Get a singleton instance for this class.
	 */
	public static LogManager getInstance() {
		// Lazy creation without synchronization. Concurrent first calls can each build an
		// instance.
		if(logManager == null) {
			logManager = new LogManager();
		}
		return logManager;
	}

	/**
	 * Sets the directory in which the log file is placed.
	 * @param directory
	 */
	public void setDirectory(String directory) {
		// Must run before createNewLogFile, which resolves nothing itself and uses newFile as
		// given.
		newFile = Paths.get(directory).resolve(MIGRATION_REPOSITORY_LOGFILE_NAME);
	}

	/**
	 * This method will delete the current logFile if it exists and then re-create it again on the file system.
	 * @throws IOException 
	 */
	public void createNewLogFile() throws IOException {

		// delete if file exists			
		Files.deleteIfExists(newFile);
		// The delete just before this makes createFile succeed when an old log exists. Without it,
		// createFile throws on an existing file.
		Files.createFile(newFile);

		writer = new FileWriter(newFile.toFile());

		// Every log method writes through printWriter. Calling any of them before createNewLogFile
		// throws a NullPointerException.
		this.printWriter = new PrintWriter(writer);
	}

	public Path getLogFilePath() {
		return newFile;
	}

	/**
	 * 
	 * @param string
	 */
	private void logString(String string) {

		if(string == null) {
			return;
		}

		// Blank or whitespace-only strings write nothing, not even a newline.
		if(string.trim().length() > 0) {
			printWriter.print(string);
			printWriter.println();
		}

	}

	/**
	 * 
	 * @param value
	 */
	private void logStrings(String[] value) {

		if(value == null) {
			return;
		}

		// length
		if(value.length > 0) {
			for(String line : value) {
				// The separator follows every item, the last included. For example {"a","b"}
				// prints "a, b, ".
				printWriter.print(line + COMMA_SEPARATOR);
			}

			printWriter.println();
		}

	}

	/**
	 * 
	 * @param comment
	 * @param values
	 */
	public void logStringsWithComments(String comment, String[] values) {

		nextLineNumber();

		if(comment != null && comment.trim().length() > 0) {
			comment = formatComment(comment);

			printWriter.print(comment + " : ");
		}

		// A null array falls through to logStrings and ends no line, so the next write continues
		// on this line.
		if(values != null && values.length == 0) {
			printWriter.println();
		}
		else {
			logStrings(values);
		}

	}

	/**
	 * 
	 * Similar to logStringsWithComments but with formatting
	 * 
	 * @param comment
	 * @param values
	 */
	public void logStringsWithCommentsWrapped(String comment, String[] values) {

		String padding = "";

		if(comment != null && comment.trim().length() > 0) {
			comment = formatComment(comment);

			printWriter.print(comment + " : ");

			// Padding is as wide as the formatted comment (always 80 characters), so continuation
			// rows line up under the values.
			for(int i=0;i<comment.length();i++) {
				padding += " ";
			}

		}

		// Unlike logStringsWithComments, a null values array throws here. This method also does
		// not advance the line number.
		if(values.length == 0) {
			printWriter.println();
			return;
		}
		else {
			for(int i=0;i<values.length;i++) {

				// Prints five values per row. Each new row starts with the padding and " : ". For
				// example, 7 values print 5 on the first row and 2 on the second.
				if(i != 0 && i % 5 == 0) {
					printWriter.print(padding + " : ");
					if(i == values.length-1) {
						printWriter.print(values[i]);
						printWriter.println();
					}
					else {
						printWriter.print(values[i] + ", ");
					}
				}
				else if(i % 5 == 4 || i == values.length-1) {
					printWriter.print(values[i]);
					printWriter.println();
				}
				else {
					printWriter.print(values[i] + ", ");
				}

			}
		}
	}

	/**
	 * 
	 * @param comment
	 */
	public void logStringWithComments(String comment) {
		logStringWithComments(comment, "");
	}

	/**
	 * 				
	 * @param comment
	 * @param value
	 */
	public void logStringWithComments(String comment, final long value) {
		logStringWithComments(comment, "" + value);
	}


	/**
	 * 
	 * @param comment
	 * @param value
	 */
	public void logStringWithComments(String comment, String value) {

		nextLineNumber();

		if(comment != null && comment.trim().length() > 0) {
			comment = formatComment(comment);

			// Without a value the " : " separator is left off, so a bare title prints just the
			// padded comment.
			if(value != null && value.trim().length() != 0) {
				printWriter.print(comment + " : ");
			}
			else {
				printWriter.print(comment);
			}
		}

		if(value != null && value.trim().length() != 0) {
			logString(value);
		}
		else {
			printWriter.println();
		}


	}

	/**
	 * Returns the current time as a formatted string.
	 * @return
	 */
	public String getCurrentTimeString() {
		// yyyy/MM/dd HH:mm:ss
		return new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date());

	}

	/**
	 * 
	 * @param title
	 */
	public void logHeader(String title) {

		// 100 * "="
		logDoubleDashLine(MAX_TOTAL_LINE_WIDTH);

		logStringWithComments(title);

		// 100 * "="
		logDoubleDashLine(MAX_TOTAL_LINE_WIDTH);
	}

	/**
	 * 
	 * @param comment
	 */
	public void logNowTime(String comment) {

		startTimeInMillis = System.currentTimeMillis();

		Date date = new Date();

		logDoubleDashLine(MAX_TOTAL_LINE_WIDTH);

		// Records the start time that logFooter subtracts from. If logNowTime was never called the
		// start is 0, and the elapsed time is the whole epoch time.
		logStringWithComments(comment, DateFormat.getInstance().format(date));

		logDoubleDashLine(MAX_TOTAL_LINE_WIDTH);
	}


	/**
	 * 
	 * @param comment
	 */
	public void logFooter(String comment) {

		endTimeInMillis = System.currentTimeMillis();

		// 100 * "="
		logDoubleDashLine(MAX_TOTAL_LINE_WIDTH);

		logStringWithComments(comment, getCurrentTimeString());

		long millisDiff = endTimeInMillis - startTimeInMillis;

		// The difference is formatted as a time of day. This is only right for spans under 24
		// hours, since days roll over. For example, 3723004 ms prints "01:02:03:004".
		Date date = new Date(millisDiff);

		SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss:SSS");
		// elapsed time, so no local time zone offset
		formatter.setTimeZone(TimeZone.getTimeZone("UTC"));

		String formattedDate = formatter.format(date);

		// The same comment labels both the end time and the elapsed time.
		logStringWithComments(comment, formattedDate);

		// 100 * "="
		logDoubleDashLine(MAX_TOTAL_LINE_WIDTH);
	}

	/**
	 * Log an empty line to file.
	 */
	public void logEmptyLine() {

		nextLineNumber();

		printWriter.println();
	}

	/**
	 * Log a double dash line to file.
	 */
	public void logDoubleDashLine(int maxTotalLineWidth) {

		nextLineNumber();

		for(int counter=0;counter<maxTotalLineWidth;counter++) {
			printWriter.print("=");
		}

		printWriter.println();
	}

	/**
	 * Log a single dash line input length.
	 * @param length
	 */
	public void logSingleDashLine(int length) {

		nextLineNumber();

		for(int counter=0;counter<length;counter++) {
			printWriter.print("-");
		}
		printWriter.println();
	}

	/**
	 * 
	 * @param comment
	 * @return
	 */
	private String formatComment(String comment) {

		String result = null;

		int length = comment.length();

		if(length > LogConstants.MAX_COMMENT_LENGTH) {

			// For example, a 90-character comment keeps 77 characters plus "...", which gives
			// exactly 80.
			result = comment.substring(0, LogConstants.MAX_COMMENT_LENGTH-3) + "...";

		}
		else {
			int numPaddingSpaces = LogConstants.MAX_COMMENT_LENGTH - length;

			String padding = "";

			for(int i=0;i<numPaddingSpaces;i++) {
				padding += " ";
			}

			result = comment + padding;

		}

		return result;

	}


	/**
	 * Closes the underlying file.
	 * @throws IOException 
	 */
	public void close() throws IOException {
		// Closing only writer leaves printWriter's buffered text to be flushed through the
		// FileWriter close.
		if(writer != null) {
			writer.close();
		}
	}

	/**
	 * Reset the line number.
	 */
	public static void resetLineNumber() {
		lineNumber=0;
	}

	/**
	 * Get the current line number.
	 * @return
	 */
	public static int getLineNumber() {
		return lineNumber;
	}

	/**
	 * Increment the line number.
	 */
	public static void nextLineNumber() {
		lineNumber++;
	}

	/**
	 * Right-justify to prepend the line number in brackets. Calculates the number of zeros needed
	 * to display the line number with 4 digits.
	 *
	 */
	public void printLineNumber() {

		String s = new Integer(getLineNumber()).toString();

		// Numbers of four or more digits print unpadded. The width grows past four.
		if(s.length() < LogConstants.MAX_LINES_LENGTH) {

			int numZeros = LogConstants.MAX_LINES_LENGTH - s.length();

			String prefix = "";

			for(int i=0;i<numZeros;i++) {
				prefix += "0";
			}

			// prefix
			s = prefix + s;

			printWriter.print("[" + s + "] ");
		}
		else {
			printWriter.print("[" + s + "] ");
		}
	}

	/**
	 * 
	 * @param comment
	 * @param exception
	 */
	public void logStringWithComments(String comment, Exception exception) {

		// The overload called below also advances the counter, so each call counts two lines. A
		// null message prints only the comment.
		nextLineNumber();

		logStringWithComments(comment, exception.getMessage());
	}

}
