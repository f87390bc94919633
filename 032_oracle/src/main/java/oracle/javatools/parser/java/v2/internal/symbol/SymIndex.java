package oracle.javatools.parser.java.v2.internal.symbol;

import java.util.EnumSet;
import java.util.List;

import oracle.javatools.buffer.TextBuffer;
import oracle.javatools.parser.java.v2.model.SourceFile;
import oracle.javatools.parser.java.v2.scanner.TokenArray;

/**
 * Symbol which owns the index that maps each token of the file to the most
 * specific {@link Sym} covering it.  Tokens not claimed by any sym map to the
 * index itself.
 */
public final class SymIndex extends TreeSym {
    /**
     * Blank-line and comment syms are kept only when the mask asks for them; otherwise their
     * parent stands in. A cluster is never returned as is, but replaced by its deepest child
     * covering the offset.
     */
    private Sym filterCommentsAndBlanks(Sym sym_, int offset, EnumSet<SourceFile.ElementAtMask> mask) {
        // Blank lines
        if (sym_.symKind == 96) {
            if (mask.contains(SourceFile.ElementAtMask.BLANKLINES)) return sym_;
            return sym_.symParent;
        }
        // Comments
        if (sym_.symKind == 95) {
            if (mask.contains(SourceFile.ElementAtMask.COMMENTS)) return sym_;
            return sym_.symParent;
        }

        // A cluster was chosen, so descend to find the sym that is under
        // this offset
        if (sym_.symKind == 89) {
            return getChildSymAt(sym_, offset);
        }

        return sym_;
    }

    /**
     * Each tree child is the sym for the token at the same index, so a token index doubles as a
     * list index.
     */
    private Sym getSymAtImpl(int offset, EnumSet<SourceFile.ElementAtMask> mask) {
        // Get the index of the child by token and sort it out
        TokenArray tokens = symFile.getTokenArray();
        int tindex = tokens.findTokenIndexAtOffset(offset);
        List<Sym> nodes = getTreeChildren(null);
        // A negative result marks a gap and holds the insertion point as -(point + 1); for example
        // -3 means the gap before token 2.
        if (tindex < 0 || tindex >= nodes.size()) {
            // Not pointing to any valid token, so work from the insertion point
            tindex = -(tindex + 1);
            // At point 0 there is no token before the gap, so symA below could not be read.
            if (tindex == 0 || tindex >= nodes.size()) return symFile;
            Sym enclosingSym = getEnclosingSym(nodes.get(tindex), offset);
            if (enclosingSym == null) return symFile;
            Sym symEdge = getChildSymAt(enclosingSym, offset);
            if (!(symEdge instanceof TreeSym)) return symEdge;

            // symA and symB are the syms on either side of the insertion point.
            // Their common enclosing sym is used to find the nearest children
            // before and after the offset.
            Sym symA = nodes.get(tindex - 1);
            Sym symB = nodes.get(tindex);
            enclosingSym = getEnclosingSym(symA, symB);
            if (enclosingSym == null) return symFile;

            // Comments and blank lines are skipped here unless the mask includes them.
            symA = getChildSymBefore(enclosingSym, offset, mask);
            symB = getChildSymAfter(enclosingSym, offset, mask);

            // Choose between symA and symB based on the requested rules
            if (mask.contains(SourceFile.ElementAtMask.SAME_LINE)) {
                // Prefer the sym on the same line as the offset
                boolean onStart = isOnBeginOrEndOfLine(offset, false);
                // onEnd means only whitespace lies between the offset and a line break or the
                // buffer end, so the offset goes with the preceding sym; onStart is the mirror
                // case. Both or neither fall through.
                boolean onEnd = isOnBeginOrEndOfLine(offset, true);
                if (onEnd && !onStart) return symA;
                if (onStart && !onEnd) return symB;
            }
            if (mask.contains(SourceFile.ElementAtMask.STRUCTURAL)) {
                // Any ordinary sym outranks a cluster, a comment or blank lines; equal levels fall
                // through.
                int levelA = getStructuralLevel(symA);
                int levelB = getStructuralLevel(symB);
                if (levelA > levelB) return symA; // Higher level wins
                if (levelB > levelA) return symB;
            }
            if (mask.contains(SourceFile.ElementAtMask.NEAREST)) {
                // Choose the sym closer to the offset
                int prevDistance = offset - symA.getEndOffset() + 1;
                int nextDistance = symB.getStartOffset() - (offset);
                if (prevDistance < nextDistance) return symA;
                if (nextDistance < prevDistance) return symB;
            }
            if (mask.contains(SourceFile.ElementAtMask.BEFORE)) return symA;
            if (mask.contains(SourceFile.ElementAtMask.AFTER)) return symB;
            // Out of options, return the deepest sym enclosing the offset
            return symEdge;
        }

        Sym enclosingSym = nodes.get(tindex);

        // On the last token, BEFORE and NEAREST choose the preceding one
        if (nodes.size() > 1 && tindex == nodes.size() - 1) {
            if (mask.contains(SourceFile.ElementAtMask.BEFORE) || mask.contains(SourceFile.ElementAtMask.NEAREST)) return nodes.get(tindex - 1);
            return enclosingSym;
        }

        // The loop below returns symTest only when enclosingSym is a strict ancestor of it, not
        // when they are the same sym.
        if (mask.contains(SourceFile.ElementAtMask.BEFORE) && offset > 0) {
            // If the sym at offset-1 is a descendant of enclosingSym, prefer it.
            // This matters when you are at the edge of a parent and want a child.
            int idx = tokens.findTokenIndexAtOffset(offset - 1);
            if (idx >= 0 && idx < nodes.size()) {
                Sym symTest = nodes.get(idx);
                Sym symTestParent = symTest.getParentSym();
                while (symTestParent != null) {
                    if (symTestParent == enclosingSym) return symTest;
                    symTestParent = symTestParent.getParentSym();
                }
            }
        }

        return enclosingSym;
    }

