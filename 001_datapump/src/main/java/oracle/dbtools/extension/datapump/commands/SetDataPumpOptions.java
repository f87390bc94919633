/*
 * Defines the option model for the data pump form of the set command. It holds the base command
 * name, a dp-to-datapump command alias, one validated StandardParameter per option, short-to-full
 * parameter aliases, and a command model keyed first by command name and then by parameter name.
 * The overridden getters hand these static names and maps to the AbstractCommandConstants base.
 * Each alias value is spelled exactly like a key of the datapump parameter map, so a short name
 * resolves in two lookups: "fs" becomes "filesize", which finds FILESIZE_P with its "500MB"
 * default. getConstantValue separately reads a named static constant from DataPumpOptions by
 * reflection.
 */
package oracle.dbtools.extension.datapump.commands;

import java.util.HashMap;
import java.util.Map;

import oracle.dbtools.raptor.newscriptrunner.parameterparser.Help.AbstractCommandConstants;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.parameter.StandardParameter;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.validators.BooleanValidator;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.validators.DbCredentialValidator;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.validators.DbDirectoryValidator;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.validators.DbSchemaListValidator;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.validators.DbSimpleNameListValidator;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.validators.PositiveIntegerValidator;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.validators.StringListValidator;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.validators.StringValidator;

/**
 * Holds only static, shared state, so every instance reports the same names and the same map
 * objects.
 */
public class SetDataPumpOptions extends AbstractCommandConstants {
	
	/**
	 * Returned by getParameterSetName as the name of this parameter set.
	 */
	public static final String CMD_PARMS = "setdatapump.parms";
	
	/**
	 * Both the full and short base names are "set", so this command has no shorter spelling.
	 */
	public final static String BASE_COMMAND = "set";
	public final static String BASE_COMMAND_S = "set";
	/**
	 * Key of the single entry in commandModel and the value that the "dp" alias in commandAliases
	 * resolves to.
	 */
	public final static String DATAPUMP = "datapump";
	public final static String DATAPUMP_S = "dp";
	// Convert all parameters called something else to the normal or public name.
	public final static Map<String,String> commandAliases = new HashMap<String,String>(){
		private static final long serialVersionUID = 1L;
	{
		put(DATAPUMP_S,DATAPUMP);
	}};
	
