/* The host's start: a plain stand-in for the IDE platform's launcher. It opens the main window,
   reads each part's manifest (META-INF/ide-extensions/<part>.txt: its actions, menu items, dockable
   views, navigator rows, Preferences pages, content sets, context menu listeners, hook data, editor tabs, database object editor factories and addins), hands the program's task manager the
   task progress viewer, the status bar's task tracker and the modal task dialog, creates each addin and calls
   initialize(), then tells the IdeListeners that the addins are loaded and that the window is open. */
package oracle.ide;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import oracle.ide.cmd.ExitCommand;
import oracle.ide.config.Preferences;
import oracle.ide.controller.Controller;
import oracle.ide.controller.IdeAction;
import oracle.ide.docking.DockStation;
import oracle.ide.docking.DockableFactory;
import oracle.javatools.data.HashStructure;

public final class IdeHost {
  /** The folder of the parts' manifests, one file per part. */
  public static final String MANIFESTS = "META-INF/ide-extensions";
  public static final String PRODUCT = "Database Developer";

  private IdeHost() {
  }

  public static void main(String[] args) throws Exception {
    Ide.setIdeArgs(args);
    runStartup = true;
    SwingUtilities.invokeAndWait(IdeHost::start);
  }

  /** The commands the manifests run as the host starts ({@code startup} lines), before its window opens; only a start by main runs them. */
  private static final List<String> STARTUP = new ArrayList<>();

  private static boolean runStartup;

  /** Runs the startup commands (the start page's: it shows the page once the window has opened, unless {@code -nonag} or the user's choice says not to). */
  public static void startup() {
    for (String command : STARTUP) {
      IdeAction.find(Ide.findCmdID(command)).performAction();
    }
  }

