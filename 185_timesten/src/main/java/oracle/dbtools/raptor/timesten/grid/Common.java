/*
 * Central static toolkit for the grid wizards and navigator: it holds shared keys, JSON field
 * names, script return codes, icons and refresh intervals, plus helpers that validate names,
 * addresses, ports, paths and file permissions. Dialog helpers marshal their calls onto the Swing
 * event thread so worker threads can report results. readHostInstanceFile turns a comma-separated
 * host list into six-column rows whose column order follows the FILE_* indices. The version
 * helpers all go through getGridVersion, which picks the management instance on the executor's
 * working host, so every comparison depends on the current working host. Mutable state shared by
 * all callers is limited to the public counters and the seeded Random used by getRandomNum.
 */
package oracle.dbtools.raptor.timesten.grid;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.font.TextAttribute;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.PosixFilePermission;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.Icon;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;
import javax.swing.text.StyledDocument;

import oracle.dbtools.common.utils.Version;
import oracle.dbtools.raptor.timesten.Messages;
import oracle.dbtools.raptor.timesten.TimesTenNavigatorResource;
import oracle.dbtools.raptor.timesten.grid.navigator.TTGridRootNode;
import oracle.dbtools.raptor.timesten.grid.object.DatabaseObject;
import oracle.dbtools.raptor.timesten.grid.object.GridObject;
import oracle.dbtools.raptor.timesten.grid.object.HostObject;
import oracle.dbtools.raptor.timesten.grid.object.InstanceObject;
import oracle.dbtools.raptor.timesten.utils.TableColumnSizer;
import oracle.ide.Ide;
import oracle.javatools.dialogs.MessageDialog;
import oracle.javatools.icons.OracleIcons;

public class Common {
	/**
	 * Package-level logger used by streamToFile and readHostInstanceFile; the other logger below
	 * is keyed by the class name and serves the remaining helpers.
	 */
	private static Logger _logger = Logger.getLogger(Common.class.getPackage().getName());
	public static int GRID_COUNT = 0;
	public static int HOST_COUNT = 0;
	public static int DATABASE_COUNT = 0;
	public static int N_CALLS = 0;
	/**
	 * A single generator seeded from the clock at class load, shared by every getRandomNum call.
	 */
	private static Random rand = new Random(System.currentTimeMillis());
	public static final int TT_DEFAULT_DAEMONPORT = 6624;
	/**
	 * The default client/server port is derived from the daemon port, so it is 6624 + 1 = 6625
	 * unless the daemon default changes.
	 */
	public static final int TT_DEFAULT_CSPORT = TT_DEFAULT_DAEMONPORT + 1;
	public static final int TT_DEFAULT_MGMTPORT = 3754;
	public static final int MAX_KSAFETY_SUPPORTED = 5;
	public static final int RECOMMENDED_KSAFETY = 2;
	public static final int COMPLETE = 100;
	public static final int WAIT_FOR_DBSTATUS = 5000;
	public static final int MAX_TRIES = 60;
	public static final String FORCE_DISCONNECT_FLAG = "-forceDisconnect";
	public static final String DB_DISCONNECT_FLAG = "-dbDisconnect";
	/**
	 * Each constant's ordinal serves as an index into per-parameter check arrays, so the enum
	 * order defines the array layout.
	 */
	public enum CheckIndex {MEMCONFIG_IDX, INSTDIR_IDX, TTINSTALL_IDX, TTSW_IDX, INSTALLLOC_IDX, FIRSTINST_IDX, INSTNAME_IDX, TTGROUP_IDX};
	/**
	 * Derived from the enum, so it is 8 today and grows automatically when a check is added to
	 * CheckIndex.
	 */
	public static final int PARAMCHECK_COUNT = CheckIndex.values().length;
	
	// Column indices used when reading the hosts/instances file
	static final int FILE_ADDRESS = 0;
	static final int FILE_INSTNAME = 1;
	static final int FILE_INSTDIR = 2;
	static final int FILE_DAEMONPORT = 3;
	static final int FILE_CSPORT = 4;
	static final int FILE_INSTALLLOC = 5;

	public static final int DEFAULT_CMD_TIMEOUT = 600; // 10 minutes;
	static final int CMD_WAIT_TIME_MS = 500;
	/**
	 * Read once at class load with Integer.getInteger, which falls back to 600 when the system
	 * property is absent or cannot be parsed as an integer.
	 */
	static final int CMD_TIMEOUT = Integer.getInteger("oracle.dbtools.raptor.timesten.grid.commandTimeout", DEFAULT_CMD_TIMEOUT);
	static final int DEFAULT_UPDATE_CONN_TIMEOUT = 600; // 10 minutes;
	/**
	 * Same lookup rule as CMD_TIMEOUT: the property value wins when it parses, otherwise 600 is
	 * used; later property changes have no effect.
	 */
	public static final int UPDATE_CONN_TIMEOUT = Integer.getInteger("oracle.dbtools.raptor.timesten.grid.updateConnectionsTimeout", 
			DEFAULT_UPDATE_CONN_TIMEOUT);
	/**
	 * Compared through the gridVersion* helpers below, which wrap these strings in Version
	 * objects.
	 */
	public static final String DB_DISCONNECT_TTVERSION = "18.1.2.0.0";
	
