package oracle.javatools.parser.java.v2.internal.symbol;

import oracle.javatools.buffer.LineMap;
import oracle.javatools.parser.java.v2.internal.format.FormatDriver;
import oracle.javatools.parser.java.v2.model.SourceLexicalBlankline;
import oracle.javatools.parser.java.v2.scanner.TokenArray;

/**
 * A lexical element for a single blank line. Consecutive blank lines share the
 * start position of the token that follows them; each one finds its own line
 * by counting the blank line siblings with the same start that follow it.
 */
public final class BlanklineSym extends WhitespaceSym implements SourceLexicalBlankline {
    
    /**
     * -1 means the count has not been computed yet. Because this is a byte, counts above 127 wrap
     * to negative, and getLineNumber then returns -1.
     */
    public byte blanklineFollowing = -1;
    
    public BlanklineSym() {
        tokenValue = 5;
        tokenText = "\n";
    }
    
    private byte getFollowingCount() {
        if (blanklineFollowing == -1) {
            blanklineFollowing = 0;
            Sym parent = symParent;
            if (parent instanceof TreeSym) {
                int sym_start = symStart;
                TreeSym tree_parent = (TreeSym) parent;
                int index = tree_parent.indexOf(this);
                for(;;) {
                    // Counting stops at the first later kind-96 sibling whose start differs from
                    // this one, or when no such sibling is left.
                    index = tree_parent.indexOf((byte) 96, index + 1);
                    if (index != -1) {
                        Sym successor = (Sym) tree_parent.getNthChild(index);
                        if (successor != null && successor.symStart == sym_start) {
                            blanklineFollowing++;
                            continue;
                        }
                    }
                    break;
                }
            }
        }
        return blanklineFollowing;
    }
    
    @Override
    public final int getLineNumber() {
        LineMap map = symFile.getLineMap();
        if (map != null)
            return getLineNumber(map);
        else
            return -1;
    }
    
    private int getLineNumber(LineMap map) {
        int offset = super.getStartOffset();
        if (offset < 0) {
            return -1;
        }
        // A zero offset would leave no earlier line for this blank line to occupy.
        if (offset == 0) {
            panic("The Sym after a blank line has a zero start offset?");
        }
        int count = (int) getFollowingCount();
        if (count >= 0) {
            int lineNumber = map.getLineFromOffset(offset);
            // Example: if the following token is on line 10 and two more blank lines follow this
            // one, then 10 - 1 - 2 = 7.
            return lineNumber - 1 - count; // adjust back to this token's line
        }
        return -1;
    }
    
    @Override
    public int getStartOffset() {
        // ensure this is at the start of a line!
        LineMap map = symFile.getLineMap();
        if (map != null) {
            int lineNum = getLineNumber(map);
            if (lineNum != -1)
                return map.getLineStartOffset(lineNum);
        }
        return super.getStartOffset();
    }
    
    @Override
    public int getEndOffset() {
        // ensure this is at the end of a line!
        LineMap map = symFile.getLineMap();
        if (map != null) {
            int lineNum = getLineNumber(map);
            if (lineNum != -1)
                return map.getLineEndOffset(lineNum);
        }
        return super.getEndOffset();
    }
    
    @Override
    public void setText(String text) {
        // The text is always the single newline set in the constructor.
        unsupported("May not change text of a blank line.");
    }
    
    @Override
    protected int indexSelf(Sym[] index, int i, TokenArray tokens) {
        // blank lines don't consume any tokens
        return i;
    }
    
    @Override
    protected Sym cloneSelfImpl(FileSym file) {
        // The clone is a fresh node, so its following count is recomputed in its new tree.
        return SymFactory.createNode(file, symKind);
    }
    
    @Override
    protected void printSelf(FormatDriver driver) {
        driver.print(this);
    }
    
}
