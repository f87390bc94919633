package oracle.dbtools.worksheet.commands.sqltuningadvisor;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.ExceptionHandler;
import oracle.jdbc.OracleCallableStatement;
import oracle.jdbc.OracleTypes;
import oracle.sql.CLOB;
import oracle.sql.OPAQUE;
import oracle.xdb.XMLType;

public class SqlTuningReport {

	/**
	 * Class Constructor
	 * 
	 * @param stAdvisor
	 *            SqlTuningAdvisor object
	 */
	public SqlTuningReport(SqlTuningAdvisor stAdvisor) {
		// The advisor is stored first because the common settings are read from it on the next
		// line. stAdvisor must not be null.
		setSqlTuningAdvisor(stAdvisor);
		setSqlTuningCommon(stAdvisor.getSqlTuningCommon());
	}

	/**
	 * The Package can generate an entire report in one CLOB. Get this complete
	 * report.
	 */
	public void getClobObject() {
		// The task name binds to parameter 2 and the CLOB result comes back in parameter 1. The
		// query behind "allReportSTT_sql" must use that order.
		String queryStr = m_STCommon
		    .getQuery(m_STCommon.getConnection(), m_STCommon.getQueryKey("allReportSTT_sql"));
		OracleCallableStatement cstmt = null;
		String summaryReport = null;

		// Nothing runs if the connection lock is not granted. summaryReport then stays null, and
		// the parse below is skipped.
		if (Connections.getInstance().lock(m_STCommon.getConnection())) {
			try {
				cstmt = (OracleCallableStatement)m_STCommon.getConnection()
				    .prepareCall(queryStr);
				cstmt.setString(2, m_STCommon.getSQLTuningTaskName());
				cstmt.registerOutParameter(1, Types.CLOB);
				cstmt.execute();

				// the CLOB object itself comes back instead of string
				CLOB cObject = cstmt.getCLOB(1);
				// getSubString is 1-based, so (1, length) reads the whole CLOB. The cast to int
				// limits the report to Integer.MAX_VALUE characters.
				summaryReport = cObject.getSubString(1, (int)cObject.length());
				cstmt.close();

			} catch (SQLException sqe) {
				ExceptionHandler.handleException(sqe);
			} finally {
				// The finally block closes the statement and releases the lock whether or not
				// execute threw. Closing a statement twice after a normal run has no effect in
				// JDBC.
				if (cstmt != null) {
					try {
						cstmt.close();
					} catch (Exception ignored) {
						ExceptionHandler.handleException(ignored);
					}
				}

				// The unlock pairs with the successful lock above. It must run on every path, or
				// the connection stays locked for other users.
				Connections.getInstance().unlock(m_STCommon.getConnection());
			}
		}

		// The branch below picks which parser reads this text. Both parsers read it back through
		// getAllSummaryReport, so it must be stored first.
		setAllSummaryReport(summaryReport);
		if (summaryReport == null) {
			return;
		}
		if (!m_STCommon.getSqlSetsCreation()) {
			// if not SQL Sets creation
			parseAllSummaryReport();
		} else {
			parseAllSqlSetSummaryReport();
		}
	}

