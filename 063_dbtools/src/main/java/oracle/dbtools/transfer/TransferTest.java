/*
 * Runs a manual test harness for file transfer from the local machine to an SSH target, timing
 * each enabled test and counting passes and failures. main sets package logging and builds an
 * instance whose constructor reads overrides from a properties resource. run then repeats runIt
 * for the configured number of iterations. runIt calls each enabled test through time, which logs
 * a bracketed start line and an elapsed line. The passed and failed counters are never reset, so
 * totals add up across iterations. The end-admin tests feed made-up script output to
 * DataFileScriptGenerator.evaluate and check which chunks it marks as transferred.
 */
package oracle.dbtools.transfer;

import com.jcraft.jsch.SftpProgressMonitor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;

import oracle.dbtools.raptor.backgroundTask.IRaptorTaskRunMode;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskAdapter;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskEvent;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskManager;
import oracle.dbtools.transfer.file.FileChunk;
import oracle.dbtools.transfer.file.FileInfo;
import oracle.dbtools.transfer.file.FileSet;
import oracle.dbtools.transfer.location.SshLocation;
import oracle.dbtools.transfer.location.SshSessionLocation;
import oracle.dbtools.transfer.location.Location;
import oracle.dbtools.transfer.task.TransferRestartRequest;
import oracle.dbtools.transfer.task.TransferTask;
import oracle.dbtools.transfer.task.TransferTaskProgressMonitor;
import oracle.dbtools.transfer.utility.ScriptOutput;
import oracle.dbtools.transfer.validation.DataFileScriptGenerator;
import oracle.dbtools.util.Logger;

public class TransferTest {

  /**
   * Taken once in main; both main and run measure from it, so each iteration's ELAPSED line is the
   * running total since startup, not the time for that iteration alone.
   */
  static private long start;
  
  /**
   * Field initializers run before this body, so initProperties sees every default and only
   * replaces values that the resource supplies.
   */
  public TransferTest() {
    super();
    initProperties();
  }

  /**
   * System.exit(0) ends the JVM even if background transfer threads are still alive, and the exit
   * status is 0 whether or not any test failed.
   */
  public static void main(String[] args) {
    TransferManager.INSTANCE.setPackageLogStream(System.out, false);
    TransferManager.INSTANCE.setPackageLogLevel(Level.INFO);
    start = System.nanoTime();

    Logger.info(TransferTest.class, "STARTING");
    TransferTest test = new TransferTest();
    test.run();
    // Nanoseconds divided by 1e9 give seconds, for example 2,500,000,000 ns becomes 2.5 and prints
    // as "02.5000".
    double ellapsedSeconds = (System.nanoTime()-start)/1000000000.0d;
    Logger.info(TransferTest.class, "EXITING Elapsed: " + df.format(ellapsedSeconds));

    System.exit(0);
  }

