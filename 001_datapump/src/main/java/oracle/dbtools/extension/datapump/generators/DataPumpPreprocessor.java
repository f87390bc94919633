/*
 * Validates and normalizes the Data Pump arguments held in a model before a job is generated.
 * check() runs the required, conflict and value checks in that order, and runs the database-backed
 * checkAccess step only when all three pass. It then always reshapes boolean and filter options.
 * Failures do not throw: each one logs a message and clears the model's valid flag, so later
 * checks still run and several problems can be reported in one pass. Raw option strings in the
 * argument object are replaced in place with lists, maps, cleaned names and resolved URIs. Every
 * database lookup is a one-column query run while the connection is locked.
 */
package oracle.dbtools.extension.datapump.generators;

import java.net.MalformedURLException;
import java.net.URL;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.db.LockManager;
import oracle.dbtools.extension.datapump.DataPumpQuery;
import oracle.dbtools.extension.datapump.DataPumpResources;
import oracle.dbtools.extension.datapump.commands.DataPumpOptions;
import oracle.dbtools.extension.datapump.common.DataPumpArguments;
import oracle.dbtools.extension.datapump.common.DataPumpGenOptions;
import oracle.dbtools.extension.datapump.common.DataPumpModel;
import oracle.dbtools.extension.datapump.common.DataPumpOption;
import oracle.dbtools.http.CloudStorageUrl;

/**
 * Works on one model per instance and keeps its argument object in a field. The public check
 * methods read and rewrite that field in place, so their call order matters.
 */
public class DataPumpPreprocessor {

    /**
     * Used to detect and strip a surrounding pair of double quotes from names, expressions and the
     * encryption password.
     */
    private static final String DQ = "\"";
    private static final String SQ = "'";
    
    private static final String NL = "\n";
    
    private DataPumpModel _model;
    private DataPumpArguments _args;
    
    /**
     * Set at the start of check() from the copycloud option. validateConflictingArguments reads
     * it, so calling that method before check() sees the default false.
     */
    private boolean _isCloudCopy;
            
    /**
     * Units accepted after the number in filesize, matched through
     * DataPumpOption.getEnumFromString.
     */
    protected static enum FILESIZE_VALUES {B, KB, MB, GB, TB};
    /**
     * Keywords accepted for version in place of a value made only of digits and dots.
     */
    protected static enum VERSION_VALUES {COMPATIBLE, LATEST};
        
    public DataPumpPreprocessor(DataPumpModel model) {
        _model = model;
        // Every later read and write of arguments goes through this reference to the object the
        // model returned.
        _args = _model.getArgs();
    }
  
    //
    // Base type checks methods
    //
    
    public boolean check() {
        // The matching process-end log call is in handleSupport.
        if( _model.isVerbose() || _model.isDebug() ) {
            _model.getToolLogger().logProcessStart(DataPumpResources.getString("DP_PREPROCESS"));
        }
        // Must be set before validateConflictingArguments runs, because that method relaxes the
        // dumpfile/dumpuri conflict for cloud copy.
        _isCloudCopy = _model.isArgTrue("copycloud");
        // The && chain stops at the first failing group. For example, a failure in
        // validateRequiredArguments skips checkArgumentValues, so no job name is generated, and
        // checkAccess does not run either.
        if ( validateRequiredArguments() && validateConflictingArguments() && checkArgumentValues() ) {
            checkAccess();
        }
        // Conversions run even when validation failed, so the argument object is always reshaped.
        // The result is just the shared valid flag, which any earlier step may have cleared.
        handleArgConversions();
        return _model.isValid();
    }

    public boolean validateRequiredArguments() {
        // Both checks run independently, so a run that lacks an operation and also excludes both
        // metadata and rows logs two errors.
        if( !_model.isExport() && !_model.isImport() ) {
            _model.isValid(false);
            _model.getToolLogger().logError(DataPumpResources.getString("DPPRE_OPERATION"));
        }
        // At least one of metadata or rows must be included. Turning both off leaves nothing to
        // move.
        if( !_model.isArgTrue("includemetadata") 
                && !_model.isArgTrue("includerows") ) {
            _model.getToolLogger().logError(DataPumpResources.format("DPPRE_INCLUDE_ERROR", "dumpfile", "dumpuri"));
            _model.isValid(false);            
        }
        return _model.isValid();
    }
    
    public boolean validateConflictingArguments() {
        // Only outside cloud copy are dumpfile and dumpuri mutually exclusive. With copycloud both
        // may be set, and checkAccess then resolves a directory as well as URIs.
        if( !_isCloudCopy ) {
            if( _args.getString("dumpfile") != null && _args.getString("dumpuri") != null ) {
                _model.getToolLogger().logError(DataPumpResources.format("DPPRE_OPTS_CONFLICT", "dumpfile", "dumpuri"));
                _model.isValid(false);
            }
        }
        // An export estimate is rejected when rows are excluded.
        if( _model.isExport() && _args.getString("estimate") != null ) {
            if( !_model.isArgTrue("includerows") ) {
                _model.getToolLogger().logError(DataPumpResources.getString("DPPRE_EST_ERROR"));
                _model.isValid(false);
            }    
        }
        String value = _args.getString("tableexists");
        // The SKIP comparison ignores case, so skip and Skip both need includemetadata to be true
        // on import.
        if(_model.isImport() && (value != null && value.equalsIgnoreCase(DataPumpOptions.TABLEEXISTS_VALUES.SKIP.toString()))) {
            if(!_model.isArgTrue("includemetadata") ) {
                _model.getToolLogger().logError(DataPumpResources.getString("DPPRE_INVALID_TABLE_EXIST"));
                _model.isValid(false);
            } 
        }
        return _model.isValid();
    }