	/**
	 * Fetches the task report as an XMLType through an out parameter and hands its text to the XML
	 * parser.
	 */
	public void getXMLBasedReport() {
		String queryStr = m_STCommon
		    .getQuery(m_STCommon.getConnection(), m_STCommon.getQueryKey("report_xml"));

		OracleCallableStatement cstmt = null;
		OPAQUE xmlOpaque = null;
		String xmlReport = null;

		if (Connections.getInstance().lock(m_STCommon.getConnection())) {
			try {
				cstmt = (OracleCallableStatement)m_STCommon.getConnection()
				    .prepareCall(queryStr);
				// Here the order is reversed from getClobObject: the task name binds to parameter
				// 1 and the XMLTYPE output comes back in parameter 2.
				cstmt.setString(1, m_STCommon.getSQLTuningTaskName());
				cstmt.registerOutParameter(2, OracleTypes.OPAQUE, "SYS.XMLTYPE");
				cstmt.execute();

				xmlOpaque = cstmt.getOPAQUE(2);
				xmlReport = XMLType.createXML(xmlOpaque).getStringVal();
				cstmt.close();
			} catch (SQLException sqe) {
				ExceptionHandler.handleException(sqe);
			} finally {
				if (cstmt != null) {
					try {
						cstmt.close();
					} catch (Exception ignored) {
						ExceptionHandler.handleException(ignored);
					}
				}

				Connections.getInstance().unlock(m_STCommon.getConnection());
			}
		}

		setXmlReport(xmlReport);
		// If the lock was refused or the call failed, xmlReport is null and parseXmlFile does
		// nothing.
		parseXmlFile();

	}

	/**
	 * Sorts each result row into the advisor's per-type table by the text of column 1. Rows of any
	 * other finding type are dropped.
	 */
	public void getAllSqlTuningReport() {
		String queryStr = m_STCommon
		    .getQuery(m_STCommon.getConnection(), m_STCommon.getQueryKey("reportSTT_sql"));
		HashMap<String, String> bindparam = new HashMap<String, String>();
		String[] values = new String[3];
		ResultSet rset = null;
		// Each type keeps its own counter starting at 1, so each table's keys run 1, 2, 3 in row
		// order for that type.
		int statistics = 1;
		int profiles = 1;
		int indexes = 1;
		int restructs = 1;

		bindparam.clear();
		bindparam.put("FINDING_TYPE", m_STCommon.getFindingType());
		bindparam.put("SQLTUNINGTASK_NAME", m_STCommon.getSQLTuningTaskName());

		if (Connections.getInstance().lock(m_STCommon.getConnection())) {
			try {
				DBUtil dbUtil = DBUtil.getInstance(m_STCommon.getConnection());
				// With raise-error off, a failed query may return a null result set. The null
				// check below covers that case.
				dbUtil.setRaiseError(false);
				rset = dbUtil.executeQuery(queryStr, bindparam);
				if (rset != null) {
					while (rset.next()) {
						String findingType = rset.getString(1);
						values[0] = rset.getString(2);
						values[1] = rset.getString(3);
						values[2] = rset.getString(4);

						if (findingType.equals("STATISTICS")) {
							// STATS
							m_STAdvisor.getSqlTuningAdvisorStatisticsReport().put(new Integer(statistics),
							    values);
							statistics++;
						} else if (findingType.equals("INDEX")) {
							// INDEX
							m_STAdvisor.getSqlTuningAdvisorIndexesReport().put(new Integer(indexes), values);
							indexes++;
						} else if (findingType.equals("SQL PROFILE")) {
							// PROFILE
							m_STAdvisor.getSqlTuningAdvisorProfilesReport().put(new Integer(profiles), values);
							profiles++;
						} else if (findingType.equals("RESTRUCTURE SQL")) {
							// RESTRUCTURE SQL
							m_STAdvisor.getSqlTuningAdvisorRestructuresSQLReport()
							    .put(new Integer(restructs), values);
							restructs++;
						}

						// A fresh array is needed for each row, because the tables keep a
						// reference to the array they were given. Reusing one array would make
						// every entry show the last row.
						values = new String[3];
					}
				}

			} catch (SQLException sqe) {
				ExceptionHandler.handleException(sqe);
			} finally {
				// The result set is closed before the lock is released.
				DBUtil.closeResultSet(rset);
				Connections.getInstance().unlock(m_STCommon.getConnection());
			}
		}
	}

	/**
	 * Data member accessor method for the data member SqlTuningCommon
	 */
	public SqlTuningCommon getSqlTuningCommon() {
		return (m_STCommon);
	}

	/**
	 * Data member mutator method for the data member SqlTuningCommon
	 */
	public void setSqlTuningCommon(SqlTuningCommon stCommon) {
		this.m_STCommon = stCommon;
	}

