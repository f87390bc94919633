/*
 * Holds the options a load service reads: service method, name cleaning, row deletion, column
 * mapping, error limits, batching and commit settings, response format, date and timestamp
 * formats, scan rows, DDL options and process mode. Values are set only through the nested
 * Builder, whose field initializers supply the defaults. The constructor copies them from the
 * builder and rejects a service method not registered in LoadServicesRegistry. It also caps batch
 * rows at batchMax and turns null single format strings into empty strings. After that, the
 * getters only read the fields, apart from the derived values from isErrorsLimited and
 * getErrorsLimit.
 */
package oracle.dbtools.data.loadservice;

import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * API for service/loader parameters. Provides builder for service options like commit frequency,
 * number of errors to allow before quitting, names of columns, output response options, etc.
 */

public class LoadParmsAPI
{
	/**
	 * This is the Builder's default for errors. getErrorsLimit weighs it against errorsMax.
	 */
	public static final int DEFAULT_ERRORS = 50;
	public static final String DEFAULT_ENCODING = "UTF8";
	/**
	 * Sentinel meaning "no bound". It is the Builder default for errorsMax and batchMax and is
	 * tested in getErrorsLimit.
	 */
	public static final int UNLIMITED = -1;

	public enum SERVICE_METHOD
	{
		JDBC_BATCH
	}

	public enum RESPONSE_FORMAT
	{
		RESPONSE_RAW,
		RESPONSE_SQL
	}

	public enum DELETE_ROWS
	{
		FALSE, TRUE, TRUNCATE
	}

	/**
	 * These are not final, and the Builder reads them in its field initializers. Reassigning one
	 * changes the default only for Builders created afterwards.
	 */
	public static int DEFAULT_BATCH_ROWS = 50;
	public static int DEFAULT_BATCHES_PER_COMMIT = 10;
	
	public static final String LOAD_TIMESTAMP_TZ_FORMAT = "YYYY-MM-DD HH24:MI:SS.FF TZH:TZM";
	public static final String LOAD_TIMESTAMP_TZR_FORMAT = "YYYY-MM-DD HH24:MI:SS.FF TZR";
	public static final String LOAD_TIMESTAMP_FORMAT = "YYYY-MM-DD HH24:MI:SS.FF";
	public static final String LOAD_DATE_FORMAT = "YYYY-MM-DD";
	
	/**
	 * This is the Builder's default for scanRows.
	 */
	public static final int DEFAULT_SCAN_ROWS = 100;

	private SERVICE_METHOD _serviceMethod;
	private CLEAN_NAMES _cleanNames;
	private DELETE_ROWS _deleteRows;
	private boolean _isUnknownColumnsFail;
	private Map<String, String> _aliasToColumnMap;
	private Map<String, ColumnMetadata> _columnMetadataMap;
	private List<String> _selectedColumns;
	private int _errors;
	private int _errorsMax;
	private int _batchRows;
	private int _batchMax;
	private int _batchesPerCommit;
	private int _importRowLimit;
	private boolean _isDoCommit;
	private RESPONSE_FORMAT _responseFormat;
	private Iterable<Locale> _responseLocales;
	private String _responseEncoding;
	private Locale _locale;
	private String _dateFormat;
	private String _timestampFormat;
	private String _timestampTZFormat;
	private int _scanRows;
	private DDL_OPTION _ddlOption;
	private DDL_COL_SIZE _ddlColSize;
	private PROCESS _process;

	private String[] _dateFormats;
	private String[] _timestampFormats;
	private String[] _timestampTZFormats;
	
	public enum PROCESS
	{
		LOAD, DDL_ONLY, PREVIEW;
	}

	public enum CLEAN_NAMES
	{
		OFF, TRANSFORM, TRANSFORM30, TRANSFORM128, QUOTE, QUOTE30, QUOTE128, UNIQUE;
	}

	public enum DDL_OPTION
	{
		NONE, SHOW, CREATE
	}

	public enum DDL_COL_SIZE
	{
		ACTUAL, ROUNDED, MAX
	}

