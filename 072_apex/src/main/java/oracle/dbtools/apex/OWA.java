/*
 * Drives one PL/SQL gateway request over the context's JDBC connection. init sends the request's
 * CGI-style headers to the OWA init call once and stores them for logMe. validateProcedure loads
 * the procedure metadata that execute uses to build and run a call block with named binds. getPage
 * then reads the generated output, splits headers from body, and records whether the output is a
 * file; only after that does downloadFile stream a BLOB or BFILE to the response. Most SQL
 * failures go to the context's handleError, with the Oracle code kept for getErrCode, and an
 * optional trace buffer collects a replayable script.
 */
package oracle.dbtools.apex;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import oracle.dbtools.common.config.GlobalConfiguration;
import oracle.dbtools.common.errors.SQLExceptions;
import oracle.dbtools.common.immutables.ImmutableMultiMap;
import oracle.dbtools.common.immutables.Immutables;
import oracle.dbtools.common.jdbc.BlobInputStream;
import oracle.dbtools.common.jdbc.OracleBfileInputStream;
import oracle.dbtools.common.util.Closeables;
import oracle.dbtools.common.util.Files;
import oracle.dbtools.common.util.Iterables;
import oracle.dbtools.common.util.Log;
import oracle.dbtools.common.util.NullOrEmpty;
import oracle.dbtools.plugin.api.collections.MultiMap;
import oracle.jdbc.OracleBfile;
import oracle.jdbc.OracleCallableStatement;
import oracle.jdbc.OracleTypes;

public class OWA
{
  public OWA( ModApexContext ctx )
  {
    this._ctx = ctx;

    // The trace buffer exists only when the global setting "owa.trace.sql" parses as true; a null
    // _sqlTrace turns both trace methods into no-ops.
    boolean log = Boolean.parseBoolean( GlobalConfiguration.globalConfiguration().get( "owa.trace.sql", "false" ) );

    if( log )
    {
      this._sqlTrace = new StringBuilder( 1024 * 16 );
    }
  }

  public BlobInputStream getDownloadStream() throws SQLException, IOException
  {
    BlobInputStream in = null;
    // _isFile and _docInfo are set by getPage, so this returns null until getPage reports a file.
    // "B" selects a BLOB, "F" a BFILE, and any other value gives null.
    if( isFileDownload() )
    {
      if( _docInfo.equals( "B" ) )
      {
        in = downloadBlob();
      }
      else if( _docInfo.equals( "F" ) )
      {
        in = downloadBFile();
      }
    }
    return in;
  }
  
  /**
   * get any file downloading from PLSQL gateway.
   */
  public File downloadFile( String fileToCache )
  {
    File cache = null;    
    long start = System.currentTimeMillis();
    OutputStream out = null;
    BlobInputStream in = null;
    try
    {
      // The cache file is written only when a path is given. The File is returned even when
      // reading fails, after the error has gone to handleError.
      if(fileToCache !=null) {
        cache = Files.file(fileToCache);
        out = Files.outputStream(cache);
      }
      in = getDownloadStream();
      if (in!=null) {
        // be specific about size, to inform client
        _ctx.getHttpServletResponse().setContentLength((int)in.length());
      }
      byte[] buff = new byte[8192];
      int cnt = -1;
      // A null stream skips the loop; each chunk goes to the response and, when present, to the
      // cache file.
      while( in != null && ( cnt = in.read( buff ) ) != -1 )
      {
        _ctx.write( buff, cnt );
        if (out!=null) {
          out.write(buff,0,cnt);
        }
      }
      _ctx.debug( "File: " + ( System.currentTimeMillis() - start ) );
      _ctx.getRequest().setFile( true );
      
    }
    catch( SQLException e )
    {
      DbLimits.checkForDbLimitExceeded( e );
      _ctx.handleError( e );
      return cache;
    }
    catch( IOException io )
    {
      _ctx.handleError( io );
      return cache;
    }
    finally
    {
      Closeables.close( out, in );
    }
    return cache;
    
  }

