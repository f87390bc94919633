package oracle.dbtools.extension.langdata.commands.handler;

import java.util.List;

import oracle.dbtools.core.feature.flags.FeatureFlag;
import oracle.dbtools.extension.MultiCommandSQLCLService;
import oracle.dbtools.extension.langdata.Messages;
import oracle.dbtools.extension.langdata.commands.LangDataCommand;
import oracle.dbtools.raptor.newscriptrunner.CommandListener;

/**
 * Registers the LangData command with SQLcl only while the feature is enabled for the calling
 * thread.
 */
public class LangDataExtension implements MultiCommandSQLCLService {

    private static final FeatureFlag LANG_DATA_FEATURE = FeatureFlag.of("sqlcl", "langdata");

    @Override
    public List<Class<? extends CommandListener>> getCommandListeners() {
        // Boolean.TRUE.equals keeps a null result from throwing on unboxing.
        if ( Boolean.TRUE.equals(isLandDataEnabled()) ) {
            return List.of(LangDataCommand.class);
        }
        return List.of();
    }

    @Override
    public Class<? extends CommandListener> getCommandListener() {
        // Returns null because this service registers its listeners through getCommandListeners.
        return null;
    }

    @Override
    public String getExtensionDescription() {
        return Messages.getString("EXTENSION_DESC");
    }

    @Override
    public String getExtensionName() {
        return Messages.getString("EXTENSION_NAME");
    }

    @Override
    public String getExtensionVersion() {
        return Messages.getString("SQLclVersion.VERSION");
    }

    /**
     * Thread-local override of the LangData feature flag; a value set on one thread has no effect
     * on others.
     */
    public static class LangDataFeatureFlag {

        /**
         * Values stay on the thread until removed, so callers on pooled threads should call
         * removeLangDataEnabledOverride when done.
         */
        private static final ThreadLocal<Boolean> langDataEnabledOverride = new ThreadLocal<>();

        private LangDataFeatureFlag() {}

        /**
         * Allows explicitly enabling or disabling LangData for the current thread.
         *<p>
         * You can override the default behavior of {@link FeatureFlag} with this method.
         * <p>
         * Possible values:
         * <ul>
         *   <li><code>true</code>  &rarr; Force enable LangData for the current thread</li>
         *   <li><code>false</code> &rarr; Force disable LangData for the current thread</li>
         *   <li><code>null</code>  &rarr; Use default feature flag state</li>
         * </ul>
         *
         * @param enabled use <code>true</code> to enable, <code>false</code> to disable,
         *                or <code>null</code> to use default
         */
        public static void setLangDataEnabledOverride(Boolean enabled) {
            langDataEnabledOverride.set(enabled);
        }

        /**
         * Returns the current thread-level override for LangData.
         *
         * @return <code>true</code> if enabled, <code>false</code> if disabled,
         *         or <code>null</code> if no override is set
         */
        public static Boolean getLangDataEnabledOverride() {
            return langDataEnabledOverride.get();
        }

        /**
         * Clears the thread-level override for LangData.
         * After calling this, default feature flag behavior will apply.
         */
        public static void removeLangDataEnabledOverride() {
            langDataEnabledOverride.remove();
        }
    }

    /**
     * Determines whether the LangData feature should be enabled for the current thread.
     * <p>
     * The decision is made in the following order:
     * <ol>
     *   <li>If a thread-level override is set via {@link LangDataFeatureFlag#setLangDataEnabledOverride(Boolean)},
     *       it takes precedence.</li>
     *   <li>Otherwise, the global {@link #LANG_DATA_FEATURE} flag state is used.</li>
     * </ol>
     *
     * @return {@code true} if LangData is enabled for this thread; {@code false} otherwise
     */
    private static Boolean isLandDataEnabled() {
        // Respecting thread local state over global default state
        final Boolean langDataFeatureFlag = LangDataFeatureFlag.getLangDataEnabledOverride();
        if (langDataFeatureFlag != null) {
            return langDataFeatureFlag;
        }

        // Do default state if the value wasn't overridden
        return LANG_DATA_FEATURE.isEnabled();
    }
}
