/*
 * Installs a translator directly into a database through the selected node's connection. doWork
 * first calls checkPackage and aborts with its message if that message is non-null. It then loads
 * each translator jar with the loadjava tool and runs the type's package script, bundled in the
 * offline resource folder, on the same connection. When a profile connection name is given, it
 * also grants execute on the package to that connection's schema and runs the profile SQL on the
 * profile connection. Each script's output is captured in memory and added to the error text when
 * the script reports it exited; every failure reaches the caller as a TaskException.
 */
package oracle.dbtools.migration.gui.babelfish;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URL;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.concurrent.ExecutionException;

import oracle.aurora.server.tools.loadjava.LoadJavaMain;
import oracle.dbtools.migration.gui.SEMessages;
import oracle.dbtools.raptor.backgroundTask.IRaptorTaskRunMode;
import oracle.dbtools.raptor.backgroundTask.TaskException;
import oracle.dbtools.raptor.newscriptrunner.ScriptExecutor;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.WrapListenBufferOutputStream;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.dbtools.util.Logger;

/**
 * Performs the interaction with the user to install the Babelfish translators
 */
public class OnlineBabelfishInstallTask extends ABablefishInstallTask
{
  String _profileSQL = null;
  /**
   * Name of the connection whose schema receives the grant; when null, both the grant and the
   * profile SQL are skipped.
   */
  String _profileConn = null;
  String _packageFileName = null;
  String _packageName = null;
  
  /**
   * Constructor for this Class
   * @param node The Node with which the object is associated
   * @param userName The UserName of the user connection
   * @param profileSQL The Profile SQL to be run
   * @param profileConn The connection to be used for the account associated with the Profile
   * @param translatorType The translator type that is being used
   */
  public OnlineBabelfishInstallTask(DBObject node, String userName, String profileSQL, String profileConn, String translatorType)
  {
    super("Online SQL Translator Install", true, IRaptorTaskRunMode.MODAL_OPTIONAL);
    _node = node;
    _userName = userName;
    _profileConn = profileConn;
    _profileSQL = profileSQL;
    _translatorType = translatorType;
    // The package file name and package name are derived once from the translator type;
    // _packageName is used for both checkPackage and the grant statement.
    _packageFileName = getPackageFileName(_translatorType);
    _packageName = getPackageName(_translatorType);
  }

  @Override
  protected Void doWork() throws TaskException
  {
    try
    {
      int count = 0;
      String msg = null;
      Connection conn = null;
      boolean loadJavaSuccess = false;
      try
      {
        conn = _node.getConnection();
        
        // checkPackage returning null lets installation proceed; any other value becomes the
        // exception message.
        msg = checkPackage(conn, _userName, _packageName);
        if(msg != null) throw new Exception(msg);
        String url = String.valueOf(_node.getURL());
        loadJavaSuccess = loadJava(conn, _userName);
      }
      catch(Exception e)
      {
        // Failures in this block are logged here and then wrapped again as TaskException by the
        // outer catch.
        Logger.severe(getClass(), e);
        throw e;
      }
      // loadJava signals failure by returning false rather than throwing, so this check stops the
      // install before any script runs.
      if(!loadJavaSuccess)
      {
        throw new Exception("LoadJava Failed");
      }
      URL url = null;
      // The package script is picked with the same case-insensitive type strings used elsewhere
      // and is resolved relative to this class's package.
      if(_translatorType.equalsIgnoreCase("Sybase SQL Translator")) url = OnlineBabelfishInstallTask.class.getResource("offline/package_sybase.sql");
      else if(_translatorType.equalsIgnoreCase("SQL Server SQL Translator")) url = OnlineBabelfishInstallTask.class.getResource("offline/package_sqlserver.sql");
      else if(_translatorType.equalsIgnoreCase("DB2 SQL Fingerprinter")) url = OnlineBabelfishInstallTask.class.getResource("offline/package_db2.sql");
     
      ByteArrayOutputStream byteArray = new ByteArrayOutputStream();
      // Script output goes through a buffer into memory; the buffer is flushed before reading so
      // the error message holds all the output written.
      BufferedOutputStream byteBufferWrapper = new BufferedOutputStream(byteArray);

      ScriptExecutor se = null;
      se = new ScriptExecutor(url, conn);
      se.setScriptRunnerContext(new ScriptRunnerContext());
      se.setOut(byteBufferWrapper);
      se.getScriptRunnerContext().setSqlError(4);
      se.run();
      // getExited is the failure signal checked after each script run; the captured output is
      // appended to the localized failure message.
      if(se.getScriptRunnerContext().getExited())
      {
        byteBufferWrapper.flush();
        throw new Exception(SEMessages.getString("ScriptFailed")+"\n"+byteArray.toString("UTF-8"));
      }
      if(_profileConn != null)
      {
        ByteArrayOutputStream byteArrayPack = new ByteArrayOutputStream();
        BufferedOutputStream byteBufferWrapperPack = new BufferedOutputStream(byteArrayPack);
        // The grant runs on the installing connection and names the profile connection's schema;
        // echo is on so the statement itself appears in the captured output.
        String script = "set echo on\ngrant execute on "+_packageName+" to "+getSchemaName(_profileConn);
        ScriptExecutor seGrant = new ScriptExecutor(script, conn);
        seGrant.setScriptRunnerContext(new ScriptRunnerContext());
        seGrant.getScriptRunnerContext().setSqlError(4);
        // Here the output is routed through a WrapListenBufferOutputStream set on the context
        // rather than through setOut, with forced-print output removed.
        WrapListenBufferOutputStream seCustomListener = new WrapListenBufferOutputStream(byteBufferWrapperPack, null);
        seCustomListener.setRemoveForcePrint(true);
        seGrant.getScriptRunnerContext().setOutputStreamWrapper(seCustomListener);
        //Grant execute on the package to the profile schema
        seGrant.run();
        //Check output of script to determine if success or failure
        ScriptRunnerContext ctx1 = seGrant.getScriptRunnerContext();
        boolean scriptError = ctx1.getExited();
        if(scriptError) throw new Exception(SEMessages.getString("ScriptFailed")+"\n"+byteArrayPack.toString("UTF-8"));
        
        //Do the profile
        ByteArrayOutputStream byteArray2 = new ByteArrayOutputStream();
        BufferedOutputStream byteBufferWrapper2 = new BufferedOutputStream(byteArray2);
        String script2 = "set echo on\n"+_profileSQL;
        // The profile SQL runs on a separate connection fetched by name, after its schema has been
        // granted execute on the package.
        ScriptExecutor seUseProfile = new ScriptExecutor(script2, getConnection(_profileConn));
        seUseProfile.setScriptRunnerContext(new ScriptRunnerContext());
        seUseProfile.getScriptRunnerContext().setSqlError(4);
        WrapListenBufferOutputStream seCustomListener2 = new WrapListenBufferOutputStream(byteBufferWrapper2, null);
        seCustomListener2.setRemoveForcePrint(true);
        seUseProfile.getScriptRunnerContext().setOutputStreamWrapper(seCustomListener2);
        seUseProfile.run();
      //Check output of script to determine if success or failure
        ScriptRunnerContext ctx2 = seUseProfile.getScriptRunnerContext();
        boolean scriptError2 = ctx2.getExited();  
        if(scriptError2) throw new Exception(SEMessages.getString("ScriptFailed")+"\n"+byteArray2.toString("UTF-8"));
     } 
     return null;
    }
    catch(Exception e)
    { 
      throw new TaskException(e);
    }
  }

