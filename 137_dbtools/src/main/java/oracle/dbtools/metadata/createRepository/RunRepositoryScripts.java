/*
 * Runs one SQL script resource against a connection through ScriptExecutor. It reports the outcome
 * as a success flag and as a final progress message whose text depends on the mode. Callers set
 * the script path, the mode and an optional progress bar or task updater before calling run(). In
 * create mode the script's output goes into MaskByteArrayOutputStream, which turns the byte count
 * into stepwise progress updates sent to the same two targets that updateProgress uses.
 * signalCancel interrupts the executor started by run() and, for create or drop, drops the
 * repository through RepositoryRegistry.
 */
package oracle.dbtools.metadata.createRepository;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.net.URL;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.StringTokenizer;

import oracle.dbtools.migration.workbench.core.MigrationAddinArb;
import oracle.dbtools.migration.workbench.core.ui.AbstractMigrationProgressRunnable;
import oracle.dbtools.raptor.backgroundTask.IRaptorTaskProgressUpdater;
import oracle.dbtools.raptor.newscriptrunner.ScriptExecutor;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;

public class RunRepositoryScripts{
                                /**
                                 * Mode values for setMode. run() chooses its final message by
                                 * comparing m_mode with these, and any other value gets the
                                 * generic message.
                                 */
                                public static final int CREATE_REPOSITORY = 1;
                                public static final int DROP_REPOSITORY = 2;
                                public static final int UPGRADE_REPOSITORY = 3;
                                public static final int PURGE_REPOSITORY = 4;
                                public static final int GENERIC = 5;
                                /**
                                 * m_first and m_firstVsn keep the from-version of the first
                                 * upgrade script this instance runs, so later upgrade reports can
                                 * name it.
                                 */
                                private boolean m_first = true;
                                private String m_firstVsn;

    public RunRepositoryScripts(Connection conn)
 {
     setConnection(conn);
    }

    public Connection getConnection() {
        return m_conn;
    }

                                private Connection m_conn = null;
                                /**
                                 * Stays null until run() finishes, then holds FALSE if the script
                                 * exited early and TRUE otherwise.
                                 */
                                private Boolean m_success = null; //make an interface with return values??
                                private String m_script = "";
                                private AbstractMigrationProgressRunnable m_progressBar = null;
                                private IRaptorTaskProgressUpdater m_updater = null;
                                /**
                                 * Defaults to GENERIC, so a caller that never sets a mode gets
                                 * plain buffered output and the generic success message.
                                 */
                                private int m_mode = GENERIC;

    public void setConnection(Connection conn){m_conn = conn;}

    //resource cleanup
    public void close() throws SQLException{
        // Closes the connection this instance holds, which run(Connection) relies on to release
        // the old connection before switching.
        if (m_conn != null){
            m_conn.close();
        }
    }

                                public void run(Connection conn) throws SQLException
 {
  // The old connection is closed before the new one is installed, so a caller must not keep using
  // a connection it passed earlier.
  close();
  setConnection(conn);
  run();
 }

