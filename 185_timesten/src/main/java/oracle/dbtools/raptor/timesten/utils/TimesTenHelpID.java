/*
 * Maps each constant to a help topic identifier string, which the constructor stores and toString
 * returns. Many constants reuse another constant's identifier, so one topic can belong to several
 * constants, and an identifier cannot be traced back to a single constant.
 */
package oracle.dbtools.raptor.timesten.utils;

public enum TimesTenHelpID {
    GW_GRID_INFO("f1_ott_grid_wizard_grid_info"),
    GW_DATA_INSTS("f1_ott_grid_wizard_data_inst"),
    GW_DSG_ALLOC("f1_ott_grid_wizard_dsg_alloc"),
    GW_SUMMARY("f1_ott_grid_wizard_summary"),
    
    NEW_GRID("f1_ott_new_grid"),
    TEST_PWDLESS_SSH("f1_ott_test_passwordless_ssh"),
    MANAGE_EXISTING_GRID("f1_ott_manage_existing_grid"),
    GRID_NEW_DATA_INSTANCE("f1_ott_grid_new_data_instance"),
    GRID_NEW_MGMT_INSTANCE("f1_ott_grid_new_mgmt_instance"),
    GRID_EXECUTE_CMD("f1_ott_grid_execute_cmd"),
    GRID_INSPECT_SUPPORT_LOG("f1_ott_grid_support_log"),
    /**
     * This constant has the same identifier as GRID_INSPECT_SUPPORT_LOG, so both lead to one
     * topic.
     */
    GRID_INSPECT_USER_LOG("f1_ott_grid_support_log"),
    GRID_EXPORT_MODEL("f1_ott_grid_export_model"),
    GRID_SHOW_CHANGES("f1_ott_grid_show_changes"),
    GRID_APPLY_CHANGES("f1_ott_grid_apply_changes"), 
    GRID_START_MGMT_INSTS("f1_ott_grid_start_mgmt_inst_status"), 
    GRID_START_DATA_INSTS("f1_ott_grid_start_data_inst_status"), 
    GRID_START_DB_LOAD_STATUS("f1_ott_grid_start_db_load_status"), 
    GRID_SHUTDOWN_DB_LOAD_STATUS("f1_ott_grid_shutdown_db_load_status"), 
    /**
     * This constant and the next one reuse the identifier of GRID_SHUTDOWN_DB_LOAD_STATUS.
     */
    GRID_SHUTDOWN_DATA_INSTS("f1_ott_grid_shutdown_db_load_status"), 
    GRID_SHUTDOWN_MGMT_INSTS("f1_ott_grid_shutdown_db_load_status"), 
    /**
     * This constant reuses the identifier of MANAGE_EXISTING_GRID.
     */
    GRID_PROPERTIES("f1_ott_manage_existing_grid"),
    
    /**
     * All three DBW_ constants use this one identifier.
     */
    DBW_DB_DEF("f1_ott_db_wizard_dbdef"),
    DBW_DISTRIBUTION("f1_ott_db_wizard_dbdef"),
    DBW_SUMMARY("f1_ott_db_wizard_dbdef"),
    DB_REDISTRIBUTE("f1_ott_db_redistribute"),
    DB_DESTROY("f1_ott_db_destroy"),
    
    NEW_HOST("f1_ott_new_host"),
    ASSIGN_TO_DSG("f1_ott_assign_to_dsg"),
    FILTER_HOSTS("f1_ott_filter_hosts"),
    HOST_CLONE("f1_ott_host_clone"),
    HOST_EXECUTE_CMD("f1_ott_host_execute_cmd"),
    HOST_EDIT("f1_ott_host_edit"),
    
    NEW_INSTALLATION("f1_ott_new_installation"),
    STOP_CLOSE_UNLOAD("f1_ott_stop_close_unload_db"),
    
    NEW_INSTANCE("f1_ott_new_instance"),
    INST_START("f1_ott_inst_start"),
    /**
     * INST_START_SERVER, INST_STOP and INST_STOP_SERVER all reuse the identifier of INST_START.
     */
    INST_START_SERVER("f1_ott_inst_start"),
    /**
     * This constant reuses the identifier of HOST_EXECUTE_CMD, not one of its own.
     */
    INST_EXECUTE_CMD("f1_ott_host_execute_cmd"),
    INST_EDIT("f1_ott_inst_edit"),
    INST_STOP("f1_ott_inst_start"),
    INST_STOP_SERVER("f1_ott_inst_start"),
    MGMT_INST_REPLACE("f1_ott_mgmt_inst_replace"),
    
