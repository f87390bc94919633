/* Stand-in for the IDE platform's status bar task tracker, which the IDE hands to the program's
   task manager: each task run in the status bar gets a progress bar there while it runs. */
package oracle.ideimpl.status;

import java.util.concurrent.FutureTask;

import javax.swing.JComponent;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

import oracle.dbtools.raptor.backgroundTask.IRaptorTaskStatus;
import oracle.dbtools.raptor.backgroundTask.ITaskTracker;
import oracle.dbtools.raptor.backgroundTask.RaptorTask;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskAdapter;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskDescriptor;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskEvent;
import oracle.ide.Ide;

public class StatusBarTaskTracker implements ITaskTracker<Object> {
  public void add(RaptorTask<Object> task, FutureTask<Object> future) {
    RaptorTaskDescriptor d = task.getDescriptor();
    JProgressBar bar = new JProgressBar(0, 100);
    bar.setIndeterminate(d.isInDeterminate());
    bar.setStringPainted(true);
    bar.setString(d.getName());
    JComponent area = Ide.getStatusBar().getProgressArea();
    SwingUtilities.invokeLater(() -> {
      area.add(bar);
      area.revalidate();
    });
    d.addListener(new RaptorTaskAdapter() {
      public void progressChanged(RaptorTaskEvent e) {
        SwingUtilities.invokeLater(() -> bar.setValue(e.getTaskDescriptor().getProgress()));
      }

      public void stateChanged(RaptorTaskEvent e) {
        if (!IRaptorTaskStatus.isAlive(e.getTaskDescriptor().getStatus())) {
          e.getTaskDescriptor().removeListener(this);
          SwingUtilities.invokeLater(() -> {
            area.remove(bar);
            area.revalidate();
            area.repaint();
          });
        }
      }
    });
  }
}
