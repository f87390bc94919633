/*
 * Resolves expression nodes (simple and dotted names, method calls, lambdas, method references and
 * class instance creations) to the model elements they denote, and reports problems through
 * error(...) with numeric codes. Each resolve overload handles one expression kind, and most begin
 * with processLhsOperand. That call returns null when there is no qualifier and the kEmptyResult
 * sentinel when a qualifier exists but failed to resolve, so callers can stop without reporting
 * the same failure twice. Call and constructor paths collect explicit type arguments, argument
 * types and argument expressions, then hand them to resolveMethodCall. Lambda and method-reference
 * paths filter the functional interface methods of their target types down to one candidate,
 * refining type arguments through the inference helpers further down. Several steps swap the
 * compiler context or the suppressErrors flag and restore it in a finally block.
 */
package oracle.javatools.parser.java.v2.internal.compiler;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import oracle.javatools.parser.java.v2.common.CastedMethod;
import oracle.javatools.parser.java.v2.common.CommonUtilities;
import oracle.javatools.parser.java.v2.common.ParameterizedClass;
import oracle.javatools.parser.java.v2.common.PrimitiveType;
import oracle.javatools.parser.java.v2.common.QuickLocalVariable;
import oracle.javatools.parser.java.v2.common.QuickMethod;
import oracle.javatools.parser.java.v2.internal.InternalUtilities;
import oracle.javatools.parser.java.v2.internal.symbol.ClassSym;
import oracle.javatools.parser.java.v2.internal.symbol.Sym;
import oracle.javatools.parser.java.v2.internal.symbol.TypeArgumentSym;
import oracle.javatools.parser.java.v2.internal.symbol.TypeSym;
import oracle.javatools.parser.java.v2.internal.symbol.expr.ClassCreatorExpr;
import oracle.javatools.parser.java.v2.internal.symbol.expr.DotExpr;
import oracle.javatools.parser.java.v2.internal.symbol.expr.Expr;
import oracle.javatools.parser.java.v2.internal.symbol.expr.InvokeExpr;
import oracle.javatools.parser.java.v2.internal.symbol.expr.LambdaExpr;
import oracle.javatools.parser.java.v2.internal.symbol.expr.ListExpr;
import oracle.javatools.parser.java.v2.internal.symbol.expr.MethodCallExpr;
import oracle.javatools.parser.java.v2.internal.symbol.expr.MethodReferenceExpr;
import oracle.javatools.parser.java.v2.internal.symbol.expr.SimpleNameExpr;
import oracle.javatools.parser.java.v2.model.JavaAnnotation;
import oracle.javatools.parser.java.v2.model.JavaClass;
import oracle.javatools.parser.java.v2.model.JavaElement;
import oracle.javatools.parser.java.v2.model.JavaHasType;
import oracle.javatools.parser.java.v2.model.JavaMethod;
import oracle.javatools.parser.java.v2.model.JavaPackage;
import oracle.javatools.parser.java.v2.model.JavaType;
import oracle.javatools.parser.java.v2.model.JavaTypeVariable;
import oracle.javatools.parser.java.v2.model.JavaWildcardType;
import oracle.javatools.parser.java.v2.model.SourceElement;
import oracle.javatools.parser.java.v2.model.SourceTypeArgument;
import oracle.javatools.parser.java.v2.model.expression.SourceExpression;
import oracle.javatools.parser.java.v2.model.expression.SourceListExpression;
import oracle.javatools.parser.java.v2.util.Conversions;

/**
 * Third layer of the compiler.
 */
abstract class CompilerLayer3b extends CompilerLayer3a {
  
  /**
   * Receives any Expr subtype that has no more specific overload here. It calls panic and returns
   * null only if panic returns.
   */
  public final JavaHasType resolve(Expr e)
  {
    panic(e);
    return null;
  }
  
  public final JavaHasType resolve(SimpleNameExpr e)
  {
    // An expression that is not assigned to may still name a type or a package, so it is resolved
    // in ambiguous mode. Lvalues are resolved strictly as variables.
    boolean ambiguous = !e.flag_lvalue();
    // No qualifier is passed, because a simple name is looked up in the enclosing scopes.
    return resolveName(e, null, ambiguous);
  }
  
  public final JavaHasType resolve(DotExpr e)
  {
    boolean ambiguous = !e.flag_lvalue();
    // The qualifier is resolved first. A null result means the expression has no qualifier, which
    // resolveName treats as an unqualified lookup.
    JavaHasType lhs = processLhsOperand(e);
    // The qualifier exists but did not resolve. The only remaining chance is that the qualifier is
    // a package prefix of a qualified type name.
    if(lhs == kEmptyResult) {
      Expr lhsSym = e.getLhsOperandSym();
      if (lhsSym != null && lhsSym.flag_maybePackage()) {
        // The whole dotted text is used for the lookup. For example, for java.util.List the
        // qualifier java.util resolves to nothing, and the name is tried as a type.
        String searchString = e.getQualifiedName();
        if(ambiguous) {
          JavaType found = resolveType(e, searchString);
          if(found != null) {
            return found;
          }
          /**
           * Suppress errors if the name may still be a package
           */
          if(e.flag_maybePackage())
            return null;
        }
        
        // No error is reported while compilations are skipped. If the recursive check has already
        // reported the leftmost unknown component, no second error is given here.
        if(!skipCompilations() && !giveErrorAboutLeftMostErrorName(e)){
          Sym errorSym;
          // When e's own symbol kind is 77 the error is attached to e. Otherwise it goes on the
          // name symbol, so only the last component is flagged.
          if (e.symKind == 77) {
            errorSym = e;
          }
          else {
            errorSym = e.getNameSym();
          }
          error(errorSym, (short) 62, e.getName());
        }
        return null;
      }
      else {
        // The qualifier failed and cannot be a package, so its own resolution is relied on for any
        // error and null is returned quietly.
        return null;
      }
    }
    // A resolved qualifier (a value, a type or a package) continues through the normal member
    // lookup.
    return resolveName(e, lhs, ambiguous);
  }
  
  /**
   * Walks a qualified name from the inside out and reports an error on the leftmost component that
   * is neither a known package nor a type. It returns true once it has reported, so outer levels
   * stop. For a.b.c where a is unknown, the recursion reaches a.b, finds that "a" resolves to
   * nothing, and reports on a. The outer level for a.b.c then returns true at once.
   */
  private boolean giveErrorAboutLeftMostErrorName(DotExpr dotExpr)
  {
    if(dotExpr != null && dotExpr.isQualifiedName()) {
      Expr lhsSym = dotExpr.getLhsOperandSym();
      
      String lhsName = null;
      Sym nameSym = null;
      String shortName = null;
      // A qualifier of kind 69 is itself a dot expression. It is checked recursively first, so the
      // innermost error wins.
      if(lhsSym.symKind == 69) {
        if(giveErrorAboutLeftMostErrorName((DotExpr)lhsSym)) {
          return true;
        }
        // Only a qualified-name qualifier provides a dotted name to test. Any other shape leaves
        // lhsName null and nothing is reported at this level.
        if(((DotExpr)lhsSym).isQualifiedName()) {
          lhsName = ((DotExpr)lhsSym).getQualifiedName();
          nameSym = lhsSym.getNameSym();
          shortName = lhsSym.getNameSym().getName();
        }
      }
      else if (lhsSym.symKind == 77) {
        lhsName = lhsSym.getName();
        nameSym = lhsSym;
        shortName = lhsName;
      }
      
      // A component counts as an error only if both the package lookup and the type lookup fail.
      // This mirrors the ambiguous package-or-type reading of dotted names.
      if(lhsName != null && getKnownPackage(lhsName) == null && resolveType(dotExpr, lhsName) == null)
      {
        // When the component's own qualifier resolved to a type, the error (code 59) names the
        // missing member together with that type. This is more precise than the plain unknown-name
        // error.
        if(lhsSym.symKind == 69) 
        {
          JavaType lhsType = lhsSym.getLhsOperandSym().getResolvedType();
          if(lhsType != null) {
            error(nameSym, (short) 59, shortName, lhsType, lhsType.getQualifiedName());
            return true;
          }
        }
        // Otherwise the component is reported as an unknown name with code 62, the same code
        // resolve(DotExpr) uses.
        error(nameSym, (short) 62, shortName);
        return true;
      }
    }
    return false;
  }
  
  /**
   * Finds a package from its qualified name. Only a package that exists is returned.
   * To allow for ambiguous lookups on packages and types, this method is named
   * "getKnownPackage" instead of "getPackage".
   * 
   * @param name The fully-qualified, dotted name of the package.
   * @return The package; null if not found.
   */
  protected JavaPackage getKnownPackage(String name)
  {
    // The provider can hand back a package object for a name that has no contents, so exists() is
    // what separates a real package from a name that merely has package form.
    JavaPackage javaPackage = provider.getPackage(name);
    if(javaPackage != null && javaPackage.exists()) {
      return javaPackage;
    }
    else {
      return null;
    }
  }
  