  /**
   * The resource name is the simple class name plus ".properties", and getResourceAsStream looks
   * for it beside the class in its package. A missing resource or a load error is only logged, and
   * every field keeps its default.
   */
  private void initProperties() {
    Properties prop = new Properties();
    final String propertiesResource = this.getClass().getSimpleName() + ".properties";

    InputStream is = getClass().getResourceAsStream(propertiesResource);
    try {
      if (null == is) throw new FileNotFoundException(propertiesResource + " not found in classpath.");
      prop.load(is);
    } catch (Exception ex) {
      Logger.warn(getClass(), "Error loading external properties. Using internal defaults.", ex);
    }

    // Each lookup falls back to the current field value, so a key absent from the file leaves that
    // setting unchanged.
    fileGT50MB = prop.getProperty("fileGT50MB", fileGT50MB);
    file2 = prop.getProperty("file2", file2);
    tgtDir = prop.getProperty("tgtDir", tgtDir);
    // Built after the tgtDir override and appends "*" directly, so tgtDir is expected to end with
    // a slash, as the default does.
    cleanTgtDir = "rm -rf " + tgtDir + "*";
    host = prop.getProperty("host", host);
    // Integer.valueOf throws NumberFormatException on a non-numeric value, and that happens
    // outside the try, so a bad port or iterations value makes the constructor fail.
    port = Integer.valueOf(prop.getProperty("port", String.valueOf(port)));
    user = prop.getProperty("user", user);
    password = prop.getProperty("password", password);
    keyFile = prop.getProperty("keyFile", keyFile);
    testLocalLocationBasicIO = Boolean.valueOf(prop.getProperty("testLocalLocationBasicIO", String.valueOf(testLocalLocationBasicIO)));
    testJSchLocationBasicIO = Boolean.valueOf(prop.getProperty("testJSchLocationBasicIO", String.valueOf(testJSchLocationBasicIO)));
    testJSchLocationChunkedIO = Boolean.valueOf(prop.getProperty("testJSchLocationChunkedIO", String.valueOf(testJSchLocationChunkedIO)));
    testTransferTask = Boolean.valueOf(prop.getProperty("testTransferTask", String.valueOf(testTransferTask)));
    testJschExecuteScript = Boolean.valueOf(prop.getProperty("testJschExecuteScript", String.valueOf(testJschExecuteScript)));
    testJschExecuteScriptExitCode = Boolean.valueOf(prop.getProperty("testJschExecuteScriptExitCode", String.valueOf(testJschExecuteScriptExitCode)));
    testEndAdminEvaluate = Boolean.valueOf(prop.getProperty("testEndAdminEvaluate", String.valueOf(testEndAdminEvaluate)));
    iterations = Integer.valueOf(prop.getProperty("iterations", String.valueOf(iterations)));
    // File.length returns 0 for a missing file, so the loop never runs and the interval stays at
    // four chunks. For a file 40 intervals long, the checks go 40 then 20 then 10, which leaves
    // the interval at four times its start.
    File f = new File(fileGT50MB);
    long len = f.length();
    // Grow the report interval so a file produces at most about 16 progress reports.
    while(len/reportByteInterval > 16)
      reportByteInterval = reportByteInterval*2;
  }

  /**
   * Source file for the basic IO tests, the transfer task and the chunk evaluation tests.
   */
  private String fileGT50MB = "/home/exampleuser/Downloads/jdk-8u51-linux-x64.tar.gz";
  /**
   * Optional second source file, added to the transfer task's file set only when it is non-null
   * and non-empty.
   */
  private String file2;
  private String tgtDir = "/tmp/";
  private String host = "203.0.113.10";
  private int port = 22;
  private String user = "opc";
  private String password = "PASSWORD_PLACEHOLDER";
  private String keyFile = "/scratch/exampleuser/dev/workspace/ftpTest/example_private";

  private boolean testLocalLocationBasicIO = true;
  private boolean testJSchLocationBasicIO = true;
  private boolean testJSchLocationChunkedIO = true;
  private boolean testTransferTask = true;
  private boolean testJschExecuteScript = true;
  private boolean testJschExecuteScriptExitCode = true;
  private boolean testEndAdminEvaluate = true;
  private int iterations = 1;
  private String cleanTgtDir;
  /**
   * Shared tallies that every test adds to, and that runIt reports after each iteration.
   */
  private int passed;
  private int failed;
  /**
   * Starts at four chunks and can only grow, in initProperties. It is shared by the basic IO copy
   * monitor and the transfer task's monitor.
   */
  private long reportByteInterval = FileInfo.CHUNK_SIZE*4L;
  private int iterationNum;
  
  /**
   * The post-decrement runs the body exactly `iterations` times; zero or a negative value skips
   * every test.
   */
  private void run() {
    while(iterations-- > 0) {
      iterationNum++;
      Logger.info(this.getClass(), "\n\nITERATION " + iterationNum + '\n');
      time("runIt", new Runnable() {
                      public void run() {
                        runIt();
                      }
                    });
      double ellapsedSeconds = (System.nanoTime()-start)/1000000000.0d;
      Logger.info(TransferTest.class, "\n\nELAPSED: " + df.format(ellapsedSeconds) + '\n');
    }
  }

