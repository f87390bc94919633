/*
 * Builds detached syntax-tree nodes for one FileSym, either by assembling them from child nodes
 * the caller passes in or by parsing a fragment of source text on its own. Every node starts in
 * one of three static switches: createNode, createExpr or createDocElement. Each picks a concrete
 * class from a kind or operator code and stamps it with that code and, where it can, the owning
 * file. Builders then attach children, either directly through treeChildren or through a
 * SyntaxData list followed by buildSelf. Most finish with finishSym, which sets bit 2 of symFormat
 * and, for TreeSym nodes, hooks up children and sets up the skeleton. The text-based creators
 * share createFromText, which turns parse failures into null.
 */
package oracle.javatools.parser.java.v2.internal.symbol;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

import oracle.javatools.buffer.TextBuffer;
import oracle.javatools.buffer.TextBufferFactory;
import oracle.javatools.parser.java.v2.SourceFactory;
import oracle.javatools.parser.java.v2.common.CommonUtilities;
import oracle.javatools.parser.java.v2.internal.InternalConstants;
import oracle.javatools.parser.java.v2.internal.parser.ParserDriver;
import oracle.javatools.parser.java.v2.internal.parser.SyntaxData;
import oracle.javatools.parser.java.v2.internal.symbol.doc.DocBlockTagSym;
import oracle.javatools.parser.java.v2.internal.symbol.doc.DocCommentSym;
import oracle.javatools.parser.java.v2.internal.symbol.doc.DocDescriptionSym;
import oracle.javatools.parser.java.v2.internal.symbol.doc.DocInlineTagSym;
import oracle.javatools.parser.java.v2.internal.symbol.doc.DocReferenceSym;
import oracle.javatools.parser.java.v2.internal.symbol.doc.DocSym;
import oracle.javatools.parser.java.v2.internal.symbol.doc.DocTagNameSym;
import oracle.javatools.parser.java.v2.internal.symbol.doc.DocTextFragmentSym;
import oracle.javatools.parser.java.v2.internal.symbol.expr.AnnotateExpr;
import oracle.javatools.parser.java.v2.internal.symbol.expr.ArrayAccessExpr;
import oracle.javatools.parser.java.v2.internal.symbol.expr.ArrayCreatorExpr;
import oracle.javatools.parser.java.v2.internal.symbol.expr.AssignExpr;
import oracle.javatools.parser.java.v2.internal.symbol.expr.ClassCreatorExpr;
import oracle.javatools.parser.java.v2.internal.symbol.expr.DotExpr;
import oracle.javatools.parser.java.v2.internal.symbol.expr.Expr;
import oracle.javatools.parser.java.v2.internal.symbol.expr.InfixExpr;
import oracle.javatools.parser.java.v2.internal.symbol.expr.IntersectionTypeExpr;
import oracle.javatools.parser.java.v2.internal.symbol.expr.LambdaExpr;
import oracle.javatools.parser.java.v2.internal.symbol.expr.ListExpr;
import oracle.javatools.parser.java.v2.internal.symbol.expr.LiteralExpr;
import oracle.javatools.parser.java.v2.internal.symbol.expr.MethodCallExpr;
import oracle.javatools.parser.java.v2.internal.symbol.expr.MethodReferenceExpr;
import oracle.javatools.parser.java.v2.internal.symbol.expr.QuestionExpr;
import oracle.javatools.parser.java.v2.internal.symbol.expr.SimpleNameExpr;
import oracle.javatools.parser.java.v2.internal.symbol.expr.SwitchExpr;
import oracle.javatools.parser.java.v2.internal.symbol.expr.TypeExpr;
import oracle.javatools.parser.java.v2.internal.symbol.expr.TypecastExpr;
import oracle.javatools.parser.java.v2.internal.symbol.expr.UnaryExpr;
import oracle.javatools.parser.java.v2.internal.symbol.expr.WrapperExpr;
import oracle.javatools.parser.java.v2.internal.symbol.stmt.AssertStmt;
import oracle.javatools.parser.java.v2.internal.symbol.stmt.BlockStmt;
import oracle.javatools.parser.java.v2.internal.symbol.stmt.BreakStmt;
import oracle.javatools.parser.java.v2.internal.symbol.stmt.CatchStmt;
import oracle.javatools.parser.java.v2.internal.symbol.stmt.ContinueStmt;
import oracle.javatools.parser.java.v2.internal.symbol.stmt.DoStmt;
import oracle.javatools.parser.java.v2.internal.symbol.stmt.ElseStmt;
import oracle.javatools.parser.java.v2.internal.symbol.stmt.EmptyStmt;
import oracle.javatools.parser.java.v2.internal.symbol.stmt.ExpressionStmt;
import oracle.javatools.parser.java.v2.internal.symbol.stmt.FinallyStmt;
import oracle.javatools.parser.java.v2.internal.symbol.stmt.ForStmt;
import oracle.javatools.parser.java.v2.internal.symbol.stmt.IfStmt;
import oracle.javatools.parser.java.v2.internal.symbol.stmt.ReturnStmt;
import oracle.javatools.parser.java.v2.internal.symbol.stmt.SwitchStmt;
import oracle.javatools.parser.java.v2.internal.symbol.stmt.SynchStmt;
import oracle.javatools.parser.java.v2.internal.symbol.stmt.ThrowStmt;
import oracle.javatools.parser.java.v2.internal.symbol.stmt.TryStmt;
import oracle.javatools.parser.java.v2.internal.symbol.stmt.WhileStmt;
import oracle.javatools.parser.java.v2.internal.symbol.stmt.YieldStmt;
import oracle.javatools.parser.java.v2.model.ClassKind;
import oracle.javatools.parser.java.v2.model.SourceAnnotation;
import oracle.javatools.parser.java.v2.model.SourceBlock;
import oracle.javatools.parser.java.v2.model.SourceBlockElement;
import oracle.javatools.parser.java.v2.model.SourceCatchParameter;
import oracle.javatools.parser.java.v2.model.SourceClass;
import oracle.javatools.parser.java.v2.model.SourceClassBody;
import oracle.javatools.parser.java.v2.model.SourceClassInitializer;
import oracle.javatools.parser.java.v2.model.SourceElement;
import oracle.javatools.parser.java.v2.model.SourceEnumConstant;
import oracle.javatools.parser.java.v2.model.SourceFieldDeclaration;
import oracle.javatools.parser.java.v2.model.SourceFieldVariable;
import oracle.javatools.parser.java.v2.model.SourceFile;
import oracle.javatools.parser.java.v2.model.SourceFormalParameter;
import oracle.javatools.parser.java.v2.model.SourceFormalParameterList;
import oracle.javatools.parser.java.v2.model.SourceImport;
import oracle.javatools.parser.java.v2.model.SourceInterfacesClause;
import oracle.javatools.parser.java.v2.model.SourceLambdaParameter;
import oracle.javatools.parser.java.v2.model.SourceLexicalBlankline;
import oracle.javatools.parser.java.v2.model.SourceLexicalComment;
import oracle.javatools.parser.java.v2.model.SourceLocalVariable;
import oracle.javatools.parser.java.v2.model.SourceLocalVariableDeclaration;
import oracle.javatools.parser.java.v2.model.SourceMember;
import oracle.javatools.parser.java.v2.model.SourceMethod;
import oracle.javatools.parser.java.v2.model.SourceModifier;
import oracle.javatools.parser.java.v2.model.SourceModule;
import oracle.javatools.parser.java.v2.model.SourceModuleBody;
import oracle.javatools.parser.java.v2.model.SourceModuleExports;
import oracle.javatools.parser.java.v2.model.SourceModuleExportsTo;
import oracle.javatools.parser.java.v2.model.SourceModuleOpens;
import oracle.javatools.parser.java.v2.model.SourceModuleOpensTo;
import oracle.javatools.parser.java.v2.model.SourceModuleProvides;
import oracle.javatools.parser.java.v2.model.SourceModuleProvidesWith;
import oracle.javatools.parser.java.v2.model.SourceModuleRequires;
import oracle.javatools.parser.java.v2.model.SourceModuleUses;
import oracle.javatools.parser.java.v2.model.SourceName;
import oracle.javatools.parser.java.v2.model.SourcePackage;
import oracle.javatools.parser.java.v2.model.SourcePermitsClause;
import oracle.javatools.parser.java.v2.model.SourceRecordComponent;
import oracle.javatools.parser.java.v2.model.SourceRecordHeader;
import oracle.javatools.parser.java.v2.model.SourceSuperclassClause;
import oracle.javatools.parser.java.v2.model.SourceThrowsClause;
import oracle.javatools.parser.java.v2.model.SourceTryResourcesElement;
import oracle.javatools.parser.java.v2.model.SourceTryResourcesList;
import oracle.javatools.parser.java.v2.model.SourceTypeArgument;
import oracle.javatools.parser.java.v2.model.SourceTypeArgumentList;
import oracle.javatools.parser.java.v2.model.SourceTypeParameter;
import oracle.javatools.parser.java.v2.model.SourceTypeReference;
import oracle.javatools.parser.java.v2.model.SourceVariable;
import oracle.javatools.parser.java.v2.model.SourceVersion;
import oracle.javatools.parser.java.v2.model.doc.SourceDocBlockTag;
import oracle.javatools.parser.java.v2.model.doc.SourceDocComment;
import oracle.javatools.parser.java.v2.model.doc.SourceDocDescription;
import oracle.javatools.parser.java.v2.model.doc.SourceDocInlineTag;
import oracle.javatools.parser.java.v2.model.doc.SourceDocReference;
import oracle.javatools.parser.java.v2.model.doc.SourceDocTagName;
import oracle.javatools.parser.java.v2.model.doc.SourceDocTextFragment;
import oracle.javatools.parser.java.v2.model.expression.SourceAnnotationExpression;
import oracle.javatools.parser.java.v2.model.expression.SourceArrayAccessExpression;
import oracle.javatools.parser.java.v2.model.expression.SourceAssignmentExpression;
import oracle.javatools.parser.java.v2.model.expression.SourceDotExpression;
import oracle.javatools.parser.java.v2.model.expression.SourceExpression;
import oracle.javatools.parser.java.v2.model.expression.SourceInfixExpression;
import oracle.javatools.parser.java.v2.model.expression.SourceIntersectionTypeExpression;
import oracle.javatools.parser.java.v2.model.expression.SourceLambdaExpression;
import oracle.javatools.parser.java.v2.model.expression.SourceListExpression;
import oracle.javatools.parser.java.v2.model.expression.SourceLiteralExpression;
import oracle.javatools.parser.java.v2.model.expression.SourceMethodCallExpression;
import oracle.javatools.parser.java.v2.model.expression.SourceMethodReferenceExpression;
import oracle.javatools.parser.java.v2.model.expression.SourceNewArrayExpression;
import oracle.javatools.parser.java.v2.model.expression.SourceNewClassExpression;
import oracle.javatools.parser.java.v2.model.expression.SourceQuestionExpression;
import oracle.javatools.parser.java.v2.model.expression.SourceSimpleNameExpression;
import oracle.javatools.parser.java.v2.model.expression.SourceSwitchExpression;
import oracle.javatools.parser.java.v2.model.expression.SourceTypeExpression;
import oracle.javatools.parser.java.v2.model.expression.SourceTypecastExpression;
import oracle.javatools.parser.java.v2.model.expression.SourceUnaryExpression;
import oracle.javatools.parser.java.v2.model.expression.SourceWrapperExpression;
import oracle.javatools.parser.java.v2.model.pattern.SourceBindingPattern;
import oracle.javatools.parser.java.v2.model.statement.SourceAssertStatement;
import oracle.javatools.parser.java.v2.model.statement.SourceBlockStatement;
import oracle.javatools.parser.java.v2.model.statement.SourceBreakStatement;
import oracle.javatools.parser.java.v2.model.statement.SourceCatchClause;
import oracle.javatools.parser.java.v2.model.statement.SourceContinueStatement;
import oracle.javatools.parser.java.v2.model.statement.SourceDoStatement;
import oracle.javatools.parser.java.v2.model.statement.SourceElseClause;
import oracle.javatools.parser.java.v2.model.statement.SourceEmptyStatement;
import oracle.javatools.parser.java.v2.model.statement.SourceExpressionStatement;
import oracle.javatools.parser.java.v2.model.statement.SourceFinallyClause;
import oracle.javatools.parser.java.v2.model.statement.SourceForStatement;
import oracle.javatools.parser.java.v2.model.statement.SourceIfStatement;
import oracle.javatools.parser.java.v2.model.statement.SourceReturnStatement;
import oracle.javatools.parser.java.v2.model.statement.SourceStatement;
import oracle.javatools.parser.java.v2.model.statement.SourceStatementLabel;
import oracle.javatools.parser.java.v2.model.statement.SourceSwitchLabel;
import oracle.javatools.parser.java.v2.model.statement.SourceSwitchStatement;
import oracle.javatools.parser.java.v2.model.statement.SourceSynchStatement;
import oracle.javatools.parser.java.v2.model.statement.SourceThrowStatement;
import oracle.javatools.parser.java.v2.model.statement.SourceTryStatement;
import oracle.javatools.parser.java.v2.model.statement.SourceWhileStatement;
import oracle.javatools.parser.java.v2.model.statement.SourceYieldStatement;
import oracle.javatools.parser.java.v2.scanner.LexerLiteral;

/**
 * The {@code SymFactory} builds new source elements belonging to a given file,
 * either from their parts or by parsing isolated source text.
 */
public final class SymFactory extends SourceFactory implements InternalConstants {


  //<editor-fold defaultstate="collapsed" desc="Constants and Fields">
  private static final String nullOrIllegalArgument = "Null or illegal argument";
  /**
   * Message used by createFieldDeclaration and createLocalVariableDeclaration when a later
   * variable's type name differs from the first variable's.
   */
  private static final String typesNotTheSame = "Types are not all the same";
  /**
   * Message used by the same two declaration builders when a later variable's symAccess differs
   * from the first variable's.
   */
  private static final String accessNotTheSame = "Access is not all the same";
  /**
   * File stamped onto every node this factory builds. It is assigned once in the constructor, and
   * text parsing also runs against it.
   */
  private final FileSym symFile;
  //</editor-fold>
  
  public static FileSym createFile()
  {
      // createNode cannot be used here: it rejects a null file, and its switch has no case for
      // kind 11. So the FileSym is built directly and its kind is set by hand.
      FileSym file = new FileSym();
      file.symKind = 11;
      return file;
  }
  
  @Override
  public SourceElement createSourceElement(int artifactCode)
  {
      // The artifact code goes straight to createNode, so a code with no case there yields a
      // PlaceholderSym rather than an error. Only the format bit is set; finishSym is not called,
      // so no children are hooked up or skeleton built.
      Sym result = createNode(symFile, artifactCode);
      result.symFormat |= 2;
      return result;
  }

  @Override
  public SourceExpression createExpression( int expressionCode )
  {
      // The int is narrowed to byte before createExpr checks its range. A code such as 200 wraps
      // to -56 and is then rejected as an unknown operator.
      return createExpr(symFile, (byte) expressionCode);
  }

  @Override
  public SourceFile getSourceFile()
  {
      return symFile;
  }
  
   /**
   * @inheritDoc
   */
  @Override
  public SourceName createName(String name) {
    // Only null is rejected here. Any other text goes through createNameSym, whose qualified-name
    // check throws for malformed names such as "a..b".
    if (name == null) {
      throw new IllegalArgumentException(nullOrIllegalArgument);
    }

    return createNameSym(name);
  }
  
  //<editor-fold defaultstate="collapsed" desc="Simple Property Creators (public)">
  @Override
  public SourceVersion createVersion(String name) {
    if (name == null) {
      throw new IllegalArgumentException(nullOrIllegalArgument);
    }

    // Kind 42 is mapped to VersionSym by createNode. The version text is stored as given, with no
    // check beyond null.
    VersionSym version = (VersionSym) createNode(symFile, 42);
    version.versionString = name;
    version.symFormat |= 2;

    return version;
  }

  @Override
  public SourceModifier createModifier(char modifier)
  {
     // The zero char is the only value refused here. Every other char is handed to setModifier
     // without further checking in this class.
     if (modifier == 0) 
     {
       throw new IllegalArgumentException(nullOrIllegalArgument);
     }

     // Kind 43 is mapped to ModifierSym by createNode. The bit-2 format flag is set directly
     // because finishSym is not called for this node.
     ModifierSym mods = (ModifierSym) createNode(symFile, 43);
     mods.setModifier(modifier);
     mods.symFormat |= 2;

     return mods;
   }
  //</editor-fold>

  //<editor-fold defaultstate="collapsed" desc="Core Creators (private)">
  private NameSym createSimpleNameSym(String name, boolean allowThisSuper) {
    // A name passes if it is a valid identifier, or if allowThisSuper is true and the name is
    // exactly "this" or "super". For example, ("super", true) passes, while ("super", false)
    // throws with the message Not a valid simple name: 'super'.
    if ((!CommonUtilities.isValidIdentifier(name))
            && (!allowThisSuper || (!"this".equals(name) && !"super".equals(name)))) {

      throwIllegalArgumentException("Not a valid simple name: ", name);
    }

    // After validation, this builds the same NameSym that createNameSymImpl produces for qualified
    // names.
    return createNameSymImpl(name);
  }


  private void throwIllegalArgumentException(String endMessage, String name) 
  {
      // Builds the message as the prefix followed by the name in single quotes. A null name gives
      // empty quotes, so ("Not a valid qualified name: ", null) yields Not a valid qualified name:
      // ''.
      StringBuilder b = new StringBuilder();
      b.append(endMessage);
      b.append("'");
      if (name != null) {
        b.append(name);
      }
      b.append("'");
      throw new IllegalArgumentException(b.toString());
  }

