package oracle.dbtools.rdfgraph.r2rml.language;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;

import oracle.dbtools.rdfgraph.r2rml.R2RMLArb;
import oracle.dbtools.util.Pair;

/**
 * Represents an R2RML triples map, which consists of a logical table and a set of predicate-object
 * maps defining how triples are generated from the rows in the table.
 */
public class TriplesMapNode extends R2RMLNode {
  // Label displayed in the UI tree
  public static final String BASE_LABEL = R2RMLArb.getString("TRIPLES_MAP"); 
  LogicalTableNode logicalTableNode = null;

  /**
   * Retrieves the name of the table or view for this triples map.
   * @return table name or the "undefined" label if no logical table is specified.
   */
  public String getTriplesSource() {
    // The source is the logical table node child
    if (getLogicalTableNode() != null){
      return getLogicalTableNode().getTableName();
    } else {
      return R2RMLArb.getString("_UNDEFINED_");
    }
  }
  
  public String getSourceType(){
    LogicalTableNode table = getLogicalTableNode();
    return table != null ? table.getSourceType() : "";
  }
  
  public LogicalTableNode getLogicalTableNode() {
    return (LogicalTableNode)getFirstChildByPredicate("<http://www.w3.org/ns/r2rml#logicalTable>");
  }
  
  /**
   * Creates a new node of type rr:TriplesMap with the given id.
   */
  public TriplesMapNode(String id) {
    super(id, "<http://www.w3.org/ns/r2rml#TriplesMap>");
  }
  
  @Override
  public String getDescription() {
    String dataObj;
    try {
      dataObj = URLDecoder.decode(getTriplesSource(), "UTF-8");
    } catch (UnsupportedEncodingException e) {
      // Fall back - will include any annoying encoding artifacts
      dataObj = getTriplesSource();
    }
    return (R2RMLArb.getString("GENERATES_TRIPLES_FROM") + dataObj + " " + getSourceType())
                        .replaceAll("\\\"", "")
                        .replaceAll("\\\\", "");
  }
  
  
  public String getCleanSource() {
    return getTriplesSource().replaceAll("\\\"", "")
                             .replaceAll("\\\\", "");
  }

  
  @Override
  public void addChildEdge(String predicate, R2RMLNode child) {
    super.addChildEdge(predicate, child);
  }

  /**
   * Orders the children so that the logical table comes first, followed by the subject map.
   */
  @Override
  public void compile() {
    // We want the logical table and subject map to be the first child and second child respectively.
    List<Pair<String, R2RMLNode>> children = getChildEdges(); 
    children.sort((Pair<String, R2RMLNode> a, Pair<String, R2RMLNode> b) -> {
      if (a.second() instanceof LogicalTableNode) {
        return -1;
      } else if (b.second() instanceof LogicalTableNode) {
        return 1;
      }
      if (a.second() instanceof SubjectMapNode) {
        if (b.second() instanceof TriplesMapNode) {
          return 1;
        }
        return -1;
      } else if (b.second() instanceof SubjectMapNode) {
        if (a.second() instanceof TriplesMapNode){
          return -1;
        } else 
          return 1;
      }
      return 0;
    } );
  }
  
  public SubjectMapNode getSubjectMapNode() {
    if (getFirstChildByPredicate("<http://www.w3.org/ns/r2rml#subject>") != null) {
      return (SubjectMapNode)getFirstChildByPredicate("<http://www.w3.org/ns/r2rml#subject>");
    }
    if (getFirstChildByPredicate("<http://www.w3.org/ns/r2rml#subjectMap>") != null) {
      return (SubjectMapNode)getFirstChildByPredicate("<http://www.w3.org/ns/r2rml#subjectMap>");
    }
    return null;
  }
  
  public <T extends R2RMLNode> List<T> getPOMaps() {
    return getChildrenByPredicate("<http://www.w3.org/ns/r2rml#predicateObjectMap>");
  }
  
  @Override
  public String toString() {
    return BASE_LABEL;
  }
}
