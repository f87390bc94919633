/*
 * Extends the IDE's indeterminate progress monitor into a modal dialog with a read-only,
 * scrollable detail pane. It also listens to a SwingWorker's property changes. "message" and
 * "error" events are passed to the pane, with errors prefixed "Error: ", and a "progress" value of
 * 100 sets the success flag and finishes. Cancellation notices reach stateChanged and cancel the
 * worker, so setSwingWorker must be called before cancellation or any progress event other than
 * 100 can arrive.
 */
package oracle.dbtools.raptor.timesten.grid;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.WindowConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import oracle.dbtools.raptor.timesten.Messages;
import oracle.javatools.dialogs.DetailDialog;
import oracle.javatools.dialogs.progress.IndeterminateProgressMonitor;
import oracle.javatools.dialogs.progress.ProgressPanel;

public class CustomProgressMonitor extends IndeterminateProgressMonitor
                                   implements ChangeListener, PropertyChangeListener{
  private SwingWorker        worker;
  private boolean            success;
  private GridCommandExecutor gridCmdExec;
  private TTGridTextPane    _textPane;
  private JScrollPane       _scrollPane;
  private ProgressPanel     _progressPanel;
  private static final int  HEIGHT = 300;
  private static final int  WIDTH = 500;   

  public CustomProgressMonitor(Component component, String title, String message, String note) {
    super(component, title, message, note);
    init();
  }

  /**
   * The detail pane must be created, by setDetailsTextAreaActivated(true), before
   * setEditableTextArea and setTextAreaPreferredSize, because both use the pane fields that call
   * sets. The 500 by 300 size here replaces the 300 by 100 set at creation.
   */
  private void init() {
    _progressPanel = getPanel();
    setCancellable(true);
    setMillisToPopup(0);
    setCloseOnFinish(false);
    setModal(true);
    setBarVisible(true);
    setDetailsTextAreaActivated(true);
    addCancellationListener(this);
    setEditableTextArea(false);
    setTextAreaPreferredSize(WIDTH,HEIGHT);
    success = false;
  }
  
  public void setEditableTextArea(boolean enable) {
    _textPane.setEditable(enable);
  }
  
  protected void setTextAreaPreferredSize(int width, int height) {
    _scrollPane.setPreferredSize(new Dimension(width, height));
  }
  
  /**
   * Sets the message directly on the event dispatch thread, otherwise queues it there, so workers
   * can call it from any thread.
   */
  public void updateMessage(final String message) {
        if(SwingUtilities.isEventDispatchThread()) {
          _progressPanel.setMessage(message);
        } else {
          SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
              _progressPanel.setMessage(message);
            }
          });
        }
  }
  
  /**
   * Creates the pane only when no detail content exists yet. Deactivating nulls both pane fields,
   * so the methods that use them need the pane active.
   */
  public void setDetailsTextAreaActivated(boolean activated) {
    if(activated) {
      if(getDetailContent() == null) {
        _textPane = new TTGridTextPane();
        _scrollPane = new JScrollPane(_textPane);
        _scrollPane.setPreferredSize(new Dimension(300, 100));
        if(SwingUtilities.isEventDispatchThread()) {
          setDetailContent(_scrollPane);          
        } else {
          SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
              setDetailContent(_scrollPane);              
            }
          });
        }
      }      
    } else {
      setDetailContent(null);
      _textPane = null;
      _scrollPane = null;
    }    
  }

  /**
   * Requires an active detail pane, because the executor is passed straight to it.
   */
  public void setGridCommandExecutor(GridCommandExecutor gridCmdExec) {
    this.gridCmdExec = gridCmdExec;
    _textPane.setGridCommandExecutor(this.gridCmdExec);
  }

  public void setSwingWorker(SwingWorker worker) {
    this.worker = worker;
  }

  public boolean successfulExecution() {
    return success;
  }
  
  @Override
  public void stateChanged(ChangeEvent ce) {
    worker.cancel(true);
  }

  @Override
  public void propertyChange(PropertyChangeEvent evt) {
    // Only exactly 100 counts as success. For other values it beeps when the monitor was cancelled
    // or the worker is done: cancellation cancels the worker, and completion finishes the monitor.
    if ("progress" == evt.getPropertyName()) {
      int progress = (Integer) evt.getNewValue();
      if (progress == 100) {
        success = true;
        updateMessage(Messages.getString("IndexAdvisor.completed"));
        finish();
        return;
      }

      if (isCanceled() || worker.isDone()) {
        Toolkit.getDefaultToolkit().beep();
        if (isCanceled()) {
          worker.cancel(true);
        } else {
          finish();
        }
      }
    } else if ("message" == evt.getPropertyName() 
                || "error" == evt.getPropertyName()) {
      String newText;
      if ("error" == evt.getPropertyName()) {
        newText = "Error: " + (String)evt.getNewValue();
      } else {
        newText = (String)evt.getNewValue();
      }
      _textPane.updateText(newText);
    }
    
  }
  
  /**
   * Once finished, the dialog, if one was created, is disposed when the user closes its window.
   */
  @Override
  public void finish() {
    super.finish();
    if (getComponent() != null) {
      ((DetailDialog)getComponent()).setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
    }
  }

}
