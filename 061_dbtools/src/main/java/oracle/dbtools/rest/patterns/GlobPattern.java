package oracle.dbtools.rest.patterns;

/**
 * <pre>
 * A glob pattern is a glob route pattern is similar to a literal pattern
 * but also permits the use of &#42; glob characters. These match on zero or more characters, until
 * the next separator.
 * 
 * For example, the route pattern <b>&#47;files&#47;&#42;&#47;&#42;&#47;logs</b> will match:
 * &nbsp;&nbsp;&nbsp;&nbsp;/files/user/myapp/logs
 * but not the following path:
 * &nbsp;&nbsp;&nbsp;&nbsp;/files/user/myapp/my-logs
 * </pre>
 */
public interface GlobPattern extends RoutePattern {
	
	/**
	 * Glob route pattern builder that permits the use of &#42; in route paths.
	 */
	interface Builder extends RoutePatternBuilder {
        /**
         * Adds a glob to the route path, which matches until the next separator.
         *
         * @return
         *          this route pattern builder
         */
        Builder addGlob();

        /**
         * Adds a named folder to the route path.
         *
         * @param name
         *          the name of the folder
         *
         * @return
         *          this route pattern builder
         */
        @Override
        Builder addFolder(CharSequence name);

        /**
         * Adds a named file to the route path.
         *
         * @param name
         *          the name of the file
         *
         * @return
         *          this route pattern builder
         */
        @Override
        Builder addFile(CharSequence name);

        /**
         * Narrows the return type so chained builder calls keep the glob type.
         */
        @Override
        GlobPattern build();
    }

}
