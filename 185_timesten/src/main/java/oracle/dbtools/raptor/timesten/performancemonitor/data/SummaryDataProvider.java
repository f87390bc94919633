/*
 * Reads monitoring views of a TimesTen grid over one JDBC connection and turns each into
 * DashboardSummaryInfo series, observable bean lists for alerts and top SQL, or a grid status
 * code. The constructor calls calculateTopology, which fills sorted dataspace and replica set
 * arrays plus maps keyed "[dataspace][repset]"; getElement, getElementId, the element counts and
 * getGridStatus all read that shared state, and refreshStaticInfo rebuilds it. Every statement
 * this class creates runs between Connections lock and unlock on the shared connection, with the
 * unlock in a finally block. Failures are logged and the caller gets a partly filled or empty
 * result instead of an exception.
 */
package oracle.dbtools.raptor.timesten.performancemonitor.data;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

import oracle.dbtools.raptor.timesten.Messages;
import oracle.dbtools.raptor.timesten.TimesTenPlugInDatabaseImpl;
import oracle.dbtools.raptor.timesten.TimesTenUtil;
import oracle.dbtools.raptor.timesten.performancemonitor.PerformanceConstants;
import oracle.dbtools.raptor.timesten.performancemonitor.distribution.TopologyInformer;
import oracle.dbtools.raptor.utils.Connections;

/**
 * This class is the main class to get the Summary information of the Monitor
 * 
 * 
 */
public class SummaryDataProvider implements TopologyInformer {

	private static Logger logger =Logger.getLogger(SummaryDataProvider.class.getPackage().getName()) ; //$NON-NLS-1$

	/**
	 * The single connection every query here uses; getConnection hands out this same object, and
	 * each DashboardSummaryInfo built here is given it through setConnection.
	 */
	private Connection conn;
	/**
	 * Distinct REPSET numbers from the topology query, as strings in ascending numeric order; a
	 * position in this array is the replica index taken by getElement and getElementId. It stays
	 * null until calculateTopology completes its query without an SQLException.
	 */
	private String[] replicaSetArr;
	/**
	 * Distinct DATASPACE numbers, built and ordered the same way as replicaSetArr; a position here
	 * is the dataspace index taken by getElement and getElementId.
	 */
	private String[] dataSpaceArr;
	/**
	 * A set, so an instance name that appears on several topology rows is counted once by
	 * getInstancesCount.
	 */
	private TreeSet<String> instancesNames;
	/**
	 * The three maps below share one key format: dataspace 1 and replica set 2 give "[1][2]". A
	 * later topology row with the same key overwrites the earlier value.
	 */
	private HashMap<String, String> hostnameInfo;
	private HashMap<String, String> instancenameInfo;
	private HashMap<String, Integer> elementIDInfo;
	/**
	 * Found by discoverCustomMethods on the first getRates call and reused afterwards, so they
	 * stay bound to the runtime class of the first callable statement passed in.
	 */
	private Method getPlsqlIndexTableMethod;
	private Method registerIndexTableOutParameterMethod;

	/**
	 * The marker comment in this query text matters: TOP_SQL_CMDS drops any cached statement whose
	 * text contains it, so queries carrying it stay out of the top SQL list.
	 */
	private static final String TOPOLOGY_QUERY = "SELECT /* !!!!! SQL Developer Performance Monitor Query !!!!! */ * from sys.GV$DISTRIBUTION_CURRENT"; //$NON-NLS-1$

	/**
	 * The subquery finds each element's newest COLLECTED_AT, so the outer query returns only each
	 * element's latest CPU samples.
	 */
	private static final String CPU_USAGE_QUERY = "select /* !!!!! SQL Developer Performance Monitor Query !!!!! */ distinct (ELEMENTID), CPU_UTIL, COLLECTED_AT " //$NON-NLS-1$
			+ "from SYS.GV$TTSTATS_CPU_HIST where (COLLECTED_AT,elementid) in " //$NON-NLS-1$
			+ "(select max(COLLECTED_AT),elementId from  SYS.GV$TTSTATS_CPU_HIST group by elementid );"; //$NON-NLS-1$

	/**
	 * Latest samples per element; an element can return several rows here, for example one per
	 * TT_FILE_TYPE, when they share that newest timestamp.
	 */
	private static final String AVAIL_DISK_QUERY = "select /* !!!!! SQL Developer Performance Monitor Query !!!!! */ elementid, percent_used ,TT_FILE_TYPE, COLLECTED_AT " //$NON-NLS-1$
			+ "from SYS.GV$TTSTATS_DISK_HIST where (COLLECTED_AT,elementid)  in  " //$NON-NLS-1$
			+ "(select MAX(COLLECTED_AT),elementid  from SYS.GV$TTSTATS_DISK_HIST group by elementid)"; //$NON-NLS-1$

	/**
	 * Only alert rows whose AKNOLEDGED column is not null are returned.
	 */
	private static final String ALERTS_QUERY = "select /* !!!!! SQL Developer Performance Monitor Query !!!!! */ * from SYS.GV$TTSTATS_ALERTS where AKNOLEDGED IS NOT NULL "; //$NON-NLS-1$

	/**
	 * Unlike the CPU and disk queries, the newest COLLECTED_AT is taken over the whole table
	 * rather than per element, so an element whose latest sample is older than that returns no
	 * row.
	 */
	private static final String NETWORK_QUERY = "select /* !!!!! SQL Developer Performance Monitor Query !!!!! */ * from sys.GV$TTSTATS_NETWORK_HIST where COLLECTED_AT = (select max(COLLECTED_AT) from sys.GV$TTSTATS_NETWORK_HIST) "; //$NON-NLS-1$

