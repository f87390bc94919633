/*
 * Defines the command vocabulary of the apex command: long and short command names, parameter
 * names with their short forms, and a validator-backed StandardParameter for each parameter,
 * mostly in an optional and a required twin. Three static maps tie these together: commandAliases
 * and parameterAliases turn a short form into its long form, and commandModel gives, for each long
 * command name, the parameters that command accepts and which twin applies. The overridden getters
 * at the end hand these same maps and names to the AbstractCommandConstants parent. All of this
 * state is static and built once during class initialization, so declaration order matters
 * wherever a map reads StandardParameter fields.
 */
package oracle.dbtools.extension.apex.command;

import static java.util.Map.entry;

import java.util.HashMap;
import java.util.Map;

import oracle.dbtools.raptor.newscriptrunner.parameterparser.Help.AbstractCommandConstants;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.parameter.StandardParameter;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.validators.BigDecimalValidator;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.validators.BooleanValidator;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.validators.DateValidator;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.validators.DbSchemaValidator;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.validators.DirectoryValidator;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.validators.StringListValidator;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.validators.StringValidator;

/**
 * Apex extension command options
 */
public class ApexOptions extends AbstractCommandConstants {

    /**
     * Parameter set name
     */
    public static final String APEX_PARMS = "apex.parms";

    /**
     * Base command name long form
     */
    public static final String BASE_COMMAND = "apex";
    /**
     * Base command name short form
     */
    public static final String BASE_COMMAND_S = "ax";
    /**
     * Export type literal
     */
    public static final String EXPORT_TYPE = "exportType";
    /**
     * Application name literal
     */
    public static final String APPLICATIONNAME = "applicationname";
    /**
     * Override value that will take precedence over schema import value during deployment
     */
    public static final String APEX_OVERRIDE_SCHEMA = "${lb.apex.schema}";
    /**
     * Override value that will take precedence over alias import value during deployment
     */
    public static final String APEX_OVERRIDE_ALIAS = "${lb.apex.alias}";
    /**
     * Override value that will take precedence over workspace name import value during deployment
     */
    public static final String APEX_OVERRIDE_WORKSPACE = "${lb.apex.workspace}";
    /**
     * Override value that will take precedence over application id import value during deployment
     */
    public static final String APEX_OVERRIDE_APPID = "${lb.apex.appId}";
    /**
     * Binding variable to sqlcl version string
     */
    public static final String VERSION_PARAM = "${sqlcl.version}";
    
    /**
     * These upper-case tokens are a separate naming set from the hyphenated command names and the
     * lower-case parameter names. None of them is a key in commandAliases, parameterAliases or
     * commandModel, so looking one up in those maps finds nothing.
     */
    public static String EXP_ALL_WORKSPACES = "EXPALLWORKSPACES";
    public static String EXP_ALL_APPLICATIONS = "EXPALLAPPLICATIONS";
    /**
     * EXP_WORKSPACE, EXP_FEEDBACK and EXP_COMPONENTS use the same letters as the parameter names
     * expworkspace, expfeedback and expcomponents, but in upper case. HashMap keys compare
     * case-sensitively, so these values cannot be used in place of those parameter names.
     */
    public static String EXP_WORKSPACE = "EXPWORKSPACE";
    public static String EXP_APPLICATION = "EXPAPPLICATION";
    public static String EXP_COMPONENTS = "EXPCOMPONENTS";
    public static String EXP_FEEDBACK = "EXPFEEDBACK";
    public static String EXP_STATIC_FILES = "EXPSTATICFILES";
    public static String EXP_INSTANCE = "EXPINSTANCE";

    // Commands

    /**
     * Version
     */
    public static final String VERSION = "version";
    /**
     * Through commandAliases, "ve" resolves to "version". The version command then finds an empty
     * parameter map in commandModel.
     */
    public static final String VERSION_S = "ve";
    /**
     * Export
     */
    public static final String EXPORT = "export";
    /**
     * "ex" resolves to the generic export command. Its commandModel map is the widest in this
     * class, with 29 entries, and it holds only the optional _P twins.
     */
    public static final String EXPORT_S = "ex";
    /**
     * Export workspace
     */
    public static final String EXPORT_WORKSPACE = "export-workspace";
    /**
     * "exw" resolves to export-workspace, whose map holds WORKSPACEID_PR, so that command marks
     * workspaceid as required.
     */
    public static final String EXPORT_WORKSPACE_S = "exw";
    /**
     * Export all workspaces
     */
    public static final String EXPORT_ALL_WORKSPACES = "export-all-workspaces";
    /**
     * "exaw" resolves to export-all-workspaces. That command and export-instance are the two
     * exports whose maps take neither workspaceid nor applicationid.
     */
    public static final String EXPORT_ALL_WORKSPACES_S = "exaw";
    /**
     * Export application
     */
    public static final String EXPORT_APPLICATION = "export-application";
    /**
     * Example trace: "exa" maps to "export-application" in commandAliases, and that key's
     * commandModel map holds APPLICATIONID_PR, so applicationid is marked required for it.
     */
    public static final String EXPORT_APPLICATION_S = "exa";
    /**
     * Export all applications
     */
    public static final String EXPORT_ALL_APPLICATIONS = "export-all-applications";
    /**
     * "exaa" resolves to export-all-applications, whose map requires workspaceid rather than
     * applicationid.
     */
    public static final String EXPORT_ALL_APPLICATIONS_S = "exaa";
    /**
     * Export feedback
     */
    public static final String EXPORT_FEEDBACK = "export-feedback";
    /**
     * "exf" is a command short form, while the similar "exfe" is the parameter short form for
     * expfeedback. The two alias maps are separate, so a short form in one never collides with a
     * key in the other.
     */
    public static final String EXPORT_FEEDBACK_S = "exf";
    /**
     * Export Static_files
     */
    public static final String EXPORT_STATIC_FILES = "export-static-files";
    /**
     * "exsf" resolves to export-static-files, which has the smallest non-empty map: required
     * workspaceid plus optional debug and skipexportdate.
     */
    public static final String EXPORT_STATIC_FILES_S = "exsf";
    /**
     * Export Instance
     */
    public static final String EXPORT_INSTANCE = "export-instance";
    /**
     * "exi" resolves to export-instance, whose map matches export-application except that it has
     * no applicationid entry.
     */
    public static final String EXPORT_INSTANCE_S = "exi";
    /**
     * Export Components
     */
    public static final String EXPORT_COMPONENTS = "export-components";
    /**
     * "excom" differs from "exc", which parameterAliases uses for the expcomponents parameter. The
     * command and the parameter therefore keep distinct short forms.
     */
    public static final String EXPORT_COMPONENTS_S = "excom";
    /**
     * List
     */
    public static final String LIST = "list";
    /**
     * "li" is a key in both commandAliases and parameterAliases, and both map it to "list". The
     * value serves as a command with an empty parameter map and also as an optional parameter of
     * export.
     */
    public static final String LIST_S = "li";
    /**
     * A boolean flag with default "false" that accepts only "true" or "false" and does not accept
     * null. Of all the command maps, only generic export holds it.
     */
    public static final StandardParameter LIST_P = StandardParameter.withValidator(BooleanValidator.class)
                .isStandard()
                .isRequired(false)
                .defaultValue("false")
                .allowNull(false)
                .allowedValues("true,false")
                .build();
    /**
     * Log
     */
    public static final String LOG = "log";
    /**
     * "lo" resolves to the log command, which has an empty parameter map in commandModel.
     */
    public static final String LOG_S = "lo";
    /**
     * Command short names. Map of short form to long form.
     */
    public static final Map<String, String> commandAliases = new HashMap<String, String>() {
        // The double-brace initializer creates an anonymous HashMap subclass. That subclass
        // inherits Serializable, so it declares its own serialization id.
        private static final long serialVersionUID = 1L;
        {
            // Each entry is keyed by short form and holds the long form as its value, so lookups
            // only run short to long. A long name used as a key finds nothing here. A repeated
            // short form would silently replace the earlier put; the twelve keys here are all
            // distinct. Only compile-time String constants are read, so this map does not depend
            // on field order.
            put(VERSION_S, VERSION);
            put(EXPORT_S, EXPORT);
            put(LIST_S, LIST);
            put(LOG_S, LOG);
            put(EXPORT_WORKSPACE_S, EXPORT_WORKSPACE);
            put(EXPORT_ALL_WORKSPACES_S, EXPORT_ALL_WORKSPACES);
            put(EXPORT_ALL_APPLICATIONS_S, EXPORT_ALL_APPLICATIONS);
            put(EXPORT_FEEDBACK_S, EXPORT_FEEDBACK);
            put(EXPORT_STATIC_FILES_S, EXPORT_STATIC_FILES);
            put(EXPORT_APPLICATION_S, EXPORT_APPLICATION);
            put(EXPORT_INSTANCE_S, EXPORT_INSTANCE);
            put(EXPORT_COMPONENTS_S, EXPORT_COMPONENTS);
        }
    };
    
