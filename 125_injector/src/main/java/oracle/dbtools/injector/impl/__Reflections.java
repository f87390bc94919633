/*
 * Reflection helpers that list a class's own static final fields, caching one set per class in a
 * concurrent map so later lookups skip the scan, and that filter a class's declared constructors
 * down to those carrying a given annotation.
 */
package oracle.dbtools.injector.impl;

import java.lang.annotation.Annotation;
import java.lang.reflect.AnnotatedElement;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

class __Reflections {
	static Set<Field> constantFields(final Class<?> type) {
		
		Set<Field> constantFields = CONSTANT_FIELDS.get(type);
		if (constantFields == null) {
			constantFields = new LinkedHashSet<Field>();
			try {
			// Only fields declared on this class are scanned, not inherited ones; a field must be
			// both static and final to be kept.
			for (final Field field : type.getDeclaredFields()) {
				final int mod = field.getModifiers();
				if (Modifier.isFinal(mod) && Modifier.isStatic(mod)) {
					constantFields.add(field);
				} 
			}
			} catch (NoClassDefFoundError e) {
				e.printStackTrace();
			}
			
			// If another thread stored a set first, that set stays cached while this call returns
			// its own.
			CONSTANT_FIELDS.putIfAbsent(type, constantFields);
		}
		
		return constantFields;
	}
	
    static <T extends Annotation> Constructor<?>[] getConstructorsAnnotatedWith(final Class<?> type, final Class<T> annotationType) {

        final ArrayList<Constructor<?>> constructors = new ArrayList<Constructor<?>>();
        final Constructor<?>[] current = type.getDeclaredConstructors();
        __Reflections.addElementsAnnotatedWith(current, constructors, annotationType);
        // Yields an empty array when no constructor matches.
        return constructors.toArray(new Constructor<?>[constructors.size()]);
    }
	
    private static <T extends AnnotatedElement, A extends Annotation> void addElementsAnnotatedWith(final T[] elements, final Collection<T> matches, final Class<A> annotationType) {
        for (final T element : elements) {
            if (element.getAnnotation(annotationType) != null) {
                matches.add(element);
            }
        }
    }
    // cache of static final fields per class
    private static final ConcurrentMap<Class<?>, Set<Field>> CONSTANT_FIELDS = new ConcurrentHashMap<Class<?>, Set<Field>>();

}
