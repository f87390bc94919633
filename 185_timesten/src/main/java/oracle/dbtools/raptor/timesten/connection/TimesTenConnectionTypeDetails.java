/*
 * Tells the navigator framework how TimesTen connections behave. They count as Oracle, support
 * autocommit, get a filter without case-insensitive matching, and receive a TimesTen NLS provider.
 * It also decides which JDBC column types can be sorted. Tables whose CACHEGROUP property is
 * non-zero get a cached-table icon in place of the default.
 */
package oracle.dbtools.raptor.timesten.connection;

import java.net.URL;
import java.sql.Connection;
import java.sql.Types;

import javax.swing.Icon;

import oracle.dbtools.raptor.LazyIcon;
import oracle.dbtools.raptor.navigator.db.model.DBItemInstance;
import oracle.dbtools.raptor.navigator.db.xml.ConnectionTypeDetails;
import oracle.dbtools.raptor.navigator.filter.FilterDetails;
import oracle.dbtools.raptor.nls.DefaultNLSProvider;
import oracle.dbtools.raptor.timesten.TimesTenNLSProvider;
import oracle.dbtools.raptor.utils.Connections;

public class TimesTenConnectionTypeDetails extends ConnectionTypeDetails {
	    
    @Override
	public FilterDetails getFilterDetails() {
		return MyFilterDetails.getInstance();
	}
    @Override
	public boolean isOracle() {
		return true;
	}    
    @Override
	public Integer getPreferredFetchSize() {
        return Integer.valueOf(0);
    }
    @Override
	public DefaultNLSProvider getNLSProvider(Connection conn) {
    	// Connections that are not TimesTen get null rather than a provider.
    	if ( Connections.getInstance().isTimesTen(conn) ) {
    		return new TimesTenNLSProvider(conn);    			
    	} else {
    		return null;
    	}
    }
    @Override
	public boolean isSupportsAutocommit() {
        return true;
    }
    
    // case-insensitive filters are not supported
    private static class MyFilterDetails extends FilterDetails {
        /**
         * Returns a new instance on every call, not a cached one.
         */
        private static MyFilterDetails getInstance() {
            return new MyFilterDetails();
        }

        @Override
        public boolean isSupportsCaseInsensitiveFilters() {
            return false;
        }
    }

    @Override
	public boolean isColumnTypeSortable(int jdbcType) {
    	// Numeric, fixed and variable character, binary and date/time types are sortable. LOB,
    	// long, national character, boolean and structured types return false, as does any code
    	// not listed, since the explicit false cases end in default.
    	switch (jdbcType) {
		case Types.TINYINT:
		case Types.SMALLINT:
		case Types.INTEGER:
		case Types.BIGINT:
		case Types.FLOAT:
		case Types.REAL:
		case Types.DOUBLE:
		case Types.NUMERIC:
		case Types.DECIMAL:
		case Types.CHAR:
		case Types.VARCHAR:
		case Types.BINARY:
		case Types.VARBINARY:
		case Types.DATE:
		case Types.TIME:
		case Types.TIMESTAMP:
			return true;
		case Types.ARRAY:
		case Types.BLOB:
		case Types.CLOB:
		case Types.LONGVARCHAR:
		case Types.LONGVARBINARY:
		case Types.OTHER:
		case Types.NULL:
		case Types.DISTINCT:
		case Types.STRUCT:
		case Types.REF:
		case Types.DATALINK:
		case Types.JAVA_OBJECT:
		case Types.BOOLEAN:
		case Types.ROWID:
		case Types.NCHAR:
		case Types.NVARCHAR:
		case Types.LONGNVARCHAR:
		case Types.NCLOB:
		case Types.SQLXML:
		default:
			return false;
		}
    }    
    
    @Override
    public Icon getIcon(DBItemInstance instance) {
        // Each check falls back to the default icon: no ConnectionType, a type other than TimesTen
        // (ignoring case), a node that is not a TABLE, or a CACHEGROUP that is missing or "0".
        String nodeType = (String)instance.getProperty("ConnectionType");
        if (nodeType==null) {
        	return super.getIcon(instance);
        }
        // Check this is associated with TimesTen.
	    if (! nodeType.equalsIgnoreCase(TimesTenConnectionCreator.SUBTYPE_THIRD_PARTY) ) {
        	return super.getIcon(instance);
	    }
	    // Check this is related to a table.
		if( !  instance.getDescriptor().getType().equalsIgnoreCase("TABLE") ){
			return super.getIcon(instance);
		}
		Object prop_t = instance.getProperty("CACHEGROUP");
	    if (prop_t==null) {
	    	return super.getIcon(instance);
	    }
	    // Compared as a string, so only exactly "0" means not cached; a value such as "00" is
	    // treated as cached.
	    String prop = prop_t.toString();
		if (prop.equals("0")) {
        	return super.getIcon(instance);
        }

		// If we got here, then the property CACHEGROUP is set to a non-zero value, which means that the table is cached. 
        try {
            // If loading the image or building the icon throws, the default icon is returned
            // instead.
            URL tableIcon = getClass().getResource("/oracle/dbtools/raptor/timesten/images/cached_table.png");
            Icon icon = new LazyIcon(tableIcon);
            return icon;            
        } catch(Exception e) {
            return super.getIcon(instance);
        }
    }    

}