	/**
	 * UI component names in the grid wizards.
	 * Useful when saving/re-creating wizard.
	 */
	public static final String KEY_GRIDNAME = "GRID_NAME";
	public static final String KEY_KSAFETY = "K_SAFETY";
	public static final String KEY_MEMSERVICE = "MEM_SERVICE";	
	public static final String KEY_MEMCONFIG = "MEM_CONFIG";
	public static final String KEY_ADDRESS = "ADDRESS";
	public static final String KEY_EXTADDRESS = "EXTADDRESS";
	public static final String KEY_INTADDRESS = "INTADDRESS";
	public static final String KEY_HOSTNAME = "HOSTNAME";
	public static final String KEY_DSG = "DSG";
	public static final String KEY_NAME = "NAME";
	public static final String KEY_CSPORT = "CS_PORT";
	public static final String KEY_DAEMONPORT = "DAEMON_PORT";
	public static final String KEY_LOCATION = "INSTANCE_LOCATION";
	public static final String KEY_MGMTPORT = "MANAGEMENT_PORT";
	public static final String KEY_INSTALLLOCATION = "INSTALLATION_LOCATION";
	public static final String KEY_INSTANCEADMIN = "INSTANCE_ADMIN";
	public static final String KEY_PWD = "PWD";
	public static final String KEY_SSHKEYFILE = "SSH_KEY_FILE";
	public static final String KEY_SAVEPWD = "SAVE_PWD";
	public static final String KEY_SWLOCATION = "SW_LOCATION";
	public static final String KEY_TTGROUP = "TT_GROUP";
	public static final String KEY_LOCALPATH = "LOCAL_PATH";
	public static final String KEY_HOSTS = "HOSTS";
	public static final String KEY_ISLOCALHOST = "IS_LOCAL_HOST";
	public static final String KEY_APPLY = "APPLY";
	public static final String KEY_DBDEFATTRIBUTES = "DF_DEF_ATTRIBUTES";
	public static final String KEY_DBNAME = "DB_NAME";
	public static final String KEY_TPLGY = null;
	public static final String KEY_INST_ROOT_DIR ="INST_ROOT_DIR";
	public static final String KEY_DIRS_TO_CREATE ="DIRS_TO_CREATE";
	
	
	/**
	 * Constants for JSON operations in the Grid wizards
	 */
	public static final String MESSAGE = "message";
	public static final String PROGRESS = "progress";
	public static final String ERROR = "error";
	public static final String SUCCESSFUL = "successful";
	public static final String COMMAND = "command";
	public static final String STDOUT = "stdout";
	public static final String STDERR = "stderr";
	public static final String CODE = "code";
	public static final String GRIDNAME = "gridName";
	public static final String GRIDGUID = "gridGuid";
	public static final String VERSION = "version";
	public static final String JSONVER = "jsonVer";
	public static final String WHENCREATED = "whenCreated";
	public static final String APPLIED = "applied";
	public static final String WHENAPPLIED = "whenApplied";
	public static final String K = "k";
	public static final String MEMBERSHIP = "membership";
	public static final String MEMBERSHIPCONFIG = "membershipConfig";
	public static final String INSTANCECONFIG = "instanceConfig";
	public static final String TNSNAMES = "TNSNames";
	public static final String SQLNET = "SQLNet";
	public static final String MEMBERSHIPSERVICE = "membershipService";
	public static final String CREATED = "created";
	public static final String ADMINUID = "adminUID";
	public static final String KEYFILE = "keyFile";
	public static final String ADMINGROUP = "adminGroup";
	public static final String ADMINGID = "adminGID";
	public static final String RETAINDAYS = "retainDays";
	public static final String RETAINVERSIONS = "retainVersions";
	public static final String MAJORRELEASE = "majorRelease";
	public static final String CREATEDRELEASE = "createdRelease";
	public static final String STATUS = "status";
	public static final String SITES = "sites";
	public static final String REPOSITORIES = "repositories";
	public static final String REPOSITORY = "repository";
	public static final String REPOSITORY_PATH = "repositoryPath";
	public static final String REPOSITORY_NAME = "repositoryName";
	public static final String REPOSITORY_ADDRESS = "repositoryAddress";
	public static final String DATASPACEGROUPS = "dataSpaceGroups";
	public static final String DBDEFS = "dbdefs";
	public static final String HOSTS = "hosts";
	public static final String HOST = "host";
	public static final String TTREPSTATEGET = "ttRepStateGet";
	public static final String REPSTARTED = "repStarted";
	public static final String ACTIVE = "ACTIVE";
	public static final String IDLE = "IDLE";
	public static final String STANDBY = "STANDBY";
	public static final String DOWN = "Down";
	public static final String NAME = "name";
	public static final String ADDRESS = "address";
	public static final String INTERNALADDRESS = "internalAddress";
	public static final String RECOMMENDATIONS = "recommendations";
	public static final String CMDS = "cmds";
	public static final String DBGUID = "dbGuid";
	public static final String DBDEFGUID = "dbdefGuid";
	public static final String LOADED = "loaded";
	public static final String OPENED = "opened";
	public static final String OPEN = "open";
	public static final String UNLOADING = "Unloading";
	public static final String LOADING = "Loading";
	public static final String CREATE_FAILED = "createFailed";
	public static final String DELETEPENDING = "deletePending";
	public static final String LASTCHANGEEND = "lastChangeEnd";
	public static final String LASTCHANGECODE = "lastChangeCode";
	public static final String LASTCHANGESTART = "lastChangeStart";
	public static final String SYNCREPSET = "syncReplicaSet";
	public static final String DSG = "dataSpace";
	public static final String REMOVEDISTMAP = "removeInNextDistMap";
	public static final String CURDISTMAP = "inCurDistMap";
	public static final String PREVDISTMAP = "inPrevDistMap";
	public static final String ADDDISTMAP = "addInNextDistMap";
	public static final String IS_REMOVED = "isRemoved";
	public static final String IS_EVICTED = "isEvicted";
	public static final String RS = "rs";
	public static final String OVERALL = "overall";
	public static final String SUMMARY = "summary";
	public static final String N_INSTANCES = "nInstances";
	public static final String N_DOWN = "nDown";
	public static final String N_CREATED = "nCreated";
	public static final String N_CREATE_FAILED = "nCreateFailed";
	public static final String N_INSTANCES_OPENED = "nInstancesOpened";
	public static final String N_INSTANCES_LOADED = "nInstancesLoaded";
	public static final String N_CREATING = "nCreating";
	public static final String N_LOADING = "nLoading";
	public static final String STATE = "state";
	public static final String LAST_CHNG_MSG = "lastChangeMsg";
	public static final String Y = "Y";
	public static final String N = "N";
	public static final String METHOD = "method";
	public static final String RECENT_BACKUPS = "recentBackups";
	public static final String RECENT_EXPORTS = "recentExports";
	public static final String DBNAME = "dbName";
	public static final String WHEN_STARTED = "whenStarted";
	public static final String ELEMENT_NO = "elementNo";
	public static final SimpleDateFormat DBSTATUSDATEFORMAT = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss.SSSSSS");
	public static final String EXTERNALADDRESS = "externalAddress";
	public static final String INSTALLATIONS = "installations";
	public static final String INSTALLATION = "installation";
	public static final String DATASPACEGROUP = "dataSpaceGroup";
	public static final String PHYSICALGROUPS = "physicalGroups";
	public static final String LOCATION = "location";
	public static final String RELEASE = "release";
	public static final String SOURCE_ADDR = "sourceAddr";
	public static final String SOURCE_TYPE = "sourceType";
	public static final String SOURCE_PATH = "sourcePath";
	public static final String SOURCE_RELEASE = "sourceRelease";
	public static final String INSTANCES = "instances";
	public static final String INSTANCE = "instance";
	public static final String INSTANCEHOME = "instanceHome";
	public static final String WALLETDIR = "walletDir";
	public static final String DATABASES = "databases";
	public static final String HOST_NAME = "hostName";
	public static final String ELEMENTS = "elements";
	public static final String ELEMENT_NUMBER = "elementNumber";
	public static final String INSTALLATION_LOCATION = "installationLocation";
	public static final String INSTANCE_NAME = "instanceName";
	public static final String GUID = "guid";
	public static final String CSPORT = "csPort";
	public static final String DAEMONPORT = "daemonPort";
	public static final String MGMTPORT = "mgmtPort";
	public static final String INST_TYPE = "instanceType";
	public static final String INST_TYPE_MGMT="M";
	public static final String INST_TYPE_DATA="D";
	public static final String CREATEINSTANCE = "createInstance";
	public static final String TTGRIDADMIN = "TTGRIDADMIN";
	public static final String DATASTORE = "datastore";
	public static final String DATABASECHARACTERSET = "databasecharacterset";
	public static final String PERMSIZE = "permsize";
	public static final String TEMPSIZE = "tempsize";
	public static final String CONNECTABLES = "connectables";
	public static final String CONNECTIONCHARACTERSET = "connectioncharacterset";
	public static final String CACHEGRIDENABLE = "cachegridenable";
	public static final String CLIENTSERVER = "clientServer";
	public static final String ONLY = "__ONLY0";
	public static final String ERRNO = "errno";
	public static final String ERRMSG = "errmsg";
	public static final String ATTRS = "attrs";
	public static final String TYPE = "type";
	public static final String SUMMARY_ATTR = "SummaryAttr";
	public static final String SUMMARY_VALS = "SummaryVals";
	public static final String DB_INFO = "db info";
	public static final String NUM_CONNS = "# of conns";
	public static final String DB_NAME = "database name";
	public static final String START = "start";
	public static final String INSTANCEGUID = "instanceGuid";
	public static final String MAXSEQ = "maxSeq";
	public static final String INMEMBERSHIP = "inMembership";
	public static final String LOAD_READINESS = "Load Readiness";
	public static final String REPLICA_SETS = "Replica Sets";
	public static final String REPLICA_SET_STATE = "State";
	public static final String REPLICA_SET="rs";
	public static final String NOT_LOADABLE="Not loadable";
	public static final String READY="Ready";

