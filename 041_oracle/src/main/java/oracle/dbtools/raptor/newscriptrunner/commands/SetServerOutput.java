/*
 * Handles SET SERVEROUTPUT ON/OFF and, after each statement, collects pending DBMS_OUTPUT text
 * from Oracle connections. The on/off state sits in a static map keyed by connection and shared by
 * every instance, so each connection keeps its own setting. doHandleCmd updates that state and
 * runs DBMS_OUTPUT.ENABLE or DISABLE. doEndWatcher reads it to decide whether fetched text goes to
 * the script output as well as to the context's DBMS output store. beginEvent copies it into a
 * context property for SHOW. beginEvent, doEndWatcher, doHandleCmd and flushOnSwitchOn all return
 * early when the script.runner.sqlplus.nolog property is true.
 */
package oracle.dbtools.raptor.newscriptrunner.commands;

import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.SQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.jdbc.OracleConnection;

/**
 * SET SERVEROUTPUT: switches DBMS_OUTPUT capture on or off per connection.
 */
public class SetServerOutput extends AForAllStmtsCommand {

    private static final SQLCommand.StmtSubType m_cmdStmtSubType = SQLCommand.StmtSubType.G_S_SET_SERVEROUTPUT;
    /**
     * Enabled flag per connection; a missing entry means off. Each SET SERVEROUTPUT first removes
     * entries for closed connections.
     */
    private static Hashtable<Connection, Boolean> m_enableHashFlag = new Hashtable<Connection, Boolean>();
    private boolean isDbmsOn = false;

    // constructor
    public SetServerOutput() {
        super(m_cmdStmtSubType);
    }

    @Override
    public void beginEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
        super.beginEvent(conn, ctx, cmd);
        if (ctx!=null && ctx.getProperty("script.runner.sqlplus.nolog")!=null && (Boolean.valueOf(ctx.getProperty("script.runner.sqlplus.nolog").equals(Boolean.TRUE)))) {
            return;
        }