  public final JavaMethod resolve(MethodCallExpr e)
  {
    JavaMethod method;

    // A null result means there is no explicit qualifier, and the method is looked up in the
    // enclosing scope.
    JavaHasType lhs = processLhsOperand(e);

    // The qualifier failed to resolve, and that failure is assumed to be reported already, so no
    // further error is given.
    if(lhs == kEmptyResult) {
      return null;
    }

    String name = e.getName();
    // An empty name yields error 56 and no method.
    if(name.length() == 0) {
      error(e, (short) 56);
      return null;
    }

    if("this".equals(name) || "super".equals(name)) {
      // explicit constructor invocation
      method = resolveExplicitConstructor(e, lhs, e.getNameSym(), name);
      if(method == null) {
        return null;
      }
    }
    else {
      // A null typeArguments means no explicit type arguments were written. The code below tests
      // that null to decide whether to parameterize the chosen method.
      JavaType[] typeArguments = processTypeArguments(e);
      // No hidden first argument is added for ordinary calls, so the argument arrays hold exactly
      // the written arguments.
      JavaType[] argumentTypes = getArgumentTypes(e, null);
      JavaHasType[] arguments = getArguments(e, null, null);

      method = resolveMethodCall(e, lhs, typeArguments, arguments, argumentTypes, false);
      if(method == null) {
        return null;
      }
      /**
       * An abstract method cannot be invoked through a keyword qualifier
       * of an interface type.
       */
      if(jdkVersion.isGreaterThanOrEqualTo8() && method.isAbstract()) {
        JavaType lhsType = (lhs != null ? lhs.getResolvedType() : null);
        SourceExpression lhsExpression = e.getLhsOperand();
        if(lhsType != null &&
            lhsType.isInterface() && 
            lhsExpression.getSymbolKind() == 80 && 
            lhsExpression.getExpressionCode() == 49) 
        {
          error(e.getNameSym(), (short) 99,
              name, argumentTypes,
              lhsType);
          return null;
        }
      }
      // Explicit type arguments are bound after overload resolution, against the chosen method's
      // type parameters. A parameterized method is created only when binding yields a non-empty
      // array, and checkTypeArguments then validates the result.
      if(typeArguments != null) {
          JavaType[] resolvedTypeArguments = resolveTypeArguments(e.getNameSym(), method, e.isGeneric() ? e.getTypeArguments() :Collections.<SourceTypeArgument>emptyList());
          if (resolvedTypeArguments != null && resolvedTypeArguments.length > 0) {
            method = CommonUtilities.createParameterizedMethod(provider, method, resolvedTypeArguments);
            checkTypeArguments(method);
          }
        }

      // Calling clone on an array receiver gives the call the array type as its result. For
      // example, ints.clone() on an int[] yields int[] rather than the declared return type of
      // clone.
      if("clone".equals(method.getName())) {
        JavaType lhsType = (lhs != null ? lhs.getResolvedType() : null);
        if(lhsType != null && lhsType.isArray()) {
          method = CastedMethod.newInstance(method, lhsType);
        }
      }
      else if("getClass".equals(method.getName()) && method.getParameters().size() == 0) {
        JavaType lhsType = null;
        if(lhs != null) {
          lhsType = (lhs != null ? lhs.getResolvedType() : null);
        }
        else {
          ClassSym classSym = e.getOwningClassSym();
          if(classSym != null) {
            lhsType = classSym.getResolvedType();
          }
        }
        if(lhsType != null) {
          // When java/lang/Class cannot be found, the declared return type is kept unchanged.
          JavaClass classClass = provider.getClassByVMName("java/lang/Class"); 
          if(classClass != null) {
            JavaType wildcard = CommonUtilities.createWildcardType((byte) 1, lhsType, provider);
            JavaType returnType = CommonUtilities.createParameterizedType(provider, classClass, new JavaType[] {
                wildcard
            });
            method = CastedMethod.newInstance(method, returnType);
          }
        }
      }
    }

    // Exceptions are compiled against the final method, which may be a casted or parameterized
    // wrapper. Every successful path passes through here.
    compileExceptions(e, method);
    return method;
  }

  /**
   * Resolves the functional interface method targeted by a lambda expression.
   * 
   * @param e The lambda expression.
   * @param returnTypeOfContainingLambda The return type of the lambda body, or null if not known.
   * @param isValueCompatible Whether the lambda body yields a value; used when no return type is known.
   * @return The target method; null if it could not be resolved, in which case an error has been generated.
   */
  public final JavaHasType resolve(LambdaExpr e, JavaType returnTypeOfContainingLambda, boolean isValueCompatible)
  {
    // Errors are anchored on the formal parameter list, unless it is absent or only a skeleton, in
    // which case they go on the whole lambda.
    Sym errorSym = e.getFormalsSym();
    if (errorSym == null || errorSym.isSkeleton()) {
      errorSym = e;
    }
    // The target types come from the lambda's context. When there are none, error 100 is reported
    // and null is returned.
    Collection<JavaType> inferenceTargetType = CommonUtilities.getTargetType(e, null);
    if (inferenceTargetType.isEmpty()) {
      error(errorSym, (short) 100);
      return null;
    }
    CompilerContext context = getCompilerContext();
    Map<JavaMethod, JavaType> targetMethodMap = new HashMap<>();
    ArrayList<JavaMethod> targetMethods = new ArrayList<>();
    Iterator<JavaType> iter = inferenceTargetType.iterator();
    while (iter.hasNext()) {
      JavaType targetType = iter.next();

      // Each target type is first refined using arguments of an enclosing call, so that a later
      // match of parameter types sees concrete types where possible.
      targetType = resolveTypeParametersOfLambdaTarget(e, context, targetType);

      // Target types that yield no functional interface method contribute no candidate. If none
      // yield one, the same error 100 is reported below.
      JavaMethod targetMethod = CommonUtilities.getFunctionalInterfaceMethod(targetType);
      if (targetMethod != null) {
        targetMethods.add(targetMethod);
        targetMethodMap.put(targetMethod, targetType);
      }
    }
    if (targetMethods.isEmpty()) {
      error(errorSym, (short) 100);
      return null;
    }

    // Explicitly typed lambdas are filtered by varargs flag, arity and exact parameter types. For
    // example, (String s) -> ... rejects a target method taking Integer but keeps
    // Function.apply(T), because T contains a type parameter.
    if (!e.hasInferredFormalParameters()) {
      /**
       * Weed out abstract methods who's parameter types don't match the formal parameters
       * of the lambda expression.
       */
      JavaType[] lambdaParameterTypes = e.getFormalParameterTypes();
      Iterator<JavaMethod> methodIter = targetMethods.iterator();
      while (methodIter.hasNext()) {
        JavaMethod targetMethod = methodIter.next();
        JavaType[] targetMethodParameterTypes = targetMethod.getParameterTypes();
        /**
         * Weed out methods that does not match varargs of the lambda expression
         */
        if (targetMethod.isVarargs() != e.isVarargs()) {
          methodIter.remove();
          continue;
        }
        /**
         * Weed out methods has number of paramaters not equal to the number of parameters of the lambda expression
         */
        if( targetMethodParameterTypes.length != lambdaParameterTypes.length) {
          methodIter.remove();
          continue;
        }
        for ( int i = 0 ; i < lambdaParameterTypes.length ; i ++ ) {
          boolean targetTypeHasTypeParameter = InternalUtilities.hasTypeParameter(targetMethodParameterTypes[i], null);
          /**
           * Until we are able to infer all the type parameters, entertain the possibility that any type mismatch
           * might be caused by type parameters
           */
          if (targetMethodParameterTypes[i] == null || (targetTypeHasTypeParameter == false && !targetMethodParameterTypes[i].equals(lambdaParameterTypes[i]))) {
            methodIter.remove();
            break;
          }
        }
      }
    } else {
      // Implicitly typed lambdas have no parameter types to compare, so only the parameter count
      // is used to pick potentially applicable methods.
      ArrayList<JavaMethod> output = new ArrayList<>();
      ArrayList<JavaMethod> rejected = new ArrayList<>();
      context.findPotentiallyApplicableMethods(targetMethods.iterator(), null, e.getFormalParameters().size(), output, null, false, rejected, false);
      targetMethods = output;
    }

    if (targetMethods.size() > 0) {
      boolean lambdaReturnTypeIsVoid;
      // A known body return type decides the void question directly. Otherwise isValueCompatible
      // decides it.
      if (returnTypeOfContainingLambda != null) {
        lambdaReturnTypeIsVoid = PrimitiveType.getVoidType().equals(returnTypeOfContainingLambda);
      } else {
        // no return type known: decide from value compatibility
        lambdaReturnTypeIsVoid = !isValueCompatible;
      }
      // A void lambda keeps only target methods that declare a void return type. Methods with a
      // null return type are dropped as well.
      if (lambdaReturnTypeIsVoid) {
        Iterator<JavaMethod> methodIter = targetMethods.iterator();
        while (methodIter.hasNext()) {
          JavaMethod targetMethod = methodIter.next();
          JavaType targetReturnType = targetMethod.getReturnType();
          if (targetReturnType != null && PrimitiveType.getVoidType().equals(targetReturnType)) {
            continue;
          }
          methodIter.remove();
        }
      } else {
        // Value-compatible lambdas are first matched without boxing. Only when nothing survives is
        // the match retried with boxing, so strict matches are preferred. The retry works on the
        // unfiltered list, because the helper returns a copy.
        ArrayList<JavaMethod> targetMethodsCopy = weedOutIncompatibleMethods(e, targetMethods, returnTypeOfContainingLambda, lambdaReturnTypeIsVoid, false);
        if (targetMethodsCopy.size() == 0) {
          targetMethodsCopy = weedOutIncompatibleMethods(e, targetMethods, returnTypeOfContainingLambda, lambdaReturnTypeIsVoid, true);
        }
        targetMethods = targetMethodsCopy;
      }
    }
    if (targetMethods.size() > 0) {
      // findMostSpecificMethod is given the lambda's formal parameter types. The size is checked
      // again afterwards, so any candidates it removes from the list count.
      if (targetMethods.size() > 1) {
        context.findMostSpecificMethod(targetMethods, e.getFormalParameterTypes(), false);
      }
      if (targetMethods.size() > 1) {
        // Several candidates remain, so the target is ambiguous and error 41 is reported.
        error(errorSym, (short) 41);
        return null;
      } else {
        return targetMethods.get(0);
      }
    }
    // Candidates existed but none survived the filters, so error 101 (not 100) is reported on the
    // lambda.
    error(e, (short) 101);
    return null;
  }

