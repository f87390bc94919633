/*
 * Implements SET AUTOTRACE for the script runner. doHandleCmd stores the on/off state and the
 * trace type (EXPLAIN, STATISTICS, ALL or NONE) in context properties, and isListenerOn reads that
 * state to decide whether the watchers run. For each statement that is not an SQL*Plus command,
 * doBeginWatcher snapshots the session statistics from v$mystat into bStats. doEndWatcher then
 * takes a second snapshot, keeps the nonzero differences in aStats, and prints an execution plan,
 * the statistics, or both, according to the type. bStats, aStats and _rset are instance fields, so
 * the begin watcher must run before the end watcher for the same statement.
 */
package oracle.dbtools.raptor.newscriptrunner.commands;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.SQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;

public class AutoTrace extends AForAllStmtsCommand {
	// setup some constants
    private final static String ctxTraceState = "AUTOTRACE_STATE";
    private final static String ctxTraceType = "AUTOTRACE_TYPE";
    private final static String SPACE = "                                                                                ";

    // setup some variables
    private String AUTO_EXPLAIN = "EXPLAIN";
    private String AUTO_STAT = "STATISTICS";
    private String AUTO_ALL = "ALL";
    private String AUTO_NONE = "NONE";
    /**
     * Columns are read by position: 1 is the statistic number, 2 the value, 3 the name.
     */
    private String statSql = "select ms.Statistic# stat,ms.value,sn.name from v$mystat ms, v$statname  sn"
            + " where sn.statistic# =  ms.statistic#" + "  order by 1";
    private ResultSet _rset = null;
    // before and after 
    private HashMap<Integer,Stat> bStats;
    private ArrayList<Stat> aStats;

    // set command 
       private final static SQLCommand.StmtSubType s_cmdStmtSubType=SQLCommand.StmtSubType.G_S_SET_AUTOTRACE;
    
    public AutoTrace() {
    	super(s_cmdStmtSubType);
    }

    @Override
    public void doBeginWatcher(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
    	// Turn all stats off if nolog is on
    	if(ctx!=null && ctx.getProperty("script.runner.sqlplus.nolog")!=null && Boolean.valueOf(ctx.getProperty("script.runner.sqlplus.nolog").equals(Boolean.TRUE))) {
    		return;
    	}
        // First check to see if AUTOTRACE is on
        Boolean autotraceState = (Boolean) ctx.getProperty(ctxTraceState);
        // On first use the type is stored as Boolean false. That matches none of the type strings,
        // so doEndWatcher prints neither section until a SET AUTOTRACE command sets a type.
        if (autotraceState == null) { // never been set so set it to false.
            ctx.putProperty(ctxTraceState, false);
            ctx.putProperty(ctxTraceType, false);
            autotraceState = false;
        }
        // SQL*Plus commands are excluded so that the two snapshots surround only database
        // statements.
        if (autotraceState && !cmd.getStmtClass().equals(SQLCommand.StmtType.G_C_SQLPLUS)) {
            bStats = new HashMap<Integer,Stat>();
            PreparedStatement statStmt = null;
            try {
                statStmt = conn.prepareStatement(statSql);
                _rset = statStmt.executeQuery();
                while (_rset.next()) {
                    Stat mystat = new Stat(_rset.getInt(2), _rset.getString(3));
                    bStats.put(_rset.getInt(1), mystat);
                }
            } catch (SQLException e) {
            	//do nothing
            } finally {
                closeStatement(statStmt);
            }

        }
    }

