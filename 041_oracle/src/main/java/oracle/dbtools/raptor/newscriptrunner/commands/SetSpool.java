/*
 * Implements the SPOOL command. It parses a file name and an optional CREATE, REPLACE or APPEND
 * mode, resolves the name against the running script's folder or the settings folder, and opens a
 * stream that joins the context's main output. The open spool lives in the context property
 * "Spool.out.buffer", which every writer, stopper and status display here reads. Opening a new
 * spool stops the old one first, so only one is open. While echo is off at top level, command text
 * is written to the spool alone. The spool is closed when a top-level script ends.
 */
package oracle.dbtools.raptor.newscriptrunner.commands;

import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;
import java.net.URL;
import java.sql.Connection;
import java.text.MessageFormat;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.dbtools.raptor.newscriptrunner.ArgumentQuoteException;
import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.SQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.ScriptUtils;
import oracle.dbtools.raptor.newscriptrunner.WrapBufferOutputStreamToWriter;
import oracle.dbtools.raptor.newscriptrunner.WrapListenBufferOutputStream;

public class SetSpool extends AForAllStmtsCommand {

    private static final SQLCommand.StmtSubType m_cmdStmtSubType = SQLCommand.StmtSubType.G_S_SPOOL;
    /**
     * Message carried by the IOException raised when CREATE meets an existing file, so the catch
     * in initFile can tell that case from other failures and name the file.
     */
    public static String fileExists = "FILE_EXISTS";

    public SetSpool() {
        super(m_cmdStmtSubType);
    }
    
    @Override
    protected void doBeginWatcher(Connection conn, ScriptRunnerContext ctx,
            ISQLCommand cmd) {
        // With echo off the screen doesn't show the command, but the spool copy still records it:
        // the prompt plus the original text, written only to the spool.
        if (!ctx.isEchoOn() && ctx.getTopLevel()) {
            writeToExisting(ctx.getPrompt() + cmd.getSQLOrig(), ctx);
            // Appends ";" after SQL and a newline plus "/" after PL/SQL, so the spooled statement
            // reads as it would be run, then ends the line.
            if (cmd.getStmtType().equals(SQLCommand.StmtType.G_C_SQL))
                writeToExisting(";", ctx);
            else if (cmd.getStmtType().equals(SQLCommand.StmtType.G_C_PLSQL))
                writeToExisting("\n/", ctx);
            writeToExisting("\n", ctx);
        }
        // For a SPOOL command while a spool is open, writeToMain names the current file and the
        // blank lines go only to the spool.
        if(cmd.getStmtSubType() == SQLCommand.StmtSubType.G_S_SPOOL) {
            WrapListenBufferOutputStream spoolOut = (WrapListenBufferOutputStream)ctx.getProperty("Spool.out.buffer");
            if(spoolOut!= null) {
                writeToMain(MessageFormat.format(Messages.getString("SetSpool.filedisplay"), spoolOut.getFileOutput().getAbsolutePath()), ctx);
                writeToExisting("\n\n", ctx);
            }
        }
    }
    