  private NameSym createNameSym(String name) {
    // Validation comes first, so no node is allocated for a rejected name.
    checkValidQualifiedName(name);
    return createNameSymImpl(name);
  }

  private NameSym createNameSymImpl(String name) {
    // No validation happens here. Callers either validate first or, like createImportDeclaration,
    // rely on their own check of the path.
    NameSym nameSym = (NameSym) createNode(symFile, 20);
    
    nameSym.nameString = name;
    // The bit-2 format flag is set without finishSym, so a NameSym gets no child hookup or
    // skeleton step.
    nameSym.symFormat |= 2;
    return nameSym;
  }

  private void checkValidQualifiedName(String name) {
    // Delegates to CommonUtilities.isValidQualifiedName. On failure, the offending text is quoted
    // in the exception message.
    if (!CommonUtilities.isValidQualifiedName(name)) {
      throwIllegalArgumentException("Not a valid qualified name: ", name);
    }
  }
  //</editor-fold>

  //<editor-fold defaultstate="collapsed" desc="Core Types (public)">
  /**
   * @inheritDoc
   */
  @Override
  public SourceTypeReference createType(String typeName, int typeDimension) {
    // Text containing '<' skips isValidTypeName and is judged only by the parser. For example,
    // "Map<String,Integer>" goes straight to createTypeFromText, while "1abc" is rejected here if
    // isValidTypeName refuses it.
    if (typeName == null || (typeName.indexOf('<') < 0 && !CommonUtilities.isValidTypeName(typeName))) {
      throw new IllegalArgumentException("Not a valid name: " + typeName);
    }

    // Zero is allowed and means no array dimensions beyond what the parsed text itself contains.
    if (typeDimension < 0) {
      throw new IllegalArgumentException("Not a valid dimension: " + typeDimension);
    }

    // createTypeFromText returns null for text containing "..." or for parse failures, and throws
    // for text that contains class, this or super. The null case is turned into an exception here.
    SourceTypeReference sourceType = createTypeFromText(typeName);
    // On success, the requested dimension is written into typeBaseDimension, narrowed to short,
    // before the parsed type is returned.
    if (sourceType == null) {
      throw new IllegalArgumentException("Not a valid type name: " + typeName);
    }

    ((TypeSym) sourceType).typeBaseDimension = (short) typeDimension;

    return sourceType;
  }

  /**
   * Create a type argument to a generic type, e.g., {@code <Foo>} in
   * {@code Vector<Foo>}.
   *
   * @param argumentBound bound for type in type argument
   * @param sourceType type to use in argument
   * @return new type argument
   */
  @Override
  public SourceTypeArgument createTypeArgument(int argumentBound, SourceTypeReference sourceType) {
    // A bound value of 3 is the only one accepted without a type. In that case the node is created
    // with no children.
    if (sourceType == null && argumentBound != 3) {
      throw new IllegalArgumentException("Null or illegal argument");
    }

    // Kind 25 is mapped to TypeArgumentSym by createNode. When a type is given, it becomes the
    // single child.
    TypeArgumentSym typeArgument = (TypeArgumentSym) createNode(symFile, 25);

    if (sourceType != null) {
      typeArgument.treeChildren = new Sym[] {
        (Sym) sourceType};
    }

    // The bound is stored narrowed to a byte, with no range check beyond the null-type rule above.
    typeArgument.argBound = (byte) argumentBound;

    finishSym(typeArgument);

    return typeArgument;
  }

  /**
   * @inheritDoc
   */
  @Override
  public SourceTypeArgument createTypeArgumentFromText(String typeArgumentDefinition) {
    // Because the catch covers every Exception, the IllegalArgumentException thrown for null is
    // swallowed too. So a null definition, a parse failure and a result of the wrong class all
    // return null.
    try {
      if (typeArgumentDefinition == null) {
        throw new IllegalArgumentException("Null or illegal argument");
      }

      // Syntax code 10 is the parse mode passed to ParserDriver.parseIsolated for type arguments.
      return (SourceTypeArgument) createFromText(typeArgumentDefinition, (byte) 10);
    } catch (Exception e) {
      return null;
    }
  }

  @Override
  public SourceTypeArgumentList createTypeArgumentList(SourceTypeArgument[] typeArguments) {
    // A null or empty array leaves treeChildren unset. A null element throws partway through
    // filling, and the half-filled node is discarded.
    TypeArgumentListSym typeArgumentList = (TypeArgumentListSym) createNode(symFile, 29);

    if (typeArguments != null && typeArguments.length > 0) {
      typeArgumentList.treeChildren = new Sym[typeArguments.length];

      for (int i = 0; i < typeArguments.length; i++) {
        if (typeArguments[i] == null) {
          throw new IllegalArgumentException("Null or illegal argument");
        }

        typeArgumentList.treeChildren[i] = (Sym) typeArguments[i];
      }
    }

    finishSym(typeArgumentList);

    return typeArgumentList;
  }

  @Override
    public SourceTryResourcesList createTryResourcesList( SourceLocalVariableDeclaration [] elems )
  {
      // Forwards to the SourceTryResourcesElement overload through an array cast, so both entry
      // points share the same null checks and node kind.
      return createTryResourcesList( (SourceTryResourcesElement [])elems );
  }

  @Override
    public SourceTryResourcesList createTryResourcesList( SourceTryResourcesElement [] elements)
  {
    // Kind 30 is mapped to TryResourcesListSym. Elements become children in array order, and a
    // null element throws IllegalArgumentException.
    TryResourcesListSym listSym = (TryResourcesListSym) createNode(symFile, 30);
    if (elements != null && elements.length > 0 ) {
      listSym.treeChildren = new Sym [elements.length];
      for (int i = 0; i < elements.length; i++) {
        if (elements [i] == null) {
          throw new IllegalArgumentException("Null or illegal argument");
        }
        listSym.treeChildren [i] = (Sym) elements[i];
      }
    }

    finishSym(listSym);

    return listSym;
  }
  //</editor-fold>

  //<editor-fold defaultstate="collapsed" desc="Comments">
  /**
   * @inheritDoc
   */
  @Override
  public SourceLexicalComment createComment(String commentText) {
    // Null is refused. Text that starts with none of the three comment openers is refused later,
    // with the text itself as the message.
    if (commentText == null) {
      throw new IllegalArgumentException(nullOrIllegalArgument);
    }

    CommentSym comment = (CommentSym) createNode(symFile, 95);

    if (commentText.startsWith("/**")) {
      comment.tokenValue = 26;
    } else if (commentText.startsWith("/*")) {
      comment.tokenValue = 25;
    } else if (commentText.startsWith("//")) {
      comment.tokenValue = 24;
    } else {
      throw new IllegalArgumentException(commentText);
    }

    // Sets flag 0x40 in symFlags. The full text, delimiters included, is stored as the token text,
    // and the closing delimiter is not checked.
    comment.symFlags |= 0x40;
    comment.tokenText = commentText;

    finishSym(comment);

    return comment;
  }
  //</editor-fold>

  //<editor-fold defaultstate="collapsed" desc="Blankline">
  /**
   * @inheritDoc
   */
  @Override
  public SourceLexicalBlankline createBlankline() {
    // Kind 96 is mapped to BlanklineSym. The node carries no text or children; finishSym only
    // flags it.
    BlanklineSym blankline = (BlanklineSym) createNode(symFile, 96);

    finishSym(blankline);

    return blankline;
  }
  //</editor-fold>

  //<editor-fold defaultstate="collapsed" desc="FromText Creators (private)">
  private Sym createFromText(String source, byte syntax) {
    // Copies the source into a fresh array-backed text buffer. A new ParserDriver is created per
    // call, so no parser state carries between calls.
    TextBuffer buffer = TextBufferFactory.createArrayTextBuffer();
    buffer.insert(0, source.toCharArray());

    Sym element;
    try {
      ParserDriver parser = new ParserDriver();

      parser.setTextBuffer(buffer);
      // Parses the whole buffer against this factory's file, starting at offset 0. The syntax code
      // chooses which grammar production is expected.
      element = parser.parseIsolated(symFile, 0, syntax);
      if (element != null) {
        // Parsed nodes get the same bit-2 format flag as nodes built by hand, so later checks such
        // as createFormalParameter's accept them alike.
        element.symFormat |= 2;
      }
    } catch (RuntimeException ex) { // catch errors in parsing
      // Any RuntimeException from parsing becomes null, so public wrappers report failure by
      // returning null rather than by throwing.
      element = null;
    }

    return element;
  }
  //</editor-fold>

  //<editor-fold defaultstate="collapsed" desc="FromText Creators (public)">
  /**
   * @inheritDoc
   */
  @Override
  public SourceAnnotation createAnnotationFromText(String annotationDefinition) {
    // The null check sits outside the try, so it reaches the caller as an exception. The catch
    // only turns a parse result of some other node class into null.
    if (annotationDefinition == null) {
      throw new IllegalArgumentException(nullOrIllegalArgument);
    }

    try {
      return (SourceAnnotation) createFromText(annotationDefinition, (byte) 1);
    } catch (ClassCastException e) {
      return null;
    }
  }

  /**
   * @inheritDoc
   */
  @Override
  public SourceExpression createAnnotationArgumentFromText(String annotationDefinition) {
    if (annotationDefinition == null) {
      throw new IllegalArgumentException(nullOrIllegalArgument);
    }

    try {
      // Syntax code 11 parses an annotation argument value. A result that is not a
      // SourceExpression yields null.
      return (SourceExpression) createFromText(annotationDefinition, (byte) 11);
    } catch (ClassCastException ex) {
      return null;
    }
  }

  /**
   * @inheritDoc
   */
  @Override
  public SourceBlock createBlockFromText(String blockDefinition) {
    // The null check is inside the try, but only ClassCastException is caught, so the
    // IllegalArgumentException still propagates to the caller.
    try {
      if (blockDefinition == null) {
        throw new IllegalArgumentException(nullOrIllegalArgument);
      }

      // Syntax code 2 parses a block. Code 3, used below, parses a single element inside a block.
      return (SourceBlock) createFromText(blockDefinition, (byte) 2);
    } catch (ClassCastException e) {
      return null;
    }
  }

  /**
   * @inheritDoc
   */
  @Override
  public SourceBlockElement createBlockElementFromText(String elementDefinition) {
    try {
      if (elementDefinition == null) {
        throw new IllegalArgumentException(nullOrIllegalArgument);
      }

      return (SourceBlockElement) createFromText(elementDefinition, (byte) 3);
    } catch (ClassCastException e) {
      return null;
    }
  }

  /**
   * @inheritDoc
   */
  @Override
  public SourceClass createClassFromText(String classDefinition) {
    try {
      if (classDefinition == null) {
        throw new IllegalArgumentException(nullOrIllegalArgument);
      }

      // Syntax code 4 parses a class declaration. Text that parses as some other node class makes
      // the cast fail, and null is returned.
      return (SourceClass) createFromText(classDefinition, (byte) 4);
    } catch (ClassCastException e) {
      return null;
    }
  }

  /**
   * @inheritDoc
   */
  @Override
  public SourceDocBlockTag createDocBlockTagFromText(String tagDefinition) {
    // A block tag must begin with '@'. Other text is refused before any parsing happens.
    if (tagDefinition == null) {
      throw new IllegalArgumentException(nullOrIllegalArgument);
    } else if (!tagDefinition.startsWith("@")) {
      throw new IllegalArgumentException("Doesn't start with '@'.");
    }

    String completeComment = "/** " + tagDefinition + " */";

    SourceDocComment comment = createDocCommentFromText(completeComment);

    if (comment == null) {
      return null;
    }

    // Only the first block tag is taken. Any further tags in the text are dropped along with the
    // throwaway comment.
    List<SourceDocBlockTag> tags = comment.getBlockTags();

    if (tags.size() == 0) {
      return null;
    }

    try {
      SourceDocBlockTag blockTag = tags.get(0);

      // Detaches the tag from the throwaway comment before returning it, so the caller receives a
      // node without that parent.
      blockTag.removeSelf();

      return blockTag;
    } catch (ClassCastException e) {
      return null;
    }
  }

  /**
   * @inheritDoc
   */
  @Override
  public SourceDocComment createDocCommentFromText(String commentDefinition) {
    try {
      if (commentDefinition == null) {
        throw new IllegalArgumentException(nullOrIllegalArgument);
      }

      return (SourceDocComment) createFromText(commentDefinition, (byte) 6);
    } catch (ClassCastException e) {
      return null;
    }
  }

  /**
   * @inheritDoc
   */
  @Override
  public SourceDocInlineTag createDocInlineTagFromText(String tagDefinition) {
    if (tagDefinition == null) {
      throw new IllegalArgumentException(nullOrIllegalArgument);
    } else if (tagDefinition.startsWith("{") == false || tagDefinition.endsWith("}") == false) {
      throw new IllegalArgumentException("Doesn't start with '{' or end with '}.");
    }

    String completeComment = "/** " + tagDefinition + " */";

    SourceDocComment comment = createDocCommentFromText(completeComment);

    if (comment == null) {
      return null;
    }

    // Inline tags are looked up only in the comment's description. A parse with no description, or
    // with no inline tags in it, returns null.
    SourceDocDescription description = comment.getDescription();

    if (description == null) {
      return null;
    }

    Collection<SourceDocInlineTag> tags = description.getInlineTags();

    if (tags.size() == 0) {
      return null;
    }

    try {
      // The collection's iterator order decides which tag counts as first when the text holds
      // several.
      SourceDocInlineTag inlineTag = tags.iterator().next();

      inlineTag.removeSelf();

      return inlineTag;
    } catch (ClassCastException e) {
      return null;
    }
  }

  /**
   * @inheritDoc
   */
  @Override
  public SourceExpression createExpressionFromText(String expressionDefinition) {
    try {
      if (expressionDefinition == null) {
        throw new IllegalArgumentException(nullOrIllegalArgument);
      }

      // Syntax code 5 parses an expression. Members use code 7 and statements use code 8 in the
      // next two methods.
      return (SourceExpression) createFromText(expressionDefinition, (byte) 5);
    } catch (ClassCastException e) {
      return null;
    }
  }

  /**
   * @inheritDoc
   */
  @Override
  public SourceMember createMemberFromText(String memberDefinition) {
    try {
      if (memberDefinition == null) {
        throw new IllegalArgumentException(nullOrIllegalArgument);
      }

      return (SourceMember) createFromText(memberDefinition, (byte) 7);
    } catch (ClassCastException e) {
      return null;
    }
  }

  /**
   * @inheritDoc
   */
  @Override
  public SourceStatement createStatementFromText(String statementDefinition) {
    try {
      if (statementDefinition == null) {
        throw new IllegalArgumentException(nullOrIllegalArgument);
      }

      return (SourceStatement) createFromText(statementDefinition, (byte) 8);
    } catch (ClassCastException e) {
      return null;
    }
  }

  /**
   * @inheritDoc
   */
  @Override
  public SourceTypeReference createTypeFromText(String typeDefinition) {
    try {
      if (typeDefinition == null) {
        throw new IllegalArgumentException(nullOrIllegalArgument);
      }
      // Text with "..." is refused by returning null before any parse, so varargs notation never
      // produces a type here.
      if (typeDefinition.contains("...")) {
        return null;
      }

      // Text that contains class, this or super throws IllegalArgumentException. Only
      // ClassCastException is caught below, so this exception reaches the caller.
      if (CommonUtilities.containsClassThisSuper(typeDefinition)) {
        throwIllegalArgumentException("Not a valid type name: ", typeDefinition);
      }

      // Syntax code 9 parses a type reference. The same path serves createType for its validated
      // text.
      return (SourceTypeReference) createFromText(typeDefinition, (byte) 9);
    } catch (ClassCastException e) {
      return null;
    }
  }

  /**
   * @inheritDoc
   */
  @Override
  public SourceDocReference createDocMemberReferenceFromText(String reference) {
    if (reference == null) {
      throw new IllegalArgumentException(nullOrIllegalArgument);
    }

    StringBuilder commentBuffer = new StringBuilder();
    commentBuffer.append("/**\n");

    commentBuffer.append(" * @see ").append(reference).append("\n");

    commentBuffer.append(" */");

    String actualComment = commentBuffer.toString();

    SourceDocComment comment = createDocCommentFromText(actualComment);

    if (comment != null) {
      try {
        List<SourceDocBlockTag> tags = comment.getBlockTags();
        if (tags.size() <= 0) {
          return null;
        }

        // The reference is read from the first block tag. If the text did not yield a reference,
        // null is returned instead of an exception.
        SourceDocBlockTag seeTag = tags.get(0);
        SourceDocReference refResult = seeTag.getReference();
        if (refResult == null) {
          return null;
        }

        // Detaches the reference from its temporary tag so it can be returned.
        refResult.removeSelf();

        return refResult;
      } catch (ClassCastException cce) {
        return null;
      }
    } else {
      return null;
    }
  }
  //</editor-fold>

  // /////////////////////////////////////////////////////////////////////////
  //
  // Features
  //
  // /////////////////////////////////////////////////////////////////////////

  //<editor-fold defaultstate="collapsed" desc="Annotations">
  /**
   * @inheritDoc
   */
  @Override
  public SourceAnnotation createAnnotation(SourceTypeReference type, SourceListExpression args) {
    if (type == null) {
      throw new IllegalArgumentException(nullOrIllegalArgument);
    }

    // Kind 1 is mapped to AnnotateSym. The type is always the first child, and the argument list,
    // when given, is the second.
    AnnotateSym annotation = (AnnotateSym) createNode(symFile, 1);

    if (args != null) {
      annotation.treeChildren = new Sym[] {
        (Sym) type,
        (Sym) args
      };
    } else {
      annotation.treeChildren = new Sym[] {
        (Sym) type
      };
    }

    finishSym(annotation);

    return annotation;
  }