   @Override
    public void doEndWatcher(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
	   // Turn all stats off if nolog is on
    	if(ctx!=null && ctx.getProperty("script.runner.sqlplus.nolog")!=null && Boolean.valueOf(ctx.getProperty("script.runner.sqlplus.nolog").equals(Boolean.TRUE))) {
    		return;
    	}
        // First check to see if AUTOTRACE is on
        if ((Boolean) ctx.getProperty(ctxTraceState))// autotrace is turned on
        {
            if (!cmd.getStmtClass().equals(SQLCommand.StmtType.G_C_SQLPLUS)) {  // don't allow sqlplus commands be logged
                // A fresh list for each statement, so the changes from one statement never add up
                // with the next.
                aStats = new ArrayList<Stat>();
                PreparedStatement statStmt = null;
                try {
                    statStmt = conn.prepareStatement(statSql);
                    _rset = statStmt.executeQuery();

                    while (_rset.next()) {
                        // keep only the statistics that changed, skipping memory counters
                        String name = _rset.getString(3);
                        if (!name.startsWith("workarea") && !name.endsWith("memory")
                                && !name.endsWith("memory max")) {
                            // The change is the end value minus the value taken in doBeginWatcher
                            // for the same statistic number. A statistic missing from that
                            // snapshot is skipped. Only nonzero changes are kept,
                            // e.g. 120 before and 135 after gives 15.
                            Stat before = bStats.get(_rset.getInt(1));
                            if (before != null && _rset.getInt(2) - before.getValue() != 0) {
                                Stat mystat = new Stat(_rset.getInt(2)
                                        - before.getValue(), name);
                                aStats.add(mystat);
                            }
                        }
                    }

                } catch (SQLException e) {
                	//do nothing
                } finally {
                    closeStatement(statStmt);
                }

                // The plan is made by running "explain plan for" on the statement's text again.
                // DBMS_XPLAN.DISPLAY then reads that plan back, and column 1 of each row is
                // printed. A failure is logged, and any lines already written stay in the output.
                if ((ctx.getProperty(ctxTraceType).equals(AUTO_ALL) || ctx.getProperty(ctxTraceType).equals(AUTO_EXPLAIN))) {
                    PreparedStatement explainStmt = null;
                    PreparedStatement planStmt = null;
                    try {
                        explainStmt = conn.prepareStatement("explain plan for " + cmd.getSql());
                        _rset = explainStmt.executeQuery();
                        planStmt = conn.prepareStatement("SELECT * FROM table(DBMS_XPLAN.DISPLAY)");
                        _rset = planStmt.executeQuery();
                        while (_rset.next()) {

                            write(_rset.getString(1) + "\n",ctx);
                        }
                        write("\n", ctx);
                    } catch (SQLException e) {
                    	Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString() ,e);
                    } finally {
                        closeStatement(explainStmt);
                        closeStatement(planStmt);
                    }

                }
                if ((ctx.getProperty(ctxTraceType).equals(AUTO_ALL) || ctx.getProperty(ctxTraceType).equals(AUTO_STAT))) {
                    if (aStats.size() > 0) {  // only print out when there are stats.
                        write("   Statistics\n", ctx);
                        write("-----------------------------------------------------------\n", ctx);
                        // do a crude sort
                        Collections.sort(aStats, new Comparator() {
                            public int compare(Object o1, Object o2) {
                                int i = ((Stat) o1).getName().compareTo(((Stat) o2).getName());
                                return i;
                            }
                        });
                        for (Stat stat : aStats) {

                            // Each value is right-aligned in 16 characters. For example, a change
                            // of 15 becomes 14 spaces plus "15", followed by two spaces and the
                            // name.
                            write(AutoTrace.lpad(16, String.valueOf(stat.getValue())) + "  "
                                    + stat.getName() + "\n", ctx);
                        }
                    } else {
                    	// Reached when no statistic changed; two fixed message lines are printed
                    	// instead of the table.
                    	write(Messages.getString("AutoTrace.19"), ctx); //$NON-NLS-1$
                    	write(Messages.getString("AutoTrace.20"), ctx); //$NON-NLS-1$
                     }

                }

            }
        }

    }

    @Override
    public boolean doHandleCmd(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
    	
        // here we will produce the response
       if (cmd.getSql().toLowerCase().trim().indexOf("set autotrace on exp") == 0) { //$NON-NLS-1$
            ctx.putProperty(ctxTraceState, true); // start the watcher
            ctx.putProperty(ctxTraceType, AUTO_EXPLAIN);
            write(Messages.getString("AutoTrace.22"), ctx); //$NON-NLS-1$
        } else if (cmd.getSql().toLowerCase().trim().indexOf("set autotrace on stat") == 0) { //$NON-NLS-1$
            ctx.putProperty(ctxTraceState, true);
            ctx.putProperty(ctxTraceType, AUTO_STAT);
            write(Messages.getString("AutoTrace.24"), ctx); //$NON-NLS-1$
        } else if (cmd.getSql().toLowerCase().trim().indexOf("set autotrace trace") == 0) { //$NON-NLS-1$
            // The "trace" form only writes a message and changes neither the state nor the type.
            write(Messages.getString("AutoTrace.26"), ctx); //$NON-NLS-1$
        } // do the autotrace on
        else if ((cmd.getSql().toLowerCase().trim().equals("set autotrace on")) || //$NON-NLS-1$
                        (cmd.getSql().toLowerCase().trim().equals("set autot on"))) { //$NON-NLS-1$
            ctx.putProperty(ctxTraceState, true);
            ctx.putProperty(ctxTraceType, AUTO_ALL);
            write(Messages.getString("AutoTrace.28"), ctx); //$NON-NLS-1$
        } else if ((cmd.getSql().toLowerCase().trim().equals("set autotrace off")) || //$NON-NLS-1$
                        (cmd.getSql().toLowerCase().trim().equals("set autot off"))) { //$NON-NLS-1$
            ctx.putProperty(ctxTraceState, false);
            ctx.putProperty(ctxTraceType, AUTO_NONE);
            
            write(Messages.getString("AutoTrace.30"), ctx); //$NON-NLS-1$
        }
        else if ((cmd.getSql().toLowerCase().trim().equals("set autotrace")) || //$NON-NLS-1$
                        (cmd.getSql().toLowerCase().trim().equals("set autot"))) { //$NON-NLS-1$
            write(Messages.getString("AutoTrace.32"), ctx); //$NON-NLS-1$

        }

        return true;
    }

    // closes a statement, ignoring close errors
    private static void closeStatement(PreparedStatement stmt) {
        if (stmt != null) {
            try {
                stmt.close();
            } catch (SQLException e) {
                // ignore
            }
        }
    }

    // handles left padding of the stats
    private static String lpad(int i, String j) {
        // The padding comes from SPACE, which is 80 characters long. So j.length() must not exceed
        // i, and i must not exceed 80.
        StringBuffer k = new StringBuffer(SPACE.substring(0, (i - j.length())));
        k.append(j);
        return k.toString();
    }

    // writes output to the context's output stream
    public void write(String myOut,ScriptRunnerContext ctx ) {
        // Bytes go to the context's buffered stream without a flush; an IOException is logged and
        // the text is lost.
        BufferedOutputStream myBOS = ctx.getOutputStream();
    	    try {
    	        final byte[] stringToByteArrayForScriptRunner = ScriptRunnerContext.stringToByteArrayForScriptRunner( myOut);
    	        myBOS.write(stringToByteArrayForScriptRunner);
    	    } catch (IOException e1) {

            Logger.getLogger(getClass().getName()).log(Level.WARNING, e1.getStackTrace()[0].toString() ,e1);
        }

    }

    // this allows AutoTrace to be turned off
    // when the watchers are in place there is no point continuing to capture info
    @Override
    protected boolean isListenerOn(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
        // A state that was never set (null) counts as off.
        Boolean isOn = (Boolean) ctx.getProperty(ctxTraceState);
        if (isOn != null && isOn.booleanValue()) {
            return true;
        }
        return false;
    }

    /**
     * Holds an absolute value in bStats and a before/after difference in aStats.
     */
    private class Stat {
        int _value;
        String _name;

        Stat(int value, String name) {
            _value = value;
            _name = name;
        }

        String getName() {
            return _name;
        }

        Integer getValue() {
            return _value;
        }
    }

}
