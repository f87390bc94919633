package oracle.dbtools.extension.project.core.utils;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.extension.project.commands.ProjectMessages;
import oracle.dbtools.extension.project.commands.handler.ProjectOptions;
import oracle.dbtools.extension.project.core.config.ProjectConfig;
import oracle.dbtools.extension.project.core.exceptions.ProjectConnectionException;
import oracle.dbtools.extension.project.core.exceptions.ProjectExistsException;
import oracle.dbtools.extension.project.core.settings.ProjectSettings;
import oracle.dbtools.raptor.liquibase.core.CommandGenerator;
import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptParser;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.commands.connect.ConnectCommand;
import oracle.dbtools.raptor.newscriptrunner.util.parser.Id;
import oracle.dbtools.raptor.newscriptrunner.util.parser.Option;
import oracle.dbtools.raptor.newscriptrunner.util.parser.ParsedCommand;
import oracle.dbtools.util.Logger;

/**
 * This class provides some useful methods mostly used in the SQLcl context
 *
 *
 */
public class ProjectUtils {
	

	/**
	 * Writes the message on console if verbose is set, falling back to standard output on failure
	 */
	static void writeln(ScriptRunnerContext ctx, String msg, boolean verbose) {
		if(verbose) {
			try {
				// Printing and flushing run inside one try, so any failure prints the message
				// again to standard output, and it may show up twice.
				ctx.writeln(msg);
				ctx.getOutputStream().getMainStream().flush();
			}catch (Exception e) {
				System.out.println(msg);
			}
		}
	}
	
	/**
	 * Checks if a string is present in a list, in a case insensitive way
	 * @param theList
	 * @param searchStr
	 * @return
	 */
	public static boolean ignoreCaseContains(List<String> theList, String searchStr) {
		boolean ret = false;
		for(String s : theList) {
			// Calling on searchStr means a null searchStr throws; null list entries just do not
			// match.
			if(searchStr.equalsIgnoreCase(s)) {
				ret = true;
				break;
			}
		}
		return ret;
	}

	public static LinkedHashMap<String,Object> getMatchingSettings(List<String> theList, String searchStr){
		LinkedHashMap<String,Object> matchingSettings = new LinkedHashMap<String,Object>();
		for(String s : theList) {
			// This is a case-sensitive substring match; keys without a value in the user config
			// map are stored with null.
			if(s.contains(searchStr)) {
				matchingSettings.put(s, ProjectSettings.getUserConfigMap().get(s));
			}
		}
		return matchingSettings;
	}
	
	/**
	 * This methods is used to print information on console
	 * 
	 * @param ctx
	 * @param msg
	 */
	public static void writeInfo(ScriptRunnerContext ctx, String msg) {
		ctx.writeln("INFO: " + msg);
	}
	
	/**
	 * This methods is used to print error messages on console
	 * @param ctx
	 * @param msg
	 */
	public static void writeError(ScriptRunnerContext ctx, String msg) {
		ctx.writeln("ERROR: " + msg);
	}

	/**
	 * This methods is used to print warn messages on console
	 * @param ctx
	 * @param msg
	 */
	public static void writeWarn(ScriptRunnerContext ctx, String msg) {
		ctx.writeln("WARN: " + msg);
	}
	
	
	/**
	 * This methods is used to print debug messages on console
	 * @param ctx
	 * 
	 * @param msg
	 */
	public static void writeDebug(ScriptRunnerContext ctx, String msg) {
		ctx.writeln("DEBUG: " + msg);
	}
	
	
    /**
     * Connect to connectionName.
     * 
     * @param ctx
     * @param connName
     * @return the connection after running the connect command
     * @throws IOException
     * @throws ProjectConnectionException if no connect command could be parsed
     */
    private static Connection connect(ScriptRunnerContext ctx, String connName) throws IOException, ProjectConnectionException{
        // The connection name is put into a connect command as is, so a name with spaces or quotes
        // is parsed as the script parser reads it.
        try (Reader reader = new StringReader("connect -name " + connName)){     
            ScriptParser parser = new ScriptParser(reader);
            ISQLCommand sqlCommand;
            if ((sqlCommand = parser.next()) != null) {
                new ConnectCommand().handleEvent(ctx.getCurrentConnection(), ctx, sqlCommand);
                return ctx.getCurrentConnection();
            }
        }
        throw new ProjectConnectionException(ProjectMessages.getString("PROJECT_CONNECT_ERROR"));
    }
    
