/*
 * Registers a "json/query;type=feed" generator. It reuses the query generator's service logic
 * unchanged: it runs the query, starts pagination and hands the rows on, but a feed-specific
 * renderer replaces the plain query renderer.
 */
package oracle.dbtools.rest.resource.generator.json;

import javax.inject.Inject;
import javax.inject.Named;

import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.i18n.annotations.TranslatableText;
import oracle.dbtools.plugin.api.pagination.Pagination;
import oracle.dbtools.rest.resource.generator.GeneratesResource;
import oracle.dbtools.rest.resource.generator.ResourceGenerator;
import oracle.dbtools.rest.resource.generator.ResourceGeneratorMessages;
import oracle.dbtools.rest.resource.jdbc.JDBCResources;
import oracle.dbtools.rest.resource.jdbc.LegacyFeedResource;

@Provides
@Named("json/query;type=feed")
@GeneratesResource(
		label = @TranslatableText(type = ResourceGeneratorMessages.class, id = "JSON_FEED_LABEL"),
		description = @TranslatableText(type = ResourceGeneratorMessages.class, id = "JSON_FEED_DESCRIPTION"),
		example = "select e.empno, e.empno, e.ename from emp e")
public class JSONFeedResourceGenerator extends JSONQueryResourceGenerator implements ResourceGenerator {

	@Inject
	JSONFeedResourceGenerator(JDBCResources jdbc, LegacyFeedResource generator, Pagination pagination) {
		// LegacyFeedResource is accepted where the parent expects its renderer, so rows go to the
		// feed output.
		super(jdbc, generator, pagination);
	}
}
