/*
 * Holds the UDB storage settings of one relational column: datalink options, LOB logging and
 * compaction, identity generation, default values and a generation expression. Each enumerated
 * setter first checks its value against a fixed choice array through a lazily built static
 * HashSet; only on a match does it store the value and call fireDataFieldChange, so a rejected
 * value is dropped without any notice. The identity and expression getters return the wrapped
 * column's own values until an inherited or local changed flag records a local override.
 * showPropertyDialog opens a ColumnPropertyDialogUDB on this proxy.
 */
package oracle.dbtools.crest.model.design.storage.udb;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import oracle.dbtools.crest.model.datatype.MDDataType;
import oracle.dbtools.crest.model.datatype.MDDataTypeNames;
import oracle.dbtools.crest.model.design.Design;
import oracle.dbtools.crest.model.design.Domain;
import oracle.dbtools.crest.model.design.datatypes.Datatype;
import oracle.dbtools.crest.model.design.relational.Column;
import oracle.dbtools.crest.model.design.relational.Table;
import oracle.dbtools.crest.model.design.storage.ColumnProxy;
import oracle.dbtools.crest.model.design.storage.StorageDesign;
import oracle.dbtools.crest.model.design.storage.TableProxy;
import oracle.dbtools.crest.swingui.editor.storage.udb.ColumnPropertyDialogUDB;

/**
 * The raw List and Set types used by the static choice collections are the reason for this
 * suppression.
 */
@SuppressWarnings({
        "unchecked", "rawtypes"
})
public class ColumnProxyUDB extends ColumnProxy implements MDDataTypeNames {

    // The first entry is the initial local value, and getGenerate also returns it when the column
    // reports generate-always.
    private static final String[] GENERATE =
    { "ALWAYS", "BY DEFAULT" };

    // This local override is read only after the inherited generate-always-changed flag is set;
    // until then getGenerate derives its value from the column.
    private String generate = GENERATE[0];

    private String startWith = "1";

    private int incrementBy = 1;

    // Holds either "NO" or a numeric string greater than one, because setCache reduces every other
    // accepted input to "NO".
    private String cache = "NO";

    private boolean useIdentity = false;

    // While this is false, getUseIdentity ignores useIdentity and derives its answer from the
    // column instead.
    private boolean useIdentityChanged = false;

    // UDB datalink column
    public static final String[] DL_COLUMN_TYPES =
    { "DATALINK" };

    public static final String[] LOB_COLUMN_TYPES =
    { "BLOB", "CLOB", "DBCLOB" };

    private static final String[] LINK_CONTROL =
    { "NO", "FILE" };

    protected static final String[] READ_PERMISSION =
    { "FS", "DB" };

    protected static final String[] WRITE_PERMISSION =
    { "FS", "BLOCKED" };

    private static final String[] ON_UNLINK =
    { "RESTORE", "DELETE" };

    // These are fixed-size lists backed by the arrays and handed out by the static getters, so
    // calling add or remove on them throws.
    private static List linkControlList = Arrays.asList(LINK_CONTROL);

    // Built on the first checkLinkControl call and then shared by every instance, like the other
    // lazily created choice sets below.
    private static Set linkControlSet = null;

    protected static List readPermissionList = Arrays.asList(READ_PERMISSION);

    protected static Set readPermissionSet = null;

    protected static List writePermissionList = Arrays.asList(WRITE_PERMISSION);

    protected static Set writePermissionSet = null;

    private static List recoveryList = Arrays.asList(StorageObjectConstantsUDB.YES_NO);

    private static Set recoverySet = null;

    private static List onUnlinkList = Arrays.asList(ON_UNLINK);

    private static Set onUnlinkSet = null;

    private static Set dlColumnTypesSet = null;

    private String linkControl = LINK_CONTROL[0];

    private String readPermission = READ_PERMISSION[0];

    private String writePermission = WRITE_PERMISSION[0];

    private String recovery = "NO";

    private String onUnlink = ON_UNLINK[0];

    // LOB
    private static List loggingList = Arrays.asList(StorageObjectConstantsUDB.LOGGING);

    private static Set loggingSet = null;

    private static List compactList = Arrays.asList(StorageObjectConstantsUDB.YES_NO);

    private static Set compactSet = null;

    private static Set lobColumnTypesSet = null;

    private String logging = "NOT LOGGED";