	/**
	 * Each constant's name becomes the message of the IllegalStateException thrown by
	 * validateParm.
	 */
	private enum PARMS
	{
		SERVICE_METHOD,
		CLEAN_NAMES,
		DELETE_ROWS,
		UNKNOWN_COLUMNS_FAIL,
		MAP_COLUMN_NAMES,
		ERRORS,
		ERRORS_MAX,
		BATCH_ROWS,
		BATCH_MAX,
		BATCHES_PER_COMMIT,
		IMPORT_ROW_LIMIT,
		DO_COMMIT,
		RESPONSE_FORMAT,
		RESPONSE_ENCODING,
		RESPONSE_LOCALES,
		LOCALE,
		DATE_FORMAT,
		TIMESTAMP_FORMAT,
		TIMESTAMPTZ_FORMAT,
		DATE_FORMATS,
		TIMESTAMP_FORMATS,
		SCAN_ROWS,
		PROCESS,
		DDL_OPTION,
		DDL_COL_SIZE
	};

	public static class Builder
	{
		private SERVICE_METHOD _serviceMethod;

		private boolean _isUnknownColumnsFail = true;
		private Map<String, String> _aliasToColumnMap;
		private Map<String, ColumnMetadata> _columnMetadataMap;
		private List<String> _selectedColumns;
		private CLEAN_NAMES _cleanNames = CLEAN_NAMES.UNIQUE;
		private DELETE_ROWS _deleteRows = DELETE_ROWS.FALSE;
		private int _errors = DEFAULT_ERRORS;
		/**
		 * The default -1 (UNLIMITED) leaves errors alone to set the limit in getErrorsLimit.
		 */
		private int _errorsMax = -1;
		private int _batchRows = DEFAULT_BATCH_ROWS;
		/**
		 * The default -1 turns off batch-row capping, because the constructor caps only when
		 * batchMax is above 0.
		 */
		private int _batchMax = -1;
		private int _batchesPerCommit = DEFAULT_BATCHES_PER_COMMIT;
		private int _importRowLimit = 0;
		private boolean _isDoCommit = true;
		private RESPONSE_FORMAT _responseFormat = RESPONSE_FORMAT.RESPONSE_RAW;
		private String _responseEncoding = DEFAULT_ENCODING;
		private Iterable<Locale> _responseLocales;
		private Locale _locale;
		/**
		 * An empty string here means no single format was given. Null passed through the setter is
		 * turned back into "" when built.
		 */
		private String _dateFormat = "";
		private String _timestampFormat = "";
		private String _timestampTZFormat = "";
		private int _scanRows = DEFAULT_SCAN_ROWS;
		private DDL_COL_SIZE _ddlColSize = DDL_COL_SIZE.ROUNDED;
		private DDL_OPTION _ddlOption = DDL_OPTION.NONE;
		private PROCESS _process = PROCESS.LOAD;
		private String[] _dateFormats;
		private String[] _timestampFormats;
		private String[] _timestampTZFormats;
		
		/**
		 * The service method is required. It is checked against the registry in the LoadParmsAPI
		 * constructor, not here.
		 */
		public Builder(SERVICE_METHOD serviceMethod)
		{
			_serviceMethod = serviceMethod;
		}
		
		public Builder cleanNames(CLEAN_NAMES val)
		{
			_cleanNames = val;
			return this;
		}

		public Builder deleteRows(DELETE_ROWS val)
		{
			_deleteRows = val;
			return this;
		}

		public Builder unknownColumnsFail(boolean val)
		{
			_isUnknownColumnsFail = val;
			return this;
		}

		public Builder mapColumnNames(Map<String, String> val)
		{
			_aliasToColumnMap = val;
			return this;
		}

		public Builder columnMetadataMap(Map<String, ColumnMetadata> val)
		{
			_columnMetadataMap = val;
			return this;
		}
		
		public Builder selectedColumns(List<String> val)
		{
			_selectedColumns = val;
			return this;
		}

		public Builder errors(int val)
		{
			_errors = val;
			return this;
		}

		public Builder errorsMax(int val)
		{
			_errorsMax = val;
			return this;
		}

		public Builder batchRows(int val)
		{
			_batchRows = val;
			return this;
		}

