/*
 * Runs the standalone command: it builds one set of server settings from several sources, asks on
 * the console for any scheme, port, host, certificate or static image value still missing, saves
 * the result, and then starts the embedded server and blocks until it stops. execute reads the
 * migrated configuration, then stored standalone.properties, then JVM system properties, and
 * applies command-line options on top through configure. An install parameters file, loaded by
 * getInstallParams, can supply values or prompt defaults through getValue. Once the settings are
 * final, updateInstallProperties copies them back into the install parameters, and
 * writeInstallProperties stores a filtered copy built by createInstallProperties. All writing,
 * user creation and cleanup happen before the server is built, and only when a configuration
 * folder was injected.
 */
package oracle.dbtools.standalone;

import static oracle.dbtools.common.util.NullOrEmpty.nullOrEmpty;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.inject.Inject;
import javax.inject.Named;

import oracle.dbtools.common.install.InstallConstants;
import oracle.dbtools.common.util.Closeables;
import oracle.dbtools.common.util.Console;
import oracle.dbtools.common.util.Files;
import oracle.dbtools.common.util.NullOrEmpty;
import oracle.dbtools.common.util.PrimitiveTypes;
import oracle.dbtools.common.util.SortedProperties;
import oracle.dbtools.plugin.api.cmdline.CommandProvider;
import oracle.dbtools.plugin.api.cmdline.annotations.Command;
import oracle.dbtools.plugin.api.cmdline.annotations.Option;
import oracle.dbtools.plugin.api.di.annotations.Optional;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.i18n.annotations.TranslatableText;
import oracle.dbtools.plugin.api.logging.Log;

/**
 * The option names declared here are the keys that execute reads back from its values map. execute
 * also reads "preserveParamFile", "install.params", "installtype" and "paramfile", which are not
 * among these declared options.
 */
@Provides
@Command(
        name = "standalone",
		description = @TranslatableText(type=StandaloneMessages.class, id="STANDALONE", arguments = "Oracle REST Data Services"),
        options = {
                @Option(name = "secure-port", type = Integer.class, description = @TranslatableText(type=StandaloneMessages.class, id="HTTPS_PORT")),
                @Option(name = "secure-host", description = @TranslatableText(type=StandaloneMessages.class, id="SSL_HOSTNAME")),
                @Option(name = "secure-cert-path", description = @TranslatableText(type=StandaloneMessages.class, id="SSL_CERT_PATH")),
                @Option(name = "secure-cert-key-path", description = @TranslatableText(type=StandaloneMessages.class, id="SSL_CERT_KEY_PATH")),
                @Option(name = "port", type = Integer.class, description = @TranslatableText(type=StandaloneMessages.class, id="HTTP_PORT")),
                @Option(name = "apex-images", description = @TranslatableText(type=StandaloneMessages.class, id="APEX_IMAGES")),
                @Option(name = "context-path", description = @TranslatableText(type=StandaloneMessages.class, id="CONTEXT_PATH", arguments = "Oracle REST Data Services")),
                @Option(name = "static-context-path", description = @TranslatableText(type=StandaloneMessages.class, id="IMAGES_CONTEXT_PATH")),
                @Option(name = "doc-root", description = @TranslatableText(type=StandaloneMessages.class, id="DOC_ROOT")),
                @Option(name = "parameterFile", description = @TranslatableText(type=StandaloneMessages.class, id="PARAMETERFILE"))
        }
)
public class Standalone implements CommandProvider {

    // conf is optional and may be null. In that case no stored settings are read, no default
    // document root is set, and nothing is written to disk before the server starts.
    @Inject
    protected Standalone(final Log log, @Named("war") final Path war,
                         @Optional @Named("conf-folder") final Path conf) {
        this.log = log;
        this.war = war;
        this.conf = conf;
    }

    // Resolves links only for a path that exists. A missing path, or one whose resolution throws
    // IOException (logged at fine level), is returned unchanged, so the result is never null for a
    // non-null input.
    private Path realPath(final Path path) {
    	if (Files.exists(path)) {
    		try {
    			return path.toRealPath();
    		} catch (IOException e) {
    			log.fine(e);
    		}
    	}
    	return path;
    }
    
