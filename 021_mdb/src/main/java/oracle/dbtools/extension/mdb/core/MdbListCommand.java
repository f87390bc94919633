package oracle.dbtools.extension.mdb.core;

import java.sql.Connection;

import oracle.dbtools.extension.mdb.command.Interfaces.CommandInterface;
import oracle.dbtools.extension.mdb.command.MDBSymbols;
import oracle.dbtools.extension.mdb.service.MDBService;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.util.parser.ParsedCommand;

/**
 * MDB Information extension
 */
public class MdbListCommand implements CommandInterface {

    private final ParsedCommand parsedCommand;
    private final ScriptRunnerContext context;
    private final Connection connection;

    /**
     *
     * @param connection current connection
     * @param context    SQLcl context
     * @param parsedCommand  command found in SQL
     */
    public MdbListCommand(Connection connection, ScriptRunnerContext context, ParsedCommand parsedCommand) {
        this.parsedCommand = parsedCommand;
        this.context = context;
        this.connection = connection;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void run() {
        // Lookup provider for our invocation
        MDBService mdbService = context.getService(MDBService.class);
        String mdbFilePath = (String) parsedCommand.getOptionValue(MDBSymbols.FILE);

        try {
            // Both flags or neither list everything; one flag alone lists only that kind.
            boolean isTables = isFlagSet(MDBSymbols.TABLES);
            boolean isViews = isFlagSet(MDBSymbols.VIEWS);
            if ((isTables && isViews) || (!isTables && !isViews)) {
                mdbService.listAll(context, connection, mdbFilePath);
            } else if (isTables) {
                mdbService.listTables(context, connection, mdbFilePath);
            } else {
                mdbService.listViews(context, connection, mdbFilePath);
            }

        } catch (Exception e) {
            context.writeln(e.getMessage());
        }


    }

    /**
     * All flags can be used with and without argument (generated execution state has no difference). Emulate having flag
     * set if the option value is true (the Boolean value parsed).
     *
     * @param symbol checked symbol
     * @return true if flag symbol given
     */
    private boolean isFlagSet(MDBSymbols symbol) {
        return parsedCommand.isFlagSet(symbol) || Boolean.TRUE.equals(parsedCommand.getOptionValue(symbol));
    }
}
