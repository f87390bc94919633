package oracle.javatools.parser.java.v2.util;

import oracle.javatools.parser.java.v2.model.JavaField;
import oracle.javatools.parser.java.v2.model.JavaHasType;
import oracle.javatools.parser.java.v2.model.JavaLocalVariable;
import oracle.javatools.parser.java.v2.model.JavaMember;
import oracle.javatools.parser.java.v2.model.JavaMethod;
import oracle.javatools.parser.java.v2.model.JavaType;
import oracle.javatools.parser.java.v2.model.SourceAnnotation;
import oracle.javatools.parser.java.v2.model.SourceCatchParameter;
import oracle.javatools.parser.java.v2.model.SourceClass;
import oracle.javatools.parser.java.v2.model.SourceElement;
import oracle.javatools.parser.java.v2.model.SourceEnumConstant;
import oracle.javatools.parser.java.v2.model.SourceFieldVariable;
import oracle.javatools.parser.java.v2.model.SourceFormalParameter;
import oracle.javatools.parser.java.v2.model.SourceImport;
import oracle.javatools.parser.java.v2.model.SourceLambdaParameter;
import oracle.javatools.parser.java.v2.model.SourceLocalVariable;
import oracle.javatools.parser.java.v2.model.SourceMember;
import oracle.javatools.parser.java.v2.model.SourceMethod;
import oracle.javatools.parser.java.v2.model.SourceName;
import oracle.javatools.parser.java.v2.model.SourceTypeParameter;
import oracle.javatools.parser.java.v2.model.SourceTypeReference;
import oracle.javatools.parser.java.v2.model.doc.SourceDocReference;
import oracle.javatools.parser.java.v2.model.expression.SourceDotExpression;
import oracle.javatools.parser.java.v2.model.expression.SourceExpression;
import oracle.javatools.parser.java.v2.model.expression.SourceInfixExpression;
import oracle.javatools.parser.java.v2.model.expression.SourceInvokeExpression;
import oracle.javatools.parser.java.v2.model.expression.SourceMethodCallExpression;
import oracle.javatools.parser.java.v2.model.expression.SourceMethodReferenceExpression;
import oracle.javatools.parser.java.v2.model.expression.SourceNewClassExpression;
import oracle.javatools.parser.java.v2.model.expression.SourceSimpleNameExpression;
import oracle.javatools.parser.java.v2.model.statement.SourceStatement;

/**
 * Traverses the source model and invokes the appropriate callback methods
 * for declarations and occurrences.
 */
public abstract class Usages {