    @Override
    protected boolean doHandleCmd(Connection conn, ScriptRunnerContext ctx,
            ISQLCommand cmd) {
        // Same echo-off copy as doBeginWatcher, but without a terminator, for the SPOOL command
        // itself.
        if (!ctx.isEchoOn() && ctx.getTopLevel()) {
            writeToExisting(ctx.getPrompt() + cmd.getSQLOrig(), ctx);
            writeToExisting("\n", ctx);
        }
        // Stays true unless parsing yields a file name or a quote error was already reported; when
        // true it triggers the generic invalid-file-name line at the end.
        boolean isInvalidFileName = true;
        if((Boolean)cmd.getProperty("prop_status_boolean")!=null && (Boolean)cmd.getProperty("prop_status_boolean")==true) {
            if(cmd.getProperty("prop_file_string")!=null) {
                // Drops everything up to and including the first word beginning "spo" and the
                // spaces after it, then expands environment variables: "spool $HOME/out.txt
                // append" becomes "/home/u/out.txt append" when HOME is /home/u.
                String spoolValue = expandVariables(cmd.getSql().trim().replaceAll("^.*?[sS][pP][oO][^\\s]*\\s+", "").trim() );
                
                String filenameStr = null;
                try {
                    String[] va = spoolValue.split("\\s+");
                    if(va!=null && va.length>0) {
                        // Checked on a plain whitespace split before quotes are parsed. A mode
                        // keyword in first place means the file name was left out, so the short
                        // usage SP2-0769 is shown and nothing is opened.
                        String firstWord = va[0];
                        if(firstWord.equalsIgnoreCase("CRE") || firstWord.equalsIgnoreCase("CREA") || firstWord.equalsIgnoreCase("CREAT") || firstWord.equalsIgnoreCase("CREATE")
                            || firstWord.equalsIgnoreCase("REP") || firstWord.equalsIgnoreCase("REPL") || firstWord.equalsIgnoreCase("REPLA") || firstWord.equalsIgnoreCase("REPLACE")
                            || firstWord.equalsIgnoreCase("APP") || firstWord.equalsIgnoreCase("APPE") || firstWord.equalsIgnoreCase("APPEN") || firstWord.equalsIgnoreCase("APPEND")) {
                            isInvalidFileName = true;
                            writeToMain(Messages.getString("SetSpool.filenamebad") +"\n", ctx);
                            usage(ctx, false, true);
                            return true;
                        }
                    }
                    
                    // The catch below reports a quote error raised by this parse. A null result
                    // leaves isInvalidFileName true, so only the invalid-file-name line is
                    // printed.
                    String[] vo = ScriptUtils.executeArgs(spoolValue);
                    if(vo!=null) {
                        String v = vo[0];
                        isInvalidFileName = false;
                        // More than two arguments, or a second one that is not a mode
                        // abbreviation, gives the full illegal-command error SP2-0768; for example
                        // "spool a.txt b.txt" fails here.
                        if(vo.length>2 || (vo.length > 1 && !(vo[1].equalsIgnoreCase("CRE") || vo[1].equalsIgnoreCase("CREA") || vo[1].equalsIgnoreCase("CREAT") || vo[1].equalsIgnoreCase("CREATE")
                                || vo[1].equalsIgnoreCase("REP") || vo[1].equalsIgnoreCase("REPL") || vo[1].equalsIgnoreCase("REPLA") || vo[1].equalsIgnoreCase("REPLACE")
                                || vo[1].equalsIgnoreCase("APP") || vo[1].equalsIgnoreCase("APPE") || vo[1].equalsIgnoreCase("APPEN") || vo[1].equalsIgnoreCase("APPEND")))) {
                            usage(ctx, true, false);
                        } else {
                            // Mode letter passed to initFile: R (replace, the default when no mode
                            // is given), C (create, fails if the file exists) or A (append).
                            String append = "R";
                            if(vo.length>1) {
                                if(vo[1].equalsIgnoreCase("CRE") || vo[1].equalsIgnoreCase("CREA") || vo[1].equalsIgnoreCase("CREAT") || vo[1].equalsIgnoreCase("CREATE")) {
                                    append = "C";
                                } else if(vo[1].equalsIgnoreCase("APP") || vo[1].equalsIgnoreCase("APPE") || vo[1].equalsIgnoreCase("APPEN") || vo[1].equalsIgnoreCase("APPEND")) {
                                    append = "A";
                                }
                            }
                            // OUT closes any open spool and then says printing is not supported,
                            // instead of opening a file named out.
                            if(v.equalsIgnoreCase("out")) {
                                stopSpool(ctx);
                                writeToMain(Messages.getString("SetSpool.printingnotsupported")+"\n", ctx);
                            }
                            else
                                initFile(v, ctx, cmd, append);
                        }
                    }
                } catch (ArgumentQuoteException e) {
                    // The message names the missing quote: a double quote when the value starts
                    // with one and is longer than one character, otherwise a single quote.
                    String quote = "'";
                    if(spoolValue.length()>1 && spoolValue.substring(0, 1).equals("\"")) {
                        quote = "\"";
                    }
                    writeToMain(MessageFormat.format(Messages.getString("SetSpool.missingquote"), spoolValue, quote)+"\n", ctx);
                    writeToMain(Messages.getString("SetSpool.cannotcreate")+"\n", ctx);
                    // Cleared so the quote error is not followed by the invalid-file-name line.
                    isInvalidFileName = false;
                }
                if(isInvalidFileName)
                    writeToMain(Messages.getString("SetSpool.invalidfilename")+"\n", ctx);
                return true;
            } else if(cmd.getStmtSubType() == SQLCommand.StmtSubType.G_S_SPOOL && cmd.getSql().trim().toLowerCase().equals("spool")) {
                spoolKeyword(ctx);
                return true;
            } else {
                // Any other text opens a file literally named spool in REPLACE mode; initFile adds
                // the .lst suffix because the name has no dot.
                initFile("spool", ctx, cmd, "R");
                return true;
            }
        } else if(cmd.getStmtSubType() == SQLCommand.StmtSubType.G_S_SPOOL && cmd.getSql().trim().toLowerCase().matches("spo(o|ol)?")) {
            // SPO[OL] alone, as the command table files spo, spoo and spool, shows the state
            spoolKeyword(ctx);
            return true;
        } else if(cmd.getSql().trim().split(" ").length > 2) {
            // invalid command.
            usage(ctx, true, false);
            return true;
        } else if(cmd.getSql().trim().split(" ").length == 2) {
            stopSpool(ctx);
            return true;
        }
        // Fewer than two tokens ends here; every path reports the command as handled.
        return true;
    }

