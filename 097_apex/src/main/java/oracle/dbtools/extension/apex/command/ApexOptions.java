/*
 * Defines the grammar of the APEX command: short abbreviation strings, the Symbol ids that name
 * commands and options, typed Option objects with their defaults and value transformers, and the
 * commandType tree that ties them together. The options that commandType uses are declared above
 * it as static constants built through the parser Factory. commandType then attaches them to a
 * base APEX type and its twelve subcommands, so one Option object can be shared by several
 * subcommands. Some options come in two or three variants that share a Symbol and abbreviation but
 * differ in being required or in their help id, letting each subcommand pick the rule it needs.
 */
package oracle.dbtools.extension.apex.command;

import static oracle.dbtools.raptor.newscriptrunner.util.parser.Factory.option;
import static oracle.dbtools.raptor.newscriptrunner.util.parser.Factory.type;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import oracle.dbtools.raptor.newscriptrunner.util.parser.Id;
import oracle.dbtools.raptor.newscriptrunner.util.parser.Option;
import oracle.dbtools.raptor.newscriptrunner.util.parser.Type;
import oracle.dbtools.raptor.newscriptrunner.util.transformer.basic.StringEnum;
import oracle.dbtools.raptor.newscriptrunner.util.transformer.basic.StringList;
import oracle.dbtools.raptor.newscriptrunner.util.transformer.basic.ToUpperCase;
import oracle.dbtools.raptor.newscriptrunner.util.transformer.database.DbSchemaTransformer;
import oracle.dbtools.raptor.newscriptrunner.util.transformer.datetime.SimpleDateTransformer;
import oracle.dbtools.raptor.newscriptrunner.util.transformer.file.DirectoryExists;
import oracle.dbtools.raptor.newscriptrunner.util.transformer.number.BigDecimalTransformer;

public class ApexOptions {
	public static final String APEX_PARMS = "apex.parms";
	// APEX commands
	public static final String BASE_COMMAND = "APEX";
	/**
	 * commandType registers only this abbreviation; the full command name comes from Symbol.APEX
	 * through getName, not from BASE_COMMAND.
	 */
	public static final String BASE_COMMAND_S = "ax";
	
	// Special parameters for connection name profiles. At this time only for APEX
	public static final String APEX_OVERRIDE_SCHEMA = "${lb.apex.schema}";
	public static final String APEX_OVERRIDE_ALIAS = "${lb.apex.alias}";
	public static final String APEX_OVERRIDE_WORKSPACE = "${lb.apex.workspace}";
	public static final String APEX_OVERRIDE_APPID = "${lb.apex.appId}";
	
	// Commands
	public static final String VERSION_S = "ve";

	// Top level export
	public static final String EXPORT_S = "ex";

	// sub level export commands
	public static final String EXPORT_WORKSPACE_S = "exwo";
	/**
	 * These name separate subcommands that commandType adds directly under APEX, beside export
	 * rather than beneath it.
	 */
	public static final String EXPORT_ALL_WORKSPACES_S = "exaw";
	public static final String EXPORT_APPLICATION_S = "exap";
	public static final String EXPORT_ALL_APPLICATIONS_S = "exaa";
	public static final String EXPORT_FEEDBACK_S = "exfe";
	public static final String EXPORT_STATIC_FILES_S = "exsf";
	public static final String EXPORT_INSTANCE_S = "exin";
	public static final String EXPORT_COMPONENTS_S = "exco";
	public static final String LIST_S = "li";
	public static final String LOG_S = "lo";

	// Command Options
	public static final String APPLICATIONID_S = "api";
	public static final String WORKSPACEID_S = "woi";
	public static final String INSTANCE_S = "in";
	/**
	 * Same text as EXPORT_WORKSPACE_S, but this one is given to an option of the export subcommand
	 * while that one names a subcommand; EXPFEEDBACK_S and EXPCOMMENTS_S likewise equal
	 * EXPORT_FEEDBACK_S and EXPORT_COMPONENTS_S.
	 */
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
	public static final String EXPSUPPORTINGOBJECTS_S = "exso";
	public static final String EXPACLASSIGNMENTS_S = "exacl";
	public static final String DIR_S = "di";
	public static final String OVERWRITE_FILES_S = "ovf";
	public static final String CHANGESSINCE_S = "chs";
	public static final String CHANGESBY_S = "chb";
	public static final String DEBUG_S = "de";
	public static final String SPLIT_S = "sp";
	/**
	 * Shared by both EXPCOMPONENTS_O and EXPCOMPONENTS_OR.
	 */
	public static final String EXPCOMPONENTS_S = "exc";
	// override application properties
	public static final String OVERRIDE_APP_WORKSPACE_S = "ovaw";
	/**
	 * Given to the four override options declared after commandType.
	 */
	public static final String OVERRIDE_APP_ID_S = "ovai";
	public static final String OVERRIDE_APP_ALIAS_S = "ovaa";
	public static final String OVERRIDE_APP_SCHEMA_S = "ovas";