  /**
   * Traverses the source model elements from the given start element, and
   * invokes the appropriate callback methods for visited members and
   * occurrences.
   * @param startElement
   *    The first element to traverse.
   */
  public static void processUsages(SourceElement startElement, final Usages usages) {
    // Each visitor hook forwards to exactly one Usages callback, except the expression,
    // type-reference and doc hooks, which may make several or none. The usages argument is first
    // dereferenced in enter, so a null one fails on the first element entered.
    final SourceVisitor collector = new SourceVisitor() {

      /**
       * Provides a hook for optimizing traversal, by allowing whether traversal of
       * any given element should proceed.
       */
      protected boolean enter( SourceElement element )  {
        // Returning false here skips the element and its whole subtree, before the visitor's own
        // entry check runs.
        if (!usages.shouldTraverse(element)) {
          return false;
        }
        // The base visitor may still refuse an element that the Usages instance accepted.
        return super.enter(element);
      }
      @Override
      public void whenEnterClass(SourceClass element) {
        usages.declareClass(element);
      }

      @Override
      public void whenEnterConstructorDeclaration(SourceMethod element) {
        usages.declareConstructor(element);
      }

      @Override
      public void whenEnterEnumConstantDeclaration(SourceEnumConstant element) {
        usages.declareEnumConstant(element);
      }

      public void whenEnterFieldVariable(SourceFieldVariable element) {
        usages.declareField(element);
      }

      public void whenEnterLocalVariable(SourceLocalVariable element) {
        usages.declareLocalVariable(element);
      }

      public void whenEnterCatchParameter(SourceCatchParameter sourceCatchParameter) {
        usages.declareCatchParameter(sourceCatchParameter);
      }
      
      public void whenEnterLambdaParameter(SourceLambdaParameter sourceParameter) {
        usages.declareLambdaParameter(sourceParameter);
      }

      public void whenEnterMethodDeclaration(SourceMethod element) {
        usages.declareMethod(element);
      }

      public void whenEnterFormalParameter(SourceFormalParameter element) {
        usages.declareParameter(element);
      }

      public void whenEnterTypeParameter(SourceTypeParameter element) {
        usages.declareTypeParameter(element);
      }

      // Only a name whose direct parent is a method reference is handled here, and only when that
      // reference resolved to a method. Unresolved references report nothing.
      public void whenEnterName(SourceName sourceName) {
        SourceElement parent = sourceName.getParent();
        // 82: method reference expression
        if (parent != null && parent.getSymbolKind() == 82) {
          // The cast relies on kind 82 always being a SourceMethodReferenceExpression, as the
          // check above requires.
          JavaMethod method = ((SourceMethodReferenceExpression)parent).getResolvedMethod();
          if (method != null)
            usages.useMethodInExpression((SourceMethodReferenceExpression)parent, method);
        }
      }

      public void whenEnterSimpleNameExpression(SourceSimpleNameExpression sourceSimpleNameExpression) {
        handleSourceExpression(sourceSimpleNameExpression);
      }
      
      public void whenEnterDotExpression(SourceDotExpression sourceSimpleNameExpression) {
        handleSourceExpression(sourceSimpleNameExpression);
      }

      private void handleSourceExpression(SourceExpression sourceExpression) {
        // The resolved object may be null or of another kind. Then no use callback fires, and the
        // climb below reports nothing either.
        JavaHasType javaHasType = sourceExpression.getResolvedObject();
        boolean isField = javaHasType instanceof JavaField;
        boolean isMethod = javaHasType instanceof JavaMethod;
        boolean isParameter = javaHasType instanceof SourceFormalParameter;
        boolean isType = javaHasType instanceof JavaType;
        System.out.println();
        if ( isField ){
          usages.useFieldInExpression((SourceExpression)sourceExpression, (JavaField) javaHasType);
        } else if ( isParameter ){
          // Formal parameters are tested before local variables, so a resolved object that is both
          // is reported only as a parameter.
          usages.useParameterInExpression((SourceExpression)sourceExpression, (SourceFormalParameter) javaHasType);
        } else if (javaHasType instanceof SourceLocalVariable) {
          usages.useLocalVariableInExpression((SourceExpression)sourceExpression, (SourceLocalVariable) javaHasType);
          // A local variable is never a method or a type, so the climb below would report nothing
          // for it. Returning here only skips that walk.
          return;
        } else if ( isType ){
          usages.useTypeInExpression((SourceExpression)sourceExpression, (JavaType) javaHasType);
        }
        
        // Walk up to the enclosing invocation or method reference, stopping
        // at the enclosing statement or member.
        SourceElement parent = sourceExpression;
        // The climb starts at the expression itself, so an expression that is itself an invocation
        // or method reference matches at once. It ends at the first invocation (73, 75) or method
        // reference (82), or at the first statement or member. A method used inside an argument is
        // therefore reported against the nearest enclosing invocation, not an outer one.
        while (parent != null) {
            switch (parent.getSymbolKind()) {
                case 73:
                case 75:
                    if (isMethod)
                        usages.useMethodInExpression((SourceInvokeExpression) parent, (JavaMethod) javaHasType);
                    // The nearest invocation ends the search even when nothing was reported.
                    // Fields, parameters and types never reach an outer invocation or method
                    // reference.
                    return;
                case 82: {
                    SourceMethodReferenceExpression sourceMethodRef = (SourceMethodReferenceExpression) parent;
                    if (isMethod)
                        usages.useMethodInExpression(sourceMethodRef, (JavaMethod) javaHasType);
                    else if (isType)
                        usages.useTypeInMethodReference(sourceMethodRef.getQualifier(), (JavaType) javaHasType);
                    return;
                  }
                default:
                    if (parent instanceof SourceStatement || parent instanceof SourceMember)
                        return;
                    parent = parent.getParent();
                    break;
            }
        }
        
      }

      public void whenEnterImportDeclaration(SourceImport sourceImport) {
        // Static imports and on-demand imports, recognised by a name ending in ".*", never produce
        // a type usage.
        if ( sourceImport.isStatic() || sourceImport.getName().endsWith(".*") ){
          return; // No narrow usage here
        } else {
          // Without this check, an import with no imported elements would fail on the index lookup
          // below.
          if ( sourceImport.getImportedElementCount() == 0 ){
            return;
          }
          // Only the first imported element is used. A narrow import whose type does not resolve
          // reports nothing.
          JavaHasType javaHasType = sourceImport.getImportedElementAt(0);
          JavaType javaType = javaHasType.getResolvedType();
          if ( javaType != null )
            usages.useTypeInNarrowImport(sourceImport, javaType);
          return;
        }
      }

      /**
       * Classifies a type reference by the nearest enclosing construct.
       */
      public void whenEnterTypeRef(SourceTypeReference sourceType) {
        // A reference with no parent has no context to classify it, and reports nothing at all,
        // not even a miscellaneous use.
        SourceElement parent = sourceType.getParent();
        if ( parent == null ) return;
        JavaType javaType = sourceType.getResolvedType();
        if ( javaType == null ) return;
        // Arrays are classified by their base component type, so a reference to String[][] is
        // reported as String.
        if ( javaType.isArray() ){
          javaType = javaType.getBaseComponentType();
        }
        // The base component type is checked again, so a null from it also reports nothing.
        if ( javaType == null ) return;
        
        // Locate the "kind" of expression the reference occurs in.
        for ( ; parent != null ; parent = parent.getParent() ){
          switch ( parent.getSymbolKind() ){
            case 1:
              // The cast relies on kind 1 always being a SourceAnnotation.
              usages.useTypeInAnnotation((SourceAnnotation) parent, javaType);
              return;
            case 9:
              usages.useTypeInFieldDecl(sourceType, javaType);
              return;
            case 13:
              usages.useTypeInParameter(sourceType, javaType);
              return;
            case 15:
              usages.useTypeInClassExtends(sourceType, javaType);
              return;
            case 18:
              usages.useTypeInLocalVariableDecl(sourceType, javaType);
              return;
            // Kinds 15 and 22 both report useTypeInClassExtends.
            case 19:
              usages.useTypeInReturnType(sourceType, javaType);
              return;
            case 22:
              usages.useTypeInClassExtends(sourceType, javaType);
              return;
            case 24:
              usages.useTypeInThrows(sourceType, javaType);
              return;
            case 28:
              usages.useTypeInCatchParameter(sourceType, javaType);
              return;
            case 31:
              usages.useTypeInLambdaParameter(sourceType, javaType);
              return;
            case 70:
              // Only the instanceof operator counts; other infix operators keep climbing.
              if ( ((SourceInfixExpression) parent).getOperatorCode() == 23 ){
                usages.useTypeInInstanceof(sourceType, javaType);
                return;
              }
              // Any other operator leaves the switch and the climb continues, unless this infix
              // expression is itself a member or statement.
              break;
            case 74:
               usages.useTypeInCreator(sourceType, javaType);
               return;
            // A new-class expression reports both the created type and the resolved constructor.
            // Kind 74 reports only the type.
            case 75:
               usages.useTypeInCreator(sourceType, javaType);
               SourceNewClassExpression newClassExp = (SourceNewClassExpression)parent;
               JavaMethod javaMethod = newClassExp.getResolvedMethod();
               if (javaMethod != null)
                 usages.useMethodInExpression(newClassExp, javaMethod);
               return;
            case 79:
              usages.useTypeInTypecast(sourceType, javaType);
              return;
            case 92:
              // The enclosing doc reference is passed here, not the type reference itself.
              usages.useTypeInDocComment((SourceDocReference)parent, javaType);
              return;
            default:
              break;
          }
          // This check runs after the switch, so a member or statement whose kind has a case is
          // still classified by that case. Any other member or statement ends the climb, and the
          // reference falls back to useTypeInMiscellaneous.
          if (parent instanceof SourceMember || parent instanceof SourceStatement) {
            break;
          }
        }
        // Reached when the climb stops at a member or statement, or when the parent chain runs out
        // without a match.
        usages.useTypeInMiscellaneous(sourceType, javaType);
      }
      
      public void whenEnterMethodCallExpression(SourceMethodCallExpression sourceMethodCallExpression) {
        // Calls whose target did not resolve are skipped. No callback is made with a null method.
        JavaMethod javaMethod = sourceMethodCallExpression.getResolvedMethod();
        if (javaMethod != null)
          usages.useMethodInExpression((SourceInvokeExpression)sourceMethodCallExpression, javaMethod);
      }

      // One doc reference can produce up to three callbacks, in this order: its class, its member,
      // its parameter. Each is made only when it resolved.
      public void whenEnterDocReference(SourceDocReference sourceDocReference) {
        JavaType javaType = sourceDocReference.getResolvedClass();
        if ( javaType != null ){
          usages.useTypeInDocComment(sourceDocReference, javaType);
        }
        JavaMember member = sourceDocReference.getResolvedMember();
        if ( member != null ){
          int elementKind = member.getElementKind(); 
          // 5: field, 8: method
          if ( elementKind == 5 ){
            usages.useFieldInDocComment(sourceDocReference, (JavaField) member);
          } else if (elementKind == 8 ) {
            usages.useMethodInDocComment(sourceDocReference, (JavaMethod) member);
          }
        }
        SourceFormalParameter javaParameter = sourceDocReference.getResolvedParameter();
        if ( javaParameter != null ){
          usages.useParameterInDocComment(sourceDocReference, javaParameter);
        }
      }

    };
    collector.visit(startElement);
  }

