package oracle.dbtools.os;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.inject.Inject;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.common.util.FormFields;
import oracle.dbtools.common.util.StreamCopy;
import oracle.dbtools.common.util.Unsupported;
import oracle.dbtools.http.ContentType;
import oracle.dbtools.http.ContentTypes;
import oracle.dbtools.http.errors.InternalServerException;
import oracle.dbtools.http.errors.NotFoundException;
import oracle.dbtools.os.model.OSCommand;
import oracle.dbtools.os.model.Verb;
import oracle.dbtools.os.yaml.YAMLGenerator;
import oracle.dbtools.plugin.api.conf.Configuration;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.http.annotations.Dispatches;
import oracle.dbtools.plugin.api.http.annotations.PathTemplate;
import oracle.dbtools.plugin.api.logging.Log;
import oracle.dbtools.plugin.api.routes.PathTemplates;
import oracle.dbtools.plugin.api.security.AuthorizationConstraint;
import oracle.dbtools.plugin.api.security.PrivilegeConstraints;
import oracle.dbtools.plugin.api.servlet.HttpServletBase;

import org.apache.commons.fileupload.util.Streams;

/**
 *  Assumes a root mount /os/*.
 */
@Provides
@Dispatches({ @PathTemplate(value = "/os/*", methods = { "POST", "GET" }) })
public class CommandHandler extends HttpServletBase {

    private final CommandContentTypes contentTypes;

    private final PrivilegeConstraints privileges;
    private final boolean isProtected;
    private final Log LOG;
    private final Configuration conf;
    private final CommandReaderI commandReader;
    private final CommandExecutorI commandExecutor;

    // Set by doPost whenever a command matches, and read by destroy, which uses whatever the most
    // recent such request stored.
    private Verb verb;
    private Map<String, String> parameters;
    private String invoker;
    // CORE Whitelisting role
    public static final String OS_PRIVILEGE = "oracle.dbtools.os.osadmin";
    private static final long serialVersionUID = -1411445252394928620L;

    @Inject
    CommandHandler(final PathTemplates pathTemplates,
    		final PrivilegeConstraints privileges, final CommandContentTypes contentTypes, final Log log,
    		final Configuration conf, final CommandReaderI commandReader, CommandExecutorI commandExecutor) {

        this.LOG = log;
        this.contentTypes = contentTypes;

        this.privileges = privileges;
        this.conf = conf;
        // Boolean.parseBoolean is true only for "true" in any case, so any other configured value
        // turns protection off.
        this.isProtected = Boolean.parseBoolean(this.conf.get("os.protected", "true"));
        this.commandReader = commandReader;
        this.commandExecutor = commandExecutor;

    }

    // Repeated parameters keep only their last value: a=1&a=2 yields a → "2".
    private Map<String, String> flattenParameters(Map<String, String[]> params) {

        Map<String, String> flattenMap = new HashMap<String, String>();

        for (String key : params.keySet()) {

            String[] values = params.get(key);

            flattenMap.put(key, values[values.length - 1]);
        }

        return flattenMap;
    }

    @Override
    public AuthorizationConstraint getConstraint(final HttpServletRequest request)
            throws ServletException, IOException {

        // Disable protection by declaring os.protected as false in your
        // ORDS config
        if (this.isProtected) {

            // Every request is then restricted to holders of the OS_PRIVILEGE privilege.
            return this.privileges.constraint(OS_PRIVILEGE);

        }

        return super.getConstraint(request);

    }

    private void handleMetadataRequest(HttpServletRequest request, HttpServletResponse response) {

        String uri = request.getRequestURL().toString();

        List<OSCommand> commands = this.commandReader.getCommands();

        String contextPath = request.getContextPath();
        String scheme = request.getScheme();

        String host = uri.substring(0, uri.indexOf(contextPath)).replaceFirst(scheme + "://", "");
        String basePath = uri.substring(uri.indexOf(contextPath), uri.toLowerCase(Locale.ROOT).indexOf("/metadata-catalog"))+"/";
        YAMLGenerator generator = new YAMLGenerator(commands, YAMLGenerator.FORMAT.FORM);

        String result = generator.generate(host, scheme, basePath);

        OutputStream out;

        try {
            out = response.getOutputStream();

            InputStream executeStream = StreamCopy.toInputStream(result);

            if (executeStream != null) {
                StreamCopy.drain(executeStream, out);
            }
            out.flush();

        } catch (IOException e) {
            throw new InternalServerException(e);
        }

    }

    protected void doGet(final HttpServletRequest request,
            final HttpServletResponse response) {

        String uri = request.getRequestURL().toString();
        String[] parts = null;

        // There are more url parts, we want the last two
        parts = uri.split("/");

        // For .../os/metadata-catalog/api.yaml, the last two parts are "metadata-catalog" and
        // "api.yaml". Any other GET path ends in a 404.
        if (parts.length > 2) {

            String tentativeMeta = parts[parts.length - 2];
            String tentativeYAML = parts[parts.length - 1];

            if ("metadata-catalog".equalsIgnoreCase( tentativeMeta) && tentativeYAML != null &&
                tentativeYAML.endsWith(".yaml")){

                    handleMetadataRequest(request, response);

            } else {

                throw new NotFoundException();

            }

        } else {

            throw new NotFoundException();

        }

    }