	//Helpids to point to sub-commands for additionalinfo
	private final static String LIST_API_H="LIST_API";
	private final static String LIST_WOI_H="LIST_WOI";

	/**
	 * Each constant is an Id for either a command type or an option, and one constant can back
	 * several Option objects, as APPLICATIONID backs three.
	 */
	public enum Symbol implements Id {
		EXPORT_TYPE, VERSION, EXPORT, EXPORT_WORKSPACE, EXPORT_ALL_WORKSPACES, EXPORT_APPLICATION,
			EXPORT_ALL_APPLICATIONS, EXPORT_FEEDBACK, EXPORT_STATIC_FILES, EXPORT_INSTANCE, EXPORT_COMPONENTS,
			LIST, LOG,APPLICATIONID,WORKSPACEID,INSTANCE,EXPWORKSPACE,EXPMINIMAL,
			EXITWHENDONE,
			EXPFILES,
			SKIPEXPORTDATE,
			EXPPUBREPORTS,
			EXPSAVEDREPORTS,
			EXPTYPE,
			AUDITTYPE,
			EXPIRNOTIF,
			EXPTRANSLATIONS,
			EXPFEEDBACK,
			EXPTEAMDEVDATA,
			DEPLOYMENTSYSTEM,
			EXPORIGINALIDS,
			EXPFEEDBACKSINCE,
			EXPNOSUBSCRIPTIONS,
			EXPCOMMENTS,
			EXPSUPPORTINGOBJECTS,
			EXPACLASSIGNMENTS,
			DIR,
			OVERWRITE_FILES,
			CHANGESSINCE,
			CHANGESBY,
			DEBUG,
			SPLIT,
			EXPCOMPONENTS,
			WORKSPACENAME,
			OVERRIDE_APP_WORKSPACE,
			OVERRIDE_APP_ID,
			OVERRIDE_APP_ALIAS,
			OVERRIDE_APP_SCHEMA,
			APEX,
			APPLICATIONNAME;
		
		@Override
		public String getName() {
			// Every underscore in the default name becomes a hyphen, so a default name of
			// EXPORT_ALL_WORKSPACES would come out as EXPORT-ALL-WORKSPACES.
			return Id.super.getName().replace("_", "-");
		}
		
		@Override
		public String getHelpId() {
			// Works the reverse way from getName: any hyphen in the default help id becomes an
			// underscore, so a default help id of EXPORT-TYPE would come out as EXPORT_TYPE.
			return Id.super.getHelpId().replace("-", "_");
		}
	}


