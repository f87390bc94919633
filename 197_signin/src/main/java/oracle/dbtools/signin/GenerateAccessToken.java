/*
 * Command-line command that issues a time-limited access token for one database user in one
 * pluggable database and prints it as JSON together with a sign-in URL. execute builds a
 * data-source identifier from the arguments and checks through JDBCSchemaChecker that the user is
 * allowed to be ORDS enabled and is. It then builds the token from a payload using the schema's
 * crypto keys and resolves the login URL from the base URL. The command refuses to run unless the
 * feature setting is on and a service-name suffix is configured, and each refusal surfaces as a
 * GenerateAccessTokenException.
 */
package oracle.dbtools.signin;

import java.io.IOException;
import java.net.URI;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;
import javax.inject.Named;

import oracle.dbtools.auth.RoleBasedPrincipals;
import oracle.dbtools.common.config.db.DataSourceIdentifier;
import oracle.dbtools.common.jdbc.auth.JDBCSchemaChecker;
import oracle.dbtools.common.pools.DataSourceTarget;
import oracle.dbtools.common.pools.DataSourceTargets;
import oracle.dbtools.common.pools.PoolType;
import oracle.dbtools.common.pools.SchemaType;
import oracle.dbtools.common.timing.TimingClock;
import oracle.dbtools.common.util.URIs;
import oracle.dbtools.plugin.api.cmdline.CommandProvider;
import oracle.dbtools.plugin.api.cmdline.annotations.Argument;
import oracle.dbtools.plugin.api.cmdline.annotations.Command;
import oracle.dbtools.plugin.api.cmdline.annotations.Option;
import oracle.dbtools.plugin.api.conf.TimeDuration;
import oracle.dbtools.plugin.api.di.annotations.Optional;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.i18n.annotations.TranslatableText;
import oracle.dbtools.plugin.api.logging.Log;
import oracle.dbtools.url.mapping.db.targets.SchemaTarget;
import oracle.dbtools.url.mapping.db.targets.SchemaTargets;

@Provides
@Command(name = "generate-access-token", description = @TranslatableText(type = SignInMessages.class, id = "GENERATE_AUTH_CODE_DESCRIPTION"),
options = @Option(name = "pool", description = @TranslatableText(type = SignInMessages.class, id = "POOL_OPTION")),
arguments = {
    @Argument(name = "pdb-name", description = @TranslatableText(type = SignInMessages.class, id = "PDB_ARGUMENT")),
    @Argument(name = "database-user", description = @TranslatableText(type = SignInMessages.class, id = "DB_USER_ARGUMENT")),
    @Argument(name = "base-url", description = @TranslatableText(type = SignInMessages.class, id = "ORDS_BASE_URL")),
    @Argument(name = "redirect-path", description = @TranslatableText(type = SignInMessages.class, id = "REDIRECT_PATH_ARGUMENT"))
})
@SuppressWarnings({"CdiInjectionPointsInspection", "MalformedFormatString"})
public class GenerateAccessToken implements CommandProvider {

    private final String administratorRoleName;

    private final TimingClock clock;

    private final DataSourceTargets dataSources;

    // Appended to the pdb-name argument to form the database service name; when it is null the
    // command stays disabled.
    private final String dbServiceNameSuffix;

    private final boolean enabled;

    private final Log log;

    private final RoleBasedPrincipals principals;

    private final SchemaTargets schemas;

    // Receives the JSON result followed by a newline.
    private final Appendable stdout;

    private final TimeDuration tokenLifetime;

