/*
 * Pairs a generic class declaration, held as the wrapped delegate, with actual type arguments. The
 * constructor builds a Parameterization that maps the class's type variables, plus any mappings of
 * an owning ParameterizedClass, to those arguments. Superclass, interfaces, fields, methods,
 * constructors and member classes come from the delegate, and their types are rewritten through
 * that map the first time they are asked for. Static members are passed through unwrapped. Each
 * nested wrapper reads the enclosing instance's params, so all of them resolve types against one
 * shared map.
 */
package oracle.javatools.parser.java.v2.common;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import oracle.javatools.parser.java.v2.JavaProvider;
import oracle.javatools.parser.java.v2.model.JavaClass;
import oracle.javatools.parser.java.v2.model.JavaElement;
import oracle.javatools.parser.java.v2.model.JavaField;
import oracle.javatools.parser.java.v2.model.JavaLocalVariable;
import oracle.javatools.parser.java.v2.model.JavaMethod;
import oracle.javatools.parser.java.v2.model.JavaType;
import oracle.javatools.parser.java.v2.model.JavaTypeVariable;
import oracle.javatools.parser.java.v2.model.JavaVariable;
import oracle.javatools.parser.java.v2.model.UnresolvedType;

public final class ParameterizedClass extends WrapperClass {
  /**
   * When set, this replaces the delegate's qualifying type in getQualifyingType.
   */
  private JavaType qualifyingType = null;
  
  /**
   * Package-visible because the Parameterization constructor copies this map into any generic part
   * whose owning class is this instance, so nested generics inherit the outer bindings.
   */
  Parameterization params;
  /**
   * Both caches are null until first computed; a null superclass is never cached, so the delegate
   * is asked again on every call.
   */
  private JavaType boundSuperclass;
  private Collection<JavaType> boundInterfaces;
  /**
   * Volatile caches filled once under synchronized(this); the unsynchronized null check lets later
   * calls skip the lock.
   */
  private volatile Collection<JavaField> fields;
  private volatile Collection<JavaMethod> methods;
  private volatile Collection<JavaMethod> constructors;
  private volatile Collection<JavaClass> classes;
  
  /**
   * Create a bound type, with the method args supplying the bindings.
   * 
   * @param baseType   Per usual, this is the unbound, declaration type - left
   *                   side that shows a TypeVariable such as List&lt;T&gt;.
   * @param arguments Per usual, always of same length, and TypeVariables can be
   *                   equal to themselves.
   */
  ParameterizedClass(JavaProvider provider, JavaClass baseType, JavaType[] arguments) {
    super( baseType );

    // The map is filled by position from baseType's type parameters, so a non-empty arguments
    // array shorter than that list throws ArrayIndexOutOfBoundsException; an empty array leaves
    // only the owning class's mappings.
    params = new Parameterization(provider, baseType, arguments);
  }
  
  /*
 * (non-Javadoc)
*
 * @see oracle.javatools.parser.java.v2.model.JavaClass#getOwningClass()
   */
  @Override
  public JavaClass getOwningClass()
  {
    return super.getOwningClass();
  }

  /* (non-Javadoc)
   * @see oracle.javatools.parser.java.v2.model.JavaType#hasActualTypeArguments()
   */
  public boolean hasActualTypeArguments()  {
    // Reports true even when the argument array is empty, so getActualTypeArguments may still
    // return an empty list.
    return true;
  }
  
  public Collection<JavaType> getActualTypeArguments() {
    // Arrays.asList gives a fixed-size view backed by params.boundArguments rather than a copy.
    return params.boundArguments.length == 0 ?
           Collections.<JavaType>emptyList() : Arrays.asList(params.boundArguments);
  }
  
  /**
   * Return the generic version of this class.
   * 
   * @return Essentially the declared base type, as the generic version
   */
  public JavaClass getTypeErasure() {
    return super.getTypeErasure();
  }
  
