package oracle.dbtools.worksheet;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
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
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import oracle.dbtools.logging.IStatusMessageConsumer;
import oracle.dbtools.logging.IStatusMessageProducer;
import oracle.dbtools.raptor.backgroundTask.IRaptorTaskListener;
import oracle.dbtools.raptor.backgroundTask.IRaptorTaskStatus;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskAdapter;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskDescriptor;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskEvent;
import oracle.dbtools.raptor.backgroundTask.internal.IRaptorTaskUIListener;
import oracle.dbtools.raptor.backgroundTask.internal.SimpleRaptorTaskUI;
import oracle.dbtools.raptor.backgroundTask.ui.ITaskUI;
import oracle.dbtools.raptor.backgroundTask.ui.ITaskViewer;
import oracle.dbtools.raptor.config.DBConfig;
import oracle.dbtools.raptor.images.RaptorImagesArb;
import oracle.dbtools.worksheet.editor.WorksheetTabbedPane;
import oracle.ide.Ide;
import oracle.ide.controller.IdeAction;
import oracle.ide.controls.ToggleAction;
import oracle.ide.controls.ToggleToolButton;
import oracle.ide.controls.Toolbar;
import oracle.javatools.icons.OracleIcons;

import org.jdesktop.jxlayer.plaf.ext.LockableUI;

/**
 * The base of the result tabs a worksheet task fills (a statement's grid, a script's output): a
 * tool bar (pin, clear, save and the panel's own buttons, then the task's progress and, once it
 * ends, its elapsed time), and below it the main panel that holds the results panel. The tab icon
 * follows the task: waiting, running, ran, or a problem.
 */
@SuppressWarnings("serial")
public abstract class AbstractWorksheetTaskResultPanel extends JPanel implements WorksheetTaskResultPanel, IStatusMessageProducer {
    /** A command id that stands for no command: a button whose id is set to it is left out. */
    protected int NULL_CMD_ID = -123456;
    protected int PIN_CMD_ID = Ide.findOrCreateCmdID("Worksheet.PinResults");
    protected int CLEAR_CMD_ID = Ide.findOrCreateCmdID("Worksheet.ClearOutput");
    protected int SAVE_CMD_ID = Ide.findOrCreateCmdID("Worksheet.SaveOutput");
    protected int SQL_ID = Ide.findOrCreateCmdID("Worksheet.ShowResultSQL");
    protected int DELETE_GRID_SETTINGS_ID = Ide.findOrCreateCmdID("Worksheet.DeleteGridSettings");

    protected final Toolbar _toolbar = new Toolbar();
    protected final JPanel _mainPanel = new JPanel(new GridBagLayout());
    protected final JPanel _resultsPanel = new JPanel(new GridBagLayout());

    private final JPanel _statusPanel = new JPanel(new BorderLayout());
    private final JLabel _statusLabel = new JLabel();
    private ToggleToolButton _pinToggle;
    private boolean m_pinned;
    private WorksheetContext m_context;
    private LockableUI m_lockableUI;
    private WorksheetState m_state = WorksheetState.CLOSED;
    private String m_lastMessage;
    private final Map<IStatusMessageConsumer, Boolean> m_consumers = new HashMap<IStatusMessageConsumer, Boolean>();
    private ITaskViewer m_taskViewer;

    protected AbstractWorksheetTaskResultPanel() {
        super(new BorderLayout());
        initCommands();
        Boolean autoPin = null;
        try {
            autoPin = DBConfig.getInstance().getBoolean("AUTOPIN_RESULTS_TABS");
        } catch (Throwable t) {
        }
        m_pinned = autoPin != null && autoPin;
        _toolbar.setFloatable(false);
        add(_toolbar, BorderLayout.NORTH);
        add(_mainPanel, BorderLayout.CENTER);
        if (PIN_CMD_ID != NULL_CMD_ID) {
            ToggleAction pin = new ToggleAction(Messages.getString("AbstractWorksheetResultPanel.1"), pinIcon()) {
                @Override
                public void actionPerformed(ActionEvent e) {
                    m_pinned = !m_pinned;
                    _pinToggle.setIcon(pinIcon());
                }
            };
            pin.setName(String.valueOf(pin.getValue(Action.NAME)));
            _pinToggle = _toolbar.addToggleButton(pin);
            pin.setState(m_pinned);
        }
        if (CLEAR_CMD_ID != NULL_CMD_ID) {
            _toolbar.add(new javax.swing.AbstractAction(null, OracleIcons.getIcon("clear.png")) {
                {
                    putValue(SHORT_DESCRIPTION, Messages.getString("AbstractWorksheetTaskResultPanel.clear"));
                }

                public void actionPerformed(ActionEvent e) {
                    clear();
                }
            });
        }
        if (SAVE_CMD_ID != NULL_CMD_ID) {
            _toolbar.add(new javax.swing.AbstractAction(null, OracleIcons.getIcon("save.png")) {
                {
                    putValue(SHORT_DESCRIPTION, Messages.getString("AbstractWorksheetTaskResultPanel.save"));
                }

                public void actionPerformed(ActionEvent e) {
                    save();
                }
            });
        }
        _statusPanel.setOpaque(false);
        _statusLabel.setOpaque(false);
        _resultsPanel.setOpaque(false);
    }

