package oracle.dbtools.migration.parser.plugin;

/**
 * The fingerprint of a statement, as a translator makes it: the form under which the statement's
 * translation is kept and looked up again (the SQL translation framework's templates).
 */
public class Fingerprint {
    private final String m_fingerprint;

    public Fingerprint(String fingerprint) {
        m_fingerprint = fingerprint;
    }

    public String getFingerprint() {
        return m_fingerprint;
    }
}