	public static final String CREATE_DIR = "$$CREATE_DIR$$";
	
	public static final String PERL_SCRIPT_FILE_NAME = "gridCompositeCommands.pl";
	public static final String PERL_EXECUTABLE_LOCATION = "/PERL/bin/perl";
	public static final String TIMESTEN_INSTALL_ROOT = "TIMESTEN_INSTALL_ROOT";
	public static final String DEFAULT_INSTALLATION_NAME = "installation1";
	public static final String JSON_SUFFIX = ".json";
	public static final String ORA_SUFFIX = ".ora";

	/**
	 * Return values from perl scripts
	 */
	public static final int SUCCESS = 0;
	public static final int PERL_WAIT_FOR_DB_STATE_TIMEOUT = 3;
	public static final int PERL_SSH_TIMEOUT = 4;
	public static final int INTERNAL_ERR = 255;
	public static final int SYNTAX_ERR = 254;

	// Errors
	public static final int OBJ_ALREADY_EXIST = 1;
	public static final int OBJ_DOESNT_EXIST = 2;
	public static final int FILE_NOT_FOUND = 3;
	public static final int NO_MODEL_VERSION_APPLIED = 4;
	public static final int OBJ_STILL_INUSE = 5;
	public static final int NAME_ISNT_UNIQUE = 6;
	public static final int OBJ_ALREADY_ASSIGNED_MEMBERSHIP = 7;
	public static final int OBJ_ALREADY_DELETED = 8;

	public static final int DB_ALREADY_OPEN = 21;
	public static final int DB_NOT_LOADED = 22;
	public static final int DB_ALREADY_LOADED = 23;
	public static final int DB_ALREADY_CLOSED = 24;
	public static final int DB_OPEN = 25;
	public static final int HOST_NOT_ASSIGNED_TO_DSG = 26;
	public static final int DBDEF_NOT_FOUND = 27;

	public static final int CANNOT_DELETE_CONNECTABLE=28;
	public static final int MGMT_NOT_RUNNING=67;
	

	/**
	 * Icons for use in various Grid Wizards. Keeping them in one place for
	 * centralization and reuse
	 */
	public static final Icon FOLDER_ICON = OracleIcons
			.getIcon("folder.png");
	public static final Icon HOST_ICON = OracleIcons.getIcon("laptop.png");
	public static final Icon INSTANCE_ICON = OracleIcons
			.getIcon("component.png");
	public static final Icon INSTALLATION_ICON = OracleIcons
			.getIcon("application.png");
	public static final Icon UP_ICON = OracleIcons.getIcon("gutter/up.png");
	public static final Icon DOWN_ICON = OracleIcons.getIcon("gutter/down.png");
	public static final Icon GEAR_FOLDER_ICON = TimesTenNavigatorResource
			.getIcon("GEAR_FOLDER_ICON");
	public static final Icon BACKUP_ICON = OracleIcons
			.getIcon("restore_save_point.png");
	public static final Icon EXPORT_ICON = OracleIcons
			.getIcon("export.png");
	public static final Icon FILE_ICON = OracleIcons
			.getIcon("file.png");
	public static final Icon REPOSITORY_ICON = OracleIcons
			.getIcon("files.png");

	/**
	 * Progress interval names for use in Grid wizards
	 */
	public static final String CREATE_PATH_ID = "CreatePathID";
	public static final String MODEL_CHANGES_ID = "ModelChangesID";
	public static final String DB_FIRST_CONN_ID = "FirstConnectID";

	/**
	 * Object names for use in Grid wizards
	 */
	public static final String TT_INSTANCE_CREATE = "ttInstanceCreate";

	private static Logger logger = Logger.getLogger(Common.class.getName());

