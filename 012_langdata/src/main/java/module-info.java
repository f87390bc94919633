/**
 * Module descriptor for the LangData SQLcl extension.
 */
open module oracle.dbtools.extension.langdata {

    // The extension runs SQL over JDBC connections, so java.sql must be readable from this module.
    requires java.sql;
    requires oracle.dbtools.common;
    requires oracle.dbtools.common.core;
    requires oracle.dbtools.sqlcl;
    requires org.apache.commons.compress;
    requires jakarta.json;


    // Registers the extension's command service with SQLcl.
    provides oracle.dbtools.extension.MultiCommandSQLCLService with oracle.dbtools.extension.langdata.commands.handler.LangDataExtension;
}