	/**
	 * Returns at most two rows per element, one per statistic name; getConnectionInformation
	 * splits them by name.
	 */
	private static final String CONNECTIONS_QUERY = "select /* !!!!! SQL Developer Performance Monitor Query !!!!! */ NAME, VALUE, ELEMENTID from sys.GV$SYSTEMSTATS" //$NON-NLS-1$
				 + "  where NAME ='connections.established.direct' OR NAME ='connections.established.client_server' order by ELEMENTID ASC "; //$NON-NLS-1$

    /**
     * Read by getGridStatus, which maps STATEELEMENTID to the STATE text.
     */
    private static final String GRID_STATE = "SELECT * from GV$DISTRIBUTION_STATE";  //$NON-NLS-1$

	/**
	 * getTopSQLCmds replaces ":ORDERCLAUSE:" with its argument as plain text before running this;
	 * only the first 64 rows in descending order of that expression come back.
	 */
	private static final String TOP_SQL_CMDS = "select /* !!!!! SQL Developer Performance Monitor Query !!!!! */ first 64 elementid,sqlcmdid,executions,prepares,reprepares,starttime," //$NON-NLS-1$
			+ " lastexecutetime,maxexecutetime,trim(owner) owner,querytext from gv$sql_cmd_cache  WHERE QUERYTEXT not LIKE '%!!!!! SQL Developer Performance Monitor Query !!!!!%' order by :ORDERCLAUSE: desc;"; //$NON-NLS-1$

	/**
	 * Values meant for the orderBy argument of getTopSQLCmds; the third ranks by the product of
	 * executions and last execution time.
	 */
	public static final String ORDER_BY_EXECUTIONS = "executions"; //$NON-NLS-1$
	public static final String ORDER_BY_LAST_EXECUTION_TIME = "lastexecutetime"; //$NON-NLS-1$
	public static final String ORDER_BY_EXECUTIONS_AND_LAST_EXECUTION_TIME = "(executions *lastexecutetime)"; //$NON-NLS-1$

	/**
	 * One row per element with allocated and in-use sizes of the perm and temp regions, which
	 * getAvailableMemoryInfo turns into percentages.
	 */
	private static final String AVAIL_MEMORY_QUERY = "SELECT /* !!!!! SQL Developer Performance Monitor Query !!!!! */ PERM_ALLOCATED_SIZE, PERM_IN_USE_SIZE," //$NON-NLS-1$
			+ "TEMP_ALLOCATED_SIZE, TEMP_IN_USE_SIZE , ELEMENTID from SYS.GV$MONITOR order by ELEMENTID "; //$NON-NLS-1$

	/**
	 * TX_MB_RATE and RX_MB_RATE key the map returned by getNetworkInformation; all four names also
	 * match columns read from the network query.
	 */
	public static final String TX_MB_RATE = "TX_MB_RATE"; //$NON-NLS-1$
	public static final String RX_MB_RATE = "RX_MB_RATE"; //$NON-NLS-1$
	public static final String TX_PACKET_RATE = "TX_PACKET_RATE"; //$NON-NLS-1$
	public static final String RX_PACKET_RATE = "RX_PACKET_RATE"; //$NON-NLS-1$

	/**
	 * Keys of the map returned by getConnectionInformation.
	 */
	public static final String DIRECT_CONNECTIONS = "DIRECT_CONNECTIONS"; //$NON-NLS-1$
	public static final String CS_CONNECTIONS = "CS_CONNECTIONS"; //$NON-NLS-1$

	/**
	 * Keys of the map returned by getAvailableMemoryInfo.
	 */
	public static final String TEMP_SPACE = "TEMP_SPACE"; //$NON-NLS-1$
	public static final String PERM_SPACE = "PERM_SPACE"; //$NON-NLS-1$

	/**
	 * Keys of the map returned by getUsedDiskInfo.
	 */
	public static final String DISK_CHECKPOINT = "DISK_CHECKPOINT"; //$NON-NLS-1$
	public static final String DISK_TXN_LOG = "DISK_TXN_LOG"; //$NON-NLS-1$

	/**
	 * This is a constant of a TT_FILE_TYPE that indicates that the file type is
	 * the checkpoint file of the database
	 * 
	 */
	private static final int TTSTATS_CHECKPOINT = 1;

	/**
	 * This is a constant of a TT_FILE_TYPE that indicates that the file type is
	 * the transaction log file of the database
	 * 
	 */
	private static final int TTSTATS_TXN_LOG = 2;

	/**
	 * This is a constant of a TT_FILE_TYPE that indicates that the file type is
	 * the a file that can be transaction logs or checkpoint files
	 * 
	 */
	private static final int TTSTATS_CKPT_TXN_LOG = 3;
	/**
	 * Keys of the map returned by getRates; the first comma-separated field of each index-table
	 * row must equal one of them, because that row's rate is added to mapInfo.get(target).
	 */
	public static final String SELECT_STMT = "stmt.executes.selects";
	public static final String UPDATE_STMT = "stmt.executes.updates";
	public static final String INSERTS_STMT = "stmt.executes.inserts";
	public static final String DELETE_STMT = "stmt.executes.deletes";

    /**
     * Codes returned by getGridStatus; no value 1 is produced by the code here.
     */
    public static final int CLEAN_STATUS  = 0;
    public static final int ALERT_STATUS = 2; 
    public static final int MAJOR_ISSUE_STATUS = 3; 

