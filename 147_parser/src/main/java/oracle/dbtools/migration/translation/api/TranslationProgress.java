package oracle.dbtools.migration.translation.api;

/**
 * The progress a translator reports: how many of the objects of its session it has translated.
 */
public class TranslationProgress {
    private final int m_done;
    private final int m_total;

    public TranslationProgress(int done, int total) {
        m_done = done;
        m_total = total;
    }


    public int getTotal() {
        return m_total;
    }
}
