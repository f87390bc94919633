/*
 * Supplies TimesTen date, timestamp and timestamp-with-time-zone display formats from the global
 * DBConfig settings NLS_DATE_FORM, NLS_TS_FORM and NLS_TS_TZ_FORM, returning null when a setting
 * is absent. Value conversion goes through the default NLS provider.
 */
package oracle.dbtools.raptor.timesten;

import java.sql.Connection;
import java.sql.Date;
import java.sql.Timestamp;

import oracle.dbtools.raptor.config.DBConfig;
import oracle.dbtools.raptor.nls.DefaultNLSProvider;
import oracle.dbtools.raptor.nls.FormatType;
import oracle.dbtools.raptor.timesten.format.GenericResultsFormatter;

/**
 * TimesTen NLS Provider
 * 
 */

public class TimesTenNLSProvider extends  DefaultNLSProvider
{
  private static final String TIMESTAMP_FORMAT = "yyyy-mm-dd hh:mi:ss.ff6"; 
  private static final String TIMESTEN_DATE_FORMAT = "yyyy-mm-dd"; 

    public TimesTenNLSProvider(Connection connection)
    {
        super(connection);
    }


    @Override
    public Object getValue(Object v) {
    	
    	// Date and Timestamp values are first handed to the results formatter's Oracle
    	// conversions, and then the superclass formats the value.
    	if (v instanceof Date){
    		Date d = (Date)v;
    		GenericResultsFormatter.convertToOracleDate(d);
    	}else if (v instanceof Timestamp){
    		Timestamp ts = (Timestamp)v;
    		GenericResultsFormatter.convertToOracleTimestamp(ts, true);
    	}
    	return super.getValue(v);
    }
    
    /**
     * Each format getter ignores its argument and returns the configured DBConfig string, or null
     * when there is no configuration or no such key.
     */
    public String getDateFormat (FormatType type) {
        String dBudf = getDateFormatHelper("NLS_DATE_FORM");
        if ( dBudf != null ) { return dBudf; }

        return  null;

    }
    
    public String getTimeStampFormat (FormatType type) {
        String dBudf = getDateFormatHelper("NLS_TS_FORM");
        if ( dBudf != null ) { return dBudf; }
        
        return null;
    }
    
    public String getTimeStampWithTimeZoneFormat() {
        String dBudf = getDateFormatHelper("NLS_TS_TZ_FORM");

        if ( dBudf != null ) { return dBudf; }
        return null;
    }
    
    /**
     * Look up the given NLS format setting; returns null if no configuration is available.
     */
    private String getDateFormatHelper(String type) {
        // When DBConfig is unavailable the lookup yields null instead of failing.
        DBConfig dbConfig = DBConfig.getInstance();
        String dbUdf = dbConfig != null ? dbConfig.getString(type) : null;
        if (dbUdf!=null){
        	return dbUdf;
        }
        return dbUdf;
    }

}
