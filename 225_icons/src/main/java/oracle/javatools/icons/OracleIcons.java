/*
 * Maps string keys, which are resource paths relative to this package such as "gutter/up.png", to
 * Swing icons whose images are read from the classpath only when first needed. getIcon accepts a
 * key found in the set built from the public constants. Otherwise it turns an older path into a
 * constant name by reflection and takes that constant's value, then hands out a LazyIcon cached
 * under the resolved key through a soft reference that the garbage collector may clear. The
 * LazyIcon loads its image the first time its image, size or painting is asked for, and toImage
 * turns any icon into an AWT Image. Unknown keys and missing resources both surface as the
 * unchecked IconNotFoundException: the first from getIcon, the second from the LazyIcon at first
 * use.
 */
package oracle.javatools.icons;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.lang.ref.SoftReference;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;

/**
 * The class holds only static members, and the private constructor plus the final modifier keep it
 * from being instantiated or subclassed. The constants, the known-key set and the icon cache
 * therefore exist once for the loaded class and are shared by every caller.
 */
public final class OracleIcons {


    /**
     * Boolean.getBoolean returns true only when the system property exists and equals "true"
     * ignoring case, so an absent or misspelled value leaves highlighting off. The value is read
     * once during class initialization, so setting the property after OracleIcons has loaded
     * changes nothing. When true, LazyIcon.paintIcon adds a green fill, and toImage repaints into
     * a new buffer instead of returning the ImageIcon's own image, so the fill shows up in
     * converted images too.
     */
    private static final boolean HILITE_ICONS = Boolean.getBoolean("ide.hiliteicons");

    /**
     * Cache of handed-out icons keyed by the resolved key, that is the constant value after any
     * legacy conversion, so "first.gif" and "first.png" end up sharing one entry. Values are soft
     * references: once the garbage collector clears one, the entry stays in the map with an empty
     * reference until getIcon replaces it. No code in this class removes entries, so the map holds
     * at most one entry per distinct resolved key. ConcurrentHashMap lets concurrent getIcon calls
     * read and write it without external locking.
     */
    private static final ConcurrentHashMap<String, SoftReference<Icon>> _icons = new ConcurrentHashMap<String, SoftReference<Icon>>();