    private String compact = "NO";

    private boolean containDefault = false;

    // Index 0, the empty string, is the initial defaultValue; setDefaultValue does not check its
    // argument against this array.
    private static String[] defaultValueChoices =
    {"", "constant", "USER", "CURRENT SQLID", "CAST FUNCTION" };

    private String defaultValue = defaultValueChoices[0];

    private String defaultConstant = "";

    private String generationExpression = "";

    // While this is false, getGenerationExpression returns the column's formula instead of the
    // local expression.
    private boolean generationExpressionChanged = false;

    // A plain local flag with no column fallback; its setter fires no change event.
    private boolean forBitData = false;

    public ColumnProxyUDB(Column column, StorageDesign design) {
        super(column, design);
    }

    public ColumnProxyUDB(Design design, String roleName, String className,
            StorageDesign storageDesign) {
        super(design, roleName, className, storageDesign);
    }

    /**
     * @return the nullsAllowed
     */
    public boolean getNullsAllowed() {
        // Reads straight from the wrapped column, which is cast to Column, and keeps no local
        // copy.
        return ((Column) getColumn()).getNullsAllowed();
    }

    public String getWithDefault() {
        return ((Column) getColumn()).getDefaultValue();
    }

    public boolean isPKElement() {
        return ((Column) getColumn()).isPKElement();
    }

    /**
     * @param datatype
     * @return true if the datatype is a datalink type
     */
    public boolean checkDLColumnTypes(Datatype datatype) {
        // A datatype that is not an MDDataType always gives false. The name match is exact and
        // case-sensitive, so "DATALINK" matches but "datalink" does not.
        if (datatype instanceof MDDataType) {
            if (dlColumnTypesSet == null) {
                dlColumnTypesSet = new HashSet();
                dlColumnTypesSet.addAll(Arrays.asList(DL_COLUMN_TYPES));
            }
            return dlColumnTypesSet.contains(datatype.getName());
        }
        return false;
    }

    /**
     * @return the link control choices
     */
    public static String[] getLinkControlChoices() {
        return LINK_CONTROL;
    }

    /**
     * @param linkControl
     * @return boolean t/f
     */
    protected boolean checkLinkControl(String linkControl) {
        if (linkControlSet == null) {
            linkControlSet = new HashSet();
            linkControlSet.addAll(Arrays.asList(getLinkControlChoices()));
        }
        // HashSet.contains(null) returns false, so a null value is rejected like any other unknown
        // string.
        return linkControlSet.contains(linkControl);
    }

    /**
     * @param linkControl
     */
    public void setLinkControl(String linkControl) {
        // For example, setLinkControl("FILE") stores the value and fires a change;
        // setLinkControl("YES") leaves the field at "NO" and fires nothing.
        if (checkLinkControl(linkControl)) {
            this.linkControl = linkControl;
            fireDataFieldChange();
        }
    }

    /**
     * @return the linkControl
     */
    public String getLinkControl() {
        return linkControl;
    }

    // Holds the same values as getLinkControlChoices, but as a List.
    public static List getListControlValues() {
        return linkControlList;
    }

    /**
     * @return the read permission choices
     */
    public static String[] getReadPermissionChoices() {
        return READ_PERMISSION;
    }

    /**
     * @param readPermission
     * @return boolean t/f
     */
    protected boolean checkReadPermission(String readPermission) {
        if (readPermissionSet == null) {
            readPermissionSet = new HashSet();
            readPermissionSet.addAll(Arrays.asList(getReadPermissionChoices()));
        }
        return readPermissionSet.contains(readPermission);
    }

    /**
     * @param readPermission
     */
    public void setReadPermission(String readPermission) {
        // Same pattern as setLinkControl: "DB" is accepted, while anything outside FS and DB is
        // ignored without an event.
        if (checkReadPermission(readPermission)) {
            this.readPermission = readPermission;
            fireDataFieldChange();
        }
    }

    /**
     * @return the readPermission
     */
    public String getReadPermission() {
        return readPermission;
    }

    public static List getReadPermissionValues() {
        return readPermissionList;
    }

    /**
     * @return the write permission choices
     */
    public static String[] getWritePermissionChoices() {
        return WRITE_PERMISSION;
    }

