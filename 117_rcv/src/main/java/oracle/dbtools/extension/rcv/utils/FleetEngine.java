/*
 * Connects to a command-engine database through an Oracle wallet and TNS alias, and exchanges
 * action requests and statuses with it. The three getEngineConnection overloads all resolve to the
 * tnsAdmin/wallet/alias form, either directly or from a FleetAgentContext. updateActionStatus runs
 * a prepared callable and reads its status OUT parameters. retry re-executes a request while it
 * fails with a status that can be retried. Numeric return codes are turned into names through
 * returnCodes.
 */
package oracle.dbtools.extension.rcv.utils;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import oracle.dbtools.extension.rcv.models.commandengine.FleetEngineRequest;
import oracle.dbtools.extension.rcv.models.commandengine.FleetEngineResponse;
import oracle.dbtools.extension.rcv.models.commandengine.UpdateActionStatusRequest;
import oracle.dbtools.extension.rcv.models.database.Database;
import oracle.dbtools.extension.rcv.models.database.FleetAgentContext;
import oracle.dbtools.extension.rcv.models.database.ProtectedDatabaseCache;
import oracle.dbtools.extension.rcv.workflows.Result;
import oracle.jdbc.datasource.impl.OracleDataSource;

public class FleetEngine {

    private static final String DBMS_RA_CMD_ENGINE = "dbms_ra_cmd_engine";
    private static final String INIT = DBMS_RA_CMD_ENGINE + ".init(?, ?, ?, ?, ?)";

    private static final String CONFIGURE = DBMS_RA_CMD_ENGINE + ".configure(?, ?, ?, ?)";
    private static final String CONFIGURE_WALLET_LOCATION = DBMS_RA_CMD_ENGINE + ".configure_wallet(?, ?, ?)";
    private static final String CONFIGURE_CREDENTIAL_ALIAS = DBMS_RA_CMD_ENGINE + ".configure_credential_alias(?, ?, ?)";
    private static final String CONFIGURE_MAX_CHANNELS = DBMS_RA_CMD_ENGINE + ".configure_maxChannels(?, ?, ?)";
    private static final String CONFIGURE_LIBRA_LOCATION = DBMS_RA_CMD_ENGINE + ".configure_libra(?, ?, ?)";

    private static final String UPDATE_ACTION_STATUS = DBMS_RA_CMD_ENGINE + ".action_status(?, ?, ?, ?, ?)";
    private static final String NEXT_ACTION = DBMS_RA_CMD_ENGINE + ".next_action(?, ?, ?, ?, ?)";
    private static final String GET_ACTION = DBMS_RA_CMD_ENGINE + ".get_action(?, ?, ?, ?)";

    public static final int DATABASE_NOT_REGISTERED = 5;
    public static final int FAIL = 100;
    public static final int SUCCESS = 200;


    /**
     * The double-brace initialiser fills an anonymous HashMap subclass. getMessage returns null
     * for any code not listed, such as 300.
     */
    public static final Map<Integer, String> returnCodes = new HashMap<>() {{
        put(FAIL, "FAIL");
        put(SUCCESS, "SUCCESS");
        put(DATABASE_NOT_REGISTERED, "DATABASE_NOT_REGISTERED");
    }};

    public static String getMessage(int returnCode) {
        return returnCodes.get(returnCode);
    }

    public static Connection getEngineConnection(String tnsAdmin, String walletLocation, String credentialAlias) {
        Connection conn = null;
        try {
            // The alias is resolved through the tnsnames configuration under tnsAdmin, and the
            // wallet location supplies the credentials; for example, the alias prod_rcv gives
            // jdbc:oracle:thin:@prod_rcv. The caller owns the returned connection and must close
            // it.
            String url = "jdbc:oracle:thin:@" + credentialAlias;
            OracleDataSource ods = new OracleDataSource();
            Properties connectionProperties = new Properties();
            connectionProperties.setProperty("oracle.net.tns_admin", tnsAdmin);
            connectionProperties.setProperty("oracle.net.wallet_location", walletLocation);
            ods.setConnectionProperties(connectionProperties);
            ods.setURL(url);
            conn = ods.getConnection();
            return conn;
        } catch (SQLException e) {
            // The exception carries the alias, TNS directory and wallet location, which helps
            // diagnose a failed connection.
            throw Result.fengDatabaseConnectionException(
                    credentialAlias, tnsAdmin, walletLocation, e);
        }
    }

    public static Connection getEngineConnection(String dbUniqueName) {
        // The context is looked up by unique name, and the wallet and alias come from its
        // protected database cache.
        FleetAgentContext fleetAgentContext = FleetAgentContext.get(dbUniqueName);
        ProtectedDatabaseCache protectedDatabaseCache = fleetAgentContext.getProtectedDatabaseCache();
        return getEngineConnection(fleetAgentContext.getTnsAdmin(),
                protectedDatabaseCache.getWalletLocation(),
                protectedDatabaseCache.getCredentialAlias());
    }

    public static Connection getEngineConnection(Database database) {
        FleetAgentContext fleetAgentContext = database.getFleetAgentContext();
        return FleetEngine.getEngineConnection(fleetAgentContext.getTnsAdmin(),
                fleetAgentContext.getProtectedDatabaseCache().getWalletLocation(),
                fleetAgentContext.getProtectedDatabaseCache().getCredentialAlias());
    }


    public static FleetEngineResponse updateActionStatus(UpdateActionStatusRequest request) throws SQLException {
        // The request supplies an already prepared callable; it is closed once the OUT parameters
        // O_STATUS_CODE and O_STATUS_MESSAGE have been read by name. The response carries no data.
        try (CallableStatement cs = request.getCallableStatement()) {
            cs.execute();
            int statusCode = cs.getInt("O_STATUS_CODE");
            String statusMessage = cs.getString("O_STATUS_MESSAGE");
            return new FleetEngineResponse<>(statusCode, statusMessage, null);
        }
    }

    public static <T extends FleetEngineRequest, R> FleetEngineResponse<R> retry(int maxErrorCount, T request) throws SQLException {
        FleetEngineResponse<R> response = null;
        // The request runs at most maxErrorCount times with no delay between tries. SUCCESS, or
        // any status other than the three retryable ones, returns at once. If every try is
        // retryable, the last response is returned. For example, with 3 tries and NOT_REGISTERED,
        // NOT_REGISTERED, SUCCESS, the third response is returned. A maxErrorCount of 0 or less
        // returns null.
        for(int errorCount = 0; errorCount < maxErrorCount; ++errorCount) {
            response = request.execute();

            FleetEngineResponse.Status status = response.getStatus();
            if (status.equals(FleetEngineResponse.Status.SUCCESS)) {
                return response;
            } else if (status.equals(FleetEngineResponse.Status.FAIL_DATABASE_NOT_CONFIGURED) ||
                    status.equals(FleetEngineResponse.Status.FAIL_DATABASE_NOT_REGISTERED) ||
                    status.equals(FleetEngineResponse.Status.FAIL_INCORRECT_ACTION_ID)) {
                continue;
            } else {
                return response;
            }
        }
        return response;
    }
}