	/**
	 * The topology query runs inside the constructor, so the connection must already be open; if
	 * that query fails the error is only logged and the provider is still built.
	 */
	public SummaryDataProvider(Connection conn) {
		this.conn = conn;
		calculateTopology();
	}

	/**
	 * Returns the last path segment of the DataStore setting: "/data/tt/sample" gives "sample",
	 * "C:\tt\sample" also gives "sample", and a missing setting gives an empty string.
	 */
	public String getDataStore() {

		String ds = TimesTenPlugInDatabaseImpl.getX10Configuration( conn,  "DataStore");
		if (ds == null){
			return "";
		}
		int index = ds.lastIndexOf("/");
		if (index > 0 ) {
			return ds.substring(index + 1);
		}
		// With no backslash, lastIndexOf returns -1 and substring(0) returns the whole value.
		return ds.substring(ds.lastIndexOf('\\') + 1);
	}
	
	/**
	 * Holds the first sample seen for one element in the index table being read; each later row
	 * for that element is measured against it.
	 */
	private class RateUtil {
		public int value;
		public Timestamp timestamp;
	}

	/**
	 * All four keys are put in before any SQL runs, so the returned map always holds them, even
	 * when the call fails or returns no rows.
	 */
	public HashMap<String, DashboardSummaryInfo> getRates() {
		HashMap<String, DashboardSummaryInfo> mapInfo = new HashMap<String, DashboardSummaryInfo>();
		mapInfo.put(SELECT_STMT, new DashboardSummaryInfo());
		mapInfo.put(INSERTS_STMT, new DashboardSummaryInfo());
		mapInfo.put(UPDATE_STMT, new DashboardSummaryInfo());
		mapInfo.put(DELETE_STMT, new DashboardSummaryInfo());

		CallableStatement cs = null;
		Connections.getInstance().lock(conn);
		try {
			cs = conn.prepareCall(PerformanceConstants.RATE_QUERY);
			// Must run before the reflective invokes below, which use the handles it stores.
			discoverCustomMethods(cs);
            // Register output parameters
            registerIndexTableOutParameterMethod.invoke(cs, new Object[] {1, 2048, 12, 32767 });
            // Registers OUT parameters 1 to 4, one index table each; they are read back in the
            // same order below.
            registerIndexTableOutParameterMethod.invoke(cs, new Object[] {2, 2048, 12, 32767 });
            registerIndexTableOutParameterMethod.invoke(cs, new Object[] {3, 2048, 12, 32767 });
            registerIndexTableOutParameterMethod.invoke(cs, new Object[] {4, 2048, 12, 32767 });
			cs.execute();
			// When the statement reports warnings, no table is read and the four summaries stay
			// empty, though they are still calculated after the finally block.
			if (cs.getWarnings() == null) {
				String[] plsqlIndexTable = (String[])getPlsqlIndexTableMethod.invoke(cs, new Object[]{1} );
				
				HashMap<Integer,RateUtil> rateUtil = new HashMap<Integer, SummaryDataProvider.RateUtil>();
				for (String row : plsqlIndexTable ){
					
					// Each row is "target,value,timestamp,element"; Timestamp.valueOf needs the
					// JDBC escape form yyyy-mm-dd hh:mm:ss[.f...] or it throws
					// IllegalArgumentException.
					String vals[] = row.split(",");
	
					String target = vals[0];
					int value = Integer.parseInt(vals[1]);
					Timestamp timestamp = Timestamp.valueOf(vals[2]);
					int element = Integer.parseInt(vals[3]);
					
					// The first row seen for an element is only stored; no rate is produced from
					// it.
					if(rateUtil.get(element) == null){
						RateUtil temp = new RateUtil();
						temp.timestamp = timestamp;
						temp.value = value; 					
						rateUtil.put(element, temp);
					}else{
						RateUtil temp = rateUtil.get(element);
						
						// The stored first row is taken as the newer one: 5000 at 10:00:30 and
						// then 4400 at 10:00:00 give diffSeconds 30 and a rate of 600 / 30 = 20
						// per second. Integer division keeps whole seconds, so 1999 ms becomes 1,
						// and when diffSeconds is 0 the double division gives Infinity or NaN
						// instead of throwing. A third row for the same element is compared with
						// the first row, not the second.
						long diffSeconds = (temp.timestamp.getTime() - timestamp.getTime()) / 1000;		
						double rate = ((double)(temp.value - value))/diffSeconds;
						mapInfo.get(target).addInformation(element, rate);
					}
					
				}
				// Index table 2 is parsed exactly like table 1, as are tables 3 and 4 below.
				String[] plsqlIndexTable1 = (String[])getPlsqlIndexTableMethod.invoke(cs, new Object[]{2} );
				
				// Emptied so a sample left over from the previous table is never paired with a row
				// of this one.
				rateUtil.clear();
				for (String row : plsqlIndexTable1){
					
					String vals[] = row.split(",");
	
					String target = vals[0];
					int value = Integer.parseInt(vals[1]);
					Timestamp timestamp = Timestamp.valueOf(vals[2]);
					int element = Integer.parseInt(vals[3]);
					
					if(rateUtil.get(element) == null){
						RateUtil temp = new RateUtil();
						temp.timestamp = timestamp;
						temp.value = value; 					
						rateUtil.put(element, temp);
					}else{
						RateUtil temp = rateUtil.get(element);
						
						long diffSeconds = (temp.timestamp.getTime() - timestamp.getTime()) / 1000;		
						double rate = ((double)(temp.value - value))/diffSeconds;
						mapInfo.get(target).addInformation(element, rate);
					}
			
					
				}
				String[] plsqlIndexTable2 = (String[])getPlsqlIndexTableMethod.invoke(cs, new Object[]{3} );
				
				rateUtil.clear();
				for (String row : plsqlIndexTable2){
					
					String vals[] = row.split(",");
	
					String target = vals[0];
					int value = Integer.parseInt(vals[1]);
					Timestamp timestamp = Timestamp.valueOf(vals[2]);
					int element = Integer.parseInt(vals[3]);
					
					if(rateUtil.get(element) == null){
						RateUtil temp = new RateUtil();
						temp.timestamp = timestamp;
						temp.value = value; 					
						rateUtil.put(element, temp);
					}else{
						RateUtil temp = rateUtil.get(element);
						
						long diffSeconds = (temp.timestamp.getTime() - timestamp.getTime()) / 1000;		
						double rate = ((double)(temp.value - value))/diffSeconds;
						mapInfo.get(target).addInformation(element, rate);
					}
			
					
				}
				String[] plsqlIndexTable3 = (String[])getPlsqlIndexTableMethod.invoke(cs, new Object[]{4} );
				
				rateUtil.clear();
				for (String row : plsqlIndexTable3){
					
					String vals[] = row.split(",");
	
					String target = vals[0];
					int value = Integer.parseInt(vals[1]);
					Timestamp timestamp = Timestamp.valueOf(vals[2]);
					int element = Integer.parseInt(vals[3]);
					
					if(rateUtil.get(element) == null){
						RateUtil temp = new RateUtil();
						temp.timestamp = timestamp;
						temp.value = value; 					
						rateUtil.put(element, temp);
					}else{
						RateUtil temp = rateUtil.get(element);
						
						long diffSeconds = (temp.timestamp.getTime() - timestamp.getTime()) / 1000;		
						double rate = ((double)(temp.value - value))/diffSeconds;
						mapInfo.get(target).addInformation(element, rate);
					}
			
					
				}
			}
			
		} catch (SQLException e) {
			logger.log(Level.SEVERE, "Cannot get rates information",e);//$NON-NLS-1$
		}catch (IllegalAccessException e) {
			logger.log(Level.SEVERE, "Cannot get rates information",e);//$NON-NLS-1$
		} catch (IllegalArgumentException e) {
			logger.log(Level.SEVERE, "Cannot get rates information",e);//$NON-NLS-1$
		} catch (InvocationTargetException e) {
			logger.log(Level.SEVERE, "Cannot get rates information",e);//$NON-NLS-1$
		} finally{
			if (cs != null) {
				try {
					cs.close();
				} catch (SQLException e) {
				}
			}
			// Released in finally so the lock is let go on success, on a logged exception, and on
			// any uncaught runtime exception.
			Connections.getInstance().unlock(conn);
		}


		// Runs outside the try, so it also happens after a caught failure, on whatever rows were
		// added by then.
		mapInfo.get(SELECT_STMT).calculateInformation();
		mapInfo.get(UPDATE_STMT).calculateInformation();
		mapInfo.get(DELETE_STMT).calculateInformation();
		mapInfo.get(INSERTS_STMT).calculateInformation();

		return mapInfo;

	}

