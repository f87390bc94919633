/*
 * Decides for each request whether the PL/SQL procedure named in it may be called, using
 * class-wide settings that all requests share. Configuration arrives through the listener
 * registered by setup, which calls init, or through updateSecuritySettings. Both rebuild the
 * static inclusion and exclusion regex lists and the procedure-name result cache under LOCK. Each
 * request builds a Security from its context and calls isValidRequest. That runs the OWA procedure
 * check, then the special-character test, the optional validation function (PL/SQL or JavaScript),
 * the inclusion list and the exclusion list, and stops at the first rejection. getErrorCode then
 * gives the code for that rejection.
 */
package oracle.dbtools.apex.security;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.script.Bindings;
import javax.script.Invocable;
import javax.script.ScriptContext;
import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;
import javax.script.ScriptException;
import javax.servlet.http.HttpServletRequest;

import oracle.dbtools.apex.DbLimits;
import oracle.dbtools.apex.ModApexContext;
import oracle.dbtools.apex.admin.AdminConstants;
import oracle.dbtools.common.config.ConfigurationEventListener;
import oracle.dbtools.common.config.GlobalConfiguration;
import oracle.dbtools.common.errors.SQLExceptions;
import oracle.dbtools.common.util.Closeables;
import oracle.dbtools.common.util.LRUCache;
import oracle.dbtools.common.util.Log;
import oracle.dbtools.common.util.Text;
import oracle.dbtools.plugin.api.conf.Configuration;
import oracle.jdbc.OracleCallableStatement;

/**
 * Security class for mod_plsql procedure name check.
 *
 * Check to see if the given procedure name is defined
 * in inclusion/exclusion list or not. 
 * Also, checks special characters and calls request 
 * validation function, if defined.
 */
public class Security {

    /**
     * Copies the procedure name from the context at construction; every check on this instance
     * reads this copy.
     */
    public Security (ModApexContext ctx) {
        _ctx = ctx;
        _procedureName = ctx.getProcedureName();
    }

    /**
     * Zero until isValidRequest rejects; then 404, 403, or the database error code set by a failed
     * validation call.
     */
    public int getErrorCode() {
        return _errCode;
    }

    public String getProcedureName() {
        return _procedureName;
    }

    /**
     * Returns false to reject, after which the caller reads getErrorCode. The checks run in a
     * fixed order and short-circuit, so a name with special characters never reaches the database
     * validation function.
     */
    public boolean isValidRequest() throws java.io.IOException {

      if ( _ctx.isDebug() ) {
          _ctx.debug( "\n isValidRequest(), procedure name: <" + _procedureName + ">\n" );
      }

      // Check if user has access privileges to call the package(s)
      if ( ! _ctx.getOWA().validateProcedure() ) {
          // A failed OWA procedure validation is reported as not found rather than forbidden.
          _errCode = 404;
          return false;
      } else {
          // procedure name can be null - which mean use home page, must check for this and not continue
          if ( _procedureName == null || _procedureName.isEmpty() ) {
              // A null or empty name skips every name check, which matters because those checks
              // call toLowerCase and matcher on it.
              return true;
          } else {
              // Each helper returns true to mean reject. Inclusion is checked before exclusion, so
              // when an inclusion list is set a name must match it and must also match no
              // exclusion pattern.
              if ( checkSpecialChars()
                    || checkRequestValidationFunction() 
                    || checkInclusionList() 
                    || checkExclusionList() ) {
                      // Keeps a code already set by a failed validation call, for example 201 when
                      // the function is not declared; otherwise the rejection is 403.
                      if ( _errCode == 0 ) {
                           _errCode = 403;
          			  }
                      return false;
              } 
          }
      }
      return true;
    }

    /**
     * Writes one result into the shared cache. The field is read once into a local because init or
     * updateSecuritySettings may replace it or set it to null concurrently.
     */
    private void addName(String key, boolean value) {
        Map<String,Boolean> cache = LRU_NameExcludeMap;
        if ( key == null || cache == null ) {
            return;
        }
        cache.put( key , new Boolean(value) );
    }