    /**
     * Each value is a resource path that LazyIcon passes to Class.getResource, so it resolves
     * relative to this class's package directory. A value without a slash names a file beside the
     * class, and one with a slash names a file in a subdirectory. convertLegacyKey can find a
     * constant by reflection when its name equals its value without the extension, with slashes
     * turned into underscores and letters upper-cased. That is how requests with another extension
     * or the wrong letter case still resolve.
     */
    public static final String ASSOCIATIONMM = "associationMM.png";
    public static final String AUDIT = "audit.png";
    public static final String FIRST_CONFLICT = "first_conflict.png";
    public static final String DISABLEDBREAKPOINT = "disabledbreakpoint.png";
    public static final String TWITTER_DEFAULT = "twitter_default.png";
    public static final String PACKAGETREEVIEW = "packagetreeview.png";
    public static final String SETTINGS = "settings.png";
    public static final String STATIC = "static.png";
    public static final String CATALOG = "catalog.png";
    public static final String APPLICATIONSERVERCONN = "applicationserverconn.png";
    /**
     * Values may end in .gif as well as .png. convertLegacyKey drops whatever extension it is
     * given, so a request for "extras/down.png" is not a known key but becomes EXTRAS_DOWN and
     * resolves to this .gif path.
     */
    public static final String EXTRAS_DOWN = "extras/down.gif";
    public static final String LAST_HOR_ENA = "last_hor_ena.png";
    public static final String EXTRAS_DROPDOWN = "extras/dropdown.png";
    public static final String UMLEXTENSIONEND = "umlExtensionEnd.png";
    /**
     * Equal file names in different directories stay separate keys. "gutter/fix.png" here and
     * "fix.png" in FIX are distinct resources with distinct cache entries, and the legacy keys
     * "gutter/fix.gif" and "fix.gif" convert to GUTTER_FIX and FIX respectively.
     */
    public static final String GUTTER_FIX = "gutter/fix.png";
    public static final String QUICK_NAV = "quick_nav.png";
    public static final String REFERENCE_TO = "reference_to.png";
    public static final String SEARCH = "search.png";
    public static final String JSP = "jsp.png";
    public static final String WEBSERVICEICON = "webServiceIcon.png";
    public static final String DATABASE = "database.png";
    public static final String BMJ_LAYOUT_LTR = "bmj_layout_ltr.png";
    public static final String ATTRIBUTES = "attributes.png";
    public static final String CHANGED = "changed.png";
    public static final String DOMAIN = "domain.png";
    public static final String WATCH = "watch.png";
    public static final String APPNAVIGATOR_HEADER = "appnavigator_header.png";
    public static final String CONSTRAINT = "constraint.png";
    public static final String PREVIOUS = "previous.png";
    public static final String DISPLAY_CONFLICTS = "display_conflicts.png";
    public static final String UPDATE2 = "update2.png";
    public static final String WRAP = "wrap.png";
    public static final String SUBJECT_SYSTEM_BOUNDARY = "subject_system_boundary.png";
    /**
     * Values under debugger/ mix both extensions. "debugger/rnto_crs.png" is unknown but converts
     * to this .gif value, while DEBUGGER_RNTO_END is itself a .png, so "debugger/rnto_end.gif"
     * converts the other way.
     */
    public static final String DEBUGGER_RNTO_CRS = "debugger/rnto_crs.gif";
    public static final String FITTOWINDOWSIZE_SELECTED = "fitToWindowSize_selected.png";
    public static final String PLSQL_PROC = "plsql_proc.png";
    public static final String BORDER_FULL = "border_full.png";
    /**
     * A hyphen in the path keeps the legacy route from reaching a constant.
     * "extras/mouse-horizontal.gif" converts to EXTRAS_MOUSE-HORIZONTAL, which cannot be a Java
     * field name, so getDeclaredField fails and getIcon rejects the key. Only the exact value
     * reaches this resource, and the same holds for any other value containing a hyphen.
     */
    public static final String EXTRAS_MOUSE_HORIZONTAL = "extras/mouse-horizontal.png";
    public static final String BLOCK_SELECTION = "block_selection.png";
    public static final String METHOD_RETURN = "method_return.png";
    public static final String SORTBYALPHA = "sortbyalpha.png";
    public static final String DEBUGGER_DISABLEDWATCHPOINT = "debugger/disabledwatchpoint.gif";
    public static final String CUECARDBRANCHESCLOSE = "cuecardbranchesclose.png";
    public static final String ITALICS = "italics.png";
    public static final String ARROWS_OPENED = "arrows-opened.png";
    public static final String DEBUGGER_COMPLETEDTHREAD = "debugger/completedthread.png";
    public static final String APPMIGRATION_WIZARD = "appmigration_wizard.png";
    public static final String APPLICATIONSERVER_QUALIFIER = "applicationserver_qualifier.png";
    public static final String FONTSIZE = "fontsize.png";
    public static final String MOBILE_CLIENT_TASK_FLOW = "mobile_client_task_flow.png";
    public static final String WEBMETHOD = "webmethod.png";
    /**
     * isKnownIcon compares exactly, so "bi11.png" is not a known key. convertLegacyKey upper-cases
     * it to BI11 and returns "Bi11.png", so a request in the wrong case still reaches this
     * mixed-case value, as it does for JSLIDER.
     */
    public static final String BI11 = "Bi11.png";
    public static final String REBUILD = "rebuild.png";
    public static final String NAVIGATOR = "navigator.png";
    public static final String VALIDATOR = "validator.png";
    public static final String FROM_DIRECT_DOM_REF = "from_direct_dom_ref.png";
    public static final String UNDO = "undo.png";
    public static final String EXTRAS_OVERLAY_UNVERSIONED = "extras/overlay_unversioned.png";
    public static final String PROFILER_ACTIVE_SESSION = "profiler_active_session.png";
    public static final String SLICES = "slices.png";
    public static final String LINE_COLOR = "line_color.png";
    public static final String LOGANALYZER = "loganalyzer.png";
    public static final String BLOCK_TINT = "block_tint.png";
    public static final String HEADER_IMPLEMENTBUSINESSLOGIC_LG = "header/implementbusinesslogic_lg.png";
    public static final String SEQUENCE = "sequence.png";
    public static final String PUBLICDBLINK = "publicdblink.png";
    public static final String CODEREVIEWLG = "codereviewlg.png";
    public static final String REALIZATION = "realization.png";
    public static final String COMPARE_PREVIOUS = "compare_previous.png";
    public static final String MATCHCASE = "matchcase.png";
    public static final String DEBUGGER_DEB_LTNR = "debugger/deb_ltnr.gif";
    public static final String STARTSERVER = "startserver.png";
    public static final String GUTTER_THROBBER_SMALL = "gutter/throbber_small.gif";
    public static final String ENTITYOBJECTINSTANCE = "entityObjectInstance.png";
    public static final String JDEV_OVER = "jdev_over.png";
    public static final String ATTRIBUTEGROUP = "attributeGroup.png";
    public static final String CLEARHIGHLIGHT = "clearhighlight.png";
    public static final String ACTION = "action.png";
    public static final String RECURSIVECOLLECTION = "recursivecollection.png";
    public static final String GARBG = "garbg.png";
    public static final String SHUTTLE_RIGHTALL = "shuttle_rightall.png";
    public static final String OVERRIDE_METHOD = "override_method.png";
    public static final String ACTIVITY = "activity.png";
    public static final String DESIGNTHIS_CONTAINER = "designthis_container.png";
    public static final String MERGENODE = "mergeNode.png";
    public static final String FITTOWINDOWSIZE = "fitToWindowSize.png";
    public static final String VIEWNAVIGATORS = "viewnavigators.png";
    /**
     * Digits and underscores pass through conversion unchanged, so "small/settings_14.gif" becomes
     * SMALL_SETTINGS_14 and resolves to this value.
     */
    public static final String SMALL_SETTINGS_14 = "small/settings_14.png";
    public static final String DEBUGGER_BREAKPOINTS = "debugger/breakpoints.png";
    public static final String ROOT_VIEW_PORT = "root_view_port.png";
    public static final String INTERFACE = "interface.png";
    public static final String HANDHELDLANDSCAPE_SELECTED = "handheldLandscape_selected.png";
    public static final String JDEV_DEFAULT = "jdev_default.png";
    public static final String RESTORE_SAVE_POINT = "restore_save_point.png";
    public static final String PARAMETER = "parameter.png";
    public static final String ZOOM_TO_SELECTION = "zoom_to_selection.png";
    public static final String RELATION_USAGE = "relation_usage.png";
    public static final String DATABINDING = "databinding.png";
    public static final String USECASE_FULLY_DRESSED = "usecase_fully_dressed.png";
    public static final String GUTTER_CHECKMARK_STATUS = "gutter/checkmark_status.png";
    public static final String IP = "ip.png";
    public static final String OVERLAY_INVALID = "overlay/invalid.png";
    public static final String JSLIDER = "JSlider.png";
    public static final String TERMINATE = "terminate.png";
    public static final String UMLDATATYPE = "umlDatatype.png";
    public static final String GOOGLE_OVER = "google_over.png";
    public static final String PROFILER_BEGIN_USECASE = "profiler_begin_usecase.png";
    public static final String SWITCH_ACTION = "switch-action.png";
    public static final String SWIMLANE = "swimlane.png";
    public static final String REFRESHAPPLICATION = "refreshApplication.png";
    public static final String DIRECT_LINK_STYLE = "direct_link_style.png";
    public static final String UPDATEINSTALLBUNDLE = "updateinstallbundle.png";
    public static final String COMMENT = "comment.png";
    public static final String PAUSE = "pause.png";
    public static final String BMJ_LAYOUT_GRID = "bmj_layout_grid.png";
    public static final String BROWSER_OP = "browser-op.png";
    public static final String TABLEBINDING = "tablebinding.png";
    public static final String DUPLICATE = "duplicate.png";
    public static final String NOTSTARTED = "notstarted.png";
    public static final String URL_VIEW_ACTIVITY = "url_view_activity.png";
    public static final String UPDATE = "update.png";
    public static final String TASK_FLOW_RETURN_ACTIVITY = "task_flow_return_activity.png";
    public static final String DEBUGGER_RNTO_END = "debugger/rnto_end.png";
    public static final String DIALOG = "dialog.png";
    public static final String SHOW_FAILURES = "show_failures.png";
    public static final String CPUPROFILESERVER = "cpuprofileserver.png";
    public static final String FIRST = "first.png";
    public static final String TABLE_FILTER = "table_filter.png";
    public static final String DEFBINDINGICON = "defbindingicon.png";
    public static final String EJBENTITY = "ejbEntity.png";
    public static final String BOOKMARK_GUTTER = "bookmark_gutter.png";
    public static final String PILLARCONFIG = "pillarconfig.png";
    public static final String FIND_AND_REPLACE = "find_and_replace.png";
    public static final String DEBUGGER_HEAP = "debugger/heap.png";
    public static final String COLUMN = "column.png";
    public static final String JSFFRAGMENT = "jsffragment.png";
    public static final String SAVE_MERGE = "save_merge.png";
    public static final String DUKE = "duke.png";
    public static final String HEADER_MOBILE_CLIENT_TASK_FLOW = "header/mobile_client_task_flow.png";
    public static final String AUTOHEIGHTWIDTH = "autoheightwidth.png";
    public static final String CODEREVIEW = "codereview.png";
    public static final String UNBOUNDED = "unbounded.png";
    public static final String ACCORDION_DROPDOWN_INVISIBLE = "accordion_dropdown_invisible.png";
    public static final String FAVORITES = "favorites.png";
    public static final String HEADER_XML = "header/xml.png";
    public static final String COLLECTIONATTRIBUTE = "collectionattribute.png";
    public static final String FIT_TO_WINDOW = "fit_to_window.png";
    public static final String GENERATEOMB = "generateOMB.png";
    public static final String PRESERVECASE = "preservecase.png";
    public static final String FILES = "files.png";
    public static final String SHOWDIFFERENCES = "showdifferences.png";
    public static final String HEADER_HOMEFOLDER = "header/homefolder.png";
    public static final String QUICK_ACTION = "quick_action.png";
    public static final String BROWSERCHROME = "browserchrome.png";
    public static final String ROLLBACK = "rollback.png";
    public static final String HOSTSERVICECONN = "hostserviceconn.png";
    public static final String DEBUGGER_STP_INTO = "debugger/stp_into.png";
    public static final String DEBUGGER_UNKNOWNTHREAD = "debugger/unknownthread.png";
    public static final String EXTRAS_OVERLAY_MOVED = "extras/overlay_moved.png";
    public static final String REDO = "redo.png";
    public static final String DEBUGGER_UNVERIFIEDBREAKPOINTSUSPENDED = "debugger/unverifiedbreakpointsuspended.png";
    public static final String BROWSER_SM = "browser-sm.png";
    public static final String HEADER_PLANYOURAPPLICATION_LG = "header/planyourapplication_lg.png";
    public static final String SORTBYACCESS = "sortbyaccess.png";
    public static final String LAST_CONFLICT = "last_conflict.png";
    public static final String HIGHLIGHT = "highlight.png";
    public static final String LOGRELATEDMESSAGES = "logrelatedmessages.png";
    public static final String LOGHANDLER = "loghandler.png";
    public static final String UNVERIFIEDBREAKPOINT = "unverifiedbreakpoint.png";
    public static final String NAVCONNECTIONS = "navconnections.png";
    public static final String EXTRAS_SMALL_CLOSE = "extras/small_close.gif";
    public static final String DEBUGGER_SHOW_IP = "debugger/show_ip.gif";
    public static final String DIRECTORYTREEVIEW = "directorytreeview.png";
    public static final String TRIGGER = "trigger.png";
    public static final String NOACCESS = "noaccess.png";
    public static final String GENERATEDBOBJECT = "generatedbobject.png";
    /**
     * Mixed case inside a subdirectory path converts as well: "header/designyourpage.gif"
     * upper-cases to HEADER_DESIGNYOURPAGE and yields this exact spelling, which is then the path
     * LazyIcon asks the classpath for.
     */
    public static final String HEADER_DESIGNYOURPAGE = "header/DesignYourPage.png";
    public static final String DEBUG_BLUE = "debug-blue.png";
    public static final String NODEPROCESSING_ANIM = "nodeprocessing_anim.gif";
    public static final String BROWSER_EM = "browser-em.png";
    public static final String EXTRAS_DISABLEDBREAKPOINT_SUSPENDED = "extras/disabledbreakpoint_suspended.png";
    /**
     * Dots inside the file name keep the legacy route from reaching this constant.
     * convertLegacyKey cuts only at the last dot, so "mapping.manyToMany.large.gif" becomes
     * MAPPING.MANYTOMANY.LARGE, which is no field name, and the request is rejected.
     * MAPPING_ONETOONE_LARGE and MAPPING_ONETOMANY_LARGE behave the same way.
     */
    public static final String MAPPING_MANYTOMANY_LARGE = "mapping.manyToMany.large.png";
    public static final String ERROR = "error.png";
    public static final String TABLETLANDSCAPE = "tabletLandscape.png";
    public static final String WEBDIAGRAM = "webdiagram.png";
    public static final String ADDEXTERNALFAVORITE = "addexternalfavorite.png";
    public static final String EXTRAS_CLOSE_DEFAULT_BLACK = "extras/close-default-black.png";
    public static final String FILESAVE = "filesave.png";
    public static final String FIRST_HOR_ENA = "first_hor_ena.png";
    public static final String ZOOMIN = "zoomin.png";
    /**
     * Shares its value with EXTRAS_OVERLAY_UNLOCKED, so both constants yield the same cache entry
     * and the same resource. The legacy key "extras/overlay_authenticated.gif" converts to this
     * constant and therefore ends at "extras/overlay_unlocked.png".
     */
    public static final String EXTRAS_OVERLAY_AUTHENTICATED = "extras/overlay_unlocked.png";
    public static final String DATABASE_PARTITION = "database_partition.png";
    public static final String HEADER_TASK_FLOW_DEFINITION = "header/task_flow_definition.png";
    public static final String HEADER_DATABASE = "header/database.png";
    public static final String KEY = "key.png";
    public static final String LAYOUT = "layout.png";
    public static final String HEADER_FILECONN = "header/fileconn.png";
    public static final String VIEWOBJECTINSTANCE = "viewObjectInstance.png";
    public static final String SUBSTITUTE_ESCAPE_CHARACTER = "substitute_escape_character.png";
    public static final String GROUP = "group.png";
    public static final String LISTENER = "listener.png";
    public static final String HEADER_CONNECTTOSERVER = "header/ConnectToServer.png";
    /**
     * Keys under overlay/ are separate from the extras/overlay_ family, for example
     * EXTRAS_OVERLAY_LOCKED. Conversion turns slashes into underscores and leaves existing
     * underscores alone, so both legacy keys "overlay/locked.gif" and "overlay_locked.gif" become
     * OVERLAY_LOCKED and resolve to this value.
     */
    public static final String OVERLAY_LOCKED = "overlay/locked.png";
    public static final String ADF_STRUCTURE = "adf_structure.png";
    public static final String SNAPSHOT = "snapshot.png";
    public static final String ACTOR = "actor.png";
    public static final String USECASE_DIAGRAM = "usecase_diagram.png";
    public static final String EXTRAS_RESTORE = "extras/restore.gif";
    public static final String DEBUGGER_UIDEBUG = "debugger/uidebug.png";
    public static final String UMLPACKAGE = "umlPackage.png";
    public static final String DESKTOP_SELECTED = "desktop_selected.png";
    public static final String USECASE_CASUAL = "usecase_casual.png";
    public static final String APPS_CONN = "apps_conn.png";
    public static final String DYNAMICREGIONLINK = "dynamicRegionLink.png";
    public static final String OBJECTTYPE = "objecttype.png";
    public static final String SUBJECT = "subject.png";
    public static final String REVERSEENGINEERING_ENA = "reverseengineering_ena.png";
    public static final String TEAM = "team.png";
    public static final String CONSTRUCTOR = "constructor.png";
    public static final String EXTRAS_MOUSE_VERTICAL = "extras/mouse-vertical.png";
    public static final String UNION = "union.png";
    public static final String CREATEMETADATA = "createmetadata.png";
    public static final String HEADER_POSSIBLENEXTSTEP_LG = "header/possiblenextstep_lg.png";
    public static final String HISTORY = "history.png";
    public static final String OVERLAY_STATIC = "overlay/static.png";
    public static final String GO_TO_BOOKMARK = "go_to_bookmark.png";
    public static final String UNIM1 = "uniM1.png";
    public static final String EXTRAS_GREEN = "extras/green.png";
    public static final String DEBUGGER_RESUME = "debugger/resume.png";
    public static final String HEADER_TASK_FLOW_TEMPLATE = "header/task_flow_template.png";
    public static final String CLASS = "class.png";
    public static final String VIEW = "view.png";
    public static final String AUTOHEIGHT = "autoheight.png";
    public static final String BORDER_LEFT = "border_left.png";
    public static final String SURROUND_WITH = "surround_with.png";
    public static final String PACKAGE = "package.png";
    public static final String LABEL = "label.png";
    public static final String BOLD = "bold.png";
    public static final String CUECARD = "cuecard.png";
    public static final String UP = "up.png";
    public static final String DESCENDANT = "descendant.png";
    public static final String GO_TO_PREV_BOOKMARK = "go_to_prev_bookmark.png";
    public static final String WHOLE_WORD = "whole_word.png";
    public static final String JAVAFILE = "javafile.png";
    public static final String UNIMM = "uniMM.png";
    public static final String BMJ_LAYOUT_BTT = "bmj_layout_btt.png";
    public static final String DEBUGGER_CRT_TD = "debugger/crt_td.gif";
    public static final String LISTVIEW = "listview.png";
    public static final String COMMIT2 = "commit2.png";
    public static final String SUPPRESSED = "suppressed.png";
    public static final String LAMBDA = "lambda.png";
    /**
     * Holds the same value as WARNING, so the two constants share one cache entry and one
     * resource. A legacy request for "placeholder.gif" converts to PLACEHOLDER and is therefore
     * served from "warning.png".
     */
    public static final String PLACEHOLDER = "warning.png";
    public static final String UNKNOWNSTATUS = "unknownstatus.png";
    public static final String ARROWS_CLOSED = "arrows-closed.png";
    public static final String FACEBOOK_OVER = "facebook_over.png";
    public static final String LAST = "last.png";
    public static final String HEADER_DESIGNAPPLICATIONFLOW_LG = "header/designapplicationflow_lg.png";
    public static final String HEADER_HTML = "header/html.png";
    public static final String SEQUENCEDIAGRAM = "sequenceDiagram.png";
    public static final String REFERENCE_FROM = "reference_from.png";
    public static final String EXTRAS_OVERLAY_UNSUPPORTED = "extras/overlay_unsupported.png";
    public static final String TASK_FLOW_DEFINITION = "task_flow_definition.png";
    public static final String REGEXP = "regexp.png";
    public static final String BLAFPLUS_DISCLOSURE_EXPANDED = "blafplus/disclosure_expanded.png";
    public static final String FROM_INDIRECT_DOM_REF = "from_indirect_dom_ref.png";
    public static final String MESSAGERETURN = "messageReturn.png";
    public static final String FROM_REF = "from_ref.png";
    public static final String NEXT = "next.png";
    public static final String PENDINGCHANGES = "pendingchanges.png";
    public static final String HANDHELDLANDSCAPE = "handheldLandscape.png";
    public static final String PROJECTTEMPLATE = "projecttemplate.png";
    public static final String ACTIVITYINITIALNODE = "activityInitialNode.png";
    public static final String HEADER_DOCUMENT_HEADER = "header/document_header.png";
    public static final String DIALOGWIZARD = "dialogWizard.png";
    public static final String EXTRAS_OVERLAY_REMOVED = "extras/overlay_removed.png";
    public static final String BROWSEREDGE = "browseredge.png";
    /**
     * Has the same value as THROBBER and no extras/ directory in its value, so it loads from the
     * package directory itself. The legacy key "extras/throbber.png" converts to this constant and
     * therefore ends at "throbber.gif" beside the class.
     */
    public static final String EXTRAS_THROBBER = "throbber.gif";
    public static final String SCHEMA_FOLDER = "schema_folder.png";
    public static final String PASTE = "paste.png";
    public static final String EXTRAS_UP = "extras/up.gif";
    public static final String PROFILER_END_USECASE = "profiler_end_usecase.png";
    public static final String STRUCTUREPANETAB = "structurepanetab.png";
    public static final String TASK_FLOW_BINDING = "task_flow_binding.png";
    public static final String RECORD_ENA = "record_ena.png";
    public static final String VERSION_TREE = "version_tree.png";
    public static final String BOTTOM = "bottom.png";
    public static final String UMLENUMERATION = "umlEnumeration.png";
    public static final String DEBUGGER_BLOCKEDTHREAD = "debugger/blockedthread.png";
    public static final String BOOKMARK = "bookmark.png";
    public static final String MATERIALIZED_VIEW = "materialized_view.png";
    public static final String NEXT_MESSAGE = "next_message.png";
    public static final String FIELD = "field.png";
    public static final String HANDHELDPORTRAIT_SELECTED = "handheldPortrait_selected.png";
    public static final String XMLFILE = "xmlfile.png";
    public static final String FUNCTION = "function.png";
    public static final String EXTRAS_ACCORDION_OPEN = "extras/accordion_open.png";
    public static final String MAPPING_ONETOONE_LARGE = "mapping.oneToOne.large.png";
    public static final String UNIT_TEST_IGNORED = "unit_test_ignored.png";
    public static final String APPTEMPLATE = "apptemplate.png";
    public static final String XML_QUERY = "xml_query.png";
    public static final String PUBLIC = "public.png";
    public static final String ARROWS_DEFAULT = "arrows-default.png";
    public static final String MEMORYPROFILESERVER = "memoryprofileserver.png";
    public static final String SUBJECT_MILESTONE = "subject_milestone.png";
    public static final String POLYLINE_LINK_STYLE = "polyline_link_style.png";
    public static final String MESSAGEASYNC = "messageAsync.png";
    public static final String CSSFILE = "cssfile.png";
    public static final String HEADER_SIMPLEFILE = "header/simpleFile.png";
    public static final String HEADER_TOPLINK = "header/toplink.png";
    public static final String LOGCONFIGURATION = "logconfiguration.png";
    public static final String PUBLICSYNONYM = "publicsynonym.png";
    public static final String SEARCH_SOURCEPATH = "search_sourcepath.png";
    public static final String GUTTER_UP_DOWN = "gutter/up_down.png";
    public static final String ENVELOPE = "envelope.png";
    public static final String MEMORYPROFILEAPP = "memoryprofileapp.png";
    public static final String DEBUGGER_CLASSOBF = "debugger/classobf.png";
    public static final String UMLACTION = "umlAction.png";
    public static final String UPFOLDER = "upFolder.png";
    public static final String NEXTTRAVERSALARROW_ENA = "nexttraversalarrow_ena.png";
    public static final String TO_REF = "to_ref.png";
    public static final String OVERLAY_FILTER = "overlay/filter.png";
    public static final String PROFILER_SAVED_SESSION = "profiler_saved_session.png";
    public static final String EXPANDALL = "expandall.png";
    public static final String HEADER_OPENAPPLICATION = "header/openapplication.png";
    public static final String JAVASCRIPTFILE = "javascriptfile.png";
    public static final String STOPSERVER = "stopserver.png";
    public static final String HEADER_DEBUG_AND_TEST = "header/debug-and-test.png";
    public static final String OVERLAY_PUBLIC = "overlay/public.png";
    public static final String PLAY_ENA = "play_ena.png";
    public static final String MEDIA = "media.png";
    public static final String DEBUGGER_SMRTDATA = "debugger/smrtdata.png";
    public static final String ACTIVITYDIAGRAM = "activityDiagram.png";
    public static final String FOLDER = "folder.png";
    public static final String HEADER_DEPLOYPACKAGE = "header/DeployPackage.png";
    public static final String EXTRAS_OVERLAY_ADDED = "extras/overlay_added.png";
    public static final String EXTRAS_SMALL_SEARCH = "extras/small_search.png";
    /**
     * Shares its value with EXTRAS_OVERLAY_NOTAUTHENTICATED, so either constant leads to the same
     * cache entry.
     */
    public static final String EXTRAS_OVERLAY_LOCKED = "extras/overlay_locked.png";
    public static final String GUTTER_UP = "gutter/up.png";
    public static final String ORTHOGONAL_LINK_STYLE = "orthogonal_link_style.png";
    public static final String DETAIL = "detail.gif";
    public static final String MATERIALIZED_VIEW_LOG = "materialized_view_log.png";
    public static final String RUNMANAGER = "runmanager.png";
    public static final String PROPERTYADD = "propertyadd.png";
    public static final String INCOMPLETESTATUS = "incompletestatus.png";
    public static final String APPLICATIONMODULE = "applicationModule.png";
    public static final String BMJDRAWMESSAGE = "bmjDrawMessage.png";
    public static final String COMPARE = "compare.png";
    public static final String METHOD = "method.png";
    public static final String TREE = "tree.png";
    public static final String HEADER_APPLICATION = "header/application.png";
    public static final String CPUPROFILEWORKINGSET = "cpuprofileworkingset.png";
    public static final String PI_ACTION_DOWN = "pi_action_down.png";
    public static final String CHOOSEDATE = "chooseDate.png";
    public static final String DEBUGAPPLICATION = "debugapplication.png";
    public static final String COMPAREDOC_ENA = "comparedoc_ena.png";
    public static final String FOLDERNEW = "folderNew.png";
    public static final String BACKGROUND_COLOR_PICKER = "background_color_picker.png";
    public static final String COMMIT = "commit.png";
    public static final String EXTRAS_OVERLAY_CHECKEDOUTUNRESERVED = "extras/overlay_checkedoutunreserved.png";
    public static final String OUTCOME = "outcome.png";
    public static final String PI_ACTION_OVER = "pi_action_over.png";
    public static final String HEADER_ADFSKINFILE_HEADER = "header/adfskinfile_header.png";
    public static final String STRUCTURE = "structure.png";
    public static final String TWITTER_OVER = "twitter_over.png";
    public static final String FROM_OUTCOME = "from_outcome.png";
    public static final String ASSOCIATION1MS = "association1MS.png";
    public static final String USER = "user.png";
    public static final String EXTRAS_UNVERIFIEDBREAKPOINT_SUSPENDED = "extras/unverifiedbreakpoint_suspended.png";
    public static final String CODEREVIEWNEW = "codereviewnew.png";
    public static final String GOOGLE_DEFAULT = "google_default.png";
    public static final String DEBUGGER_THREADS = "debugger/threads.png";
    public static final String ASSOCIATION1MD = "association1MD.png";
    public static final String DEBUGGER_THREAD = "debugger/thread.gif";
    public static final String JSF_LIFECYCLE = "jsf_lifecycle.png";
    public static final String DEBUG_PURPLE = "debug-purple.png";
    public static final String CUECARDBRANCHESOPEN = "cuecardbranchesopen.png";
    public static final String LIGHTBULB = "lightbulb.png";
    public static final String JSPINNER = "JSpinner.png";
    public static final String PROFILER_CPU_PROFILE = "profiler_cpu_profile.png";
    public static final String TREEBINDING = "treebinding.png";
    public static final String TASK_FLOW_TEMPLATE = "task_flow_template.png";
    public static final String DEPENDENCY = "dependency.png";
    public static final String BIM1 = "BiM1.png";
    public static final String EXPLAIN = "explain.png";
    public static final String UMLFILE = "umlfile.png";
    public static final String COMMUNICATE = "communicate.png";
    public static final String DEBUGGER_SET_STAT = "debugger/set_stat.gif";
    public static final String PLSQL_FUNCTION = "plsql_function.png";
    public static final String TABLETPORTRAIT = "tabletPortrait.png";
    public static final String DEBUGGER_DISABLEDWATCHPOINTSUSPENDED = "debugger/disabledwatchpointsuspended.png";
    public static final String LIBRARY = "library.png";
    public static final String TASK_FLOW_REFERENCE = "task_flow_reference.png";
    public static final String INVOKEEXPRESSIONBUILDER = "invokeexpressionbuilder.png";
    public static final String HEADER_WEBSERVICES = "header/webServices.png";
    public static final String ACTIVITYFINALNODE = "activityFinalNode.png";
    public static final String GENERALIZATION = "generalization.png";
    public static final String HEADER_JAVA = "header/java.png";
    public static final String EXTRAS_DROPDOWN_SMALL = "extras/dropdown_small.png";
    public static final String SHUTTLE_LEFTALL = "shuttle_leftall.png";
    public static final String EXTRAS_RIGHT = "extras/right.gif";
    public static final String BIMM = "BiMM.png";
    public static final String MESSAGESTOP = "messageStop.png";
    public static final String VIEWLINKINSTANCE = "viewLinkInstance.png";
    public static final String DEBUGGER_NOTSTARTEDTHREAD = "debugger/notstartedthread.png";
    public static final String ENTITYOBJECT = "entityObject.png";
    public static final String PAGETEMPLATE = "pagetemplate.png";
    public static final String UNSECURABLE = "unsecurable.png";
    public static final String HEADER_EDIT_STYLE = "header/Edit_style.png";
    public static final String WATCHLIST_ENA = "watchlist_ena.png";
    public static final String ASSOCIATION11D = "association11D.png";
    public static final String KEEPONTOP = "keepontop.png";
    public static final String XLSFILE = "xlsfile.png";
    public static final String HEADER_APPLICATIONMODEL_LG = "header/applicationmodel_lg.png";
    public static final String BLAFPLUS_DISCLOSURE_COLLAPSED = "blafplus/disclosure_collapsed.png";
    public static final String RDS = "rds.png";
    public static final String SMALL_FILTER_14 = "small/filter_14.png";
    public static final String ZOOM_100_PERCENT = "zoom_100_percent.png";
    public static final String DESKTOP = "desktop.png";
    public static final String SUPERCLASS = "superclass.png";
    public static final String HEADER_PROJECT = "header/project.png";
    public static final String DEBUGGER_MONITORS = "debugger/monitors.png";
    public static final String DYNAMICLINK = "dynamicLink.png";
    public static final String BORDER_RIGHT = "border_right.png";
    public static final String HANDHELDPORTRAIT = "handheldPortrait.png";
    public static final String EXTRAS_OVERLAY_FILESINFOLDER = "extras/overlay_filesinfolder.png";
    public static final String PAN = "pan.png";
    public static final String FILECONN = "fileconn.png";
    public static final String HEADER_HOSTCONNECTION_HEADER = "header/hostconnection_header.png";
    public static final String SYSTEM = "system.png";
    public static final String ADD = "add.png";
    public static final String PROFILER_MEMORY_PROFILE = "profiler_memory_profile.png";
    public static final String DOWN = "down.png";
    public static final String HEADER_WEBSERVICE = "header/webService.png";
    public static final String PROPERTIES = "properties.png";
    public static final String HEADER_PACKAGE_HEADER = "header/package_header.png";
    public static final String SAVEALL = "saveall.png";
    public static final String USE_CASE = "use_case.png";
    public static final String NEWINSTALLBUNDLE = "newinstallbundle.png";
    public static final String INFO = "info.png";
    public static final String OVERLAY_REFERENCE = "overlay/reference.png";
    public static final String EXTRAS_LEFT = "extras/left.gif";
    public static final String GREEN_DOT = "green_dot.png";
    /**
     * Same value as EXTRAS_OVERLAY_LOCKED. A legacy request for
     * "extras/overlay_notauthenticated.gif" converts here and is served from
     * "extras/overlay_locked.png".
     */
    public static final String EXTRAS_OVERLAY_NOTAUTHENTICATED = "extras/overlay_locked.png";
    public static final String DELETEAPPLICATION = "deleteApplication.png";
    public static final String LINE_WIDTH = "line_width.png";
    public static final String INDEX = "index.png";
    public static final String HEADER_MAPPED_ROOTFOLDER = "header/mapped_rootFolder.png";
    public static final String ATTRIBUTE = "attribute.png";
    public static final String AT_RULE = "at_rule.png";
    public static final String FILE_UPLOAD = "file_upload.png";
    public static final String SMALL_REFRESH_14 = "small/refresh_14.png";
    public static final String HEADER_CONNECTION = "header/connection.png";
    public static final String OPENBOOK = "openbook.png";
    public static final String PATCH = "patch.png";
    public static final String LAPTOP = "laptop.png";
    public static final String TABLE_ADD_FROM_DATABASE = "table_add_from_database.png";
    public static final String BROWSERGENERIC = "browsergeneric.png";
    public static final String HEADER_JDEVELOPER = "header/jdeveloper.png";
    public static final String DISPLAYSIZEDOWN = "displaySizeDown.png";
    public static final String REMOVE_FILE = "remove_file.png";
    public static final String FORWARD = "forward.png";
    public static final String REPLICATIONCONFIG = "replicationconfig.png";
    public static final String EXTRAS_EXTENSION = "extras/extension.png";
    public static final String FACEBOOK_DEFAULT = "facebook_default.png";
    public static final String SORTBYLOCATION = "sortbylocation.png";
    public static final String APPLICATIONS = "applications.png";
    public static final String HEADER_DBCONN_LG_QUALIFIER = "header/dbconn_lg_qualifier.png";
    public static final String TEXT_COLOR = "text_color.png";
    public static final String BRANCH = "branch.png";
    public static final String JAVA_DIAGRAM = "java_diagram.png";
    public static final String BORDER_BOTTOM = "border_bottom.png";
    public static final String DEBUGWORKINGSET = "debugworkingset.png";
    public static final String CONFIGURE = "configure.png";
    public static final String FILTER = "filter.png";
    public static final String DEBUGGER_STP_OVR = "debugger/stp_ovr.png";
    public static final String RESTOREFROMREVISION = "restorefromrevision.png";
    public static final String SWITCHLAYOUTICON = "switchLayoutIcon.png";
    public static final String HEADER_ADDCOMMONCOMPONENTS_LG = "header/addcommoncomponents_lg.png";
    public static final String SHUTTLE_LEFT = "shuttle_left.png";
    public static final String PROFILEAPPLICATION = "profileApplication.png";
    public static final String OUTLINE = "outline.png";
    public static final String VERIFIEDBREAKPOINT = "verifiedbreakpoint.png";
    public static final String DEBUGGER_STP_OUT = "debugger/stp_out.png";
    public static final String REFRESHDATABASE = "refreshdatabase.png";
    public static final String GENERATE_ACCESSORS = "generate_accessors.png";
    public static final String EXTRAS_OVERLAY_UNMODIFIED = "extras/overlay_unmodified.png";
    public static final String HOME = "home.png";
    public static final String HIDESELECTORGALLERY = "hideselectorgallery.png";
    public static final String DATABINDING_ERROR = "databinding_error.png";
    public static final String SQLFILE = "sqlfile.png";
    public static final String EXPORT = "export.png";
    public static final String JOINNODE = "joinNode.png";
    public static final String STATUS_ICONS = "status_icons.png";
    public static final String TEXT = "text.png";
    public static final String ORACLE_LOGO = "oracle_logo.png";
    public static final String EXTRAS_DROPDOWN_SMALL_WHITE = "extras/dropdown_small_white.png";
    public static final String IMAGE = "image.png";
    public static final String HEADER_FOLDER_HEADER = "header/folder_header.png";
    public static final String JOIN_OBJECT = "join_object.png";
    public static final String GRAPH = "graph.png";
    public static final String DEBUGGER_STP_OVRBC = "debugger/stp_ovrbc.png";
    public static final String LAPTOP_SELECTED = "laptop_selected.png";
    public static final String TRAIN = "train.png";
    public static final String UMLSTEREOTYPE = "umlStereotype.png";
    public static final String MAPPING_ONETOMANY_LARGE = "mapping.oneToMany.large.png";
    public static final String REGION = "region.png";
    public static final String SYNONYM = "synonym.png";
    public static final String DEPLOY_PROFILE = "deploy-profile.png";
    public static final String GENERATETOSXML = "generatetosxml.png";
    public static final String TOP = "top.png";
    public static final String FILL_COLOR = "fill_color.png";
    public static final String PI_ACTION_ENABLED = "pi_action_enabled.png";
    public static final String DEBUGGER_DISABLEDBREAKPOINTSUSPENDED = "debugger/disabledbreakpointsuspended.png";
    public static final String HEADER_DIAGRAM = "header/diagram.png";
    public static final String HIERCHSELECTOR_ENA = "hierchselector_ena.png";
    public static final String DEBUGGER_CSTEP = "debugger/cstep.gif";
    public static final String LISTBINDING = "listbinding.png";
    public static final String ANCESTOR = "ancestor.png";
    public static final String PADDING = "padding.png";
    public static final String DEBUGGER_RUNNABLETHREAD = "debugger/runnablethread.png";
    public static final String ITERATOR = "iterator.png";
    public static final String LINE_STYLE = "line_style.png";
    public static final String FACTORY = "factory.png";
    public static final String FILE = "file.png";
    public static final String WILDCARD_NAV_RULE = "wildcard_nav_rule.png";
    public static final String NEXT_CONFLICT = "next_conflict.png";
    public static final String SHOWTOP_ENA = "showtop_ena.png";
    public static final String ELEMENT = "element.png";
    public static final String CONTROLLER = "controller.png";
    public static final String PIN = "pin.png";
    public static final String OVERLAY_ABSTRACT = "overlay/abstract.png";
    public static final String EXTRAS_HOOKHANDLER = "extras/hookhandler.png";
    public static final String EXTRAS_DROPDOWN_GRAY = "extras/dropdown_gray.png";
    public static final String FLOWFINALNODE = "flowFinalNode.png";
    public static final String NEW = "new.png";
    public static final String HEADER_PLACEHOLDERHEADER = "header/placeholderHeader.png";
    public static final String BROWSERFIREFOX = "browserfirefox.png";
    public static final String CPUPROFILEAPP = "cpuprofileapp.png";
    public static final String LEGEND = "legend.png";
    public static final String UIMODEL = "uimodel.png";
    public static final String VIEW_SECTION = "view_section.png";
    public static final String GENERATESCRIPT_ENA = "generatescript_ena.png";
    public static final String DEBUGGER_ENABLEDWATCHPOINT = "debugger/enabledwatchpoint.gif";
    public static final String FIND = "find.png";
    public static final String ACCESSORATTRIBUTE = "accessorattribute.png";
    public static final String DEBUGGER_STATICFOLDER = "debugger/staticfolder.gif";
    public static final String NAVIGATORDISPLAYOPTIONS = "navigatordisplayoptions.png";
    public static final String IMPLEMENT_INTERFACE = "implement_interface.png";
    public static final String TASK = "task.png";
    public static final String UMLCLASS = "umlClass.png";
    public static final String BROWSERSAFARI = "browsersafari.png";
    public static final String DEPLOYMENTCONFIG = "deploymentconfig.png";
    public static final String APPLICATIONMODULEINSTANCE = "applicationModuleInstance.png";
    public static final String THUMBNAIL = "thumbnail.gif";
    public static final String OBJECT = "object.png";
    public static final String FORUM_DEFAULT = "forum_default.png";
    public static final String GUTTER_TASK = "gutter/task.png";
    public static final String TABLESPACE = "tablespace.png";
    public static final String THRESHOLD = "threshold.png";
    public static final String ACCORDION_DROPDOWN_MOUSEOVER = "accordion_dropdown_mouseover.png";
    public static final String PLSQL_PACKAGE = "plsql_package.png";
    public static final String ACTIONBINDING = "actionbinding.png";
    public static final String REFRESH = "refresh.png";
    public static final String APPLICATION = "application.png";
    public static final String BLAFPLUS_OVERFLOW_N = "blafplus/overflow_n.png";
    public static final String ASSIST = "assist.png";
    public static final String EXTRAS_MOUSE_CRISS_CROSS = "extras/mouse-criss-cross.png";
    public static final String MAKE = "make.png";
    public static final String EXTRAS_OVERLAY_CHECKEDIN = "extras/overlay_checkedin.png";
    public static final String SMALL_STOPREFRESH_14 = "small/stoprefresh_14.png";
    public static final String FORUM_OVER = "forum_over.png";
    public static final String UNIT_TEST = "unit_test.png";
    public static final String BROWSERIE = "browserie.png";
    public static final String DBDIAGRAM = "dbdiagram.png";
    public static final String CSS = "css.png";
    public static final String VIEWLINK = "viewlink.png";
    public static final String EXTRAS_OVERLAY_CONFLICTS = "extras/overlay_conflicts.png";
    public static final String LOGGERTRANSIENT = "loggertransient.png";
    public static final String QUICK_QUERY = "quick_query.png";
    public static final String EXTRAS_AUTO_EXTEND = "extras/auto_extend.png";
    public static final String EXTRAS_OVERLAY_COMPOSITE = "extras/overlay_composite.png";
    public static final String DEBUG = "debug.png";
    public static final String PRIMARYKEY = "primarykey.png";
    public static final String VIEWCRITERIA = "viewcriteria.png";
    public static final String NAVIGATION = "navigation.png";
    public static final String SMALL_NAVIGATORDISPLAYOPTIONS_14 = "small/navigatordisplayoptions_14.png";
    public static final String XML_ENUMERATION = "xml_enumeration.png";
    public static final String CLEAR = "clear.png";
    public static final String PRINT = "print.png";
    public static final String EXTRAS_OVERLAY_BRANCHED = "extras/overlay_branched.png";
    public static final String TABLETPORTRAIT_SELECTED = "tabletPortrait_selected.png";
    public static final String PARENT_ACTION_ACTIVITY = "parent_action_activity.png";
    public static final String SPACER = "spacer.png";
    public static final String THROBBER25 = "throbber25.gif";
    public static final String DEBUGGER_ARRAY = "debugger/array.gif";
    public static final String OVERLAY_PROTECTED = "overlay/protected.png";
    /**
     * A .gif while its overlay/ neighbours such as OVERLAY_PROTECTED and OVERLAY_PRIVATE are .png.
     * "overlay/package.png" is therefore unknown and resolves to this value only through
     * convertLegacyKey.
     */
    public static final String OVERLAY_PACKAGE = "overlay/package.gif";
    public static final String INCLUDE = "include.png";
    public static final String CONSTRAINTUSAGE = "constraintUsage.png";
    public static final String UNI11 = "uni11.png";
    public static final String CUT = "cut.png";
    public static final String BMJ_LAYOUT_TTB = "bmj_layout_ttb.png";
    public static final String EDIT = "edit.png";
    public static final String BMJ_LAYOUT_ROW = "bmj_layout_row.png";
    public static final String CUSTOMIZED = "customized.png";
    public static final String ARCHIVEFILE = "archivefile.png";
    public static final String OVERLAY_PRIVATE = "overlay/private.png";
    public static final String MEMORYPROFILEWORKINGSET = "memoryprofileworkingset.png";
    public static final String GUTTER_DOWN = "gutter/down.png";
    public static final String DEBUGGER_WAITINGTHREAD = "debugger/waitingthread.png";
    public static final String HIERARCHY = "hierarchy.png";
    public static final String SHUTTLE_RIGHT = "shuttle_right.png";
    public static final String UMLINTERFACE = "umlInterface.png";
    public static final String RUNAPPLICATION = "runapplication.png";
    public static final String ZOOMOUT = "zoomout.png";
    public static final String EXCEPTION = "exception.png";
    public static final String OVERLAY_WARNING = "overlay/warning.png";
    public static final String UNDERLINE = "underline.png";
    public static final String BCDIAGRAM = "bcdiagram.png";
    public static final String DELETE = "delete.png";
    /**
     * Same value as EXTRAS_OVERLAY_AUTHENTICATED. While the cached soft reference holds, getIcon
     * returns one and the same instance for either constant.
     */
    public static final String EXTRAS_OVERLAY_UNLOCKED = "extras/overlay_unlocked.png";
    public static final String NAVIGATEBACK = "navigateBack.png";
    public static final String DEBUGSERVER = "debugserver.png";
    public static final String EJBMESSAGE = "ejbMessage.png";
    public static final String TO_DIRECT_DOM_REF = "to_direct_dom_ref.png";
    public static final String TASK_FLOW_CALL_ACTIVITY = "task_flow_call_activity.png";
    public static final String EXTRAS_OVERLAY_SANDBOX = "extras/overlay_sandbox.png";
    public static final String SORTDESCENDING_ENA = "sortdescending_ena.png";
    public static final String NAVIGATEFORWARD = "navigateForward.png";
    public static final String RUN = "run.png";
    public static final String HEADER_STRUTS = "header/struts.png";
    public static final String OPEN = "open.png";
    public static final String PALARROW = "palArrow.png";
    public static final String EXTRAS_OVERLAY_MODIFIED = "extras/overlay_modified.png";
    public static final String RUNWORKINGSET = "runworkingset.png";
    public static final String STAR = "star.png";
    public static final String LISTLOCKICON = "listLockIcon.png";
    public static final String COMPONENT = "component.png";
    public static final String HEADER_CHECKLIST_HEADER = "header/checklist_header.png";
    /**
     * Lies beside the class, not under header/, so its legacy form is "system_header.gif".
     * "header/system.gif" would look for a field HEADER_SYSTEM, which is not declared, and be
     * rejected.
     */
    public static final String SYSTEM_HEADER = "system_header.png";
    public static final String UMLPROFILE = "umlProfile.png";
    public static final String HEADER_PERSON = "header/person.png";
    public static final String TARGET = "target.png";
    public static final String NEWAPPLICATION = "newApplication.png";
    public static final String BMJ_LAYOUT_SYMM = "bmj_layout_symm.png";
    public static final String JSONFILE = "jsonfile.png";
    public static final String VIEWOBJECT = "viewObject.png";
    public static final String PROJECT = "project.png";
    public static final String LOGLOCATION_HEADER = "loglocation_header.png";
    public static final String CHILD_VIEW_PORT = "child_view_port.png";
    public static final String COMBINEDFRAGMENT = "combinedFragment.png";
    /**
     * Same value as PLACEHOLDER, so both names share this resource and cache entry.
     */
    public static final String WARNING = "warning.png";
    public static final String PROFILE_POINT = "profile_point.png";
    public static final String HEADER_CREATEAPPLICATION = "header/createapplication.png";
    public static final String PREVIOUSTRAVERSALARROW_ENA = "previoustraversalarrow_ena.png";
    public static final String FEATURE = "feature.png";
    public static final String BMJ_LAYOUT_RTL = "bmj_layout_rtl.png";
    public static final String DEBUGGER_OBJECTDISPLAYPREFERENCES = "debugger/objectdisplaypreferences.png";
    public static final String SELECTION = "selection.png";
    public static final String PREVIOUS_CONFLICT = "previous_conflict.png";
    public static final String OPERATIONS = "operations.png";
    public static final String OVERLAY_ERROR = "overlay/error.png";
    public static final String ANIMATIONS = "animations.png";
    public static final String BULLIST = "bullist.png";
    public static final String RESOURCEPALETTE_HEADER = "resourcepalette_header.png";
    public static final String FINDHIGHLIGHT = "findhighlight.png";
    public static final String FORMPARAMETER = "formParameter.png";
    public static final String DATABASE_ERROR = "database_error.png";
    public static final String WIDESCREEN_SELECTED = "widescreen_selected.png";
    public static final String WSDLDEFINITION = "wsdlDefinition.png";
    public static final String EXTRAS_OVERLAY_IGNORED = "extras/overlay_ignored.png";
    /**
     * Both extension and case differ from a lower-case .png request: "empty.png" is not known,
     * upper-cases to EMPTY and resolves to "Empty.gif".
     */
    public static final String EMPTY = "Empty.gif";
    public static final String ADDFAVORITES = "addFavorites.png";
    public static final String ICONS = "icons.png";
    public static final String HEADER_DESKTOPSHORTCUT_HEADER = "header/desktopshortcut_header.png";
    public static final String REVERSEDIRECTION = "reverseDirection.png";
    public static final String HEADER_DEPLOYMENT = "header/deployment.png";
    public static final String EXTRAS_SMALL_GEAR = "extras/small-gear.png";
    public static final String ACCESSORS = "accessors.png";
    public static final String REPORT = "report.png";
    public static final String GROUPSHAPE = "groupShape.png";
    public static final String PREVIEW_EM = "preview-em.png";
    public static final String TABLETLANDSCAPE_SELECTED = "tabletLandscape_selected.png";
    public static final String WORKINGSETS = "workingsets.png";
    public static final String EXTRAS_HOOKUSAGE = "extras/hookusage.png";
    public static final String FORUM = "forum.png";
    public static final String FOREIGNKEY = "foreignkey.png";
    public static final String PI_AUTOEXTEND = "pi_autoextend.png";
    public static final String NODE_ROLE = "node_role.png";
    public static final String PROFILEDIAGRAM = "profileDiagram.png";
    public static final String TABLE = "table.png";
    public static final String LIFELINE = "lifeline.png";
    public static final String RESOURCEPALETTE = "resourcepalette.png";
    public static final String ANNOTATION = "annotation.png";
    /**
     * Also reached through EXTRAS_THROBBER, whose value is identical, so both share one cache
     * entry.
     */
    public static final String THROBBER = "throbber.gif";
    public static final String GARBGREPEAT = "garbgrepeat.png";
    public static final String PREVIOUS_MESSAGE = "previous_message.png";
    public static final String EJBSESSION = "ejbSession.png";
    public static final String LOG = "log.png";
    public static final String PLACEHOLDERNODE = "placeholderNode.png";
    public static final String DEBUGGER_ENABLEDWATCHPOINTSUSPENDED = "debugger/enabledwatchpointsuspended.png";
    public static final String DEBUG_YELLOW = "debug-yellow.png";
    public static final String MOBILE_CLIENT_PAGE = "mobile_client_page.png";
    public static final String REPLACELIST = "replacelist.png";
    public static final String SELECTED = "selected.png";
    public static final String TABLE_AND_LIST = "table_and_list.png";
    public static final String WIDESCREEN = "widescreen.png";
    public static final String LOV = "lov.png";
    public static final String HEADER_SECUREAPPLICTION_LG = "header/secureappliction_lg.png";
    public static final String BEANATTRIBUTE = "beanattribute.png";
    public static final String CHECK = "check.png";
    public static final String AUTOWIDTH = "autowidth.png";
    public static final String ADFSKINFILE = "adfskinfile.png";
    public static final String IMPORT = "import.png";
    public static final String DEBUGGER_STACK = "debugger/stack.png";
    public static final String HELP = "help.png";
    public static final String BORDER_TOP = "border_top.png";
    public static final String DBCONN = "dbconn.png";
    public static final String UNBOUNDED_TASK_FLOW = "unbounded_task_flow.png";
    public static final String HIERARCHYDOWN = "hierarchyDown.png";
    public static final String SORTBYTYPE = "sortbytype.png";
    public static final String JIGSAWGRAY = "jigsawgray.png";
    public static final String COPY = "copy.png";
    public static final String OVERLAY_FINAL = "overlay/final.png";
    public static final String DEFAULT_ACTIVITY = "default_activity.png";
    public static final String HIERARCHYUP = "hierarchyUp.png";
    public static final String EXPRESSION = "expression.png";
    public static final String RUN_FAILURES_FIRST = "run_failures_first.png";
    public static final String HEADER_INTERNATIONALIZEAPPLICTION_LG = "header/internationalizeappliction_lg.png";
    public static final String COLLECTION = "collection.png";
    public static final String CANCEL_BUILD = "cancel_build.png";
    public static final String EVENTS = "events.png";
    public static final String HTML = "html.png";
    public static final String ADFDI_LOGO_16 = "adfdi_logo_16.png";
    public static final String VERSION_HISTORY = "version_history.png";
    public static final String DEBUGGER_CURRENTTHREAD = "debugger/currentthread.png";
    public static final String FORWARDDIRECTION = "forwardDirection.png";
    public static final String INHERIT_SMALL = "inherit_small.png";
    public static final String ASSOCIATION1M = "association1M.png";
    public static final String BINDINGCONTEXT = "bindingcontext.png";
    public static final String HOSTCONNECTION = "hostconnection.png";
    public static final String DEBUGGER_THREADGROUP = "debugger/threadgroup.gif";
    public static final String MESSAGECREATE = "messageCreate.png";
    public static final String LOGGER = "logger.png";
    public static final String PATHLIB = "pathlib.png";
    public static final String PROPERTYEDIT = "propertyedit.png";
    public static final String UMLMODEL = "umlModel.png";
    public static final String ADF_DATA = "adf_data.png";
    public static final String EXTRAS_MINIMIZE = "extras/minimize.gif";
    public static final String REFORMAT = "reformat.png";
    public static final String INTERACTION = "interaction.png";
    public static final String HEADER_ANT = "header/ant.png";
    public static final String EDITSTYLES_ENA = "editstyles_ena.png";
    public static final String TASKS = "tasks.png";
    public static final String COLLABORATION = "collaboration.png";
    public static final String LINK = "link.png";
    public static final String BC4JASSOCIATION = "bc4jassociation.png";
    public static final String CLASS_DIAGRAM = "class_diagram.png";
    public static final String UNI1M = "uni1M.png";
    public static final String DECLARATIVECOMPONENT = "declarativecomponent.png";
    public static final String EXTRAS_OVERLAY_CHECKEDOUT = "extras/overlay_checkedout.png";
    public static final String EXTRAS_CLOSE_DEFAULT = "extras/close-default.png";
    public static final String HEADER_MOBILE_CLIENT_PAGE = "header/mobile_client_page.png";
    public static final String COLLAPSEALL = "collapseall.png";
    public static final String GO_TO_NEXT_BOOKMARK = "go_to_next_bookmark.png";
    public static final String FIX = "fix.png";
    public static final String PROCESSING_INSTRUCTION = "processing_instruction.png";
    public static final String DEBUGGER_STP_INTOBC = "debugger/stp_intobc.png";
    public static final String TO_INDIRECT_DOM_REF = "to_indirect_dom_ref.png";
    /**
     * A new constant must also be added in initKnownIcons. Otherwise isKnownIcon reports its value
     * as unknown, and getIcon reaches it only if the constant's name matches its value in the form
     * convertLegacyKey builds.
     */
    public static final String EVENT_BINDING = "event_binding.png";