	/**
	 * Every Boolean option here is marked flag() and defaults to FALSE, except OVERWRITE_FILES_O,
	 * which sets no default.
	 */
	public static final Option<Boolean> LIST_O = option(Symbol.LIST).abbrevs(LIST_S).defaultValue(Boolean.FALSE).flag().build();
	/**
	 * Optional and converted to BigDecimal; the general export subcommand uses it, so an
	 * application id may be left out there.
	 */
	public static final Option<BigDecimal> APPLICATIONID_O = option(Symbol.APPLICATIONID).abbrevs(APPLICATIONID_S).dataType(BigDecimal.class).transformer(new BigDecimalTransformer()).build();
	/**
	 * Required variant with the same Symbol and abbreviation; export-application and
	 * export-components take this one, which marks the application id as required for them.
	 */
	public static final Option<BigDecimal> APPLICATIONID_OR = option(Symbol.APPLICATIONID).abbrevs(APPLICATIONID_S).required().dataType(BigDecimal.class).transformer(new BigDecimalTransformer()).build();
	/**
	 * List variant: same Symbol and abbreviation as the other two, but with the LIST_API help id.
	 */
	public static final Option<BigDecimal> APPLICATIONID_OL = option(Symbol.APPLICATIONID).helpId(LIST_API_H).abbrevs(APPLICATIONID_S).dataType(BigDecimal.class).transformer(new BigDecimalTransformer()).build();
	public static final Option<BigDecimal> WORKSPACEID_O = option(Symbol.WORKSPACEID).abbrevs(WORKSPACEID_S).dataType(BigDecimal.class).transformer(new BigDecimalTransformer()).build();
	/**
	 * Required variant taken by the workspace, feedback, static files and all-applications
	 * exports; the general export takes WORKSPACEID_O and list takes WORKSPACEID_OL.
	 */
	public static final Option<BigDecimal> WORKSPACEID_OR = option(Symbol.WORKSPACEID).abbrevs(WORKSPACEID_S).required().dataType(BigDecimal.class).transformer(new BigDecimalTransformer()).build();
	public static final Option<BigDecimal> WORKSPACEID_OL = option(Symbol.WORKSPACEID).helpId(LIST_WOI_H).abbrevs(WORKSPACEID_S).dataType(BigDecimal.class).transformer(new BigDecimalTransformer()).build();
	public static final Option<Boolean> INSTANCE_O = option(Symbol.INSTANCE).abbrevs(INSTANCE_S).defaultValue(Boolean.FALSE).flag().build();
	public static final Option<Boolean> EXPWORKSPACE_O = option(Symbol.EXPWORKSPACE).abbrevs(EXPWORKSPACE_S).defaultValue(Boolean.FALSE).flag().build();
	public static final Option<Boolean> EXPMINIMAL_O = option(Symbol.EXPMINIMAL).abbrevs(EXPMINIMAL_S).defaultValue(Boolean.FALSE).flag().build();
	public static final Option<Boolean> EXITWHENDONE_O = option(Symbol.EXITWHENDONE).abbrevs(EXITWHENDONE_S).defaultValue(Boolean.FALSE).flag().build();
	public static final Option<Boolean> EXPFILES_O = option(Symbol.EXPFILES).abbrevs(EXPFILES_S).defaultValue(Boolean.FALSE).flag().build();
	public static final Option<Boolean> SKIPEXPORTDATE_O = option(Symbol.SKIPEXPORTDATE).abbrevs(SKIPEXPORTDATE_S).defaultValue(Boolean.FALSE).flag().build();
	public static final Option<Boolean> EXPPUBREPORTS_O = option(Symbol.EXPPUBREPORTS).abbrevs(EXPPUBREPORTS_S).defaultValue(Boolean.FALSE).flag().build();
	public static final Option<Boolean> EXPSAVEDREPORTS_O = option(Symbol.EXPSAVEDREPORTS).abbrevs(EXPSAVEDREPORTS_S).defaultValue(Boolean.FALSE).flag().build();
	/**
	 * A list of names, each checked by StringEnum inside StringList against six allowed values,
	 * all listed in upper case; ToUpperCase is registered first. Some allowed names use hyphens
	 * and others underscores, so they must be kept exactly as listed. The default is an
	 * unmodifiable List.of holding one element.
	 */
	public static final Option<List<String>> EXPTYPE_O = option(Symbol.EXPTYPE).abbrevs(EXPTYPE_S).dataType(List.class).transformer(new ToUpperCase()).transformer(new StringList(new StringEnum("APPLICATION_SOURCE", "EMBEDDED_CODE", "CHECKSUM-SH1", "CHECKSUM-SH256", "READABLE_YAML","READABLE_JSON"))).defaultValue(List.of("APPLICATION_SOURCE")).build();
	/**
	 * The default is the four-letter text NULL, one of the three allowed values, not a null
	 * reference.
	 */
	public static final Option<String> AUDITTYPE_O = option(Symbol.AUDITTYPE).abbrevs(AUDITTYPE_S).dataType(String.class).transformer(new ToUpperCase()).transformer(new StringEnum("NULL","DATES_ONLY","NAMES_AND_DATES")).defaultValue("NULL").build();	
	public static final Option<Boolean> EXPIRNOTIF_O = option(Symbol.EXPIRNOTIF).abbrevs(EXPIRNOTIF_S).defaultValue(Boolean.FALSE).flag().build();
	public static final Option<Boolean> EXPTRANSLATIONS_O = option(Symbol.EXPTRANSLATIONS).abbrevs(EXPTRANSLATIONS_S).defaultValue(Boolean.FALSE).flag().build();
	public static final Option<Boolean> EXPFEEDBACK_O = option(Symbol.EXPFEEDBACK).abbrevs(EXPFEEDBACK_S).defaultValue(Boolean.FALSE).flag().build();
	public static final Option<Boolean> EXPTEAMDEVDATA_O = option(Symbol.EXPTEAMDEVDATA).abbrevs(EXPTEAMDEVDATA_S).defaultValue(Boolean.FALSE).flag().build();
	/**
	 * Only ToUpperCase is registered, so the value is kept as upper-cased text with no list of
	 * allowed names.
	 */
	public static final Option<String> DEPLOYMENTSYSTEM_O = option(Symbol.DEPLOYMENTSYSTEM).abbrevs(DEPLOYMENTSYSTEM_S).transformer(new ToUpperCase()).build();
	/**
	 * Converted to a Date by SimpleDateTransformer, as CHANGESSINCE_O is.
	 */
	public static final Option<Date> EXPFEEDBACKSINCE_O = option(Symbol.EXPFEEDBACKSINCE).abbrevs(EXPFEEDBACKSINCE_S).dataType(Date.class).transformer(new SimpleDateTransformer()).build();
	public static final Option<Boolean> EXPORIGINALIDS_O = option(Symbol.EXPORIGINALIDS).abbrevs(EXPORIGINALIDS_S).defaultValue(Boolean.FALSE).flag().build();
	public static final Option<Boolean> EXPNOSUBSCRIPTIONS_O = option(Symbol.EXPNOSUBSCRIPTIONS).abbrevs(EXPNOSUBSCRIPTIONS_S).defaultValue(Boolean.FALSE).flag().build();
	public static final Option<Boolean> EXPCOMMENTS_O = option(Symbol.EXPCOMMENTS).abbrevs(EXPCOMMENTS_S).defaultValue(Boolean.FALSE).flag().build();
	/**
	 * Unlike the flags, this is a String restricted to Y, N or I, with ToUpperCase registered
	 * before the check; when it is not given, the value is Y.
	 */
	public static final Option<String> EXPSUPPORTINGOBJECTS_O = option(Symbol.EXPSUPPORTINGOBJECTS).abbrevs(EXPSUPPORTINGOBJECTS_S).defaultValue("Y").transformer(new ToUpperCase()).transformer(new StringEnum(true, "Y","N","I")).build();
	public static final Option<Boolean> EXPACLASSIGNMENTS_O = option(Symbol.EXPACLASSIGNMENTS).abbrevs(EXPACLASSIGNMENTS_S).defaultValue(Boolean.FALSE).flag().build();
	/**
	 * Only the general export subcommand takes a directory; none of the specific export
	 * subcommands add this option.
	 */
	public static final Option<String> DIR_O = option(Symbol.DIR).abbrevs(DIR_S).transformer(new DirectoryExists(true)).build(); 
	/**
	 * Added to all nine export subcommands; with no defaultValue, its value when absent is
	 * whatever the parser gives an unset flag.
	 */
	public static final Option<Boolean> OVERWRITE_FILES_O = option(Symbol.OVERWRITE_FILES).abbrevs(OVERWRITE_FILES_S).flag().build();
	public static final Option<Date> CHANGESSINCE_O = option(Symbol.CHANGESSINCE).abbrevs(CHANGESSINCE_S).dataType(Date.class).transformer(new SimpleDateTransformer()).build();
	/**
	 * No transformer, so the text is kept as given; list is the only subcommand that adds it,
	 * together with CHANGESSINCE_O.
	 */
	public static final Option<String> CHANGESBY_O = option(Symbol.CHANGESBY).abbrevs(CHANGESBY_S).build();
	public static final Option<Boolean> DEBUG_O = option(Symbol.DEBUG).abbrevs(DEBUG_S).defaultValue(Boolean.FALSE).flag().build();
	public static final Option<Boolean> SPLIT_O = option(Symbol.SPLIT).abbrevs(SPLIT_S).defaultValue(Boolean.FALSE).flag().build();
	public static final Option<String> EXPCOMPONENTS_O = option(Symbol.EXPCOMPONENTS).abbrevs(EXPCOMPONENTS_S).transformer(new ToUpperCase()).build();
	/**
	 * Required variant used only by export-components; the general, application, instance and
	 * all-applications exports take the optional one.
	 */
	public static final Option<String> EXPCOMPONENTS_OR = option(Symbol.EXPCOMPONENTS).abbrevs(EXPCOMPONENTS_S).required().transformer(new ToUpperCase()).build();
	
