package oracle.dbtools.raptor.utils;

import java.sql.Connection;
import java.text.Format;
import java.util.Map;
import java.util.TimeZone;

import oracle.dbtools.raptor.nls.FormatType;
import oracle.dbtools.raptor.nls.NLSProvider;

/**
 * This is a static wrapper to a NLSProvider which is linked to a Connection
 * 
 * Some of the NLSProvider functionality is settings and reading properties/variables/instance data
 * 
 *
 */
public class NLSUtils {

	/** Locale NLS_LANGUAGE (derived) */
	static final public String NLS_LANG = "NLS_LANG"; 

	/** Territory NLS_TERRITORY */
	static final public String NLS_TERR = "NLS_TERR"; 
	
	/** NLS_SORT */
	static final public String NLS_SORT = "NLS_SORT"; 
	
	/** NLS_COMP   */
	static final public String NLS_COMP = "NLS_COMP"; 

	/** NLS_DATE_LANGUAGE */
	static final public String NLS_DATE_LANG = "NLS_DATE_LANG"; 

	/** NLS_DATE_FORMAT */
	static final public String NLS_DATE_FORM = "NLS_DATE_FORM"; 

	/** NLS_TIMESTAMP_FORMAT */
	static final public String NLS_TS_FORM = "NLS_TS_FORM"; 

	/** NLS_TIMESTAMP_TZ_FORMAT */
	static final public String NLS_TS_TZ_FORM = "NLS_TS_TZ_FORM"; 

	/** NLS_NUMERIC_CHARACTERS - Decimal Separator */
	static final public String NLS_DEC_SEP = "NLS_DEC_SEP"; 

	/** NLS_NUMERIC_CHARACTERS - Group Separator */
	static final public String NLS_GRP_SEP = "NLS_GRP_SEP"; 

	/** NLS_CURRENCY */
	static final public String NLS_CURR = "NLS_CURR"; 

	/** NLS_ISO_CURRENCY */
	static final public String NLS_ISO_CURR = "NLS_ISO_CURR"; 

	/** NLS_LENGTH_SEMANTICS */
	static final public String NLS_LENGTH = "NLS_LENGTH"; 
	
	
	/**
	 * Set the NLS variable settings from 
	 * the current (nls_) preference settings.
	 * 
	 * @param connection - Connection, must be non-null
	 */
	static public void setNlsFromPrefs(Connection connection) {	
		// Every method in this class looks up the provider again on each call, so nothing is
		// cached here and each call reflects the provider's current state for that connection.
		NLSProvider.getProvider(connection).setNlsFromPrefs();
	}

	
	/** 
	 * get the value of the Object, 
	 * may return the same value in some cases.
	 * 
	 * @param connection the connection 
	 * @param value - anything
	 */
	static public Object getValue(Connection connection, Object value) {	
		return  NLSProvider.getProvider(connection).getValue(value);
	}

	/** 
	 * get the value of the Object   
	 * 
	 * @param connection the connection 
	 * @param value - anything
	 * @param formatType the format type, use null for default
	 */
	static public Object getValue(Connection connection, Object value, FormatType formatType) {	
		// A null format type falls back to the one-argument provider call instead of passing null
		// through, so the provider never sees a null FormatType from this method.
		if( formatType == null){
			return NLSProvider.getProvider(connection).getValue(value);
		} else {
			return NLSProvider.getProvider(connection).getValue(value, formatType);
		}	
	}

	/**
	 * Get latest values and populate the defaults map
	 * 
	 * @param connection - Connection, must be non-null
	 * @param map - The map to be populated. 
	 */
	static public void updateDefaults(Connection connection, Map<String, String> map) {	
		// The provider writes into the caller's map, so the map passed in must be mutable.
		NLSProvider.getProvider(connection).updateDefaults(map);
	}
	
	
	/**
	 * Populate the NLS (Map) values
	 * 
	 * @param connection - Connection, must be non-null
	 */
	static public void populateNLS(Connection connection) {	
		NLSProvider.getProvider(connection).populateNLS();
	}

	
	/**
	 * Get a Date/TimeStamp etc Format 
	 * 
	 * @param connection - Connection, must be non-null
	 * @param typeID  - the type id
	 * @param formatType 
	 */
	static public Format getFormat(Connection connection, int typeID, FormatType formatType) {
		return NLSProvider.getProvider(connection).getFormat(typeID, formatType);
	}	