    public boolean checkArgumentValues() {

        // filesize is required; a null value is reported as missing. A valid value such as 500MB
        // splits into "500" and "MB".
        String argVal = _args.getString("filesize");
        try {
            if( argVal!= null) {
            	//split alpha from numeric
            	String[] parts = argVal.split("(?<=\\d)(?=\\D)|(?<=\\D)(?=\\d)");
            	// For a wrong part count an error is logged and the run is marked invalid. A single
            	// part, such as a value with no unit, then fails at parts[1] with an index exception,
            	// which the generic catch below turns into an invalid result.
            	if( parts.length != 2) {
            		_model.getToolLogger().logError(DataPumpResources.format("DPPAR_INVALID_OPT_VALUE", new String[]{"filesize",argVal}));
            		_model.isValid(false);
            	}
            	// Only the numeric part is parsed here. MB500 splits into "MB" and "500", so
            	// parseInt("MB") throws and the NumberFormatException handler below reports it.
            	Integer.parseInt(parts[0]); // this will try and check the integer portion
                // check is there is an enum for the size value
            	DataPumpGenOptions.getOption("filesize");
                // A unit outside B, KB, MB, GB and TB gives null here. For 5.5GB the split yields
                // four parts, so the part-count error is logged and then "." also fails this
                // lookup.
                if( DataPumpOption.getEnumFromString(FILESIZE_VALUES.class, parts[1]) == null ) {
                    _model.getToolLogger().logError(DataPumpResources.format("DPPAR_INVALID_OPT_VALUE", new String[]{"filesize",argVal}));
                    _model.isValid(false);
                }
            } else {
               _model.getToolLogger().logError(DataPumpResources.format("DPPAR_MISSING_OPT_VALUE", new String[]{"filesize",argVal}));
               _model.isValid(false);
            }
        } catch( NumberFormatException e ) {
            // Reached when the leading part is not an int, for example letters first, or a number
            // past the int range such as 3000000000KB.
            _model.getToolLogger().logError(DataPumpResources.format("DPPAR_INVALID_OPT_VALUE", new String[]{"filesize",argVal}));
            _model.isValid(false);
        } catch( Exception e ) {
            // Catches anything else raised while checking filesize, such as the index exception
            // for a unit-less value, and appends its message to the log.
            _model.getToolLogger().logError(DataPumpResources.format("DPPAR_INVALID_OPT_VALUE", new String[]{"filesize",argVal}));
            _model.getToolLogger().log(NL + e.getLocalizedMessage());
            _model.isValid(false);
        }

        argVal = _args.getString("version");
        try {
            if( argVal!= null) {
                // A value made only of digits and dots, such as 19.0, passes without a keyword
                // lookup. Any other text must match COMPATIBLE or LATEST.
                if( (!argVal.matches("[0-9.]*")) && DataPumpOption.getEnumFromString(VERSION_VALUES.class, argVal) == null ) {
                    _model.getToolLogger().logError(DataPumpResources.format("DPPAR_INVALID_OPT_VALUE", new String[]{"version",argVal}));
                    _model.isValid(false);
                }
            } else {
               _model.getToolLogger().logError(DataPumpResources.format("DPPAR_MISSING_OPT_VALUE", new String[]{"version",argVal}));
               _model.isValid(false);
            }
        } catch( Exception e ) {
            _model.getToolLogger().logError(DataPumpResources.format("DPPAR_INVALID_OPT_VALUE", new String[]{"filesize",argVal}));
            _model.getToolLogger().log(NL + e.getLocalizedMessage());
            _model.isValid(false);
        }

        // A given job name is passed through generateJobName. An absent or empty one uses the
        // prefix ESQL_ for export or ISQL_ for import, and because that prefix ends in an
        // underscore the name is built by a database query.
        argVal = _args.getString("jobname");
        try {
            if( argVal!= null && !argVal.isEmpty()) {
                argVal = generateJobName(argVal); 
            } else {
                argVal = generateJobName(_model.isExport() ? "ESQL_" : "ISQL_");
            }
            // The stored name is later used by checkAccess as the base of the default dump file
            // name. A null result from generateJobName is stored as well.
            _args.put("jobname", argVal);
        } catch ( Exception e ) {
            // A SQLException from the job-name query lands here and invalidates the run.
            _model.getToolLogger().log(e.getLocalizedMessage());
            _model.getToolLogger().logError(DataPumpResources.format("DPPAR_INVALID_OPT_VALUE", new String[]{"jobname",argVal}));
            _model.isValid(false);
        }
        // check the 3 encryption args - encryption encryptionalgorithm  encryptionmode
        String en = _args.getString("encryption");
        String ena = _args.getString("encryptionalgorithm");
        String enm = _args.getString("encryptionmode");
        // Records whether the password option is present at all, not whether it carries a value. A
        // bare option with no value still counts as present and triggers the prompt further down.
        Boolean enp = _args.has("encryptionpassword");
      // look for ill values
        if ((en == null) && ((ena != null) || (enm != null)))
        {
        	//default to all if not set
        	_args.put("encryption", DataPumpOptions.ENCRYPTION_VALUES.ALL.toString());
        	// Giving an algorithm or mode without encryption switches encryption to ALL. The value
        	// is re-read so the checks below see ALL instead of null.
        	en = _args.getString("encryption");
        }
        // The branches form one else-if chain, so only the first matching combination is reported.
        // For example, encryption NONE together with a password is reported here, even if a mode
        // is also set.
        if ((en != null)&&(en.equalsIgnoreCase(DataPumpOptions.ENCRYPTION_VALUES.NONE.toString()))&&(enp == true)){
        	currentSettingsInvalid (new String[] {"encryption", "encryptionpassword"});
            _model.isValid(false);
        } else if ((enp == true)&& !_args.contains("encryption")) {
        	_args.put("encryption", DataPumpOptions.ENCRYPTION_VALUES.ALL.toString());
        } else if ((en != null)&&(en.equalsIgnoreCase(DataPumpOptions.ENCRYPTION_VALUES.NONE.toString()))) {
        	if (enm != null){
        		currentSettingsInvalid(new String[] {"encryptionmode", "encryption"});
                _model.isValid(false);
        	}
        } else if ((en != null)&&!(en.equalsIgnoreCase(DataPumpOptions.ENCRYPTION_VALUES.NONE.toString()))&&(enp == false)&&(enm == null || !enm.equalsIgnoreCase(DataPumpOptions.ENCRYPTIONMODE_VALUES.TRANSPARENT.toString()))) {
        	if (enm != null) {
        		currentSettingsInvalid(new String[] {"encryption", "encryptionmode","encryptionpassword"});
                _model.isValid(false);
        	}
        }  else if ((enm != null)&&(enm.equalsIgnoreCase(DataPumpOptions.ENCRYPTIONMODE_VALUES.TRANSPARENT.toString()))&&enp){
        	currentSettingsInvalid(new String[] {"encryptionmode", "encryptionpassword"});
            _model.isValid(false);
        } else if ((enm != null)&&(( enm.equalsIgnoreCase(DataPumpOptions.ENCRYPTIONMODE_VALUES.DUAL.toString())) || (enm.equalsIgnoreCase(DataPumpOptions.ENCRYPTIONMODE_VALUES.PASSWORD.toString())))&&(enp==false)) {
        	currentSettingsInvalid(new String[] {"encryptionmode", "encryptionpassword"});
            _model.isValid(false);
       } else if(( enp == false)&&(enm != null)&&((enm == null || !enm.equalsIgnoreCase(DataPumpOptions.ENCRYPTIONMODE_VALUES.TRANSPARENT.toString())&&ena  != null))) {
    	   currentSettingsInvalid (new String[] {"encryptionmode", "encryptionpassword","encryptionalgorithm"});
          _model.isValid(false);
        }
      
      
      // The prompt happens only while the run is still valid, so a bad encryption combination
      // reported above never asks for input.
      if (_model.isValid()&&_args.has("encryptionpassword") && _args.getString("encryptionpassword") == null){
    	  // password option given without a value, so prompt for it
          String thepassword = _model.getCtx().getPromptedFieldProvider().getPromptedField(_model.getCtx(), "encryptionpassword ", true);
          // A null or empty reply is rejected. The error prints a placeholder rather than a value.
          if (thepassword !=null && !thepassword.equals("")) 
             _args.put("encryptionpassword",thepassword);
          else 
          {
        	  _model.getToolLogger().logError(DataPumpResources.format("DPPAR_INVALID_OPT_VALUE", new String[]{"encryptionpassword",DataPumpResources.get("DPPRE_NULL")}));
              _model.isValid(false);
          }
      }
      
      argVal = _args.getString("encryptionpassword");
      // Strips one pair of surrounding double quotes, so a value of "abc" in quotes is stored as
      // abc. The length check leaves a lone quote character untouched.
      if( argVal != null && argVal.startsWith(DQ) && argVal.endsWith(DQ) && argVal.length() > 1 ) {
          argVal = argVal.substring(1,argVal.length()-1);
          _args.put("encryptionpassword", argVal);
      }

      // Informational only. Encryption is on with no mode and no password, the combination that
      // passed silently in the chain above.
      if ( _model.isValid() && enm == null && en!= null && ! en.equalsIgnoreCase(DataPumpOptions.ENCRYPTION_VALUES.NONE.toString()) &&enp!= null && enp == false){
    	      _model.getToolLogger().log(DataPumpResources.get("DPTDE"));
       }
        return _model.isValid();
    }

  
    //Logs the current values of the given encryption settings as an error
    public void currentSettingsInvalid (String settings[]) {
    	// Builds one line per setting name. The password's real value is never written: it shows
    	// as a value or null placeholder depending only on whether the option is present.
    	String buildUp = new String();
    	for (String setting: settings)  {
    		String val = null;
    		if (setting.equals("encryptionpassword")) {
    			if (_args.contains("encryptionpassword")){
    				buildUp = buildUp + DataPumpResources.format("DPPRE_NAME_VALUE", new String[]{setting, DataPumpResources.get("DPPRE_VALUE")}) + NL;
    			} else buildUp = buildUp + DataPumpResources.format("DPPRE_NAME_VALUE", new String[]{setting, DataPumpResources.get("DPPRE_NULL")}) + NL;
    		} else { 
    			// Other settings print their current string value, or the null placeholder when
    			// unset.
    			val = _args.getString(setting);
    			if( val ==  null) 
    				buildUp = buildUp + DataPumpResources.format("DPPRE_NAME_VALUE", new String[]{setting, DataPumpResources.get("DPPRE_NULL")}) + NL;
    			else buildUp = buildUp + DataPumpResources.format("DPPRE_NAME_VALUE", new String[]{setting, val}) + NL;
    		}
    	}
    	// All listed settings go out as a single error entry under one header, one name=value pair
    	// per line.
    	_model.getToolLogger().logError(DataPumpResources.get("DPPRE_OPTION_SETTINGS")+NL+buildUp);
    }
  
       
    /**
     * Order matters here. Schemas and remaps are resolved first. The dump file list is then built
     * before any URI handling, because handleUri derives object names from it, and the default
     * file name depends on the job name set in checkArgumentValues.
     */
    public boolean checkAccess()
    {
        // handle schemas
        handleSchemas();
        
        // handle remaps
        handleRemapSchema();
        handleRemapTablespace();
        
        // handles dump file naming
        ArrayList<String> defaultFiles = handleListArg("dumpfile", true);
        // Null means dumpfile was absent or empty; a job name of EXP1 then yields the single file
        // EXP1.DMP. A list whose split failed comes back empty rather than null, so it gets no
        // default.
        if( defaultFiles == null ) {
            defaultFiles = new ArrayList<String>();
            defaultFiles.add(_args.getString("jobname") + ".DMP");
            _args.put("dumpfile", defaultFiles);
        }
        // a dumpuri of false means no uri; a true one means a uri without a value
        String arg = _args.getString("dumpuri");
        if(arg != null && arg.equalsIgnoreCase("false")) {
            _args.remove("dumpuri");
        } else if (_model.isArgTrue("dumpuri")) {
            // The key is kept with no value, so the URI branch below is still chosen. handleUri
            // then builds URIs from the cloud storage settings instead of a user string.
            _args.put("dumpuri",null);
        }
        
        // Cloud copy needs the local dump directory, an OCI profile name and the target URIs all
        // at once.
        if( _model.isArgTrue("copycloud") ) {
            handleDirectory("dumpdirectory");
            handleProfile();
            handleUri(defaultFiles);
        } else {
            // Outside cloud copy, the presence of dumpuri decides between a database directory and
            // DBMS_CLOUD with a credential.
            if( !_args.contains("dumpuri") ) {
                // directory
                handleDirectory("dumpdirectory");
            } else {
                // dbms_cloud
                handleCredential("credential");
                handleUri(defaultFiles);
            }
        }
        // log file location
        handleDirectory("logdirectory");
        
        // The log directory is resolved on every path, falling back to the general directory
        // option like the dump directory does.
        return _model.isValid();
    }
    