	/**
	 * Fields ending in _B keep the unfinished builder so the public fields further down can add a
	 * default value before calling build(), while _P fields are built at once. Boolean options
	 * list their allowed values as one comma-separated string, "true,false".
	 */
	private final static StandardParameter.Build COLUMNENCRYPTION_B = StandardParameter.withValidator(BooleanValidator.class).isStandard().allowedValues("true,false");
	private final static StandardParameter COMPRESSION_P = StandardParameter.withValidator(StringValidator.class).isStandard()
			.allowedValues("all,data_only,metadata_only,none").build();
	private final static StandardParameter.Build COPYCLOUD_B = StandardParameter.withValidator(BooleanValidator.class).isStandard().allowedValues("true,false");
	/**
	 * Credential values go through DbCredentialValidator and are given the UPPER case mode, unlike
	 * the free-text file name options that use PERSIST.
	 */
	private final static StandardParameter CREDENTIAL_P = StandardParameter.withValidator(DbCredentialValidator.class).isStandard().paramCase(StandardParameter.CASE.UPPER).build();
	private final static StandardParameter.Build DEBUG_B = StandardParameter.withValidator(BooleanValidator.class).isStandard().allowedValues("true,false");
	public final static String DEFAULT = "default";
	public final static String DEFAULT_S = "def";  
	private final static StandardParameter.Build DIRECTORY_B = StandardParameter.withValidator(DbDirectoryValidator.class).isStandard().paramCase(StandardParameter.CASE.UPPER);
	private final static StandardParameter DUMPDIRECTORY_P = StandardParameter.withValidator(DbDirectoryValidator.class).isStandard().paramCase(StandardParameter.CASE.UPPER).build();
	private final static StandardParameter DUMPFILE_P = StandardParameter.withValidator(StringValidator.class).isStandard().paramCase(StandardParameter.CASE.PERSIST).build();
	/**
	 * dumpuri is the only parameter in this file built with allowNull(true).
	 */
	private final static StandardParameter DUMPURI_P = StandardParameter.withValidator(StringValidator.class).isStandard().allowNull(true).paramCase(StandardParameter.CASE.PERSIST).build();
	private final static StandardParameter ENCRYPTION_P = StandardParameter.withValidator(StringValidator.class).isStandard()
			.allowedValues("all,data_only,encrypted_columns_only,metadata_only,none").build();
	private final static StandardParameter ENCRYPTIONALGORITHM_P = StandardParameter.withValidator(StringValidator.class).isStandard()
			.allowedValues("aes128,aes192,aes256").build();
	private final static StandardParameter ENCRYPTIONMODE_P = StandardParameter.withValidator(StringValidator.class).isStandard()
			.allowedValues("dual,password,transparent").build();
	/**
	 * The encryption password has no allowed-values list, so any string passes StringValidator
	 * here.
	 */
	private final static StandardParameter ENCRYPTIONPASSWORD_P = StandardParameter.withValidator(StringValidator.class).isStandard().build();
	private final static StandardParameter ESTIMATE_P = StandardParameter.withValidator(StringValidator.class).isStandard()
			.allowedValues("blocks,statistics").build();
	private final static StandardParameter EXCLUDEEXPR_P = StandardParameter.withValidator(StringValidator.class).isStandard().paramCase(StandardParameter.CASE.UPPER).build();
	private final static StandardParameter EXCLUDELIST_P = StandardParameter.withValidator(StringValidator.class).isStandard().paramCase(StandardParameter.CASE.PERSIST).build();
	private final static StandardParameter.Build FILESIZE_B = StandardParameter.withValidator(StringValidator.class).isStandard().paramCase(StandardParameter.CASE.PERSIST);
	private final static StandardParameter FLASHBACKSCN_P = StandardParameter.withValidator(BooleanValidator.class).isStandard().build();
	private final static StandardParameter INCLUDEEXPR_P = StandardParameter.withValidator(StringValidator.class).isStandard().paramCase(StandardParameter.CASE.PERSIST).build();
	private final static StandardParameter INCLUDELIST_P = StandardParameter.withValidator(StringValidator.class).isStandard().paramCase(StandardParameter.CASE.PERSIST).build();
	private final static StandardParameter.Build INCLUDEMETADATA_B = StandardParameter.withValidator(BooleanValidator.class).isStandard().allowedValues("true,false");
	private final static StandardParameter.Build INCLUDEROWS_B = StandardParameter.withValidator(BooleanValidator.class).isStandard().allowedValues("true,false");
	private final static StandardParameter JOBNAME_P = StandardParameter.withValidator(StringValidator.class).isStandard().build();
	private final static StandardParameter LOGDIRECTORY_P = StandardParameter.withValidator(DbDirectoryValidator.class).isStandard().paramCase(StandardParameter.CASE.UPPER).build();
	private final static StandardParameter LOGFILE_P = StandardParameter.withValidator(StringValidator.class).isStandard().paramCase(StandardParameter.CASE.PERSIST).build();
	private final static StandardParameter NAMEEXPR_P = StandardParameter.withValidator(StringValidator.class).isStandard().paramCase(StandardParameter.CASE.PERSIST).build();
	private final static StandardParameter NAMELIST_P = StandardParameter.withValidator(StringValidator.class).isStandard().paramCase(StandardParameter.CASE.UPPER).build();
	private final static StandardParameter.Build NOEXEC_B = StandardParameter.withValidator(BooleanValidator.class).isStandard().allowedValues("true,false");
	private final static StandardParameter OBJECTID_P = StandardParameter.withValidator(BooleanValidator.class).isStandard().allowedValues("true,false").build();
	/**
	 * parallel is the only option checked by PositiveIntegerValidator.
	 */
	private final static StandardParameter PARALLEL_P = StandardParameter.withValidator(PositiveIntegerValidator.class).isStandard().build();
	/**
	 * Both remap options take a list through StringListValidator rather than a single string.
	 */
	private final static StandardParameter REMAPSCHEMAS_P = StandardParameter.withValidator(StringListValidator.class).isStandard().build();
	private final static StandardParameter REMAPTABLESPACES_P = StandardParameter.withValidator(StringListValidator.class).isStandard().build();
	private final static StandardParameter.Build REUSEFILE_B = StandardParameter.withValidator(BooleanValidator.class).isStandard().allowedValues("true,false");
	/**
	 * Two schema parameters are built with different validators, DbSchemaListValidator and
	 * DbSimpleNameListValidator, and the model registers SCHEMAS_PI under "schemas".
	 */
	private final static StandardParameter SCHEMAS_PE = StandardParameter.withValidator(DbSchemaListValidator.class).isStandard().paramCase(StandardParameter.CASE.UPPER).build();
	private final static StandardParameter SCHEMAS_PI = StandardParameter.withValidator(DbSimpleNameListValidator.class).isStandard().paramCase(StandardParameter.CASE.UPPER).build();
	private final static StandardParameter SEGMENTATTRIBUTES_P = StandardParameter.withValidator(BooleanValidator.class).isStandard().allowedValues("true,false").build();
	private final static StandardParameter SKIPUNUSABLEINDEXES_P = StandardParameter.withValidator(BooleanValidator.class).isStandard().allowedValues("true,false").build();
	private final static StandardParameter STORAGE_P = StandardParameter.withValidator(BooleanValidator.class).isStandard().allowedValues("true,false").build();
	private final static StandardParameter.Build TABLECOMPRESSION_B = StandardParameter.withValidator(BooleanValidator.class).isStandard().allowedValues("true,false");
	/**
	 * Table-exists handling is limited to these four words; a value outside the list is not among
	 * the allowed values for this option.
	 */
	private final static StandardParameter TABLEEXISTS_P = StandardParameter.withValidator(StringValidator.class).isStandard()
			.allowedValues("truncate,replace,append,skip").build();
	private final static StandardParameter.Build VERBOSE_B = StandardParameter.withValidator(BooleanValidator.class).isStandard().allowedValues("true,false");
	private final static StandardParameter.Build VERSION_B = StandardParameter.withValidator(StringValidator.class).isStandard().paramCase(StandardParameter.CASE.UPPER);
	private final static StandardParameter.Build WAIT_B = StandardParameter.withValidator(BooleanValidator.class).isStandard().allowedValues("true,false");