  /** Opens the main window and starts every addin named by a manifest; call on the event thread. */
  public static IdeMainWindow start() {
    // JavaFX (the start page, charts) has GTK 3 only; AWT's Desktop loads GTK 2 unless told, and then JavaFX can't start
    System.getProperties().putIfAbsent("jdk.gtk.version", "3");
    // A part's JavaFX pane is made and added on the event thread (JFXPanel.addNotify: NodeHelper, then Node) while the JavaFX
    // thread builds its scene (Node, then NodeHelper): the first time both ran at once, each held one class's initialization and
    // waited for the other's, and the IDE froze. Node is initialized here, on this one thread, before any pane exists.
    try {
      Class.forName("javafx.scene.Node");
    } catch (ClassNotFoundException | LinkageError e) { // no JavaFX: its panes don't open either
      java.util.logging.Logger.getLogger(IdeHost.class.getName()).warning("JavaFX not initialized: " + e);
    }
    IdeMainWindow w = new IdeMainWindow(PRODUCT);
    Ide.setMainWindow(w);
    w.addWindowListener(new java.awt.event.WindowAdapter() {
      public void windowClosing(java.awt.event.WindowEvent e) {
        IdeAction.find(Ide.EXIT_CMD_ID).performAction();
      }
    });
    builtIn(Ide.findOrCreateCmdID(SAVE), "File", "Save");
    builtIn(Ide.EXIT_CMD_ID, "File", "Exit");
    // Tools > Preferences runs its command (an extension may give it another one).
    IdeAction preferences = oracle.ide.controller.IdeActions.getToolsPreferencesAction();
    preferences.putValue(javax.swing.Action.NAME, "Preferences...");
    preferences.setCommand(javax.ide.util.MetaClass.newMetaClass(oracle.ide.cmd.IdeSettingsCommand.class));
    w.addMenuItem("Tools", preferences);
    builtIn(Ide.ABOUT_CMD_ID, "Help", "About");
    // The platform's help provider: a dialog's or wizard's Help button shows its page's help topic.
    oracle.bali.ewt.help.HelpUtils.setDefaultHelpProvider(c -> oracle.ide.help.HelpSystem.getHelpSystem().showHelp(c));
    // The platform's Undo and Redo commands (ids 5 and 6, Edit menu, Ctrl+Z and Ctrl+Y), which editors route to their views:
    // they take back, and run again, the last command run on the context's node.
    for (int id = 5; id <= 6; id++) {
      IdeAction a = IdeAction.get(id, id == 5 ? "Undo" : "Redo", (javax.swing.Icon) null);
      a.putValue(javax.swing.Action.ACCELERATOR_KEY, javax.swing.KeyStroke.getKeyStroke(id == 5 ? "ctrl Z" : "ctrl Y"));
      a.addController(new UndoRedo());
      w.addMenuItem("Edit", a);
    }
    // Its Copy, Delete, Refresh and Properties commands (ids 18, 20, 51 and 56), which views handle.
    IdeAction.get(18, "Copy", (javax.swing.Icon) null);
    IdeAction.get(20, "Delete", (javax.swing.Icon) null);
    IdeAction.get(51, "Refresh", (javax.swing.Icon) null);
    IdeAction.get(56, "Properties...", (javax.swing.Icon) null);
    // What the IDE hands the program's task manager: its task progress viewer, the status bar's
    // tracker of the tasks run there, and the task panel and dialog for modal tasks.
    oracle.dbtools.raptor.backgroundTask.RaptorTaskManager tasks = oracle.dbtools.raptor.backgroundTask.RaptorTaskManager.getInstance();
    tasks.setTaskProgressViewer(oracle.dbtools.raptor.backgroundTask.ui.TaskProgressViewer.getInstance());
    tasks.setIDETaskTracker(new oracle.ideimpl.status.StatusBarTaskTracker());
    tasks.setDefaultTaskUI(new oracle.dbtools.raptor.backgroundTask.dialogs.RaptorTaskUI());
    tasks.setTaskDialog(new oracle.dbtools.raptor.backgroundTask.dialogs.TaskDialog());
    // The host sends no usage reports: its user has not opted in (the platform's own setting).
    HashStructure usages = Preferences.getPreferences().getProperties().getOrCreateHashStructure("oracle.ideimpl.usages.UsagesPrefs");
    if (!usages.containsKey("track-usages")) {
      usages.putBoolean("track-usages", false);
    }
    // The connection creators the manifests name (the platform's hook, made when first asked for), before anything
    // reads the connection store: its connections' encrypted values are read back through their subtype's creator.
    for (String[] line : manifestLines()) {
      if ("creator".equals(line[0])) { // creator <connection subtype> <ConnectionCreator class>
        oracle.jdeveloper.db.adapter.DatabaseProvider.registerLazyConnectionCreator(line[1], () -> (oracle.jdeveloper.db.adapter.ConnectionCreator) newInstance(line[2]));
      }
    }
    List<String> addins = new ArrayList<>();
    for (String[] line : manifestLines()) {
      try {
        switch (line[0]) {
          case "creator": // registered above
            break;
          case "addin":
            addins.add(line[1]);
            break;
          case "action": // action <command> <menu or -> <controller, command or wizard class (class?args: a menu action's arguments), or -> <label...>
            IdeAction a = IdeAction.get(Ide.findOrCreateCmdID(line[1]), label(line, 4), (javax.swing.Icon) null);
            if (!"-".equals(line[3])) {
              String[] cls = line[3].split("\\?", 2);
              Object c = newInstance(cls[0]);
              if (c instanceof Controller) {
                a.addController((Controller) c);
              } else { // a command or a wizard: the action runs a new one
                a.setCommand(new javax.ide.util.MetaClass(IdeHost.class.getClassLoader(), cls[0]));
                a.putValue("args", cls.length > 1 ? cls[1] : null);
              }
            }
            if (!"-".equals(line[2])) {
              w.addMenuItem(line[2], a);
            }
            break;
          case "startup": // startup <command>: run by startup() once the host has started
            STARTUP.add(line[1]);
            break;
          case "vcs": // vcs <profile class>: a version control system
            oracle.jdeveloper.vcs.generic.VCSProfileRegistry.getInstance().register((oracle.jdeveloper.vcs.generic.VCSProfile) newInstance(line[1]));
            break;
          case "contentset": // contentset <provider class>
            oracle.ide.model.ContentSetProvider.registerContentSetProvider((oracle.ide.model.ContentSetProvider) newInstance(line[1]));
            break;
          case "contextmenu": // contextmenu <navigator|editor> <listener class>
            oracle.ide.controller.ContextMenuListener l = (oracle.ide.controller.ContextMenuListener) newInstance(line[2]);
            if ("editor".equals(line[1])) {
              oracle.ide.editor.EditorManager.getEditorManager().getContextMenu().addContextMenuListener(l);
            } else {
              oracle.ide.navigator.NavigatorWindow.addNavigatorContextMenuListener(l);
            }
            break;
          case "settings": // settings <id path> <page class> <label...>: a page of the Preferences dialog
            ((oracle.ide.config.SettingsUIHook) ExtensionRegistry.getExtensionRegistry().getHook(oracle.ide.config.SettingsUIHook.ELEMENT))
                .getExtensionSettingsUI().addPage(new oracle.ide.config.ExtensionSettingsPage(line[1], label(line, 3),
                    new javax.ide.util.MetaClass(IdeHost.class.getClassLoader(), line[2])));
            break;
          case "urlhelper": // urlhelper <IDE protocol> <URL file system helper class>
            oracle.ide.net.URLFileSystem.registerHelper(line[1], (oracle.ide.net.URLFileSystemHelper) newInstance(line[2]));
            break;
          case "urlhandler": // urlhandler <stream handler factory class>: the handlers of a part's URL protocols
            URL_HANDLERS.add((java.net.URLStreamHandlerFactory) newInstance(line[1]));
            break;
          case "nodemenu": // nodemenu <object type, or CONNECTION> <command> [<subtype>]: an item of the database navigator's context menu
            // (with a subtype, on the connections of that subtype alone, as a navigator definition's connType)
            oracle.ide.navigator.NavigatorWindow.addNavigatorContextMenuListener(new ObjectMenu(line[1], line[2], false, line.length > 3 ? line[3] : null));
            oracle.dbtools.raptor.dialogs.actions.XMLBasedObjectAction.registerAction(line[1], line[2], false); // the object's actions menu elsewhere (a graph's node)
            break;
          case "foldermenu": // foldermenu <object type> <command> [<subtype>]: an item of the context menu of the navigator's folder of that type
            oracle.ide.navigator.NavigatorWindow.addNavigatorContextMenuListener(new ObjectMenu(line[1], line[2], true, line.length > 3 ? line[3] : null));
            oracle.dbtools.raptor.dialogs.actions.XMLBasedObjectAction.registerAction(line[1], line[2], true);
            break;
          case "navigator": // navigator <resource>: a navigator definition, folders under each connection
            try {
              oracle.dbtools.raptor.navigator.db.xml.XmlFolder.register(IdeHost.class.getClassLoader().getResource(line[1]));
            } catch (IOException e) {
              throw new IllegalStateException(e);
            }
            break;
          case "dbeditor": // dbeditor <database model class> <editor factory class>: the editors of its objects
            try {
              oracle.ide.db.dialogs.DBEditorFactoryRegistry.registerFactory(Class.forName(line[1]), (oracle.ide.db.dialogs.DBEditorFactory) newInstance(line[2]));
            } catch (ClassNotFoundException e) {
              throw new IllegalStateException(e);
            }
            break;
          case "dockable": // dockable <view type> <factory class>
            DockStation.getDockStation().registerDockableFactory(line[1], (DockableFactory) newInstance(line[2]));
            break;
          case "treenode": // treenode <element class> <tree node class>: the navigator row its elements are shown in
            try {
              oracle.dbtools.raptor.navigator.model.NavigatorTreeNode.registerTreeNodeType(Class.forName(line[1]),
                  Class.forName(line[2]).asSubclass(oracle.dbtools.raptor.navigator.model.NavigatorTreeNode.class));
            } catch (ClassNotFoundException e) {
              throw new IllegalStateException(e);
            }
            break;
          case "nodeeditor": // nodeeditor <node class> <editor class>: the editor its nodes open in
            try {
              oracle.ide.editor.EditorManager.getEditorManager().registerEditorType(Class.forName(line[1]), Class.forName(line[2]));
            } catch (ClassNotFoundException e) {
              throw new IllegalStateException(e);
            }
            break;
          case "editor": // editor <editor addin class> <its constructor's string arguments...>: a tab of the editor of the nodes it weighs
            Object[] args = java.util.Arrays.copyOfRange(line, 2, line.length, Object[].class);
            Class<?>[] types = new Class<?>[args.length];
            java.util.Arrays.fill(types, String.class);
            try {
              oracle.ide.editor.EditorManager.getEditorManager().registerDynamic(
                  (oracle.ide.editor.EditorAddin) Class.forName(line[1]).getConstructor(types).newInstance(args));
            } catch (ReflectiveOperationException e) {
              throw new IllegalStateException(e);
            }
            break;
          case "exthook": // exthook <namespace> <element> <hook class>: a hook of the extension's own class
            ExtensionRegistry.getExtensionRegistry().registerHook(new javax.ide.extension.ElementName(line[1], line[2]),
                (javax.ide.extension.ExtensionHook) newInstance(line[3]));
            break;
          case "hook": // hook <namespace> <element> <child element> <its text>: hook data
            HashStructure text = HashStructure.newInstance();
            text.putString("#text", label(line, 4));
            HashStructure element = HashStructure.newInstance();
            element.putHashStructure(line[3], text);
            ((oracle.ide.extension.HashStructureHook) ExtensionRegistry.getExtensionRegistry()
                .getHook(new javax.ide.extension.ElementName(line[1], line[2]))).addElement(element);
            break;
          case "hookvalues": // hookvalues <namespace> <element> <child element> <name=value>...: hook data of named values
            HashStructure values = HashStructure.newInstance();
            for (int i = 4; i < line.length; i++) {
              values.putString(line[i].substring(0, line[i].indexOf('=')), line[i].substring(line[i].indexOf('=') + 1));
            }
            HashStructure holder = HashStructure.newInstance();
            holder.putHashStructure(line[3], values);
            ((oracle.ide.extension.HashStructureHook) ExtensionRegistry.getExtensionRegistry()
                .getHook(new javax.ide.extension.ElementName(line[1], line[2]))).addElement(holder);
            break;
          default:
            System.err.println("ide-host: unknown manifest line " + String.join(" ", line));
        }
      } catch (RuntimeException e) {
        System.err.println("ide-host: " + String.join(" ", line) + ": " + e);
      }
    }
    // The platform's splash screen shows the addins loading; it moves to the main window when
    // that opens, and closes once the window is open.
    oracle.ide.osgi.boot.api.SplashScreen splash = splash();
    if (splash != null) {
      splash.allocateDeterminateProgress(LOADING, 100);
      splash.finalizeDeterminateProgress(LOADING, addins.size());
    }
    for (String cls : addins) {
      if (splash != null) {
        splash.updateProgressDescription(LOADING, cls.substring(cls.lastIndexOf('.') + 1), 1);
      }
      try {
        Addin addin = (Addin) newInstance(cls);
        AddinManager.getAddinManager().register(addin);
        addin.initialize();
      } catch (RuntimeException | LinkageError e) {
        System.err.println("ide-host: addin " + cls + " failed: " + e);
      }
    }
    Ide.fireAddinsLoaded();
    w.pack();
    w.setLocationRelativeTo(null);
    if (splash != null) {
      splash.completeProgress(LOADING);
      oracle.ide.osgi.boot.api.SplashScreen.setMainWindow(w);
    }
    if (runStartup) {
      startup();
    }
    w.setVisible(true);
    Ide.fireMainWindowOpened();
    if (splash != null) {
      SwingUtilities.invokeLater(splash::destroy); // after the window's opening moved it
    }
    return w;
  }

