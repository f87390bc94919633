/*
 * Dispatches workbench menu commands, by the command name of each action, to dialogs and actions,
 * and runs both halves of offline capture. One half writes capture scripts to a chosen directory,
 * either by copying resources bundled with the plugin's capturer or by letting the capturer
 * generate them. The other half has the user pick the .ocp properties file those scripts produced,
 * resolves the plugin named in it, lists the databases beside it, and queues a background capture
 * task that stores its model in the open repository. Two static fields are shared across calls:
 * the last chosen directory, and an options dialog built once with the sorted plugin list.
 */
package oracle.dbtools.migration.workbench.core;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;

import oracle.dbtools.migration.capture.DatabaseProviderRegistry;
import oracle.dbtools.migration.capture.OfflineCaptureWorker;
import oracle.dbtools.migration.capture.offline.OfflineCaptureException;
import oracle.dbtools.migration.capture.offline.OfflineCapturer;
import oracle.dbtools.migration.workbench.core.logging.MigrationLogUtil;
import oracle.dbtools.migration.workbench.core.ui.CaptureDialogTaskUI;
import oracle.dbtools.migration.workbench.core.ui.CaptureRunnerTask;
import oracle.dbtools.migration.workbench.core.ui.ClearRepositoryDialog;
import oracle.dbtools.migration.workbench.core.ui.CreateRepositoryDialog;
import oracle.dbtools.migration.workbench.core.ui.DataMoveDialog;
import oracle.dbtools.migration.workbench.core.ui.DeleteRepositoryDialog;
import oracle.dbtools.migration.workbench.core.ui.OfflineDatamoveDialog;
import oracle.dbtools.migration.workbench.core.ui.OfflineOracleGenerationDialog;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskAdapter;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskDescriptor;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskEvent;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskManager;
import oracle.dbtools.raptor.backgroundTask.ui.ITaskUI;
import oracle.dbtools.raptor.backgroundTask.ui.ITaskViewer;
import oracle.dbtools.raptor.oviewer.OBResourcesArb;
import oracle.dbtools.raptor.ui.URLFileChooser;
import oracle.dbtools.raptor.utils.Connections;
import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.controller.Controller;
import oracle.ide.controller.IdeAction;
import oracle.ide.docking.DockUtil;
import oracle.ide.net.DefaultURLFilter;
import oracle.javatools.dialogs.MessageDialog;

public class WorkbenchController implements Controller {


  /**
   * Size in bytes of the copy buffer in extractScripts; each read moves at most this many bytes.
   */
  private static final int BLOCKSIZE = 2048;


	private static final String GETTING_STARTED_HELPID="migr_quick_steps.htm-CHDIJEBC";

  /**
   * Built lazily by getOfflineCaptureDialog and then reused, so its plugin list is filled only
   * when it is first created.
   */
  private static OfflineCaptureOptionsDialog s_offlineCaptureOptionsDialog = null;

  /**
   * Orders plugins by name, then numerically by major, minor and point version. Numeric parts make
   * "1.10" sort after "1.9" (10 - 9 > 0), where plain string order would put it first.
   */
  private static class PluginComparator implements Comparator<PluginDescriptor> {
    @Override
    public boolean equals(Object obj) {
      // The comparator holds no state, so any two instances count as equal.
      return obj instanceof PluginComparator;
    }

    @Override
    public int compare(PluginDescriptor desc1, PluginDescriptor desc2) {
      int result = desc1.getName().compareTo(desc2.getName());
      if (result != 0)
        return result;
      /* compare version */
      int[] version1 = threeNumbers(desc1.getVersion());
      int[] version2 = threeNumbers(desc2.getVersion());
      result = version1[0] - version2[0];
      if (result != 0)
        return result;
      result = version1[1] - version2[1];
      if (result != 0)
        return result;
      result = version1[2] - version2[2];
      return result;
    }

