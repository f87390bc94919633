/*
 * Extracts a zip entry by entry as a series of smaller undoable steps kept in its own TaskStack.
 * For each entry not skipped, it creates the needed directories, hands any file already at the
 * target to a DeleteFile step, then writes the entry. Rollback and commit pass straight to that
 * inner stack, so the whole extraction is undone or committed as one task. If a step fails
 * partway, perform rolls back the steps done so far before rethrowing.
 */
package oracle.ideimpl.deferredupdate.task;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import oracle.ideimpl.deferredupdate.UpdateArb;

/**
 * Extracts a zip into a directory. A file in the way is backed up (restored on rollback, dropped
 * on commit). Each extracted jar that is the bundle of one of the named extensions is recorded.
 */
class UnzipTask extends AtomicTask {
  private final File _zip;
  private final File _dest;
  /**
   * Owned by the caller and added to in place, so the recorded bundles are visible to the caller
   * after perform.
   */
  private final List<BundleDetails> _bundles;
  private final List<String> _extensionNames;
  private final List<Pattern> _skip = new ArrayList<Pattern>();
  /**
   * Holds only this extraction's sub-steps, separate from any outer stack this task itself is
   * pushed onto.
   */
  private final TaskStack _steps = new TaskStack();

  UnzipTask(File zip, File dest, List<BundleDetails> bundles, List<String> extensionNames) {
    _zip = zip;
    _dest = dest;
    _bundles = bundles;
    _extensionNames = extensionNames;
  }

  /** Entries whose name matches the expression (in any case) are not extracted. */
  void addSkipPattern(String regex) {
    // skipped uses matches(), so the expression must cover the whole entry name: "META-INF/.*"
    // skips everything under META-INF, but "META-INF" skips only an entry named exactly that.
    _skip.add(Pattern.compile(regex, Pattern.CASE_INSENSITIVE));
  }

  @Override
  public void perform(TaskContext ctx) throws TaskFailedException {
    try (ZipFile zip = new ZipFile(_zip)) {
      for (Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements(); ) {
        ZipEntry entry = e.nextElement();
        if (skipped(entry.getName())) {
          continue;
        }
        File target = new File(_dest, entry.getName());
        // Rejects an entry whose name, once resolved against the destination and normalized, lands
        // outside it, such as "../x". Path.startsWith compares whole name elements, so a sibling
        // such as dest2 does not pass as inside dest.
        if (!target.toPath().toAbsolutePath().normalize().startsWith(_dest.toPath().toAbsolutePath().normalize())) {
          throw new TaskFailedException(UpdateArb.format(UpdateArb.EXTRACT_FAILED, target));
        }
        if (entry.isDirectory()) {
          _steps.performTask(new CreateDirectory(target), ctx);
          continue;
        }
        // Parent directories are created even for a file entry, because a zip need not list
        // directory entries before their files.
        _steps.performTask(new CreateDirectory(target.getParentFile()), ctx);
        // Checked after the parent step, so a directory already standing at the target, for
        // example one made by an earlier entry, stops the extraction with its own message.
        if (target.isDirectory()) {
          throw new TaskFailedException(UpdateArb.format(UpdateArb.DIRECTORY_IN_THE_WAY, target));
        }
        if (target.exists()) {
          _steps.performTask(new DeleteFile(target), ctx);
        }
        _steps.performTask(new ExtractEntry(zip, entry, target), ctx);
        // Only the entry name's suffix is tested, in any case; recordBundle then decides from the
        // manifest whether the jar is recorded.
        if (entry.getName().toLowerCase().endsWith(".jar")) {
          recordBundle(target);
        }
      }
    } catch (IOException ex) {
      // An IOException from opening or reading the zip, or from reading an extracted jar's
      // manifest, is reported as an unreadable zip.
      failed(ctx, UpdateArb.format(UpdateArb.READ_FAILED, _zip.getPath()));
    } catch (TaskFailedException ex) {
      failed(ctx, ex.getMessage());
    }
  }

  @Override
  public void rollback(TaskContext ctx) throws TaskFailedException {
    _steps.rollbackTasks(ctx);
  }

  @Override
  public void commit(TaskContext ctx) throws TaskFailedException {
    _steps.commitTasks(ctx);
  }

  private boolean skipped(String name) {
    for (Pattern p : _skip) {
      if (p.matcher(name).matches()) {
        return true;
      }
    }
    return false;
  }

  /** Undoes what this task extracted before failing, then reports the failure. */
  private void failed(TaskContext ctx, String message) throws TaskFailedException {
    try {
      _steps.rollbackTasks(ctx);
    } catch (TaskFailedException rollback) {
      // Rollback failures are appended to the original message, so both causes reach the caller in
      // one exception.
      message += "\n" + rollback.getMessage();
    }
    throw new TaskFailedException(message);
  }

  private void recordBundle(File jar) throws IOException {
    try (JarFile jf = new JarFile(jar)) {
      Manifest mf = jf.getManifest();
      String name = mf == null ? null : mf.getMainAttributes().getValue("Bundle-SymbolicName");
      if (name != null) {
        // The symbolic name may carry directives after a semicolon; only the part before it is
        // compared with the extension names.
        name = name.split(";")[0].trim(); // without directives such as singleton:=true
        if (_extensionNames.contains(name)) {
          Attributes a = mf.getMainAttributes();
          String version = a.getValue("Bundle-Version");
          // A missing Bundle-Version is recorded as 0.0.0.
          _bundles.add(new BundleDetails(name, version == null ? "0.0.0" : version, jar));
        }
      }
    }
  }

  /** Writes one entry; rollback deletes what was written. */
  private static class ExtractEntry extends AtomicTask {
    private final ZipFile _zip;
    private final ZipEntry _entry;
    private final File _target;

    ExtractEntry(ZipFile zip, ZipEntry entry, File target) {
      _zip = zip;
      _entry = entry;
      _target = target;
    }

    @Override
    public void perform(TaskContext ctx) throws TaskFailedException {
      try (InputStream in = _zip.getInputStream(_entry)) {
        // Files.copy without options throws if the target already exists, which is why an existing
        // file goes to a DeleteFile step before this one.
        Files.copy(in, _target.toPath());
      } catch (IOException e) {
        // Removes a partly written file here, because a task whose perform fails is not pushed
        // onto the stack and so is never rolled back.
        _target.delete();
        throw new TaskFailedException(UpdateArb.format(UpdateArb.EXTRACT_FAILED, _target));
      }
    }

    @Override
    public void rollback(TaskContext ctx) throws TaskFailedException {
      if (!_target.delete()) {
        throw new TaskFailedException(UpdateArb.format(UpdateArb.DELETE_FAILED, _target));
      }
    }

    @Override
    public void commit(TaskContext ctx) {
    }
  }
}
