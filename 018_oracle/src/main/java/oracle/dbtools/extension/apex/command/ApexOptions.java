/*
 * Declares the command grammar for the APEX command. It holds abbreviation constants and reusable
 * Option definitions with their completers, transformers and defaults, and getCommandType
 * assembles them into a tree of sub-commands under the APEX root. The Option fields are built
 * once, in text order, when the class initializes, and the same instance is added to many
 * sub-command builders. getEXPTYPE_O instead builds a fresh export-type option for each caller.
 * The switch isAPEXLangEnabled decides which export types exist, whether FORCE_O joins the export
 * sub-commands, and whether GENERATE, VALIDATE and IMPORT are added; a closing block declares
 * StandardParameter counterparts of the export options.
 */
package oracle.dbtools.extension.apex.command;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import oracle.dbtools.extension.apex.command.completers.ApplicationIdCompleter;
import oracle.dbtools.extension.apex.command.completers.AuditTypeCompleter;
import oracle.dbtools.extension.apex.command.completers.DeploymentCompleter;
import oracle.dbtools.extension.apex.command.completers.DirCompleter;
import oracle.dbtools.extension.apex.command.completers.ExportTypeCompleter;
import oracle.dbtools.extension.apex.command.completers.FilesCompleter;
import oracle.dbtools.extension.apex.command.completers.IdOptionCompleter;
import oracle.dbtools.extension.apex.command.completers.InputCompleter;
import oracle.dbtools.extension.apex.command.completers.RelativeDateCompleter;
import oracle.dbtools.extension.apex.command.completers.RuntimeInstancesCompleter;
import oracle.dbtools.extension.apex.command.completers.SchemaOptionCompleter;
import oracle.dbtools.extension.apex.command.completers.SupportingObjectsCompleter;
import oracle.dbtools.extension.apex.command.completers.WorkspaceCompleter;
import oracle.dbtools.extension.apex.command.completers.WorkspaceIdCompleter;
import oracle.dbtools.extension.apex.command.transformers.CompletionSafeDirectoryExists;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.parameter.StandardParameter;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.validators.BigDecimalValidator;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.validators.BooleanValidator;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.validators.DateValidator;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.validators.DbSchemaValidator;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.validators.DirectoryValidator;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.validators.StringListValidator;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.validators.StringValidator;
import oracle.dbtools.raptor.newscriptrunner.util.parser.Factory;
import oracle.dbtools.raptor.newscriptrunner.util.parser.Id;
import oracle.dbtools.raptor.newscriptrunner.util.parser.Option;
import oracle.dbtools.raptor.newscriptrunner.util.parser.Type;
import oracle.dbtools.raptor.newscriptrunner.util.parser.TypeBuilder;
import oracle.dbtools.raptor.newscriptrunner.util.transformer.basic.StringEnum;
import oracle.dbtools.raptor.newscriptrunner.util.transformer.basic.StringList;
import oracle.dbtools.raptor.newscriptrunner.util.transformer.basic.ToUpperCase;
import oracle.dbtools.raptor.newscriptrunner.util.transformer.database.DbSchemaTransformer;
import oracle.dbtools.raptor.newscriptrunner.util.transformer.datetime.SimpleDateTransformer;
import oracle.dbtools.raptor.newscriptrunner.util.transformer.number.BigDecimalTransformer;

/**
 * Suppresses deprecation warnings for the whole class, covering every field initializer and method
 * below.
 */
@SuppressWarnings("deprecation")
public class ApexOptions {

	/**
	 * The base command
	 */
	public static final String BASE_COMMAND = "APEX";
	/**
	 * Short form of the root command. getCommandType registers it as the abbreviation of
	 * Symbol.APEX; BASE_COMMAND is not passed to the builder anywhere in this class.
	 */
	public static final String BASE_COMMAND_S = "ax";
	
	/**
	 * These four ${...} strings are plain constants. Nothing in this class reads or substitutes
	 * them, so any expansion happens wherever they are used.
	 */
	public static final String APEX_OVERRIDE_SCHEMA = "${lb.apex.schema}";
	public static final String APEX_OVERRIDE_ALIAS = "${lb.apex.alias}";
	public static final String APEX_OVERRIDE_WORKSPACE = "${lb.apex.workspace}";
	public static final String APEX_OVERRIDE_APPID = "${lb.apex.appId}";
	
	/**
	 * The sub-commands.
	 */
	public static final String VERSION_S = "ve";
	/**
	 * Sub-command abbreviations, each passed to abbrevs() on the matching Factory.type in
	 * getCommandType. EXPORT_WORKSPACE_S, EXPORT_FEEDBACK_S and EXPORT_COMPONENTS_S hold the same
	 * strings as the option abbreviations EXPWORKSPACE_S, EXPFEEDBACK_S and EXPCOMMENTS_S. One
	 * names a sub-command and the other names an option, so editing one of the pair does not
	 * change the other.
	 */
	public static final String EXPORT_S = "ex";
	public static final String EXPORT_WORKSPACE_S = "exwo";
	public static final String EXPORT_ALL_WORKSPACES_S = "exaw";
	public static final String EXPORT_APPLICATION_S = "exap";
	public static final String EXPORT_ALL_APPLICATIONS_S = "exaa";
	public static final String EXPORT_FEEDBACK_S = "exfe";
	public static final String EXPORT_STATIC_FILES_S = "exsf";
	public static final String EXPORT_INSTANCE_S = "exin";
	public static final String EXPORT_COMPONENTS_S = "exco";
	public static final String LIST_S = "li";
	public static final String LOG_S = "lo";

	/**
	 * The option name short forms. Anything below should cross reference an option
	 * that has been declared later.
	 */

	public static final String APPLICATIONID_S = "api";
	/**
	 * Each variant of an id option reuses its base abbreviation. For example, WORKSPACEID_O, _OR,
	 * _OL, _OV, _OIMP and _OG all answer to woi.
	 */
	public static final String WORKSPACEID_S = "woi";
	public static final String INSTANCE_S = "in";
	public static final String EXPWORKSPACE_S = "exwo";
	public static final String EXPMINIMAL_S = "exmi";
	public static final String EXITWHENDONE_S = "exwd";
	public static final String EXPFILES_S = "exfi";
	public static final String SKIPEXPORTDATE_S = "sked";
	public static final String EXPPUBREPORTS_S = "exre";
	public static final String EXPSAVEDREPORTS_S = "exsr";
	public static final String EXPTYPE_S = "exty";
	public static final String AUDITTYPE_S = "auty";
	public static final String EXPIRNOTIF_S = "exir";
	public static final String EXPTRANSLATIONS_S = "extr";
	public static final String EXPFEEDBACK_S = "exfe";
	public static final String EXPTEAMDEVDATA_S = "exte";
	public static final String DEPLOYMENTSYSTEM_S = "desy";
	public static final String EXPFEEDBACKSINCE_S = "exfs";
	public static final String EXPORIGINALIDS_S = "exoi";
	public static final String EXPNOSUBSCRIPTIONS_S = "exns";
	public static final String EXPCOMMENTS_S = "exco";
	public static final String DISABLE_EXP_COMMENTS_S = "dexc";
	public static final String EXPSUPPORTINGOBJECTS_S = "exso";
	public static final String EXPACLASSIGNMENTS_S = "exacl";
	public static final String EXPRUNTIMEINSTANCES_S = "exrin";
	public static final String DIR_S = "di";
	public static final String OVERWRITE_FILES_S = "ovf";
	public static final String CHANGESSINCE_S = "chs";
	public static final String CHANGESBY_S = "chb";
	public static final String DEBUG_S = "de";
	public static final String SPLIT_S = "sp";
	/**
	 * Shared by EXPCOMPONENTS_O and EXPCOMPONENTS_OR. The string is also a prefix of exco, the
	 * EXPCOMMENTS_S abbreviation, and several export sub-commands carry both options.
	 */
	public static final String EXPCOMPONENTS_S = "exc";
	/**
	 * Abbreviations for the OVERRIDE_APP_* options, which are declared after getCommandType.
	 */
	public static final String OVERRIDE_APP_WORKSPACE_S = "ovaw";
	public static final String OVERRIDE_APP_ID_S = "ovai";
	public static final String OVERRIDE_APP_ALIAS_S = "ovaa";
	public static final String OVERRIDE_APP_SCHEMA_S = "ovas";

