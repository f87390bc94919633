/*
 * Classifies each element of a local scope from the current token and a separate lookahead cursor,
 * then parses it into symbol nodes on the shared node stack. decideElement answers from two static
 * tables indexed by token offset where it can, and otherwise falls back to decideElement0, which
 * lexes ahead without consuming anything. codeElement and statement dispatch on that decision to
 * typeDeclaration, localVariables or labelledStatement, and labelledStatement hands keyword-led
 * statements to controlStatement. Labels, annotations and interleaved modifiers are scanned ahead
 * into fields, and grabLabels, grabAnnotations and modifiers attach them to the next node, so each
 * save must precede that node's node() call and each grab must follow it. block loops over
 * codeElement until its closing token, or in light-parse mode only counts nested opening and
 * closing tokens.
 */
package oracle.javatools.parser.java.v2.internal.parser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CancellationException;

import oracle.javatools.parser.java.v2.internal.symbol.AnnotateSym;
import oracle.javatools.parser.java.v2.internal.symbol.ClassSym;
import oracle.javatools.parser.java.v2.internal.symbol.MethodSym;
import oracle.javatools.parser.java.v2.internal.symbol.ObjectSym;
import oracle.javatools.parser.java.v2.internal.symbol.Sym;
import oracle.javatools.parser.java.v2.internal.symbol.WhitespaceSym;
import oracle.javatools.parser.java.v2.internal.symbol.stmt.ForStmt;
import oracle.javatools.parser.java.v2.internal.symbol.stmt.Stmt;
import oracle.javatools.parser.java.v2.scanner.LexerUtilities;

/**
 * Statement-level layer: subclasses supply typeDeclaration and saveJavadocAndAnnotations, while
 * the node stack (node, pop, stackTop), lexer, lookahead and error helpers used here are
 * inherited.
 */
abstract class ParserLayer4 extends ParserLayer3 {

    /**
     * Read by checkModifier: a method node (symKind 19) counts as an interface method only when
     * this is non-null and reports isInterface().
     */
    protected ClassSym enclosingClass;
    protected MethodSym enclosingMethod;

    /**
     * When non-null as saveAnnotations starts, the pending whitespace is held in
     * whitespaceBeforeSavedAnnotations for grabAnnotations instead of going through
     * handleLastWhitespace.
     */
    WhitespaceSym savedDocComment;

    /**
     * Indexed by token minus 96 and gives a node kind for node(); zero means the keyword does not
     * open a statement, which controlStatement treats as an internal error.
     */
    private static final byte[] kw2stmtTable = initKw2StmtTable();

    /**
     * Decisions returned by decideElement and its helpers; zero is also the default table entry,
     * so an unset keyword entry means look further, while an unset operator entry is returned as
     * SCAN_UNKNOWN.
     */
    static final int SCAN_UNKNOWN = 0;
    static final int SCAN_INVALID = 1;
    static final int SCAN_TY = 2;
    static final int SCAN_CONTROL = 3;
    static final int SCAN_LABEL = 4;
    static final int SCAN_STATEMENT = 5;
    static final int SCAN_VARIABLE_D = 6;
    static final int SCAN_ANNOTATE = 7;

    /**
     * Called by codeElement with false once a SCAN_TY decision is reached, right after
     * saveJavadocAndAnnotations.
     */
    abstract void typeDeclaration( boolean doCU );

    abstract void saveJavadocAndAnnotations();

    // Maps a keyword (token - 96) to the statement kind it starts, or 0.
    private static byte[] initKw2StmtTable() {
        // Fifty entries span keyword tokens 96 through 145; for example the for keyword at index
        // 18 yields kind 57, which controlStatement passes to node().
        byte[] table = new byte[50];
        for( int i = 0; i < 50; i++ )
            table[i] = 0;
        table[48] = 47; // assert
        table[2] = 49; // break
        table[5] = 50; // catch
        table[9] = 51; // continue
        table[11] = 52; // do
        table[13] = 53; // else
        table[16] = 56; // finally
        table[18] = 57; // for
        table[20] = 58; // if
        table[33] = 59; // return
        table[38] = 60; // switch
        table[39] = 61; // synchronized
        table[41] = 62; // throw
        table[44] = 63; // try
        table[47] = 64; // while
        return table;
    }

    /**
     * Operator entries left at zero reach codeElement as SCAN_UNKNOWN, which it resolves by
     * looking one token further.
     */
    private static final byte[] elementOperatorTable = initElementOperatorTable();
    private static final byte[] elementKeywordTable = initElementKeywordTable();

    private static byte[] initElementOperatorTable() {

        // Convert token to decision using elementOperatorTable[token - 32]

        byte[] table = new byte[51];
        // Index is token minus 32, so 51 entries cover operator tokens 32 through 82; a prefix
        // operator at element start begins an expression statement.
        for( short tk : OP_prefix )
            table[tk - 32] = SCAN_STATEMENT;
        table[47] = SCAN_ANNOTATE;
        // Assignments later in this method overwrite earlier ones for the same index, so the
        // single entries below take precedence over both loops.
        for( short tk : OP_binary )
            table[tk - 32] = SCAN_STATEMENT; // dangling operator...
        table[26] = SCAN_STATEMENT;
        table[17] = SCAN_STATEMENT;
        table[23] = SCAN_STATEMENT;
        // Index 38 is token 70, the token block() treats as its closing token, so codeElement
        // returns false there and block ends without reporting an error.
        table[38] = SCAN_INVALID;
        table[43] = SCAN_STATEMENT;
        table[6] = SCAN_STATEMENT;
        table[37] = SCAN_STATEMENT;
        return table;
    }

