/*
 * Describes one kind of edge: which node types it joins, its style, whether it is directed, and
 * how edges are created or rewired through named actions. create, moveEdgeSource and
 * moveEdgeTarget each run the matching action with the nodes involved. When the action returns
 * null, they drop and regenerate the edges of every node involved so the graph matches the
 * database again. The loadSource and loadTarget flags are read by the edge generator to decide
 * whether missing endpoint nodes may be created.
 */
package oracle.dbtools.scheduler.editors.graphical.xmlmodel;

import java.util.HashMap;
import java.util.Map;

import oracle.dbtools.scheduler.editors.graphical.model.GraphEngineAction;
import oracle.dbtools.scheduler.editors.graphical.model.GraphEngineDefinitions;
import oracle.dbtools.scheduler.editors.graphical.model.GraphEngineEdge;
import oracle.dbtools.scheduler.editors.graphical.model.GraphEngineEdgeType;
import oracle.dbtools.scheduler.editors.graphical.model.GraphEngineNode;
import oracle.dbtools.scheduler.editors.graphical.model.GraphEngineNodeType;

public class XMLGraphEngineEdgeType extends XMLGraphEngineType implements GraphEngineEdgeType
{
  /**
   * Default style string, used until setStyle is called.
   */
  private String style = "noLabel=1";
  private String sourceType;
  private String targetType;
  private boolean directed;
  private boolean loadSource;
  private boolean loadTarget;
  private boolean createReversed;


  public XMLGraphEngineEdgeType( GraphEngineDefinitions definitions )
  {
    super( definitions );
  }

  public void setStyle( String style )
  {
    String old = this.style;
    this.style = style;
    this.propertyChangeSupport.firePropertyChange( "style",
                                                   old,
                                                   style );
  }

  public String getStyle()
  {
    return style;
  }


  public void setSourceType( String sourceType )
  {
    String old = this.sourceType;
    this.sourceType = sourceType;
    this.propertyChangeSupport.firePropertyChange( "sourcetype",
                                                   old,
                                                   sourceType );
  }

  public String getSourceType()
  {
    return sourceType;
  }

  public void setTargetType( String targetType )
  {
    String old = this.targetType;
    this.targetType = targetType;
    this.propertyChangeSupport.firePropertyChange( "targettype",
                                                   old,
                                                   targetType );
  }

  public String getTargetType()
  {
    return targetType;
  }

  public void setDirected( boolean directed )
  {
    boolean old = this.directed;
    this.directed = directed;
    this.propertyChangeSupport.firePropertyChange( "directed",
                                                   old,
                                                   directed );
  }

  public boolean isDirected()
  {
    return directed;
  }

  /**
   * Returns null when a MOVE_SOURCE action exists and both node types match this edge type's
   * source and target types. Otherwise it returns an empty string, so callers must treat any
   * non-null result as a refusal.
   */
  public String
    canMoveEdgeSource( GraphEngineNodeType newSourceType, GraphEngineNodeType targetType )
  {
    String reason = null;
    GraphEngineAction action = getAction( "MOVE_SOURCE" );
    if ( action != null && getSourceType().equals( newSourceType.getTypeId()) &&
         getTargetType().equals( targetType.getTypeId()))
    {
      // ok
    }
    else
    {
      reason = "";
    }
    return reason;
  }

  /**
   * Applies the same rule as canMoveEdgeSource, using the MOVE_TARGET action and the new target's
   * type.
   */
  public String
    canMoveEdgeTarget( GraphEngineNodeType sourceType, GraphEngineNodeType newTargetNodeType )
  {
    String reason = null;
    GraphEngineAction action = getAction( "MOVE_TARGET" );
    if ( action != null && getSourceType().equals( sourceType.getTypeId()) &&
         getTargetType().equals( newTargetNodeType.getTypeId()))
    {
      // ok
    }
    else
    {
      reason = "";
    }
    return reason;
  }

  /**
   * Passes the old source, old target and new source to the MOVE_SOURCE action; a null result
   * counts as success.
   */
  public GraphEngineEdge moveEdgeSource( GraphEngineEdge edge, GraphEngineNode newSource )
  {
    GraphEngineEdge newEdge = null;
    GraphEngineAction action = getAction( "MOVE_SOURCE" );
    if ( action != null )
    {
      GraphEngineNode oldSource = edge.getSource();
      GraphEngineNode oldTarget = edge.getTarget();
      Map<String, Object> inputs = new HashMap<String,Object>();
      inputs.put( "SOURCE", oldSource );
      inputs.put( "TARGET", oldTarget );
      inputs.put( "NEWSOURCE", newSource );
      String outputs = action.execute( inputs );
      if(outputs == null)
      {
        // All three nodes lose their edges before any are regenerated, so edges added by one
        // regeneration are not wiped by a later removal. Every call goes through the old source's
        // graph and model definitions.
        XMLGraphEngineUtils.removeEdgesFrom( oldSource.getGraph(), newSource );
        XMLGraphEngineUtils.removeEdgesFrom( oldSource.getGraph(), oldSource );
        XMLGraphEngineUtils.removeEdgesFrom( oldSource.getGraph(), oldTarget );
        XMLGraphEngineUtils.generateEdgesFor( oldSource.getGraph().getModel().getDefinitions(), newSource );
        XMLGraphEngineUtils.generateEdgesFor( oldSource.getGraph().getModel().getDefinitions(), oldSource );
        XMLGraphEngineUtils.generateEdgesFor( oldSource.getGraph().getModel().getDefinitions(), oldTarget );
      }
    }
    return newEdge;
  }

