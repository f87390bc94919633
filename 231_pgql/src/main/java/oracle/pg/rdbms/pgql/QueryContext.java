/*
 * Holds the settings and resolved target graph used while translating one PGQL query to SQL, all
 * kept on one shared PgqlConnection. A context comes from a getQueryContext factory with defaults,
 * and updateGraphInfo later fixes the schema, graph name and graph type, then refreshes the four
 * table names. The table names are looked up only for PG_SCHEMA graphs and are cleared for any
 * other type. The database and OPG versions are fetched lazily, at most once each, and every
 * feature check calls checkDbVersion before reading dbVersion. getNextQbId hands out query block
 * ids in rising order starting at 0.
 */
package oracle.pg.rdbms.pgql;

import java.sql.Connection;
import java.sql.SQLException;

import oracle.pg.rdbms.pgql.pgview.GraphMetadataHandler;

public class QueryContext {

  /**
   * Every metadata and version lookup in this class reaches the database through this connection's
   * getJdbcConnection().
   */
  public final PgqlConnection pgqlConn; 

  /**
   * These four table names are filled by updatePGSchemaTableNames only when graphType is
   * PG_SCHEMA, and are null otherwise.
   */
  String geTab;
  String gtTab;
  String vtTab;
  String vdTab;

  public String graphName;
  public String schemaName;
  
  /**
   * Holds 0 until checkDbVersion has run, so read it only after that call.
   */
  public int    dbVersion; // major version
  public double opgVersion;
  
  public boolean projNullProps;
  
  public boolean useVLCol;
  public boolean useGtTab;
  public boolean useVdTab;
  public boolean useIso;
  public boolean useRW;

  public boolean useDistRW;
  public boolean allEdgeHash;
  public boolean allEdgeNL;
  public boolean allVertexHash;
  public boolean allVertexNL;
  
  public int     maxPathLen;
  
  public boolean addDefaultNull;
  
  /**
   * Starts at -1 so that the first getNextQbId call returns 0, the next returns 1, and so on.
   */
  private int    qbIdCntr; // Query block id counter

  public boolean useExtdSize;
  /**
   * These guard flags make checkDbVersion and checkOpgVersion query the database at most once per
   * context.
   */
  public boolean checkedDbVersion = false;
  public boolean checkedOpgVersion = false;

  public GraphType graphType;
  public boolean reversePath;
  public boolean pushSrcHops;
  public boolean pushDstHops;

  /**
   * Gives the graph name and owner to the connection and takes the four table names as given, with
   * no lookup, while graphType keeps its PG_SCHEMA default.
   */
  private QueryContext(Connection conn, String gName, String gOwner, String geTabName, String gtTabName,
                       String vtTabName, String vdTabName) {
    this(PgqlConnection.getConnection(conn));

    pgqlConn.setGraph(gName);
    pgqlConn.setSchema(gOwner);
    this.geTab = geTabName;
    this.gtTab = gtTabName;
    this.vtTab = vtTabName;
    this.vdTab = vdTabName;
  }

  @Deprecated
  public static QueryContext getQueryContext(Connection conn, String gName, String gOwner, String geTabName,
			     String gtTabName, String vtTabName, String vdTabName) {
    return new QueryContext(conn, gName, gOwner, geTabName, gtTabName, vtTabName, vdTabName);
  }

  /**
   * All other factories funnel here, so these defaults apply until updateGraphInfo or a caller
   * changes them.
   */
  private QueryContext(PgqlConnection pgqlConn) {
	this.pgqlConn = pgqlConn;
    this.schemaName = null;
    this.graphName = null;

    this.geTab = null;
    this.gtTab = null;
    this.vtTab = null;
    this.vdTab = null;

    this.useIso = false;
    this.useRW = false;
    this.useDistRW = false;
    this.allEdgeHash = false;
    this.allEdgeNL = false;
    this.allVertexHash = false;
    this.allVertexNL = false;
    this.maxPathLen = 0;

    this.addDefaultNull = true;
    this.qbIdCntr = -1;

    // Stays PG_SCHEMA until updateGraphInfo resolves the real type.
    this.graphType = GraphType.PG_SCHEMA;
    this.reversePath = true;
    this.pushSrcHops = true;
    this.pushDstHops = false;
  }

  public static QueryContext getQueryContext(PgqlConnection pgqlConn) {
    return new QueryContext(pgqlConn);
  }
  