  public boolean execute( HttpServletRequest req ) throws UnsupportedEncodingException, IOException
  {
    OracleCallableStatement stmt = null;
    boolean ret = true;
    try
    {
      // Flexible parameters bypass the procedure metadata and this call building entirely.
      if( _ctx.hasFlexibleParameters() )
      {
        return executeFlexibleParameters();
      }

      String rawProc = _procedure.name();

      StringBuilder sb = new StringBuilder( "begin \n " );
      sb.append( rawProc );

      // This may reload _procedure, so it must run before the declared parameter names are read
      // below.
      checkParametersMatch( _procedure, _ctx.getParameterNames() );

      Iterator<String> params = _procedure.parameterNames().iterator();

      // really only care if there are parameters

      // for named parameters, include the assignment
      ArrayList<String> names = new ArrayList<>();

      // Only declared parameters that the request supplied are bound, and names records their
      // order so bind positions match the placeholders. For example, with declared A, B, C and
      // request values for A and C, the text becomes "begin \n P(A=>?,\nC=>?);\ncommit;\n end;"
      // and A and C bind at positions 1 and 2.
      while( params.hasNext() )
      {
        String name = params.next();
        boolean used = _ctx.getParameterValues( name ) != null;
        if( used )
        {
          // The presence of "=>" tells whether a parameter was already appended, which decides
          // between opening the parenthesis and adding a separator.
          if( sb.indexOf( "=>" ) > 0 )
          {
            sb.append( ",\n" );
          }
          else // its the first one
          {
            sb.append( "(" );
          }
          names.add( name );
          sb.append( name ).append( "=>" ).append( "?" );
        }
      }
      if( sb.indexOf( "=>" ) > 0 )
      {
        // if there was some parameters
        sb.append( ");\n" );
      }
      else
      {
        sb.append( ";\n" );
      }
      // The commit runs inside the same anonymous block, right after the procedure call.
      sb.append( "commit;\n " + " end;" );
      _ctx.startTimer( "Parse" );
      stmt = getStatement( sb.toString() );
      _ctx.printElapsedTime( "Parse" );

      // check parameters match procedure parameters
      // if there is a mismatch it means the procedure might have changed
      // so we will reload. If the procedure has been changed the database
      // will raise ORA-604/PLS-00306 and notify us
      // so we reload procedure and try again.

      if( _ctx.isDebug() )
      {
        _ctx.debug( "\n-----\n" + sb + "\n" );
      }

      try
      {

        bind( stmt, rawProc, names );
        traceExecute( rawProc );

        _ctx.startTimer( "Exec" );
        stmt.execute();
        _ctx.getRequest().setDBTime( _ctx.getElapsedTime( "Exec" ) );
        _ctx.printElapsedTime( "Exec" );

      }
      catch( SQLException e )
      {
        // plsql errors
        _errCode = SQLExceptions.getErrorCode( e );

        // check for 306 if we can just reload the proc...
        if( e.getMessage().indexOf( "PLS-00306" ) > 0 )
        {
          if( _ctx.isDebug() )
          {
            _ctx.debug( "#### Error occurred in Signature for procedure: " + rawProc + ". Reloading... \n" );
          }
          // reload procedure if it is a valid PLSQL procedure
          _ctx.startTimer( "ReloadBindExec" );
          reloadProcedure();
          stmt.clearParameters();
          bind( stmt, rawProc, names );
          stmt.execute();
          _ctx.getRequest().setDBTime( _ctx.getElapsedTime( "ReloadBindExec" ) );
          _ctx.printElapsedTime( "ReloadBindExec" );

        }
        else
        {

          throw e;
        }
      }
      finally
      {
        // The statement is closed and logMe runs whether execution succeeded or not.
        Closeables.close( stmt );
        logMe( sb.toString() );
      }

    }
    catch( SQLException sql )
    {
      DbLimits.checkForDbLimitExceeded( sql );
      _errCode = SQLExceptions.getErrorCode( sql );

      // The PLS codes 201 and 306 override the JDBC error code, so callers of getErrCode can tell
      // a missing procedure from a signature mismatch.
      if( sql.getMessage().indexOf( "PLS-00201" ) > 0 )
      {
        _errCode = 201;
      }
      else if( sql.getMessage().indexOf( "PLS-00306" ) > 0 )
      {
        _errCode = 306;
      }

      _ctx.debug( "\n EXEC FAILED:" + sql.getMessage() );

      _ctx.handleError( sql );
      // false is returned only for SQL failures; IOExceptions propagate to the caller.
      ret = false;
    }

    return ret;
  }