  private static final String LOADING = "Loading extensions";

  /** The platform's File > Save: writes the active view's node to its file. */
  private static final String SAVE = "oracle.ide.cmd.SaveCommand";

  /** The parts' URL stream handler factories, asked in turn for a protocol the JDK does not know. */
  private static final List<java.net.URLStreamHandlerFactory> URL_HANDLERS = new java.util.concurrent.CopyOnWriteArrayList<>();

  static {
    try {
      URL.setURLStreamHandlerFactory(protocol -> {
        for (java.net.URLStreamHandlerFactory f : URL_HANDLERS) {
          java.net.URLStreamHandler h = f.createURLStreamHandler(protocol);
          if (h != null) {
            return h;
          }
        }
        return null;
      });
    } catch (Error e) { // a factory is set already (one per JVM)
      System.err.println("ide-host: URL handlers not set: " + e);
    }
  }

  /** The splash screen over a hidden window, shown; null where it can't be made. */
  private static oracle.ide.osgi.boot.api.SplashScreen splash() {
    try {
      oracle.ide.osgi.boot.api.SplashScreen s = oracle.ide.osgi.boot.api.SplashScreen.createInstance(() -> {
        javax.swing.JFrame hidden = new javax.swing.JFrame();
        hidden.setUndecorated(true);
        hidden.setSize(0, 0);
        return hidden;
      });
      s.display(true);
      return s;
    } catch (RuntimeException e) {
      System.err.println("ide-host: no splash screen: " + e);
      return null;
    }
  }

