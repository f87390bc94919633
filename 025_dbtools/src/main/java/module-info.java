/**
 * Declares an open module that provides three implementations of the Mcp.Feature service and also
 * consumes that service. It requires the MCP SDK, Reactor, JDBC, Jackson, SLF4J and the dbtools
 * libraries, and exports the MCP api, container and transport packages.
 */
open module oracle.dbtools.extension.mcp {
    requires java.sql;
    uses oracle.dbtools.mcp.api.Mcp.Feature;
    requires io.modelcontextprotocol.sdk.mcp;
    requires reactor.core;
    requires org.reactivestreams;
    requires oracle.dbtools.common;
    requires oracle.dbtools.common.core;
    requires oracle.dbtools.common.oci;
    requires org.apache.commons.io;
    requires com.oracle.database.jdbc;
    requires oracle.dbtools.common.arbori;
    requires com.fasterxml.jackson.core;
    requires com.fasterxml.jackson.databind;
    requires org.slf4j;
    provides oracle.dbtools.mcp.api.Mcp.Feature with
        oracle.dbtools.extension.mcp.feature.SqlclMcpFeatures, 
        oracle.dbtools.extension.mcp.tools.SchemaInformationTool,
        oracle.dbtools.extension.mcp.tools.RunSqlAsyncTool;
    exports oracle.dbtools.mcp.api;
    exports oracle.dbtools.mcp.container;
    exports oracle.dbtools.mcp.transport;
}
