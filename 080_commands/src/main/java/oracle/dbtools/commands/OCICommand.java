/*
 * Implements the "oci" command: the command text is split into whitespace-separated words, and the
 * second word picks the action. The actions clear state, list or choose a profile, list or choose
 * a region, list compartments, or send a REST request whose response is printed or saved to a
 * file. Choosing a profile reads its region from the profile properties, then fetches the
 * tenancy's region subscriptions from the identity endpoint, filling the static subsRegions list
 * and homeRegionIndex that "oci region" later reads. Profile and region names live in context
 * properties, while subsRegions, homeRegionIndex, region_set and r1 are static, so every instance
 * shares them. Requests need a profile to be chosen first, and get, put and delete also need a
 * cloud_url entry in the "cloud.storage" context map.
 */
package oracle.dbtools.commands;

import com.fasterxml.jackson.jr.ob.JSON;
import com.fasterxml.jackson.jr.stree.JacksonJrsTreeCodec;
import com.fasterxml.jackson.jr.stree.JrsArray;
import com.fasterxml.jackson.jr.stree.JrsBoolean;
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import oracle.dbtools.common.utils.FileUtils;
import oracle.dbtools.http.CloudStorageUrl;
import oracle.dbtools.oci.OCIProfiles;
import oracle.dbtools.oci.OCIRESTClient;
import oracle.dbtools.oci.OCIRequest;
import oracle.dbtools.raptor.newscriptrunner.CommandListener;
import oracle.dbtools.raptor.newscriptrunner.IHelp;
import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptExecutor;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;

import org.apache.hc.client5.http.impl.classic.CloseableHttpResponse;
import org.apache.hc.core5.http.HttpEntity;
import org.apache.hc.core5.http.ParseException;
import org.apache.hc.core5.http.io.entity.EntityUtils;

/**
 * Sqlcl cli OCI command
 */
public class OCICommand extends CommandListener implements IHelp {
    private static final String OCI_CMD = "oci";
    private static final String OCI_CMDU = "OCI";
    /**
     * Context key for the chosen profile name; the request branch of handleEvent only runs when
     * this key is set.
     */
    private static final String OCI_PROFILE_NAME = "oci.profile.name";
    /**
     * Context key for the active region, filled from the profile by set_region_home or picked from
     * subsRegions, and used to build the identity host name.
     */
    private static final String OCI_REGION_NAME = "oci.region.name";
    /**
     * Used both as a context property and as a JVM system property, holding the config path given
     * as the fourth word of "oci profile".
     */
    private static final String OCI_SQLCL_CONFIG_FILE = "OCI_SQLCL_CONFIG_FILE";
    private static final String DELETE = "delete";
    private static final String GET = "get";
    private static final String PUT = "put";
    private static final String CLEAR = "clear";
    /**
     * Also used to turn line breaks into spaces before the command is split.
     */
    private static final String NL = "\n";
    /**
     * Once true, "oci region" with no name reports the stored region instead of reading it again
     * from the profile.
     */
    private static boolean region_set = false;
    /**
     * Subscribed region names in response order, with the r1 host first when r1 is set;
     * homeRegionIndex is a position in this list.
     */
    private static ArrayList<String> subsRegions = new ArrayList<String>();    
    /**
     * Position of the home region in subsRegions; -1 means no entry is marked by "oci region
     * list".
     */
    private static int homeRegionIndex = -1;
    /**
     * Set when a chosen profile name contains "r1"; it switches callOCIEndpoint to a fixed
     * identity host and adds that host at the front of subsRegions.
     */
    private static boolean r1 = false;
    

    @Override
    public String getCommand() {
        return OCI_CMDU;
    }

    @Override
    public String getHelp() {
        return CommandMessages.getString("OCI_CMD_HELP");
    }

    @Override
    public boolean isSqlPlus() {
        return false;
    }