	public String getTimesTenVersion() {
		return TimesTenUtil.ttFullDotVersion(conn);
	}

	/**
	 * Returns an empty array before the topology has loaded; otherwise the field array itself is
	 * returned.
	 */
	public String[] getReplicaSets() {
		if (replicaSetArr == null) {
			return new String[0];
		}
		return replicaSetArr;
	}

	public String[] getDataSpaceGroups() {
		if (dataSpaceArr == null) {
			return new String[0];
		}
		return dataSpaceArr;
	}
	
	public int getDataSpaceGroupCount(){
		if (dataSpaceArr == null)
			return 0;
		else
			return dataSpaceArr.length;
	}
	
	public int getReplicaSetCount(){
		if (replicaSetArr==null)
			return 0;
		else 
			return replicaSetArr.length;
	}

	/**
	 * instancesNames is created at the start of calculateTopology, so after the constructor it is
	 * never null, only empty when the query failed.
	 */
	public int getInstancesCount() {
		return this.instancesNames.size();
	}

	/**
	 * One CPU value per returned row, tagged with its element and timestamp. On SQLException the
	 * summary is returned without calculateInformation having run on it.
	 */
	public DashboardSummaryInfo getCPUInfo() {
		Statement stmt = null;
		DashboardSummaryInfo summaryInfo = new DashboardSummaryInfo();
		Connections.getInstance().lock(conn);
		try {
			stmt = conn.createStatement();
			ResultSet rs = stmt.executeQuery(CPU_USAGE_QUERY);

			summaryInfo.setTitle("CPU Info");
			summaryInfo.setGraphType(PerformanceConstants.PerformanceChartTypes.CPU_CHART);
			while (rs.next()) {
				summaryInfo.addInformation(rs.getInt("ELEMENTID"),
						rs.getDouble("CPU_UTIL"), rs.getTimestamp("COLLECTED_AT"));
			}
			
			summaryInfo.setConnection(conn);
			summaryInfo.calculateInformation();
			return summaryInfo;
		} catch (SQLException e) {
			logger.log(Level.SEVERE, "Cannot get cpu information",e);//$NON-NLS-1$
			return summaryInfo;
		} finally {
			if (stmt != null) {
				try {
					stmt.close();
				} catch (SQLException e) {
				}
			}
			Connections.getInstance().unlock(conn);
		}
	}