	/** Custom help ids. */
	private static final String LIST_API_H = "LIST_API";
	private static final String LIST_WOI_H = "LIST_WOI";
	/**
	 * Given to WORKSPACEID_OV on VALIDATE. The two LIST ids above go to APPLICATIONID_OL and
	 * WORKSPACEID_OL on LIST, so each variant can show its own help while keeping the base
	 * option's Symbol and abbreviation.
	 */
	private static final String VALIDATE_WS_ID_H = "VALIDATE_WS_ID_H";
	
	/** Short form only parameter names */
	private static final String VALIDATE_S = "val";
	/**
	 * Used by both INPUT_O and INPUT_OIMP. These private short forms are read only by the Option
	 * and type definitions in this class.
	 */
	private static final String INPUT_S = "i";
	private static final String IMPORT_S = "imp";
	/**
	 * Help ids for the IMPORT variants INPUT_OIMP and WORKSPACEID_OIMP, declared among the short
	 * forms.
	 */
	private static final String IMPORT_INPUT_H = "IMPORT_INPUT_H";
	private static final String IMPORT_WS_ID_H = "IMPORT_WS_ID_H";
	private static final String ID_S = "id";
	private static final String OFFSET_S = "of";
	private static final String SCHEMA_S = "sch";
	private static final String NAME_S = "n";
	private static final String ALIAS_S = "al";
	private static final String IMAGE_PREFIX_S = "impr";
	private static final String PROXY_S = "pr";
	/**
	 * Abbreviation of FORCE_O. getCommandType adds FORCE_O to the five application-level export
	 * sub-commands and to GENERATE, but only when isAPEXLangEnabled returns true.
	 */
	private static final String FORCE_S = "f";
	private static final String GENERATE_S = "gen";
	/**
	 * Help ids for the _OG variants used only by GENERATE: ID_OG, WORKSPACEID_OG, DIR_OG, NAME_OG,
	 * ALIAS_OG and SCHEMA_OG.
	 */
	private static final String GENERATE_ID_H = "GENERATE_ID_H";
	private static final String GENERATE_WS_ID_H = "GENERATE_WS_ID_H";
	private static final String GENERATE_DIR_H = "GENERATE_DIR_H";
	private static final String GENERATE_NAME_H = "GENERATE_NAME_H";
	private static final String GENERATE_ALIAS_H = "GENERATE_ALIAS_H";
	private static final String GENERATE_SCHEMA_H = "GENERATE_SCHEMA_H";

	/** Import and Debug specific options. **/
	private static final String DEPLOYMENT_S = "d";
	private static final String WORKSPACE_S = "ws";
	private static final String BUILD_STATUS_S = "bs";
	private static final String FILES_S = "fi";

	/**
	 * Feature flags
	 *
	 */
	public static boolean isAPEXLangEnabled() {
		// Returns the constant true, so every test of it in this class takes its APEXLang branch.
		// That branch yields eight export types, FORCE_O on the export sub-commands, and the
		// GENERATE, VALIDATE and IMPORT sub-commands. Every switchable part of the grammar reads
		// this method, so changing its result changes all of them together.
		return true;
	}

	/**
	 * The options
	 */
	public static final Option<Boolean> LIST_O = Factory.option(Symbol.LIST)
			.abbrevs(LIST_S).defaultValue(Boolean.FALSE).flag().build();

	/**
	 * Optional application id, parsed to BigDecimal by BigDecimalTransformer. It is used on EXPORT
	 * alongside WORKSPACEID_O and INSTANCE_O, all three optional.
	 */
	public static final Option<BigDecimal> APPLICATIONID_O = Factory.option(Symbol.APPLICATIONID)
			.abbrevs(APPLICATIONID_S)
			.completer(new ApplicationIdCompleter())
			.dataType(BigDecimal.class)
			.transformer(new BigDecimalTransformer())
			.build();

	/**
	 * Same Symbol and abbreviation as APPLICATIONID_O but marked required(). EXPORT_APPLICATION
	 * and EXPORT_COMPONENTS take this variant, so both demand an application id.
	 */
	public static final Option<BigDecimal> APPLICATIONID_OR = Factory.option(Symbol.APPLICATIONID)
			.abbrevs(APPLICATIONID_S)
			.required()
			.completer(new ApplicationIdCompleter())
			.dataType(BigDecimal.class)
			.transformer(new BigDecimalTransformer())
			.build();
	
	/**
	 * Optional variant for LIST. It differs from APPLICATIONID_O only in the LIST_API help id.
	 */
	public static final Option<BigDecimal> APPLICATIONID_OL = Factory.option(Symbol.APPLICATIONID)
			.helpId(LIST_API_H)
			.abbrevs(APPLICATIONID_S)
			.completer(new ApplicationIdCompleter())
			.dataType(BigDecimal.class)
			.transformer(new BigDecimalTransformer())
			.build();
	
	/**
	 * The workspace id variants follow the application id pattern: one Symbol and one
	 * abbreviation, differing only in required() or help id. This optional one is on EXPORT.
	 */
	public static final Option<BigDecimal> WORKSPACEID_O = Factory.option(Symbol.WORKSPACEID)
			.abbrevs(WORKSPACEID_S)
			.completer(new WorkspaceIdCompleter())
			.dataType(BigDecimal.class)
			.transformer(new BigDecimalTransformer())
			.build();

	/**
	 * Required variant, taken by EXPORT_WORKSPACE, EXPORT_FEEDBACK, EXPORT_STATIC_FILES and
	 * EXPORT_ALL_APPLICATIONS.
	 */
	public static final Option<BigDecimal> WORKSPACEID_OR = Factory.option(Symbol.WORKSPACEID)
			.abbrevs(WORKSPACEID_S)
			.required()
			.completer(new WorkspaceIdCompleter())
			.dataType(BigDecimal.class)
			.transformer(new BigDecimalTransformer())
			.build();
	
	/**
	 * Optional variant for LIST, carrying the LIST_WOI help id.
	 */
	public static final Option<BigDecimal> WORKSPACEID_OL = Factory.option(Symbol.WORKSPACEID)
			.helpId(LIST_WOI_H)
			.abbrevs(WORKSPACEID_S)
			.completer(new WorkspaceIdCompleter())
			.dataType(BigDecimal.class)
			.transformer(new BigDecimalTransformer())
			.build();
	
	/**
	 * Optional variant for VALIDATE, carrying the VALIDATE_WS_ID_H help id.
	 */
	public static final Option<BigDecimal> WORKSPACEID_OV = Factory.option(Symbol.WORKSPACEID)
			.helpId(VALIDATE_WS_ID_H)
			.abbrevs(WORKSPACEID_S)
			.completer(new WorkspaceIdCompleter())
			.dataType(BigDecimal.class)
			.transformer(new BigDecimalTransformer())
			.build();
	
