package oracle.javatools.parser.java.v2.internal.parser;

import java.util.HashSet;
import java.util.Stack;

import oracle.javatools.buffer.TextBuffer;
import oracle.javatools.parser.java.v2.internal.symbol.ClassSym;
import oracle.javatools.parser.java.v2.internal.symbol.ErrorSym;
import oracle.javatools.parser.java.v2.internal.symbol.FileSym;
import oracle.javatools.parser.java.v2.internal.symbol.NameSym;
import oracle.javatools.parser.java.v2.internal.symbol.Sym;
import oracle.javatools.parser.java.v2.internal.symbol.SymFactory;
import oracle.javatools.parser.java.v2.internal.symbol.WhitespaceSym;
import oracle.javatools.parser.java.v2.model.ClassKind;

/**
 * Layer 1b resolves utility methods, definitions and changes required by node()
 * and skipToken().
 */
abstract class ParserLayer1b extends ParserLayer1a {
  Sym stackTop;
  Sym[] stack;
  Sym lastPop;
  Sym stackRoot;

  /**
   * Last WhitespaceSym if we are not in the middle of handling a cluster.
   */
  WhitespaceSym lastWhitespace;

  SyntaxData errorData;
  HashSet<String> possibleTypes;

  short stackHeight;

  int lastTokenIndex;
  int errorCount;
  int lastErrorIndex;

  void initializeParserState(FileSym file) {
    stackTop = null;
    stack = new Sym[4];
    stackHeight = 0;
    if (file == null) {
      file = SymFactory.createFile();
    }

    symFile = file;
    symFile.symStart = 0;
    symFile.symData = new SyntaxData();

    // Pass interior token array to FileSym
    symFile.setTokenArray(tokenArray);

    // store the jdk version so that any processing code can access it
    symFile.setJdkVersion(jdkVersion);

    errorData = new SyntaxData();
    // If parseErrors ever goes through processNode, this flag keeps it from being added as a kid
    // of its parent.
    errorData.flag_repushed = true;

    symFile.parseErrors.treeChildren = Sym.EMPTY_ARRAY;
    symFile.parseErrors.symData = errorData;

    if (textBuffer instanceof TextBuffer) {
      symFile.bufferChangeId = ((TextBuffer) textBuffer).getChangeId();
    }

    possibleTypes = new HashSet<String>();

    errorCount = 0;
    lastErrorIndex = -1;
    lastWhitespace = null;

    // Tokens are read before the root is created, so the root starts at the first non-whitespace
    // token.
    skipToken();

    // root node of the tree
    node((byte) 98);
    stackRoot = stackTop;
    // push gave the root a null parent because the stack was empty.
    stackRoot.symParent = symFile;
  }

  final void simpleName() {
    if (curToken == 4) {
      node((byte) 20);
      NameSym nameSym = (NameSym) stackTop;
      nameSym.nameString = getTokenString();
      skipToken();
      pop();
    } else if (kw(curToken)) {
      node((byte) 20);
      // Keywords are taken as names; all but these and primitives are reported
      switch (curToken) {
      case 133:
      case 136:
      case 141:
        break;
      default:
        if (!primitive(curToken)) {
          errorExpecting((short) 4);
        }
      }

      NameSym nameSym = (NameSym) stackTop;
      // Keyword tokens start at 96, matching the KW_words offset in tokenToString.
      nameSym.nameString = KW_words[curToken - 96];
      skipToken();
      pop();
    }
    else {
      errorExpecting((short) 4);
    }
  }

  /**
   * Builds a name symbol for the current token that is not added to the tree.
   * @return the name symbol
   */
  final Sym simpleNameNoStack() {
    // pop overwrites lastPop, so it is restored and callers still see the last node that went into
    // the tree.
    Sym saveLastPop = lastPop;
    try {
      node((byte) 20);
      String name = getTokenString();
      skipToken();
      NameSym nameSym = (NameSym) stackTop;
      SyntaxData data = nameSym.symData;
      data.flag_noProcess = true; // This is not going to be part of the tree
      
      nameSym.nameString = name;
      pop();
      return nameSym;
    } finally {
      lastPop = saveLastPop;
    }
  }