	/**
	 * Builds one percentage series for perm space and one for temp space; both are put in the map
	 * only after every row is read, so a failing query returns an empty map.
	 */
	public HashMap<String, DashboardSummaryInfo> getAvailableMemoryInfo() {
		HashMap<String, DashboardSummaryInfo> mapInfo = new HashMap<String, DashboardSummaryInfo>();
		Statement stmt = null;
		Connections.getInstance().lock(conn);

		try {
			stmt = conn.createStatement();
			ResultSet rs = stmt.executeQuery(AVAIL_MEMORY_QUERY);
			DashboardSummaryInfo permSpace = new DashboardSummaryInfo();
			DashboardSummaryInfo tempSpace = new DashboardSummaryInfo();

			while (rs.next()) {

				int allocatedPermSize = rs.getInt("PERM_ALLOCATED_SIZE");
				int inUsePermSize = rs.getInt("PERM_IN_USE_SIZE");

				int allocatedTempSize = rs.getInt("TEMP_ALLOCATED_SIZE");
				int inUseTempSize = rs.getInt("TEMP_IN_USE_SIZE");

				int elementid = rs.getInt("ELEMENTID");
				// Integer percentage, truncated: 750 in use of 1000 allocated gives 75. An
				// allocated size of 0 throws ArithmeticException, which is not caught. inUse * 100
				// is computed as a long so that large sizes do not overflow.
				permSpace.addInformation(elementid, (int) (inUsePermSize * 100L
						/ allocatedPermSize));
				tempSpace.addInformation(elementid, (int) (inUseTempSize * 100L
						/ allocatedTempSize));

			}
			permSpace.calculateInformation();
			tempSpace.calculateInformation();
			permSpace.setConnection(conn);
			tempSpace.setConnection(conn);
			permSpace.setGraphType(PerformanceConstants.PerformanceChartTypes.PERM_SPACE_USAGE_CHART);
			tempSpace.setGraphType(PerformanceConstants.PerformanceChartTypes.TEMP_SPACE_USAGE_CHART);
			mapInfo.put(PERM_SPACE, permSpace);
			mapInfo.put(TEMP_SPACE, tempSpace);

			return mapInfo;

		} catch (SQLException e) {
			logger.log(Level.SEVERE, "Cannot get memory info",e);//$NON-NLS-1$
			return mapInfo;
		} finally {
			if (stmt != null) {
				try {
					stmt.close();
				} catch (SQLException e) {
				}
			}
			Connections.getInstance().unlock(conn);
		}

	}

	/**
	 * Rows whose NAME contains "client_server" go to the client/server series and every other row
	 * to the direct series; since the query selects only the two names, the others are the direct
	 * connections.
	 */
	public HashMap<String, DashboardSummaryInfo> getConnectionInformation() {
		HashMap<String, DashboardSummaryInfo> mapInfo = new HashMap<String, DashboardSummaryInfo>();
		Connections.getInstance().lock(conn);
		Statement stmt = null;
		try {
			DashboardSummaryInfo cs = new DashboardSummaryInfo();
			DashboardSummaryInfo direct = new DashboardSummaryInfo();
			stmt = conn.createStatement();
			ResultSet rs = stmt.executeQuery(CONNECTIONS_QUERY);

			while (rs.next()) {
				if (rs.getString("NAME").contains("client_server")) {
					cs.addInformation(rs.getInt("ELEMENTID"), rs.getDouble("VALUE"));
				} else {
					direct.addInformation(rs.getInt("ELEMENTID"), rs.getDouble("VALUE"));
				}
			}
			cs.calculateInformation();
			direct.calculateInformation();
			cs.setConnection(conn);
			direct.setConnection(conn);
			mapInfo.put(SummaryDataProvider.DIRECT_CONNECTIONS, direct);
			mapInfo.put(SummaryDataProvider.CS_CONNECTIONS, cs);
		} catch (SQLException e) {
			logger.log(Level.SEVERE, "Cannot get connections information",e);//$NON-NLS-1$
			return mapInfo;
		} finally {
			if (stmt != null) {
				try {
					stmt.close();
				} catch (SQLException e) {

				}
			}
			Connections.getInstance().unlock(conn);
		}

		return mapInfo;
	}

	/**
	 * Fills four series from each row, but only the two MB rate series get a graph type,
	 * connection and title and are put in the returned map.
	 */
	public HashMap<String, DashboardSummaryInfo> getNetworkInformation() {
		HashMap<String, DashboardSummaryInfo> mapInfo = new HashMap<String, DashboardSummaryInfo>();
		Connections.getInstance().lock(conn);
		Statement stmt = null;
		try {
			DashboardSummaryInfo txMB = new DashboardSummaryInfo();
			DashboardSummaryInfo rxMB = new DashboardSummaryInfo();
			DashboardSummaryInfo txPack = new DashboardSummaryInfo();
			DashboardSummaryInfo rxPack = new DashboardSummaryInfo();
			stmt = conn.createStatement();
			ResultSet rs = stmt.executeQuery(NETWORK_QUERY);

			while (rs.next()) {

				txMB.addInformation(rs.getInt("ELEMENTID"), rs.getDouble("TX_MB_RATE"),
						rs.getTimestamp("COLLECTED_AT"));
				rxMB.addInformation(rs.getInt("ELEMENTID"), rs.getDouble("RX_MB_RATE"),
						rs.getTimestamp("COLLECTED_AT"));
				txPack.addInformation(rs.getInt("ELEMENTID"), rs.getDouble("TX_PACKET_RATE"),
						rs.getTimestamp("COLLECTED_AT"));
				rxPack.addInformation(rs.getInt("ELEMENTID"), rs.getDouble("RX_PACKET_RATE"),
						rs.getTimestamp("COLLECTED_AT"));
			}
			txMB.calculateInformation();
			rxMB.calculateInformation();
			txPack.calculateInformation();
			rxPack.calculateInformation();
			txMB.setGraphType(PerformanceConstants.PerformanceChartTypes.TRANSMISSION_RATE_CHART);
			rxMB.setGraphType(PerformanceConstants.PerformanceChartTypes.RECEPTION_RATE_CHART);
			rxMB.setConnection(conn);
			txMB.setConnection(conn);
			rxMB.setTitle(Messages.getString("TimestenGrid.received")); //$NON-NLS-1$
			txMB.setTitle(Messages.getString("TimestenGrid.sent")); //$NON-NLS-1$
			mapInfo.put(SummaryDataProvider.TX_MB_RATE, txMB);
			mapInfo.put(SummaryDataProvider.RX_MB_RATE, rxMB);

		} catch (SQLException e) {
			logger.log(Level.SEVERE, "Cannot get network information",e);//$NON-NLS-1$
			return mapInfo;
		} finally {
			if (stmt != null) {
				try {
					stmt.close();
				} catch (SQLException e) {

				}
			}
			Connections.getInstance().unlock(conn);
		}

		return mapInfo;

	}