  private void traceExecute( String rawProc )
  {

    // The trace builds a SQL*Plus style script: the call with values inlined as literals, then a
    // block that fetches the page with OWA.GET_PAGE and prints each line through dbms_output.
    if( _sqlTrace != null )
    {
      StringBuilder sb = _sqlTrace;
      sb.append( "begin" ).append( "\n\t" );
      sb.append( rawProc );
      Iterator<String> params = _procedure.parameterNames().iterator();

      int count = 0;
      while( params.hasNext() )
      {
        String name = params.next();
        boolean used = _ctx.getParameterValues( name ) != null;
        if( used )
        {
          if( count > 0 )
          {
            sb.append( ",\n" );
          }
          else
          {
            sb.append( "(\n" );
          }
          count++;
          sb.append( "\t\t\t" ).append( name ).append( " => " );
          Argument param = _procedure.getArgument( name );

          // Table-typed arguments are written as a wwv_flow_global.vc_arr2(...) constructor, with
          // each value quoted or written as null.
          if( PLSQL_TABLE.equals( param.getTypeName() ) )
          {
            StringBuilder array = new StringBuilder();
            array.append( "wwv_flow_global.vc_arr2(" );
            String[] values = _ctx.getParameterValues( name );
            for( int i = 0; i < values.length; i++ )
            {
              String val = values[i];
              if( val == null )
              {
                array.append( "null" );
              }
              else
              {
                array.append( "'" );
                array.append( val );
                array.append( "'" );
              }
              if( i < values.length - 1 )
              {
                array.append( ", " );
              }
            }
            array.append( ")" );
            sb.append( array.toString() );

          }
          else
          {
            String value = _ctx.getParameter( name );
            if( value == null )
            {
              sb.append( "null" );
            }
            else
            {
              sb.append( "'" );
              sb.append( value );
              sb.append( "'" );
            }
          }

          sb.append( "\n" );
        }
      }
      sb.append( count > 0 ? ");" : ";" ).append( "\n" );
      sb.append( "\tcommit;\nend;\n/\n" ).append( "declare\n" ).append( "\tnlns\t\tnumber := 999999;\n" );
      sb.append( "\tlines\t\thtp.htbuf_arr;\n" ).append( "begin\n" );
      sb.append( "\tOWA.GET_PAGE(lines, nlns);\n" );
      sb.append( "\tfor i in 1..nlns loop\n" );
      sb.append( "\t\tdbms_output.put_line(lines(i));\n" );
      sb.append( "\tend loop;\n" );
      sb.append( "end;\n" ).append( "/\n" );

      if( _ctx.isDebug() )
      {
        _ctx.debug( sb.toString() );
      }
    }
  }

  private void reloadProcedure() throws SQLException, IOException
  {

    String name = _procedure.name();
    // The cached definition is discarded first, so the following lookup reads it fresh.
    Procedure.reloadProcedure( _ctx, name );
    _procedure = Procedure.getProcedure( _ctx, name, true );
  }

  private void checkParametersMatch( Procedure proc, Set<String> parameterNames ) throws SQLException, IOException
  {
    Set<String> declared = proc.parameterNames();

    for( String param : parameterNames )
    {
      // Parameter names are usually in UPPER CASE but there is no guarantee of this
      String upperCase = param.toUpperCase();
      if( !declared.contains( upperCase ) && !declared.contains( param ) )
      {
        reloadProcedure();
        break;
      }
    }
  }

  public int getErrCode()
  {
    return this._errCode;
  }