    /**
     * error takes precedence: true prints SP2-0768 with the full usage, otherwise usage alone
     * prints SP2-0769, and both false prints nothing.
     */
    private void usage(ScriptRunnerContext ctx, boolean error, boolean usage) {
        if(error) {
            ctx.write("SP2-0768: Illegal SPOOL command" + "\n"
                    + "Usage: SPO[OL] { < file> | OFF | OUT }" + "\n"
                    + "where < file> is file_name[.ext] [CRE[ATE]|REP[LACE]|APP[END]]" + "\n");
        } else if(usage) {
            ctx.write("SP2-0769: Usage: SPO[OL] { < file> | OFF | OUT }" + "\n"
                    + "where < file> is file_name[.ext] [CRE[ATE]|REP[LACE]|APP[END]]" + "\n");
        }
    }

    
    /**
     * Status display: the absolute path of the open spool file, or the not-spooling message when
     * the property is empty, followed by a blank line.
     */
    private void spoolKeyword(ScriptRunnerContext ctx) {
        WrapListenBufferOutputStream spoolOut = (WrapListenBufferOutputStream)ctx.getProperty("Spool.out.buffer");
        if(spoolOut!= null) {
            writeToMain(MessageFormat.format(Messages.getString("SetSpool.filedisplay"), spoolOut.getFileOutput().getAbsolutePath()), ctx);
        } else {
            writeToMain(Messages.getString("SetSpool.2"), ctx);
        }
        writeToMain("\n\n", ctx);
    }
    
    /**
     * Writes to the context's main output as UTF-8 bytes. With no output stream the message is
     * dropped, and write failures are only logged.
     */
    public void writeToMain(String msg, ScriptRunnerContext ctx) {
        WrapListenBufferOutputStream out =  ctx.getOutputStream();
        if(out != null) {
            try {
                out.write(msg.getBytes("UTF8"));
            } 
            catch (UnsupportedEncodingException e) {
               Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
            } 
            catch (IOException e) {
                Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
            }
        }
    }
    
    /**
     * Static counterpart that writes only into the open spool stream, so text reaches the file
     * without appearing on screen; it does nothing when no spool is open.
     */
    public static void writeToExisting(String msg, ScriptRunnerContext ctx) {
        WrapListenBufferOutputStream out = (WrapListenBufferOutputStream)ctx.getProperty("Spool.out.buffer");
        if(out != null) {
            try {
                out.write(msg.getBytes("UTF8"));
            } 
            catch (UnsupportedEncodingException e) {
               Logger.getLogger("SetSpool").log(Level.WARNING, e.getStackTrace()[0].toString(), e);
            } 
            catch (IOException e) {
                Logger.getLogger("SetSpool").log(Level.WARNING, e.getStackTrace()[0].toString(), e);
            }
        }
    }
    