  /**
   * Builds the delegate's name, or owner name plus "." plus simple name for a member class, and
   * appends the arguments. For example, Map with String and Integer gives
   * "java.util.Map<java.lang.String, java.lang.Integer>" when qualified.
   */
  private String getNameImpl(boolean qualified) {
    String prefix;
    JavaClass owningClass = getOwningClass();
    if ( owningClass == null )
      prefix = qualified ? delegate.getQualifiedName() : delegate.getUnqualifiedName();
    else {
      prefix = qualified ? 
               owningClass.getQualifiedName() + "." + getName() : 
               owningClass.getUnqualifiedName() + "." + getName();
    }
    
    // An empty base name returns "" so that no argument list is printed without a type in front of
    // it.
    if (prefix.length() == 0) {
      return  "";
    }

    final int count = params.boundArguments.length;

    if (count == 0) {
      return prefix;
    }
    else {
      StringBuilder builder = new StringBuilder(prefix);
      // The counter puts ", " before every argument after the first.
      int comma = 0;

      builder.append('<');

      for (int i = 0; i < count; i++) {
        if (comma++ > 0) {
          builder.append(", ");
        }
        
        JavaType arg = params.boundArguments[i]; 
        
        if (arg != null) {
          builder.append(qualified ? arg.getQualifiedName() 
                                   : arg.getUnqualifiedName());
        } 
        else {
          builder.append('?'); // This would be a "match anything" wildcard
        }
      }

      builder.append('>');

      return builder.toString();
    }
  }
  
  @Override
  public String getUnqualifiedName() {
    return getNameImpl(false);
  }
  
  @Override
  public String getQualifiedName() {
    return getNameImpl(true);
  }
  
  /*
 * (non-Javadoc)
*
 * @see oracle.javatools.parser.java.v2.model.JavaType#getDescriptor()
   */
  @Override
  public String getDescriptor()
  {
    // Descriptors carry no type arguments, so the erasure's descriptor is used whenever an erasure
    // exists.
    JavaClass erasure = getTypeErasure();
    return erasure != null ? erasure.getDescriptor() : super.getDescriptor();
  }

  @Override
  public JavaType getSuperclass()
  {
    if (boundSuperclass == null) {
      synchronized( this ) {
        if (boundSuperclass == null) { 
          JavaType superclass = super.getSuperclass();

          if (superclass == null) {
            return null;
          }
          else {
            // bindNoWildcard replaces a wildcard result with its first upper bound or its erasure.
            // If the declared superclass Bar<T> is itself a ParameterizedClass and this is
            // Foo<String>, the result is Bar<String>.
            boundSuperclass = params.bindNoWildcard( superclass );
          }
        }
      }
    }
    
    return boundSuperclass;
  }

  @Override
  public Collection<JavaType> getInterfaces()
  {
    if ( boundInterfaces == null ) {
      synchronized( this ) {
        if ( boundInterfaces == null )
          boundInterfaces = params.bind( super.getInterfaces() ); 
      }
    }
    
    return boundInterfaces;
  }

  @Override
  public Collection<JavaField> getDeclaredFields()
  {
    if (fields != null) {
      return fields;
    }
    
    synchronized (this) {
      if (fields == null) {
        Collection<JavaField> declared = super.getDeclaredFields();
        
        List<JavaField> bound = new ArrayList<JavaField>(declared.size());
        
        for (JavaField field : declared) {
          // Static fields cannot use the class's type variables, so only instance fields are
          // wrapped; those wrappers bind their type lazily.
          bound.add(field.isStatic() ? field : 
                     new BoundMemberField(this, field));
        }
        fields = bound;
      }
    }
    
    return fields;
  }

  @Override
  public Collection<JavaMethod> getDeclaredMethods()
  {
    if (methods != null) {
      return methods;
    }
    
    synchronized (this) {
      if (methods == null) {
        Collection<JavaMethod> declared = super.getDeclaredMethods();
        
        List<JavaMethod> bound = new ArrayList<JavaMethod>(declared.size());
        
        for (JavaMethod method : declared) {
          // Wrapped methods report this instance as owner and bind their return type, parameters
          // and exceptions through params.
          bound.add(method.isStatic() ? method :
                      new BoundMemberMethod(this, method));
        }
        methods = bound;
      }
    }
    
    return methods;
  }

  @Override
  public Collection<JavaMethod> getDeclaredConstructors()
  {
    if (constructors != null) {
      return constructors;
    }
    
    synchronized (this) {
      if (constructors == null) {
        Collection<JavaMethod> declared = super.getDeclaredConstructors();
        
        List<JavaMethod> bound = new ArrayList<JavaMethod>(declared.size());
        
        for (JavaMethod constructor : declared) {
          // Constructors follow the same wrapping rule as methods, with a separate cache.
          bound.add(constructor.isStatic() ? constructor :
                           new BoundMemberMethod(this, constructor));
        }
        constructors = bound;
      }
    }
    
    return constructors;
  }

