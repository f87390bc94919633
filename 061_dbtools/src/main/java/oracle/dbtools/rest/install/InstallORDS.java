/*
 * Runs the ORDS war file's command-line tool as external Java processes to install, uninstall or
 * repair from the IDE. Each public static entry point builds a new instance. Its initialize call
 * reads the parameter map into fields and writes a properties file next to the war file. A
 * background task then builds command arrays from those fields and hands them to runORDSCommand.
 * The install path may run configdir and schema-only setup first, waiting for each, before it
 * starts install or standalone without waiting. Commands of one instance share one log page, and a
 * wait cursor stays up until the task finishes, fails or is cancelled.
 */
package oracle.dbtools.rest.install;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

import oracle.dbtools.common.util.Passwords;
import oracle.dbtools.common.util.SortedProperties;
import oracle.dbtools.raptor.backgroundTask.IRaptorTaskRunMode;
import oracle.dbtools.raptor.backgroundTask.RaptorTask;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskAdapter;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskEvent;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskManager;
import oracle.dbtools.raptor.backgroundTask.TaskException;
import oracle.dbtools.raptor.utils.ExceptionHandler;
import oracle.dbtools.rest.RestArb;
import oracle.ide.Ide;
import oracle.ide.controls.WaitCursor;
import oracle.ide.log.LogPage;
import oracle.ide.runner.SimpleProcess;

/**
 * Supports ORDS Installation.
 */
public class InstallORDS {

    /**
     * runORDS acts only on UNINSTALL and REPAIR. Its title uses the repair string for any value
     * other than UNINSTALL.
     */
    private static enum CMD_TYPE {
        INSTALL, UPGRADE, UNINSTALL, REPAIR
    }

	/**
	 * Both fields start empty and stay empty unless initialize sees product version 19.3 or later.
	 * When empty they still go into the argument arrays, but runORDSCommand drops empty arguments
	 * before the command is started.
	 */
	private String m_tnsAdminDir       = "";
	private String m_saveParameters    = "";
	
	/**
	 * initialize joins this prefix with the TNS directory, e.g. /u01/tns gives
	 * -Doracle.net.tns_admin=/u01/tns. The command builders place it before -jar, so it is a JVM
	 * system property of the child process rather than an argument to the war tool.
	 */
	private static final String TNS_ADMIN_SYSTEM_PROP = "-Doracle.net.tns_admin=";

    private static final Logger logger = Logger.getLogger(InstallORDS.class.getName());

    /**
     * Log page of the first command this instance ran, reused by later commands. It is null until
     * runORDSCommand has started a process.
     */
    private LogPage   m_logPage;
    private File      m_configDir;
    private File      m_javaExe;
    private File      m_warFile;
    /**
     * Properties file written by writeInstallProperties and passed after --parameterFile to every
     * command except configdir.
     */
    private String    m_paramFileName;
    /**
     * Compared against RestInstallController ids. It picks standalone versus install in
     * runInstall, and the uninstall versus install key set in createInstallProperties.
     */
    private int       m_installID;
    /**
     * False unless the map holds schema.only set to true. When set, runInstall runs setup
     * --schemaOnly before the main command.
     */
    private boolean   m_isSchemaOnly;
    
  //*****************************************************************************************************************
    //*****************************************************************************************************************
    public static void executeInstall(Map<String, Object> params) {
        // A fresh instance per call keeps the fields of one run apart from any other. A null map
        // is only logged and nothing runs.
        if (params != null) {
            InstallORDS inst = new InstallORDS();
            inst.runInstallORDS(params);
        } else {
            logger.severe(RestArb.getString("ERROR_PARM_INVALID"));
        }
    }
    //*****************************************************************************************************************
    //*****************************************************************************************************************
    public static void executeUninstall(Map<String, Object> params) {
        // Same pattern as executeInstall, for the uninstall path.
        if (params != null) {
            InstallORDS inst = new InstallORDS();
            inst.runUninstallORDS(params);
        } else {
            logger.severe(RestArb.getString("ERROR_PARM_INVALID"));
        }
    }
  //*****************************************************************************************************************
    //*****************************************************************************************************************
    public static void executeRepair(Map<String, Object> params) {
        // Same pattern as executeInstall, for the repair path, which runs the tool's validate
        // command.
        if (params != null) {
            InstallORDS inst = new InstallORDS();
            inst.runRepairORDS(params);
        } else {
            logger.severe(RestArb.getString("ERROR_PARM_INVALID"));
        }
    }

