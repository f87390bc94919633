/**
 * A Module that encapsulates Automatic Workload Repository commands
 */
open module oracle.dbtools.extension.awr {

    requires java.sql;
    requires oracle.dbtools.common;
    requires oracle.dbtools.common.core;

    exports oracle.dbtools.extension.awrash.exception;
    exports oracle.dbtools.extension.awrash.core;
    exports oracle.dbtools.extension.awrash.command;

    // Registers AWRCommand as the SQLCLService provider, so ServiceLoader lookups of that service
    // find it.
    provides oracle.dbtools.extension.SQLCLService with oracle.dbtools.extension.awrash.command.AWRCommand;

}
