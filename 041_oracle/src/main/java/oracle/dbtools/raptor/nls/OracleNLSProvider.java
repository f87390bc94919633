/*
 * Formats and parses Oracle SQL values as text according to the NLS settings of the session on one
 * JDBC connection. populateNLS runs the loadnls query and caches its name/value pairs in
 * nlsMappings, and every getter and formatter reads them through getNLSMap, which loads the cache
 * on first use. Preferences passed to updateDefaults are kept in s_defaults; setNlsFromPrefs
 * compares them with the cached session values, issues ALTER SESSION statements for those that
 * differ, and reloads the cache when any statement ran. format and getValue dispatch on the
 * runtime type of a value to per-type formatters, which build Ora*Format objects from a pattern
 * chosen by FormatType plus the session language and territory.
 */
package oracle.dbtools.raptor.nls;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.Format;
import java.text.MessageFormat;
import java.text.ParseException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.common.utils.MetaResource;
import oracle.dbtools.common.utils.Version;
import oracle.dbtools.db.DBUtil;
import oracle.dbtools.raptor.query.Query;
import oracle.dbtools.raptor.query.QueryXMLSupport;
import oracle.i18n.util.OraLocaleInfo;
import oracle.jdbc.OracleConnection;
import oracle.jdbc.OracleTypes;
import oracle.sql.BINARY_DOUBLE;
import oracle.sql.BINARY_FLOAT;
import oracle.sql.DATE;
import oracle.sql.Datum;
import oracle.sql.INTERVALDS;
import oracle.sql.INTERVALYM;
import oracle.sql.NUMBER;
import oracle.sql.OPAQUE;
import oracle.sql.TIMESTAMP;
import oracle.sql.TIMESTAMPLTZ;
import oracle.sql.TIMESTAMPTZ;

public class OracleNLSProvider extends DefaultNLSProvider {

	private static final String NLS_COMP = "NLS_COMP"; //$NON-NLS-1$
	private static final String NLS_SORT = "NLS_SORT"; //$NON-NLS-1$

	private static final String NLS_LENGTH_SEMANTICS = "NLS_LENGTH_SEMANTICS"; //$NON-NLS-1$
	private static final String NLS_ISO_CURRENCY = "NLS_ISO_CURRENCY"; //$NON-NLS-1$
	private static final String NLS_CURRENCY = "NLS_CURRENCY"; //$NON-NLS-1$

	private static final String NLS_DATE_LANGUAGE = "NLS_DATE_LANGUAGE"; //$NON-NLS-1$
	private static final String SESSION_TIMEZONE_OFFSET = "SESSION_TIMEZONE_OFFSET"; //$NON-NLS-1$
	private static final String SESSION_TIMEZONE = "SESSION_TIMEZONE"; //$NON-NLS-1$
	private static final String NLS_DATE_FORMAT = "NLS_DATE_FORMAT"; //$NON-NLS-1$

	private static final String NLS_NUMERIC_CHARACTERS = "NLS_NUMERIC_CHARACTERS"; //$NON-NLS-1$
	private static final String NLS_CHARACTERSET = "NLS_CHARACTERSET"; //$NON-NLS-1$
	private static final String NLS_TIMESTAMP_TZ_FORMAT = "NLS_TIMESTAMP_TZ_FORMAT"; //$NON-NLS-1$
	private static final String DB_TIMEZONE = "DB_TIMEZONE"; //$NON-NLS-1$
	private static final String NLS_TERRITORY = "NLS_TERRITORY"; //$NON-NLS-1$
	private static final String NLS_LANGUAGE = "NLS_LANGUAGE"; //$NON-NLS-1$
	private static final String NLS_TIMESTAMP_FORMAT = "NLS_TIMESTAMP_FORMAT"; //$NON-NLS-1$

	/**
	 * Fixed patterns returned for FormatType.GENERIC; unlike the session values they do not depend
	 * on the connection's NLS settings.
	 */
	private static final String GENERIC_TIMESTAMP_TZ_FORMAT = "YYYY-MM-DD HH24:MI:SS.FF TZR"; //$NON-NLS-1$
	private static final String GENERIC_TIMESTAMP_FORMAT = "YYYY-MM-DD HH24:MI:SS.FF"; //$NON-NLS-1$
	private static final String GENERIC_DATE_FORMAT = "YYYY-MM-DD HH24:MI:SS"; //$NON-NLS-1$

	/**
	 * Fixed patterns returned for FormatType.LOADER; the timestamp-with-zone one writes a numeric
	 * hour:minute offset (TZH:TZM) instead of the region name (TZR) used by the generic pattern.
	 */
	private static final String LOADER_TIMESTAMP_TZ_FORMAT = "YYYY-MM-DD HH24:MI:SS.FF TZH:TZM"; //$NON-NLS-1$
	private static final String LOADER_TIMESTAMP_FORMAT = "YYYY-MM-DD HH24:MI:SS.FF"; //$NON-NLS-1$
	private static final String LOADER_DATE_FORMAT = "YYYY-MM-DD HH24:MI:SS"; //$NON-NLS-1$