        // The state is recorded only for SHOW commands, using the context's current connection.
        if (!    cmd.getStmtSubType().equals(SQLCommand.StmtSubType.G_S_SHOW)) {
            return;
        }
        Boolean dbmsSwitchedOn = true;
        if (!isEnabled(ctx.getCurrentConnection())) {
            dbmsSwitchedOn = false;
        }
        ctx.putProperty("script.runner.context.serveroutput", dbmsSwitchedOn);
    }

    @Override
    protected void doEndWatcher(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {

        if (ctx!=null && ctx.getProperty("script.runner.sqlplus.nolog")!=null && (Boolean.valueOf(ctx.getProperty("script.runner.sqlplus.nolog").equals(Boolean.TRUE)))) {
            return;
        }
        // Prepare output buffer
        if (conn != null) {
            if (conn instanceof OracleConnection) {
                String dbms_output = "\n";
                Boolean dbmsPane = (Boolean)ctx.getProperty("script.runner.dbmsouputpane");
                // Output is fetched when SERVEROUTPUT is on for this connection or the DBMS output
                // pane property is true; a result of just "\n" means there is nothing to show.
                if (isEnabled(conn) || (dbmsPane!=null && dbmsPane.equals(Boolean.TRUE))) {
                	dbms_output = DBUtil.getInstance(conn).getDBMSOUTPUT();
                }
                if (! dbms_output.equals("\n")) {
	                try {
	                	// The script output gets the text only when SERVEROUTPUT is on; the pane
	                	// store gets it either way.
	                	if (isEnabled(conn)) {
	                		ctx.getOutputStream().write(ScriptRunnerContext.stringToByteArrayForScriptRunner(dbms_output));
	                	}
	                	ctx.pushDbmsOutput(dbms_output);
	                } catch (IOException e) {
						Logger.getLogger(this.getClass().getName()).
							log(Level.WARNING, e.getStackTrace()[0].toString(), e);
	                }
                }
            }
        }
    }

    private boolean isEnabled(Connection conn) {
        if (m_enableHashFlag.get(conn) == null) {
            return false;
        }
        return ((boolean) m_enableHashFlag.get(conn));
    }

    @Override
    protected boolean doHandleCmd(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
        if (ctx!=null && ctx.getProperty("script.runner.sqlplus.nolog")!=null && (Boolean.valueOf(ctx.getProperty("script.runner.sqlplus.nolog").equals(Boolean.TRUE)))) {
            return false;
        }

        pruneClosed();
        int type = getSetServerOnOrOff(cmd);
        boolean retVal = true;
        switch (type) {
            // setServerOutput off
            case 0:
                retVal = setServerOutputOff(conn, ctx, cmd);
                // OFF also sets isDbmsOn, so doEndWatcher keeps running; with the connection's
                // flag now false, it only feeds the pane store, and only when the pane property is
                // set.
                isDbmsOn=true; 
                break;
            // setServerOutput on [size]
            case 1:
                retVal = setServerOutputOn(conn, ctx, cmd);
                isDbmsOn=true;
                break;
            default:
            	ctx.write(MessageFormat.format(Messages.getString("SERVEROUTPUT_ERROR"), cmd.getSql()) + "\n");	
                retVal = false;
        }
        return retVal;
    }

    private static void pruneClosed() {
        // Iterates over a copy of the keys so entries can be removed during the loop.
        for (Connection c : new ArrayList<Connection>(m_enableHashFlag.keySet())) {
            try {
                if (c.isClosed()) {
                    m_enableHashFlag.remove(c);
                }
            } catch (SQLException e) {
                // keep the entry when the state cannot be read
            }
        }
    }

    private boolean setServerOutputOff(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
        DBUtil.getInstance(conn).execute("BEGIN DBMS_OUTPUT.DISABLE(); END;",(List) null);
        m_enableHashFlag.put(conn, false);
        ctx.enableDbmsOutput();
        return true;
    }

    private boolean setServerOutputOn(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
        // get size
        String size = cmd.getSql().toLowerCase().replace("\n", " ").replace("-", "").replace("\\", " ").replaceAll("\\s+", " ").trim();
        size = size.replace("set serveroutput on size", "").trim();
        if (size.equals("unlimited") || size.equals("unl")) {
            DBUtil.getInstance(conn).execute("begin dbms_output.enable(1000000); end;",(List) null);
            ctx.putProperty("script.runner.lastsetserveroutput", new Integer(1000000));
            // flushOnSwitchOn must run before the flag becomes true, because it reads pending
            // output only while the connection still counts as off.
            flushOnSwitchOn(conn, ctx);
            m_enableHashFlag.put(conn, true);
            return true;
        }
        int s;
        try {
            s = new Integer(size);
            // Accepted sizes run from 2000 to 1000000 inclusive; e.g. 1000 writes the error,
            // leaves DBMS_OUTPUT untouched and returns false.
            if (s > 1999 && s < 1000001) {
                DBUtil.getInstance(conn).execute("begin dbms_output.enable(" + s + "); end;",(List) null);
                flushOnSwitchOn(conn, ctx);
                m_enableHashFlag.put(conn, true);
                ctx.putProperty("script.runner.lastsetserveroutput", new Integer(s));
                return true;
            } else {
                ctx.write(MessageFormat.format(Messages.getString("SERVEROUTPUT_ERROR"), size) + "\n");
                return false;
            }

        } catch (NumberFormatException e) {
            // A size that is not a number falls back to 1000000. Plain "set serveroutput on" lands
            // here too, since without SIZE the prefix is not removed, and gets no usage line; "set
            // serveroutput on size unlimited format wrapped" does print it.
            DBUtil.getInstance(conn).execute("begin dbms_output.enable(1000000); end;",(List) null);
            ctx.putProperty("script.runner.lastsetserveroutput", new Integer(1000000));
            if (size != null && !size.equals("set serveroutput on")) {
                ctx.write("SET SERVEROUTPUT { ON | OFF } [SIZE {n | UNL[IMITED]}] \n");
            }
            flushOnSwitchOn(conn, ctx);
            m_enableHashFlag.put(conn, true);
            return true;
        }
    }

    /**
     * @param cmd
     * @return 0 off 1 on -1 error
     */
    private int getSetServerOnOrOff(ISQLCommand cmd) {
        // Removes the first set and serveroutput, then reads the next word; e.g. "set serveroutput
        // on size 5000" gives on, which returns 1.
        String[] parts =  cmd.getSql().toLowerCase().replaceFirst("set", " ").replaceFirst("serveroutput"," ").trim().split(" ");
        if (parts[0].equalsIgnoreCase("on")) {
            return 1;
        } else if (parts[0].equalsIgnoreCase("off")) {
            return 0;
        } else {
            return -1;
        }

    }

    @Override
    protected boolean isListenerOn(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
        // Reports isDbmsOn, which setCmdOn keeps equal to the on state passed to the superclass.
        return isDbmsOn;
    }
    @Override
    public void setCmdOn(boolean on) {
        super.setCmdOn(on);
        isDbmsOn = on;
    }
    protected void flushOnSwitchOn(Connection conn, ScriptRunnerContext ctx) {
        if (ctx!=null && ctx.getProperty("script.runner.sqlplus.nolog")!=null && (Boolean.valueOf(ctx.getProperty("script.runner.sqlplus.nolog").equals(Boolean.TRUE)))) {
            return;
        }

	    if (conn instanceof OracleConnection) {
	    	// Only output buffered while the connection was still off is moved to the pane store
	    	// here, so it never reaches the script output.
	    	if (! isEnabled(conn)) {
	    		String dbms_output = "\n";
	    		dbms_output = DBUtil.getInstance(conn).getDBMSOUTPUT();
                if (! dbms_output.equals("\n")) {
                	ctx.pushDbmsOutput(dbms_output);
                }
            }
        }
    }


    /** The FORMAT part of SHOW SERVEROUTPUT (this command sets no other format). */
    public static String serverOutputFormatToString(ScriptRunnerContext ctx) {
        // Always returns FORMAT WORD_WRAPPED, whatever the context holds.
        return "FORMAT WORD_WRAPPED"; //$NON-NLS-1$
    }
}
