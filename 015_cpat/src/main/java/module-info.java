/**
 * Declares the SQLcl extension module for the migration advisor. It reads the cpat library, JDBC,
 * Jackson jr and SQLcl common modules. It registers MigrateAdvisorCommand as a SQLCLService
 * provider, which ServiceLoader discovers.
 */
module oracle.dbtools.extension.cpat {
    requires cpat;
    requires java.sql;
    requires oracle.dbtools.sqlcl;
    requires com.oracle.database.jdbc;
    requires com.fasterxml.jackson.jr.ob;
    requires oracle.dbtools.common;
    requires oracle.dbtools.common.core;
    requires com.google.common;
    requires oracle.dbtools.common.net;
    
    // Delegate initialization of the module to the following classes
    provides oracle.dbtools.extension.SQLCLService with
    	oracle.dbtools.cpat.commands.MigrateAdvisorCommand;
    // Opening, unlike exporting, grants deep reflective access at run time only, so
    // reflection-based code can reach non-public members of these packages.
    opens oracle.dbtools.cpat;
    opens oracle.dbtools.cpat.commands;
    opens oracle.dbtools.cpat.common;
    opens oracle.dbtools.cpat.exceptions;
    opens oracle.dbtools.cpat.executors;
    opens oracle.dbtools.cpat.generators;
    opens oracle.dbtools.cpat.migrateadvisor.help;
    opens oracle.dbtools.cpat.templates;
    opens oracle.dbtools.cpat.utilities;
    opens oracle.dbtools.migrateadvisor.help;
}
