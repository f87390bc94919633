/*
 * Translates script files with a migration plugin chosen by name, and writes each result under the
 * output directory along with a per-file statistics row. executeImpl gathers inputs from the file
 * option or, failing that, from the listed directories, optionally recursive and filtered by
 * extension. It writes a fresh comma-separated report header, then for each file reads,
 * translates, formats and saves the output and appends a report row. A file whose translation
 * fails or yields nothing is copied unchanged. TranslateDetails reads options straight from
 * MigrationDetails on each call.
 */
package oracle.dbtools.migration.command_line;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import oracle.dbtools.app.Format;
import oracle.dbtools.ddtestframework.DirOnlyFilter;
import oracle.dbtools.ddtestframework.FileUtil;
import oracle.dbtools.migration.convert.TranslationLogging;
import oracle.dbtools.migration.core.util.MultiLevelLogManager;
import oracle.dbtools.migration.parser.internalapi.ITranslationAll;
import oracle.dbtools.migration.parser.internalapi.TranslateResultWithASTs;
import oracle.dbtools.migration.workbench.core.MigrationAddin;
import oracle.dbtools.migration.workbench.core.MigrationPlugin;
import oracle.dbtools.migration.workbench.core.PluginDescriptor;
import oracle.dbtools.raptor.config.DBConfig;

/**
 * This class represents the Translate command in the migrate command line
 * UI
 */
public class TranslateCmd extends MigrationCmd {
	/** The name of this command */
	public static final String CMDNAME = "translate";

	private TranslateDetails m_translateDetails = null;

	/**
	 * Constructor
	 * 
	 * @param cmdDetails
	 *            - parsed information relating to the command
	 * @param outputHandler
	 *            - the output handler for the created
	 *            <code>MigrationCmd</code>
	 * @param showHelp
	 *            - true if help should be output when this command is output
	 */

	public TranslateCmd(MigrationDetails cmdDetails, CMDOut outputHandler,
			boolean showHelp) {
		super(TranslateCmd.CMDNAME, cmdDetails, outputHandler, showHelp);
		m_translateDetails = new TranslateDetails(cmdDetails);
		this.m_isPersistenceManagerRequired = false;
	}

	@Override
	protected void executeImpl() throws CMDLineError {
		// If neither the file nor the dir option is given, this list is empty.
		ArrayList<File> inputFiles = getFiles();
		// The header is written with append false, so each run replaces any earlier
		// report_translator.txt before rows are appended.
		writeLogFileHeader();
		for (File inputFile : inputFiles) {
			System.out.println("Translating:" + inputFile.getAbsolutePath());
			String sourceString = readFile(inputFile);
			TranslateResultWithASTs translationResult = translate(sourceString);
			// Output defaults to the source text, so an untranslated file is still saved,
			// unchanged, at its output path.
			String outputString = sourceString;
			if (translationResult != null
					&& translationResult.getTargetString() != null) {
				outputString = formatResult(translationResult.getTargetString());
			}
			File outputFile = getOutputFile(inputFile);
			saveFile(outputFile, outputString, false);
			writeLog(inputFile, outputFile, sourceString,
					translationResult);
		}
	}

	private void writeLogFileHeader() {
		String str[] = {
				"time", 
				"inputFileName", 
				"outputFileName", 
				"converted?", 
				"inputNumChars", 
				"inputNumLines", 
				"targetNumChars", 
				"targetNumLines", 
				"numSQL", 
				"numFailedSQL", 
				"numPassedSQL",
				"numSpecialComments"
				};
		saveFile(getReportFile(), commaDelimited(str)+"\n", false);
	}

	private void writeLog(File inputFile, File outputFile,
			String sourceString, TranslateResultWithASTs translationResult) {
		String logEntry = getSummaryString(inputFile,outputFile,sourceString,translationResult);
		saveFile(getReportFile(), logEntry + "\n", true);
	}

