/*
 * Builds expression trees for a Java source parser on top of the syntax-node stack inherited from
 * ParserLayer2, keeping a separate operand stack of Expr nodes. The six entry points at the end
 * all go through expr(), which swaps in a fresh operand stack and parses inside a temporary
 * container node. It then hands the single finished Expr back to the syntax stack and restores the
 * previous state. Parsing descends by precedence from assignmentExpr through conditionalExpr,
 * relationalExpr, shiftExpr, addExpr and multiplyExpr to unaryExpr, and each level combines
 * operands already on the operand stack through operate(). Lookahead checks (scanTypecast,
 * scanLambda, scanMethodReference, scanTypePrimary, allowYieldStatement) choose a form before it
 * is parsed, and subtrees built on the syntax stack, such as types, lambda parameters, annotations
 * and anonymous class bodies, are joined to the current Expr with attachSym().
 */
package oracle.javatools.parser.java.v2.internal.parser;

import oracle.javatools.parser.java.v2.JdkVersion;
import oracle.javatools.parser.java.v2.internal.symbol.BindingPatternSym;
import oracle.javatools.parser.java.v2.internal.symbol.ClassSym;
import oracle.javatools.parser.java.v2.internal.symbol.LambdaParameterSym;
import oracle.javatools.parser.java.v2.internal.symbol.Sym;
import oracle.javatools.parser.java.v2.internal.symbol.SymFactory;
import oracle.javatools.parser.java.v2.internal.symbol.TypeSym;
import oracle.javatools.parser.java.v2.internal.symbol.expr.ClassCreatorExpr;
import oracle.javatools.parser.java.v2.internal.symbol.expr.DummyExpr;
import oracle.javatools.parser.java.v2.internal.symbol.expr.Expr;
import oracle.javatools.parser.java.v2.internal.symbol.expr.LambdaExpr;
import oracle.javatools.parser.java.v2.internal.symbol.expr.LiteralExpr;
import oracle.javatools.parser.java.v2.internal.symbol.expr.SimpleNameExpr;
import oracle.javatools.parser.java.v2.internal.symbol.expr.TypeExpr;
import oracle.javatools.parser.java.v2.scanner.LexerLiteral;

/**
 * AST construction, general.
 */