  @Override
  public Collection<JavaClass> getDeclaredClasses()
  {
    if (classes != null) {
      return classes;
    }
    
    synchronized (this) {
      if (classes == null) {
        Collection<JavaClass> declared = super.getDeclaredClasses();
        
        List<JavaClass> bound = new ArrayList<JavaClass>();
        
        for (JavaClass type : declared) {
          // Non-static member classes are wrapped so that they report this instance as owner and
          // bind through its arguments; static nested classes cannot see the outer type variables.
          bound.add(type.isStatic() ? type : 
                      new BoundMemberClass(type));
        }
        classes = bound;
      }
    }
    
    return classes;
  }

  // Return a parameterized class with all of the TypeVariables that are
  // "formal" type parameters of the given method erased, since their
  // bindings are not available here. Returns this if nothing was erased.
  //
  public JavaType eraseUnresolvedMethodTypeArguments(JavaMethod typeParameterOwner) {
    // For example, if this is List<T> and T is a type parameter of the given method, the result is
    // List with T's erasure in that slot.
    Collection<JavaTypeVariable> typeParameters = typeParameterOwner.getTypeParameters();
    
    if ((typeParameters == null) || typeParameters.isEmpty()) {
      return this;
    }
    
    JavaType[] boundArguments = params.boundArguments;
    JavaType[] newBoundArguments = new JavaType[boundArguments.length];
    boolean changed = false;
    
    for (int i = 0; i < boundArguments.length; i++) {
      // Null arguments and any argument whose element kind is not the kind that bind() routes to
      // type-variable binding are copied unchanged.
      if ((boundArguments[i] == null) ||
          (boundArguments[i].getElementKind() != 10)) {
        newBoundArguments[i] = boundArguments[i];
        continue;
      }
      
      boolean erased = false;
      
      for (JavaTypeVariable typeParameter: typeParameters) {
        // Matches by equals against each of the method's declared type parameters.
        if (typeParameter.equals(boundArguments[i])) {
          erased = true;
          break;
        }
      }
      
      if (erased) {
        newBoundArguments[i] = boundArguments[i].getTypeErasure();
        changed = true;
      }
      else {
        newBoundArguments[i] = boundArguments[i];
      }
    }
    
    if (changed) {
      // The new instance rebuilds its map from the same base class, owning-class mappings
      // included; returning this when nothing changed keeps identity checks in Parameterization's
      // bind working.
      return new ParameterizedClass(params.provider, (JavaClass)params.baseObject, newBoundArguments);
    }
    else {
      return this;
    }
  }

  @Override
  public JavaType getQualifyingType() {
    if (qualifyingType != null) {
      return qualifyingType;
    }
    return delegate.getQualifyingType();
  }

  @Override
  public void setQualifyingType(JavaType qualifyingType) {
    this.qualifyingType = qualifyingType;
  }

  /**
   * An inner class, so params is always the enclosing ParameterizedClass's map, even when
   * owningClass is a BoundMemberClass.
   */
  private class BoundMemberField extends WrapperField {
    // type is lazily bound, guard thereof
    private JavaType type = null;

    private final JavaClass owningClass;
    
    private BoundMemberField(JavaClass owningClass, JavaField field) {
      super(field);
      this.owningClass = owningClass;
    }

    /* (non-Javadoc)
     * @see oracle.javatools.parser.java.v2.common.WrapperVariable#getResolvedType()
     */
    @Override
    public JavaType getResolvedType() {
      if (type == null) {
        // Could bind in the constructor
        type = params.bindNoWildcard(thing.getResolvedType());
      }
      
      return type;
    }

    /* (non-Javadoc)
     * @see oracle.javatools.parser.java.v2.model.JavaField#getOwningClass()
     */
    @Override
    public JavaClass getOwningClass()
    {
      // This is the ParameterizedClass or BoundMemberClass that created the wrapper, not the
      // delegate's declaring class.
      return owningClass;
    }

    /* (non-Javadoc)
     * @see oracle.javatools.parser.java.v2.model.JavaField#getOwner()
     */
    @Override
    public JavaElement getOwner()
    {
      return owningClass;
    }
    
  }

