package oracle.dbtools.rest.config;

import java.io.IOException;
import java.io.InputStream;

import oracle.dbtools.common.util.ZipBuilder;

/**
 * A configuration updater saves and restores its configuration into the configurations archive.
 */
public interface ConfigurationUpdater {

	/**
	 * Called once before any configuration file of an upload is offered to this updater.
	 */
	public void startUpdate();
	
	/**
	 * The first updater that returns true for a name gets that entry and later updaters never see
	 * it.
	 */
	public boolean isConfigurationFile(String filename);
	
	public void processConfigurationFile( String filename, InputStream stream ) throws IOException;
	
	/**
	 * Called even when reading the archive fails, because it runs in a finally block.
	 */
	public void finishUpdate();
	
	public void saveConfiguration( ZipBuilder builder ) throws IOException;

}