    /**
     * Default method to return the context current connection
     * @see getConnection(ScriptRunnerContext ctx, boolean verbose)
     * @param ctx
     * @return
     */
    public static Connection getConnection(ScriptRunnerContext ctx) {
        return getConnection(ctx, true);
    }
    
    /**
     * The context's connection, else the project's stored connection (sqlcl.connectionName),
     * connected; empty, with the reason written, when there is none.
     */
    public static java.util.Optional<Connection> displayErrorMessageForConnectionStatusOrConnectAutomatically(
            ScriptRunnerContext ctx, boolean verbose) {
        return java.util.Optional.ofNullable(getConnection(ctx, verbose));
    }

    /**
     * Whether export's emitSchema can be staged with the project's schema substitution. The
     * project's settings hold no schema substitution, so every emitSchema setting is compatible.
     */
    public static boolean isEmitSchemaAndSubstituteSchemaCompatible() {
        return true;
    }

    /**
     * Returns the SQLcl connection if it's there or tries to connect 
     * using the connection stored in the options. If there's none, null is returned
     * @param ctx
     * @param verbose
     * @return
     */
    public static Connection getConnection(ScriptRunnerContext ctx, boolean verbose) {
    	// Both variables hold the same connection; oldConnection is the value returned when
    	// connecting fails.
    	Connection activeConnection = ctx.getCurrentConnection();
        Connection oldConnection = ctx.getCurrentConnection();
    	if(activeConnection == null) {
    		// This marker string tells a null-connection failure apart from other exceptions, so
    		// only other exceptions print their own message.
    		String connectionIsNull="ctx.getCurrentConnection()==null";
	    	String connectionName = ProjectSettings.getSettingAsString("sqlcl.connectionName");
			if(connectionName!=null && !connectionName.isEmpty()) {
				try {
			        writeln(ctx, MessageFormat.format(ProjectMessages.getString("STORED_CONNECTION"), connectionName), verbose);
					activeConnection = connect(ctx, connectionName);
					if(ctx.getCurrentConnection()==null) {
						throw new Exception(connectionIsNull);
					}
				}catch (Exception e) {
					writeln(ctx, MessageFormat.format(ProjectMessages.getString("STORED_CONNECTION_FAILED"), connectionName), true);
					if(!connectionIsNull.equals(e.getMessage())) {
						writeln(ctx, e.getLocalizedMessage(), true);
					}
					restoreConnection(ctx, oldConnection);
					return oldConnection;
				}
			}
			if(ctx.getCurrentConnection() == null) {
				writeln(ctx, ProjectMessages.getString("NO_CONNECTION"), true);
				restoreConnection(ctx, oldConnection);
				return oldConnection;
			}
    	} else {
    		// If metadata fails, url stays empty and the line shows only the user; a null schema
    		// prints as "null".
    		String url="";
    		String user="";
			try {
				url=activeConnection.getMetaData().getURL();
				user = activeConnection.getSchema();
			} catch (SQLException e) {
				// metadata unavailable, show what we have
			}
			String prefix = "jdbc:oracle:thin:@";
			if(url.startsWith(prefix)){
				url=url.substring(prefix.length());
			}
			url += " " + user;
    		writeln(ctx, MessageFormat.format(ProjectMessages.getString("CURRENT_CONNECTION"), url), verbose);
    	}
    	return activeConnection;
    }
    
    // Currently does nothing.
    private static void restoreConnection(ScriptRunnerContext ctx, Connection old) {
    	return;
    }
    