    /**
     * Returns true when the lowercased name fully matches any exclusion pattern. String.matches
     * needs the whole name to match, so 'sys\..*' rejects 'sys.foo' but not 'mysys.foo'. Runs
     * under LOCK because init and updateSecuritySettings set the list to null and then refill it.
     */
    private boolean checkExclusionList() {
        synchronized (LOCK) {
        if ( _exclusionList==null || _exclusionList.isEmpty() ) {
            return false;
        }
        boolean exclude = false;
        String lcProcName = _procedureName.toLowerCase();
        for  (String s : _exclusionList){ 
            if ( lcProcName.matches(s) ) {
                if ( _ctx.isDebug() ) {
                    _ctx.debug( "\n ** checkExclusionList(), FOUND item match for " + s + " for name: " + _procedureName + "\n" );
                }
                exclude = true;
                break;
            }
        }
        return exclude;
        }
    }

    /**
     * The inverse of the exclusion check. With no inclusion list nothing is rejected; otherwise a
     * name is rejected unless it fully matches at least one pattern. Example: 'app_*' becomes
     * 'app\_.*', so 'app_main' passes and 'other.proc' is rejected.
     */
    private boolean checkInclusionList() {
        synchronized (LOCK) {
        if ( _inclusionList==null || _inclusionList.isEmpty() ) {
            return false;
        }

        boolean exclude = true;
        String lcProcName = _procedureName.toLowerCase();
        for  (String s : _inclusionList){ 
            if ( lcProcName.matches(s) ) {
                if ( _ctx.isDebug() ) {
                    _ctx.debug( "\n ** checkInclusionList(), FOUND item match for " + s + " for name: " + _procedureName + "\n" );
                }
                exclude = false;
                break;
            } 
        }

        return exclude;
        }
    }

