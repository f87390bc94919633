/*
 * Parses a SQLcl-style command line into static fields that every caller shares. setArgs resets
 * all of that state and records the raw arguments. processOptions then walks the array through
 * processOption to collect flags, valued options and -e commands, and reads the leftover tokens as
 * connect string, optional AS role, edition, @file and file arguments. Problems are not thrown;
 * they are left as a message in badOption. populateContextWithOptions maps the recorded options
 * onto a ScriptRunnerContext, adding proxy, NLS_LANG and output-format settings, while the URL
 * helpers test whether a name is an http, https, ftp or file location that yields at least one
 * byte.
 */
package oracle.dbtools.raptor.scriptrunner.cmdline;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.commands.connect.ConnectorTypeCache;
import oracle.dbtools.raptor.newscriptrunner.restricted.RunnerRestrictedLevel.Level;
import oracle.dbtools.util.Logger;

/**
 * Processes the SQLcl command line.
 * 
 * Options handled include:
 * 
 * -l/-logon
 * -h/-help
 * -s/-silent
 * -r/-restrict {level}
 * -v/-version
 * -x
 * -e/-execute  (multiple usages of -e are allowed)
 * -script.  Can only be used once
 * 
 * Whatever is left is taken as a connect string (whether valid or invalid),
 * optionally followed by an AS {role} clause, an edition, then @filename
 * and the arguments for that file.
 */
public class SQLCliOptions {
    /**
     * Option spellings matched in processOption against the lowercased argument, so -V and -v both
     * hit V; short and long forms such as -s and -silent are recorded under the single long-form
     * entry in options.
     */
    public final static String LOGGING = "-verbose";
    public final static String H = "-h";
    public final static String HELP = "-help";
    public final static String L = "-l";
    public final static String LOGON = "-logon";
    public final static String SCRIPT = "-script";
    public final static String E = "-e";
    public final static String EXECUTE = "-execute";
    public final static String R = "-r";
    public final static String RESTRICT = "-restrict";
    /**
     * Restrict levels are stored in options as bare digit strings next to RESTRICT;
     * populateContextWithOptions turns each one into a Level.
     */
    public final static String R0 = "0";
    public final static String R1 = "1";
    public final static String R2 = "2";
    public final static String R3 = "3";
    public final static String R4 = "4";
    public final static String S = "-s";
    public final static String SILENT = "-silent";
    public final static String V = "-v";
    public final static String VERSION = "-version";
    public final static String N = "-n";
    public final static String NOHISTORY = "-nohistory";
    public final static String NOUPDATES = "-noupdates";

    /**
     * Three spellings of nolog; processOption records each of them in options as NOLOG, and only
     * NOLOG is checked later.
     */
    public final static String NOLOG = "/nolog";
    public final static String NOLOG1 = "/nlog";
    public final static String NOLOG2 = "-nolog";
    public final static String DAEMON= "-daemon";
    public final static String MCP= "-mcp";
    public final static String CONFIG= "-config";

    public final static String MSLSA = "-mslsa";
    public final static String HOME = "-home";
    public final static String OCI = "-thick";
    public final static String THIN = "-thin";
    public final static String NOLOGINFILE = "-nologinfile";
    public final static String CLOUDCONFIG = "-cloudconfig";
    public final static String PROXY = "-proxy";
    public final static String SOCKSPROXY = "-socksproxy";
    public final static String XHIDEBANNERS = "-x";
    public final static String COMPATIBILITY = "-compatibility";
    public final static String NOLOGINTIME = "-nologintime";
    public final static String TNSADMIN = "-tnsadmin";
    public final static String SSHHOST = "-sshhost";
    public final static String SSHKEY = "-sshkey";
    public final static String MIGRATE_CONNECTIONS ="-migrateconns";

    /**
     * Package-visible array of recognised option spellings, with short and long forms listed side
     * by side.
     */
    final static String[] realOption = {
        SSHHOST,
        SSHKEY,
        OCI,
        THIN,
        NOLOGINFILE,
        NOLOG,
        NOLOG1,
        NOLOG2,
        DAEMON,
        MSLSA,
        VERSION,
        V,
        SILENT,
        S,
        RESTRICT,
        R,
        LOGGING,
        LOGON,
        L,
        HELP,
        H,
        COMPATIBILITY,
        XHIDEBANNERS,
        MIGRATE_CONNECTIONS,
        HOME};

    /**
     * A token starting with AT names the script to run; a token containing it anywhere ends option
     * processing.
     */
    private final static String AT = "@";
    private final static Object AS = "as";
    /**
     * Privileged roles accepted after AS; any other word after AS leaves asRole empty.
     */
    private final static String[] ASROLES = {"sysdba", "sysbackup", "sysdg", "syskm", "sysasm", "sysoper",
            "sysrac" };
    /**
     * Matched as a substring of the chosen role to set the assysbackup flag.
     */
    private final static CharSequence SYSBACKUP = "sysbackup";
    private final static String NLS_LANG = null;
    /**
     * Prefix, compared case-insensitively, of the leftover token that introduces an edition
     * clause.
     */
    private final static String EDITION = "edition";
    /**
     * All arguments joined with a trailing space after each one, rebuilt by setArgs.
     */
    public static String commandlineArg;
    /**
     * Option names in order of first recording; most cases add an entry only once, so contains
     * checks act as a set.
     */
    public static ArrayList<String> options;
    /**
     * Values of valued options such as -script, -sshhost and connector value properties, keyed by
     * the option spelling as typed.
     */
    static public Properties properties;
    private static String[] commandLineArgs;
    /**
     * Commands from every -e/-execute, in command-line order.
     */
    private static ArrayList<String> startupCommands;