	public static String removeIllegalCharacters(String name, boolean singleSpaces, boolean replaceWhitespace) {
		// Empty or null input returns null, not an empty string; input made only of removed
		// characters returns "".
		if(name == null || name.isEmpty()) return null;
		String safe = name.trim();
		// Inside a character class '|' is a literal, so this removes / \ * : | " ' < > { } ? % and
		// @.
		safe = safe.replaceAll("[\\/|\\\\|\\*|\\:|\\||\"|'|\\<|\\>|\\{|\\}|\\?|\\%|@]", "");
		if(singleSpaces) {
			//collapse runs of two or more spaces into one
			safe = safe.replaceAll(" {2,}", " ");
		}
		if(replaceWhitespace) {
			//replace any whitespace with underscore
			safe = safe.replaceAll("\\s+", "_");
		}
		// The second trim removes spaces that were next to removed characters at either end.
		safe = safe.trim();
		return safe;
	}
	
	public static Path getProjectRootFolder() throws ProjectExistsException{
	    Path root = ProjectConfig.getCurrentWorkingProjectRoot(); 
	    if(root == null) {
	        throw new ProjectExistsException(ProjectMessages.getString("NOT_PROJECT_ERR"));
	    }
	    return root;
	}
	
	/**
	 * If the debug option is set, displays the command options and their values
	 * , mainly used for testing purposes
	 * @param _ctx
	 * @param _sqlclCommand
	 */
	public static void displayArgs(ScriptRunnerContext _ctx, ParsedCommand _sqlclCommand) {
		if(!_sqlclCommand.isFlagSet(ProjectOptions.Options.DEBUG)) {
			return;
		}
		try {
			List<Option<?>> options = _sqlclCommand.getType().getOptions();
			if (options.isEmpty()) return;
	
			_ctx.writeln("");
			_ctx.write("-----  DISPLAY ARGUMENTS  -----" + System.lineSeparator() + System.lineSeparator());
	
			for (Option<?> option : options) {
				Object val = getOptionValue(option.getId(), _sqlclCommand);
				if (val == null) val = "null";
				String req = option.isRequired() ? "REQUIRED  " : "";
				// Names are padded to 15 characters including the "REQUIRED  " prefix; longer
				// names get no padding.
				_ctx.write("  " + req + option.getName() + ":" + pad((15 - (option.getName().length() + req.length()))) + val + System.lineSeparator());
			}
			_ctx.write(System.lineSeparator() + "-----  END ARGUMENTS -----" + System.lineSeparator() + System.lineSeparator());
		} catch (RuntimeException e) {
			Logger.warn(CommandGenerator.class, e);
		}
	}
	
	@SuppressWarnings("unchecked")
	private static <T> T getOptionValue(Id optionId, ParsedCommand _sqlclCommand) {
		try {
			return (null != _sqlclCommand.getOptionValue(optionId)) ? (T) _sqlclCommand.getOptionValue(optionId) : null;
		} catch (IllegalArgumentException e) {
		}
	
		return null;
	}
    
	private static String pad(int howMany) {
		return " ".repeat(Math.max(0, howMany));
	}
	
	/**
	 * Prints the given table on console with borders, the first row being the header.
	 * Column widths are limited so the table fits the terminal width; longer cells
	 * are wrapped over several lines.
	 * @param table
	 */
	public static void printTable(List<List<String>> table) {
	    if (table == null || table.isEmpty() || table.get(0) == null || table.get(0).isEmpty()) 
	        return;
	    
	    ScriptRunnerContext context = ProjectConfig.getCurrentContext();
	    int terminalWidth = context.getSQLPlusConsoleReader().getWidth();
	    int columns = table.get(0).size();
	    // Each column costs one border character plus two spaces, and two more are reserved: with
	    // width 80 and 3 columns, (80 - 5 - 6) / 3 = 23.
	    int maxColumnWidth = (terminalWidth - (columns + 2) - (columns * 2)) / columns;
	    List<Integer> maxWidths = longestValPerCol(table);
	    
	    // Adjust column widths to fit within the terminal
	    int wholeWidth = maxWidths.stream().mapToInt(width -> Math.min(width, maxColumnWidth) + 3).sum();
	    String headerSeparator = " +" + "=".repeat(wholeWidth - 1) + "+";
	    String rowSeparator = " +" + "-".repeat(wholeWidth - 1) + "+";

	    // Print the header
	    context.writeln(headerSeparator);
	    
	    // Print the table rows
	    for (int rowIndex = 0; rowIndex < table.size(); rowIndex++) {
	        List<String> row = table.get(rowIndex);
	        printRow(row, maxWidths, maxColumnWidth);
	        if (rowIndex == 0) {
	            context.writeln(headerSeparator);
	        } else {
	            context.writeln(rowSeparator);
	        }
	    }
	}