	/**
	 * MessageFormat turns each doubled quote into one literal quote, so the statement comes out as
	 * alter session set NAME='VALUE'; getAlterSession doubles quotes inside the value itself
	 * before filling it in.
	 */
	private static final String ALTER_SESSION="alter session set {0}=''{1}''"; //$NON-NLS-1$

	private static final Logger LOGGER = Logger.getLogger(OracleNLSProvider.class.getName());

	/**
	 * Cache of session NLS parameter name to value, filled by populateNLS from the two columns of
	 * the loadnls query; null until first loaded.
	 */
	private Map<String, String> nlsMappings = null;

	public OracleNLSProvider(Connection connection) {
		super(connection);
	}

	/**
	 * Preference key is looked up in s_defaults and nls is the session parameter name; returns
	 * true only when an ALTER SESSION was issued, which tells setNlsFromPrefs that the cache must
	 * be reloaded.
	 */
	private boolean apply(String key, String nls) {
		boolean reset = false;
		String value = getDefault(key);
		if (requiresSetting(key,nls)) {
			String stAlterSession=getAlterSession(nls, value);
			DBUtil util = DBUtil.getInstance(getConnection());
			util.setRaiseError(false);
			util.execute(stAlterSession, new HashMap());
			reset = true;
		}
		return reset;
	}
	
	/**
	 * Sets the driver-side session time zone from a Java TimeZone; returns false when the ID is
	 * null or the driver call throws, in which case the failure is logged.
	 */
	private boolean apply(TimeZone tz) {
		try {
			String id=tz.getID();
			if (id==null) {
				return false;
			}
			
			// Java offset IDs carry a GMT prefix that is stripped before the driver call, e.g.
			// GMT+05:30 becomes +05:30; the length check keeps a bare GMT unchanged.
			if(id.length()>3 && (id.startsWith("GMT+") || id.startsWith("GMT-"))) {
				id=id.substring(3);
			}
			((OracleConnection) getConnection()).setSessionTimeZone(id);
			return true;
		} catch (Exception e) {
			Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
		}
		return false;
	}

	
	@Override
	public String format(Object object) {

		// A non-null result from yieldNullDisplay is returned as-is, which is why the first branch
		// is empty; only null lets the type dispatch below run.
		String value = yieldNullDisplay(object);
		if (value != null) {
		} else if (object instanceof BigDecimal) {
			value = formatBigDecimal((BigDecimal) object);
		} else if (object instanceof DATE) {
			value = formatDate((DATE) object);
		} else if (object instanceof Date) {
			try {
				value = formatDate(new DATE(object));
			} catch (Exception e) {
				Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
				value = super.format(object);
			}
		} else if (object instanceof NUMBER) {
			value = formatNUMBER((NUMBER) object);
		} else if (object instanceof BINARY_DOUBLE) {
			value = formatBINARY_DOUBLE((BINARY_DOUBLE) object);
		} else if (object instanceof BINARY_FLOAT) {
			value = formatBINARY_FLOAT((BINARY_FLOAT) object);
		} else if (object instanceof TIMESTAMP) {
			value = formatTIMESTAMP((TIMESTAMP) object);
		} else if (object instanceof TIMESTAMPLTZ) {
			value = formatTIMESTAMPLTZ((TIMESTAMPLTZ) object);
		} else if (object instanceof TIMESTAMPTZ) {
			value = formatTIMESTAMPTZ((TIMESTAMPTZ) object);
		} else if (object instanceof INTERVALYM) {
			value = formatINTERVALYM((INTERVALYM) object);
		} else if (object instanceof INTERVALDS) {
			value = formatINTERVALDS((INTERVALDS) object);
		} else {
			value = super.format(object);
		}
		return value;
	}

	
	
	/**
	 * Writes the full digits without exponent notation (toPlainString turns 1E+3 into 1000) and
	 * swaps only the decimal point for the session separator; no group separators are inserted.
	 * Example: 1234.50 with separator ',' gives 1234,50, while 1234 skips the replacement.
	 */
	private String formatBigDecimal(BigDecimal bigDecimal) {
		String value = yieldNullDisplay(bigDecimal);
		if (value == null) {
			value = bigDecimal.toPlainString();
			if (value.indexOf('.') != -1) {
				char decSep = getDecimalSeparator();
				value = bigDecimal.toPlainString();
				if (decSep != '.') {
					value = value.replace('.', decSep);
				}
			}
		}
		return value;
	}

	public String formatDate(DATE date) {

		String value = yieldNullDisplay(date);
		if (value == null) {
			OraDATEFormat format;
			try {
				format = getOraDATEFormat();
			} catch (ParseException px) {
				format = null;
			}

			// getOraDATEFormat throws ParseException when the session pattern cannot be used; the
			// driver's own stringValue is then the fallback.
			if (format == null) {
				value = date.stringValue();
			} else {
				value = format.format(date);
			}
		}
		return value;
	}