    private Icon pinIcon() {
        return m_pinned ? RaptorImagesArb.getIcon("PINNED") : OracleIcons.getIcon("pin.png");
    }

    /** Sets the command ids of the tool bar's buttons before they are made; NULL_CMD_ID leaves one out. */
    protected void initCommands() {
    }

    /** Empties the output (the Clear button). */
    public void clear() {
    }

    /** Saves the output to a file (the Save button). */
    protected void save() {
    }

    /** Prints the output. */
    public boolean printOutput() {
        return false;
    }

    /** The text of the output, for saving or copying; null when the panel has none. */
    public String getOutputText() {
        return null;
    }

    /** The tool tip of a's button: its name, and the key that runs it, if any. */
    protected void setupAcceleratorToolTip(Action a, int cmdId) {
        Object name = a.getValue(Action.NAME);
        a.putValue(Action.SHORT_DESCRIPTION, (name != null ? name : "") + buildToolTip(cmdId));
    }

    /** " (key)" for the key bound to the command cmdId, or "" when none is. */
    protected String buildToolTip(int cmdId) {
        IdeAction a = cmdId == NULL_CMD_ID || cmdId < 0 ? null : IdeAction.find(cmdId);
        Object key = a != null ? a.getValue(Action.ACCELERATOR_KEY) : null;
        if (key instanceof KeyStroke) {
            KeyStroke ks = (KeyStroke) key;
            String mods = java.awt.event.InputEvent.getModifiersExText(ks.getModifiers());
            return " (" + (mods.isEmpty() ? "" : mods + "+") + java.awt.event.KeyEvent.getKeyText(ks.getKeyCode()) + ")";
        }
        return "";
    }

    protected JPanel getStatusPanel() {
        return _statusPanel;
    }

    protected JLabel getStatusLabel() {
        return _statusLabel;
    }

    public LockableUI getLockableUI() {
        return m_lockableUI;
    }

    public void setLockableUI(LockableUI ui) {
        m_lockableUI = ui;
    }

    public abstract Icon getRunningIcon();

    public abstract Icon getWaitingIcon();

    public abstract Icon getRanOKIcon();

    public abstract Icon getProblemIcon();

    public abstract void setTabIcon(Icon icon);

    /** The seconds the task of e took. */
    float getFetchTime(RaptorTaskEvent e) {
        return e.getTaskDescriptor().getElapsedTime() / 1000.0f;
    }

