/*
 * Handles SET commands against the Settings service held by the script context. handleEvent parses
 * the SET syntax, resolves a namespace from its first two tokens and hands the command to the
 * executor. On each path that stops before the executor, it still runs watcher handling with an
 * empty set of setting paths. Begin and end events go to the lifecycle dispatcher with matching
 * command and watcher event types. Help pages are built from the same parser type on each request.
 */
package oracle.dbtools.raptor.newscriptrunner.commands.settings;

import java.sql.Connection;
import java.util.Optional;
import java.util.Set;

import oracle.dbtools.raptor.newscriptrunner.CommandListener;
import oracle.dbtools.raptor.newscriptrunner.IHelp;
import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.commands.HelpMessages;
import oracle.dbtools.raptor.newscriptrunner.settings.Namespace;
import oracle.dbtools.raptor.newscriptrunner.settings.Settings;
import oracle.dbtools.raptor.newscriptrunner.settings.SettingsContext;
import oracle.dbtools.raptor.newscriptrunner.settings.capabilities.EventsHandler;
import oracle.dbtools.raptor.newscriptrunner.util.help.HelpPages;
import oracle.dbtools.raptor.newscriptrunner.util.help.HelpPagesBuilder;
import oracle.dbtools.raptor.newscriptrunner.util.parser.ParsedCommand;
import oracle.dbtools.raptor.newscriptrunner.util.parser.Type;

/**
 * Handler for SET-family commands.
 *
 * <p>Errors raised during handler execution are written as messages
 * rather than being propagated as command failures.</p>
 */
public class SetCommand extends CommandListener implements IHelp { //NOPMD

    /**
     * Each initializer uses fields declared above it, so parser support, resolver, executor and
     * dispatcher share instances and must stay in this order.
     */
    private final SetCommandParserSupport parserSupport = new SetCommandParserSupport();
    private final SetCommandResolver resolver = new SetCommandResolver(parserSupport);
    private final SetCommandExecutor executor = new SetCommandExecutor(parserSupport, resolver);
    private final SetCommandLifecycleDispatcher lifecycleDispatcher = new SetCommandLifecycleDispatcher(resolver);

    @Override
    public boolean handleEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
        // Without a Settings service, the command is reported as not handled.
        Settings settings = ctx.getService(Settings.class);
        if (settings == null) {
            return false;
        }
        SettingsContext settingsContext = SettingsContext.of(conn, ctx, cmd);

        // Ignore non-SET commands early, while still allowing watcher lifecycle.
        if (!matches("set", cmd.getSql())) {
            // For commands that are not SET, handleEvent returns whatever watcher handling
            // returns.
            return lifecycleDispatcher.handleWatcherEvents(settings, settingsContext, Set.of());
        }

        // Parse the outer SET syntax.
        Optional<ParsedCommand> parsedCommandOpt = parserSupport.parse(settingsContext, cmd);
        if (parsedCommandOpt.isEmpty()) {
            return lifecycleDispatcher.handleWatcherEvents(settings, settingsContext, Set.of());
        }
        ParsedCommand parsedCommand = parsedCommandOpt.get();

        // Resolve the namespace using the first and second SET tokens.
        String firstToken = (String) parsedCommand.getParameterValue(SetCommandParserSupport.FIRST_TOKEN);
        String secondToken = (String) parsedCommand.getParameterValue(SetCommandParserSupport.SECOND_TOKEN);
        Optional<Namespace> namespaceOpt = resolver.resolveNamespace(settings, firstToken, secondToken);
        if (namespaceOpt.isEmpty()) {
            return lifecycleDispatcher.handleWatcherEvents(settings, settingsContext, Set.of());
        }

        // Once a namespace is found, the command counts as handled whether or not the executor
        // applied it.
        try {
            boolean applied = executor.handle(settings, settingsContext, cmd, parsedCommand, namespaceOpt.get());
            // Watchers are told only about applied changes, and only for the setting paths that
            // the command refers to.
            if (applied) {
                lifecycleDispatcher.handleWatcherEvents(
                        settings,
                        settingsContext,
                        resolver.resolveReferencedSettingPaths(settings, settingsContext, cmd));
            }
            return true;
        } catch (RuntimeException ex) {
            String message = ex.getMessage();
            if (message != null && !message.isBlank()) {
                ctx.writeln(message);
            }
            return true;
        }
    }

    @Override
    public void beginEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
        // BEGIN_EVENT is paired with BEGIN_WATCHER and END_EVENT with END_WATCHER, so watchers see
        // the same phase as the command.
        dispatchLifecycleEvent(conn, ctx, cmd, EventsHandler.EventType.BEGIN_EVENT, EventsHandler.EventType.BEGIN_WATCHER);
    }

    @Override
    public void endEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
        dispatchLifecycleEvent(conn, ctx, cmd, EventsHandler.EventType.END_EVENT, EventsHandler.EventType.END_WATCHER);
    }

    private void dispatchLifecycleEvent(Connection conn,
                                        ScriptRunnerContext ctx,
                                        ISQLCommand cmd,
                                        EventsHandler.EventType commandEvent,
                                        EventsHandler.EventType watcherEvent) {
        Settings settings = ctx.getService(Settings.class);
        // With no Settings service, lifecycle events are dropped without any output.
        if (settings == null) {
            return;
        }
        lifecycleDispatcher.dispatch(settings, SettingsContext.of(conn, ctx, cmd), cmd, commandEvent, watcherEvent);
    }

    @Override
    public Type getParserType() {
        // Returns the top-level SET syntax.
        return SetCommandParserSupport.COMMAND_TYPE;
    }

    @Override
    public Optional<String> getHelp(ScriptRunnerContext ctx, String pagePath) {
        // Pages are built anew on every call and then looked up by pagePath.
        return createHelpPages(ctx, getParserType()).get(pagePath);
    }

    protected HelpPages createHelpPages(ScriptRunnerContext ctx, Type type) {
        // Help text is wrapped to the current line size, so the SETLINESIZE property must be set
        // and must hold an integer as text. Color codes are enabled only on the command line.
        int lineSize = Integer.parseInt(ctx.getProperty(ScriptRunnerContext.SETLINESIZE).toString());
        HelpPagesBuilder helpPages = new HelpPagesBuilder(ctx.getEnvironment())
                .lineSize(lineSize)
                .enableColorCode(ctx.isCommandLine())
                .addHelpContainerFor(this)
                .addPages(new SettingHelpPageAssembler(type, ctx));
        return helpPages.build();
    }

    @Override
    public String getCommand() {
        return "SET";
    }

    @Override
    public boolean isSqlPlus() {
        return true;
    }

    @Override
    public String getDescription() {
        return HelpMessages.getString("SET_DESC");
    }
}