	/**
	 * Integral values keep the driver's stringValue; only text containing '.' is routed through
	 * formatBigDecimal to localise the separator, and if the BigDecimal conversion throws, the
	 * unlocalised stringValue is returned.
	 */
	private String formatNUMBER(NUMBER number) {
		String value = yieldNullDisplay(number);

		if (value == null) {
			value = number.stringValue();
			if (value.indexOf('.') != -1) {
				try {
					value = formatBigDecimal(number.bigDecimalValue());
				} catch (SQLException e) {
					Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
				}
			}
		}

		return value;
	}

	/**
	 * Works like formatNUMBER, but converts through the driver's decimal text because the binary
	 * type is turned into BigDecimal by parsing stringValue.
	 */
	private String formatBINARY_DOUBLE(BINARY_DOUBLE bd) {

		String value = yieldNullDisplay(bd);

		if (value == null) {
			value = bd.stringValue();
			if (value.indexOf('.') != -1) {
				try {
					value = formatBigDecimal(getBigDecimal(bd));
				} catch (SQLException e) {
					Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
				}
			}
		}
		return value;
	}

	private String formatBINARY_FLOAT(BINARY_FLOAT bf) {

		String value = yieldNullDisplay(bf);

		if (value == null) {
			value = bf.stringValue();
			if (value.indexOf('.') != -1) {
				try {
					value = formatBigDecimal(getBigDecimal(bf));
				} catch (SQLException e) {
					Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
				}
			}
		}
		return value;
	}

	/**
	 * Builds the BigDecimal from the driver's text form, so the digits match what stringValue
	 * shows; null input gives null.
	 */
	private BigDecimal getBigDecimal(BINARY_FLOAT bf) throws SQLException {
		return (bf != null) ? new BigDecimal(bf.stringValue()) : null;
	}

	private BigDecimal getBigDecimal(BINARY_DOUBLE bd) throws SQLException {
		return (bd != null) ? new BigDecimal(bd.stringValue()) : null;
	}

	private String formatTIMESTAMP(TIMESTAMP ts) {

		String value = yieldNullDisplay(ts);

		// When the session timestamp pattern fails to parse, the error and the pattern text are
		// logged and null is returned.
		if (value == null) {
			try {
				value = getOraTIMESTAMPFormat().format(ts);
			} catch (ParseException e) {
				Map<String, String> m = getNLSMap();
				LOGGER.severe(Messages.getString("OracleNLSProvider.18") //$NON-NLS-1$
						+ m.get(NLS_TIMESTAMP_FORMAT));
			}
		}
		return value;
	}

	/**
	 * Goes straight to the formatter without a yieldNullDisplay check; a ParseException, which
	 * includes an unparseable DB_TIMEZONE from getTimeZone, is logged and yields null.
	 */
	private String formatTIMESTAMPLTZ(TIMESTAMPLTZ ts) {

		String value = null;

		try {
			value = getOraTIMESTAMPLTZFormat().format(ts);
		} catch (ParseException e) {
			Map<String, String> m = getNLSMap();
			LOGGER.severe(Messages.getString("OracleNLSProvider.19") //$NON-NLS-1$
					+ m.get(NLS_TIMESTAMP_FORMAT));
		}

		return value;
	}

	private String formatTIMESTAMPTZ(TIMESTAMPTZ ts) {

		String value = yieldNullDisplay(ts);

		if (value == null) {
			try {
				value = getOraTIMESTAMPTZFormat().format(ts);
			} catch (ParseException e) {
				Map<String, String> m = getNLSMap();
				LOGGER.severe(
						Messages.getString("OracleNLSProvider.20") //$NON-NLS-1$
								+ m.get(NLS_TIMESTAMP_TZ_FORMAT));
			}
		}
		return value;
	}

	/**
	 * Loader variants use the fixed LOADER patterns regardless of session settings, so output has
	 * a stable layout such as 2024-01-31 13:45:00 in the date case.
	 */
	private String formatLoaderDATE(DATE dt) {
		String value = yieldNullDisplay(dt);

		if (value == null) {
			try {
				value = getOraDATEFormat(getDateFormat(FormatType.LOADER)).format(dt);
			} catch (ParseException e) {
				LOGGER.severe(Messages.getString("OracleNLSProvider.19") //$NON-NLS-1$
						+ LOADER_DATE_FORMAT);
			}
		}
		return value;
	}

	private String formatLoaderTIMESTAMP(TIMESTAMP ts) {
		String value = yieldNullDisplay(ts);

		if (value == null) {
			try {
				value = getOraTIMESTAMPFormat(getTimeStampFormat(FormatType.LOADER)).format(ts);
			} catch (ParseException e) {
				LOGGER.severe(Messages.getString("OracleNLSProvider.19") //$NON-NLS-1$
						+ LOADER_TIMESTAMP_FORMAT);
			}
		}
		return value;
	}

	private String formatLoaderTIMESTAMPTZ(TIMESTAMPTZ ts) {
		String value = yieldNullDisplay(ts);

		if (value == null) {
			try {
				value = getOraTIMESTAMPTZFormat(getTimeStampWithTimeZoneFormat(FormatType.LOADER)).format(ts);
			} catch (ParseException e) {
				LOGGER.severe(Messages.getString("OracleNLSProvider.19") //$NON-NLS-1$
						+ LOADER_TIMESTAMP_TZ_FORMAT);
			}
		}
		return value;
	}