    private static byte[] initElementKeywordTable() {

        // Convert token to decision using elementKeywordTable[token - 96]

        byte[] table = new byte[50];
        int kwCount = table.length;
        for( short tk = 0; tk < kwCount; tk++ ) {
            // Every keyword that keywordToModifier maps to a non-zero modifier starts as
            // SCAN_INVALID; the assignments below then overwrite chosen indices, some of these
            // included.
            if( LexerUtilities.keywordToModifier( tk + 96 ) != 0 )
                table[tk] = SCAN_INVALID;
        }

        table[0] = SCAN_TY;
        // Indices 15 and 36 (tokens 111 and 132) go back to SCAN_UNKNOWN so decideElement falls
        // through to decideElement0, whose cases for those tokens scan past modifiers.
        table[15] = SCAN_UNKNOWN;
        table[36] = SCAN_UNKNOWN;
        // control statements
        table[11] = SCAN_CONTROL;
        table[5] = SCAN_CONTROL;
        table[13] = SCAN_CONTROL;
        table[16] = SCAN_CONTROL;
        table[18] = SCAN_CONTROL;
        table[20] = SCAN_CONTROL;
        table[38] = SCAN_CONTROL;
        table[39] = SCAN_CONTROL;
        table[44] = SCAN_CONTROL;
        table[47] = SCAN_CONTROL;
        // switch labels
        table[4] = SCAN_LABEL;
        // Indices 4 and 10 are tokens 100 and 106, the two tokens labelledStatement accepts to
        // open a switch label.
        table[10] = SCAN_LABEL;
        // simple statements
        table[48] = SCAN_STATEMENT;
        // Indices 48, 2, 9, 33 and 41 are the assert, break, continue, return and throw entries of
        // kw2stmtTable; labelledStatement's default branch parses them.
        table[2] = SCAN_STATEMENT;
        table[9] = SCAN_STATEMENT;
        table[33] = SCAN_STATEMENT;
        table[41] = SCAN_STATEMENT;
        // type declarations
        table[7] = SCAN_TY;
        // Tokens 103, 145 and 121 (indices 7, 49 and 25) are the same tokens decideElement0 treats
        // as starting a type declaration after modifiers.
        table[49] = SCAN_TY;
        table[25] = SCAN_TY;

        return table;
    }

    /**
     * Second-stage classifier: the lookahead must already sit on the current token, as
     * decideElement and decideUnknownElement arrange, and every branch lexes only the lookahead,
     * so the real lexer does not move.
     */
    private int decideElement0() {
        int tk = lookahead.getToken();

        boolean modifiersFound = false;

        switch( tk ) {
        case 4: {
            // A declaration scan is tried first; on failure the cursor is rewound, because
            // scanVariableD0 has moved it, and the token after the current one decides: 38 gives
            // SCAN_LABEL, anything else a statement.
            if( scanVariableD0() )
                return SCAN_VARIABLE_D;
            lookahead.setTokenIndex( lexer.getTokenIndex() );
            lookahead.lex();
            return lookahead.lex() == 38 ? SCAN_LABEL : SCAN_STATEMENT;
        }
        case 75:
            // labelledStatement maps a leading 75 to the empty statement kind 54.
            return SCAN_STATEMENT;
        case 79:
            // Token 79 followed by 121 starts a type declaration and anything else an annotation,
            // the reverse of the test in annotationAhead.
            return lookahead.lex() == 121 ? SCAN_TY : SCAN_ANNOTATE;
        case 111: {
            // finalIndex remembers where token 111 sits, so the token-4 branch below can rescan a
            // declaration from it.
            final int finalIndex = lookahead.getTokenIndex();
            tk = lookahead.lex();
            switch( tk ) {
            // Token 70 or 75 right after 111 leaves the decision open, and codeElement then calls
            // decideUnknownElement.
            case 70:
            case 75:
                return SCAN_UNKNOWN;
            default:
                // An optional 132 after 111 is skipped, mirroring case 132, which skips an
                // optional 111, so either order reaches the modifier scan.
                if( tk == 132 )
                    tk = lookahead.lex();
                while( true ) {
                    // The loop runs until the first non-modifier token; once a modifier has been
                    // passed, any later token that is not a type start, 79 or 141 gives
                    // SCAN_INVALID.
                    final int modifier = tokenToModifier( tk, lookahead.getTokenIndex() );
                    if( modifier == 0 ) {
                        switch( tk ) {
                        case 79:
                            if( lookahead.lex() == 121 )
                                return SCAN_TY;
                            return SCAN_ANNOTATE;
                        case 103:
                        case 121:
                        case 145:
                            return SCAN_TY;
                        case 141:
                            return SCAN_INVALID;
                        default:
                            if( modifiersFound )
                                return SCAN_INVALID;
                            // Reached only with no modifiers after 111: the scan restarts from
                            // finalIndex, and a failed declaration check yields SCAN_UNKNOWN
                            // rather than SCAN_INVALID.
                            if( tk == 4 ) {
                                lookahead.setTokenIndex( finalIndex );
                                lookahead.lex();
                                return scanVariableD0() ? SCAN_VARIABLE_D : SCAN_UNKNOWN;
                            }
                            // A primitive type after 111 is accepted only as the start of a
                            // variable declaration.
                            if( primitive( tk ) && scanVariableD0() )
                                return SCAN_VARIABLE_D;
                            return SCAN_INVALID;
                        }
                    }
                    modifiersFound = true;
                    // this modifier is followed by two more tokens
                    if( (modifier & 0x80000) != 0 ) {
                        lookahead.lex();
                        lookahead.lex();
                    }
                    tk = lookahead.lex();
                }
            }
        }
        // Every path in case 111 returns, so control never falls into this case; here 79 is
        // accepted only before 121, unlike case 111, where an annotation gives SCAN_ANNOTATE.
        case 132:
            tk = lookahead.lex();
            if( tk == 111 )
                tk = lookahead.lex();
            while( tokenToModifier( tk, lookahead.getTokenIndex() ) != 0 )
                tk = lookahead.lex();
            switch( tk ) {
            case 79:
                if( lookahead.lex() == 121 )
                    return SCAN_TY;
                return SCAN_INVALID;
            case 103:
            case 121:
            case 145:
                return SCAN_TY;
            default:
                return SCAN_INVALID;
            }
        case 141:
            // Token 141 starts a statement only when 43 follows it directly.
            if( lookahead.lex() == 43 )
                return SCAN_STATEMENT;
            return SCAN_INVALID;
        default:
            // Scan for local var decl or a statement
            return primitive( tk ) && scanVariableD0() ? SCAN_VARIABLE_D : SCAN_STATEMENT;
        }
    }