	/**
	 * Data member accessor method for the data member SqlTuningAdvisor
	 */
	public SqlTuningAdvisor getSqlTuningAdvisor() {
		return (m_STAdvisor);
	}

	/**
	 * Data member mutator method for the data member SqlTuningAdvisor
	 */
	public void setSqlTuningAdvisor(SqlTuningAdvisor stAdvisor) {
		this.m_STAdvisor = stAdvisor;
	}

	/**
	 * Print all the STT results recommendations on screen
	 */

	public void printAllSQLTuningResult() {
		printSqlTuningAdvisorIndexesReport();
		printSqlTuningAdvisorStatisticsReport();
		printSqlTuningAdvisorProfilesReport();
		printSqlTuningAdvisorRestructuresSQLReport();

	}

	/**
	 * Prints all STT Index recommendations
	 */

	public String printSqlTuningAdvisorIndexesReport() {
		// Iteration over a Hashtable does not follow key order, so entries may print in a
		// different order than they were numbered. Each value must be an array of at least 3
		// elements: findings, recommendations, rationale.
		Hashtable<Integer, String[]> indexesReport = m_STAdvisor.getSqlTuningAdvisorIndexesReport();

		Set<Integer> reportKeys = indexesReport.keySet();
		String indexReport = new String();
		String[] values = null;

		indexReport = "\nIndex Report :\n";

		Iterator<Integer> itr = reportKeys.iterator();
		while (itr.hasNext()) {
			Integer indexOfReport = itr.next();
			values = indexesReport.get(indexOfReport);

			indexReport += "    Findings :\n";
			indexReport += "      " + values[0];
			indexReport += "\n";

			indexReport += "    Recommendations :\n";
			indexReport += "      " + values[1];
			indexReport += "\n";

			indexReport += "    Rationale :\n";
			indexReport += "      " + values[2];
			indexReport += "\n";

			indexReport += "\n";
		}
		return (indexReport);
	}

	/**
	 * Prints all STT Statistics recommendations
	 */

	public String printSqlTuningAdvisorStatisticsReport() {
		// Same layout as the index report. Here keys() is used in place of keySet(), with the same
		// unordered result.
		Hashtable<Integer, String[]> statisticsReport = m_STAdvisor
		    .getSqlTuningAdvisorStatisticsReport();
		String statsReport = new String();
		String[] values = null;

		statsReport = "\nStatistics Report :\n";

		Enumeration<Integer> itr = statisticsReport.keys();
		while (itr.hasMoreElements()) {
			Integer indexOfReport = itr.nextElement();

			values = statisticsReport.get(indexOfReport);
			statsReport += "    Findings :\n";
			statsReport += "      " + values[0];
			statsReport += "\n";

			statsReport += "    Recommendations :\n";
			statsReport += "      " + values[1];
			statsReport += "\n";

			statsReport += "    Rationale :\n";
			statsReport += "      " + values[2];
			statsReport += "\n";

			statsReport += "\n";
		}
		return (statsReport);
	}

	/**
	 * Prints all STT Profile recommendations
	 */

	public String printSqlTuningAdvisorProfilesReport() {
		Hashtable<Integer, String[]> profilesReport = m_STAdvisor.getSqlTuningAdvisorProfilesReport();
		Set<Integer> reportKeys = profilesReport.keySet();
		String profileReport = new String();
		String[] values = null;

		profileReport = "\nSQL Profile Report :\n";

		Iterator<Integer> itr = reportKeys.iterator();
		while (itr.hasNext()) {
			Integer indexOfReport = itr.next();
			values = profilesReport.get(indexOfReport);

			profileReport += "    Findings :\n";
			profileReport += "      " + values[0];
			profileReport += "\n";

			profileReport += "    Recommendations :\n";
			profileReport += "      " + values[1];
			profileReport += "\n";

			profileReport += "    Rationale :\n";
			profileReport += "      " + values[2];
			profileReport += "\n";

			profileReport += "\n";
		}

		return (profileReport);
	}