  /**
   * Tests run one after another on this thread. testTransferTask blocks until its background task
   * reports back, so the later tests never overlap it.
   */
  private void runIt() {

    if (testLocalLocationBasicIO)
      time("testLocalLocationBasicIO", new Runnable() {
                  public void run() {
                    testLocalLocationBasicIO();
                  }
                });

    if (testJSchLocationBasicIO)
      time("testJSchLocationBasicIO", new Runnable() {
        public void run() {
          testJSchLocationBasicIO();
        }
      });

    if (testTransferTask)
      time("testTransferTask-MultiSession-DynamicParallelism", new Runnable() {
        public void run() {
          testTransferTask(true,false);
        }
      });

    if (testJschExecuteScript)
      time("testJschExecuteScript", new Runnable() {
        public void run() {
          testJschExecuteScript();
        }
      });

    if (testJschExecuteScriptExitCode)
      time("testJschExecuteScriptExitCode", new Runnable() {
        public void run() {
          testJschExecuteScriptExitCode();
        }
      });

    if (testEndAdminEvaluate)
      time("testEndAdminEvaluate", new Runnable() {
        public void run() {
          testEndAdminEvaluate();
        }
      });

    Logger.info(this.getClass(), "PASSED " + passed);
    Logger.info(this.getClass(), "FAILED " + failed);
  }

  private static DecimalFormat df = new DecimalFormat("#00.0000");

  /**
   * The local start shadows the static field, so this elapsed time covers just this call. An
   * exception from the functor skips the closing log line.
   */
  private void time(String explanation, Runnable functor) {
    long start = System.nanoTime();
    Logger.info(this.getClass(), explanation + " [");
    functor.run();
    double ellapsedSeconds = (System.nanoTime()-start)/1000000000.0d;
    Logger.info(this.getClass(), "] " + explanation + " Elapsed = " + df.format(ellapsedSeconds) + "s\n");
  }
  
  /**
   * Uses the same local location as both source and target. disconnect runs in finally whether
   * connect or the copy fails.
   */
  private void testLocalLocationBasicIO() {
    Location srcLocation = Location.getLocal();
    try {
      srcLocation.connect();
      testLocationBasicIO(srcLocation, srcLocation);
    } catch (IOException ex) {
      Logger.warn(this.getClass(), ex);
      failed++;
      return;
    } finally {
      srcLocation.disconnect();
    }
    passed++;
  }

  /**
   * The password must be set before connect. The cleanup script runs only after the basic IO test
   * succeeds, so after an IOException the copied file stays on the target.
   */
  private void testJSchLocationBasicIO() {
    Location srcLocation = Location.getLocal();
    SshLocation tgtLocation = new SshLocation(host, port, user, keyFile);
    try {
      srcLocation.connect();
      tgtLocation.setPassword(password);
      tgtLocation.connect();
      testLocationBasicIO(srcLocation, tgtLocation);
      tgtLocation.logExecuteScript(cleanTgtDir,cleanTgtDir,"cleanTgtDir",tgtDir);
    } catch (IOException ex) {
      Logger.warn(this.getClass(), ex);
      failed++;
      return;
    } finally {
      srcLocation.disconnect();
      tgtLocation.disconnect();
    }
    passed++;
  }

  /**
   * The signature check runs before the copy so that a repeat run can skip the copy when the
   * target already holds a matching file; that early return still counts as a pass. After the
   * copy, the same script must return rc 0, otherwise its stderr becomes the IOException that the
   * caller counts as a failure.
   */
  private void testLocationBasicIO(Location srcLocation, Location tgtLocation) throws IOException {
    Path path = Paths.get(fileGT50MB);
    String tgtPath = tgtDir + path.getFileName().toString();
    FileInfo fi = new FileInfo(path, srcLocation, tgtLocation, tgtDir);
    List<FileInfo> list = new ArrayList<>();
    list.add(fi);
    String signatureCheckScript = DataFileScriptGenerator.generateSignatureCheckScript(list, fi.getTargetDir(), "/dev/null");
    ScriptOutput signatureResult = tgtLocation.logExecuteScript("pre-signatureCheckScript",signatureCheckScript,"signatureCheckScript",tgtDir);

    if (0 == signatureResult.rc) {
      Logger.info(this.getClass(), "File already transferred and signature check passed. Nothing to do.");
      return;
    }

    // The monitor wraps nothing, so its end call logs the final throughput itself.
    tgtLocation.copy(fi.asInputStream(), tgtPath, new ByteProgressMonitor(null, reportByteInterval), StandardCopyOption.REPLACE_EXISTING);

    signatureResult = tgtLocation.logExecuteScript("post-signatureCheckScript",signatureCheckScript,"signatureCheckScript",tgtDir);
    if (0 != signatureResult.rc)
      throw new IOException(signatureResult.stderr);
  }

