/**
 * Open module registering AQCommand as a SQLCLService provider for the AQ command extension.
 */
open module oracle.dbtools.extension.aq {
	requires java.sql;
	requires jakarta.json;
	requires com.oracle.database.jdbc;
	requires oracle.dbtools.common;
	requires oracle.dbtools.common.core;
	provides oracle.dbtools.extension.SQLCLService
			with oracle.dbtools.sqlcl.commands.aq.AQCommand;
}
