// Stand-in for the cloud SDK (the maker's library, not served): the GetDbSystemResponse response, the members the recovery
// extension calls.
package com.oracle.bmc.database.responses;

import com.oracle.bmc.database.model.DbSystem;

public class GetDbSystemResponse extends com.oracle.bmc.responses.BmcResponse {
    private DbSystem dbSystem;

    public GetDbSystemResponse(int status, java.util.Map<String, String> headers, DbSystem dbSystem) {
        super(status, headers);
        this.dbSystem = dbSystem;
    }
    public DbSystem getDbSystem() {
        return dbSystem;
    }

    @Override
    public String toString() {
        return "GetDbSystemResponse(" + "dbSystem=" + dbSystem + ")";
    }
}
