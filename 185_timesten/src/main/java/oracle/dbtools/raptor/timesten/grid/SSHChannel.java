package oracle.dbtools.raptor.timesten.grid;

import com.jcraft.jsch.Channel;
import com.jcraft.jsch.ChannelExec;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.MessageFormat;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.raptor.timesten.Messages;
import oracle.dbtools.raptor.timesten.grid.object.MySSHException;
import oracle.ide.cmd.ExitCommand;
import oracle.ide.cmd.ShutdownHook;

/**
 * Utility class to execute grid commands over SSH channel. 
 * It also handles the SCP operations to transfer files.
 */
public class SSHChannel {
    private String instanceAdmin;
    private String instanceHome;
    private String ipAddress;
    private char[] pwd;
    private String keyFile;
    
    private final static String COMMAND = "#LOCATION#/bin/ttenv #COMMAND#";
    private final static String FILE_EXISTS = "test -f #FILE#";
    private final static String DIRECTORY_EXISTS = "test -d #DIRECTORY#";
    private final static String DIRECTORY_EXISTS_WPERM = "test -w #DIRECTORY#";
    private final static String SAME_DIRECTORIES = "test #PATH1# -ef #PATH2#";
    private final static String USER_IN_GROUP = "id -nG #USER# | grep -qw #GROUP#";
    private final static String TTGRIDADMIN_HELP = "#LOCATION#/PERL/bin/perl #LOCATION#/bin/ttGridAdmin.pl -h";

    private StringBuilder        commandOutput;
    private String               commandErrorOutput;
    
    private Session session;
    private Session SCPSession;
    private Channel channel;
    private ShutdownHook shutdownHook;
    
    private static final Logger logger = Logger.getLogger(SSHChannel.class.getName());
    
    //-----------------------------------------------------------------------------------------
    public static final int SUCCESS = 0;

    /**
     * Session exit status
     */
    private int commandExitStatus;
    
    /**
     * Flag to cancel remote command execution initiated by user
     */
    private boolean cancelCommand;
    
    private final static int SSH_PORT = 22;
    private final static File PERL_SCRIPT  = Common.streamToFile(GridCommandExecutor.class.getResourceAsStream("gridCompositeCommands.pl"));

    //-----------------------------------------------------------------------------------------
    
    /**
     * Creates a new SSHChannel with pwd if provided where username=instanceAdmin identifies to host=ipAddress
     * @param ipAddress host for the SSH channel
     * @param instanceHome install directory for the remote host
     * @param instanceAdmin name of the instanceAdmin in the remote host
     * @param pwd password for the host
     */
    SSHChannel(String ipAddress, String instanceHome, String instanceAdmin, char[] pwd) {
        init(ipAddress, instanceHome, instanceAdmin);
        this.pwd = pwd;
    }
    
    /**
     * Creates a new SSHChannel with PEM key
     * @param ipAddress host for the SSH channel
     * @param instanceHome install directory for the remote host
     * @param instanceAdmin name of the instanceAdmin in the remote host
     * @param keyFile PEM for the host
     */
    SSHChannel(String ipAddress, String instanceHome, String instanceAdmin, String keyFile) {
        init(ipAddress, instanceHome, instanceAdmin);
        this.keyFile = keyFile;
    }
    
    private void init(String ipAddress, String instanceHome, String instanceAdmin) {
        this.ipAddress = ipAddress;
        this.instanceHome = instanceHome;
        this.instanceAdmin = instanceAdmin;
    }
    
    public void setInstanceHome(String instanceHome) {this.instanceHome = instanceHome;}
    public void setPwd(char[] pwd) {this.pwd = pwd;}
    public void setKeyFile(String keyFile) {this.keyFile = keyFile;}
    
    /**
     * Helper to create a generic SSH session to connect to host
     * @param user 
     * @param host
     * @param password
     * @param keyFile
     * @return
     * @throws JSchException
     */
    private static Session getSessionHelper(String user, String host, char[] password, String keyFile) throws JSchException {
        JSch jSch = new JSch();
        if (keyFile != null) {
            // Check if key file permission are valid; "owner" permission only
            if(!Common.validFilePermission(keyFile)) {
                throw new JSchException(Messages.getString("TimesTenGrid.keyFileInvalidPermission"));
            }
            jSch.addIdentity(keyFile);
        }
        // The server's key is checked against the user's known hosts (~/.ssh/known_hosts, as ssh reads): a host
        // recorded there must show its recorded key, a host not yet recorded is accepted and recorded (ssh's "accept-new")
        jSch.setKnownHosts(new File(System.getProperty("user.home"), ".ssh" + File.separator + "known_hosts").getPath());
        Session session = jSch.getSession(user, host, SSH_PORT);
        session.setConfig("StrictHostKeyChecking", jSch.getHostKeyRepository().getHostKey(host, null).length > 0 ? "yes" : "no");
        if (password != null) {
            session.setPassword(new String(password));
        }
        return session;
    }
    
    /**
     * Open the SSH session if needed and create a channel for sending a commmand
     * @throws MySSHException
     */
    private void prepareChannel() throws MySSHException {
        try {
            closeChannel();
            if (session == null) {
                session = getSessionHelper(instanceAdmin, ipAddress, pwd, keyFile);
            }
            if (!session.isConnected()) {
                session.connect();

                // Close the SSH session when the IDE exits
                if (shutdownHook == null) shutdownHook = new ShutdownHook()
                {
                  @Override
                  public boolean canShutdown()
                  {
                    return true;
                  }
                  @Override
                  public void shutdown()
                  {
                    forceClose();
                  }
                };

                ExitCommand.removeShutdownHook(shutdownHook);
                ExitCommand.addShutdownHook(shutdownHook);
            }
            channel = session.openChannel("exec");
            setCancelCommand(false);
        } catch (JSchException e) {
            session = null;
            channel = null;
            throw new MySSHException("Failed while opening ssh session or channel:"+e.getMessage(), e.getCause());
        }
    }

    public synchronized boolean getCancelCommand() {
        return cancelCommand;
    }

    public synchronized void setCancelCommand(boolean cancelCommand) {
        this.cancelCommand = cancelCommand;
    }