    //****************************************************************************************************************
    //****************************************************************************************************************
    private void runInstallORDS(Map<String, Object> params) {
        if (params != null) {
            try {
                // initialize must come first: it fills the fields the command builders read and
                // writes the file they point to. Any exception, such as a missing map entry, is
                // logged, and no task is queued.
                initialize(params);
                runInstall(params);

            } catch (Exception e) {
                logger.severe(e.getLocalizedMessage());
            }
        }
    }

    //*****************************************************************************************************************
    //*****************************************************************************************************************
    private void runInstall(final Map<String, Object> params) throws Exception {

        // The cursor is shown below and hidden by the listener. Hiding goes through invokeLater so
        // it runs on the Swing event thread, whichever thread reports the end of the task.
        final WaitCursor wc = new WaitCursor(Ide.getMainWindow());
        RaptorTask task = new RaptorTask<Void>(RestArb.getString("RUN_ORDS_INSTALL"), true, 
        		IRaptorTaskRunMode.TASKVIEWER) {
            @Override
            protected Void doWork() throws TaskException {
                try {
                    // run set configdir
                    if (params.containsKey("config.dir.update")
                            && (Boolean) params.get("config.dir.update")) {
                        // Waited for, so configdir completes before the commands below start. If
                        // the key is absent or false, this step is skipped.
                        runORDSCommand(getConfigDirCommand(), true, true);
                    }

                    // run schema-only setup
                    if (m_isSchemaOnly) {
                        // Also waited for. The following command reads the same parameter file,
                        // which this command keeps because of --preserveParamFile.
                        runORDSCommand(getSchemaOnlyCommand(), true, true);
                    }
                    // The final command is started without waiting, so doWork returns once the
                    // process is launched, not when it exits.
                    if (m_installID == RestInstallController.RUN_STANDALONE_CMD_ID) {
                        runORDSCommand(getStandaloneCommand(), true, false);
                    } else {
                        runORDSCommand(getInstallCommand(), true, false);
                    }
                } catch (Exception e) {
                    // Wrapping makes the task fail, and taskFailed then passes the cause to
                    // ExceptionHandler.
                    throw new TaskException(e);
                }
                return null;
            }
        };

        // All three end states hide the cursor. Only failure also reports the throwable.
        task.getDescriptor().addListener(new RaptorTaskAdapter() {

            @Override
            public void taskCancelled(RaptorTaskEvent evt) {
                cleanup();
            }

            @Override
            public void taskFailed(RaptorTaskEvent evt) {
                ExceptionHandler.handleException((Exception) evt.getThrowable());
                cleanup();
            }

            @Override
            public void taskFinished(RaptorTaskEvent evt) {
                cleanup();
            }

            private void cleanup() {
                SwingUtilities.invokeLater(new Runnable() {

                    @Override
                    public void run() {
                        wc.hide();
                    }
                });
            }
        });

        // Shown before the task is queued, so the listener's hide always follows a show.
        wc.show();
        RaptorTaskManager.getInstance().addTask(task);
    }

  //****************************************************************************************************************
    //****************************************************************************************************************
    private void runUninstallORDS(Map<String, Object> params) {
        if (params != null) {
            try {
                initialize(params);
                runORDS(params, CMD_TYPE.UNINSTALL);

            } catch (Exception e) {
                logger.severe(e.getLocalizedMessage());
            }
        }
    }

	//****************************************************************************************************************
    //****************************************************************************************************************
    private void runRepairORDS(Map<String, Object> params) {
        if (params != null) {
            try {
                initialize(params);
                runORDS(params, CMD_TYPE.REPAIR);

            } catch (Exception e) {
                logger.severe(e.getLocalizedMessage());
            }
        }
    }

