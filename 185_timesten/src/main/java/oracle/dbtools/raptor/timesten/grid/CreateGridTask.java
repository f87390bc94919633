/*
 * Creates a TimesTen grid on a background Swing worker, taking every setting from the wizard's
 * TraversableContext and running each remote step through one GridCommandExecutor. doInBackground
 * calls createGrid, which may create directories, copy and unpack the installable, read remote
 * system info, create the management instance, upload a JSON grid description, and run the Perl
 * create, add-hosts and apply steps before reading the model back. The finished GridObject is then
 * added to the navigator root. Progress reaches the CustomProgressMonitor through "message",
 * "progress" and "error" property changes. createGrid sets the executor, file path and remove-flag
 * fields that the finally block uses to delete uploaded files, and installerParentDir must be set
 * before getCreateGridStr reads it.
 */
package oracle.dbtools.raptor.timesten.grid;

import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.json.Json;
import javax.json.JsonArrayBuilder;
import javax.json.JsonException;
import javax.json.JsonObject;
import javax.json.JsonObjectBuilder;
import javax.json.JsonWriter;
import javax.swing.SwingWorker;

import oracle.dbtools.raptor.timesten.Messages;
import oracle.dbtools.raptor.timesten.grid.navigator.TTGridRootNode;
import oracle.dbtools.raptor.timesten.grid.object.GridCommandException;
import oracle.dbtools.raptor.timesten.grid.object.GridObject;
import oracle.ide.Ide;
import oracle.ide.panels.TraversableContext;

public class CreateGridTask extends SwingWorker<Void, Void> {

  /**
   * Registered as a property change listener in the constructor, so every firePropertyChange call
   * here updates it; it cannot be cancelled.
   */
  private CustomProgressMonitor _progressMonitor;
  private TraversableContext dataContext;
  /**
   * Top-level directory found inside the installable archive, or null when no installable was
   * unpacked; later paths and the JSON description add it only when it is not null.
   */
  private String installerParentDir;
  private TTGridOutputStream oStream;
  /**
   * Set to true only after the membership config file has been copied to the management host, so
   * only copied files are deleted.
   */
  private boolean removeMemConfig;
  /**
   * Set to true only after the create-grid JSON file has been uploaded.
   */
  private boolean removeCGFile;
  private String memConfig;
  private String cgFileName;
  /**
   * Holds the executor built in createGrid so the finally block in doInBackground can still reach
   * the remote host after a failure.
   */
  private GridCommandExecutor gridExecutor;
  /**
   * Text searched for in the archive listing to accept the installable as valid.
   */
  private static final String TT_INSTANCE_CREATE = "ttInstanceCreate";
  
  static Logger logger = Logger.getLogger(CreateGridTask.class.getName());
  
  public CreateGridTask(TraversableContext dataContext) {
    this.dataContext = dataContext;
    // Receives the output of the Perl script commands; closed in doInBackground's finally block.
    this.oStream = new TTGridOutputStream(this);
    
    _progressMonitor = new CustomProgressMonitor(Ide.getMainWindow(), Messages.getString("TimesTenGrid.createGrid"),
                                                 Messages.getString("TimesTenGrid.creatingTTGrid"), null);
    _progressMonitor.setSwingWorker(this);
    _progressMonitor.setCancellable(false);
    addPropertyChangeListener(_progressMonitor);   
  }
  
  @Override
  protected Void doInBackground() throws Exception {
    GridObject ttGrid = null;
    try {
      // Each failure path calls cancel(true), so done() sees isCancelled() and shows the failure
      // text. Only GridCommandException also fires an "error" event; FromPerlException and
      // IOException are only logged.
      _progressMonitor.start();
      ttGrid = createGrid();
      addGridNode(ttGrid);
    } catch (GridCommandException ge) {
      firePropertyChange("error", null, ge.getMessage());
      logger.log(Level.SEVERE, ge.getMessage());
      cancel(true);
    } catch (Common.FromPerlException fpe) {
      logger.log(Level.SEVERE, fpe.getMessage());
      cancel(true);
    } catch (IOException e) {
      logger.log(Level.SEVERE, e.getMessage());
      cancel(true);
    } finally {
      oStream.close();
      // Temporary files are deleted whenever the executor that reaches the remote host was
      // created, even if grid creation did not complete.
      if (gridExecutor != null && (removeMemConfig || removeCGFile)) {
        try {
          GridCommand command = GridCommand.PERL_DELETE_FILES;
          // When both files were uploaded, one delete command gets both paths; otherwise it gets
          // just the one that was uploaded.
          if (removeMemConfig && removeCGFile) {
            command.prepareCommand(memConfig, cgFileName);     
          } else {
            command.prepareCommand(removeMemConfig ? memConfig : cgFileName);
          }
          // A failure here is only logged as a warning, so it never replaces the exception that
          // ended grid creation.
          gridExecutor.executePerlScriptCommand(command, null);
          logger.info("Temporary files used for grid creation were deleted");
        } catch (GridCommandException ge) {
          logger.warning(ge.getMessage());
        }
      }
    }
    
    return null;
  }
  