  /** Fake name node with no content */
  final Sym dummy_name() {
    Sym saveLastPop = lastPop;
    try {
      // No token is consumed, so pop treats this node as empty and it never receives an end.
      node((byte) 20);
      NameSym nameSym = (NameSym) stackTop;
      SyntaxData data = nameSym.symData;
      data.flag_noProcess = true; // This is not going to be part of the tree
      
      nameSym.nameString = "";
      pop();
      return nameSym;
    } finally {
      lastPop = saveLastPop;
    }
  }

  final Sym qualifiedName() {
    node((byte) 20);
    StringBuilder builder = new StringBuilder(getTokenString());
    nextToken((short) 4);
    // On JDK 8 and later, stop before a dot followed by token 79
    while ((curToken == 43) && !((lookaheadToken() == 79) && jdkVersion.isGreaterThanOrEqualTo8())) {
      nextToken((short) 43);
      String maybeIdentifier = getTokenString();
      nextToken((short) 4);
      builder.append('.').append(maybeIdentifier);
    }
    NameSym nameSym = (NameSym) stackTop;
    nameSym.nameString = builder.toString();

    pop();
    // Null if pop judged the name empty.
    return lastPop;
  }

  /**
   * Specialized qualified name variant that disallows trailing wildcards
   */
  final void qualifiedNameVariant() {
    node((byte) 20);
    StringBuilder builder = new StringBuilder(getTokenString());
    nextToken((short) 4);
    // A dot not followed by an identifier, such as a wildcard, is left for the caller.
    while ((curToken == 43) && (lookaheadToken() == 4)) {
      nextToken((short) 43);
      builder.append('.').append(getTokenString());
      nextToken((short) 4);
    }
    NameSym nameSym = (NameSym) stackTop;
    nameSym.nameString = builder.toString();
    pop();
  }

  /**
   * Qualified name of an import, which may end in a wildcard.
   */
  final void importQualifiedName() {
    node((byte) 20);
    StringBuilder nameBuffer = new StringBuilder(getTokenString());
    nextToken((short) 4); // Skip first identifier
    // Every dot must be followed by either a wildcard (63) or an identifier.
    while (optionalToken((short) 43)) {
      if (curToken == 63) { // wildcard
        skipToken();
        nameBuffer.append(".*");
      } else {
        nameBuffer.append('.');
        nameBuffer.append(getTokenString());
        nextToken((short) 4);
      }
    }
    NameSym nameSym = (NameSym) stackTop;
    nameSym.nameString = nameBuffer.toString();
    pop();
  }

  final void syntheticName(String text) {
    synthetic_node((byte) 20);
    NameSym nameSym = (NameSym) lastPop;
    nameSym.nameString = text;
    // buildSelf is called here because synthetic nodes never pass through processNode.
    nameSym.buildSelf();
  }
  
  /**
   * Helper method to fetch the text of the current token
   * @return The text of the current token
   */
  protected String getTokenString() {
    return getTokenString(lexer.getTokenIndex());
  }
  
  /**
   * Helper method to fetch the text of the lookahead token
   * @return The text of the lookahead token
   */
  protected String getLookaheadTokenString() {
    return getTokenString(lookahead.getTokenIndex());
  }
  
  /**
   * Helper method for checking if the current token is the
   * specified identifier
   * @param identifier The identifier to look for.
   * @return true if the current token is an identifier and
   * matches specified identifier.
   */
  protected boolean matchIdentifier(String identifier) {
    return curToken == 4 && 
        identifier.equals(getTokenString());
  }
  
  /**
   * Helper method for checking if the current token is an identifier and
   * the lookahead token text is the specified identifier.
   * @param identifier The identifier to look for.
   * @return true if the current token is an identifier and the lookahead
   * token text matches specified identifier.
   */
  protected boolean matchLookaheadIdentifier(String identifier) {
    return curToken == 4 && 
        identifier.equals(getLookaheadTokenString());
  }

