/*
 * Builds a worksheet result tab that shows TimesTen index recommendations alongside the SQL they
 * were generated for. The constructor reads the auto-pin setting and then builds a tabbed pane
 * holding the advice panel and a read-only SQL editor, plus a toolbar with a pin toggle and a save
 * button. Callers hand results in through displayAdvice, which on the Swing event thread appends
 * the SQL, has the advice panel generate and show its output, and then drops the captured advisor
 * data under a connection lock. The nested task listener turns background-task events into overlay
 * tab icons and an elapsed-time label, sharing _statusPanel and _descUIMap with the panel.
 */
package oracle.dbtools.raptor.timesten.advisor;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.io.File;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Action;
import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

import oracle.dbtools.logging.IStatusMessageConsumer;
import oracle.dbtools.raptor.backgroundTask.IRaptorTaskStatus;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskAdapter;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskDescriptor;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskEvent;
import oracle.dbtools.raptor.backgroundTask.ui.IImageRegistry;
import oracle.dbtools.raptor.backgroundTask.ui.ITaskUI;
import oracle.dbtools.raptor.config.DBConfig;
import oracle.dbtools.raptor.images.RaptorImage;
import oracle.dbtools.raptor.images.RaptorImagesArb;
import oracle.dbtools.raptor.phighlight.HighlightEditorPlugin;
import oracle.dbtools.raptor.timesten.Messages;
import oracle.dbtools.raptor.timesten.TimesTenUtil;
import oracle.dbtools.raptor.timesten.dialogs.connection.IndexAdvisorHelper;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.worksheet.WorksheetContext;
import oracle.dbtools.worksheet.WorksheetResultPanel;
import oracle.dbtools.worksheet.WorksheetState;
import oracle.ide.Ide;
import oracle.ide.ceditor.keymap.EditorFactory;
import oracle.ide.controls.ToggleAction;
import oracle.ide.controls.ToggleToolButton;
import oracle.ide.controls.Toolbar;
import oracle.javatools.db.DBException;
import oracle.javatools.editor.BasicDocument;
import oracle.javatools.editor.BasicEditorPane;
import oracle.javatools.editor.gutter.LineGutterPlugin;
import oracle.javatools.icons.OracleIcons;

public class WorksheetIndexAdvisorPanel extends JPanel  implements WorksheetResultPanel{	
    
    /**
     * TimesTen built-in procedure run by dropIndexAdvisorData once the advice has been produced,
     * to clear the captured index-advisor data.
     */
    private static final String CAPTURE_DROP_SQL = "call ttIndexAdviceCaptureDrop";
    private static Logger LOGGER = Logger.getLogger(WorksheetIndexAdvisorPanel.class.getPackage().getName());
        
    /**
     * Starting directory for the file name that the save dialog suggests, passed to
     * IndexAdvisorHelper.getFileName.
     */
    private static final String HOME_DIR = System.getProperty("user.home");
    
    /**
     * While non-null, getTabIcon returns this in place of the default icon; the task listener sets
     * it to the waiting, running or problem icon and clears it on a successful finish.
     */
    private Icon       m_overlayIcon = null;
    private WorksheetState    m_state          = WorksheetState.CLOSED;

    
	private WorksheetContext theContext;
	private String theId;
    private JMenuItem[] theMenuItems;

    private JTabbedPane theTabbedPane;

	private BasicEditorPane theSqlPane;

	private IndexAdvicePanel theIndexAdvice;
	private StatisticsPanel theStatisticsPane;
	/**
	 * The pin toggle is built only when these two IDs differ, which holds for the values set here
	 * unless a subclass changes them.
	 */
	protected int PIN_CMD_ID  = 68;
	protected int NULL_CMD_ID = -123456;
	
	DBConfig conf = null;
	/**
	 * Seeded from the AUTOPIN_RESULTS_TABS setting in the constructor and flipped each time the
	 * pin toggle fires.
	 */
	protected boolean m_isPinned = false;
	protected ToggleToolButton _pinToggle;