	/**
	 * Prints all STT Restructures SQL recommendations
	 */

	public String printSqlTuningAdvisorRestructuresSQLReport() {
		Hashtable<Integer, String[]> restructuresSQLReport = m_STAdvisor
		    .getSqlTuningAdvisorRestructuresSQLReport();
		Set<Integer> reportKeys = restructuresSQLReport.keySet();
		String restructSQLReport = new String();
		String[] values = null;

		restructSQLReport = "\nRestructure SQL Report :\n";

		Iterator<Integer> itr = reportKeys.iterator();
		while (itr.hasNext()) {
			Integer indexOfReport = itr.next();
			values = restructuresSQLReport.get(indexOfReport);

			restructSQLReport += "    Findings :\n";
			restructSQLReport += "      " + values[0];
			restructSQLReport += "\n";

			restructSQLReport += "    Recommendations :\n";
			restructSQLReport += "      " + values[1];
			restructSQLReport += "\n";

			restructSQLReport += "    Rationale :\n";
			restructSQLReport += "      " + values[2];
			restructSQLReport += "\n";
			restructSQLReport += "\n";
		}

		return (restructSQLReport);
	}

	/**
	 * Starts the XML file parser for the XMLbased report
	 * 
	 */
	public void parseXmlFile() {
		if (getXmlReport() != null) {
			SQLTuningXmlReport sqlTuningXmlReport = new SQLTuningXmlReport(getXmlReport());
			sqlTuningXmlReport.unmarshallXML();
		}
	}

	public void parseAllSummaryReport() {
		// This expects the summary report to be already set. The StringBuffer is searched by
		// character offset below.
		StringBuffer report = new StringBuffer(getAllSummaryReport());
		Hashtable<Integer, String> startPoints = new Hashtable<Integer, String>();
		HashMap individualReports = new HashMap();

		startPoints = getAllStartPointArray(report);
		individualReports = getAllIndividualDetailedReport(report, startPoints);

		setAllIndividualReports(individualReports);
	}

	/**
	 * Maps the character offset where each section heading starts to the name of that section.
	 * Statistics, index, profile and restructure headings are matched with a leading "- ";
	 * explain-plan headings are matched as they are. If two searches hit the same offset, the
	 * later put replaces the earlier one.
	 */
	private Hashtable<Integer, String> getAllStartPointArray(StringBuffer fileBuffer) {
		ArrayList<Integer> statsArr = new ArrayList<Integer>();
		ArrayList<Integer> indexArr = new ArrayList<Integer>();
		ArrayList<Integer> sqlProfileArr = new ArrayList<Integer>();
		ArrayList<Integer> restructArr = new ArrayList<Integer>();
		ArrayList<Integer> explainArr = new ArrayList<Integer>();
		Hashtable<Integer, String> startPoints = new Hashtable<Integer, String>();

		// find all stats section starting point
		statsArr = getStartPointForReportIdentifier(fileBuffer, "- " + statsStr);
		// put to hashtable
		for (int i = 0; i < statsArr.size(); i++) {
			startPoints.put(statsArr.get(i), statsStr);
		}

		// find all index section starting point
		indexArr = getStartPointForReportIdentifier(fileBuffer, "- " + indexStr);
		for (int i = 0; i < indexArr.size(); i++) {
			startPoints.put(indexArr.get(i), indexStr);
		}

		// find all profile section starting point
		sqlProfileArr = getStartPointForReportIdentifier(fileBuffer, "- " + sqlProfileStr);
		for (int i = 0; i < sqlProfileArr.size(); i++) {
			startPoints.put(sqlProfileArr.get(i), sqlProfileStr);
		}

		// find all restructure section starting point
		restructArr = getStartPointForReportIdentifier(fileBuffer, "- " + restructSqlStr);
		for (int i = 0; i < restructArr.size(); i++) {
			startPoints.put(restructArr.get(i), restructSqlStr);
		}

		// find all explain section starting point
		explainArr = getStartPointForReportIdentifier(fileBuffer, explainPlanStr);
		for (int i = 0; i < explainArr.size(); i++) {
			startPoints.put(explainArr.get(i), explainPlanStr);
		}

		return (startPoints);
	}