    /**
     * A listener that follows the task in the tab icon and, once it ends, shows its elapsed time
     * beside the tool bar; a task that failed shows its error.
     */
    public IRaptorTaskListener getTaskListener() {
        return new RaptorTaskAdapter() {
            @Override
            public void taskScheduled(RaptorTaskEvent e) {
                icon(getWaitingIcon());
            }

            @Override
            public void taskRunning(RaptorTaskEvent e) {
                icon(getRunningIcon());
            }

            @Override
            public void taskPaused(RaptorTaskEvent e) {
                icon(getWaitingIcon());
            }

            @Override
            public void taskFinished(RaptorTaskEvent e) {
                icon(getRanOKIcon());
                ended(e);
            }

            @Override
            public void taskCancelled(RaptorTaskEvent e) {
                icon(getProblemIcon());
                ended(e);
            }

            @Override
            public void taskFailed(RaptorTaskEvent e) {
                icon(getProblemIcon());
                Throwable t = e.getThrowable();
                setStatusMessage(t != null ? t.getLocalizedMessage() : null, t instanceof Exception ? (Exception) t : null);
                ended(e);
            }

            private void icon(final Icon icon) {
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        setTabIcon(icon);
                        repaintTab();
                    }
                });
            }

            private void ended(final RaptorTaskEvent e) {
                final float seconds = getFetchTime(e);
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        _statusLabel.setText(MessageFormat.format(Messages.getString("AbstractWorksheetTaskResultPanel.elapsed"),
                                String.format("%.3f", seconds)));
                        _statusPanel.removeAll();
                        _statusPanel.add(Box.createHorizontalStrut(5), BorderLayout.WEST);
                        _statusPanel.add(_statusLabel, BorderLayout.CENTER);
                        _toolbar.revalidate();
                        _toolbar.repaint();
                    }
                });
            }
        };
    }

    private void repaintTab() {
        Component c = getParent();
        while (c != null && !(c instanceof WorksheetTabbedPane)) {
            c = c.getParent();
        }
        if (c != null) {
            c.repaint();
        }
    }

    /** The viewer that shows the task's progress (and its cancel button) in the status panel. */
    protected ITaskViewer getTaskViewer() {
        if (m_taskViewer == null) {
            m_taskViewer = new ITaskViewer() {
                private final Map<RaptorTaskDescriptor, ITaskUI> uis = new HashMap<RaptorTaskDescriptor, ITaskUI>();

                public ITaskUI createTaskUI(RaptorTaskDescriptor desc) {
                    final ITaskUI ui = new SimpleRaptorTaskUI(desc);
                    uis.put(desc, ui);
                    desc.addListener(new RaptorTaskAdapter() {
                        @Override
                        public void stateChanged(RaptorTaskEvent e) {
                            if (!IRaptorTaskStatus.isAlive(e.getTaskDescriptor().getStatus())) {
                                SwingUtilities.invokeLater(new Runnable() {
                                    public void run() {
                                        _statusPanel.remove(ui.getPanel());
                                    }
                                });
                            }
                        }
                    });
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            _statusPanel.removeAll();
                            _statusPanel.add(ui.getPanel(), BorderLayout.WEST);
                            _toolbar.revalidate();
                        }
                    });
                    return ui;
                }

                public void addTaskUI(ITaskUI taskUI) {
                }

                public void removeTaskUI(ITaskUI taskUI) {
                }

                public ITaskUI getTaskUI(RaptorTaskDescriptor desc) {
                    return uis.get(desc);
                }

                public void taskCancelRequested(RaptorTaskDescriptor desc) {
                    ITaskUI ui = uis.get(desc);
                    if (ui instanceof IRaptorTaskUIListener) {
                        ((IRaptorTaskUIListener) ui).cancelClicked(desc);
                    }
                }

                public void taskPauseRequested(RaptorTaskDescriptor desc) {
                    ITaskUI ui = uis.get(desc);
                    if (ui instanceof IRaptorTaskUIListener) {
                        ((IRaptorTaskUIListener) ui).pauseClicked(desc);
                    }
                }
            };
        }
        return m_taskViewer;
    }

    /** Shows a status message (and hands it to the registered consumers). */
    public void setStatusMessage(String message, Exception e) {
        m_lastMessage = message;
        for (IStatusMessageConsumer c : m_consumers.keySet()) {
            c.setStatusMessage(message, e);
        }
    }

    public String getLastStatusMessage() {
        return m_lastMessage;
    }

    public void registerConsumer(IStatusMessageConsumer consumer) {
        m_consumers.put(consumer, Boolean.TRUE);
    }

    public void unRegisterConsumer(IStatusMessageConsumer consumer) {
        m_consumers.remove(consumer);
    }

    public String getConnectionName() {
        return m_context != null ? m_context.getConnectionName() : null;
    }

    public JComponent getGUI() {
        return this;
    }

    public boolean isPinned() {
        return m_pinned;
    }

    public void setPinned(boolean pinned) {
        if (_pinToggle != null && _pinToggle.isSelected() != pinned) {
            _pinToggle.doClick();
        } else {
            m_pinned = pinned;
        }
    }

    public WorksheetState getState() {
        return m_state;
    }

    public void setState(WorksheetState state) {
        m_state = state;
    }

    public WorksheetContext getContext() {
        return m_context;
    }

    public void setContext(WorksheetContext context) {
        m_context = context;
    }

    public boolean isCloseable() {
        return true;
    }

    public String getTabToolTip() {
        return getTabLabel();
    }

    /** Fills the cell below the tool bar, row row of the main panel. */
    protected static GridBagConstraints fill(int row) {
        return new GridBagConstraints(0, row, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.BOTH,
                new Insets(0, 0, 0, 0), 0, 0);
    }
}
