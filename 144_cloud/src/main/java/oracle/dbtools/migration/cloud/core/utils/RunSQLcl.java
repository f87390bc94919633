/*
 * Wraps a SQLcl ScriptExecutor and its ScriptRunnerContext around one caller-supplied JDBC
 * connection, so SQL can run as SQLcl scripts: classpath resources through runSQLFile or inline
 * text through runSQLScript. The constructor configures both objects once. Each run pushes a name
 * onto the context's application-info list, runs the executor, turns an exit into SQLCLException
 * and pops the name in a finally block. dropScriptRunner closes the connection and clears both
 * fields, so it must be the last call.
 */
package oracle.dbtools.migration.cloud.core.utils;

import java.io.IOException;
import java.net.URL;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;

import oracle.dbtools.db.ResultSetFormatter;
import oracle.dbtools.raptor.newscriptrunner.ScriptExecutor;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.WrapListenBufferOutputStream;
import oracle.dbtools.raptor.newscriptrunner.commands.SetAppinfo;
import oracle.dbtools.raptor.utils.SQLPLUSUtil;

public class RunSQLcl {
    private ScriptExecutor m_scriptRunner;
    private ScriptRunnerContext m_scriptRunnerContext;

    public RunSQLcl(Connection connection, WrapListenBufferOutputStream outPutStream )
    {

      createScriptRunner(connection, outPutStream); 
    }
    
    public void createScriptRunner(Connection connection, WrapListenBufferOutputStream outPutStream)
    {
      this.m_scriptRunnerContext = new ScriptRunnerContext() ;

      this.m_scriptRunnerContext.putProperty("DBConfig.GLOGIN", Boolean.valueOf(true));
      this.m_scriptRunnerContext.putProperty("script.runner.sqlplus.nolog", Boolean.valueOf(true));
      this.m_scriptRunnerContext.consumerRuning(true);
      this.m_scriptRunnerContext.setBaseConnection(connection);
      this.m_scriptRunnerContext.setCurrentConnection(connection);
         
      // With substitution and escape processing off, & and escape characters in the scripts pass
      // through as written; the runner is also set not to close the shared connection after a run.
      this.m_scriptRunnerContext.putProperty("script.runner.commandlineconnect", Boolean.valueOf(false));
      this.m_scriptRunnerContext.setEscape(false);
      this.m_scriptRunnerContext.setSubstitutionOn(false);
      this.m_scriptRunnerContext.setCloseConnection(false);

      // ResultSetFormatter limits are static, so raising them here affects every formatter user in
      // the JVM.
      ResultSetFormatter.setMaxLines(Integer.MAX_VALUE);
      
      this.m_scriptRunner = new ScriptExecutor(connection);
      this.m_scriptRunner.setScriptRunnerContext(this.m_scriptRunnerContext);
      this.m_scriptRunner.setOut(outPutStream);

      
      this.setScriptRunnerContext(m_scriptRunnerContext);
      this.setScriptRunner(m_scriptRunner);
    }
    
    public void runSQLFile(String inputFile) throws SQLCLException, IOException
    {
      // inputFile must be a classpath resource name without a leading slash, like the .pls paths
      // in MigrationConstants; if it is not found, getResource returns null and openStream fails
      // before anything runs.
      URL source = this.getClass().getClassLoader().getResource(inputFile);
      
      this.getScriptRunnerContext().consumerRuning(true);
      this.getScriptRunner().setStmt(source.openStream());
      this.getScriptRunnerContext().putProperty("Run SQL File", this.getScriptRunner());
      this.getScriptRunnerContext().setTopLevel(true);

           
      // This list acts as a stack of names reported as application info; the name pushed here is
      // popped in the finally block even when the run throws.
      ArrayList<String> appInfo = (ArrayList)this.getScriptRunnerContext().getProperty("script.runner.appinfo.arraylist");
      appInfo.add(inputFile);
      this.getScriptRunnerContext().putProperty("script.runner.appinfo.arraylist", appInfo);
      
      ResultSetFormatter.setMaxLines(Integer.MAX_VALUE);
      ResultSetFormatter.setMaxRows(Integer.MAX_VALUE);
      
      this.getScriptRunner().setUncaughtExceptionHandler(new MyUncaughtExceptionHandler());
      
      try 
      {

        this.getScriptRunner().run();
        
        // The exited flag becomes SQLCLException with the repository-build message, whichever
        // script ran; throwing inside try still lets finally restore the application info.
        if(this.getScriptRunnerContext().getReturnExited()) 
        {
          throw new SQLCLException(ApiNLS.getString("ERROR_REPOSITORY_FAILED_TO_BUILD"));
        }
      }
      finally 
      {
        appInfo = (ArrayList)this.getScriptRunnerContext().getProperty("script.runner.appinfo.arraylist");
        if(appInfo.size() != 0) {
          appInfo.remove(appInfo.size() - 1);
        }
        this.getScriptRunnerContext().putProperty("script.runner.appinfo.arraylist", appInfo);
        // Example: [A] before the run becomes [A, file] during it and [A] after, so A is reported
        // at depth 1; an empty list reports the product name at depth 0.
        if(appInfo.size() != 0) {
          SetAppinfo.setAppinfo(this.getScriptRunnerContext(), this.getScriptRunnerContext().getCurrentConnection(), appInfo.get(appInfo.size() - 1), appInfo.size());
        } else {
          SetAppinfo.setAppinfo(this.getScriptRunnerContext(), this.getScriptRunnerContext().getCurrentConnection(), SQLPLUSUtil.getProductName(), 0);
        }
      }
      // Reached only when the run did not throw.
      this.getScriptRunnerContext().setTopLevel(true);
      
    }