    // For most settings, a command-line option wins over a value from a parameter file whose
    // creator is "sqldev". That in turn wins over system properties, stored properties and
    // built-in defaults. The call returns only after the server has stopped or failed to start.
    @Override
    public void execute(final Map<String, Object> values) throws Exception {
        // home and conf hold the same value. Later null checks on home decide whether anything is
        // persisted.
        final Path home = this.conf;

        //Get command line options
        Integer httpsPort = (Integer) values.get("secure-port");
        // Each option is null when it was not given. configure treats null as "no override", so
        // the stored value is kept.
        String sslHostname = (String) values.get("secure-host");
        String sslCertPath = (String) values.get("secure-cert-path");
        String sslKeyPath = (String) values.get("secure-cert-key-path");
        Integer httpPort = (Integer) values.get("port");
        String staticPath = (String) values.get("apex-images");
        String contextPath = (String) values.get("context-path");
        String staticContextPath = (String) values.get("static-context-path");
        String docRoot = (String) values.get("doc-root");

        // For example, a conf of /opt/conf gives /opt/conf/standalone/doc_root, with links
        // resolved if that folder exists.
        String defaultDocRoot = conf == null ? null : realPath(conf.resolve(DEFAULT_DOC_ROOT)).toString();

        // Only one scheme can be configured at a time, so giving both ports on the command line is
        // rejected before anything is read or written.
        if (httpsPort != null && httpPort != null) {
            throw new Exception(StandaloneMessages.get("ERR_MULTI_PORTS"));
        }

        // Later puts overwrite earlier ones. Stored standalone.properties entries replace migrated
        // ones, and system properties then replace both, so a JVM property such as jetty.port
        // beats the stored file.
        Properties props = home == null ? new SortedProperties() :
        	new ApexProperties(home).migrate();
        Properties stored = conf == null ? new SortedProperties() :
            readProperties(conf.resolve(STANDALONE_PROPERTIES));
 
        // propertyNames also walks any defaults attached to the stored Properties, which a plain
        // putAll of the table would skip.
        Enumeration<String> names = (Enumeration<String>) stored.propertyNames();
        while (names.hasMoreElements()) {
            String name = names.nextElement();
            String value = stored.getProperty(name);
            props.put(name, value);
        }
        props.putAll(System.getProperties());

        // When true, the install parameters file is neither updated nor rewritten at the end of
        // the run.
        boolean preserveParamFile = false;

        if (values.get("preserveParamFile") != null) {
            preserveParamFile = (boolean) values.get("preserveParamFile");
        }

        // Decides whether the static images prompt is suppressed. If
        // "standalone.skip.static.resources" is true, it is skipped. Otherwise, a non-empty
        // plsql.gateway.add of false skips it, and so does true combined with a db.username other
        // than APEX_PUBLIC_USER (compared ignoring case). For example, plsql.gateway.add=true with
        // db.username=ORDS_PUBLIC skips the prompt, while the same flag with no db.username keeps
        // it.
        boolean skipStaticPath = false;

        Properties installParams = getInstallParams(values);
        String installType = null;
        if (installParams != null) {
            skipStaticPath = Boolean.valueOf(installParams.getProperty("standalone.skip.static.resources"));
            if (!skipStaticPath) {
                if (installParams.containsKey("plsql.gateway.add") && (!installParams.containsKey("plsql.gateway.add") ||
                        !NullOrEmpty.nullOrEmpty((String)installParams.get("plsql.gateway.add")))) {
                    boolean isAddGateway = Boolean.parseBoolean((String) installParams.get("plsql.gateway.add"));
                    if (isAddGateway) {
                        // Read the db.username from the install.params
                        String dbUser = (String) installParams.get("db.username");
                        if (dbUser != null && !(dbUser.equalsIgnoreCase(APEX_PUBLIC_USER))) {
                            skipStaticPath = true;
                        }
                    }else {
                        skipStaticPath = true;
                    }
                    
                } else {
                    skipStaticPath = false;
                }
            }

            // If this is a sqldev created file, apply install params
            String paramCreator = (String) installParams.get("file.creator");
            // For a file whose creator is "sqldev", its values only fill options that were not
            // given on the command line.
            if (paramCreator != null && paramCreator.equals("sqldev")) {
                if (nullOrEmpty(staticPath)) {
                    staticPath = (String) installParams.get("standalone.static.images");
                }

                // Integer.parseInt throws NumberFormatException for a non-numeric port in the
                // file, which ends execute before any prompt.
                if (installParams.containsKey("standalone.use.https") && Boolean.parseBoolean((String) installParams.get("standalone.use.https"))) {
                    if (httpsPort == null && !nullOrEmpty((String)installParams.get("standalone.https.port"))) {
                        httpsPort = Integer.parseInt((String) installParams.get("standalone.https.port"));
                    }

                    if (sslHostname == null && !nullOrEmpty((String)installParams.get("standalone.ssl.host"))) {
                        sslHostname = (String) installParams.get("standalone.ssl.host");
                    }

                    if (installParams.containsKey("standalone.use.ssl.cert") && Boolean.parseBoolean((String) installParams.get("standalone.use.ssl.cert"))) {
                        if (sslCertPath == null && !nullOrEmpty((String) installParams.get("standalone.ssl.cert.path"))) {
                            sslCertPath = (String) installParams.get("standalone.ssl.cert.path");
                        }

                        if (sslKeyPath == null && !nullOrEmpty((String) installParams.get("standalone.ssl.key.path"))) {
                            sslKeyPath = (String) installParams.get("standalone.ssl.key.path");
                        }
                    }
                } else {
                    // Records the http scheme explicitly when the file does not say, so a later
                    // simple-install scheme choice reads it as false.
                    if (!installParams.containsKey("standalone.use.https")) installParams.put("standalone.use.https", "false");

                    if (httpPort == null && !nullOrEmpty((String) installParams.get("standalone.http.port"))) {
                        httpPort = Integer.parseInt((String) installParams.get("standalone.http.port"));
                    }
                }
            }

            // getInstallParams sets this to "simple" for files whose creator is "sqldev", which
            // makes getValue return file values without prompting.
            installType = (String)installParams.get("install.type");
        }

        // Fall back to the --installtype option
        if (nullOrEmpty(installType)) {
            installType = (String) values.get("installtype");
        }

        // cmdLineSchemePromptUser forces the scheme prompt when the command line switches to https
        // without enough details. useHttps is the scheme recorded for that case.
        boolean cmdLineSchemePromptUser = false;
        boolean useHttps = false;

        // Detects a switch from stored http-only settings (jetty.port set, no secure port) to
        // https. With no host given, the user is prompted. With a host but neither cert nor key,
        // both become EMPTY, meaning a self-signed certificate. With only one of the two, the user
        // is prompted. In every switch case jetty.port is dropped so only https remains.
        if (!nullOrEmpty(props)) {
            if (httpsPort != null) {
                if (nullOrEmpty((String)props.get("jetty.secure.port")) && !nullOrEmpty((String)props.get("jetty.port"))) {
                    if (nullOrEmpty(sslHostname)) {
                        cmdLineSchemePromptUser = true;
                    } else {
                        if (sslCertPath == null && sslKeyPath == null) {
                            // no ssl cert/key specified on command line, default to self-signed cert
                            sslCertPath = EMPTY;
                            sslKeyPath = EMPTY;
                        } else if ((sslCertPath == null && sslKeyPath != null) || (sslCertPath != null && sslKeyPath == null)) {
                            cmdLineSchemePromptUser = true;
                        }
                    }
                    props.remove("jetty.port");
                }
                useHttps = true;
            } else {
                // The reverse switch: an http port on the command line over stored https-only
                // settings discards all https keys so they cannot linger next to the http port.
                if (httpPort != null && nullOrEmpty((String)props.get("jetty.port")) && !nullOrEmpty((String)props.get("jetty.secure.port"))) {
                    // scheme flipped, clear out https information
                    props.remove("jetty.secure.port");
                    props.remove("ssl.host");
                    props.remove("ssl.cert");
                    props.remove("ssl.cert.key");
                }
            }
        }

        // Storing the scheme lets a simple install pick it in the scheme choice below instead of
        // asking.
        if (installParams != null && cmdLineSchemePromptUser) {
            // Record the scheme requested on the command line
            installParams.put("standalone.use.https", Boolean.toString(useHttps));
        }

        // Command-line values are applied after all stored and file-derived values, so they
        // override them. The context paths get their defaults here only when nothing is stored.
        configure(props, "jetty.port", PrimitiveTypes.string(httpPort), null);
        configure(props, "jetty.secure.port", PrimitiveTypes.string(httpsPort), null);
        configure(props, "ssl.host", PrimitiveTypes.string(sslHostname), null);
        configure(props, "ssl.cert", PrimitiveTypes.string(sslCertPath), null);
        configure(props, "ssl.cert.key", PrimitiveTypes.string(sslKeyPath), null);
        configure(props, "standalone.context.path", contextPath, "/ords");
        configure(props, "standalone.static.context.path", staticContextPath, "/i");
        configure(props, "standalone.static.path", staticPath, null);

        // These flags are read after configure because they may come from stored properties. A
        // missing key counts as false.
        boolean doNotPrompt = (boolean) PrimitiveTypes.valueOf(props.getProperty("standalone.static.do.not.prompt", "false"), Boolean.class);
        boolean doNotPromptScheme = (boolean) PrimitiveTypes.valueOf(props.getProperty("standalone.scheme.do.not.prompt", "false"), Boolean.class);

        // Without a configuration folder there is no default document root, so only an explicit
        // stored value is kept.
        if (defaultDocRoot != null) {
            configure(props, "standalone.doc.root", docRoot, defaultDocRoot);
        }

        final Console console = Console.instance();

        // An empty answer records standalone.static.do.not.prompt=true so later runs do not ask
        // again. A non-empty answer becomes the static path that is saved below.
        if (skipStaticPath) {
            props.put("standalone.static.do.not.prompt", "true");
        } else if (props.getProperty("standalone.static.path") == null && !doNotPrompt) {
            final String input = getValue(console, installParams, APEX_IMAGES, "standalone.static.images", installType);
            if (nullOrEmpty(input)) {
                props.put("standalone.static.do.not.prompt", "true");
            } else {
                staticPath = input;
                props.put("standalone.static.path", input);
            }
        }
        // promptUser is false whenever --port was given. Otherwise it is true if the scheme was
        // never settled before, if the command line asked for a prompt, or if neither port is set.
        // For example, stored jetty.port=8080 with standalone.scheme.do.not.prompt=true and no
        // options gives no prompt.
        boolean isSimpleInstall = (installType != null && installType.equals("simple"));
        //A --port on the command line suppresses the scheme prompt
        boolean promptUser = false;
        if (httpPort != null) {
            promptUser = false;
        } else {
            promptUser = !doNotPromptScheme || cmdLineSchemePromptUser || ( nullOrEmpty(props.getProperty("jetty.port")) && nullOrEmpty(props.getProperty("jetty.secure.port")));
        }

        if (promptUser) {
            boolean promptScheme = true;
            // Option 1 is http and 2 is https, matching SCHEME_TYPE_PROMPT's choices. A simple
            // install that already records standalone.use.https takes its value without asking.
            int schemeOption = 1;
            if (isSimpleInstall && installParams.containsKey("standalone.use.https")) {
                schemeOption = Boolean.parseBoolean((String) installParams.get("standalone.use.https")) ? 2 : 1;
                promptScheme = false;
            }
            if (promptScheme) {
                String schemaTypeChoice = SCHEME_TYPE_PROMPT.prompt(console);
                // Any choice other than 2 falls through to the http branch.
                schemeOption = (int) PrimitiveTypes.valueOf(schemaTypeChoice, Integer.class);
            }
            switch (schemeOption) {
                case 2:
                    // installParams is checked for null before each use from here on in both
                    // branches.
                    if (installParams != null && props.getProperty("jetty.secure.port") != null && !nullOrEmpty(props.getProperty("jetty.secure.port"))) {
                        installParams.put("standalone.https.port", props.getProperty("jetty.secure.port"));
                    }

                    String input = getValue(console, installParams, HTTPS_PORT_PROMPT, "standalone.https.port", installType);
                    httpsPort = PrimitiveTypes.valueOf(input, Integer.class);
                    props.put("jetty.secure.port", input);

                    if (installParams != null && props.getProperty("ssl.host") != null && !nullOrEmpty(props.getProperty("ssl.host"))) {
                        installParams.put("standalone.ssl.host", props.getProperty("ssl.host"));
                    }
                    String host = getValue(console, installParams, SSL_HOST_PROMPT, "standalone.ssl.host", installType);
                    props.put("ssl.host", host);

                    // Option 1 is a self-signed certificate and 2 is a user-supplied certificate
                    // and key. A simple install with standalone.use.ssl.cert set chooses without
                    // asking.
                    int certOption = 1;
                    if (isSimpleInstall && installParams != null && installParams.containsKey("standalone.use.ssl.cert")) {
                        certOption = Boolean.parseBoolean((String) installParams.get("standalone.use.ssl.cert")) ? 2 : 1;
                    } else {
                        String certTypeChoice = CERT_TYPE_PROMPT.prompt(console);
                        certOption = (int) PrimitiveTypes.valueOf(certTypeChoice, Integer.class);
                    }
                    // Empty cert and key values mark a self-signed certificate, the same
                    // convention as the EMPTY assignment above.
                    if (certOption == 1) {
                        // Self Signed cert
                        props.put("ssl.cert", "");
                        props.put("ssl.cert.key", "");
                    } else {
                        // User signed
                        if (installParams != null && props.getProperty("ssl.cert") != null) {
                            installParams.put("standalone.ssl.cert.path", props.getProperty("ssl.cert"));
                        }
                        String ssl_cert = getValue(console, installParams, SSL_CERT_PROMPT, "standalone.ssl.cert.path", installType);

                        if (installParams != null && props.getProperty("ssl.cert.key") != null) {
                            installParams.put("standalone.ssl.key.path", props.getProperty("ssl.cert.key"));
                        }
                        String ssl_key = getValue(console, installParams, SSL_CERT_KEY_PROMPT, "standalone.ssl.key.path", installType);
                        props.put("ssl.cert", ssl_cert);
                        props.put("ssl.cert.key", ssl_key);
                        props.remove("jetty.port");
                    }
                    break;
                // The http branch also removes every https key, so exactly one scheme is left in
                // the saved settings.
                default:
                    if (installParams != null && props.getProperty("jetty.port") != null && !nullOrEmpty(props.getProperty("jetty.port"))) {
                        installParams.put("standalone.http.port", props.getProperty("jetty.port"));
                    }

                    String httpValue = getValue(console, installParams, HTTP_PORT_PROMPT, "standalone.http.port", installType);
                    httpPort = PrimitiveTypes.valueOf(httpValue, Integer.class);
                    props.put("jetty.port", httpValue);
                    props.remove("jetty.secure.port");
                    props.remove("ssl.host");
                    props.remove("ssl.cert");
                    props.remove("ssl.cert.key");
                    break;
            }
            // Marks the scheme as settled, so later runs prompt only when the conditions for
            // promptUser above force it.
            props.put("standalone.scheme.do.not.prompt", "true");
        }

        // Persisting happens in this order: standalone.properties first, then the install
        // parameters are synced and written, then users are created, and finally a
        // "sqldev"-created parameter file is deleted.
        if (home != null) {
            writeProperties(home, STANDALONE_PROPERTIES, props);

            if (!preserveParamFile) {
                updateInstallProperties(props, installParams);

                writeInstallProperties(values, installParams);
            }

            // installParams is checked for null here, since getInstallParams
            // may return null.
            String configStatus = installParams == null ? null : (String) installParams.get("config.status");
            // Users are created only when the parameter file reports REQUIRES_CONFIG and at least
            // one complete user name and password pair is present.
            if (!nullOrEmpty(configStatus) && configStatus.equals("REQUIRES_CONFIG")) {
                List<String[]> userList = getUserList(installParams);
                if (!nullOrEmpty(userList)) {
                    ModifyUser.createUsers(home, userList);
                }
            }

            cleanup(values, installParams);
        }

        // This default is added after writeProperties has run for this execution, so it applies to
        // this server start.
        if (!props.containsKey(RESOURCE_TEMPLATES_ENABLED)) {
            props.put(RESOURCE_TEMPLATES_ENABLED, Boolean.TRUE.toString());
        }

        // The server is built from the conf folder and the merged props, with requireConfiguration
        // set to true.
        StandaloneConfiguration serverConfiguration =
                StandaloneServer.newServer()
                .log(this.log)
                .requireConfiguration(true)
                .using(this.conf, props)
                .build();
        // try-with-resources closes the server once join returns. A port conflict is logged as a
        // short severe message with detail at finest level. Other StandaloneException failures are
        // logged in full, and any other exception propagates to the caller.
        try (StandaloneServer server = serverConfiguration.start()) {
            server.join();
        } catch (final PortInUseException e) {
            log.severe(e.getMessage());
            log.finest(e);
        } catch (final StandaloneException e) {
            log.severe(e);
        }
    }

