/*
 * Runs one PL/SQL gateway request over the context's JDBC connection. init sends the request
 * headers to the database once and reads back a session id and a patching status.
 * validateProcedure resolves the target procedure, and execute calls it inside an anonymous block
 * with a named bind for each request parameter present, then commits. getPage fetches the
 * generated response and splits it into headers and body; when it flags a file, getDownloadStream
 * or downloadFile streams a BLOB or BFILE. The fields _procedure, _isFile, _docInfo and _header
 * carry state between these calls, so they run in that order.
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

import oracle.dbtools.common.TranslatableMessage;
import oracle.dbtools.common.errors.SQLExceptions;
import oracle.dbtools.common.immutables.ImmutableMultiMap;
import oracle.dbtools.common.immutables.Immutables;
import oracle.dbtools.common.jdbc.BlobInputStream;
import oracle.dbtools.common.jdbc.OracleBfileInputStream;
import oracle.dbtools.common.util.Closeables;
import oracle.dbtools.common.util.Files;
import oracle.dbtools.common.util.NullOrEmpty;
import oracle.dbtools.http.errors.Reason;
import oracle.dbtools.http.errors.ServiceUnavailableException;
import oracle.dbtools.plugin.api.collections.MultiMap;
import oracle.dbtools.plugin.api.logging.Log;
import oracle.jdbc.OracleBfile;
import oracle.jdbc.OracleCallableStatement;
import oracle.jdbc.OracleTypes;

public class OWA {
    /**
     * Second out value of the init call; when it equals APEX_PATCH_APPLYING the request is
     * refused.
     */
    private String _apexPatching;
    private final Log log;
    public OWA(Log log, ModApexContext ctx) {
        this.log = log;
        _ctx = ctx;
        // Read once per instance; when the setting is not true, _sqlTrace stays null and both
        // trace methods do nothing.
        boolean trace = Boolean.parseBoolean(ctx.getConfiguration().get("owa.trace.sql", "false"));
        if (trace) {
            _sqlTrace = new StringBuilder(1024 * 16);
        }
    }

    /**
     * Copies the download stream to the HTTP response in chunks of up to 8192 bytes, and also to a
     * cache file when fileToCache is non-null. SQL and IO errors go to the context's handleError
     * instead of being thrown. Returns the cache File, or null when no path was given.
     */
    public File downloadFile(String fileToCache) {
        File cache = null;
        long start = System.currentTimeMillis();
        OutputStream out = null;
        BlobInputStream in = null;
        try {
        	if(fileToCache!=null) {
	            cache = Files.file(fileToCache);
	            out = Files.outputStream(cache);
        	}
            in = getDownloadStream();
            // in is null when getPage flagged no file or the doc type is neither "B" nor "F"; then
            // no length is set and the loop below writes nothing.
            if(in!=null)
            	_ctx.getHttpServletResponse().setContentLength((int)in.length());
            byte[] buff = new byte[8192];
            int cnt = -1;
            while (in != null && (cnt = in.read(buff)) != -1) {
                _ctx.write(buff, cnt);
                if(out!=null) {
	                out.write(buff, 0, cnt);
                }
            }
            _ctx.debug("File: " + (System.currentTimeMillis() - start));
            // Marks the request as a file response, even when no stream was available.
            _ctx.getRequest().setFile(true);
        } catch (SQLException e) {
            _ctx.handleError(e);
        } catch (IOException e) {
            _ctx.handleError(e);
        } finally {
            Closeables.close(out, in);
        }
        return cache;
    }

    /**
     * Example: procedure P declares X and Y, and the request carries only Y, so the text becomes
     * "begin \n P(Y=>?);\ncommit;\n  end;". Placeholders are appended in the same order as names,
     * so bind position n matches the n-th placeholder. Returns false after a SQLException has been
     * passed to handleError.
     */
    public boolean execute(HttpServletRequest req) throws UnsupportedEncodingException, IOException {
        OracleCallableStatement stmt = null;
        boolean ret = true;
        try {
        	// This path skips the statement below; an SQLException thrown from it still reaches
        	// the outer catch and yields false.
        	if(_ctx.hasFlexibleParameters()) {
        		return executeFlexibleParameters();
        	}
        	String rawProc = _procedure.name();
            StringBuilder sb = new StringBuilder("begin \n ");
            sb.append(rawProc);
            // May reload _procedure, so the parameter list iterated next comes from the refreshed
            // metadata.
            checkParametersMatch(_procedure, _ctx.getParameterNames());
            // Conditional parameters
            Iterator<String> params = _procedure.parameterNames().iterator();
            // Names of declared parameters that the request supplies, in declaration order; they
            // feed bind and must match the placeholders.
            ArrayList<String> names = new ArrayList<String>();
		    while(params.hasNext()) {
	    	  String name = params.next();
	    	  // Declared parameters with no request values are left out of the call entirely.
	    	  boolean used = _ctx.getParameterValues(name)!=null;
              if(used) {
            	  // Finding "=>" in the text means an argument has already been written, so this
            	  // picks between the opening parenthesis and a comma separator.
            	  if(sb.indexOf("=>")>0) {
        		    sb.append(",\n");
            	  } else {
            		  sb.append("(");
            	  }
                  names.add(name);
                  sb.append(name).append("=>").append("?");
              }
  		    }
            // With no arguments the call is written without parentheses, for example "P;".
            if(sb.indexOf("=>")>0) {
              	  sb.append(");\n");
            } else {
            	sb.append(";\n");
            }
            sb.append("commit;\n  end;");
            _ctx.startTimer("Parse");
            stmt = getStatement(sb.toString());
            _ctx.printElapsedTime("Parse");
            if (_ctx.isDebug())
                _ctx.debug("\n-----\n" + sb + "\n");
            try {
                // traceExecute runs after a successful bind, so the trace records only calls that
                // reached execution.
                bind(stmt, rawProc, names);
                traceExecute(rawProc);

                _ctx.startTimer("Exec");
                stmt.execute();
                long execTime = _ctx.getElapsedTime("Exec");
                _ctx.getRequest().setDBTime(execTime);
                // Database time over 5000 ms is logged as a warning.
                if (execTime > 5000) {
                    log.warning("\n** Request had db ELAPSED time of :"+execTime+"ms **\n");
                }
                _ctx.printElapsedTime("Exec");
            } catch (SQLException e) {
                _errCode = SQLExceptions.getErrorCode(e);
                // PLS-00306 signals an argument mismatch: metadata is reloaded and the same names
                // are rebound into the unchanged statement text, which is then executed once more.
                // A second failure goes to the outer catch.
                if (e.getMessage().indexOf("PLS-00306") > 0) {
                    if (_ctx.isDebug())
                        _ctx.debug("#### Error occurred in Signature for procedure: " + rawProc + ". Reloading... \n");
                    _ctx.startTimer("ReloadBindExec");
                    reloadProcedure();
                    stmt.clearParameters();
                    bind(stmt, rawProc, names);
                    stmt.execute();
                    _ctx.getRequest().setDBTime(_ctx.getElapsedTime("ReloadBindExec"));
                    _ctx.printElapsedTime("ReloadBindExec");
                } else {
                    throw e;
                }
            } finally {
                // Runs whether the inner block succeeded or failed, so the call is logged in both
                // cases.
                Closeables.close(stmt);
                logMe(sb.toString());
            }
        } catch (SQLException e) {
            // The driver code is replaced by 201 or 306 for those PLS errors; getErrCode exposes
            // the result.
            _errCode = SQLExceptions.getErrorCode(e);
            if (e.getMessage().indexOf("PLS-00201") > 0) {
                _errCode = 201;
            } else if (e.getMessage().indexOf("PLS-00306") > 0) {
                _errCode = 306;
            }
            _ctx.debug("\n EXEC FAILED:" + e.getMessage());

            _ctx.handleError(e);
            ret= false;
        }
        return ret;
    }

    /**
     * Relies on getPage having set _isFile and _docInfo. "B" yields a BLOB stream, "F" a BFILE
     * stream, and any other value null.
     */
    public BlobInputStream getDownloadStream() throws SQLException, IOException {
        BlobInputStream in = null;
        if (isFileDownload()) {
            if (_docInfo.equals("B")) {
                in = downloadBlob();
            } else if (_docInfo.equals("F")) {
                in = downloadBFile();
            }
        }
        return in;        
    }

    public int getErrCode() {
        return _errCode;
    }
    
    /**
     * The four out parameters are the page text, a CLOB, a file flag parsed as a boolean, and the
     * document type. Ownership of getPageCall passes to OWAResults when a result is built;
     * otherwise it is closed here.
     */
    public OWAResults getPage() throws SQLException, IOException {
        OWAResults result = null;
        Clob clob = null;
        OracleCallableStatement getPageCall = null;
        String buffer = null;
        try {
            try {
                String sql = OWAStatement.GET_PAGE.text();
                getPageCall = getStatement(sql);
                getPageCall.registerOutParameter(1, Types.VARCHAR);
                getPageCall.registerOutParameter(2, Types.CLOB);
                getPageCall.registerOutParameter(3, Types.VARCHAR);
                getPageCall.registerOutParameter(4, Types.VARCHAR);
                getPageCall.execute();
                buffer = getPageCall.getString(1);
                clob = getPageCall.getClob(2);
                _isFile = Boolean.parseBoolean(getPageCall.getString(3));
                _docInfo = getPageCall.getString(4);
            } catch (SQLException e) {
            	Closeables.close(clob,getPageCall);
                if (_ctx.isDebug())
                    _ctx.debug("\n get_page FAILED:" + e.getMessage());
                _ctx.handleError(e);
            }
            // Splits at the first blank line. Example: "Content-type: text/html\n\n<p>x" gives
            // headers "Content-type: text/html" and body "<p>x"; without a blank line the whole
            // text is headers and the body is empty.
            if (buffer != null && !buffer.equals("")) {
            	int idx = buffer.indexOf("\n\n");
            	if (idx == -1) {
            		log.finest("End of response headers not found, assuming response has no body");
            		result = new OWAResults(getPageCall, buffer, "");
            	} else {
            		String headers = buffer.substring(0, idx);
            		buffer = buffer.substring(idx + 2);
            		result = new OWAResults(getPageCall, headers, buffer);
            	}
            }
            // When a CLOB is returned, its result replaces any result built from the string.
            // position is 1-based and points at the first newline of the pair. Example: for
            // "ab\n\nbody", idx is 3, the headers are "ab\n" and the body offset passed on is 4.
            if (clob != null) {
                long idx = clob.position("\n\n", 1);
                if (-1 == idx) {
                    log.finest("End of response headers not found, assuming response has no body");
                    String headers = clob.getSubString(1, (int) clob.length());
                    result = new OWAResults(getPageCall, headers, "");
                    // The CLOB is closed here because its text has been copied and the result does
                    // not hold it.
                    Closeables.close(clob);
                } else {
                    String headers = clob.getSubString(1, (int) idx);
                    result = new OWAResults(getPageCall, headers, clob, idx + 1);
                }
            }
            if(result==null) {
            	Closeables.close(clob,getPageCall);
            }
        } catch (RuntimeException e) {
        	Closeables.close(clob,getPageCall);
        	throw e;
        }
        return result;
    }
    
    /**
     * The flag is set before the database call, so a failed init is not retried on this instance.
     * Header names and values are bound as VARCHAR index tables sized to the header count, with
     * element lengths taken from the longest name and value.
     */
    public void init(HttpServletRequest req) throws IOException {
    	if(!_initialized) {
	    	_initialized = true;
	        Headers headers = getHeaders(req);
	        OracleCallableStatement owaInitCall = null;
	        try {
	            owaInitCall = getStatement(OWAStatement.INIT.text());
	            owaInitCall.setPlsqlIndexTable(1, headers.getNames(), headers.getSize(), headers.getSize(), Types.VARCHAR, headers.getMaxNameLength());
	            owaInitCall.setPlsqlIndexTable(2, headers.getValues(), headers.getSize(), headers.getSize(), Types.VARCHAR, headers.getMaxValueLength());
	            owaInitCall.setInt(3, headers.getSize());
	            owaInitCall.registerOutParameter(4, Types.VARCHAR);
	            owaInitCall.registerOutParameter(5, Types.VARCHAR);            
	            owaInitCall.execute();
	            _sid = owaInitCall.getString(4);
	            _ctx.debug("SID: " + _sid + " ");
	            _apexPatching = owaInitCall.getString(5);
	            _ctx.debug("PATCHING: " + _apexPatching + " ");
	            traceOWAInit(headers);
	            // ServiceUnavailableException is not an SQLException, so it escapes the catch
	            // below; the finally block still closes the call.
	            if(_apexPatching!=null) {
		            if (_apexPatching.equals(APEX_PATCH_APPLYING)) {
		                Procedure.invalidateCache(_ctx);
		                throw new ServiceUnavailableException(new Reason[]{Reason.reason("apex", new TranslatableMessage(ApexMessages.class,"ModApex.5","Apex Unavailable",new Object[] {}))});
		            }
	            }
	        } catch (SQLException e) {
	            // Dumps the headers as SQL assignments to help diagnose a failed init.
	            if (_ctx.isDebug()) {
	                _ctx.debug("\n INIT FAILED: " + e.getMessage() + "\n" + headers.toSQL());
	            }
	            _ctx.handleError(e);
	        } finally {
	            Closeables.close(owaInitCall);
	        }
    	}
    }

    public boolean isFileDownload() {
        return _isFile;
    }

    /**
     * Runs only when apex.log.enable is true and apex.log.procedure is set, whose name is
     * formatted into LOG_ME. Uses _header, which init sets. Request parameters are flattened into
     * one entry per value, so a name with three values appears three times. Index tables allow up
     * to 1000 elements of 1024 characters each. Failures are only written to debug output.
     */
    public void logMe(String procSQL) {
    	boolean logEnabled = Boolean.parseBoolean(_ctx.getConfiguration().get("apex.log.enable", "false"));
    	String logProc = _ctx.getConfiguration().get("apex.log.procedure", null);
    	if(logEnabled && logProc!=null) {
			OracleCallableStatement stmt = null;
			try {
				String sql = String.format(LOG_ME,logProc);
				stmt = getStatement(sql);
				stmt.setString(1, OWAStatement.INIT.text());
				stmt.setPlsqlIndexTable(2, _header.getNames(), 1000, _header.getSize(), Types.VARCHAR, 1024);
				stmt.setPlsqlIndexTable(3, _header.getValues(), 1000, _header.getSize(), Types.VARCHAR, 1024);
				stmt.setString(4, procSQL);
				Set<String> params = _ctx.getParameterNames();
			    ArrayList<String> args = new ArrayList<String>();
			    ArrayList<String> values = new ArrayList<String>();
			    for(String name: params) {
					for(String value: _ctx.getParameterValues(name)) {
					    args.add(name);
					    values.add(value);
					}
			    }
			    String[] argArr = new String[args.size()];
			    args.toArray(argArr);
			    String[] valuesArr = new String[values.size()];
			    values.toArray(valuesArr);
				stmt.setPlsqlIndexTable(5, argArr, 1000, argArr.length, Types.VARCHAR, 1024);
				stmt.setPlsqlIndexTable(6, valuesArr, 1000, valuesArr.length, Types.VARCHAR, 1024);
				stmt.execute();
			} catch (SQLException e) {
				_ctx.debug("logger not installed: " + e.getLocalizedMessage());
			} catch (IOException e) {
				_ctx.debug(e.getLocalizedMessage());
			} finally {
				Closeables.close(stmt);
			}
    	}
    }

    /**
     * Exceptions are logged rather than thrown, so the return value is the earlier _procedure
     * (possibly null) when the lookup fails.
     */
    public Procedure validateProcedure() {
        String rawProc = _ctx.getProcedureName();
        _ctx.debug("Validating: " + rawProc + "\n");
        try {
            _procedure = Procedure.getProcedure(_ctx, rawProc, true);
        } catch (IOException e) {
            log.severe(e);
        } catch (SQLException e) {
            log.severe(e);
        }
        return _procedure;
    }
    
	// Binds the given request parameters, in order, to the call of the named procedure
	private void bind(OracleCallableStatement stmt,String name,ArrayList<String> params) throws SQLException, UnsupportedEncodingException, IOException {
	    // Metadata is fetched again by name, not taken from _procedure. Position i starts at 1 and
	    // follows the order of params.
	    Procedure procedure = Procedure.getProcedure(_ctx,name);
	    Argument argument = null;
	    int i = 0;
	    for(String key: params) {
	    	i++;
	    	String value = _ctx.getParameter(key);
	        // if its an argument for a pl/sql table, put the values of the request param into an array
	        argument = procedure.getArgument(key.toUpperCase());
	        // Table arguments are recognised by either the data type or the type name; all request
	        // values are then bound as a VARCHAR index table with elements of up to MAX_VARCHAR
	        // characters.
	        if( argument!=null && (argument.getDataType().equals(PLSQL_TABLE)||argument.getTypeName().equals(PLSQL_TABLE)) ) {
	          String[] vals = _ctx.getParameterValues(key);
	          // pl/sql table
	          stmt.setPlsqlIndexTable(i, vals, vals.length, vals.length, Types.VARCHAR, MAX_VARCHAR);
	        } else {
	          // otherwise, simply set value for parameter in statement
	          if(value!=null && value.equals("")) {
			      // An empty string is bound as SQL NULL; a null value is passed to setString
			      // as-is.
			      stmt.setNull(i, Types.VARCHAR);
			    } else {
	              stmt.setString(i, value);
			    }
	        }
	    }
	    _ctx.debugParameters();
	}

    /**
     * For each request parameter, accepts either an exact match or the upper-cased form, so "p_id"
     * matches a declared "P_ID". The first mismatch triggers one reload and ends the check; the
     * request is not rejected here.
     */
    private void checkParametersMatch(Procedure proc,Set<String> parameterNames) throws SQLException, IOException {
        // get metadata names 
    	Set<String> declared = proc.parameterNames();
    	// check that we can match html parameters to metadata parameters
    	for(String param : parameterNames) {
            String upperCase = param.toUpperCase();
            if(!declared.contains(upperCase) && !declared.contains(param)) {
                // force reload and bail out
                reloadProcedure();
                break;
            }
        }
    }

    /**
     * On success the statement goes to the returned stream together with the BFILE; it is closed
     * here only when the call fails.
     */
    private BlobInputStream downloadBFile() throws SQLException, IOException {
        OracleCallableStatement stmt = getStatement(OWAStatement.DOWNLOAD_BFILE.text());
        try {
            stmt.registerOutParameter(1, OracleTypes.BFILE);
            stmt.execute();
            OracleBfile bfile = stmt.getBFILE(1);
            return new OracleBfileInputStream(bfile, stmt);
        } catch (SQLException e) {
            Closeables.close(stmt);
            throw e;
        }
    }

    /**
     * Same ownership as downloadBFile: the stream receives the statement, which is closed here
     * only on failure.
     */
    private BlobInputStream downloadBlob() throws SQLException, IOException {
        OracleCallableStatement stmt = getStatement(OWAStatement.DOWNLOAD_BLOB.text());
        try {
            stmt.registerOutParameter(1, Types.BLOB);
            stmt.execute();
            Blob b = stmt.getBlob(1);
            return new BlobInputStream(b, stmt);
        } catch (SQLException e) {
            Closeables.close(stmt);
            throw e;
        }
    }
    
	private boolean executeFlexibleParameters() throws SQLException, IOException {
		FlexibleParameters.execute(_ctx);
		return true;
	}

	/**
	 * A null or empty list yields an empty map; duplicate names are kept as several values.
	 */
	private MultiMap<String,String> getExtraHeaders(List<Header> extraHeaders) {
		ImmutableMultiMap.Builder<String,String> headers = Immutables.multiMaps().builder();
		if(!NullOrEmpty.nullOrEmpty(extraHeaders)) {
			for (Header header: extraHeaders) {
				headers.add(header.getName(), header.getValue());
			}
		}
		return headers.build();
	}
	
    /**
     * Stores the result in _header so that logMe can reuse the headers sent during init.
     */
    private Headers getHeaders(HttpServletRequest req) {
        String databaseUser = _ctx.getDatabaseUser();
        MultiMap<String,String> extraHeaders = getExtraHeaders(_ctx.getExtraHeaders());
        OWAHeaders owaHeaders = new OWAHeaders(databaseUser, extraHeaders );
        _header = owaHeaders.getHeaders(req);
        return _header;
    }

	/**
	 * Every statement comes from the context's connection, cast to the Oracle type so that
	 * index-table binds and BFILE outs are available.
	 */
	private OracleCallableStatement getStatement(String sql) throws SQLException, IOException {
		CallableStatement stmt = _ctx.getConnection().prepareCall(sql);
        return (OracleCallableStatement) stmt;
    }

    /**
     * The name is captured before reloading because _procedure is replaced afterwards.
     */
    private void reloadProcedure() throws SQLException, IOException {
          String name = _procedure.name();
          Procedure.reloadProcedure(_ctx, name);
          // and refresh entry for next step
          _procedure = Procedure.getProcedure(_ctx, name, true);
    }

    /**
     * Appends a replayable script: the same call with parameters chosen as in execute but written
     * as quoted literals, then a block that fetches the page with OWA.GET_PAGE and prints each
     * line through dbms_output.
     */
    private void traceExecute(String rawProc) {
        if(_sqlTrace!=null) {
            StringBuilder sb = _sqlTrace;
            sb.append("begin\n\t");
            sb.append(rawProc);
            Iterator<String> params = _procedure.parameterNames().iterator();
            int count = 0;
	        while(params.hasNext()) {
	           String name = params.next();
	           boolean used = _ctx.getParameterValues(name)!=null;
	           if(used) {
	               if(count>0)
	            	 sb.append(",\n");
	               else
	            	 sb.append("(\n");
	               count++;
		           sb.append("\t\t\t").append(name).append(" => ");
	               Argument param = _procedure.getArgument(name);
                   if ("PL/SQL TABLE".equals(param.getTypeName())) {
                     StringBuilder array = new StringBuilder();
                     // Table arguments are rendered as a wwv_flow_global.vc_arr2 constructor, with
                     // null elements written as null.
                     array.append("wwv_flow_global.vc_arr2(");
                     String[] values = _ctx.getParameterValues(name);
                     for(int i=0;i<values.length;i++) {
                       String val = values[i];
                       if(val==null) {
                         array.append("null");
                       } else {
                         array.append("'");
                         array.append(val);
                         array.append("'");
                       }
                       if(i<values.length-1) {
                         array.append(", ");
                       }
                     }
                     array.append(")");
                     sb.append(array.toString());
                   } else {
                     String value = _ctx.getParameter(name);
                     if(value==null) {
                       sb.append("null");
                     } else {
                       sb.append("'");
                       sb.append(value);
                       sb.append("'");                     
                     }
                   }
                   sb.append("\n");
	           }
	        }
            sb.append(count>0 ? ");\n" : ";\n");
            sb.append("\tcommit;\nend;\n/\n");
            sb.append("declare\n");
            // Number of page lines requested from OWA.GET_PAGE in the replay script.
            sb.append("\tnlns\t\tnumber := 999999;\n");
            sb.append("\tlines\t\thtp.htbuf_arr;\n");
            sb.append("begin\n");
            sb.append("\tOWA.GET_PAGE(lines, nlns);\n");
            sb.append("\tfor i in 1..nlns loop\n");
            sb.append("\t\tdbms_output.put_line(lines(i));\n");
            sb.append("\tend loop;\n");
            sb.append("end;\n/\n");
            if(_ctx.isDebug())
                _ctx.debug(sb.toString());
        }

    }

    /**
     * Writes the header set as 1-based assignments into two sys.owa.vc_arr variables, followed by
     * a sys.owa.init_cgi_env call using their count.
     */
    private void traceOWAInit(Headers headers) {
        if(_sqlTrace!=null) {
            _sqlTrace.append("/\ndeclare\n\tl_names sys.owa.vc_arr;\n\tl_values sys.owa.vc_arr;\nbegin\n");
            String[] names = headers.getNames();
            String[] values = headers.getValues();
            int size = names.length;
            for(int i=0;i<size;i++) {
                int index = i + 1;
                String name = names[i];
                String value = values[i];
                _sqlTrace.append("\tl_names(");
                _sqlTrace.append(index);
                _sqlTrace.append(") := '");
                _sqlTrace.append(name);
                _sqlTrace.append("';\t\tl_values(");
                _sqlTrace.append(index);
                _sqlTrace.append(") := ");
                if(value==null) {
                    _sqlTrace.append("null");
                } else {
                    _sqlTrace.append("'");                    
                    _sqlTrace.append(value);
                    _sqlTrace.append("'");
                }
                _sqlTrace.append(";\n");
            }
            _sqlTrace.append("\tsys.owa.init_cgi_env (\n");
            _sqlTrace.append("\t\tnum_params => l_names.count,\n");
            _sqlTrace.append("\t\tparam_name => l_names,\n");
            _sqlTrace.append("\t\tparam_val  => l_values );\n");
            _sqlTrace.append("end;\n");
            _sqlTrace.append("/\n");
        }
    }
    
	/**
	 * Names and values are kept in parallel lists whose indexes match. The maximum lengths start
	 * at 0 and grow only through addHeader, not through the list constructor.
	 */
	public static class Headers {
		public Headers() {
		}
		public Headers(ArrayList<String> names, ArrayList<String> values) {
			_names = names;
			_values = values;
		}

		public void addHeader(String name, String value) {
			_names.add(name);
			_values.add(value);
			// Names must be non-null; null values are allowed and do not count toward the maximum
			// value length.
			if (name.length() > maxNameLen) {
				maxNameLen = name.length();
			}
			if (value != null && value.length() > maxValueLen) {
				maxValueLen = value.length();
			}
		}
		/**
		 * Name comparison ignores case.
		 */
		int countOfHeader(String headerName) {
			int count = 0;
			for(String name:_names) {
				if(headerName.equalsIgnoreCase(name))
					count++;
			}
			return count;
		}
		/**
		 * Keeps scanning after a match, so with duplicate names the last value wins; returns null
		 * when nothing matches.
		 */
		String valueOfHeader(String headerName) {
			String value = null;
			for(int i = 0;i<_names.size();i++) {
				String name = _names.get(i);
				if(headerName.equalsIgnoreCase(name))
					value = _values.get(i);
			}
			return value;
		}

		public int getMaxNameLength() {
			return maxNameLen;
		}

		public int getMaxValueLength() {
			return maxValueLen;
		}

		public String[] getNames() {
			String[] ret = new String[_names.size()];
			_names.toArray(ret);
			return ret;
		}

		public int getSize() {
			return _names.size();
		}

		public String[] getValues() {
			String[] ret = new String[_values.size()];
			_values.toArray(ret);
			return ret;
		}

		/**
		 * Used only for debug output; indexes are 1-based to match PL/SQL arrays.
		 */
		public String toSQL() {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < _names.size(); i++) {
				sb.append("nm(" + (i + 1) + ") := '" + _names.get(i) + "';\n");
				sb.append("vl(" + (i + 1) + ") := '" + _values.get(i) + "';\n");
			}
			return sb.toString();
		}
		private ArrayList<String> _names = new ArrayList<String>();
		private ArrayList<String> _values = new ArrayList<String>();

		private int maxNameLen = 0;
		private int maxValueLen = 0;
	}
	
	/**
	 * Document type set by getPage; "B" selects BLOB and "F" selects BFILE download.
	 */
	private String _docInfo = null;
	private int _errCode = 0;
	private Headers _header;
	private boolean _initialized = false;
	private boolean _isFile;
	private Procedure _procedure;
	private String _sid;
	private StringBuilder _sqlTrace;
	private final ModApexContext _ctx;

	private static final String APEX_PATCH_APPLYING = "APPLYING";
    /**
     * The procedure name is substituted for %s, and the six placeholders are bound by logMe.
     */
    private static final String LOG_ME = "begin %s (\n" +
											"        p_init_statement     => ?,\n" +
											"        p_init_args          => ?,\n" +
											"        p_init_vals          => ?,\n" +
											"        p_plsql_statement  => ?,\n" +
											"        p_args               => ?,\n" +
											"        p_vals               => ?);\n end; ";
    /**
     * Maximum element length for PL/SQL table binds in bind.
     */
    private static final int MAX_VARCHAR = 32766;
    private static final String PLSQL_TABLE = "PL/SQL TABLE";
}