	/**
	 * Returns every offset of type in fileBuffer, in rising order. Each search resumes just past
	 * the previous match, so overlapping matches are not counted. Example: for "ab" in "abxab", it
	 * returns 0 and 3. An empty buffer returns an empty list.
	 */
	private ArrayList<Integer> getStartPointForReportIdentifier(StringBuffer fileBuffer, String type) {
		ArrayList<Integer> startPointArr = new ArrayList<Integer>();
		int leng = fileBuffer.length() - 1;
		int start = 0;

		while (start != -1 && start < leng) {
			start = fileBuffer.indexOf(type, start);
			if (start != -1) {
				startPointArr.add(new Integer(start));
				start = start + type.length(); // keep looking for next occurrence
			}
		}

		return (startPointArr);
	}

	/**
	 * Each section runs from its own start to the start of the next section. The last section runs
	 * to one character before the end of the buffer. Sections of the same kind are joined with
	 * "\n", and a kind with no sections maps to null.
	 */
	private HashMap<String, String> getAllIndividualDetailedReport(StringBuffer fileBuffer,
	    Hashtable<Integer, String> startPoints) {
		SortComparator sc = new SortComparator();
		HashMap individualReport = new HashMap();
		String statsReport = null;
		String indexReport = null;
		String profileReport = null;
		String restNReport = null;
		String explainReport = null;
		// The entries come out of the Hashtable in no set order. Sorting puts them in offset
		// order, which the next-start logic depends on.
		Object[] startPtArr = startPoints.entrySet().toArray();

		// sort the section start points
		Arrays.sort(startPtArr, sc);

		// save report section
		for (int i = 0; i < startPtArr.length; i++) {
			String section = ((Map.Entry<Integer, String>)startPtArr[i]).getValue();
			int start = ((Map.Entry<Integer, String>)startPtArr[i]).getKey().intValue();
			int end = 0;

			if (i + 1 < startPtArr.length) {
				end = ((Map.Entry<Integer, String>)startPtArr[i + 1]).getKey().intValue();
			} else {
				end = fileBuffer.length() - 1;
			}

			if (section.equals(statsStr)) {
				if (statsReport == null) {
					// The +2 skips the "- " prefix matched in getAllStartPointArray. The -2 trims
					// the line break before the next heading. Example: start 100 and next start
					// 250 give substring(102, 248).
					statsReport = fileBuffer.substring(start + 2, end - 2); // substract 2 for line feed
				} else {
					statsReport += "\n"; // add line feed at the end
					statsReport += fileBuffer.substring(start + 2, end - 2);
				}
			} else if (section.equals(indexStr)) {
				if (indexReport == null) {
					indexReport = fileBuffer.substring(start + 2, end - 2);
				} else {
					indexReport += "\n"; // add line feed at the end

					indexReport += fileBuffer.substring(start + 2, end - 2);
				}
			} else if (section.equals(sqlProfileStr)) {
				if (profileReport == null) {
					profileReport = fileBuffer.substring(start + 2, end - 2);
				} else {
					profileReport += "\n"; // add line feed at the end

					profileReport += fileBuffer.substring(start + 2, end - 2);
				}
			} else if (section.equals(restructSqlStr)) {
				if (restNReport == null) {
					restNReport = fileBuffer.substring(start + 2, end - 2);
				} else {
					restNReport += "\n"; // add line feed at the end

					restNReport += fileBuffer.substring(start + 2, end - 2);
				}
			} else if (section.equals(explainPlanStr)) {
				if (explainReport == null) {
					// Explain-plan headings have no "- " prefix, so the full range is kept with no
					// trimming.
					explainReport = fileBuffer.substring(start, end);
				} else {
					explainReport += "\n"; // add line feed at the end

					explainReport += fileBuffer.substring(start, end);
				}
			}
		}

		// put the individual report sections into the individual report hashmap
		individualReport.put(statsStr, statsReport);
		individualReport.put(indexStr, indexReport);
		individualReport.put(sqlProfileStr, profileReport);
		individualReport.put(restructSqlStr, restNReport);
		individualReport.put(explainPlanStr, explainReport);

		return (individualReport);
	}