	/**
	 * Builds one report row in header order. converted is true only for a non-null target that is
	 * not blank after trimming. The four SQL counts come from the result's properties map and stay
	 * -1 when a key is missing or there is no result. For a source "a\nb" with no result, the row
	 * reads time, both paths, UNCONVERTED,3,2,0,0,-1,-1,-1,-1.
	 */
	private String getSummaryString(File inputFile, File outputFile,
			String sourceString, TranslateResultWithASTs translationResult) {
		StringBuffer sb = new StringBuffer();
		String time = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(Calendar.getInstance().getTime());
		
		String inputFileName = inputFile.getAbsolutePath();
		String outputFileName = outputFile.getAbsolutePath();
		String targetString = translationResult != null ? translationResult.getTargetString() : null;
		boolean converted = targetString != null
				&& !(targetString.trim().equalsIgnoreCase(""));
		int inputNumChars = sourceString.length();
		int inputNumLines = getNumLines(sourceString);
		int targetNumChars = targetString != null ? targetString.length() : 0;
		int targetNumLines = targetString != null ? getNumLines(targetString) : 0;
		HashMap<?, ?> props = translationResult != null ? translationResult.getProperties()
				: new HashMap<Object, Object>();
		String numSQL = "-1";
		String numSQLFailed = "-1";
		String numSQLPassed = "-1";
		String numSpecialComments = "-1";
		if (props.containsKey(TranslateResultWithASTs.props.NUMSQL)){
			numSQL=props.get(TranslateResultWithASTs.props.NUMSQL).toString();
		}
		if (props.containsKey(TranslateResultWithASTs.props.NUMSQLFAILED)){
			numSQLFailed=props.get(TranslateResultWithASTs.props.NUMSQLFAILED).toString();
		}
		if (props.containsKey(TranslateResultWithASTs.props.NUMSQLPASSED)){
			numSQLPassed=props.get(TranslateResultWithASTs.props.NUMSQLPASSED).toString();
		}
		if (props.containsKey(TranslateResultWithASTs.props.NUMSPECIALCOMMENTS)){
			numSpecialComments=props.get(TranslateResultWithASTs.props.NUMSPECIALCOMMENTS).toString();
		}
		String str[] = { 
				time, 
				inputFileName, 
				outputFileName, 
				converted ? "CONVERTED" : "UNCONVERTED",
				""+inputNumChars, 
				""+inputNumLines, 
				""+targetNumChars, 
				""+targetNumLines, 
				numSQL, 
				numSQLFailed, 
				numSQLPassed,
				numSpecialComments
				};
		return commaDelimited(str);
	}
	

	/**
	 * Joins the values with commas and no quoting: {a,b,c} gives a,b,c, and an empty array gives
	 * an empty string.
	 */
	private String commaDelimited(String[] str) {
		
		StringBuffer sb = new StringBuffer();
		boolean first=true;
		for (String s:str){
			if (first==false){
				sb.append(",");
			}
			sb.append(s);
			first=false;
		}
		return sb.toString();
	}

	/**
	 * Counts the pieces left after splitting on CRLF, CR or LF. split drops trailing empty pieces,
	 * so "a\nb\n" counts 2, the same as "a\nb", and an empty string counts 1.
	 */
	private int getNumLines(String input){
		String[] tokens = input.split("\r\n|\r|\n");
		return tokens.length;
	}
	
	/**
	 * When the AUTO_READONLY_FORMAT setting is true, the text is returned as it is. Otherwise it
	 * goes through Format, and any failure from the formatter or from reading the setting returns
	 * the unformatted text.
	 */
	private String formatResult(String targetString) {
		String formattedString = targetString;
		String prettyPrinterID = "";

		try {
			if (DBConfig.getInstance().getBoolean("AUTO_READONLY_FORMAT")) {
				return formattedString;
			} else {
				try {
					formattedString = new Format().format(formattedString);
				} catch (Exception e) {
					// fall back to the unformatted text
					formattedString=targetString;
				}
				return formattedString;
			}
		} catch (Exception e) {
			return targetString;
		}

	}


	/**
	 * Every report write goes to report_translator.txt directly in the output directory.
	 */
	private File getReportFile() {
		return new File(getMigrationDetails().getOutputDir() + File.separator +"report_translator.txt");
	}
	/**
	 * With the dir option, an input under a listed directory keeps its path relative to that
	 * directory: dir in, file in/a/b.sql and output out give out/a/b.sql. The first matching
	 * directory wins. Files outside every listed directory go flat into the output directory by
	 * name, as does every file when there is no dir option.
	 */
	private File getOutputFile(File inputFile) {
		File returnFile = null;
		if (m_translateDetails.hasDirList()) {
			ArrayList<File> dirList = this.m_translateDetails.getDirList();
			String absoluteFilePath = inputFile.getAbsolutePath();
			for (File dir : dirList) {
				String absolutePath = dir.getAbsolutePath();
				if (absoluteFilePath.startsWith(absolutePath)) {
					String tail = absoluteFilePath.substring(absoluteFilePath
							.indexOf(absolutePath)
							+ absolutePath.length());

					return new File(this.getMigrationDetails().getOutputDir()
							+ tail);
				}
			}
			// not found so we just move to top level
			return new File(this.getMigrationDetails().getOutputDir()
					+ File.separator + inputFile.getName());
		} else {
			return new File(this.getMigrationDetails().getOutputDir()
					+ File.separator + inputFile.getName());
		}
	}

