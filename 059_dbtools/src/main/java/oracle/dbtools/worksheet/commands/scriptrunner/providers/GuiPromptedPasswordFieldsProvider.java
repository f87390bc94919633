/*
 * Collects a password change in one dialog: the current password if needed, then the new password
 * twice. passwordGetPassword asks for the current password only when alterUser is null or equal to
 * user. It runs a ThreePasswords SwingClosure against the context's current connection, then
 * checks the status code that the closure left. The current password is checked by opening and
 * closing a separate JDBC connection to the same URL. Failures are written to the context's output
 * stream by report and return null, and success returns the new password paired with the current
 * one.
 */
package oracle.dbtools.worksheet.commands.scriptrunner.providers;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.io.OutputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;

import oracle.bali.ewt.dialog.JEWTDialog;
import oracle.dbtools.raptor.newscriptrunner.IGetPromptedPasswordFieldsProvider;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.util.Pair;
import oracle.ide.Ide;
import oracle.ide.dialogs.OnePageWizardDialogFactory;
import oracle.ide.util.IdeUtil;
import oracle.javatools.util.ClosureException;
import oracle.javatools.util.SwingClosure;

public class GuiPromptedPasswordFieldsProvider implements IGetPromptedPasswordFieldsProvider {

	private final static Logger LOGGER = Logger.getLogger(GuiPromptedPasswordFieldsProvider.class.getName());

	private final String ENCODING = "UTF-8";

	ScriptRunnerContext m_ctx;

	public GuiPromptedPasswordFieldsProvider() {
	}

	/** One prompted value, asked as an ACCEPT would ask it. */
	@Override
	public String getPromptedField(ScriptRunnerContext ctx, String prompt, boolean hide) {
		// Delegates to a new GuiPromptedAcceptProvider, passing hide as its password flag.
		return new GuiPromptedAcceptProvider().getPromptedField(ctx, prompt, hide);
	}

	/**
	 * Builds and shows the password dialog, keeping the typed values and a status in m_errorOut:
	 * "NO CLICK" until the dialog's action fires, then "OK" or "CONNECT EXCEPTION".
	 */
	private static class ThreePasswords extends SwingClosure {
		private String m_user;
		private String m_alterUser;
		private String m_localPassword;
		private String m_newPass1;
		private String m_newPass2;
		private String m_errorOut = null;
		private Connection m_lconn;
		boolean m_showUsers;

		/**
		 * The order is fixed because passwordGetPassword reads it by index: current password, new,
		 * new again, then status.
		 */
		String[] getResult() {
			return new String[] { m_localPassword, m_newPass1, m_newPass2, m_errorOut };
		}

		ThreePasswords(boolean showUsers, String user, String alterUser, Connection lconn) {
			m_user = user;
			m_lconn = lconn;
			m_showUsers = showUsers;
			m_alterUser = alterUser;
		}