  public OWAResults getPage() throws SQLException, IOException
  {
    Clob clob = null;
    OracleCallableStatement getPageCall = null;
    String buffer = null;

    try
    {
      // The four out parameters are: the page text as VARCHAR, the page as CLOB, a file flag that
      // counts as true only for "true", and document info read by getDownloadStream.
      getPageCall = getStatement( OWAStatement.GET_PAGE.text() );
      getPageCall.registerOutParameter( 1, Types.VARCHAR );
      getPageCall.registerOutParameter( 2, Types.CLOB );
      getPageCall.registerOutParameter( 3, Types.VARCHAR );
      getPageCall.registerOutParameter( 4, Types.VARCHAR );

      getPageCall.execute();
      buffer = getPageCall.getString( 1 );
      clob = getPageCall.getClob( 2 );
      _isFile = Boolean.parseBoolean( getPageCall.getString( 3 ) );
      _docInfo = getPageCall.getString( 4 );

    }
    catch( SQLException ex )
    {
      DbLimits.checkForDbLimitExceeded( ex );
      if( _ctx.isDebug() )
      {
        _ctx.debug( "\n get_page FAILED:" + ex.getMessage() );

      }
      // After a failure, buffer and clob stay null, so no result is built and null is returned.
      _ctx.handleError( ex );
      Closeables.close( getPageCall );
    }

    OWAResults result = null;

    if( ( buffer != null ) && !buffer.equals( "" ) )
    {
      // The headers end at the first blank line. For example, "Content-type: text/html\n\n<p>"
      // gives the headers "Content-type: text/html" and the body "<p>".
      int idx = buffer.indexOf( "\n\n" );
      if( -1 == idx )
      {
        LOG.finest( "End of response headers not found, assuming response has no body" );
        // Assumption is that the whole output is the headers
        result = new OWAResults( getPageCall, buffer, "" );
      }
      else
      {
        String headers = buffer.substring( 0, idx );
        buffer = buffer.substring( idx + 2 );

        result = new OWAResults( getPageCall, headers, buffer );
      }
    }
    // When both outputs are present, the CLOB result replaces the one built from the buffer.
    if( clob != null )
    {
      // Clob positions are 1-based and -1 means not found. For "H\n\nB", idx is 2, the header text
      // is "H\n", and the offset handed on is 3.
      long idx = clob.position( "\n\n", 1 );
      if( -1 == idx )
      {
        LOG.finest( "End of response headers not found, assuming response has no body" );
        // Assumption is that the whole output is the headers
        String headers = clob.getSubString( 1, (int) clob.length() );
        result = new OWAResults( getPageCall, headers, "" );
        Closeables.close( clob );

      }
      else
      {
        String headers = clob.getSubString( 1, (int) idx );
        result = new OWAResults( getPageCall, headers, clob, idx + 1 );
      }
    }
    // When a result exists the statement stays open because OWAResults holds it; it is closed here
    // only when there was no output.
    if( result == null )
    {
      Closeables.close( getPageCall );
    }
    return result;
  }

  public void init( HttpServletRequest req ) throws IOException
  {
    // The flag is set before the call, so a failed init is not retried on this instance.
    if( !_initialized )
    {
      _initialized = true;
      Headers headers = getHeaders( req );

      OracleCallableStatement owaInitCall = null;
      try
      {
        // do OWA init
        owaInitCall = this.getStatement( OWAStatement.INIT.text() );
        // Header names and values are bound as PL/SQL index tables sized to the header count, with
        // element widths from the longest name and the longest value. Out parameter 4 returns the
        // session id.
        owaInitCall.setPlsqlIndexTable( 1, headers.getNames(), headers.getSize(), headers.getSize(), Types.VARCHAR, headers.getMaxNameLength() );
        owaInitCall.setPlsqlIndexTable( 2, headers.getValues(), headers.getSize(), headers.getSize(), Types.VARCHAR, headers.getMaxValueLength() );
        owaInitCall.setInt( 3, headers.getSize() );
        owaInitCall.registerOutParameter( 4, Types.VARCHAR );
        owaInitCall.execute();
        _sid = owaInitCall.getString( 4 );

        // Output the debug info
        _ctx.debug( "SID: " + _sid + " " );

        traceOWAInit( headers );
      }
      catch( SQLException e )
      {
        DbLimits.checkForDbLimitExceeded( e );
        if( _ctx.isDebug() )
        {
          _ctx.debug( "\n INIT FAILED: " + e.getMessage() + "\n" + headers.toSQL() );
        }
        _ctx.handleError( e );
      }
      finally
      {
        Closeables.close( owaInitCall );
      }
    }
  }

