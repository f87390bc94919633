/**
 * The SqlCl module provides a lightweight command line interface for running scripts.
 *
 * <p>The terminal is based on JLine.
 */
open module oracle.dbtools.sqlcl {
	
	// Java SE Modules
	
	requires java.desktop;
	// These are plain requires, not requires transitive, so modules that read this one do not gain
	// read access to java.sql or java.xml through it.
	requires java.sql;
	requires java.xml;
	
	// DBTK Main Modules
	
	requires oracle.dbtools.common;
	// Each module named by a non-static requires must be present on the module path when the layer
	// is resolved, or startup fails before any code in this module runs.
	requires oracle.dbtools.common.core;
	requires oracle.dbtools.common.oci;
	requires oracle.dbtools.common.net;
	requires oracle.dbtools.common.http;
	requires oracle.dbtools.common.arbori;
	requires oracle.dbtools.extension.mcp;
	
	// Oracle Modules
	
	requires com.oracle.database.xml.xmlparserv2_sans_jaxp_services;

	// JDBC Modules
	
	requires com.oracle.database.jdbc;
	
	// Supplies OracleWallet and OracleSecretStore, which ConnectionDefinitionCreator uses to build
	// a wallet holding a connect string, user name and password.
	requires com.oracle.security.oraclepki;

	// Library Modules
		
	requires org.apache.httpcomponents.client5.httpclient5;
	requires org.apache.httpcomponents.httpclient;
	requires org.apache.httpcomponents.core5.httpcore5;
	requires org.apache.commons.io;
	requires org.apache.sshd.osgi;
	requires org.apache.sshd.putty;
	requires org.yaml.snakeyaml;
	requires org.jline.builtins;
	requires org.jline.console;
	requires org.jline.jansi.core;
	requires org.jline.reader;
	requires org.jline.terminal;
	requires org.jline.terminal.jni;
	requires org.quartz;
	requires com.fasterxml.jackson.jr.ob;
	requires com.fasterxml.jackson.jr.stree;
	requires com.fasterxml.jackson.databind;
	requires com.fasterxml.jackson.annotation;
	requires jakarta.json;
	
	// Main
	
	exports oracle.dbtools.plusplus.connections.db;
	// Exports make these packages public API at compile time; the module is declared open, so
	// every package, exported or not, also allows deep reflection at run time.
	exports oracle.dbtools.plusplus.connections.db.imp;

	exports oracle.dbtools.raptor.console;
	exports oracle.dbtools.raptor.console.statusbar;
	exports oracle.dbtools.raptor.scriptrunner.cmdline;
	exports oracle.dbtools.raptor.scriptrunner.cmdline.editor;
	exports oracle.dbtools.raptor.scriptrunner.commands;
	
	exports oracle.dbtools.raptor.scheduler;
	exports oracle.dbtools.raptor.scheduler.exceptions;
	exports oracle.dbtools.raptor.scheduler.job;
	exports oracle.dbtools.raptor.scheduler.reporting;
	exports oracle.dbtools.raptor.scheduler.utils;

	// The uses clause is what lets code in this module call ServiceLoader.load for
	// ConnectionsConverterFactory; without it that call throws ServiceConfigurationError.
	uses oracle.dbtools.plusplus.connections.db.imp.ConnectionsConverterFactory;
	// Seven implementations are registered; ConnectConverterFactory sits in the save package,
	// which is not exported, and that is allowed because a provider class need not be in an
	// exported package.
	provides oracle.dbtools.plusplus.connections.db.imp.ConnectionsConverterFactory with
		oracle.dbtools.plusplus.connections.db.imp.LDAPConverterFactory, 
		oracle.dbtools.plusplus.connections.db.imp.TNSConverterFactory,
		oracle.dbtools.plusplus.connections.db.save.ConnectConverterFactory,
        oracle.dbtools.plusplus.connections.db.imp.BasicConverterFactory,
        oracle.dbtools.plusplus.connections.db.imp.AdvancedConverterFactory,
        oracle.dbtools.plusplus.connections.db.imp.CloudConverterFactory,
        oracle.dbtools.plusplus.connections.db.imp.BequeathConverterFactory;

    uses oracle.dbtools.plusplus.connections.db.save.DatabaseProviderFactory;
    provides oracle.dbtools.plusplus.connections.db.save.DatabaseProviderFactory with 
        oracle.dbtools.plusplus.connections.db.save.OracleConnectionDefinitionFactory,
        oracle.dbtools.plusplus.connections.db.save.CloudConnectionDefinitionFactory;

    // The provides directive comes before its uses directive here; the order of directives in a
    // module declaration has no effect.
    provides oracle.dbtools.plusplus.connections.db.imp.PathImporterFactory with oracle.dbtools.plusplus.connections.db.imp.LegacyPathImporterFactory;
	uses oracle.dbtools.plusplus.connections.db.imp.PathImporterFactory;
	
	// Fourteen status bar components are registered; the last, Pwd, comes from the editor commands
	// package rather than the statusbar package.
	provides oracle.dbtools.raptor.console.StatusBarComponent with
			oracle.dbtools.raptor.console.statusbar.EditModeComponent,
			oracle.dbtools.raptor.console.statusbar.CursorComponent,
			oracle.dbtools.raptor.console.statusbar.DbIdComponent,
			oracle.dbtools.raptor.console.statusbar.UserNameComponent,
			oracle.dbtools.raptor.console.statusbar.MemoryComponent,
			oracle.dbtools.raptor.console.statusbar.GitComponent,
			oracle.dbtools.raptor.console.statusbar.LineColComponent,
			oracle.dbtools.raptor.console.statusbar.JavaComponent,
			oracle.dbtools.raptor.console.statusbar.OpenTxnComponent,
			oracle.dbtools.raptor.console.statusbar.TimingComponent,
			oracle.dbtools.raptor.console.statusbar.OciProfileComponent,
			oracle.dbtools.raptor.console.statusbar.OciRegionComponent,
			oracle.dbtools.raptor.console.statusbar.OciTenancyComponent,
			oracle.dbtools.raptor.scriptrunner.commands.editor.Pwd;

	uses oracle.dbtools.raptor.console.StatusBarComponent;

	// There is no uses clause for CommandRegistryInitializer in this module, so this provider is
	// found only by ServiceLoader calls made from a module that declares uses for that interface.
	provides oracle.dbtools.raptor.newscriptrunner.CommandRegistryInitializer with
			   oracle.dbtools.raptor.scriptrunner.cmdline.SqlClCommandsInitializer;

	exports oracle.dbtools.versions;
	
	exports oracle.dbtools.raptor.scriptrunner.commands.version;
}
