/*
 * Wraps a generic method together with explicit type arguments. The constructor builds a
 * Parameterization that maps the method's type parameters, plus the mappings of an owning
 * ParameterizedClass, to those arguments. The return type, parameter types and exceptions are
 * bound lazily through that map and cached without locking, while descriptor, type signature and
 * erasure come from the declared method.
 */
package oracle.javatools.parser.java.v2.common;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;

import oracle.javatools.parser.java.v2.JavaProvider;
import oracle.javatools.parser.java.v2.model.JavaElement;
import oracle.javatools.parser.java.v2.model.JavaLocalVariable;
import oracle.javatools.parser.java.v2.model.JavaMethod;
import oracle.javatools.parser.java.v2.model.JavaType;
import oracle.javatools.parser.java.v2.model.JavaVariable;

final class ParameterizedMethod extends WrapperMethod {
  final Parameterization params;
  private JavaType type;
  private Collection<JavaVariable> parameters;
  private Collection<JavaType> exceptions;
  
  /**
   * Create a bound method, with the method args supplying the bindings.
   * 
   * @param baseMethod Per usual, this is the unbound, declaration method - 
   *                   left side that shows a TypeVariable such as &lt;T&gt;
   *                   T getNext();
   * @param arguments Per usual, always of same length, and TypeVariables can be
   *                  equal to themselves.
   */
  ParameterizedMethod(JavaProvider provider, JavaMethod baseMethod, JavaType[] arguments) {
    super(baseMethod);
    
    params = new Parameterization(provider, baseMethod, arguments);
  }
  
  @Override
  public boolean hasActualTypeArguments() {
    // True only when explicit arguments were supplied, unlike ParameterizedClass, which always
    // reports true.
    return params.boundArguments.length > 0;
  }
  
  @Override
  public Collection<JavaType> getActualTypeArguments() {
    if (params.boundArguments.length == 0) {
      return Collections.emptyList();
    }
    
    // A fixed-size view backed by the shared argument array.
    return Arrays.asList(params.boundArguments);
  }
  
  @Override
  public JavaType getResolvedType() {
    if (type == null) {
      // A null result is possible for a null declared type or for a member class missing on its
      // bound owner, and it becomes void.
      type = params.bindNoWildcard(method.getResolvedType());
      
      if (type == null) {
        type = PrimitiveType.getVoidType();
      }
    }
    
    return type;
  }
  
  @Override
  public JavaType getReturnType() {
    return getResolvedType();
  }
  
  @Override
  public Collection<JavaVariable> getParameters() {
    if ( parameters == null ) {
      Collection<JavaVariable> thingParameters = method.getParameters();
      
      if ( thingParameters.isEmpty() ) {
        // An empty parameter list is reused rather than copied.
        parameters = thingParameters;
      }
      else {
        BoundParameter[] array = new BoundParameter[thingParameters.size()];

        int i = 0;

        for (Iterator<JavaVariable> iterator = thingParameters.iterator(); 
             iterator.hasNext();) {
          // Each parameter must be a JavaLocalVariable, or the cast throws ClassCastException.
          JavaLocalVariable parameter = (JavaLocalVariable)iterator.next();
          array[i++] = new BoundParameter(parameter);
        }

        // The array view keeps the declared order and has a fixed size.
        parameters = Arrays.asList(array);  
      }
    }
    
    return parameters;
  }
  
  @Override
  public Collection<JavaType> getExceptions() {
    if ( exceptions == null )
      exceptions = params.bind(method.getExceptions());
    
    return exceptions;
  }
  
  @Override
  public String getDescriptor() {
    return method.getDescriptor();
  }

  @Override
  public String getTypeSignature() {
    return method.getTypeSignature();
  }

  @Override
  public JavaMethod getMethodErasure() {
    // The erasure is the declared, unbound method.
    return method;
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
    public JavaType getResolvedType() {
      if (type == null) {
        // Uses bind rather than bindNoWildcard, so a wildcard bound to a parameter's type variable
        // is kept as a wildcard.
        type = params.bind(thing.getResolvedType());
      }

      return type;
    }
    
    /* (non-Javadoc)
     * @see oracle.javatools.parser.java.v2.common.WrapperVariable#getOwner()
     */
    @Override
    public JavaElement getOwner()
    {
      // The owner is the bound method rather than the declared one.
      return ParameterizedMethod.this;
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