	/**
	 * Optional variant for IMPORT, carrying the IMPORT_WS_ID_H help id.
	 */
	public static final Option<BigDecimal> WORKSPACEID_OIMP = Factory.option(Symbol.WORKSPACEID)
			.helpId(IMPORT_WS_ID_H)
			.abbrevs(WORKSPACEID_S)
			.completer(new WorkspaceIdCompleter())
			.dataType(BigDecimal.class)
			.transformer(new BigDecimalTransformer())
			.build();
	
	/**
	 * Optional variant for GENERATE, carrying the GENERATE_WS_ID_H help id.
	 */
	public static final Option<BigDecimal> WORKSPACEID_OG = Factory.option(Symbol.WORKSPACEID)
			.helpId(GENERATE_WS_ID_H)
			.abbrevs(WORKSPACEID_S)
			.completer(new WorkspaceIdCompleter())
			.dataType(BigDecimal.class)
			.transformer(new BigDecimalTransformer())
			.build();
	
	/**
	 * The boolean options from here on are built with flag() and a Boolean.FALSE default, so FALSE
	 * is the value declared for an omitted flag. OVERWRITE_FILES_O is the exception.
	 */
	public static final Option<Boolean> INSTANCE_O = Factory.option(Symbol.INSTANCE)
			.abbrevs(INSTANCE_S).defaultValue(Boolean.FALSE).flag().build();

	public static final Option<Boolean> EXPWORKSPACE_O = Factory.option(Symbol.EXPWORKSPACE)
			.abbrevs(EXPWORKSPACE_S).defaultValue(Boolean.FALSE).flag().build();

	public static final Option<Boolean> EXPMINIMAL_O = Factory.option(Symbol.EXPMINIMAL)
			.abbrevs(EXPMINIMAL_S).defaultValue(Boolean.FALSE).flag().build();

	public static final Option<Boolean> EXITWHENDONE_O = Factory.option(Symbol.EXITWHENDONE)
			.abbrevs(EXITWHENDONE_S).defaultValue(Boolean.FALSE).flag().build();

	public static final Option<Boolean> EXPFILES_O = Factory.option(Symbol.EXPFILES)
			.abbrevs(EXPFILES_S).defaultValue(Boolean.FALSE).flag().build();

	public static final Option<Boolean> SKIPEXPORTDATE_O = Factory.option(Symbol.SKIPEXPORTDATE)
			.abbrevs(SKIPEXPORTDATE_S).defaultValue(Boolean.FALSE).flag().build();

	public static final Option<Boolean> EXPPUBREPORTS_O = Factory.option(Symbol.EXPPUBREPORTS)
			.abbrevs(EXPPUBREPORTS_S).defaultValue(Boolean.FALSE).flag().build();

	public static final Option<Boolean> EXPSAVEDREPORTS_O = Factory.option(Symbol.EXPSAVEDREPORTS)
			.abbrevs(EXPSAVEDREPORTS_S).defaultValue(Boolean.FALSE).flag().build();

	/**
	 * Export type names, each also present in getAvailableExportTypes while APEXLang is enabled.
	 * APPLICATION_SOURCE_EXPORT_TYPE supplies the default of getEXPTYPE_O.
	 */
	public static final String APEXLANG_EXPORT_TYPE = "APEXLANG";
	public static final String SQL_EXPORT_TYPE = "SQL";
	public static final String APPLICATION_SOURCE_EXPORT_TYPE = "APPLICATION_SOURCE";
	public static final String READABLE_YAML_EXPORT_TYPE = "READABLE_YAML";

	/**
	 * Allowed values behind the audit-type, runtime-instance and supporting-object options. These
	 * lists must stay above AUDITTYPE_O, EXPSUPPORTINGOBJECTS_O and EXPRUNTIMEINSTANCES_O, because
	 * static fields initialize in text order. A getter called from an earlier initializer would
	 * return null, and the toArray call on it would throw. List.of makes the lists immutable, and
	 * the getters return these same lists.
	 */
	private static final List<String> AVAILABLE_AUDIT_TYPES = List.of("NULL", "DATES_ONLY", "NAMES_AND_DATES");
	private static final List<String> AVAILABLE_RUNTIME_INSTANCES = List.of("WORKFLOW", "TASK");
	private static final List<String> AVAILABLE_SUPPORTING_OBJECTS = List.of("Y","N", "I");

	/**
	 * Builds a new immutable list on each call. With isAPEXLangEnabled returning true, the result
	 * is the eight types ending in APEXLANG and SQL; with it false, the result is the first six
	 * only.
	 */
	public static List<String> getAvailableExportTypes() {
		return isAPEXLangEnabled()
				? List.of("APPLICATION_SOURCE", "EMBEDDED_CODE", "CHECKSUM-SH1",
						"CHECKSUM-SH256", "READABLE_YAML", "READABLE_JSON", "APEXLANG", "SQL")
				: List.of("APPLICATION_SOURCE", "EMBEDDED_CODE", "CHECKSUM-SH1",
						"CHECKSUM-SH256", "READABLE_YAML", "READABLE_JSON");
	}
	
	/**
	 * Wraps the current export-type list in a StringEnum built from those names. getEXPTYPE_O
	 * wraps that StringEnum once more in a StringList.
	 */
	public static final StringEnum getExportTypeEnums() {
		return new StringEnum(getAvailableExportTypes().toArray(new String[0]));
	}

	public static List<String> getAvailableAuditTypes() {
		return AVAILABLE_AUDIT_TYPES;
	}

	public static List<String> getAvailableRuntimeInstances(){
		return AVAILABLE_RUNTIME_INSTANCES;
	}
	
	public static List<String> getAvailableSupportingObjects(){
		return AVAILABLE_SUPPORTING_OBJECTS;
	}

	/**
	 * Builds a fresh export-type option on every call. getCommandType calls it once each for
	 * EXPORT, EXPORT_APPLICATION, EXPORT_INSTANCE, EXPORT_COMPONENTS and EXPORT_ALL_APPLICATIONS,
	 * so those five hold separate instances. Upper-casing is added first and the StringList over
	 * the export-type StringEnum second, so readable_yaml becomes READABLE_YAML before the list
	 * check. The default is a one-element list holding APPLICATION_SOURCE, and the help id is
	 * EXPTYPE_APEXLANG while the switch is on.
	 */
	public static Option<List<String>> getEXPTYPE_O(){
		return Factory.option(Symbol.EXPTYPE)
				.abbrevs(EXPTYPE_S)
				.dataType(List.class)
				.completer(new ExportTypeCompleter())
				.transformer(new ToUpperCase())
				.transformer(new StringList(getExportTypeEnums()))
				.defaultValue(List.of(APPLICATION_SOURCE_EXPORT_TYPE))
				.helpId(isAPEXLangEnabled() ? "EXPTYPE_APEXLANG" : "EXPTYPE")
				.build();
	}
	
	/**
	 * Single-valued audit type. Input is upper-cased, then restricted by a StringEnum to NULL,
	 * DATES_ONLY or NAMES_AND_DATES. Its default is the four-letter string NULL, one of those
	 * names and not a Java null. Only EXPORT and EXPORT_APPLICATION carry it.
	 */
	public static final Option<String> AUDITTYPE_O =
			Factory.option(Symbol.AUDITTYPE)
			.abbrevs(AUDITTYPE_S)
			.dataType(String.class)
			.completer(new AuditTypeCompleter())
			.transformer(new ToUpperCase())
			.transformer(new StringEnum(getAvailableAuditTypes().toArray(new String[0])))
			.defaultValue("NULL")
			.build();

	public static final Option<Boolean> EXPIRNOTIF_O = Factory.option(Symbol.EXPIRNOTIF)
			.abbrevs(EXPIRNOTIF_S).defaultValue(Boolean.FALSE).flag().build();