    /**
     * Built once by initKnownIcons during class initialization and afterwards only read by
     * isKnownIcon, so lookups from any thread see the completely filled set. Being a HashSet, it
     * holds each distinct value once even where two constants share a value.
     */
    private static final Set<String> _knownIcons = initKnownIcons();

    /**
     * Collects the value of each listed key constant by naming them one by one. Nothing derives
     * the list, so it must be kept in step with the constants above, and the order of the adds
     * does not matter to a HashSet. A constant left out makes isKnownIcon return false for its
     * value. getIcon then depends on convertLegacyKey, which recovers the value only when that
     * path maps back to the constant's own name.
     */
    private static Set<String> initKnownIcons() {
        Set<String> knownIcons = new HashSet<String>();

        knownIcons.add(ASSOCIATIONMM);
        knownIcons.add(AUDIT);
        knownIcons.add(FIRST_CONFLICT);
        knownIcons.add(DISABLEDBREAKPOINT);
        knownIcons.add(TWITTER_DEFAULT);
        knownIcons.add(PACKAGETREEVIEW);
        knownIcons.add(SETTINGS);
        knownIcons.add(STATIC);
        knownIcons.add(CATALOG);
        knownIcons.add(APPLICATIONSERVERCONN);
        knownIcons.add(EXTRAS_DOWN);
        knownIcons.add(LAST_HOR_ENA);
        knownIcons.add(EXTRAS_DROPDOWN);
        knownIcons.add(UMLEXTENSIONEND);
        knownIcons.add(GUTTER_FIX);
        knownIcons.add(QUICK_NAV);
        knownIcons.add(REFERENCE_TO);
        knownIcons.add(SEARCH);
        knownIcons.add(JSP);
        knownIcons.add(WEBSERVICEICON);
        knownIcons.add(DATABASE);
        knownIcons.add(BMJ_LAYOUT_LTR);
        knownIcons.add(ATTRIBUTES);
        knownIcons.add(CHANGED);
        knownIcons.add(DOMAIN);
        knownIcons.add(WATCH);
        knownIcons.add(APPNAVIGATOR_HEADER);
        knownIcons.add(CONSTRAINT);
        knownIcons.add(PREVIOUS);
        knownIcons.add(DISPLAY_CONFLICTS);
        knownIcons.add(UPDATE2);
        knownIcons.add(WRAP);
        knownIcons.add(SUBJECT_SYSTEM_BOUNDARY);
        knownIcons.add(DEBUGGER_RNTO_CRS);
        knownIcons.add(FITTOWINDOWSIZE_SELECTED);
        knownIcons.add(PLSQL_PROC);
        knownIcons.add(BORDER_FULL);
        knownIcons.add(EXTRAS_MOUSE_HORIZONTAL);
        knownIcons.add(BLOCK_SELECTION);
        knownIcons.add(METHOD_RETURN);
        knownIcons.add(SORTBYALPHA);
        knownIcons.add(DEBUGGER_DISABLEDWATCHPOINT);
        knownIcons.add(CUECARDBRANCHESCLOSE);
        knownIcons.add(ITALICS);
        knownIcons.add(ARROWS_OPENED);
        knownIcons.add(DEBUGGER_COMPLETEDTHREAD);
        knownIcons.add(APPMIGRATION_WIZARD);
        knownIcons.add(APPLICATIONSERVER_QUALIFIER);
        knownIcons.add(FONTSIZE);
        knownIcons.add(MOBILE_CLIENT_TASK_FLOW);
        knownIcons.add(WEBMETHOD);
        knownIcons.add(BI11);
        knownIcons.add(REBUILD);
        knownIcons.add(NAVIGATOR);
        knownIcons.add(VALIDATOR);
        knownIcons.add(FROM_DIRECT_DOM_REF);
        knownIcons.add(UNDO);
        knownIcons.add(EXTRAS_OVERLAY_UNVERSIONED);
        knownIcons.add(PROFILER_ACTIVE_SESSION);
        knownIcons.add(SLICES);
        knownIcons.add(LINE_COLOR);
        knownIcons.add(LOGANALYZER);
        knownIcons.add(BLOCK_TINT);
        knownIcons.add(HEADER_IMPLEMENTBUSINESSLOGIC_LG);
        knownIcons.add(SEQUENCE);
        knownIcons.add(PUBLICDBLINK);
        knownIcons.add(CODEREVIEWLG);
        knownIcons.add(REALIZATION);
        knownIcons.add(COMPARE_PREVIOUS);
        knownIcons.add(MATCHCASE);
        knownIcons.add(DEBUGGER_DEB_LTNR);
        knownIcons.add(STARTSERVER);
        knownIcons.add(GUTTER_THROBBER_SMALL);
        knownIcons.add(ENTITYOBJECTINSTANCE);
        knownIcons.add(JDEV_OVER);
        knownIcons.add(ATTRIBUTEGROUP);
        knownIcons.add(CLEARHIGHLIGHT);
        knownIcons.add(ACTION);
        knownIcons.add(RECURSIVECOLLECTION);
        knownIcons.add(GARBG);
        knownIcons.add(SHUTTLE_RIGHTALL);
        knownIcons.add(OVERRIDE_METHOD);
        knownIcons.add(ACTIVITY);
        knownIcons.add(DESIGNTHIS_CONTAINER);
        knownIcons.add(MERGENODE);
        knownIcons.add(FITTOWINDOWSIZE);
        knownIcons.add(VIEWNAVIGATORS);
        knownIcons.add(SMALL_SETTINGS_14);
        knownIcons.add(DEBUGGER_BREAKPOINTS);
        knownIcons.add(ROOT_VIEW_PORT);
        knownIcons.add(INTERFACE);
        knownIcons.add(HANDHELDLANDSCAPE_SELECTED);
        knownIcons.add(JDEV_DEFAULT);
        knownIcons.add(RESTORE_SAVE_POINT);
        knownIcons.add(PARAMETER);
        knownIcons.add(ZOOM_TO_SELECTION);
        knownIcons.add(RELATION_USAGE);
        knownIcons.add(DATABINDING);
        knownIcons.add(USECASE_FULLY_DRESSED);
        knownIcons.add(GUTTER_CHECKMARK_STATUS);
        knownIcons.add(IP);
        knownIcons.add(OVERLAY_INVALID);
        knownIcons.add(JSLIDER);
        knownIcons.add(TERMINATE);
        knownIcons.add(UMLDATATYPE);
        knownIcons.add(GOOGLE_OVER);
        knownIcons.add(PROFILER_BEGIN_USECASE);
        knownIcons.add(SWITCH_ACTION);
        knownIcons.add(SWIMLANE);
        knownIcons.add(REFRESHAPPLICATION);
        knownIcons.add(DIRECT_LINK_STYLE);
        knownIcons.add(UPDATEINSTALLBUNDLE);
        knownIcons.add(COMMENT);
        knownIcons.add(PAUSE);
        knownIcons.add(BMJ_LAYOUT_GRID);
        knownIcons.add(BROWSER_OP);
        knownIcons.add(TABLEBINDING);
        knownIcons.add(DUPLICATE);
        knownIcons.add(NOTSTARTED);
        knownIcons.add(URL_VIEW_ACTIVITY);
        knownIcons.add(UPDATE);
        knownIcons.add(TASK_FLOW_RETURN_ACTIVITY);
        knownIcons.add(DEBUGGER_RNTO_END);
        knownIcons.add(DIALOG);
        knownIcons.add(SHOW_FAILURES);
        knownIcons.add(CPUPROFILESERVER);
        knownIcons.add(FIRST);
        knownIcons.add(TABLE_FILTER);
        knownIcons.add(DEFBINDINGICON);
        knownIcons.add(EJBENTITY);
        knownIcons.add(BOOKMARK_GUTTER);
        knownIcons.add(PILLARCONFIG);
        knownIcons.add(FIND_AND_REPLACE);
        knownIcons.add(DEBUGGER_HEAP);
        knownIcons.add(COLUMN);
        knownIcons.add(JSFFRAGMENT);
        knownIcons.add(SAVE_MERGE);
        knownIcons.add(DUKE);
        knownIcons.add(HEADER_MOBILE_CLIENT_TASK_FLOW);
        knownIcons.add(AUTOHEIGHTWIDTH);
        knownIcons.add(CODEREVIEW);
        knownIcons.add(UNBOUNDED);
        knownIcons.add(ACCORDION_DROPDOWN_INVISIBLE);
        knownIcons.add(FAVORITES);
        knownIcons.add(HEADER_XML);
        knownIcons.add(COLLECTIONATTRIBUTE);
        knownIcons.add(FIT_TO_WINDOW);
        knownIcons.add(GENERATEOMB);
        knownIcons.add(PRESERVECASE);
        knownIcons.add(FILES);
        knownIcons.add(SHOWDIFFERENCES);
        knownIcons.add(HEADER_HOMEFOLDER);
        knownIcons.add(QUICK_ACTION);
        knownIcons.add(BROWSERCHROME);
        knownIcons.add(ROLLBACK);
        knownIcons.add(HOSTSERVICECONN);
        knownIcons.add(DEBUGGER_STP_INTO);
        knownIcons.add(DEBUGGER_UNKNOWNTHREAD);
        knownIcons.add(EXTRAS_OVERLAY_MOVED);
        knownIcons.add(REDO);
        knownIcons.add(DEBUGGER_UNVERIFIEDBREAKPOINTSUSPENDED);
        knownIcons.add(BROWSER_SM);
        knownIcons.add(HEADER_PLANYOURAPPLICATION_LG);
        knownIcons.add(SORTBYACCESS);
        knownIcons.add(LAST_CONFLICT);
        knownIcons.add(HIGHLIGHT);
        knownIcons.add(LOGRELATEDMESSAGES);
        knownIcons.add(LOGHANDLER);
        knownIcons.add(UNVERIFIEDBREAKPOINT);
        knownIcons.add(NAVCONNECTIONS);
        knownIcons.add(EXTRAS_SMALL_CLOSE);
        knownIcons.add(DEBUGGER_SHOW_IP);
        knownIcons.add(DIRECTORYTREEVIEW);
        knownIcons.add(TRIGGER);
        knownIcons.add(NOACCESS);
        knownIcons.add(GENERATEDBOBJECT);
        knownIcons.add(HEADER_DESIGNYOURPAGE);
        knownIcons.add(DEBUG_BLUE);
        knownIcons.add(NODEPROCESSING_ANIM);
        knownIcons.add(BROWSER_EM);
        knownIcons.add(EXTRAS_DISABLEDBREAKPOINT_SUSPENDED);
        knownIcons.add(MAPPING_MANYTOMANY_LARGE);
        knownIcons.add(ERROR);
        knownIcons.add(TABLETLANDSCAPE);
        knownIcons.add(WEBDIAGRAM);
        knownIcons.add(ADDEXTERNALFAVORITE);
        knownIcons.add(EXTRAS_CLOSE_DEFAULT_BLACK);
        knownIcons.add(FILESAVE);
        knownIcons.add(FIRST_HOR_ENA);
        knownIcons.add(ZOOMIN);
        // Same string as EXTRAS_OVERLAY_UNLOCKED, so the later add for that constant leaves the
        // set unchanged.
        knownIcons.add(EXTRAS_OVERLAY_AUTHENTICATED);
        knownIcons.add(DATABASE_PARTITION);
        knownIcons.add(HEADER_TASK_FLOW_DEFINITION);
        knownIcons.add(HEADER_DATABASE);
        knownIcons.add(KEY);
        knownIcons.add(LAYOUT);
        knownIcons.add(HEADER_FILECONN);
        knownIcons.add(VIEWOBJECTINSTANCE);
        knownIcons.add(SUBSTITUTE_ESCAPE_CHARACTER);
        knownIcons.add(GROUP);
        knownIcons.add(LISTENER);
        knownIcons.add(HEADER_CONNECTTOSERVER);
        knownIcons.add(OVERLAY_LOCKED);
        knownIcons.add(ADF_STRUCTURE);
        knownIcons.add(SNAPSHOT);
        knownIcons.add(ACTOR);
        knownIcons.add(USECASE_DIAGRAM);
        knownIcons.add(EXTRAS_RESTORE);
        knownIcons.add(DEBUGGER_UIDEBUG);
        knownIcons.add(UMLPACKAGE);
        knownIcons.add(DESKTOP_SELECTED);
        knownIcons.add(USECASE_CASUAL);
        knownIcons.add(APPS_CONN);
        knownIcons.add(DYNAMICREGIONLINK);
        knownIcons.add(OBJECTTYPE);
        knownIcons.add(SUBJECT);
        knownIcons.add(REVERSEENGINEERING_ENA);
        knownIcons.add(TEAM);
        knownIcons.add(CONSTRUCTOR);
        knownIcons.add(EXTRAS_MOUSE_VERTICAL);
        knownIcons.add(UNION);
        knownIcons.add(CREATEMETADATA);
        knownIcons.add(HEADER_POSSIBLENEXTSTEP_LG);
        knownIcons.add(HISTORY);
        knownIcons.add(OVERLAY_STATIC);
        knownIcons.add(GO_TO_BOOKMARK);
        knownIcons.add(UNIM1);
        knownIcons.add(EXTRAS_GREEN);
        knownIcons.add(DEBUGGER_RESUME);
        knownIcons.add(HEADER_TASK_FLOW_TEMPLATE);
        knownIcons.add(CLASS);
        knownIcons.add(VIEW);
        knownIcons.add(AUTOHEIGHT);
        knownIcons.add(BORDER_LEFT);
        knownIcons.add(SURROUND_WITH);
        knownIcons.add(PACKAGE);
        knownIcons.add(LABEL);
        knownIcons.add(BOLD);
        knownIcons.add(CUECARD);
        knownIcons.add(UP);
        knownIcons.add(DESCENDANT);
        knownIcons.add(GO_TO_PREV_BOOKMARK);
        knownIcons.add(WHOLE_WORD);
        knownIcons.add(JAVAFILE);
        knownIcons.add(UNIMM);
        knownIcons.add(BMJ_LAYOUT_BTT);
        knownIcons.add(DEBUGGER_CRT_TD);
        knownIcons.add(LISTVIEW);
        knownIcons.add(COMMIT2);
        knownIcons.add(SUPPRESSED);
        knownIcons.add(LAMBDA);
        // Adds the same string as WARNING. HashSet.add simply returns false for the second of the
        // two adds, so the duplicate leaves one element.
        knownIcons.add(PLACEHOLDER);
        knownIcons.add(UNKNOWNSTATUS);
        knownIcons.add(ARROWS_CLOSED);
        knownIcons.add(FACEBOOK_OVER);
        knownIcons.add(LAST);
        knownIcons.add(HEADER_DESIGNAPPLICATIONFLOW_LG);
        knownIcons.add(HEADER_HTML);
        knownIcons.add(SEQUENCEDIAGRAM);
        knownIcons.add(REFERENCE_FROM);
        knownIcons.add(EXTRAS_OVERLAY_UNSUPPORTED);
        knownIcons.add(TASK_FLOW_DEFINITION);
        knownIcons.add(REGEXP);
        knownIcons.add(BLAFPLUS_DISCLOSURE_EXPANDED);
        knownIcons.add(FROM_INDIRECT_DOM_REF);
        knownIcons.add(MESSAGERETURN);
        knownIcons.add(FROM_REF);
        knownIcons.add(NEXT);
        knownIcons.add(PENDINGCHANGES);
        knownIcons.add(HANDHELDLANDSCAPE);
        knownIcons.add(PROJECTTEMPLATE);
        knownIcons.add(ACTIVITYINITIALNODE);
        knownIcons.add(HEADER_DOCUMENT_HEADER);
        knownIcons.add(DIALOGWIZARD);
        knownIcons.add(EXTRAS_OVERLAY_REMOVED);
        knownIcons.add(BROWSEREDGE);
        // Adds "throbber.gif", the value that THROBBER adds again further down without effect.
        knownIcons.add(EXTRAS_THROBBER);
        knownIcons.add(SCHEMA_FOLDER);
        knownIcons.add(PASTE);
        knownIcons.add(EXTRAS_UP);
        knownIcons.add(PROFILER_END_USECASE);
        knownIcons.add(STRUCTUREPANETAB);
        knownIcons.add(TASK_FLOW_BINDING);
        knownIcons.add(RECORD_ENA);
        knownIcons.add(VERSION_TREE);
        knownIcons.add(BOTTOM);
        knownIcons.add(UMLENUMERATION);
        knownIcons.add(DEBUGGER_BLOCKEDTHREAD);
        knownIcons.add(BOOKMARK);
        knownIcons.add(MATERIALIZED_VIEW);
        knownIcons.add(NEXT_MESSAGE);
        knownIcons.add(FIELD);
        knownIcons.add(HANDHELDPORTRAIT_SELECTED);
        knownIcons.add(XMLFILE);
        knownIcons.add(FUNCTION);
        knownIcons.add(EXTRAS_ACCORDION_OPEN);
        knownIcons.add(MAPPING_ONETOONE_LARGE);
        knownIcons.add(UNIT_TEST_IGNORED);
        knownIcons.add(APPTEMPLATE);
        knownIcons.add(XML_QUERY);
        knownIcons.add(PUBLIC);
        knownIcons.add(ARROWS_DEFAULT);
        knownIcons.add(MEMORYPROFILESERVER);
        knownIcons.add(SUBJECT_MILESTONE);
        knownIcons.add(POLYLINE_LINK_STYLE);
        knownIcons.add(MESSAGEASYNC);
        knownIcons.add(CSSFILE);
        knownIcons.add(HEADER_SIMPLEFILE);
        knownIcons.add(HEADER_TOPLINK);
        knownIcons.add(LOGCONFIGURATION);
        knownIcons.add(PUBLICSYNONYM);
        knownIcons.add(SEARCH_SOURCEPATH);
        knownIcons.add(GUTTER_UP_DOWN);
        knownIcons.add(ENVELOPE);
        knownIcons.add(MEMORYPROFILEAPP);
        knownIcons.add(DEBUGGER_CLASSOBF);
        knownIcons.add(UMLACTION);
        knownIcons.add(UPFOLDER);
        knownIcons.add(NEXTTRAVERSALARROW_ENA);
        knownIcons.add(TO_REF);
        knownIcons.add(OVERLAY_FILTER);
        knownIcons.add(PROFILER_SAVED_SESSION);
        knownIcons.add(EXPANDALL);
        knownIcons.add(HEADER_OPENAPPLICATION);
        knownIcons.add(JAVASCRIPTFILE);
        knownIcons.add(STOPSERVER);
        knownIcons.add(HEADER_DEBUG_AND_TEST);
        knownIcons.add(OVERLAY_PUBLIC);
        knownIcons.add(PLAY_ENA);
        knownIcons.add(MEDIA);
        knownIcons.add(DEBUGGER_SMRTDATA);
        knownIcons.add(ACTIVITYDIAGRAM);
        knownIcons.add(FOLDER);
        knownIcons.add(HEADER_DEPLOYPACKAGE);
        knownIcons.add(EXTRAS_OVERLAY_ADDED);
        knownIcons.add(EXTRAS_SMALL_SEARCH);
        knownIcons.add(EXTRAS_OVERLAY_LOCKED);
        knownIcons.add(GUTTER_UP);
        knownIcons.add(ORTHOGONAL_LINK_STYLE);
        knownIcons.add(DETAIL);
        knownIcons.add(MATERIALIZED_VIEW_LOG);
        knownIcons.add(RUNMANAGER);
        knownIcons.add(PROPERTYADD);
        knownIcons.add(INCOMPLETESTATUS);
        knownIcons.add(APPLICATIONMODULE);
        knownIcons.add(BMJDRAWMESSAGE);
        knownIcons.add(COMPARE);
        knownIcons.add(METHOD);
        knownIcons.add(TREE);
        knownIcons.add(HEADER_APPLICATION);
        knownIcons.add(CPUPROFILEWORKINGSET);
        knownIcons.add(PI_ACTION_DOWN);
        knownIcons.add(CHOOSEDATE);
        knownIcons.add(DEBUGAPPLICATION);
        knownIcons.add(COMPAREDOC_ENA);
        knownIcons.add(FOLDERNEW);
        knownIcons.add(BACKGROUND_COLOR_PICKER);
        knownIcons.add(COMMIT);
        knownIcons.add(EXTRAS_OVERLAY_CHECKEDOUTUNRESERVED);
        knownIcons.add(OUTCOME);
        knownIcons.add(PI_ACTION_OVER);
        knownIcons.add(HEADER_ADFSKINFILE_HEADER);
        knownIcons.add(STRUCTURE);
        knownIcons.add(TWITTER_OVER);
        knownIcons.add(FROM_OUTCOME);
        knownIcons.add(ASSOCIATION1MS);
        knownIcons.add(USER);
        knownIcons.add(EXTRAS_UNVERIFIEDBREAKPOINT_SUSPENDED);
        knownIcons.add(CODEREVIEWNEW);
        knownIcons.add(GOOGLE_DEFAULT);
        knownIcons.add(DEBUGGER_THREADS);
        knownIcons.add(ASSOCIATION1MD);
        knownIcons.add(DEBUGGER_THREAD);
        knownIcons.add(JSF_LIFECYCLE);
        knownIcons.add(DEBUG_PURPLE);
        knownIcons.add(CUECARDBRANCHESOPEN);
        knownIcons.add(LIGHTBULB);
        knownIcons.add(JSPINNER);
        knownIcons.add(PROFILER_CPU_PROFILE);
        knownIcons.add(TREEBINDING);
        knownIcons.add(TASK_FLOW_TEMPLATE);
        knownIcons.add(DEPENDENCY);
        knownIcons.add(BIM1);
        knownIcons.add(EXPLAIN);
        knownIcons.add(UMLFILE);
        knownIcons.add(COMMUNICATE);
        knownIcons.add(DEBUGGER_SET_STAT);
        knownIcons.add(PLSQL_FUNCTION);
        knownIcons.add(TABLETPORTRAIT);
        knownIcons.add(DEBUGGER_DISABLEDWATCHPOINTSUSPENDED);
        knownIcons.add(LIBRARY);
        knownIcons.add(TASK_FLOW_REFERENCE);
        knownIcons.add(INVOKEEXPRESSIONBUILDER);
        knownIcons.add(HEADER_WEBSERVICES);
        knownIcons.add(ACTIVITYFINALNODE);
        knownIcons.add(GENERALIZATION);
        knownIcons.add(HEADER_JAVA);
        knownIcons.add(EXTRAS_DROPDOWN_SMALL);
        knownIcons.add(SHUTTLE_LEFTALL);
        knownIcons.add(EXTRAS_RIGHT);
        knownIcons.add(BIMM);
        knownIcons.add(MESSAGESTOP);
        knownIcons.add(VIEWLINKINSTANCE);
        knownIcons.add(DEBUGGER_NOTSTARTEDTHREAD);
        knownIcons.add(ENTITYOBJECT);
        knownIcons.add(PAGETEMPLATE);
        knownIcons.add(UNSECURABLE);
        knownIcons.add(HEADER_EDIT_STYLE);
        knownIcons.add(WATCHLIST_ENA);
        knownIcons.add(ASSOCIATION11D);
        knownIcons.add(KEEPONTOP);
        knownIcons.add(XLSFILE);
        knownIcons.add(HEADER_APPLICATIONMODEL_LG);
        knownIcons.add(BLAFPLUS_DISCLOSURE_COLLAPSED);
        knownIcons.add(RDS);
        knownIcons.add(SMALL_FILTER_14);
        knownIcons.add(ZOOM_100_PERCENT);
        knownIcons.add(DESKTOP);
        knownIcons.add(SUPERCLASS);
        knownIcons.add(HEADER_PROJECT);
        knownIcons.add(DEBUGGER_MONITORS);
        knownIcons.add(DYNAMICLINK);
        knownIcons.add(BORDER_RIGHT);
        knownIcons.add(HANDHELDPORTRAIT);
        knownIcons.add(EXTRAS_OVERLAY_FILESINFOLDER);
        knownIcons.add(PAN);
        knownIcons.add(FILECONN);
        knownIcons.add(HEADER_HOSTCONNECTION_HEADER);
        knownIcons.add(SYSTEM);
        knownIcons.add(ADD);
        knownIcons.add(PROFILER_MEMORY_PROFILE);
        knownIcons.add(DOWN);
        knownIcons.add(HEADER_WEBSERVICE);
        knownIcons.add(PROPERTIES);
        knownIcons.add(HEADER_PACKAGE_HEADER);
        knownIcons.add(SAVEALL);
        knownIcons.add(USE_CASE);
        knownIcons.add(NEWINSTALLBUNDLE);
        knownIcons.add(INFO);
        knownIcons.add(OVERLAY_REFERENCE);
        knownIcons.add(EXTRAS_LEFT);
        knownIcons.add(GREEN_DOT);
        // Repeats the value added for EXTRAS_OVERLAY_LOCKED, so the set gains nothing here.
        knownIcons.add(EXTRAS_OVERLAY_NOTAUTHENTICATED);
        knownIcons.add(DELETEAPPLICATION);
        knownIcons.add(LINE_WIDTH);
        knownIcons.add(INDEX);
        knownIcons.add(HEADER_MAPPED_ROOTFOLDER);
        knownIcons.add(ATTRIBUTE);
        knownIcons.add(AT_RULE);
        knownIcons.add(FILE_UPLOAD);
        knownIcons.add(SMALL_REFRESH_14);
        knownIcons.add(HEADER_CONNECTION);
        knownIcons.add(OPENBOOK);
        knownIcons.add(PATCH);
        knownIcons.add(LAPTOP);
        knownIcons.add(TABLE_ADD_FROM_DATABASE);
        knownIcons.add(BROWSERGENERIC);
        knownIcons.add(HEADER_JDEVELOPER);
        knownIcons.add(DISPLAYSIZEDOWN);
        knownIcons.add(REMOVE_FILE);
        knownIcons.add(FORWARD);
        knownIcons.add(REPLICATIONCONFIG);
        knownIcons.add(EXTRAS_EXTENSION);
        knownIcons.add(FACEBOOK_DEFAULT);
        knownIcons.add(SORTBYLOCATION);
        knownIcons.add(APPLICATIONS);
        knownIcons.add(HEADER_DBCONN_LG_QUALIFIER);
        knownIcons.add(TEXT_COLOR);
        knownIcons.add(BRANCH);
        knownIcons.add(JAVA_DIAGRAM);
        knownIcons.add(BORDER_BOTTOM);
        knownIcons.add(DEBUGWORKINGSET);
        knownIcons.add(CONFIGURE);
        knownIcons.add(FILTER);
        knownIcons.add(DEBUGGER_STP_OVR);
        knownIcons.add(RESTOREFROMREVISION);
        knownIcons.add(SWITCHLAYOUTICON);
        knownIcons.add(HEADER_ADDCOMMONCOMPONENTS_LG);
        knownIcons.add(SHUTTLE_LEFT);
        knownIcons.add(PROFILEAPPLICATION);
        knownIcons.add(OUTLINE);
        knownIcons.add(VERIFIEDBREAKPOINT);
        knownIcons.add(DEBUGGER_STP_OUT);
        knownIcons.add(REFRESHDATABASE);
        knownIcons.add(GENERATE_ACCESSORS);
        knownIcons.add(EXTRAS_OVERLAY_UNMODIFIED);
        knownIcons.add(HOME);
        knownIcons.add(HIDESELECTORGALLERY);
        knownIcons.add(DATABINDING_ERROR);
        knownIcons.add(SQLFILE);
        knownIcons.add(EXPORT);
        knownIcons.add(JOINNODE);
        knownIcons.add(STATUS_ICONS);
        knownIcons.add(TEXT);
        knownIcons.add(ORACLE_LOGO);
        knownIcons.add(EXTRAS_DROPDOWN_SMALL_WHITE);
        knownIcons.add(IMAGE);
        knownIcons.add(HEADER_FOLDER_HEADER);
        knownIcons.add(JOIN_OBJECT);
        knownIcons.add(GRAPH);
        knownIcons.add(DEBUGGER_STP_OVRBC);
        knownIcons.add(LAPTOP_SELECTED);
        knownIcons.add(TRAIN);
        knownIcons.add(UMLSTEREOTYPE);
        knownIcons.add(MAPPING_ONETOMANY_LARGE);
        knownIcons.add(REGION);
        knownIcons.add(SYNONYM);
        knownIcons.add(DEPLOY_PROFILE);
        knownIcons.add(GENERATETOSXML);
        knownIcons.add(TOP);
        knownIcons.add(FILL_COLOR);
        knownIcons.add(PI_ACTION_ENABLED);
        knownIcons.add(DEBUGGER_DISABLEDBREAKPOINTSUSPENDED);
        knownIcons.add(HEADER_DIAGRAM);
        knownIcons.add(HIERCHSELECTOR_ENA);
        knownIcons.add(DEBUGGER_CSTEP);
        knownIcons.add(LISTBINDING);
        knownIcons.add(ANCESTOR);
        knownIcons.add(PADDING);
        knownIcons.add(DEBUGGER_RUNNABLETHREAD);
        knownIcons.add(ITERATOR);
        knownIcons.add(LINE_STYLE);
        knownIcons.add(FACTORY);
        knownIcons.add(FILE);
        knownIcons.add(WILDCARD_NAV_RULE);
        knownIcons.add(NEXT_CONFLICT);
        knownIcons.add(SHOWTOP_ENA);
        knownIcons.add(ELEMENT);
        knownIcons.add(CONTROLLER);
        knownIcons.add(PIN);
        knownIcons.add(OVERLAY_ABSTRACT);
        knownIcons.add(EXTRAS_HOOKHANDLER);
        knownIcons.add(EXTRAS_DROPDOWN_GRAY);
        knownIcons.add(FLOWFINALNODE);
        knownIcons.add(NEW);
        knownIcons.add(HEADER_PLACEHOLDERHEADER);
        knownIcons.add(BROWSERFIREFOX);
        knownIcons.add(CPUPROFILEAPP);
        knownIcons.add(LEGEND);
        knownIcons.add(UIMODEL);
        knownIcons.add(VIEW_SECTION);
        knownIcons.add(GENERATESCRIPT_ENA);
        knownIcons.add(DEBUGGER_ENABLEDWATCHPOINT);
        knownIcons.add(FIND);
        knownIcons.add(ACCESSORATTRIBUTE);
        knownIcons.add(DEBUGGER_STATICFOLDER);
        knownIcons.add(NAVIGATORDISPLAYOPTIONS);
        knownIcons.add(IMPLEMENT_INTERFACE);
        knownIcons.add(TASK);
        knownIcons.add(UMLCLASS);
        knownIcons.add(BROWSERSAFARI);
        knownIcons.add(DEPLOYMENTCONFIG);
        knownIcons.add(APPLICATIONMODULEINSTANCE);
        knownIcons.add(THUMBNAIL);
        knownIcons.add(OBJECT);
        knownIcons.add(FORUM_DEFAULT);
        knownIcons.add(GUTTER_TASK);
        knownIcons.add(TABLESPACE);
        knownIcons.add(THRESHOLD);
        knownIcons.add(ACCORDION_DROPDOWN_MOUSEOVER);
        knownIcons.add(PLSQL_PACKAGE);
        knownIcons.add(ACTIONBINDING);
        knownIcons.add(REFRESH);
        knownIcons.add(APPLICATION);
        knownIcons.add(BLAFPLUS_OVERFLOW_N);
        knownIcons.add(ASSIST);
        knownIcons.add(EXTRAS_MOUSE_CRISS_CROSS);
        knownIcons.add(MAKE);
        knownIcons.add(EXTRAS_OVERLAY_CHECKEDIN);
        knownIcons.add(SMALL_STOPREFRESH_14);
        knownIcons.add(FORUM_OVER);
        knownIcons.add(UNIT_TEST);
        knownIcons.add(BROWSERIE);
        knownIcons.add(DBDIAGRAM);
        knownIcons.add(CSS);
        knownIcons.add(VIEWLINK);
        knownIcons.add(EXTRAS_OVERLAY_CONFLICTS);
        knownIcons.add(LOGGERTRANSIENT);
        knownIcons.add(QUICK_QUERY);
        knownIcons.add(EXTRAS_AUTO_EXTEND);
        knownIcons.add(EXTRAS_OVERLAY_COMPOSITE);
        knownIcons.add(DEBUG);
        knownIcons.add(PRIMARYKEY);
        knownIcons.add(VIEWCRITERIA);
        knownIcons.add(NAVIGATION);
        knownIcons.add(SMALL_NAVIGATORDISPLAYOPTIONS_14);
        knownIcons.add(XML_ENUMERATION);
        knownIcons.add(CLEAR);
        knownIcons.add(PRINT);
        knownIcons.add(EXTRAS_OVERLAY_BRANCHED);
        knownIcons.add(TABLETPORTRAIT_SELECTED);
        knownIcons.add(PARENT_ACTION_ACTIVITY);
        knownIcons.add(SPACER);
        knownIcons.add(THROBBER25);
        knownIcons.add(DEBUGGER_ARRAY);
        knownIcons.add(OVERLAY_PROTECTED);
        knownIcons.add(OVERLAY_PACKAGE);
        knownIcons.add(INCLUDE);
        knownIcons.add(CONSTRAINTUSAGE);
        knownIcons.add(UNI11);
        knownIcons.add(CUT);
        knownIcons.add(BMJ_LAYOUT_TTB);
        knownIcons.add(EDIT);
        knownIcons.add(BMJ_LAYOUT_ROW);
        knownIcons.add(CUSTOMIZED);
        knownIcons.add(ARCHIVEFILE);
        knownIcons.add(OVERLAY_PRIVATE);
        knownIcons.add(MEMORYPROFILEWORKINGSET);
        knownIcons.add(GUTTER_DOWN);
        knownIcons.add(DEBUGGER_WAITINGTHREAD);
        knownIcons.add(HIERARCHY);
        knownIcons.add(SHUTTLE_RIGHT);
        knownIcons.add(UMLINTERFACE);
        knownIcons.add(RUNAPPLICATION);
        knownIcons.add(ZOOMOUT);
        knownIcons.add(EXCEPTION);
        knownIcons.add(OVERLAY_WARNING);
        knownIcons.add(UNDERLINE);
        knownIcons.add(BCDIAGRAM);
        knownIcons.add(DELETE);
        knownIcons.add(EXTRAS_OVERLAY_UNLOCKED);
        knownIcons.add(NAVIGATEBACK);
        knownIcons.add(DEBUGSERVER);
        knownIcons.add(EJBMESSAGE);
        knownIcons.add(TO_DIRECT_DOM_REF);
        knownIcons.add(TASK_FLOW_CALL_ACTIVITY);
        knownIcons.add(EXTRAS_OVERLAY_SANDBOX);
        knownIcons.add(SORTDESCENDING_ENA);
        knownIcons.add(NAVIGATEFORWARD);
        knownIcons.add(RUN);
        knownIcons.add(HEADER_STRUTS);
        knownIcons.add(OPEN);
        knownIcons.add(PALARROW);
        knownIcons.add(EXTRAS_OVERLAY_MODIFIED);
        knownIcons.add(RUNWORKINGSET);
        knownIcons.add(STAR);
        knownIcons.add(LISTLOCKICON);
        knownIcons.add(COMPONENT);
        knownIcons.add(HEADER_CHECKLIST_HEADER);
        knownIcons.add(SYSTEM_HEADER);
        knownIcons.add(UMLPROFILE);
        knownIcons.add(HEADER_PERSON);
        knownIcons.add(TARGET);
        knownIcons.add(NEWAPPLICATION);
        knownIcons.add(BMJ_LAYOUT_SYMM);
        knownIcons.add(JSONFILE);
        knownIcons.add(VIEWOBJECT);
        knownIcons.add(PROJECT);
        knownIcons.add(LOGLOCATION_HEADER);
        knownIcons.add(CHILD_VIEW_PORT);
        knownIcons.add(COMBINEDFRAGMENT);
        knownIcons.add(WARNING);
        knownIcons.add(PROFILE_POINT);
        knownIcons.add(HEADER_CREATEAPPLICATION);
        knownIcons.add(PREVIOUSTRAVERSALARROW_ENA);
        knownIcons.add(FEATURE);
        knownIcons.add(BMJ_LAYOUT_RTL);
        knownIcons.add(DEBUGGER_OBJECTDISPLAYPREFERENCES);
        knownIcons.add(SELECTION);
        knownIcons.add(PREVIOUS_CONFLICT);
        knownIcons.add(OPERATIONS);
        knownIcons.add(OVERLAY_ERROR);
        knownIcons.add(ANIMATIONS);
        knownIcons.add(BULLIST);
        knownIcons.add(RESOURCEPALETTE_HEADER);
        knownIcons.add(FINDHIGHLIGHT);
        knownIcons.add(FORMPARAMETER);
        knownIcons.add(DATABASE_ERROR);
        knownIcons.add(WIDESCREEN_SELECTED);
        knownIcons.add(WSDLDEFINITION);
        knownIcons.add(EXTRAS_OVERLAY_IGNORED);
        knownIcons.add(EMPTY);
        knownIcons.add(ADDFAVORITES);
        knownIcons.add(ICONS);
        knownIcons.add(HEADER_DESKTOPSHORTCUT_HEADER);
        knownIcons.add(REVERSEDIRECTION);
        knownIcons.add(HEADER_DEPLOYMENT);
        knownIcons.add(EXTRAS_SMALL_GEAR);
        knownIcons.add(ACCESSORS);
        knownIcons.add(REPORT);
        knownIcons.add(GROUPSHAPE);
        knownIcons.add(PREVIEW_EM);
        knownIcons.add(TABLETLANDSCAPE_SELECTED);
        knownIcons.add(WORKINGSETS);
        knownIcons.add(EXTRAS_HOOKUSAGE);
        knownIcons.add(FORUM);
        knownIcons.add(FOREIGNKEY);
        knownIcons.add(PI_AUTOEXTEND);
        knownIcons.add(NODE_ROLE);
        knownIcons.add(PROFILEDIAGRAM);
        knownIcons.add(TABLE);
        knownIcons.add(LIFELINE);
        knownIcons.add(RESOURCEPALETTE);
        knownIcons.add(ANNOTATION);
        knownIcons.add(THROBBER);
        knownIcons.add(GARBGREPEAT);
        knownIcons.add(PREVIOUS_MESSAGE);
        knownIcons.add(EJBSESSION);
        knownIcons.add(LOG);
        knownIcons.add(PLACEHOLDERNODE);
        knownIcons.add(DEBUGGER_ENABLEDWATCHPOINTSUSPENDED);
        knownIcons.add(DEBUG_YELLOW);
        knownIcons.add(MOBILE_CLIENT_PAGE);
        knownIcons.add(REPLACELIST);
        knownIcons.add(SELECTED);
        knownIcons.add(TABLE_AND_LIST);
        knownIcons.add(WIDESCREEN);
        knownIcons.add(LOV);
        knownIcons.add(HEADER_SECUREAPPLICTION_LG);
        knownIcons.add(BEANATTRIBUTE);
        knownIcons.add(CHECK);
        knownIcons.add(AUTOWIDTH);
        knownIcons.add(ADFSKINFILE);
        knownIcons.add(IMPORT);
        knownIcons.add(DEBUGGER_STACK);
        knownIcons.add(HELP);
        knownIcons.add(BORDER_TOP);
        knownIcons.add(DBCONN);
        knownIcons.add(UNBOUNDED_TASK_FLOW);
        knownIcons.add(HIERARCHYDOWN);
        knownIcons.add(SORTBYTYPE);
        knownIcons.add(JIGSAWGRAY);
        knownIcons.add(COPY);
        knownIcons.add(OVERLAY_FINAL);
        knownIcons.add(DEFAULT_ACTIVITY);
        knownIcons.add(HIERARCHYUP);
        knownIcons.add(EXPRESSION);
        knownIcons.add(RUN_FAILURES_FIRST);
        knownIcons.add(HEADER_INTERNATIONALIZEAPPLICTION_LG);
        knownIcons.add(COLLECTION);
        knownIcons.add(CANCEL_BUILD);
        knownIcons.add(EVENTS);
        knownIcons.add(HTML);
        knownIcons.add(ADFDI_LOGO_16);
        knownIcons.add(VERSION_HISTORY);
        knownIcons.add(DEBUGGER_CURRENTTHREAD);
        knownIcons.add(FORWARDDIRECTION);
        knownIcons.add(INHERIT_SMALL);
        knownIcons.add(ASSOCIATION1M);
        knownIcons.add(BINDINGCONTEXT);
        knownIcons.add(HOSTCONNECTION);
        knownIcons.add(DEBUGGER_THREADGROUP);
        knownIcons.add(MESSAGECREATE);
        knownIcons.add(LOGGER);
        knownIcons.add(PATHLIB);
        knownIcons.add(PROPERTYEDIT);
        knownIcons.add(UMLMODEL);
        knownIcons.add(ADF_DATA);
        knownIcons.add(EXTRAS_MINIMIZE);
        knownIcons.add(REFORMAT);
        knownIcons.add(INTERACTION);
        knownIcons.add(HEADER_ANT);
        knownIcons.add(EDITSTYLES_ENA);
        knownIcons.add(TASKS);
        knownIcons.add(COLLABORATION);
        knownIcons.add(LINK);
        knownIcons.add(BC4JASSOCIATION);
        knownIcons.add(CLASS_DIAGRAM);
        knownIcons.add(UNI1M);
        knownIcons.add(DECLARATIVECOMPONENT);
        knownIcons.add(EXTRAS_OVERLAY_CHECKEDOUT);
        knownIcons.add(EXTRAS_CLOSE_DEFAULT);
        knownIcons.add(HEADER_MOBILE_CLIENT_PAGE);
        knownIcons.add(COLLAPSEALL);
        knownIcons.add(GO_TO_NEXT_BOOKMARK);
        knownIcons.add(FIX);
        knownIcons.add(PROCESSING_INSTRUCTION);
        knownIcons.add(DEBUGGER_STP_INTOBC);
        knownIcons.add(TO_INDIRECT_DOM_REF);
        knownIcons.add(EVENT_BINDING);


        // The returned HashSet is mutable, but it is stored only in the private final _knownIcons
        // field, and the code here only calls contains on it afterwards.
        return knownIcons;
    }

