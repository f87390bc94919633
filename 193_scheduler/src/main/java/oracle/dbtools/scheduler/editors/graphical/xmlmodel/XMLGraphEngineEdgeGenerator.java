/*
 * Runs an edge type's SQL query on the model's connection and turns each result row into an edge
 * between two graph nodes, optionally creating missing endpoint nodes through the node generators.
 * generateInboundTo and generateOutboundFrom bind the known node's owner and name, pick the
 * inbound or outbound query set, and both call generateEdges. That method maps the query's
 * declared columns onto ColumnEnum slots, reads each row into those slots, resolves source and
 * target ids, and adds the edge to the model's graph. The definitions' generating-edges flag is
 * shared state: it is set for the duration of a call, restored afterwards, and decides whether
 * missing nodes may be created.
 */
package oracle.dbtools.scheduler.editors.graphical.xmlmodel;

import java.awt.Point;
import java.awt.geom.Point2D;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.db.DefaultConnectionIdentifier;
import oracle.dbtools.raptor.navigator.impl.DatabaseNode;
import oracle.dbtools.raptor.query.Column;
import oracle.dbtools.raptor.query.ObjectQueries;
import oracle.dbtools.raptor.query.Query;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.scheduler.editors.graphical.model.GraphEngineEdgeGenerator;
import oracle.dbtools.scheduler.editors.graphical.model.GraphEngineEdgeType;
import oracle.dbtools.scheduler.editors.graphical.model.GraphEngineGraph;
import oracle.dbtools.scheduler.editors.graphical.model.GraphEngineModel;
import oracle.dbtools.scheduler.editors.graphical.model.GraphEngineNode;
import oracle.dbtools.scheduler.editors.graphical.model.GraphEngineNodeGenerator;
import oracle.dbtools.scheduler.editors.graphical.model.GraphEngineObject;
import oracle.dbtools.scheduler.editors.graphical.model.GraphEngineResultSetValueProcessor;

public class XMLGraphEngineEdgeGenerator extends XMLGraphEngineGenerator implements GraphEngineEdgeGenerator
{

  /**
   * Fixed set of result columns an edge row can carry; each constant's ordinal indexes both the
   * column-name array and the per-row value array in generateEdges.
   */
  private enum ColumnEnum
  {
    EDGETYPE(true),EDGEID(true),DIRECTED(true),LABEL(true),SRCID(false),SRCOWNER(false),SRCNAME(false),TGTID(false),TGTOWNER(false),TGTNAME(false),TOOLTIP(false);
    /**
     * When true the column has no default name and is read only if the query's column list maps
     * it. When false the constant's own name is used, so SRCID is read from a column called
     * "SRCID" unless remapped.
     */
    boolean defNull = false;
    ColumnEnum(){}
    ColumnEnum(boolean defNull){this.defNull=defNull;}
    public String getColumnName()
    {
      if(defNull)return null; else return name();
    }
  }
  /**
   * Queries run to find edges ending at a given node; the outbound set is kept in the base class's
   * queries.
   */
  ObjectQueries  inboundQueries;
  GraphEngineEdgeType edgeType;
  /**
   * Optional hook that reads a column value from the result set; when null, getString is used
   * instead.
   */
  GraphEngineResultSetValueProcessor columnNameValueProcessor;

  public XMLGraphEngineEdgeGenerator( XMLGraphEngineDefinitions owner )
  {
    super( owner );
  }

  public void setInboundQueries( ObjectQueries queries )
  {
    ObjectQueries oldq = this.inboundQueries;
    this.inboundQueries = queries;
    this.propertyChangeSupport.firePropertyChange( "inboundqueries",
                                                   oldq,
                                                   queries );
  }


  public ObjectQueries getInboundQueries()
  {
    return inboundQueries;
  }

  /**
   * Outbound queries are stored through the base class's setQueries, so getQueries and
   * getOutboundQueries return the same object.
   */
  public void setOutboundQueries( ObjectQueries queries )
  {
    ObjectQueries oldq = getOutboundQueries();
    setQueries(queries);
    this.propertyChangeSupport.firePropertyChange( "outboundqueries",
                                                   oldq,
                                                   queries);
  }


  public ObjectQueries getOutboundQueries()
  {
    return getQueries();
  }