	public static final Option<Boolean> EXPTRANSLATIONS_O = Factory.option(Symbol.EXPTRANSLATIONS)
			.abbrevs(EXPTRANSLATIONS_S).defaultValue(Boolean.FALSE).flag().build();

	public static final Option<Boolean> EXPFEEDBACK_O = Factory.option(Symbol.EXPFEEDBACK)
			.abbrevs(EXPFEEDBACK_S).defaultValue(Boolean.FALSE).flag().build();

	public static final Option<Boolean> EXPTEAMDEVDATA_O = Factory.option(Symbol.EXPTEAMDEVDATA)
			.abbrevs(EXPTEAMDEVDATA_S).defaultValue(Boolean.FALSE).flag().build();

	/**
	 * Free-text value that is upper-cased but has no fixed set of allowed values. It is shared by
	 * EXPORT and EXPORT_FEEDBACK.
	 */
	public static final Option<String> DEPLOYMENTSYSTEM_O = Factory.option(Symbol.DEPLOYMENTSYSTEM)
			.abbrevs(DEPLOYMENTSYSTEM_S)
			.transformer(new ToUpperCase())
			.build();

	/**
	 * Date option parsed by SimpleDateTransformer, with completions from RelativeDateCompleter. It
	 * is on EXPORT and EXPORT_FEEDBACK; CHANGESSINCE_O below is built the same way for LIST.
	 */
	public static final Option<Date> EXPFEEDBACKSINCE_O = Factory.option(Symbol.EXPFEEDBACKSINCE)
			.abbrevs(EXPFEEDBACKSINCE_S)
			.completer(new RelativeDateCompleter())
			.dataType(Date.class)
			.transformer(new SimpleDateTransformer())
			.build();

	public static final Option<Boolean> EXPORIGINALIDS_O = Factory.option(Symbol.EXPORIGINALIDS)
			.abbrevs(EXPORIGINALIDS_S).defaultValue(Boolean.FALSE).flag().build();

	public static final Option<Boolean> EXPNOSUBSCRIPTIONS_O = Factory.option(Symbol.EXPNOSUBSCRIPTIONS)
			.abbrevs(EXPNOSUBSCRIPTIONS_S).defaultValue(Boolean.FALSE).flag().build();

	/**
	 * This flag and DISABLE_EXP_COMMENTS_O are added side by side to the export sub-commands. Each
	 * defaults to FALSE, and this class does not check one against the other.
	 */
	public static final Option<Boolean> EXPCOMMENTS_O = Factory.option(Symbol.EXPCOMMENTS)
			.abbrevs(EXPCOMMENTS_S).defaultValue(Boolean.FALSE).flag().build();

	public static final Option<Boolean> DISABLE_EXP_COMMENTS_O = Factory.option(Symbol.DISABLE_EXP_COMMENTS)
			.abbrevs(DISABLE_EXP_COMMENTS_S).defaultValue(Boolean.FALSE).flag().build();

	/**
	 * Supporting-objects setting, defaulting to Y. Input is upper-cased, then matched by a
	 * StringEnum built with a leading true and the names Y, N and I, so a lower-case n becomes N
	 * before the match.
	 */
	public static final Option<String> EXPSUPPORTINGOBJECTS_O = Factory.option(Symbol.EXPSUPPORTINGOBJECTS)
			.abbrevs(EXPSUPPORTINGOBJECTS_S)
			.defaultValue("Y")
			.completer(new SupportingObjectsCompleter())
			.transformer(new ToUpperCase())
			.transformer(new StringEnum(true, getAvailableSupportingObjects().toArray(new String[0])))
			.build();

	public static final Option<Boolean> EXPACLASSIGNMENTS_O = Factory.option(Symbol.EXPACLASSIGNMENTS)
			.abbrevs(EXPACLASSIGNMENTS_S).defaultValue(Boolean.FALSE).flag().build();

	/**
	 * List of runtime instance kinds. Input is upper-cased, then the list is matched through
	 * StringList against a StringEnum of WORKFLOW and TASK. The default is a one-element list
	 * holding the string NULL. EXPORT, EXPORT_APPLICATION, EXPORT_INSTANCE and
	 * EXPORT_ALL_APPLICATIONS carry it; EXPORT_COMPONENTS does not.
	 */
	public static final Option<List<String>> EXPRUNTIMEINSTANCES_O = Factory.option(Symbol.EXPRUNTIMEINSTANCES)
			.abbrevs(EXPRUNTIMEINSTANCES_S)
			.dataType(List.class)
			.completer(new RuntimeInstancesCompleter())
			.transformer(new ToUpperCase())
			.transformer(new StringList(new StringEnum(getAvailableRuntimeInstances().toArray(new String[0]))))
			.defaultValue(List.of("NULL"))
			.build();

	/**
	 * Output directory, passed through CompletionSafeDirectoryExists(true). Among the
	 * sub-commands, only EXPORT takes it.
	 */
	public static final Option<String> DIR_O = Factory.option(Symbol.DIR)
			.abbrevs(DIR_S)
			.completer(new DirCompleter())
			.transformer(new CompletionSafeDirectoryExists(true))
			.build();
	
	/**
	 * Same as DIR_O plus the GENERATE_DIR_H help id, for GENERATE.
	 */
	public static final Option<String> DIR_OG = Factory.option(Symbol.DIR)
			.abbrevs(DIR_S)
			.helpId(GENERATE_DIR_H)
			.completer(new DirCompleter())
			.transformer(new CompletionSafeDirectoryExists(true))
			.build();

	/**
	 * Flag with no defaultValue call, unlike the flags above. It appears on all nine export
	 * sub-commands built in getCommandType.
	 */
	public static final Option<Boolean> OVERWRITE_FILES_O = Factory.option(Symbol.OVERWRITE_FILES)
			.abbrevs(OVERWRITE_FILES_S).flag().build();

	public static final Option<Date> CHANGESSINCE_O = Factory.option(Symbol.CHANGESSINCE)
			.abbrevs(CHANGESSINCE_S)
			.completer(new RelativeDateCompleter())
			.dataType(Date.class)
			.transformer(new SimpleDateTransformer())
			.build();

	/**
	 * Plain string with no transformer or completer, used only by LIST.
	 */
	public static final Option<String> CHANGESBY_O = Factory.option(Symbol.CHANGESBY)
			.abbrevs(CHANGESBY_S).build();

	/**
	 * Shared by all export sub-commands and by VALIDATE and IMPORT, but not by LIST, LOG, VERSION
	 * or GENERATE.
	 */
	public static final Option<Boolean> DEBUG_O = Factory.option(Symbol.DEBUG)
			.abbrevs(DEBUG_S).defaultValue(Boolean.FALSE).flag().build();

	/**
	 * Carried by EXPORT and by the four application-level export sub-commands built after it.
	 */
	public static final Option<Boolean> SPLIT_O = Factory.option(Symbol.SPLIT)
			.abbrevs(SPLIT_S).defaultValue(Boolean.FALSE).flag().build();

	/**
	 * Component selection as one upper-cased string. The optional form is used by EXPORT,
	 * EXPORT_APPLICATION, EXPORT_INSTANCE and EXPORT_ALL_APPLICATIONS.
	 */
	public static final Option<String> EXPCOMPONENTS_O = Factory.option(Symbol.EXPCOMPONENTS)
			.abbrevs(EXPCOMPONENTS_S)
			.transformer(new ToUpperCase())
			.build();

	/**
	 * Required form of the same option. Only EXPORT_COMPONENTS uses it, so that sub-command must
	 * be given a component value.
	 */
	public static final Option<String> EXPCOMPONENTS_OR = Factory.option(Symbol.EXPCOMPONENTS)
			.abbrevs(EXPCOMPONENTS_S)
			.required()
			.transformer(new ToUpperCase())
			.build();

