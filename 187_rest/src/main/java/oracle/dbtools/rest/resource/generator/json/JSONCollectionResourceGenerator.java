/*
 * Registers a JSON generator under the name "json/collection", the generator EntityTagGenerator
 * wraps. All rendering comes from JSONResourceGeneratorBase, and this class only fixes the
 * resource type to COLLECTION.
 */
package oracle.dbtools.rest.resource.generator.json;

import javax.inject.Inject;
import javax.inject.Named;

import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.i18n.annotations.TranslatableText;
import oracle.dbtools.plugin.api.pagination.Pagination;
import oracle.dbtools.rest.resource.ResourceType;
import oracle.dbtools.rest.resource.generator.GeneratesResource;
import oracle.dbtools.rest.resource.generator.ResourceGenerator;
import oracle.dbtools.rest.resource.generator.ResourceGeneratorMessages;
import oracle.dbtools.rest.resource.jdbc.JDBCCollectionResources;
import oracle.dbtools.rest.resource.jdbc.JDBCResources;

@Provides
@Named("json/collection")
@GeneratesResource(
		label = @TranslatableText(type = ResourceGeneratorMessages.class, id = "JSON_COLLECTION_LABEL"),
		description = @TranslatableText(type = ResourceGeneratorMessages.class, id = "JSON_COLLECTION_DESCRIPTION"),
		example = "select e.empno \"$.id\", e.ename from emp e")
public class JSONCollectionResourceGenerator extends JSONResourceGeneratorBase implements ResourceGenerator {

	@Inject
	JSONCollectionResourceGenerator(JDBCResources jdbc, JDBCCollectionResources resources, Pagination pagination) {
		// COLLECTION is the only setting that sets this apart from the item generator, which
		// passes the same kinds of dependencies.
		super(jdbc, resources, pagination, ResourceType.COLLECTION);
	}

}