    /**
     * Splits on a literal dot (the dot is escaped because split takes a regex), and missing parts
     * default to 0. For example "2.5" gives {2, 5, 0}, while "2.x" first sets 2 and then hits
     * NumberFormatException, so the whole result is reset to {1, 0, 0}. A null version is not
     * caught here and raises NullPointerException.
     */
    private int[] threeNumbers(String versionNumber) {
      int ints[] = new int[3];

      try {
        /* expecting major.minor.point */
        String[] numbers = versionNumber.split("\\.");
        ints[0] = Integer.parseInt(numbers[0]);
        if (numbers.length > 1) {
          ints[1] = Integer.parseInt(numbers[1]);
          if (numbers.length > 2)
            ints[2] = Integer.parseInt(numbers[2]);
          else
            ints[2] = 0;
        } else {
          ints[1] = ints[2] = 0;
        }
      } catch (NumberFormatException nbe) {
        /* invalid version -- treat as 1.0.0 */
        ints[0] = 1;
        ints[1] = ints[2] = 0;
      }

      return ints;
    }

  }

  /**
   * Accepts directories so the user can move through folders, plus files whose names end in
   * ".ocp"; the match is case-sensitive.
   */
  private static class PropertiesFileFilter extends FileFilter {
    /*
     * (non-Javadoc)
     *
     * @see javax.swing.filechooser.FileFilter#accept(java.io.File)
     */
    @Override
    public boolean accept(File f) {
      if (f.isDirectory()) {
        return true;
      }

      String name = f.getName();
      return name.endsWith(".ocp");
    }

    /*
     * (non-Javadoc)
     *
     * @see javax.swing.filechooser.FileFilter#getDescription()
     */
    @Override
    public String getDescription() {
      return MigrationAddinArb.getString("OFFLINE_FILECHOOSER_FILTER_DESC");
    }

  }

  /**
   * Resolves the command name for the action's id and compares it against each known name in turn.
   * Every path returns true, including names that match no branch, so the IDE treats each action
   * as handled.
   */
  @Override
  public boolean handleEvent(IdeAction action, Context context) {
    
    
    if (Ide.findCmdName(action.getCommandId()).equals("MigrationProjectNavigator.SHOW_NAVIGATOR")) {
      System.out.println("Fired Navigator view action");
      DockUtil.showDockableWindow(MigrationAddin.getNavigatorWindow());
    } else if(Ide.findCmdName(action.getCommandId()).equals("MigrationDataMove")){
		DataMoveDialog form;
		form = new DataMoveDialog();
		form.setVisible(true);
		return true;
	} else if (Ide.findCmdName(action.getCommandId()).equals("DisconnectMigrationRepository")) {
      String reposConn = MigrationAddin.getRepositoryConnectionName();
      // With no repository connection there is nothing to disconnect, and no message is shown.
      if (reposConn == null)
        return true;
      // The display name is looked up before disconnectRepository runs, so the message names the
      // connection that is about to be closed.
      String message =
          MessageFormat.format(MigrationAddinArb.getString("MIGRATION_DISONNECTED_REPO_MESSAGE"),
              Connections.getDisplayName(reposConn));
      MigrationAddin.disconnectRepository();
      MessageDialog.information(Ide.getMainWindow(), message,
          MigrationAddinArb.getString("MIGRATION_DISONNECTED_DIALOG_TITLE_MESSAGE"), null);

	} else if (Ide.findCmdName(action.getCommandId()).equals("MigrationOfflineDataMove")) {
      OfflineDatamoveDialog odmd = new OfflineDatamoveDialog();
      odmd.launchunknownMenu();
      return true;
    } else if (Ide.findCmdName(action.getCommandId()).equals("GenerateOracleScripts")) {
      OfflineOracleGenerationDialog oogd = new OfflineOracleGenerationDialog();
      oogd.launch();
      return true;
    } else if (Ide.findCmdName(action.getCommandId()).equals("CreateRepository")) {
      CreateRepositoryDialog crd = new CreateRepositoryDialog();
      return true; 
    } else if (Ide.findCmdName(action.getCommandId()).equals("DropRepository")) {
        DeleteRepositoryDialog deldlg = new DeleteRepositoryDialog();
        return true; 
    } else if (Ide.findCmdName(action.getCommandId()).equals("TruncateRepository")) {
        ClearRepositoryDialog cldlg = new ClearRepositoryDialog();
        return true; 
    } else if (Ide.findCmdName(action.getCommandId()).equals("CreateOfflineScripts")) {
      launchOfflineCapture();
    } else if (Ide.findCmdName(action.getCommandId()).equals("ReadOfflineOutput")) {
      processOfflineOutput();
    } else if (Ide.findCmdName(action.getCommandId()).equals("MigrationQuickMigrate")) {
      // The launcher receives the action's context before launch.
      QMLauncher launcher = new QMLauncher();
      launcher.setContext(context);
      launcher.launch();
    }
    return true;
  }