	public WorksheetIndexAdvisorPanel() {
		this(null, null);
	}

	/**
	 * If the DBConfig singleton lookup throws, a fresh DBConfig is used so the auto-pin flag can
	 * still be read; theContext must be assigned before init, because init resolves the connection
	 * from it.
	 */
	public WorksheetIndexAdvisorPanel(String theId, WorksheetContext theContext) {
		try {
			conf = DBConfig.getInstance();
		} catch (Throwable t) {
			conf = new DBConfig();
		}
		m_isPinned = conf.getBoolean("AUTOPIN_RESULTS_TABS");
		this.theContext = theContext;
		this.theId = theId;

		init();
	}

	/**
	 * Maps the context's raw connection name through Connections.getConnectionName; the result is
	 * used for the advice panel, suggested file names and file headers.
	 */
	public static String getConnectionName(WorksheetContext context) {
        String s = context.getConnectionName();
        return Connections.getConnectionName(s);
	}

	/**
	 * Any exception while building the GUI is logged and swallowed, so the panel can be left only
	 * partly built, for example without a toolbar if the connection lookup throws.
	 */
	private void init() {
		try {
			this.setLayout(new BorderLayout());
			theTabbedPane = new JTabbedPane();
			String name = getConnectionName(theContext);
            Connection con = Connections.getInstance().getConnection(theContext.getConnectionName());
			theIndexAdvice = new IndexAdvicePanel(name, con, null, true);
			theStatisticsPane = new StatisticsPanel();
			theTabbedPane.addTab(Messages.getString("IndexAdvisor.indexRecommendations"), theIndexAdvice);
			theTabbedPane.addTab(Messages.getString("TTJpanel.SQL"), createSqlPanel());

			theMenuItems = new JMenuItem[2];
			theMenuItems[0] = new JMenuItem(Messages.getString("IndexAdvisor.configure"));
			theMenuItems[1] = new JMenuItem(Messages.getString("IndexAdvisor.drop"));
			this.add(theTabbedPane, BorderLayout.CENTER);
			
			initToolbar();
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Can't initialize GUI", e);
		}
	}

    private Icon _ranOkIcon = null, _tabIcon = null;
    Map<RaptorTaskDescriptor, ITaskUI> _descUIMap = new HashMap<RaptorTaskDescriptor, ITaskUI>();
    JPanel _statusPanel = new JPanel(new BorderLayout());
    private JLabel _statusLabel = new JLabel();
    private final Icon _waitingIcon = IImageRegistry.LIGHT_YELLOW;
    private final Icon _runningIcon = OracleIcons.getIcon("throbber.gif");
    private final Icon _problemIcon = OracleIcons.getIcon("exception.png");
    private final Icon _fileSaveIcon = OracleIcons.getIcon("filesave.png");
	private Toolbar _toolbar;    
    /**
     * Initialize toolbar
     */
    private void initToolbar() {
        _toolbar = new Toolbar();
        this.add(_toolbar, BorderLayout.NORTH);        
    if (PIN_CMD_ID != NULL_CMD_ID && isCloseable()) {
		// The icon shows the current pin state: PINNED when pinned, pin.png otherwise; the action
		// below picks the opposite icon before negating the flag, so icon and flag stay in step.
		Icon icon = m_isPinned?RaptorImagesArb.getIcon("PINNED"):OracleIcons.getIcon("pin.png");
        ToggleAction action = new ToggleAction(oracle.dbtools.worksheet.Messages.getString("AbstractWorksheetResultPanel.1"), icon) { //$NON-NLS-1$
            @Override
				public void actionPerformed(ActionEvent e) {
					Icon icon = m_isPinned ? OracleIcons.getIcon("pin.png")
							: RaptorImagesArb.getIcon("PINNED");
					_pinToggle.setIcon(icon);
					m_isPinned = !m_isPinned;
				}
            };
            // Copies the action's display name into its name so the toolbar button has one.
            action.setName(action.getValue(Action.NAME).toString());
            _pinToggle = _toolbar.addToggleButton(action);
			action.setState(isPinned());
		_pinToggle.setIcon(icon);
        }
        
    	_toolbar.addSeparator();
    	_toolbar.add(Box.createHorizontalStrut(5));
    	// Suggests a file name built from the connection name and the home directory, and writes
    	// the file only when the user approves the dialog.
    	_toolbar.add(new ToggleAction(Messages.getString("IndexAdvisor.saveIndices"), _fileSaveIcon) {
            @Override
				public void actionPerformed(ActionEvent e) {
    			JFileChooser jFileChooser = new JFileChooser();
    			jFileChooser.setDialogTitle(Messages.getString("IndexAdvisor.saveIndices"));
    			jFileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
    			File fileName = IndexAdvisorHelper.getFileName(getConnectionName(theContext), HOME_DIR);
    			jFileChooser.setSelectedFile(fileName);
    			int returnVal = jFileChooser.showSaveDialog(Ide.getMainWindow());
    			if (returnVal == JFileChooser.APPROVE_OPTION) {
    			    File file = jFileChooser.getSelectedFile();    			    
    			    save(file);
    			}    			
    		}});
    	_toolbar.addSeparator();
    	_toolbar.add(Box.createHorizontalStrut(5));
        // The status panel and label are transparent so the toolbar background shows through; the
        // label is only added to the panel later, when a task ends in removeTask.
        _statusPanel.setOpaque(false);
        _statusLabel.setOpaque(false);
        _toolbar.add(_statusPanel);
    }
    
