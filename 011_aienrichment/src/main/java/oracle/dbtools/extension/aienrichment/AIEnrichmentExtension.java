/*
 * Registers AIEnrichCommand as the one SQLcl command handler and reports the extension's name,
 * description and version, with a feature flag switching the whole extension on or off.
 */
package oracle.dbtools.extension.aienrichment;

import java.util.List;

import oracle.dbtools.core.feature.flags.FeatureFlag;
import oracle.dbtools.extension.MultiCommandSQLCLService;
import oracle.dbtools.extension.aienrichment.command.AIEnrichCommand;
import oracle.dbtools.raptor.newscriptrunner.CommandListener;

public class AIEnrichmentExtension implements MultiCommandSQLCLService {
	@Override
	public Class<? extends CommandListener> getCommandListener() {
		return AIEnrichCommand.class;
	}

	@Override
	public String getExtensionDescription() {
		return "SQLcl Schema Enrichment Tools";
	}

	@Override
	public String getExtensionName() {
		return "Schema Enrichment for AI";
	}

	@Override
	public String getExtensionVersion() {
		// The version text comes from the message bundle entry, not from a literal in this class.
		return AIEnrichmentExtensionMessages.getString(AIEnrichmentExtensionMessages.SQLclVersion_VERSION);
	}

    @Override
    public List<Class<? extends CommandListener>> getCommandListeners() {
        // This multi-command list is empty, so AIEnrichCommand from getCommandListener is the only
        // listener this class offers.
        return List.of();
    }

    @Override
	public boolean isEnabled() {
        return FeatureFlag.of("aienrichment", "extension").isEnabled();
	}
}
