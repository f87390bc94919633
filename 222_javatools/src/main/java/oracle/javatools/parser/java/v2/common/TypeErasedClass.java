/*
 * Wraps a generic class to present its erased view, reporting no type parameters or actual
 * arguments. Its superclass, interfaces, constructors, methods and fields come back rewritten so
 * that generic types in their signatures are erased. Each member list is built from the wrapped
 * class on the first request and cached in a field. A second null check inside synchronized(this)
 * lets a call that waited for the lock reuse the list another call built. The inner method,
 * parameter and field wrappers share one erasure rule: arrays are erased element-first and
 * rebuilt, kind-10 types use their own getTypeErasure, and other generic classes get a new
 * TypeErasedClass.
 */
package oracle.javatools.parser.java.v2.common;

import java.util.ArrayList;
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

/**
 * A false {@code Class} that provides type erasure.
 */
final class TypeErasedClass extends WrapperClass {
  /**
   * Lazily built caches, where null means not computed yet.
   */
  private JavaType erasedSuperClass;
  private Collection<JavaType> erasedInterfaces;
  private Collection<JavaMethod> erasedConstructors;
  private Collection<JavaMethod> erasedMethods;
  private Collection<JavaField> erasedFields;
  /**
   * Passed on to every nested TypeErasedClass and every array rebuilt during erasure.
   */
  private JavaProvider provider;

  TypeErasedClass(JavaProvider provider, JavaClass baseType) {
    super(baseType);
    this.provider = provider;
  }

  /**
   * A generic superclass is itself wrapped, so erasure carries on up the hierarchy; a non-generic
   * or null superclass is kept as it is.
   */
  @Override
  public JavaType getSuperclass() {
    if ( erasedSuperClass == null ) {
      synchronized ( this ) {
        if ( erasedSuperClass == null ) {
          JavaType superType = super.getSuperclass();
          if ( superType != null && superType.hasTypeParameters() ) {
            erasedSuperClass = new TypeErasedClass(this.provider, (JavaClass)superType);
          } else {
            erasedSuperClass = superType;
          }
        }
      }
    }
    return erasedSuperClass;
  }

  /**
   * Applies the same rule to each interface, wrapping generic ones and keeping the others, in
   * their original order.
   */
  @Override
  public Collection getInterfaces() {
    if ( erasedInterfaces == null ) {
      synchronized ( this ) {
        if ( erasedInterfaces == null ) {
          Collection<JavaType> interfaces = super.getInterfaces();
          if ( interfaces.isEmpty() ) {
            erasedInterfaces = Collections.emptyList();
          } else {
            List<JavaType> interfacesFound = new ArrayList<JavaType>();
            for ( JavaType type : interfaces ) {
              if ( type.hasTypeParameters() ) {
                type = new TypeErasedClass(this.provider, (JavaClass)type);
                interfacesFound.add(type);
              } else {
                interfacesFound.add(type);
              }
            }
            erasedInterfaces = interfacesFound;
          }
        }
      }
    }
    return erasedInterfaces;
  }

  /**
   * The wrapper is already erased, so erasing it again returns the same object.
   */
  @Override
  public JavaClass getTypeErasure() {
    return this;
  }

  /**
   * Every constructor is replaced by its own erasure wrapped in TypeErasedMethod, without the
   * static check that methods get.
   */
  @Override
  public Collection getDeclaredConstructors() {
    if ( erasedConstructors == null ) {
      synchronized ( this ) {
        if ( erasedConstructors == null ) {
          Collection<JavaMethod> thingConstructors = super.getDeclaredConstructors();
          if ( thingConstructors.isEmpty() ) {
            erasedConstructors = Collections.emptyList();
          } else {
            List<JavaMethod> constructorsFound = new ArrayList<JavaMethod>();
            for ( JavaMethod thingConstructor : thingConstructors ) {
              constructorsFound.add(new TypeErasedMethod(thingConstructor.getMethodErasure()));
            }
            erasedConstructors = constructorsFound;
          }
        }
      }
    }
    return erasedConstructors;
  }

