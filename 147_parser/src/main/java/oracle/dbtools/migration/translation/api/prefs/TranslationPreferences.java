package oracle.dbtools.migration.translation.api.prefs;

/**
 * The settings a translation runs with: the date format mask, how a query's result is assigned
 * to variables (a SELECT INTO, a SELECT INTO whose exceptions are handled, or a cursor loop),
 * whether the whole emulation package is generated, whether quoted identifiers are on in the
 * source (SQL Server, Sybase), whether the target takes identifiers of up to 128 bytes, whether
 * compound triggers are used, and the 12c target's features (32K strings, FETCH FIRST, identity
 * columns, implicit result sets, native joins). Without settings every option is off.
 */
public class TranslationPreferences {
    public static final String SELECTINTOASSIGNMENT = "SELECT INTO assignment"; //$NON-NLS-1$
    public static final String SELECTINTOEXCEPTIONASSIGNMENT = "SELECT INTO exception assignment"; //$NON-NLS-1$
    public static final String CURSORLOOPASSIGNMENT = "Cursor loop assignment"; //$NON-NLS-1$
    public static final String SELECTINTOASSIGNMENT_LABEL = "SELECT INTO"; //$NON-NLS-1$
    public static final String SELECTINTOEXCEPTIONASSIGNMENT_LABEL = "SELECT INTO, exceptions handled"; //$NON-NLS-1$
    public static final String CURSORLOOPASSIGNMENT_LABEL = "Cursor loop"; //$NON-NLS-1$

    private static final String[] VALUES = { SELECTINTOASSIGNMENT, SELECTINTOEXCEPTIONASSIGNMENT, CURSORLOOPASSIGNMENT };
    private static final String[] LABELS = { SELECTINTOASSIGNMENT_LABEL, SELECTINTOEXCEPTIONASSIGNMENT_LABEL,
        CURSORLOOPASSIGNMENT_LABEL };

    private String m_formatMask;
    private String m_queryAssignment = SELECTINTOASSIGNMENT;
    private boolean m_generateEntireEmulationPkg;
    private boolean m_quotedIdentifierOnSQLServer;
    private boolean m_quotedIdentifierOnSybase;
    private boolean m_oracle128ByteIdentifier;
    private boolean m_useCompoundTrigger;
    private boolean m_target12c;
    private boolean m_32kChars;
    private boolean m_fetchFirst;
    private boolean m_identityCols;
    private boolean m_implicitResultSets;
    private boolean m_nativeJoins;

    /** The label of a query assignment value; the first label for a value not known. */
    public static String getSelectLabelFromValue(String value) {
        for (int i = 0; i < VALUES.length; i++) {
            if (VALUES[i].equals(value)) {
                return LABELS[i];
            }
        }
        return LABELS[0];
    }

    /** The query assignment value of a label; the first value for a label not known. */
    public static String getSelectValueFromLabel(String label) {
        for (int i = 0; i < LABELS.length; i++) {
            if (LABELS[i].equals(label)) {
                return VALUES[i];
            }
        }
        return VALUES[0];
    }


    public void setFormatMask(String mask) {
        m_formatMask = mask;
    }

    public String getQueryAssignmentPreference() {
        return m_queryAssignment;
    }

    public void setQueryAssignmentPreference(String value) {
        m_queryAssignment = value == null ? SELECTINTOASSIGNMENT : value;
    }

    public boolean getGenerateEntireEmulationPkg() {
        return m_generateEntireEmulationPkg;
    }

    public void setGenerateEntireEmulationPkg(boolean b) {
        m_generateEntireEmulationPkg = b;
    }

    public boolean isQuotedIdentifierOnSQLServer() {
        return m_quotedIdentifierOnSQLServer;
    }

    public void setIsQuotedIdentifierOnSQLServer(boolean b) {
        m_quotedIdentifierOnSQLServer = b;
    }

    public boolean isQuotedIdentifierOnSybase() {
        return m_quotedIdentifierOnSybase;
    }

    public void setIsQuotedIdentifierOnSybase(boolean b) {
        m_quotedIdentifierOnSybase = b;
    }

    public boolean isOracle128ByteIdentifier() {
        return m_oracle128ByteIdentifier;
    }

    public void setIsOracle128ByteIdentifier(boolean b) {
        m_oracle128ByteIdentifier = b;
    }

    public boolean getUseCompoundTrigger() {
        return m_useCompoundTrigger;
    }

    public void setUseCompoundTrigger(boolean b) {
        m_useCompoundTrigger = b;
    }


    public void setTarget12c(boolean b) {
        m_target12c = b;
    }

    /** A 12c target: sets the target and every 12c feature on or off together. */
    public void setIs12c(boolean b) {
        setAll12c(b);
    }

    public void setAll12c(boolean b) {
        m_target12c = b;
        m_32kChars = b;
        m_fetchFirst = b;
        m_identityCols = b;
        m_implicitResultSets = b;
        m_nativeJoins = b;
    }


    public void set32Chars(boolean b) {
        m_32kChars = b;
    }

    public boolean getFetchFirst() {
        return m_fetchFirst;
    }

    public void setFetchFirst(boolean b) {
        m_fetchFirst = b;
    }

    public boolean getIdentityCols() {
        return m_identityCols;
    }

    public void setIdentityCols(boolean b) {
        m_identityCols = b;
    }

    public boolean getImplicitResultSets() {
        return m_implicitResultSets;
    }

    public void setImplicitResultSets(boolean b) {
        m_implicitResultSets = b;
    }

    public boolean getNativeJoins() {
        return m_nativeJoins;
    }

    public void setNativeJoins(boolean b) {
        m_nativeJoins = b;
    }
}