    // Strips the last extension only when the dot is not the first character. "ords.war" gives
    // "/ords", "ords" gives "/ords", and ".war" stays "/.war".
    protected String contextPath(final File war) {
        String name = war.getName();
        final int lastDot = name.lastIndexOf('.');
        if (lastDot > 0) name = name.substring(0, lastDot);
        return "/" + name;
    }

    // A non-null override always replaces the stored value. With a null override, the default is
    // used only when nothing is stored. For example, contextPath null with no stored
    // standalone.context.path gives "/ords", while a stored "/api" is kept.
    private void configure(final Properties props, final String name,
    		               final String override, final String defaultValue) {
        if (override == null) {
            final String value = props.getProperty(name);
            if (value == null && defaultValue != null) {
                props.put(name, defaultValue);
            }
        } else {
            props.put(name, override);
        }
    }

    // An already loaded "install.params" object in values is used as-is. Otherwise the file named
    // by parameterFile, or the default path, is read through the war's file system. The result is
    // null whenever readProperties returns null, and callers check for that.
    private Properties getInstallParams(final Map<String, Object> values) throws IOException {
        Properties installProps = (Properties)values.get("install.params");

        if (installProps == null) {
            String paramFileName = (String) values.get("parameterFile");

            if (nullOrEmpty(paramFileName)) {
                paramFileName = defaultInstallParametersPath().toString();
            }

            installProps = readProperties(war.getFileSystem().getPath(paramFileName));

            if (installProps != null) {
                final String paramCreator = (String) installProps.get("file.creator");
                if (paramCreator != null && paramCreator.equals("sqldev")) {
                    installProps.put("install.type", "simple");
                }
            }
        }
        return installProps;
    }