	/**
	 * Host name or address, for example: host1.example
	 */
	private static final String ADDRESS_REGEX = "^(([a-zA-Z0-9]|[a-zA-Z0-9][a-zA-Z0-9\\-_]*[a-zA-Z0-9])\\.)*([A-Za-z0-9]|[A-Za-z0-9][A-Za-z0-9\\-_]*[A-Za-z0-9])$";

	private static final Pattern addressPattern = Pattern.compile(ADDRESS_REGEX);
	/**
	 * Display a message instead of a password used in various                                               
	 * server commands
	 */
	public static final String ASTERISKS_MASK="******";
	/**
	 * Upper bound checked first by validateName; a 257-character name fails before the pattern
	 * test runs.
	 */
	public static final int MAX_NAME_LENGTH = 256;
	/**
	 * Letters, digits, underscore and hyphen only; the star allows zero characters, so an empty
	 * string matches this pattern.
	 */
	private static final String NAME_REGEX = "[\\w_-]*";
	private static final Pattern namePattern = Pattern.compile(NAME_REGEX);

	/**
	 * Persistence key shared by the optional confirmation in WizComponentListener and the
	 * stored-answer lookup that suppresses it.
	 */
	private static final String NEWGRID_CONFIRMATION_ID = "NewGridConfirmation";


	/** CS connection method names **/
	public static final String APP_CONNECTION_TYPE = "application";
	public static final String SERVER_CONNECTION_TYPE = "server";
	public static final String CS_CONNECTION_TYPE = "C/S";
	public static final String PROXY_CONNECTION_TYPE = "Proxy";
	public static final String DIRECT_CONNECTION_TYPE = "Direct";


	// Refresh intervals, in seconds
	public static final int[] INTERVALS = { 15, 30, 60, 300 };
	/**
	 * Five localized labels built at class load; each numeric entry formats the same message with
	 * one INTERVALS value.
	 */
	public static final String[] INTERVAL_OPTIONS = {
			Messages.getString("TimestenGrid.manual"),
			MessageFormat.format(
					Messages.getString("TimesTenGrid.refreshIntervalSeconds"),
					INTERVALS[0]),
					MessageFormat.format(
							Messages.getString("TimesTenGrid.refreshIntervalSeconds"),
							INTERVALS[1]),
							MessageFormat.format(
									Messages.getString("TimesTenGrid.refreshIntervalSeconds"),
									INTERVALS[2]),
									MessageFormat.format(
											Messages.getString("TimesTenGrid.refreshIntervalSeconds"),
											INTERVALS[3]) };

	
	public static final String WINDOWS_OS = "MS_WIN";
	public static final String LINUX_OS="LINUX";
	public static final String MAC_OS="MAC_OS";
	public static final String UNKNOWN_OS="UNKNOWN";

	/*
	 * All substrings from SSH warnings
	 * More can be added as needed
	 */
	public static final String[] SSH_WARNINGS={
		"FIPS integrity verification test failed",
		"NOTE: unknown or unsupported java version, setting values for JDK"
	};

	
	/**
	 * Checks if the given text contains any known
	 * harmless substring from an SSH warning
	 * @param text
	 * @return 
	 */
	public static boolean isWarning(final String text){
		for (String sshWarning : SSH_WARNINGS) {
			if(text.contains(sshWarning)){
				return true;
			}
		}
		return false;
	}

	/**
	 * Orders management instances before all others
	 */
	public static final Comparator<InstanceObject> INSTANCE_ORDER = new Comparator<InstanceObject>() {
		@Override
		public int compare(InstanceObject first, InstanceObject second) {
			if (first.isMgmtInstance()) {
				return second.isMgmtInstance() ? 0 : -1;
			}
			return second.isMgmtInstance() ? 1 : 0;
		}
	};
	
	
	/**
	 * Returns a random number between min and max, inclusive
	 * @param min
	 * @param max
	 * @return 
	 */
	public static int getRandomNum(int min, int max) {
		return rand.nextInt((max - min + 1)) + min;
	}

	/**
	 * Runs on the caller's thread and returns the user's answer directly, unlike the display*
	 * helpers below that may defer to the event thread.
	 */
	public static boolean displayOptionalConfirm(String id, Component parent,
			String message, String title, String helpToken) {
		return MessageDialog.optionalConfirm(id, parent, message, title,
				helpToken);
	}

	public static boolean displayConfirm(Component parent, String message,
			String title, String helpToken) {
		return MessageDialog.confirm(parent, message, title, helpToken);
	}
	
	public static boolean displayConfirm(Component parent, String message,
			String title, String helpToken, boolean createNotifications) {
		return MessageDialog.confirm(parent, message, title, helpToken, createNotifications);
	}

