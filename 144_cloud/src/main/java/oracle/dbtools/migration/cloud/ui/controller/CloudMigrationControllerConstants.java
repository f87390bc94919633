/*
 * Defines string constants for the cloud migration UI controller, grouped by phase: repository,
 * data source, convert, generate, Redshift and DWCS. Most are keys whose value is the same text as
 * the constant's name, so a key can be recognised by its own name. A few hold plain values, a
 * message or a prefix instead.
 */
package oracle.dbtools.migration.cloud.ui.controller;

/**
 * Has only static final String fields and no methods.
 */
public class CloudMigrationControllerConstants {

    public static final String REPOSITORY_PAGE_TRUNCATE_KEY = "REPOSITORY_PAGE_TRUNCATE_KEY";

    public static final String REPOSITORY_METADATA_REPOSITORY_NAME_KEY = "REPOSITORY_METADATA_REPOSITORY_NAME_KEY";
    public static final String REPOSITORY_PAGE_PROJECT_NAME_KEY = "REPOSITORY_PAGE_PROJECT_NAME_KEY";
    public static final String REPOSITORY_PAGE_PROJECT_DESCRIPTION_KEY = "REPOSITORY_PAGE_PROJECT_DESCRIPTION_KEY";
    public static final String REPOSITORY_PAGE_CAPTURE_VERSION_KEY = "REPOSITORY_PAGE_CAPTURE_VERSION_KEY";

    /**
     * Differs from REPOSITORY_PAGE_PROJECT_NAME_KEY only by the missing _KEY suffix, so the two
     * strings are separate entries in any map keyed by them; the same holds for the description
     * and capture version pairs.
     */
    public static final String REPOSITORY_PAGE_PROJECT_NAME = "REPOSITORY_PAGE_PROJECT_NAME";
    public static final String REPOSITORY_PAGE_PROJECT_DESCRIPTION = "REPOSITORY_PAGE_PROJECT_DESCRIPTION";
    public static final String REPOSITORY_PAGE_CAPTURE_VERSION = "REPOSITORY_PAGE_CAPTURE_VERSION";
    public static final String REPOSITORY_PAGE_CAPTURE_TYPE_KEY = "REPOSITORY_PAGE_CAPTURE_TYPE_KEY";

    /**
     * Value strings rather than keys; each equals its own name, like the keys above.
     */
    public static final String REPOS_CAPTURE_TYPE_OLD = "REPOS_CAPTURE_TYPE_OLD";
    public static final String REPOS_CAPTURE_TYPE_NEW = "REPOS_CAPTURE_TYPE_NEW";

    public static final String SCRIPT_DOWNLOAD_DIRECTORY_KEY = "SCRIPT_DOWNLOAD_DIRECTORY_KEY";

    /**
     * Readable message text rather than a key; the literal [X] is part of the string.
     */
    public static final String VALUE_MISSING_ERROR = "Value missing [X]";

    public static final String DATASOURCE_ACCESS_CHOICE_KEY = "DATASOURCE_ACCESS_CHOICE_KEY";
    /**
     * ONLINE and OFFLINE hold plain values, each equal to its name, rather than keys.
     */
    public static final String ONLINE = "ONLINE";
    public static final String OFFLINE = "OFFLINE";

    public static final String DATASOURCE_ONLINE_DATABASE_KEY = "DATASOURCE_ONLINE_DATABASE_KEY";

    public static final String DATASOURCE_OFFLINE_FILE_KEY = "DATASOURCE_OFFLINE_FILE_KEY";
    public static final String DATASOURCE_OFFLINE_ENCODING_KEY = "DATASOURCE_OFFLINE_ENCODING_KEY";

    // PHASE - CONVERT

    public static final String CONVERT_CONVERT_VERSION_KEY = "CONVERT_CONVERT_VERSION_KEY";

    // PHASE - GENERATE


    public static final String GENERATE_VERSION_KEY = "GENERATE_VERSION_KEY";

    public static final String GENERATE_ACCESS_CHOICE_KEY = "GENERATE_ACCESS_CHOICE_KEY";

    /**
     * Phase ReDSHIFT
     */

    public static final String REDSHIFT_PAGE_PROJECT_NAME_KEY = "REDSHIFT_PAGE_PROJECT_NAME_KEY";

    /**
     * Distinct from REDSHIFT_PAGE_PROJECT_NAME_KEY above, so the two never collide as keys.
     */
    public static final String REDSHIFT_PROJECT_NAME_KEY = "REDSHIFT_PROJECT_NAME_KEY";

    public static final String REDSHIFT_REPOSITORY_NAME_KEY = "REDSHIFT_REPOSITORY_NAME_KEY";

