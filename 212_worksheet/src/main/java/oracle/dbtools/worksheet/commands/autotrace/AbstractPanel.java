/*
 * Provides the shared base for worksheet result tabs: it holds the tab's label, state, context, id
 * and overlay icon, and builds an optional toolbar with a pin toggle and a status area. The pinned
 * flag starts from the AUTOPIN_RESULTS_TABS setting, and the toggle's action, the setter and the
 * icon are kept in step through one flip in the action. ResultsPanelTaskListener turns background
 * task events into the tab's overlay icon. When a task stops being alive, the listener shows its
 * elapsed time in the toolbar's status label on the Swing event thread.
 */
package oracle.dbtools.worksheet.commands.autotrace;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Action;
import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import oracle.dbtools.logging.IStatusMessageConsumer;
import oracle.dbtools.raptor.backgroundTask.IRaptorTaskStatus;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskAdapter;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskDescriptor;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskEvent;
import oracle.dbtools.raptor.backgroundTask.ui.IImageRegistry;
import oracle.dbtools.raptor.backgroundTask.ui.ITaskUI;
import oracle.dbtools.raptor.config.DBConfig;
import oracle.dbtools.raptor.images.RaptorImagesArb;
import oracle.dbtools.worksheet.Messages;
import oracle.dbtools.worksheet.WorksheetContext;
import oracle.dbtools.worksheet.WorksheetResultPanel;
import oracle.dbtools.worksheet.WorksheetState;
import oracle.ide.controls.ToggleAction;
import oracle.ide.controls.ToggleToolButton;
import oracle.ide.controls.Toolbar;
import oracle.javatools.icons.OracleIcons;

public abstract class AbstractPanel extends JPanel implements WorksheetResultPanel {
    // The auto-pin setting is read first; m_isPinned below has no initializer, so this value is kept.
    {
        // Falls back to a new DBConfig when getInstance throws, so a panel can still be built
        // without the shared configuration.
        DBConfig config;
        try {
            config = DBConfig.getInstance();
        } catch (Throwable t) {
            config = new DBConfig();
        }
        m_isPinned = config.getBoolean("AUTOPIN_RESULTS_TABS");
    }

    /**
     * initToolbar only builds the pin toggle while these two values differ, so a subclass can set
     * PIN_CMD_ID to NULL_CMD_ID to drop the pin button.
     */
    protected int PIN_CMD_ID = 68;
    protected int NULL_CMD_ID = -123456;
    boolean isExplainPlan = false;
    /**
     * Entries are removed in removeTask once a task's status is no longer alive.
     */
    Map<RaptorTaskDescriptor, ITaskUI>   _descUIMap = new HashMap<RaptorTaskDescriptor, ITaskUI>();
    /**
     * The status panel just displays text -- we can set/clear the text as
     * needed. Therefore, we just need to instantiate these objects once.
     */
    JPanel _statusPanel = new JPanel(new BorderLayout());
    /**
     * Attached to _statusPanel only when the first task stops, and then reused for every later
     * timing message.
     */
    private JLabel _statusLabel = new JLabel();

    protected boolean m_isPinned;

    protected ToggleToolButton _pinToggle;
    private WorksheetState m_state =WorksheetState.CLOSED;
    private String m_id =null;
    private String m_tabName;

    private static final long serialVersionUID = 1L;
    protected Toolbar _toolbar;
    private WorksheetContext m_ctx;
    private Icon overlayIcon=null;
    
    private final Icon _waiting = IImageRegistry.LIGHT_YELLOW;
    private final Icon _running = OracleIcons.getIcon("throbber.gif"); //$NON-NLS-1$
    private final Icon _problemIcon = OracleIcons.getIcon("exception.png"); //$NON-NLS-1$
    
	@Override
	public JComponent getGUI() {
		return this;
	}

	@Override
	public WorksheetState getState() {
		return m_state;
	}

	@Override
	public String getTabLabel() {
		return m_tabName;
	}

	@Override
	public void setTabLabel(String m) {
		m_tabName = m;
	}

	@Override
	public boolean isCloseable() {
		return true;
	}

	@Override
	public void setState(WorksheetState state) {
		this.m_state = state;
	}
	
	public void tabClosed(){
	}

	
    /**
     * A null id marks a custom tab, and initToolbar then builds no toolbar at all.
     */
    public AbstractPanel(String id, String name) {
        super();
    	m_id = id;
        m_tabName = name;
    }
    
    void addSQLbutton() {
    }

    void addHotspotButton() {
    }
    
    void addSearchPanel() {
        
    }

