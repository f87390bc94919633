/*
 * Handles the "set loadformat" and "show loadformat" commands, which keep delimited-file load
 * settings in a ReadParmsDelimitedAPI.Builder stored under the context property "load.format".
 * handleEvent walks the whitespace-separated tokens after "set loadformat", matches each option
 * keyword, consumes its value, applies it to the shared builder and stores the builder back.
 * handleShow builds parameters from that builder, or from a fresh one when the property is unset
 * or cleared, and passes them to showParms, which prints one setting per line. "set loadformat
 * default" empties the property, so later shows report defaults.
 */
package oracle.dbtools.raptor.newscriptrunner.commands;

import java.sql.Connection;
import java.text.MessageFormat;

import oracle.dbtools.data.readservice.ReadParmsDelimitedAPI;
import oracle.dbtools.raptor.newscriptrunner.CommandListener;
import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.commands.show.IShowCommand;

/**
 * Deprecation warnings are silenced for the Integer constructors used further down.
 */
@SuppressWarnings("deprecation")
public class SetLoadFormat extends CommandListener implements IShowCommand {
	/**
	 * Option keywords for the set command, compared against lowercased tokens. Most options accept
	 * several spellings, for example "row_limit", "rowlimit" and "limit".
	 */
	private static final String CSV = "csv";
	private static final String DSV = "dsv";
	private static final String DELIMITED = "delimited";
	private static final String DELIMITER = "delimiter";
	private static final String DELIM = "delim";
	private static final String ENCLOSURE_LEFT = "enclosure_left";
	private static final String ENCLOSURELEFT = "enclosureleft";
	private static final String LEFT = "left";
	private static final String ENCLOSURE_RIGHT = "enclosure_right";
	private static final String ENCLOSURERIGHT = "enclosureright";
	private static final String RIGHT = "right";
	private static final String ENCLOSURES = "enclosures";
	private static final String ENCODING = "encoding";
	private static final String ROW_LIMIT = "row_limit";
	private static final String ROWLIMIT = "rowlimit";
	private final static String LIMIT = "limit";
	private final static String FORMAT = "format";
	private final static String HEADER = "column_names";
	private final static String HEADER_ALIAS = "columnnames";
	private final static String HEAD = "names";
	private final static String HEADER_AFTER = "skip_before_names";
	private final static String HEADERAFTER = "skipbeforenames";
	private final static String HEADER_BEFORE = "skip_after_names";
	private final static String HEADERBEFORE = "skipafternames";
	private final static String AFTER = "after";
	private final static String BEFORE = "before";
	private static final String IS_ROW_LIMIT = "is_row_limit";
	private static final String ISROWLIMIT = "isrowlimit";
	private static final String ISLIMIT = "islimit";
	private final static String TERM = "term";
	private final static String LINE_TERMINATOR = "row_terminator";
	private final static String LINETERMINATOR = "rowterminator";
	private final static String MAX_LENGTH = "max_length";
	private final static String MAXLENGTH = "maxlength";
	private final static String SKIP_ROWS = "skip_rows";
	private final static String SKIPROWS = "skiprows";
	private final static String SKIP = "skip";
	private final static String DEFAULT = "default";
		/**
		 * A token made of two double quotes ("") is treated as an empty value that resets
		 * encoding, row_limit, row_terminator or skip_rows.
		 */
		private final static String DQUOTE = "\"";
		private final static String SQUOTE = "'";
	private final static String ON = "on";
	private final static String OFF = "off";
	
	/**
	 * These replace the escaped sequences \n and \r typed in a row_terminator value.
	 */
	private final static String NL = "\n";
	private final static String CR = "\r";

	/**
	 * Joins an option and its value in error messages, for example "limit abc".
	 */
	private final static String SPACE = " ";
            
