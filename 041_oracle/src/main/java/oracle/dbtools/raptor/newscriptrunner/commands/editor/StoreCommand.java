/*
 * Implements the STORE command. The command is split into words, and the checks require the SET
 * keyword, a file name that is not itself a CREATE, REPLACE or APPEND keyword or abbreviation, and
 * an optional mode word; a wrong shape writes an SP2 error and usually the help text. For a valid
 * command the name is resolved against the current directory, the configured default suffix is
 * added when the name has no extension, and the name and mode ordinal go to the context's save,
 * whose reply is written back. handleEvent does all the work, the other hooks are empty, and every
 * path returns true.
 */
package oracle.dbtools.raptor.newscriptrunner.commands.editor;

import java.io.File;
import java.sql.Connection;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.dbtools.plusplus.FileSystem;
import oracle.dbtools.raptor.newscriptrunner.CommandListener;
import oracle.dbtools.raptor.newscriptrunner.IHelp;
import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.commands.CommandsHelp;

public class StoreCommand extends CommandListener implements IHelp {

    private static final String SET = "set"; //$NON-NLS-1$
    private static final String DOT = "."; //$NON-NLS-1$
    private static final String CMD = "save"; //$NON-NLS-1$

    private static final String HELP = "STORE {SET} file_name[.ext] [CRE[ATE] | REP[LACE] | APP[END]]\n";

    private static final String FILE = "file"; //$NON-NLS-1$

    /**
     * Matched case-insensitively; "cre" alone matches because the suffix group is optional, and
     * "create" matches as well.
     */
    private static final String CREATE_PATTERN = "(?i:cre(?:ate)?)";
    private static final String APPEND_PATTERN = "(?i:app(?:end)?)";
    private static final String REPLACE_PATTERN = "(?i:rep(?:lace)?)";

    /**
     * A file name is reserved when it matches one of these patterns in full, so a name such as
     * "myreport" is not reserved.
     */
    private static final String FILENAME_PATTERN = CREATE_PATTERN + "|" + APPEND_PATTERN + "|" +
        REPLACE_PATTERN;