  private void traceOWAInit( Headers headers )
  {
    if( _sqlTrace != null )
    {
      // The appended block rebuilds the header arrays with 1-based indexes and replays
      // init_cgi_env with them.
      _sqlTrace.append( "/\ndeclare" ).append( "\n\tl_names sys.owa.vc_arr;" ).append( "\n\tl_values sys.owa.vc_arr;" );
      _sqlTrace.append( "\nbegin\n" );

      String[] names = headers.getNames();
      String[] values = headers.getValues();

      int size = names.length;
      for( int i = 0; i < size; i++ )
      {
        int index = ( i + 1 );
        String name = names[i];
        String value = values[i];
        _sqlTrace.append( "\t" ).append( "l_names(" ).append( index ).append( ") := '" ).append( name ).append( "';" );
        _sqlTrace.append( "\t\t" ).append( "l_values(" ).append( index ).append( ") := " );

        if( value == null )
        {
          _sqlTrace.append( "null" );
        }
        else
        {
          _sqlTrace.append( "'" ).append( value ).append( "'" );
        }
        _sqlTrace.append( ";" ).append( "\n" );
      }

      _sqlTrace.append( "\tsys.owa.init_cgi_env (" ).append( "\n" );
      _sqlTrace.append( "\t\tnum_params => l_names.count," ).append( "\n" );
      _sqlTrace.append( "\t\tparam_name => l_names," ).append( "\n" );
      _sqlTrace.append( "\t\tparam_val  => l_values );" ).append( "\n" );
      _sqlTrace.append( "end;" ).append( "\n" );
      _sqlTrace.append( "/" ).append( "\n" );

    }
  }

  /**
   * Indicates if the current request is from a file
   * 
   * @return true if the request is from a file; otherwise false
   */
  public boolean isFileDownload()
  {
    return this._isFile;
  }

  public void logMe( String procSQL )
  {
    // Logging needs "apex.log.enable" to be true and "apex.log.procedure" to be set; that name is
    // substituted into LOG_ME through %s. Headers come from _header, which init sets.
    boolean log = Boolean.parseBoolean( GlobalConfiguration.globalConfiguration().get( "apex.log.enable", "false" ) );
    String logProc = GlobalConfiguration.globalConfiguration().get( "apex.log.procedure", null );
    if( log && ( logProc != null ) )
    {
      OracleCallableStatement stmt = null;
      try
      {
        String sql = String.format( LOG_ME, logProc );
        stmt = this.getStatement( sql );
        stmt.setString( 1, OWAStatement.INIT.text() );
        stmt.setPlsqlIndexTable( 2, this._header.getNames(), 1000, this._header.getSize(), Types.VARCHAR, 1024 );
        stmt.setPlsqlIndexTable( 3, this._header.getValues(), 1000, this._header.getSize(), Types.VARCHAR, 1024 );
        stmt.setString( 4, procSQL );

        Set<String> params = _ctx.getParameterNames();
        ArrayList<String> args = new ArrayList<String>();
        ArrayList<String> values = new ArrayList<String>();

        // Multi-valued parameters are flattened into parallel name and value lists. For example, P
        // with values x and y adds P twice, aligned with x and y.
        for( String name : params )
        {
          String[] vals = _ctx.getParameterValues( name );
          for( String value : vals )
          {
            args.add( name );
            values.add( value );
          }

        }

        String[] argArr = new String[args.size()];
        args.toArray( argArr );

        String[] valuesArr = new String[values.size()];
        values.toArray( valuesArr );

        // The index tables are declared with room for 1000 elements of up to 1024 characters each.
        stmt.setPlsqlIndexTable( 5, argArr, 1000, argArr.length, Types.VARCHAR, 1024 );
        stmt.setPlsqlIndexTable( 6, valuesArr, 1000, valuesArr.length, Types.VARCHAR, 1024 );
        stmt.execute();
      }
      catch( SQLException e )
      {
        DbLimits.checkForDbLimitExceeded( e );
        // Failures are only written to debug output, so a missing logger procedure never fails the
        // request.
        this._ctx.debug( "logger not installed: " + e.getLocalizedMessage() );
      }
      catch( IOException ioe )
      {
        this._ctx.debug( ioe.getLocalizedMessage() );
      }
      finally
      {
        Closeables.close( stmt );
      }
    }
  }

