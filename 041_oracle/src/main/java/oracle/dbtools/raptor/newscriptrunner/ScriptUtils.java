package oracle.dbtools.raptor.newscriptrunner;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.text.CharacterIterator;
import java.text.StringCharacterIterator;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.dbtools.parser.LexerToken;
import oracle.dbtools.util.Service;

public class ScriptUtils {
    
    protected static final Logger LOGGER = Logger.getLogger(ScriptUtils.class.getName());
    
    
    /**
     * WHENEVER settings keep the action in the low two bits and the exit flag in the bit with
     * value 4. For example, 5 means commit, then exit.
     */
    public static final int EXIT = 4;
    public static final int CONTINUE = 0;
    // when/EXIT
    public static final int EXITMASK = 4;
    // when/[NONE|COMMIT|ROLLBACK]
    public static final int ACTIONMASK = 0x3;
    public static final int ACTIONNONE = 0;
    public static final int ACTIONCOMMIT = 1;
    public static final int ACTIONROLLBACK = 2;
    public static final String EXECUTEFAILED = "EXECUTEFAILED";

    // Splits a single line into arguments; quoted arguments may contain spaces and doubled quotes.
    public static String[] executeArgs(String query) throws ArgumentQuoteException {
        if (query == null)
            return null;
        // An empty or whitespace-only query gives null, not an empty array.
        if (query.replaceAll("^\\s+$", "").equals(""))
            return null;
        ArrayList<String> args = new ArrayList<String>();
        // a leading space makes the first match start at the first argument
        query = " " + query;
        Pattern space = Pattern.compile("\\s");
        while (true) {
            Matcher m = space.matcher(query);
            if (!m.find()) {
                break;
            } else {
                // use trim to get rid of spaces we don't care about
                query = query.substring(m.start()).trim();
                //check to see if we are dealing with a quote of some sort
                if (query.startsWith("'")) {
                    int ind = 1;
                    while (true) {
                        // Searching from 1 skips the opening quote.
                        ind = query.indexOf("'", ind);
                        //if there are no more quotes to look at, barf
                        if (ind == -1) {
                            break;
                        }
                        //are we dealing with '' ? if so hit it with this...
                        if (query.substring(ind).startsWith("''")) {
                            // A doubled quote is part of the value. For example, 'it''s' gives
                            // it's.
                            ind = ind + 2;
                        } else {
                            break;
                        }
                    }
                    // An unterminated quote throws with the quote character.
                    if (ind == -1)
                        throw new ArgumentQuoteException("'");
                    //make sure to replace dupe single quotes with one single quote
                    args.add(query.substring(1, ind).replaceAll("''", "'"));
                    // Text right after a closing quote starts a new argument, so 'a'b gives a and
                    // b.
                    if (query.length() > ind + 1) {
                        query = " " + query.substring(ind + 1);
                    } else {
                        break;
                    }
                } else if (query.startsWith("\"")) {
                    int ind = 1;
                    while (true) {
                        ind = query.indexOf("\"", ind);
                        //if there are no more quotes to look at, barf
                        if (ind == -1) {
                            break;
                        }
                        //are we dealing with "" ? if so hit it with this...
                        if (query.substring(ind).startsWith("\"\"")) {
                            ind = ind + 2;
                        } else {
                            break;
                        }
                    }
                    if (ind == -1)
                        throw new ArgumentQuoteException("\"");
                    //make sure to replace dupe double quotes with one double quote
                    args.add(query.substring(1, ind).replaceAll("\"\"", "\""));
                    if (query.length() > ind + 1) {
                        query = " " + query.substring(ind+1);
                    } else {
                        break;
                    }
                }
                // if not an escaped string then simply store as an arg
                else {

                    //if there are still more than one arg, then grab the next one and repeat
                    m = space.matcher(query);
                    if (m.find()) {
                        int ind = m.start();
                        args.add(query.substring(0, ind));
                        query = query.substring(ind);
                    } else {
                        // A trailing empty remainder adds no argument.
                        if (!query.equals("")) {
                            args.add(query);
                        }
                        break;
                    }
                }

            }
        }
        // Input that yields no arguments gives null.
        if (args.size() == 0) {
            return null;
        } else {
            return args.toArray(new String[args.size()]);
        }
    }
    