    public static final String TARGET_TREENODE_KEY = "TARGET_TREENODE_KEY";
    public static final String SOURCE_TREENODE_KEY = "SOURCE_TREENODE_KEY";

    public static final String REDSHIFT_NUM_SCHEMAS_NAME_KEY = "REDSHIFT_NUM_SCHEMAS_NAME_KEY";
    /**
     * Not the same string as REDSHIFT_SELECTED_SCHEMAS_KEY further down; the two name separate
     * entries.
     */
    public static final String REDSHIFT_SELECTED_SCHEMAS_NAME_KEY = "REDSHIFT_SELECTED_SCHEMAS_NAME_KEY";
    public static final String REDSHIFT_MIGRATION_TYPE_KEY = "REDSHIFT_MIGRATION_TYPE_KEY";

    public static final String REDSHIFT_MIGRATION_S3CREDENTIAL_KEY = "REDSHIFT_MIGRATION_S3CREDENTIAL_KEY";
    public static final String REDSHIFT_MIGRATION_S3BUCKET_KEY = "REDSHIFT_MIGRATION_S3BUCKET_KEY";

    public static final String REDSHIFT_DATABASE_KEY = "REDSHIFT_DATABASE_KEY";
    public static final String REDSHIFT_DATABASE_DISPLAY_NAME_KEY = "REDSHIFT_DATABASE_DISPLAY_NAME_KEY";


    //DWCS
    public static final String DWCS_DATABASE_KEY = "DWCS_DATABASE_KEY";
    public static final String DWCS_DATABASE_DISPLAY_NAME_KEY = "DWCS_DATABASE_DISPLAY_NAME_KEY";


    /**
     * Separate from REDSHIFT_MIGRATION_S3CREDENTIAL_KEY and REDSHIFT_MIGRATION_S3BUCKET_KEY, whose
     * texts differ by the MIGRATION_ part and an underscore.
     */
    public static final String REDSHIFT_S3_CREDENTIAL_KEY = "REDSHIFT_S3_CREDENTIAL_KEY";
    public static final String REDSHIFT_S3_BUCKET_KEY = "REDSHIFT_S3_BUCKET_KEY";

    public static final String REDSHIFT_AWS_ACCESS_TYPE_KEY = "REDSHIFT_AWS_ACCESS_TYPE_KEY";
    public static final String REDSHIFT_AWS_SECRET_ACCESS_TYPE_KEY = "REDSHIFT_AWS_SECRET_ACCESS_TYPE_KEY";


    public static final String REDSHIFT_AVAILABLE_SCHEMAS_KEY = "REDSHIFT_AVAILABLE_SCHEMAS_KEY";
    public static final String REDSHIFT_SELECTED_SCHEMAS_KEY = "REDSHIFT_SELECTED_SCHEMAS_KEY";
    public static final String REDSHIFT_MIGRATION_DO_NOW_KEY = "REDSHIFT_MIGRATION_DO_NOW_KEY";
    /**
     * Has no _KEY suffix, but like the keys around it its value equals its name.
     */
    public static final String SCRIPT_DIRECTORY_CHECKBOX_SELECTED = "SCRIPT_DIRECTORY_CHECKBOX_SELECTED";
    public static final String REDSHIFT_MIGRATION_SET_ADVANCED_PREFERENCES_KEY = "REDSHIFT_MIGRATION_SET_ADVANCED_PREFERENCES_KEY";

    //DWCS sqldev migration repository
    public final static String DWCS_SQLDEV_METADATA_REPOSITORY_KEY = "DWCS_SQLDEV_METADATA_REPOSITORY_KEY";
    /**
     * A prefix to prepend, not a key; its value does not match its name.
     */
    public final static String IDECONNECTIONS_PREFIX = "IdeConnections%23";
    /**
     * The value omits the DWCS_ part of the constant's name, so a lookup by string must use
     * MIGRATION_REPOSITORY_PASSWORD_KEY.
     */
    public final static String DWCS_MIGRATION_REPOSITORY_PASSWORD_KEY = "MIGRATION_REPOSITORY_PASSWORD_KEY";
    public final static String DWCS_DROP_MIGRATION_REPOSITORY_KEY = "DWCS_DROP_MIGRATION_REPOSITORY_KEY";
    public final static String DWCS_SHOW_MIGRATION_REPOSITORY_PASSWORD_KEY = "DWCS_SHOW_MIGRATION_REPOSITORY_PASSWORD_KEY";
    public final static String DWCS_SHOW_MIGRATION_REPOSITORY_REDACTED_PASSWORD_KEY = "DWCS_SHOW_MIGRATION_REPOSITORY_REDACTED_PASSWORD_KEY";
}
