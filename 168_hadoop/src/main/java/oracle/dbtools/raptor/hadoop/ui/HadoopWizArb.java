/*
 * Gives the Hadoop wizard one shared place to look up localized resources. It holds three things:
 * string key constants, one private instance bound to a single bundle name, and static accessors.
 * Each accessor forwards its key to the matching ...Impl method inherited from MessagesBase.
 * Callers pass one of the key constants to getString, get, format, getImage, getIcon or getInteger
 * and get back whatever the superclass resolves for that key. The only shared state is INSTANCE,
 * built once during class initialization from BUNDLE_NAME and this class's own class loader. No
 * call order is required, because the first static call initializes the class before any
 * delegation happens.
 */
package oracle.dbtools.raptor.hadoop.ui;

import java.awt.Image;
import java.util.ResourceBundle;

import javax.swing.Icon;

import oracle.dbtools.raptor.utils.MessagesBase;

/**
 * Extends MessagesBase so that every static wrapper below can delegate to an inherited ...Impl
 * method on INSTANCE. Beyond that one instance and the constants, this class adds no fields, so
 * all lookup behaviour, including what happens for an unknown key, is decided by the superclass.
 */
public class HadoopWizArb extends MessagesBase{
  /**
   * Private, so the only object ever made is the one INSTANCE creates during class initialization.
   * Code outside this class can neither create a second instance with a different bundle nor
   * subclass it, which keeps every static accessor tied to the same bundle.
   */
  private HadoopWizArb() {
    // BUNDLE_NAME is a compile-time constant, so its value is usable here even though INSTANCE is
    // declared after it and built while the class is still initializing. The loader handed to the
    // superclass is the one that loaded HadoopWizArb itself, not one taken from the caller.
    super(BUNDLE_NAME, HadoopWizArb.class.getClassLoader());
  }

