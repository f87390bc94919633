/**
 * Opens every package of the module for deep reflection, reads JDBC, the common libraries and ST4,
 * and provides DataPumpCommand as a SQLCLService and DataPumpSettingsNamespace as a settings
 * feature.
 */
open module oracle.dbtools.extension.datapump {
    requires java.sql;
    requires com.oracle.database.jdbc;
    requires oracle.dbtools.common;
    requires oracle.dbtools.common.core;
    requires oracle.dbtools.common.http;
    requires oracle.dbtools.common.net;
    requires ST4;
    provides oracle.dbtools.extension.SQLCLService
            with oracle.dbtools.extension.datapump.commands.DataPumpCommand;
    provides oracle.dbtools.raptor.newscriptrunner.settings.Settings.Feature
	        with oracle.dbtools.extension.datapump.settings.DataPumpSettingsNamespace;
}