  public void setEdgeType( GraphEngineEdgeType edgeType )
  {
    GraphEngineEdgeType old = this.edgeType;
    this.edgeType = edgeType;
    this.propertyChangeSupport.firePropertyChange( "EdgeType",
                                                   old,
                                                   edgeType );
  }

  public GraphEngineEdgeType getEdgeType()
  {
    return edgeType;
  }

  public String getSourceType()
  {
    return getEdgeType().getSourceType();
  }

  public String getTargetType()
  {
    return getEdgeType().getTargetType();
  }

  /**
   * A null type never matches; any other value is compared with the edge type's target type, which
   * must already be set.
   */
  public boolean
    isGeneratorForTarget( String targetType )
  {
    return targetType==null?false:getTargetType().equals( targetType );
  }

  public boolean
    isGeneratorForSource( String sourceType )
  {
    return sourceType==null?false:getSourceType().equals( sourceType );
  }

  /**
   * Returns default column names in ordinal order, with null for the defNull constants;
   * generateEdges then overrides entries from the query's column list.
   */
  private String[]
    getColumnNames()
  {
    ColumnEnum[] ces = ColumnEnum.values();
    String[] ss = new String[ces.length];
    for(int i=0;i<ss.length;i++)ss[i]=ces[i].getColumnName();
    return ss;
  }


  /**
   * Resolves a node id from a row: an explicit id wins, then "owner.name", then the bare name. For
   * example, id null, owner "HR" and name "JOB1" give "HR.JOB1", while owner null and name "JOB1"
   * give "JOB1".
   */
  private String
      nodeId( String columnId,
              String columnOwner,
              String columnName )
  {
    if( columnId != null )return columnId;
    else if( columnOwner != null )return columnOwner+"."+columnName;
    else return path( columnOwner, columnName );
  }

  private String
      path( String owner,
            String name )
  {
    return owner==null?name:owner+"."+name;
  }

  /**
   * Converts whatever the processor returns with toString, keeping null as null.
   */
  private String
    getColumnValue( ResultSet resultSet, String columnName ) throws SQLException
  {
    if( columnNameValueProcessor != null )
    {
      Object value = columnNameValueProcessor.getColumnValue( resultSet, columnName );
      return ( value == null ? null : value.toString() );
    }
    return resultSet.getString( columnName );
  }