    /**
     * Writes err followed by a newline to the out BufferedOutputStream
     */
    protected static void report(String err, BufferedOutputStream out) {
        try {
            if (out != null) {
            	String errt = err + "\n";
                // A null stream is ignored. Text is written as UTF-8 and flushed on every call.
                out.write(errt.getBytes("UTF-8"));
                out.flush();
            }
        } catch (java.io.IOException ioe) {
            // The first stack frame is used as the log message, and the failure is not passed on.
            LOGGER.log(Level.WARNING, ioe.getStackTrace()[0].toString(), ioe);
        }
    }
    
    // process WHENEVER OSERROR and WHENEVER SQLERROR actions
    public static void doWhenever(ScriptRunnerContext ctx, ISQLCommand scc, Connection conn, boolean sql) {
        
        
       	// Marks the command as failed even when there is no action and no exit.
       	scc.setProperty(EXECUTEFAILED, EXECUTEFAILED);
        WrapListenBufferOutputStream out = ctx.getOutputStream();

        int err;
        if (sql) {
            err = ctx.getSqlError();
        } else {
            err = ctx.getOsError();
        }
        // extract ACTIONMASK
        int act = err & ACTIONMASK;
        // process action            
        if (act == ACTIONROLLBACK) {
            // With no connection, the action is skipped without a message.
            if (null != conn) {
                try {
                    conn.rollback();
                    report("Rollback", out);
                } catch (java.sql.SQLException scex) {
                    // A failed rollback or commit is reported, not thrown, so exit handling below
                    // still runs.
                    report(ScriptRunnerDbArb.format("ERROR_ON", "Rollback"), out);
                }
            }
        } else if (act == ACTIONCOMMIT) {
            if (null != conn) {
                try {
                    conn.commit();
                    report("Commit", out);
                } catch (java.sql.SQLException scex) {
                    report(ScriptRunnerDbArb.format("ERROR_ON", "Commit"), out);
                }
            }
        } 

        // check to see if EXIT has been set for the selected error kind;
        // if so we exit with status 1

        if ((err & EXITMASK) == EXITMASK) {
            ctx.setExited(true);
            ctx.putProperty("script.runner.exit_int", Integer.valueOf(1));
        }
    }