  @Override
  protected void done() {
    // Acts only on cancellation; on success createGrid has already sent the completion message and
    // a progress of 100.
    if (isCancelled()) {
      firePropertyChange("message", null, Messages.getString("TimesTenGrid.unsuccessfulGridCreation"));
      _progressMonitor.finish();
      _progressMonitor.updateMessage(Messages.getString("TimesTenGrid.unsuccessfulGridCreation"));
    }
  }
  
  private GridObject createGrid() throws GridCommandException, Common.FromPerlException, IOException {
    //Get all data needed to create the grid.
    String gridName = (String) dataContext.get("GRID_NAME");
    String msService = (String) dataContext.get("MEM_SERVICE");
    memConfig = (String) dataContext.get("MEM_CONFIG");
    String mgmtInstance = (String) dataContext.get("NAME");
    String mgmtHostname = (String) dataContext.get("HOSTNAME");
    String instLocation = (String) dataContext.get("INSTANCE_LOCATION");
    String installLocation = (String) dataContext.get("INSTALLATION_LOCATION");
    String user = (String) dataContext.get("INSTANCE_ADMIN");
    char [] pwd = (char[]) dataContext.get("PWD");
    String sshKeyFile = (String) dataContext.get("SSH_KEY_FILE");
    // These unboxing casts throw NullPointerException if a key is absent; only DSG and TT_GROUP
    // are read as optional.
    boolean savePwd = (Boolean) dataContext.get("SAVE_PWD");
    int mgmtDaemonPort = (Integer) dataContext.get("DAEMON_PORT");
    int mgmtCSPort = (Integer) dataContext.get("CS_PORT");
    int k = (Integer) dataContext.get("K_SAFETY");
    boolean localPath = (Boolean) dataContext.get("LOCAL_PATH");
    String installable = (String) dataContext.get("SW_LOCATION");
    List<DataInstancesPanel.Host>  hosts = (List<DataInstancesPanel.Host>) dataContext.get("HOSTS");
    boolean isLocalHost = (Boolean) dataContext.get("IS_LOCAL_HOST");
    boolean apply = (Boolean) dataContext.get("APPLY");
    
    String intAddress = (String) dataContext.get("INTADDRESS");
    String extAddress = (String) dataContext.get("EXTADDRESS");
    
    // Data space group defaults to 1 when the context has no DSG entry.
    int dsg = 1;
    if (dataContext.contains("DSG")) {
      dsg = (Integer) dataContext.get("DSG");
    }
    
    String group = null;
    if (dataContext.contains("TT_GROUP")) {
      group = (String) dataContext.get("TT_GROUP");
    }
    
    File f = null;
    // 1 when the installable is a local file or a remote path accepted by validTTSWFile; with 0 no
    // copy or unpack runs and installerParentDir stays null.
    int installableProvided = 0;
    String remoteInstallable = installable;
    // Archive type is chosen by extension, ignoring case: "TT.ZIP" selects the zip commands and
    // anything else the tar commands.
    boolean zipInstallable = installable.toLowerCase().endsWith(".zip");
    
    if (localPath) {
      f = new File(installable);
      installableProvided = 1; //is local or is remote but valid
    } else if (Common.validTTSWFile(installable)) {
      installableProvided = 1;
    }
    
    // The executor connects through the external address; every later remote step, including the
    // cleanup, goes through it.
    GridCommandExecutor executor = GridCommandExecutor.getNewInstance(extAddress, instLocation, user, pwd, sshKeyFile);
    gridExecutor = executor;
    //set the progress monitor with the ssh session
    _progressMonitor.setGridCommandExecutor(executor);
    
    GridObject newGrid = new GridObject(gridName, executor);
    newGrid.setSavePassword(savePwd);
    
    @SuppressWarnings("unchecked")
    List<String> dirs = (List<String>) dataContext.get("DIRS_TO_CREATE");
    
    // Each entry has the form "host:dir"; grouping sends one command per host with space-separated
    // dirs, e.g. "/a /b " for h1.
    if (!dirs.isEmpty()) {
      HashMap<String, List<String>> map = getDirsPerHost(dirs);
      for (String host : map.keySet()) {
        firePropertyChange("message", null, MessageFormat.format(Messages.getString("TimesTenGrid.creatingDirs"), host));
        StringBuilder allDirs = new StringBuilder();
        for (String dir : map.get(host)) {
          allDirs.append(dir);
          allDirs.append(" ");
        }
        GridCommand command = GridCommand.CREATE_REMOTE_DIR_NO_GRID;
        command.prepareCommand(host, allDirs.toString());    
        try {
          executor.executeSimpleCommand(command);
        } catch (GridCommandException e) {
          throw new GridCommandException("Error while creating " + allDirs, e);
        }
      }
    }
    
    // Uses the install location when an installable is provided, otherwise the installable path
    // itself.
    String separator = getFileSeparatorFromLocation(installableProvided == 1 ? installLocation : installable);
    
    if (installableProvided == 1) {
      GridCommand command;

      // The archive is copied only when it is a local file and the target is not the local host;
      // after that it is referred to by its bare name inside installLocation.
      if (localPath && !isLocalHost) {
        firePropertyChange("message", null, MessageFormat.format(Messages.getString("TimesTenGrid.copyingTTGridSW"), mgmtHostname));
        executor.executeSCP(f, installLocation);
        remoteInstallable = f.getName();
        command = zipInstallable ? GridCommand.CDPARENTDIR_ZIP_SW : GridCommand.CDPARENTDIR_TAR_SW;
        command.prepareCommand(installLocation, remoteInstallable);
      } else {
        command = zipInstallable ? GridCommand.PARENTDIR_ZIP_SW : GridCommand.PARENTDIR_TAR_SW;
        command.prepareCommand(remoteInstallable);
      }
      
      // The output is expected to contain a path inside the archive that ends at the
      // instance-creation tool.
      installerParentDir = executor.executeSimpleCommandGetOutput(command);
      
      // For zip listings the last whitespace-separated token is kept, e.g. "100 x
      // ./tt22/bin/ttInstanceCreate" becomes "./tt22/bin/ttInstanceCreate".
      if (zipInstallable) {
        String [] pd = installerParentDir.split("\\s+");
        if (pd.length > 0)
          installerParentDir = pd[pd.length - 1];
      }
      if (installerParentDir.contains(TT_INSTANCE_CREATE)) {
        // Takes the first directory after a leading "." and separator:
        // "./tt22/bin/ttInstanceCreate" with "/" gives "tt22"; with no match, the text before the
        // first separator is used, so "tt22/bin/ttInstanceCreate" also gives "tt22".
        Pattern p = Pattern.compile("\\." + separator + "(.*?)" + separator);
        Matcher m = p.matcher(installerParentDir);
        if (m.find()) {
          installerParentDir = m.group(1);
        } else {
          installerParentDir = installerParentDir.substring(0, installerParentDir.indexOf(separator));
        }
      } else {

        // When the listing lacks the tool, the archive is deleted only if this task copied it, and
        // then creation stops with an invalid-installable error.
        if (localPath && !isLocalHost) {
          command = GridCommand.CDREMOVE_FILE;
          command.prepareCommand(installLocation, remoteInstallable);

          firePropertyChange("message", null, Messages.getString("TimesTenGrid.deletingTTGridSW"));
          executor.executeSimpleCommand(command);
        }
        installerParentDir = null;
        throw new GridCommandException(MessageFormat.format(Messages.getString("TimesTenGrid.invalidInstallable"), remoteInstallable));
      }
    
      firePropertyChange("message", null, Messages.getString("TimesTenGrid.uncompressingTTGridSW"));
      command = zipInstallable ? GridCommand.UNCOMPRESS_ZIP_SW : GridCommand.UNCOMPRESS_TAR_SW;
      command.prepareCommand(installLocation, remoteInstallable);
      
      executor.executeSimpleCommand(command);
    }
    
    GridCommand command = GridCommand.PERL_GET_SYSTEM_INFO_NG;
    // Runs Perl from the installation's PERL/bin, e.g. "/opt" + "/" + "tt22/" + "PERL/bin/" when
    // an archive was unpacked.
    command.prepareCommand(installLocation + separator + (installerParentDir != null ? (installerParentDir + separator) : "") + "PERL" + separator + "bin" + separator);
    executor.executeSimpleCommand(command);
    
    // Output is semicolon-separated: OS, OS version, home directory and file separator;
    // "Linux;7;/home/u;/" gives mgmtUserDir "/home/u/".
    String [] info = executor.getSSHChannel().getLastCommandOutput().split(";");
    
    String mgmtOs = info[0];
    String mgmtOsVer = info[1];
    String mgmtUserDir = info[2] + info[3];// home dir with file separator
    String mgmtDirSeparator = info[3];
    
    if (group != null) {
      firePropertyChange("message", null, MessageFormat.format(Messages.getString("TimesTenGrid.changingGroupTTInstall"), group));
      command = GridCommand.CHANGE_DIR_GROUP;
      command.prepareCommand(group, installLocation + (installerParentDir != null ? (mgmtDirSeparator + installerParentDir) : ""));
      executor.executeSimpleCommand(command);
    }
    
    // Relative path to the installation's bin directory, e.g. "tt22/bin/" with a parent dir or
    // "bin/" without.
    String ttInstCreate = "bin" + mgmtDirSeparator;
    if (installerParentDir != null) {
      ttInstCreate = installerParentDir + mgmtDirSeparator + ttInstCreate;
    }
    
    //First add management instance
    firePropertyChange("message", null, MessageFormat.format(Messages.getString("TimesTenGrid.addingMgmtInstance"), mgmtInstance, mgmtHostname));
    command = GridCommand.TT_INSTANCE_CREATE;
    command.prepareCommand(installLocation + mgmtDirSeparator + ttInstCreate, (String)dataContext.get("INSTANCE_LOCATION"), mgmtInstance, String.valueOf(mgmtDaemonPort), String.valueOf(mgmtCSPort));
    executor.executeSimpleCommand(command);
    
    //Update information for the management instance/host.
    executor.getSSHChannel().setInstanceHome( instLocation + mgmtDirSeparator + mgmtInstance);
    executor.getWorkingHost().setInstanceHome( instLocation + mgmtDirSeparator + mgmtInstance);
    executor.getWorkingHost().updateSystemInfo(mgmtOs, mgmtOsVer, mgmtUserDir, mgmtDirSeparator);
    
    newGrid.setName(gridName);

    // The membership config is copied only when it names a file and the target is remote;
    // memConfig then holds the remote path that goes into the JSON.
    if (Common.isAFile(memConfig) && !isLocalHost) {
      firePropertyChange("message", null, MessageFormat.format(Messages.getString("TimesTenGrid.copyingMemConfig"), mgmtHostname));
      File f1 = new File(memConfig);
      executor.executeSCP(f1, mgmtUserDir);
      memConfig = mgmtUserDir + f1.getName();
      removeMemConfig = true;
    }

    String str = getCreateGridStr( gridName, k, intAddress, extAddress, mgmtHostname, dsg, installLocation,  mgmtInstance, msService,  memConfig, hosts);

    // The name ends with the current time in milliseconds.
    cgFileName = getCreateGridFileName();
    firePropertyChange("message", null, MessageFormat.format(Messages.getString("TimesTenGrid.copyingCGFile"), mgmtHostname));
    // Uploads the JSON text as a file in the remote home directory; cgFileName then becomes the
    // full remote path used by the Perl steps and by the cleanup.
    executor.executeSCP(str, mgmtUserDir, cgFileName);
    cgFileName = mgmtUserDir + cgFileName;
    removeCGFile = true;
    
    
    firePropertyChange("message", null, MessageFormat.format(Messages.getString("TimesTenGrid.creatingGrid"), gridName));
    GridCommand command1 = GridCommand.PERL_CREATE_GRID;
    command1.prepareCommand(cgFileName);
    try {
      executor.executePerlScriptCommand(command1, oStream); 
    } catch (GridCommandException e) {
      // A GridCommandException without a cause becomes FromPerlException, which doInBackground
      // logs without firing "error"; one with a cause is rethrown unchanged.
      if (e.getCause() == null) {
        throw new Common.FromPerlException(e.getMessage());
      } else {
        throw e;
      }
    }

    // Hosts are added only when the list is not empty; the extra message appears only for more
    // than one host.
    if (hosts.size() > 0) {
      if (hosts.size() > 1) {
        firePropertyChange("message", null, Messages.getString("TimesTenGrid.addingHosts"));
      }
      command1 = GridCommand.PERL_ADD_HOSTS;
      command1.prepareCommand(cgFileName);
      try {
        executor.executePerlScriptCommand(command1, oStream); 
      } catch (GridCommandException e) {
        // The grid already exists at this point, so the partial model is read back and added to
        // the navigator before the original error is rethrown; a failure to read it is only
        // logged.
        try {
          populateGrid(newGrid);
          addGridNode(newGrid);
        } catch (GridCommandException ge) {
          logger.log(Level.SEVERE, "While populating grid when trying to add hosts: " + ge.getMessage());
        }
        if (e.getCause() == null) {
          throw new Common.FromPerlException(e.getMessage());
        } else {
          throw e;
        }
      }      
    }

    if (apply) {
      command1 = GridCommand.PERL_APPLY_MODEL;
      // Apply takes an empty argument.
      command1.prepareCommand("");
      try {
        executor.executePerlScriptCommand(command1, oStream);   
      } catch (GridCommandException e) {
        try {
          populateGrid(newGrid);
          addGridNode(newGrid);
        } catch (GridCommandException ge) {
          logger.log(Level.SEVERE, "While populating grid when trying to apply model: " + ge.getMessage());
        }
        if (e.getCause() == null) {
          throw new Common.FromPerlException(e.getMessage());
        } else {
          throw e;
        }
      }
    }
    
    firePropertyChange("message", null, Messages.getString("TimesTenGrid.retrievingGridModel"));
    // Reads the final model; doInBackground then adds the grid node, which addGridNode skips if a
    // failure path already added a grid with that name.
    populateGrid(newGrid);
    firePropertyChange("message", null, Messages.getString("TimesTenGrid.gridCreated"));
    firePropertyChange("progress", null, 100);
    
    return newGrid;
  }
  