    /**
     * Try a connection with password or PEM file
     * @param host
     * @param user
     * @param password
     * @param keyFile
     * @return
     * @throws MySSHException
     */
    public static String tryConnect(String host, String user, char[] password, String keyFile) throws MySSHException {
        return tryConnect(host, user, password, keyFile, null, null);
    }
    
    /**
     * Check that no other 2 folders are actually the same directory
     * @param folder
     * @param otherFolders
     * @throws MySSHException
     */
    public void checkSameDirectories(String folder, List<String> otherFolders) throws MySSHException {
        Session session = null;
        try {
            session =  getSessionHelper(instanceAdmin, ipAddress, pwd, keyFile);
        } catch (JSchException e) {
            throw new MySSHException(e.getMessage(), e.getCause());
        }
        try {
            session.connect();
            for (String otherFolder : otherFolders) {
                if (sameDirectories(session, folder, otherFolder)) {
                    throw new MySSHException(MessageFormat.format(Messages.getString("TimesTenGrid.alreadyUsedInstDirHost"), 
                                                                  ipAddress));
                }
            }
        } catch (JSchException e) {
            throw new MySSHException(MessageFormat.format(Messages.getString("TimesTenGrid.cantConnectToHostExp"), 
                                                          ipAddress, e.getMessage()));
        } finally {
            if (session != null) {
                session.disconnect();
            }
        }
    }
   
    
    /**
     * Try a connection with password or PEM file and execute validations if required
     * @param host
     * @param user
     * @param password
     * @param keyFile
     * @param checks
     * @return
     * @throws MySSHException
     */
    public static String tryConnect(String host, String user, char[] password, String keyFile, boolean[] checks, String[] checkValues) throws MySSHException {
        Session session = null;
        String hostName = null;
        try {
            session = getSessionHelper(user, host, password, keyFile);
        } catch (JSchException e) {
            throw new MySSHException(e.getMessage(), e.getCause());
        }
        try {
            session.connect();
            hostName = getHostName(session);
            // If validations are not required return hostname, otherwise execute them
            if (checks == null) {
                return hostName;
            }
            if (checks[Common.CheckIndex.MEMCONFIG_IDX.ordinal()] &&
                !existRemoteFile(session, checkValues[Common.CheckIndex.MEMCONFIG_IDX.ordinal()])) {             
                throw new MySSHException(Messages.getString("TimesTenGrid.membershipConfFileNE"));
            }
            if (checks[Common.CheckIndex.INSTDIR_IDX.ordinal()]) {
                if (!existRemotePathWritePerm(session, checkValues[Common.CheckIndex.INSTDIR_IDX.ordinal()])) {
                    checkValues[Common.CheckIndex.INSTDIR_IDX.ordinal()]+="$$CREATE_DIR$$";
                } 
                if (existRemotePath(session, checkValues[Common.CheckIndex.INSTDIR_IDX.ordinal()]+"/" +
                                             checkValues[Common.CheckIndex.INSTNAME_IDX.ordinal()])) {
                    throw new MySSHException(MessageFormat.format(Messages.getString("TimesTenGrid.instHomeAlreadyExists"), 
                                                                  checkValues[Common.CheckIndex.INSTDIR_IDX.ordinal()]+"/" + 
                                                                  checkValues[Common.CheckIndex.INSTNAME_IDX.ordinal()], 
                                                                  host));
                }
            }
            if (checks[Common.CheckIndex.TTINSTALL_IDX.ordinal()] && 
                !validTTInstallation(session, checkValues[Common.CheckIndex.TTINSTALL_IDX.ordinal()])) {
                throw new MySSHException(MessageFormat.format(Messages.getString("TimesTenGrid.wrongSWLocation"), 
                                                              checkValues[Common.CheckIndex.TTINSTALL_IDX.ordinal()]));
            }
            if (checks[Common.CheckIndex.TTSW_IDX.ordinal()] && 
                !existRemoteFile(session, checkValues[Common.CheckIndex.TTSW_IDX.ordinal()])) {
                throw new MySSHException(Messages.getString("TimesTenGrid.swLocationNE"));
            }
            if (checks[Common.CheckIndex.INSTALLLOC_IDX.ordinal()]) {
                boolean installationLocationExist = false;
                if (checks[Common.CheckIndex.FIRSTINST_IDX.ordinal()]) { //first installation on host
                    if (!existRemotePathWritePerm(session, checkValues[Common.CheckIndex.INSTALLLOC_IDX.ordinal()])) {
                        checkValues[Common.CheckIndex.INSTALLLOC_IDX.ordinal()]+="$$CREATE_DIR$$";
                    } else {
                        installationLocationExist = true;
                    }
                } else { //additional instance
                    installationLocationExist = existRemotePathWritePerm(session, checkValues[Common.CheckIndex.INSTALLLOC_IDX.ordinal()]); 
                }
                if (installationLocationExist &&
                    checks[Common.CheckIndex.INSTDIR_IDX.ordinal()] && 
                    sameDirectories(session, 
                                    checkValues[Common.CheckIndex.INSTDIR_IDX.ordinal()], 
                                    checkValues[Common.CheckIndex.INSTALLLOC_IDX.ordinal()]))   {
                    throw new MySSHException(MessageFormat.format(Messages.getString("TimesTenGrid.sameInstDirInstallLocHost"), 
                                                                  host));
                }
            }
            if (checks[Common.CheckIndex.TTGROUP_IDX.ordinal()]) {
                String ttgroup = checkValues[Common.CheckIndex.TTGROUP_IDX.ordinal()];
                if (!ttgroup.isEmpty() && !isUserInGroup(session, user, ttgroup)) {
                    throw new MySSHException(MessageFormat.format(Messages.getString("TimesTenGrid.noUserInGroupError"),
                                                                  user,
                                                                  ttgroup));
                }
            }
        } catch (JSchException e) {
            throw new MySSHException(MessageFormat.format(Messages.getString("TimesTenGrid.cantConnectToHostExp"), 
                                                          host, e.getMessage()));
        } finally {
            if (session != null) {
                session.disconnect();
            }
        }
        return hostName;
    }
    
