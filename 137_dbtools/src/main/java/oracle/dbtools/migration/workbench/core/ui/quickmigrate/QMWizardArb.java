/*
 * Gives static access to the quick-migrate wizard's localized resources. One private instance is
 * built over the bundle named by BUNDLE_NAME, and each static getter forwards to the matching
 * MessagesBase implementation method on that instance. The public String constants are the keys
 * callers pass in; each one's value is the same text as its name, so callers can refer to a key by
 * constant instead of by literal. ProjectPageMigration reads its labels, messages and step names
 * this way.
 */
package oracle.dbtools.migration.workbench.core.ui.quickmigrate;

import java.awt.Image;
import java.util.ResourceBundle;

import javax.swing.Icon;

import oracle.dbtools.raptor.utils.MessagesBase;

public class QMWizardArb extends MessagesBase
{
    /**
     * Private, so INSTANCE is the only object; it hands MessagesBase the bundle name and this
     * class's own class loader.
     */
    private QMWizardArb()
    {
        super(BUNDLE_NAME, QMWizardArb.class.getClassLoader());
    }

    /**
     * Returns the bundle INSTANCE was built over, as MessagesBase reports it.
     */
    public static ResourceBundle getBundle()
    {
        return INSTANCE.getResourceBundle();
    }

    /**
     * The main text lookup, used for every label and message in ProjectPageMigration; the result
     * is whatever MessagesBase's string implementation returns for the key.
     */
    public static String getString(String key)
    {
        return INSTANCE.getStringImpl(key);
    }

    /* Same as getString */
    public static String get(String key)
    {
      // Forwards to getString, so both names return the same text for any key.
      return QMWizardArb.getString(key);
    }

    /**
     * The image, icon and integer lookups read the same bundle through MessagesBase and differ
     * only in the type of value they return.
     */
    public static Image getImage(String key)
    {
        return INSTANCE.getImageImpl(key);
    }

    /**
     * The arguments arrive as an array, which is empty when the caller passes none, and fill the
     * pattern stored under the key.
     */
    public static String format(String key, Object... args)
    {
        return INSTANCE.formatImpl(key, args);
    }

    public static Icon getIcon(String key)
    {
        return INSTANCE.getIconImpl(key);
    }

    public static Integer getInteger(String key)
    {
        return INSTANCE.getIntegerImpl(key);
    }

    /**
     * A compile-time constant, so its value is already in place when INSTANCE's constructor reads
     * it during class initialization.
     */
    private static final String BUNDLE_NAME =
        "oracle.dbtools.migration.workbench.core.ui.quickmigrate.QMWizardArb";
    /**
     * Created while the class initializes, which happens before any static method can run, so
     * every getter finds it set.
     */
    private static final QMWizardArb INSTANCE = new QMWizardArb();