  public String toString () {
    StringBuffer s = new StringBuffer("");
    s.append("     dbVersion=[").append(this.dbVersion).append("]\n");  
    s.append("    opgVersion=[").append(this.opgVersion).append("]\n"); 
    s.append("    schemaName=[").append(this.schemaName).append("]\n"); 
    s.append("     graphName=[").append(this.graphName).append("]\n"); 
    s.append(" projNullProps=[").append(this.projNullProps).append("]\n"); 
    s.append("      useVLCol=[").append(this.useVLCol).append("]\n"); 
    s.append("         geTab=[").append(this.geTab).append("]\n");   
    s.append("         gtTab=[").append(this.gtTab).append("]\n");   
    s.append("         vtTab=[").append(this.vtTab).append("]\n");   
    s.append("         vdTab=[").append(this.vdTab).append("]\n");   
    s.append("      useGtTab=[").append(this.useGtTab).append("]\n");   
    s.append("      useVdTab=[").append(this.useVdTab).append("]\n");   
    s.append("        useIso=[").append(this.useIso).append("]\n");   
    s.append("         useRW=[").append(this.useRW).append("]\n");   
    s.append("     useDistRW=[").append(this.useDistRW).append("]\n"); 
    s.append("   allEdgeHash=[").append(this.allEdgeHash).append("]\n");    
    s.append("     allEdgeNL=[").append(this.allEdgeNL).append("]\n");    
    s.append(" allVertexHash=[").append(this.allVertexHash).append("]\n");   
    s.append("   allVertexNL=[").append(this.allVertexNL).append("]\n");   
    s.append("    maxPathLen=[").append(this.maxPathLen).append("]\n");
    s.append("addDefaultNull=[").append(this.addDefaultNull).append("]\n");
    s.append("      qbIdCntr=[").append(this.qbIdCntr).append("]\n");
    s.append("   useExtdSize=[").append(this.useExtdSize).append("]\n");
    s.append("     graphType=[").append(graphType).append("]\n");
    s.append("   reversePath=[").append(reversePath).append("]\n");
    s.append("   pushSrcHops=[").append(pushSrcHops).append("]\n");
    s.append("   pushDstHops=[").append(pushDstHops).append("]\n");
    return s.toString();
  }

  public int getNextQbId() {
    qbIdCntr++;
    return qbIdCntr;
  }

  // Return value specifies whether the PROPERTY_GRAPH_METADATA graph was created
  boolean updateGraphInfo(String sName, String gName, GraphType createType) {
    this.schemaName = sName;
    this.graphName = gName;
    boolean pgmCreated = false;
    if (createType == null) {
      // The metadata graph is set up on demand instead of being looked up; a SQL failure leaves
      // graphType null and is rethrown with its cause.
      if (gName.equals("PROPERTY_GRAPH_METADATA")) {
        try {
          // The initiator's result becomes this method's return value, and it is false for every
          // graph other than PROPERTY_GRAPH_METADATA.
          pgmCreated = GraphMetadataHandler.graphMetadataInitiator(pgqlConn.getJdbcConnection(), sName);
          graphType = GraphType.PG_VIEWS;
        } catch (SQLException e) {
          graphType = null;
          throw new PgqlToSqlException(e);
        } 
      } else 
        graphType = PgqlUtils.getGraphType(pgqlConn.getJdbcConnection(), sName, gName);
      // Reached from a lookup that found no graph.
      if (graphType == null)
        throw new PgqlToSqlException("Graph " + sName + "." + gName + " does not exist");
    } else {
      graphType = createType;
    }
    // update meta data of schema graph tables
    updatePGSchemaTableNames();
    return pgmCreated;
  }

  /**
   * Clearing the names for graph types other than PG_SCHEMA keeps names from a graph resolved
   * earlier from carrying over, and any SQLException from a lookup is wrapped in
   * PgqlToSqlException.
   */
  private void updatePGSchemaTableNames() {
    if (graphType == GraphType.PG_SCHEMA) {
      try {
        this.geTab = PgqlUtils.getEdgeTabName(pgqlConn.getJdbcConnection(), schemaName, graphName);
        this.gtTab = PgqlUtils.getSkeletonTabName(pgqlConn.getJdbcConnection(), schemaName, graphName);
        this.vtTab = PgqlUtils.getVertexTabName(pgqlConn.getJdbcConnection(), schemaName, graphName);
        this.vdTab = PgqlUtils.getDistinctVertexTabName(pgqlConn.getJdbcConnection(), schemaName, graphName);
      } catch(SQLException ex) {
        throw new PgqlToSqlException(ex);
      }
    } else {
      this.geTab = null;
      this.gtTab = null;
      this.vtTab = null;
      this.vdTab = null;
    }
  }

  public void checkDbVersion() {
    if (!checkedDbVersion) {
      this.dbVersion = DbmsUtils.getDatabaseMajorVersion(pgqlConn.getJdbcConnection());
      checkedDbVersion = true;
    }
  }

  public void checkOpgVersion() {
    if (!checkedOpgVersion) {
      this.opgVersion = DbmsUtils.getOpgVersion(pgqlConn.getJdbcConnection());
      checkedOpgVersion = true;
    }
  }

  public boolean sbqJoinWorks() {
    checkDbVersion();
    // Only the database major version decides these feature checks, and Double.MIN_VALUE is passed
    // where the OPG version argument goes instead of opgVersion.
    return PgqlUtils.DbFeature.SUBQUERY_PATH_EDGE_JOIN.isSupported(dbVersion, Double.MIN_VALUE);
  }

  public boolean isModifySupported() {
    checkDbVersion();
    return PgqlUtils.DbFeature.INSERT_UPDATE_DELETE.isSupported(this.dbVersion, Double.MIN_VALUE);
  }

  public boolean isShortestPathCursorSupported() {
    checkDbVersion();
    return PgqlUtils.DbFeature.SHORTEST_PATH_CURSOR.isSupported(this.dbVersion, Double.MIN_VALUE);
  }
}
