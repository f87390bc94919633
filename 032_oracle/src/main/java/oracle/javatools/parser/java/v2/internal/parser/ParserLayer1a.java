/*
 * Builds the token stream and the lexers that the parser layers read from, then offers them token
 * classification by numeric range, consuming a token while checking it is the expected one,
 * lookahead that leaves the main lexer in place, and a count of line breaks before each token.
 * initializeLexerState must run before skipToken or any lookahead, because it creates lexer,
 * lookahead and lineMap. When JDK 5 is requested, the tokens are scanned first to decide whether
 * to lex again as JDK 4. Error reporting is left abstract for subclasses.
 */
package oracle.javatools.parser.java.v2.internal.parser;

import oracle.javatools.buffer.LineMap;
import oracle.javatools.buffer.ReadTextBuffer;
import oracle.javatools.buffer.TextBuffer;
import oracle.javatools.parser.java.v2.JavadocTokens;
import oracle.javatools.parser.java.v2.JdkVersion;
import oracle.javatools.parser.java.v2.internal.InternalConstants;
import oracle.javatools.parser.java.v2.internal.InternalUtilities;
import oracle.javatools.parser.java.v2.internal.symbol.ErrorSym;
import oracle.javatools.parser.java.v2.internal.symbol.FileSym;
import oracle.javatools.parser.java.v2.scanner.ArrayedLexer;
import oracle.javatools.parser.java.v2.scanner.JavaLexer;
import oracle.javatools.parser.java.v2.scanner.LexerUtilities;
import oracle.javatools.parser.java.v2.scanner.TokenArray;

