/*
 * Reads migration project metadata from a repository database by calling PL/SQL functions of the
 * MIGRATION_REPOSITORY_QUERY package, and creates a project through a REDSHIFT_CAPTURE procedure,
 * all over the one connection held in m_migReposConnection. Each query prepares a callable
 * statement, registers the function result as parameter 1, binds inputs from parameter 2 on,
 * executes, reads the result and closes the statement in a finally block. The connection comes
 * from the constructor, or from setMigrationRepository(Connection), which accepts it only after a
 * probe query on md_connections succeeds. Number collections arrive as BigDecimal arrays and are
 * narrowed to int arrays by convertNumberToInteger.
 */
package oracle.dbtools.migration.cloud.metadata.repository;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.HashMap;

import oracle.dbtools.migration.cloud.core.api.ICloudMigration;
import oracle.jdbc.OracleCallableStatement;
import oracle.jdbc.OracleTypes;

public class MigrationRepositoryQuery implements ICloudMigration {

	/**
	 * Stores the given connection directly, without the md_connections probe that
	 * setMigrationRepository(Connection) applies; nothing in this class closes it.
	 */
	public MigrationRepositoryQuery(Connection m_migReposConnection) {
		super();
		this.m_migReposConnection = m_migReposConnection;
	}
	
	/**
	 * Runs the project, description, capture, convert and generate lookups in that order for the
	 * fixed project REDSHIFT_PROJECT, with capture version 1 and convert version 3, and discards
	 * every result; only the first two can pass an SQLException to the caller, while the last
	 * three print theirs and go on.
	 */
	public	void	runMigrationQuery() throws SQLException
	{
		getAllProjects();
		getProjectDescription("REDSHIFT_PROJECT");
		getAllCaptureVersions("REDSHIFT_PROJECT");
		getAllConvertVersions("REDSHIFT_PROJECT",1);
		getAllGenerateVersions("REDSHIFT_PROJECT",1,3);
	}

	@Override
	public void setSourceDatabaseConnection(Connection sourceDatabaseConnection) {
		
	}

	@Override
	public boolean isSourceOnlineConnection() {
		return false;
	}

	@Override
	public String[] getAllSourceDatabases(Connection sourceDatabaseConnection) {
		return null;
	}

	@Override
	public String[] getAllProjects() throws SQLException {

			OracleCallableStatement stmDataObj = null;
			try {
				// The function result is the first placeholder, so it is registered as an OUT
				// parameter of the VARCHARARRAY collection type before the call runs.
				stmDataObj = (OracleCallableStatement) getMigReposConnection().prepareCall("{call ? := MIGRATION_REPOSITORY_QUERY.getAllProjectNames}");		          
				stmDataObj.registerOutParameter(1, OracleTypes.ARRAY,"VARCHARARRAY");
				stmDataObj.executeUpdate();
				
				// The array is extracted before the finally block closes the statement; unlike the
				// number queries, an SQLException here reaches the caller instead of turning into
				// a null result.
				return (String[]) stmDataObj.getARRAY(1).getArray();
			}

			finally {
				
				if (stmDataObj != null) stmDataObj.close();
			}

		
	}
	
	
	@Override
	public String getProjectDescription(String projectName) throws SQLException {
		String projectDescription = null;
		OracleCallableStatement	stmDataObj	=	null;
		try
		{
			// Parameter 1 receives the VARCHAR function result and parameter 2 carries the project
			// name; a null function result is returned as null.
			stmDataObj = (OracleCallableStatement) getMigReposConnection().prepareCall("{call ? := MIGRATION_REPOSITORY_QUERY.getProjectDescription(?)}");
			stmDataObj.registerOutParameter(1, Types.VARCHAR, "VARCHAR");
			stmDataObj.setString(2, projectName);
			stmDataObj.executeUpdate();
			projectDescription = stmDataObj.getString(1);
		}
		finally {
			if (stmDataObj != null) stmDataObj.close();			
			
		}
		return projectDescription;
	}