    /**
     * Check if a TimesTen installation has already been uploaded on the remote host and if so what is the version
     * @param host remote host where the TimesTen installation should be
     * @param user remote instanceAdmin for the instance
     * @param password remote password
     * @param keyFile key file to connect using SSH
     * @param installation the location of the TimesTen installation to export
     * @return null if the installation doesn't exist, version number in release otherwise
     * @throws MySSHException
     */
    public static String remoteInstallVersion(String host, String user, char[] password, String keyFile, String installation) throws MySSHException {
        Session session = null;
        try {
            session = getSessionHelper(user, host, password, keyFile);
        } catch (JSchException e) {
            throw new MySSHException(e.getMessage(), e.getCause());
        }
        try {
            session.connect();
            if (existRemoteFile(session, installation)) { //If the TimesTen installation is available on the system, return the version
                return checkRemoteInstallZip(session, installation);
            } else {
                return null;
            }
        } catch (JSchException e) {
            throw new MySSHException(MessageFormat.format(Messages.getString("TimesTenGrid.cantConnectToHostExp"), 
                                                          host, e.getMessage()));
        } finally {
            if (session != null) {
                session.disconnect();
            }
        }
    }    
    
    /**
     * Helper to verify if a file exists in the remote host
     * @param session
     * @param file
     * @return
     * @throws MySSHException
     */
    private static  boolean existRemoteFile(Session session, String file) throws MySSHException {
        try {
            return succesfulCommand(session, FILE_EXISTS.replace("#FILE#", file));
        } catch (JSchException e) {
            throw new MySSHException("Failed while verifying remote file existence "+file+": "+e.getMessage(),e.getCause());
        }
    }
    
    /**
     * Verify remote file exists where usePerm flag identifies if it must exists with write permission
     * @param host
     * @param user
     * @param password
     * @param keyFile
     * @param file
     * @param usePerm checks also that user has write permission
     * @return
     * @throws MySSHException
     */
    public static  boolean existRemoteFile(String host, String user, char[] password, String keyFile, String file, boolean usePerm) throws MySSHException {
        Session session = null;
        try {
            session = getSessionHelper(user, host, password, keyFile);
        } catch (JSchException e) {
            throw new MySSHException(e.getMessage(), e.getCause());
        }
        try {
            session.connect();
            if (usePerm) {
                return existRemotePathWritePerm(session, file);
            }
            return existRemoteFile(session, file);
        } catch (JSchException e) {
            throw new MySSHException(MessageFormat.format(Messages.getString("TimesTenGrid.cantConnectToHostExp"), 
                                                          host, e.getMessage()));
        } finally {
            if (session != null) {
                session.disconnect();
            }
        }
    }
    
    
    /**
     * Checks the file 'file' which is in a zip file and returns the version
     * @param session
     * @param file
     * @return
     * @throws MySSHException
     */
    private static  String checkRemoteInstallZip(Session session, String file) throws MySSHException {
        Channel channel = null;
        InputStream in = null;
        try {
            // Get first directory inside the zip file, that is, the timesten##.##.##.zip
            channel = session.openChannel("exec");
            in = channel.getInputStream();
            ((ChannelExec)channel).setCommand("unzip -Z -1 " + "'" + file + "'" + " \"*/\" | head -1");
            // Read the contents form the standard output
            StringBuilder aux = new StringBuilder();
            channel.connect();
            byte[] tmp = new byte[1024];
            while (true) {
                while (in.available() > 0) {
                    int i = in.read(tmp, 0, 1024);
                    if (i < 0) break;
                    aux.append(new String(tmp, 0, i));
                }
                if (channel.isClosed()) {
                    if (in.available() > 0) continue; 
                    break;
                }
            }
          return aux.toString().trim();
        }  catch(IOException | JSchException e) {
            logger.severe("Exception executing hostname, message is:"+e.getMessage());
            throw new MySSHException(e.getMessage());
        } finally {
            if (channel != null) {
                channel.disconnect();
            }
        }
    }
  
    /**
     * Verify user is member of group
     * @param session
     * @param user
     * @param group
     * @return
     * @throws MySSHException
     */
    private static  boolean isUserInGroup(Session session, String user, String group) throws MySSHException {
        try {
            return succesfulCommand(session, USER_IN_GROUP.replace("#USER#", user).replace("#GROUP#", group));
        } catch (JSchException e) {
            throw new MySSHException("Failed while verifying user "+user+" membership in group "+group+": "+e.getMessage(),e.getCause());
        }
    }

    
    /**
     * Check if directory exists
     * @param session
     * @param directory
     * @return
     * @throws MySSHException
     */
    private static  boolean existRemotePath(Session session, String directory) throws MySSHException {
        try {
            return succesfulCommand(session, DIRECTORY_EXISTS.replace("#DIRECTORY#", directory));
        } catch (JSchException e) {
            throw new MySSHException("Failed while verifying remote path existence "+directory+": "+e.getMessage(),e.getCause());
        }
    }
    
    /**
     * Check if directory exists and the effective user has write permissions to it
     * @param session
     * @param directory
     * @return
     * @throws MySSHException
     */
    private static  boolean existRemotePathWritePerm(Session session, String directory) throws MySSHException {
        try {
            return succesfulCommand(session, DIRECTORY_EXISTS_WPERM.replace("#DIRECTORY#", directory));
        } catch (JSchException e) {
            throw new MySSHException("Failed while verifying remote path existence and write permission"+directory+": "+e.getMessage(),e.getCause());
        }
    }

    /**
     * Check if directories are really the same (inodes)
     * @param session
     * @param path1
     * @param path2
     * @return
     * @throws MySSHException
     */
    private static  boolean sameDirectories(Session session, String path1, String path2) throws MySSHException {
        try {
            return succesfulCommand(session, SAME_DIRECTORIES.replace("#PATH1#", path1).replace("#PATH2#", path2));
        } catch (JSchException e) {
            throw new MySSHException("Failed while verifying if two paths refer to same directory"+path1+" "+path2+" : "+e.getMessage(),e.getCause());
        }
    }
    
