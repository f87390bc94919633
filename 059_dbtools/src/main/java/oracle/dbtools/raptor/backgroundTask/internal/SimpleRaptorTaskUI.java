package oracle.dbtools.raptor.backgroundTask.internal;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

import oracle.dbtools.raptor.backgroundTask.IRaptorTaskStatus;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskDescriptor;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskEvent;
import oracle.dbtools.raptor.backgroundTask.ui.ITaskUI;
import oracle.ide.controls.SmallSquareButton;
import oracle.javatools.icons.OracleIcons;

/**
 * Default implementation for displaying status
 */
public class SimpleRaptorTaskUI extends JPanel implements ITaskUI {

	/**
	 * All IRaptorTaskUIListener's which listen to events
	 */
    protected List<IRaptorTaskUIListener> _uiListenerList = new ArrayList<IRaptorTaskUIListener>();

	/**
	 * The cancel button of the UI component
	 */
    protected AbstractButton _cancelButton;
    
	/**
	 * The pause button of the UI component
	 */
    protected AbstractButton _pauseButton;
	/**
	 * The JProgressBar of the UI component
	 */
    protected JProgressBar _progressComp;

	/**
	 * The RaptorTaskDescriptor which is associate with the UI component
	 */
    protected RaptorTaskDescriptor _taskDesc;

    protected IRaptorTaskStatus _status = null;

    protected final String CANCELCMD = "cancel_task";
    
    protected final String PAUSECMD = "pause_task";

    /**
     * Default  Constructor for the SimpleRaptorTaskUI
     */
    public SimpleRaptorTaskUI() {
    }

    /**
     * Constructor with the RaptorTaskDescriptor which is associate with the UI
     * component
     *
     * @param taskDesc
     */
    public SimpleRaptorTaskUI(RaptorTaskDescriptor taskDesc) {
        _taskDesc = taskDesc;
        // Builds the components before setState, which writes into the progress bar.
        initGUI();
        setState(taskDesc);
    }

    /**
     * Set UI component state according to the RaptorTaskDescriptor
     * @param taskDesc
     */

    protected void setState(RaptorTaskDescriptor taskDesc) {
        // setState needs _progressComp to exist, because setMessage creates it on demand but the
        // branches below do not. That is why the constructor calls initGUI first.
        setName(taskDesc.getName());
        setStatus(taskDesc.getStatus());
        setMessage(taskDesc.getMessage());
        // Task is indeterminate 
        if ( taskDesc.isInDeterminate() ) {
        	// if task is not yet started show fixed progress
        	if (taskDesc.getStatus().equals(IRaptorTaskStatus.NEW)) {
        		_progressComp.setIndeterminate(false);
         		_progressComp.setValue(5);
        	} else {
        		if (taskDesc.getStatus().equals(IRaptorTaskStatus.RUNNABLE)) {
    	   			_progressComp.setIndeterminate(true);
        		} else if (taskDesc.getStatus().equals(IRaptorTaskStatus.PAUSED)){
        			_progressComp.setIndeterminate(false);
        			_progressComp.setValue(50);
        		} 
        		else {
        			_progressComp.setIndeterminate(false);
        			_progressComp.setValue(100);
        		}
        	}
		// task is determinate
        } else {
        	// A determinate task that is no longer alive is shown at 100, whatever progress it
        	// last reported.
        	if(IRaptorTaskStatus.isAlive(taskDesc.getStatus())) {
            	_progressComp.setValue(taskDesc.getProgress());
            } else {
    			/*
    			 * If task is not alive (finished or failed) make it determinate
    			 * and show full progress
    			 */
    			_progressComp.setIndeterminate(false);
    			_progressComp.setValue(100);
            }
        }
 
    }

	/**
	 * Initialize UI component
	 */
    protected void initGUI() {
        setBorder(BorderFactory.createEmptyBorder());
        setLayout(new GridBagLayout());
        setOpaque(false);

        JPanel panel = createSimpleTaskUI();

        // add it to the panel
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.gridy = 0;
        gbc.gridx = 0;
        gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        gbc.anchor = GridBagConstraints.WEST;
        add(panel, gbc);
    }

