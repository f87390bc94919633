/*
 * Implements the OCI command of the script runner: handleEvent splits the statement into words and
 * dispatches by subcommand and word count to handlers that select a profile, set or list regions,
 * list compartments, clear the session, or send a signed REST request. The chosen profile and
 * region live as properties on the ScriptRunnerContext, so later OCI commands in the same context
 * see what earlier ones stored. Object get, put and delete reuse the cloud URL kept in the
 * "cloud.storage" property map, while raw requests take host, method and target straight from the
 * command words. Responses with a JSON content type are printed, and other non-empty bodies are
 * written to a file.
 */
package oracle.dbtools.net.commands;

import com.fasterxml.jackson.jr.ob.JSON;
import com.fasterxml.jackson.jr.stree.JacksonJrsTreeCodec;
import com.fasterxml.jackson.jr.stree.JrsArray;
import com.fasterxml.jackson.jr.stree.JrsValue;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.security.GeneralSecurityException;
import java.sql.Connection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;

import oracle.dbtools.common.utils.FileUtils;
import oracle.dbtools.core.oci.OCIIdentityClient;
import oracle.dbtools.core.oci.OCIProfile;
import oracle.dbtools.core.oci.OCIProfiles;
import oracle.dbtools.http.CloudStorageUrl;
import oracle.dbtools.oci.OCIRESTClient;
import oracle.dbtools.oci.OCIRequest;
import oracle.dbtools.raptor.newscriptrunner.CommandListener;
import oracle.dbtools.raptor.newscriptrunner.IHelp;
import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptExecutor;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;

import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.HttpEntity;
import org.apache.http.ParseException;
import org.apache.http.util.EntityUtils;

/**
 * Listener registered under the word returned by getCommand; all work happens in handleEvent, and
 * beginEvent and endEvent do nothing.
 */
public class OCICommand extends CommandListener implements IHelp {
	   
    /**
     * Lowercase form is matched against the statement; the uppercase form is what getCommand
     * reports.
     */
    private final static String OCI_CMD = "oci";
    private final static String OCI_CMDU = "OCI";
    /**
     * Context property keys shared with other code that reads the selected profile, region and
     * config file path.
     */
    private final static String OCI_PROFILE_NAME = "oci.profile.name";
    private final static String OCI_REGION_NAME = "oci.region.name";
    private final static String OCI_SQLCL_CONFIG_FILE = "OCI_SQLCL_CONFIG_FILE";
    private final static String DELETE = "delete";
    private final static String GET = "get";
    private final static String PUT = "put";
    private final static String CLEAR = "clear";
    private final static String NL = "\n";
    
    /**
     * Static, so it is shared by every instance; once a profile argument containing "r1" sets it,
     * callOCIEndpoint keeps using the fixed identity host, and nothing in this class sets it back
     * to false.
     */
    private static boolean use_r1_host = false;

    @Override
    public String getCommand() {
        return OCI_CMDU;
    }
    
    @Override
    public String getHelp() {
        return CommandMessages.getString("OCI_CMD_HELP");
    }
    
