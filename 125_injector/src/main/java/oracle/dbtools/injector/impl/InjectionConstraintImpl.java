package oracle.dbtools.injector.impl;

import java.lang.annotation.Annotation;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.inject.Named;
import javax.inject.Qualifier;

import oracle.dbtools.injector.InjectionConstraint;

/**
 * Represents a collection of annotations that provides constraints on injection.
 */
class InjectionConstraintImpl implements InjectionConstraint
{
    final Annotation[] constraints;

    private InjectionConstraintImpl(List<Annotation> constraints)
    {
        // Copied into an array so later changes to the builder's list do not affect this
        // constraint.
        this.constraints = constraints.toArray(new Annotation[constraints.size()]);
    }
    
    /**
     * An overload rather than an override; it is picked only when the static type is
     * InjectionConstraintImpl.
     */
    public boolean equals(InjectionConstraintImpl other)
    {
        if (this == other)
        {
            return true;
        }
        if (other == null)
        {
            return false;
        }
        // Order-sensitive comparison, so the same qualifiers given in a different order are not
        // equal.
        return Arrays.equals(constraints, other.constraints);
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        if (obj == null)
        {
            return false;
        }
        if (getClass() != obj.getClass())
        {
            return false;
        }
        InjectionConstraintImpl other = (InjectionConstraintImpl) obj;
        if (!Arrays.equals(constraints, other.constraints))
        {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = 1;
        result = prime * result + Arrays.hashCode(constraints);
        return result;
    }

    @Override
    public boolean isEmpty()
    {
        return constraints.length == 0;
    }

    @Override
    public boolean matches(InjectionConstraint other)
    {
        // ANY_CONSTRAINTS is matched by identity. Any other kind of constraint, including
        // NO_CONSTRAINTS unless it is this class, never matches.
        return ANY_CONSTRAINTS == other || ( other instanceof InjectionConstraintImpl && ANNOTATIONS.matches(constraints, ((InjectionConstraintImpl) other).constraints));
    }

    /**
     * Create a new builder that contains the constraints from this instance. This can be use to create additional constraints that
     * include these.
     */
    @Override
    public Builder modify()
    {
        Builder b = builder();
        for (Annotation constraint : constraints)
        {
            b.constraint(constraint);
        }
        return b;
    }
    
    /**
     * If there is a {@link javax.inject.Named} constraint on {@code this} the name is returned. If there is no such constrain, 
     * {@code null} is returned.
     */
    @Override
    public String named()
    {
        String named;
        for (Annotation constraint : constraints)
        {
            if ( constraint.annotationType() == Named.class)
            {
               // Returns the first Named qualifier; any later Named annotations are ignored.
               named = ((Named) constraint).value();
               return named;
            }
        }
        return null;
    }

    /**
     * Provides the list of constraints, each followed by a space.
     */
    @Override
    public String toString()
    {
        StringBuilder b = new StringBuilder();
        // separate constraints by white space.
        for (Annotation constraint : constraints)
        {
            String text = constraint.toString();
            b.append(text);
            b.append(' ');
        }
        // Leaves a trailing space; with no constraints the result is an empty string.
        return b.toString();
    }
    
    public static Builder builder()
    {
        return new Builder();
    }

    static InjectionConstraint constraint(Annotation... annotations)
    {
        Builder b = new Builder();
        for (Annotation annotation : annotations)
        {
            b.constraint(annotation);
        }
        return b.build();
    }

    /**
     * Builder for {@link InjectionConstraint}.
     * 
     */
    static class Builder implements InjectionConstraint.Builder
    {
        private Builder()
        {
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public InjectionConstraint build()
        {
            // An empty builder gives the shared NO_CONSTRAINTS instance, not an instance of this
            // class.
            if (constraints.isEmpty())
            {
                return InjectionConstraint.NO_CONSTRAINTS;
            }
            return new InjectionConstraintImpl(constraints);
        }
        
        /**
         * {@inheritDoc}
         */
        @Override
        public Builder constraint(Annotation constraint)
        {
            // record if it is a qualifier.
            if (isQualifier(constraint.annotationType()))
            {
                // Annotations that are not qualifiers are dropped silently, so they never take
                // part in matching.
                constraints.add(constraint);
            }
            return this;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public Builder named(String name)
        {
            // Named is itself a qualifier, so this annotation is always kept.
            return constraint(ANNOTATIONS.literal(Named.class, name));
        }

        private static boolean isQualifier(Class<? extends Annotation> annotation)
        {
            return annotation.getAnnotation(Qualifier.class) != null; 
        }
                    
        private final List<Annotation> constraints = new ArrayList<Annotation>();
    }

    /**
     * Returns true if the service identified by this request can be provided using the available set of providers.
     * A constraint provides no constraints if not providing any constraint.
     * @param constraints constraints that need to be matched.
     * @param annotations annotations potential provider is constrained with
     * @return true if the request can be provided.
     */
    static boolean matches(InjectionConstraint constraints, Annotation[] annotations)
    {
        // An unannotated candidate matches any request, and ANY or NO constraint requests match
        // every candidate.
        return annotations.length == 0 || InjectionConstraint.ANY_CONSTRAINTS == constraints  ||
        		InjectionConstraint.NO_CONSTRAINTS == constraints ||
                (constraints instanceof InjectionConstraintImpl && ANNOTATIONS.matches(((InjectionConstraintImpl)constraints).constraints, annotations));
    }
    
    private final static __Annotations ANNOTATIONS = new __Annotations();

 
}