    /**
     * Parses owner, name and type of a PL/SQL or Java object from the start of a statement.
     * @param text the statement
     * @return {owner, name, type}, or null for an alter without compile/resolve
     */
    public static String[] parseNameAndTypeUtil(String text) {
        String owner = null;
        String cur = null;
        boolean isAlter = false;
        boolean isBody = false;
        String name = null;
        String type = null;
        // limit parsing size
        if (text.length() > 1000) {
            text = text.substring(0, 1000);
        }
        List<LexerToken> tokens = LexerToken.parse(text);
        // A lone "alter" token does not take the alter path.
        if (tokens.size() > 1 && "alter".equalsIgnoreCase(tokens.get(0).content)) {
            // deal with alter .* (compile|resolve)
            isAlter = true;
            boolean recompile = false;
            for (int i=0;i<20 && (i+1)<=tokens.size();i++) {
                cur = tokens.get(i).content;
                if ("compile".equalsIgnoreCase(cur)) {
                    recompile = true;
                }
                if ("resolve".equalsIgnoreCase(cur)) {
                    recompile = true;
                }
                if ("body".equalsIgnoreCase(cur)) {
                    isBody = true;
                }
            }
            // An alter with no compile or resolve in its first 20 tokens is not an object compile.
            if (recompile == false) {
                return null;
            }
        } 

        
        // Only the first 15 tokens are searched for the type and name.
        for (int i=0;i<15 && (i<tokens.size()); ++i) {
            LexerToken lt = tokens.get(i);
            // DECLARE or BEGIN before any type keyword is an anonymous block, so the result is
            // {null, null, null}.
            if (type == null && "DECLARE".equalsIgnoreCase(lt.content)) {
                break;
            }
            if (type == null && "BEGIN".equalsIgnoreCase(lt.content)) {
                break;
            }

            if (type == null && "PACKAGE".equalsIgnoreCase(lt.content)) {
                type = lt.content.toUpperCase();
            }
            else if (type == null && "PROCEDURE".equalsIgnoreCase(lt.content)) {
                type = lt.content.toUpperCase();
            }
            else if (type == null && "FUNCTION".equalsIgnoreCase(lt.content)) {
                type = lt.content.toUpperCase();
            }
            else if (type == null && "TRIGGER".equalsIgnoreCase(lt.content)) {
                type = lt.content.toUpperCase();
            } 
            // "CREATE JAVA" "JAVA CLASS" "JAVA RESOURCE" "JAVA SOURCE"
            else if (type == null && "JAVA".equalsIgnoreCase(lt.content)) {
                type = lt.content.toUpperCase();
            } 
            else if (type == null && "TYPE".equalsIgnoreCase(lt.content)) {
                type = lt.content.toUpperCase();
            } 
            else if (type != null && "BODY".equalsIgnoreCase(lt.content)) {
                type += " "+lt.content.toUpperCase();
                isBody = false;
            } 
            else if (type != null && "SOURCE".equalsIgnoreCase(lt.content)) {
                type += " "+lt.content.toUpperCase();
            } 
            // other objects take the next token as the name, a JAVA object (outside alter) the token after NAMED
            else if (type != null && (isAlter || !type.startsWith("JAVA")) && !"BODY".equalsIgnoreCase(lt.content) && (name == null)
                    || type != null && !isAlter && type.startsWith("JAVA") && i > 1 && tokens.get(i - 1) != null
                    && tokens.get(i - 1).content != null
                    && tokens.get(i - 1).content.equalsIgnoreCase("NAMED") && (name == null)) {
                // don't return type body when not alter but currently we do return name for java
                if (type.equals("PACKAGE") && isBody) {
                    // isBody is set only by the alter scan. For example, "alter package p compile
                    // body" gives PACKAGE BODY.
                    type = "PACKAGE BODY";
                }
                if (type.equals("TYPE") && isBody) {
                    type = "TYPE BODY";
                }
                name = Service.handleMixedCase(lt.content);
                if (name.equals("[")) {
                    // The appended space gives a name ending at the end of the text a terminating
                    // whitespace.
                    String toParse = text+" ";
                    /** bracketed names such as [school].[class schedules]: take the part after the last dot outside brackets */
                    boolean escape = true;
                    // Scanning starts just past the opening bracket, so escape starts true. Dots
                    // and whitespace inside brackets are ignored.
                    int begin = lt.begin+1;
                    int end = toParse.length()-1;
                    for (i=lt.begin+1;i<1000 && i< toParse.length()-1; i++) {
                        cur = toParse.substring(i,i+1);
                        if (cur.matches("[ \t\r\n]") && !escape) {
                            end = i; break;
                        }
                        // Each dot outside brackets moves the start, so "[school].[class
                        // schedules]" yields "class schedules".
                        if (cur.equals(".") && !escape)  begin = i+1;
                        if (cur.equals("[")) escape=true; else 
                         if (cur.equals("]")) escape=false;
                    }
                    // A name with a length outside 1 to 99 stays as "[".
                    if (((end-begin) < 100) && ((end-begin) > 0))
                        name = toParse.substring(begin,end).replaceAll("\\[", "").replaceAll("\\]","");
                    break;
                }
                else if (tokens.size() > (i+2) && ".".equalsIgnoreCase(tokens.get(i+1).content)) {
                    // The owner keeps the mixed-case handling, while the part after the dot is
                    // uppercased unless it is quoted.
                    owner = name;
                    String next = tokens.get(i+2).content;
                    name = next.startsWith("\"") ? next : next.toUpperCase();
                }
                break;
            }
        }
        if (name != null) {
            if (name.startsWith("\"") && name.endsWith("\"")) 
               name = name.substring(1,name.length()-1);
        }
        return new String[]{owner ,name,type};
    }

    /*
     * drop the first word and return the rest
     */
    /** True when the connection reaches its database over HTTP (its URL is an http(s) one). */
    public static boolean isHttpCon(Connection conn, ScriptRunnerContext ctx) {
        try {
            String url = conn == null ? null : conn.getMetaData().getURL();
            return url != null && url.toLowerCase(java.util.Locale.ROOT).startsWith("http"); //$NON-NLS-1$
        } catch (java.sql.SQLException e) {
            return false;
        }
    }

