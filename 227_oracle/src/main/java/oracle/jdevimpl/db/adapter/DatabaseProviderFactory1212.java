package oracle.jdevimpl.db.adapter;

import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.Name;
import javax.naming.RefAddr;
import javax.naming.Reference;
import javax.naming.spi.ObjectFactory;

import oracle.jdeveloper.db.adapter.ConnectionCreator;
import oracle.jdeveloper.db.adapter.DatabaseProvider;

/**
 * A JNDI object factory that rebuilds a DatabaseProvider from a stored Reference.
 */
public class DatabaseProviderFactory1212 implements ObjectFactory
{

  public Object getObjectInstance(Object obj, Name name, Context nameCtx,
                                  Hashtable<?, ?> environment) throws Exception
  {
    // Any other object yields null, so JNDI can try further factories.
    if (obj instanceof Reference)
    {
      Reference ref = (Reference)obj;
      
      String name13 = null;
      DatabaseProvider prov;
      
      if (name != null && name.size() > 0)
      {
        // the JNDI name becomes the provider name
        name13 = name.toString();
        prov = new DatabaseProvider(name13, null);
      }
      else
      {
        prov = new DatabaseProvider();
      }

      ReferenceWorker worker = getReferenceWorker(true, environment);
      prov.setReferenceWorker(worker);

      // The subtype must be set first, because it picks the creator that decides which addresses
      // are encrypted.
      RefAddr subtype = ref.get("subtype");
      prov.setProperty("subtype", 
                       subtype == null ? 
                       null : 
                       (String)subtype.getContent());
      
      // the creator decides which attributes are encrypted
      ConnectionCreator cc;
      
      try
      {
        // An unknown subtype leaves no creator; every address is then copied without decryption.
        cc = DatabaseProvider.getCreator(prov);
      }
      catch (SQLException sqle)
      {
        cc = null;
      }

      Enumeration e = ref.getAll();
      
      while (e.hasMoreElements())
      {
        RefAddr ra = (RefAddr)e.nextElement();
        String type = ra.getType();
        
        Object addrContent;
               
        // A separate decrypt worker is looked up, because the default one is withheld only when
        // encrypting in default mode.
        if (cc != null && cc.shouldEncrypt(type))
        {
          // decryption needs a worker from the passed in environment
          // or the default one
          worker = getReferenceWorker(false, environment);
          
          if (worker == null)
          {
            // no way to decrypt: continue with null credentials
            DatabaseProviderHelper.getLogger().warning("Cannot decrypt password, don't know how.");
            // A null value leaves this property unset on the provider.
            addrContent = null;
          }
          else
          {
            addrContent = worker.decrypt(ra, name13);
          }
        }
        else
        {
          addrContent = ra.getContent();
        }

        // Strings become properties and char arrays become credentials; other non-null values are
        // logged and dropped.
        if (addrContent instanceof String)
        {
          prov.setProperty(type, (String)addrContent);
        }
        else if (addrContent instanceof char[])
        {
          prov.setCredential(type, (char[])addrContent);
        }
        else if (addrContent != null)
        {
          DatabaseProviderHelper.getLogger().warning(name13 + ": invalid value for property " + type);
        }
      }
      return prov;
    }

    // The environment worker under ReferenceWorker.KEY overrides the default one.
    return null;
  }
  
  /**
   * Protected method to hook so subclasses can provide their own worker instance(s).
   * 
   * @param encrypt Whether the worker is wanted for encryption.
   * @param map The environment hashtable passed into <code>getObjectInstance()</code>.
   * @return The worker stored in the environment under <code>ReferenceWorker.KEY</code>
   *  if present, else the default worker, which may be null.
   */
  protected ReferenceWorker getReferenceWorker(boolean encrypt, Hashtable<?, ?> map)
  {
    ReferenceWorker worker = null;
    
    if (map != null)
    {
      Object temp = map.get(ReferenceWorker.KEY);
      
      if (temp instanceof ReferenceWorker)
      {
        worker = (ReferenceWorker)temp;
      }
    }
    
    if (worker == null)
    {
      worker = DatabaseProviderHelper.getDefaultWorker(encrypt);
    }
    
    return worker;
  }
}