  private class BoundMemberMethod extends WrapperMethod {
    private JavaType type;
    private volatile Collection<JavaVariable> parameters;
    private Collection<JavaType> exceptions;
    private JavaClass owningClass;
    
    private BoundMemberMethod(JavaClass owningClass, JavaMethod method) {
      super(method);
      this.owningClass = owningClass;
    }

    /* (non-Javadoc)
     * @see oracle.javatools.parser.java.v2.common.WrapperMethod#getReturnType()
     */
    @Override
    public JavaType getReturnType()
    {
      if (type == null) {
        // bindNoWildcard yields null for a null resolved type, or for a member class missing on
        // its bound owner; either case becomes void.
        type = params.bindNoWildcard(method.getResolvedType());
        
        if (type == null) {
          type = PrimitiveType.getVoidType();
        }
      }
      
      return type;
    }

    /* (non-Javadoc)
     * @see oracle.javatools.parser.java.v2.common.WrapperVariable#getResolvedType()
     */
    @Override
    public JavaType getResolvedType()
    {
      // For a method the resolved type is the bound return type.
      return getReturnType();
    }

    /* (non-Javadoc)
     * @see oracle.javatools.parser.java.v2.model.JavaMethod#getParameters()
     */
    @Override
    public Collection<JavaVariable> getParameters()
    {
      // Double-checked on the volatile field; each parameter is cast to JavaLocalVariable, so any
      // other kind of parameter throws ClassCastException.
      if (parameters != null) {
        return parameters;
      }
      
      synchronized(this) {
        if (parameters == null) {
          Collection<JavaVariable> declared = method.getParameters();
          
          List<JavaVariable> bound = new ArrayList<JavaVariable>(declared.size());
          
          for (JavaVariable parameter : declared) {
            bound.add(new BoundParameter((JavaLocalVariable)parameter));
          }
          parameters = bound;
        }
      }
      
      return parameters;
    }

    /* (non-Javadoc)
     * @see oracle.javatools.parser.java.v2.model.JavaMethod#getExceptions()
     */
    @Override
    public Collection<JavaType> getExceptions()
    {
      if (exceptions == null) {
        // Cached without locking; params.bind hands back the method's own collection when no
        // exception type needs binding.
        exceptions = params.bind(method.getExceptions());
      }
      
      return exceptions;
    }

    /* (non-Javadoc)
     * @see oracle.javatools.parser.java.v2.model.JavaMethod#getOwningClass()
     */
    @Override
    public JavaClass getOwningClass()
    {
      return owningClass;
    }

    /* (non-Javadoc)
     * @see oracle.javatools.parser.java.v2.model.JavaMethod#getOwner()
     */
    @Override
    public JavaElement getOwner()
    {
      return owningClass;
    }
    
    /* (non-Javadoc)
     * @see oracle.javatools.parser.java.v2.common.WrapperSymbol#getDescriptor()
     */
    @Override
    public String getDescriptor()
    {
      // Descriptor and type signature stay those of the declared method, not of the bound view.
      return method.getDescriptor();
    }

    /* (non-Javadoc)
     * @see oracle.javatools.parser.java.v2.common.WrapperSymbol#getTypeSignature()
     */
    @Override
    public String getTypeSignature()
    {
      return method.getTypeSignature();
    }

    private class BoundParameter extends WrapperLocalVariable {
      private JavaType type = null;
      
      private BoundParameter(JavaLocalVariable thing) {
        super(thing);
      }
      
      /* (non-Javadoc)
       * @see oracle.javatools.parser.java.v2.common.WrapperVariable#getResolvedType()
       */
      @Override
      public JavaType getResolvedType()
      {
        if (type == null) {
          // Uses bind rather than bindNoWildcard, so a parameter typed T that is bound to a
          // wildcard keeps the wildcard, unlike field and return types.
          type = params.bind(thing.getResolvedType());
        }
        
        return type;
      }

      public UnresolvedType getUnresolvedType()
      {
        // The source-level type is unaffected by binding and comes straight from the wrapped
        // variable.
        return thing.getUnresolvedType();
      }
      
      /* (non-Javadoc)
       * @see oracle.javatools.parser.java.v2.common.WrapperVariable#getOwner()
       */
      @Override
      public JavaElement getOwner()
      {
        // The owner is the bound method, so walking up from a parameter stays in the bound view.
        return BoundMemberMethod.this;
      }
      