    /**
     * Export Parameters
     */
    public static final String APPLICATIONID = "applicationid";
    /**
     * "api" is the short form that parameterAliases maps to "applicationid".
     */
    public static final String APPLICATIONID_S = "api";
    /**
     * The application id is checked by BigDecimalValidator. This optional twin has no default and
     * is the one generic export uses.
     */
    public static final StandardParameter APPLICATIONID_P = StandardParameter.withValidator(BigDecimalValidator.class)
                .isStandard()
                .isRequired(false)
                .build();
    /**
     * The _PR twins repeat the settings of the matching _P twin, but with isRequired(true). Which
     * twin a command's map holds decides whether that command marks the parameter as required.
     * This one is held by export-application and export-components.
     */
    public static final StandardParameter APPLICATIONID_PR = StandardParameter.withValidator(BigDecimalValidator.class)
                .isStandard()
                .isRequired(true)
                .build();
    /**
     * Workspace id, short form "woi". Like applicationid, it is validated as a BigDecimal.
     */
    public static final String WORKSPACEID = "workspaceid";
    public static final String WORKSPACEID_S = "woi";
    /**
     * Optional twin, held only by generic export, where a workspace id may be given but is not
     * needed.
     */
    public static final StandardParameter WORKSPACEID_P = StandardParameter.withValidator(BigDecimalValidator.class)
                .isStandard()
                .isRequired(false)
                .build();
    /**
     * The required twin is held by export-workspace, export-feedback, export-static-files and
     * export-all-applications.
     */
    public static final StandardParameter WORKSPACEID_PR = StandardParameter.withValidator(BigDecimalValidator.class)
                .isStandard()
                .isRequired(true)
                .build();
    /**
     * "in" resolves to instance. Generic export is the only command whose map accepts it.
     */
    public static final String INSTANCE = "instance";
    public static final String INSTANCE_S = "in";
    /**
     * A boolean with no default that accepts only "true" or "false" and rejects null. Most boolean
     * flags below share this exact builder chain.
     */
    public static final StandardParameter INSTANCE_P = StandardParameter.withValidator(BooleanValidator.class)
                .isStandard()
                .isRequired(false)
                .allowNull(false)
                .allowedValues("true,false")
                .build();
    public static final StandardParameter INSTANCE_PR = StandardParameter.withValidator(BooleanValidator.class)
                .isStandard()
                .isRequired(true)
                .allowNull(false)
                .allowedValues("true,false")
                .build();
    /**
     * expworkspace, like instance, expfiles, dir, changessince, changesby, nochecksum and list,
     * appears only in generic export's map.
     */
    public static final String EXPWORKSPACE = "expworkspace";
    public static final String EXPWORKSPACE_S = "exwo";
    public static final StandardParameter EXPWORKSPACE_P = StandardParameter.withValidator(BooleanValidator.class)
                .isStandard()
                .isRequired(false)
                .allowNull(false)
                .allowedValues("true,false")
                .build();
    public static final StandardParameter EXPWORKSPACE_PR = StandardParameter.withValidator(BooleanValidator.class)
                .isStandard()
                .isRequired(true)
                .allowNull(false)
                .allowedValues("true,false")
                .build();
    /**
     * "exmi" resolves to expminimal. The maps that hold it are generic export, export-workspace
     * and export-all-workspaces.
     */
    public static final String EXPMINIMAL = "expminimal";
    public static final String EXPMINIMAL_S = "exmi";
    public static final StandardParameter EXPMINIMAL_P = StandardParameter.withValidator(BooleanValidator.class)
                .isStandard()
                .isRequired(false)
                .allowNull(false)
                .allowedValues("true,false")
                .build();
    public static final StandardParameter EXPMINIMAL_PR = StandardParameter.withValidator(BooleanValidator.class)
                .isStandard()
                .isRequired(true)
                .allowNull(false)
                .allowedValues("true,false")
                .build();
    /**
     * expfiles is optional in generic export. No other command's map lists it.
     */
    public static final String EXPFILES = "expfiles";
    public static final String EXPFILES_S = "exfi";
    public static final StandardParameter EXPFILES_P = StandardParameter.withValidator(BooleanValidator.class)
                .isStandard()
                .isRequired(false)
                .allowNull(false)
                .allowedValues("true,false")
                .build();
    public static final StandardParameter EXPFILES_PR = StandardParameter.withValidator(BooleanValidator.class)
                .isStandard()
                .isRequired(true)
                .allowNull(false)
                .allowedValues("true,false")
                .build();
    /**
     * "sked" resolves to skipexportdate. Every command map that has any parameters includes it.
     */
    public static final String SKIPEXPORTDATE = "skipexportdate";
    public static final String SKIPEXPORTDATE_S = "sked";
    /**
     * This twin is one of the few booleans here with a default, and the default is "true". A
     * command holding this twin therefore starts from skipping the export date unless the caller
     * passes false.
     */
    public static final StandardParameter SKIPEXPORTDATE_P = StandardParameter.withValidator(BooleanValidator.class)
                .isStandard()
                .isRequired(false)
                .defaultValue("true")
                .allowNull(false)
                .allowedValues("true,false")
                .build();
    /**
     * Unlike the optional twin, the required twin sets no default value.
     */
    public static final StandardParameter SKIPEXPORTDATE_PR = StandardParameter.withValidator(BooleanValidator.class)
                .isStandard()
                .isRequired(true)
                .allowNull(false)
                .allowedValues("true,false")
                .build();
    /**
     * "exre" resolves to exppubreports. It sits in generic export and in the four
     * application-level exports: export-application, export-instance, export-components and
     * export-all-applications.
     */
    public static final String EXPPUBREPORTS = "exppubreports";
    public static final String EXPPUBREPORTS_S = "exre";
    public static final StandardParameter EXPPUBREPORTS_P = StandardParameter.withValidator(BooleanValidator.class)
                .isStandard()
                .isRequired(false)
                .allowNull(false)
                .allowedValues("true,false")
                .build();
    public static final StandardParameter EXPPUBREPORTS_PR = StandardParameter.withValidator(BooleanValidator.class)
                .isStandard()
                .isRequired(true)
                .allowNull(false)
                .allowedValues("true,false")
                .build();
    /**
     * "exsr" resolves to expsavedreports. It appears in the same five command maps as
     * exppubreports.
     */
    public static final String EXPSAVEDREPORTS = "expsavedreports";
    public static final String EXPSAVEDREPORTS_S = "exsr";
    public static final StandardParameter EXPSAVEDREPORTS_P = StandardParameter.withValidator(BooleanValidator.class)
                .isStandard()
                .isRequired(false)
                .allowNull(false)
                .allowedValues("true,false")
                .build();
    public static final StandardParameter EXPSAVEDREPORTS_PR = StandardParameter.withValidator(BooleanValidator.class)
                .isStandard()
                .isRequired(true)
                .allowNull(false)
                .allowedValues("true,false")
                .build();
    /**
     * "exty" resolves to exptype, which generic export and the four application-level exports
     * accept.
     */
    public static final String EXPTYPE = "exptype";
    public static final String EXPTYPE_S = "exty";
    /**
     * Validated by StringListValidator against six allowed values, with APPLICATION_SOURCE as the
     * default. Every allowed value is written in upper case, which matches the CASE.UPPER setting;
     * adding a lower-case value would break that match.
     */
    public static final StandardParameter EXPTYPE_P = StandardParameter.withValidator(StringListValidator.class)
                .isStandard()
                .isRequired(false)
                .allowNull(false)
                .defaultValue("APPLICATION_SOURCE")
                .allowedValues("APPLICATION_SOURCE,EMBEDDED_CODE,CHECKSUM-SH1,CHECKSUM-SH256,READABLE_YAML,READABLE_JSON")
                .paramCase(StandardParameter.CASE.UPPER)
                .build();
    /**
     * The required twin keeps the same default and allowed values as the optional one, so it
     * differs only in the required flag.
     */
    public static final StandardParameter EXPTYPE_PR = StandardParameter.withValidator(StringListValidator.class)
                .isStandard()
                .isRequired(true)
                .allowNull(false)
                .defaultValue("APPLICATION_SOURCE")
                .allowedValues("APPLICATION_SOURCE,EMBEDDED_CODE,CHECKSUM-SH1,CHECKSUM-SH256,READABLE_YAML,READABLE_JSON")
                .paramCase(StandardParameter.CASE.UPPER)
                .build();
    /**
     * "exir" resolves to expirnotif, an optional boolean in generic export and the four
     * application-level exports.
     */
    public static final String EXPIRNOTIF = "expirnotif";
    public static final String EXPIRNOTIF_S = "exir";
    public static final StandardParameter EXPIRNOTIF_P = StandardParameter.withValidator(BooleanValidator.class)
                .isStandard()
                .isRequired(false)
                .allowNull(false)
                .allowedValues("true,false")
                .build();
    public static final StandardParameter EXPIRNOTIF_PR = StandardParameter.withValidator(BooleanValidator.class)
                .isStandard()
                .isRequired(true)
                .allowNull(false)
                .allowedValues("true,false")
                .build();
    /**
     * "extr" resolves to exptranslations, which appears in the same five command maps as
     * expirnotif.
     */
    public static final String EXPTRANSLATIONS = "exptranslations";
    public static final String EXPTRANSLATIONS_S = "extr";
    public static final StandardParameter EXPTRANSLATIONS_P = StandardParameter.withValidator(BooleanValidator.class)
                .isStandard()
                .isRequired(false)
                .allowNull(false)
                .allowedValues("true,false")
                .build();
    public static final StandardParameter EXPTRANSLATIONS_PR = StandardParameter.withValidator(BooleanValidator.class)
                .isStandard()
                .isRequired(true)
                .allowNull(false)
                .allowedValues("true,false")
                .build();
    /**
     * The expfeedback parameter is distinct from the export-feedback command. Generic export is
     * the only map that holds this parameter.
     */
    public static final String EXPFEEDBACK = "expfeedback";
    public static final String EXPFEEDBACK_S = "exfe";
    public static final StandardParameter EXPFEEDBACK_P = StandardParameter.withValidator(BooleanValidator.class)
                .isStandard()
                .isRequired(false)
                .allowNull(false)
                .allowedValues("true,false")
                .build();
    public static final StandardParameter EXPFEEDBACK_PR = StandardParameter.withValidator(BooleanValidator.class)
                .isStandard()
                .isRequired(true)
                .allowNull(false)
                .allowedValues("true,false")
                .build();
    /**
     * "exte" resolves to expteamdevdata. It appears in generic export, export-workspace and
     * export-all-workspaces, but not in export-feedback.
     */
    public static final String EXPTEAMDEVDATA = "expteamdevdata";
    public static final String EXPTEAMDEVDATA_S = "exte";
    public static final StandardParameter EXPTEAMDEVDATA_P = StandardParameter.withValidator(BooleanValidator.class)
                .isStandard()
                .isRequired(false)
                .allowNull(false)
                .allowedValues("true,false")
                .build();
    public static final StandardParameter EXPTEAMDEVDATA_PR = StandardParameter.withValidator(BooleanValidator.class)
                .isStandard()
                .isRequired(true)
                .allowNull(false)
                .allowedValues("true,false")
                .build();
    /**
     * "desy" resolves to deploymentsystem. It is accepted by generic export and export-feedback.
     */
    public static final String DEPLOYMENTSYSTEM = "deploymentsystem";
    public static final String DEPLOYMENTSYSTEM_S = "desy";
    /**
     * A free-form string: no allowed values, case rule or default is set, unlike the other
     * StringValidator parameters here.
     */
    public static final StandardParameter DEPLOYMENTSYSTEM_P = StandardParameter.withValidator(StringValidator.class)
                .isStandard()
                .isRequired(false)
                .build();
    public static final StandardParameter DEPLOYMENTSYSTEM_PR = StandardParameter.withValidator(StringValidator.class)
                .isStandard()
                .isRequired(true)
                .build();
    /**
     * "exfs" resolves to expfeedbacksince, a date filter accepted by generic export and
     * export-feedback.
     */
    public static final String EXPFEEDBACKSINCE = "expfeedbacksince";
    public static final String EXPFEEDBACKSINCE_S = "exfs";
    /**
     * The pattern yyyy-MM-dd means a four-digit year, month and day joined by dashes. Upper-case
     * MM stands for month; lower-case mm would mean minutes.
     */
    public static final StandardParameter EXPFEEDBACKSINCE_P = StandardParameter.withValidator(DateValidator.class)
                .isStandard()
                .isRequired(false)
                .allowNull(false)
                .dateFormat("yyyy-MM-dd")
                .build();
    public static final StandardParameter EXPFEEDBACKSINCE_PR = StandardParameter.withValidator(DateValidator.class)
                .isStandard()
                .isRequired(true)
                .allowNull(false)
                .dateFormat("yyyy-MM-dd")
                .build();
    /**
     * "exoi" resolves to exporiginalids, used by generic export and the four application-level
     * exports.
     */
    public static final String EXPORIGINALIDS = "exporiginalids";
    public static final String EXPORIGINALIDS_S = "exoi";
    public static final StandardParameter EXPORIGINALIDS_P = StandardParameter.withValidator(BooleanValidator.class)
                .isStandard()
                .isRequired(false)
                .allowNull(false)
                .allowedValues("true,false")
                .build();
    /**
     * Unlike its optional twin, this required twin carries a default of "true". Swapping a
     * command's map from _P to _PR would change the default as well as the required flag.
     */
    public static final StandardParameter EXPORIGINALIDS_PR = StandardParameter.withValidator(BooleanValidator.class)
                .isStandard()
                .isRequired(true)
                .defaultValue("true")
                .allowNull(false)
                .allowedValues("true,false")
                .build();
    /**
     * "exns" resolves to expnosubscriptions, which appears in the same five command maps as
     * exporiginalids.
     */
    public static final String EXPNOSUBSCRIPTIONS = "expnosubscriptions";
    public static final String EXPNOSUBSCRIPTIONS_S = "exns";
    public static final StandardParameter EXPNOSUBSCRIPTIONS_P = StandardParameter.withValidator(BooleanValidator.class)
                .isStandard()
                .isRequired(false)
                .allowNull(false)
                .allowedValues("true,false")
                .build();
    public static final StandardParameter EXPNOSUBSCRIPTIONS_PR = StandardParameter.withValidator(BooleanValidator.class)
                .isStandard()
                .isRequired(true)
                .allowNull(false)
                .allowedValues("true,false")
                .build();
    /**
     * "exco" resolves to expcomments. It appears in generic export and the four application-level
     * exports.
     */
    public static final String EXPCOMMENTS = "expcomments";
    public static final String EXPCOMMENTS_S = "exco";
    /**
     * Both twins of expcomments default to "false", so choosing between them changes only the
     * required flag.
     */
    public static final StandardParameter EXPCOMMENTS_P = StandardParameter.withValidator(BooleanValidator.class)
                .isStandard()
                .isRequired(false)
                .defaultValue("false")
                .allowNull(false)
                .allowedValues("true,false")
                .build();
    public static final StandardParameter EXPCOMMENTS_PR = StandardParameter.withValidator(BooleanValidator.class)
                .isStandard()
                .isRequired(true)
                .defaultValue("false")
                .allowNull(false)
                .allowedValues("true,false")
                .build();
    /**
     * "exso" resolves to expsupportingobjects. Unlike the boolean flags, this is a three-way
     * choice.
     */
    public static final String EXPSUPPORTINGOBJECTS = "expsupportingobjects";
    public static final String EXPSUPPORTINGOBJECTS_S = "exso";
    /**
     * Validated as a string rather than a boolean. The allowed values are Y, N and I, the default
     * is Y, and the case setting is upper.
     */
    public static final StandardParameter EXPSUPPORTINGOBJECTS_P = StandardParameter.withValidator(StringValidator.class)
                .isStandard()
                .defaultValue("Y")
                .allowedValues("Y,N,I")
                .paramCase(StandardParameter.CASE.UPPER)
                .isRequired(false)
                .build();
    /**
     * The required twin defaults to N rather than the optional twin's Y, so the twin a command
     * holds also decides which default applies.
     */
    public static final StandardParameter EXPSUPPORTINGOBJECTS_PR = StandardParameter.withValidator(StringValidator.class)
                .isStandard()
                .defaultValue("N")
                .allowedValues("Y,N,I")
                .paramCase(StandardParameter.CASE.UPPER)
                .isRequired(true)
                .build();
    /**
     * "exacl" resolves to expaclassignments, an optional boolean in generic export and the four
     * application-level exports.
     */
    public static final String EXPACLASSIGNMENTS = "expaclassignments";
    public static final String EXPACLASSIGNMENTS_S = "exacl";
    public static final StandardParameter EXPACLASSIGNMENTS_P = StandardParameter.withValidator(BooleanValidator.class)
                .isStandard()
                .isRequired(false)
                .allowNull(false)
                .allowedValues("true,false")
                .build();
    public static final StandardParameter EXPACLASSIGNMENTS_PR = StandardParameter.withValidator(BooleanValidator.class)
                .isStandard()
                .isRequired(true)
                .allowNull(false)
                .allowedValues("true,false")
                .build();
    /**
     * "di" resolves to dir. Generic export is the only command whose map accepts it.
     */
    public static final String DIR = "dir";
    public static final String DIR_S = "di";
    /**
     * DirectoryValidator checks this value. No default is set, so a command that omits it gets no
     * value from this definition.
     */
    public static final StandardParameter DIR_P = StandardParameter.withValidator(DirectoryValidator.class)
                .isStandard()
                .isRequired(false)
                .build();
    public static final StandardParameter DIR_PR = StandardParameter.withValidator(DirectoryValidator.class)
                .isStandard()
                .isRequired(true)
                .build();
    /**
     * "chs" resolves to changessince. It uses the same yyyy-MM-dd pattern as expfeedbacksince and
     * appears only in generic export.
     */
    public static final String CHANGESSINCE = "changessince";
    public static final String CHANGESSINCE_S = "chs";
    public static final StandardParameter CHANGESSINCE_P = StandardParameter.withValidator(DateValidator.class)
                .isStandard()
                .isRequired(false)
                .allowNull(false)
                .dateFormat("yyyy-MM-dd")
                .build();
    public static final StandardParameter CHANGESSINCE_PR = StandardParameter.withValidator(DateValidator.class)
                .isStandard()
                .isRequired(true)
                .allowNull(false)
                .dateFormat("yyyy-MM-dd")
                .build();
    /**
     * "chb" resolves to changesby, a free-form string with no allowed values. Generic export is
     * the only command that accepts it.
     */
    public static final String CHANGESBY = "changesby";
    public static final String CHANGESBY_S = "chb";
    public static final StandardParameter CHANGESBY_P = StandardParameter.withValidator(StringValidator.class)
                .isStandard()
                .isRequired(false)
                .build();
    public static final StandardParameter CHANGESBY_PR = StandardParameter.withValidator(StringValidator.class)
                .isStandard()
                .isRequired(true)
                .build();     
    /**
     * "noch" resolves to nochecksum, an optional boolean found only in generic export's map.
     */
    public static final String NOCHECKSUM = "nochecksum";
    public static final String NOCHECKSUM_S = "noch";
    public static final StandardParameter NOCHECKSUM_P = StandardParameter.withValidator(BooleanValidator.class)
                .isStandard()
                .isRequired(false)
                .allowNull(false)
                .allowedValues("true,false")
                .build();
    public static final StandardParameter NOCHECKSUM_PR = StandardParameter.withValidator(BooleanValidator.class)
                .isStandard()
                .isRequired(true)
                .allowNull(false)
                .allowedValues("true,false")
                .build();     
    /**
     * "de" resolves to debug. Only an optional twin exists for it.
     */
    public static final String DEBUG = "debug";
    public static final String DEBUG_S = "de";
    /**
     * Every command map that has parameters includes this same instance, so one change to it
     * affects all nine of those commands.
     */
    public static final StandardParameter DEBUG_P = StandardParameter.withValidator(BooleanValidator.class)
                .isStandard()
                .isRequired(false)
                .allowNull(false)
                .allowedValues("true,false")
                .build();
    /**
     * "sp" resolves to split, an optional boolean in generic export and the four application-level
     * exports.
     */
    public static final String SPLIT = "split";
    public static final String SPLIT_S = "sp";
    public static final StandardParameter SPLIT_P = StandardParameter.withValidator(BooleanValidator.class)
                .isStandard()
                .isRequired(false)
                .allowNull(false)
                .allowedValues("true,false")
                .build();
    /**
     * "exc" resolves to expcomponents. It is a string with no allowed-values list, and its case
     * setting is upper.
     */
    public static final String EXPCOMPONENTS = "expcomponents";
    public static final String EXPCOMPONENTS_S = "exc";
    /**
     * The optional twin serves generic export, export-application, export-instance and
     * export-all-applications.
     */
    public static final StandardParameter EXPCOMPONENTS_P = StandardParameter.withValidator(StringValidator.class)
                .isStandard()
                .isRequired(false)
                .paramCase(StandardParameter.CASE.UPPER)
                .build();
    /**
     * export-components holds this required twin. Its map therefore marks both applicationid and
     * expcomponents as required.
     */
    public static final StandardParameter EXPCOMPONENTS_PR = StandardParameter.withValidator(StringValidator.class)
                .isStandard()
                .isRequired(true)
                .paramCase(StandardParameter.CASE.UPPER)
                .build();

