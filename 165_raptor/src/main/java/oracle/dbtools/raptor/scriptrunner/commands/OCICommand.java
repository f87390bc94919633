/*
 * Runs the script runner's "oci" command, which talks to cloud REST endpoints through named
 * profiles read by OCIProfiles. "oci profile" lists the profiles, and "oci profile NAME" stores a
 * known name in the context property OCI_PROFILE_NAME. Once a profile is stored, a four- or
 * five-word command builds an OCIRequest, sends it through that profile's REST client, and prints
 * the status line. A response is printed when it is JSON and otherwise written to a file. A
 * request typed before any profile is chosen only gets the help text, so selection must come
 * first.
 */
package oracle.dbtools.raptor.scriptrunner.commands;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.SignatureException;
import java.sql.Connection;
import java.text.MessageFormat;

import oracle.dbtools.common.utils.FileUtils;
import oracle.dbtools.oci.OCIProfiles;
import oracle.dbtools.oci.OCIRESTClient;
import oracle.dbtools.oci.OCIRequest;
import oracle.dbtools.raptor.newscriptrunner.CommandListener;
import oracle.dbtools.raptor.newscriptrunner.IHelp;
import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.util.EntityUtils;

public class OCICommand extends CommandListener implements IHelp{
    private static final String OCI_CMD = "oci";
    private static final String OCI_PROFILE_NAME = "oci.profile.name";

    public String getCommand() {
        return OCI_CMD;
    }

    public String getHelp() {
        return Messages.getString("OCI_CMD_HELP");
    }

    @Override
    public boolean isSqlPlus() {
        return false;
    }

    @Override
    public boolean handleEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
        boolean handled = false;
    
        if (matches(getCommand(),cmd.getSql())){
            handled = true;
            // A continued line ("-" at its end) and any other newline become a space before
            // splitting on whitespace, so the words on either side of the break stay apart.
            String[] parts = cmd.getSql().replace("-\n", " ").replace("\n", " ").split("\\s+");
            // Lists profiles for "oci profile" alone or with more than one extra word, so "oci
            // profile a b" lists rather than selects.
            if (parts.length>1 && parts[1].equalsIgnoreCase("profile") && parts.length!=3) {
                try {
                    OCIProfiles p = new OCIProfiles();
                    ctx.write(Messages.getString("OCI_PROFILES"));
                    for(String profile: p.getProfiles()) {
                        ctx.write("\t"+profile+"\n");
                    }
                }catch (IOException e) {
                    ctx.write(e.getLocalizedMessage()+"\n");
                }
            } else if(parts.length==3 && parts[1].equalsIgnoreCase("profile")) {
                try {
                    OCIProfiles p = new OCIProfiles();
                    // An unknown name leaves any previously stored profile in place and only
                    // prints a warning.
                    if(p.getProfiles().contains(parts[2])) {
                        ctx.putProperty(OCI_PROFILE_NAME, parts[2]);
                    }else {
                        ctx.write(Messages.getString("OCI_PROFILE_INVALID"));
                    }
                    
                }catch (IOException e) {
                    ctx.write(e.getLocalizedMessage()+"\n");
                }
            }else if (ctx.getProperty("oci.profile.name")!=null && (parts.length==4 || parts.length==5)){
                try {
                    OCIProfiles p = new OCIProfiles();
                    OCIRESTClient client = p.getOciClient((String)ctx.getProperty("oci.profile.name"));
                    OCIRequest req = null;
                    if(parts.length==4) {
                        // With four words the layout is host, method, target; with five, the
                        // fourth word is a local file sent as the request body and the target
                        // moves to the fifth.
                        req = new OCIRequest.Builder().host(parts[1]).method(parts[2]).target(parts[3]).build();
                    }else if(parts.length==5) {
                        req = new OCIRequest.Builder().host(parts[1]).method(parts[2]).bodyFile(new File(parts[3])).target(parts[4]).build();
                    }            
                    // try-with-resources closes the response on every path, including when
                    // printing or copying throws.
                    try (CloseableHttpResponse response = client.getResponse(req)) {
                    ctx.write("Status:"+response.getStatusLine().getStatusCode()+" "+response.getStatusLine().getReasonPhrase()+"\n");
                    HttpEntity ent = response.getEntity();
                    // Without an entity or a Content-Type header, the default value sends the
                    // response down the file-saving branch.
                    String ct = (ent!= null && ent.getContentType()!=null)?ent.getContentType().getValue():"application/octect";
                    // The comparison is exact, so a header value carrying parameters after the
                    // media type is saved to a file, not printed.
                    if(ct.equals("application/json")) {
                        String ret = ((response != null && response.getEntity()!= null) ? EntityUtils.toString(response.getEntity(),"UTF-8"):"");
                        ctx.write(ret+"\n");
                    }else {
                        // A length of zero skips saving, but an unknown length (-1) still saves
                        // whatever the stream holds.
                        if(ent!= null && ent.getContentLength() != 0) {
                            // The file takes the request's final path segment, or "response.oci"
                            // when that is null or blank.
                            String responseFileName = (req.getFinalPath()!=null && !req.getFinalPath().trim().equals("") )?req.getFinalPath():"response.oci";
                            Path responsePath = FileUtils.getNewOrExistingPath(ctx, responseFileName);
                            ctx.write(MessageFormat.format(Messages.getString("OCI_FILE_SAVED"), responsePath.toAbsolutePath()));
                            try(InputStream inputStream = ent.getContent()){
                                // REPLACE_EXISTING overwrites a file of the same name instead of
                                // failing.
                                Files.copy(inputStream, responsePath, StandardCopyOption.REPLACE_EXISTING);    
                            }
                        }                   
                    }
                    }
                }catch (InvalidKeyException e) {
                    ctx.write(e.getLocalizedMessage()+"\n");
                }
                catch (SignatureException e) {
                    ctx.write(e.getLocalizedMessage()+"\n");
                }catch (UnsupportedEncodingException e) {
                    ctx.write(e.getLocalizedMessage()+"\n");
                }catch (GeneralSecurityException e) {
                    ctx.write(e.getLocalizedMessage()+"\n");
                }catch (IOException e) {
                    ctx.write(e.getLocalizedMessage()+"\n");
                }  
            }else{
                // Bare "oci" and any other word count also land here.
                ctx.write(Messages.getString("OCI_CMD_HELP")+"\n");
            }            
        }
    
        // True whenever the text begins with "oci", even when the command failed, so no other
        // listener receives it.
        return handled;
    }

    @Override
    public void beginEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {

    }

    @Override
    public void endEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {

    }
}