    /**
     * Must run before processOptions: it creates the options list, properties and startupCommands
     * that processOption writes to, and clears every result of a previous parse.
     */
    public static void setArgs(String[] cmdLineArgs) {
        commandlineArg = "";
        options =new ArrayList<String>();
        properties =new Properties();
        startupCommands=new ArrayList<String>();
        atcount=0;
        connectString=null;
        filename=null;
        edition=null;
        variables =new ArrayList<String>();
        asRole="";
        assysbackup=false;
        badOption=null;
        finishedOptions=false;
        s_compatability=null;

        StringBuilder sb = new StringBuilder();
        for (int index = 0; index < cmdLineArgs.length; index++) {
            // Every argument gets a trailing space, so {"-s","a b"} becomes "-s a b " and the
            // boundary inside "a b" is lost.
            String arg = cmdLineArgs[index] + " ";
            sb.append(arg);
        }
        commandlineArg = sb.toString();
        commandLineArgs = cmdLineArgs;
    }

    public static String getArgsString() {
        return commandlineArg;
    }

    public static String[] getCommandLineArgs() {
        return commandLineArgs;
    }

    /**
     * Re-splits the joined string on whitespace, counting tokens first to size the array; the
     * example {"-s","a b"} comes back as three tokens -s, a, b.
     */
    public static String[] getArgsArray() {
        StringTokenizer st = new StringTokenizer(commandlineArg);
        String[] args = new String[st.countTokens()];
        int index = 0;
        while (st.hasMoreElements()) {
            args[index++] = st.nextToken();
        }
        return args;
    }

    /**
     * Counter kept only through its getter and setter; nothing in this class reads it for parsing.
     */
    private static int atcount;

    public static int getAtCount() {
        return atcount;
    }

    public static void setAtCount(int i) {
        atcount=i;
    }

    /**
     * Called only for strings that start with a double quote: true when a closing quote after
     * index 0 ends the string or is followed by '/', '@' or whitespace. For "Scott"/tiger@db the
     * closing quote at index 6 is followed by '/', giving true; for "scott/tiger@db with no
     * closing quote it returns false.
     */
    private static boolean isDQuotedUsername(String connect) {
        if (connect.length()<2) return false;
        
        int nextDQuote=connect.indexOf('"', 1);
        
        if (nextDQuote==-1) return false;
        
        if (nextDQuote==connect.length()-1) return true;
        
        char after=connect.charAt(nextDQuote+1);
        
        if (after=='/') return true;
        
        if ( after=='@') return true;
        
        return Character.isWhitespace(after);
        
    }
    /**
     * Counts '/' characters outside double quotes by tracking quote parity; for a/"b/c" the first
     * slash counts and the quoted one does not, giving 1. A null string gives 0.
     */
    private static int  slashesBeforeAt(String s){
        
        int dquote=0;
        int slash=0;
        
        if (s==null) return 0;
        for(char c : s.toCharArray()) {
            switch(c){
                case '"':
                    dquote++;
                    break;
                case '/':
                    if (dquote%2==0) slash++;
            }
        }
        return slash;
    }
    private static String connectString = null;

    public static String getConnectString() {
        return connectString;
    }

    /**
     * Expects a non-null argument, since connectString is dereferenced right after the quote
     * handling.
     */
    public static void setConnectString(String connect) {
        
        // A lone leading quote that does not start a quoted username is dropped, so
        // "repo/repo@orcl (quote left over from splitting) becomes repo/repo@orcl, while
        // "Scott"/tiger@db is kept as is.
        if (connect!=null && connect.startsWith("\"") && connect.endsWith("\"")==false && connect.length() > 1 && isDQuotedUsername(connect) == false ) {
            connectString= connect.substring(1);
        }
        else {
            connectString= connect;
        }
        
        // Only the text before the first '@' is checked, so a descriptor such as
        // repo/repo@localhost:1521/orcl counts just one slash and passes; a/b/c@db counts two and
        // records a bad option.
        String s=connectString.substring(0, connectString.indexOf('@')!=-1? connectString.indexOf('@'):connectString.length());
        if(slashesBeforeAt(s)>1) {
            String msg=MessageFormat.format(oracle.dbtools.raptor.scriptrunner.cmdline.Messages.getString("SQLCliOptions.4"), connectString);
            setBadOption(msg);
        }
    }

    private static String filename = null;

    public static String getFileName() {
        return filename;
    }

    /**
     * A null argument leaves filename as the empty string, not null.
     */
    public static void setFileName(String arg) {
        String aFileName="";
        if(arg != null) {
            // Only a leading @ is removed; an @ elsewhere in the name is kept.
            if (arg.indexOf(AT)==0) {
                aFileName= arg.substring(1);
            }
            else {
                aFileName = arg;
            }
            File f = new File(aFileName);
            int lastAnySlash = aFileName.lastIndexOf("/");
            int lastBSlash = aFileName.lastIndexOf("\\");
            
        	// Uses whichever separator, '/' or '\\', appears later, so both path styles are
        	// handled.
        	if(lastBSlash > lastAnySlash) {
        		lastAnySlash = lastBSlash;
        	}
            // No extension after the last path separator: default to .sql
            if (!f.exists() 
                     &&  aFileName.lastIndexOf(".") <=  lastAnySlash) {
                // For a missing file, a dot before the last separator does not count: dir.v1/run
                // has its dot at 3 and its slash at 6, so it becomes dir.v1/run.sql; run.sql is
                // left alone.
                aFileName += ".sql";
            }
        }
        filename = aFileName;
    }

    
    /**
     * Tokens after the script name, passed on as the script's arguments; processOptions replaces
     * this with its own working list.
     */
    private static ArrayList<String> variables;

