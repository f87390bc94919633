/* Stand-in for the IDE platform compiler's IdeLog: the errors and warnings of a compilation, handed
   to the log pages registered with it (a compiler page lists them, an output stream page prints them). */
package oracle.jdeveloper.compiler;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import oracle.ide.log.LogPage;
import oracle.ide.model.Project;
import oracle.ide.model.Workspace;
import oracle.ojc.interfaces.Storage;

public class IdeLog {
  private final List<LogPage> pages = new CopyOnWriteArrayList<>();
  private Project project;
  private Workspace workspace;

  /** One message of a compilation: at a line and column (from 0) of a storage's source. */
  public static class Message {
    private final Workspace workspace;
    private final Project project;
    private final Storage storage;
    private final boolean error;
    private final int line;
    private final int col;
    private final String text;

    Message(Workspace workspace, Project project, Storage storage, boolean error, int line, int col, String text) {
      this.workspace = workspace;
      this.project = project;
      this.storage = storage;
      this.error = error;
      this.line = line;
      this.col = col;
      this.text = text;
    }

    public Workspace getWorkspace() { return workspace; }
    public Project getProject() { return project; }
    public Storage getStorage() { return storage; }
    public boolean isError() { return error; }

    public String toString() {
      return (error ? "Error" : "Warning") + "(" + (line + 1) + "," + col + "): " + text;
    }
  }

  public void registerAsynchronousLogPage(LogPage page) { pages.add(page); }
  public void unregisterAsynchronousLogPage(LogPage page) { pages.remove(page); }
  public void setProject(Project p) { project = p; }
  public void setWorkspace(Workspace w) { workspace = w; }

  /** Takes the earlier messages of the storage off the compiler pages. */
  public void clear(Storage storage) {
    for (LogPage p : pages) {
      if (p instanceof CompilerPage) {
        ((CompilerPage) p).clear(storage);
      }
    }
  }

  public void error(Storage storage, int line, int col, int length, String message) {
    add(new Message(workspace, project, storage, true, line, col, message));
  }

  public void warning(Storage storage, int line, int col, int length, String message) {
    add(new Message(workspace, project, storage, false, line, col, message));
  }

  private void add(Message m) {
    for (LogPage p : pages) {
      if (p instanceof CompilerPage) {
        ((CompilerPage) p).add(m);
      } else if (p instanceof OutputStreamLogPage) {
        ((OutputStreamLogPage) p).println(m.toString());
      }
    }
  }

  /** The compilation is over: its pages are shown. */
  public void completed() {
    for (LogPage p : pages) {
      p.show();
    }
  }
}
