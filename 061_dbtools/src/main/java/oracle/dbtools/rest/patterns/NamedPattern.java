package oracle.dbtools.rest.patterns;

import java.util.Set;

/**
 * <pre>
 * A named pattern permits the use of parameters within the route path.
 * The route parameters are prefixed by a &#58; and will match
 * on any characters, up until the next separator character, unless
 * defined with a final optional (?) or eager (*) operator. For example,
 * the named pattern <b>&#47;files&#47;&#58;user&#47;myapp&#47;logs</b> will
 * match <b>&#47;files&#47;user1&#47;myapp&#47;logs</b>, but not 
 * <b>&#47;files&#47;user1&#47;myapp&#47;logs&#47;2012</b>
 * nor <b>&#47;files&#47;user1&#47;myapp</b>
 * </pre>
 */
public interface NamedPattern extends RoutePattern {
	
	/**
     * Possible operators supported after named parameters.
     */
    enum Operator {
        /**
         * The symbol is the character the parser reads after a parameter name. A parameter that
         * has either operator must end the pattern.
         */
        EAGER('*'),
        OPTIONAL('?');

        private final char symbol;

        Operator(final char symbol) {
            this.symbol = symbol;
        }

        public char symbol() {
            return symbol;
        }
    }
    
    /**
    * @return returns a set of parameter names that were defined for
    * this route pattern
    */
    Set<String> parameters();

    /**
    * NamedPattern builder permits the use of parameters in the route pattern.
    */
    interface Builder extends RoutePatternBuilder {

    	/**
         * Adds a parameter to the route path. This parameter will match on any characters,
         * until the next separator occurs.
         *
         * @param name
         *          the name of the parameter
         * @return
         *          this route pattern builder
         * @throws IllegalArgumentException
         *          if the name is already used in another parameter
         */
        Builder addParameter(CharSequence name) throws IllegalArgumentException;

        /**
         * Adds a parameter to the route path. This parameter will match on any characters,
         * until the next separator occurs.
         *
         * @param name
         *          the name of the parameter
         * @param operator
         *          the system should match on any remaining characters as part of the same parameter
         * @return
         *          this route pattern builder
         * @throws IllegalArgumentException
         *          if the name is already used in another parameter
         * @see Operator
         */
        Builder addParameter(CharSequence name, Operator operator) throws IllegalArgumentException;

        /**
         * <pre>
         * Adds a compound parameter to the route path. This parameter will match on any characters,
         * until the next separator occurs. The values provided in 'name' are extracted from the matched string.
         * For example, the compound parameter <b>:a,b,c</b> will match the string <b>catdog</b>, extracting the
         * <b>a</b> parameter to have the value <b>cat</b>, and the <b>b</b> parameter to have the value <b>dog</b>.
         * The <b>c</b> parameter will have its value set to an empty string.
         * </pre>
         *
         * @param operator
         *          the system should match on any remaining characters as part of the same parameter
         * @param names
         *          the names of the compound parameters
         * @return
         *          this route pattern builder
         * @throws IllegalArgumentException
         *          if either the given compound parameter names are empty or a name is already used in another parameter
         */
        Builder addCompoundParameter(Operator operator, CharSequence... names) throws IllegalArgumentException;

        /**
         * <pre>
         * Adds a compound parameter to the route path. This parameter will match on any characters,
         * until the next separator occurs. The values provided in 'name' are extracted from the matched string.
         * For example, the compound parameter <b>:a,b,c</b> will match the string <b>catdog</b>, extracting the
         * <b>a</b> parameter to have the value <b>cat</b>, and the <b>b</b> parameter to have the value <b>dog</b>.
         * The <b>c</b> parameter will have its value set to an empty string.
         * </pre>
         *
         * @param operator
         *          the system should match on any remaining characters as part of the same parameter
         * @param names
         *          the names of the compound parameters
         * @return
         *          this route pattern builder
         * @throws IllegalArgumentException
         *          if either the given compound parameter names are empty or a name is already used in another parameter
         */
        Builder addCompoundParameter(Operator operator, Iterable<? extends CharSequence> names) throws IllegalArgumentException;

        /**
         * @throws IllegalArgumentException
         *          if the name is already used in another parameter
         */
        @Override
        Builder addFolder(CharSequence name) throws IllegalArgumentException;

        /**
         * @throws IllegalArgumentException
         *          if the name is already used in another parameter
         */
        @Override
        Builder addFile(CharSequence name) throws IllegalArgumentException;

        @Override
        NamedPattern build();
    }
}