    public static final String AddPlatform = "AddPlatform";
    public static final String AllTriggers = "AllTriggers";
    public static final String DMGenMode = "DMGenMode";
    public static final String ConvertOverview = "ConvertOverview";
    public static final String ProceedToSummaryLabel = "ProceedToSummaryLabel";
    public static final String TruncateRepos = "TruncateRepos";
    public static final String RepoConnName = "RepoConnName";
    public static final String SourceSelector_NoPluginFound = "SourceSelector_NoPluginFound";
    public static final String ObjectNaming = "ObjectNaming";
    public static final String TargetDBSelectionOfflineOverview = "TargetDBSelectionOfflineOverview";
    public static final String Generating = "Generating";
    public static final String AccessMigrOverview = "AccessMigrOverview";
    public static final String Actions = "Actions";
    public static final String DTMapCustomized = "DTMapCustomized";
    public static final String DirInvalid = "DirInvalid";
    public static final String ScriptGenMode = "ScriptGenMode";
    public static final String CheckForUpdate = "CheckForUpdate";
    /**
     * Project is the title of the summary category that ProjectPageMigration creates.
     */
    public static final String Project = "Project";
    public static final String OfflineFile = "OfflineFile";
    public static final String MoveDataOnlineOverview = "MoveDataOnlineOverview";
    public static final String MoveSource = "MoveSource";
    public static final String ChooseFile = "ChooseFile";
    public static final String CapturePageOverview = "CapturePageOverview";
    public static final String MovingData = "MovingData";
    public static final String RepoOverview = "RepoOverview";
    public static final String DropDB = "DropDB";
    public static final String AvailableDBO = "AvailableDBO";
    /**
     * STEP0 to STEP10 are eleven keys; the STEP2 text is what ProjectPageMigration registers and
     * removes as its commit page name.
     */
    public static final String STEP4 = "STEP4";
    public static final String STEP5 = "STEP5";
    public static final String STEP6 = "STEP6";
    public static final String IdentifierOptions = "IdentifierOptions";
    public static final String STEP7 = "STEP7";
    public static final String STEP8 = "STEP8";
    public static final String STEP9 = "STEP9";
    /**
     * ProjectOutDirLabel, ProjectOverview and GoToSummary, together with ProjectNameLabel and
     * ProjectDescriptionLabel further down, supply the project page's label, overview and checkbox
     * texts.
     */
    public static final String ProjectOutDirLabel = "ProjectOutDirLabel";
    public static final String ProjectOverview = "ProjectOverview";
    public static final String GoToSummary = "GoToSummary";
    public static final String ScriptGenOption = "ScriptGenOption";
    public static final String DataMoveOption = "DataMoveOption";
    public static final String Trunc = "Trunc";
    public static final String InvalidTgtConnection = "InvalidTgtConnection";
    public static final String STEP0 = "STEP0";
    public static final String SelectedDB = "SelectedDB";
    public static final String PrivilegeWarning = "PrivilegeWarning";
    public static final String STEP1 = "STEP1";
    public static final String ProjectNameLabel = "ProjectNameLabel";
    public static final String STEP2 = "STEP2";
    public static final String STEP3 = "STEP3";
    public static final String DatatypeMapping = "DatatypeMapping";
    public static final String TruncData = "TruncData";
    public static final String OfflineCapture = "OfflineCapture";
    public static final String BuildingCM = "BuildingCM";
    public static final String Repository = "Repository";
    public static final String AdvanceOptions = "AdvanceOptions";
    public static final String SourceDBSelectionOverviewOff = "SourceDBSelectionOverviewOff";
    public static final String SelectedDBO = "SelectedDBO";
    public static final String ConstraintLabel = "ConstraintLabel";
    public static final String SupportedPlatforms = "SupportedPlatforms";
    public static final String MAIN_TITLE = "MAIN_TITLE";
    public static final String STEP10 = "STEP10";
    public static final String InvalidSrcConnection = "InvalidSrcConnection";
    public static final String TranslatorOptions = "TranslatorOptions";
    public static final String EmptyDbList = "EmptyDbList";
    public static final String AvailableDB = "AvailableDB";
    public static final String OnlineCapture = "OnlineCapture";
    public static final String CaptureControlFileInvalid = "CaptureControlFileInvalid";
    public static final String ProjectDescriptionLabel = "ProjectDescriptionLabel";
    public static final String AllObjects = "AllObjects";
    public static final String ChooseConnection = "ChooseConnection";
    public static final String TranslatePageOverview = "TranslatePageOverview";
    public static final String MoveTarget = "MoveTarget";
    public static final String TargetConnection = "TargetConnection";
    public static final String WIZ_IMAGE = "WIZ_IMAGE";
    public static final String Encoding = "Encoding";
    public static final String IdentMapCustomized = "IdentMapCustomized";
    public static final String DataTypeTransform = "DataTypeTransform";
    /**
     * Browse is the text of the output-directory button.
     */
    public static final String Browse = "Browse";
    public static final String ColumnDefaultTrans = "ColumnDefaultTrans";
    public static final String Introduction = "Introduction";
    public static final String Skip = "Skip";
    public static final String AllFunctions = "AllFunctions";
    public static final String AllProcedures = "AllProcedures";
    public static final String TargetDBSelectionOnlineOverview = "TargetDBSelectionOnlineOverview";
    public static final String TransformId = "TransformId";
    public static final String PlatformTrans = "PlatformTrans";
    public static final String DataMove = "DataMove";
    public static final String OfflineDSD = "OfflineDSD";
    public static final String CreateRepo = "CreateRepo";
    public static final String ProjectNamePanel_projectNameLabel = "ProjectNamePanel_projectNameLabel";
    public static final String Yes = "Yes";
    public static final String TranslationOption = "TranslationOption";
    public static final String MissingConvConnIdTranslation = "MissingConvConnIdTranslation";
    public static final String ConvertOption = "ConvertOption";
    public static final String MoveDataOfflineOverview = "MoveDataOfflineOverview";
    public static final String CaptDbNode = "CaptDbNode";
    public static final String GenDir = "GenDir";
    public static final String InvalidSelDBList = "InvalidSelDBList";
    public static final String Translating = "Translating";
    public static final String AllConstraints = "AllConstraints";
    public static final String SourceConnection = "SourceConnection";
    public static final String ScriptGenerationOverview = "ScriptGenerationOverview";
    public static final String No = "No";
    public static final String IdColTranslation = "IdColTranslation";
    public static final String Generated = "Generated";
    public static final String NoInfomationAvailable = "NoInfomationAvailable";
    public static final String DriverNotAvailable = "DriverNotAvailable";
    public static final String ObjectsSelected = "ObjectsSelected";
    /**
     * InvalidProjectName is the message thrown when a project name is blank or has 30 or more
     * characters after trimming.
     */
    public static final String InvalidProjectName = "InvalidProjectName";
    public static final String Mode = "Mode";
    public static final String AllViews = "AllViews";
    public static final String Capturing = "Capturing";
    public static final String OcpExtension = "OcpExtension";
    /**
     * The ChooseDir text goes to both the Browse dialog and the invalid-directory notice, which
     * shows DirInvalid alongside it.
     */
    public static final String ChooseDir = "ChooseDir";
    /**
     * CreateProj labels the item that getSummary appends when it extends an earlier category.
     */
    public static final String CreateProj = "CreateProj";
    public static final String ScriptDir = "ScriptDir";
    public static final String SourceDBSelectionOverviewOn = "SourceDBSelectionOverviewOn";
    public static final String GenDir2 = "GenDir2";
    /**
     * InvalidOutputDir is the message for every failed directory check except a locked page's
     * first one.
     */
    public static final String InvalidOutputDir = "InvalidOutputDir";
    public static final String RepoConnBad = "RepoConnBad";
    public static final String AccessExtension = "AccessExtension";
}
