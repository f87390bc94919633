/*
 * Implements the POPD command on the session's DirectoryManager stack. A leading "-n" argument is
 * first rewritten to "_n" so the parser treats it as a plain parameter; the command is then parsed
 * into an optional NAV value. Without NAV, the entry below the top is checked for read and execute
 * access, and only if access is allowed is the stack popped, the session moved to the new current
 * directory and the stack printed. With NAV, handleCommandWithParams sends "+n" to popPlus and
 * "_n" to popMinest. Every failure path writes a message instead of throwing, and any line
 * starting with POPD counts as handled.
 */
package oracle.dbtools.extension.pushdpopddirs.commands.popd;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.util.Deque;
import java.util.Optional;

import oracle.dbtools.extension.pushdpopddirs.service.DirectoryManager;
import oracle.dbtools.extension.pushdpopddirs.utils.FileUtils;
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

public class PopdCommand extends CommandListener implements IHelp {
    private final String POPD_CMD = "POPD";

    @Override
    public boolean handleEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
        if (!matches(cmd.getSql())) {
            return false;
        }
        // This must run before parsing, and it also stores the rewritten text back into cmd with
        // setSql.
        String command = handleMinusCase(cmd);
        Type type = getParserType();
        Parser parser = new Parser(type, ctx.getEnvironment());
        Optional<ParsedCommand> parsedCommand = parser.parse(command, ctx::writeln);
        if (parsedCommand.isPresent()) {
            // NAV is the single optional parameter, so it is null for a bare "popd".
            String navParameter = (String) parsedCommand.get().getParameterValue(Symbol.NAV);
            DirectoryManager directoryManager = ctx.getService(DirectoryManager.class);
            try {
                if (navParameter == null) {
                    // Peek the next directory from the stack
                    Deque<String> below = directoryManager.getDirectories();
                    // The head is dropped, so peek gives the second entry, which is the directory
                    // popd would move to. With one entry or none, nextDir is null and the
                    // stack-empty message is shown.
                    below.poll();
                    String nextDir = below.peek();
                    if (nextDir == null) {
                        ctx.writeln("popd: directory stack empty");
                        return true;
                    }
                    // The stack is changed only after the permission check passes, so a denied
                    // target leaves the stack as it was.
                    if (checkDirectoryPermissions(ctx,nextDir)) {
                        // If permissions are granted, remove it from the stack and change to the current directory
                        directoryManager.popDirectory();
                        FileUtils.changeDirectory(ctx, directoryManager.getCurrentDirectory());
                    // The stack is printed only after a successful pop and directory change.
                    directoryManager.printDirectories(ctx, directoryManager.getDirectories());
                    } else {
                        // If not, report that the directory cannot be reached
                        ctx.writeln("popd: Cannot navigate to " + nextDir);
                    }

                } else {
                    handleCommandWithParams(navParameter, directoryManager, ctx);
                }
            } catch (IOException e) {
                // An IOException from the directory change or the stack printing is reported by
                // its message, and the command is still treated as handled.
                ctx.writeln(e.getMessage());
            }
        }
        return true;
    }

    /**
     * Expects NAV as a sign character followed by digits, for example "+2", or "_1" after
     * handleMinusCase rewrote "-1".
     */
    private void handleCommandWithParams(String navParameter, DirectoryManager directoryManager, ScriptRunnerContext ctx) {
        // The first character picks the operation and the rest is the index, so "+3" splits into
        // "+" and "3".
        String navigationSign = navParameter.substring(0, 1);
        String navigationValue = navParameter.substring(1);
        int index;
        try {
            // Letters fail here, so "foo" gives sign "f", text "oo" and the not-recognized
            // message.
            index = Integer.parseInt(navigationValue);
        } catch (NumberFormatException e) {
            ctx.writeln("popd: parameter not recognized");
            return;
        }
        try {
            // isNumber is needed as well as parseInt, because parseInt accepts a sign. For "+-1",
            // parseInt gives -1 but isNumber rejects "-1", so the parameter is not recognized.
            if (navigationSign.equals("+") && isNumber(navigationValue)) {
                // +[number] - handled by the directory manager's popPlus
                directoryManager.popPlus(index);
            } else if (navigationSign.equals("_") && isNumber(navigationValue)) {
                // _[number] stands for -[number]: remove a directory from the stack and move to it
                String targetDir = directoryManager.popMinest(index);
                // popMinest has already returned the target by this point, so a denied directory
                // is reported as removed, and the session stays where it is.
                if (!checkDirectoryPermissions(ctx, targetDir)) {
                    ctx.writeln("Permission denied: Removed " + targetDir + " from stack");
                } else {
                    FileUtils.changeDirectory(ctx, targetDir);
                }
                // The stack is shown after an "_n" request whether or not the directory change
                // happened.
                directoryManager.printDirectories(ctx, directoryManager.getDirectories());
            } else {
                // Any other parameter is rejected
                ctx.writeln("popd: parameter not recognized");
            }
        } catch (IndexOutOfBoundsException e) {
            // Handle errors such as out-of-bounds access (e.g., trying to access a nonexistent index)
            ctx.writeln("popd: No such entry in the directory stack at index " + index);
        } catch (Exception e) {
            // Handle any unexpected exceptions
            ctx.writeln("popd: An error occurred: " + e.getMessage());
        }
    }

    /**
     * Digits only, so the empty string also passes, while "+", "-" and spaces fail.
     */
    private boolean isNumber(String navigationValue) {
        return navigationValue.chars().allMatch(Character::isDigit);
    }

    // Rewrites "POPD -n" as "POPD _n" so the parser does not take it for an option
    private String handleMinusCase(ISQLCommand command) {
        // A line that is just "POPD" has no argument to rewrite and is returned as it is.
        String trimmedCmd = command.getSql().trim();
        if (trimmedCmd.length() > POPD_CMD.length()) {
            // The argument is taken as the text after the five characters of "POPD " and then
            // trimmed, so "POPD -2" yields "-2" and becomes "POPD _2".
            int firstSpaceIndex = 5;
            String parameter = trimmedCmd.substring(firstSpaceIndex).trim();
            int minusIndex = 1;
            if (parameter.startsWith("-")) {
                command.setSql("POPD _" + parameter.substring(1));
            }
        }
        return command.getSql();
    }

    @Override
    public Type createType() {
        // The grammar is the POPD keyword with one positional NAV parameter and no options, which
        // is why "-n" has to be rewritten first.
        return Factory.type(Symbol.POPD)
                .add(Factory.parameter(Symbol.NAV)
                        .build())
                .build();
    }

    /**
     * Ids linking the grammar to the getParameterValue lookup.
     */
    public enum Symbol implements Id {
        NAV,
        POPD
    }

    @Override
    public Type getParserType() {
        return createType();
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

    @Override
    public void beginEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {

    }

    @Override
    public void endEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {

    }

    @Override
    public String getCommand() {
        return POPD_CMD;
    }

    @Override
    public boolean isSqlPlus() {
        return false;
    }

    /**
     * Uses the same first-word rule as DIRS: a case-insensitive match on the bare word or the word
     * followed by a space.
     */
    private boolean matches(String line) {
        String trimmed = line.trim();
        String command = getCommand();
        if (trimmed.equalsIgnoreCase(command)) return true;

        int firstSpace = trimmed.indexOf(" ");
        if (firstSpace > 0) {
            String firstWord = trimmed.substring(0, firstSpace);
            return firstWord.equalsIgnoreCase(command);
        }
        return false;
    }

    /**
     * Writes its own message on failure, so callers only decide what to do next.
     */
    private boolean checkDirectoryPermissions(ScriptRunnerContext ctx, String directoryPath) {
        try {
            Path path = Paths.get(directoryPath);

            // Check if the directory is readable and executable (on Unix-like systems)
            if (Files.isReadable(path) && Files.isExecutable(path)) {
                // Both read and execute access are needed; on Unix-like systems execute permission
                // on a directory is what lets a process enter it.
                return true;
            } else {
                // Print a permission denied message
                ctx.writeln("Permission denied: Cannot navigate to " + directoryPath);
                return false;
            }
        } catch (InvalidPathException e) {
            // Print an appropriate message if the path is invalid
            ctx.writeln("Invalid directory path: " + directoryPath);
            // Paths.get rejects strings that cannot form a path on this platform, and these are
            // reported the same way as denied access.
            return false;
        }
    }
}
