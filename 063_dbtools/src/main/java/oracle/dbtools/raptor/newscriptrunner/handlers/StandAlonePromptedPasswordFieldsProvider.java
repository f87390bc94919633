/*
 * Gathers the current password and a new password twice for a password change. When the user is
 * changing their own password, it checks the current one by opening a throwaway JDBC connection to
 * the same URL. threePasswords returns a four-slot array of the answers plus a status, and
 * passwordGetPassword turns that into a pair or null, reporting errors to the context output. The
 * prompts come from getPromptedField, which returns null here, so the flow ends as cancelled
 * unless an override supplies answers.
 */
package oracle.dbtools.raptor.newscriptrunner.handlers;

import java.io.IOException;
import java.io.OutputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.raptor.newscriptrunner.IGetPromptedPasswordFieldsProvider;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerDbArb;
import oracle.dbtools.util.Pair;

public class StandAlonePromptedPasswordFieldsProvider implements IGetPromptedPasswordFieldsProvider {
	
	private final String ENCODING = "UTF-8"; //$NON-NLS-1$
	/**
	 * Set by passwordGetPassword before threePasswords and report use it, so those two need that
	 * call first.
	 */
	private ScriptRunnerContext ctx = null;
	
	public String getPromptedField(ScriptRunnerContext ctx, String message, boolean visible) {
		return null;
	}
	
	/**
	 * Prompting for the current password happens when the user alters their own account or no
	 * other user is named.
	 */
	@Override
	public Pair<String, String> passwordGetPassword(ScriptRunnerContext inctx, String currentUserId, String alterUserId) {
		
		ctx = inctx;
		
		// prompt for the current password and the new password twice
		String[] result = threePasswords(currentUserId.equals(alterUserId) || alterUserId == null, currentUserId,
				alterUserId, ctx.getCurrentConnection());
		// Null means one of the prompts returned null.
		if (result == null) {
			// cancelled
			return null;
		} else if (result[3].equals("CONNECT EXCEPTION")) {
			report(ScriptRunnerDbArb.getString("FAILED_TO_VALIDATE_USER"));
			return null;
		} else if (result[3].equals("NO CLICK")) {
			return null;
		} else if (result[1] != null && !result[1].equals(result[2])) {
			// passwords don't match
			report(ScriptRunnerDbArb.getString("PASSWORDS_DO_NOT_MATCH"));
			return null;
		} else {
			// The new password comes first and the current one second. The current password is
			// null when no current password was asked for.
			return (new Pair<String, String>(result[2], result[0]));
		}
	}


	/**
	 * Writes the message as UTF-8 plus a newline, and does nothing when the context has no stream.
	 * A write failure is logged at WARNING, with the top stack frame as the text.
	 */
	protected void report(String message) {
		OutputStream o = ctx.getOutputStream();
		if (o != null) {
			try {
				o.write(message.getBytes(ENCODING));
				o.write('\n');
			} catch (IOException e) {
				Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
			}
		}		
	}
	
	/**
	 * Asks in order for the current password (only when showUsers is set), then the new one, then
	 * the new one again. Any null answer returns null at once.
	 */
	String[] threePasswords(boolean showUsers, String user, String alterUser, Connection connection) {
		String localPassword = null;
		String newPass1 = null;
		String newPass2 = null;
		String errorOut = null;
		
		if (showUsers) {
			localPassword = getPromptedField(ctx, ScriptRunnerDbArb.format("PASSWORD_FOR", user), true);
			if(localPassword == null) return null;
		}
		newPass1 = getPromptedField(ctx, ScriptRunnerDbArb.format("NEW_PASSWORD_FOR", alterUser), true);
		if(newPass1 == null) return null;
		newPass2 = getPromptedField(ctx, ScriptRunnerDbArb.getString("NEW_PASSWORD_AGAIN"), true);
		if(newPass2 == null) return null;
        // This is overwritten in both branches below.
        errorOut = "NO CLICK";
		
		if (showUsers) {
			Properties props = new Properties();
			props.setProperty("user", user);
			props.setProperty("password", localPassword);
			if (user.equalsIgnoreCase("")) {
				props.setProperty("internal_logon", "");
			}
	
			Connection myconn = null;
			try {
				// Reuses the current connection's URL so that the typed credentials are tried
				// against the same database. A null connection also lands in the catch.
				String url = connection.getMetaData().getURL();
		        myconn = DriverManager.getConnection(url, props);
		        errorOut = "";
			} catch (Exception ex) {
		        myconn = null;
		        errorOut = "CONNECT EXCEPTION";
			} finally {
				// The connection exists only to check the login, so it is closed at once and a
				// close failure is ignored.
				if (myconn != null) {
					try {
						myconn.close();
					} catch (SQLException e) {
						//we tried
					}
				}
			}
		} else {
			// When altering another user, no current password is checked.
			errorOut = ""; // means no error
		}
		// Slots are current, new, new again and status. The status is empty on success.
		return new String[] {localPassword, newPass1, newPass2, errorOut};
	}
}