	/**
	 * Input option for VALIDATE. INPUT_OIMP is the IMPORT copy with its own help id.
	 */
	public static final Option<String> INPUT_O = Factory.option(Symbol.INPUT)
			.abbrevs(INPUT_S)
			.completer(new InputCompleter())
			.build();

	public static final Option<String> INPUT_OIMP = Factory.option(Symbol.INPUT)
			.helpId(IMPORT_INPUT_H)
			.abbrevs(INPUT_S)
			.completer(new InputCompleter())
			.build();
	
	/**
	 * Numeric id parsed to BigDecimal, with IdOptionCompleter. IMPORT takes this form and GENERATE
	 * takes ID_OG.
	 */
	public static final Option<BigDecimal> ID_O = Factory.option(Symbol.ID)
			.abbrevs(ID_S)
			.completer(new IdOptionCompleter())
			.dataType(BigDecimal.class)
			.transformer(new BigDecimalTransformer())
			.build();

	public static final Option<BigDecimal> ID_OG = Factory.option(Symbol.ID)
			.abbrevs(ID_S)
			.dataType(BigDecimal.class)
			.helpId(GENERATE_ID_H)
			.completer(new IdOptionCompleter())
			.transformer(new BigDecimalTransformer())
			.build();

	/**
	 * BigDecimal-valued like the ids, but declared with no completer.
	 */
	public static final Option<BigDecimal> OFFSET_O = Factory.option(Symbol.OFFSET)
			.abbrevs(OFFSET_S).dataType(BigDecimal.class).transformer(new BigDecimalTransformer()).build();

	/**
	 * Schema name with no transformer here. By contrast, OVERRIDE_APP_SCHEMA_O upper-cases its
	 * value and applies DbSchemaTransformer.
	 */
	public static final Option<String> SCHEMA_O = Factory.option(Symbol.SCHEMA)
			.abbrevs(SCHEMA_S)
			.completer(new SchemaOptionCompleter())
			.build();

	public static final Option<String> SCHEMA_OG = Factory.option(Symbol.SCHEMA)
			.abbrevs(SCHEMA_S)
			.helpId(GENERATE_SCHEMA_H)
			.completer(new SchemaOptionCompleter())
			.build();

	public static final Option<String> NAME_O = Factory.option(Symbol.NAME)
			.abbrevs(NAME_S).build();

	public static final Option<String> NAME_OG = Factory.option(Symbol.NAME)
			.abbrevs(NAME_S)
			.helpId(GENERATE_NAME_H)
			.build();

	public static final Option<String> ALIAS_O = Factory.option(Symbol.ALIAS)
			.abbrevs(ALIAS_S).build();

	public static final Option<String> ALIAS_OG = Factory.option(Symbol.ALIAS)
			.abbrevs(ALIAS_S)
			.helpId(GENERATE_ALIAS_H)
			.build();

	/**
	 * IMAGE_PREFIX_O and PROXY_O are plain strings that only IMPORT carries.
	 */
	public static final Option<String> IMAGE_PREFIX_O = Factory.option(Symbol.IMAGE_PREFIX)
			.abbrevs(IMAGE_PREFIX_S).build();

	public static final Option<String> PROXY_O = Factory.option(Symbol.PROXY)
			.abbrevs(PROXY_S).build();

	/**
	 * Defaults to FALSE. getCommandType adds it conditionally, so the result of isAPEXLangEnabled
	 * decides which sub-commands accept it.
	 */
	public static final Option<Boolean> FORCE_O = Factory.option(Symbol.FORCE)
			.abbrevs(FORCE_S).defaultValue(Boolean.FALSE).flag().build();
	
	/**
	 * Completed by DeploymentCompleter and carried by VALIDATE and IMPORT.
	 */
	public static final Option<String> DEPLOYMENT_O = Factory.option(Symbol.DEPLOYMENT)
			.abbrevs(DEPLOYMENT_S)
			.completer(new DeploymentCompleter())
			.build();

	public static final Option<String> WORKSPACE_O = Factory.option(Symbol.WORKSPACE)
			.abbrevs(WORKSPACE_S)
			.completer(new WorkspaceCompleter())
			.build();

	/**
	 * Upper-cased, then limited to RUN_AND_BUILD or RUN_ONLY, so run_only is accepted as RUN_ONLY.
	 */
	public static final Option<String> BUILD_STATUS_O = Factory.option(Symbol.BUILD_STATUS)
			.abbrevs(BUILD_STATUS_S)
			.dataType(String.class)
			.transformer(new ToUpperCase())
			.transformer(new StringEnum("RUN_AND_BUILD", "RUN_ONLY"))
			.build();
	
	/**
	 * The only option marked multiValue(). Its values are typed as a List through StringList, with
	 * FilesCompleter, and it is on IMPORT only.
	 */
	public static final Option<List<String>> FILES_O = Factory.option(Symbol.FILES)
			.abbrevs(FILES_S)
			.dataType(List.class)
			.transformer(new StringList())
			.multiValue()
			.completer(new FilesCompleter())
			.build();

