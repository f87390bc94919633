package oracle.javatools.parser.java.v2.internal.compiler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import oracle.javatools.parser.java.v2.JavaProvider;
import oracle.javatools.parser.java.v2.common.CommonUtilities;
import oracle.javatools.parser.java.v2.common.PrimitiveType;
import oracle.javatools.parser.java.v2.common.QuickMethod;
import oracle.javatools.parser.java.v2.internal.symbol.ClassBodySym;
import oracle.javatools.parser.java.v2.internal.symbol.ClassSym;
import oracle.javatools.parser.java.v2.internal.symbol.EnumConstantSym;
import oracle.javatools.parser.java.v2.internal.symbol.FormalsSym;
import oracle.javatools.parser.java.v2.internal.symbol.ImportSym;
import oracle.javatools.parser.java.v2.internal.symbol.MethodSym;
import oracle.javatools.parser.java.v2.internal.symbol.NameSym;
import oracle.javatools.parser.java.v2.internal.symbol.RecordComponentSym;
import oracle.javatools.parser.java.v2.internal.symbol.RecordHeaderSym;
import oracle.javatools.parser.java.v2.internal.symbol.RootSym;
import oracle.javatools.parser.java.v2.internal.symbol.Sym;
import oracle.javatools.parser.java.v2.internal.symbol.TypeParameterSym;
import oracle.javatools.parser.java.v2.internal.symbol.TypeSym;
import oracle.javatools.parser.java.v2.internal.symbol.expr.Expr;
import oracle.javatools.parser.java.v2.internal.symbol.expr.ListExpr;
import oracle.javatools.parser.java.v2.internal.symbol.expr.SwitchExpr;
import oracle.javatools.parser.java.v2.model.JavaClass;
import oracle.javatools.parser.java.v2.model.JavaElement;
import oracle.javatools.parser.java.v2.model.JavaHasType;
import oracle.javatools.parser.java.v2.model.JavaMethod;
import oracle.javatools.parser.java.v2.model.JavaType;
import oracle.javatools.parser.java.v2.model.JavaTypeVariable;
import oracle.javatools.parser.java.v2.model.SourceAnnotation;
import oracle.javatools.parser.java.v2.model.SourceBlock;
import oracle.javatools.parser.java.v2.model.SourceClass;
import oracle.javatools.parser.java.v2.model.SourceClassInitializer;
import oracle.javatools.parser.java.v2.model.SourceElement;
import oracle.javatools.parser.java.v2.model.SourceFieldVariable;
import oracle.javatools.parser.java.v2.model.SourceImport;
import oracle.javatools.parser.java.v2.model.SourceTypeReference;
import oracle.javatools.parser.java.v2.model.SourceVariable;
import oracle.javatools.parser.java.v2.model.expression.SourceExpression;
import oracle.javatools.parser.java.v2.model.expression.SourceSwitchExpression;
import oracle.javatools.parser.java.v2.model.statement.SourceSwitchLabel;
import oracle.javatools.parser.java.v2.model.statement.SourceSwitchStatement;
import oracle.javatools.parser.java.v2.model.statement.SourceYieldStatement;
import oracle.javatools.parser.java.v2.util.Conversions;
import oracle.javatools.parser.java.v2.util.SourceVisitor;

/**
 * A mixed collection of callbacks for both resolving and compiling various symbols based on
 * bindings, declarations, etc.
 */
abstract class CompilerLayer5 extends CompilerLayer5j {

  /**
   * Does some basic processing of the root (marks duplicate and conflicting imports, reports
   * unused imports, finishes the results of used imports), it does NOT compile all sub-elements.
   * Finally the classes declared in the root are checked for duplicates.
   */
  public final void compile(RootSym root) {
    // The name set is seeded with "java.lang.*", so an explicit import of that package counts as a
    // duplicate and is marked invalid.
    final HashSet<String> imports = new HashSet<>();
    imports.add("java.lang.*");

    Collection<SourceImport> importSymCollection = root.getSourceImports();

    // First pass: mark duplicate imports invalid and report conflicting narrow imports.
    // Second pass: report unused imports and finish the results of the used ones.

    final HashMap<String, ImportSym> nestCompatibleNarrowImportMap = new HashMap<>(importSymCollection.size());
    for(SourceImport importSymSourceImport : importSymCollection) {
      ImportSym importSym = (ImportSym) importSymSourceImport;
      String name = importSym.getName();
      // Duplicates are matched by exact name. The first occurrence stays valid and every later one
      // is invalidated.
      final boolean duplicate = imports.contains(name);
      if (duplicate) {
        importSym.setInvalid();
      }
      imports.add(name);

      // A repeated import is no conflict, nor are static imports of one name (overloaded members).
      if (importSym.isNarrow() && !importSym.isStaticImport() && !duplicate) {
        // The simple name is the text after the last dot: "java.util.List" gives "List". For a
        // name without a dot, lastIndexOf is -1 and the whole name is used.
        int lastDot = name.lastIndexOf('.');
        String lastname = name.substring(lastDot + 1);
        final ImportSym mapSymSourceImport = nestCompatibleNarrowImportMap.get(lastname);
        // A narrow import whose simple name is already in the map conflicts with it. Both are
        // invalidated and reported, but an import that is already invalid is not reported again.
        if (mapSymSourceImport != null) {
          if (!mapSymSourceImport.isInvalid()) {
            // if the import is already invalid we're good
            mapSymSourceImport.setInvalid();
            error(mapSymSourceImport, (short) 40, name);
          }
          importSym.setInvalid();
          error(importSym, (short) 40, name);
        }
        nestCompatibleNarrowImportMap.put(lastname, importSym);
      }
    }



    // This runs only after the first pass, so the invalid flags are final. Invalid imports get
    // neither the unused report nor their results finished.
    for(SourceImport importSymSourceImport : importSymCollection) {
      ImportSym importSym = (ImportSym) importSymSourceImport;
      if (importSym.isInvalid()) {
        continue;
      }
      ImportObj iobj = importSym.getImportObj();
      if (importSym.isUsed()) {
        if (iobj.importList != null) {
          // A pending list alongside finished results is an inconsistent state, so processing
          // stops with panic.
          if (iobj.importResults != null) {
            panic(importSym);
          }
          int length = iobj.importList.size();
          // An empty list maps to the shared empty array instead of allocating a new one.
          if (length == 0) {
            iobj.importResults = JavaHasType.EMPTY_ARRAY;
          } else {
            iobj.importResults = iobj.importList.toArray(new JavaHasType[length]);
          }
          // Dropping the list marks the results as final, so a later pass does not finish them
          // again.
          iobj.importList = null;
        }
      } else {
        error(importSym, (short) 77);
      }
    }
    // Need to process all the classes defined in the root to see if they duplicates
    Collection<SourceClass> sourceClasses = root.getSourceClasses();
    processClassDuplicates(sourceClasses);
  }