    public static ArrayList<String> getFileArguments() {
        return variables;
    }

    public static void setFileArguments(ArrayList<String> args) {
        variables = args;
    }

    /**
     * Processes the argument at the given index.
     * @return the number of arguments consumed, -1 for an unknown option,
     *         -2 for an unknown argument once options are finished
     */
    private static int processOption(ConnectorTypeCache connectorCache,String[] arguments, int index) {
        String currArg = arguments[index];
        int skip=0;
        final String arg;
        // Have found the first instance of a file to run, no more options from now
        // on
        if (currArg.startsWith(AT) || currArg.contains(AT)) {
            finishedOptions = true;
        }
        
        if (currArg!=null) {
            arg=currArg;
            // The switch uses the lowercased token, so -SILENT and -silent match; unknown
            // spellings fall to the connector-property lookup in the default branch.
            switch (arg.toLowerCase()) {
                case L:
                case LOGON:
                    if (options.contains(LOGON) == false) {
                        options.add(LOGON);
                    }
                    skip = 1;
                    break;
                case H:
                case HELP:
                    if (options.contains(HELP) == false) {
                        options.add(HELP);
                    }
                    skip =1;
                    break;
                case NOLOGINTIME:
                    if (options.contains(NOLOGINTIME) == false) {
                        options.add(NOLOGINTIME);
                    }
                    skip =1;
                    break;
                case NOUPDATES:
                    if (options.contains(NOUPDATES) == false) {
                        options.add(NOUPDATES);
                    }
                    skip =1;
                    break;
                case V:
                case VERSION:
                    if (options.contains(VERSION) == false) {
                        options.add(VERSION);
                    }
                    skip =1;
                    break;
                case N:
                case NOHISTORY:
                    if (options.contains(NOHISTORY) == false) {
                        options.add(NOHISTORY);
                    }
                    skip =1;
                    break;
                case S:
                case SILENT:
                    if (options.contains(SILENT)  == false) {
                        options.add(SILENT);
                    }
                    skip =1;
                    break;
                case DAEMON:
                    // -daemon throws away every option recorded before it and forces nolog;
                    // options after it are still added.
                    options.clear();
                    options.add(NOLOG);
                    options.add(DAEMON);
                    skip=1;
                    break;
                case MSLSA:
                    if (options.contains(MSLSA)  == false) {
                        options.add(MSLSA);
                    }
                    skip=1;
                    break;
                case MCP:
                    // Added without a contains check, so repeating -mcp adds the entry again;
                    // lookups through contains are unaffected.
                    options.add(MCP);
                    skip = 1;
                    break;
                case CONFIG:
                    if (options.contains(CONFIG)  == false) {
                        options.add(CONFIG);
                    }
                    skip=1;
                    break;
                case XHIDEBANNERS:
                    if (options.contains(XHIDEBANNERS)  == false) {
                        options.add(XHIDEBANNERS);
                    }
                    skip=1;
                    break;
                case COMPATIBILITY:
                case "-c":
                    if (options.contains(COMPATIBILITY)  == false) {
                        options.add(COMPATIBILITY);
                    }
                    skip=1;
                    // The version is read only when another argument follows; otherwise the option
                    // is recorded with no version and skip stays 1.
                    if (index< (arguments.length-1) ) {
                        String input=arguments[index+1]; 
                        // Accepts one to three dot-separated number groups, the last of which may
                        // be '*', e.g. 19, 19.1, 7.3.4 or 19.*.
                        String regex = "^(\\d+\\.)?(\\d+\\.)?(\\*|\\d+)$"; 
                        Pattern pattern = Pattern.compile(regex); 
                        Matcher matcher = pattern.matcher(input); 
                        boolean fail = false; 
                        if(matcher.matches()) {
                            String[] bits = input.split("\\."); 
                            if (bits.length == 2 || bits.length == 3) { 
                                // Joins the first two groups as digits: 19.1 gives 191 and passes,
                                // 7.2 gives 72 and fails, 7.* gives 70 and fails, 7.3.4 gives 73
                                // and then needs its patch checked.
                                int majormin = Integer.parseInt(bits[0] + bits[1].replace("*", "0")); 
                                if( majormin < 73) { 
                                    fail = true; 
                                } 
                                if(bits.length > 2) { 
                                    String patch = bits[2]; 
                                    // At 73 a patch of '*' or 4 and above is accepted, so 7.3.4
                                    // passes and 7.3.3 fails.
                                    if (majormin == 73 && !patch.equals("*") && Integer.parseInt(patch) < 4 ) { 
                                        fail = true; 
                                    } 
                                } 
                                if(!fail) { 
                                    setCompatability(arguments[index+1]);
                                }
                                else {
                                    String msg = Messages.getString("SQLCliOptions.11");
                                    setBadOption(msg);
                                }
                            } 
                            else {
                                String msg = "";
                                // A single group such as 19 matches the pattern but has its own
                                // message.
                                if (bits.length == 1) {
                                    msg = Messages.getString("SQLCliOptions.13");
                                }
                                else {
                                    msg = Messages.getString("SQLCliOptions.11");
                                }
                                setBadOption(msg);
                            }
                        } 
                        else {
                            String msg=Messages.getString("SQLCliOptions.12");
                            setBadOption(MessageFormat.format(msg, arguments[index]+ " " + input));
                        }
                        // The version token is consumed even when rejected, so it is not mistaken
                        // for a connect string.
                        skip=2;
                    }
                    break;

                case SCRIPT:
                    // Only the first -script is handled; a repeated one returns skip 0 and
                    // consumes nothing.
                    if (options.contains(SCRIPT)==false) {
                        if (arguments.length > index+1) {
                            options.add(SCRIPT);
                            getProperties().put(SCRIPT, arguments[index+1]);
                        }
                        else {
                            setBadOption(MessageFormat.format(Messages.getString("SQLCliOptions.18"), arguments[index]));
                        }
                        // Two tokens are skipped even when the value is missing, after recording
                        // the bad option.
                        skip=2;
                    }
                    break;
                case E:
                case EXECUTE:
                    // Every occurrence adds its command to startupCommands, while EXECUTE appears
                    // once in options.
                    if (arguments.length > index+1) {
                        if(options.contains(EXECUTE)==false) {
                            options.add(EXECUTE);
                        }
                        startupCommands.add(arguments[index+1]);
                    }
                    else {
                        setBadOption(MessageFormat.format(Messages.getString("SQLCliOptions.18"), arguments[index]));
                    }
                    skip=2;
                    break;
                case R:
                case RESTRICT:
                    if (options.contains(RESTRICT)==false) {
                        options.add(RESTRICT);
                    }
                    skip =1;
                    // A numeric value from 0 to 4 is consumed and recorded as the matching level.
                    // A number out of range is consumed and records a bad option. A non-number records a
                    // bad option, but skip stays 1, so the following token is processed in its own
                    // right.
                    if (index<(arguments.length-1)) {
                        try {
                            int rlevel=Integer.parseInt(arguments[index+1]);
                            skip=2;
                            switch (rlevel) {
                                case 0: if(options.contains(R0)==false) {
                                    options.add(R0);
                                }
                                    break;
                                case 1: if(options.contains(R1)==false) {
                                    options.add(R1);
                                }
                                    break;
                                case 2: if(options.contains(R2)==false) {
                                    options.add(R2);
                                }
                                    break;
                                case 3: if(options.contains(R3)==false) {
                                    options.add(R3);
                                }
                                    break;
                                case 4: if(options.contains(R4)==false) {
                                    options.add(R4);
                                }
                                    break;
                                default: {
                                    String msg=Messages.getString("SQLCliOptions.14");
                                    setBadOption(MessageFormat.format(msg, arguments[index]+" "+arguments[index+1]));
                                    skip=2;
                                }
                                    break;
                            }
                        }
                        catch(NumberFormatException e) {
                            String msg=Messages.getString("SQLCliOptions.16");
                            setBadOption(MessageFormat.format(msg, arguments[index]+" "+arguments[index+1]));
                        }
                        
                    }
                    
                    break;
                case OCI:
                    if (options.contains(OCI)==false)
                    {
                        options.add(OCI);
                    }
                    skip=1;
                    break;
                case THIN:
                    if (options.contains(THIN)==false)
                    {
                        options.add(THIN);
                    }
                    skip=1;
                    break;
                case NOLOGINFILE:
                    if (options.contains(NOLOGINFILE)==false)
                    {
                        options.add(NOLOGINFILE);
                    }
                    skip=1;
                    break;
                case NOLOG:
                    if (options.contains(NOLOG)==false)
                    {
                        options.add(NOLOG);
                    }
                    skip =1;
                    break;
                case NOLOG1:
                    if (options.contains(NOLOG1)==false)
                    {
                        options.add(NOLOG);
                    }
                    skip =1;
                    break;
                case NOLOG2:
                    if (options.contains(NOLOG2)==false)
                    {
                        options.add(NOLOG);
                    }
                    skip =1;
                    break;
                case LOGGING:
                    if (options.contains(LOGGING)==false)
                    {
                        options.add(LOGGING);
                    }
                    skip =1;
                    break;
                case SSHHOST:
                    if (options.contains(SSHHOST)==false)
                    {
                        // Only the first -sshhost is stored; with no following argument nothing is
                        // recorded, yet skip is still 2.
                        if( arguments.length > index+1){
                            options.add(SSHHOST);
                            getProperties().put(SSHHOST, arguments[index+1]);
                        }
                        skip=2;
                    }
                    break;
                case SSHKEY:
                    if (options.contains(SSHKEY)==false)
                    {
                        // Same pattern as -sshhost: first value stored in properties, a missing
                        // value records nothing.
                        if( arguments.length > index+1){
                            options.add(SSHKEY);
                            getProperties().put(SSHKEY, arguments[index+1]);
                        }
                        skip=2;
                    }
                    break;
                case MIGRATE_CONNECTIONS:
                    if (options.contains(MIGRATE_CONNECTIONS)==false) {
                        options.add(MIGRATE_CONNECTIONS);
                    }
                    skip =1;
                    break;
                case TNSADMIN:
                    if (options.contains(TNSADMIN)==false)
                    {
                        if( arguments.length > index+1){
                            String dir=arguments[index+1];
                            Path path= Path.of(dir);
                            // The system property is set only for an existing directory; a bad
                            // path records a bad option, but TNSADMIN is still added to options.
                            if (Files.isDirectory(path)) {
                                System.setProperty("oracle.net.tns_admin", dir);
                            }
                            else {
                                setBadOption(MessageFormat.format(Messages.getString("SQLCliOptions.BAD_TNS"),dir));
                            }
                            options.add(TNSADMIN);
                        }
                        skip=2;
                    }
                    break;
                case HOME: 
                    if (options.contains(HOME) == false) {
                       if( arguments.length > index+1){
                        String dir=arguments[index+1];
                        // The home property is set from the next argument without any check of the
                        // path.
                        System.setProperty("oracle.dbtools.home", dir);
                        options.add(HOME);
                      }
                        skip=2;
                    }
                    break;
                default:
                    
                    // Drops the first character and asks the connector cache whether the rest is a
                    // flag or a valued property, so -foo is looked up as foo and /foo as foo too.
                    String name=arg.substring(1);
                    if (connectorCache.isFlagProperty(name)) {
                        if (options.contains(arg)==false) {
                            options.add(arg);
                        }
                        skip=1;
                    }
                    else if (connectorCache.isValueProperty(name) ) {
                        // A value containing a newline is not stored, but both tokens are still
                        // skipped.
                        if ( arguments.length > index+1 && arguments[index+1].indexOf('\n')==-1) {
                            options.add(arg);
                            getProperties().put(arg, arguments[index+1]);
                        }
                        skip=2;
                    }
                    else {
                        // -2 marks an unknown token after an '@' token, -1 one before it;
                        // processOptions reports only -1 tokens that look like options.
                        if (finishedOptions) {
                            skip=-2;
                        }
                        else {
                            skip=-1;
                        }
                    }
                    break;
            }
        }
        return skip;
    }