    // Deploy Parameters
    public static final String WORKSPACENAME = "workspacename";
            
    /**
     * The deploy override parameters use hyphenated names, as the commands do, rather than the
     * single-word form of the export parameters.
     */
    public static final String OVERRIDE_APP_WORKSPACE = "override-app-workspace";
    public static final String OVERRIDE_APP_WORKSPACE_S = "ovaw";
    public static final StandardParameter OVERRIDE_APP_WORKSPACE_P = StandardParameter.withValidator(StringValidator.class)
                .isStandard()
                .isRequired(false)
                .paramCase(StandardParameter.CASE.UPPER)
                .build();
            
    /**
     * The override application id uses BigDecimalValidator, the same validator as applicationid
     * and workspaceid.
     */
    public static final String OVERRIDE_APP_ID = "override-app-id";
    public static final String OVERRIDE_APP_ID_S = "ovai";
    public static final StandardParameter OVERRIDE_APP_ID_P = StandardParameter.withValidator(BigDecimalValidator.class)
                .isStandard()
                .isRequired(false)
                .build();
    
    /**
     * The override alias is a string with an upper-case setting and no allowed-values list.
     */
    public static final String OVERRIDE_APP_ALIAS = "override-app-alias";
    public static final String OVERRIDE_APP_ALIAS_S = "ovaa";
    public static final StandardParameter OVERRIDE_APP_ALIAS_P = StandardParameter.withValidator(StringValidator.class)
                .isStandard()
                .isRequired(false)
                .paramCase(StandardParameter.CASE.UPPER)
                .build();
    
