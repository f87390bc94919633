/*
 * Registers a "json/item" generator for a single collection item. Like the collection generator it
 * relies entirely on JSONResourceGeneratorBase, taking the same three dependencies, but passes
 * ResourceType.ITEM.
 */
package oracle.dbtools.rest.resource.generator.json;

import javax.inject.Inject;
import javax.inject.Named;

import oracle.dbtools.common.TranslatableMessage;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.i18n.Translatable;
import oracle.dbtools.plugin.api.i18n.annotations.TranslatableText;
import oracle.dbtools.plugin.api.pagination.Pagination;
import oracle.dbtools.rest.resource.ResourceType;
import oracle.dbtools.rest.resource.generator.GeneratesResource;
import oracle.dbtools.rest.resource.generator.ResourceGenerator;
import oracle.dbtools.rest.resource.generator.ResourceGeneratorMessages;
import oracle.dbtools.rest.resource.jdbc.JDBCCollectionResources;
import oracle.dbtools.rest.resource.jdbc.JDBCResources;

@Provides
@Named("json/item")
@GeneratesResource(
		label = @TranslatableText(type = ResourceGeneratorMessages.class, id = "JSON_ITEM_LABEL"),
		description = @TranslatableText(type = ResourceGeneratorMessages.class, id = "JSON_ITEM_DESCRIPTION"),
		example = "select e.empno \"$.id\", e.* from emp e where e.empno = :id")
public class JSONItemResourceGenerator extends JSONResourceGeneratorBase implements ResourceGenerator {

	@Inject
	JSONItemResourceGenerator(JDBCResources jdbc, JDBCCollectionResources resources, Pagination pagination) {
		// ITEM makes the shared base render one item; the example query on the class selects by
		// :id.
		super(jdbc, resources, pagination, ResourceType.ITEM);
	}

	private static final Translatable LABEL = new TranslatableMessage(ResourceGeneratorMessages.class,
			"JSON_ITEM_LABEL", "JSON Collection Item Query");

}