  /**
   * Static methods keep their declared types and are only wrapped, while instance methods are
   * first reduced by getMethodErasure. An empty result reuses the wrapped class's own collection.
   */
  @Override
  public Collection getDeclaredMethods() {
    if ( erasedMethods == null ) {
      synchronized ( this ) {
        if ( erasedMethods == null ) {
          Collection<JavaMethod> thingMethods = super.getDeclaredMethods();
          if ( thingMethods.isEmpty() ) {
            erasedMethods = thingMethods;
          } else {
            List<JavaMethod> methodsFound = new ArrayList<JavaMethod>();
            for ( JavaMethod thingMethod : thingMethods ) {
              if ( thingMethod.isStatic() ) {
                methodsFound.add(new TypeErasedMethod(thingMethod));
              } else {
                methodsFound.add(new TypeErasedMethod(thingMethod.getMethodErasure()));
              }
            }
            erasedMethods = methodsFound;
          }
        }
      }
    }
    return erasedMethods;
  }

  /**
   * Only instance fields whose resolved type is generic or of kind 10 are replaced by wrapped
   * erasures; static fields and fields with no resolved type stay as they are.
   */
  @Override
  public Collection getDeclaredFields() {
    if ( erasedFields == null ) {
      synchronized ( this ) {
        if ( erasedFields == null ) {
          Collection<JavaField> fields = super.getDeclaredFields();
          if ( fields.isEmpty() ) {
              erasedFields = Collections.emptyList();
          } else {
            List<JavaField> fieldsFound = new ArrayList<JavaField>();
            for ( JavaField field : fields ) {
              JavaType fieldType = field.getResolvedType();
              if ( !field.isStatic() && fieldType != null && (fieldType.hasTypeParameters() || fieldType.getElementKind() == 10) ) {
                fieldsFound.add(new TypeErasedField(field.getFieldErasure()));
              } else {
                fieldsFound.add(field);
              }
            }
            erasedFields = fieldsFound;
          }
        }
      }
    }
    return erasedFields;
  }

  @Override
  public boolean hasActualTypeArguments() {
    return false;
  }

  @Override
  public Collection getActualTypeArguments() {
    return Collections.EMPTY_LIST;
  }

  /**
   * Returning false here means the raw-type check in SignatureHasType.getResolvedType never erases
   * an already erased class a second time.
   */
  @Override
  public boolean hasTypeParameters() {
    return false;
  }

  @Override
  public Collection<JavaTypeVariable> getTypeParameters() {
    return Collections.emptyList();
  }

  @Override
  public JavaTypeVariable getTypeParameter(String name) {
    return null;
  }


  @Override
  public boolean isErasedType() {
    return true;
  }

  @Override
  public String getUnqualifiedName() {
    return getName();
  }

  @Override
  public String getQualifiedName() {
    return getRawName();
  }

  /**
   * Method view whose resolved, return and parameter types are erased unless the wrapped method is
   * static.
   */
  private class TypeErasedMethod extends WrapperMethod {
    private Collection<JavaLocalVariable> erasedParameters = null;

    private TypeErasedMethod(JavaMethod baseMethod) {
      super(baseMethod);
    }

    @Override
    public JavaType getResolvedType() {
      return eraseResolvedType(thing.getResolvedType());
    }

    /**
     * Walks arrays element-first: for T[][], the component T[] is erased recursively into an array
     * of T's erasure and then wrapped in one more dimension, which keeps the dimension count. A
     * null type, or one that is none of these kinds, passes through.
     */
    private JavaType eraseResolvedType(JavaType resolvedType) {
      if ( thing.isStatic() ) {
        return resolvedType;
      }
      if ( resolvedType != null ) {
        if ( resolvedType.isArray() ) {
          JavaType resolvedComponentType = eraseResolvedType(resolvedType.getComponentType());
          return CommonUtilities.createArrayType(TypeErasedClass.this.provider, resolvedComponentType, 1);
        } else if ( resolvedType.getElementKind() == 10 ) {
          return resolvedType.getTypeErasure();
        } else if ( resolvedType.hasTypeParameters() ) {
          // have to wrap classes since type erasure only occurs at the top level
          return new TypeErasedClass(TypeErasedClass.this.provider, (JavaClass)resolvedType);
        }
      }
      return resolvedType;
    }

    @Override
    public JavaType getReturnType() {
      return eraseResolvedType(thing.getReturnType());
    }

