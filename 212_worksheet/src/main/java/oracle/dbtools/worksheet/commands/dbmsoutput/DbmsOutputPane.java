package oracle.dbtools.worksheet.commands.dbmsoutput;

import java.awt.Dimension;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.text.BadLocationException;

import oracle.dbtools.raptor.controls.ConnectionSelectorUI;
import oracle.dbtools.raptor.controls.ControlsArb;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.worksheet.Messages;
import oracle.ide.Ide;
import oracle.ide.view.View;
import oracle.javatools.db.DBException;

/**
 * Output pane for DBMS_OUTPUT. Adds a buffer size field to the toolbar of the parent class.
 */
public final class DbmsOutputPane extends AbstractOutputPane {
	private static final long serialVersionUID = 1L;
	protected final static int TOGGLE_CMD_ID = Ide.createCmdID("dbmsoutput.toggle");
	protected final static int POLL_CMD_ID = Ide.createCmdID("dbmsoutput.poll");
    
    private JTextField bufferSize;

	private int previousValue = 20000;
	private boolean buffUnlimited = false;

	private Connection localConn = null;
	private static DbmsOutputPane _dbmsPaneInstance = null;

	/**
	 * Only the first pane created through getInstance(View) is kept as the shared instance; this
	 * constructor alone does not register it.
	 */
	public DbmsOutputPane(View view) {
		super(view);
	}

	/**
	 * Used to set up the primary instance of this pane. If it has not yet been set then it will
	 *  set it up with the passed in view.
	 * @param view
	 * @return
	 */
	public static AbstractOutputPane getInstance(View view) {
		// The view is used only on the first call; later calls return the existing pane and ignore
		// the view passed in.
		if(_dbmsPaneInstance == null) {
			_dbmsPaneInstance = new DbmsOutputPane(view);
		}
		return _dbmsPaneInstance;
	}
	/**
	 * Used to access a previously setup instance of this pane.
	 * @return
	 */
	public static DbmsOutputPane getInstance() {
		// Returns null until getInstance(View) has been called once.
		return _dbmsPaneInstance;
	}

	@Override
	public boolean enableOutput(Connection oc, boolean autoreconnect) {
		// use the currently selected value exists on the text panel.
	    String bs = getBufferSizeText();
		String buffSize = null;
		// Remembered so that leaving the buffer size field can disable and re-enable output on
		// this connection with the new size.
		localConn = oc;
		
		try{
			// if buffer size is valid integer use it.
			Integer.parseInt(bs);
			// Any text that parses as an int is put into the block unchanged, so the value must
			// not be clamped or reformatted here.
			buffSize = "BEGIN DBMS_OUTPUT.ENABLE("+ bs +"); END;";
		}catch (NumberFormatException nfex) {
			// otherwise use check unlimited, else default.
			if (buffUnlimited) {
				// ENABLE(NULL) means an unlimited buffer only after 10.1; 10.1 and earlier fall
				// back to 1000000.
				buffSize = "BEGIN \n" +
				" IF NOT DBMS_DB_VERSION.VER_LE_10_1 THEN\n" +
				  "   DBMS_OUTPUT.ENABLE(NULL);\n" +
				 " ELSE\n" +
				   "   DBMS_OUTPUT.ENABLE(1000000);\n" +
				" END IF;\n" +
				"END;";
				
			} else {
				buffSize = "BEGIN DBMS_OUTPUT.ENABLE(1000000); END;";
				// Keeps the field in step with the size actually enabled.
				bufferSize.setText("1000000");
			}
		}
		PreparedStatement enabler = null;
		try {
			String name = "";
			if(oc == null) {
				name = ConnectionSelectorUI.getConnectionForDbms(ControlsArb.getString("TITLE_CONNECTION"), 
						ControlsArb.getString("MESSAGE_CONNECTION_PROMPT"), name, true);
				oc = Connections.getInstance().getConnection(name);
				// Gives up with false unless the chosen connection is already marked enabled.
				if(!isEnabled(oc)) return false;
			}
			// A closed connection is kept when autoreconnect is false, so prepareCall fails and
			// the error is only logged.
			if (oc.isClosed() && autoreconnect) {
				// a closed connection is replaced by the one the user selects
				name = ConnectionSelectorUI.getConnectionForDbms(ControlsArb.getString("TITLE_CONNECTION"), 
						ControlsArb.getString("MESSAGE_CONNECTION_PROMPT"), name, true);
			    oc = Connections.getInstance().getConnection(name);
				if(!isEnabled(oc)) return false;
					
			}

			enabler = oc.prepareCall(buffSize);

			enabler.execute();
		} catch (SQLException e) {
			// Failures are only logged; the connection is still marked enabled below.
			Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
		} catch (DBException db) {
			Logger.getLogger(getClass().getName()).log(Level.WARNING, db.getStackTrace()[0].toString(), db);
		} finally {
			try {
				if (enabler != null) {
					enabler.close();
				}
			} catch (SQLException sqex2) {
				// If you cannot close... ignore.
			}
		}
		revalidate();
	    repaint();
	    // Keyed by connection name or toString, so the result is always true.
	    m_connEnableHash.put(ConnectionNameOrToString(oc), true);
		return m_connEnableHash.get(ConnectionNameOrToString(oc));
	}