  /**
   * Optionally wraps an SftpProgressMonitor, forwarding init, count and end to it, and logs speed
   * since the last report and overall speed each time at least reportByteInterval more bytes have
   * been counted.
   */
  public static class ByteProgressMonitor extends TransferTaskProgressMonitor {

    SftpProgressMonitor monitor;
    public volatile long written;

    public String target;
    public long max;
    public long start;
    public long reportByteInterval;
    public volatile long prevReportedByte;
    public volatile long prevReportedTime;

    private DecimalFormat df = new DecimalFormat("#00.0000");

    public ByteProgressMonitor(SftpProgressMonitor monitor, long reportByteInterval) {
      super(null);
      this.monitor = monitor;
      this.reportByteInterval = reportByteInterval;
    }

    /**
     * start is set only on the first init, so a monitor that receives several init calls keeps
     * cumulative timing while target and max are replaced each time.
     */
    @Override
    public void init(int op, String src, String target, long max) {
      this.target = target;
      this.max = max;
      if (0 == start) {
        start = System.nanoTime();
        prevReportedTime = start;
      }
      if (null != monitor) monitor.init(op, src, target, max);
    }

    /**
     * Returns the wrapped monitor's answer, which under the JSch contract is false to cancel the
     * transfer. Example with an interval of 1000: counts of 600 then 500 reach 1100, which
     * triggers a report, and the next report then waits for 2100.
     */
    @Override
    public boolean count(long count) {
      boolean result = true;
      if (null != monitor) result = monitor.count(count);
      written += count;
      if (written >= prevReportedByte + reportByteInterval)
        logStatus();
      return result;
    }

    /**
     * With a wrapped monitor there is no final log line here; only the wrapped monitor's end runs.
     */
    @Override
    public void end() {
        if (null != monitor) monitor.end();
        else logStatus();
    }

    /**
     * Returns early when no bytes arrived since the last report, so an end call right after an
     * interval report prints no empty line. Example: 8 MiB in 2 s logs 4 MiB/s. The line starts
     * with this monitor's hash code in hex, then the wrapped monitor's hash code or "0".
     */
    protected void logStatus() {
      long now = System.nanoTime();
      double secondsSinceReport = (now-prevReportedTime)/1000000000.0d;
      long bytesSinceReport = written - prevReportedByte;
      if (0 == bytesSinceReport) return;
      double mbSinceReport = bytesSinceReport / (1024.0d*1024.0d);
      double mbPerSecondSinceReport = mbSinceReport/secondsSinceReport;
      double totalSeconds = (now-start)/1000000000.0d;
      double totalMb = written/(1024.0d*1024.0d);
      String message =
        String.format("%s %s %s + %sMiB / %ss = %s MiB/s Total: %sMiB / %ss = %s MiB/s",
                      Integer.toHexString(this.hashCode()), null == monitor ? "0" : Integer.toHexString(monitor.hashCode()), target,
                      df.format(mbSinceReport), df.format(secondsSinceReport), df.format(mbPerSecondSinceReport),
                      df.format(totalMb), df.format(totalSeconds), df.format(totalMb/totalSeconds));
      Logger.info(this.getClass(), message);
      prevReportedTime = now;
      prevReportedByte = written;
    }
  }

  /**
   * Written by the task listener on another thread and polled by the test thread; volatile makes
   * that write visible to the polling loop.
   */
  private volatile boolean testTransferTaskDone = false;

  private static final String PASSED = "PASSED ";
  private static final String FAILED = "FAILED ";

