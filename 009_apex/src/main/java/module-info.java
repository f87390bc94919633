/**
 * Declares a module that exports the APEX command, core, APEX-language, help, exception and
 * utility packages, and registers ApexCommand as its SQLCLService provider. Because the module is
 * open, all of its packages are also open to reflective access. The annotation silences the
 * compiler warning for requiring automatic modules.
 */
@SuppressWarnings("requires-automatic")
open module oracle.dbtools.extension.apex {
    exports oracle.dbtools.extension.apex.core;
    exports oracle.dbtools.extension.apex.core.apexlang;
    exports oracle.dbtools.extension.apex.help;
    exports oracle.dbtools.extension.apex.exceptions;
    exports oracle.dbtools.extension.apex.utility;
    exports oracle.dbtools.extension.apex.command;
    requires java.sql;
    requires oracle.dbtools.common;
    requires oracle.dbtools.common.core;
    requires oracle.dbtools.apexlang.compiler;
    requires com.oracle.database.jdbc;
    requires com.google.common;
    requires com.fasterxml.jackson.jr.ob;
    requires com.fasterxml.jackson.databind;
    requires org.apache.commons.io;
    requires org.apache.commons.text;
    requires jakarta.json;
    
    // ApexCommand is the class that java.util.ServiceLoader finds when it looks up SQLCLService
    // providers.
    provides oracle.dbtools.extension.SQLCLService with oracle.dbtools.extension.apex.command.ApexCommand;
}
