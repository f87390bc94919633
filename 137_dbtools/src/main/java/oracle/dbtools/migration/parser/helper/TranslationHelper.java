package oracle.dbtools.migration.parser.helper;

import oracle.dbtools.migration.translation.api.ITranslationContext;
import oracle.dbtools.migration.translation.api.ITranslationLogging;
import oracle.dbtools.migration.translation.api.ITranslationManager;
import oracle.dbtools.migration.translation.api.TranslationSession;
import oracle.dbtools.migration.translation.api.objects.TranslationDBObject;

/**
 * What a translator works with while it translates one object: the object, the translation
 * context (the model's names and types), the logging of what it finds, the manager of the
 * conversion and the session.
 */
public class TranslationHelper {
    private final TranslationDBObject m_source;
    private ITranslationContext m_context;
    private final ITranslationLogging m_logging;
    private final ITranslationManager m_manager;
    private final TranslationSession m_session;

    public TranslationHelper(TranslationDBObject source, ITranslationContext context, ITranslationLogging logging,
            ITranslationManager manager, TranslationSession session) {
        m_source = source;
        m_context = context;
        m_logging = logging;
        m_manager = manager;
        m_session = session;
    }

    private final oracle.dbtools.migration.translation.api.components.CodeBlockManager m_codeBlocks =
            new oracle.dbtools.migration.translation.api.components.CodeBlockManager();

    /** The code blocks of the translation (source and target lines of each), as the translator records them. */
    public oracle.dbtools.migration.translation.api.components.CodeBlockManager getCodeBlockManager() {
        return m_codeBlocks;
    }

    public ITranslationContext getTranslationContext() {
        return m_context;
    }

    public void setTranslationContext(ITranslationContext context) {
        m_context = context;
    }
}
