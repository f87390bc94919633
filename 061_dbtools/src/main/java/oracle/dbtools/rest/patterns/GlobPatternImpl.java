/*
 * Holds a glob route pattern as a non-empty token list, and its Builder collects tokens through
 * chaining add methods, checking each against the type before it via validate. The allowed order
 * mirrors GlobParser: a literal or glob after the start or a separator, a separator after a
 * literal, and nothing after a glob.
 */
package oracle.dbtools.rest.patterns;

import oracle.dbtools.rest.utils.RestUtils;

class GlobPatternImpl extends PathTokenPattern implements GlobPattern {
	
    GlobPatternImpl(final Iterable<PathToken> tokens) {
        super(tokens);
        // Checked after super(tokens) because Java requires the super call first; an empty list
        // throws IllegalStateException.
        if (RestUtils.nullOrEmpty(tokens)) {
            throw new IllegalStateException("Empty glob pattern is not allowed");
        }
    }

    static class Builder extends PathTokenPattern.Builder implements GlobPattern.Builder {
        @Override
        public Builder addFile(final CharSequence name) {
            super.addFile(name);
            return this;
        }

        @Override
        public Builder addFolder(final CharSequence name) {
            super.addFolder(name);
            return this;
        }

        @Override
        public Builder addGlob() {
            add(PathToken.glob());
            return this;
        }

        @Override
        public GlobPattern build() {
            return new GlobPatternImpl(tokens());
        }

        @Override
        protected void validate(final PathToken.Type previousType, final PathToken token) {
            if (previousType == null || PathToken.Type.SEPARATOR == previousType) {
                expect(token, PathToken.Type.LITERAL, PathToken.Type.GLOB);
            } else if (previousType == PathToken.Type.GLOB) {
                expect(token, (PathToken.Type) null);
            } else if (previousType == PathToken.Type.LITERAL) {
                expect(token, PathToken.Type.SEPARATOR);
            }
        }
    }
}
