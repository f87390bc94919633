/*
 * Builds a lookup from command name to command class for the "installer", "setup", "schema" and
 * "uninstall" commands, drawn from the CommandProvider types the dependency container knows about.
 * Each type is identified by the name in its @Command annotation. installSchema then creates the
 * schema command through the factory and runs it with a fixed parameter map, passing the installer
 * command class along as one of the values. Any failure reaches the caller as an
 * InstallerException.
 */
package oracle.dbtools.installer;

import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.inject.Inject;

import oracle.dbtools.common.di.Dependencies;
import oracle.dbtools.common.di.Factory;
import oracle.dbtools.common.install.InstallerException;
import oracle.dbtools.common.util.Maps;
import oracle.dbtools.plugin.api.cmdline.CommandProvider;
import oracle.dbtools.plugin.api.cmdline.annotations.Command;
import oracle.dbtools.plugin.api.di.annotations.Provides;

@Provides
public class InstallerProvider {
	private static final String INSTALLER_CMD = "installer";
	private static final String SCHEMA_CMD = "schema";
	private final Factory factory;
	private final Map<String,Class<?>> commandTypes;
	
	@Inject
	InstallerProvider( Dependencies dependencies, Factory factory ) {
		this.factory = factory;
		// Iteration order decides the outcome: the first provider found for a name is kept, and
		// providers after the last needed one are never inspected.
		Iterable<Class<?>> commands = dependencies.providers(CommandProvider.class);
		Set<String> requiredCmds = new HashSet<String>( 5);
		requiredCmds.add( INSTALLER_CMD );
		requiredCmds.add( "setup" );
		requiredCmds.add( SCHEMA_CMD );
		requiredCmds.add( "uninstall" );
		Maps.Builder<String,Class<?>> builder = Maps.builder();		
		for( Class<?> command: commands ) {
			Command metadata = command.getAnnotation(Command.class);
			// Every provider examined before the loop stops must carry @Command; one without it
			// aborts construction, even if its name would not have been needed.
			if( metadata == null ) {
				throw new IllegalArgumentException( "Error getting annotation for " + command.getName());
			}
			String name = metadata.name();
			if( requiredCmds.contains(name)) {
				builder.add( name, command );
				// Removing the name means a later provider with the same command name is ignored.
				requiredCmds.remove(name);
			}
			// The loop stops once all four names are found; if some are never found, they are
			// simply absent from commandTypes.
			if( requiredCmds.isEmpty()) {
				break;
			}
		}
		this.commandTypes = builder.build();
	}	
	
	public void installSchema( Properties props ) throws Exception {
		Class<?> installerCommand = commandTypes.get(INSTALLER_CMD);
		// "installer" receives a Class object rather than a string, and installProps passes the
		// caller's Properties object itself into the command's values.
		Map<String, Object> requiredValues = Maps
				.<String, Object> builder().add("installer", installerCommand)
				.add("installtype", "simple")
				.add( "preserveParamFile", "true") 
				.add( "installProps", props )
				.build();
		try {
			CommandProvider provider = command(SCHEMA_CMD);
			provider.execute(requiredValues);
		} catch( Exception e) {
			// An InstallerException is rethrown unchanged so it is not wrapped twice; any other
			// exception is wrapped so callers only need to handle InstallerException.
			if( e instanceof InstallerException ) {
				throw e;
			}
			throw new InstallerException( e );
		}
	}
	
	private CommandProvider command( String cmdName ) {
		// The unchecked cast relies on the constructor having stored only CommandProvider types;
		// the factory builds a new instance on every call.
		Class<CommandProvider> type = (Class<CommandProvider>) commandTypes.get(cmdName);
		CommandProvider provider = factory.newInstance(type);
		return provider;
	}
}
