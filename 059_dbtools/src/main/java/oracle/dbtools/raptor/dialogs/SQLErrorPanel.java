/*
 * Shows an SQLException chain one entry at a time in a multi-line label. Back and next buttons
 * appear only when the chain holds more than one exception, and a copy button puts the shown text
 * on the clipboard. Builder stores the SQL, offset, position and error, then calls setError last.
 * setError walks the chain, lays out the components and renders the first entry. _idx is the
 * navigation state: actionPerformed changes it and _update reads it. The text comes from the first
 * registered scrubber that returns non-null. Otherwise it is composed from the localized message,
 * an oerr explanation, the error code and the SQL position.
 */
package oracle.dbtools.raptor.dialogs;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

import oracle.dbtools.raptor.utils.oerr.Oerr;
import oracle.dbtools.raptor.utils.oerr.OerrException;
import oracle.ide.controls.JMultiLineLabel;
import oracle.ide.controls.SmallSquareButton;
import oracle.ide.util.ResourceUtils;
import oracle.javatools.clipboard.ClipboardStack;
import oracle.javatools.icons.OracleIcons;

/**
 * SQLErrorPanel.java <BR/>
 * SQLErrorPanel is a panel that displays a SQLException. If there are chained SQLExceptions then there will be navigation
 * buttons.
 * 
 */
public class SQLErrorPanel extends JPanel implements ActionListener
{
	/**
	 * Defaults: offset 0, and col/line -1 for an unknown position. error and warning write the
	 * same field, so the last call wins.
	 */
	public static class Builder {
		private String sql;
		private int offset;
		private int col = -1;
		private int line = -1;
		private String connName;
		private SQLException err;
		
		private Builder(String connName) {
			this.connName = connName;
		}
		
		public Builder sql(String sql) {
			this.sql = sql;
			return this;
		}
		public Builder offset(int offset) {
			this.offset = offset;
			return this;
		}
		public Builder position(int col, int line) {
			this.col = col;
			this.line = line;
			return this;
		}
		public Builder error(SQLException err) {
			this.err = err;
			return this;
		}
		public Builder warning(SQLWarning err) {
			this.err = err;
			return this;
		}
		/**
		 * setError must run last because it lays out and renders immediately, reading the SQL and
		 * position set just before it.
		 */
		public SQLErrorPanel build() {
			SQLErrorPanel panel = new SQLErrorPanel(connName);
			panel.setSql(sql);
			panel.setOffset(offset);
			panel.setCol(col);
			panel.setLine(line);
			panel.setError(err);
			
			return panel;
		}
	}
	
	public static Builder createBuilder(String connName) {
		return new Builder(connName);
	}

	private JMultiLineLabel lblMsg = new JMultiLineLabel();
	private SmallSquareButton copyBtn = new SmallSquareButton();
	private JButton btnBack = new JButton();
	private JButton btnForward = new JButton();
	private JPanel pnlBottom = new JPanel();
	private String _sql;
	private int _errOffset;
	/**
	 * -1 means no line or column is known.
	 */
	private int _col = -1;
	private int _line = -1;
	private String connName;
	/** all exceptions in this chain */
	protected List<SQLException> _errs;

	/** current error index */
	private int _idx;

	private static final String BACK_CMD = "BACK";
	private static final String FWD_CMD = "FWD";

	/**
	 * Create a new SQLErrorPanel
	 */
	private SQLErrorPanel(String connName) {
		this.connName = connName;
	}
	private void setCol(int col) {
		_col = col;
	}
	private void setLine(int line) {
		_line = line;
	}
	private void setSql(String sql) {
		_sql = sql;
	}

	private void setOffset(int errOffset) {
		_errOffset = errOffset;
	}
	/**
	 * The index is not clamped here; it stays in range because _update disables Back at 0 and Next
	 * at the last entry. Other commands are ignored.
	 */
	public void actionPerformed(ActionEvent evt)
	{
		String cmd = evt.getActionCommand();		
		if (BACK_CMD.equals(cmd)) {
			_idx--;
		} else if (FWD_CMD.equals(cmd)) {
			_idx++;
		} else {
			return;
		}
		_update();
	}

	/**
	 * Set the current error. The current error and any nested errors will be shown.
	 * 
	 * @param err
	 */
	private void setError(SQLException err)
	{
		// A null err gives an empty list.
		List<SQLException> lst = new ArrayList<SQLException>();
		SQLException sqle = err;
		while (sqle != null) {
			lst.add(sqle);
			sqle = sqle.getNextException();
		}
		setErrors(lst);
	}