	/**
	 * Assembles and returns the full command tree from new builders on each call. The fixed
	 * sub-commands are chained straight onto the root. The five application-level export builders
	 * are kept in local variables so FORCE_O can be added before each is built. Shared Option
	 * instances appear in many sub-commands, so editing one field changes every sub-command that
	 * lists it.
	 */
	public static Type getCommandType(){
		// Root type APEX, abbreviated ax and marked base(). VERSION and LOG take no options; LIST
		// takes the _OL id variants and the changes-by and changes-since filters.
		TypeBuilder b = Factory.type(Symbol.APEX)
				.abbrevs(BASE_COMMAND_S)
				.base()
				.add(Factory.type(Symbol.VERSION)
						.abbrevs(VERSION_S)
						.build())
				.add(Factory.type(Symbol.LIST)
						.abbrevs(LIST_S)
						.add(APPLICATIONID_OL)
						.add(CHANGESBY_O)
						.add(CHANGESSINCE_O)
						.add(WORKSPACEID_OL)
						.build())
				.add(Factory.type(Symbol.LOG)
						.abbrevs(LOG_S)
						.build())
				.add(Factory.type(Symbol.EXPORT_ALL_WORKSPACES)
						.abbrevs(EXPORT_ALL_WORKSPACES_S)
						.add(EXPMINIMAL_O)
						.add(SKIPEXPORTDATE_O)
						.add(EXITWHENDONE_O)
						.add(DEBUG_O)
						.add(EXPTEAMDEVDATA_O)
						.add(OVERWRITE_FILES_O)
						.build())
				.add(Factory.type(Symbol.EXPORT_WORKSPACE)
						.abbrevs(EXPORT_WORKSPACE_S)
						.add(WORKSPACEID_OR)
						.add(EXPMINIMAL_O)
						.add(SKIPEXPORTDATE_O)
						.add(EXITWHENDONE_O)
						.add(DEBUG_O)
						.add(EXPTEAMDEVDATA_O)
						.add(OVERWRITE_FILES_O)
						.build())
				.add(Factory.type(Symbol.EXPORT_FEEDBACK)
						.abbrevs(EXPORT_FEEDBACK_S)
						.add(WORKSPACEID_OR)
						.add(DEPLOYMENTSYSTEM_O)
						.add(SKIPEXPORTDATE_O)
						.add(EXITWHENDONE_O)
						.add(DEBUG_O)
						.add(EXPFEEDBACKSINCE_O)
						.add(OVERWRITE_FILES_O)
						.build())
				.add(Factory.type(Symbol.EXPORT_STATIC_FILES)
						.abbrevs(EXPORT_STATIC_FILES_S)
						.add(WORKSPACEID_OR)
						.add(EXITWHENDONE_O)
						.add(DEBUG_O)
						.add(SKIPEXPORTDATE_O)
						.add(OVERWRITE_FILES_O)
						.build());

		// EXPORT carries the widest option set, all optional. Application id, workspace id and the
		// instance flag appear together here, and EXPWORKSPACE_O, EXPFILES_O, EXPFEEDBACK_O and
		// DIR_O appear on no other export sub-command.
		TypeBuilder exportType = Factory.type(Symbol.EXPORT)
				.abbrevs(EXPORT_S)
				.add(APPLICATIONID_O)
				.add(WORKSPACEID_O)
				.add(INSTANCE_O)
				.add(EXPWORKSPACE_O)
				.add(EXPMINIMAL_O)
				.add(EXPFILES_O)
				.add(getEXPTYPE_O())
				.add(EXPPUBREPORTS_O)
				.add(EXPSAVEDREPORTS_O)
				.add(EXPIRNOTIF_O)
				.add(EXPTRANSLATIONS_O)
				.add(EXPFEEDBACK_O)
				.add(EXPTEAMDEVDATA_O)
				.add(EXPFEEDBACKSINCE_O)
				.add(EXPORIGINALIDS_O)
				.add(EXPNOSUBSCRIPTIONS_O)
				.add(EXPSUPPORTINGOBJECTS_O)
				.add(EXPACLASSIGNMENTS_O)
                .add(EXPCOMPONENTS_O)
                .add(SKIPEXPORTDATE_O)
				.add(DEPLOYMENTSYSTEM_O)
				.add(DIR_O)
				.add(SPLIT_O)
				.add(DEBUG_O)
				.add(EXPCOMMENTS_O)
				.add(DISABLE_EXP_COMMENTS_O)
				.add(EXITWHENDONE_O)
				.add(OVERWRITE_FILES_O)
				.add(AUDITTYPE_O)
				.add(EXPRUNTIMEINSTANCES_O);

		// Requires an application id through APPLICATIONID_OR. It has no workspace id, directory
		// or deployment-system option.
		TypeBuilder exportAppType = Factory.type(Symbol.EXPORT_APPLICATION)
				.abbrevs(EXPORT_APPLICATION_S)
				.add(APPLICATIONID_OR)
				.add(getEXPTYPE_O())
				.add(SPLIT_O)
				.add(EXITWHENDONE_O)
				.add(SKIPEXPORTDATE_O)
				.add(EXPPUBREPORTS_O)
				.add(EXPSAVEDREPORTS_O)
				.add(EXPIRNOTIF_O)
				.add(EXPTRANSLATIONS_O)
				.add(EXPORIGINALIDS_O)
				.add(EXPNOSUBSCRIPTIONS_O)
				.add(EXPCOMMENTS_O)
				.add(DISABLE_EXP_COMMENTS_O)
				.add(EXPSUPPORTINGOBJECTS_O)
				.add(EXPACLASSIGNMENTS_O)
				.add(DEBUG_O)
				.add(EXPCOMPONENTS_O)
				.add(OVERWRITE_FILES_O)
				.add(AUDITTYPE_O)
				.add(EXPRUNTIMEINSTANCES_O);
						
		// Instance-wide export with no id option at all. It also lacks AUDITTYPE_O.
		TypeBuilder exportInstanceType = Factory.type(Symbol.EXPORT_INSTANCE)
				.abbrevs(EXPORT_INSTANCE_S)
				.add(getEXPTYPE_O())
				.add(SPLIT_O)
				.add(SKIPEXPORTDATE_O)
				.add(EXPPUBREPORTS_O)
				.add(EXPSAVEDREPORTS_O)
				.add(EXPIRNOTIF_O)
				.add(EXPTRANSLATIONS_O)
				.add(EXPORIGINALIDS_O)
				.add(EXPNOSUBSCRIPTIONS_O)
				.add(EXPCOMMENTS_O)
				.add(DISABLE_EXP_COMMENTS_O)
				.add(EXPSUPPORTINGOBJECTS_O)
				.add(EXPACLASSIGNMENTS_O)
				.add(EXITWHENDONE_O)
				.add(DEBUG_O)
				.add(EXPCOMPONENTS_O)
				.add(OVERWRITE_FILES_O)
                .add(EXPRUNTIMEINSTANCES_O);

		// Needs both an application id and a component value, because its id and component options
		// are the required variants. It has no runtime-instances or audit-type option.
		TypeBuilder exportComponentsType = Factory.type(Symbol.EXPORT_COMPONENTS)
                .abbrevs(EXPORT_COMPONENTS_S)
                .add(APPLICATIONID_OR)
                .add(getEXPTYPE_O())
                .add(SPLIT_O)
                .add(SKIPEXPORTDATE_O)
                .add(EXPPUBREPORTS_O)
                .add(EXPSAVEDREPORTS_O)
                .add(EXPIRNOTIF_O)
                .add(EXPTRANSLATIONS_O)
                .add(EXPORIGINALIDS_O)
                .add(EXPNOSUBSCRIPTIONS_O)
                .add(EXPCOMMENTS_O)
                .add(DISABLE_EXP_COMMENTS_O)
                .add(EXPSUPPORTINGOBJECTS_O)
                .add(EXITWHENDONE_O)
                .add(EXPACLASSIGNMENTS_O)
                .add(DEBUG_O)
                .add(EXPCOMPONENTS_OR)
                .add(OVERWRITE_FILES_O);

		// Requires a workspace id through WORKSPACEID_OR and otherwise takes the
		// EXPORT_APPLICATION set without AUDITTYPE_O.
		TypeBuilder exportAllApplicationsType = Factory.type(Symbol.EXPORT_ALL_APPLICATIONS)
				.abbrevs(EXPORT_ALL_APPLICATIONS_S)
				.add(WORKSPACEID_OR)
				.add(getEXPTYPE_O())
				.add(SPLIT_O)
				.add(SKIPEXPORTDATE_O)
				.add(EXPPUBREPORTS_O)
				.add(EXPSAVEDREPORTS_O)
				.add(EXPIRNOTIF_O)
				.add(EXPTRANSLATIONS_O)
				.add(EXPORIGINALIDS_O)
				.add(EXPNOSUBSCRIPTIONS_O)
				.add(EXPCOMMENTS_O)
				.add(DISABLE_EXP_COMMENTS_O)
				.add(EXPSUPPORTINGOBJECTS_O)
				.add(EXITWHENDONE_O)
				.add(EXPACLASSIGNMENTS_O)
				.add(DEBUG_O)
				.add(EXPCOMPONENTS_O)
				.add(OVERWRITE_FILES_O)
				.add(EXPRUNTIMEINSTANCES_O);
		
		///////////////////////////
		// FORCE_O on the export commands
		// when APEXLang is enabled
		///////////////////////////
		if (isAPEXLangEnabled()) {
			// Runs before the build() calls below, so each export type is built with FORCE_O
			// already in place; moving these adds after the builds would leave FORCE_O out.
			exportType.add(FORCE_O);
			exportAppType.add(FORCE_O);
			exportComponentsType.add(FORCE_O);
			exportAllApplicationsType.add(FORCE_O);
			exportInstanceType.add(FORCE_O);
		}
		
		// The five export types are added to the root in this order, after the sub-commands
		// chained onto it above.
		b.add(exportType.build());
		b.add(exportAppType.build());
		b.add(exportInstanceType.build());
		b.add(exportComponentsType.build());
		b.add(exportAllApplicationsType.build());

		///////////////////////////
		// ApexLang impacted commands added here
		///////////////////////////

		if (isAPEXLangEnabled()) {
			// GENERATE takes the _OG variants for their GENERATE_* help ids, plus WORKSPACE_O and
			// FORCE_O.
			b.add(Factory.type(Symbol.GENERATE)
													.abbrevs(GENERATE_S)
													.add(DIR_OG)
													.add(WORKSPACEID_OG)
													.add(WORKSPACE_O)
													.add(ID_OG)
													.add(NAME_OG)
													.add(ALIAS_OG)
													.add(SCHEMA_OG)
													.add(FORCE_O)
													.build());

			// VALIDATE takes INPUT_O and the validate-specific workspace id, together with
			// WORKSPACE_O, DEPLOYMENT_O and DEBUG_O.
			b.add(Factory.type(Symbol.VALIDATE)
														.abbrevs(VALIDATE_S)
														.add(INPUT_O)
														.add(WORKSPACEID_OV)
														.add(WORKSPACE_O)
														.add(DEPLOYMENT_O)
														.add(DEBUG_O)
														.build());
			
			// IMPORT has the largest set outside the exports, including the only multi-value
			// option, FILES_O.
			b.add(Factory.type(Symbol.IMPORT)
					.abbrevs(IMPORT_S)
					.add(INPUT_OIMP)
					.add(WORKSPACEID_OIMP)
					.add(WORKSPACE_O)
					.add(ID_O)
					.add(SCHEMA_O)
					.add(NAME_O)
					.add(ALIAS_O)
					.add(IMAGE_PREFIX_O)
					.add(PROXY_O)
					.add(DEPLOYMENT_O)
					.add(DEBUG_O)
					.add(FILES_O)
					.build());
		}

		// Builds the root only after every child has been added, giving a new tree on each call.
		return b.build();
	}