    public boolean handleMultipleFiles()
    {
        // Reads dumpuri and dumpfile as plain strings. A missing dumpfile falls back to the job
        // name plus .DMP.
        String uri = (String)_args.get("dumpuri");
        String defaultFile = (String)_args.get("dumpfile");
        if (defaultFile == null) {
            defaultFile = _args.getString("jobname") + ".DMP";
        }
        // A comma list containing an empty entry, such as "a.dmp,,b.dmp", gives null here, with
        // the error already logged by utilSplit.
        String[] fileArray = utilSplit(defaultFile, ",");
        if( fileArray != null ) {
            if( !_args.contains("dumpuri") ) {
                // directory
                ArrayList<String> putBackFiles = new ArrayList<String>();
                for( String oneFile: fileArray ) {
                    putBackFiles.add(unquote(oneFile));
                }
                // Without a URI, each file name is unquoted and the whole list replaces the
                // original string.
                _args.put("dumpfile", putBackFiles);
                // The general directory option fills in dumpdirectory only when dumpdirectory is
                // unset, and it goes through cleanName first.
                if( _args.getString("dumpdirectory") == null && _args.getString("directory") != null ) {
                    _args.put("dumpdirectory", cleanName(_args.getString("directory")));
                }    
            } else {
                System.out.println("Not coded yet 'uri side'");
            }
        }
        return _model.isValid();
    }
    
