/*
 * Parses the set loadformat command into two context properties and prints them back for show
 * loadformat. handleEvent splits the command into whitespace tokens and walks them keyword by
 * keyword. A format keyword is stored under load.format, and any other option sets a value on a
 * ReadParmsDelimitedAPI.Builder kept under load.format.options. nextBits drops each consumed
 * keyword and its value. handleShow builds that builder, or a fresh one, and showParms prints it
 * using the same option names that set accepts, with getTerm turning control characters back into
 * CR, LF or CRLF.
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
 * Acts both as the listener for set loadformat and as the handler for show loadformat, and both
 * paths share the load.format and load.format.options properties.
 */
public class SetLoadFormat extends CommandListener implements IShowCommand {

    // load format types
    private static final String CSV = "csv";
    private static final String DSV = "dsv";
    private static final String DELIMITED = "delimited";
    private static final String HTML = "html";
    private static final String INSERT = "insert";
    private static final String JSON = "json";
    /**
     * Both spellings of the formatted JSON keyword are stored as this hyphenated value.
     */
    private static final String JSON_FORMATTED = "json-formatted";
    private static final String JSON_FORMATTED_ALIAS = "json_formatted";
    private static final String LOADER = "loader";
    private static final String T2 = "t2";
    private static final String XML = "xml";
    
    // delimited options values
    private static final String DELIMITER = "delimiter";
    private static final String DELIM = "delim";
    private static final String ENCLOSURE_LEFT = "enclosure_left";
    private static final String ENCLOSURELEFT = "enclosureleft";
    private static final String LEFT = "left";
    private static final String ENCLOSURE_RIGHT = "enclosure_right";
    private static final String ENCLOSURERIGHT = "enclosureright";
    private static final String RIGHT = "right";
    private static final String ENCLOSURES = "enclosures"; // same left/right
    private static final String ENCODING = "encoding";
    private static final String ROW_LIMIT = "row_limit";
    private static final String ROWLIMIT = "rowlimit";
    private static final String LIMIT = "limit";
    private static final String FORMAT = "format";
    /**
     * The option names in this group are matched case-insensitively in handleEvent, and showParms
     * prints the first form of each so its output uses accepted keywords.
     */
    private static final String HEADER = "column_names";
    private static final String HEADER_ALIAS = "columnnames";
    private static final String HEAD = "names"; 
    /**
     * These two values and BEFORE select headerBeforeSkip(false), and showParms prints this value
     * when that flag is false.
     */
    private static final String HEADER_AFTER = "skip_before_names";
    private static final String HEADERAFTER = "skipbeforenames";
    /**
     * These two values and AFTER select headerBeforeSkip(true), and showParms prints this value
     * when that flag is true.
     */
    private static final String HEADER_BEFORE = "skip_after_names";
    private static final String HEADERBEFORE = "skipafternames";
    private static final String AFTER = "after";
    private static final String BEFORE = "before";
    private static final String IS_ROW_LIMIT = "is_row_limit";
    private static final String ISROWLIMIT = "isrowlimit";
    private static final String ISLIMIT = "islimit";
    private static final String TERM = "term";
    private static final String LINE_TERMINATOR = "row_terminator";
    private static final String LINETERMINATOR = "rowterminator";
    private static final String MAX_LENGTH = "max_length";
    private static final String MAXLENGTH = "maxlength";
    private static final String SKIP_ROWS = "skip_rows";
    private static final String SKIPROWS = "skiprows";
    private static final String SKIP = "skip";
    private static final String DEFAULT = "default";
    /**
     * The quote characters are used only by unQuote.
     */
    private static final String DQUOTE = "\"";
    private static final String SQUOTE = "'";
    private static final String ON = "on";
    private static final String OFF = "off";
    private static final String NL = "\n"; 