  /**
   * Splits each entry on ":" and keeps the first two parts: "h1:/a", "h1:/a", "h1:/b" give h1 ->
   * [/a, /b], because repeated dirs for a host are dropped.
   */
  private HashMap<String, List<String>> getDirsPerHost(List<String> dirs) {
    HashMap<String, List<String>> dirsPerHost = new HashMap<String, List<String>>();

    for (String dirPerHost : dirs) {

      String value[] = dirPerHost.split(":");

      if (dirsPerHost.containsKey(value[0])) {
        List<String> values = dirsPerHost.get(value[0]);
        if (!values.contains(value[1])) {
          values.add(value[1]);
        }
      } else {
        List<String> values = new ArrayList<String>();
        values.add(value[1]);
        dirsPerHost.put(value[0], values);
      }
    }

    return dirsPerHost;
  }
  
  /*
   * Populate the grid with model information.
   */
  private void populateGrid(GridObject ttGrid) throws GridCommandException {

    try {
      GridCommand command = GridCommand.EXPORT_MODEL;
      // The model is exported as JSON; JsonException is turned into GridCommandException below.
      JsonObject object = ttGrid.getExecutor().executeCommandGetJson(command, true);
      ttGrid.setGridComponents(object, true);
      ttGrid.setCurrentModel(object);
      // Compares the stored current model with the grid components just set.
      ttGrid.getGridCurrentModel().diff(ttGrid);
    } catch (JsonException jsone) {
      throw new GridCommandException(Messages.getString("TimesTenGrid.readModelError") + " " + jsone.getMessage());
    }
  }
  
