/*
 * Implements the show url command, which prints the script runner's top base, base and node URLs
 * from context properties. handleShow declines by returning false when a non-Oracle connection is
 * current; otherwise doShowURLs reads three properties that must hold URL objects. It writes one
 * labelled, quoted line for each property, and an empty quoted string when a property is unset.
 * The node URL is cut back to its parent directory before it is printed.
 */
package oracle.dbtools.raptor.newscriptrunner.commands.show;

import java.net.URL;
import java.sql.Connection;

import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.jdbc.OracleConnection;

public class ShowURLs implements IShowCommand
{
    /**
     * The first alias is also the leading word of the printed output.
     */
    private static final String[] SHOWURLS =  {"url"};
    
    public String[] getShowAliases() 
    {
        return SHOWURLS;
    }    
    
    public boolean handleShow(final Connection conn, final ScriptRunnerContext ctx, final ISQLCommand cmd)
    {
        // A null current connection passes; only a present non-Oracle connection makes the command
        // decline.
        if (ctx.getCurrentConnection() != null && !(ctx.getCurrentConnection() instanceof OracleConnection))
        {
            return false;
        }

        return doShowURLs(conn, ctx, cmd);
    }
    
    public boolean inShowAll() 
    {
        return false;
    }    
    
    public boolean needsDatabase() 
    {
        return false;
    }

    private boolean doShowURLs(final Connection conn, final ScriptRunnerContext ctx, final ISQLCommand cmd)
    {
        try
        {
            
            // get the true base url
            if (ctx.getProperty("script.runner.topbase.url")!=null){
                ctx.write(SHOWURLS[0] + " top_base_url \"" + ((URL)ctx.getProperty("script.runner.topbase.url")).toString() + "\"");
            }else{
                ctx.write(SHOWURLS[0] + " top_base_url \"" + "" + "\"");
            }

            if (ctx.getProperty("script.runner.base.url")!=null){
                ctx.write("    base_url \"" + ((URL)ctx.getProperty("script.runner.base.url")).toString() + "\"");
            }else{
                ctx.write("    base_url \"" + "" + "\"");
            }
            if (ctx.getProperty("script.runner.node.url")!=null){
                // strip off the node.sql
                final String s = ((URL)ctx.getProperty("script.runner.node.url")).toString();
                // Takes whichever separator occurs last, backslash or forward slash; for
                // file:/a/b/node.sql this is the slash before node.sql, so file:/a/b is printed.
                int bslash = s.lastIndexOf(Character.valueOf('\\').charValue());
                final int fslash = s.lastIndexOf(Character.valueOf('/').charValue());
                if(fslash > bslash)
                    bslash = fslash;
                if(bslash != -1)
                {
                    ctx.write("    node_url " + oracle.dbtools.raptor.newscriptrunner.commands.Messages.getString("PARENT") + " \"" + s.substring(0, bslash) + "\"" + "\n");
                }else{
                    ctx.write("    node_url \"" + s + "\"" + "\n");
                }
                // end strip
            }else{
                ctx.write("    node_url \"" + "" + "\" " + "\n");
            }
            
        }
        catch (Exception e)
        {
            // A failure, such as a property that is not a URL, is written as text, and the command
            // still returns true as handled.
            ctx.write(e.getLocalizedMessage());
        }

        return true;
    }
    
}
