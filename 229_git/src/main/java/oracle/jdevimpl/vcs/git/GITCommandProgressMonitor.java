/*
 * Adapts the Git library's progress callbacks to the IDE. Task progress goes to the note of an
 * attached indeterminate progress panel, and cancellation is read from a VCSCancellable. Commands,
 * warnings and errors go to a qualified logger and, optionally, to the message log page. The
 * caller sets the progress panel, the cancellable and the logging flag before the command runs,
 * then reads getError and hasFinished afterwards. Tasks with many work units are shown through
 * LabelMessage, which counts completed units and refreshes the note at most once every THRESHOLD
 * milliseconds.
 */
package oracle.jdevimpl.vcs.git;

import java.util.logging.Level;

import oracle.ide.config.Preferences;
import oracle.ide.log.LogManager;
import oracle.javatools.dialogs.progress.IndeterminateProgressMonitor;
import oracle.jdeveloper.vcs.spi.VCSCancellable;
import oracle.jdeveloper.vcs.spi.VCSPreferences;
import oracle.jdevimpl.vcs.git.res.Resource;

import org.netbeans.libs.git.progress.ProgressMonitor;

public class GITCommandProgressMonitor extends ProgressMonitor {

  private String _operation; 
  private String _error;
  private boolean _finished = false;
  private boolean _log = false;
  private VCSCancellable _cancel;
  private IndeterminateProgressMonitor _progress;
  private LabelMessage _message;
  
  public GITCommandProgressMonitor(String operation) {
    _operation = operation;
  }

  public void setOperation(String operation) {
    _operation = operation;
  }
  
  public void setIndeterminateProgress(IndeterminateProgressMonitor progress) {
    _progress = progress;
  }
  
  @Override
  public void beginTask(String taskName, int totalWorkUnits) {
    // Small tasks (ten units or fewer) only show their name. Larger ones show a running count,
    // e.g. a 200-unit task starts as "name 0 / 200". Without a progress panel no LabelMessage is
    // made, so later updates are ignored.
    if (_progress != null) {
      if (totalWorkUnits <= 10) {
        _progress.getPanel().setNote(taskName);
      } else {
        _message = new LabelMessage(taskName, totalWorkUnits, 0);
        _message.updateMessage(0);
      }
    }
  }

  @Override
  public void updateTaskState(int completed) {
    if (_message != null) {
      _message.updateMessage(completed);
    }
  }

  @Override
  public void endTask() {
    _message = null;
  }

  @Override
  public boolean isCanceled() {
    if (_cancel != null) {
      return _cancel.isCancelled();
    }
    return false;
  }
  
  @Override
  public void started(final String command) {
    GITProfile.getQualifiedLogger(_operation).log(Level.INFO, command);
    logMsg(command);
  }

  @Override
  public void finished() {
    _finished = true;
  }

  @Override
  public void preparationsFailed(String message) {
    GITProfile.getQualifiedLogger(_operation).log(Level.WARNING, "PreparationsFailed " + message);
  }

  @Override
  public void notifyError(String message) {
    // Only the last error is kept, and getError returns it after the command.
    _error = message;
    logMsg(message);
    GITProfile.getQualifiedLogger(_operation).log(Level.WARNING,"Error " + message);
  }

  @Override
  public void notifyWarning(String message) {
    logMsg(message);
    GITProfile.getQualifiedLogger(_operation).log(Level.WARNING, "Warning " + message);
  }

  @Override
  public void notifyMessage(String message) {
    logMsg(message);
  }

  public String getError() {
    return _error;
  }

  public boolean hasFinished() {
    return _finished;
  }
  
  public void setLog(boolean log) {
    _log = log;
  }

  public void logCompleted() {
    logMsg(Resource.format("COMPLETED_OPERATION", _operation));
    GITProfile.getQualifiedLogger(_operation).log(Level.INFO, Resource.format("COMPLETED_OPERATION", _operation));
  }

  private void logMsg(final String command) {
    // Writes to the message page only when setLog(true) was called and the Git auto-log preference
    // is also on.
    if (_log && isUserLog()) {
      LogManager.getLogManager().getMsgPage().log(command );
      LogManager.getLogManager().getMsgPage().log("\n");
    }
  }
  
  private boolean isUserLog() {
    return VCSPreferences.getInstance(Preferences.getPreferences(), "oracle.jdeveloper.git")
                         .getAutoLogMessages();
  }

  public void setCancellable(VCSCancellable cancel) {
    _cancel = cancel;
  }
  
  
  private static int THRESHOLD = 500; // 1/2 a second
  
  private class LabelMessage {
    
    private String _label;
    private int _total;
    private int _completed;

    private long _updTime = 0L;
    
    LabelMessage(String label, int total, int start) {
      _label = label;
      _total = total;
      _completed = start;
    }
    
    /**
     * num is added to the running count, so it is treated as newly completed units: updates of 50
     * and 30 on a 200-unit task show "80 / 200". _updTime starts at 0, so the first call always
     * refreshes the note; later calls within 500 ms only add to the count.
     */
    void updateMessage(int num) {
      _completed += num;
      
      if ((System.currentTimeMillis() - _updTime) > THRESHOLD) {
        _updTime = System.currentTimeMillis();
        _progress.getPanel().setNote(getMessage());
      }
    }
    
    private String getMessage() {
      StringBuilder sb = new StringBuilder(_label);
      sb.append(" ");
      sb.append(_completed);
      sb.append(" / ");
      sb.append(_total);
      return sb.toString();
    }
  }
  
}
