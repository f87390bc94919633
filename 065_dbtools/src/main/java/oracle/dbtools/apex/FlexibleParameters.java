package oracle.dbtools.apex;

import java.io.IOException;
import java.sql.CallableStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import oracle.dbtools.common.jdbc.JDBCArrays;
import oracle.dbtools.common.util.Closeables;
import oracle.dbtools.common.util.LongestString;
import oracle.dbtools.common.util.Template;

/**
 * Build and execute procedure names with flexible parameters.
 * 
 * The procedure is called with two arrays: the parameter names and their respective values.
 * 
 * When the request has parameters we build this block and bind both arrays:
 * 
 * begin
 *   {rawProc}(?,?);commit;
 * end;
 * 
 * When there are no parameters we declare two empty arrays instead:
 * 
 * declare
 *   l_names owa.vc_arr;
 *   l_values owa.vc_arr;
 * begin
 *   {rawProc}(l_names,l_values);commit;
 * end;
 *  
 */
public class FlexibleParameters
{
 
    /**
     * Method executes a PL/SQL procedure with optional parameters on the connection within
     * the context.
     * 
     * @param ctx - The mod APEX context.
     * 
     * @throws SQLException - any possible SQL exception.
     * @throws IOException - any I/O exception that occurs.
     */
    public static void execute(ModApexContext ctx) throws SQLException, IOException
    {
    	String rawProc = ctx.getProcedureName();
    	CallableStatement stmt = null;
        
        try
        {
        	// get a stmt = prepareCall(sql)
        	ctx.startTimer("Parse");
        	String sql = statement(ctx, rawProc);
        	stmt = ctx.getConnection().prepareCall(sql);
        	ctx.printElapsedTime("Parse");
        	
        	if (ctx.isDebug())
        	{
        		// print out diagnostic info if debug is on.
        		ctx.debug("\n-----\n" + sql + "\n");
        	}
        	
        	// bind parameters names and their values to the arrays.
        	bindParameters(ctx, stmt);
        	
        	// run it and commit.
        	ctx.startTimer("Exec");
        	stmt.execute();
        	
        	ctx.getRequest().setDBTime(ctx.getElapsedTime("Exec"));
        	ctx.printElapsedTime("Exec");
        }
        catch (SQLException e)
        { 
            // check db limit exceeded exception.
            DbLimits.checkForDbLimitExceeded(e);
            
            // if this is PLS-306 then the procedure has been most likely changed but we still have a version of
            // it in the catalog. so reloading will help.
            if (e.getMessage().indexOf("PLS-00306") > 0)
            {
            	if (ctx.isDebug())
                {
                    ctx.debug("#### Error occurred in Signature for procedure: " + rawProc + ". Reloading... \n");
                }
                
                // reload the procedure and try again.
                ctx.startTimer("ReloadBindExec");
                Procedure.reloadProcedure(ctx, rawProc);
                
                if (stmt != null)
                {
                    // bind the parameters
                    stmt.clearParameters();
                    bindParameters(ctx, stmt);
                    
                    // execute
                    stmt.execute();
                }
                
	        	ctx.getRequest().setDBTime(ctx.getElapsedTime("ReloadBindExec"));
	        	ctx.printElapsedTime("ReloadBindExec");
                
            	return;
            }
            else
            {
                // throw exception.
                throw e;
            }
        }
        finally
        {
        	Closeables.close(stmt);
        }
    }

    /**
     * Builds the statement according to the template.
     * 
     * If the number of parameters is greater than 0 then a statement with parameter binding place
     * holders is returned. Otherwise a block declaring l_values and l_names is returned.
     * 
     * @param ctx - the context to check number of parameters on.
     * @param rawProc - the procedure name.
     * 
     * @return the PL/SQL block as a callable statement string.
     */
    private static String statement(ModApexContext ctx, String rawProc)
    {
        boolean hasParameters = ctx.getParameterNames().size() > 0;
        Template template = WITHOUT_PARAMETERS;
        
        if (hasParameters)
        {
        	template = WITH_PARAMETERS;
        }
        
        String sql = template.encode("rawProc", rawProc);
        
    	return sql;
    }
    
    /**
     * Binds the received parameters to the callable statement.
     * 
     * @param ctx - the context.
     * @param stmt - the callable statement to bind.
     * 
     * @throws SQLException - any possibly JDBC exception.
     */
    private static void bindParameters(ModApexContext ctx, CallableStatement stmt) throws SQLException
    {
        Collection<String> paramNames = ctx.getParameterNames();
        if (paramNames.size() > 0)
        {
            // we have parameters so we must bind them
            List<String> names = new ArrayList<String>();
            List<String> values = new ArrayList<String>();
            
            // keep tracks of the longest string.
            LongestString longestName = new LongestString();
            LongestString longestValue = new LongestString();
            
            // build the names list and the values list, one entry per value.
            for (String name : paramNames)
            {
            	for (String value : ctx.getParameterValues(name))
            	{
	            	// keep track of maximum sizes.
	            	longestName.string(name);
	            	longestValue.string(value);
	            	
	            	names.add(name);
	            	values.add(value);
            	}
            }
            
            JDBCArrays.setStringArray(stmt, 1, longestName.longest(), names);
            JDBCArrays.setStringArray(stmt, 2, longestValue.longest(), values);
        }
    }

    
    /**
     * PL/SQL template that has parameters.
     */
	private static final Template WITH_PARAMETERS = new Template("begin\n{rawProc}(?,?);commit;\nend;\n");

	/**
     * PL/SQL template that does not have parameters.
     */    
	private static final Template WITHOUT_PARAMETERS = new Template("declare\n l_names owa.vc_arr;\n l_values owa.vc_arr;\nbegin\n{rawProc}(l_names,l_values);commit;\nend;\n");
}
