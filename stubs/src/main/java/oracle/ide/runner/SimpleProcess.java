/* Stand-in for the IDE platform's SimpleProcess: runs an external command in a working folder and
   writes its output, line by line, to a page of the Log window (one page may serve several
   processes); exec runs it in the background, execAndWait waits for its end. */
package oracle.ide.runner;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

import javax.swing.Icon;

import oracle.ide.layout.ViewId;
import oracle.ide.log.AbstractLogPage;
import oracle.ide.log.DefaultLogPage;
import oracle.ide.log.LogPage;

public class SimpleProcess {
  private final String[] command;
  private File dir;
  private String label = "Process";
  private boolean logCommand;
  private boolean logStartDir;
  private AbstractLogPage page;
  private final RunProcess run = new RunProcess();

  public SimpleProcess(String[] command) {
    this.command = command;
  }

  public void setWorkingDirectory(File dir) {
    this.dir = dir;
  }

  public void setIcon(Icon icon) {
  }

  public void setLabel(String label) {
    this.label = label;
  }

  public void setShowStartStatus(boolean show) {
  }

  public void setAddToProcessesFolder(boolean add) {
  }

  public void setDoUILater() {
  }

  public void setLogCommandString(boolean log) {
    logCommand = log;
  }

  public void setLogStartDirectory(boolean log) {
    logStartDir = log;
  }

  public void setLogPage(LogPage page) {
    this.page = (AbstractLogPage) page;
  }

  public RunProcess getRunProcess() {
    return run;
  }

  public void exec() throws IOException {
    Process p = start();
    Thread t = new Thread(() -> copy(p), label);
    t.setDaemon(true);
    t.start();
  }

  public int execAndWait() throws IOException {
    return copy(start());
  }

  private Process start() throws IOException {
    if (page == null) {
      page = new DefaultLogPage(new ViewId("SimpleProcess." + label, label));
    }
    page.show();
    if (logCommand) {
      page.log(String.join(" ", command) + "\n");
    }
    if (logStartDir && dir != null) {
      page.log(dir.getPath() + "\n");
    }
    // an empty argument is an option left out (the callers pass "" for one not taken)
    ProcessBuilder pb = new ProcessBuilder(java.util.Arrays.stream(command).filter(a -> a != null && !a.isEmpty())
        .toArray(String[]::new)).redirectErrorStream(true);
    if (dir != null && dir.isDirectory()) {
      pb.directory(dir);
    }
    return pb.start();
  }

  private int copy(Process p) {
    try (BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream(), Charset.defaultCharset()))) {
      for (String line; (line = in.readLine()) != null;) {
        page.log(line + "\n");
      }
      return p.waitFor();
    } catch (IOException | InterruptedException e) {
      page.log(e.getMessage() + "\n");
      return -1;
    }
  }

  /** The running process, as the platform hands it to its log. */
  public class RunProcess {
    public LogPage getLogPage() {
      return page;
    }
  }
}