    NEW_PHYSICAL_GROUP("f1_ott_new_physical_group"),
    PHYSICAL_GROUP_EDIT("f1_ott_physical_group_edit"),
    NEW_DB_DEF("f1_ott_new_db_def"),
    DB_DEF_EDIT("f1_ott_db_def_edit"),
    
    NEW_CONNECTABLE("f1_ott_new_connectable"),
    CONNECTABLE_EDIT("f1_ott_connectable_edit"),
    
    MEMBERSHIP_CONF_EXPORT("f1_ott_membership_conf_export"),
    MEMBERSHIP_CONF_IMPORT("f1_ott_membership_conf_import"),
    /**
     * From here on, each export constant reuses the membership export identifier and each import
     * constant reuses the membership import identifier.
     */
    INST_CONF_EXPORT("f1_ott_membership_conf_export"),
    INST_CONF_IMPORT("f1_ott_membership_conf_import"),
    SQLNET_EXPORT("f1_ott_membership_conf_export"),
    SQLNET_IMPORT("f1_ott_membership_conf_import"),
    TNSNAMES_EXPORT("f1_ott_membership_conf_export"),
    TNSNAMES_IMPORT("f1_ott_membership_conf_import"),    
    
    DB_CONNECTIONS("f1_ott_db_connections"),
    
    /**
     * The editor constants in this group each reuse the identifier of a dialog or wizard constant
     * above.
     */
    GRID_EDITOR("f1_ott_new_grid"),
    INST_STATUS_EDITOR("f1_ott_grid_new_data_instance"),
    CONF_OBJ_EDITOR("f1_ott_membership_conf_import"),
    CONNECTABLE_EDITOR("f1_ott_new_connectable"),
    HOST_EDITOR("f1_ott_new_host"),
    HOST_FOLDER_EDITOR("f1_ott_assign_to_dsg"),
    INSTALLATION_EDITOR("f1_ott_new_installation"),
    INSTALLATION_FOLDER_EDITOR("f1_ott_new_installation"),
    INSTANCE_EDITOR("f1_ott_grid_new_data_instance"),
    INSTANCE_FOLDER_EDITOR("f1_ott_grid_new_data_instance"),
    DB_DEF_EDITOR("f1_ott_new_db_def"),
    DB_EDITOR("f1_ott_db_wizard_dbdef"),
    
    /**
     * All four repository constants share this one identifier.
     */
    REPOSITORY_EDITOR("f1_ott_repository_editor"),
    REPOSITORY_BACKUP_EDITOR("f1_ott_repository_editor"),
    REPOSITORY_EXPORT_EDITOR("f1_ott_repository_editor"),
    CREATE_REPOSITORY("f1_ott_repository_editor"),

    CREATE_TABLE("f1_ott_create_table"),
    CREATE_INDEX("f1_ott_create_index"),
    CREATE_SEQUENCE("f1_ott_create_sequence"),
    
    LFO_CHOOSE_MODE("f1_ott_lfo_choose_mode"),
    LFO_ADVANCED_CONFIG("f1_ott_lfo_advanced_config"),
    LFO_LOAD_SELECTED_TABLES("f1_ott_lfo_load_selected_tables"),
    LFO_LOAD_SUMMARY("f1_ott_lfo_load_summary"),
    LFO_RESUME_LOADS("f1_ott_lfo_resume_loads"),

    MVLOG_CREATE_DIALOG("f1_ott_mvlog_create_dialog"),
    
    PLSQL_COMPILE_All("f1_ott_plsql_compile_all"),
    PLSQL_COMPILE_INVALID("f1_ott_plsql_compile_invalid"),
    PLSQL_COMPILE_DEPENDENTS("f1_ott_plsql_compile_dependents"),

    TABLE_UPDATE_STATISTICS("f1_ott_tables_update_statistics_html"),
    TABLE_EXPORT_STATISTICS("f1_ott_tables_export_statistics_html"),
    
    RESET_PASS("f1_ott_reset_password"),
    
    CREATE_PROFILE("f1_ott_create_profile"),
    
    NONE("");
    
    /**
     * This field is filled once per constant by the constructor, and toString returns it.
     */
    String helpid;
    TimesTenHelpID(String helpid){
        this.helpid = helpid;
    }
    
    /**
     * This returns the help identifier instead of the constant name, so string concatenation and
     * String.valueOf produce the topic identifier, while name() still returns the constant name.
     */
    @Override
    public String toString(){
        return this.helpid;
    }
}
