package oracle.dbtools.worksheet.commands.sqltuningadvisor;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;

import javax.swing.JFrame;

public class SqlTuningAdvisor {
	// SQL Tuning Advisor is the "control center" - it calls other objects to do any
	// work. Also keeps top level information like user input, and results

	// Constructor
	public SqlTuningAdvisor() {
		initialize();
	}

	public void initialize() {
		m_sqlTuningCommon = new SqlTuningCommon(this);
		m_sqlTuningTask = new SqlTuningTask(this);
		m_sqlTuningReport = new SqlTuningReport(this);
		m_sqlTuningImplement = new SqlTuningImplement(this);
	}

	// We need to:
	// 1: take the the input from the user
	// 2: check and see if there are bind variables
	// 3: set the connection and the owner name on the top level
	// 4: if an SQL Sets
	// 	  - load it into SQL Sets (Create and Load)
	// 5: resolve the SQL Name
	// 6: create a SQL Tuning Task
	// 7: run SQL Tuning Task
	// 8: check for task completion
	// 9: run ALL reports
	// 10: run ALL scripts
	public boolean startSqlTuningAdvisor(Connection conn, String[] scripts, String owner) throws SQLException {

		// One script is tuned on its own. Several scripts go through a SQL tuning set, and their
		// bind variables are rewritten in the caller's array. An empty array sets neither mode.
		if (scripts.length == 1) {
			m_sqlTuningCommon.setSqlSetsCreation(false);
			m_sqlTuningCommon.checkForBindVariables(scripts[0]);
		}
		else
			if (scripts.length > 1) {
				m_sqlTuningCommon.setSqlSetsCreation(true);
				for (int i = 0; i < scripts.length; i++)
					scripts[i] = m_sqlTuningCommon.checkAndSetBindVariables(scripts[i]);
			}

		m_sqlTuningCommon.setConnection(conn);

		// The owner must be set before the name resolvers run, because the generated task and set
		// names depend on it.
		if (!m_sqlTuningCommon.getSqlSetsCreation()) {
			m_sqlTuningCommon.setSelectedSingleSQLScript(scripts[0]);
			m_sqlTuningCommon.setOwnerName(owner);
			m_sqlTuningCommon.sqlTuningNameResolver(m_sqlTuningTask.getAllTuningTaskNames());
			m_sqlTuningTask.createSqlTuningTask();
			m_sqlTuningTask.executeSQLTuningTask();
			// Reports are read only after the task is seen as complete.
			m_sqlTuningTask.checkForTaskCompletion();
			m_sqlTuningReport.getClobObject();
			m_sqlTuningReport.getAllSqlTuningReport();
			runAllSQLScriptTask();
		}
		else {
			m_sqlTuningCommon.setSelectedSQLScriptsForSqlSets(scripts);
			// The scripts are run first so their statements exist. The set is then created and
			// loaded before a task can be built over it.
			m_sqlTuningTask.executeSQLSqlScriptsForSqlId();
			m_sqlTuningCommon.setOwnerName(owner);
			m_sqlTuningCommon.sqlSetNameResolver(m_sqlTuningTask.getAllSqlSetNames());
			m_sqlTuningTask.createSQLTuningSet();
			m_sqlTuningTask.loadSQLTuningSet();
			m_sqlTuningCommon.sqlTuningNameResolver(m_sqlTuningTask.getAllTuningTaskNames());
			m_sqlTuningTask.createSqlSetTuningTask();
			m_sqlTuningTask.executeSQLTuningTask();
			m_sqlTuningTask.checkForTaskCompletion();
			m_sqlTuningReport.getClobObject();
			m_sqlTuningReport.getAllSqlTuningReport();
			runAllSQLScriptTask();
		}

		return true;
	}

	// Set up a temporary connection
	public Connection	setupTempConnection() throws SQLException	{
		String driver = "jdbc:oracle:thin:@"; // type4 driver alternative
		String hostname = "localhost";
		int port = 1521;
		String sid = "orcl";
		String host = "";

		host = driver + hostname + ":" + port + ":" + sid;

		String userid = "XWEEK";
		String passwd = "PASSWORD_PLACEHOLDER";

		return (DriverManager.getConnection(host, userid, passwd));
	}

	// Run all the SQL Script Tasks
	public void	runAllSQLScriptTask()	{
		setSqlTuningAdvisorAllSqlScripts(m_sqlTuningImplement.getAllSqlTuningImplementScript());
		setSqlTuningAdvisorIndexesSqlScript(m_sqlTuningImplement.getSqlTuningImplementScript("INDEXES"));
		setSqlTuningAdvisorStatisticsSqlScript(m_sqlTuningImplement.getSqlTuningImplementScript("STATISTICS"));
		setSqlTuningAdvisorProfilesSqlScript(m_sqlTuningImplement.getSqlTuningImplementScript("PROFILES"));
		// No Restructure SQL script is generated
		setSqlTuningAdvisorRestructureSqlScript(null);
	}