    @Inject
    GenerateAccessToken(final Log log, TimingClock clock, DataSourceTargets dataSources, SchemaTargets schemas,
                        RoleBasedPrincipals principals,
                        @Named("security.generate.token.enabled") boolean generateAccessTokenEnabled,
                        @Named("security.generate.token.lifetime") TimeDuration tokenLifetime,
                        @Optional @Named("db.serviceNameSuffix") String dbServiceNameSuffix,
                        @Optional @Named("jdbc.auth.admin.role") String administratorRoleName,
                        @Named("stdout") Appendable stdout) {
        // Sets a JVM-wide system property as soon as the command is constructed, so anything that
        // reads logging.quiet later in the process sees true.
        System.setProperty("logging.quiet", "true");
        this.log = log;
        this.clock = clock;
        this.schemas = schemas;
        this.dataSources = dataSources;
        this.principals = principals;
        this.tokenLifetime = tokenLifetime;
        // Both conditions are needed: the setting must be true and a suffix must be configured,
        // because the service name cannot be formed without one. SignInTokenEndpoint applies the
        // same rule.
        this.enabled = generateAccessTokenEnabled && dbServiceNameSuffix != null;
        this.dbServiceNameSuffix = dbServiceNameSuffix;
        this.administratorRoleName = administratorRoleName;
        this.stdout = stdout;
    }

    @Override
    public void execute(Map<String, Object> values) throws Exception {
        if (enabled) {
            // The pool option may be omitted and then falls back to apex; the four arguments are
            // read with toString and so must be present.
            String pool = get(values, "pool", "apex");
            String pdbName = values.get("pdb-name").toString();
            // Plain concatenation, e.g. pdb-name sales with suffix .svc gives service name
            // sales.svc.
            String fullyQualifiedServiceName = pdbName + dbServiceNameSuffix;
            String databaseUser = values.get("database-user").toString();
            URI baseUrl = URIs.create(values.get("base-url").toString());
            String redirectPath = values.get("redirect-path").toString();

            // Find the database user
            DataSourceIdentifier id = DataSourceIdentifier.builder(pool)
                .poolType(PoolType.ORDS_PUBLIC_USER)
                .schemaType(SchemaType.ORDS)
                .schema(databaseUser)
                .service(fullyQualifiedServiceName)
                .build();
            DataSourceTarget dataSource = dataSources.target(id);

            // Verify the database user is ORDS enabled
            JDBCSchemaChecker checker = new JDBCSchemaChecker(principals, dataSource, administratorRoleName);
            JDBCSchemaChecker.SchemaStatus status = checker.check();
            // reportError throws, so a prohibited user stops here and the ordsEnabled check is not
            // reached.
            if (status.prohibitedUser) {
                reportError("The specified database user is prohibited from being ORDS enabled");
            }
            if (!status.ordsEnabled) {
                reportError("The specified database user is not ORDS enabled");
            }

            // Create an access token
            SchemaTarget schema = schemas.schemaTarget(id);
            // The token is built with the crypto keys of the schema the identifier maps to. Its
            // payload carries the identifier, the checked principal and the redirect path.
            AccessTokenPayloads payloads = new AccessTokenPayloads(log, clock, schema.cryptoKeys(), principals, tokenLifetime);
            AccessTokenPayload payload = new AccessTokenPayload(id, status.principal, redirectPath);
            String accessToken = payloads.tokenPayload(payload);

            URI pdbUrl = baseUrl.resolve(pdbName + "/");
            URI schemaUrl = pdbUrl.resolve(schema.basePath() + "/");
            URI loginUrl = schemaUrl.resolve(SignInTokenEndpoint.SIGN_IN_TOKEN_PATH);

            // Produce a JSON response
            JSONResponse.write(stdout, "access_token", accessToken,
                               "token_type", "bearer",
                               "expires_in", payloads.tokenLifeTime().convertTo(TimeUnit.SECONDS),
                               "login_url", loginUrl.toASCIIString());
            stdout.append('\n');
        } else {
            // Reached when the setting is off or no service-name suffix is configured.
            reportError("The generate-access-token feature is not enabled");
        }
    }

    // Returns the option's string form, or the default when the option is absent or mapped to
    // null.
    private String get(Map<String, Object> values, String name, String defaultValue) {
        Object value = values.get(name);
        if (value == null) {
            return defaultValue;
        } else {
            return value.toString();
        }
    }

    // Always throws, so control never continues past a call to it.
    private void reportError(String msg) throws IOException {
        throw new GenerateAccessTokenException(msg);
    }
}