	/**
	 * Call the setter to each of the individual sections. If there is explain plan report, append to the
	 * end of the sql profile and the restructure sql sections
	 * 
	 * 
	 */
	private void setAllIndividualReports(Map<String, String> individualReports) {
		// A section that is null leaves its detailed report field unchanged instead of clearing
		// it.
		String statsReport = individualReports.get(statsStr);
		String indexReport = individualReports.get(indexStr);
		String profileReport = individualReports.get(sqlProfileStr);
		String restNReport = individualReports.get(restructSqlStr);
		String explainReport = individualReports.get(explainPlanStr);

		if (statsReport != null) {
			setStatisticsDetailedReport(statsReport);
		}

		if (indexReport != null) {
			setIndexDetailedReport(indexReport);
		}

		if (profileReport != null) {
			// The explain plan is attached to both the profile and restructure sections, but it is
			// never stored on its own.
			if (explainReport == null) {
				setSqlProfileDetailedReport(profileReport);
			} else {
				setSqlProfileDetailedReport(profileReport + "\n\n" + explainReport);
			}
		}

		if (restNReport != null) {
			if (explainReport == null) {
				setRestructureSqlDetailedReport(restNReport);
			} else {
				setRestructureSqlDetailedReport(restNReport + "\n\n" + explainReport);
			}
		}
	}

	/**
	 * If the Report was on creation of the STS' then there are two types of STT Reports. The 1st part is the
	 * restructure SQL report, if any and then there is another report on each of the script included in those STS.
	 * For this we need to parse the STT report with its newline characters.
	 * 
	 */
	public void parseAllSqlSetSummaryReport() {
		ArrayList<String> reportOnEachSqlSetScript = new ArrayList<String>();
		Hashtable<String, String[]> detailedReport = new Hashtable<String, String[]>();

		// The result is keyed by each section's header text.
		reportOnEachSqlSetScript = getReportOnEachSqlSetScript();
		detailedReport = processEachSqlSetSection(reportOnEachSqlSetScript);
		setDetailedReport(detailedReport);
	}

	/**
	 * Strips the SQLTT report into different SQL Sets Sections. Each Section is identified by the Object ID
	 * 
	 * 
	 */
	public ArrayList<String> getReportOnEachSqlSetScript() {
		// Splits the report at each occurrence of the object-id identifier. When a later
		// identifier exists, the first slice, from offset 0 to the second identifier, is not added
		// because count is 0. The final slice ends at leng, one character before the end of the
		// report.
		ArrayList<String> reportOnEachSqlSets = new ArrayList<String>();
		StringBuffer report = new StringBuffer(getAllSummaryReport());
		int leng = report.length() - 1, start = 0, end = 0;
		int count = 0;
		String identifier = SqlTuningAdvisorArb.getString("REPORT_STRING_OBJECT_ID");
		int ptr = report.indexOf(identifier);

		while (start < leng) {
			// The search starts after the current identifier, so it finds the next one instead of
			// the same one again.
			end = report.indexOf(identifier, start + identifier.length());
			if (end != -1 && count != 0) {
				reportOnEachSqlSets.add(report.substring(start, end));
			}

			if (end == -1) {
				reportOnEachSqlSets.add(report.substring(start, leng));
				// Setting end to leng ends the loop after the last slice has been added.
				end = leng;
			}

			start = end;
			count++;
		}

		Object[] strArr = reportOnEachSqlSets.toArray();
		for (int i = 0; i < strArr.length; i++) {
		}

		return (reportOnEachSqlSets);
	}

