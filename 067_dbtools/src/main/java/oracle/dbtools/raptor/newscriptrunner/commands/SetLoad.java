/*
 * Parses the SET LOAD command into load settings kept in the ScriptRunnerContext, and prints them
 * for SHOW LOAD. handleEvent splits the command line into words, keeping quoted text as one word.
 * It then walks the words one option at a time: each case checks the option's value, changes the
 * shared LoadParmsAPI.Builder and drops the words it used with nextBits. The builder is stored
 * under the context property "load.method.insert" and the method number under "load.method". Both
 * are read back at the start of each call, so settings build up across commands until a default
 * reset clears them. handleShow builds the stored builder and passes it to showParms.
 */
package oracle.dbtools.raptor.newscriptrunner.commands;

import java.sql.Connection;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Locale;

import oracle.dbtools.data.loadservice.LoadParmsAPI;
import oracle.dbtools.raptor.newscriptrunner.CommandListener;
import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.commands.show.IEndOfShowCommand;
import oracle.dbtools.raptor.newscriptrunner.commands.show.IShowCommand;

/**
 * Handles:
 * setload
 * show load
 */
public class SetLoad extends CommandListener implements IShowCommand, IEndOfShowCommand {

	/**
	 * Method codes stored in the context property "load.method"; isAnyOption compares _loadMethod
	 * with these to decide which option list applies.
	 */
	public static final Integer METHOD_INSERT = 0;
	public static final Integer METHOD_DBMS_CLOUD = 1;
	
	// method options
	private static final String INSERT                 = "insert";
	// dbms_cloud options
	private static final String DBMS_CLOUD             = "dbms_cloud";
	/**
	 * Most options have one spelling with underscores and one without, and the switches list both
	 * as case labels, so either spelling is accepted.
	 */
	private static final String DBMSCLOUD              = "dbmscloud";
	// common options
	private static final String BATCH_ROWS             = "batch_rows";
	private static final String BATCHROWS              = "batchrows";
	private static final String BATCHES_PER_COMMIT     = "batches_per_commit";
	private static final String BATCHESPERCOMMIT       = "batchespercommit";
	private static final String COMMIT                 = "commit";
	private static final String DATE_FORMAT            = "date_format";
	private static final String DATEFORMAT             = "dateformat";
	private static final String DATE                   = "date";
	private static final String ERRORS                 = "errors";
	private static final String LOCALE                 = "locale";
	private static final String MAP_COLUMN_NAMES       = "map_column_names";
	private static final String MAPCOLUMNNAMES         = "mapcolumnnames";
	private static final String RESPONSE_FORMAT        = "response_format";
	private static final String RESPONSEFORMAT         = "responseformat";
	private static final String RESPONSE_LOCALES       = "response_locales";
	private static final String RESPONSELOCALES        = "responselocales";
	private static final String UNKNOWN_COLUMNS_FAIL   = "unknown_columns_fail";
	private static final String UNKNOWNCOLUMNSFAIL     = "unknowncolumnsfail";
	private static final String BLANK_COLUMNS_NULL     = "blank_columns_null";
	private static final String BLANKCOLUMNSNULL       = "blankcolumns_null";
	private static final String BLANK_LINES            = "blank_lines";
	private static final String BLANKLINES             = "blanklines";
	private static final String CHARACTER_SET          = "character_set";
	private static final String CHARACTERSET           = "characterset";
	private static final String COMPRESSION            = "compression";
	private static final String CONVERSION_ERRORS      = "conversion_errors";
	private static final String CONVERSIONERRORS       = "conversionerrors";
	private static final String COPY_BAD               = "copy_bad";
	private static final String COPYBAD                = "copybad";
	private static final String COPY_LOG               = "copy_log";
	private static final String COPYLOG                = "copylog";
	private static final String CREDENTIAL             = "credential";
	private static final String ESCAPE                 = "escape";
	private static final String LOCATION               = "location";
	private static final String METHOD                 = "method";
	private static final String MISSING_END_FIELDS     = "missing_end_fields";
	private static final String MISSINGENDFIELDS       = "missingendfields";
	private static final String NUMERIC_CHARACTERS     = "numeric_characters";
	private static final String NUMERICCHARACTERS      = "numericcharacters";
	private static final String NUMBER_FORMAT          = "number_format";
	private static final String NUMBERFORMAT           = "numberformat";
	private static final String TIMESTAMP              = "timestamp";
	private static final String TIMESTAMP_FORMAT       = "timestamp_format";
	private static final String TIMESTAMPFORMAT        = "timestampformat";
	private static final String TIMESTAMPTZ            = "timestamptz";
	private static final String TIMESTAMPTZ_FORMAT     = "timestamptz_format";
	private static final String TIMESTAMPTZFORMAT      = "timestamptzformat";
	private static final String TRIM                   = "trim";
	private static final String TRIM_SPACES            = "trim_spaces";
	private static final String TRIMSPACES             = "trimspaces";
	private static final String TRUNCATE               = "truncate";
	private static final String TRUNCATE_TABLE         = "truncate_table";
	private static final String TRUNCATETABLE          = "truncatetable";
	private static final String TRUNCATE_COLUMNS       = "truncate_columns";
	private static final String TRUNCATECOLUMNS        = "truncatecolumns";
	