  /**
   * The two flags go to setMultiSession and setParallelismLocked. The method returns only after a
   * listener callback sets testTransferTaskDone, polling every two seconds.
   */
  private void testTransferTask(boolean sessionPerTransfer, boolean disableDynamicParallelism) {
    Location srcLocation = Location.getLocal();
    FileSet srcFileSet = new FileSet();
    srcFileSet.add(fileGT50MB);
    if (null != file2 && !file2.isEmpty()) srcFileSet.add(file2);
    srcFileSet.setLocation(srcLocation);
    SshLocation tgtLocation = new SshLocation(host, port, user, keyFile);
      try {
        tgtLocation.setPassword(password);
      } catch (IOException e) {
        Logger.warn(this.getClass(), e);
        failed++;
        return;
      }

    TransferTask task =
      TransferManager.INSTANCE.createTransferTask("testTransferTask", IRaptorTaskRunMode.NO_GUI, srcFileSet, tgtLocation, tgtDir);
    // Both outcomes bump a counter and call done. done runs cleanup and disconnects both
    // locations, and sets the flag in the innermost finally so the wait ends even if cleanup
    // throws.
    task.getDescriptor().addListener(new RaptorTaskAdapter() {
          public void taskFailed(RaptorTaskEvent e) {
            super.taskFailed(e);
            failed++;
            Logger.info(task.getClass(), "FAILED: " + task);
            done();
          }

          public void taskFinished(RaptorTaskEvent e) {
            super.taskFinished(e);
            passed++;
            Logger.info(task.getClass(), "FINISHED: " + task);
            done();
          }
        
          private void done() {
            try {
              tgtLocation.logExecuteScript(cleanTgtDir,cleanTgtDir,"cleanTgtDir",tgtDir);
            } finally {
              try {
                srcFileSet.getLocation().disconnect();
                tgtLocation.disconnect();
              } finally {
                testTransferTaskDone = true;
              }
            }
          }
        });
    // Configured before addTask so that progress reports for the task use the same interval as the
    // basic IO copy.
    task.getProgressMonitor().reportByteInterval = reportByteInterval;
    task.setMultiSession(sessionPerTransfer);
    task.setParallelismLocked(disableDynamicParallelism);
    // Cleared before the task is queued, so a true left over from an earlier iteration cannot end
    // the wait at once.
    testTransferTaskDone = false;
    RaptorTaskManager.getInstance().addTask(task);
    while (!testTransferTaskDone)
      try {
        Thread.sleep(2000l);
      } catch (InterruptedException e) {
        Logger.warn(this.getClass(), e);
      }
  }


  /**
   * Runs the same script twice, first through the SshLocation and then through an
   * SshSessionLocation built on its session, and logs stdout, stderr and rc so the two can be
   * compared. rc is only logged, not checked; a pass needs just the absence of an IOException.
   */
  private void testJschExecuteScript() {
    SshLocation tgtLocation = new SshLocation(host, port, user, keyFile);
    ScriptOutput result;
    try {
      tgtLocation.setPassword(password);
      tgtLocation.connect();
      result =
          tgtLocation.executeScript("echo \"This should be on stdout\"\n" +
                                 "ls -als\n" +
                                 "echo \"This should be on stderr\" > /dev/stderr\n" +
                                 "echo \"rc should be 121\" > /dev/stderr\n" +
                                 "exit 121", "testJschExecuteScript", tgtDir);
      Logger.info(this.getClass(), String.valueOf(tgtLocation));
    Logger.info(this.getClass(), "result.stdout = \"" + result.stdout + '\"');
    Logger.info(this.getClass(), "result.stderr = \"" + result.stderr + '\"');
    Logger.info(this.getClass(), "result.rc = \"" + result.rc + '\"');

    // Borrows the session of the already connected location, so it must come after
    // tgtLocation.connect and be disconnected before it.
    SshSessionLocation sessionLoc = new SshSessionLocation(tgtLocation.getSession());
    sessionLoc.connect();
    result =
      sessionLoc.executeScript("echo \"This should be on stdout\"\n" +
                                   "ls -als\n" +
                                   "echo \"This should be on stderr\" > /dev/stderr\n" +
                                   "echo \"rc should be 121\" > /dev/stderr\n" +
                                   "exit 121", "testJschExecuteScript", tgtDir);
    Logger.info(this.getClass(), String.valueOf(sessionLoc));
    Logger.info(this.getClass(), "result.stdout = \"" + result.stdout + '\"');
    Logger.info(this.getClass(), "result.stderr = \"" + result.stderr + '\"');
    Logger.info(this.getClass(), "result.rc = \"" + result.rc + '\"');
    sessionLoc.disconnect();
    tgtLocation.disconnect();
    } catch (IOException ex) {
      Logger.warn(this.getClass(), ex);
      tgtLocation.disconnect();
      failed++;
      return;
    }
    passed++;
  }

