/*
 * Serves a single tabular object item. The incoming metadata is swapped for an item query built by
 * the statements helper and handed to the JSON base class, which runs and renders it. The base
 * class is constructed with the ITEM resource type, and metadata that is not tabular is rejected
 * before any query is built.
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
 * Item action. The item query is rendered by {@link JSONResourceGeneratorBase#service}.
 */
@Provides
@Named("object/item")
public class ObjectItemGenerator extends JSONResourceGeneratorBase implements ResourceGenerator {
    /**
     * Builds the item query metadata that replaces the incoming object metadata.
     */
    private final ObjectStatements stmts;

    @Inject
    ObjectItemGenerator(JDBCResources jdbc, JDBCCollectionResources resources, Pagination pagination, ObjectStatements stmts) {
        // The resource type is fixed to ITEM here, and the other dependencies are passed through
        // unchanged.
        super(jdbc, resources, pagination, ResourceType.ITEM);
        this.stmts = stmts;
    }

    @Override
    public void service(ResourceGeneratorMetadata metadata, HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        if (metadata instanceof JDBCTabularGeneratorMetadata) {
            JDBCTabularGeneratorMetadata objectMetadata = (JDBCTabularGeneratorMetadata) metadata;
            // Only the rewritten query metadata reaches the base class. The original object
            // metadata is not passed on.
            metadata = stmts.itemQuery(objectMetadata);
            super.service(metadata, request, response);
        } else {
            // Only tabular metadata can be turned into an item query.
            throw new IllegalArgumentException();
        }
    }
}