	/**
	 * Returns one entry per section: the text before its first findings or explain-plan heading,
	 * mapped to [stats, index, profile, restructure]. Sections with neither heading are skipped.
	 * Two sections with the same key leave only the later one.
	 */
	private Hashtable<String, String[]> processEachSqlSetSection(ArrayList<String> arr) {
		Hashtable<String, String[]> result = new Hashtable<String, String[]>();
		Object[] contentArr = arr.toArray();

		for (int tt = 0; tt < contentArr.length; tt++) {
			String section = (String)contentArr[tt];
			String[] itemArr = new String[4];
			HashMap individualReport = new HashMap();
			String key = null;

			// get the key regardless whether the finding section exists or not
			int j = section.indexOf(findingSectionStr);
			if (j != -1) {
				key = section.substring(0, section.indexOf(findingSectionStr));
			} else {
				j = section.indexOf(explainPlanStr);
				if (j != -1) {
					key = section.substring(0, section.indexOf(explainPlanStr));
				} else {
					continue;
				}
			}

			StringBuffer fileBuffer = new StringBuffer(section);
			Hashtable<Integer, String> startPoints = new Hashtable<Integer, String>();
			HashMap indReport = new HashMap();
			startPoints = getAllStartPointArray(fileBuffer);

			individualReport = getAllIndividualDetailedReport(fileBuffer, startPoints);

			String statsReport = (String)individualReport.get(statsStr);
			String indexReport = (String)individualReport.get(indexStr);
			String profilesReport = (String)individualReport.get(sqlProfileStr);
			String restructSQLReport = (String)individualReport.get(restructSqlStr);
			String explainReport = (String)individualReport.get(explainPlanStr);

			// As in setAllIndividualReports, the explain plan is appended to the profile and
			// restructure parts only.
			if (profilesReport != null && explainReport != null) {
				profilesReport += "\n\n" + explainReport;
			}

			if (restructSQLReport != null && explainReport != null) {
				restructSQLReport += "\n\n" + explainReport;
			}

			itemArr[0] = statsReport;
			itemArr[1] = indexReport;
			itemArr[2] = profilesReport;
			itemArr[3] = restructSQLReport;

			result.put(key, itemArr);
		}

		return (result);
	}

	/**
	 * Given a Hashtable of SQL Sets scripts, hashKey and String[] pairs, assemble the individual report to the
	 * report string.
	 * 
	 * @param contents
	 *            Hashtable of various Reports for sql sets file
	 */
	public void setDetailedReport(Hashtable<String, String[]> contents) {
		// These start as empty strings, so an empty table sets all four reports to "" rather than
		// null. Each non-null part is added under its key as a header line. The order of the keys
		// follows Hashtable enumeration, not the order in the report.
		String statsRepStr = new String("");
		String indexRepStr = new String("");
		String profileRepStr = new String("");
		String RestNRepStr = new String("");
		String tmpStr = null;
		Enumeration<String> enm = contents.keys();
		String[] contentArr = null;

		while (enm.hasMoreElements()) {
			String hashKey = enm.nextElement();
			contentArr = contents.get(hashKey);

			if (contentArr[0] != null) {
				tmpStr = statsRepStr + hashKey + "\n"; // section header
				statsRepStr = tmpStr + contentArr[0] + "\n"; // statistics report
			}

			if (contentArr[1] != null) {
				tmpStr = indexRepStr + hashKey + "\n";
				indexRepStr = tmpStr + contentArr[1] + "\n";
			}

			if (contentArr[2] != null) {
				tmpStr = profileRepStr + hashKey + "\n";
				profileRepStr = tmpStr + contentArr[2] + "\n";
			}

			if (contentArr[3] != null) {
				tmpStr = RestNRepStr + hashKey + "\n";
				RestNRepStr = tmpStr + contentArr[3] + "\n";
			}
		}

		setStatisticsDetailedReport(statsRepStr);
		setIndexDetailedReport(indexRepStr);
		setSqlProfileDetailedReport(profileRepStr);
		setRestructureSqlDetailedReport(RestNRepStr);
	}