    public static String eatOneWord(String text) {
        text = text.trim() + " ";
        // The appended space lets a single word match and leave "". For example, "exit" gives ""
        // and "connect scott" gives "scott".
        return text.replaceAll("^[^\\s]*\\s+", "").trim();
    }

    /*
     * Cuts the text to at most level characters, optionally joins continuation lines,
     * and removes comments found before the first quote.
     * With returnNullOnNullStart an unterminated comment gives null.
     * excludeEscapeDefine is not used.
     */
    public static String stripFirstN(String sqlWithComments, int level ,boolean removeDashNL, boolean returnNullOnNullStart ) {
    	return  stripFirstN(sqlWithComments,  level , removeDashNL, false, returnNullOnNullStart );
    }
    public static String stripFirstN(String sqlWithComments, int level ,boolean removeDashNL,boolean excludeEscapeDefine, boolean returnNullOnNullStart ) {       
        String str = sqlWithComments;
        // The text is cut before comments are removed, so a comment cut at level characters counts
        // as unterminated.
        if (sqlWithComments.length() > level) {
        	str = (sqlWithComments.substring(0, level));          
        }              
       
        if (removeDashNL) {
        	if (returnNullOnNullStart) {
           		// With returnNullOnNullStart, continuation lines are joined by SQLPLUS instead.
           		str = SQLPLUS.removeDashNewline(str);
        	} else {
        	   // this handles multiple line continuation
           		str = ScriptUtils.checkforContinuationChars(str);
        	}
        	
        }
        int p = 0;
        int lastKnownInMultiComments = 0,lastKnownInEscapeDefine = 0;
        int lastKnownInSq = 0,lastKnownInDq = 0;
        while (p != -1) {
            int m1 = str.indexOf("/*", p);
            int m2 = str.indexOf("--",p);
            // fixed position that is never the nearest marker
            int m3 = 999999;
            int m4 = str.indexOf("'",p);
            int m5 = str.indexOf("\"",p);
            
            if (m1==-1 && m2==-1) {
                /* if there are no comments left, done */
                break;
            } else {
                int min = 99999;
                if (m1!=-1) min = m1;
                if (m2!=-1 && m2 < min) min = m2;
                if (m3!=-1 && m3 < min) min = m3;
                if (m4!=-1 && m4 < min) min = m4;
                if (m5!=-1 && m5 < min) min = m5;
                if (m1!=-1 && m1==min) {
                    String strx = str;
                    // Each removed comment becomes one space, so words on either side stay apart.
                    str = str.replaceFirst("(?s)/\\*.*?\\*/", " ");
                    if (str.equals(strx) || str.indexOf("/*",p)==m1 ) {
                        if (returnNullOnNullStart ) {
                        	return null;	
                        }
                        return str.trim();
                    }
                    p = m1;
                }
                if (m2!=-1 && m2==min) {
                    String strx = str;
                    // A "--" comment runs to the end of its line. A following line break is kept.
                    str = str.replaceFirst("(?s)--[^\n]*", " ");
                    if (str.equals(strx) || str.indexOf("--",p)==m2 ) {
                        if (returnNullOnNullStart ) {
                        	return null;	
                        }
                        return str.trim();
                    }
                    p = m2;
                }
                // stop at the first quote
                if (min == m3 || min == m5 || min == m4) {
                    break;
                }
            }
        }

        return str.trim();

    }

