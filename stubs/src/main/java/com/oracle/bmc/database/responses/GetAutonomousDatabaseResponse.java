// Stand-in for the cloud SDK (the maker's library, not served): the GetAutonomousDatabaseResponse response, the members the OCI connector
// calls.
package com.oracle.bmc.database.responses;


public class GetAutonomousDatabaseResponse extends com.oracle.bmc.responses.BmcResponse {
    private final com.oracle.bmc.database.model.AutonomousDatabase autonomousDatabase;

    public GetAutonomousDatabaseResponse(int status, java.util.Map<String, String> headers, com.oracle.bmc.database.model.AutonomousDatabase autonomousDatabase) {
        super(status, headers);
        this.autonomousDatabase = autonomousDatabase;
    }

    public com.oracle.bmc.database.model.AutonomousDatabase getAutonomousDatabase() {
        return autonomousDatabase;
    }
}