  /**
   * Called for each element the source traversal enters.
   * <p>
   * If {@code false} is returned, the traversal will not visit any sub-elements
   * of the given element.
   * </p><p>
   * This default implementation always returns {@code true}.</p>
   * @param element
   *    The source element to be traversed.
   */
  public boolean shouldTraverse(SourceElement element) {
    // Override to prune subtrees. Returning false for the start element suppresses every callback.
    return true;
  }

  /**
   * Called for each class declaration in the source tree.
   * @param classDecl
   *    The declaration being traversed.
   */
  public void declareClass(SourceClass classDecl) {
    // do nothing
  }

  /**
   * Called for each constructor declaration in the source tree.
   * @param constructorDecl
   *    The declaration being traversed.
   */
  public void declareConstructor(SourceMethod constructorDecl) {
    // do nothing
  }

  /**
   * Called for each enumeration constant declaration in the source tree.
   * @param enumConstantDecl
   *    The declaration being traversed.
   */
  public void declareEnumConstant(SourceEnumConstant enumConstantDecl) {
    // do nothing
  }

  /**
   * Called for each field declaration in the source tree.
   * @param fieldDecl
   *    The declaration being traversed.
   */
  public void declareField(SourceFieldVariable fieldDecl) {
    // do nothing
  }

  /**
   * Called for each local variable declaration in the source tree.
   * @param localDecl
   *    The declaration being traversed.
   */
  public void declareLocalVariable(SourceLocalVariable localDecl) {
    // do nothing
  }

