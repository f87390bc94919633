/*
 * Holds the DB2 column proxies of a storage design, leaving proxy creation to subclasses. After
 * each proxy is added, it copies the relational column's use-default flag and default value into
 * the proxy if the proxy still has no default constant. Lookup by name walks the set in order.
 */
package oracle.dbtools.crest.model.design.storage.db2;

import java.util.Iterator;

import oracle.dbtools.crest.model.design.DesignObject;
import oracle.dbtools.crest.model.design.relational.Column;
import oracle.dbtools.crest.model.design.storage.ColumnProxySet;
import oracle.dbtools.crest.model.design.storage.RelationalObjectProxy;
import oracle.dbtools.crest.model.design.storage.StorageDesign;

public abstract class ColumnProxySetDB2 extends ColumnProxySet {
	/**
	 * Creates the set for the given storage design.
	 * @param document StorageDesign
	 */
	public ColumnProxySetDB2(StorageDesign document) 
	{
		super(document);
	}

	@Override
	public abstract RelationalObjectProxy createProxy(DesignObject modelObject);
	
	/**
	 * Takes the default value from the column when the proxy has none.
	 * @param obj RelationalObjectProxy
	 */
	@Override
	public void doAfterAdd(RelationalObjectProxy obj) 
	{	
		ColumnProxyDB2 proxyDb2 = (ColumnProxyDB2) obj;
		Column column = (Column) proxyDb2.getObject();
		// The getter may already fill the constant from the column when the proxy is loaded, so
		// this branch runs only when that leaves it null or empty.
		String con = proxyDb2.getDefaultValueConstant();
		if (con == null || "".equalsIgnoreCase(con)) {
			String defaultValue = column.getDefaultValue();
			boolean def = column.getUsesDefaultValue();
			proxyDb2.setDefault(def);
			if (def) {
				// Index 1 of the choices is "constant", so the column's default is written as a
				// literal constant.
				proxyDb2.setDefaultValue(ColumnProxyDB2.getDefaultValueChoices()[1]);
				proxyDb2.setDefaultValueConstant(defaultValue);
				proxyDb2.setDefault(true);
			}
		}
		
	  }
	/**
	 * 
	 * @param name String
	 * @return column
	 */
	@Override
	public ColumnProxyDB2 getByName(String name)
	  {
	    for (Iterator itr = iterator(); itr.hasNext();)
	    {
	      ColumnProxyDB2 part = (ColumnProxyDB2)itr.next();
	      // Returns the first proxy whose name matches exactly, or null when none does.
	      if (name.equals(part.getName()))
	      {
	        return part;
	      }
	    }
	
	    return null;
	  }
}