    /**
     * Outside Windows it expands ${NAME} and $NAME for each environment variable; on Windows it
     * expands %NAME% ignoring case. A string without "$" or "%" returns unchanged without scanning
     * the environment.
     */
    public String expandVariables(String str) {
        if (!(System.getProperty("os.name").toLowerCase().indexOf("win") != -1)) {
            if(str.indexOf("$") == -1) {
                return str;
            }

            String[] environVarsArr = System.getenv().keySet().toArray(new String[System.getenv().keySet().size()]);
            
            for(String var: environVarsArr) {
                // Replaces the braced form first, then $NAME at the very end, then $NAME followed
                // by a character that cannot continue a name, which is kept: with X=1, "$X/a"
                // becomes "1/a", but "$XY" is left for a variable named XY.
                str=str.replaceAll("\\$\\{" + Pattern.quote(var) + "\\}", Matcher.quoteReplacement(System.getenv(var)));
                str=str.replaceAll("\\$" + Pattern.quote(var) + "$", Matcher.quoteReplacement(System.getenv(var)));
                str=str.replaceAll("\\$" + Pattern.quote(var) + "([^\\p{Alnum}_])", Matcher.quoteReplacement(System.getenv(var)) + "$1");
                
            }
        }
        else {
            if(str.indexOf("%") == -1) {
                return str;
            }

            String[] environVarsArr = System.getenv().keySet().toArray(new String[System.getenv().keySet().size()]);

            for(String var: environVarsArr) {
                // Case-insensitive match on the whole quoted %NAME%, so "%path%" expands PATH; the
                // value is inserted literally.
                str=str.replaceAll("(?i)" + Pattern.quote("%" +var + "%"), Matcher.quoteReplacement(System.getenv(var)));
                
            }        }
        return str;
    }

