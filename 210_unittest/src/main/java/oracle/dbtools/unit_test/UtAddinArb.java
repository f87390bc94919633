/*
 * Supplies localized text, images, icons and integers for the unit-test feature through static
 * lookups keyed by the string constants declared here. One private instance is built once during
 * class initialization, from the bundle base name and this class's class loader. Every static
 * accessor forwards to the matching Impl method that MessagesBase provides on that instance, so
 * all lookups share one bundle. Callers pass a constant to getString or get, format, getImage,
 * getIcon or getInteger, or take the whole ResourceBundle from getBundle. The only ordering need
 * is class initialization, which the first static method call triggers.
 */
package oracle.dbtools.unit_test;

import java.awt.Image;
import java.util.ResourceBundle;

import javax.swing.Icon;

import oracle.dbtools.raptor.utils.MessagesBase;

/**
 * Holds the key constants plus the singleton that owns the bundle, and exposes it only through
 * static methods. What happens when a key is missing from the bundle is decided inside
 * MessagesBase, not here. The constants are compile-time String constants, so other classes get
 * them inlined and reading one does not load or initialize this class.
 */
public class UtAddinArb extends MessagesBase {

    /**
     * Each constant's value is spelled exactly like the constant's own name, and that string is
     * what must match a key in the bundle. A constant can be renamed in Java only if its string
     * stays the same; changing the string alone breaks lookups unless the bundle key changes with
     * it. The trailing $NON-NLS markers are comments for string-externalization tooling and change
     * nothing at runtime.
     */
    public static final String UT_DATATYPE_CONNECTION_CHOICE_LABEL              = "UT_DATATYPE_CONNECTION_CHOICE_LABEL"; //$NON-NLS-N1$
    public static final String NULL_CATEGORY                                    = "NULL_CATEGORY"; //$NON-NLS$
    /**
     * The three LIB_*_TYPES keys (validation here, teardown and startup further down) follow one
     * naming pattern, while the matching key for DVQ items is LIB_DVQS. A lookup that builds keys
     * from the item kind would therefore not find that one.
     */
    public static final String LIB_VALIDATION_TYPES                             = "LIB_VALIDATION_TYPES"; //$NON-NLS-N1$
    public static final String TEARDOWN_COPY_TITLE                              = "TEARDOWN_COPY_TITLE"; //$NON-NLS$
    public static final String COPY_TEST                                        = "COPY_TEST"; //$NON-NLS$
    public static final String MENU_UT                                          = "MENU_UT"; //$NON-NLS-N1$
    public static final String DROP_SYNS_TASK                                   = "DROP_SYNS_TASK"; //$NON-NLS-N1$
    /**
     * The library item actions form a full grid of four verbs (ADD_LIB_, COPY_LIB_, RENAME_LIB_,
     * DELETE_LIB_) times four kinds (STARTUP, TEARDOWN, VALIDATION, DVQ). All sixteen keys are
     * declared, though scattered through the list, so adding a new kind means adding four
     * constants and four bundle entries.
     */
    public static final String COPY_LIB_STARTUP                                 = "COPY_LIB_STARTUP"; //$NON-NLS$
    /**
     * Five connection-choice prefixes (DATATYPE, DEMO, RUNNER, USER_ADMIN, REPOSITORY) each have a
     * _TITLE key and a _LABEL key. The two halves of a pair are declared far apart, so search by
     * prefix when adding or removing one and keep both in step with the bundle.
     */
    public static final String UT_DEMO_CONNECTION_CHOICE_TITLE                  = "UT_DEMO_CONNECTION_CHOICE_TITLE"; //$NON-NLS-N1$
    public static final String UT_RUNNER_CONNECTION_CHOICE_LABEL                = "UT_RUNNER_CONNECTION_CHOICE_LABEL"; //$NON-NLS-N1$
    public static final String TEST_COPY_LABEL                                  = "TEST_COPY_LABEL"; //$NON-NLS-N1$
    /**
     * The IMPORT_ keys cover file choice, path checks, conflict handling and result summaries.
     * IMPORT_EMPTY_PATH, IMPORT_BAD_PATH and IMPORT_CLOSE_OPEN_EDITORS each pair with a key of the
     * same name plus _TITLE, declared elsewhere in the list.
     */
    public static final String IMPORT_EMPTY_PATH                                = "IMPORT_EMPTY_PATH"; //$NON-NLS$
    public static final String INVAL                                            = "INVAL"; //$NON-NLS-N1$
    public static final String TITLE_NAME                                       = "TITLE_NAME"; //$NON-NLS-N1$
    public static final String REFERENCED_LIB_ITEM_TITLE                        = "REFERENCED_LIB_ITEM_TITLE"; //$NON-NLS-N1$
    public static final String DELETE_RESULT_TITLE                              = "DELETE_RESULT_TITLE"; //$NON-NLS-N1$
    /**
     * Rename keys come in two forms. The *_TITLE keys (startup, suite, teardown, impl, validation,
     * DVQ, test, category) sit beside action keys such as RENAME_SUITE, RENAME_IMPL, RENAME_TEST
     * and RENAME_LOOKUP_CATEGORY. Not every kind has both, so check before assuming a matching key
     * exists.
     */
    public static final String RENAME_STARTUP_TITLE                             = "RENAME_STARTUP_TITLE"; //$NON-NLS$
    public static final String RENAME_SUITE_TITLE                               = "RENAME_SUITE_TITLE"; //$NON-NLS$
    public static final String BAD_REPO                                         = "BAD_REPO"; //$NON-NLS$
    public static final String DETAILS                                          = "DETAILS"; //$NON-NLS$
    public static final String SUITE_LABEL                                      = "SUITE_LABEL"; //$NON-NLS-N1$
    public static final String UNSET_REPO                                       = "UNSET_REPO"; //$NON-NLS$
    public static final String IMPORT_CLOSE_OPEN_EDITORS                        = "IMPORT_CLOSE_OPEN_EDITORS"; //$NON-NLS-N1$
    public static final String ADD_LIB_STARTUP                                  = "ADD_LIB_STARTUP"; //$NON-NLS-N1$
    /**
     * EMPTY_NAME_TITLE pairs with EMPTY_NAME further down, in the same name/_TITLE pattern used by
     * BAD_DATATYPE, BAD_TEST_CONN, DUPLICATE_TEST with DUPLICATE_TITLE, and REFERENCED_LIB_ITEM.
     */
    public static final String EMPTY_NAME_TITLE                                 = "EMPTY_NAME_TITLE"; //$NON-NLS-N1$
    public static final String BAD_DATATYPE_TITLE                               = "BAD_DATATYPE_TITLE"; //$NON-NLS$
    public static final String MAIN_LIBRARY                                     = "MAIN_LIBRARY"; //$NON-NLS$
    public static final String DECORATE_ROOT_LABEL_TASK                         = "DECORATE_ROOT_LABEL_TASK"; //$NON-NLS$
    public static final String RENAME_LIB_TEARDOWN                              = "RENAME_LIB_TEARDOWN"; //$NON-NLS$
    public static final String COPY_CANCELED                                    = "COPY_CANCELED"; //$NON-NLS-N1$
    public static final String LOOKUP_EDITOR_TAB                                = "LOOKUP_EDITOR_TAB"; //$NON-NLS$
    public static final String NO_RESOURCE                                      = "NO_RESOURCE"; //$NON-NLS$
    public static final String IMPORT_SKIP_LABEL                                = "IMPORT_SKIP_LABEL"; //$NON-NLS-N1$
    public static final String DEFAULT_REPO                                     = "DEFAULT_REPO"; //$NON-NLS$
    public static final String NEW_TEST_IMPL_NAME                               = "NEW_TEST_IMPL_NAME"; //$NON-NLS$
    public static final String OVERVIEW                                         = "OVERVIEW"; //$NON-NLS$
    public static final String BAD_TEST_CONN_TITLE                              = "BAD_TEST_CONN_TITLE"; //$NON-NLS$
    public static final String IMPL_TITLE                                       = "IMPL_TITLE"; //$NON-NLS$
    public static final String SHARED_REPOS_MUST_NOT_EXIST                      = "SHARED_REPOS_MUST_NOT_EXIST"; //$NON-NLS-N1$
    public static final String CONFIRM_DELETE_RESULT                            = "CONFIRM_DELETE_RESULT"; //$NON-NLS-N1$
    public static final String CREATE_TITLE                                     = "CREATE_TITLE"; //$NON-NLS$
    public static final String PARAMETER                                        = "PARAMETER"; //$NON-NLS$
    public static final String EDIT                                             = "EDIT"; //$NON-NLS$
    public static final String ADD_DVQ_TITLE                                    = "ADD_DVQ_TITLE"; //$NON-NLS-N1$
    public static final String BAD_VERSION                                      = "BAD_VERSION"; //$NON-NLS-N1$
    public static final String CATEGORY_TITLE                                   = "CATEGORY_TITLE"; //$NON-NLS$
    public static final String RUN_TEST                                         = "RUN_TEST"; //$NON-NLS-N1$
    /**
     * The long-running repository tasks pair a start key with a completion key carrying the suffix
     * _SUCCEEDED: CREATE_REPO, CREATE_SYNS, DROP_SYNS, PURGE_REPO, DROP_REPO and CREATE_DEMO each
     * have both. DROP_REPO also has a separate DROP_REPO_TASK_SUCCEEDED_SHARED_REPO variant.
     */
    public static final String CREATE_REPO_TASK                                 = "CREATE_REPO_TASK"; //$NON-NLS$
    public static final String CREATE_SYNS_TASK_SUCCEEDED                       = "CREATE_SYNS_TASK_SUCCEEDED"; //$NON-NLS$
    public static final String TYPE                                             = "TYPE"; //$NON-NLS-N1$
    public static final String REPO_MENU                                        = "REPO_MENU"; //$NON-NLS-N1$
    public static final String RUN_FAILED                                       = "RUN_FAILED"; //$NON-NLS$
    public static final String COPY_LIB_VALIDATION                              = "COPY_LIB_VALIDATION"; //$NON-NLS-N1$
    public static final String NEW_LIBRARY_NAME                                 = "NEW_LIBRARY_NAME"; //$NON-NLS-N1$
    public static final String RENAME_TEARDOWN_TITLE                            = "RENAME_TEARDOWN_TITLE"; //$NON-NLS-N1$
    public static final String NEW_LOOKUP_CATEGORY_NAME                         = "NEW_LOOKUP_CATEGORY_NAME"; //$NON-NLS$
    public static final String ADD_STARTUP_TITLE                                = "ADD_STARTUP_TITLE"; //$NON-NLS$
    public static final String ADD_DATATYPE                                     = "ADD_DATATYPE"; //$NON-NLS$
    public static final String IMPORT_CLOSE_OPEN_EDITORS_TITLE                  = "IMPORT_CLOSE_OPEN_EDITORS_TITLE"; //$NON-NLS$
    public static final String REMOVE_TEST                                      = "REMOVE_TEST"; //$NON-NLS$
    public static final String EXPORT                                           = "EXPORT"; //$NON-NLS-N1$
    public static final String RESULTS                                          = "RESULTS"; //$NON-NLS-N1$
    public static final String RENAME_LIB_DVQ                                   = "RENAME_LIB_DVQ"; //$NON-NLS$
    public static final String ADD_NESTED_SUITE                                 = "ADD_NESTED_SUITE"; //$NON-NLS-N1$
    public static final String SELECT_TABLE_TITLE                               = "SELECT_TABLE_TITLE"; //$NON-NLS$
    public static final String PURGE_REPO_TASK_SUCCEEDED                        = "PURGE_REPO_TASK_SUCCEEDED"; //$NON-NLS$
    public static final String OUTVAL                                           = "OUTVAL"; //$NON-NLS$
    public static final String BAD_SHARED_VERSION_QUERY                         = "BAD_SHARED_VERSION_QUERY"; //$NON-NLS$
    public static final String FREEZE                                           = "FREEZE"; //$NON-NLS-N1$
    public static final String MAIN_SUITE                                       = "MAIN_SUITE"; //$NON-NLS$
    public static final String IMPORT_NONE                                      = "IMPORT_NONE"; //$NON-NLS-N1$
    public static final String IMPORT_FILE_LABEL                                = "IMPORT_FILE_LABEL"; //$NON-NLS-N1$
    /**
     * CONFIRM_DROP_REPOS and CONFIRM_PURGE_REPOS each have a _TITLE partner. CONFIRM_DELETE_RESULT
     * has none; the key that shares its stem is DELETE_RESULT_TITLE.
     */
    public static final String CONFIRM_DROP_REPOS_TITLE                         = "CONFIRM_DROP_REPOS_TITLE"; //$NON-NLS$
    public static final String REPO_MUST_NOT_EXIST                              = "REPO_MUST_NOT_EXIST"; //$NON-NLS-N1$
    public static final String IMPORT_BAD_PATH                                  = "IMPORT_BAD_PATH"; //$NON-NLS-N1$
    public static final String NO_ACTION                                        = "NO_ACTION"; //$NON-NLS$
    public static final String UT_USER_ADMIN_CONNECTION_CHOICE_TITLE            = "UT_USER_ADMIN_CONNECTION_CHOICE_TITLE"; //$NON-NLS-N1$
    public static final String UT_DEMO_CONNECTION_CHOICE_LABEL                  = "UT_DEMO_CONNECTION_CHOICE_LABEL"; //$NON-NLS$
    public static final String COPY_LIB_TEARDOWN                                = "COPY_LIB_TEARDOWN"; //$NON-NLS$
    public static final String IMPORT_SKIPPED_OBJECTS                           = "IMPORT_SKIPPED_OBJECTS"; //$NON-NLS-N1$
    public static final String ADMIN_ROOT                                       = "ADMIN_ROOT"; //$NON-NLS-N1$
    public static final String SAVE_BUTTON                                      = "SAVE_BUTTON"; //$NON-NLS-N1$
    public static final String LIB_TEARDOWN_TYPES                               = "LIB_TEARDOWN_TYPES"; //$NON-NLS-N1$
    public static final String USER_ROOT                                        = "USER_ROOT"; //$NON-NLS$
    public static final String DISCARD_INFO                                     = "DISCARD_INFO"; //$NON-NLS$
    public static final String IMPORT_CONFLICT_LABEL                            = "IMPORT_CONFLICT_LABEL"; //$NON-NLS-N1$
    public static final String CREATE_REPO_TASK_SUCCEEDED                       = "CREATE_REPO_TASK_SUCCEEDED"; //$NON-NLS-N1$
    public static final String DELETE_SUITE                                     = "DELETE_SUITE"; //$NON-NLS$
    public static final String DELETE_LIB_DVQ                                   = "DELETE_LIB_DVQ"; //$NON-NLS$
    public static final String INPUT_LOOKUP_LABEL                               = "INPUT_LOOKUP_LABEL"; //$NON-NLS-N1$
    public static final String CONNECTION_LOST                                  = "CONNECTION_LOST"; //$NON-NLS$
    public static final String RENAME_IMPL                                      = "RENAME_IMPL"; //$NON-NLS-N1$
    public static final String IMPL_LABEL                                       = "IMPL_LABEL"; //$NON-NLS-N1$
    public static final String REPO_TASK                                        = "REPO_TASK"; //$NON-NLS$
    public static final String BAD_TEST_CONN                                    = "BAD_TEST_CONN"; //$NON-NLS-N1$
    public static final String MAIN_TEST                                        = "MAIN_TEST"; //$NON-NLS$
    public static final String SHOW_SHARED_REPO                                 = "SHOW_SHARED_REPO"; //$NON-NLS-N1$
    public static final String NO_REPO_QUERY                                    = "NO_REPO_QUERY"; //$NON-NLS$
    /**
     * COPY_PREFIX is one of several keys whose bundle text may be combined with other strings at
     * the call site. Whether it takes arguments depends on whether callers use format or
     * getString, which this class does not enforce.
     */
    public static final String COPY_PREFIX                                      = "COPY_PREFIX"; //$NON-NLS-N1$
    public static final String IMPORT_OVERWRITE_LABEL                           = "IMPORT_OVERWRITE_LABEL"; //$NON-NLS-N1$
    public static final String UT_REPOSITORY_CONNECTION_CHOICE_TITLE            = "UT_REPOSITORY_CONNECTION_CHOICE_TITLE"; //$NON-NLS-N1$
    public static final String LOOKUP_EDITOR_MENU                               = "LOOKUP_EDITOR_MENU"; //$NON-NLS$
    public static final String SHARED_REPO_TITLE                                = "SHARED_REPO_TITLE"; //$NON-NLS$
    public static final String CREATE_REPO                                      = "CREATE_REPO"; //$NON-NLS-N1$
    public static final String CATEGORY_LABEL                                   = "CATEGORY_LABEL"; //$NON-NLS$
    public static final String VALIDATION_LABEL                                 = "VALIDATION_LABEL"; //$NON-NLS-N1$
    public static final String UNSAVED_TITLE                                    = "UNSAVED_TITLE"; //$NON-NLS$
    public static final String REMOVE_NESTED_SUITE                              = "REMOVE_NESTED_SUITE"; //$NON-NLS-N1$
    public static final String BAD_DATATYPE                                     = "BAD_DATATYPE"; //$NON-NLS$
    public static final String COPY_LIB_DVQ                                     = "COPY_LIB_DVQ"; //$NON-NLS$
    public static final String MAIN_REPORT                                      = "MAIN_REPORT"; //$NON-NLS-N1$
    public static final String ADD_SUITE                                        = "ADD_SUITE"; //$NON-NLS$
    public static final String RENAME_IMPL_TITLE                                = "RENAME_IMPL_TITLE"; //$NON-NLS-N1$
    /**
     * The copy dialog titles follow a <KIND>_COPY_TITLE pattern (TEARDOWN, VALIDATION, STARTUP,
     * DVQ, TEST). TEST_COPY_LABEL is the only matching label key.
     */
    public static final String VALIDATION_COPY_TITLE                            = "VALIDATION_COPY_TITLE"; //$NON-NLS$
    public static final String RENAME_VALIDATION_TITLE                          = "RENAME_VALIDATION_TITLE"; //$NON-NLS$
    public static final String DELETE_CATEGORY                                  = "DELETE_CATEGORY"; //$NON-NLS-N1$
    public static final String UNSAVED_INFO                                     = "UNSAVED_INFO"; //$NON-NLS-N1$
    public static final String RUN_TEARDOWN_LABEL                               = "RUN_TEARDOWN_LABEL"; //$NON-NLS-N1$
    public static final String REVERT_BUTTON                                    = "REVERT_BUTTON"; //$NON-NLS$
    public static final String EXPORT_SUCCEEDED                                 = "EXPORT_SUCCEEDED"; //$NON-NLS$
    public static final String DATATYPE                                         = "DATATYPE"; //$NON-NLS-N1$
    public static final String DROP_SYNS_TASK_SUCCEEDED                         = "DROP_SYNS_TASK_SUCCEEDED"; //$NON-NLS$
    public static final String ADD_TEST_ITEM_TAB_NAME                           = "ADD_TEST_ITEM_TAB_NAME"; //$NON-NLS$
    public static final String RUN_STARTUP_LABEL                                = "RUN_STARTUP_LABEL"; //$NON-NLS-N1$
    public static final String DELETE_TITLE                                     = "DELETE_TITLE"; //$NON-NLS-N1$
    public static final String DROP_REPO_TASK                                   = "DROP_REPO_TASK"; //$NON-NLS-N1$
    public static final String DISCARD_TITLE                                    = "DISCARD_TITLE"; //$NON-NLS-N1$
    /**
     * The SHARED_REPO_ keys, together with SHOW_SHARED_REPO, NO_SHARED_REPO and the
     * LOCAL_/SHARED_REPO_MUST_EXIST keys, are ordinary bundle keys like the rest. This class
     * attaches no repository logic to them.
     */
    public static final String SHARED_REPO_ACCESS_LOCAL                         = "SHARED_REPO_ACCESS_LOCAL"; //$NON-NLS-N1$
    public static final String ROOT_NODE                                        = "ROOT_NODE"; //$NON-NLS$
    public static final String ADV_BUTTON_TXT                                   = "ADV_BUTTON_TXT"; //$NON-NLS$
    public static final String NOT_REPO_USER                                    = "NOT_REPO_USER"; //$NON-NLS$
    public static final String SUCCESS                                          = "SUCCESS"; //$NON-NLS$
    public static final String RENAME_TEST                                      = "RENAME_TEST"; //$NON-NLS-N1$
    public static final String IMPORT_BAD_PATH_TITLE                            = "IMPORT_BAD_PATH_TITLE"; //$NON-NLS-N1$
    public static final String UT_USER_ADMIN_CONNECTION_CHOICE_LABEL            = "UT_USER_ADMIN_CONNECTION_CHOICE_LABEL"; //$NON-NLS$
    public static final String RENAME_LIB_VALIDATION                            = "RENAME_LIB_VALIDATION"; //$NON-NLS-N1$
    public static final String USAGES                                           = "USAGES"; //$NON-NLS-N1$
    public static final String DEBUG_IMPL                                       = "DEBUG_IMPL"; //$NON-NLS$
    public static final String CONFIRM_DROP_REPOS                               = "CONFIRM_DROP_REPOS"; //$NON-NLS-N1$
    public static final String STARTUP_COPY_TITLE                               = "STARTUP_COPY_TITLE"; //$NON-NLS-N1$
    public static final String CREATE_DEMO_TASK_SUCCEEDED                       = "CREATE_DEMO_TASK_SUCCEEDED"; //$NON-NLS-N1$
    public static final String CREATE_TEST                                      = "CREATE_TEST"; //$NON-NLS$
    public static final String SHARED_REPO_ACCESS_SHARED                        = "SHARED_REPO_ACCESS_SHARED"; //$NON-NLS$
    public static final String PACKAGED_TITLE_NAME                              = "PACKAGED_TITLE_NAME"; //$NON-NLS$
    public static final String CREATE_SYNS                                      = "CREATE_SYNS"; //$NON-NLS$
    public static final String STARTUP_LABEL                                    = "STARTUP_LABEL"; //$NON-NLS$
    public static final String INVALID_TEST_OP                                  = "INVALID_TEST_OP"; //$NON-NLS-N1$
    public static final String RENAME_DVQ_TITLE                                 = "RENAME_DVQ_TITLE"; //$NON-NLS$
    public static final String DUPLICATE_TITLE                                  = "DUPLICATE_TITLE"; //$NON-NLS$
    public static final String SELECT_EXPORT_FILE                               = "SELECT_EXPORT_FILE"; //$NON-NLS-N1$
    public static final String PURGE_SUITE_RESULTS                              = "PURGE_SUITE_RESULTS"; //$NON-NLS-N1$
    public static final String IMPORT_EMPTY_PATH_TITLE                          = "IMPORT_EMPTY_PATH_TITLE"; //$NON-NLS-N1$
    public static final String LIB_DVQS                                         = "LIB_DVQS"; //$NON-NLS-N1$
    public static final String RETURNS_ARG_NAME                                 = "RETURNS_ARG_NAME"; //$NON-NLS$
    public static final String DUPLICATE_TEST                                   = "DUPLICATE_TEST"; //$NON-NLS-N1$
    public static final String CONFIRM_DELETE                                   = "CONFIRM_DELETE"; //$NON-NLS-N1$
    public static final String CONFIRM_PURGE_REPOS                              = "CONFIRM_PURGE_REPOS"; //$NON-NLS-N1$
    public static final String CREATE_DEMO                                      = "CREATE_DEMO"; //$NON-NLS-N1$
    public static final String LOOKUPS                                          = "LOOKUPS"; //$NON-NLS-N1$
    public static final String LIB_STARTUP_TYPES                                = "LIB_STARTUP_TYPES"; //$NON-NLS-N1$
    public static final String EMPTY_NAME                                       = "EMPTY_NAME"; //$NON-NLS-N1$
    public static final String DELETE_IMPL                                      = "DELETE_IMPL"; //$NON-NLS-N1$
    public static final String UT_REPOSITORY_CONNECTION_CHOICE_LABEL            = "UT_REPOSITORY_CONNECTION_CHOICE_LABEL"; //$NON-NLS-N1$
    public static final String SYNC_TEST                                        = "SYNC_TEST"; //$NON-NLS-N1$
    public static final String DELETE_LIB_STARTUP                               = "DELETE_LIB_STARTUP"; //$NON-NLS$
    public static final String CREATE_SYNS_TASK                                 = "CREATE_SYNS_TASK"; //$NON-NLS-N1$
    public static final String REPO_MUST_EXIST                                  = "REPO_MUST_EXIST"; //$NON-NLS-N1$
    public static final String PURGE_REPO                                       = "PURGE_REPO"; //$NON-NLS-N1$
    public static final String DROP_REPO_TASK_SUCCEEDED                         = "DROP_REPO_TASK_SUCCEEDED"; //$NON-NLS-N1$
    public static final String ADD_SUITE_ITEM_TITLE                             = "ADD_SUITE_ITEM_TITLE"; //$NON-NLS$
    public static final String ADD_TEARDOWN_TITLE                               = "ADD_TEARDOWN_TITLE"; //$NON-NLS$
    public static final String REFERENCED_LIB_ITEM                              = "REFERENCED_LIB_ITEM"; //$NON-NLS-N1$
    public static final String RENAME_LIB_STARTUP                               = "RENAME_LIB_STARTUP"; //$NON-NLS$
    public static final String DROP_REPO_TASK_SUCCEEDED_SHARED_REPO             = "DROP_REPO_TASK_SUCCEEDED_SHARED_REPO"; //$NON-NLS$
    public static final String EDITOR_MENU                                      = "EDITOR_MENU"; //$NON-NLS$
    public static final String ADD_NESTED_SUITE_ITEM_TAB_NAME                   = "ADD_NESTED_SUITE_ITEM_TAB_NAME"; //$NON-NLS$
    public static final String PURGE_TEST_RESULTS                               = "PURGE_TEST_RESULTS"; //$NON-NLS-N1$
    public static final String OPEN_OBJECT_MENU                                 = "OPEN_OBJECT_MENU"; //$NON-NLS-N1$
    public static final String RENAME_TEST_TITLE                                = "RENAME_TEST_TITLE"; //$NON-NLS$
    public static final String ADD_IMPL                                         = "ADD_IMPL"; //$NON-NLS-N1$
    public static final String DELETE_LIB_TEARDOWN                              = "DELETE_LIB_TEARDOWN"; //$NON-NLS$
    public static final String IMPORT_IMPORTED_OBJECTS                          = "IMPORT_IMPORTED_OBJECTS"; //$NON-NLS-N1$
    public static final String IMPORT_FAILED                                    = "IMPORT_FAILED"; //$NON-NLS-N1$
    public static final String ADD_LIB_TEARDOWN                                 = "ADD_LIB_TEARDOWN"; //$NON-NLS-N1$
    public static final String NAV_NAME                                         = "NAV_NAME"; //$NON-NLS-N1$
    public static final String NO_REPO                                          = "NO_REPO"; //$NON-NLS-N1$
    public static final String UT_DATATYPE_CONNECTION_CHOICE_TITLE              = "UT_DATATYPE_CONNECTION_CHOICE_TITLE"; //$NON-NLS-N1$
    public static final String IMPORT_BROWSE_LABEL                              = "IMPORT_BROWSE_LABEL"; //$NON-NLS-N1$
    public static final String UT_CONFIG_PANEL                                  = "UT_CONFIG_PANEL"; //$NON-NLS-N1$
    public static final String RDEP_ROLLBACK                                    = "RDEP_ROLLBACK"; //$NON-NLS-N1$
    public static final String MUST_BE_ADMIN                                    = "MUST_BE_ADMIN"; //$NON-NLS-N1$
    public static final String RENAME_SUITE                                     = "RENAME_SUITE"; //$NON-NLS$
    public static final String CREATE_DEMO_TASK                                 = "CREATE_DEMO_TASK"; //$NON-NLS-N1$
    public static final String RENAME_CATEGORY_TITLE                            = "RENAME_CATEGORY_TITLE"; //$NON-NLS$
    public static final String DATATYPE_TITLE                                   = "DATATYPE_TITLE"; //$NON-NLS$
    public static final String DROP_REPO                                        = "DROP_REPO"; //$NON-NLS-N1$
    public static final String PURGE_RESULTS                                    = "PURGE_RESULTS"; //$NON-NLS$
    public static final String DELETE_RESULT                                    = "DELETE_RESULT"; //$NON-NLS-N1$
    public static final String SHARED_REPO_MUST_EXIST                           = "SHARED_REPO_MUST_EXIST"; //$NON-NLS$
    public static final String ADD_LIB_DVQ                                      = "ADD_LIB_DVQ"; //$NON-NLS-N1$
    public static final String RENAME_LOOKUP_CATEGORY                           = "RENAME_LOOKUP_CATEGORY"; //$NON-NLS$
    public static final String UT_RUNNER_CONNECTION_CHOICE_TITLE                = "UT_RUNNER_CONNECTION_CHOICE_TITLE"; //$NON-NLS-N1$
    public static final String IMPORT_FILE                                      = "IMPORT_FILE"; //$NON-NLS-N1$
    public static final String TEST_COPY_TITLE                                  = "TEST_COPY_TITLE"; //$NON-NLS-N1$
    public static final String RDEP_COMMIT                                      = "RDEP_COMMIT"; //$NON-NLS-N1$
    public static final String IMPL_NAME_LABEL                                  = "IMPL_NAME_LABEL"; //$NON-NLS-N1$
    public static final String SELECT_IMPORT_FILE                               = "SELECT_IMPORT_FILE"; //$NON-NLS-N1$
    public static final String DVQ_COPY_TITLE                                   = "DVQ_COPY_TITLE"; //$NON-NLS-N1$
    public static final String BAD_VERSION_QUERY                                = "BAD_VERSION_QUERY"; //$NON-NLS-N1$
    public static final String EXPORT_FAILED                                    = "EXPORT_FAILED"; //$NON-NLS-N1$
    public static final String NEW_SUITE_NAME                                   = "NEW_SUITE_NAME"; //$NON-NLS$
    public static final String REPOS_USER                                       = "REPOS_USER"; //$NON-NLS -NLS-1$
    public static final String LOCAL_REPO_MUST_EXIST                            = "LOCAL_REPO_MUST_EXIST"; //$NON-NLS-N1$
    public static final String PURGE_REPO_TASK                                  = "PURGE_REPO_TASK"; //$NON-NLS -NLS-1$
    public static final String SUITE_TITLE                                      = "SUITE_TITLE"; //$NON-NLS -NLS-1$
    public static final String MANAGE_USERS                                     = "MANAGE_USERS"; //$NON-NLS -NLS-1$
    public static final String DELETE_TEST                                      = "DELETE_TEST"; //$NON-NLS -NLS-1$
    public static final String NO_SHARED_REPO                                   = "NO_SHARED_REPO"; //$NON-NLS -NLS-1$
    public static final String RUN_SUITE                                        = "RUN_SUITE"; //$NON-NLS -NLS-1$
    public static final String UT_CMD_LABEL                                     = "UT_CMD_LABEL"; //$NON-NLS$
    public static final String UT_ACCELERATOR_CATEGORY                          = "UT_ACCELERATOR_CATEGORY"; //$NON-NLS$
    public static final String BAD_CONNECTION                                   = "BAD_CONNECTION"; //$NON-NLS-NI-1$
    public static final String IMPORT_STOP_LABEL                                = "IMPORT_STOP_LABEL"; //$NON-NLS$
    public static final String ADD_CATEGORY                                     = "ADD_CATEGORY"; //$NON-NLS-NI-1$
    public static final String IMPORT_UNIT_TESTS_TITLE                          = "IMPORT_UNIT_TESTS_TITLE"; //$NON-NLS$
    public static final String TEARDOWN_LABEL                                   = "TEARDOWN_LABEL"; //$NON-NLS$
    public static final String EDIT_BUTTON                                      = "EDIT_BUTTON"; //$NON-NLS$
    public static final String ADD_TEST                                         = "ADD_TEST"; //$NON-NLS-NI-1$
    public static final String DVQ_LABEL                                        = "DVQ_LABEL"; //$NON-NLS$
    public static final String DELETE_DATATYPE                                  = "DELETE_DATATYPE"; //$NON-NLS-NI-1$
    public static final String WARNING                                          = "WARNING"; //$NON-NLS$
    public static final String ERROR                                            = "ERROR"; //$NON-NLS-NI-1$
    /**
     * These last constants carry no marker comment. Lookup works exactly as for the others because
     * the markers have no runtime effect.
     */
    public static final String UT_OPERATION_INVALID                             = "UT_OPERATION_INVALID";
    public static final String CONNECT_REPO                                     = "CONNECT_REPO";
    public static final String REFRESH                                          = "REFRESH";
    /**
     * Nothing here ties a key to one accessor; the caller decides whether it is read with
     * getString, getIcon, getImage or getInteger. An icon-style key read through getString yields
     * whatever text the bundle holds for it.
     */
    public static final String MENU_UT_ICON                                     = "MENU_UT_ICON";
    public static final String ADD_VALIDATION_TITLE                             = "ADD_VALIDATION_TITLE";
    public static final String DROP_SYNS                                        = "DROP_SYNS";
    public static final String CONFIRM_PURGE_REPOS_TITLE                        = "CONFIRM_PURGE_REPOS_TITLE";
    public static final String DELETE_LIB_VALIDATION                            = "DELETE_LIB_VALIDATION";
    public static final String ADD_LIB_VALIDATION                               = "ADD_LIB_VALIDATION";