    public boolean handleSupport()    {
        // A null service, including one caused by a failed query, leaves the arguments unchanged.
        String cloudService = getCloudService();
        if( cloudService != null ) {
            _model.setCloudService(cloudService);
            // DWCS gets a fixed trace setting, conversions of index-organized tables and
            // constraints, an exclusion filter for cluster, clustering, database link and index
            // type objects, merged partitions and no segment attributes.
            if( _model.isDWCS() ){
                _model.getArgs().put("trace", "167144-96");
                _model.getArgs().put("dwcscvtiots","TRUE");
                _model.getArgs().put("dwcscvtconstraints","TRUE");
                _model.getArgs().put("excludedwcs", "IN (CLUSTER, CLUSTERING, DB_LINK, INDEXTYPE)");
                _model.getArgs().put("partitionoptions","MERGE");
                _model.getArgs().put("segmentattributes","FALSE");
            }
            else if( _model.isOLTP() ) {
                // OLTP gets the same first four settings as DWCS but keeps the partition and
                // segment attribute defaults.
                _model.getArgs().put("trace", "167144-96");
                _model.getArgs().put("dwcscvtiots","TRUE");
                _model.getArgs().put("dwcscvtconstraints","TRUE");
                _model.getArgs().put("excludedwcs", "IN (CLUSTER, CLUSTERING, DB_LINK, INDEXTYPE)");
            }
        }
        if( _model.isVerbose() || _model.isDebug() ) {
            // Closes the process log opened in check() when verbose or debug output is on.
            _model.getToolLogger().logProcessEnd();
        }
        return _model.isValid();
    }    
        
    /**
     * An explicit value under dirKey wins over the general directory option. Both are cleaned, so
     * dump_dir becomes DUMP_DIR before the existence query. When neither is set, nothing is stored
     * and no error is raised.
     */
    private void handleDirectory(String dirKey) {
        String defaultDir = cleanName(_args.getString("directory")); 
        String dir = cleanName(_args.getString(dirKey)); 
        if( dir != null && ! dir.isEmpty()) {
            if( !existsDirectory(dir) ) {
                _model.isValid(false);
                _model.getToolLogger().log(DataPumpResources.format("DPPRE_DIR_ERROR", dir));
            }
            // The explicit directory is stored even when the query did not find it; only the valid
            // flag records the problem.
            _args.put(dirKey, dir);
        } else {
            if( defaultDir != null && ! defaultDir.isEmpty() ) {
                if( !existsDirectory(defaultDir) ) {
                    _model.isValid(false);
                    _model.getToolLogger().log(DataPumpResources.format("DPPRE_DIR_ERROR", defaultDir));
                } else {
                    // The fallback directory is copied under dirKey only when it exists.
                    _args.put(dirKey, defaultDir);
                }
            }
        }
    }
    
    private void handleCredential(String credKey) {
        
        // Always reads the credential option, whatever key it is stored back under. A given name
        // must exist in the database.
        String defaultCred = cleanName(_args.getString("credential")); 
        if( defaultCred != null && ! defaultCred.isEmpty()) {
            if( !existsCredential(defaultCred) ) {
                _model.getToolLogger().log(DataPumpResources.format("DPPRE_CRED_ERROR", defaultCred));
                _model.isValid(false);
            } else {
                _args.put(credKey, defaultCred);
            }
        } else {
            // fall back to the credential of the cloud storage settings
            String csCred = checkCredential();
            if( csCred != null && ! csCred.isEmpty() ) {
                _args.put(credKey, csCred);
            } else {
                _model.getToolLogger().log(DataPumpResources.getString("DPPRE_NO_CRED"));
                _model.isValid(false);
            }
        }
    }
        
    private void handleProfile() {
        @SuppressWarnings("unchecked")
        Map<String,Object> csProps = (Map<String, Object>)_model.getCtx().getProperty("cloud.storage");

        if( csProps != null ) {
            String profile = (String)csProps.get("oci.profile.name");
            if( profile == null || profile.isEmpty() ) {
                _model.isValid(false);
                _model.getToolLogger().log(DataPumpResources.getString("DPPRE_PROFILE_ERR")+NL);
            }
            // The profile name is stored even when it is empty, after the run has already been
            // marked invalid.
            _args.put("oci.profile.name",profile);
        } else {
            _model.isValid(false);
            _model.getToolLogger().log(DataPumpResources.getString("DPPRE_PROFILE_ERR")+NL);
        }
    }
        
    private void handleUri(ArrayList<String> defaultNames) {
        @SuppressWarnings("unchecked")
        Map<String,Object> csProps = (Map<String, Object>)_model.getCtx().getProperty("cloud.storage");
        CloudStorageUrl csUrl = null;
        ArrayList<String> fileUris = null;
        // handle the uri checks
        if( _args.getString("dumpuri") != null ) {
            // dumpuri entries are split on commas but not unquoted, unlike dump file names.
            fileUris = handleListArg("dumpuri");
        }
        String defaultName = null; 

        if( csProps != null ) {
            csUrl = (CloudStorageUrl)csProps.get("cloud_url");
        } 
        
        try {
            if( fileUris != null ) { 
                int i = 0;
                // One URI with several dump files is read as a bucket. For example, one URI and
                // files A.DMP and B.DMP give one object URI per file. Any other count pairs URIs
                // with files by position.
                if( fileUris.size() == 1 && defaultNames.size() > 1 ) {
                    // one bucket uri for several dump files
                    _args.put("dumpuri", handleUriBucketSpec(fileUris, defaultNames, csUrl));
                } else {
                    // else deal with it as if you have a url for each file
                    _args.put("dumpuri", handleUriMultiSpec(fileUris, defaultNames, csUrl));
                }
            } else { 
                // no uri given, so the cloud storage url is needed
                if( csUrl == null ) {
                    // Thrown locally so the missing-URL case shares the catch below, which
                    // invalidates the run and logs the message.
                    throw new MalformedURLException(DataPumpResources.format("DPPRE_URI_MISSING", "dumpuri"));
                }
                fileUris = new ArrayList<String>();
                _args.put("dumpuri", handleUriNoUriSpec(fileUris, defaultNames, csUrl));
            }
        } catch ( MalformedURLException e ) {
                _model.isValid(false);
                _model.getToolLogger().log(e.getMessage());
        }
    }