    /**
     * Selects a profile by name, optionally after switching to another config file given as the
     * fourth word. With a file, the old profile and region are dropped and profiles is rebuilt so
     * the lookup below searches the new file rather than the list passed in.
     */
    private void handleSetProfile(ScriptRunnerContext ctx, String subcmdArgument, OCIProfiles profiles, String configFile,
			String newProfileName) {
		// A substring test on the whole argument, so any profile name that merely contains "r1"
		// also turns the flag on.
		if (subcmdArgument.contains("r1")) {
                     use_r1_host = true;
		}
                if(!configFile.isEmpty()){
                    ctx.removeProperty(OCI_PROFILE_NAME);
                    ctx.removeProperty(OCI_REGION_NAME);
                    ctx.putProperty(OCI_SQLCL_CONFIG_FILE, configFile);
                    // Published before build() runs, because the builder takes no path argument of
                    // its own.
                    System.setProperty(OCI_SQLCL_CONFIG_FILE, configFile);
                    try {
                    final OCIProfiles.Builder builder = OCIProfiles.builder();
                    profiles = builder.build();
                    } catch (IOException e) {
                        ctx.writeln(e.getLocalizedMessage());
                        // At this point the previous profile and region are already removed, so a
                        // failed load leaves the session with no profile selected.
                        return;              
                    }
                }
                try {
                    if (profiles.listProfiles().contains(newProfileName)) {
                        
                        // Region is cleared first so set_region_home below replaces it with the
                        // new profile's home region instead of keeping the old one.
                        ctx.removeProperty(OCI_REGION_NAME);
                        ctx.putProperty(OCI_PROFILE_NAME, newProfileName);
                        OCIProfile profile = profiles.getProfile(newProfileName);
                        @SuppressWarnings("unchecked")
                        Map<String, Object> csProps = (Map<String, Object>) ctx.getProperty("cloud.storage");
                        // Creates an empty map when none exists, so cloud storage code run later
                        // always finds one under this key.
                        if (csProps == null) {
                            csProps = new HashMap<>();
                            ctx.putProperty("cloud.storage", csProps);
                        }
                        set_region_home(profile, ctx);
                        CSCommon.setProfileAndWarn(ctx, newProfileName, true);
                    } else {
                        ctx.write(CommandMessages.getString("OCI_PROFILE_INVALID"));
                    }
                } catch (IllegalArgumentException e) { 
                    ctx.write(CommandMessages.getString("OCI_PEMFILE_INVALID"));
                }
	}

	/**
	 * Prints every profile in the loaded config, starring the current one. With current profile
	 * DEFAULT and profiles DEFAULT and DEV, the output lines are "\t*DEFAULT" and "\t DEV".
	 */
	private static void handleListProfiles(ScriptRunnerContext ctx, OCIProfiles profiles, String profileName) {
		try {
			ctx.write(CommandMessages.getString("OCI_PROFILES"));
			// With no profile selected, current stays empty and each line gets a space as its
			// mark; the initial mark value is always overwritten inside the loop.
			String current = ""; 
			String mark = "";   
			if (profileName != null) {
			    current = profileName;
			    mark = " ";  
			}
			
		    for (String name : profiles.listProfiles()) {
		        if (name.equals(current)) {
		            mark = "*";
		        } else {
		            mark = " ";
		        }
		        ctx.write("\t" + mark + name + NL);
		    }
		} catch (Exception e) {
		    ctx.write(e.getMessage() + NL);
		}
	}

	/**
	 * Four cases: no profile prints a warning; no argument and no region sets the profile's home
	 * region; an argument either lists regions or sets one; no argument with a region already set
	 * prints that region.
	 */
	private void handleRegion(ScriptRunnerContext ctx, String subcmdArgument, String profileName, OCIProfile profile) {
		if (profileName == null) {
            ctx.write(CommandMessages.getString("OCI_PROFILE_NOT_SET"));
        } else if ((subcmdArgument.isEmpty()) && (ctx.getProperty(OCI_REGION_NAME) == null)) {
            set_region_home(profile, ctx);
        } else if(!subcmdArgument.isEmpty()) {
            try {
                String region = subcmdArgument;
                OCIIdentityClient client = OCIIdentityClient.builder(profile).build();
                // "list" is matched case-insensitively and prints each subscribed region, tagging
                // the home region.
                if (region.equalsIgnoreCase("list")) {
                    client.listRegions().forEach(p -> {
                        ctx.write(p.getRegionName());
                        if (p.isHomeRegion()) {
                            ctx.write("\t(HOME REGION)");
                        }
                        ctx.write(NL);
                    });
                } else if (client.listRegions().stream().anyMatch(p -> Objects.equals(region, p.getRegionName()))) {
                    ctx.putProperty(OCI_REGION_NAME, region);
                    ctx.write(CommandMessages.format("OCI_REGION_SET", region));
                } else {
                    ctx.write(CommandMessages.format("OCID_REGION_SUBSCRIBED", subcmdArgument));
                }
            } catch (IOException | RuntimeException e) {
                ctx.writeln(e.getLocalizedMessage());
            }
        } else {
            ctx.write(CommandMessages.format("OCI_REGION_SET", ctx.getProperty(OCI_REGION_NAME)));
        }
	}