    /**
     * This base name is the fully qualified name of this class and is handed, with this class's
     * loader, to the MessagesBase constructor. The bundle files must be reachable under that name
     * through that loader.
     */
    private static final String BUNDLE_NAME = "oracle.dbtools.unit_test.UtAddinArb"; //$NON-NLS-1$
    /**
     * Created eagerly during class initialization, after the compile-time constants above. If the
     * MessagesBase constructor throws, initialization fails with ExceptionInInitializerError, and
     * later uses of any static method fail with NoClassDefFoundError.
     */
    private static final UtAddinArb INSTANCE = new UtAddinArb();

    /**
     * Private, so INSTANCE is the only object of this class and every static method reads the same
     * bundle. Passing UtAddinArb.class.getClassLoader() makes bundle resolution depend on the
     * loader that loaded this class.
     */
    private UtAddinArb() {
        super(BUNDLE_NAME, UtAddinArb.class.getClassLoader());
    }

    /**
     * Returns the bundle held by the single instance, for callers that need the raw ResourceBundle
     * instead of the typed helpers below.
     */
    public static ResourceBundle getBundle() {
        return INSTANCE.getResourceBundle();
    }

    /**
     * Forwards the key to getStringImpl on the shared instance. For example, getString(MENU_UT)
     * looks up the bundle entry named "MENU_UT"; the result for a missing key is whatever
     * getStringImpl returns.
     */
    public static String getString(String key) {
        return INSTANCE.getStringImpl(key);
    }

    /**
     * Same result as getString for every key, since it only calls getString; it is a shorter name
     * for call sites.
     */
    public static String get(String key) {
        return getString(key);
    }

    /**
     * Forwards to getImageImpl, which decides how the bundle entry for the key becomes an AWT
     * Image.
     */
    public static Image getImage(String key) {
        return INSTANCE.getImageImpl(key);
    }

    /**
     * The varargs are forwarded as one Object array. format(key) with no extra values passes an
     * empty array, and format(key, "T1", 3) passes {"T1", 3}. How placeholders in the bundle text
     * are filled is decided in formatImpl.
     */
    public static String format(String key, Object... aruguments) {
        return INSTANCE.formatImpl(key, aruguments);
    }

    /**
     * Forwards to getIconImpl; like getImage, it turns the bundle entry into a Swing Icon rather
     * than returning text.
     */
    public static Icon getIcon(String key) {
        return INSTANCE.getIconImpl(key);
    }

    /**
     * The return type is boxed Integer, so if getIntegerImpl ever returns null, auto-unboxing into
     * an int at the call site would throw NullPointerException.
     */
    public static Integer getInteger(String key) {
        return INSTANCE.getIntegerImpl(key);
    }

}
