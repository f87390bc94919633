/*
 * Builds the type tree that the parser package from oracle.dbtools describes for the RCV command:
 * a root, under it the verbs, under each verb its objects, and under each object its options.
 * createType assembles the whole tree in one nested Factory builder expression and returns it.
 * Each node is closed with build() before it is handed to its parent's add. Option constants and
 * option factories come from RCVOptions. The static completers below are created when the class
 * loads, before createType can run, and several commands share them so they offer the same
 * lookups.
 */
package oracle.dbtools.extension.rcv.commands;

import oracle.dbtools.extension.rcv.commands.RCVOptions.Options;
import oracle.dbtools.extension.rcv.commands.completer.ProtectedDatabaseCompleter;
import oracle.dbtools.extension.rcv.commands.completer.ProtectionPolicyCompleter;
import oracle.dbtools.extension.rcv.commands.completer.RecoverySubnetCompleter;
import oracle.dbtools.raptor.newscriptrunner.util.parser.Factory;
import oracle.dbtools.raptor.newscriptrunner.util.parser.Id;
import oracle.dbtools.raptor.newscriptrunner.util.parser.Type;

/**
 * The RCV command grammar type tree.
 */
public class RCVGrammar {

  /**
   * The grammar elements that represent the base of all command trees.
   */
  public enum Base implements Id {
    /**
     * Sole root id; createType puts it at the top of the tree, so every verb and object hangs
     * beneath it.
     */
    RCV;
  }

  /**
   * Shared by the ID option of import database and of show database, where the same instance is
   * passed as both completer and transformer. The import ID is marked required and the show ID is
   * not.
   */
  private static final ProtectedDatabaseCompleter protectedDatabaseCompleterByName = ProtectedDatabaseCompleter.ofNames();

  /**
   * Shared by configure protection_policy, where the ID option is built required with help id
   * configure_resource_id, and by show protection_policy, where the ID option is optional. Both
   * commands therefore offer the same ID suggestions.
   */
  private static final ProtectionPolicyCompleter  policyCompleterById              = ProtectionPolicyCompleter.ofIds();
  /**
   * Shared by the optional NAME option of both configure protection_policy and show
   * protection_policy.
   */
  private static final ProtectionPolicyCompleter  policyCompleterByName            = ProtectionPolicyCompleter.ofNames();

  /**
   * Shared by configure recovery_service_subnet (required ID) and show recovery_service_subnet
   * (optional ID). The subnet name completer for those same commands is not kept here; it is
   * created anew with RecoverySubnetCompleter.ofNames() at each use.
   */
  private static final RecoverySubnetCompleter    recoveryServiceSubnetById        = RecoverySubnetCompleter.ofIds();