  private void setWhitespaceValue() {
    WhitespaceSym sym = (WhitespaceSym) stackTop;
    int index = sym.symStart;
    int start = tokenArray.tokenStarts[index];
    int end = tokenArray.tokenEnds[index];
    int length = end - start;

    // If length is zero, there is no text.
    if (length > 0) {
      // A zero-length token leaves tokenText unset.
      sym.tokenText = textBuffer.getString(start, length);
    }
  }

  final WhitespaceSym getPrecedingWhitespace(Sym sym) {
    SyntaxData data = sym.symData;
    return ((data != null) ? data.precedingWhitespace : null);
  }

  final void setPrecedingWhitespace(Sym sym, WhitespaceSym preceding) {
    SyntaxData data = sym.symData;
    // The symbol must still be unprocessed.
    if (data != null) {
      data.precedingWhitespace = preceding;
    } else {
      internalError();
    }
  }

  final void attachWhitespaceChain(WhitespaceSym sym, Sym parent) {
    if (parent == null) {
      internalError();
    }
    Stack<WhitespaceSym> syms = new Stack<WhitespaceSym>();
    WhitespaceSym curr = sym;
    // Walks backwards through precedingWhitespace and stops at the start of the chain or at a
    // symbol already processed.
    while ((curr != null) && (curr.symData != null)) {
      syms.push(curr);
      curr = getPrecedingWhitespace(curr);
    }
    // Process the chain oldest first
    while (!syms.empty()) {
      curr = syms.pop();
      curr.symParent = parent;
      if (curr.symStart < parent.symStart) {
        parent.symStart = curr.symStart;
      }
      processNode(curr);
    }
  }

  final void handleWhitespace(WhitespaceSym curr, Sym start) {
    Sym attach = start;
    // Climb to the outermost ancestor below the file node that the whitespace precedes
    while ((attach.symParent != null) && (attach.symParent.symKind != 98)
        && (curr.symStart <= attach.symParent.symStart)) {
      attach = attach.symParent;
    }
    Sym topAttach;
    if (attach.symParent != null) {
      topAttach = attach.symParent;
    } else {
      topAttach = attach;
    }
    attachWhitespaceChain(curr, topAttach);
  }

  /** Turns the current whitespace or comment token into a symbol chained to the previous one */
  private void handleOneWhitespaceToken() {
    boolean isComment = (curToken != 6);
    node((isComment) ? (byte) 95 : (byte) 97);

    SyntaxData data = stackTop.symData;
    data.flag_noProcess = true; // This is not going to be part of the tree

    WhitespaceSym sym = (WhitespaceSym) stackTop;
    sym.tokenValue = curToken; // Tells type of token.
    if (isComment && newlineCount > 0) {
      sym.symFlags |= 0x40;
    }
    // super.skipToken is used so this override is not entered recursively.
    super.skipToken();// Will not generate recursion on skipToken

    // newlineCount is tested again here because super.skipToken can change it.
    if (isComment && newlineCount > 0) {
      sym.symFlags |= 0xffffff80;
    }
    setWhitespaceValue();

    pop();
    // pop set symEnd to lastTokenIndex; a whitespace symbol spans only its own token.
    sym.symEnd = sym.symStart;

    if (lastWhitespace != null) {
      setPrecedingWhitespace(sym, lastWhitespace);
    }
    lastWhitespace = sym;
  }

  // Adds one marker symbol for each newline beyond the first
  private void saveBlanklines() {
    // One marker per extra newline. For example, newlineCount 3 adds two kind-96 symbols and
    // leaves the count at 1.
    while (newlineCount > 1) {
      node((byte) 96);
      WhitespaceSym lexicalSym = (WhitespaceSym) stackTop;
      SyntaxData data = stackTop.symData;
      data.flag_noProcess = true; // This is not going to be part of the tree

      pop();
      lexicalSym.symEnd = lexicalSym.symStart;

      if (lastWhitespace != null) {
        setPrecedingWhitespace(lexicalSym, lastWhitespace);
      }
      lastWhitespace = lexicalSym;
      --newlineCount;
    }
  }

