/*
 * Holds a named route pattern and, when built, collects the names of its parameter and
 * compound-parameter tokens into an immutable set served by parameters(). The constructor is
 * private, so patterns come only from the nested Builder's build(), which passes the tokens it
 * gathered. The Builder turns plain and compound parameters into PathTokens, converting
 * CharSequence names to strings, and returns itself from every add method for chaining.
 */
package oracle.dbtools.rest.patterns;

import java.util.Set;

import oracle.dbtools.common.immutables.ImmutableSet;
import oracle.dbtools.common.immutables.Immutables;
import oracle.dbtools.common.util.Iterables;

class NamedPatternImpl extends PathTokenPattern implements NamedPattern {

    /**
     * Holds the names of the PARAMETER and COMPOUND_PARAMETER tokens, built once in the constructor.
     */
    private final Set<String> parameters;

    private NamedPatternImpl(Iterable<PathToken> tokens) {
        super(tokens);
        ImmutableSet.Builder<String> builder = Immutables.sets().builder();
        for (PathToken token:  tokens) {
            // A compound parameter gives each of its names.
            if (token.type().equals(PathToken.Type.PARAMETER)) {
                builder.add(token.name());
            } else if (token.type().equals(PathToken.Type.COMPOUND_PARAMETER)) {
                builder.add(token.names());
            }
        }
        parameters = builder.build();
    }

    @Override
    public Set<String> parameters() {
        return parameters;
    }

    static class Builder extends PathTokenPattern.Builder implements NamedPattern.Builder {
        @Override
        public Builder addCompoundParameter(final Operator operator, final CharSequence... names) throws IllegalArgumentException {
            // Wraps the varargs array as an Iterable and delegates, so both overloads build the
            // same token; for example (EAGER, "a", "b") makes one compound token named a and b.
            return addCompoundParameter(operator, Iterables.iterable(names));
        }

        @Override
        public Builder addCompoundParameter(final Operator operator, final Iterable<? extends CharSequence> names) throws IllegalArgumentException {
            super.add(PathToken.compoundParameter(Iterables.asStrings(names), operator));
            return this;
        }

        @Override
        public Builder addFile(final CharSequence name) throws IllegalArgumentException {
            super.addFile(name);
            return this;
        }

        @Override
        public Builder addFolder(final CharSequence name) throws IllegalArgumentException {
            super.addFolder(name);
            return this;
        }

        @Override
        public Builder addParameter(final CharSequence name) throws IllegalArgumentException {
            // A null operator makes a plain parameter that matches up to the next separator.
            return addParameter(name, null);
        }

        @Override
        public Builder addParameter(final CharSequence name, final NamedPattern.Operator eager) throws IllegalArgumentException {
            super.add(PathToken.parameter(name.toString(), eager));
            return this;
        }

        @Override
        public NamedPattern build() {
            return new NamedPatternImpl(tokens());
        }

        /**
         * Accepts every token order, so unlike the literal and glob builders no sequence check
         * runs here.
         */
        @Override
        protected void validate(final PathToken.Type type, PathToken next) {
            // Do nothing
        }
    }
}