  /**
   * Follows the same flow as moveEdgeSource, using NEWTARGET and the MOVE_TARGET action.
   */
  public GraphEngineEdge moveEdgeTarget( GraphEngineEdge edge, GraphEngineNode newTarget )
  {
    GraphEngineEdge newEdge = null;
    GraphEngineAction action = getAction( "MOVE_TARGET" );
    if ( action != null )
    {
      GraphEngineNode oldSource = edge.getSource();
      GraphEngineNode oldTarget = edge.getTarget();
      Map<String, Object> inputs = new HashMap<String,Object>();
      inputs.put( "SOURCE", oldSource );
      inputs.put( "TARGET", oldTarget );
      inputs.put( "NEWTARGET", newTarget );
      String outputs = action.execute( inputs );
      if(outputs == null)
      {
        XMLGraphEngineUtils.removeEdgesFrom( oldSource.getGraph(), newTarget );
        XMLGraphEngineUtils.removeEdgesFrom( oldSource.getGraph(), oldSource );
        XMLGraphEngineUtils.removeEdgesFrom( oldSource.getGraph(), oldTarget );
        XMLGraphEngineUtils.generateEdgesFor( oldSource.getGraph().getModel().getDefinitions(), newTarget );
        XMLGraphEngineUtils.generateEdgesFor( oldSource.getGraph().getModel().getDefinitions(), oldSource );
        XMLGraphEngineUtils.generateEdgesFor( oldSource.getGraph().getModel().getDefinitions(), oldTarget );
      }
    }
    return newEdge;
  }

  /**
   * Chooses the orientation first. Nodes are used as given when their types match the source and
   * target types. If they match only when swapped and createReversed is set, they are swapped. In
   * any other case they stay as given and the CREATE action still runs. For example, with source
   * type "A" and target type "B", a call from a B node to an A node swaps them only when
   * createReversed is true.
   */
  public GraphEngineEdge
    create( GraphEngineNode newSource, GraphEngineNode newTarget )
  {
    GraphEngineEdge edge = null;
    GraphEngineAction action = getAction( "CREATE" );
    GraphEngineNode src = newSource;
    GraphEngineNode tgt = newTarget;
    if( action != null )
    {
      if(getSourceType().equals(newSource.getType().getTypeId()) && getTargetType().equals(newTarget.getType().getTypeId()))
      {
        src = newSource;
        tgt = newTarget;
      }
      else if(isCreateReversed() &&
              getSourceType().equals(newTarget.getType().getTypeId()) && getTargetType().equals(newSource.getType().getTypeId() ))
      {
        src = newTarget;
        tgt = newSource;
      }
      Map<String, Object> inputs = new HashMap<String,Object>();
      inputs.put( "SOURCE", src );
      inputs.put( "TARGET", tgt );
      String outputs = action.execute( inputs );
      // A null result counts as success; the edges of both nodes are then removed and regenerated
      // from the database.
      if(outputs == null)
      {
        XMLGraphEngineUtils.removeEdgesFrom( src.getGraph(), src );
        XMLGraphEngineUtils.removeEdgesFrom( src.getGraph(), tgt );
        XMLGraphEngineUtils.generateEdgesFor( src.getGraph().getModel().getDefinitions(), src );
        XMLGraphEngineUtils.generateEdgesFor( src.getGraph().getModel().getDefinitions(), tgt );
      }
    }
    return edge;
  }

  /**
   * Read by the edge generator: when set, a row whose source node is missing makes the node
   * generators create it. Unlike the other setters, the three flag setters fire no property
   * change.
   */
  public void setLoadSource( boolean load )
  {
    this.loadSource = load;
  }

  public boolean isLoadSource()
  {
    return loadSource;
  }

  public void setLoadTarget( boolean load )
  {
    this.loadTarget = load;
  }

  public boolean isLoadTarget()
  {
    return loadTarget;
  }

  /**
   * Lets create accept nodes given in target-then-source order and swap them.
   */
  public void setCreateReversed( boolean reverse )
  {
    this.createReversed = reverse;
  }

  public boolean isCreateReversed()
  {
    return createReversed;
  }
}
