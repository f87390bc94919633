package oracle.dbtools.os.cli;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.inject.Inject;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.common.util.StreamCopy;
import oracle.dbtools.common.util.Unsupported;
import oracle.dbtools.http.ContentType;
import oracle.dbtools.http.ContentTypes;
import oracle.dbtools.http.errors.BadRequestException;
import oracle.dbtools.http.errors.InternalServerException;
import oracle.dbtools.http.errors.NotFoundException;
import oracle.dbtools.json.objects.JSONObjectsProvider;
import oracle.dbtools.os.CommandContentTypes;
import oracle.dbtools.os.CommandExecutorI;
import oracle.dbtools.os.CommandExecutorProvider;
import oracle.dbtools.os.OSStream;
import oracle.dbtools.os.Types;
import oracle.dbtools.os.model.OSCommand;
import oracle.dbtools.os.model.Verb;
import oracle.dbtools.os.yaml.YAMLGenerator;
import oracle.dbtools.plugin.api.conf.Configuration;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.http.annotations.Dispatches;
import oracle.dbtools.plugin.api.http.annotations.PathTemplate;
import oracle.dbtools.plugin.api.json.objects.JSONObject;
import oracle.dbtools.plugin.api.json.objects.JSONObjects;
import oracle.dbtools.plugin.api.logging.Log;
import oracle.dbtools.plugin.api.security.AuthorizationConstraint;
import oracle.dbtools.plugin.api.security.PrivilegeConstraints;
import oracle.dbtools.plugin.api.servlet.HttpServletBase;

import org.apache.commons.fileupload.util.Streams;

@Provides
@Dispatches(value = @PathTemplate(value="/os/_tools/*", methods={"POST", "GET"}))
public class CLIHandler extends HttpServletBase {
    private static final long serialVersionUID = -1411445252394928620L;
    private final CommandContentTypes contentTypes;
    private final PrivilegeConstraints privileges;
    // Read once from the os.protected setting, which defaults to true. When true, getConstraint
    // demands the OS privilege; when false, doPost instead rejects requests whose context path
    // differs from the servlet's.
    private final boolean isProtected;
    private final Log LOG;
    private final Configuration conf;
    private final CLIConfigs cliConfig;
    private final CommandExecutorI commandExecutor;

    // Written by doPost each time a command matches and read by destroy. These are instance state,
    // not per-request state, so only the values from the most recent matching POST reach the
    // post-exec run.
    private Verb verb;
    private Map<String, String> parameters;
    private String invoker;


    @Inject
    CLIHandler(CommandContentTypes contentTypes, PrivilegeConstraints privileges, Log log, 
               Configuration conf, CLIConfigs cliConfig, CommandExecutorI commandExecutor) {
        this.LOG = log;
        this.contentTypes = contentTypes;
        this.privileges = privileges;
        this.conf = conf;
        // parseBoolean yields true only for "true" in any letter case, so any other configured
        // value, such as "yes", turns protection off.
        this.isProtected = Boolean.parseBoolean(this.conf.get("os.protected", "true"));
        this.cliConfig = cliConfig;
        this.commandExecutor = commandExecutor;
    }


    static final String OS_PRIVILEGE = "oracle.dbtools.os.osadmin";
    
    @Override
    public AuthorizationConstraint getConstraint(HttpServletRequest request) 
                  throws ServletException, IOException {
        // When protected, callers must hold OS_PRIVILEGE; otherwise the base servlet's constraint
        // applies.
        if (this.isProtected) {
            return privileges.constraint(OS_PRIVILEGE);
        }

        return super.getConstraint(request); 
    }





    // return the metadata catalog of the tool's commands
    // for a "metadata-catalog" endpoint
    private void handleMetadataRequest(HttpServletRequest request, HttpServletResponse response) {
        // The catalog is always generated with the JSON format option, even though the requested
        // file name ends in .yaml.
        YAMLGenerator.FORMAT format = YAMLGenerator.FORMAT.JSON;
        String uri = request.getRequestURL().toString();
        String prefix = "_tools/";
        String suffix = uri.substring(uri.lastIndexOf(prefix) + prefix.length());
        String[] parts = suffix.split("/");
        String toolPath = "";
        // With only one segment, the tool path stays empty and the lookup is made with an empty
        // string.
        if (parts.length > 1) {
            toolPath = parts[0];
        }
        
        Tool tool = cliConfig.searchForTool(toolPath);
        if (tool == null) {
            throw new NotFoundException();
        }

        String contextPath = request.getContextPath();
        String scheme = request.getScheme();
        String host = uri.substring(0, uri.indexOf(contextPath))
                         .replaceFirst(scheme+"://", "");
        // Base path runs from the context path up to "/metadata-catalog", matched in any case,
        // plus a slash, giving "/ords/os/_tools/sqlcl/" in the example.
        String basePath = uri.substring(uri.indexOf(contextPath), uri.toLowerCase(Locale.ROOT).indexOf("/metadata-catalog")) + "/";
       
        // The commands come from the tool's commands file through the command reader.
        YAMLGenerator generator = new YAMLGenerator(tool.getCommands(), format);
        String result = generator.generate(host, scheme, basePath);
        try {
            OutputStream out = response.getOutputStream();
            InputStream executeStream = StreamCopy.toInputStream(result);
            if (executeStream != null) {
                // The false argument leaves the response stream open, so it is flushed explicitly
                // below.
                Streams.copy(executeStream, out, false);
            }
            out.flush();
        } catch (IOException e) {
            // A write failure surfaces as an InternalServerException instead of a checked
            // IOException.
            throw new InternalServerException(e);
        }

    }
    

