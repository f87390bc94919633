/*
 * Carries one aq statement from parsing to execution. It holds the JDBC connection, the script
 * context, the statement, a ToolLogger on the context's output stream, and one boolean per verb.
 * AQParser sets exactly one verb flag from the first word of the command, then reads the flags to
 * pick an AQProcessor call, which receives the whole model. The flags start false and nothing here
 * clears them, and AQCommand creates a new model for each statement. A second constructor builds a
 * model from an already parsed command by copying its option values into the context's parameter
 * set.
 */
package oracle.dbtools.sqlcl.commands.aq;

import java.sql.Connection;

import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.util.parser.Option;
import oracle.dbtools.raptor.newscriptrunner.util.parser.ParsedCommand;
import oracle.dbtools.raptor.utils.ToolLogger;

public class AQModel {

    // Class objects
    private final Connection connection;
    private final ScriptRunnerContext context;
    private final ISQLCommand command;
    /**
     * Created once per model over the context's output stream, so anything it logs goes to the
     * same place as the script output.
     */
    private final ToolLogger toolLogger;

    // Parser flags
    private boolean createCommand;
    private boolean alterCommand;
    private boolean dropCommand;
    private boolean startCommand;
    private boolean stopCommand;
    private boolean addCommand;
    private boolean removeCommand;
    private boolean enqueueCommand;
    private boolean dequeueCommand;
    private boolean helpCommand;

    /**
     * Used by AQCommand for a raw statement; every verb flag stays false until AQParser sets one.
     */
    public AQModel(
           Connection connection,
           ScriptRunnerContext context,
           ISQLCommand command) {
        this.connection = connection;
        this.context = context;
        this.command = command;
        this.toolLogger = new ToolLogger(context.getOutputStream());
    }

    /**
     * A command parsed on the command parser (AQOptions.getCommandType()): its options given are
     * put into the context's parameter set that AQProcessor reads, by their names.
     */
    public AQModel(
           Connection connection,
           ScriptRunnerContext context,
           ParsedCommand parsedCommand) {
        // The cast selects the first constructor, since a bare null would match both overloads; a
        // model built this way has no ISQLCommand.
        this(connection, context, (ISQLCommand) null);
        ScriptRunnerContext.Parameters parameters = context.getParameterInstance();
        // Resets the AQ parameter set before the loop below fills it with this command's options.
        parameters.resetParameters(AQProcessor.AQ_PARAMS);
        for (Option<?> option : parsedCommand.getType().getOptions()) {
            // A flag option becomes Boolean.TRUE when it was given and null when not; any other
            // option takes its parsed value, which is null if absent.
            Object value = option.isFlag() ? (parsedCommand.isFlagSet(option.getId()) ? Boolean.TRUE : null)
                    : parsedCommand.getOptionValue(option.getId());
            // Null values are not stored, so absent options and unset flags leave no entry at all
            // rather than a false or empty one.
            if (value != null) {
                parameters.putParameter(AQProcessor.AQ_PARAMS, option.getName(), value);
            }
        }
    }

    public Connection getConnection() {
        return connection;
    }

    public ScriptRunnerContext getContext() {
        return context;
    }

    /**
     * Null for models built from a ParsedCommand.
     */
    public ISQLCommand getCommand() {
        return command;
    }

    public ToolLogger getToolLogger() {
        return toolLogger;
    }

    public boolean isCreateCommand() {
        return createCommand;
    }

    public void setCreateCommand(boolean createCommand) {
        this.createCommand = createCommand;
    }

    public boolean isAlterCommand() {
        return alterCommand;
    }

    public void setAlterCommand(boolean alterCommand) {
        this.alterCommand = alterCommand;
    }

    public boolean isDropCommand() {
        return dropCommand;
    }

    public void setDropCommand(boolean dropCommand) {
        this.dropCommand = dropCommand;
    }

    public boolean isStartCommand() {
        return startCommand;
    }

    public void setStartCommand(boolean startCommand) {
        this.startCommand = startCommand;
    }

    public boolean isStopCommand() {
        return stopCommand;
    }

    public void setStopCommand(boolean stopCommand) {
        this.stopCommand = stopCommand;
    }

    public boolean isAddCommand() {
        return addCommand;
    }

    public void setAddCommand(boolean addCommand) {
        this.addCommand = addCommand;
    }

    public boolean isRemoveCommand() {
        return removeCommand;
    }

    public void setRemoveCommand(boolean removeCommand) {
        this.removeCommand = removeCommand;
    }

    public boolean isEnqueueCommand() {
        return enqueueCommand;
    }

    public void setEnqueueCommand(boolean enqueueCommand) {
        this.enqueueCommand = enqueueCommand;
    }

    public boolean isDequeueCommand() {
        return dequeueCommand;
    }

    public void setDequeueCommand(boolean dequeueCommand) {
        this.dequeueCommand = dequeueCommand;
    }

    public boolean isHelpCommand() {
        return helpCommand;
    }

    public void setHelpCommand(boolean helpCommand) {
        this.helpCommand = helpCommand;
    }
}