    // The file sits in a params folder beside the war. For example, /u01/ords/ords.war gives
    // /u01/ords/params/ords_params.properties.
    Path defaultInstallParametersPath() {
        return war.getParent().resolve("params/ords_params.properties").toAbsolutePath();
    }

    // Returns zero, one or two entries, each holding a user name, a password and a role label. A
    // pair is skipped unless both its user name and password are non-empty.
    private List<String[]> getUserList(final Properties installParams) {
        List<String[]> users = new ArrayList<String[]>();
        String user = (String)installParams.get("ords.admin.username");
        String passwd = (String)installParams.get("ords.admin.password");
        if (!nullOrEmpty(user) && !nullOrEmpty(passwd)) {
            String[] userInfo = new String[] {user, passwd, "Listener Administrator"};
            users.add(userInfo);
        }

        user = (String)installParams.get("ords.sqldev.username");
        passwd = (String)installParams.get("ords.sqldev.password");
        if (!nullOrEmpty(user) && !nullOrEmpty(passwd)) {
            String[] userInfo = new String[] {user, passwd, "SQL Developer"};
            users.add(userInfo);
        }

        return users;
    }

    // With non-empty install parameters, a stored value is returned unprompted for a simple
    // install and is otherwise offered as the prompt default. The answer is then written back
    // under key, so updateInstallProperties and writeInstallProperties see it. With null or empty
    // parameters, the user is simply prompted and nothing is recorded.
    private String getValue(final Console console, final Properties installParams, final Prompt prompter, final String key, final String installType) {
        if (installParams != null && !installParams.isEmpty()) {
            // Use provided default values, and these must be set into the installParams file before being prompted
            String value = (String) installParams.get(key);
            if (!nullOrEmpty(value)) {
                if (installType != null && installType.equals("simple")) {
                    return value;
                } else {
                    prompter.setDefaultValue(value);
                }
            }

    		value = prompter.prompt(console);
            installParams.put(key, value);

            return value;
    	}        	
    	return prompter.prompt(console);
    }