	/**
	 * Splits each disk row by TT_FILE_TYPE into checkpoint and transaction log series: type 3 rows
	 * go into both and rows of any other type are skipped. PERCENT_USED is read with getInt, so
	 * the value is already a whole number before it is widened to double.
	 */
	public HashMap<String, DashboardSummaryInfo> getUsedDiskInfo() {
		Statement stmt = null;
		HashMap<String, DashboardSummaryInfo> mapInfo = new HashMap<String, DashboardSummaryInfo>();
		Connections.getInstance().lock(conn);
		try {
			stmt = conn.createStatement();
			ResultSet rs = stmt.executeQuery(AVAIL_DISK_QUERY);

			DashboardSummaryInfo summaryInfoTransactLog = new DashboardSummaryInfo();
			DashboardSummaryInfo summaryInfoCheckpoint = new DashboardSummaryInfo();
			while (rs.next()) {
				int ttfiletype = rs.getInt("TT_FILE_TYPE");
				int elementid = rs.getInt("ELEMENTID");
				double percent_used = rs.getInt("PERCENT_USED");
				Timestamp timestamp = rs.getTimestamp("COLLECTED_AT");
				switch (ttfiletype) {
				case TTSTATS_CHECKPOINT:
					summaryInfoCheckpoint.addInformation(elementid, percent_used, timestamp);
					break;
				case TTSTATS_TXN_LOG:
					summaryInfoTransactLog.addInformation(elementid, percent_used, timestamp);
					break;
				case TTSTATS_CKPT_TXN_LOG:
					summaryInfoCheckpoint.addInformation(elementid, percent_used, timestamp);
					summaryInfoTransactLog.addInformation(elementid, percent_used, timestamp);
					break;
				default:

					break;
				}
			}

			summaryInfoTransactLog.calculateInformation();
			summaryInfoCheckpoint.calculateInformation();
			summaryInfoTransactLog.setGraphType(PerformanceConstants.PerformanceChartTypes.TRANSACCION_LOG_CHART);
			summaryInfoCheckpoint.setGraphType(PerformanceConstants.PerformanceChartTypes.CHECK_POINT_CHART);
			summaryInfoTransactLog.setConnection(conn);
			summaryInfoCheckpoint.setConnection(conn);
			mapInfo.put(DISK_CHECKPOINT, summaryInfoCheckpoint);
			mapInfo.put(DISK_TXN_LOG, summaryInfoTransactLog);

			return mapInfo;
		} catch (SQLException e) {
			logger.log(Level.SEVERE, "Cannot get disk information",e);//$NON-NLS-1$
			return mapInfo;
		} finally {
			if (stmt != null) {
				try {
					stmt.close();
				} catch (SQLException e) {
				}
			}
			Connections.getInstance().unlock(conn);
		}

	}
	
	/**
	 * Reads the same disk query as getUsedDiskInfo but returns only the transaction log series,
	 * without setting a graph type or connection on it.
	 */
	public DashboardSummaryInfo getTransactionLogInfo() {
		Statement stmt = null;
		DashboardSummaryInfo summaryInfo = new DashboardSummaryInfo();
		Connections.getInstance().lock(conn);
		try {
			stmt = conn.createStatement();
			ResultSet rs = stmt.executeQuery(AVAIL_DISK_QUERY);
			
			while (rs.next()) {
				// The disk query returns rows of every file type, so only rows that cover
				// transaction log files are kept.
				int ttfiletype = rs.getInt("TT_FILE_TYPE");
				if (ttfiletype == TTSTATS_TXN_LOG || ttfiletype == TTSTATS_CKPT_TXN_LOG) {
					summaryInfo.addInformation(rs.getInt("elementid"), rs.getDouble("percent_used"), rs.getTimestamp("COLLECTED_AT"));
				}
			}

			summaryInfo.calculateInformation();
			return summaryInfo;
		} catch (SQLException e) {
			logger.log(Level.SEVERE, "Cannot get transaction log information",e);//$NON-NLS-1$
			return summaryInfo;
		} finally {
			if (stmt != null) {
				try {
					stmt.close();
				} catch (SQLException e) {
				}
			}
			Connections.getInstance().unlock(conn);
		}
	}