	private static final String DEFAULT                = "default";
	private static final String UDEFAULT               = "DEFAULT";
	private static final String DQUOTE                 = "\"";
	private static final String ON                     = "on";
	private static final String UON                    = "ON";
	private static final String OFF                    = "off";
	private static final String UOFF                   = "OFF";
	private static final String NL                     = "\n";
	private static final String SPACE                  = " ";
	private static final String SQUOTE                 = "'";

	/**
	 * Word that the errors option accepts in place of a number; showParms prints it when the limit
	 * equals LoadParmsAPI.UNLIMITED.
	 */
	private static final String UNLIMITED              = "unlimited";

	/**
	 * Method in force for the current call, read again from the context by handleEvent and
	 * handleShow; it decides which options validateOption accepts.
	 */
	private Integer _loadMethod = METHOD_INSERT;
	/**
	 * The same object that is stored in the context under "load.method.insert": the option cases
	 * change it in place and putBuilder stores it back, so values from earlier SET LOAD commands
	 * carry over.
	 */
	private LoadParmsAPI.Builder _loadParmsBuilder;
	/**
	 * Set to false by validateOption when an option does not belong to the current method.
	 */
	private boolean _isValid = true;

	
	/**
	 * Returns false both for commands that are not SET LOAD and for any option that fails. Options
	 * handled before a failing one have already been stored in the context, so a bad later option
	 * does not undo them.
	 */
	@Override
	public boolean handleEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {

		// only need to process "setload..." and not "setloadformat"
		if (!cmd.getLoweredTrimmedNoWhitespaceSQL().startsWith("setload") || cmd.getLoweredTrimmedNoWhitespaceSQL().startsWith("setloadformat")) {
			// The text is lowered and has no whitespace, so "set load" and "setload" both match;
			// SET LOADFORMAT shares this prefix and is turned away here.
			return false;
		}

		// setload command text split by spaces (not quoted)
		String[] parts = cmd.getSQLOrig().split(SPACE);

		// must have at least three words: set load <option>
		if (parts.length < 3) {
			// parts comes from splitting on a single space character, so "set  load default" with
			// a doubled space gives four entries (set, empty, load, default) and misses the
			// default shortcuts below. Fewer than three words counts as handled and prints
			// nothing.
			return true;
		}
		
		// setload default
		if ((parts.length == 3 && parts[2].equalsIgnoreCase(DEFAULT))) {
			// Both method builders are cleared and insert is restored, so the next SET LOAD starts
			// from a new builder with commit on.
			ctx.write(Messages.getString("LOADCLEARED"));
			// clear previous options
			ctx.putProperty("load.method.insert", null);
			ctx.putProperty("load.method.dbms_cloud", null);
			ctx.putProperty("load.method", SetLoad.METHOD_INSERT);
			return true;
		}
		
		// setload insert default
		if ((parts.length == 4 && parts[2].equalsIgnoreCase(INSERT) && parts[3].equalsIgnoreCase(DEFAULT))) {
			// Only the insert builder is cleared; the dbms_cloud property keeps its value.
			ctx.write(Messages.getString("LOADCLEARED"));
			// clear previous options
			ctx.putProperty("load.method.insert", null);
			ctx.putProperty("load.method", SetLoad.METHOD_INSERT);
			return true;
		}
		
		// retrieve SET LOAD options for defaults (only when any option not previously set)
		
		_loadParmsBuilder = (LoadParmsAPI.Builder) ctx.getProperty("load.method.insert");
			
		if(_loadParmsBuilder == null) {
			// The builder is created once per context and stored at once, so later commands change
			// this object instead of replacing it.
			_loadParmsBuilder = new LoadParmsAPI.Builder(LoadParmsAPI.SERVICE_METHOD.JDBC_BATCH);
			// defaults to commit = "on" (doCommit = true)
			_loadParmsBuilder.doCommit(true);
			// save the defaults
			ctx.putProperty("load.method.insert", _loadParmsBuilder);
		}
		
		// A missing "load.method" property means insert.
		_loadMethod = (Integer)ctx.getProperty("load.method");
		if(_loadMethod == null) {
			_loadMethod = METHOD_INSERT;
		}
		
		// ORIG_LINE is used when present, otherwise the original SQL. split keeps quoted text
		// whole, so "set load date 'DD MON YYYY'" gives the words set, load, date and 'DD MON
		// YYYY'.
		String line = (String) cmd.getProperty("ORIG_LINE");
		String[] bits = split(line!=null ? line : cmd.getSQLOrig());
		
		// skip starts at 2 to pass over "set load". Example "set load commit off errors 10": the
		// first pass reads commit off, and nextBits(bits, 4) leaves [errors, 10]; skip becomes 0;
		// the next pass reads errors 10; nextBits then returns null and the loop ends.
		int skip = 2;
		while (bits != null && bits.length > 0) {
			String formatText = "";
			int i = skip;
			// Lowercased because isAnyOption compares against the lowercase constants.
			String opt = bits[skip].toLowerCase();
			// Any exception raised while handling one option, such as a lone quote reaching
			// unQuote, ends in the outer catch and is reported as a bad value for that option.
			try {
				switch (bits[skip].toLowerCase()) {
					case DATE_FORMAT:
					case DATEFORMAT:
					case DATE: {
						// syntax: date <date-format>
						// date format could be "'" <format> "'" or <format> without spaces, could have just single quotes
						// also check for missing format
						if (bits.length < skip+2) {
							writeMethodMissing(ctx, bits[skip]);
							return false;
						}
						// string could contain quotes (if has spaces and matching single quotes")
						i++;
						String space = "";
						// Format words are gathered until a word that names an option of either
						// method, and are joined by single spaces. Example: "date YYYY MM DD
						// errors 5" gives the format YYYY MM DD and stops at errors.
						while (i < bits.length && !isOption(bits[i])) {
							formatText += space + bits[i];
							space = SPACE;
							i++;
						}
						// Empty when the word after the option is itself an option, as in "date
						// errors 5".
						if (formatText.isEmpty()) {
							writeMethodMissing(ctx, bits[skip]);
							return false;
						}
					    // If the option does not fit the current method, only a message is
					    // written; the words are still consumed below, so parsing goes on.
					    if (validateOption(ctx, opt)) {
							getBuilder().dateFormat(unQuote(formatText));
							putBuilder(ctx);
						}
					    // Drops the option word and every format word gathered, leaving i pointing
					    // at the next option.
					    bits = nextBits(bits, i);
					    break;
					}
					case TIMESTAMP:
					case TIMESTAMP_FORMAT:
					// Same gathering and checks as the date case, but the result sets the
					// timestamp format.
					case TIMESTAMPFORMAT: {
						// syntax: timestamp <timestamp-format>
						if (bits.length < skip+2) {
							writeMethodMissing(ctx, bits[skip]);
							return false;
						}
						i++;
						String space = "";
						while (i < bits.length && !isOption(bits[i])) {
							formatText += space + bits[i];
							space = SPACE;
							i++;
						}
						if (formatText.isEmpty()) {
							writeMethodMissing(ctx, bits[skip]);
							return false;
						}
					    if (validateOption(ctx, opt)) {
							getBuilder().timestampFormat(unQuote(formatText));
							putBuilder(ctx);
						}
					    bits = nextBits(bits, i);
					    break;
					}
					case TIMESTAMPTZ:
					case TIMESTAMPTZ_FORMAT:
					// Same gathering and checks as the date case, but the result sets the
					// timestamp-with-time-zone format.
					case TIMESTAMPTZFORMAT: {
						// syntax: timestamptz <timestamptz-format>
						if (bits.length < skip+2) {
							writeMethodMissing(ctx, bits[skip]);
							return false;
						}
						i++;
						String space = "";
						while (i < bits.length && !isOption(bits[i])) {
							formatText += space + bits[i];
							space = SPACE;
							i++;
						}
						if (formatText.isEmpty()) {
							writeMethodMissing(ctx, bits[skip]);
							return false;
						}
					    if (validateOption(ctx, opt)) {
							getBuilder().timestampTZFormat(unQuote(formatText));
							putBuilder(ctx);
						}
					    bits = nextBits(bits, i);
					    break;
					}
					case MAP_COLUMN_NAMES:
					case MAPCOLUMNNAMES:
					// These three labels share one branch, so each accepts only the word insert as
					// its value. The branch stores the current builder and sets the method to
					// METHOD_INSERT without calling validateOption.
					case METHOD:
						if(bits.length < skip+2) {
							writeMethodMissing(ctx, bits[skip]);
							return false;
						}
						if (!bits[skip+1].equalsIgnoreCase(INSERT)) {
							writeMethodBad(ctx, bits[skip] + SPACE + bits[skip+1]);
							return false;
						}
						ctx.putProperty("load.method.insert", _loadParmsBuilder);
						_loadMethod = METHOD_INSERT;
						ctx.putProperty("load.method", _loadMethod);
						bits = nextBits(bits, skip+2);
						break;
					case BATCH_ROWS:
					case BATCHROWS:
						if(bits.length < skip+2) {
							writeMethodMissing(ctx, bits[skip]);
							return false;
						}
						if (validateOption(ctx, opt)) {
							try {
								// new Integer throws NumberFormatException for text such as "ten";
								// the catch turns that into a bad-value message.
								getBuilder().batchRows(new Integer(bits[skip+1])); 
								putBuilder(ctx);
							} catch(Exception e) {
								writeMethodBad(ctx, bits[skip] + SPACE + bits[skip+1]);
								return false;
							}
						}
						bits = nextBits(bits, skip+2);
					    break;
					case BATCHES_PER_COMMIT:
					case BATCHESPERCOMMIT:
						if(bits.length < skip+2) {
							writeMethodMissing(ctx, bits[skip]);
							return false;
						}
						if (validateOption(ctx, opt)) {
							try {
								// Also turns commit on or off: "batches_per_commit 0" sets commit
								// off and 10 sets it on. A later commit option on the same line
								// overrides this, because options are applied in order.
								int batches = new Integer(bits[skip+1]);
								getBuilder().batchesPerCommit(batches);
								// automatically sets commit on or off (commit stays on only when batches > 0)
								getBuilder().doCommit(batches>0);

								putBuilder(ctx);
							} catch(Exception e) {
								writeMethodBad(ctx, bits[skip] + SPACE + bits[skip+1]);
								return false;
							}
						}
						bits = nextBits(bits, skip+2);
					    break;
					case ERRORS:
						if(bits.length < skip+2) {
							writeMethodMissing(ctx, bits[skip]);
							return false;
						}
						if (validateOption(ctx, opt)) {
							try {
								// "unlimited" is stored as -1; any other value must parse as an
								// integer, for example "errors 50".
								if (bits[skip+1].equalsIgnoreCase(UNLIMITED)) {
									getBuilder().errors(-1);
								} else {
									getBuilder().errors(new Integer(bits[skip+1]));
								}
								putBuilder(ctx);
							} catch(Exception e) {
								writeMethodBad(ctx, bits[skip] + SPACE + bits[skip+1]);
								return false;
							}
						}
						bits = nextBits(bits, skip+2);
					    break;
					case UNKNOWN_COLUMNS_FAIL:
					case UNKNOWNCOLUMNSFAIL:
						if(bits.length < skip+2) {
							writeMethodMissing(ctx, bits[skip]);
							return false;
						}
						// Only on or off is accepted, in any case.
						if (!bits[skip+1].equalsIgnoreCase(ON) && !bits[skip+1].equalsIgnoreCase(OFF)) {
							writeMethodBad(ctx, bits[skip] + SPACE + bits[skip+1]);
							return false;
						}
					    if (validateOption(ctx, opt)) {
							getBuilder().unknownColumnsFail(bits[skip+1].equalsIgnoreCase(ON));
							putBuilder(ctx);
						}
					    bits = nextBits(bits, skip+2);
					    break;
					case COMMIT:
						// syntax: commit on | off
						if(bits.length < skip+2) {
							writeMethodMissing(ctx, bits[skip]);
							return false;
						}
						if (!bits[skip+1].equalsIgnoreCase(ON) && !bits[skip+1].equalsIgnoreCase(OFF)) {
							writeMethodBad(ctx, bits[skip] + SPACE + bits[skip+1]);
							return false;
						}
						if (validateOption(ctx, opt)) {
							getBuilder().doCommit(bits[skip+1].equalsIgnoreCase(ON));
							putBuilder(ctx);
						}
						bits = nextBits(bits, skip+2);
					    break;
					case TRUNCATE:
					case TRUNCATE_TABLE:
					case TRUNCATETABLE:
						// syntax: truncate on | off
						if(bits.length < skip+2) {
							writeMethodMissing(ctx, bits[skip]);
							return false;
						}
						if (!bits[skip+1].equalsIgnoreCase(ON) && !bits[skip+1].equalsIgnoreCase(OFF)) {
							writeMethodBad(ctx, bits[skip] + SPACE + bits[skip+1]);
							return false;
						}
						// No validateOption call here, so truncate is applied whatever the current
						// method is; on maps to DELETE_ROWS.TRUE.
						getBuilder().deleteRows(bits[skip+1].equalsIgnoreCase(ON) ? LoadParmsAPI.DELETE_ROWS.TRUE : LoadParmsAPI.DELETE_ROWS.FALSE);
						putBuilder(ctx);
						bits = nextBits(bits, skip+2);
					    break;
					case LOCALE:
					    // syntax: locale <lang> [<country>]
						// lang could be double quoted "\"\"" or empty (reset locale to none)
						// also check for missing lang
						Locale locale = null;
						if(bits.length < skip+2) {
							writeMethodMissing(ctx, bits[skip]);
							return false;
						}
						// A country is read only when the language and country are the last two
						// words of the line. "locale en US" gives Locale("en","US"), but "locale
						// en US commit on" takes only "en" and then reads US as the next option,
						// which the default case rejects.
						if (bits.length == skip+3) {
							locale = new Locale(bits[skip+1], bits[skip+2]);  
							bits = nextBits(bits, skip+3);
						} else {
							// A word made of two double quotes clears the locale by storing null.
							if (bits[skip+1].equals(DQUOTE + DQUOTE)) {
								// locale ""
								locale = null;
								bits = nextBits(bits, skip+2);
							} else {
								locale = new Locale(bits[skip+1]);  
								bits = nextBits(bits, skip+2);
							}
						}
						// The locale is built and its words consumed before this check, so an
						// option that does not fit the method still moves parsing forward.
						if (validateOption(ctx, opt)) {
							getBuilder().locale(locale);
							putBuilder(ctx);
						}
					    break;
					case RESPONSE_FORMAT:
					case RESPONSEFORMAT:
					case RESPONSE_LOCALES:
					case RESPONSELOCALES:
						// accepted but not applied; skip the option and its value
						bits = nextBits(bits, skip+2);
					    break;
					default:
						// An unknown word stops parsing; earlier options on the line stay stored.
						ctx.write(MessageFormat.format(Messages.getString("LOADOPTIONINVALID"), new String[]{bits[skip].toLowerCase()}) + NL);
						return false;
				}
			} catch(Exception e) {
				// The guard covers the case where bits has no entry at skip, so the message gets
				// an empty option name.
				writeMethodBad(ctx, bits.length>skip ? bits[skip]: "");
				return false;
			}
			// nextBits has already removed "set load" and every word used so far, so the next
			// option is always at index 0.
			skip = 0;
		}
		return true;
	}

