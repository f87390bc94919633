/* Stand-in for the IDE platform's Ide: the static hub the extensions call for the main window,
   command ids, workspaces and the user's directories. */
package oracle.ide;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.ide.model.Project;
import oracle.ide.model.Workspace;
import oracle.ide.model.Workspaces;

public class Ide {
  /** Command ids the platform itself defines (the extensions name them by number). */
  public static final int EXIT_CMD_ID = 4;
  public static final int PREFERENCES_CMD_ID = 38;
  public static final int ABOUT_CMD_ID = 79;

  private static final Map<String, Integer> CMD_IDS = new HashMap<>();
  private static final Map<Integer, String> CMD_NAMES = new HashMap<>();
  private static int nextCmdId = 1000;
  private static final List<IdeListener> LISTENERS = new ArrayList<>();
  private static final Workspaces WORKSPACES = new Workspaces();
  private static IdeMainWindow mainWindow;
  private static final oracle.ide.config.IdeSettings SETTINGS = new oracle.ide.config.IdeSettings();
  private static final oracle.ide.keyboard.KeyStrokeContextRegistry KEY_CONTEXTS = new oracle.ide.keyboard.KeyStrokeContextRegistry();
  private static final oracle.ide.controls.Menubar MENUBAR = new oracle.ide.controls.Menubar();
  private static final java.util.Properties IDE_PROPERTIES = new java.util.Properties();
  private static boolean quitting;
  private static IdeArgs ideArgs = new IdeArgs();

  static {
    registerCmd("oracle.ide.cmd.ExitCommand", EXIT_CMD_ID);
    registerCmd("oracle.ide.cmd.PreferencesCommand", PREFERENCES_CMD_ID);
    registerCmd("oracle.ide.cmd.AboutCommand", ABOUT_CMD_ID);
  }

  private static synchronized void registerCmd(String name, int id) {
    CMD_IDS.put(name, id);
    CMD_NAMES.put(id, name);
  }

  public static synchronized int findOrCreateCmdID(String name) {
    Integer id = CMD_IDS.get(name);
    if (id == null) {
      id = nextCmdId++;
      registerCmd(name, id);
    }
    return id;
  }

  /** The id of a command created before, or -1. */
  public static synchronized Integer findCmdID(String name) {
    Integer id = CMD_IDS.get(name);
    return id == null ? -1 : id;
  }

  public static synchronized String findCmdName(int id) {
    return CMD_NAMES.get(id);
  }

  /** The id of the running product (ide.product, else the database product's id). */
  public static String getProductID() {
    return System.getProperty("ide.product", "raptor");
  }

  /** The running product's version: the system property ide.product.version, else "unknown". */
  public static String getProductVersion() {
    return System.getProperty("ide.product.version", "unknown");
  }

  /** The running platform's version (Version.VER_FULL). */
  public static String getVersion() {
    return Version.VER_FULL;
  }

  /** The running program's name. */
  public static String getProgramName() {
    return ProductInformation.getProductInformation().getName();
  }

  /** The running program's short name, as a user agent names it. */
  public static String getProgramShortName() {
    return getProgramName().replace(" ", "");
  }

  /** The arguments the host was started with. */
  public static IdeArgs getIdeArgs() {
    return ideArgs;
  }

  static void setIdeArgs(String... args) {
    ideArgs = new IdeArgs(args);
  }

  public static oracle.ide.config.IdeSettings getSettings() {
    return SETTINGS;
  }

  public static oracle.ide.keyboard.KeyStrokeContextRegistry getKeyStrokeContextRegistry() {
    return KEY_CONTEXTS;
  }

  public static oracle.ide.controls.Menubar getMenubar() {
    return MENUBAR;
  }

  /** The IDE's own session properties. */
  public static java.util.Properties getIdeProperties() {
    return IDE_PROPERTIES;
  }

  /** Every action created so far, under its command id. */
  public static javax.swing.ActionMap getIdeActionMap() {
    javax.swing.ActionMap m = new javax.swing.ActionMap();
    for (oracle.ide.controller.IdeAction a : oracle.ide.controller.IdeAction.getAllActions()) {
      m.put(a.getCommandId(), a);
    }
    return m;
  }

  public static oracle.ide.controls.StatusBar getStatusBar() {
    return mainWindow.getStatusBar();
  }

  public static IdeMainWindow getMainWindow() {
    return mainWindow;
  }