    /**
     * Adds a UI listener to the Task UI
     *
     * @param listener
     */
    @Override
    public void addListener(IRaptorTaskUIListener listener) {
        synchronized (_uiListenerList) {
            _uiListenerList.add(listener);
        }
    }
    
    /**
     * Returns the component to be displayed to the user for this
     * Raptor Task UI.
     * @return this panel
     */
    @Override
    public Component getPanel() {
        return this;
    }

    /**
     * Return status of the task.
     * @return
     */
    @Override
    public IRaptorTaskStatus getStatus() {
        return _status;
    }
    
    /**
     * returns RaptorTask descriptor for this UI, null if not set.
     * 
     * @return
     */
    @Override
    public RaptorTaskDescriptor getTaskDescriptor(){
    	return _taskDesc;
    }

 
    /**
     * Removes UI listener
     *
     * @param listener
     */
    public void removeListener(IRaptorTaskUIListener listener) {
        synchronized (_uiListenerList) {
            _uiListenerList.remove(listener);
        }
    }

	/**
	 * Notify UI  listeners if pause, cancel, mouse click happens on UI component
	 * @param eventObj
	 */
    protected void notifyListener(EventObject eventObj) {
        // Iterating while holding the same lock that add and remove use keeps the list from
        // changing mid-loop. A listener that adds or removes itself from inside a callback runs on
        // the same thread and still hits the iterator.
        synchronized (_uiListenerList) {
            Iterator<IRaptorTaskUIListener> itr = _uiListenerList.iterator();
            while (itr.hasNext()) {
                final IRaptorTaskUIListener uiListener = itr.next();
                // The source of the event decides which callback is fired. An event from any other
                // component reaches no listener.
                if (eventObj.getSource() == _cancelButton) {
                    uiListener.cancelClicked(_taskDesc);
                } else if (eventObj.getSource() == _pauseButton){
                    uiListener.pauseClicked(_taskDesc);
                } else if (eventObj.getSource() == _progressComp) {
                    uiListener.taskClicked(_taskDesc);
                }
            }
        }
    }

