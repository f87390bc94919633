/*
 * Implements the "nosqldel" command, which removes the folder of the store named by the storeAlias
 * argument from the live NoSQL configuration folder.
 */
package oracle.dbtools.plugin.nosql.conf;

import java.io.File;
import java.util.Map;

import javax.inject.Inject;

import oracle.dbtools.plugin.api.cmdline.CommandProvider;
import oracle.dbtools.plugin.api.cmdline.annotations.Argument;
import oracle.dbtools.plugin.api.cmdline.annotations.Command;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.i18n.annotations.TranslatableText;
import oracle.dbtools.plugin.nosql.NoSQLMessages;

@Provides
@Command(name = "nosqldel", description = @TranslatableText(type = NoSQLMessages.class, id = "NOSQL_COMMAND_DELETE_DESCRIPTION"),
arguments = {
		@Argument(name="storeAlias", description=@TranslatableText(type=NoSQLMessages.class,id="NOSQL_COMMAND_DELETE_STORE_ALIAS"))
		}, documented=true)

public class KVStoreDelCommand implements CommandProvider {

	@Inject
	public KVStoreDelCommand(KVStoreConfigurationUpdaterProvider confUpdater) {
		this.confUpdater = confUpdater;
	}
	
	@Override
	public void execute(Map<String, Object> values) throws Exception {
		// A missing argument throws NullPointerException here.
		String storeName = values.get("storeAlias").toString();
		File nosqlDirFile =  confUpdater.getConfDir();
		// The alias is used directly as a child path, so "mystore" resolves to
		// <conf>/nosqlN/mystore.
		File storeDirFile = new File(nosqlDirFile, storeName);
		// The removal itself is delegated to KVStoreAddCommand.delete.
		KVStoreAddCommand.delete(storeDirFile);
	}
	
	final KVStoreConfigurationUpdaterProvider confUpdater;

}
