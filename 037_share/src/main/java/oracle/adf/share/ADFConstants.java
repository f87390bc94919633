package oracle.adf.share;

// ---------------------------------------------------------------------
// ---    General Constants re ADF logic that live in ADF-Share
// ---------------------------------------------------------------------
/** A central place to find ADF lib scope constants, grouped by category.
<p>Log statement grep search terms are kept here so they can be found in one place.
</p>
*/
public class ADFConstants {

  // --------------------------------------------------------------------------------------
  // - DT Settable Initialization Parameter Names
  // --------------------------------------------------------------------------------------
  public static final String INIT_PARAMETER_NAME =
    "CpxFileName";
  /**
   * Init parameter names are matched exactly, including case.
   */
  public static final String INIT_PARAMETER_ENCODING =
    "encoding"; // lowercase first character.
  public static final String INIT_PARAMETER_UNAUTHORIZED_PAGE =
    "unauthorizedErrorPage"; // lowercase first character.
  // Option to allow for no synchronization to be performed in the servlet.
  public static final String INIT_PARAMETER_SINGLE_THREADED_SESSION =
    "singleThreadedSession"; // lowercase first character.
  // Override interface
  public static final String INIT_PARAMETER_AUTHORIZATION_HANDLER =
    "authorizationHandler"; // lowercase first character.
  // --------------------------------------------------------------------------------------

  // --------------------------------------------------------------------------------------
  // - Defaults set by the ADF-Model servlet
  // --------------------------------------------------------------------------------------
  public static final String SESSION_INVALIDATE_BINDINGCONTAINER_DEF =
    "adf_session_invalidate_bindingcontainer_def";
  // Filter Timeout Parameter
  public static final String INIT_PARAMETER_LOCK_TIMEOUT =
    "adf.filterlocktimeout"; // lowercase first character.
  // --------------------------------------------------------------------------------------


  // --------------------------------------------------------------------------------------
  // - Defaults used by the AuthScreen
  // --------------------------------------------------------------------------------------
  // Optional URL argument that will be bookmarked and jumped to after successful authentication.
  public static final String AUTH_SUCCESS_URL = "success_url";
  /**
   * Name of the URL parameter that carries the address to go to after logout.
   */
  public static final String AUTH_RETURN_URL = "end_url";
  /**
   * Name of the URL parameter that carries the address to go to when authentication is cancelled.
   */
  public static final String AUTH_CANCEL_URL = "cancel_url";
  /**
   * Servlet name used by the authentication screen.
   */
  public static final String AUTH_SERVLET_NAME = "adfAuthentication";
  // Allows for a success_url parameter to override the default success URL provided by the initialization parameter.
  public static final String AUTH_ALLOW_SUCCESS_URL_OVERWRITE =
    "allow_success_url_param_overwrite";
  // Allows for a URL parameter to override the default logout URL.
  public static final String AUTH_ALLOW_LOGOUT_URL_OVERWRITE =
    "allow_logout_url_param_overwrite";
  // Disables the URL parameters.
  public static final String AUTH_DISABLE_URL_PARAM = "disable_url_param";
  // Restricts the end URL.
  public static final String RESTRICT_END_URL = "restrict_end_url";
  // --------------------------------------------------------------------------------------


  // --------------------------------------------------------------------------------------
  // - OA / ADF-Mobile Infrastructure
  // --------------------------------------------------------------------------------------
  public static final String MOBILE_FEATURE_XML = "adfmf-feature.xml";
  /** Path of the feature descriptor inside a feature archive */
  public static final String MOBILE_FEATURE_ARCHIVE_SIGNATURE =
    "META-INF/" + MOBILE_FEATURE_XML;
  // --------------------------------------------------------------------------------------


  // --------------------------------------------------------------------------------------
  // - Message digest algorithm names
  // --------------------------------------------------------------------------------------
  public static final String MD5 = "MD5";
  /**
   * These are algorithm names only. Whether the runtime supports each one is decided where the
   * name is looked up.
   */
  public static final String MD4 = "MD4";
  public static final String MD2 = "MD2";
  public static final String SHA = "SHA";