	private LoadParmsAPI.Builder getBuilder() {
		return _loadParmsBuilder;
	}

	/**
	 * Always stores under "load.method.insert", the only builder key that handleShow reads.
	 */
	private void putBuilder(ScriptRunnerContext ctx) {
		ctx.putProperty("load.method.insert", _loadParmsBuilder);
	}

	/*
	 * Split the setload line by spaces and single/double quotes
	 */
	private String[] split(String cmd) {
		// Fast path: with no quotes, the line is split on runs of whitespace. A leading space
		// would give an empty first word, because of how String.split works.
		if (!cmd.contains(SQUOTE) && !cmd.contains(DQUOTE)) {
			// no quotes, so just split on spaces
			return cmd.split("\\s+");
		}
		// quotes, so process possible words at a time
		String c = null;
		String word = "";
		ArrayList<String> words = new ArrayList<String>();
		// handle quotes uniquely
		for (int i = 0; i < cmd.length(); i++) {
			word = "";
			c = cmd.substring(i, i+1);
			// i+1 < length means a quote that is the last character goes to the plain-word branch
			// and becomes a word of its own.
			if (c.equals(DQUOTE) && i+1 < cmd.length()) {
			    // may be quoted string with spaces, look for matching quote
			    int end = cmd.indexOf(DQUOTE, i+1);
			    // With no closing quote, the word runs from the quote up to the next space.
			    if (end == -1) {
			    	// no trailing quote, so add as is
			    	word += c;
					// continue til no more characters or space found
			    	i++;
					while (i < cmd.length() && !cmd.substring(i, i+1).equals(SPACE)) {
						word += cmd.substring(i, i+1);
						i++;
					}
			    	words.add(word);
			    	continue;
			    }
		        // The word keeps both quotes; unQuote removes them later.
		        words.add(cmd.substring(i, end+1));
		        // After this, the loop's i++ moves to end+2, stepping over the character after the
		        // closing quote, which is normally the space between words.
		        i = end + 1; 
			} else if (c.equals(SQUOTE) && i+1 < cmd.length()) {
			    // may be quoted string with spaces, look for matching quote
			    int end = cmd.indexOf(SQUOTE, i+1);
			    if (end == -1) {
			    	// no trailing quote, so add as is
			    	word += c;
					// continue til no more characters or space found
					i++;
					while (i < cmd.length() && !cmd.substring(i, i+1).equals(SPACE)) {
						word += cmd.substring(i, i+1);
						i++;
					}
			    	words.add(word);
			    	continue;
			    }
		        words.add(cmd.substring(i, end+1));
		        i = end + 1; 
			} else {
				// ignore any spaces
				if (c.equals(SPACE)) {
					continue;
				}
				// add any other characters
				word += c;
				// continue til no more characters or space found
				i++;
				while (i < cmd.length() && !cmd.substring(i, i+1).equals(SPACE)) {
					word += cmd.substring(i, i+1);
					i++;
				}
				// add the word found
				words.add(word);
			}
		}   
		return words.toArray(new String[words.size()]);
	}