    /**
     * Check for valid timesten installation by executing a help ttGridAdmin.pl
     * @param session
     * @param location
     * @return
     * @throws MySSHException
     */
    private static  boolean validTTInstallation(Session session, String location) throws MySSHException {
        try {
            return succesfulCommand(session, TTGRIDADMIN_HELP.replace("#LOCATION#", location));
        } catch (JSchException e) {
            throw new MySSHException("Failed while verifying timesten installation "+location+": "+e.getMessage(),e.getCause());
        }     
    }
    
    /**
     * Executes a command using SSH channel, must handle stdout and stdin for the command
     * @param session
     * @param command
     * @return true if output=0
     * @throws JSchException
     */
    private static  boolean succesfulCommand(Session session, String command) throws JSchException {
        Channel channel = null;
        InputStream in = null;
        try {
           channel = session.openChannel("exec");
           in = channel.getInputStream();
           ((ChannelExec)channel).setCommand(command);
           // Read the contents form the standard output
           StringBuilder aux = new StringBuilder();
           channel.connect();
           byte[] tmp = new byte[1024];
           while (true) {
                 while (in.available() > 0) {
                     int i = in.read(tmp, 0, 1024);
                     if (i < 0) break;
                     aux.append(new String(tmp, 0, i));
                 }
                 if (channel.isClosed()) {
                     if (in.available() > 0) continue; 
                     break;
                 }
           }
           return channel.getExitStatus()==0;
        } catch(IOException e) {
            logger.severe("Exception executing "+command+", message is:"+e.getMessage());
            return false;
        } finally {
            if (channel!=null) {
                channel.disconnect();                
            }
        }        
    }
    
    /**
     * Helper to execute a session to get the hostname 
     * @param session
     * @return short hostname
     * @throws MySSHException
     */
    private static String getHostName(Session session) throws MySSHException {
        Channel channel = null;
        InputStream in = null;
        try {
            channel = session.openChannel("exec");
            in = channel.getInputStream();
            ((ChannelExec)channel).setCommand("hostname -s");
            // Read the contents form the standard output
            StringBuilder aux = new StringBuilder();
            channel.connect();
            byte[] tmp = new byte[1024];
            while (true) {
                while (in.available() > 0) {
                    int i = in.read(tmp, 0, 1024);
                    if (i < 0) break;
                    aux.append(new String(tmp, 0, i));
                }
                if (channel.isClosed()) {
                    if (in.available() > 0) continue; 
                    break;
                }
            }
            return aux.toString().trim();

        } catch(IOException | JSchException e) {
            logger.severe("Exception executing hostname, message is:"+e.getMessage());
            throw new MySSHException(e.getMessage());
        } finally {
            if (channel != null) {
                channel.disconnect();
            }
        }
    }
    
    /**
     * Try to get the hostname of the remote host
     * @param host
     * @param user
     * @param password
     * @param keyFile
     * @return
     * @throws MySSHException
     */
    public static String getHostName(String host, String user, char[] password, String keyFile) throws MySSHException {
        Session session = null;
        try {
            session = getSessionHelper(user, host, password, keyFile);
        } catch (JSchException e) {
            throw new MySSHException(e.getMessage(), e.getCause());
        }
        try {
            session.connect();
            return getHostName(session);
        } catch (JSchException e) {
            throw new MySSHException(MessageFormat.format(Messages.getString("TimesTenGrid.cantConnectToHostExp"), 
                    host, e.getMessage()));
        } finally {
            if (session != null) {
                session.disconnect();
            }
        }
    }

    /**
     * Force the cancellation of the command
     */
    public void forceStop() {
        this.setCancelCommand(true);
    }

    /**
     * Force the destruction of the SSH session
     */
    public void forceClose() {
        forceStop();
        if (session != null && session.isConnected()) {
            session.disconnect(); 
            session.setPassword(new String());
            session = null;
        }
    }

   /**
     *Make the ssh_session(s) for scp
     * @throws MySSHException
     */
    private void prepareSCP(String ip) throws MySSHException {
        try {
            closeChannel();
            SCPSession = getSessionHelper(instanceAdmin, ip, pwd, keyFile);
            SCPSession.connect();
            channel = SCPSession.openChannel("exec");
         } catch (JSchException e) {
             throw new MySSHException("Failed while opening ssh session and channel:"+e.getMessage(), e.getCause());
         }
     }
        
    /**
     * Close channel between two remote hosts
     */
    private void closeChannel() {
        if (channel != null && channel.isConnected()) {
            channel.disconnect();
        }
    }