    public void run(){
                                 //get the url of the script resource for this class
        URL url = this.getClass().getResource(m_script);
                                 // A fresh context for each run, so the exit state read after
                                 // runner.run() belongs only to this execution.
                                 m_context = new ScriptRunnerContext();
                                 m_context.setTopLevel(true);
                                 m_context.setLastUrl(url);
                                 m_context.setSqlError(5);
                                 m_context.setOsError(5);
                                 BufferedOutputStream out = null;
                                 // Only create mode counts output bytes for progress; the other
                                 // modes collect output in a plain in-memory buffer that nothing
                                 // here reads back.
                                 if (m_mode == CREATE_REPOSITORY) {
                                                MaskByteArrayOutputStream mout = new MaskByteArrayOutputStream();
                                                out = new BufferedOutputStream(mout);
                                                if (m_progressBar != null) {
                                                 // Both targets are attached to the counting stream,
                                                 // so updates made while the script runs reach the
                                                 // same places as the final report.
                                                 m_progressBar.getProgBar().setExitOnDone(true);
                                                 mout.setCallRunScripts(m_progressBar);
                                                }
                                                if (m_updater != null) {
                                                	mout.setUpdater(m_updater);
                                                }
                                 } else {
                                                ByteArrayOutputStream mout = new ByteArrayOutputStream();
                                                out = new BufferedOutputStream(mout);
                                 }
                                 
                                 //execute url

                                 runner = new ScriptExecutor(url,getConnection());
                                 runner.setScriptRunnerContext(m_context);
        runner.setOut(out);
        runner.setName("Migration Execution Thread");
       runner.run();
       // getReturnExited() being true is treated as a failed build in every mode, and the failure
       // message is sent at 100 percent.
       if (m_context.getReturnExited()) {
                setSuccess(Boolean.FALSE);
                                updateProgress(100, null, MigrationAddinArb.getString("REPOSITORY_FAILED_TO_BUILD"));
       } else {
                                setSuccess(Boolean.TRUE);
                            if (m_mode == DROP_REPOSITORY) {
                                updateProgress(100, null, MigrationAddinArb.getString("REPOSITORY_REMOVED"));
                            }else if (m_mode == CREATE_REPOSITORY) {
                                updateProgress(100, null, MigrationAddinArb.getString("REPOSITORY_BUILT"));
                            }else if (m_mode == UPGRADE_REPOSITORY) {
                                // The script path is split on underscores: the first token is
                                // skipped, the second is the from-version and the third is the
                                // to-version, which must parse as an int or parseInt throws. For a
                                // path a_61_62 this reports 61 to 62.
                                StringTokenizer stk= new StringTokenizer(m_script, "_");
                                stk.nextToken();
                                String fromVsn = stk.nextToken();
                                if(m_first ){
                                               m_firstVsn = fromVsn;    
                                               m_first=false;
                                }
                                String toVsn = stk.nextToken();
                                // When the to-version is 64, the from-version shown is replaced by
                                // the one saved on the first upgrade run. For example, running
                                // a_61_62 and then a_62_64 on one instance reports 61 to 64.
                                if(Integer.parseInt(toVsn) == 64){
                                               fromVsn = m_firstVsn;
                                }
                                updateProgress(100, null , MigrationAddinArb.getString("MIGRATION_UPGRADED") + " " + fromVsn + " " + 
                                                               MigrationAddinArb.getString("MIGRATION_TO") + " " + toVsn + " " + 
                                                               MigrationAddinArb.getString("MIGRATION_COMPLETE"));
                            }else if (m_mode == PURGE_REPOSITORY) {
                                updateProgress(100, null, MigrationAddinArb.getString("REPO_PURGED"));
                            }else{
                                                updateProgress(100,null , MigrationAddinArb.getString("REPOSITORY_BUILT_GENERIC"));
                            }
             }
    }

   /**
    * Sends the same progress to whichever of the progress bar and the task updater is set, and
    * does nothing when neither is set. The message is cast to String for the updater, so a
    * non-String message throws ClassCastException when an updater is present.
    */
   public void updateProgress(int progress, Object task, Object message)
  {
   if (m_progressBar != null)
   {
    m_progressBar.updateProgress(progress, task, message);
   }
   if (m_updater != null) {
    m_updater.getDescriptor().setMessage((String) message);
    m_updater.getDescriptor().setProgress(progress);
   }
  }
    /**
     * Every write override only adds the byte count and never stores the bytes, so the buffer
     * inherited from ByteArrayOutputStream stays empty.
     */
    public class MaskByteArrayOutputStream extends ByteArrayOutputStream{
                int m_bytesSoFar = 0; 
                int m_lastEpoch = -1; 
                /**
                 * Byte total that counts as 100 percent; output longer than this keeps the
                 * progress at 100.
                 */
                int m_maxBytes = 50000; //to be set based on file at the class member
                /**
                 * Number of progress steps; with 100, each step is one percent. It must not exceed
                 * 100, because 100/m_chunks would become 0 and the divisions below would throw.
                 */
                int m_chunks = 100;
                int m_message = 0;
        AbstractMigrationProgressRunnable m_callRunScripts;
       IRaptorTaskProgressUpdater m_updater;
        
