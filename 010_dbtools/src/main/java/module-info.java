/**
 * Declares the MCP extension module: it opens all its packages for reflection and needs the MCP
 * SDK, Reactor, JDBC, Jackson and SLF4J. It exports the api, container and transport packages and
 * registers SqlclMcpFeatures as an Mcp.Feature service.
 */
open module oracle.dbtools.extension.mcp {

    requires java.sql;

    requires io.modelcontextprotocol.sdk.mcp;
    requires reactor.core;
    requires org.reactivestreams;
    requires oracle.dbtools.common;
    requires oracle.dbtools.common.core;
    requires org.apache.commons.io;
    requires com.oracle.database.jdbc;
    requires oracle.dbtools.common.arbori;
    requires com.fasterxml.jackson.core;
    requires com.fasterxml.jackson.databind;
    requires org.slf4j;


    exports oracle.dbtools.mcp.api;
    exports oracle.dbtools.mcp.container;
    exports oracle.dbtools.mcp.transport;

    uses oracle.dbtools.mcp.api.Mcp.Feature;
    provides oracle.dbtools.mcp.api.Mcp.Feature with oracle.dbtools.extension.mcp.feature.SqlclMcpFeatures;


}