	/**
	 * Runs the loadjava tool once per jar and reuses one argument array. The last slot takes the
	 * jar's absolute path. Slot 6, the value after -genmissingjar, takes a per-jar name built by
	 * createMissingFileName under the install home.
	 */
	private boolean loadJava(Connection conn, String userName) 
	{
    String[] loadJavaArgs = null;
    try 
    {		
        loadJavaArgs = getLoadJavaArguments(conn, userName);
        String[] jarFiles = getJarFiles(_translatorType);
        int count = 1;
        for(String s:jarFiles)
        {
          // Called before each jar, so any stop it signals takes effect between loads rather than
          // during one.
          checkCanProceed();
          File f = new File(s);
          // Uptdate the progress message                        
          getRaptorTaskProgressUpdater().getDescriptor().setMessage("Loading file:" + s);
          // If getLoadJavaArguments returned null because no password was available, this line
          // throws on the first jar, and the catch below turns that into false.
          loadJavaArgs[loadJavaArgs.length-1] = f.getAbsolutePath(); 
          loadJavaArgs[6] = getInstallHome()+createMissingFileName(getFileName(f.getName()));
          count++;
          LoadJavaMain.main(loadJavaArgs);
        }  
      return true;
    } catch(ExecutionException ex) 
    {
      return false;
    } catch (Exception e) 
    {
      e.printStackTrace();
    }
    return false;
  }

	/**
   * Generates an Array containing the arguments to be used for the current LoadJavaTask
   * @param conn The current Connection
   * @param userName The current user to do run the LoadJava
   * @return An Array containing the arguments to be used for the current LoadJavaTask
   */
  protected String[] getLoadJavaArguments(Connection conn, String userName)
  {
    String[] loadJavaArgs = null;
    try
    {
      // The loadjava connection string is user/password@ followed by the JDBC URL with its first
      // 18 characters removed.
      String url = conn.getMetaData().getURL();
      String connName = Connections.getInstance().getConnectionName(conn);
      // The password saved with the named connection is used when present; otherwise getPassword
      // asks the user, and a null answer makes this method return null.
      String pass = Connections.getInstance().getConnectionInfo(connName).getProperty("password");
      if (pass == null)
      {
        pass = getPassword( SEMessages.format("PasswordRequest",userName), true);
      }
      if (pass == null)
       return null;
      final String connection = userName + "/" + pass + "@" + url.substring(18);
      // The "genmissing_" value and the trailing "filename" entry are placeholders that loadJava
      // overwrites for each jar; the resolver lists the user's schema before PUBLIC.
      loadJavaArgs = new String []
      { "-user"
       , connection
       , "-thin"
       , "-force"
       , "-definer"
       , "-genmissingjar"
       , "genmissing_"
       , "-verbose"
       , "-resolver"
       , "((* "+userName+")(* PUBLIC)(* -))"
      ,"filename"};
    }
    catch(SQLException e)
    {
      // An SQLException while reading the connection metadata is printed, and null is returned.
      e.printStackTrace();
    }
    return loadJavaArgs;
  }
}