    /**
     * Execute a remote command but save in logFile if provided
     * @param command
     * @param logOutputStream
     * @param timeoutEnabled
     * @throws MySSHException 
     */
    private void execute(String command,OutputStream logOutputStream, boolean timeoutEnabled) throws MySSHException {
       InputStream in = null;
       try {
           // Prepare the output to receive the result
           commandOutput = new StringBuilder();
           // Prepare the channel to execute the remote command. 
           // Remote command can be an shell command or a TimesTen command
           ((ChannelExec)channel).setPty(true);
           ((ChannelExec)channel).setCommand(command);
           // Get an error stream passed to the session to get the standard error exception output
           channel.setInputStream(null);
           OutputStream outputError = new OutputStream() {
               // Build the output sentence
               private StringBuilder string = new StringBuilder();
                @Override
                public void write(int b) throws IOException {
                    string.append((char) b);
                }
                // Get the final sentence
                public String toString		(){
                    return this.string.toString();
                }
           };
           ((ChannelExec)channel).setErrStream(outputError);
           // Get a standard output reader thread to obtain the result from the standard output stream
           in = channel.getInputStream();
           // Execute the command in the channel
           channel.connect();
           // Build the output for the buffer to stdoutput and the output to the logFile (in case the command generates a file)
           byte[] tmp = new byte[1024];
           long time = 0;
           long limit = Common.CMD_TIMEOUT * 1000;
           while (!getCancelCommand()) {
               while (in.available() > 0) {
                   int i = in.read(tmp, 0, 1024);
                   if (i < 0) break;
                   commandOutput.append(new String(tmp, 0, i));
                   if (logOutputStream!=null) { // command can send output to log instead of buffer 
                       logOutputStream.write(tmp, 0, i);
                   }
               }
               if (channel.isClosed()) {
                   if (in.available() > 0) {continue;} 
                   break;
               }
                   // Execute programmed interruptions to check the real execution of the command and not get hang up the process
                   // necessary for timesten connections that may fail as PasswordLess not installed
               if (timeoutEnabled)  {
                   try{
                       time+=500;
                       Thread.sleep(500);
                       if (time>=limit && in.available() <= 0)  {
                           String timeoutMessage = Messages.getString("TimesTenGrid.stopCMDTimeout");
                           logger.severe(timeoutMessage);
                           commandOutput.append("\n"+timeoutMessage);
                           if (logOutputStream!=null) {
                               logOutputStream.write(timeoutMessage.getBytes(), 0, timeoutMessage.getBytes().length);
                           }
                           break;
                       }//if inner
                   } catch(InterruptedException ee){   
                   }
               }//if outer
           }//while
           // send a control break (Ctrl-C) to cancel the process if user press stop
           if (getCancelCommand()){
               logger.info("Command execution cancelled by user");
               channel.setInputStream(null);
               channel.getOutputStream().write(3);
               channel.getOutputStream().flush();
               commandExitStatus = 1;
               return;
           }//if

           commandExitStatus = channel.getExitStatus();
           // Add the standard outputError if the channel is closed
           if (channel.getExitStatus()!=SUCCESS){
               commandErrorOutput = "";
               if (!outputError.toString().isEmpty()) {
                   commandErrorOutput = outputError.toString() + "\n";
               }
               if (!getLastCommandOutput().isEmpty() ) {
                   commandErrorOutput +=  getLastCommandOutput();
               }
           }
           // Check if there is an standard error exception and process it
           if (!outputError.toString().isEmpty() && 
               !outputError.toString().contains("FIPS integrity verification test failed") && 
               !outputError.toString().contains("NOTE: unknown or unsupported java version, setting values for JDK"))  {
               throw new MySSHException(outputError.toString());
           }
       } catch(IOException | JSchException e) {
           throw new MySSHException("Failed while executing "+command+":"+e.getMessage(), e.getCause());
       } finally {
           try {
               if (in!=null) {
                   in.close();
               }
           } catch(IOException e) {} //nothing to do
       }
    }

    /**
     * Execute a remote command passed in a perl file but save in logFile if provided
     * @param command
     * @param logOutputStream
     * @param timeoutEnabled
     * @throws MySSHException 
     */
    private void executePerlCmd(String command,OutputStream logOutputStream, boolean timeoutEnabled) throws MySSHException {
       InputStream in = null;
       OutputStream out = null;
       FileInputStream stdin = null;
       try {
           // Prepare the output to receive the result
           commandOutput = new StringBuilder();
           // Prepare the channel to execute the remote command. 
           // Remote command can be an shell command or a TimesTen command
           ((ChannelExec)channel).setCommand(command);
           // Get an error stream passed to the session to get the standard error exception output
           channel.setInputStream(null);
           OutputStream outputError = new OutputStream() {
               // Build the output sentence
               private StringBuilder string = new StringBuilder();
                @Override
                public void write(int b) throws IOException {
                    string.append((char) b);
                }
                // Get the final sentence
                public String toString		(){
                    return this.string.toString();
                }
           };
           ((ChannelExec)channel).setErrStream(outputError);
           // Get a standard output reader thread to obtain the result from the standard output stream
           in = channel.getInputStream();
           // Execute the command in the channel
           channel.connect();
           // Send the Perl file to the perl interepreter
           out = channel.getOutputStream();
           stdin = new FileInputStream(PERL_SCRIPT);
           byte[] buffer = new byte[1024];
           while (!getCancelCommand()) {
               int i = stdin.read(buffer, 0, buffer.length);
               if (i <= 0) {break;}
               out.write(buffer, 0, i);
           }
           if (getCancelCommand()){
               logger.info("Command execution cancelled by user");
               commandExitStatus = 1;
               return;
           }
           buffer[0] = 0;
           out.write(buffer, 0, 1);
           out.flush();
           out.close();
           // Build the output for the buffer to stdoutput and the output to the logFile (in case the command generates a file)
           byte[] tmp = new byte[1024];
           long time = 0;
           long limit = Common.CMD_TIMEOUT * 1000;
           while (!getCancelCommand()) {
               while (in.available() > 0) {
                   int i = in.read(tmp, 0, 1024);
                   if (i < 0) break;
                   commandOutput.append(new String(tmp, 0, i));
                   if (logOutputStream!=null) { // command can send output to log instead of buffer 
                       logOutputStream.write(tmp, 0, i);
                   }
               }
               if (channel.isClosed()) {
                   if (in.available() > 0) {continue;} 
                   break;
               }
               // Execute programmed interruptions to check the real execution of the command and not get hang up the process
               // necessary for timesten connections that may fail as PasswordLess not installed
               if (timeoutEnabled)  {
                   try{
                       time+=500;
                       Thread.sleep(500);
                       if (time>=limit && in.available() <= 0)  {
                           String timeoutMessage = Messages.getString("TimesTenGrid.stopCMDTimeout");
                           logger.severe(timeoutMessage);
                           commandOutput.append("\n"+timeoutMessage);
                           if (logOutputStream!=null) {
                               logOutputStream.write(timeoutMessage.getBytes(), 0, timeoutMessage.getBytes().length);
                           }
                           break;
                       } // if inner
                   } catch(InterruptedException ee){   
                   }
               }// if outer
           }//while
           // stop here if user press stop 
           if (getCancelCommand()){
               logger.info("Command execution cancelled by user");
               commandExitStatus = 1;
               return;
           }
           commandExitStatus = channel.getExitStatus();
           // Add the standard outputError if the channel is closed
           if (channel.getExitStatus()!=SUCCESS){
               commandErrorOutput = "";
               if (!outputError.toString().isEmpty()) {
                   commandErrorOutput = outputError.toString() + "\n";
               }
               if (!getLastCommandOutput().isEmpty() ) {
                   commandErrorOutput +=  getLastCommandOutput();
               }

           }
           // Check if there is an standard error exception and process it
           if (!outputError.toString().isEmpty() && 
               !outputError.toString().contains("FIPS integrity verification test failed") && 
               !outputError.toString().contains("NOTE: unknown or unsupported java version, setting values for JDK"))  {
               throw new MySSHException(outputError.toString());
           }
       } catch(IOException | JSchException e) {
           throw new MySSHException("Failed while executing "+command+":"+e.getMessage(), e.getCause());
       } finally {
           try {
               if (in!=null) {in.close();}
               if (out!=null) {out.close();}
               if (stdin!=null) {stdin.close();}
           } catch(IOException e) {} //nothing to do
       }
    }
    
