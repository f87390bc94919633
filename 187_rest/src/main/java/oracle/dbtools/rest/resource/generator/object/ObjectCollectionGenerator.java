/*
 * Serves a table or view as a paginated JSON collection. Tabular metadata is rewritten by
 * ObjectStatements into collection-query metadata and handed to the base service with the resource
 * type fixed to COLLECTION.
 */
package oracle.dbtools.rest.resource.generator.object;

import java.io.IOException;

import javax.inject.Inject;
import javax.inject.Named;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.pagination.Pagination;
import oracle.dbtools.rest.resource.ResourceType;
import oracle.dbtools.rest.resource.generator.ResourceGenerator;
import oracle.dbtools.rest.resource.generator.ResourceGeneratorMetadata;
import oracle.dbtools.rest.resource.generator.json.JSONResourceGeneratorBase;
import oracle.dbtools.rest.resource.jdbc.JDBCCollectionResources;
import oracle.dbtools.rest.resource.jdbc.JDBCResources;
import oracle.dbtools.rest.resource.objects.jdbc.JDBCTabularGeneratorMetadata;

/**
 * Generates a collection of rows for a given table or view.
 *
 */
@Provides
@Named("object/collection")
public class ObjectCollectionGenerator extends JSONResourceGeneratorBase implements ResourceGenerator {

  private final ObjectStatements stmts;

  @Inject
  ObjectCollectionGenerator(final JDBCResources jdbc, final JDBCCollectionResources resources,
      final Pagination pagination, final ObjectStatements stmts) {
    // Fixing COLLECTION makes the base class always take its paginated branch for this generator.
    super(jdbc, resources, pagination, ResourceType.COLLECTION);
    this.stmts = stmts;
  }

  @Override
  public void service(ResourceGeneratorMetadata metadata, final HttpServletRequest request,
                      final HttpServletResponse response) throws ServletException, IOException {
    // Anything other than tabular metadata is rejected before any query runs.
    if( metadata instanceof JDBCTabularGeneratorMetadata ){
      JDBCTabularGeneratorMetadata objectMetadata = (JDBCTabularGeneratorMetadata)metadata;
      // Reassigning the parameter makes the base class execute the generated collection query
      // instead of the original metadata.
      metadata = stmts.collectionQuery(objectMetadata);
      super.service(metadata, request, response);
    }else {
      throw new IllegalArgumentException();
    }
  }
}