  private void addGridNode(GridObject grid) {
    // A null grid, left when createGrid threw, is ignored, as is a grid whose name is already
    // under the root node.
    if (grid != null && TTGridRootNode.getInstance().getGrid(grid.getName()) == null) {
      TTGridRootNode.getInstance().addGrid(grid);
    }
  }
  
  private String getCreateGridFileName() {
    return "createTTGrid_" + System.currentTimeMillis();
  }
  
  /**
   * Builds the JSON grid description with Json builders: grid settings, then one entry per host
   * with its installations and instances.
   */
  private String getCreateGridStr(String gridName, int k, String intAddress, String extAddress, String mgmtHostname, int dsg, String installLocation, String mgmtInstance, String msservice, String memConfig,  List<DataInstancesPanel.Host> hosts) {
    StringWriter stWriter = new StringWriter();
    JsonWriter writer = Json.createWriter(stWriter);
    JsonObjectBuilder ogridBuilder = Json.createObjectBuilder();
    ogridBuilder.add("gridName", gridName);
    ogridBuilder.add("k", k);
    ogridBuilder.add("hostName", mgmtHostname);
    ogridBuilder.add("dataSpaceGroup", dsg);
    ogridBuilder.add("installationLocation", installLocation);
    ogridBuilder.add("instanceName", mgmtInstance);
    ogridBuilder.add("membershipService", msservice);
    ogridBuilder.add("membershipConfig", memConfig);
    ogridBuilder.add("internalAddress", intAddress);
    ogridBuilder.add("externalAddress", extAddress);
    // The management port is read from the context here rather than passed in; a missing value
    // fails on unboxing.
    ogridBuilder.add("mgmtPort", (Integer)dataContext.get("MANAGEMENT_PORT"));
    
    JsonArrayBuilder hostsArray = Json.createArrayBuilder();
    
    for (DataInstancesPanel.Host host : hosts) {
      
      boolean isMgmtHost = false;
      
      if (host.getName().equals(mgmtHostname)) {
        isMgmtHost = true;
      }
      
      JsonObjectBuilder hostBuilder = Json.createObjectBuilder();
      hostBuilder.add("type", "host");
      hostBuilder.add("name", host.getName());
      hostBuilder.add("internalAddress", host.getInternalAddress());
      hostBuilder.add("externalAddress", host.getExternalAddress());
      hostBuilder.add("dataSpaceGroup", host.getDSG());
      
      JsonArrayBuilder instanceArray = Json.createArrayBuilder();
      
      JsonArrayBuilder installations = Json.createArrayBuilder();
      // Installations are numbered per host. On the management host "installation1" is reserved
      // for installLocation and is not listed again, so numbering starts at 2.
      int instNum = 1;
      //If the installation is on the same mgmt node don't include it again.
      Map<String, String> map = new HashMap<String, String>();
      if (isMgmtHost) {
        instNum = 2;
        map.put(installLocation, "installation1");
      }
      for (DataInstancesPanel.Instance instance : host.getInstances()) {
        JsonObjectBuilder instBuilder = Json.createObjectBuilder();
        instBuilder.add("type", "instance");
        instBuilder.add("name", instance.getName());
        instBuilder.add("location", instance.getLocation());
        instBuilder.add("daemonPort", instance.getDaemonPort());
        instBuilder.add("csPort", instance.getCSPort());
        
        //Add the installation
        if (!map.containsKey(instance.getInstallLocation())) {
          String inst = "installation" + instNum++;
          JsonObjectBuilder installation = Json.createObjectBuilder();
          installation.add("type", "installation");
          installation.add("name", inst);
          
          String location = instance.getInstallLocation();
          // The archive's parent dir is appended with "/" only for the management host or a host
          // whose internal and external addresses both match the grid's.
          if (installerParentDir != null && (host.getName().equals(mgmtHostname) ||
              host.getInternalAddress().equals(intAddress) && host.getExternalAddress().equals(extAddress))) {
            location += ("/" + installerParentDir);
          }          
          installation.add("location", location);
          installations.add(installation);
          map.put(instance.getInstallLocation(), inst);
          instBuilder.add("installation", inst);
        } else {
          instBuilder.add("installation", map.get(instance.getInstallLocation()));
        }
        
        instanceArray.add(instBuilder);
      }
      hostBuilder.add("installations", installations);
      hostBuilder.add("instances", instanceArray);
      hostsArray.add(hostBuilder);
    }
    
    ogridBuilder.add("hosts", hostsArray);
    
    writer.writeObject(ogridBuilder.build());
    writer.close();
    return stWriter.getBuffer().toString();
  }
  
  private String getFileSeparatorFromLocation(String installLocation) {
    String separator = "/";
    
    // Takes the text between the parent directory's name and the last path element: "/opt/tt"
    // gives lastIndexOf("opt")+3 = 4 and lastIndexOf("tt") = 5, so substring(4,5) is "/".
    File f = new File(installLocation); 
    String instanceDir = f.getName();
    File parent = f.getParentFile();
    String upperDir = parent != null ? parent.getName() : null;
    // With no parent directory, or when the substring throws, the default "/" is kept and a
    // warning is logged.
    if (upperDir != null) {
        try {
          separator = installLocation.substring(installLocation.lastIndexOf(upperDir) + upperDir.length(), installLocation.lastIndexOf(instanceDir));
        } catch (Exception e) {
          logger.warning("Can't determine file separator from install location: " + e.getMessage());
        }
    }
    
    return separator;
  }
}
