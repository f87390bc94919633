/*
 * Prompts through Swing dialogs for the parts of a database connection: first a name or full
 * connect string, then a password, then, if enabled, a database. get3Fields wraps the given
 * ConnectionDetails in a ConnectFieldsPrompt, runs it as a SwingClosure and returns the details
 * that the closure ended with. If the closure throws, it returns the input instead. The closure
 * may swap its details for a freshly parsed object, so callers must use the returned value and not
 * the one they passed in.
 */
package oracle.dbtools.worksheet.commands.scriptrunner.providers;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.logging.Logger;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;

import oracle.dbtools.core.secrets.Secrets;
import oracle.dbtools.core.secrets.TextSecret;
import oracle.dbtools.raptor.newscriptrunner.ConnectionDetails;
import oracle.dbtools.raptor.newscriptrunner.IGetPromptedConnectFieldsProvider;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.ScriptUtils;
import oracle.javatools.util.ClosureException;
import oracle.javatools.util.SwingClosure;

public class GuiPromptedConnectFieldsProvider implements IGetPromptedConnectFieldsProvider {

	private final static Logger LOGGER = Logger.getLogger(GuiPromptedConnectFieldsProvider.class.getName());

	private final String ENCODING = "UTF-8";

	ScriptRunnerContext m_ctx;

	public GuiPromptedConnectFieldsProvider() {

	}

	/**
	 * Holds the details being built and the values entered so far, and runImpl either changes
	 * retCD in place or replaces it with a parsed one.
	 */
	private static class ConnectFieldsPrompt extends SwingClosure {
		private String m_name;
		private String m_conn;
		private TextSecret m_pwd;
		private String retryText;
		ConnectionDetails retCD;

		ConnectFieldsPrompt(ConnectionDetails lretCD, boolean retry) {
			retCD = lretCD;
			m_name = retCD.getFullString();
			m_pwd = retCD.getConnectPassword();
			m_conn = retCD.getConnectDB();
			// On a retry, the failure text goes in front of the name dialog's title.
			retryText = (retry == true) ? GuiPrompts.getString("FAILURE_RETRY") : "";
		}

		ConnectionDetails getResult() {
			return retCD;
		}

		public void runImpl() {
			String defaultName = "";
			String username = retCD.getConnectName();
			retCD.getConnectPassword();
			String connectDB = retCD.getConnectDB();
			String role = retCD.getRole();

			// Builds the default shown in the name dialog: the user "my user", database orcl and
			// role " sysdba " give "my user"@orcl sysdba, and a name with a space is quoted unless
			// it already starts with a quote.
			if (username != null && !username.equals("")) {
				if (username.indexOf(" ") != -1 && !username.startsWith("\""))
					username = "\"" + username + "\"";
				defaultName = username;
			}
			if (connectDB != null && !connectDB.equals(""))
				defaultName += "@" + connectDB;
			if (role != null && !role.equals(""))
				defaultName += " " + role.trim();

			// A cancel returns null, so no further dialog is shown and retCD stays as it was.
			m_name = (String) JOptionPane.showInputDialog(null,
					GuiPrompts.getString("ENTER_NAME"),
					retryText + GuiPrompts.getString("NAME_ENTRY"), JOptionPane.PLAIN_MESSAGE, null, null,
					defaultName);

			boolean needToPromptPW = true;
			boolean needToPromptConn = true;
			if (m_name != null) {
				String nameConnect = m_name;
				ConnectionDetails qParts = null;
				// Text containing "/" or "@" is parsed as a connect string, and it then
				// replaces retCD entirely; other text keeps the known password and database.
				if (nameConnect != null && !nameConnect.equals("")
						&& (nameConnect.indexOf("/") != -1 || nameConnect.indexOf("@") != -1)) {

					qParts = ScriptUtils.getConnectionDetails("connect " + nameConnect);
					retCD = qParts;
					m_name = qParts.getConnectName();
					// A slash found by the parser means the password was typed, so "u/p@db" skips
					// both later dialogs, while "u@db" still asks for the password.
					if (qParts.getSlash() != -1) {
						m_pwd = qParts.getConnectPassword();
						needToPromptPW = false;
						if (qParts.getAt() != -1) {
							m_conn = qParts.getConnectDB();
							needToPromptConn = false;
						}
					} else if (qParts.getAt() != -1) {
						m_conn = qParts.getConnectDB();
						needToPromptConn = false;
					}
				} else if (nameConnect != null && !nameConnect.equals("")) {
					// A plain name is parsed only for its user part, and the password and database
					// already known are copied into the new details.
					qParts = ScriptUtils.getConnectionDetails("connect " + nameConnect);
					qParts.setConnectPassword(m_pwd);
					qParts.setConnectDB(m_conn);
					retCD = qParts;
					m_name = qParts.getConnectName();
				}

				if (needToPromptPW) {

					JLabel passwdLabel = new JLabel(GuiPrompts.getString("ENTER_PASSWORD"));
					final JPasswordField jpf = new JPasswordField();
					final JOptionPane passwordPane = new JOptionPane(new Object[] { passwdLabel, jpf },
							JOptionPane.PLAIN_MESSAGE,
							JOptionPane.OK_CANCEL_OPTION);

					final JDialog dialog = passwordPane.createDialog(null, GuiPrompts.getString("PASSWORD_ENTRY"));

					// Focuses the password field once the dialog shows, so typing goes straight
					// into it.
					dialog.addComponentListener(new ComponentAdapter() {
						@Override
						public void componentShown(ComponentEvent e) {
							jpf.requestFocusInWindow();
						}
					});
					dialog.setVisible(true);

					// Closing the window leaves a non-Integer value, which counts as
					// CLOSED_OPTION.
					int userInput = (passwordPane.getValue() instanceof Integer) ? (Integer) passwordPane.getValue() : JOptionPane.CLOSED_OPTION;
					dialog.dispose();
					char[] password = null;
					// Only OK stores the password, and a cancel keeps the earlier m_pwd, which
					// still decides below whether the database is asked.
					if (userInput == JOptionPane.OK_OPTION) {
						password = jpf.getPassword();
						m_pwd = Secrets.instance().of(password, true);
						retCD.setConnectPassword(m_pwd);
					}
				}

				// The database dialog appears only when a password is known, the typed text held
				// no database, and SQLCLDBPROMPT is set non-empty, and it defaults to the database
				// from the original details.
				if (m_pwd != null && needToPromptConn) {
					if (System.getenv("SQLCLDBPROMPT") != null && !System.getenv("SQLCLDBPROMPT").equals("")) {
						m_conn = (String) JOptionPane.showInputDialog(null,
								GuiPrompts.getString("TNS_ADMIN_ENTRY"), GuiPrompts.getString("DATABASE_ENTRY"),
								JOptionPane.PLAIN_MESSAGE, null, null, connectDB);

						// A cancel keeps the database already held in retCD.
						if (m_conn != null)
							retCD.setConnectDB(m_conn);

					}
				}
			}
		}
	}
	@Override
	public ConnectionDetails get3Fields(ScriptRunnerContext ctx, ConnectionDetails lretCD, boolean retry) {
		m_ctx = ctx;
		ConnectionDetails retCD = lretCD;
		ConnectFieldsPrompt cfp = new ConnectFieldsPrompt(retCD, retry);
		try {
			cfp.run();
		} catch (ClosureException e) {
			// On a closure failure, the caller gets back the same object it passed in, which the
			// closure may already have changed.
			return retCD;
		}
		return cfp.getResult();
	}
}