  /**
   * Resolution confirms that the imported type of a narrow import, or the qualifying type of a
   * static import, exists. The results of demand imports are finished in the compile phase.
   *
   * @param impl Import symbol
   * @return ImportSym
   */
  public final JavaElement resolve(ImportSym impl) {
    ImportObj iobj = impl.getImportObj();
    // Resolution runs once. The finally block sets the flag even on an early return or an
    // exception, so a failed import is not retried.
    if (iobj.flag_resolved) {
      return impl;
    }
    try {
      if (impl.isInvalid()) {
        // Nothing more to do
        return impl;
      }
      String name = impl.getName();
      // An empty name is left as is, without an error.
      if (name.length() == 0) {
        // Nothing more to do
        return impl;
      }
      boolean hasError = false;
      if (impl.isStatic()) {
        // Need to confirm that the implied type is real
        hasError = true;
        // For a static import such as "java.lang.Math.max", the qualifying type is
        // "java.lang.Math". A static name with no dot stays in error.
        int dot = name.lastIndexOf('.');
        if (dot != -1) {
          // The implied type is everything up to the last dot
          String typeName = name.substring(0, dot);
          JavaClass rtype = provider.getClass(typeName);
          if (rtype != null) {
            iobj.importQualifyingType = rtype;
            hasError = false;
          }
        }
      } else if (impl.isNarrow()) {
        JavaClass rtype = provider.getClass(name);
        if (rtype != null) {
          iobj.importResults = new JavaHasType[]{rtype};
        } else {
          hasError = true;
        }
      }
      // A failed import gets the empty results array, so later readers see finished results rather
      // than null.
      if (hasError) {
        impl.setInvalid();
        iobj.importResults = JavaHasType.EMPTY_ARRAY;
        error(impl, (short) 54, name);
      }
      // Only a valid import that has no results yet keeps its list. It is emptied so matches can
      // be gathered and finished in compile(RootSym).
      if (impl.isInvalid() || iobj.importResults != null) {
        // In any of these cases, the list is no longer needed.
        iobj.importList = null;
      } else {
        iobj.importList.clear();
      }
      return impl;
    } finally {
      // Whether we complete, or are invalid, mark resolution done
      iobj.flag_resolved = true;
    }
  }

  /**
   * Resolves the super class and the super interfaces and creates the class initializer method if
   * the class needs one.
   *
   * @param impl Class symbol
   * @return JavaClass
   */
  public final JavaClass resolve(ClassSym impl) {
    ClassObj cobj = impl.getClassObj();
    if (cobj.flag_resolved) {
      return impl;
    }
    JavaType superClassCookie = null;
    TypeSym tySuper = impl.superType;
    if (tySuper != null) {
      // Resolve the type reference
      tySuper.resolve((CompilerDriver) this);
      JavaType superClassType = tySuper.getResolvedType();
      if (superClassType != null) {
        // If it resolved, make sure the class is actually a class
        if (superClassType.getElementKind() != 3) {
          error(tySuper, (short) 51);
        }
        // Make sure it is a concrete type
        if (!superClassType.isInterface()) {
          superClassCookie = superClassType;
        }
      }
    }
    if (superClassCookie == null) {
      // Still not found, can resolve using our own rules
      superClassCookie = resolveSuperclass(impl);
    }
    cobj.typeSuperclass = superClassCookie;
    // Resolve all super interfaces.
    if (impl.hasInterfaces()) {
      Collection<SourceTypeReference> interfaces = impl.getSourceInterfaces();
      for (SourceTypeReference sourceTypeReference : interfaces) {
        TypeSym sym = (TypeSym)sourceTypeReference;
        sym.resolve((CompilerDriver) this);
      }
    }
    // Finally resolve the class to see if there is any special initializer
    //  code that might need to be run.
    if (needsClinitMethod(impl)) {
      // Also create the initializer method
      cobj.classClinit = QuickMethod.createMethod(impl, '\b',
        null,
        "<clinit>",
        null, null);
    }
    // Dropped after the superclass is set so no hierarchy computed before this point is reused.
    cobj.typeHierarchy = null;
    // Resolve the self types if not done already (no further work added)
    cobj.resolveSelfTypes((CompilerDriver) this);
    // Set last, so an exception above leaves the class unresolved.
    cobj.flag_resolved = true;
    return impl;
  }