abstract class ParserLayer3
  extends ParserLayer2
{

  /* parser expr internals */

  Expr[] prxops = null;
  /**
   * prxops is the operand stack and prxopc the number of live entries in it. expr() replaces both
   * with a fresh two-slot array for each parse and restores the caller's pair in its finally
   * block, and opnpush() doubles the array when it fills.
   */
  int   prxopc = 0;
  /**
   * True while an annotation value is parsed. It lets expression0 and assignmentExpr accept
   * annotation forms, and detectNonExpression consults it for token 79 before JDK 8; only
   * arguments_allow_annotations and expressionAllowAnnotations set it, and both restore it.
   */
  private boolean flag_inAnnotation = false;

  /**
   * Parses a class body; typeBodyExpr calls it between pushing and popping the anonymous class
   * node.
   */
  abstract void typeBody();

  /**
   * Called by expression0 to parse an annotation that appears as an expression.
   */
  abstract void annotation();

  /**
   * Returns the parsed block; unaryExpr passes true for a lambda body and false for a switch
   * expression body.
   */
  abstract Sym block(boolean isLambdaBody);

  /**
   * Parses one parameter under a node of the given kind; unaryExpr treats a true result as a
   * varargs parameter.
   */
  abstract boolean formalParameter(int index,
                                   boolean isExplicitType,
                                   byte nodeTypeKind);

  abstract void localVariables(byte modifierNodeKind,
                               boolean isInitRequired,
                               boolean isInferredTypePermitted,
                               boolean isVarUseExpression);

  abstract void modifiers();

  /**
   * True only when the current token has kind 4, the parsed JDK level is at least atVersion and
   * the token text equals keyword. Unlike jdkIdentifierCurrent it checks the token kind, so a
   * token of another kind with the same text does not match.
   */
  protected boolean jdkStringCurrent(String keyword,
                                     JdkVersion atVersion) {
    return
      curToken == 4 && jdkVersion.isGreaterThanOrEqualTo(atVersion)
        && keyword.equals(getTokenString());
  }

  /**
   * The same test as jdkStringCurrent, applied to the next token through lookaheadToken() and
   * getLookaheadTokenString().
   */
  protected boolean jdkStringLookahead(String keyword,
                                     JdkVersion atVersion) {
    return
      lookaheadToken() == 4 && jdkVersion.isGreaterThanOrEqualTo(atVersion)
        && keyword.equals(getLookaheadTokenString());
  }

  /**
   * Compares only the JDK level and the token text, with no check of token kind.
   */
  protected boolean jdkIdentifierCurrent(String keyword,
                                         JdkVersion atVersion) {
    return
      jdkVersion.isGreaterThanOrEqualTo(atVersion)
        && keyword.equals(getTokenString());
  }

  /**
   * The lookahead counterpart of jdkIdentifierCurrent, reading the next token's text.
   */
  protected boolean jdkIdentifierLookahead(String keyword,
                                           JdkVersion atVersion) {
    return
      jdkVersion.isGreaterThanOrEqualTo(atVersion)
        && keyword.equals(getLookaheadTokenString());
  }

  /**
   * Parse body for anonymous inner class.
   *
   * @param superType Type representing super class / interface.
   */
  private void typeBodyExpr(TypeSym superType) {
    // The creator node built by creatorExpr is still on top of the operand stack; it is repushed
    // onto the syntax stack so the class body node created next becomes its child there.
    ClassCreatorExpr creatorp =
        (ClassCreatorExpr)opnpeek();
    repush(creatorp);
    SyntaxData data = creatorp.symData;
    data.flag_noProcess = true;
    try {
      // lastPop changes only if typeBody() produced and popped a node, so comparing it with the
      // saved value tells whether there is a class symbol to attach.
      Sym savedPop = lastPop;
      node((byte) 3);
      stackTop.symFlags |= 0xffffff80;
      typeBody();
      pop();
      if (savedPop != lastPop) {
        attachSym(lastPop);
        ClassSym classSym =(ClassSym)lastPop;
        // The anonymous class records the type written after token 124, which creatorExpr passes
        // in, as its super type.
        classSym.superType = superType;
      }
    }
    catch (RuntimeException x) {
      x.printStackTrace();
      return;
    }
    finally {
      pop();
      creatorp.symData = null;
    }
  }

  /**
   * Parses type arguments, if any, into a detached holder node.
   *
   * @return The holder node, or <tt>null</tt> if there are no type arguments.
   */
  private Expr saveTypeArguments() {
    // Type arguments are parsed into a kind 26 holder that is pushed on the syntax stack but never
    // placed on the operand stack, so they can be read before the node they belong to exists.
    if (scanTypeArguments()) {
      Expr typeArgumentList = opn((byte) 26);
      push(typeArgumentList);
      SyntaxData syntaxData = typeArgumentList.symData;
      syntaxData.flag_noProcess = true;
      try {
        typeArguments(false);
      } catch (RuntimeException x) {
        x.printStackTrace();
        typeArgumentList = null;
      } finally {
        pop();
      }
      return typeArgumentList;
    } else {
      return null;
    }
  }

  /**
   * Move typeargs captured by type args into main tree.
   *
   * @param typeArgumentList Node returned by saveTypeArguments().
   */
  private void grabTypeArgs(Expr typeArgumentList) {
    // Each child collected on the holder becomes the next child of the Expr on top of the operand
    // stack, so callers run this after the owning node is built, as creatorExpr,
    // finishMethodReference and the selector loop in unaryExpr do.
    if (typeArgumentList != null) {
      SyntaxData syntaxData = typeArgumentList.symData;
      Sym[] typeArguments = syntaxData.kids;
      for (int x = 0; x < syntaxData.kidCount; x++) {
        attachSym(typeArguments[x]);
      }
    }
  }

  /**
   * Wrap type reference expression.
   *
   * @param allowArray <tt>true</tt> iff array suffix is allowed.
   */
  private void typeExpr(boolean allowArray,
                        boolean dontConsumeKeywords,
                        boolean allowDiamondTypeArguments) {
    // Creates an empty type node (kind 54, no operands, one spare slot) on the operand stack and
    // repushes it on the syntax stack, so whatever the type parsers build becomes its child.
    operate((byte) 54,0,1,(byte)0);
    Expr typp = opnpeek();
    typp.symStart = lexer.getTokenIndex();
    repush(typp);
    SyntaxData data = typp.symData;
    data.flag_noProcess = true;
    try {
      Sym savedPop = lastPop;
      // Token 141 goes through returnType(); dontConsumeKeywords selects primaryTypeReference(),
      // and otherwise typeReference() applies the array and diamond options.
      if (curToken == 141) {
        returnType();
      }
      else if (dontConsumeKeywords) {
        primaryTypeReference();
      }
      else {
        typeReference(allowArray,false,allowDiamondTypeArguments);
      }

      // If no node was popped, the type has no children and a zero-width span at its start index.
      if (savedPop != lastPop) {
        attachSym(lastPop);
      }
      else {
        typp.treeChildren = Sym.EMPTY_ARRAY;
        typp.symEnd = typp.symStart;
      }
      // Other children collected on the syntax data, except the one already attached as an
      // operand, are added to the subtree only.
      for (int x = 0; x < data.kidCount; x++) {
        if(data.kids[x] != lastPop) typp.addToSubtree(data.kids[x]);
      }
    }
    catch (RuntimeException x) {
      x.printStackTrace();
      return;
    }
    finally {
      pop();
      typp.symData = null;
    }
  }


  /**
   * Builds a zero-width dummy expression at the last token index, marked with access bit 0x1000;
   * it is pushed wherever an operand is required but cannot be parsed, and opnpush uses one for
   * null.
   */
  protected DummyExpr getDummyExpr()
  {
    DummyExpr dummyExpr = new DummyExpr();
    dummyExpr.symStart = lastTokenIndex;
    dummyExpr.symEnd = lastTokenIndex;
    dummyExpr.symFile = symFile;
    dummyExpr.symAccess |= 0x1000;
    return dummyExpr;
  }

  /**
   * Caches the result of allowYieldStatement for one token index: the positive index means true
   * and the negated index means false, so a repeated check at the same token skips the lookahead.
   */
  int yieldCache = 0;

  /**
   * Selectors for expr(): a single expression, a parenthesized expression, an argument list, or a
   * list separated by token 39 wrapped in a kind 26 node.
   */
  private static  final int ENTRYPOINT_REGULAR = 0;
  private static  final int ENTRYPOINT_PAREN_EXPR = 1;
  private static  final int ENTRYPOINT_ARGUMENTS = 2;
  private static  final int ENTRYPOINT_EXPR_LIST = 3;

  /**
   * Check whether the next token sequence could be a yield statement.
   * Currently {@code yield} is a valid identifier and using it as such
   * is legal. It has special meaning in a switch expression.
   * @return Whether the sequence is a valid yield statement.
   */
  protected final boolean allowYieldStatement()
  {
    // Before JDK 14 yield is always treated as an ordinary identifier.
    if (!jdkVersion.isGreaterThanOrEqualTo14()) {
      return false;
    }

    int yieldToken = lexer.getTokenIndex();
    // Example: a true result at token index 17 stores 17 and a false one stores -17; a later call
    // at index 17 matches Math.abs(yieldCache) and returns yieldCache > 0 without scanning again.
    if (yieldToken == Math.abs(yieldCache)) {
      return yieldCache > 0;
    }

    boolean result;

    // The decision rests on the token after yield, lookaheadToken(1); every token in this first
    // group makes it a yield statement outright.
    switch (lookaheadToken(1))
    {
      case 4 :
      case 8 :
      case 9 :
      case 10 :
      case 11 :
      case 12 :
      case 13 :
      case 14 :
      case 15 :
      case 59 :
      case 67 :
      case 124 :
      case 133 :
      case 134 :
      case 136 :
      case 75 :
        result = true;
        break;

        // Set to true but check lookaheadToken(2)
      case 35 :
      // For 35 and 53 here, and 40 and 48 below, the result is true unless the token after them,
      // lookaheadToken(2), is 75.
      case 53 :
        result = lookaheadToken(2) != 75;
        break;
      case 40 :
      case 48 :
        result = lookaheadToken(2) != 75;
        break;

      // For token 55 the scan counts nesting from position 2: each 55 raises balance, each 72
      // lowers it, and a 39 seen at balance 1 marks a top-level comma; it stops at token 0 or once
      // balance reaches zero.
      case 55 :
        {
          // Scan to the matching ')' and note any top-level comma
          int lookahead = 2;
          int balance = 1;
          boolean hasComma = false;
          int token;
          while ((token = lookaheadToken(lookahead)) != 0 && balance != 0) {
            switch (token) {
              case 39: if (balance == 1) hasComma = true; break;
              case 55: balance++; break;
              case 72: balance--; break;
            }
            lookahead++;
          }
          // The loop reads one more token before testing balance, so at the end token is the one
          // after the group and lookahead is one past the closing 72; lookahead == 3 means the
          // group was empty. Example: 55 4 72 then 43 ends with lookahead 4 and no comma, giving
          // true; 55 4 39 4 72 is true only if 82 follows.
          result =  (!hasComma && lookahead != 3) || token == 82;
          break;
        }
      default: result = false;
    }

    // Stores the answer with the sign convention described at the field.
    yieldCache = result ? yieldToken : -yieldToken;
    return result;
  }

  /**
   * Returns true when the current token cannot begin an expression, so callers report error 19 and
   * push a dummy expression instead of parsing; an identifier spelled yield counts when
   * allowYieldStatement accepts it.
   */
  private boolean detectNonExpression() { // support for error-spotting
    if (matchIdentifier("yield")) {
      return allowYieldStatement();
    } else if (op(curToken)) {
      // Among operator tokens, 39, 70, 71, 72 and 75 always give true.
      switch (curToken) {
        case 39:
        case 70:
        case 71:
        case 72:
        case 75:
          return true;
        // Token 79 counts as a non-expression when followed by 121 or by anything other than token
        // 4; followed by 4 it is accepted from JDK 8 on, and before that only inside an
        // annotation.
        case 79:
          int lookAhead = lookaheadToken();
          if (lookAhead == 121) {
            return true;
          }
          if (lookAhead != 4) {
            return true;
          }
          if (jdkVersion.isGreaterThanOrEqualTo8()) {
            return false;
          }
          return !flag_inAnnotation;
        default:
          return false;
      }
    } else if (kw(curToken)) {
      // The keywords in this first group always start something other than an expression; those in
      // the next two groups do so only when followed by token 55 or 49 respectively.
      switch (curToken) {
        case 98:
        case 100:
        case 103:
        case 105:
        case 107:
        case 111:
        case 121:
        case 129:
        case 135:
        case 137:
        case 144:
          return true;
        case 101:
        case 114:
        case 116:
        case 143:
          return lookaheadToken() == 55;
        case 109:
        case 112:
        case 140:
          return lookaheadToken() == 49;
        // Token 134 followed by 55 is rejected only before JDK 14, since from JDK 14 unaryExpr
        // parses it as a switch expression.
        case 134:
          return !jdkVersion.isGreaterThanOrEqualTo14()
                  && lookaheadToken() == 55;
        // Token 141 is rejected unless followed by 43, the form scanTypePrimary accepts.
        case 141:
          return (lookaheadToken() != 43);
        default:
          // Any other keyword that tokenToModifier maps to a non-zero modifier is also a
          // non-expression.
          if (tokenToModifier(curToken,
                              lexer.getTokenIndex()) !=
                0) {
            return true;
          }
      }
    }
    return false;
  }

  /**
   * Test to see if the beginning of the token stream is a cast
   * type expression. This requires some interpretation, so it's
   * a pretty serious piece of lookahead.
   *
   * @return <tt>true</tt> if the current token stream is the beginning
   *   of a cast type expression.
   */
  private boolean scanTypecast() {
    if(curToken!=55) return false;
    int tk;
    // The lookahead lexer is positioned at the current token and the run of consecutive 55 tokens
    // is counted in nested, leaving tk at the first token after them.
    lookahead.setTokenIndex(lexer.getTokenIndex());
    lookahead.lex();
    tk = lookahead.getToken();
    if(tk!=55) return false;
    int nested = 0;
    while(tk==55){
      tk = lookahead.lex();
      nested++;
    }
    // After a primitive, closing 72 tokens are counted down from nested; if they close every
    // opening token, it is a cast unless 82 follows. Example: 55 P 72 X with nested 1 reaches n ==
    // 0 at X and is a cast when X is not 82. Otherwise the lookahead rewinds to the saved index
    // and the general scan runs.
    if(primitive(tk)){
      int savedIndex = lookahead.getTokenIndex();
      tk = lookahead.lex();
      int n = nested;
      while(tk==72) {
        tk = lookahead.lex();
        n--;
      }
      if(n==0) return tk!=82;
      lookahead.setTokenIndex(savedIndex);
      tk = lookahead.lex();
    }
    // From JDK 8 several type references joined by token 34 are accepted, matching the compound
    // casts built in unaryExpr.
    do {
      if(!scanTypeReference(false,true)) return false;
      if (!jdkVersion.isGreaterThanOrEqualTo8()) break;
      tk = lookahead.getToken();
      if(tk==34) tk = lookahead.lex(); else break;
    }while(true);
    tk = lookahead.getToken();
    // Each closing 72 reduces nested; unless all opening tokens are closed, it is not a cast.
    while(tk==72){
      tk = lookahead.lex();
      nested--;
    }
    if(nested!=0) return false;
    // The token after the closing group decides: 0 or 82 cannot follow a cast, 4, 55, 124, 133 and
    // 136 can start the operand, 53 is accepted, any other token from 32 to 82 is rejected, and
    // above that only a non-keyword passes.
    switch(tk) {
    case 0: case 82:
      // illegal start for next expr
      return false;

    case 4: case 55: case 124: case 133:
    case 136:   // legal start for next expr; accept
      return true;

    default:
      // token 53 may start the operand; other operators and keywords may not
      if(tk==53) return true;
      if(32<=tk && tk<83) return false;
      return !kw(tk);
    }
  }

  /**
   * Check to see if the <em>lookahead</em> token stream is introducing a lambda expression.
   * Java does not provide any support for differentiating parenthetical expressions from argument lists
   * in lambda method expressions. A double look-ahead is necessary.
   * <p></p>
   * If a JDK prior to Java 8 is being parsed, this method automatically returns {@code false}.
   * @return Whether the next token sequence is starting a lambda expression.
   */
  private boolean scanLambda() {
    // From JDK 14 no lambda is recognized when the parent of the current syntax node has kind 23.
    if (jdkVersion.isGreaterThanOrEqualTo14() && stackTop.getParent().getSymbolKind() == 23) {
      return false;
    }
    if (!jdkVersion.isGreaterThanOrEqualTo8()) {
      return false;
    }
    // A token 4 directly followed by 82 is the unparenthesized single-parameter form, which
    // unaryExpr parses with hasParentheses false.
    if (curToken==4) return lookaheadToken()==82;
    if(curToken!=55) return false;
    lookahead.setTokenIndex(lexer.getTokenIndex());
    lookahead.lex();
    int token = lookahead.getToken();
    if(token!=55)return false;
    // Otherwise the tokens from the opening 55 to its matching 72 are skipped by depth counting,
    // and it is a lambda only if 82 comes next. Example: 55 4 39 4 72 82 reaches depth 0 at the 72
    // and then reads 82, giving true.
    int depth = 1;
    while(token!=0){
      token = lookahead.lex();
      if(token==55) depth++;
      else if(token==72 && --depth==0) break;
    }
    return lookahead.lex()==82;
  }

  /**
   * Test to see if a method reference is beginning.
   *
   * @return <tt>true</tt> if the token stream is introducing a method reference (type form).
   */
  private boolean scanMethodReference() {
    if (!jdkVersion.isGreaterThanOrEqualTo8()) {
      return false;
    }
    // Starts only at a token 4 or a primitive.
    if(curToken!=4 && !primitive(curToken)) return false;
    lookahead.setTokenIndex(lexer.getTokenIndex());
    lookahead.lex();
    int tk;
    boolean isType = false;
    tk = lookahead.getToken();
    // For a name, pairs of 43 and 4 are consumed as a qualified name, and a 43 followed by
    // anything else fails.
    if(!primitive(tk)){
      do {
        tk = lookahead.lex();
        if(tk==43){
          tk = lookahead.lex();
          if(tk!=4) return false;
        }else{
          break;
        }
      } while(true);
    } else {
      tk = lookahead.lex();
    }
    if(tk==58){
      isType = true;
      if(!scanTypeArguments0()) return false;
    }
    tk = lookahead.getToken();
    if(tk==50){
      isType = true;
      tk = lookahead.lex();
      if(tk!=71) return false;
      tk = lookahead.lex();
    }
    // Only forms needing type information count: type arguments after 58, or an empty 50 71 pair,
    // then 81. A plain dotted name before 81 leaves isType false and returns false; the selector
    // loop in unaryExpr handles it when it meets 81 after the primary.
    return isType && tk==81;
  }

  /**
   * Test to see if a type method expression is beginning.
   *
   * @return <tt>true</tt> if the token stream is introducing a type method expression.
   */
  private boolean scanTypePrimary() {
    // Starts at a token 4, a keyword, or from JDK 8 a token 79; the lookahead then skips token 141
    // or a full type reference.
    if(curToken!=4 && !kw(curToken)
        && !(curToken == 79 && jdkVersion.isGreaterThanOrEqualTo8())) return false;
    lookahead.setTokenIndex(lexer.getTokenIndex());
    lookahead.lex();
    int tk;
    tk = lookahead.getToken();
    if (tk==141) {
      tk = lookahead.lex();
    } else {
      if(!scanTypeReference(true,false)) return false;
      tk = lookahead.getToken();
    }
    // After a required 43, token 103 or 136 completes the form, and 133 does so only if another 43
    // follows; unaryExpr builds kinds 14, 50 and 49 for these.
    if(tk!=43) return false;
    tk = lookahead.lex();
    switch(tk){
    case 103:
      return true;
    case 133:
      tk = lookahead.lex();
      return tk==43;
    case 136:
      return true;
    default: break;
    }
    return false;
  };

  /**
   * Creates an Expr of the given kind for the current file.
   *
   * @param optKind Tag.
   */
  private Expr opn(byte optKind) {
    // Every Expr is created for the current file, and while flag_setnew is set it gets format bit
    // 2.
    Expr e = SymFactory.createExpr(symFile,optKind);
    e.symFile = symFile;
    if(flag_setnew) e.symFormat|= 2;
    return e;
  }

  /**
   * Peek at the expression stack.
   */
  private Expr opnpeek() {
    // Reading an empty operand stack is an internal error.
    if(prxopc==0) internalError();
    return prxops[prxopc-1];
  }

  /**
   * Push an expression node onto the expression stack.
   *
   * @param opnp Pushed expression node.
   */
  private void opnpush(Expr opnp) {
    // A null operand becomes a dummy expression, so live entries are never null; when the array is
    // full it doubles, e.g. from 2 to 4 slots.
    if(opnp==null) opnp = getDummyExpr();
    if (prxopc == prxops.length) { // buffer grow to prevent overflow
      Expr[] newStack = new Expr[prxops.length*2];
      System.arraycopy(prxops, 0, newStack, 0, prxops.length);
      prxops = newStack;
    }
    prxops[prxopc++] = opnp;
  }

  /**
   * Pop an expression node off the expression stack.
   *
   * @return Popped expression node.
   */
  private Expr opnpop() {
    if(prxopc==0) internalError();
    Expr opnp = prxops[--prxopc];
    // The vacated slot is cleared so the array keeps no reference to a popped node.
    prxops[prxopc] = null;
    return opnp;
  }

  /**
   * Creates an expression node of the given kind, pops its operands off
   * the expression stack as its children and pushes the new node.
   *
   * @param opttyp Expr tag; never <tt>0</tt>.
   * @param opncount Nominal number of operands to pop from stack.
   * @param slotextra Extra slots to allocate for expeditious subtree
   *     building.
   * @param requirety Requirety tag to set on any opns that are popped,
   *     or <tt>0</tt> to do nothing on this front.
   */
  private void operate(byte opttyp,int opncount,int slotextra,byte requirety) {
    // opttyp 0 and operand counts of Short.MAX_VALUE or more are internal errors; optCount is
    // stored as a short.
    if(opttyp==0) internalError();
    if(Short.MAX_VALUE<=opncount) internalError();

    Expr optp = opn(opttyp);
    optp.symEnd = lastTokenIndex;
    // The child array holds the operands plus slotextra free slots that attachSym later fills
    // without reallocating.
    int size = opncount+slotextra;
    Sym[] newTreeChildren = new Sym[size];

    Sym first = null;
    Sym last  = null;
    // Operands are popped last-first into descending indices, so children keep source order: with
    // a, b, c on the stack and opncount 3, c goes to index 2 and a to index 0, leaving first = a
    // and last = c.
    for (int n = opncount-1; n >=0; n--) {
      Expr operand = opnpop();
      first = operand;
      if (last == null) last = operand;
      operand.symParent = optp;
      operand.exprRequirety |= requirety;
      newTreeChildren[n] = operand;
    }
    optp.treeChildren = newTreeChildren;
    // Only a node without spare slots is sorted here; one with spare slots is sorted by attachSym
    // once its array is full.
    if (slotextra == 0) optp.sortSelf();
    optp.optCount = (short) opncount;
    // The span widens to start no later than the first operand and end no earlier than the last;
    // symEnd begins at lastTokenIndex.
    if (opncount > 0) {
      if (first != null) {
        if (optp.symStart == -1) {
          optp.symStart = first.symStart;
        } else {
          if (first.symStart < optp.symStart) {
            optp.symStart = first.symStart;
          }
        }
      }
      if (last != null) {
        if (optp.symEnd < last.symEnd) {
          optp.symEnd = last.symEnd;
        }
      }
    }
    opnpush(optp);
  }

  /**
   * Appends a symbol as the next child of the expression on top of
   * the expression stack.
   *
   * @param sym The sym.
   */
  private void attachSym(Sym sym) {
    // A null symbol is ignored.
    if (sym == null) {
      return;
    }
    Expr e = opnpeek();
    if (e != null) {
      // When every slot is in use the array grows by exactly one element.
      int allocated = e.treeChildren.length;
      if (allocated == e.optCount) {
        Sym[] newArray;
        if (allocated == 0) {
          newArray = new Sym[1];
        } else {
          newArray = new Sym[allocated + 1];
          System.arraycopy(e.treeChildren, 0, newArray, 0, allocated);
        }
        e.treeChildren = newArray;
        allocated++;
      }
      // The symbol becomes the next child after existing operands, takes the node as parent and
      // builds itself; the node is sorted once its array is full, which with operate's spare slots
      // happens at the last planned attach.
      e.treeChildren[e.optCount++] = sym;
      sym.symParent = e;
      sym.buildSelf();
      if (allocated == e.optCount) e.sortSelf();
    } else {
      if (e.treeChildren.length > 0) internalError();
      e.treeChildren = new Sym[1];
      e.treeChildren[0] = sym;
    }
    // The node's span widens to cover the attached symbol.
    if (e.symStart == -1) {
      e.symStart = sym.symStart;
    } else {
      if (sym.symStart < e.symStart) {
        e.symStart = sym.symStart;
      }
    }
    if (e.symEnd < sym.symEnd) {
      e.symEnd = sym.symEnd;
    }
  }

  /**
   * Scans array initializer() expression. Implements productions:
   * <ul>
   * <li>{ }</li>
   * <li>{ VariableInitializerList }</li>
   * <li>{ VariableInitializerList , }</li>
   * </ul>
   */
  private void arrayInitializer() {
    int count = 0;
    int startOffset = lexer.getTokenIndex();
    nextToken((short) 49);
    // extraComma records whether the list ended with a token 39 just before the closing 70; it is
    // reset after each element, so elements a, b with a trailing 39 set flag 0x20 on the kind 5
    // node and without it do not.
    boolean extraComma = false;
    if (curToken!=70) {
      do {
        if(!expression0()) break;
        extraComma = false;
        count++;
        if (curToken == 39) {
          skipToken();
          extraComma = true;
        } else {
          break;
        }
      }while(curToken!=70);
    }
    nextToken((short) 70);
    operate((byte) 5,count,0,(byte)0);
    Expr e = opnpeek();
    // The start is moved back to the opening token, since operate would otherwise take the first
    // element's start.
    e.symStart = startOffset;
    if(extraComma) e.symFlags |= 0x20;
  }

  /**
   * Scans creator() expression. Implements productions:
   * <ul>
   * <li>new [TypeArguments] ClassOrInterfaceType
   *     (Arguments) [ClassBody]</li>
   * <li>new Type [DimExprs] [Dims] [ArrayInitializer]</li>
   * </ul>
   *
   * @param innerCreate <tt>true</tt> if this creator() follows a
   *     qualifying primary and '.', else <tt>false</tt>.
   */
  private void creatorExpr(boolean innerCreate) {
    if(innerCreate){
      // For a qualified creation the qualifying primary is on top of the operand stack; it is
      // flagged and later becomes the creator's first operand.
      opnpeek().symFlags |= 0xffffff80;
    }
    int startOffset = lexer.getTokenIndex();
    nextToken((short) 124);
    // Type arguments are read before the type and attached by grabTypeArgs after the creator node
    // exists.
    Expr typeArgumentList = saveTypeArguments();
    if(!scanTypeReference()) {
      // Without a type reference a dummy expression takes the creator's place.
      opnpush(getDummyExpr());
      return;
    }
    typeExpr(false, false, jdkVersion.isGreaterThanOrEqualTo7());
    // typeExpr pushes a type node that is popped at once; its TypeSym is attached as the creator's
    // last child at the end.
    TypeExpr typeExpr = (TypeExpr)opnpop();
    TypeSym typeSym = typeExpr.getTypeSym();
    switch(curToken){
    case 50:
    {
      if(innerCreate) errorExpecting((short) 55);
      // First is dimension exprs
      int arrayCreatorDimension =0;
      int arrayCreatorCount = 0;
      while(curToken==50){
        int arrayCreatorLookahead= lookaheadToken();
        if(arrayCreatorLookahead==71){
          arrayCreatorDimension += bracketsOption(false);
          if(arrayCreatorCount==0) arrayInitializer();
          break;
        }
        arrayCreatorCount++;
        skipToken();
        if(curToken==71) {
          opnpush(getDummyExpr());
          error(13);
          break;
        }
        if(!expression0()) opnpush(getDummyExpr());
        nextToken((short) 71);
      }
      // Dimension expressions are wrapped in a kind 26 node with requirety 2; the kind 39 node
      // then takes one operand, that list or the initializer, plus a slot for the type. Example:
      // two dimension expressions then one empty pair give arrayCreatorCount 2 and add
      // bracketsOption's result to typeBaseDimension.
      if(arrayCreatorCount>0){
        operate((byte) 26,arrayCreatorCount,0,(byte) 2);
      }
      typeSym.typeBaseDimension += arrayCreatorDimension;
      operate((byte) 39,1,1,(byte)0);
      break;
    }
    case 55:
    {
      // The operands are the argument list and, for a qualified creation, the primary beneath it;
      // a following token 49 reserves one more slot and parses an anonymous class body into it.
      arguments0();
      int arguments = innerCreate?2:1;
      if(curToken==49){
        operate((byte) 40,arguments,2,(byte)0);
        typeBodyExpr(typeSym);
      }
      else operate((byte) 40,arguments,1,(byte)0);
      break;
    }
    default:
      // When neither form follows the type, an empty creator node is built and the error expects
      // token 55 or 50.
      operate((byte) 40,0,0,(byte)0);
      errorExpecting((short) 55,(short) 50);
      break;
    }
    // A qualified creator already spans from its primary, so only an unqualified one is moved back
    // to token 124.
    if(!innerCreate){
      opnpeek().symStart = startOffset;
    }
    grabTypeArgs(typeArgumentList);
    attachSym(typeSym);
  }

  /**
   * Grabs a primary name, either as a simple name or, when followed
   * by arguments, as a method call.
   */
  private void grabPrimaryName() {
    // Without a following 55 the name becomes a one-token kind 53 node built directly rather than
    // through operate; with it, the argument list is wrapped in a kind 24 call node and the name
    // is attached after it.
    boolean arguments = lookaheadToken()==55;
    if(!arguments) {
      SimpleNameExpr idnp = (SimpleNameExpr)opn((byte) 53);
      int tokenIndex = lexer.getTokenIndex();
      idnp.symStart = tokenIndex;
      idnp.symEnd = tokenIndex;
      Sym nameSym = simpleNameNoStack();
      idnp.treeChildren = new Sym[1];
      idnp.treeChildren[0] = nameSym;
      nameSym.symParent = idnp;
      nameSym.buildSelf();
      opnpush(idnp);
    }
    else {
      Sym nameSym = simpleNameNoStack();
      arguments0();
      operate((byte) 24,1,1,(byte)0);
      attachSym(nameSym);
    }
  }

  /**
   * Grabs the name after a '.' selector, either as a member reference
   * or, when followed by arguments, as a method call.
   */
  private void grabSelectorName() {
    boolean arguments = lookaheadToken()==55;
    if(!arguments) {
      Expr top  = opnpeek();
      // Before a member name, a top node of kind 77, or of kind 69 whose left operand may be a
      // package, is marked with flag 0x40.
      switch (top.symKind)
      {
        case 69 :
        {
          Expr lhs = top.getLhsOperandSym();
          if (lhs != null && lhs.flag_maybePackage())
             top.symFlags |= 0x40;
          break;
        }
        case 77 :{
          top.symFlags |= 0x40;
          break;
        }
      }
      Sym nameSym = simpleNameNoStack();
      // The qualifier becomes the single operand of a kind 19 node; for a call, qualifier and
      // argument list become the two operands of a kind 24 node.
      operate((byte) 19,1,1,(byte)0);
      attachSym(nameSym);
    }
    else {
      Sym nameSym = simpleNameNoStack();
      arguments0();
      operate((byte) 24,2,1,(byte)0);
      attachSym(nameSym);
    }
  }

  /**
   * Grab parenExpr() expression. Implements production:
   * <ul><li>( Expression )</ul>
   */
  private void parenExpr0() {
    int startOffset = lexer.getTokenIndex();
    nextToken((short) 55);
    // An empty pair or a failed expression yields a dummy expression and error 13, so the kind 38
    // node always has one operand; its start is then moved back to the opening token.
    if(curToken!=72) {
      boolean gotone = expression0();
      if (!gotone) {
        opnpush(getDummyExpr());
        error(13);
      }
    }else {
      opnpush(getDummyExpr());
      error(13);
    }
    nextToken((short) 72);
    operate((byte) 38,1,0,(byte)0);
    opnpeek().symStart = startOffset;
  }

  /**
   * Grab arguments() expression. Implements productions:
   * <ul>
   * <li>( )</li>
   * <li>( ArgumentList )</li>
   * </ul>
   */
  private void arguments0() {
    int startOffset = lexer.getTokenIndex();
    nextToken((short) 55);
    // If the token after the opening 55 is 0, 70, 71 or 75, an empty list is built at once and the
    // closing 72 is demanded, so a cut-off argument list does not swallow the tokens that follow.
    switch(curToken){
    case 0:
    case 70:
    case 71:
    case 75: {
      operate((byte) 26,0,0,(byte)0);
      nextToken((short) 72);
      Expr e = opnpeek();
      e.symStart = startOffset;
      break;
    }
    default: {
      int count = 0;
      if (curToken!=72) do{
        // Pending whitespace is attached to the syntax-stack top before each argument and then
        // cleared, so it is attached once.
        if(lastWhitespace!=null){
          attachWhitespaceChain(lastWhitespace, stackTop);
          lastWhitespace = null;
        }
        if(!expression0()) break;
        count++;
      } while(optionalToken((short) 39));
      // The number of arguments separated by token 39 becomes the operand count of the kind 26
      // list.
      nextToken((short) 72);
      operate((byte) 26,count,0,(byte)0);
      Expr e = opnpeek();
      e.symStart = startOffset;
    }
    }
  }

  /**
   * Grab unary expression. Handles prefix operators, casts, lambdas,
   * method references, switch expressions and primaries with their
   * selectors, array accesses and postfix operators.
   */
  private void unaryExpr() {
    byte opttyp_pre;
    // A prefix operator recurses for its operand, so chained prefixes nest right to left; the
    // operand's requirety is 6 by default, 3 for kind 9 and 1 for kind 41, and kinds 47 and 48
    // also flag the operand.
    opttyp_pre = prefixOp(curToken);
    if(opttyp_pre!=0){
      int startOffset = lexer.getTokenIndex();
      skipToken();
      unaryExpr();
      if (opttyp_pre == 48 || opttyp_pre == 47) {
        opnpeek().symFlags |= 0xffffff80;
      }
      byte requirety = 6;
      switch (opttyp_pre) {
      case 9: requirety = 3; break;
      case 41: requirety = 1; break;
      }
      operate(opttyp_pre,1,0,requirety);
      Expr e = opnpeek();
      e.symStart = startOffset;
    }
    else
    {
      // Casts are tried first, then lambdas, method references, switch expressions, type primaries
      // and ordinary primaries; the scanners only read ahead, so this order decides which form
      // wins.
      if(scanTypecast()){
        int castExprStartOffset = lexer.getTokenIndex();
        int castExprNested = 0;
        // The opening 55 tokens counted here are matched later by the same number of closing 72
        // tokens after the type.
        while(curToken==55){
          skipToken();
          castExprNested++;
        }
        int castTypeCount = 0;  //Tracks the number of types in compound cast
        int castTypeStartOffset = lexer.getTokenIndex();
        do{
          typeExpr(true,false,false);
          castTypeCount++;
          if (!jdkVersion.isGreaterThanOrEqualTo8()) break;
          if (curToken == 34) skipToken(); else break;
        }while(true);
        // Two or more types joined by 34 become one kind 60 node, so the kind 55 cast always gets
        // two operands: the type and the operand from the recursive unaryExpr call.
        if (castTypeCount > 1 ) {
          operate((byte) 60, castTypeCount, 0, (byte) 0);
          Expr e = opnpeek();
          e.symStart = castTypeStartOffset;
        }

        for(;castExprNested>0;castExprNested--){
          nextToken((short) 72);
        }

        unaryExpr();

        operate((byte) 55, 2, 0, (byte)0);
        Expr e = opnpeek();
        e.symStart = castExprStartOffset;
      }

      else if(scanLambda()){
        boolean varargs = false;
        int lambdaExprStartOffset = lexer.getTokenIndex();
        boolean hasParentheses = true;
        int expressionSlots = 0;
        int extraSlots = 0;
        // Parameters are collected under a kind 12 node on the syntax stack, each as a kind 31
        // node; after the pop below, lastPop is this parameter list.
        node((byte) 12);
        stackTop.symData.flag_noProcess = true;
        setupitem_lambda:{
          // The bare form is one inferred parameter with hasParentheses false.
          if(curToken==4){
            node((byte) 31);
            simpleName();
            hasParentheses = false;
            pop();
            ((LambdaParameterSym)lastPop).setInferredFormalParamater(true);
            break setupitem_lambda;
          }
          nextToken((short) 55);
          if(curToken==72) {
            nextToken((short) 72);
          } else {
            int parameterIndex = 0;
            do{
              int laToken = lookaheadToken();
              // An identifier followed directly by 39 or 72 is an inferred parameter; anything
              // else is a full formal parameter, and any parameter after a varargs one reports
              // error 34.
              if (curToken==4 && (laToken == 39 || laToken == 72)) {
                node((byte) 31);
                simpleName();
                pop();
                ((LambdaParameterSym)lastPop).setInferredFormalParamater(true);
              } else {
                saveAnnotations(true);
                if(varargs) error(34);
                // A parameter whose type is written var from JDK 11 on is also marked inferred.
                boolean isJdk11VarType = jdkStringCurrent("var", JdkVersion.JDK_11);
                if( formalParameter(parameterIndex,true,(byte) 31)) varargs = true;
                if (isJdk11VarType
                    && lastPop instanceof LambdaParameterSym) {
                  ((LambdaParameterSym)lastPop).setInferredFormalParamater(true);
                }
              }
              parameterIndex++;
            }while(optionalToken((short) 39));
            nextToken((short) 72);
          }
        }//setupitem_lambda:{
        pop();
        lastPop.symStart = lambdaExprStartOffset;
        Sym paramList = lastPop;
        // extraSlots counts children attached after operate, namely the parameter list and a block
        // body if present; an expression body is an operand counted in expressionSlots. Example: a
        // parenthesized list with an expression body gives operate(59, 1, 1, 0).
        extraSlots++;
        nextToken((short) 82);
        Sym block = null;

        if(curToken==49){
          block = block(true);
          extraSlots++;
        } else if(expression0()) {
          expressionSlots++;
        }
        operate((byte) 59,expressionSlots,extraSlots,(byte)0);
        if(paramList!=null) attachSym(paramList);
        if(block!=null) attachSym(block);
        opnpeek().symStart = lambdaExprStartOffset;
        // Access bit 0x80 marks a lambda that has a varargs parameter.
        if(varargs) opnpeek().symAccess |= 0x80;
        ((LambdaExpr)opnpeek()).setParenthesizedParameters(hasParentheses);
      }
      else if(scanMethodReference()){
        // The type is parsed without consuming keywords, and finishMethodReference then pops it as
        // the qualifier.
        typeExpr(false,true,false);
        finishMethodReference(null);
      }
      else if (jdkVersion.isGreaterThanOrEqualTo14() && curToken == 134) {
        // From JDK 14 the selector is parsed by parenExpr0; a following block whose first token is
        // not 100, 106 or 70 reports an error but is still parsed, and the kind 61 node takes the
        // selector as its one operand. Without a block the selector alone stays on the stack.
        int startOffset = lexer.getTokenIndex();
        nextToken((short) 134);
        parenExpr0();
        if (curToken == 49) {
          switch (lookaheadToken()) {
            case 100:
            case 106:
            case 70: break;
            default: errorExpecting((short) 100, (short) 106);
          }
          block(false);
          operate((byte) 61, 1, 0, (byte) 0);
          Expr e = opnpeek();
          e.symStart = startOffset;
        }
      }
      else{
        // A type primary builds kind 14, 49 or 50 over the type depending on the token after 43;
        // any other token there is an internal error.
        if(scanTypePrimary()){
          typeExpr(true,true,false);
          nextToken((short) 43);
          switch(curToken){
          case 103:
            skipToken();
            operate((byte) 14,1,0,(byte)0);
            break;
          case 133:
            skipToken();
            operate((byte) 49,1,0,(byte)0);
            break;
          case 136:
            skipToken();
            operate((byte) 50,1,0,(byte)0);
            break;
          default:
            internalError();
            break;
          }
        }
        else{
          switch(curToken){
          case 124:{
            creatorExpr(false);
            break;
          }
          case 55:
          {
            parenExpr0();
            break;
          }
          case 0:
            opnpush(getDummyExpr());
            errorUnexpected();
            break;
          default:
            if(literal(curToken)){
              // A literal is read with LexerLiteral.scanConstant, its source text copied from
              // textBuffer between the literal's offsets, and any literal error reported with both
              // offsets before the token is skipped.
              LiteralExpr literalExpression = (LiteralExpr)opn((byte) 27);
              literalExpression.symStart = literalExpression.symEnd =
                      lexer.getTokenIndex();
              LexerLiteral literal = LexerLiteral.scanConstant(lexer);
              String text = textBuffer.getString(
                      literal.getStartOffset(),
                      literal.getEndOffset() - literal.getStartOffset());
              literalExpression.setLiteral(literal, text);
              if (literal.getError()!=0) {
                error(literal.getError(),
                      Integer.toString(literal.getStartOffset()),
                      Integer.toString(literal.getEndOffset()));
              }
              opnpush(literalExpression);
              skipToken();
              break;
            }
            else{
              // Otherwise the possible type is noted first; then token 4, 136 or 133 is a name or
              // call, a non-expression token yields a dummy expression with error 19, and any
              // other keyword is still taken as a name with error 29.
              grabPossibleType();
              if (curToken == 4 || curToken == 136 || curToken == 133) {
                grabPrimaryName();
              } else if(detectNonExpression()){
                opnpush(getDummyExpr());
                error(19);
                break;
              }
              else if(kw(curToken)) {
                error(29);
                grabPrimaryName();
                break;
              }
              else{
                opnpush(getDummyExpr());
                errorUnexpected();
                break;
              }
            }
          }
        }
        int primaryStartToken;
        // Each round may add call arguments, a method reference, an array access or an
        // empty-bracket form, then a member after 43; the loop ends when no 43 follows or when
        // prevent_infinite rejects the round's start index.
        do{
          primaryStartToken = lexer.getTokenIndex();
          // Arguments directly after a kind 38 parenthesized expression are not taken as a call.
          if(opnpeek().exprOptcode != 38 && curToken==55) {
            arguments0();
          }
          if (jdkVersion.isGreaterThanOrEqualTo8() && curToken==81) {
            finishMethodReference(null);
          }
          if(curToken==50){
            // Empty brackets must be followed by 43 and 103 and build the same kind 14 node as a
            // type primary; otherwise each bracketed index is parsed, the indices form a kind 26
            // list, and that list with the primary becomes a two-operand kind 16 node.
            if(lookaheadToken()==71){
              bracketsOption(false);
              if(curToken==50) error(29);
              nextToken((short) 43);
              nextToken((short) 103);
              operate((byte) 14,1,0,(byte)0);
            }else{
              Expr primaryBracketsOpnp = opnpeek();
              // The indexed primary gets requirety bit 0x10.
              primaryBracketsOpnp.exprRequirety |= 0x10;
              int primaryBracketsCount = 0;
              do{
                skipToken();
                if(curToken==71) {
                  opnpush(getDummyExpr());
                  primaryBracketsCount++;
                  error(13);
                  break;
                }
                if(expression0()) primaryBracketsCount++;
                nextToken((short) 71);
              }while(curToken==50);
              operate((byte) 26,primaryBracketsCount,0,(byte)0);
              operate((byte) 16,2,0,(byte)0);
            }
          }
          if(curToken!=43) break;
          nextToken((short) 43);
          switch(curToken){
          case 124:
            creatorExpr(true);
            break;
          case 0:
            opnpush(getDummyExpr());
            errorUnexpected();
            break;
          default:
            // Type arguments after 43 may precede the member; they are attached to whatever node
            // the branch below builds.
            Expr typeArgumentList = saveTypeArguments();
            if (curToken == 4 || curToken==133) {
              if(curToken==133) opnpeek().symFlags |= 0xffffff80;
              grabSelectorName();
            } else if(detectNonExpression() || op(curToken)){
              Sym nameSym = dummy_name();
              operate((byte) 19,1,1,(byte)0);
              attachSym(nameSym);
              error(19);
            }
            else if(kw(curToken)) {
              error(29);
              grabSelectorName();
            } else if (curToken == 55) {
              error(29);
              arguments0();
              operate((byte) 24,2,0,(byte)0);
            }
            else{
              errorUnexpected();
            }
            grabTypeArgs(typeArgumentList);
          }
        }while(prevent_infinite(primaryStartToken));
        byte opttyp_postfix;
        // Postfix operators apply in order to the finished primary with requirety 6; kinds 45 and
        // 46 also flag the operand.
        while((opttyp_postfix = postfixOp(curToken))!= 0){
          skipToken();
          if (opttyp_postfix == 46 || opttyp_postfix == 45) {
           opnpeek().symFlags |= 0xffffff80;
          }
          operate(opttyp_postfix, 1, 0, (byte) 6);
        }
      }
    }
  }

  /**
   * Builds a kind 58 node after token 81: with lhs null the qualifier is popped from the operand
   * stack as its one operand, otherwise lhs is attached as a child. The name, or a dummy
   * expression when neither 124 nor 4 follows, is attached next, then any type arguments.
   */
  private void finishMethodReference(Sym lhs) {
    nextToken((short) 81);
    Expr typeArgumentList = saveTypeArguments();
    Sym methodRefName = null;
    if(curToken==124 || curToken==4){
      methodRefName = simpleNameNoStack();
    }else{
      errorExpecting((short) 4);
    }
    if (lhs != null) {
      operate((byte) 58, 0, 2, (byte) 0);
      attachSym(lhs);
    } else {
      operate((byte) 58, 1, 1, (byte) 0);
    }
    attachSym(methodRefName == null ? getDummyExpr() : methodRefName);
    grabTypeArgs(typeArgumentList);
  }

  /**
   * Grab multiplyExpr() expression. Implements productions:
   * <ul>
   * <li>UnaryExpression</li>
   * <li>MultiplicativeExpression * UnaryExpression</li>
   * <li>MultiplicativeExpression / UnaryExpression</li>
   * <li>MultiplicativeExpression % UnaryExpression</li>
   * </ul>
   */
  private void multiplyExpr() {
    unaryExpr();
    // Chains of token 63 collect into one n-ary kind 35 node, with count starting at 1 for the
    // left operand already on the stack; three operands give count 3. Tokens 41 and 61 build
    // binary kinds 17 and 33, applied left to right, all with requirety 6.
    while(curToken==63 || curToken==41 || curToken==61) {
      if(curToken==63){
        skipToken();
        int count = 1;
        do{
          count++;
          unaryExpr();
        }while(optionalToken((short) 63));
        operate((byte) 35, count, 0, (byte) 6);
      }
      else{
        byte opttyp = 0;
        switch (curToken)
        {
          case 41:
          {
            opttyp = 17;
            break;
          }

          case 61:
          {
            opttyp = 33;
            break;
          }
        }

        skipToken();
        unaryExpr();
        operate(opttyp,2,0,(byte) 6);
      }
    }
  }

  /**
   * Grab addExpr() expression. Implements productions:
   * <ul>
   * <li>MultiplicativeExpression</li>
   * <li>AdditiveExpression + MultiplicativeExpression</li>
   * <li>AdditiveExpression - MultiplicativeExpression</li>
   * </ul>
   */
  private void addExpr() {
    multiplyExpr();
    // Chains of token 67 form one kind 1 node with requirety 0, counted as in multiplyExpr; token
    // 59 builds a binary kind 31 node.
    while(curToken==67 || curToken==59){
      if(curToken==67){
        skipToken();
        int count = 1;
        do{
          multiplyExpr();
          count++;
        }while(optionalToken((short) 67));
        // NOTE: different style, for left assoc lists
        operate((byte) 1, count, 0, (byte) 0);
      } else {
        skipToken();
        multiplyExpr();
        operate((byte) 31,2,0,(byte) 6);
      }
    }
  }

  /**
   * Grab shiftExpr() expression. Implements productions:
   * <ul>
   * <li>AdditiveExpression</li>
   * <li>ShiftExpression << AdditiveExpression</li>
   * <li>ShiftExpression >> AdditiveExpression</li>
   * <li>ShiftExpression >>> AdditiveExpression</li>
   * </ul>
   */
  private void shiftExpr() {
    addExpr();
    byte opttyp;
    // Each shift operator is binary and left-associative, giving its operands requirety 2.
    while((opttyp = shiftOp(curToken))!= 0){
      skipToken();
      addExpr();
      operate(opttyp,2,0,(byte) 2);
    }
  }
  
  /**
   * Grab relationalExpr() expression. Implements productions:
   * <ul>
   * <li>ShiftExpression</li>
   * <li>RelationalExpression instanceof ReferenceType</li>
   * <li>RelationalExpression instanceof Pattern</li>
   * <li>RelationalExpression &lt; ShiftExpression</li>
   * <li>RelationalExpression &gt; ShiftExpression</li>
   * <li>RelationalExpression &lt;= ShiftExpression</li>
   * <li>RelationalExpression &gt;= ShiftExpression</li>
   * </ul>
   */
  private void relationalExpr() {
    shiftExpr();
    // Token 119 flags its left operand with requirety 0x18 and parses a type; 58, 51, 46 and 45
    // are binary operators with requirety 6.
    while(curToken==119 || curToken==58 || curToken==51 || 
              curToken==46 || curToken==45){
      if (curToken == 119) {
        opnpeek().exprRequirety |= 0x18;
        skipToken();
        int typeOffset = lexer.getStartOffset();
        typeExpr(true,false,false);
        // From JDK 16 a name after the type makes a binding pattern: the type node and left
        // operand are popped, the lexer returns to where the type began, and type and name are
        // reparsed under a kind 87 node. That node, inside a kind 54 type node, becomes the second
        // child of a kind 23 node after the left operand.
        if (jdkVersion.isGreaterThanOrEqualTo16() && curToken == 4) {
          // a binding pattern: reparse the type together with the name
          opnpop();
          Expr leftExpression = opnpop();
          possibleTypes.clear();
          lexer.setPosition(typeOffset);
          skipToken();
          node((byte) 87);
          typeReference(true, false, false);
          simpleName();
          BindingPatternSym typePattern = (BindingPatternSym) stackTop;
          typePattern.symData.flag_repushed = true;
          pop();
          operate((byte) 54,0,1,(byte)0);
          attachSym(typePattern);
          Expr rightType = opnpop();
          operate((byte) 23, 0, 2, (byte) 0);
          attachSym(leftExpression);
          attachSym(rightType);
        } else {
          operate((byte) 23, 2, 0, (byte) 0);
        }
      }
      else{
        byte opttyp = relationalOp(curToken);
        skipToken();
        shiftExpr();
        operate(opttyp, 2, 0, (byte) 6);
      }
    }
  }

  /**
   * Grab conditional expression. Implements, in order of increasing
   * binding, the productions for ?:, ||, &amp;&amp;, |, ^, &amp;,
   * == and != on top of relational expressions.
   */
  private void conditionalExpr() {
    int cond_or_expr_count = 0;
    // Each nested loop gathers operands of one level and builds an n-ary node only when there is
    // more than one: kinds 7 (token 34), 12 (37), 10 (36), 3 (52) and 43 (54). Example: three
    // relational expressions joined by 34 give bin_and_expr_count 3 and one kind 7 node with three
    // operands.
    do{
      cond_or_expr_count++;
      int cond_and_expr_count = 0;
      do{
        cond_and_expr_count++;
        int bin_or_expr_count = 0;
        do{
          bin_or_expr_count++;
          int bin_xor_expr_count = 0;
          do{
            bin_xor_expr_count++;
            int bin_and_expr_count = 0;
            do{
              bin_and_expr_count++;
              relationalExpr();
              // Tokens 44 and 65 are binary and left-associative within the innermost level.
              while(curToken==44 || curToken==65){
                byte opttyp_equal_expr = relationalOp(curToken);
                skipToken();
                relationalExpr();
                operate(opttyp_equal_expr, 2, 0, (byte) 0);
              }
            }while(optionalToken((short) 34));
            if(bin_and_expr_count>1){
              operate((byte) 7,bin_and_expr_count,0,(byte) 3);
            }
          }while(optionalToken((short) 37));
          if(bin_xor_expr_count>1){
            operate((byte) 12,bin_xor_expr_count,0,(byte) 3);
          }
        }while(optionalToken((short) 36));
        if(bin_or_expr_count>1){
          operate((byte) 10,bin_or_expr_count,0,(byte) 3);
        }
      }while(optionalToken((short) 52));
      if(cond_and_expr_count>1){
        operate((byte) 3,cond_and_expr_count,0,(byte) 1);
      }
    }while(optionalToken((short) 54));
    if(cond_or_expr_count>1){
      operate((byte) 43,cond_or_expr_count,0,(byte) 1);
    }
    // Token 69 gives its condition requirety 1; the middle is a full expression and the last part
    // recurses into conditionalExpr, so chained conditionals nest to the right. A missing 38
    // reports an error and builds the kind 15 node with two operands.
    if(curToken==69){
      opnpeek().exprRequirety |= 1;
      skipToken();
      int opns = 1;
      if(expression0()) opns++;
      if (optionalToken((short) 38)) {
        opns++;
        conditionalExpr();
      }else{
        errorExpecting((short) 38);
      }
      operate((byte) 15,opns,0,(byte) 0);
    }
  }


  /**
   * Grab assignmentExpr() expression. Implements productions:
   * <ul>
   * <li>ConditionalExpression = AssignmentExpression</li>
   * <li>ConditionalExpression *= AssignmentExpression</li>
   * <li>ConditionalExpression /= AssignmentExpression</li>
   * <li>ConditionalExpression %= AssignmentExpression</li>
   * <li>ConditionalExpression += AssignmentExpression</li>
   * <li>ConditionalExpression -= AssignmentExpression</li>
   * <li>ConditionalExpression <<= AssignmentExpression</li>
   * <li>ConditionalExpression >>= AssignmentExpression</li>
   * <li>ConditionalExpression >>>= AssignmentExpression</li>
   * <li>ConditionalExpression &= AssignmentExpression</li>
   * <li>ConditionalExpression ^= AssignmentExpression</li>
   * <li>ConditionalExpression |= AssignmentExpression</li>
   * </ul>
   */
  private void assignmentExpr() {
    conditionalExpr();
    byte opttyp;
    // The right side recurses, so chained assignments group to the right; outside annotations the
    // target is flagged.
    if((opttyp = assignmentOp(curToken))!= 0){
      if(!flag_inAnnotation) opnpeek().symFlags |= 0xffffff80;
      skipToken();
      // Inside an annotation a value starting with 49 or 79 is parsed by expression0, so an array
      // initializer or nested annotation can be the value.
      if(flag_inAnnotation && (curToken==49 || curToken==79)) {
        if( expression0() ) operate(opttyp,2,0,(byte) 0);
      }
      else {
        assignmentExpr();
        operate(opttyp,2,0,(byte) 0);
      }
    }
  }

  /**
   * Scan one of many types of expressions. Implements productions:
   * See the javadoc for {@link #assignmentExpr}.
   *
   * @return <tt>true</tt> iff an expression was actually parsed.
   */
  private boolean expression0() {
    // Token 49 starts an array initializer; a non-expression token gets a dummy expression and
    // error 19 without being consumed.
    if(curToken==49){
      arrayInitializer();
      return true;
    }
    if(detectNonExpression()) {
      error(19);
      opnpush(getDummyExpr());
      return true;
    }
    if(curToken == 79){
      // From Java 8 an annotation may start a type instead of an
      // annotation expression; scanAnnotations() tells them apart.
      boolean handleAnnotateExpression = true;
      // From JDK 8 a scanAnnotations result of 4 sends the tokens on to assignmentExpr; otherwise
      // a kind 4 annotation node is built the way typeExpr builds a type node.
      if (jdkVersion.isGreaterThanOrEqualTo8()) {
        lookahead.setTokenIndex(lexer.getTokenIndex());
        int tk = lookahead.lex();
        handleAnnotateExpression = scanAnnotations(tk) != 4;
      }
      if(handleAnnotateExpression){
        operate((byte) 4,0,1,(byte)0);
        Expr annotateExprAnnp = opnpeek();
        annotateExprAnnp.symStart = lexer.getTokenIndex();
        repush(annotateExprAnnp);
        SyntaxData annotatExprData = annotateExprAnnp.symData;
        annotatExprData.flag_noProcess = true;
        try {
          Sym annotateExprSavedPop = lastPop;
          annotation();
          if (annotateExprSavedPop != lastPop) {
            attachSym(lastPop);
          }
          else {
            annotateExprAnnp.treeChildren = Sym.EMPTY_ARRAY;
          }
        } catch (RuntimeException x) {
          x.printStackTrace();
          return true;
        } finally {
          pop();
          annotateExprAnnp.symData = null;
        }
        return true;
      }
    }
    assignmentExpr();
    // Assignment parsing must leave at least one operand on the stack.
    if(prxopc==0) internalError();
    return true;
  }

  /**
   * Expression entry point; parses with a fresh expression stack inside
   * a container node and restores the previous parser state afterwards.
   */
  private void expr(int entrypoint) {
    // The caller's operand stack and syntax stack height are saved; the finally block pops syntax
    // nodes left above that height and restores the operand stack, so a nested expr() call leaves
    // the outer state as it was.
    Expr[] savedops = prxops;
    int savedopc = prxopc;
    short currentStackHeight = stackHeight;
    // A kind 99 container on the syntax stack gathers syntax children produced during the parse.
    node((byte) 99);
    Sym container = stackTop;
    container.symFlags |= 0xffffff80;
    SyntaxData data = container.symData;
    data.flag_noProcess = true;
    try {
      prxops = new Expr[2];
      prxopc = 0;
      switch(entrypoint){
      case ENTRYPOINT_PAREN_EXPR:
        parenExpr0();
        break;
      case ENTRYPOINT_ARGUMENTS:
        arguments0();
        break;
      case ENTRYPOINT_EXPR_LIST:
      {
        // Every expression separated by token 39 goes into one kind 26 node, even when there is
        // only one.
        int count = 0;
        do{
          if(!expression0()) break;
          count++;
        }while(optionalToken((short) 39));
        operate((byte) 26,count,0,(byte)0);
      }
      break;
      default:
        if(!expression0()) return;
      }

      Sym processExprContainer = stackTop;
      // Error 27 is reported if the container lost its flag or its syntax data.
      if( !processExprContainer.testSymFlag((byte) -128)
          || processExprContainer.symData == null) {
        error(27);
      }

      // The container is popped and its gathered children are moved into the finished Expr's
      // subtree; the Expr takes the new syntax-stack top as parent and is pushed and popped in the
      // container's place with flag_repushed cleared.
      pop();
      Expr processExprSym = opnpop();
      processExprSym.symParent = stackTop;
      SyntaxData processExprContainerData = processExprContainer.symData;
      int processExprWhitespaceCount = processExprContainerData.kidCount;
      for (int i = 0; i < processExprWhitespaceCount; i++) {
        processExprSym.addToSubtree(processExprContainerData.kids[i]);
      }
      repush(processExprSym);
      SyntaxData processExprData = processExprSym.symData;
      processExprData.flag_repushed = false;
      pop();

      // Operands left over after the one taken report error 27.
      if(prxopc>0) error(27);
    }
    catch (IndexOutOfBoundsException |
            NullPointerException |
            ClassCastException x) {
      // These exceptions are printed and parsing continues; the finally block still restores both
      // stacks.
      x.printStackTrace();
    }
    finally {
      // A syntax stack lower than at entry is an internal error.
      if (currentStackHeight > stackHeight) {
        internalError();
      }
      while (currentStackHeight != stackHeight) {
        pop();
      }
      prxops = savedops;
      prxopc = savedopc;
    }
  }

  final void arguments() { expr(ENTRYPOINT_ARGUMENTS);}
  /**
   * Sets flag_inAnnotation while the arguments are parsed and restores the prior value even if
   * parsing throws.
   */
  final void arguments_allow_annotations() {
    boolean savedFlag = flag_inAnnotation;
    try {
      flag_inAnnotation = true;
      expr(ENTRYPOINT_ARGUMENTS);
    } finally {
      flag_inAnnotation = savedFlag;
    }
  }
  final void parenExpr() {expr(ENTRYPOINT_PAREN_EXPR);}
  final void expressionList() {expr(ENTRYPOINT_EXPR_LIST);}
  final void expression() { expr(ENTRYPOINT_REGULAR);}
  /**
   * Like expression(), with annotation values allowed and the flag restored afterwards.
   */
  final void expressionAllowAnnotations() {
    boolean savedFlag = flag_inAnnotation;
    try {
      flag_inAnnotation = true;
      expr(ENTRYPOINT_REGULAR);
    } finally {
      flag_inAnnotation = savedFlag;
    }
  }
}
