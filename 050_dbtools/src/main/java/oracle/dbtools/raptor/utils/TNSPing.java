/*
 * Checks whether saved connections can be reached by opening a raw network session with
 * NSProtocol, timing it and closing it. ping returns the elapsed milliseconds, or DOWN when the
 * connect throws, and records or clears an ORA- error in the connection's properties. updateAll
 * pings every named connection, and handleEvent answers the script command "pingall" by printing
 * each connection's display name and time.
 */
package oracle.dbtools.raptor.utils;

import java.io.IOException;
import java.sql.Connection;
import java.util.Properties;
import java.util.logging.Logger;

import oracle.dbtools.raptor.newscriptrunner.CommandListener;
import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.javatools.util.ModelUtil;
import oracle.net.ns.NSProtocol;

/**
 * Ping database connection
 */

public class TNSPing extends CommandListener {

  /**
   * Negative sentinels, so they cannot be confused with an elapsed time of zero or more.
   */
  public static long UNKNOWN = -2;
  public static long DOWN = -1;
  public static Logger LOGGER = Logger.getLogger(TNSPing.class.getName());
  /**
   * Milliseconds the session is held open before it is disconnected.
   */
  private static final long CONNECTION_LIFESPAN = 100L;
  
  public TNSPing() {
    super();
  }

  /**
   * The return values are discarded; only the side effects of each ping remain.
   */
  public static void updateAll() {
    String[] connNames = Connections.getInstance().getConnNames();

    for (String connName : connNames) {
      ping(connName);
    }
  }

  public static long ping(String connName) {
    return ping(Connections.getInstance().getConnectionInfo(connName));
  }

  public static long ping(Properties props) {
    NSProtocol ns = new NSProtocol();
    long start = System.currentTimeMillis();
    // Starts as UNKNOWN and becomes DOWN on a connect failure or the elapsed time on success.
    long time = UNKNOWN;
    Properties cp = new Properties();
    // Limits the connect attempt to 2000 ms, so an unreachable host fails quickly.
    cp.put("oracle.net.CONNECT_TIMEOUT", "2000");
    String url = null;
    String customURL = props.getProperty("customUrl");
    // A custom URL not starting with "jdbc" is a TNS descriptor and gets resolved;
    // otherwise the address is built as host:port:sid or host:port/service.
    if (ModelUtil.hasLength(customURL) && customURL.indexOf("jdbc") != 0) {
      // e.g. "customURL":"(DESCRIPTION=(ADDRESS=(PROTOCOL=TCP)(HOST=localhost)(PORT=30002))
      //(CONNECT_DATA=(SERVICE_NAME=dbname)))"
      url = Connections.getInstance().resovleTNS2JDBCURL(props.getProperty("customUrl"));
    }
    else if (props.getProperty("sid") != null){
      // For example host db1, port 1521 and sid ORCL give "db1:1521:ORCL"; a missing property
      // appears as "null".
      url = props.getProperty("hostname") + ":" + props.getProperty("port") + ":" + props.getProperty("sid");
    }
    else{
      // For example service orclpdb gives "db1:1521/orclpdb".
      url= props.getProperty("hostname") + ":" + props.getProperty("port") + "/" + props.getProperty("serviceName");
    }
    try{
      try {
          ns.connect(url, cp);
      } catch (Exception e) {
          String err=e.getLocalizedMessage();
          // A message containing "ORA-" anywhere, including at its start, is recorded. Only the
          // text from the first "ORA-" onward is kept.
          if(err!=null && err.indexOf("ORA-")>=0){
              props.setProperty("Last_ping_error", err.substring(err.indexOf("ORA-")));
          }
          time = DOWN;
          // Rethrowing skips the success block; the outer catch logs the error and DOWN is
          // returned.
          throw e;
      }
      try {
          // Measured before the sleep, so only the connect time is counted.
          time = (System.currentTimeMillis() - start);
          // A successful ping clears any error left by an earlier failed one.
          props.remove("Last_ping_error");
      } finally {
          try {
              Thread.sleep(TNSPing.CONNECTION_LIFESPAN);
          } catch (InterruptedException ignore) {
              // Restores the interrupt flag, and the disconnect still runs.
              Thread.currentThread().interrupt();
          }
          ns.disconnect();
      }
    }catch (Exception e) {
        // Every failure, including one from disconnect, is logged only at FINEST and not thrown.
        LOGGER.finest(e.getMessage());
    }
    return (time);
  }

    @Override
    public void beginEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
    
    }
    @Override
    public void endEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
    
    }
    
    @Override
    public boolean handleEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
      // Matches "pingall" in any letter case and with surrounding whitespace; any other command
      // returns false and is left to other listeners.
      if (cmd.getSql().toLowerCase().trim().equals("pingall")) {
        Properties props = null;
        long time = 0;
        String connName = null;
        // Padding source: 50 minus the connection name's length, so a 12-character name gets 38
        // spaces and names of 50 or more characters get none.
        String tab = "                                                                                 ";
        for (String name : Connections.getInstance().getConnNames()) {
          connName = name;
          time = ping(connName);
          try {
            ctx.getOutputStream().write(ScriptRunnerContext.stringToByteArrayForScriptRunner(Connections.getDisplayName(connName)));
            ctx.getOutputStream().write(ScriptRunnerContext.stringToByteArrayForScriptRunner(tab.substring(0,Math.max(0, 50-connName.length()))+time+"ms\n"));
            ctx.getOutputStream().flush();
          } catch (IOException e) {}
        }
        return true;
      }
      return false;
    }
  
}
