/*
 * Static helpers for the compiler: type tests for boolean, numeric and integral types, a pairwise
 * check of which overload is more specific, least-upper-bound computation for two types, an
 * access-weakening test for overrides, and construction of error symbols. The generateError
 * overloads funnel into generateErrorImpl. It resolves the reporting symbol, builds an ErrorSym
 * and fills in message arguments through the elementToDisplayText family. It narrows the source
 * range for some codes and attaches the error both to the file's compileErrors node and to the
 * file object's error data. The least-upper-bound path runs leastUpperBound, getEqualBound,
 * trimUpperBoundInterfaces and addUpperBoundInterface, and getEqualBound recurses back into
 * leastUpperBound for type arguments.
 */
package oracle.javatools.parser.java.v2.internal.compiler;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Set;

import oracle.javatools.parser.java.v2.JavaProvider;
import oracle.javatools.parser.java.v2.JavaTokens;
import oracle.javatools.parser.java.v2.JdkVersion;
import oracle.javatools.parser.java.v2.common.CommonUtilities;
import oracle.javatools.parser.java.v2.common.PrimitiveType;
import oracle.javatools.parser.java.v2.common.QuickJavaClass;
import oracle.javatools.parser.java.v2.internal.InternalUtilities;
import oracle.javatools.parser.java.v2.internal.symbol.AnnotateSym;
import oracle.javatools.parser.java.v2.internal.symbol.ErrorSym;
import oracle.javatools.parser.java.v2.internal.symbol.FileSym;
import oracle.javatools.parser.java.v2.internal.symbol.MemberSym;
import oracle.javatools.parser.java.v2.internal.symbol.MethodSym;
import oracle.javatools.parser.java.v2.internal.symbol.NameSym;
import oracle.javatools.parser.java.v2.internal.symbol.Sym;
import oracle.javatools.parser.java.v2.internal.symbol.SymFactory;
import oracle.javatools.parser.java.v2.internal.symbol.stmt.FinallyStmt;
import oracle.javatools.parser.java.v2.model.JavaClass;
import oracle.javatools.parser.java.v2.model.JavaElement;
import oracle.javatools.parser.java.v2.model.JavaField;
import oracle.javatools.parser.java.v2.model.JavaMethod;
import oracle.javatools.parser.java.v2.model.JavaPackage;
import oracle.javatools.parser.java.v2.model.JavaType;
import oracle.javatools.parser.java.v2.model.JavaTypeVariable;
import oracle.javatools.parser.java.v2.model.JavaVariable;
import oracle.javatools.parser.java.v2.model.SourceElement;
import oracle.javatools.parser.java.v2.model.SourceHasName;
import oracle.javatools.parser.java.v2.model.UnresolvedType;
import oracle.javatools.parser.java.v2.scanner.TokenArray;
import oracle.javatools.util.MultiMap;

/**
 * Abstract, so the instance methods such as the generateError family are reached through a
 * subclass instance, while most type helpers are static.
 */