    //*****************************************************************************************************************
    //*****************************************************************************************************************
    private void runORDS(final Map<String, Object> params, 
    					 final CMD_TYPE cmd) throws Exception {

        final WaitCursor wc    = new WaitCursor(Ide.getMainWindow());
        // Any cmd other than UNINSTALL gets the repair title.
        String           title = (cmd == CMD_TYPE.UNINSTALL ? RestArb.getString("RUN_ORDS_UNINSTALL")
                                                            : RestArb.getString("RUN_ORDS_REPAIR"));
        
        RaptorTask task = new RaptorTask<Void>(title, true, IRaptorTaskRunMode.TASKVIEWER) {
            @Override
            protected Void doWork() throws TaskException {
                try {
                    if (cmd == CMD_TYPE.UNINSTALL) {
                        // Both branches use execAndWait, so the task ends only when the process
                        // exits.
                        runORDSCommand(getUninstallCommand(), true, true);
                    } else if (cmd == CMD_TYPE.REPAIR) {
                        runORDSCommand(getRepairCommand(), true, true);
                    }
                } catch (Exception e) {
                    throw new TaskException(e);
                }
                return null;
            }
        };

        task.getDescriptor().addListener(new RaptorTaskAdapter() {

            @Override
            public void taskCancelled(RaptorTaskEvent evt) {
                cleanup();
            }

            @Override
            public void taskFailed(RaptorTaskEvent evt) {
                ExceptionHandler.handleException((Exception) evt.getThrowable());
                cleanup();
            }

            @Override
            public void taskFinished(RaptorTaskEvent evt) {
                cleanup();
            }

            private void cleanup() {
                SwingUtilities.invokeLater(new Runnable() {

                    @Override
                    public void run() {
                        wc.hide();
                    }
                });
            }
        });

        wc.show();
        RaptorTaskManager.getInstance().addTask(task);
    }

