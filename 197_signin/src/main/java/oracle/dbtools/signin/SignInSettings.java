package oracle.dbtools.signin;

import javax.inject.Named;

import oracle.dbtools.plugin.api.conf.ConfigurationSetting;
import oracle.dbtools.plugin.api.conf.TimeDuration;
import oracle.dbtools.plugin.api.di.annotations.Provides;

@Provides
public abstract class SignInSettings {
    /**
     * The setting that indicates whether the generate access token feature is available.
     */
    public final static String GENERATE_ACCESS_TOKEN_ENABLED = "security.generate.token.enabled";

    /**
     * The setting that provides the lifetime of an access token before it expires.
     */
    public final static String GENERATE_ACCESS_TOKEN_LIFETIME = "security.generate.token.lifetime";

    /**
     * The underlying setting for {@link #GENERATE_ACCESS_TOKEN_ENABLED}. The feature
     * is turned off by default.
     */
    @Named(GENERATE_ACCESS_TOKEN_ENABLED)
    private static final ConfigurationSetting _GENERATE_AUTH_CODE_ENABLED =
        ConfigurationSetting.setting(false).modify().global(true).build();

    /**
     * The underlying setting for {@link #GENERATE_ACCESS_TOKEN_LIFETIME}. The default value
     * is {@code 600s} or {@code 10} minutes.
     */
    @Named(GENERATE_ACCESS_TOKEN_LIFETIME)
    private static final ConfigurationSetting _GENERATE_AUTH_CODE_LIFETIME =
        ConfigurationSetting.setting(TimeDuration.parse("10m")).modify().global(true).build();
}