    // multiple names with a bucket
    private List<String> handleUriBucketSpec( List <String> fileUris, List<String> defaultNames, CloudStorageUrl csUrl)
    throws MalformedURLException    {
        
        // Only the first URI is used. Each dump file name is added below it as an object, so the
        // result has one entry per file name.
        CloudStorageUrl csFinalUrl = null;
        ArrayList<String> newFileUris = new ArrayList<String>();
        
        // use the first url (bucket)
        String fileUri = fileUris.get(0);
        // A full https URL must itself validate as a bucket. Anything else is qualified onto the
        // cloud storage URL, and an empty string leaves that URL as the bucket.
        if( fileUri.startsWith("https://") ) {
            // this is a fully formed url
            try {
                csFinalUrl = new CloudStorageUrl(fileUri);
                csFinalUrl.validateUrlAsBucket();
            } catch (MalformedURLException e) {
                throw new MalformedURLException(DataPumpResources.format("DPPRE_URI_ERROR", "dumpuri", fileUri));
            } 
        } else {
            if( csUrl != null ) {
                try {
                    csFinalUrl = new CloudStorageUrl(csUrl.getFinalUrl());
                    if( !fileUri.isEmpty()) {
                        csFinalUrl.qualifiedUrl(fileUri);
                    }
                } catch (MalformedURLException e) {
                    throw new MalformedURLException(DataPumpResources.format("DPPRE_URI_ERROR", "dumpuri", fileUri));
                }
            } else {
                // throw exception this uri is not valid 
                throw new MalformedURLException(DataPumpResources.format("DPPRE_URI_ERROR", "dumpuri", fileUri));
            }
        }
        int i = 0;
        // here csFinalUrl should be a valid url that points to a bucket
        for( String defaultName: defaultNames ) {
            // Object paths take the /o/ segment for native storage URLs and a bare slash for
            // Swift-style URLs.
            String objectName = (csFinalUrl.isSwiftUrl())
                    ? "/" + defaultName
                    : "/o/" + defaultName;
            csFinalUrl.qualifiedUrl(objectName);
            // Because i grows with each name, this indexed add appends in order.
            newFileUris.add(i,csFinalUrl.getFinalUrl().toString());
            i++;
        }
        return newFileUris;
    }
    
    // multiple names with multiple uris
    private List<String> handleUriMultiSpec(List <String> fileUris, List<String> defaultNames, CloudStorageUrl csUrl)
            throws MalformedURLException    {
                
                // URIs pair with dump file names by position. When there are more URIs than names,
                // the extra ones get an empty name; three URIs and two names leave the third with
                // an empty name.
                CloudStorageUrl csFinalUrl = null;
                String nameSpace = null;
                ArrayList<String> newFileUris = new ArrayList<String>();
                URL baseUrl = null;
                
                int i = 0;
                for( String fileUri: fileUris ) {
                    String defaultName = ( (i + 1) > defaultNames.size()) 
                            ? ""
                            : defaultNames.get(i);
                    // A full URL is first tried as an object URL and kept as given. If that fails,
                    // it is tried as a bucket and the paired file name is appended.
                    if( fileUri.startsWith("https://") ) {
                        // this is a fully formed url
                        csFinalUrl = null;
                        try {
                            csFinalUrl = new CloudStorageUrl(fileUri);
                            // test if uri is fully qualified
                            csFinalUrl.validateUrlAsObject();
                            newFileUris.add(i,csFinalUrl.getFinalUrl().toString()); 
                        } catch ( MalformedURLException e ) {
                            // try to validate it as a bucket
                            try {
                                // A null here means the constructor itself rejected the URL, so
                                // the original error is rethrown and turned into the URI error
                                // below.
                                if( csFinalUrl == null ) {
                                    throw e;
                                }
                                csFinalUrl.validateUrlAsBucket();
                                String objectName = (csFinalUrl.isSwiftUrl())
                                        ? "/" + defaultName
                                        : "/o/" + defaultName;
                                csFinalUrl.qualifiedUrl(objectName);
                                newFileUris.add(i,csFinalUrl.getFinalUrl().toString());                                
                            } catch (MalformedURLException e1)  {
                                // throw exception this uri is not valid 
                                throw new MalformedURLException(DataPumpResources.format("DPPRE_URI_ERROR", "dumpuri", fileUri));
                            }
                        }
                    } else {
                        if( csUrl != null ) {
                            try {
                                // The cloud storage base URL is read once and reused for every
                                // relative entry. Each relative entry must resolve to a full
                                // object URL, not a bucket.
                                if( baseUrl == null ) {
                                    baseUrl = csUrl.getFinalUrl();
                                }
                                csFinalUrl = new CloudStorageUrl(baseUrl);
                                if( !fileUri.isEmpty()) {
                                    csFinalUrl.qualifiedUrl(fileUri);
                                }
                                csFinalUrl.validateUrlAsObject();
                                newFileUris.add(i,csFinalUrl.getFinalUrl().toString());
                            } catch (MalformedURLException e) {
                                throw new MalformedURLException(DataPumpResources.format("DPPRE_URI_ERROR", "dumpuri", fileUri));
                            }
                        } else {
                            // throw exception this uri is not valid 
                            throw new MalformedURLException(DataPumpResources.format("DPPRE_URI_ERROR", "dumpuri", fileUri));
                        }
                    }
                    // The first resolved URI sets the expected namespace. Any later URI in another
                    // namespace aborts the whole list with one error.
                    if( nameSpace == null ) {
                        nameSpace = csFinalUrl.getNameSpace();
                    } 
                    if( !csFinalUrl.getNameSpace().equals(nameSpace) ) {
                        throw new MalformedURLException(DataPumpResources.getString("DPPRE_URI_NAMESPACE_ERR"));                           
                    }
                    i++;
                }
                return newFileUris;
            }


    // single uri no file/uri settings
    private List<String> handleUriNoUriSpec( List <String> fileUris, List<String> defaultNames, CloudStorageUrl csUrl)
            throws MalformedURLException    {
        
        // Uses only the cloud storage URL. If it already names an object, the result is that
        // single URI; otherwise it is read as a bucket with one object per dump file name.
        CloudStorageUrl csFinalUrl = null;
        URL baseUrl = null;
        ArrayList<String> newFileUris = new ArrayList<String>();
               
        String objectName;
        
        try {
            // first check if this is an object uri
            baseUrl = csUrl.getFinalUrl();
            csFinalUrl = new CloudStorageUrl(baseUrl);
            csFinalUrl.validateUrlAsObject();
            newFileUris.add(0,csFinalUrl.getFinalUrl().toString());
        } catch ( MalformedURLException e) {
            // treat it as a bucket and add one object per dump file name
            int i = 0;
            for( String defaultName: defaultNames ) {
                objectName = (csFinalUrl.isSwiftUrl())
                        ? "/" + defaultName
                         : "/o/" + defaultName; 
                try {
                    // Each object name is added to a new CloudStorageUrl built from the base URL,
                    // so names from earlier iterations do not pile up.
                    csFinalUrl = new CloudStorageUrl(baseUrl);
                    csFinalUrl.validateUrlAsBucket();
                    csFinalUrl.qualifiedUrl(objectName);
                    newFileUris.add(i,csFinalUrl.getFinalUrl().toString());
                    i++;
                } catch ( MalformedURLException e2 ) {
                    // A bucket failure names the URI it tried, base plus object path, in the error
                    // message.
                    throw new MalformedURLException(DataPumpResources.format("DPPRE_URI_ERROR", "dumpuri", csFinalUrl.getFinalUrl() + objectName));
                }
            }
        }
        return newFileUris;
    }    
    
    //
    // handleLists - handles list based arguments.
    //
 