	/**
	 * Public so other code can refer to it; it is registered in the model under the DEFAULT key.
	 */
	public final static StandardParameter DEFAULT_P = StandardParameter.withValidator(BooleanValidator.class).isStandard().allowedValues("true,false").build();
	
	// Specific support for commands
	public final static String POS1 = "pos1";


	/**
	 * No default is given, unlike copycloud, debug, noexec and verbose, which are built with
	 * "false".
	 */
	public final static StandardParameter COLUMNENCRYPTION_P = COLUMNENCRYPTION_B.build();

	public final static StandardParameter COPYCLOUD_P = COPYCLOUD_B.defaultValue("false").build();
	public final static StandardParameter DEBUG_P = DEBUG_B.defaultValue("false").build();
	/**
	 * The directory option defaults to "DATA_PUMP_DIR", while dumpdirectory and logdirectory have
	 * no default.
	 */
	public final static StandardParameter DIRECTORY_P = DIRECTORY_B.defaultValue("DATA_PUMP_DIR").build();
	/**
	 * The file size default "500MB" is kept as a string under StringValidator, so its unit suffix
	 * is not parsed in this class.
	 */
	public final static StandardParameter FILESIZE_P = FILESIZE_B.defaultValue("500MB").build();
	public final static StandardParameter INCLUDEMETADATA_P = INCLUDEMETADATA_B.build();
	public final static StandardParameter INCLUDEROWS_P = INCLUDEROWS_B.build();
	public final static StandardParameter NOEXEC_P = NOEXEC_B.defaultValue("false").build();
	public final static StandardParameter REUSEFILE_P = REUSEFILE_B.build();
	public final static StandardParameter VERBOSE_P = VERBOSE_B.defaultValue("false").build();
	/**
	 * The version option defaults to the word "COMPATIBLE" rather than a number.
	 */
	public final static StandardParameter VERSION_P = VERSION_B.defaultValue("COMPATIBLE").build();
	public final static StandardParameter TABLECOMPRESSION_P = TABLECOMPRESSION_B.build();
	public final static StandardParameter WAIT_P = WAIT_B.build();
	/**
	 * Maps each short parameter name to its full name. Every value must match a key in the
	 * datapump parameter map, or the alias resolves to a name with no parameter behind it.
	 */
	public final static Map<String,String> parameterAliases = new HashMap<String,String>(){
		private static final long serialVersionUID = 1L;
	{
			put("ce","columnencryption");
			put("cm","compression");
			put("cc","copycloud");
			put("cc","copycloud");
			put("c","credential");
			put("de","debug");
			put("d","directory");
			put("dd","dumpdirectory");
			put("f","dumpfile");
			put("u","dumpuri");
			put("en","encryption");
			put("ena","encryptionalgorithm");
			put("enm","encryptionmode");
			put("enp","encryptionpassword");
			put("e","estimate");
			put("ex","excludeexpr");
			put("el","excludelist");
			put("fs","filesize");
			put("fb","flashbackscn");
			put("ix","includeexpr");
			put("il","includelist");
			put("im","includemetadata");
			put("ir","includerows");
			put("j","jobname");
			put("ld","logdirectory");
			put("lf","logfile");
			put("nx","nameexpr");
			put("nl","namelist");
			put("ne","noexec");
			put("oid","objectid");
			put("p","parallel");
			put("rs","remapschemas");
			put("rt","remaptablespaces");
			put("r","reusefile");
			put("s","schemas");
			put("sa","segmentattributes");
			put("sui","skipunusableindexes");
			put("st","storage");
			put("te","tableexists");
			put("tc","tablecompression");
			put("ve","verbose");
			put("v","version");
			put("w","wait");
	}}; ;
	/**
	 * Must stay below every parameter field it references: static fields are initialized in
	 * textual order, so a field declared later would still be null here. Map.ofEntries throws on a
	 * null value or a duplicate key, so either mistake fails at class initialization.
	 */
	public final static Map<String,Map<String,StandardParameter>> commandModel = new HashMap<String,Map<String,StandardParameter>>(){
			private static final long serialVersionUID = 1L;
	{
		// The immutable Map.ofEntries result is copied into a HashMap, so the parameter map stored
		// under DATAPUMP can be modified.
		put(DATAPUMP,new HashMap<String,StandardParameter>(Map.ofEntries(
			    Map.entry("columnencryption",COLUMNENCRYPTION_P),
			    Map.entry("compression",COMPRESSION_P),
			    Map.entry("copycloud",COPYCLOUD_P),
			    Map.entry("credential",CREDENTIAL_P),
			    Map.entry("debug",DEBUG_P),
			    Map.entry(DEFAULT,DEFAULT_P),
			    Map.entry("directory",DIRECTORY_P),
			    Map.entry("dumpdirectory",DUMPDIRECTORY_P),
			    Map.entry("dumpfile",DUMPFILE_P),
			    Map.entry("dumpuri",DUMPURI_P),
			    Map.entry("encryption",ENCRYPTION_P),
			    Map.entry("encryptionalgorithm",ENCRYPTIONALGORITHM_P),
			    Map.entry("encryptionmode",ENCRYPTIONMODE_P),
			    Map.entry("encryptionpassword",ENCRYPTIONPASSWORD_P),
			    Map.entry("estimate",ESTIMATE_P),
			    Map.entry("excludeexpr",EXCLUDEEXPR_P),
			    Map.entry("excludelist",EXCLUDELIST_P),
			    Map.entry("filesize", FILESIZE_P),
			    Map.entry("flashbackscn",FLASHBACKSCN_P),
			    Map.entry("includeexpr",INCLUDEEXPR_P),
			    Map.entry("includelist",INCLUDELIST_P),
			    Map.entry("includemetadata",INCLUDEMETADATA_P),
			    Map.entry("includerows",INCLUDEROWS_P),
			    Map.entry("jobname",JOBNAME_P),
			    Map.entry("logdirectory",LOGDIRECTORY_P),
			    Map.entry("logfile",LOGFILE_P),
			    Map.entry("nameexpr",NAMEEXPR_P),
			    Map.entry("namelist",NAMELIST_P),
			    Map.entry("noexec",NOEXEC_P),
			    Map.entry("objectid",OBJECTID_P),
			    Map.entry("parallel", PARALLEL_P),
			    Map.entry("remapschemas",REMAPSCHEMAS_P),
			    Map.entry("remaptablespaces",REMAPTABLESPACES_P),
			    Map.entry("reusefile",REUSEFILE_P),
			    Map.entry("schemas",SCHEMAS_PI),
			    Map.entry("segmentattributes",SEGMENTATTRIBUTES_P),
			    Map.entry("skipunusableindexes",SKIPUNUSABLEINDEXES_P),
			    Map.entry("storage",STORAGE_P),
			    Map.entry("tableexists",TABLEEXISTS_P),
			    Map.entry("tablecompression",TABLECOMPRESSION_P),
			    Map.entry("verbose", VERBOSE_P),
			    Map.entry("version", VERSION_P),
			    Map.entry("wait",WAIT_P),
			    Map.entry(POS1,StandardParameter.withValidator(StringValidator.class).isPositional().singleValue(true).build()))));
		}};

