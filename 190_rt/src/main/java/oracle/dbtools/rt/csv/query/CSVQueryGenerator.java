/*
 * Turns the rows of a query result into a CSV response entity, and registers that as a resource
 * generator under the "csv/query" type. It overrides the toRepresentation hook of
 * QueryGeneratorBase. There, the row iterator is wrapped in a CSVQueryStream that becomes the
 * entity body, and the response is labelled with the CSV content type.
 */
package oracle.dbtools.rt.csv.query;

import java.io.IOException;
import java.util.Iterator;

import oracle.dbtools.common.query.ResultRow;
import oracle.dbtools.common.service.model.Property;
import oracle.dbtools.common.service.model.Service;
import oracle.dbtools.rt.entity.Entities;
import oracle.dbtools.rt.entity.Entity;
import oracle.dbtools.rt.query.QueryGeneratorBase;
import oracle.dbtools.rt.resource.generator.ResourceGenerator;
import oracle.dbtools.rt.web.ContentTypes;
import oracle.dbtools.rt.web.HttpHeader;
import oracle.dbtools.rt.web.RequestPaths;

@Service(properties = {
		@Property(name = "oracle.dbtools.rt.web.ResourceGenerator", value = CSVQueryGenerator.CSV_QUERY_TYPE),
		@Property(name = "oracle.dbtools.rt.web.ResourceGeneratorLabel", value = "Comma Seperated Values Query"),
		@Property(name = "oracle.dbtools.rt.web.ResourceGeneratorDescription", value = "Transform the results of the supplied query into a CSV document"),
		@Property(name = "oracle.dbtools.rt.web.ResourceGeneratorExample", value = "select * from oe.orders") })

public class CSVQueryGenerator extends QueryGeneratorBase implements ResourceGenerator {

	// The type key that the service property uses to register this generator.
	public static final String CSV_QUERY_TYPE = "csv/query";

	@Override
	protected Entity toRepresentation(RequestPaths paths, long pageOffset, Iterator<ResultRow> rows)
			throws IOException {
		// Only the Content-Type header is set here.
		return Entities.entity(new CSVQueryStream(rows),
				Entities.headers(HttpHeader.CONTENT_TYPE, ContentTypes.CSV));
	}

}