    /**
     * decideElement() determines the type of the upcoming element in the parse stream.
     *
     * <pre>
     *  SCAN_UNKNOWN    - undecided
     *  SCAN_INVALID    - not valid here
     *  SCAN_TY         - typeDeclaration
     *  SCAN_CONTROL    - controlStatement
     *  SCAN_LABEL      - label or switch label
     *  SCAN_STATEMENT  - statement
     *  SCAN_VARIABLE_D - local variable declaration
     *  SCAN_ANNOTATE   - annotation
     * </pre>
     */
    int decideElement() {
        // The tables answer first: a non-zero keyword entry or any operator entry is returned at
        // once; token 96 gives SCAN_TY through index 0, while token 111 has entry 0 and goes on to
        // decideElement0.
        if( kw( curToken ) ) {
            int decision = elementKeywordTable[curToken - 96];
            if( decision != 0 )
                return decision;
        }
        else {
            // The yield identifier counts as a statement only when allowYieldStatement() permits
            // it; otherwise it is classified like any other token.
            if( matchIdentifier( "yield" ) && allowYieldStatement() ) {
                return SCAN_STATEMENT;
            }
            if( op( curToken ) ) {
                return elementOperatorTable[curToken - 32];
            }
        }

        // Token 0 marks the end of the stream, so no element can start there.
        if( curToken == 0 )
            return SCAN_INVALID; // ie end of parse

        // Rewinds the lookahead to the lexer position and lexes once so its current token equals
        // curToken, the precondition of decideElement0.
        lookahead.setTokenIndex( lexer.getTokenIndex() );
        lookahead.lex();
        return decideElement0();
    }

    /**
     * Decides the element by looking at the token after the current one.
     */
    private int decideUnknownElement() {
        // Lexes twice so tk is the token after curToken; nothing is consumed, so the caller still
        // parses from the current token.
        lookahead.setTokenIndex( lexer.getTokenIndex() );
        lookahead.lex();
        int tk = lookahead.lex();
        if( kw( tk ) ) {
            int decision = elementKeywordTable[tk - 96];
            if( decision != 0 )
                return decision;
        }
        else if( op( tk ) )
            return elementOperatorTable[tk - 32];
        if( tk == 0 )
            return SCAN_INVALID; // ie end of parse
        // The lookahead is left on tk, so decideElement0 classifies as if the element began at the
        // second token.
        return decideElement0();
    }

    /**
     * Decides the form of the for header.
     * Returns 2 for an enhanced for, 1 for a local variable declaration
     * and 0 for an expression list.
     */
    private int decideFor() {
        // A header that begins with 75 has no initializer and takes the expression-list form.
        if( curToken == 75 )
            return 0;

        // Annotations and interleaved modifiers are consumed from the lexer first, so the scan
        // starts at the type; a saved modifier of value 16 also lets scanVariableD0 accept a head
        // with no name.
        saveAnnotations( true );
        lookahead.setTokenIndex( lexer.getTokenIndex() );
        lookahead.lex();

        if( scanVariableD0() ) {
            // After a successful scan the cursor sits past the name and any bracket pairs, and a
            // 38 there marks the enhanced form.
            int tk = lookahead.getToken();
            if( tk == 38 )
                return 2;
            return 1;
        }

        // Annotations were saved for a declaration that did not follow.
        if( annotationCount > 0 ) {
            clearAnnotations();
            // If scanVariableD fails, there cannot be any annotations
            error( 33 );
        }

        // Fallback: rescans from the lexer position for header forms that scanVariableD0 rejects.
        lookahead.setTokenIndex( lexer.getTokenIndex() );
        int tk = lookahead.lex();

        if( tk == 38 )
            return 2;

        // After a type reference the separator 38 may still appear within six more tokens; a 69
        // seen first ends the search with 0. For example, a 38 three tokens past the type gives 2.
        if( scanTypeReference( true, false ) ) {
            tk = lookahead.getToken();
            if( tk == 38 )
                return 2;

            // look a few tokens further for the separator
            int i = 5;
            for( ; i >= 0; i-- ) {
                tk = lookahead.lex();
                if( tk == 38 )
                    return 2;
                else if( tk == 69 )
                    return 0;
            }
        }
        return 0;
    }

    /**
     * Returns a node kind rather than a SCAN_ decision: 18 makes controlStatement build a resource
     * declaration and 77 makes it parse an expression. Only from JDK 9 on is token 4 followed by
     * 49, 72 or 75 taken as an existing variable.
     */
    private byte decideTryResourcesElement() {
        if( jdkVersion.isGreaterThanOrEqualTo9() ) {
            lookahead.setTokenIndex( lexer.getTokenIndex() );
            int tk = lookahead.lex();

            if( tk == 4 ) {
                tk = lookahead.lex();
                switch( tk ) {
                case 49:
                case 72:
                case 75:
                    return 77; // existing variable as resource
                default:
                    break;
                }
            }
        }
        return 18; // resource declaration
    }

    /**
     * Local variable declaration detection.
     *
     * Returns true if the lookahead stream starts with a type followed by
     * what can continue a variable declaration.
     */
    private boolean scanVariableD0() {
        // Works on the lookahead only and leaves it on the token after the scanned head, which
        // decideFor then inspects.
        int tk = lookahead.getToken();
        boolean hasFinal = (tk == 111);
        if( hasFinal )
            lookahead.lex();
        if( !scanTypeReference( false, false ) ) {
            return false;
        }
        tk = lookahead.getToken();
        // Without a 4 or 145 after the type, the head still counts when 111 was seen or a saved
        // modifier equals 16, and only if the next token is 0, 33, 38, 39 or 75.
        if( tk != 4 && tk != 145 ) {
            // check for a saved final modifier
            boolean hasSavedFinalModifier = false;
            for( int[] savedModifier : savedModifiers ) {
                if( savedModifier[0] == 16 ) {
                    hasSavedFinalModifier = true;
                    break;
                }
            }

            if( !hasFinal && !hasSavedFinalModifier )
                return false;
            switch( tk ) {
            case 0:
            case 33:
            case 38:
            case 39:
            case 75:
                return true;
            default:
                return false;
            }
        }
        // Consumes each 50 that 71 follows; a 50 followed by anything else stops the loop, and the
        // token after that 50 becomes tk.
        for (tk = lookahead.lex(); tk == 50; tk = lookahead.lex()) {
            int savedIndex = lookahead.getTokenIndex();
            tk = lookahead.lex();
            if (tk != 71) {
                // It's not [], step back to the token after '['
                lookahead.setTokenIndex(savedIndex);
                tk = lookahead.lex();
                break;
            }
        }
        // Only 43 and 50 reject; every other token, listed or not, accepts. For a type, then token
        // 4, then 33, the loop does not run and the result is true.
        switch( tk ) {
        case 0:
        case 33:
        case 39:
        case 75:
            return true;
        case 38:
            return true;
        case 43:
            return false;
        case 50:
            return false;
        default:
            return true;
        }
    }

    //-------------------------------------------------------------------------
    // Management of label symbols
    //-------------------------------------------------------------------------

    // Labels are saved until the labelled statement starts,
    // then they are added to it by grabLabels().