    private ArrayList<String> handleListArg(String option) {
        // Defaults to keeping quotes, as used for dumpuri and the include/exclude lists.
        return handleListArg(option, false);
    }
    
    private ArrayList<String> handleListArg(String option, boolean isUnquote) {
        // An absent or empty option returns null and leaves the argument untouched. Otherwise the
        // string is replaced by the split list. For example, "A,B" becomes [A, B].
        String listArg = _args.getString(option);
        try {
            if( listArg != null && !listArg.isEmpty()) {
                ArrayList<String> list = new ArrayList<String>();
                String[] objects = utilSplit(listArg, ",");
                // When the split fails, for instance "A,,B", an empty list is still stored and
                // returned while utilSplit marks the run invalid.
                if( objects != null ) {
                    for( String object: objects ) {
                        list.add( (isUnquote) ? unquote(object) : object );
                    }
                }
                _args.put(option , list);
                return(list);
            } else {
                return(null);
            }
        }
        catch (Exception e)
        {
            // Any exception, such as a failed cast inside the argument object, is logged and
            // invalidates the run.
            _model.getToolLogger().logException(e);
            _model.isValid(false);
            return(null);
        }
    }

    private ArrayList<String> handleListSetArg(String option) {
        String listArg = _args.getString(option);
        try {
            if( listArg != null && !listArg.isEmpty()) {
                ArrayList<String> list = new ArrayList<String>();
                String[] sets = utilSplit(listArg, ";");
                if( sets != null ) {
                    for( String set: sets ) {
                        String[] objects = utilSplit(set, ",");
                        if( objects != null ) {
                            for( String object: objects ) {
                                list.add( object );
                            }
                        }
                    }
                }
                _args.put(option, list);
                return(list);
            } else {
                return(null);
            }
        }
        catch (Exception e)
        {
            _model.getToolLogger().logException(e);
            _model.isValid(false);
            return(null);
        }
    }
    
    private void handleFilterName()
    {
        // nameexpr holds object-type=expression pairs separated by semicolons. Splitting on the
        // first = keeps any later = inside the expression, so TABLE="IN ('EMP')" maps TABLE to IN
        // ('EMP').
        String nameArg = _args.getString("nameexpr");
        try {
            if( nameArg != null && !nameArg.isEmpty()) {
                
                String[] sets = utilSplit(nameArg, ";");
                Map<String,String> nameMap = new HashMap<String,String>();
                int count = 0;
                if( sets != null ) {
                    for( String typeName: sets ) {
                        String [] values = typeName.split("=",2);
                        // A malformed pair is logged and skipped, and the map keeps the remaining
                        // pairs.
                        if( values.length != 2 ) {
                            _model.getToolLogger().logError(DataPumpResources.format("DPPRE_INVALID_NAME_EXPR", nameArg));
                            _model.isValid(false);
                        } else {
                            nameMap.put(cleanObjectType(values[0]), unquote(values[1]));
                        }
                    }
                }
                // The string is replaced by a map keyed by cleaned object type.
                _args.put("nameexpr", nameMap);
            }
        }
        catch (Exception e)
        {
            _model.getToolLogger().logException(e);
            _model.isValid(false);
        }

        // namelist pairs each object type with a comma list of names. For example,
        // TABLE=emp,"Dept" maps TABLE to [EMP, Dept], because cleanName uppercases unquoted names
        // and keeps quoted ones as written.
        nameArg = _args.getString("namelist");
        try {
            if( nameArg != null && !nameArg.isEmpty()) {
                String[] sets = utilSplit(nameArg, ";");
                Map<String,List> nameMap = new HashMap<String,List>();
                if( sets != null ) {
                    int count = 0;
                    for( String typeName: sets ) {
                        String [] values = typeName.split("=",2);
                        if( values.length != 2 ) {
                            _model.getToolLogger().logError(DataPumpResources.format("DPPRE_INVALID_NAME_LIST", nameArg));
                            _model.isValid(false);
                        } else {
                            String [] names = utilSplit(values[1], ",");
                            ArrayList<String> list = new ArrayList<String>();
                            if( names != null ) {
                                for( String name: names ) {
                                    String cleanSource = cleanName(name);
                                    list.add(cleanSource);
                                }
                            }
                            nameMap.put(cleanObjectType(values[0]), list);
                        }
                    }
                }
                _args.put("namelist", nameMap);
            }
        }
        catch (Exception e)
        {
            _model.getToolLogger().logException(e);
            _model.isValid(false);
        }

    }

    private void handleRemapSchema() 
    {
        // Input like a=b,c=d becomes a map of A to B and C to D. Splitting on every = means a=b=c
        // has three parts and is rejected.
        String remapArg = _args.getString("remapschemas");
        try {
            if( remapArg != null && !remapArg.isEmpty()) {
                String[] mappings = utilSplit(remapArg, ",");
                Map<String,String> reMap = new HashMap<String,String>();
                if( mappings != null ) {
                    int count = 0;
                    for( String mapping: mappings ) {
                        String [] values = mapping.split("=");
                        if( values.length != 2 ) {
                            _model.getToolLogger().logError(DataPumpResources.format("DPPRE_INVALID_MAP_SCHEMA", remapArg));
                            _model.isValid(false);                                                       
                        } else {
                            String cleanSource = cleanName(values[0]);
                            String cleanTarget = cleanName(values[1]);
                            // Both names are checked by a database query. Failing names are still
                            // added to the map, with the run already invalid.
                            if( !assertName(cleanSource) ) {
                                _model.getToolLogger().logError(DataPumpResources.format("DPPRE_INVALID_SCHEMA_NAME", cleanSource));
                                _model.isValid(false);                                
                            }
                            if( !assertName(cleanTarget) ) {
                                _model.getToolLogger().logError(DataPumpResources.format("DPPRE_INVALID_SCHEMA_NAME", cleanTarget));
                                _model.isValid(false);                                
                            }
                            reMap.put(cleanSource, cleanTarget);
                        }
                    }
                }
                _args.put("remapschemas", reMap);
            }
        }
        catch (Exception e)
        {
            _model.getToolLogger().logException(e);
            _model.isValid(false);
        }
    }
    