    // Mirrors the final server settings into the install parameter keys. A secure port means
    // https: certificate paths are kept only for a user certificate, and the http port is removed.
    // An http port removes every https key. With neither port, an error is logged and the scheme
    // keys are left untouched.
    private void updateInstallProperties(final Properties props, final Properties installParams) {
        if (nullOrEmpty(props) || installParams == null) return;

        // Set the https/http and other ssl properties into the installParams
        if (!nullOrEmpty((String) props.get("jetty.secure.port"))) {
            installParams.put("standalone.use.https", "true");
            installParams.put("standalone.https.port", props.get("jetty.secure.port"));
            installParams.put("standalone.ssl.host", props.get("ssl.host"));

            if (!nullOrEmpty((String) props.get("ssl.cert"))) {
                installParams.put("standalone.use.ssl.cert", "true");
                installParams.put("standalone.ssl.cert.path", props.get("ssl.cert"));
                installParams.put("standalone.ssl.key.path", props.get("ssl.cert.key"));
            } else {
                installParams.put("standalone.use.ssl.cert", "false");
                installParams.remove("standalone.ssl.cert.path");
                installParams.remove("standalone.ssl.key.path");
            }

            installParams.remove("standalone.http.port");
        } else if (!nullOrEmpty((String) props.get("jetty.port"))) {
            installParams.put("standalone.use.https", "false");
            installParams.put("standalone.http.port", props.get("jetty.port"));

            installParams.remove("standalone.https.port");
            installParams.remove("standalone.ssl.host");
            installParams.remove("standalone.ssl.cert.path");
            installParams.remove("standalone.ssl.key.path");
            installParams.remove("standalone.use.ssl.cert");
        } else {
            log.severe("The scheme port (https/http) is missing.");
        }

        if (!nullOrEmpty((String)props.get("standalone.static.path"))) {
            installParams.put("standalone.static.images", props.get("standalone.static.path"));
        } else {
            installParams.remove("standalone.static.images");
        }
    }

