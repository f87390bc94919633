/*
 * Holds a literal route pattern built from PathTokens; the Builder narrows the return type of the
 * chained add methods and builds a LiteralPatternImpl from the collected tokens.
 */
package oracle.dbtools.rest.patterns;

class LiteralPatternImpl extends PathTokenPattern implements LiteralPattern {
	
    LiteralPatternImpl(Iterable<PathToken> tokens) {
        super(tokens);
    }

    static class Builder extends PathTokenPattern.Builder {
        @Override
        public Builder addFile(CharSequence name) {
            super.addFile(name);
            return this;
        }

        @Override
        public Builder addFolder(CharSequence name) {
            super.addFolder(name);
            return this;
        }

        @Override
        public RoutePattern build() {
            return new LiteralPatternImpl(tokens());
        }

        /**
         * Passes expect only LITERAL at the start or after a separator, and only SEPARATOR after a
         * literal.
         */
        @Override
        protected void validate(final PathToken.Type previousType, final PathToken token) {
            if (null == previousType || PathToken.Type.SEPARATOR == previousType) {
                expect(token, PathToken.Type.LITERAL);
            } else if (PathToken.Type.LITERAL == previousType) {
                expect(token, PathToken.Type.SEPARATOR);
            }
        }
    }
}
