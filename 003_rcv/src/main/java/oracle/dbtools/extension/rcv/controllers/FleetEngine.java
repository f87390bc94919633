/*
 * Runs calls against the dbms_ra_cmd_engine PL/SQL package over JDBC, reports what the engine
 * returns, and retries requests that fail in ways that may clear up. getEngineConnection opens the
 * connection that requests are built on. updateActionStatus turns its arguments into an
 * UpdateActionStatusRequest, executes it and copies its two OUT values into a FleetEngineResponse.
 * retry runs any FleetEngineRequest over and over until it succeeds, fails for good or uses up its
 * attempts.
 */
package oracle.dbtools.extension.rcv.controllers;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import oracle.dbtools.extension.rcv.models.ProtectedDatabaseMetadata;
import oracle.dbtools.extension.rcv.models.commandengine.FleetEngineRequest;
import oracle.dbtools.extension.rcv.models.commandengine.FleetEngineResponse;
import oracle.dbtools.extension.rcv.models.commandengine.UpdateActionStatusRequest;

public class FleetEngine {
	
	private static final String DBMS_RA_CMD_ENGINE = "dbms_ra_cmd_engine";
	
	/**
	 * Each template names an engine procedure and has one '?' placeholder for each bound argument,
	 * so INIT takes five and CONFIGURE takes four.
	 */
	private static final String INIT
		= DBMS_RA_CMD_ENGINE + ".init(?, ?, ?, ?, ?)";
	private static final String CONFIGURE
		= DBMS_RA_CMD_ENGINE + ".configure(?, ?, ?, ?)";
	private static final String CONFIGURE_WALLET_LOCATION
		= DBMS_RA_CMD_ENGINE + ".configure_wallet(?, ?, ?)";
	private static final String CONFIGURE_CREDENTIAL_ALIAS
		= DBMS_RA_CMD_ENGINE + ".configure_credential_alias(?, ?, ?)";
	private static final String CONFIGURE_MAX_CHANNELS
		= DBMS_RA_CMD_ENGINE + ".configure_maxChannels(?, ?, ?)";
	private static final String CONFIGURE_LIBRA_LOCATION
		= DBMS_RA_CMD_ENGINE + ".configure_libra(?, ?, ?)";
	private static final String UPDATE_ACTION_STATUS
		= DBMS_RA_CMD_ENGINE + ".action_status(?, ?, ?, ?, ?)";
	private static final String NEXT_ACTION
		= DBMS_RA_CMD_ENGINE + ".next_action(?, ?, ?, ?, ?)";
	private static final String GET_ACTION
		= DBMS_RA_CMD_ENGINE + ".get_action(?, ?, ?, ?)";
	
	public static final int DATABASE_NOT_REGISTERED = 5;
	public static final int FAIL = 100;
	public static final int SUCCESS = 200;
	/**
	 * Double-brace initialisation fills an anonymous HashMap subclass once, when the class loads.
	 */
	public static final Map<Integer, String> returnCodes = new HashMap<Integer, String>() {{
        put(FAIL, "FAIL");
        put(SUCCESS, "SUCCESS");
        put(DATABASE_NOT_REGISTERED, "DATABASE_NOT_REGISTERED");
    }};
    
    /**
     * Returns null for any code not in returnCodes, for example 300.
     */
    public static String getMessage(int returnCode) {
    	return returnCodes.get(returnCode);
    }
    
    public static Connection getEngineConnection(String tnsAdmin, String walletLocation, String credentialAlias) throws SQLException {
    	// These are JVM-wide system properties, so each call changes the TNS and wallet
    	// directories for every thin-driver connection opened after it in the process.
    	System.setProperty("oracle.net.tns_admin", tnsAdmin);
		System.setProperty("oracle.net.wallet_location", walletLocation);
		
		// The URL holds only a TNS alias and no user or password, so the driver must resolve the
		// alias through tnsnames.ora in tnsAdmin and take the credentials from the wallet.
		final String url = "jdbc:oracle:thin:@" + credentialAlias;
		return DriverManager.getConnection(url);
    }
    
    public static Connection getEngineConnection(ProtectedDatabaseMetadata metadata) throws SQLException {
    	return getEngineConnection(metadata.getNetworkDirectory(), metadata.getWalletLocation(), metadata.getCredentialAlias());
    }
    
    public static FleetEngineResponse updateActionStatus(UpdateActionStatusRequest request) throws SQLException {
    	// try-with-resources closes the statement only after both OUT parameters have been read;
    	// they cannot be read once it is closed.
    	try (CallableStatement cs = request.getCallableStatement()) {
		cs.execute();
		
		int statusCode = cs.getInt("O_STATUS_CODE");
		String statusMessage = cs.getString("O_STATUS_MESSAGE");
		
		return new FleetEngineResponse(statusCode, statusMessage, null);
    	}
    }
    
    public static FleetEngineResponse updateActionStatus(Connection conn,
    		String dbUniqueName,
    		int agentId,
    		int actionId) throws SQLException {
		// This overload sets no error number or error string, so the Builder's defaults are sent.
		UpdateActionStatusRequest request = new UpdateActionStatusRequest.Builder(conn, dbUniqueName, agentId, actionId).build();
		return updateActionStatus(request);
    }
    
    public static FleetEngineResponse updateActionStatus(Connection conn,
    		String dbUniqueName,
    		int agentId,
    		int actionId,
    		int errorNum,
    		String errorString) throws SQLException {
    	UpdateActionStatusRequest request = new UpdateActionStatusRequest.Builder(conn, dbUniqueName, agentId, actionId)
    			.errorNum(errorNum)
    			.errorString(errorString)
    			.build();
    	return updateActionStatus(request);
    }

    /**
     * Generically retries a request. 
     * @param <T> FleetEngineRequest type. Must implement the execute() function for any request.
     * @param maxErrorCount Desired number of maximum retries
     * @param request Request
     * @return
     * @throws SQLException
     */
    public static <T extends FleetEngineRequest> FleetEngineResponse retry(int maxErrorCount,  T request) throws SQLException {
    	// Stays null if maxErrorCount is zero or negative, because the loop then never runs and
    	// null is returned.
    	FleetEngineResponse response = null;
    	
    	int errorCount = 0;
    	while (errorCount < maxErrorCount) {
    		response = request.execute();
    		FleetEngineResponse.Status status = response.getStatus();
    		
    		if (status.equals(FleetEngineResponse.Status.SUCCESS)) {
    			return response;
    		} else {

    			// Only these three statuses count as retryable. The request is executed again at
    			// once, with no delay. With maxErrorCount 3 and three FAIL_DATABASE_NOT_REGISTERED
    			// results in a row, execute runs three times and the third response is returned.
    			if (status.equals(FleetEngineResponse.Status.FAIL_DATABASE_NOT_CONFIGURED)
    					|| status.equals(FleetEngineResponse.Status.FAIL_DATABASE_NOT_REGISTERED)
						|| status.equals(FleetEngineResponse.Status.FAIL_INCORRECT_ACTION_ID)) {
    				errorCount++;
    			} else {
	    			// Any other failure is returned after the first attempt and is not retried.
	    			return response;
    			}
    		}
    	}
    	return response;
    }
}
