package oracle.javatools.parser.java.v2;

import java.util.ArrayList;
import java.util.List;

import oracle.javatools.parser.java.v2.model.JavaClass;
import oracle.javatools.parser.java.v2.model.JavaElement;
import oracle.javatools.parser.java.v2.model.JavaHasType;
import oracle.javatools.parser.java.v2.model.JavaMethod;
import oracle.javatools.parser.java.v2.model.JavaPackage;
import oracle.javatools.parser.java.v2.model.JavaType;
import oracle.javatools.parser.java.v2.model.SourceElement;
import oracle.javatools.parser.java.v2.util.filter.JavaFilter;

/**
 A CallerContext defines a context under which names are resolved and
 listed. The source scope of the context acts as the point of view from
 which visibility rules (public, private, protected, and package private)
 are interpreted.
 */

public abstract class CallerContext
{
  /**
   This variant is no longer supported and always returns null.
   
   @param provider is not used.
   @param callerClass is not used.
   @return null
   */
  
  @Deprecated
  public static CallerContext createContext(JavaProvider provider,
    JavaClass callerClass)
  {
    // Always returns null whatever the arguments, so a caller of this overload gets no context and
    // must not dereference the result.
    return null;
  }
  
  /**
   Create a CallerContext for the given source scope. The sourceScope creates
   the context.
   
   @param sourceScope the SourceElement representing the caller. May not be
   null.
   @param forgiving true to create a forgiving context.
   */
  
  public static CallerContext createContext(SourceElement sourceScope, boolean forgiving)
  {
    // Rejects null up front with IllegalArgumentException instead of letting the call below fail
    // with a NullPointerException.
    if (sourceScope == null) {
      throw new IllegalArgumentException("Null sourceScope");
    }
    // The scope element builds its own context, so which CallerContext subclass comes back depends
    // on the kind of element passed.
    return sourceScope.createContext(forgiving);
  }
  
  /**
   Create a CallerContext for the given source scope. This variant creates
   a context that is not forgiving.
   
   @param sourceScope the SourceElement representing the caller. May not be
   null.
   */
  
  public static CallerContext createContext(SourceElement sourceScope)
  {
    // Same as createContext(sourceScope, false); a null sourceScope fails the same way.
    return createContext(sourceScope,false);
  }
  
  /**
   Get the SourceScope that acts as a point of view for questions about
   access.
   
   @return the source scope of this context.
   */
  
  public abstract SourceElement getSourceScope();
  
  /**
   Resolve a type name. The typename may be a top-level or member type. If
   the type name cannot be resolved, then null is returned.
   
   @param typeName is the simple typename to resolve (this may be a
   qualified name)
   @return the type, or null if the typeName is invalid in this caller context.
   */
  
  public abstract JavaType resolveTypeName(String typeName);
  
  /**
   Resolve a type name as a member of the given scope.
   
   @param callerScope is a scoping element containing a member type
   @param toName is the name being resolved
   @return the type, or null if the typeName is invalid in this caller context.
   */
  
  public abstract JavaType resolveTypeName(JavaHasType callerScope, String toName);
  
  /**
   Resolve an expression name by searching the static scope of this caller
   context.
   
   @param toName is a simple expression to resolve, which maybe a compound
   expression of names.
   @return the result, or null if the toName is unresolvable in this caller
   context.
   */
  
  public abstract JavaHasType resolveExpressionName(String toName);
  
  /**
   Resolve an expression name as a member of the given scope.
   
   @param callerScope is a scoping element from which the member variable is
   to be resolved.
   @param name is the simple expression (a name) to resolve.
   @return the result, or null if the name is unresolvable in this caller
   context.
   */
  
  public abstract JavaHasType resolveExpressionName(JavaHasType callerScope,
    String name);
  
  /**
   Resolve an ambiguous name in the static scope of this caller context.
   
   @param expressionName is a simple expression to resolve.
   @return the result or null if the name is unresolvable in this caller
   context.
   */
  
  public abstract JavaHasType resolveAmbiguousName(String expressionName);
  