    Sym[] labels = Sym.EMPTY_ARRAY;
    /**
     * labelCount bounds every loop over labels, because the kids array taken from SyntaxData may
     * be longer than the count.
     */
    int labelCount = 0;

    /**
     * Must run right after node() pushes the labelled statement: each saved label gets that node
     * as parent and is processed only now, and the node's start moves back to the first label, so
     * label1: label2: stmt starts at label1.
     */
    final void grabLabels() {
        if( labelCount == 0 )
            return;
        for( int i = 0; i < labelCount; i++ ) {
            Sym label = labels[i];
            label.symParent = stackTop;
            processNode( label );
        }
        stackTop.symStart = labels[0].symStart;
        clearLabels();
    }

    final void saveLabels() {
        // Clears first so labels from an earlier statement never carry over, even when no label
        // follows.
        clearLabels();
        // Collects each consecutive pair of token 4 then 38 as a kind-16 node marked
        // flag_noProcess and popped off the stack, so it stays detached until grabLabels attaches
        // it.
        if( (curToken == 4) && (lookaheadToken() == 38) ) {
            // Save labels of the form label1: label2: ...
            // SyntaxData is used to collect them.
            SyntaxData tmpData = new SyntaxData();
            do {
                node( (byte)16 );
                simpleName();
                nextToken( (short)38 );
                // Do not process the label yet
                SyntaxData data = stackTop.symData;
                data.flag_noProcess = true;
                pop();
                tmpData.addKid( lastPop );
            }
            while( (curToken == 4) && (lookaheadToken() == 38) );
            labels = tmpData.kids;
            labelCount = tmpData.kidCount;
        }
    }

    final void clearLabels() {
        labels = Sym.EMPTY_ARRAY;
        labelCount = 0;
    }

    //-------------------------------------------------------------------------
    // Management of annotation symbols
    //-------------------------------------------------------------------------

    // Annotations are saved ahead and attached to the following
    // declaration by grabAnnotations().

    private WhitespaceSym whitespaceBeforeSavedAnnotations = null;

    protected Sym[] annotations = Sym.EMPTY_ARRAY;
    protected int annotationCount = 0;

    /**
     * Attaches the saved annotations to stackTop in order and returns them; with none pending it
     * returns the empty list without touching the node.
     */
    @Override
    final List<Sym> grabAnnotations() {
        if( annotationCount == 0 )
            return Collections.emptyList();

        List<Sym> annotationList = new ArrayList<>();

        for( int i = 0; i < annotationCount; i++ ) {
            AnnotateSym anno = (AnnotateSym)annotations[i];
            annotationList.add(anno);
            anno.symParent = stackTop;
            if( stackTop != null ) {
                // whitespace saved before the annotations goes with the first one only
                if( i == 0 && whitespaceBeforeSavedAnnotations != null )
                    attachWhitespaceChain( whitespaceBeforeSavedAnnotations, stackTop );
                // Each annotation's own preceding whitespace, stored by annotation(false), is
                // chained to the new parent.
                WhitespaceSym whitespace = getPrecedingWhitespace( anno );
                attachWhitespaceChain( whitespace, anno.symParent );
            }

            processNode(anno);
            // A Deprecated annotation on an ObjectSym sets bit 1 of objectXaccess; getName() must
            // return exactly that string.
            if( "Deprecated".equals(anno.getName()) && stackTop instanceof ObjectSym) {
                ((ObjectSym)stackTop).objectXaccess |= 1;
            }
            // The node's start moves back to the first annotation's start when that is earlier;
            // recomputing it on each pass gives the same value.
            final int annotateStart = annotations[0].symStart;
            if( annotateStart < stackTop.symStart )
                stackTop.symStart = annotateStart;
        }
        // Cleared after use so the same annotations cannot be grabbed twice.
        clearAnnotations();
        
        return annotationList;
    }

    /**
     * Look ahead to save the annotations.
     */
    @Override
    final void saveAnnotations(boolean allowModifiers) {
        // When no annotation lies ahead, all saved state is left as it was, including modifiers
        // saved earlier.
        if( !annotationAhead() )
            return;
        clearAnnotations();

        // With modifiers allowed, any earlier saved modifiers are dropped, because this run
        // records a fresh sequence.
        if( allowModifiers )
            clearModifiers();

        SyntaxData tmpData = new SyntaxData();
        
        boolean firstIteration = true;

        while( annotationAhead() ) {
            if( firstIteration ) {
                // Whitespace before the first annotation: with a saved doc comment it is held for
                // grabAnnotations to attach to the parent; otherwise handleLastWhitespace deals
                // with it now.
                if( savedDocComment != null ) {
                    whitespaceBeforeSavedAnnotations = lastWhitespace;
                    lastWhitespace = null;
                } else {
                    handleLastWhitespace();
                }
            }
            
            firstIteration = false;
            
            if( allowModifiers ) {
                // Modifiers between the annotations are saved for modifiers()
                final int nextModifier = tokenToModifier( curToken, lexer.getTokenIndex() );
                if( nextModifier != 0 ) {
                    // Each entry is {modifier, token, token index}: modifiers() replays entries
                    // through checkModifier and uses the first index as a start position, and
                    // scanVariableD0 reads entry[0].
                    savedModifiers.add( new int[] { nextModifier, curToken, lexer.getTokenIndex() } );

                    // this modifier is followed by two more tokens
                    if( (nextModifier & 0x80000) != 0 ) {
                        skipToken();
                        skipToken();
                    }
                    // Skip modifier keyword
                    skipToken();
                    // Annotations before a modifier lose their 0x80 mark
                    if( jdkVersion.isGreaterThanOrEqualTo8() )
                        for( Sym kid : tmpData.kids ) {
                            if( kid == null )
                                break;
                            // Masking with 0x7f clears bit 7 and every higher flag bit; the null
                            // check stops at unused slots of the kids array.
                            kid.symFlags &= 0x7f;
                        }
                    continue;
                }
            }

            annotation( false );
            tmpData.addKid( lastPop );
            // Mark the annotation; the mark is cleared if a modifier follows
            if( jdkVersion.isGreaterThanOrEqualTo8() )
                lastPop.symFlags |= 0xffffff80;
        }
        // The annotation state was cleared at the start, so a run that collects nothing leaves no
        // annotations saved.
        if( tmpData.kidCount == 0 )
            return;
        annotations = tmpData.kids;
        annotationCount = tmpData.kidCount;
    }

