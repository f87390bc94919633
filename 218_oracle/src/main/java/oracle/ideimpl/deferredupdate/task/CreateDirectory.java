/*
 * Records which directories on the path are missing before creating them, so that rollback deletes
 * only those and leaves directories that already existed.
 */
package oracle.ideimpl.deferredupdate.task;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import oracle.ideimpl.deferredupdate.UpdateArb;

/** Creates a directory and its missing parents; rollback removes those it created. */
class CreateDirectory extends AtomicTask {
  private final File _dir;
  private final List<File> _created = new ArrayList<File>();

  CreateDirectory(File dir) {
    _dir = dir;
  }

  @Override
  public void perform(TaskContext ctx) throws TaskFailedException {
    // Walks up from the absolute path until it reaches an existing ancestor, inserting each
    // missing directory at the front, so the list runs outermost first. For a/b/c where only a
    // exists, the list becomes [a/b, a/b/c].
    for (File d = _dir.getAbsoluteFile(); d != null && !d.exists(); d = d.getParentFile()) {
      _created.add(0, d);
    }
    if (!_dir.isDirectory() && !_dir.mkdirs()) {
      throw new TaskFailedException(UpdateArb.format(UpdateArb.CREATE_DIR_FAILED, _dir));
    }
  }

  @Override
  public void rollback(TaskContext ctx) throws TaskFailedException {
    // Deletes from the end, innermost first, because File.delete removes only empty directories;
    // it stops at the first failure.
    for (int i = _created.size() - 1; i >= 0; i--) {
      if (!_created.get(i).delete()) {
        throw new TaskFailedException(UpdateArb.format(UpdateArb.DELETE_FAILED, _created.get(i)));
      }
    }
  }

  @Override
  public void commit(TaskContext ctx) {
  }
}
