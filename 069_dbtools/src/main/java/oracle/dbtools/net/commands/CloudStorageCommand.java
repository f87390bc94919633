package oracle.dbtools.net.commands;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.dbtools.http.CloudStorageUrl;
import oracle.dbtools.oci.OCIProfiles;
import oracle.dbtools.raptor.newscriptrunner.CommandListener;
import oracle.dbtools.raptor.newscriptrunner.IHelp;
import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.commands.show.IShowCommand;
import oracle.dbtools.raptor.newscriptrunner.util.parser.Factory;
import oracle.dbtools.raptor.newscriptrunner.util.parser.Id;
import oracle.dbtools.raptor.newscriptrunner.util.parser.Type;
import oracle.dbtools.transfer.location.Location;

/*
 * This class implements the Cloud Storage SQLCL command.  It handles several methods
 * for copying files using either the OCI SDK or SQL
 */
public class CloudStorageCommand extends CommandListener implements IHelp, IShowCommand{
    // This command
    private static final String CLEAR = "clear";
    private static final String CS = "cs";
    private static final String CLOUDSTORAGE = "cloudstorage";
    private static final String CLOUD_STORAGE = "cloud_storage";
    private static final String DELETE = "delete";
    private static final String GET = "get";
    private static final String HELP = "help";
    private static final String LISTB = "listb";
    private static final String LISTBUCKETS = "listbuckets";
    private static final String LISTC = "listc";
    private static final String LISTCOMPARTMENTS = "listcompartments";
    private static final String LISTO = "listo";
    private static final String LISTOBJECTS = "listobjects";
    private static final String PEEK = "peek";
    private static final String PUT = "put";
    private static final String SHOW = "show";

    // Command options
    public static final String CREDENTIAL = "credential";
    public static final String PASSWORD = "password";
    public static final String CLOUD_STR = "cloud_str";
    public static final String CLOUD_URL = "cloud_url";
    public static final String DBDIR = "dbdir";
    public static final String DBDIRECTORY = "dbdirectory";
    public static final String URL = "url";
    public static final String URI = "uri";
    public static final String USER = "user";
    public static final String COMPARTMENT = "compartment";
    private static final String POS = "pos";
    private static final String POSITION = "position";
    private static final String SIZE = "size";

    // Punctuation
    private static final String DQUOTE = "\"";
    private static final String SQUOTE = "'";
    private static final String NL = "\n";
    private static final String SPACE = " ";
    
    // Transfer
    private Location _location;
    private Connection _conn;

    // Properties
    private Map<String,Object> _props = new HashMap<>();
    private String _sPos;
    private String _sSize;

    public CloudStorageCommand()
    {
        super();
    }

    @Override
    public String getCommand() {
        return "CLOUDSTORAGE";
    }

    private enum CloudStorageId implements Id {
        CLOUDSTORAGE
    }

    /** The command's names as HELP and the console know them: cloudstorage, cs, cloud_storage. */
    private static final Type TYPE = Factory.type(CloudStorageId.CLOUDSTORAGE).name(CLOUDSTORAGE).abbrevs(CS, CLOUD_STORAGE).build();

    @Override
    public Type getParserType() {
        return TYPE;
    }

    /**
     * Return helptext for this command.
     */
    @Override
    public String getHelp(){
        return CommandMessages.getString("CS_CMD_HELP");
    }


    /**
     * This is not a SQL*Plus command
     *
     * @return  false
     */
    @Override
    public boolean isSqlPlus(){
        return false;
    }

    /**
     * This is the main handler for the cloudstorage command.
     * 
     * The command line is read as an array of words and each option name is tested in a switch statement.
     * When an option is found, the option and its parameters are taken from the array and the
     * remaining words are handled in the next pass of the loop.
     * 
     * The parameters have various numbers available so all the checks for those have "ifs" and array access has "try"s so
     * errors are more easily spotted with exceptions.
     */
    @Override
    public boolean handleEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
        // The block labels only group the steps. The connection is kept in a field because
        // writeList and writePeek have no connection parameter.
        SETUP_BLOCK:
        {	// This is required so we can have a global connection available to other parts of the program
        	_conn = conn;

        	// Only handle commands starting with one of the command names
        	String cmdTrimmed = cmd.getLoweredTrimmedNoWhitespaceSQL();
        	// The test runs on the lowered text with all whitespace removed, so any input whose
        	// first characters are "cs", "cloudstorage" or "cloud_storage" is accepted. Returning
        	// false lets other commands handle the line.
        	if (!(cmdTrimmed.startsWith(CS) || cmdTrimmed.startsWith(CLOUDSTORAGE) || cmdTrimmed.startsWith(CLOUD_STORAGE) )) {
        		return false;
        	}

        	// When there is no string, we return help text
	        String[] parts=cmd.getSQLOrig().split(SPACE);
	        // "cs clear" drops the whole session map, so the credential, URL and transfer settings
	        // kept in it are all forgotten.
	        if (parts.length==2 && parts[1].equalsIgnoreCase(CLEAR)) {
	            ctx.write(CommandMessages.getString("CSCLEARED")+NL);
	            ctx.removeProperty("cloud.storage");
	            return true;
	        }	        
	        if(parts.length<2 || (parts.length==2 && parts[1].equalsIgnoreCase(HELP)))
	        {
	            ctx.write(getHelp());
	            return true;
	        }

	        // Get the properties from the session, creating them when missing
	        _props=(Map)ctx.getProperty("cloud.storage");
	        if (_props == null) {
	            _props=new HashMap<>();
	            ctx.putProperty("cloud.storage", _props);
	        } else {
	        	_props.remove("qualifier");
	        }
	        
	        // Reset the location
        	_location=null;
            _props.remove("qualifier");
        }

