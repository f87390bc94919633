/*
 * Declares the abbreviation strings and the prebuilt option definitions that the project
 * subcommands share. Each option is made with Factory.option from an Options id, then given
 * abbreviations, a data type and, where needed, transformers, a completer, a default, a help id
 * and a required or flag marker. Commands pick these static Option and Share objects to declare
 * what they accept. Several abbreviation letters (s, d, n, v) are reused, so a letter's meaning
 * depends on which options the command includes. Options turns its constants' underscores into
 * hyphens for names and back into underscores for help ids.
 */
package oracle.dbtools.extension.project.commands.handler;

import java.util.List;

import oracle.dbtools.extension.project.core.completers.ArtifactFormatCompleter;
import oracle.dbtools.extension.project.core.completers.ConfigKeyCompleter;
import oracle.dbtools.extension.project.core.completers.ConfigValueCompleter;
import oracle.dbtools.extension.project.core.completers.NamedConnectionsCompleter;
import oracle.dbtools.extension.project.core.completers.VerifyGroupCompleter;
import oracle.dbtools.extension.project.core.completers.VerifyServiceCompleter;
import oracle.dbtools.raptor.newscriptrunner.util.completer.FileCompleter;
import oracle.dbtools.raptor.newscriptrunner.util.completer.ObjectCompleter;
import oracle.dbtools.raptor.newscriptrunner.util.completer.SchemaCompleter;
import oracle.dbtools.raptor.newscriptrunner.util.completer.SemanticCompleter;
import oracle.dbtools.raptor.newscriptrunner.util.parser.Factory;
import oracle.dbtools.raptor.newscriptrunner.util.parser.Id;
import oracle.dbtools.raptor.newscriptrunner.util.parser.Option;
import oracle.dbtools.raptor.newscriptrunner.util.parser.OptionBuilder;
import oracle.dbtools.raptor.newscriptrunner.util.parser.Share;
import oracle.dbtools.raptor.newscriptrunner.util.transformer.Transformer;
import oracle.dbtools.raptor.newscriptrunner.util.transformer.basic.StringEnum;
import oracle.dbtools.raptor.newscriptrunner.util.transformer.basic.StringList;
import oracle.dbtools.raptor.newscriptrunner.util.transformer.basic.ToLowerCase;
import oracle.dbtools.raptor.newscriptrunner.util.transformer.basic.ToUpperCase;
import oracle.dbtools.raptor.newscriptrunner.util.transformer.database.CanonicalDbNamesTransformer;
import oracle.dbtools.raptor.newscriptrunner.util.transformer.file.DirectoryExists;
import oracle.dbtools.raptor.newscriptrunner.util.transformer.file.FileExists;

/**
 * Options for project commands.
 */
public class ProjectOptions {
	// General options
	public static final String PROJECT_S = "proj";
	// Init options
	public static final String INIT_S = "in";
	// Export
	public static final String EXPORT_S = "ex";

	// Configuration (project wide)
	public static final String CONFIG_S = "cfg";

	// Version
	public static final String VERSION_S = "ve";
	
	// Name
	public static final String NAME_S = "n";
	
	// Config options
	public static final String CFG_SET_S = "s";
	/**
	 * "d" is also DIRECTORY_S, so delete and directory must not both be offered to one command.
	 */
	public static final String CFG_DELETE_S = "d";
	/**
	 * "va" keeps value apart from "v", which VERIFY_S and VERBOSE_S share.
	 */
	public static final String VALUE_S = "va";

	
	// Options
	
	public static final String SCHEMAS_S = "s";
	/**
	 * The same letter as CFG_DELETE_S.
	 */
	public static final String DIRECTORY_S = "d";
	public static final String CONNECTION_NAME_S = "con";
	public static final String MAKEROOT_S = "mr";	
	/**
	 * "t" differs from TYPE_S "ty" only by one letter, which leaves both usable together.
	 */
	public static final String THREADS_S = "t";
	// Debug
	public static final String DEBUG_S = "de";
	/**
	 * The "l" family is LIST_S "l", CONFIG_LIST_S "li", LIST_GROUPS_S "lig", LIST_TESTS_S "lit"
	 * and this "lo"; each is distinct.
	 */
	public static final String LOG_S = "lo";
	
	
	public static final String LIST_S = "l";

	public static final String OBJECTS_S = "o";
	public static final String BRANCH_NAME_S = "bn";
	public static final String FILE_NAME_S = "fn";
	public static final String RELEASE_NAME_S = "rn";
	/**
	 * "sn" names a stage, while STAGE_S "st" stands for the stage command itself.
	 */
	public static final String STAGE_NAME_S = "sn";
	
