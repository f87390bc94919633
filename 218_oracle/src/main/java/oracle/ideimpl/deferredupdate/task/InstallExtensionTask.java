package oracle.ideimpl.deferredupdate.task;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import oracle.ideimpl.deferredupdate.UpdateArb;

/**
 * This task installs the zip file contents into the destination directory and
 * updates the bundles info. If the task fails the performed sub-tasks are
 * rolled back.
 */
public class InstallExtensionTask extends AtomicTask {
  /**
   * Regular expression anchored at the start of an entry name.
   */
  private static final String META_INF_PATTERN = "^meta-inf.*";
  private static final Logger LOG =
    Logger.getLogger(InstallExtensionTask.class.getName());

  private List<String> extensionNames = new ArrayList<String>(); 
  private TaskStack _tasks;
  private List<BundleDetails> _osgiBundles;
  private String zipFileName;
  private String destinationDir;
  private boolean deleteZip;
  /**
   * Read once when the class loads. The check is a substring match on the whole zip path, so a
   * directory name containing the value also matches.
   */
  public static final String JAVAFX_ZIP_NAME_PREFIX_VALUE = 
      System.getProperty("javafx.zip.name.prefix.key", "openjfx");

  InstallExtensionTask(String zipFileName,
                       String destinationDir,
                       boolean deleteZip,
                       List<String> updateIds) {
    super();
    this.zipFileName = zipFileName;
    this.destinationDir = destinationDir;
    this.deleteZip = deleteZip;
    // Throws NullPointerException if updateIds is null.
    extensionNames.addAll(updateIds);
    if (extensionNames.size() > 1) {
      LOG.warning("Multiple Extensions In Bundle" + zipFileName);
    }

  }

  /**
   * Performs all the sub tasks of installing the update.
   * @param ctx The task context
   * @throws TaskFailedException If the zip file cannot be read or required
   *         sub-tasks fail
   */
  public void perform(TaskContext ctx) throws TaskFailedException {
    // A fresh stack on each run, so rollback and commit cover only the sub-tasks of this run.
    _tasks = new TaskStack();
    _osgiBundles = new ArrayList<BundleDetails>();
    // Returns before any sub-task runs, leaving an empty stack for commit and rollback.
    if (zipFileName != null && zipFileName.contains(JAVAFX_ZIP_NAME_PREFIX_VALUE)) {
    //  JavaFX zips are not unzipped by this task
        return;
    }

    File zipFile = new File(zipFileName);

    if (zipFile.exists() && zipFile.canRead()) {
      final File destinationFile = new File(destinationDir);

      _tasks.performTask(new CreateDirectory(destinationFile), ctx);
      UnzipTask unzipTask =
        new UnzipTask(zipFile, destinationFile, _osgiBundles, extensionNames);
      unzipTask.addSkipPattern(META_INF_PATTERN);
      _tasks.performTask(unzipTask, ctx);
      // Must run after the unzip, which fills _osgiBundles with the bundles this task records.
      UpdateBundlesInfoTask updateBundlesInfo =
        new UpdateBundlesInfoTask(_osgiBundles, false);
      _tasks.performTask(updateBundlesInfo, ctx);

      if (_osgiBundles.isEmpty()) {
        LOG.warning("No Extensions In Bundle: " + zipFileName);
      }

      // Done last, so a failure in any earlier step leaves the zip untouched. DeleteFile only
      // renames the zip; it is removed at commit.
      if (deleteZip) {
        _tasks.performTask(new DeleteFile(zipFile), ctx);
      }

    } else {
      throw new TaskFailedException(UpdateArb.format(UpdateArb.READ_FAILED,
                                                     zipFile.getPath()));
    }
  }

  /**
   * Rolls back all the tasks that have been performed.
   * @param ctx Task context
   * @throws TaskFailedException If there was a problem rolling back the tasks
   */
  @Override
  public void rollback(TaskContext ctx) throws TaskFailedException {
    // Null when perform was never called.
    if (_tasks != null) {
      _tasks.rollbackTasks(ctx);
    }
  }

  /**
   * Commits all the tasks that have been performed.
   * @param ctx The task context
   */
  @Override
  public void commit(TaskContext ctx) throws TaskFailedException {
    // Requires perform to have run first.
    _tasks.commitTasks(ctx);
  }
}