  static void setMainWindow(IdeMainWindow w) {
    mainWindow = w;
  }

  private static final oracle.ide.config.DTCache DT_CACHE = new oracle.ide.config.DTCache();

  public static oracle.ide.config.DTCache getDTCache() {
    return DT_CACHE;
  }

  public static Workspaces getWorkspaces() {
    return WORKSPACES;
  }

  public static Workspace getActiveWorkspace() {
    return WORKSPACES.getActiveWorkspace();
  }

  public static Project getActiveProject() {
    Workspace w = getActiveWorkspace();
    return w == null ? null : w.getActiveProject();
  }

  private static Workspace s_defaultWorkspace;
  private static Project s_defaultProject;

  /** The workspace of work done outside any workspace the user opened. */
  public static synchronized Workspace getDefaultWorkspace() {
    if (s_defaultWorkspace == null) {
      s_defaultWorkspace = new Workspace();
    }
    return s_defaultWorkspace;
  }

  /** The project of work done outside any project the user opened. */
  public static synchronized Project getDefaultProject() {
    if (s_defaultProject == null) {
      s_defaultProject = new Project();
    }
    return s_defaultProject;
  }

  /** The user's home for files (ide.work.dir, else the user's home directory). */
  public static String getWorkDirectory() {
    return System.getProperty("ide.work.dir", System.getProperty("user.home"));
  }

  /** Where the host keeps its settings (ide.system.dir, else ~/.ide-host). */
  public static String getSystemDirectory() {
    String dir = System.getProperty("ide.system.dir",
        System.getProperty("user.home") + File.separator + ".ide-host");
    new File(dir).mkdirs();
    return dir;
  }

  /** The settings folder, ending with its separator: callers append a file's name to it. */
  public static String getUserSettingsDirectory() {
    return getSystemDirectory() + File.separator;
  }

  /** The main window's tool bar. */
  public static oracle.ide.controls.Toolbar getToolbar() {
    return getMainWindow() == null ? null : getMainWindow().getToolbar();
  }

  private static final oracle.ide.model.IdeSubject SYSTEM = new oracle.ide.model.IdeSubject();

  /** The IDE itself as a subject: its observers hear of IDE-wide changes (the active project...). */
  public static oracle.ide.model.Subject getSystem() {
    return SYSTEM;
  }

  /** Whether the IDE's main window is up. */
  public static boolean isRunning() {
    return getMainWindow() != null;
  }

  /** The folder the product runs from (the working directory of the host). */
  public static String getProductHomeDirectory() {
    return System.getProperty("ide.product.home", System.getProperty("user.dir"));
  }

  /** The product's bin folder (under the product home). */
  public static String getBinDirectory() {
    return getProductHomeDirectory() + File.separator + "bin";
  }

  public static String getTrueUserHomeDirectory() {
    return System.getProperty("user.home");
  }

  /** A wait cursor over the main window. */
  public static oracle.ide.controls.WaitCursor getWaitCursor() {
    return new oracle.ide.controls.WaitCursor(getMainWindow());
  }

  /** The id of the command named name, made if new. */
  public static int createCmdID(String name) {
    return findOrCreateCmdID(name);
  }

  public static oracle.ide.config.EnvironOptions getEnvironOptions() {
    return oracle.ide.config.EnvironOptions.getInstance();
  }

  public static boolean isQuitting() {
    return quitting;
  }

  static void setQuitting(boolean q) {
    quitting = q;
  }

  public static synchronized void addIdeListener(IdeListener l) {
    LISTENERS.add(l);
  }

  public static synchronized void removeIdeListener(IdeListener l) {
    LISTENERS.remove(l);
  }

  private static boolean addinsLoaded;

  /** Whether the IDE is still starting: its addins are not all loaded yet. */
  public static boolean isStarting() {
    return !addinsLoaded;
  }

  static void fireAddinsLoaded() {
    addinsLoaded = true;
    for (IdeListener l : listeners()) {
      l.addinsLoaded(new IdeEvent(Ide.class));
    }
  }

  static void fireMainWindowOpened() {
    for (IdeListener l : listeners()) {
      l.mainWindowOpened(new IdeEvent(Ide.class));
    }
  }

  static void fireMainWindowClosing() {
    for (IdeListener l : listeners()) {
      l.mainWindowClosing(new IdeEvent(Ide.class));
    }
  }

  private static synchronized List<IdeListener> listeners() {
    return new ArrayList<>(LISTENERS);
  }
}