    /**
     * Returns true to reject. A cached answer is used first; otherwise the decision goes to the
     * JavaScript engine or to a PL/SQL block. When no function is configured, nothing is rejected.
     */
    private boolean checkRequestValidationFunction () throws java.io.IOException {
        if (_requestValidationFunction == null || _requestValidationFunction.isEmpty()) {
            return false;
        }

        // Check the lookup table first
        boolean exclude = true;
        // Read into a local once, so the null check and the get use the same map even if the
        // settings change concurrently.
        Map<String,Boolean> cache = LRU_NameExcludeMap;
        Boolean cached = ( cache == null ) ? null : cache.get(_procedureName);
        // The cache is keyed only by procedure name, so for a name already seen the stored
        // decision is reused whatever the other request values are.
        if ( cached != null ) {
           exclude = cached.booleanValue(); 
            if ( _ctx.isDebug() ) {
                _ctx.debug( "\n Checking procedure <" + _procedureName + ">  exclude= " + exclude + "\n" );
            }
           return exclude;
        } 

        // Check, call function, if not in the lookup table
        // wrap into a pl/sql block with in-bind (?), out-bind (?) for the validation function
        // eg. call should look like this:
        //      declare 
        //          is_Valid varchar2(5);
        //      begin 
        //          if (_RequestValidationFunction( _procedureName )) then
        //              is_Valid := 'TRUE';
        //          else is_Valid := 'FALSE';
        //          end if;
        //          ? := is_Valid;  --  return value
        //      end;  
        //
        // With named binds:
        //     declare 
        //         is_Valid varchar2(5);
        //     begin
        //         if (oracle.security.validate(:P_FLOW_ID, :P_FLOW_STEP_ID)) then
        //             is_Valid := 'TRUE';
        //         else is_Valid := 'FALSE';
        //         end if;
        //         :RET := is_Valid;  --  return value
        //     end;      
        String validationFunction = String.format(VALIDATION_FUNCTION,_requestValidationFunction);

        // In JavaScript mode the configured value is treated as script source rather than a
        // function name, and its result is not cached.
        if (_validationFunctionType != null && _validationFunctionType.equalsIgnoreCase("javascript")) {
        	return checkScript(_requestValidationFunction);
        }
        
        OracleCallableStatement stmt = null;
        // A value with no colon is a bare function name, called with the procedure name as its
        // only argument; a colon selects the named-bind form. Example: 'my_pkg.ok' yields 'if
        // (my_pkg.ok(?)) then', while 'my_pkg.ok(:PROCNAME, :P_FLOW_ID)' is inserted as written.
        if (_requestValidationFunction.indexOf(":") == -1) {
        try {
            // Bind 1 carries the procedure name in; bind 2 receives the 'TRUE' or 'FALSE' string
            // that the block assigns.
            stmt = (oracle.jdbc.OracleCallableStatement) _ctx.getConnection().prepareCall(validationFunction);
            stmt.setString(1, _procedureName);
            stmt.registerOutParameter(2, java.sql.Types.VARCHAR);
            stmt.execute();
            // parseBoolean ignores case, so the block's 'TRUE' gives true; any other string gives
            // false, and the name is rejected.
            boolean isValidProcedure = Boolean.parseBoolean( stmt.getString(2) );
            exclude =  ! isValidProcedure;

            // Only this positional form stores its result, so later requests for the same name
            // skip the database call until the cache is cleared or replaced.
            addName(_procedureName, exclude);

            if ( _ctx.isDebug() ) {
                _ctx.debug( "\n ** checkRequestValidationFunction(), <" + _procedureName + "> exclude= " + exclude + "\n" );
            }
        } catch (SQLException e) {
           // On failure exclude keeps its initial true, so the request is rejected, and the
           // database error code replaces the default 403.
           DbLimits.checkForDbLimitExceeded(e);
           _errCode = SQLExceptions.getErrorCode(e);
           // A message containing PLS-00201 maps to 201. indexOf > 0 means the code must not sit
           // at the very start of the message.
           if (e.getMessage().indexOf("PLS-00201") > 0 ){
               _errCode = IDENTIFIER_MUST_BE_DECLARED;
           }

           if (LOG.isLoggable(Log.SEVERE)) {
               StringBuilder _errorMessage = new StringBuilder();
               _errorMessage.append("\nRequest Validation Function Failed:\n"+ e.getMessage()+"\n");
               LOG.severe(_errorMessage.toString());
           }
           _ctx.handleError(e);
        } finally {
            // Closes the statement whether the call succeeded or failed.
            Closeables.close ( stmt );
        }
        } else {
        	try {
                String sql = String.format(VALIDATION_FUNCTION_WITH_BINDS,_requestValidationFunction);
                stmt = (oracle.jdbc.OracleCallableStatement) _ctx.getConnection().prepareCall(sql);

                String value = null;
                // Each known bind name is set only when ':NAME' occurs in the generated SQL. Names
                // absent from the text are skipped, so only binds the statement contains get set.
                for (String bind : VALIDATION_BINDS) {
                	_ctx.debug("Security Bind: " + bind);
                    if (sql.indexOf(":" + bind) > 0) {
                    	// PROCNAME and URL are computed here; any other name is read as the
                    	// request parameter of that same name.
                    	if (bind.equals("PROCNAME")) {
                    		value = _procedureName;
                    	}
                    	else if (bind.equals("URL")) {
                    		// URL is a special bind for the entire request URL
                    		HttpServletRequest req = _ctx.getHttpServletRequest();
                    		String url = null;
                    		// Rebuilds the full request URL, adding '?' and the query string only
                    		// when a query string exists.
                    		if (req.getQueryString() != null) {
                    			url = req.getRequestURL().toString() + "?" +   req.getQueryString().toString();
                    		}
                    		else {
                    			url = req.getRequestURL().toString();
                    		}
                    		value = url;
                    	}
                    	else {
                            value = _ctx.getParameter(bind);
                    	}
                        // A missing value is bound as a VARCHAR SQL NULL, so the expression still
                        // receives every bind it names.
                        if (value == null) {
                    	    stmt.setNull(bind, java.sql.Types.VARCHAR);
                        }
                        else {
                        	stmt.setString(bind, value);
                        }
                        _ctx.debug( "---> " + value);
                        _ctx.debug("\n");	
                    }
                }

                // The block assigns its result to :RET, which has to be registered as an out
                // parameter before execute.
                stmt.registerOutParameter("RET", java.sql.Types.VARCHAR);
                stmt.execute();
                boolean isValidProcedure = Boolean.parseBoolean( stmt.getString("RET") );
                // This result is not cached, so each request runs the block; its answer can depend
                // on bind values beyond the procedure name.
                exclude =  ! isValidProcedure;

                if ( _ctx.isDebug() ) {
                    _ctx.debug( "\n ** checkRequestValidationFunction(), <" + _procedureName + "> exclude=" + exclude + "\n" );
                }
            } catch (SQLException e) {
               // Same failure handling as the positional branch: the request is rejected with the
               // database code, or 201 for PLS-00201.
               DbLimits.checkForDbLimitExceeded(e);
               _errCode = SQLExceptions.getErrorCode(e);
               if (e.getMessage().indexOf("PLS-00201") > 0 ){
                   _errCode = IDENTIFIER_MUST_BE_DECLARED;
               }

               if (LOG.isLoggable(Log.SEVERE)) {
                   StringBuilder _errorMessage = new StringBuilder();
                   _errorMessage.append("\nRequest Validation Function Failed:\n"+ e.getMessage()+"\n");
                   LOG.severe(_errorMessage.toString());
               }
               _ctx.handleError(e);
            } finally {
                Closeables.close ( stmt );
            }
        }

		return exclude;
    }

    
    /**
     * Builds a map of CGI-style request variables, exposes each entry as a script global,
     * evaluates the script, then calls its isValid function with the map. The returned string is
     * parsed as a boolean and negated, so 'true' accepts. A script error or a missing isValid
     * function returns true, which rejects the request.
     */
    private boolean checkScript(String script) {
    	LOG.info("Executing JavaScript security Function");
        ScriptEngineManager mgr = new ScriptEngineManager();
        ScriptEngine engine = mgr.getEngineByName("JavaScript");
        
        Bindings bindings = engine.getBindings(ScriptContext.ENGINE_SCOPE);
        
        HashMap<String, String> map = new HashMap<String, String>();
        HttpServletRequest req = _ctx.getHttpServletRequest();
        map.put( "HOST", req.getServerName() );
        map.put( "PORT", req.getServerPort() + "" );
        map.put( "REFERER", req.getHeader("referer"));
        map.put( "USER_AGENT", req.getHeader("user-agent"));
        map.put( "URI", req.getRequestURI().toString());
        map.put( "QUERY_STRING", req.getQueryString());
        map.put( "REMOTE_ADDR", req.getRemoteAddr());
        map.put( "REQUEST_METHOD", req.getMethod());
        map.put( "REQUEST_PROTOCOL", req.getScheme());
        map.put( "REQUEST_SCHEME", req.getScheme());
        // Takes the last path segment including its slash; for example, '/ords/f' gives '/f'.
        map.put( "SCRIPT_NAME", req.getRequestURI().substring(req.getRequestURI().lastIndexOf("/") ));
        map.put( "SCRIPT_PREFIX", "");
        map.put( "SERVER_NAME", req.getServerName());
        map.put( "SERVER_PORT", req.getServerPort() + "");
        map.put( "SERVER_PROTOCOL", req.getProtocol());
        
    	// Raw headers and then request parameters are added after the fixed keys; a header or
    	// parameter with the same name as a fixed entry is skipped. Parameters win over headers.
    	Set<String> fixedKeys = new HashSet<String>(map.keySet());
    	Enumeration headers = _ctx.getHttpServletRequest().getHeaderNames();
    	while (headers.hasMoreElements()) {
        	String header = (String) headers.nextElement();
            if ( ! fixedKeys.contains(header) ) {
                map.put( header, _ctx.getHttpServletRequest().getHeader(header) );
            }
    	}
    	   	
    	Iterator<String> params = _ctx.getParameterNames().iterator();
    	while (params.hasNext()) {
    		String param = params.next();
            if ( ! fixedKeys.contains(param) ) {
                map.put( param, _ctx.getParameter(param));
            }
            LOG.finest("Adding:" + param);
    	}
    	               
		// Every entry, fixed or added, becomes a global in engine scope. The script can therefore
		// read HOST or any header directly, as well as through the map argument.
		Iterator<String> keys = map.keySet().iterator();    	
    	while (keys.hasNext()) {
    		String key = keys.next();
            engine.put(key, map.get(key)); 
            bindings.put(key, map.get(key)); 
        	LOG.finest("Adding:" + key);
    	}
    	engine.setBindings(bindings, ScriptContext.ENGINE_SCOPE);
        
        String ret = null;
        try {
            // eval defines the script's top-level functions. invokeFunction then needs one named
            // isValid, or it throws NoSuchMethodException.
            engine.eval(script);
            Invocable invocable = (Invocable) engine;
            ret = (String) invocable.invokeFunction("isValid", map);
        } catch (ScriptException e) {
		    LOG.severe("Script Failed: " + e.getLocalizedMessage());
        	LOG.severe(script);
        	// Script failures reject the request but leave _errCode at 0, so isValidRequest
        	// reports 403.
        	return true;
        } catch (NoSuchMethodException e) {
            LOG.severe("Script Failed: " + e.getLocalizedMessage());
            LOG.severe(script);
        	return true;
		}
        LOG.info("Returned:" + ret.toString() );
        // A returned 'true' in any case gives false, meaning accept; every other value rejects.
        return ! Boolean.parseBoolean(ret.toString());
    	
    }
    