  /**
   * @inheritDoc
   */
  @Override
  public SourceAnnotation createAnnotation(String typeName, SourceListExpression args) {
    // The type name is screened with isValidPackageName, so null or a name refused by that check
    // throws before createType is reached.
    if (!CommonUtilities.isValidPackageName(typeName)) {
      throw new IllegalArgumentException(nullOrIllegalArgument);
    }

    // A null from createType is turned into an exception rather than returned, unlike the
    // text-based creators.
    SourceTypeReference type = createType(typeName);

    if (type == null) {
      throw new IllegalArgumentException(nullOrIllegalArgument);
    }

    return createAnnotation(type, args);
  }
  //</editor-fold>

  //<editor-fold defaultstate="collapsed" desc="Generics">
  /**
   * @inheritDoc
   */
  @Override
  public SourceTypeParameter createTypeParameter(String name, SourceTypeReference[] bounds) {
    if (name == null) {
      throw new IllegalArgumentException(nullOrIllegalArgument);
    }

    // Kind 26 is mapped to TypeParameterSym. Children are collected in a SyntaxData list and
    // turned into the tree by buildSelf.
    TypeParameterSym parameter = (TypeParameterSym) createNode(symFile, 26);

    SyntaxData data = new SyntaxData();

    // The name is added first and must be a plain identifier. Bounds follow in array order, and a
    // null bound throws.
    data.addKid(createSimpleNameSym(name, false));

    if (bounds != null) {
      for (SourceTypeReference bound : bounds) {
        if (bound == null) {
          throw new IllegalArgumentException(nullOrIllegalArgument);
        }

        data.addKid((Sym) bound);
      }
    }

    parameter.symData = data;

    // buildSelf consumes symData, so symData must be assigned before this call. finishSym then
    // hooks up the resulting children.
    parameter.buildSelf();

    finishSym(parameter);

    return parameter;
  }
  //</editor-fold>

  //<editor-fold defaultstate="collapsed" desc="Package">
  /**
   * @inheritDoc
   */
  @Override
  public SourcePackage createPackageDeclaration(String packageName) {
    // The package name is screened before any node is allocated. createNameSym below applies the
    // qualified-name check again.
    if (!CommonUtilities.isValidPackageName(packageName)) {
      throw new IllegalArgumentException(nullOrIllegalArgument);
    }

    PackageSym packageSym = (PackageSym) createNode(symFile, 21);

    packageSym.treeChildren = new Sym[] {
      createNameSym(packageName)
    };

    finishSym(packageSym);

    return packageSym;
  }
  //</editor-fold>

  //<editor-fold defaultstate="collapsed" desc="Import">
  /**
   * @inheritDoc
   */
  @Override
  public SourceImport createImportDeclaration(int importKind, String path) {
    if (!CommonUtilities.isValidImportName(path)) {
      throw new IllegalArgumentException(nullOrIllegalArgument);
    }

    // Kind 14 is mapped to ImportSym. The import kind integer is stored, narrowed to char, in
    // symAccess without a range check.
    ImportSym importSym = (ImportSym) createNode(symFile, 14);

    importSym.symAccess = (char) importKind;

    NameSym nameSym;

    // createNameSymImpl skips the qualified-name check. The path has already passed
    // isValidImportName, which is the rule for import paths.
    nameSym = createNameSymImpl(path);

    importSym.treeChildren = new Sym[] {
      nameSym
    };

    finishSym(importSym);

    return importSym;
  }
  //</editor-fold>

  //<editor-fold defaultstate="collapsed" desc="Class">
  /**
   * @inheritDoc
   */
  @Override
  public SourceClass createClass(ClassKind kind, String name, SourceTypeParameter[] typeParameters,
          SourceSuperclassClause superclass, SourceInterfacesClause interfaces,
          SourceClassBody body) {
    if (name == null || kind == null) {
      throw new IllegalArgumentException(nullOrIllegalArgument);
    }

    int classTypeCode;
    // Maps the class kind to the access bits ORed into symAccess. CLASS contributes 0, so it
    // leaves symAccess unchanged.
    switch( kind )
    {
      case CLASS:
      classTypeCode = 0;
      break;
      case INTERFACE:
      classTypeCode = 512;
      break;
      case ENUM:
      classTypeCode = 16384;
      break;
      case ANNOTATION:
      classTypeCode = 8704;
      break;
      case RECORD:
        // Records are refused here; they are built by createRecord, which adds a record header.
        throw new UnsupportedOperationException( "Use createRecord and related methods" );
      default:
        // Reached only for a ClassKind constant this switch does not list, and signalled with
        // IncompatibleClassChangeError.
        throw new IncompatibleClassChangeError();
    }
    
    ClassSym clazz = (ClassSym) createNode(symFile, 3);

    clazz.symAccess |= classTypeCode;

    SyntaxData data = new SyntaxData();

    // Children are added in declaration order: name, type parameters, optional superclass clause,
    // optional interfaces clause, then body. The name must be a plain identifier.
    data.addKid(createSimpleNameSym(name, false));

    // A null type-parameter array is treated as empty. A null entry inside a non-null array
    // throws.
    if (typeParameters == null) {
      typeParameters = SourceTypeParameter.EMPTY_ARRAY;
    }

    for (SourceTypeParameter parameter : typeParameters) {
      if (parameter == null) {
        throw new IllegalArgumentException(nullOrIllegalArgument);
      }

      data.addKid((Sym) parameter);
    }

    if (superclass != null) {
      data.addKid((Sym) superclass);
    }
    if (interfaces != null) {
      data.addKid((Sym) interfaces);
    }
    if (body == null) {
      // A missing body is replaced by an empty class body, so the class node always has a body
      // child.
      body = createClassBody();
    }
    data.addKid((Sym) body);

    clazz.symData = data;

    clazz.buildSelf();

    finishSym(clazz);

    return clazz;
  }
  //</editor-fold>

  //<editor-fold defaultstate="collapsed" desc="Constructor">
  /**
   * @inheritDoc
   */
  @Override
  public SourceMethod createConstructor(SourceTypeParameter[] typeParameters,
          SourceFormalParameterList parameters, SourceThrowsClause throwsClauses,
          SourceBlock block) {
    // Kind 6 also maps to MethodSym in createNode. It stays distinct from kind 19, which
    // createMethod uses, so the node's kind is what separates constructors from methods.
    MethodSym method = (MethodSym) createNode(symFile, 6);

    SyntaxData data = new SyntaxData();

    if (typeParameters != null) {
      for (SourceTypeParameter typeParam : typeParameters) {
        if (typeParam == null) {
          throw new IllegalArgumentException(nullOrIllegalArgument);
        }

        data.addKid((Sym) typeParam);
      }
    }
    // A fixed name "Constructor" is built with createName, so it passes the qualified-name check.
    // It sits after any type parameters, where a method's return type and name would be.
    Sym ctorName = (Sym) createName("Constructor");
    data.addKid(ctorName);
    // Missing parameters become an empty formal parameter list, and a missing body becomes an
    // empty block. Both slots are therefore always filled.
    if (parameters == null) {
      parameters = createFormalParameterList();
    }
    data.addKid((Sym) parameters);
    if (throwsClauses != null) {
      data.addKid((Sym) throwsClauses);
    }
    if (block == null) {
      block = createBlock();
    }
    data.addKid((Sym) block);

    method.symData = data;

    method.buildSelf();

    finishSym(method);

    return method;
  }
  //</editor-fold>

  //<editor-fold defaultstate="collapsed" desc="Method">
  /**
   * @inheritDoc
   */
  @Override
  public SourceMethod createMethod(SourceTypeParameter[] typeParameters,
          SourceTypeReference returnType, String methodName,
          SourceFormalParameterList parameters, SourceThrowsClause throwsClauses,
          SourceBlock block) {
    if (methodName == null) {
      throw new IllegalArgumentException(nullOrIllegalArgument);
    }

    MethodSym method = (MethodSym) createNode(symFile, 19);

    SyntaxData data = new SyntaxData();

    if (typeParameters != null) {
      for (SourceTypeParameter typeParam : typeParameters) {
        if (typeParam == null) {
          throw new IllegalArgumentException(nullOrIllegalArgument);
        }

        data.addKid((Sym) typeParam);
      }
    }
    // Without a return type, the result of createType((byte) 9) is used, so the return-type slot
    // is never empty.
    if (returnType == null) {
      returnType = createType((byte) 9);
    }
    data.addKid((Sym) returnType);
    // The method name must be a plain identifier; "this" and "super" are refused here.
    data.addKid(createSimpleNameSym(methodName, false));
    if (parameters == null) {
      parameters = createFormalParameterList();
    }
    data.addKid((Sym) parameters);
    if (throwsClauses != null) {
      data.addKid((Sym) throwsClauses);
    }
    // Unlike createConstructor, a null block is not replaced, so the method node is left with no
    // body child.
    if (block != null) {
      data.addKid((Sym) block);
    }
    method.symData = data;

    method.buildSelf();

    finishSym(method);

    return method;
  }
  //</editor-fold>

  //<editor-fold defaultstate="collapsed" desc="Enum Constant">
  /**
   * @inheritDoc
   */
  @Override
  public SourceEnumConstant createEnumConstant(String name, SourceListExpression arguments,
          SourceClassBody body) {
    if (name == null) {
      throw new IllegalArgumentException(nullOrIllegalArgument);
    }

    // Kind 7 is mapped to EnumConstantSym. The name comes first, then the optional argument list
    // and the optional class body, each added only when non-null.
    EnumConstantSym enumConstant = (EnumConstantSym) createNode(symFile, 7);

    SyntaxData data = new SyntaxData();

    data.addKid(createSimpleNameSym(name, false));
    if (arguments != null) {
      data.addKid((Sym) arguments);
    }
    if (body != null) {
      data.addKid((Sym) body);
    }

    enumConstant.symData = data;

    enumConstant.buildSelf();

    finishSym(enumConstant);

    return enumConstant;
  }
  //</editor-fold>

  //<editor-fold defaultstate="collapsed" desc="Initializer">
  /**
   * @inheritDoc
   */
  @Override
  public SourceClassInitializer createClassInitializer(int access, SourceBlock block) {
    // Only the access values 0 and 8 are accepted. Anything else throws, using the generic
    // null-or-illegal message.
    if ((access != 0) && (access != 8)) {
      throw new IllegalArgumentException(nullOrIllegalArgument);
    }

    InitializerSym initializer = (InitializerSym) createNode(symFile, 5);

    initializer.symAccess = (char) access;

    // A missing block is replaced by an empty one. The block is the initializer's only child.
    if (block == null) {
      block = createBlock();
    }

    initializer.treeChildren = new Sym[] {
      (Sym) block
    };

    finishSym(initializer);

    return initializer;
  }
  //</editor-fold>

  //<editor-fold defaultstate="collapsed" desc="Fields">
  /**
   * @inheritDoc
   */
  @Override
  public SourceFieldVariable createFieldVariable(int modifiers, SourceTypeReference type,
          String name, int dimension, SourceExpression initializer) {
    if (name == null) {
      throw new IllegalArgumentException(nullOrIllegalArgument);
    }
    if (type == null) {
      throw new IllegalArgumentException(nullOrIllegalArgument);
    }
    if (dimension < 0) {
      throw new IllegalArgumentException(nullOrIllegalArgument);
    }

    FieldSym field = (FieldSym) createNode(symFile, 10);

    // Children are type then name, plus the initializer when one is given. The name must be a
    // plain identifier.
    if (initializer == null) {
      field.treeChildren = new Sym[] {
        (Sym) type, createSimpleNameSym(name, false)
      };
    } else {
      field.treeChildren = new Sym[] {
        (Sym) type, createSimpleNameSym(name, false), (Sym) initializer
      };
    }

    // The extra dimension is stored as a short, separate from any dimensions the type node
    // carries.
    field.varXDimension = (short) dimension;

    // Modifiers are stored unfiltered, unlike createLocalVariable, which keeps only the 0x10 bit.
    field.symAccess = (char) modifiers;

    field.symFormat |= 2;

    finishSym(field);

    return field;
  }

  /**
   * @inheritDoc
   */
  @Override
  public SourceFieldVariable createFieldVariable(SourceLocalVariable variable) {
    if (variable == null) {
      throw new IllegalArgumentException(nullOrIllegalArgument);
    }
    LocalVariableSym varSym = (LocalVariableSym) variable;
    // The type and the initializer are cloned into this factory's file, so the new field does not
    // share child nodes with the local variable it is copied from.
    SourceTypeReference type = (SourceTypeReference) varSym.getSourceType().cloneSelf(symFile);
    SourceExpression init = varSym.getInitializer();
    if (init != null) {
      init = (SourceExpression) init.cloneSelf(symFile);
    }
    // Delegates to the four-argument overload, carrying over the variable's modifiers and name.
    return createFieldVariable(varSym.getModifiers(), type, varSym.getName(), init);
  }

  /**
   * @inheritDoc
   */
  @Override
  public SourceFieldDeclaration createFieldDeclaration(SourceFieldVariable variable) {
    if (variable == null) {
      throw new IllegalArgumentException(nullOrIllegalArgument);
    }
    // Wraps the single variable in an array, so it gets the same checks as a multi-variable
    // declaration.
    return createFieldDeclaration(new SourceFieldVariable[] {
      variable
    });
  }

  /**
   * @inheritDoc
   */
  @Override
  public SourceFieldDeclaration createFieldDeclaration(SourceFieldVariable[] variables) {
    if (variables == null) {
      throw new IllegalArgumentException(nullOrIllegalArgument);
    }

    if (variables.length == 0) {
      throw new IllegalArgumentException(nullOrIllegalArgument);
    }

    if (variables[0] == null) {
      throw new IllegalArgumentException(nullOrIllegalArgument);
    }

    Sym[] children = new Sym[variables.length];

    // The first variable sets the reference type name and access that every other variable must
    // match exactly. Its type must not be null.
    SourceTypeReference type = variables[0].getSourceType();
    String typeName = type.getName();

    children[0] = (Sym) variables[0];

    char access = children[0].symAccess;

    // For example, two variables typed "int" with equal access pass. An "int" and a "long" throw
    // typesNotTheSame, and differing access values throw accessNotTheSame.
    for (int x = 1; x < variables.length; x++) {
      if (variables[x] == null) {
        throw new IllegalArgumentException(nullOrIllegalArgument);
      }

      if (!typeName.equals(variables[x].getSourceType().getName())) {
        throw new IllegalArgumentException(typesNotTheSame);
      }

      children[x] = (Sym) variables[x];

      if (children[x].symAccess != access) {
        throw new IllegalArgumentException(accessNotTheSame);
      }
    }

    FieldDeclSym fieldDecl = (FieldDeclSym) createNode(symFile, 9);

    // The variables themselves become the children, not copies. The declaration's access is the
    // shared value taken from the first variable.
    fieldDecl.treeChildren = children;

    fieldDecl.symAccess = access;

    finishSym(fieldDecl);

    return fieldDecl;
  }

  @Override
  public SourceFieldDeclaration createFieldDeclaration(SourceLocalVariableDeclaration localDecl) {
    if (localDecl == null) {
      throw new IllegalArgumentException(nullOrIllegalArgument);
    }
    List<SourceVariable> vars = localDecl.getVariables();
    SourceFieldVariable[] fields = new SourceFieldVariable[vars.size()];
    // Each variable goes through createFieldVariable, which clones its type and initializer. The
    // new declaration therefore reuses no nodes from the local declaration.
    for (int x = 0; x < vars.size(); x++) {
      fields[x] = createFieldVariable((SourceLocalVariable) vars.get(x));
    }
    return createFieldDeclaration(fields);

  }

  //</editor-fold>

  //<editor-fold defaultstate="collapsed" desc="Superclass, Interfaces">
  /**
   * @inheritDoc
   */
  @Override
  public SourceSuperclassClause createSuperclassClause(SourceTypeReference superclass) {
    if (superclass == null) {
      throw new IllegalArgumentException(nullOrIllegalArgument);
    }

    // Kind 22 is mapped to SuperclassSym. The type reference is set directly as the single child
    // before buildSelf and finishSym run.
    SuperclassSym superclassSym = (SuperclassSym) createNode(symFile, 22);

    superclassSym.treeChildren = new Sym[] {
      (Sym) superclass
    };

    superclassSym.buildSelf();

    finishSym(superclassSym);

    return superclassSym;
  }

  /**
   * @inheritDoc
   */
  @Override
  public SourceInterfacesClause createInterfacesClause(SourceTypeReference[] interfaceClauses) {
    // At least one interface is required; a null or empty array throws before any node is
    // allocated.
    if (interfaceClauses == null || interfaceClauses.length == 0) {
      throw new IllegalArgumentException(nullOrIllegalArgument);
    }

    InterfacesSym interfacesSym = (InterfacesSym) createNode(symFile, 15);

    SyntaxData data = new SyntaxData();

    // Interfaces are added in array order through SyntaxData. A null entry throws.
    for (SourceTypeReference typeReference : interfaceClauses) {
      if (typeReference == null) {
        throw new IllegalArgumentException(nullOrIllegalArgument);
      }

      data.addKid((Sym) typeReference);
    }

    interfacesSym.symData = data;

    interfacesSym.buildSelf();

    finishSym(interfacesSym);

    return interfacesSym;
  }
  //</editor-fold>

  //<editor-fold defaultstate="collapsed" desc="Class Body">
  /**
   * @inheritDoc
   */
  @Override
  public SourceClassBody createClassBody(SourceMember[] members) {
    ClassBodySym body = (ClassBodySym) createNode(symFile, 4);

    // A null member array counts as zero members, giving an empty body with treeChildren left
    // unset.
    int count = (members == null) ? 0 : members.length;

    if (count > 0) {
      body.treeChildren = new Sym[count];

      for (int i = 0; i < count; i++) {
        if (members[i] == null) {
          throw new IllegalArgumentException(nullOrIllegalArgument);
        }
        body.treeChildren[i] = (Sym) members[i];
      }
    }

    finishSym(body);

    return body;
  }
  //</editor-fold>

