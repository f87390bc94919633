package oracle.javatools.parser.java.v2.common;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import oracle.javatools.parser.java.v2.JavaConstants;
import oracle.javatools.parser.java.v2.JavaProvider;
import oracle.javatools.parser.java.v2.model.JavaClass;
import oracle.javatools.parser.java.v2.model.JavaIsGeneric;
import oracle.javatools.parser.java.v2.model.JavaType;
import oracle.javatools.parser.java.v2.model.JavaTypeVariable;
import oracle.javatools.parser.java.v2.model.JavaWildcardType;

/**
 * Package-private container for ParameterizedClass and ParameterizedMethod 
 * pieces.  The main work done here is type binding - resolving 
 * JavaTypeVariables into JavaTypes per the parameters.
 */
final class Parameterization implements JavaConstants {

  final JavaProvider provider;
  final JavaIsGeneric baseObject;
  final JavaType[] boundArguments;

  /**
   * Keys are type variables, values their arguments. Filled only in the constructor and read
   * afterwards; the second constructor shares this same map instance.
   */
  final Map<JavaType, JavaType> typeParamToTypeArgMap;

  Parameterization(JavaProvider provider, JavaIsGeneric baseObject, JavaType[] boundArguments) {
    this.provider = provider;
    this.baseObject = baseObject;
    this.boundArguments = boundArguments;

    // Walk formal parameters and actual arguments to collect
    // typeVar => typeArg mapping
    // This is the heart of parameterizing a type/method.
    //

    Map<JavaType, JavaType> map = null;

    // Each declared type parameter takes the argument at the same position, so boundArguments
    // needs at least as many entries as the declaration has type parameters. Example: List<T> with
    // {String} maps T to String.
    if (boundArguments.length > 0) {
      map = new LinkedHashMap<>();

      int i = 0;
      for (JavaTypeVariable typeVariable : baseObject.getTypeParameters()) {
        map.put(typeVariable, boundArguments[i++]);
      }
    }

    // If the class in which this generic part is declared in generic,
    // add the typeVar/typeArg bindings as well.
    // See if we have a bound type such as Map.Entry<T1,T2> to link
    // T1,T2 to Map's actual type arguments providing the additional
    // context.
    //

    JavaClass owningClass = baseObject.getOwningClass();

    if (owningClass instanceof ParameterizedClass) {
      ParameterizedClass owningBoundType = (ParameterizedClass)owningClass;

      // Owner bindings are put after this object's own, so a key present in both keeps the owner's
      // argument. Example: Outer<String>.Inner<Integer>, declared as Inner<U>, maps U to Integer
      // and Outer's T to String.
      if (!owningBoundType.params.typeParamToTypeArgMap.isEmpty()) {
        if (map == null) {
          map = new LinkedHashMap<>();
        }

        // This adds previous mapping in
        //

        map.putAll(owningBoundType.params.typeParamToTypeArgMap);
      }
    }

    // With no own arguments and no owner bindings every lookup misses, and type variables bind to
    // themselves.
    typeParamToTypeArgMap =
        (map == null) ? Collections.emptyMap() : map;
  }

  /**
   * Reuses the other object's map instance rather than copying it, and has no arguments of its
   * own.
   */
  Parameterization(JavaIsGeneric baseObject, Parameterization otherParams) {
    this.provider = otherParams.provider;
    this.baseObject = baseObject;
    this.boundArguments = JavaType.EMPTY_ARRAY;
    this.typeParamToTypeArgMap = otherParams.typeParamToTypeArgMap;
  }

  /**
   * Bind the given thing, replacing a TypeVariable or TypeVariable-containing
   * part with the bound types.
   * The return will be a new, bound object - if any binding is done.
   */
  final JavaType bind(JavaType thing) {
    if (thing == null) {
      return null;
    }
    // Hot case first: primitives can't contain type variables.
    //

    if (thing.isPrimitive()) {
      return thing;
    }

    if (thing.isArray()) {
      JavaType component = thing.getComponentType();
      JavaType bound = bind(component);
      return bound == component ? thing : CommonUtilities.createArrayType(provider, bound, 1);
    }

    // Type variables and wildcards are bound on their own; everything else
    // is treated as a possibly parameterized (member) class.
    switch (thing.getElementKind()) {
      case 10: {
        return bindTypeVariableImpl(thing);
      }
      case 11: {
        return bindWildcardImpl(thing);
      }
    }


    // Includes MemberClass cases.
    return bindParameterizedsImpl(this,thing);
  }