    /**
     * The override schema differs from the other overrides in two ways.
     */
    public static final String OVERRIDE_APP_SCHEMA = "override-app-schema";
    public static final String OVERRIDE_APP_SCHEMA_S = "ovas";
    /**
     * It is checked by DbSchemaValidator instead of a plain string check, and it is the only
     * override that sets allowNull(false).
     */
    public static StandardParameter OVERRIDE_APP_SCHEMA_P = StandardParameter.withValidator(DbSchemaValidator.class)
                .isStandard()
                .isRequired(false)
                .paramCase(StandardParameter.CASE.UPPER)
                .allowNull(false)
                .build();
    
    /**
     * Parameter short names. Map of short form to long form.
     */
    public static final Map<String, String> parameterAliases = new HashMap<String, String>() {
        // Like commandAliases, this anonymous HashMap subclass declares a serialization id because
        // it inherits Serializable.
        private static final long serialVersionUID = 1L;
        {
            // Entries map short form to long form. For example, "api" yields "applicationid",
            // which is then the key into a command's parameter map in commandModel.
            put(APPLICATIONID_S, APPLICATIONID);
            put(WORKSPACEID_S, WORKSPACEID);
            put(INSTANCE_S, INSTANCE);
            put(EXPTYPE_S, EXPTYPE);
            put(EXPWORKSPACE_S, EXPWORKSPACE);
            put(EXPMINIMAL_S, EXPMINIMAL);
            put(EXPFILES_S, EXPFILES);
            put(SKIPEXPORTDATE_S, SKIPEXPORTDATE);
            put(EXPPUBREPORTS_S, EXPPUBREPORTS);
            put(EXPSAVEDREPORTS_S, EXPSAVEDREPORTS);
            put(EXPIRNOTIF_S, EXPIRNOTIF);
            put(EXPTRANSLATIONS_S, EXPTRANSLATIONS);
            put(EXPFEEDBACK_S, EXPFEEDBACK);
            put(EXPTEAMDEVDATA_S, EXPTEAMDEVDATA);
            put(DEPLOYMENTSYSTEM_S, DEPLOYMENTSYSTEM);
            put(EXPFEEDBACKSINCE_S, EXPFEEDBACKSINCE);
            put(EXPORIGINALIDS_S, EXPORIGINALIDS);
            put(EXPNOSUBSCRIPTIONS_S, EXPNOSUBSCRIPTIONS);
            put(EXPCOMMENTS_S, EXPCOMMENTS);
            put(EXPSUPPORTINGOBJECTS_S, EXPSUPPORTINGOBJECTS);
            put(EXPACLASSIGNMENTS_S, EXPACLASSIGNMENTS);
            put(DIR_S, DIR);
            put(CHANGESSINCE_S, CHANGESSINCE);
            put(CHANGESBY_S, CHANGESBY);
            put(NOCHECKSUM_S, NOCHECKSUM);
            put(SPLIT_S, SPLIT);
            put(EXPCOMPONENTS_S, EXPCOMPONENTS);
            put(DEBUG_S, DEBUG);
            // LIST_S also appears in commandAliases. That is allowed because the two alias maps
            // are separate, and both map "li" to the same long name.
            put(LIST_S, LIST);
        }
    };
    