  private static String label(String[] line, int from) {
    StringBuilder b = new StringBuilder();
    for (int i = from; i < line.length; i++) {
      b.append(i > from ? " " : "").append(line[i]);
    }
    return b.toString();
  }

  private static Object newInstance(String cls) {
    try {
      java.lang.reflect.Constructor<?> c = Class.forName(cls).getDeclaredConstructor();
      c.setAccessible(true);
      return c.newInstance();
    } catch (ReflectiveOperationException e) {
      throw new IllegalStateException(e);
    }
  }

  /** The manifests in every class path entry's manifest folder (a directory or a jar), by name. */
  private static List<URL> manifests() throws IOException {
    List<URL> out = new ArrayList<>();
    for (URL dir : Collections.list(IdeHost.class.getClassLoader().getResources(MANIFESTS))) {
      if ("jar".equals(dir.getProtocol())) {
        java.net.JarURLConnection c = (java.net.JarURLConnection) dir.openConnection();
        for (java.util.jar.JarEntry e : Collections.list(c.getJarFile().entries())) {
          if (e.getName().startsWith(MANIFESTS + "/") && e.getName().endsWith(".txt")) {
            out.add(new URL("jar:" + c.getJarFileURL() + "!/" + e.getName()));
          }
        }
      } else {
        try (java.util.stream.Stream<java.nio.file.Path> s = java.nio.file.Files.list(java.nio.file.Paths.get(dir.toURI()))) {
          s.filter(f -> f.toString().endsWith(".txt")).sorted().forEach(f -> {
            try {
              out.add(f.toUri().toURL());
            } catch (java.net.MalformedURLException e) {
              throw new IllegalStateException(e);
            }
          });
        } catch (java.net.URISyntaxException e) {
          throw new IOException(e);
        }
      }
    }
    return out;
  }

