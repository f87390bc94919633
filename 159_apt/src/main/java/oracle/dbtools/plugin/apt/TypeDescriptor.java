/*
 * Holds what a generated instantiator needs for one class: its package, canonical and simple
 * names, and the binary names of one constructor's parameter types in declaration order. from
 * reads these through reflection and assembles them with the Builder.
 */
package oracle.dbtools.plugin.apt;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

class TypeDescriptor {

   final String packageName;
    final List<String> dependencies;
    final String simpleTypeName;
    final String fullyQualifiedTypeName;
    
    TypeDescriptor(String packageName, String fullyQualifiedTypeName, String simpleTypeName, List<String> dependencies) {
        this.packageName = packageName;
        this.fullyQualifiedTypeName = fullyQualifiedTypeName;
        this.simpleTypeName = simpleTypeName;
        this.dependencies = dependencies;
    }
    
    static class Builder {
        TypeDescriptor build() {
            return new TypeDescriptor(packageName, fullyQualifiedTypeName, simpleTypeName, dependencies);
        }

        /**
         * build passes this same list to the descriptor, so dependencies added after build also
         * appear in descriptors already built.
         */
        Builder dependency(String type) {
            dependencies.add(type);
            return this;
        }

        Builder packageName(String packageName) {
            this.packageName = packageName;
            return this;
        }

        Builder typeName(String fullyQualifiedTypeName, String simpleTypeName) {
            this.fullyQualifiedTypeName = fullyQualifiedTypeName;
            this.simpleTypeName = simpleTypeName;
            return this;
        }

        private String simpleTypeName;
        private String fullyQualifiedTypeName;
        private String packageName;
        private final List<String> dependencies = new ArrayList<>();

    }
    
    static TypeDescriptor from(Class<?> type, Constructor<?> ctor) {
        // build a type descriptor from the type and constructor
        final Builder builder = new Builder().typeName(type.getCanonicalName(), type.getSimpleName()).packageName(type.getPackage().getName());
        for(Class<?> parameterType : ctor.getParameterTypes()) {
            // Class.getName gives binary names, so a nested type reads as Outer$Inner, an object
            // array in descriptor form such as [Ljava.lang.String; and a primitive as int. This
            // differs from the canonical name used for the type itself.
            final String typeName = parameterType.getName();
            builder.dependency(typeName);
        }
        return builder.build();
    }
}
