/*
 * Holds the immutable outcome of one import attempt: the connection name, SUCCESS or FAILURE, and
 * a reason that is null for successes. Instances come only from the success and failure factories.
 * logResult turns the state into a localized line for the user.
 */
package oracle.dbtools.plusplus.connections.db.imp;

import oracle.dbtools.core.util.MessageLogger;
import oracle.dbtools.plusplus.connections.db.ConnectionStoreResources;

/**
 * A class used to pass on the results of a connection import attempt.
 * 
 *
 */
public final class ImportedConnectionResult {
    public enum ResultState { SUCCESS, FAILURE };

    private final String name;
    private final ResultState state;
    private final String msg;
    
    
    public static ImportedConnectionResult success(String name) {
        return new ImportedConnectionResult(name, ResultState.SUCCESS, null);
    }
    
    public static ImportedConnectionResult failure(String name, String reason) {
        return new ImportedConnectionResult(name, ResultState.FAILURE, reason);
    }

    private ImportedConnectionResult (String name, ResultState state, String msg) {
        this.name = name;
        this.state = state;
        this.msg = msg;
    }

    public ResultState getResult() {
        return state;
    }

    public String getResultMessage() {
        return msg;
    }
    
    public String getName() {
        return name;
    }
    
    public void logResult(MessageLogger logger) {
        String resultMessage = "";
        switch (state) {
        case SUCCESS:
            resultMessage = ConnectionStoreResources.getString("IMPORT_SUCCESS");
            break;
        case FAILURE:
            resultMessage = ConnectionStoreResources.format("IMPORT_FAILURE", this.msg);
            break;
        }
        
        // The final message wraps the state-specific text together with the connection name, for
        // example the IMPORT_FAILURE text carrying the failure reason.
        logger.logUserMessage(ConnectionStoreResources.format("IMPORT_RESULT_MESSAGE", this.name, resultMessage));
    }
}