    /**
     * checkSpecialChars
     * 
     * Returns true if the procedure name contains encoded or literal
     * whitespace, an encoded backslash, a single quote or parentheses.
     */
    private boolean checkSpecialChars() {
        // find searches anywhere in the name, so one space or an encoded '%0a' in the middle is
        // enough to reject it.
        Matcher m = _patternSpecialChars.matcher(_procedureName);
        if ( m.find() ) {
            return true;
        } 
        return false;
    }


    /**
     * Convert wildcards to regExpr characters
     **/
    public static String convertToRegEx(final String s) {

        // Trims, escapes '.', '$' and '_' so they match literally, then turns '*' into '.*' and
        // '?' into '.'. The escapes run first, so the dots added for wildcards stay unescaped.
        // Example: 'owa_*' gives 'owa\_.*'. Other regex characters pass through unchanged.
        String regEx = s.trim();
        if (regEx != null && regEx.length() > 0) {
            regEx = regEx.replace(".","\\.");
            regEx = regEx.replace("$","\\$");
            regEx = regEx.replace("_","\\_");
            regEx = regEx.replace("*",".*");
            regEx = regEx.replace("?",".");
        }
        return regEx;
    }

    /**
     * The current number of cached names, or 0 when the cache is null because no validation
     * function is set.
     */
    public static int getCacheSize() {
        if (LRU_NameExcludeMap == null) {
            return 0;
        } else {
            return LRU_NameExcludeMap.size();
        }
    }