    /**
     * Writes advice to names[0] and statistics to names[1] from IndexAdvisorHelper.getFileNames;
     * if the connection lookup throws, the error is logged and headers are requested with a null
     * connection.
     */
    private void saveAll(String tag) {
    	String name = getConnectionName(theContext);
    	File[] names = IndexAdvisorHelper.getFileNames(name, tag);
    	Connection con = null;
        try {
            con = Connections.getInstance().getConnection(theContext.getConnectionName());
        } catch (DBException e) {
            LOGGER .log(Level.SEVERE, "Error while getting connection", e);
        }
    	String[] headers = IndexAdvisorHelper.getHeaders(con, name);
    	theIndexAdvice.save(names[0], headers);        
    	theStatisticsPane.save(names[1], headers);    	
    }
    
    /**
     * Only the advice panel is written here; the connection comes from
     * IndexAdvisorTask.getConnection rather than the Connections registry used in init.
     */
    private void save(File file) {
    	String name = getConnectionName(theContext);
        Connection connection = IndexAdvisorTask.getConnection(theContext);
        String[] headers = IndexAdvisorHelper.getHeaders(connection, name);
    	theIndexAdvice.save(file, headers);                    	
    }

	private JPanel createSqlPanel() {
		theSqlPane = createEditorPane();
		JScrollPane sqlScrollPane = new JScrollPane(theSqlPane, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
				JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
		JPanel sqlPanel = new JPanel();
		sqlPanel.setLayout(new GridBagLayout());
		// Weights of 1.0 with BOTH fill let the scroll pane take all the space, with 10-pixel
		// margins on the left, bottom and right and none on top.
		sqlPanel.add(sqlScrollPane, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHEAST,
				GridBagConstraints.BOTH, new Insets(0, 10, 10, 10), 0, 0));
		return sqlPanel;
	}

	/**
	 * Returns a read-only IDE editor with a line-number gutter and highlight plugin installed,
	 * starting with empty text; it is static, so it needs no panel instance.
	 */
	public static BasicEditorPane createEditorPane() {
		BasicEditorPane sqlPane = EditorFactory.createIdeEditorPane();
		sqlPane.setAutoscrolls(true);
		sqlPane.setEditable(false);
		sqlPane.setDocument(new BasicDocument("foo1.plsql"));
		LineGutterPlugin gutter = new LineGutterPlugin();
		HighlightEditorPlugin highlight = new HighlightEditorPlugin();
		sqlPane.installPlugin(gutter);
		sqlPane.installPlugin(highlight);
		sqlPane.setText("");
		return sqlPane;
	}

