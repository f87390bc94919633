package oracle.javatools.parser.java.v2.internal.parser;

import java.util.concurrent.ConcurrentHashMap;

import oracle.javatools.mt.annotation.CodeSharingSafe;
import oracle.javatools.parser.java.v2.JdkVersion;
import oracle.javatools.parser.java.v2.common.CommonUtilities;
import oracle.javatools.parser.java.v2.internal.symbol.FileSym;
import oracle.javatools.parser.java.v2.internal.symbol.Sym;
import oracle.javatools.parser.java.v2.internal.symbol.SymFactory;
import oracle.javatools.parser.java.v2.internal.symbol.TreeSym;
import oracle.javatools.parser.java.v2.model.SourceFile;
import oracle.javatools.parser.java.v2.scanner.TokenArray;

/**
 * Entry points for full and isolated parses. Each parse holds this parser's monitor and the text
 * buffer's read lock. Only full parses register the calling thread in threadParserMap, so only
 * they can be reached by cancelParse.
 */
public class ParserDriver extends ParserLayer5 {
    /**
     * Attempts to cancel a parse in a thread
     * 
     * @param thread
     *            the thread to cancel
     * @return true if the parse was cancelled
     */
    public static boolean cancelParse(Thread thread) {
        ParserDriver parser;

        // Returns false when the thread is not inside parse(). The entry is removed in parse's
        // finally block, and parseIsolated never registers one.
        if ((parser = threadParserMap.get(thread)) == null) {
            return false;
        }

        // Only the flag is set here; this call does not interrupt the running parse.
        parser.isCancelled = true;
        return true;
    }

    public SourceFile parse(JdkVersion jdkVersion) {
        return parse(jdkVersion, false);
    }

    /**
     * main entry point for parsing files either partially or completely
     * 
     * @return the parsed SourceFile
     */
    public SourceFile parse(JdkVersion jdkVersion, boolean lightParse) {
        FileSym returnFile;

        // register this parser for the current thread so it can be cancelled
        synchronized (this) {
            threadParserMap.put(Thread.currentThread(), this);
            try {
                flag_lightparse = lightParse;
                try {
                    // Set before initializeLexerState, which may lower it from JDK_5 to JDK_4
                    // after scanning the tokens.
                    this.jdkVersion = jdkVersion;

                    initializeLexerState(0);
                    initializeParserState(null);

                    textBuffer.readLock();
                    try {
                        compilationUnit();

                        // clean up the symbol stack
                        pop();
                        // The file node spans every token: for 10 tokens, symStart is 0 and symEnd
                        // is 9.
                        symFile.symStart = 0;
                        symFile.symEnd = symFile.getTokenArray().tokenCount - 1;
                        symFile.setPossibleTypes(
                                CommonUtilities.immutableCopy(possibleTypes));
                        processNode(symFile);

                        symFile.isLightSourceFile = lightParse;

                        returnFile = symFile;
                        // The parser drops its reference so the next parse starts without a file;
                        // the result leaves only through returnFile.
                        symFile = null;
                    } finally {
                        textBuffer.readUnlock();
                    }
                } catch (OutOfMemoryError outofmemory) {
                    System.err.print("OutOfMemoryError parsing ");
                    System.err.println(symFile.getURL().getPath());
                    throw outofmemory;
                }
            } finally {
                // Runs on every exit, so a thread that has left parse() is never found by
                // cancelParse.
                threadParserMap.remove(Thread.currentThread());
            }
        }

        return returnFile;
    }

    /**
     * Parses part of a source file isolated from the FileSym. The file's token array and
     * parse errors are restored after the parse.
     * 
     * @param file
     *            file to parse
     * @param offset
     *            offset in the file to start parse
     * @param mode
     *            mode for parsing
     * @return symbol node parsed out. can be null if nothing usable was parsed
     */
    public Sym parseIsolated(FileSym file, int offset, byte mode) {
        // The parser is locked before the file; other code taking both locks must use the same
        // order to avoid deadlock.
        synchronized (this) {
            synchronized (file) {
                // save current information about sourceFile
                TokenArray savedTokenArray = file.getTokenArray();
                // Saved so the file keeps its own token array and errors whatever the isolated
                // parse does.
                TreeSym savedParseErrors = file.parseErrors;

                // set new information about this sourceFile
                file.parseErrors = (TreeSym) SymFactory.createNode(file,
                                                                   99);
                // Errors from this parse collect in a fresh node under the file and are discarded
                // when the finally block restores the saved node.
                file.parseErrors.symParent = file;

                try {
                    flag_setnew = true;
                    Sym parseNode = parseImpl(file, offset, mode);

                    if (parseNode == null)
                        return null;

                    // to remove side effects(ie. SkipTokenNode) left by the Parser
                    if (parseNode.isSynthetic()) {
                        return null;
                    }

                    // Order matters: the text is saved before the offsets are cleared, so the
                    // returned node keeps its text but no file positions.
                    parseNode.saveText(textBuffer);
                    parseNode.clearOffsets();

                    return parseNode;
                } finally {
                    // Restored on every path, including the null returns and exceptions.
                    flag_setnew = false;
                    file.setTokenArray(savedTokenArray);
                    file.parseErrors = savedParseErrors;
                }
            }
        }
    }

    /**
     * Parses a part of a source file. The semantics of the parameters are the same as in {@link #parseIsolated}.
     */
    private Sym parseImpl(FileSym file, int offset, byte mode) {
        // make sure no parser state is left on the file
        SyntaxData fileSymData = file.symData;
        // A non-null symData means an earlier parse left state on the file, so this call refuses
        // to mix with it.
        if (fileSymData != null) {
            throw new IllegalArgumentException(
                    "Uncleared parser storage");
        }

        jdkVersion = file.getJdkVersion();
        initializeLexerState(offset);
        initializeParserState(file);

        textBuffer.readLock();
        try {
            // Sets every bit from 7 upward for the duration of the parse.
            file.symFlags |= 0xffffff80;

            node((byte) 99);

            // dispatch to method to parse a code element only
            switch (mode) {
            case 1:
                annotation(false);
                if (lastPop != null) {
                    SyntaxData data = lastPop.symData;
                    data.flag_repushed = true;
                    data.flag_noProcess = false;
                    processNode(lastPop);
                }
                break;
            case 2:
                block(false);
                break;
            case 3:
                codeElement();
                break;
            case 4:
                saveJavadocAndAnnotations();
                typeDeclaration(false);
                break;
            case 5:
                expression();
                break;
            case 6:
                saveJavadoc();
                grabJavadoc();
                break;
            case 7:
                saveJavadocAndAnnotations();
                memberDeclaration();
                break;
            case 8:
                statement();
                break;
            case 9:
                returnType();
                break;
            case 10:
                typeArgument();
                break;

            case 11:
                expressionAllowAnnotations();
                break;

            default:
                throw new IllegalArgumentException();
            }

            // clean up the symbol stack
            Sym node = lastPop;
            pop();

            // Clearing symData keeps parseImpl's precondition true for the next call on this file.
            file.symData = null;
            symFile = null;

            // detach the node from file
            if (node != null)
                node.symParent = null;
            return node;
        } finally {
            // Clears bits 7 and up even if they were set before the parse; only bits 0 to 6 keep
            // their earlier values.
            file.symFlags &= 0x7f;
            textBuffer.readUnlock();
        }
    }

    /**
     * Static and concurrent because cancelParse reads it from another thread without taking the
     * parser's lock.
     */
    @CodeSharingSafe("StaticField")
    private static ConcurrentHashMap<Thread, ParserDriver> threadParserMap = new ConcurrentHashMap<>();
}