    public static int getMaxEntries() {
        return MAX_ENTRIES;
    }

    /**
     * Registers the configuration listener, whose configurationChanged callback is what calls
     * init.
     */
    public static void setup() {
      GlobalConfiguration.globalConfiguration().addListener(ON_CONFIG_CHANGE);
    }

    /**
     * updateSecuritySettings
     * Updates the security settings related to how the security class
     * should manage its state(s). When clearing/resetting the state(s),
     * removes old values and repopulates caches accordingly.
     *
     * @param securityMap security setting names mapped to their new values
     */
    public static boolean updateSecuritySettings( final HashMap<String, String> securityMap ) {

      // Applies only the keys present in the map and leaves other settings as they are. Every
      // change happens under LOCK, the lock the list checks also take. Returns true whenever it
      // completes; parseInt can still throw on a non-numeric maxEntries.
      boolean updated = false;

      int tmpMaxEntries = 0;
      synchronized (LOCK) {
        // Request Validation Function
        if( securityMap.containsKey("security.requestValidationFunction")
            || securityMap.containsKey("security.clearCache")
            || securityMap.containsKey("security.maxEntries") ) {

            // When a function key is present, clearCache is ignored and maxEntries takes effect
            // only if the function changes. Setting the same function again keeps the existing
            // cache and its size.
            if( securityMap.containsKey("security.requestValidationFunction") ) {
                String tmpValidationFunction = securityMap.get("security.requestValidationFunction");

                // Set the MapSize
                tmpMaxEntries = ( securityMap.containsKey("security.maxEntries") )
                    ? Integer.parseInt( securityMap.get("security.maxEntries") )
                    : MAX_ENTRIES;

                // A missing maxEntries falls back to the current MAX_ENTRIES; zero or a negative
                // number becomes the default 2000.
                if (tmpMaxEntries <= 0) {
                    tmpMaxEntries = DEFAULT_MAXENTRIES;
                }

                // An empty function turns validation off by nulling both the function and the
                // cache. This only happens when a cache currently exists.
                if( tmpValidationFunction==null || tmpValidationFunction.isEmpty() ) {
                    if( LRU_NameExcludeMap!=null ) {
                        _requestValidationFunction = null;
                        LRU_NameExcludeMap = null;
                    }
                } else {
                    // A new function gets a fresh, empty cache, so decisions made by the old
                    // function are not reused.
                    if (tmpValidationFunction.equals(_requestValidationFunction)==false) {
                        LRU_NameExcludeMap = Collections.synchronizedMap( new LRUCache<String,Boolean>(tmpMaxEntries) );
                        _requestValidationFunction = tmpValidationFunction;
                        MAX_ENTRIES = tmpMaxEntries;
                    }
                }
            } else {
                // --- No changes to the request validation function ---- //

                // Clear existing cache
                if( securityMap.containsKey("security.clearCache") ) {
                    // Any value other than 'true' in any case leaves the cache untouched.
                    boolean isClearCache = Boolean.parseBoolean( securityMap.get("security.clearCache") );
                    if( isClearCache ) {
                        if( LRU_NameExcludeMap!=null ) {
                            LRU_NameExcludeMap.clear();
                        }
                    }
                }

                // Set the MapSize
                if( securityMap.containsKey("security.maxEntries") ) {
 
                    // Set the MapSize
                    tmpMaxEntries = Integer.parseInt( securityMap.get("security.maxEntries") );
                    // The same non-positive rule as above, written as the literal 2000.
                    if (tmpMaxEntries <= 0) {
                        tmpMaxEntries = 2000;
                    }

                    // Create a new LRUCache
                    if( _requestValidationFunction!=null && ! _requestValidationFunction.isEmpty() ) {

                        // Resizing keeps cached answers. Entries are copied out under the
                        // synchronized map's own lock, as iterating a Collections.synchronizedMap
                        // requires, then copied into a new cache of the new size.
                        if( LRU_NameExcludeMap!=null && LRU_NameExcludeMap.size() > 0 ) {
                            LRUCache<String, Boolean> tmpMap = new LRUCache(MAX_ENTRIES);
                            synchronized (LRU_NameExcludeMap) {
                                tmpMap.putAll(LRU_NameExcludeMap);
                            }
                            LRU_NameExcludeMap = Collections.synchronizedMap( new LRUCache<String,Boolean>(tmpMaxEntries) );
                            LRU_NameExcludeMap.putAll(tmpMap);
                        } else {
                            LRU_NameExcludeMap = Collections.synchronizedMap( new LRUCache<String,Boolean>(tmpMaxEntries) );
                        }
                    }
                    // Updated even when no function is set, so a later call that sets a function
                    // without maxEntries uses this size.
                    MAX_ENTRIES = tmpMaxEntries;
                }

            } // if/else Validation Function are set or no changes
        }  // if Clear. Validation Function, MapSize are set


        // Inclusion List
        if( securityMap.containsKey("security.inclusionList") ) {
            String tmpInclusionList = securityMap.get("security.inclusionList");

            // Setting the key to an empty value leaves the inclusion list null, which turns the
            // inclusion check off; _userInclusionList keeps the raw text.
            _inclusionList = null;
            if( tmpInclusionList!=null && !tmpInclusionList.isEmpty() ) {
                String[] inclusionList = Text.commaDelimited( tmpInclusionList );
                addToInclusionList(inclusionList);
            }
            _userInclusionList = tmpInclusionList;

        }  // if Inclusion List is set


        // Exclusion List
        if( securityMap.containsKey("security.exclusionList")
            || securityMap.containsKey("security.disableDefaultExclusionList") ) {

            // A missing exclusion key reuses the stored raw list, and a missing disable flag
            // reuses the stored flag. Either setting can therefore change alone while the list is
            // rebuilt from both.
            String tmpExclusionList = ( securityMap.containsKey("security.exclusionList") )
                ? securityMap.get("security.exclusionList")
                : _userExclusionList;

            boolean tmpDisableDefaultExclusionList = ( securityMap.containsKey("security.disableDefaultExclusionList") )
                ? Boolean.parseBoolean( securityMap.get("security.disableDefaultExclusionList") )
                : _disableDefaultExclusionList;

            _exclusionList = null;

            // Defaults are added first and user patterns after; the order does not change the
            // outcome, since any match rejects.
            if( ! tmpDisableDefaultExclusionList ) {
                addToExclusionList(defaultExclusionList);
            }

            if( tmpExclusionList!=null && !tmpExclusionList.isEmpty() ) {
                String[] exclusionList = Text.commaDelimited( tmpExclusionList );
                addToExclusionList(exclusionList);
            }
            _userExclusionList = tmpExclusionList;
            _disableDefaultExclusionList = tmpDisableDefaultExclusionList;

        }  // if Exclusion List is set

        updated = true;
      } // synchronized

      return updated;
    } // updateSecuritySettings()