    /**
     * Version string accepted from -compatibility; stays null when the option is absent, lacks a
     * value or the version is rejected.
     */
    private static String s_compatability=null;
    public static String getCompatability() {
        return s_compatability;
    }
    
    private static void setCompatability(String string) {
        SQLCliOptions.s_compatability = string;
    }

    /**
     * Set once a token containing '@' is seen; only setArgs clears it.
     */
    private static boolean finishedOptions=false;

    public static boolean processOptions(ScriptRunnerContext context, String[] arguments) {
        // The first pass handles the options; the connect string, role and
        // file name are then taken from whatever is left.
        ConnectorTypeCache connectorCache = context.getService(ConnectorTypeCache.class);
        // msg is reassigned when a stray leftover token is found, and the -e conflict check
        // further down formats with whichever message msg holds at that point.
        String msg = Messages.getString("SQLCliOptions.18");
        
        // Working copy from which consumed options are removed at the front, leaving connect
        // string, role, edition, file and file arguments.
        ArrayList<String> list = new ArrayList<String>(Arrays.asList(arguments));
         
        for (int index = 0; index < arguments.length; index++) {
            int skip = processOption(connectorCache,arguments, index);
			// Reports only unknown tokens that look like options: those starting with '-', or
			// starting with '/' but not a bare '/' and with no '@'. So /foo is reported, while
			// /@db passes on to be read as a connect string.
			if (skip==-1 &&
				( arguments[index].startsWith("-")
					|| 
					( arguments[index].startsWith("/") &&
					 !arguments[index].trim().equals("/") &&
					(!arguments[index].trim().startsWith("/") || !arguments[index].trim().contains("@"))) )) {
					
					setBadOption(MessageFormat.format(msg, arguments[index]));
			}
			// A negative or zero skip removes nothing, so connect strings and @ tokens stay in the
			// list. Removal always takes from the front, which matches the consumed tokens only
			// while every option comes before the first unconsumed token.
			for(int i=0;(i<skip && list.size()>0);i++ ) {
				list.remove(0);
			}
			// Jumps past the option's value; the loop increment supplies the final step, so skip 2
			// advances the index by 2 in all.
			if (skip>1) {
                index+=skip-1;
            }
        }
        // The first leftover token is the connect string unless it starts with @, in which case
        // there is no connect string and parsing goes straight to the script.
        if (!list.isEmpty() && !(list.get(0).startsWith(AT))) {
            setConnectString(list.get(0));
            boolean usedtwo=false;
            if (list.size() >= 2) {
                // Normalises the second token, so AS SYSDBA passed as one argument becomes "as
                // sysdba"; when it is just "as", a matching third token is appended and usedtwo
                // records that two tokens were used.
                String both = list.get(1).toLowerCase(Locale.US).trim().replaceAll("\\s+", " ");
                if (list.size() >= 3) {
                    if (both.equals(AS) && list.get(2) != null) {
                        for (String role : ASROLES) {
                            if (list.get(2).trim().equalsIgnoreCase(role)) {
                                both = both + " " + list.get(2).trim();
                                usedtwo = true;
                            }
                        }
                    }
                }
                String theRole=null;
                // A role is taken only from exactly two words, "as" plus one word; "as" alone or
                // three words yields none.
                if (both.toLowerCase(Locale.US).startsWith("as ")) {
                    String[] two = both.split(" ");
                    if (two.length == 2) {
                        theRole = two[1];
                    }
                }
                if (theRole != null) {
                    // The role is kept only if it is one of ASROLES; otherwise asRole keeps the
                    // empty value set by setArgs and no role token is removed.
                    for (String role : ASROLES) {
                        if (theRole.equalsIgnoreCase(role)) {
                            setAsRole(theRole);
                        }
                    }
                    if (theRole.toLowerCase(Locale.US).contains(SYSBACKUP)) {
                        setAsSysBackup(true);
                    }

                } 
            }
            // Removes the connect string, then, only when a role was accepted, the "as" token and,
            // if the role came as a separate token, the role token too.
            list.remove(0);
            if (getAsRole() != null) {
                if (!getAsRole().equals("")) {
                    list.remove(0);
                    if (usedtwo)
                        list.remove(0);
                }
            }
        }
        if(!list.isEmpty()) {
            // Only an edition clause directly after the connect string and role is recognised;
            // setEdition consumes its tokens.
            if (list.get(0).toLowerCase().startsWith(EDITION)) {
                setEdition(list);
            }
        }
        if (!(list.isEmpty())) {
            if (list.get(0).startsWith(AT)) {

                // Handles both @file and a bare @ followed by the name as a separate token; a bare
                // @ with nothing after it yields no file.
                if (list.get(0).length() > 1) {
                    setFileName(list.get(0));
                    list.remove(0);
                } else if (list.get(0).length() == 1) {
                    list.remove(0);
                    if (!list.isEmpty()) {
                        setFileName(list.get(0));
                        list.remove(0);
                    }
                }
                
            } else {
                
                // A leftover token that is neither connect string, role, edition nor @file is
                // reported and dropped; the tokens after it still become file arguments.
                msg= Messages.getString("SQLCliOptions.24");
                setBadOption(MessageFormat.format(msg, list.get(0)));
                list.remove(0);
                
            }
        }
        
        // Now we have to strip out any remaining which we're going to treat as filename arguments.
        if(!list.isEmpty()) {
            // Without leftovers, variables keeps the empty list created by setArgs.
            setFileArguments(list);
        }

        // -e cannot be combined with a file to run.
        if (startupCommands.isEmpty()==false && getFileName() != null) {
            setBadOption(MessageFormat.format(msg, "-execute / -e cannot be combined with @" + getFileName()));
        }

        // With a compatibility version set, -nologintime is dropped from options.
        if(s_compatability != null) {
            options.remove(NOLOGINTIME);
        }

        // Always returns true; callers learn of problems through isBadOption, and because
        // setBadOption overwrites, only the last problem is kept.
        return true;
    }