  /**
   * Opens a chooser limited to files with the ocp extension, preselecting the directory remembered
   * from the last successful pick. Returns the chosen file built from the URL's path, or null when
   * the dialog is not approved.
   */
  private File chooseDataDump() {

    URLFileChooser URLDialog = new URLFileChooser();
    // Only offer .ocp files
    URLDialog.clearChooseableURLFilters();
    URLDialog.setSelectionScope(JFileChooser.FILES_ONLY);
    URLDialog.setSelectionMode(0);
    URLDialog.setURLFilter(new DefaultURLFilter(Messages.getString("WorkbenchController.6"),
                                                new String[] { "ocp" }));
    // An empty path in the remembered URL is ignored, so the chooser opens at its default
    // location.
    if (s_selectedURL != null && s_selectedURL.getFile().length() > 0) {
      URLDialog.setSelectedURL(s_selectedURL);
    }

    if (URLDialog.showOpenDialog(Ide.getMainWindow(), OBResourcesArb.getString("DBDOC_SELECT_DIR")) == JFileChooser.APPROVE_OPTION) {
      return new File(URLDialog.getSelectedURL().getFile());
    }

    return null;
  }

  /**
   * Directory of the last .ocp file read. It is static, so it is shared by every controller
   * instance, and it is reset to null when the parent directory cannot be turned into a URL.
   */
  private static URL s_selectedURL;

  /**
   * Runs the read half of offline capture: pick the file, load it as properties, resolve the
   * plugin and its offline capturer, list the databases, then hand off to doOfflineCapture. Each
   * failed check shows its own error dialog and returns.
   */
  private void processOfflineOutput() {
    File file = chooseDataDump();
    // A cancelled chooser or an unreadable file ends the method silently.
    if (file != null && file.canRead()) {
      try {
        URL url = file.getParentFile().toURL();
        s_selectedURL = url;
      } catch (MalformedURLException e1) {
        s_selectedURL = null;
      }

      FileInputStream in = null;
      try {
        in = new FileInputStream(file);
      } catch (FileNotFoundException e) {
        String msg = MigrationAddinArb.format("ERR_FILE_MISSING", file.getName());
        MessageDialog.error(Ide.getMainWindow(), msg,
            MigrationAddinArb.getString("TITLE_FILE_MISSING"), "help_file_missing");
        return;
      }

      Properties props = new Properties();
      try {
        props.load(in);

        // The .ocp file must name its plugin under this key; a missing value or one of only
        // whitespace is reported as an invalid format.
        final String pluginId = props.getProperty("OfflinePluginIdentifier");
        if (pluginId == null || pluginId.trim().length() == 0) {
          String msg = MigrationAddinArb.format("ERR_FILE_INVALID_FORMAT", file.getName());
          MessageDialog.error(Ide.getMainWindow(), msg,
              MigrationAddinArb.getString("TITLE_INVALID_FILE"), "help_invalid_ocp_format");
          return;
        }

        MigrationPlugin plugin = MigrationAddin.findPlugin(pluginId);
        if (plugin == null) {
          MessageDialog.error(Ide.getMainWindow(), MigrationAddinArb
              .getString("MSG_PLUGIN_NO_LONGER_AVAILABLE"), MigrationAddinArb
              .getString("TITLE_MISSING_OR_INVALID_PLUGIN"), "help_migr_plugin_unavailable");
          return;
        }

        OfflineCapturer capturer = plugin.getOfflineCapturer();
        if (capturer == null) {
          MessageDialog.error(Ide.getMainWindow(), MigrationAddinArb
              .getString("ERR_OFFLINE_NOT_SUPPORTED"), MigrationAddinArb
              .getString("TITLE_OFFLINE_NOT_SUPPORTED"), "help_offline_unsupported");
          return;
        }
        // every database the files hold, as the command line's capture takes them without -dblist
        ArrayList<String> databases = new ArrayList<String>(DatabaseProviderRegistry.getAvailableDBListOffline(plugin.getPlatformName(), file.getPath()));
        capturer.setSelectedDatabaseList(databases);
        // files holding no database (or none beside the .ocp) leave nothing to capture: logged as the capture logs it, and said
        if (databases.isEmpty()) {
          Logger.getLogger(MigrationLogUtil.MIGRATIONLOG).log(Level.INFO, "Capture.NO_VALID_CATALOGS"); //$NON-NLS-1$
          // This IOException is caught by the handler below, so the user sees the
          // READ_OFFLINE_OUTPUT_FAILED dialog carrying the bundle's text as its reason.
          throw new IOException(java.util.ResourceBundle.getBundle(MigrationLogUtil.MIGRATIONLOG).getString("Capture.NO_VALID_CATALOGS")); //$NON-NLS-1$
        }
        // The plugin's platform mask is passed on as the capture options of the background task.
        doOfflineCapture(plugin, file, capturer, props, pluginId, plugin.getPlatformMask());
      } catch (IOException e) {
        String msg = MigrationAddinArb.format("READ_OFFLINE_OUTPUT_FAILED", file.getName(), e.getMessage());
        
        MessageDialog.error(Ide.getMainWindow(), msg, MigrationAddinArb.getString("TITLE_READ_OFFLINE_OUTPUT_FAILED"),
            "file_read_offline_output_failed");
      } finally {
        try {
          in.close();
        } catch (IOException ignored) {
        }
      }
    }
  }

