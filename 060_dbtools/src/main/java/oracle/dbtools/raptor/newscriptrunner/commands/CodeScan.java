/*
 * Runs the CODESCAN script command, all within handleEvent. It reads dash options into an
 * option-to-value map and applies rule exclusions to the BestPractice scanner, taken from -ignore
 * or replaced wholesale by a JSON settings file. It then scans each .sql, .pkb, .plb or .pck file
 * that Directory.visitor4Directory returns for the chosen directory, and collects each file's
 * distinct issues as text or as a JSON array. The report goes to the -output file or to the
 * context. log_error and log_info write to the context and use the logger only when that write
 * throws.
 */
package oracle.dbtools.raptor.newscriptrunner.commands;

import com.fasterxml.jackson.jr.ob.JSON;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.Connection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.app.BestPractice;
import oracle.dbtools.app.Issue;
import oracle.dbtools.raptor.newscriptrunner.CommandListener;
import oracle.dbtools.raptor.newscriptrunner.IHelp;
import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptExecutor;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.util.Directory;
import oracle.dbtools.util.Service;

/**
 * 
 * CodeScan extends CommandListener and implements IHelp
 *
 */
public class CodeScan extends CommandListener implements IHelp {
    
    // Fallback for reporting messages when writing to the ScriptRunnerContext fails.
    private final Logger logger = Logger.getLogger(getClass().getName());
    

    
    public String getCommand() {
        return "CODESCAN";
    }

    public String getHelp() {
        return CommandsHelp.getString(getCommand());
    }

    /**
     * Command event
     * 
     * @param conn
     * @param ctx
     * @param cmd
     */
    public void beginEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {

    }

    public boolean isSqlPlus() {
        return false;
    }