  /**
   * This method resolves any type arguments in the target typearguments of 
   * a target type of a lambda expression if any type argument of the
   * target type can be inferred from the arguments to the enclosing 
   * method invocation if there is one.
   * 
   * @param e The lambda expression.
   * @param context The current compiler context.
   * @param originalType A target type
   * @return A new type that is resolved if any type parameter of a type argument of
   *   the target type can be resolved from the arguments of an enclosing method 
   *   invocation.
   */
  private JavaType resolveTypeParametersOfLambdaTarget(LambdaExpr e, CompilerContext context, JavaType originalType)
  {
    Sym parentSym = e.getParentSym();
    Sym grandParentSym = null;
    if (parentSym != null) {
      grandParentSym = parentSym.getParentSym();
    }
    // Refinement applies only when the lambda's grandparent symbol has kind 73, which is treated
    // as the enclosing method call. This is the case of a lambda placed as an argument of that
    // call.
    if(grandParentSym != null && grandParentSym.getSymbolKind() == 73) {
      MethodCallExpr callExpr = (MethodCallExpr)grandParentSym;
      Collection<JavaType> currentTypeArguments = originalType.getActualTypeArguments();
      // Every slot starts as the original type argument, so a type argument that cannot be
      // inferred is carried over unchanged.
      JavaType[] newTypeArguments = new JavaType[currentTypeArguments.size()];
      int currentTypeArgCount = -1;

      boolean changed = false;
      for (JavaType currentTypeArgument : currentTypeArguments) {
        currentTypeArgCount++;
        newTypeArguments[currentTypeArgCount] = currentTypeArgument;
        if(currentTypeArgument == null) {
          continue;
        }

        // Only the first type variable found inside the type argument is considered. Arguments
        // without any type variable are kept as they are.
        JavaType unresolvedTypeParam = getUnresolvedTypeParam(currentTypeArgument);
        if(unresolvedTypeParam != null) {

          JavaElement owner = unresolvedTypeParam.getOwner();
          // The type variable must be owned by an element of kind 8, which is treated as a method.
          // That method is tied to the enclosing call by matching names only.
          if (owner != null && owner.getElementKind() == 8) {
            JavaMethod method = (JavaMethod) owner;
            String methodName = method.getName();
            if (methodName != null && methodName.equals(callExpr.getName())) {
              //Initialize the type parameter array of the enclosing method invocation
              Collection<JavaTypeVariable> typeParamCollection = method.getTypeParameters();
              JavaType[] typeParameters = new JavaType[typeParamCollection.size()];
              JavaType[] constraints = new JavaType[typeParameters.length];
              int count = 0;
              for (JavaTypeVariable javaTypeVariable : typeParamCollection) {
                typeParameters[count] = javaTypeVariable.getResolvedType();
                constraints[count++] = null;
              }

              Collection<oracle.javatools.parser.java.v2.model.JavaVariable> paramCollection = method.getParameters();
              Iterator<oracle.javatools.parser.java.v2.model.JavaVariable> paramIter = paramCollection.iterator();
              oracle.javatools.parser.java.v2.model.JavaVariable parameter = null;
              /**
               * Build up inference constraints now from arguments of the enclosing
               * method
               */
              for (int i = 0; i < callExpr.getArgumentCount() && paramIter.hasNext(); i++) {
                parameter = paramIter.next();
                SourceExpression argument = callExpr.getArgumentAt(i);
                if(argument instanceof LambdaExpr || 
                    argument instanceof MethodReferenceExpr) 
                      {
                  /**
                   * Lambda and method reference arguments do not contribute
                   * inference constraints here.
                   */
                  continue;
                }
                
                JavaType parameterJavaType = parameter.getResolvedType();
                JavaType argumentJavaType = argument.getResolvedType();
                if(parameterJavaType == null || argumentJavaType == null) {
                  continue;
                }
                context.inferFromOneArgument(parameterJavaType, argumentJavaType, typeParameters,
                    constraints);
              }
              // A constraint replaces the slot only if it matches the type variable found in that
              // slot and contains no type parameters itself. This avoids substituting one
              // unresolved type for another.
              for ( int i = 0 ; i < typeParameters.length ; i ++ ) {
                if (typeParameters[i].equals(unresolvedTypeParam) &&
                    constraints[i] != null && 
                    !hasTypeParameter(constraints[i],null)) {
                  newTypeArguments[currentTypeArgCount] = constraints[i];
                  changed = true;
                }
              }
            }
          }
        }
      }
      if (changed) {
        // The refined type is rebuilt from the unparameterized form. When that form is null, the
        // original type is returned even though some arguments were inferred.
        JavaType newType = originalType.getNonParameterizedType();
        if(newType != null) {
          newType = createParameterizedType(provider, newType, newTypeArguments);
          return newType;
        }
      }
    }
    return originalType;
  }
  
  /**
   * Weeds out methods which are not either void compatible or value compatible with
   * the incoming method collection depending on {@code lambdaReturnTypeIsVoid}.
   * 
   * @param lambdaExpr The lambda expression being invoked.
   * @param output The incoming output collection of methods to be weeded.
   * @param lambdaReturnType The contextual return type of the lambda.
   * @param lambdaReturnTypeIsVoid true if lambdaReturnType is void type, false otherwise
   * @param allowBoxing true if boxing should be introduced, false otherwise
   * @return ArrayList<JavaMethod>
   */
  private ArrayList<JavaMethod> weedOutIncompatibleMethods(LambdaExpr lambdaExpr, ArrayList<JavaMethod> output, JavaType lambdaReturnType, boolean lambdaReturnTypeIsVoid, boolean allowBoxing)
  {
    SourceElement lambdaBody = lambdaExpr.getBody();
    // A body of symbol kind 2 is treated as a block. Any other non-null body counts as an
    // expression.
    boolean lambdaIsExpression = lambdaBody != null && lambdaBody.getSymbolKind() != 2;

    // Removals happen on a copy, so the caller's list stays intact for the retry with boxing.
    ArrayList<JavaMethod> outputCopy = new ArrayList<JavaMethod>(output);
    Iterator<JavaMethod> iter = outputCopy.iterator();
    while (iter.hasNext()) {
      JavaMethod targetMethod = iter.next();
      JavaType targetReturnType = targetMethod.getReturnType();

      // Void-returning targets are kept when the lambda is void or has an expression body. They
      // are removed only for a value-returning block body.
      if(PrimitiveType.getVoidType().equals(targetReturnType)) {
        if(!lambdaReturnTypeIsVoid && !lambdaIsExpression) {
          iter.remove();
        }
        continue;
      } 
      // With no known lambda return type, non-void targets are kept without any conversion check.
      if (lambdaReturnType != null) {
        // The body's return type must convert to the target's return type by method invocation
        // conversion. Boxing is allowed only when the caller asks for it.
        boolean applied = Conversions.applyMethodConversion(lambdaReturnType, targetReturnType, allowBoxing, provider, jdkVersion);
        if (!applied) {
          iter.remove();
          continue;
        }
      }
    }
    return outputCopy;
  }

  public final JavaType resolveMethodReference(MethodReferenceExpr e)
  {
    JavaHasType lhs = processLhsOperand(e);
    // The qualifier's resolved type drives the constructor checks and the array constructor case
    // below.
    JavaType lhsResolvedType = (lhs != null ? lhs.getResolvedType() : null);
    String name = e.getName();
    if(name.isEmpty()) {
      error(e, (short) 56);
      return null;
    }
    // A reference to new is looked up under the name "<init>". An abstract type fails at once with
    // error 39. An enum type reports error 102 but resolution continues.
    if("new".equals(name)) {
      name = "<init>";
      if(lhsResolvedType != null) {
        if(lhsResolvedType.isAbstract()) {
          error(e, (short) 39);
          return null;
        }
        if(lhsResolvedType.isEnum()) {
          error(e, (short) 102);
        }
      }
    }
    JavaType[] typeArguments = processTypeArguments(e);
    Collection<JavaType> targetTypes = CommonUtilities.getTargetType(e, null);
    
    // Without a target type the reference cannot be typed, so error 100 is reported and null is
    // returned.
    if(targetTypes.isEmpty()) {
      error(e, (short) 100);
      return null;
    }
    
    // Array constructor references such as String[]::new have no real constructor. The first
    // target whose functional method's return type accepts the array type (with boxing allowed) is
    // taken.
    if("<init>".equals(name) && lhsResolvedType != null && lhsResolvedType.isArray()) {
      // Constructor reference of an array type.
      for (JavaType targetType : targetTypes) {
        JavaMethod targetMethod = CommonUtilities.getFunctionalInterfaceMethod(targetType);
        if(targetMethod != null) {
          JavaType targetMethodType = targetMethod.getReturnType();
          boolean applied = Conversions.applyMethodConversion(lhsResolvedType, targetMethodType, true, provider, jdkVersion);
          if (applied) {
            // For a parameterized target, a one-parameter method named newInstance (parameter
            // named count) returning the array type is built. Inference can then bind the target's
            // type variables; for example, IntFunction<R> with String[]::new gives
            // IntFunction<String[]>.
            if (targetType instanceof ParameterizedClass) {
              /*Create method newInstance with one parameter named count */
              QuickLocalVariable parameter = QuickLocalVariable.createLocalVariable(PrimitiveType.getPrimitiveType(4), "count");
              List<oracle.javatools.parser.java.v2.model.JavaVariable> parameters = new ArrayList<>();
              parameters.add(parameter);
              QuickMethod method = QuickMethod.createMethod(null, '\t', lhsResolvedType, "newInstance", parameters, null);
              //	do method reference type inference for T::new
              targetType = resolveTypeParametersWithMethodReference((ParameterizedClass)targetType, targetMethod, targetMethod.getParameterTypes(), method);
            }
            return (JavaType) targetType;
          }
        }
      }
      // No target method accepted the array type, so error 101 is reported.
      error(e, (short) 101);
      return null; 
    }

    /**
     * First resolve e as a method name
     */
    List<JavaMethod> possibleResolvedMethods = resolveMethod(e, name, lhs, typeArguments);
    // Single-element arrays act as out parameters, through which the helper returns the boxing
    // flag and the chosen method.
    boolean[] resolutionRequiredBoxing = new boolean[] { false } ;
    JavaMethod[] resolvedMethod = new JavaMethod[] { null };
    JavaType result = resolveMethodReferenceHelper(e, lhs, possibleResolvedMethods, targetTypes, e, resolutionRequiredBoxing, resolvedMethod, typeArguments, name);
    // The boxing flag is recorded even on failure. The resolved method is stored only when a
    // target type was found.
    e.setResolutionRequiredBoxing(resolutionRequiredBoxing[0]);
    if(result != null && resolvedMethod[0] != null) {
      e.setResolvedMethod(resolvedMethod[0]);
    }
    return result;
  }
  