	/**
	 * Updates UI component message
	 * @param taskEvent
	 */
    public void messageChanged(final RaptorTaskEvent taskEvent) {
        // Task events may arrive off the event dispatch thread. Swing state is only touched inside
        // invokeLater.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                setState(taskEvent.getTaskDescriptor());
            }
        });
    }

	/**
	 * Updates UI component progress
	 * @param taskEvent
	 */
    public void progressChanged(final RaptorTaskEvent taskEvent) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                setState(taskEvent.getTaskDescriptor());
            }
        });
    }

	/**
	 * Updates UI component status
	 * @param taskEvent
	 */
    public void stateChanged(final RaptorTaskEvent taskEvent) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                setState(taskEvent.getTaskDescriptor());
                IRaptorTaskStatus status = taskEvent.getTaskDescriptor()
                .getStatus();
            	// Once a task is FINISHED or FAILED, cancel is disabled and pause is hidden for
            	// good. Later events take the else branch only while the pause button is still
            	// visible.
            	if ((status == IRaptorTaskStatus.FINISHED)||( status == IRaptorTaskStatus.FAILED) ) {
                    _cancelButton.setEnabled(false);
                    _pauseButton.setVisible(false);
            	} else {
            		// The icon is refreshed only for a status change, and not when only the
            		// message or progress changed.
            		if (_pauseButton.isVisible()
            				&& taskEvent.getPropertyChanged() == RaptorTaskDescriptor.PROPERTY.STATUS) {
            			refreshPauseUI(taskEvent);
            		}
            	}
            }
        });
    }
    
    /**
     * Updates the UI component action button according the new status of the task.
     * @param taskEvent
     */
	public void refreshPauseUI(RaptorTaskEvent taskEvent) {
		IRaptorTaskStatus oldValue = (IRaptorTaskStatus) taskEvent.getOldValue();
		IRaptorTaskStatus status = taskEvent.getTaskDescriptor()
				.getStatus();
		if (status == IRaptorTaskStatus.PAUSED) {
			_pauseButton.setIcon(OracleIcons.getIcon("run.png"));
			_pauseButton.setToolTipText(Messages.getString("SimpleRaptorTaskUI.2"));
			 _pauseButton.setEnabled(true);
		} else if (status == IRaptorTaskStatus.RUNNABLE){
			// Restores the task name as the bar text on resume.
			_progressComp.setString(taskEvent.getTaskDescriptor().getName());
			_pauseButton.setIcon(OracleIcons.getIcon("pause.png"));
			_pauseButton.setToolTipText(Messages.getString("SimpleRaptorTaskUI.3"));
			// Re-enables pause only when the task is resuming from PAUSED. pauseClicked disables
			// the button until the task actually reaches the new state.
			if (oldValue == IRaptorTaskStatus.PAUSED) {
				_pauseButton.setEnabled(true);
			}
		}
	}

    /**
     * Enables and shows, or disables and hides, the cancel button
     *
     * @param cancelable
     */
    public void setCancellable(boolean cancelable) {
        _cancelButton.setEnabled(cancelable);
        // Visibility follows the flag, so a task that cannot be cancelled shows no button at all.
        _cancelButton.setVisible(cancelable);
    }
    
    /**
     * Enables and shows, or disables and hides, the pause button
     *
     * @param pausable
     */
    public void setPausable(boolean pausable) {
        _pauseButton.setEnabled(pausable);
        // A hidden pause button also stops stateChanged from refreshing its icon.
        _pauseButton.setVisible(pausable);
    }

    /**
     * Set status of the UI component
     *
     * @param status
     */
    public void setStatus(IRaptorTaskStatus status) {
        _status = status;
    }

	/**
	 * Return duration of the task
	 *
	 * @param taskDesc
	 * @return
	 */
    public String getFormattedTime(RaptorTaskDescriptor taskDesc) {
        final long seconds = taskDesc.getElapsedTime() / 1000;
        String timeStr = "";
        // Builds the pattern "%02d", so each field is zero-padded to two digits.
        final String format = String.format("%%0%dd", 2);
        String sec = String.format(format, seconds % 60);
        String min = String.format(format, (seconds % 3600) / 60);
        String hr = "";
        // The hour field appears only from one hour on. For example, 3725000 ms gives 3725 s,
        // which shows as "01:02:05", while 125000 ms shows as "02:05".
        if (seconds / 3600 > 0) {
            hr = String.format(format, seconds / 3600);
            timeStr = hr + ":" + min + ":" + sec;
        } else {
            timeStr = min + ":" + sec;
        }
        return timeStr;
    }

	/**
	 * Make progress on UI component
	 *
	 * @param value
	 */
    public void makeProgress(int value) {
        // Adds to the current value. JProgressBar clamps the result to the 0..100 range.
        _progressComp.setValue(_progressComp.getValue() + value);
    }

	/**
	 * Set progress of the component
	 *
	 * @param value
	 */
    public void setProgress(int value) {
        _progressComp.setValue(value);
    }

	/**
	 * Provides JProgressbar
	 *
	 * @return
	 */
    protected JProgressBar getProgressBar() {
        if (_progressComp == null) {
            // The bar is created lazily, once, with a fixed 0..100 range. All the fixed values set
            // in setState (5, 50, 100) are relative to that range.
            _progressComp = new JProgressBar(0, 100) {
         		@Override
        		public void paint(Graphics g){
        			super.paint(g);
        			// Every repaint calls back into the descriptor with a zero step. This relies
        			// on _taskDesc being set, so a panel built with the no-arg constructor must
        			// have it assigned before the bar is created.
        			_taskDesc.makeProgress(0, true);
        		}
            };
            _progressComp.setIndeterminate(_taskDesc.isInDeterminate());
            _progressComp.setStringPainted(true);
            _progressComp.setString(_taskDesc.getName());
            _progressComp.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseClicked(MouseEvent e) {                	          	
                	// Only a double click is forwarded to listeners, as taskClicked.
                	if (e.getClickCount() ==2) {
                		notifyListener(e);
                	}
                	
                }
            });
        }
        return _progressComp;
    }
    
    /**
     * 
     * Details message for task description to be used as tool tips, status / message on finish
     * 
     * @return
     */
    public String getMessage(){
    	return _taskDesc.getMessage();
    }

	/**
	 * Set status message of the UI component
	 *
	 * @param message
	 */
    public void setMessage(String message) {
        // Goes through getProgressBar so the bar exists even if this runs before initGUI.
        getProgressBar().setToolTipText(message);
    }


	/**
	 * Get cancel button
	 * @return
	 */
    protected AbstractButton getCancelTaskButton() {
        // Created lazily and reused. Later calls return the same button with the single listener
        // already attached.
        if (_cancelButton == null) {
            _cancelButton = new SmallSquareButton(OracleIcons.getIcon("error.png"),Messages.getString("SimpleRaptorTaskUI.4"));
            _cancelButton.setActionCommand(CANCELCMD);
            _cancelButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    notifyListener(e);
                }
            });
        }
        return _cancelButton;
    }
    
    /**
     * Get pause button
     *
     * @return
     */
       protected AbstractButton getPauseTaskButton() {
           // Created lazily like the cancel button, so only one action listener is ever attached.
           if (_pauseButton == null) {
               _pauseButton = new SmallSquareButton(OracleIcons.getIcon("pause.png"),Messages.getString("SimpleRaptorTaskUI.5"));
               _pauseButton.setActionCommand(PAUSECMD);
               _pauseButton.addActionListener(new ActionListener() {
                   public void actionPerformed(ActionEvent e) {
                       notifyListener(e);
                   }
               });
           }
           return _pauseButton;
       }


	/**
	 * Create a simple ui component to display task status
	 *
	 * @return
	 */
    protected JPanel createSimpleTaskUI() {

        JPanel panel = new JPanel();
        panel.setBorder(BorderFactory.createEmptyBorder());
        panel.setLayout(new GridBagLayout());
        panel.setOpaque(false);

        GridBagConstraints gbc = new GridBagConstraints();
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.weightx = 1.0;
        // A 10-pixel left gap before the bar. The bar alone takes the extra width through weightx.
        gbc.insets = new Insets(0, 10, 0, 0);
        gbc.anchor = GridBagConstraints.WEST;
        _progressComp = getProgressBar();
        panel.add(_progressComp, gbc);

        GridBagConstraints gbc1 = new GridBagConstraints();
        gbc1.gridx = 1;
        gbc1.gridy = 0;
        gbc1.anchor = GridBagConstraints.WEST;
        gbc1.insets = new Insets(0, 5, 0, 0);
        _cancelButton = getCancelTaskButton();
        _cancelButton.setFocusable(true);
        panel.add(_cancelButton, gbc1);
        
        GridBagConstraints gbc2 = new GridBagConstraints();
        gbc2.gridx = 2;
        gbc2.gridy = 0;
        gbc2.anchor = GridBagConstraints.WEST;
        gbc2.insets = new Insets(0, 5, 0, 0);
        _pauseButton = getPauseTaskButton();
        _pauseButton.setFocusable(true);
        panel.add(_pauseButton, gbc2);
       

        // Sizes the panel to its minimum until a layout manager resizes it.
        panel.setSize(panel.getMinimumSize());

        return panel;
    }

    public static void main(String args[]) {
        RaptorTaskDescriptor taskDesc = new RaptorTaskDescriptor("Task 1aaaaaaaaaaaaaaaaaaaaaaaaaaaaa");
        taskDesc.setMessage("Running");
        taskDesc.setProgress(80);
        SimpleRaptorTaskUI ui = new SimpleRaptorTaskUI(taskDesc);

        JFrame testWin = new JFrame("TaskUI Demo");
        testWin.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        testWin.add(ui);
        testWin.setSize(600, 400);
        testWin.setVisible(true);
    }

    @Override
    public void cancelClicked(RaptorTaskDescriptor task) {
    	// Acts on the click at once, so cancel cannot be pressed twice while the task reacts.
    	_cancelButton.setEnabled(false);
    }
    
    @Override
    public void taskClicked(RaptorTaskDescriptor task) {
    }

    @Override
    public void pauseClicked(RaptorTaskDescriptor task) {
    	// Stays disabled until refreshPauseUI sees the task reach PAUSED, or resume from it.
    	_pauseButton.setEnabled(false);
    }

	/**
	 * Get New taskUI
	 * @param taskDesc
	 * @return always null
	 */
	public ITaskUI getNewTaskUI(RaptorTaskDescriptor taskDesc) {
		return null;
	}

}