  /**
   * Creates the RCV command tree type.
   *
   * @return The Type object representing the complete command tree for RCV.
   */
  public static Type createType() {
    // The root and every verb call base(), except IMPORT. Each object sets a helpId and then lists
    // its options. The same object id, such as DATABASE, appears under ADD, BACKUP, CONFIGURE,
    // IMPORT, REMOVE and SHOW, each time with its own help id and option set. So editing the
    // options under one verb leaves the others unchanged. Objects like RMAN_ENV and SHOW RMAN have
    // no options, and FETCH ZRCV_CONFIG and REMOVE LOG call helpId() with no argument. Under FETCH
    // TASK, helpId is set after the option is added, so builder call order before build() is free.
    return Factory.type(Base.RCV).base()
        .add(Factory.type(RCVVerbs.ADD).base()
            .add(Factory.type(RCVObjects.DATABASE).helpId("add_database")
                .add(RCVOptions.ALIAS_O)
                .add(RCVOptions.AUTO_DISCOVER_O)
                .add(RCVOptions.CHANGE_RATE_O)
                .add(RCVOptions.getCompartmentIdOption("add_resource_compartment_id", false))
                .add(RCVOptions.COMPRESSION_RATIO)
                .add(RCVOptions.CONFIG_JSON_O)
                .add(RCVOptions.DATABASE_ID_O)
                .add(RCVOptions.DISPLAY_NAME_O)
                .add(RCVOptions.ENDPOINT_O)
                .add(RCVOptions.GENERATE_CONFIG_ONLY_O)
                .add(RCVOptions.getOracleHomeOption("add_db_oracle_home"))
                .add(RCVOptions.PROTECTION_POLICY_ID_O)
                .add(RCVOptions.PROTECTION_POLICY_NAME_O)
                .add(RCVOptions.REALTIME_REDO_O)
                .add(RCVOptions.RECOVERY_SERVICE_SUBNETS_OPTIONAL_O)
                .add(RCVOptions.SBT_LIBRARY_O)
                .add(RCVOptions.VALIDATE_O)
                .add(RCVOptions.WALLET_O)
                .build())
            .add(Factory.type(RCVObjects.PROTECTION_POLICY).helpId("add_protection_policy")
                .add(RCVOptions.getCompartmentIdOption("add_resource_compartment_id", false))
                .add(RCVOptions.DISPLAY_NAME_O)
                .add(RCVOptions.ENDPOINT_O)
                .add(RCVOptions.POLICY_LOCKED_DATETIME_O)
                .add(RCVOptions.RETENTION_PERIOD_REQUIRED_O)
                .build())
            .add(Factory.type(RCVObjects.REALTIME_REDO).helpId("add_realtime_redo")
                .add(RCVOptions.LOCAL_O)
                .build())
            .add(Factory.type(RCVObjects.RECOVERY_SERVICE_SUBNET).helpId("add_recovery_service_subnet")
                .add(RCVOptions.getCompartmentIdOption("add_resource_compartment_id", false))
                .add(RCVOptions.DISPLAY_NAME_O)
                .add(RCVOptions.ENDPOINT_O)
                .add(RCVOptions.VCN_ID_O)
                .add(RCVOptions.SUBNET_ID_O)
                .build())
            .add(Factory.type(RCVObjects.SCHEDULE).helpId("add_schedule")
                .add(RCVOptions.JOB_TYPE_O)
                .add(RCVOptions.LOCAL_O)
                .add(RCVOptions.INTERVAL_O)
                .add(RCVOptions.START_O)
                .build())
            .add(Factory.type(RCVObjects.SYSBACKUP_USER).helpId("add_sysbackup_user")
                .add(RCVOptions.DB_UNIQUE_NAME_O)
                .add(RCVOptions.getOracleHomeOption("add_sysbackup_user_oracle_home"))
                .add(RCVOptions.ORACLE_SID_O)
                .build())
            .build())
        .add(Factory.type(RCVVerbs.BACKUP).base()
            .add(Factory.type(RCVObjects.DATABASE).helpId("backup_database")
                .add(RCVOptions.LEVEL_O)
                .build())
            .build())
        .add(Factory.type(RCVVerbs.CONFIGURE).base()
            .add(Factory.type(RCVObjects.AUTHENTICATION).helpId("configure_authentication")
                .add(RCVOptions.METHOD_O)
                .add(RCVOptions.OCI_CONFIG_O)
                .add(RCVOptions.PROFILE_NAME_O)
                .build())
            .add(Factory.type(RCVObjects.LOG).helpId("configure_log")
                .add(RCVOptions.LOG_LEVEL_O).build())
            .add(Factory.type(RCVObjects.DATABASE).helpId("configure_database")
                .add(RCVOptions.getCompartmentIdOption("new_compartment_id", false))
                .add(RCVOptions.PASSWORD_O)
                .add(RCVOptions.PROTECTION_POLICY_ID_O)
                .add(RCVOptions.RECOVERY_SERVICE_SUBNETS_OPTIONAL_O)
                .add(RCVOptions.SCHEDULED_O)
                .build())
            .add(Factory.type(RCVObjects.PROTECTION_POLICY).helpId("configure_protection_policy")
                .add(RCVOptions.buildRequiredOption(Options.ID, "configure_resource_id", policyCompleterById))
                .add(RCVOptions.getCompartmentIdOption("new_compartment_id", false))
                .add(RCVOptions.ENDPOINT_O)
                .add(RCVOptions.buildOption(Options.NAME, policyCompleterByName))
                .add(RCVOptions.POLICY_LOCKED_DATETIME_O)
                .add(RCVOptions.RETENTION_PERIOD_O)
                .build())
            .add(Factory.type(RCVObjects.RECOVERY_SERVICE_SUBNET).helpId("configure_recovery_service_subnet")
                .add(RCVOptions.getCompartmentIdOption("new_compartment_id", false))
                .add(RCVOptions.buildOption(Options.NAME, RecoverySubnetCompleter.ofNames()))
                .add(RCVOptions.ENDPOINT_O)
                .add(RCVOptions.buildRequiredOption(Options.ID, "configure_resource_id", recoveryServiceSubnetById))
                .add(RCVOptions.NETWORK_SECURITY_GROUPS_O)
                .add(RCVOptions.SUBNETS_O)
                .build())
            .add(Factory.type(RCVObjects.RMAN).helpId("configure_rman")
                .add(RCVOptions.CONFIG_NAME_O)
                .add(RCVOptions.CONFIG_VALUE_O)
                .build())
            .add(Factory.type(RCVObjects.RMAN_ENV).helpId("configure_rman_restore")
                .build())
            .add(Factory.type(RCVObjects.SCHEDULE).helpId("configure_schedule")
                .add(RCVOptions.JOB_TYPE_O)
                .add(RCVOptions.INTERVAL_O)
                .add(RCVOptions.LOCAL_O)
                .add(RCVOptions.START_O)
                .build())
            .build())
        .add(Factory.type(RCVVerbs.FETCH).base()
            .add(Factory.type(RCVObjects.TASK)
                .add(RCVOptions.SCHEDULED_O)
                .helpId("fetch_task").build())
            .add(Factory.type(RCVObjects.ZRCV_CONFIG).helpId().build())
            .build())
        .add(Factory.type(RCVVerbs.IMPORT)
            .add(Factory.type(RCVObjects.DATABASE).helpId("import_database")
                .add(RCVOptions.ENDPOINT_O)
                .add(RCVOptions.getCompartmentIdOption("import_resource_compartment_id", false))
                .add(
                    Factory.option(Options.ID).helpId("import_database_id")
                        .completer(protectedDatabaseCompleterByName).transformer(protectedDatabaseCompleterByName)
                        .dataType(String.class).required().build())
                .build())
            .build())
        .add(Factory.type(RCVVerbs.REMOVE).base()
            .add(Factory.type(RCVObjects.DATABASE).helpId("remove_database")
                .add(RCVOptions.FORCE_O)
                .add(RCVOptions.LOCAL_O)
                .add(RCVOptions.DELETE_AFTER_O)
                .build())
            .add(Factory.type(RCVObjects.LOG).helpId().build())
            .add(Factory.type(RCVObjects.PROTECTION_POLICY).helpId("remove_protection_policy")
                .add(RCVOptions.ENDPOINT_O)
                .add(RCVOptions.buildOption(Options.ID, "remove_resource_id", true))
                .build())
            .add(Factory.type(RCVObjects.REALTIME_REDO).helpId("remove_realtime_redo")
                .add(RCVOptions.LOCAL_O)
                .build())
            .add(Factory.type(RCVObjects.SCHEDULE).helpId("remove_schedule")
                .add(RCVOptions.LOCAL_O)
                .add(RCVOptions.REMOVE_JOB_TYPE_O)
                .build())
            .build())
        .add(Factory.type(RCVVerbs.RUN).base()
            .add(Factory.type(RCVObjects.CHECKS).helpId("run_checks")
                .add(RCVOptions.NAME_O)
                .add(RCVOptions.CHECK_GROUP_O)
                .add(RCVOptions.LOCAL_O)
                .build())
            .build())
        .add(Factory.type(RCVVerbs.SHOW).base()
            .add(Factory.type(RCVObjects.AUTHENTICATION).helpId("show_authentication").build())
            .add(Factory.type(RCVObjects.CHECKS).helpId("show_checks")
                .add(RCVOptions.GROUP_FLAG_O)
                .build())
            .add(Factory.type(RCVObjects.DATABASE).helpId("show_database")
                .add(RCVOptions.ENDPOINT_O)
                .add(RCVOptions.FULL_O)
                .add(
                    Factory.option(Options.ID).completer(protectedDatabaseCompleterByName)
                        .transformer(protectedDatabaseCompleterByName).dataType(String.class).build())
                .build())
            .add(Factory.type(RCVObjects.PROTECTION_POLICY).helpId("show_protection_policy")
                .add(RCVOptions.getCompartmentIdOption("show_resource_compartment_id", false))
                .add(RCVOptions.ENDPOINT_O)
                .add(RCVOptions.buildOption(Options.ID, policyCompleterById))
                .add(RCVOptions.buildOption(Options.NAME, policyCompleterByName))
                .build())
            .add(Factory.type(RCVObjects.RECOVERY_SERVICE_SUBNET).helpId("show_recovery_service_subnet")
                .add(RCVOptions.getCompartmentIdOption("show_resource_compartment_id", false))
                .add(RCVOptions.ENDPOINT_O)
                .add(RCVOptions.buildOption(Options.ID, recoveryServiceSubnetById))
                .add(RCVOptions.buildOption(Options.NAME, RecoverySubnetCompleter.ofNames()))
                .build())
            .add(Factory.type(RCVObjects.RESTORE_RANGE).helpId("show_restore_range").build())
            .add(Factory.type(RCVObjects.RMAN).helpId("show_rman").build())
            .add(Factory.type(RCVObjects.SCHEDULE).helpId("show_schedule").build())
            .build())
        .build();
  }

}