    /**
     * Execute command using SSH session
     * @param command
     * @param logOutputStream
     * @return
     * @throws MySSHException 
     */
    public String executeCommand(GridCommand command, OutputStream logOutputStream) throws MySSHException {
        return executeCommand(command,logOutputStream,false);
    }
    
    /**
     * Execute command using SSH session but only with manager instance
     * @param command
     * @param logOutputStream
     * @param usePerl send the composite commands perl script to the command's standard input
     * @return
     * @throws MySSHException 
     */
    public String executeCommand(GridCommand command, OutputStream logOutputStream, boolean usePerl) throws MySSHException {
        try{
            prepareChannel();
            if (usePerl) {
                executePerlCmd(COMMAND.replace("#LOCATION#", instanceHome).replace("#COMMAND#", command.getCommand()), logOutputStream,command.enableTimeout());
            } else {
                execute(COMMAND.replace("#LOCATION#", instanceHome).replace("#COMMAND#", command.getCommand()), logOutputStream,command.enableTimeout());
            }
            return getLastCommandOutput();
        } finally {
            closeChannel();
        }
    }
    
    /**
     * Execute command using SSH session but only with manager instance
     * @param command
     * @return
     * @throws MySSHException 
     */
    public String executeCommand(GridCommand command) throws MySSHException {
        try{
            prepareChannel();
            logger.info("Executing in management instance:" + command.getCommand());
            execute(COMMAND.replace("#LOCATION#", instanceHome).replace("#COMMAND#", command.getCommand()).
                                                                      // Perl commands require the path to PERL/bin/perl
                                                                      replace("#PERL_LOCATION#", 
                                                                              Common.getWorkingInstanceObject()!=null?
                                                                              Common.getWorkingInstanceObject().getInstallation().getLocation()+"/PERL/bin/perl":""), null,command.enableTimeout());
            return getLastCommandOutput();
        } finally {
            closeChannel();
        }
    }
    
    /**
     * Execute command using SSH session
     * @param command
     * @return
     * @throws MySSHException 
     */
    public String executeSimpleCommand(GridCommand command) throws MySSHException {
        try{
            prepareChannel();
            execute(command.getCommand(), null, command.enableTimeout());
            return commandOutput.toString();
        } finally {
            closeChannel();
        }
    }
  
    /**
     * Execute Secure CoPy between local and a remote host 
     * @param lfile local file
     * @param directory is where must be stored at target remoteHost
     * @param remoteHost is where must be stored tmp directory
     */
    public void executeSCPCommand(File lfile, String directory, String remoteHost) throws MySSHException {
        prepareSCP(remoteHost);
        try {
            String command = "scp  -p -t "+directory;
            ((ChannelExec)channel).setCommand(command);
            // Obtain the output/input streams for the channel
            try (OutputStream out = channel.getOutputStream(); InputStream in = channel.getInputStream()) {
                // Execute the SCP command
                channel.connect();
                checkAck(in);
                // Build the sending command
                String command1="C0644 "+lfile.length()+" "+lfile.getName();
                command1+="\n";
                out.write(command1.getBytes());
                out.flush();
                checkAck(in);
                // send a content of lfile
                try(FileInputStream fis = new FileInputStream(lfile);) {
                    byte[] buf = new byte[1024];
                    while (true) {
                        int len = fis.read(buf, 0, buf.length);
                        if (len <= 0) {
                            break;
                        }
                        out.write(buf, 0, len);
                    }
                }
                out.write(new byte[] {0}, 0, 1);
                out.flush();
                checkAck(in);
                commandExitStatus = channel.getExitStatus();
            }
        } catch(JSchException | IOException e) {
            throw new MySSHException("Failed while executing SCP:"+e.getMessage(), e.getCause());
        } finally {
            closeChannel();
            if (SCPSession!=null && SCPSession.isConnected()) {
                SCPSession.disconnect();
            }
        }
    }
    
    /**
     * Execute Secure CoPy between local and a remote host mantaining the original file name
     * 
     * @param lfile local file
     * @param filename is the name of the file wanted to transfer
     * @param directory is where must be stored tmp directory
     * @param remoteHost is where must be stored tmp directory
     */
    public void executeSCPCommand(File lfile, String filename, String directory, String remoteHost) throws MySSHException {
        prepareSCP(remoteHost);
        try {
            String command = "scp  -p -t "+directory + "/" +filename;
            ((ChannelExec)channel).setCommand(command);
            // Obtain the output/input streams for the channel
            try (OutputStream out = channel.getOutputStream(); InputStream in = channel.getInputStream()) {
                // Execute the SCP command
                channel.connect();
                checkAck(in);
                // Build the sending command
                String command1="C0644 "+lfile.length()+" "+filename;
                command1+="\n";
                out.write(command1.getBytes());
                out.flush();
                checkAck(in);
                // send a content of lfile
                try(FileInputStream fis = new FileInputStream(lfile);) {
                    byte[] buf = new byte[1024];
                    while (true) {
                        int len = fis.read(buf, 0, buf.length);
                        if (len <= 0) {
                            break;
                        }
                        out.write(buf, 0, len);
                    }
                }
                out.write(new byte[] {0}, 0, 1);
                out.flush();
                checkAck(in);
                commandExitStatus = channel.getExitStatus();
            }
        } catch(JSchException | IOException e) {
            throw new MySSHException("Failed while executing SCP:"+e.getMessage(), e.getCause());

        } finally {
            closeChannel();
            if (SCPSession!=null && SCPSession.isConnected()) {
                SCPSession.disconnect();
            }
        }
    }

