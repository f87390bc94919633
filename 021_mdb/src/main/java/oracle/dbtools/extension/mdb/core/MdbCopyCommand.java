/*
 * Runs the MDB COPY command: it reads the file, prefix and table options, lets
 * CopyConditionHandler turn the VIEWS/TABLES flags and the table name into one CopyState, and
 * calls the matching copy methods on the MDBProvider service. The provider gets the parsed command
 * first because its copy methods read the MODE option from it. Errors of the types caught in run
 * are written to the script output instead of being thrown, so a failed copy does not stop the
 * script.
 */
package oracle.dbtools.extension.mdb.core;

import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;

import oracle.dbtools.extension.mdb.command.Interfaces.CommandInterface;
import oracle.dbtools.extension.mdb.command.MDBSymbols;
import oracle.dbtools.extension.mdb.exceptions.NoDataAvailableException;
import oracle.dbtools.extension.mdb.service.MDBProvider;
import oracle.dbtools.extension.mdb.service.MDBService;
import oracle.dbtools.extension.mdb.utils.UcanAccessUtils;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.commands.bridge.BridgeException;
import oracle.dbtools.raptor.newscriptrunner.util.parser.ParsedCommand;

/**
 * MDB Copy command
 */
public class MdbCopyCommand implements CommandInterface {

    private final ParsedCommand parsedCommand;
    private final ScriptRunnerContext context;
    private final Connection connection;
    private MDBProvider mdbService;
    private String mdbFilePath;
    private String prefix;
    private String tableName;

    /**
     * @param connection current connection
     * @param context    SQLcl context
     * @param parsedCommand  command found in SQL
     */
    public MdbCopyCommand(Connection connection, ScriptRunnerContext context, ParsedCommand parsedCommand) {
        this.parsedCommand = parsedCommand;
        this.context = context;
        this.connection = connection;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void run() {
        // requesting provider
        mdbService = (MDBProvider)context.getService(MDBService.class);
        // The cast relies on the registered MDBService being an MDBProvider; setParsedCommand has
        // to come before any copy call, since processMode reads MODE from that command.
        mdbService.setParsedCommand(parsedCommand);

        mdbFilePath = (String)parsedCommand.getOptionValue(MDBSymbols.FILE);
        // A null prefix leaves target names unchanged; otherwise the provider joins them, e.g.
        // prefix ACC and table Orders give ACC_Orders.
        prefix = (String)parsedCommand.getOptionValue(MDBSymbols.PREFIX);
        tableName = (String)parsedCommand.getOptionValue(MDBSymbols.TABLE);

        CopyConditionHandler copyConditionHandler = new CopyConditionHandler(
                isFlagSet(MDBSymbols.VIEWS),
                isFlagSet(MDBSymbols.TABLES),
                tableName
        );
        CopyState copyState = copyConditionHandler.getCopyState();

        try {
            // VIEWS_TABLES and NONE both copy everything, so giving both flags or neither has the
            // same effect; TABLE copies only the named table.
            switch (copyState) {
                case TABLES:
                    mdbService.copyTables(context, connection, mdbFilePath, prefix);
                    break;
                case VIEWS:
                    handleViews();
                    break;
                case VIEWS_TABLES, NONE:
                    handleAll();
                    break;
                case TABLE:
                    mdbService.copyTable(context, connection, mdbFilePath, tableName, prefix);
                    break;
                default:
                    break;
            }
        } catch (SQLException | IOException | BridgeException | NoDataAvailableException e) {
            context.writeln(e.getMessage());
        }
    }

    private void handleViews() throws SQLException, IOException, BridgeException {
        mdbService.copyViews(context, connection, mdbFilePath, prefix);
        // VIEWS together with a table name also copies that one table after the views.
        if (null != tableName) {
            mdbService.copyTable(context, connection, mdbFilePath, (String) parsedCommand.getOptionValue(MDBSymbols.TABLE), prefix);
        }
    }

    /**
     * Views are copied first and any failure there, including a file with no saved queries, is
     * only written out so the tables are still copied; a failure while copying tables propagates
     * to run.
     */
    private void handleAll() throws BridgeException, SQLException {
        // a file that can't be opened fails once, not for the views and again for the tables
        UcanAccessUtils.getInstance(mdbFilePath, context);
        try{
            mdbService.copyViews(context, connection, mdbFilePath, prefix);
        } catch (SQLException | IOException | NoDataAvailableException e) {
            context.writeln(e.getMessage());
        }
        mdbService.copyTables(context, connection, mdbFilePath, prefix);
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
