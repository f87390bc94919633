/**
 * The module is declared open so every package is reachable by reflection at runtime, which lets
 * Jackson bind JSON into the extension's classes without per-package opens.
 */
open module oracle.dbtools.extension.opm {

  // Common requirements for SQLcl modules
  requires java.sql;                        // Required for DB operations
  requires oracle.dbtools.common;           // SQLcl common modules
  requires oracle.dbtools.common.core;      // SQLcl common core
  requires com.fasterxml.jackson.core;      // Jackson JSON core
  requires com.fasterxml.jackson.annotation; // Jackson annotations
  requires com.fasterxml.jackson.databind;  // Jackson data binding
  requires oracle.dbtools.extension.project;

  exports oracle.dbtools.extension.opm.project;

  // Service provider interface implementation
  provides oracle.dbtools.extension.MultiCommandSQLCLService with oracle.dbtools.extension.opm.OPMExtension;

  // This second provider plugs OPM metadata into project initialization through the project
  // module's service loader, independent of the command listener registration.
  provides oracle.dbtools.extension.project.core.spi.ProjectMetadataInitializer
      with oracle.dbtools.extension.opm.project.OpmProjectMetadataInitializer;

}