	/**
	 * Picks the plugin whose class name's last dotted segment, with spaces removed, starts with
	 * the translator option, ignoring case; translator abc matches pkg.AbcTranslator. Every plugin
	 * is checked and the last match wins. The script is then translated by that plugin's platform
	 * translator, and an exception from it yields null.
	 */
	private TranslateResultWithASTs translate(String sourceString) {
		Map<?, ?> plugins = MigrationAddin.getPlugins();
		MigrationPlugin plugin = null;
		for (Object key : plugins.keySet()) {
			PluginDescriptor descriptor = (PluginDescriptor) plugins.get(key);
			String selectedKey = this.m_translateDetails.getTranslator().toLowerCase().trim();
			String classNameCur = descriptor.getClassName().replaceAll(" ", "").toLowerCase().trim();
			String parts[] = classNameCur.split("\\.");
			String lastPart = parts[parts.length - 1];
			if (lastPart.toUpperCase().startsWith(selectedKey.toUpperCase())) {
				plugin = descriptor.getPlugin();
			}
		}
		// If no plugin matched, this is reported and null is returned.
		if (plugin == null) {
			System.out.println("Cannot find translator:" + this.m_translateDetails.getTranslator());
			return null;
		}
		ITranslationAll iPT = (ITranslationAll) plugin.getConverter().getPlaformTranslator();
		MultiLevelLogManager logger = new MultiLevelLogManager();
		TranslationLogging tl = new TranslationLogging(MigrationAddin.getPersistenceManager(), logger);
		try {
			return iPT.translateScript(sourceString, false);
		} catch (Exception e) {
		}
		return null;
		
	}

	/**
	 * Creates missing parent directories first. An IOException is printed and not rethrown, so one
	 * failed write does not stop the loop over input files.
	 */
	private void saveFile(File file, String s, boolean append) {
		 try {
			file.getParentFile().mkdirs();
			FileUtil.writeToFile(file, s, append);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private String readFile(File file) {
		return FileUtil.readFile(file.getAbsolutePath());
	}

	/**
	 * The file option takes precedence: when it is present, the dir, r and ext options play no
	 * part in choosing inputs.
	 */
	private ArrayList<File> getFiles() {
		ArrayList<File> list = new ArrayList<File>();
		if (m_translateDetails.hasFileList()) {
			list = m_translateDetails.getFileList();
		} else if (m_translateDetails.hasDirList()) {
			list = new ArrayList<File>();
			ArrayList<File> dirlist = m_translateDetails.getDirList();
			for (File dir : dirlist) {
				list.addAll(getFiles(dir, m_translateDetails.isRecursive()));
			}

		}
		return list;
	}

	/**
	 * Lists the plain files in dir. When the ext option is present, it keeps only names ending
	 * with one of its values; the test is a literal, case-sensitive suffix, so ext sql matches
	 * a.sql and also mysql. The files of dir come before those of its subdirectories, which are
	 * walked depth-first when isRecursive is true. A directory that cannot be listed is reported
	 * and contributes nothing.
	 */
	private ArrayList<File> getFiles(File dir, boolean isRecursive) {
		ArrayList<File> list = new ArrayList<File>();
		FilenameFilter filter = new FilenameFilter() {
			@Override
			public boolean accept(File f, String name) {
				if (new File(f, name).isDirectory()) {
					return false;
				} else {
					return true;
				}
			}
		};
		if (m_translateDetails.hasExtFilter()) {
			filter = new FilenameFilter() {
				@Override
				public boolean accept(File f, String filename) {
					boolean retFlag = false;
					if (new File(f, filename).isDirectory()) {
						return false;
					} else {
						for (String ext : m_translateDetails.getFilterList()) {
							if (filename.endsWith(ext)) {
								retFlag = true;
								break;
							}
						}

					}
					return retFlag;
				}
			};
		}

		File[] files = dir.listFiles(filter);

		if (files == null) {
			System.out.println("Cannot find directory:" + dir.getPath());
			return list;
		}

		list.addAll(Arrays.asList(files));

		if (isRecursive) {
			File[] dirs = dir.listFiles(new DirOnlyFilter());
			for (File subDir : dirs) {
				list.addAll(getFiles(subDir, isRecursive));
			}
		}

		return list;
	}

	/**
	 * Reads options from MigrationDetails on every call, without caching. getDirList,
	 * getFilterList and getFileList split their option on commas and expect it to exist, so
	 * callers check hasDirList, hasExtFilter or hasFileList first.
	 */
	class TranslateDetails {
		MigrationDetails m_details = null;

		TranslateDetails(MigrationDetails details) {
			m_details = details;
		}

		public ArrayList<File> getDirList() {
			ArrayList<File> dirList = new ArrayList<File>();
			String dirs = m_details.get("dir");
			for (String dir : dirs.split(",")) {
				dirList.add(new File(dir));
			}
			return dirList;
		}

		public String getTranslator() {
			return m_details.get("translator");
		}

		public ArrayList<String> getFilterList() {
			ArrayList<String> filterList = new ArrayList<String>();
			String filters = m_details.get("ext");
			filterList.addAll(Arrays.asList(filters.split(",")));
			return filterList;
		}

		public boolean hasExtFilter() {
			return m_details.contains("ext");

		}

		public boolean isRecursive() {
			// The presence of the r option alone turns on recursive directory walks.
			return m_details.contains("r");
		}

		public boolean hasDirList() {
			return m_details.contains("dir");
		}

		public ArrayList<File> getFileList() {
			ArrayList<File> fileList = new ArrayList<File>();
			String files = m_details.get("file");
			for (String file : files.split(",")) {
				fileList.add(new File(file));
			}
			return fileList;
		}

		public boolean hasFileList() {
			return m_details.contains("file");
		}
	}

}
