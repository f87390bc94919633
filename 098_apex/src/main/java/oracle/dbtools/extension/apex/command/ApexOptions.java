/*
 * Declares the grammar of the apex command: an enum of identifiers, short abbreviation strings,
 * typed options built through the parser Factory, and one tree, commandType, that attaches those
 * options to each subcommand. Each option pairs a Symbol with an abbreviation, an optional data
 * type, and a chain of transformers that normalise or check the raw text. The same option object
 * is shared by several subcommands, and each _OR variant differs from its _O twin only by
 * required(). Static fields initialise top to bottom, so every option that commandType uses is
 * declared above it, while the four override options come after and are not attached to the tree.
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
    /**
     * Full and short names of the root command; commandType gives Symbol.APEX the abbreviation
     * BASE_COMMAND_S.
     */
    public static final String BASE_COMMAND = "apex";
    public static final String BASE_COMMAND_S = "ax";
    /**
     * The four override constants are literal ${...} placeholder strings; nothing in this class
     * substitutes or reads them.
     */
    public static final String APEX_OVERRIDE_SCHEMA = "${lb.apex.schema}";
    public static final String APEX_OVERRIDE_ALIAS = "${lb.apex.alias}";
    public static final String APEX_OVERRIDE_WORKSPACE = "${lb.apex.workspace}";
    public static final String APEX_OVERRIDE_APPID = "${lb.apex.appId}";

	/**
	 * One identifier serves each command type and option; LIST is used twice, naming both the list
	 * subcommand and the list flag inside export.
	 */
	public enum Symbol implements Id {
		EXPORT_TYPE, 
		VERSION,
		EXPORT, 
		EXPORT_WORKSPACE,
		EXPORT_ALL_WORKSPACES,
		EXPORT_APPLICATION,
		EXPORT_ALL_APPLICATIONS,
		EXPORT_FEEDBACK,
		EXPORT_STATIC_FILES,
		EXPORT_INSTANCE,
		EXPORT_COMPONENTS,
		LIST, 
		LOG, 
		APPLICATIONID, 
		WORKSPACEID,
		INSTANCE,
		EXPWORKSPACE,
		EXPMINIMAL, 
		EXITWHENDONE, 
		EXPFILES, 
		SKIPEXPORTDATE, 
		EXPPUBREPORTS, 
		EXPSAVEDREPORTS, 
		EXPTYPE, 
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
		NOCHECKSUM, 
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

		/**
		 * Any underscore left in the inherited name becomes a hyphen, so a multi-word constant
		 * such as EXPORT_ALL_WORKSPACES gets hyphens between its words, while single-word
		 * constants such as EXPTYPE are unaffected.
		 */
		@Override
		public String getName() {
			return Id.super.getName().replace("_", "-");
		}

		/**
		 * Turns hyphens in the inherited help id back into underscores, so the help id keeps
		 * underscore form even where it is built from the hyphenated name.
		 */
		@Override
		public String getHelpId() {
			return Id.super.getHelpId().replace("-", "_");
		}
	}

	/**
	 * VERSION_S through EXPORT_COMPONENTS_S are given to subcommand types in commandType; LIST_S
	 * serves both a subcommand and an option, and the rest are given only to options.
	 */
	public final static String VERSION_S = "ve";
	public final static String EXPORT_S = "ex";
	/**
	 * Same text as EXPWORKSPACE_S; this one abbreviates the export-workspace subcommand, the other
	 * an option of the export subcommand.
	 */
	public final static String EXPORT_WORKSPACE_S = "exwo";
	public final static String EXPORT_ALL_WORKSPACES_S = "exaw";
	public final static String EXPORT_APPLICATION_S = "exap";
	public final static String EXPORT_ALL_APPLICATIONS_S = "exaa";
	/**
	 * Same text as EXPFEEDBACK_S, which abbreviates an option inside export rather than a
	 * subcommand.
	 */
	public final static String EXPORT_FEEDBACK_S = "exfe";
	public final static String EXPORT_STATIC_FILES_S = "exsf";
	public final static String EXPORT_INSTANCE_S = "exin";
	/**
	 * Same text as EXPCOMMENTS_S, which abbreviates an option inside several export subcommands
	 * rather than a subcommand.
	 */
	public final static String EXPORT_COMPONENTS_S = "exco";
	public final static String LIST_S = "li";
	public final static String LOG_S = "lo";
	public final static String APPLICATIONID_S = "api";
	public final static String WORKSPACEID_S = "woi";
	public final static String INSTANCE_S = "in";
	public final static String EXPWORKSPACE_S = "exwo";
	public final static String EXPMINIMAL_S = "exmi";
	public final static String EXITWHENDONE_S = "exwd";
	public final static String EXPFILES_S = "exfi";
	public final static String SKIPEXPORTDATE_S = "sked";
	public final static String EXPPUBREPORTS_S = "exre";
	public final static String EXPSAVEDREPORTS_S = "exsr";
	public final static String EXPTYPE_S = "exty";
	public final static String EXPIRNOTIF_S = "exir";
	public final static String EXPTRANSLATIONS_S = "extr";
	public final static String EXPFEEDBACK_S = "exfe";
	public final static String EXPTEAMDEVDATA_S = "exte";
	public final static String DEPLOYMENTSYSTEM_S = "desy";
	public final static String EXPFEEDBACKSINCE_S = "exfs";
	public final static String EXPORIGINALIDS_S = "dxoi";
	public final static String EXPNOSUBSCRIPTIONS_S = "exns";
	public final static String EXPCOMMENTS_S = "exco";
	public final static String EXPSUPPORTINGOBJECTS_S = "exso";
	public final static String EXPACLASSIGNMENTS_S = "exacl";
	public final static String DIR_S = "di";
	public final static String OVERWRITE_FILES_S = "ovf";
	public final static String CHANGESSINCE_S = "chs";
	public final static String CHANGESBY_S = "chb";
	public final static String NOCHECKSUM_S = "noch";
	public final static String DEBUG_S = "de";
	public final static String SPLIT_S = "sp";
	public final static String EXPCOMPONENTS_S = "exc";
    public static final String OVERRIDE_APP_WORKSPACE_S = "ovaw";
    public static final String OVERRIDE_APP_ID_S = "ovai";
    public static final String OVERRIDE_APP_ALIAS_S = "ovaa";
    public static final String OVERRIDE_APP_SCHEMA_S = "ovas";
    

	/*
	 * Option definitions
	 */
    public static final Option<Boolean> LIST_O = option(Symbol.LIST).abbrevs(LIST_S).defaultValue(false).flag().build();
    /**
     * Optional application id, turned into a BigDecimal by BigDecimalTransformer; the generic
     * export and export-instance paths can run without it.
     */
    public static final Option<BigDecimal> APPLICATIONID_O = option(Symbol.APPLICATIONID).abbrevs(APPLICATIONID_S).dataType(BigDecimal.class).transformer(new BigDecimalTransformer()).build();
    /**
     * Identical to APPLICATIONID_O except for required(). Only export-application and
     * export-components add this form, so there a command must name an application id.
     */
    public static final Option<BigDecimal> APPLICATIONID_OR = option(Symbol.APPLICATIONID).abbrevs(APPLICATIONID_S).required().dataType(BigDecimal.class).transformer(new BigDecimalTransformer()).build();
    /**
     * Optional workspace id, parsed the same way; export is the one subcommand that takes it
     * alongside the application id.
     */
    public static final Option<BigDecimal> WORKSPACEID_O = option(Symbol.WORKSPACEID).abbrevs(WORKSPACEID_S).dataType(BigDecimal.class).transformer(new BigDecimalTransformer()).build();
    /**
     * Required twin, added by export-workspace, export-feedback, export-static-files and
     * export-all-applications; export-all-workspaces takes no workspace id at all.
     */
    public static final Option<BigDecimal> WORKSPACEID_OR = option(Symbol.WORKSPACEID).abbrevs(WORKSPACEID_S).required().dataType(BigDecimal.class).transformer(new BigDecimalTransformer()).build();
    /**
     * Every flag() option here also sets defaultValue(false), so leaving one out yields false
     * rather than no value.
     */
    public static final Option<Boolean> INSTANCE_O = option(Symbol.INSTANCE).abbrevs(INSTANCE_S).defaultValue(false).flag().build();
    public static final Option<Boolean> EXPWORKSPACE_O = option(Symbol.EXPWORKSPACE).abbrevs(EXPWORKSPACE_S).defaultValue(false).flag().build();
    public static final Option<Boolean> EXPMINIMAL_O = option(Symbol.EXPMINIMAL).abbrevs(EXPMINIMAL_S).defaultValue(false).flag().build();
    public static final Option<Boolean> EXITWHENDONE_O = option(Symbol.EXITWHENDONE).abbrevs(EXITWHENDONE_S).defaultValue(false).flag().build();
    public static final Option<Boolean> EXPFILES_O = option(Symbol.EXPFILES).abbrevs(EXPFILES_S).defaultValue(false).flag().build();
    public static final Option<Boolean> SKIPEXPORTDATE_O = option(Symbol.SKIPEXPORTDATE).abbrevs(SKIPEXPORTDATE_S).defaultValue(false).flag().build();
    public static final Option<Boolean> EXPPUBREPORTS_O = option(Symbol.EXPPUBREPORTS).abbrevs(EXPPUBREPORTS_S).defaultValue(false).flag().build();
    public static final Option<Boolean> EXPSAVEDREPORTS_O = option(Symbol.EXPSAVEDREPORTS).abbrevs(EXPSAVEDREPORTS_S).defaultValue(false).flag().build();
    /**
     * Upper-casing is chained before the list check, so input such as readable_yaml is compared as
     * READABLE_YAML against the six allowed values. When the option is omitted, the value is the
     * one-item List.of("APPLICATION_SOURCE"), which cannot be modified.
     */
    public static final Option<List<String>> EXPTYPE_O = option(Symbol.EXPTYPE).abbrevs(EXPTYPE_S).dataType(List.class).transformer(new ToUpperCase()).transformer(new StringList(new StringEnum("APPLICATION_SOURCE", "EMBEDDED_CODE", "CHECKSUM-SH1", "CHECKSUM-SH256", "READABLE_YAML", "READABLE_JSON"))).defaultValue(List.of("APPLICATION_SOURCE")).build();
    public static final Option<Boolean> EXPIRNOTIF_O = option(Symbol.EXPIRNOTIF).abbrevs(EXPIRNOTIF_S).defaultValue(false).flag().build();
    public static final Option<Boolean> EXPTRANSLATIONS_O = option(Symbol.EXPTRANSLATIONS).abbrevs(EXPTRANSLATIONS_S).defaultValue(false).flag().build();
    public static final Option<Boolean> EXPFEEDBACK_O = option(Symbol.EXPFEEDBACK).abbrevs(EXPFEEDBACK_S).defaultValue(false).flag().build();
    public static final Option<Boolean> EXPTEAMDEVDATA_O = option(Symbol.EXPTEAMDEVDATA).abbrevs(EXPTEAMDEVDATA_S).defaultValue(false).flag().build();
    /**
     * The deployment-system text is upper-cased but not checked against a fixed set of values.
     */
    public static final Option<String> DEPLOYMENTSYSTEM_O = option(Symbol.DEPLOYMENTSYSTEM).abbrevs(DEPLOYMENTSYSTEM_S).transformer(new ToUpperCase()).build();
    /**
     * Parsed into a java.util.Date by SimpleDateTransformer; it has no default, so it stays absent
     * unless given.
     */
    public static final Option<Date> EXPFEEDBACKSINCE_O = option(Symbol.EXPFEEDBACKSINCE).abbrevs(EXPFEEDBACKSINCE_S).dataType(Date.class).transformer(new SimpleDateTransformer()).build();
    public static final Option<Boolean> EXPORIGINALIDS_O = option(Symbol.EXPORIGINALIDS).abbrevs(EXPORIGINALIDS_S).defaultValue(false).flag().build();
    public static final Option<Boolean> EXPNOSUBSCRIPTIONS_O = option(Symbol.EXPNOSUBSCRIPTIONS).abbrevs(EXPNOSUBSCRIPTIONS_S).defaultValue(false).flag().build();
    public static final Option<Boolean> EXPCOMMENTS_O = option(Symbol.EXPCOMMENTS).abbrevs(EXPCOMMENTS_S).defaultValue(false).flag().build();
    /**
     * A single value, not a list: it is upper-cased and then checked against Y, N and I, so an
     * input of n becomes N. The default Y applies when the option is left out.
     */
    public static final Option<String> EXPSUPPORTINGOBJECTS_O = option(Symbol.EXPSUPPORTINGOBJECTS).abbrevs(EXPSUPPORTINGOBJECTS_S).defaultValue("Y").transformer(new ToUpperCase()).transformer(new StringEnum(true, "Y", "N", "I")).build();
    public static final Option<Boolean> EXPACLASSIGNMENTS_O = option(Symbol.EXPACLASSIGNMENTS).abbrevs(EXPACLASSIGNMENTS_S).defaultValue(false).flag().build();
    /**
     * The directory stays a String; DirectoryExists(true) is its only transformer.
     */
    public static final Option<String> DIR_O = option(Symbol.DIR).abbrevs(DIR_S).transformer(new DirectoryExists(true)).build();
    /**
     * It behaves like the other flags, defaulting to false, but it is the only one that also
     * declares dataType(Boolean.class) explicitly. Every subcommand that writes export output adds
     * it.
     */
    public static final Option<Boolean> OVERWRITE_FILES_O = option(Symbol.OVERWRITE_FILES).abbrevs(OVERWRITE_FILES_S).dataType(Boolean.class).flag().defaultValue(false).build();
    /**
     * Built like EXPFEEDBACKSINCE_O apart from its Symbol: an optional Date produced by
     * SimpleDateTransformer.
     */
    public static final Option<Date> CHANGESSINCE_O = option(Symbol.CHANGESSINCE).abbrevs(CHANGESSINCE_S).dataType(Date.class).transformer(new SimpleDateTransformer()).build();
    /**
     * The only value option with no transformer, so its text keeps the case it was typed in.
     */
    public static final Option<String> CHANGESBY_O = option(Symbol.CHANGESBY).abbrevs(CHANGESBY_S).build();
    public static final Option<Boolean> NOCHECKSUM_O = option(Symbol.NOCHECKSUM).abbrevs(NOCHECKSUM_S).defaultValue(false).flag().build();
    public static final Option<Boolean> DEBUG_O = option(Symbol.DEBUG).abbrevs(DEBUG_S).defaultValue(false).flag().build();
    public static final Option<Boolean> SPLIT_O = option(Symbol.SPLIT).abbrevs(SPLIT_S).defaultValue(false).flag().build();
    /**
     * Optional upper-cased component text, added by export, export-application, export-instance
     * and export-all-applications.
     */
    public static final Option<String> EXPCOMPONENTS_O = option(Symbol.EXPCOMPONENTS).abbrevs(EXPCOMPONENTS_S).transformer(new ToUpperCase()).build();
    /**
     * Required twin, used only by export-components, where naming components is mandatory.
     */
    public static final Option<String> EXPCOMPONENTS_OR = option(Symbol.EXPCOMPONENTS).abbrevs(EXPCOMPONENTS_S).required().transformer(new ToUpperCase()).build();

    /**
     * base() marks APEX, abbreviated ax, as the root. Version, list and log take no options, and
     * export accepts the widest set, including both ids, the instance flag and the list flag.
     * Export-all-workspaces and export-instance require nothing, while each remaining export
     * subcommand needs an id through an _OR option.
     */
    public static final Type commandType =
            type(Symbol.APEX).abbrevs(BASE_COMMAND_S).base()
                    .add(type(Symbol.VERSION).abbrevs(VERSION_S).build())
                    .add(type(Symbol.LIST).abbrevs(LIST_S).build())
                    .add(type(Symbol.LOG).abbrevs(LOG_S).build())
                    .add(type(Symbol.EXPORT).abbrevs(EXPORT_S)
                            .add(APPLICATIONID_O)
                            .add(WORKSPACEID_O)
                            .add(INSTANCE_O)
                            .add(EXPWORKSPACE_O)
                            .add(EXPMINIMAL_O)
                            .add(EXPFILES_O)
                            .add(EXPTYPE_O)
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
							.add(CHANGESSINCE_O)
							.add(CHANGESBY_O)
                            .add(NOCHECKSUM_O)
							.add(SPLIT_O)
							.add(DEBUG_O)
                            .add(EXPCOMMENTS_O)
                            .add(LIST_O)
                            .add(EXITWHENDONE_O)
                            .add(OVERWRITE_FILES_O)
                        .build())
                .add(type(Symbol.EXPORT_ALL_WORKSPACES).abbrevs(EXPORT_ALL_WORKSPACES_S)
                            .add(EXPMINIMAL_O)
                            .add(SKIPEXPORTDATE_O)
                            .add(EXITWHENDONE_O)
                            .add(DEBUG_O)
                            .add(EXPTEAMDEVDATA_O)
                            .add(OVERWRITE_FILES_O)
                    .build())
                .add(type(Symbol.EXPORT_WORKSPACE).abbrevs(EXPORT_WORKSPACE_S)
                        .add(WORKSPACEID_OR)
                        .add(EXPMINIMAL_O)
                        .add(SKIPEXPORTDATE_O)
                        .add(EXITWHENDONE_O)
                        .add(DEBUG_O)
                        .add(EXPTEAMDEVDATA_O)
                        .add(OVERWRITE_FILES_O)
                    .build())
                .add(type(Symbol.EXPORT_FEEDBACK).abbrevs(EXPORT_FEEDBACK_S)
                        .add(WORKSPACEID_OR)
                        .add(DEPLOYMENTSYSTEM_O)
                        .add(SKIPEXPORTDATE_O)
                        .add(EXITWHENDONE_O)
                        .add(DEBUG_O)
                        .add(EXPFEEDBACKSINCE_O)
                        .add(OVERWRITE_FILES_O)
                    .build())
                .add(type(Symbol.EXPORT_STATIC_FILES).abbrevs(EXPORT_STATIC_FILES_S)
                        .add(WORKSPACEID_OR)
                        .add(EXITWHENDONE_O)
                        .add(DEBUG_O)
                        .add(SKIPEXPORTDATE_O)
                        .add(OVERWRITE_FILES_O)
                    .build())
                .add(type(Symbol.EXPORT_APPLICATION).abbrevs(EXPORT_APPLICATION_S)
                        .add(APPLICATIONID_OR)
                        .add(EXPTYPE_O)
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
                        .add(EXPSUPPORTINGOBJECTS_O)
                        .add(EXPACLASSIGNMENTS_O)
                        .add(DEBUG_O)
                        .add(EXPCOMPONENTS_O)
                        .add(OVERWRITE_FILES_O)
                    .build())
                .add(type(Symbol.EXPORT_INSTANCE).abbrevs(EXPORT_INSTANCE_S)
                        .add(EXPTYPE_O)
                        .add(SPLIT_O)
                        .add(SKIPEXPORTDATE_O)
                        .add(EXPPUBREPORTS_O)
                        .add(EXPSAVEDREPORTS_O)
                        .add(EXPIRNOTIF_O)
                        .add(EXPTRANSLATIONS_O)
                        .add(EXPORIGINALIDS_O)
                        .add(EXPNOSUBSCRIPTIONS_O)
                        .add(EXPCOMMENTS_O)
                        .add(EXPSUPPORTINGOBJECTS_O)
                        .add(EXPACLASSIGNMENTS_O)
                        .add(EXITWHENDONE_O)
                        .add(DEBUG_O)
                        .add(EXPCOMPONENTS_O)
                        .add(OVERWRITE_FILES_O)
                    .build())
                .add(type(Symbol.EXPORT_COMPONENTS).abbrevs(EXPORT_COMPONENTS_S)
                        .add(APPLICATIONID_OR)
                        .add(EXPTYPE_O)
                        .add(SPLIT_O)
                        .add(SKIPEXPORTDATE_O)
                        .add(EXPPUBREPORTS_O)
                        .add(EXPSAVEDREPORTS_O)
                        .add(EXPIRNOTIF_O)
                        .add(EXPTRANSLATIONS_O)
                        .add(EXPORIGINALIDS_O)
                        .add(EXPNOSUBSCRIPTIONS_O)
                        .add(EXPCOMMENTS_O)
                        .add(EXPSUPPORTINGOBJECTS_O)
                        .add(EXITWHENDONE_O)
                        .add(EXPACLASSIGNMENTS_O)
                        .add(DEBUG_O)
                        .add(EXPCOMPONENTS_OR)
                        .add(OVERWRITE_FILES_O)
                    .build())
                .add(type(Symbol.EXPORT_ALL_APPLICATIONS).abbrevs(EXPORT_ALL_APPLICATIONS_S)
                        .add(WORKSPACEID_OR)
                        .add(EXPTYPE_O)
                        .add(SPLIT_O)
                        .add(SKIPEXPORTDATE_O)
                        .add(EXPPUBREPORTS_O)
                        .add(EXPSAVEDREPORTS_O)
                        .add(EXPIRNOTIF_O)
                        .add(EXPTRANSLATIONS_O)
                        .add(EXPORIGINALIDS_O)
                        .add(EXPNOSUBSCRIPTIONS_O)
                        .add(EXPCOMMENTS_O)
                        .add(EXPSUPPORTINGOBJECTS_O)
                        .add(EXITWHENDONE_O)
                        .add(EXPACLASSIGNMENTS_O)
                        .add(DEBUG_O)
                        .add(EXPCOMPONENTS_O)
                        .add(OVERWRITE_FILES_O)
                    .build())
                .build();

    /**
     * The override options are declared after commandType and are not added to it. The workspace
     * value is upper-cased.
     */
    public static final Option<String> OVERRIDE_APP_WORKSPACE_O = option(Symbol.OVERRIDE_APP_WORKSPACE).abbrevs(OVERRIDE_APP_WORKSPACE_S).transformer(new ToUpperCase()).build();
    /**
     * The application id override is parsed to a BigDecimal like APPLICATIONID_O, and no required
     * form of it exists.
     */
    public static final Option<BigDecimal> OVERRIDE_APP_ID_O = option(Symbol.OVERRIDE_APP_ID).abbrevs(OVERRIDE_APP_ID_S).dataType(BigDecimal.class).transformer(new BigDecimalTransformer()).build();
    /**
     * The alias override is upper-cased and has no other check.
     */
    public static final Option<String> OVERRIDE_APP_ALIAS_O = option(Symbol.OVERRIDE_APP_ALIAS).abbrevs(OVERRIDE_APP_ALIAS_S).transformer(new ToUpperCase()).build();
    /**
     * The schema is upper-cased first and then passed to DbSchemaTransformer, so that transformer
     * receives upper-case text.
     */
    public static final Option<String> OVERRIDE_APP_SCHEMA_O = option(Symbol.OVERRIDE_APP_SCHEMA).abbrevs(OVERRIDE_APP_SCHEMA_S).transformer(new ToUpperCase()).transformer(new DbSchemaTransformer()).build();
 }
