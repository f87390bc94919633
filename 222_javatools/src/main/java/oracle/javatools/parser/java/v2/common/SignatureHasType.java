/*
 * Models one type taken from a class-file generic signature and turns it into a JavaType when
 * asked. A signature reader builds instances by descriptor character, then attaches type arguments
 * and nested inner-type names through pushTypeArgument and pushInnerType. Arguments go to the
 * outer type until the first inner name is pushed, and to the latest inner name after that.
 * getResolvedType looks the class up through the provider, applies its arguments, walks the inner
 * classes and wraps arrays and wildcard bounds. When class-file type annotations are supplied, it
 * matches each one to a position by a byte path that the recursive calls grow and shrink in step,
 * and raw uses of generic classes come back erased.
 */
package oracle.javatools.parser.java.v2.common;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.javatools.parser.java.v2.JavaParser;
import oracle.javatools.parser.java.v2.JavaProvider;
import oracle.javatools.parser.java.v2.classfile.ClassFile;
import oracle.javatools.parser.java.v2.internal.model.AnnotatedJavaWildcardType;
import oracle.javatools.parser.java.v2.internal.model.WrappedJavaType;
import oracle.javatools.parser.java.v2.model.JavaAnnotation;
import oracle.javatools.parser.java.v2.model.JavaElement;
import oracle.javatools.parser.java.v2.model.JavaFile;
import oracle.javatools.parser.java.v2.model.JavaHasType;
import oracle.javatools.parser.java.v2.model.JavaIsGeneric;
import oracle.javatools.parser.java.v2.model.JavaType;
import oracle.javatools.parser.java.v2.model.JavaTypeVariable;
import oracle.javatools.parser.java.v2.model.JavaWildcardType;
import oracle.javatools.parser.java.v2.model.UnresolvedType;

/**
 * A false {@code Typed} that provides {@code Type} access to
 * signature types (like {@code +Ljava/lang/Runnable;}).
 */
public final class SignatureHasType extends AbstractElement implements JavaHasType, UnresolvedType {
  private final JavaProvider provider;
  /**
   * Descriptor character that decides how the type resolves: '*' is an unbounded wildcard and 'T'
   * a type variable looked up by name; any other character is a class when name is set, or a
   * primitive when name is null.
   */
  private final byte ch;
  /**
   * Zero for a plain type; any other value makes the resolved type the bound of a wildcard built
   * by CommonUtilities.createWildcardType, and pushes annotation matching for the bound one step
   * deeper.
   */
  protected byte bound = 0;
  /**
   * Starting point for type-variable lookup; only the package-private constructor sets it, so a
   * 'T' instance made by a public constructor resolves to null.
   */
  private final JavaIsGeneric owningGeneric;
  private final String name;
  /**
   * Number of array dimensions wrapped around the resolved element type; it also appends that many
   * "[]" to the unresolved name.
   */
  protected short array =0;
  /**
   * Arguments of the outermost class; this starts as the shared empty list and is replaced by an
   * ArrayList on the first push.
   */
  protected List<JavaHasType> arguments = Collections.emptyList();
  /**
   * Nested class steps in the order they follow the outer class, each carrying its own arguments.
   */
  protected List<InnerType> inners = Collections.emptyList();

  public SignatureHasType(char ch,String name,JavaProvider provider) {
    this.ch = (byte)ch;
    this.name = name;
    this.owningGeneric = null;
    this.provider = provider;
  }

  /**
   * Name-less form, used where the character alone is enough: the unbounded wildcard '*' and
   * primitives.
   */
  public SignatureHasType(char ch,JavaProvider provider) {
    this.ch = (byte)ch;
    this.name = null;
    this.owningGeneric = null;
    this.provider = provider;
  }


  /**
   * Type-variable form: ch is fixed to 'T', and owner is where the search for the variable name
   * begins.
   */
  SignatureHasType(String name,JavaIsGeneric owner,JavaProvider provider) {
    this.ch = 'T';
    this.name = name;
    this.owningGeneric = owner;
    this.provider = provider;
  }

