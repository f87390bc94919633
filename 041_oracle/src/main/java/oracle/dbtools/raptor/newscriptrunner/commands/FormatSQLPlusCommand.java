package oracle.dbtools.raptor.newscriptrunner.commands;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.MalformedURLException;
import java.nio.charset.Charset;
import java.sql.Connection;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.regex.PatternSyntaxException;

import oracle.dbtools.raptor.newscriptrunner.ArgumentQuoteException;
import oracle.dbtools.raptor.newscriptrunner.CommandListener;
import oracle.dbtools.raptor.newscriptrunner.IHelp;
import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerDbArb;
import oracle.dbtools.raptor.newscriptrunner.ScriptUtils;
import oracle.dbtools.raptor.proformatter.CodingStyleSQLOptionsBean;
import oracle.dbtools.raptor.proformatter.FormatHelper;
import oracle.dbtools.raptor.proformatter.ICodingStyleSQLOptions;
import oracle.dbtools.util.Logger;

/**
 * Executes the FORMAT command.
 */
public class FormatSQLPlusCommand extends CommandListener implements IHelp {

    @Override
    public String getCommand() {
        // The command word is also the key that getHelp passes to CommandsHelp.
        return "FORMAT"; //$NON-NLS-1$
    }

    @Override
    public String getHelp() {
        return CommandsHelp.getString(getCommand());
    }

    @Override
    public boolean isSqlPlus() {
        // Returning false marks FORMAT as a command that is not from SQL*Plus, so the HELP topic
        // list shows it with a star suffix, rendered in bold.
        return false;
    }