	public SqlTuningCommon	getSqlTuningCommon(){return m_sqlTuningCommon;}
	public SqlTuningTask		getSqlTuningTask(){return m_sqlTuningTask;}
	public SqlTuningReport	getSqlTuningReport(){return m_sqlTuningReport;}
	public SqlTuningImplement	getSqlTuningImplement(){return m_sqlTuningImplement;}

	// HashTable to Array Conversion
	public String[][]	convertHashtableToString(Hashtable<Integer, String[]> ht){
		if (ht == null)
			return null;

		// Each value gives only its first three entries, and each must hold at least three. Rows
		// follow the table's iteration order, not the order of the integer keys.
		String[][]	retData = new String[ht.size()][3];

		Set<?>	set = ht.keySet();

		int	i = 0;

		for (Iterator<?> it=set.iterator(); it.hasNext();) {
			Integer idx = (Integer) it.next();

			String[] data = ht.get(idx);

			retData[i][0] = data[0];

			retData[i][1] = data[1];

			retData[i][2] = data[2];

			i++;
		}

		return retData;
	}

	// Getters / Setters
	public Hashtable<Integer, String[]>	getSqlTuningAdvisorIndexesReport(){return m_IndexesReport;}
	public String[][] getSqlTuningAdvisorIndexesReportArray(){return convertHashtableToString(m_IndexesReport);}
	public void	setSqlTuningAdvisorIndexesReport(Hashtable<Integer, String[]> m){m_IndexesReport = m;}

	public Hashtable<Integer, String[]>	getSqlTuningAdvisorStatisticsReport(){return m_StatisticsReport;}
	public String[][]	getSqlTuningAdvisorStatisticsReportArray(){return convertHashtableToString(m_StatisticsReport);}
	public void		setSqlTuningAdvisorStatisticsReport(Hashtable<Integer, String[]> m){m_StatisticsReport = m;}

	public Hashtable<Integer, String[]>	getSqlTuningAdvisorProfilesReport(){return m_ProfilesReport;}

	// Important, this is where we "clean up" the records to be diplayed by
	// making rows that are duplicated disappear.
	public String[][]	getSqlTuningAdvisorProfilesReportArray() {
		String[][] data = convertHashtableToString(m_ProfilesReport);
		Hashtable<Integer, String[]> ht = new Hashtable<Integer, String[]>();
		int rowCount = data.length;

		String[] row = new String[3];

		// An empty profiles report returns null, not an empty array.
		if (rowCount == 0)
			return null;

		row[0] = data[0][0];

		row[1] = data[0][1];

		row[2] = data[0][2];

		ht.put(new Integer(0), row);

		if (rowCount > 1) {
			for (int i = 1; i < rowCount; i++) {
				row = new String[3];
				boolean duplicate = false;
				for (int j = 0; j < i; j++) {

					// Row i is dropped if an earlier row matches it in all three columns. Kept
					// rows keep their original index as the key. For example, rows A,B,C and
					// A,X,Y are both kept.
					if (data[j][0].equals(data[i][0]) && data[j][1].equals(data[i][1])
							&& data[j][2].equals(data[i][2]))
						duplicate = true;
				}
				if (!duplicate) {

					row[0] = data[i][0];

					row[1] = data[i][1];

					row[2] = data[i][2];

					ht.put(new Integer(i), row);
				}
			}
		}
		
		return convertHashtableToString(ht);
	}

	public void setSqlTuningAdvisorProfilesReport(Hashtable<Integer, String[]> m){m_ProfilesReport = m;}
	public Hashtable<Integer, String[]>	getSqlTuningAdvisorRestructuresSQLReport(){return m_RestructureSQLReport;}
	public String[][]	getSqlTuningAdvisorRestructuresSQLReportArray(){return	convertHashtableToString(m_RestructureSQLReport);}
	public void	setSqlTuningAdvisorRestructuresSQLReport(Hashtable<Integer, String[]> m){m_RestructureSQLReport = m;}

	// Report strings
	public String	getStatisticsReport(){return m_sqlTuningReport.printSqlTuningAdvisorStatisticsReport();}
	public String	getIndexesReport(){return m_sqlTuningReport.printSqlTuningAdvisorIndexesReport();}
	public String	getSQLProfilesReport(){	return m_sqlTuningReport.printSqlTuningAdvisorProfilesReport();}
	public String	getRestructureSQLReport(){return m_sqlTuningReport.printSqlTuningAdvisorRestructuresSQLReport();}
	public String	getDetailedReport(){return m_sqlTuningReport.getAllSummaryReport();}