	public void tabClosed() {
	}

	public String getLastStatusMessage() {
		return "Last status message";
	}

	public void registerConsumer(IStatusMessageConsumer iStatusMessageConsumer) {
	}

	public void publishStatusMessage(String statusMessage, Exception exception) {
	}

	public String getTabLabel() {
		return Messages.getString("IndexAdvisor.timestenIndexAdvisor");
	}

	public void setTabLabel(String tabLabel) {
	}

	public String getTabToolTip() {
		return Messages.getString("IndexAdvisor.timestenIndexAdvisor");
	}

	/**
	 * Return an overlay icon or an icon to represent the tab being run
	 */
	public Icon getTabIcon() {
		if (m_overlayIcon != null) {
			return m_overlayIcon;
		} else
			return RaptorImage.getIcon(RaptorImagesArb.getString("SQL_TUNING_ADVISOR"));
	}

	/**
	 * Returns the same two menu items whatever panels are selected.
	 */
	public JMenuItem[] getTabDynamicCtxMenu(WorksheetResultPanel[] selectedPanels) {
		return theMenuItems;
	}

	public JComponent getGUI() {
		return this;
	}

	public WorksheetState getState() {
		return m_state;
	}

	public void setState(WorksheetState state) {
		m_state = state;		
	}

	public boolean isCloseable() {
		return true;
	}

	public boolean isPinned() {
		return false;
	}

	public void setPinned(boolean pinned) {
	}

	public String getID() {
		return "TimesTen Index Advisor";
	}

	public void setContext(WorksheetContext context) {
	}

	private Icon overlayIcon = null;

	/**
	 * Only stores the icon; the tab picks it up the next time getTabIcon is called.
	 */
	public void setOverlayIcon(Icon icon) {
	   m_overlayIcon = icon;
	}

	public WorksheetContext getContext() {
		return null;
	}
	
    /**
     * Cancel and failure both show the problem icon; a finish whose descriptor reports cancelled
     * is handled the same way, and only a real finish clears the overlay.
     */
    public class IndexAdvisorTaskListner extends RaptorTaskAdapter  {
        @Override
		public void taskCancelled(RaptorTaskEvent event) {
            showError(event);
        }
        
        @Override
		public void taskFailed(RaptorTaskEvent event) {
            showError(event);
        }
        
        public void taskFinished(RaptorTaskEvent raptorTaskEvent) {
            //make sure we aren't being cancelled!
            if (raptorTaskEvent.getTaskDescriptor().isCancelled()) {
                showError(raptorTaskEvent);
            } else {
                setOverlayIcon(null);
                removeTask(raptorTaskEvent);
            }
        }

        public void taskPaused(RaptorTaskEvent raptorTaskEvent) {
            setOverlayIcon(_waitingIcon);
        }

        public void taskRunning(RaptorTaskEvent raptorTaskEvent) {
            setOverlayIcon(_runningIcon);
        }

        public void taskScheduled(RaptorTaskEvent raptorTaskEvent) {
            setOverlayIcon(_waitingIcon);
        }

        /**
         * These overrides only delegate to RaptorTaskAdapter and add no behaviour.
         */
        @Override
		public void messageChanged(RaptorTaskEvent event) {
            super.messageChanged(event);
        }

        @Override
		public void progressChanged(RaptorTaskEvent event) {
            super.progressChanged(event);
        }

        @Override
		public void stateChanged(RaptorTaskEvent event) {
            super.stateChanged(event);
        }