  /**
   * Resolves the functional interface type targeted by a method reference.
   *
   * @param scope from where names are resolved
   * @param lhs left-hand side object x if x.y, x.y(), x.y.z (?)
   * @param possibleMethodRefMethods collection of possible methods to test
   * @param targetTypes collection of lambda target types
   * @param errorSym symbol to use in error report (null to disable error reporting)
   * @param resolutionRequiredBoxing resolution required boxing
   * @param resolvedMethod resolved method
   * @param methodReferenceTypeArgs explicit type arguments of the method reference
   * @param methodReferenceName methodname in the methodreferenceexpr
   * @return The resolved type of the functional interface for {@code possibleMethodRefMethods}.
   *   A null return may or may not indicate an error has been generated.
   */
  JavaType resolveMethodReferenceHelper(
    SourceElement scope,
    JavaHasType lhs,
    List<JavaMethod> possibleMethodRefMethods,
    Collection<JavaType> targetTypes,
    Sym errorSym,
    boolean[] resolutionRequiredBoxing,
    JavaMethod[] resolvedMethod,
    JavaType[] methodReferenceTypeArgs,
    String methodReferenceName)
  {
    // When the qualifier is a type, as in Type::m, an instance method may take the receiver from
    // the first target parameter. That is why the lists without the first parameter exist.
    boolean lhsIsType = (lhs instanceof JavaType);
    JavaType lhsResolvedType = (lhs != null ? lhs.getResolvedType() : null);
    ArrayList<JavaMethod> targetMethods = new ArrayList<>();
    Map<JavaMethod,JavaType> targetMethodMap = new HashMap<>();
    JavaType targetType;
    for (Iterator<JavaType> iter = targetTypes.iterator() ; iter.hasNext() ; ) {
      targetType = iter.next();
      JavaMethod targetMethod = CommonUtilities.getFunctionalInterfaceMethod(targetType);
      if(targetMethod != null) {
        targetMethods.add(targetMethod);
        targetMethodMap.put(targetMethod, targetType);
      }
    }
    // errorSym is null when the caller wants no errors, so each report below is guarded by that
    // test.
    if (targetMethods.isEmpty()) {
      if(errorSym != null) {
        error(errorSym, (short) 100);
      }
      return null;
    }

    
    CompilerContext context = getCompilerContext();
    JavaType[] resolvedTargetMethodParameterTypes = null;
    PrimitiveType voidType = PrimitiveType.getVoidType();
    /**
     * For each target method the possible methods are split into three lists:
     * methods applicable to all parameters of the target method, methods
     * applicable to the target parameters other than the first (the first being
     * the receiver when the left-hand side is a type), and constructors that
     * take the enclosing instance as an extra first argument. At most one of
     * the lists may yield a method.
     */
    ArrayList<Object[]> resolvedObjectsList = new ArrayList<>(targetMethods.size());

    // Pass 0 matches strictly (no boxing in return conversions, strict flag for
    // processMethodsImpl). Pass 1 allows boxing. The loop stops after the first pass that resolves
    // any target method.
    for ( int count = 0 ; count < 2 ; count++ ) {
      Iterator<JavaMethod> targetMethodIter = targetMethods.iterator();
      while(targetMethodIter.hasNext()) {
        JavaMethod targetMethod = (JavaMethod) targetMethodIter.next();
        // Two sets of argument arrays are built. For BiFunction<String,String,Boolean>.apply,
        // argumentTypes is [String, String] and argumentTypesNoFirst is [String].
        JavaType[] argumentTypes = targetMethod.getParameterTypes();
        JavaType[] argumentTypesNoFirst = new JavaType[argumentTypes.length > 0 ? argumentTypes.length - 1 : 0];
        for ( int i = 1 ; i < argumentTypes.length ; i ++ ) {
          argumentTypesNoFirst[i-1] = argumentTypes[i];
        }
        Collection<oracle.javatools.parser.java.v2.model.JavaVariable> targetParameters = targetMethod.getParameters();
        Iterator<oracle.javatools.parser.java.v2.model.JavaVariable> targetParameterIter = targetParameters.iterator();
        JavaHasType[] arguments = new JavaHasType[targetParameters.size()];
        JavaHasType[] argumentsNoFirst = new JavaHasType[arguments.length > 0 ? arguments.length - 1 : 0];
        for ( int i = 0 ; i < targetParameters.size() ; i ++ ) {
          arguments[i] = (JavaHasType)targetParameterIter.next();
          if ( i > 0 )
            argumentsNoFirst[i-1] = arguments[i];
        }
        JavaType firstTargetParameterType = 
          targetParameters.size() == 0 
            ? null : ((oracle.javatools.parser.java.v2.model.JavaVariable)targetParameters.iterator().next()).getResolvedType();
        JavaType targetReturnType = targetMethod.getReturnType();
        List<JavaMethod> resolvedPossibleMethodRefMethods = null;
        // For Type::m with a typed first target parameter, the candidates are resolved again
        // against that parameter's type, which acts as the receiver. Errors are suppressed during
        // this lookup, and wildcards are unwrapped to their first bound, upper bounds before
        // lower.
        if(firstTargetParameterType != null && lhsIsType) {
          boolean suppressErrors = context.suppressErrors;
          context.suppressErrors = true;
          try
          {
            JavaType targetMethodFirstTypeParameterResolvedType = firstTargetParameterType;
            while(targetMethodFirstTypeParameterResolvedType != null && targetMethodFirstTypeParameterResolvedType.getElementKind() == 11) {
              JavaWildcardType wildcardType = (JavaWildcardType) targetMethodFirstTypeParameterResolvedType;
              Collection<JavaType> bounds = wildcardType.getUpperBounds();
              if(bounds.isEmpty()) {
                bounds = wildcardType.getLowerBounds();
              }
              targetMethodFirstTypeParameterResolvedType = bounds.isEmpty() ? null :  bounds.iterator().next();
            }

            if(targetMethodFirstTypeParameterResolvedType != null) {
              resolvedPossibleMethodRefMethods = resolveMethod(
                  (Sym)scope,
                  methodReferenceName, 
                  targetMethodFirstTypeParameterResolvedType, 
                  methodReferenceTypeArgs);
              // The loop below pairs resolved and original candidates by position, so the resolved
              // list is used only when it has the same size as the original list.
              if(resolvedPossibleMethodRefMethods.size() != possibleMethodRefMethods.size()) {
                resolvedPossibleMethodRefMethods = possibleMethodRefMethods;
              }
            }
          }
          finally
          {
            context.suppressErrors = suppressErrors;
          }
        }
        if(resolvedPossibleMethodRefMethods == null) {
          resolvedPossibleMethodRefMethods = possibleMethodRefMethods;
        }
        Iterator<JavaMethod> resolvedPossibleMethodRefMethodsIter = resolvedPossibleMethodRefMethods.iterator();
        ArrayList<JavaMethod> possibleMethodsNoFirstParam = new ArrayList<JavaMethod>();
        ArrayList<JavaMethod> possibleMethodsExtraFirstParam = new ArrayList<JavaMethod>();
        ArrayList<JavaMethod> possibleMethodsAllParams = new ArrayList<JavaMethod>();
        for (JavaMethod possibleMethod : possibleMethodRefMethods) {
          JavaMethod resolvedPossibleMethod = resolvedPossibleMethodRefMethodsIter.next();
          // Only instance methods take the receiver-specific version. Static methods and
          // constructors keep their original form.
          if(lhsIsType && !possibleMethod.isStatic() && !possibleMethod.isConstructor()) {
            possibleMethod = resolvedPossibleMethod;
          }
          boolean addExtraArgument = false;
          // A constructor's effective result is its owning class, so it is compared with the
          // target return type like a method's return type.
          JavaType possibleMethodReturnType = (possibleMethod.isConstructor()) ? possibleMethod.getOwningClass() : possibleMethod.getReturnType();
          if(possibleMethodReturnType != null && targetReturnType != null) {
            // A void candidate fits only a void target. A non-void candidate for a void target is
            // accepted, because the value is discarded. Otherwise method conversion is tried, with
            // boxing only in pass 1.
            if (voidType.equals(possibleMethodReturnType)) {
              if (!voidType.equals(targetReturnType)) {
                continue;
              }
            } else if (!voidType.equals(targetReturnType)) {
              boolean applied = Conversions.applyMethodConversion(possibleMethodReturnType, targetReturnType, count > 0, provider, jdkVersion);
              if (!applied) {
                continue;
              }
            }
          }
          int possibleMethodParamCount = possibleMethod.getParameters().size();
          int targetParameterCount = targetParameters.size();
          if(lhsIsType && !possibleMethod.isStatic()) {
            // Constructors of a class with an owning class need special handling. For such a
            // constructor, the walk climbs the parent symbols: kinds 5 and 19 set staticContext
            // from their static flag, and the first kind 3 becomes the class context and ends the
            // walk.
            if(possibleMethod.isConstructor()) {
              if(lhsResolvedType != null && !lhsResolvedType.isStatic() && !(lhsResolvedType.getOwningClass() == null) ) {
                boolean staticContext = false;
                Sym parent = ((Sym)scope).getParentSym();
                Sym classContext = null;
                while(parent != null) {
                  switch(parent.symKind) {
                    case 5:
                    case 19:
                      staticContext = parent.isStatic();
                      break;
                    case 3:
                      classContext = parent;
                      break;
                  }
                  if(classContext != null) {
                    break;
                  }
                  parent = parent.getParentSym();
                } 
                JavaClass owningClass = lhsResolvedType.getOwningClass();
                // Inside the owning class in a non-static context, the enclosing instance is
                // passed implicitly as an extra argument. Otherwise the first target parameter
                // must be the owning class, or the candidate is skipped.
                if(!staticContext && owningClass == classContext) {
                  addExtraArgument = true;
                }
                else if(firstTargetParameterType == null || !firstTargetParameterType.equals(owningClass)) {
                  continue;
                }
                if(! staticContext && !owningClass.isStatic()) {
                  targetParameterCount = targetParameters.size() + 1;
                }
              }
            }
            else if(firstTargetParameterType == null || !Conversions.applyMethodConversion(lhsResolvedType, firstTargetParameterType, count > 0, provider, jdkVersion)) {
              continue;
            }
            else {
              targetParameterCount = targetParameters.size() - 1;
            }
          }
          boolean paramArgCountOK = false;
          // When both sides have the same varargs flag, fixed arity needs equal counts and varargs
          // needs at least as many target parameters. A varargs candidate against a fixed target
          // needs at least its count minus one. A fixed candidate against a varargs target never
          // fits.
          if(possibleMethod.isVarargs() == targetMethod.isVarargs()) {
            if (!possibleMethod.isVarargs() ) {
              if ( targetParameterCount == possibleMethodParamCount)
                paramArgCountOK = true;
            } 
            else if (targetParameterCount >= possibleMethodParamCount)  {
              paramArgCountOK = true;
            }
          }
          else if((possibleMethod.isVarargs() && 
              /**
               * Lambda parameters are considered fixed arity
               */
              targetParameterCount >= (possibleMethod.getParameters().size() - 1))) {
            paramArgCountOK = true;
          }
          if(paramArgCountOK) {
            // A reduced count puts the candidate in the list without the first parameter, an
            // implicit outer instance puts it in the extra-argument list, and all other candidates
            // go in the list using all parameters.
            if(lhsIsType && targetParameterCount < targetParameters.size()) {
              possibleMethodsNoFirstParam.add(possibleMethod);
            }
            else if(addExtraArgument) {
              possibleMethodsExtraFirstParam.add(possibleMethod);
            }
            else {
              possibleMethodsAllParams.add(possibleMethod);
            }
          }
        }
        // Candidate selection runs with errors suppressed. The finally block restores the flag,
        // including on the early return for ambiguity.
        boolean suppressErrors = context.suppressErrors;
        context.suppressErrors = true;
        
        JavaMethod choosenMethod;
        int choosenMethodConversions=0;
        
        try
        {
          JavaType[] methodAllParamTypes = argumentTypes;
          JavaMethod methodAllParam;
          if(possibleMethodsAllParams.isEmpty()) {
            methodAllParam = null;
          }
          else {
            // The strict flag passed to processMethodsImpl is true only in pass 0, matching the
            // boxing rule used for return types.
            methodAllParam = context.processMethodsImpl(possibleMethodsAllParams, null, arguments, argumentTypes, count == 0, true);
          }
          // countConversions returns 0 for a null method, so an empty list contributes no score.
          int methodAllParamConversions = countConversions(methodAllParam, methodAllParamTypes, targetReturnType);
          
          JavaType[] methodNoFirstParamTypes = argumentTypesNoFirst;
          JavaMethod methodNoFirstParam ;
          if(possibleMethodsNoFirstParam.isEmpty()) {
            methodNoFirstParam = null;
          }
          else {
            methodNoFirstParam = context.processMethodsImpl(possibleMethodsNoFirstParam, null, argumentsNoFirst, argumentTypesNoFirst, count == 0, true);
          }
          int methodNoFirstParamConversions = countConversions(methodNoFirstParam, methodNoFirstParamTypes, targetReturnType);
          
          JavaType[] methodExtraFirstParamTypes = null;
          JavaMethod methodExtraFirstParam = null;
          int methodExtraFirstParamConversions = 0;
          // The extra-argument arrays prepend the first parameter type and variable of the first
          // candidate only. All candidates in that list are then resolved against these arrays.
          if(!possibleMethodsExtraFirstParam.isEmpty()) {
            JavaMethod possibleMethodExtraFirstParam = (JavaMethod)possibleMethodsExtraFirstParam.get(0);
            JavaType[] extraJavaTypes = possibleMethodExtraFirstParam.getParameterTypes();
            Collection<oracle.javatools.parser.java.v2.model.JavaVariable> extraParameters = possibleMethodExtraFirstParam.getParameters();
            JavaType[] newArgumentTypes = new JavaType[argumentTypes.length + 1];
            newArgumentTypes[0] = extraJavaTypes[0];
            for ( int i = 0 ; i < argumentTypes.length ; i ++ ) {
              newArgumentTypes[i+1] = argumentTypes[i];
            }
            JavaHasType[] newArguments = new JavaHasType[arguments.length + 1];
            newArguments[0] = (JavaHasType) extraParameters.iterator().next();
            for ( int i = 0 ; i < arguments.length ; i ++ ) {
              newArguments[i+1] = arguments[i];
            }
            methodExtraFirstParamTypes = newArgumentTypes;
            methodExtraFirstParam = context.processMethodsImpl(possibleMethodsExtraFirstParam, null, newArguments, newArgumentTypes, count == 0, true);
            methodExtraFirstParamConversions = countConversions(methodExtraFirstParam, newArgumentTypes, targetReturnType);
          }
          int methodCount=0;
          if ( methodAllParam != null )
            methodCount++;
          if ( methodNoFirstParam != null )
            methodCount++;
          if ( methodExtraFirstParam != null )
            methodCount++;
          // More than one list produced a method, so the reference is ambiguous. Errors are
          // re-enabled before the report, and the whole resolution ends with null even if other
          // target methods remain.
          if ( methodCount > 1) {
            context.suppressErrors = false;
            if(errorSym != null) {
              error(errorSym, (short) 41);
            }
            return null;
          }
          // The lists have a fixed priority: all parameters, then without the first parameter,
          // then with an extra first argument. Since the ambiguity check ran first, at most one of
          // them is non-null here.
          if(methodAllParam != null) {
            choosenMethod = methodAllParam;
            choosenMethodConversions = methodAllParamConversions;
            resolvedTargetMethodParameterTypes = methodAllParamTypes;
          }
          else if(methodNoFirstParam != null) {
            choosenMethod = methodNoFirstParam;
            choosenMethodConversions = methodNoFirstParamConversions;
            resolvedTargetMethodParameterTypes = methodNoFirstParamTypes;
          }
          else {
            choosenMethod = methodExtraFirstParam;
            choosenMethodConversions = methodExtraFirstParamConversions;
            resolvedTargetMethodParameterTypes = methodExtraFirstParamTypes;
          }
        }
        finally
        {
          context.suppressErrors = suppressErrors;
        }

        if(choosenMethod != null) {
          // Each record holds the chosen method, its target method, the conversion score and
          // whether the match came from the boxing pass.
          Object[] resolvedObjects = new Object[4];
          resolvedObjects[0] = choosenMethod;
          resolvedObjects[1] = targetMethod;
          resolvedObjects[2] = choosenMethodConversions;
          resolvedObjects[3] = count > 0;
          resolvedObjectsList.add(resolvedObjects);
        }
      }
      if(resolvedObjectsList.size() > 0) {
        break;
      }
    }
    if(resolvedObjectsList.size() > 0) {
      if(resolvedObjectsList.size() > 1) {
        // With several resolved target methods, the lowest conversion score wins. Collections.sort
        // is stable, so on ties the earlier target type is kept. For scores 3 and 1, the record
        // scoring 1 is kept.
        Collections.sort(resolvedObjectsList, (o1, o2) -> {
          int x = (Integer) o1[2];
          int y = (Integer) o2[2];
          return (x < y) ? -1 : ((x == y) ? 0 : 1);
        });
        while(resolvedObjectsList.size() > 1) {
          resolvedObjectsList.remove(1);
        }
      }
      Object[] resolvedObjects = (Object[])resolvedObjectsList.get(0);
      resolvedMethod[0] = (JavaMethod)resolvedObjects[0];
      JavaType targetType2 = (JavaType)targetMethodMap.get(resolvedObjects[1]);
      resolutionRequiredBoxing[0] = (Boolean)resolvedObjects[3];
      // A parameterized target type is refined by matching the chosen method against the target
      // method. The last recorded parameter types are used, falling back to the target method's
      // own parameter types when none were recorded.
      if ( targetType2 instanceof ParameterizedClass) {
        /*
          do method reference type inference for A::void f(T)
        */
        targetType2 = resolveTypeParametersWithMethodReference(
            (ParameterizedClass)targetType2, 
            ((JavaMethod)resolvedObjects[1]),
            (resolvedTargetMethodParameterTypes != null ? resolvedTargetMethodParameterTypes : ((JavaMethod)resolvedObjects[1]).getParameterTypes()),
                (JavaMethod)resolvedObjects[0]);
      }
      return targetType2;
    }
    else {
      // No target method found a matching candidate, so error 101 is reported when errors are
      // enabled.
      if(errorSym != null) {
        error(errorSym, (short) 101);
      }
      return null;
    }

}

/**
   * Count the number type conversions in the resolvedMethod, its argument list
   * and its return type when passed to resolveMethodReference
   * @param resolvedMethod
   * @param argumentTypes
   * @param targetReturnType
   * @return Count of type conversions to get from the method reference method
   *   to work with the target method
   */
private int countConversions(JavaMethod resolvedMethod, JavaType[] argumentTypes, JavaType targetReturnType)
{
  // A null method scores 0, so missing alternatives are not penalized when scores are compared.
  if(resolvedMethod == null) {
    return 0;
  }

  JavaType resolvedMethodReturnType;
  // A constructor's result is its owning class. A method's result is its resolved type, and both
  // are scored against the target return type.
  if(resolvedMethod.isConstructor()) {
    resolvedMethodReturnType = (JavaType) resolvedMethod.getOwningClass();
  }
  else {
    resolvedMethodReturnType = resolvedMethod.getResolvedType();
  }
  int conversions = countConversions(resolvedMethodReturnType, targetReturnType);
  JavaType[] parameterTypes = resolvedMethod.getParameterTypes();
  int parameterTypesLength = parameterTypes.length;
  // Each argument is scored against the parameter at the same index. Beyond the last parameter, a
  // varargs method uses the component type of its last parameter. Any other unmatched position
  // gets a null parameter, which costs 1000.
  for(int i = 0; i < argumentTypes.length; i++) {
    JavaType argumentType = argumentTypes[i];
    JavaType parameterType = null;
    if(i <= (parameterTypesLength - 1)) {
      parameterType = parameterTypes[i];
    }
    else if(resolvedMethod.isVarargs() && (parameterTypesLength > 0)) {
      parameterType = parameterTypes[parameterTypesLength - 1];
      if(parameterType != null) {
        parameterType = parameterType.isArray() ? parameterType.getComponentType() : null;
      }
    }
    conversions += countConversions(argumentType, parameterType);
  }
  return conversions;
}

/**
   * Count how many conversions have to take place to convert  
   * <code>subject</code> to <code>target</code>  
   * @param subject
   * @param target
   * @return The number of conversions; 1000 if either type is null.
   */
private int countConversions(JavaType subject, JavaType target)
{
  // A null on either side costs 1000, so unknown types rank far behind any real conversion.
  if( subject == null || target == null) {
    return 1000;
  }
  // Identical types cost nothing, so exact matches always rank best.
  if(subject.equals(target)) {
    return 0;
  }
  int conversions = 0;
  JavaType subjectUnboxed;
  // Unboxing a boxed subject or target costs one step on each side where it happens.
  if ( !subject.isPrimitive() ) {
      subjectUnboxed = PrimitiveType.applyUnboxingConversion(subject, jdkVersion);
    if(subjectUnboxed != null) {
      conversions++;
      subject = subjectUnboxed;
    }
  }
  JavaType targetUnboxed;
  if (!target.isPrimitive() ) {
    targetUnboxed = PrimitiveType.applyUnboxingConversion(target, jdkVersion);
    if(targetUnboxed != null) {
      conversions++;
      target = targetUnboxed;
    }
  }
  // An accepted assignment conversion adds 1 and a rejected one adds 2. For example, Integer to
  // int costs 1 for unboxing plus 1 for the assignment of int to int, 2 in total.
  if (Conversions.applyAssignmentConversion(subject, target, false, null)) {
    conversions++;
  } else {
    conversions += 2;
  }
  
  return conversions;
}

  
	/**
	 * @param originalType
	 *            parameterized functional interface type
	 * @param targetMethod
	 *            abstract method of a Functional Inteface
	 * @param targetParameterTypes
	 *            array of types that can be used for type inference to
	 *            resolve the type parameters of <code>originalType</code> or
	 *            <code>targetMethod</code>
	 * @param methodReference
	 *            method reference being processed currently
	 * @return newly created parameterized class that has its typearguments
	 *         replaced appropriately
	 */
	private ParameterizedClass resolveTypeParametersWithMethodReference(
			ParameterizedClass originalType, JavaMethod targetMethod,
			JavaType[] targetParameterTypes, JavaMethod methodReference) {
		// Each type argument that contains a type variable is resolved through the JavaType
		// overload, while the others are copied unchanged. For Supplier<T> with ArrayList::new,
		// the return type T of get() matches the owning class ArrayList, giving
		// Supplier<ArrayList>.
		Collection<JavaType> currentTypeArguments = originalType
				.getActualTypeArguments();
		JavaType[] newTypeArguments = new JavaType[currentTypeArguments.size()];
		int boundArgCount = 0;
		boolean replaceParams = false;
		for (Iterator<JavaType> it = currentTypeArguments.iterator(); it
				.hasNext();) {
			JavaType currentTypeArgument = it.next();

			/**
			 * null replacement indicates this type argument does not need to be
			 * replaced
			 */
			JavaType resolvedTypeArg = null;
			JavaType unresolvedTypeParam = null;
			if (currentTypeArgument != null) {
				unresolvedTypeParam = getUnresolvedTypeParam(currentTypeArgument);
				if (unresolvedTypeParam != null) {
					// Try to resolve currentTypeParameter of currentTypeArgument
					resolvedTypeArg = resolveTypeParametersWithMethodReference(
							currentTypeArgument, targetMethod,
							targetParameterTypes, methodReference);
				}
			}
			if (resolvedTypeArg != null) {
				newTypeArguments[boundArgCount] = resolvedTypeArg;
				replaceParams = true;
			} else {
				newTypeArguments[boundArgCount] = currentTypeArgument;
			}
			boundArgCount++;
		}
		// A new type is built only if some argument was replaced. It is rebuilt from the erasure
		// and keeps a copy of the original type annotations. Otherwise the original object is
		// returned.
		if (replaceParams) {
			ParameterizedClass newType = (ParameterizedClass) CommonUtilities
					.createParameterizedType(provider,
							originalType.getTypeErasure(), newTypeArguments);
			newType.setTypeAnnotations(new ArrayList<JavaAnnotation>(
					originalType.getTypeAnnotations()));
			return newType;
		}
		return originalType;
	}
  