		public void runImpl() {

			JPanel panel = new JPanel();
			panel.setLayout(new GridBagLayout());
			// row becomes 1 when the current-password row is shown, which moves the two
			// new-password rows and the glue down one grid row and adds 20 pixels of height.
			int row = 0;
			JLabel pw0 = null;
			JPasswordField pwUser = null;
			if (m_showUsers) {
				row++;
				pwUser = new JPasswordField();
				pw0 = new JLabel(GuiPrompts.format("PASSWORD_FOR", m_user));
				panel.add(pw0, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.CENTER,
						GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
				panel.add(pwUser, new GridBagConstraints(1, 0, 1, 1, 1, 0, GridBagConstraints.CENTER,
						GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
			}

			JLabel pw1 = new JLabel(GuiPrompts.format("NEW_PASSWORD_FOR", m_alterUser));
			JPasswordField pw1User = new JPasswordField();
			panel.add(pw1, new GridBagConstraints(0, row + 1, 1, 1, 0, 0, GridBagConstraints.CENTER,
					GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
			panel.add(pw1User, new GridBagConstraints(1, row + 1, 1, 1, 1, 0, GridBagConstraints.CENTER,
					GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
			JLabel pw2 = new JLabel(GuiPrompts.getString("NEW_PASSWORD_AGAIN"));
			JPasswordField pw2User = new JPasswordField();
			panel.add(pw2, new GridBagConstraints(0, row + 2, 1, 1, 0, 0, GridBagConstraints.CENTER,
					GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
			panel.add(pw2User, new GridBagConstraints(1, row + 2, 1, 1, 1, 0, GridBagConstraints.CENTER,
					GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
			// The glue has weighty 1 and gridheight REMAINDER, so it takes the spare height and
			// the fields stay at the top.
			panel.add(Box.createVerticalGlue(), new GridBagConstraints(0, row + 3, 1, 0, 0, 1,
					GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));

			final JEWTDialog dlg = OnePageWizardDialogFactory.createJEWTDialog(panel, null,
					GuiPrompts.getString("NEW_PASSWORD"), 10);
			dlg.setDefaultButton(JEWTDialog.BUTTON_DEFAULT);
			// This is set before the dialog shows, so a dialog closed without its action keeps "NO
			// CLICK", which the caller treats as a cancel.
			m_errorOut = "NO CLICK";
			final JPasswordField finalpwUser = pwUser;
			final JPasswordField finalpw1User = pw1User;
			final JPasswordField finalpw2User = pw2User;

			// On the dialog's action, reads every field into Strings, checks the current password
			// when it was asked, then hides and disposes the dialog.
			dlg.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					if (finalpwUser != null)
						m_localPassword = new String(finalpwUser.getPassword());
					m_newPass1 = new String(finalpw1User.getPassword());
					m_newPass2 = new String(finalpw2User.getPassword());
					if (m_showUsers) {
						// verify the current password by opening a test connection
						Properties props = new Properties();
						// The user name is wrapped in double quotes, so it is sent as a quoted
						// identifier, exactly as given.
						props.setProperty("user", "\"" + m_user + "\"");
						char[] password = finalpwUser.getPassword();
						props.setProperty("password", new String(password));
						Connection lcon = null;
						// For SYS, matched in any case, the SYSDBA internal logon property is
						// added.
						if (m_user.equalsIgnoreCase("SYS"))
							props.setProperty("internal_logon", "SYSDBA");
						try {
							// Reuses the URL of the context's connection, and any exception,
							// including a wrong password, gives "CONNECT EXCEPTION"; the test
							// connection is closed in finally, and close errors are ignored.
							lcon = DriverManager.getConnection(m_lconn.getMetaData().getURL(), props);
							m_errorOut = "OK";
						} catch (Exception ex) {
							lcon = null;
							m_errorOut = "CONNECT EXCEPTION";
						} finally {
							if (lcon != null)
								try {
									lcon.close();
								} catch (SQLException ignore) {
								}
						}
					} else
						m_errorOut = "OK";
					dlg.setVisible(false);
					dlg.dispose();
				}
			});
			// The width is 2.5 times the panel's preferred width, so 200 pixels gives 500, and the
			// height is 120, or 140 with the current-password row.
			int width = (panel.getPreferredSize().width) * 250 / 100;
			dlg.setSize(width, 120 + row * 20);
			IdeUtil.centerWindow(Ide.getMainWindow(), dlg);
			dlg.setVisible(true);
		}
	}

	@Override
	public Pair<String, String> passwordGetPassword(ScriptRunnerContext ctx, String user, String alterUser) {
		m_ctx = ctx;

		// user.equals is called first, so user must not be null, even when alterUser is null.
		ThreePasswords dlg = new ThreePasswords((user.equals(alterUser) || alterUser == null) ? true : false, user,
				alterUser, ctx.getCurrentConnection());
		try {
			dlg.run();
		} catch (ClosureException e) {
			// Logs at WARNING with the first stack frame as the message, and returns null.
			Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
			return null;
		}
		String[] out = dlg.getResult();
		// The checks run in order (failed validation, no click, then the two new entries not
		// matching), and each one returns null.
		if (out[3].equals("CONNECT EXCEPTION")) {
			report(GuiPrompts.getString("FAILED_TO_VALIDATE_USER"));
			return null;
		}
		if (out[3].equals("NO CLICK")) {
			return null;
		}
		// After the action has run, out[1] is never null, so this compares the two new entries,
		// and "a1" against "a2" reports a mismatch.
		if (out[1] != null && !out[1].equals(out[2])) {
			report(GuiPrompts.getString("PASSWORDS_DO_NOT_MATCH"));
			return null;
		}
		// First comes the new password, then the current one, which stays null when its row was
		// not shown.
		return new Pair<String, String>(out[2], out[0]);
	}

	/**
	 * Writes s as UTF-8 and a newline to the stream of the context saved by passwordGetPassword,
	 * so it must run after m_ctx is set; it does nothing without a stream and logs write errors.
	 */
	protected void report(String s) {
		OutputStream stdout = m_ctx.getOutputStream();
		if (stdout != null) {
			try {
				stdout.write(s.getBytes(ENCODING));
				stdout.write('\n');
			} catch (IOException e) {
				Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
			}
		}
	}
}