  /**
   Resolve an ambiguous name as a member of the given scope. Ambiguous names
   resolve to a package or type.
   
   @param callerScope is the scope to search for the named member
   @param name is the name to search for
   @return the result or null if the name is unresolvable in this caller
   context.
   */
  
  public abstract JavaHasType resolveAmbiguousName(JavaHasType callerScope,
    String name);
  
  /**
   Resolve an applicable method from this caller context, with no explicit
   type arguments and unknown argument values.
   
   @param callerScope is the base that "owns" the method.
   @param name is the method name.
   @param argumentTypes the ordered set of argument types
   @return a JavaMethod if one exists (and is applicable), otherwise null
   */
  
  @Deprecated
  public final JavaMethod resolveMethod(JavaHasType callerScope,
    String name,
    JavaType[] argumentTypes)
  {
    // An empty type-argument array, not null, stands for no explicit type arguments.
    return resolveMethod(callerScope,name,JavaType.EMPTY_ARRAY,argumentTypes);
  }
  
  /**
   Resolve an applicable method from this caller context with unknown
   argument values.
   
   @param callerScope is the base that "owns" the method.
   @param name is the method name.
   @param typeArguments the ordered set of type arguments to the method.
   @param argumentTypes the ordered set of argument types
   @return a JavaMethod if one exists (and is applicable), otherwise null
   */
  
  @Deprecated
  public final JavaMethod resolveMethod(JavaHasType callerScope,
    String name,
    JavaType[] typeArguments,
    JavaType[] argumentTypes)
  {
    // Every argument value is unknown, so each slot holds null. The array has exactly
    // argumentTypes.length entries to satisfy the length rule of the five-argument overload. A
    // null argumentTypes throws NullPointerException here.
    JavaHasType[] arguments = new JavaHasType[argumentTypes.length];
    
    for (int x=0; x<arguments.length; x++) {
      arguments[x] = null;
    }
    
    return resolveMethod(callerScope,name,typeArguments,arguments,
      argumentTypes);
  }
  
  /**
   Resolve an applicable method from this caller context.
   
   @param callerScope is the base that "owns" the method.
   @param name is the method name, in Java source that is a simple symbol.
   @param typeArguments the ordered set of type arguments to the method.
   @param arguments the ordered set of argument values (if any). Unknown
   values are null. The length of this array MUST be the same length as the
   argumentTypes array.
   @param argumentTypes the ordered set of argument types
   @return a JavaMethod if one exists (and is applicable), otherwise null
   */
  
  public abstract JavaMethod resolveMethod(JavaHasType callerScope, String name,
    JavaType[] typeArguments, JavaHasType[] arguments, JavaType[] argumentTypes);
  
  /**
   Resolve an applicable constructor from this caller context, with no
   explicit type arguments and unknown argument values.
   
   @param self is the type that "owns" the constructor.
   @param argumentTypes the ordered set of argument types
   @return a JavaMethod (representing a constructor) if one exists (and is
   applicable), otherwise null
   */
  
  @Deprecated
  public final JavaMethod resolveConstructor(JavaType self,
    JavaType[] argumentTypes)
  {
    // As for methods: one null value per argument type, and an empty array for the type arguments.
    JavaHasType[] arguments = new JavaHasType[argumentTypes.length];
    
    for (int x=0; x<arguments.length; x++) {
      arguments[x] = null;
    }
    
    return resolveConstructor(self,JavaType.EMPTY_ARRAY,arguments,
      argumentTypes);
  }
  
  /**
   Resolve an applicable constructor from the caller context.
   
   @param self is the type that "owns" the constructor.
   @param typeArguments the ordered set of type arguments to the constructor.
   @param arguments the ordered set of argument values (if any). Unknown
   values are null. The length of this array MUST be the same length as the
   argumentTypes array.
   @param argumentTypes the ordered set of argument types
   @return a JavaMethod (representing a constructor) if one exists (and is
   applicable), otherwise null.
   */
  