    /**
     * Moves only the lookahead: skips modifier tokens, then reports a 79 not followed by 121,
     * since 79 then 121 is classified as a type declaration instead.
     */
    private boolean annotationAhead() {
        lookahead.setTokenIndex( lexer.getTokenIndex() );
        int tk = lookahead.lex();
        while (true) {
            final int modifier = tokenToModifier(tk, lookahead.getTokenIndex());
            if( modifier == 0 )
                break;
            // this modifier is followed by two more tokens
            if( (modifier & 0x80000) != 0 ) {
                lookahead.lex();
                lookahead.lex();
            }
            tk = lookahead.lex();
        }

        return (tk == 79 && lookahead.lex() != 121);
    }

    final void clearAnnotations() {
        whitespaceBeforeSavedAnnotations = null;
        annotations = Sym.EMPTY_ARRAY;
        annotationCount = 0;
    }

    /** Call when '@' is the current token. */
    @Override
    final void annotation() {
        annotation( true );
    }

    /**
     * Positioned on '@'. Parses the annotation type and its arguments.
     *
     * <pre>
     * annotation:
     *  '@' dotName arguments?
     *</pre>
     */
    final void annotation(boolean process) {
        // Node kind 1 is cast to AnnotateSym below; a deferred annotation (process false) stores
        // the pending whitespace on itself, so grabAnnotations can chain it once the parent is
        // known.
        node( (byte)1 );
        if( !process && lastWhitespace != null ) {
            AnnotateSym annotateSym = (AnnotateSym)stackTop;
            setPrecedingWhitespace( annotateSym, lastWhitespace );
            lastWhitespace = null;
        }
        // Skips the 79; a name must follow as token 4, and arguments are parsed only when 55 comes
        // next.
        skipToken();
        if( curToken == 4 ) {
            annotationTypeReference();
            if( curToken == 55 ) {
                arguments_allow_annotations();
            }
        }
        else
            errorExpecting( (short)4 );
        // Deferred annotations carry flag_noProcess; grabAnnotations calls processNode for them
        // once their parent is set.
        if( !process ) {
            SyntaxData data = stackTop.symData;
            data.flag_noProcess = true;
        }
        pop();
    }

    /**
     * List is used to save modifiers.
     */
    private final List<int[]> savedModifiers = new ArrayList<>();

    private void clearModifiers() {
        savedModifiers.clear();
    }

    /**
     * Returns the field itself, so callers see and change the live saved state.
     */
    protected final List<int[]> getSavedModifiers() {
        return savedModifiers;
    }

    /**
     * Needs the declaration node on top of the stack: saved modifiers are replayed first and in
     * order, so a duplicate across the saved and inline groups is caught, and then inline
     * modifiers are read from the lexer.
     */
    @Override
    final void modifiers() {
        int modifier = 0;

        // Modifiers saved by saveAnnotations()
        for( int[] savedModifier : savedModifiers ) {
            checkModifier( modifier, savedModifier[0], (short)savedModifier[1], savedModifier[2] );
            modifier |= savedModifier[0];
        }
        // When the first saved modifier lies before the node's current start, the node starts
        // there instead.
        int savedModifiersStart = savedModifiers.size() > 0 ? savedModifiers.get( 0 )[2] : -1;
        if( savedModifiersStart >= 0 && stackTop.symStart > savedModifiersStart )
            stackTop.symStart = savedModifiersStart;
        clearModifiers();

        // Modifiers at the current position
        if( tokenToModifier( curToken, lexer.getTokenIndex() ) != 0 ) {
            int startToken;
            do {
                startToken = lexer.getTokenIndex();
                final int nextModifier = tokenToModifier( curToken, lexer.getTokenIndex() );
                if( nextModifier == 0 ) {
                    break;
                }
                checkModifier( modifier, nextModifier, curToken, lexer.getTokenIndex() );
                modifier |= nextModifier;

                skipToken();
                // this modifier is followed by two more tokens
                if( (nextModifier & 0x80000) != 0 ) {
                    skipToken();
                    skipToken();
                }
            } while( prevent_infinite( startToken ) );
        }

        // The low 16 bits go to symAccess; on a kind-3 node bits 16 to 23 become class flags, so
        // 0x10010 gives access bit 0x10 and class flag 1.
        stackTop.symAccess |= (modifier & 0xffff);
        if( stackTop.symKind == 3 )
            ((ClassSym)stackTop).setClassFlags( (byte)((modifier & 0xff0000) >>> 16) );
    }

    /**
     * modifiers holds only the modifiers seen before this one, so each check is made against
     * earlier ones; a repeated bit is error 26.
     */
    private void checkModifier( int modifiers, int nextModifier, short modifierToken, int modifierIndex ) {
        if( (modifiers & nextModifier) != 0 )
            error( 26, null, modifierToken, modifierIndex );

        boolean illegal = false;

        boolean interfaceMethod = false;
        // Only a kind-19 node inside an interface enclosing class counts as an interface method.
        if (stackTop.symKind == 19) 
            interfaceMethod = enclosingClass != null && enclosingClass.isInterface();

        switch( nextModifier ) {
        // - Java 9 allows private interface methods -
        case 2:
            if( interfaceMethod ) {
                // Illegal on an interface method before JDK 9 or when 0x200 was already seen; case
                // 512 covers the reverse order.
                illegal = !jdkVersion.isGreaterThanOrEqualTo9() || ((modifiers & 0x200) != 0);
            }
            break;

        // - Java 8 allows static interface methods -
        case 8:
            if ( interfaceMethod ) {
                illegal = !jdkVersion.isGreaterThanOrEqualTo8() || ((modifiers & 0x200) != 0);
            }
            break;

        // Value 16 is rejected on any interface method.
        case 16:
            illegal = interfaceMethod;
            break;

        case 32:
            // Value 32 is rejected on a kind-3 node.
            illegal = stackTop.symKind == 3;
            break;

        // not legal for context ...
        case 64:
        case 128:
            // Values 64 and 128 are accepted only on a kind-9 node.
            illegal = stackTop.symKind != 9;
            break;

        // Value 512 is legal only on an interface method from JDK 8 on, and only when neither 8
        // nor 2 came before it; anywhere else it is error 93.
        case 512:
            if( interfaceMethod && jdkVersion.isGreaterThanOrEqualTo8() ) {
                if( (modifiers & 8) != 0 || (modifiers & 2) != 0 ) {
                    illegal = true;
                }
            }
            else {
                illegal = true;
            }
            break;

        default:
            break;
        }

        if( illegal )
            error( 93, new String[] { tokenToString( modifierToken ) }, modifierToken, modifierIndex );
    }

