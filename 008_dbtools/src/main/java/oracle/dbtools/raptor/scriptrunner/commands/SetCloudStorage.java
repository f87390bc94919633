/*
 * Parses and shows cloud storage settings kept as a map in the context property cloud.storage.
 * handleEvent declines every command, and the parsing sits in handleEventDisabled. That method
 * walks the words after the command name and lets each option (dbms_cloud, oci, swift, cloud_url
 * or a bare URL) consume its own arguments through nextBits. It writes the map back into the
 * context after each option. handleShow matches the same three names as getShowAliases and hands
 * display, with an optional qualifier, to CloudStorageCommand.
 */
package oracle.dbtools.raptor.scriptrunner.commands;

import java.sql.Connection;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.dbtools.http.CloudStorageUrl;
import oracle.dbtools.net.commands.CloudStorageCommand;
import oracle.dbtools.oci.OCIProfiles;
import oracle.dbtools.raptor.newscriptrunner.CommandListener;
import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.commands.show.IShowCommand;

public class SetCloudStorage extends CommandListener implements IShowCommand {

    private static final String CLEAR    = "clear";
    private static final String DBMS_CLOUD = "dbms_cloud";
    private static final String OCI = "oci";
    private static final String SWIFT = "swift";
    private static final String QUALIFIER = "qualifier";
    private static final String Q = "q";

    public static final String ACCESS_METHOD = "access_method";
    public static final String CREDENTIAL = "credential";
    public static final String PASSWORD = "password";
    public static final String PROFILE =  "profile";
    public static final String SECTION =  "section";
    public static final String CLOUD_STR =  "cloud_str";
    public static final String CLOUD_URL =  "cloud_url";

    public static final String USER =  "user";
    private final static String DQUOTE="\"";
    private final static String SQUOTE="'";
    private final static String NL="\n";
    private final static String SPACE=" ";
    /**
     * handleEventDisabled replaces this with the map already stored in the context, so its edits
     * change that stored map in place.
     */
    private Map<String,Object> _props = new HashMap<String,Object>();