  //<editor-fold defaultstate="collapsed" desc="Parameters">
  /**
   * @inheritDoc
   */
  @Override
  public SourceFormalParameter createFormalParameter(SourceLocalVariable variable) {
    if (variable == null) {
      throw new IllegalArgumentException(nullOrIllegalArgument);
    }
    LocalVariableSym varSym = (LocalVariableSym) variable;
    // Only variables carrying the bit-2 format flag are accepted. finishSym and createFromText
    // both set that flag.
    if ((varSym.symFormat & 2) == 0) {
      throw new IllegalArgumentException("Only accepts newly created variables");
    }
    FormalParameterSym param = (FormalParameterSym) createNode(symFile, 13);
    // The variable's children are moved, not copied. Each loses its old parent link, and the
    // variable is left with Sym.EMPTY_ARRAY, so no node ends up with two owners.
    param.treeChildren = varSym.treeChildren;
    int count = param.treeChildren.length;
    for (int i = 0; i < count; i++) {
      param.treeChildren[i].symParent = null;
    }
    varSym.treeChildren = Sym.EMPTY_ARRAY;
    finishSym(param);
    return param;
  }

  /**
   * @inheritDoc
   */
  @Override
  public SourceFormalParameter createFormalParameter(SourceTypeReference type, String name) {
    if (type == null || name == null) {
      throw new IllegalArgumentException(nullOrIllegalArgument);
    }

    FormalParameterSym parameter = (FormalParameterSym) createNode(symFile,
            13);

    // A fixed two-slot array: type first, then name. The type must be a TypeSym or the cast
    // throws.
    parameter.treeChildren = new Sym[2];
    parameter.treeChildren[0] = (TypeSym) type;
    parameter.treeChildren[1] = createSimpleNameSym(name, false);

    // Parent links are set here explicitly, before finishSym hooks the children up.
    for (int i = 0; i < parameter.treeChildren.length; i++) {
      parameter.treeChildren[i].symParent = parameter;
    }

    finishSym(parameter);

    return parameter;
  }

  /**
   * @inheritDoc
   */
  @Override
  public SourceCatchParameter createCatchParameter(SourceTypeReference type, String name) {
    // Puts the single type into a list. A null type is caught by the list overload's element
    // check.
    List<SourceTypeReference> types = new ArrayList<>();
    types.add(type);
    return createCatchParameter(types, name);
  }

  @Override
  public SourceCatchParameter createCatchParameter(List<SourceTypeReference> types, String name) {
    if (name == null || types == null || types.isEmpty()) {
      throw new IllegalArgumentException(nullOrIllegalArgument);
    }

    CatchParameterSym catchParam = (CatchParameterSym) createNode(symFile, 28);
    int typeCount = types.size();
    // One slot per type, plus one for the name, which always goes last. For example, two types
    // give three children: type one, type two, name.
    Sym[] kids = new Sym[1 + typeCount];
    int count = 0;
    for( SourceTypeReference type : types )
    {
      if (type == null) {
          throw new IllegalArgumentException(nullOrIllegalArgument);
        }
        kids[count++] = (Sym) type;
    }
    kids[count] = createSimpleNameSym(name, false);

    catchParam.treeChildren = kids;

    finishSym(catchParam);

    return catchParam;
  }

  private SourceCatchParameter createCatchParameter(SourceFormalParameter formalParameter) {
    if (formalParameter == null) {
      throw new IllegalArgumentException(nullOrIllegalArgument);
    }
    FormalParameterSym formalSym = (FormalParameterSym) formalParameter;
    // Only flagged formal parameters are accepted, as in createFormalParameter. Here a failure
    // throws UnsupportedOperationException rather than IllegalArgumentException.
    if ((formalSym.symFormat & 2) == 0) {
      throw new UnsupportedOperationException("Only accepts newly created formal parameters");
    }
    // Kind 27 is the TypeSym kind in createNode. The type is cloned within its own file, so the
    // catch parameter does not share it with the formal parameter.
    TypeSym type = (TypeSym) formalSym.getChild((byte) 27);
    TypeSym clone = type == null ? null : (TypeSym) type.cloneSelf(type.symFile);
    String name = formalSym.getName();
    if (name == null) {
      throw new UnsupportedOperationException("Only accepts formal parameters with a name");
    }
    // The formal parameter is emptied. If it had no type, the list passed on stays empty and the
    // list overload throws IllegalArgumentException.
    formalSym.treeChildren = Sym.EMPTY_ARRAY;
    List<SourceTypeReference> types = new ArrayList<>();
    if( clone != null)
    {
      types.add(clone);
    }
    SourceCatchParameter catchParam = createCatchParameter(types, name);
    finishSym((CatchParameterSym) catchParam);
    return catchParam;
  }

  /**
   * @inheritDoc
   */
  @Override
  public SourceFormalParameterList createFormalParameterList(SourceFormalParameter[] parameters) {
    FormalsSym formals = (FormalsSym) createNode(symFile, 12);

    // A null array counts as zero parameters and yields an empty list, which other builders use as
    // their default.
    int count = (parameters == null) ? 0 : parameters.length;

    if (count > 0) {
      formals.treeChildren = new Sym[count];

      for (int i = 0; i < count; i++) {
        if (parameters[i] == null) {
          throw new IllegalArgumentException(nullOrIllegalArgument);
        }
        formals.treeChildren[i] = (Sym) parameters[i];
      }
    }

    finishSym(formals);

    return formals;
  }
  //</editor-fold>

  //<editor-fold defaultstate="collapsed" desc="Throws Clause">
  /**
   * @inheritDoc
   */
  @Override
  public SourceThrowsClause createThrowsClause(SourceTypeReference[] exceptions) {
    // A null array fails on its length check with NullPointerException. An empty array throws
    // IllegalArgumentException.
    if (exceptions.length == 0) {
      throw new IllegalArgumentException("Null or illegal argument");
    }

    ThrowsClauseSym throwsClause = (ThrowsClauseSym) createNode(symFile, 24);

    int count = exceptions.length;

    throwsClause.treeChildren = new Sym[count];

    for (int i = 0; i < count; i++) {
      if (exceptions[i] == null) {
        throw new IllegalArgumentException("Null or illegal argument");
      }

      throwsClause.treeChildren[i] = (Sym) exceptions[i];
    }

    finishSym(throwsClause);

    return throwsClause;
  }
  //</editor-fold>

  //<editor-fold defaultstate="collapsed" desc="Local Variable">
  /**
   * @inheritDoc
   */
  @Override
  public SourceLocalVariable createLocalVariable(int modifiers, SourceTypeReference type,
          String name, int dimension, SourceExpression initializer) {
    // "super" is refused only when there is no initializer, but "this" then passes, because the
    // no-initializer path allows this and super. With an initializer, both names are refused by
    // the simple-name check.
    if (name == null || type == null || (initializer == null && "super".equals(name))
            || dimension < 0) {
      throw new IllegalArgumentException(nullOrIllegalArgument);
    }

    LocalVariableSym variable = (LocalVariableSym) createNode(symFile, 17);

    if (initializer != null) {
      variable.treeChildren = new Sym[] {
        (Sym) type, createSimpleNameSym(name, false), (Sym) initializer
      };
    } else {
      variable.treeChildren = new Sym[] {
        (Sym) type, createSimpleNameSym(name, true)
      };
    }

    // The extra array dimension is stored as a short, separately from the type's own dimensions.
    variable.varXDimension = (short) dimension;

    // only the final modifier applies to local variables
    modifiers &= 0x10;

    // After masking, modifiers of 0x11 become 0x10, and modifiers of 0x01 become 0.
    variable.symAccess = (char) modifiers;

    variable.symFormat |= 2;

    finishSym(variable);

    return variable;
  }

  /**
   * @inheritDoc
   */
  @Override
  public SourceLocalVariableDeclaration createLocalVariableDeclaration(SourceLocalVariable variable) {
    if (variable == null) {
      throw new IllegalArgumentException(nullOrIllegalArgument);
    }
    return createLocalVariableDeclaration(new SourceLocalVariable[] {
          variable
        });
  }

  /**
   * @inheritDoc
   */
  @Override
  public SourceLocalVariableDeclaration createLocalVariableDeclaration(
          SourceLocalVariable[] variables) {
    // The array must be non-empty with a non-null first entry. The first variable sets the type
    // name and access that the rest must match.
    if (variables == null || variables.length == 0 || variables[0] == null) {
      throw new IllegalArgumentException(nullOrIllegalArgument);
    }

    Sym[] children = new Sym[variables.length];

    SourceTypeReference type = variables[0].getSourceType();
    String typeName = type.getName();

    children[0] = (Sym) variables[0];

    char access = children[0].symAccess;

    for (int x = 1; x < variables.length; x++) {
      if (variables[x] == null) {
        throw new IllegalArgumentException(nullOrIllegalArgument);
      }

      if (!typeName.equals(variables[x].getSourceType().getName())) {
        throw new IllegalArgumentException(typesNotTheSame);
      }

      children[x] = (Sym) variables[x];

      if (children[x].symAccess != access) {
        throw new IllegalArgumentException(accessNotTheSame);
      }
    }

    // Kind 18 is mapped to LocalVardeclSym. The variables themselves become its children, with the
    // shared access copied onto the declaration.
    LocalVardeclSym localVarDecl = (LocalVardeclSym) createNode(symFile, 18);

    localVarDecl.treeChildren = children;

    localVarDecl.symAccess = access;

    finishSym(localVarDecl);

    return localVarDecl;
  }
  //</editor-fold>

  //<editor-fold defaultstate="collapsed" desc="Block">
  /**
   * @inheritDoc
   */
  @Override
  public SourceBlock createBlock(SourceElement ... elements) {
    BlockSym block = (BlockSym) createNode(symFile, 2);

    // Called with no arguments, or with a null or empty array, this gives an empty block. A null
    // element throws.
    if (elements != null && elements.length > 0) {
      block.treeChildren = new Sym[elements.length];

      for (int i = 0; i < elements.length; i++) {
        if (elements[i] == null) {
          throw new IllegalArgumentException(nullOrIllegalArgument);
        }

        block.treeChildren[i] = (Sym) elements[i];
      }
    }

    finishSym(block);

    return block;
  }
  //</editor-fold>
  
  
  @Override
  public SourceBindingPattern createBindingPattern(SourceTypeReference type, String name)
  {
      // Kind 87 is mapped to BindingPatternSym. The children are the type, which must be a
      // TypeSym, and a plain identifier name.
      BindingPatternSym binding = (BindingPatternSym) createNode(symFile, 87);
      binding.treeChildren = new Sym[] {
        (TypeSym) type, createSimpleNameSym(name, false) };
      
      finishSym(binding);
      
      return binding;
  }
  
  
  // <editor-fold defaultstate="collapsed" desc="Record Support">
  @Override
  public SourceClass createRecord( String name, SourceRecordComponent [] components )
  {
    // Forwards with no type parameters and no interfaces clause.
    return createRecord(name, null, null, components);
  }

  @Override
  public SourceClass createRecord( String name, SourceTypeParameter [] typeParameters, SourceInterfacesClause interfaces, 
      SourceRecordComponent [] components)
  {
    // Uses the same ClassSym kind as createClass, but no class-kind access bits are ORed in.
    ClassSym clazz = (ClassSym) createNode(symFile, 3);
    // no access on record classes

    SyntaxData data = new SyntaxData();
    
    data.addKid(createSimpleNameSym(name, false));

    if (typeParameters == null) {
      typeParameters = SourceTypeParameter.EMPTY_ARRAY;
    }

    for (SourceTypeParameter parameter : typeParameters) {
      if (parameter == null) {
        throw new IllegalArgumentException(nullOrIllegalArgument);
      }

      data.addKid((Sym) parameter);
    }
    
    if( interfaces != null )
    {
        data.addKid( (Sym) interfaces );
    }

    // The header is created empty, and each component is then added through TreeSym.add. A null
    // components array fails in the loop with NullPointerException.
    SourceRecordHeader header = createRecordHeader( );
    data.addKid( (Sym) header );
    for( SourceRecordComponent comp : components )
    {
        ((TreeSym)header).add( (Sym) comp );
    }
    
    // A record always starts with an empty body. Members must be added afterwards.
    SourceClassBody body = createClassBody( );
    data.addKid( (Sym) body );
    
    clazz.symData = data;
    clazz.buildSelf();

    finishSym(clazz);

    return clazz;
  }

  @Override
    public SourceRecordHeader createRecordHeader( SourceRecordComponent ... comps )
  {
    // Kind 44 is mapped to RecordHeaderSym. A null array gives an empty header, and components are
    // added in array order.
    RecordHeaderSym retVal = (RecordHeaderSym)createNode(symFile, 44 ); 
    SyntaxData data = new SyntaxData();
    if( comps != null )
    {
        for( SourceRecordComponent comp : comps )
        {
            data.addKid( (Sym) comp );
        }
    }
    retVal.symData = data;
    retVal.buildSelf();
    finishSym(retVal);
    return retVal;
  }

  @Override
  public SourceRecordComponent createRecordComponent( SourceTypeReference type, String name )
  {
    // Kind 45 is mapped to RecordComponentSym. Its children are the type and a plain identifier
    // name.
    RecordComponentSym retVal = (RecordComponentSym)createNode(symFile, 45);
    SyntaxData data = new SyntaxData();
    data.addKid( (Sym) type );
    data.addKid(createSimpleNameSym(name, false));
    retVal.symData = data;
    retVal.buildSelf();
    finishSym(retVal);
    return retVal;
}
  
  // </editor-fold>
  
  
  // <editor-fold defaultstate="collapsed" desc="Modules">
  /**
   * @inheritDoc
   */
  @Override
  public SourceModule createModule(String fullName, SourceModuleBody body)
  {
    if (fullName == null) {
      throw new IllegalArgumentException(nullOrIllegalArgument);
    }

    ModuleSym module = (ModuleSym) createNode(symFile, 32);

    // Every module node gets this fixed access value, independent of the body's contents.
    module.symAccess = '\u8000';

    SyntaxData data = new SyntaxData();

    // The module name goes through the qualified-name check, so dotted names are accepted.
    data.addKid(createNameSym(fullName));
    if( body == null ) 
    {
        // A missing body is replaced by one built from five null lists, so the module always has a
        // body child.
        body = createModuleBody(null, null, null, null, null);
    }
    data.addKid( (Sym) body );

    module.symData = data;

    module.buildSelf();

    finishSym(module);

    return module;
  }

  /**
   * @inheritDoc
   */
  @Override
  public SourceModuleBody createModuleBody(List<SourceModuleRequires> requires, List<SourceModuleExports> exports, List<SourceModuleOpens> opens, 
      List<SourceModuleUses> uses, List<SourceModuleProvides> provides)
  {
    ModuleBodySym body = (ModuleBodySym) createNode(symFile, 33);


    SyntaxData data = new SyntaxData();
    // Directives are grouped by kind in a fixed order: requires, exports, opens, uses, provides. A
    // null list contributes nothing.
    if( requires != null )
    {
        for (SourceModuleRequires require : requires) 
        {
            data.addKid((Sym) require);
        }
    }
    if( exports != null )
    {
        for (SourceModuleExports export : exports) 
        {
            data.addKid((Sym) export);
        }
    }
    if( opens != null )
    {
        for (SourceModuleOpens open : opens) 
        {
            data.addKid((Sym) open);
        }
    }
    if( uses != null )
    {
        for (SourceModuleUses use : uses) 
        {
            data.addKid((Sym) use);
        }
    }
    if( provides != null )
    {
        for (SourceModuleProvides provide : provides) 
        {
            data.addKid((Sym) provide);
        }
    }

    body.symData = data;
    body.buildSelf();
    finishSym(body);

    return body;
  }

  /**
   * @inheritDoc
   */
  @Override
  public SourceModuleRequires createModuleRequires(String name)
  {
    if( name == null )
    {
        throw new IllegalArgumentException(nullOrIllegalArgument);
    }

    ModuleRequiresSym requires = (ModuleRequiresSym)createNode(symFile, 34);

    SyntaxData data = new SyntaxData();

    // The module name is validated as a qualified name before it becomes the single child.
    data.addKid(createNameSym(name));
    
    requires.symData = data;
    requires.buildSelf();
    finishSym(requires);

    return requires;
  }

  /**
   * @inheritDoc
   */
  @Override
  public SourceModuleExports createModuleExports(String name, SourceModuleExportsTo to)
  {
    if( name == null )
    {
        throw new IllegalArgumentException(nullOrIllegalArgument);
    }

    ModuleExportsSym exp = (ModuleExportsSym)createNode(symFile, 35);

    SyntaxData data = new SyntaxData();

    // The exported package name comes first. The optional target list follows as the second child.
    data.addKid(createNameSym(name));
    if( to != null )
    {
        data.addKid( (Sym) to );
    }
    exp.symData = data;
    exp.buildSelf();
    finishSym(exp);

    return exp;
  }

  @Override
  public SourceModuleExportsTo createModuleExportsTo( List<String> exports )
  {
    if( exports == null )
    {
        throw new IllegalArgumentException(nullOrIllegalArgument);
    }

    ModuleExportsToSym exp = (ModuleExportsToSym)createNode(symFile, 36);
    
    SyntaxData data = new SyntaxData();

    // Each target name is validated as a qualified name. An empty list is accepted and yields a
    // node with no names.
    for( String item : exports )
    {
        data.addKid(createNameSym(item));
    }
    
    exp.symData = data;
    exp.buildSelf();
    finishSym(exp);

    return exp;
  }