    /**
     * @param writePermission
     * @return boolean t/f
     */
    protected boolean checkWritePermission(String writePermission) {
        if (writePermissionSet == null) {
            writePermissionSet = new HashSet();
            writePermissionSet.addAll(Arrays.asList(getWritePermissionChoices()));
        }
        return writePermissionSet.contains(writePermission);
    }

    /**
     * @param writePermission
     */
    public void setWritePermission(String writePermission) {
        // Accepts only FS or BLOCKED; any other value leaves the field unchanged.
        if (checkWritePermission(writePermission)) {
            this.writePermission = writePermission;
            fireDataFieldChange();
        }
    }

    /**
     * @return the writePermission
     */
    public String getWritePermission() {
        return writePermission;
    }

    public static List getWritePermissionValues() {
        return writePermissionList;
    }

    /**
     * @return the recovery choices
     */
    public static String[] getRecoveryChoices() {
        // Returns the shared YES_NO array, the same one that getCompactChoices returns.
        return StorageObjectConstantsUDB.YES_NO;
    }

    /**
     * @param recovery
     * @return boolean t/f
     */
    protected boolean checkRecovery(String recovery) {
        if (recoverySet == null) {
            recoverySet = new HashSet();
            recoverySet.addAll(Arrays.asList(getRecoveryChoices()));
        }
        return recoverySet.contains(recovery);
    }

    /**
     * @param recovery
     */
    public void setRecovery(String recovery) {
        // Only a member of YES_NO is stored and announced.
        if (checkRecovery(recovery)) {
            this.recovery = recovery;
            fireDataFieldChange();
        }
    }

    /**
     * @return the recovery
     */
    public String getRecovery() {
        return recovery;
    }

    public static List getRecoveryValues() {
        return recoveryList;
    }

    /**
     * @return the on unlink choices
     */
    public static String[] getOnUnlinkChoices() {
        return ON_UNLINK;
    }

    /**
     * @param onUnlinkValue
     * @return boolean t/f
     */
    protected boolean checkOnUnlink(String onUnlinkValue) {
        if (onUnlinkSet == null) {
            onUnlinkSet = new HashSet();
            onUnlinkSet.addAll(Arrays.asList(getOnUnlinkChoices()));
        }
        return onUnlinkSet.contains(onUnlinkValue);
    }

    /**
     * @param onUnlink
     */
    public void setOnUnlink(String onUnlink) {
        // Accepts RESTORE or DELETE; any other value is dropped.
        if (checkOnUnlink(onUnlink)) {
            this.onUnlink = onUnlink;
            fireDataFieldChange();
        }
    }

    /**
     * @return the onUnlink
     */
    public String getOnUnlink() {
        return onUnlink;
    }

    public static List getOnUnlinkValues() {
        return onUnlinkList;
    }

    /**
     * @param datatype
     * @return boolean
     */
    public boolean checkLobColumnTypes(Datatype datatype) {
        // Uses the same rule as checkDLColumnTypes, applied to BLOB, CLOB and DBCLOB, with an
        // exact name match limited to MDDataType instances.
        if (datatype instanceof MDDataType) {
            if (lobColumnTypesSet == null) {
                lobColumnTypesSet = new HashSet();
                lobColumnTypesSet.addAll(Arrays.asList(LOB_COLUMN_TYPES));
            }
            return lobColumnTypesSet.contains(datatype.getName());
        }
        return false;
    }

    /**
     * @return the logging choices
     */
    public static String[] getloggingChoices() {
        return StorageObjectConstantsUDB.LOGGING;
    }

    /**
     * @param logging
     * @return boolean t/f
     */
    protected boolean checkLogging(String logging) {
        if (loggingSet == null) {
            loggingSet = new HashSet();
            loggingSet.addAll(Arrays.asList(getloggingChoices()));
        }
        return loggingSet.contains(logging);
    }

    /**
     * @param logging
     */
    public void setLogging(String logging) {
        // Stored only if the value appears in StorageObjectConstantsUDB.LOGGING.
        if (checkLogging(logging)) {
            this.logging = logging;
            fireDataFieldChange();
        }
    }

    /**
     * @return the logging
     */
    public String getLogging() {
        return logging;
    }

    public static List getLoggingValues() {
        return loggingList;
    }

    /**
     * @return the compact choices
     */
    public static String[] getCompactChoices() {
        return StorageObjectConstantsUDB.YES_NO;
    }