  /**
   * Called for each catch block parameter declaration in the source tree.
   * @param paramDecl
   *    The declaration being traversed.
   */
  public void declareCatchParameter(SourceCatchParameter paramDecl) {
    // do nothing
  }

  /**
   * Called for each lambda expression parameter declaration in the source tree.
   * @param paramDecl
   *    The declaration being traversed.
   */
  public void declareLambdaParameter(SourceLambdaParameter paramDecl) {
    // do nothing
  }

  /**
   * Called for each method declaration in the source tree.
   * @param methodDecl
   *    The declaration being traversed.
   */
  public void declareMethod(SourceMethod methodDecl) {
    // do nothing
  }

  /**
   * Called for each method parameter in the source tree.
   * @param paramDecl
   *    The declaration being traversed.
   */
  public void declareParameter(SourceFormalParameter paramDecl) {
    // do nothing
  }

  /**
   * Called for each generic type parameter in the source tree.
   * @param typeParamDecl
   *    The declaration being traversed.
   */
  public void declareTypeParameter(SourceTypeParameter typeParamDecl) {
    // do nothing
  }

  /**
   * Called for each operation in which a field is used within
   * a comment doc tag.
   * @param element
   *    The element in which the occurrence is found.
   * @param field
   *    The field being used.
   */
  public void useFieldInDocComment(SourceDocReference element, JavaField field) {
    // do nothing
  }