  @Override
  public SourceModuleOpens createModuleOpens( String name, SourceModuleOpensTo to )
  {
    if( name == null )
    {
        throw new IllegalArgumentException(nullOrIllegalArgument);
    }

    ModuleOpensSym opens = (ModuleOpensSym)createNode(symFile, 40);

    SyntaxData data = new SyntaxData();

    // Same layout as exports: the package name first, then the optional target list.
    data.addKid(createNameSym(name));
    if( to != null )
    {
        data.addKid( (Sym) to );
    }
    opens.symData = data;
    opens.buildSelf();
    finishSym(opens);
    return opens;
  }

  @Override
  public SourceModuleOpensTo createModuleOpensTo( List<String> opensStrings )
  {
    if( opensStrings == null )
    {
        throw new IllegalArgumentException(nullOrIllegalArgument);
    }

    ModuleOpensToSym opens = (ModuleOpensToSym)createNode(symFile, 41);
    
    SyntaxData data = new SyntaxData();

    // Each name is checked as a qualified name. An empty list is accepted, unlike the
    // provides-with list.
    for( String item : opensStrings )
    {
        data.addKid(createNameSym(item));
    }
    
    opens.symData = data;
    opens.buildSelf();
    finishSym(opens);

    return opens;
  }

  @Override
  public SourceModuleUses createModuleUses( String name )
  {
    if( name == null )
    {
        throw new IllegalArgumentException(nullOrIllegalArgument);
    }

    ModuleUsesSym use = (ModuleUsesSym)createNode(symFile, 37);
    SyntaxData data = new SyntaxData();

    // The service name goes through the qualified-name check and becomes the only child.
    data.addKid(createNameSym(name));
    
    use.symData = data;
    use.buildSelf();
    finishSym(use);

    return use;
  }

  @Override
  public SourceModuleProvides createModuleProvides( String name, SourceModuleProvidesWith with )
  {
    // Both the service name and the implementation list are required.
    if( name == null || with == null )
    {
        throw new IllegalArgumentException(nullOrIllegalArgument);
    }

    ModuleProvidesSym provides = (ModuleProvidesSym)createNode(symFile, 38);
    SyntaxData data = new SyntaxData();

    data.addKid(createNameSym(name));
    data.addKid((Sym) with);
    
    
    provides.symData = data;
    provides.buildSelf();
    finishSym(provides);

    return provides;
  }

  @Override
  public SourceModuleProvidesWith createModuleProvidesWith( List<String> withStrings )
  {
    // At least one implementation name is required. Each name is checked as a qualified name.
    if( withStrings == null || withStrings.isEmpty() )
    {
        throw new IllegalArgumentException(nullOrIllegalArgument);
    }

    ModuleProvidesWithSym with = (ModuleProvidesWithSym)createNode(symFile, 39);
    SyntaxData data = new SyntaxData();

    for( String item : withStrings )
    {
        data.addKid(createNameSym(item));
    }
    
    with.symData = data;
    with.buildSelf();
    finishSym(with);

    return with;
  }
  //</editor-fold>
  
  

  //<editor-fold defaultstate="collapsed" desc="Control Flow Statements">
  /**
   * @inheritDoc
   */
  @Override
  public SourceAssertStatement createAssertStatement(SourceExpression condition,
          SourceExpression detailMessage) {
    if (condition == null) {
      throw new IllegalArgumentException(nullOrIllegalArgument);
    }

    AssertStmt assertStmt = (AssertStmt) createNode(symFile, 47);

    // The detail message, when present, becomes the second child after the condition.
    if (detailMessage != null) {
      assertStmt.treeChildren = new Sym[] {
        (Sym) condition, (Sym) detailMessage
      };
    } else {
      assertStmt.treeChildren = new Sym[] {
        (Sym) condition
      };
    }

    finishSym(assertStmt);

    return assertStmt;
  }

  /**
   * @inheritDoc
   */
  @Override
  public SourceBlockStatement createBlockStatement(SourceBlock block) {
    BlockStmt blockStmt = (BlockStmt) createNode(symFile, 48);

    if (block == null) {
      // A missing block becomes an empty one, so the block statement always holds a block.
      block = createBlock(SourceElement.EMPTY_ARRAY);
    }

    blockStmt.treeChildren = new Sym[] {
      (Sym) block
    };

    finishSym(blockStmt);

    return blockStmt;
  }

  /**
   * @inheritDoc
   */
  @Override
  public SourceBreakStatement createBreakStatement(String label) {
    // The label is checked here and again by createSimpleNameSym. Without a label, the break has
    // no children.
    if ((label != null) && (!CommonUtilities.isValidIdentifier(label))) {
      throw new IllegalArgumentException(nullOrIllegalArgument);
    }

    BreakStmt breakStmt = (BreakStmt) createNode(symFile, 49);

    // Add name if present.
    if (label != null) {
      breakStmt.treeChildren = new Sym[] {
        createSimpleNameSym(label, false)
      };
    }

    finishSym(breakStmt);

    return breakStmt;
  }

  /**
   * @inheritDoc
   */
  @Override
  @Deprecated
  public SourceCatchClause createCatchClause(SourceFormalParameterList parameters,
          SourceBlockStatement block) {
    if (parameters == null) {
      throw new IllegalArgumentException(nullOrIllegalArgument);
    }

    // Exactly one parameter is allowed. It is read back as a SourceVariable to decide how to
    // convert it.
    if (parameters.getSourceParameters().size() != 1) {
      throw new IllegalArgumentException(nullOrIllegalArgument);
    }
    List<SourceVariable> vars = parameters.getSourceParameters();
    SourceVariable var = vars.get(0);
    if (var == null) {
      throw new IllegalArgumentException(nullOrIllegalArgument);
    }
    else if( var.getSymbolKind() == 13 )
    {
      FormalsSym formals = (FormalsSym) parameters;
      if ((formals.symFormat & 2) == 0) {
        throw new IllegalArgumentException(nullOrIllegalArgument);
      }
      var = createCatchParameter( (SourceFormalParameter) var);
      formals.treeChildren = Sym.EMPTY_ARRAY;
      
    }
    else if( var.getSymbolKind() != 28 )
    {
      throw new IllegalArgumentException(nullOrIllegalArgument);
    }

    return createCatchClause((SourceCatchParameter) var, block);
  }
  
  @Override
  public SourceCatchClause createCatchClause(SourceCatchParameter parameter, SourceBlockStatement block) {
    if (parameter == null) {
      throw new IllegalArgumentException(nullOrIllegalArgument);
    }

    // The catch parameter is wrapped in a fresh formal parameter list, which becomes the first
    // child. The block comes second.
    FormalsSym parameters = (FormalsSym) createFormalParameterList(new SourceFormalParameter[]{parameter});
    
    CatchStmt catchStmt = (CatchStmt) createNode(symFile, 50);

    // Resolves to the SourceBlockStatement overload of createClause, so a missing block becomes an
    // empty block statement.
    Sym one = (Sym) createClause(block);

    catchStmt.treeChildren = new Sym[] {
      parameters, one
    };

    finishSym(catchStmt);

    return catchStmt;
  }

  /**
   * @inheritDoc
   */
  @Override
  public SourceContinueStatement createContinueStatement(String label) {
    // Same rules as createBreakStatement: an optional label that must be a valid identifier.
    if ((label != null) && !CommonUtilities.isValidIdentifier(label)) {
      throw new IllegalArgumentException(nullOrIllegalArgument);
    }

    ContinueStmt continueStmt = (ContinueStmt) createNode(symFile, 51);

    // Add name if present.
    if (label != null) {
      continueStmt.treeChildren = new Sym[] {
        createSimpleNameSym(label, false)
      };
    }

    finishSym(continueStmt);

    return continueStmt;
  }

  /**
   * @inheritDoc
   */
  @Override
  public SourceDoStatement createDoStatement(SourceExpression condition, SourceStatement body) {
    if (condition == null) {
      throw new IllegalArgumentException(nullOrIllegalArgument);
    }

    DoStmt doStmt = (DoStmt) createNode(symFile, 52);

    // Kind 81 is the kind createExpr stamps on a WrapperExpr. A condition of any other kind is
    // wrapped once, so an already wrapped condition is kept as it is.
    if (condition.getSymbolKind() != 81) {
      condition = createWrapperExpression(condition);
    }

    Sym one = (Sym) createClause(body);

    // The body child comes before the condition, matching the do-while source order.
    doStmt.treeChildren = new Sym[] {
      one, (Sym) condition
    };

    finishSym(doStmt);

    return doStmt;
  }

  /**
   * @inheritDoc
   */
  @Override
  public SourceElseClause createElseClause(SourceStatement body) {
    ElseStmt elseStmt = (ElseStmt) createNode(symFile, 53);

    // Resolves to the SourceStatement overload, so a missing body becomes an empty statement, not
    // an empty block.
    Sym one = (Sym) createClause(body);

    elseStmt.treeChildren = new Sym[] {
      one
    };

    finishSym(elseStmt);

    return elseStmt;
  }

  /**
   * @inheritDoc
   */
  @Override
  public SourceEmptyStatement createEmptyStatement() {
    EmptyStmt emptyStmt = (EmptyStmt) createNode(symFile, 54);

    finishSym(emptyStmt);

    return emptyStmt;
  }

  /**
   * @inheritDoc
   */
  @Override
  public SourceExpressionStatement createExpressionStatement(SourceExpression expression) {
    if (expression == null) {
      throw new IllegalArgumentException(nullOrIllegalArgument);
    }

    ExpressionStmt expressionStmt = (ExpressionStmt) createNode(symFile, 55);

    // The expression is the only child. No check is made that it is valid as a statement.
    expressionStmt.treeChildren = new Sym[] {
      (Sym) expression
    };

    finishSym(expressionStmt);

    return expressionStmt;
  }

  /**
   * @inheritDoc
   */
  @Override
  public SourceFinallyClause createFinallyClause(SourceBlockStatement body) {
    FinallyStmt finallyStmt = (FinallyStmt) createNode(symFile, 56);

    // The finally body is declared as SourceBlockStatement, so a missing body becomes an empty
    // block statement.
    Sym one = (Sym) createClause(body);

    finallyStmt.treeChildren = new Sym[] {
      one
    };

    finishSym(finallyStmt);

    return finallyStmt;
  }

  /**
   * @inheritDoc
   */
  @Override
  public SourceForStatement createForStatement(SourceListExpression forInit,
          SourceExpression forTermination, SourceListExpression forIncrement, SourceStatement body) {
    ForStmt forStmt = (ForStmt) createNode(symFile, 57);

    // A forType of 0 marks the expression-list form. 1 is used for a declared loop variable and 2
    // for the enhanced form.
    forStmt.forType = 0;

    // Missing init and increment lists become empty lists. Flags 0x20, 0x40 and the 0xffffff80
    // bits record which of the three header parts are present.
    if (forInit == null) {
      forInit = createExpressionList();
    }

    if (forInit.getOperandCount() > 0) {
      forStmt.symFlags |= 0x20;
    }

    if (forTermination != null) {
      forStmt.symFlags |= 0x40;
    }

    if (forIncrement == null) {
      forIncrement = createExpressionList();
    }

    if (forIncrement.getOperandCount() > 0) {
      forStmt.symFlags |= 0xffffff80;
    }

    SyntaxData data = new SyntaxData();

    // The children are init, termination, increment, then body. The termination is added even when
    // it is null.
    data.addKid((Sym) forInit);
    data.addKid((Sym) forTermination);
    data.addKid((Sym) forIncrement);
    data.addKid((Sym) createClause(body));

    forStmt.symData = data;

    forStmt.buildSelf();

    finishSym(forStmt);

    return forStmt;
  }

  /**
   * @inheritDoc
   */
  @Override
  public SourceForStatement createForVariableStatement(SourceLocalVariableDeclaration variable,
          SourceExpression termination, SourceListExpression increment, SourceStatement body) {
    if (variable == null) {
      throw new IllegalArgumentException(nullOrIllegalArgument);
    }

    ForStmt forStmt = (ForStmt) createNode(symFile, 57);

    // The declaration takes the place of the init list, so no init flag is set. Only the
    // termination and increment flags depend on the arguments.
    forStmt.forType = 1;

    if (termination != null) {
      forStmt.symFlags |= 0x40;
    }

    if (increment == null) {
      increment = createExpressionList();
    }

    if (increment.getOperandCount() > 0) {
      forStmt.symFlags |= 0xffffff80;
    }

    SyntaxData data = new SyntaxData();

    data.addKid((Sym) variable);
    data.addKid((Sym) termination);
    data.addKid((Sym) increment);
    data.addKid((Sym) createClause(body));

    forStmt.symData = data;

    forStmt.buildSelf();

    finishSym(forStmt);

    return forStmt;
  }

  /**
   * @inheritDoc
   */
  @Override
  public SourceForStatement createForEnhancedStatement(SourceLocalVariableDeclaration variable,
          SourceExpression collection, SourceStatement body) {
    if (variable == null || collection == null) {
      throw new IllegalArgumentException(nullOrIllegalArgument);
    }

    ForStmt forStmt = (ForStmt) createNode(symFile, 57);

    // The enhanced form sets its three children directly: variable, collection, then body. No
    // header flags are set.
    forStmt.forType = 2;

    Sym three = (Sym) createClause(body);

    forStmt.treeChildren = new Sym[] {
      (Sym) variable, (Sym) collection, three
    };

    finishSym(forStmt);

    return forStmt;
  }

  /**
   * @inheritDoc
   */
  @Override
  public SourceIfStatement createIfStatement(SourceExpression condition, SourceStatement body) {
    if (condition == null) {
      throw new IllegalArgumentException(nullOrIllegalArgument);
    }

    IfStmt ifStmt = (IfStmt) createNode(symFile, 58);

    // A condition not already of kind 81 is wrapped, as in the other conditional statements.
    if (condition.getSymbolKind() != 81) {
      condition = createWrapperExpression(condition);
    }
    
    Sym one = (Sym) createClause(body);

    ifStmt.treeChildren = new Sym[] {
      (Sym) condition, one
    };

    finishSym(ifStmt);

    return ifStmt;
  }

  /**
   * @inheritDoc
   */
  @Override
  public SourceIfStatement createIfStatement(SourceExpression condition, SourceStatement thenStmt,
          SourceElseClause elseStmt) {
    if (condition == null) {
      throw new IllegalArgumentException(nullOrIllegalArgument);
    }

    IfStmt ifStmt = (IfStmt) createNode(symFile, 58);

    if (condition.getSymbolKind() != 81) {
      condition = createWrapperExpression(condition);
    }

    Sym thenPart = (Sym) createClause(thenStmt);

    // The else clause, when given, becomes the third child after the condition and the then
    // branch.
    if (elseStmt == null) {
      ifStmt.treeChildren = new Sym[] {
        (Sym) condition, thenPart
      };
    } else {
      ifStmt.treeChildren = new Sym[] {
        (Sym) condition, thenPart, (Sym) elseStmt
      };
    }

    finishSym(ifStmt);

    return ifStmt;
  }
  
  
  @Override
  public SourcePermitsClause createSourcePermitsClause(SourceTypeReference [] types)
  {
      // A null array fails on its length check with NullPointerException. An empty array throws
      // IllegalArgumentException.
      if( types.length == 0 )
      {
          throw new IllegalArgumentException("Null or illegal argument");
      }

      // Kind 46 is mapped to PermitsSym. Types become children in array order, and a null entry
      // throws.
      PermitsSym permits = (PermitsSym) createNode(symFile, 46);

      int count = types.length;

      permits.treeChildren = new Sym[count];

      for( int i=0; i<count; i++)
      {
          if( types[i] == null )
          {
              throw new IllegalArgumentException("Null or illegal argument");
          }
          
          permits.treeChildren[i] = (Sym) types[i];
      }

      finishSym(permits);
      
      return permits;
  }

  /**
   * @inheritDoc
   */
  @Override
  public SourceReturnStatement createReturnStatement(SourceExpression value) {
    ReturnStmt returnStmt = (ReturnStmt) createNode(symFile, 59);

    // Without a value, the return statement has no children.
    if (value != null) {
      returnStmt.treeChildren = new Sym[] {
        (Sym) value
      };
    }

    finishSym(returnStmt);

    return returnStmt;
  }

  /**
   * @inheritDoc
   */
  @Override
  public SourceSwitchStatement createSwitchStatement(SourceExpression expression)
  {
    // Passing null lets createClause supply an empty block statement as the switch body.
    return createSwitchStatement(expression, null);
  }

  /**
   * @inheritDoc
   */
  @Override
  public SourceSwitchStatement createSwitchStatement(SourceExpression expression,
          SourceBlockStatement switchBlock) {
    if (expression == null) {
      throw new IllegalArgumentException(nullOrIllegalArgument);
    }

    SwitchStmt switchStmt = (SwitchStmt) createNode(symFile, 60);

    // The selector is wrapped unless it is already of kind 81. It becomes the first child, and the
    // body becomes the second.
    if (expression.getSymbolKind() != 81) {
      expression = createWrapperExpression(expression);
    }
    switchStmt.treeChildren = new Sym[] {
      (Sym) expression, (Sym) createClause(switchBlock)
    };

    finishSym(switchStmt);

    return switchStmt;
  }

  /** 
   * create a switch expression with no elements
   * @param selector the value being chosen on
   * @return a switch expression
   */
  @Override
  public SourceSwitchExpression createSwitchExpression( SourceExpression selector )
  {
      return createSwitchExpression( selector, null );
  }