	public static final String STAGE_S = "st";
	public static final String RELEASE_S = "re";
	
	
	// Verify options
	public static final String ADD_CUSTOM_S = "ac";
	// Note "s" is used (SCHEMAS_S).
	public static final String VERIFY_S = "v";	// Also used as verbose
	
	/**
	 * Connection-related abbreviations use the longer "con" and "conn", which leaves "c" free for
	 * conditions.
	 */
	public static final String CONDITIONS_S = "c";
	public static final String FILTERS_S = "fi";
	public static final String FORCE_S = "f";
	/**
	 * The value matches VERIFY_S, so verify and verbose cannot appear in the same command.
	 */
	public static final String VERBOSE_S = "v"; // Also used as verify
	
	public static final String GEN_ARTIFACT_S = "ga";
	public static final String DEPLOY_S = "dp"; // UNLIKE "de" WHICH IS USED FOR DEBUG

	public static final String SNAPSHOT_S = "ss";
	public static final String FORMAT_S = "fo";
	
	public static final String GROUP_S = "gr";
	public static final String TYPE_S = "ty";

	// Verify
	public static final String TEST_S = "se";
	/**
	 * "lig" and "lit" split the verify listing flags by their last letter.
	 */
	public static final String LIST_GROUPS_S = "lig";
	public static final String LIST_TESTS_S = "lit";
	/**
	 * Unlike the others, this is a full key name, not an abbreviation, and it is the same text as
	 * Help.VERIFY_STAGE.
	 */
	public static final String VERIFY_STAGE = "VERIFY_STAGE";
	
	
	// Configure
	public static final String CONFIG_SET_NAME_S = "n";	// same value as NAME_S
	/**
	 * The same "n" as NAME_S and CONFIG_SET_NAME_S.
	 */
	public static final String CONFIG_NAME_S = "n";
	/**
	 * "li" is taken by LIST_CFG_0, which keeps it apart from LIST_S "l".
	 */
	public static final String CONFIG_LIST_S = "li";

	public static final String SQL_S = "sq";
	
	// Verify options
	public static final Option<String> GROUP_O = Factory.option(Options.GROUP).abbrevs(GROUP_S).dataType(String.class)
			.completer(new VerifyGroupCompleter()).build();
	/**
	 * A flag with no data type given, like LIST_TESTS_O, unlike the flags below that also declare
	 * Boolean.class.
	 */
	public static final Option<Boolean> LISTGROUPS_O = Factory.option(Options.LIST_GROUPS).abbrevs(LIST_GROUPS_S)
			.flag().build();
	public static final Option<Boolean> LIST_TESTS_O = Factory.option(Options.LIST_TESTS).abbrevs(LIST_TESTS_S).flag()
			.build();

	/**
	 * "se" is TEST_S, and its completer offers verify services.
	 */
	public static final Option<String> TEST_O = Factory.option(Options.TEST).abbrevs(TEST_S).dataType(String.class)
			.completer(new VerifyServiceCompleter()).build();

	/**
	 * "fs" avoids a clash with FORCE_S "f", FILTERS_S "fi", FILE_NAME_S "fn" and FORMAT_S "fo".
	 */
	public static final String FILE_S = "fs";
	public static final String CONNECTION_S = "conn";
	