    protected void doPost(final HttpServletRequest request,
            final HttpServletResponse response) {

        final String invoker = request.getRemoteUser();
        FormFields formFields = new FormFields(request);
        final String servletContext = this.getServletContext().getContextPath();
        final String base = request.getContextPath();

        String commandParameter = null;
        String verbParameter = null;
        String formatParameter = null;

        // When protection is off, requests are refused unless the servlet's own context path
        // equals the request's context path.
        if (!this.isProtected && !servletContext.equals(base)) {

            throw new NotFoundException();

        }

        commandParameter = (String) formFields.get("command");
        verbParameter = (String) formFields.get("option");
        formatParameter = (String) formFields.get("format");

        // There are probably more url parts, we want the command name
        // and the verb which are the last two
        if (commandParameter == null || "".equals(commandParameter)) {

            String requestURI = request.getRequestURI();

            String[] parts = requestURI.split("/");

            // For /ords/os/ls/list, the command is "ls" and the verb is "list". These URL values
            // replace any verb or format fields only when no command field was sent.
            if(parts.length > 1){
                 commandParameter = parts[parts.length - 2];
                 verbParameter = parts[parts.length - 1];

            }

        }

        /*
         * 'ords' is not allowed as a command name.
         */
        if ("ords".equalsIgnoreCase(commandParameter)
                || commandParameter == null) {

            throw new NotFoundException();

        }

        // All our parameters extracted and ready for action now

        OSCommand cmd = this.commandReader.searchCommand(commandParameter);
        Verb verb = null;

        if (cmd != null) {
            LOG.fine("[OSC] Command matched: " + cmd.commandName);

            // A command without a matching verb leaves verb null, which ends in a 404 below. The
            // fields are still overwritten with that null verb.
            verb = cmd.matchVerb(verbParameter);

            // Keep verb and parameters for the post execution
            this.verb = verb;
            this.invoker = invoker;
            // The executor receives the raw request parameter map flattened, not the FormFields
            // values.
            this.parameters = this.flattenParameters(request.getParameterMap());

        }

        OSStream executeStream = null;
        if (verb != null) {

            LOG.fine("[OSC] Verb matched: " + verb.name);
            executeStream = this.commandExecutor.execute(verb, CommandExecutorProvider.TYPE.EXEC, invoker, this.parameters);

        } else {

            throw new NotFoundException();

        }

        /*
         * The content type comes from the 'format' parameter ('xml', 'json',
         * 'stream', anything else is text), otherwise from the verb's type,
         * otherwise it is discovered from the output.
         */
        ContentType ctype = ContentTypes.TEXT;

        // A null result means nothing ran or the process failed, which is answered with 204 and an
        // empty body.
        if (executeStream == null) {

            response.setStatus(HttpServletResponse.SC_NO_CONTENT);

            return;

        }

          // Binary output is not handled and goes to Unsupported.unsupported().
          if (executeStream.isBinary()) {
              Unsupported.unsupported();

        } else {

            if (formatParameter != null) {
                ctype = ContentTypes.TEXT;
                if ( "xml".equalsIgnoreCase(formatParameter)) {
                    ctype = ContentTypes.XML;
                } else if ("json".equalsIgnoreCase(formatParameter)) {
                    ctype = ContentTypes.JSON;
                } else if ("stream".equalsIgnoreCase(formatParameter)){
                    ctype = ContentTypes.STREAM;
                }
            } else {

                final Types type = verb.type;

                ctype = this.contentTypes.mapType(type);

                if (ctype == null) {

                    // If reading fails, output stays empty and discovery returns text.
                    String output = "";
                    try {
                        output = StreamCopy.string(executeStream.getStream());
                    } catch (IOException e1) {
                        log("Failed to read the stream to determine a dynamic content type", e1);
                    }

                    ctype = this.contentTypes.discoverType(output);

                    // The original stream was consumed, wrap the read output again
                    try {
                        executeStream = new OSStream(StreamCopy.toInputStream(output));
                    } catch (IOException e1) {
                        log("Failed to convert to stream after discovering the output", e1);
                    }

                }

            }

        }

        // Written before the body is drained, since headers cannot change once output is sent.
        response.setContentType(ctype.toString());

        OutputStream out;
        try {

            out = response.getOutputStream();
            StreamCopy.drain(executeStream.getStream(), out);
            out.flush();

        } catch (IOException e) {

            throw new InternalServerException(e);

        }
    }

    @Override
    public void destroy() {

        super.destroy();

        // Execute post execution statement, if it exists
        if (this.verb != null) {

            // Only a non-empty postExec runs. Its output is read solely for logging and never
            // reaches any client.
            if (!"".equals(this.verb.postExec)) {

                LOG.fine("[OSC] POSTEXEC verb: " + verb.name);
                OSStream stream = this.commandExecutor.execute(this.verb, CommandExecutorProvider.TYPE.POST_EXEC, this.invoker, this.parameters);

                try {

                    String cleanResult = "";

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

    }

}