	/**
	 * Needs a profile; when no region is set it only sets the home region and lists nothing, so
	 * the command has to be run again. Listing happens only for exactly three words ending in
	 * "list"; other forms print nothing.
	 */
	private void handleCompartments(ScriptRunnerContext ctx, int cmdLength, String regionName, OCIProfile profile, String arg) {
		if (profile == null) {
            ctx.write(CommandMessages.getString("OCI_PROFILE_NOT_SET"));
        } else if (regionName == null) {
            set_region_home(profile, ctx);
        } else if (cmdLength == 3 && arg.equalsIgnoreCase("list") ) {
            OCIIdentityClient client = OCIIdentityClient.builder(profile).build();
            try {
                client.listCompartments().forEach(ctx::writeln);
            } catch (IOException | RuntimeException e) {
                ctx.writeln(e.getLocalizedMessage());
            }
        }
		
	}

	/**
	 * Messages are written before the state is removed; besides the profile and region, the
	 * database connection is dropped and the profile key is removed from the cloud storage map.
	 */
	private void handleClear(ScriptRunnerContext ctx) {
		ctx.write(CommandMessages.getString("OCI_PROFILE_CLEARED") + NL);
	    ctx.write(CommandMessages.getString("OCI_REGION_CLEARED"));
	    ctx.removeProperty(OCI_PROFILE_NAME);
	    ctx.removeProperty(OCI_REGION_NAME);
	    OCIConnClear(ctx);
	    ctx.write(CommandMessages.getString("OCI_CONNECTION_CLEARED"));
	    @SuppressWarnings("unchecked")
	    Map<String, Object> csProps = (Map<String, Object>) ctx.getProperty("cloud.storage");
	    if (csProps != null) {
	        csProps.remove(OCI_PROFILE_NAME);
	    }
	}