	@Override
	public boolean handleEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
		// The command is matched on lowered SQL with whitespace removed, so "SET   LoadFormat"
		// also matches. Any other command falls through to return false.
		if (cmd.getLoweredTrimmedNoWhitespaceSQL().startsWith("setloadformat")) {
			String[] parts = cmd.getSQLOrig().trim().split("\\s+");
			// No argument, or "default" as the only argument, clears the settings. "default"
			// followed by more tokens is not special here and later fails as an unknown option.
			if (parts.length < 3 || (parts.length == 3 && parts[2].equalsIgnoreCase(DEFAULT))) {
					ctx.write(Messages.getString("LOADFORMATCLEARED"));
	      ctx.putProperty("load.format", null);
        return true;
			}
			// The stored builder is reused and changed in place, so options accumulate across
			// separate set commands.
			ReadParmsDelimitedAPI.Builder delimParmsBuilder = (ReadParmsDelimitedAPI.Builder)ctx.getProperty("load.format");
			if (delimParmsBuilder == null) {
				delimParmsBuilder = new ReadParmsDelimitedAPI.Builder();
			}
			// The loop begins at index 2, past "set" and "loadformat". Each case drops the tokens
			// it consumed through nextBits, and skip becomes 0 for the next keyword. For example,
			// "set loadformat delimiter , csv" leaves [csv] after the delimiter case, and then
			// null after csv, which ends the loop.
			String[] bits = cmd.getSql().split("\\s+");
	        for (int skip = 2 ; ( bits != null && bits.length > 0) ? true : false; skip=0) {
	          try {
		        // Keywords are lowercased before the switch, but values keep their case.
		        switch (bits[skip].toLowerCase()) {
		        	// These format names only store the builder. They change no setting and
		        	// consume one token.
		        	case CSV:
		        	case DSV:
		        	case DELIMITED:
		        		ctx.putProperty("load.format", delimParmsBuilder);
		        		bits = nextBits(bits, skip+1);
		        		break;
		        	case DELIMITER:
		        	case DELIM:
		        		// set delimiter
		        		if (bits.length < skip+2) {
		        			writeFormatMissing(ctx, bits[skip]);
		        			return false;
		        		}
		        		// The delimiter is taken verbatim. Unlike row_terminator, surrounding
		        		// quotes are not stripped.
		        		delimParmsBuilder.delimiter(bits[skip+1].toString());
	        			ctx.putProperty("load.format", delimParmsBuilder);
		        		bits = nextBits(bits, skip+2);
		        		break;
		        	case ENCLOSURE_LEFT:
		        	case ENCLOSURELEFT:
		        	case LEFT:
		        		// set enclosure_left
		        		if (bits.length < skip+2) {
		        			writeFormatMissing(ctx, bits[skip]);
		        			return false;
		        		}
		        		// "off" sets the enclosure to null, which showParms prints back as off.
		        		if (bits[skip+1].equalsIgnoreCase(OFF)) {
		        			delimParmsBuilder.enclosureLeft(null);
		        		} else {
		        			delimParmsBuilder.enclosureLeft(bits[skip+1].toString());
		        		}
				    	ctx.putProperty("load.format", delimParmsBuilder);
				    	bits = nextBits(bits, skip+2);
		        		break;
		        	case ENCLOSURE_RIGHT:
		        	case ENCLOSURERIGHT:
		        	case RIGHT:
		        		// set enclosure_right
		        		if (bits.length < skip+2) {
		        			writeFormatMissing(ctx, bits[skip]);
		        			return false;
		        		}
		        		if (bits[skip+1].equalsIgnoreCase(OFF)) {
		        			delimParmsBuilder.enclosureRight(null);
		        		} else {
		        			delimParmsBuilder.enclosureRight(bits[skip+1].toString());
		        		}
				    	ctx.putProperty("load.format", delimParmsBuilder);
				    	bits = nextBits(bits, skip+2);
		        		break;
		        	case ENCLOSURES:
		        		// set both enclosures, or turn them off
		        		if (bits.length < skip+2) {
		        			writeFormatMissing(ctx, bits[skip]);
		        			return false;
		        		}
		        		if (bits[skip+1].equalsIgnoreCase(OFF)) {
		        			delimParmsBuilder.enclosures(null);
		        		} else {
		        			// A one-character value sets the left enclosure and takes the right
		        			// enclosure from the next token. Otherwise the first two characters
		        			// are used: a two-character value of two double quotes sets both
		        			// enclosures to a double quote, and any characters beyond the second
		        			// are ignored.
		        			if (bits[skip+1].length()==1) {
			        			delimParmsBuilder.enclosureLeft(bits[skip+1].toString());
			        			delimParmsBuilder.enclosureRight(bits[skip+2].toString());
		        			} else {
		        				delimParmsBuilder.enclosureLeft(bits[skip+1].substring(0, 1).toString());
			        			delimParmsBuilder.enclosureRight(bits[skip+1].substring(1, 2).toString());
		        			}
		        		}
				    	ctx.putProperty("load.format", delimParmsBuilder);
						bits = nextBits(bits, skip+2);
		        		break;
		        	case ENCODING:
		        		// set encoding
		        		if (bits.length < skip+2) {
		        			writeFormatMissing(ctx, bits[skip]);
		        			return false;
		        		}
		        		// Either the two-quote token or "off" clears the encoding to null.
		        		if (bits[skip+1].equals(DQUOTE+DQUOTE )) {
		        			delimParmsBuilder.encoding(null);
		        		} else {
			        		if (bits[skip+1].equalsIgnoreCase(OFF)) {
			        			delimParmsBuilder.encoding(null);
			        		} else {
			        			delimParmsBuilder.encoding(bits[skip+1].toString());
			        		}
		        		}
				    	ctx.putProperty("load.format", delimParmsBuilder);
				    	bits = nextBits(bits, skip+2);
		        		break;
		        	case ROW_LIMIT:
		        	case ROWLIMIT:
		        	case LIMIT:
		        		// set row_limit
		        		if (bits.length < skip+2) {
		        			writeFormatMissing(ctx, bits[skip]);
		        			return false;
		        		}
		        		// The inner try reports a non-numeric value together with its keyword. -1
		        		// means no limit, which showParms prints as off.
		        		try {
		        			if (bits[skip+1].equals(DQUOTE+DQUOTE)) {
		        				delimParmsBuilder.limitRows(new Integer(-1));
		        			} else {
			        			if (bits[skip+1].equalsIgnoreCase(OFF)) {
			        				delimParmsBuilder.limitRows(new Integer(-1));
			        			} else {
			        				delimParmsBuilder.limitRows(new Integer(bits[skip+1]));
			        			}
		        			}
						   	ctx.putProperty("load.format", delimParmsBuilder);            	
		        		} catch (Exception e) {
		        			writeFormatBad(ctx, bits[skip]+SPACE+bits[skip+1]);
		        			return false;
		        		}
		        		bits = nextBits(bits, skip+2);
			        	break;
		        	case HEADER:
		        	case HEADER_ALIAS:
		        	case HEAD:
		        		// set header
		        		if (bits.length < skip+2) {
		        			writeFormatMissing(ctx, bits[skip]);
		        			return false;
		        		}
        				// Only on or off are accepted. Any other value is reported as a bad option
        				// and stops processing.
        				if (bits[skip+1].equalsIgnoreCase(ON) || bits[skip+1].equalsIgnoreCase(OFF)) {
	        				delimParmsBuilder.header(bits[skip+1].equalsIgnoreCase(ON));
					    	ctx.putProperty("load.format", delimParmsBuilder);
					    	bits = nextBits(bits, skip+2);
        				} else {
        					writeFormatBad(ctx, bits[skip]+SPACE+bits[skip+1]);
                			return false;
        				}
				        break;
		        	case HEADER_BEFORE:
		        	case HEADERBEFORE:
		        	case AFTER:
	        			// These take no value and consume one token. A true value here makes
	        			// showParms print skip_after_names, so the keyword round-trips.
	        			delimParmsBuilder.headerBeforeSkip(true);
				    	ctx.putProperty("load.format", delimParmsBuilder);
				    	bits = nextBits(bits, skip+1);
			        	break;
		        	case HEADER_AFTER:
		        	case HEADERAFTER:
		        	case BEFORE:
	        			delimParmsBuilder.headerBeforeSkip(false);
				    	ctx.putProperty("load.format", delimParmsBuilder);
				    	bits = nextBits(bits, skip+1);
			        	break;
		        	case LINE_TERMINATOR:
		        	case LINETERMINATOR:
		        	case TERM:
		        		// set row_terminator
		        		if (bits.length < skip+2) {
		        			writeFormatMissing(ctx, bits[skip]);
		        			return false;
		        		}
		        		// The two-quote token sets an empty terminator.
		        		if (bits[skip+1].equals(DQUOTE+DQUOTE)) {
		        			delimParmsBuilder.lineEnd(new String(""));
		        		} else {
			        		// Escapes are replaced before unQuote strips the quotes. For example,
			        		// the token '\r\n' becomes a quote, CR, LF and a quote, then just CR
			        		// LF.
			        		String str = bits[skip+1].toString();
			        		str = str.replace("\\r", CR);
			        		str = str.replace("\\n", NL);

			        		delimParmsBuilder.lineEnd(unQuote(str));
		        		}
		        		ctx.putProperty("load.format", delimParmsBuilder);
		        		bits = nextBits(bits, skip+2);
				        break;
		        	case MAX_LENGTH:
		        	case MAXLENGTH:
		        		// set max_length
		        		if (bits.length < skip+2) {
		        			writeFormatMissing(ctx, bits[skip]);
		        			return false;
		        		}
		        		try{
	            			// max_length has no off or empty form, so every value must parse as an
	            			// integer.
	            			delimParmsBuilder.lineMax(new Integer(bits[skip+1]));
					    	ctx.putProperty("load.format", delimParmsBuilder);            	
		        		} catch (Exception e) {
	            			writeFormatBad(ctx, bits[skip]+SPACE+bits[skip+1]);
		        			return false;
		        		}
		        		bits = nextBits(bits, skip+2);
			        	break;   
		        	case SKIP_ROWS:
		        	case SKIPROWS:
		        	case SKIP:
		        		// set skip_rows
		        		if (bits.length < skip+2) {
		        			writeFormatMissing(ctx, bits[skip]);
		        			return false;
		        		}
	        			try {
		        			// The two-quote token or "off" reset skip_rows to 0.
		        			if (bits[skip+1].equals(DQUOTE+DQUOTE)) {
	        					delimParmsBuilder.skipRows(new Integer(0));
		        			} else {
			        			if (bits[skip+1].equalsIgnoreCase(OFF)) {
			        				delimParmsBuilder.skipRows(new Integer(0));
			        			} else {
			        				delimParmsBuilder.skipRows(new Integer(bits[skip+1]));
			        			}
		        			}
		        			ctx.putProperty("load.format", delimParmsBuilder);            	
		        		} catch (Exception e) {
		        			writeFormatBad(ctx, bits[skip]+SPACE+bits[skip+1]);
		        			return false;
		        		}
		        		bits = nextBits(bits, skip+2);
			        	break;
		        	default:
		        		// An unknown keyword stops processing. Options applied before it stay in
		        		// effect, because the builder was already updated and stored.
		        		ctx.write(MessageFormat.format(Messages.getString("LOADOPTIONINVALID"),new String[] {bits[skip].toLowerCase()})+"\n");
		        		return false;
		        }
	          } catch (Exception e) {
	        	  writeFormatBad(ctx, bits.length > 0 ? bits[skip] : "");
	        	  return false;
	          }
		        skip = 0;
	        }
 			return true;
		}
		return false;
	}
	
	/**
	 * Reports an option keyword that has no value after it.
	 */
	private void writeFormatMissing(ScriptRunnerContext ctx, String option) {
		ctx.write(MessageFormat.format(Messages.getString("LOADMISSINGVALUE"),new String[] {option})+"\n");
	}

	/**
	 * Reports an option, or an option and its value, that could not be applied.
	 */
	private void writeFormatBad(ScriptRunnerContext ctx, String option) {
		ctx.write(MessageFormat.format(Messages.getString("LOADFORMATBAD"),new String[] {option})+NL);
	}
	
	/**
	 * Strips one matching pair of single or double quotes from the ends of the word. A word with
	 * unmatched quotes is returned unchanged.
	 */
	private String unQuote(String word) {
		if (word.startsWith(SQUOTE) && word.endsWith(SQUOTE)) {
    		return word.substring(1, word.length()-1);
    	}
		if (word.startsWith(DQUOTE) && word.endsWith(DQUOTE)) {
    		return word.substring(1, word.length()-1);
    	}
 		return word;
	}
    /**
     * Returns a copy of the tokens from index skip onward. It returns null when none remain, and
     * that null is what ends the loop in handleEvent.
     */
    private String[] nextBits(String[] bits, int skip) {
    	if (bits.length > skip) {
    		String[] rtn = new String[bits.length - skip];
    		for (int j=0; rtn.length>j; j++) {
    			rtn[j] = bits[j+skip];
    		}
        	return rtn;
        } else {
    		return null;
    	}
    }
	
	/**
	 * All the work happens in handleEvent, so nothing runs before or after it.
	 */
	@Override
	public void beginEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {		
	}

	@Override
	public void endEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
	}

	@Override
	public boolean handleShow(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {

		// Matched the same way as handleEvent, on lowered SQL with whitespace removed.
		if (cmd.getLoweredTrimmedNoWhitespaceSQL().startsWith("showloadformat")) {
			
	    	ReadParmsDelimitedAPI.Builder delimParmsBuilder = null;
	    	// A missing key and a null value, which is what a clear stores, are treated alike. The
	    	// output starts with "default", followed by the values of a new builder.
	    	if (!ctx.getProperties().containsKey("load.format") || ctx.getProperties().get("load.format") == null) {
	    	  ctx.write("default\n");
	    	  delimParmsBuilder = new ReadParmsDelimitedAPI.Builder();	
	    	} else {
	    	  delimParmsBuilder = (ReadParmsDelimitedAPI.Builder)ctx.getProperty("load.format");
	    	}
				// build() is called on a builder that stays stored, so showing does not consume or
				// reset the settings.
				ReadParmsDelimitedAPI delimParms = delimParmsBuilder.build();
			showParms(ctx, delimParms);
			return true;
		}
		return false;
	}
	
	/**
	 *  Convert delimParms to string and write out to ctx
	 *  
	 * @param ctx - context
	 * @param delimParms - parameters
	 */
	public static void showParms(ScriptRunnerContext ctx, ReadParmsDelimitedAPI delimParms) {
		// Null or empty enclosures print as off, a row limit of -1 prints as off, and a null
		// terminator prints as blank. The last line names whichever header and skip order is set.
		String format = "\nformat "+delimParms.getServiceType()+"\n";
		format += "column_names "+(delimParms.isHeader()?ON:OFF)+"\n";
		format += "delimiter "+delimParms.getDelimiter()+"\n";
		format += "enclosure_left "+((delimParms.getEnclosureLeft()!=null && !delimParms.getEnclosureLeft().equals(""))?delimParms.getEnclosureLeft():OFF)+"\n";
		format += "enclosure_right "+((delimParms.getEnclosureRight()!=null  && !delimParms.getEnclosureRight().equals(""))?delimParms.getEnclosureRight():OFF)+"\n";
		format += "encoding "+delimParms.getEncoding()+"\n";
		format += "row_limit "+(delimParms.getLimitRows()==-1?OFF:(new Integer(delimParms.getLimitRows()).toString()))+"\n";
		format += "row_terminator "+(delimParms.getTerminator()==null?"":delimParms.getTerminator())+"\n";
		format += "skip_rows "+(new Integer(delimParms.getSkipRows()).toString())+"\n";
		if(delimParms.isHeaderBeforeSkip()) {
			format += "skip_after_names"+"\n";
		} else {
			format += "skip_before_names"+"\n";
		}
		ctx.write(format);
		ctx.write("");
		
	}

	@Override
	public String[] getShowAliases() {
		// This lets "show loadformat" reach handleShow under this alias.
		return new String[] { "loadformat" };
	}


	@Override
	public boolean needsDatabase() {
		// Neither handler uses the connection, so no database is required.
		return false;
	}

	@Override
	public boolean inShowAll() {
		// Includes the load format settings in the output of show all.
		return true;
	}
}