  /**
   * Initializes the capture from the .ocp file's directory and properties, with a storer that
   * writes into the repository. It then wraps a worker in a background task and registers it with
   * the task manager. Failures during this setup are logged and shown here; failures after the
   * task is queued go through the taskFailed listener.
   */
  private void doOfflineCapture(MigrationPlugin plugin, final File file, OfflineCapturer capturer, Properties props, String pluginId, int captureOptions) {
    Logger logger = Logger.getLogger("oracle.dbtools.migration.workbench.core.MigrationLogResourceBundle");
    // the captured model is stored in the repository: without one open the user is told to connect first, as an online capture does
    if (MigrationAddin.getPersistenceManager() == null) {
      MessageDialog.error(Ide.getMainWindow(), MigrationAddinArb.getString("MSG_CANNOT_CAPTURE"),
          MigrationAddinArb.getString("TITLE_CANNOT_CAPTURE"), "help_must_connect_before_capture");
      return;
    }
    try {
      String captureId = capturer.captureInitialize(file.getParent(), props, new BasicMigrationStorer(MigrationAddin.getPersistenceManager()));
      // A null id is turned into an OfflineCaptureException so that it reaches the catch below and
      // is reported like any other setup failure.
      if (captureId == null)
        throw new OfflineCaptureException(new NullPointerException());
  
      // A worker supplied by the plugin is preferred; when there is none, the generic worker is
      // built from the same three arguments.
      OfflineCaptureWorker worker = plugin.getOfflineCaptureWorker(capturer, captureId, pluginId);
  
      if (worker == null) {
        worker = new OfflineCaptureWorker(capturer, captureId, pluginId);
      }
  
      CaptureRunnerTask mTask = new CaptureRunnerTask(worker, captureOptions);
      // a failed capture is said, as a failed background task of the workbench is, and the model it began is dropped
      final OfflineCaptureWorker capture = worker;
      mTask.getDescriptor().addListener(new RaptorTaskAdapter() {
        @Override
        public void taskFailed(RaptorTaskEvent event) {
          try {
            // The captured connection is null when the capture failed before storing anything.
            // Errors while deleting it are only logged, so the failure message below is still
            // shown.
            if (capture.getCapturedConnection() != null) {
              capture.getCapturedConnection().delete(MigrationAddin.getPersistenceManager());
            }
          } catch (Exception e) {
            Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getMessage(), e);
          }
          final Throwable t = event.getThrowable();
          // The dialog is posted to the Swing event thread. Its reason is the throwable's message,
          // or String.valueOf(t) when that message is null, which gives "null" when there is no
          // throwable at all.
          SwingUtilities.invokeLater(() -> MessageDialog.error(Ide.getMainWindow(), MigrationAddinArb.format("READ_OFFLINE_OUTPUT_FAILED",
              file.getName(), t == null || t.getMessage() == null ? String.valueOf(t) : t.getMessage()), MigrationAddinArb.getString("TITLE_READ_OFFLINE_OUTPUT_FAILED"), null));
        }
      });
  
      // The worker reports its progress as action events to this dialog UI.
      final CaptureDialogTaskUI migrationTaskUI = new CaptureDialogTaskUI(mTask.getDescriptor());
      worker.addActionListener(migrationTaskUI);
      RaptorTaskManager.getInstance().addTask(mTask,
          Collections.singletonList(new ITaskViewer() {
            public ITaskUI getTaskUI(RaptorTaskDescriptor d) {
              return migrationTaskUI;
            }
  
            public ITaskUI createTaskUI(RaptorTaskDescriptor d) {
              return getTaskUI(d);
            }
  
            public void taskCancelRequested(RaptorTaskDescriptor d) {
            }
  
            public void taskPauseRequested(RaptorTaskDescriptor d) {
            }
  
            public void addTaskUI(ITaskUI p) {
            }
  
            public void removeTaskUI(ITaskUI p) {
            }
          }));
    } catch (Exception e) {
      // The failure goes to the migration log and to the class logger, which records the top stack
      // frame, before the user is told.
      MigrationLogUtil.logThrowable(e.getMessage(), Messages.getString("CaptureInitiator.2"), e);
      Logger.getLogger(getClass().getName()).log(Level.WARNING,
          e.getStackTrace()[0].toString(), e);
      MessageDialog.error(Ide.getMainWindow(), MigrationAddinArb.format("READ_OFFLINE_OUTPUT_FAILED", file.getName(), e.getMessage()),
          MigrationAddinArb.getString("TITLE_READ_OFFLINE_OUTPUT_FAILED"), "file_read_offline_output_failed");
    }
    
  }


  /*
   * (non-Javadoc)
   *
   * @see oracle.ide.controller.Controller#update(oracle.ide.controller.IdeAction,
   * oracle.ide.Context)
   */
  @Override
  public boolean update(IdeAction action, Context context) {
    // Returns true for every action without changing its state.
    return true;
  }

  /**
   * Runs the script half of offline capture. isCancelled is checked as soon as show returns, and
   * the plugin chosen in the dialog then decides where the scripts come from. The names of the
   * written files are listed in an information dialog, and the first name is also set into the
   * controller message.
   */
  private void launchOfflineCapture() {

    MigrationPlugin plugin = null;

    OfflineCaptureOptionsDialog captureDialog = getOfflineCaptureDialog();
    captureDialog.show();
    if (captureDialog.isCancelled())
      return;

    Logger logger = Logger.getLogger("oracle.dbtools.migration.workbench.core.MigrationLogResourceBundle");

    plugin = captureDialog.getPluginChoice();
    if (plugin == null) {
      MessageDialog.error(Ide.getMainWindow(), MigrationAddinArb.getString("MSG_PLUGIN_NO_LONGER_AVAILABLE"),
          MigrationAddinArb.getString("OFFLINE_SCRIPT_GENERATION_TITLE"), null);
      return;
    }
    OfflineCapturer capturer = plugin.getOfflineCapturer();
    try {
      // The script choice made in the dialog selects which bundled resources, if any, the capturer
      // offers; an empty or null result falls back to generateScripts.
      String[] scriptFiles = capturer.getScriptFiles(captureDialog.getOutputScriptChoice());
      String[] fileNames;
      if (scriptFiles != null && scriptFiles.length > 0) {
        fileNames =
            extractScripts(scriptFiles, capturer.getClass(), captureDialog.getOutputDir());
      } else {
        fileNames =
            capturer.generateScripts(captureDialog.getOutputDir(),
                captureDialog.getOutputScriptChoice());
      }
      
        
      // A null result from generateScripts is reported with a separate information message instead
      // of a list of files.
      if(fileNames != null)
      {
    	  StringBuffer msgBuilder = new StringBuffer();
          msgBuilder.append(MigrationAddinArb.getString("OFFLINE_SCRIPT_GENERATION_INFO"));
          for (String fileName : fileNames) {
            msgBuilder.append('\n').append(fileName);
          }
          msgBuilder.append('\n').append(
              MigrationAddinArb.format("OFFLINE_SCRIPT_GENERATION_CONTROLLER", fileNames[0]));
          MessageDialog.information(Ide.getMainWindow(), msgBuilder.toString(),
              MigrationAddinArb.getString("OFFLINE_SCRIPT_GENERATION_TITLE"), "help_scripts_generated");

      }
      else
        MessageDialog.information(Ide.getMainWindow(), Messages.getString("WorkbenchController.7"),
            MigrationAddinArb.getString("OFFLINE_SCRIPT_GENERATION_TITLE"), "help_scripts_generated");
      
      
    } catch (OfflineCaptureException e) {
      // The message is logged at SEVERE, and the dialog falls back to the exception's toString
      // when the localized message is null.
      logger.log(Level.SEVERE, e.getLocalizedMessage());
      MessageDialog.error(Ide.getMainWindow(), e.getLocalizedMessage() == null ? String.valueOf(e) : e.getLocalizedMessage(),
          MigrationAddinArb.getString("OFFLINE_SCRIPT_GENERATION_TITLE"), null);
    }
  }

  /**
   * Resolves each resource name through Class.getResourceAsStream, so relative names are looked up
   * in the capturer class's package and names starting with "/" from the classpath root. Each
   * resource is copied in BLOCKSIZE chunks to outputDir plus the last path segment, overwriting
   * any existing file. For "/scripts/run.sh", split gives {"", "scripts", "run.sh"}, so "run.sh"
   * is written and returned. The first failure aborts the loop, and files already written stay on
   * disk.
   */
  private String[] extractScripts(String[] scriptFiles, Class capturerClass, String outputDir) throws OfflineCaptureException {
    if (scriptFiles == null || scriptFiles.length == 0)
      throw new IllegalArgumentException(Messages.getString("WorkbenchController.7"));

    ArrayList<String> extractedFiles = new ArrayList<String>();
    byte buffer[] = new byte[BLOCKSIZE];
    FileOutputStream out = null;
    BufferedInputStream in = null;
    for (String resourceName : scriptFiles) {
      if (resourceName == null)
        throw new OfflineCaptureException(new NullPointerException());
      InputStream rin = capturerClass.getResourceAsStream(resourceName);
      in = new BufferedInputStream(rin);
      if (rin == null)
        throw new OfflineCaptureException(new FileNotFoundException(resourceName));
      String[] splits = resourceName.split("/");
      if (splits == null)
        throw new OfflineCaptureException(new IllegalArgumentException(resourceName));
      String newFileName = outputDir + File.separator + splits[splits.length - 1];
      try {
        out = new FileOutputStream(newFileName);
        int len = in.read(buffer);
        while (len != -1) {
          out.write(buffer, 0, len);
          len = in.read(buffer);
        }
        out.close();
        in.close();
        extractedFiles.add(splits[splits.length - 1]);
      } catch (FileNotFoundException e) {
        throw new OfflineCaptureException(e);
      } catch (IOException e) {
        throw new OfflineCaptureException(e);
      } finally {
        if (out != null) {
          try {
            out.close();
          } catch (IOException ignored) {
          }
        }

        try {
          in.close();
        } catch (IOException ignored) {
        }
      }
    }
    return extractedFiles.toArray(new String[extractedFiles.size()]);
  }

  /**
   * Creates the dialog on the first call only. Plugins are added in PluginComparator order, and
   * any descriptor named "MSAccess" or not available offline is left out.
   */
  private static OfflineCaptureOptionsDialog getOfflineCaptureDialog() {
    if (s_offlineCaptureOptionsDialog == null) {
      s_offlineCaptureOptionsDialog = new OfflineCaptureOptionsDialog(Ide.getMainWindow());
      Collection coll = MigrationAddin.getPlugins().values();
      PluginDescriptor[] descriptors = (PluginDescriptor[])coll.toArray(new PluginDescriptor[coll.size()]);
      Arrays.sort(descriptors, new PluginComparator());
      for (PluginDescriptor desc : descriptors)
        if (!desc.getName().equals("MSAccess") && desc.isOfflineAvailable())
          s_offlineCaptureOptionsDialog.addPlugin(desc);

    }
    return s_offlineCaptureOptionsDialog;
  }

}
