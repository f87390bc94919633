package oracle.dbtools.migration.translation.api;

import java.util.List;

import oracle.dbtools.migration.translation.api.objects.TranslationDBObject;

/**
 * What a translation gave: the translated object, the extra objects it needs (emulation packages,
 * sequences, ...) and what it learnt of the object (its parameters).
 */
public class TranslationResult {
    private final TranslationDBObject m_target;
    private final List<TranslationDBObject> m_extraObjects;
    private final ITranslationMetaData m_metaData;

    public TranslationResult(TranslationDBObject target, List<TranslationDBObject> extraObjects, ITranslationMetaData metaData) {
        m_target = target;
        m_extraObjects = extraObjects;
        m_metaData = metaData;
    }

    public TranslationDBObject getTargetObject() {
        return m_target;
    }

    public List<TranslationDBObject> getExtraObjects() {
        return m_extraObjects;
    }

    public ITranslationMetaData getTranslationMetaData() {
        return m_metaData;
    }

    /** The translated object's text (null when there is none). */
    public String getTargetString() {
        return m_target == null ? null : m_target.getDdl();
    }

    /** The DDL of the extra objects, then of the translated object, each ending its own line. */
    public String getFullDdlScript() {
        StringBuilder b = new StringBuilder();
        if (m_extraObjects != null) {
            for (TranslationDBObject o : m_extraObjects) {
                b.append(o.getDdl()).append('\n');
            }
        }
        if (m_target != null && m_target.getDdl() != null) {
            b.append(m_target.getDdl());
        }
        return b.toString();
    }
}
