package oracle.dbtools.migration.convert;

/**
 * The state a conversion's workers share: whether the conversion was asked to stop.
 */
public class ConvertContext {
    private volatile boolean m_cancel;

    /** Asks the workers to stop. */
    public void signalCancel() {
        m_cancel = true;
    }

    public boolean shouldCancel() {
        return m_cancel;
    }
}