      /**
       * Returns the erased variable for this BoundParameter.
       * @return the wrapped, unbound variable
       */
      @Override
      public JavaLocalVariable getLocalVariableErasure(){
        return thing;
      }

    }
    
  }
  
  /**
   * A non-static member class seen through this parameterized outer class, which provides both its
   * owner and its bindings.
   */
  private class BoundMemberClass extends WrapperClass {
    private JavaType type;
    private JavaType qualifyingType = null;
    
    private BoundMemberClass(JavaClass type) {
      super(type);
    }
    
  /* (non-Javadoc)
   * @see oracle.javatools.parser.java.v2.common.WrapperType#getOwningClass()
   */
  @Override
  public JavaClass getOwningClass()
  {
    return ParameterizedClass.this;
  }

  /* (non-Javadoc)
   * @see oracle.javatools.parser.java.v2.common.WrapperType#getResolvedType()
   */
  @Override
  public JavaType getResolvedType()
  {
    if (type == null) {
      // Bound with the outer class's map, the same map that member fields and methods use.
      type = params.bindNoWildcard(delegate.getResolvedType());
    }
    
    return type;
  }

  
  @Override
  public String getQualifiedName()
  {
    StringBuilder builder = new StringBuilder();
    
    // For example, outer "p.Outer<java.lang.String>" and member "Inner" give
    // "p.Outer<java.lang.String>.Inner"; a null or empty outer name leaves only the simple name.
    String owningClassQualfiedName = ParameterizedClass.this.getQualifiedName();
    if (owningClassQualfiedName != null && owningClassQualfiedName.length() > 0){
      builder.append(owningClassQualfiedName);
      builder.append('.');
    }
    
    builder.append(getName());
    
    return builder.toString();
    
  }

  /* (non-Javadoc)
   * @see oracle.javatools.parser.java.v2.common.WrapperClass#getDeclaredMethods()
   */
  @Override
  public Collection<JavaMethod> getDeclaredMethods()
  {
    return handleDeclaredMethods(super.getDeclaredMethods());
  }

  /* (non-Javadoc)
   * @see oracle.javatools.parser.java.v2.common.WrapperClass#getDeclaredConstructors()
   */
  @Override
  public Collection<JavaMethod> getDeclaredConstructors()
  {
    return handleDeclaredMethods(super.getDeclaredConstructors());
  }
  
  /**
   * Not cached: each call builds a new list of fresh wrappers, while an empty collection is
   * returned as it is.
   */
  private Collection<JavaMethod> handleDeclaredMethods(Collection<JavaMethod> methods) {
    if (methods.size() == 0) {
      return methods;
    }
    
    List<JavaMethod> boundMethods = new ArrayList<JavaMethod>(methods.size());
    
    for (JavaMethod method : methods) {
      // These wrappers report this member class as owner, yet they bind through the outer
      // ParameterizedClass's params.
      boundMethods.add(method.isStatic() ? method : new BoundMemberMethod(this,method));
    }
    
    return boundMethods;
  }

  /* (non-Javadoc)
   * @see oracle.javatools.parser.java.v2.common.WrapperClass#getDeclaredFields()
   */
  @Override
  public Collection<JavaField> getDeclaredFields()
  {
    // Same pattern as the methods, uncached, with static fields passed through.
    Collection<JavaField> fields = super.getDeclaredFields();
    
    if( fields.size() == 0 )
        return fields;
    
    List<JavaField> boundFields = new ArrayList<JavaField>(fields.size());
    
    for( JavaField field : fields ) {
        boundFields.add(field.isStatic() ? field : new BoundMemberField(this,field));
    }
    
    return boundFields;
  }
  
  /**
   * Returns the qualifying type for this member class, defaulting to the
   * enclosing ParameterizedClass when none has been set.
   * @return the qualifying type for this Object
   */
  @Override
  public JavaType getQualifyingType(){
    if (qualifyingType != null) {
      return qualifyingType;
    }
    // With no explicit qualifying type, the enclosing ParameterizedClass qualifies the member.
    return getOwningClass();

  }
  
  /**
   * Sets the qualifying type for this member class.
   * @param qualifyingType the qualifying type for the child Object
   */
  @Override
  public void setQualifyingType(JavaType qualifyingType){
    this.qualifyingType = qualifyingType;
  }    

  }

}