        /**
         * Runs later on the event thread, holding the _statusPanel lock that also guards
         * _descUIMap; it acts only once the descriptor's status is no longer alive, then removes
         * its UI entry, shows the label with the elapsed time and refreshes the toolbar.
         */
        private void removeTask(final RaptorTaskEvent evt) {
            SwingUtilities.invokeLater(new Runnable() {
                @Override
				public void run() {
                    synchronized (_statusPanel) {
                        RaptorTaskDescriptor desc = evt.getTaskDescriptor();
                        if (!IRaptorTaskStatus.isAlive(desc.getStatus())) {
                            _descUIMap.remove(desc);
                            _statusPanel.add(Box.createHorizontalStrut(5));
                            _statusPanel.add(_statusLabel);
                            updateTimer(evt.getTaskDescriptor().getElapsedTime());
                            _toolbar.revalidate();
                            _toolbar.repaint();
                        }
                    }
                }

                // Converts milliseconds to seconds, keeping 0 for zero or negative input; for
                // example 2500 ms gives 2.5, which is formatted into the Worksheet.4 message.
                private void updateTimer(long millis) {
                    float time = 0;
                    if (millis > 0) {
                        time = Float.parseFloat("" + millis);  //$NON-NLS-1$
                        time = time / 1000;
                    }
                    Object[] timearray = new Object[] { new Float(time) };
                    String timerString = MessageFormat.format(
                            oracle.dbtools.worksheet.Messages.getString("Worksheet.4"), //$NON-NLS-1$
                            timearray);
                    _statusLabel.setText(timerString);
                }
            });
        }

        private void showError(RaptorTaskEvent raptorTaskEvent) {
            setOverlayIcon(_problemIcon);
            removeTask(raptorTaskEvent);
        }
    	
    }

	/**
	 * May be called from any thread; off the event thread the work is queued with invokeLater, so
	 * it returns before the Swing components are updated.
	 */
	public void displayAdvice(final String[] sqls, final Connection conn) {
		if (SwingUtilities.isEventDispatchThread()) {
			displayAdviceHelper(sqls, conn);
		} else {			
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					displayAdviceHelper(sqls, conn);
				}});
		}
	}

	/**
	 * The drop comes last, after the advice has been generated and displayed, because
	 * ttIndexAdviceCaptureDrop removes the capture data.
	 */
	private void displayAdviceHelper(String[] sqls, Connection conn) {
		setSql(sqls);
        generateAdvice(conn);
        dropIndexAdvisorData(conn);
	}

	/**
	 * Appends each statement followed by ";" and the platform line separator, keeping existing
	 * text, so {"select 1","select 2"} adds two lines and an empty array adds nothing; a
	 * BadLocationException is logged and skips the remaining statements.
	 */
	private void setSql(String[] sqls) {
		Document sqlDoc = theSqlPane.getDocument();
		String lineSeparator = TimesTenUtil.getLineSeparator();
		try {
			for (String sql : sqls) {
				sqlDoc.insertString(sqlDoc.getLength(), sql + ";" + lineSeparator, null);
			}
		} catch (BadLocationException ble) {
		    LOGGER.log(Level.SEVERE, "Can't write into field", ble);
		}
	}

	/**
	 * The advice panel uses the connection it was built with; this panel is passed in when it
	 * displays its feedback.
	 */
	private void generateAdvice(Connection conn) {
		theIndexAdvice.generateAdvice();
        theIndexAdvice.displayFeedback(this);
	}

	private void generateStatistics(Connection conn) {
    	theStatisticsPane.generateStatistics(conn);		
	}

	/**
	 * Locks the connection in the registry while the drop runs; the finally block closes the
	 * statement first and then always unlocks, even when execute fails, and SQL errors are logged
	 * rather than thrown.
	 */
	private void dropIndexAdvisorData(Connection conn) {
		Statement s = null;
		try {
			Connections.getInstance().lock(conn);
			s = conn.createStatement();
			s.execute(CAPTURE_DROP_SQL);
		} catch (SQLException e) {
		    LOGGER.log(Level.SEVERE, "Can't drop captures", e);
		} finally {
			if (s != null) {
				try {
					s.close();
				} catch (SQLException e) {
                    LOGGER.log(Level.SEVERE, "Error on closing statement", e);
				}
			}
            Connections.getInstance().unlock(conn);
		}
	}
}