    /**
     * Runs four sample command lines through argsProcess and processOptions and prints the
     * results, clearing options, file name, file arguments and role by hand between runs.
     */
    public static void main(String[] args) {
        // Whitespace splitting keeps the quotes on the outer tokens, so the connect token arrives
        // as "repo/repo@orcl and the last token as sysdba" with its quote attached.
        String argsString = "-V -SILENT -oci -nologinfile \"repo/repo@orcl as sysdba\"";
        String[] arg=argsProcess(argsString);
        if (processOptions(new ScriptRunnerContext(), arg)) {
        }
        printStuff();
        
        // removeAll with the list itself empties it in place.
        options.removeAll(options);
        setFileName(null);
        getFileArguments().removeAll(getFileArguments());
        setAsRole("");
        
        argsString = "-oci -nologinfile repo@orcl @file one two three";
        arg=argsProcess(argsString);
        processOptions(new ScriptRunnerContext(), arg);
        printStuff();
        
        options.removeAll(options);
        setFileName(null);
        getFileArguments().removeAll(getFileArguments());
        setAsRole("");

        argsString = "repo/repo@localhost:1521/orcl @t.sql";
        arg=argsProcess(argsString);
        processOptions(new ScriptRunnerContext(), arg);
        printStuff();
       
        options.removeAll(options);
        setFileName(null);
        getFileArguments().removeAll(getFileArguments());
        setAsRole("");
       
        argsString = "repo/repo@localhost:1521/orcl fakeit.sql";
        arg=argsProcess(argsString);
        processOptions(new ScriptRunnerContext(), arg);
        printStuff();

    }