    /**
     * Parses a statement opened by a control keyword or yield, from the header through the body
     * and any trailing clause; catch, else and finally come from recursive calls made while the
     * owning statement is still on the stack.
     */
    private void controlStatement() {
        byte type = 0;
        if( kw( curToken ) ) {
            type = kw2stmtTable[curToken - 96];
        }
        else if( matchIdentifier( "yield" ) && allowYieldStatement() ) {
            type = 65;
        }

        // Callers reach this method after a SCAN_CONTROL decision, so a zero kind is reported as
        // an internal error.
        if( type == 0 )
            internalError();

        node( type );
        grabLabels();
        // The first token is kept because skipToken moves curToken on, and the later steps branch
        // on which keyword opened the statement.
        short firstToken = curToken;
        Stmt statementSym = (Stmt)stackTop;
        skipToken();
        // Each clause must sit directly under its owner: catch and finally need a parent of kind
        // 63, the try kind in kw2stmtTable, and else needs kind 58, the if kind; the recursive
        // calls below run before the owner's pop(), which keeps this true.
        switch( firstToken ) {
        case 101: // catch
            if( stackTop.symParent.symKind != 63 )
                error( 21 );
            break;
        case 109: // else
            if( stackTop.symParent.symKind != 58 )
                error( 22 );
            break;
        case 112: // finally
            if( stackTop.symParent.symKind != 63 )
                error( 23 );
            break;
        default:
            break;
        }

        // Token 140 is try at index 44: it needs 55 for resources or 49 for its body, otherwise
        // the node is popped and nothing more is parsed; before JDK 7 only 49 is named as
        // expected.
        if( firstToken == 140 && curToken != 55 && curToken != 49 ) {
            if( !jdkVersion.isGreaterThanOrEqualTo7() ) {
                error( 28 );
                errorExpecting( (short)49 );
            }
            else {
                errorExpecting( (short)49, (short)55 );
            }
            pop();
            return;
        }

        // finally needs 49 next; else, do (107) and try need no opening token here; every other
        // keyword needs 55 for its parenthesised header. A mismatch reports error 25 for a missing
        // 55, or 28 otherwise, and abandons the statement.
        byte expecting = 0;
        if( firstToken == 112 )
            expecting = 49;
        else if( firstToken != 109 && firstToken != 107 && firstToken != 140 )
            expecting = 55;
        if( expecting != 0 && curToken != expecting ) {
            error( (expecting == 55) ? 25 : 28 );
            errorExpecting( (short)expecting );
            pop();
            return;
        }

        switch( firstToken ) {
        case 101:
            // catch: a kind-12 node holds the single parameter between 55 and 72.
            node( (byte)12 );
            nextToken( (short)55 );
            formalParameter( 0, false, (byte)28 );
            nextToken( (short)72 );
            pop();
            break;

        case 107:
        case 109:
        case 112:
        case 140:
            break;

        case 114:
            // for (...)
            if( curToken == 55 ) {
                ( (ForStmt)statementSym ).openingParenthesisIndex = lexer.getTokenIndex();

                skipToken();
                // No node has been pushed since node(type), so this is the same ForStmt as
                // statementSym.
                ForStmt forParenSym = (ForStmt)stackTop;

                // forType keeps decideFor's result: 2 for the enhanced form, 1 for a declaration,
                // 0 for an expression list.
                byte forParenDecision = (byte)decideFor();
                forParenSym.forType = forParenDecision;

                // Enhanced form: a single declarator is allowed, then 38 and the iterated
                // expression.
                if( forParenDecision == 2 ) {
                    // enhanced for
                    node( (byte)18 );
                    localVariables( (byte)17, false, true, true );
                    pop();
                    ( (ForStmt)statementSym ).firstSeparatorIndex = lexer.getTokenIndex();
                    nextToken( (short)38 );
                    expression();
                }
                else {
                    if( forParenDecision == 1 ) {
                        node( (byte)18 );
                        localVariables( (byte)17 );
                        pop();
                    }
                    else if( curToken != 75 ) {
                        // Flag bits record which header parts are present: 0x20 for the
                        // initializer list, 0x40 for the condition, and bit 7 and above for the
                        // update list.
                        forParenSym.symFlags |= 0x20;
                        expressionList();
                    }
                    ( (ForStmt)statementSym ).firstSeparatorIndex = lexer.getTokenIndex();
                    nextToken( (short)75 );
                    // When 72 follows the first separator directly, the second separator index
                    // repeats the first, so both fields are set.
                    if( curToken == 72 ) {
                        ( (ForStmt)statementSym ).secondSeparatorIndex = ( (ForStmt)statementSym ).firstSeparatorIndex;
                    }
                    else {
                        if( curToken != 75 ) {
                            forParenSym.symFlags |= 0x40;
                            expression();
                        }
                        ( (ForStmt)statementSym ).secondSeparatorIndex = lexer.getTokenIndex();
                        nextToken( (short)75 );
                        if( curToken != 72 ) {
                            forParenSym.symFlags |= 0xffffff80;
                            expressionList();
                        }
                    }
                }
                ( (ForStmt)statementSym ).closingParenthesisIndex = lexer.getTokenIndex();
                nextToken( (short)72 );
            }
            break;

        default:
            parenExpr();
            break;
        }

        // try-with-resources
        boolean foundResourceParens = false;
        // Before JDK 7 an error is reported, but the resources are still parsed into the tree.
        if( firstToken == 140 && curToken == 55 ) {
            if( jdkVersion.isGreaterThanOrEqualTo7() ) {
                foundResourceParens = true;
            }
            else {
                errorExpecting( (short)49 );
            }
            node( (byte)30 );
            nextToken( (short)55 );

            // Empty resource list is an error
            if( curToken != 72 ) {
                do {
                    // Each element is re-decided, so declarations and existing variables may be
                    // mixed in one list.
                    byte decision = decideTryResourcesElement();
                    if( decision == 18 ) {
                        // resource declaration
                        node( (byte)18 );
                        // Flag 1 on the kind-18 node marks a resource; 33 and an initializer are
                        // required here, unlike in localVariables.
                        stackTop.symFlags |= 1;
                        grabAnnotations();
                        modifiers();
                        typeReference( true, false, false );
                        node( (byte)17 );

                        simpleName();
                        if( curToken == 58 ) {
                            error( 36 );
                        }
                        bracketsOption();
                        nextToken( (short)33 );
                        expression();
                        // Both the variable (kind 17) and its declaration (kind 18) get bit 0x10
                        // in objectImplicit.
                        ObjectSym top = (ObjectSym)stackTop;
                        top.objectImplicit |= 0x10;
                        pop();
                        top = (ObjectSym)stackTop;
                        top.objectImplicit |= 0x10;

                        // Without 75 the list ends; a 75 followed by 72 is accepted as a trailing
                        // separator.
                        if( curToken != 75 ) {
                            pop();
                            break;
                        }
                        nextToken( (short)75 );
                        pop();
                        if( curToken == 72 ) {
                            break;
                        }
                    }
                    else {
                        // expression
                        expression();
                        if( curToken != 75 ) {
                            break;
                        }
                        nextToken( (short)75 );
                        // After the separator, the newest recorded kid of the resource-list node
                        // ends at lastTokenIndex; the bounds check skips this when kids is empty
                        // or short.
                        if( stackTop.symKind == 30 ) {
                            // end the last resource before the separator
                            SyntaxData syntaxData = stackTop.symData;
                            if( (syntaxData.kidCount > 0) && (syntaxData.kidCount <= syntaxData.kids.length) ) {
                                Sym child = syntaxData.kids[syntaxData.kidCount - 1];
                                child.symEnd = lastTokenIndex;
                            }
                        }
                        if( curToken == 72 ) {
                            break;
                        }
                    }
                }
                while( true );
            }
            else {
                // An empty pair of parentheses reports error 37, yet the 72 is still consumed
                // below.
                error( 37 );
            }
            nextToken( (short)72 );
            pop();
        }

        switch( firstToken ) {
        case 101:
        case 112:
        case 134:
        case 135:
        case 140: {
            // catch, finally, switch (134), synchronized (135) and try need a braced body under a
            // kind-48 node; the other keywords take a single statement through labelledStatement,
            // which also accepts a block.
            node( (byte)48 );
            if( firstToken == 134 && curToken == 49 ) {
                // switch body must start with case or default
                switch( lookaheadToken() ) {
                case 70:
                case 100:
                case 106:
                    break;
                default:
                    errorExpecting( (short)100, (short)106 );
                    break;
                }
            }
            block( false );
            pop();
            break;
        }
        default: {
            labelledStatement( decideElement() );
            break;
        }
        }
        // For if (116), an else is parsed while the if node is still on the stack, which passes
        // the kind-58 check; an else followed by if nests each if inside the previous else.
        if( firstToken == 116 ) {
            if( curToken == 109 ) {
                controlStatement();
            }
        }
        else if( firstToken == 140 ) {
            // A try with neither resources nor a catch or finally reports error 24; any number of
            // catch clauses may follow, then one optional finally.
            boolean lonely = !foundResourceParens && curToken != 101 && curToken != 112;
            if( lonely )
                error( 24 );
            while( curToken == 101 )
                controlStatement();
            if( curToken == 112 )
                controlStatement();
        }
        // For do (107), the body must be followed by token 143, the while entry of the table, then
        // a parenthesised condition and 75.
        if( firstToken == 107 ) {
            if( curToken == 143 ) {
                skipToken();
                parenExpr();
            }
            else
                nextToken( (short)143 );
            nextToken( (short)75 );
        }
        // Pops the node pushed at the start; the early returns above pop it as well.
        pop();
    }