    /**
     * @param compact
     * @return boolean t/f
     */
    protected boolean checkCompact(String compact) {
        if (compactSet == null) {
            compactSet = new HashSet();
            compactSet.addAll(Arrays.asList(getCompactChoices()));
        }
        return compactSet.contains(compact);
    }

    /**
     * @param compact
     */
    public void setCompact(String compact) {
        // Checked against YES_NO through its own lazily built set, which is separate from
        // recoverySet.
        if (checkCompact(compact)) {
            this.compact = compact;
            fireDataFieldChange();
        }
    }

    /**
     * @return the compact
     */
    public String getCompact() {
        return compact;
    }

    public static List getCompactValues() {
        return compactList;
    }

    public String getGenerate() {
        // With no local change recorded, the column's boolean is mapped: true gives "ALWAYS" and
        // false gives "BY DEFAULT".
        if (!isGenerateAlwaysChanged()) {
            return ((Column) getColumn()).isAutoIncrementGenerateAlways() ? GENERATE[0]
                    : GENERATE[1];
        } else {
            return generate;
        }
    }

    public void setGenerate(String generate) {
        // Stores the value without validation or a change event, and getGenerate returns it only
        // after the inherited change flag is set.
        this.generate = generate;
    }

    public String getStartWith() {
        // Until the inherited flag is set, the column's start value is returned and the local
        // value "1" stays hidden.
        if (!isStartWithChanged()) {
            return ((Column) getColumn()).getAutoIncrementStartWith();
        } else {
            return startWith;
        }
    }

    public void setStartWith(String startWith) {
        this.startWith = startWith;
    }

    public int getIncrementBy() {
        // Without the inherited change flag, the column's increment wins over the local int.
        if (!isIncrementByChanged()) {
            return ((Column) getColumn()).getAutoIncrementIncrementBy();
        } else {
            return incrementBy;
        }
    }

    public void setIncrementBy(int incrementBy) {
        this.incrementBy = incrementBy;
    }

    public String getCache() {
        // Derived from the column: if caching is disabled the result is "NO"; if the cache is 20
        // the result is "20"; if the cache is null or 1 the result is "NO".
        if (!isCacheChanged()) {
            Column column = (Column) getColumn();
            if (column.isAutoIncrementDisableCache()) {
                return "NO";
            } else {
                Integer autoIncrementCache = column.getAutoIncrementCache();
                if (autoIncrementCache != null && autoIncrementCache.intValue() > 1) {
                    return autoIncrementCache.toString();
                } else {
                    return "NO";
                }
            }
        } else {
            return cache;
        }
    }

    public void setCache(String cache) {
        try {
            // Traced: "NO" or "no" skips the parse through short-circuit evaluation and stores
            // "NO"; "50" stores "50"; "1" or "-3" stores "NO"; "abc" or null makes parseInt throw
            // NumberFormatException, which is caught, leaving the field unchanged and firing no
            // event.
            if (!("NO".equalsIgnoreCase(cache)) && Integer.parseInt(cache) > 1) {
                this.cache = cache;
            } else {
                this.cache = "NO";
            }
            fireDataFieldChange();
        } catch (NumberFormatException ignore) {
        }
    }

    public static String[] getGenerateValues() {
        return GENERATE;
    }

    public boolean getUseIdentity() {
        // When not overridden, a computed column counts as identity only with a numeric type, or
        // the column's identity flag alone makes it true. For example, a computed DECIMAL column
        // gives true and a computed VARCHAR column that is not an identity column gives false.
        if (useIdentityChanged) {
            return useIdentity;
        } else {
            return (((Column) getColumn()).isComputed() && isNumericDataType())
                    || ((Column) getColumn()).isIdentityColumn();
        }
    }

    public void setUseIdentity(boolean useIdentity) {
        this.useIdentity = useIdentity;
        // The override flag is raised only when enabling identity on a non-computed column.
        // Passing false just stores the value, so getUseIdentity keeps deriving its answer unless
        // setUseIdentityChanged(true) is called.
        if (useIdentity) {
            if (!((Column) getColumn()).isComputed()) {
                useIdentityChanged = true;
            }
        }
    }

    public boolean isUseIdentityChanged() {
        return this.useIdentityChanged;
    }

    public void setUseIdentityChanged(boolean useIdentityChanged) {
        this.useIdentityChanged = useIdentityChanged;
    }