	/**
	 * A required name with no completer, unlike NAME_CFG_SET_0, which offers configuration keys.
	 */
	public static final Option<String> NAME_O = Factory.option(Options.NAME).abbrevs(NAME_S)
			.dataType(String.class).required()
			.build();
	public static final Option<Boolean> SQL_O = Factory.option(Options.SQL).abbrevs(SQL_S)
			.dataType(Boolean.class).flag()
			.build();
	/**
	 * Required, and completed from configuration values.
	 */
	public static final Option<String> VALUE_O = Factory.option(Options.VALUE).abbrevs(VALUE_S)
			.dataType(String.class).completer(new ConfigValueCompleter()).required()
			.build();
	/**
	 * The optional schema list; SCHEMAS_OR below is identical except that it is required, so
	 * commands choose between them by whether schemas must be given.
	 */
	public static final Option<List<String>> SCHEMAS_O = Factory.option(Options.SCHEMAS).abbrevs(SCHEMAS_S).dataType(List.class)
			.transformer(new CanonicalDbNamesTransformer())
			.completer(new SchemaCompleter()).build();
	public static final Option<List<String>> SCHEMAS_OR = Factory.option(Options.SCHEMAS).abbrevs(SCHEMAS_S).dataType(List.class)
			.transformer(new CanonicalDbNamesTransformer())
			.completer(new SchemaCompleter())
			.required()
			.build();
	/**
	 * Uses the same CanonicalDbNamesTransformer as the schema options, but completes object names
	 * instead.
	 */
	public static final Option<List<String>> OBJECTS_O = Factory.option(Options.OBJECTS).abbrevs(OBJECTS_S).dataType(List.class)
			.transformer(new CanonicalDbNamesTransformer())
			.completer(new ObjectCompleter()).build();
	/**
	 * A list passed through the StringList transformer, with file-name completion.
	 */
	public static final Option<List<String>> FILTERS_O = Factory.option(Options.FILTERS).abbrevs(FILTERS_S).dataType(List.class)
			.transformer(new StringList()).completer(new FileCompleter()).build();
	/**
	 * DirectoryExists(true) checks the given directory, and paths are offered by FileCompleter.
	 */
	public static final Option<String> DIRECTORY_0 = Factory.option(Options.DIRECTORY).abbrevs(DIRECTORY_S).dataType(String.class)
			.transformer(new DirectoryExists(true)).completer(new FileCompleter()).build();
	/**
	 * Abbreviated "con" and completed from named connections; CONNECTION_O uses "conn" and has no
	 * completer.
	 */
	public static final Option<String> CONNECTION_NAME_0 = Factory.option(Options.CONNECTION_NAME).abbrevs(CONNECTION_NAME_S)
			.dataType(String.class).completer(new NamedConnectionsCompleter()).build();
	public static final Option<String> CONDITIONS_O = Factory.option(Options.CONDITIONS).abbrevs(CONDITIONS_S)
			.dataType(String.class).build();
	/**
	 * An Integer with no default, so the command must handle the case where none is given.
	 */
	public static final Option<Integer> THREADS_O = Factory.option(Options.THREADS).abbrevs(THREADS_S)
			.dataType(Integer.class).build();
	public static final Option<String> BRANCH_NAME_O = Factory.option(Options.BRANCH_NAME).abbrevs(BRANCH_NAME_S)
			.dataType(String.class).build();
	public static final Option<String> STAGE_NAME_O = Factory.option(Options.STAGE_NAME).abbrevs(STAGE_NAME_S)
			.dataType(String.class).build();
	/**
	 * Without this option the release name is "next".
	 */
	public static final Option<String> RELEASE_NAME_O = Factory.option(Options.RELEASE_NAME).abbrevs(RELEASE_NAME_S)
			.dataType(String.class).defaultValue("next").build();
	public static final Option<String> FILE_NAME_O = Factory.option(Options.FILE_NAME).abbrevs(FILE_NAME_S)
			.dataType(String.class).required().build();
	/**
	 * The transformers are listed so that the input is upper-cased before StringEnum checks it;
	 * for example "array" becomes "ARRAY" and is accepted, while "date" fails because it is none
	 * of the five values.
	 */
	public static final Option<String> TYPE_O = Factory.option(Options.TYPE).abbrevs(TYPE_S)
			.dataType(String.class).required().
			transformer(new ToUpperCase(), new StringEnum("OBJECT","BOOLEAN","STRING","ARRAY","INTEGER")).
			build();
	/**
	 * A flag that defaults to false when it is absent.
	 */
	public static final Option<Boolean> MAKEROOT_O = Factory.option(Options.MAKEROOT).abbrevs(MAKEROOT_S).dataType(Boolean.class).defaultValue(false).flag().build();
	/**
	 * Shares the VERSION id and "ve" with ARTIFACT_VERSION_O, but is required and has its own help
	 * id, so a command includes only one of them.
	 */
	public static final Option<String> REL_VERSION = Factory.option(Options.VERSION).abbrevs(VERSION_S).dataType(String.class).required().helpId("REL_VERION").build();
	
	/**
	 * A debug flag that defaults to false, wrapped in a Share rather than exposed as a bare
	 * Option, as are LOG_O and VERBOSE_O.
	 */
	public static final Share DEBUG_O = Factory.share().add(Factory.option(Options.DEBUG).abbrevs(DEBUG_S).dataType(Boolean.class).defaultValue(false).flag().build()).build();
	/**
	 * The same id and abbreviation as NAME_O, but optional and with the ARTIFACT_NAME help id.
	 */
	public static final Option<String> ARTIFACT_NAME_O = Factory.option(Options.NAME).abbrevs(NAME_S).dataType(String.class).helpId("ARTIFACT_NAME").build();
	/**
	 * Defaults to "zip" and is lower-cased, so "ZIP" becomes "zip".
	 */
	public static final Option<String> ARTIFACT_FORMAT_O = Factory.option(Options.FORMAT).abbrevs(FORMAT_S).dataType(String.class).defaultValue("zip").transformer(new ToLowerCase()).completer(new ArtifactFormatCompleter()).build();
	public static final Option<String> ARTIFACT_VERSION_O = Factory.option(Options.VERSION).abbrevs(VERSION_S).dataType(String.class).helpId("ARTIFACT_VERSION").build();
	
