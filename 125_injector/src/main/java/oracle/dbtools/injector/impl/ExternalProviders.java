package oracle.dbtools.injector.impl;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import oracle.dbtools.injector.InjectionConstraint;
import oracle.dbtools.injector.InstanceProvider;
import oracle.dbtools.injector.InstanceProviders;

/**
 * An immutable collection of InstanceProvider instances.
 * 
 * To make it easy to modify existing collections, use {@link Builder}.
 */
class ExternalProviders implements ServiceLocator,InstanceProviders
{
    /**
     * Map of Type to collection of single providers for that type.
     */
    private final __MultiMap<Class<?>, SingleInstanceProvider> providers;

    /**
     * Constructor is private. To create this object we use the {@link Builder}
     * class.
     * 
     * @param providers
     *            the providers available for generating new instances via
     *            injection.
     */
    private ExternalProviders(__MultiMap<Class<?>, SingleInstanceProvider> providers)
    {
       this.providers = providers;
    }
    
    /**
     * Resolves the full match set and only asks whether it is non-empty, so a type with several
     * matching providers still counts as providable.
     */
    public <T> boolean canProvide(Class<T> type, InjectionConstraint constraint)
    {
       return get(type, constraint).isAvailable();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public <T> InstanceProvider<T> get(Class<T> type, InjectionConstraint constraint)
    {
        // A fresh list per call, so later builder changes never alter a provider already handed
        // out.
        List<SingleInstanceProvider> matches = new ArrayList<SingleInstanceProvider>();

        // A null result means the type was never registered; the result is then an unsatisfied
        // provider rather than null.
        Collection<SingleInstanceProvider> available = providers.values(type);
        if (available != null)
        {
           for (SingleInstanceProvider instance : available)
           {
              // The registered provider's constraint is tested against the requested one, not the
              // other way round.
              if (instance.constraint().matches(constraint))
              {
                 matches.add(instance);
              }
           }
        }
        // Always returns a provider, even with zero matches; callers check isUnsatisfied or get
        // the exception from get().
        return new MultipleInstanceProvider<T>(type, constraint, matches);
    }

    /**
     * Creates a builder instance populated with the currently available
     * providers. This provides a way to create a modified set of providers.
     * 
     * @return the builder
     */
    public Builder modify()
    {
       return builder(this);
    }
    
    /**
     * Pairs each provider's constraint with its instance, cast to the requested type. Unlike get,
     * no null check is made on the type's value collection.
     */
    public <T> Iterable<Map.Entry<InjectionConstraint, T>> providersByConstraint(Class<T> type)
    {
        List<Map.Entry<InjectionConstraint, T>> matches = new ArrayList<Map.Entry<InjectionConstraint, T>>();
        for (SingleInstanceProvider inst : providers.values(type))
        {
            InjectionConstraint constraint = inst.constraint;
            // The cast throws ClassCastException if an instance registered under the type is not
            // assignable to it.
            T impl = type.cast(inst.impl);
            matches.add( new AbstractMap.SimpleEntry<InjectionConstraint, T>(constraint, impl));
        }
        return matches;
    }

    @Override
    public String toString()
    {
        StringBuilder b = new StringBuilder();
        b.append(super.toString());
        b.append("\n");
        for (Class<?> type : providers.keySet())
        {
            Iterable<SingleInstanceProvider> provider = providers.values(type);
            b.append(type.getName());
            b.append(": ");
            b.append(provider);
            b.append("\n");
        }
        return b.toString();
    }

    /**
     * Starts from an empty set of providers, with an initial capacity of 100 types.
     */
    static Builder builder()
    {
       return builder(null);
    }
    static Builder builder(ExternalProviders existing)
    {
       return new Builder(existing);
    }
    
    static class Builder
    {
        protected Builder(ExternalProviders existing)
        {
            // Sizes the new map to the existing type count when copying, otherwise to 100.
            providers = new __MultiMap.Builder<Class<?>, SingleInstanceProvider>(existing == null ? 100 : existing.providers.size());
            if (existing != null)
            {
               // Copies every existing registration into the new builder, so the builder starts
               // with the current providers.
               providers.add(existing.providers);
            }
        }
        
        public ExternalProviders build()
        {
           // The built map is handed straight to the private constructor; the builder itself stays
           // a separate object.
           __MultiMap<Class<?>, SingleInstanceProvider>  providers = this.providers.build();
           return new ExternalProviders(providers);
        }
        
        /**
         * Map of Type to collection of single providers for that type.
         */
        private final __MultiMap.Builder<Class<?>, SingleInstanceProvider> providers;
        
        /**
         * Add an instance provider. This allows further additions of the same
         * object, but they must have disjoint constraints.
         * 
         * @param provides this instance should also be available via its
         *            superclass
         * @param impl the instance to make available via injection
         * @param constraint the constraints for the injection
         * @return this builder
         */
        Builder add(Class<?> provides, Object impl, InjectionConstraint constraint) 
        {
            // For a primitive type a boxed value passes this check; any other value is not
            // registered and the builder is returned unchanged.
            if (isInstance(provides, impl))
            {
                 // establish the base provider
                 SingleInstanceProvider provider = new SingleInstanceProvider(provides, impl, constraint);
                 // Registers under the requested type first; the boxed or primitive twin is added
                 // second, with the same instance and constraint.
                 add(provides, provider);

                 // if there is an equivalent type that is autoboxed/unboxed do the same for that type
                 SingleInstanceProvider equivalentTypeProvider = provider.equivalentProvider();
                 if (equivalentTypeProvider!=null)
                 {
                     add(equivalentTypeProvider.provides, equivalentTypeProvider);
                 }
            }
            return this;
        }
        
        /**
         * Add an instance provider unless it is already present for the type.
         * 
         * @param provides the type the provider is registered for
         * @param provider the provider to make available via injection
         * @return this builder
         */
        Builder add(Class<?> provides, SingleInstanceProvider provider)
        {
            // Uses provider equality (constraint, instance and type), so re-adding an identical
            // registration leaves a single entry.
            if (!providers.contains(provides, provider))
            {
               // add the provider
               providers.add(provides, provider);
            }
            return this;
        }

        /**
         * Remove instance providers for this type.
         * 
         * @param provides the type whose providers are removed
         * @return this builder
         */
        Builder remove(Class<?> provides)
        {
           // remove the type
           providers.remove(provides);

           // if class is primitive or wrapper type, remove both types
            if (provides.isPrimitive())
            {
                // remove boxed type
                Class<?> boxed = __PrimitiveTypes.box(provides);
                // Removing a primitive type also removes its wrapper, e.g. int removes Integer,
                // keeping the two registrations paired.
                providers.remove(boxed);
            }
            else if (__PrimitiveTypes.isBoxedType(provides))
            {
                // remove primitive type
                Class<?> primitive = __PrimitiveTypes.unbox(provides);
                // Removing a wrapper also removes its primitive, e.g. Integer removes int.
                providers.remove(primitive);
            }
           return this;
        }
        
        /**
         * Set a provider for the specified type without constraints.
         * 
         * @param provides this instance should also be available via its
         *            superclass
         * @param impl the instance to make available via injection
         * @return this builder
         */
        Builder set(Class<?> provides, Object impl) 
        {
           return set(provides, impl, InjectionConstraint.NO_CONSTRAINTS);
        }
 
         /**
         * Use the provider with the specified constraint for the specified type.  
         * 
         * @param provides this instance should also be available via its
         *            superclass
         * @param impl the instance to make available via injection
         * @param constraint the constraints for the injection
         * @return this builder
         */
        Builder set(Class<?> provides, Object impl, InjectionConstraint constraint) 
        {
            // As in add, a boxed value passes this check for its primitive type.
            if (isInstance(provides, impl))
            {
                // if provider already installed, remove it and install new
                // instance.
                Collection<SingleInstanceProvider> existing = providers
                        .values(provides);
                if (existing != null)
                {
                    // if compatible constraint then replace
                    boolean replaced = false;
                    for (SingleInstanceProvider provider : existing)
                    {
                        if (provider instanceof SingleInstanceProvider)
                        {
                            SingleInstanceProvider instance = provider;
                            // Replacement happens only when an existing provider has an equal
                            // constraint; a different constraint leaves it in place beside the new
                            // one.
                            replaced = instance.canReplace(impl, constraint);
                            if (replaced)
                            {
                                // Mutates the builder's collection directly. The loop breaks right
                                // after this, so iteration never continues over the changed
                                // collection.
                                existing.remove( provider);
                                // if there is an equivalent special handling of type that is autoboxed/unboxed do the same for that type
                                SingleInstanceProvider equivalentTypeProvider = instance.equivalentProvider();
                                if (equivalentTypeProvider!=null)
                                {
                                    // Also drops the matching boxed or primitive twin, so the pair
                                    // is replaced together.
                                    Collection<?> values = providers.values(equivalentTypeProvider.provides);
                                    if (values!=null)
                                    {
                                       values.remove(equivalentTypeProvider);
                                    }
                                }
                                add(provides, impl, constraint);
                                break;
                            }
                        }
                    }
                    // No provider had an equal constraint, so the new one is added alongside the
                    // others.
                    if (!replaced)
                    {
                        add( provides, impl ,constraint);
                    }
                }
                else
                {
                    add(provides, impl, constraint);
                }
            }
            return this;
        }

        /**
         * Internal method that allows reuse of code by the ExternalProviders class.
         * @param provides the class for which we are providing
         * @param provider the provider exactly as needed.
         * @return the external providers builder with the provider added.
         */
        Builder set(Class<?> provides, SingleInstanceProvider provider)
        {
           // Drops every provider for the type, and with it any constraint-specific ones, then
           // registers just the given provider. Unlike remove(Class), the boxed or primitive twin
           // is left alone.
           providers.remove(provides).add(provides, provider);
           return this;
        }
        

        
        private boolean isInstance(Class<?> type, Object impl)
        {
            boolean isInstance = false;
            // A primitive Class never reports an object as its instance, so for a primitive type
            // the value is checked against the wrapper type.
            if (type.isPrimitive())
            {
                // impl must be box as actual primitives can't be java objects
                Class<?> expectedWrapperType = __PrimitiveTypes.box(type);
                if (expectedWrapperType.isInstance(impl))
                {
                    isInstance = true;  // e.g. int.class cannot check impl instanceof int, impl must be an Integer so this must be cast(int)
                                        // impl instanceof Integer is true !
                }
            }
            else
            {
                isInstance = type.isInstance(impl);
            }
            return isInstance;
        }
    }

    /**
     * An iterator over multiple instances of the same type/constraint.
     */
    private static final class MultipleInstanceIterator<T> implements Iterator<T>
    {
        private MultipleInstanceIterator(Iterator<SingleInstanceProvider> iter)
        {
            this.iter = iter;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public boolean hasNext()
        {
            return iter.hasNext();
        }

        /**
         * {@inheritDoc}
         */
        @SuppressWarnings("unchecked")
        @Override
        public T next() 
        {
            SingleInstanceProvider instance = iter.next();
            // The unchecked cast is not checked at this point; a wrongly typed instance fails only
            // where the caller uses it as T.
            return (T) instance.get();
        }

        private final Iterator<SingleInstanceProvider> iter;
    }

    /**
     * A provider containing multiple instances of the same type/constraint.
     */
    private static final class MultipleInstanceProvider<T> implements InstanceProvider<T>
    {
        MultipleInstanceProvider(Class<T> type, InjectionConstraint constraint, List<SingleInstanceProvider> matches)
        {
            this.type = type;
            this.constraint = constraint;
            this.matches = matches;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public InjectionConstraint constraint()
        {
            return constraint;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public T get() throws MissingDependencyException
        {
             // With no match get() throws instead of returning null; with several matches it
             // returns the first in registration order.
             if (isUnsatisfied())
             {
                 throw MissingDependencyException.noProvider(null, type, constraint);
             }
             return iterator().next();
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public boolean hasMultiple()
        {
            // More than one match makes the choice ambiguous to callers that expect a single
            // instance.
            return matches.size() > 1;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public boolean isUnsatisfied()
        {
           return matches.isEmpty();
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public Iterator<T> iterator()
        {
            Iterator<SingleInstanceProvider> iter = matches.iterator();
            return new MultipleInstanceIterator<T>(iter);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public String toString()
        {
            return "MultipleInstanceProvider [type=" + type + ", constraint=" + constraint + ", matches=" + matches + "]"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public Class<T> type()
        {
            return type;
        }
        
        private final InjectionConstraint constraint;
        private final List<SingleInstanceProvider> matches;
        private final Class<T> type;
    }

    /**
     * A provider containing a single instance of a type/constraint.
     */
    private static final class SingleInstanceProvider implements InstanceProvider<Object>
    {
        private SingleInstanceProvider(Class<?> provides, Object impl, InjectionConstraint constraint)
        {
            this.impl = impl;
            this.constraint = constraint;
            this.provides = provides;
        }
        
        /**
         * {@inheritDoc}
         */
        @Override
        public InjectionConstraint constraint()
        {
            return constraint;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public boolean equals(Object obj)
        {
            // Equality covers constraint, instance and type, so one instance registered under two
            // constraints gives two distinct providers.
            if (this == obj)
                return true;
            if (obj == null)
                return false;
            if (getClass() != obj.getClass())
                return false;
            SingleInstanceProvider other = (SingleInstanceProvider) obj;
            if (constraint == null)
            {
                if (other.constraint != null)
                    return false;
            }
            else if (!constraint.equals(other.constraint))
                return false;
            if (impl == null)
            {
                if (other.impl != null)
                    return false;
            }
            else if (!impl.equals(other.impl))
                return false;
            if (provides == null)
            {
                if (other.provides != null)
                    return false;
            }
            else if (!provides.equals(other.provides))
                return false;
            return true;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public Object get() throws MissingDependencyException
        {
            return impl;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public int hashCode()
        {
            // Uses the same three fields as equals, so the hash-based duplicate checks stay
            // consistent.
            final int prime = 31;
            int result = 1;
            result = prime * result + ((constraint == null) ? 0 : constraint.hashCode());
            result = prime * result + ((impl == null) ? 0 : impl.hashCode());
            result = prime * result + ((provides == null) ? 0 : provides.hashCode());
            return result;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public boolean hasMultiple()
        {
            return false;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public boolean isUnsatisfied()
        {
            return false;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public Iterator<Object> iterator()
        {
            // Iterates over exactly one element, this provider's instance.
            return __Iterables.iterable(get()).iterator();
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public String toString()
        {
            StringBuilder builder = new StringBuilder();
            builder.append(impl);
            builder.append(", "); //$NON-NLS-1$
            builder.append(constraint);
            return builder.toString();
        }

        /**
         * {@inheritDoc}
         */
        @SuppressWarnings("unchecked")
        @Override
        public Class<Object> type()
        {
            return (Class<Object>)provides;
        }
        
        /**
         * Determines if this provider can be replaced with a new provider for this constraint
         * @param impl a new provider for the constraint
         * @param constraint the new constraint to consider
         * @return true if the this external provider can be replaced 
         */
        boolean canReplace(Object impl, InjectionConstraint constraint)
        {
            // Only the constraint decides; the new instance is not compared.
            if (this.constraint.equals(constraint) )
            {
                return true;
            }
            return false;
        }

        /**
         * Creates a provider for the same instance and constraint registered under the boxed
         * type of a primitive type, or the primitive type of a boxed type.
         * @return a provider for the equivalent type (boxed/unboxed).  null if there is no equivalent
         */
        SingleInstanceProvider equivalentProvider()
        {
            // For example an int provider gets an Integer twin and an Integer provider gets an int
            // twin. Any other type has no twin and gives null.
            if (provides.isPrimitive())
            {
               // box primitive type
               Class<?> boxed = __PrimitiveTypes.box(provides);
               return new SingleInstanceProvider(boxed, impl,  constraint);
            }
            else if (__PrimitiveTypes.isBoxedType(provides))
            {
               // unbox boxed type
               Class<?> primitive = __PrimitiveTypes.unbox(provides);
               return new SingleInstanceProvider(primitive, impl, constraint);
            }
           return null;
        }

        final InjectionConstraint constraint;
        final Object impl;
        private final Class<?> provides;        
    }
}