  /**
   * Returns the first type parameter found within the type argument, or null if there is none.
   * @param currentTypeArgument
   * @return 
   */
  private JavaType getUnresolvedTypeParam(JavaType currentTypeArgument)
  {
    if(currentTypeArgument == null) return null;
    // An array is searched through its base component type, so T[][] yields T.
    if(currentTypeArgument.isArray()) {
      return getUnresolvedTypeParam(currentTypeArgument.getBaseComponentType());
    }
    else {
      int typeArgElemKind = currentTypeArgument.getElementKind();
      switch(typeArgElemKind) {
        // Kind 3 types are searched through their actual type arguments depth first, and the first
        // hit is returned. For List<Map<String,T>> the result is T.
        case 3:
          Collection<JavaType> actualTypeArguments = currentTypeArgument.getActualTypeArguments();
          for (JavaType actualTypeArgument : actualTypeArguments) {
            JavaType result = getUnresolvedTypeParam(actualTypeArgument);
            if(result != null)
              return result;
          }
          break;
        // A kind 10 type is itself the type variable being looked for.
        case 10:
          return currentTypeArgument;
        // Wildcards are searched through their lower bounds first and then their upper bounds.
        case 11:
          JavaWildcardType wildcard = (JavaWildcardType)currentTypeArgument;
          for ( int i = 0 ; i < 2 ; i++ ) {
            Collection bounds;
            if ( i == 0 ) {
              bounds = wildcard.getLowerBounds();
            }
            else {
              bounds = wildcard.getUpperBounds();
            }
            for(Iterator it2 = bounds.iterator(); it2.hasNext();) {
              JavaType boundType = (JavaType) it2.next();
              JavaType result = getUnresolvedTypeParam(boundType);
              if(result != null)
                return result;
            }
          }
      }
    }
    return null;
  }
  