    /**
     * Appends converted, lowercased patterns and creates the list when it is null; entries that
     * are blank after trimming are skipped. Both callers hold LOCK.
     */
    private static void addToExclusionList(final String[] exclusionList) {
        if( _exclusionList==null ) {
            _exclusionList = new ArrayList<String>();
        }
        String regExStr = null;
        for( String s : exclusionList ) {
            regExStr = convertToRegEx(s);
            if( regExStr!=null && ! regExStr.isEmpty() ) {
                _exclusionList.add( regExStr.toLowerCase() );
            }
        }
    }

    /**
     * Works like addToExclusionList, but for the inclusion list.
     */
    private static void addToInclusionList(final String[] inclusionList) {
        if( _inclusionList==null ) {
            _inclusionList = new ArrayList<String>();
        }
        String regExStr = null;
        for( String s : inclusionList ) {
            regExStr = convertToRegEx(s);
            if( regExStr!=null && ! regExStr.isEmpty() ) {
                _inclusionList.add( regExStr.toLowerCase() );
            }
        }
    }


    /**
     * Reads a setting, falling back to the default stored for that key in
     * AdminConstants.PROPERTY_DEFAULTVALUEMAP.
     */
    private static String get(final Configuration config, final String key) {
        return config.get( key, AdminConstants.PROPERTY_DEFAULTVALUEMAP.get(key) );
    }


