/*
 * Subject-map node of a triples map that reads its settings from its child edges by predicate IRI:
 * the IRI template, the rdfs classes and the graph maps. getSimpleValue picks the value to show
 * according to getMappingType (constant, template or column) and returns an empty string when none
 * applies.
 */
package oracle.dbtools.rdfgraph.r2rml.language;

import java.util.HashSet;
import java.util.List;

import oracle.dbtools.rdfgraph.r2rml.R2RMLArb;

public class SubjectMapNode extends TermMapNode {


    public SubjectMapNode(String valueCol)
    {
      super(valueCol, "<http://www.w3.org/ns/r2rml#SubjectMap>");
    }
    
    public StringTemplateNode getIRITemplateNode() {
        // The first rr:template child is cast, so it must be a StringTemplateNode or a subclass.
        return (StringTemplateNode)getFirstChildByPredicate("<http://www.w3.org/ns/r2rml#template>");
    }
    
    /**
     * 
     * @return a list of classes
     */
    public List<R2RMLNode> getSubjectClasses() {
        return getChildrenByPredicate("<http://www.w3.org/ns/r2rml#class>");
    }
    
    public List<R2RMLNode> getGraphMaps() {
        // Both rr:graph and rr:graphMap count, matching the paired entries in R2RMLSchemaHelper.
        HashSet<String> predicateSet = new HashSet<String>();
        predicateSet.add("<http://www.w3.org/ns/r2rml#graph>");
        predicateSet.add("<http://www.w3.org/ns/r2rml#graphMap>");
        return getChildrenByPredicateSet(predicateSet);
    }
    
    public boolean isShortcut() {
        // A subject map with no child edges is treated as the constant shortcut form, where the
        // node's own value is the constant.
        return childEdges.isEmpty();
    }
    
    public Object getSimpleValue() {
        String emptyString= "";
        String mappingType = getMappingType();
        // Cases are checked in order. A shortcut constant returns the node's own value, while a
        // constant, template or column mapping returns the value of its first matching child.
        // Mapping types are compared with R2RMLArb strings by equals. If the expected child is
        // missing, the method falls through to the empty string. Example: TEMPLATE with an
        // rr:template child returns that template.
        if (mappingType.equals(R2RMLArb.getString("CONSTANT")) && isShortcut()) {
            return this.getValue();
        } else {
            if(mappingType.equals(R2RMLArb.getString("CONSTANT")) 
                && (getFirstChildByPredicate("<http://www.w3.org/ns/r2rml#constant>") != null)) {
                return getFirstChildByPredicate("<http://www.w3.org/ns/r2rml#constant>").getValue();
            } else {
                    if(mappingType.equals(R2RMLArb.getString("TEMPLATE")) 
                        && (getFirstChildByPredicate("<http://www.w3.org/ns/r2rml#template>") != null)) {                    
                        return getFirstChildByPredicate("<http://www.w3.org/ns/r2rml#template>").getValue();
                    } else {
                        
                        if(mappingType.equals(R2RMLArb.getString("COLUMN")) 
                            && (getFirstChildByPredicate("<http://www.w3.org/ns/r2rml#column>") != null)) {   
                            return getFirstChildByPredicate("<http://www.w3.org/ns/r2rml#column>").getValue();
                        }
                    }
                
            }
        }
        return emptyString;
    }
    
   
    @Override
    public String toString() {
        return BASE_LABEL;
    }
    
      public static final String BASE_LABEL = R2RMLArb.getString("SUBJECT_MAP");   
}