    /**
     * Execute Secure CoPy between local and a remote host mantaining the original file name
     * 
     * @param remoteFile is the remote temp file wanted to transfer
     * @param localFile copied file target is a file or a folder with remote file name downloaded.
     */
    public void executeSCPFromRemote2LocalCommand(String remoteFile, String localFile) throws MySSHException {
        prepareSCP(ipAddress);

        try{

            String command = "scp -f " + remoteFile;
            InputStream in;
            OutputStream out;

            ((ChannelExec)channel).setCommand(command);
           
            // Get I/O streams for remote scp
            out=channel.getOutputStream();
            in=channel.getInputStream();
           
            channel.connect();

            byte[] buf = new byte[1024];
            String localfileName = null;
            // Get file separator to handle destination fileName if local is a directory
            File localNewFileObject = new File(localFile);
            if ( localNewFileObject.isDirectory() ) {
                // Need to get separator to recreate a good localFile path
                localfileName = localFile + File.separator; 
            }
            // send '\0'
            buf[0]=0; out.write(buf, 0, 1); out.flush();
            while(true){
                int c=checkAck(in);
                if(c!='C'){
                  break;
                }         
               // read mode '0644 '
               in.read(buf, 0, 5);
               long filesize = 0L;
               while(true){
                  if(in.read(buf, 0, 1)<0){
                   // error
                    break; 
                  }
                  if(buf[0]==' ')break;
                  filesize=filesize*10L+(long)(buf[0]-'0');
               }
               String file=null;
               for(int i=0;;i++){
                  in.read(buf, i, 1);
                  if(buf[i]==(byte)0x0a){
                     file=new String(buf, 0, i);
                     break;
                  }
               }
               // send '\0'
               buf[0]=0; out.write(buf, 0, 1); out.flush();
               Object dest = null;
               if ( localfileName != null ) {
                   dest = localfileName + file;
               } else {
                   dest = localFile;
               }
               // read a content of lfile
               try(FileOutputStream fos=new FileOutputStream((String)dest);) {
                   int foo;
                   while(true) {
                       if(buf.length < filesize){
                           foo=buf.length;
                       } else {
                           foo=(int)filesize;
                       }
                       foo=in.read(buf, 0, foo);
                       if(foo < 0){
                           // error
                           break;
                       }
                       fos.write(buf, 0, foo);
                       filesize-=foo;
                       if(filesize==0L)break;
                   }
               }

               if(checkAck(in)!=0){
                  throw new MySSHException("Failed while reading ack in scp");
               }

               // send '\0'
               buf[0]=0; out.write(buf, 0, 1); out.flush();
            }
        } catch(IOException | JSchException e) {
            throw new MySSHException(e);
        } finally {
            closeChannel();
            if (SCPSession!=null && SCPSession.isConnected()) {
                SCPSession.disconnect();
            }
        }
    }

    /**
     * Execute Secure CoPy between local and a remote host mantaining the original file name
     * 
     * @param remoteHost is the host where the remote file is
     * @param remoteFile is the remote temp file wanted to transfer
     * @param localFile copied file target is a file or a folder with remote file name downloaded.
     */
    public void executeSCPFromRemote2LocalCommand(String remoteHost, String remoteFile, String localFile) throws MySSHException {
        prepareSCP(remoteHost);
        try{
            String command = "scp -f " + remoteFile;
            InputStream in;
            OutputStream out;
            ((ChannelExec)channel).setCommand(command);
           
            // Get I/O streams for remote scp
            out=channel.getOutputStream();
            in=channel.getInputStream();
           
            channel.connect();

            byte[] buf = new byte[1024];
            String localfileName = null;
            // Get file separator to handle destination fileName if local is a directory
            File localNewFileObject = new File(localFile);
            if ( localNewFileObject.isDirectory() ) {
                // Need to get separator to recreate a good localFile path
                localfileName = localFile + File.separator; 
            }
            // send '\0'
            buf[0]=0; out.write(buf, 0, 1); out.flush();
            while(true){
                int c=checkAck(in);
                if(c!='C'){
                    break;
                }         
                // read mode '0644 '
                in.read(buf, 0, 5);
                long filesize = 0L;
                while(true){
                    if(in.read(buf, 0, 1)<0){
                        // error
                        break; 
                    }
                    if(buf[0]==' ')break;
                    filesize=filesize*10L+(long)(buf[0]-'0');
                }
               String file=null;
               for(int i=0;;i++){
                   in.read(buf, i, 1);
                   if(buf[i]==(byte)0x0a){
                       file=new String(buf, 0, i);
                       break;
                   }
               }
               // send '\0'
               buf[0]=0; out.write(buf, 0, 1); out.flush();
               Object dest = null;
               if ( localfileName != null ) {
                   dest = localfileName + file;
               } else {
                   dest = localFile;
               }
               // read a content of lfile
               try(FileOutputStream fos=new FileOutputStream((String)dest);) {
                   int foo;
                   while(true) {
                       if(buf.length < filesize){
                           foo=buf.length;
                       } else {
                           foo=(int)filesize;
                       }
                       foo=in.read(buf, 0, foo);
                       if(foo < 0){
                           // error
                           break;
                       }
                       fos.write(buf, 0, foo);
                       filesize-=foo;
                       if(filesize==0L)break;
                   }
               }
               if(checkAck(in)!=0){
                  throw new MySSHException("Failed while reading ack in scp");
               }
               // send '\0'
               buf[0]=0; out.write(buf, 0, 1); out.flush();
            }
        } catch(IOException | JSchException e) {
            throw new MySSHException(e);
        } finally {
            closeChannel();
            if (SCPSession!=null && SCPSession.isConnected()) {
                SCPSession.disconnect();
            }
        }
    }