  @Override
  final void skipToken() {
    // Pending whitespace must be attached before advancing, while stackTop is still the node that
    // was active when the whitespace was read.
    handleLastWhitespace();

    lastTokenIndex = lexer.getTokenIndex();
    // -1 means no token has been read yet; it is clamped to 0 so pop never stores a negative end.
    if (lastTokenIndex == -1) {
      lastTokenIndex = 0;
    }

    super.skipToken();

    // parse interior whitespace and comments independently
    while (true) {
      switch (curToken) {
      case 6:
      case 24:
      case 25:
      case 26:
        saveBlanklines();
        handleOneWhitespaceToken();
        break;
      default:
        saveBlanklines();
        return;
      }
    }
  }

  /**
   * Attaches pending whitespace to the current node or one of its ancestors.
   */
  final void handleLastWhitespace() {
    if (lastWhitespace != null) {
      // The whitespace belongs inside stackTop when it was already parented there or starts after
      // stackTop does. Otherwise an enclosing node takes it.
      if ((lastWhitespace.symParent == stackTop) || (stackTop.symStart < lastWhitespace.symStart)) {
        attachWhitespaceChain(lastWhitespace, stackTop);
      } else {
        handleWhitespace(lastWhitespace, stackTop);
      }
      lastWhitespace = null;
    }
  }

  final void node(byte sy) {
    if (flag_frozenlexer) {
      internalError();
    }

    Sym sym = SymFactory.createNode(symFile, sy);
    if (flag_setnew) {
      sym.symFormat |= 2;
    }
    push(sym);
  }

  final void push(Sym sym) {
    // The stack starts at 4 slots and doubles when full.
    if (stack.length == stackHeight) {
      Sym[] newStack;
      newStack = new Sym[2 * stack.length];
      System.arraycopy(stack, 0, newStack, 0, stack.length);
      stack = newStack;
    }

    // A symbol may be pushed only once; a non-null symData means it is already on the stack or was
    // never processed.
    if (sym.symData != null) {
      internalError();
    }

    SyntaxData data = new SyntaxData();
    sym.symParent = stackTop; // May be null
    sym.symStart = lexer.getTokenIndex();
    sym.symData = data;
    // pop checks that the depth recorded here matches the stack height, to detect unbalanced
    // push/pop.
    data.stackDepth = stackHeight;
    lastPop = null;

    // Store the current symbol at the top of the stack
    stack[stackHeight++] = sym;
    stackTop = sym;
  }

  final void pop() {
    if (stackTop != stack[stackHeight - 1]) {
      internalError();
    }

    SyntaxData symData = stackTop.symData;
    if (symData == null) {
      internalError();
    }
    if (symData.stackDepth != stackHeight - 1) {
      internalError();
    }

    lastPop = stackTop;
    if (stackHeight == 0) {
      internalError();
    }
    stack[--stackHeight] = null;
    stackTop = ((stackHeight == 0) ? null : stack[stackHeight - 1]);

    // A node that consumed no token is dropped and lastPop becomes null. Blank-line markers (96)
    // are exempt because they never consume a token, and the root (98) is exempt so an empty file
    // still gets a tree.
    boolean empty = (lexer.getTokenIndex() == lastPop.symStart) && (lastPop.symKind != 96);
    // Empty nodes are dropped, except the file node.
    if (empty && (lastPop.symKind != 98)) {
      lastPop = null;
      return;
    }

    // lastTokenIndex is the last token consumed before the current one, so the node ends on its
    // own last token rather than the lookahead.
    lastPop.symEnd = lastTokenIndex;
    // Whitespace, comments and detached names set flag_noProcess, so they are never added to their
    // parent here.
    if (!symData.flag_noProcess) {
      processNode(lastPop);
    }
  }

  /**
   * Unlike push, symParent and symStart are kept, because the symbol was already placed in the
   * tree.
   */
  final void repush(Sym sym) {
    if (stack.length == stackHeight) {
      Sym[] newStack;
      newStack = new Sym[2 * stack.length];
      System.arraycopy(stack, 0, newStack, 0, stack.length);
      stack = newStack;
    }

    if (sym.symData != null) {
      internalError();
    }

    SyntaxData data = new SyntaxData();
    sym.symData = data;
    data.stackDepth = stackHeight;
    data.flag_repushed = true;
    lastPop = null;

    // Store the current symbol at the top of the stack
    stack[stackHeight++] = sym;
    stackTop = sym;
  }