  /**
   * create a switch expression
   * @param selector selection expression
   * @param block block for switch
   * @return a switch expression
   */
  @Override
  public SourceSwitchExpression createSwitchExpression( SourceExpression selector, SourceBlock block )
  {
      if (selector == null) {
        throw new IllegalArgumentException(nullOrIllegalArgument);
      }

      // Kind 85 is what createExpr stamps on a SwitchExpr. The cast holds only when opcode 85 maps
      // to that class through opt2srcTable.
      SwitchExpr switchExpr = (SwitchExpr) createNode(symFile, 85);

      if (selector.getSymbolKind() != 81) {
        selector = createWrapperExpression(selector);
      }
      // A missing block becomes an empty one, so the switch expression always has a selector and a
      // block.
      switchExpr.treeChildren = new Sym[] {
        (Sym) selector, (Sym) ( block != null ? block : createBlock() )
      };

      finishSym(switchExpr);

      return switchExpr;
  }
  

  /**
   * @inheritDoc
   */
  @Override
  public SourceSwitchLabel createSwitchCaseLabel(SourceExpression ... caseExpressions) {
    SwitchLabelSym switchLabel = (SwitchLabelSym) createNode(symFile, 23);

    // A null array produces a default label instead. An empty array throws
    // IllegalArgumentException, and a null element throws NullPointerException.
    if( caseExpressions == null )
    {
        return createSwitchDefaultLabel();
    }
    if (caseExpressions.length > 0) {
      for (SourceExpression e : caseExpressions) {
        if (Objects.equals(null, e)) {
          throw new NullPointerException();
        }
      }
      switchLabel.treeChildren = new Sym[caseExpressions.length];
      for (int i = 0; i < caseExpressions.length; i++) {
        switchLabel.treeChildren[i] = (Sym) caseExpressions[i];
      }
    } else {
      throw new IllegalArgumentException("no expressions provided");
    }

    finishSym(switchLabel);

    return switchLabel;
  }

  /**
   * @inheritDoc
   */
  @Override
  public SourceSwitchLabel createSwitchDefaultLabel() {
    // A default label is a SwitchLabelSym with no children.
    SwitchLabelSym switchLabel = (SwitchLabelSym) createNode(symFile, 23);

    finishSym(switchLabel);

    return switchLabel;
  }

  /**
   * @inheritDoc
   */
  @Override
  public SourceSynchStatement createSynchronizedStatement(SourceExpression lock,
          SourceBlockStatement block) {
    if (lock == null) {
      throw new IllegalArgumentException(nullOrIllegalArgument);
    }

    SynchStmt synchStmt = (SynchStmt) createNode(symFile, 61);

    // The lock expression is wrapped unless it is already of kind 81, and is followed by the
    // block.
    if (lock.getSymbolKind() != 81) {
      lock = createWrapperExpression(lock);
    }

    Sym one = (Sym) createClause(block);

    synchStmt.treeChildren = new Sym[] {
      (Sym) lock, one
    };

    finishSym(synchStmt);

    return synchStmt;
  }

  /**
   * @inheritDoc
   */
  @Override
  public SourceThrowStatement createThrowStatement(SourceExpression exception) {
    if (exception == null) {
      throw new IllegalArgumentException(nullOrIllegalArgument);
    }

    ThrowStmt throwStmt = (ThrowStmt) createNode(symFile, 62);

    throwStmt.treeChildren = new Sym[] {
      (Sym) exception
    };

    finishSym(throwStmt);

    return throwStmt;
  }

  /**
   * @inheritDoc
   */
  @Override
  public SourceTryStatement createTryStatement(SourceBlockStatement block,
          SourceCatchClause[] catches, SourceFinallyClause finallyStmt) {
    TryStmt tryStmt = (TryStmt) createNode(symFile, 63);

    SyntaxData data = new SyntaxData();

    // The children are the try block, then each catch clause in array order, then the finally
    // clause if present. A null catches array means no catch clauses.
    data.addKid((Sym) createClause(block));

    int catchCount = (catches == null) ? 0 : catches.length;

    for (int i = 0; i < catchCount; i++) {
      if (catches[i] == null) {
        throw new IllegalArgumentException(nullOrIllegalArgument);
      }

      data.addKid((Sym) catches[i]);
    }

    if (finallyStmt != null) {
      data.addKid((Sym) finallyStmt);
    }

    tryStmt.symData = data;

    tryStmt.buildSelf();

    finishSym(tryStmt);

    return tryStmt;
  }

  /**
   * @inheritDoc
   */
  @Override
  @Deprecated
  public SourceTryStatement createTryCatchStatement(SourceBlockStatement block,
          SourceFormalParameterList catchParameters, SourceBlockStatement catchBlock) {
    if (catchParameters == null) {
      throw new IllegalArgumentException(nullOrIllegalArgument);
    }

    TryStmt tryStmt = (TryStmt) createNode(symFile, 63);

    Sym one = (Sym) createClause(block);
    // The deprecated createCatchClause may empty the list it is given when it converts a formal
    // parameter.
    Sym two = (Sym) createCatchClause(catchParameters, catchBlock);

    tryStmt.treeChildren = new Sym[] {
      one, two
    };

    finishSym(tryStmt);

    return tryStmt;
  }
  
  @Override
  public SourceTryStatement createTryCatchStatement(SourceBlockStatement block,
          SourceCatchParameter catchParameter, SourceBlockStatement catchBlock) {
    if (catchParameter == null) {
      throw new IllegalArgumentException(nullOrIllegalArgument);
    }

    TryStmt tryStmt = (TryStmt) createNode(symFile, 63);

    Sym one = (Sym) createClause(block);
    // The same layout as the deprecated form, but the catch parameter is used directly, without
    // conversion.
    Sym two = (Sym) createCatchClause(catchParameter, catchBlock);

    tryStmt.treeChildren = new Sym[] {
      one, two
    };

    finishSym(tryStmt);

    return tryStmt;
  }

  /**
   * @inheritDoc
   */
  @Override
  @Deprecated
  public SourceTryStatement createTryCatchFinallyStatement(SourceBlockStatement block,
          SourceFormalParameterList catchParameters, SourceBlockStatement catchBlock,
          SourceBlockStatement finallyBlock) {
    if (catchParameters == null) {
      throw new IllegalArgumentException(nullOrIllegalArgument);
    }

    TryStmt tryStmt = (TryStmt) createNode(symFile, 63);

    Sym one = (Sym) createClause(block);
    Sym two = (Sym) createCatchClause(catchParameters, catchBlock);
    // A missing finally block becomes an empty block statement through createFinallyClause.
    Sym three = (Sym) createFinallyClause(finallyBlock);

    tryStmt.treeChildren = new Sym[] {
      one, two, three
    };

    finishSym(tryStmt);

    return tryStmt;
  }
  
  
  @Override
  public SourceTryStatement createTryCatchFinallyStatement(SourceBlockStatement block,
          SourceCatchParameter catchParameter, SourceBlockStatement catchBlock,
          SourceBlockStatement finallyBlock) {
    if (catchParameter == null) {
      throw new IllegalArgumentException(nullOrIllegalArgument);
    }

    TryStmt tryStmt = (TryStmt) createNode(symFile, 63);

    Sym one = (Sym) createClause(block);
    Sym two = (Sym) createCatchClause(catchParameter, catchBlock);
    Sym three = (Sym) createFinallyClause(finallyBlock);

    tryStmt.treeChildren = new Sym[] {
      one, two, three
    };

    finishSym(tryStmt);

    return tryStmt;
  }

  /**
   * @inheritDoc
   */
  @Override
  public SourceTryStatement createTryFinallyStatement(SourceBlockStatement block,
          SourceBlockStatement finallyBlock) {
    TryStmt tryStmt = (TryStmt) createNode(symFile, 63);

    Sym one = (Sym) createClause(block);
    // Both the try and the finally bodies default to empty block statements.
    Sym two = (Sym) createFinallyClause(finallyBlock);

    tryStmt.treeChildren = new Sym[] {
      one, two
    };

    finishSym(tryStmt);

    return tryStmt;
  }

  /**
   * @inheritDoc
   */
  @Override
  public SourceWhileStatement createWhileStatement(SourceExpression condition, SourceStatement body) {
    if (condition == null) {
      throw new IllegalArgumentException(nullOrIllegalArgument);
    }

    WhileStmt whileStmt = (WhileStmt) createNode(symFile, 64);

    // The loop condition is wrapped unless it is already of kind 81, and the body defaults to an
    // empty statement.
    if (condition.getSymbolKind() != 81) {
      condition = createWrapperExpression(condition);
    }

    Sym one = (Sym) createClause(body);

    whileStmt.treeChildren = new Sym[] {
      (Sym) condition, one
    };

    finishSym(whileStmt);

    return whileStmt;
  }

  /**
   * @inheritDoc
   */
  @Override
  public SourceStatementLabel createStatementLabel(String name) {
    if (name == null) {
      throw new IllegalArgumentException(nullOrIllegalArgument);
    }

    LabelSym labelSym = (LabelSym) createNode(symFile, 16);

    NameSym nameSym;

    // The label must be a plain identifier. It becomes the label node's only child.
    nameSym = createSimpleNameSym(name, false);

    labelSym.treeChildren = new Sym[] {
      nameSym
    };

    finishSym(labelSym);

    return labelSym;
  }

  public SourceYieldStatement createYieldStatement( SourceExpression expr )
  {
    if( expr == null )
    {
      throw new IllegalArgumentException(nullOrIllegalArgument);
    }


    // Kind 65 is mapped to YieldStmt. The yielded expression is required and becomes the only
    // child.
    YieldStmt yieldStmt = (YieldStmt) createNode(symFile, 65 );
    yieldStmt.treeChildren = new Sym[]
    {
      (Sym) expr
    };
    finishSym( yieldStmt );
    return yieldStmt;
  }
  
  /**
   * Substitutes an empty statement when no statement is given.
   * @param stmt in
   * @return  out
   */
  private SourceStatement createClause( SourceStatement stmt )
  {
      // Overloads are chosen at compile time by the argument's declared type. Bodies declared as
      // SourceStatement, such as those of if, else, while, do and for, default to an empty
      // statement.
      return stmt != null ? stmt : createEmptyStatement();
  }
  
  /**
   * Create an empty block, if needed.
   * @param stmt in
   * @return out
   */
  private SourceBlockStatement createClause( SourceBlockStatement stmt )
  {
      // Bodies declared as SourceBlockStatement, namely try, catch, finally, synchronized and
      // switch, default to an empty block statement.
      return stmt != null ? stmt : createBlockStatement( null );
  }
  
  //</editor-fold>

  //<editor-fold defaultstate="collapsed" desc="Annotation Expressions">
  /**
   * @inheritDoc
   */
  @Override
  public SourceAnnotationExpression createAnnotationExpression(SourceAnnotation annotation) {
    if (annotation == null) {
      throw new IllegalArgumentException(nullOrIllegalArgument);
    }

    // Operator 4 gives an AnnotateExpr, with the annotation as its only child.
    AnnotateExpr annExpr = (AnnotateExpr) createExpr(symFile, (byte) 4);

    annExpr.treeChildren = new Sym[] {
      (Sym) annotation
    };

    finishSym(annExpr);

    return annExpr;
  }
  //</editor-fold>

  //<editor-fold defaultstate="collapsed" desc="Array Expressions">
  /**
   * @inheritDoc
   */
  @Override
  public SourceArrayAccessExpression createArrayAccess(SourceExpression arrayReference,
          SourceListExpression indices) {
    if ((arrayReference == null) || (indices == null)) {
      throw new IllegalArgumentException(nullOrIllegalArgument);
    }

    ArrayAccessExpr arrayAccessExpr = (ArrayAccessExpr) createExpr(symFile, (byte) 16);

    // The children are the array expression, then the index list.
    arrayAccessExpr.treeChildren = new Sym[] {
      (Sym) arrayReference, (Sym) indices
    };

    finishSym(arrayAccessExpr);

    return arrayAccessExpr;
  }

  /**
   * @inheritDoc
   */
  @Override
  public SourceListExpression createArrayConstant(SourceExpression[] elements) {
    if (elements == null) {
      throw new IllegalArgumentException(nullOrIllegalArgument);
    }

    // Operator 5 gives a ListExpr, the same class as createExpressionList's operator 26. Only the
    // operator code distinguishes an array initializer from a plain list.
    ListExpr arrayInitExpr = (ListExpr) createExpr(symFile,
            (byte) 5);

    int operandCount = elements.length;

    // With zero elements, treeChildren stays unset and the loop does nothing.
    if (operandCount > 0) {
      arrayInitExpr.treeChildren = new Sym[operandCount];
    }

    for (int i = 0; i < operandCount; i++) {
      if (elements[i] == null) {
        throw new IllegalArgumentException(nullOrIllegalArgument);
      }

      arrayInitExpr.treeChildren[i] = (Sym) elements[i];
    }

    finishSym(arrayInitExpr);

    return arrayInitExpr;
  }
  //</editor-fold>

  //<editor-fold defaultstate="collapsed" desc="Expressions">
  /**
   * @inheritDoc
   */
  @Override
  public SourceAssignmentExpression createAssignment(int operator, SourceExpression lhs,
          SourceExpression rhs) {
    if (lhs == null || rhs == null) {
      throw new IllegalArgumentException(nullOrIllegalArgument);
    }

    AssignExpr e;

    try {
      // The operator code chooses the node class. An unknown code throws from createExpr, and a
      // code whose class is not AssignExpr is rethrown as IllegalArgumentException.
      e = (AssignExpr) createExpr(symFile, (byte) operator);
    } catch (ClassCastException cce) {
      throw new IllegalArgumentException(cce);
    }

    e.treeChildren = new Sym[] {
      (Sym) lhs, (Sym) rhs
    };

    finishSym(e);

    return e;
  }

  /**
   * @inheritDoc
   */
  @Override
  protected SourceNewArrayExpression createNewArrayExpressionImpl(SourceTypeReference type,
          SourceListExpression dimensions, int requiredKind) {
    if (type == null || dimensions == null) {
      throw new IllegalArgumentException(nullOrIllegalArgument);
    }

    // The dimensions list's expression code must equal the kind the caller requires, so a
    // dimension list and an initializer cannot be swapped.
    int kind = dimensions.getExpressionCode();
    if( kind != requiredKind )
    {
        throw new IllegalArgumentException(nullOrIllegalArgument);
    }
    
    // Operator 39 gives an ArrayCreatorExpr whose children are the element type and the dimensions
    // list.
    ArrayCreatorExpr arrayExpr = (ArrayCreatorExpr) createExpr(symFile, (byte) 39);

    arrayExpr.treeChildren = new Sym[] {
      (Sym) type, (Sym) dimensions
    };

    finishSym(arrayExpr);

    return arrayExpr;
  }

  /**
   * @inheritDoc
   */
  @Override
  public SourceNewClassExpression createNewClassExpression(SourceExpression lhs,
          SourceTypeReference type, SourceListExpression arguments, SourceClassBody body) {
    if (type == null) {
      throw new IllegalArgumentException(nullOrIllegalArgument);
    }

    ClassCreatorExpr newExpr = (ClassCreatorExpr) createExpr(symFile, (byte) 40);

    SyntaxData data = new SyntaxData();

    // The children are the optional outer expression, the type, the argument list and, when a body
    // is given, an anonymous class. Missing arguments become an empty list.
    if (lhs != null) {
      data.addKid((Sym) lhs);
    }
    data.addKid((Sym) type);
    if (arguments == null) {
      arguments = createArgumentList(SourceExpression.EMPTY_ARRAY);
    }
    data.addKid((Sym) arguments);
    if (body != null) {
      // The same type object is both a child of the new expression and the anonymous class's
      // superType.
      SourceClass anonClass = createAnonymousClass(type, body);
      data.addKid((Sym) anonClass);
    }

    newExpr.symData = data;

    newExpr.buildSelf();

    finishSym(newExpr);

    return newExpr;
  }

  @Override
  public boolean addAnonymousClass(SourceNewClassExpression sourceNewClassExpression,
          SourceClassBody body) {
    // Null arguments, or an expression that already has an anonymous class, throw. An expression
    // with no type returns false.
    if (sourceNewClassExpression == null || body == null
            || sourceNewClassExpression.getAnonymousClass() != null) {
      throw new IllegalArgumentException(nullOrIllegalArgument);
    }
    SourceTypeReference originalType = sourceNewClassExpression.getSourceType();
    if (originalType == null) {
      return false;
    }
    // The type is rebuilt from its name, so the anonymous class does not share the expression's
    // type node.
    SourceTypeReference clonedType = createType(originalType.getName());
    createAnonymousClass(clonedType, body).addSelf(sourceNewClassExpression);
    return true;
  }

  private SourceClass createAnonymousClass(SourceTypeReference superType, SourceClassBody body) {
    ClassSym anonSym = (ClassSym) createNode(symFile, 3);
    // These flag bits, together with superType set directly, describe the anonymous class. It gets
    // no name child, only the body.
    anonSym.symFlags |= 0xffffff80;
    anonSym.superType = (TypeSym) superType;

    SyntaxData data = new SyntaxData();

    data.addKid((Sym) body);
    anonSym.symData = data;
    anonSym.buildSelf();

    finishSym(anonSym);
    return anonSym;
  }

  /**
   * @inheritDoc
   */
  @Override
  public SourceDotExpression createDotReference(SourceExpression lhs, String name) {
    if (lhs == null || name == null) {
      throw new IllegalArgumentException(nullOrIllegalArgument);
    }

    // Operator 19 gives a DotExpr. The right-hand name may be "this" or "super", as in Outer.this.
    DotExpr dotExpr = (DotExpr) createExpr(symFile, (byte) 19);

    dotExpr.treeChildren = new Sym[] {
      (Sym) lhs, createSimpleNameSym(name, true)
    };

    finishSym(dotExpr);

    return dotExpr;
  }