	/**
	 * Override options, each upper-cased except the app id, which is parsed to BigDecimal instead.
	 */
	public static final Option<String> OVERRIDE_APP_WORKSPACE_O = Factory.option(Symbol.OVERRIDE_APP_WORKSPACE)
			.abbrevs(OVERRIDE_APP_WORKSPACE_S).transformer(new ToUpperCase()).build();

	public static final Option<BigDecimal> OVERRIDE_APP_ID_O = Factory.option(Symbol.OVERRIDE_APP_ID)
			.abbrevs(OVERRIDE_APP_ID_S).dataType(BigDecimal.class).transformer(new BigDecimalTransformer()).build();

	public static final Option<String> OVERRIDE_APP_ALIAS_O = Factory.option(Symbol.OVERRIDE_APP_ALIAS)
			.abbrevs(OVERRIDE_APP_ALIAS_S).transformer(new ToUpperCase()).build();

	/**
	 * Upper-cases first, then applies DbSchemaTransformer, so the schema transformer receives the
	 * upper-case form.
	 */
	public static final Option<String> OVERRIDE_APP_SCHEMA_O = Factory.option(Symbol.OVERRIDE_APP_SCHEMA)
			.abbrevs(OVERRIDE_APP_SCHEMA_S).transformer(new ToUpperCase())
			.transformer(new DbSchemaTransformer()).build();
	/**
	 * All Options in this command need to be identified.
	 *
	 */
	public enum Symbol implements Id{

		/**
		 * Ids for commands and options. An option and all its variants share one constant;
		 * APPLICATIONID_O, _OR and _OL, for example, all carry APPLICATIONID.
		 */
		EXPORT_TYPE
		,VERSION
		,EXPORT
		,EXPORT_WORKSPACE
		,EXPORT_ALL_WORKSPACES
		,EXPORT_APPLICATION
		,EXPORT_ALL_APPLICATIONS
		,EXPORT_FEEDBACK
		,EXPORT_STATIC_FILES
		,EXPORT_INSTANCE
		,EXPORT_COMPONENTS
		,LIST
		,LOG
		,APPLICATIONID
		,WORKSPACEID
		,INSTANCE
		,EXPWORKSPACE
		,EXPMINIMAL
		,EXITWHENDONE
		,EXPFILES
		,SKIPEXPORTDATE
		,EXPPUBREPORTS
		,EXPSAVEDREPORTS
		,EXPTYPE
		,EXPRUNTIMEINSTANCES
		,AUDITTYPE
		,EXPIRNOTIF
		,EXPTRANSLATIONS
		,EXPFEEDBACK
		,EXPTEAMDEVDATA
		,DEPLOYMENTSYSTEM
		,EXPORIGINALIDS
		,EXPFEEDBACKSINCE
		,EXPNOSUBSCRIPTIONS
		,EXPCOMMENTS
		,DISABLE_EXP_COMMENTS
		,EXPSUPPORTINGOBJECTS
		,EXPACLASSIGNMENTS
		,DIR
		,OVERWRITE_FILES
		,CHANGESSINCE
		,CHANGESBY
		,DEBUG
		,SPLIT
		,EXPCOMPONENTS
		,WORKSPACENAME
		,OVERRIDE_APP_WORKSPACE
		,OVERRIDE_APP_ID
		,OVERRIDE_APP_ALIAS
		,OVERRIDE_APP_SCHEMA
		,APEX
		,APPLICATIONNAME
		// ApexLang impacted commands
		,VALIDATE
		,INPUT
		,IMPORT
		,ID
		,OFFSET
		,SCHEMA
		,NAME
		,ALIAS
		,IMAGE_PREFIX
		,PROXY
		,FORCE
		,GENERATE
		,DEPLOYMENT
		,WORKSPACE
		,BUILD_STATUS
		,FILES
		;
		
		@Override
		public String getName() {
			// Replaces each underscore in the inherited name with a hyphen. An inherited name of
			// EXPORT_ALL_APPLICATIONS would become EXPORT-ALL-APPLICATIONS.
			return Id.super.getName().replace("_", "-");
		}
		
		@Override
		public String getHelpId() {
			// Reverses the hyphen change for help ids, so an inherited help id of
			// EXPORT-ALL-APPLICATIONS becomes EXPORT_ALL_APPLICATIONS and help keys stay in
			// underscore form.
			return Id.super.getHelpId().replace("-", "_");
		}
	}