	/**
	 * Each alert row becomes one AlertBean added to the observable list in query order; on failure
	 * the beans added so far are returned.
	 */
	public ObservableList<AlertBean> getAlertInformation() {
		ObservableList<AlertBean> alerts = FXCollections.observableArrayList();
		Statement stmt = null;
		Connections.getInstance().lock(conn);
		try {
			ArrayList<AlertBean> alertBeans = new ArrayList<AlertBean>();
			stmt = conn.createStatement();
			ResultSet rs = stmt.executeQuery(ALERTS_QUERY);
			while (rs.next()) {
				AlertBean bean = new AlertBean();
				bean.setFirstNoticed(rs.getTimestamp("FIRST_NOTICED"));
				bean.setProblem(rs.getString("PROBLEM"));
				bean.setSuggestion(rs.getString("SUGGESTION"));
				bean.setOccurences(rs.getLong("OCCURRENCES"));
				bean.setLastNoticed(rs.getTimestamp("LAST_NOTICED"));
				alerts.add(bean);
			}

		} catch (SQLException e) {
			logger.log(Level.SEVERE, "Cannot get alerts information",e);//$NON-NLS-1$
			return alerts;
		} finally {
			if (stmt != null) {
				try {
					stmt.close();
				} catch (SQLException e) {
				}
			}
			Connections.getInstance().unlock(conn);
		}
		return alerts;
	}

	/**
	 * orderBy is pasted into the SQL text unchanged, so it must be a valid ORDER BY expression for
	 * gv$sql_cmd_cache, such as one of the three ORDER_BY constants.
	 */
	public ObservableList<TopSQLCmdBean> getTopSQLCmds(String orderBy) {

		ObservableList<TopSQLCmdBean> alerts = FXCollections.observableArrayList();
		Statement stmt = null;
		Connections.getInstance().lock(conn);
		try {
			stmt = conn.createStatement();
			ResultSet rs = stmt.executeQuery(TOP_SQL_CMDS.replace(":ORDERCLAUSE:", orderBy));
			while (rs.next()) {
				TopSQLCmdBean bean = new TopSQLCmdBean();
				bean.setElementId(rs.getInt("ELEMENTID"));
				bean.setOwner(rs.getString("OWNER"));
				bean.setQuery(rs.getString("QUERYTEXT"));
				bean.setSqlCmdId(rs.getLong("SQLCMDID"));
				bean.setExecutions(rs.getInt("executions"));
				bean.setPrepares(rs.getInt("prepares"));
				bean.setReprepares(rs.getInt("reprepares"));
				bean.setStartTime(rs.getTimestamp("starttime"));
				bean.setLastExecutionTime(rs.getDouble("lastexecutetime"));
				bean.setMaxExecutionTime(rs.getDouble("maxexecutetime"));
				alerts.add(bean);
			}

		} catch (SQLException e) {
			logger.log(Level.SEVERE, "Cannot get TOPSQL  information",e);//$NON-NLS-1$
			return alerts;
		} finally {
			if (stmt != null) {
				try {
					stmt.close();
				} catch (SQLException e) {
				}
			}
			Connections.getInstance().unlock(conn);
		}
		return alerts;

	}

	/**
	 * Returns the host address in slot 0 and the instance name in slot 1 for one grid position;
	 * either is null when no topology row had that key. Both indexes must be below the matching
	 * counts, and the topology must have loaded.
	 */
	public String[] getElement(int intDate, int intReplica) {
		String key = "[" + dataSpaceArr[intDate] + "][" + replicaSetArr[intReplica] + "]";
		String[] r = new String[2];
		r[0] = this.hostnameInfo.get(key);
		r[1] = this.instancenameInfo.get(key);
		return r;
	}

	private static final String ELEMENTS_QUERY = "SELECT DISTINCT(ELEMENTID) from GV$DISTRIBUTION_CURRENT order by ELEMENTID;";

	/**
	 * This method retrieve from the @link{GV$DISTRIBUTION_CURRENT} a list of
	 * the hosts and instance names of the elements that belong to the grid
	 * topology
	 */
	private void calculateTopology() {
		// Rebuilds the maps and instance set from scratch on every call. The arrays are replaced
		// only after the whole result set has been read, so if the query fails the maps are left
		// empty while the arrays keep what they held before, or stay null on the first call.
		Statement stmt = null;
		this.hostnameInfo = new HashMap<String, String>();
		this.instancenameInfo = new HashMap<String, String>();
		this.elementIDInfo = new HashMap<String, Integer>();
		this.instancesNames = new TreeSet<String>();
		Connections.getInstance().lock(conn);

		try {
			stmt = conn.createStatement();
			ResultSet rs = stmt.executeQuery(TOPOLOGY_QUERY);

			TreeSet<Integer> replicaTmp = new TreeSet<Integer>();
			TreeSet<Integer> dataspaceTmp = new TreeSet<Integer>();

			while (rs.next()) {
				// MAPPEDELEMENTID is the id stored for the position; getGridStatus later looks
				// that same number up among the STATEELEMENTID values.
				int elementID = rs.getInt("MAPPEDELEMENTID");

				int dataSpace = rs.getInt("DATASPACE");
				int replicaSet = rs.getInt("REPSET");

				dataspaceTmp.add(dataSpace);
				replicaTmp.add(replicaSet);

				String key = "[" + dataSpace + "][" + replicaSet + "]";
				String iName = rs.getString("INSTANCENAME");
				String host = rs.getString("HOSTEXTERNALADDRESS");
				this.instancesNames.add(rs.getString("INSTANCENAME"));
				this.instancenameInfo.put(key, iName);
				this.hostnameInfo.put(key, host);
				this.elementIDInfo.put(key, elementID);
			}

			// TreeSet iteration is ascending, so repsets 3, 1, 2 end up as {"1", "2", "3"}, and
			// array position i is the i-th smallest value.
			this.replicaSetArr = new String[replicaTmp.size()];
			int index = 0;
			for (Integer s : replicaTmp) {
				this.replicaSetArr[index] = Integer.toString(s);
				index++;
			}

			this.dataSpaceArr = new String[dataspaceTmp.size()];
			index = 0;
			for (Integer s : dataspaceTmp) {
				this.dataSpaceArr[index] = Integer.toString(s);
				index++;
			}

		} catch (SQLException e) {
			logger.log(Level.SEVERE, "Cannot get topology  information",e);//$NON-NLS-1$
		} finally {
			if (stmt != null) {
				try {
					stmt.close();
				} catch (SQLException e) {
				}
			}
			Connections.getInstance().unlock(conn);
		}

	}