	/**
	 * Builds the tree once at class initialization: APEX is the base type and carries no options
	 * of its own. Version and log take no options. List takes the list id variants plus the
	 * changes filters. The general export takes every export option, with no ids required. Each
	 * specific export adds only its own subset and marks the id it needs as required.
	 * Export-instance and export-all-workspaces need no id. Java initializes static fields in
	 * textual order, so every option passed here must be declared above this field.
	 */
	public static final Type commandType = 
				type(Symbol.APEX).abbrevs(BASE_COMMAND_S).base().
					add(type(Symbol.VERSION).abbrevs(VERSION_S).build()).
				    add(type(Symbol.LIST).abbrevs(LIST_S).
				    		add(APPLICATIONID_OL).
				    		add(CHANGESBY_O).
				    		add(CHANGESSINCE_O).
				    		add(WORKSPACEID_OL).
				    		build()).
				    add(type(Symbol.LOG).abbrevs(LOG_S).build()).
				    add(type(Symbol.EXPORT).abbrevs(EXPORT_S).
				    		add(APPLICATIONID_O).
				    		add(WORKSPACEID_O).
				    		add(INSTANCE_O).
				    		add(EXPWORKSPACE_O).
				    		add(EXPMINIMAL_O).
				    		add(EXPFILES_O).
				    		add(EXPTYPE_O).
				    		add(EXPPUBREPORTS_O).
				    		add(EXPSAVEDREPORTS_O).
				    		add(EXPIRNOTIF_O).
				    		add(EXPTRANSLATIONS_O).
				    		add(EXPFEEDBACK_O).
				    		add(EXPTEAMDEVDATA_O).
				    		add(EXPFEEDBACKSINCE_O).
				    		add(EXPORIGINALIDS_O).
				    		add(EXPNOSUBSCRIPTIONS_O).
				    		add(EXPSUPPORTINGOBJECTS_O).
				    		add(EXPACLASSIGNMENTS_O).
				    		add(EXPCOMPONENTS_O).
				    		add(SKIPEXPORTDATE_O).
				    		add(DEPLOYMENTSYSTEM_O).
				    		add(DIR_O).
				    		add(SPLIT_O).
				    		add(DEBUG_O).
				    		add(EXPCOMMENTS_O).
				    		add(EXITWHENDONE_O).
				    		add(OVERWRITE_FILES_O).
				    		add(AUDITTYPE_O).
				    		build()).
					add(type(Symbol.EXPORT_ALL_WORKSPACES).abbrevs(EXPORT_ALL_WORKSPACES_S).
							add(EXPMINIMAL_O).
							add(SKIPEXPORTDATE_O).
							add(EXITWHENDONE_O).
							add(DEBUG_O).
							add(EXPTEAMDEVDATA_O).
							add(OVERWRITE_FILES_O).
							build()).
					add(type(Symbol.EXPORT_WORKSPACE).abbrevs(EXPORT_WORKSPACE_S).
							add(WORKSPACEID_OR).
							add(EXPMINIMAL_O).
							add(SKIPEXPORTDATE_O).
							add(EXITWHENDONE_O).
							add(DEBUG_O).
							add(EXPTEAMDEVDATA_O).
							add(OVERWRITE_FILES_O).
							build()).
					add(type(Symbol.EXPORT_FEEDBACK).abbrevs(EXPORT_FEEDBACK_S).
							add(WORKSPACEID_OR).
							add(DEPLOYMENTSYSTEM_O).
							add(SKIPEXPORTDATE_O).
							add(EXITWHENDONE_O).
							add(DEBUG_O).
							add(EXPFEEDBACKSINCE_O).
							add(OVERWRITE_FILES_O).
							build()).
					add(type(Symbol.EXPORT_STATIC_FILES).abbrevs(EXPORT_STATIC_FILES_S).
							add(WORKSPACEID_OR).
							add(EXITWHENDONE_O).
							add(DEBUG_O).
							add(SKIPEXPORTDATE_O).
							add(OVERWRITE_FILES_O).
							build()).
					add(type(Symbol.EXPORT_APPLICATION).abbrevs(EXPORT_APPLICATION_S).
							add(APPLICATIONID_OR).
							add(EXPTYPE_O).
							add(SPLIT_O).
							add(EXITWHENDONE_O).
							add(SKIPEXPORTDATE_O).
							add(EXPPUBREPORTS_O).
							add(EXPSAVEDREPORTS_O).
							add(EXPIRNOTIF_O).
							add(EXPTRANSLATIONS_O).
							add(EXPORIGINALIDS_O).
							add(EXPNOSUBSCRIPTIONS_O).
							add(EXPCOMMENTS_O).
							add(EXPSUPPORTINGOBJECTS_O).
							add(EXPACLASSIGNMENTS_O).
							add(DEBUG_O).
							add(EXPCOMPONENTS_O).
							add(OVERWRITE_FILES_O).
							add(AUDITTYPE_O).
							build()).
					add(type(Symbol.EXPORT_INSTANCE).abbrevs(EXPORT_INSTANCE_S).
							add(EXPTYPE_O).
							add(SPLIT_O).
							add(SKIPEXPORTDATE_O).
							add(EXPPUBREPORTS_O).
							add(EXPSAVEDREPORTS_O).
							add(EXPIRNOTIF_O).
							add(EXPTRANSLATIONS_O).
							add(EXPORIGINALIDS_O).
							add(EXPNOSUBSCRIPTIONS_O).
							add(EXPCOMMENTS_O).
							add(EXPSUPPORTINGOBJECTS_O).
							add(EXPACLASSIGNMENTS_O).
							add(EXITWHENDONE_O).
							add(DEBUG_O).
							add(EXPCOMPONENTS_O).
							add(OVERWRITE_FILES_O).
							build()).
					add(type(Symbol.EXPORT_COMPONENTS).abbrevs(EXPORT_COMPONENTS_S).
							add(APPLICATIONID_OR).
							add(EXPTYPE_O).
							add(SPLIT_O).
							add(SKIPEXPORTDATE_O).
							add(EXPPUBREPORTS_O).
							add(EXPSAVEDREPORTS_O).
							add(EXPIRNOTIF_O).
							add(EXPTRANSLATIONS_O).
							add(EXPORIGINALIDS_O).
							add(EXPNOSUBSCRIPTIONS_O).
							add(EXPCOMMENTS_O).
							add(EXPSUPPORTINGOBJECTS_O).
							add(EXITWHENDONE_O).
							add(EXPACLASSIGNMENTS_O).
							add(DEBUG_O).
							add(EXPCOMPONENTS_OR).
							add(OVERWRITE_FILES_O).
							build()).
					add(type(Symbol.EXPORT_ALL_APPLICATIONS).abbrevs(EXPORT_ALL_APPLICATIONS_S).
							add(WORKSPACEID_OR).
							add(EXPTYPE_O).
							add(SPLIT_O).
							add(SKIPEXPORTDATE_O).
							add(EXPPUBREPORTS_O).
							add(EXPSAVEDREPORTS_O).
							add(EXPIRNOTIF_O).
							add(EXPTRANSLATIONS_O).
							add(EXPORIGINALIDS_O).
							add(EXPNOSUBSCRIPTIONS_O).
							add(EXPCOMMENTS_O).
							add(EXPSUPPORTINGOBJECTS_O).
							add(EXITWHENDONE_O).
							add(EXPACLASSIGNMENTS_O).
							add(DEBUG_O).
							add(EXPCOMPONENTS_O).
							add(OVERWRITE_FILES_O).
							build()).
					build();						
	/**
	 * These four are not part of commandType's tree. A static initializer cannot name a later
	 * static field by its simple name, so adding any of them to commandType means moving its
	 * declaration above that field.
	 */
	public static final Option<String> OVERRIDE_APP_WORKSPACE_O = option(Symbol.OVERRIDE_APP_WORKSPACE).abbrevs(OVERRIDE_APP_WORKSPACE_S).transformer(new ToUpperCase()).build();
	public static final Option<BigDecimal> OVERRIDE_APP_ID_O = option(Symbol.OVERRIDE_APP_ID).abbrevs(OVERRIDE_APP_ID_S).dataType(BigDecimal.class).transformer(new BigDecimalTransformer()).build();
	public static final Option<String> OVERRIDE_APP_ALIAS_O = option(Symbol.OVERRIDE_APP_ALIAS).abbrevs(OVERRIDE_APP_ALIAS_S).transformer(new ToUpperCase()).build();
	/**
	 * Upper-cased by ToUpperCase, which is registered before DbSchemaTransformer.
	 */
	public static final Option<String> OVERRIDE_APP_SCHEMA_O = option(Symbol.OVERRIDE_APP_SCHEMA).abbrevs(OVERRIDE_APP_SCHEMA_S).transformer(new ToUpperCase()).transformer(new DbSchemaTransformer()).build();
}
