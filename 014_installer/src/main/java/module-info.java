/**
 * Opens every package for reflection and registers SDKSCommand as a SQLCLService provider, which
 * java.util.ServiceLoader lookups of that service can return.
 */
open module oracle.dbtools.extension.sdk.installer {
    requires java.sql;
    requires java.net.http;
    requires com.oracle.database.jdbc;
    requires org.apache.commons.io;
    requires oracle.dbtools.sqlcl;
    requires oracle.dbtools.common;
    requires oracle.dbtools.common.core;
    
    provides oracle.dbtools.extension.SQLCLService with oracle.dbtools.sdks.installer.commands.SDKSCommand;
}