  public boolean validateProcedure()
  {
    String rawProc = this._ctx.getProcedureName();
    _ctx.debug( "Validating: " + rawProc + "\n" );

    try
    {
      _procedure = Procedure.getProcedure( _ctx, rawProc, true );
    }
    catch( IOException ioe )
    {
      LOG.severe( ioe );
    }
    catch( SQLException sql )
    {
      DbLimits.checkForDbLimitExceeded( sql );
      LOG.severe( sql );
    }

    // false if the lookup threw or returned null; otherwise the procedure's own validity decides.
    return _procedure == null ? false : _procedure.isValid();
  }

  private void bind( OracleCallableStatement stmt, String name, ArrayList<String> params )
    throws SQLException, UnsupportedEncodingException, IOException
  {
    Procedure proc = Procedure.getProcedure( _ctx, name );
    Argument arg = null;
    int i = 0;

    for( String key : params )
    {
      i++;
      // Position i follows the order of params, which matches the placeholders built in execute.
      String value = _ctx.getParameter( key );

      arg = proc.getArgument( key.toUpperCase() );
      // A table-typed argument binds every value the request sent, with capacity equal to the
      // value count and elements up to 32767 characters.
      if( ( arg != null ) && ( arg.getDataType().equals( PLSQL_TABLE ) || arg.getTypeName().equals( PLSQL_TABLE ) ) )
      {
        String[] vals = _ctx.getParameterValues( key );

        if( _ctx.isDebug() )
        {
          StringBuilder b = new StringBuilder();
          b.append( key + ": {" );
          b.append( Iterables.join( Iterables.iterable( vals ), ", " ) );
          b.append( "}" );
          _ctx.debug( b.toString() );
        }
        stmt.setPlsqlIndexTable( i, vals, vals.length, vals.length, Types.VARCHAR, 32767 );
      }
      else
      {
        // An empty string is bound as SQL NULL, while a null value goes through setString.
        if( ( value != null ) && value.equals( "" ) )
        {
          stmt.setNull( i, Types.VARCHAR );
        }
        else
        {
          stmt.setString( i, value );
        }
        if( _ctx.isDebug() )
        {
          _ctx.debug( key + "= " + value + "\n" );
        }
      }

    }
  }

  private BlobInputStream downloadBFile() throws SQLException, IOException
  {
    OracleCallableStatement stmt = getStatement( OWAStatement.DOWNLOAD_BFILE.text() );
    try
    {
      stmt.registerOutParameter( 1, OracleTypes.BFILE );
      stmt.execute();
      OracleBfile bfile = stmt.getBFILE( 1 );
      // The statement is handed to the stream and left open for reading; it is closed here only on
      // failure.
      return new OracleBfileInputStream( bfile, new Object[]{ stmt } );
    }
    catch( SQLException e )
    {
      Closeables.close( stmt );
      throw e;
    }
  }

  /**
   * retrieve a blob and return its input stream.
   */
  private BlobInputStream downloadBlob() throws SQLException, IOException
  {
    OracleCallableStatement stmt = getStatement( OWAStatement.DOWNLOAD_BLOB.text() );
    try
    {
      stmt.registerOutParameter( 1, OracleTypes.BLOB );
      stmt.execute();
      Blob b = stmt.getBlob( 1 );
      return new BlobInputStream( b, new Object[]{ stmt } );
    }
    catch( SQLException e )
    {
      Closeables.close( stmt );
      throw e;
    }
  }

  private boolean executeFlexibleParameters() throws SQLException, IOException
  {
    FlexibleParameters.execute( _ctx );

    return true;
  }