    /**
     * Reads every security setting from a configuration and applies them through the full reset
     * below. parseInt throws if maxEntries is not numeric.
     */
    private static void init(final Configuration config) {

        String validationFunction   = get(config, "security.requestValidationFunction");
        String validationFunctionType = get(config, "security.validationFunctionType");
        String userInclusionList    = get(config, "security.inclusionList");
        String userExclusionList    = get(config, "security.exclusionList");
        boolean disableDefaultExclusionList = Boolean.parseBoolean( get(config, "security.disableDefaultExclusionList") );
        int maxEntries = Integer.parseInt(  get(config, "security.maxEntries") );

        init(validationFunction, userInclusionList, userExclusionList, disableDefaultExclusionList, maxEntries, validationFunctionType);
    }
    
	/**
	 * Replaces every setting at once. The lists and cache are discarded and then rebuilt in the
	 * numbered steps, all under LOCK, so the list checks never see a partial list. Here only a
	 * maxEntries of zero maps to 2000.
	 */
	private static void init(final String validationFunction, final String userInclusionList, final String userExclusionList, final boolean disableDefaultExclusionList, final int maxEntries, final String validationFunctionType) {

        synchronized( LOCK ) {
            _inclusionList = null;
            _exclusionList = null;
            // The cache is always dropped, so decisions from an earlier configuration are not
            // reused.
            LRU_NameExcludeMap = null;
            _requestValidationFunction  = validationFunction;
            _validationFunctionType  = validationFunctionType;
            _userInclusionList      = userInclusionList;
            _userExclusionList      = userExclusionList;
            _disableDefaultExclusionList = disableDefaultExclusionList;

            if (maxEntries == 0) {
                MAX_ENTRIES = DEFAULT_MAXENTRIES;
            }
            else {
                MAX_ENTRIES = maxEntries;
            }

            // 1) If default exclusions is enabled (default), set the exclusionList
            if( ! disableDefaultExclusionList ) {
                addToExclusionList(defaultExclusionList);
            }
            
            // 2) check user inclusionList
            if( userInclusionList!=null && !userInclusionList.isEmpty() ) {
                String[] inclusionList = Text.commaDelimited( userInclusionList );
                addToInclusionList(inclusionList);
            }

            // 3) check user exclusionList
            if( userExclusionList!=null && !userExclusionList.isEmpty() ) {
                String[] exclusionList = Text.commaDelimited( userExclusionList );
                addToExclusionList(exclusionList);
            }

            // 4) If requestValidationFunction has been set, create the hash map
            if( _requestValidationFunction!=null && ! _requestValidationFunction.isEmpty() ) {
                // The cache exists only while a validation function is set; otherwise it stays
                // null.
                LRU_NameExcludeMap = Collections.synchronizedMap( new LRUCache<String,Boolean>(MAX_ENTRIES) );
            }

        }
    }

