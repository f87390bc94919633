package oracle.pg.rdbms.pgql;

import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import oracle.pg.rdbms.pgql.pgview.metadata.MetadataConnector;
import oracle.pg.rdbms.pgql.pgview.metadata.PgViewMetadataCache;
import oracle.pgql.lang.ir.SchemaQualifiedName;
import oracle.pgql.lang.metadata.AbstractMetadataProvider;
import oracle.pgql.lang.metadata.EdgeLabel;
import oracle.pgql.lang.metadata.GraphSchema;
import oracle.pgql.lang.metadata.Property;
import oracle.pgql.lang.metadata.VertexLabel;

public class MetadataProvider extends AbstractMetadataProvider {
  private final PgqlConnection pgqlConn;
  private final PgViewMetadataCache pgViewMetadataCache;

  public MetadataProvider(PgqlConnection pgqlConn, PgViewMetadataCache pgViewMetadataCache)
  {
    this.pgqlConn = pgqlConn;
    this.pgViewMetadataCache = pgViewMetadataCache;
  }

  /**
   * Returns the metadata for the graph that was set in the PgqlConnection,
   * that should be compiled against. Returns {@link Optional#empty()} if the graph
   * is not a PG view.
   */
  public Optional<GraphSchema> getGraphSchema() {
    return Optional.ofNullable(getGraphSchema(pgqlConn.getSchema(), pgqlConn.getGraph()));
  }

  /**
   * Returns the metadata for a given graph so that a PGQL query can be compiled 
   * against that graph. Returns {@link Optional#empty()} if the graph is not a PG view.
   */
  public Optional<GraphSchema> getGraphSchema(SchemaQualifiedName graphName) {
    // A name without a schema falls back to the connection's current schema.
    String schemaName = graphName.getSchemaName() == null ? pgqlConn.getSchema() : graphName.getSchemaName();
    return Optional.ofNullable(getGraphSchema(schemaName, graphName.getName()));
  }

  /**
   * Returns null for anything that is not an existing PG view; the public overloads turn that into
   * an empty Optional.
   */
  private GraphSchema getGraphSchema(String schemaName, String graphName) {
    if (MetadataConnector.existsPgView(pgqlConn.getJdbcConnection(), schemaName, graphName)) {
      MetadataConnector metadataConnector = pgViewMetadataCache.getGraphMetadata(pgqlConn.getJdbcConnection(),
          schemaName, graphName).first;

      List<VertexLabel> vertexLabels = metadataConnector.getAllVertexLabels().stream()
          .map(x -> new VertexLabel(x, metadataConnector.getVertexPropertiesForLabel(x).stream()
              .map(p -> new Property(p, "UNKNOWN")).collect(Collectors.toList()))).collect(Collectors.toList());

      List<EdgeLabel> edgeLabels = metadataConnector.getAllEdgeLabels().stream()
          .map(x -> new EdgeLabel(x, metadataConnector.getEdgePropertiesForLabel(x).stream()
              .map(p -> new Property(p, "UNKNOWN")).collect(Collectors.toList())))
          .collect(Collectors.toList());

      return new GraphSchema(vertexLabels, edgeLabels);
    } else {
      // only PG views are supported
      return null;
    }
  }
}