    /**
     * Resolves the spool file name and opens it through createNewSpoolOut. On any IOException it
     * prints either the file-exists or the invalid-name message and lets ScriptUtils.doWhenever
     * act on the failure.
     */
    public void initFile(String v, ScriptRunnerContext ctx, ISQLCommand cmd, String append) {
        boolean useCD = false;
        String filename = "";
        // The name returned by ctx.prependCD is what every later step tests and resolves.
        String v_orig = ctx.prependCD(v);
        boolean isFileExists = false;
        try {
            // Relative means not starting with / or \ and not a drive form such as "C:x" (second
            // character ':' in a name longer than two characters).
            if (!v_orig.startsWith("/") && !v_orig.startsWith("\\") && !(v_orig.length() > 2 && v_orig.charAt(1) == ':')) {
                URL nodeUrl = (URL) ctx.getProperty("script.runner.node.url");
                // A relative name is first tried beside the running script when the script came
                // from a file URL; a URI that won't convert falls back to the URL's path.
                if(nodeUrl !=null && nodeUrl.getProtocol().equalsIgnoreCase("file")) {
                    FileOutputStream fos = null;
                    try {
                        fos = null;
                        File f = null;
                        try {
                            f = new File(nodeUrl.toURI());
                        } catch(URISyntaxException ue) {
                            f = new File(nodeUrl.getPath());
                        }
                        // Scripts directly in java.io.tmpdir are skipped, so the name resolves
                        // against the settings folder instead.
                        if(!f.getParent().equals(System.getProperty("java.io.tmpdir"))) {
                            String fn = f.getParent()+File.separator+v_orig;
                            // The path is tried with backslashes and kept that way only if its
                            // parent exists; otherwise all separators become forward slashes.
                            fn = fn.replace('/', '\\');
                            boolean e = doesParentExist(fn);
                            if(!e) {
                                fn = fn.replace('\\', '/');
                            }
                            // Adds .LST on Windows or .lst elsewhere when the last path element
                            // has no dot: "report" becomes "report.lst", but "report.txt" is kept.
                            boolean addLst = addDotLst(fn);
                            if(addLst) {
                                if(System.getProperty("os.name").startsWith("Windows")) {
                                    fn=fn+".LST";
                                } else {
                                    fn=fn+".lst";
                                }
                            }
                            // The flag is set before throwing because the catch below swallows
                            // every exception, and the check after it must raise the CREATE
                            // conflict again.
                            if(append.equals("C") && new File(fn).exists()) {
                                filename = fn;
                                isFileExists = true;
                                throw new IOException(fileExists);
                            }
                            // Creating the file and testing canWrite proves the folder is
                            // writable. Any failure here is swallowed, and the name falls back to
                            // the settings folder.
                            new File(fn).createNewFile();
                            if(!new File(fn).canWrite()) {
                                throw new IOException();
                            }
                            filename = fn;
                            useCD =true;
                        }
                    } catch(Exception e) {
                        
                    } finally {
                        if(fos!=null) {
                            try {
                                fos.close();
                            } catch (Exception e) {
                                
                            }
                        }
                    }
                    
                }
                // Without a usable script folder, the relative name goes under
                // ctx.getSettingsDir(), unless the CREATE conflict found above must be reported.
                if(!useCD) {
                    if(isFileExists) {
                        throw new IOException(fileExists);
                    }
                    String cds = ctx.getSettingsDir();
                    filename = cds+File.separator+v_orig;
                }
            } else {
                filename = v_orig;
            }
            // check if directory is valid, else treat as filename
            filename = filename.replace('/', '\\');
            // The same separator and suffix steps run for every path. A name already resolved
            // beside the script has its suffix, so addDotLst finds the dot and nothing is added
            // twice.
            boolean e = doesParentExist(filename);
            if(!e) {
                filename = filename.replace('\\', '/');
            }
            boolean addLst = addDotLst(filename);
            if(addLst) {
                if(System.getProperty("os.name").startsWith("Windows")) {
                    filename=filename+".LST";
                } else {
                    filename=filename+".lst";
                }
            }
                
            
            // useCD tells createNewSpoolOut whether the CREATE check was already done.
            createNewSpoolOut(filename, ctx, useCD, append);
        } catch(IOException e) {
            // The marker message separates the CREATE conflict, reported with filename as resolved
            // so far, from all other failures.
            if(e.getMessage() !=null && e.getMessage().equals(fileExists)) {
                writeToMain(MessageFormat.format(Messages.getString("SetSpool.fileExists")+"\n", filename), ctx);
            } else {
                writeToMain(Messages.getString("SetSpool.invalidfilename")+"\n", ctx);
            }
            // Lets ScriptUtils.doWhenever act on the failure, with the current connection.
            ScriptUtils.doWhenever(ctx, cmd, ctx.getCurrentConnection(), false);
        }
    }

    /**
     * Flushes the spool and detaches it from the main output before closing it, so no later write
     * reaches a closed stream, then clears the property. Without an open spool it prints "not
     * spooling currently".
     */
    public void stopSpool(ScriptRunnerContext ctx) {
        WrapListenBufferOutputStream spoolOut = (WrapListenBufferOutputStream)ctx.getProperty("Spool.out.buffer");
        if(spoolOut!=null) {
            try {
                spoolOut.flush();
            } catch (IOException e1) {
                Logger.getLogger(getClass().getName()).log(Level.WARNING, e1.getStackTrace()[0].toString(), e1);
            }
            ctx.getOutputStream().removeFromList(spoolOut);
            try {
                spoolOut.flush();
                spoolOut.close();
            } catch(IOException e) {
                Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
            }
            // An empty property is what the status display, writeToExisting and endScript test to
            // see that no spool is open.
            ctx.putProperty("Spool.out.buffer", null);
        } else {
            ctx.write("not spooling currently\n");
        }
    }