	/**
	 * Formats the local-time-zone timestamp with the LOADER timestamp-with-zone pattern, so it is
	 * written with a numeric TZH:TZM offset.
	 */
	private String formatLoaderTIMESTAMPLTZ(TIMESTAMPLTZ ts) {
		String value = yieldNullDisplay(ts);

		if (value == null) {
			try {
				value = getOraTIMESTAMPLTZFormat(getTimeStampWithTimeZoneFormat(FormatType.LOADER)).format(ts);
			} catch (ParseException e) {
				LOGGER.severe(Messages.getString("OracleNLSProvider.19") //$NON-NLS-1$
						+ LOADER_TIMESTAMP_TZ_FORMAT);
			}
		}
		return value;
	}

	/**
	 * Interval formatters take no pattern; only the session language and territory shape the
	 * output, and a ParseException is logged and gives null.
	 */
	private String formatINTERVALYM(INTERVALYM intervalym) {

		String value = yieldNullDisplay(intervalym);

		if (value == null) {
			try {
				value = getOraINTERVALYMFormat().format(intervalym);
			} catch (ParseException e) {
				Map<String, String> m = getNLSMap();
				LOGGER.severe(Messages.getString("OracleNLSProvider.22") //$NON-NLS-1$
						+ m.get(NLS_TIMESTAMP_TZ_FORMAT));
			}
		}
		return value;
	}

	private String formatINTERVALDS(INTERVALDS intervalds) {

		String value = yieldNullDisplay(intervalds);

		if (value == null) {
			try {
				value = getOraINTERVALDSFormat().format(intervalds);
			} catch (ParseException e) {
				Map<String, String> m = getNLSMap();
				LOGGER.severe(Messages.getString("OracleNLSProvider.23") //$NON-NLS-1$
						+ m.get(NLS_TIMESTAMP_TZ_FORMAT));
			}
		}
		return value;
	}

	/**
	 * Treats the input as a number with at most the session decimal separator; its presence
	 * selects BigDecimal, otherwise BigInteger. Example with separator ',': 1,5 becomes BigDecimal
	 * 1.5 and 42 becomes BigInteger 42. Any other non-digit character, such as a group separator,
	 * makes the constructor throw NumberFormatException; null gives null.
	 */
	public Number parseNumber(String str) {

		Number x = null;

		if (str != null) {
			char decSep = getDecimalSeparator();
			if (str.indexOf(decSep) != -1) {
				x = new BigDecimal(str.replace(decSep, '.'));
			} else {
				x = new BigInteger(str);
			}
		}
		return x;
	}

	@Override
	public String getDBCharset() {
		Map<String, String> nlsMap = getNLSMap();
		return nlsMap.get(NLS_CHARACTERSET);
	}

	public String getDBLanguage() {
		return getNLSMap().get(NLS_LANGUAGE);
	}

	public String getDBTerritory() {
		return getNLSMap().get(NLS_TERRITORY);
	}

	public String getDBTimeZone() {
		return getNLSMap().get(DB_TIMEZONE);
	}

	/**
	 * NLS_NUMERIC_CHARACTERS holds the decimal separator first and the group separator second,
	 * e.g. ".," gives '.' here and ',' from getGroupSeparator.
	 */
	@Override
	public char getDecimalSeparator() {
		return getNLSMap().get(NLS_NUMERIC_CHARACTERS).substring(0, 1).charAt(0);
	}

	@Override
	public char getGroupSeparator() {
		return getNLSMap().get(NLS_NUMERIC_CHARACTERS).substring(1, 2).charAt(0);
	}

	/**
	 * GENERIC and LOADER give the fixed constants, PREFERRED gives the live session
	 * NLS_DATE_FORMAT, and any other FormatType is left to the superclass; the two timestamp
	 * methods below follow the same scheme.
	 */
	@Override
	public String getDateFormat(FormatType formatType) {
		String format = null;

		switch (formatType) {
		case GENERIC:
			format = GENERIC_DATE_FORMAT;
			break;
		case LOADER:
			format = LOADER_DATE_FORMAT;
			break;
		case PREFERRED:
			format = getNLSMap().get(NLS_DATE_FORMAT);
			break;
		default:
			format = super.getDateFormat(formatType);
			break;
		}

		return format;
	}

	@Override
	public String getTimeStampWithTimeZoneFormat(FormatType formatType) {
		String format = null;

		switch (formatType) {
		case GENERIC:
			format = GENERIC_TIMESTAMP_TZ_FORMAT;
			break;
		case LOADER:
			format = LOADER_TIMESTAMP_TZ_FORMAT;
			break;
		case PREFERRED:
			format = getNLSMap().get(NLS_TIMESTAMP_TZ_FORMAT);
			break;
		default:
			format = super.getTimeStampWithTimeZoneFormat(formatType);
			break;
		}
		return format;
	}