    /**
     * Returns false only when the text is not an "oci" command and neither early syntax check
     * fires; otherwise it returns true, even after errors or help output, so the runner treats the
     * command as handled.
     */
    @Override
    public boolean handleEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
        // A continued line's "-" and every newline become spaces before splitting, so a command
        // spread over several lines keeps its words apart. Leading whitespace would produce an
        // empty first token and shift every index.
        String parts[] = cmd.getSql().replace("-" + NL, " ").replace(NL, " ").split("\\s+");
        //Catch oci oci
        if (parts.length == 2 && parts[1].equalsIgnoreCase("oci")) {
            // These two checks run before matches(), so they apply to any two-word text whose
            // second word is "oci" or "-rest", printing a syntax error and the matching help.
            ctx.write(CommandMessages.getString("OCI_INCORRECT_SYNTAX"));
            ctx.write(CommandMessages.getString("OCI_CONN_HELP"));
            return true;
        }
        else if (parts.length == 2 && parts[1].equalsIgnoreCase("-rest")) {
        ctx.write(CommandMessages.getString("OCI_INCORRECT_SYNTAX"));
        ctx.write(CommandMessages.getString("OCI_CONN_REST_HELP"));
        return true;
        }
        // Every path inside this block returns true, including the ones that only print help or an
        // error.
        if (matches(OCI_CMD, cmd.getSql())) {
            //Testing for oci clear
            if (parts.length == 2 && parts[1].equalsIgnoreCase(CLEAR)) {
            	ctx.write(CommandMessages.getString("OCI_PROFILE_CLEARED") + NL);
            	ctx.write(CommandMessages.getString("OCI_REGION_CLEARED"));
                // Clearing removes both context keys, empties subsRegions, drops the connection
                // and resets the home index to -1.
                ctx.removeProperty(OCI_PROFILE_NAME);
                ctx.removeProperty(OCI_REGION_NAME);
                subsRegions.clear();
                OCIConnClear(ctx);
                ctx.write(CommandMessages.getString("OCI_CONNECTION_CLEARED"));
                homeRegionIndex = -1;
                //Clean the cloud.storage context object
                Map<String, Object> csProps = (Map<String, Object>) ctx.getProperty("cloud.storage");
                if (csProps != null) {
                    csProps.remove(OCI_PROFILE_NAME);
                }
               
                return true;
            }
            //testing for oci compartments

            if (parts.length > 1 && parts[1].equalsIgnoreCase("compartments")) {
                // With no region set yet, this only loads the home region from the profile and
                // returns, so the command must be repeated to list anything. Only the exact form
                // "oci compartments list" calls the service; any other trailing words print
                // nothing.
                String profile = (String) ctx.getProperty(OCI_PROFILE_NAME);
                String region = (String) ctx.getProperty(OCI_REGION_NAME);
                if (profile == null) {
                    ctx.write(CommandMessages.getString("OCI_PROFILE_NOT_SET"));
                } else {
                    if (region == null) {
                        set_region_home(profile, ctx);
                        return true;
                    } else {
                        if (parts.length == 3 && parts[2].equalsIgnoreCase("list")) {
                            try {
                                compartments(profile, ctx);
                            } catch (ParseException | GeneralSecurityException | IOException e) {
                                // Failures are shown as message text and the command still counts
                                // as handled.
                                ctx.write(e.getLocalizedMessage() + NL);
                                return true;
                            }
                        }
                        return true;
                    }
                }
                return true;
            }

            //Setting region
            if (parts.length > 1 && parts[1].equalsIgnoreCase("region")) {
                // With a profile and no region chosen yet, any form other than a three-word one
                // reads the region from the profile. "list" prints subsRegions with the home entry
                // tagged. Any other name is accepted only on an exact, case-sensitive match in
                // subsRegions. For example, if the subscriptions came back as [a, b] with b the
                // home region, "oci region list" prints "a" and then "b\t(HOME REGION)".
                String profile = (String) ctx.getProperty(OCI_PROFILE_NAME);

                if (profile != null) {
                    if (parts.length != 3 && !region_set) {
                        set_region_home(profile, ctx);
                        return true;
                    } else {
                        if (parts.length == 3) {
                            if (parts[2].equalsIgnoreCase("list")) {
                                for (int i = 0; i < subsRegions.size(); i++) {
                                    if (i == homeRegionIndex) {
                                        ctx.write(subsRegions.get(i) + "\t" + "(HOME REGION)" + NL);
                                    } else {
                                        ctx.write(subsRegions.get(i) + NL);
                                    }
                                }
                                return true;
                            } else {
                                if (subsRegions.contains(parts[2])) {
                                    ctx.putProperty(OCI_REGION_NAME, parts[2]);
                                    region_set = true;
                                    ctx.write(CommandMessages.format("OCI_REGION_SET", parts[2]));
                                    return true;
                                } else {
                                    ctx.write(CommandMessages.format("OCID_REGION_SUBSCRIBED", parts[2]));
                                    return true;
                                }
                            }
                        } else {
                            ctx.write(CommandMessages.format("OCI_REGION_SET", ctx.getProperty(OCI_REGION_NAME)));
                            return true;
                        }

                    }
                } else {
                    // This branch does not return, so control runs past the later checks; with no
                    // profile set none of them match, and the help text at the end is printed
                    // after this message.
                    ctx.write(CommandMessages.getString("OCI_PROFILE_NOT_SET"));
                }
            }

            //Testing for profiles list
            if (parts.length > 1 && parts[1].equalsIgnoreCase("profile")) {
                // Any word count other than 3 or 4 lists the profiles found by OCIProfiles, for
                // example "oci profile" on its own.
                if (parts.length != 3 && parts.length != 4) {
                    try {
                        OCIProfiles p = new OCIProfiles();
                        ctx.write(CommandMessages.getString("OCI_PROFILES"));
                        for (String profile : p.getProfiles()) {
                            ctx.write("\t" + profile + NL);
                        }
                    } catch (Exception e) {
                        ctx.write(e.getMessage() + NL);
                    }

                    return true;
                }
            }
            /*
             * Check for oci profile <profile> <optional path>
             * And save the Oci.Profile.name
             */
            if ((parts.length == 3 || parts.length == 4) && parts[1].equalsIgnoreCase("profile")) {
                // A profile name containing "r1" anywhere sets the static r1 flag, which routes
                // identity calls to the fixed r1 host.
                if(parts[2].contains("r1")){
                    r1 = true;
                }
                 // A fourth word is a config file path. The previous profile and region are
                 // dropped, and the path is stored in the context and as a system property before
                 // the profiles are loaded below.
                 if(parts.length == 4){
                    ctx.removeProperty(OCI_PROFILE_NAME);
                    ctx.removeProperty(OCI_REGION_NAME);
                    ctx.putProperty(OCI_SQLCL_CONFIG_FILE, parts[3]);
                    //Also set the system property
                    System.setProperty(OCI_SQLCL_CONFIG_FILE, parts[3]);  
                 }
                try {
                    OCIProfiles p = new OCIProfiles();
                    // The name must match a listed profile exactly; otherwise only the
                    // invalid-profile message is written.
                    if (p.getProfiles().contains(parts[2])) {
                        ctx.removeProperty(OCI_REGION_NAME);
                        ctx.putProperty(OCI_PROFILE_NAME, parts[2]);

                        // also put it in cloud.storage too
                        Map<String, Object> csProps = (Map<String, Object>) ctx.getProperty("cloud.storage");
                        // The cloud.storage map is created if missing, so that later storage
                        // commands find it.
                        if (csProps == null) {
                            csProps = new HashMap<>();
                            ctx.putProperty("cloud.storage", csProps);
                        }

                        //set region and home
                        set_region_home(parts[2], ctx);
                        //region subs
                        regionSubscriptions(parts[2], ctx);

                        CSCommon.setProfileAndWarn(ctx, parts[2], true);
                    } else {
                        ctx.write(CommandMessages.getString("OCI_PROFILE_INVALID"));
                    }
                    return true;
                } catch (GeneralSecurityException | IOException | ParseException | IllegalArgumentException e) {
                    // Any failure while loading profiles or calling the identity endpoint is
                    // reported with this one key-file message, whatever the actual cause was.
                    ctx.write(CommandMessages.getString("OCI_PEMFILE_INVALID"));
                    return true;
                }
            }

            //Requests (put, get, delete or explicit host) need a profile
            if (ctx.getProperty(OCI_PROFILE_NAME) != null && parts.length > 1 && parts.length < 6) {
                String host = null;
                String method = null;
                String bodyFile = null;
                String qualifier = null;
                String target = null;

                /*
                	format: oci <host> <method> <target>
                		or: oci <host> <method> <bodyfile> <target>
                		or: oci put <file> [qualifier]
                			oci delete|get [qualifier]
                 */
                try {
                    // For get, put and delete the host and target come from the stored cloud
                    // storage URL; without the cloud.storage map or its cloud_url entry, the
                    // command returns without any output.
                    if (parts[1].equalsIgnoreCase(DELETE) || parts[1].equalsIgnoreCase(GET) || parts[1].equalsIgnoreCase(PUT)) {
                        //Implement the qualifier parts e.g. oci get om/<namespace>/<bucket>/<object>
                          method = parts[1].toLowerCase();

                        //if the cloud storage url is null then return
                        Map<String, Object> props = (Map<String, Object>) ctx.getProperty("cloud.storage");
                        if ((props == null) || (props != null && (CloudStorageUrl) props.get("cloud_url") == null)) {
                            return true;
                        }

                        // the logic below will help it get a good target of form /{namespace}/{bucket}/{object}
                        if (!method.equals(PUT) && parts.length == 3) {
                            qualifier = parts[2]; 
                        } else if (method.equals(PUT) && parts.length == 3){
                            bodyFile = parts[2];
                        } else if (method.equals(PUT) && parts.length == 4){
                            bodyFile = parts[2];
                            qualifier = parts[3];
                        }
                        
                        //Setup the form of the qualifiedUrl from the webbrowser URL FORM
	                    CloudStorageUrl csUrl = new CloudStorageUrl(((CloudStorageUrl) props.get("cloud_url")).getFinalUrl());	                    
	                    if (qualifier != null) {
	                    	csUrl.qualifiedUrl(qualifier);
	                    }
	                    // The host and path of this URL become the request host and target.
	                    URL url = csUrl.getFinalUrlAsOCI();
	                    
	                    //Validate Object against cloud.storage namespace.bucketname
	                    //This also ensures that a trailing object exists for the other calls i.e. get,delete,put 
	                    if (method.equalsIgnoreCase(DELETE) || method.equalsIgnoreCase(GET) || method.equalsIgnoreCase(PUT)) {
	                    	csUrl.validateUrlAsObject();
	                    }
	                    
	                    host = url.getHost();    
	                    //target should be target = /{namespace}/{bucket}/{object};
	                    target = url.getPath();	                    
	                    
	                    //Remove the qualifiedUrl
	                    csUrl.dropQualifiedUrl();
                    }else if (parts.length == 4) {
                        /*
                         * oci <host> <method> <target>
                         */
                        host = parts[1];
                        method = parts[2];
                        target = parts[3];
                    } else if (parts.length == 5) {
                        /*
                         * oci <host> <method> <bodyfile> <target>
                         */
                        host = parts[1];
                        method = parts[2];
                        bodyFile = parts[3];
                        target = parts[4];
                    } else {
                        // For example "oci myhost get" has three words and no storage verb, so
                        // only the help text is printed.
                        ctx.write(CommandMessages.getString("OCI_CMD_HELP") + NL);
                        return true;
                    }
                    OCIProfiles p = new OCIProfiles();
                    // The REST client is built for the profile currently stored in the context.
                    OCIRESTClient client = p.getOciClient((String) ctx.getProperty(OCI_PROFILE_NAME));
                    OCIRequest req = null;

                    // bodyFile is set only by put or by the five-word form. A relative path is
                    // resolved against the runner's current directory by prependCD, and anything
                    // that is not a regular file raises an IOException, which the outer catch
                    // reports.
                    if (bodyFile == null) {
                        req = new OCIRequest.Builder()
                                .host(host)
                                .method(method)
                                .target(target).build();
                    } else if (bodyFile != null && !bodyFile.isEmpty()) {
                    	//Taking into account relative and absolute paths
                    	bodyFile = ctx.prependCD(bodyFile);
                    	File srcFile = new File(bodyFile);
                    	if (srcFile.isFile()) {
	                        req = new OCIRequest.Builder()
	                                .host(host)
	                                .method(method)
	                                .bodyFile(new File(bodyFile))
	                                .target(target).build();
                    	} else {
                          throw new IOException(bodyFile + " is not a file");
                    	}
                    }

                    // The status line is always written. The body is printed only when the content
                    // type equals "application/json" exactly; a value with parameters, such as
                    // "application/json; charset=utf-8", goes to the file branch instead.
                    try (CloseableHttpResponse response = client.getResponse(req)) {
                    ctx.write("Status:" + response.getCode() + " " + response.getReasonPhrase() + NL);
                    HttpEntity ent = response.getEntity();
                    // A missing entity or content type is treated as binary, so any body is saved
                    // rather than printed.
                    String ct = (ent == null || ent.getContentType() == null ? "application/octect" : ent.getContentType());
                    if (ct.equals("application/json")) {
                        String ret = (response == null || response.getEntity() == null) 
                          ? "" 
                          : EntityUtils.toString(response.getEntity(), "UTF-8");
                        ctx.write(ret + NL);
                        return true;
                    } else if (ent != null && ent.getContentLength() != 0){
                        // The file name is the request's final path, or "response.oci" when that
                        // is blank; an existing file at the chosen path is overwritten.
                        String responseFileName = (req.getFinalPath() == null || req.getFinalPath().trim().equals("")) ? "response.oci" : req.getFinalPath();
                        Path responsePath = FileUtils.getNewOrExistingPath(ctx, responseFileName);

                        ctx.write(CommandMessages.format("OCI_FILE_SAVED", responsePath.toAbsolutePath()));
                        try (InputStream inputStream = ent.getContent())
                        {
                            Files.copy(inputStream, responsePath, StandardCopyOption.REPLACE_EXISTING);
                        }

                    }
                    }

                } catch (IOException | ParseException | GeneralSecurityException e) {
                    // Errors are printed with a leading blank line, and the command still counts
                    // as handled.
                    ctx.write(NL + e.getLocalizedMessage() + NL);
                }
                return true;
            }

            // Reached when "oci" matched but no branch applied, for example "oci" alone or a
            // request with no profile set.
            ctx.write(CommandMessages.getString("OCI_CMD_HELP") + NL);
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

    
    /**
     * Reads "<profile>/region" from the profile properties and stores it as the active region,
     * then sets region_set. If the key is missing, null is stored and "Region set to: null" is
     * printed. Callers ignore the returned value.
     */
    private String set_region_home(String profile, ScriptRunnerContext ctx) {
        OCIProfiles profiles = new OCIProfiles();
        String region = null;
        try {

            Properties pProps = profiles.getProperties();
            region = pProps.getProperty(profile + "/region");
            ctx.putProperty(OCI_REGION_NAME, region);
            ctx.write("Region set to: " + region + NL);
            region_set = true;
        } catch (IOException e) {
            ctx.write(e.getLocalizedMessage() + NL);
        }
        return region;
    }
    /**
     * Sends a GET for path to the identity host of the active region, or to the fixed r1 host, and
     * returns an iterator over the JSON array in the reply. A reply that is not an array, such as
     * an error object, fails the cast and is rethrown as an IOException carrying the raw body, so
     * the service's error text reaches the user.
     */
    private Iterator<JrsValue> callOCIEndpoint(String profile, String path, ScriptRunnerContext ctx) throws IOException, GeneralSecurityException, ParseException,
            IllegalArgumentException {
        OCIProfiles p = new OCIProfiles();
        Iterator<JrsValue> elements = null;
        try{
            OCIRESTClient client = p.getOciClient(profile);
            String host = null;

            if (r1){
                host = "identity.r1.oracleiaas.com";
            }
            else{
                host = "identity." + ctx.getProperty("oci.region.name") + ".oraclecloud.com";
            }
            OCIRequest request = new OCIRequest.Builder()
                        .host(host)
                        .method("get")
                        .target(path)
                        .contentType("application/json")
                        .build();
            CloseableHttpResponse response = client.getResponse(request);
            HttpEntity entity = response.getEntity();

            String entityStr = EntityUtils.toString(entity);
            try {
                JSON json = JSON.std.with(new JacksonJrsTreeCodec());
                JrsArray array = (JrsArray) json.treeFrom(entityStr);
                elements = array.elements();
            } catch (ClassCastException ex){
                throw new IOException(entityStr);
            }
        } catch (IOException | GeneralSecurityException | ParseException | IllegalArgumentException e){
            throw e;
        }

        return elements;

    }
    /**
     * Uses the profile's "<profile>/tenancy" value as the compartmentId query and prints the
     * "name" of each returned element, one per line. Errors propagate to handleEvent, which prints
     * them.
     */
    private  void compartments(String profile, ScriptRunnerContext ctx) throws
            ParseException, GeneralSecurityException, IOException {
        String tenancyID = null;
        OCIProfiles p = new OCIProfiles();
        try{
            Properties profiles = p.getProperties();
            tenancyID = profiles.getProperty(profile + "/tenancy");
            String path = "/20160918/compartments/?compartmentId=" + tenancyID;
            Iterator<JrsValue> elements = callOCIEndpoint(profile, path, ctx);
            while (elements.hasNext()) {
            JrsValue element = elements.next();
            String compartmentName = element.get("name").asText();
            ctx.write(compartmentName + NL);
            }
        } catch (Exception e){
            throw e;
        } 
    }

    /**
     * Empties subsRegions first, so regions from an earlier profile never linger. The counter i
     * follows positions in subsRegions, so homeRegionIndex lines up with the list even when the r1
     * entry is added first. For example, with r1 set and a reply of [x, y] where y is the home
     * region, the list becomes [r1 host, x, y] and the index is 2.
     */
    private void regionSubscriptions(String profile, ScriptRunnerContext ctx) throws
            ParseException, GeneralSecurityException, IOException {
        
        OCIProfiles p = new OCIProfiles();
        String tenancyID = null;
        subsRegions.clear();
        try{
            Properties profiles = p.getProperties();
            tenancyID = profiles.getProperty(profile + "/tenancy");
            String path = "/20160918/tenancies/" + tenancyID + "/regionSubscriptions";
            int i = 0;
            Iterator<JrsValue> elements = callOCIEndpoint(profile, path, ctx);
            
            if (r1){
                subsRegions.add("r1.oci.oracleiaas.com");
                i++;
            }
            while (elements.hasNext()) {
            JrsValue element = elements.next();
            String region = element.get("regionName").asText();
            if (((JrsBoolean) element.get("isHomeRegion")).booleanValue()){
                homeRegionIndex = i;
                }
            subsRegions.add(region);
            i++;
            }
        } catch (Exception e){
            throw e;
        }
        
    }

    /**
     * Detaches the database connection from the runner stored under "runner" and from the context,
     * then sets script.runner.sqlplus.nolog to true and clears cli.conn.props. It needs the
     * "runner" property to hold a ScriptExecutor.
     */
    private void OCIConnClear(ScriptRunnerContext ctx) {

    	ScriptExecutor sqlcl = (ScriptExecutor) ctx.getProperty("runner");
        sqlcl.setConn(null);
        ctx.setCurrentConnection(null);
        ctx.setBaseConnection(null);
        ctx.putProperty("script.runner.sqlplus.nolog", Boolean.TRUE);
        ctx.putProperty("cli.conn.props", null);
    }
}