    /**
     * Builds the spool chain: file stream, optional filter, writer in the context encoding, the
     * terminator-aware wrapper, a buffer, and the listening stream that is stored in the property
     * and added to the main output's list.
     */
    private void createNewSpoolOut(String v, ScriptRunnerContext ctx, boolean useCD, String append) throws IOException {
        // The CREATE check for names not checked in initFile; useCD true means it was done there.
        if(!useCD && append.equals("C") && (new File(v)).exists() ) {
            throw new IOException(fileExists);
        }
        // Only APPEND opens in append mode; REPLACE truncates an existing file.
        boolean app = false;
        if(append.equals("A")) {
            app = true;
        }
        (new File(v)).createNewFile();
        String encoding = ctx.getEncoding();
        FileOutputStream fos = null;
        // The wrapper is built without a stream and gets its writer once the file is open.
        WrapBufferOutputStreamToWriter out = new WrapBufferOutputStreamToWriter((BufferedOutputStream) null);
        out.setTerminator(ctx.getStringTerminator());
        // the open spool is closed before the file is opened: it may be the same file, which the
        // old stream's last bytes, written after the new one truncated it, filled with NULs
        WrapListenBufferOutputStream spoolOut = (WrapListenBufferOutputStream)ctx.getProperty("Spool.out.buffer");
        if(spoolOut !=null ) {
            stopSpool(ctx);
            ctx.putProperty("Spool.out.buffer", null);
        }
        fos = new FileOutputStream(v, app);
        // the program's filter (the command line's takes out the terminal's escape sequences)
        java.io.OutputStream file = ctx.getSpoolFilterProvider() == null ? fos
                : ctx.getSpoolFilterProvider().getFilterOutputStream(ctx, fos);
        // An unknown encoding name throws UnsupportedEncodingException, an IOException that
        // initFile reports as an invalid file name.
        out.setOut(new BufferedWriter(new OutputStreamWriter(file, encoding)));
        WrapListenBufferOutputStream wlfingItm = new WrapListenBufferOutputStream(new BufferedOutputStream(out), ctx);
       
        wlfingItm.setFileOutput(new File(v));
        wlfingItm.setRemoveForcePrint(true);
        ctx.putProperty("Spool.out.buffer", wlfingItm);
        // Registered in the main output's list, the same list stopSpool removes it from.
        ctx.getOutputStream().addToList(wlfingItm);
    }

    /**
     * True if the folder part up to the last / or \ exists; a name with no separator returns
     * false. For "/tmp/out" the tested path is "/tmp/", separator kept; for a name ending in a
     * separator the trailing one is dropped.
     */
    private boolean doesParentExist(String v) {
        int lastIndexSlash = v.lastIndexOf("/");
        int lastIndexBack = v.lastIndexOf("\\");
        if(lastIndexSlash >lastIndexBack) {
            lastIndexBack= lastIndexSlash;
        }
        if(lastIndexBack==-1) {
            return false;
        }

        if(!v.endsWith("/") && !v.endsWith("\\")) {
            lastIndexBack++;
        }
        File parFile = new File(v.substring(0, lastIndexBack));
        return parFile.exists();
    }

    /**
     * Decides the .lst suffix: never for the listed device names in either separator form,
     * otherwise only when no dot follows the last separator; "a.b/report" gets it because its dot
     * lies in a folder name.
     */
    private boolean addDotLst(String v) {
        if(v.equals("/dev/null") || v.equals("\\dev\\null") || v.equals("/dev/stderr") || v.equals("\\dev\\stderr") ||
                v.equals("/dev/stdout") || v.equals("\\dev\\stdout") || v.equals("/dev/error") || v.equals("\\dev\\error")) {
            return false;
        }
        int lastIndexSlash = v.lastIndexOf("/");
        int lastIndexBack = v.lastIndexOf("\\");
        int lastIndexDot = v.lastIndexOf(".");
        int lastIndex=lastIndexBack;
        if(lastIndexSlash >lastIndexBack) {
            lastIndex= lastIndexSlash;
        }
        if(lastIndexDot>lastIndex)
            return false;
        return true;
    }

    @Override
    public void endScript(Connection conn, ScriptRunnerContext ctx) {
        super.endScript(conn, ctx);
        // At the end of a top-level script an open spool is closed and the command marked off, so
        // spooling stops with the script.
        if(ctx.getTopLevel() && ctx.getProperty(ScriptRunnerContext.SPOOLOUTBUFFER) != null) {
            stopSpool(ctx);
            setCmdOn(false);
        }
    }

}
