package oracle.dbtools.parser.plsql;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.Set;
import java.util.TreeSet;

import oracle.dbtools.parser.Cell;

public class VolumeTest {
	static boolean isSQL = false;
	private static Connection c = null;
	private static String query = null;
	private static ResultSet rs = null;
	private static boolean exhausted = false;
	/**
	 * isSQL chooses the source: SQL statements, one per row, or package-body source, one row per
	 * line. The cursor is advanced once here, so the first read starts on a real row.
	 */
	static
	{
		try
		{
			Class.forName("oracle.jdbc.OracleDriver");
			if (isSQL)
			{
				c = DriverManager.getConnection("jdbc:oracle:thin:@db-host.example:1526:VIS", "<db-user>","<db-password>");
				query = "select sql_text||';' from statements\n"+
						"where sql_id between 0 and 20000\n"+
						"and length(sql_text) between 1000 and 5000\n"+
						"and sql_text not like '%:symbolic_arguments:i_symargs%'\n"+
						"and sql_text not like '%for update of order_number%'\n"+
						"and sql_text not like '%and service_line_id = :B2 for update of unit_effectivity_id%'\n"+
						"order by sql_id";
			}
			else
			{
				c = DriverManager.getConnection("jdbc:oracle:thin:@db-host.example:1552:seed120", "<db-user>","<db-password>");
				query = "select * from dba_source\n" + 
						"where owner = 'APPS'\n" + 
						"and type = 'PACKAGE BODY'\n" + 
						"and name like 'FND%'"+
						"order by name,line";
			}
			rs = c.prepareStatement(query).executeQuery();
			exhausted = !rs.next();
		}
		catch (Exception e)
		{
			throw new RuntimeException("failed to connect to database");
		}
	}

	public static String nextPLSQL() throws Exception
	{
		if (exhausted)
			return null;
		StringBuffer curPkg = new StringBuffer();			
		int i = 0;
		// Collects lines until the next row with line 1 after the first, so that each call returns
		// one whole package body. When the rows run out it returns what it has collected, and
		// null on the call after that.
		while(!(rs.getInt("line") == 1 && i!=0))
		{
			curPkg.append(rs.getString("text"));
			if (!rs.next()) { exhausted = true; break; }
			i++;							
		}
		return curPkg.toString();
	}
	
	public static String nextSQL() throws Exception
	{
		// Reads the current row, then advances, so the row positioned by the static initializer is read first.
		if (exhausted)
			return null;
		String sql = rs.getString(1);
		exhausted = !rs.next();
		return sql;
	}

	public static String next() throws Exception {
		if(isSQL)
			return nextSQL();
		else
			return nextPLSQL();
	}

	public static void main(String[] args) throws Exception {
		
		Set<Integer> failedCases = new TreeSet<Integer>();
		if (isSQL)
		{
		}
		String content = null;
		int caseNumber = 0;
		int parseTime = 0;
		int members = 0;
		// Stops at the first case that parses and whose cell uses none of the rules in
		// failedCases, then prints it. failedCases is never filled, so the first successful parse
		// ends the run. Exceptions whose message contains "Skipped" are passed over.
		while ( (content = next()) != null )
		{
			caseNumber++;
			if (caseNumber%10 == 0)
				{
					System.out.println("============== "+caseNumber+" ==============");
					System.out.println("Cumulative parse time: "+parseTime);
					System.out.println("Cumulative member count: "+members);
				}
			try {
				long timeParsing = System.currentTimeMillis();
				Cell cell = parse(content);
				parseTime+=(System.currentTimeMillis()-timeParsing);
				boolean faulty = false;
				for (int faultyCase:failedCases)
					for (int i = 0; i<cell.size(); i++)
						if (cell.getRule(i) == faultyCase)
							faulty = true;
				if (faulty)
					continue;
				System.out.println(content);
				return;
			} catch (Exception e) {
				System.out.println(caseNumber);
				System.out.println(e.getMessage());
				if (e.getMessage()!=null && e.getMessage().contains("Skipped")) continue;
				System.out.println(content);
				// This is an unhandled exception
				e.printStackTrace();
				// the test has failed
				return;
			}
		}
	}
	// Stub: no parser is wired in
	static Cell parse(String sql)  throws Exception {
		return null;
	}
}