	@Override
	public String getTimeStampFormat(FormatType formatType) {
		String format = null;
		switch (formatType) {
		case GENERIC:
			format = GENERIC_TIMESTAMP_FORMAT;
			break;
		case LOADER:
			format = LOADER_TIMESTAMP_FORMAT;
			break;
		case PREFERRED:
			format = getNLSMap().get(NLS_TIMESTAMP_FORMAT);
			break;
		default:
			format = super.getTimeStampFormat(formatType);
			break;
		}
		return format;
	}

	public String getDBDateLanguage() {
		return getNLSMap().get(NLS_DATE_LANGUAGE);
	}

	/**
	 * Lazy loader for the NLS cache; after a failed populateNLS the map exists but may be empty,
	 * so later lookups return null rather than triggering another query.
	 */
	private Map<String, String> getNLSMap() {
		if (nlsMappings == null)
			populateNLS();
		return nlsMappings;
	}

	public OraDATEFormat getOraDATEFormat(String pattern) throws ParseException {
		Map<String, String> nlsMap = getNLSMap();
		return new OraDATEFormat(pattern, OraLocaleInfo.getInstance(nlsMap.get(NLS_LANGUAGE), //$NON-NLS-1$
				nlsMap.get(NLS_TERRITORY))); //$NON-NLS-1$
	}

	public OraTIMESTAMPFormat getOraTIMESTAMPFormat(String pattern) throws ParseException {
		Map<String, String> nlsMap = getNLSMap();
		return new OraTIMESTAMPFormat(pattern, OraLocaleInfo.getInstance(nlsMap.get(NLS_LANGUAGE), //$NON-NLS-1$
				nlsMap.get(NLS_TERRITORY))); //$NON-NLS-1$
	}

	/**
	 * Besides language and territory, the local-time-zone formatter needs the database time zone
	 * and the session time zone; getTimeZone throws ParseException when DB_TIMEZONE names a zone
	 * Java does not recognise.
	 */
	public OraTIMESTAMPLTZFormat getOraTIMESTAMPLTZFormat(String pattern) throws ParseException {
		Map<String, String> nlsMap = getNLSMap();
		return new OraTIMESTAMPLTZFormat(pattern, OraLocaleInfo.getInstance(nlsMap.get(NLS_LANGUAGE), //$NON-NLS-1$
				nlsMap.get(NLS_TERRITORY)), getTimeZone(nlsMap.get(DB_TIMEZONE)), getSessionTimeZone()); //$NON-NLS-1$
	}

	public OraTIMESTAMPTZFormat getOraTIMESTAMPTZFormat(String pattern) throws ParseException {
		Map<String, String> nlsMap = getNLSMap();
		return new OraTIMESTAMPTZFormat(pattern, OraLocaleInfo.getInstance(nlsMap.get(NLS_LANGUAGE), //$NON-NLS-1$
				nlsMap.get(NLS_TERRITORY))); //$NON-NLS-1$
	}

	public OraDATEFormat getOraDATEFormat(FormatType formatType) throws ParseException {
		return getOraDATEFormat(getDateFormat(formatType));
	}

	public OraTIMESTAMPFormat getOraTIMESTAMPFormat(FormatType formatType) throws ParseException {
		return getOraTIMESTAMPFormat(getTimeStampFormat(formatType));
	}

	public OraTIMESTAMPLTZFormat getOraTIMESTAMPLTZFormat(FormatType formatType) throws ParseException {
		return getOraTIMESTAMPLTZFormat(getTimeStampFormat(formatType));
	}

	public OraTIMESTAMPTZFormat getOraTIMESTAMPTZFormat(FormatType formatType) throws ParseException {
		return getOraTIMESTAMPTZFormat(getTimeStampWithTimeZoneFormat(formatType));
	}

	/**
	 * formatType is not used here or in the day-to-second variant; both intervals formats depend
	 * only on language and territory.
	 */
	public OraINTERVALYMFormat getOraINTERVALYMFormat(FormatType formatType) throws ParseException {
		Map<String, String> nlsMap = getNLSMap();
		return new OraINTERVALYMFormat(OraLocaleInfo.getInstance(nlsMap.get(NLS_LANGUAGE), //$NON-NLS-1$
				nlsMap.get(NLS_TERRITORY))); //$NON-NLS-1$

	}

	public OraINTERVALDSFormat getOraINTERVALDSFormat(FormatType formatType) throws ParseException {

		Map<String, String> nlsMap = getNLSMap();
		return new OraINTERVALDSFormat(OraLocaleInfo.getInstance(nlsMap.get(NLS_LANGUAGE), //$NON-NLS-1$
				nlsMap.get(NLS_TERRITORY))); //$NON-NLS-1$
	}

	/**
	 * No-argument accessors all use FormatType.PREFERRED, i.e. the patterns currently set on the
	 * session.
	 */
	public OraDATEFormat getOraDATEFormat() throws ParseException {
		return getOraDATEFormat(FormatType.PREFERRED);
	}

	public OraTIMESTAMPFormat getOraTIMESTAMPFormat() throws ParseException {
		return getOraTIMESTAMPFormat(FormatType.PREFERRED);
	}