  /**
   * Bind the elements of the given list of JavaTypes
   * The return will be a new collection if any binding is done.
   * If no binding is necessary the original will be returned.
   */
  final Collection<JavaType> bind(Collection<JavaType> things) {
    // An empty input yields a new empty list, not the argument itself.
    if (things.isEmpty()) {
      return Collections.emptyList();
    }

    final int count = things.size();
    JavaType[] in = things.toArray(new JavaType[count]);
    JavaType[] out = bindImpl(in);

    // bindImpl returns its input array when nothing changed, so identity here means no element was
    // bound and the caller's collection is returned as is.
    if (in == out) {
      return things;
    }

    else {
      // Remove nulls from the output - null is a binding result meaning
      // that a member class could not be found on its bound owner.
      //

      List<JavaType> javaTypes = new ArrayList<JavaType>();
      // The result can therefore be shorter than the input.
      for (JavaType javaType : out) {
        if (javaType != null) {
          javaTypes.add(javaType);
        }
      }

      return javaTypes;
    }
  }

  JavaType bindNoWildcard(JavaType javaType) {
    if (javaType == null) {
      return null;
    }

    // Bind the component type of arrays separately.
    //


    if (javaType.isArray()) {
      // The array case always builds a new array type, even when the component is unchanged.
      JavaType arrayType = bindNoWildcard(javaType.getComponentType());

      return CommonUtilities.createArrayType(provider, arrayType, 1);
    }

    javaType = bind(javaType);

    // A top-level wildcard becomes its first upper bound, or its erasure when it has none: ?
    // extends Number gives Number. Wildcards nested in type arguments stay.
    if (javaType != null && javaType.getElementKind() == 11) {
      JavaWildcardType wildcard = (JavaWildcardType)javaType;

      if (!wildcard.getUpperBounds().isEmpty()) {
        return (JavaType)wildcard.getUpperBounds().iterator().next();
      }
      else {
        return wildcard.getTypeErasure();
      }
    }

    return javaType;
  }

  private JavaType bindTypeVariableImpl(JavaType thing) {
    JavaType mapped = typeParamToTypeArgMap.get(thing);

    // Unmapped variables are returned unchanged, so a partly bound result may still contain type
    // variables.
    if (mapped == null) {
      return thing;
    }

    // Only WildcardType instances are adjusted; a wildcard with both bounds, or any other mapped
    // type, is returned as mapped.
    if (mapped instanceof WildcardType) {
      WildcardType wildcardType = (WildcardType)mapped;

      if ((wildcardType.getUpperBound() == null) &&
          (wildcardType.getLowerBound() == null)) {
        // An unbounded wildcard becomes an upper bound wildcard if the
        // type variable declares a bound, such as ObjectReference in
        // T extends ObjectReference.
        //
        // Otherwise what we got back should be fine.
        //

        JavaTypeVariable typeParamSym = (JavaTypeVariable)thing;
        Collection<? extends JavaType> bounds = typeParamSym.getBounds();

        // Only the first declared bound is used: for T extends A & B, ? becomes ? extends A.
        if ((bounds != null) && (bounds.size() > 0)) {
          JavaType bound = bounds.iterator().next();

          if (bound != null) {
            mapped =
                CommonUtilities.createWildcardType((byte) 1,
                                                     bound, provider);
          }
        }
      }
      else if ((wildcardType.getLowerBound() != null) && (wildcardType.getUpperBound() == null)) {
        // A lower bound equal to the declared bound collapses to that type.
        JavaType upperBound = null;
        JavaTypeVariable typeParamSym = (JavaTypeVariable) thing;
        Collection<? extends JavaType> bounds = typeParamSym.getBounds();
        if ((bounds != null) && (bounds.size() > 0)) {
          upperBound = bounds.iterator().next();
        }
        JavaType lowerBound = wildcardType.getLowerBound();

        // Example: T extends Number mapped to ? super Number yields Number, while ? super Integer
        // stays a wildcard.
        if (upperBound != null && lowerBound != null && upperBound.equals(lowerBound)){
          mapped = upperBound;
        }
      }
    }

    return mapped;

  }

