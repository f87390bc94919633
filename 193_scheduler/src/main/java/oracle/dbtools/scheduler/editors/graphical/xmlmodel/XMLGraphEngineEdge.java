/*
 * Represents one edge of the graph model between a source and a target node, with an edge type and
 * a directed flag. Each setter stores the new value and then fires a property change carrying the
 * old and new values, so listeners see every update. createId derives the edge's identity from the
 * type and both endpoints, so all three must be set before it is used.
 */
package oracle.dbtools.scheduler.editors.graphical.xmlmodel;

import oracle.dbtools.scheduler.editors.graphical.model.GraphEngineEdge;
import oracle.dbtools.scheduler.editors.graphical.model.GraphEngineEdgeType;
import oracle.dbtools.scheduler.editors.graphical.model.GraphEngineNode;

public class XMLGraphEngineEdge extends XMLGraphEngineObject implements GraphEngineEdge
{

  private GraphEngineNode source;
  private GraphEngineNode target;
  private GraphEngineEdgeType edgeType;
  private boolean directed;

  /**
   * The owner node is passed up to the shared base object; source, target and type stay null until
   * their setters are called.
   */
  public XMLGraphEngineEdge( GraphEngineNode owner )
  {
    super( owner );
  }

  public void
    setEdgeType( GraphEngineEdgeType edgeType )
  {
    GraphEngineEdgeType olde = this.edgeType;
    this.edgeType = edgeType;
    this.propertyChangeSupport.firePropertyChange( "edgeType",
                                                   olde,
                                                   edgeType );
  }

  public GraphEngineEdgeType
    getType()
  {
    return edgeType;
  }

  public void
    setSource( GraphEngineNode source )
  {
    GraphEngineNode olds = this.source;
    this.source = source;
    this.propertyChangeSupport.firePropertyChange( "source",
                                                   olds,
                                                   source );
  }

  public GraphEngineNode
    getSource()
  {
    return source;
  }

  public void
    setTarget( GraphEngineNode target )
  {
    GraphEngineNode oldt = this.target;
    this.target = target;
    this.propertyChangeSupport.firePropertyChange( "target",
                                                   oldt,
                                                   target );
  }

  public void
    setDirected( boolean directed )
  {
    boolean old = this.directed;
    this.directed = directed;
    this.propertyChangeSupport.firePropertyChange( "directed",
                                                   old,
                                                   directed );
  }

  public boolean
    isDirected()
  {
    return directed;
  }

  public GraphEngineNode
    getTarget()
  {
    return target;
  }

  /**
   * Builds the id from the type id and both endpoint ids. For example, type "DEP", source "A" and
   * target "B" give "DEP(A=>B)", so two edges of the same type between the same nodes get the same
   * id.
   */
  @Override
  protected String
      createId()
  {
    return getType().getTypeId() + "(" + getSource().getId() + "=>" + getTarget().getId() + ")";
  }

  /**
   * Uses node names rather than ids and prints "null" for a missing endpoint, so it can be called
   * on a half-built edge.
   */
  public String
    toString()
  {
    return "XMLGraphEngineEdge(" + (getSource() == null?"null":getSource().getName()) +
           "->" + (getTarget() == null?"null":getTarget().getName()) + ")";
  }

}