  /**
   * Each key constant holds a string spelled exactly like its own field name; for example,
   * S_ROOT_DIR holds "S_ROOT_DIR". The value, not the Java name, is what reaches the lookup
   * methods, so renaming a field is harmless while editing its string changes which entry is
   * fetched. Field names must be unique and each value repeats its name, so no two keys in this
   * class collide.
   */
  public static final String S_ROOT_DIR="S_ROOT_DIR";
  /**
   * Like every key here, this is a compile-time constant, so the compiler copies its string into
   * calling classes. Merely reading DIR_LOCATION from another class therefore does not initialize
   * HadoopWizArb or create INSTANCE; that happens on the first static method call.
   */
  public static final String DIR_LOCATION="DIR_LOCATION";
  /**
   * The OSCH_EXEC_* keys form a family of start, step, result, end and *_FAILED names. Each one is
   * only a lookup string, and nothing in this class ties them to an order of execution or checks
   * that a failure key is used with a failure message.
   */
  public static final String OSCH_EXEC_INSERT_FAILED="OSCH_EXEC_INSERT_FAILED";
  public static final String OSCH_EXEC_FAIL="OSCH_EXEC_FAIL";
  public static final String VAL_DEST="VAL_DEST";
  public static final String S_HIVE_BORDER="S_HIVE_BORDER";
  public static final String INVALID_STAGING_TABLE_NAME="INVALID_STAGING_TABLE_NAME";
  public static final String TABLE_NAME_LABEL="TABLE_NAME_LABEL";
  public static final String OSCH_EXEC_SUCCESS="OSCH_EXEC_SUCCESS";
  public static final String DEST_XTABLE_MISSING="DEST_XTABLE_MISSING";
  public static final String VAL_ENV="VAL_ENV";
  public static final String OSCHU_UTILITY_ACTIONS="OSCHU_UTILITY_ACTIONS";
  public static final String DEFAULT_DIR_TOOL_TIP="DEFAULT_DIR_TOOL_TIP";
  public static final String BDA_SCONN_TOOLTIP="BDA_SCONN_TOOLTIP";
  public static final String OLH_PARALLEL_TIP="OLH_PARALLEL_TIP";
  public static final String OSCH_EXEC_RESULT="OSCH_EXEC_RESULT";
  /**
   * Short generic keys such as ERROR, INFO and WARNING share one flat namespace with the prefixed
   * keys. A new constant whose value matched an existing one would silently read the same entry,
   * so new keys should keep the value-equals-name pattern to stay distinct.
   */
  public static final String ERROR="ERROR";
  public static final String BDA_EXEC_START="BDA_EXEC_START";
  public static final String GOTO_SUMMARY="GOTO_SUMMARY";
  public static final String ROOT_DIR_ERROR_TITLE="ROOT_DIR_ERROR_TITLE";
  public static final String METHOD_SQLLDR="METHOD_SQLLDR";
  /**
   * Any key can be given to any accessor. The class does not check that a key like this one is
   * used with getIcon or getImage rather than getString; a mismatch surfaces only in what the
   * superclass returns.
   */
  public static final String FILES_ICON="FILES_ICON";
  public static final String DB_OBJECT="DB_OBJECT";
  public static final String OLH_EXEC_WARN="OLH_EXEC_WARN";
  public static final String OLH_SUCCESS="OLH_SUCCESS";
  public static final String OSCH_HOST_TIP="OSCH_HOST_TIP";
  public static final String COPY_BDA_ERROR="COPY_BDA_ERROR";
  public static final String COPY_BDA_CONFIG_ERROR="COPY_BDA_CONFIG_ERROR";
  /**
   * DETAILS, DETAILS2 and DETAILS3 are three independent keys, and the numeric suffix is part of
   * the lookup string. Each is resolved separately, and one is never derived from another.
   */
  public static final String COPY_BDA_CONFIG_ERROR_DETAILS3="COPY_BDA_CONFIG_ERROR_DETAILS3";
  public static final String COPY_BDA_CONFIG_ERROR_DETAILS2="COPY_BDA_CONFIG_ERROR_DETAILS2";
  public static final String OSCH_EXEC_REMOVE_FAILED="OSCH_EXEC_REMOVE_FAILED";
  public static final String SUMMARY_DDL_TEST="SUMMARY_DDL_TEST";
  public static final String WHERE="WHERE";
  public static final String OSCH_EXEC_STEP_DESCRIBE="OSCH_EXEC_STEP_DESCRIBE";
  public static final String COPY_BDA_GEN_INSTRUCTIONS_DIRECT_EXIST="COPY_BDA_GEN_INSTRUCTIONS_DIRECT_EXIST";
  public static final String NO_SOURCE_OBJECT="NO_SOURCE_OBJECT";
  public static final String USE_WALLET="USE_WALLET";
  public static final String XTAB="XTAB";
  public static final String OSCH_EXEC_STEP_STAGING="OSCH_EXEC_STEP_STAGING";
  public static final String COPY_BDA_CONFIG_DIRECT_ERROR="COPY_BDA_CONFIG_DIRECT_ERROR";
  /**
   * The order of declarations carries no meaning: OLH_STEP5 comes before OLH_STEP4, and nothing in
   * the class iterates over or numbers the constants. Step ordering, if any, lives with whoever
   * picks these keys.
   */
  public static final String OLH_STEP5="OLH_STEP5";
  public static final String OLH_STEP4="OLH_STEP4";
  public static final String SUMMARY_RESULT="SUMMARY_RESULT";
  public static final String OLH_MAIN_TITLE="OLH_MAIN_TITLE";
  public static final String OLH_STEP6="OLH_STEP6";
  public static final String PARTITION_TAB="PARTITION_TAB";
  public static final String METHOD_DROP_STAGING="METHOD_DROP_STAGING";
  public static final String OLH_STEP1="OLH_STEP1";
  public static final String HDFS_DIRS="HDFS_DIRS";
  public static final String OSCH_WHERE_TOOLTIP="OSCH_WHERE_TOOLTIP";
  public static final String BDA_EXEC_STEP_HADOOP_PUT="BDA_EXEC_STEP_HADOOP_PUT";
  public static final String OLH_STEP3="OLH_STEP3";
  public static final String OLH_STEP2="OLH_STEP2";
  public static final String INSUFFICIENT_PRIVILEGES_SRC="INSUFFICIENT_PRIVILEGES_SRC";
  public static final String OLH_STEPINTRO="OLH_STEPINTRO";
  public static final String COPY_BDA_CONFIG_ERROR_DETAILS="COPY_BDA_CONFIG_ERROR_DETAILS";
  public static final String HDFS_FILES="HDFS_FILES";
  public static final String OLH_EXEC_STEP_LOAD="OLH_EXEC_STEP_LOAD";
  public static final String OSCHU_PUBLISH="OSCHU_PUBLISH";
  public static final String VAL_ROOT="VAL_ROOT";
  public static final String COPY_BDA_CONFIG_DIRECT_ERROR_DETAILS3="COPY_BDA_CONFIG_DIRECT_ERROR_DETAILS3";
  public static final String BDA_MAIN_TITLE_NEW="BDA_MAIN_TITLE_NEW";
  public static final String DIRTY="DIRTY";
  public static final String CLUSTER_PATH_MISSING="CLUSTER_PATH_MISSING";
  public static final String OSCH_WARNING="OSCH_WARNING";
  /**
   * BDA_STEP2, BDA_STEP3 and BDA_STEP1 are likewise declared out of sequence. They are plain
   * strings that are looked up one at a time, so reordering or adding step keys affects nothing
   * here.
   */
  public static final String BDA_STEP2="BDA_STEP2";
  public static final String BDA_STEP3="BDA_STEP3";
  public static final String S_ROOT_DIR_ERROR_TITLE="S_ROOT_DIR_ERROR_TITLE";
  public static final String BDA_STEP1="BDA_STEP1";
  public static final String OSCH_EXEC_STEP_DELETE_DEPLOY_PUT="OSCH_EXEC_STEP_DELETE_DEPLOY_PUT";
  public static final String ENV_FILE="ENV_FILE";
  public static final String VAL_ENV_PROCESS="VAL_ENV_PROCESS";
  public static final String SELECTED_COLS="SELECTED_COLS";
  public static final String STEP_SUMMARY="STEP_SUMMARY";
  public static final String OSCHI_INTRODUCTION="OSCHI_INTRODUCTION";
  public static final String LINE_END="LINE_END";
  public static final String WALLET_CREDENTIALS_MISSING="WALLET_CREDENTIALS_MISSING";
  public static final String COPY_BDA_NO_ERROR="COPY_BDA_NO_ERROR";
  public static final String OSCHU_DROP_INSTR="OSCHU_DROP_INSTR";
  public static final String PREPROC_DIR_ERROR="PREPROC_DIR_ERROR";
  public static final String DEST_DIR_ERROR="DEST_DIR_ERROR";
  public static final String COPY_BDA_CANCELLED="COPY_BDA_CANCELLED";
  public static final String DIR="DIR";
  public static final String PARTITION_ICON="PARTITION_ICON";
  /**
   * APPEND, REPLACE and SKIP are ordinary lookup keys like the rest. Their values are the literal
   * words shown, so they must not be confused with any enum or mode value the wizard compares
   * elsewhere, since this class defines only strings.
   */
  public static final String APPEND="APPEND";
  public static final String OSCH_SUCCESS="OSCH_SUCCESS";
  public static final String OPEN="OPEN";
  public static final String OSCHU_OWNER="OSCHU_OWNER";
  public static final String COLUMN_TAB="COLUMN_TAB";
  public static final String OLH_ERROR="OLH_ERROR";
  public static final String SSH_CONN_BDA="SSH_CONN_BDA";
  public static final String SAMPLE_FILE_TIP="SAMPLE_FILE_TIP";
  public static final String MISSING_STAGING_TABLE_NAME="MISSING_STAGING_TABLE_NAME";
  public static final String TRANSFER_TEXT="TRANSFER_TEXT";
  public static final String S_TABLE_INFO="S_TABLE_INFO";
  public static final String COPY_BDA_WHEREX_NOTPART_INSTRUCTIONS="COPY_BDA_WHEREX_NOTPART_INSTRUCTIONS";
  public static final String D_ROOT_DIR_TIP="D_ROOT_DIR_TIP";
  public static final String PARALLEL="PARALLEL";
  public static final String WHERE_INSTRUCTIONS="WHERE_INSTRUCTIONS";
  public static final String PREPROC_DIR_WARNING="PREPROC_DIR_WARNING";
  public static final String COPY_METHOD_SUM="COPY_METHOD_SUM";
  public static final String DEFAULT_DIR_ERROR="DEFAULT_DIR_ERROR";
  public static final String OLH_EXEC_SUCCESS="OLH_EXEC_SUCCESS";
  public static final String SOURCE_OBJECT="SOURCE_OBJECT";
  public static final String DETAILS_MSG="DETAILS_MSG";
  public static final String OLH_WARNING_CONNECTION="OLH_WARNING_CONNECTION";
  public static final String D_ROOT_DIR="D_ROOT_DIR";
  public static final String OSCH_MAIN_TITLE="OSCH_MAIN_TITLE";
  public static final String SUMMARY_SCRIPT_TITLE="SUMMARY_SCRIPT_TITLE";
  public static final String BDA_EXEC_SCRIPT_FAIL="BDA_EXEC_SCRIPT_FAIL";
  public static final String OSCH_EXEC_STEP_END="OSCH_EXEC_STEP_END";
  public static final String INFO="INFO";
  public static final String TMP_FILE_ERROR="TMP_FILE_ERROR";
  public static final String EXISTING_IMPORT_MODE="EXISTING_IMPORT_MODE";
  public static final String OLH_EXEC_START="OLH_EXEC_START";
  public static final String METHOD_STAGING_EXTERNAL_TABLE="METHOD_STAGING_EXTERNAL_TABLE";
  public static final String OSCHU_UTILITY_SOURCE="OSCHU_UTILITY_SOURCE";
  public static final String OLH_EXEC_FAIL="OLH_EXEC_FAIL";
  public static final String METHOD_LABEL="METHOD_LABEL";
  public static final String SKIP_ON_NEXT="SKIP_ON_NEXT";
  public static final String OSCH_METHOD_TOOLTIP="OSCH_METHOD_TOOLTIP";
  public static final String DELETE_DEPLOY_TIP="DELETE_DEPLOY_TIP";
  public static final String BDA_MAIN_TITLE="BDA_MAIN_TITLE";
  public static final String S_CON_LABEL="S_CON_LABEL";
  public static final String OSCH_EXEC_DROP_TABLE_FAILED="OSCH_EXEC_DROP_TABLE_FAILED";
  public static final String OLH_EXEC_LOG_PREFIX="OLH_EXEC_LOG_PREFIX";
  public static final String HADOOP_FEATURE_LABEL="HADOOP_FEATURE_LABEL";
  public static final String COPY_BDA_WHEREX_PART_INSTRUCTIONS="COPY_BDA_WHEREX_PART_INSTRUCTIONS";
  public static final String REPLACE="REPLACE";
  public static final String SUMMARY_MSGS_TITLE="SUMMARY_MSGS_TITLE";
  public static final String S_ROOT_DIR_TIP="S_ROOT_DIR_TIP";
  public static final String ORA_DEST_DIR_TIP="ORA_DEST_DIR_TIP";
  public static final String STEP_OPT_PARMS="STEP_OPT_PARMS";
  public static final String HOST_SUMM="HOST_SUMM";
  public static final String LOG_DIR_ERROR="LOG_DIR_ERROR";
  public static final String HIVE_TABLE="HIVE_TABLE";
  public static final String METHOD_STAGING_SUFFIX="METHOD_STAGING_SUFFIX";
  public static final String BAD_DIR_ERROR="BAD_DIR_ERROR";
  public static final String BDA_EXEC_STEP_CREATE_DEST="BDA_EXEC_STEP_CREATE_DEST";
  /**
   * SSH_ERROR1 and SSH_ERROR2 are two separate entries. A message split across them needs both
   * looked up, and each may be missing or present independently.
   */
  public static final String SSH_ERROR1="SSH_ERROR1";
  public static final String BDA_EXEC_STEP_CLEANUP_SOURCE="BDA_EXEC_STEP_CLEANUP_SOURCE";
  public static final String WARNING="WARNING";
  public static final String SSH_ERROR2="SSH_ERROR2";
  public static final String OLH_GEN_INSTRUCTIONS="OLH_GEN_INSTRUCTIONS";
  public static final String JOB_DIR_MISSING_ERROR="JOB_DIR_MISSING_ERROR";
  public static final String OSCH_EXEC_SCRIPT_FAIL="OSCH_EXEC_SCRIPT_FAIL";
  public static final String ROOT_DIR_ERROR="ROOT_DIR_ERROR";
  public static final String OSCHU_EXECUTE="OSCHU_EXECUTE";
  public static final String INVALID_TABLE_NAME="INVALID_TABLE_NAME";
  public static final String COPY_BDA_GEN_INSTRUCTIONS_STAGE_EXIST="COPY_BDA_GEN_INSTRUCTIONS_STAGE_EXIST";
  public static final String METHOD_CREATE_INFO="METHOD_CREATE_INFO";
  public static final String OLH_EXEC_STEP_END="OLH_EXEC_STEP_END";
  public static final String S_TABLE_INFO_TIP="S_TABLE_INFO_TIP";
  public static final String OSCH_EXEC_STEP_CREATE_DEST="OSCH_EXEC_STEP_CREATE_DEST";
  public static final String OLH_CANCELLED="OLH_CANCELLED";
  public static final String OSCH_CANCELLED="OSCH_CANCELLED";
  public static final String BDA_EXEC_STEP_START="BDA_EXEC_STEP_START";
  public static final String CLUSTER_TIP="CLUSTER_TIP";
  public static final String DIR_LOCATION_TIP_DP="DIR_LOCATION_TIP_DP";
  public static final String OSCH_EXEC_LOG_PREFIX="OSCH_EXEC_LOG_PREFIX";
  public static final String SEARCH_DIALOG_TITLE="SEARCH_DIALOG_TITLE";
  public static final String OSCHU_DROP="OSCHU_DROP";
  public static final String BDA_SOURCE_NOT_SQLDEV="BDA_SOURCE_NOT_SQLDEV";
  public static final String COPY_WIZ_IMAGE="COPY_WIZ_IMAGE";
  public static final String SCHEMA="SCHEMA";
  public static final String DATABASECOPY_OPTIONS="DATABASECOPY_OPTIONS";
  public static final String BDA_EXEC_STEP_DROP_DEPLOY_FILE="BDA_EXEC_STEP_DROP_DEPLOY_FILE";
  public static final String XTAB_EXIST_TOOLTIP="XTAB_EXIST_TOOLTIP";
  public static final String STAGING_META_TABLE_NAME_LABEL="STAGING_META_TABLE_NAME_LABEL";
  public static final String D_BORDER="D_BORDER";
  public static final String SSH_CONNECT_FAILURE="SSH_CONNECT_FAILURE";
  public static final String FIND_INSTRUCTIONS="FIND_INSTRUCTIONS";
  public static final String STAGING_TABLE_NAME_EXISTS_ERROR="STAGING_TABLE_NAME_EXISTS_ERROR";
  public static final String ORA_DEST_DIR="ORA_DEST_DIR";
  public static final String ROOT_DIR_TIP="ROOT_DIR_TIP";
  public static final String HDFS_FILE_ERROR="HDFS_FILE_ERROR";
  public static final String OSCH_EXEC_COMMIT_FAILED="OSCH_EXEC_COMMIT_FAILED";
  public static final String COPY_BDA="COPY_BDA";
  public static final String SSH_CONN_TOOLTIP="SSH_CONN_TOOLTIP";
  public static final String EXEC_LOCK_FAILED="EXEC_LOCK_FAILED";
  public static final String SAME_DATABASE_SRC_DEST="SAME_DATABASE_SRC_DEST";
  /**
   * LINE_START and LINE_END are keys like any other. Whatever text they resolve to comes from the
   * bundle, not from this class.
   */
  public static final String LINE_START="LINE_START";
  public static final String SOURCE_TYPE_TIP="SOURCE_TYPE_TIP";
  public static final String S_HIVE_CON_LABEL="S_HIVE_CON_LABEL";
  public static final String COPY_METHOD_DIRECT="COPY_METHOD_DIRECT";
  public static final String OSCH_ERROR="OSCH_ERROR";
  public static final String METHOD_DROP_STAGING_TIP="METHOD_DROP_STAGING_TIP";
  public static final String PARTITION_KEYS="PARTITION_KEYS";
  public static final String COPY_BDA_CONN_ERROR="COPY_BDA_CONN_ERROR";
  public static final String NO_SOURCE_SCHEMA="NO_SOURCE_SCHEMA";
  public static final String SCONN_PWD_MISSING="SCONN_PWD_MISSING";
  public static final String BDA_EXEC_STEP_CREATE_SOURCE="BDA_EXEC_STEP_CREATE_SOURCE";
  public static final String START_GEN="START_GEN";
  public static final String WALLET_CREDENTIALS="WALLET_CREDENTIALS";
  public static final String METHOD_SUMM="METHOD_SUMM";
  public static final String DCONN_PWD_MISSING="DCONN_PWD_MISSING";
  public static final String BDA_SCRIPT="BDA_SCRIPT";
  public static final String JOB_DIR_TOOLTIP="JOB_DIR_TOOLTIP";
  public static final String PREPROC_DIR_TIP="PREPROC_DIR_TIP";
  public static final String COPY_BDA_WHERE_NOTPART_INSTRUCTIONS="COPY_BDA_WHERE_NOTPART_INSTRUCTIONS";
  public static final String SSH_CONNECT_FAILURE2="SSH_CONNECT_FAILURE2";
  public static final String CREATE_ROOT_DIR_ERROR="CREATE_ROOT_DIR_ERROR";
  public static final String TABLE_NAME_EXISTS_ERROR="TABLE_NAME_EXISTS_ERROR";
  public static final String S_BORDER="S_BORDER";
  public static final String NEW_IMPORT_MODE="NEW_IMPORT_MODE";
  public static final String OLH_WHERE_TOOLTIP="OLH_WHERE_TOOLTIP";
  /**
   * JOB_DIR_ERROR1 and JOB_DIR_ERROR2, like VAL_DEST_DIR1 and VAL_DEST_DIR2 further down, differ
   * only by their trailing digit. A typo in that digit still compiles as a reference to the other
   * constant, so the wrong text would appear without any error.
   */
  public static final String JOB_DIR_ERROR1="JOB_DIR_ERROR1";
  public static final String COPY_BDA_GEN_INSTRUCTIONS_STAGE_NEW="COPY_BDA_GEN_INSTRUCTIONS_STAGE_NEW";
  public static final String TEXT="TEXT";
  public static final String JOB_DIR_ERROR2="JOB_DIR_ERROR2";
  public static final String BDA_EXEC_STEP_APPEND_DEST="BDA_EXEC_STEP_APPEND_DEST";
  public static final String BDA_EXEC_END="BDA_EXEC_END";
  public static final String DELETE_DEPLOY="DELETE_DEPLOY";
  public static final String LOG_DIR_TIP="LOG_DIR_TIP";
  public static final String OSCH_EXEC_STEP_HADOOP_PUT="OSCH_EXEC_STEP_HADOOP_PUT";
  public static final String TABLE="TABLE";
  public static final String ERROR_CONNECTION="ERROR_CONNECTION";
  public static final String COPY_METHOD="COPY_METHOD";
  public static final String DEST_DIR="DEST_DIR";
  public static final String CLUSTER="CLUSTER";
  public static final String OSCH_EXEC_END="OSCH_EXEC_END";
  public static final String SAME_CONNECTION="SAME_CONNECTION";
  public static final String OSCH_EXEC_START="OSCH_EXEC_START";
  public static final String OSCHU_SCRIPT="OSCHU_SCRIPT";
  public static final String BDA_EXEC_SUCCESS="BDA_EXEC_SUCCESS";
  public static final String OSCH_EXEC_MKTEMPDIR_FAILED="OSCH_EXEC_MKTEMPDIR_FAILED";
  public static final String DB_CONN_DESC="DB_CONN_DESC";
  public static final String NO_DATA="NO_DATA";
  public static final String BDA_DATA_FORMAT_TOOLTIP="BDA_DATA_FORMAT_TOOLTIP";
  public static final String TEMP_DIR_ERROR1="TEMP_DIR_ERROR1";
  public static final String OLHI_INTRODUCTION="OLHI_INTRODUCTION";
  public static final String BDA_INCOMPATIBLE_SOURCE="BDA_INCOMPATIBLE_SOURCE";
  public static final String CLUSTER_WALLET_CREDENTIALS_MISSING="CLUSTER_WALLET_CREDENTIALS_MISSING";
  public static final String DIR_LOCATION_TIP="DIR_LOCATION_TIP";
  public static final String DEFAULT_DIR_LABEL="DEFAULT_DIR_LABEL";
  public static final String APPEND_DESC="APPEND_DESC";
  public static final String BDA_DATA_FORMAT="BDA_DATA_FORMAT";
  public static final String SUMMARY_ACTIONS="SUMMARY_ACTIONS";
  public static final String SSH_CONNECT_TITLE="SSH_CONNECT_TITLE";
  public static final String NO_SOURCE_CONNECTION="NO_SOURCE_CONNECTION";
  public static final String DO_REPLACE_DESC="DO_REPLACE_DESC";
  public static final String OSCHU_PUB_INSTR="OSCHU_PUB_INSTR";
  public static final String USE_IN_BDA="USE_IN_BDA";
  public static final String OSCH_EXEC_DROP_STAGING_FAILED="OSCH_EXEC_DROP_STAGING_FAILED";
  public static final String STAGING_TABLE_NAME_SUFFIX="STAGING_TABLE_NAME_SUFFIX";
  public static final String XTAB_NEW_TOOLTIP="XTAB_NEW_TOOLTIP";
  public static final String METHOD_JDBC="METHOD_JDBC";
  public static final String SUMMARY_NODE_DESTINATION_CONN="SUMMARY_NODE_DESTINATION_CONN";
  public static final String OLH_WARNING="OLH_WARNING";
  public static final String BDA_EXEC_STEP_LOAD="BDA_EXEC_STEP_LOAD";
  public static final String OSCHU_NAME="OSCHU_NAME";
  public static final String BDA_EXEC_PROCESS="BDA_EXEC_PROCESS";
  public static final String INSUFFICIENT_PRIVILEGES_DEST="INSUFFICIENT_PRIVILEGES_DEST";
  public static final String TABLE_TYPE_NOT_SUPPORTED="TABLE_TYPE_NOT_SUPPORTED";
  public static final String OLH_ERROR_CONNECTION="OLH_ERROR_CONNECTION";
  public static final String ROOT_DIR="ROOT_DIR";
  public static final String SKIP="SKIP";
  public static final String VAL_DEST_DIR1="VAL_DEST_DIR1";
  public static final String OSCH_PARMS="OSCH_PARMS";
  public static final String ORA_DIR_TIP="ORA_DIR_TIP";
  public static final String HDFS_WARNING="HDFS_WARNING";
  public static final String SUMMARY_NODE_SOURCE_CONN="SUMMARY_NODE_SOURCE_CONN";
  public static final String VAL_DEST_DIR2="VAL_DEST_DIR2";
  public static final String OSCH_EXEC_CREATE_TABLE_FAILED="OSCH_EXEC_CREATE_TABLE_FAILED";
  public static final String OSCH_EXEC_WARN="OSCH_EXEC_WARN";
  public static final String TRANSFER_LABEL="TRANSFER_LABEL";
  public static final String BDA_PARMS="BDA_PARMS";
  public static final String COLUMN_REQ="COLUMN_REQ";
  public static final String OLH_EXEC_SCRIPT_FAIL="OLH_EXEC_SCRIPT_FAIL";
  public static final String VAL_CLEANUP="VAL_CLEANUP";
  public static final String COPY_METHOD_TIP="COPY_METHOD_TIP";
  public static final String METHOD_OCI="METHOD_OCI";
  public static final String NO_SOURCE_TABLE="NO_SOURCE_TABLE";
  public static final String LOG_BAD="LOG_BAD";
  public static final String ROOT_DIR_EMPTY="ROOT_DIR_EMPTY";
  public static final String TABLE_EXISTS="TABLE_EXISTS";
  public static final String BDA_EXEC_STEP_HADOOP_DIRECT_COPY="BDA_EXEC_STEP_HADOOP_DIRECT_COPY";
  public static final String CLUSTER_WALLET_CREDENTIALS="CLUSTER_WALLET_CREDENTIALS";
  public static final String COPY_METHOD_STAGED="COPY_METHOD_STAGED";
  public static final String NO_DEST_CONNECTION="NO_DEST_CONNECTION";
  public static final String OSCH_EXEC_PUT_FAILED="OSCH_EXEC_PUT_FAILED";
  public static final String S_HDFS_DIR="S_HDFS_DIR";
  public static final String ALL="ALL";
  public static final String CONN_LABEL="CONN_LABEL";
  /**
   * MAIN_TITLE is the unprefixed title key, alongside the OSCH_, OLH_ and BDA_ prefixed title
   * keys. Each resolves to its own entry, and none falls back to another through anything defined
   * in this class.
   */
  public static final String MAIN_TITLE="MAIN_TITLE";
  public static final String PARALLEL_SUMM="PARALLEL_SUMM";
  public static final String OLH_EXEC_STEP_DELETE_DEPLOY_PUT="OLH_EXEC_STEP_DELETE_DEPLOY_PUT";
  public static final String HOST="HOST";
  public static final String D_CON_LABEL="D_CON_LABEL";
  public static final String OLH_HOST_TIP="OLH_HOST_TIP";
  public static final String PARALLEL_TIP="PARALLEL_TIP";
  public static final String COPY_BDA_SUCCESS="COPY_BDA_SUCCESS";
  public static final String DATABASECOPY_SUMMARY="DATABASECOPY_SUMMARY";
  public static final String BAD_DIR_TIP="BAD_DIR_TIP";
  public static final String BDA_EXEC_LOG_PREFIX="BDA_EXEC_LOG_PREFIX";
  public static final String BDA_EXEC_STEP_DROP_WORK_DIR="BDA_EXEC_STEP_DROP_WORK_DIR";
  public static final String COPY_FAILED="COPY_FAILED";
  public static final String HDFS_DIR_BROWSER="HDFS_DIR_BROWSER";
  public static final String METHOD_EXISTING_INFO="METHOD_EXISTING_INFO";
  public static final String COLUMN_ICON="COLUMN_ICON";
  public static final String SSH_CONN_BDA_TOOLTIP="SSH_CONN_BDA_TOOLTIP";
  public static final String COPY_CLEANUP_ERROR="COPY_CLEANUP_ERROR";
  public static final String OSCH_EXEC_STEP_START="OSCH_EXEC_STEP_START";
  public static final String BDA_XTAB="BDA_XTAB";
  public static final String FIND="FIND";
  public static final String PARTITIONS="PARTITIONS";
  public static final String DEST_CONN="DEST_CONN";
  public static final String SESSION_UNAVAIL="SESSION_UNAVAIL";
  public static final String OSCHU_DESCRIBE="OSCHU_DESCRIBE";
  public static final String BDA_EXEC_STEP_END="BDA_EXEC_STEP_END";
  public static final String BDA_TABLE_TYPE_NOT_SUPPORTED="BDA_TABLE_TYPE_NOT_SUPPORTED";
  public static final String BDA_INTRODUCTION="BDA_INTRODUCTION";
  public static final String SUMMARY_NO_DDL="SUMMARY_NO_DDL";
  public static final String COMPATIBILITY_WARNING="COMPATIBILITY_WARNING";
  public static final String PREPROC_DIR_LABEL="PREPROC_DIR_LABEL";
  public static final String DEST_XTAB_LABEL="DEST_XTAB_LABEL";
  public static final String EXISTING_ACTION="EXISTING_ACTION";
  public static final String XTAB_SUMM="XTAB_SUMM";
  public static final String META_TABLE_NAME_LABEL="META_TABLE_NAME_LABEL";
  public static final String PART_REQ="PART_REQ";
  public static final String FIELD_TERM="FIELD_TERM";
  public static final String OLH_EXEC_RESULT="OLH_EXEC_RESULT";
  public static final String BROWSE="BROWSE";
  public static final String SAMPLE_FILE="SAMPLE_FILE";
  public static final String BDA_EXEC_STEP_CREATE_TEMP_DEST="BDA_EXEC_STEP_CREATE_TEMP_DEST";
  public static final String SUMMARY_NODE_DATABASE_CONN="SUMMARY_NODE_DATABASE_CONN";
  public static final String LOGGING_PARMS="LOGGING_PARMS";
  public static final String COMPATIBILITY_TITLE="COMPATIBILITY_TITLE";
  public static final String TRANSFER_DB="TRANSFER_DB";
  public static final String SUMMARY_TEST="SUMMARY_TEST";
  public static final String XTABLE_NOT_SUPPORTED="XTABLE_NOT_SUPPORTED";
  public static final String BDA_EXEC_RESULT="BDA_EXEC_RESULT";
  public static final String COPY_BDA_WHERE_PART_INSTRUCTIONS="COPY_BDA_WHERE_PART_INSTRUCTIONS";
  public static final String EXTERNAL_TABLE_PARMS="EXTERNAL_TABLE_PARMS";
  public static final String SUMMARY_PROCESS_TITLE="SUMMARY_PROCESS_TITLE";
  public static final String OSCHU_ACTION="OSCHU_ACTION";
  public static final String DB_OBJECT_TIP="DB_OBJECT_TIP";
  public static final String HOST_REQUIRED="HOST_REQUIRED";
  public static final String SOURCE_CONN="SOURCE_CONN";
  public static final String COPY_BDA_GEN_INSTRUCTIONS_DIRECT_NEW="COPY_BDA_GEN_INSTRUCTIONS_DIRECT_NEW";
  public static final String ORA_DIR_MISSING="ORA_DIR_MISSING";
  public static final String SOURCE_TYPE="SOURCE_TYPE";
  public static final String ORA_DIR="ORA_DIR";
  public static final String SUMMARY_DDL_TITLE="SUMMARY_DDL_TITLE";
  public static final String LINE_ERROR="LINE_ERROR";
  public static final String BDA_PARALLEL_TIP="BDA_PARALLEL_TIP";
  public static final String OLH_WHERE_INSTRUCTIONS="OLH_WHERE_INSTRUCTIONS";
  public static final String OSCHU_DESCRIBE_INSTR="OSCHU_DESCRIBE_INSTR";
  public static final String OSCH_WHERE_INSTRUCTIONS="OSCH_WHERE_INSTRUCTIONS";
  public static final String SELECTED_PARTS="SELECTED_PARTS";
  public static final String DETAILS_BTN="DETAILS_BTN";
  public static final String OLH_EXEC_STEP_START="OLH_EXEC_STEP_START";
  public static final String TABLE_NAME_WHITESPACE_ERROR="TABLE_NAME_WHITESPACE_ERROR";
  public static final String HDFS_JOB_DIR="HDFS_JOB_DIR";
  public static final String SUMMARY_SUMMARY_TITLE="SUMMARY_SUMMARY_TITLE";
  public static final String STAGING_TABLE_NAME_LABEL="STAGING_TABLE_NAME_LABEL";
  public static final String STAGING_AND_TABLE_SAME="STAGING_AND_TABLE_SAME";
  public static final String OSCH_GEN_INSTRUCTIONS="OSCH_GEN_INSTRUCTIONS";
  public static final String OLH_PARMS="OLH_PARMS";
  public static final String BDA_EXEC_STEP_DROP_TEMP_HIVE_FILES="BDA_EXEC_STEP_DROP_TEMP_HIVE_FILES";
  public static final String BDA_EXEC_STEP_CREATE_DEST_TAB="BDA_EXEC_STEP_CREATE_DEST_TAB";
  public static final String HOST_ERROR="HOST_ERROR";
  public static final String OLH_EXEC_END="OLH_EXEC_END";
  public static final String SKIP_DESC="SKIP_DESC";
  public static final String BDA_EXEC_STEP_DROP_TEMP_HIVE_TABLE="BDA_EXEC_STEP_DROP_TEMP_HIVE_TABLE";
  public static final String SSH_CONN="SSH_CONN";
  public static final String OLH_METHOD_TOOLTIP="OLH_METHOD_TOOLTIP";
  public static final String METHOD_EXTERNAL_TABLE="METHOD_EXTERNAL_TABLE";
  public static final String OSCH_LOAD_ENV_FAIL="OSCH_LOAD_ENV_FAIL";

