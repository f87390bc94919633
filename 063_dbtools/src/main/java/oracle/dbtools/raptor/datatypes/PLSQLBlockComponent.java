package oracle.dbtools.raptor.datatypes;

/**
 * The parts of a PL/SQL block a {@link PLSQLBoundBlockBuilder} puts together, in block order.
 */
public enum PLSQLBlockComponent {
    /** The heading of a local subprogram ("PROCEDURE DOIT IS"); without one the block is anonymous. */
    Prototype,
    /** A declaration of the declare section. */
    Declarations,
    /** A statement run before the call. */
    PreCallBlocks,
    /** The variable a function's result is assigned to. */
    ReturnAssignment,
    /** The name of what is called. */
    Call,
    /** An argument of the call, in order. */
    CallArguments,
    /** A statement run after the call. */
    PostCallBlocks,
    /** A bind token the block uses, in the order the values are bound. */
    BindTokens
}