	@Override
    public boolean handleEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
		// The whole statement is split on runs of whitespace after a continued line's "-" and
		// every newline become spaces, so parts[0] is the command word and parts[1..] are its
		// arguments; every branch below decides by parts.length.
		final String[] parts = cmd.getSql().replace("-" + NL, " ").replace(NL, " ").split("\\s+");
        // "oci oci" and "oci -rest" are caught as syntax errors before normal matching and
        // answered with usage help; returning true marks the statement as handled.
        if ((parts.length == 2) && parts[0].equalsIgnoreCase(OCI_CMD) && (parts[1].equalsIgnoreCase(OCI_CMD))) {
             ctx.write(CommandMessages.getString("OCI_INCORRECT_SYNTAX"));
             ctx.write(CommandMessages.getString("OCI_CONN_HELP"));
             return true;
        }
        if ((parts.length == 2) && parts[0].equalsIgnoreCase(OCI_CMD) && (parts[1].equalsIgnoreCase("-rest"))) {
             ctx.write(CommandMessages.getString("OCI_INCORRECT_SYNTAX"));
             ctx.write(CommandMessages.getString("OCI_CONN_REST_HELP"));
             return true;
        }
        // Statements that do not match fall through to return false at the end.
        if (matches(OCICommand.OCI_CMD, cmd.getSql())) {
            final int cmdLength = parts.length;
            final String subcommand = (cmdLength >= 2) ? parts[1] : "";
            final String subcmdArgument = (cmdLength >= 3) ? parts[2] : "";
    		// Profiles are reloaded from the config on every command, before "clear" is checked,
    		// so an unreadable config blocks even "oci clear".
    		OCIProfiles profiles = null;
            try {

                final OCIProfiles.Builder builder = OCIProfiles.builder();
                profiles = builder.build();
            } catch (IOException e) {
                ctx.writeln(e.getLocalizedMessage());
                return true;
            }
            // Clear only applies to exactly two words; "oci clear x" falls through to the other
            // branches.
            if (cmdLength == 2 && subcommand.equalsIgnoreCase(CLEAR)) {
            	handleClear(ctx);
            	return true;
            }
            
            String profileName = (String) ctx.getProperty(OCI_PROFILE_NAME);
            String regionName = (String) ctx.getProperty(OCI_REGION_NAME);
            
            OCIProfile profile = null;
            // A stored profile that no longer exists in the freshly loaded config stops every
            // subcommand except clear.
            if (profileName != null) {
                profile = profiles.getProfile(profileName);
                if (profile == null) {
                    ctx.writeln("Profile " + profileName + " does not exist");
                    return true;
                }
            }
            
            // Order of tests matters: "region" is accepted at any length, while "profile" lists
            // with two or five or more words and selects with three or four. For example "oci
            // profile" lists, "oci profile DEV" selects, and "oci profile DEV cfgfile" selects
            // from cfgfile.
            if (cmdLength > 1 && subcommand.equalsIgnoreCase("compartments")) {
            	handleCompartments(ctx, cmdLength, regionName, profile, subcmdArgument);
            	return true;
            } else if (subcommand.equalsIgnoreCase("region") ) {
            	handleRegion(ctx, subcmdArgument, profileName, profile);
                return true;
            } else if (cmdLength > 1 && subcommand.equalsIgnoreCase("profile") && ((cmdLength != 3) && (cmdLength != 4)) ) {
            	handleListProfiles(ctx, profiles, profileName);
                return true;
            } else if ( ((cmdLength == 3) || (cmdLength == 4)) && subcommand.equalsIgnoreCase("profile")) {
                // Update the profile selection here.
            	String configFile = (cmdLength == 4) ? parts[3] : "";
            	String newProfileName = subcmdArgument;
            	handleSetProfile(ctx, subcmdArgument, profiles, configFile, newProfileName);
                return true;
            // DELETE PUT GET
            } else if (ctx.getProperty(OCI_PROFILE_NAME) != null && cmdLength > 1 && cmdLength < 6) {
                
	            CloudStorageUrl csUrl = null;   
	            String host = null ;
	            String method =null;
	            String bodyFile = null;
	            String nameParam =null;
	            String target = null;
                try {  
                    // DELETE, GET OR PUT OF A CLOUD STORAGE OBJECT
                    if (subcommand.equalsIgnoreCase(DELETE)||subcommand.equalsIgnoreCase(GET)||subcommand.equalsIgnoreCase(PUT)) {
                        method = subcommand.toLowerCase();                         
                        // Unchecked cast of the shared cloud storage map set up by other commands.
                        Map<String, Object> props = (Map<String, Object>) ctx.getProperty("cloud.storage");
                        CloudStorageUrl csURL = props != null ? (CloudStorageUrl) props.get("cloud_url") : null;
                        // Without a stored cloud URL the command ends silently.
                        if (csURL == null) {
                            return true;
                        }
                        // get and delete take the object name as the third word; put takes a local
                        // file third and an optional object name fourth. For "oci put data.csv
                        // obj.csv", bodyFile is data.csv and nameParam is obj.csv; with no object
                        // name, the stored URL is used unqualified.
                        if (!(method.equals("put")) && cmdLength == 3) {
                            nameParam = parts[2];
                        } else if (method.equals("put") && cmdLength == 3) {
                            bodyFile = parts[2];
                        } else if (method.equals("put") && cmdLength == 4) {
                            bodyFile = parts[2];
                            nameParam = parts[3];
                        }
                        CloudStorageUrl curl = (CloudStorageUrl) props.get("cloud_url");
                        // A new CloudStorageUrl is built from the stored one's final URL, so
                        // qualifying it with the object name changes the new instance, not the URL
                        // kept in the map.
                        csUrl = new CloudStorageUrl(curl.getFinalUrl());
                        if (nameParam != null) {
                            csUrl.qualifiedUrl(nameParam);   
                        } 
                        URL url = null;                         
                        url = csUrl.getFinalUrlAsOCI(); 
                        if (method.equalsIgnoreCase(DELETE)|| method.equalsIgnoreCase(GET) || method.equalsIgnoreCase(PUT)) { 
                            csUrl.validateUrlAsObject(); // delete/get/put have to be objects only
                        }  
                        // Host and path of the OCI form of the URL become the request host and
                        // target.
                        host = url.getHost();
                        target = url.getPath();
                        csUrl.dropQualifiedUrl();
                    } else if (cmdLength == 4) {
                        host = subcommand;
                        method = parts[2];
                        target = parts[3];   
                    } else if (cmdLength == 5) {
                        host = subcommand;
                        method = parts[2];
                        bodyFile = parts[3];
                        target = parts[4];

                    } else {
                        ctx.write(CommandMessages.getString("OCI_CMD_HELP")+NL);
                        return true;
                    }
                    String ret = null;
                    // The REST client is built from the selected profile name, so requests are
                    // signed with that profile.
                    oracle.dbtools.oci.OCIProfiles ociProfiles = new oracle.dbtools.oci.OCIProfiles();
                    OCIRESTClient ociClient = ociProfiles.getOciClient((String) ctx.getProperty("oci.profile.name"));
                    OCIRequest req = null;
                    // Without a body file the request has no body; otherwise the path is resolved
                    // against the current directory and must name a regular file, or the
                    // IOException is caught below and printed.
                    if (bodyFile == null) {
                        req = new OCIRequest.Builder().host(host).method(method).target(target).build();
                    } else {
                        if (bodyFile != null && !bodyFile.isEmpty()) {
                            bodyFile = ctx.prependCD(bodyFile);
                            File srcFile = new File(bodyFile);
                            if (!srcFile.isFile()) {
                                throw new IOException(bodyFile + " is not a file");
                            }
                            req = new OCIRequest.Builder().host(host).method(method).bodyFile(new File(bodyFile)).target(target).build();
                        }
                    }
                    // try-with-resources closes the response after the body is printed or saved;
                    // the status line is always written first.
                    try (final CloseableHttpResponse response = ociClient.getResponse(req)) {
                    ctx.write("Status:"+response.getStatusLine().getStatusCode()+" "+response.getStatusLine().getReasonPhrase()+NL);
                    final HttpEntity ent = response.getEntity();
                    // Get the content type
                    String ct =  ((ent != null ) && (ent.getContentType() != null)) ? ent.getContentType().getValue() : "application/octect";
                    if ( ct.equals("application/json") ) {
                        ret = (response != null && response.getEntity() != null) ? EntityUtils.toString(response.getEntity(), "UTF-8") : "";
                        ctx.write(ret+NL);
                        return true;
                    } else {
                        // Not JSON: assume binary content and save it to a file.
                        if ((ent == null) || (ent.getContentLength() == 0)) {
                            return true;
                        }
                        // File name comes from the request's final path, else "response.oci"; an
                        // existing file is overwritten by REPLACE_EXISTING.
                        String responseFileName = ((req.getFinalPath() != null) && (!req.getFinalPath().trim().equals("")) ) ? req.getFinalPath() : "response.oci";
                        Path responsePath = FileUtils.getNewOrExistingPath(ctx, responseFileName) ;
                        ctx.write(CommandMessages.format("OCI_FILE_SAVED",responsePath.toAbsolutePath()));
                        try (InputStream inputStream = ent.getContent()) {
                            Files.copy(inputStream, responsePath, StandardCopyOption.REPLACE_EXISTING);
                        }
                    }
                    }
                 } catch ( IOException | ParseException | GeneralSecurityException e ) {
                    ctx.write(NL + e.getLocalizedMessage() + NL);
                }
                return true;
            }
            
            // An OCI command matching none of the forms above prints usage help.
            ctx.write(CommandMessages.getString("OCI_CMD_HELP")+NL);
            return true;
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
    public boolean isSqlPlus() {
        return false;
    }
    
    @SuppressWarnings("squid:S106")
    static String set_region_home(OCIProfile profile, ScriptRunnerContext ctx) {
        String region = null;
        if (profile != null) {
            region = profile.getProfileValue("region");
            ctx.putProperty(OCI_REGION_NAME, region);
            ctx.write("Region set to: " + region + NL);
        } 
        else {
            ctx.writeln("Profile not found");
        }
        return region;
    }
    
    /**
     * Sends a GET to the identity service and returns the elements of the JSON array in the reply.
     * The host is the fixed r1 host when the static flag is set, otherwise built from the current
     * region property.
     */
    private Iterator<JrsValue> callOCIEndpoint(String profile, String path, ScriptRunnerContext ctx)
            throws IOException, GeneralSecurityException, ParseException, IllegalArgumentException {
        
        oracle.dbtools.oci.OCIProfiles ociProfiles = new oracle.dbtools.oci.OCIProfiles();
        
        Iterator<JrsValue> elements = null;
        try {
            OCIRESTClient client = ociProfiles.getOciClient(profile);
            String host = null;
        	if (use_r1_host) {
                    host = "identity.r1.oracleiaas.com";
       	    } else {
                    host = "identity." + ctx.getProperty("oci.region.name") + ".oraclecloud.com";
            }
            OCIRequest request = new OCIRequest.Builder().host(host).method("get").target(path)
                    .contentType("application/json").build();
            CloseableHttpResponse response = client.getResponse(request);
            HttpEntity entity = response.getEntity();
            String entityStr = EntityUtils.toString(entity);
            
              // A body that parses to something other than an array, such as an error object,
              // fails the cast and is rethrown as an IOException carrying the raw body text.
              try {
                JSON json = JSON.std.with(new JacksonJrsTreeCodec());
                final JrsArray array = (JrsArray) json.treeFrom(entityStr);
                elements = array.elements();
            } catch (final ClassCastException ex) {
                throw new IOException(entityStr);
            }
            return elements;
        } catch ( IOException | GeneralSecurityException | ParseException | IllegalArgumentException e ) { 
            throw e;
        }
    }

    /**
     * Lists compartments directly under the tenancy: the tenancy id is read from the key
     * "<profile>/tenancy", so profile DEV uses "DEV/tenancy", and the name of each returned
     * element is printed on its own line.
     */
    private void compartments(String profile, ScriptRunnerContext ctx)
            throws ParseException, GeneralSecurityException, IOException {
        String tenancyID = null;
        oracle.dbtools.oci.OCIProfiles ociProfiles = new oracle.dbtools.oci.OCIProfiles();
        try {
            Properties profiles = ociProfiles.getProperties();
            tenancyID = profiles.getProperty(profile + "/tenancy");
            String path = "/20160918/compartments/?compartmentId=" + tenancyID;
            
            Iterator<JrsValue> elements = callOCIEndpoint(profile, path, ctx);
            while (elements.hasNext()) {
                JrsValue element = elements.next();
                String compartmentName = element.get("name").asText();
                ctx.write(compartmentName + NL);
            }
        } catch ( Exception e ) { 
            throw e;
        }
    }

    /**
     * Detaches the current connection from both the runner and the context and marks the session
     * as nolog; relies on a ScriptExecutor being stored under the "runner" property.
     */
    private void OCIConnClear(ScriptRunnerContext ctx){
          @SuppressWarnings("unchecked")
         ScriptExecutor sqlcl = (ScriptExecutor)ctx.getProperty("runner");
         sqlcl.setConn(null);
         ctx.setCurrentConnection(null);
         ctx.setBaseConnection(null);
         ctx.putProperty("script.runner.sqlplus.nolog", Boolean.TRUE);
         ctx.putProperty("cli.conn.props", null);    
    }     
}