	/**
	 * Return the DateFormat for the given format type
	 *
	 * @param connection - Connection, must be non-null
	 *
	 */
	static public String getDateFormat(Connection connection, FormatType formatType) {
		return NLSProvider.getProvider(connection).getDateFormat(formatType);
	}	

	/**
	 * Return the TimeStamp with TimeZone format for the given format type
	 *
	 * @param connection - Connection, must be non-null
	 *
	 */
	static public String getTimeStampWithTimeZoneFormat(Connection connection, FormatType formatType) {
		return NLSProvider.getProvider(connection).getTimeStampWithTimeZoneFormat(formatType);
	}

	/**
	 * Return the TimeStamp format for the given format type
	 *
	 * @param connection - Connection, must be non-null
	 *
	 */
	static public String getTimeStampFormat(Connection connection, FormatType formatType) {
		return NLSProvider.getProvider(connection).getTimeStampFormat(formatType);
	}

	/**
	 * Get a Date/TimeStamp etc Format 
	 * 
	 * @param connection - Connection, must be non-null
	 * @param typeID - the type id
	 */
	static public Format getFormat(Connection connection, int typeID ) {
		return NLSProvider.getProvider(connection).getFormat(typeID);
	}	

	/**
	 * Return the currently set (Preferred) DateFormat
	 *
	 * @param connection - Connection, must be non-null
	 *
	 */
	static public String getDateFormat(Connection connection) {
		// The one-argument format getters all delegate with FormatType.PREFERRED, so they return
		// the same result as calling the two-argument form with PREFERRED.
		return getDateFormat(connection, FormatType.PREFERRED);
	}	

	/**
	 * Return the currently set (Preferred) TimeStamp with TimeZone format
	 *
	 * @param connection - Connection, must be non-null
	 *
	 */
	static public String getTimeStampWithTimeZoneFormat(Connection connection) {
		return getTimeStampWithTimeZoneFormat(connection, FormatType.PREFERRED);
	}

	/**
	 * Return the currently set (Preferred) TimeStamp format
	 *
	 * @param connection - Connection, must be non-null
	 *
	 */
	static public String getTimeStampFormat(Connection connection) {
		return getTimeStampFormat(connection, FormatType.PREFERRED);
	}

	/**
	 * Return the currently set decimal separator
	 *
	 * @param connection - Connection, must be non-null
	 *
	 */
	static public char getDecimalSeparator(Connection connection) {
		return NLSProvider.getProvider(connection).getDecimalSeparator();
	}	
	
	/**
	 * A SQL equiv output, suitable for a query using formatting  
	 * 
	 * @param connection - Connection, must be non-null
	 * @param object - a Number, Date, TimeStamp, Time (other)
	 */
	static public String toSql(Connection connection, Object object)   {
		// Delegates to the provider's getSQL, which produces SQL text rather than display text;
		// use format for display output.
		return NLSProvider.getProvider(connection).getSQL(object);
	}

	/**
	 * return a display output that is RAPTORified   
	 * 
	 * @param connection - Connection, must be non-null
	 * @param object - a Number, Date, TimeStamp, Time,,,, often this will just use toString 
	 */
	static public String format(Connection connection, Object object) {
		return NLSProvider.getProvider(connection).format(object);
	}

	
	/**
	 * Get the Database Character Set
	 * 
	 * @param connection - Connection, must be non-null
	 */
	static public String getDBCharset(Connection connection)  {
		return NLSProvider.getProvider(connection).getDBCharset();
	}
	/**
	 * Get the database time zone
	 * 
	 * @param connection - Connection, must be non-null
	 */
	static public TimeZone getDatabaseTimeZone(Connection connection)    {
		return NLSProvider.getProvider(connection).getDatabaseTimeZone();
	}