    /**
     * Parameters are erased only for instance methods whose parameter type is generic or of kind
     * 10; each one replaced is the wrapped parameter's own erasure inside a TypeErasedParameter.
     */
    @Override
    public Collection getParameters() {
      if ( erasedParameters == null ) {
        synchronized ( this ) {
          if ( erasedParameters == null ) {
            Collection<JavaLocalVariable> parameters = super.getParameters();
            if ( parameters.isEmpty() ) {
              erasedParameters = Collections.emptyList();
            } else {
              List<JavaLocalVariable> parametersFound = new ArrayList<JavaLocalVariable>();
              for ( JavaLocalVariable param : parameters ) {
                JavaType paramType = param.getResolvedType();
                if ( !isStatic() && paramType != null && (paramType.hasTypeParameters() || paramType.getElementKind() == 10)  ) {
                  parametersFound.add(new TypeErasedParameter(param.getLocalVariableErasure()));
                } else {
                  parametersFound.add(param);
                }
              }
              erasedParameters = parametersFound;
            }
          }
        }
      }
      return erasedParameters;
    }

    /**
     * getDeclaredMethods and getDeclaredConstructors ask wrapped methods for their erasure, so
     * returning this makes a second pass over an erased method yield the same wrapper with its
     * erased types.
     */
    @Override
    public JavaMethod getMethodErasure() {
      return this;
    }

    /**
     * Parameter view that applies the same erasure rule, keyed to whether the enclosing erased
     * method is static.
     */
    private class TypeErasedParameter extends WrapperLocalVariable {

      private TypeErasedParameter(JavaLocalVariable baseVariable) {
        super(baseVariable);
      }

      private JavaType eraseResolvedType(JavaType resolvedType) {
        if ( TypeErasedMethod.this.isStatic() ) {
          return resolvedType;
        }
        if ( resolvedType != null ) {
          if ( resolvedType.isArray() ) {
            JavaType resolvedComponentType = eraseResolvedType(resolvedType.getComponentType());
            return CommonUtilities.createArrayType(TypeErasedClass.this.provider, resolvedComponentType, 1);
          } else if ( resolvedType.getElementKind() == 10 ) {
            return resolvedType.getTypeErasure();
          } else if ( resolvedType.hasTypeParameters() ) {
            // have to wrap classes since type erasure only occurs at the top level
            return new TypeErasedClass(TypeErasedClass.this.provider, (JavaClass)resolvedType);
          }
        }
        return resolvedType;
      }

      @Override
      public JavaType getResolvedType() {
        return eraseResolvedType(super.getResolvedType());
      }

      /**
       * Reports the erased method as owner, so walking up from a parameter stays in the erased
       * view.
       */
      @Override
      public JavaElement getOwner() {
        return TypeErasedMethod.this;
      }


      @Override
      public JavaLocalVariable getLocalVariableErasure() {
        return this;
      }
    }
  }

  /**
   * Field view that, unlike the method and parameter wrappers, never checks for static, since
   * getDeclaredFields wraps only instance fields.
   */
  private class TypeErasedField extends WrapperField {

    private TypeErasedField(JavaField baseField) {
      super(baseField);
    }

    private JavaType eraseResolvedType(JavaType resolvedType) {
      if ( resolvedType != null ) {
        if ( resolvedType.isArray() ) {
          JavaType resolvedComponentType = eraseResolvedType(resolvedType.getComponentType());
          return CommonUtilities.createArrayType(TypeErasedClass.this.provider, resolvedComponentType, 1);
        } else if ( resolvedType.getElementKind() == 10 ) {
          return resolvedType.getTypeErasure();
        } else if ( resolvedType.hasTypeParameters() ) {
          // have to wrap classes since type erasure only occurs at the top level
          return new TypeErasedClass(TypeErasedClass.this.provider, (JavaClass)resolvedType);
        }
      }
      return resolvedType;
    }

    @Override
    public JavaType getResolvedType() {
      return eraseResolvedType(super.getResolvedType());
    }

    /**
     * Points back at the erased class, so a field's owner is the erased view and not the generic
     * original.
     */
    @Override
    public JavaClass getOwningClass() {
      return TypeErasedClass.this;
    }


    @Override
    public JavaField getFieldErasure() {
      // Like the method and parameter wrappers, this returns this wrapper, so repeated erasure
      // does not stack wrappers.
      return this;
    }
  }
}