    //****************************************************************************************************************
    //****************************************************************************************************************
    private void runORDSCommand(String[] command, 
    					        boolean addToProcessesFolder, 
    					        boolean execAndWait) throws Exception {
        SimpleProcess process = null;

        try {
            // Build the process from the filtered arguments, so blank entries never reach the
            // child.
            process = new SimpleProcess(dropEmpty(command));

            // The working directory is the IDE bin directory. The java and war paths are passed as
            // absolute paths, so they do not depend on it.
            process.setWorkingDirectory(new File(Ide.getBinDirectory()));
            process.setIcon(RestArb.getIcon("REST_ICON"));
            process.setLabel(RestArb.getString("LOG_TITLE"));
            process.setShowStartStatus(false);
            process.setAddToProcessesFolder(addToProcessesFolder);

            process.setDoUILater();

            // Only the first process logs its command line. Later processes write into the page
            // that the first one created.
            if (m_logPage == null) {
                process.setLogCommandString(true);
                process.setLogStartDirectory(false);
            } else {
                // so we have the same log page for the 2 commands
                process.setLogPage(m_logPage);
            }
            if (execAndWait) {
                process.execAndWait();
            } else {
                process.exec();
            }
            // save the same log page for the 2 commands
            if (m_logPage == null) {
                // Captured after start, so the next call on this instance joins the same page. On
                // the install path, configdir or schema-only creates it and the last command
                // reuses it.
                m_logPage = process.getRunProcess().getLogPage();
            }
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Copies args in order, skipping null and empty entries; e.g. {java, "", -jar, x.war} becomes
     * {java, -jar, x.war}. Whitespace-only strings are kept.
     */
    private static String[] dropEmpty(String[] args) {
        List<String> kept = new ArrayList<String>();
        for (String arg : args) {
            if (arg != null && !arg.isEmpty()) {
                kept.add(arg);
            }
        }
        return kept.toArray(new String[kept.size()]);
    }

    //*****************************************************************************************************************
    //*****************************************************************************************************************
    private String[] getConfigDirCommand() {       
        // Passes the IDE's user.language and user.country to the child JVM so the tool runs in the
        // same locale. Unlike the other builders, it carries no TNS property and no parameter
        // file.
        return new String[] { m_javaExe.getAbsolutePath(), "-Duser.language=" + System.getProperty("user.language"),
                "-Duser.country=" + System.getProperty("user.country"), "-jar", m_warFile.getAbsolutePath(),
                "configdir", m_configDir.getAbsolutePath() };
    }

  
    //*****************************************************************************************************************
    //*****************************************************************************************************************
    private String[] getInstallCommand() {
        // Order matters: m_tnsAdminDir must come before -jar to act as a JVM option. A 19.3+ TNS
        // run gives java -Doracle.net.tns_admin=dir -Duser.language=.. -Duser.country=.. -jar war
        // install --parameterFile file --saveParameters simple.
        return new String[] { m_javaExe.getAbsolutePath(), 
                              m_tnsAdminDir,
                              "-Duser.language=" + System.getProperty("user.language"),
                              "-Duser.country=" + System.getProperty("user.country"), "-jar", m_warFile.getAbsolutePath(), 
                              "install", 
                              "--parameterFile", m_paramFileName, 
                              m_saveParameters,
                              "simple" };
    }

    //*****************************************************************************************************************
    //*****************************************************************************************************************
    private String[] getSchemaOnlyCommand() {
        // --preserveParamFile keeps the file for the install or standalone command that runInstall
        // starts next. --silent runs setup without prompts.
        return new String[] { m_javaExe.getAbsolutePath(), 
        					  m_tnsAdminDir,
                              "-Duser.language=" + System.getProperty("user.language"),
                              "-Duser.country=" + System.getProperty("user.country"), "-jar", m_warFile.getAbsolutePath(),
                              "setup",
                              "--schemaOnly", 
                              "--parameterFile", m_paramFileName, 
                              "--preserveParamFile",
                              "--silent" };
    }

    //*****************************************************************************************************************
    //*****************************************************************************************************************
    private String[] getUninstallCommand() {
        // The file it reads was filled from the uninstall key set when m_installID is the
        // uninstall id.
        return new String[] { m_javaExe.getAbsolutePath(), 
        					  m_tnsAdminDir,
                              "-Duser.language=" + System.getProperty("user.language"),
                              "-Duser.country=" + System.getProperty("user.country"), "-jar", m_warFile.getAbsolutePath(), 
                              "uninstall",
                              "--parameterFile", m_paramFileName, 
                              "simple" };
    }

    //****************************************************************************************************************
    //****************************************************************************************************************
    private String[] getRepairCommand() {
        // Repair is carried out by the tool's validate command against the same parameter file.
        return new String[] { m_javaExe.getAbsolutePath(), 
        					  m_tnsAdminDir,
                              "-Duser.language=" + System.getProperty("user.language"),
                              "-Duser.country=" + System.getProperty("user.country"), "-jar", m_warFile.getAbsolutePath(), 
                              "validate",
                              "--parameterFile", m_paramFileName, 
                              "--silent" };
    }
    

    //****************************************************************************************************************
    //****************************************************************************************************************
    private String[] getStandaloneCommand() {
        // Starts the war in standalone mode with the parameter file. Unlike install, it adds no
        // --saveParameters.
        return new String[] { m_javaExe.getAbsolutePath(), 
        					  m_tnsAdminDir,
                              "-Duser.language=" + System.getProperty("user.language"),
                              "-Duser.country=" + System.getProperty("user.country"), "-jar", m_warFile.getAbsolutePath(), 
                              "standalone",
                              "--parameterFile", m_paramFileName };
    }

    //*****************************************************************************************************************
    //*****************************************************************************************************************
    private File getJavaExe() {
        // Resolves bin/java under the running JVM's home, so child processes use the same Java
        // runtime as the IDE. The file is not checked for existence here.
        String javaHome = System.getProperty("java.home"); //$NON-NLS-1$
        File jhome = new File(javaHome);
        File file, javaExe;
        
        file     = new File(jhome, "bin");
        javaExe = new File(file, "java");

        return javaExe;
    }

    //*****************************************************************************************************************
    //*****************************************************************************************************************
    private void initialize(Map<String, Object> params) throws IOException {

        // ords.warfile and INSTALL_ID are required. A null war file or a missing id throws here,
        // and the caller logs it.
        m_warFile        = (File) params.get("ords.warfile");
        m_configDir      = (File) params.get("config.dir");
        // The war file's parent path followed by the constant SQLDEV_INSTALL_PARAMS_XML, so the
        // file sits beside the war.
        m_paramFileName  = m_warFile.getParent() + RestInstallConstants.SQLDEV_INSTALL_PARAMS_XML;
        m_installID      = (Integer) params.get("INSTALL_ID");
        m_javaExe        = getJavaExe();

        // Left false when the key is absent. A key present with a null value would throw on
        // unboxing.
        if (params.containsKey("schema.only")) {
            m_isSchemaOnly = ((Boolean) params.get("schema.only")).booleanValue();
        } 

        // INSTALL_KEY_PARAMS must be present, since product.version is read from it on the next
        // line.
        Map<String, String> params_to_use = (Map<String, String>) params.get("INSTALL_KEY_PARAMS");
        // Example: product.version 19.2.0 leaves both extra arguments empty. 20.2.0 with
        // connection type tns and a directory sets both; with any other connection type, only
        // --saveParameters is set.
        if (InstallUtils.productVersion1930AndLater(params_to_use.get("product.version"))) {
        	if("tns".equals(params_to_use.get("db.connectionType"))) {
				String tns_directory = params_to_use.get("db.tnsDirectory");
				if(tns_directory != null) {
					m_tnsAdminDir = TNS_ADMIN_SYSTEM_PROP + tns_directory;
				}
			}
			m_saveParameters = "--saveParameters";
		}
        
        // Written last and before any task is queued, so the file exists when the first command
        // starts.
        writeInstallProperties(params_to_use);
    }

    //*****************************************************************************************************************
    //*****************************************************************************************************************
    private void writeInstallProperties(Map<String, String> parms) throws IOException {
        // Returns without writing when there are no parameters or no file name. Any existing file
        // is then left as it was.
        if (InstallUtils.nullOrEmpty(parms) || InstallUtils.nullOrEmpty(m_paramFileName)) {
            return;
        }

        SortedProperties props = createInstallProperties(parms);
        if (InstallUtils.nullOrEmpty(props)) {
            return;
        }
        File file = new File(m_paramFileName);

        OutputStream os = null;
        try {
            // FileOutputStream replaces earlier content. Passing null to store adds no caller
            // comment line.
            os = new FileOutputStream(file);
            props.store(os, null);
        } finally {
            if (os != null) {
                try {
                    // A close failure is swallowed, while a store failure still propagates to
                    // initialize.
                    os.close();
                } catch (Exception e) {
                }
            }
        }
    }

    //*****************************************************************************************************************
    //*****************************************************************************************************************
    private SortedProperties createInstallProperties(Map<String, String> parms) {
        // Returns null only for a null or empty map. Otherwise the result holds at least
        // file.creator.
        if (InstallUtils.nullOrEmpty(parms)) {
            return null;
        }
        SortedProperties props = new SortedProperties();

        String value;
        
        // Chooses which keys to copy: the uninstall set for the uninstall id, and the install set
        // for any other id, including standalone.
        Iterator<?> iter = (m_installID == RestInstallController.UNINSTALL_CMD_ID ? RestInstallConstants.SQLDEV_UNINSTALL_PARAM_SET
                                                                                  : RestInstallConstants.SQLDEV_INSTALL_PARAM_SET).iterator();

        while (iter.hasNext()) {
            String key = (String) iter.next();
            value = parms.get(key);
            // Null or whitespace-only values are skipped; e.g. a key mapped to "  " is not
            // written.
            if (value == null || value.trim().isEmpty()) {
                continue;
            }
            // sys.user has both name and value passed through encrypt. sys.password has only its
            // name encoded, and its value is copied as given. Other keys are copied unchanged.
            if (key.equals("sys.user")) {
                props.put(encrypt(key), encrypt(value));
            } else if (key.equals("sys.password")) {
                props.put(encrypt(key), value);
            } else {
                props.put(key, value);
            }
        }

        // For non-uninstall ids, a missing standalone.static.images entry adds
        // standalone.skip.static.resources=true. The uninstall file gets neither.
        if (m_installID != RestInstallController.UNINSTALL_CMD_ID) {
            if (!props.containsKey("standalone.static.images")) {
                props.put("standalone.skip.static.resources", "true");
            }           
        }           
       
        // Added after the loop for every id, so it replaces any file.creator value copied from
        // parms.
        props.put("file.creator", "sqldev");

        return props;
    }
   

    //*****************************************************************************************************************
    //*****************************************************************************************************************
    private String encrypt(String passwd) {
        // Returns "@" followed by the output of Passwords.goingOut for the text. Used on both key
        // names and values.
        return "@" + Passwords.goingOut(passwd);
    }
}