  /**
   * Appends to the outer arguments while no inner name has been pushed and to the last inner type
   * afterwards, so a reader must push the outer class's arguments before calling pushInnerType.
   * The identity test against Collections.EMPTY_LIST, which emptyList returns, swaps the immutable
   * shared list for a mutable one before the first add.
   */
  public void pushTypeArgument(SignatureHasType argument) {
    if ( inners.isEmpty() ) {
      if ( arguments == Collections.EMPTY_LIST ) {
        arguments = new ArrayList<JavaHasType>();
      }
      arguments.add(argument);
    } else {
      int innerLength = inners.size();
      InnerType inner = inners.get(innerLength -1);
      if ( inner.arguments == Collections.EMPTY_LIST ) {
        inner.arguments = new ArrayList<JavaHasType>();
      }
      inner.arguments.add(argument);
    }
  }

  /**
   * Opens a new inner segment, and later pushTypeArgument calls attach to it.
   */
  public void pushInnerType(String name) {
    if ( inners == Collections.EMPTY_LIST ) {
      inners = new ArrayList<InnerType>();
    }
    InnerType type = new InnerType(name);
    inners.add(type);
  }




  @Override
  public JavaFile getFile() {
    return null;
  }

  @Override
  public int getElementKind() {
    return 1;
  }

  @Override
  public int getModifiers() {
    return 0x00001000;
  }

  @Override
  public JavaElement getOwner() {
    return null;
  }

  /**
   * Resolves without annotations; with a null path, all of the location bookkeeping is skipped.
   */
  @Override
  public JavaType getResolvedType() {
    return getResolvedType(null,null,null);
  }

  /**
   * Returns the {@code Type} for this {@code HasType}.
   *
   * @param javaAnnotations the annotations collected by the JavaParser
   * @param typeAnnotations the type annotation defined within classfile specific to each of the java annotations
   *                        being provided.
   * @return the {@code Type}
   */
  public JavaType getResolvedType(List<JavaAnnotation> javaAnnotations,Collection<ClassFile.TypeAnnotation> typeAnnotations) {
    // Each lookup starts from an empty path, which is the position of annotations on the outermost
    // type.
    return getResolvedType(javaAnnotations,typeAnnotations, new ArrayList<Byte>());
  }

  private JavaType getResolvedType(List<JavaAnnotation> javaAnnotations,Collection<ClassFile.TypeAnnotation> typeAnnotations,List<Byte> typeLocations) {
    JavaType result = getResolvedTypeImpl(javaAnnotations,typeAnnotations,typeLocations);
    if ( result != null ) {
      // A generic class used without type arguments, such as a raw List, is replaced by its erased
      // form so its members show no type variables.
      if ( result.hasTypeParameters() && !result.hasActualTypeArguments() ) {
        return CommonUtilities.createTypeErasedClass(provider, result);
      }
    }
    return result;
  }