		@Override
		public String getBufferSizeText() {
			// use the currently selected value exists on the text panel.
			return bufferSize.getText();
		}

	@Override
	public boolean disableOutput(Connection conn) {
		// A null connection counts as already disabled and returns true.
		if(conn==null) {
			// if it does not exist it is already disabled
			return true;
		}
		// Returns false when the connection was not marked enabled, and nothing is executed.
		if (isEnabled(conn)) {
			String buffSize = "BEGIN DBMS_OUTPUT.DISABLE(); END;";
			PreparedStatement enabler = null;
			try {
				// A closed connection is only marked disabled, with no DISABLE call.
				if (conn.isClosed()) {
					m_connEnableHash.put(ConnectionNameOrToString(conn), false);
					return true;
				}
				enabler = conn.prepareCall(buffSize);
				enabler.execute();
			} catch (SQLException e) {
				Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
			} finally {
				try {
					if (enabler != null) {
						enabler.close();
					}
				} catch (SQLException sqex2) {
					// If you cannot close... ignore.
				}
			}
			// Marked disabled even if the DISABLE call failed.
			m_connEnableHash.put(ConnectionNameOrToString(conn), false);
			return true;
		}
		return false;
	}
	
	

	/**
	 * Used to set up the swing components of the toolbar.
	 */
	@Override
	protected void initGUI() {
		super.initGUI();
		_toolbar.addSeparator();
		JLabel lhs = new JLabel(Messages.getString("DbmsOutputPane.13")); //$NON-NLS-1$
		_toolbar.add(lhs);
		bufferSize = new JTextField();
		bufferSize.setColumns(6);
		// Matches the initial previousValue, so the first focus loss with unchanged text prints
		// nothing.
		bufferSize.setText("20000"); //$NON-NLS-1$
		bufferSize.addKeyListener(new KeyAdapter() {
			@Override
			public void keyTyped(KeyEvent e) {
				char keyChar = e.getKeyChar();
				// Either they type u or they enter something that converts into integer
				if (keyChar == 'u') {
					// Replacing the whole text makes the field unparseable, which sends
					// enableOutput into the unlimited branch.
					bufferSize.setText(Messages.getString("DbmsOutputPane.15")); //$NON-NLS-1$
					buffUnlimited = true;
					e.consume();
				} else if (!Character.isDigit(keyChar) && keyChar != '\b' && keyChar != 127) {
					getToolkit().beep();
					e.consume();
				} else {
					buffUnlimited = false;
				}
			}
		});

		bufferSize.addFocusListener(new FocusListener() {
			@Override
			public void focusLost(FocusEvent e) {
				int previousValueInternal = 20000;
				// Clamped to 2000 to 1000000, e.g. 500 becomes 2000 and 5000000 becomes 1000000.
				try {previousValueInternal = Integer.parseInt(bufferSize.getText());
				
					// standard is 2000 to 1 million.
					if (previousValueInternal < 2000)
						previousValueInternal = 2000;
					if (previousValueInternal > 1000000)
						previousValueInternal = 1000000;
					bufferSize.setText(String.valueOf(previousValueInternal));

				} catch (NumberFormatException ex) {
					// -1 can never equal a clamped value, so switching to unlimited counts as a
					// change.
					previousValueInternal = -1;
				}
				
				// Output is disabled first and then enabled again so the new size takes effect.
				if (localConn != null) {
					disableOutput(localConn);
					// reenable buffering
					enableOutput(localConn, true);
				}
				try {
					// only output to buffer size if it has actively changed.
					if(previousValue!=previousValueInternal) {
						if(getTextPanelArea() != null){
							getTextPanelArea().getDocument().insertString(getTextPanelArea().getDocument().getLength(), 
								MessageFormat.format(Messages.getString("DbmsOutputPane.1"), bufferSize.getText()), null); //$NON-NLS-1$
						}
					}
					// Reads the text after clamping, so the next comparison uses the stored value.
					try {previousValue = Integer.parseInt(bufferSize.getText());
					} catch (NumberFormatException ex) {
						previousValue = -1;
					}
					
				} catch (BadLocationException e1) {
					Logger.getLogger(getClass().getName()).log(Level.WARNING, e1.getStackTrace()[0].toString(), e1); //$NON-NLS-1$
				}
			}

			@Override
			public void focusGained(FocusEvent e) {
			}

		});

		// Keeps the toolbar from stretching the field.
		bufferSize.setMaximumSize(new Dimension(20, 20));
		_toolbar.add(bufferSize);

		_toolbar.addSeparator();

		_toolbar.add(Box.createHorizontalGlue());

	}

	@Override
	public String getPaneName() {
		return Messages.getString("DbmsOutputPane.64") + " " + Connections.getDisplayName(Connections.getInstance().getConnectionName(getCurrentConnection()));
	}

	@Override
	protected String getNewLabel() {
		return Messages.getString("DbmsOutputPane.99");
	}
	
}