    /**
     * Prints options, connect string, whether the role is sysdba, the script name and its
     * arguments; it needs those fields to be set by a prior parse.
     */
    public static void printStuff() {
        Iterator<String> it = options.iterator();
        while (it.hasNext()) {
            System.out.println(it.next());
        }
        System.out.println("ConnectString:"+getConnectString());
        System.out.println("sysdba:"+((getAsRole()!=null && getAsRole().equalsIgnoreCase("sysdba"))?"true":"false"));
        System.out.println("Filename:"+getFileName());
        System.out.println("Filename args:");
        it = (getFileArguments()).iterator();
        while (it.hasNext()) {
            System.out.println(it.next());
        }
    }

    /**
     * Splits on whitespace only, with no handling of quotes, matching getArgsArray.
     */
    private static String[] argsProcess(String stringArray) {
        StringTokenizer st = new StringTokenizer(stringArray);
        String[] array = new String[st.countTokens()];
        int index = 0;
        while (st.hasMoreElements()) {
            array[index] = st.nextToken();
            index++;
        }
        return array;
    } 

    /**
     * Empty means no role; processOptions sets it only to an ASROLES entry.
     */
    private static String asRole;
    private static boolean assysbackup = false;

    public static String getAsRole() {
        return asRole;
    }
    
    public static void setAsRole(String role) {
        asRole= role;
    }
    
    public static boolean isAsSysBackup() {
        return assysbackup ;
    }
    
    public static void setAsSysBackup(boolean amISysBackup) {
        assysbackup =amISysBackup;
    }
    
