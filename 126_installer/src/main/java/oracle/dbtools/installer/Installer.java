/*
 * Dispatches the "installer" command by reading the "install.params" string map from the command
 * values and choosing a processing path. A missing or empty map throws, while an empty "installer"
 * type only logs at fine level and returns. Types in CDB_PROCESSING, or requests with both
 * cdb.root and reset.passwords true, go to InstallerCDB; all others go to
 * InstallerBase.nonCDBProcessing. Both paths receive the war file injected at construction.
 */
package oracle.dbtools.installer;

import static oracle.dbtools.common.util.NullOrEmpty.nullOrEmpty;

import java.io.File;
import java.nio.file.Path;
import java.util.Map;
import java.util.Set;

import javax.inject.Inject;
import javax.inject.Named;

import oracle.dbtools.common.immutables.Immutables;
import oracle.dbtools.common.util.Iterables;
import oracle.dbtools.common.util.Log;
import oracle.dbtools.plugin.api.cmdline.CommandProvider;
import oracle.dbtools.plugin.api.cmdline.annotations.Command;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.i18n.annotations.TranslatableText;

@Provides
@Command(
	name = "installer",
	description = @TranslatableText(type= InstallerMessages.class, id = ""),
	documented = false
)
public class Installer implements CommandProvider {
	@Inject
	public Installer(@Named("war") Path war) {
		this.war = war.toFile();
	}
	@Override
	public void execute(Map<String, Object> values) throws Exception {
		Map<String,String> params = (Map<String,String>)values.get("install.params");
		if (nullOrEmpty(params)) {
			throw new Exception(InstallerMessages.getString("ERRORMISSINGPARAMS"));
		}
		if (nullOrEmpty(params.get("installer"))) {
			LOG.fine("Error the installer type in the parameter file is empty.");
			return;
		}
		// check if need to do cdb processing
		if (CDB_PROCESSING.contains(params.get("installer")) || checkCDBResetPasswords(params)) {
			cdbProcessing(war, params);
		} else {
			pdbOrNonCDBProcessing(war, params);			
		}
	}

	/**
	 * Check if passwords need to be reset for the CDB root
	 * @param params
	 * @return true if both cdb.root and reset.passwords are set
	 */
	private boolean checkCDBResetPasswords(Map<String,String> params) {
		// Boolean.valueOf is true only for "true" in any case, so null or other text gives false.
		return Boolean.valueOf(params.get("cdb.root")) && Boolean.valueOf(params.get("reset.passwords"));
	}
	private void cdbProcessing(File war, Map<String,String> params) throws Exception {
		InstallerCDB.CDBProcessing(war, params);
	}
	private void pdbOrNonCDBProcessing(File war, Map<String,String> params) throws Exception {
		InstallerBase.nonCDBProcessing(war, params);
	}
	/**
	 * Types are matched exactly and case-sensitively against these five names.
	 */
	private static final Set<String> CDB_PROCESSING = Immutables.sets().builder().add(Iterables.iterable(new String[] {"cdb.install", "cdb.upgrade", "cdb.uninstall", "cdb.validate", "cdb.migrate"})).build();
	private static final Log LOG = Log.get(Installer.class);
	private final File war;	
}