    /**
     * Not called anywhere in the class, since every member is static; the explicit super() call
     * does nothing beyond the implicit one.
     */
    private OracleIcons() {
        super();
    }

    /**
     * Resolves the key in up to three steps: an exact match against the known-key set, otherwise a
     * reflective legacy conversion, and then a cache lookup under the resolved key. The returned
     * icon has not necessarily touched the classpath yet. A key whose resource file is absent
     * still succeeds here and fails later, when the icon is painted or measured. Example:
     * getIcon("properties.gif") is unknown, converts to "properties.png", and returns the LazyIcon
     * cached under that value.
     */
    public static Icon getIcon(String key) {
        // Rejected up front with a message naming the parameter; isKnownIcon would also throw on
        // null, but with its own message.
        if (key == null) {
            throw new NullPointerException("key must not be null.");
        }

        // Only keys that are not exact constant values go through the reflective conversion, so
        // the common case costs one hash lookup.
        if (!isKnownIcon(key)) {
            //check to see if it's an old icon id
            {
                // The converted key, when there is one, is a constant's value read by reflection
                // and is not checked against the known-key set again.
                String newKey = convertLegacyKey(key);
                if (newKey == null) {
                    // Unchecked, so callers are not forced to handle it; the message carries the
                    // key as given, not any converted form.
                    throw new IconNotFoundException("The icon " + key + " is not defined on OracleIcons.");
                } else {
                    // Replacing the key before the cache lookup makes legacy and current spellings
                    // share one cache entry and one LazyIcon.
                    key = newKey;
                }
            }
        }


        SoftReference<Icon> ref = _icons.get(key);

        // A null here covers two cases: no entry was ever stored for this key, or the garbage
        // collector has cleared the soft reference. Both lead to a fresh icon.
        Icon cached = ref != null ? ref.get() : null;

        // A cached icon may already have loaded its image, so callers asking for the same key
        // share the decoded image instead of reading the resource again.
        if (cached != null) {
            return cached;
        } else {
            // Creating a LazyIcon does no I/O, because the resource is looked up only on first
            // use. This branch is cheap even for a key whose file is missing.
            Icon icon = new LazyIcon(key);
            // Only a soft reference is kept, so the icon lives while some caller holds it strongly
            // or until memory pressure clears it. After that, a new LazyIcon is built and the
            // image is read again.
            ref = new SoftReference<Icon>(icon);

            // The get and the put are separate steps, so two threads asking for the same uncached
            // key at once can each build a LazyIcon. The later put replaces the earlier entry, and
            // each caller keeps the icon it was given, which works on its own.
            _icons.put(key, ref);
            // Returning the local variable instead of ref.get() guarantees a non-null result even
            // if the reference were cleared right after being stored.
            return icon;
        }
    }