    /**
     * Uses the options list left by processOptions, so it must run after it; the context is
     * changed in place and also returned.
     */
    public static ScriptRunnerContext populateContextWithOptions(ScriptRunnerContext context){
        // add context properties as needed.
        if(options.contains(NOLOGINTIME)) {
            context.putProperty("sqlcl.last.login.time", false);
        }
        if(options.contains(OCI)) {
            context.putProperty("DBConfig.USE_THICK_DRIVER", true);
        }
        if(options.contains(THIN)) {
            context.putProperty("DBConfig.USE_THICK_DRIVER", false);
        }
        if(options.contains(NOLOGINFILE)) {
            context.putProperty("DBConfig.GLOGIN", false);
        }
        if (options.contains(LOGGING)) {
            context.putProperty("SqlCli.optlflag",true);
        }
        if (options.contains(NOLOG)) {
            context.putProperty("script.runner.sqlplus.nolog",true);
        }
        // If several levels were given, the later check wins: -r 1 -r 3 records both R1 and R3,
        // and the level ends as R3.
        if (options.contains(R0)) {
            context.setRestrictedLevel(Level.NONE);
        }
        if (options.contains(R1)) {
            context.setRestrictedLevel(Level.R1);
        }
        if (options.contains(R2)) {
            context.setRestrictedLevel(Level.R2);
        }
        if (options.contains(R3)) {
            context.setRestrictedLevel(Level.R3);
        }
        if (options.contains(R4)) {
            context.setRestrictedLevel(Level.R4);
        }
        // For MCP, restrict to none by default unless an explicit restrict option was given
        boolean hasExplicitRestrict = options.contains(R0) || options.contains(R1) || options.contains(R2) || options.contains(R3) || options.contains(R4);
        // An explicit -r level takes precedence; with -mcp alone the level is NONE.
        if(!hasExplicitRestrict && options.contains(MCP)) {
            context.setRestrictedLevel(Level.NONE);
        }
        // processOption records only SILENT, so the S check only matters if something else puts -s
        // into options.
        if (options.contains(SILENT) || options.contains(S) ) {
            context.putProperty("script.runner.sqlplus.silent",true);
        }
        // The property is always set, true or false, so readers never see it missing.
        if(options.contains(NOHISTORY)) {
            context.putProperty("sqlcl.batch.nohistory", Boolean.TRUE);
        } else {
            // SET HISTORY and STORE SET read it whether or not -nohistory was given
            context.putProperty("sqlcl.batch.nohistory", Boolean.FALSE);
        }
        if (options.contains(XHIDEBANNERS)) {
            context.putProperty("script.runner.sqlcl.optionx",true);
        }
        if (options.contains(COMPATIBILITY)) {
            context.putProperty("script.runner.sqlcl.optionc",true);
            context.putProperty("script.runner.set_sqlpluscompat", s_compatability);
        }

        if (options.contains(LOGON)) {
            context.putProperty("script.runner.sqlplus.logon",true);
        }
     
        // Placed after the -thick and -thin checks so an explicit driver choice is never
        // overridden; the default applies only when neither was given and
        // JDBCHelper.doesOHJDBCExist() is true.
        if (context.getProperty("DBConfig.USE_THICK_DRIVER")==null && JDBCHelper.doesOHJDBCExist()) {
            context.putProperty("DBConfig.USE_THICK_DRIVER", true);
        }
        if (options.contains(DAEMON)) {
            context.putProperty("DAEMON", true);
        }
        if (options.contains(MCP)) {
            context.putProperty("-mcp", true);
        }
        if (options.contains(CONFIG)) {
            context.putProperty("-config", true);
        }
        
        processProxy(context);
        
        processNLSLANG(context);
        
        // Runs last and unconditionally, so the output format always ends up as ansiconsole.
        processSQLcliDefaults(context);
        return context;
    }

    /**
     * Stores the format name and the split command tokens set, sqlformat, ansiconsole as the full
     * command.
     */
    private static void processSQLcliDefaults(ScriptRunnerContext context) {
        String[] parts = "set sqlformat ansiconsole".split(" ");
        context.putProperty("sqlformat","ansiconsole");
        context.putProperty("sql.format.full",parts);
        
    }

    /**
     * Stores a Boolean only when NLS_LANG is set: true if NLSLANGParser accepts it, false with a
     * fine-level log if not.
     */
    private static void processNLSLANG(ScriptRunnerContext context) {

		if(NLSLANGParser.isNLSLangSet()) {
			if (NLSLANGParser.isNLSLangValid()) {
			  context.putProperty(NLS_LANG, Boolean.TRUE);
			} else {
			  context.putProperty(NLS_LANG, Boolean.FALSE);
			  Logger.fine(SQLCliOptions.class, "NLS_LANG is set, but not valid. Ignoring.\n");
			}
		  }   	
    }

    /**
     * For each scheme the upper-case variable wins over the lower-case one, and HTTPS is handled
     * after HTTP, so its host and port overwrite any HTTP values.
     */
    private static ScriptRunnerContext processProxy(ScriptRunnerContext context) {
        String value="";
        System.getenv();
        if (System.getenv("HTTP_PROXY")!=null || System.getenv("http_proxy")!=null ) {
            value = System.getenv("HTTP_PROXY");
            if (value != null) {
                processValue(value,context);
            }
            else {
                value = System.getenv("http_proxy");
                if (value != null) {
                    processValue(value,context);
                }
            }
        }
        if (System.getenv("HTTPS_PROXY")!=null || System.getenv("https_proxy")!=null ) {
            value=System.getenv("HTTPS_PROXY");
            if (value!=null) {
                processValue(value,context);
            }
            else {
                value=System.getenv("https_proxy");
                if (value!=null) {
                    processValue(value,context);
                }
            }
        }
        return context;
    }

