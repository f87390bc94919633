/*
 * Builds database model objects for TimesTen connections and picks the implementation class from
 * the connection's TypeMode setting. The constructor registers the type providers of both
 * implementations with the shared DataTypeRegistry. createDatabaseImpl first checks that the
 * product name starts with TimesTen, then asks the server for TypeMode. It builds
 * OracleTypeModeImpl for "0" and TimesTenTypeModeImpl for "1", and returns null for any other
 * value. The descriptor methods create descriptors for TimesTenDatabase classes and for plug-in
 * database instances.
 */
package oracle.dbtools.raptor.timesten;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

import oracle.javatools.db.Database;
import oracle.javatools.db.DatabaseDescriptor;
import oracle.javatools.db.DatabaseFactory;
import oracle.javatools.db.datatypes.DataTypeRegistry;
import oracle.javatools.db.timesten.TimesTenDatabase;

public class TimesTenPlugInDatabaseFactory extends DatabaseFactory.DatabaseCreator {

	private DatabaseDescriptor m_descriptor;
	private static TimesTenPlugInDatabaseFactory m_instance;
	
	public TimesTenPlugInDatabaseFactory(){
	    DataTypeRegistry registry = DataTypeRegistry.getInstance();
	    registry.registerProvider(new OracleTypeModeImpl.Registerer(), OracleTypeModeImpl.class); 
	    registry.registerProvider(new TimesTenTypeModeImpl.Registerer(), TimesTenTypeModeImpl.class); 
	}
	
	@Override
	protected Database createDatabaseImpl(String name, String url,Connection connection) {		
		if(isTimesTenConnection(connection)){
			// Any TypeMode constant that has no case here falls through to the final return null.
			switch(getTypeMode(connection)){
				case ORACLE_TYPE_MODE: 
					return new OracleTypeModeImpl(url, connection);
				case TIMESTEN_TYPE_MODE:
					return new TimesTenTypeModeImpl(url, connection);
				case UNKNOWN_TYPE_MODE:
					return null;
			}
		}
		return null;
	}
	
	
	/**
	 * Returns false for a null connection or when the metadata call throws; the prefix test is
	 * case-sensitive.
	 */
	protected boolean isTimesTenConnection(Connection connection){
		if(connection != null){
			try {			
				return connection.getMetaData().getDatabaseProductName().startsWith("TimesTen");
			} catch (SQLException e) {
				/* ignore, in case of problem return false */
			}
		}

		return false;
	}	
	
	/**
	 * Expects a row whose first column is the name "TypeMode" and whose second column is its
	 * value. No row, or a different name in the first column, gives UNKNOWN_TYPE_MODE. A
	 * SQLException is rethrown unchecked, so it escapes createDatabaseImpl instead of producing
	 * null; try-with-resources closes the statement on every path.
	 */
	static public TypeMode getTypeMode(Connection connection)  {				
	    try (CallableStatement statement = connection.prepareCall("call ttconfiguration('TypeMode')")) {
	        ResultSet rs = statement.executeQuery();

	        if (rs.next()) {
	        	if (rs.getString(1).equals("TypeMode")){
		            String typemode = rs.getString(2);
		            
		            if(typemode.equals("0")){
		            	return TypeMode.ORACLE_TYPE_MODE;
		            }else if(typemode.equals("1")){
		            	return TypeMode.TIMESTEN_TYPE_MODE;
		            }else {
		            	return TypeMode.UNKNOWN_TYPE_MODE;
		            }
	        	}
	        }

	    } catch (SQLException ex) {
	    	throw new RuntimeException(ex);
	    }

	    return TypeMode.UNKNOWN_TYPE_MODE;
	}
	
	

	@Override
	protected DatabaseDescriptor getDatabaseDescriptorImpl( Class class1) {
	    // isAssignableFrom accepts TimesTenDatabase and every subtype. Each accepted call builds a
	    // new descriptor and overwrites m_descriptor.
	    if ( TimesTenDatabase.class.isAssignableFrom( class1 ) ) {
	        m_descriptor = new TTPlugInDatabaseDescriptor( class1 );
	        return m_descriptor;
	    }    
	    else {
	        return null;
	    }
	}
	
	@Override
	protected DatabaseDescriptor getDatabaseDescriptorImpl( Database database ) {
	    // Any other database object is passed to the superclass implementation.
	    if ( database instanceof TimesTenPlugInDatabaseImpl) {
	    	m_descriptor = new TTPlugInDatabaseDescriptor( ( TimesTenPlugInDatabaseImpl ) database );
	        return m_descriptor;
	    }
	    return super.getDatabaseDescriptorImpl( database );
	}

}