  private Headers getHeaders( HttpServletRequest req )
  {
    String databaseUser = _ctx.getDatabaseUser();
    MultiMap<String, String> extraHeaders = getExtraHeaders( _ctx.getExtraHeaders() );
    OWAHeaders owaHeaders = new OWAHeaders( databaseUser, extraHeaders );
    _header = owaHeaders.getHeaders( req );
    return _header;
  }

  private MultiMap<String, String> getExtraHeaders( List<Header> extraHeaders )
  {
    // A null or empty list yields an empty map.
    ImmutableMultiMap.Builder<String, String> headers = Immutables.multiMaps().builder();

    if( !NullOrEmpty.nullOrEmpty( extraHeaders ) )
    {
      for( Header header : extraHeaders )
      {
        headers.add( header.getName(), header.getValue() );
      }
    }

    return headers.build();
  }

  private OracleCallableStatement getStatement( String sql ) throws SQLException, IOException
  {
    // The cast requires the context's connection to come from the Oracle JDBC driver.
    CallableStatement stmt = _ctx.getConnection().prepareCall( sql );
    return (OracleCallableStatement) stmt;
  }

  private boolean _initialized = false;
  private final ModApexContext _ctx;
  
  /**
   * Document kind from getPage: "B" for BLOB, "F" for BFILE.
   */
  private String _docInfo = null;
  /**
   * Zero until a failure; 201 and 306 mark the mapped PLS errors.
   */
  private int _errCode =0;
  /**
   * Headers sent by init, reused by logMe.
   */
  private Headers _header;
  private boolean _isFile;
  /**
   * Set by validateProcedure and replaced on reload; execute needs it unless flexible parameters
   * are used.
   */
  private Procedure _procedure;
  private String _sid;
  private StringBuilder _sqlTrace;

  /**
   * %s receives the configured procedure name; the six placeholders match the binds in logMe.
   */
  private final static String LOG_ME =
    "begin %s (\n" +
    "        p_init_statement     => ?,\n" + "        p_init_args          => ?,\n" + "        p_init_vals          => ?,\n" +
    "        p_plsql_statement \t=> ?,\n" + "        p_args               => ?,\n" + "        p_vals               => ?);\n end; ";

  private static final String PLSQL_TABLE = "PL/SQL TABLE";
  private static final Log LOG = Log.get( OWA.class );

  /**
   * Holds request headers as parallel name and value lists kept aligned by addHeader. The longest
   * name and the longest value are tracked to size the index-table binds in init.
   */
  public static class Headers
  {
    public Headers()
    {
    }

    /**
     * The maximum lengths are not computed from these lists and stay 0 until addHeader is called.
     */
    public Headers( ArrayList<String> names, ArrayList<String> values )
    {
      _names = names;
      _values = values;
    }

    public void addHeader( String name, String value )
    {
      _names.add( name );
      _values.add( value );
      if( name.length() > maxNameLen )
      {
        maxNameLen = name.length();
      }
      // Null values are allowed and do not affect the value-length maximum.
      if( ( value != null ) && ( value.length() > maxValueLen ) )
      {
        maxValueLen = value.length();
      }
    }

    public int getMaxNameLength()
    {
      return maxNameLen;
    }

    public int getMaxValueLength()
    {
      return maxValueLen;
    }

    public String[] getNames()
    {
      String[] ret = new String[_names.size()];
      _names.toArray( ret );

      return ret;
    }

    public int getSize()
    {
      return _names.size();
    }

    public String[] getValues()
    {
      String[] ret = new String[_values.size()];
      _values.toArray( ret );
      return ret;
    }

    public String toSQL()
    {
      StringBuilder sb = new StringBuilder();
      for( int i = 0; i < _names.size(); i++ )
      {
        // Renders debug assignment lines; a null value prints as 'null'.
        sb.append( "nm(" + ( i + 1 ) + ") := '" + _names.get( i ) + "';\n" );
        sb.append( "vl(" + ( i + 1 ) + ") := '" + _values.get( i ) + "';\n" );
      }
      return sb.toString();
    }

    private ArrayList<String> _names = new ArrayList<>();

    private ArrayList<String> _values = new ArrayList<>();

    private int maxNameLen = 0;

    private int maxValueLen = 0;
  }

}
