/*
 * Registers the nl2sql command with SQLcl and decides whether the extension is active. isEnabled
 * first checks a per-thread override held in Nl2SqlFeatureFlag. Only when no override is set does
 * it fall back to the "nl2sql" extension feature flag. getCommandListeners lists Nl2SqlCommand as
 * its only listener.
 */
package oracle.dbtools.extension.nl2sql;

import java.util.List;

import oracle.dbtools.core.feature.flags.FeatureFlag;
import oracle.dbtools.extension.MultiCommandSQLCLService;
import oracle.dbtools.raptor.newscriptrunner.CommandListener;

/**
 * Extension definition for NL2SQL.
 */
public class Nl2SqlExtension implements MultiCommandSQLCLService {
	public static class Nl2SqlFeatureFlag {

		/**
		 * Per-thread, so an override set on one thread does not change isEnabled on another; null
		 * means no override.
		 */
		private static final ThreadLocal<Boolean> nl2SqlEnabledOverride = new ThreadLocal<>();

		private Nl2SqlFeatureFlag() {
		}

		public static void setNl2SqlEnabledOverride(Boolean enabled) {
			nl2SqlEnabledOverride.set(enabled);
		}

		public static Boolean getNl2SqlEnabledOverride() {
			return nl2SqlEnabledOverride.get();
		}

		/**
		 * Clears this thread's override so isEnabled goes back to the feature flag, the same
		 * result as setting null.
		 */
		public static void removeNl2SqlEnabledOverride() {
			nl2SqlEnabledOverride.remove();
		}
	}

	@Override
	public Class<? extends CommandListener> getCommandListener() {
		// The single-listener hook returns null; the command is listed by getCommandListeners.
		return null;
	}

	@Override
	public String getExtensionDescription() {
		return Nl2SqlExtensionMessages.getString("NL2SQL_EXTENSION_DESCRIPTION");
	}

	@Override
	public String getExtensionName() {
		return "NL2SQL";
	}

	@Override
	public String getExtensionVersion() {
		return Nl2SqlExtensionMessages.getString("SQLclVersion_VERSION");
	}

	@Override
	public List<Class<? extends CommandListener>> getCommandListeners() {
		return List.of(Nl2SqlCommand.class);
	}

	@Override
	public boolean isEnabled() {
		Boolean nl2SqlFeatureFlag =  Nl2SqlFeatureFlag.getNl2SqlEnabledOverride();
		if (nl2SqlFeatureFlag != null) {
			return nl2SqlFeatureFlag;
		}
		return FeatureFlag.of("nl2sql", "extension").isEnabled();
	}
}