    // The parameterFile option chooses the target unless it is absent or the file was created by
    // "sqldev", in which case the default path is used. Nothing is written when no listed key
    // survives the filter. The stream is closed in finally, and any IOException is rethrown.
    private void writeInstallProperties(final Map<String, Object> values, final Properties installProps) throws IOException {
        if (installProps == null || installProps.isEmpty()) return;

        String paramFileName = (String) values.get("parameterFile");
        final String paramCreator = (String) installProps.get("file.creator");

        if (nullOrEmpty(paramFileName) || (paramCreator != null && paramCreator.equals("sqldev"))) {
            paramFileName = defaultInstallParametersPath().toString();
        }

        SortedProperties sortedProps = createInstallProperties(installProps);
        if (nullOrEmpty(sortedProps)) return;

        Path paramFile = war.getFileSystem().getPath(paramFileName);

        OutputStream out = null;
        try {
            out = Files.outputStream(paramFile);
            sortedProps.store(out, null);
        } catch (IOException e) {
            throw e;
        } finally {
            Closeables.close(out);
        }
    }

    // Only keys in INSTALL_PARAM_SET are written. Blank values survive only for mandatory keys,
    // and are written as "". Missing keys are skipped, since Properties rejects a null value.
    private static SortedProperties createInstallProperties(final Properties installParams) {
        // Returns null for empty input, which writeInstallProperties detects through nullOrEmpty.
        if (nullOrEmpty(installParams)) return null;
        SortedProperties props = new SortedProperties();
        Iterator <String> iter = InstallConstants.INSTALL_PARAM_SET.iterator();
        while (iter.hasNext()) {
            String key = iter.next();
            String value = (String)installParams.get(key);
            // Whitespace-only counts as blank. For example, "  " under an optional key is dropped,
            // while under a mandatory key it is written as "".
            if (value != null && value.trim().isEmpty()) {
                // Still retain mandatory params that are empty ("") from original params file
                if (!InstallConstants.INSTALL_PARAM_OPTIONAL.contains(key)) {
                    props.put(key, "");
                }
            } else if (value != null) {
                // Other params are copied as they are
                props.put(key,value);
            }
        }

        return props;
    }