  private static List<String[]> manifestLines() {
    List<String[]> lines = new ArrayList<>();
    try {
      for (URL url : manifests()) {
        try (BufferedReader r = new BufferedReader(new InputStreamReader(url.openStream(), StandardCharsets.UTF_8))) {
          for (String s; (s = r.readLine()) != null;) {
            s = s.trim();
            if (!s.isEmpty() && !s.startsWith("#")) {
              lines.add(s.split("\\s+"));
            }
          }
        }
      }
    } catch (IOException e) {
      throw new IllegalStateException(e);
    }
    return lines;
  }

  private static void builtIn(int id, String menu, String label) {
    IdeAction a = IdeAction.get(id, label, (javax.swing.Icon) null);
    a.addController(new BuiltIn());
    Ide.getMainWindow().addMenuItem(menu, a);
  }

  /**
   * The action of an object type on the database navigator's nodes of that type (a connection's
   * node is of type CONNECTION): its item in their context menu, with the node's database object
   * in the context (property ObjectAction.DBOBJECT) as the object actions find it.
   */
  private static final class ObjectMenu implements oracle.ide.controller.ContextMenuListener {
    private final String type;
    private final String command;

    private final boolean folder;

    /** The connections' subtype the item is for, or null: every connection's. */
    private final String subtype;

    /** The action on the navigator's folders of the type (its objects' folder) when folder, not on the objects. */
    ObjectMenu(String type, String command, boolean folder, String subtype) {
      this.type = type;
      this.command = command;
      this.folder = folder;
      this.subtype = subtype;
    }