		public Builder batchMax(int val)
		{
			_batchMax = val;
			return this;
		}
		
		public Builder batchesPerCommit(int val)
		{
			_batchesPerCommit = val;
			return this;
		}

		public Builder importRowLimit(int val)
		{
			_importRowLimit = val;
			return this;
		}

		public Builder doCommit(boolean val)
		{
			_isDoCommit = val;
			return this;
		}

		public Builder responseFormat(RESPONSE_FORMAT val)
		{
			_responseFormat = val;
			return this;
		}
		
		public Builder responseEncoding(String val)
		{
			_responseEncoding = val;
			return this;
		}

		public Builder responseLocales(Iterable<Locale> val)
		{
			_responseLocales = val;
			return this;
		}

		public Builder locale(Locale val)
		{
			_locale = val;
			return this;
		}

		public Builder dateFormat(String val)
		{
			_dateFormat = val;
			return this;
		}
		
		public Builder timestampFormat(String val)
		{
			_timestampFormat = val;
			return this;
		}
		
		public Builder timestampTZFormat(String val)
		{
			_timestampTZFormat = val;
			return this;
		}
		
		public Builder dateFormats(String[] val)
		{
			_dateFormats = val;
			return this;
		}
		
		public Builder timestampFormats(String[] val)
		{
			_timestampFormats = val;
			return this;
		}
		
		public Builder timestampTZFormats(String[] val)
		{
			_timestampTZFormats = val;
			return this;
		}
		
		public Builder scanRows(int val)
		{
			_scanRows = val;
			return this;
		}
		
		public Builder ddlOption(DDL_OPTION val)
		{
			_ddlOption = val;
			return this;
		}
		
		public Builder ddlColSize(DDL_COL_SIZE val)
		{
			_ddlColSize = val;
			return this;
		}
		
		public Builder process(PROCESS val)
		{
			_process = val;
			return this;
		}
		
		public LoadParmsAPI build()
		{ 
			return new LoadParmsAPI(this);
		}
	}

	public LoadParmsAPI(Builder builder)
	{
		this._serviceMethod = builder._serviceMethod;
		// The lookup uses the enum constant's name. An unregistered method ends construction with
		// an IllegalArgumentException that has no message, before any other field is copied.
		if (LoadServicesRegistry.isServiceRegistered(_serviceMethod.toString()))
		{
			// noop
		}
		else
		{
			throw new IllegalArgumentException();
		}
		
        this._cleanNames = builder._cleanNames;
		this._deleteRows = builder._deleteRows;
		this._isUnknownColumnsFail = builder._isUnknownColumnsFail;
		this._aliasToColumnMap = builder._aliasToColumnMap;
		this._columnMetadataMap = builder._columnMetadataMap;
		this._selectedColumns = builder._selectedColumns;
		this._errors = builder._errors;
		this._errorsMax = builder._errorsMax;
		// Batch rows are capped at batchMax only when batchMax is positive. For example, batchRows
		// 50 with batchMax 20 gives 20, while batchMax -1 or 0 keeps 50.
		this._batchRows = (builder._batchMax > 0 && builder._batchRows > builder._batchMax ? builder._batchMax : builder._batchRows);
		this._batchesPerCommit = builder._batchesPerCommit;
		this._importRowLimit = builder._importRowLimit;
		this._isDoCommit = builder._isDoCommit;
		this._responseFormat = builder._responseFormat;
		this._responseEncoding = builder._responseEncoding;
		this._responseLocales = builder._responseLocales;
		this._locale = builder._locale;
		// The setters accept null, but the single format getters always return a string, at worst
		// "".
		this._dateFormat = notNull(builder._dateFormat);
		this._timestampFormat = notNull(builder._timestampFormat);
		this._timestampTZFormat = notNull(builder._timestampTZFormat);
		this._scanRows = builder._scanRows;
		this._ddlOption = builder._ddlOption;
		this._ddlColSize = builder._ddlColSize;
		this._process = builder._process;
		
		this._dateFormats = builder._dateFormats;
		this._timestampFormats = builder._timestampFormats;
		this._timestampTZFormats = builder._timestampTZFormats;
		
		// This runs after the registry check has already used _serviceMethod.
		validateParm(PARMS.SERVICE_METHOD, _serviceMethod);
	}
	