	/**
	 * On the event thread the dialog is shown immediately; from any other thread it is queued with
	 * invokeLater, so the caller returns before the user sees it and gets no result back.
	 */
	public static void displayInfoMsg(final Component parent,
			final String msg, final String title) {
		if (SwingUtilities.isEventDispatchThread()) {
			MessageDialog.information(parent, msg, title, null);
		} else {
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					MessageDialog.information(parent, msg, title, null);

				}
			});
		}
	}

	/**
	 * Same threading rule as displayInfoMsg, with the title always taken from the common error
	 * message key.
	 */
	public static void displayErrorMsg(final Component parent, final String msg) {
		if (SwingUtilities.isEventDispatchThread()) {
			MessageDialog.error(parent, msg,
					Messages.getString("TimesTen.common.error"), null);
		} else {
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					MessageDialog.error(parent, msg,
							Messages.getString("TimesTen.common.error"), null);
				}
			});
		}
	}

	/**
	 * Same threading rule; the id lets the dialog be shown as optional, and it is passed through
	 * unchanged on both paths.
	 */
	public static void displayOptionalInformation(final String id,
			final Component parent, final String message, final String title,
			final String helptopic) {
		if (SwingUtilities.isEventDispatchThread()) {
			MessageDialog.optionalInformation(id, parent, message, title,
					helptopic);
		} else {
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					MessageDialog.optionalInformation(id, parent, message,
							title, helptopic);
				}
			});
		}
	}

	/**
	 * Checks the validity of the address specified by the given string
	 * @param address
	 * @return 
	 */
	public static boolean validAddress(String address){
		// matches() needs the whole string to fit the pattern, so leading or trailing spaces make
		// the address invalid.
		return addressPattern.matcher(address).matches();
	}
	

	/**
	 * Removes trailing file separator(s) from the given path
	 * @param path
	 * @param fileSeparator
	 * @return 
	 */
	public static String removeTrailingFileSeparator (String path, String fileSeparator){
		// The separator is escaped with a backslash and followed by "+$", so a run of trailing
		// separators is removed in one pass. Example: "/opt/tt///" with "/" becomes "/opt/tt"; "/"
		// alone becomes the empty string. Only a one-character separator is fully escaped this
		// way.
		return path.replaceFirst("\\" + fileSeparator + "+$", "");
	}

		
	public static boolean isLocalHost(String host){
		try{
			InetAddress dstHost = InetAddress.getByName(host);
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress ia : Collections.list(ni.getInetAddresses())) {
					if(dstHost.getHostAddress().equalsIgnoreCase(ia.getHostAddress())){
						return true;
					}
				}
			} 
		}catch(Exception e){
			logger.log(Level.SEVERE, e.getMessage()); 
		}
		return false;
	}

	public static boolean validPort(int port){		
		// Accepts 1025 through 65535; 1024 and everything below, including the -1 placeholder used
		// by readHostInstanceFile, is rejected.
		return port > 1024 && port <= 65535;
	}

	/**
	 * Files.exists follows symbolic links by default, so a link to a regular file counts as a
	 * file.
	 */
	public static boolean isAFile(String path){
		Path filePath = FileSystems.getDefault().getPath(path);
		return Files.exists(filePath) && !Files.isDirectory(filePath);
	}
	
	/**
	 * With checkWritable set the result comes from Files.isWritable alone; otherwise from
	 * Files.isDirectory. A SecurityException from either check is logged and reported as false.
	 */
	public static boolean isADirectory(String path, boolean checkWritable){
		try{
			Path dir = FileSystems.getDefault().getPath(path);
			return checkWritable ? Files.isWritable(dir) : Files.isDirectory(dir);
		}catch(SecurityException se){
			// User may not have rights to the directory
			logger.log(Level.INFO, se.getMessage());
		}
		return false;
	}

	/**
	 * Validates if the given filename ends with one of the standard archive
	 * extensions
	 * 
	 * @param fileName
	 * @return
	 */
	public static boolean validTTSWFile(String fileName) {
		// Lower-casing first makes ".ZIP" acceptable, and a ".tar.gz" name passes through the
		// ".gz" test.
		fileName = fileName.toLowerCase();
		return fileName.endsWith(".zip") || fileName.endsWith(".tar")
				|| fileName.endsWith(".gz");
	}

	/**
	 * Checks if TimesTen was detected as being installed from the TTView node
	 * 
	 * @return
	 */
	public static boolean isRunningInTTView() {
		// True only when the environment variable exists and is non-empty; a variable set to ""
		// counts as absent.
		return System.getenv(TIMESTEN_INSTALL_ROOT) != null
				&& System.getenv(TIMESTEN_INSTALL_ROOT).length() > 0;
	}

	/**
	 * Types of ports
	 */
	public enum TypePort {
		CSPORT, DAEMONPORT;
	}

	/**
	 * toString gives the localized up or down label; NOT_APPLICABLE falls through to an empty
	 * string so it shows as a blank cell.
	 */
	public enum RepAgentStatus {
		UP, DOWN, NOT_APPLICABLE;

		@Override
		public String toString() {
			switch (this) {
			case UP:
				return Messages.getString("TimesTenGrid.up");

			case DOWN:
				return Messages.getString("TimesTenGrid.down");

			default:
				break;
			}
			return "";
		}
	}

	/**
	 * Checked exception carrying only a message, for failures reported by the script layer.
	 */
	public static class FromPerlException extends Exception {
		public FromPerlException(String message) {
			super(message);
		}

	}

	/**
	 * Reads the contents of the InputStream to a file. 
	 * The file is deleted when the JVM terminates.
	 * @param inputStream
	 * @return
	 */
	public static File streamToFile(InputStream inputStream) {
		File perlFile = null;
		FileOutputStream fs = null;
		try {
			perlFile = File.createTempFile("foo", ".tmp");
			perlFile.deleteOnExit();
			fs = new FileOutputStream(perlFile);
			// The copy runs until the end of the stream. Bytes are written one at a time.
			int b;
			while ((b = inputStream.read()) != -1) {
				fs.write(b);
			}
		} catch (IOException e) {
			_logger.severe("Error while trying to generate perl script file: "
					+ e.getMessage());
			perlFile = null;
		} finally {
			if (fs != null) {
				try {
					fs.close();
				} catch (IOException ex) {
					// ignore
				}
			}
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException ex) {
					// ignore
				}
			}
		}
		return perlFile;
	}

	/**
	 * Identifies the instance object currently associated with the current grid. 
	 * Note that there may be multiple working instances for the same grid.
	 * In this case just pick the first one we find.
	 * 
	 * @return instance object
	 */
	public static InstanceObject getWorkingInstanceObject() {
		GridObject grid = TTGridRootNode.getInstance().getGrid(
				TTGridRootNode.getInstance().getCurrentGrid());
		if (grid != null) {
			for (HostObject host : grid.getHosts()) {
				for(InstanceObject instance : host.getInstances()){
					if(isWorkingInstance(grid,instance)){
						return instance;
					}
				}
			}
		}
		return null;
	}
	
	/**
	 * Both conditions must hold, compared case-insensitively: the executor's working host IP
	 * equals the instance host's external address, and the working instance home equals the
	 * instance home.
	 */
	public static boolean isWorkingInstance(GridObject g,InstanceObject i){
		return g.getExecutor().getWorkingHost().getIPaddress().equalsIgnoreCase(
				i.getHost().getExternalAddress())
				&& g.getExecutor().getWorkingHost().getInstanceHome().equalsIgnoreCase(i.getHome());
	}


	/**
	 * Returns DSG choices based on the specified number
	 * @param numDSGs
	 * @return 
	 */
	public static JComboBox<String> getDSGComboBox(int numDSGs){
		JComboBox<String> dsgComboBox = new JComboBox<String>();
		dsgComboBox.addItem(Messages.getString("TimesTen.common.none"));
		for(int dsgIdx = 1; dsgIdx <= numDSGs; ++dsgIdx){
			dsgComboBox.addItem(String.valueOf(dsgIdx));
		}	
		dsgComboBox.setEditable(false);
		return dsgComboBox;
	}
	
	/*
	 * Standard names for TT instances
	 */
	public static String getDefaultInstanceName(){
         // Delegates with false, so the plain name "instance1" is returned.
         return getDefaultInstanceName(false);
	}
	public static String getDefaultInstanceName(boolean isMgmt){
      if(isMgmt)
    	  return "mgmt_instance1";
      else
  		return "instance1";
	}

	
	
	/**
	 * Updates the given table and its model with the given first and last row
	 * indices.
	 * 
	 * @param table
	 * @param model
	 * @param firstRow
	 * @param lastRow
	 */
	public static void rowsInserted(final JTable table,
			final AbstractTableModel model, final int firstRow, final int lastRow) {
		model.fireTableRowsInserted(firstRow, lastRow);
		TableColumnSizer.setColumnsWidthToFit(table, true, true);
	}

	public static void rowsDeleted(final JTable table,
			final AbstractTableModel model, final int firstRow, final int lastRow) {
		// Same order as rowsInserted: remove the rows first, then fit the columns to what remains.
		model.fireTableRowsDeleted(firstRow, lastRow);
		TableColumnSizer.setColumnsWidthToFit(table, true, true);
	}
	
	/**
	 * Checks if dir1 is the same physical directory as dir2
	 * @param dir1
	 * @param dir2
	 * @return
	 */
	public static boolean sameDirectories(final String dir1,final String dir2){
		try {
			return Files.isSameFile(FileSystems.getDefault().getPath(dir1), 
					FileSystems.getDefault().getPath(dir2));
		} catch (IOException e) {
			logger.log(Level.INFO, e.getMessage());  
		}
		return false;
	}

	/*
	 * Reads data from the given file, where each line of the file 
	 * contain a host and an instance.
	 * The file is a CSV and must have the following structure:
	 * host address/name, instance name, instance home, daemon port, cs port, installation location (optional)
	 */
	public static List<String[]> readHostInstanceFile(final String fileName) {
		// Each returned row has six strings in FILE_* order. Missing fields become "", and missing
		// or invalid ports become "-1". Example: "host1,inst1,/home/tt,6624,6625" gives [host1,
		// inst1, /home/tt, 6624, 6625, ""]. Columns past the sixth are ignored. Any failure, such
		// as a missing file, shows an error dialog and returns null.
		try (BufferedReader bufferedReader = new BufferedReader(
					new FileReader(fileName))) {
			List<String[]> result = new ArrayList<String[]>();
			String line;

			while ((line = bufferedReader.readLine()) != null) {
				// Only the whole line is trimmed; fields are not, so "host1, inst1" keeps the
				// leading space in " inst1", and " 6624" fails to parse.
				line = line.trim();
				if (line.startsWith("#")) {
					continue;// skip commented lines (if any)
				}
				// A blank line splits into a single empty string, so the host check below skips
				// it.
				String[] parts = line.split(",");
				if (parts.length <= 0 || parts[0].isEmpty()) {
					continue;// host name/address is required
				}

				String instanceName="";
				String instHome="";
				String hostName="";

				// -1 marks "no usable port" and is what the row carries when the column is absent,
				// unparsable or out of range.
				int daemonPort = -1;
				int csPort = -1;
				String installLocation="";
				
				hostName=parts[0];
				instanceName = "";
				if (parts.length > 1 && !parts[FILE_INSTNAME].isEmpty()) {
					instanceName = parts[FILE_INSTNAME];
				}
				instHome = "";
				if (parts.length > 2 && !parts[FILE_INSTDIR].isEmpty()) {
					instHome = parts[FILE_INSTDIR];
				}
				if (parts.length > 3 && !parts[FILE_DAEMONPORT].isEmpty()) {
					try {
						daemonPort = Integer.parseInt(parts[FILE_DAEMONPORT]);
						// Values outside 1025..65535 are replaced by -1, so "80" becomes "-1" in
						// the row; a parse failure is only logged and also leaves -1.
						if (!validPort(daemonPort)) {
							daemonPort = -1;
						}
					} catch (Exception e) {
						_logger.log(Level.INFO, e.getMessage());
					}
				}
				if (parts.length > 4 && !parts[FILE_CSPORT].isEmpty()) {
					try {
						csPort = Integer.parseInt(parts[FILE_CSPORT]);
						if (!validPort(csPort)) {
							csPort = -1;
						}
					} catch (Exception e) {
						_logger.log(Level.INFO, e.getMessage());
					}
				}
				if (parts.length > 5 && !parts[FILE_INSTALLLOC].isEmpty()) {
					installLocation = parts[FILE_INSTALLLOC];
				}
				
				// Ports are stored back as strings, so callers must parse them again and treat
				// "-1" as missing.
				result.add(new String[] {
						hostName,
						instanceName,
						instHome,
						String.valueOf(daemonPort),
						String.valueOf(csPort),
						installLocation});
			}
			// The reader is closed on every path. When an exception is thrown the user sees the
			// error and null is returned.
			bufferedReader.close();
			return result;
		} catch (Exception e) {
			_logger.log(Level.INFO, e.getMessage());
			displayErrorMsg(Ide.getMainWindow(), e.getMessage());
		}
		return null;
	}

	/**
	 * Splits only on "/". Example: "/opt/tt/inst" gives "/opt/tt", "/x" gives "", and a name with
	 * no slash is returned unchanged.
	 */
	public static String getParentFolder(String path) {
		int idx = path.lastIndexOf("/");
		if (idx < 0)
			return path;
		return path.substring(0, idx);
	}


	/**
	 * Checks that the given name is a valid one
	 * @param name
	 * @return 
	 */
	private static boolean isValidName(String name){
		// Whole-string match against NAME_REGEX, so any space or dot makes the name invalid.
		return namePattern.matcher(name).matches();
	}
	
	private static boolean isReservedName(String name){
		// Case-insensitive, so "all", "All" and "DEFAULT" are all reserved.
		return name.equalsIgnoreCase("ALL") || 
				name.equalsIgnoreCase("DEFAULT");
	}

	/**
	 * Checks the given name based on requirements for
	 * a TT grid object. 
	 * @param name
	 * @return the error message to display or null if the given name is valid
	 */
	public static String validateName(String name, String type){
		// Checks run in order (length, then characters, then reserved words), and only the first
		// failure is reported. type fills the first two messages and the name itself fills the
		// reserved message. Example: "All" passes the pattern but returns the reserved-name
		// message.
		if(name.length() > MAX_NAME_LENGTH){
			return MessageFormat.format(
					Messages.getString("TimesTenGrid.nameLengthError"), type);
		}else if(!isValidName(name)){
			return MessageFormat.format(
					Messages.getString("TimesTenGrid.malformedNameError"), type);
		}else if(isReservedName(name)){
			return MessageFormat.format(
					Messages.getString("TimesTenGrid.reservedName"), name);
		}
		return null;
	}
	
	public static int loadedDBsCount(List<DatabaseObject> dbs){
		// Delegates with partial set to true, so partially loaded databases are counted too.
		return loadedDBsCount(dbs, true);
	}
	
	/**
	 * Each database is counted at most once: the else-if only looks at partial loading when the
	 * database is not fully loaded, and only when partial is true.
	 */
	public static int loadedDBsCount(List<DatabaseObject> dbs, boolean partial){
		int counter = 0;
		for(DatabaseObject db:dbs){
			if(db.getDBStatus().isLoaded())
				counter++;
			else if(partial && db.getDBStatus().isPartiallyLoaded())
				counter++;
		}
		return counter;
	}
	
	/**
	 * Mimick the style of a link, just underlined text with color blue.
	 * @param l
	 */
	public static void styleAsHyperLink(final JLabel l){
		// The font's attribute map gets the underline flag, and a new font is derived from it; the
		// label is also centered and painted blue.
		Font myFont = l.getFont();
		Map attributes = myFont.getAttributes();
		attributes.put(TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_ON);
		l.setHorizontalAlignment(JLabel.CENTER); 
		l.setForeground(Color.blue);
		l.setFont(myFont.deriveFont(attributes));
	}

	/**
	 * text must contain the placeholder "{argumentIndex}" followed by at least one character,
	 * because the split result needs two parts. Text before it is inserted plain, the argument is
	 * inserted in a blue underlined style that carries the target Runnable, and the remainder is
	 * inserted plain. Example: "See {0} for details", index 0, ["log"] gives "See " + link "log" +
	 * " for details".
	 */
	public static void replaceWithHyperlink(final JTextPane textPane,
			final String text, final int argumentIndex, final Runnable target, final Object... arguments) {
		final StyledDocument doc = textPane.getStyledDocument();

		Style linkStyle = doc.addStyle("hyperlink",StyleContext
						.getDefaultStyleContext().getStyle(StyleContext.DEFAULT_STYLE));
		StyleConstants.setForeground(linkStyle, Color.BLUE);
		StyleConstants.setUnderline(linkStyle, true);
		// The Runnable is stored as a character attribute under "onClick", and the mouse listener
		// below reads it back from whatever text was clicked.
		linkStyle.addAttribute("onClick", target);
		
		textPane.addMouseListener(new MouseAdapter() {

			@Override
			public void mouseClicked(MouseEvent e) {
				// Only left clicks activate a link; other buttons are ignored.
				if (!javax.swing.SwingUtilities.isLeftMouseButton(e))
					return;

				// viewToModel maps the click point to a document offset. Plain text carries no
				// "onClick" attribute, so a click there finds null and nothing runs.
				Element element = doc.getCharacterElement(textPane
						.viewToModel(e.getPoint()));
				AttributeSet attributes = element.getAttributes();
				Runnable right = (Runnable) attributes.getAttribute("onClick");

				if (right != null) {
					right.run();
				}
			}
		});

		// The braces are escaped because "{" is a regex metacharacter; the split happens on the
		// literal placeholder.
		String[] splitStrings = text.split("\\{" + argumentIndex + "\\}");
		// Each side is run through MessageFormat only when it can hold other placeholders: the
		// first part only when lower-numbered arguments exist, the second only when
		// higher-numbered ones exist.
		String firstPart = argumentIndex > 0 ? MessageFormat.format(
				splitStrings[0], arguments) : splitStrings[0];
		String secondPart = argumentIndex < arguments.length - 1 ? MessageFormat
				.format(splitStrings[1], arguments) : splitStrings[1];

		try {
			doc.insertString(doc.getLength(), firstPart, null);
			doc.insertString(doc.getLength(), arguments[argumentIndex].toString(),
					linkStyle);
			doc.insertString(doc.getLength(), secondPart, null);
		} catch (BadLocationException e) {
			// Ignore
			logger.log(Level.INFO, e.getMessage());
		}
	}

	// Look for force start errors. Return true if any of these exists in the output.
	public static boolean forceStart(String output) {
		// Both substrings must appear; "use -force." alone is not enough here, unlike forceStop.
		return (output.contains("Pid file exists:") && output.contains("use -force."));
	}

	// Look for force stop errors. Return true if any of these exists in the output.
	public static boolean forceStop(String output) {
		  // A single substring decides, so any output containing "use -force." counts.
		  return (output.contains("use -force."));
	}

    /**
     * On the first componentShown it shows an optional confirmation unless an answer is already
     * stored under NEWGRID_CONFIRMATION_ID. If the user declines, the current wizard dialog is
     * disposed. warningShown is set afterwards on both answers, so later show events do nothing.
     */
    static class WizComponentListener implements ComponentListener{
    	// We don't want to show the the warning twice that is why we use this
    	private boolean warningShown;
		WizComponentListener(){
			warningShown = false;
		}
    	@Override
		public void componentResized(ComponentEvent e) {
			// Do nothing
		}
		@Override
		public void componentMoved(ComponentEvent e) {
			// Do nothing
		}
		@Override
		public void componentHidden(ComponentEvent e) {
			// Do nothing
		}
		@Override
		public void componentShown(ComponentEvent event) {
			if(warningShown){
				// For some reason a component could be shown more than once
				// whereas the warning is displayed only the first time
				return;
			}
			// A non-null stored value for this id skips the dialog entirely; this is the same id
			// that displayOptionalConfirm is given below.
			Object confirmedOpt = MessageDialog.getPersistence().getConfirmed(Common.NEWGRID_CONFIRMATION_ID);
			if (confirmedOpt != null) {
				return;
			}
			// tie dialog to grid wizard pane
			boolean okClicked = Common.displayOptionalConfirm(Common.NEWGRID_CONFIRMATION_ID, 
					event.getComponent(), 
					Messages.getString("TimesTenGrid.pwdLessWarningGC"),
					Messages.getString("TimesTenGrid.pwdLessSSH"), null);
			if(!okClicked){
				// Dispose the wizard if cancel was 
				// clicked
				TTGridWizMain.getInstance().getCurrentWizardDialog().dispose();
			}
			warningShown = true;
		} // end componentShown
    } // WizComponentListener
    
    
    /**
     * Validate the the files/directories of grid/instance 
     * are not readable/writable/executable to user
     * group/others
     * @param fileName
     * @return 
     */
	public static boolean validFilePermission(String fileName) {
		Set<PosixFilePermission> perms = null;
		Path filePath = null;
		try{
			// Remove leading slash followed by letter; for example,
			// if drive is c: Path.get adds an extra leading slash 
			filePath = Paths.get(fileName.replaceFirst("^/(.:/)", "$1"));
		}catch(InvalidPathException ipe){
			logger.warning("Error while constructing path : " + 
					fileName.replaceFirst("^/(.:/)", "$1") + 
					", reason: " + ipe.getLocalizedMessage());
			// Couldn't validate that permissions have not been set
			return false; 
		}
		if (Files.exists(filePath)) {
			try {
				perms = Files.getPosixFilePermissions(filePath);
				return !(perms.contains(PosixFilePermission.GROUP_READ) || 
						perms.contains(PosixFilePermission.GROUP_WRITE) || 
						perms.contains(PosixFilePermission.GROUP_EXECUTE) || 
						perms.contains(PosixFilePermission.OTHERS_READ) ||
						perms.contains(PosixFilePermission.OTHERS_WRITE) ||
						perms.contains(PosixFilePermission.OTHERS_EXECUTE));
			} catch (IOException ioe) {
				logger.warning("Error while checking " + fileName + ": " + ioe.getMessage());
				// don't throw the exception. Just reject the path
				return false;
			}catch(UnsupportedOperationException uoe){
				logger.warning(System.getProperty("os.name") + " does not support POSIXFileAttributeView: " +
						uoe.getMessage());
				return true; // could not validate permission but allow the user to continue processing
			}
		}
		// Path does not exist
		return false;
	}


	/*
	 * Utility method for converting the given 
	 * string to integer.
	 * @param number
	 * @param defaultValue if number cannot be 
	 * converted to an integer
	 * @return
	 */
	public static int getIntegerFromString(String number, int defaultValue){
		// A value that does not parse, including null, throws NumberFormatException, which is
		// printed and turned into defaultValue. Example: "abc" with default 5 returns 5.
		try{
			return Integer.parseInt(number);
		}catch(NumberFormatException ne){
			ne.printStackTrace();
		}
		return defaultValue;
	}

	// Returns just the version from the zip path name (e.g
	// tt18.1.2.3.4/ gives 18.1.2.3.4)
	public static final Pattern folderVersionPattern = Pattern.compile("tt(\\d+\\.\\d+\\.\\d+\\.\\d+\\.\\d+)\\/");

	/**
	 * Returns null when no versioned folder appears, so callers must check for null before
	 * comparing.
	 */
	public static Version getVersionFromZipFolder(String versions) {
		Matcher m = folderVersionPattern.matcher(versions);
		if (m.find()) {
			return new Version(m.group(1));
		}
		return null;
	}

   /**
    * Among management instances, the one whose home and host name equal the working host's
    * (case-sensitive here, unlike isWorkingInstance) supplies the version from its installation's
    * source release. If none matches, the lowest release seen is used. Example: 18.1.4.1.0 and
    * 22.1.1.1.0 with no match gives 18.1.4.1.0. No management instances gives null.
    */
   public static Version getGridVersion(GridObject g) {
	   GridCommandExecutor.WorkingHost workingHost = g.getExecutor().getWorkingHost();
	   List<Version> versions = new ArrayList<>();
       for (InstanceObject inst: g.getAllMgmtInstances()) {
           if (workingHost.getInstanceHome().equals(inst.getHome())
                   && workingHost.getHostName().equals(inst.getHost().getName())) {
               return new Version(inst.getInstallation().getSourceRelease());
           }
           versions.add(new Version(inst.getInstallation().getSourceRelease()));
       }
       // No working management instance found, just return lowest version
       return versions.stream().min(Version::compareTo).orElse(null);

   	}

	public static boolean gridVersionGreaterThan(GridObject g, String version) {
		// Each helper calls getGridVersion again, so the working host is consulted on every
		// comparison.
		return getGridVersion(g).compareTo(new Version(version)) > 0;
	}

	public static boolean gridVersionGreaterThanOrEqual(GridObject g, String version) {
		// Defined as the negation of lesser-than, so equal versions yield true.
		return !gridVersionLesserThan(g,version);
	}

	public static boolean gridVersionLesserThan(GridObject g, String version) {
		return getGridVersion(g).compareTo(new Version(version)) < 0;
	}

	public static boolean gridVersionLesserThanOrEqual(GridObject g, String version) {
		// Defined as the negation of greater-than, so equal versions yield true.
		return !gridVersionGreaterThan(g, version);
	}

	public static boolean gridVersionEquals(GridObject g, String version) {
		// Uses Version.equals rather than compareTo.
		return getGridVersion(g).equals(new Version(version));
	}

	/**
	 * Inclusive at both ends. Endpoints are tested with equals first because the compareTo test
	 * that follows is strict. Example: range 18.1.0.0.0 to 25.1.0.0.0 accepts 25.1.0.0.0 through
	 * equals and 22.1.0.0.0 through the strict test, and rejects 17.1.0.0.0.
	 */
	public static boolean gridVersionInRange(GridObject grid, String lowVersion, String highVersion) {
		Version gridVersion = getGridVersion(grid);
		Version loVersion = new Version(lowVersion);
        Version hiVersion = new Version(highVersion);
        if (loVersion.equals(gridVersion) || hiVersion.equals(gridVersion)) {
            return true;
        }
		return (gridVersion.compareTo(loVersion)>0 && gridVersion.compareTo(hiVersion)<0);
	}

	public static final String DBSTATUS_CONNECTIONS_TTVERSION = "18.1.1.3.0";
	
	/**
	 * Threshold string meant for the gridVersion* helpers, which parse it into a Version on each
	 * call.
	 */
	public static final String KGREATERTHAN2_TTVERSION = "22.1.0.0.0";
	
	//Min earliest version allowed for scale out
	public static final String MIN_SCALEOUT_TTVERSION = "18.1.0.0.0";
	
	//Max version allowed for scale out
	public static final String MAX_SCALEOUT_TTVERSION="25.1.0.0.0";

}
