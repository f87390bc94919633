package oracle.javatools.parser.java.v2.internal.parser;

import java.util.List;

import oracle.javatools.parser.java.v2.internal.symbol.AnnotateSym;
import oracle.javatools.parser.java.v2.internal.symbol.MethodSym;
import oracle.javatools.parser.java.v2.internal.symbol.NameSym;
import oracle.javatools.parser.java.v2.internal.symbol.Sym;
import oracle.javatools.parser.java.v2.internal.symbol.TypeArgumentSym;
import oracle.javatools.parser.java.v2.internal.symbol.TypeSym;
import oracle.javatools.parser.java.v2.internal.symbol.VariableSym;

/**
 * Help functions related to scanning types.
 * <p>For internal use only -- this type may be removed or changed at any time.</p>
 */
abstract class ParserLayer2 extends ParserLayer1
  {
  /**
   * Scans annotations, if we are at the start of them.
   * @param token The token we are currently at.
   * @return The first token after any annotations, or <code>-1</code> if the
   *         annotations could not be scanned.
   */
  protected int scanAnnotations(int token)
    {
    // Annotations are scanned only for JDK 8 and later. For older versions the token is returned
    // unchanged.
    if(jdkVersion.isGreaterThanOrEqualTo8())
      {
      while(token == 79)
        {
        // Skip over the @ and grab the name
        token = lookahead.lex();
        if(!scanAnnotationName(true)) return -1;
        token = lookahead.getToken();
        if(token == 55)
          {
          // Depth starts at 1 for the token 55 already seen. Each nested 55 raises it and each 72
          // lowers it, so only the matching 72 ends the argument list.
          int depth = 1;
          while(token != 0)
            {
            token = lookahead.lex();
            if(token == 72)
              {
              if(depth == 1) break;
              --depth;
              }
            else if(token == 55) ++depth;
            }
          // Input ran out (token 0) before the matching 72, so the annotation is incomplete and
          // the scan fails.
          if(token != 72) return -1;
          token = lookahead.lex();
          }
        }
      }
    return token;
    }
  
  /**
   * Scans to the end of a type reference
   * @param allowKeyword If true, assume a keyword immediately following a dot
   *          ends the type reference.
   * @param allowTypeEndingInDot If true, assume a type reference can end with a
   *          final dot instead of a name.
   * @return True if a type reference was scanned.
   */
  final boolean scanTypeReference(boolean allowKeyword, boolean allowTypeEndingInDot)
    {
    int token = lookahead.getToken();
    token = scanAnnotations(token);
    if(token < 0) return false;
    if(primitive(token)) token = lookahead.lex();
    else if(token == 4)
      {
      token = lookahead.lex();
      for(; ; )
        {
        if(token == 43)
          {
          // Grab the next token position, for use in case we hit a keyword
          int dotSavedIndex = lookahead.getTokenIndex();
          
          // Skip the dot
          token = lookahead.lex();
          
          // Skip over any annotations
          token = scanAnnotations(token);
          if(token < 0) return false;
          
          if(token != 4)
            {
            if(allowKeyword && kw(token))
              {
              // Rewind so the dot is the current token again, leaving the dot and the keyword
              // after it for the caller.
              lookahead.setTokenIndex(dotSavedIndex);
              lookahead.lex();
              return true;
              }
            if(allowTypeEndingInDot) return true;
            return false;
            }
          token = lookahead.lex();
          continue;
          }
        if(token == 58)
          {
          int ltSavedIndex = lookahead.getTokenIndex();
          if(scanTypeArguments0())
            {
            token = lookahead.getToken();
            }
          else
            {
            // The token 58 did not start valid type arguments. Rewind to it so it is not taken as
            // part of the type.
            lookahead.setTokenIndex(ltSavedIndex);
            token = lookahead.lex();
            }
          }
        if(token != 43) break;
        }
      }
    else return false;
    for(; ; )
      {
      token = scanAnnotations(token);
      if(token < 0) return false;
      if(token != 50) break;
      // Only a token 50 directly followed by 71 counts as a dimension. Otherwise rewind so the 50
      // stays current.
      int savedIndex = lookahead.getTokenIndex();
      token = lookahead.lex();
      if(token != 71)
        {
        lookahead.setTokenIndex(savedIndex);
        lookahead.lex();
        break;
        }
      token = lookahead.lex();
      }
    return(true);
    }
  
  /**
   * Scans to the end of a type reference
   * @return True if a type reference was scanned.
   */
  final boolean scanTypeReference()
    {
    // Sync the lookahead to the lexer's current token, so scanning never moves the main lexer.
    lookahead.setTokenIndex(lexer.getTokenIndex());
    lookahead.lex();
    return(scanTypeReference(false, true));
    }
  
  
  /**
   * Scans to the end of an annotation's name
   * @param allowNameEndingInDot True if the name is allowed to end in a period -
   *          i.e. it is probably the last part of a longer name.
   * @return True if a name was scanned.
   */
  final boolean scanAnnotationName(boolean allowNameEndingInDot)
    {
    int token = lookahead.getToken();
    if(token != 4) return false;
    for(token = lookahead.lex(); ; token = lookahead.lex())
      {
      if(token == 43)
        {
        lookahead.getTokenIndex();
        
        // Skip the dot
        token = lookahead.lex();
        if(token != 4)
          {
          if(allowNameEndingInDot) break;
          return false;
          }
        }
      else break;
      }
    return(true);
    }
  
  /**
   * Scan type arguments (we should already be at the right place to find them)
   * @return True unless invalid type arguments are found.
   */
  protected boolean scanTypeArguments0()
    {
    int token = lookahead.getToken();
    // Type arguments must start with token 58. Anything else fails without moving.
    if(token != 58) return false;
    for(token = lookahead.lex(); ; token = lookahead.lex())
      {
      token = scanAnnotations(token);
      if(token < 0) return false;
      if(token == 69)
        {
        token = lookahead.lex();
        if(token == 110 || token == 133)
          {
          // Skip over extends or super
          token = lookahead.lex();
          if(!scanTypeReference(false, true)) break;
          token = lookahead.getToken();
          }
        }
      else if(scanTypeReference(false, true)) token = lookahead.getToken();
      else break;
      // Arguments are separated by token 39. Any other token ends the list.
      if(token != 39) break;
      }
    switch(token)
      {
      case 46:
        token = lookahead.lex();
        return true;

      // A shift operator closes more than one argument list. Re-lex from one character past its
      // start so the rest of the operator can close the enclosing list, as in List<List<X>>.
      case 73:
      case 76:
        // A bit of a kludge here. But we have to be able to parse
        // things like List<List<XXX>> - which uses SHR at the end.
        lookahead.setPosition(lookahead.getStartOffset() + 1);
        token = lookahead.lex();
        return(true);
      }
    return false;
    }
  
  final boolean scanTypeArguments()
    {
    // Scan only when the lexer is at token 58, using the lookahead so the lexer keeps its
    // position.
    if(curToken != 58) return false;
    lookahead.setTokenIndex(lexer.getTokenIndex());
    lookahead.lex();
    return(scanTypeArguments0());
    }
  
  /* Buffer to construct the names possibleType. */
  private final StringBuilder grabBuffer = new StringBuilder(50);
  public static final byte ___types = 0;
  
  /**
   * Helper method to access token name.
   */
  private String grabTokenName()
    {
    int startOffset = lookahead.getStartOffset();
    int length = lookahead.getEndOffset() - startOffset;
    // An empty or inverted token span yields an empty name.
    if(length <= 0) return("");
    return(textBuffer.getString(startOffset, length));
    }
  
  /**
   * Collects the dotted name starting at the current token and adds it to the
   * possible type names.
   */
  final void grabPossibleType()
    {
    if(curToken != 4) return;
    lookahead.setTokenIndex(lexer.getTokenIndex());
    int token = lookahead.lex();
    grabBuffer.setLength(0);
    grabBuffer.append(grabTokenName());
    // Names are joined with dots while a name follows each dot. For java.util.List the single
    // string "java.util.List" is added. A trailing dot is not appended.
    for(token = lookahead.lex(); token == 43; token = lookahead.lex())
      {
      token = lookahead.lex();
      if(token == 4)
        {
        grabBuffer.append('.');
        grabBuffer.append(grabTokenName());
        }
      else break;
      }
    String possibleType = grabBuffer.toString();
    possibleTypes.add(possibleType);
    }
  
  /* -------------------------------------------------------------------- */
  /*                   RETURN TYPE & TYPE REFERENCES                      */
  /* -------------------------------------------------------------------- */
  final void returnType()
    {
    // Token 141 becomes a type node holding that token. Any other return type is parsed as a
    // reference, with diamonds allowed from JDK 7.
    if(curToken == 141)
      {
      node((byte)27);
      TypeSym typeSym = (TypeSym)stackTop;
      typeSym.typeToken = curToken;
      simpleName();
      pop();
      }
    else typeReference(true, false, jdkVersion.isGreaterThanOrEqualTo7());
    }
  
  final void catchTypeReference()
    {
    for(int count = 0; ; )
      {
      // Only the second alternative is checked, so before JDK 7 a multi-type catch reports one
      // error however many types follow.
      if(++count == 2)
        {
        if(jdkVersion.isGreaterThanOrEqualTo7()) /* Do nothing */ ;
        else errorExpecting((short)72);
        }
      typeReference(false, false, false);
      if(!optionalToken((short)36)) break;
      }
    }
  
  /* RefOrType ==> TypeReference [dimensions] */
  final void primaryTypeReference()
    {
    typeReference(true, true, false);
    }
  
  /* References ==> TypeReference { "," TypeReference } */
  final void typeReferencesClause(byte clauseKind)
    {
    node(clauseKind);
    skipToken(); // extends | implements | throws
    for(int count = 0; ; ++count)
      {
      // Only one type is allowed for this clause kind.
      if((count > 0) && (clauseKind == 22)) error(17);
      typeReference(false, false, false);
      if(!optionalToken((short)39)) break;
      }
    pop();
    }
  
  /**
   * Parses type arguments -
   * if allowDiamond is true and the syntax for an empty TypeArguments is found  <>
   * then the Type arguments are used to represent the diamond and an empty child
   * node is added.
   *
   * @param allowDiamond allows diamond expression
   */
  final void typeArguments(boolean allowDiamond)
    {
    node((byte)29);
    nextToken((short)58);
    
    boolean diamondSyntax = false;
    
    switch(curToken)
      {
      // Falls through on purpose. After moving the lexer one character into the shift operator,
      // the rest is handled like a lone 46.
      case 73 :
      case 76 :
        // Continue after the first character of the shift operator
        lexer.setPosition(lexer.getStartOffset() + 1);
      case 46 :
        diamondSyntax = true;
        break;
      }
    
    if(diamondSyntax)
      {
      // The diamond is still consumed and popped when it is not allowed, so parsing continues
      // after the error.
      if(!allowDiamond) error(29);// TYPE_ARGUMENTS not expected here
      skipToken(); // current token is >
      pop();
      return;
      }
    
    for(; ; )
      {
      typeArgument();
      if(!optionalToken((short)39)) break;
      }
    switch(curToken)
      {
      case 46 :
        skipToken();
        break;
      case 73 :
      case 76 :
        {
        // A bit of a kludge here. But we have to be able to parse
        // things like List<List<XXX>> - which uses SHR at the end.
        lexer.setPosition(lexer.getStartOffset() + 1);
        skipToken(); // Use new psn
        break;
        }
      // Any other token reports that a 46 was expected.
      default:
        nextToken((short)46);
      }
    pop();
    }
  
  final void typeArgument()
    {
    if(jdkVersion.isGreaterThanOrEqualTo8())
      {
      // Annotations are saved before the node is opened, so the argument node or its type
      // reference can grab them.
      if(curToken == 79) saveAnnotations(false);
      }
    // Start node
    node((byte)25);
    TypeArgumentSym argumentSym = (TypeArgumentSym)stackTop;
    if(optionalToken((short)69))
      {
      if(jdkVersion.isGreaterThanOrEqualTo8())
        {
        grabAnnotations();
        }
      byte bound;
      switch(curToken)
        {
        case 110 :
          // argBound is 1 for token 110, 2 for 133, 3 for no bound, and 0 for a plain type
          // argument.
          bound = 1;
          break;
        case 133 :
          bound = 2;
          break;
        default:
          bound = 3;
          }
      argumentSym.argBound = bound;
      if(bound != 3)
        {
        skipToken();
        typeReference(true, false, false);
        }
      }
    else
      {
      argumentSym.argBound = 0;
      typeReference(true, false, false);
      }
    pop();
    }
  
  /**
   * Saves any annotations found at the current token.
   *
   * @param endOnKeyword whether scanning of annotations stops at a keyword.
   */
  abstract void saveAnnotations(boolean endOnKeyword);
  
  abstract List<Sym> grabAnnotations();
  
  void typeReference(boolean allowArray, boolean dontConsumeKeywords, boolean allowDiamond)
    {
    boolean jdk8 = jdkVersion.isGreaterThanOrEqualTo8();
    boolean scanForTypeArguments = true;
    // Type arguments are not scanned when the symbol on top has kind 1.
    if(stackTop != null && stackTop.symKind == 1) scanForTypeArguments = false;
    if(jdk8)
      if(curToken == 79) saveAnnotations(false);
    node((byte)27);
    if(jdk8) grabAnnotations();
    // A leading dot is reported and skipped so the name can still be parsed.
    if(curToken == 43)
      {
      errorExpecting((short)4);
      skipToken();
      }
    
    if(primitive(curToken))
      {
      TypeSym typeSym = (TypeSym)stackTop;
      typeSym.typeToken = curToken;
      simpleName();
      }
    else
      {
      for(boolean firstTime = true; ; )
        {
        int startToken = lexer.getTokenIndex();
        // Java 8
        if(!firstTime && jdk8 && curToken == 79)
          {
          saveAnnotations(false);
          List<Sym> annotations = grabAnnotations();
          // annotated
          for(Sym annotation : annotations)
            {
            // Marks annotations that appear inside a qualified name with flag 0x40.
            annotation.symFlags |= 0x40;
            }
          }
        if(dontConsumeKeywords) qualifiedNameVariant();
        else qualifiedName();
        NameSym sym = (NameSym)lastPop;
        if(sym != null) possibleTypes.add(sym.getValue());
        // Only parse type arguments if they scan as valid.
        if(scanForTypeArguments && scanTypeArguments()) typeArguments(allowDiamond);
        if(curToken != 43) break;
        int lookaheadToken = lookaheadToken();
        // Java 8
        if(jdk8 && lookaheadToken == 79)
          {
          /* Do nothing */ ;
          }
        else if(lookaheadToken == 4)
          {
          /* Do nothing */ ;
          }
        else if(dontConsumeKeywords) break;
        else if(!kw(lookaheadToken))
          {
          // Consume the stray dot before reporting, so the error points past it.
          skipToken();
          errorExpecting((short)4);
          break;
          }
        // Look for a qualified type
        Sym parentType = stackTop;
        // The new type node starts where the qualifier started, so the qualified type covers the
        // whole dotted text.
        node((byte)27);
        Sym childType = stackTop;
        childType.symStart = parentType.symStart;
        swapChildren(parentType, childType);
        pop();
        skipToken(); // Consume period
        firstTime = false;
        // startToken is checked here so the loop stops if prevent_infinite rejects this round.
        if(!prevent_infinite(startToken)) break;
        }
      }
    
    if(allowArray) bracketsOption();
    
    pop(); // ENDS TYPE;
    }
  
  void annotationTypeReference()
    {
    node((byte)27);
    if(curToken != 4)
      {
      errorExpecting((short)4);
      pop();
      return;
      }
    if(primitive(curToken))
      {
      TypeSym typeSym = (TypeSym)stackTop;
      typeSym.typeToken = curToken;
      simpleName();
      }
    else
      {
      qualifiedNameVariant();
      NameSym sym = (NameSym)lastPop;
      if(sym != null) possibleTypes.add(sym.getValue());
      }
    pop();// ENDS TYPE;
    }
  
  /**
   * Parses empty bracket pairs, such as [].
   *
   * @return number of dimensions parsed.
   */
  final int bracketsOption()
    {
    return(bracketsOption(true));
    }
  
  /**
   * @param updateTop true dimensions are to be counted towards top.
   */
  final int bracketsOption(boolean updateTop)
    {
    int count = 0;
    for(; ; )
      {
      /* JAVA 8 check. */
      if(jdkVersion.isGreaterThanOrEqualTo8())
        {
        // Peek with the lookahead past any annotations. Save them only if an empty bracket pair
        // follows, so annotations used elsewhere are left alone.
        lookahead.setTokenIndex(lexer.getTokenIndex());
        int token = lookahead.lex();
        token = scanAnnotations(token);
        if(token == 50)
          {
          token = lookahead.lex();
          if(token == 71) saveAnnotations(false);
          }
        }
      
      if(curToken == 50 && lookaheadToken() == 71)
        {
        skipToken();
        skipToken();
        count++;
        // JAVA 8 check.
        if(jdkVersion.isGreaterThanOrEqualTo8())
          {
          List<Sym> annotations = grabAnnotations();
          if(annotations.size() > 0)
            {
            for(Sym annotation : annotations)
              {
              AnnotateSym annotateSym = (AnnotateSym)annotation;
              // Dimension indexes start at 1. Annotations before the second [] get 2.
              annotateSym.dimensionIndex = count;
              }
            }
          }
        }
      else break;
      }
    // With no dimensions found, no symbol is updated.
    if(count == 0) return 0;
    
    if(updateTop)
      {
      // The dimension count goes to the method, the variable or the type, chosen by the kind of
      // the symbol on top. Any other kind that is not a TypeSym is left unchanged.
      switch(stackTop.symKind)
        {
        case 6 :
        case 19 :
          ((MethodSym)stackTop).methodXDimension += count;
          break;
        case 10 :
        case 13 :
        case 17 :
          ((VariableSym)stackTop).varXDimension += count;
          break;
        default:
          if(stackTop instanceof TypeSym) ((TypeSym)stackTop).typeBaseDimension += count;
          }
      }
    return(count);
    }

  }