	/**
	 * Set the current error list. Multiple errors will be shown.
	 * 
	 * @param errors
	 */
	private void setErrors(List<SQLException> errors)
	{
		// A layout failure is logged using its top stack frame as the message, and the panel still
		// renders.
		try {
			jbInit();
		} catch (Exception e) {
			// shortening message to just first line of stack
			Logger.getLogger(this.getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
		}
		_errs = errors;
		// Example: a chain of 3 gives index 0, a visible button row, Back disabled and Next
		// enabled. An empty list gives -1, which _update turns into a null exception and the
		// unknown-error text.
		_idx = _errs.size() > 0 ? 0 : -1;
		// hide button panel if only one exception
		pnlBottom.setVisible(_errs.size() > 1);
		_update();
	}

	/**
	 * Update the display. This should be called after the exception list is changed
	 */
	private void _update()
	{
		btnBack.setEnabled(_idx > 0);
		btnForward.setEnabled(_idx < _errs.size() - 1);
		SQLException ex = _idx != -1 ? _errs.get(_idx) : null;
		updateExceptionComponent(ex);
	}

	protected void updateExceptionComponent(SQLException ex) {
		String prefix = null;
		// Scrubbers are asked in registration order, and the first non-null text replaces all
		// default formatting; ex may be null here.
		for(SQLExceptionScrubber s:SQLErrorDialog.ScrubberHolder.INSTANCE){
			String sql = s.getMessage(connName, ex);
			if(sql!=null){
				prefix = sql;
				break;
			}
		}
		
		if(prefix==null){
		if(ex!=null) {
			String msg = null;
			msg = ex.getLocalizedMessage();
			// The trailing newline puts the oerr explanation on its own line.
			if (msg != null && !msg.endsWith("\n")) {
				msg += "\n";
			}
	
			// append the oerr explanation for ORA errors
			if (msg != null && msg.indexOf("ORA") > -1) {
				// The whole message is passed to Oerr; if it fails, the message is shown without
				// an explanation.
				Oerr oerr = new Oerr();
				try {
					msg += oerr.oerr(msg);
				} catch (OerrException e) {
				}
			}
			if (_sql != null) {
				StringBuilder builder = new StringBuilder();
				// With SQL present the exception key is used even for a warning.
				builder.append(DialogResources.format("SQL_EXCEPTION_MSG", msg, Integer.toString(ex.getErrorCode())));
				if (_errOffset > 0) {
					Object[] ret = SQLErrorDialog.getLineAndColumn(_sql, _errOffset, _line, _col);
					builder.append(MessageFormat.format(Messages.getString("SQLErrorDialog.10"), ret));
				}else if(_line>=0){
					// With no offset but a known line, only the line is reported.
					Object[] ret = new Object[] { _line };
					builder.append(MessageFormat.format(Messages.getString("SQLErrorDialog.11"), ret));
				}
				prefix = builder.toString();
			} else {
				// Without SQL, a warning uses its own message key.
				prefix = DialogResources.format(ex instanceof SQLWarning ? "SQL_WARNING_MSG" : "SQL_EXCEPTION_MSG", msg, Integer.toString(ex.getErrorCode()));
			}
		}else{
			prefix = DialogResources.getString("SQL_EXCEPTION_UNKNOWN_MSG");
		}
		}
		lblMsg.setText(prefix);
		// Caps the label at eight rows.
		lblMsg.setMaximumRows(8);
	}
	/** display the component */
	protected Component getExceptionComponent() {
		lblMsg.setPreferredAspectRatio(5f);
		return lblMsg;
	}

	/**
	 * Runs once per panel, from setErrors. Message, copy button and button row share grid row 0,
	 * in columns 0, 1 and 2.
	 */
	private void jbInit()
	{

		JPanel pnlButtons = new JPanel();
		ResourceUtils.resButton(btnBack, DialogResources.getString("SQL_EXCEPTION_BUTTON_BACK")); //$NON-NLS-1$
		btnBack.setActionCommand(BACK_CMD);
		btnBack.addActionListener(this);
		ResourceUtils.resButton(btnForward, DialogResources.getString("SQL_EXCEPTION_BUTTON_NEXT")); //$NON-NLS-1$
		btnForward.setActionCommand(FWD_CMD);
		btnForward.addActionListener(this);
		GridLayout gridLayout2 = new GridLayout();
		pnlButtons.setLayout(gridLayout2);
		gridLayout2.setColumns(2);
		gridLayout2.setHgap(5);
		pnlButtons.add(btnBack, null);
		pnlButtons.add(btnForward, null);
		pnlBottom.setLayout(new GridBagLayout());
		pnlBottom.setBorder(
				BorderFactory.createEmptyBorder(15, 0, 0, 0));
		pnlBottom.add(Box.createGlue(), new GridBagConstraints(0, 0, 1, 1,  1.0, 0.0	,GridBagConstraints.WEST,	GridBagConstraints.HORIZONTAL,		new Insets(0, 0, 0, 0), 0, 0));
		pnlBottom.add(pnlButtons, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,					GridBagConstraints.NONE,new Insets(0, 0, 0, 0), 0, 0));
		this.setLayout(new GridBagLayout());
		add(getExceptionComponent(), new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));

		// The current clipboard is pushed onto ClipboardStack before being replaced by the label
		// text.
		copyBtn.setAction(new AbstractAction("", OracleIcons.getIcon("copy.png")){
			{
				putValue(ACTION_COMMAND_KEY, this.getValue(NAME));
			}
			@Override
			public void actionPerformed(ActionEvent e) {
				
				StringSelection s = new StringSelection(lblMsg.getText());
				Clipboard clpboard = Toolkit.getDefaultToolkit().getSystemClipboard();
				ClipboardStack.pushCurrentClipboard();
				clpboard.setContents(s, s);
				copyBtn.setSelected(false);
			}
		});
		copyBtn.setToolTipText(Messages.getString("COPY_ERROR_MESSAGE_TOOLTIP"));
		// Ctrl+S anywhere in the focused window fires the same copy action as the button.
		int condition = WHEN_IN_FOCUSED_WINDOW;
        InputMap inputMap = this.getInputMap(condition);
        ActionMap actionMap = this.getActionMap();

        String PRESS = "PRESS"; //$NON-NLS-1$
        KeyStroke copyKeyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_S, KeyEvent.CTRL_DOWN_MASK);
        inputMap.put(copyKeyStroke, PRESS);
        actionMap.put(PRESS, copyBtn.getAction());

		add(copyBtn, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		add(pnlBottom, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
	}
}