	/**
	 * Counts grid positions rather than rows found: 3 replica sets and 2 dataspaces give 6, even
	 * if some positions have no mapped element.
	 */
	public int getElementCount() {
		return this.getReplicaSetCount() * this.getDataSpaceGroupCount();
	}

	

	/**
	 * Rebuilds the topology arrays and maps from the grid; other methods read the new state only
	 * after this returns.
	 */
	public void refreshStaticInfo() {

		calculateTopology();
		
	}

	
	public Connection getConnection() {
		return conn;
	}

	/**
	 * The result is null when no element is mapped to that dataspace and replica set.
	 * getGridStatus counts such a gap in the topology as an element that is not active.
	 */
	public Integer getElementId(int intDate, int intReplica) {
		String key = "[" + dataSpaceArr[intDate] + "][" + replicaSetArr[intReplica] + "]";
		return this.elementIDInfo.get(key);
	}

	/**
	 * This method register the undocumented calls we want to use to be able to get PLSQL index tables
	 * 
 	 * @param target
 	 */
    private void discoverCustomMethods(Object target) {
    	// Each handle is looked up only while its field is null, so once found it is reused. A
    	// failed lookup is logged and that field stays null.
    	try {
    		if (registerIndexTableOutParameterMethod == null) {
    			
    			registerIndexTableOutParameterMethod = target.getClass().getMethod(
    					"registerIndexTableOutParameter",
    					new Class[] {int.class, int.class, int.class, int.class });
    		}
    		
    		if (getPlsqlIndexTableMethod == null) {
    			getPlsqlIndexTableMethod = target.getClass().getMethod(
    					"getPlsqlIndexTable",
    					new Class[] {int.class });
    		}
    	} catch (Exception e) {
    		logger.log(Level.SEVERE, "Exception during method discovery", e);//$NON-NLS-1$
    	}
    }

	 /**
	  * Reloads the topology only when the dataspace array is still null, then reads the state of
	  * every element and checks each replica set across all dataspaces. With 2 dataspaces, a
	  * replica set with one inactive element yields ALERT_STATUS, and one with both elements
	  * inactive yields MAJOR_ISSUE_STATUS.
	  */
	 public int getGridStatus(){
	        if (dataSpaceArr == null) {
	            this.calculateTopology();
	        }
	        Connections.getInstance().lock(conn);
	        HashMap<Integer,String> thstate = new HashMap<Integer, String>();
	        // The statement is closed by try-with-resources; the connection lock is released
	        // separately in finally.
	        try(Statement stmt = conn.createStatement();){
	            
	            ResultSet rs = stmt.executeQuery(GRID_STATE);
	            
	            while(rs.next()){
	                int id = rs.getInt("STATEELEMENTID");
	                String state = rs.getString("STATE");
	                // Lowercased so the later comparison with "active" does not depend on the case
	                // the view returns.
	                thstate.put(id, state.toLowerCase());
	            }
	            
	        }catch(SQLException e){
	            logger.log(Level.SEVERE, "Exception getting database state", e);//$NON-NLS-1$
	        }
	        finally{
	            Connections.getInstance().unlock(conn);
	        }
	        int alertRepset = 0;
	        // The outer loop runs over replica sets and the inner over dataspaces, which is why
	        // getElementId is called with the dataspace index j first.
	        for(int i=0;i < this.getReplicaSetCount();i++){
	            int count = 0;
	            for(int j=0; j < this.getDataSpaceGroupCount(); j++){
	                Integer elementId = this.getElementId(j, i);
	                // A position with no mapped element, or an element with no state row, counts
	                // as not active; after a failed state query the map is empty, so every
	                // position counts.
	                String state = elementId == null ? null : thstate.get(elementId.intValue());
	                if(state == null || !state.equals("active")){
	                    count++;
	                }
	                
	            }
	            
	            // A replica set with every element inactive returns MAJOR_ISSUE_STATUS at once,
	            // skipping the remaining sets; the count > 0 test keeps a grid with zero
	            // dataspaces from matching.
	            if(count > 0 && count == this.getDataSpaceGroupCount()){
	                return MAJOR_ISSUE_STATUS;
	            }

	            if(count > 0){
	                alertRepset++;
	            }
	        }
	        
	        // Any replica set with at least one inactive element, but not all of them, makes the
	        // result ALERT_STATUS; otherwise it is CLEAN_STATUS.
	        if(alertRepset > 0){
	            return ALERT_STATUS;
	        }else{
	            return CLEAN_STATUS;
	        }
	    }

}