	private void writeMethodMissing(ScriptRunnerContext ctx, String option) {
		ctx.write(MessageFormat.format(Messages.getString("LOADMISSINGVALUE"), new String[]{option}) + NL);
	}

	private void writeMethodBad(ScriptRunnerContext ctx, String option) {
		ctx.write(MessageFormat.format(Messages.getString("LOADBADVALUE"), new String[]{option}) + NL);
	}

	/**
	 * Checks the word only against the options of the current method; with dbms_cloud selected,
	 * for example, batch_rows is rejected. The message names the word and getMethodName().
	 */
	private boolean validateOption(ScriptRunnerContext ctx, String word) {
		if (isAnyOption(word, true)) {
			return true;
		} 
		ctx.write(MessageFormat.format(Messages.getString("LOADBADOPTION"), new String[]{word, getMethodName()}) + NL);
		_isValid = false;
		return false;
	}
	
	/**
	 * Checks the word against the options of both methods; the format cases use it to know where a
	 * format ends, so a format word that matches any option name cuts the format short.
	 */
	private boolean isOption(String word) {
		return isAnyOption(word.toLowerCase(), false);
	}
	
	/**
	 * With isLoadMethodOption false, a word matches if either list holds it; with true, only the
	 * list for _loadMethod counts. A switch on a null String throws NullPointerException, which
	 * the catch turns into false.
	 */
	private boolean isAnyOption(String word, boolean isLoadMethodOption) {
		// check method option
		if (!isLoadMethodOption || _loadMethod == METHOD_INSERT) {
			try {
				switch (word) {
					case BATCH_ROWS:
					case BATCHROWS:
					case BATCHES_PER_COMMIT:
					case BATCHESPERCOMMIT:
					case COMMIT:
					case INSERT:
					case METHOD:
					case TRUNCATE_TABLE:
					case TRUNCATETABLE:
					case DATE:
					case DATE_FORMAT:
					case DATEFORMAT:
					case ERRORS:
					case LOCALE:
					case MAP_COLUMN_NAMES:
					case MAPCOLUMNNAMES:
					case RESPONSE_FORMAT:
					case RESPONSEFORMAT:
					case RESPONSE_LOCALES:
					case RESPONSELOCALES:
					case TIMESTAMP:
					case TIMESTAMP_FORMAT:
					case TIMESTAMPFORMAT:
					case TIMESTAMPTZ:
					case TIMESTAMPTZ_FORMAT:
					case TIMESTAMPTZFORMAT:
					case TRUNCATE:
					case UNKNOWN_COLUMNS_FAIL:
					case UNKNOWNCOLUMNSFAIL:
					    return true;
					default:
						break;
				}
			} catch(Exception e) {
				return false;
			}
		}
		if (!isLoadMethodOption || _loadMethod == METHOD_DBMS_CLOUD) {
			try {
				switch (word) {
					// dbms_cloud options
					case DBMS_CLOUD:
					case DBMSCLOUD:
					// common options
					case DATE:
					case DATE_FORMAT:
					case DATEFORMAT:
					case ERRORS:
					case LOCALE:
					case MAP_COLUMN_NAMES:
					case MAPCOLUMNNAMES:
					case RESPONSE_FORMAT:
					case RESPONSEFORMAT:
					case RESPONSE_LOCALES:
					case RESPONSELOCALES:
					case TIMESTAMP:
					case TIMESTAMP_FORMAT:
					case TIMESTAMPFORMAT:
					case TIMESTAMPTZ:
					case TIMESTAMPTZ_FORMAT:
					case TIMESTAMPTZFORMAT:
					case TRUNCATE:
					case UNKNOWN_COLUMNS_FAIL:
					case UNKNOWNCOLUMNSFAIL:
					
					// dbms_cloud options
					case BLANK_COLUMNS_NULL:
					case BLANKCOLUMNSNULL:
					case BLANK_LINES:
					case BLANKLINES:
					case CHARACTER_SET:
					case CHARACTERSET:
					case CONVERSION_ERRORS:
					case CONVERSIONERRORS:
					case COMPRESSION:
					case COPY_BAD:
					case COPYBAD:
					case COPY_LOG:
					case COPYLOG:
					case CREDENTIAL:
					case ESCAPE:
					case LOCATION:
					case MISSING_END_FIELDS:
					case MISSINGENDFIELDS:
					case NUMBER_FORMAT:
					case NUMBERFORMAT:
					case NUMERIC_CHARACTERS:
					case NUMERICCHARACTERS:
					case TRIM_SPACES:
					case TRIMSPACES:
					case TRUNCATE_COLUMNS:
					case TRUNCATECOLUMNS:
					    return true;
					default:
						break;
				}
			} catch(Exception e) {
				return false;
			}
		}
		return false;
	}
	