  private JavaType getResolvedTypeImpl(List<JavaAnnotation> javaAnnotations,Collection<ClassFile.TypeAnnotation> typeAnnotations,List<Byte> typeLocations) {
    JavaType type;
    // A wildcard bound's own annotations sit one step deeper than the wildcard's, so a 0 step is
    // appended here and removed before the wildcard's annotations are collected near the end.
    if ( typeAnnotations != null && bound != 0 ) {
      typeLocations.add((byte) 0);
    }
    switch ( ch ) {
      case '*':
        type = CommonUtilities.createWildcardType((byte) 3, null,provider);
        break;
      case 'T':
        type = resolveTypeVariable(name);
        break;
      default:
        if ( name != null ) {
          // The class is found by its VM name and then parameterized with the outer arguments,
          // whose annotations sit at this path plus the argument index.
          type = provider.getClassByVMName(name);
          type = resolveTypeArguments(type,arguments,javaAnnotations,typeAnnotations,typeLocations);
          int typeLocationIndex = 0;
          if ( typeLocations != null ) {
            // NOTE: We are relying on the fact that each type argument will add one more type location.
            typeLocationIndex = typeLocations.size();
            typeLocations.add((byte)0);
          }
          // Each inner name is looked up as a member class of the type built so far and is given
          // its own arguments. The slot added above counts inner steps, so the first inner's
          // arguments match at path + [0, i] and the second's at path + [1, i]. A failed lookup
          // stops the walk with a null type.
          for ( InnerType inner : inners ) {
            if ( type == null ) {
              break;
            }
            JavaType genericInner = type.getClass(inner.name);
            JavaType innerType = resolveTypeArguments(genericInner,inner.arguments,javaAnnotations,typeAnnotations,typeLocations);
            type = innerType;
            if ( typeLocations != null ) {
              typeLocations.set(typeLocationIndex,(byte)(typeLocations.get(typeLocationIndex) + 1) );
            }
          }
          if ( typeLocations != null ) {
            // Drops the inner counter, so the caller's path is back to its length on entry.
            typeLocations.remove(typeLocationIndex);
          }
        } else {
          // Primitive lookup indexes the table by the descriptor letter's offset from 'A'.
          type = PrimitiveType.PRIMITIVE_alpha[ch - 'A'];
        }
        break;
    }

    if ( type == null ) {
      // Undoes the bound step before returning, so the caller's path stays balanced.
      if ( typeAnnotations != null && bound != 0 ) {
        typeLocations.remove(typeLocations.size() - 1);
      }
      return null;
    }

    if ( array > 0 ) {
      if ( typeAnnotations != null ) {
        // append the component type first
        typeLocations.add((byte)(array - 1));
        List<JavaAnnotation> arrayComponentAnnotations = getCurrentTypeAnnotations(javaAnnotations,typeAnnotations,typeLocations);
        typeLocations.remove(typeLocations.size() - 1);
        if ( arrayComponentAnnotations != null ) {
          type = CommonUtilities.createAnnotatedJavaType(type,arrayComponentAnnotations);
        }

        List<List<JavaAnnotation>> allDimensionsAnnotations = new ArrayList<List<JavaAnnotation>>();
        List<JavaAnnotation> oneDimensionAnnotations;
        // now iteratively get the annotations for each dimension
        oneDimensionAnnotations = getCurrentTypeAnnotations(javaAnnotations,typeAnnotations,typeLocations);
        if ( oneDimensionAnnotations != null ) {
          allDimensionsAnnotations.add(oneDimensionAnnotations);
        } else {
          allDimensionsAnnotations.add(Collections.<JavaAnnotation>emptyList());
        }

        // now the additional dimensions
        for ( int x = 0; x < array - 1; x++ ) {
          typeLocations.add((byte)x);
          oneDimensionAnnotations = getCurrentTypeAnnotations(javaAnnotations,typeAnnotations,typeLocations);
          typeLocations.remove(typeLocations.size() - 1);

          if ( oneDimensionAnnotations != null ) {
            allDimensionsAnnotations.add(oneDimensionAnnotations);
          } else {
            allDimensionsAnnotations.add(Collections.<JavaAnnotation>emptyList());
          }

        }
        type = CommonUtilities.createArrayType(provider,type,array, allDimensionsAnnotations);

      } else {
        type = CommonUtilities.createArrayType(provider,type,array);
      }

    } else if ( bound != 0 && typeAnnotations != null ) {
        // A non-array bound takes the annotations found at the bound path; a type that already
        // carries annotations but has none here is rewrapped with an empty list instead.
        List<JavaAnnotation> boundAnnotations = getCurrentTypeAnnotations(javaAnnotations,typeAnnotations,typeLocations);
        if ( boundAnnotations != null ) {
          type = CommonUtilities.createAnnotatedJavaType(type,boundAnnotations);
        } else if ( !type.getTypeAnnotations().isEmpty() ) {
          type = CommonUtilities.createAnnotatedJavaType(type,Collections.<JavaAnnotation>emptyList());
        }
    }

    if ( typeAnnotations != null && bound != 0 ) {
      typeLocations.remove(typeLocations.size() - 1);
    }


    // Annotations at the original path belong to the type itself, or to the wildcard when this is
    // a bound.
    List<JavaAnnotation> typeArgAnnotations = null;
    if ( typeAnnotations != null ) {
      typeArgAnnotations = getCurrentTypeAnnotations(javaAnnotations,typeAnnotations,typeLocations);
    }

    if ( bound == 0 ) {
      if ( typeArgAnnotations != null ) {
        type = new WrappedJavaType(type,typeArgAnnotations);
      } else if ( !type.getTypeAnnotations().isEmpty() ) {
        type = new WrappedJavaType(type,Collections.<JavaAnnotation>emptyList());
      }
    } else {
      // The bound, already annotated, becomes the bound of a new wildcard, which then takes its
      // own annotations.
      type = CommonUtilities.createWildcardType(bound, type,provider);
      if ( typeArgAnnotations != null ) {
        type = new AnnotatedJavaWildcardType((JavaWildcardType)type,typeArgAnnotations);
      } else if ( !type.getTypeAnnotations().isEmpty() ) {
        type = new AnnotatedJavaWildcardType((JavaWildcardType)type,Collections.<JavaAnnotation>emptyList());
      }
    }
    return type;
  }