public abstract class CompilerUtilities extends InternalUtilities
  implements ObjConstants
  {
  /**
   * Placeholder text used in messages when an element, owner or scope is null or of a kind the
   * display helpers do not recognise.
   */
  private static final String kUnknown = "<unknown>";
  /**
   * Prefix that elementToDisplayText strips from qualified type names, so "java.lang.Integer"
   * shows as "Integer".
   */
  protected static final String kJavaLang = "java.lang";
  protected static final String kJavaLangStar = "java.lang.*";
  protected static final String kJavaLangString = "java.lang.String";

  // Text of the "this" and "super" keywords.
  static final String kThis = "this";
  static final String kSuper = "super";
  // Name used for constructors.
  static final String kInit = "<init>";

  /**
   * True only when the parent symbol has kind 71 and the grandparent has kind 1; a missing parent
   * or grandparent gives false.
   */
  protected static boolean isComponentAssignment(Sym e)
    {
    final Sym parent = e.getParentSym();
    if (parent != null && parent.symKind == 71)
      {
      final Sym grandpa = parent.getParentSym();
      return grandpa != null && grandpa.symKind == 1;
      }
    return false;
    }

    /**
     *
     * @param m method to test
     * @param test is this method one is more specific
     * @param argumentTypes types of the method argument, can be null if the argument types are not known
     * @param allowBoxing whether boxing is allowed
     * @param provider type provider
     * @param jdkVersion JDK version
     * @return whether m is a more specific overloaded version of test.
     */

  protected static boolean isMoreSpecific(JavaMethod m, JavaMethod test, JavaType[] argumentTypes, boolean allowBoxing, JavaProvider provider, JdkVersion jdkVersion)
    {
    final Collection<JavaVariable> mThings = m.getParameters();
    final Collection<JavaVariable> testThings = test.getParameters();
    final boolean isVarargs = m.isVarargs();
    final boolean testIsVarargs = test.isVarargs();

    // With no argument types, argc is 0, so the i0 check below fires on the first pass and the
    // argument-based tie break is never used.
    final int argc = argumentTypes != null ? argumentTypes.length : 0;
    // If lengths don't match, then m is not more specific.
    if ((mThings.size() != testThings.size()) && !isVarargs && !testIsVarargs)
    {
      return false;
    }
    Iterator<JavaVariable> mThingIt = mThings.iterator();
    Iterator<JavaVariable> testIt = testThings.iterator();
    JavaType mType = null;
    JavaType testType = null;
    JavaType argType = null;
    // i0 counts loop passes for the out-of-arguments check, i1 indexes argumentTypes, and cvt
    // counts parameter pairs that needed a method conversion.
    int i0 = 0;
    int i1 = 0;
    int cvt = 0;
    // Walks both parameter lists in step. When a varargs method runs out of parameters, its type
    // variable keeps the previous value, so its varargs component type keeps lining up against the
    // other method's remaining parameters.
    while (true)
      {
      final boolean lookingAtM = mThingIt.hasNext();
      final boolean lookingAtTest = testIt.hasNext();
      if (!lookingAtM && !lookingAtTest)
        {
        // We really never should reach this point, unless we end up doing a comparison and everything
        // is exactly the same, both methods have an unmatched varargs argument, and the argument list
        // came from JavaType.getArgumentTypes(), which the caller is responsible for passing in
        // then this could be true, but calling getArgumentTypes() is crazy.
        return true;
        }
      // After exactly argc passes, if only one method still has parameters, the answer is whether
      // any earlier pair needed a conversion. For example, with one argument, if the first pair
      // was counted in cvt and only m has a further parameter, the result is true.
      if (i0++ == argc && (lookingAtM != lookingAtTest))
          {
            /**
             * We are out of candidate method arguments, and one of the methods have more
             * non varargs arguments than the other - in this case if we have seen another argument that
             * needed to be converted - then pick the one with more arguments.
             */
          return cvt > 0;
        }
      if (lookingAtM)
        {
        JavaVariable mVar = mThingIt.next();
        mType = mVar.getResolvedType();
        // A varargs array parameter is compared by its component type, so that String... lines up
        // with a plain String parameter of the other method.
        if (mVar.isVarargs() && mType != null && mType.isArray())
          {
          mType = mType.getComponentType();
          }
        }
      else if (!isVarargs)
        {
        // Am I really only bigger because *args has no element?
        return true;  // no comparison was made
        }

      if (lookingAtTest)
        {
        JavaVariable testVar = testIt.next();
        testType = testVar.getResolvedType();
        if (testVar.isVarargs() && testType != null && testType.isArray())
          {
          testType = testType.getComponentType();
          }
        }
      else if (!testIsVarargs)
        {
        // Am I really only bigger because *args has no element?
        return true; // no comparison was made
        }
      
      // Positions past the end of argumentTypes give a null argType, which turns off the
      // argument-based comparison for that pair.
      argType = i1 < argc ? argumentTypes[i1] : null;
      i1++;
      
      // At the last parameter of both methods, an array argument favours the non-varargs method. A
      // fixed-arity m beats a varargs test here, and a varargs m loses to a fixed-arity test.
      if ((argType != null) && argType.isArray() && !mThingIt.hasNext() && !testIt.hasNext())
        {
        if (m.isVarargs() && !testIsVarargs)
          {
          return false; // no comparison was made
          }
        else if (test.isVarargs() && !m.isVarargs())
          {
          return true; // no comparison was made
          }
        }

      // Both parameter types unresolved: the pair decides nothing and the loop moves on to the
      // next pair.
      if (mType == null && testType == null)
        {
        // we may have arg types and arg names
        continue;
        }
      // Exactly one side unresolved makes the methods incomparable, and m is reported as not more
      // specific.
      if (mType == null || testType == null)
        {
        return false;  // no comparison was made
        }
      if (mType.equals(testType))
        continue;

      // try to use the argument types for comparing methods (if they are applicable)
      if (argType != null)
        {
        // When boxing is allowed, all three types are unboxed before the equality test, so an
        // exact match decides at once. For example, an Integer argument with m(int) and test(long)
        // unboxes to int, matches only m, and returns true.
        JavaType concreteArgType = argType;
        JavaType concreteMType = mType;
        JavaType concreteTestType = testType;

        if (allowBoxing)
          {
          concreteArgType = getUnboxedType(argType, jdkVersion);
          concreteMType = getUnboxedType(mType, jdkVersion);
          concreteTestType = getUnboxedType(testType, jdkVersion);
          }

        final boolean mMatch = concreteArgType.equals(concreteMType);
        final boolean testMatch = concreteArgType.equals(concreteTestType);
        if (mMatch && !testMatch)
          return true;
        if (testMatch && !mMatch)
          return false;
        }
        
      // Even if this is a true conversion, the very existence of a single conversion that must be made
      // to distinguish Method 1 from Method 2 may not be sufficient.  There can be cases where two or more
      // useless and invisible array brackets in a parameter distinguish them.  We expect to find another
      // conversion, otherwise we should return the method without that invisible constraint.
      if (applyMethodConversion(mType, testType, allowBoxing, provider, jdkVersion))
        {
        cvt++;
        }
      else
        {
        return false;
        }
      }


    }

  /**
   * Returns the primitive given by applyUnboxingConversion for wrapper types and the type
   * unchanged otherwise, so callers can compare without a null check.
   */
  private static JavaType getUnboxedType(JavaType javaType, JdkVersion jdkVersion) {
    JavaType unboxedType = PrimitiveType.applyUnboxingConversion(javaType, jdkVersion);
    if (unboxedType != null) {
      return unboxedType;
    } else {
      return javaType;
     }
  }

  /**
   * Test whether given type is of type boolean
   */
  protected static boolean isBooleanType(JavaType type)
    {
    if (type == null)
      return false;
    // Reference types count only when their raw name is java.lang.Boolean, and primitives only
    // when named boolean.
    if (!type.isPrimitive())
      {
      return "java.lang.Boolean".equals(type.getRawName());
      }
    else
      return "boolean".equals(type.getName());
    }

  /**
   * Test whether given type is of type void
   */
  protected static boolean isVoidType(JavaType type)
    {
    return PrimitiveType.getVoidType().equals(type);
    }

  /**
   * Test whether given type is numeric.
   */
  protected static boolean isNumericType(JavaType type, JdkVersion jdkVersion)
    {
    if (type == null)
      {
      return false;
      }
    // A reference type counts as numeric only if unboxing yields a primitive, so non-wrapper
    // classes give false.
    if (!type.isPrimitive())
      {
      final PrimitiveType primitive = PrimitiveType.applyUnboxingConversion(type, jdkVersion);
      return primitive != null && primitive.isNumeric();
      }
    else
      {
      // The cast relies on every type reporting isPrimitive being a PrimitiveType instance, and
      // the same holds in the integral tests below.
      PrimitiveType primitive = (PrimitiveType)type;
      return primitive.isNumeric();
      }
    }

  /**
   * Test whether given type is integral.
   */
  protected static boolean isIntegralType(JavaType type, JdkVersion jdkVersion)
    {
    if (type == null)
      {
      return false;
      }
    if (type.isPrimitive())
      {
      final PrimitiveType primitive = (PrimitiveType)type;
      return primitive.isIntegral();
      }
    else
      {
      PrimitiveType primitive = PrimitiveType.applyUnboxingConversion(type, jdkVersion);
      return primitive != null && primitive.isIntegral();
      }
    }

  /**
   * Tests if given type is integral or boolean type.
   *
   * @param type - type to test
   * @param jdkVersion - jdk version
   * @return <code>true</code> if type is integral or boolean
   */
  protected static boolean isIntegralOrBooleanType(JavaType type, JdkVersion jdkVersion)
    {
    if (type == null)
      {
      return false;
      }
    PrimitiveType primitive;
    if (type.isPrimitive())
      {
      primitive = (PrimitiveType)type;
      }
    else
      {
      // A null result from unboxing means the type is not a wrapper, which the return test below
      // turns into false.
      primitive = PrimitiveType.applyUnboxingConversion(type, jdkVersion);
      }
    // prim code 0 is boolean
    return primitive != null && (primitive.isIntegral() || primitive.primCode == 0);
  }

  /**
   * One null side returns the other. Same-descriptor pairs are settled by getEqualBound. Otherwise
   * each side's hierarchy is searched for ancestors that accept the other side's erasure, and the
   * class parts are merged by getUpperBound. The interface lists are trimmed against each other in
   * both directions and then concatenated.
   */
  public static JavaType leastUpperBound(JavaProvider provider, JavaType one, JavaType two)
  {
    if (one == null)
    {
      return two;
    }
    else if (two == null)
    {
      return one;
    }

    JavaType equalBound = getEqualBound(one, two, provider);
    if (equalBound != null)
    {
      return equalBound;
    }

    JavaType erasedOne = one.getTypeErasure();
    JavaType erasedTwo = two.getTypeErasure();
    QuickJavaClass oneLeastUpperBound = leastUpperBound(one, erasedTwo);
    QuickJavaClass twoLeastUpperBound = leastUpperBound(two, erasedOne);
    JavaType leastUpperBoundClass = getUpperBound(oneLeastUpperBound.getSuperclass(), twoLeastUpperBound.getSuperclass(), provider);
    List<JavaType> upperBoundInterfaces = new ArrayList<JavaType>();
    // Both calls edit the interface lists of the two partial bounds in place, so the addAll steps
    // below add only the interfaces that survived trimming, after any merged bounds.
    trimUpperBoundInterfaces(oneLeastUpperBound, twoLeastUpperBound, upperBoundInterfaces, provider);
    trimUpperBoundInterfaces(twoLeastUpperBound, oneLeastUpperBound, upperBoundInterfaces, provider);
    upperBoundInterfaces.addAll(oneLeastUpperBound.getInterfaces());
    upperBoundInterfaces.addAll(twoLeastUpperBound.getInterfaces());

    // No interfaces gives the class alone. A single interface over java.lang.Object gives that
    // interface. Anything else becomes a composite QuickJavaClass of the class and its interfaces.
    if (upperBoundInterfaces.isEmpty())
    {
      return leastUpperBoundClass;
    }
    else if (upperBoundInterfaces.size() == 1 && "java.lang.Object".equals(leastUpperBoundClass.getRawName()))
    {
      return upperBoundInterfaces.get(0);
    }
    else
    {
      return new QuickJavaClass(leastUpperBoundClass, upperBoundInterfaces);
    }
  }

  /**
   * For each interface pair, getUpperBound returns one of the two by identity or a new merged
   * bound. The interface not returned is removed, and a new bound removes both and is recorded.
   * For example, Serializable on both sides compares equal, so getEqualBound returns one's copy
   * and two's copy is dropped.
   */
  private static void trimUpperBoundInterfaces(QuickJavaClass one, QuickJavaClass two, List<JavaType> upperBoundInterfaces, JavaProvider provider)
  {
    // Scratch lists come from the pool through allocArrayList and are handed back in the finally
    // block, even if a comparison throws.
    final ArrayList<Object> oneRemoves = allocArrayList();
    final ArrayList<Object> twoRemoves = allocArrayList();
    try
    {
      for (JavaType oneInterface : one.getInterfaces())
      {
        for (JavaType twoInterface : two.getInterfaces())
        {
          JavaType upperBound = getUpperBound(oneInterface, twoInterface, provider);
          if (upperBound == twoInterface)
          {
            oneRemoves.add(oneInterface);
          }
          else if (upperBound == oneInterface)
          {
            twoRemoves.add(twoInterface);
          }
          else if (upperBound != oneInterface)
          {
            oneRemoves.add(oneInterface);
            twoRemoves.add(twoInterface);
            upperBoundInterfaces.add(upperBound);
          }
        }
        // Removals from two are applied only after its inner loop ends, and removals from one only
        // after the outer loop ends, so neither list changes while it is being iterated.
        for (Object twoRemove : twoRemoves)
        {
          two.getInterfaces().remove(twoRemove);
        }
        twoRemoves.clear();
      }
      for (Object oneRemove : oneRemoves)
      {
        one.getInterfaces().remove(oneRemove);
      }
      oneRemoves.clear();
    }
    finally
    {
      freeArrayList(oneRemoves);
      freeArrayList(twoRemoves);
    }
  }

  /**
   * Returns null if either side is null, the equal bound when descriptors match, and otherwise two
   * when one is assignable from two, else one.
   */
  private static JavaType getUpperBound(JavaType one, JavaType two, JavaProvider provider)
  {
    if (one == null || two == null)
    {
      return null;
    }
    else
    {
      JavaType equalBound = getEqualBound(one, two, provider);
      if (equalBound != null)
      {
        return equalBound;
      }
      else
      {
        return one.isAssignableFrom(two) ? two : one;
      }
    }
  }

  /**
   * Null when descriptors differ. Equal types return one. Raw types, differing argument counts and
   * unbound (null) wildcards return the erasure. Otherwise each type argument pair is combined
   * through leastUpperBound, and an argument is kept only if the result is that same object; if
   * not, the result is wrapped as a wildcard.
   */
  private static JavaType getEqualBound(JavaType one, JavaType two, JavaProvider provider)
  {
    if (one.getDescriptor().equals(two.getDescriptor()))
    {
      if (one.equals(two))
      {
        return one;
      }
      else if (one.hasActualTypeArguments() && two.hasActualTypeArguments())
      {
        Collection<JavaType> oneTypeArgs = one.getActualTypeArguments();
        Collection<JavaType> twoTypeArgs = two.getActualTypeArguments();
        // when raw types are used
        if (oneTypeArgs.size() != twoTypeArgs.size())
        {
          return one.getTypeErasure();
        }
        Iterator<JavaType> oneIter = oneTypeArgs.iterator();
        Iterator<JavaType> twoIter = twoTypeArgs.iterator();
        ArrayList<JavaType> typeArgs = new ArrayList<JavaType>();
        while (oneIter.hasNext())
        {
          JavaType oneTypeArg = oneIter.next();
          JavaType twoTypeArg = twoIter.next();
          // unbound wildcards
          if (oneTypeArg == null || twoTypeArg == null)
          {
            return one.getTypeErasure();
          }
          // Recursion into leastUpperBound for arguments. For example, List<Integer> and
          // List<Long> share a descriptor, their arguments combine into a new bound, and the
          // result is List with a wildcard over that bound.
          JavaType combined = leastUpperBound(provider, oneTypeArg, twoTypeArg);
          if (combined == null)
          {
            return one.getTypeErasure();
          }
          else if (combined == oneTypeArg)
          {
            typeArgs.add(oneTypeArg);
          }
          else
          {
            // "? extends combined"
            JavaType wildcardType = CommonUtilities.createWildcardType((byte) 1, combined, provider);
            typeArgs.add(wildcardType);
          }
        }
        return createParameterizedType(provider, one.getTypeErasure(), typeArgs.toArray(JavaType.EMPTY_ARRAY));
      }
      else
      {
        return one.getTypeErasure();
      }
    }
    else
    {
      return null;
    }
  }

  /**
   * Walks one's hierarchy and keeps each resolved ancestor that accepts erasedTwo, where a later
   * class replaces an earlier one. Once an ancestor is kept, its own hierarchy goes into
   * toBeSkipped so its supertypes are not added again. With no class found, one itself becomes the
   * class part.
   */
  private static QuickJavaClass leastUpperBound(JavaType one, JavaType erasedTwo)
  {
    JavaType leastUpperBoundClass = null;
    List<JavaType> leastUpperBoundInterfaces = new ArrayList<JavaType>();
    Set<JavaType> toBeSkipped = new HashSet<JavaType>();
    Set<JavaType> oneHierarchy = one.getHierarchy();
    for (JavaType ancestor : oneHierarchy)
    {
      if (ancestor == null)
      {
        continue;
      }
      ancestor = ancestor.getResolvedType();
      if (ancestor != null && !toBeSkipped.contains(ancestor) && ancestor.isAssignableFrom(erasedTwo))
      {
        if (ancestor.isInterface())
        {
          addUpperBoundInterface(ancestor, leastUpperBoundInterfaces);
        }
        else
        {
          leastUpperBoundClass = ancestor;
        }
        toBeSkipped.addAll(ancestor.getHierarchy());
      }
    }

    return new QuickJavaClass(leastUpperBoundClass == null ? one : leastUpperBoundClass, leastUpperBoundInterfaces);
  }

  /**
   * Keeps the list free of pairs where one entry is assignable from another. A new interface that
   * is assignable from an existing entry is dropped, and existing entries assignable from the new
   * one are removed before it is appended.
   */
  private static void addUpperBoundInterface(JavaType newUpperBound, List<JavaType> upperBounds)
  {
    for (Iterator<JavaType> iterator = upperBounds.iterator(); iterator.hasNext(); )
    {
      JavaType upperBound = iterator.next();
      if (newUpperBound.isAssignableFrom(upperBound))
      {
        return;
      }
      else if (upperBound.isAssignableFrom(newUpperBound))
      {
        iterator.remove();
      }
    }
    upperBounds.add(newUpperBound);
  }

  /**
   * Test if subject has weaker access like less visible
   *
   * @param subject to test
   * @param target method whose access is compared against
   * @return true if subject has weaker access
   */

  static boolean methodHasWeakerAccess(JavaMethod subject, JavaMethod target)
  {
    // Members of an interface are treated as public. For example, a protected target with a
    // package-private subject gives true, and a private target always gives false because the last
    // branch needs a package-private target.
    JavaClass owningClass = target.getOwningClass();
    boolean inInterface = owningClass != null && owningClass.isInterface();

    if (target.isPublic() || inInterface)
    {
      return !subject.isPublic();
    }
    else if (target.isProtected())
    {
      return subject.isPackagePrivate() || subject.isPrivate();
    }
    else
    {
      return target.isPackagePrivate() && subject.isPrivate();
    }
  }


  /**
   * The overloads drop trailing null data before calling generateErrorImpl. For example, (data0,
   * null) reduces to a single-element array, and (null, null) reduces to the empty array.
   */
  public final ErrorSym generateError(FileSym symFile, Sym cookie, short errorCode)
  {
    return generateErrorImpl(symFile, cookie, errorCode, EMPTY_OBJECT_ARRAY);
  }

  public final ErrorSym generateError(FileSym symFile, Sym cookie, short errorCode, Object data)
  {
    if (data != null)
      {
        return generateErrorImpl(symFile, cookie, errorCode, data);
        }
        else
      {
        return generateError(symFile, cookie, errorCode);
      }
  }

  public final ErrorSym generateError(FileSym symFile, Sym cookie, short errorCode, Object data0, Object data1)
  {
    if (data1 != null)
      {
        return generateErrorImpl(symFile, cookie, errorCode, data0, data1);
      }
      else
      {
        return generateError(symFile, cookie, errorCode, data0);
      }
  }


    /**
     * Create ErrorSym for compiler messages.
     *
     * @param symFile file the error belongs to
     * @param cookie symbol the error is reported on
     * @param errorCode compiler error code
     * @param data error reference data
     * @return errorsym
     */

  public final ErrorSym generateErrorImpl(FileSym symFile, Sym cookie, short errorCode, Object... data)
    {
    // When the cookie carries a caller context, the error is reported on that context's scope
    // symbol instead.
    final CallerContextImpl context = (CallerContextImpl)cookie.getContextImpl();
    if (context != null)
      {
      cookie = context.scopeCookie;
      }

    if (cookie == null)
      return null;

    // Skeleton symbols produce no error, and callers must accept a null result here and for a null
    // cookie.
    if (cookie.isSkeleton())
      return null;

    // Codes outside 39 to 138 inclusive go to panic, which prints the symbol before calling the
    // no-argument panic.
    boolean validRange = (39 <= errorCode && errorCode < 139);
    if (!validRange)
      {
      panic(cookie);
      }
    FileObj fileObj = symFile.getFileObj();
    // SymFactory creates a node of kind 8, which the code casts to ErrorSym; its range starts as
    // the cookie's range.
    ErrorSym errorSym = (ErrorSym)SymFactory.createNode(symFile, 8);
    errorSym.symFile = symFile;
    if (cookie != null)
      {
      errorSym.symStart = cookie.symStart;
      errorSym.symEnd = cookie.symEnd;
      errorSym.errorSymbol = cookie;
      // For method symbols the range is narrowed to the method name. Methods without a name symbol
      // keep the whole method range.
      if (cookie instanceof MethodSym) {
          NameSym ns = ((MethodSym) cookie).getNameSym();
          // this may be synthesized method, so we should not blow up here.
          if (ns != null) {
            errorSym.symStart = ns.symStart;
            errorSym.symEnd = ns.symEnd;
          }
      }
    }
    else
      {
        errorSym.symStart = 0;

        errorSym.symEnd = 0;
      }

    errorSym.errorCode = errorCode;
    errorSym.errorRefData = data;
    
    // The following code attempts to generate localized error message
    switch (errorCode)
      {
      case 43:
      case 48:
      case 115:
      {
        // Reference data 0 and 1 must be JavaTypes, and they become the message arguments in that
        // order.
        JavaType rhsType = (JavaType)errorSym.getErrorRefData(0);
        JavaType lhsType = (JavaType)errorSym.getErrorRefData(1);
        errorSym.setErrorMessageArguments(new String[]{elementToDisplayText(rhsType), elementToDisplayText(lhsType)});
        break;
      }
      case 49:
      case 57:
      case 58:
      case 63:
      case 64:
      case 65:
      case 66:
      case 67:
      case 69:
      case 72:
      case 73:
      case 94:
      case 110:
      case 112:
      case 117:
      case 136:
      {
        // Reference data 0 goes through the Object overload of elementToDisplayText, so its
        // runtime kind picks the text format.
        JavaElement thing = (JavaElement)errorSym.getErrorRefData(0);
        errorSym.setErrorMessageArguments(new String[]{elementToDisplayText(thing)});
        break;
      }
      case 52:
      case 54:
      case 62:
      case 68:
      case 70:
      case 75:
      case 78:
      case 89:
      case 90:
      case 91:
      case 103:
      case 111:
      {
        String name = (String)errorSym.getErrorRefData(0);
        errorSym.setErrorMessageArguments(new String[]{name});
        // For code 90 on symbol kinds 6 or 5, the range shrinks to the last character. For
        // example, an end offset of 120 gives the range 119 to 120, and a zero end offset keeps
        // the full range.
        if (errorCode == 90) {
          SourceElement element = errorSym.getErrorSymbol();
          if (element != null) {
            if (element.getSymbolKind() == 6 || element.getSymbolKind() == 5) {
              Sym sym = (Sym)element;
              int endOffset = sym.getEndOffset();
              if (endOffset > 0) {
                errorSym.setStartOffset(endOffset - 1);
                errorSym.setEndOffset(endOffset);
              }
            }
          }
        }
        else if (errorCode == 52) {
          // For code 52 on kinds 3 or 19 the range is narrowed to the member's name. This path
          // calls getSymbolKind without a null check on the error symbol.
          SourceElement element = errorSym.getErrorSymbol();
          switch (element.getSymbolKind()) {
          case 3:
          case 19:
            MemberSym member = (MemberSym)element;
            NameSym memberName = member.getNameSym();
            if (memberName != null) {
              errorSym.setStartOffset(memberName.getStartOffset());
              errorSym.setEndOffset(memberName.getEndOffset());
            }
            break;
          default:
            break;
          }
        }
        break;
      }
      case 59:
      {
        String name = (String)errorSym.getErrorRefData(0);
        // The owner falls back to the text of reference data 2, and then to the unknown
        // placeholder.
        Object owner = errorSym.getErrorRefData(1);
        final String ownerDisplayText;
        if (owner == null)
        {
          Object refData2 = errorSym.getErrorRefData(2);
          ownerDisplayText = refData2 != null ? refData2.toString() : kUnknown;
        }
        else
        {
          ownerDisplayText = elementToDisplayText(owner);
        }
        errorSym.setErrorMessageArguments(new String[]{name, ownerDisplayText});
        break;
      }
      case 60:
      case 99:
      {
        String name = (String) errorSym.getErrorRefData(0);
        final JavaType[] arguments = (JavaType[]) errorSym.getErrorRefData(1);
        final String nameText;
        if (arguments != null)
        {
          // Builds a call signature from the name and argument types. For example, name foo with
          // int and java.lang.String gives "foo(int,String)", while null arguments leave just the
          // name.
          final StringBuilder builder = new StringBuilder(name);
          builder.append('(');
          int comma = 0;
          for (JavaType argument : arguments)
          {
            if (comma++ > 0)
            {
              builder.append(',');
            }
            builder.append(elementToDisplayText(argument));
          }
          builder.append(')');
          nameText = builder.toString();
        }
        else 
        {
          nameText = name;
        }
        // The scope comes from reference data 2 as an element, else from the text of reference
        // data 3, else the placeholder.
        final Object scopeClass = errorSym.getErrorRefData(2);
        final String scopeText;
        if (scopeClass != null)
        {
          scopeText = elementToDisplayText(scopeClass);
        }
        else
        {
          Object scopeClassName = errorSym.getErrorRefData(3);
          scopeText = scopeClassName != null ? scopeClassName.toString() : kUnknown;
        }
        errorSym.setErrorMessageArguments(new String[]{nameText, scopeText});
        break;
      }
      case 87:
      {
        SourceElement element = errorSym.getErrorSymbol();
        if (element != null) {
          // Kinds 19 and 83 get a one-character range at their last character, in the same way as
          // code 90 above.
          if (element.getSymbolKind() == 19 || element.getSymbolKind() == 83) {
            Sym sym = (Sym)element;
            int endOffset = sym.getEndOffset();
            if (endOffset > 0) {
              errorSym.setStartOffset(endOffset - 1);
              errorSym.setEndOffset(endOffset);
            }
          }
        }
        break;
      }
      case 88:
      {
        SourceElement element = errorSym.getErrorSymbol();
        if (element != null) {
          if (element.getSymbolKind() == 56) {
            FinallyStmt finallyStatement = (FinallyStmt)element;
            int endOffset = finallyStatement.getEndOffset();
            if (endOffset > 0) {
              errorSym.setStartOffset(endOffset - 1);
              errorSym.setEndOffset(endOffset);
            }
          }
        }
        break;
      }
      case 92:
      {
        // Code 92 on kind 48 shrinks the range to a single character at its start.
        if (errorSym.getErrorSymbol().getSymbolKind() == 48) {
          errorSym.setEndOffset(errorSym.getStartOffset() + 1);
        }
        break;
      }
      case 93:
      {
        // Scans tokens from the element's first token up to the end of its name for the keyword
        // matching the modifier. On a match the range is set to that token, and if nothing matches
        // the range falls back to the name element.
        final SourceElement element = errorSym.getErrorSymbol();
        int startIndex = element instanceof Sym ? ((Sym)element).getStartIndex() : -1;
        final SourceElement nameOrElement = element instanceof SourceHasName ? ((SourceHasName)element).getNameElement() : element;
        int endIndex = nameOrElement instanceof Sym ? ((Sym)nameOrElement).getEndIndex() : -1;
        // Reference data 0 must be a Character, and accessModifierToKeyword gives a negative value
        // when there is no keyword for it.
        final char modifier = ((Character)errorSym.getErrorRefData0()).charValue();
        final short modifierKeyword = accessModifierToKeyword(modifier);
        boolean modifiedOffsets = false;
        if (modifierKeyword >= 0)
        {
          final FileSym fileSym = errorSym.symFile;
          final TokenArray array = fileSym.getTokenArray();
          if (startIndex >= 0 && endIndex > startIndex)
          {
            while (startIndex < array.tokenValues.length && startIndex < endIndex)
            {
              if (modifierKeyword == array.tokenValues[startIndex])
              {
                errorSym.setStartOffset(array.tokenStarts[startIndex]);
                errorSym.setEndOffset(array.tokenEnds[startIndex]);
                modifiedOffsets = true;
                break;
              }
              ++startIndex;
            }
          }
        }
        if (!modifiedOffsets && nameOrElement != null)
        {
          errorSym.setStartOffset(nameOrElement.getStartOffset());
          errorSym.setEndOffset(nameOrElement.getEndOffset());
        }
        final String modifierText;
        // keyword tokens start at 96
        if (modifierKeyword >= 96 && modifierKeyword < 146)
        {
          // Keyword codes are mapped to their text by offset. For example, keyword 100 reads
          // KW_words[4], and codes outside 96 to 145 show the placeholder.
          modifierText = JavaTokens.KW_words[modifierKeyword - 96];
        }
        else
        {
          modifierText = kUnknown;
        }
        errorSym.setErrorMessageArguments(new String[]{modifierText});
        break;
      }
      case 104:
      case 105:
      case 106:
      {
        // The error symbol must be a MethodSym. The range moves to its name, and reference data 0
        // is the overridden method shown in the message.
        final MethodSym methodSym = (MethodSym)errorSym.getErrorSymbol();
        final Sym nameSym = methodSym.getNameSym();
        if (nameSym != null)
        {
          errorSym.setStartOffset(nameSym.getStartOffset());
          errorSym.setEndOffset(nameSym.getEndOffset());
        }
        final JavaMethod overriddenMethod = (JavaMethod)errorSym.getErrorRefData0();
        errorSym.setErrorMessageArguments(new String[]{elementToDisplayText(overriddenMethod)});
        break;
      }
      case 108:
      {
        // The error symbol must be an AnnotateSym. The range moves to its type, and the message
        // names the attribute method from reference data 0.
        final AnnotateSym annotateSym = (AnnotateSym)errorSym.getErrorSymbol();
        final Sym typeSym = annotateSym.getTypeSym();
        if (typeSym != null)
        {
          errorSym.setStartOffset(typeSym.getStartOffset());
          errorSym.setEndOffset(typeSym.getEndOffset());
        }
        final JavaMethod attributeMethod = (JavaMethod)errorSym.getErrorRefData0();
        errorSym.setErrorMessageArguments(new String[]{attributeMethod.getName()});
        break;
      }
      default:
        break;
      }

    // The error is parented to the file's compileErrors node and built, and it is recorded in the
    // file object's error data only when that exists. It is returned in either case.
    errorSym.symParent = symFile.compileErrors;
    errorSym.buildSelf();
    if (fileObj.errorData != null)
      {
      fileObj.errorData.addKid(errorSym);
      }
    return errorSym;
    }

  /**
   * A qualified name beginning "null[" keeps only the brackets after the placeholder, so "null[]"
   * becomes "<unknown>[]". Enum types get an "enum " prefix.
   */
  protected static String elementToDisplayText(JavaType type)
  {
    if (type == null)
    {
      return kUnknown;
    }
    String result = type.getQualifiedName();
    if (result.startsWith("null["))
    {
      return kUnknown + result.substring(4);
    }
    if (result.startsWith(kJavaLang + "."))
    {
      result = result.substring(kJavaLang.length() + 1);
    }
    if (type.isEnum())
    {
      result = "enum " + result;
    }
    return result;
  }

  /**
   * Produces text such as "p.C.m(int,String)". Parameter types are shortened as in the type
   * helper, but the owner's qualified name is not.
   */
  protected static String elementToDisplayText(JavaMethod method)
  {
    if (method == null)
    {
      return kUnknown;
    }
    final StringBuilder builder = new StringBuilder(method.getName());
    builder.append('(');
    Collection<JavaVariable> parameters = method.getParameters();
    if (!parameters.isEmpty())
    {
      int comma = 0;
      for (JavaVariable parameter : parameters)
      {
        if (comma++ > 0)
        {
          builder.append(',');
        }
        builder.append(elementToDisplayText(parameter.getResolvedType()));
      }
    }
    builder.append(')');
    String text = builder.toString();
    JavaClass owner = method.getOwningClass();
    return owner != null ? owner.getQualifiedName() + "." + text : text;
  }

  /**
   * Field text is the owner's qualified name, a dot and the field name, or just the name when
   * there is no owner.
   */
  protected static String elementToDisplayText(JavaField field)
  {
    if (field == null)
    {
      return kUnknown;
    }
    final String text = field.getName();
    final JavaClass owner = field.getOwningClass();
    return owner != null ? owner.getQualifiedName() + "." + text : text;
  }

  protected static String elementToDisplayText(JavaPackage pkg)
  {
    if (pkg == null)
    {
      return kUnknown;
    }
    return pkg.getQualifiedName();
  }

  protected static String elementToDisplayText(UnresolvedType type)
  {
    if (type == null)
    {
      return kUnknown;
    }
    return type.getSimplifiedName();
  }

  /**
   * Runtime dispatch for reference data typed as Object, with JavaType checked before field,
   * method, package and unresolved type. Null or any other kind gives the placeholder.
   */
  public static String elementToDisplayText(Object thing)
  {
    if (thing != null)
    {
      if (thing instanceof JavaType)
      {
        return elementToDisplayText((JavaType)thing);
      }
      else if (thing instanceof JavaField)
      {
        return elementToDisplayText((JavaField)thing);
      }
      else if (thing instanceof JavaMethod)
      {
        return elementToDisplayText((JavaMethod)thing);
      }
      else if (thing instanceof JavaPackage)
      {
        return elementToDisplayText((JavaPackage)thing);
      }
      else if (thing instanceof UnresolvedType)
      {
        return elementToDisplayText((UnresolvedType)thing);
      }
    }
    return kUnknown;
  }

  /**
   * Prints the symbol's text to standard output before handing over to the inherited no-argument
   * panic.
   */
  protected static void panic(Sym sym)
    {
    System.out.println(sym.toString());
    panic();
    }

  public JavaType leastUpperBound(Iterable<JavaType> types) {
    Iterator<JavaType> iterator = types.iterator();
    if (iterator.hasNext()) return null;
    JavaType left = iterator.next();
    if (!iterator.hasNext()) return left;
    // Groups every supertype of every input by its erasure. LinkedHashSet value sets keep each
    // group's parameterizations in insertion order.
    MultiMap<JavaType, JavaType> erasures = new MultiMap<JavaType, JavaType>(LinkedHashSet.class);
    for (JavaType type: types) {
      for (JavaType superType: type.getHierarchy()) {
        erasures.add(superType.getTypeErasure(), superType);
      }
    }
    // Drops erasure keys that some other key is a subtype of, so that only the most specific
    // erasures remain.
    for (JavaType type: erasures.keySet()) {
      for (JavaType maybeSuperType: erasures.keySet()) {
        if (type == maybeSuperType) continue;
        if (type.isSubtypeOf(maybeSuperType)) {
          erasures.remove(maybeSuperType);
        }
      }
    }
    MultiMap<JavaType, JavaType> erasureView = erasures;
    Set<JavaType> candidates = new LinkedHashSet<JavaType>();
    for (JavaType erasedType: erasureView.keySet()) {
      if (!erasedType.isErasedType()) {
        candidates.add(erasedType);
        continue;
      }
      JavaType candidate = null;
      al: for (JavaType type: erasureView.get(erasedType)) {
        if (candidate == null) {
          candidate = type;
          continue al;
        }
        candidate = lcta(candidate, type);
      }
    }

    return null;
  }

  /**
   * Pads the shorter type-parameter list with nulls so both iterators advance in step. A null on
   * one side yields the variable from the other side, and equal variables yield the left one.
   */
  private JavaType lcta(JavaType left, JavaType right) {
    Collection<JavaTypeVariable> leftTypes = left.getTypeParameters();
    Collection<JavaTypeVariable> rightTypes = right.getTypeParameters();
    if (leftTypes.size() < rightTypes.size()) {
      leftTypes = new ArrayList<JavaTypeVariable>(leftTypes);

      while (leftTypes.size() < rightTypes.size()) {
        leftTypes.add(null);
      }
    }
    if (leftTypes.size() > rightTypes.size()) {
      rightTypes = new ArrayList<JavaTypeVariable>(rightTypes);
      while (leftTypes.size() > rightTypes.size()) {
        rightTypes.add(null);
      }
    }
    Iterator<JavaTypeVariable> leftIter = leftTypes.iterator();
    Iterator<JavaTypeVariable> rightIter = rightTypes.iterator();

    while (leftIter.hasNext()) {
      JavaTypeVariable leftVar = leftIter.next();
      JavaTypeVariable rightVar = rightIter.next();
      if (leftVar == null) return rightVar;
      if (rightVar == null) return leftVar;

      if (leftVar.equals(rightVar)) return leftVar;
      leftVar.getBounds();

    }
    return null;

  }

  /**
   * Yields left and then right, and throws NoSuchElementException after both have been returned.
   */
  private class PairIterator<T> implements Iterator<T> {
    private T left;
    private T right;
    private int remainder = 2;

    PairIterator(T left, T right) {
      this.left = left;
      this.right = right;
    }

    public boolean hasNext() {
      return remainder != 0;
    }

    public T next() {
      if (remainder == 0) throw new NoSuchElementException();
      // remainder counts down from 2: the first call leaves 1 and returns left, and the second
      // leaves 0 and returns right.
      return --remainder == 0? right: left;
    }
  }


  }
