package oracle.dbtools.migration.capture;

/**
 * One table of an enterprise capture: the query read from the source and the insert into its
 * stage table. <code>perDatabase</code> runs it once for each captured database, <code>translate</code>
 * sends the source's text column through the inline translator, <code>out</code> names the
 * generated key columns the insert hands back (comma separated).
 */
public class EMDataMover {
    private final EMSQL m_sourceQuery;
    private final EMSQL m_stageInsert;
    private final boolean m_perDatabase;
    private final boolean m_translate;
    private final String[] m_out;

    public EMDataMover(EMSQL sourceQuery, EMSQL stageInsert, boolean perDatabase, boolean translate, String out) {
        m_sourceQuery = sourceQuery;
        m_stageInsert = stageInsert;
        m_perDatabase = perDatabase;
        m_translate = translate;
        m_out = out == null || out.trim().isEmpty() ? new String[0] : out.trim().split("\\s*,\\s*");
    }

    public EMSQL getSourceQuery() {
        return m_sourceQuery;
    }

    public EMSQL getStageInsert() {
        return m_stageInsert;
    }

    public boolean isPerDatabaseRequired() {
        return m_perDatabase;
    }

    public boolean isTranslationRequired() {
        return m_translate;
    }

    public boolean hasOUT() {
        return m_out.length > 0;
    }

    public String[] getOUT() {
        return m_out;
    }
}