    // Reading and writing both go through the shared StandaloneProperties instance.
    private static Properties readProperties(final Path propFile) throws IOException {
        return StandaloneProperties.instance().read(propFile);
    }

    private static void writeProperties(final Path propFile, final Properties props) throws IOException {
        StandaloneProperties.instance().write(props, propFile);
    }

    // Resolves the file name under the configuration folder, for example
    // conf/standalone/standalone.properties.
    private static void writeProperties(final Path home, final String filename, final Properties props) throws IOException {
        writeProperties(home.resolve(filename), props);
    }

    // Deletes the parameter file named by "paramfile", or by parameterFile when that is empty, but
    // only for files whose creator is "sqldev". The result of delete is ignored. When neither
    // value is set, nothing is deleted.
    private void cleanup(final Map<String, Object> values, final Properties installProps) throws IOException {
        if (installProps != null) {
            final String paramCreator = (String)installProps.get("file.creator");
            if (paramCreator != null && paramCreator.equals("sqldev")) {
                String paramFile = (String)values.get("paramfile");
                if (nullOrEmpty(paramFile)) {
                    paramFile = (String)values.get("parameterFile");
                }
                if (paramFile != null) {
                    File sqldevFile = Files.file(paramFile);
                    if (sqldevFile.exists()) sqldevFile.delete();
                }
            }
        }
    }