  /**
   * Tries to resolve a type parameter of {@code originalTypeArg} through
   * type inference based on the return types and parameter types of 
   * {@code targetMethod} and {@code methodReference}.
   * 
   * @param originalTypeArg
   * @param targetMethod
   * @param targetParameterTypes
   * @param methodReference
   * @return A JavaType where one of the type parameters is replaced by its resolved value
   *   in {@code originalTypeArg}; null if nothing could be matched
   */
  private JavaType resolveTypeParametersWithMethodReference(JavaType originalTypeArg,
      JavaMethod targetMethod,
      JavaType[] targetParameterTypes,
      JavaMethod methodReference)
  {
    if ( originalTypeArg == null ) {
      /**
       * Cannot substitute
       */
      return null;
    }
    JavaType methodRefType;
    // The value a constructor reference produces is its owning class.
    if ( methodReference.isConstructor() ) {
      /**
       * A constructor yields its owning class
       */
      methodRefType = methodReference.getOwningClass();
    }
    else {
      methodRefType = methodReference.getResolvedType();
    }
    /**
     * Try to match the return type of the Targetmethod to the return type
     * of methodReference.
     */
    JavaType matchedType = matchTypeParameters(originalTypeArg, targetMethod.getResolvedType(), methodRefType);
    if ( matchedType != null ) {
      return matchedType;
    }
    JavaType[] methodRefParamTypes = methodReference.getParameterTypes();
    // Parameters are compared position by position, and the first position that binds a type wins.
    // For target apply(T) and a reference f(String), T binds to String.
    if ( methodRefParamTypes.length > 0 && targetParameterTypes.length > 0) {  
      for ( int i = 0 ; i < targetParameterTypes.length ; i++ ) {
        JavaType targetParamType = targetParameterTypes[i];
        // For trailing varargs positions, the target side uses the component type of its
        // parameter. The reference side reuses the component type of its last parameter.
        if( targetMethod.isVarargs()  && i >= (targetParameterTypes.length -1)
           && targetParamType != null) 
        {
          targetParamType = targetParamType.getComponentType();
        }
        JavaType methodRefParamType = null;
        if(methodReference.isVarargs() && i >= (methodRefParamTypes.length - 1)) {
          methodRefParamType = methodRefParamTypes[methodRefParamTypes.length - 1];
          if(methodRefParamType != null) {
            methodRefParamType = methodRefParamType.getComponentType();
          }
        }
        else if(i < methodRefParamTypes.length) {
          methodRefParamType = methodRefParamTypes[i];
        }
        JavaType paramMatchedType = matchTypeParameters(originalTypeArg, targetParamType, methodRefParamType);
        if ( paramMatchedType != null ) {
          return paramMatchedType;
        }
      }
    }
    return null;
  }
  