    private void handleRemapTablespace() 
    {
        // Parsed like remapschemas. On import the target tablespace must also exist in the
        // database.
        String remapArg = _args.getString("remaptablespaces");
        try {
            if( remapArg != null && !remapArg.isEmpty()) {
                String[] mappings = utilSplit(remapArg, ",");
                Map<String,String> reMap = new HashMap<String,String>();
                if( mappings != null ) {
                    int count = 0;
                    for( String mapping: mappings ) {
                        String [] values = mapping.split("=");
                        if( values.length != 2 ) {
                            _model.getToolLogger().logError(DataPumpResources.format("DPPRE_INVALID_MAP_TABLESPACE", remapArg));
                            _model.isValid(false);                                                       
                        } else {
                            String cleanSource = cleanName(values[0]);
                            String cleanTarget = cleanName(values[1]);
                            if( !assertName(cleanSource) ) {
                                _model.getToolLogger().logError(DataPumpResources.format("DPPRE_INVALID_TABLESPACE_NAME", cleanSource));
                                _model.isValid(false);                                
                            }
                            if( !assertName(cleanTarget) ) {
                                _model.getToolLogger().logError(DataPumpResources.format("DPPRE_INVALID_TABLESPACE_NAME", cleanTarget));
                                _model.isValid(false);
                            } else {
                                // The existence query runs only for a target name that passed
                                // assertName.
                                if( _model.isImport() &&  !existsTablespace(cleanTarget)) {
                                    _model.getToolLogger().logError(DataPumpResources.format("DPPRE_INVALID_TABLESPACE", cleanTarget));
                                    _model.isValid(false);
                                }
                            }
                            reMap.put(cleanSource, cleanTarget);
                        }
                    }
                }
                _args.put("remaptablespaces", reMap);
            }
        }
        catch (Exception e)
        {
            _model.getToolLogger().logException(e);
            _model.isValid(false);
        }
    }
    
    private void handleSchemas() {
        
        @SuppressWarnings("unchecked")
        List<String> schemasArg = (List<String>) _args.get("schemas");
        ArrayList<String> schemasList = new ArrayList<String>();
        
        try {
            _args.put("jobmode","SCHEMA");
            if( schemasArg != null   && !schemasArg.isEmpty() ) { 
                String[] schemas = schemasArg.toArray(String[]::new);
                if( schemas != null ) {
                    for( String schema: schemas) {
                        String cleanName = cleanName(schema);
                        // On export each schema must exist in its cleaned form. Otherwise the raw,
                        // uncleaned name must pass assertName. The cleaned name is added either
                        // way.
                        if( _model.isExport() && !existsSchema(cleanName) ) {
                            _model.getToolLogger().logError(DataPumpResources.format("DPPRE_INVALID_SCHEMA",schema));
                            _model.isValid(false);
                        } else if ( !assertName(schema) ) {
                            _model.getToolLogger().logError(DataPumpResources.format("DPPRE_INVALID_SCHEMA_NAME",schema));
                            _model.isValid(false);
                        }
                        schemasList.add(cleanName);
                    }
                }
            } else {
                // No schemas on import makes the job FULL and leaves the schemas argument as it
                // was. On export the model's current schema becomes the single entry.
                if( !_model.isExport() ) {
                  _args.put("jobmode", "FULL");
                  return;  
                } else {
                    schemasList.add(_model.getSchema());  
                }
            }
            _args.put("schemas", schemasList);
        }
        catch (Exception e)
        {
            _model.getToolLogger().logException(e);
            _model.isValid(false);
        }
    }
    
    private void handleArgConversions() {
        // When columnencryption is true the key is removed; otherwise it is set to TRUE.
        if( _model.isArgTrue("columnencryption") ) {
            _args.remove("columnencryption");
        } else {
            _args.put("columnencryption","TRUE");
        }

        // A true flashbackscn is replaced by the expression text
        // dbms_flashback.get_system_change_number. Otherwise the key is removed.
        if( _model.isArgTrue("flashbackscn") ) {
                _args.put("flashbackscn","dbms_flashback.get_system_change_number"); 
        } else {
                _args.remove("flashbackscn");
        }

        // When tablecompression is true the key is removed; otherwise it is set to NONE.
        if( _model.isArgTrue("tablecompression") ) {
            _args.remove("tablecompression");
        } else {
            _args.put("tablecompression","NONE");
        }
        
        // drop boolean options according to their generated boolean setting
        Map<String,DataPumpOption> options = DataPumpGenOptions.getGenBooleanOptions();
        for( Map.Entry<String, DataPumpOption> entry : options.entrySet()  ) {
            DataPumpOption opt = entry.getValue();
            String key = entry.getKey();
            // For options marked "t", the key survives only when it is true. For all other options
            // it survives only when it is false. An option marked "t" and set to false is
            // therefore dropped.
            if( opt.getGenBoolean().equals("t")) {
                if( !_model.isArgTrue(key) ) {
                    _args.remove(key);
                }
            } else {
                if( _model.isArgTrue(key) ) {
                    _args.remove(key);
                }
            }
        }        
        
        // Expressions lose one pair of surrounding double quotes. The type lists are split and
        // then cleaned, and an absent list is stored as null.
        _args.put("excludeexpr", unquote(_args.getString("excludeexpr")));
        handleListArg("excludelist");
        _args.put("excludelist", cleanObjectTypeList("excludelist"));
        _args.put("includeexpr", unquote(_args.getString("includeexpr")));
        handleListArg("includelist");
        _args.put("includelist", cleanObjectTypeList("includelist"));

        // Runs last so the name filters are rebuilt after every other conversion.
        handleFilterName();
        
    }
    //
    // Misc Utils
    //
    
    private String cleanName(String name) {
        // A quoted name keeps its exact case without the quotes, so "Sales" in quotes stays Sales,
        // while sales becomes SALES. Null and empty input come back unchanged.
        if ( name != null && !name.isEmpty() ) {
            if( name.startsWith(DQ) && name.endsWith(DQ) ){
                return name.substring(1, name.length() - 1);
            } else { 
                return name.toUpperCase();
            }
        } else {
            return name;
        } 
    }
    
    private String cleanObjectType( String type  ) {
        if( type != null && !type.isEmpty() ) {
            // Leading and trailing double quotes, apostrophes and parentheses are removed one at a
            // time, trimming after each. For example, " ('table') " becomes TABLE.
            String cleanType = type.trim();
               while( !cleanType.isEmpty()
                      && ( cleanType.startsWith(DQ) 
                           || cleanType.startsWith(SQ) 
                           || cleanType.startsWith("(")) ) {
                   cleanType = cleanType.substring(1).trim();
               }
               while( !cleanType.isEmpty()
                      && ( cleanType.endsWith(DQ) 
                           || cleanType.endsWith(SQ) 
                           || cleanType.endsWith(")")) ) {
                   cleanType = cleanType.substring(0,cleanType.length()-1).trim();
               }
            return cleanType.toUpperCase();
        } else {
            return type;
        }
    }
    
    private List<String> cleanObjectTypeList(String arg ) {
       // Cleans each entry of an already split list. A missing or empty list returns null, which
       // then overwrites the argument.
       List<String> types = _args.getList(arg);
       if( types != null && !types.isEmpty() ) {
           List<String> cleanTypes = new ArrayList<String>();
           for( String type: types ) {
               cleanTypes.add(cleanObjectType(type));
           }
           return cleanTypes;
       } else {
           return null;
       }
    }
    
