package oracle.dbtools.rest.patterns;

/**
 * <pre>
 * A literal route pattern is the simplest type of route pattern, permitting only the use
 * of literal path characters within the route.
 * 
 * For example, the following is a valid literal route pattern:
 *   &nbsp;&nbsp;&nbsp;&nbsp;/files/user/myapp/logs/
 *
 * But the following route is <b>not</b> a literal route pattern:
 *   &nbsp;&nbsp;&nbsp;&nbsp;/files/:name/myapp/logs/
 * </pre>
 *
 */
public interface LiteralPattern extends RoutePattern {

	/**
    * Literal route pattern builder that permits only literal path characters.
    */
    interface Builder extends RoutePatternBuilder {

        /**
         * Narrows the return type so callers get a LiteralPattern.
         */
        @Override
        LiteralPattern build();

        @Override
        Builder addFolder(CharSequence name);

        @Override
        Builder addFile(CharSequence name);

    }
}