abstract class ParserLayer1a extends InternalUtilities
        implements InternalConstants, JavadocTokens {
    public static boolean literal(int token) {
        return 8 <= token && token < 16;
    }

    static boolean kw(int token) {
        return 96 <= token && token < 146;
    }

    static boolean op(int token) {
        return 32 <= token && token < 83;
    }

    public static boolean primitive(int token) {
        switch (token) {
        case 97:
        case 99:
        case 102:
        case 108:
        case 113:
        case 120:
        case 122:
        case 130:
            return true;
        default:
            return false;
        }
    }

    /**
     * For token 4 the token's text decides the result: "sealed" maps to 262144. For "non", the
     * text from this token's start to the end of the token two places later is read, so
     * "non-sealed", lexed as three tokens, maps to 524288. Any other text gives 0. All other
     * tokens go to LexerUtilities. This assumes index tkIndex + 2 exists whenever the text is
     * "non".
     */
    public int tokenToModifier(final int tk, final int tkIndex) {
        if (tkIndex >= 0 && tk == 4) {
            String tokenText = getTokenString(tkIndex);
            if ("sealed".equals(tokenText))
                return 262144;

            if ("non".equals(tokenText)) {
                int start = tokenArray.tokenStarts[tkIndex];
                int end = tokenArray.tokenEnds[tkIndex + 2];
                tokenText = textBuffer.getString(start, end - start);
                if ("non-sealed".equals(tokenText))
                    return 524288;
            }
            return 0;
        }
        return LexerUtilities.keywordToModifier(tk);
    }

    protected String getTokenString(int tkIndex) {
        int start = tokenArray.tokenStarts[tkIndex];
        int end = tokenArray.tokenEnds[tkIndex];
        int len = end - start;
        // A zero or negative span yields an empty string rather than reading the buffer.
        String tokenText = len > 0 ? textBuffer.getString(start, len) : "";
        return tokenText;
    }

    boolean flag_importsonly = false;
    boolean flag_lightparse = false;
    boolean flag_frozenlexer = false;
    boolean flag_usetokenarray = false;
    boolean flag_setnew = false;
    private boolean flag_firstSkipToken;
    FileSym symFile;
    short curToken;
    byte newlineCount;
    JdkVersion jdkVersion;
    TokenArray tokenArray;
    ArrayedLexer lexer;
    ArrayedLexer lookahead;
    ReadTextBuffer textBuffer;
    /**
     * Only set when the buffer is a TextBuffer; otherwise skipToken leaves newlineCount at 0.
     */
    private LineMap lineMap = null;

    void initializeLexerState(int offset) {
        // Reusing the file's token array needs symFile to be set before this call.
        if (flag_usetokenarray) {
            tokenArray = symFile.getTokenArray();
        } else {
            // init tokenArray
            JavaLexer altlex = new JavaLexer(jdkVersion);
            altlex.setTextBuffer(textBuffer);
            tokenArray = new TokenArray(altlex);
            // A JDK 5 request falls back to JDK 4, with the buffer lexed again, when shouldUse5
            // rejects the tokens.
            if (jdkVersion == JdkVersion.JDK_5) {
                if (!shouldUse5(tokenArray)) {
                    this.jdkVersion = JdkVersion.JDK_4;
                    altlex = new JavaLexer(jdkVersion);
                    altlex.setTextBuffer(textBuffer);
                    tokenArray = new TokenArray(altlex);
                }
            }
        }
        // Both lexers share one token array; the main lexer starts at offset, while lookahead
        // skips comments and is positioned only when a lookahead call is made.
        lexer = new ArrayedLexer(tokenArray, new JavaLexer(jdkVersion));
        lexer.setTextBuffer(textBuffer);
        lexer.setPosition(offset);

        lookahead = new ArrayedLexer(tokenArray, new JavaLexer(jdkVersion));
        lookahead.setTextBuffer(textBuffer);
        lookahead.setSkipComments(true);

        if (textBuffer instanceof TextBuffer)
            lineMap = ((TextBuffer) textBuffer).getLineMap();

        flag_firstSkipToken = true;
    }

    public void setTextBuffer(ReadTextBuffer buffer) {
        textBuffer = buffer;
    }

    /**
     * On a mismatch the error is reported and the current token is not consumed.
     */
    final void nextToken(short tk) {
        if (curToken == tk) {
            skipToken();
        } else {
            errorExpecting(tk);
        }
    }

    final void nextToken(short tk1, short tk2) {
        if (curToken == tk1 || curToken == tk2) {
            skipToken();
        } else {
            errorExpecting(tk1, tk2);
        }
    }

    final boolean optionalToken(short tk) {
        if (curToken != tk) {
            return false;
        }
        skipToken();
        return true;
    }

    final boolean optionalToken(short tk1, short tk2) {
        if (curToken == tk1 || curToken == tk2) {
            skipToken();
            return true;
        }
        return false;
    }

    void skipToken() {
        if (flag_frozenlexer) {
            internalError();
        }
        // The previous token's end offset must be read before lex() moves the lexer on; it is the
        // base for the line difference.
        final int lastEndOffset = lexer.getEndOffset();
        curToken = (short) lexer.lex();
        final int curStartOffset = lexer.getStartOffset();
        newlineCount = 0;
        if (lineMap != null) {
            final int actualLine = lineMap.getLineFromOffset(curStartOffset);
            int c;
            if (flag_firstSkipToken) {
                // we want to set newlineCount to 1 for 1st line
                c = actualLine + 1;
            } else {
                // A negative end offset, meaning there was no previous token, gives a count of 0.
                if (lastEndOffset >= 0)
                {
                    final int oldLine = lineMap.getLineFromOffset(lastEndOffset);
                    c = (actualLine - oldLine);
                } else {
                    c = 0;
                }
            }
            // Clamped so the byte cannot overflow; a gap of 300 lines is stored as 127.
            if (c < 127) {
                newlineCount = (byte) c;
            } else {
                newlineCount = 127;
            }
        }
        flag_firstSkipToken = false;
    }

    /**
     * small look ahead.
     */
    final int lookaheadToken() {
        if (flag_frozenlexer) {
            internalError();
        }
        // The lookahead lexer is moved to the main lexer's index; the first lex result is
        // discarded and the second is returned, so the main lexer's position is left untouched.
        lookahead.setTokenIndex(lexer.getTokenIndex());
        lookahead.lex();
        return lookahead.lex();
    }

    /**
     * small look ahead.
     */
    final int lookaheadToken(int count) {
        if (flag_frozenlexer) {
            internalError();
        }
        lookahead.setTokenIndex(lexer.getTokenIndex());
        int token = lookahead.lex();
        // With count 0 the first lex result is returned; count 1 gives the same result as
        // lookaheadToken().
        for (int i = 0; i < count; i++) {
            token = lookahead.lex();
        }
        return token;
    }

    /**
     * small look ahead.
     */
    final int[] lookaheadTokens(int count) {
        if (flag_frozenlexer) {
            internalError();
        }
        lookahead.setTokenIndex(lexer.getTokenIndex());
        lookahead.lex();
        int[] tokens = new int[count];
        for (int i = 0; i < count; i++) {
            tokens[i] = lookahead.lex();
        }
        return tokens;
    }

    /**
     * When the lexer has not advanced since begin, one token is reported and skipped, and false is
     * returned so the caller's loop stops instead of spinning.
     */
    final boolean prevent_infinite(int begin) {
        final int end = lexer.getTokenIndex();
        if (begin == end) {
            errorUnexpected(); // skips one token and errors
            return false; // abort loop
        }
        return true;
    }

    abstract void notImplementedYet(String feature);

    abstract void internalError();

    abstract ErrorSym error(int error);

    abstract ErrorSym errorExpecting(short tk1);

    abstract ErrorSym errorExpecting(short tk1, short tk2);

    final ErrorSym errorUnexpected() {
        ErrorSym error = error(29);
        skipToken();
        return error;
    }

    /**
     * The first occurrence of token 145 that matches a rule decides the result: a modifier keyword
     * before it, or token 4 or 49 after it, gives true. An operator or token 119 after it gives
     * false. Other occurrences are passed over.
     */
    private static boolean shouldUse5(TokenArray tk) {
        int size = tk.tokenCount;
        for (int i = 0; i < size; i++) {
            short value = tk.tokenValues[i];
            if (value == 145) {
                if (i > 0) {
                    short pre = tk.tokenValues[i - 1];
                    if (LexerUtilities.keywordToModifier(pre) != 0) {
                        return true;
                    }
                }
                if (i < size - 1) {
                    short next = tk.tokenValues[i + 1];
                    if (next == 4 || next == 49)
                        return true;
                    if (op(next) || next == 119)
                        return false;
                }
            }
        }
        // No deciding occurrence, including an empty array, keeps JDK 5.
        return true;
    }
}
