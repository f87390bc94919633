/*
 * Builds a table-load job from a connection, schema, table, input stream and response stream, then
 * starts it as soon as it is built. The builder gathers the required arguments and optional load
 * parameters, reader parameters, logger and progress monitor. The private constructor checks the
 * required values and fills in default reader and load parameters. It then looks up a load service
 * in LoadServicesRegistry by the load method's name and starts it, throwing IllegalStateException
 * if the lookup or the start fails. The public load, scan, checkScanned and finish methods pass
 * the call to that service.
 */
package oracle.dbtools.data.loadservice;

import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Connection;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.data.readservice.ReadParmsAPI;
import oracle.dbtools.data.readservice.ReadParmsDelimitedAPI;

/**
 * API for loading table data. Provides builder for API options, accepts delimited string from reader,
 * load data into specified target table.
 */
public class LoadAPI
{
	/**
	 * Each constant's name is the parameter label put into INVALID_LOAD_PARM error messages.
	 */
	private enum Parms {CONNECTION, SCHEMA_NAME, TABLE_NAME, INPUT_STREAM, RESPONSE_STREAM, LOAD_PARMS, READER_PARMS, LOGGER};
	/**
	 * Used as the logger whenever the builder is given none.
	 */
	private static final Logger LOGGER = Logger.getLogger(LoadAPI.class.getName());
	private Connection _conn;
	private String _schemaName;
	private String _tableName;
	private InputStream _input;
	private OutputStream _response;
	private LoadParmsAPI _loadParms;
	private ReadParmsAPI _readParms;
	private final Logger _logger;
	/**
	 * Set only in the constructor; the public operations test it for null and otherwise pass the
	 * call to it.
	 */
	private LoadService _service = null;

	public static class Builder
	{
		private Connection _conn;
		private String _schemaName;
		private String _tableName;
		private InputStream _input;
		private OutputStream _response;
		private LoadParmsAPI _loadParms;
		private ReadParmsAPI _readParms;
		private Logger _logger;
		private LoadServiceProgress _monitor;
		
		/**
		 * These five arguments are the required inputs. Connection, table name and both streams
		 * are validated at build time, but schemaName is not checked and goes to the service as
		 * given, even when null or empty.
		 */
		public Builder(Connection conn, String schemaName, String tableName, InputStream input, OutputStream response)
		{
			_conn = conn;
			_schemaName = schemaName;
			_tableName = tableName;
			_input = input;
			_response = response;
		}
		
		public Builder loadParms(LoadParmsAPI val)
		{
			_loadParms = val;
			return this;
		}

		public Builder readParms(ReadParmsAPI val)
		{
			_readParms = val;
			return this;
		}

		public Builder logger(Logger val)
		{
			_logger = val;
			return this;
		}

		public Builder monitor(LoadServiceProgress val)
		{
			_monitor = val;
			return this;
		}
		
		/**
		 * Building also validates and starts the service, so this can throw IllegalStateException
		 * and work has already begun when it returns.
		 */
		public LoadAPI build()
		{ 
			return new LoadAPI(this);
		}
	}
	
	private LoadAPI(Builder builder)
	{
		_conn = builder._conn;
		_schemaName = builder._schemaName;
		_tableName = builder._tableName;
		_input = builder._input;
		_response = builder._response;
		_loadParms = builder._loadParms;
		_readParms = builder._readParms;
		// The logger must be resolved before validation, because validateParm logs through _logger
		// before it throws.
		_logger = (builder._logger != null ? builder._logger : LOGGER);
		
		validateParm(Parms.CONNECTION, _conn);
		validateParm(Parms.TABLE_NAME, _tableName);
		validateParm(Parms.INPUT_STREAM, _input);
		validateParm(Parms.RESPONSE_STREAM, _response);
		
		// Without reader parameters, a delimited reader with its builder defaults is used.
		if ((_readParms == null))
		{
			_readParms = new ReadParmsDelimitedAPI.Builder().build();
		}

		if ((_loadParms == null))
		{
			// The default load method is JDBC_BATCH. LoadParmsAPI throws IllegalArgumentException
			// here if that method is not registered.
			_loadParms = new LoadParmsAPI.Builder(LoadParmsAPI.SERVICE_METHOD.JDBC_BATCH).build();
		}
		
		// Determine service and start work
		if (LoadServicesRegistry.isServiceRegistered(_loadParms.getMethod().toString()))
		{
			// The registry key is the enum constant's name, the same string passed to
			// isServiceRegistered above.
			_service = LoadServicesRegistry.getService(_loadParms.getMethod().toString());
			// This may pass null when the builder's monitor was never set.
			_service.setMonitor(builder._monitor);
			ExitCode exitCode = _service.start(_conn, _schemaName, _tableName, _input, _response, _loadParms, _readParms, _logger);
			// Only EXIT_SEVERE aborts construction; any other start code leaves the object ready
			// for load, scan or finish.
			if (exitCode == ExitCode.EXIT_SEVERE)
			{
				String msg = LoadResources.getString("LOAD_START_ERROR");
				_logger.log(Level.SEVERE, msg);
				throw new IllegalStateException(msg);
			}
		}
		else
		{
			// Reached when no service is registered under the load method's name; the message
			// names LOAD_PARMS as the bad parameter.
			String msg = LoadResources.format("INVALID_LOAD_PARM", Parms.LOAD_PARMS.toString()) + " " + LoadResources.getString("LOAD_START_ERROR");
			_logger.log(Level.SEVERE, msg);
			throw new IllegalStateException(msg);
		}
	}

	private void validateParm(Enum<Parms> parm, Object parmValue)
	{
		// Rejects null and zero-length strings only, so a table name of spaces passes.
		if (parmValue == null || ((parmValue instanceof String) && ((String)parmValue).length() == 0))
		{
			String msg = LoadResources.format("INVALID_LOAD_PARM", parm.toString()) + " " + LoadResources.getString("LOAD_START_ERROR");
			_logger.log(Level.SEVERE, msg);
			throw new IllegalStateException(msg);
		}
	}
	
	public ExitCode load()
	{
		// When there is no service, this returns EXIT_SEVERE without doing any work, and the other
		// delegating methods behave the same way.
		return (_service != null ? _service.load() : ExitCode.EXIT_SEVERE);
	}
	
	public ExitCode load(InputStream inputStream, boolean isScanned)
	{
		return (_service != null ? _service.load(inputStream, isScanned) : ExitCode.EXIT_SEVERE);
	}
	
	public boolean checkScanned()
	{
		return (_service != null ? _service.checkScanned() : false);
	}
	
	public ExitCode scan()
	{
		return (_service != null ? _service.scan() : ExitCode.EXIT_SEVERE);
	}
	
	public ExitCode finish()
	{
		return (_service != null ? _service.finish() : ExitCode.EXIT_SEVERE);
	}
}