	/**
	 * Get session time zone
	 * 
	 * @param connection - Connection, must be non-null
	 * @return the time zone
	 */
	static public TimeZone getSessionTimeZone(Connection connection)   {
		return NLSProvider.getProvider(connection).getSessionTimeZone();
	}
	
	/**
	 * 
	 * get the null display 
	 * 
	 * @param connection - Connection, must be non-null
	 * @return whatever String to use to display null
	 */
	static public String getNullDisplay(Connection connection) {
		return NLSProvider.getProvider(connection).getNullDisplay();
	}
	
	/**
	 * return the String to represent this object in String format
	 * 
	 * @param connection- Connection, must be non-null
	 * @param object  (nullable) will be converted to typical string representation
	 */
	static public String yieldNullDisplay(Connection connection, Object object)  {
		// Unlike getNullDisplay, this takes the value itself and accepts null.
		return NLSProvider.getProvider(connection).yieldNullDisplay(object);
	}

	/**
	 * determine if the Object is one of the representations of null or EMPTY_STRING as used by the NLSProvider
	 * 
	 * @param connection - Connection, must be non-null
	 * @param object - nullable
	 * @return true if null
	 */
	static public boolean isNullOrEquiv(Connection connection, Object object)  {
		// This covers the provider's empty-string representation as well as null, so it can return
		// true where isNullDisplay would not.
		return NLSProvider.getProvider(connection).isNullOrEquiv(object);
	}

	/**
	 * test if the Object represents nullDisplay (including nulls)
	 * 
	 * @param connection- Connection, must be non-null
	 * @param object - nullable
	 * @return true if it is null or nullDisplay
	 */
	static public boolean isNullDisplay(Connection connection, Object object)  {
		return NLSProvider.getProvider(connection).isNullDisplay(object);
	}

	/**
	 * set the null display into the provider
	 * 
	 * @param connection- Connection, must be non-null
	 * @param nullDisplay
	 */
	static public void setNullDisplay(Connection connection, String nullDisplay) {
		NLSProvider.getProvider(connection).setNullDisplay(nullDisplay);
	}


	/**
	 * The locale of the session's NLS_LANGUAGE and NLS_TERRITORY (read from
	 * NLS_SESSION_PARAMETERS); the default locale where the database doesn't tell them.
	 */
	static public java.util.Locale getNLSSessionLocale(Connection connection) {
		String language = null;
		String territory = null;
		try (java.sql.Statement stmt = connection.createStatement();
				java.sql.ResultSet rs = stmt.executeQuery(
						"select parameter, value from nls_session_parameters where parameter in ('NLS_LANGUAGE', 'NLS_TERRITORY')")) {
			while (rs.next()) {
				if ("NLS_LANGUAGE".equals(rs.getString(1))) {
					language = rs.getString(2);
				} else {
					territory = rs.getString(2);
				}
			}
		} catch (java.sql.SQLException e) {
			return java.util.Locale.getDefault();
		}
		java.util.Locale found = java.util.Locale.getDefault();
		for (java.util.Locale l : java.util.Locale.getAvailableLocales()) {
			boolean lang = language != null && (l.getDisplayLanguage(java.util.Locale.ENGLISH).equalsIgnoreCase(language)
					|| ("AMERICAN".equalsIgnoreCase(language) && "en".equals(l.getLanguage())));
			if (lang && (found == java.util.Locale.getDefault() || l.getDisplayCountry(java.util.Locale.ENGLISH).equalsIgnoreCase(territory))) {
				found = l.getCountry().isEmpty() || !l.getDisplayCountry(java.util.Locale.ENGLISH).equalsIgnoreCase(territory) ? new java.util.Locale(l.getLanguage()) : l;
			}
		}
		return found;
	}
}