        TOP_BLOCK:
        {	// This is the beginning point of execution
        	// Remove the unwanted pre-first word in the command string
            int skip = 0;
            // This split is on any run of whitespace, unlike the single-space split above. With
            // skip at 0, nextBits(bits, 1) drops the command word. If nothing follows it, nextBits
            // returns null and the loop never runs.
            String[] bits =cmd.getSql().split("\\s+");
            bits = nextBits( bits, skip+1);
        	
        	// These objects are declared at this point for use more than once in the below switch statement
            CloudStorageUrl csUrl = null;
            String cred = "";
            String option = "";
	        // Each case consumes its option and arguments from the front of bits. Almost every
	        // case returns; only the default case continues, so the loop runs again just after a
	        // bare URL word.
	        while(bits != null && bits.length>0)	// Single loop to allow for nested options
	        {

		            // option keeps the case the user typed. The list cases use its fifth character
		            // as the list type.
		            option = bits[skip];
		            // OPTIONS_SWITCH: This is the location where all the options are parsed
		            // At the point of entry, the option is in bits, along with any additional bits
		            // At the exit, the option-specific stuff must be extracted and all the non-option stuff removed from bits
		            PARSE_OPTIONS:
		            {
		            	// set the variables to a known state;
		            	cred="";
		            	Location dirLocation=null;
		            	String qualifier=null;
		            	String targetDir=null;
		            	Path targetPath=null;
		            	String listType="";
		            	csUrl=null;
		            	_sPos=null;
		            	_sSize=null;
		            	
			            // Argument lookups such as bits[skip+2] are not all guarded by length
			            // checks. An out-of-range index ends up in the outer catch, which reports
			            // the option as badly formatted.
			            try{
				            // COMMAND_SWITCH: Decide what to do depending on the command
				            switch (bits[skip].toLowerCase()) {
	                        case "dbc":
	                        case "dbms_cloud":
	                            // The credential name is read from the session map, so "dbc" with
	                            // no argument reuses whatever credential was saved earlier.
	                            cred = (String)_props.get("dbms.cloud.credential");
	                            // Fewer than two words means only "dbc" itself was given. That
	                            // form is only allowed when a credential has already been saved.
	                            if (bits.length<skip+2) {
	                            	// allow "dbc" alone when a credential is already set
	                                if (cred==null) {
		                            	writeFormatMissing(ctx,bits[skip]);
	                                	return true;
	                                }
	                                bits = nextBits(bits, skip+1);
	                                // Select DBMS_CLOUD as the transfer method
	                                CSCommon.setTransferAndWarn(ctx,"transfer.dbms_cloud", false);
	                            } else {
		                            // The named credential must exist in the database through this
		                            // connection before it is saved to the session.
		                            cred = CSCommon.getCredential(bits[skip+1]);
		                            if (!CSCommon.existsCredential(ctx, conn, cred)) {
		                                ctx.write(CommandMessages.format("DBC_CRED_INVALID",cred)+"\n");
		                                return true;
		                            }
		                            // Save the credential
		                            CSCommon.setCredentialAndWarn(ctx,cred,false);
		                            bits = nextBits(bits, skip+2);
		                            // Done!
	                            }
	                            handleShow(ctx,null);
	                            return true;
	                        case DELETE:
	                            // cs delete [qualifier]
	                            qualifier = null;
	                            // The qualifier is optional. With none given, the location comes
	                            // only from the saved URL settings.
	                            if (bits.length>skip+1)	qualifier = bits[skip+1];

	                            // Verify location argument
	                            try {
		                            _location = CSCommon.getLocation(ctx,conn,qualifier);
		                            if (_location!=null)
		                            {
		                                _location.connect();
		                                _location.delete(null);
		                                try {
		                                	// If building the URL fails, csUrl stays null, and the
		                                	// message on the next line is written without the URL.
		                                	csUrl = CSCommon.getCloudStorageUrl(ctx, qualifier);
		                                } catch (Exception unused) {
		                                }
		                                ctx.write(CommandMessages.format("CS_DELETE_OBJ",String.valueOf(csUrl==null?"":csUrl.getFinalUrl()))+NL);
		                            }
	                            } catch (IOException se) {
	                                String msg = se.getLocalizedMessage();
	                                if (se.getCause() !=null && se.getCause().getLocalizedMessage() !=null){
	                                    msg = se.getCause().getLocalizedMessage();
	                                }
	                                ctx.write(CommandMessages.getString("CS_DELETE_ERR")+NL+msg+NL);
	                                return true;
	                            }
	                            catch(Exception e)
	                            {
	                                ctx.write(CommandMessages.getString("CS_DELETE_ERR")+NL+e.getLocalizedMessage()+NL);
	                            }
	                            finally
	                            {
	                                if (_location!=null) _location.disconnect();
	                            }
	                            return true;
	                        case GET:
	                            // cs get [qualifier] [dbdir directory]
	                            qualifier=null;
	                            dirLocation = null;
	                            targetDir = null;
	                            targetPath=null;
	                            
	                            // parse either 1 or 2 words before the directory
	                            if ( bits.length>skip+1 && (bits[skip+1].equalsIgnoreCase(DBDIR)||bits[skip+1].equalsIgnoreCase(DBDIRECTORY)))
	                    		{
	                            	// If there is only one argument
	                            	if (bits.length<skip+3)
	                                {   // There are no arguments
		                                throw new IOException(CommandMessages.getString("CS_DBDIR_ERR"));
	                                }
	                    			
	                    			// Work out the dir_name from the spec parameter
	                                dirLocation = CSCommon.getDbDirectoryLocation(conn);
	                                // targetDir is the word after the keyword. The object is
	                                // written under it as targetDir/objectName inside the database
	                                // directory.
	                                targetDir=bits[skip+2];
	                    		} else if ( bits.length>skip+2 && (bits[skip+2].equalsIgnoreCase(DBDIR)||bits[skip+2].equalsIgnoreCase(DBDIRECTORY))) {
	                    			// If there is only one argument
	                            	if (bits.length<skip+4)
	                                {   // There are no arguments
		                                throw new IOException(CommandMessages.getString("CS_DBDIR_ERR"));
	                                }
	                    			
	                    			// Work out the dir_name from the spec parameter
	                    			qualifier = bits[skip+1];
	                                dirLocation = CSCommon.getDbDirectoryLocation(conn);
	                                targetDir=bits[skip+3];	                                
	                    		} else if (bits.length>skip+1) {
	                    			qualifier=bits[skip+1];
	                    		} 

	                            // Verify location argument
	                            try {
		                            // try-with-resources closes the cloud location even when the
		                            // copy fails.
		                            try (Location csLocation = CSCommon.getLocation(ctx,conn,qualifier)) {
			                            if (csLocation!=null){
		                            		csUrl = CSCommon.getCloudStorageUrl(ctx, qualifier);
		                                	// The local file takes the object's name from the URL.
		                                	// It is resolved against the session's current
		                                	// directory and overwritten if it already exists.
		                                	String localFile = csUrl.getObject();                                	
		                                    csLocation.connect();
		                                    // A position and size of 0 are passed here, whereas
		                                    // peek passes real limits.
		                                    try (InputStream is = csLocation.asInputStream(null, 0L, 0L)) {
		                                    if (dirLocation==null) {
		                                    	localFile = ctx.prependCD(localFile);
			                                    targetPath = new File(localFile).toPath();
			                                    Files.copy(is, targetPath, StandardCopyOption.REPLACE_EXISTING);
		                                    } else {
			                                    dirLocation.copy(is, targetDir+'/'+localFile);
		                                    }
		                                    }
		                                	ctx.write(CommandMessages.format("CS_GET_OBJ",localFile,csUrl.getFinalUrl())+NL);
		                                }	else 
		                                    ctx.write(CommandMessages.getString("CS_GET_ERR")+NL);
			                            return true;
			                        }
	                            } catch (IOException se) {
	                                String msg = se.getLocalizedMessage();
	                                if (se.getCause() !=null && se.getCause().getLocalizedMessage() !=null){
	                                    msg = se.getCause().getLocalizedMessage();
	                                }
	                                ctx.write(CommandMessages.getString("CS_GET_ERR")+NL+msg+NL);
	                                return true;
	                        	}
	                            catch(Exception e)
	                            {
	                                ctx.write(CommandMessages.getString("CS_GET_ERR")+NL+e.getLocalizedMessage()+NL);
	                                if (e.getCause()!=null) {
	                                    ctx.write(CommandMessages.getString("CS_GET_ERR")+NL+e.getCause().getLocalizedMessage()+NL);
	                                }
	                            }
	                            return true;
	                        case "oci":
	                        	// The profile name is kept in the session context, not in the
	                        	// command's map. "oci" with no argument needs a profile to be set
	                        	// already, and then uses section "ROOT".
	                        	String profile = (String)ctx.getProperty("oci.profile.name");
	                            String section="ROOT";
	                            if (bits.length<skip+2){
		                            if (profile==null) {
		                            	writeFormatMissing(ctx,bits[skip]);
		                                return true;
	                            	}
	                            	bits = nextBits(bits,skip+1);
	                                // Select OCI as the transfer method
	                                CSCommon.setTransferAndWarn(ctx,"transfer.oci", false);
	                            } else {
		                            section=bits[skip+1];
		                            // Only section names listed by OCIProfiles are accepted.
		                            // Anything else is rejected before any session state changes.
		                            if (!validateProfile(ctx, section )){
		                                ctx.write(CommandMessages.getString("OCI_PROFILE_INVALID"));
		                                return true;
		                            }
		                        	bits = nextBits(bits,skip+2);	                            
	                            }
	                            CSCommon.setProfileAndWarn(ctx,section,false);	                            
	                            handleShow(ctx,null);
	                            return true;
	                        case HELP:
	                        	ctx.write(getHelp());
	                        	bits = nextBits(bits,skip+1);
	                            return true;
	                        case LISTB:
	                        case LISTBUCKETS:
	                            if (bits.length<skip+2)
	                            {
	                            	writeFormatMissing(ctx,bits[skip]);
	                                return true;
	                            }
	                            // A bucket listing needs a qualifier. It is passed to the location
	                            // through the map's "qualifier" entry.
	                            _props.put("qualifier",bits[skip+1]);
	                            // The fifth character of the typed word becomes the list type. For
	                            // example, "listb" gives "b".
	                            listType = option.substring(4, 5);
	                            writeList(ctx, listType);
	                        	bits = nextBits(bits,skip+2);
	                            return true;
	                        case LISTC:
	                        case LISTCOMPARTMENTS:
	                            if (bits.length>skip+1)
	                            {
	                            	_props.put("qualifier",bits[skip+1]);
	                            	bits = nextBits(bits,skip+1);
	                            }
	                            listType = option.substring(4, 5);
	                            writeList(ctx, listType);
	                        	bits = nextBits(bits,skip+1);
	                            return true;
	                        case LISTO:
	                        case LISTOBJECTS:
	                            if (bits.length>skip+1)
	                            {
	                            	try{
	                            		// A qualifier given here sets _location directly, so
	                            		// writeList uses it instead of looking up the session
	                            		// location.
	                            		_location=CSCommon.getLocation(ctx, conn, bits[skip+1]);
	                            	}	catch (Exception e){
	                                    String error=e.getLocalizedMessage();
	                                    ctx.write(NL +error + NL);
	                            		return true;
	                            	}
		                        	bits = nextBits(bits,skip+1);
	                            }
	                            listType = option.substring(4, 5);
	                        	bits = nextBits(bits,skip+1);
	                            writeList(ctx, listType);
	                            return true;
	                        case PEEK:
	                            // cs peek [qualifier] [pos n] [size n]
	                            if (bits.length>skip+1 && !(bits[skip+1].equalsIgnoreCase(POSITION) || bits[skip+1].equalsIgnoreCase(POS) || bits[skip+1].equalsIgnoreCase(SIZE)))
	                            {
	                            	// Assume there is a qualifier defining the resource before any parameters
	                                _props.put("qualifier",bits[skip+1]);
	                        		bits = nextBits(bits,skip+1);
		                        }
	        
	                            // The logic to identify the position and size parts
	                            if (bits.length>skip+4) {
	                            	if (bits[skip+1].equalsIgnoreCase(POSITION)||bits[skip+1].equalsIgnoreCase(POS)){
	                            		_sPos=bits[skip+2];
			                        	bits = nextBits(bits,skip+2);
		                            } else if (bits[skip+1].equalsIgnoreCase(SIZE)) {
	                            		_sSize=bits[skip+2];
			                        	bits = nextBits(bits,skip+2);
		                            }
	                            }
	                            if (bits.length>skip+2) {
		                            if (bits[skip+1].equalsIgnoreCase(SIZE)) {
	                            		_sSize=bits[skip+2];
			                        	bits = nextBits(bits,skip+2);
	                            	} else if (bits[skip+1].equalsIgnoreCase(POSITION)||bits[skip+1].equalsIgnoreCase(POS)){
	                            		_sPos=bits[skip+2];
			                        	bits = nextBits(bits,skip+2);
		                            }                            
	                            }
	        
	                        	// writePeek reads _sPos and _sSize from the fields set above. The
	                        	// qualifier is removed afterwards so the next command does not
	                        	// inherit it.
	                        	bits = nextBits(bits,skip+1);
	                            // Done!
	                        	writePeek(ctx);
	                            _props.remove("qualifier");
	                            return true;
	                        case PUT:
	                            // cs put <filename> [qualifier]
	                            String bodyFile = null;
	                            File srcFile=null;
	                            
	                            qualifier=null;
	                            dirLocation=null;
	                            Path dirPath=null;

                        		// parse either 1 or 2 words for the filename
		                        if ( bits.length>skip+1 && (bits[skip+1].equalsIgnoreCase(DBDIR)||bits[skip+1].equalsIgnoreCase(DBDIRECTORY)))
		                		{
		                        	// If there is only one argument
		                        	if (bits.length<skip+2)
		                            {   // There are no arguments
		                                throw new IOException(CommandMessages.getString("CS_DBDIR_ERR"));
		                            }
		                			
		                			if (bits.length>skip+3) {
		                    			qualifier=bits[skip+3];
		                			}
		                			
		                			// The file must include a directory
		                			if (bits[skip+2].contains("/"))
		                		      	dirLocation = CSCommon.getDbDirectoryLocation(conn);
		                			else 
		                				throw new IOException(CommandMessages.getString("CS_DBDIR_ERR"));
		                			bodyFile = bits[skip+2];
		                			dirPath = new File(bits[skip+2]).toPath();
		                		} else {
		                			if (bits.length<=skip+1) { 
				                		// User has not given any arguments
				                    	CSCommon.writeFormatMissing(ctx, bits[skip]);
		                    			return true;
		                    		}
		                			bodyFile=bits[skip+1];
		                		
				                    // If this is a relative path, make it absolute
				    				bodyFile = ctx.prependCD(bodyFile);
				                    srcFile=new File(bodyFile);	                    
				                    if (!srcFile.isFile()) throw new IOException(bodyFile+" is not a file");
				                    
				            		if (bits.length>skip+2) {
				            			qualifier=bits[skip+2];
		                			}
		                		}
		                
	                            // Check if the file is accessible
	                            try (InputStream is=new BufferedInputStream(dirLocation==null?new FileInputStream(srcFile):dirLocation.asInputStream(dirPath, -1L, -1L))) {
		                            // Is this is proper bucket/object argblock
		                            _location = CSCommon.getLocation(ctx, conn, qualifier);
		                            if (_location!=null)
		                            {
		                                _location.connect();
		                                _location.copy(is, null);
		                                try {
		                                	csUrl = CSCommon.getCloudStorageUrl(ctx, qualifier);
		                                } catch (Exception unused) {
		                                }
		                                ctx.write(CommandMessages.format("CS_PUT_OBJ",String.valueOf(csUrl==null?"":csUrl.getFinalUrl()),bodyFile)+NL);
	                            	}
                            	} catch (IOException se) {
	                                String msg = se.getLocalizedMessage();
	                                if (se.getCause() !=null && se.getCause().getLocalizedMessage() !=null){
	                                    msg = se.getCause().getLocalizedMessage();
	                                }
	                                ctx.write(CommandMessages.getString("CS_PUT_ERR")+NL+msg+NL);
	                                return true;
	                            }	                            
	                            catch(Exception e)
	                            {
	                                ctx.write(CommandMessages.getString("CS_PUT_ERR")+NL+e.getLocalizedMessage()+NL);
	                            }
	                            finally
	                            {
	                                if (_location!=null) _location.disconnect();
	                            }
	                            return true;
	                        case SHOW:
	                        	qualifier="";
	                            // cs show
	                            if (bits.length>skip+1 && (bits[skip+1].equals("qualifier")||bits[skip+1].equals("q")))
	                            {
	                                qualifier = bits[skip+2];
	                            	bits = nextBits(bits,skip+2);
	                            } else {
	                        		bits = nextBits(bits,skip+1);
	                            }
	                            handleShow(ctx, qualifier);
	                            return true;
	                        case URI:	// fall-through
	                        case URL:
	                            // bits always holds at least the option itself here, so this check
	                            // looks for a word after it and reports a missing value.
	                            if (bits.length<skip+2)
	                            {
	                            	writeFormatMissing(ctx,bits[skip]);
	                                return true;
	                            }
	                            try {
	                            	// The raw string is saved before parsing, so an unparsable URL
	                            	// is still stored in the session and shown by "cs show".
	                            	_props.put(CLOUD_STR, bits[skip+1]); 
	                            	CloudStorageUrl cloudUrl=new CloudStorageUrl(bits[skip+1]);
                                	_props.put(CLOUD_URL, cloudUrl);
	                            }
	                            catch(Exception e)
	                            {
	                                String error=e.getLocalizedMessage();
	                                ctx.write(NL + bits[skip+1] + error);
	                                return true;
	                            }
	                        	bits = nextBits(bits,skip+2);
	                            handleShow(ctx,null);
	                            return true;
	                        default:
	                    		// An unknown word is taken as the cloud storage URL, then the remaining words are parsed
	                            try {
	                            	_props.put(CLOUD_STR, bits[skip]); 
	                            	CloudStorageUrl cloudUrl=new CloudStorageUrl(bits[skip]);
                                	_props.put(CLOUD_URL, cloudUrl);
	                            }
	                            catch(Exception e)
	                            {
	                                String error=e.getLocalizedMessage();
	                                ctx.write(NL + error + NL);
	                                // A parse error leaves the switch with break and falls through
	                                // to return true, so the remaining words are ignored.
	                                break;
	                            }
	                        	bits = nextBits(bits,skip+1);
	                        	handleShow(ctx,null);
	                			skip=0;
	                			continue;
				            }
				            return true;
			            }	catch (Exception e) {
			            	String msg=e.getLocalizedMessage();
			            	ctx.write(NL+msg+NL);
			            	// bits can be null here once nextBits has consumed every word, and the
			            	// ternary only guards an empty array.
			            	writeFormatBad(ctx,(bits.length>0?bits[skip]:"")+NL);
			            	return true;
			            }
		            }
	        }
	        return true;
        }
    }

	/**
	 * Write the file list to the user
	 * @param ctx ScriptContext
	 * @param listType B=>Buckets, C=>Compartments, O=>objects
	 */
    private void writeList(ScriptRunnerContext ctx, String listType){
        // The list type is "b", "c" or "o" for buckets, compartments and objects. The qualifier
        // comes from the session map.
        try {
        	// If we did not get a location from nested location, get the parms from the session
        	if (_location==null) {
	        	// This two-argument lookup takes no qualifier, unlike the one in writePeek.
	        	_location=CSCommon.getLocation(ctx, _conn);
        	}
        	if (_location!=null)
        	{
                _location.connect();
                List<Map<?,?>> list =  _location.list(listType, (String)_props.get("qualifier"));
                if (list !=null)
                {
                    ctx.write(NL);
                    for (int i=0; i< list.size(); i++)
                    {
                        Map<?,?> entry = list.get(i);
                        String name = (String)entry.get("name");
                        // bytes is only shown when the entry has it, so compartment and bucket
                        // entries print a name alone.
                        String bytes = (String)entry.get("bytes");
                        ctx.write(name + (bytes ==null ?"" : SPACE + bytes) + NL);
                    }
                }
            }

        } catch (IOException se) {
            String msg = se.getLocalizedMessage();
            if (se.getCause() !=null && se.getCause().getLocalizedMessage() !=null){
                msg = se.getCause().getLocalizedMessage();
            }
            ctx.write(msg+NL);
        }
        catch(Exception e)
        {
        	ctx.write(NL+e.getLocalizedMessage()+NL);
        } finally {
        // Always close the active connection
          if (_location!=null)
          {
            _location.disconnect(); 
          }
        }
    }

    /**
     * Write the begin of an object to the screen
     * @param ctx ScriptContext
     */
    private void writePeek(ScriptRunnerContext ctx) {
		InputStream inputStream=null;
        try {
        	// If we did not get a location from nested location, get the parms from the session
        	if (_location==null) {
        		_location=CSCommon.getLocation(ctx, _conn, (String)_props.get("qualifier"));
        	}
        	if (_location!=null)
        	{
                _location.connect();
	            // The defaults read 2000 units from position 0. A non-numeric pos or size makes
	            // parseLong throw, which the general catch reports.
	            long pos=0;
	            long size=2000;
                if (_sPos!=null && !_sPos.isEmpty()) {
                	pos = Long.parseLong(_sPos);
                }
                if (_sSize!=null && !_sSize.isEmpty()) {
                	size = Long.parseLong(_sSize);
                }
                inputStream = _location.asInputStream(null, pos, size);                
                BufferedReader r = new BufferedReader(new InputStreamReader(inputStream));
                StringBuffer resultStringBuilder = new StringBuffer();
                // The reader takes one character per read, and the whole result is built in memory
                // before it is written out.
                char inputBytes[] = new char[1] ;
	            while (r.read(inputBytes) != -1)
	            {
	                resultStringBuilder.append(inputBytes);
	            }
	            ctx.write(NL);
	            ctx.write(resultStringBuilder.toString());
	            ctx.write(NL);
	        }

        } catch (IOException se) {
            String msg = se.getLocalizedMessage();
            if (se.getCause() !=null && se.getCause().getLocalizedMessage() !=null){
                msg = se.getCause().getLocalizedMessage();
            }
            ctx.write(CommandMessages.getString("CS_PEEK_ERR")+NL+msg+NL);
        }
        catch(Exception e)
        {
        	ctx.write(NL+e.getLocalizedMessage()+NL);
        } finally {
        	// Always close the active connection
          if (_location!=null)
          {
            _location.disconnect(); 
          }
          try {
        	  if (inputStream!=null) inputStream.close();
          }
          catch(Exception e)
          {
              String error=e.getLocalizedMessage();
              ctx.write(NL + error + NL);
          }
        }
		
	}

    /**
     * Write a warning message out when a parm is missing
     * 
     * @param ctx ScriptContext
     * @param option The option that was missing a value
     */
    private void writeFormatMissing(ScriptRunnerContext ctx, String option){
        ctx.write(CommandMessages.format("CSMISSINGVALUE",option)+NL);
    }

    /**
     * Write a warning message out when a parm is in a bad format
     * 
     * @param ctx ScriptContext
     * @param option The option in bad format
     */
    private void writeFormatBad(ScriptRunnerContext ctx, String option){
        ctx.write(CommandMessages.format("CSFORMATBAD",option)+NL);
    }

    /**
     * Remove paired single or double quotes from strings
     * 
     * @param word String to be tested
     * @return Original word or word with the quotes removed
     */
    private String unQuote(String word) {
    	// Only a matching pair is stripped. For example, "'abc'" becomes abc, while "'abc\"" is
    	// returned unchanged.
    	if (word.startsWith(SQUOTE) && word.endsWith(SQUOTE)) {
    		return word.substring(1, word.length()-1);
    	} else if (word.startsWith(DQUOTE) && word.endsWith(DQUOTE)) {
    		return word.substring(1, word.length()-1);
    	} 
    	return word;
    }
    
    /**
     * Copy the bits arrays after the next string word
     * @param bits The array of parsed words
     * @param skip The position after the next string word
     * @return The next bits array or null if no more to copy
     */
    private String[] nextBits(String[] bits, int skip) {
        if (bits.length > skip)	{
        	String[] rtn = new String[bits.length-skip];
            for(int j = 0; rtn.length > j; j++){
                rtn[j] =  bits[j+skip];                    	
            }
            return rtn;
        } 
        return null;
    }
    
    /**
     * Check if a word is a known option
     * 
     * @param test String to be tested for option
     * @return  true is a known option
     */
    private boolean isAnyOption(String test) {
    	// Option names are matched exactly and case-sensitively. A null test throws inside the
    	// switch and gives false.
    	try {
	    	switch (test) {
	    	case "dbcc":
	    	case "dbccred":
	    	case "dbc_cred":
	    	case "oci":
	    	case "swift":
	    	case "cloud_url":	
	    		return true;
	    	}
    	}
    	catch(Exception e)
    	{
    		return false;
    	}
    	return false;
    }
    
    /**
     * Validate if a profile is in the list of valid profiles
     * @param ctx ScriptContext
     * @param section A section name to validate
     * @return true if the profile is valid
     */
    private boolean validateProfile(ScriptRunnerContext ctx, String section ){
        // Profiles are read fresh on each call. A read failure is written out and counts as
        // invalid.
        OCIProfiles profiles = new OCIProfiles();
        try {
            List<String> sections = profiles.getProfiles();
            return sections.contains(section);
           }
           catch(Exception ex){
            ctx.write(CommandMessages.getString("CSPROFILE_ERROR") + ex.getLocalizedMessage());
        }
        return false;
        
    }

    @Override
    public void beginEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
    }

    @Override
    public void endEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
    }

    @Override
	public boolean handleShow(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
    	// This handles "show cs" and its aliases using the same whitespace-free lowered text as
    	// handleEvent.
    	String cmdTrimmed = cmd.getLoweredTrimmedNoWhitespaceSQL();
    	if (!(cmdTrimmed.startsWith("show"+CS) || cmdTrimmed.startsWith("show"+CLOUDSTORAGE) || cmdTrimmed.startsWith("show"+CLOUD_STORAGE) )) {
    		return false;
    	}
        handleShow(ctx, null);
		return true;
	}

	/**
	 * If the session has no map yet, a new empty map is used for display only and is not stored in
	 * the session. The given qualifier, even null, replaces any stored one.
	 */
	public void handleShow(ScriptRunnerContext ctx, String qualifier) {
            // Get the properties from the session
        _props=(Map)ctx.getProperty("cloud.storage");           
        if (_props == null) {
            _props=new HashMap<>();
        } else {
        	_props.remove("qualifier");
        }
        _props.put("qualifier",qualifier);
    	showParms(ctx, _props);
	}

	/**
     * Display all the user defined options
     * 
     * @param ctx ScriptContext
     * @param _props Session properties and parms
     */
    public static void showParms(ScriptRunnerContext ctx,  Map<String, Object> _props){
        String cred, profile, transfer;
        String show = "";
        // The transfer method, credential and URL are read from the map. The OCI profile is read
        // from the session context instead.
        transfer = (String)_props.get("transfer");
        show="";
        cred = (String)_props.get("dbms.cloud.credential");
        if (cred!=null && !cred.isEmpty()) {
        	show+=CommandMessages.getString("CSCREDENTIAL")+SPACE+cred+NL;
        } else {
        	show+=CommandMessages.getString("CSMISSING_CREDENTIAL")+NL;
        }
    	
    	// The profile name is kept in the session
        profile = (String)ctx.getProperty("oci.profile.name");
        if (profile!=null && !profile.isEmpty()) {
        	show+=CommandMessages.getString("CSPROFILE")+SPACE+profile+NL;
        } else {
        	show+=CommandMessages.getString("CSMISSING_PROFILE")+NL;
        }
        show+=CommandMessages.getString("DBC_TRANSFER_METHOD");
        if (transfer==null) {
        	show+=SPACE+CommandMessages.getString("DBC_TRANSFER_MISSING")+NL;
        } else {
			try {
			   switch (transfer) {
			   case "transfer.dbms_cloud":
				   show+=" dbms_cloud"+NL;
				   break;
			   case "transfer.oci":
				   show+=" oci"+NL;
				   break;
			   default:
			       show+=SPACE+CommandMessages.getString("DBC_TRANSFER_MISSING")+NL;
			   }
			} catch (Exception unused) {
			}
        }
        String cloudStr = (String)_props.get(CLOUD_STR);
        if (cloudStr!=null && !cloudStr.isEmpty()) {
        	show+=CommandMessages.getString("CSURL_SPEC")+SPACE+cloudStr+NL;
        } else {
        	show+=CommandMessages.getString("CSMISSING_URL")+NL;
        }
        CloudStorageUrl csUrl = (CloudStorageUrl)_props.get(CLOUD_URL);
        String qualifier = (String)_props.get("qualifier");

        try {
            // With a qualifier but no saved URL, the qualifier is only parsed as a URL. An error
            // from that parse is shown, but no OCI URL is printed.
            if (qualifier!=null && !qualifier.isEmpty()){
            	show+="QUALIFIER: "+qualifier+NL;
            	if (csUrl==null) {
                	csUrl=new CloudStorageUrl(qualifier);
            	} else {
            		// With a saved URL, the qualifier is applied to it and the OCI form of the
            		// result is printed.
            		csUrl.qualifiedUrl(qualifier);
                    URL cloudUrl=csUrl.getFinalUrlAsOCI();
            		show+=CommandMessages.getString("CSOCIURL")+SPACE+(cloudUrl==null?"":cloudUrl.toString())+NL;
            	}
            }
        }
        catch(Exception e)
        {
            String error = e.getLocalizedMessage();
            show+=NL+CommandMessages.getString("CSOCIURL")+SPACE+error;
        }

        ctx.write(show);
        ctx.write("");

        return;
    }


    @Override
    public String[] getShowAliases() {
        // These aliases let "show cs", "show cloudstorage" and "show cloud_storage" reach
        // handleShow.
        return new String[]{CS,CLOUDSTORAGE,CLOUD_STORAGE};
    }

    @Override
    public boolean needsDatabase() {
        // Returning false lets the command run without a database connection. Only dbc checks and
        // dbdir transfers use the connection.
        return false;
    }

    @Override
    public boolean inShowAll() {
        return true;
    }
}
