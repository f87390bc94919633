/*
 * Builds localized missing-provider errors through static factories, each of which picks a message
 * key and default text and fills them with descriptions of the type and its constraint. The list
 * form names the first missing dependency as the main failure and lists the rest as child
 * dependencies, each with its arc kind and either the external type or the implementations
 * involved.
 */
package oracle.dbtools.injector.impl;

import java.util.Iterator;
import java.util.List;

import oracle.dbtools.injector.InjectionConstraint;
import oracle.dbtools.injector.InjectorLocalizable;

/**
 * Thrown when no provider can be found for a required dependency.
 */
public class MissingDependencyException extends DependencyInjectionException {

    private static final long serialVersionUID = -458225827171983451L;

    private MissingDependencyException(final InjectorLocalizable message) {
        super(message);
    }

    public static MissingDependencyException noProvider(final String site, final Class<?> type, final InjectionConstraint constraints) {
        final String description = description(type, constraints);
        // A null site selects the plain message; otherwise the site names what was being injected
        // when the lookup failed.
        if (site == null) {
            return new MissingDependencyException(
                    message("NO_PROVIDER_FOUND", "No provider found for: {0}", description)
            );
        } else {
            return new MissingDependencyException(
                    message("NO_PROVIDER_FOUND_FOR_SITE", "No provider found for: {0} when injecting dependencies for: {1}", description, site)
            );
        }
    }

    private static String description(final Class<?> type, final InjectionConstraint constraints) {
        final StringBuilder b = new StringBuilder();
        // For example, java.lang.String with a null or empty constraint gives " requires
        // java.lang.String"; the constraint text is added only when it is present.
        b.append(" requires ");
        b.append(type.getName());
        if(constraints != null && !constraints.isEmpty()) {
            b.append(" with constraint: ");
            b.append(constraints);
        }
        final String description = b.toString();
        return description;
    }

    protected static MissingDependencyException noProvider(final Class<?> type) {
        return noProvider(null, type, null);
    }

    public static MissingDependencyException noProvider(final List<MissingDependency> unresolved) {
        // The list must not be empty, or get(0) throws IndexOutOfBoundsException; a single entry
        // yields the same message as the single-type factory.
        final MissingDependency head = unresolved.get(0);
        if(unresolved.size() == 1) {
            return noProvider(null, head.type, head.arc.constraints());
        }
        else {
            final String description = description(head.type, head.arc.constraints());
            final StringBuilder b = new StringBuilder();
            b.append('[');
            final Iterator<MissingDependency> iter = unresolved.iterator();
            // Skips the head, which is already described; for entries A, B and C the children read
            // [B, C], each written by the helper below.
            iter.next();
            while (iter.hasNext()) {
                final MissingDependency missing = iter.next();
                b.append(description(missing));
                if (iter.hasNext()) {
                    b.append(", ");
                }
            }
            b.append(']');
            final String missingChildren = b.toString();
            return new MissingDependencyException(
                    message(
                            "NO_PROVIDER_FOUND_UNRESOLVED_CHILD_DEPENDENCIES",
                            "No provider found for: {0}, possibly due to the following missing child dependencies: {1}",
                            description,
                            missingChildren)
            );
        }
    }

    private static Object description(final MissingDependency missing) {
        final StringBuilder b = new StringBuilder();
        b.append(missing.type);
        // A separating space is added after the type, so the text reads like "class Foo via
        // provider: Bar".
        switch(missing.arc.dependency().kind()) {
        case USES_MULTIPLE:
            b.append(" via multiple dependency on: ");
            break;
        case USES_OPTIONAL:
            b.append(" via optional dependency on: ");
            break;
        case USES_VIA_PROVIDER:
            b.append(" via provider: ");
            break;
        default:
            b.append(": ");
            break;
        }
        // External arcs name the required type itself; otherwise the arc's implementations are
        // listed.
        if(missing.arc.external()) {
            b.append(missing.arc.type());
        }
        else {
            b.append(missing.arc.implementations());
        }
        return b.toString();
    }

}