    // line terminator syntax
    private static final String CR = "\r";
    private static final String CRLF = "\r\n";
    private static final String LF = NL; 
    /**
     * Spelled terminator names accepted by the term option, matched ignoring case, and printed by
     * getTerm in place of the control characters.
     */
    private static final String SCR = "CR";
    private static final String SLF = "LF";
    private static final String SCRLF = "CRLF";
    private static final String SPACE = " ";
    
    @Override
    public boolean handleEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
        // parse
        boolean rtn = false; 
        
        if (cmd.getLoweredTrimmedNoWhitespaceSQL().startsWith("setloadformat")) {
            rtn = true; 
            
            // These tokens serve only the clear check below, and the option loop tokenizes
            // getSql() separately.
            String[] parts = cmd.getSQLOrig().trim().split("\\s+"); 
            
            // For example, "set loadformat" has two parts and "set loadformat default" has three
            // ending in default, so both reset. "set loadformat default csv" has four parts, and
            // in the loop its "default" token is reported as an invalid option.
            if(parts.length < 3 || 
            		( parts.length == 3 && parts[2].equalsIgnoreCase(DEFAULT))) {
                // clear the properties
            	ctx.write(Messages.getString("LOADFORMATCLEARED"));
                // With the options removed, the next set starts from a new builder and show
                // reports the builder's own defaults.
                ctx.putProperty("load.format.options", null);
                ctx.putProperty("load.format", "csv");
             
                return true;
            }
            
            // The property must hold a Builder or null, or this cast throws.
            ReadParmsDelimitedAPI.Builder delimParmsBuilder =  (ReadParmsDelimitedAPI.Builder) ctx.getProperty("load.format.options");
            if(delimParmsBuilder == null) {
            	delimParmsBuilder = new ReadParmsDelimitedAPI.Builder();
                // The format is forced to csv only when no options existed yet, and otherwise the
                // previous format is kept.
                ctx.putProperty("load.format", "csv");
            }

            // Tokens come from getSql() split on any whitespace run, while the early check above
            // uses getSQLOrig() split on whitespace runs; the two token lists can differ in length
            // and content.
            String[] bits = cmd.getSql().split("\\s+");
            // Index 2 skips "set" and "loadformat" on the first pass. After that each case cuts
            // the consumed tokens off with nextBits and resets i to 0, so bits[i] is always the
            // next unread token. For example, [set, loadformat, csv, delim, |, names, on] becomes
            // [delim, |, names, on] after csv, then [names, on], then null.
            int i = 2; 
            
            // The loop ends when nextBits returns null because no tokens remain. An error case
            // returns at once, but options handled before it have already been put into the
            // context.
            while(bits != null && bits.length > 0) {
            	try {

            		// Only the keyword is lowered, and values are used exactly as typed.
            		switch ( bits[i].toLowerCase()) {
            		case CSV:
            		case DSV:
            		case DELIMITED:

            			// csv, dsv and delimited are all stored as csv, and only these keywords
            			// attach the builder. The other format keywords leave load.format.options
            			// as it was.
            			ctx.putProperty("load.format", CSV);
            			ctx.putProperty("load.format.options", delimParmsBuilder);
            			
            			bits = nextBits(bits, i+1);
            			i = 0; 
            			break; 

            		case HTML:
            			// The keyword is stored in lower case, whatever case was typed.
            			ctx.putProperty("load.format", HTML);

            			bits = nextBits(bits, i+1);
            			i = 0; 
            			break; 

            		case INSERT:
            			ctx.putProperty("load.format", INSERT);


            			bits = nextBits(bits, i+1);
            			i = 0; 
            			break; 

            		case JSON:
            			ctx.putProperty("load.format", JSON);


            			bits = nextBits(bits, i+1);
            			i = 0; 
            			break; 

            		// Both json_formatted spellings store the hyphenated form.
            		case JSON_FORMATTED:
            			ctx.putProperty("load.format", JSON_FORMATTED);



            			bits = nextBits(bits, i+1);
            			i = 0; 
            			break; 
            			
            		case JSON_FORMATTED_ALIAS:
            			ctx.putProperty("load.format", JSON_FORMATTED);

            			bits = nextBits(bits, i+1);
            			i = 0; 
            			break; 

            		case LOADER:
            			ctx.putProperty("load.format", LOADER);

            			bits = nextBits(bits, i+1);
            			i = 0; 
            			break; 

            		case T2:
            			ctx.putProperty("load.format", T2);


            			bits = nextBits(bits, i+1);
            			i = 0; 
            			break; 

            		case XML:
            			ctx.putProperty("load.format", XML);


            			bits = nextBits(bits, i+1);
            			i = 0; 
            			break; 

            		case DELIMITER:
            		case DELIM:
            			// A value token must follow the keyword. For example, with "delim" as the
            			// last token, bits.length is 1, which is less than i + 2 = 2, so the
            			// missing-value message is written.
            			if(bits.length < i + 2) {
            				writeFormatMissing(ctx, bits[i]);
            				return false;            				
            			}
            			
                        // The delimiter is taken verbatim as one whitespace-free token, and any
                        // quotes around it are kept.
                        delimParmsBuilder.delimiter(bits[i+1]);
                        ctx.putProperty("load.format.options", delimParmsBuilder);

            			bits = nextBits(bits, i+2);
            			i = 0; 
            			break; 

            		case ENCLOSURE_LEFT:
            		case ENCLOSURELEFT:
            		case LEFT:
            			if(bits.length < i + 2) {
            				writeFormatMissing(ctx, bits[i]);
            				return false;            				
            			}
                        
                            // "off" in any case clears the left enclosure instead of setting it.
                            if (bits[i+1].equalsIgnoreCase(OFF)) {
                                // allow for setting to null value with parser
                            	delimParmsBuilder.enclosureLeft(null);
                            	
                          } else {
                                delimParmsBuilder.enclosureLeft(bits[i+1]);
                          }
                        ctx.putProperty("load.format.options", delimParmsBuilder);

            			bits = nextBits(bits, i+2);
            			i = 0; 
            			break; 

            		case ENCLOSURE_RIGHT:
            		case ENCLOSURERIGHT:
            		case RIGHT:
            			if(bits.length < i + 2) {
            				writeFormatMissing(ctx, bits[i]);
            				return false;           				
            			}

                        if (bits[i+1].equalsIgnoreCase(OFF)) {
                        	delimParmsBuilder.enclosureRight(null);
                        } else {
                            delimParmsBuilder.enclosureRight( bits[i+1]);
                        }
                        ctx.putProperty("load.format.options", delimParmsBuilder);

            			bits = nextBits(bits, i+2);
            			i = 0; 
            			break; 

            		case ENCLOSURES:
            			if(bits.length < i + 2) {
            				writeFormatMissing(ctx, bits[i]);
            				return false;    				
            			}

                        if (bits[i+1].equalsIgnoreCase(OFF)) {
                        	delimParmsBuilder.enclosures(null);                        		
                        } else {
                        	// A one-character value such as " sets both sides to that character. A
                        	// longer value such as [] sets left to [ and right to ], and any
                        	// characters after the second are ignored.
                        	if(bits[i+1].length() == 1) {
                        		// allow 1 for left and right 
                        		delimParmsBuilder.enclosureLeft(bits[i+1]);
                        		delimParmsBuilder.enclosureRight(bits[i+1]);
                        	} else {
                        		// allow 2 for the left then right
                        		delimParmsBuilder.enclosureLeft(bits[i+1].substring(0, 1));
                        		delimParmsBuilder.enclosureRight(bits[i+1].substring(1, 2));
                        	}
                        }
                        ctx.putProperty("load.format.options", delimParmsBuilder);

            			bits = nextBits(bits, i+2);
            			i = 0; 
            			break; 

            		case ENCODING:
            			if(bits.length < i + 2) {
            				writeFormatMissing(ctx, bits[i]);
            				return false;            				
            			}

                        // A token made of two double-quote characters clears the encoding the same
                        // way off does.
                        if (bits[i+1].equals("\"\"")) {
                        	delimParmsBuilder.encoding(null);
                        } else if(bits[i+1].equalsIgnoreCase(OFF)) {
	                        delimParmsBuilder.encoding(null);
                        } else {
                        	delimParmsBuilder.encoding(bits[i+1]);
                        }
                        ctx.putProperty("load.format.options", delimParmsBuilder);

            			bits = nextBits(bits, i+2);
            			i = 0; 
            			break; 

            		case ROW_LIMIT:
            		case ROWLIMIT:
            		case LIMIT:
            			if(bits.length < i + 2) {
            				writeFormatMissing(ctx, bits[i]);
            				return false;            				
            			}

            		// The inner catch turns a non-numeric value into a bad-value message naming
            		// both tokens, for example "limit abc", instead of falling through to the
            		// outer catch.
            		try {
                        if (bits[i+1].equals("\"\"")) {
                        	// -1 is the no-limit value, which showParms prints as off.
                        	delimParmsBuilder.limitRows(new Integer(-1));
                        } else if(bits[i+1].equalsIgnoreCase(OFF)) {
                        	delimParmsBuilder.limitRows(new Integer(-1));
                        } else {
                        	delimParmsBuilder.limitRows( new Integer(bits[i+1]));
                        }
                        ctx.putProperty("load.format.options", delimParmsBuilder);
            		} catch(Exception e) {
        				writeFormatBad(ctx, bits[i] + SPACE + bits[i+1]);
        				return false;            				           			
            		}

            			bits = nextBits(bits, i+2);
            			i = 0; 
            			break; 

            		case HEAD:
            		case HEADER:
            		case HEADER_ALIAS:
            			if(bits.length < i + 2) {
            				writeFormatMissing(ctx, bits[i]);
            				return false;            				
            			}

            			// Only on or off, in any case, are accepted, and any other value is
            			// reported as bad.
            			if(bits[i+1].equalsIgnoreCase(ON) ||
            					bits[i+1].equalsIgnoreCase(OFF)) {
            				delimParmsBuilder.header(bits[i+1].equalsIgnoreCase(ON)); // handles off too
            				ctx.putProperty("load.format.options", delimParmsBuilder);
            			} else {
            				writeFormatBad(ctx, bits[i] + SPACE + bits[i+1]);
            				return false;            				            			
            			}

            			bits = nextBits(bits, i+2);
            			i = 0; 
            			break; 

            		// The header-position keywords take no value, so only one token is consumed.
            		case AFTER:
            		case HEADER_BEFORE:			
            		case HEADERBEFORE:
            			delimParmsBuilder.headerBeforeSkip(true);
            			ctx.putProperty("load.format.options", delimParmsBuilder);

            			bits = nextBits(bits, i+1);
            			i = 0; 
            			break; 

            		case BEFORE:
            		case HEADER_AFTER:
            		case HEADERAFTER:
            			delimParmsBuilder.headerBeforeSkip(false);
            			ctx.putProperty("load.format.options", delimParmsBuilder);

            			bits = nextBits(bits, i+1);
            			i = 0; 
            			break; 

            		case LINE_TERMINATOR:
            		case LINETERMINATOR:
            		case TERM:
            			if(bits.length < i + 2) {
            				writeFormatMissing(ctx, bits[i]);
            				return false;            				
            			}

            			String str = bits[i+1]; 


            				// The empty-quotes token or default clears the terminator to null, and
            				// getTerm prints that as default. CR, CRLF and LF map to control
            				// characters. Any other token, such as "|", is stored literally.
            				if(str.equalsIgnoreCase("\"\"") ||
            						str.equalsIgnoreCase(DEFAULT) ) {
            					delimParmsBuilder.lineEnd(null);
            				} else if(str.equalsIgnoreCase(SCR)) {
            					delimParmsBuilder.lineEnd(CR);
            				} else if(str.equalsIgnoreCase(SCRLF)) {
            					delimParmsBuilder.lineEnd(CRLF);                				
            				} else if(str.equalsIgnoreCase(SLF)) {
            					delimParmsBuilder.lineEnd(LF);
            				} else {
            					delimParmsBuilder.lineEnd(str);
            				}

            			ctx.putProperty("load.format.options", delimParmsBuilder);

            			bits = nextBits(bits, i+2);
            			i = 0; 
            			break; 

            		case MAX_LENGTH:
            		case MAXLENGTH:
            			if(bits.length < i + 2) {
            				writeFormatMissing(ctx, bits[i]);
            				return false;            				
            			}

            		try {
                        // max_length has no off form, so the value must parse as an Integer or a
                        // bad-value message is written.
                        delimParmsBuilder.lineMax( new Integer(bits[i+1]));
                        ctx.putProperty("load.format.options", delimParmsBuilder);
            		} catch(Exception e) {
        				writeFormatBad(ctx, bits[i] + SPACE + bits[i+1]);
        				return false;            				           			
            		}

            			bits = nextBits(bits, i+2);
            			i = 0; 
            			break; 
            			
            		case SKIP:
            		case SKIPROWS:
            		case SKIP_ROWS:
            			if(bits.length < i + 2) {
            				writeFormatMissing(ctx, bits[i]);
            				return false;            				
            			}

            		try {
                        if (bits[i+1].equals("\"\"")) {
                        	// The empty-quotes token or off both set zero skipped rows.
                        	delimParmsBuilder.skipRows(0);
                        } else if(bits[i+1].equalsIgnoreCase(OFF)) {
	                        delimParmsBuilder.skipRows(0);
                        } else {
                        	delimParmsBuilder.skipRows(new Integer(bits[i+1]));
                        }
                        ctx.putProperty("load.format.options", delimParmsBuilder);
            		} catch(Exception e) {
        				writeFormatBad(ctx, bits[i] + SPACE + bits[i+1]);
        				return false;            				           			
            		}

            			bits = nextBits(bits, i+2);
            			i = 0; 
            			break; 
            		default:
                        // An unrecognized keyword is echoed in lower case in the invalid-option
                        // message.
                        ctx.write(MessageFormat.format(Messages.getString("LOADOPTIONINVALID"), new String[] { bits[i].toLowerCase() }) + NL);
                        return false;
                        
            		}
            		
            	} catch(Exception e) {
    				// This catches runtime exceptions not handled by a case, such as one thrown by
    				// a builder call. It reports the current token as a bad value.
    				writeFormatBad(ctx, bits.length > 0 ? bits[i] : "");
    				return false;            				           			
            		
            	}

            }
        }

