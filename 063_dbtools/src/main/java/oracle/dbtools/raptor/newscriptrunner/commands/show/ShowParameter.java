/*
 * Lists database initialization parameters whose names contain the word typed after the alias,
 * querying V$PARAMETER and printing the rows in SQL*Plus layout. doShowParameter extracts the
 * filter word and locks the current connection. It then picks a query by database version, binds
 * the LIKE pattern, sets a fetch size and hands the result set to ResultSetFormatter. The property
 * "sqldev.last.err.message.forsqlcode" is cleared before the query and set to the message of any
 * SQLException. It needs a database and is excluded from show all.
 */
package oracle.dbtools.raptor.newscriptrunner.commands.show;

import java.io.IOException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Properties;

import oracle.dbtools.common.utils.Version;
import oracle.dbtools.db.ConnectionResolver;
import oracle.dbtools.db.DBUtil;
import oracle.dbtools.db.DefaultConnectionIdentifier;
import oracle.dbtools.db.LockManager;
import oracle.dbtools.db.ResultSetFormatter;
import oracle.dbtools.db.VersionTracker;
import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.ScriptUtils;
import oracle.dbtools.raptor.newscriptrunner.commands.Messages;
import oracle.jdbc.OracleConnection;

public class ShowParameter implements IShowCommand,IEndOfShowCommand, IShowAllNeither {
	private static final String[] SHOWPARAMETER = new String[] { "parameter", "parameters" };

	@Override
	public String[] getShowAliases() {
		return SHOWPARAMETER;
	}

	@Override
	public boolean handleShow(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
		if (ctx.getCurrentConnection() != null) {
			if (!(ctx.getCurrentConnection() instanceof OracleConnection)) {
				return false;
			}
		}
		return doShowParameter(conn, ctx, cmd);
	}

	@Override
	public boolean needsDatabase() {
		return true;
	}

	@Override
	public boolean inShowAll() {
		return false;
	}

	private boolean doShowParameter(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
		// Drops the first word of the command and lowercases the rest, so the alias and the filter
		// are compared in lower case.
		String origCmd = ScriptUtils.eatOneWord(cmd.getSql());
		origCmd = origCmd.toLowerCase();
		// populate this variable with the text following the first word
		String userArgument = null;
		// "parameters" must be tested first: stripping "parameter" from "parameters db" would
		// leave "s db" and filter on "s". Only the first word after the alias is kept, e.g.
		// "parameters db_block size" yields "db_block".
		if (origCmd.startsWith(SHOWPARAMETER[1])) {
			userArgument = origCmd.replaceAll("^" + SHOWPARAMETER[1], "").trim().split("\\s+")[0];
		} else {
			userArgument = origCmd.replaceAll("^" + SHOWPARAMETER[0], "").trim().split("\\s+")[0];
		}
		// If ShowRegistry reports flagger off, the original-case text is echoed with "unsupported"
		// and false is returned.
		if (userArgument.equalsIgnoreCase("flagger")) {
			boolean isFlaggerOn = ShowRegistry.get(userArgument);
			if (!isFlaggerOn) {
				ctx.write(ScriptUtils.eatOneWord(cmd.getSql()) + " unsupported\n");
				return false;
			}
		}
		// With no filter word, the pattern "%" matches every parameter. Otherwise "db" becomes
		// "%db%", a substring match made case-insensitive by UPPER on both sides of the LIKE.
		String argument = "%";

		if (!userArgument.equals(""))
			argument = "%" + userArgument + "%";

		boolean amILocked = false;
		ResultSet rset = null;
		Connection currConn = ctx.getCurrentConnection();
		try {
			// If the lock is not obtained, the method returns true with no output, and the finally
			// block skips the unlock.
			amILocked = LockManager.lock(currConn);
			if (!amILocked)
				return true;
			String querySql = null;
			ctx.putProperty("sqldev.last.err.message.forsqlcode", null);
			// From version 10.0 the query reads DISPLAY_VALUE and maps type 5 to 'number'; older
			// versions read VALUE. Names are cut to 50 characters and values to 100.
			if (VersionTracker.getDbVersion(DefaultConnectionIdentifier.createIdentifier(currConn))
					.compareTo(new Version("10.0")) >= 0) {
				querySql = "SELECT   substr(NAME,0,50) NAME, DECODE(TYPE,1,'boolean',2,'string',3,'integer',4,'file',5,'number',  6,'big integer', 'unknown') TYPE, substr(DISPLAY_VALUE,0,100) VALUE FROM V$PARAMETER  WHERE UPPER(NAME) LIKE UPPER(:NMBIND_SHOW_OBJ) ORDER BY NAME,ROWNUM";
			}
			else
				querySql = "SELECT substr(NAME,0,50) NAME, DECODE(TYPE,1,'boolean',2,'string',3,'integer',4,'file',6,'big integer',  'unknown') TYPE, substr(VALUE,0,100) VALUE FROM V$PARAMETER WHERE UPPER(NAME) LIKE UPPER(:NMBIND_SHOW_OBJ)  ORDER BY NAME,ROWNUM ";
			ArrayList<String> localBind = new ArrayList<String>();
			localBind.add(argument);
			rset = DBUtil.getInstance(currConn).executeQuery(querySql, localBind);
			if (rset != null) {
				ResultSetFormatter rFormat = new ResultSetFormatter(ctx);
				rFormat.setProgressUpdater(ctx.getTaskProgressUpdater());
				// set the fetch size
				Integer fs = null;
				try {
					// first try the arraysize setting
					if (ctx.getProperty("script.runner.arraysize") != null) {
						fs = Integer.valueOf((String) ctx.getProperty("script.runner.arraysize"));
					} else {
						boolean doubleLocked = false;
						// base connection, may be null; ConnectionResolver determines its name
						Connection baseConn = ctx.getBaseConnection();
						if (baseConn != null) {
							// The base connection is locked before its name is resolved and is
							// unlocked in the inner finally. It is skipped when it is null or the
							// lock fails.
							doubleLocked = LockManager.lock(baseConn); // lock it before going any further
						}
						if (doubleLocked) {
							try {
								ConnectionResolver resolver = DBUtil.getConnectionResolver();
								Properties props = resolver.getConnectionInfo(resolver.getConnectionName(baseConn));
								fs = Integer.valueOf(props.getProperty("PreferfedFetchSize"));
							} finally {
								LockManager.unlock(baseConn);
							}
						}
					}
				} catch (NumberFormatException ne) {
					// no fetch size set so leave default
				}
				if (fs != null)
					try {
						// Rows are still printed if the driver rejects the fetch size.
						rset.setFetchSize(fs);
					} catch (SQLException se) {
					}
				rFormat.rset2sqlplusShrinkToSize(rset, currConn, ctx.getOutputStream());
			} else {
				ctx.write(Messages.getString("SHOWPARAMETERSNORESULTSET"));
			}
		} catch (IOException ioe) {
			ctx.write(ioe.getLocalizedMessage());
		} catch (SQLException e) {
			ctx.putProperty("sqldev.last.err.message.forsqlcode", e.getMessage());
			ctx.write(e.getLocalizedMessage());
		} finally {
			if (rset != null)
				DBUtil.closeResultSet(rset);
			if (amILocked)
				try {
					// Unlock failures are swallowed so they cannot replace the output already
					// written.
					LockManager.unlock(currConn);
				} catch (Exception ue) {
				}
		}
		return true;
	}
}
