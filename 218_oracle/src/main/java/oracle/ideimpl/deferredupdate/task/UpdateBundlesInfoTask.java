/*
 * Rewrites the context's bundles info file so each listed bundle has exactly one line, or so none
 * has a line when built to remove. perform reads the whole file, drops every line whose first
 * comma-separated field is a listed symbolic name, appends one fresh entry per bundle unless
 * removing, and writes the result back. rollback restores the lines read by perform, or deletes
 * the file if none existed; commit has nothing to finalise.
 */
package oracle.ideimpl.deferredupdate.task;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import oracle.ideimpl.deferredupdate.UpdateArb;

/**
 * Writes the bundles into the context's bundles info file (one line each, replacing a line of the
 * same symbolic name), or removes their lines; rollback puts the file back as it was.
 */
class UpdateBundlesInfoTask extends AtomicTask {
  private final List<BundleDetails> _bundles;
  private final boolean _remove;
  /**
   * The file's lines as perform found them, or null when it did not exist; rollback relies on this
   * null to delete rather than rewrite.
   */
  private List<String> _original;

  UpdateBundlesInfoTask(List<BundleDetails> bundles, boolean remove) {
    _bundles = bundles;
    _remove = remove;
  }

  @Override
  public void perform(TaskContext ctx) throws TaskFailedException {
    File info = ctx.getBundlesInfo();
    try {
      _original = info.exists() ? Files.readAllLines(info.toPath(), StandardCharsets.UTF_8) : null;
    } catch (IOException e) {
      throw new TaskFailedException(UpdateArb.format(UpdateArb.READ_FAILED, info));
    }
    List<String> lines = new ArrayList<String>();
    if (_original != null) {
      for (String line : _original) {
        // The key is the text before the first comma, trimmed, e.g. "com.a.b , 1.0,..." gives
        // "com.a.b"; dropping matches first keeps a re-added bundle from appearing twice.
        if (!names(line.split(",")[0].trim())) {
          lines.add(line);
        }
      }
    }
    if (!_remove) {
      for (BundleDetails b : _bundles) {
        lines.add(b.toBundlesInfoEntry());
      }
    }
    try {
      Files.write(info.toPath(), lines, StandardCharsets.UTF_8);
    } catch (IOException e) {
      throw new TaskFailedException(UpdateArb.format(UpdateArb.WRITE_FAILED, info));
    }
  }

  @Override
  public void rollback(TaskContext ctx) throws TaskFailedException {
    File info = ctx.getBundlesInfo();
    try {
      // Files.write creates or truncates, so writing here restores the exact prior content.
      if (_original == null) {
        Files.deleteIfExists(info.toPath());
      } else {
        Files.write(info.toPath(), _original, StandardCharsets.UTF_8);
      }
    } catch (IOException e) {
      throw new TaskFailedException(UpdateArb.format(UpdateArb.WRITE_FAILED, info));
    }
  }

  @Override
  public void commit(TaskContext ctx) {
  }

  private boolean names(String symbolicName) {
    for (BundleDetails b : _bundles) {
      if (b.getSymbolicName().equals(symbolicName)) {
        return true;
      }
    }
    return false;
  }
}