    /**
     * Finds and returns the most specific Sym in this source file that
     * contains the given source position. If no Sym is found, returns the
     * root node of this file.
     *
     * @param offset A source position; negative offsets yield {@code null}.
     */
    public Sym getSymAt(int offset) {
        return getSymAt(offset, null);
    }

    /**
     * A null mask means DEFAULT alone. NONE yields null before the offset is checked, and a
     * negative offset yields null rather than the file.
     */
    public Sym getSymAt(int offset, EnumSet<SourceFile.ElementAtMask> incomingMask) {
        EnumSet<SourceFile.ElementAtMask> mask;
        if (incomingMask == null) {
            mask = EnumSet.of(SourceFile.ElementAtMask.DEFAULT);
        } else {
            // Make a copy of the incoming mask, we need to add some other flags
            // which should not be permanent
            mask = EnumSet.copyOf(incomingMask);
        }
        if (mask.contains(SourceFile.ElementAtMask.NONE)) return null;
        if (offset < 0) return null;

        if (!mask.contains(SourceFile.ElementAtMask.ALL) && !mask.contains(SourceFile.ElementAtMask.DEFAULT)) {
            // Fall back to the default search when neither ALL nor DEFAULT is requested
            mask.add(SourceFile.ElementAtMask.DEFAULT);
        }
        if (mask.contains(SourceFile.ElementAtMask.ALL)) {
            // ALL includes blank lines and comments
            mask.add(SourceFile.ElementAtMask.BLANKLINES);
            mask.add(SourceFile.ElementAtMask.COMMENTS);
        }

        Sym symCheck = getSymAtImpl(offset, mask);
        // Walk up past syms flagged as detached from the index
        while (symCheck != null && symCheck.testSymFlag((byte) 2)) {
            symCheck = symCheck.symParent;
        }
        if (symCheck == null) return symFile;

        symCheck = filterCommentsAndBlanks(symCheck, offset, mask);
        // Revalidate parent, the filter can also leave the "currently selected" node screwy
        while (symCheck != null && symCheck.testSymFlag((byte) 2)) {
            symCheck = symCheck.symParent;
        }

        if (symCheck == null) return symFile;
        return symCheck;
    }

    /*-----------------------------------------------------------------------------
   |  Internal
   +----------------------------------------------------------------------------*/
    private int getStructuralLevel(Sym sym_) {
        // This ranking is used only by the STRUCTURAL rule in getSymAtImpl.
        switch (sym_.symKind) {
            case 96:
                return 1; // blank lines
            case 95:
                return 2; // comments
            case 89:
                return 3; // cluster
            default:
                return 4; // any specific sym beats the above
        }
    }

