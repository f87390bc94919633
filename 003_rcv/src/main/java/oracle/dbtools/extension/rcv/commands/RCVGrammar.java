/*
 * Builds the command tree for RCV. The root type, keyed by Base.RCV, holds verb types from
 * RCVVerbs. Each verb holds object types from RCVObjects, and each object type carries a help id
 * and the RCVOptions constants it accepts. Every nested type is finished with build() before it is
 * passed to add() on its parent, and only the root and verb levels are created with base(). One
 * object id can sit under several verbs with a different option set each time: PROTECTED_DATABASE
 * appears under ADD, BACKUP, REMOVE, SHOW and UPDATE.
 */
package oracle.dbtools.extension.rcv.commands;

import oracle.dbtools.raptor.newscriptrunner.util.parser.Factory;
import oracle.dbtools.raptor.newscriptrunner.util.parser.Id;
import oracle.dbtools.raptor.newscriptrunner.util.parser.Type;

/**
 * Keeps no state; the whole grammar comes from the static option constants in RCVOptions.
 */
public class RCVGrammar {
    /**
     * RCV, the only constant, keys the root type that createType returns.
     */
    public static enum Base implements Id { RCV }

    /**
     * Nothing here stores the tree, so each call runs the whole builder chain again and returns a
     * new result.
     */
    public static Type createType() {
        // Whether an option is required depends on the constant chosen, not on its id. ADD
        // PROTECTED_DATABASE uses COMPARTMENT_ID_O and RECOVERY_SERVICE_SUBNETS_O, both marked
        // required, while the SHOW paths use COMPARTMENT_ID_OPTIONAL_O and UPDATE
        // PROTECTED_DATABASE uses RECOVERY_SERVICE_SUBNETS_OPTIONAL_O. DISABLE, ENABLE, FETCH and
        // RUN each hold a single object with no options.
        Type rcv = Factory.type( Base.RCV ).base()
            .add( Factory.type( RCVVerbs.ADD ).base()
                .add( Factory.type( RCVObjects.PROTECTED_DATABASE )
                    .helpId( "add_protected_database" ).add( RCVOptions.COMPARTMENT_ID_O )
                    .add( RCVOptions.DATABASE_ID_O ).add( RCVOptions.DISPLAY_NAME_O )
                    .add( RCVOptions.ENDPOINT_O ).add( RCVOptions.PROTECTION_POLICY_ID_O )
                    .add( RCVOptions.PROTECTION_POLICY_NAME_O ).add( RCVOptions.REALTIME_REDO_O )
                    .add( RCVOptions.RECOVERY_SERVICE_SUBNETS_O ).add( RCVOptions.SBT_LIBRARY_O )
                    .add( RCVOptions.VALIDATE_O ).build() )
                .add( Factory.type( RCVObjects.RECOVERY_SERVICE_SUBNET )
                    .helpId( "add_recovery_service_subnet" ).add( RCVOptions.COMPARTMENT_ID_O )
                    .add( RCVOptions.DISPLAY_NAME_O ).add( RCVOptions.ENDPOINT_O )
                    .add( RCVOptions.VCN_ID_O ).add( RCVOptions.SUBNET_ID_O ).build() ).build() )
            .add( Factory.type( RCVVerbs.BACKUP ).base()
                .add( Factory.type( RCVObjects.PROTECTED_DATABASE )
                    .helpId( "backup_protected_database" ).add( RCVOptions.LEVEL_O )
                    .build() ).build() )
            .add( Factory.type( RCVVerbs.CONFIGURE ).base()
                .add( Factory.type( RCVObjects.AUTHENTICATION )
                    .helpId( "configure_authentication" ).add( RCVOptions.METHOD_O )
                    .add( RCVOptions.OCI_CONFIG_O ).add( RCVOptions.PROFILE_NAME_O ).build() )
                .add( Factory.type( RCVObjects.BACKUP ).helpId( "configure_backup" )
                    .add( RCVOptions.CONFIG_NAME_O ).add( RCVOptions.CONFIG_VALUE_O ).build() )
                .add( Factory.type( RCVObjects.LOG ).helpId( "configure_log" )
                    .add( RCVOptions.LOG_LEVEL_O ).build() ).build() )
            .add( Factory.type( RCVVerbs.DISABLE ).base()
                .add( Factory.type( RCVObjects.REALTIME_REDO ).helpId( "disable_realtime_redo" )
                    .build() ).build() )
            .add( Factory.type( RCVVerbs.ENABLE ).base().add( Factory.type( RCVObjects.REALTIME_REDO )
                .helpId( "enable_realtime_redo" ).build() ).build() )
            .add( Factory.type( RCVVerbs.FETCH ).base().add( Factory.type( RCVObjects.TASK )
                .helpId( "fetch_task" ).build() ).build() )
            .add( Factory.type( RCVVerbs.REMOVE ).base().add( Factory.type( RCVObjects.PROTECTED_DATABASE )
                .helpId( "remove_protected_database" ).add( RCVOptions.FORCE_O ).build() )
                .build() )
            .add( Factory.type( RCVVerbs.RUN ).base()
                .add( Factory.type( RCVObjects.CHECKS )
                    .helpId( "run_checks" ).build() ).build() )
            .add( Factory.type( RCVVerbs.SHOW ).base()
                .add( Factory.type( RCVObjects.BACKUP_CONFIG )
                    .helpId( "show_backup_config" ).build() )
                .add( Factory.type( RCVObjects.PROTECTED_DATABASE )
                    .helpId( "show_protected_database" ).add( RCVOptions.ENDPOINT_O ).build() )
                .add( Factory.type( RCVObjects.PROTECTION_POLICY )
                    .helpId( "show_protection_policy" ).add( RCVOptions.COMPARTMENT_ID_OPTIONAL_O ).add( RCVOptions.ID_O )
                    .add( RCVOptions.NAME_O ).build() )                
                .add( Factory.type( RCVObjects.RECOVERY_SERVICE_SUBNET )
                    .helpId( "show_recovery_service_subnet" ).add( RCVOptions.COMPARTMENT_ID_OPTIONAL_O ).add( RCVOptions.ID_O )
                    .add( RCVOptions.NAME_O ).build() ).build() )
            .add( Factory.type( RCVVerbs.UPDATE ).base()
                .add( Factory.type( RCVObjects.ZRCV_CONFIG )
                    .helpId( "update_zrcv_config" ).build() )
                .add( Factory.type( RCVObjects.PROTECTED_DATABASE )
                    .helpId( "update_protected_database" ).add( RCVOptions.DATABASE_SIZE_O )
                    .add( RCVOptions.PASSWORD_O ).add( RCVOptions.PROTECTION_POLICY_ID_O ).add( RCVOptions.REALTIME_REDO_O )
                    .add( RCVOptions.RECOVERY_SERVICE_SUBNETS_OPTIONAL_O ).build() )
                 .build() ).build();
        // The last build() above closes the root, and the one before it closes the UPDATE verb.
        return rcv;
    }
}