	public OraTIMESTAMPLTZFormat getOraTIMESTAMPLTZFormat() throws ParseException {
		return getOraTIMESTAMPLTZFormat(FormatType.PREFERRED);
	}

	public OraTIMESTAMPTZFormat getOraTIMESTAMPTZFormat() throws ParseException {
		return getOraTIMESTAMPTZFormat(FormatType.PREFERRED);
	}

	public OraINTERVALYMFormat getOraINTERVALYMFormat() throws ParseException {
		return getOraINTERVALYMFormat(FormatType.PREFERRED);

	}

	public OraINTERVALDSFormat getOraINTERVALDSFormat() throws ParseException {
		return getOraINTERVALDSFormat(FormatType.PREFERRED);
	}

	/**
	 * Accepts a signed offset or a region name and rejects values that Java silently maps to GMT.
	 * Example: +05:30 resolves to GMT+05:30; +00:00 also resolves to GMT but is accepted because
	 * nothing is left after removing signs, zeros and colons; +25:00 falls back to GMT with 25
	 * left over and so throws. A region name is rejected when it resolves to GMT without being GMT
	 * itself. Null input gives null.
	 */
	public TimeZone getTimeZone(String tzString) throws ParseException {
		TimeZone tz = null;

		if (tzString != null) {
			if (tzString.charAt(0) == '+' || tzString.charAt(0) == '-') {
				tz = TimeZone.getTimeZone("GMT" + tzString);
				if ("GMT".equals(tz.getID()) && !tzString.replaceAll("[+\\-0:]", "").isEmpty()) {
					throw new ParseException(Messages.getString("OracleNLSProvider.48") + tzString + "", 0); //$NON-NLS-1$

				}
			} else {
				tz = TimeZone.getTimeZone(tzString);
				if ("GMT".equals(tz.getID()) && !"GMT".equals(tzString)) {
					throw new ParseException(Messages.getString("OracleNLSProvider.49") + tzString + //$NON-NLS-1$
							"", 0);
				}
			}
		}
		return tz;
	}

	@Override
	public TimeZone getDatabaseTimeZone() {
		try {
			return getTimeZone(getDBTimeZone());
		} catch (ParseException e) {
			// Ignore
		}
		return null;
	}

	@Override
	public TimeZone getSessionTimeZone() {
		Object postgresid = null;
		TimeZone tz;
		Map<String, String> nlsMap = getNLSMap();
		String tzname = nlsMap.get(SESSION_TIMEZONE);
		if (tzname != null) {
			if (tzname.charAt(0) == '+' || tzname.charAt(0) == '-') {
				tzname = "GMT" + tzname;
			}
			tz = TimeZone.getTimeZone(tzname);

			// unknown region names fall back to GMT, so use the numeric offset instead
			if ((tz.getID().equals("GMT")) && (!tzname.equals("GMT"))) {
				// Before the lookup, a trailing character whose last byte is zero is dropped from
				// the offset text, since the resulting ID would otherwise not parse as a GMT
				// offset.
				String offset = "GMT" + nlsMap.get(SESSION_TIMEZONE_OFFSET);
				byte[] misteryValue = offset.getBytes();
				if (misteryValue[misteryValue.length - 1] == 0) {
					offset = offset.substring(0, offset.length() - 1);
				}
				tz = TimeZone.getTimeZone(offset);
			}
		} else {
			tz = TimeZone.getDefault();
		}
		return tz;
	}

	@Deprecated
	@Override
	public String getSQL(Object object) {
		return object.toString();

	}

	@Override
	public Format getFormat(final int sqlType, final FormatType formatType) {

		Format format;

		try {
			switch (sqlType) {
			case java.sql.Types.DATE:
				format = getOraDATEFormat(formatType);
				break;
			case java.sql.Types.TIMESTAMP:
				format = getOraTIMESTAMPFormat(formatType);
				break;
			case OracleTypes.INTERVALYM:
				format = getOraINTERVALYMFormat(formatType);
				break;
			case OracleTypes.INTERVALDS:
				format = getOraINTERVALDSFormat(formatType);
				break;
			case OracleTypes.TIMESTAMPTZ:
				format = getOraTIMESTAMPTZFormat(formatType);
				break;
			case OracleTypes.TIMESTAMPLTZ:
				format = getOraTIMESTAMPLTZFormat(formatType);
				break;
			default:
				format = null;
			}
		} catch (ParseException e) {
			Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
			format = null;
		}
		return format;
	}

