/*
 * Holds the context, parsed command and OCI profile for one object subcommand run, and answers
 * option queries for ObjectGet and ObjectPut. Namespace and bucket name prefer the command option
 * and fall back to the context properties written by the set command. All other options are read
 * directly from the parsed command.
 */
package oracle.dbtools.net.commands.objectstorage;

import java.nio.file.Path;
import java.nio.file.Paths;

import oracle.dbtools.core.oci.OCIProfile;
import oracle.dbtools.net.commands.objectstorage.ObjectStorageOptions.Symbol;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.util.parser.ParsedCommand;

public class ObjectStorageModel {
	private final ScriptRunnerContext ctx;
	private final ParsedCommand parsedCommand;
	private final OCIProfile profile;

	public ObjectStorageModel(ScriptRunnerContext ctx, ParsedCommand parsedCommand, OCIProfile profile) {
		this.ctx = ctx;
		this.parsedCommand = parsedCommand;
		this.profile = profile;
	}
	
	/**
	 * Returns null when neither the bucket-name option nor an earlier set bucket-name supplied a
	 * value.
	 */
	public String bucketName() {
		String bucketname = (String) parsedCommand.getOptionValue(Symbol.BUCKET_NAME);
		if(bucketname == null) {
			bucketname = (String) ctx.getProperty("oci.bucket.name");
		}
		return bucketname;
	}
	
	public ScriptRunnerContext context() {
		return ctx;
	}
	
	/**
	 * A relative file option is resolved against the process working directory; returns null when
	 * the option is absent.
	 */
	public Path filePath() {
		String file = (String) parsedCommand.getOptionValue(Symbol.FILE);
		if(file != null) {
			Path filePath = Paths.get(file);
			Path absolutePath = filePath.toAbsolutePath();
			return absolutePath;
		} 
		return null;
	}

	public String namespace() {
		String namespace = (String) parsedCommand.getOptionValue(Symbol.NAMESPACE);
		if(namespace == null) {
			namespace = (String) ctx.getProperty("oci.namespace.name");
		}
		return namespace;
	}
	
	public String optionValue(Symbol parameter) {
		return (String) parsedCommand.getOptionValue(parameter);
	}
	
	/**
	 * An absent OVERWRITE counts as true and any other absent option as false. A present value
	 * must be a Boolean, or the cast below throws ClassCastException.
	 */
	public boolean optionBooleanValue(Symbol parameter) {
		if(Symbol.OVERWRITE == parameter) {
			// if option is not given default to true
			if(parsedCommand.getOptionValue(parameter) == null) {
				return true;
			}
		} else {
			// if option is not given default to false
			if(parsedCommand.getOptionValue(parameter) == null) {
				return false;
			}			
		}
		boolean value = (Boolean)parsedCommand.getOptionValue(parameter);
		return value;
	}
	public OCIProfile profile() {
		return profile;
	}
	
}
