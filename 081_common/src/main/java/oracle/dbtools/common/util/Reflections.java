package oracle.dbtools.common.util;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;

import oracle.dbtools.common.UnrecoverableException;

public abstract class Reflections
{
  /**
   * Returns all annotations for the specified class.
   * 
   * @param clazz
   *          the class
   * 
   * @return all annotations for the class
   */
  public static Iterable<Annotation> annotations(final Class<?> clazz) {
    // Class.getAnnotations includes annotations inherited from superclasses through @Inherited.
    return java.util.Arrays.asList(clazz.getAnnotations());
  }

  /**
   * Returns all annotations for the specified field.
   * 
   * @param f
   *          the field to get the annotations for
   * 
   * @return the annotations for the field
   */
  public static Iterable<Annotation> annotations(final Field f) {
    return java.util.Arrays.asList(f.getAnnotations());
  }

  /**
   * Returns all of the methods defined in the specified class.
   * 
   * @param clazz
   *          the class to find the methods in
   * 
   * @return the list of methods
   */
  public static Iterable<Method> declaredMethods(final Class<?> clazz) {
    // Declared methods only: any access level, but nothing inherited.
    return java.util.Arrays.asList(clazz.getDeclaredMethods());
  }

  /**
   * Returns all fields, both public and non public, for the specified class.
   * 
   * @param clazz
   *          the class
   * 
   * @return all fields defined in the class
   */
  public static Iterable<Field> fields(final Class<?> clazz) {

    // Fields of the class come first, then each superclass up to but excluding Object. A shadowed
    // field name appears once per declaring class. A null class gives an empty list.
    final ArrayList<Field> fields = new ArrayList<Field>();
    Class<?> curr = clazz;
    while (curr != null && !curr.equals(Object.class)) {
      final Field[] current = curr.getDeclaredFields();
      for (final Field field : current) {
        fields.add(field);
      }
      curr = curr.getSuperclass();
    }

    return fields;
  }

  /**
   * Returns a {@link Selector} that filters field object based on whether
   * they have annotations.
   * 
   * @return a Selector that selects fields that have annotations
   */
  public static Selector<Field> hasAnnotations() {
    return new Selector<Field>() {
      @Override
      public Boolean apply(final Field x) {
        // Fields do not inherit annotations, so only those declared on the field itself count.
        return x.getAnnotations().length > 0;
      }
    };
  }

  /**
   * Returns a new instance of the specified class.
   * 
   * @param <T>
   *          the class type
   * @param clazz
   *          the class to create an instance for
   * 
   * @return a new instance of the class
   * 
   * @throws UnrecoverableException
   *           if the instance cannot be instantiated
   */
  public static <T> T newInstance(final Class<T> clazz) {
    try {
      // Requires an accessible no-argument constructor. Every failure, including exceptions thrown
      // by the constructor, is wrapped as unrecoverable.
      return clazz.newInstance();
    }
    catch(final Exception e) {
      throw UnrecoverableException.unrecoverable(e);
    }
  }

  /**
   * Returns the value for the specified field in the specified instance.
   * 
   * @param instance
   *          the instance for which the field value is set
   * @param f
   *          the field for which the value is retrieved
   * 
   * @return the field value from the instance
   * 
   * @throws UnrecoverableException
   *           if the field value cannot be determined
   */
  public static Object value(final Object instance, final Field f) {
    if( instance != null ) {
      // Access checks are switched off so that private fields can be read, and the field stays
      // accessible afterwards.
      f.setAccessible(true);

      try {
        return f.get(instance);
      }
      catch(final Exception e) {
        throw UnrecoverableException.unrecoverable(e);
      }
    }
    else {
      // A null instance yields null without reading the field, even for a static field.
      return null;
    }
  }

  /**
   * Loads the named class with this class's class loader.
   *
   * @throws UnrecoverableException
   *           if the class cannot be found
   */
  @SuppressWarnings("unchecked")
  public static <T> Class<T> clazz(final String name) {
    try {
      return (Class<T>) Class.forName(name, true, Reflections.class.getClassLoader());
    }
    catch(final ClassNotFoundException e) {
      throw UnrecoverableException.unrecoverable(e);
    }
  }

  /**
   * Returns the public method of the type with the name and parameter types.
   *
   * @throws UnrecoverableException
   *           if there is no such method
   */
  public static Method method(final Class<?> type, final String name, final Class<?>... parameterTypes) {
    try {
      return type.getMethod(name, parameterTypes);
    }
    catch(final NoSuchMethodException e) {
      throw UnrecoverableException.unrecoverable(e);
    }
  }

  /**
   * Whether the method is the given method or one that overrides it: same name and parameter
   * types, declared in a subtype of the given method's type.
   */
  public static boolean matches(final Method expected, final Method method) {
    return expected.getName().equals(method.getName())
        && java.util.Arrays.equals(expected.getParameterTypes(), method.getParameterTypes())
        && expected.getDeclaringClass().isAssignableFrom(method.getDeclaringClass());
  }
}
