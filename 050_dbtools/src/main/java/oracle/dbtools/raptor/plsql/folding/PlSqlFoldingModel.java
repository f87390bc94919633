package oracle.dbtools.raptor.plsql.folding;

import java.util.ArrayList;
import java.util.List;

import oracle.dbtools.parser.LexerToken;
import oracle.dbtools.parser.plsql.LazyNode;
import oracle.dbtools.raptor.plsql.BackgroundParser;
import oracle.javatools.editor.BasicDocument;
import oracle.javatools.editor.folding.CodeFoldingModel;

/**
 * The foldable regions of PL/SQL and SQL text: its statements and blocks, as the document's
 * background parser last found them (offsets of the text).
 */
public class PlSqlFoldingModel implements CodeFoldingModel {
    private final BasicDocument m_document;
    private final BackgroundParser m_parser;
    private int m_pendingShift;

    public PlSqlFoldingModel(BasicDocument document, BackgroundParser parser) {
        m_document = document;
        m_parser = parser;
    }

    public BasicDocument getDocument() {
        return m_document;
    }

    /** The text changed at offset by length characters (negative when removed) since the last parse. */
    public void reload(int offset, int length) {
        m_pendingShift += length;
    }

    /** The regions (start and end offsets) of the statements and blocks of the last parse. */
    public List<int[]> getRegions() {
        List<int[]> regions = new ArrayList<int[]>();
        LazyNode root = m_parser.output;
        List<LexerToken> src = m_parser.src;
        if (root == null || src == null) {
            return regions;
        }
        for (LazyNode n : root.shallowChildren()) {
            if (n.from < src.size() && n.to > n.from && n.to - 1 < src.size()) {
                regions.add(new int[] { src.get(n.from).begin, src.get(n.to - 1).end });
            }
        }
        return regions;
    }
}