    @Override
    public void beginEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
    }

    @Override
    public void endEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
    }

    @Override
    public boolean handleEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
        // After trimming, the split on runs of whitespace makes the word count decide the form: 1
        // is bare STORE, 2 lacks a file name, 3 is STORE SET name, 4 adds a mode word, and
        // anything longer is illegal.
        String tokens[] = cmd.getSql().trim().split("\\s+");
        String filename = null;
        // Stays UNKNOWN for the three-word form, so save receives the UNKNOWN ordinal when no mode
        // word is given.
        FileSystem.State mode = FileSystem.State.UNKNOWN; //default
        switch (tokens.length) {
          case 1: // store
            writeMissingSet(ctx);
            writeHelp(ctx);
            return true;
          case 2: // store set
            // With exactly two words, a case-insensitive SET means only the file name is missing;
            // any other second word means SET itself is missing.
            if (tokens[1].toLowerCase().equals(SET))
            {
                ctx.write("SP2-0556: Invalid file name.\n");
                writeHelp(ctx);
            }
            else
            {
                // must be set after store
                writeMissingSet(ctx);
                writeHelp(ctx);
            }
            return true;
          case 3: // store set MyTable
            // check missing set
            if (!tokens[1].toLowerCase().equals(SET))
            {
                writeMissingSet(ctx);
                writeHelp(ctx);
                return true;
            }
            // check store a file called cre[ate] etc
            if (isReservedName(tokens[2]))
            {
                // Reached for a bare keyword such as "rep" or "Create". The check runs on the raw
                // word before prependCD, so a path such as "out/rep" does not match in full and is
                // accepted.
                writeReserved(ctx);
                return true;
            }

            filename = ctx.prependCD(tokens[2]);
            break;
          case 4: // store set MyTable a[ppend]
            // let us do the validation
            // check missing set
            if (!tokens[1].toLowerCase().equals(SET))
            {
                writeMissingSet(ctx);
                writeHelp(ctx);
                return true;
            }

            // check store command can only be CRE|APP|REP
            if (!isReservedName(tokens[3]))
            {
                // Reached when the fourth word is not a full keyword match, e.g. "appe", which
                // none of the patterns accepts in full.
                writeIllegalStoreCommand(ctx);
                writeHelp(ctx);
                return true;
            }

            // check store file named rep|app|cre
            if (isReservedName(tokens[2]))
            {
                writeReserved(ctx);
                return true;
            }

            // By this point tokens[3] fully matches one keyword, so getMode returns CREATE, APPEND
            // or REPLACE and never UNKNOWN here.
            filename = ctx.prependCD(tokens[2]);
            // set the mode as well
            mode = getMode(tokens[3]);
            break;
          default:
            // store set MyTable APPEND A
            writeIllegalStoreCommand(ctx);
            writeHelp(ctx);
            return true;
        }

        // add the default suffix when the file name has none
        if (new File(filename).getName().lastIndexOf(DOT) == -1)
        {
            // Only the last path component is tested for a dot. With suffix "sql", "dir.v1/emp"
            // becomes "dir.v1/emp.sql" and "emp.txt" is left unchanged; an empty suffix property
            // adds nothing.
            String suffix= (String) ctx.getProperty("script.runner.file.suffix");
            if (!ctx.getProperty("script.runner.file.suffix").equals(""))
            {
                filename += DOT + ctx.getProperty("script.runner.file.suffix");
            }
        }

        // The mode travels as its enum ordinal, and the text returned by save is written to the
        // output unchanged.
        ctx.write(ctx.save(filename, mode.ordinal()));

        return true;
    }

    /**
     * Tests the keywords in CREATE, APPEND, REPLACE order with find(), so a match anywhere in the
     * argument is enough. handleEvent passes only words that isReservedName has already accepted
     * in full.
     */
    private FileSystem.State getMode(String argument)
    {
        {
            Matcher m = Pattern.compile(CREATE_PATTERN).matcher(argument);
            if (m != null && m.find())
            {
                return FileSystem.State.CREATE;
            }
        }
        {
            Matcher m = Pattern.compile(APPEND_PATTERN).matcher(argument);
            if (m != null && m.find())
            {
                return FileSystem.State.APPEND;
            }
        }
        {
            Matcher m = Pattern.compile(REPLACE_PATTERN).matcher(argument);
            if (m != null && m.find())
            {
                return FileSystem.State.REPLACE;
            }
        }

        return FileSystem.State.UNKNOWN;
    }

    private void writeIllegalStoreCommand(ScriptRunnerContext ctx) {
      ctx.write("SP2-0603: Illegal STORE command\n");
    }

    private void writeReserved(ScriptRunnerContext ctx) {
      ctx.write("SP2-0108: The filenames CREATE, REPLACE, APPEND, FILE, and abbreviations may not be used.\n");

    }

    /**
     * The whole name must match one of the three keyword patterns, ignoring case, so "Cre" and
     * "replace" are reserved but "repl" is not.
     */
    private boolean isReservedName(String name)
    {
        {
            Matcher m = Pattern.compile(FILENAME_PATTERN).matcher(name);
            if (m != null && m.matches())
            {
                return true;
            }
        }

        return false;

    }

    private void writeMissingSet(ScriptRunnerContext ctx) {
      ctx.write("SP2-0088: missing SET keyword\n");
    }


    private void writeHelp(ScriptRunnerContext ctx) {
      ctx.write(getHelp());
    }

    @Override
    public boolean isSqlPlus() {
        return true;
    }

    @Override
    public String getCommand() {
        return "STORE";
    }

    /**
     * Help text is looked up by the command word STORE.
     */
    @Override
    public String getHelp() {
        return CommandsHelp.getString(getCommand());
    }

}