    private ModApexContext _ctx = null;
    private int _errCode = 0;
    private String _procedureName = null;
    /**
     * Stored so updateSecuritySettings can rebuild the exclusion list when only the user list
     * changes.
     */
    private static boolean _disableDefaultExclusionList = false;
    /**
     * Lowercased regexes built by convertToRegEx; null means the check is off. Shared by all
     * requests and guarded by LOCK.
     */
    private static ArrayList<String> _exclusionList = null;
    private static ArrayList<String> _inclusionList = null;
    /**
     * Matches URL-encoded space, tab, form feed, carriage return, line feed and backslash, plus
     * literal whitespace, quote and parentheses. CASE_INSENSITIVE lets '%0a' match as well as
     * '%0A'.
     */
    private static final Pattern _patternSpecialChars = Pattern.compile( "(%20|%09|%0C|%0D|%0A|%5C|'|\\(|\\)|\\t|\\n|\\s|\\r|\\f)", Pattern.CASE_INSENSITIVE );
    /**
     * A function name, a named-bind expression or JavaScript source, depending on
     * _validationFunctionType and on whether it contains a colon.
     */
    private static String _requestValidationFunction = null;
    /**
     * The raw comma-delimited text as configured, kept so the list can be rebuilt when related
     * settings change.
     */
    private static String _userExclusionList = null;
    private static String _userInclusionList = null;
    private static String _validationFunctionType;
    private static final int DEFAULT_MAXENTRIES = 2000;
    /**
     * Built-in patterns in wildcard form. They go through convertToRegEx like user entries, so
     * 'owa.*' becomes 'owa\..*' and matches 'owa.anything'.
     */
    private static final String[] defaultExclusionList = {
                                                            "sys.*",
                                                            "dbms_*",
                                                            "utl_*",
                                                            "owa_*",
                                                            "owa.*",
                                                            "htp.*",
                                                            "htf.*",
                                                            "wpg_docload.*"
                                                         };
    /**
     * The code reported when the database message contains PLS-00201 for the validation call.
     */
    private static final int IDENTIFIER_MUST_BE_DECLARED = 201;
    /**
     * Guards the static lists and settings; the cache map is wrapped by
     * Collections.synchronizedMap for its own access.
     */
    private static Object LOCK = new Object();
    private static final Log LOG = Log.get(Security.class);
    /**
     * Maps a procedure name to its exclude flag for the positional validation call; null whenever
     * no validation function is set.
     */
    private static Map<String,Boolean> LRU_NameExcludeMap = null;
    /**
     * Cache capacity, and also the fallback size when updateSecuritySettings receives a function
     * without maxEntries.
     */
    private static int MAX_ENTRIES = DEFAULT_MAXENTRIES;
    /**
     * Rebuilds all settings on each configuration change; a removal is ignored and leaves the
     * current settings in place.
     */
    private static final ConfigurationEventListener ON_CONFIG_CHANGE = new ConfigurationEventListener() {
      @Override
      public void configurationChanged(final String name, final oracle.dbtools.common.config.Configuration newConf) {
        init(newConf);
      }

      @Override
      public void configurationRemoved(final String name) {}
     };
    /**
     * Names that may appear as ':NAME' in a bind-style validation expression. URL and PROCNAME are
     * computed; the rest come from request parameters.
     */
    private static final String[] VALIDATION_BINDS = {"URL","PROCNAME","P_FLOW_ID","P_FLOW_STEP_ID","P_INSTANCE","P_PAGE_SUBMISSION_ID","P_REQUEST"};
    /**
     * '%s' receives the function name. The first '?' passes the procedure name in, and the second
     * returns the five-character 'TRUE' or 'FALSE'.
     */
    private static final String VALIDATION_FUNCTION = "declare \n" +
    												  "  is_Valid varchar2(5);\n" +
    												  "begin \n" +
    												  "  if (%s(?)) then\n" +
    												  "  is_Valid := 'TRUE';\n" +
    												  "  else is_Valid := 'FALSE';\n" +
    												  "  end if;\n" +
    												  "  ? := is_Valid;\n" +
    												  "end;";
    /**
     * '%s' receives the whole boolean expression with its own named binds, and :RET returns the
     * result.
     */
    private static final String VALIDATION_FUNCTION_WITH_BINDS = "declare \n" +
                                                                 "  is_Valid varchar2(5);\n" +
                                                                 "begin \n" +
                                                                 "  if (%s) then\n" +
                                                                 "  is_Valid := 'TRUE';\n" +
                                                                 "  else is_Valid := 'FALSE';\n" +
                                                                 "  end if;\n" +
                                                                 "  :RET := is_Valid;\n" +
                                                                 "end;";

}