    public void runSQLScript(String input) throws SQLCLException
    {
      this.getScriptRunnerContext().consumerRuning(true);
      this.getScriptRunner().setStmt(input);
      this.getScriptRunnerContext().putProperty("Run SQL Script", this.getScriptRunner());
      this.getScriptRunnerContext().setTopLevel(true);
      ArrayList<String> appInfo = (ArrayList)this.getScriptRunnerContext().getProperty("script.runner.appinfo.arraylist");
      // The whole script text becomes the pushed application-info entry.
      appInfo.add(input);
      this.getScriptRunnerContext().putProperty("script.runner.appinfo.arraylist", appInfo);
      ResultSetFormatter.setMaxLines(Integer.MAX_VALUE);
      ResultSetFormatter.setMaxRows(Integer.MAX_VALUE);
      this.getScriptRunner().setUncaughtExceptionHandler(new MyUncaughtExceptionHandler());
      // Re-attaches the current context, so one set through setScriptRunnerContext after
      // construction is used; runSQLFile does not do this.
      this.getScriptRunner().setScriptRunnerContext(this.getScriptRunnerContext());
      
      try 
      {

        this.getScriptRunner().run();
        
        if(this.getScriptRunnerContext().getReturnExited()) 
        {
          throw new SQLCLException(ApiNLS.getString("ERROR_REPOSITORY_FAILED_TO_BUILD"));
        }
      }
      finally 
      {
        appInfo = (ArrayList)this.getScriptRunnerContext().getProperty("script.runner.appinfo.arraylist");
        if(appInfo.size() != 0) {
          appInfo.remove(appInfo.size() - 1);
        }
        this.getScriptRunnerContext().putProperty("script.runner.appinfo.arraylist", appInfo);
        if(appInfo.size() != 0) {
          SetAppinfo.setAppinfo(this.getScriptRunnerContext(), this.getScriptRunnerContext().getCurrentConnection(), appInfo.get(appInfo.size() - 1), appInfo.size());
        } else {
          SetAppinfo.setAppinfo(this.getScriptRunnerContext(), this.getScriptRunnerContext().getCurrentConnection(), SQLPLUSUtil.getProductName(), 0);
        }
      }
      this.getScriptRunnerContext().setTopLevel(true);

    }
    
    /**
     * Any exception is swallowed, and if close throws, both fields keep their values.
     */
    public void dropScriptRunner()
    {
      try {
        if (this.m_scriptRunner != null) {

          if (!(this.m_scriptRunner.getConn().isClosed()))
          {
            this.m_scriptRunner.getConn().close();
          }

          this.m_scriptRunner = null;
        }

        if (this.m_scriptRunnerContext != null) {
          this.m_scriptRunnerContext = null;
        }
      }
      catch (SQLException e)
      {
      }
      catch (Exception e)
      {
      }
    }

    public ScriptExecutor getScriptRunner()
    {
        return m_scriptRunner;
    }
    
    public void setScriptRunner(ScriptExecutor scriptRunner)
    {
        this.m_scriptRunner = scriptRunner;
    }
    
    public ScriptRunnerContext getScriptRunnerContext()
    {
      return m_scriptRunnerContext;
    }
    
    public void setScriptRunnerContext(ScriptRunnerContext scriptRunnerContext)
    {
      this.m_scriptRunnerContext = scriptRunnerContext;
    }
    
    /**
     * Only prints the stack trace to standard error; the exception is not rethrown or recorded.
     */
    class MyUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {
      public MyUncaughtExceptionHandler() { }

      public void uncaughtException(Thread t, Throwable e) {
        e.printStackTrace();
      }
    }
      
}