    /**
     * Handles GET requests, supporting:
     * /os/_tools/{tool}/metadata-catalog/{file}
     */
    @Override
    protected void doGet(HttpServletRequest request, HttpServletResponse response) {
        String uri = request.getRequestURL().toString();
        String prefix = "_tools/";
        String suffix = uri.substring(uri.lastIndexOf(prefix) + prefix.length());
        
        String[] parts = suffix.split("/");
        // A catalog request needs more than two segments, with "metadata-catalog" (any case) next
        // to last and a last segment ending in ".yaml" (case-sensitive); anything else is
        // NotFoundException.
        if (parts.length > 2) {
            String tentativeMeta = parts[parts.length - 2];
            String tentativeYAML = parts[parts.length - 1];
            if ("metadata-catalog".equalsIgnoreCase(tentativeMeta)
                && tentativeYAML != null && tentativeYAML.endsWith(".yaml")) {
                handleMetadataRequest(request, response);
                return;
            }
        }

        throw new NotFoundException();        
    }


    /**
     * Handles POST requests, supporting:
     * /os/_tools/{tool}/metadata-catalog/{file}
     * /os/_tools/{tool}/{cmd}/{verb}
     */
    @Override
    protected void doPost(HttpServletRequest request, HttpServletResponse response) {
        String uri = request.getRequestURL().toString();
        String prefix = "_tools/";
        String suffix = uri.substring(uri.lastIndexOf(prefix) + prefix.length());
        
        String[] parts = suffix.split("/");
        // Same catalog check as doGet, so a POST to a catalog URL never executes a command.
        if (parts.length > 2) {
            String tentativeMeta = parts[parts.length - 2];
            String tentativeYAML = parts[parts.length - 1];
            if ("metadata-catalog".equalsIgnoreCase(tentativeMeta)
                && tentativeYAML != null && tentativeYAML.endsWith(".yaml")) {
                handleMetadataRequest(request, response);
                return;
            }
        }

        
        // The authenticated user name is passed to the executor for both the exec and post-exec
        // runs.
        String invoker = request.getRemoteUser();
        String jsonBody = "";
        Map<String, String> parameters = new HashMap<String, String>();

        try {
            // A read failure is only logged, and the body stays empty.
            jsonBody = StreamCopy.string(request.getInputStream());
        } catch (IOException e1) {
            LOG.warning(e1);
        }

        LOG.finest("[OSC] Body contents: "+ jsonBody);

        JSONObject jsonRoot = null;
        try {
            // Every Throwable is caught, so a malformed or non-object body leaves the parameters
            // empty, or only partly filled, rather than failing the request. Each value is stored
            // through toString.
            jsonRoot = (JSONObject)JSON.read(jsonBody);
            for (String propertyName : jsonRoot.propertyNames()) {
                parameters.put(propertyName, jsonRoot.get(propertyName).toString());
            }
        } catch (Throwable e) {
            LOG.warning(e);
        }

        String servletContext = getServletContext().getContextPath();
        String base = request.getContextPath();

        LOG.fine("[OSC] ServletContext " + servletContext + "  base " + base);
		// Without protection, commands run only when the request's context path equals this
		// servlet's context path; otherwise the route is treated as missing.
		if (!this.isProtected
			&& !servletContext.equals(base)) {
			// Protection is not enabled and we are not in the OS context,
			// that's an unsupported route
			throw new NotFoundException();
		}
		
        if (parts.length < 1) {
            // TODO this should be a 404, not an empty 200
            LOG.info("[OSC] No tool defined in URI");
            return;
        }
        
        // The first segment names the tool. The CLIConfigProvider implementation throws an
        // InternalServerException wrapping ToolNotFoundException when no tool path matches.
        String toolName = parts[0];
        LOG.fine("[OSC] CLI tool name: "+toolName);
        Tool matchedTool = cliConfig.searchForTool(toolName);
        LOG.fine("[OSC] Tool candidate: "+matchedTool);

        // The body keys "command", "option" and "format" drive the execution; all other keys are
        // passed through to the executor.
        String commandParameter = parameters.get("command");
        String verbParameter = parameters.get("option");
        String formatParameter = parameters.get("format");

        // Without a body command, the last two URI segments are used, and the option from the URI
        // replaces any body option. For example, sqlcl/users/list gives command "users" and verb
        // "list", while sqlcl/users alone is NotFoundException.
        if (commandParameter == null || "".equals(commandParameter)){
            if (parts.length > 2) {
                // Assume the commands comes from the URI
                commandParameter = parts[parts.length-2];
                verbParameter = parts[parts.length-1];
            } else {
                throw new NotFoundException();
            }
        }

        // This can only be hit when the body names a command but no option, since the URI path
        // always sets both.
        if (commandParameter == null || verbParameter == null) {
            throw new BadRequestException(new Exception("command and option are required"));
        }

        // Looks the command up in the matched tool's commands file.
        OSCommand cmd = matchedTool.getCommand(commandParameter);
        Verb verb = null;

        if (cmd != null) {
            LOG.fine("[OSC] Command matched: "+cmd.commandName);
            verb = cmd.matchVerb(verbParameter);
            // Saved for destroy, which replays this verb as a post-exec step.
            this.verb = verb;
            this.invoker = invoker;
            this.parameters = parameters;
        }

        OSStream executeStream = null;
        if (verb != null) {
            LOG.fine("[OSC] Verb matched: "+verb.name);

            // The EXEC run receives every body parameter together with the invoker.
            executeStream = commandExecutor.execute(verb, 
                    CommandExecutorProvider.TYPE.EXEC,
                    invoker,
                    parameters);

            ContentType ctype = ContentTypes.TEXT;

            if (executeStream == null) {
                // No output stream means 204 No Content with no body.
                response.setStatus(204);
                return;
            }

            if (executeStream.isBinary()) {
              Unsupported.unsupported();
            } else {
              if (formatParameter != null) {
                ctype = ContentTypes.TEXT;
                // An explicit format chooses xml, json or stream in any case; any other value
                // falls back to plain text.
                if ("xml".equalsIgnoreCase(formatParameter)) {
                    ctype = ContentTypes.XML;
                } else if ("json".equalsIgnoreCase(formatParameter)) {
                    ctype = ContentTypes.JSON;
                } else if ("stream".equalsIgnoreCase(formatParameter)) {
                    ctype = ContentTypes.STREAM;
                }
              } else {
                  // We provide the "crude" heuristics to determine what to expose as a response
                  // but we should let the tools vendors define the allowed types somehow
                  Types type = verb.type;                  
                  // With no format, the content type is mapped from the verb's declared type. When
                  // no mapping exists, the output is read fully, its type is discovered from the
                  // text, and the stream is rebuilt because reading consumed the original.
                  ctype = contentTypes.mapType(type);
                  if (ctype == null) {
                      // Unable to determine the type without reading the output,
                      // so discover it from the content and rebuild the stream
                      String output = "";
                      try {
                          // If reading fails, discovery runs on an empty string.
                          output = Streams.asString(executeStream.getStream());
                      } catch (IOException e) {
                          this.log("Failed to read the stream to determine a dynamic content type",e);
                      }

                    ctype = contentTypes.discoverType(output);
                    try {
                        executeStream = new OSStream(StreamCopy.toInputStream(output));
                    } catch (IOException e) {
                        this.log("Failed to convert to stream after discovering the output",e);
                    }
                  }
              }
            }

            // ctype is non-null here only when discovery or the mapping produced a value.
            response.setContentType(ctype.toString());
            try {
                OutputStream out = response.getOutputStream();

                if (executeStream != null) {
                    // The copy leaves the response stream open for the flush that follows.
                    Streams.copy(executeStream.getStream(), out, false);
                }

                out.flush();
                return;
            } catch (IOException e) {
               throw new InternalServerException(e);
            }
        }

        // Reached when the command or the verb did not match.
        throw new NotFoundException();
    }

    @Override
    public void destroy() {
        super.destroy();
        // Runs the stored verb's POST_EXEC step once the servlet is destroyed, for any postExec
        // value other than the empty string.
        if (this.verb != null && !"".equals(this.verb.postExec)) {
            LOG.fine("[OSC] POSTEXEC verb: "+this.verb.name);
            OSStream stream = commandExecutor.execute(this.verb, 
                CommandExecutorProvider.TYPE.POST_EXEC,
                this.invoker, 
                this.parameters);

            try {
                String cleanResult = "";
                // The post-exec output is read only so it can be logged; a read failure is logged
                // as severe and not rethrown.
                if (stream != null && stream.getStream() != null) {
                    cleanResult = Streams.asString(stream.getStream());
                }
                LOG.fine("[OSC] POSTEXEC " + cleanResult);
            } catch (IOException e) {
                LOG.severe("[OSC] POSTEXEC failed ");
                LOG.severe(e);
            }
        }
    }
    // Shared JSON reader used by doPost to parse request bodies.
    private static final JSONObjects JSON = new JSONObjectsProvider();
}