    private static void processValue(String value, ScriptRunnerContext context) {
        value=value.replaceFirst("http://|https://", "");
        if (value.split(":").length==2) {
            context.putProperty("script.runner.hhtp.proxy",true);
            context.putProperty("script.runner.hhtp.proxy.host",value.split(":")[0]);
            context.putProperty("script.runner.hhtp.proxy.port",value.split(":")[1].split("/")[0]);
        }
    }

    /**
     * Returns false before setArgs has run; option names are stored in long form, so callers must
     * ask for -silent, not -s.
     */
    public static boolean isOptionUsed(String option) {
        return options!=null && options.contains(option);
    }

    public static Properties getProperties() {
        return properties;
    }

    /**
     * Read-only view over the live list, so later parses show through it.
     */
    public static List<String> getStartupCommands() {
        return Collections.unmodifiableList(startupCommands);
    }

    /**
     * Null means no problem; each setBadOption call replaces the previous message.
     */
    private static String badOption;
    
    public static boolean isBadOption() {
        return (badOption != null) ;
    }

    public static String getBadOption() {
        return badOption;
    }

    public static void setBadOption(String badOption) {
        SQLCliOptions.badOption = badOption;
    }
    
    /**
     * True when the text before the first ':' ends with "file" and holds no slash or backslash:
     * file:/tmp/x gives true, while c:\x gives false because its colon sits at index 1.
     */
    private static boolean containsFile(String inFile) {
        boolean retVal = false;
        if(inFile.indexOf(":") >1) {
            String stub = inFile.substring(0, inFile.indexOf(":"));
            if(stub.endsWith("file") && stub.indexOf("/") == -1 && stub.indexOf("\\") == -1) {
                retVal = true;
            }
        }
        return retVal;
    }
    
    /**
     * Same probe as haveIBytes, but it requires a backslash in the name and turns every '/' into
     * '\\' before opening the URL; it is true only if the first read returns a byte, and any
     * exception gives false.
     */
    static boolean haveIBytesRaw(String base) {
       if(!startsWithHttpOrFtp(base)) return false;
    
       InputStream is=null;
       URLConnection c=null;
       try {
            String lower = base.toLowerCase();
            if(containsFile(lower)) {
                // Drops text before "file:", so xfile:/a becomes file:/a.
                base = base.substring(lower.indexOf("file:"));
            }
            if(base.indexOf("\\") == -1) return false;
            base = base.replace("/", "\\");
            c  = new URL(base).openConnection();
            is= c.getInputStream();
            if (is.read() == -1) return false;
            return true;
        }
        catch(MalformedURLException e1) {
            return false;
        } catch (IOException e1) {
            return false;
        } catch (Exception e2) {
            return false;
        }
        finally {
            // Closes the stream whatever the outcome, ignoring close errors.
            if (is != null) {
                try {
                   is.close();
                } catch (Exception e) {}
           }
       }
    }
    
    public static boolean haveIBytes(String base) {
        if(!startsWithHttpOrFtp(base)) return false;
     
        InputStream is=null;
        URLConnection c=null;
        try {
             String lower = base.toLowerCase();
             if(containsFile(lower)) {
                 base = base.substring(lower.indexOf("file:"));
             }
             c  = new URL(base.replaceAll("\\\\", "/")).openConnection();
             is= c.getInputStream();
             if (is.read() == -1) return false;
             return true;
         }
         catch(MalformedURLException e1) {
             return false;
         } catch (IOException e1) {
             return false;
         } catch (Exception e2) {
             return false;
         }
         finally {
             if (is != null) {
                 try {
                    is.close();
                 } catch (Exception e) {}
            }
        }
     }
    /**
     * Recognises http, https and ftp with either // or \\ after the colon, plus file: prefixes
     * through containsFile; null gives false.
     */
    public static boolean startsWithHttpOrFtp(String base) {
        if (base==null) return false;
        String lower = base.toLowerCase(); 
        return lower.startsWith("http://")|| 
               lower.startsWith("http:\\\\")||
               lower.startsWith("https://")||
               lower.startsWith("https:\\\\")||
               containsFile(lower)||
               lower.startsWith("ftp:\\\\")||
               lower.startsWith("ftp://");
        
    }
    private static String edition = null;
    public static String getEdition() {
        return edition;
    }
    /**
     * Accepts edition=x as one token, edition followed by =x, or edition followed by = and x,
     * removing the tokens it used; any other form just drops the edition token and sets nothing.
     */
    private static void setEdition(ArrayList<String> list) {
        if (list.get(0).indexOf('=') != -1) {
            edition = list.get(0).split("=")[1];
            list.remove(0);
        }
        else if (list.size() >1 && list.get(1).indexOf('=') == 0 && list.get(1).length() > 1) {
            edition= list.get(1).substring(1);
            list.remove(0);
            list.remove(0);
        }
        else {
            if (list.size() >2 && list.get(1).equals("=")) {
                edition = list.get(2);
                list.remove(0);
                list.remove(0);
            }
            list.remove(0);
        }
        
    }
    
    public static void setEdition(String edition) {
        SQLCliOptions.edition = edition;
    }
}
