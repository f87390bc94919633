/*
 * Node instance for stored-program entries. It lists children through its instance delegate and
 * stores SCHEMA and NAME values without their prefix up to the first underscore.
 */
package oracle.dbtools.migration.workbench.core.navigator.nodes;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import oracle.dbtools.raptor.navigator.ObjectFactory;
import oracle.dbtools.raptor.navigator.db.model.DBChildInstance;
import oracle.dbtools.raptor.navigator.db.xml.AbstractNodeInstance;
import oracle.dbtools.raptor.navigator.model.AbortException;

public class TSQLNodeInstance extends AbstractNodeInstance {

	public TSQLNodeInstance(ObjectFactory factory) {
		super(factory);
	}

	@Override
	public List<DBChildInstance> listChildren(String name) throws SQLException,
			AbortException {
		
		// The delegate's children are copied into a new list, which is returned.
		final List<DBChildInstance> result = new ArrayList<DBChildInstance>();		
		
		result.addAll(getInstanceDelegate().listChildren(name));

		return result;
	}
	
	public void setProperty(String key, Object value) {
		if(key.equals("SCHEMA") || key.equals("NAME")){
			// keep only the part after the first underscore
			int indx = ((String)value).indexOf('_');
			// Example: NAME "dbo_proc" is stored as "proc", while "proc" has no underscore and is
			// stored as it is. The value must be a String.
			if(indx==-1 || indx == ((String)value).length()){				
				super.setProperty(key, value);
			}else{
				super.setProperty(key, ((String)value).substring(indx+1));
			}
			
		}else{
			super.setProperty(key, value);
		}
	}

}