    private final Path conf;
    private final Log log;
    private final Path war;

    private static final String RESOURCE_TEMPLATES_ENABLED = "resource.templates.enabled";

    // This prompt has no default value, so an empty answer is possible. execute treats an empty
    // answer as "do not ask again".
    private static final Prompt APEX_IMAGES = Prompt.prompt("PROMPT_APEX_IMAGES", null);

    private static final String APEX_PUBLIC_USER = "APEX_PUBLIC_USER";

    /**
     * Default document root, relative to the configuration folder
     */
    private static final String DEFAULT_DOC_ROOT = "standalone/doc_root";

    // Both port defaults are only prompt defaults. They reach the saved settings only if the user
    // accepts them at the prompt.
    private static final int DEFAULT_PORT = 8080;

    private static final int DEFAULT_SECURE_PORT = 8443;

    // An empty certificate and key pair signals a self-signed certificate.
    private static final String EMPTY = "";

    private static final Prompt HTTP_PORT_PROMPT = Prompt.prompt("PROMPT_HTTP_PORT", Integer.toString(DEFAULT_PORT));

    private static final Prompt HTTPS_PORT_PROMPT = Prompt.prompt("PROMPT_HTTPS_PORT", Integer.toString(DEFAULT_SECURE_PORT));

    private static final Prompt SSL_CERT_PROMPT = Prompt.prompt("PROMPT_SSL_CERT", null, false);

    private static final Prompt SSL_CERT_KEY_PROMPT = Prompt.prompt("PROMPT_SSL_CERT_KEY", null, false);

    private static final Prompt SSL_HOST_PROMPT = Prompt.prompt("PROMPT_SSL_HOST", null, false);

    // execute treats "1" as a self-signed certificate and "2" as a user-supplied certificate, with
    // "1" as the default.
    private static final Prompt CERT_TYPE_PROMPT =
            Prompt.prompt("PROMPT_SSL_CERT_TYPE",
            		"1", false, "1", "2");

    // execute treats "1" as http and "2" as https, with "1" as the default.
    private static final Prompt SCHEME_TYPE_PROMPT =
            Prompt.prompt("PROMPT_SCHEME_TYPE",
            		"1", false, "1", "2");


    // This path is resolved against the configuration folder, both for reading in execute and for
    // writing before the server starts.
    private static final String STANDALONE_PROPERTIES = "standalone/standalone.properties";
}
