/*
 * Lists the columns of a TimesTen view as child nodes of its "ARGS" module in the navigator tree.
 * listChildren reads the view's OWNER and NAME from the node and runs SELECT * on the quoted name
 * while holding the shared connection lock. It turns each column of the result-set metadata into
 * an ArgChildInstance bound to the module descriptor. Any other module name, any object type other
 * than a view, or a missing child type yields an empty list.
 */
package oracle.dbtools.raptor.timesten;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.raptor.navigator.ObjectFactory;
import oracle.dbtools.raptor.navigator.db.model.ChildType;
import oracle.dbtools.raptor.navigator.db.model.DBChildInstance;
import oracle.dbtools.raptor.navigator.db.model.DBObjectInstance;
import oracle.dbtools.raptor.navigator.db.model.DatabaseItem;
import oracle.dbtools.raptor.navigator.db.model.DatabaseObject;
import oracle.dbtools.raptor.navigator.db.model.FilterChildProvider;
import oracle.dbtools.raptor.navigator.db.xml.AbstractChildInstance;
import oracle.dbtools.raptor.navigator.impl.DatabaseNode;
import oracle.dbtools.raptor.navigator.model.AbortException;
import oracle.dbtools.raptor.utils.Connections;

/**
 * information provider for view columns
 *
 */
public class ViewColumns implements FilterChildProvider
{
    public ViewColumns()
    {
    }

    @Override
    public List<DBChildInstance> listChildren(DatabaseNode node, String moduleName) throws AbortException, SQLException
    {
        List<DBChildInstance> ret = new ArrayList<DBChildInstance>();
        if("ARGS".equals(moduleName))
        {
            DBObjectInstance nodeInstance = node.getNodeInstance();
            nodeInstance.getPropertyKeys();
            DatabaseObject db_object = (DatabaseObject)nodeInstance.getDescriptor();
            ChildType module = db_object.getChildType(moduleName);
            // With no matching child type on the descriptor, the method falls through and returns
            // the empty list.
            if(null != module)
            {
                if(db_object.getType().equals(SupportedObjectType.VIEW.getTag()))
                {
                    String owner = (String)nodeInstance.getProperty("OWNER");
                    String name = (String)nodeInstance.getProperty("NAME");
                    ObjectFactory objectFactory = nodeInstance.getObjectFactory();

                    Connection conn = objectFactory.getConnection();
                    // The lock is taken before the try, so the finally block unlocks only a
                    // connection this call actually locked; a refused lock aborts the listing.
                    if(!Connections.getInstance().lock(conn))
                    {
                        throw new AbortException("listChildren");
                    }

                    Statement st = null;
                    try
                    {
                        st = conn.createStatement();
                        // quoted identifiers, embedded quotes doubled
                        StringBuffer sb = new StringBuffer("SELECT * FROM ");
                        // For owner SCOTT and name my"view the query becomes SELECT * FROM
                        // "SCOTT"."my""view", and quoting keeps the stored case of both names. A
                        // null owner or name fails here; the catch below logs it and returns the
                        // empty list.
                        sb.append('"').append(owner.replace("\"", "\"\"")).append("\".\"")
                                .append(name.replace("\"", "\"\"")).append('"');

                        // Only the metadata is read and no row is fetched, so the column list
                        // comes back even for an empty view.
                        ResultSet rs = st.executeQuery(sb.toString());
                        ResultSetMetaData rsmd = rs.getMetaData();

                        // JDBC columns are numbered from 1 to getColumnCount inclusive, so the
                        // children follow the view's column order.
                        for(int i = 1; i <= rsmd.getColumnCount(); i++)
                        {
                            ArgChildInstance arg = new ArgChildInstance(objectFactory, rsmd.getColumnName(i));
                            arg.setDescriptor((DatabaseItem)module);
                            ret.add(arg);
                        }

                    }
                    catch(Exception e)
                    {
                        // an underlying SQL error is passed to the caller, anything else is logged
                        Throwable ex = e.getCause();
                        // A direct or wrapped SQLException propagates; anything else ends up logged,
                        // so an empty or partial list is returned.
                        if(e instanceof SQLException)
                            throw (SQLException)e;
                        if(ex instanceof SQLException)
                            throw (SQLException)ex;
                        else
                        {
                            // The logged message is the top stack frame of the exception.
                            // Returning here still runs the finally block, so the statement is
                            // closed and the lock released.
                            Logger.getLogger(this.getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
                            return ret;
                        }
                    }
                    finally
                    {
                        try
                        {
                            if(st != null)
                            {
                                // Closing the statement also closes the result set it produced,
                                // which is never closed directly. Close errors are swallowed so
                                // that the unlock below is always reached.
                                st.close();
                            }
                        }
                        catch(Exception e)
                        {
                        }
                        Connections.getInstance().unlock(conn);
                    }
                }
            }
        }

        return ret;
    }

    private static class ArgChildInstance extends AbstractChildInstance
    {

        private ArgChildInstance(ObjectFactory objectFactory, String name)
        {
            super(objectFactory);
            setProperty("NAME", name);
            setProperty("MEMBER_TYPE", "VIEW");
        }

        /**
         * The override only delegates, but declaring it in this nested class lets listChildren
         * call it. The protected method inherited from another package would not otherwise be
         * reachable there.
         */
        @Override
        protected void setDescriptor(oracle.dbtools.raptor.navigator.db.model.DatabaseItem value)
        {
            super.setDescriptor(value);
        }
    }
}