    /**
     * Scans whitespace backwards from offset, or forwards when lookForEndOfLine is set. Answers
     * true on a line break or on running off either end of the buffer. Any other character, or a
     * null buffer, gives false. An offset equal to the buffer length counts as a line end.
     */
    private boolean isOnBeginOrEndOfLine(int offset, boolean lookForEndOfLine) {
        TextBuffer buffer = symFile.getTextBuffer();
        if (buffer != null) {
            while (offset >= 0 && offset < buffer.getLength()) {
                char ch = buffer.getChar(offset);
                if (ch == '\n' || ch == '\r') return true;
                if (!Character.isWhitespace(ch)) break;
                if (lookForEndOfLine) offset++;
                else offset--;
            }
            if (offset >= buffer.getLength() || offset < 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Ranges are half open: a sym covers offset when start <= offset < end. Returns null if no
     * ancestor covers it.
     */
    private Sym getEnclosingSym(Sym symA, int offset) {
        // Walk up until the sym encloses the offset
        while (symA != null && (symA.getStartOffset() > offset || offset >= symA.getEndOffset())) {
            symA = symA.symParent;
        }
        return symA;
    }

    /**
     * Containment here is inclusive at both ends. Returns null when no ancestor of symA spans
     * both.
     */
    private Sym getEnclosingSym(Sym symA, Sym symB) {
        // One of the two may already enclose the other
        if (symA.getStartOffset() <= symB.getStartOffset() &&
                symA.getEndOffset() >= symB.getEndOffset()) return symA;

        if (symB.getStartOffset() <= symA.getStartOffset() &&
                symB.getEndOffset() >= symA.getEndOffset()) return symB;

        // Otherwise walk up from symA's parent until a sym spans both
        Sym symCheck = symA.symParent;
        while (symCheck != null &&
                (symCheck.getStartOffset() > symA.getStartOffset() ||
                        symCheck.getStartOffset() > symB.getStartOffset() ||
                        symCheck.getEndOffset() < symA.getEndOffset() ||
                        symCheck.getEndOffset() < symB.getEndOffset())) {
            symCheck = symCheck.symParent;
        }
        return symCheck;
    }

    /**
     * Children are scanned in order, and the first that starts after the offset stops the search.
     * An offset in a gap between children therefore yields sym_ itself.
     */
    private Sym getChildSymAt(Sym sym_, int offset) {
        if (sym_ instanceof TreeSym) {
            List<Sym> children_ = ((TreeSym) sym_).getTreeChildren(null);
            int count_ = children_.size();
            for (int i_ = 0; i_ < count_; i_++) {
                Sym child_ = children_.get(i_);
                int startOffset_ = child_.getStartOffset();
                if (offset < startOffset_) return sym_;
                int endOffset_ = child_.getEndOffset();
                if (offset < endOffset_) return getChildSymAt(child_, offset);
            }
        }
        return sym_;
    }

    /**
     * A child ending exactly at the offset still counts as before it. Children with a negative end
     * offset are skipped.
     */
    private Sym getChildSymBefore(Sym sym_, int offset, EnumSet<SourceFile.ElementAtMask> mask) {
        if (sym_ instanceof TreeSym) {
            List<Sym> children_ = ((TreeSym) sym_).getTreeChildren(null);
            int count_ = children_.size();
            for (int i_ = count_ - 1; i_ >= 0; i_--) {
                Sym child_ = children_.get(i_);
                if (!mask.contains(SourceFile.ElementAtMask.BLANKLINES) && child_.symKind == 96) continue;
                if (!mask.contains(SourceFile.ElementAtMask.COMMENTS) && child_.symKind == 95) continue;

                int endOffset_ = child_.getEndOffset();
                if (endOffset_ < 0 || endOffset_ > offset) continue;
                Sym grandChild_ = getChildSymBefore(child_, offset, mask);
                // Prefer the deeper sym when it ends where the child ends
                if (grandChild_.getEndOffset() == endOffset_) {
                    return grandChild_;
                }
                return child_;
            }
        }
        return sym_;
    }

    /**
     * Only children starting strictly after the offset count, so a child starting at the offset is
     * skipped. Negative start offsets are skipped too.
     */
    private Sym getChildSymAfter(Sym sym_, int offset, EnumSet<SourceFile.ElementAtMask> mask) {
        if (sym_ instanceof TreeSym) {
            List<Sym> children_ = ((TreeSym) sym_).getTreeChildren(null);
            int count_ = children_.size();
            for (int i_ = 0; i_ < count_; i_++) {
                Sym child_ = children_.get(i_);
                if (!mask.contains(SourceFile.ElementAtMask.BLANKLINES) && child_.symKind == 96) continue;
                if (!mask.contains(SourceFile.ElementAtMask.COMMENTS) && child_.symKind == 95) continue;
                int startOffset_ = child_.getStartOffset();
                if (startOffset_ < 0 || startOffset_ <= offset) continue;
                Sym grandChild_ = getChildSymAfter(child_, offset, mask);
                // Prefer the deeper sym when it starts where the child starts
                if (grandChild_.getStartOffset() == startOffset_) {
                    return grandChild_;
                }
                return child_;
            }
        }
        return sym_;
    }

    /*-----------------------------------------------------------------------------
   |  Construction
   +----------------------------------------------------------------------------*/

    /**
     * Create an index for a file which has previously been parsed.
     */
    SymIndex(FileSym fileSym) {
        symKind = 100;
        symFile = fileSym;
        buildSelf();
        // buildSelf must yield at least one child under this mask, otherwise construction panics.
        if (getChildCount(458752) == 0) panic("Empty index");
    }

    @Override
    public void buildSelf() {
        // The file's monitor is held while the token array is read and the index is filled.
        synchronized (symFile) {
            TokenArray tokens = symFile.getTokenArray();
            if (tokens == null) panic("No token array");
            int count = tokens.tokenCount;
            Sym[] index = new Sym[count];
            // The returned count marks the first entry indexSelf left unfilled. The rest point at
            // this index, so no entry is null and the array length always equals the token count,
            // which the bounds checks in getSymAtImpl depend on.
            int childCount = symFile.indexSelf(index, 0, tokens);
            while (childCount < count) index[childCount++] = this;
            treeChildren = index;
        }
    }
}
