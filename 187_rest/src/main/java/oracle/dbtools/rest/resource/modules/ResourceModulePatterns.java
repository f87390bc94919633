/*
 * Turns a module prefix and a template into a route pattern. A template is treated as a URI
 * template when it contains a brace parameter that parses, or a question mark with no colon
 * anywhere. In that case the prefix and template are joined as they are. Any other template is
 * normalised to the form '/prefix/template' and compiled as a plain route pattern.
 */
package oracle.dbtools.rest.resource.modules;

import javax.inject.Inject;

import oracle.dbtools.common.util.NullOrEmpty;
import oracle.dbtools.http.routes.RoutePattern;
import oracle.dbtools.http.routes.RoutePatterns;
import oracle.dbtools.plugin.api.di.annotations.Provides;

@Provides
public class ResourceModulePatterns {

	private final RoutePatterns routes;

	@Inject
	ResourceModulePatterns(final RoutePatterns routes) {
		this.routes = routes;
	}

	private String resolve(String modulePrefix, String templatePattern) {

		// The capacity is only a hint; with no prefix it starts at zero and grows as needed.
		final StringBuilder resolved = new StringBuilder(NullOrEmpty.nullOrEmpty(modulePrefix) ? 0 : modulePrefix.length() + templatePattern.length() + 10);

		// the full pattern is prefixed with "/"
		resolved.append('/');
		// Leading slashes are stripped from both parts, so the '/' appended above stays the only
		// leading one.
		if( !NullOrEmpty.nullOrEmpty(modulePrefix) )
			while (modulePrefix.startsWith("/") && !modulePrefix.isEmpty())
				modulePrefix = modulePrefix.substring(1);
		while(templatePattern.startsWith("/") && !templatePattern.isEmpty())
			templatePattern = templatePattern.substring(1);

		// drop a trailing "/" from the prefix, the separator is appended below
		if( !NullOrEmpty.nullOrEmpty(modulePrefix) && (modulePrefix.endsWith("/") && !modulePrefix.isEmpty()) )
			modulePrefix = modulePrefix.substring(0, modulePrefix.length() - 1);
		if( !NullOrEmpty.nullOrEmpty(modulePrefix) ) {
			resolved.append(modulePrefix);
			resolved.append('/');
		}

		// A template of '.' stands for the module root. For example, prefix 'hr/' with template
		// '.' gives '/hr/', and prefix '/hr' with template '/emp' gives '/hr/emp'.
		if( !".".equals(templatePattern) )
			resolved.append(templatePattern);

		return resolved.toString();

	}

	public RoutePattern servicePattern(final String modulePrefix, final String templatePattern) {
		return servicePattern(modulePrefix, templatePattern, 0);
	}

	public RoutePattern servicePattern(final String modulePrefix, final String templatePattern, final int priority) {
		if( isUriTemplate(templatePattern) ) {
			// No normalisation happens here: prefix 'hr/' with template 'emp/{id}' gives
			// 'hr/emp/{id}'. Priority is used only on this branch.
			final String fullyQualified = modulePrefix + templatePattern;
			return routes.uriTemplate(fullyQualified, priority);
		} else {
			final String fullyQualified = resolve(modulePrefix, templatePattern);
			return routes.routePattern(fullyQualified);
		}
	}

	private boolean isUriTemplate(final String templatePattern) {
		return hasUriTemplateParameter(templatePattern) || hasQueryString(templatePattern);
	}

	private boolean hasUriTemplateParameter(final String templatePattern) {
		final int openingBrace = templatePattern.indexOf('{');
		// A '{' as the last character can't open a parameter.
		if( openingBrace == -1 || openingBrace == templatePattern.length() - 1 )
			return false;
		final int closingBrace = templatePattern.indexOf('}', openingBrace+1);
		if( closingBrace == -1 )
			return false;
		// The final test is a trial parse, and any failure means the braces are not taken as a
		// template parameter.
		try {
			routes.uriTemplate(templatePattern, 0);
		} catch(Throwable t) {
			return false;
		}
		return true;
	}

	private boolean hasQueryString(final String templatePattern) {
		// A '?' counts as a query string only when the template contains no ':' at all.
		int colon = templatePattern.indexOf(':');
		if( colon == -1 ) {
			int questionMark = templatePattern.indexOf('?');
			if( questionMark != -1 ) {
				return true;
			}
		}
		return false;
	}
}