	@Override
	public Object getValue(Object object, FormatType formatType) {

		/*
		 * 		yieldNullDisplay is always the first check
		 */
		Object value;
		String str = yieldNullDisplay(object);
		try {
			if (str != null) {
				value = str;
			} else if (object instanceof Clob) {
				Clob lob = (Clob) object;
				value = lob.getSubString(1, (int) lob.length());
			} else if (object instanceof OPAQUE) {
				OPAQUE opaque = (OPAQUE) object;
				value = opaque.getSQLTypeName().trim();
			} else if (object instanceof Timestamp) {
				// java.sql.Timestamp is matched before the oracle.sql types and always uses the
				// session timestamp pattern, even for LOADER.
				value = formatTIMESTAMP(new TIMESTAMP((Timestamp) object));
			} else if (object instanceof TIMESTAMP) {
				if (formatType == FormatType.LOADER) {
					value = formatLoaderTIMESTAMP((TIMESTAMP) object);
				} else {
					value = formatTIMESTAMP((TIMESTAMP) object);
				}
			} else if (object instanceof TIMESTAMPTZ) {
				if (formatType == FormatType.LOADER) {
					value = formatLoaderTIMESTAMPTZ((TIMESTAMPTZ) object);
				} else {
					value = formatTIMESTAMPTZ((TIMESTAMPTZ) object);
				}
			} else if (object instanceof TIMESTAMPLTZ) {
				if (formatType == FormatType.LOADER) {
					value = formatLoaderTIMESTAMPLTZ((TIMESTAMPLTZ) object);
				} else {
					value = formatTIMESTAMPLTZ((TIMESTAMPLTZ) object);
				}

			} else if (object instanceof DATE) {
				if (formatType == FormatType.LOADER) {
					value = formatLoaderDATE((DATE) object);
				} else {
					value = formatDate((DATE) object);
				}
			} else if (object instanceof java.sql.Date) {
				value = formatDate(new DATE((java.sql.Date) object));
			} else if (object instanceof NUMBER) {
				value = formatNUMBER((NUMBER) object);
			} else if (object instanceof BINARY_DOUBLE) {
				value = formatBINARY_DOUBLE((BINARY_DOUBLE) object);
			} else if (object instanceof BINARY_FLOAT) {
				value = formatBINARY_FLOAT((BINARY_FLOAT) object);
			} else if (object instanceof BigDecimal) {
				value = formatBigDecimal((BigDecimal) object);
			} else if (object instanceof INTERVALDS) {
				value = formatINTERVALDS((INTERVALDS) object);
			} else if (object instanceof INTERVALYM) {
				value = formatINTERVALYM((INTERVALYM) object);
			} else if (object instanceof Datum) {
				value = ((Datum) object).stringValue();
			} else {
				value = super.getValue(object, formatType);
			}
		} catch (Exception e) {
			Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
			value = "";
		}
		return value;
	}

	/**
	 * Preference values keyed by preference names such as NLS_DATE_FORM or NLS_SKIP, filled by
	 * updateDefaults and read through getDefault.
	 */
	private Map<String, String> s_defaults = new HashMap<String, String>();

	private String getDefault(String key) {
		return s_defaults.get(key);
	}

	@Override
	public Object parse(String in) {
		throw new UnsupportedOperationException();
	}

	@Override
	public Object parse(String in, Object related) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void initConnection() {
		setNlsFromPrefs();
		populateNLS();
	}

	@Override
	public void populateNLS() {
		Query q = null;
		ResultSet nlsInfo = null;
		PreparedStatement stNLS = null;

		try {
			// The existing map is reused, so a reload overwrites keys returned again but keeps any
			// key the query no longer returns.
			if (nlsMappings == null) {
				nlsMappings = new HashMap<String, String>();
			}
			q = QueryXMLSupport.getQueryXMLSupport(new MetaResource(this.getClass().getClassLoader(), //$NON-NLS-1$
					"oracle/dbtools/raptor/utils/loadNLS.xml")).getQuery("loadnls", getConnection()); //$NON-NLS-1$ // $NON-NLS-2$

			stNLS = getConnection().prepareStatement(q.getSql());
			nlsInfo = stNLS.executeQuery();

			while (nlsInfo.next()) {
				nlsMappings.put(nlsInfo.getString(1), nlsInfo.getString(2));
				LOGGER.fine(Messages.getString("OracleNLSProvider.28") + nlsInfo.getString(1) + '=' //$NON-NLS-1$
						+ nlsInfo.getString(2));
			}

		} catch (Exception ex) {
			LOGGER.severe(Messages.getString("OracleNLSProvider.30") + ex.getMessage()); //$NON-NLS-1$
		} finally {
			try {
				if (nlsInfo != null) {
					nlsInfo.close();
				}
			} catch (SQLException e) {
				// consume.
			}
			try {
				if (stNLS != null) {
					stNLS.close();
				}
			} catch (SQLException e) {
				// consume.
			}
		}

	}

	/**
	 * key is the preference name in s_defaults, nls the session parameter name; true only when a
	 * non-empty preference differs from the cached value. Example: preference DD-MON-RR against
	 * session YYYY-MM-DD gives true, while an empty or matching preference gives false.
	 */
	private boolean requiresSetting(String key, String nls) {
		String value = getDefault(key);
		String actual = getNLSMap().get(nls);

		if (nls != null && value != null && actual != null)
			LOGGER.fine(Messages.getString("OracleNLSProvider.31") + nls + //$NON-NLS-1$
					":" + value + ":" + actual); //$NON-NLS-1$ //$NON-NLS-2$

		return !(value == null || value.equals("") || value.equals(actual)); //$NON-NLS-1$
	}