    /**
     * Execute Secure CoPy from a String to a remote host
     *
     * @param out The string you want to copy
     * @param directory is where must be stored tmp directory
     * @param filename is the name of the file wanted to transfer
     * @param remoteHost is where must be stored tmp directory
     */
    public void executeSCPCommand(String out, String directory, String filename, String remoteHost) throws MySSHException {
        prepareSCP(remoteHost);
        try {
              String command = "scp  -p -t "+directory + filename;
              ((ChannelExec)channel).setCommand(command);

              // Obtain the output/input streams for the channel
              try (OutputStream output = channel.getOutputStream(); InputStream in = channel.getInputStream()) {
                  // Execute the SCP command
                  channel.connect();
                  checkAck(in);
                  // Build the sending command
                  String command1="C0644 "+(long) out.getBytes().length+" "+filename;
                  command1+="\n";
                  output.write(command1.getBytes());
                  output.flush();
                  checkAck(in);
                  // write the content of lfile
                  try(ByteArrayInputStream byte_input = new ByteArrayInputStream(out.getBytes());) {
                      byte[] buf = new byte[1024];
                      while (true) {
                          int len = byte_input.read(buf, 0, buf.length);
                          if (len <= 0) {
                              break;
                          }
                          output.write(buf, 0, len);
                      }
                  }
                  output.write(new byte[] {0}, 0, 1);
                  output.flush();
                  checkAck(in);
                  commandExitStatus = channel.getExitStatus();
              }
        } catch(JSchException | IOException e) {
            throw new MySSHException("Failed while executing SCP: " + e.getMessage(), e.getCause());
        } finally {
          closeChannel();
          if (SCPSession!=null && SCPSession.isConnected()) {
              SCPSession.disconnect();
          }
        }
    }
    
    /**
     * Checks response from SCP command execution
     * @param in
     * @return
     * @throws IOException
     * @throws MySSHException
     */
    private int checkAck(InputStream in) throws IOException, MySSHException{
      int b=in.read();
      // b may be 0 for success, 1 for error, 2 for fatal error, -1
      if(b==0 || b==-1)
        return b;

      if(b==1 || b==2){
        StringBuffer sb=new StringBuffer();
        int c;
        do {
          c=in.read();
          sb.append((char)c);
        }
        while(c!='\n' && c!=-1);
        logger.log(Level.SEVERE, "Failed while reading ack in scp:"+sb.toString());
        throw new MySSHException(sb.toString());
      }
      return b;
    }
    
    /*****************************************************************************
     * Getters and helpers
     *****************************************************************************/
   
    // Returns the last output of executing remote command (SSH)
    public String getLastCommandOutput() {
    	if (commandOutput != null) {
        	return commandOutput.toString();
        } else {
        	return null;
        }
    }
 
    // Returns the last session's status executing remote command (SSH)
    public int getLastCommandExitStatus() {
    	return commandExitStatus;
    }
 
    // Returns the last error output of executing remote command (SSH)
    public String getLastErrorMessage() {
    	return commandErrorOutput;
    }
    
    /**
     * Test password less SSH connection
     * @param host
     * @param user
     * @param password
     * @param keyFile
     * @param targetHost
     * @throws MySSHException
     */
    public static void testPasswordless(String host, String user, char[] password, String keyFile, String targetHost) throws MySSHException {
        String cmd = "ssh -o StrictHostKeyChecking=yes -o PasswordAuthentication=no "+targetHost+" echo 0";
        testPasswordlessSSHConn(host, user, password, keyFile, cmd);
    }
    
    /**
     * Test password less SSH connection (double)
     * @param host
     * @param user
     * @param password
     * @param keyFile
     * @param proxyHost
     * @param targetHost
     * @throws MySSHException
     */
    public static void testPasswordless(String host, String user, char[] password, String keyFile, String proxyHost, String targetHost) throws MySSHException {
        String cmd = "ssh "+proxyHost+" ssh -o StrictHostKeyChecking=yes -o PasswordAuthentication=no "+targetHost+" echo 0";
        testPasswordlessSSHConn(host, user, password, keyFile, cmd);
    }

    /**
     * Check that passwordless SSH is enabled by running the given ssh command on the host
     * @param host
     * @param user
     * @param password
     * @param keyFile
     * @param cmd
     * @throws MySSHException
     */
    private static void testPasswordlessSSHConn(String host, String user, char[] password, String keyFile, String cmd) throws MySSHException {
        Session session = null;
        Channel channel = null;
        try {
            // Prepare the output to receive the result
            StringBuilder commandOutput = new StringBuilder();
            session = getSessionHelper(user, host, password, keyFile);
            session.connect();
            channel = session.openChannel("exec");
            ((ChannelExec) channel).setCommand(cmd);

            // Get an error stream passed to the session to get the standard error exception output
            channel.setInputStream(null);
            OutputStream outputError = new OutputStream() {
                // Build the output sentence
                private StringBuilder string = new StringBuilder();
                @Override
                public void write(int b) throws IOException {
                    string.append((char) b);
                }
                // Get the final sentence
                public String toString        (){
                    return this.string.toString();
                }
            };
            ((ChannelExec) channel).setErrStream(outputError);
            // Get a standard output reader thread to obtain the result from the standard output stream
            InputStream in = channel.getInputStream();
            // Execute the command in the channel
            channel.connect();

            // Build the output for the buffer to stdoutput
            byte[] tmp = new byte[1024];
            while (true) {
                while (in.available() > 0) {
                    int i = in.read(tmp, 0, 1024);
                    if (i < 0) break;
                    commandOutput.append(new String(tmp, 0, i));
                }
                if (channel.isClosed()) {
                    if (in.available() > 0) {continue;}
                    break;
                }
            }
            // Check if the SSH command ends OK or not
            if (channel.getExitStatus() != SUCCESS) {
                throw new MySSHException(outputError.toString());
            }
            if (!outputError.toString().isEmpty() && !outputError.toString().contains("NOTE: unknown or unsupported java version, setting values for JDK")) {
                throw new MySSHException(outputError.toString() + commandOutput.toString());
            }

        } catch(JSchException | IOException e) {
            throw new MySSHException(e);
        } finally {
            if (channel != null && channel.isConnected()) {
                channel.disconnect();
            }
            if (session != null && session.isConnected()) {
                session.disconnect();
            }
            session = null;
            channel = null;
        }
    }
}