    public void menuWillShow(oracle.ide.controller.ContextMenu menu) {
      Context c = menu.getContext();
      // a dialog on one object: not offered on several selected rows (it took the first alone)
      java.net.URL url = c == null || !(c.getElement() instanceof oracle.ide.model.Node) || c.getSelection().length > 1 ? null
          : ((oracle.ide.model.Node) c.getElement()).getURL();
      if (!oracle.dbtools.raptor.navigator.net.DBURLFormatHelper.isDBURL(url)) {
        return;
      }
      String conn = oracle.dbtools.raptor.navigator.net.DBURLFormatHelper.getConnectionName(url);
      String base = oracle.dbtools.raptor.navigator.net.DBURLFormatHelper.getBaseType(url);
      String name = oracle.dbtools.raptor.navigator.net.DBURLFormatHelper.getName(url);
      // a connection's own row names no catalog or schema (a catalog's or schema's row, such as a migration model's, is no connection)
      boolean connection = base == null && name == null && oracle.dbtools.raptor.navigator.net.DBURLFormatHelper.getCatalog(url) == null
          && oracle.dbtools.raptor.navigator.net.DBURLFormatHelper.getSchema(url) == null;
      if (!type.equals(connection ? "CONNECTION" : base) || (!connection && (name == null) != folder)) {
        return;
      }
      if (subtype != null && !subtype.equals(java.util.Optional.ofNullable(oracle.dbtools.raptor.utils.Connections.getInstance()
          .getConnectionInfo(conn)).map(info -> info.getProperty("subtype")).orElse(null))) {
        return;
      }
      if (connection) { // the connection's own schema
        try {
          String user = oracle.dbtools.raptor.utils.Connections.getInstance().getConnection(conn).getMetaData().getUserName();
          url = oracle.dbtools.raptor.navigator.net.DBURLFormatHelper.getURL(url.getProtocol(), conn, null, user, null);
        } catch (Exception e) {
          return;
        }
      }
      c.setProperty("ObjectAction.DBOBJECT", connection ? new oracle.dbtools.raptor.utils.DBObject(url)
          : new oracle.dbtools.raptor.utils.DBObject(c.getElement()));
      IdeAction a = IdeAction.find(Ide.findCmdID(command));
      if (a != null) {
        menu.add(menu.createMenuItem(a));
      }
    }

    public void menuWillHide(oracle.ide.controller.ContextMenu menu) {
    }

    public boolean handleDefaultAction(Context context) {
      return false;
    }
  }

  /** Undo and Redo: enabled, and done, where the context's node has a command to undo or redo. */
  private static final class UndoRedo implements Controller {
    public boolean update(IdeAction action, Context context) {
      boolean can = oracle.ide.controller.CommandProcessor.getInstance().last(context, action.getCommandId() == 6) != null;
      action.setEnabled(can);
      return can;
    }

    public boolean handleEvent(IdeAction action, Context context) {
      try {
        boolean done = oracle.ide.controller.CommandProcessor.getInstance().undo(context, action.getCommandId() == 6);
        update(action, context);
        IdeAction.find(action.getCommandId() == 5 ? 6 : 5).updateAction(context); // the other one follows
        return done;
      } catch (Exception e) {
        throw new IllegalStateException(e);
      }
    }
  }

  /** The platform's own commands: the About dialog, Save, and Exit. */
  private static final class BuiltIn implements Controller {
    public boolean update(IdeAction action, Context context) {
      action.setEnabled(true);
      return true;
    }

    public boolean handleEvent(IdeAction action, Context context) {
      IdeMainWindow w = Ide.getMainWindow();
      switch (action.getCommandId()) {
        case Ide.EXIT_CMD_ID:
          Ide.fireMainWindowClosing();
          Ide.setQuitting(ExitCommand.exit());
          return true;
        case Ide.ABOUT_CMD_ID:
          show(new JOptionPane(PRODUCT + "\nJava " + System.getProperty("java.version"),
              JOptionPane.INFORMATION_MESSAGE).createDialog(w, "About"));
          return true;
        default:
          if (action.getCommandId() != Ide.findCmdID(SAVE) || context == null || context.getNode() == null) {
            return false;
          }
          try {
            context.getNode().save();
          } catch (IOException e) {
            JOptionPane.showMessageDialog(w, e.getMessage(), "Save", JOptionPane.ERROR_MESSAGE);
          }
          return true;
      }
    }

    private static void show(JDialog d) {
      d.setModal(false);
      d.setLocationRelativeTo(d.getOwner());
      d.setVisible(true);
    }
  }
}