	private void validateParm(Enum<PARMS> parm, Object parmValue)
	{
		// Only null and zero-length strings fail, so whitespace passes.
		if (parmValue == null || ((parmValue instanceof String) && ((String)parmValue).length() == 0))
		{
			throw new IllegalStateException(parm.toString());
		}
	}

	private String notNull(String string)
	{
		return string != null ? string : "";
	}
	
	public SERVICE_METHOD getMethod()
	{
		return _serviceMethod;
	}
	
	public CLEAN_NAMES getCleanNames()
	{
		return _cleanNames;
	}

	public DELETE_ROWS getDeleteRows()
	{
		return _deleteRows;
	}

	public boolean isUnknownColumnsFail()
	{
		return _isUnknownColumnsFail;
	}

	public Map<String, String> getAliasToColumnMap()
	{
		return _aliasToColumnMap;
	}

	public Map<String, ColumnMetadata> getColumnMetadataMap()
	{
		return _columnMetadataMap;
	}

	public List<String> getSelectedColumns()
	{
		return _selectedColumns;
	}
	
	public int getErrors()
	{
		return _errors;
	}
	
	public int getErrorsMax()
	{
		return _errorsMax;
	}
	
	public boolean isErrorsLimited()
	{
		// True when either bound is non-negative. The defaults (50, -1) give true; only when both
		// are negative, as with -1 and -1, is it false.
		return (_errors >= 0 || _errorsMax >= 0);
	}
	
	public int getErrorsLimit()
	{
		// Returns the smaller of errors and errorsMax, treating -1 as no bound. Traces: (50, -1)
		// gives 50, (100, 20) gives 20, (-1, 20) gives 20, (10, 20) gives 10, and (-1, -1) gives
		// -1, meaning UNLIMITED.
		return ((_errors != UNLIMITED && _errors < _errorsMax) || _errorsMax == UNLIMITED ? _errors : _errorsMax);
	}

	public final int getBatchRows()
	{
		return _batchRows;
	}
	
	public int getBatchesPerCommit()
	{
		return _batchesPerCommit;
	}

	public int getImportRowLimit()
	{
		return _importRowLimit;
	}
	
	public boolean isDoCommit()
	{
		return _isDoCommit;
	}
	
	public RESPONSE_FORMAT getResponseFormat()
	{
		return _responseFormat;
	}
	
	/**
	 * If the builder was given a null response format, this and isResponseFormatSql both return
	 * false.
	 */
	public boolean isResponseFormatRaw()
	{
		return _responseFormat == RESPONSE_FORMAT.RESPONSE_RAW;
	}
	
	public boolean isResponseFormatSql()
	{
		return _responseFormat == RESPONSE_FORMAT.RESPONSE_SQL;
	}

	public String getResponseEncoding()
	{
		return _responseEncoding;
	}
	
	public Iterable<Locale> getResponseLocales()
	{
		return _responseLocales;
	}

	public Locale getLocale()
	{
		return _locale;
	}
	
	/**
	 * Returns the single date format, which is "" rather than null when none was set.
	 */
	public String getDataFormat()
	{
		return _dateFormat;
	}
	
	public String getTimestampFormat()
	{
		return _timestampFormat;
	}
	
	public String getTimestampTZFormat()
	{
		return _timestampTZFormat;
	}

	/**
	 * Returns the array reference the builder received, which is null when no array was set. The
	 * timestamp array getters behave the same way.
	 */
	public String[] getDateFormats()
	{
		return _dateFormats;
	}
	
	public String[] getTimestampFormats()
	{
		return _timestampFormats;
	}
	
	public String[] getTimestampTZFormats()
	{
		return _timestampTZFormats;
	}
	
	public int getScanRows()
	{
		return _scanRows;
	}
	
	public DDL_OPTION getDdlOption()
	{
		return _ddlOption;
	}

	public DDL_COL_SIZE getDdlColSize()
	{
		return _ddlColSize;
	}
	
	public PROCESS getProcess()
	{
		return _process;
	}
}