    /**
     * Turns a path into the name of a constant and returns that constant's value, or null when no
     * matching String constant exists. It cuts at the last dot, replaces slashes with underscores
     * and upper-cases the rest. Example: "add.gif" gives "add", then ADD, whose value "add.png" is
     * returned. The extension and the letter case of the input are thereby ignored, but hyphens
     * and interior dots are kept, and neither can appear in a Java field name.
     */
    private static String convertLegacyKey(String key) {
        //A legacy key is resolved through the constant named after its path
        //without the extension, e.g. debugger/stp_into.gif -> DEBUGGER_STP_INTO.

        int dotIndex = key.lastIndexOf('.');
        // A key without any dot, such as "add", yields null, and getIcon then throws. A key ending
        // in a dot, such as "add.", still converts to ADD because the empty extension is cut off.
        if (dotIndex == -1) {
            return null;
        }

        // Only the final extension is removed, so "a.b.gif" keeps "a.b" and can never name a
        // field.
        String baseName = key.substring(0, dotIndex);
        // Slashes become underscores so that a subdirectory path lines up with the prefixed
        // constant names, e.g. "gutter/up" becomes "gutter_up" and then GUTTER_UP.
        baseName = baseName.replace('/', '_');
        // Locale.ROOT keeps the case mapping independent of the default locale. Under a Turkish
        // default, for instance, "i" would upper-case to a dotted capital I, and a key such as
        // "field.gif" would no longer match FIELD.
        baseName = baseName.toUpperCase(Locale.ROOT);


        try {
            // getDeclaredField searches only fields declared in OracleIcons itself, private ones
            // included, and a miss throws NoSuchFieldException, caught below. It can also hit a
            // non-key field whose name matches, e.g. "hilite_icons.x" reaches HILITE_ICONS.
            Field f = OracleIcons.class.getDeclaredField(baseName);
            // The null receiver reads a static field. Access is checked against this class, which
            // may read its own private fields, so a matched non-String field such as HILITE_ICONS
            // gets as far as the cast, which then throws ClassCastException.
            return (String) f.get(null);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Membership test against the constant values only. Legacy spellings that getIcon would accept
     * still return false here: isKnownIcon("add.gif") is false, while getIcon("add.gif") returns
     * the icon for ADD.
     */
    public static boolean isKnownIcon(String iconKey) {
        if (iconKey == null) {
            throw new NullPointerException("iconKey is null");
        }
        // HashSet.contains compares with String.equals, so the test is exact and case-sensitive.
        return _knownIcons.contains(iconKey);
    }

    /**
     * Returns an AWT Image for any Icon. An ImageIcon hands back its own image directly unless
     * highlighting is on. Every other icon, and every icon while highlighting is on, is painted
     * into a new buffer of the icon's size, so the green fill drawn by LazyIcon.paintIcon becomes
     * part of the result.
     */
    public static Image toImage(Icon icon) {
        if (icon == null) {
            throw new NullPointerException("icon is null");
        }

        // For a LazyIcon, getImage loads the resource first, so IconNotFoundException can arise
        // from this branch.
        if (!HILITE_ICONS && icon instanceof ImageIcon) {
            return ((ImageIcon) icon).getImage();
        } else {
            // The BufferedImage constructor throws IllegalArgumentException when width or height
            // is zero or negative, which happens for an icon that reports no size.
            BufferedImage bi =
                new BufferedImage(icon.getIconWidth(), icon.getIconHeight(),
                                  BufferedImage.TYPE_INT_ARGB);
            // A TYPE_INT_ARGB buffer starts fully transparent, so pixels the icon leaves untouched
            // stay transparent in the result.
            Graphics g = bi.createGraphics();
            // Icon.paintIcon requires a Component, and a new JLabel serves as one. Drawing at 0,0
            // fills the buffer exactly, since the buffer has the icon's own width and height.
            icon.paintIcon(new JLabel(), g, 0, 0);
            // Disposing releases the Graphics once painting is done; the BufferedImage keeps the
            // drawn pixels.
            g.dispose();
            return bi;
        }
    }

    /**
     * An ImageIcon that starts with no image and reads its resource on the first call to getImage,
     * getIconWidth, getIconHeight or paintIcon. Once an image is set, super.getImage is non-null,
     * and later calls skip loading. Inherited methods not overridden here do not trigger loading
     * and see an image-less ImageIcon until one of these four runs.
     */
    private static class LazyIcon extends ImageIcon {
        /**
         * The resolved key, used as the resource path. It is fixed at construction, so every load
         * attempt reads the same resource.
         */
        private final String _key;

        private LazyIcon(String key) {
            // The no-argument ImageIcon constructor leaves the image null, which
            // isImageInitialized treats as not yet loaded.
            super();
            _key = key;
        }

        /**
         * Calls super.getImage on purpose. The overriding getImage calls readImage, which calls
         * this method, so going through the override would recurse without end.
         */
        private boolean isImageInitialized() {
            return super.getImage() != null;
        }

        /**
         * Synchronized on the icon, so two threads using it for the first time do not both read
         * the resource: the second finds the image set and returns. paintIcon takes the same lock
         * and calls this method while holding it, which Java's reentrant monitors allow.
         */
        private synchronized void readImage() {
            if (!isImageInitialized()) {
                // A relative name resolves against this class's package, so "gutter/up.png" is
                // looked up as oracle/javatools/icons/gutter/up.png on the classpath.
                URL resource =
                    OracleIcons.class.getResource(_key);

                // Thrown at first use, not from getIcon. The image stays null, so each later call
                // on the same icon tries the lookup again and throws again.
                if (resource == null) {
                    throw new IconNotFoundException("The resource " + _key + " was not found on the classpath.");
                }

                // Toolkit.createImage, unlike Toolkit.getImage, does not share images across calls
                // for the same URL, so each LazyIcon owns its own Image. The call returns before
                // the data is decoded.
                Image theImage =
                    Toolkit.getDefaultToolkit().createImage(resource);
                // ImageIcon.setImage waits for loading through a MediaTracker, so the width and
                // height read right after are those of the decoded image. If decoding fails, the
                // image is still non-null, so no second attempt is made.
                setImage(theImage);
            }
        }

        /**
         * Loads first, so callers such as toImage receive the decoded image instead of the null
         * image of an unloaded icon.
         */
        public Image getImage() {
            readImage();
            return super.getImage();
        }

        /**
         * Without loading first, the inherited width of an image-less ImageIcon, -1, would be
         * reported, and layout code would use it as the icon's size.
         */
        public int getIconWidth() {
            readImage();
            return super.getIconWidth();
        }

        /**
         * Follows the same reasoning as getIconWidth. Either call is enough to trigger loading, so
         * calling both costs a single read.
         */
        public int getIconHeight() {
            readImage();
            return super.getIconHeight();
        }

        /**
         * Synchronized like readImage, so painting and loading of one icon never overlap across
         * threads. Painting different icons does not contend, since each locks only itself.
         */
        public synchronized void paintIcon(Component c, Graphics g, int x,
                                           int y) {
            readImage();
            // Draws the loaded image at x,y, with c passed on to ImageIcon's own painting.
            super.paintIcon(c, g, x, y);

            // The flag is checked on every paint but fixed since class initialization, so either
            // every LazyIcon paint carries the fill or none does.
            if (HILITE_ICONS) {
                // Pure green with alpha 100 out of 255, about 39 percent opaque, so the icon stays
                // visible under the fill.
                Color color = new Color(0, 255, 0, 100);
                // The caller's colour is saved and restored so that later drawing on the same
                // Graphics is not tinted.
                Color oldColor = g.getColor();
                g.setColor(color);
                // Covers exactly the icon's bounds at x,y. These size calls run readImage again,
                // which returns at once because the image is already set.
                g.fillRect(x, y, getIconWidth(), getIconHeight());
                g.setColor(oldColor);
            }

        }

    }

    /**
     * Unchecked, so it travels through Swing painting code without throws clauses. The private
     * constructor means only OracleIcons, including LazyIcon, creates it. getIcon throws it for a
     * key that neither matches a constant value nor converts to one, and LazyIcon throws it when
     * the resource is absent from the classpath.
     */
    public static final class IconNotFoundException extends RuntimeException {
        private IconNotFoundException(String message) {
            super(message);
        }
    }
}