    /**
     * Command model. Map of command, each command has a map of parameter.
     */
    public static final Map<String, Map<String, StandardParameter>> commandModel = 
        new HashMap<String, Map<String, StandardParameter>>() {
            // This is the third anonymous HashMap subclass, and it declares a serialization id for
            // the same reason as the other two.
            private static final long serialVersionUID = 1L;
            {
                // version, list and log each get an empty mutable map, so they declare no
                // parameters.
                put(ApexOptions.VERSION, new HashMap<String, StandardParameter>());
                put(ApexOptions.LIST, new HashMap<String, StandardParameter>());
                put(ApexOptions.LOG, new HashMap<String, StandardParameter>());
                // Map.ofEntries throws on a duplicate key or on a null key or value. Either
                // failure here would abort class initialization. The StandardParameter fields are
                // read at run time, so they must be declared above commandModel; if this field
                // moved earlier, those fields would still be null. With 29 entries, this list
                // exceeds the ten pairs that Map.of accepts. Copying into a new HashMap turns the
                // immutable result into a mutable map.
                put(ApexOptions.EXPORT, new HashMap<String, StandardParameter>(Map.ofEntries(
                    entry(ApexOptions.APPLICATIONID, ApexOptions.APPLICATIONID_P),
                    entry(ApexOptions.WORKSPACEID, ApexOptions.WORKSPACEID_P),
                    entry(ApexOptions.INSTANCE, ApexOptions.INSTANCE_P),
                    entry(ApexOptions.EXPWORKSPACE, ApexOptions.EXPWORKSPACE_P),
                    entry(ApexOptions.EXPMINIMAL, ApexOptions.EXPMINIMAL_P),
                    entry(ApexOptions.EXPFILES, ApexOptions.EXPFILES_P),
                    entry(ApexOptions.EXPTYPE, ApexOptions.EXPTYPE_P),
                    entry(ApexOptions.EXPCOMMENTS, ApexOptions.EXPCOMMENTS_P),
                    entry(ApexOptions.EXPPUBREPORTS, ApexOptions.EXPPUBREPORTS_P),
                    entry(ApexOptions.EXPSAVEDREPORTS, ApexOptions.EXPSAVEDREPORTS_P),
                    entry(ApexOptions.EXPIRNOTIF, ApexOptions.EXPIRNOTIF_P),
                    entry(ApexOptions.EXPTRANSLATIONS, ApexOptions.EXPTRANSLATIONS_P),
                    entry(ApexOptions.EXPFEEDBACK, ApexOptions.EXPFEEDBACK_P),
                    entry(ApexOptions.EXPTEAMDEVDATA, ApexOptions.EXPTEAMDEVDATA_P),
                    entry(ApexOptions.EXPFEEDBACKSINCE, ApexOptions.EXPFEEDBACKSINCE_P),
                    entry(ApexOptions.EXPORIGINALIDS, ApexOptions.EXPORIGINALIDS_P),
                    entry(ApexOptions.EXPNOSUBSCRIPTIONS, ApexOptions.EXPNOSUBSCRIPTIONS_P),
                    entry(ApexOptions.EXPSUPPORTINGOBJECTS, ApexOptions.EXPSUPPORTINGOBJECTS_P),
                    entry(ApexOptions.EXPACLASSIGNMENTS, ApexOptions.EXPACLASSIGNMENTS_P),
                    entry(ApexOptions.EXPCOMPONENTS, ApexOptions.EXPCOMPONENTS_P),
                    entry(ApexOptions.SKIPEXPORTDATE, ApexOptions.SKIPEXPORTDATE_P),
                    entry(ApexOptions.DEPLOYMENTSYSTEM, ApexOptions.DEPLOYMENTSYSTEM_P),
                    entry(ApexOptions.DIR, ApexOptions.DIR_P),
                    entry(ApexOptions.CHANGESSINCE, ApexOptions.CHANGESSINCE_P),
                    entry(ApexOptions.CHANGESBY, ApexOptions.CHANGESBY_P),
                    entry(ApexOptions.NOCHECKSUM, ApexOptions.NOCHECKSUM_P),
                    entry(ApexOptions.SPLIT, ApexOptions.SPLIT_P),
                    entry(ApexOptions.LIST, ApexOptions.LIST_P),
                    entry(ApexOptions.DEBUG, ApexOptions.DEBUG_P)
                )));
                // export-all-workspaces takes four optional parameters: expminimal,
                // skipexportdate, debug and expteamdevdata.
                put(ApexOptions.EXPORT_ALL_WORKSPACES, new HashMap<String, StandardParameter>(Map.ofEntries(
                    entry(ApexOptions.EXPMINIMAL, ApexOptions.EXPMINIMAL_P),
                    entry(ApexOptions.SKIPEXPORTDATE, ApexOptions.SKIPEXPORTDATE_P),
                    entry(ApexOptions.DEBUG, ApexOptions.DEBUG_P),
                    entry(ApexOptions.EXPTEAMDEVDATA, ApexOptions.EXPTEAMDEVDATA_P)
                )));
                // export-workspace holds the same four optional entries as export-all-workspaces,
                // plus the required workspaceid.
                put(ApexOptions.EXPORT_WORKSPACE, new HashMap<String, StandardParameter>(Map.ofEntries(
                    entry(ApexOptions.WORKSPACEID, ApexOptions.WORKSPACEID_PR),
                    entry(ApexOptions.EXPMINIMAL, ApexOptions.EXPMINIMAL_P),
                    entry(ApexOptions.SKIPEXPORTDATE, ApexOptions.SKIPEXPORTDATE_P),
                    entry(ApexOptions.DEBUG, ApexOptions.DEBUG_P),
                    entry(ApexOptions.EXPTEAMDEVDATA, ApexOptions.EXPTEAMDEVDATA_P)
                )));
                // export-feedback requires workspaceid. Its optional parameters are
                // deploymentsystem, skipexportdate, debug and expfeedbacksince.
                put(ApexOptions.EXPORT_FEEDBACK, new HashMap<String, StandardParameter>(Map.ofEntries(
                    entry(ApexOptions.WORKSPACEID, ApexOptions.WORKSPACEID_PR),
                    entry(ApexOptions.DEPLOYMENTSYSTEM, ApexOptions.DEPLOYMENTSYSTEM_P),
                    entry(ApexOptions.SKIPEXPORTDATE, ApexOptions.SKIPEXPORTDATE_P),
                    entry(ApexOptions.DEBUG, ApexOptions.DEBUG_P),
                    entry(ApexOptions.EXPFEEDBACKSINCE, ApexOptions.EXPFEEDBACKSINCE_P)
                )));
                // export-static-files has three entries, and only workspaceid is required.
                put(ApexOptions.EXPORT_STATIC_FILES, new HashMap<String, StandardParameter>(Map.ofEntries(
                    entry(ApexOptions.WORKSPACEID, ApexOptions.WORKSPACEID_PR),
                    entry(ApexOptions.DEBUG, ApexOptions.DEBUG_P),
                    entry(ApexOptions.SKIPEXPORTDATE, ApexOptions.SKIPEXPORTDATE_P)
                )));
                // export-application has fifteen entries, and applicationid is the one held as a
                // required twin.
                put(ApexOptions.EXPORT_APPLICATION, new HashMap<String, StandardParameter>(Map.ofEntries(
                    entry(ApexOptions.APPLICATIONID, ApexOptions.APPLICATIONID_PR),
                    entry(ApexOptions.EXPTYPE, ApexOptions.EXPTYPE_P),
                    entry(ApexOptions.SPLIT, ApexOptions.SPLIT_P),
                    entry(ApexOptions.SKIPEXPORTDATE, ApexOptions.SKIPEXPORTDATE_P),
                    entry(ApexOptions.EXPPUBREPORTS, ApexOptions.EXPPUBREPORTS_P),
                    entry(ApexOptions.EXPSAVEDREPORTS, ApexOptions.EXPSAVEDREPORTS_P),
                    entry(ApexOptions.EXPIRNOTIF, ApexOptions.EXPIRNOTIF_P),
                    entry(ApexOptions.EXPTRANSLATIONS, ApexOptions.EXPTRANSLATIONS_P),
                    entry(ApexOptions.EXPORIGINALIDS, ApexOptions.EXPORIGINALIDS_P),
                    entry(ApexOptions.EXPNOSUBSCRIPTIONS, ApexOptions.EXPNOSUBSCRIPTIONS_P),
                    entry(ApexOptions.EXPCOMMENTS, ApexOptions.EXPCOMMENTS_P),
                    entry(ApexOptions.EXPSUPPORTINGOBJECTS, ApexOptions.EXPSUPPORTINGOBJECTS_P),
                    entry(ApexOptions.EXPACLASSIGNMENTS, ApexOptions.EXPACLASSIGNMENTS_P),
                    entry(ApexOptions.DEBUG, ApexOptions.DEBUG_P),
                    entry(ApexOptions.EXPCOMPONENTS, ApexOptions.EXPCOMPONENTS_P)
                )));
                // export-instance has the same entries as export-application except for
                // applicationid. That leaves fourteen entries, none of them a required twin.
                put(ApexOptions.EXPORT_INSTANCE, new HashMap<String, StandardParameter>(Map.ofEntries(
                    entry(ApexOptions.EXPTYPE, ApexOptions.EXPTYPE_P),
                    entry(ApexOptions.SPLIT, ApexOptions.SPLIT_P),
                    entry(ApexOptions.SKIPEXPORTDATE, ApexOptions.SKIPEXPORTDATE_P),
                    entry(ApexOptions.EXPPUBREPORTS, ApexOptions.EXPPUBREPORTS_P),                    
                    entry(ApexOptions.EXPSAVEDREPORTS, ApexOptions.EXPSAVEDREPORTS_P),
                    entry(ApexOptions.EXPIRNOTIF, ApexOptions.EXPIRNOTIF_P),
                    entry(ApexOptions.EXPTRANSLATIONS, ApexOptions.EXPTRANSLATIONS_P),
                    entry(ApexOptions.EXPORIGINALIDS, ApexOptions.EXPORIGINALIDS_P),
                    entry(ApexOptions.EXPNOSUBSCRIPTIONS, ApexOptions.EXPNOSUBSCRIPTIONS_P),
                    entry(ApexOptions.EXPCOMMENTS, ApexOptions.EXPCOMMENTS_P),
                    entry(ApexOptions.EXPSUPPORTINGOBJECTS, ApexOptions.EXPSUPPORTINGOBJECTS_P),
                    entry(ApexOptions.EXPACLASSIGNMENTS, ApexOptions.EXPACLASSIGNMENTS_P),
                    entry(ApexOptions.DEBUG, ApexOptions.DEBUG_P),
                    entry(ApexOptions.EXPCOMPONENTS, ApexOptions.EXPCOMPONENTS_P)
                )));
                // export-components matches export-application except that it holds
                // EXPCOMPONENTS_PR. Resolving "excom" therefore leads to a map where both
                // applicationid and expcomponents are marked required.
                put(ApexOptions.EXPORT_COMPONENTS, new HashMap<String, StandardParameter>(Map.ofEntries(
                    entry(ApexOptions.APPLICATIONID, ApexOptions.APPLICATIONID_PR),
                    entry(ApexOptions.EXPTYPE, ApexOptions.EXPTYPE_P),
                    entry(ApexOptions.SPLIT, ApexOptions.SPLIT_P),
                    entry(ApexOptions.SKIPEXPORTDATE, ApexOptions.SKIPEXPORTDATE_P),
                    entry(ApexOptions.EXPPUBREPORTS, ApexOptions.EXPPUBREPORTS_P),                    
                    entry(ApexOptions.EXPSAVEDREPORTS, ApexOptions.EXPSAVEDREPORTS_P),
                    entry(ApexOptions.EXPIRNOTIF, ApexOptions.EXPIRNOTIF_P),
                    entry(ApexOptions.EXPTRANSLATIONS, ApexOptions.EXPTRANSLATIONS_P),
                    entry(ApexOptions.EXPORIGINALIDS, ApexOptions.EXPORIGINALIDS_P),
                    entry(ApexOptions.EXPNOSUBSCRIPTIONS, ApexOptions.EXPNOSUBSCRIPTIONS_P),
                    entry(ApexOptions.EXPCOMMENTS, ApexOptions.EXPCOMMENTS_P),
                    entry(ApexOptions.EXPSUPPORTINGOBJECTS, ApexOptions.EXPSUPPORTINGOBJECTS_P),
                    entry(ApexOptions.EXPACLASSIGNMENTS, ApexOptions.EXPACLASSIGNMENTS_P),
                    entry(ApexOptions.DEBUG, ApexOptions.DEBUG_P),
                    entry(ApexOptions.EXPCOMPONENTS, ApexOptions.EXPCOMPONENTS_PR)                    
                )));
                // export-all-applications combines the fourteen entries of export-instance with
                // the required workspaceid.
                put(ApexOptions.EXPORT_ALL_APPLICATIONS, new HashMap<String, StandardParameter>(Map.ofEntries(
                        entry(ApexOptions.WORKSPACEID, ApexOptions.WORKSPACEID_PR),
                        entry(ApexOptions.EXPTYPE, ApexOptions.EXPTYPE_P),
                        entry(ApexOptions.SPLIT, ApexOptions.SPLIT_P),
                        entry(ApexOptions.SKIPEXPORTDATE, ApexOptions.SKIPEXPORTDATE_P),
                        entry(ApexOptions.EXPPUBREPORTS, ApexOptions.EXPPUBREPORTS_P),
                        entry(ApexOptions.EXPSAVEDREPORTS, ApexOptions.EXPSAVEDREPORTS_P),
                        entry(ApexOptions.EXPIRNOTIF, ApexOptions.EXPIRNOTIF_P),
                        entry(ApexOptions.EXPTRANSLATIONS, ApexOptions.EXPTRANSLATIONS_P),
                        entry(ApexOptions.EXPORIGINALIDS, ApexOptions.EXPORIGINALIDS_P),
                        entry(ApexOptions.EXPNOSUBSCRIPTIONS, ApexOptions.EXPNOSUBSCRIPTIONS_P),
                        entry(ApexOptions.EXPCOMMENTS, ApexOptions.EXPCOMMENTS_P),                        
                        entry(ApexOptions.EXPSUPPORTINGOBJECTS, ApexOptions.EXPSUPPORTINGOBJECTS_P),
                        entry(ApexOptions.EXPACLASSIGNMENTS, ApexOptions.EXPACLASSIGNMENTS_P),
                        entry(ApexOptions.DEBUG, ApexOptions.DEBUG_P),
                        entry(ApexOptions.EXPCOMPONENTS, ApexOptions.EXPCOMPONENTS_P)                    
                    )));
            }
        };
    