	/**
	 * Any value other than METHOD_INSERT is reported as dbms_cloud.
	 */
	private String getMethodName() {
		return _loadMethod == METHOD_INSERT ? INSERT : DBMS_CLOUD;
	}
	
	private boolean isMethodName(String word) {
		return word == INSERT || word == DBMS_CLOUD;
	}
	
	/**
	 * Removes one pair of matching outer quotes: 'DD-MON' becomes DD-MON, while a word that opens
	 * with ' and closes with " is returned unchanged. A lone quote character passes both tests,
	 * and substring(1, 0) then throws.
	 */
	private String unQuote(String word) {
		// quoted with single quotes?
		if (word.startsWith(SQUOTE) && word.endsWith(SQUOTE)) {
			return word.substring(1, word.length()-1);
		}
		// quoted with double quotes?
		if (word.startsWith(DQUOTE) && word.endsWith(DQUOTE)) {
			return word.substring(1, word.length()-1);
		}
		return word;
	}
	
	/**
	 * Returns the words from index skip on, or null when none remain, which is how handleEvent's
	 * loop ends. Example: [commit, on, errors, 5] with skip 2 gives [errors, 5].
	 */
	private String[] nextBits(String[] bits, int skip) {
		if (bits.length > skip) {
			String[] rtn = new String[bits.length - skip];
			for (int j = 0; rtn.length>j; j++) {
				rtn[j] = bits[j+skip];
			}
			return rtn;
		}
		return null;
	}

