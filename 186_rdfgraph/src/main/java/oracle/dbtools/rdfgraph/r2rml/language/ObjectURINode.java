/*
 * An object map variant that keeps all ObjectMapNode behaviour but is shown under the localized
 * object label.
 */
package oracle.dbtools.rdfgraph.r2rml.language;

import oracle.dbtools.rdfgraph.RdfgraphArb;

public class ObjectURINode extends ObjectMapNode {
	
  public static final String BASE_LABEL = RdfgraphArb.getString("OBJECT");
  
	public ObjectURINode(String value) {
		super(value);
	}
	
  @Override
  public String toString() {
    return BASE_LABEL;
  }

}