  /**
   * Returns every object it created, both nodes made by node generators and edges the graph
   * accepted. An empty list comes back when there is no connection, no query for this connection,
   * the connection lock is not obtained, or the query yields no result set.
   */
  private List<GraphEngineObject>
      generateEdges( ObjectQueries queries,
                     Map<String, Object> inputs,
                     boolean createMissingNodes )
  {
    List<GraphEngineObject> created = new Vector<GraphEngineObject>();
    GraphEngineModel model = getDefinitions().getModel();
    Connection connection = model.getConnection();
    String connName = model.getConnectionName();
    if( connection == null )return created;
    // The query is chosen per connection, so different database connections can use different SQL
    // for the same edge type.
    Query query = queries.getQuery( DefaultConnectionIdentifier.createIdentifier( connection ) );
    if( query != null )
    {
      String sql = query.getSql();
      // The SQL runs only while this connection is locked; the lock is released in the outer
      // finally even if reading rows throws.
      if( Connections.getInstance().lock( connection ) )
      {
        try
        {
              ResultSet resultSet =
                  DBUtil.getInstance( connName ).executeQuery( sql, inputs );

              if( resultSet != null )
              {
                try
                {
                  List<Column> cols = query.getCols();
                  String[] columnNames = getColumnNames();
                  if(cols != null)
                  {
                    for(Column col : cols)
                    {

                      try
                      {
                        // Query columns are matched to slots by id: an id equal to a constant
                        // name, such as "TGTNAME", points that slot at the query's column name. An
                        // id that matches no constant makes valueOf throw, and that column is
                        // skipped.
                        columnNames[ColumnEnum.valueOf( col.getID() ).ordinal()] = col.getName();

                      }
                      catch( Throwable t){}
                    }
                  }
                  // This array is reused for every row, but each slot is rewritten on every pass,
                  // so no value carries over from the previous row.
                  String[] columnValues = new String[columnNames.length];
                  while( resultSet.next() )
                  {
                    for(int ci=0;ci<ColumnEnum.values().length;ci++)
                    {
                      // A slot with no column name, or whose read fails, is null for this row
                      // rather than ending the whole query.
                      try {
                        if (columnNames[ci] != null)
                          columnValues[ci] = getColumnValue(resultSet, columnNames[ci]);
                        else
                          columnValues[ci] = null;
                      } catch( Exception et){columnValues[ci]=null;}
                    }
                   // set source and target
                    String sourceId =
                        nodeId( columnValues[ColumnEnum.SRCID.ordinal()],
                                columnValues[ColumnEnum.SRCOWNER.ordinal()],
                                columnValues[ColumnEnum.SRCNAME.ordinal()] );
                    String targetId =
                        nodeId( columnValues[ColumnEnum.TGTID.ordinal()],
                                columnValues[ColumnEnum.TGTOWNER.ordinal()],
                                columnValues[ColumnEnum.TGTNAME.ordinal()] );
                    GraphEngineGraph graph = getDefinitions().getModel().getGraph();
                    GraphEngineNode source = graph.getNode( sourceId );
                    GraphEngineNode target = graph.getNode( targetId );
                    // New nodes are placed near an existing endpoint: the source's location if it
                    // is in the graph, else the target's, else a new point at the origin.
                    Point2D location = source == null?null:source.getLocation();
                    if( location == null )location=target==null?null:target.getLocation();
                    if( location == null )location=new Point();
                    // A missing source is created only when node creation is allowed for this call
                    // and the edge type asks for sources to be loaded.
                    if( source == null && createMissingNodes && getEdgeType().isLoadSource() )
                    {
                      DatabaseNode databaseNode =
                          XMLGraphEngineUtils.getDatabaseNode( connName,
                                                               getSourceType(),
                                                               columnValues[ColumnEnum.SRCOWNER.ordinal()],
                                                               columnValues[ColumnEnum.SRCNAME.ordinal()] );
                      // Each node generator receives the object's owner, name, type, navigator
                      // node and a starting location.
                      Map<String, Object> inps = new HashMap<String,Object>();
                      inps.put( "owner", columnValues[ColumnEnum.SRCOWNER.ordinal()] );
                      inps.put( "objectName", columnValues[ColumnEnum.SRCNAME.ordinal()] );
                      inps.put( "element", databaseNode );
                      inps.put( "objType", getSourceType() );
                      inps.put( "name", columnValues[ColumnEnum.SRCNAME.ordinal()]  );
                      inps.put( "location",location);
                      for(GraphEngineNodeGenerator gen :getDefinitions().getNodeGeneratorsFor( getSourceType() ))
                      {
                        // Each generator's node is offset diagonally by 32 from the previous one.
                        // The same location object is shifted each time, so starting at (0,0) the
                        // first generator gets (32,32) and a second gets (64,64), and the target
                        // branch continues from there.
                        location.setLocation( location.getX()+32d,location.getY()+32d );
                        List<GraphEngineObject> objs = gen.generate( inps );
                        created.addAll( objs );
                      }
                      // Looks the node up again by id. If no generator added a node under that id,
                      // the source stays null and no edge is made for this row.
                      source = graph.getNode( sourceId );
                    }
                    if( target == null && createMissingNodes && getEdgeType().isLoadTarget() )
                    {
                      DatabaseNode databaseNode =
                          XMLGraphEngineUtils.getDatabaseNode( connName,
                                                               getTargetType(),
                                                               columnValues[ColumnEnum.TGTOWNER.ordinal()],
                                                               columnValues[ColumnEnum.TGTNAME.ordinal()] );
                      Map<String, Object> inps = new HashMap<String,Object>();
                      inps.put( "owner", columnValues[ColumnEnum.TGTOWNER.ordinal()] );
                      inps.put( "objectName", columnValues[ColumnEnum.TGTNAME.ordinal()] );
                      inps.put( "element", databaseNode );
                      inps.put( "objType", getTargetType() );
                      inps.put( "name", columnValues[ColumnEnum.TGTNAME.ordinal()]  );
                      inps.put( "location",location);
                      for(GraphEngineNodeGenerator gen :getDefinitions().getNodeGeneratorsFor( getTargetType() ))
                      {
                        location.setLocation( location.getX()+32d,location.getY()+32d );
                        List<GraphEngineObject> objs = gen.generate( inps );
                        created.addAll( objs );
                      }
                      target = graph.getNode( targetId );
                    }
                    // Rows whose endpoints still cannot be found are skipped without any error.
                    if( source != null && target != null )
                    {
                      // A row without an EDGETYPE value falls back to this generator's own object
                      // type.
                      if( columnValues[ColumnEnum.EDGETYPE.ordinal()] == null)
                      {
                        columnValues[ColumnEnum.EDGETYPE.ordinal()] = getObjectType();
                      }
                      // Only a DIRECTED value equal to "true", ignoring case, makes the edge
                      // directed; null or any other text gives false.
                      XMLGraphEngineEdge edge =
                          XMLGraphEngineUtils.createEdge( graph,
                                                          graph,
                                                          columnValues[ColumnEnum.EDGETYPE.ordinal()],
                                                          columnValues[ColumnEnum.EDGEID.ordinal()],
                                                          columnValues[ColumnEnum.DIRECTED.ordinal()]==null?false:
                                                          columnValues[ColumnEnum.DIRECTED.ordinal()].equalsIgnoreCase("true"),
                                                          columnValues[ColumnEnum.LABEL.ordinal()],
                                                          columnValues[ColumnEnum.TOOLTIP.ordinal()],
                                                          source,
                                                          target);
                      // Only edges the graph accepts are reported as created.
                      if( graph.add( edge ) )
                      {
                        created.add( edge );
                      }
                    }
                  }
                }
                catch( SQLException sqle )
                {
                }
                finally
                {
                  // The result set is closed whether the row loop finishes or fails. An
                  // SQLException stops reading, but the objects created before it are still
                  // returned.
                  DBUtil.closeResultSet( resultSet );
                }
              }
        }
        finally
        {
          Connections.getInstance().unlock( connection );
        }
      }
    }
    return created;
  }