    @Override
    public void showPropertyDialog() {
        // A new dialog is created and shown only while isDialogVisible reports false for this
        // proxy.
        if (!isDialogVisible()) {
            ColumnPropertyDialogUDB dlg = new ColumnPropertyDialogUDB(getDesign().getAppView(),
                    getStorageDesign(), this);
            dlg.show();
        }
    }

    // Records whether a default clause applies; this is independent of defaultValue and
    // defaultConstant.
    public void setDefault(boolean containDefault) {
        this.containDefault = containDefault;
        fireDataFieldChange();
    }

    public boolean getDefault() {
        return containDefault;
    }

    public static String[] getDefaultValueChoices() {
        return defaultValueChoices;
    }

    // Any string is accepted, including one that is not among getDefaultValueChoices.
    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
        fireDataFieldChange();
    }

    public void setDefaultValueConstant(String defaultConstant) {
        this.defaultConstant = defaultConstant;
        fireDataFieldChange();
    }

    public String getDefaultValueConstant() {
        // defaultConstant starts as "", so the fallback to the column's default happens only after
        // it has been explicitly set to null and isLoaded() holds.
        if (defaultConstant == null && isLoaded()) {
            return ((Column) getColumn()).getDefaultValue();
        }
        return defaultConstant;
    }

    // Returns the raw field, with no fallback to the column.
    public String getDefaultValueConstantString() {
        return defaultConstant;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public String getGenerationExpression() {
        // Once the change flag is set, the local expression is returned even when it is empty.
        if (generationExpressionChanged) {
            return generationExpression;
        }
        return ((Column) getColumn()).getFormulaDesc();
    }

    public void setGenerationExpression(String generationExpression) {
        this.generationExpression = generationExpression;
        // The argument must be non-null, because length() is called on it, and so must the
        // column's formula. The override is flagged only when the new text is non-empty and the
        // column has no formula; otherwise the stored text is never returned unless
        // setGenerationExpressionChanged(true) is called.
        if (generationExpression.length() > 0
                && ((Column) getColumn()).getFormulaDesc().length() == 0) {
            generationExpressionChanged = true;
        }
    }

    public boolean isGenerationExpressionChanged() {
        return this.generationExpressionChanged;
    }

    public void setGenerationExpressionChanged(boolean generationExpressionChanged) {
        this.generationExpressionChanged = generationExpressionChanged;
    }

    public String getDataTypeName() {
        // When getUse() returns 0, the column's domain is looked up in the distinct-type set of
        // the storage design, which must be a StorageDesignUDB for the cast to succeed. If no
        // distinct type is found, control falls through to the plain datatype string.
        if (((Column) getColumn()).getUse() == 0) {
            Domain domain = (Domain) ((Column) getColumn()).getDomain();
            DistinctTypeUDB distinctType = ((StorageDesignUDB) this.getStorageDesign())
                    .getDistinctTypeSet().getDistinctType(domain);
            if (distinctType != null) {
                return distinctType.getName();
            }
        }
        // The column renders its datatype for the current RDBMS type, passed as a string.
        return ((Column) getColumn()).getDatatypeString(getRDBMSType().toString()).toString();
    }

    public boolean isNumericDataType() {
        // Matches by substring on the uppercased type name: "BIGINT" hits INT and "DECIMAL(10,2)"
        // hits DEC, so both give true, while "VARCHAR" hits nothing and gives false.
        String typeName = this.getDataType().toString().toUpperCase();
        return (typeName.indexOf("INT") > -1 || typeName.indexOf("DEC") > -1
                || typeName.indexOf("NUM") > -1 || typeName.indexOf("FLOAT") > -1
                || typeName.indexOf("REAL") > -1 || typeName.indexOf("DOUBLE") > -1);
    }

    /**
     * @return TableProxy
     */
    public TableProxy getTableProxy() {
        // The owning table's object ID is the key used to look up its proxy in the storage
        // design's table proxy set.
        Table container = (Table) ((Column) getColumn()).getContainer();
        return (TableProxy) this.getStorageDesign().getTableProxySet()
                .getProxy(container.getObjectID());
    }

    public boolean isForBitData() {
        return this.forBitData;
    }

    public void setForBitData(boolean forBitData) {
        // Stored without firing a change event, unlike the validated setters above.
        this.forBitData = forBitData;
    }
}