    /**
     * Adds the parts in a fixed order: pin toggle, SQL button, hotspot button (skipped for explain
     * plans), search panel, separator, status panel, then trailing glue that takes up the
     * remaining width.
     */
    protected void initToolbar() {
    	if (m_id == null) {
    		// Custom tab panel which is not a plan or profile
    		return;
    	}
        _toolbar = new Toolbar();

        add(_toolbar, BorderLayout.NORTH);

        if (PIN_CMD_ID != NULL_CMD_ID && isCloseable()) {
        	// The starting icon shows the current state: PINNED when pinned, the plain pin
        	// otherwise.
        	Icon icon = m_isPinned ? RaptorImagesArb.getIcon("PINNED") : OracleIcons.getIcon("pin.png"); //$NON-NLS-1$ //$NON-NLS-2$
        	ToggleAction act=new ToggleAction(Messages.getString("AbstractWorksheetResultPanel.1"),icon) { //$NON-NLS-1$
            	public void actionPerformed(ActionEvent e){

                	// The icon is picked from the state before the flip, so it shows the new
                	// state; for example, clicking while unpinned sets the PINNED icon and then
                	// makes m_isPinned true.
                	Icon icon = m_isPinned ? OracleIcons.getIcon("pin.png") : RaptorImagesArb.getIcon("PINNED"); //$NON-NLS-1$ //$NON-NLS-2$
            		_pinToggle.setIcon(icon);
        			m_isPinned = !m_isPinned;
            	}
            };
            act.setName(act.getValue(Action.NAME).toString());
            _pinToggle = _toolbar.addToggleButton(act);
            // Sets the toggle's selection to the configured pinned value, so that the selection
            // and m_isPinned start out equal.
            act.setState(isPinned());
            _pinToggle.setIcon(icon);
		}

        addSQLbutton();
        if (!isExplainPlan) {
        	addHotspotButton();
        }
        addSearchPanel();

        _toolbar.addSeparator();

        _toolbar.add(Box.createHorizontalStrut(5));

        _statusPanel.setOpaque(false);
        _statusLabel.setOpaque(false);

        _toolbar.add(_statusPanel);

        _toolbar.add(Box.createHorizontalGlue());
    	
    }

	@Override
	public boolean isPinned() {
		return m_isPinned;
	}

	@Override
	public void setPinned(boolean pin) {
        // Clicks only when the selection differs from the requested value, so the action's single
        // flip keeps the icon and m_isPinned in step, and asking for the current value does
        // nothing.
        if(_pinToggle.isSelected() && !pin){
        	_pinToggle.doClick();
        }else if(!_pinToggle.isSelected() && pin){
        	_pinToggle.doClick();
        }
	}

	@Override
	public String getID() {
		return m_id;
	}

	@Override
	public String getTabToolTip() {
		return getTabLabel();
	}

	public String getLastStatusMessage() {
		return null;
	}
	
	public void publishStatusMessage(String message, Exception e) {
	}

	public void registerConsumer(IStatusMessageConsumer consumer) {
	}

	public void setStatusMessage(String message, Exception e) {
	}

	@Override
	public WorksheetContext getContext() {
		return m_ctx;
	}

	@Override
	public void setContext(WorksheetContext context) {
		m_ctx = context;
	}

	@Override
	public Icon getTabIcon() {
		return overlayIcon;
	}

	public void setOverlayIcon(Icon icon) {
		overlayIcon = icon;
	}

	/**
	 * Scheduled and paused tasks show the waiting icon, running tasks show the throbber, and
	 * failed or cancelled tasks show the problem icon.
	 */
	public final class ResultsPanelTaskListener extends RaptorTaskAdapter {
		public void taskScheduled(RaptorTaskEvent e) {
			setOverlayIcon(_waiting);
		}

		public void taskRunning(RaptorTaskEvent e) {
			setOverlayIcon(_running);
		}

		public void taskPaused(RaptorTaskEvent e) {
			setOverlayIcon(_waiting);
		}

		public void taskCancelled(RaptorTaskEvent e) {

			showError(e);
		}

		public void taskFailed(RaptorTaskEvent e) {
			showError(e);
		}

		public void taskFinished(RaptorTaskEvent e) {
			// A task that finishes with a cancelled descriptor is treated as an error rather than
			// a success.
			if (e.getTaskDescriptor().isCancelled()) {
				// If the task has been cancelled (by the user of theACTION)
				showError(e);
			} else {
				setOverlayIcon(null);
				removeTask(e);
			}
		}

		private void showError(RaptorTaskEvent e) {
			Throwable t = e.getThrowable();
			if (t != null) {
				t.printStackTrace();
			}

			setOverlayIcon(_problemIcon);
			removeTask(e);
		}

		/**
		 * Changes to the panel are queued with invokeLater so that they run on the event thread.
		 */
		private void removeTask(final RaptorTaskEvent e) {
			/**
			 * Removing the task from the panel must happen in the EDT
			 */
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					/**
					 * synch because another thread could be adding a task -- we
					 * need to let that finish before we start modifying the
					 * panel
					 */
					synchronized (_statusPanel) {
						RaptorTaskDescriptor desc = e.getTaskDescriptor();

						// Only tasks that are no longer alive have their entry removed and their
						// time shown.
						if (!IRaptorTaskStatus.isAlive(desc.getStatus())) {
							_descUIMap.remove(desc);

							// The parent check makes sure the strut and label are added once,
							// however many tasks finish.
							if (_statusLabel.getParent() != _statusPanel) {
								_statusPanel.add(Box.createHorizontalStrut(5));
								_statusPanel.add(_statusLabel);
							}

							updateTimer(e.getTaskDescriptor()
									.getElapsedTime());

							// The toolbar is revalidated because its status panel may have just
							// gained the label.
							_toolbar.revalidate();
							_toolbar.repaint();
						}
					}
				}

				private void updateTimer(long elapsedTime) {
					float elapsedTimeInSeconds = 0.0f;

					// Converts milliseconds to seconds; for example, 2500 gives 2.5, while zero or
					// a negative time stays at 0.0.
					if (elapsedTime > 0L) {
						elapsedTimeInSeconds = Float.parseFloat("" //$NON-NLS-1$
								+ elapsedTime)
								/ 1000.0f;
					}

					Object[] args = {
							new Float(elapsedTimeInSeconds)
					};
					String timerLabel = MessageFormat.format(Messages
							.getString("Worksheet.4"), args); //$NON-NLS-1$
					_statusLabel.setText(timerLabel);
				}

			});
		}
	}
}