  // Store a flag in the application scope cache to determine whether we have
  // logged the site defaults if they are specified.
  public final static String CONFIG_PACKAGE_APP_SCOPE_LOG_FLAG =
    "__isConfigPackagesLogged__";

  // Unified Sandbox (USB)
  public static final String USB_PROFILE_NAME =
    "FND_ENABLE_UNIFIED_SANDBOX";
  /**
   * Profile option names are matched in this upper-case dotted form.
   */
  public static final String ADFSO_PROFILE_NAME =
    "ORACLE.ADF.SHARE.CONFIG.ENABLEADFSESSIONOPTIONS";
  /**
   * Profile option name checked when deciding whether labels are read.
   */
  public static final String LABEL_READ_PROFILE_NAME =
    "ORACLE.APPS.FND.CONFIG.ENABLEADFSOLABEL";
  // Store a flag in the application scope cache to determine whether we have
  // logged the profile values if they are specified.
  public final static String PROFILE_APP_SCOPE_LOG_FLAG =
    "__isProfileValuesLogged__";
  // Grep key terms for diagnostic logging.
  public static final String PROFILE_LOG_GREP_KEY =
    "oracle.adf.model.log.sitedef.profileoptions";
  /**
   * This value is a prefix of PROFILE_LOG_GREP_KEY, so a search for it also matches the profile
   * option lines.
   */
  public static final String SITEDEF_LOG_GREP_KEY =
    "oracle.adf.model.log.sitedef";
  /**
   * A separate prefix, so session definition lines do not match the site definition search.
   */
  public static final String SESSIONDEF_LOG_GREP_KEY =
    "oracle.adf.model.log.sessiondef";
  /**
   * Key for the message logged when label reading is off while definitions run in SITE mode.
   */
  public static final String LABEL_READ_OFF_DEF_MODE_SITE_INVALID =
    "oracle.adf.model.label.sitedef.invalid.combination";
  /**
   * Key for the message logged when the site definition has no config package in SITE mode.
   */
  public static final String SITEDEF_CONFIG_NO_PACKAGE_DEF_MODE_SITE_INVALID =
    "oracle.adf.model.label.def.mode.invalid.combination";
  /**
   * Key under which the configuration values read for labels are logged.
   */
  public static final String LABEL_READ_CONFIG_VALUES =
    "oracle.adf.model.label.read.config.values";
  // --------------------------------------------------------------------------------------

  // ------------ ADF-MDS consistency logging ------------
  public static final String TIPMDSSESSIONLOGIDENTIFIER =
    "oracle.adf.share.mds.tipMDSSessionAsObject";
  /**
   * The base counterpart of the tip session identifier above.
   */
  public static final String BASEMDSSESSIONLOGIDENTIFIER =
    "oracle.adf.share.mds.baseMDSSessionAsObject";
  // Logger name for MDS consistency output.
  public static final String METADATA_CONSISTENCY_LOGGER =
    "oracle.adf.share.mds.log.MetadataConsistency";
  // internal constants used for managing tipcache reads.
  public final static String READFROMTIP = "READFROMTIP";
  // TipCache state cache keys.
  public final static String READFROMTIPCACHEKEY = "__READFROMTIPCACHEKEY__";
  // Version context cache keys.
  public final static String VERSIONCONTEXTCACHEKEY =
    "__VERSIONCONTEXTCACHEKEY__";
  /**
   * Key of the map that holds version contexts for base documents.
   */
  public final static String BASEDOCVERSIONCONTEXTMAPKEY =
    "__BASEDOCVERSIONCONTEXTMAPKEY__";
  // --------------------------------------------------------------------------------

  // ----------------------- Session Scope option on configuration (SiteDef)
  public static final String SESSION_DEF_AS = "ORACLE.ADF.MODEL.SESSIONDEF.AS";
  /**
   * One of the two values accepted for SESSION_DEF_AS.
   */
  public static final String SESSION_DEF_AS_VALUE_SITE = "SITE";
  /**
   * The other value accepted for SESSION_DEF_AS.
   */
  public static final String SESSION_DEF_AS_VALUE_SESSION = "SESSION";

  /**
   * Holds constants only, so it is never instantiated.
   */
  private ADFConstants() {
    super();
  }
}
