/**
 * The NL2SQL extension module.
 */
open module oracle.dbtools.extension.nl2sql {
	
	requires java.sql;
	requires langchain4j.core;
	requires langchain4j;
	requires oracle.dbtools.common;
	requires oracle.dbtools.common.arbori;
	requires oracle.dbtools.common.core;
	requires oracle.dbtools.rag;

	// Publishes Nl2SqlExtension as an implementation of MultiCommandSQLCLService, so
	// java.util.ServiceLoader lookups for that service can find it.
	provides oracle.dbtools.extension.MultiCommandSQLCLService with oracle.dbtools.extension.nl2sql.Nl2SqlExtension;
}