  /**
   * Called for each operation in which a field is being used.
   * @param element
   *    The element in which the occurrence is found.
   * @param field
   *    The field being used.
   */
  public void useFieldInExpression(SourceExpression element, JavaField field) {
    // do nothing
  }

  /**
   * Called for each operation in which a local variable is being used.
   * @param element
   *    The element in which the occurrence is found.
   * @param local
   *    The local variable being used.
   */
  public void useLocalVariableInExpression(SourceExpression element, JavaLocalVariable local) {
    // do nothing
  }

  /**
   * Called for each operation in which a method is being used from
   * a comment doc tag.
   * @param element
   *    The element in which the occurrence is found.
   * @param method
   *    The method being used.
   */
  public void useMethodInDocComment(SourceDocReference element, JavaMethod method) {
    // do nothing
  }

  /**
   * Called for each operation in which a method is being used as
   * a method invocation.
   * @param element
   *    The element in which the occurrence is found.
   * @param method
   *    The method being used.
   */
  public void useMethodInExpression(SourceInvokeExpression element, JavaMethod method) {
    // do nothing
  }

  /**
   * Called for each operation in which a method is being used as a method
   * reference expression (::).
   */
  public void useMethodInExpression(SourceMethodReferenceExpression element, JavaMethod method) {
    // do nothing
  }

  /**
   * Called for each operation in which a parameter is being used from
   * a comment doc tag.
   * @param element
   *    The element in which the occurrence is found.
   * @param param
   *    The parameter being used.
   */
  public void useParameterInDocComment(SourceDocReference element, JavaLocalVariable param) {
    // do nothing
  }

  /**
   * Called for each operation in which a parameter is being used.
   * @param element
   *    The element in which the occurrence is found.
   * @param param
   *    The parameter being used.
   */
  public void useParameterInExpression(SourceExpression element, JavaLocalVariable param) {
    // do nothing
  }

  /**
   * Called for each operation in which a type is being used within
   * an annotation.
   * @param element
   *    The element in which the occurrence is found.
   * @param type
   *    The type being used.
   */
  public void useTypeInAnnotation(SourceAnnotation element, JavaType type) {
    // do nothing
  }

  /**
   * Called for each operation in which a type is being used from
   * a comment doc tag.
   * @param element
   *    The element in which the occurrence is found.
   * @param type
   *    The type being used.
   */
  public void useTypeInDocComment(SourceDocReference element, JavaType type) {
    // do nothing
  }

  /**
   * Called for each operation in which a type is being used as part of
   * an expression.
   * @param element
   *    The element in which the occurrence is found.
   * @param type
   *    The type being used.
   */
  public void useTypeInExpression(SourceExpression element, JavaType type) {
    // do nothing
  }

  /**
   * Called for each operation in which a type is being used as a 
   * <code>extends</code> clause type.
   * @param element
   *    The element in which the occurrence is found.
   * @param type
   *    The type being used.
   */
  public void useTypeInClassExtends(SourceTypeReference element, JavaType type) {
    // do nothing
  }

