/* packages "oracle.dbtools.extension.mdb", "oracle.dbtools.extension.mdb.command", "oracle.dbtools.extension.mdb.command.Interfaces", "oracle.dbtools.extension.mdb.core", "oracle.dbtools.extension.mdb.exceptions", "oracle.dbtools.extension.mdb.service", "oracle.dbtools.extension.mdb.utils", "oracle.dbtools.extension.mdb.xml" */
open module oracle.dbtools.extension.mdb.copy {
	requires java.sql;
	// Jackcess supplies the saved-query objects that MDBProvider turns into SQL text; ucanaccess
	// supplies the JDBC connection to the Access file.
	requires io.github.spannm.jackcess;
	requires oracle.dbtools.common;
    requires oracle.dbtools.common.core;
	requires ucanaccess;
	
	// These registrations let the host's ServiceLoader find the provider factory, the extension
	// and the namespace feature without direct references.
	provides oracle.dbtools.raptor.newscriptrunner.util.container.ProviderFactory with oracle.dbtools.extension.mdb.service.MDBProviderFactory;    
	provides oracle.dbtools.extension.MultiCommandSQLCLService with oracle.dbtools.extension.mdb.MDBExtension;

    provides oracle.dbtools.raptor.newscriptrunner.settings.Settings.Feature with oracle.dbtools.extension.mdb.command.MDBNamespace;
}
