/*
 * Node for a string literal, given the xsd:string node type on construction; toString shows a
 * localized label, not the value.
 */
package oracle.dbtools.rdfgraph.r2rml.language;

import oracle.dbtools.rdfgraph.r2rml.R2RMLArb;

public class R2RMLStringNode extends R2RMLNode {

    public R2RMLStringNode(String valueCol)
    {
      
      super(valueCol, "<xsd:string>");  
    }
    
    @Override
    public String toString()
    {
        return BASE_LABEL;
    }
    
      public static final String BASE_LABEL = R2RMLArb.getString("STRING");
}