  /**
   * Called for each operation in which a type is being used in a field
   * declaration type specifier.
   * @param element
   *    The element in which the occurrence is found.
   * @param type
   *    The type being used.
   */
  public void useTypeInFieldDecl(SourceTypeReference element, JavaType type) {
    // do nothing
  }

  /**
   * Called for each operation in which a type is being used in an
   * <code>instanceof</code> expression.
   * @param element
   *    The element in which the occurrence is found.
   * @param type
   *    The type being used.
   */
  public void useTypeInInstanceof(SourceTypeReference element, JavaType type) {
    // do nothing
  }

  /**
   * Called for each operation in which a type is being used as a
   * reference type in a local variable type specifier.
   * @param element
   *    The element in which the occurrence is found.
   * @param type
   *    The type being used.
   */
  public void useTypeInLocalVariableDecl(SourceTypeReference element, JavaType type) {
    // do nothing
  }

  /**
   * Called for each operation in which a type is being used that doesn't
   * fit into other categories.
   * @param element
   *    The element in which the occurrence is found.
   * @param type
   *    The type being used.
   */
  public void useTypeInMiscellaneous(SourceTypeReference element, JavaType type) {
    // do nothing
  }

  /**
   * Called for each operation in which a type is being used in an
   * import statement that imports the individual type.
   * @param element
   *    The element in which the occurrence is found.
   * @param type
   *    The type being used.
   */
  public void useTypeInNarrowImport(SourceImport element, JavaType type) {
    // do nothing
  }

  /**
   * Called for each operation in which a type is being used in an
   * instance creator, which is to say as part of a <code>new</code> clause.
   * @param element
   *    The element in which the occurrence is found.
   * @param type
   *    The type being used.
   */
  public void useTypeInCreator(SourceTypeReference element, JavaType type) {
    // do nothing
  }

  /**
   * Called for each operation in which a type is being used in a 
   * method or constructor formal parameter declaration.
   * @param element
   *    The element in which the occurrence is found.
   * @param type
   *    The type being used.
   */
  public void useTypeInParameter(SourceTypeReference element, JavaType type) {
    // do nothing
  }

  /**
   * Called for each operation in which a type is being used in a
   * catch block parameter declaration.
   * @param element
   *    The element in which the occurrence is found.
   * @param type
   *    The type being used.
   */
  public void useTypeInCatchParameter(SourceTypeReference element, JavaType type) {
    // do nothing
  }

  /**
   * Called for each operation in which a type is being used in a
   * lambda expression parameter declaration.
   * @param element
   *    The element in which the occurrence is found.
   * @param type
   *    The type being used.
   */
  public void useTypeInLambdaParameter(SourceTypeReference element, JavaType type) {
    // do nothing
  }

  /**
   * Called for each operation in which a type is being used as a method
   * reference qualifier.
   * @param element
   *    The element in which the occurrence is found.
   * @param type
   *    The type being used.
   */
  public void useTypeInMethodReference(SourceExpression element, JavaType type) {
    // do nothing
  }

  /**
   * Called for each operation in which a type is being used in a
   * method return type declaration.
   * @param element
   *    The element in which the occurrence is found.
   * @param type
   *    The type being used.
   */
  public void useTypeInReturnType(SourceTypeReference element, JavaType type) {
    // do nothing
  }

  /**
   * Called for each operation in which a type is being used in a
   * method or constructor <code>throws</code> declaration.
   * @param element
   *    The element in which the occurrence is found.
   * @param type
   *    The type being used.
   */
  public void useTypeInThrows(SourceTypeReference element, JavaType type) {
    // do nothing
  }

  /**
   * Called for each operation in which a type is being used in a
   * type cast operation.
   * @param element
   *    The element in which the occurrence is found.
   * @param type
   *    The type being used.
   */
  public void useTypeInTypecast(SourceTypeReference element, JavaType type) {
    // do nothing
  }
}