	// This is the All the Reports table
	public String[][]	getAllTableReport(){
		String[][]	indexesReport = getSqlTuningAdvisorIndexesReportArray();
		String[][]	statisticsReport = getSqlTuningAdvisorStatisticsReportArray();
		String[][]	profilesReport = getSqlTuningAdvisorProfilesReportArray();
		String[][]	restructuresSQLReport = getSqlTuningAdvisorRestructuresSQLReportArray();

		int	allReportCount = 0;
		int	count = 0;

		if (indexesReport != null)
			allReportCount = indexesReport.length;

		if (statisticsReport != null)
			allReportCount += statisticsReport.length;

		if (profilesReport != null)
			allReportCount += profilesReport.length;

		if (restructuresSQLReport != null)
			allReportCount += restructuresSQLReport.length;

		// The sections are joined in this order: indexes, statistics, profiles, restructure. Null
		// sections are skipped, so 2, 1, null and 0 rows give 3 rows.
		String[][]	data = new String[allReportCount][3];

		if (indexesReport != null) {
			for (int i = 0; i < indexesReport.length; i++)
				for (int j = 0; j < indexesReport[i].length; j++)
					data[i][j] = indexesReport[i][j];

			// The indexes fill rows from 0, so the running count begins after them.
			count = indexesReport.length;
		}

		if (statisticsReport != null) {
			for (int i = 0; i < statisticsReport.length; i++) {
				for (int j = 0; j < statisticsReport[i].length; j++)
					data[count][j] = statisticsReport[i][j];
			count++;
			}
		}

		if (profilesReport != null) {
			for (int i = 0; i < profilesReport.length; i++) {
				for (int j = 0; j < profilesReport[i].length; j++)
					data[count][j] = profilesReport[i][j];
			count++;
			}
		}

		if (restructuresSQLReport != null) {
			for (int i = 0; i < restructuresSQLReport.length; i++) {
				for (int j = 0; j < restructuresSQLReport[i].length; j++)
					data[count][j] = restructuresSQLReport[i][j];
			count++;
			}
		}

		return data;
	}

	// These handle the generated scripts
	public void	setSqlTuningAdvisorIndexesSqlScript(ArrayList<String>	m){m_IndexesSqlScript = m;}
	public ArrayList<String>	getSqlTuningAdvisorIndexesSqlScript(){return	m_IndexesSqlScript;}

	public void	setSqlTuningAdvisorStatisticsSqlScript(ArrayList<String>	m){m_StatisticsSqlScript = m;}
	public ArrayList<String>	getSqlTuningAdvisorStatisticsSqlScript(){return	m_StatisticsSqlScript;}

	public void	setSqlTuningAdvisorProfilesSqlScript(ArrayList<String>	m){	m_ProfilesSqlScript = m;}
	public ArrayList<String>	getSqlTuningAdvisorProfilesSqlScript(){return	m_ProfilesSqlScript;}

	public void	setSqlTuningAdvisorRestructureSqlScript(ArrayList<String>	m){	m_RestructureSqlScript = m;	}
	public ArrayList<String>	getSqlTuningAdvisorRestructureSqlScript(){return m_RestructureSqlScript;}

	public void	setSqlTuningAdvisorAllSqlScripts(ArrayList<String>	m){m_AllSqlScript = m;}
	public ArrayList<String>	getSqlTuningAdvisorAllSqlScripts(){return	m_AllSqlScript;}

	// Test UI empty code
	public static void	main(String[] args) throws Exception{
		JFrame frame = new JFrame("SQL Tuning Advisor");
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.pack();
		frame.setVisible(true);
	}

	// Results are stored in Hashtables - except the SQL Scripts, which are
	// kept in ArrayLists.
	private SqlTuningCommon	m_sqlTuningCommon = null;
	private SqlTuningTask	m_sqlTuningTask = null;
	private SqlTuningReport	m_sqlTuningReport = null;
	private SqlTuningImplement	m_sqlTuningImplement = null;

	// Report containers
	private Hashtable<Integer, String[]>	m_IndexesReport = new Hashtable<Integer, String[]>();
	private	Hashtable<Integer, String[]>	m_StatisticsReport = new Hashtable<Integer, String[]>();
	private	Hashtable<Integer, String[]>	m_ProfilesReport = new Hashtable<Integer, String[]>();
	private	Hashtable<Integer, String[]>	m_RestructureSQLReport = new Hashtable<Integer, String[]>();

	// The ArrayList contains the actual scripts that are generated
	private ArrayList<String>	m_IndexesSqlScript = null;
	private ArrayList<String>	m_StatisticsSqlScript = null;
	private ArrayList<String>	m_ProfilesSqlScript = null;
	private ArrayList<String>	m_RestructureSqlScript = null;
	private ArrayList<String>	m_AllSqlScript = null;
}