        // False when the command is not set loadformat, and true after every token has been
        // parsed.
        return rtn;
    }
    
    /**
     * Write an error message to the ScriptRunnerContext for missing load format parameter command option. 
     * @param ctx
     * @param option
     */
    private void writeFormatMissing(ScriptRunnerContext ctx, String option) {
        // Fills the option name into the LOADMISSINGVALUE message and ends the output with a
        // newline.
        ctx.write(MessageFormat.format(Messages.getString("LOADMISSINGVALUE"), new String [] {option}) + NL);       
    }
    
    /**
     * Write an error message to the ScriptRunnerContext for invalid load format parameter command option value. 
     * @param ctx
     * @param option
     */
    private void writeFormatBad(ScriptRunnerContext ctx, String option) {
      // Fills the option text, often "keyword value", into the LOADFORMATBAD message.
      ctx.write(MessageFormat.format(Messages.getString("LOADFORMATBAD"), new String [] {option}) + NL);       
    }

    /**
     * Strip surrounding quotes from a parameter value.
     * 
     * @param word
     * @return
     */
    private String unQuote(String word) {
		  // Removes one matching pair of single or double quotes from the ends. For example, 'abc'
		  // becomes abc, while 'abc" is returned as it is.
		  if(word.startsWith(SQUOTE) &&
					  word.endsWith(SQUOTE)) {
			  return word.substring(1, (word.length()) - 1);			  
		  } else if(word.startsWith(DQUOTE) &&
				  word.endsWith(DQUOTE)) {
			  return word.substring(1, (word.length()) - 1);
		  } else {
			  return word; 
		  }
	}
	
    /**
     * Navigate and extract tokens from the load format parameter command options.
     *  
     * @param bits
     * @param skip
     * @return
     */
    private String [] nextBits(String[] bits, int skip) {
        // Returns a new array holding the tokens from index skip on, or null when none remain. For
        // example, [delim, |, names, on] with skip 2 gives [names, on], and with skip 4 gives
        // null.
        if(bits.length > skip) {
            String [] rtn = new String[bits.length - skip];
            for(int j=0;rtn.length > j;j++) {
                rtn[j] = bits[j+skip];
            }
            
            return rtn;
        } else {
            return null;
        }
    }


	/* (non-Javadoc)
	 * @see oracle.dbtools.raptor.newscriptrunner.CommandListener#beginEvent(java.sql.Connection, oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext, oracle.dbtools.raptor.newscriptrunner.ISQLCommand)
	 */
	@Override
	public void beginEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
	}

	/* (non-Javadoc)
	 * @see oracle.dbtools.raptor.newscriptrunner.CommandListener#endEvent(java.sql.Connection, oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext, oracle.dbtools.raptor.newscriptrunner.ISQLCommand)
	 */
	@Override
	public void endEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
	}

    @Override
    public boolean handleShow(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
        // parse
        boolean rtn = false; 
        
        // Compares the command with whitespace removed, so "show load format" matches as well.
        if (cmd.getLoweredTrimmedNoWhitespaceSQL().startsWith("showloadformat")) {
            rtn = true;
            ReadParmsDelimitedAPI.Builder delimParmsBuilder =  null;

            // Sets csv by default so showParms always finds a format name on this path.
            if(ctx.getProperties().get("load.format") == null) {
                ctx.putProperty("load.format", "csv");
            }
            
            if(ctx.getProperties().containsKey("load.format.options") &&
            		ctx.getProperties().get("load.format.options") != null) {
            	delimParmsBuilder = (ReadParmsDelimitedAPI.Builder) ctx.getProperty("load.format.options");
				 
			} else {
				// The fresh builder is not stored, so show reports the builder defaults without
				// changing any context state.
				delimParmsBuilder = new ReadParmsDelimitedAPI.Builder();
            } 
            
        	 ReadParmsDelimitedAPI delimParms = delimParmsBuilder.build();
            
              showParms(ctx, delimParms);
            
        }
    	return rtn;
    }
    
    public static void showParms(ScriptRunnerContext ctx, ReadParmsDelimitedAPI delimParms) {
            // Reads the format from the context, and a missing property here would fail on
            // fmt.equals. handleShow sets it first.
            String fmt = (String) ctx.getProperty("load.format");
            String format = NL + "format " + fmt + NL + NL;
           
            // Only csv and dsv list the delimited options, and any other format prints just the
            // format line.
            if(fmt.equals(CSV) ||
            		fmt.equals(DSV)) {

              format = format +  HEADER + SPACE  + (delimParms.isHeader() ? ON : OFF ) + NL;    			
              format = format +  DELIMITER + SPACE  + delimParms.getDelimiter() + NL;  
              // A null or empty enclosure is shown as off, matching how set clears it.
              format = format +  ENCLOSURE_LEFT + SPACE  + (delimParms.getEnclosureLeft() == null ||
            		  delimParms.getEnclosureLeft().equals("") ?
            				  OFF : delimParms.getEnclosureLeft()) + NL; 
              format = format +  ENCLOSURE_RIGHT + SPACE  + (delimParms.getEnclosureRight() == null ||
            		  delimParms.getEnclosureRight().equals("") ?
            				  OFF : delimParms.getEnclosureRight()) + NL; 
              // The encoding is printed as returned, with no off substitution.
              format = format +  ENCODING + SPACE  + (delimParms.getEncoding()) + NL; 
              // -1 is shown as off, and any other limit is shown as its number.
              format = format +  ROW_LIMIT + SPACE  + (delimParms.getLimitRows() == -1 ?
            		  OFF :  new Integer(delimParms.getLimitRows()).toString()) + NL; 
              
              String term = getTerm(delimParms);
              
              format = format +  LINE_TERMINATOR + SPACE  + term + NL;   
              format = format +  SKIP_ROWS + SPACE + new Integer(delimParms.getSkipRows()).toString() + NL; 
              // The printed keyword is the one that set uses to produce this flag value, so the
              // line can be entered again unchanged.
              if(delimParms.isHeaderBeforeSkip() == true) {
                  format = format + HEADER_BEFORE + NL;
              }  else {
                  format = format + HEADER_AFTER + NL;
              }
            } 

          ctx.write(format);
          // Writes an empty string after the listing.
          ctx.write("") ;

    }


    /**
     * A shorter listing than showParms. It has no blank line after the format line unless csv
     * options follow, and it omits the row limit, skip rows and header position. For insert it
     * prints only the terminator.
     */
    public static void showParmsUnload(ScriptRunnerContext ctx, ReadParmsDelimitedAPI delimParms) {
        String fmt = (String) ctx.getProperty("load.format");
        String format = NL + FORMAT + SPACE + fmt + NL;
       
        if(fmt.equals(CSV) ||
        		fmt.equals(DSV)) {
 
          format = format +  NL +  HEADER + SPACE  + (delimParms.isHeader() ? ON : OFF ) + NL;    			
          format = format +  DELIMITER + SPACE  + delimParms.getDelimiter() + NL;  
          format = format +  ENCLOSURE_LEFT + SPACE  + (delimParms.getEnclosureLeft() == null ||
        		  delimParms.getEnclosureLeft().equals("") ?
        				  OFF : delimParms.getEnclosureLeft()) + NL; 
          format = format +  ENCLOSURE_RIGHT + SPACE  + (delimParms.getEnclosureRight() == null ||
        		  delimParms.getEnclosureRight().equals("") ?
        				  OFF : delimParms.getEnclosureRight()) + NL; 
          format = format +  ENCODING + SPACE  + (delimParms.getEncoding()) + NL;   
          String term = getTerm(delimParms);
          format = format +  LINE_TERMINATOR + SPACE  + term + NL;     			
        } else if (fmt.equals(INSERT)) {
        	  String term = getTerm(delimParms);
              format = format +  LINE_TERMINATOR + SPACE  + term + NL;  
        }

        ctx.write(format);
        ctx.write("") ;
    }
    
	/**
	 * Reverses the term option's mapping. Null gives default, the CR, CRLF and LF control strings
	 * give their names, and any literal terminator is returned unchanged.
	 */
	private static String getTerm(ReadParmsDelimitedAPI delimParms) {
		String term = delimParms.getTerminator();          
        if(term == null) {
        	term = DEFAULT;
        } else if(term.equals(CR)) {
        	term = SCR; 
        } else if(term.equals(CRLF)) {
        	term = SCRLF; 
        } else if(term.equals(LF)) {
        	term = SLF; 
        }
		return term;
	}


	@Override
	public String[] getShowAliases() {
		// Lets "show loadformat" be routed to handleShow.
		return new String [] {"loadformat" };
	}


	@Override
	public boolean needsDatabase() {
		// Returns false because neither command uses the connection, so both work without a
		// database.
		return false;
	}


	@Override
	public boolean inShowAll() {
		// Returns true so this setting is included when all settings are shown.
		return true;
	}

}