  /**
   * Reading a missing file makes cat exit with 1. The assert fires only when assertions are
   * enabled, so the explicit rc check is what records the failure.
   */
  private void testJschExecuteScriptExitCode() {
    SshLocation tgtLocation = new SshLocation(host, port, user, keyFile);
    try {
      tgtLocation.setPassword(password);
      tgtLocation.connect();
      ScriptOutput result =
          tgtLocation.executeScript("cat bogusfile.bogusfile", "testJschExecuteScriptExitCode", tgtDir);
    Logger.info(this.getClass(), "result.stdout = \"" + result.stdout + '\"');
    Logger.info(this.getClass(), "result.stderr = \"" + result.stderr + '\"');
    Logger.info(this.getClass(), "result.rc = \"" + result.rc + '\"');
    assert 1 == result.rc;
    tgtLocation.disconnect();
    if (result.rc != 1) {
      failed++;
      return;
    }
    } catch (IOException ex) {
      Logger.warn(this.getClass(), ex);
      tgtLocation.disconnect();
      failed++;
      return;
    }
    passed++;
  }

  /**
   * Runs without a network. It builds chunk metadata for the local file, writes made-up script
   * output, and after each evaluate call checks the chunk flags. Scenarios: every chunk PASSED
   * with rc 0, then the same plus a whole-file line, then rc 1, then null stdout, a bare "PASSED "
   * and "PASSED PASSED ", and finally three FAILED chunks with rc 2.
   */
  private void testEndAdminEvaluate() {

    Path path = Paths.get(fileGT50MB);
    Location srcLocation = Location.getLocal();
    // A null target location and directory are enough here, since only the chunk list and names
    // are used.
    FileInfo fileInfo = new FileInfo(path, srcLocation, null, null);
    List<FileInfo> fileInfos = new ArrayList<>();
    fileInfos.add(fileInfo);
    ScriptOutput result = new ScriptOutput();
    Map<String,FileChunk> mappedList = getMappedChunkList(fileInfos);

    StringBuilder log = new StringBuilder();
    // With a failure count of 0, every chunk gets a PASSED line and the returned list is empty.
    List<String> failedList = createLogFromChunkMap(mappedList, 0, log);
    result.stdout = log.toString();
    result.rc = 0;

    // Pass with no errors.
    testEndAdminEvaluatePass(fileInfos, result);
    checkAndResetChunks(mappedList, failedList);

    path = Paths.get(fileGT50MB);
    log.insert(0, "PASSED " + path.getFileName().toString() + '\n');
    result.stdout = log.toString();
    result.rc = 0;

    // Pass with no errors even with a line for the whole file name in the output.
    testEndAdminEvaluatePass(fileInfos, result);
    checkAndResetChunks(mappedList, failedList);

    result.rc = 1;

    // Fail with a general IOException if script exits with rc = 1
    testEndAdminEvaluateIOError(fileInfos, result);
    // failedList is still empty here, so after rc 1 the check expects every chunk to be marked
    // transferred.
    checkAndResetChunks(mappedList, failedList);

    // Every chunk name, for the scenarios where evaluate must leave every chunk untransferred.
    ArrayList<String> expectedFailures = new ArrayList<>(mappedList.keySet());

    result.stdout = null;
    result.rc = 0;

    // Fail with all failures when output is missing
    testEndAdminEvaluateIOError(fileInfos, result);
    checkAndResetChunks(mappedList, expectedFailures);

    result.stdout = "PASSED ";
    result.rc = 0;

    // Fail with all failures when output is missing chunk names
    testEndAdminEvaluateIOError(fileInfos, result);
    checkAndResetChunks(mappedList, expectedFailures);

    result.stdout = "PASSED PASSED ";
    result.rc = 0;

    // Fail with all failures when output is not sane
    testEndAdminEvaluateIOError(fileInfos, result);
    checkAndResetChunks(mappedList, expectedFailures);

    log.delete(0, log.length());
    // Marks the first three names in HashMap iteration order as FAILED, or fewer if the file has
    // fewer than three chunks.
    failedList = createLogFromChunkMap(mappedList, 3, log);
    result.stdout = log.toString();
    result.rc = 2;

    // Fail with failed chunks with rc = 2
    testEndAdminEvaluateRestart(fileInfos, result);
    checkAndResetChunks(mappedList, failedList);

  }