    /**
     * Saved labels are added to the statement that follows them.
     */
    private void labelledStatement( int decision ) {
        // Cancellation is polled once per statement, so a cancel request stops the parse at the
        // next statement with a CancellationException.
        checkIfCancelled();
        // Pending whitespace goes to the current parent before any new node is pushed.
        if( lastWhitespace != null ) {
            attachWhitespaceChain( lastWhitespace, stackTop );
            lastWhitespace = null;
        }
        // Leading labels are saved and the element after them is classified again, so a label
        // before a declaration reaches the error case below.
        if( (decision == SCAN_LABEL) && (curToken == 4) ) {
            saveLabels();
            decision = decideElement();
        }

        // A block here takes any saved labels.
        if( curToken == 49 ) {
            // block, possibly labelled
            node( (byte)48 );
            grabLabels();
            block( false );
            pop();
            return;
        }

        switch( decision ) {
        case SCAN_INVALID: // not legal here
            break;

        case SCAN_TY:
        case SCAN_VARIABLE_D:
        case SCAN_ANNOTATE: {
            // Declarations and annotations cannot stand where a single statement is expected, such
            // as after a label or as the body of a control statement.
            error( 18 );
            break;
        }

        case SCAN_CONTROL:
            controlStatement();
            break;

        case SCAN_LABEL:
            // Switch labels: 100 takes a list of expressions separated by 39, 106 takes none;
            // labels in front of a switch label are error 18.
            if( kw( curToken ) ) {
                if( labelCount > 0 )
                    error( 18 );
                node( (byte)23 );

                if( optionalToken( (short)100 ) ) {
                    do {
                        expression();
                    }
                    while( optionalToken( (short)39 ) );
                }
                else {
                    nextToken( (short)106 );
                }

                // Java 14 switch rules
                boolean rightArrow = false;
                // From JDK 14 the label may end in 82 instead of 38; the arrow form sets the
                // node's flag bits from 7 up and is followed by a block, by 137 (throw) under a
                // kind-62 node, or by an expression and 75.
                if( jdkVersion.isGreaterThanOrEqualTo14() ) {
                    rightArrow = curToken == 82;
                    if( rightArrow ) {
                        stackTop.symFlags |= 0xffffff80;
                    }
                    nextToken( (short)38, (short)82 );
                }
                else {
                    nextToken( (short)38 );
                }

                pop();
                if( rightArrow ) {
                    switch( curToken ) {
                    case 49:
                        block( false );
                        break;
                    case 137:
                        node( (byte)62 );
                        skipToken();
                        expression();
                        nextToken( (short)75 );
                        pop();
                        break;
                    default:
                        expression();
                        nextToken( (short)75 );
                        break;
                    }
                }
                break;
            }
            // A SCAN_LABEL decision reaching this point on a non-keyword token ends in
            // internalError.
            internalError();
            break;

        default: {
            byte statementType;
            // The kind comes from kw2stmtTable; failing that, yield gives 65, a bare 75 gives the
            // empty statement 54, and anything else gives an expression statement of kind 55.
            if( !kw( curToken ) || (statementType = kw2stmtTable[curToken - 96]) == 0 ) {
                if( matchIdentifier( "yield" ) && allowYieldStatement() ) {
                    statementType = 65;
                }
                else if( curToken == 75 ) {
                    statementType = 54;
                }
                else
                    statementType = 55;
            }
            node( statementType );
            grabLabels();
            switch( statementType ) {
            case 47: // assert
                skipToken();
                expression();
                if( optionalToken( (short)38 ) )
                    expression();
                break;
            case 49: // break
            case 51: // continue
                skipToken();
                if( curToken != 75 ) {
                    simpleName();
                }
                break;
            case 54: // empty statement
                break;
            case 59: // return
                // return takes an expression unless 75 or 70 follows it directly.
                skipToken();
                if( curToken != 75 && curToken != 70 ) {
                    expression();
                }
                break;
            case 62: // throw
            case 65: // yield
                skipToken();
                expression();
                break;
            default:
                expression();
                break;
            }
            // Each simple statement must end with 75.
            nextToken( (short)75 );
            pop();
            break;
        }
        }
        // Labels that no node grabbed are discarded here.
        clearLabels();
    }