	//
	// IShowCommand implementation 
	//

	@Override
	public boolean handleShow(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {

		// only need to process "show load"
		if (!cmd.getLoweredTrimmedNoWhitespaceSQL().startsWith("showload")) {
			return false;
		}
		
		// Reads the stored method like handleEvent does; a missing or null property means insert.
		_loadMethod = METHOD_INSERT;
		if (ctx.getProperties().containsKey("load.method") && ctx.getProperties().get("load.method") != null) {
			_loadMethod = (Integer)ctx.getProperty("load.method");
			if(_loadMethod == null) {
				_loadMethod = METHOD_INSERT;
			}
		} 

		LoadParmsAPI.Builder loadParmsBuilder = null;
		if (ctx.getProperties().containsKey("load.method.insert") && ctx.getProperties().get("load.method.insert") != null) {
			loadParmsBuilder = (LoadParmsAPI.Builder)ctx.getProperty("load.method.insert");
		} else {
			// With nothing stored, a new JDBC_BATCH builder is shown. It does not get the
			// doCommit(true) that handleEvent sets, so the commit line shows the builder's own
			// default.
			loadParmsBuilder = new LoadParmsAPI.Builder(LoadParmsAPI.SERVICE_METHOD.JDBC_BATCH);
		}
		// Only the insert builder is built and shown.
		LoadParmsAPI loadParms = loadParmsBuilder.build();
		
		// show the SET LOAD configuration
		showParms(ctx, loadParms);
		
		return true;
	}
	
	/**
	 * Writes one line for each setting from a built LoadParmsAPI. The method line is always the
	 * fixed text "method insert". An empty locale prints "locale" with nothing after it; otherwise
	 * getDisplayName is used, so Locale("en","US") prints "English (United States)" when the
	 * default locale is English.
	 */
	public static void showParms(ScriptRunnerContext ctx, LoadParmsAPI loadParms) {
		String method = NL;
		method += "batch_rows " + new Integer(loadParms.getBatchRows()).toString() + NL;
		method += "batches_per_commit " + new Integer(loadParms.getBatchesPerCommit()).toString() + NL;
		method += "commit " + (loadParms.isDoCommit() ? ON : OFF) + NL;
		method += "date_format " + loadParms.getDataFormat() + NL;
		method += "errors " + (loadParms.getErrorsLimit() == LoadParmsAPI.UNLIMITED ? UNLIMITED : new Integer(loadParms.getErrorsLimit()).toString()) + NL;
		method += "method insert" + NL;  
		method += "timestamp_format " + loadParms.getTimestampFormat() + NL;
		method += "timestamptz_format " + loadParms.getTimestampTZFormat() + NL;
		if (loadParms.getLocale() != null) {
			method += "locale " + loadParms.getLocale().getDisplayName() + NL;
		} else {
			method += "locale " + NL;
		}
		// Prints on only for DELETE_ROWS.TRUE; any other value prints off.
		method += "truncate " + (loadParms.getDeleteRows() == LoadParmsAPI.DELETE_ROWS.TRUE ? ON : OFF) + NL;
		ctx.write(method);
		ctx.write("");
	}

	@Override
	public String[] getShowAliases() {
		// The alias "load" sends SHOW LOAD to handleShow.
		return new String[] {"load"};
	}

	@Override
	public boolean needsDatabase() {
		// handleShow reads only context properties, so no connection is required.
		return false;
	}
	
	@Override
	public boolean inShowAll() {
		return true;
	}

	/**
	 * Nothing is done before or after the command; all the work is in handleEvent and handleShow.
	 */
	@Override
	public void beginEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
	}

	@Override
	public void endEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
	}
}
