/*
 * Handles the objectstorage script command. The parser grammar comes from ObjectStorageOptions,
 * and each parsed command is routed by its type id to the set handler, an object subcommand
 * handler, or a help printout. The set command stores the namespace or bucket name as context
 * properties, which ObjectStorageModel later reads as fallbacks. Object subcommands first resolve
 * the OCI profile named by the context property oci.profile.name. They then wrap the context, the
 * parsed command and that profile in an ObjectStorageModel, which ObjectGet or ObjectPut runs.
 */
package oracle.dbtools.net.commands.objectstorage;

import static oracle.dbtools.net.commands.objectstorage.ObjectStorageMessages.ERR_SET_PARAMETER;

import java.io.IOException;
import java.sql.Connection;

import oracle.dbtools.core.oci.OCIProfile;
import oracle.dbtools.core.oci.OCIProfiles;
import oracle.dbtools.net.commands.objectstorage.ObjectStorageOptions.Symbol;
import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.util.command.ParsedCommandListener;
import oracle.dbtools.raptor.newscriptrunner.util.parser.Id;
import oracle.dbtools.raptor.newscriptrunner.util.parser.ParsedCommand;
import oracle.dbtools.raptor.newscriptrunner.util.parser.Type;

public class ObjectStorageCommand extends ParsedCommandListener {

	@Override
	protected Type createType() {
		return ObjectStorageOptions.commandType();
	}

	@Override
	protected boolean handleEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd, ParsedCommand parsedCommand) {
		Id commandId = parsedCommand.getType().getId();
		if(isObjectSubCommand(commandId)) {
			handleObjectSubcommand(ctx,parsedCommand,commandId);
		} else if (commandId == Symbol.SET) {
			handleSetCommand(ctx,parsedCommand);
		} else if (commandId == Symbol.OBJECT) {
			// A bare object command prints the nested help page, whose path joins the two command
			// names with a slash.
			ctx.writeln(getHelp(ctx, helpPath(Symbol.OBJECTSTORAGE.getName(),Symbol.OBJECT.getName())).orElse(""));
		} else if (commandId == Symbol.OBJECTSTORAGE) {
			ctx.writeln(getHelp(ctx, helpPath(Symbol.OBJECTSTORAGE.getName())).orElse(""));
		} else {
			// Any other id falls back to the top-level help page; when no help text is found, an
			// empty line is written.
			ctx.writeln(getHelp(ctx, helpPath(Symbol.OBJECTSTORAGE.getName())).orElse(""));
		}
		return true;
	}

	private void handleObjectSubcommand(ScriptRunnerContext ctx, ParsedCommand parsedCommand, Id subCommand) {
		// Nothing runs without a resolved profile; getProfile writes an error only when the named
		// profile is unknown or loading fails.
		OCIProfile profile = getProfile(ctx);
		if(profile == null)
			return;
		ObjectStorageModel model = new ObjectStorageModel(ctx,parsedCommand,profile);
		if(subCommand == Symbol.GET) {
			objectGetCommand(model);
		} else if(subCommand == Symbol.PUT) {
			objectPutCommand(model);
		} else if(subCommand == Symbol.LIST) {
			objectListCommand(model);
		} else if(subCommand == Symbol.DELETE) {
			objectDeleteCommand(model);
		}
	}

	private void handleSetCommand(ScriptRunnerContext ctx, ParsedCommand parsedCommand) {
		String param = (String) parsedCommand.getParameterValue(Symbol.GLOBAL_OPTION);
		String value = (String) parsedCommand.getParameterValue(Symbol.VALUE);
		// The grammar marks both positional parameters as required, but a missing one is still
		// reported as ERR_SET_PARAMETER rather than stored as null.
		if(param == null || value == null) {
			ctx.writeln(ObjectStorageMessages.get(ERR_SET_PARAMETER));
			return;
		}
		// Names are matched case-insensitively against the hyphenated symbol names. The value
		// lands in the property that ObjectStorageModel.namespace or bucketName reads when the
		// option is not given.
		if(Symbol.NAMESPACE.getName().equalsIgnoreCase(param)) {
			ctx.putProperty("oci.namespace.name", value);
		} else if(Symbol.BUCKET_NAME.getName().equalsIgnoreCase(param)) {
			ctx.putProperty("oci.bucket.name", value);
		} else {
			ctx.writeln(ObjectStorageMessages.get(ERR_SET_PARAMETER));
		}
	}

	private void objectDeleteCommand(ObjectStorageModel model) {
	}

	private void objectGetCommand(ObjectStorageModel model) {
		// A failing subcommand is reported as its localized message instead of being thrown back
		// to the script runner.
		try {
			new ObjectGet(model).execute();
		} catch(ObjectStorageCommandException oe) {
			model.context().writeln(oe.getLocalizedMessage());			
		}
	}

	private void objectListCommand(ObjectStorageModel model) {
	}

	private void objectPutCommand(ObjectStorageModel model) {
		try {
			new ObjectPut(model).execute();
		} catch(ObjectStorageCommandException oe) {
			model.context().writeln(oe.getLocalizedMessage());			
		}
	}

	/**
	 * Builds the profile set on each call, then looks up the name stored in oci.profile.name.
	 * Returns null with no output when that property is unset, after printing
	 * ERR_PROFILE_NOT_EXIST with the name when the name is unknown, and after printing the
	 * exception message when loading throws IOException.
	 */
	private OCIProfile getProfile(ScriptRunnerContext ctx) {
		OCIProfiles profiles = null;
		try {
			OCIProfiles.Builder builder = OCIProfiles.builder();
			profiles = builder.build();
			final String profileName = (String) ctx.getProperty("oci.profile.name");
			OCIProfile profile = null; 
			if(profileName == null) {
				return null;
			} else {
				profile = profiles.getProfile(profileName);
				if(profile == null) {
					ctx.writeln(ObjectStorageMessages.format("ERR_PROFILE_NOT_EXIST",profileName));
					return null;
				}
			}
			return profile;
		} catch (IOException e) {
			ctx.writeln(e.getLocalizedMessage());
			return null;
		}
	}

	private boolean isObjectSubCommand(Id subCommand) {
		return subCommand == Symbol.GET ||
				subCommand == Symbol.PUT ||
				subCommand == Symbol.LIST ||
				subCommand == Symbol.DELETE;
	}

	/**
	 * Joins the base name and any further names with "/", so "a" and "b" give "a/b". A null base
	 * yields null.
	 */
	private String helpPath(String baseType, String... objTypes) {
		if(baseType != null) {
			StringBuilder sb = new StringBuilder();
			sb.append(baseType);
			if(objTypes != null) {
				for(String objType : objTypes) {
					sb.append("/").append(objType);
				}
			}
			return sb.toString();
		}	
		return null;
	}

}