	/*
	 * The export options as the older command parameter framework (parameterparser) declares
	 * them: the Liquibase extension's LB options take them for its APEX export
	 * (lb generate-apex-object), whose values it hands to the export.
	 */
	public static final StandardParameter APPLICATIONID_P = StandardParameter.withValidator(BigDecimalValidator.class)
			.isStandard()
			.isRequired(false)
			.build();
	/**
	 * Free-text optional parameter, validated only as a string.
	 */
	public static final StandardParameter CHANGESBY_P = StandardParameter.withValidator(StringValidator.class)
			.isStandard()
			.isRequired(false)
			.build();
	/**
	 * Dates must follow the yyyy-MM-dd pattern, year then month then day, and null is refused.
	 */
	public static final StandardParameter CHANGESSINCE_P = StandardParameter.withValidator(DateValidator.class)
			.isStandard()
			.isRequired(false)
			.allowNull(false)
			.dateFormat("yyyy-MM-dd")
			.build();
	/**
	 * Boolean parameters in this block share this shape: optional, null refused, and only the
	 * strings true or false accepted.
	 */
	public static final StandardParameter DEBUG_P = StandardParameter.withValidator(BooleanValidator.class)
			.isStandard()
			.isRequired(false)
			.allowNull(false)
			.allowedValues("true,false")
			.build();
	public static final StandardParameter DEPLOYMENTSYSTEM_P = StandardParameter.withValidator(StringValidator.class)
			.isStandard()
			.isRequired(false)
			.build();
	public static final StandardParameter DIR_P = StandardParameter.withValidator(DirectoryValidator.class)
			.isStandard()
			.isRequired(false)
			.build();
	public static final StandardParameter EXPACLASSIGNMENTS_P = StandardParameter.withValidator(BooleanValidator.class)
			.isStandard()
			.isRequired(false)
			.allowNull(false)
			.allowedValues("true,false")
			.build();
	/**
	 * One of the few parameters with an explicit default, here false.
	 */
	public static final StandardParameter EXPCOMMENTS_P = StandardParameter.withValidator(BooleanValidator.class)
			.isStandard()
			.isRequired(false)
			.defaultValue("false")
			.allowNull(false)
			.allowedValues("true,false")
			.build();
	/**
	 * Value is upper-cased, matching the ToUpperCase transformer on EXPCOMPONENTS_O.
	 */
	public static final StandardParameter EXPCOMPONENTS_P = StandardParameter.withValidator(StringValidator.class)
			.isStandard()
			.isRequired(false)
			.paramCase(StandardParameter.CASE.UPPER)
			.build();
	public static final StandardParameter EXPFEEDBACKSINCE_P = StandardParameter.withValidator(DateValidator.class)
			.isStandard()
			.isRequired(false)
			.allowNull(false)
			.dateFormat("yyyy-MM-dd")
			.build();
	public static final StandardParameter EXPFEEDBACK_P = StandardParameter.withValidator(BooleanValidator.class)
			.isStandard()
			.isRequired(false)
			.allowNull(false)
			.allowedValues("true,false")
			.build();
	public static final StandardParameter EXPFILES_P = StandardParameter.withValidator(BooleanValidator.class)
			.isStandard()
			.isRequired(false)
			.allowNull(false)
			.allowedValues("true,false")
			.build();
	public static final StandardParameter EXPIRNOTIF_P = StandardParameter.withValidator(BooleanValidator.class)
			.isStandard()
			.isRequired(false)
			.allowNull(false)
			.allowedValues("true,false")
			.build();
	public static final StandardParameter EXPMINIMAL_P = StandardParameter.withValidator(BooleanValidator.class)
			.isStandard()
			.isRequired(false)
			.allowNull(false)
			.allowedValues("true,false")
			.build();
	public static final StandardParameter EXPNOSUBSCRIPTIONS_P = StandardParameter.withValidator(BooleanValidator.class)
			.isStandard()
			.isRequired(false)
			.allowNull(false)
			.allowedValues("true,false")
			.build();
	/**
	 * The only required parameter in this block, with a default of true. By contrast,
	 * EXPORIGINALIDS_O is a flag defaulting to FALSE.
	 */
	public static final StandardParameter EXPORIGINALIDS_PR = StandardParameter.withValidator(BooleanValidator.class)
			.isStandard()
			.isRequired(true)
			.defaultValue("true")
			.allowNull(false)
			.allowedValues("true,false")
			.build();
	public static final StandardParameter EXPPUBREPORTS_P = StandardParameter.withValidator(BooleanValidator.class)
			.isStandard()
			.isRequired(false)
			.allowNull(false)
			.allowedValues("true,false")
			.build();
	public static final StandardParameter EXPSAVEDREPORTS_P = StandardParameter.withValidator(BooleanValidator.class)
			.isStandard()
			.isRequired(false)
			.allowNull(false)
			.allowedValues("true,false")
			.build();
	/**
	 * Mirrors EXPSUPPORTINGOBJECTS_O: default Y, allowed values Y, N or I, and upper-cased.
	 */
	public static final StandardParameter EXPSUPPORTINGOBJECTS_P = StandardParameter.withValidator(StringValidator.class)
			.isStandard()
			.defaultValue("Y")
			.allowedValues("Y,N,I")
			.paramCase(StandardParameter.CASE.UPPER)
			.isRequired(false)
			.build();
	public static final StandardParameter EXPTEAMDEVDATA_P = StandardParameter.withValidator(BooleanValidator.class)
			.isStandard()
			.isRequired(false)
			.allowNull(false)
			.allowedValues("true,false")
			.build();
	public static final StandardParameter EXPTRANSLATIONS_P = StandardParameter.withValidator(BooleanValidator.class)
			.isStandard()
			.isRequired(false)
			.allowNull(false)
			.allowedValues("true,false")
			.build();
	/**
	 * The allowed values are the six types of the non-APEXLang list, without APEXLANG and SQL. The
	 * default is APPLICATION_SOURCE, as in getEXPTYPE_O.
	 */
	public static final StandardParameter EXPTYPE_P = StandardParameter.withValidator(StringListValidator.class)
			.isStandard()
			.isRequired(false)
			.allowNull(false)
			.defaultValue("APPLICATION_SOURCE")
			.allowedValues("APPLICATION_SOURCE,EMBEDDED_CODE,CHECKSUM-SH1,CHECKSUM-SH256,READABLE_YAML,READABLE_JSON")
			.paramCase(StandardParameter.CASE.UPPER)
			.build();
	public static final StandardParameter EXPWORKSPACE_P = StandardParameter.withValidator(BooleanValidator.class)
			.isStandard()
			.isRequired(false)
			.allowNull(false)
			.allowedValues("true,false")
			.build();
	public static final StandardParameter INSTANCE_P = StandardParameter.withValidator(BooleanValidator.class)
			.isStandard()
			.isRequired(false)
			.allowNull(false)
			.allowedValues("true,false")
			.build();
	public static final StandardParameter NOCHECKSUM_P = StandardParameter.withValidator(BooleanValidator.class)
			.isStandard()
			.isRequired(false)
			.allowNull(false)
			.allowedValues("true,false")
			.build();
	public static final StandardParameter OVERRIDE_APP_ALIAS_P = StandardParameter.withValidator(StringValidator.class)
			.isStandard()
			.isRequired(false)
			.paramCase(StandardParameter.CASE.UPPER)
			.build();
	public static final StandardParameter OVERRIDE_APP_ID_P = StandardParameter.withValidator(BigDecimalValidator.class)
			.isStandard()
			.isRequired(false)
			.build();
	/**
	 * Uses DbSchemaValidator and upper-casing, paralleling the DbSchemaTransformer on
	 * OVERRIDE_APP_SCHEMA_O.
	 */
	public static StandardParameter OVERRIDE_APP_SCHEMA_P = StandardParameter.withValidator(DbSchemaValidator.class)
			.isStandard()
			.isRequired(false)
			.paramCase(StandardParameter.CASE.UPPER)
			.allowNull(false)
			.build();
	public static final StandardParameter OVERRIDE_APP_WORKSPACE_P = StandardParameter.withValidator(StringValidator.class)
			.isStandard()
			.isRequired(false)
			.paramCase(StandardParameter.CASE.UPPER)
			.build();
	/**
	 * Defaults to true here, while SKIPEXPORTDATE_O defaults to FALSE, so the two frameworks start
	 * from opposite values.
	 */
	public static final StandardParameter SKIPEXPORTDATE_P = StandardParameter.withValidator(BooleanValidator.class)
			.isStandard()
			.isRequired(false)
			.defaultValue("true")
			.allowNull(false)
			.allowedValues("true,false")
			.build();
	public static final StandardParameter SPLIT_P = StandardParameter.withValidator(BooleanValidator.class)
			.isStandard()
			.isRequired(false)
			.allowNull(false)
			.allowedValues("true,false")
			.build();
	/**
	 * Id parameters are checked with BigDecimalValidator, matching the BigDecimalTransformer used
	 * by the id options.
	 */
	public static final StandardParameter WORKSPACEID_P = StandardParameter.withValidator(BigDecimalValidator.class)
			.isStandard()
			.isRequired(false)
			.build();

}