  /**
   * @inheritDoc
   */
  @Override
  public SourceListExpression createExpressionList(SourceExpression[] operands) {
    // Operator 26 gives a ListExpr. A null or empty array gives an empty list, and a null element
    // throws.
    ListExpr listExpr = (ListExpr) createExpr(symFile, (byte) 26);

    if (operands != null) {
      int operandCount = operands.length;

      if (operandCount > 0) {
        listExpr.treeChildren = new Sym[operandCount];

        for (int i = 0; i < operandCount; i++) {
          if (operands[i] == null) {
            throw new IllegalArgumentException(nullOrIllegalArgument);
          }

          listExpr.treeChildren[i] = (Sym) operands[i];
        }
      }
    }

    finishSym(listExpr);

    return listExpr;
  }

  /**
   * @inheritDoc
   */
  @Override
  public SourceInfixExpression createInfixExpression(int operator,
          SourceExpression leftOperand, SourceExpression rightOperand) {
    if (leftOperand == null || rightOperand == null) {
      throw new IllegalArgumentException(nullOrIllegalArgument);
    }

    InfixExpr e;

    try {
      // A binary node has exactly two operands. An operator code that does not map to InfixExpr is
      // rethrown as IllegalArgumentException.
      e = (InfixExpr)createExpr(symFile, (byte) operator);
    } catch (ClassCastException cce) {
      throw new IllegalArgumentException(cce);
    }

    e.treeChildren = new Sym[] {
      (Sym) leftOperand, (Sym) rightOperand
    };

    finishSym(e);

    return e;
  }

  /**
   * @inheritDoc
   */
  @Override
  public SourceInfixExpression createInfixExpression(int operator, SourceExpression ... operands) {
    // At least two operands are required. For example, a + b + c can be built as one node with
    // three children instead of two nested nodes.
    if (operands == null || operands.length < 2) {
      throw new IllegalArgumentException(nullOrIllegalArgument);
    }

    InfixExpr e;

    try {
      e = (InfixExpr) createExpr(symFile, (byte) operator);
    } catch (ClassCastException cce) {
      throw new IllegalArgumentException(cce);
    }

    int operandCount = operands.length;
    e.treeChildren = new Sym[operandCount];

    for (int i = 0; i < operandCount; i++) {
      if (operands[i] == null) {
        throw new IllegalArgumentException(nullOrIllegalArgument);
      }

      e.treeChildren[i] = (Sym) operands[i];
    }

    finishSym(e);

    return e;
  }

  @Override
  public SourceInfixExpression createInstanceof(SourceExpression lhs, SourceTypeReference expr,
          String bindingVariable) {

    if (lhs == null || expr == null || bindingVariable == null) {
      throw new IllegalArgumentException(nullOrIllegalArgument);
    }

    InfixExpr e;

    try {
      // Operator 23 gives an InfixExpr whose right child is a binding pattern made from the type
      // and variable name.
      e = (InfixExpr) createExpr(symFile, (byte) 23);
    } catch (ClassCastException cce) {
      throw new IllegalArgumentException(cce);
    }

    e.treeChildren = new Sym[]
    {
      (Sym) lhs, (Sym) createBindingPattern(expr, bindingVariable)
    };

    finishSym(e);

    return e;

  }

  @Override
  public SourceMethodCallExpression createMethodCall(SourceExpression method_object,
          SourceTypeArgument[] generic_methodArgs, String name, SourceListExpression arguments)
  {
    if (name == null) {
      throw new IllegalArgumentException(nullOrIllegalArgument);
    }

    MethodCallExpr methodCall;

    // Operator 24 gives a MethodCallExpr. The child count starts at 2, for the name and the
    // arguments, and rises by one each for an object and for type arguments.
    methodCall = (MethodCallExpr) createExpr(symFile, (byte) 24);

    int childCount = 2;
    if (method_object != null) {
      ++childCount;
    }
    SourceTypeArgumentList typeArgs = null;
    if (generic_methodArgs != null) {
      typeArgs = createTypeArgumentList(generic_methodArgs);
      ++childCount;
    }
    // Missing arguments become an empty list, so the arguments child is always present.
    if (arguments == null) {
      arguments = createArgumentList(SourceExpression.EMPTY_ARRAY);
    }

    methodCall.treeChildren = new Sym[childCount];

    int addedCount = 0;

    // The order is object, name, arguments, then type arguments last. For example, with no object
    // and no type arguments the node has exactly [name, arguments].
    if (method_object != null) {
      methodCall.treeChildren[addedCount++] = (Sym) method_object;
    }

    // The name may be "this" or "super", allowing constructor calls such as super(...).
    methodCall.treeChildren[addedCount++] = createSimpleNameSym(name, true);
    methodCall.treeChildren[addedCount++] = (Sym) arguments;
    if (typeArgs != null) {
      methodCall.treeChildren[addedCount] = (Sym) typeArgs;
    }

    finishSym(methodCall);

    return methodCall;
  }

  /**
   * @inheritDoc
   */
  @Override
  public SourceQuestionExpression createQuestionExpression(SourceExpression condition,
          SourceExpression expression1, SourceExpression expression2) {
    if (condition == null || expression1 == null || expression2 == null) {
      throw new IllegalArgumentException(nullOrIllegalArgument);
    }

    // Operator 15 gives a QuestionExpr. All three parts are required and kept in source order.
    QuestionExpr questionExpr = (QuestionExpr) createExpr(symFile, (byte) 15);

    questionExpr.treeChildren = new Sym[] {
      (Sym) condition, (Sym) expression1, (Sym) expression2
    };

    finishSym(questionExpr);

    return questionExpr;
  }

  /**
   * @inheritDoc
   */
  @Override
  public SourceSimpleNameExpression createSimpleNameExpression(String name) {
    if (name == null) {
      throw new IllegalArgumentException(nullOrIllegalArgument);
    }

    // The name is validated before the expression is built, and "this" and "super" are allowed.
    NameSym nameSym = createSimpleNameSym(name, true);

    SimpleNameExpr simpleNameExpr = (SimpleNameExpr) createExpr(symFile, (byte) 53);

    simpleNameExpr.treeChildren = new Sym[] {
      nameSym
    };

    finishSym(simpleNameExpr);

    return simpleNameExpr;
  }

  @Override
  public SourceTypeExpression createTypeExpression(SourceTypeReference type) {
    if (type == null) {
      throw new IllegalArgumentException(nullOrIllegalArgument);
    }

    // Operator 54 gives a TypeExpr, which wraps a type reference so it can stand where an
    // expression is expected.
    TypeExpr typeExpr = (TypeExpr) createExpr(symFile, (byte) 54);

    typeExpr.treeChildren = new Sym[] {
      (Sym) type
    };

    finishSym(typeExpr);

    return typeExpr;
  }
  
  @Override
  public SourceIntersectionTypeExpression createIntersectionTypeExpression(SourceTypeReference [] types)
  {
    // At least two types are required. Each is wrapped in its own TypeExpr, so a null entry throws
    // from createTypeExpression.
    if (types == null || types.length < 2 ) {
      throw new IllegalArgumentException(nullOrIllegalArgument);
    }

    IntersectionTypeExpr intersectionTypeExpr = (IntersectionTypeExpr) createExpr(symFile, (byte) 60);

    intersectionTypeExpr.treeChildren = new Sym [types.length];

    for( int x=0; x<types.length; x++)
    {
        intersectionTypeExpr.treeChildren [x] = (Sym) createTypeExpression( types[x] );
    }
    
    finishSym(intersectionTypeExpr);

    return intersectionTypeExpr;
  }

  /**
   * @inheritDoc
   */
  @Override
  public SourceTypecastExpression createTypecast(SourceTypeReference castType,
          SourceExpression expression) {
    if (castType == null || expression == null) {
      throw new IllegalArgumentException(nullOrIllegalArgument);
    }

    TypecastExpr typecastExpr = (TypecastExpr) createExpr(symFile, (byte) 55);

    // The cast type is wrapped in a TypeExpr. It comes before the operand.
    TypeExpr typeExpr = (TypeExpr) createTypeExpression(castType);

    typecastExpr.treeChildren = new Sym[] {
      typeExpr, (Sym) expression
    };

    finishSym(typecastExpr);

    return typecastExpr;
  }

  @Override 
  public SourceTypecastExpression createTypecast(SourceTypeReference[] castTypes,
      SourceExpression expression)
  {
    if (castTypes == null || castTypes.length < 2 || expression == null) {
      throw new IllegalArgumentException(nullOrIllegalArgument);
    }
    TypecastExpr typecastExpr = (TypecastExpr) createExpr(symFile, (byte) 55);
    // Two or more cast types become an intersection type expression in the first child slot.
    IntersectionTypeExpr typeCast = (IntersectionTypeExpr) createIntersectionTypeExpression( castTypes );

    typecastExpr.treeChildren = new Sym[] {
      typeCast, (Sym) expression
    };

    finishSym(typecastExpr);

    return typecastExpr;
  }
  
  /**
   * @inheritDoc
   */
  @Override
  public SourceUnaryExpression createUnaryExpression(int operator, SourceExpression operand) {
    if (operand == null) {
      throw new IllegalArgumentException(nullOrIllegalArgument);
    }

    UnaryExpr e;

    try {
      // As with assignments, an operator whose class is not UnaryExpr is rethrown as
      // IllegalArgumentException.
      e = (UnaryExpr) createExpr(symFile, (byte) operator);
    } catch (ClassCastException cce) {
      throw new IllegalArgumentException(cce);
    }

    e.treeChildren = new Sym[] {
      (Sym) operand
    };

    finishSym(e);

    return e;
  }

  @Override
  public SourceWrapperExpression createWrapperExpression(SourceExpression child) {
    if (child == null) {
      throw new IllegalArgumentException(nullOrIllegalArgument);
    }

    WrapperExpr e;
    // Operator 38 gives the WrapperExpr that statement builders use for conditions. The wrapped
    // child is the only child.
    e = (WrapperExpr) createExpr(symFile, (byte) 38);
    e.treeChildren = new Sym[] {
      (Sym) child
    };

    finishSym(e);

    return e;
  }

  @Override
  public SourceMethodReferenceExpression createMethodReferenceExpression(SourceExpression type,
          SourceTypeArgument [] typeArguments, String name) {
    if (type == null || name == null) {
      throw new IllegalArgumentException(nullOrIllegalArgument);
    }
    SourceTypeArgumentList args = null;
    if( typeArguments != null)
    {
      args = createTypeArgumentList(typeArguments);
    }
    // Operator 58 gives a MethodReferenceExpr. The children are the qualifier, the optional type
    // argument list, and the name last.
    MethodReferenceExpr ref = (MethodReferenceExpr) createExpr(symFile, (byte) 58);
    int childLength = 2 + (args != null ? 1 : 0);
    ref.treeChildren = new Sym[childLength];
    ref.treeChildren[0] = (Sym) type;
    if( args != null)
    {
      ref.treeChildren[1] = (Sym) args;
    }
    // The name always takes the last slot. For example, without type arguments the node is [type,
    // name], and with them it is [type, args, name].
    ref.treeChildren[childLength - 1] = createSimpleNameSym(name, false);

    finishSym(ref);

    return ref;
  }

  @Override
  public SourceLambdaParameter createLambdaParameter(int modifiers, SourceTypeReference type,
          String name)
  {
    // The name is checked as an identifier before anything is built. This check also catches null
    // if isValidIdentifier refuses it.
    if (!CommonUtilities.isValidIdentifier(name))
    {
      throw new IllegalArgumentException(nullOrIllegalArgument);
    }

      LambdaParameterSym var = (LambdaParameterSym) createNode(symFile,
              31);

    // Without a type, the parameter is flagged as inferred and holds only its simple name. With a
    // type, the name goes through the qualified-name check instead.
    if( type == null )
    {
      var.setInferredFormalParamater(true);
      var.treeChildren = new Sym[]
      {
        createSimpleNameSym(name, false)
      };
    }
    else
    {
      var.treeChildren = new Sym[]
      {
        (Sym) type, createNameSym( name)
      };
    }

    // Modifiers are stored without the masking that createLocalVariable applies.
    var.symAccess = (char) modifiers;

    finishSym(var);

    return var;
  }

  @Override
  public SourceLambdaExpression createLambdaExpression(SourceLambdaParameter[] params, SourceElement body)
  {
    SourceFormalParameterList params2;
    // No parameters give an empty formal list. The lambda is always built with parenthesized
    // parameters.
    if (params == null || params.length == 0)
    {
      params2 = createFormalParameterList();
    }
    else
    {
      params2 = createFormalParameterList(params);
    }
    return createLambdaExpression(params2, true, body);
  }

  @Override
    public SourceLambdaExpression createLambdaExpression( String [] inferredParameterNames, 
            boolean parenthesizeParameters, SourceElement letBody )
  {
      SourceFormalParameterList formalParams;
      boolean addParentheses = true;
      if (inferredParameterNames == null || inferredParameterNames.length == 0)
      {
          formalParams = createFormalParameterList();
      }
      else
      {
          // Each name becomes an inferred lambda parameter holding only a simple name, and is
          // finished before being put in the list.
          LambdaParameterSym [] paramSyms = new LambdaParameterSym [inferredParameterNames.length];
          for( int x=0; x<inferredParameterNames.length; x++)
          {
              paramSyms[x] = (LambdaParameterSym) createNode(symFile, 31 );
              paramSyms[x].setInferredFormalParamater(true);
              paramSyms[x].treeChildren = new Sym [] { createSimpleNameSym(inferredParameterNames[x], false ) };
              finishSym( paramSyms[x] );
          }
          formalParams = createFormalParameterList(paramSyms);
          // Parentheses are kept for zero names or more than one. For example, {"x"} with false
          // gives x -> body, and {"a", "b"} forces parentheses.
          addParentheses = inferredParameterNames.length > 1 || parenthesizeParameters;
      }

      return createLambdaExpression( formalParams, addParentheses, letBody );
  }

  private SourceLambdaExpression createLambdaExpression(SourceFormalParameterList params,
          boolean addParentheses, SourceElement body)
  {
    // The body must be of kind 2, the BlockSym kind, or pass isFilter((byte) 108). Anything else,
    // or null, throws.
    if (body == null || body.getSymbolKind() != 2 &&
            !((Sym) body).isFilter((byte) 108)) {
      throw new IllegalArgumentException(nullOrIllegalArgument);
    }

    LambdaExpr lambda = (LambdaExpr) createExpr(symFile, (byte) 59);
    // Kind 59 gives a LambdaExpr. Its two children are the parameter list, then the body.
    lambda.setParenthesizedParameters(addParentheses);
    
    int childLength = 2;
    lambda.treeChildren = new Sym[childLength];
    lambda.treeChildren[0] = (Sym) params;
    lambda.treeChildren[1] = (Sym) body;

    finishSym(lambda);

    return lambda;
  }

  
  @Override
  public SourceLiteralExpression createLiteralExpression(Object literalValue) {
    // A value that LexerLiteral cannot turn into a constant makes the method return null rather
    // than throw.
    LexerLiteral literalToken = LexerLiteral.createConstant(literalValue);
    if (literalToken == null) 
    {
      return null;
    }

    String code;
    // The token value picks how the source text is written: 13 gets single quotes, 14 double
    // quotes, and 15 the word null. Any other value uses toString, so 42 becomes the text 42.
    switch (literalToken.getTokenValue()) {
    case 13:
      code = "'" + literalValue.toString() + "'";
      break;
    case 14:
      code = "\"" + literalValue.toString() + "\"";
      break;
    case 15:
      code = "null";
      break;
    default:
      code = literalValue.toString();
    }

    // Operator 27 gives the LiteralExpr, which carries both the token and the generated source
    // text.
    LiteralExpr literal = (LiteralExpr) createExpression(27);
    literal.setLiteral(literalToken, code);

    finishSym(literal);
    return literal;
  }

  
  @Override
  public SourceLiteralExpression createTextBlockLiteralExpression(String content) {
    // Every triple quote in the content must be escaped by exactly one backslash. For example,
    // a\"""b passes, but \\""" throws, because the doubled backslash leaves the quotes bare. Null
    // content throws NullPointerException at indexOf.
    int i = content.indexOf("\"\"\"");
    while (i >= 0) {
      if (i == 0 ||
          content.charAt(i - 1) != '\\' ||
          i > 1 && content.charAt(i - 2) == '\\')
        throw new IllegalArgumentException("delimiters not expected");
      i = content.indexOf("\"\"\"", i + 1);
    }
    // The token value is built from the indent-stripped content, while the source text keeps the
    // content as given.
    LexerLiteral literalToken = LexerLiteral.createTextBlockConstant(content.stripIndent());

    LiteralExpr literal = (LiteralExpr) createExpression(27);

    // The source text is the opening delimiter, a newline, the raw content, then the closing
    // delimiter.
    String code = "\"\"\"\n" + content + "\"\"\"";

    literal.setLiteral(literalToken, code);

    finishSym(literal);
    return literal;
  }
  
  @Override
  public SourceExpression createClassLiteralExpression(String className) {
    // A type that cannot be built gives null. Otherwise unary operator 14 is applied to a type
    // expression.
    SourceTypeReference type = createType(className);
    if (type == null)
    {
      return null;
    }
    return createUnaryExpression(14, createTypeExpression(type));
  }
  //</editor-fold>