  /**
   * Equals this class's fully qualified name, package plus simple name. Moving or renaming the
   * class without updating this string breaks that match, and the bundle would then be looked up
   * under the old name.
   */
  private static final String BUNDLE_NAME = "oracle.dbtools.raptor.hadoop.ui.HadoopWizArb";
  /**
   * Built during class initialization, after BUNDLE_NAME in textual order. Every other static
   * field is a compile-time constant, so no static field is read half-initialized while this
   * constructor runs. Every static accessor below dereferences this field.
   */
  private static final HadoopWizArb INSTANCE = new HadoopWizArb();
  /**
   * Returns the bundle object held by the superclass for INSTANCE. Whether it is the same object
   * on each call is up to MessagesBase.
   */
  public static ResourceBundle getBundle() {
    return INSTANCE.getResourceBundle();
  }

  /**
   * Forwards the key unchanged to getStringImpl on the shared instance. For example,
   * getString(HadoopWizArb.ERROR) passes the string "ERROR", and the result is whatever the
   * superclass resolves for it.
   */
  public static String getString(String key) {
    return INSTANCE.getStringImpl(key);
  }

  /**
   * Shorter alias that calls getString, so get(k) and getString(k) always take the same path and
   * return the same result for the same key.
   */
  public static String get(String key) {
    return getString(key);
  }

  /**
   * Delegates to getImageImpl with the key as given. No caching or null handling happens in this
   * class.
   */
  public static Image getImage(String key) {
    return INSTANCE.getImageImpl(key);
  }

  /**
   * The varargs are forwarded as one array. A call with only a key, such as
   * format(OSCH_EXEC_RESULT), sends a zero-length array, and format(key, a, b) sends {a, b}. How
   * placeholders are filled is decided by formatImpl.
   */
  public static String format(String key, Object... args) {
    return INSTANCE.formatImpl(key, args);
  }

  /**
   * Delegates to getIconImpl on the shared instance. Like the other accessors, it adds no check
   * that the key names an icon entry.
   */
  public static Icon getIcon(String key) {
      return INSTANCE.getIconImpl(key);
  }
  
  /**
   * Returns a boxed Integer from getIntegerImpl. Assigning the result to an int auto-unboxes it,
   * which throws NullPointerException if the superclass ever returns null for a key.
   */
  public static Integer getInteger(String key){
    return INSTANCE.getIntegerImpl(key);
  }


}
