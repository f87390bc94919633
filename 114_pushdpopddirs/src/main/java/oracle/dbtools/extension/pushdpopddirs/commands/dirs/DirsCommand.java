/*
 * Implements the DIRS command, which prints or clears the directory stack held by the session's
 * DirectoryManager service. handleEvent accepts only lines whose first word is DIRS, parses them
 * against the flag-only grammar from createType, and passes the parsed result to handelOptions.
 * That method reads the three flags and either clears the stack or writes each entry in one of
 * three layouts. When the stack is empty it shows the current directory taken from the _PWD
 * variable instead. Help text is assembled from the same parser type, so the options shown in help
 * match the ones that are parsed.
 */
package oracle.dbtools.extension.pushdpopddirs.commands.dirs;

import java.sql.Connection;
import java.util.Deque;
import java.util.Optional;

import oracle.dbtools.extension.pushdpopddirs.service.DirectoryManager;
import oracle.dbtools.raptor.newscriptrunner.CommandListener;
import oracle.dbtools.raptor.newscriptrunner.IHelp;
import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.util.help.HelpPages;
import oracle.dbtools.raptor.newscriptrunner.util.help.HelpPagesBuilder;
import oracle.dbtools.raptor.newscriptrunner.util.parser.CommandPageAssemblers;
import oracle.dbtools.raptor.newscriptrunner.util.parser.Factory;
import oracle.dbtools.raptor.newscriptrunner.util.parser.Id;
import oracle.dbtools.raptor.newscriptrunner.util.parser.ParsedCommand;
import oracle.dbtools.raptor.newscriptrunner.util.parser.Parser;
import oracle.dbtools.raptor.newscriptrunner.util.parser.Type;

/**
 * Listener for DIRS; it keeps no state of its own, because the stack lives in the DirectoryManager
 * fetched from the context on each call.
 */
public class DirsCommand extends CommandListener implements IHelp {
    private final String DIRS_CMD = "DIRS";

    @Override
    public boolean handleEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
        // Returning false lets the host try other listeners; any other first word, such as DIRSX,
        // is not claimed here.
        if (!matches(cmd.getSql())) {
            return false;
        }
        Type type = getParserType();
        Parser parser = new Parser(type, ctx.getEnvironment());
        Optional<ParsedCommand> parsedCommand = parser.parse(cmd.getSql(), ctx::writeln);
        // Parse errors are written through ctx::writeln and yield an empty Optional, so nothing is
        // printed or cleared, but the line still counts as handled.
        parsedCommand.ifPresent(command -> handelOptions(command, ctx));
        return true;
    }

    private void handelOptions(ParsedCommand parsedCommand, ScriptRunnerContext ctx) {
        DirectoryManager directoryManager = ctx.getService(DirectoryManager.class);
        // -v prints a zero-based index before each entry, -p puts each entry on its own line, and
        // -c clears the stack.
        boolean isIndexesMustBePrinted = parsedCommand.isFlagSet(Symbol.V);
        boolean isShouldBeIndifferentLine = parsedCommand.isFlagSet(Symbol.P);
        boolean isStackShouldBeCleaned = parsedCommand.isFlagSet(Symbol.C);
        // -c takes precedence, so "dirs -c -v" clears the stack and prints nothing.
        if (isStackShouldBeCleaned) {
            directoryManager.clearDirectories();
            return;
        }
        Deque<String> directories = directoryManager.getDirectories();
        int dirSize = directories.size();
        // With no stacked entries, the session's _PWD value is printed so dirs still shows where
        // the session is.
        if (dirSize == 0) {
            ctx.writeln(ctx.getMap().get(ScriptRunnerContext.SqlplusVariable._PWD.toString()));
            return;
        }
        // The count is read before the loop because each pop removes one entry from the deque. The
        // loop then runs exactly once per entry, from the head.
        for (int i = 0; i < dirSize; i++) {
            String currentDir = directories.pop();
            // Any flag gives one line per entry. For entries a and b: no flags writes "a\tb\t", -p
            // writes "a\nb\n", and -v writes "0\ta\n1\tb\n". The final newline below is added in
            // every case.
            ctx.write((isIndexesMustBePrinted ? i + "\t" : "") + currentDir + (!isShouldBeIndifferentLine && !isIndexesMustBePrinted ? "\t" : "\n"));
        }
        ctx.write("\n");
    }

    @Override
    public Type createType() {
        // The grammar has no parameters, only the flags c, p and v, and handelOptions reads
        // exactly these through isFlagSet.
        return Factory.type(Symbol.DIRS)
                .add(Factory.option(Symbol.C).name("c").flag().build())
                .add(Factory.option(Symbol.P).name("p").flag().build())
                .add(Factory.option(Symbol.V).name("v").flag().build())
                .build();
    }

    /**
     * Ids that tie the grammar built in createType to the isFlagSet lookups.
     */
    public enum Symbol implements Id {
        DIRS,
        C,
        V,
        P,
        L
    }

    @Override
    public Type getParserType() {
        // A fresh Type is built on each call, so parsing and help always use the same definition.
        return createType();
    }

    @Override
    public void beginEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {

    }

    @Override
    public void endEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {

    }

    @Override
    public String getCommand() {
        return DIRS_CMD;
    }

    @Override
    public boolean isSqlPlus() {
        return false;
    }

    @Override
    public Optional<String> getHelp(ScriptRunnerContext ctx, String pagePath) {
        return createHelpPages(ctx, createType()).get(pagePath);
    }

    private HelpPages createHelpPages(ScriptRunnerContext ctx, Type type) {
        return new HelpPagesBuilder(ctx.getEnvironment())
                .addHelpContainerFor(this)
                .addPages(new CommandPageAssemblers(type))
                .build();
    }

    /**
     * Matching is case-insensitive and needs either the bare word or the word followed by a space,
     * so "dirs -v" matches and "dirs-v" does not.
     */
    private boolean matches(String line) {
        String trimmed = line.trim();
        if (trimmed.equalsIgnoreCase(DIRS_CMD)) return true;

        int firstSpace = trimmed.indexOf(" ");
        if (firstSpace > 0) {
            String firstWord = trimmed.substring(0, firstSpace);
            return firstWord.equalsIgnoreCase(DIRS_CMD);
        }
        return false;
    }
}