    /*
     * Joins the leading lines that end with a continuation dash, replacing the dash with a space.
     * Returns the input unchanged if the first line is not such a line.
     */
    public static String checkforContinuationChars(String inputStr1) {

        String inputStr = inputStr1;

        /* true while the lines so far all ended with a continuation dash */
        boolean continuing = true;
        if (inputStr.contains("-")) {
            String disambCmd = inputStr;
            /* Check if it contains a '-'. '-' could be used by
			 * subtract arithmetic operator as well as to break long command text on multiple lines.
			 * In the first case we should not try to remove '-' to combine the lines.
             */
            String[] splitLines = disambCmd.split("\n");
            StringBuffer sbNoNewlineCmd = new StringBuffer("");
            if (splitLines.length != 0) {
                int lineCount = 0;
                for (String s : splitLines) {
                    lineCount++;
                    String curInputStr = s;
                    StringBuffer sb1 = new StringBuffer("");
                    // Only an unbroken run of dash-ended lines from the start is joined. A later
                    // dash-ended line is kept as it is.
                    if (continuing
                            && curInputStr.indexOf("-") != -1
                            && curInputStr.replaceAll("\\s+$", "").endsWith("-")
                            && !curInputStr.replaceAll("^\\s+", "").startsWith("--")) {
                        // Replace the last dash with a single space so the line joins the next one.
                        CharacterIterator itr = new StringCharacterIterator(curInputStr);
                        boolean nonSpaceReplaced = false;
                        // Walks backwards so only the last dash becomes a space. For example,
                        // "select 1 -\nfrom dual" gives "select 1  from dual ".
                        for (char c = itr.last(); c != CharacterIterator.DONE; c = itr.previous()) {
                            if (c == '-' && !nonSpaceReplaced) {
                                sb1.insert(0, ' ');
                                nonSpaceReplaced = true;
                            } else {
                                sb1.insert(0, c);
                            }
                        }
                        sbNoNewlineCmd.append(sb1);
                    } else {
                        // A first line with no trailing dash means there is no continuation, such
                        // as "a - b", so the input is returned unchanged.
                        if (lineCount == 1) {
                            return inputStr1;
                        }
                        continuing = false;
                        // A non-continued line keeps its line break. The last one is removed
                        // below.
                        sbNoNewlineCmd.append(new StringBuffer(curInputStr)).append(" \n");
                    }
                }
                inputStr = sbNoNewlineCmd.toString();
            }
            // The final newline from the last non-continued line is removed.
            if (inputStr.length() > 2) {
            	if (inputStr.endsWith("\r\n")) {
            	    inputStr = inputStr.substring(0,inputStr.lastIndexOf('\r'));
            	}
            	else if (inputStr.endsWith("\n")) {
            	    inputStr = inputStr.substring(0,inputStr.lastIndexOf('\n'));
            	}
            }
        }
        return inputStr;
    }
    public static ConnectionDetails getConnectionDetails(String arg) {
        String connectString = null;
        String username = "";
        String password = "";
        String database = "";
        String role = "";
        boolean as = false;
        boolean promptPassword = false;
        int atPosition = -1;
        int slashPosition = -1;

        // Skip the command word up to the first whitespace.
        boolean foundSpaceOrDoubleQuote = false;
        int i ;
        // The first word is the command itself. With no whitespace there are no arguments, and the
        // user is prompted.
        for (i =0; i < arg.length(); i++) {
        	if (Character.isWhitespace(arg.charAt(i))) {
        		foundSpaceOrDoubleQuote = true;
        		break;
        	}
        }
            if (foundSpaceOrDoubleQuote) {
                connectString = arg;
                connectString = connectString.substring(i);
                connectString = connectString.trim();

                if (connectString != null && !connectString.equals("")) {
                    String fromSeparateRole[] = separateRole(connectString);
                    connectString = fromSeparateRole[0];
                    role = fromSeparateRole[1];
                    as = fromSeparateRole[2] != null && fromSeparateRole[2].equals(Boolean.TRUE.toString());
                }
                    
                // A JDBC URL, optionally prefixed by a bracketed part, is kept whole as the
                // database when it parses to a driver. Otherwise it falls through to user/password
                // parsing.
                if (connectString.startsWith("[") && connectString.contains("]jdbc:")  ||
                    connectString.startsWith("jdbc:")) {
                    //could be a URL come back to it.
                		
                    oracle.dbtools.db.ConnectionDetails details = null;
                    try {
                        details = new oracle.dbtools.db.ConnectionDetails(connectString);	
                    } catch (Exception e) {
                        LOGGER.log(Level.SEVERE, e.getMessage());
                    }
	                	
                    if (details!= null) {
                        if (details.getDriver() != null) {
                            // The positions 1 and 1 are passed in place of real '@' and '/'
                            // offsets.
                            return new ConnectionDetails(promptPassword,null,null , connectString,role,as, 1,1,null);
                        }
                    }
                }
                String trimmed = connectString.trim();
                int dblQuoteCount= 0;
                // The scan stops at the first '@' outside double quotes. For '/', the last one
                // before that '@' wins.
                for (i = 0; i < trimmed.length() && atPosition == -1; i++) {
                    char c = trimmed.charAt(i);
                    switch (c) {
                    case '"':
                        dblQuoteCount++;
                        break;
                    case '/':
                        // An even quote count means the character is outside a quoted part, so
                        // "a/b"@db keeps its slash.
                        if (dblQuoteCount % 2 == 0) slashPosition = i;
                        break;
                    case '@':
                    	if (dblQuoteCount % 2 == 0) atPosition = i;
                        break;
                    default:
                        break;
                    }
                }
                // With no password before the '@', the user must be prompted. For example,
                // scott@orcl gives username scott and database orcl.
                if (slashPosition == -1 || (atPosition != -1 && atPosition < slashPosition)) {
                    promptPassword = true;
                    if (atPosition == -1) {
                        username = trimmed.trim();
                    } else  {
                    	username = trimmed.substring(0, atPosition);
                        database = trimmed.substring(atPosition + 1).trim().replace("\"", "");

                    }
                } else {
                    username = trimmed.substring(0, slashPosition);
                    password = trimmed.substring(slashPosition + 1);
                    // A password with no username, such as "/tiger", still prompts.
                    if (username.equals("")) {
                        promptPassword = true;
                    }
                    if (atPosition != -1) {
                        password = trimmed.substring(slashPosition + 1, atPosition);
                        database = trimmed.substring(atPosition + 1).trim().replace("\"", "");
                    } else {
                        password = password.trim();
                    }
                    if (username.trim().equals("") && password.trim().equals("")) {
                    	// just a / like connect /@orcl: OS authentication, no prompt
                    	promptPassword = false;
                    }
                }
        } else {
            // No argument passed to connect. We should prompt the user for input,
            // i.e is either '/' or username.
            promptPassword = true;
        }
        
    	return new ConnectionDetails(promptPassword,username,password , database,role,as, atPosition,slashPosition,null);
    }