    /*
     * (non-Javadoc)
     *
     * @see
     * oracle.dbtools.raptor.newscriptrunner.CommandListener#handleEvent(java.
     * sql.Connection, oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext,
     * oracle.dbtools.raptor.newscriptrunner.ISQLCommand)
     */
    @Override
    public boolean handleEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
            // Declines every command, so the parsing in handleEventDisabled does not run from
            // here.
            return false;
	}
	   	
	public boolean handleEventDisabled(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
	  	    	
	    boolean handled = false;
	    String cmdTrimmed = cmd.getLoweredTrimmedNoWhitespaceSQL();
	    
	    // The test works on lowered text with whitespace removed, so set cs, SET CS and set
	    // cloud_storage all match.
	    if (cmdTrimmed.startsWith("setcloudstorage") ||
	    	cmdTrimmed.startsWith("setcs") ||
	    	cmdTrimmed.startsWith("setcloud_storage")) {
	    	
		    String[] parts = cmd.getSQLOrig().split(" ");
		    // Splits on single spaces; with no word after the command name, or only clear, the
		    // stored map is dropped.
		    if (parts.length < 3 || (parts.length == 3 && parts[2].equalsIgnoreCase(CLEAR))) {
		    	ctx.write(Messages.getString("CLOUDSTORAGECLEARED"));
		    	ctx.removeProperty("cloud.storage");
	        	handled = true;
	        } else {
	        	// Reuses the stored settings, so options given in separate commands add up; a
	        	// missing property starts a fresh map.
	        	_props = (Map<String, Object>) ctx.getProperty("cloud.storage");


	        	if (_props == null)
	        	  _props = new HashMap<String, Object>();

	        	boolean triedUrl = false;
	        	// Splits on runs of whitespace; skip starts at 2 to pass the command name and
	        	// drops to 0 once nextBits has removed the consumed words.
	        	String[] bits = cmd.getSql().split("\\s+");
	        	int skip =2;
		        while (bits != null && bits.length > 0) {
		        	try {
			        	switch (bits[skip].toLowerCase()) {

			        	case DBMS_CLOUD:{
		    		        // dbms_cloud <credential>

		    		        if(bits.length < skip+2){
			                    // Without a credential word it reports the missing value and
			                    // stops, keeping any options already stored.
			                    writeFormatMissing(ctx, bits[skip]);
			                    return true;
		    		        }
			                _props.put(ACCESS_METHOD, DBMS_CLOUD);
			                _props.put(CREDENTIAL, bits[skip+1]);
	                        bits = nextBits(bits,skip+2);
	                        skip=0;
	                        ctx.putProperty("cloud.storage", _props);
	                        break;
			        	}
			        	case OCI:{
			        		/* oci [<section>] */
			        		_props.put(ACCESS_METHOD,OCI);
			        		// ROOT is only the name passed to validateProfile when no section is
			        		// given. It is never stored, and any earlier section is removed.
			        		String section = "ROOT";

			        		// The next word counts as a section only if it is not another option
			        		// label, so oci cloud_url x leaves the section unset.
			        		if (bits.length > skip+1 && ! this.isAnyOption(bits[skip+1])) {
			        			section = bits[skip+1];
			        			_props.put(SECTION, section);
			        			bits = nextBits(bits,skip+2);
			        		} else {
			        			_props.remove(SECTION);
			        			bits = nextBits(bits,skip+1);
			        		}
	                        skip=0;
	                        ctx.putProperty("cloud.storage", _props);
	                        validateProfile(ctx,section);
	                        break;
			        	}
			        	case SWIFT:{
							/* swift <user> <password> */
							if (bits.length < skip+3) {
								// Swift needs both a user and a password after the label.
								writeFormatMissing(ctx, bits[skip]);
								return true;
							}
							_props.put(ACCESS_METHOD, SWIFT);
							_props.put(USER, bits[skip+1]);
							_props.put(PASSWORD, bits[skip+2]);

							bits = nextBits(bits,skip+3);
							skip=0;
							ctx.putProperty("cloud.storage", _props);
							break;
			        	}
			        	case CLOUD_URL: {
	    		        // cloud_url <url>

	    		        	if(bits.length < skip+2){
	    			            writeFormatMissing(ctx, bits[skip]);
	    			            return true;
	    		        	}
	    		        	try {
	    		        		// The raw string is stored before parsing. If CloudStorageUrl
	    		        		// rejects it, CLOUD_STR still changes, CLOUD_URL keeps its earlier
	    		        		// value, and the error is written after the input.
	    		        		_props.put(CLOUD_STR,bits[skip+1]);
	    		        		CloudStorageUrl cloudUrl = new CloudStorageUrl(bits[skip+1]);
	    		        		_props.put(CLOUD_URL, cloudUrl);
	    		        	}catch (Exception e) {
	    		        		ctx.write(bits[skip+1] + e.getLocalizedMessage());
	    		        	}
		                    bits = nextBits(bits,skip+2);
		                    skip=0;
		                    ctx.putProperty("cloud.storage", _props);
	    		        	break;
			        	}
                        default: {
                            // maybe they wrote the url without giving the label;
                            try {
                                // Any word that is not a label is treated as a URL and goes
                                // through the same parsing as cloud_url.
                                _props.put(CLOUD_STR, bits[skip]);
                                CloudStorageUrl cloudUrl = new CloudStorageUrl(bits[skip]);
                                _props.put(CLOUD_URL, cloudUrl);
                            } catch (Exception e) {
                                ctx.write(bits[skip] + e.getLocalizedMessage());
                            }
                            bits = nextBits(bits, skip + 1);
                            skip = 0;
                            ctx.putProperty("cloud.storage", _props);
                            break;
                        }


			        	}
		        	} catch (Exception e) {
		        			// something very bad happened with the input so we will get off the page...
	                     writeFormatBad(ctx, bits.length>skip?bits[skip] : "");
	                     // Any exception, such as an index past the end of bits, reports the
	                     // current word (or an empty one) and drops the rest of the line.
	                     return true;

		        	}
		        }
	            // Reached only once nextBits has returned null and every word has been used.
	            handled = true;
	        }
	    }
	    
	   
	   
	    return handled;
	}
        
	        
        /**
         * Both writers format a message with the option word and add a trailing newline.
         */
        private void writeFormatMissing(ScriptRunnerContext ctx, String option) {
		      ctx.write(MessageFormat.format(Messages.getString("LOADMISSINGVALUE"), option) + "\n");
		}
	    
		private void writeFormatBad(ScriptRunnerContext ctx, String option) {
		      ctx.write(MessageFormat.format(Messages.getString("LOADFORMATBAD"), option) + "\n");
		}
		/**
		 * Strips one matching pair of single or double quotes and returns any other word
		 * unchanged.
		 */
		private String unQuote(String word){
			if (word.startsWith(SQUOTE) && word.endsWith(SQUOTE))
				return word.substring(1, word.length()-1);
			else if (word.startsWith(DQUOTE) && word.endsWith(DQUOTE))
				return word.substring(1, word.length()-1);
			else
				return word;
		}

		/**
		 * Returns the words from index skip onward, or null when none remain; that null is what
		 * ends the parsing loop. For example, three words with skip 2 give one word.
		 */
		private String[] nextBits(String [] bits, int skip) {
			if(bits.length > skip) {
				String[] rtn = new String [bits.length-skip];
				for (int j=0; rtn.length >j; j++) {
					rtn[j]=bits[j+skip];
				}
				return rtn;
			} 
			return null;
		}

		
		/**
		 * Labels must match exactly in lowercase. A null word makes the string switch throw, and
		 * that is caught as false.
		 */
		private boolean isAnyOption(String word) {
			try {
		        switch (word) {
		        case DBMS_CLOUD:
		        case OCI:
		        case SWIFT:
                case CLOUD_URL:
		        	return true;
		        default:
		        	return false;
		        }
			} catch (Exception e) {
				return false;
			}
		}
		

		/**
		 * Reports whether section is among the profiles OCIProfiles lists; a failure while reading
		 * them is written to the context and counts as false.
		 */
		private boolean validateProfile(ScriptRunnerContext ctx,String section) {
			OCIProfiles profiles = new OCIProfiles(); 
			try {
				List<String> sections = profiles.getProfiles();
				return sections.contains(section);
			} catch (Exception e) {
				ctx.write("Profile Error:" + e.getLocalizedMessage());
				return false;
			}
		}		
		
    @Override
    public void beginEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
        
    }

    @Override
    public void endEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
        
    }
    
    @Override
    public boolean handleShow(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
    	String cmdTrimmed = cmd.getLoweredTrimmedNoWhitespaceSQL();
		if (cmdTrimmed.startsWith("showcloudstorage") ||
			cmdTrimmed.startsWith("showcs") ||
			cmdTrimmed.startsWith("showcloud_storage")) {
			String[] parts = cmd.getSQLOrig().split(" ");
			String qualifier = null;
			// Needs at least four space-separated words, so show cs q myqual gives the qualifier
			// myqual; otherwise qualifier stays null.
			if (parts.length > 3 && (parts[2].equalsIgnoreCase(QUALIFIER) || parts[2].equalsIgnoreCase(Q))) {
				qualifier = parts[3];
			}
			CloudStorageCommand csc = new CloudStorageCommand();
			csc.handleShow(ctx,qualifier);
			return true;
		}
		return false;
	}

    @Override
    public String[] getShowAliases() {

        // These are the same three names as the prefixes tested in handleShow.
        String[] aliases = {"cloudstorage",
        		"cs",
        		"cloud_storage"};

        return aliases;

    }

    @Override
    public boolean needsDatabase() {
        return false;
    }

    @Override
    public boolean inShowAll() {
        return true;
    }

}
