package oracle.dbtools.apex;

import java.sql.SQLException;

/**
 * An util class to deal with DB exceptions.
 * 
 */
public abstract class DbLimits
{
	/*
	 * Makes sure people don't instantiate this.
	 */
	private DbLimits()
	{
		// private constructor.
	}
	
	/**
	 * Hook for checking if the SQLException relates to a known DB limit. Currently does nothing.
	 *
	 * @param e - the SQLException to check.
	 */
	public static void checkForDbLimitExceeded(SQLException e)
	{        
	}
}