  private JavaType matchTypeParameters(JavaType originalType, JavaType targetType, JavaType methodRefType) 
  {
    // Any null input means there is nothing to match, so null is returned.
    if(originalType == null || targetType == null || methodRefType == null) {
      return null;
    }
    // Arrays match only when all three have the same dimension count. The base components are
    // matched and the result is rewrapped, so T[], T[] and String[] give String[].
    if(originalType.isArray() && targetType.isArray() && methodRefType.isArray()) {
      int originalTypeDim = originalType.getArrayDimensions();
      int targetTypeDim = targetType.getArrayDimensions();
      int methodRefTypeDim = methodRefType.getArrayDimensions();
      //	All three types are of same array dimension
      if(originalTypeDim == targetTypeDim && targetTypeDim == methodRefTypeDim) {
        JavaType baseType = matchTypeParameters(originalType.getBaseComponentType(), targetType.getBaseComponentType(), methodRefType.getBaseComponentType());
        if(baseType == null) {
          return null;
        }
        return CommonUtilities.createArrayType(provider, baseType, originalTypeDim);
      }
    }
    int targetElemKind = targetType.getElementKind();
    int originalElemKind = originalType.getElementKind();
    if(targetElemKind == 10) {
      if(originalElemKind == 10) {
        // When the target and the original are the same type variable, the reference's type is the
        // binding. A different variable matches nothing.
        return (originalType.equals(targetType) ? methodRefType : null); //	Both type variables
      }
    }
    else if(targetElemKind == 11) {
      //	Only  target type is wildcard type
      JavaWildcardType wildcard = (JavaWildcardType)targetType;
      // A wildcard target is matched through its lower bounds, or through its upper bounds when
      // there are no lower bounds. The first bound that binds wins.
      Collection<JavaType> targetBounds = wildcard.getLowerBounds();
      if(targetBounds.isEmpty()) {
        targetBounds = wildcard.getUpperBounds();
      }
      for (JavaType bound : targetBounds) {
        JavaType match = matchTypeParameters(originalType, bound, methodRefType);
        if(match != null) {
          return match;
        }    
      }
      return null;
    }
    if(originalElemKind == 11) {
      // Only original type is wild card type
      JavaWildcardType wildcard = (JavaWildcardType)originalType;
      // A wildcard original is matched through its lower bounds and then its upper bounds, in the
      // same way getUnresolvedTypeParam searches.
      for (int i = 0; i < 2; i++) {
        Collection<JavaType> bounds = (i == 0) ? wildcard.getLowerBounds() : wildcard.getUpperBounds();
        for (JavaType bound : bounds) {
          JavaType result = matchTypeParameters(bound, targetType, methodRefType);
          if(result != null)
          {
            return result;
          }
        }
      }
      return null;
    }

    if (targetType.hasActualTypeArguments() && 
        methodRefType.hasActualTypeArguments() && 
        originalType.hasActualTypeArguments()) 
          {
      Collection<JavaType> targetTypeArgs = targetType.getActualTypeArguments();
      Collection<JavaType> methodRefTypeArgs = methodRefType.getActualTypeArguments();
      Collection<JavaType> originalTypeArgs = originalType.getActualTypeArguments();
      /**
       * Same number of type arguments
       */
      if (targetTypeArgs.size() != methodRefTypeArgs.size()) {
        return null;
      }
      /**
       * Same number of type arguments
       */
      if(targetTypeArgs.size() != originalTypeArgs.size()) {
        return null;
      }
      Iterator<JavaType> targetTypeArgsIter = targetTypeArgs.iterator();
      Iterator<JavaType> methodRefTypeArgsIter = methodRefTypeArgs.iterator();
      Iterator<JavaType> originalTypeArgsIter = originalTypeArgs.iterator();
      JavaType newTypeArguments[] = new JavaType[methodRefTypeArgs.size()];
      int boundArgCount = 0;
      boolean replaceType = false;
      while (targetTypeArgsIter.hasNext()) {
        JavaType targetTypeArg = targetTypeArgsIter.next();
        JavaType methodRefTypeArg = methodRefTypeArgsIter.next();
        JavaType originalTypeArg = originalTypeArgsIter.next();
        // Arguments are matched position by position, and unmatched positions take the reference's
        // argument. For original List<T>, target List<T> and reference List<String>, the result is
        // List<String>.
        JavaType matchedType = matchTypeParameters(originalTypeArg, targetTypeArg, methodRefTypeArg);
        if (matchedType != null) {
          newTypeArguments[boundArgCount] = matchedType;
          replaceType = true;
        } else {
          newTypeArguments[boundArgCount] = methodRefTypeArg;
        }
        boundArgCount++;
      }
      if (replaceType) {
        // The result is built on the reference's erasure and keeps a copy of the reference's type
        // annotations.
        ParameterizedClass newType = (ParameterizedClass) CommonUtilities
            .createParameterizedType(provider,
                methodRefType.getTypeErasure(), newTypeArguments);
        newType.setTypeAnnotations(new ArrayList<JavaAnnotation>(
            methodRefType.getTypeAnnotations()));
        return newType;
      }
      return null;
    } else if (targetType.hasActualTypeArguments()
        && methodRefType.hasActualTypeArguments()
        && originalType.getElementKind() == 10) {
      Collection<JavaType> targetTypeArgs = targetType
          .getActualTypeArguments();
      Collection<JavaType> methodRefTypeArgs = methodRefType
          .getActualTypeArguments();
      /**
       * Same number of type parameters
       */
      if (targetTypeArgs.size() != methodRefTypeArgs.size()) {
        return null;
      }
      Iterator<JavaType> targetTypeArgsIter = targetTypeArgs.iterator();
      Iterator<JavaType> methodRefTypeArgsIter = methodRefTypeArgs.iterator();
      // Here the original is a type variable, and it is looked for in each argument position of
      // the target. For original T, target List<T> and reference List<String>, the first position
      // yields String.
      while (targetTypeArgsIter.hasNext()) {
        JavaType targetTypeArg = targetTypeArgsIter.next();
        JavaType methodRefTypeArg = methodRefTypeArgsIter.next();
        JavaType matchedType = matchTypeParameters(originalType, targetTypeArg, methodRefTypeArg);
        if (matchedType != null) {
          return matchedType;
        }
      }
    }
    return null;
  }
  /**
   * Reports whether the type is the given type parameter, or is a wildcard with a bound whose
   * resolved type is that parameter. It does not look inside the type arguments of a parameterized
   * type.
   */
  boolean javaTypeContainsTypeParameter(JavaType javaType, JavaTypeVariable typeParam)
  {
    if(javaType == null) {
      return false;
    }
    if(javaType.equals(typeParam)) {
      return true;
    }
    if(javaType.getElementKind() == 11) {
      JavaWildcardType wildcard = (JavaWildcardType) javaType;
      for ( int i = 0 ; i < 2 ; i++ ) {
        Collection<JavaType> bounds = (i == 0 ? wildcard.getUpperBounds() : wildcard.getLowerBounds());
        for (JavaType boundType : bounds) {
          if(boundType == null) {
            continue;
          }
          JavaType resolvedType = boundType.getResolvedType();
          if(resolvedType.equals(typeParam)) {
            return true;
          }
        }
      }
    }
    return false;
  }

  public final JavaHasType resolve(ClassCreatorExpr e)
  {
    // A non-null class symbol marks an anonymous class body. It changes the context used for
    // constructor lookup and the type of the result.
    ClassSym anonymous = e.getClassSym();

    JavaType targetType;

    JavaHasType lhs = processLhsOperand(e);

    TypeSym typeSym = e.getTypeSym();
    // Without a type symbol there is nothing to create, so null is returned without an error.
    if(typeSym == null) {
      return null;
    }

    if(lhs == null) {
      // An unqualified creation resolves its type symbol directly through this driver.
      targetType = (JavaType) typeSym.resolve((CompilerDriver) this);
      if(targetType == null) {
        return null;
      }

      // A type argument that is a wildcard (kind 11) yields error 73. The error goes on the
      // matching source type argument when one exists, otherwise on e, and only the first such
      // argument is reported.
      if(!skipCompilations() && targetType.hasActualTypeArguments()) {
        Collection<JavaType> typeArgumentTypes = targetType.getActualTypeArguments();
        List<SourceTypeArgument> typeArgumentSyms = typeSym.isGeneric() ? typeSym.getTypeArguments() : Collections.<SourceTypeArgument>emptyList();
        int count = 0;
        for (JavaType actualTypeArgument : typeArgumentTypes) {
          if(actualTypeArgument != null && actualTypeArgument.getElementKind() == 11) 
          {
            Sym errorSym;
            if (count < typeArgumentSyms.size()) {
              errorSym = (Sym) typeArgumentSyms.get(count);
            }
            else {
              errorSym = e;
            }
            error(errorSym, (short) 73, targetType.getTypeErasure());
            break;
          }
          count++;
        }
      }
      // A non-static inner class needs an enclosing instance from the surrounding scopes. When
      // none is found, error 72 is reported, but a value of the type is still returned so that
      // later checks can continue.
      JavaType outerClass = getOuterClassOfNonstaticInner(targetType);
      if(outerClass != null) {
        lhs = resolveEnclosingScope(e, outerClass);
        if(lhs == null) {
          error(e, (short) 72, outerClass);
          return targetType.getThisValue();
        }
      }
    }
    else {
      String name = typeSym.getName();
      if(name.length() == 0) {
        return (JavaHasType) error(e, (short) 56);
      }
      // The qualifier failed to resolve, so null is returned. The empty-name check above runs
      // before this test.
      if(lhs == kEmptyResult) {
        return null;
      }

      CompilerContext savedContext = getCompilerContext();
      try {
        setCompilerContext(newContext(e));
        // For outer.new Inner(), the inner type is looked up as a member of the qualifier's type,
        // inside a fresh context that is restored in the finally block.
        targetType = processInnerCreatorType(e, lhs, name);
      }
      finally {
        setCompilerContext(savedContext);
      }
      if(targetType == null) {
        return null;
      }
    }

    JavaType lhsType=null;
    if(lhs != null) {
      lhsType = lhs.getResolvedType();
    }

    // The finally block at the end restores this saved context. That also undoes the
    // anonymous-body context set during constructor resolution.
    CompilerContext savedContext = getCompilerContext();

    try {
      JavaMethod constructorMethod=null;
      JavaType[] argumentTypes = null;
      JavaHasType[] arguments = null;
      // An anonymous class of an interface with no arguments skips constructor resolution
      // entirely, because an interface has no constructor to match.
      boolean interfaceAnonClass = anonymous != null && targetType.isInterface() && e.getArgumentCount() == 0;

      if(!interfaceAnonClass) {
        JavaType[] typeArguments = processTypeArguments(e);

        if(e.getChild((byte) 71) == null) {
          // Don't try to resolve the constructor if there is no argument list.
          return targetType.getThisValue();
        }

        // The qualifier's type, or the enclosing instance found above, is passed as a hidden first
        // argument, so the argument arrays are one longer than the written argument list.
        argumentTypes = getArgumentTypes(e, lhsType);
        arguments = getArguments(e, lhs, lhsType);
        // Creating an enum reports error 102, and creating an abstract class without a body
        // reports error 39. Both still go on to resolve the constructor.
        if(targetType.isEnum()) {
          error(e, (short) 102);
        }
        if(anonymous != null) {
          // An anonymous class resolves its constructor from inside its body context.
          setCompilerContext(newContext(anonymous.getBodySym()));
        }
        if(anonymous == null && targetType.isAbstract()) {
          error(e, (short) 39);
        }
        constructorMethod = resolveMethodCall(e, targetType, typeArguments, arguments, argumentTypes);
        if(constructorMethod != null && typeArguments != null) {
          JavaType[] resolvedTypeArguments = resolveTypeArguments(e.getNameSym(), constructorMethod, e.isGeneric() ? e.getTypeArguments() :Collections.<SourceTypeArgument>emptyList());
          if (resolvedTypeArguments != null && resolvedTypeArguments.length > 0) {
            constructorMethod = CommonUtilities.createParameterizedMethod(provider, constructorMethod, resolvedTypeArguments);
            checkTypeArguments(constructorMethod);
          }
        }
      }
      /**
       * Infer missing type arguments of the created type from the
       * constructor arguments.
       */
      if( targetType.hasTypeParameters() && 
          targetType.hasActualTypeArguments() && targetType.getActualTypeArguments().isEmpty() 
          && targetType.getTypeParameters().size() > 0) 
      {
        CompilerContext context = getCompilerContext();
        Collection<JavaTypeVariable> typeParameters = targetType.getTypeParameters();
        int tpCount = typeParameters.size();
        JavaTypeVariable[] tpArray = typeParameters.toArray(new JavaTypeVariable[tpCount]);
        JavaType[] constraints = new JavaType[tpCount];
        for(int i = 0; i < tpCount; i++) {
          constraints[i] = null;
        }
        if(constructorMethod != null) {
          context.inferTypeArguments(constructorMethod, tpArray, arguments, argumentTypes, targetType, constraints);
        }
        for(int i = 0; i < tpCount; i++) {
          if(constraints[i] != null) {
            // Once any constraint exists, the remaining ones are filled in, and the type is
            // rebuilt from its erasure with the type annotations kept.
            context.fillInMissingConstraints(constraints, tpArray, tpCount);
            Collection<JavaAnnotation> typeAnnotations = targetType.getTypeAnnotations();
            targetType = targetType.getTypeErasure();
            targetType = CommonUtilities.createParameterizedType(provider, targetType, constraints);
            ((ParameterizedClass)targetType).setTypeAnnotations(new ArrayList<JavaAnnotation>(typeAnnotations));
            break;
          }
        }
      }
      // The constructor is wrapped so that its type is the anonymous class or the created type.
      // Without a constructor, only a value of the created type is returned.
      if(constructorMethod != null) {
        compileExceptions(e, constructorMethod);
        if(anonymous != null) {
          return CastedMethod.newInstance(constructorMethod, anonymous);
        }
        else {
          return CastedMethod.newInstance(constructorMethod, targetType);
        }
      }
      else {
        return targetType.getThisValue();
      }
    }
    finally {
      setCompilerContext(savedContext);
    }
  }
  