	private static void printRow(List<String> row, List<Integer> maxWidths, int maxColumnWidth) {
	    int maxLines = 1;
	    List<String[]> splitRows = new ArrayList<>();
	    
	    // Split cells into lines that fit within the column width
	    for (int i = 0; i < row.size(); i++) {
	        String col = row.get(i);
	        // Rows must have no more cells than the header, because widths are indexed by header
	        // column; shorter rows just print fewer cells.
	        String[] splitCol = splitCell(col, Math.min(maxWidths.get(i), maxColumnWidth));
	        maxLines = Math.max(maxLines, splitCol.length);
	        splitRows.add(splitCol);
	    }

	    // Print the row lines
	    for (int line = 0; line < maxLines; line++) {
	        ScriptRunnerContext context = ProjectConfig.getCurrentContext();
	        for (int i = 0; i < row.size(); i++) {
	            String[] splitCol = splitRows.get(i);
	            String cellLine = (line < splitCol.length) ? splitCol[line] : "";
	            context.write(" | " + padRight(cellLine, Math.min(maxWidths.get(i), maxColumnWidth)));
	        }
	        context.writeln(" |");
	    }
	}

	private static String[] splitCell(String cell, int width) {
	    if (cell == null) {
	        cell = "";
	    }
	    
	    // An empty cell gives zero lines, so it prints as blank padding; a zero width would make
	    // this divide by zero.
	    int numLines = (int) Math.ceil((double) cell.length() / width);
	    String[] lines = new String[numLines];
	    
	    for (int i = 0; i < numLines; i++) {
	        int start = i * width;
	        int end = Math.min(start + width, cell.length());
	        lines[i] = cell.substring(start, end);
	    }
	    
	    return lines;
	}
	
	public static List<Integer> longestValPerCol(List<List<String>> table) {
	    if (table == null || table.isEmpty()) {
	        return Collections.emptyList();
	    }
	    
	    // The header size sets the column count; a longer data row makes set go out of bounds.
	    int columnCount = table.get(0).size();
	    List<Integer> maxWidths = new ArrayList<>(Collections.nCopies(columnCount, 0));

	    for (List<String> row : table) {
	        if (row == null || row.isEmpty()) 
	            continue;
	        for (int j = 0; j < row.size(); j++) {
	            String col = row.get(j);
	            if (col == null) col = "";
	            maxWidths.set(j, Math.max(maxWidths.get(j), col.length()));
	        }
	    }
	    
	    return maxWidths;
	}


	private static String padRight(String s, int n) {
	    // This pads to at least n characters; split cells are never longer than n.
	    return String.format("%-" + n + "s", s);
	}
	
	public static String checkValidSchemas(String schs,ScriptRunnerContext ctx) {
	    try {
	        // Without a usable connection the list is returned as given, without checking it.
	        if(  ctx.getCurrentConnection() == null 
	           || ctx.getCurrentConnection()!=null && ctx.getCurrentConnection().isClosed()) {
	            return schs;
	        }
	        String query = "select count(*) from all_users where username = :schema";
	        String validSchemas="";
	        for(String usch : schs.split(",")) {
	            HashMap<String,String> binds = new HashMap<String, String>();
	            DBUtil dbUtil = DBUtil.getInstance(ctx.getCurrentConnection());
	            // Names are upper-cased before the lookup, but the name kept in the result has its
	            // original case and spaces.
	            binds.put("schema",usch.toUpperCase());
	            String count = dbUtil.executeOracleReturnOneCol(query, binds);
	            if ( Integer.parseInt(count) > 0) {
	                validSchemas += usch+",";
	            }
	        }
	        if(!validSchemas.isEmpty()) {
	            // This removes only the trailing comma added after the last valid schema.
	            validSchemas=validSchemas.substring(0,validSchemas.lastIndexOf(","));
	        }
	        return validSchemas;
	    }catch (SQLException e) {
	        throw new RuntimeException(e);
	    }
	}

}