  /**
   * Walks typeAnnotations and javaAnnotations in step, so entry x of the list must be the parsed
   * form of the x-th class-file annotation, and null entries are skipped. A match needs location
   * bytes equal to the current path byte for byte, or no location at all with an empty path.
   * Returns null rather than an empty list when nothing matches, which callers test to mean no
   * annotations here.
   */
  private List<JavaAnnotation> getCurrentTypeAnnotations(List<JavaAnnotation> javaAnnotations, Collection<ClassFile.TypeAnnotation> typeAnnotations, List<Byte> typeLocations) {
    List<JavaAnnotation> grabbedAnnotations = null;
    Iterator<ClassFile.TypeAnnotation> iterator = typeAnnotations.iterator();
    for ( int x = 0; x < typeAnnotations.size(); x++ ) {
      ClassFile.TypeAnnotation typeAnnotation = iterator.next();
      JavaAnnotation javaAnnotation = javaAnnotations.get(x);
      if ( javaAnnotation == null ) {
        continue;
      }
      ClassFile.TargetInfo targetInfo = typeAnnotation.getTargetInfo();
      ClassFile.TargetLocation location = targetInfo.getTargetLocation();
      boolean located = false;
      if ( location != null ) {
        byte[] locations = location.getLocations();
        if ( locations.length == typeLocations.size() ) {
          boolean match = true;
          for ( int y = 0; y < locations.length; y++ ) {
            if ( locations[y] != typeLocations.get(y) ) {
              match = false;
              break;
            }
          }
          if ( match ) {
            located = true;
          }
        }
      } else {
        // no location needs to be specified to capture. This means we want the most enclosing type annotations
        located = typeLocations.isEmpty();
      }
      if ( located ) {
        if ( grabbedAnnotations == null ) {
          grabbedAnnotations = new ArrayList<JavaAnnotation>();
        }
        grabbedAnnotations.add(javaAnnotations.get(x));
      }
    }
    return grabbedAnnotations;
  }

  /**
   * Returns the type unchanged when it is null, has no arguments to apply or declares no type
   * parameters. Each argument must be a SignatureHasType, which pushTypeArgument ensures, and
   * resolves recursively with the last path step set to its index: Map<K, V> at path [] resolves K
   * at [0] and V at [1]. If createParameterizedType throws IllegalArgumentException, the failure
   * is logged at INFO and the unparameterized type is returned.
   */
  private JavaType resolveTypeArguments(JavaType type,List<JavaHasType> arguments,List<JavaAnnotation> javaAnnotations, Collection<ClassFile.TypeAnnotation> typeAnnotations, List<Byte> typeLocations){
    if ( type == null ) {
      return null;
    }
    if ( arguments.isEmpty() ) {
      return type;
    }
    if ( !type.hasTypeParameters() ) {
      return type;
    }
    int count = arguments.size();
    JavaType[] array = new JavaType[count];
    int i = 0;
    int typeLocationIndex = 0;
    if ( typeLocations != null ) {
      // NOTE: We are relying on the fact that each type argument will add one more type location.
      typeLocationIndex = typeLocations.size();
      typeLocations.add((byte)0);
    }
    for ( JavaHasType hasType : arguments) {
      SignatureHasType thing = (SignatureHasType)hasType;
      array[i++] = thing.getResolvedType(javaAnnotations,typeAnnotations,typeLocations);
      if ( typeLocations != null ) {
        typeLocations.set(typeLocationIndex, (byte)(typeLocations.get(typeLocationIndex) + 1) );
      }
    }
    if ( typeLocations != null ) {
      typeLocations.remove(typeLocationIndex);
    }

    try {
      return CommonUtilities.createParameterizedType(provider,type,array);
    } catch ( IllegalArgumentException e) {
      Logger log = JavaParser.getLogger();
      String message = "Failed for: " + type.getQualifiedName();
      log.log(Level.INFO, message, e);
    }

    return type;
  }


