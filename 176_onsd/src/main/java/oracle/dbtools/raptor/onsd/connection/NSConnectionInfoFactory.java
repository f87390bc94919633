package oracle.dbtools.raptor.onsd.connection;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.Name;
import javax.naming.Reference;
import javax.naming.spi.ObjectFactory;

/**
 * This class implements the <code> ObjectFactory </code> interface, and is used by 
 * JNDI to create <code> NSConnectionInfo </code> objects from a <code> Reference </code>
 * and the connection name taken from the JNDI name.
 */

public class NSConnectionInfoFactory extends BaseNSConnectionInfoFactory implements ObjectFactory
  {
    /**
     * No state beyond the base class; a public no-argument constructor is needed so JNDI can
     * create the factory by reflection.
     */
    public NSConnectionInfoFactory() 
    {
		super();
	}

	/**
     * Creates a <code> NSConnectionInfo </code> object described by the given <code> obj </code>. 
     * Returns <code> null </code> if <code> obj </code> is not a <code> Reference </code>
     * or <code> name </code> is empty.
     * @param obj A <code> Reference </code> object describing the connection.
     * @param name The JNDI name of the referenceable object associated with this factory.
     * @param context Context relative to which the <code> name </code> parameter is specified.
     * @param environment Environment associated with this object factory.
     */
    public Object getObjectInstance(Object obj, Name name, Context context, Hashtable<?,?> environment) throws Exception
      {
        NSConnectionInfo ci = null;
        if (obj instanceof Reference)
          {
            Reference ref = (Reference)obj;
            // A null or empty name yields null, not an exception, even when obj is a valid
            // Reference.
            if (name != null && name.size() > 0)
              {
                // Any type prefix in the JNDI name is removed, so only the bare connection name
                // ends up in the NSConnectionInfo.
                String connectionName = extractConnectionNameIgnoreType(name.toString());
                ci = createConnectionInfo(connectionName, ref);
              }
          }
        return ci;
      }

  }