  //<editor-fold defaultstate="collapsed" desc="Doc Nodes">
  /**
   * @inheritDoc
   */
  @Override
  public SourceDocComment createDocComment(SourceDocDescription description,
          SourceDocBlockTag[] blockTags) {
    // Kind 89 is mapped to DocCommentSym. The optional description comes first, then the block
    // tags in order; a null tag throws.
    DocCommentSym docComment = (DocCommentSym) createNode(symFile, 89);

    SyntaxData data = new SyntaxData();

    if (description != null) {
      data.addKid((Sym) description);
    }
    if (blockTags != null && blockTags.length > 0) {
      for (SourceDocBlockTag blockTag : blockTags) {
        if (blockTag == null) {
          throw new IllegalArgumentException(nullOrIllegalArgument);
        }

        data.addKid((Sym) blockTag);
      }
    }

    docComment.symData = data;

    docComment.buildSelf();

    finishSym(docComment);

    return docComment;
  }

  /**
   * @inheritDoc
   */
  @Override
  public SourceDocTextFragment createDocTextFragment(String textLine) {
    if (textLine == null) {
      throw new IllegalArgumentException(nullOrIllegalArgument);
    }

    // The owner passed in is null, so createDocElement leaves symFile unset, and it is filled in
    // here from the factory.
    DocTextFragmentSym docTextFragment = (DocTextFragmentSym) createDocElement(null,
            94);

    docTextFragment.symFile = symFile;

    docTextFragment.textString = textLine;

    finishSym(docTextFragment);

    return docTextFragment;
  }

  /**
   * @inheritDoc
   */
  @Override
  public SourceDocDescription createDocDescription(SourceDocTextFragment[] textFragments) {
    // As with text fragments, the file is set by hand because no owning comment is passed.
    DocDescriptionSym docDescription = (DocDescriptionSym) createDocElement(null,
            90);

    docDescription.symFile = symFile;

    if (textFragments != null && textFragments.length > 0) {
      SyntaxData data = new SyntaxData();

      int last = textFragments.length;

      for (int i = 0; i < last; i++) {
        if (textFragments[i] == null) {
          throw new IllegalArgumentException(nullOrIllegalArgument);
        }

        DocTextFragmentSym fragment = (DocTextFragmentSym) textFragments[i];

        // Every fragment except the last must end with a newline or carriage return. For example,
        // ["one\n", "two"] passes, and ["one", "two"] throws.
        if (i != (last - 1)) {
          String text = fragment.textString;

          if (!text.endsWith("\n") && !text.endsWith("\r")) {
            throw new IllegalArgumentException(nullOrIllegalArgument);
          }
        }

        data.addKid((Sym) textFragments[i]);
      }

      // With no fragments, symData is never set and buildSelf is skipped, giving an empty
      // description.
      docDescription.symData = data;
      docDescription.buildSelf();
    }

    finishSym(docDescription);

    return docDescription;
  }

  @Override
  public SourceDocTagName createDocTagName(short tagId) {
    // Only tag ids from 202 to 227 are accepted, each mapped to TAG_words at id minus 202. For
    // example, id 205 reads TAG_words[3].
    if ((tagId < 202) || (tagId >= 228)) {
      throw new IllegalArgumentException(nullOrIllegalArgument);
    }

    return createDocTagName(TAG_words[tagId - 202]);
  }

  /**
   * @inheritDoc
   */
  @Override
  public SourceDocTagName createDocTagName(String tagName) {
    // The name must start with '@'. Its code comes from DocTagNameSym.lookupTag, and the text is
    // stored as given.
    if ((tagName == null) || (tagName.startsWith("@") == false)) {
      throw new IllegalArgumentException(nullOrIllegalArgument);
    }

    DocTagNameSym docTagName = (DocTagNameSym) createDocElement(null, 93);

    docTagName.symFile = symFile;

    docTagName.tagCode = DocTagNameSym.lookupTag(tagName);
    docTagName.tagName = tagName;

    finishSym(docTagName);

    return docTagName;
  }

  /**
   * @inheritDoc
   */
  @Override
  public SourceDocReference createDocParameterReference(String parameterName) {
    if (parameterName == null) {
      throw new IllegalArgumentException(nullOrIllegalArgument);
    }

    // Kind 92 is mapped to DocReferenceSym. Only the parameter name is set, with no class or
    // member.
    DocReferenceSym docReference = (DocReferenceSym) createDocElement(null, 92);

    docReference.symFile = symFile;

    docReference.refParameterName = parameterName;

    finishSym(docReference);

    return docReference;
  }

  /**
   * @inheritDoc
   */
  @Override
  public SourceDocReference createDocReference(String className, String memberName,
          String[] methodParameters) {
    // At least one of the class name and the member name is required. The other may be null.
    if ((className == null) && (memberName == null)) {
      throw new IllegalArgumentException(nullOrIllegalArgument);
    }

    DocReferenceSym docReference = (DocReferenceSym) createDocElement(null, 92);

    docReference.symFile = symFile;

    docReference.refClassName = className;

    docReference.refMemberName = memberName;

    if (methodParameters != null) {
      // Parameter types are copied into a fresh list, so later changes to the caller's array do
      // not reach the node. A null entry throws.
      docReference.refMethodParameters = new ArrayList<>(methodParameters.length);

      for (String param : methodParameters) {
        if (param == null) {
          throw new IllegalArgumentException(nullOrIllegalArgument);
        }

        docReference.refMethodParameters.add(param);
      }
    }

    finishSym(docReference);

    return docReference;
  }

  /**
   * @inheritDoc
   */
  @Override
  public SourceDocBlockTag createDocBlockTag(SourceDocTagName tagName, SourceDocReference[] tagRefs,
          SourceDocDescription description) {
    // The reference array may be empty but not null. The tag name always becomes the first child.
    if (tagName == null || tagRefs == null) {
      throw new IllegalArgumentException(nullOrIllegalArgument);
    }

    DocBlockTagSym docBlockTag = (DocBlockTagSym) createDocElement(null,
            88);

    docBlockTag.symFile = symFile;

    DocTagNameSym nameSym = (DocTagNameSym) tagName;

    SyntaxData data = new SyntaxData();

    data.addKid(nameSym);
    for (SourceDocReference ref : tagRefs) {
      if (ref == null) {
        throw new IllegalArgumentException(nullOrIllegalArgument);
      }

      data.addKid((Sym) ref);
    }

    if (description != null) {
      data.addKid((Sym) description);
    }

    docBlockTag.symData = data;

    docBlockTag.buildSelf();

    // The tag code is copied from the name node after buildSelf, so the tag and its name report
    // the same code.
    docBlockTag.tagCode = nameSym.tagCode;

    finishSym(docBlockTag);

    return docBlockTag;
  }

  /**
   * @inheritDoc
   */
  @Override
  public SourceDocInlineTag createDocInlineTag(SourceDocTagName tagName,
          SourceDocReference[] tagRefs, SourceDocDescription description) {
    if (tagName == null || tagRefs == null) {
      throw new IllegalArgumentException(nullOrIllegalArgument);
    }

    DocInlineTagSym docInlineTag = (DocInlineTagSym) createDocElement(null,
            91);

    docInlineTag.symFile = symFile;

    DocTagNameSym nameSym = (DocTagNameSym) tagName;

    SyntaxData data = new SyntaxData();

    data.addKid(nameSym);
    for (SourceDocReference ref : tagRefs) {
      if (ref == null) {
          throw new IllegalArgumentException(nullOrIllegalArgument);
      }
      data.addKid((Sym) ref);
    }

    if (description != null) {
      data.addKid((Sym) description);
    }

    docInlineTag.symData = data;

    docInlineTag.buildSelf();

    // Inline tags follow the same layout and tag-code copying as block tags.
    docInlineTag.tagCode = nameSym.tagCode;

    finishSym(docInlineTag);

    return docInlineTag;
  }
  //</editor-fold>

  //<editor-fold defaultstate="collapsed" desc="Miscellaneous">
  /**
   * Finishes Sym construction, setting appropriate format flags.
   *
   * @param sym to finish
   */
  private static void finishSym(Sym sym) {
    // Used for nodes held in a variable whose declared type is not TreeSym; the overload is picked
    // at compile time. Only the bit-2 flag is set.
    sym.symFormat |= 2;
  }

  /**
   * Finishes TreeSym construction, setting appropriate format flags.
   *
   * @param sym to finish
   */
  private static void finishSym(TreeSym sym) {
    sym.symFormat |= 2;

    // Child hookup runs before setupSkeleton, and both run after the children or symData are
    // already in place.
    sym.hookupChildren();
    sym.setupSkeleton();
  }
  //</editor-fold>

  //<editor-fold defaultstate="collapsed" desc="Constructor">
  /**
   * Create an SF using a given file.
   *
   * @param file to use
   */
  public SymFactory(SourceFile file) {
      // Any other SourceFile implementation fails the cast with ClassCastException.
      this( (FileSym) file );
  }

  /**
   * Create an SF using a given file.
   *
   * @param file to use
   */
  public SymFactory(FileSym file) {
    super();
    
    symFile = file;
     
    // A null file is refused here, so every node this factory builds has a file.
    if (file == null) {
      throw new IllegalArgumentException(nullOrIllegalArgument);
    }
  }
  //</editor-fold>

  // ///////////////////////////////////////////////////////////////////////
  //
  // Static Utilities
  //
  // ///////////////////////////////////////////////////////////////////////

  //<editor-fold defaultstate="collapsed" desc="Node Creation">
  public static Sym createNode(FileSym file, int sy) {
    // The file is required. Every node gets the requested kind narrowed to a byte, along with the
    // file.
    if (file == null) {
      throw new IllegalArgumentException(nullOrIllegalArgument);
    }

    Sym sym;

    switch (sy) {
      case 1:
        sym = new AnnotateSym();
        break;
      case 2:
        sym = new BlockSym();
        break;
      case 3:
        sym = new ClassSym();
        break;
      case 4:
        sym = new ClassBodySym();
        break;
      // Kinds 6 and 19 both build a MethodSym. The kind stored on the node is what separates
      // constructors from methods.
      case 6:
        sym = new MethodSym();
        break;
      case 7:
        sym = new EnumConstantSym();
        break;
      case 8:
        sym = new ErrorSym();
        break;
      case 9:
        sym = new FieldDeclSym();
        break;
      case 10:
        sym = new FieldSym();
        break;
      case 12:
        sym = new FormalsSym();
        break;
      case 13:
        sym = new FormalParameterSym();
        break;
      case 14:
        sym = new ImportSym();
        break;
      case 5:
        sym = new InitializerSym();
        break;
      case 15:
        sym = new InterfacesSym();
        break;
      case 16:
        sym = new LabelSym();
        break;
      case 17:
        sym = new LocalVariableSym();
        break;
      case 18:
        sym = new LocalVardeclSym();
        break;
      case 19:
        sym = new MethodSym();
        break;
      case 20:
        sym = new NameSym();
        break;
      case 21:
        sym = new PackageSym();
        break;
      case 22:
        sym = new SuperclassSym();
        break;
      case 23:
        sym = new SwitchLabelSym();
        break;
      case 24:
        sym = new ThrowsClauseSym();
        break;
      case 25:
        sym = new TypeArgumentSym();
        break;
      case 26:
        sym = new TypeParameterSym();
        break;
      case 27:
        sym = new TypeSym();
        break;
      case 28:
        sym = new CatchParameterSym();
        break;

      case 29:
        sym = new TypeArgumentListSym();
        break;

      case 30:
        sym = new TryResourcesListSym();
        break;
        
      case 31:
        sym = new LambdaParameterSym();
        break;
        
      case 32:
        sym = new ModuleSym();
        break;
        
      case 33:
        sym = new ModuleBodySym();
        break;
        
      case 34:
        sym = new ModuleRequiresSym();
        break;
        
      case 35:
        sym = new ModuleExportsSym();
        break;
        
      case 36:
        sym = new ModuleExportsToSym();
        break;
        
      case 37:
        sym = new ModuleUsesSym();
        break;
        
      case 38:
        sym = new ModuleProvidesSym();
        break;
        
      case 39:
        sym = new ModuleProvidesWithSym();
        break;
      
      case 40:
        sym = new ModuleOpensSym();
        break;
        
      case 41:
        sym = new ModuleOpensToSym();
        break;

      case 42:
        sym = new VersionSym();
        break;

      case 43:
        sym = new ModifierSym();
        break;
        
      case 44:
        sym = new RecordHeaderSym();
        break;

      case 45:
        sym = new RecordComponentSym();
        break;
        
      case 46:
        sym = new PermitsSym();
        break;

      case 47:
        sym = new AssertStmt();
        break;
      case 48:
        sym = new BlockStmt();
        break;
      case 49:
        sym = new BreakStmt();
        break;
      case 50:
        sym = new CatchStmt();
        break;
      case 51:
        sym = new ContinueStmt();
        break;
      case 52:
        sym = new DoStmt();
        break;
      case 53:
        sym = new ElseStmt();
        break;
      case 54:
        sym = new EmptyStmt();
        break;
      case 55:
        sym = new ExpressionStmt();
        break;
      case 56:
        sym = new FinallyStmt();
        break;
      case 57:
        sym = new ForStmt();
        break;
      case 58:
        sym = new IfStmt();
        break;
      case 59:
        sym = new ReturnStmt();
        break;
      case 60:
        sym = new SwitchStmt();
        break;
      case 61:
        sym = new SynchStmt();
        break;
      case 62:
        sym = new ThrowStmt();
        break;

      case 63:
        sym = new TryStmt();
        break;
      case 64:
        sym = new WhileStmt();
        break;
        
      case 65:
        sym = new YieldStmt();
        break;

      case 87:
        sym = new BindingPatternSym();
        break;

      case 89:
        sym = new DocCommentSym();
        break;
      case 95:
        sym = new CommentSym();
        break;
      case 96:
        sym = new BlanklineSym();
        break;

      case 97:
        sym = new SqljSym();
        break;

      case 98:
        sym = new RootSym();
        break;
      case 99:
        sym = new TreeSym();
        break;

      default:
        // A kind with no case gives a PlaceholderSym instead of an exception, so the caller's cast
        // decides whether that is acceptable.
        sym = new PlaceholderSym();
        break;
    }
    sym.symKind = (byte) sy;
    sym.symFile = file;
    return sym;
  }

  public static Expr createExpr(FileSym file, byte opt) {
    if (file == null) {
      throw new IllegalArgumentException(nullOrIllegalArgument);
    }

    Expr e = null;

    // Only codes 1 to 62 are looked up, using opt2srcTable at code minus 1. The byte found there
    // chooses the class.
    if ((1 <= opt) && (opt < 63)) {
      byte type = opt2srcTable[opt - 1];
      switch (type) {
        case 66:
          e = new AnnotateExpr();
          break;
        case 67:
          e = new ArrayAccessExpr();
          break;
        case 68:
          e = new AssignExpr();
          break;
        case 69:
          e = new DotExpr();
          break;
        case 70:
          e = new InfixExpr();
          break;
        case 71:
          e = new ListExpr();
          break;
        case 72:
          e = new LiteralExpr();
          break;
        case 73:
          e = new MethodCallExpr();
          break;
          
        case 74:
          e = new ArrayCreatorExpr();
          break;
        case 75:
          e = new ClassCreatorExpr();
          break;
        case 76:
          e = new QuestionExpr();
          break;
        case 77:
          e = new SimpleNameExpr();
          break;
        case 78:
          e = new TypeExpr();
          break;
        case 79:
          e = new TypecastExpr();
          break;
        case 80:
          e = new UnaryExpr();
          break;
        case 81:
          e = new WrapperExpr();
          break;
        case 82:
          e = new MethodReferenceExpr();
          break;
        case 83:
          e = new LambdaExpr();
          break;
        case 84:
          e = new IntersectionTypeExpr();
          break;
          
        case 85:
          e = new SwitchExpr();
          break;
      }

      // The node's kind is the table entry, and its opcode is the original code. For example,
      // operator 26 and operator 5 can both yield a ListExpr yet stay distinct.
      if (e != null) {
        e.symKind = type;
        e.symFile = file;
        e.exprOptcode = opt;
        return e;
      }
    }

    // Codes outside the range, or ones whose table entry has no case, end here as
    // IllegalArgumentException.
    throw new IllegalArgumentException("Unknown operator: " + opt);
  }

  public static DocSym createDocElement(DocCommentSym owning, int sy) {
    DocSym doc;
    
    switch (sy) {
      case 88:
        doc = new DocBlockTagSym();
        break;
      case 90:
        doc = new DocDescriptionSym();
        break;
      case 91:
        doc = new DocInlineTagSym();
        break;
      case 92:
        doc = new DocReferenceSym();
        break;
      case 93:
        doc = new DocTagNameSym();
        break;
      case 94:
        doc = new DocTextFragmentSym();
        break;
      // An unknown kind is reported through CommonUtilities.panic. If panic returns, the caller
      // gets null.
      default:
        CommonUtilities.panic(String.valueOf(sy));
        return null;
    }

    doc.symKind = (byte) sy;
    doc.docOwning = owning;
    // The file comes only from the owning comment. Callers that pass null must set symFile
    // themselves, as this factory's doc builders do.
    if (owning != null) {
      doc.symFile = owning.symFile;
    }

    return doc;
  }

  static void setupSynthetic(Sym item, Sym parent, int offset) {
    if (item == null) {
      throw new IllegalArgumentException(nullOrIllegalArgument);
    }

    // Gives the item a zero-width span at the offset, links it to the parent, and ORs 0x1000 into
    // its access bits.
    item.symParent = parent;
    item.symAccess |= 0x1000;
    item.symStart = offset;
    item.symEnd = offset;
  }

  public static String describe(byte code) {
    // Codes 1 to 97 index SRC_words at code minus 1, and 98 to 103 index SRCX_words at code minus
    // 98. For example, 98 reads SRCX_words[0]. Any other value, negative bytes included, gives
    // "SRC_invalid".
    if ((0 < code) && (code < 98)) {
      return SRC_words[code - 1];
    }

    if ((98 <= code) && (code < 104)) {
      return SRCX_words[code - 98];
    }

    return "SRC_invalid";
  }
  //</editor-fold>
}