	/**
	 * Data member accessor method for the data member allsummaryReport
	 */
	public String getAllSummaryReport() {
		return (m_allsummaryReport);
	}

	/**
	 * Data member mutator method for the data member allsummaryReport
	 * 
	 * @param summaryReport
	 */
	public void setAllSummaryReport(String summaryReport) {
		m_allsummaryReport = summaryReport;
	}

	/**
	 * Data member accessor method for the data member statsDetailedReport
	 */
	public String getStatisticsDetailedReport() {
		return (m_statisticsDetailedReport);
	}

	/**
	 * Data member mutator method for the data member statsDetailedReport
	 * 
	 * @param statsReport
	 */
	public void setStatisticsDetailedReport(String statsReport) {
		m_statisticsDetailedReport = statsReport;
	}

	/**
	 * Data member accessor method for the data member sqlProfileDetailedReport
	 */
	public String getSqlProfileDetailedReport() {
		return (m_sqlProfileDetailedReport);
	}

	/**
	 * Data member mutator method for the data member sqlProfileDetailedReport
	 * 
	 * @param profileReport
	 */
	public void setSqlProfileDetailedReport(String profileReport) {
		m_sqlProfileDetailedReport = profileReport;
	}

	/**
	 * Data member accessor method for the data member indexDetailedReport
	 */
	public String getIndexDetailedReport() {
		return (m_indexDetailedReport);
	}

	/**
	 * Data member mutator method for the data member indexDetailedReport
	 * 
	 * @param indexReport
	 */
	public void setIndexDetailedReport(String indexReport) {
		m_indexDetailedReport = indexReport;
	}

	/**
	 * Data member accessor method for the data member RsDetailedReport
	 */
	public String getRestructureSqlDetailedReport() {
		return (m_restructureSqlDetailedReport);
	}

	/**
	 * Data member mutator method for the data member RsDetailedReport
	 * 
	 * @param RsDetailedReport
	 */
	public void setRestructureSqlDetailedReport(String RsDetailedReport) {
		m_restructureSqlDetailedReport = RsDetailedReport;
	}

	/**
	 * Data member accessor method for the data member xmlReport
	 */
	public String getXmlReport() {
		return (m_xmlReport);
	}

	/**
	 * Data member mutator method for the data member m_xmlReport
	 * 
	 * @param xmlReport
	 */
	public void setXmlReport(String xmlReport) {
		m_xmlReport = xmlReport;
	}

	private SqlTuningCommon m_STCommon = null;
	private SqlTuningAdvisor m_STAdvisor = null;
	private String m_allsummaryReport = null;
	private String m_statisticsDetailedReport = null;
	private String m_sqlProfileDetailedReport = null;
	private String m_indexDetailedReport = null;
	private String m_restructureSqlDetailedReport = null;

	private String m_xmlReport = null;

	/**
	 * These heading strings are read from the resource bundle when the object is built. They must
	 * match the text the database report contains, or no sections are found.
	 */
	private String statsStr = SqlTuningAdvisorArb.getString("REPORT_STRING_STATISTICS");
	private String indexStr = SqlTuningAdvisorArb.getString("REPORT_STRING_INDEXES");
	private String sqlProfileStr = SqlTuningAdvisorArb.getString("REPORT_STRING_SQL_PROFILE");
	private String restructSqlStr = SqlTuningAdvisorArb.getString("REPORT_STRING_RESTRUCTURE_SQL");
	private String explainPlanStr = SqlTuningAdvisorArb.getString("REPORT_STRING_EXPLAIN_PLAN");
	private String findingSectionStr = SqlTuningAdvisorArb
	    .getString("REPORT_STRING_FINDING_SECTION");
}