  private JavaType bindWildcardImpl(JavaType thing) {
    JavaWildcardType wildcard = (JavaWildcardType)thing;
    JavaType upper = null;
    JavaType lower = null;

    // Only the first upper and first lower bound are read and rebuilt.
    Collection<? extends JavaType> uppers = wildcard.getUpperBounds();
    if (!uppers.isEmpty()) {
      upper = uppers.iterator().next();
    }

    Collection<? extends JavaType> lowers = wildcard.getLowerBounds();
    if (!lowers.isEmpty()) {
      lower = lowers.iterator().next();
    }

    JavaType boundUpper = bind(upper);
    JavaType boundLower = bind(lower);

    // Returning the same instance when neither bound changed keeps the identity checks in bindImpl
    // and bind(Collection) reporting no binding.
    if ((upper == boundUpper) && (lower == boundLower)) {
      return thing;
    }
    else {
      return
        new WildcardType(boundUpper, boundLower, provider);
    }
  }

  private JavaType bindMemberClassImpl(Parameterization selfParams, JavaType thing) {
    JavaClass owningClass = thing.getOwningClass();
    // Binding the owner first carries the enclosing arguments: Outer<T>.Inner becomes
    // Outer<String>.Inner.
    JavaType owningBound = bind(owningClass);

    if (owningBound != owningClass) {
      // Don't use thing in from here.
      // We have to rebind toward the end.
      //

      Collection<JavaType> actualTypeArguments = thing.getActualTypeArguments();

      // Get the generic version first, then bind off that.
      thing = owningBound.getDeclaredClass(thing.getName());

      // Null means the bound owner has no member class of that name; callers pass it on and
      // bind(Collection) drops it.
      if (thing == null) {
        return null;
      }

      // The member's own arguments are reattached unbound here; bindParameterizedsImpl binds them
      // afterwards.
      if (!actualTypeArguments.isEmpty()) {
        JavaType[] argArray =
          actualTypeArguments.toArray(new JavaType[actualTypeArguments.size()]);
        
        thing = new ParameterizedClass(selfParams.provider, (JavaClass)thing, argArray);
      }
    }

    return thing;
  }

  private JavaType bindParameterizedsImpl(Parameterization selfParams, JavaType thing) {
    // MemberClass processing and bindings
    // belongTo<UnBound, UnBound2>.MemberClass<X>  -> belongTo<XBound, XBound2>.MemberClass<X>
    //

    if (thing.isMemberClass()) {
      thing = bindMemberClassImpl(selfParams, thing);

      if (thing == null) {
        return null;
      }
    }

    // This will include the handling of MemberClass cases,
    // which have the actual arguments on the enclosing and not the inner type itself.
    //

    Collection<JavaType> arguments = thing.getActualTypeArguments();

    if (arguments.isEmpty()) {
      return thing;
    }

    final int argumentCount = arguments.size();
    JavaType[] argumentArray = arguments.toArray(new JavaType[argumentCount]);
    JavaType[] boundArgs = selfParams.bindImpl(argumentArray);
    if (argumentArray == boundArgs) {
      return thing;
    }
    else {
      // Only a ParameterizedClass can be rebuilt with new arguments; any other type with arguments
      // is returned with its arguments unbound.
      try {
        ParameterizedClass paramThing = (ParameterizedClass)thing;
        return
          new ParameterizedClass(selfParams.provider,
                                 paramThing.delegate, boundArgs);
      }
      catch (ClassCastException e) {
        return thing;
      }
    }
  }

  /**
   * Bind the given array of types.
   * The return value will be the same array if all elements bind to
   * themselves.
   * Otherwise, the return will be a new array with bindings, including
   * permitted null elements.
   */
  private JavaType[] bindImpl(JavaType[] things) {
    final int count = things.length;

    if (count == 0) {
      return things;
    }

    JavaType[] out = new JavaType[count];
    boolean bound = false;

    for (int i = 0; i < count; i++) {
      JavaType thing = things[i];
      JavaType boundThing = this.bind(thing);

      out[i] = boundThing;

      // Identity, not equals, decides whether anything was bound.
      if (thing != boundThing) {
        bound = true;
      }
    }

    if (!bound) {
      return things;
    }
    else {
      return out;
    }
  }

}
