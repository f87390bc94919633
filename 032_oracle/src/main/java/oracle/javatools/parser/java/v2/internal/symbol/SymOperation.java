package oracle.javatools.parser.java.v2.internal.symbol;

import oracle.javatools.parser.java.v2.internal.util.FormatRegion;

/**
 * @see SymTransaction
 */
public final class SymOperation extends Sym {
    /**
     * Filter passed along when children are linked, unlinked or replaced.
     */
    public byte opFilter;

    /**
     * Type of this operation
     */
    public int opKind;

    /**
     * Symbol affected by this operation, depending on opKind.
     */
    public Sym opTarget;

    /**
     * Specific symbol which was created or deleted
     */
    public Sym opNewSym;

    /**
     * Parent which was affected.
     */
    public TreeSym opParent;

    /**
     * Index of the target relative to {@link #opParent}
     */
    public int opTargetIndex;

    /**
     * Text restored when a set-text operation is undone.
     */
    public String opText;

    /**
     * The parent is always the transaction, which getOwningTransactionSym relies on when it casts.
     */
    public SymOperation(SymTransaction symTransaction, int opKind) {
        symKind = 101;
        symParent = symTransaction;
        symFile = symTransaction.symFile;
        this.opKind = opKind;
    }

    /**
     * Each case reverses its kind from state saved on this operation. Kind 1 unlinks the child at
     * opTargetIndex, kinds 2 and 3 put opTarget back at that index, and kinds 4 and 8 restore this
     * operation's own symAccess and symFlags. Kinds 6 and 7 have nothing to reverse here.
     */
    protected void undoSelf() {
        switch (opKind) {
            case 1:
                opParent.unlinkChild(opTargetIndex, opFilter);
                break;
            case 3:
                opParent.linkChild(opTargetIndex, opTarget, opFilter);
                opTarget.unsaveText();
                break;
            case 2:
                opParent.replaceChild(opTargetIndex, opTarget, opFilter);
                opTarget.unsaveText();
                break;
            case 4:
                opTarget.setAccess(symAccess);
                break;
            case 5:
                opTarget.setText(opText);
                break;
            case 6:
                break;
            case 8:
                opTarget.symFlags = symFlags;
                break;
            case 7:
                break;
            default:
                panic("Unknown opKind: " + opKind);
                break;
        }
    }

    public SymTransaction getOwningTransactionSym() {
        return (SymTransaction) symParent;
    }

    @Override
    public void buildSelf() {
        SymTransaction tranny = getOwningTransactionSym();
        tranny.notifyOperation(this);
    }

    public FormatRegion getFormatRegion() {
        return (FormatRegion) getInternalBinding(3);
    }

    public void setFormatRegion(FormatRegion region) {
        setInternalBinding(region);
    }
}