    /**
     * This returns "apex", the long name of the base command. Its short counterpart follows below.
     */
    @Override
    public String getBaseCommandName() {
        return BASE_COMMAND;
    }

    /**
     * This returns "ax", the short name of the base command.
     */
    @Override
    public String getBaseCommandShortName() {
        return BASE_COMMAND_S;
    }

    @Override
    public Map<String, String> getCommandAliases() {
        // The method returns the shared static map itself rather than a copy. Any change made
        // through it is seen by every later caller and by lookups within this class.
        return commandAliases;
    }

    @Override
    public Map<String, String> getParameterAliases() {
        // Like getCommandAliases, this returns the live static map, so later callers see any
        // modification.
        return parameterAliases;
    }

    @Override
    public String getHelpPropertiesFilename() {
        // The help source is given as a dotted, package-qualified name under
        // oracle.dbtools.extension.apex.help, not as a file-system path.
        return "oracle.dbtools.extension.apex.help.Help";
    }

    @Override
    public String getBackupHelpPropertiesFilename() {
        // Returns null, so this command set names no second help source.
        return null;
    }

    @Override
    public Map<String, Map<String, StandardParameter>> getCommandModel() {
        // Each key is a long command name, so a short form must pass through commandAliases before
        // it can be looked up here.
        return commandModel;
    }

    @Override
    public String getParameterSetName() {
        // Returns "apex.parms" as the name that groups this command's parameters.
        return APEX_PARMS;
    }
}