  final void processNode(Sym sym) {
    try {
      SyntaxData data = sym.symData;
      boolean repushed = false;
      if (data != null) {
        repushed = data.flag_repushed;
      }
      sym.buildSelf(); // does processing specific to symbol type
      // Clearing symData marks the node as processed. attachWhitespaceChain stops walking a chain
      // at the first symbol whose symData is null.
      sym.symData = null;

      Sym parent = sym.symParent;
      // A repushed symbol is already a child of its parent, so adding it again would duplicate it.
      if ((parent != null) && !repushed && (sym.symKind != 0)) {
        // Add self to parent.
        data = parent.symData;
        data.addKid(sym);
      }
    } catch (NullPointerException npe) {
      npe.printStackTrace();
      error(27);
    } catch (IndexOutOfBoundsException ioobe) {
      ioobe.printStackTrace();
      error(27);
    } catch (ClassCastException cce) {
      cce.printStackTrace();
      error(27);
    }
  }

  final void synthetic_node(byte sy) {
    if (flag_frozenlexer) {
      internalError();
    }

    // A synthetic node is never pushed. It has zero width, is added straight to stackTop's kids,
    // and is visible only through lastPop.
    Sym sym = SymFactory.createNode(symFile, sy);
    sym.symKind = sy;
    if (flag_setnew) {
      sym.symFormat |= 2;
    }
    sym.symParent = stackTop;
    sym.symStart = lexer.getTokenIndex();
    SyntaxData symData = stackTop.symData;
    if (symData == null) {
      internalError();
    }
    if (symData.stackDepth != stackHeight - 1) {
      internalError();
    }

    sym.symEnd = sym.symStart;
    Sym parent = stackTop;
    if (stackTop != null) {
      symData = parent.symData; // Set in push()
      symData.addKid(sym);
    }
    lastPop = sym;
  }

  final void swapChildren(Sym one, Sym two) {
    SyntaxData oneData = one.symData;
    SyntaxData twoData = two.symData;
    if ((oneData == null) || (twoData == null)) {
      internalError();
    }
    Sym[] tmp = oneData.kids;
    int tmpCount = oneData.kidCount;
    oneData.kids = twoData.kids;
    oneData.kidCount = twoData.kidCount;
    twoData.kids = tmp;
    twoData.kidCount = tmpCount;
    // Reset parents
    for (int i = 0; i < oneData.kidCount; i++) {
      oneData.kids[i].symParent = one;
    }
    for (int i = 0; i < twoData.kidCount; i++) {
      twoData.kids[i].symParent = two;
    }
  }

  @Override
  void notImplementedYet(String msg) {
    error(3, msg);
  }

  @Override
  void internalError() {
    // The message is fetched before error() so panic receives it even when the error itself was
    // suppressed.
    String fatalErrorMsg = errorToMessage(2);
    error(2, null);
    panic(fatalErrorMsg);
  }

  @Override
  ErrorSym error(int code) {
    ErrorSym error;
    switch (code) {
    case 16:
    case 20:
      // These messages name the kind of the enclosing class
      ClassSym context;
      if (stackTop instanceof ClassSym) {
        context = ((ClassSym) stackTop);
      } else {
        context = stackTop.getOwningClassSym();
      }
      if (context != null) {
        ClassKind classKind = context.getClassKind();
        error = error(code, classKind.keyword());
      } else {
        error = error(code, (String[]) null);
      }
      break;

    case 29:{
      error = error(code, tokenToString(curToken));
      break;
    }

    default:
      error = error(code, (String[]) null);
    }
    return error;
  }

  ErrorSym error(int code, String... errorMessageArguments) {
    return error(code, errorMessageArguments, curToken, lexer.getTokenIndex());
  }