	@Override
	public int[] getAllCaptureVersions(String projectName){
		int[] allCaptureVersions = null;
		OracleCallableStatement	stmDataObj	=	null;
		try {
			stmDataObj	=	(OracleCallableStatement) getMigReposConnection().prepareCall("{call ? := MIGRATION_REPOSITORY_QUERY.getAllCaptureVersions(?)}");
			stmDataObj.registerOutParameter(1, OracleTypes.ARRAY, "NUMBERARRAY");
			stmDataObj.setString(2, projectName);
			stmDataObj.executeUpdate();
			// The NUMBERARRAY result arrives as BigDecimal[] and is narrowed to int; if this or
			// any earlier step throws, the catch blocks print the stack trace and the method
			// returns null.
			allCaptureVersions = convertNumberToInteger((BigDecimal[]) stmDataObj.getARRAY(1).getArray());	
			
		} catch (SQLException e) {
			e.printStackTrace();
		} catch(Exception e1)
		{
			e1.printStackTrace();
		}
		finally {
			if(stmDataObj != null)
			{
				try {
					stmDataObj.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		}
		return allCaptureVersions;
	}
	
	@Override
	public	int[] getAllConvertVersions(String projectName,int captureVersion)
	{
		int[] allConvertVersions = null;
		OracleCallableStatement stmDataObj = null;
		try{
			// Same pattern as getAllCaptureVersions, with the capture version bound as parameter
			// 3, so only the convert versions of that one capture come back; any exception
			// likewise yields null.
			stmDataObj = (OracleCallableStatement) getMigReposConnection().prepareCall("{call ? := MIGRATION_REPOSITORY_QUERY.getAllConvertVersions(?,?)}");
			stmDataObj.registerOutParameter(1,OracleTypes.ARRAY,"NUMBERARRAY");
			stmDataObj.setString(2,projectName);
			stmDataObj.setInt(3,captureVersion);
			stmDataObj.executeUpdate();
			allConvertVersions = convertNumberToInteger((BigDecimal[]) stmDataObj.getARRAY(1).getArray());
			
		}catch(SQLException e)
		{
			e.printStackTrace();
		}catch(Exception e1)
		{
			e1.printStackTrace();
		}finally{
			if(stmDataObj != null)
			{
				try{
					stmDataObj.close();
				}catch(SQLException e)
				{
					e.printStackTrace();
				}
			}
		}
		return allConvertVersions;
		
	}
	
	@Override
	public int[]  getAllGenerateVersions(String projectName,int captureVersion, int convertVersion) {
		int[] allGenerateVersions = null;
		OracleCallableStatement stmDataObj = null;
		try{
			// Binds project, capture version and convert version as parameters 2 to 4, selecting
			// the generate versions under one convert of one capture; returns null on any
			// exception.
			stmDataObj = (OracleCallableStatement) getMigReposConnection().prepareCall("{call ? := MIGRATION_REPOSITORY_QUERY.getAllGenerateVersions(?,?,?)}");
			stmDataObj.registerOutParameter(1,OracleTypes.ARRAY,"NUMBERARRAY");
			stmDataObj.setString(2,projectName);
			stmDataObj.setInt(3,captureVersion);
			stmDataObj.setInt(4,convertVersion);
			stmDataObj.executeUpdate();
			allGenerateVersions = convertNumberToInteger((BigDecimal[]) stmDataObj.getARRAY(1).getArray());
		}catch (SQLException e) {
			e.printStackTrace();
		} catch(Exception e1)
		{
			e1.printStackTrace();
		}
		finally {
			if(stmDataObj != null)
			{
				try {
					stmDataObj.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		}
		return allGenerateVersions;
	}


	@Override
	public boolean isOnlineGeneration() {
		return false;
	}


	@Override
	public void setTargetDatabaseConnection(Connection targetDatabaseConnection) {
		
	}


	@Override
	public int createProject(String projectName,String userName) {
		
	        // Both IDs are drawn at random before the call; only the project ID is returned, and
	        // the connection ID goes solely to the procedure.
	        int captureProjectID = generateProjectID();
	        int captureConnectionID = generateConnectionID();
	        OracleCallableStatement stmDataObj = null;
		try {
	        // A procedure call with four IN parameters (project ID, connection ID, project name,
	        // user name), so no OUT parameter is registered.
	        stmDataObj = (OracleCallableStatement) getMigReposConnection().prepareCall("{call REDSHIFT_CAPTURE.CaptureConnections(?,?,?,?)}");
	        stmDataObj.setInt(1, captureProjectID);
	        stmDataObj.setInt(2, captureConnectionID);
	        stmDataObj.setString(3, projectName);
	        stmDataObj.setString(4,userName);
	        stmDataObj.executeUpdate();
		} catch (SQLException e) {
			e.printStackTrace();
		} catch(Exception e1)
		{
			e1.printStackTrace();
		}
		finally {
			if(stmDataObj != null)
			{
				try {
					stmDataObj.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		}
		// The generated project ID is returned even when the call above threw, because the
		// exception is only printed.
		return captureProjectID;
		
	}

	
	public static void main(String[] args) {
	}


	@Override
	public void setMigrationRepository(Connection con) {
		// Replaces the repository connection only when the probe succeeds; a null connection, a
		// thrown exception or a failed probe leaves the previous connection in place.
		boolean repositoryExist = false;
		try {
			repositoryExist = doesRepositoryExist(con);
		} catch (Exception e) {
			repositoryExist = false;
		}
		if (repositoryExist){
			this.m_migReposConnection = con; 
		}
	}
	
	@Override
	public void setMigrationRepository(String path) {
		boolean repositoryExist = false;
		try {
			repositoryExist = doesRepositoryExist(null);
		} catch (Exception e) {
			repositoryExist = false;
		}
	}
	
    /**
     * Selects from md_connections with the always-false condition 1=0, so no rows come back but
     * the statement still fails if the table cannot be read; a null connection returns false
     * without touching the database, and any SQLException maps to false.
     */
    public static boolean doesRepositoryExist(Connection connection) {
    	if (connection==null){
    		return false;
    	}
        String selStmt = null;
        Statement stmt = null;
        boolean exist;


            try{
            selStmt = "select * from md_connections where 1=0";
            stmt = connection.createStatement();
            stmt.executeQuery(selStmt);
            exist = true;
            } catch (SQLException ex){
                exist = false;
            } finally {
                if (stmt != null) {
                    try {
                        stmt.close();
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                }
            }
       return exist;
    }

	@Override
	public void setSelectedSourceDatabases(String[] databases) {
		
	}

	@Override
	public String[] getSelectedSourceDatabases() {
		return null;
	}

	@Override
	public HashMap getDatatypeMapping(int sourceType, int targetType) {
		return null;
	}

	@Override
	public void setDatatypeMapping(HashMap aMapping) {
		
	}
	
	@Override
	public HashMap getDatatypeMapping(int sourceDatabaseType) {
		
		return null;
	}
	
	
	/**
	 * Converts element by element with intValueExact, which throws ArithmeticException for a
	 * fractional value such as 2.5 or one outside the int range; an empty array gives an empty int
	 * array.
	 */
	public int[] convertNumberToInteger(BigDecimal[] numberArray)
	{
		int[] intArray = new int[numberArray.length];
		for(int i=0;i<numberArray.length;i++)
		{
			intArray[i] = numberArray[i].intValueExact();
		}
		return intArray;
	}
	
	public int generateProjectID()
	{
		//Generate a number between 1 and 10000
		int generatedProjectID = (int)(Math.random()*10000+1);
		// Math.random() lies in [0,1), so the scaled value lies in [1,10001) and the cast
		// truncates; for example 0.99995 gives 10000.5 and thus 10000.
		return generatedProjectID;
	}
	
	public int generateConnectionID()
	{
		//Generate a number between 1 and 100
		int generatedConnectionID = (int)(Math.random()*100+1);
		// Same truncation as generateProjectID: a random value of 0.5 gives 51.0, hence 51.
		return generatedConnectionID;
	}
	
	//Variables
	private Connection m_migReposConnection = null;
	
	//Getter
	public Connection getMigReposConnection() {
		// Every query reads the connection through this getter; it holds whatever the constructor
		// or an accepted setMigrationRepository(Connection) last stored, possibly null.
		return m_migReposConnection;
	}
	
}