	@Override
	public String getBaseCommandName() {
		return BASE_COMMAND;
	}

	@Override
	public String getBaseCommandShortName() {
		return BASE_COMMAND_S;
	}

	@Override
	public Map<String, String> getCommandAliases() {
		return commandAliases;
	}

	@Override
	public Map<String, Map<String, StandardParameter>> getCommandModel() {
		return commandModel;
	}

	@Override
	public String getHelpPropertiesFilename() {
		return "oracle.dbtools.extension.datapump.help.Help";
	}
	
	@Override
	public String getBackupHelpPropertiesFilename() {
		return "oracle.dbtools.extension.datapump.help.HelpSetExamples";
	}

	@Override
	public Map<String, String> getParameterAliases() {
		return parameterAliases;
	}
	
	@Override
	public String getParameterSetName() {
		return CMD_PARMS;
	}

	/**
	 * Resolves ConstantName to a field name with the inherited getConstantName and reads that
	 * static field from DataPumpOptions, not from this class. The field value is returned through
	 * toString().
	 */
	public String getConstantValue(String ConstantName) throws IllegalArgumentException, IllegalAccessException, SecurityException {
		try {
			// get(null) reads a static field, so no DataPumpOptions instance is needed.
			return  DataPumpOptions.class.getDeclaredField(getConstantName(ConstantName)).get(null).toString();
		} catch (IllegalArgumentException | IllegalAccessException | SecurityException e) {
			// These three exceptions are rethrown unchanged so the caller sees them, as the throws
			// clause declares. Only the checked NoSuchFieldException is absorbed.
			throw e;
		} catch (NoSuchFieldException e) {
			// Unknown constant: fall through to the marked placeholder
		}
		// Reached only when no such field exists, for example ConstantName "abc" with no matching
		// field returns "!abc!", which keeps the unresolved name visible in the output.
		return "!"+ConstantName+"!";
	}	
}