  ErrorSym error(int code, String[] errorMessageArguments, short errorToken, int errorTokenIndex) {
    // Only the internal error code 2 may be reported once the lexer is frozen.
    if (flag_frozenlexer && (code != 2)) {
      internalError();
    }

    // Limit the number of errors and report at most one per token.
    if ((errorCount++ < 32) && (lastErrorIndex != errorTokenIndex)) {

      ErrorSym error = (ErrorSym) SymFactory.createNode(symFile, 8);
      error.symParent = symFile.parseErrors;
      error.symFile = symFile;
      error.symKind = 8;
      error.symStart = errorTokenIndex;
      error.symEnd = errorTokenIndex;
      error.errorCode = (short) code;
      error.errorToken = errorToken;
      // For codes 4 through 11 with two arguments, the arguments are offsets. Integer.decode also
      // accepts hex or octal forms.
      if (errorMessageArguments != null && errorMessageArguments.length == 2 && code >= 4 
          && code < 12) {
        // For literal errors both arguments are numeric offsets
        try {
          error.setStartOffset(Integer.decode(errorMessageArguments[0]));
          error.setEndOffset(Integer.decode(errorMessageArguments[1]));
        }   catch (NumberFormatException nfe) {
            // this should never happen
            assert false : "Invalid offset for literal error";
            error.setStartOffset(-1);
            error.setEndOffset(-1);
        }
      } else {
        error.setErrorMessageArguments(errorMessageArguments);
      }

      // If symbol is legal & not empty, start with that
      byte symKind = stackTop.symKind;
      // Kinds 1 to 97 index SRC_words; the file kind and other out-of-range kinds get no prefix.
      if ((1 <= symKind) && (symKind < 98)) {
        String prefix = symbolToString(stackTop.symKind).trim();
        if (!prefix.isEmpty()) {
          error.setErrorMessagePrefix(prefix + ": ");
        }
      }

      error.buildSelf();
      errorData.addKid(error);
      lastErrorIndex = errorTokenIndex;
      return error;
    }
    return null;
  }

  @Override
  ErrorSym errorExpecting(short token) {
    ErrorSym error = error(14, tokenToString(token));
    if (error != null) {
      error.errorIntData0 = token;
    }
    return error;
  }

  @Override
  ErrorSym errorExpecting(short tkn1, short tkn2) {
    ErrorSym error = error(15, tokenToString(tkn1), tokenToString(tkn2));

    // Always order so that small first.
    if (error != null) {
      // The stored pair is sorted, so (a, b) and (b, a) record the same data; the message keeps
      // the given order.
      if (tkn2 < tkn1) {
        short tmp = tkn1;
        tkn1 = tkn2;
        tkn2 = tmp;
      }
      error.errorIntData0 = tkn1;
      error.errorIntData1 = tkn2;
    }
    return error;
  }

  ErrorSym errorExpecting(String tokenDescription) {
    ErrorSym error = error(14, tokenDescription);

    if (error != null) {
      error.errorRefData = new Object[] { tokenDescription };
    }
    return error;
  }
  
  private static String symbolToString(byte sy) {
    String word = SRC_words[sy - 1];
    if (word.length() == 0) {
      return word;
    }
    char initial = word.charAt(0);
    // Only a leading letter is capitalized; other words are returned unchanged.
    if (!Character.isLetter(initial)) {
      return word;
    }
    return Character.toUpperCase(initial) + word.substring(1);
  }

  protected static String tokenToString(short tok) {
    // Operators occupy 32 to 82 and keywords 96 to 145; any other code not listed below is
    // "unknown token".
    if ((32 <= tok) && (tok < 83)) {
      return OP_words[tok - 32];
    }

    if ((96 <= tok) && (tok < 146)) {
      return KW_words[tok - 96];
    }

    switch (tok) {
    case 0:
      return "EOF";
    case 4:
      return "identifier";
    case 6:
      return "#sql clause";
    case 8:
      return "integer literal";
    case 10:
      return "floating-point literal";
    case 12:
      return "boolean literal";
    case 13:
      return "character literal";
    case 14:
      return "string literal";
    case 15:
      return "null";
    case 24:
      return "single-line comment";
    case 25:
      return "multi-line comment";
    case 26:
      return "javadoc comment";
    default:
      return "unknown token";
    }
  }

}
