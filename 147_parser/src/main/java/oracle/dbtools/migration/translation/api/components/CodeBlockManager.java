package oracle.dbtools.migration.translation.api.components;

/** The code blocks of a translation: the top block holds the blocks a translator records. */
public class CodeBlockManager {
    private final Block m_top = new Block("TOPBLOCK"); //$NON-NLS-1$

    public Block getTopBlock() {
        return m_top;
    }
}