    /**
     * Reads an element in a local scope.
     *
     * Returns false if the element is not valid here.
     */
    final boolean codeElement() {
        // A leading 6 is consumed on its own and counts as a parsed element.
        if( optionalToken( (short)6 ) )
            return true;
        int decision = decideElement();
        // An undecided element is classified from the following token; when that decides, an
        // unexpected-token error is reported and parsing goes on with the new decision.
        if (decision == SCAN_UNKNOWN) {
            int newdecision = decideUnknownElement();
            if (newdecision != SCAN_UNKNOWN) {
                errorUnexpected();
                decision = newdecision;
            }
        }
        switch( decision ) {
        // Only SCAN_INVALID returns false, which is what triggers block's error recovery.
        case SCAN_INVALID:
            return false;
        case SCAN_ANNOTATE:
            // Annotations are consumed and the element reclassified; control then falls into the
            // next case, whose inner switch rejects a statement after annotations with error 33.
            saveAnnotations( true );
            decision = decideElement();
        case SCAN_TY:
        case SCAN_VARIABLE_D: 
        {
            switch( decision ) {
            case SCAN_TY:
                saveJavadocAndAnnotations();
                typeDeclaration( false );
                break;
            case SCAN_CONTROL:
            case SCAN_LABEL:
            case SCAN_STATEMENT:
            case SCAN_ANNOTATE:
                error( 33 );
                break;
            case SCAN_VARIABLE_D: {
                // A local variable declaration is a kind-18 node with one kind-17 child per
                // declarator, closed by 75.
                node( (byte)18 );
                localVariables( (byte)17 );
                nextToken( (short)75 );
                pop();
                break;
            }
            default:
                break;
            }
            break;
        }
        default:
            labelledStatement( decision );
            break;
        }
        return true;
    }

    /**
     * Reads the next element as a statement.
     *
     * Returns false for declarations and invalid elements.
     */
    final boolean statement() {
        // Declarations and annotations are refused before anything is consumed; any other decision
        // goes to codeElement, which classifies the element again.
        int decision = decideElement();
        switch( decision ) {
        case SCAN_INVALID:
        case SCAN_TY:
        case SCAN_VARIABLE_D:
        case SCAN_ANNOTATE:
            return false;
        default:
            return codeElement();
        }
    }

    /**
     * Returns the popped kind-2 node, or null when no 49 is found, in which case no node is
     * pushed; flag_noProcess is copied onto the node's syntax data.
     */
    @Override
    final Sym block( boolean flag_noProcess ) {
        // A stray token right before 49 is reported and skipped, so the block is still parsed.
        if( (curToken != 49) && (lookaheadToken() == 49) ) {
            errorUnexpected();
            skipToken();
        }
        if( curToken != 49 ) {
            error( 28 );
            return null;
        }

        node( (byte)2 );
        stackTop.symData.flag_noProcess = flag_noProcess;
        nextToken( (short)49 );

        if( !flag_lightparse ) {
            // giveError limits reports to one per run of failing elements: the first failure
            // reports, each later one skips a token, and a successful element re-arms the report.
            boolean giveError = true;
            int startToken;
            do {
                startToken = lexer.getTokenIndex();
                if( !codeElement() ) {
                    if( (curToken != 70) && (curToken != 0) ) {
                        // report once, then skip tokens until something parses
                        if( giveError ) {
                            giveError = false;
                            errorUnexpected();
                        }
                        else
                            skipToken();
                    }
                }
                else
                    giveError = true;

            }
            while( (curToken != 70) && (curToken != 0) && prevent_infinite( startToken ) );
        } else {
            // skip block contents until the matching '}' is found
            int braceCount = 0;
            // Light parse counts nested 49 and 70 tokens without building nodes; for contents a {
            // b } c } the count goes 1 then 0, and the second 70 at count 0 stops the loop.
            loop:
            do {
                switch( curToken ) {
                case 49:
                    braceCount++;
                    break;
                case 70:
                    if( braceCount == 0 )
                        break loop;
                    braceCount--;
                    break;
                default:
                    break;
                }
                skipToken();
            }while( curToken != 0 );
        }

        // Both modes stop on the closing 70, which is consumed here.
        nextToken( (short)70 );

        pop();
        return lastPop;
    }

    final void localVariables( byte symKind ) {
        // Full form: several declarators, initializers and bracket suffixes are all allowed.
        localVariables( symKind, true, true, true );
    }

    /**
     * The declaration node must already be pushed: annotations and modifiers attach to it and the
     * type is read once, then each declarator becomes its own symKind child; multiple false stops
     * after one, initializer false leaves a 33 unparsed, and arrays false skips bracket suffixes.
     */
    @Override
    final void localVariables( byte symKind, boolean multiple, boolean initializer, boolean arrays ) {
        grabAnnotations();
        modifiers();
        typeReference( true, false, false );
        do {
            node( symKind );
            simpleName();
            if( curToken == 58 ) {
                // Token 58 after the name reports error 36, but parsing continues.
                error( 36 );
            }
            if( arrays )
                bracketsOption();
            if( initializer && optionalToken( (short)33 ) ) {
                expression();
            }
            pop();
        }
        while( multiple && optionalToken( (short)39 ) );
    }

    /**
     * volatile so a value set from another thread is seen by the parsing thread; only
     * checkIfCancelled reads it.
     */
    protected volatile boolean isCancelled = false;

    /**
     * Throws {@link CancellationException} if the caller cancelled the parse.
     */
    protected void checkIfCancelled() {
        if( isCancelled )
            throw new CancellationException( "Parser cancelled by caller" );
    }
}