    private String unquote( String string ) {
        // Removes exactly one outer pair of double quotes, so an inner pair survives. A single
        // quote character is returned as is.
        if( string != null && !string.isEmpty() && string.startsWith(DQ) && string.endsWith(DQ) && string.length() > 1 ) {
            return string.substring(1,string.length()-1);
        } else {
            return string;
        }
    }
    //
    // DB based DBUtil utilities
    //
    
    private boolean existsCredential(String name) 
    {
        String value = null;
        try {
            // Queries are looked up by name for the current connection. A missing query gives
            // false without an error.
            String query = DataPumpQuery.getQuery("datapumpExistsCredential", _model.getConn());
            if( query != null ) {
                Map<String, Object> binds = new HashMap<String, Object>();
                binds.put("CREDENTIAL_NAME", name);
                value = (String)executeOneCol(query, binds);
            } 
        } catch( SQLException e ) {
            // SQL errors are logged and treated as not existing.
            _model.getToolLogger().logException(e);
        }
        // Only the exact string 1 counts as present.
        return( (value != null && value.equals("1")) ? true : false);
    }

    private boolean existsDirectory(String name) {
        String value = null;
        try {
            // Same pattern as the credential check, binding the directory name.
            String query = DataPumpQuery.getQuery("datapumpExistsDirectory", _model.getConn());
            if( query != null ) {
                Map<String, Object> binds = new HashMap<String, Object>();
                binds.put("DIRECTORY", name);
                value = (String)executeOneCol(query, binds);
            } 
        } catch( SQLException e ) {
            _model.getToolLogger().logException(e);
        }
        return( (value != null && value.equals("1")) ? true : false);            
    }

    private boolean existsSchema(String name) {
        String value = null;
        try {
            // Same pattern, binding the schema name for the export existence check.
            String query = DataPumpQuery.getQuery("datapumpExistsSchema", _model.getConn());
            if( query != null ) {
                Map<String, Object> binds = new HashMap<String, Object>();
                binds.put("SCHEMA", name);
                value = (String)executeOneCol(query, binds);
            } 
        } catch( SQLException e ) {
            _model.getToolLogger().logException(e);
        }
        return( (value != null && value.equals("1")) ? true : false);          
    }
    
    private boolean existsTablespace(String name) {
        String value = null;
        try {
            // Same pattern, binding the tablespace name for import remaps.
            String query = DataPumpQuery.getQuery("datapumpExistsTablespace", _model.getConn());
            if( query != null ) {
                Map<String, Object> binds = new HashMap<String, Object>();
                binds.put("TABLESPACE", name);
                value = (String)executeOneCol(query, binds);
            } 
        } catch( SQLException e ) {
            _model.getToolLogger().logException(e);
        }
        return( (value != null && value.equals("1")) ? true : false);          
    }

    private boolean assertName(String name ) {
        String value = null;
        try {
            // Any non-null result accepts the name. SQL errors are ignored and count as a rejected
            // name.
            String query = DataPumpQuery.getQuery("datapumpAssertName", _model.getConn());
            if( query != null ) {
                Map<String, Object> binds = new HashMap<String, Object>();
                binds.put("NAME", name);
                value = (String)executeOneCol(query, binds);
            } 
        } catch( SQLException e ) {}
        return( (value != null) ? true : false);                      
    }
    
    private String checkCredential() {
        @SuppressWarnings("unchecked")
        Map<String,Object> props = (Map<String, Object>)_model.getCtx().getProperty("cloud.storage");
        if( props != null ) {
            return( (String)props.get("dbms.cloud.credential"));
        } else {
            return( null );
        }
    }   
        
    private String generateJobName(String name ) throws SQLException {
        String value = null;
        // A cleaned name longer than one character that ends in a digit and does not start with
        // one is used as is; EXPORT1 stays EXPORT1. The query receives the raw, uncleaned name,
        // and a missing query returns null.
        String cleanName = cleanName(name);
        // a name ending in a digit and not starting with one is used as given
        if( cleanName != null
            && cleanName.length() > 1
            && Character.isDigit(cleanName.charAt(cleanName.length()-1))
            && !Character.isDigit(cleanName.charAt(0)) ) {
            value = cleanName;
        } else {
            String query = DataPumpQuery.getQuery("datapumpGenerateJobName", _model.getConn());
            if( query != null ) {
                Map<String, Object> binds = new HashMap<String, Object>();
                binds.put("NAME", name);
                value = (String)executeOneCol(query, binds);
            }
        }
        return value;
    }   
    
    private String getCloudService() {
        String cloudService = null;
        try {
            // Query failures are ignored, and a null result means no cloud-specific settings are
            // applied.
            String query = DataPumpQuery.getQuery("datapump_cloudService", _model.getConn());
            if( query != null ) {
                cloudService = (String)executeOneCol(query);
            } 
        } catch( SQLException e ) {}
        return(cloudService );
    }

    private Object executeOneCol(String query) throws SQLException {
        return executeOneCol(query, null);
    }
    
    private Object executeOneCol(String query, Map<String, Object> binds) throws SQLException {
        String rtn = null;
        // If the lock cannot be taken, the query is not run and null is returned. The unlock in
        // finally runs only after a successful lock.
        if(LockManager.lock(_model.getConn())) {
            try {
                DBUtil dbUtil = DBUtil.getInstance(_model.getConn());
                rtn = dbUtil.executeReturnOneCol(query, binds);
                // DBUtil records failures instead of throwing them, so the recorded exception is
                // rethrown to reach the callers' catch blocks.
                SQLException e = dbUtil.getLastException();
                if(e != null){
                    throw e;
                }
            }
            finally{      
                LockManager.unlock(_model.getConn());
            }
        }
        return rtn;
    }
    
    // OFTEN USED METHODS
    private String[] utilSplit( String baseString, String separator) {
        String[] retVal = null;
        // Copies with null replaced by empty strings are kept only for the error message.
        String nullBase = baseString;
        String nullSeparator = separator;
        if( baseString == null ) { nullBase = ""; } 
        if( separator == null ) { nullSeparator = ""; }
        if( baseString != null && separator != null ) {
            // The limit of -1 keeps trailing empty entries, so "A,B," gives three parts and is
            // rejected below. The separator is a regular expression, which is literal for the
            // comma and semicolon used here.
            retVal = baseString.split(separator,-1);
            boolean isNull = false;
            for( String val: retVal ) {
                if( val.isEmpty() ) {
                    isNull = true;
                }
            }
            if( retVal == null || retVal.length == 0 ) {
                isNull = true;
            }
            // Any empty entry rejects the whole split, not just that entry.
            if( isNull ) {
                retVal = null;
            }
        } else {
            retVal = null;
        }
        // Every null result, including null input, logs the invalid-list error and clears the
        // valid flag.
        if( retVal == null ) {
            _model.getToolLogger().logError(DataPumpResources.format("DPPRE_INVALID_LIST",nullBase, nullSeparator ));
            _model.isValid(false);
        }
        return retVal;
    }
}