  private JavaMethod resolveExplicitConstructor(MethodCallExpr e, JavaHasType lhs, Sym nameSym, String name)
  {
    // The explicit constructor is resolved in a fresh context built for e. The caller's context is
    // restored even if resolution throws.
    CompilerContext savedContext = getCompilerContext();
    try {
      setCompilerContext(newContext(e));
      return processExplicitConstructor(e, lhs, nameSym, name);
    }
    finally {
      setCompilerContext(savedContext);
    }
  }
  
  private JavaHasType processLhsOperand(Expr e)
  {
    Expr lhs = (Expr) e.getLhsOperand();
    if(lhs == null) {
      return null;
    }
    // A failed qualifier is mapped to the kEmptyResult sentinel. Callers compare against it by
    // identity to stop quietly, as opposed to null, which means no qualifier.
    JavaHasType result = (JavaHasType) lhs.resolve((CompilerDriver) this);
    return result != null ? result : kEmptyResult;
  }

  /**
   * Resolves the arugments to an expression. Any arguments needsconvertion from a type
   * to a value.
   *
   * @param e Expression to resolve.
   * @param firstArgument The first argument, if one needs to be added, or null if this is an unhidden invocation.
   *   The first argument may be null only if the lhs is null and either the bodyclass is null or the invoked
   *   method is static.
   * @return Array of resolved arguments; Never null.
   *   Individual arguments may be null if an error occurred during their processing or they can only
   *   be resolved to a type.
   */
  private JavaType[] getArgumentTypes(Expr e, JavaType firstArgument)
  {
    // The argument list is the child stored under key 71 of e, cast to a ListExpr.
    return getArgumentTypes((ListExpr) e.getChild((byte) 71), firstArgument);
  }
  
  /**
   * Resolves the arugments to an expression. Any arguments needs
   * convertion from a type to a value.
   * 
   * @param list to resolve.
   * @param firstArgument The first argument, if one needs to be
   *          added, or null if this is an unhidden invocation. The first
   *          argument may be null only if the lhs is null and either the
   *          bodyclass is null or the invoked method is static.
   * 
   * @return Array of resolved arguments; Never null. Individual arguments
   *         may be null if an error occurred during their processing or
   *         they can only be resolved to a type.
   */
  protected JavaType[] getArgumentTypes(ListExpr list, JavaType firstArgument)
  {
    int opc = list.getOperandCount();
    // With no operands, the result is the shared empty array, or a single-element array holding
    // the hidden first argument.
    if(opc == 0) {
      if(firstArgument == null) {
        return JavaType.EMPTY_ARRAY;
      }
      JavaType[] out = new JavaType[1];
      out[0] = firstArgument;
      return out;
    }

    // A hidden first argument takes index 0 and shifts the operands by one. Two operands with
    // Outer as the hidden argument give [Outer, t1, t2].
    if(firstArgument != null) {
      opc++;
    }
    JavaType[] out = new JavaType[opc];
    int i = 0;
    if(firstArgument != null) {
      out[i++] = firstArgument;
    }
    for (SourceExpression expression : list.getOperands()) {
      Expr operand = (Expr) expression;

      // Wrappers of symbol kind 81 are peeled off through their first operand, so the inner
      // expression decides the type.
      while(operand != null && operand.getSymbolKind() == 81) {
        operand = (Expr) operand.getFirstOperand();
      }

      // Only operands of kind 83 may resolve to a type rather than a value.
      boolean allowTypes = operand != null && operand.symKind == 83;
      out[i++] = processExpressionType(operand, allowTypes);
    }
    return out;
  }

  private JavaMethod processExplicitConstructor(MethodCallExpr e, JavaHasType lhs, Sym nameSym, String name)
  {
    JavaHasType thisSuper;

    // A qualifier of element kind 21 named "this" is dropped from the lookup, so the this or super
    // name resolves as if unqualified.
    if ( lhs != null && lhs.getElementKind() == 21 && "this".equals(((SelfVariable)lhs).getName())) {
      thisSuper = resolveName(e, null, nameSym, name, true);
    } else {
      thisSuper = resolveName(e, lhs, nameSym, name, true);
    }
    JavaType targetType = (thisSuper != null ? thisSuper.getResolvedType() : null);
    // When the name does not resolve, error 60 is reported with the qualifier's qualified name, or
    // its unresolved simplified name, as the scope.
    if(targetType == null) {
      Expr lhsSym = e.getLhsOperandSym();
      JavaType scope = (lhsSym != null ? lhsSym.getResolvedType() : null);
      String scopeName;
      if(scope != null)
        scopeName = scope.getQualifiedName();
      else
        scopeName = lhsSym != null ? lhsSym.getUnresolvedType().getSimplifiedName() : null;

      return (JavaMethod) error( nameSym, (short) 60,name, JavaType.EMPTY_ARRAY, scope, scopeName);
    }
    // An unqualified this(...) or super(...) targeting a non-static inner class takes its
    // enclosing instance from the owning class. When none is found, error 72 is reported.
    if(lhs == null) {
      JavaType outerClass = getOuterClassOfNonstaticInner(targetType);
      if(outerClass != null) {
        ClassSym enclosingClass = e.getOwningClassSym();
        if(enclosingClass != null) {
          lhs = resolveEnclosingScope(enclosingClass, outerClass);
        }
        if(lhs == null) {
          error(e, (short) 72, outerClass);
          return null;
        }
      }
    }

    JavaType lhsType = null;
    if(lhs != null) {
      lhsType = lhs.getResolvedType();
    }

    // The qualifier or enclosing instance becomes the hidden first argument, matching the shape
    // used for constructor creation.
    JavaType[] argumentTypes = getArgumentTypes(e, lhsType);
    JavaHasType[] arguments = getArguments(e, lhs, lhsType);
    JavaMethod method = resolveMethodCall(e, targetType, null, arguments, argumentTypes, true);
    compileExceptions(e, method);
    return method;
  }

  private JavaHasType[] getArguments(InvokeExpr invokeExpression, JavaHasType lhs, JavaType lhsType)
  {
    // A hidden first argument exists exactly when lhsType is non-null. The written arguments then
    // start at index 1.
    boolean hasHiddenArgument = (lhsType != null);

    JavaHasType[] arguments = new JavaHasType[invokeExpression.getArgumentCount() + (hasHiddenArgument ? 1 : 0)];

    if(hasHiddenArgument) {
      arguments[0] = lhs;
    }
    SourceListExpression argumentList = invokeExpression.getArgumentList();
    // Without an argument list, the written-argument slots stay null while the hidden argument, if
    // any, is still set.
    if(argumentList != null) {
      for(int i = 0; i < argumentList.getOperandCount(); i++) {
        arguments[i + (hasHiddenArgument ? 1 : 0)] = argumentList.getOperandAt(i);
      }
    }
    return arguments;
  }

  private JavaType[] processTypeArguments(Expr e)
  {
    JavaType[] array = null;
    // Null is returned when there is no generic part or its list is empty. Callers treat null as
    // meaning no explicit type arguments.
    if(e.isGeneric()) {      
      List<SourceTypeArgument> typeArguments = e.getTypeArguments();
      if(typeArguments.isEmpty())
        return array;
      CompilerContext savedContext = getCompilerContext();
      try {
        // Type arguments are resolved inside a fresh context for e, which is restored afterwards.
        setCompilerContext(newContext(e));
        array = new JavaType[typeArguments.size()];
        int i = 0;
        for (SourceTypeArgument typeArgument : typeArguments) {
          TypeArgumentSym sym = (TypeArgumentSym) typeArgument;
          array[i++] = (JavaType) sym.getResolvedType();
        }
        return array;
        
      }
      finally {
        setCompilerContext(savedContext);
      }
    }
    return array;
  }

  /**
   * Processes and possibly generates errors for the inner class type. The inner
   * creator has a special requirement to search for inner classes in a base class
   * or outer class of the enclosing class at the time the prefix type is resolved.
   */
  @Override
  protected final JavaType processInnerCreatorType(Expr lhsExpr, String name)
  {
    JavaHasType lhs = processExpression(lhsExpr);

    // A null result means the qualifier failed to resolve, so nothing more is reported.
    if(lhs == null) {
      return null;
    }
    return processInnerCreatorType(lhsExpr, lhs, name);
  }

  /**
   * Processes and possibly generates errors for the inner class type. The inner
   * creator has a special requirement to search for inner classes in a base class
   * or outer class of the enclosing class at the time the prefix type is resolved.
   */
  protected final JavaType processInnerCreatorType(Sym cookie, JavaHasType lhs, String name)
  {
    // The qualifier of an inner creation must be a value. A type is rejected with error 71.
    if(lhs instanceof JavaType) {
      error(cookie, (short) 71, lhs);
      return null;
    }
    JavaType owningType = lhs.getResolvedType();
    if(owningType == null) {
      return null;
    }

    CompilerContext context = getCompilerContext();
    // The member type is looked up through the current context, starting from the qualifier's
    // type. With no context, the result is null.
    return (context != null ? context.findMemberType(owningType, name) : null);
  }
}