    public void endEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
    }

    /**
     * @param conn the DB connection
     * @param ctx the current session environment
     * @param cmd the actual command
     */
    public boolean handleEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {

        String sql = cmd.getSql().trim();
        // Any statement whose lowered, whitespace-free text does not begin with "codescan" is
        // declined with false; every path past this check returns true.
        if (! cmd.getLoweredTrimmedNoWhitespaceSQL().startsWith(getCommand().toLowerCase())) {
            return false;
        }

        // Tokens are split on single spaces only, so an option value cannot contain a space;
        // tokens keep their case so values such as paths are stored unchanged.
        final StringTokenizer st = new StringTokenizer(sql, " ");
        List<String> tokens = new LinkedList<>();
        while (st.hasMoreTokens()) {
            tokens.add(st.nextToken());
        }

        // Exclusions gathered below are written into this scanner's ruleExclusions before any file
        // is reported on.
        BestPractice scanner = BestPractice.getInstance();      
        Map<String,String> option2value = new HashMap<>();

        // Holds the option name still waiting for its value; it is cleared once a value is stored,
        // so "-format json" stores "json" under "format".
        String option = null;   
        for (String rawToken : tokens) {
            String token = rawToken.toLowerCase();
            String syntax = "Syntax: codescan { -path dir | -format {json|text} \n| -ignore ruleNo | -output file | -settings file }* \n";
            // A dash token names an option. Any name outside the five listed prints the syntax and
            // ends the command without scanning.
            if (token.startsWith("-")) {
                option = token.substring(1);
                if ( "path".equals(option)
                ||  "format".equals(option)
                ||  "ignore".equals(option)
                ||  "output".equals(option)
                ||  "settings".equals(option)
                    ) {
                    continue;
                }
                else {
                    log_error(ctx, syntax);
                    return true;
                }
            }
            else if (option==null & ! "codescan".equals(token)) {
                log_error(ctx, syntax);
                return true;
            }
            else {
                // The command word also lands here and is stored under a null key, which no lookup
                // reads. A repeated option overwrites its earlier value, and a trailing option
                // with no value is never stored.
                option2value.put(option, rawToken);
                option = null;
            }
        }
            String ignoreRule = option2value.get("ignore");
            if (ignoreRule != null) {
                // strip surrounding quotes and keep only the part before the first colon
                if (ignoreRule.startsWith("\""))
                    ignoreRule = ignoreRule.substring(1);
                if (ignoreRule.endsWith("\""))
                    ignoreRule = ignoreRule.substring(0, ignoreRule.length() - 1);
                // Only a colon after the first character cuts the value, so "\"abc:def\"" becomes
                // abc, while a leading colon or no colon keeps the whole string.
                int colonIndex = ignoreRule.indexOf(':');
                if (0 < colonIndex) {
                    ignoreRule = ignoreRule.substring(0, colonIndex);
                }
                // Only one -ignore rule can be given, since the map keeps one value per option; it
                // is added to the scanner's existing exclusions.
                scanner.ruleExclusions.add(ignoreRule);
            }
            String settingsFile = option2value.get("settings");
            if (settingsFile != null) {
                if (settingsFile.startsWith("\""))
                    settingsFile = settingsFile.substring(1);
                if (settingsFile.endsWith("\""))
                    settingsFile = settingsFile.substring(0, settingsFile.length() - 1);

                try {
                    // The settings file must be a JSON object whose "ignore" (or "IGNORE") member
                    // is a list of rule strings.
                    String settings = Service.readFile(settingsFile);
                    Map<String, Object> map = JSON.std.mapFrom(settings);
                    // A non-list member fails this cast, and a non-string element fails in the
                    // loop below; both are ClassCastExceptions reported as an invalid settings
                    // file.
                    List<String> rules = (List)map.get("ignore");
                    if (rules == null) rules = (List)map.get("IGNORE");
                    if (rules == null) {
                        log_error(ctx, "Missing attribute \"ignore\"\n");
                        return true;
                    }
                    // This replaces all exclusions, including the -ignore rule added just above,
                    // so -settings wins when both options are given.
                    scanner.ruleExclusions = new HashSet<>();
                    for (String rule : rules) { 
                        scanner.ruleExclusions.add(rule);
                    }
                } catch (AssertionError e) {
                    log_error(ctx, e.getMessage() + "\n");
                } catch (IOException e) {
                    log_error(ctx, "File " + settingsFile + " not found \n");
                } catch (Exception e) {
                    log_error(ctx, "Invalid settings file " + settingsFile + ": " + e.getMessage() + "\n");
                    return true;
                }
            }
            
            String path = option2value.get("path");
            if (path == null) {
                // Without -path the scan starts from the _PWD variable kept in the context map.
                path = (String)ctx.getMap().get(ScriptRunnerContext.SqlplusVariable._PWD.toString());
            }
            
            // Only "json", in any case, selects JSON; a missing or other -format value gives text.
            boolean isJson = option2value.get("format")!=null && "json".equals(option2value.get("format").toLowerCase());
            String output = option2value.get("output");
            
            // In JSON mode the buffer starts as the two characters "[\n"; the final length check
            // relies on that to tell whether any file entry was added.
            StringBuilder ret = new StringBuilder(isJson ? "[\n":"");
            
            ScriptExecutor sqlcl = (ScriptExecutor) ctx.getProperty("runner");
            try {
                List<String> files = Directory.visitor4Directory(path, new String[]{"sql","pkb","plb","pck"}, sqlcl);
                int i=0;
                int total = 0;
                for (String file : files) {
                	
                	// Checked before each file. On interruption the method returns at once, and
                	// the partial report is neither written to a file nor shown.
                	if (sqlcl.getInterrupted()) {
                		System.out.println("\nCancelled codescan");
                		return true;
                	}
                	
                    i++;
                    String msg = "scanned " + i + " files...";
                    // Progress goes to standard output with a carriage return, so each count
                    // overwrites the last on a console.
                    System.out.print(msg+"\r");
                    String code = null;
                    code = Service.readFile(file);
                    java.util.Set<Issue> report = scanner.report(code);
                    // Duplicates are filtered before counting, which is why the totals are
                    // reported as distinct warnings.
                    report = Issue.filterUnique(report);
                    total += report.size();
                    if (0 < report.size()) {
                        if (isJson) {                       
                            // Backslashes are escaped before quotes so the backslashes added for
                            // quotes are not doubled again; C:\a becomes C:\\a.
                            ret.append("{\"file\": \""+file.replace("\\", "\\\\").replace("\"", "\\\"")+"\", \"issues\": [\n");                            
                        }
                        else {
                            ret.append("***** " + file+"\n");
                            ret.append("*** "+report.size()+" distinct warnings\n");
                        }
                        int j = 0;
                        for (Issue iss : report) {
                            if (isJson) {                           
                                ret.append("     " + iss.toJson() + ",\n");
                            }
                            else {
                                ret.append(iss.toString()+"\n");
                            }
                            j++;
                        }
                        if (isJson) {
                            // Each issue line ends with ",\n" and the report is non-empty here, so
                            // deleting the character at length-2 drops the last comma and keeps
                            // the newline.
                            ret.deleteCharAt(ret.length()-2);//remove the last ,
                            ret.append("]},\n");
                        }
                    } 
                }
                // This summary goes to the context even when -output is given, and in JSON mode it
                // precedes the array.
                log_info(ctx, i + " files, " + total + " total distinct warnings\n");
            }
            catch (NullPointerException e) {
                // A NullPointerException is treated as a missing directory; the command still
                // emits whatever was gathered, in JSON an empty "[\n]\n".
                log_error(ctx, "Directory " + path + " does not exist\n");
            } catch (Exception e) {
                log_error(ctx, e.getMessage());
                return true;
            }
                
            if (isJson) {
                // A length above 2 means at least one "]},\n" entry exists, so its trailing comma
                // is removed; with no entries the output is just "[\n]\n".
                if (ret.length() > 2)
                    ret.deleteCharAt(ret.length()-2);//remove the last ,
                ret.append("]\n");
            }

            if (output!=null) {
                try {
                    // FileWriter replaces any existing file; write failures are reported through
                    // log_error.
                    try (BufferedWriter writer = new BufferedWriter(new FileWriter(output))) {
                        writer.write(ret.toString());
                    }
                }
                catch (Exception e) {
                    log_error(ctx, e.getMessage());
                }
            }
            else {
                log_info(ctx, ret.toString());
            }
            return true;
    }
    
    private void log_error(ScriptRunnerContext ctx, String msg) {
        try {
            ctx.write(msg);
        } catch (Throwable t) {
            // Any Throwable from the context write, not just exceptions, sends the message to the
            // logger at SEVERE instead.
            logger.log(Level.SEVERE, msg);
        }
    }
    
    private void log_info(ScriptRunnerContext ctx, String msg) {
        try {
            ctx.write(msg);
        } catch (Throwable t) {
            // Same fallback as log_error, but logged at INFO.
            logger.log(Level.INFO, msg);
        }
    }
}
