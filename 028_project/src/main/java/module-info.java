/**
 * Declares the project extension as a named module: it lists the platform, library and SQLcl
 * modules it reads, and it registers its command handler, its verify checks and its status bar
 * parts as services. Because the module is declared open, every package in it is open to deep
 * reflection at runtime by any other module. Reflective tools or libraries can therefore reach its
 * classes without a separate opens clause per package.
 */
open module oracle.dbtools.extension.project {
  requires java.sql;
    requires java.xml;
    requires java.scripting;
  requires com.github.wnameless.json.flattener;
  requires org.apache.commons.compress;
  requires org.apache.commons.lang3;
  requires org.apache.commons.io;
  requires org.eclipse.jgit;
  requires com.fasterxml.jackson.databind;
  requires com.google.common;
  // A static requirement is needed only at compile time, so lombok does not have to be present on
  // the module path at runtime.
  requires static lombok;
  requires oracle.dbtools.common;
  requires oracle.dbtools.common.core;
  requires oracle.dbtools.common.arbori;
  requires oracle.dbtools.extension.liquibase;
  requires oracle.dbtools.extension.apex;
  requires oracle.dbtools.sqlcl;
  requires org.jline;
  requires com.oracle.database.jdbc;

  // This uses clause is what lets code in this module call ServiceLoader for verify services;
  // without it, the lookup would fail with a ServiceConfigurationError.
  uses oracle.dbtools.extension.project.core.verify.interfaces.VerifyServiceInterface;
  // Registers ProjectExtension as the provider of the multi-command service, which is how SQLcl
  // can discover the project commands through ServiceLoader.
  provides oracle.dbtools.extension.MultiCommandSQLCLService with oracle.dbtools.extension.project.commands.handler.ProjectExtension;
  // The module both uses and provides this interface, so a lookup from here finds these sixteen
  // checks along with any others on the module path.
  provides oracle.dbtools.extension.project.core.verify.interfaces.VerifyServiceInterface
          with
          oracle.dbtools.extension.project.core.verify.services.stage.VerifySnapshotService,
          oracle.dbtools.extension.project.core.verify.services.project.SqlClVersionService,
          oracle.dbtools.extension.project.core.verify.services.init.ProjectName,
          oracle.dbtools.extension.project.core.verify.services.stage.StageChangeLogComplete,
          oracle.dbtools.extension.project.core.verify.services.stage.StageChangelogFilesValid,
          oracle.dbtools.extension.project.core.verify.services.settings.NonPublicSettings,
          oracle.dbtools.extension.project.core.verify.services.stage.StageDuplicateEntries,
          oracle.dbtools.extension.project.core.verify.services.stage.StageSoftObjectIsolation,
          oracle.dbtools.extension.project.core.verify.services.stage.apex.ApexChangelogComplete,
          oracle.dbtools.extension.project.core.verify.services.stage.apex.ApexChangeLogFilesValid,
          oracle.dbtools.extension.project.core.verify.services.stage.apex.ApexInSrcMatchesDist,
          oracle.dbtools.extension.project.core.verify.services.stage.StageSourceDiff,
          oracle.dbtools.extension.project.core.verify.services.stage.StageSoftObjectIsolationSprintChange,
          oracle.dbtools.extension.project.core.verify.services.export.ExportFormatterRules,
          oracle.dbtools.extension.project.core.verify.services.init.InitConfigFilesChanges,
          oracle.dbtools.extension.project.core.verify.services.export.ExportValidateFilters;
  // Two providers are registered for the console status bar service, one for ProjectComponent and
  // one for StatusComponent.
  provides oracle.dbtools.raptor.console.StatusBarComponent
          with
          oracle.dbtools.extension.project.core.console.statusbar.ProjectComponent,
          oracle.dbtools.extension.project.core.console.statusbar.StatusComponent;
}
