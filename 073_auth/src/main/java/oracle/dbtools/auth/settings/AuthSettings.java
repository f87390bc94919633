/*
 * Declares the keys for the encryption password, MAC password, credential lock time, attempt count
 * and credentials file. Each key is a public string constant paired with a private
 * ConfigurationSetting whose @Named value is that same string. All five settings are global, and
 * only the two password settings are marked secure.
 */
package oracle.dbtools.auth.settings;

import java.util.concurrent.TimeUnit;

import javax.inject.Named;

import oracle.dbtools.plugin.api.conf.ConfigurationSetting;
import oracle.dbtools.plugin.api.conf.TimeDuration;
import oracle.dbtools.plugin.api.di.annotations.Provides;

@Provides
public abstract class AuthSettings {

    public static final String ENCRYPTION_KEY = "security.crypto.enc.password";

    @Named(ENCRYPTION_KEY)
    private static final ConfigurationSetting _ENCRYPTION_KEY = ConfigurationSetting.setting()
    		.global(true)
            .secure(true)
    		.build();

    public static final String LOCK_TIME = "security.credentials.lock.time";

    /**
     * Of the five settings, only this one and MAX_ATTEMPTS call modify(); this one defaults to a
     * 10-minute duration.
     */
    @Named(LOCK_TIME)
    private static final ConfigurationSetting _LOCK_TIME = ConfigurationSetting.setting(new TimeDuration(10, TimeUnit.MINUTES))
    		.modify()
    		.global(true)
            .build();

    public static final String MAC_KEY = "security.crypto.mac.password";

    @Named(MAC_KEY)
    private static final ConfigurationSetting _MAC_KEY = ConfigurationSetting.setting()
    		.global(true)
            .secure(true)
    		.build();

    public static final String MAX_ATTEMPTS = "security.credentials.attempts";

    @Named(MAX_ATTEMPTS)
    private static final ConfigurationSetting _MAX_ATTEMPTS = ConfigurationSetting.setting(-1)
    		.modify()
    		.global(true)
            .build();

    public static final String SECURITY_FILE_CREDENTIALS = "security.credentials.file";

    @Named(SECURITY_FILE_CREDENTIALS)
    private static final ConfigurationSetting _SECURITY_FILE_CREDENTIALS = ConfigurationSetting.setting()
    		.global(true)
    		.build();

    /**
     * The private constructor, together with the abstract modifier, stops instances, so the class
     * serves only its static declarations.
     */
    private AuthSettings() {
    }

}