	/**
	 * Required, and checked by FileExists, unlike FILE_NAME_O, which is a plain required string.
	 */
	public static final Option<String> FILE_O = Factory.option(Options.FILE).abbrevs(FILE_S).dataType(String.class).transformer(new FileExists()).completer(new FileCompleter()).required().build();
	public static final Option<String> CONNECTION_O = Factory.option(Options.CONNECTION).abbrevs(CONNECTION_S).dataType(String.class).build();
	// deploy's log folder and verify's branch to compare the stage with (the commands read them)
	public static final Option<String> LOG_PATH_O = Factory.option(Options.LOG_PATH).dataType(String.class).build();
	/**
	 * These three options declare no abbreviations.
	 */
	public static final Option<String> COMPARED_BRANCH_NAME_O = Factory.option(Options.COMPARED_BRANCH_NAME).dataType(String.class).build();
	// stage's flag to keep the stage changelogs' order (its command reads it)
	public static final Option<Boolean> NO_RESORT_O = Factory.option(Options.NO_RESORT).dataType(Boolean.class).defaultValue(false).flag().build();
	
	public static final Share LOG_O = Factory.share().add(Factory.option(Options.LOG).abbrevs(LOG_S).dataType(Boolean.class).defaultValue(false).flag().build()).build();
	public static final Share VERBOSE_O = Factory.share().add(Factory.option(Options.VERBOSE).abbrevs(VERBOSE_S).dataType(Boolean.class).defaultValue(false).flag().build()).build();
	/**
	 * The same as VERBOSE_O except for the help id VERBOSE_CFG.
	 */
	public static final Share VERBOSE_CFG_O = Factory.share().add(Factory.option(Options.VERBOSE).abbrevs(VERBOSE_S).dataType(Boolean.class).defaultValue(false).flag().helpId("VERBOSE_CFG").build()).build();
	
	/**
	 * A flag abbreviated "l"; LIST_CFG_0 has the same LIST id but uses "li".
	 */
	public static final Option<Boolean> LIST_0 = Factory.option(Options.LIST).abbrevs(LIST_S).dataType(Boolean.class).flag().build();
	public static final Option<Boolean> FORCE_0 = Factory.option(Options.FORCE).abbrevs(FORCE_S).dataType(Boolean.class).flag().build();
	
	/**
	 * A required flag, so the command it belongs to cannot run unless the flag is present.
	 */
	public static final Option<Boolean> LIST_CFG_0 = Factory.option(Options.LIST).dataType(Boolean.class).flag().helpId(Help.LIST_CFG_SH).abbrevs(CONFIG_LIST_S).required().build();

	/**
	 * The optional configuration key, with the help id Help.NAME_CFG_SH; NAME_CFG_SET_0 below is
	 * its required form without a help id.
	 */
	public static final Option<String> NAME_CFG_0 = Factory.option(Options.NAME).dataType(String.class).helpId(Help.NAME_CFG_SH).abbrevs(NAME_S).completer(new ConfigKeyCompleter()).build();
	public static final Option<String> NAME_CFG_SET_0 = Factory.option(Options.NAME).dataType(String.class).abbrevs(NAME_S).completer(new ConfigKeyCompleter()).required().build();
	

	// Option ids for project commands, used by the framework for names and help
	public enum Options implements Id {
		DEBUG, LOG, NAME, 
		SCHEMAS,
		SCHEMA,
		DIRECTORY, CONNECTION_NAME, THREADS,
		LIST, 
		OBJECTS,
		BRANCH, FILE_NAME, BRANCH_NAME, STAGE_NAME, RELEASE_NAME, CONDITIONS, FILTERS, FORCE, VERBOSE, VERSION, MAKEROOT, FORMAT, LIST_GROUPS, GROUP, LIST_TESTS, TEST, FILE, CONNECTION,
		SET, 
		VALUE,
		TYPE,
		SQL,
		LOG_PATH, COMPARED_BRANCH_NAME, NO_RESORT;

		@Override
		public String getName() {
			// Replaces every underscore in Id's default name with a hyphen, so multi-word ids such
			// as LIST_GROUPS and COMPARED_BRANCH_NAME come out hyphenated.
			return Id.super.getName().replace("_", "-");
		}

		@Override
		public String getHelpId() {
			// Turns hyphens back into underscores, so help ids keep the underscore form that the
			// Help keys use, as in LIST_GROUPS_SH.
			return Id.super.getHelpId().replace("-", "_");
		}
	}
}