  /**
   * Records a single pass or fail for the whole map, not one per chunk, and logs each chunk that
   * does not match. Every chunk is reset to untransferred so the next scenario starts from a clean
   * state.
   */
  private void checkAndResetChunks(Map<String, FileChunk> chunkMap, List<String> expectedFailures) {
    boolean valid = true;
    for (FileChunk chunk : chunkMap.values()) {
      String chunkName = chunk.getName();
      if (expectedFailures.contains(chunkName)) {
        if (chunk.isTransferred()) {
          Logger.severe(getClass(), FAILED + chunkName);
          valid = false;
        }
      } else if (!chunk.isTransferred()) {
        Logger.severe(getClass(), FAILED + chunkName);
        valid = false;
      }

      chunk.setTransferred(false);
    }
    if (valid) passed++; else failed++;
  }

  /**
   * Expects evaluate to return normally. The multi-catch compiles only because neither exception
   * type is a subtype of the other.
   */
  private void testEndAdminEvaluatePass(List<FileInfo> fileInfos, ScriptOutput result) {
    try {
      DataFileScriptGenerator.evaluate(fileInfos, result);
    } catch (IOException | TransferRestartRequest ex) {
      Logger.severe(getClass(), FAILED, ex);
      failed++;
      return;
    }
    Logger.info(getClass(), PASSED);
    passed++;
  }

  /**
   * Expects an IOException. A TransferRestartRequest or a normal return counts as a failure.
   */
  private void testEndAdminEvaluateIOError(List<FileInfo> fileInfos, ScriptOutput result) {
    try {
      DataFileScriptGenerator.evaluate(fileInfos, result);
    } catch (IOException ex) {
      Logger.info(getClass(), PASSED, ex);
      passed++;
      return;
    } catch (TransferRestartRequest ex) {
      Logger.severe(getClass(), FAILED, ex);
      failed++;
      return;
    }
    Logger.severe(getClass(), FAILED);
    failed++;
  }

  /**
   * Expects a TransferRestartRequest, which is the reverse of testEndAdminEvaluateIOError.
   */
  private void testEndAdminEvaluateRestart(List<FileInfo> fileInfos, ScriptOutput result) {
    try {
      DataFileScriptGenerator.evaluate(fileInfos, result);
    } catch (TransferRestartRequest ex) {
      Logger.info(getClass(), PASSED, ex);
      passed++;
      return;
    } catch (IOException ex) {
      Logger.severe(getClass(), FAILED, ex);
      failed++;
      return;
    }
    Logger.severe(getClass(), FAILED);
    failed++;
  }

  /**
   * Writes one line per chunk, "FAILED name" or "PASSED name", where each prefix carries its
   * trailing space. Example: five chunks with a count of 3 give three FAILED lines, then two
   * PASSED, in map iteration order.
   */
  private List<String> createLogFromChunkMap(Map<String, FileChunk> mappedList, int failureCount, StringBuilder log) {
    List<String> failedList = new ArrayList<>();
    for (String chunkName : mappedList.keySet()) {
      if (failureCount > 0) {
        log.append(FAILED).append(chunkName).append('\n');
        failedList.add(chunkName);
        --failureCount;
      } else {
        log.append(PASSED).append(chunkName).append('\n');
      }
    }
    return failedList;
  }

  /**
   * Keys chunks by name, so a repeated name replaces the earlier chunk. checkAndResetChunks reads
   * and resets the flags on these returned chunk objects.
   */
  private Map<String, FileChunk> getMappedChunkList(List<FileInfo> fileInfos) {
    Map<String, FileChunk> mappedList = new HashMap<>();
    for (FileInfo info : fileInfos) {
      for (FileChunk chunk : info.getFileChunks()) {
        mappedList.put(chunk.getName(), chunk);
      }
    }
    return mappedList;
  }
}