  /**
   * Binds TGT_OWNER and TGT_OBJECT_NAME from the target node and runs the inbound queries. The
   * generating-edges flag is saved, set and restored in finally. Node creation is allowed only if
   * the flag was clear on entry, so edge generation started from inside another generation only
   * links nodes already in the graph.
   */
  public List<GraphEngineObject> generateInboundTo( GraphEngineNode targetNode )
  {
    boolean gene = getDefinitions().isGeneratingEdges();
    try
    {
      getDefinitions().setGeneratingEdges( true );
      ObjectQueries queries = getInboundQueries();
      Map<String, Object> inputs = new HashMap<String,Object>();
      inputs.put( "TGT_OWNER", targetNode.getOwner() );
      inputs.put( "TGT_OBJECT_NAME", targetNode.getName() );
      return generateEdges( queries, inputs, !gene );
    }
    finally
    {
      getDefinitions().setGeneratingEdges( gene );
    }
  }

  /**
   * Mirrors generateInboundTo for outbound edges, binding SRC_OWNER and SRC_OBJECT_NAME from the
   * source node instead.
   */
  public List<GraphEngineObject> generateOutboundFrom( GraphEngineNode sourceNode )
  {
    boolean gene = getDefinitions().isGeneratingEdges();
    try
    {
      getDefinitions().setGeneratingEdges( true );
      ObjectQueries queries = getOutboundQueries();
      Map<String, Object> inputs = new HashMap<String,Object>();
      inputs.put( "SRC_OWNER", sourceNode.getOwner() );
      inputs.put( "SRC_OBJECT_NAME", sourceNode.getName() );
      return generateEdges( queries, inputs, !gene );
    }
    finally
    {
      getDefinitions().setGeneratingEdges( gene );
    }
  }

  public void setColumnNameValueProcessor( GraphEngineResultSetValueProcessor columnNameValueProcessor )
  {
    GraphEngineResultSetValueProcessor old = this.columnNameValueProcessor;
    this.columnNameValueProcessor = columnNameValueProcessor;
    this.propertyChangeSupport.firePropertyChange( "columnNameValueProcessor",
                                                   old,
                                                   columnNameValueProcessor );
  }

  public GraphEngineResultSetValueProcessor getColumnNameValueProcessor()
  {
    return columnNameValueProcessor;
  }

}