  /**
   * Searches the owning generic element and then each enclosing class outward, returning the first
   * type parameter with this name, or null when none matches or there is no owner.
   */
  private JavaTypeVariable resolveTypeVariable(String name) {
    JavaIsGeneric generic = this.owningGeneric;
    while ( generic != null ) {
      JavaTypeVariable found = generic.getTypeParameter(name);
      if ( found != null ) {
        return found;
      }
      generic = generic.getOwningClass();
    }
    return null;
  }

  /**
   * Gets the {@code HasType}'s unresolved type.
   * @return the {@code UnresolvedType}
   */
  @Override
  public UnresolvedType getUnresolvedType() {
    return this;
  }

  /**
   * Builds a display name without resolving anything. Simplified keeps the text after the later of
   * the last '/' or '$', so java/util/Map$Entry gives Entry, and a name with neither separator is
   * kept whole. The full form turns both separators into dots, giving java.util.Map.Entry. An
   * unbounded wildcard reads as java.lang.Object, and each array dimension appends [].
   */
  private String getUnresolvedName(boolean simplified) {
    String searchString = null;
    switch ( ch ) {
      case '*':
        searchString = "java.lang.Object";
        break;
      case 'T':
        searchString = name;
        break;
      default:
        if ( name != null ) {
          if ( simplified ) {
            int lastSlash = name.lastIndexOf('/');
            int lastDollar = name.lastIndexOf('$');
            if ( lastSlash <= lastDollar ) {
              searchString = name.substring(lastDollar+1);
            } else {
              searchString = name.substring(lastSlash+1);
            }
          } else {
            searchString = name;
            searchString = searchString.replace('/','.');
            searchString = searchString.replace('$','.');
          }
        } else {
          PrimitiveType primitive = PrimitiveType.PRIMITIVE_alpha[ch - 'A'];
          searchString = primitive.getName();
        }
        break;
    }
    for ( int i = 0; i < array; i++ ) {
      searchString = searchString + "[]";
    }

    return searchString;
  }

  /**
   * Gets a simplified name of the {@code UnresolvedType}
   * @return a simplified name
   */
  @Override
  public String getSimplifiedName() {
    return getUnresolvedName(true);
  }

  /**
   * Prints the full name plus the outer type arguments in angle brackets, e.g.
   * java.util.Map<java.lang.String, java.lang.Object>. Arguments of inner types are not printed,
   * and an argument with no unresolved type prints as java.lang.Object.
   */
  @Override
  public String toString() {
    StringBuilder buf = new StringBuilder();
    buf.append(getUnresolvedName(false));
    if ( !arguments.isEmpty() ) {
      buf.append('<');
      boolean emitComma = false;
      for ( JavaHasType arg : arguments ) {
        if ( emitComma ) {
          buf.append(", ");
        } else {
          emitComma = true;
        }
        UnresolvedType argType = arg.getUnresolvedType();
        if ( argType != null ) {
          buf.append(argType.toString());
        } else {
          buf.append("java.lang.Object");
        }
      }
      buf.append('>');
    }
    return buf.toString();
  }

  /**
   * One nested-class step: a simple member name looked up on the enclosing type, plus the
   * arguments pushed after it.
   */
  private class InnerType {
    private final String name;
    protected List<JavaHasType> arguments = Collections.emptyList();
    private InnerType(String name) {
      this.name = name;
    }
  }
}