        public void updateBytesSoFar(int numBytes){
            m_bytesSoFar+=numBytes;
            int percent = m_bytesSoFar*100/m_maxBytes;
            // A report is sent only when the step changes, and m_lastEpoch starts at -1 so the
            // first write always reports. With 50000 bytes and 100 chunks, after 500 bytes the
            // percent is 1 and the progress is 1; at 49500 bytes the percent is 99, which is
            // raised to 100.
            if(percent/(100/m_chunks) != m_lastEpoch){
                m_lastEpoch = percent/(100/m_chunks);
                int progress = m_lastEpoch*(100/m_chunks);
                if (progress >= 99) {
                                               progress = 100;
                } else if (progress < 0) {
                                               progress = 0;
                }
                updateProgress(progress, null, getNextMessageText(progress));
            }
        }
        String getNextMessageText(int progress) {
                               // m_message counts calls and is raised before use. With 100 chunks
                               // EPOCH is 20, so calls 1 to 19 give stage 0, calls 20 to 39 give
                               // stage 1, and calls from 80 on give stage 4. The progress argument
                               // plays no part in the choice.
                               m_message++;
                               final int EPOCH = m_chunks / 5;
                               switch(m_message / EPOCH) {
                               case 0: return MigrationAddinArb.getString("REPOSITORY_STAGE0");
                               case 1: return MigrationAddinArb.getString("REPOSITORY_STAGE1");  
                               case 2: return MigrationAddinArb.getString("REPOSITORY_STAGE2");
                               case 3: return MigrationAddinArb.getString("REPOSITORY_STAGE3");
                               case 4: return MigrationAddinArb.getString("REPOSITORY_STAGE4");
                               default: return MigrationAddinArb.getString("REPOSITORY_STAGE4");
                               }
        }
       /**
        * Same forwarding as the outer updateProgress, but to the targets set on this stream.
        */
       public void updateProgress(int progress, Object task, Object message)
      {
       if (m_callRunScripts != null)
       {
        m_callRunScripts.updateProgress(progress, task, message);
       }
       if (m_updater != null) {
                               m_updater.getDescriptor().setMessage((String) message);
                               m_updater.getDescriptor().setProgress(progress);
       }
      }
        
        @Override
        public void write(byte[] b, int off, int len) {
            updateBytesSoFar(len);
        }
        @Override
        public void write(int b) {
            updateBytesSoFar(1);
        }
        @Override
        public void write(byte[] b) {
            updateBytesSoFar(b.length);
        }

        public AbstractMigrationProgressRunnable getCallRunScripts() {
            return m_callRunScripts;
        }

        public void setCallRunScripts(
                AbstractMigrationProgressRunnable callRunScripts) {
            m_callRunScripts = callRunScripts;
        }

                               public IRaptorTaskProgressUpdater getUpdater() {
                                               return m_updater;
                               }

                               public void setUpdater(IRaptorTaskProgressUpdater updater) {
                                               m_updater = updater;
                               }
        
    }
    
    public Boolean getSuccess() {
        return m_success;
    }

    public void setSuccess(Boolean success) {
        m_success = success;
    }

    public void setScript(String script) {
        m_script = script;
    }

    public AbstractMigrationProgressRunnable getProgressBar() {
        return m_progressBar;
    }

    public void setProgressBar(AbstractMigrationProgressRunnable progressBar) {
        m_progressBar = progressBar;
    }

    public IRaptorTaskProgressUpdater getUpdater() {
        return m_updater;
    }

    public void setUpdater(IRaptorTaskProgressUpdater updater) {
        m_updater = updater;
    }

    public int getMode() {
        return m_mode;
    }

    public void setMode(int mode) {
        m_mode = mode;
    }
    private ScriptRunnerContext m_context;
    private ScriptExecutor runner;
    private boolean m_cancelled = false;
    /**
     * Requires run() to have been called first, since runner and m_context are created there. In
     * create or drop mode the repository is then dropped through the script context's base
     * connection, with the progress bar as the reporting target.
     */
    public void signalCancel() {
        runner.interrupt();
        m_cancelled = true;
        if (m_mode == CREATE_REPOSITORY || m_mode == DROP_REPOSITORY) {
            cleanupCreated();
        }
    }
    private void cleanupCreated() {
        RepositoryRegistry.dropRepository(m_context.getBaseConnection(), m_progressBar);
    }
    
    public boolean wasCancelled() {
        return m_cancelled;
    }
}