    // split at the first ch into the text before and after it
    private static String[] nextToChar(String name, char ch) {
        int ind = name.indexOf(ch);
        String after = "";
        String before = "";
        if (ind == -1) {
            before = name;
        } else {
            if (ind == name.length() - 1) {
                after = "";
            } else {
                after = name.substring(ind + 1);
            }
            before = name.substring(0, ind);
        }
        return new String[] { before, after };
    }

    private static String getArgument(String arg, String[] splitArg) {
        int i = 0;
        // the last element has no following argument
        for (i = 0; i < splitArg.length; i++) {
            if (splitArg[i].equals(arg) && i < splitArg.length - 1) {
                return splitArg[i + 1];
            }
        }
        return "";
    }

    private static  String[] separateRole(String connectString) {
    	
    	Boolean as = Boolean.FALSE;
    	String role = "";
    	String localArg = connectString;
    	if (localArg != null) {
	    	if (localArg.length() > 0) {
	    		String split[] = localArg.toLowerCase().split("\\s+");
	    		if (split != null && split.length > 1) {
		    		for (String potentialRole : new String[] {"sysoper","sysdba","sysbackup","sysdg","syskm","sysasm"}) {
			    		
		    			// A role is recognised only as the last two words "as <role>", compared in
		    			// lower case.
		    			if (split[split.length -1].equals(potentialRole) && split[split.length -2].equals("as")) {
		    			    role = "as "+potentialRole;
		    			    break;
		    			}
		    		}
	    		} 
	    		
	    		if (role.trim().equals("")) {
	    			// A trailing "as" with no role sets the flag but stays in the returned text.
	    			if (split[split.length -1].toLowerCase().equals("as")) {
	    	        	// keep track of as
	    				as = true;
	    			}
	    		}
	    		
	    		if (!role.equals("")) {
	    			// remove the role
	    			localArg.trim();
	    			// Cutting 5 characters and then everything from the last "as" drops the role
	    			// whatever its length. For example, "scott/tiger@orcl as sysdba" becomes
	    			// "scott/tiger@orcl as s" and then "scott/tiger@orcl".
	    			localArg = localArg.substring(0,localArg.length() - 5);
	    			int posAs =  localArg.toLowerCase().lastIndexOf("as");
	    			localArg = localArg.substring(0,posAs).trim();
	    		}
	    	}
    	}
    	
    	// The flag is returned as the string "true" or "false".
    	String[] ret = { localArg, role, as.toString()};
    	return ret;
    	
    }
}