    @Override
    public boolean handleEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
        // The original text is split on whitespace, so args[0] is the command word and args[1] is
        // the subcommand; for example "format rules my.xml" gives three elements.
        String[] args = cmd.getSQLOrig().split("\\s+"); //$NON-NLS-1$
        String fileargs = null;
        try {
            // BUFFER and RULES are recognised only when the jline property is set; otherwise those
            // forms fall through to the FILE parsing below and usually end at the help text.
            if (ctx.getProperty("script.runner.jline") != null) { //$NON-NLS-1$
                // Handle explicit SQLPlus only commands
                if (args.length == 2 && args[1].toUpperCase().equals("BUFFER")) { //$NON-NLS-1$
                    // The whole buffer is taken as one string so the formatter sees complete
                    // statements rather than single lines.
                    String lines = ctx.getSQLPlusBuffer().getBufferSafe().getBuffer();
                    // The rules are whatever FORMAT RULES last stored in this context; the value
                    // is null if nothing has been stored under this key.
                    CodingStyleSQLOptionsBean codingRules = (CodingStyleSQLOptionsBean) ctx.getProperty("SQLFORMATRULES");
                    String formatted = ctx.getSQLPlusFormatter().format(codingRules, lines);
                    if (formatted != null) {
                        lines = formatted;
                        // Each formatted line becomes one buffer line, the old buffer content is
                        // replaced, and the new buffer is echoed back to the user.
                        String[] newBuffer = lines.split("\n");
                        ctx.getSQLPlusBuffer().getBufferSafe().resetBuffer(Arrays.asList(newBuffer));
                        ctx.write(ctx.getSQLPlusBuffer().getBufferSafe().list());
                        return true;
                    } else {
                        // A null result from the formatter leaves the buffer as it was.
                        ctx.write("Buffer not formatted\n");
                        return true;
                    }
                }
                if (args.length == 3 && args[1].toUpperCase().equals("RULES")) { //$NON-NLS-1$
                    // A relative rules path is resolved against the current CD directory.
                    String fname = ctx.prependCD(args[2]);
                    File f = new File(fname);
                    if (f.exists()) {
                        ICodingStyleSQLOptions codingRules = new CodingStyleSQLOptionsBean();
                        // The XML is loaded through a URL, which is why MalformedURLException is
                        // caught below; the new bean replaces any rules stored earlier.
                        FormatHelper.loadFromXML(codingRules, f.toURI().toURL());
                        ctx.putProperty("SQLFORMATRULES", codingRules);
                        ctx.write("Formatter rules loaded");
                        return true;                    
                    } else {
                        ctx.write(MessageFormat.format("File {0}cannot be opened.",fname ));
                        return true;
                    }
                }

            }                       
            // Handles the hyphen form on the first line: for "FORMAT - FILE a.sql b.sql", the
            // regex requires the hyphen straight after FORMAT, so the first hyphen is that one and
            // fileargs becomes "FILE a.sql b.sql".
            if (cmd.getSql().split("\n")[0].matches("^(?i)format\\s*-\\s+.*$")) { //$NON-NLS-1$
                fileargs = cmd.getSql().substring(cmd.getSql().indexOf("-") + 1).trim(); //$NON-NLS-1$
            } else if (cmd.getSql().replace("\r\n", " ").replace("\n", " ") //$NON-NLS-1$
                    .matches("^(?i)format\\s*file\\s+.*$")) { //$NON-NLS-1$
                // The offset comes from indexOf("F", 2) on the upper-cased text, which skips the F
                // of FORMAT at position 0 and finds the F of FILE. The offset is taken from the
                // text after the newline replacements, the same text that substring cuts.
                fileargs = cmd.getSql().replace("\r\n", " ").replace("\n", " ") //$NON-NLS-1$
                        .substring(cmd.getSql().replace("\r\n", " ").toUpperCase().indexOf("F", 2)).trim(); //$NON-NLS-1$
            }
            // Both forms have to leave text that starts with FILE. executeArgs splits it into
            // arguments and throws ArgumentQuoteException on bad quoting; exactly three arguments
            // (FILE, input, output) are accepted.
            if (fileargs != null) {
                if (fileargs.toUpperCase().startsWith("FILE")) { //$NON-NLS-1$
                    String[] arg = ScriptUtils.executeArgs(fileargs);
                    if (arg.length == 3) {
                        doWork(ctx, arg[1], arg[2]);
                    } else {
                        ctx.write(getHelp());
                    }
                } else {
                    ctx.write(getHelp());
                }
                // Once a FILE form is recognised, the command counts as handled whether the
                // formatting worked or the help text was shown.
                return true;
            }
        } catch (PatternSyntaxException e) {
            Logger.severe(getClass(), e.getLocalizedMessage(), e);
            return true;
        } catch (ArgumentQuoteException e) {
            Logger.severe(getClass(), e.getLocalizedMessage(), e);
            ctx.write(getHelp());
            return true;
        } catch (MalformedURLException e) {
            // A bad rules path lands here and then drops through to the help text below.
            e.printStackTrace();
        }
        // Reached when none of the recognised forms matched.
        ctx.write(getHelp());
        return true;

    }

    /**
     * The number of chars read per call in inputFileToOutputFile; it is static, so all instances
     * share it.
     */
    public static int CHUNKSIZE = 1000;

    /**
     * Always returns null. A directory source is walked when the target is a directory or does not
     * exist yet. Any other source, including a directory whose target is an existing plain file,
     * goes to inputFileToOutputFile; opening a directory as a stream fails, so that case reports
     * an error. A missing source or null path shows usage only.
     */
    protected Void doWork(final ScriptRunnerContext ctx, String infile, String outfile) {
        boolean usage = true;

        if (infile != null && outfile != null) {
            infile = putInDir(ctx, infile);
            outfile = putInDir(ctx, outfile);
        }
        File src;
        if (infile != null && outfile != null && (src = new File(infile)).exists()) {
            usage = false;
            boolean errors = false;
            if (src.isDirectory() && (new File(outfile).isDirectory() || !new File(outfile).exists())) {
                errors = (doDirectory(ctx, infile, outfile));
            } else {
                errors = (inputFileToOutputFile(ctx, infile, outfile));
            }
            // Usage is written after any per-file error messages already produced.
            if (errors) {
                usage(ctx);
            }
        }
        if (usage) {
            usage(ctx);
        }
        return null;
    }

    private void usage(final ScriptRunnerContext ctx) {
        ctx.write(getHelp());
    }

    /**
     * Mirrors the source tree under outfile and returns true if any entry failed. The loop goes on
     * after a failure, so every entry is still tried.
     */
    private boolean doDirectory(final ScriptRunnerContext ctx, final String infile, final String outfile) {
        boolean errors = false;
        // A plain file that is in the way is deleted. mkdir creates only the last level, so the
        // parent of outfile has to exist already.
        if (!new File(outfile).isDirectory()) {
            new File(outfile).delete();
            if (!new File(outfile).mkdir()) {
                errorOn(ctx, infile, outfile);
                return true;
            }
        }
        File[] files = new File(infile).listFiles();
        if (files != null) {
            for (File f : files) {
                int lastslash = f.getPath().lastIndexOf(File.separator);
                int colon = -1;
                // On Windows, a drive colon in the first few characters also counts as the name
                // boundary; for example "C:foo" has no separator, but its colon at 1 gives the
                // name "foo".
                if (System.getProperty("os.name").toLowerCase().indexOf("win") != -1) {
                    colon = f.getPath().lastIndexOf(":");

                }
                if (colon > lastslash && colon > 0 && colon < 4) {
                    lastslash = colon;
                }
                // Entries with no boundary, or ending in a separator, give no usable name, so they
                // are reported and skipped.
                if (lastslash == -1 || f.getPath().endsWith(File.separator)) {
                    errorOn(ctx, infile, outfile);
                    errors = true;
                    continue;
                }
                String outfileName = f.getPath();
                if (lastslash != -1) {
                    outfileName = f.getPath().substring(lastslash + 1);
                }
                if (f.isDirectory()) {
                    // Recursion keeps the relative name, so src/sub/x.sql ends up as
                    // out/sub/x.sql.
                    if (doDirectory(ctx, f.getPath(), outfile + File.separator + outfileName)) {
                        errors = true;
                    }
                } else {
                    if (inputFileToOutputFile(ctx, f.getPath(), outfile + File.separator + outfileName)) {
                        errors = true;
                    }
                }
            }
        }
        return errors;
    }

    private void errorOn(final ScriptRunnerContext ctx, final String infile, final String outfile) {
        ctx.write(ScriptRunnerDbArb.format("ERRORON", infile, outfile));
    }

    /**
     * Format one file infile and place the formatted file in
     * outfile. Return true if any errors
     * 
     * @param infile
     * @param outfile
     * @return true iff error
     */
    private boolean inputFileToOutputFile(final ScriptRunnerContext ctx, final String infile, final String outfile) {
        // Both streams are declared outside the try so that finally can close whichever ones were
        // opened.
        BufferedWriter bwriter = null;
        BufferedReader reader = null;
        try {
            if (infile == null || outfile == null || !new File(infile).exists()) {
                errorOn(ctx, infile, outfile);
                return true;
            }
            // The context encoding is used for both reading and writing; when it is null or empty,
            // the platform default charset is used for both.
            String encoding = ctx.getEncoding();
            if (encoding != null && !encoding.equals("")) { //$NON-NLS-1$
                Charset charset = Charset.forName(encoding);
                reader = new BufferedReader(
                    new InputStreamReader(new FileInputStream(infile), charset));
            } else {
                reader = new BufferedReader(
                    new InputStreamReader(new FileInputStream(infile)));
            }
            StringBuffer result = new StringBuffer(""); //$NON-NLS-1$
            char[] buffer = new char[CHUNKSIZE];
            int offset = 0;
            // Reads until read returns -1, appending only the count actually read in each chunk.
            while ((offset = reader.read(buffer, 0, CHUNKSIZE)) != -1) {
                result.append(buffer, 0, offset);
            }
            String sql = result.toString();
            CodingStyleSQLOptionsBean codingRules = (CodingStyleSQLOptionsBean) ctx.getProperty("SQLFORMATRULES");
            // A null result from the formatter produces the OUTPUTNULL message and counts as an
            // error.
            String formatted = ctx.getSQLPlusFormatter().format(codingRules, sql);
            if (formatted != null) {
                // the formatter may drop trailing newlines and spaces
                if (formatted.endsWith("\n")  && !formatted.endsWith("\n")) {
                    formatted = formatted + "\n";
                }
                // A trailing space in the source is restored if the formatter dropped it.
                if (sql.endsWith(" ")  && !formatted.endsWith(" ")) {
                    formatted = formatted + " ";
                }
                // The output always ends with a newline.
                if (!formatted.endsWith("\n")) {
                    formatted = formatted + "\n";
                }
                String sep = "\n";
                if (System.getProperty("os.name").toLowerCase().indexOf("win") != -1) {
                    sep = "\r\n";
                }
                // Every line ending becomes the platform one; on Windows, "a\nb\r\n" becomes
                // "a\r\nb\r\n".
                String outtxt = formatted.replaceAll("\r{0,1}\n", sep);

                // Any existing output file is removed before it is rewritten.
                new File(outfile).delete();
                if (encoding != null && !encoding.equals("")) { //$NON-NLS-1$
                    Charset charset = Charset.forName(encoding);
                    bwriter = new BufferedWriter(
                        new OutputStreamWriter(new FileOutputStream(outfile), charset));
                } else {
                    bwriter = new BufferedWriter(
                        new OutputStreamWriter(new FileOutputStream(outfile)));
                }
                bwriter.write(outtxt);
                // Closing here flushes the text before success is reported; finally closes it
                // again.
                bwriter.close();
                return false;
            }
            ctx.write(ScriptRunnerDbArb.format("OUTPUTNULL", outfile)); //$NON-NLS-1$
            return true;
        } catch (Exception e) {
            // Any failure logs the first stack frame, writes the ERRORON message with both paths,
            // and counts as an error.
            Logger.severe(getClass(), e.getStackTrace()[0].toString(), e);
            errorOn(ctx, infile, outfile);
            return true;
        } finally {
            // Close failures are ignored so that they cannot change the result already chosen.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {

                }
            }
            if (bwriter != null) {
                try {
                    bwriter.close();
                } catch (IOException e) {

                }
            }
        }
    }

    /**
     * Returns absolute paths unchanged: on Windows, a colon at positions 1 to 3 (for example
     * "C:\x"); elsewhere, a leading slash. Relative paths are prefixed with the cd_command
     * property, so cd "/tmp" with "a.sql" gives "/tmp/a.sql". Without that property the path is
     * returned as given.
     */
    public String putInDir(final ScriptRunnerContext ctx, final String file) {
        if (file == null) {
            return null;
        }
        int dosColon = file.indexOf(":");
        if (System.getProperty("os.name").toLowerCase().indexOf("win") != -1) {
            if (dosColon > 0 && dosColon < 4) {
                return file;
            }
        } else {
            if (file.startsWith("/")) {
                return file;
            }
        }
        String cdpath = (String) ctx.getProperty("script.runner.cd_command"); //$NON-NLS-1$
        if (cdpath == null) {
            return file;
        } else {
            if (cdpath.endsWith(File.separator)) {
                return cdpath + file;
            } else {
                return cdpath + File.separator + file;
            }
        }
    }

    /**
     * No work is needed before or after handleEvent.
     */
    @Override
    public void beginEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {

    }

    @Override
    public void endEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {

    }
}