	@Override
	public void setNlsFromPrefs() {

		String stAlterSession = "";
		
		// NLS_SKIP set to true in the preferences leaves the session completely untouched.
		if(Boolean.parseBoolean(getDefault("NLS_SKIP"))) {
			return;
		}

		DBUtil dbUtil = DBUtil.getInstance(getConnection());
		dbUtil.setRaiseError(false);
		Version v = DBUtil.getDbVersion(getConnection());
		Map<String, String> nlsMap = getNLSMap();

		// string to string properties to apply to session whether nlsMap has a value or
		// not
		boolean reset = apply("NLS_LANG", NLS_LANGUAGE)
				| apply("NLS_TERR", NLS_TERRITORY)
				| apply("NLS_SORT", NLS_SORT);

		if (requiresSetting(NLS_COMP, NLS_COMP)) {
			// Below version 9 the setting is only logged; from 9 up to but not including 10.2
			// NLS_COMP is forced to ANSI, and from 10.2 the preferred value is used as given.
			if (v.compareTo(new Version("9")) < 0) {
				LOGGER.log(Level.INFO, NLS_COMP + Messages.getString("OracleNLSProvider.38"));
			} else {
				if(v.compareTo(new Version("10.2")) < 0) {
					stAlterSession=getAlterSession("NLS_COMP", "ANSI");
					LOGGER.log(Level.INFO, NLS_COMP + Messages.getString("OracleNLSProvider.41"));
				} else {
					stAlterSession=getAlterSession("NLS_COMP", getDefault(NLS_COMP));					
				}
				dbUtil.execute(stAlterSession, new HashMap());
				reset = true;
			}
		}
		// string to string properties for dates
		reset |= apply("NLS_DATE_LANG", NLS_DATE_LANGUAGE)
				| apply("NLS_DATE_FORM", "NLS_DATE_FORMAT")
				| apply("NLS_TS_FORM", "NLS_TIMESTAMP_FORMAT");

		if (requiresSetting("NLS_TS_TZ_FORM", NLS_TIMESTAMP_TZ_FORMAT)) {
			stAlterSession=getAlterSession("NLS_TIMESTAMP_TZ_FORMAT", getDefault("NLS_TS_TZ_FORM"));
			// The statement is built first but only executed on version 9 or later; older versions
			// just log it.
			if (v.compareTo(new Version("9")) < 0) {
				LOGGER.log(Level.INFO, NLS_TIMESTAMP_TZ_FORMAT + Messages.getString("OracleNLSProvider.43"));
			} else {
				dbUtil.execute(stAlterSession, new HashMap());
				reset = true;
			}
		}

		String nlsNum = nlsMap.get(NLS_NUMERIC_CHARACTERS);
		String decSep = getDefault("NLS_DEC_SEP"); //$NON-NLS-1$
		String grpSep = getDefault("NLS_GRP_SEP"); //$NON-NLS-1$
		// Both separators must be non-empty, together differ from the session value and differ
		// from each other. Example: preferences ',' and '.' against session ".," issue alter
		// session set NLS_NUMERIC_CHARACTERS=',.'; equal separators are skipped.
		if (nlsNum != null && decSep != null && grpSep != null && !decSep.equals("")
				&& !grpSep.equals("")) {
			if (!nlsNum.equals(decSep + grpSep)) {
				if (!decSep.equals(grpSep)) {
					dbUtil.execute(getAlterSession(NLS_NUMERIC_CHARACTERS, decSep + grpSep), new HashMap());
					reset = true;
				}
			}
		}
		boolean reset2 = apply("NLS_CURR", NLS_CURRENCY) | apply("NLS_ISO_CURR", NLS_ISO_CURRENCY);
		
		if (requiresSetting("NLS_LENGTH", NLS_LENGTH_SEMANTICS)) {
			stAlterSession=getAlterSession(NLS_LENGTH_SEMANTICS, getDefault("NLS_LENGTH"));
			if (v.compareTo(new Version("9")) < 0) {
				LOGGER.log(Level.INFO, NLS_COMP + Messages.getString("OracleNLSProvider.47"));
			} else {
				dbUtil.execute(stAlterSession, new HashMap());
				reset2 = true;
			}
		}
		// The session time zone resolved from the cache is pushed to the driver; when the driver
		// call succeeds this alone forces a reload of the cache.
		reset2 |= apply(getSessionTimeZone())		;
		
		//do this at end
		if (reset || reset2) {
			// The reload has to come last so the cache reflects every ALTER SESSION issued above.
			populateNLS();
		}
	}

	@Override
	public void updateDefaults(Map<String, String> prefs){
		if(prefs!=null) {
			for (String key : prefs.keySet()) {
				s_defaults.put(key, prefs.get(key));
			}
		}
	}
	
	/**
	 * Doubles single quotes in the value so it stays inside the SQL literal, e.g. O'X becomes
	 * 'O''X' in the statement; the parameter name is inserted unchanged.
	 */
	private String getAlterSession(String nlsKey, String value) {
		if(value!=null) {
			value=value.replaceAll("'", "''");
		}
		return MessageFormat.format(ALTER_SESSION, nlsKey ,value);
	}
}
