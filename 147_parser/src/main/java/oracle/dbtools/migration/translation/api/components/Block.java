package oracle.dbtools.migration.translation.api.components;

import java.util.ArrayList;

/**
 * A block of code of a translation (a statement, a BEGIN block, ...): its kind and the blocks in
 * it, as a translator records them while it translates.
 */
public class Block {
    private final String m_blockType;
    private final ArrayList<Block> m_children = new ArrayList<Block>();

    public Block(String blockType) {
        m_blockType = blockType;
    }

    public String getBlockType() {
        return m_blockType;
    }

    public ArrayList<Block> getChildren() {
        return m_children;
    }
}
