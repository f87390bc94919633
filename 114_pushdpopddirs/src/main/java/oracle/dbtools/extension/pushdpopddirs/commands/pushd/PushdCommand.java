/*
 * Handles every line whose first word is PUSHD. It rewrites a trailing negative stack index and
 * parses the line with the command's grammar. When the grammar yields a DirectoryAction, that
 * action does the work. Bare PUSHD instead swaps the two top stack entries and changes to the new
 * top.
 */
package oracle.dbtools.extension.pushdpopddirs.commands.pushd;

import java.sql.Connection;
import java.util.Optional;
import java.util.function.BiConsumer;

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
 * PUSHD [-n] directory|+n|-n: pushes the directory on the directory stack and makes it the
 * working directory (with -n only puts it below the top), or turns the stack so that its n-th
 * entry comes on top; PUSHD alone swaps the two top entries. The argument is read by the grammar
 * into a {@link DirectoryAction}, which does the work.
 */
public class PushdCommand extends CommandListener implements IHelp {
    private static final String PUSHD_CMD = "PUSHD";

    /**
     * Ids of the command, its -n flag and its directory argument in the grammar.
     */
    public enum Symbol implements Id {
        PUSHD,
        N,
        DIRECTORY
    }

    @Override
    public boolean handleEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
        // Returning false leaves the line to other listeners.
        if (!matches(cmd.getSql())) {
            return false;
        }
        String text = cmd.getSql().trim();
        // "-2" names a stack entry, not an option: it is read as "_2", as POPD does
        text = text.replaceFirst("(?i)^(pushd\\s+(?:-n\\s+)?)-(\\d+)\\s*$", "$1_$2");
        // After the rewrite, "pushd -n -2" is parsed as "pushd -n _2". Parse errors go to the
        // context's output and leave the result empty.
        Optional<ParsedCommand> parsed = new Parser(getParserType(), ctx.getEnvironment()).parse(text, ctx::writeln);
        if (parsed.isPresent()) {
            // The grammar value is what the DIRECTORY rule built. With no argument, no rule
            // matched and the value is not a DirectoryAction.
            Object action = parsed.get().getGrammarValue();
            if (action instanceof DirectoryAction) {
                ((DirectoryAction) action).accept(ctx, parsed.get());
            } else {
                DirectoryManager manager = ctx.getService(DirectoryManager.class);
                // Swapping needs at least two entries.
                if (manager.getDirectories().size() < 2) {
                    ctx.writeln("pushd: no other directory");
                } else {
                    // The "+1" only passes navigateStack's number parsing, because the function
                    // ignores the index. It pops the top and puts it below the new top, so A B C
                    // becomes B A C. It then changes to B, and the old order comes back if B is
                    // not a directory.
                    manager.navigateStack(ctx, manager, "+1", i -> {
                        manager.pushInSecondPosition(manager.popDirectory());
                        return manager.getCurrentDirectory();
                    });
                }
            }
        }
        // The line counts as handled even when parsing failed.
        return true;
    }

    @Override
    public Type getParserType() {
        // The -n flag is optional. The sequence builder wraps the single directory node, with the
        // context and environment, in a DirectoryAction.
        return Factory.type(Symbol.PUSHD)
                .add(Factory.option(Symbol.N).name("n").flag().build())
                .set(Factory.grammar()
                        .add(Factory.rule(Symbol.DIRECTORY).eq(Factory.seq(
                                (nodes, context, environment) -> (BiConsumer<ScriptRunnerContext, ParsedCommand>) new DirectoryAction(nodes.get(0), context, environment),
                                Factory.var(Symbol.DIRECTORY.getName()).helpId())).helpId())
                        .build())
                .build();
    }

    @Override
    public Optional<String> getHelp(ScriptRunnerContext ctx, String pagePath) {
        // The help pages are built from the same parser type the command parses with.
        HelpPages pages = new HelpPagesBuilder(ctx.getEnvironment()).addHelpContainerFor(this)
                .addPages(new CommandPageAssemblers(getParserType())).build();
        return pages.get(pagePath);
    }

    @Override
    public String getCommand() {
        return PUSHD_CMD;
    }

    @Override
    public boolean isSqlPlus() {
        return false;
    }

    @Override
    public void beginEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
    }

    @Override
    public void endEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
    }

    /**
     * Only the first whitespace-separated word is compared, ignoring case, so "pushd /tmp" matches
     * and "pushdx" does not.
     */
    private boolean matches(String line) {
        String trimmed = line.trim();
        String first = trimmed.split("\\s+", 2)[0];
        return first.equalsIgnoreCase(PUSHD_CMD);
    }
}