  /**
   * Recursively collect and mark supers; return 'true' if there is a circularity.
   */
  private boolean checkClassCircularity(ClassSym classSym, JavaType typeSuper, Set<Object> processed) {
    // A type seen before ends the walk, which also stops loops that do not pass through classSym.
    // Only a return to classSym itself is a circularity, so A extends B, B extends A is reported
    // on A.
    if (CommonUtilities.classProcessed(processed, typeSuper)) {
      if (CommonUtilities.equals(typeSuper, classSym)) {
        error(classSym, (short) 50);
        return true;
      }
    } else {
      // Interfaces walk their super interfaces; classes walk only the superclass chain.
      if (classSym.isInterface()) {
        for(Iterator baseInterfaces = typeSuper.getInterfaces().iterator(); baseInterfaces.hasNext(); ) {
          JavaType baseInterface = (JavaType)baseInterfaces.next();
          if (checkClassCircularity(classSym, baseInterface, processed)) {
            return true;
          }
        }

      }
      else {
        JavaType baseClass = typeSuper.getSuperclass();
        if (baseClass != null && checkClassCircularity(classSym, baseClass, processed)) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Compilation of a class checks that there are no circularities in the inheritance hierarchy.
   *
   * @param impl Implementation class symbol
   */
  public final void compile(ClassSym impl) {
    assert !skipCompilations();
    checkClassCircularity(impl, impl, new HashSet<>());
  }

  /**
   * Compile a class body: checks for duplicated fields, methods, constructors and nested classes.
   *
   * @param impl Implementation class body symbol
   * @return ClassBodySym
   */
  public final JavaElement compile(ClassBodySym impl) {
    assert !skipCompilations();
    processDuplicates(impl.getSourceFieldVariables());
    processMethodDuplicates(impl.getSourceMethods());
    processMethodDuplicates(impl.getSourceConstructors());
    // Process the nested class duplicates
    processClassDuplicates(impl.getSourceClasses());
    return impl;
  }

  /**
   * Compile method - missing bodies, illegal overrides, annotation element types and receiver
   * parameters are checked.
   *
   * @param impl Implementation method symbol
   */
  public final void compile(MethodSym impl) {
    assert !skipCompilations();
    // Abstract and native methods may omit the body
    boolean doesIgnoreBlock = (impl.getModifiers() & 0x500) != 0;
    if (!doesIgnoreBlock) {
      if (impl.getBlock() == null) {
        Sym errorReference = impl;
        NameSym nameSym = impl.getNameSym();
        // The missing-body error is placed on the name when there is one, for a tighter error
        // location.
        if (nameSym != null) {
          errorReference = nameSym;
        }
        error(errorReference, (short) 80);
      }
    }

    JavaClass declaringClass = impl.getOwningClass();
    if (impl.symKind == 19 && declaringClass != null) {
      boolean hasSuperMethod = false;
      Collection<JavaMethod> superMethods = CommonUtilities.getMethods(declaringClass, impl.getName());
      for (JavaMethod superMethod : superMethods) {
        if (superMethod == impl) {
          continue;
        }
        // Same-named methods declared in the same class are not checked as overrides. Checking
        // stops at the first error.
        if (declaringClass != superMethod.getOwningClass()) {
          if (Conversions.hasSubsignatureOf(impl, superMethod)) {
            if (CommonUtilities.hasOverrideCompatibleVisibility(impl, superMethod)) {
              if (!Conversions.isReturnTypeSubstitutable(impl, superMethod)) {
                error(impl, (short) 105, superMethod);
                break;
              }
              if (CommonUtilities.methodThrowsMoreCheckedExceptions(impl, superMethod)) {
                error(impl, (short) 106, superMethod);
                break;
              }
              hasSuperMethod = true;
            } else if (CompilerUtilities.methodHasWeakerAccess(impl, superMethod) &&
                !(superMethod.isPackagePrivate() && impl.isPrivate())) {
              error(impl, (short) 104, superMethod);
              break;
            }
          }
        }
      }
      checkForIllegalOverride(impl, hasSuperMethod);
    } else if (impl.symKind == 6) {
      checkForIllegalOverride(impl, false);
    }

    JavaClass declaringClazz = impl.getOwningClass();
    if (declaringClazz != null && declaringClazz.isAnnotation()) {
      JavaType returnType = impl.getReturnType();
      if (!validAnnotationElementType(returnType)) {
        Sym errorSymbol = impl.getTypeSym();
        error(errorSymbol, (short) 112, impl.getReturnType());
      }
      // The default value must be assignable to the element type
      Expr defaultValSym = impl.getDefaultValueSym();
      if (defaultValSym != null) {
        JavaType defaultValType = defaultValSym.getResolvedType();
        // A default value or element type that did not resolve skips the check, so no second error
        // is raised for it.
        if (defaultValType != null && returnType != null && !returnType.isAssignableFrom(defaultValType)) {
          error(defaultValSym, (short) 43, defaultValType, returnType);
        }
      }
    } else if (declaringClazz != null && jdkVersion.isGreaterThanOrEqualTo8()) {
      // If this is not annotation, then we need to check for receiver parameter
      List<SourceVariable> parameters = impl.getSourceParameters();
      if (parameters.size() > 0) {
        SourceVariable firstParam = parameters.get(0);
        if ("this".equals(firstParam.getName())) {
          JavaType paramType = firstParam.getResolvedType();
          if (paramType != null && !paramType.equals(declaringClazz)) {
            error((Sym)firstParam, (short) 124);
          }
        }
      }
    }
  }

  private boolean validAnnotationElementType(final JavaType javaType) {
    // An unresolved type is accepted so no second error follows the failed resolution.
    if (javaType == null) return true;
    if (javaType.isArray()) {
      // Arrays are judged by their base component type, so int[][] is accepted like int.
      return validAnnotationElementType(javaType.getBaseComponentType());
    }
    if (javaType.isPrimitive() || javaType.isEnum() || javaType.isAnnotation()) {
      return true;
    }
    if ("java.lang.String".equals(javaType.getRawName())) {
      return true;
    }
    // The raw name is compared, so Class<?> and Class<T> are accepted as well.
    if ("java.lang.Class".equals(javaType.getRawName())) {
      return true;
    }
    return false;
  }

  /**
   * Type variables are resolved by resolving their bounds.
   *
   * @param typeVariable Type variable symbol
   * @return JavaTypeVariable
   */
  public final JavaTypeVariable resolve(TypeParameterSym typeVariable) {
    TypeVariableObj tvobj = typeVariable.getTypeVariableObj();
    if (tvobj.flag_resolved) {
      return typeVariable;
    }
    // Bounds are resolved before the flag is set. typeHierarchy is cleared so it reflects the new
    // bounds.
    resolveBounds(typeVariable);
    tvobj.typeHierarchy = null;
    typeVariable.setProcessed();
    tvobj.flag_resolved = true;
    return typeVariable;
  }

  /**
   * Compilation is aggressive in that if the structure is compiled, nothing more needs to be done.
   *
   * @param impl Implementation symbol
   * @return JavaTypeVariable
   */
  public final JavaTypeVariable compile(TypeParameterSym impl) {
    assert !skipCompilations();
    TypeVariableObj tvobj = impl.getTypeVariableObj();
    // Compiling an unresolved type variable resolves it first.
    if (!tvobj.flag_resolved) {
      resolve(impl);
    }
    if (tvobj.flag_compiled) {
      return impl;
    }
    tvobj.flag_compiled = true;
    return impl;
  }

  /**
   * Formals just checks for duplications (if type parameters can have duplications).
   *
   * @param impl Implementation symbol - FormalsSym
   * @return FormalsSym
   */
  public final JavaElement compile(FormalsSym impl) {
    assert !skipCompilations();
    if (impl.getChild((byte) 13) != null) {
      processDuplicates(impl.getChildren(13));
    }
    return impl;
  }

  /**
   * Marks the method as processed. Actual bodies are compiled later.
   *
   * @param impl Implementation method symbol
   * @return JavaMethod
   */
  public final JavaMethod resolve(MethodSym impl) {
    if (impl.isProcessed()) {
      return impl;
    }
    impl.setProcessed();
    return impl;
  }

  /**
   * Checks the annotations of method symbol impl for an "Override" annotation and reports it if the
   * method overrides nothing, unless it is an interface method matching a public method of
   * {@code java.lang.Object}.
   *
   * @param impl           A reference to the enclosing MethodSym
   * @param hasSuperMethod indicates whether the enclosing MethodSym is overriding a super method
   */
  private void checkForIllegalOverride(MethodSym impl, boolean hasSuperMethod) {
    List<SourceAnnotation> annotationList = impl.getSourceAnnotations();
    for (SourceAnnotation annotation : annotationList) {
      JavaType annotationType = annotation.getResolvedType();
      if (annotationType != null && "java.lang.Override".equals(annotationType.getQualifiedName())) {
        if (!hasSuperMethod && !isObjectMethodOverrideInInterface(impl)) {
          error((Sym) annotation, (short) 107);
        }
        break;
      }
    }
  }

  /**
   * Checks to see if impl, a method of an interface without super interfaces, matches a public
   * method of java.lang.Object.
   *
   * @param impl A reference to the enclosing MethodSym for an interface
   * @return a boolean flag indicating whether the interface method matches a public java.lang.Object method
   */
  private boolean isObjectMethodOverrideInInterface(MethodSym impl) {
    JavaClass owner = impl.getOwningClass();
    if (owner == null || !owner.isInterface() || owner.isAnnotation() || !owner.getInterfaces().isEmpty()) {
      return false;
    }
    final JavaClass objectClazz = provider.getClassByVMName("java/lang/Object");
    final String thisMethodName = impl.getName();
    if (objectClazz == null || thisMethodName == null) {
      return false; // can't resolve types
    }

    final Collection<JavaMethod> objectMethods = objectClazz.getDeclaredMethods();
    Iterator<JavaMethod> iter = objectMethods.iterator();
    while (iter.hasNext()) {
      JavaMethod objectMethod = iter.next();
      // only override java.lang.Object public methods
      if (objectMethod.isConstructor() || !objectMethod.isPublic()) {
        continue;
      }
      if (thisMethodName.equals(objectMethod.getName())) {
        JavaType[] objectMethodParameterTypes = objectMethod.getParameterTypes();
        if (CommonUtilities.matchMethod(impl, objectMethodParameterTypes)) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Enum constants are resolved (arguments, etc.).
   *
   * @param impl Implementation enum constant symbol
   * @return The constructor invoked by the constant, or null if already processed
   */
  public final JavaMethod resolve(EnumConstantSym impl) {
    // Returns null for a constant that was already processed, not its constructor.
    if (impl.isProcessed()) {
      return null;
    }
    Object[] argAndTypes = getArgumentsAndTypes(impl);
    JavaHasType[] arguments = (JavaHasType[]) argAndTypes[0];
    JavaType[] argumentTypes = (JavaType[]) argAndTypes[1];
    // Allocate a new context
    CompilerContext previousContext = getCompilerContext();
    JavaMethod result;
    try {
      // The previous context is restored in finally even if the lookup throws. The constant is
      // marked processed only after a lookup that returns.
      CompilerContext context = newContext(impl);
      setCompilerContext(context);
      result = context.findMethod(null, impl.getResolvedType(), "<init>", null,
          arguments, argumentTypes, null);
    } finally {
      setCompilerContext(previousContext);
    }
    impl.setProcessed();
    return result;
  }

  private Object[] getArgumentsAndTypes(EnumConstantSym impl) {
    JavaHasType[] arguments;
    JavaType[] argumentTypes;
    final ListExpr argumentsSym = impl.getArgumentsSym();
    if (argumentsSym != null) {
      arguments = new JavaHasType[argumentsSym.getOperandCount()];
      argumentTypes = getArgumentTypes(argumentsSym, null);
      for (int i = 0; i < arguments.length; i++) {
        arguments[i] = argumentsSym.getOperandAt(i);
      }
    } else {
      // A constant without an argument list is looked up like one with empty parentheses.
      arguments = new JavaHasType[0];
      argumentTypes = new JavaType[0];
    }
    // Element 0 holds the argument expressions and element 1 holds their types.
    return new Object[]{arguments, argumentTypes};
  }

  /**
   * Checks that no record component is named like a method of java.lang.Object and that no
   * component name is declared twice.
   *
   * @param impl Implementation record header symbol
   */
  public final void compile(RecordHeaderSym impl) {
    assert !skipCompilations();
    final Set<String> declaredComponents = new HashSet<>();
    for (final RecordComponentSym component : impl.getComponents()) {
      final String name = component.getName();
      switch (name) {
        case "clone", "finalize", "getClass", "hashCode", "notify", "notifyAll", "toString", "wait" -> {
          // A record component must not be named clone, finalize, getClass, hashCode, notify, notifyAll, toString, or wait.
          error(impl.getNameSym(), (short)137, name);
        }
      }
      // A record component must not have the same name as a previously declared record component.
      if (!declaredComponents.add(name)) {
        error(component, (short) 52, name);
      }
    }
  }

  /**
   * Compile enum constant ensure the compiler can resolve the 'new' for this constant and that no
   * other enum constant of the same name has been processed.
   *
   * @param impl Implementation enum constant symbol
   */
  public final void compile(EnumConstantSym impl) {
    assert !skipCompilations();
    JavaMethod body = impl.getCompiledObject();
    // No compiled constructor means resolution found no matching constructor. The error names the
    // nearest enclosing ClassSym and points at the constant if there is none.
    if (body == null) {
      // Didn't resolve correctly
      Object[] argAndTypes = getArgumentsAndTypes(impl);
      String errorName = impl.getName();
      JavaElement errorRef = impl.getOwner();
      while (errorRef != null) {
        if (errorRef instanceof ClassSym) {
          errorName = ((ClassSym) errorRef).getName();
          break;
        }
        errorRef = errorRef.getOwner();
      }
      error(impl, (short) 60, errorName, argAndTypes[1], errorRef != null ? errorRef : impl, null);
    }
    // Report a duplicate of an already processed enum constant with the same name.
    String name = impl.getName();
    if (name != null && name.length() > 0) {
      Sym owner = impl.getParentSym();
      while (owner != null) {
        if (owner instanceof ClassBodySym) {
          ClassBodySym parent = (ClassBodySym) owner;
          List enums = parent.getSourceEnumConstants();
          Iterator iter = enums.iterator();
          while (iter.hasNext()) {
            EnumConstantSym enumImpl = (EnumConstantSym) iter.next();
            if (enumImpl == impl) {
              continue;
            }
            // Only constants already processed are compared, so the one processed first stays
            // unreported. One report per constant is enough.
            if (enumImpl.isProcessed() && name.equals(enumImpl.getName())) {
              error(impl, (short) 52, name, enumImpl);
              return;
            }
          }
          break;
        }
        owner = owner.getParentSym();
      }
    }
  }

  /**
   * Resolves the type of a switch expression.
   */
  @SuppressWarnings("deprecation")
  @Override
  public JavaHasType resolve(final SwitchExpr switchExpression) {
    compileSwitchElement(switchExpression);
    // If there is a target type, the switch expression has that type.
    Collection<JavaType> targetTypes = CommonUtilities.getTargetType(switchExpression, null);
    final JavaType targetType = targetTypes.isEmpty() ? null : targetTypes.iterator().next();
    if (targetType != null) {
      return targetType.getThisValue();
    }
    final List<JavaType> resultTypes = new ArrayList<>();
    final List<Object> constantValues = new ArrayList<>();
    for(SourceSwitchLabel label : switchExpression.getSwitchLabels()) {
      if(label.hasRule()) {
        SourceElement element = label.getRuleElement();
        if(element instanceof SourceExpression expression) {
          collectTypes(expression, expression, targetType, resultTypes, constantValues);
        } else if(element instanceof SourceBlock block) {
          block.visitSelf(new SourceVisitor<SourceBlock>() {
            @Override
            public void whenEnterYieldStatement(final SourceYieldStatement statement) {
              collectTypes(statement, statement.getExpression(), targetType, resultTypes, constantValues);
            }

            @Override
            public void whenEnterSwitchStatement(final SourceSwitchStatement statement) {
              // If we've hit an inner switch statement then we should no longer process it, the inner statement will be processed separately
              cancelSubtree();
            }

            @Override
            public void whenEnterSwitchExpression(final SourceSwitchExpression expression) {
              // If we've hit an inner switch expression then we should no longer process it, the inner expression will be processed separately
              cancelSubtree();
            }
          });
        }
      } else {
        final List<SourceElement> elements = label.getStatementGroupElements();
        for(SourceElement element : elements) {
          // Look for yield statements in block and resolve them
          element.visitSelf(new SourceVisitor<SourceElement>() {
            @Override
            public void whenEnterYieldStatement(final SourceYieldStatement statement) {
              collectTypes(statement, statement.getExpression(), targetType, resultTypes, constantValues);
            }

            @Override
            public void whenEnterSwitchStatement(final SourceSwitchStatement statement) {
              // If we've hit an inner switch statement then we should no longer process it, the inner statement will be processed separately
              cancelSubtree();
            }

            @Override
            public void whenEnterSwitchExpression(final SourceSwitchExpression expression) {
              // If we've hit an inner switch expression then we should no longer process it, the inner expression will be processed separately
              cancelSubtree();
            }
          });
        }
      }
    }
    Set<JavaType> uniqueResultTypes = new HashSet<>(resultTypes);
    Set<JavaType> booleanTypes = booleanTypesSet();
    Set<JavaType> numericTypes = numericTypesSet();
    if (uniqueResultTypes.size() == 1) { // all of the result expressions are of the same type T
      // The result and constant lists run in step, one entry per result expression. A single
      // distinct type T makes the switch expression of type T.
      return resultTypes.iterator().next().getThisValue();
    } else if (uniqueResultTypes.equals(booleanTypes)) { // all are either boolean or Boolean
      // Equality with the boolean set means both boolean and Boolean occur. Because that set is a
      // LinkedHashSet filled primitive first, the primitive boolean is returned.
      return booleanTypes.iterator().next().getThisValue();
    } else if (uniqueResultTypes.stream().allMatch(t -> numericTypes.contains(t))) {
      if (uniqueResultTypes.size() == 1) {
        return uniqueResultTypes.iterator().next().getThisValue();
      }
      // All result types are numeric: pick the widest primitive type after unboxing
      Set<String> uniqueUnboxedTypes = uniqueResultTypes.stream()
        .map(t -> PrimitiveType.applyUnboxingConversion(t).getName())
        .collect(Collectors.toSet());
      // The type of the switch expression is one among double, float, long and int
      if (uniqueUnboxedTypes.contains("double")) {
        return PrimitiveType.lookupPrimitive("double").getThisValue();
      }
      if (uniqueUnboxedTypes.contains("float")) {
        return PrimitiveType.lookupPrimitive("float").getThisValue();
      }
      if (uniqueUnboxedTypes.contains("long")) {
        return PrimitiveType.lookupPrimitive("long").getThisValue();
      }
      final JavaType INT_TYPE = PrimitiveType.getPrimitiveType((byte) 4); // int
      final JavaType SHORT_TYPE = PrimitiveType.getPrimitiveType((byte) 3); // short
      final JavaType BYTE_TYPE = PrimitiveType.getPrimitiveType((byte) 1); // byte
      final JavaType CHAR_TYPE = PrimitiveType.getPrimitiveType((byte) 2); // char
      final Set<Object> uniqueConstantValues = new HashSet<>(constantValues);
      // A non-constant int result makes the type int
      if (uniqueUnboxedTypes.contains("int") && uniqueConstantValues.contains(null)) {
        return INT_TYPE.getThisValue();
      }
      // short, unless an int constant is not representable as short
      if (uniqueUnboxedTypes.contains("short") && !uniqueUnboxedTypes.contains("char")) {
        JavaType resolvedType = SHORT_TYPE;
        if (!uniqueUnboxedTypes.contains("int")) {
          return resolvedType.getThisValue();
        }
        for (final Object constantValue : uniqueConstantValues) {
          if (constantValue instanceof Integer i) {
            int value = i;
            if (value < Short.MIN_VALUE || value > Short.MAX_VALUE) {
              resolvedType = null;
            }
          }
        }
        if (resolvedType != null) return resolvedType.getThisValue();
      }
      // byte, unless an int constant is not representable as byte
      if (uniqueUnboxedTypes.contains("byte") && !uniqueUnboxedTypes.contains("short")
        && !uniqueUnboxedTypes.contains("char")) {
        JavaType resolvedType = BYTE_TYPE;
        if (!uniqueUnboxedTypes.contains("int")) {
          return resolvedType.getThisValue();
        }
        for (final Object constantValue : uniqueConstantValues) {
          if (constantValue instanceof Integer i) {
            int value = i;
            if (value < Byte.MIN_VALUE || value > Byte.MAX_VALUE) {
              resolvedType = null;
            }
          }
        }
        if (resolvedType != null) return resolvedType.getThisValue();
      }
      // char, unless an int constant is not representable as char
      if (uniqueUnboxedTypes.contains("char") && !uniqueUnboxedTypes.contains("short")
        && !uniqueUnboxedTypes.contains("byte")) {
        JavaType resolvedType = CHAR_TYPE;
        if (!uniqueUnboxedTypes.contains("int")) {
          return resolvedType.getThisValue();
        }
        for (final Object constantValue : uniqueConstantValues) {
          if (constantValue instanceof Integer i) {
            int value = i;
            if (value < Character.MIN_VALUE || value > Character.MAX_VALUE) {
              resolvedType = null;
            }
          }
        }
        if (resolvedType != null) return resolvedType.getThisValue();
      }
      // Otherwise the type is int
      return INT_TYPE.getThisValue();
    } else {
      // If the return types are different then get the least upper bound (LUB)
      final Set<JavaType> uniqueBoxedTypes = uniqueResultTypes.stream()
        .map(t -> t.isPrimitive() ? Conversions.applyBoxingConversion(t, (JavaProvider) provider, jdkVersion) : t)
        .collect(Collectors.toSet());
      final Iterator<JavaType> iterator = uniqueBoxedTypes.iterator();
      if (uniqueBoxedTypes.size() == 1) {
        return iterator.next().getThisValue();
      }
      // The least upper bound is folded pairwise across all distinct boxed types.
      JavaType lub = iterator.next();
      while (iterator.hasNext()) {
        lub = CompilerUtilities.leastUpperBound(provider, lub, iterator.next());
      }
      while (iterator.hasNext()) {}
      return lub.getThisValue();
    }
  }

  private Set<JavaType> numericTypesSet() {
    final PrimitiveType BYTE = PrimitiveType.getPrimitiveType((byte) 1);
    final PrimitiveType SHORT = PrimitiveType.getPrimitiveType((byte) 3);
    final PrimitiveType CHAR = PrimitiveType.getPrimitiveType((byte) 2);
    final PrimitiveType INT = PrimitiveType.getPrimitiveType((byte) 4);
    final PrimitiveType LONG = PrimitiveType.getPrimitiveType((byte) 5);
    final PrimitiveType FLOAT = PrimitiveType.getPrimitiveType((byte) 6);
    final PrimitiveType DOUBLE = PrimitiveType.getPrimitiveType((byte) 7);
    final Set<JavaType> numerics = new HashSet<>();
    // Primitive numeric types
    numerics.add(BYTE);
    numerics.add(SHORT);
    numerics.add(CHAR);
    numerics.add(INT);
    numerics.add(LONG);
    numerics.add(FLOAT);
    numerics.add(DOUBLE);
    // Boxed numeric types
    numerics.add(PrimitiveType.applyBoxingConversion(BYTE, provider, jdkVersion));
    numerics.add(PrimitiveType.applyBoxingConversion(SHORT, provider, jdkVersion));
    numerics.add(PrimitiveType.applyBoxingConversion(CHAR, provider, jdkVersion));
    numerics.add(PrimitiveType.applyBoxingConversion(INT, provider, jdkVersion));
    numerics.add(PrimitiveType.applyBoxingConversion(LONG, provider, jdkVersion));
    numerics.add(PrimitiveType.applyBoxingConversion(FLOAT, provider, jdkVersion));
    numerics.add(PrimitiveType.applyBoxingConversion(DOUBLE, provider, jdkVersion));
    return numerics;
  }

  private Set<JavaType> booleanTypesSet() {
    final PrimitiveType BOOLEAN = PrimitiveType.getPrimitiveType((byte) 0);
    final Set<JavaType> booleans = new LinkedHashSet<>();
    booleans.add(BOOLEAN);
    booleans.add(PrimitiveType.applyBoxingConversion(BOOLEAN, provider, jdkVersion));
    return booleans;
  }

  /**
   * Collect types from element, or check them against the target type if there is one.
   *
   * @param element           The element.
   * @param expression        The expression.
   * @param targetType        The target type.
   * @param resultTypes       The result types.
   * @param constantValues    The constant values.
   */
  private void collectTypes(final SourceElement element, final SourceExpression expression, final JavaType targetType,
    final List<JavaType> resultTypes, final List<Object> constantValues) {
    // With a target type, each result expression must be assignable to it.
    JavaType elementType = expression.getResolvedType();
    Object constantValue = expression.getConstantValue();
    if (targetType == null) {
      resultTypes.add(elementType);
      constantValues.add(constantValue);
    } else {
      // A non-null constant value is passed so constant narrowing is allowed in the assignment
      // check, e.g. int constant 5 into a byte target.
      if (!Conversions.applyAssignmentConversion(elementType, expression, targetType, constantValue != null, provider, jdkVersion)) {
        error((Sym) element,  (short)133, targetType, elementType);
      }
    }
  }

  /**
   * Determines the super class from the class kind; also considers that an anonymous class's super
   * class could be the type of a nested class.
   */
  private JavaType resolveSuperclass(final ClassSym impl) {
    JavaType superClassCookie = null;
    switch (impl.getClassKind()) {
    case CLASS -> {
      // java.lang.Object is the only class with no superclass.
      if ("java.lang.Object".equals(impl.getRawName())) {
        return null;
      }
    }
    case RECORD -> {
      superClassCookie = getSystemClass("java/lang/Record");
    }
    case ENUM -> {
      JavaType rawEnumType = provider.getClassByVMName("java/lang/Enum");
      if (rawEnumType != null) {
        // get the enum type parametrized on us
        JavaType[] parameterizedBy = new JavaType[] { impl };
        superClassCookie = CommonUtilities.createParameterizedType(provider, rawEnumType, parameterizedBy);
        if (superClassCookie == null) {
          superClassCookie = rawEnumType;
        }
      }
    }
    case INTERFACE -> {
      // no need to compute the super class
      return null;
    }
    case ANNOTATION -> {
      superClassCookie = getSystemClass("java/lang/annotation/Annotation");
    }
    }
    // A kind that fixed no superclass falls back to an explicit extends, then to the owning class
    // for an anonymous class, and finally to the preloaded class.
    if (superClassCookie == null) {
      TypeSym typeSym = (TypeSym) impl.getSourceSuperclass();
      if (typeSym != null) {
        JavaType javaType = (JavaType) typeSym.resolve((CompilerDriver) this);
        if (javaType != null) {
          return javaType;
        }
      }

      // this is an anonymous class
      if (impl.isAnonymousClass()) {
        Sym owner = impl.getParentSym();
        if (owner != null && owner.symKind == 7) {
          superClassCookie = impl.getOwningClassSym();
        }
      }
      if (superClassCookie == null) {
        // Any other type boils down to java.lang.Object
        superClassCookie = getPreloadedClass((byte) 4);
      }
    }
    return superClassCookie;
  }

  /**
   * Sets the super class and interfaces of a type variable from its bounds.
   */
  private void resolveBounds(TypeParameterSym impl) {
    TypeVariableObj tvobj = impl.getTypeVariableObj();
    // Reset before use so a repeated resolution keeps no stale bounds. Circular bounds are
    // reported and ignored, leaving only the fallback superclass.
    tvobj.typeSuperclass = null;
    tvobj.typeInterfaces = Collections.emptyList();
    boolean hasBoundsCircularity = false;
    if (CommonUtilities.hasBoundsCircularity(impl)) {
      hasBoundsCircularity = true;
      error(impl, (short) 53);
    }
    TypeSym firstBound = impl.getFirstBoundSym();
    if (!hasBoundsCircularity && firstBound != null) {
      // If there are no additional bounds (i.e. if there is only one bound) then the
      //  type itself is treated as the type to use (not its super/interfaces).
      List bounds = impl.getSourceBounds();
      // A single bound is used itself, as the superclass for a class or as the only interface.
      if (bounds.size() == 1) {
        JavaType javaType = firstBound.getResolvedType();
        if (javaType != null) {
          if (!javaType.isInterface()) {
            tvobj.typeSuperclass = javaType;
          } else {
            tvobj.typeInterfaces = Arrays.asList(new JavaType[]{javaType});
          }
        }
      } else {
        // There are possibly multiple interfaces
        ArrayList list = new ArrayList();
        list.addAll(impl.getObjects((byte) 27));
        if (!list.isEmpty()) {
          // With several bounds only the first may be a class. For T extends Number &
          // Comparable<T>, Number becomes the superclass and Comparable<T> the interface list.
          JavaType candidate = (JavaType) list.get(0);
          if (!candidate.isInterface()) {
            tvobj.typeSuperclass = candidate;
            list.remove(0);
          }
        }
        tvobj.typeInterfaces = list;
      }
    }
    if (tvobj.typeSuperclass == null) {
      // Java semantics dictates it is at least java.lang.Object
      tvobj.typeSuperclass = getPreloadedClass((byte) 4);
    }
  }

  /**
   * Returns true if the class contains enum constants, static fields that have initializers or
   * static initializers.
   */
  private boolean needsClinitMethod(ClassSym impl) {
    // Any static field with an initializer counts, compile-time constants included.
    if (!impl.getSourceEnumConstants().isEmpty()) {
      return true;
    }
    for (SourceFieldVariable field : impl.getSourceFieldVariables()) {
      if (field.isStatic() && field.getInitializer() != null) {
        return true;
      }
    }
    for (SourceClassInitializer sym : impl.getSourceInitializers()) {
      if (sym.isStatic()) {
        return true;
      }
    }
    return false;
  }

  /**
   * A set of classes is provided and checked for duplicated names.
   *
   * @param classes Collection of class symbols to test
   */
  protected final void processClassDuplicates(Collection<SourceClass> classes) {
    if (skipCompilations()) {
      return;
    }
    Map<String, SourceClass> previous = new HashMap<String, SourceClass>();
    for (SourceClass impl : classes) {
      String name = impl.getName();
      SourceClass prior = previous.get(name);
      // The first class of a name is kept and each later one is reported against it.
      if (prior != null) {
        error((Sym) impl, (short) 52, name, prior);
      } else {
        previous.put(name, impl);
      }
    }
  }
}