  public abstract JavaMethod resolveConstructor(JavaType self,
    JavaType[] typeArguments, JavaHasType[] arguments, JavaType[] argumentTypes);
  
  /**
   Return a list of names visible in a package in the caller context.
   
   @param callerScope is the package for which the names are being listed.
   @param input is the input options
   @return an instance of Output with names defined in that scope.
   */
  
  public abstract Output listNames(JavaPackage callerScope, InputOptions input);
  
  /**
   Return a list of names visible in the given scope in the caller context.
   
   @param callerScope is the scope for which the names are being listed.
   @param input is the input options
   @return an instance of Output with names defined in that scope.
   */
  
  public abstract Output listNames(JavaHasType callerScope, InputOptions input);
  
  /**
   Return a list of methods that have the method name and can be invoked with
   arguments of the supplied JavaType signature.
   
   @param callerScope is the receiver for which the names are being resolved
   @param methodName is the name of the method
   @param argumentTypes are the argument types
   @param input is the input options
   @return an instance of Output with the methods found.
   */
  
  public abstract Output listMethods(JavaHasType callerScope, String methodName,
    JavaType[] argumentTypes, InputOptions input);
  
  /**
   Determine if an unqualified method reference is compatible.
   */
  
  public abstract boolean isCompatibleMethodReference
    (SourceElement scope, JavaHasType provided,
    List<JavaType> argumentTypes, String methodName, JavaType expectedType);
    
  /**
   * Bit flags in two groups. The INPUT_ and NO_ groups reuse the same values from 0x01 upward, so
   * a value from one group means something else in the other. Keep them in separate ints.
   */
  public interface Constants
  {
    /**
     * Each INPUT_ constant is a single bit; combine them with |, for example INPUT_TYPES |
     * INPUT_PACKAGES gives 0x06.
     */
    public static final int INPUT_METHODS = 0x01;
    public static final int INPUT_PACKAGES = 0x02;
    public static final int INPUT_TYPES = 0x04;
    public static final int INPUT_VARIABLES = 0x08;
    public static final int INPUT_LABELS = 0x10;
    public static final int INPUT_ANNOTATION_ELEMENTS = 0x20;
    public static final int INPUT_ENUM_VALUES = 0x40;
    public static final int INPUT_MAKE_NARROW_IMPORTS_WIDE = 0x80;
    public static final int INPUT_METHOD_REFERENCES = 0x100;
    
    /**
     * The NO_ constants are single bits as well, 0x01 through 0x80, all within the low byte.
     */
    public static final int NO_IMPORTS = 0x01;
    public static final int NO_ROOT_PACKAGES = 0x02;
    public static final int NO_OBJECT_DOT_STATIC = 0x04;
    public static final int NO_OBJECT_MEMBERS = 0x08;
    public static final int NO_DEPRECATED = 0x10;
    public static final int NO_HIDDEN = 0x20;
    public static final int NO_SELF_TYPE = 0x40;
    public static final int NO_PRIMITIVE_TYPES = 0x80;
  }
  
  /**
   Options for listing names and methods.
   
   @see #listNames
   */
  
  public static class InputOptions
  implements Constants
  {
    public InputOptions()
    {
      ;
    }
    
    /**
     * Zero means no flag is set; filter stays null until assigned.
     */
    public int input = 0;
    public int squash = 0;
    public JavaFilter filter = null;
    
    /**
     * Copies field by field, so the filter reference is shared with other, not duplicated. Passing
     * null throws NullPointerException.
     */
    public InputOptions(InputOptions other)
    {
      this.input = other.input;
      this.squash = other.squash;
      this.filter = other.filter;
    }
  }
  
  /**
   The result of listing names or methods.
   
   @see #listNames
   */
  
  public static class Output
  {
    /**
     * The list object itself never changes, but its contents do. Results are added to it, and
     * isEmpty and size read straight from it.
     */
    public final ArrayList<JavaElement> all = new ArrayList<JavaElement>();
    
    public boolean isEmpty()
    {
      return all.isEmpty();
    }
    
    public int size()
    {
      return all.size();
    }
  }
}
